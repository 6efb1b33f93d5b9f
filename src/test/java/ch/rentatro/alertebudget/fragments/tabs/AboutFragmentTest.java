/*
 * For each language in turn, empties the category and type tables, sets the language and checks
 * that the seeded type names and balance category 0 are in that language. Category 0 must also
 * have type 1 and not be editable. The test then opens tab 4 and checks that its web view loaded
 * that language's impressum asset, which must contain "Alerte Budget".
 */
package ch.rentatro.alertebudget.fragments.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import ch.rentatro.alertebudget.AppTestCase;
import ch.rentatro.alertebudget.database.DatabaseInterface;
import ch.rentatro.alertebudget.interfaces.LocalizationInterface;
import ch.rentatro.alertebudget.interfaces.TypesInterface;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.models.Type;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class AboutFragmentTest extends AppTestCase {

	@Test
	public void eachLanguageSeedsItsNamesAndShowsItsAboutPage() throws Exception {
		// Rows follow the order of Language.values(), since each is picked by ordinal().
		String[][] names = { { "Revenus", "Dépenses", "Solde" }, { "Einnahmen", "Ausgaben", "Saldo" },
				{ "Entrate", "Uscite", "Saldo" } };
		for (LocalizationInterface.Language language : LocalizationInterface.Language.values()) {
			SQLiteDatabase db = DatabaseInterface.getInstance().getDatabase();
			// Emptying both tables before setLanguage() makes the checks depend on what that call
			// seeds, not on rows left by the previous language.
			db.delete(Category.TABLE_NAME, null, null);
			db.delete(Type.TABLE_NAME, null, null);
			LocalizationInterface.setLanguage(language);
			String[] expected = names[language.ordinal()];
			List<Type> types = TypesInterface.loadAllTypes();
			assertEquals(expected[0], types.get(0).getName());
			assertEquals(expected[1], types.get(1).getName());
			Category balance = new Category();
			balance.read(0);
			assertEquals(expected[2], balance.getName());
			assertEquals(1L, (long) balance.getTypeId());
			assertFalse(balance.getEditable());

			WebView page = (WebView) page(tabs(4));
			// The file name uses the language constant's string form, so each constant needs a
			// matching asset.
			String file = "html/impressum_" + language + ".html";
			assertEquals("file:///android_asset/" + file, shadowOf(page).getLastLoadedUrl());
			try (InputStream html = context.getAssets().open(file)) {
				assertTrue(new String(html.readAllBytes(), StandardCharsets.UTF_8).contains("Alerte Budget"));
			}
		}
	}
}
