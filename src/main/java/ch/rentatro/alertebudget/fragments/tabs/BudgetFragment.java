/*
 * Shows transactions in a list that the user narrows by category and year, and exports the current
 * selection as a CSV file to open or share. A budget adapter feeds the list, and two radio-list
 * adapters back the category and year spinners; their click handlers push the choice into the
 * budget adapter and refresh it. reloadData rebuilds the spinners and refreshes the list, then
 * rebinds the views if they exist. It runs from the constructor, on creation without saved state,
 * and on every observer update. The inflated view is kept and reused across onCreateView calls.
 */
package ch.rentatro.alertebudget.fragments.tabs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ch.rentatro.alertebudget.AlerteBudgetApplication;
import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.adapters.BudgetAdapter;
import ch.rentatro.alertebudget.adapters.OnRefreshCompleteListener;
import ch.rentatro.alertebudget.adapters.RadioListAdapter;
import ch.rentatro.alertebudget.interfaces.CategoriesInterface;
import ch.rentatro.alertebudget.interfaces.TransactionInterface;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.models.Observee;
import ch.rentatro.alertebudget.models.Observer;
import ch.rentatro.alertebudget.models.Transaction;
import ch.rentatro.alertebudget.ui.components.ActionBar;
import ch.rentatro.alertebudget.utils.CSVFile;
import ch.rentatro.alertebudget.utils.CSVFileGenerator;
import ch.rentatro.views.ListSpinner;
import ch.rentatro.views.ProgressListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BudgetFragment extends ActionBarFragment implements Observer {

	// //////////////////
	// Constants

	private static final String BUDGET_ADAPTER = "budget_adapter";
	/**
	 * Bundle keys under which loadData looks for the serialized adapters when restoring state.
	 */
	private static final String CATEGORY_ADAPTER = "category_adapter";
	private static final String YEAR_ADAPTER = "year_adapter";
	/**
	 * Authority given to FileProvider.getUriForFile. It must match the provider declared for the
	 * app, or the export URIs cannot be built.
	 */
	private static final String FILE_PROVIDER = "ch.rentatro.alertebudget.fileprovider";

	// //////////////////
	// Variables

	// Control
	RelativeLayout frame;
	Button btnCSVExport;

	// Data
	BudgetAdapter budgetAdapter;
	RadioListAdapter categoryAdapter;
	RadioListAdapter yearAdapter;

	// Tools
	Context context;

	// Views
	ProgressListView list;
	ListSpinner categorySpinner;
	ListSpinner yearSpinner;

	// //////////////////
	// Constructor

	public BudgetFragment() {
		this(AlerteBudgetApplication.getAppContext());
	}

	/**
	 * Adapters are built and loading starts here, before onCreate. frame is still null at this
	 * point, so nothing is bound yet.
	 */
	public BudgetFragment(Context context) {
		this.context = context;
		reloadData();
	}

	// //////////////////
	// Data Handlers

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// load data
		loadData(savedState);
	}

	/**
	 * Called from both onCreate and onActivityCreated. The null check makes the second call do
	 * nothing once all three adapters exist, so the bundle is read only when one of them is
	 * missing.
	 */
	private void loadData(Bundle savedState) {
		// recreate adapters when old ones are null
		if (budgetAdapter == null || categoryAdapter == null || yearAdapter == null) {
			if (savedState != null) {
				budgetAdapter = (BudgetAdapter) savedState.getSerializable(BUDGET_ADAPTER);
				categoryAdapter = (RadioListAdapter) savedState.getSerializable(CATEGORY_ADAPTER);
				yearAdapter = (RadioListAdapter) savedState.getSerializable(YEAR_ADAPTER);
			} else {
				reloadData();
			}
		}
	}

	public void reloadData() {
		loadSpinners();
		loadList();
		// Before onCreateView the views are null, so binding is left to onCreateView, which calls
		// displayData itself.
		if (frame != null)
			displayData();
	}

	// //////////////////
	// UI Loaders

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view that is still attached to its previous parent must be detached first, or adding
		// it to the new container fails.
		if (frame == null) {
			// create ui from scratch
			frame = (RelativeLayout) inflater.inflate(R.layout.budget_fragment, container, false);
			list = (ProgressListView) frame.findViewById(R.id.list);

			categorySpinner = (ListSpinner) frame.findViewById(R.id.category_spinner);
			yearSpinner = (ListSpinner) frame.findViewById(R.id.year_spinner);
		} else {
			// reuse ui
			ViewGroup parent = (ViewGroup) frame.getParent();
			if (parent != null)
				parent.removeView(frame);
		}

		displayData();

		return frame;
	}

	private void displayData() {
		displayList();
		displayCategorySpinner();
		displayYearSpinner();
	}

	private void displayList() {
		// check if data is attached
		if (list.getAdapter() == null)
			list.setAdapter(budgetAdapter);
	}

	private void displayCategorySpinner() {
		categorySpinner.setTitle(context.getResources().getString(R.string.select_category));
		// The spinners are rebound on every call because loadSpinners creates new adapters on each
		// reload.
		categorySpinner.setAdapter(categoryAdapter);
	}

	private void displayYearSpinner() {
		yearSpinner.setTitle(context.getResources().getString(R.string.select_year));
		yearSpinner.setAdapter(yearAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);

		// load data
		loadData(savedState);
	}

	private void loadList() {
		// create new adapter
		if (budgetAdapter == null)
			budgetAdapter = new BudgetAdapter(context);

		// reset last user filters
		budgetAdapter.setCategory(null);

		// refresh
		budgetAdapter.refreshData(new OnRefreshCompleteListener() {
			@Override
			public void onRefreshComplete() {
				// show final list
				if (list != null)
					list.showList();
			}
		});
	}

	private void loadSpinners() {
		// category adapter
		ArrayList<Category> categories = CategoriesInterface.loadAllEnabledCategories();
		// A null result is treated as an empty list so the overview entry can still be added.
		if (categories == null)
			categories = new ArrayList<Category>();

		// add overview entry
		Category overview = new Category();
		String overviewName = context.getString(R.string.overview);
		overview.setName(overviewName);
		// Position 0 therefore always means no category filter. With categories A and B the
		// spinner shows OVERVIEW, A, B, and choosing position 2 filters on B.
		categories.add(0, overview);

		categoryAdapter = new RadioListAdapter(context, categories) {
			@Override
			public String getItemText(int position) {
				return ((Category) objects.get(position)).getName().toUpperCase();
			}

			@Override
			public void onItemClick(int position) {
				categorySpinner.showSelected();
				// check if overview
				if (position == 0)
					budgetAdapter.setCategory(null);
				else
					budgetAdapter.setCategory((Category) categorySpinner.getSelectedItem());

				budgetAdapter.refreshData(null);
			}
		};
		categoryAdapter.setSelectedPosition(0);

		// year adapter
		ArrayList<Calendar> years = TransactionInterface.getYearsWithTransaction();
		yearAdapter = new RadioListAdapter(context, years) {
			@Override
			public String getItemText(int position) {
				return Integer.toString(((Calendar) objects.get(position)).get(Calendar.YEAR));
			}

			@Override
			public void onItemClick(int position) {
				yearSpinner.showSelected();
				budgetAdapter.setYear((Calendar) yearSpinner.getSelectedItem());
				budgetAdapter.refreshData(null);
			}
		};
		// Only the spinner selection is set here. setYear reaches the budget adapter only when the
		// user clicks a year.
		yearAdapter.setSelectedPosition(0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public String getTitle() {
		return context.getResources().getString(R.string.budget);
	}

	@Override
	public List<ActionBar.ActionBarButton> getButtons() {
		// Starting from the inherited list keeps the settings button first and puts share after
		// it.
		List<ActionBar.ActionBarButton> buttons = super.getButtons();

		buttons.add(new ActionBar.ActionBarButton(R.drawable.ic_share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is created per click because an AsyncTask instance can execute only
				// once.
				new ExportCSVTask().execute();
			}
		}));

		return buttons;
	}

	@Override
	public void onUpdate(Observee o) {
		reloadData();
	}

	// //////////////////////////////////////////////////////////
	// Inner Task Classes

	private class ExportCSVTask extends AsyncTask<Void, Void, File> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.budget_export_prg_dialog));
			progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected File doInBackground(Void... params) {
			// load data
			List<Category> categories = CategoriesInterface.loadCategories();
			// The export follows the spinner selections, not the budget adapter's state.
			int year = ((Calendar) yearSpinner.getSelectedItem()).get(Calendar.YEAR);
			long transactionIdCategory = ((Category) categorySpinner.getSelectedItem()).getId();

			// load transactions
			List<Transaction> yearlyTransactions = TransactionInterface.loadYearlyTransactions(year);

			if (yearlyTransactions != null) {
				// filter by category if any
				List<Transaction> filteredTransactions = new ArrayList<Transaction>();

				for (Transaction t : yearlyTransactions) {
					// first case : overview category selected
					if (transactionIdCategory < 0 || t.getIdCategory() == transactionIdCategory) {
						filteredTransactions.add(t);
					}
				}

				// generate CSV file
				String[] headers = new String[] { getString(R.string.budget_export_csv_date),
						getString(R.string.budget_export_csv_category), getString(R.string.budget_export_csv_text),
						getString(R.string.budget_export_csv_amount) };

				// The full list from loadCategories, not only the enabled categories shown in the
				// spinner, goes to the CSV builder.
				CSVFile file = new CSVFile.BudgetCSVFile(headers, categories, filteredTransactions);
				CSVFileGenerator budgetsFile = new CSVFileGenerator(context, file);
				return budgetsFile.generateFile();
			} else {
				// A null result makes onPostExecute show the no-transactions toast. An empty
				// filtered list still produces a file.
				return null;
			}
		}

		@Override
		protected void onPostExecute(final File result) {
			progressDialog.dismiss();
			progressDialog = null;

			if (result == null) {
				Toast.makeText(context, R.string.budget_export_tast_no_transactions, Toast.LENGTH_LONG).show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.budget_export_dialog_title);
				builder.setMessage(R.string.budget_export_dialog_msg);
				builder.setPositiveButton(R.string.budget_export_dialog_btn_open,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startViewIntent(result);
							}
						});
				// The positive button opens the file, and the negative button sends the same file.
				builder.setNegativeButton(R.string.budget_export_dialog_btn_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startSendIntent(result);
					}
				});
				builder.show();
			}
		}

		private void startSendIntent(File file) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.budget_export_email_subject));
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.budget_export_email_body));
			// The receiving app gets a content URI from the FileProvider together with a read
			// grant, not a file path.
			sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, FILE_PROVIDER, file));
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(sendIntent);
		}

		private void startViewIntent(File file) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(FileProvider.getUriForFile(context, FILE_PROVIDER, file), "text/csv");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		}
	}

}
