// Stand-in for the ad library's AdRequest (com.google.android.gms.ads), which no registry here
// serves. An ad service is not rebuilt: a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
