package ch.rentatro.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ch.rentatro.alertebudget.R;

/**
 * The app's dialog: a title, any content view and a row of buttons.
 */
public class IcsDialog extends Dialog {

	protected Context context;
	FontView title;
	FrameLayout content;
	LinearLayout buttonContainer;

	public IcsDialog(Context context) {
		super(context, R.style.ListDialog);

		this.context = context;

		setContentView(R.layout.ics_dialog);
		title = (FontView) findViewById(R.id.title);
		content = (FrameLayout) findViewById(R.id.dialog_content);
		buttonContainer = (LinearLayout) findViewById(R.id.button_container);
	}

	/**
	 * Shows the given view as the dialog's content, in place of any earlier one
	 */
	public void setContent(View view) {
		content.removeAllViews();
		content.addView(view);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * Adds a button at the end of the button row; buttons are shown in the order they are added.
	 */
	public void addButton(String text, View.OnClickListener listener) {
		FontButton button = (FontButton) LayoutInflater.from(context).inflate(R.layout.dialog_button,
				buttonContainer, false);
		button.setText(text);
		button.setOnClickListener(listener);
		buttonContainer.addView(button);
	}
}
