package com.solratix.drawfighters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.solratix.video.VideoPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void showsSplashForTwoSecondsThenStartsIntro() {
		// Created only: showing the window would move the clock on.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		assertNotNull(((ImageView) splash.findViewById(R.id.splash_img_view)).getDrawable());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(VideoPlayer.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue("back from the intro does not return to the splash", splash.isFinishing());
	}

	@Test
	public void backStartsIntroAtOnce() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onBackPressed();
		assertEquals(VideoPlayer.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull("the two-second start does not follow", shadowOf(splash).getNextStartedActivity());
	}
}
