package com.game.leaderboardutils;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Activity that signs in to the games service through a {@link GameHelper} and hears the outcome
 * in onSignInSucceeded or onSignInFailed.
 */
public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {

	protected GameHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new GameHelper(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHelper.onStart();
	}

	protected GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}

	protected void beginUserInitiatedSignIn() {
		mHelper.beginUserInitiatedSignIn();
	}
}
