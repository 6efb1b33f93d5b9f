/*
 * Feeds a list of horizontal bars, one per expense category whose total for a chosen month is
 * positive. refreshData starts a BarGraphLoader, which sums the totals off the main thread into an
 * OutputData. Its onPostExecute hands that to retrieveData, which swaps in the new list, scale and
 * overall total and redraws, and then the optional listener is notified. Each bar is scaled
 * against the largest category total. The context is transient so the adapter can be serialized,
 * and getView falls back to the application context when it is missing.
 */
package ch.rentatro.alertebudget.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import ch.rentatro.alertebudget.AlerteBudgetApplication;
import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.interfaces.CategoriesInterface;
import ch.rentatro.alertebudget.interfaces.LocalizationInterface;
import ch.rentatro.alertebudget.interfaces.TransactionInterface;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.models.Type;
import ch.rentatro.views.FontView;
import ch.rentatro.views.GraphBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class BarGraphAdapter extends BaseAdapter implements Serializable {

	private ArrayList<CategoryTotal> totals = new ArrayList<CategoryTotal>();
	/**
	 * Largest single category total, used as the maximum of every bar; it stays 0 until data is
	 * loaded.
	 */
	private float maxMonthlyTotal = 0;
	/**
	 * Sum over all expense categories, including those left out of the bars because their total is
	 * not positive.
	 */
	private float total = 0;
	private transient Context context;
	public BarGraphAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return totals.size();
	}
	
	/**
	 * Returns the total of the category at the given position for the
	 * displayed month, or null if the position is out of range.
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public CategoryTotal getItem(int position) {
		if (position >= 0 && position < totals.size())
			return totals.get(position);
		return null;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Rows are for display only and cannot be selected or clicked.
		return false;
	}
	
	/**
	 * Returns the position as ID.
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns a view showing the category total as a labelled bar, applying
	 * the ViewHolder pattern so that the convertView is reused and the layout
	 * is inflated only if the convertView is null.
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// context is null after deserialization because the field is transient.
		if (context == null)
			context = AlerteBudgetApplication.getAppContext();
		CategoryTotal categoryTotal = totals.get(position);
		RelativeLayout view;
		ViewHolder holder;

		if (convertView == null) {
			// get the inflater and inflate the XML layout for each item
			view = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.list_item_bar_graph, parent, false);

			holder = new ViewHolder();
			holder.graphLabel = (FontView) view.findViewById(R.id.text);
			holder.graphBar = (GraphBar) view.findViewById(R.id.graph_bar);

			view.setTag(holder);
		} else {
			view = (RelativeLayout) convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		String label = categoryTotal.categoryName;
		label += " ";
		label += LocalizationInterface.formatCurrencyFloat(categoryTotal.monthlyTotal);
		
		holder.graphLabel.setText(label);
		// Both values are truncated to int: with a maximum of 99.9 and a total of 45.7, the bar
		// shows 45 of 99.
		holder.graphBar.setMax((int)maxMonthlyTotal);
		holder.graphBar.setProgress((int)categoryTotal.monthlyTotal);
		
		return view;
	}
	
	public void refreshData(Calendar month, OnRefreshCompleteListener listener) {
		// Each call starts a new loader; when calls overlap, the one that finishes last sets the
		// data.
		BarGraphLoader loader = new BarGraphLoader(listener);
		loader.execute(month);
	}

	public void retrieveData(OutputData output) {
		maxMonthlyTotal = output.maxMonthlyTotal;
		// The loader's list is taken over as it is, not copied.
		totals = output.totals;
		total = output.total;
		
		notifyDataSetChanged();
	}
	
	public float getTotal() {
		return total;
	}
	public class BarGraphLoader extends
			AsyncTask<Calendar, Void, OutputData>{
		private OnRefreshCompleteListener listener;
		
		public BarGraphLoader(OnRefreshCompleteListener listener) {
			this.listener = listener;
		}
		
		@Override
		protected OutputData doInBackground(Calendar... months) {
			// Only the first Calendar is used, and at least one must be passed.
			Calendar month = months[0];
			OutputData output = new OutputData();
			ArrayList<Category> categories = CategoriesInterface.loadCategoriesByType(Type.EXPENSE);
			float typeTotal = 0;
			if(categories != null) {
				for(Category category : categories) {
					float categoryTotal = TransactionInterface.getMonthlyTotal(category, month);
					// Every category adds to the overall total, so negative totals lower it:
					// totals of 120, 0 and -20 give 100 but only one bar.
					typeTotal += categoryTotal;
					
					if(categoryTotal > 0) {
						output.totals.add(new CategoryTotal(category.getName(), categoryTotal));
						if(categoryTotal > output.maxMonthlyTotal) {
							output.maxMonthlyTotal = categoryTotal;
						}
					}
				}
			}
			output.total = typeTotal;
			return output;
		}
		
		@Override
		protected void onPostExecute(OutputData output) {
			// Runs on the main thread, so the adapter's fields are changed only there.
			retrieveData(output);
			if(listener != null) listener.onRefreshComplete();
		}
		
	}

	public static class CategoryTotal implements Serializable {
		/**
		 * Package-private fields that getView reads directly.
		 */
		String categoryName;
		float monthlyTotal;
		
		public CategoryTotal(String categoryName, float monthlyTotal) {
			this.categoryName = categoryName;
			this.monthlyTotal = monthlyTotal;
		}
	}

	public static class OutputData {
		/**
		 * The fields are private but still reachable from the enclosing adapter, as members of
		 * nested classes are in Java.
		 */
		private ArrayList<CategoryTotal> totals = new ArrayList<CategoryTotal>();
		private float maxMonthlyTotal = 0;
		private float total = 0;
		
	}
	/**
	 * Caches a row's child views in its tag, so reused rows skip findViewById.
	 */
	private class ViewHolder {
		public GraphBar graphBar;
		public FontView graphLabel;
	}
}
