package com.bradelia.fiveoakfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs FiveOakFree in Robolectric and does the device's part (the surface, some frames,
 * a touch, the main looper), printing what the app and the engine log.
 */
public class Start
	{
	/**
	 * Runs the class through JUnitCore so Robolectric's runner sets up Android. Exits with 1 if
	 * any test fails.
	 */
	public static void main(String[] args)
		{
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures())
			{
			System.out.println(failure.getTrace());
			}
		System.exit(result.wasSuccessful() ? 0 : 1);
		}

	@RunWith(RobolectricTestRunner.class)
	public static class Run
		{
		@Test
		public void run()
			{
			ShadowLog.stream = System.out;
			Game game = new Game();
			long now = SystemClock.uptimeMillis();
			// A 50 ms tap at 540,960, the centre of the 1080x1920 surface.
			game.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 960, 0));
			game.view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 540, 960, 0));
			game.idle();
			game.controller.pause().stop().destroy();
			// Runs what the teardown posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}
