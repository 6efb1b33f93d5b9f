/*
 * Keeps a local copy of a daily exchange-rate XML feed and reads rates and the feed date from it.
 * AsyncCurrencyDownload fetches the feed off the main thread and strips the gesmes: prefix and
 * namespace declarations. It then checks the XML declaration and only after that writes the file;
 * currencyFileExists applies the same check to the saved copy. parseCurrencies and lastUpdate run
 * SAX element listeners on the saved file, and their plain element names match only because of
 * that stripping. parseCurrencies passes each feed currency through convertSelf with the CHF
 * entry, then puts CHF and EUR at the head of the list.
 */
package ch.rentatro.alertebudget.parsers;

import android.content.Context;
import android.os.AsyncTask;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import ch.rentatro.alertebudget.models.Currency;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;

public class CurrencyParser {
	/**
	 * Shared by all instances and used only by lastUpdate to parse the feed's time attribute.
	 */
	static SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
	Context context;
	public static final String ORIGINAL_CURRENCY = "EUR";
	public static final String TARGET_CURRENCY = "CHF";
	
	public static final String ECB_CURRENCY_FEED = "https://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml";
	
	static final String FILENAME = "currencies.xml";
	
	static final String FILE_SHOULD_START_WITH = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	/**
	 * Removed word for word from the downloaded text before it is saved, together with NAMESPACE.
	 * The stored file therefore has plain element names that match ROOT and CUBE without a
	 * namespace.
	 */
	static final String XMLNS = " xmlns:gesmes=\"http://www.gesmes.org/xml/2002-08-01\" xmlns=\"http://www.ecb.int/vocabulary/2002-08-01/eurofxref\""; 
	static final String NAMESPACE = "gesmes:";
	static final String ROOT = "Envelope";
	static final String CUBE = "Cube";
	static final String CURRENCY = "currency";
	static final String RATE = "rate";
	static final String DATE = "time";
	
	/**
	 * Set by the listener in parseCurrencies when the CHF entry is met, instead of adding that
	 * entry to the list.
	 */
	Currency targetCurrency;
	
	/**
	 * Cached after the first successful parse, so later calls to lastUpdate skip reading the file.
	 * A failed parse leaves it unset.
	 */
	Date lastUpdate;
	
	public CurrencyParser(Context context){
		this.context = context;
	}
	
	/**
	 * Returns null when parsing the saved file throws.
	 */
	public ArrayList<Currency> parseCurrencies(){
		InputStream raw = loadCurrencyFile();
		
		final ArrayList<Currency> currencies = new ArrayList<Currency>();
		
		RootElement root = new RootElement(ROOT);
		// Listens on the third nesting level of Cube, whose elements carry the currency and rate
		// attributes.
		Element currencyList =
				root.getChild(CUBE).getChild(CUBE).getChild(CUBE);

			currencyList.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					
					String currencyName = attributes.getValue(CURRENCY);
					// A rate that fails to parse falls back to 1 instead of dropping the currency.
					float rate = 1;
					try{
						rate = Float.parseFloat(attributes.getValue(RATE));
					} catch(NumberFormatException e){
					
					}
					
					Currency currency = new Currency(
							currencyName, rate
					);
					// The CHF entry is kept aside as the base for converting the others.
					if (currencyName.equals(TARGET_CURRENCY)){
						targetCurrency = currency;
					}
					else{
						currencies.add(currency);
					}
				}
			});
		try { /* Parse the XML */
		    Xml.parse(raw, Xml.Encoding.UTF_8, root.getContentHandler());
		    raw.close();
		} catch (Exception e) {
			closeFile(raw);
			return null;
		}
		
		
		// Runs only after the whole document is read, because targetCurrency is known only then.
		for (Currency c : currencies){
			c.convertSelf(targetCurrency);
		}
		// EUR is not among the listed entries. Since the feed's rates are per EUR, its rate
		// against CHF is the inverse: a CHF rate of 2 gives EUR 0.5. The CHF entry is then set to
		// 1.
		Currency originalCurrency = new Currency(ORIGINAL_CURRENCY, 1/targetCurrency.getRate());
		targetCurrency.setRate(1);
		// Inserting at index 0 twice leaves CHF first and EUR second, ahead of the feed order.
		currencies.add(0,originalCurrency);
		currencies.add(0,targetCurrency);
		
		return currencies;
	}
	
	/**
	 * Returns null rather than throwing when the file has never been saved. Callers must close the
	 * returned stream.
	 */
	public InputStream loadCurrencyFile(){
		FileInputStream in = null;
		try{
			in = context.openFileInput(FILENAME);
		}
		catch (FileNotFoundException e){
		}
		
		return in;
	}

	/**
	 * Accepts null and swallows close errors, so it can run in cleanup paths after a partial
	 * failure.
	 */
	private static void closeFile(Closeable in){
		try{
			if (in != null)
				in.close();
		}
		catch (IOException e){
		}
	}
	
	/**
	 * Checks only the first read of at most 2000 chars, with the same stripping and declaration
	 * check as the download. It does not validate the full document.
	 */
	public boolean currencyFileExists(){
		boolean toReturn = false;
		InputStream in = loadCurrencyFile();
		if (in != null){
			InputStreamReader isr = new InputStreamReader ( in );
			char[] inputBuffer= new char[2000];
			try{
				isr.read( inputBuffer );
				isr.close();
			}
			catch(IOException e){
				e.printStackTrace();
				return toReturn;
			}
			// Buffer slots left unfilled hold NUL characters, which trim removes along with
			// trailing whitespace.
			String readString = new String(inputBuffer);
			readString=readString.replace(NAMESPACE, "");
			readString=readString.replace(XMLNS, "");
			toReturn = readString.trim().startsWith(FILE_SHOULD_START_WITH);
		}
		
		return toReturn;
	}
	
	/**
	 * Returns Date(0) when parsing fails. That value is not cached, so the next call tries again.
	 */
	public Date lastUpdate(){
		
		if (lastUpdate != null)
			return lastUpdate;
		
		InputStream raw = loadCurrencyFile();
		
		RootElement root = new RootElement(ROOT);
		// The second Cube level carries the time attribute.
		Element timeElement =
				root.getChild(CUBE).getChild(CUBE);

			timeElement.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					String dateString = attributes.getValue(DATE);
					try {
						lastUpdate = FORMATTER.parse(dateString);
					} catch (ParseException e) {
						// Wrapped so that the error leaves the SAX callback; the catch below turns
						// it into the Date(0) result.
						throw new RuntimeException(e);
					}
				}
			});
		try { /* Parse the XML */
		    Xml.parse(raw, Xml.Encoding.UTF_8, root.getContentHandler());
		    raw.close();
		} catch (Exception e) {
			closeFile(raw);
			return new Date(0);
		}
		
		return lastUpdate;
		
	}
	
	public static abstract class OnDownloadCompleteListener{
		public abstract void onDownloadComplete(boolean succeeded);
	}
	
	/**
	 * params[0] must be the feed URL, such as ECB_CURRENCY_FEED.
	 */
	public static class AsyncCurrencyDownload extends AsyncTask<String, Void, Boolean>{
		
		private Context context;
		private OnDownloadCompleteListener listener;
		
		public AsyncCurrencyDownload(Context context){
			this(context, null);
		}
		
		public AsyncCurrencyDownload(Context context, OnDownloadCompleteListener listener){
			this.context = context;
			this.listener = listener;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean succeeded = true;
			InputStream raw = null;
			FileOutputStream fos = null;
			try {
				
				URL feedUrl = new URL(params[0]);
				raw = feedUrl.openConnection().getInputStream();
				
				InputStreamReader isr = new InputStreamReader ( raw );
				char[] inputBuffer= new char[2000];
				// The network may hand the feed over in several pieces: all are read.
				StringBuilder feed = new StringBuilder();
				for (int read = isr.read( inputBuffer ); read != -1; read = isr.read( inputBuffer ))
					feed.append(inputBuffer, 0, read);
				String readString = feed.toString();
				// This is the same stripping that currencyFileExists applies, so the saved file
				// parses with plain element names.
				readString=readString.replace(NAMESPACE, "");
				readString=readString.replace(XMLNS, "");

				readString = readString.trim();
				// A body without the XML declaration counts as a failure, and nothing is written.
				if (!readString.startsWith(FILE_SHOULD_START_WITH))
					throw new Exception();

				// Opened only now, so a failed download leaves the saved rates as they were.
				fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				fos.write(readString.getBytes());
				fos.close();
			}
			catch (Exception e){
				succeeded = false;
			}
			finally {
				// Runs after both success and failure. closeFile ignores null, so a failure before
				// either stream was opened is covered.
				closeFile(raw);
				closeFile(fos);
			}
			return succeeded;
		}
		
		 @Override
		 protected void onPostExecute(Boolean succeeded) {
			 if (listener != null)
				 listener.onDownloadComplete(succeeded);
		 }

	}
}
