package ch.rentatro.views.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.rentatro.alertebudget.R;

/**
 * A number between an increment and a decrement button. The number stays within the range set
 * by setRange: the buttons stop at its ends.
 */
public class NumberPicker extends LinearLayout {

	private TextView input;

	private int start = 0;
	private int end = 0;
	private int current = 0;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.number_picker, this);
		input = (TextView) findViewById(R.id.number_picker_input);

		findViewById(R.id.increment).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrent(current + 1);
			}
		});
		findViewById(R.id.decrement).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrent(current - 1);
			}
		});
		showCurrent();
	}

	/**
	 * @param start lowest value, inclusive
	 * @param end highest value, inclusive
	 */
	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
		setCurrent(current);
	}

	/**
	 * A value outside the range is moved to its nearest end
	 */
	public void setCurrent(int current) {
		this.current = Math.max(start, Math.min(end, current));
		showCurrent();
	}

	public int getCurrent() {
		return current;
	}

	private void showCurrent() {
		input.setText(String.valueOf(current));
	}
}
