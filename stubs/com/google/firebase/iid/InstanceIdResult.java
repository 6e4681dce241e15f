// Stand-in for com.google.firebase.iid.InstanceIdResult of the deprecated firebase-iid library,
// which this build does not use: see FirebaseInstanceId in this package.
package com.google.firebase.iid;

public class InstanceIdResult {

	private final String token;

	InstanceIdResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
