/*
 * Dialog holding a single number picker for a day of a given month; the range follows that month's
 * length, OK reports the chosen day to the listener, and Cancel only closes the dialog.
 */
package ch.rentatro.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ch.rentatro.alertebudget.R;
import ch.rentatro.views.numberpicker.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class DayPickerDialog extends IcsDialog {

	public interface OnDaySetListener {
		void onDaySet(NumberPicker view, int dayOfMonth);
	}

	private OnDaySetListener listener;
	NumberPicker dayPicker;
	private Date date;

	public DayPickerDialog(Context context, OnDaySetListener listener,
			int year, int month, int day) {
		super(context);
		this.listener = listener;
		// The deprecated Date constructor takes the year as an offset from 1900 and a zero-based
		// month, hence the subtraction.
		this.date = new Date(year - 1900, month, day);

		inflateLayout();
	}

	private void inflateLayout() {
		LinearLayout content = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.day_picker_dialog, null);
		dayPicker = (NumberPicker) content.findViewById(R.id.num_picker);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The bounds come from the month stored in date, so February of a non-leap year gives 1 to
		// 28.
		dayPicker.setRange(calendar.getActualMinimum(Calendar.DAY_OF_MONTH),
				calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		dayPicker.setCurrent(date.getDate());

		setContent(content);
		setTitle(context.getString(R.string.select_day));
		// Add action buttons
		addButton(context.getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
		addButton(context.getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					// Passes the picker itself and its current value; with a null listener, OK
					// still closes the dialog.
					listener.onDaySet(dayPicker, dayPicker.getCurrent());
				}
				dismiss();
			}
		});
	}
}
