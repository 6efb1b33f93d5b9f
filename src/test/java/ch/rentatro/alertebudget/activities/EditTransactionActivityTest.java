/*
 * Tests the transaction editor, built directly with type id 2 or opened from the tabs' page for a
 * result. fill() picks a category and types the fixed name "Juin" and an amount, and a click on OK
 * saves; settle() runs before stored rows or dialogs are read. The tests cover the budget dialog
 * shown after a save and the month list refreshed once the tabs receive RESULT_OK. They also cover
 * the day of an edited transaction, the toasts that refuse an incomplete form, and amounts in
 * another currency converted with the rates from the feed given to web().
 */
package ch.rentatro.alertebudget.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ch.rentatro.alertebudget.AppTestCase;
import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.models.Transaction;
import ch.rentatro.alertebudget.parsers.CurrencyParser;
import ch.rentatro.views.CurrencySpinner;
import ch.rentatro.views.DateSpinner;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EditTransactionActivityTest extends AppTestCase {

	/** The editor of a new expense. */
	EditTransactionActivity editor() {
		// Type id 2 is the expense type, the same id the category editor stores when "Dépenses" is
		// chosen.
		Intent intent = new Intent(context, EditTransactionActivity.class).putExtra(EditTransactionActivity.TYPE_ID, 2L);
		return Robolectric.buildActivity(EditTransactionActivity.class, intent).setup().get();
	}

	static void fill(Activity editor, String category, String amount) {
		// choose() selects the spinner entry by its shown text; the name is always "Juin", so rows
		// in the month list can be matched by it.
		choose(editor.findViewById(R.id.category_name_spinner), category);
		((EditText) editor.findViewById(R.id.transaction_name_edit)).setText("Juin");
		((EditText) editor.findViewById(R.id.amount_edit)).setText(amount);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void savedExpenseShowsItsBudgetThenTheRefreshedList() throws Exception {
		french();
		// Category 3 (Loyer) gets a maximum of 1000 and already holds 800, so saving 300 gives the
		// dialog's figures: total 800 + 300 = 1,100.00, budget 1,000.00, difference 1,000 − 1,100
		// = −100.00.
		Category rent = new Category();
		rent.read(3);
		rent.setMaxAmount(1000);
		rent.update();
		add(3, day(0, 1), "Mai", 800);
		TabActivity tabs = tabs(2);
		page(tabs).findViewById(R.id.new_transaction_button).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(tabs).getNextStartedActivityForResult();
		// A non-negative request code shows that the editor was started for a result, which is
		// what lets the tabs react when it finishes.
		assertTrue(opened.requestCode >= 0);
		Intent intent = opened.intent;
		EditTransactionActivity editor = Robolectric.buildActivity(EditTransactionActivity.class, intent).setup().get();
		fill(editor, "Loyer", "300");
		click(editor.getWindow().getDecorView(), "OK");
		settle();

		View budget = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("1,100.00", text(budget, R.id.total));
		assertEquals("1,000.00", text(budget, R.id.budget));
		assertEquals("-100.00", text(budget, R.id.difference));
		click(budget, "OK");
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

		// The result is delivered by hand with the same intent and RESULT_OK, as the tabs would
		// receive it when the editor finishes.
		shadowOf(tabs).receiveResult(intent, Activity.RESULT_OK, new Intent());
		settle();
		List<String> rows = rows(page(tabs).findViewById(R.id.month));
		assertEquals(4, rows.size());
		// The new 300 row may come before or after the existing 800 row, so both positions are
		// accepted; the last row carries the month's total.
		assertTrue(rows.toString(), rows.get(1).startsWith("300.00 | Loyer | Juin | ") || rows.get(2).startsWith("300.00 | Loyer | Juin | "));
		assertEquals("Total | 1,100.00", rows.get(3));
	}

	@Test
	public void editedTransactionKeepsItsMonthWhenItsDayChanges() throws Exception {
		french();
		// day(-1, 10) and the expected day(-1, 12) differ only by the two increments on the
		// picker; comparing only the first 10 characters of dateToString checks the date and
		// ignores the time of day.
		Transaction rent = add(3, day(-1, 10), "Loyer", 1200);
		Intent intent = new Intent(context, EditTransactionActivity.class).putExtra(EditTransactionActivity.TYPE_ID, 2L)
				.putExtra(EditTransactionActivity.TRANSACTION_ID, rent.getId());
		EditTransactionActivity editor = Robolectric.buildActivity(EditTransactionActivity.class, intent).setup().get();
		DateSpinner date = editor.findViewById(R.id.date_spinner);
		date.performClick();
		View picker = date.getDialog().getWindow().getDecorView();
		picker.findViewById(R.id.increment).performClick();
		picker.findViewById(R.id.increment).performClick();
		click(picker, "OK");
		click(editor.getWindow().getDecorView(), "OK");
		settle();
		assertEquals(Transaction.dateToString(day(-1, 12).getTime()).substring(0, 10),
				Transaction.dateToString(stored().get(0).getTransactionDate()).substring(0, 10));
	}

	@Test
	public void editorRefusesAMissingCategoryAndAMissingOrZeroAmount() {
		french();
		EditTransactionActivity editor = editor();
		View screen = editor.getWindow().getDecorView();
		click(screen, "OK");
		assertEquals("Veuillez choisir une catégorie.", ShadowToast.getTextOfLatestToast());
		fill(editor, "Loyer", "");
		click(screen, "OK");
		assertEquals("Veuillez saisir un montant valable.", ShadowToast.getTextOfLatestToast());
		((EditText) editor.findViewById(R.id.amount_edit)).setText("0");
		click(screen, "OK");
		// The count proves that the zero amount raised a toast of its own, since its text alone is
		// the same as the empty-amount toast before it.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("Veuillez saisir un montant valable.", ShadowToast.getTextOfLatestToast());
		assertTrue(stored().isEmpty());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void amountInEurosIsStoredInFrancs() throws Exception {
		french();
		// The rates come from the feed served by web(""), and settle() waits for the download
		// before the editor is opened; until a refresh, the field shows only CHF.
		new CurrencyParser.AsyncCurrencyDownload(context).execute(web(""));
		settle();
		EditTransactionActivity editor = editor();
		CurrencySpinner currency = editor.findViewById(R.id.currency_spinner);
		assertEquals(Arrays.asList("CHF"), texts(currency));
		// With EUR chosen, the 100 typed in is converted when saved, so the stored amount is not
		// 100.
		choose(currency, "EUR");
		fill(editor, "Loyer", "100");
		click(editor.getWindow().getDecorView(), "OK");
		settle();
		// 1 EUR is 0.95 CHF in the feed
		assertEquals(95f, stored().get(0).getTransactionAmount(), 0.01);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
	}

	@Test
	public void currencyDialogRefreshesTheRatesFromTheFeed() throws Exception {
		french();
		web("");
		EditTransactionActivity editor = editor();
		CurrencySpinner currency = editor.findViewById(R.id.currency_spinner);
		currency.performClick();
		ListView list = currency.getDialog().getList();
		// Row 0 of the dialog is the refresh entry rather than a currency, so currencies start at
		// index 1 and the refreshed ones are read as subList(1, 5).
		assertEquals(Arrays.asList("Toucher pour actualiser", "CHF"), rows(list));
		row(list, 0).performClick();
		settle();
		assertEquals(Arrays.asList("CHF", "EUR", "USD", "GBP"), rows(list).subList(1, 5));
		// left with Back: the field shows the refreshed list's first currency, and the save uses it
		currency.getDialog().onBackPressed();
		assertEquals(Arrays.asList("CHF"), texts(currency));
		// "3,60" uses a comma as the decimal mark; it is stored as 3.6, unconverted, because the
		// field still shows CHF.
		fill(editor, "Loyer", "3,60");
		click(editor.getWindow().getDecorView(), "OK");
		settle();
		assertEquals(3.6f, stored().get(0).getTransactionAmount(), 0.001);

		// A second editor refreshes the rates and picks EUR; its save is the second stored row,
		// get(1), converted to the same 95 as in the previous test.
		editor = editor();
		currency = editor.findViewById(R.id.currency_spinner);
		currency.performClick();
		row(currency.getDialog().getList(), 0).performClick();
		settle();
		choose(currency, "EUR");
		assertEquals(Arrays.asList("EUR"), texts(currency));
		fill(editor, "Loyer", "100");
		click(editor.getWindow().getDecorView(), "OK");
		settle();
		assertEquals(95f, stored().get(1).getTransactionAmount(), 0.01);
	}
}
