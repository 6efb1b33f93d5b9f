package ch.rentatro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.rentatro.alertebudget.R;

/**
 * A ListView with a header row that starts a refresh when tapped. The header shows the tap label,
 * the refreshing label while the listener works, then the text given to onRefreshComplete.
 */
public class RefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;

	private TextView headerText;
	private TextView updatedAtText;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflateHeader(context);
	}

	private void inflateHeader(Context context) {
		View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		updatedAtText = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
		headerText.setText(R.string.pull_to_refresh_tap_label);

		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
		// Added before any adapter; the header stays in front of every adapter set later.
		addHeaderView(header);
	}

	/**
	 * @param onRefreshListener replaces any earlier listener
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * Shows the refreshing label and asks the listener to refresh
	 */
	public void onRefresh() {
		headerText.setText(R.string.pull_to_refresh_refreshing_label);

		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	/**
	 * @param text shown below the tap label, which comes back for the next refresh
	 */
	public void onRefreshComplete(String text) {
		headerText.setText(R.string.pull_to_refresh_tap_label);
		updatedAtText.setText(text);
		updatedAtText.setVisibility(View.VISIBLE);
	}
}
