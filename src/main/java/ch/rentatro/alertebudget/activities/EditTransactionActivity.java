/*
 * Screen for creating or editing one transaction of a given type. Intent extras name the type and,
 * optionally, an existing transaction. onCreate then builds the views, action bar, category list
 * and currency list before filling the fields from that transaction, or from today's date for a
 * new one. Confirming checks the date, category and a positive amount, converts the amount to CHF,
 * and creates or updates the record. It then runs the balance updater and, for non-recurring
 * categories with a budget, shows this month's total against that budget before closing with
 * RESULT_OK. Back closes with RESULT_CANCELED.
 */
package ch.rentatro.alertebudget.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.adapters.OnRefreshCompleteListener;
import ch.rentatro.alertebudget.adapters.RadioListAdapter;
import ch.rentatro.alertebudget.interfaces.CategoriesInterface;
import ch.rentatro.alertebudget.interfaces.LocalizationInterface;
import ch.rentatro.alertebudget.interfaces.RecurringTransactionsInterface;
import ch.rentatro.alertebudget.interfaces.TransactionInterface;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.models.Currency;
import ch.rentatro.alertebudget.models.Transaction;
import ch.rentatro.alertebudget.models.Type;
import ch.rentatro.alertebudget.ui.components.ActionBar;
import ch.rentatro.views.CurrencySpinner;
import ch.rentatro.views.DateSpinner;
import ch.rentatro.views.FontEditText;
import ch.rentatro.views.FontView;
import ch.rentatro.views.IcsDialog;
import ch.rentatro.views.ListSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EditTransactionActivity extends ActionBarActivity {
	
	public static final String TYPE_ID = "type_id";
	public static final String TRANSACTION_ID = "transaction_id";
	private static final String TAG = "EditTransactionActivity";
	/**
	 * Filled in by loadExtras; setupActionBar reads its name and setupCategorySpinner its id.
	 */
	Type type;
	/**
	 * Null means a new transaction; saveDataAndReturn then creates the object when the user
	 * confirms.
	 */
	Transaction transaction;
	ListSpinner categorySpinner;
	FontEditText transactionNameEdit;
	FontEditText amountEdit;
	DateSpinner dateSpinner;
	CurrencySpinner currencySpinner;
	
    /**
     * Base currency: stored amounts are converted into it, and it is the only entry given to an
     * empty currency list.
     */
    Currency CHF = new Currency("CHF", 1f);

	
	
	@Override
	public void onCreate( Bundle savedState ){ 
		super.onCreate(savedState);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null)
			loadExtras(extras);
		else 
			Log.e(TAG, "Error getting extras passed to EditTransactionActivity");
        // Order matters: the views must be looked up before the spinners are set up. setDataToEdit
        // selects a category, so it must come after the category adapter exists.
        inflateLayout();
        setupActionBar();
        setupCategorySpinner();
        setupCurrencySpinner();
        setDataToEdit();
	}
	
	private void loadExtras(Bundle extras) {
		// getLong returns 0 for a missing key, so an absent transaction id and an id of 0 both
		// mean a new transaction.
		long transactionId = extras.getLong(TRANSACTION_ID);
		long typeId = extras.getLong(TYPE_ID);
		type = new Type();
		type.read(typeId);
		if(transactionId != 0){
			transaction = new Transaction();
			transaction.read(transactionId);
		}
	}
	
	public void inflateLayout() {
		setContentView(R.layout.edit_transaction_fragment);
		// Views are looked up through the inherited frame view, not the activity itself.
		dateSpinner = (DateSpinner) frame.findViewById(R.id.date_spinner);
		categorySpinner =(ListSpinner) frame.findViewById(R.id.category_name_spinner);
		transactionNameEdit = (FontEditText) frame.findViewById(R.id.transaction_name_edit);
		amountEdit = (FontEditText) frame.findViewById(R.id.amount_edit);
		currencySpinner = (CurrencySpinner) frame.findViewById(R.id.currency_spinner);
	}
	
	private void setupCurrencySpinner() {
	    // The list is filled only when its adapter is empty, so currencies the spinner already
	    // holds are kept; otherwise CHF is the sole choice.
	    if(currencySpinner.getAdapter().getCount()<1){
	    	ArrayList<Currency> currencies = new ArrayList<Currency>();
	    	currencies.add(CHF);
			currencySpinner.setupCurrencyAdapter(currencies);
		}
	}
	
	private void setupCategorySpinner() {
		// Only enabled categories of this type are offered, and these are then narrowed to the
		// editable ones.
		ArrayList<Category> categories =  CategoriesInterface.loadEnabledCategoriesByType(type.getId());
		categories = CategoriesInterface.filterEditableCategories(categories);
		RadioListAdapter adapter = new RadioListAdapter(this, categories) {

			@Override
			public String getItemText(int position) {
				return ((Category) objects.get(position)).getName();
			}

			@Override
			public void onItemClick(int position) {
				// A row click refreshes the spinner's displayed selection.
				categorySpinner.showSelected();
			}
		};

		categorySpinner.setTitle(getString(R.string.select_category));
		categorySpinner.setAdapter(adapter);
	}
	
	private void setDataToEdit() {
		if(transaction != null){
			dateSpinner.setDate(transaction.getTransactionDate());
			SpinnerAdapter adapter = categorySpinner.getAdapter();
			int categoryCount = adapter.getCount();
			// Matches categories by id against the transaction's category. If it is not in the
			// filtered list, nothing is selected. The loop does not stop at a match, so with
			// duplicate ids the last one wins.
			for (int i = 0; i < categoryCount; i++) {
				Category category = (Category) adapter.getItem(i);
				if (category.getId() == transaction.getIdCategory())
					categorySpinner.setSelectedItem(i);
			}
			transactionNameEdit.setText(transaction.getTransactionName());
			// Shows the stored CHF amount through float-to-string concatenation, e.g. 12.5f
			// becomes "12.5".
			amountEdit.setText(transaction.getTransactionAmount()+"");
		} else {
			dateSpinner.setDate(new Date());
		}
	}
	
	private void setupActionBar() {
		ActionBar actionBar = getCustomActionBar();
		actionBar.setTitle(type.getName());
		actionBar.clearActionBarButtons();
		actionBar.addActionBarButton(getString(R.string.ok).toUpperCase(),
				new ActionBar.ActionBarButton(R.drawable.icon_check_ab,new View.OnClickListener() {
					public void onClick(View v) {
						saveDataAndReturn();
					}
				}));
		actionBar.displayBackButton(new View.OnClickListener() {
			public void onClick(View v) {
				finishActivity(false);
			}
		});
	}
	
	protected void saveDataAndReturn() {
		// The branch further down creates the record when getId() is -1 and updates it for any
		// other id.
		if(transaction == null){
			transaction = new Transaction();
		}
		Date transactionDate = dateSpinner.getDate();
		if(transactionDate != null){
			Object  categoryObject = categorySpinner.getSelectedItem();
			if(categoryObject != null && categoryObject instanceof Category){
				final Category category = (Category) categoryObject;
				String transactionName = transactionNameEdit.getText().toString();
				if(transactionName == null){
					transactionName ="";
				}
				float transactionAmount;
				try {
					// Commas become dots so decimal commas parse, e.g. "12,50" gives 12.5. An
					// unparsable string, or a converted amount of zero or less, lands in the same
					// catch and shows the same toast.
					String transactionText = amountEdit.getText().toString().replace(",", ".");
					transactionAmount = Float.valueOf(transactionText);
					Currency selected = currencySpinner.getSelectedItem();
					// The stored amount is always in CHF, whatever currency was picked.
					transactionAmount = Currency.convert(transactionAmount, selected, CHF);
					if(transactionAmount <= 0 ){
						throw new Exception();
					}
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.no_trans_amount_error), Toast.LENGTH_LONG).show();
					return;
				}
				if(transaction.getId() == -1){
					boolean created = transaction.create(category.getId(), transactionDate, transactionName, transactionAmount);
					if(!created){
						Log.d(TAG, "Error saving new transaction=" + transaction.toString());
						return;
					}
				} else {
					transaction.setIdCategory(category.getId());
					transaction.setTransactionDate(transactionDate);
					transaction.setTransactionName(transactionName);
					transaction.setTransactionAmount(transactionAmount);
					boolean updated = transaction.update();
					if(!updated){
						Log.d(TAG, "Error updating transaction=" + transaction.toString());
						return;
					}	
				}
				
				// actionBar here is the inherited field, not the local variable of setupActionBar.
				actionBar.showProgressBar();
				// The summary or the finish waits for the updater's callback, so the monthly total
				// is read only after the balance update completes.
				RecurringTransactionsInterface.runBalanceUpdater(new OnRefreshCompleteListener() {
					@Override
					public void onRefreshComplete() {
						actionBar.hideProgressBar();
						// A budget summary is shown only for non-recurring categories with a
						// non-zero max amount; otherwise the activity closes at once with
						// RESULT_OK.
						if(!category.getRecurring() && category.getMaxAmount()!= 0){
							// The total covers the month of Calendar.getInstance(), the current
							// month, even when the transaction's date lies in another month.
							float total = TransactionInterface.getMonthlyTotal(category,Calendar.getInstance());
							float budget = category.getMaxAmount();
							showTotalDialog(total, budget);
						} else {
							finishActivity(true);
						}
					}
				});
			} else {
				Toast.makeText(this, getString(R.string.no_trans_category_error), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.no_trans_date_error), Toast.LENGTH_LONG).show();
		}
		
	}

	private void showTotalDialog(float total, float budget) {
		final IcsDialog dialog = new IcsDialog(this);
		RelativeLayout content = (RelativeLayout) getLayoutInflater().inflate(R.layout.total_dialog, null);
		dialog.setContent(content);
		dialog.setTitle(getString(R.string.transaction_overview));
		FontView totalEdit = (FontView) content.findViewById(R.id.total);
		totalEdit.setText(LocalizationInterface.formatCurrencyFloat( total));
		FontView budgetEdit = (FontView) content.findViewById(R.id.budget);
		budgetEdit.setText(LocalizationInterface.formatCurrencyFloat( budget));
		FontView differenceEdit = (FontView) content.findViewById(R.id.difference);
		// The difference is budget minus total. For example, budget 500 and total 620 give -120 in
		// dark red, while 500 and 500 give 0 in dark green.
		differenceEdit.setText(LocalizationInterface.formatCurrencyFloat(budget -  total));
		if(budget >= total)
			differenceEdit.setTextColor(getResources().getColor(R.color.dark_green));
		else differenceEdit.setTextColor(getResources().getColor(R.color.dark_red));
		dialog.addButton(getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The result is set only after the user dismisses the summary.
				finishActivity(true);
			}
		});
		dialog.show();
	}

	/**
	 * Both cases return an empty result intent, so callers tell the outcomes apart only by the
	 * result code.
	 */
	public void finishActivity(boolean updated) {
		Intent resultIntent = new Intent();
		if(updated){
			setResult(RESULT_OK, resultIntent);
		} else {
			setResult(RESULT_CANCELED, resultIntent);
		}
		finish();
	}
}
