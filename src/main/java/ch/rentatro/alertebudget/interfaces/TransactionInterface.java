/*
 * Static queries over the Transactions table, run through the shared DatabaseInterface connection.
 * Month and year loads go through loadPeriodTransaction, stored-query loads go through
 * cursorToTransactions, and the monthly totals sum those loads in memory. Every cursor opened here
 * is closed before its method returns. The transaction list loaders return null, not an empty
 * list, when no row matches. Instances serve only as an Observee, keeping an observer list that is
 * created lazily and walked by updateObservers.
 */
package ch.rentatro.alertebudget.interfaces;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ch.rentatro.alertebudget.database.DatabaseInterface;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.models.Observee;
import ch.rentatro.alertebudget.models.Observer;
import ch.rentatro.alertebudget.models.Transaction;
import ch.rentatro.alertebudget.models.Type;
import ch.rentatro.alertebudget.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TransactionInterface implements Observee {

	/**
	 * Created on the first addObserver call, so it stays null until then; updateObservers checks
	 * for that.
	 */
	private ArrayList<Observer> observers;

	/**
	 * Runs the stored get_first_transaction_day query and turns the transaction_date text of its
	 * first row into a Calendar; returns null when the query yields no row.
	 */
	public static Calendar getFirstTransactionDay() {
		Calendar toReturn = null;

		DatabaseInterface sharedInterface = DatabaseInterface.getInstance();
		SQLiteDatabase db = sharedInterface.getDatabase();

		String firstDaySQL = sharedInterface.getSqlFromXml("get_first_transaction_day");
		Cursor cursor = db.rawQuery(firstDaySQL, null);

		if (cursor.moveToFirst()) {
			String date = cursor.getString(cursor.getColumnIndex("transaction_date"));
			toReturn = Calendar.getInstance();
			toReturn.setTime(Transaction.stringToDate(date));
		}
		cursor.close();
		return toReturn;
	}

	/**
	 * Returns the first transaction of the month whose category id matches. The month's list is
	 * sorted by date ascending, so this is the earliest such transaction; the result is null when
	 * the month is empty or nothing matches.
	 */
	public static Transaction loadMonthlyTransaction(Calendar month, long idCategory) {
		List<Transaction> trnsList = loadMonthlyTransactions(month);
		if (trnsList == null)
			return null;

		for (Transaction trns : trnsList) {
			if (trns.getIdCategory() == idCategory) {
				return trns;
			}
		}
		return null;
	}

	/**
	 * The range runs from Utils.getBeginningOfMonth to Utils.getEndOfMonth of the given month; the
	 * result is null when the month has no transactions.
	 */
	public static ArrayList<Transaction> loadMonthlyTransactions(Calendar monthToLoad) {
		Date start = Utils.getBeginningOfMonth(monthToLoad);
		Date end = Utils.getEndOfMonth(monthToLoad);
		return loadPeriodTransaction(start, end);
	}

	public static ArrayList<Transaction> loadYearlyTransactions(int year) {
		Calendar cal = Calendar.getInstance();
		// Only year and month matter here: the January calendar gives the start of the year, and
		// the December one, set next, gives its end, so the range covers all twelve months.
		cal.set(year, Calendar.JANUARY, 1);
		Date start = Utils.getBeginningOfMonth(cal);
		cal.set(year, Calendar.DECEMBER, 1);
		Date end = Utils.getEndOfMonth(cal);
		return loadPeriodTransaction(start, end);
	}

	/**
	 * Both bounds are inclusive and are compared against the text that Transaction.dateToString
	 * produces, so stored dates must use the same format for the range to hold.
	 */
	private static ArrayList<Transaction> loadPeriodTransaction(Date start, Date end) {
		String start_d = Transaction.dateToString(start);
		String end_d = Transaction.dateToString(end);

		ArrayList<Transaction> toReturn = null;
		DatabaseInterface sharedInterface = DatabaseInterface.getInstance();
		SQLiteDatabase db = sharedInterface.getDatabase();

		Cursor cursor = db.query("Transactions", Transaction.getAllColumns(),
				"transaction_date>=? AND transaction_date <=?", new String[] {
						start_d, end_d }, null, null,
				"transaction_date ASC");
		// No rows gives null rather than an empty list; callers such as getMonthlyTotal test for
		// it.
		if (cursor.moveToFirst()) {
			toReturn = new ArrayList<Transaction>();

			// moveToFirst has already placed the cursor on row zero, so each pass reads the
			// current row and then advances; getCount limits the loop to the rows returned.
			for (int i = 0; i < cursor.getCount(); i++) {
				Transaction trns = new Transaction();
				trns.readFromCursor(cursor);
				toReturn.add(trns);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return toReturn;
	}

	public static List<Transaction> loadMonthlyTransactionsByType(Calendar monthToLoad, long idCategoryType) {
		Date startOfMonth = Utils.getBeginningOfMonth(monthToLoad);
		Date endOfMonth = Utils.getEndOfMonth(monthToLoad);

		String start = Transaction.dateToString(startOfMonth);
		String end = Transaction.dateToString(endOfMonth);

		DatabaseInterface sharedInterface = DatabaseInterface.getInstance();
		SQLiteDatabase db = sharedInterface.getDatabase();

		String query = sharedInterface.getSqlFromXml("load_monthly_transactions_by_type");
		// The arguments bind in order to the stored query's placeholders: first the category type
		// id, then the start and end of the month.
		Cursor cursor = db.rawQuery(query,
				new String[] { Long.toString(idCategoryType), start, end });

		return cursorToTransactions(cursor);
	}

	public static boolean existsMonthlyTransactions(Calendar monthToLoad) {
		// Expenses are queried first. The revenue query runs only when there are no expenses.
		return existsMonthlyTransactionsByType(monthToLoad, Type.EXPENSE)
				|| existsMonthlyTransactionsByType(monthToLoad, Type.REVENUE);
	}

	/**
	 * Runs the same stored query as loadMonthlyTransactionsByType but only checks whether a first
	 * row exists, without building Transaction objects.
	 */
	public static boolean existsMonthlyTransactionsByType(Calendar monthToLoad, long idCategoryType) {
		Date startOfMonth = Utils.getBeginningOfMonth(monthToLoad);
		Date endOfMonth = Utils.getEndOfMonth(monthToLoad);

		String start = Transaction.dateToString(startOfMonth);
		String end = Transaction.dateToString(endOfMonth);

		DatabaseInterface sharedInterface = DatabaseInterface.getInstance();
		SQLiteDatabase db = sharedInterface.getDatabase();

		String query = sharedInterface.getSqlFromXml("load_monthly_transactions_by_type");
		Cursor cursor = db.rawQuery(query,
				new String[] { Long.toString(idCategoryType), start, end });

		boolean toReturn = false;
		if (cursor.moveToFirst())
			toReturn = true;

		cursor.close();
		return toReturn;
	}

	/**
	 * Sums, as a float, the amounts of the month's transactions whose category id equals cat's; a
	 * month with no transactions gives 0.
	 */
	public static float getMonthlyTotal(Category cat, Calendar month) {
		float toReturn = 0;
		ArrayList<Transaction> trns = TransactionInterface.loadMonthlyTransactions(month);
		if (trns == null) return toReturn;
		for (Transaction t : trns) {
			if (t.getIdCategory() == cat.getId()) {
				toReturn += t.getTransactionAmount();
			}
		}
		return toReturn;
	}

	/**
	 * Adds the per-category totals of every category of the type. Each category triggers its own
	 * load of the month, so N categories mean N queries. No categories gives 0.
	 */
	public static float getMonthlyTotal(long typeId, Calendar month) {
		float toReturn = 0;
		ArrayList<Category> cats = CategoriesInterface.loadCategoriesByType(typeId);
		if (cats == null) return toReturn;
		for (Category cat : cats) {
			toReturn += getMonthlyTotal(cat, month);
		}
		return toReturn;
	}

	// Total of revenues minus total of expenses
	public static float getMonthlyTotal(Calendar month) {
		// Example: revenues of 1200 and expenses of 800 give 400.
		return getMonthlyTotal(Type.REVENUE, month) - getMonthlyTotal(Type.EXPENSE, month);
	}

	@Override
	public boolean addObserver(Observer obs) {
		// Always reports success. The same observer can be added more than once and is then
		// notified once per entry.
		if (observers == null) observers = new ArrayList<Observer>();
		observers.add(obs);
		return true;
	}
	
	@Override
	public boolean removeObserver(Observer observer) {
		return false;
	}

	@Override
	public void updateObservers() {
		// Each registered observer receives this instance, in registration order; nothing happens
		// before the first addObserver.
		if (observers != null) for (Observer observer : observers) {
			observer.onUpdate(this);
		}
		
	}

	/**
	 * Passes the recurring flag as "1", then the texts of now and of one month ago, in the order of
	 * the stored query's placeholders.
	 */
	public static List<Transaction> loadRecurringTransactions(Calendar now, Calendar oneMonthAgo) {
			String nowText = Transaction.dateToString(now.getTime());
			String oneMonthAgoText = Transaction.dateToString(oneMonthAgo.getTime());

			int recurring = 1;
			DatabaseInterface sharedInterface = DatabaseInterface.getInstance();
			SQLiteDatabase db = sharedInterface.getDatabase();

			String query = sharedInterface.getSqlFromXml("load_recurring_transactions_between_dates");
			Cursor cursor = db.rawQuery(query,
					new String[] { Integer.toString(recurring), nowText, oneMonthAgoText });

		return cursorToTransactions(cursor);
	}

	/**
	 * Finds the oldest and the newest transaction with two single-row queries and returns one
	 * Calendar per year between them, newest first. For an oldest year Y and a newest year Y+2,
	 * the loop runs 3 times and adds clones at Y+2, Y+1 and Y; each clone keeps the newest
	 * transaction's month and day.
	 */
	public static ArrayList<Calendar> getYearsWithTransaction() {

		DatabaseInterface sharedInterface = DatabaseInterface.getInstance();
		SQLiteDatabase db = sharedInterface.getDatabase();

		ArrayList<Calendar> toReturn = new ArrayList<Calendar>();

		Cursor c1 = db.query("Transactions", Transaction.getAllColumns(), null, null, null, null, "transaction_date ASC", "1");
		Cursor c2 = db.query("Transactions", Transaction.getAllColumns(), null, null, null, null, "transaction_date DESC", "1");

		// An empty table yields a single Calendar for the current moment, so callers always get at
		// least one entry.
		if (c1.moveToFirst() && c2.moveToFirst()) {
			Transaction older = new Transaction();
			Transaction newer = new Transaction();
			older.readFromCursor(c1);
			newer.readFromCursor(c2);

			Calendar olderCal = Calendar.getInstance();
			olderCal.setTime(older.getTransactionDate());

			Calendar newerCal = Calendar.getInstance();
			newerCal.setTime(newer.getTransactionDate());

			int olderYear = olderCal.get(Calendar.YEAR);
			int newerYear = newerCal.get(Calendar.YEAR);

			for (int i = 0; i < newerYear - olderYear + 1; i++) {
				// The clone is needed because newerCal moves back one year after each add. Adding
				// newerCal itself would leave every entry pointing at the same final value.
				toReturn.add((Calendar) newerCal.clone());
				newerCal.add(Calendar.YEAR, -1);
			}

		} else {
			toReturn.add(Calendar.getInstance());
		}
		c1.close();
		c2.close();
		return toReturn;
	}

	/**
	 * Removes the row whose id matches; an id with no row leaves the table unchanged.
	 */
	public static void deleteTransaction(long id) {
		DatabaseInterface sharedInterface = DatabaseInterface.getInstance();
		SQLiteDatabase db = sharedInterface.getDatabase();
		String whereClause = "id=?";
		db.delete("Transactions",
				whereClause,
				new String[] { String.valueOf(id) });

	}

	/**
	 * Turns every row of the cursor into a Transaction and closes the cursor; returns null when
	 * the cursor is empty.
	 */
	private static List<Transaction> cursorToTransactions(Cursor cursor) {
		List<Transaction> toReturn = null;
		if (cursor.moveToFirst()) {
			toReturn = new ArrayList<Transaction>();

			for (int i = 0; i < cursor.getCount(); i++) {
				Transaction trns = new Transaction();
				trns.readFromCursor(cursor);
				toReturn.add(trns);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return toReturn;
	}

}
