/*
 * Shows an about page in a WebView, loading a bundled HTML asset chosen by the current app
 * language, on a black background with overlaid scrollbars. The title is read through the held
 * context, which starts as the application context and becomes the host activity once it exists.
 */
package ch.rentatro.alertebudget.fragments.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.rentatro.alertebudget.AlerteBudgetApplication;
import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.interfaces.LocalizationInterface;

public class AboutFragment extends ActionBarFragment {

	WebView frame;

	Context context;

	/**
	 * Falling back to the application context lets getTitle resolve its string before the fragment
	 * is attached to an activity.
	 */
	public AboutFragment() {
		this(AlerteBudgetApplication.getAppContext());
	}

	public AboutFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		frame = (WebView) inflater.inflate(R.layout.about_html_fragment, container, false);
		
		// set background
		frame.setBackgroundResource(R.color.black);

		// check language
		if (LocalizationInterface.getLanguage() == LocalizationInterface.Language.GERMAN) {
			frame.loadUrl("file:///android_asset/html/impressum_de.html");
		} else if (LocalizationInterface.getLanguage() == LocalizationInterface.Language.ITALIAN) {
			frame.loadUrl("file:///android_asset/html/impressum_it.html");
		} else {
			frame.loadUrl("file:///android_asset/html/impressum_fr.html");
		}

		// config layout process
		frame.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		return frame;
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);

		// From here on, getTitle reads its resources through the activity.
		context = getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public String getTitle() {
		return context.getResources().getString(R.string.about);
	}
}
