/*
 * Lists transactions grouped by month, where each month is a header row, its transactions and a
 * total row. A single flat list position is mapped to a month by subtracting each month's row
 * count in turn; getItem and getItemViewType both work this way. refreshData passes monthsToLoad
 * and typeId to an AsyncTransactionLoader, and retrieveData then swaps in the loaded months and
 * category maps and redraws. Enabled transaction rows open the edit screen on click and ask for
 * deletion on long click. The context must be a FragmentActivity to edit and a TabActivity to
 * reload after a delete.
 */
package ch.rentatro.alertebudget.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.activities.EditTransactionActivity;
import ch.rentatro.alertebudget.activities.TabActivity;
import ch.rentatro.alertebudget.interfaces.LocalizationInterface;
import ch.rentatro.alertebudget.interfaces.RecurringTransactionsInterface;
import ch.rentatro.alertebudget.models.Transaction;
import ch.rentatro.alertebudget.models.Type;
import ch.rentatro.alertebudget.tasks.AsyncTransactionLoader;
import ch.rentatro.views.FontView;
import ch.rentatro.views.IcsDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TransactionsAdapter extends BaseAdapter implements Serializable {

	public static final int VIEW_TYPE_HEADER = 0;
	public static final int VIEW_TYPE_LIST_ITEM = 1;
	public static final int VIEW_TYPE_TOTAL = 2;
	
	/**
	 * One month's block of rows: position 0 is the header, 1 to n are the transactions, and n+1 is
	 * the total. getItem returns a Calendar, a Transaction or a Float accordingly.
	 */
	public static class MonthSummary implements Serializable {
		public Calendar month;
		public float expenseTotal;
		public List<Transaction> transactions;
		
		public MonthSummary(Calendar month, float expenseTotal, List<Transaction> transactions) {
			this.month = month;
			this.expenseTotal = expenseTotal;
			this.transactions = transactions;
		}

		public Object getItem(int position) {
			Object item = null;
			switch (getItemViewType(position)) {
			case VIEW_TYPE_HEADER:
				item = month;
				break;
			case VIEW_TYPE_LIST_ITEM:
				// Position 1 is the first transaction, hence the minus one.
				item = transactions.get(position - 1);
				break;
			case VIEW_TYPE_TOTAL:
				// The float is boxed to a Float, which getTotalView casts back.
				item = expenseTotal;
				break;
			}
			return item;
		}

		// One header row and one total row around the transactions
		public int size() {
			int size = 2;
			if (transactions != null) {
				size += transactions.size();
			}
			return size;
		}
		
		public int getItemViewType(int position) {
			boolean hasTransactions = transactions != null;
			// With three transactions, 0 is the header, 1 to 3 are items and 4 is the total; with
			// no list, every position after 0 is the total.
			return position == 0 ? VIEW_TYPE_HEADER : (hasTransactions && position <= transactions.size()) ? VIEW_TYPE_LIST_ITEM : VIEW_TYPE_TOTAL;
		}
	}
	
	ArrayList<MonthSummary> months = new ArrayList<TransactionsAdapter.MonthSummary>();
	/**
	 * Category maps are keyed by category id and replaced wholesale by retrieveData.
	 */
	HashMap<Long, String> categoryNames = new HashMap<Long, String>();
	HashMap<Long, Boolean> editableCategories = new HashMap<Long, Boolean>();
	HashMap<Long, Boolean> recurringCategories = new HashMap<Long, Boolean>();
	/**
	 * Transient, so it is not written when the adapter is serialized.
	 */
	private transient Context context;
	long typeId;
	/**
	 * Months passed to the loader on the next refreshData; addMonth and clearMonthsToLoad recreate
	 * the list if setMonthsToLoad stored null.
	 */
	ArrayList<Calendar> monthsToLoad = new ArrayList<Calendar>();
	private boolean clickable = true;
	
	public TransactionsAdapter(Context context, long typeId) {
		this.context = context;
		this.typeId = typeId;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		// Each month adds its header and total plus its transactions: months with 3 and 0
		// transactions give 5 + 2 = 7 rows.
		for (MonthSummary month : months) {
			count += month.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		// For months of sizes 5 and 2, position 6 is not below 5, so it becomes 1 in the second
		// month, which is that month's total. A position past the last month returns null.
		for (MonthSummary month : months) {
			int size = month.size();
			if (position < size) {
				item = month.getItem(position);
				break;
			}
			position -= size;
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		switch (getItemViewType(position)) {
		case VIEW_TYPE_HEADER:
			v = getHeaderView(position, convertView, parent);
			break;
		case VIEW_TYPE_LIST_ITEM:
			v = getListItemView(position, convertView, parent);
			break;
		case VIEW_TYPE_TOTAL:
			v = getTotalView(position, convertView, parent);
			break;
		}
		return v;
	}
	
	private View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_receipt_header, parent, false);
		}
		
		Calendar month = (Calendar) getItem(position);
		
		// %tB gives the full month name in the default locale, and the year is appended after a
		// space.
		String titleText = String.format(Locale.getDefault(), "%tB", month);
		titleText+=" " + month.get(Calendar.YEAR);
		((FontView) convertView.findViewById(R.id.title)).setText(titleText);
		
		return convertView;
	}
	
	public class ListItemHolder {
		FontView categoryName;
		FontView transactionName;
		FontView date;
		FontView amount;
		public Transaction data;
	}
	
	public View getListItemView(int position, View convertView, ViewGroup parent) {
		Transaction transaction = (Transaction) getItem(position);
		ListItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_receipt_transaction, parent, false);
			holder = new ListItemHolder();
			holder.categoryName = (FontView) convertView.findViewById(R.id.category_name);
			holder.transactionName = (FontView) convertView.findViewById(R.id.transaction_name);
			holder.date = (FontView) convertView.findViewById(R.id.date);
			holder.amount = (FontView) convertView.findViewById(R.id.amount);
			convertView.setTag(holder);
		} else {
			holder = (ListItemHolder) convertView.getTag();
		}
		String categoryNameText = categoryNames.get(transaction.getIdCategory());
		// A trailing asterisk marks categories that the recurring map flags as true.
		if (recurringCategories.get(transaction.getIdCategory())) {
			categoryNameText+="*";
		}
		holder.categoryName.setText(categoryNameText);
		
		holder.transactionName.setText(transaction.getTransactionName());
		holder.date.setText(transaction.getLocalizedDate());
		float amount = transaction.getTransactionAmount();
		// Expenses always show red, whatever the sign of the amount.
		if (amount < 0 || typeId == Type.EXPENSE) {
			holder.amount.setTextColor(context.getResources().getColor(R.color.expense_red));
		} else {
			holder.amount.setTextColor(context.getResources().getColor(R.color.receipt_green));
		}
		holder.amount.setText(LocalizationInterface.formatCurrencyFloat(amount));
		// The holder keeps the transaction so the click listeners can read it back from the row's
		// tag.
		holder.data = transaction;
		// Rows that isEnabled rejects are shown disabled and get no listeners attached here.
		if (!isEnabled(position)) {
			convertView.setEnabled(false);
		} else {
			convertView.setEnabled(true);
			convertView.setOnClickListener(editListener);
			convertView.setOnLongClickListener(deleteListener);
		}
		return convertView;
	}
	
	/**
	 * Transient like the context; both listeners find their transaction through the holder in the
	 * clicked view's tag.
	 */
	private transient View.OnClickListener editListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Transaction toEdit = ((ListItemHolder)v.getTag()).data;
			editTransaction(toEdit);
		}
	};
	
	private transient View.OnLongClickListener deleteListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			final Transaction toDelete = ((ListItemHolder)v.getTag()).data;
			final IcsDialog dialog = new IcsDialog(context);
			FontView content = (FontView) LayoutInflater.from(context).inflate(R.layout.text_dialog, null);
			content.setText("Are you sure you want to delete the transaction \"" +
					toDelete.getTransactionName() + "\"?");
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
					// A progress dialog stays up while the record is deleted and the balances are
					// recomputed. Its completion callback reloads the TabActivity's data and then
					// closes the progress dialog.
					final ProgressDialog progressDialog = new ProgressDialog(context);
					progressDialog.show();
					toDelete.delete();
					Calendar cal = Calendar.getInstance();
					cal.setTime(toDelete.getTransactionDate());
					OnRefreshCompleteListener listener = new OnRefreshCompleteListener() {
						
						@Override
						public void onRefreshComplete() {
							((TabActivity) context).reloadData();
							progressDialog.dismiss();
						}
					};
					RecurringTransactionsInterface.runBalanceUpdater(listener);
					dialog.dismiss();
				}
			});
			dialog.show();
			return true;
		}
	};
	
	
	/**
	 * The total row's item is the month's expense total.
	 */
	private View getTotalView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_receipt_total, parent, false);
		}
		
		Float total = (Float) getItem(position);
		
		((FontView) convertView.findViewById(R.id.total)).setText(LocalizationInterface.formatCurrencyFloat(total));
		
		// The background follows the adapter's type, red for expenses and green otherwise, not the
		// sign of the total.
		if (typeId == Type.EXPENSE) {
			convertView.findViewById(R.id.total_container).setBackgroundColor(context.getResources().getColor(R.color.expense_red));
		} else {
			convertView.findViewById(R.id.total_container).setBackgroundColor(context.getResources().getColor(R.color.receipt_green));
		}
		
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// A row is enabled only if it is a transaction, the adapter is clickable, and the
		// transaction's category is marked editable.
		return getItemViewType(position) == VIEW_TYPE_LIST_ITEM
				&& clickable && editableCategories.get(((Transaction) getItem(position)).getIdCategory());
	}
	
	@Override
	public int getItemViewType(int position) {
		// Positions past the last month fall back to the list item type.
		int type = VIEW_TYPE_LIST_ITEM;
		for (MonthSummary month : months) {
			int size = month.size();
			if (position < size) {
				type = month.getItemViewType(position);
				break;
			}
			position -= size;
		}
		return type;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
	
	public boolean getClickable() {
		return clickable;
	}
	
	public void addMonth(Calendar month) {
		if (monthsToLoad == null) {
			monthsToLoad = new ArrayList<Calendar>();
		}
		monthsToLoad.add(month);
	}
	
	public void setMonthsToLoad(ArrayList<Calendar> monthsToLoad) {
		this.monthsToLoad = monthsToLoad;
	}
	
	public void clearMonthsToLoad() {
		if (monthsToLoad == null) {
			monthsToLoad = new ArrayList<Calendar>();
		}
		monthsToLoad.clear();
	}
	
	/**
	 * The loader gets the current monthsToLoad list and type id. Its result is applied through
	 * retrieveData before the caller's listener, which may be null, is told.
	 */
	public void refreshData(final AsyncTransactionLoader.LoaderListener listener) { 
		AsyncTransactionLoader.InputData input = new AsyncTransactionLoader.InputData();
		input.months = monthsToLoad;
		input.typeId = typeId;
		AsyncTransactionLoader loader = new AsyncTransactionLoader(new AsyncTransactionLoader.LoaderListener() {
			
			@Override
			public void onLoadedData(AsyncTransactionLoader.OutputData data) {
				retrieveData(data);
				if (listener != null) {					
					listener.onLoadedData(data);
				}
			}
		});
		loader.execute(input);
	}
	
	/**
	 * The loaded maps and months replace the current ones rather than being merged, and the list
	 * is then redrawn.
	 */
	public void retrieveData(AsyncTransactionLoader.OutputData output) {
		categoryNames = output.categoryNames;
		editableCategories = output.editableCategories;
		recurringCategories = output.recurringCategories;
		months = output.months;
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces only the name map and does not redraw; the new names show on the next bind.
	 */
	public void setCategories(HashMap<Long, String> categories) {
		categoryNames = categories;
	}
	
	/**
	 * With a null transaction no id is sent, so only the type id reaches EditTransactionActivity.
	 * The activity is started for a result with request code 0.
	 */
	public void editTransaction(Transaction toEdit) {
		Intent editTransaction = new Intent(context, EditTransactionActivity.class);
		if (toEdit != null) {
			editTransaction.putExtra(EditTransactionActivity.TRANSACTION_ID, toEdit.getId());
		}
		editTransaction.putExtra(EditTransactionActivity.TYPE_ID, typeId);
		((FragmentActivity) context).startActivityForResult(editTransaction, 0);
	}
}
