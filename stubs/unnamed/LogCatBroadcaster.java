package unnamed;

import android.content.Context;

/**
 * Stand-in for the IDE's log relay, which forwards the app's log to the IDE on the phone. Here the
 * log already goes where the host shows it, so there is nothing to start.
 */
public class LogCatBroadcaster {
	/**
	 * Starts nothing here, unlike the relay, which begins forwarding the log.
	 */
	public static void start(Context context) {
	}
}
