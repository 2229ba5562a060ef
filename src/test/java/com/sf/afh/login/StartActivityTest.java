/*
 * Checks that the splash screen starts nothing at first and, after two seconds of main-looper
 * time, starts the login screen and finishes itself.
 */
package com.sf.afh.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void splashOpensLoginAfterTwoSeconds() {
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity splash = controller.get();
		assertNull(shadowOf(splash).getNextStartedActivity());

		// idleFor moves the paused looper's clock forward and runs what has become due.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The started intent is replayed to show that the login screen opens and stays open.
		assertFalse(Robolectric.buildActivity(LoginActivity.class, next).setup().get().isFinishing());
	}
}
