package ch.rentatro.alertebudget.adapters;

import android.content.Context;

import ch.rentatro.alertebudget.models.Currency;

import java.util.List;

/**
 * RadioListAdapter of currencies, each shown by its name. The caller gives onItemClick.
 */
public abstract class CurrencyAdapter extends RadioListAdapter {

	public CurrencyAdapter(Context context, List<Currency> currencies) {
		super(context, currencies);
	}

	@Override
	public String getItemText(int position) {
		return ((Currency) objects.get(position)).getName();
	}
}
