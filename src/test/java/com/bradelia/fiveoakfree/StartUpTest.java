/*
 * Checks what one launch leaves in the engine log: a first JNIInit line, the listed bitmap sizes,
 * the title, the strings count, the resize with the banner size and the first frame, plus the two
 * dialogs the app displays.
 */
package com.bradelia.fiveoakfree;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest
	{
	@Test
	public void launchRunsTheEngineStartUp()
		{
		new Game();
		List<String> log = Game.engineLog();
		// The message argument prints the actual first line when it does not match.
		assertTrue(log.get(0), log.get(0).startsWith("JNIInit flags 13, game server file "));
		for (String texture : new String[] { "2 texture 0 size 2048x2048", "3 texture 0 size 2048x2048", "4 texture 0 size 1024x1024", "5 texture 0 size 2048x2048",
				"100 texture 0 size 1024x1024", "101 texture 0 size 1024x1024", "102 texture 0 size 1024x1024", "104 texture 0 size 1024x1024" })
			{
			assertTrue(texture, log.contains("bitmap " + texture));
			}
		assertTrue(log.contains("title 'Five Oak'"));
		assertTrue(log.contains("strings read: 255 of 258 ids"));
		assertTrue(log.contains("JNIResize surface 1080x1920, banner 320x50"));
		assertTrue(log.contains("JNIRender first frame"));
		assertTrue(Game.log("doDisplayDialog").contains("aDialogId:102 param:0"));
		assertTrue(Game.log("doDisplayDialog").contains("aDialogId:120 param:0"));
		}
	}
