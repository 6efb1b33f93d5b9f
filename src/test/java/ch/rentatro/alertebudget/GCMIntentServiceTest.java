/*
 * Checks the app's push handling end to end under Robolectric. push() hands an intent to the
 * library's receiver, checks that GCMIntentService is the service it asks the application to
 * start, then runs that service and waits for it to stop itself. One test pushes a RECEIVE intent
 * with a message extra and checks the notification's title and text and the screen it opens. The
 * other confirms French on the language screen and checks that a registration request goes to the
 * push service package while no id is stored yet. It then pushes a REGISTRATION intent and checks
 * that its id is kept.
 */
package ch.rentatro.alertebudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import ch.rentatro.alertebudget.activities.LanguageSelectionActivity;
import ch.rentatro.alertebudget.activities.SplashActivity;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

public class GCMIntentServiceTest extends AppTestCase {

	/** Plays the push service: its intent goes through the receiver to the app's service, which handles it. */
	void push(Intent intent) throws InterruptedException {
		new GCMBroadcastReceiver().onReceive(context, intent);
		// The receiver's effect is read from the application's queue of started services, and the
		// assertion requires its component to be GCMIntentService before the service is built from
		// that same intent.
		Intent started = shadowOf((Application) context).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, started).create()
				.startCommand(0, 1);
		// The service may stop itself after startCommand returns, so this polls every 10 ms, up to
		// 6000 times (about 60 seconds); the assertion after the loop fails the test if it never
		// stopped.
		for (int i = 0; i < 6000 && !shadowOf(service.get()).isStoppedBySelf(); i++)
			Thread.sleep(10);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// Destroying the service only after it stopped itself completes its lifecycle before the
		// caller reads what it left behind.
		service.destroy();
	}

	@Test
	public void pushMessageShowsANotificationThatOpensTheApp() throws Exception {
		french();
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Budget dépassé"));
		List<Notification> notifications = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, notifications.size());
		Notification notification = notifications.get(0);
		assertEquals("Alerte Budget", shadowOf(notification).getContentTitle().toString());
		assertEquals("Budget dépassé", shadowOf(notification).getContentText().toString());
		Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
		// A content intent can carry several saved intents, and the last one is the activity that
		// ends up shown, so only that one must name SplashActivity.
		assertEquals(SplashActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
	}

	@Test
	public void languageScreenAsksForRegistrationAndTheAnswerIsKept() throws Exception {
		LanguageSelectionActivity languages = Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
		languages.findViewById(R.id.french).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
		Intent register = shadowOf((Application) context).getNextStartedService();
		assertEquals(GCMRegistrar.REGISTER_ACTION, register.getAction());
		assertEquals(GCMRegistrar.PUSH_SERVICE_PACKAGE, register.getPackage());
		// Right after the request, no id has been stored; one appears only once the push service's
		// answer is handled.
		assertEquals("", GCMRegistrar.getRegistrationId(context));

		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		assertEquals("reg-42", GCMRegistrar.getRegistrationId(context));
	}
}
