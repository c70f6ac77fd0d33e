/*
 * Shows the warning screen with a banner ad. When its button handler runs, it stores the
 * "bypassWarning" preference and replaces itself with Flashlight. Flashlight checks that
 * preference in onCreate and sends the user back here until it is set.
 */
package com.quaberen.bestflashlightfree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Warning extends Activity {

	// --------------------------------------------------------
	// Custom Variables
	// --------------------------------------------------------

	String errorMessage = "An error occurred!";

	// --------------------------------------------------------
	// Visual Components
	// --------------------------------------------------------

	// The ad view
	private AdView adView;

	// --------------------------------------------------------
	// Event Handlers
	// --------------------------------------------------------

	/**
	 * Starts the Flashlight activity
	 * 
	 */
	public void StartFlashlightActivity (View v){

		try{
			// The file name and key must match the ones Flashlight reads.
			SharedPreferences settings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();		
			editor.putBoolean("bypassWarning", true);

			// commit writes synchronously, so the flag is stored before Flashlight's onCreate
			// reads it.
			editor.commit();

			finish();
			Intent nextActivity = new Intent(this,Flashlight.class);
			startActivity(nextActivity);

		} catch(Exception Ex){

			// On any failure the user stays on this screen and sees a generic message.
			Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate (Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		setContentView(R.layout.warning);

		// Make an ad request
		adView = this.findViewById(R.id.warningAd);    		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
}
