package ch.rentatro.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SpinnerAdapter;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.adapters.RadioListAdapter;

/**
 * To configure in XML:
 * 
 * <ch.rentatro.views.ListSpinner 	android:id="@+id/type_spinner"
										android:layout_width="match_parent" 
										android:layout_height="wrap_content"
										style="@style/ListItem"
										/>
 *
 *
 */
public class ListSpinner extends FrameLayout {

	protected Context context;

	ListDialog listDialog;

	String prompt;

	String title;
	
	RadioListAdapter adapter;

	/**
	 * Reads the prompt and title first, then makes a tap anywhere on this view open the selection
	 * dialog.
	 */
	public ListSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		setAttributes(attrs);
		
		setOnClickListener(spinnerListener);

	}

	private void setAttributes(AttributeSet attrs) {

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListSpinner);

		String prompt = a.getString(R.styleable.ListSpinner_spinner_prompt);
		setPrompt(prompt);

		String title = a.getString(R.styleable.ListSpinner_spinner_title);
		setTitle(title);

		a.recycle();

	}

	private OnClickListener spinnerListener = new OnClickListener() {

		public void onClick(View v) {
			showDialog();
		}
	};

	/**
	 * Shows the selection dialog
	 */
	public void showDialog() {
		// The dialog is created on the first tap and reused for every later one.
		if (listDialog == null) {
			listDialog = new ListDialog(context);
		}

		// Once the dialog exists, the adapter goes to the dialog, and the stored title is applied
		// only if it is non-null.
		setAdapter(adapter);
		setTitle(title);

		listDialog.show();
	}

	/**
	 * Dismisses the dialog and shows the selected item in place of the spinner
	 */
	public void showSelected() {
		if (listDialog != null) {
			listDialog.dismiss();
		}

		// Clears the previous selection view so only the current one is shown.
		removeAllViews();
		addView(adapter.getSpinnerView(this));
	}

	/**
	 * This gets called once the view is detached to close any open dialogs
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (listDialog != null && listDialog.isShowing()) {
			listDialog.dismiss();
		}
	}

	/**
	 * The adapter is stored and its selection is rendered in place; once the dialog exists, it is
	 * also handed to the dialog. The prompt is applied in both cases when one is set.
	 */
	public void setAdapter(RadioListAdapter adapter) {
		if (listDialog != null) {
			listDialog.setAdapter(adapter);
		}
		this.adapter = adapter;

		showSelected();

		if (prompt != null) {
			adapter.setPrompt(prompt);
		}
	}

	public SpinnerAdapter getAdapter() {
		return adapter;
	}

	/**
	 * The title is stored, and applied by showDialog; an existing dialog takes a non-null one at
	 * once.
	 */
	public void setTitle(String title) {
		if (title != null && listDialog != null) {
			listDialog.setTitle(title);
		}
		this.title = title;
	}

	private void setPrompt(String prompt) {
		this.prompt = prompt;

		if (adapter != null) {
			adapter.setPrompt(prompt);
		}
	}

	public Object getSelectedItem() {
		return adapter.getSelected();
	}

	public void setSelectedItem(int position) {
		adapter.setSelectedPosition(position);

		showSelected();
	}

	public ListDialog getDialog() {
		return listDialog;
	}

}
