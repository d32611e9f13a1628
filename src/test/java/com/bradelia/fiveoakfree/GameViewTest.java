/*
 * Robolectric tests for the game view and renderer: glyph drawing at start-up, font slots and
 * strings, input routing, the engine state kept across pause and a new start, sound,
 * dialog-to-message mapping, and the player-name editor. Most checks read the engine's
 * "FiveOakEngine" log lines that Game collects after driving the GL thread and the main looper in
 * turn.
 */
package com.bradelia.fiveoakfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest
	{
	@Test
	public void startUpDrawsGlyphsAndSkipsUnknownBitmaps()
		{
		Game game = new Game();
		List<String> log = Game.engineLog();
		assertTrue(log.contains("font loaded in slot 1"));
		// Reads the width, height and inked-pixel count of glyph 'O' from the joined log, and all
		// three must be positive.
		Matcher glyph = Pattern.compile("glyph 'O' (\\d+)x(\\d+), (\\d+) pixels inked").matcher(String.join("\n", log));
		assertTrue(glyph.find());
		assertTrue(Integer.parseInt(glyph.group(1)) > 0 && Integer.parseInt(glyph.group(2)) > 0 && Integer.parseInt(glyph.group(3)) > 0);

		game.onGlThread(() -> game.renderer.fromJNILoadBitmap(6));
		// The trailing space keeps a line such as "bitmap 60" from matching when checking that
		// unknown bitmap 6 logged nothing.
		assertFalse(String.join("\n", Game.engineLog()).contains("bitmap 6 "));
		}

	@Test
	public void fontSlotsAndStrings()
		{
		AppRenderer renderer = new Game().renderer;
		// the engine's font was deleted at start-up, so slot 1 is free again
		assertEquals(1, renderer.fromJNILoadFont(30, 1, 0));
		for (int slot=2;slot<24;slot++)
			{
			assertEquals(slot, renderer.fromJNILoadFont(30, 1, 0));
			}
		assertEquals(-1, renderer.fromJNILoadFont(30, 1, 0));
		renderer.fromJNIDeleteFont(7);
		assertEquals(7, renderer.fromJNILoadFont(30, 1, 0));

		assertEquals("OK", renderer.fromJNILoadString(1));
		assertEquals("Best Score", renderer.fromJNILoadString(0x7b));
		assertEquals("Five Oak", renderer.fromJNILoadString(0x79));
		// Unknown string ids return the empty string, not null.
		assertEquals("", renderer.fromJNILoadString(0x5f));
		assertEquals("", renderer.fromJNILoadString(0x102));
		}

	@Test
	public void touchesAndKeysReachTheEngine()
		{
		Game game = new Game();
		long now = SystemClock.uptimeMillis();
		game.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		assertTrue(game.activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(game.activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		game.activity.onKeyDown(KeyEvent.KEYCODE_POUND, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POUND));
		game.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		game.idle();
		List<String> log = Game.engineLog();
		// ACTION_DOWN is 0, and key codes 29 and 18 are KEYCODE_A and KEYCODE_POUND; volume up
		// never reaches the engine.
		assertTrue(log.contains("pointer 0 at 100,200"));
		assertTrue(log.indexOf("key 29 down") < log.indexOf("key 29 up"));
		assertTrue(log.contains("key 18 down"));
		assertFalse(log.contains("key 24 down"));

		assertFalse(game.activity.isFinishing());
		// Back asks the engine for dialog 8, the exit request in LeaveGameTest, and the activity
		// then finishes.
		game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.idle();
		assertTrue(Game.engineLog().contains("asks for dialog 8 (0)"));
		assertTrue(game.activity.isFinishing());
		}

	@Test
	public void pauseSavesTheEngineStateAndResumeRestoresIt()
		{
		Game game = new Game();
		// A command that arrives before any GL surface exists is logged under "onHandleCommand".
		assertTrue(Game.log("onHandleCommand").contains("iGl is NULL!"));
		game.view.setPlayerNameText("Ann");
		game.controller.pause();
		game.idle();
		game.controller.resume();
		game.idle();
		List<String> log = Game.engineLog();
		// On pause the engine logs command 2 before saving, and the saved state holds the name set
		// just before.
		assertTrue(log.indexOf("command 2 after 3 frames") < log.indexOf("state saved: adverts removed 0, tickets 0, player 'Ann'"));
		assertTrue(log.toString(), log.contains("command 3 after 3 frames"));

		// "Bob" is set after the state was saved, so a new Game restores "Ann" from the saved
		// state.
		game.view.setPlayerNameText("Bob");
		Game next = new Game();
		assertTrue(String.join("\n", Game.engineLog()).contains("state restored"));
		assertEquals("Ann", next.view.getPlayerNameText());
		}

	@Test
	public void soundEffectsAndBackgroundMusic()
		{
		Game game = new Game();
		// Slot 0 holds the background music. Dialog 5 stops it with id 0 and starts it with id 1,
		// and pause and resume of the view stop and restart it.
		MediaPlayer[] players = Game.field(game.renderer, "iMediaPlayers");
		assertTrue(players[0].isPlaying());
		game.engineAsks(5, 0);
		assertFalse(players[0].isPlaying());
		game.engineAsks(5, 1);
		assertTrue(players[0].isPlaying());
		game.controller.pause();
		assertFalse(players[0].isPlaying());
		game.controller.resume();
		assertTrue(players[0].isPlaying());

		game.renderer.fromJNIPlaySound(1);
		// Sound numbers 13 and -1 are out of range, and these calls must not throw.
		game.renderer.fromJNIPlaySound(13);
		game.renderer.fromJNIPlaySound(-1);
		AudioManager audio = (AudioManager)game.activity.getSystemService(Context.AUDIO_SERVICE);
		// In vibrate mode sound effects are skipped, and they play again once the ringer is back
		// to normal.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		game.renderer.fromJNIPlaySound(4);
		assertFalse(players[4].isPlaying());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		game.renderer.fromJNIPlaySound(4);
		assertTrue(players[4].isPlaying());
		}

	@Test
	public void dialogTypesMapToTheirIds()
		{
		List<int[]> sent = new ArrayList<>();
		// Records the what, arg1 and arg2 of each message posted to the main looper.
		Handler handler = new Handler(Looper.getMainLooper())
			{
			public void handleMessage(Message m)
				{
				sent.add(new int[] { m.what, m.arg1, m.arg2 });
				}
			};
		AppRenderer renderer = new AppRenderer(new Game().activity, handler, 320, 50, 0, 1);
		// Expected arg1 for dialog types 0 to 23; type 24 posts nothing, so 25 display calls plus
		// one marketplace call give 25 messages.
		int[] ids = { 0, 1, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 120, 111, 112, 113, 114, 115, 116, 117, 118, 119, 121 };
		for (int type=0;type<=24;type++)
			{
			renderer.fromJNIDisplayDialog(type, 40 + type);
			}
		renderer.fromJNIDisplayMarketPlace(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25, sent.size());
		for (int type=0;type<24;type++)
			{
			assertEquals(0, sent.get(type)[0]);
			assertEquals(ids[type], sent.get(type)[1]);
			assertEquals(40 + type, sent.get(type)[2]);
			}
		// The marketplace call posts what 1, the product number in arg1 and -1 in arg2.
		assertEquals(1, sent.get(24)[0]);
		assertEquals(3, sent.get(24)[1]);
		assertEquals(-1, sent.get(24)[2]);

		// The char array and its length become iDialogText.
		renderer.fromJNIDialogMessage("Well done".toCharArray(), 9);
		assertEquals("Well done", renderer.iDialogText);
		}

	@Test
	public void playerNameDialogEditsTheEnginesName()
		{
		Game game = new Game();
		// Dialog 15 opens the name editor filled with the engine's current name. OK stores the
		// edit, while Cancel keeps the old name.
		game.engineAsks(15, 0);
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		EditText editor = (EditText)shadowOf(dialog).getView();
		assertEquals("Player 1", editor.getText().toString());
		editor.setText("Carol");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		game.idle();
		assertTrue(Game.engineLog().contains("player name 'Carol'"));
		assertEquals("Carol", game.view.getPlayerNameText());

		game.engineAsks(15, 0);
		dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		((EditText)shadowOf(dialog).getView()).setText("Dave");
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		game.idle();
		assertEquals("Carol", game.view.getPlayerNameText());
		}
	}
