/*
 * On any broadcast it receives, shows a long "restarting package" toast and asks the
 * ActivityManager to restart this app's package.
 */
package com.daldefen.nom;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AppStatusReceiver extends BroadcastReceiver {
	private int dummy;

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "restarting package", Toast.LENGTH_LONG).show();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.restartPackage("com.daldefen.nom");

	}

	protected void dummyProc() {
		for (int i = 0; i < 999; i++)
			dummy = i + 9;
	}

}
