/*
 * Robolectric tests that drive the Flashlight activity against a shadow camera manager that has
 * one flash-equipped camera, "0". Each test but the first opens the activity through open(), which
 * stores the warning bypass so the main screen stays up. Tests then tap views, either on the
 * activity or inside the modes popup, and move the paused main looper's clock with idleFor to step
 * through timed modes. They read back the torch state of camera "0", the main image's background
 * colour or drawable resource, visibilities and toasts. The Morse tests instead poll in real time,
 * because the message plays off the looper clock.
 */
package com.quaberen.bestflashlightfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

	/**
	 * Colours that random and crazy modes may show; tests only check membership, so order does not
	 * matter.
	 */
	private static final List<Integer> PALETTE = Arrays.asList(Color.BLUE, Color.RED, Color.GREEN,
			Color.GRAY, Color.CYAN, Color.YELLOW, Color.MAGENTA);

	private ShadowCameraManager camera;
	private ActivityController<Flashlight> controller;
	private Flashlight activity;

	@Before
	public void addCameraWithFlash() {
		CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		camera = shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class));
		camera.addCamera("0", characteristics);
	}

	/** Opens Flashlight after the warning was accepted. */
	private void open() {
		// Same file and key that Warning's accept button writes (checked in the first test);
		// commit() is synchronous, so the flag is stored before onCreate reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("PrefsFile", 0).edit()
				.putBoolean("bypassWarning", true).commit();
		// setup() runs create, start, resume and makes the window visible, so views and the
		// options menu exist before any tap.
		controller = Robolectric.buildActivity(Flashlight.class).setup();
		activity = controller.get();
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
	}

	/** Opens the modes popup and taps one of its buttons. */
	private void tapInPopup(int id) {
		tap(R.id.btnLIGHTMODES);
		// The popup has its own content view outside the activity's window, so
		// activity.findViewById would not find these buttons.
		activity.lightModesPopup.getContentView().findViewById(id).performClick();
	}

	private void idleFor(long millis) {
		// The main looper is paused: delayed posts run only when the fake clock is advanced like
		// this, so a test sees each timed step exactly.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private boolean torch() {
		return camera.getTorchMode("0");
	}

	private int screen() {
		// Precondition: the background must be a ColorDrawable at call time, so the blink tests
		// call this only after their mode has ended.
		return ((ColorDrawable) activity.mainImage.getBackground()).getColor();
	}

	private static int art(View view) {
		// Gives the R.drawable id the background was inflated from, so frames can be compared with
		// resource ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void firstStartShowsTheWarningUntilItIsAccepted() {
		// Without the stored flag, Flashlight finishes itself and starts Warning.
		Flashlight first = Robolectric.buildActivity(Flashlight.class).setup().get();
		assertTrue(first.isFinishing());
		Intent toWarning = shadowOf(first).getNextStartedActivity();
		assertEquals(Warning.class.getName(), toWarning.getComponent().getClassName());

		Warning warning = Robolectric.buildActivity(Warning.class, toWarning).setup().get();
		warning.findViewById(R.id.btnACCEPT).performClick();
		assertTrue(warning.getSharedPreferences("PrefsFile", 0).getBoolean("bypassWarning", false));
		assertTrue(warning.isFinishing());
		Intent toFlashlight = shadowOf(warning).getNextStartedActivity();
		assertEquals(Flashlight.class.getName(), toFlashlight.getComponent().getClassName());
		// Once the flag is set, the same activity stays open.
		assertFalse(Robolectric.buildActivity(Flashlight.class, toFlashlight).setup().get().isFinishing());
	}

	@Test
	public void ledModeLightsTheTorchOverABlackScreen() {
		open();
		tapInPopup(R.id.btnLEDMODE);
		assertFalse(activity.lightModesPopup.isShowing());
		assertTrue(torch());
		assertEquals(Color.BLACK, screen());
	}

	@Test
	public void strobeAlternatesTorchAndScreenThenEndsWithTheTorchOff() {
		open();
		tapInPopup(R.id.btnSTROBEMODE);
		// idle() runs only what is already due, which is the first strobe step; then every 50 ms
		// it flips between torch off on white and torch on on black, starting unlit at tick 0.
		shadowOf(Looper.getMainLooper()).idle();
		for (int tick = 0; tick < 6; tick++) {
			boolean lit = tick % 2 == 1;
			assertEquals(lit, torch());
			assertEquals(lit ? Color.BLACK : Color.WHITE, screen());
			idleFor(50);
		}
		// A minute of fake time is enough for the strobe to stop, leaving torch off and screen
		// white.
		idleFor(60000);
		assertFalse(torch());
		assertEquals(Color.WHITE, screen());
	}

	@Test
	public void crazyChangesColourEveryTickNeverRepeatingThenEndsWhite() {
		open();
		tapInPopup(R.id.btnCRAZYMODE);
		shadowOf(Looper.getMainLooper()).idle();
		int previous = screen();
		// 30 steps of 100 ms: every colour must come from PALETTE and differ from the previous
		// one, so two equal colours in a row fail.
		for (int tick = 0; tick < 30; tick++) {
			idleFor(100);
			assertTrue(PALETTE.contains(screen()));
			assertNotEquals(previous, screen());
			previous = screen();
		}
		assertFalse(torch());
		idleFor(60000);
		assertEquals(Color.WHITE, screen());
	}

	@Test
	public void randomShowsOneColourOfThePalette() {
		open();
		tapInPopup(R.id.btnRANDOMMODE);
		assertTrue(PALETTE.contains(screen()));
	}

	@Test
	public void helpAndTaxiBlinkTheirTwoFramesWithoutDirections() {
		open();
		// Both modes run on the same activity; the second starts only after the first ended inside
		// assertBlinks.
		assertBlinks(R.id.btnHELPMODE, R.drawable.helpblack, R.drawable.helpred);
		assertBlinks(R.id.btnTAXIMODE, R.drawable.taxiblackyellow, R.drawable.taxiblack);
	}

	/**
	 * Frames alternate every 200 ms starting with firstFrame, while directions stay hidden; after
	 * a minute the screen is plain white and directions show again.
	 */
	private void assertBlinks(int mode, int firstFrame, int secondFrame) {
		tapInPopup(mode);
		shadowOf(Looper.getMainLooper()).idle();
		for (int tick = 0; tick < 4; tick++) {
			assertEquals(View.INVISIBLE, activity.directions.getVisibility());
			assertEquals(tick % 2 == 0 ? firstFrame : secondFrame, art(activity.mainImage));
			idleFor(200);
		}
		idleFor(60000);
		assertEquals(Color.WHITE, screen());
		assertEquals(View.VISIBLE, activity.directions.getVisibility());
	}

	@Test
	public void morseLcdFlashesTheScreen() throws InterruptedException {
		open();
		tap(R.id.btnMORSEMODE);
		activity.morseText.setText("SOS");
		tap(R.id.btnMORSELCD);
		assertSos(() -> screen() == Color.WHITE);

		// A mode chosen while a message plays stops the message.
		tap(R.id.btnMORSELCD);
		tapInPopup(R.id.btnLEDMODE);
		// Polls the looper for 1.5 s of wall time: any leftover Morse step would paint the screen
		// white, so staying black shows the message was stopped.
		for (long end = System.nanoTime() + 1_500_000_000L; System.nanoTime() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Color.BLACK, screen());
		}
	}

	@Test
	public void morseLedFlashesTheTorch() throws InterruptedException {
		open();
		tap(R.id.btnMORSEMODE);
		// Lower case, while getMorseCode('s') would give an empty code, so this passes only if the
		// message is upper-cased before lookup.
		activity.morseText.setText("sos");
		tap(R.id.btnMORSELED);
		assertSos(this::torch);
	}

	/** Follows the light in real time while the Morse thread runs: three short, three long, three short. */
	private static void assertSos(BooleanSupplier lit) throws InterruptedException {
		List<Long> pulses = new ArrayList<>();
		// Gives up after 15 s of wall time; the assert on nine pulses then fails instead of
		// hanging.
		long deadline = System.nanoTime() + 15_000_000_000L;
		long changed = 0;
		boolean on = false;
		// Sleeps 1 ms between polls; a pulse is the lit time measured at each on-to-off change, so
		// the initial changed value of 0 is never used.
		while (pulses.size() < 9 && System.nanoTime() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (lit.getAsBoolean() != on) {
				long now = System.nanoTime();
				if (on) {
					pulses.add(now - changed);
				}
				on = !on;
				changed = now;
			}
			Thread.sleep(1);
		}
		assertEquals(9, pulses.size());
		// Midpoint of the shortest and longest pulse: for example 200 ms dots and 600 ms dashes
		// give 400, splitting them. If all pulses were equal, none is below the threshold and
		// every one reads as '-'.
		long threshold = (Collections.min(pulses) + Collections.max(pulses)) / 2;
		StringBuilder pattern = new StringBuilder();
		for (long pulse : pulses) {
			pattern.append(pulse < threshold ? '.' : '-');
		}
		assertEquals("...---...", pattern.toString());
	}

	@Test
	public void emptyMorseTextStartsNothing() {
		open();
		tap(R.id.btnMORSEMODE);
		tap(R.id.btnMORSELCD);
		tap(R.id.btnMORSELED);
		// One toast per Morse button: empty text starts neither message, so the screen stays
		// white.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Morse must not be empty!", ShadowToast.getTextOfLatestToast());
		assertEquals(Color.WHITE, screen());
	}

	@Test
	public void morseToggleShowsAndHidesItsControls() {
		open();
		View[] controls = {activity.morseText, activity.morseLedButton, activity.morseLcdButton,
				activity.morseHelpButton};
		tap(R.id.btnMORSEMODE);
		for (View control : controls) {
			assertEquals(View.VISIBLE, control.getVisibility());
		}
		// The toggle's own art switches between morsehide and morse with the controls' visibility.
		assertEquals(R.drawable.morsehide, art(activity.morseModeButton));

		tap(R.id.btnMORSEHELP);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Enter text to be translated into Morse Code"));

		tap(R.id.btnMORSEMODE);
		for (View control : controls) {
			assertEquals(View.INVISIBLE, control.getVisibility());
		}
		assertEquals(R.drawable.morse, art(activity.morseModeButton));
	}

	@Test
	public void modesPopupTogglesAndTheThirdCloseAsksForAnInterstitial() throws Exception {
		open();
		// A one-element array so the anonymous subclass can count calls to a captured, effectively
		// final variable.
		int[] loads = {0};
		// Replaces the private field after setup, so any ad created in onCreate is swapped for a
		// counter; this subclasses the stub InterstitialAd.
		Field interstitial = Flashlight.class.getDeclaredField("interstitialAd");
		interstitial.setAccessible(true);
		interstitial.set(activity, new InterstitialAd(activity) {
			@Override
			public void loadAd(AdRequest request) {
				loads[0]++;
			}
		});

		tap(R.id.btnLIGHTMODES);
		assertTrue(activity.lightModesPopup.isShowing());
		assertEquals(R.drawable.lighthide, art(activity.lightModesButton));
		tap(R.id.btnLIGHTMODES);
		assertFalse(activity.lightModesPopup.isShowing());
		assertEquals(R.drawable.light, art(activity.lightModesButton));

		// The counter stays 0 after the first and second close from the popup button and is
		// exactly 1 after the third.
		for (int close = 1; close <= 3; close++) {
			tapInPopup(R.id.btnCLOSEPOPUP);
			assertFalse(activity.lightModesPopup.isShowing());
			assertEquals(R.drawable.light, art(activity.lightModesButton));
			assertEquals(close == 3 ? 1 : 0, loads[0]);
		}
	}

	@Test
	public void privacyPolicyAndMoreAppsOpenTheirLinks() {
		open();
		tapInPopup(R.id.btnPRIVACYPOLICY);
		Intent policy = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertEquals("http://www.appmaker.example/PrivacyPolicy.pdf", policy.getDataString());

		// The menu was built during setup(); clickMenuItem returns true when the activity handled
		// the item.
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.itemMOREAPPS));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.itemMOREAPPS));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString().startsWith("market://search?q=pub:"));
	}

	@Test
	public void backWarnsFirstThenTurnsTheTorchOffAndGoesHome() {
		open();
		tapInPopup(R.id.btnLEDMODE);
		// The first back press only shows a toast; the activity and the LED torch stay on.
		activity.onBackPressed();
		assertEquals("Press the back button again to close the application.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertTrue(torch());

		// The second press finishes, switches the torch off and starts the home screen.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertFalse(torch());
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void leavingTheAppStopsTheModeAndTurnsTheLightsOff() {
		open();
		tapInPopup(R.id.btnSTROBEMODE);
		shadowOf(Looper.getMainLooper()).idle();
		// Lets one strobe step run so the torch is lit before leaving.
		idleFor(50);
		assertTrue(torch());

		// Simulates the user leaving (onUserLeaveHint); a second of fake time runs whatever the
		// activity posts while stopping.
		controller.userLeaving();
		idleFor(1000);
		assertFalse(torch());
		assertEquals(Color.WHITE, screen());
	}

	@Test
	public void morseCodeCoversLettersAndDigitsOnly() {
		open();
		// Only upper-case A to Z and digits have codes; lower case and other characters give an
		// empty string.
		assertEquals(".-", activity.getMorseCode('A'));
		assertEquals("--..", activity.getMorseCode('Z'));
		assertEquals("-----", activity.getMorseCode('0'));
		assertEquals("----.", activity.getMorseCode('9'));
		assertEquals("", activity.getMorseCode('a'));
		assertEquals("", activity.getMorseCode('?'));
	}
}
