/*
 * Stand-in for the GCM client library (com.google.android.gcm), which no registry serves. Written
 * from the app's callers: it keeps the id the push service gave and asks the push service for one.
 * The push service itself is not rebuilt: a test or run plays it by sending its intents.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class GCMRegistrar {

	static final String PREFS_NAME = "gcm_registration";
	static final String REGISTRATION_ID = "registration_id";
	public static final String REGISTER_ACTION = "com.google.android.c2dm.intent.REGISTER";
	public static final String PUSH_SERVICE_PACKAGE = "com.google.android.gsf";

	private GCMRegistrar() {
	}

	/**
	 * The id the push service gave, "" before.
	 */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
	}

	/**
	 * Sends the registration request to the push service; its answer arrives as a REGISTRATION
	 * intent through GCMBroadcastReceiver.
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(REGISTER_ACTION);
		intent.setPackage(PUSH_SERVICE_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra("sender", String.join(",", senderIds));
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(REGISTRATION_ID, regId).commit();
	}
}
