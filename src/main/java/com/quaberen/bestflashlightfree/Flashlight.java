/*
 * Runs a single-screen flashlight that uses either the camera LED or the full-screen image as its
 * light source, with timed modes and a Morse code sender. Each mode handler first stops whatever
 * ran before it by cancelling the shared modeTimer and interrupting morseThread. It then sets the
 * LED through setTorch and starts its own CountDownTimer or thread. Morse text is split into
 * one-character strings in morseChars and looked up in morseTable through getMorseCode. A
 * background thread plays the code and posts each screen or LED change back to the UI thread.
 * onCreate redirects to Warning until a stored flag is set, and the back button and leaving the
 * app switch the LED off and release the camera.
 */
package com.quaberen.bestflashlightfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.Random;

public class Flashlight extends Activity{

	// ---------------------------------------------------------
	// Custom Variables
	// ---------------------------------------------------------

	// The camera object for use when applicable
	Camera camera;

	/**
	 * Re-read from the camera on every setTorch call on releases before API 23, just before the
	 * flash mode is changed.
	 */
	Camera.Parameters cameraParameters;

	// The camera manager used for torch control
	CameraManager cameraManager;
	/**
	 * Set in onCreate to the first id the camera service lists; used only on API 23 and later.
	 */
	String cameraId;

	// The current morse message
	String currentMorse;

	// A popup window that allows access to various preset modes
	PopupWindow lightModesPopup;

	// The characters in the message
	String[] morseChars;

	// Lookup table of characters and their Morse code
	String[][] morseTable;

	// Status of toggle
	boolean strobeOn;
	/**
	 * True while the Morse text field and its three buttons are hidden; toggleMORSEMODE flips it
	 * and each mode handler sets it back to true.
	 */
	boolean morseButtonsHidden;
	/**
	 * True when the light modes popup is not showing; toggleLIGHTMODES reads it to decide between
	 * dismissing the popup and creating a new one.
	 */
	boolean lightModesHidden;
	/**
	 * Limits the LED unsupported or failed message to once per activity instance.
	 */
	boolean ledMessageShown;

	// A timer for multi mode use
	CountDownTimer modeTimer;

	// The Morse thread last started, interrupted when a mode or message starts or the app closes
	Thread morseThread;

	// Empty string
	String emptyText = "";

	// The previous random color
	int lastColor;

	// The number of times the back button has been pressed
	int backPressCount = 0;

	// The number of times the light modes popup was closed
	int popupCounter = 0;

	// --------------------------------------------------------
	// Visual Components
	// --------------------------------------------------------

	// The display screen image
	ImageView mainImage;

	// User input for morse translation
	EditText morseText;

	// Window parameters
	WindowManager.LayoutParams windowParams;

	// Buttons
	Button helpModeButton;
	Button ledModeButton;
	Button strobeModeButton;
	Button crazyModeButton;
	Button randomModeButton;
	Button taxiModeButton;
	Button morseModeButton;
	Button lightModesButton;
	Button morseHelpButton;
	Button morseLcdButton;
	Button morseLedButton;

	// Text that changes depending on mode
	TextView directions;

	// ------------------------------------------------------
	// Custom Methods
	// ------------------------------------------------------

	/**
	 * Turns the light on or off depending on current model
	 * 
	 */
	private void setTorch(String whatMode){

		try{

			// API 23 and later switch the torch through CameraManager without holding the camera;
			// older releases open the Camera and change its flash mode.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){

				// Only the mode string "LED" switches the light on; every other value the callers
				// pass, such as "STROBE", "MorseLCD" or "LEDOff", switches it off.
				if (whatMode=="LED"){

					cameraManager.setTorchMode(cameraId, true);

				} else {

					cameraManager.setTorchMode(cameraId, false);

				}

			} else{

				// The camera is opened lazily and kept open; onBackPressed and onUserLeaveHint
				// release it and null the field, so the next call here reopens it.
				if (camera==null){

					camera = Camera.open();

				}

				cameraParameters = camera.getParameters();

				List<String> flashModes = cameraParameters.getSupportedFlashModes();

				// Torch mode is preferred, with FLASH_MODE_ON as the fallback; a null list means
				// the camera offers no flash control, which leads to the toast below.
				if (flashModes != null && flashModes.contains(Parameters.FLASH_MODE_TORCH)) {

					if (whatMode=="LED"){

						cameraParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);

					} else {

						cameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
					}

					camera.setParameters(cameraParameters);
					camera.startPreview();

				} else if (flashModes != null && flashModes.contains(Parameters.FLASH_MODE_ON)) {

					if (whatMode=="LED"){

						cameraParameters.setFlashMode(Parameters.FLASH_MODE_ON);

					} else {

						cameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
					}

					camera.setParameters(cameraParameters);
					camera.startPreview();

				} else {

					// The toast is shown once per activity instance, so strobe and Morse modes
					// that call this many times a second do not queue repeated toasts.
					if (ledMessageShown==false){

						Toast.makeText(getApplicationContext(), "LED mode currently not supported for your model.", Toast.LENGTH_LONG).show();
						ledMessageShown=true;
					}
				}
			}

		} catch(Exception Ex){

			// Failures share the same once-only flag, so after either toast no further LED
			// messages appear.
			if (ledMessageShown==false){

				Toast.makeText(getApplicationContext(), "The LED could not be switched.", Toast.LENGTH_LONG).show();
				ledMessageShown=true;
			}
		}
	}

	/**
	 * Randomly chooses a color to display on screen
	 * 
	 */
	private int randomColor(){

		// Picks one of seven colors uniformly and, if it equals lastColor, recurses to draw again,
		// so two consecutive calls never return the same color. Each draw repeats with a chance of
		// one in seven, so the recursion stays shallow. A failure returns 0.
		int finalColor=0;
		int newColor=0;

		try{

			int[] arrColors = {Color.BLUE, Color.RED, Color.GREEN, Color.GRAY, 		                    
					Color.CYAN, Color.YELLOW, Color.MAGENTA};

			int colorIndex = new Random().nextInt(arrColors.length);
			newColor = arrColors[colorIndex];

			if (newColor==lastColor){

				finalColor = randomColor();

			} else {

				finalColor = newColor;

				// Only an accepted color is remembered; a rejected draw leaves lastColor
				// unchanged.
				lastColor=finalColor;
			}

		} catch(Exception Ex){

			finalColor=0;
		}

		return finalColor;
	}

	/**
	 * Finds the associated Morse code to the letter or number
	 * 
	 */
	public String getMorseCode(char desiredCode){

		// Scans all 36 rows without stopping early and keeps the matching row's code. A character
		// not in the table, such as a lowercase letter or punctuation, yields the empty string;
		// the playback threads only pass 'A' to 'Z' and '0' to '9'.
		String morseCode="";

		try{

			for (int i=0;i<morseTable.length;i++){

				if (desiredCode==morseTable[i][0].charAt(0)){

					morseCode=morseTable[i][1];
				}
			}

		} catch (Exception ex){

			ex.printStackTrace();
			morseCode="";
		}

		return morseCode;
	}

	/**
	 * Initializes all letters and numbers for Morse Code
	 * 
	 */
	public void initMorseTable (){

		// Letters
		morseTable[0][0] = "A";
		// The table must already be allocated with at least 36 rows. Letters fill rows 0 to 25 and
		// digits fill rows 26 to 35, with the one-character key in column 0 and its dots and
		// dashes in column 1.
		morseTable[0][1] = ".-";

		morseTable[1][0] = "B";
		morseTable[1][1] = "-...";

		morseTable[2][0] = "C";
		morseTable[2][1] = "-.-.";

		morseTable[3][0] = "D";
		morseTable[3][1] = "-..";

		morseTable[4][0] = "E";
		morseTable[4][1] = ".";

		morseTable[5][0] = "F";
		morseTable[5][1] = "..-.";

		morseTable[6][0] = "G";
		morseTable[6][1] = "--.";

		morseTable[7][0] = "H";
		morseTable[7][1] = "....";

		morseTable[8][0] = "I";
		morseTable[8][1] = "..";

		morseTable[9][0] = "J";
		morseTable[9][1] = ".---";

		morseTable[10][0] = "K";
		morseTable[10][1] = "-.-";

		morseTable[11][0] = "L";
		morseTable[11][1] = ".-..";

		morseTable[12][0] = "M";
		morseTable[12][1] = "--";

		morseTable[13][0] = "N";
		morseTable[13][1] = "-.";

		morseTable[14][0] = "O";
		morseTable[14][1] = "---";

		morseTable[15][0] = "P";
		morseTable[15][1] = ".--.";

		morseTable[16][0] = "Q";
		morseTable[16][1] = "--.-";

		morseTable[17][0] = "R";
		morseTable[17][1] = ".-.";

		morseTable[18][0] = "S";
		morseTable[18][1] = "...";

		morseTable[19][0] = "T";
		morseTable[19][1] = "-";

		morseTable[20][0] = "U";
		morseTable[20][1] = "..-";

		morseTable[21][0] = "V";
		morseTable[21][1] = "...-";

		morseTable[22][0] = "W";
		morseTable[22][1] = ".--";

		morseTable[23][0] = "X";
		morseTable[23][1] = "-..-";

		morseTable[24][0] = "Y";
		morseTable[24][1] = "-.--";

		morseTable[25][0] = "Z";
		morseTable[25][1] = "--..";

		// Numbers
		morseTable[26][0] = "0";
		morseTable[26][1] = "-----";

		morseTable[27][0] = "1";
		morseTable[27][1] = ".----";

		morseTable[28][0] = "2";
		morseTable[28][1] = "..---";

		morseTable[29][0] = "3";
		morseTable[29][1] = "...--";

		morseTable[30][0] = "4";
		morseTable[30][1] = "....-";

		morseTable[31][0] = "5";
		morseTable[31][1] = ".....";

		morseTable[32][0] = "6";
		morseTable[32][1] = "-....";

		morseTable[33][0] = "7";
		morseTable[33][1] = "--...";

		morseTable[34][0] = "8";
		morseTable[34][1] = "---..";

		morseTable[35][0] = "9";
		morseTable[35][1] = "----.";
	}

	/**
	 * Display the morse code on the screen
	 * 
	 */
	private class MorseScreenThread extends Thread 
	{

		/**
		 * Holds the view to flash; the thread itself only sleeps and posts color changes, because
		 * views may be changed only on the UI thread.
		 */
		final ImageView screenView;

		public MorseScreenThread(ImageView screen)
		{
			this.screenView = screen;
		}

		private void setScreenColor(final int color) 
		{	
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					screenView.setBackgroundColor(color);
				}
			});
		}

		@Override
		public void run() 
		{
			// An interrupt from a new mode, a new message or the back button arrives during one of
			// the sleeps and leaves the whole loop through the catch below, so the screen keeps
			// whatever color was last posted.
			try {

				// Timing uses 100 ms units: a 100 ms gap before every symbol, 100 ms lit for a
				// dot, 300 ms lit for a dash, 300 ms after each letter and 700 ms for any other
				// character. For "E" that is 500 + 100 + 100 + 300 = 1000 ms.
				Thread.sleep(500);

				for (int i=0;i<morseChars.length;i++){

					// Any character other than 'A' to 'Z' and '0' to '9', including a space,
					// punctuation or a non-ASCII letter left after toUpperCase, becomes a 700 ms
					// pause. Each element is non-empty only because the start handlers reject
					// empty text.
					if (morseChars[i].charAt(0)>='A' && morseChars[i].charAt(0)<='Z' || morseChars[i].charAt(0)>='0' && morseChars[i].charAt(0)<='9'){

						currentMorse = getMorseCode(morseChars[i].charAt(0));
						// The lookbehind on \G splits after every character, so "-.-." becomes
						// ["-", ".", "-", "."].
						String[] letterSymbols = currentMorse.split("(?<=\\G.{1})");

						for (int x=0;x<letterSymbols.length;x++){

							Thread.sleep(100);

							// Each element is a single character, so at most one of these two
							// checks matches per symbol.
							if (letterSymbols[x].contains("-")){

								setScreenColor(Color.WHITE);

								Thread.sleep(300);

								setScreenColor(Color.BLACK);
							}

							if (letterSymbols[x].contains(".")){

								setScreenColor(Color.WHITE);

								Thread.sleep(100);

								setScreenColor(Color.BLACK);
							}
						}

						Thread.sleep(300);

					} else {

						Thread.sleep(700);
					}
				}
			} catch(InterruptedException e) {

			}
		}
	}


	/**
	 * Display the morse code with the LED
	 * 
	 */
	public class MorseLedThread extends Thread 
	{

		private void setLedState(final boolean state) 
		{	
			// The LED switch is posted to the UI thread, so setTorch and its camera calls run
			// there rather than on this thread.
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					if (state==true){

						setTorch("LED");

					} else {

						setTorch("LEDOff");
					}
				}
			});
		}

		@Override
		public void run() 
		{
			try {

				// Uses the same 100 ms unit timing as MorseScreenThread, with the LED in place of
				// the white screen.
				Thread.sleep(500);

				for (int i=0;i<morseChars.length;i++){

					if (morseChars[i].charAt(0)>='A' && morseChars[i].charAt(0)<='Z' || morseChars[i].charAt(0)>='0' && morseChars[i].charAt(0)<='9'){

						currentMorse = getMorseCode(morseChars[i].charAt(0));
						String[] letterSymbols = currentMorse.split("(?<=\\G.{1})");

						for (int x=0;x<letterSymbols.length;x++){

							Thread.sleep(100);

							if (letterSymbols[x].contains("-")){

								setLedState(true);

								Thread.sleep(300);

								setLedState(false);
							}

							if (letterSymbols[x].contains(".")){

								setLedState(true);

								Thread.sleep(100);

								setLedState(false);
							}
						}

						Thread.sleep(300);

					} else {

						Thread.sleep(700);
					}
				}
			} catch (InterruptedException e){

			}
		}
	}

	// ------------------------------------------------------
	// Event Handlers
	// ------------------------------------------------------

	/**
	 * Closes the popup containing the light modes
	 * 
	 */
	public void closePOPUP(View v){

		try{

			if (lightModesPopup!=null){

				lightModesPopup.dismiss();
			}    	

			// Resets the toggle state so the next toggleLIGHTMODES call opens the popup again.
			lightModesButton.setBackgroundResource(R.drawable.light);
			lightModesHidden=true;

			// Counts closes made through this handler. Closes 1 and 2 only raise the count. Close
			// 3 resets it to 0 and shows the interstitial if it has loaded; otherwise it requests
			// a new ad.
			popupCounter++;

			if (popupCounter>=3){

				popupCounter=0;

				if (interstitialAd.isLoaded())
					interstitialAd.show();
				else {

					interstitialAd.loadAd(interstitialRequest);

					// Retry on the next close
					popupCounter=2;
				}    	 		
			}

		} catch (Exception ex){

			// Ignore
		}
	}

	/**
	 * Flash random colors for one minute
	 */
	public void crazyMODE(View v){

		try{

			// Like the other mode handlers, this hides the Morse controls and closes the popup
			// first. It then stops the previous timer and Morse thread so the previous mode stops
			// changing the screen or LED.
			morseHelpButton.setVisibility(View.INVISIBLE);
			morseLedButton.setVisibility(View.INVISIBLE);
			morseLcdButton.setVisibility(View.INVISIBLE);
			morseText.setVisibility(View.INVISIBLE);

			morseModeButton.setBackgroundResource(R.drawable.morse);

			morseButtonsHidden=true;

			if (lightModesPopup!=null){

				lightModesPopup.dismiss();

				lightModesButton.setBackgroundResource(R.drawable.light);
				lightModesHidden=true;
			}

			if (modeTimer!=null){

				modeTimer.cancel();
			}

			if (morseThread!=null)
				morseThread.interrupt();

			// Any mode name other than "LED" switches the LED off, so this mode lights only the
			// screen.
			setTorch("CRAZY");

			// Ticks every 100 ms for 60 s, about 600 color changes, then leaves the screen white;
			// a later mode cancels it through modeTimer.
			modeTimer = new CountDownTimer (60000, 100){

				public void onTick(long millisUntilFinished){

					mainImage.setBackgroundColor(randomColor());
				}

				public void onFinish(){

					mainImage.setBackgroundColor(Color.WHITE);
				}
			}.start();

		} catch (Exception ex){

			// Ignore
		}
	}

	/**
	 * Blink the help image
	 */
	public void helpMODE(View v){

		try{

			morseHelpButton.setVisibility(View.INVISIBLE);
			morseLedButton.setVisibility(View.INVISIBLE);
			morseLcdButton.setVisibility(View.INVISIBLE);
			morseText.setVisibility(View.INVISIBLE);
			// The directions text stays hidden during the blink and is shown again in onFinish or
			// by toggleLIGHTMODES.
			directions.setVisibility(View.INVISIBLE);

			morseModeButton.setBackgroundResource(R.drawable.morse);

			morseButtonsHidden=true;

			if (lightModesPopup!=null){

				lightModesPopup.dismiss();

				lightModesButton.setBackgroundResource(R.drawable.light);
				lightModesHidden=true;
			}

			if (modeTimer!=null){

				modeTimer.cancel();
			}

			if (morseThread!=null)
				morseThread.interrupt();

			setTorch("HELP");

			// Alternates two drawables every 200 ms. timeCount starts at 0 and toggles between 0
			// and 1, so the first tick shows the black image.
			modeTimer = new CountDownTimer (60000, 200){

				int timeCount;

				public void onTick(long millisUntilFinished){

					switch (timeCount){

					case 0:

						mainImage.setBackgroundResource(R.drawable.helpblack);
						timeCount++;   
						break;

					case 1:

						mainImage.setBackgroundResource(R.drawable.helpred);
						timeCount=0;
						break;
					}
				}

				public void onFinish(){

					mainImage.setBackgroundColor(Color.WHITE);
					directions.setVisibility(View.VISIBLE);
				}
			}.start();     

		} catch(Exception ex){

			// Ignore
		}
	}

	/**
	 * Turns the LED on
	 */
	public void ledMODE(View v){

		try{

			morseHelpButton.setVisibility(View.INVISIBLE);
			morseLedButton.setVisibility(View.INVISIBLE);
			morseLcdButton.setVisibility(View.INVISIBLE);
			morseText.setVisibility(View.INVISIBLE);

			morseModeButton.setBackgroundResource(R.drawable.morse);

			morseButtonsHidden=true;

			if (lightModesPopup!=null){

				lightModesPopup.dismiss();

				lightModesButton.setBackgroundResource(R.drawable.light);
				lightModesHidden=true;
			}

			if (modeTimer!=null){

				modeTimer.cancel();
			}

			if (morseThread!=null)
				morseThread.interrupt();

			// Black screen with the LED on; no timer runs, so the light stays on until another
			// mode, the back button or leaving the app switches it off.
			mainImage.setBackgroundColor(Color.BLACK);

			setTorch("LED");

		} catch(Exception ex){

			// Ignore
		}
	}

	@Override
	public void onBackPressed(){

		// Closing needs two presses. The first press only shows a toast and raises the count, and
		// nothing else resets the count, so the second press may come any time later.
		if (backPressCount>=1){

			if (modeTimer!=null){

				modeTimer.cancel();
			}

			if (morseThread!=null)
				morseThread.interrupt();

			// Order matters here: switching off first uses the still-open camera, while releasing
			// first would make setTorch reopen it on older releases.
			setTorch("LEDOff");

			if (camera!=null){

				camera.release();
				camera=null;
			}

			finish();
			mainImage.setBackgroundColor(Color.WHITE);

			backPressCount=0;

			// Return to the home screen
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);

		} else {

			Toast.makeText(this, "Press the back button again to close the application.", Toast.LENGTH_SHORT).show();
			backPressCount++;
		}
	}

	@Override
	public void onCreate (Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		setContentView(R.layout.flashlight);

		// Any exception during setup, such as an empty camera id list, is swallowed and leaves
		// later fields unset; most handlers below wrap their work in their own catch blocks.
		try{

			// Until Warning stores the bypass flag, this activity finishes at once and opens
			// Warning. None of the setup below runs for that instance.
			SharedPreferences settings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
			boolean warningBypassed = settings.getBoolean("bypassWarning", false);

			if (warningBypassed!=true){

				finish();

				Intent nextActivity = new Intent(this,Warning.class);
				startActivity(nextActivity);

			} else {

				// Set the max brightness
				windowParams = getWindow().getAttributes();
				// Full brightness for this window only.
				windowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
				getWindow().setAttributes(windowParams);

				// Make an ad request
				adView = this.findViewById(R.id.flashlightAd);    		
				adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);

				// Interstitial ads
				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				interstitialRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(interstitialRequest); 

				// Set the boolean values
				morseButtonsHidden=true;
				lightModesHidden=true;
				ledMessageShown=false;

				morseHelpButton = findViewById(R.id.btnMORSEHELP);
				morseLedButton = findViewById(R.id.btnMORSELED);
				morseLcdButton = findViewById(R.id.btnMORSELCD);
				morseModeButton = findViewById(R.id.btnMORSEMODE);
				lightModesButton = findViewById(R.id.btnLIGHTMODES);
				ledModeButton = findViewById(R.id.btnLEDMODE);
				helpModeButton = findViewById(R.id.btnHELPMODE);
				strobeModeButton = findViewById(R.id.btnSTROBEMODE);
				crazyModeButton = findViewById(R.id.btnCRAZYMODE);
				randomModeButton = findViewById(R.id.btnRANDOMMODE);
				taxiModeButton = findViewById(R.id.btnTAXIMODE);

				morseText = findViewById(R.id.morseCodeText);

				mainImage = findViewById(R.id.MainImage);

				directions = findViewById(R.id.directions);

				// Must be allocated before initMorseTable, which writes all 36 rows.
				morseTable = new String[36][2];

				initMorseTable();

				// On API 23 and later the first camera id is used for the torch; older releases
				// open the camera here so the first setTorch call finds it ready.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
					cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
					cameraId = cameraManager.getCameraIdList()[0];
				} else {
					if (camera==null){
						camera = Camera.open();
					}
				}
			}

		} catch (Exception Ex) {

			// Ignore
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for any item, handled or not, and false only when opening the store search
		// throws, for example when no app can handle the market link.
		boolean returnBoolean = false;

		try{

			switch (item.getItemId()) {

			case R.id.itemMOREAPPS:
				startActivity(new Intent(
						android.content.Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:\"Example Apps Studio\"")));
				break;
			}

			returnBoolean = true;

		} catch (Exception Ex){  	
		}

		return returnBoolean;
	}

	@Override
	protected void onUserLeaveHint(){

		// Runs when the user leaves through Home or a similar action. It stops the mode timer,
		// switches the LED off and then releases the camera, in the same order as onBackPressed.
		try{

			if (modeTimer!=null){

				modeTimer.cancel();
			}

			setTorch("LEDOff");

			if (camera!=null){

				camera.release();
				camera=null;
			}

			mainImage.setBackgroundColor(Color.WHITE);

		} catch (Exception err){

			// Ignore
		}
	}    

	/**
	 * Show a random color
	 */
	public void randomMODE(View v){

		try{

			morseHelpButton.setVisibility(View.INVISIBLE);
			morseLedButton.setVisibility(View.INVISIBLE);
			morseLcdButton.setVisibility(View.INVISIBLE);
			morseText.setVisibility(View.INVISIBLE);

			morseModeButton.setBackgroundResource(R.drawable.morse);

			morseButtonsHidden=true;

			if (lightModesPopup!=null){

				lightModesPopup.dismiss();

				lightModesButton.setBackgroundResource(R.drawable.light);
				lightModesHidden=true;
			}

			if (modeTimer!=null){

				modeTimer.cancel();
			}

			if (morseThread!=null)
				morseThread.interrupt();

			setTorch("RANDOM");

			// Shows one color, different from the previous random pick, which stays until another
			// mode runs.
			mainImage.setBackgroundColor(randomColor());

		} catch (Exception ex){

			// Ignore
		}
	}

	/**
	 * Show instructions for Morse mode
	 */
	public void showMorseToast(View v){

		Toast.makeText(getApplicationContext(), "Enter text to be translated into Morse Code and click Morse LED or Morse LCD. Ex. SOS -> Morse LED", Toast.LENGTH_LONG).show();
	}

	/**
	 * Show the privacy policy for ads
	 */
	public void showPRIVACYPOLICY(View v){

		try{

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/PrivacyPolicy.pdf"));
			startActivity(browserIntent);   

		} catch(Exception ex){

			//Ignore
		}
	}

	/**
	 * Starts the morse LCD screen
	 */
	public void startMORSELCD(View v){

		try{

			// Only an empty field is rejected; text made only of spaces or punctuation is accepted
			// and plays as pauses.
			if (morseText.getText().toString().length()<1){

				Toast.makeText(getApplicationContext(), "Morse must not be empty!", Toast.LENGTH_LONG).show();

			} else {

				if (modeTimer!=null){

					modeTimer.cancel();
				}

				if (morseThread!=null)
					morseThread.interrupt();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard so it does not cover the flashing screen.
				imm.hideSoftInputFromWindow(morseText.getWindowToken(), 0);

				// Switches the LED off so only the screen carries the message.
				setTorch("MorseLCD");

				// Upper-casing lets lowercase input match the table; "sos" becomes ["S", "O",
				// "S"].
				morseChars =morseText.getText().toString().toUpperCase().split("(?<=\\G.{1})");

				mainImage.setBackgroundColor(Color.BLACK);

				// The reference is replaced only after the previous thread was interrupted above.
				morseThread = new MorseScreenThread(mainImage);
				morseThread.start(); 
			}

		} catch (Exception Ex) {

			// Ignore
		}
	}

	/**
	 * Starts the morse LED execution
	 */
	public void startMORSELED(View v){

		try{

			if (morseText.getText().toString().length()<1){

				Toast.makeText(getApplicationContext(), "Morse must not be empty!", Toast.LENGTH_LONG).show();

			} else {

				if (modeTimer!=null){

					modeTimer.cancel();
				}

				if (morseThread!=null)
					morseThread.interrupt();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(morseText.getWindowToken(), 0);

				// The LED goes off before playback. The thread waits 500 ms before its first
				// flash, so the second switch-off below also happens before any flash it posts.
				setTorch("MorseLED");

				mainImage.setBackgroundColor(Color.BLACK);

				morseChars =morseText.getText().toString().toUpperCase().split("(?<=\\G.{1})");

				morseThread = new MorseLedThread();
				morseThread.start();

				mainImage.setBackgroundColor(Color.BLACK);

				setTorch("MorseLED");
			}

		} catch (Exception Ex) {

			// Ignore
		}
	}

	/**
	 * Alternate white and black with the LED for one minute
	 */
	public void strobeMODE(View v){

		try{    

			morseHelpButton.setVisibility(View.INVISIBLE);
			morseLedButton.setVisibility(View.INVISIBLE);
			morseLcdButton.setVisibility(View.INVISIBLE);
			morseText.setVisibility(View.INVISIBLE);

			morseModeButton.setBackgroundResource(R.drawable.morse);

			morseButtonsHidden=true;

			if (lightModesPopup!=null){

				lightModesPopup.dismiss();

				lightModesButton.setBackgroundResource(R.drawable.light);
				lightModesHidden=true;
			}

			if (modeTimer!=null){

				modeTimer.cancel();
			}

			if (morseThread!=null)
				morseThread.interrupt();

			setTorch("STROBE");

			strobeOn=true;

			// Ticks every 50 ms for 60 s, keeping the screen and LED opposite. strobeOn starts
			// true, so the first tick switches the LED off with a white screen and the next
			// switches it on with a black screen. onFinish leaves the LED off and the screen
			// white.
			modeTimer = new CountDownTimer (60000, 50){

				public void onTick(long millisUntilFinished)
				{
					if (strobeOn){

						setTorch("STROBEoff");
						mainImage.setBackgroundColor(Color.WHITE);
						strobeOn=false;

					} else {

						setTorch("LED");
						mainImage.setBackgroundColor(Color.BLACK);
						strobeOn=true;
					}
				}

				public void onFinish()
				{
					strobeOn=true;
					mainImage.setBackgroundColor(Color.WHITE);
					setTorch("STROBEoff");
				}
			}.start();

		} catch(Exception ex){

			// Ignore
		}
	}

	/**
	 * Blink the taxi image
	 */
	public void taxiMODE(View v){

		try{

			morseHelpButton.setVisibility(View.INVISIBLE);
			morseLedButton.setVisibility(View.INVISIBLE);
			morseLcdButton.setVisibility(View.INVISIBLE);
			morseText.setVisibility(View.INVISIBLE);
			directions.setVisibility(View.INVISIBLE);

			morseModeButton.setBackgroundResource(R.drawable.morse);

			morseButtonsHidden=true;  

			if (lightModesPopup!=null){

				lightModesPopup.dismiss();

				lightModesButton.setBackgroundResource(R.drawable.light);
				lightModesHidden=true;
			}

			if (modeTimer!=null){

				modeTimer.cancel();
			}

			if (morseThread!=null)
				morseThread.interrupt();

			setTorch("TAXI");

			// Uses the same 200 ms two-image blink as helpMODE with the taxi drawables, restoring
			// white and the directions after 60 s.
			modeTimer = new CountDownTimer (60000, 200){

				int timeCount;

				public void onTick(long millisUntilFinished){

					switch (timeCount){

					case 0:

						mainImage.setBackgroundResource(R.drawable.taxiblackyellow);
						timeCount++;   
						break;

					case 1:

						mainImage.setBackgroundResource(R.drawable.taxiblack);
						timeCount=0;
						break;
					}
				}

				public void onFinish(){

					mainImage.setBackgroundColor(Color.WHITE);
					directions.setVisibility(View.VISIBLE);
				}
			}.start();     

		} catch(Exception Ex){

			// Ignore
		}
	}

	/**
	 * Toggles the display of the additional modes
	 */
	public void toggleLIGHTMODES(View v){

		// Opening or closing the popup first stops the current mode, switches the LED off and
		// resets the screen to white with the Morse controls hidden.
		if (modeTimer!=null){

			modeTimer.cancel();
		} 

		if (morseThread!=null)
			morseThread.interrupt();

		setTorch("Off");
		mainImage.setBackgroundColor(Color.WHITE);
		morseHelpButton.setVisibility(View.INVISIBLE);
		morseLedButton.setVisibility(View.INVISIBLE);
		morseLcdButton.setVisibility(View.INVISIBLE);
		morseText.setVisibility(View.INVISIBLE);
		morseModeButton.setBackgroundResource(R.drawable.morse);
		directions.setVisibility(View.VISIBLE);

		morseButtonsHidden=true;

		// A false value means the popup is showing, so this closes it; otherwise a fresh popup is
		// inflated each time.
		if (lightModesHidden==false){

			if (lightModesPopup!=null){

				lightModesPopup.dismiss();
			}    	

			lightModesButton.setBackgroundResource(R.drawable.light);
			lightModesHidden=true;

		} else {

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(morseText.getWindowToken(), 0);

			View popupView = getLayoutInflater().inflate(R.layout.lightmodes, null);  
			// Wraps its content and is not focusable; it is shown centered over the main image and
			// shifted 40 pixels down. The mode handlers and closePOPUP dismiss it through this
			// field.
			lightModesPopup = new PopupWindow(
					popupView, 
					LayoutParams.WRAP_CONTENT,  
					LayoutParams.WRAP_CONTENT, false);  
			lightModesPopup.setAnimationStyle(android.R.style.Animation_Dialog);

			lightModesPopup.showAtLocation(mainImage, Gravity.CENTER, 0, 40); 

			lightModesButton.setBackgroundResource(R.drawable.lighthide);
			lightModesHidden=false;

		}
	}

	/**
	 * Toggle the hiding the morse LED and LCD
	 */
	public void toggleMORSEMODE(View v){

		try{
			// Both branches close the popup first, so the popup and the Morse panel are not shown
			// together.
			if (lightModesPopup!=null){

				lightModesPopup.dismiss();

				lightModesButton.setBackgroundResource(R.drawable.light);
				lightModesHidden=true;
			}       	

			// Shows or hides the Morse text field and its three buttons together and swaps the
			// button image to match; nothing here stops a running mode.
			if (morseButtonsHidden==false){

				morseHelpButton.setVisibility(View.INVISIBLE);
				morseLedButton.setVisibility(View.INVISIBLE);
				morseLcdButton.setVisibility(View.INVISIBLE);
				morseText.setVisibility(View.INVISIBLE);

				morseModeButton.setBackgroundResource(R.drawable.morse);

				morseButtonsHidden=true;
			} else {

				morseHelpButton.setVisibility(View.VISIBLE);
				morseLedButton.setVisibility(View.VISIBLE);
				morseLcdButton.setVisibility(View.VISIBLE);
				morseText.setVisibility(View.VISIBLE);

				morseModeButton.setBackgroundResource(R.drawable.morsehide);

				morseButtonsHidden=false;
			}

		} catch(Exception ex){

		}
	}

	// ----------------------------------------------------------------
	// Global Variables
	// ----------------------------------------------------------------

	// The adview
	private AdView adView;

	// Interstitial ads
	private InterstitialAd interstitialAd;

	// Ad requests
	private AdRequest adRequest;
	/**
	 * Reused by closePOPUP to reload the interstitial when a show attempt finds it not ready.
	 */
	private AdRequest interstitialRequest;
}
