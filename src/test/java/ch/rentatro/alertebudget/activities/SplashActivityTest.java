/*
 * Tests the splash screen. start() builds SplashActivity, waits with settle() and returns the next
 * activity it started. The first test serves a feed with actif 0 and a recurring salary from two
 * months back. It checks that the tabs open, the currency file exists, and the recurring copy and
 * the monthly balances were stored; after the language preferences are cleared, start() leads to
 * the language screen. The second serves a feed with actif 1, a URL and the PNG, and checks that
 * the image is shown and opens the URL.
 */
package ch.rentatro.alertebudget.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import ch.rentatro.alertebudget.AppTestCase;
import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.interfaces.LocalizationInterface;
import ch.rentatro.alertebudget.interfaces.TransactionInterface;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.parsers.CurrencyParser;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestCase {

	/** A 1×1 PNG image. */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	static Intent start() throws InterruptedException {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void startRefreshesInTheBackgroundThenOpensTheTabsOrTheLanguageScreen() throws Exception {
		web("{\"actif\":0}");
		french();
		Category salary = new Category();
		salary.read(1);
		salary.setRecurring(true);
		salary.update();
		// The salary is dated two months back and its category is recurring, so starting the app
		// has months to fill up to now.
		add(1, month(-2), "Paie", 1000);

		assertEquals(TabActivity.class.getName(), start().getComponent().getClassName());
		// Back from the next screen does not come back to the splash
		ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, SplashActivity.class), 0);
		assertTrue((info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
		assertTrue(new CurrencyParser(context).currencyFileExists());
		// the recurring copy one month on, then the balances: this month's carries the revenue and its copy
		assertEquals(4, stored().size());
		// Last month's revenue list holds the copy at index 1, under the original's name.
		assertEquals("Paie", TransactionInterface.loadMonthlyTransactionsByType(month(-1), 1L).get(1).getTransactionName());
		assertEquals(1000f, TransactionInterface.loadMonthlyTransaction(month(-1), Category.BALANCE).getTransactionAmount(), 0.001);
		// Last month's balance carries only the 1000 from two months back, while this month's adds
		// the copy: 1000 + 1000 = 2000.
		assertEquals(2000f, TransactionInterface.loadMonthlyTransaction(month(0), Category.BALANCE).getTransactionAmount(), 0.001);

		// Clearing the language preferences alone is enough for the splash to open the language
		// screen instead of the tabs.
		context.getSharedPreferences(LocalizationInterface.PREFS_NAME, 0).edit().clear().commit();
		assertEquals(LanguageSelectionActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void postSplashShowsTheServersImageWhoseTapOpensItsLink() throws Exception {
		// With actif 1, the feed supplies the link and the image as base64 PNG data.
		web("{\"actif\":1,\"url\":\"http://offer.example/\",\"postsplash\":\"" + PNG + "\"}");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		ImageView image = splash.findViewById(R.id.postsplash_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());

		image.performClick();
		Intent browser = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://offer.example/", browser.getDataString());
		// The main looper is advanced by two seconds; by then the splash is finishing and has
		// started nothing after the browser.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
