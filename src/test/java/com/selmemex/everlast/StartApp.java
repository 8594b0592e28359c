/*
 * Finds the launcher activity the manifest declares, using a MAIN/LAUNCHER intent limited to the
 * app's package, and starts it through Robolectric's full lifecycle. The main looper then runs
 * briefly. The decor view is drawn into a 480×800 bitmap written as a PNG, and the test checks
 * that the circle image view exists.
 */
package com.selmemex.everlast;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// The start command (README): starts the launcher activity of the manifest under Robolectric,
// as Android would, and saves a picture of its screen as target/start.png
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first matching activity; get(0) throws if the manifest declares no launcher.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Lets 300 ms of real time pass so work the activity posted at start has run before the
		// picture is taken.
		Wait.idle(300);

		View screen = activity.getWindow().getDecorView();
		// Measures and lays out the decor view by hand at exactly 480×800, so the view fills the
		// bitmap created below.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target", "start.png");
		// Creates target when it does not exist yet; otherwise opening the stream would fail.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertNotNull(activity.findViewById(R.id.image_circle));
	}
}
