/*
 * Drives the budget tab of TabActivity: budget() seeds four transactions across this year and
 * last, then opens tab 3. The tests read its month list as text rows and narrow it with the
 * category and year spinners. They expand one month into its category totals, and export the year
 * as CSV through a dialog and a viewer intent. After each click or spinner change, settle() runs
 * before the views are read again.
 */
package ch.rentatro.alertebudget.fragments.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.rentatro.alertebudget.AppTestCase;
import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.activities.TabActivity;
import ch.rentatro.alertebudget.models.Category;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BudgetFragmentTest extends AppTestCase {

	/**
	 * Taken from the clock when the class loads, so the seeded dates and the expected CSV lines
	 * follow the year the tests run in.
	 */
	static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

	/** The day of the month of this year, or of a year before. */
	static Calendar date(int years, int month, int day) {
		// Only year, month and day are set, so the time of day stays that of the call; for
		// example, date(-1, Calendar.JUNE, 15) gives the 15th of June of last year.
		Calendar date = Calendar.getInstance();
		date.set(YEAR + years, month, day);
		return date;
	}

	static TabActivity budget() throws InterruptedException {
		french();
		// March holds 3,000 in and 1,200 out, giving +1,800. The June rent is dated last year, so
		// it shows only once the year spinner changes.
		add(7, date(0, Calendar.JANUARY, 15), "Cinema", 50);
		add(1, date(0, Calendar.MARCH, 15), "Paie", 3000);
		add(3, date(0, Calendar.MARCH, 16), "Loyer mars", 1200);
		add(3, date(-1, Calendar.JUNE, 15), "Loyer juin", 70);
		return tabs(3);
	}

	/** Taps the share button: the tab's buttons are shown last first, so it comes before the settings. */
	static void share(TabActivity tabs) throws InterruptedException {
		((ViewGroup) tabs.findViewById(R.id.button_container)).getChildAt(0).performClick();
		settle();
	}

	@Test
	public void budgetShowsTheYearsMonthsFilteredByCategoryAndByYear() throws Exception {
		View page = page(budget());
		View list = page.findViewById(R.id.list);
		List<String> rows = rows(list);
		// The list has one row per month even when a month is empty. The columns are income,
		// expenses and difference, so January is 0 - 50 = -50.00.
		assertEquals(12, rows.size());
		assertEquals("January | 0.00 | 50.00 | -50.00", rows.get(0));
		assertEquals("March | 3,000.00 | 1,200.00 | 1,800.00", rows.get(2));
		assertEquals("December | 0.00 | 0.00 | 0.00", rows.get(11));

		// Picking the rent category drops the salary and the cinema entry, leaving March at 0 -
		// 1,200.
		choose(page.findViewById(R.id.category_spinner), "LOYER");
		settle();
		rows = rows(list);
		assertEquals("January | 0.00 | 0.00 | 0.00", rows.get(0));
		assertEquals("March | 0.00 | 1,200.00 | -1,200.00", rows.get(2));

		// With the rent filter kept, last year shows only the June rent of 70, and this year's
		// March rent is gone.
		choose(page.findViewById(R.id.year_spinner), Integer.toString(YEAR - 1));
		settle();
		rows = rows(list);
		assertEquals("March | 0.00 | 0.00 | 0.00", rows.get(2));
		assertEquals("June | 0.00 | 70.00 | -70.00", rows.get(5));
	}

	@Test
	public void tappedMonthOpensItsCategoryTotalsInPlace() throws Exception {
		// A fourth March expense, in category 4, makes the expanded month list three categories.
		add(4, date(0, Calendar.MARCH, 17), "Migros", 100);
		View list = page(budget()).findViewById(R.id.list);
		row(list, 2).performClick();
		settle();
		List<String> rows = rows(list);
		// The tapped row turns into a bare month header followed by one line per category and a
		// total. The 12 rows become 16, and April moves from index 3 to 7.
		assertEquals(16, rows.size());
		assertEquals("February | 0.00 | 0.00 | 0.00", rows.get(1));
		assertEquals("March", rows.get(2));
		assertEquals("Salaire | 3,000.00", rows.get(3));
		// A category line puts its amount in the income or the expenses view according to its
		// type, as these two lookups check.
		assertEquals("3,000.00", ((TextView) row(list, 3).findViewById(R.id.income)).getText().toString());
		assertEquals("Loyer | 1,200.00", rows.get(4));
		assertEquals("1,200.00", ((TextView) row(list, 4).findViewById(R.id.expenses)).getText().toString());
		assertEquals("Alimentation | 100.00", rows.get(5));
		// Income is 3,000, expenses are 1,200 + 100 = 1,300, and the difference is 1,700.
		assertEquals("Total: | 3,000.00 | 1,300.00 | 1,700.00", rows.get(6));
		assertEquals("April | 0.00 | 0.00 | 0.00", rows.get(7));
		assertEquals("December | 0.00 | 0.00 | 0.00", rows.get(15));
	}

	@Test
	public void shareWritesTheYearsTransactionsWithTheirSignsThenOffersToOpenTheFile() throws Exception {
		TabActivity tabs = budget();
		// a transaction whose category was deleted is left out
		add(5, date(0, Calendar.MARCH, 20), "Train", 30);
		// Deleting category 5 after the Train transaction was added leaves that transaction
		// without a category, and the four-line check below shows it is not exported.
		Category transports = new Category();
		transports.read(5);
		transports.delete();
		share(tabs);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Export CSV", shadowOf(dialog).getTitle().toString());
		// Confirming the dialog writes the file and starts a viewer; Robolectric records the
		// intent instead of launching anything.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent open = shadowOf(tabs).getNextStartedActivity();
		assertEquals("text/csv", open.getType());
		assertEquals("budget.csv", open.getData().getLastPathSegment());
		// the app's own file, handed to the viewer through its content address
		List<String> lines = new BufferedReader(new InputStreamReader(
				context.getContentResolver().openInputStream(open.getData()), StandardCharsets.ISO_8859_1)).lines().toList();
		// The file has a header plus this year's three transactions, since last year's June rent
		// and the Train row are absent. Expenses carry a minus sign and revenues a plus, with
		// thousands separators.
		assertEquals(4, lines.size());
		// Only the first and last header columns are pinned down here.
		assertTrue(lines.get(0), lines.get(0).startsWith("\"Date\",") && lines.get(0).endsWith(",\"Montant (CHF)\""));
		assertEquals(Arrays.asList("\"15-01-" + YEAR + "\",\"Loisirs\",\"Cinema\",\"-50.00\"",
				"\"15-03-" + YEAR + "\",\"Salaire\",\"Paie\",\"+3,000.00\"",
				"\"16-03-" + YEAR + "\",\"Loyer\",\"Loyer mars\",\"-1,200.00\""), lines.subList(1, 4));
	}

	@Test
	public void shareWithoutTransactionsSaysThereIsNothingToExport() throws Exception {
		french();
		share(tabs(3));
		// With nothing stored, no dialog opens; a toast says there is nothing to export.
		assertEquals("Aucune transaction à exporter.", ShadowToast.getTextOfLatestToast());
	}
}
