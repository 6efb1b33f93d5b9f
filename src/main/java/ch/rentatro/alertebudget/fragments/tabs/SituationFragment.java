/*
 * Shows this month's situation: a bar graph fed by an adapter refreshed for the current date, and
 * a slider graph with the month's expense and revenue totals. Data is loaded in the constructor
 * and again on creation when no adapter exists. The views are inflated once and reused later, and
 * they are filled in onCreateView only when an adapter exists and the bar graph has none yet.
 */
package ch.rentatro.alertebudget.fragments.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ch.rentatro.alertebudget.AlerteBudgetApplication;
import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.adapters.BarGraphAdapter;
import ch.rentatro.alertebudget.adapters.OnRefreshCompleteListener;
import ch.rentatro.alertebudget.interfaces.TransactionInterface;
import ch.rentatro.alertebudget.models.Type;
import ch.rentatro.alertebudget.ui.graphing.BarGraph;
import ch.rentatro.alertebudget.ui.graphing.SliderGraph;

import java.util.Calendar;

public class SituationFragment extends ActionBarFragment {

	// /////////////////
	// Constants

	private static final String BAR_GRAPH_ADAPTER = "bar_graph_adapter";
	private static final String EXPENSE_TOTAL = "expense_total";
	private static final String INCOME_TOTAL = "income_total";

	// /////////////////
	// Variables

	// Views
	RelativeLayout frame;
	BarGraph barGraph;
	SliderGraph sliderGraph;

	// Data
	BarGraphAdapter barGraphAdapter;
	/**
	 * Month totals shared by both graphs. The expense total is also passed to the bar graph along
	 * with its data.
	 */
	float expenseTotal;
	float revenueTotal;

	// Context
	Context context;

	// /////////////////
	// Constructor

	public SituationFragment() {
		this(AlerteBudgetApplication.getAppContext());
	}

	public SituationFragment(Context context) {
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

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);

		// load data
		loadBundle(savedState);
	}

	// FIXME: have an object to contain all the data. create a new instance for
	// each saved state. Don't forget to check for nulls each time
	private void loadData(Bundle savedState) {
		// check if adapter is null
		if (barGraphAdapter == null) {
			// check for saved states
			if (savedState != null) {
				loadBundle(savedState);
			} else {
				// real reload
				reloadData();
			}
		}
	}

	/**
	 * Only the adapter is read from the bundle. The totals are recomputed for the current month,
	 * not read from EXPENSE_TOTAL and INCOME_TOTAL.
	 */
	private void loadBundle(Bundle savedState) {
		if (savedState != null) {
			// load previously saved state
			barGraphAdapter = (BarGraphAdapter) savedState.getSerializable(BAR_GRAPH_ADAPTER);
			loadSliderGraphData();
		}
	}

	public void reloadData() {
		loadBarGraphData();
		loadSliderGraphData();
	}

	private void loadSliderGraphData() {
		// load totals from current month
		expenseTotal = TransactionInterface.getMonthlyTotal(Type.EXPENSE, Calendar.getInstance());
		revenueTotal = TransactionInterface.getMonthlyTotal(Type.REVENUE, Calendar.getInstance());

		// Before onCreateView the slider is null, and onCreateView then applies the stored totals
		// itself.
		if (sliderGraph != null) {
			sliderGraph.setExpenses(expenseTotal);
			sliderGraph.setRevenues(revenueTotal);
		}
	}

	private void loadBarGraphData() {
		// When the view exists, the bar graph shows progress until the refresh listener hands it
		// the new adapter.
		if (barGraph != null)
			barGraph.getProgressList().showProgress();

		barGraphAdapter = new BarGraphAdapter(context);
		barGraphAdapter.refreshData(Calendar.getInstance(), new OnRefreshCompleteListener() {
			@Override
			public void onRefreshComplete() {
				if (barGraph != null)
					barGraph.setData(barGraphAdapter, expenseTotal);
			}
		});
	}

	// //////////////////
	// UI Loaders

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (frame == null || barGraph == null || sliderGraph == null) {
			// create ui from scratch
			frame = (RelativeLayout) inflater.inflate(R.layout.situation_fragment, container, false);
			barGraph = (BarGraph) frame.findViewById(R.id.bar_graph);
			sliderGraph = (SliderGraph) frame.findViewById(R.id.slider_graph);
		} else {
			// reuse ui
			ViewGroup parent = (ViewGroup) frame.getParent();
			if (parent != null)
				parent.removeView(frame);
		}

		// Data arriving after this point reaches the graphs through the refresh listener and
		// loadSliderGraphData instead.
		if (barGraphAdapter != null && barGraph.getAdapter() == null) {
			// FIXME: add degree of textUpdate for the average;
			barGraph.setData(barGraphAdapter, expenseTotal);
			sliderGraph.setExpenses(expenseTotal);
			sliderGraph.setRevenues(revenueTotal);
		}

		return frame;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(BAR_GRAPH_ADAPTER, barGraphAdapter);
		outState.putFloat(EXPENSE_TOTAL, expenseTotal);
		outState.putFloat(INCOME_TOTAL, revenueTotal);
	}

	@Override
	public String getTitle() {
		return context.getResources().getString(R.string.situation);
	}
}
