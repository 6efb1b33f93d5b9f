/*
 * Checks the category switches in the options, opened from the budget tab (tab 3) for a result.
 * The list shows the type headers and the editable categories. A checkbox change is stored at
 * once. After the back button, the tabs receive RESULT_OK by hand and refresh their budget filter,
 * which then leaves out the disabled category.
 */
package ch.rentatro.alertebudget.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import ch.rentatro.alertebudget.AppTestCase;
import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.activities.OptionsActivity;
import ch.rentatro.alertebudget.activities.TabActivity;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.views.ListSpinner;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class EnableCategoriesFragmentTest extends AppTestCase {

	@Test
	public void settingsListTheEditableCategoriesByTypeAndStoreACheckAtOnce() throws Exception {
		french();
		TabActivity tabs = tabs(3);
		// the budget tab's buttons are shown last first: share, then settings
		((ViewGroup) tabs.findViewById(R.id.button_container)).getChildAt(1).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(tabs).getNextStartedActivityForResult();
		// opened for a result, so that closing the options reaches the tabs
		assertTrue(opened.requestCode >= 0);
		Intent intent = opened.intent;
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
		settle();
		View list = options.findViewById(android.R.id.list);
		List<String> rows = rows(list);
		// Ten rows: the REVENUS header and two revenues, then DÉPENSES and six expenses; the
		// balance category Solde is not listed.
		assertEquals(10, rows.size());
		assertEquals("REVENUS", rows.get(0));
		assertEquals("DÉPENSES", rows.get(3));
		assertFalse(rows.contains("Solde"));

		CheckBox leisure = row(list, rows.indexOf("Loisirs")).findViewById(R.id.checkbox);
		assertTrue(leisure.isChecked());
		leisure.performClick();
		// Loisirs is category 7; reading it back right after the click shows that the change was
		// stored with no save step.
		Category stored = new Category();
		stored.read(7);
		assertFalse(stored.getEnabled());

		options.findViewById(R.id.back_button).performClick();
		assertTrue(options.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
		shadowOf(tabs).receiveResult(intent, Activity.RESULT_OK, new Intent());
		settle();
		// the tabs are refreshed: the budget's filter no longer offers the category
		ListSpinner categories = page(tabs).findViewById(R.id.category_spinner);
		categories.performClick();
		List<String> filter = rows(categories.getDialog().getList());
		// Filter entries are upper-case, so the categories are matched as LOYER and LOISIRS.
		assertTrue(filter.contains("LOYER"));
		assertFalse("the budget filter still offers the disabled category", filter.contains("LOISIRS"));
	}
}
