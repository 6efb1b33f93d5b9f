/*
 * Runs the currency download against a local web address and checks what CurrencyParser reads from
 * the saved file. It checks the feed's date and the currencies in order, with rates turned into
 * units per franc. It also checks that a failed download keeps the old file and that a long feed
 * is saved whole. download() waits with settle() and returns the flag the listener received.
 */
package ch.rentatro.alertebudget.parsers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.rentatro.alertebudget.AppTestCase;
import ch.rentatro.alertebudget.models.Currency;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;

public class CurrencyParserTest extends AppTestCase {

	boolean download(String url) throws InterruptedException {
		// A one-element array lets the anonymous listener store the result that the method
		// returns.
		boolean[] succeeded = new boolean[1];
		new CurrencyParser.AsyncCurrencyDownload(context, new CurrencyParser.OnDownloadCompleteListener() {
			@Override
			public void onDownloadComplete(boolean success) {
				succeeded[0] = success;
			}
		}).execute(url);
		settle();
		return succeeded[0];
	}

	@Test
	public void downloadedFeedIsRebasedOnFrancsWithEurosSecond() throws Exception {
		String url = web("<html>Not found</html>");
		assertTrue(download(url));

		CurrencyParser parser = new CurrencyParser(context);
		assertTrue(parser.currencyFileExists());
		assertEquals("2024-05-17", new SimpleDateFormat("yyyy-MM-dd").format(parser.lastUpdate()));
		List<Currency> currencies = parser.parseCurrencies();
		String[] names = new String[currencies.size()];
		float[] rates = new float[currencies.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = currencies.get(i).getName();
			rates[i] = currencies.get(i).getRate();
		}
		// units of each currency for one franc: 1 EUR = 0.95 CHF = 1.10 USD = 0.85 GBP
		assertArrayEquals(new String[] { "CHF", "EUR", "USD", "GBP" }, names);
		// Each rate is the feed's euro rate divided by the franc's: the euro gives 1 / 0.95 ≈
		// 1.0526, USD 1.10 / 0.95 ≈ 1.1579, and GBP 0.85 / 0.95 ≈ 0.8947.
		assertArrayEquals(new float[] { 1f, 1 / 0.95f, 1.10f / 0.95f, 0.85f / 0.95f }, rates, 0.0001f);

		// an answer that is not the feed keeps the saved rates
		assertFalse(download(url.replace(".xml", ".html")));
		assertEquals(4, new CurrencyParser(context).parseCurrencies().size());

		// a feed of more than 2000 characters is saved whole
		StringBuilder more = new StringBuilder();
		for (int i = 10; i < 70; i++)
			more.append("\t\t\t<Cube currency='X" + i + "' rate='2.5'/>\n");
		// Sixty currencies X10 to X69 go ahead of CHF in the feed, so there are 64 currencies in
		// all, with X69 last in the parsed list.
		feed = FEED.replace("\t\t\t<Cube currency='CHF'", more + "\t\t\t<Cube currency='CHF'");
		assertTrue(download(url));
		currencies = new CurrencyParser(context).parseCurrencies();
		assertEquals(64, currencies.size());
		assertEquals("X69", currencies.get(63).getName());
	}
}
