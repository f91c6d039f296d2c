package com.telnolix;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Owns the game-services client: connects on start unless the player signed out, connects when
 * the player asks, disconnects on sign-out and on stop, and tells its listener how sign-in went.
 */
public class GameHelper implements GoogleApiClient.ConnectionListener {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/** Error code of the last failed sign-in. */
	public static int EC = 0;

	private final GoogleApiClient mClient = new GoogleApiClient(this);
	private GameHelperListener mListener;
	/**
	 * Set by signOut and cleared only by a user-initiated sign-in; while it is set, onStart leaves
	 * the client disconnected.
	 */
	private boolean mSignedOut = false;

	public void setup(GameHelperListener listener) {
		// Must run before the client reports, or the callbacks below find no listener.
		mListener = listener;
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	public boolean isSignedIn() {
		return mClient.isConnected();
	}

	public void onStart(BaseGameActivity activity) {
		if (!mSignedOut) {
			mClient.connect();
		}
	}

	public void onStop() {
		mClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		mSignedOut = false;
		mClient.connect();
	}

	public void signOut() {
		mSignedOut = true;
		mClient.disconnect();
	}

	public void onConnected() {
		mListener.onSignInSucceeded();
	}

	public void onConnectionFailed(int errorCode) {
		// Static, so every helper shares it, and it keeps its value until the next failure.
		EC = errorCode;
		mListener.onSignInFailed();
	}
}
