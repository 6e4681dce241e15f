// Stand-in for com.google.android.gcm.GCMBaseIntentService of the legacy GCM client library
// (gcm.jar), which no registry serves. It keeps the constructor and callbacks GCMIntentService
// uses; there is no GCM here, so every intent it is handed is passed to onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(getApplicationContext(), intent);
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
