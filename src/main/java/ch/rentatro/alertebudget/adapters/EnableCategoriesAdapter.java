/*
 * Lists one Type as a header row followed by its categories, each bound to a checkbox showing
 * whether it is enabled. Toggling a checkbox sets the enabled flag on the Category stored in the
 * checkbox tag and calls its update() at once. Rows are not selectable, so the checkboxes are the
 * only way to make a change.
 */
package ch.rentatro.alertebudget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.models.Type;
import ch.rentatro.views.FontView;

import java.util.ArrayList;

/**
 * Adapter that displays a type header followed by its categories, each with a CheckBox
 * whose state represents whether the category is enabled.
 */
public class EnableCategoriesAdapter extends BaseAdapter {


    private static final int NUM_VIEW_TYPES = 2;
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_LIST_ITEM = 1;

    private Context context;
    private ArrayList<Category> categories;
    private Type type;


    public EnableCategoriesAdapter(Context context, ArrayList<Category> categories, Type type) {
        this.context = context;
        this.categories = categories;
        this.type = type;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Example: a type with 4 categories gives 5 rows, with the header first.
        if (categories != null)
            count += categories.size();
        if (type != null)
            count++;
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is always the type header, and category i sits at position i + 1.
        return position == 0 ? type : categories.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable as a list item; changes come only through each row's checkbox.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // Recycled views come back with the layout of their own type.
        return NUM_VIEW_TYPES;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_LIST_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View toReturn = null;
        ViewHolder holder;
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                if (convertView == null) {
                    // Each row type inflates its own layout; the header layout has no checkbox, so
                    // its holder's checkBox stays null.
                    toReturn = LayoutInflater.from(context).inflate(R.layout.list_item_subtitle, null);
                    holder = new ViewHolder();
                    holder.fontView = (FontView) toReturn.findViewById(R.id.text);
                }
                else
                {
                    toReturn = convertView;
                    holder = (ViewHolder) toReturn.getTag();
                }

                String localizedName = ((Type) getItem(position)).getName().toUpperCase();
                holder.fontView.setText(localizedName);
                toReturn.setTag(holder);
                break;
            case VIEW_TYPE_LIST_ITEM:
                if (convertView == null) {
                    toReturn = LayoutInflater.from(context).inflate(R.layout.list_item_checkable_category, null);
                    holder = new ViewHolder();
                    holder.fontView = (FontView) toReturn.findViewById(R.id.text);
                    holder.checkBox = (CheckBox) toReturn.findViewById(R.id.checkbox);
                }
                else
                {
                    toReturn = convertView;
                    holder = (ViewHolder) toReturn.getTag();
                }

                Category category = (Category) getItem(position);
                // The tag tells the shared checkListener which category a toggle belongs to; it is
                // set before the state, so it always matches the row shown.
                holder.checkBox.setTag(category);
                // The listener is detached while the recycled checkbox takes this category's
                // state; otherwise that change would call setEnabled and update() even though the
                // user changed nothing.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(category.getEnabled());
                holder.checkBox.setOnCheckedChangeListener(checkListener);

                holder.fontView.setText(category.getName());
                toReturn.setTag(holder);
                break;
        }

        return toReturn;
    }

    /**
     * One listener instance serves every checkbox and finds its category only through the tag,
     * never through the position.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Category category = (Category) buttonView.getTag();
            category.setEnabled(isChecked);
            // Each toggle calls update() on the category at once, with nothing batched.
            category.update();
        }
    };

    private class ViewHolder {
        public FontView fontView;
        public CheckBox checkBox;
    }
}
