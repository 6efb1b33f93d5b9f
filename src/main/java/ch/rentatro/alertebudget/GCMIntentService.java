/*
 * Handles Google Cloud Messaging callbacks for the app. Each incoming push message becomes a
 * system notification that opens the splash screen. A new registration id is reported to the
 * registration endpoint by an HTTP GET, together with the app version, device model, OS release,
 * startup locale and chosen language. Errors and unregistrations are only logged. Notification ids
 * come from a static counter, so successive messages in one process get distinct ids and do not
 * replace each other.
 */
package ch.rentatro.alertebudget;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import ch.rentatro.alertebudget.activities.SplashActivity;
import ch.rentatro.alertebudget.interfaces.LocalizationInterface;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * The %s receives the whole URL-encoded query string built in onRegistered.
	 */
	private final static String REGISTER_URL  = "https://www.budget-service.example/iAlerteBudget.php?%s";
	/**
	 * Static, so the count carries across service instances in the same process; it is incremented
	 * after each notify.
	 */
	static int notificationId = 0;

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(this.getClass().getSimpleName(), "error: " + errorId);

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Only the "message" extra of the push payload is used as the notification text; any other
		// extras are ignored.
		showNotification(intent.getStringExtra("message"));

	}

	@Override
	protected void onRegistered(Context context, String regId) {
		
		List<NameValuePair> nvps = new LinkedList<NameValuePair>();
		
		nvps.add(new BasicNameValuePair("action", "register"));
		nvps.add(new BasicNameValuePair("token", regId));
		try {
			// If this lookup threw, the applicationVersion pair would simply be absent from the
			// query.
			nvps.add(new BasicNameValuePair("applicationVersion",context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			// Can not happen
		}
		nvps.add(new BasicNameValuePair("deviceModel", Build.MANUFACTURER+" "+Build.MODEL));
		nvps.add(new BasicNameValuePair("deviceSystemVersion", Build.VERSION.RELEASE));
		// The cast requires the application object to be AlerteBudgetApplication; defaultLocale is
		// the device locale captured at app start, whereas preferredLanguage below is the language
		// the user picked.
		nvps.add(new BasicNameValuePair("locale", ((AlerteBudgetApplication)context.getApplicationContext()).defaultLocale.toString()));
		nvps.add(new BasicNameValuePair("preferredLanguage", LocalizationInterface.getLanguage().toString()));
		nvps.add(new BasicNameValuePair("os", "android"));
		// Joins the pairs as name=value separated by &, percent-encoded as UTF-8, e.g.
		// action=register&token=...&os=android.
		String params = URLEncodedUtils.format(nvps, "utf-8");
		String url = String.format(REGISTER_URL,params);
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			// The response status and body are ignored; an IOException is printed and the
			// registration is not retried here.
			httpClient.execute(httpGet);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs in finally so the connection manager is shut down whether the request succeeded
			// or threw.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d(this.getClass().getSimpleName(), "unregister: " + regId);
	}

	private void showNotification(String message) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(message);
		builder.setSmallIcon(R.drawable.icon_logo_launcher);
		// Auto-cancel removes the notification once the user taps it.
		builder.setAutoCancel(true);
		Intent backIntent = new Intent(this, SplashActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Puts SplashActivity's declared parent activities under it, so back from a
		// notification-opened screen follows that hierarchy.
		stackBuilder.addParentStack(SplashActivity.class);
		stackBuilder.addNextIntent(backIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one PendingIntent,
		// updated in place; each opens the same screen.
		PendingIntent appStartPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(appStartPendingIntent);
		NotificationManager mNotificationManager =
		    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationId++, builder.build());
	}
}
