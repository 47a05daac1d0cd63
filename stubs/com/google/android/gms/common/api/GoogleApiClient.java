package com.google.android.gms.common.api;

/**
 * Stand-in for the games service's sign-in client (the real service is not served here): no
 * account or server is reached. Sign-in succeeds unless a test sets {@link #refuseSignIn}.
 */
public class GoogleApiClient {

	/** Set only by a test, to have every sign-in refused. */
	public static boolean refuseSignIn = false;

	public interface ConnectionCallbacks {
		void onConnected();

		void onConnectionFailed();
	}

	private final ConnectionCallbacks callbacks;

	public GoogleApiClient(ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void connect() {
		if (refuseSignIn)
			callbacks.onConnectionFailed();
		else
			callbacks.onConnected();
	}
}
