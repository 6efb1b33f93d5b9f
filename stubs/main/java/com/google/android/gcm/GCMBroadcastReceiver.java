/*
 * Stand-in for the GCM client library's receiver (com.google.android.gcm), which no registry
 * serves. The manifest declares it; it passes the push service's intents on to the app's
 * GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService"));
		context.startService(intent);
	}
}
