/*
 * Date helpers for month-level queries: two methods move a caller's Calendar to the first or last
 * instant of its current month, one builds a lower-bound calendar, and one orders two calendars by
 * year and month only.
 */
package ch.rentatro.alertebudget.utils;

import java.util.Calendar;
import java.util.Date;

public class Utils {
	private static final int TRANSACTION_MIN_YEAR = 2010;

	/**
	 * Mutates the given calendar in place and returns its time; the day is set first so the later
	 * maxima belong to that month, e.g. February of a leap year ends on day 29 at 23:59:59.999.
	 */
	public static Date getEndOfMonth(Calendar calendar) {
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		calendar.set(Calendar.HOUR_OF_DAY,
				calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE,
				calendar.getActualMaximum(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
		calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
		return calendar.getTime();
	}

	/**
	 * Like getEndOfMonth, this also mutates the argument, leaving it on day 1 at 00:00:00.000.
	 */
	public static Date getBeginningOfMonth(Calendar calendar) {
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		calendar.set(Calendar.HOUR_OF_DAY,
				calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE,
				calendar.getActualMinimum(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
		calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
		return calendar.getTime();
	}

	/**
	 * This can be used as a minimum date for all transaction to landmark the
	 * queries
	 */
	public static Calendar getTransactionMinCalendar() {
		// Only year and month are overwritten, so day and time stay those of the current moment.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, TRANSACTION_MIN_YEAR);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		return calendar;
	}

	/**
	 * Compare two calendar objects by year and month
	 * 
	 * @return > 0 if c1 comes earlier than c2, < 0 if later, 0 if same month
	 */
	public static int compareCalendars(Calendar c1, Calendar c2) {
		int y1 = c1.get(Calendar.YEAR);
		int y2 = c2.get(Calendar.YEAR);
		int m1 = c1.get(Calendar.MONTH);
		int m2 = c2.get(Calendar.MONTH);

		// The year decides first and the month only breaks ties, so March against May of the same
		// year gives 1; day and time are ignored.
		if (y1 < y2) {
			return 1;
		} else if (y1 > y2) {
			return -1;
		}

		if (m1 < m2) {
			return 1;
		} else if (m1 > m2) {
			return -1;
		}

		return 0;
	}

}
