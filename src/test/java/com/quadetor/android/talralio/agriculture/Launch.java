/*
 * Starts the app as the launcher would and checks where it lands. launch builds the activity named
 * by the package's launch intent, then builds whichever activity that one started during setup,
 * and returns it. With no one logged in, the landing screen is LoginActivity, which the first test
 * also draws into target/launch.png. With a stored operator whose gesture flag is set, it is
 * UnlockGesturePasswordActivity.
 */
package com.quadetor.android.talralio.agriculture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quadetor.android.talralio.agriculture.activities.LoginActivity;
import com.quadetor.android.talralio.agriculture.activities.UnlockGesturePasswordActivity;
import com.quadetor.android.talralio.agriculture.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (mvn test -Dtest=Launch): the stand-ins in-process, the launcher's activity started, the screen
 * it routes to saved as target/launch.png and its activity printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	/** Starts the app as the launcher does; gives the screen WelcomeActivity routes to. */
	static Activity launch() throws Exception {
		MyApplication app = MyApplication.getInstance();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is loaded by name from the intent, so the test follows whichever activity the
		// package declares as its launcher.
		Activity welcome = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName())
				.asSubclass(Activity.class), main).setup().get();
		// Takes the intent the first screen started during setup; the second screen is built from
		// it with its extras.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
	}

	@Test
	public void startsAtLogInAndSavesTheScreen() throws Exception {
		Activity screen = launch();
		View decor = screen.getWindow().getDecorView();
		// The bitmap matches the laid-out decor view's size. The quality value 100 is ignored for
		// PNG, which is lossless.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/launch.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + screen.getClass().getName() + ", screen saved in target/launch.png");
		assertEquals(LoginActivity.class, screen.getClass());
	}

	@Test
	public void loggedInWithAGestureGoesToUnlock() throws Exception {
		StandIns.logIn("boss", "111111");
		// The gesture flag goes into the same preferences that logIn wrote, before launch reads
		// them.
		MyApplication.getInstance().getUserInfo().edit().putBoolean("set_gesture", true).commit();
		assertEquals(UnlockGesturePasswordActivity.class, launch().getClass());
	}
}
