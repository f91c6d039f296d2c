package com.telnolix;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
