/*
 * Runs the startup sequence. On creation it starts a currency download when the saved file is
 * missing or at least 24 hours old, runs the recurring-transaction updater, and runs the balance
 * updater when the last balance update falls in another calendar month. It then fetches an
 * optional post-splash image in the background, keeping the splash up for at least
 * POSTSPLASH_TIME. With no image it opens the next screen at once. With an image it shows it for
 * another POSTSPLASH_TIME, lets a tap open its link in a browser, and then either finishes or
 * opens the next screen.
 */
package ch.rentatro.alertebudget.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.interfaces.LocalizationInterface;
import ch.rentatro.alertebudget.interfaces.RecurringTransactionsInterface;
import ch.rentatro.alertebudget.parsers.CurrencyParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class SplashActivity extends Activity {
	private static final int SPLASH_TIME = 1500; // 1,5 Sec
	private static final int POSTSPLASH_TIME = 1500;
	private static final String POSTSPLASH_URL = "http://www.postsplash.example/iAlerteBudget.php?action=postsplash&lang=%s";
	/**
	 * Set when the post-splash image is tapped, and read only once the display delay ends, where
	 * it decides whether the activity finishes instead of opening the next screen.
	 */
	private boolean cancelApplicationStart;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.splash_activity);

		updateCurrencyFile();

		RecurringTransactionsInterface.runRecurringUpdater();

		Calendar today = Calendar.getInstance();
		Calendar lastUpdate = Calendar.getInstance();

		lastUpdate.setTime(RecurringTransactionsInterface
				.getLastBalanceUpdate());
		// Month and year are compared together, so the same month in another year still counts as
		// a new month and triggers the update.
		if (lastUpdate.get(Calendar.MONTH) != today.get(Calendar.MONTH)
				|| lastUpdate.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
			RecurringTransactionsInterface.runBalanceUpdater(null);
		}

		executePostSplashTask();
	}

	/**
	 * Lanze le téléchargement des tauxes de change si nécessaire
	 */
	private void updateCurrencyFile() {
		CurrencyParser parser = new CurrencyParser(SplashActivity.this);

		if (parser.currencyFileExists()) {
			Date lastUpdate = parser.lastUpdate();
			Date now = new Date();
			long diff = now.getTime() - lastUpdate.getTime();
			// The millisecond difference is divided into whole hours with truncation: 23 h 59 min
			// gives 23 and no download, while 24 h gives 24 and a download.
			if (diff / (1000 * 60 * 60) >= 24) {
				CurrencyParser.AsyncCurrencyDownload currency = new CurrencyParser.AsyncCurrencyDownload(
						SplashActivity.this);
				currency.execute("http://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml");
			}
		} else {
			// With no saved file the download starts unconditionally, since there is no date to
			// compare.
			CurrencyParser.AsyncCurrencyDownload currency = new CurrencyParser.AsyncCurrencyDownload(this);
			currency.execute("http://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml");
		}
	}

	private void executePostSplashTask() {

		new AsyncTask<Void, Void, Bitmap>() {
			private String postSplashUrl;
			private long startTime = 0;

			@Override
			protected void onPreExecute() {
				// Taken before the request, so the minimum display time includes the network time.
				startTime = System.currentTimeMillis();
			};

			@Override
			protected Bitmap doInBackground(Void... params) {
				HttpURLConnection urlConnection = null;
				Bitmap bmp = null;
				try {
					LocalizationInterface.Language language = LocalizationInterface.getLanguage();
					// The French fallback applies to the request only; applicationStart still sees
					// a null language and opens language selection.
					if (language == null)
						language = LocalizationInterface.Language.FRENCH;
					URL url = new URL(String.format(POSTSPLASH_URL, language));
					urlConnection = (HttpURLConnection) url.openConnection();
					InputStream in = new BufferedInputStream(
							urlConnection.getInputStream());

					String content = convertStreamToString(in);

					JSONObject o = new JSONObject(content);
					int actif = o.optInt("actif");
					// An absent or non-positive actif leaves bmp null, so no image is shown; the
					// image itself arrives Base64-encoded in the postsplash field.
					if (actif > 0) {
						postSplashUrl = o.optString("url");
						byte[] data = Base64.decode(
								o.getString("postsplash"), Base64.DEFAULT);
						bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					}

				} catch (Exception e) {
					// Any failure in the request, the JSON or the decoding is only logged; bmp
					// stays null and the app starts normally.
					e.printStackTrace();
				} finally {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
				// The splash shows for at least POSTSPLASH_TIME; the wait runs here, off the main
				// thread.
				long splashDelay = startTime + POSTSPLASH_TIME
						- System.currentTimeMillis();
				// Example: a fetch taking 400 ms leaves a 1100 ms sleep, while one taking 2000 ms
				// gives a negative delay and no sleep.
				if (splashDelay > 0) {
					try {
						Thread.sleep(splashDelay);
					} catch (InterruptedException e) {
					}
				}
				return bmp;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result == null) {
					applicationStart();
				} else {
					// postSplashUrl was set in doInBackground and is read here on the main thread;
					// it is empty when the response had no url field.
					setPostSplashBitmap(result, postSplashUrl);
				}

			};
		}.execute();
	}

	private void setPostSplashBitmap(Bitmap bmp, final String url) {
		ImageView imgPostSplash = (ImageView) findViewById(R.id.postsplash_image);
		imgPostSplash.setVisibility(View.VISIBLE);
		imgPostSplash.setImageBitmap(bmp);
		// Without a non-empty url the image is shown but does not react to taps.
		if (url != null && url.length() > 0) {
			imgPostSplash.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					SplashActivity.this.startActivity(browserIntent);
					cancelApplicationStart = true;
				}
			});
		}

		// The image stays up for POSTSPLASH_TIME after it appears, on top of the minimum wait
		// already spent in the background.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (cancelApplicationStart)
					finish();
				else
					applicationStart();
			}
		}, POSTSPLASH_TIME);
	}

	private void applicationStart() {
		Intent activity;
		// With no language set, the user goes to language selection first; otherwise they go
		// straight to the tabs.
		if (LocalizationInterface.getLanguage() == null)
			activity = new Intent(SplashActivity.this,
					LanguageSelectionActivity.class);
		else
			activity = new Intent(SplashActivity.this, TabActivity.class);

		startActivity(activity);
	}

	private String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				"UTF-8"));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Each line gets a newline appended, so line endings become uniform and the result
				// always ends with one.
				sb.append(line).append("\n");
			}
		} finally {
			try {
				// The underlying stream is closed even when reading fails, and a close error is
				// only logged.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
