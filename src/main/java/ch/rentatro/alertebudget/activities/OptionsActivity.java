/*
 * Options screen that hosts fragments in the action bar frame, starting with the category-enabling
 * fragment. Each displayFragment call replaces the frame's content and pushes a back stack entry.
 * Back pops entries until one remains, then finishes with RESULT_OK.
 */
package ch.rentatro.alertebudget.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.fragments.EnableCategoriesFragment;
import ch.rentatro.alertebudget.ui.components.ActionBar;

public class OptionsActivity extends ActionBarActivity {

	Fragment currentFragment;
	
	@Override
	public void onCreate( Bundle savedState ){ 
		super.onCreate(savedState);
		ActionBar actionBar = getCustomActionBar();
		// The action bar's back button goes through onBackPressed, so it follows the same
		// pop-or-finish rule.
		actionBar.displayBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// A restored activity gets its fragments back from the saved state
		if (savedState == null)
			displayFragment(new EnableCategoriesFragment(this));
	}
	
	public void displayFragment(Fragment toDisplay){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.replace(R.id.action_bar_activity_frame, toDisplay);
		currentFragment = toDisplay;
		ft.addToBackStack(null);
		ft.commit();
	}
	
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		// Even the first fragment is pushed onto the back stack, so a count of 1 means only the
		// initial fragment is showing. Popping it would leave an empty frame, so the activity
		// finishes instead.
		if(fm.getBackStackEntryCount() > 1){
			fm.popBackStack();
		} else {
			Intent resultIntent = new Intent();
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}
}
