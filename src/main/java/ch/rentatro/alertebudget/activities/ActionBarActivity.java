package ch.rentatro.alertebudget.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.ui.components.ActionBar;

/**
 * Base of the screens that show the app's action bar. The bar stays on top and the screen's own
 * layout goes into the frame below it.
 */
public class ActionBarActivity extends FragmentActivity {

	protected ActionBar actionBar;
	// the screen's views live in here, below the action bar
	protected FrameLayout frame;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout declares the ActionBar fragment, so its view exists once this returns.
		super.setContentView(R.layout.action_bar_activity);
		actionBar = (ActionBar) getSupportFragmentManager().findFragmentById(R.id.action_bar);
		frame = (FrameLayout) findViewById(R.id.action_bar_activity_frame);
	}

	/**
	 * Puts the given layout into the frame, in place of any earlier one, so the action bar stays.
	 */
	@Override
	public void setContentView(int layoutResID) {
		frame.removeAllViews();
		getLayoutInflater().inflate(layoutResID, frame);
	}

	public ActionBar getCustomActionBar() {
		return actionBar;
	}
}
