package ch.rentatro.alertebudget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Shows several adapters one after the other in one list. A global position is mapped to a piece
 * by subtracting each earlier piece's count. With pieces of 3 and 4 rows, position 5 is row 2 of the
 * second piece.
 */
public class MergeAdapter<T extends ListAdapter> extends BaseAdapter {

	protected ArrayList<T> pieces = new ArrayList<>();

	public void addAdapter(T adapter) {
		pieces.add(adapter);
		// Every change in a piece is forwarded as a change of the whole list.
		adapter.registerDataSetObserver(new CascadeDataSetObserver());
	}

	@Override
	public int getCount() {
		int total = 0;
		for (ListAdapter piece : pieces) {
			total += piece.getCount();
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size)
				return piece.getItem(position);
			position -= size;
		}
		// null when position is past the last piece.
		return null;
	}

	@Override
	public long getItemId(int position) {
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size)
				return piece.getItemId(position);
			position -= size;
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		int total = 0;
		for (ListAdapter piece : pieces) {
			total += piece.getViewTypeCount();
		}
		// ListView rejects a view type count below 1, hence the floor when there are no pieces.
		return Math.max(total, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size) {
				// Each piece's types are shifted by the type counts of the pieces before it.
				return typeOffset + piece.getItemViewType(position);
			}
			position -= size;
			typeOffset += piece.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Makes the list ask isEnabled for every row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size)
				return piece.isEnabled(position);
			position -= size;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size)
				return piece.getView(position, convertView, parent);
			position -= size;
		}
		return null;
	}

	private class CascadeDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	}
}
