/*
 * Tests the category editor shown inside OptionsActivity. newCategory() opens the options on the
 * ordering list and presses AJOUTER, ok() presses OK and waits with settle(), and stored() looks a
 * category up by name. The tests check which fields the type and the recurring switch show or
 * hide. They also check that a new category is stored and can be renamed from its row menu while
 * keeping its id, that the editor keeps its category across a recreate, and the toasts that refuse
 * a form without a name or a type.
 */
package ch.rentatro.alertebudget.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import ch.rentatro.alertebudget.AppTestCase;
import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.activities.OptionsActivity;
import ch.rentatro.alertebudget.interfaces.CategoriesInterface;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.views.ListSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EditCategoryFragmentTest extends AppTestCase {

	/** The category editor, opened with the ordering list's add button. */
	static Activity newCategory() throws InterruptedException {
		Activity options = OrderCategoriesFragmentTest.ordering();
		click(options.getWindow().getDecorView(), "AJOUTER");
		settle();
		return options;
	}

	static Category stored(String name) {
		// The first category with exactly that name wins; null when none matches is what the
		// refusal test relies on.
		for (Category category : CategoriesInterface.loadCategories())
			if (category.getName().equals(name))
				return category;
		return null;
	}

	static void ok(Activity options) throws InterruptedException {
		click(options.getWindow().getDecorView(), "OK");
		settle();
	}

	@Test
	public void newCategoryIsStoredWithItsTypeSwitchAndMaximumThenEditedFromItsRow() throws Exception {
		Activity options = newCategory();
		ListSpinner type = options.findViewById(R.id.category_type_spinner);
		View maximum = options.findViewById(R.id.max_amount_edit);
		// Revenus hides the maximum field and Dépenses shows it again, and two clicks on the
		// recurring switch hide and then restore lay_amount, leaving the form as it started.
		choose(type, "Revenus");
		assertEquals(View.GONE, maximum.getVisibility());
		choose(type, "Dépenses");
		assertEquals(View.VISIBLE, maximum.getVisibility());
		View recurring = options.findViewById(R.id.switch_background);
		recurring.performClick();
		assertEquals(View.GONE, options.findViewById(R.id.lay_amount).getVisibility());
		recurring.performClick();
		assertEquals(View.VISIBLE, options.findViewById(R.id.lay_amount).getVisibility());
		((EditText) options.findViewById(R.id.category_name_edit)).setText("Vacances");
		((EditText) maximum).setText("250");
		ok(options);

		Category holidays = stored("Vacances");
		// Dépenses is stored as type id 2, and the switch was toggled twice, so recurring ends
		// false.
		assertEquals(2L, (long) holidays.getTypeId());
		assertEquals(250f, holidays.getMaxAmount(), 0.001);
		assertFalse(holidays.getRecurring());
		assertTrue(holidays.getEnabled());
		ListView list = options.findViewById(android.R.id.list);
		// Index 10 follows the six seeded expenses at 4 to 9, so the new category is listed last.
		assertEquals("Vacances", rows(list).get(10));

		row(list, 10).findViewById(R.id.dropdown).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Modifier");
		settle();
		EditText name = options.findViewById(R.id.category_name_edit);
		assertEquals("Vacances", name.getText().toString());
		// The stored 250 comes back into the field formatted with two decimals.
		assertEquals("250.00", ((EditText) options.findViewById(R.id.max_amount_edit)).getText().toString());
		name.setText("Voyages");
		ok(options);
		// The unchanged id shows that the rename updated the existing category rather than adding
		// one.
		assertEquals(holidays.getId(), stored("Voyages").getId());
		assertEquals("Voyages", rows(options.findViewById(android.R.id.list)).get(10));
		// back on the options list, the category shows under its new name
		options.onBackPressed();
		settle();
		assertEquals("Voyages", rows(options.findViewById(android.R.id.list)).get(10));
	}

	@Test
	public void editorKeepsItsCategoryWhenTheScreenTurns() throws Exception {
		french();
		ActivityController<OptionsActivity> controller = Robolectric.buildActivity(OptionsActivity.class).setup();
		settle();
		controller.get().findViewById(R.id.modify_categories_button).performClick();
		settle();
		// Row 4 is Loyer, category 3; after recreate() the editor must still hold it, so the
		// renamed category keeps id 3.
		row(controller.get().findViewById(android.R.id.list), 4).findViewById(R.id.dropdown).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Modifier");
		settle();
		Activity options = controller.recreate().get();
		settle();
		EditText name = options.findViewById(R.id.category_name_edit);
		assertEquals("Loyer", name.getText().toString());
		name.setText("Logement");
		ok(options);
		assertEquals(3L, stored("Logement").getId());
	}

	@Test
	public void editorRefusesACategoryWithoutNameOrType() throws Exception {
		Activity options = newCategory();
		ok(options);
		assertEquals("Veuillez saisir un nom de catégorie.", ShadowToast.getTextOfLatestToast());
		((EditText) options.findViewById(R.id.category_name_edit)).setText("Vacances");
		ok(options);
		// With a name but no type, a second toast appears, nothing named Vacances is stored, and
		// the editor stays on screen.
		assertEquals("Veuillez choisir un type de catégorie.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, stored("Vacances"));
		assertNotNull(options.findViewById(R.id.category_name_edit));
	}
}
