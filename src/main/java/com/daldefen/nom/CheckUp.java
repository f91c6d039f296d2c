/*
 * Checks the installed version against the version shown on the app's store page, and opens that
 * page for updating or rating. web_update fetches and parses the page, and value turns both
 * version strings into numbers it can compare. The result lands in the static updateStat, which
 * every instance shares and which installUpdate and other classes read. Each constructor call
 * resets that shared result to ERROR_UPDATE, so a check has to run after construction before
 * installUpdate will act.
 */
package com.daldefen.nom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class CheckUp {
	/*######### UPDATE #############*/

	private Context context;
	
	protected static final int NEW_UPDATE = 0;
	protected static final int NO_UPDATE = 1;
	protected static final int ERROR_UPDATE = 2;

	protected static final int INFO_S1 = 0;
	protected static final int INFO_S2 = 1;
	protected static final int INFO_S3 = 2;
	protected static final int INFO_S4 = 3;

	protected static int updateStat;

	private static final String package_name = "com.daldefen.nom";

	// the setting nom.store.url points the store page elsewhere, such as a stand-in on this machine
	private static final String PLAY_STORE_URL = System.getProperty("nom.store.url",
			"https://play.google.com/store/apps/details?id=");

	public CheckUp(Context c) {
		context = c;
		updateStat = ERROR_UPDATE;
    }
	
	/**
	 * Returns at once when an update has already been found, so later calls make no network
	 * request. Any failure ends in ERROR_UPDATE: no network, a missing version element (first()
	 * gives null), or a version that is not numeric.
	 */
	private int web_update() {
		if (updateStat == NEW_UPDATE) {
			return updateStat;
		}
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					package_name, 0);
			String version = info.versionName;
			boolean Upd = true;
			String newVersion;

			StringBuffer link = new StringBuffer();
			
			link.append(PLAY_STORE_URL).append(package_name).append("&hl=en");
			
			Document doc = Jsoup.connect(link.toString())
					.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.referrer("http://www.google.com")
					.timeout(10000).get();

			newVersion = doc.select("div[itemprop=softwareVersion]").first().ownText();

			
			// Equal versions count as no update; only a strictly larger store version gives
			// NEW_UPDATE.
			if (value(version) >= value(newVersion)) {
				Upd = false;
			}

			if (!Upd) {
				updateStat = NO_UPDATE;
			} else {
				updateStat = NEW_UPDATE;
			}
		} catch (Exception e) {
			e.printStackTrace();
			updateStat = ERROR_UPDATE;
		}
		return updateStat;
	}

	/**
	 * Splits at the last dot and multiplies everything before it by 100, so "1.2.3" gives
	 * (1*100+2)*100+3 = 10203. Each part must be plain digits, or Long.valueOf throws.
	 */
	private long value(String string) {
		string = string.trim();
		if (string.contains(".")) {
			final int index = string.lastIndexOf(".");
			return value(string.substring(0, index)) * 100
					+ value(string.substring(index + 1));
		} else {
			return Long.valueOf(string);
		}
	}

	protected void checkUpAndInform() {
		updateStat = web_update();
	}


	protected void installUpdate() {
		if (CheckUp.updateStat == NEW_UPDATE) {

			StringBuffer link = new StringBuffer();
			
			link.append(PLAY_STORE_URL).append(package_name).append("&hl=en");
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(link.toString()));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
					Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	protected static void rateUs(Context context) {
		StringBuffer link = new StringBuffer();
		
		link.append(PLAY_STORE_URL).append(package_name).append("&hl=en");
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(link.toString()));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
