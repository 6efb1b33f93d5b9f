package ch.rentatro.alertebudget;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import ch.rentatro.alertebudget.activities.TabActivity;
import ch.rentatro.alertebudget.database.DatabaseInterface;
import ch.rentatro.alertebudget.interfaces.LocalizationInterface;
import ch.rentatro.alertebudget.models.Transaction;
import ch.rentatro.views.ListSpinner;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared set-up of the tests: a fresh database per test, the French seeds, a local web server that
 * the app's fixed http:// addresses reach through the proxy properties, and waiting for the app's
 * background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** An ECB daily feed: per 1 EUR, 1.10 USD, 0.85 GBP, 0.95 CHF. */
	protected static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<gesmes:Envelope xmlns:gesmes=\"http://www.gesmes.org/xml/2002-08-01\" xmlns=\"http://www.ecb.int/vocabulary/2002-08-01/eurofxref\">\n"
			+ "\t<gesmes:subject>Reference rates</gesmes:subject>\n"
			+ "\t<Cube>\n\t\t<Cube time='2024-05-17'>\n"
			+ "\t\t\t<Cube currency='USD' rate='1.10'/>\n\t\t\t<Cube currency='GBP' rate='0.85'/>\n"
			+ "\t\t\t<Cube currency='CHF' rate='0.95'/>\n"
			+ "\t\t</Cube>\n\t</Cube>\n</gesmes:Envelope>\n";

	private static final AtomicInteger pending = new AtomicInteger();
	private ExecutorService background = Executors.newSingleThreadExecutor();
	protected Context context;
	protected HttpServer server;
	/** What the web server answers for the feed. */
	protected String feed = FEED;

	@Before
	public void setUp() throws Exception {
		Field instance = DatabaseInterface.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		context = AlerteBudgetApplication.getAppContext();
		// AsyncTasks run one after the other as in the app, counted so that settle() knows when all are done
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			pending.incrementAndGet();
			background.execute(() -> {
				try {
					task.run();
				} finally {
					pending.decrementAndGet();
				}
			});
		});
	}

	@After
	public void tearDown() throws Exception {
		settle();
		background.shutdown();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null)
			server.stop(0);
	}

	protected static void french() {
		LocalizationInterface.setLanguage(LocalizationInterface.Language.FRENCH);
	}

	/**
	 * Serves the feed and the given post-splash answer on 127.0.0.1, and points the fixed http://
	 * addresses there. Returns the feed's local URL.
	 */
	protected String web(String postsplash) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestURI().getPath().endsWith(".xml") ? feed : postsplash)
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String port = Integer.toString(server.getAddress().getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		return "http://127.0.0.1:" + port + "/stats/eurofxref/eurofxref-daily.xml";
	}

	/** Runs the main looper until no background task is left and the looper is quiet. */
	protected static void settle() throws InterruptedException {
		for (int quiet = 0; quiet < 3;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			boolean busy = pending.get() > 0;
			quiet = busy ? 0 : quiet + 1;
			if (busy)
				Thread.sleep(10);
		}
	}

	/** A calendar moved by the given months from now. */
	protected static Calendar month(int months) {
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, months);
		return month;
	}

	/** The day of the month moved by the given months from now, at noon. */
	protected static Calendar day(int months, int day) {
		Calendar date = month(months);
		date.set(Calendar.DAY_OF_MONTH, day);
		date.set(Calendar.HOUR_OF_DAY, 12);
		return date;
	}

	protected static Transaction add(long category, Calendar date, String name, float amount) {
		Transaction transaction = new Transaction();
		transaction.create(category, date.getTime(), name, amount);
		return transaction;
	}

	/** The tabs, with the tab at the given index shown. */
	protected static TabActivity tabs(int index) throws InterruptedException {
		TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
		settle();
		RadioGroup tabs = activity.findViewById(R.id.tab_group);
		tabs.getChildAt(index).performClick();
		settle();
		return activity;
	}

	/** The view of the tab that is shown. */
	protected static View page(TabActivity activity) {
		return activity.getPager().getCurrentItem().getView();
	}

	/** The texts a person sees in the view. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	/** Taps the view that shows the text, or its nearest parent that reacts to a tap. */
	protected static void click(View root, String text) {
		View view = find(root, text);
		if (view == null)
			throw new AssertionError("no view shows " + text + " in " + texts(root));
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The rows of a list (or of a ProgressListView), each as its texts joined by " | ". */
	protected static List<String> rows(View list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < listView(list).getAdapter().getCount(); i++)
			rows.add(String.join(" | ", texts(row(list, i))));
		return rows;
	}

	/** The view of the list's row at the position, as the list's adapter makes it. */
	protected static View row(View list, int position) {
		ListView listView = listView(list);
		return listView.getAdapter().getView(position, null, listView);
	}

	private static ListView listView(View list) {
		return list instanceof ListView ? (ListView) list : (ListView) list.findViewById(R.id.progress_inner_list);
	}

	/** Opens the spinner's dialog and taps the row that shows the text. */
	protected static void choose(ListSpinner spinner, String text) {
		spinner.performClick();
		ListView list = spinner.getDialog().getList();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (texts(row(list, i)).contains(text)) {
				row(list, i).performClick();
				return;
			}
		throw new AssertionError("no row " + text);
	}

	/** Every stored transaction, by date. */
	protected static List<Transaction> stored() {
		Cursor cursor = DatabaseInterface.getInstance().getDatabase().query(Transaction.TABLE_NAME,
				Transaction.getAllColumns(), null, null, null, null, "transaction_date, id");
		List<Transaction> transactions = new ArrayList<Transaction>();
		while (cursor.moveToNext()) {
			Transaction transaction = new Transaction();
			transaction.readFromCursor(cursor);
			transactions.add(transaction);
		}
		cursor.close();
		return transactions;
	}
}
