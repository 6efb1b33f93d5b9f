/*
 * Shows one transaction type's entries in two lists: the current month and an archive of earlier
 * months that have transactions. Each list is backed by its own TransactionsAdapter, which
 * reloadData fills through asynchronous loads; each load's callback shows the matching
 * ProgressListView. The adapters are built in the constructor, before any view exists, so
 * onCreateView only attaches them to the lists once they are inflated. Tapping a current-month row
 * or the new-transaction button goes through editTransaction, which opens EditTransactionActivity
 * carrying the fragment's type id.
 */
package ch.rentatro.alertebudget.fragments.tabs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import ch.rentatro.alertebudget.AlerteBudgetApplication;
import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.activities.EditTransactionActivity;
import ch.rentatro.alertebudget.adapters.TransactionsAdapter;
import ch.rentatro.alertebudget.interfaces.TransactionInterface;
import ch.rentatro.alertebudget.models.Transaction;
import ch.rentatro.alertebudget.models.Type;
import ch.rentatro.alertebudget.tasks.AsyncTransactionLoader;
import ch.rentatro.alertebudget.utils.Utils;
import ch.rentatro.views.FontButton;
import ch.rentatro.views.ProgressListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class TransactionsFragment extends ActionBarFragment {

	private static final String MONTH_ADAPTER = "month_adapter";
	private static final String HISTORIC_ADAPTER = "historic_adapter";
	private static final String TYPE_ID = "type_id";
	
	public static final int NUM_OF_MONTHS = 12;
	
	RelativeLayout frame;
	
	TransactionsAdapter monthAdapter;
	TransactionsAdapter historicAdapter;
	
	ProgressListView historicList;
	ProgressListView monthList;
	
	FontButton newTransactionButton;
	
	Context context;
	
	/**
	 * -1L marks that no type was given; loadData takes a saved value only in that case.
	 * Type.EXPENSE selects the red button and the expenses title, and any other value selects the
	 * receipt label and the revenues title.
	 */
	private long typeId;

	/**
	 * Falls back to the application context and the -1L type id, so the adapters built here load
	 * with that id until a saved one is read.
	 */
	public TransactionsFragment() {
		this(AlerteBudgetApplication.getAppContext(), -1L);
	}
	
	/**
	 * Calling reloadData here starts both asynchronous loads before the fragment is attached,
	 * which is why the load callbacks check the lists for null.
	 */
	public TransactionsFragment(Context context, long typeId) {
		this.context = context;
		this.typeId = typeId;
		this.reloadData();
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		this.loadData(savedState);
	}
	
	/**
	 * Runs from both onCreate and onActivityCreated. Because adapters are only rebuilt when both
	 * are null, the second call leaves the adapters alone and only retries the saved type id. If
	 * saved state gives back just one adapter, both lists are reloaded.
	 */
	private void loadData(Bundle savedState) {
		if (this.monthAdapter == null && this.historicAdapter == null) {
			if (savedState != null) {
				this.monthAdapter = (TransactionsAdapter)savedState.getSerializable(MONTH_ADAPTER);
				this.historicAdapter = (TransactionsAdapter)savedState.getSerializable(HISTORIC_ADAPTER);
				if (this.monthAdapter == null || this.historicAdapter == null) {
					this.reloadData();
				}
			} else {
				this.reloadData();
			}
		}
		if (savedState != null && this.typeId == -1L) {
			this.typeId = savedState.getLong(TYPE_ID);
		}
	}
	
	public void reloadData() {
		this.loadMonthData();
		this.loadHistoricData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated frame is kept across calls, so the list references and listeners are set
		// only the first time.
		if (frame == null) {
	        // Inflate the layout as our view hierarchy
	    	frame = (RelativeLayout) inflater.inflate(R.layout.transaction_fragment, container, false);
	    	
	    	this.monthList = (ProgressListView)this.frame.findViewById(R.id.month);
	    	this.historicList = (ProgressListView)this.frame.findViewById(R.id.historic);
	    	this.newTransactionButton = (FontButton)this.frame.findViewById(R.id.new_transaction_button);
	    	
	    	this.historicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View view, int position,
						long id) {
				}
			});
	    	
	    	this.monthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View view, int position,
						long id) {
					editTransaction((Transaction)monthAdapter.getItem(position));
				}
			});
	    	
	    	int buttonText;
			int buttonDrawable;
				
			// Any type other than expenses gets the receipt label and green button.
			if (this.typeId == Type.EXPENSE) {
				buttonText = R.string.new_expense;
				buttonDrawable = R.drawable.button_red;
			} else {
				buttonText = R.string.new_receipt;
				buttonDrawable = R.drawable.button_green;
			}
				
			this.newTransactionButton.setText(buttonText);
			this.newTransactionButton.setBackgroundResource(buttonDrawable);
	    	
	    	this.newTransactionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editTransaction(null);
				}
			});
	    	
	    } else {
	        // Detach the view from its previous parent
	        ViewGroup parent = (ViewGroup) frame.getParent();
	        // An Android view cannot be added while it still has a parent, so the reused frame is
	        // removed from its old container before it is returned.
	        if (parent != null) {
	        	parent.removeView(frame);
	        }
	    }

	    // An adapter is attached only when the list has none, which avoids resetting a list that
	    // already shows data.
	    if (this.historicAdapter != null && this.historicList.getAdapter() == null) {
	    	this.historicList.setAdapter(this.historicAdapter);
	    }
	    
	    if (this.monthAdapter != null && this.monthList.getAdapter() == null) {
	    	this.monthList.setAdapter(this.monthAdapter);
	    }
	    
	    return frame;
	}
   
	@Override
	public void onActivityCreated(Bundle savedState) {		
		super.onActivityCreated(savedState);
		this.loadData(savedState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// isDataLoaded returns false when either adapter is missing or empty, so this reloads
		// exactly in that case.
		if (!isDataLoaded()) {
			this.reloadData();
		}
		if (this.context == null) {
			this.context = AlerteBudgetApplication.getAppContext();
		}
	}
	
	private boolean isDataLoaded() {
		return this.monthAdapter != null && this.monthAdapter.getCount() >= 1 && this.historicAdapter != null && this.historicAdapter.getCount() >= 1;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private void loadHistoricData() {
		if (this.historicAdapter == null) {
			this.historicAdapter = new TransactionsAdapter(this.context, this.typeId); 
		}
		
		ArrayList<Calendar> monthsWithTransactions = new ArrayList<Calendar>();
		Calendar now = Calendar.getInstance();
		
		Calendar monthToLoad = TransactionInterface.getFirstTransactionDay();
		if (monthToLoad != null) {
			// explore month by month from the first transaction to now
			while (Utils.compareCalendars(monthToLoad, now) >= 0) {
				if (TransactionInterface.existsMonthlyTransactionsByType(monthToLoad, this.typeId)) {
					// A copy is stored because monthToLoad is advanced in place on every pass;
					// storing the object itself would leave every entry pointing at the last
					// month.
					monthsWithTransactions.add((Calendar)monthToLoad.clone());
				}
				monthToLoad.add(Calendar.MONTH, 1);
			}
		}
		// sort the list descending
		Collections.reverse(monthsWithTransactions);
		// Example: first transaction in November, transactions in November and January, now
		// February: the loop gathers [Nov, Jan] and the reverse turns it into [Jan, Nov], newest
		// first.
		this.historicAdapter.setMonthsToLoad(monthsWithTransactions);
		// load the data
		this.historicAdapter.refreshData(new AsyncTransactionLoader.LoaderListener() {
			@Override
			public void onLoadedData(AsyncTransactionLoader.OutputData output) {
				// The load can finish before onCreateView has inflated the list.
				if (historicList != null) {
					historicList.showList();
				}
			}
		});
	}
	
	private void loadMonthData() {
		Calendar month = Calendar.getInstance();
		if (this.monthAdapter == null) {
			this.monthAdapter = new TransactionsAdapter(this.context, this.typeId);
		}
		// Clearing first means a reload never piles the current month up twice. A month with no
		// transactions leaves the adapter with nothing to load.
		this.monthAdapter.clearMonthsToLoad();
		if (TransactionInterface.existsMonthlyTransactions(month)) {
			this.monthAdapter.addMonth(month);
		}
		this.monthAdapter.refreshData(new AsyncTransactionLoader.LoaderListener() {
			@Override
			public void onLoadedData(AsyncTransactionLoader.OutputData output) {
				if (monthList != null) {
					monthList.showList();
				}
			}
		});
	}
	
	@Override
	public String getTitle() {
		if (this.typeId == Type.EXPENSE) {
			return context.getResources().getString(R.string.expenses);
		} else {
			return context.getResources().getString(R.string.revenues);
		}
	}

	public void editTransaction(Transaction toEdit) {
		Intent editTransaction = new Intent(context, EditTransactionActivity.class);
		
		if (toEdit != null) {
			editTransaction.putExtra(EditTransactionActivity.TRANSACTION_ID, toEdit.getId());
		}
		
		editTransaction.putExtra(TYPE_ID, this.typeId);
		// The activity is started through the hosting activity, so its result with request code 0
		// goes to that activity and not to this fragment.
		getActivity().startActivityForResult(editTransaction, 0);
	}
}
