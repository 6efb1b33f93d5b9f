package ch.rentatro.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ch.rentatro.alertebudget.R;

import java.util.ArrayList;

/**
 * Custom dialog class used to display lists as popups
 * 
 */
public class PopupList extends Dialog {

	public static final int DIALOG_STYLE = R.style.ListDialog;
	
	ArrayList<PopupListItem> listItems = new ArrayList<PopupListItem>();
	
	Context context;

	public PopupList(Context context) {
		super(context, DIALOG_STYLE);
		
		this.context = context;
	}
	
	/**
	 * @param iconResourceId the id of the icon resource
	 * @param text the text to be shown on the list item
	 * @param listener the click event listener to be notified on clicks
	 */
	public void addListItem(int iconResourceId, String text, View.OnClickListener listener) {
		// Items are shown in the order they are added.
		listItems.add(new PopupListItem(iconResourceId, text, listener));
	}
	
	/**
	 * Holds parameters to be used in a row item
	 * 
	 */
	private class PopupListItem {
		
		public int iconResourceId;
		public String text;
		public View.OnClickListener listener;
		
		public PopupListItem(int iconResourceId, String text, View.OnClickListener listener) {
			this.iconResourceId = iconResourceId;
			this.text = text;
			this.listener = listener;
		}
		
		private View itemView;
		
		/**
		 * @return a view to be inserted inside the dialog's list
		 */
		public View getView() {
			// The row view is inflated once and cached, so every call returns the same instance.
			if (itemView == null) {
				itemView = LayoutInflater.from(context).inflate(R.layout.popup_list_item, null);
				
				ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
				icon.setImageResource(iconResourceId);
				
				FontView textView = (FontView) itemView.findViewById(R.id.text);
				textView.setText(text);
				
				itemView.setOnClickListener(listener);				
			}
			
			return itemView;
		}
	}
	
	/**
	 * Sets the contents of the dialog and shows it
	 */
	@Override
	public void show() {
		// Each call rebuilds the content from the layout and re-adds all items.
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// set layout
		setContentView(R.layout.popup_list);
		
		// do this to make sure the dialog can be dismissed by clicking outside the area
		setCancelable(true);
		
		// reference container
		LinearLayout listContainer = (LinearLayout) findViewById(R.id.popup_list_container);
		
		for (PopupListItem item : listItems) {
			// A cached row still sits in the container of an earlier show
			if (item.getView().getParent() != null) {
				((ViewGroup) item.getView().getParent()).removeView(item.getView());
			}
			listContainer.addView(item.getView());
			
			// add divider after each item
			// Inflating with the container as root attaches the divider directly, so every item is
			// followed by one.
			inflater.inflate(R.layout.divider_popup_list, listContainer);
		}
		
		// remove last divider
		listContainer.removeViewAt(listContainer.getChildCount()-1);

		super.show();
	}
}
