// Stand-in for the ad library's banner view (com.google.android.gms.ads), which no registry here
// serves. An ad service is not rebuilt: it is a plain view that a layout holds, and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Empty here, while the ad library's loadAd requests a banner.
	 */
	public void loadAd(AdRequest request) {
	}
}
