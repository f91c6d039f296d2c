package com.google.android.gms.ads;

/** Stand-in for the mobile-ads listener. */
public abstract class AdListener {
	public void onAdLoaded() {
	}
}
