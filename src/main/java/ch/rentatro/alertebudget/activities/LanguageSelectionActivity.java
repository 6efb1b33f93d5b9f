/*
 * First-run screen offering French, German and Italian. Each button carries its Language as a view
 * tag. Tapping a button remembers that language and opens a confirmation dialog written in it.
 * Confirming stores the language, registers for GCM push messages if no registration id exists
 * yet, and replaces this screen with TabActivity. Cancelling only closes the dialog, so another
 * language can be picked.
 */
package ch.rentatro.alertebudget.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.interfaces.LocalizationInterface;
import ch.rentatro.views.FontButton;
import ch.rentatro.views.FontView;
import ch.rentatro.views.IcsDialog;

import com.google.android.gcm.GCMRegistrar;

public class LanguageSelectionActivity extends Activity {
	
	/**
	 * Sender id passed to GCMRegistrar.register; the resulting registration id is delivered to
	 * GCMIntentService.onRegistered.
	 */
	private final static String DEBUG_SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Replaced on every tap and shared with the listeners, which always dismiss the most recently
	 * shown dialog.
	 */
	IcsDialog dialog;
	/**
	 * Set before the dialog opens and read by setLanguageListener when the user confirms.
	 */
	LocalizationInterface.Language selectedLanguage;
	
	@Override
	public void onCreate( Bundle savedState ){ 
		super.onCreate(savedState);
		this.setContentView(R.layout.language_selection_activity);
		FontButton french = (FontButton)findViewById(R.id.french);
		FontButton german = (FontButton)findViewById(R.id.german);
		FontButton italian = (FontButton)findViewById(R.id.italian);
		french.setTag(LocalizationInterface.Language.FRENCH);
		german.setTag(LocalizationInterface.Language.GERMAN);
		italian.setTag(LocalizationInterface.Language.ITALIAN);
		french.setOnClickListener(dialogListener);
		german.setOnClickListener(dialogListener);
		italian.setOnClickListener(dialogListener);
	}
	
	/**
	 * Field initializers run during construction, before onCreate, so this listener is already set
	 * when the buttons are wired up.
	 */
	private View.OnClickListener dialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View button) {
			LocalizationInterface.Language tag =  (LocalizationInterface.Language) button.getTag();
			selectedLanguage = tag;
			LanguageSelectionActivity.this.showDialog(tag);
		}
	};
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};
	
	
	private View.OnClickListener setLanguageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Saving before registering means a registration started here reports the chosen
			// language as preferredLanguage.
			LocalizationInterface.setLanguage(selectedLanguage);
			registerGCM();
			dialog.dismiss();
			// Finishing this screen keeps it off the back stack, so back from TabActivity does not
			// return here.
			finish();
			startActivity(new Intent(LanguageSelectionActivity.this, TabActivity.class));
		}
	};

	private void showDialog(LocalizationInterface.Language language) {
		dialog = new IcsDialog(this);
		FontView content = (FontView) getLayoutInflater().inflate(R.layout.text_dialog, null);
		// Title, message and cancel label come from strings in the chosen language, while the OK
		// label is the platform's own string.
		switch (language) {
		case FRENCH:
			dialog.setTitle(getString(R.string.language_confirmation_title_fr));
			content.setText(getString(R.string.language_confirmation_msg_fr));
			dialog.addButton(getString(R.string.language_confirmation_cancel_fr), cancelListener);
			dialog.addButton(getString(android.R.string.ok), setLanguageListener);
			break;
		case GERMAN:
			dialog.setTitle(getString(R.string.language_confirmation_title_de));
			content.setText(getResources().getString(R.string.language_confirmation_msg_de));
			dialog.addButton(getString(R.string.language_confirmation_cancel_de), cancelListener);
			dialog.addButton(getString(android.R.string.ok), setLanguageListener);
			break;
		case ITALIAN:
			dialog.setTitle(getString(R.string.language_confirmation_title_it));
			content.setText(getString(R.string.language_confirmation_msg_it));
			dialog.addButton(getString(R.string.language_confirmation_cancel_it), cancelListener);
			dialog.addButton(getString(android.R.string.ok), setLanguageListener);
			break;

		default:
			break;
		}
		dialog.setContent(content);
		dialog.show();
	}
	
	private void registerGCM() {
        final String regId = GCMRegistrar.getRegistrationId(this);
        // An empty id means nothing is registered yet; an existing id is only logged and no new
        // request is made.
        if (regId.equals("")) {
        	GCMRegistrar.register(this, DEBUG_SENDER_ID);
        } else {
            Log.d("Alerte Budget GCM", "Already registered with id:"+ regId);
        }
}

	
}
