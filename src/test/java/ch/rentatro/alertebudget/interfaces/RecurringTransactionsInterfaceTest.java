/*
 * Tests the two background updaters. The recurring one copies a recurring category's transaction
 * one month later, only once. The balance one writes each month's result as a category-0 revenue
 * row in the next month that has transactions, and in this month. balance() and rentDays() read
 * the stored rows back, and each run is followed by settle() before reading.
 */
package ch.rentatro.alertebudget.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.rentatro.alertebudget.AppTestCase;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.models.Transaction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class RecurringTransactionsInterfaceTest extends AppTestCase {

	/** The month's balance row (category 0), or null. */
	static Transaction balance(int months) {
		return TransactionInterface.loadMonthlyTransaction(month(months), Category.BALANCE);
	}

	/**
	 * Returns the dates of stored category-3 rows as dateToString text, in the order stored()
	 * returns them.
	 */
	static List<String> rentDays() {
		List<String> days = new ArrayList<String>();
		for (Transaction transaction : stored())
			if (transaction.getIdCategory() == 3)
				days.add(Transaction.dateToString(transaction.getTransactionDate()));
		return days;
	}

	@Test
	public void recurringTransactionComesAgainOneMonthOnOnce() throws Exception {
		french();
		Category rent = new Category();
		rent.read(3);
		rent.setRecurring(true);
		// The recurring flag must be saved with update() before the updater can see it.
		rent.update();
		Calendar paid = month(-1);
		paid.add(Calendar.DAY_OF_MONTH, -1);
		add(3, paid, "Loyer", 1200);
		// The non-recurring Migros row gets no copy, so one rent copy brings the count to three.
		add(4, month(-2), "Migros", 80);

		RecurringTransactionsInterface.runRecurringUpdater();
		settle();
		Calendar copy = (Calendar) paid.clone();
		copy.add(Calendar.MONTH, 1);
		List<String> expected = List.of(Transaction.dateToString(paid.getTime()), Transaction.dateToString(copy.getTime()));
		assertEquals(expected, rentDays());
		assertEquals(3, stored().size());

		// a later day: the updater runs again and adds none
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Setting the last run to yesterday makes the second call a run on a later day. The list
		// must stay the same, so the rent is not copied twice.
		RecurringTransactionsInterface.setLastRecurringUpdate(yesterday.getTime());
		RecurringTransactionsInterface.runRecurringUpdater();
		settle();
		assertEquals(expected, rentDays());
	}

	@Test
	public void balanceCarriesEachMonthsResultIntoTheNextMonthWithTransactionsAndThisMonth() throws Exception {
		french();
		add(1, month(-3), "Paie", 1000);
		add(3, month(-3), "Loyer", 400);
		add(3, month(-1), "Loyer", 100);
		RecurringTransactionsInterface.runBalanceUpdater(null);
		settle();
		// Month -3 ends at 1,000 - 400 = 600, and month -2 has no transactions, so the 600 lands
		// in month -1. Month -1 then gives 600 - 100 = 500 for this month.
		assertNull(balance(-3));
		assertNull(balance(-2));
		assertEquals(600f, balance(-1).getTransactionAmount(), 0.001);
		assertEquals(500f, balance(0).getTransactionAmount(), 0.001);
		// the balance row counts among the revenues of its month
		assertEquals(600f, TransactionInterface.getMonthlyTotal(1L, month(-1)), 0.001);
		assertEquals(100f, TransactionInterface.getMonthlyTotal(2L, month(-1)), 0.001);
		assertEquals(500f, TransactionInterface.getMonthlyTotal(month(-1)), 0.001);
		assertEquals(Category.BALANCE, TransactionInterface.loadMonthlyTransactionsByType(month(-1), 1L).get(0).getIdCategory());

		add(1, month(-3), "Prime", 50);
		RecurringTransactionsInterface.runBalanceUpdater(null);
		settle();
		// The 50 bonus lifts month -3 to 650, and then this month to 650 - 100 = 550. The two
		// balance rows are updated in place: 4 added rows plus 2 balances make 6.
		assertEquals(650f, balance(-1).getTransactionAmount(), 0.001);
		assertEquals(550f, balance(0).getTransactionAmount(), 0.001);
		assertEquals(6, stored().size());

		// a month that comes to zero still hands its later months' own results on
		add(3, month(-3), "Impôts", 650);
		RecurringTransactionsInterface.runBalanceUpdater(null);
		settle();
		// Month -3 now nets 0, so month -1 gets no balance row. Month -1 alone gives 0 - 100 =
		// -100 for this month.
		assertNull(balance(-1));
		assertEquals(-100f, balance(0).getTransactionAmount(), 0.001);
	}
}
