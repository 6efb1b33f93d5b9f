/*
 * Base for tab fragments shown under the custom action bar. Each subclass supplies a title and
 * receives a button list that starts with a settings button, which subclasses can extend.
 */
package ch.rentatro.alertebudget.fragments.tabs;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.activities.OptionsActivity;
import ch.rentatro.alertebudget.ui.components.ActionBar;

import java.util.ArrayList;
import java.util.List;

public abstract class ActionBarFragment extends Fragment {

	public List<ActionBar.ActionBarButton> getButtons() {
		List<ActionBar.ActionBarButton> buttons = new ArrayList<ActionBar.ActionBarButton>();

		buttons.add(new ActionBar.ActionBarButton(R.drawable.icon_settings_ab, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The request code is 0, so the host activity's onActivityResult receives the
				// options screen's result.
				getActivity().startActivityForResult(new Intent(getActivity(), OptionsActivity.class), 0);
			}
		}));

		return buttons;
	}

	abstract public String getTitle();
}
