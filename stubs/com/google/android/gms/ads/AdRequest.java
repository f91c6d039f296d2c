package com.google.android.gms.ads;

/** Stand-in for the mobile-ads request; the stand-in banner needs nothing from it. */
public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
