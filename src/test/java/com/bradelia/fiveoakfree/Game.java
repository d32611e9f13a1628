package com.bradelia.fiveoakfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gles_jni.GLImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * FiveOakFree as a device runs it: the activity is built, the renderer gets its surface and draws
 * on the GL thread, and the main looper runs what the app posts.
 */
class Game
	{
	final ActivityController<FiveOakFree> controller;
	final FiveOakFree activity;
	final AppGLSurfaceView view;
	final AppRenderer renderer;

	Game()
		{
		// what a device's decoder tells MediaPlayer about each sound
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
		controller = Robolectric.buildActivity(FiveOakFree.class).setup();
		activity = controller.get();
		view = (AppGLSurfaceView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		renderer = view.iRenderer;
		// The GL callbacks are driven by hand in device order: created, changed, then three
		// frames. The engine log reports commands "after 3 frames".
		onGlThread(() ->
			{
			GLImpl gl = new GLImpl();
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, 1080, 1920);
			for (int frame=0;frame<3;frame++)
				{
				renderer.onDrawFrame(gl);
				}
			});
		idle();
		}

	/** Runs r on the GL thread, as the engine's calls run, and waits for it. */
	void onGlThread(Runnable r)
		{
		CountDownLatch done = new CountDownLatch(1);
		// The countdown sits in finally, so a throwing r does not leave the waiter stuck. The
		// 10-second timeout turns a stalled GL thread into a failure.
		view.queueEvent(() -> { try { r.run(); } finally { done.countDown(); } });
		try
			{
			if (!done.await(10, TimeUnit.SECONDS))
				{
				throw new AssertionError("GL thread did not run the event");
				}
			}
		catch (InterruptedException e)
			{
			throw new AssertionError(e);
			}
		}

	/**
	 * Lets the GL thread finish what was queued, then runs what the main looper holds, a few times
	 * over, as each side hands work to the other.
	 */
	void idle()
		{
		// Three rounds let work handed from the GL thread to the main looper, and back, settle.
		for (int round=0;round<3;round++)
			{
			onGlThread(() -> { });
			shadowOf(Looper.getMainLooper()).idle();
			}
		}

	/** Runs the main looper, where the PubNub client posts its callbacks, until tag has logged message. */
	void waitForLog(String tag, String message)
		{
		long deadline = System.currentTimeMillis() + 15000;
		while (!log(tag).contains(message))
			{
			if (System.currentTimeMillis() > deadline)
				{
				throw new AssertionError(tag + " never logged: " + message + "\n" + log(tag));
				}
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives PubNub's own threads time between looper runs, up to the 15-second
			// deadline.
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
			}
		}

	void waitForEngine(String message)
		{
		waitForLog("FiveOakEngine", message);
		}

	/** The engine's ask for a dialog, made on the GL thread as the engine makes it, then the main looper's turn. */
	void engineAsks(int dialogType, int id)
		{
		onGlThread(() -> renderer.fromJNIDisplayDialog(dialogType, id));
		idle();
		}

	static List<String> log(String tag)
		{
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			{
			messages.add(item.msg);
			}
		return messages;
		}

	static List<String> engineLog()
		{
		return log("FiveOakEngine");
		}

	@SuppressWarnings("unchecked")
	static <T> T field(Object object, String name)
		{
		try
			{
			// getDeclaredField looks only at the object's own class, not its superclasses.
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T)field.get(object);
			}
		catch (ReflectiveOperationException e)
			{
			throw new AssertionError(e);
			}
		}
	}
