// Stand-in for com.google.firebase.iid.FirebaseInstanceId of the deprecated firebase-iid library.
// The real token comes from Google's push service, which no machine here reaches. This one makes
// a token on this machine once (UUID-based), keeps it in its own SharedPreferences file of the
// application, and hands it out through a completed play-services Task.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final String PREF_NAME = "local_instance_id";
	private static final String KEY_TOKEN = "token";

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public Task<InstanceIdResult> getInstanceId() {
		// Callers hand in no Context, so the running application is used.
		SharedPreferences sp = ActivityThread.currentApplication().getSharedPreferences(PREF_NAME, 0);
		String token = sp.getString(KEY_TOKEN, null);
		if (token == null) {
			token = "local-" + UUID.randomUUID();
			sp.edit().putString(KEY_TOKEN, token).commit();
		}
		return Tasks.forResult(new InstanceIdResult(token));
	}
}
