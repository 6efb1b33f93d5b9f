package ch.rentatro.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ch.rentatro.alertebudget.R;

public class OnOffSwitch extends FrameLayout {
	
	private static final int DEFAULT_OFF_TEXT = R.string.switch_off;
	private static final int DEFAULT_ON_TEXT = R.string.switch_on;
	
	private FontView onFontView;
	private FontView offFontView;
	
	private String onText;
	private String offText;
	private boolean isOn = false;
	
	private OnToggleListener onToggleListener;
	
	private Context context;

	public OnOffSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// The layout must be inflated before the attributes are read, because setOnText and
		// setOffText write into its FontViews.
		inflateLayout();
		setAttributes(attrs);
	}

	private void setAttributes(AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OnOffSwitch);

		// register the initial state of the switch
		isOn = a.getBoolean(R.styleable.OnOffSwitch_switch_isOn, false);
		
		String onText = a.getString(R.styleable.OnOffSwitch_switch_onText);
		setOnText(onText);
		
		String offText = a.getString(R.styleable.OnOffSwitch_switch_offText);
		setOffText(offText);
		refreshView();
		
		a.recycle();
	}

	private void inflateLayout() {
		LayoutInflater.from(context).inflate(R.layout.on_off_switch, this);
		onFontView = (FontView) findViewById(R.id.on_text);
		offFontView = (FontView) findViewById(R.id.off_text);
		
		View switchBg = findViewById(R.id.switch_background);
		// Only the background area reacts to taps.
		switchBg.setOnClickListener(toggleListener);
	}
	
    private OnClickListener toggleListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			toggle();
		}
	};
	
	/**
	 * @param offText text to be displayed when it is in the "off" state
	 */
	public void setOffText(String offText) {
		// A null value, such as a missing XML attribute, falls back to the default string
		// resource.
		if (offText == null) {
			offText = context.getResources().getString(DEFAULT_OFF_TEXT);
		}
		
		this.offText = offText;
		
		offFontView.setText(offText);
	}
	
	/**
	 * @param onText text to be displayed when it is in the "on" state
	 */
	public void setOnText(String onText) {
		if (onText == null) {
			onText = context.getResources().getString(DEFAULT_ON_TEXT);
		}
		
		this.onText = onText;
		
		onFontView.setText(onText);
	}
	
	/**
	 * @param isOn sets the internal state to the given "on"
	 */
	public void setIsOn(boolean isOn) {
		this.isOn = isOn;
		refreshView();
	}
	
	/**
	 * @return true if the internal state is "on"
	 */
	public boolean getIsOn() {
		return isOn;
	}
	
	/**
	 * Rewrites both labels, then shows exactly one of them; GONE keeps the hidden label from
	 * taking space.
	 */
	private void refreshView() {
		onFontView.setText(onText);
		offFontView.setText(offText);
		
		if (isOn) {
			onFontView.setVisibility(View.VISIBLE);
			offFontView.setVisibility(View.GONE);
		} else {
			onFontView.setVisibility(View.GONE);
			offFontView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * toggle the switch
	 */
	public void toggle() {
		// The listener is called after the view is refreshed, with the new state. setIsOn changes
		// state without notifying it.
		isOn = !isOn;
		
		refreshView();
		
		// pass the updated on/off state to registered listener
		if (onToggleListener != null) {
			onToggleListener.onToggle(isOn);
		}
	}
	
	public static abstract class OnToggleListener {
		public abstract void onToggle(boolean isOn);
	}
	
	/**
	 * @param onToggleListener Sets a listener to be notified when the switch is toggled
	 */
	public void setOnToggleListener(OnToggleListener onToggleListener) {
		this.onToggleListener = onToggleListener;
	}
}
