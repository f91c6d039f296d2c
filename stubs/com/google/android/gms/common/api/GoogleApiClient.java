package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the game-services client. There is no sign-in service here: connect signs the
 * local player in and reports it on the main thread, as the service would, unless a test has set
 * failWith, the error code the next connects fail with.
 */
public class GoogleApiClient {
	public interface ConnectionListener {
		void onConnected();

		void onConnectionFailed(int errorCode);
	}

	/** Error code the next connects fail with; 0 lets them sign the player in. */
	public static int failWith = 0;

	/** The player that signs in on this device. */
	public final String playerId = "local_player";

	private final ConnectionListener listener;
	private boolean connected;

	public GoogleApiClient(ConnectionListener listener) {
		this.listener = listener;
	}

	public void connect() {
		final int errorCode = failWith;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				connected = errorCode == 0;
				if (connected) {
					listener.onConnected();
				} else {
					listener.onConnectionFailed(errorCode);
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
