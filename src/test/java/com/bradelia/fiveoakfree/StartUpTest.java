package com.bradelia.fiveoakfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		java.util.List<String> log = Game.engineLog();
		System.out.println(log);
		assertTrue(log.get(0), log.get(0).startsWith("JNIInit flags 13"));
		assertTrue(log.contains("bitmap 2 texture 1 size 2048x2048"));
		assertTrue(log.contains("bitmap 4 texture 3 size 1024x1024"));
		assertTrue(log.contains("title 'Five Oak'"));
		assertTrue(log.contains("JNIResize surface 1080x1920, banner 320x50"));
		}
	}
