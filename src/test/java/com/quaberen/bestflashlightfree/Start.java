/*
 * Launches the app the way a launcher would, inside Robolectric, with one flash-equipped camera
 * registered first. If the launcher activity finishes itself, the activity it started next is
 * launched once in its place. The shown activity's window is drawn into a PNG under target and its
 * class and file path are printed; NATIVE graphics mode makes that drawing produce real pixels.
 */
package com.quaberen.bestflashlightfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * Starts the app as a phone would, with Robolectric as the host: run it with
 * mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Has no assertions: it fails only if launching, drawing or writing the file throws.
	 */
	@Test
	public void start() throws Exception {

		Context context = RuntimeEnvironment.getApplication();

		// The device: one camera with a flash unit
		CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", characteristics);

		// The activity that the launcher starts, then the one that it opens if it finishes itself
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = launch(intent);
		// Follows one redirect only, for example from Flashlight to Warning on a first start.
		if (activity.isFinishing()) {
			activity = launch(shadowOf(activity).getNextStartedActivity());
		}

		View screen = activity.getWindow().getDecorView();
		// Sized from the decor view after setup(); Bitmap.createBitmap throws if either size is
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Named after the activity, for example Warning.png, and overwritten on each run; the
		// target directory must already exist or FileOutputStream throws.
		File png = new File("target", activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("Shown: " + activity.getClass().getName());
		System.out.println("Screen: " + png);
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {

		// asSubclass throws ClassCastException if the intent names a class that is not an
		// Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
