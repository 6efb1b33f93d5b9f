/*
 * A FrameLayout that shows a prompt until a date is set, then the date as LocalizationInterface
 * formats it. Tapping it opens a DayPickerDialog, and the picked day replaces the day of the month
 * of the held date while its year, month and time stay the same.
 */
package ch.rentatro.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.interfaces.LocalizationInterface;
import ch.rentatro.views.numberpicker.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class DateSpinner extends FrameLayout {
	protected Context context;
	String prompt;
	DayPickerDialog dialog;
	/**
	 * null until a day is picked or setDate is called; the dialog and the day handler then start
	 * from the current date.
	 */
	Date selectedDate;
	// view for currently selected date
	FontView selectedDateView;

	public DateSpinner(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		this.context = context;
		setAttributes(attributeSet);
		setOnClickListener(spinnerListener);
	}

	private View.OnClickListener spinnerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog();
		}
	};

	private DayPickerDialog.OnDaySetListener onDaySetListener = new DayPickerDialog.OnDaySetListener() {

		@Override
		public void onDaySet(NumberPicker view, int day) {
			Calendar calendar = Calendar.getInstance();
			if (selectedDate != null) {
				calendar.setTime(selectedDate);
			}
			// The Calendar is lenient by default, so with a held date of 10 April, picking day 31
			// rolls over to 1 May.
			calendar.set(Calendar.DAY_OF_MONTH, day);
			setDate(calendar.getTime());
		}

	};

	private void setAttributes(AttributeSet attributeSet) {
		// parse all attributes
		TypedArray a = context.obtainStyledAttributes(attributeSet,
				R.styleable.ListSpinner);
		// first from layout xml
		final String prompt = a.getString(R.styleable.ListSpinner_spinner_prompt);
		setPrompt(prompt);

		a.recycle();
	}

	public void showDialog() {
		// Built only once, from the held date at that moment; later calls reopen the same dialog
		// and don't pass it newer dates.
		if (dialog == null) {
			Calendar calendar = Calendar.getInstance();
			if (selectedDate != null) {
				calendar.setTime(selectedDate);
			}

			dialog = new DayPickerDialog(context, onDaySetListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		}

		dialog.show();
	}

	/**
	 * Expects showDialog to have run first, since only that method creates the dialog.
	 */
	public void hideDialog() {
		dialog.dismiss();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void setPrompt(String prompt) {
		this.prompt = prompt;
		displayText(prompt);
	}

	public Date getDate() {
		return this.selectedDate;
	}

	public void displayDate(Date date) {
		displayText(LocalizationInterface.getLocalizedDate(date));
	}

	public void displayText(String text) {
		// The first call comes from the constructor through setPrompt and inflates spinner_view
		// into this layout; later calls only change its text.
		if (selectedDateView == null) {
			LayoutInflater.from(context).inflate(R.layout.spinner_view, this);
			selectedDateView = (FontView) findViewById(R.id.text);
		}

		selectedDateView.setText(text);
	}

	public DayPickerDialog getDialog() {
		return dialog;
	}

	public void setDate(Date date) {
		this.selectedDate = date;
		displayDate(date);
	}
}
