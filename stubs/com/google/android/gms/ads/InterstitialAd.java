// Stand-in for the ad library's InterstitialAd (com.google.android.gms.ads), which no registry here
// serves. An ad service is not rebuilt: no ad server is reachable, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		// Fixed false here; the library reports true once an ad has loaded.
		return false;
	}

	public void show() {
	}
}
