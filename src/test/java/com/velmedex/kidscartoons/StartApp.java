/*
 * Renders the app's first screen to target/start.png. The bundled cartoons list is served locally,
 * and the launcher activity is found from the package manager's launch intent. The activity is
 * built through setup and the main looper is run, then the decor view is drawn into a bitmap and
 * written as PNG. Native graphics mode makes the draw produce real pixels.
 */
package com.velmedex.kidscartoons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start command: launches the manifest's launcher activity and saves what the screen shows
 * as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The list server can't be had here: the bundled list is served on this machine instead.
		HttpServer server = KidsCharactersTest.serve(
				Files.readAllBytes(new File("src/main/assets/cartoons.xml").toPath()));
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// The class comes from the intent's component, so the manifest decides which activity is
		// launched.
		Class<? extends Activity> launcher = Class.forName(
				launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Work posted during startup runs before the screen is captured.
		ShadowLooper.idleMainLooper();

		View screen = activity.getWindow().getDecorView();
		// createBitmap throws if the decor view was never laid out and has zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File out = new File(System.getProperty("user.dir"), "target/start.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		server.stop(0);
		System.out.println("Saved " + out);
	}
}
