/*
 * Holds the user's language choice and the number and date formats used for display. setLanguage
 * runs the language's type and category SQL scripts against the database and then stores the
 * language code in the shared preferences file. getLanguage reads that code back and maps it to a
 * Language value.
 */
package ch.rentatro.alertebudget.interfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import ch.rentatro.alertebudget.AlerteBudgetApplication;
import ch.rentatro.alertebudget.database.DatabaseInterface;
import ch.rentatro.alertebudget.models.Type;

import java.text.DecimalFormat;
import java.util.Date;

public class LocalizationInterface {
	public static final String PREFS_NAME = "alerte_budget_data";
	public static final String LANGUAGE = "language";
	
	/**
	 * In this pattern the negative subpattern "-#" only supplies the minus prefix, and the digits
	 * still follow the positive part, so -12.5 formats as "-12.50".
	 */
	private static DecimalFormat signDF = new DecimalFormat("+#,##0.00;-#");
	private static DecimalFormat amountDF = new DecimalFormat("#,##0.00");
	
	public static enum Language {
		FRENCH("fr"),
		GERMAN("de"),
		ITALIAN("it");
		
		private String locale;
		
		Language(String locale) {
			this.locale = locale;
		}
		
		@Override
		public String toString() {
			return this.locale;
		}
		
		/**
		 * Matches the locale code without regard to case, so "FR" gives FRENCH. A null or unknown
		 * code returns null, which is also what getLanguage returns before any language is stored.
		 */
		public static Language fromString(String text) {
		    if (text != null) {
		      for (Language language : Language.values()) {
		        if (text.equalsIgnoreCase(language.locale)) {
		          return language;
		        }
		      }
		    }
		    return null;
		  }
	}
	
	public static Language getLanguage() {
		String languageStr = AlerteBudgetApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(LANGUAGE, null);
		return Language.fromString(languageStr);
	}
	
	/**
	 * The scripts run before the preference is written, so a failing script leaves the earlier
	 * language stored. commit writes the preference synchronously.
	 */
	public static void setLanguage(Language language) {
		DatabaseInterface db = DatabaseInterface.getInstance();
		switch (language) {
			case FRENCH: {
				db.getDatabase().execSQL(db.getSqlFromXml("add_types_french"));
				db.getDatabase().execSQL(db.getSqlFromXml("add_categories_french"));
				break;
			}
			case GERMAN: {
				db.getDatabase().execSQL(db.getSqlFromXml("add_types_german"));
				db.getDatabase().execSQL(db.getSqlFromXml("add_categories_german"));
				break;
			}
			case ITALIAN: {
				db.getDatabase().execSQL(db.getSqlFromXml("add_types_italian"));
				db.getDatabase().execSQL(db.getSqlFromXml("add_categories_italian"));
				break;
			}
			default: {
				break;
			}
		}
		
		SharedPreferences data = AlerteBudgetApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		editor.putString(LANGUAGE, language.toString());
		editor.commit();
	}
	
	public static String formatCurrencyFloat(float toFormat) {
		return amountDF.format(toFormat);
	}
	
	/**
	 * Expense amounts are negated: 12.5 as an expense gives "-12.50", as a revenue "+12.50".
	 */
	public static String formatCurrencyWithSign(float amount, long typeId) {
		float signedAmount;
		if (typeId == Type.EXPENSE) {
			signedAmount = amount*-1;
		} else {
			signedAmount = amount;
		}
		return signDF.format(signedAmount);
	}
	
	/**
	 * Uses the device's short date format and turns every slash into a dot. Example: "03/15/2014"
	 * becomes "03.15.2014".
	 */
	public static String getLocalizedDate(Date transactionDate) {
		return DateFormat
				.getDateFormat(AlerteBudgetApplication.getAppContext())
				.format(transactionDate).replace("/", ".");
	}
}
