/*
 * A ListDialog built on the refresh list layout, whose list getListView returns cast to
 * RefreshListView.
 */
package ch.rentatro.views;

import android.content.Context;

import ch.rentatro.alertebudget.R;

public class RefreshListDialog extends ListDialog {

	private static final int REFRESH_LIST_LAYOUT = R.layout.refresh_list_dialog;

	public RefreshListDialog(Context context) {
		super(context, REFRESH_LIST_LAYOUT);
	}
	
	public RefreshListView getListView() {
		return (RefreshListView) getList();
	}
}
