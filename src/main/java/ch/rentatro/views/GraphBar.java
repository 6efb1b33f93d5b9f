/*
 * Horizontal bar whose inner view is as wide as progress divided by max, times the available
 * width. That width is first estimated from the display so the bar can be sized before layout,
 * then replaced by the measured width in onSizeChanged; setMax and setProgress resize the bar at
 * once.
 */
package ch.rentatro.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import ch.rentatro.alertebudget.R;

public class GraphBar extends RelativeLayout {
	private int max = 100;
	private int progress = 50;
	private View bar;
	private int parentWidth = 0;
	private Context context;

	public GraphBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Order matters: the layout must be inflated before bar is used, and the estimate must
		// exist before refreshWidth, which does nothing while parentWidth is 0.
		inflateLayout();
		setStyle();
		forceLayoutWidth();
		refreshWidth();
	}

	/**
	 * Force the initial width from the display width minus the horizontal
	 * padding, before the view has been measured
	 */
	private void forceLayoutWidth() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int displayWidth = wm.getDefaultDisplay().getWidth();

		// Removes the padding on both sides and 6 more pixels; a 480 pixel display with 20 pixel
		// padding gives 434.
		displayWidth = (int) (displayWidth - (context.getResources()
				.getDimension(R.dimen.situation_padding) * 2)) - 6;

		parentWidth = displayWidth;
	}

	private void setStyle() {
	}

	private void inflateLayout() {
		LayoutInflater.from(context).inflate(R.layout.graph_bar, this);
		bar = findViewById(R.id.bar);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			bar.setBackgroundResource(R.drawable.background_graph_bar_bug);
		}
	}

	public void setMax(int max) {
		this.max = max;
		refreshWidth();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		refreshWidth();
	}

	public void refreshWidth() {
		if (parentWidth > 0) {
			LayoutParams layoutParams = (LayoutParams) bar.getLayoutParams();
			// Float division keeps the fraction: progress 50, max 100 and width 600 give 300
			// pixels.
			layoutParams.width = (int) (((float) progress / max) * parentWidth);
			bar.setLayoutParams(layoutParams);
		}
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);

		// A zero width is ignored so the display estimate stays in place.
		if (width > 0) {
			if (width != parentWidth) {
				parentWidth = width;
				refreshWidth();
			}
		}
	}
}
