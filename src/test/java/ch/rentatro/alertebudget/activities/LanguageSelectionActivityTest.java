/*
 * Walks the language screen. Tapping German opens a confirm dialog whose texts are checked, and
 * Cancel closes it without setting a language. A second tap, confirmed with OK, sets German and
 * seeds type 1 and category 0 with German names. It also starts the push registration service,
 * opens TabActivity and finishes the screen.
 */
package ch.rentatro.alertebudget.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import ch.rentatro.alertebudget.AppTestCase;
import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.interfaces.LocalizationInterface;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.models.Type;

import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LanguageSelectionActivityTest extends AppTestCase {

	@Test
	public void confirmedLanguageSeedsTheDataRegistersAndOpensTheTabs() {
		LanguageSelectionActivity activity = Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
		activity.findViewById(R.id.german).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View content = dialog.getWindow().getDecorView();
		assertEquals(Arrays.asList("Deutsch", "Alerte Budget auf Deutsch verwenden?", "Abbrechen", "OK"), texts(content));
		click(content, "Abbrechen");
		assertFalse(dialog.isShowing());
		// Until a dialog is confirmed the language stays null, so cancelling leaves the app as if
		// no language had been chosen.
		assertNull(LocalizationInterface.getLanguage());

		activity.findViewById(R.id.german).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
		assertEquals(LocalizationInterface.Language.GERMAN, LocalizationInterface.getLanguage());
		Type revenues = new Type();
		// read() returns whether the row exists; true here shows that the rows were written when
		// German was confirmed, with German names.
		assertTrue(revenues.read(1));
		assertEquals("Einnahmen", revenues.getName());
		Category balance = new Category();
		assertTrue(balance.read(0));
		assertEquals("Saldo", balance.getName());
		assertEquals(GCMRegistrar.REGISTER_ACTION, shadowOf(activity.getApplication()).getNextStartedService().getAction());
		assertEquals(TabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
