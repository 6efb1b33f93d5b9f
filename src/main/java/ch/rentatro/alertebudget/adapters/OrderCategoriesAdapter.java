/*
 * Shows an optional header row for a type, followed by a list of categories, each with a dropdown
 * that offers edit and delete. getView inflates one of two layouts and caches the found views in a
 * holder kept in the view's tag. Each dropdown button carries its category as its own tag, so the
 * single shared listener knows which category was picked. The adapter keeps the caller's list
 * object, so move and delete reorder and shrink that same list before refreshing the view.
 */
package ch.rentatro.alertebudget.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.activities.OptionsActivity;
import ch.rentatro.alertebudget.fragments.EditCategoryFragment;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.models.Type;
import ch.rentatro.views.FontView;
import ch.rentatro.views.IcsDialog;
import ch.rentatro.views.PopupList;

import java.util.ArrayList;

public class OrderCategoriesAdapter extends BaseAdapter {

	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_LIST_ITEM = 1;
	private static final int NUM_VIEW_TYPES = 2;
	
	private Context context;
	private Type type;
	/**
	 * Categories in display order; when a type is set, list positions are one higher than indexes
	 * here because the header takes position 0.
	 */
	private ArrayList<Category> categories;
	
	public OrderCategoriesAdapter(Context context, ArrayList<Category> categories, Type type) {
		this.context = context;
		this.categories = categories;
		this.type = type;
	}
	
	@Override
	public int getCount() {
		// The header adds one row only when a type is set, so three categories with a type give a
		// count of 4.
		int count = 0;
		if (categories != null) {
			count+=categories.size();
		}
		if (type != null) {
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Positions after the header are shifted by one: position 3 returns categories.get(2).
		// Without a type there is no header and no shift.
		if (type == null) {
			return categories.get(position);
		}
		return position == 0 ? type : categories.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return NUM_VIEW_TYPES;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position == 0 && type != null ? VIEW_TYPE_HEADER : VIEW_TYPE_LIST_ITEM;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		int viewType = getItemViewType(position);
		Object data = getItem(position);
		ViewHolder holder;
		// The list hands back only views of the same view type, so a recycled view's holder
		// already has the fields this row needs.
		if (convertView != null) {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		} else {
			LayoutInflater vi = LayoutInflater.from(context);
			holder = new ViewHolder();
			if (viewType == VIEW_TYPE_HEADER) {
				v = vi.inflate(R.layout.list_item_subtitle, null);
				holder.text = (FontView) v.findViewById(R.id.text);
			} else {
				v = vi.inflate(R.layout.list_item_draggable_category, null);
				holder.text = (FontView) v.findViewById(R.id.text);
				holder.dropDown = (ImageView) v.findViewById(R.id.dropdown);
			}
			v.setTag(holder);
		}
		if (viewType == VIEW_TYPE_HEADER) {
			// The header row's item is the Type itself, shown by its name in upper case.
			holder.text.setText(((Type) data).getName().toUpperCase());
		} else {
			holder.text.setText(((Category) data).getName());
			// The tag is set again on every bind because a recycled row may have shown a different
			// category before.
			holder.dropDown.setOnClickListener(dropdownListener);
			holder.dropDown.setTag(data);
		}
		return v;
	}
	
	/**
	 * Reads the category back from the clicked button's tag and opens a popup whose entries either
	 * open the edit fragment or ask to confirm deletion.
	 */
	private View.OnClickListener dropdownListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Category selected = (Category) v.getTag();
			final PopupList popup = new PopupList(context);
			popup.addListItem(R.drawable.icon_edit_popup, context.getString(R.string.edit), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popup.dismiss();
					// The cast means this adapter must be built with an OptionsActivity as its
					// context for editing to work.
					Fragment editCategoryFragment = new EditCategoryFragment(context, selected);
					((OptionsActivity) context).displayFragment(editCategoryFragment);
				}
			});
			popup.addListItem(R.drawable.icon_trash_popup, context.getString(R.string.delete), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popup.dismiss();
					showDeleteDialog(selected);
				}
			});
			popup.show();
		}
	};
	
	private class ViewHolder {
		FontView text;
		ImageView dropDown;
	}

	/**
	 * position is a list position that counts the header; without a type it is moved one on, as if
	 * there were one. The category is removed first, so the bounds check uses the shortened list.
	 * Below 1 inserts first, past the end appends, and otherwise it goes to index position - 1.
	 * Objects that are not categories, such as the header, are ignored.
	 */
	public void move(Object object, int position) {
		if (object instanceof Category) {
			if (type == null) {
				position++;
			}
			Category category = (Category) object;
			categories.remove(category);
			if (position < 1) {
				categories.add(0, category);
			} else if (position > categories.size()) {
				categories.add(category);
			} else {
				categories.add(position-1, category);
			}
			// Every category is renumbered from 1 in list order and saved, so the stored order
			// matches the list; with a type set and three categories, moving to position 2 places
			// it at index 1 with stored position 2.
			for (int i=0; i<categories.size(); i++) {
				Category toUpdate = categories.get(i);
				toUpdate.setPosition(i+1);
				toUpdate.update();
			}
			notifyDataSetChanged();
		}
		
	}

	/**
	 * The category is deleted only on OK; Cancel just closes the dialog.
	 */
	private void showDeleteDialog(final Category selected) {
		final IcsDialog dialog = new IcsDialog(context);
		FontView content = (FontView) LayoutInflater.from(context).inflate(R.layout.text_dialog, null);
		content.setText(context.getString(R.string.confirm_delete_category));
		dialog.setContent(content);
		dialog.setTitle(context.getString(R.string.confirm_delete));
		dialog.addButton(context.getString(R.string.cancel), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.addButton(context.getString(R.string.ok), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stored record is deleted first, then the category is dropped from the list
				// and the rows are redrawn.
				selected.delete();
				categories.remove(selected);
				notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		dialog.show();
		
	}
	

}
