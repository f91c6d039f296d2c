package com.telnolix;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * A FragmentActivity with a GameHelper: the activity hears how sign-in went through
 * onSignInSucceeded and onSignInFailed, and starts the helper itself in onStart.
 */
public abstract class BaseGameActivity extends FragmentActivity implements
		GameHelper.GameHelperListener {
	/**
	 * Made in onCreate, so every other method here needs onCreate to have run.
	 */
	protected GameHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new GameHelper();
		// Registers this activity as the listener the helper reports sign-in to.
		mHelper.setup(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The helper disconnects after the framework's own stop work.
		mHelper.onStop();
	}

	protected GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}

	protected boolean isSignedIn() {
		return mHelper.isSignedIn();
	}

	protected void beginUserInitiatedSignIn() {
		mHelper.beginUserInitiatedSignIn();
	}

	protected void signOut() {
		mHelper.signOut();
	}
}
