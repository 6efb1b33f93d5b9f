/*
 * A frame that holds an inner ListView and a centered ProgressBar but attaches only one of them at
 * a time. The constructor builds both and starts with the spinner. setAdapter switches to the
 * list, and showProgress and showList can swap the two again at any time. Click listeners are
 * passed through to the inner list, and an optional listener is notified when inflation of this
 * view finishes.
 */
package ch.rentatro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import ch.rentatro.alertebudget.R;

public class ProgressListView extends FrameLayout {
	
	private static final int SPINNER_STYLE = android.R.style.Widget_ProgressBar_Inverse;
	
	ListView list;
	ProgressBar progress;
	
	boolean isSpinnerShowing = false;

	public ProgressListView (Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflateLayout(context, attrs);
	}

	private void inflateLayout(Context context, AttributeSet attrs) {

		// The inner list is built from this wrapper's XML attributes, so list attributes on the
		// tag reach it; the wrapper's padding is then zeroed so padding read from the same
		// attributes is not applied twice.
		list = new ListView(context, attrs);
		list.setId(R.id.progress_inner_list);
		setPadding(0, 0, 0, 0);

		progress = new ProgressBar(context, null);
		// FrameLayout gravity centers the spinner inside the frame.
		progress.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		// Until setAdapter or showList is called, only the spinner is attached.
		showProgress();
	}
	
	/**
	 * Sets the spinner as visible, list hidden
	 */
	public void showProgress() {
		// remove the list
		if (list.getParent() != null) {
			// The parent checks let showProgress and showList be called repeatedly; adding a view
			// that already has a parent would throw.
			removeView(list);
		}
		// add the spinner
		if (progress.getParent() == null) {
			addView(progress);
		}
	}
	
	/**
	 * Sets the list as visible, spinner hidden
	 */
	public void showList() {
		// remove the spinner
		if (progress.getParent() != null) {
			removeView(progress);
		}
		// add the list
		if (list.getParent() == null) {
			addView(list);
		}
	}

	public ListAdapter getAdapter() {
		return list.getAdapter();
	}

	public void setAdapter(ListAdapter adapter) {
		list.setAdapter(adapter);
		// Giving the list an adapter also swaps the spinner out for the list.
		showList();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		list.setOnItemLongClickListener(listener);
	}

	public static abstract class OnFinishInflateListener {
	    public abstract void onFinishInflate();
	}
	
	private OnFinishInflateListener onFinishInflateListener;
	
	/**
	 * Only a listener registered before inflation of this view completes is notified here.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		
		if (onFinishInflateListener != null) {
			onFinishInflateListener.onFinishInflate();
		}
	}
	
	public void setOnFinishInflateListener(OnFinishInflateListener listener) {
	    onFinishInflateListener = listener;
	}
}
