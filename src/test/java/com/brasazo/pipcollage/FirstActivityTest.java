package com.brasazo.pipcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

	/** Starts the manifest's launcher activity, as the launcher does. */
	@SuppressWarnings("unchecked")
	static Activity launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brasazo.pipcollage");
		Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class
				.forName(launcher.getComponent().getClassName());
		return Robolectric.buildActivity(launcherClass, launcher).setup().get();
	}

	@Test
	public void startScreenComesUp() throws Exception {
		Activity activity = launch();
		View start = activity.findViewById(R.id.btnStart);
		assertTrue(start.isShown());
		System.out.println("Start screen up: " + activity.getClass().getSimpleName());
	}
}
