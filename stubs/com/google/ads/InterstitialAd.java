/*
 * Stand-in for the ad SDK's interstitial (the real SDK is not served by any registry). It shows
 * no ad and makes no network call: a load is reported as received on the main thread, and show()
 * reports the ad as presented and then dismissed.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Posted, so a listener set just after the call still hears of it. */
	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onReceiveAd(InterstitialAd.this);
			}
		});
	}

	public void show() {
		if (listener != null) {
			listener.onPresentScreen(this);
			listener.onDismissScreen(this);
		}
	}
}
