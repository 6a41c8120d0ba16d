/*
 * Runs MainActivity as an app under Robolectric with the log sent to standard output, logging each
 * stage once it is done. The final idle runs whatever the launch posted to the main looper, such
 * as age-signal results.
 */
package com.dalranix.min;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import uk.co.childishthings.cricketcaptain2026.MainActivity;

/**
 * The app's start, not a test: runs MainActivity in Robolectric through create, start and resume
 * with the app's log on standard output (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void run()
	{
		ShadowLog.stream = System.out;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		controller.create();
		Log.i("Start", "MainActivity created");
		// postCreate gets no saved state, as on a first launch.
		controller.start().postCreate(null);
		Log.i("Start", "MainActivity started");
		controller.resume().visible().windowFocusChanged(true);
		Log.i("Start", "MainActivity resumed");
		shadowOf(Looper.getMainLooper()).idle();
	}
}
