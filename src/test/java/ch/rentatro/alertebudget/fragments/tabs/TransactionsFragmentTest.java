/*
 * Exercises the expense and revenue tabs of TabActivity. Each lists this month's transactions
 * under a month title with a total, and earlier months below, newest first. The new-transaction
 * button and a row tap start the editor for a result, and a long press opens a delete dialog. Rows
 * are compared as the strings rows() yields, often only by their start, which leaves the last
 * column unchecked. One test also checks that pausing and rotating the activity keep the list
 * filled.
 */
package ch.rentatro.alertebudget.fragments.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import ch.rentatro.alertebudget.AppTestCase;
import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.activities.EditTransactionActivity;
import ch.rentatro.alertebudget.activities.TabActivity;
import ch.rentatro.alertebudget.interfaces.RecurringTransactionsInterface;
import ch.rentatro.alertebudget.models.Transaction;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class TransactionsFragmentTest extends AppTestCase {

	/**
	 * Produces the full month name then the four-digit year in the default locale, the header text
	 * the lists are expected to show.
	 */
	static String title(Calendar month) {
		return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime());
	}

	/**
	 * Returns the index of the first row containing the text, or -1. An absent row is asserted as
	 * -1, and a present one as greater than 0, because row 0 is a title.
	 */
	static int indexOf(List<String> rows, String text) {
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).contains(text))
				return i;
		return -1;
	}

	@Test
	public void expensesTabListsThisMonthAndOpensTheEditor() throws Exception {
		french();
		Transaction rent = add(3, day(0, 1), "Mai", 1200);
		add(4, day(0, 2), "Migros", 300);
		add(1, month(0), "Paie", 3000);
		TabActivity tabs = tabs(2);
		View page = page(tabs);
		View month = page.findViewById(R.id.month);
		List<String> rows = rows(month);
		// The list shows a title, two expense rows and a total; the category 1 revenue belongs to
		// another tab and does not appear.
		assertEquals(4, rows.size());
		assertEquals(title(month(0)), rows.get(0));
		assertTrue(rows.get(1), rows.get(1).startsWith("1,200.00 | Loyer | Mai | "));
		assertTrue(rows.get(2), rows.get(2).startsWith("300.00 | Alimentation | Migros | "));
		// 1,200 + 300 = 1,500.
		assertEquals("Total | 1,500.00", rows.get(3));

		TextView newExpense = page.findViewById(R.id.new_transaction_button);
		assertEquals("Nouvelle dépense", newExpense.getText().toString());
		newExpense.performClick();
		Intent intent = shadowOf(tabs).getNextStartedActivityForResult().intent;
		assertEquals(EditTransactionActivity.class.getName(), intent.getComponent().getClassName());
		// The button passes type 2, this tab's expense type, and no transaction id, unlike the row
		// tap below.
		assertEquals(2L, intent.getLongExtra(EditTransactionActivity.TYPE_ID, 0));
		assertFalse(intent.hasExtra(EditTransactionActivity.TRANSACTION_ID));

		// Row 1 is the rent because row 0 is the month title, so its tap must pass the rent's id.
		row(month, 1).performClick();
		intent = shadowOf(tabs).getNextStartedActivityForResult().intent;
		assertEquals(rent.getId(), intent.getLongExtra(EditTransactionActivity.TRANSACTION_ID, 0));
		// The editor is built from that intent. Its category spinner offers only the rent's
		// category, and the amount shows as the float 1200.0 without grouping.
		EditTransactionActivity editor = Robolectric.buildActivity(EditTransactionActivity.class, intent).setup().get();
		assertEquals(Arrays.asList("Loyer"), texts(editor.findViewById(R.id.category_name_spinner)));
		assertEquals("1200.0", ((TextView) editor.findViewById(R.id.amount_edit)).getText().toString());
	}

	@Test
	public void tabReloadsWhenTheScreenComesBackEmptyAndKeepsItsListWhenItTurns() throws Exception {
		french();
		ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
		settle();
		// The rent is added only after the first load, so it can appear only if pausing and
		// resuming reload the data.
		add(3, month(0), "Loyer", 1200);
		controller.pause().resume();
		settle();
		((RadioGroup) controller.get().findViewById(R.id.tab_group)).getChildAt(2).performClick();
		settle();
		// The three rows are the month title, the rent and the total.
		assertEquals(3, rows(page(controller.get()).findViewById(R.id.month)).size());

		Configuration landscape = new Configuration(context.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// After the configuration change the tab is picked again on the activity the controller
		// now holds, and it must show the same three rows.
		controller.configurationChange(landscape);
		settle();
		((RadioGroup) controller.get().findViewById(R.id.tab_group)).getChildAt(2).performClick();
		settle();
		assertEquals(3, rows(page(controller.get()).findViewById(R.id.month)).size());
	}

	@Test
	public void earlierMonthsRunFromTheNewestEachWithHeaderRowsAndTotal() throws Exception {
		french();
		add(3, month(-3), "Février", 1100);
		add(3, day(-1, 1), "Avril", 1150);
		add(4, day(-1, 2), "Migros", 250);
		add(1, month(-2), "Paie", 3000);
		View page = page(tabs(2));
		// This month has nothing, and month -2 holds only a revenue, which this expense tab does
		// not show, so neither gets a block.
		assertTrue(rows(page.findViewById(R.id.month)).isEmpty());
		List<String> rows = rows(page.findViewById(R.id.historic));
		// There are two blocks, newest first. Last month has its title, two expenses and a total
		// of 1,150 + 250 = 1,400. Three months back follows, with its one rent and total.
		assertEquals(7, rows.size());
		assertEquals(title(month(-1)), rows.get(0));
		assertTrue(rows.get(1), rows.get(1).startsWith("1,150.00 | Loyer | Avril | "));
		assertTrue(rows.get(2), rows.get(2).startsWith("250.00 | Alimentation | Migros | "));
		assertEquals("Total | 1,400.00", rows.get(3));
		assertEquals(title(month(-3)), rows.get(4));
		assertTrue(rows.get(5), rows.get(5).startsWith("1,100.00 | Loyer | Février | "));
		assertEquals("Total | 1,100.00", rows.get(6));
	}

	@Test
	public void longPressDeletesATransactionAndTheBalanceItCarried() throws Exception {
		french();
		add(1, month(-1), "Prime", 500);
		Transaction salary = add(1, month(0), "Paie", 3000);
		// The balance updater carries last month's 500 into a balance row this month, which is the
		// third stored transaction.
		RecurringTransactionsInterface.runBalanceUpdater(null);
		settle();
		assertEquals(3, stored().size());
		TabActivity tabs = tabs(1);
		View historic = page(tabs).findViewById(R.id.historic);
		// Tab 1 lists revenues, so this month's list includes the balance row.
		assertTrue(indexOf(rows(page(tabs).findViewById(R.id.month)), "Solde") > 0);
		row(historic, indexOf(rows(historic), "Prime")).performLongClick();
		// Confirming deletes Prime, and the balance row goes too because last month no longer has
		// a result to carry. Only the salary is left.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
		settle();
		List<Transaction> left = stored();
		assertEquals(1, left.size());
		assertEquals(salary.getId(), left.get(0).getId());
		assertEquals(-1, indexOf(rows(page(tabs).findViewById(R.id.historic)), "Prime"));
		assertEquals(-1, indexOf(rows(page(tabs).findViewById(R.id.month)), "Solde"));
	}
}
