/*
 * Starts the VideoPlayer activity under Robolectric and checks that it plays the raw intro video.
 * The tests then check that it hands over to GameActivity and finishes itself on completion, on a
 * playback error, or on back.
 */
package com.solratix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.solratix.drawfighters.R;
import com.solratix.gameengine.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

	private static VideoPlayer play() {
		// setup runs the activity through create, start and resume, so the video has been started.
		return Robolectric.buildActivity(VideoPlayer.class).setup().get();
	}

	private static ShadowVideoView video(VideoPlayer player) {
		return shadowOf((VideoView) player.findViewById(R.id.video));
	}

	private static void assertStartedGame(VideoPlayer player) {
		assertEquals(GameActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		assertTrue(player.isFinishing());
	}

	@Test
	public void introEndStartsGame() {
		VideoPlayer player = play();
		assertEquals("android.resource://com.solratix.drawfighters/raw/intro", video(player).getVideoURIString());
		assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());

		// The listener is called directly with a null player, so it must not need one.
		video(player).getOnCompletionListener().onCompletion(null);
		assertStartedGame(player);
	}

	@Test
	public void failureOrBackStartsGame() {
		VideoPlayer failed = play();
		video(failed).getOnErrorListener().onError(null, 1, 0);
		assertStartedGame(failed);

		// A fresh activity is used because the first one has already finished.
		VideoPlayer skipped = play();
		skipped.onBackPressed();
		assertStartedGame(skipped);
	}
}
