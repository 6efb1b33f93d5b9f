/*
 * Hosts the main screen as a pager of five tabs: situation, revenues, expenses, budget and about,
 * with the two transaction tabs sharing one fragment class set to different types. On each tab
 * change it rebuilds the shared custom action bar from the selected fragment's title and buttons.
 * A RESULT_OK result from a started activity reloads the four money tabs so their figures stay
 * consistent.
 */
package ch.rentatro.alertebudget.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.fragments.tabs.AboutFragment;
import ch.rentatro.alertebudget.fragments.tabs.ActionBarFragment;
import ch.rentatro.alertebudget.fragments.tabs.BudgetFragment;
import ch.rentatro.alertebudget.fragments.tabs.SituationFragment;
import ch.rentatro.alertebudget.fragments.tabs.TransactionsFragment;
import ch.rentatro.alertebudget.models.Type;
import ch.rentatro.alertebudget.ui.components.ActionBar;
import ch.rentatro.views.TabFragmentPager;

import java.util.Collections;
import java.util.List;

public class TabActivity extends ActionBarActivity {
	TabFragmentPager pager;
	SituationFragment situationFragment;
	TransactionsFragment revenuesFragment;
	TransactionsFragment expensesFragment;
	BudgetFragment budgetFragment;
	AboutFragment aboutFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity);

		setupFragments();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent to this running activity only refreshes the pager's content; the fragments
		// are not recreated.
		pager.notifyDataSetChange();
	}

	/**
	 * setupFragments
	 * 
	 * Setup the TabFragmentPager
	 */
	private void setupFragments() {
		pager = (TabFragmentPager) findViewById(R.id.tab_pager);

		situationFragment = new SituationFragment(this);
		revenuesFragment = new TransactionsFragment(this,
				Type.REVENUE);
		expensesFragment = new TransactionsFragment(this,
				Type.EXPENSE);
		budgetFragment = new BudgetFragment(this);
		aboutFragment = new AboutFragment(this);

		// Tabs appear in the order they are added.
		pager.addTab(situationFragment, R.drawable.icon_tab_situation,
				R.string.situation);
		pager.addTab(revenuesFragment, R.drawable.icon_tab_income,
				R.string.revenues);
		pager.addTab(expensesFragment, R.drawable.icon_tab_expenses,
				R.string.expenses);
		pager.addTab(budgetFragment, R.drawable.icon_tab_budget, R.string.budget);
		pager.addTab(aboutFragment, R.drawable.icon_tab_about, R.string.about);
		
		pager.setOnTabChangeListener(new TabFragmentPager.OnTabChangeListener() {
			
			@Override
			public void onTabChange(Fragment tab) {
				// A fragment that is not an ActionBarFragment leaves the action bar as it was.
				if (tab instanceof ActionBarFragment)
					setActionBar((ActionBarFragment) tab);
				
			}
		});
		
		// The initial tab gets its action bar here. Unlike the listener, this cast has no type
		// check, so the first tab must be an ActionBarFragment.
		setActionBar((ActionBarFragment) pager.getCurrentItem());
	}

	private void setActionBar(ActionBarFragment tab) {
		getCustomActionBar().setTitle(tab.getTitle());
		// Buttons from the previous tab are removed before the new ones are added.
		getCustomActionBar().clearActionBarButtons();
		List<ActionBar.ActionBarButton> buttons = tab.getButtons();
		if(buttons != null) {
			// The list returned by getButtons is reversed in place, so buttons are added last to
			// first; a null list leaves the bar with a title only.
			Collections.reverse(buttons);
			for(ActionBar.ActionBarButton button : buttons) {
				getCustomActionBar().addActionBarButton(button);
			}
		}
		
	}

	public TabFragmentPager getPager() {
		return pager;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results leave the data as it was.
		if (resultCode == RESULT_OK){
			reloadData();
		}
	}
	/**
	 * <b>reloadData()</b> 
	 * <p>Reloads the data of all tabs relying on money-related
	 * data like Budgets or Transactions so that they get synchronized
	 */
	public void reloadData(){
		// The about tab is not reloaded.
		situationFragment.reloadData();
		revenuesFragment.reloadData();
		expensesFragment.reloadData();
		budgetFragment.reloadData();
	}
}
