package ch.rentatro.alertebudget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import ch.rentatro.alertebudget.R;
import ch.rentatro.views.FontView;

import java.io.Serializable;
import java.util.List;

/**
 * Adapter of a ListSpinner and its dialog: one row per item with a radio mark, the selected one
 * checked. Subclasses give the text of an item and react to a tap on a row.
 */
public abstract class RadioListAdapter extends BaseAdapter implements Serializable {

	/**
	 * Not serialized with the adapter.
	 */
	private transient Context context;
	// null means no items
	protected List<?> objects;
	// -1 while nothing is selected
	private int selectedPosition = -1;
	private String prompt;

	public RadioListAdapter(Context context, List<?> objects) {
		this.context = context;
		this.objects = objects;
	}

	public abstract String getItemText(int position);

	/**
	 * Called after a tap on a row has selected its position.
	 */
	public abstract void onItemClick(int position);

	@Override
	public int getCount() {
		return objects == null ? 0 : objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * @return the selected item, or null while nothing is selected
	 */
	public Object getSelected() {
		if (selectedPosition < 0 || selectedPosition >= getCount())
			return null;
		return objects.get(selectedPosition);
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	/**
	 * @return the view shown in place of the spinner: the selected item's text, else the prompt
	 */
	public View getSpinnerView(ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.spinner_view, parent, false);
		FontView text = (FontView) view.findViewById(R.id.text);
		text.setText(getSelected() != null ? getItemText(selectedPosition) : prompt);
		return view;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(context).inflate(R.layout.spinner_dropdown_view, parent, false);

		FontView text = (FontView) row.findViewById(R.id.text);
		text.setText(getItemText(position));
		RadioButton radio = (RadioButton) row.findViewById(R.id.radio_button);
		radio.setChecked(position == selectedPosition);

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedPosition(position);
				onItemClick(position);
			}
		});
		return row;
	}
}
