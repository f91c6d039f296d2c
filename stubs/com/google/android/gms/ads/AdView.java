package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the mobile-ads banner view. No ad network is reached: it shows a plain strip with
 * the word AD at the banner's size, and a load is reported to the listener on the main thread.
 */
public class AdView extends TextView {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setText("AD");
		setGravity(Gravity.CENTER);
		setTextColor(0xFF000000);
		setBackgroundColor(0xFFFFF59D);
	}

	public void setAdSize(AdSize size) {
		float dp = getResources().getDisplayMetrics().density;
		setMinWidth((int) (size.width * dp));
		setMinHeight((int) (size.height * dp));
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		listener = null;
	}
}
