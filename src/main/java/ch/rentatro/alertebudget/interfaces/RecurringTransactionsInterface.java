/*
 * Runs two background jobs over stored transactions and records in the shared preferences file
 * when each was last started. runRecurringUpdater copies recurring transactions one month ahead,
 * at most once per calendar day. runBalanceUpdater walks every month from the first transaction to
 * now and writes a BALANCE-category row that carries the running amount into each month. Both
 * timestamps are stored as "yyyy-MM-dd HH:mm" text, and DEFAULT_DATE stands in when no value has
 * been saved yet.
 */
package ch.rentatro.alertebudget.interfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import ch.rentatro.alertebudget.AlerteBudgetApplication;
import ch.rentatro.alertebudget.adapters.OnRefreshCompleteListener;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.models.Transaction;
import ch.rentatro.alertebudget.models.Type;
import ch.rentatro.alertebudget.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecurringTransactionsInterface {
	
	private static final String TAG = "RecurringTransactionsInterface";
	
	public static final String PREFS_NAME = "alerte_budget_data";
	public static final String LAST_RECURRING_UPDATE = "last_recurring_transactions_update";
	public static final String BALANCE_ENABLED = "balance_enabled";
	public static final String LAST_BALANCE_UPDATE = "last_balance_update";
	
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	/**
	 * Returned when no timestamp is stored yet, so a first daily check always sees a different day
	 * and runs.
	 */
	public static final String DEFAULT_DATE = "2013-01-01 00:00";
	
	public static void setLastBalanceUpdate(Date updated) {
		SharedPreferences data = AlerteBudgetApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = data.edit();
		editor.putString(LAST_BALANCE_UPDATE, dateToString(updated));
		editor.commit();
	}
	
	public static Date getLastBalanceUpdate() {
		String dateStr = AlerteBudgetApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(LAST_BALANCE_UPDATE, DEFAULT_DATE);
		return stringToDate(dateStr);
	}
	
	public static void setLastRecurringUpdate(Date updated) {
		SharedPreferences data = AlerteBudgetApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = data.edit();
		editor.putString(LAST_RECURRING_UPDATE, dateToString(updated));
		editor.commit();
	}
	
	public static Date getLastRecurringUpdate() {
		String dateStr = AlerteBudgetApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(LAST_RECURRING_UPDATE, DEFAULT_DATE);
		return stringToDate(dateStr);
	}

	public static String dateToString(Date date) {
		// Locale.US keeps digits and separators fixed, so a stored string parses the same whatever
		// the device language.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		return sdf.format(date);
	}
	
	/**
	 * Returns null, and logs the text, when the string does not match DATE_FORMAT.
	 */
	public static Date stringToDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		Date toReturn = null;
		try {
			toReturn = sdf.parse(date);
		} catch (ParseException e) {
			Log.d(TAG, "Error parsing date="+date);
		}
		return toReturn;
	}
	
	public static void runBalanceUpdater(OnRefreshCompleteListener listener) {
		AsyncBalanceUpdater updater = new AsyncBalanceUpdater(listener);
		updater.execute();
		// The timestamp is taken when the task is launched, not when the background work finishes.
		setLastBalanceUpdate(new Date());
	}
	
	public static void runRecurringUpdater() {
		Calendar now = Calendar.getInstance();
		Calendar lastUpdate = Calendar.getInstance();
		lastUpdate.setTime(getLastRecurringUpdate());
		
		// Runs at most once per calendar day.
		if (lastUpdate.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)
				|| lastUpdate.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			AsyncRecurringUpdater updater = new AsyncRecurringUpdater(null);
			updater.execute(now);
			setLastRecurringUpdate(now.getTime());
		}
	}
	
	public static class AsyncRecurringUpdater extends AsyncTask<Calendar, Void, Void> {
		
		private OnRefreshCompleteListener listener;

		public AsyncRecurringUpdater(OnRefreshCompleteListener listener) {
			this.listener = listener;
		}

		@Override
		protected Void doInBackground(Calendar... inputs) {
			Calendar now = inputs[0];

			Calendar oneMonthAgo = Calendar.getInstance();
			oneMonthAgo.add(Calendar.MONTH, -1);
			
			// Calendar.add clamps to the month's length, so a copy of a transaction dated January
			// 31 lands on February 28, or February 29 in a leap year.
			List<Transaction> toCopy = TransactionInterface.loadRecurringTransactions(now, oneMonthAgo);
			if (toCopy != null) {
				for (Transaction lastMonth : toCopy) {
					Calendar transactionDate = Calendar.getInstance();
					transactionDate.setTime(lastMonth.getTransactionDate());
					transactionDate.add(Calendar.MONTH, 1);
					
					Transaction thisMonth = new Transaction();
					// Each copy keeps the original's category, name and amount; only the date
					// moves forward one month.
					thisMonth.create(lastMonth.getIdCategory(), transactionDate.getTime(), lastMonth.getTransactionName(), lastMonth.getTransactionAmount());
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (listener != null) {
				listener.onRefreshComplete();
			}
		}
	}
	
	public static class AsyncBalanceUpdater extends AsyncTask<Void, Void, Void> {
		
		private OnRefreshCompleteListener listener;

		public AsyncBalanceUpdater(OnRefreshCompleteListener listener) {
			this.listener = listener;
		}

		@Override
		protected Void doInBackground(Void... inputs) {
			Calendar now = Calendar.getInstance();
			// Transactions with the BALANCE category hold a month's carried-over balance.
			Calendar monthToLoad = TransactionInterface.getFirstTransactionDay();
			if (monthToLoad != null) {
				float balanceAmount = 0;
				boolean amountInitialized = false;
				// explore month by month from the first month with transactions to this month
				while (Utils.compareCalendars(monthToLoad, now) >= 0) {
					// These totals are queried only for the log line, adding two extra queries for
					// every month visited.
					Log.d("BALANCE UPDATE", monthToLoad.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US)+"-"+monthToLoad.get(Calendar.YEAR)+"___ revenue:"+TransactionInterface.getMonthlyTotal(Type.REVENUE, monthToLoad)+"; expense:"+TransactionInterface.getMonthlyTotal(Type.EXPENSE, monthToLoad));
					
					boolean actualMonth = (Utils.compareCalendars(monthToLoad, now) == 0);
					// Once a start amount exists, the current month is handled even if it has no
					// transactions, so the balance is carried into it.
					if ((actualMonth && amountInitialized) || TransactionInterface.existsMonthlyTransactions(monthToLoad)) {
						List<Transaction> transactions = TransactionInterface.loadMonthlyTransactions(monthToLoad);
						Transaction balance = getTransaction(transactions, Category.BALANCE);
						// first month with transactions, unless it is the current month
						if (!amountInitialized && !actualMonth) {
							// delete previous balance
							if (balance != null) {
								balance.delete();
							}
							// set start balance amount
							balanceAmount = TransactionInterface.getMonthlyTotal(monthToLoad);
							amountInitialized = true;
						} else {			
							boolean setBalance = false;
							// if transactions exist or this month
							if (balance != null) {
								// The balance row is taken out so the size checks below count only
								// the month's own transactions.
								transactions.remove(balance);
							}
							if (transactions != null && transactions.size() > 0 && balanceAmount != 0) {
								setBalance = true;
							} else if (actualMonth && balanceAmount != 0) {
								setBalance = true;
							}
							// A zero running amount never produces a balance row, and an existing
							// one is deleted; the month's own total still carries on below.
							if (!setBalance && balance != null) {
								// remove existing balance
								balance.delete();
							} else if (setBalance) {
								// insert or update balance
								if (balance == null) {
									balance = new Transaction();
									// This moves the shared loop calendar to day one. Later months
									// therefore also advance from the first of the month.
									monthToLoad.set(Calendar.DAY_OF_MONTH, monthToLoad.getActualMinimum(Calendar.DAY_OF_MONTH));
									balance.create(Category.BALANCE, monthToLoad.getTime(), "", balanceAmount);
								} else {
									balance.setTransactionAmount(balanceAmount);
									balance.update();
								}
							}
							// The running amount becomes this month's total after the balance
							// row is written or deleted; a month left with no transaction of its
							// own passes the amount on.
							if (setBalance || (transactions != null && transactions.size() > 0)) {
								balanceAmount = TransactionInterface.getMonthlyTotal(monthToLoad);
								Log.d("BALANCE UPDATE", "update balance="+balanceAmount);
							}
						}
					}
					monthToLoad.add(Calendar.MONTH, 1);
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (listener != null) {
				listener.onRefreshComplete();
			}
		}

		/**
		 * Returns the first transaction with the given category id, or null when the list is null
		 * or has no match.
		 */
		private Transaction getTransaction(List<Transaction> transactions, long categoryId) {
			if (transactions != null) {
				for (Transaction t : transactions) {
					if (t.getIdCategory() == categoryId) {
						return t;
					}
				}
			}
			return null;
		}
	}
}
