/*
 * Keeps the application context in a static field at startup so code without a Context can reach
 * it, and records the device locale present when the process began.
 */
package ch.rentatro.alertebudget;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

public class AlerteBudgetApplication extends Application {

	private static Context context;
	public Locale defaultLocale;

	
	public void onCreate() {
        AlerteBudgetApplication.context = getApplicationContext();
        defaultLocale = Locale.getDefault();
    }

    public static Context getAppContext() {
        return AlerteBudgetApplication.context;
    }
	
}
