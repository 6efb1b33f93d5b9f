/*
 * Spinner of currencies that fills its adapter from CurrencyParser when built, and whose selection
 * dialog can refresh the list by downloading rates and parsing them again. The dialog is created
 * lazily on the first showDialog call. Each refresh builds a new CurrencyAdapter, gives it to both
 * the spinner's own view and the dialog list, and selects the first entry when there is one.
 */
package ch.rentatro.views;

import android.content.Context;
import android.util.AttributeSet;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.adapters.CurrencyAdapter;
import ch.rentatro.alertebudget.adapters.RadioListAdapter;
import ch.rentatro.alertebudget.models.Currency;
import ch.rentatro.alertebudget.parsers.CurrencyParser;

import java.util.ArrayList;

public class CurrencySpinner extends ListSpinner {
	/**
	 * Java runs field initializers after super(...) returns, so context is read only once the
	 * superclass constructor has run.
	 */
	private String TITLE = context.getResources().getString(
			R.string.select_currency);

	public CurrencySpinner(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		CurrencyParser currencyParser = new CurrencyParser(context);
		ArrayList<Currency> currencies = currencyParser.parseCurrencies();

		setupCurrencyAdapter(currencies);
	}

	public void setupCurrencyAdapter(ArrayList<Currency> currencies) {

		// Clicks update the shown selection only after showDialog has created the dialog.
		CurrencyAdapter currencyAdapter = new CurrencyAdapter(context,
				currencies) {

			@Override
			public void onItemClick(int position) {
				if (listDialog != null) {
					showSelected();
				}
			}
		};

		// A null or empty list leaves the adapter with no selected position.
		if (currencies != null) {
			if (currencies.size() > 0) {
				currencyAdapter.setSelectedPosition(0);
			}
		}

		setAdapter(currencyAdapter);
	}

	@Override
	public Currency getSelectedItem() {
		return (Currency) super.getSelectedItem();
	}

	@Override
	public void showDialog() {
		if (listDialog == null) {
			listDialog = new RefreshListDialog(context);
			setAdapter(adapter);
			setTitle("Select currency");
		}

		listDialog.show();
		RefreshListView list = (RefreshListView) getDialog().getList();
		list.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				CurrencyParser.OnDownloadCompleteListener listener = new CurrencyParser.OnDownloadCompleteListener() {

					// Parses the currencies again whatever the success flag, then swaps in a new
					// adapter: the field, the spinner's child view and the dialog list all receive
					// it, so the closed spinner and the open list show the same selection.
					@Override
					public void onDownloadComplete(boolean success) {
						// reload the currencies and show them in the list
						CurrencyParser currencyParser = new CurrencyParser(
								context);
						ArrayList<Currency> currencies = currencyParser
								.parseCurrencies();

						RefreshListView list = ((RefreshListDialog) getDialog())
								.getListView();
						CurrencyAdapter adapter = new CurrencyAdapter(context,
								currencies) {
							@Override
							public void onItemClick(int position) {
								if (listDialog != null) {
									showSelected();
								}
							}
						};
						if (currencies != null && currencies.size() > 0) {
							adapter.setSelectedPosition(0);
						}
						CurrencySpinner.this.adapter = adapter;
						removeAllViews();
						addView(adapter.getSpinnerView(CurrencySpinner.this));
						list.setAdapter(adapter);
						list.onRefreshComplete("Last update: 00:00");
					}
				};

				// trigger download of currency
				CurrencyParser.AsyncCurrencyDownload currency = new CurrencyParser.AsyncCurrencyDownload(
						context, listener);
				currency.execute("http://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml");
			}
		});

		// An empty adapter, for example when parsing found no currencies, starts the download at
		// once instead of waiting for the user to refresh.
		if (getAdapter().getCount() == 0) {
			list.onRefresh();
		}
	}

	@Override
	public void setAdapter(RadioListAdapter adapter) {
		super.setAdapter(adapter);
	}
}
