package com.game.leaderboardutils;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs in to the games service, on start when connect-on-start is set and whenever the player
 * asks, and reports the outcome to its listener.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final GameHelperListener listener;
	private final GoogleApiClient client;
	private boolean connectOnStart = true;

	public GameHelper(GameHelperListener listener) {
		this.listener = listener;
		this.client = new GoogleApiClient(this);
	}

	public void setConnectOnStart(boolean connectOnStart) {
		this.connectOnStart = connectOnStart;
	}

	public void onStart() {
		if (connectOnStart)
			client.connect();
	}

	public void beginUserInitiatedSignIn() {
		client.connect();
	}

	public GoogleApiClient getApiClient() {
		return client;
	}

	@Override
	public void onConnected() {
		listener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed() {
		listener.onSignInFailed();
	}
}
