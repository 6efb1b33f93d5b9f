/*
 * Dialog whose content is an inflated layout holding a ListView; callers may pass another layout,
 * which needs a view with the list id, and setAdapter keeps the adapter and hands it to that list.
 */
package ch.rentatro.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import ch.rentatro.alertebudget.R;

public class ListDialog extends IcsDialog {
	private static final int DEFAULT_LAYOUT = R.layout.list_dialog;
	ListView list;
	ListAdapter adapter;

	public ListDialog(Context context) {
		this(context, DEFAULT_LAYOUT);
	}

	public ListDialog(Context context, int layout) {
		super(context);
		inflateLayout(layout);
	}

	private void inflateLayout(int layout) {
		View view = LayoutInflater.from(context).inflate(layout, null);
		this.list = (ListView) view.findViewById(R.id.list);
		list.setCacheColorHint(context.getResources().getColor(R.color.grey_20));
		setContent(view);
	}

	public ListView getList() {
		return list;
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;

		// A layout lacking the list id leaves list null, and the adapter is then only stored.
		if (list != null) {
			list.setAdapter(adapter);
		}
	}
}
