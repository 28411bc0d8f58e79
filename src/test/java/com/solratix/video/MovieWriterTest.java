/*
 * Records frames through AndroidInterface and MovieWriter against a shadow H.264 encoder that
 * copies its input to its output. The tests check the recording and ended flags, the mp4 left in
 * the public Movies folder, and the share chooser that points at it. They also check the toast
 * shown when that folder cannot be written.
 */
package com.solratix.video;

import static com.solratix.gameengine.GameHost.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.solratix.cinterface.AndroidInterface;
import com.solratix.gameengine.GameActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MovieWriterTest {

	/** The device's H.264 encoder, sized for one YUV 4:2:0 frame. */
	private static void addEncoder(int width, int height) {
		// A 4:2:0 frame is one full luma plane plus two quarter-size chroma planes: 64×32 gives
		// 2048 + 1024 = 3072 bytes.
		int frameBytes = width * height * 3 / 2;
		ShadowMediaCodec.addEncoder("video/avc",
				new ShadowMediaCodec.CodecConfig(frameBytes, frameBytes, (in, out) -> out.put(in)));
	}

	@Test
	public void recordsFramesIntoAnMp4AndSharesIt() throws Exception {
		addEncoder(64, 32);
		GameActivity activity = startGame();

		// Recording starts only with the first frame, and the third of the 3 requested frames ends
		// it.
		AndroidInterface.initVideoWrite(64.9f, 32f, 0f, 0f, 3, 100);
		assertFalse(AndroidInterface.isVideoRecord());
		assertFalse(AndroidInterface.isVideoEnd());
		AndroidInterface.addFrameVideoWrite();
		assertTrue(AndroidInterface.isVideoRecord());
		AndroidInterface.addFrameVideoWrite();
		AndroidInterface.addFrameVideoWrite();
		assertTrue(AndroidInterface.isVideoEnd());
		assertFalse(AndroidInterface.isVideoRecord());

		AndroidInterface.share();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		// The file is shared as a content URI under the app's own authority, not as a file path.
		assertEquals("com.solratix.drawfighters", stream.getAuthority());

		File[] movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
				.listFiles((dir, name) -> name.matches("DrawFighter_Animated_\\d{8}_\\d{6}\\.mp4"));
		assertEquals(1, movies.length);
		assertTrue(movies[0].length() > 0);
		assertEquals(movies[0].getName(), stream.getLastPathSegment());

		AndroidInterface.endVideoWrite();
		assertTrue("no writer counts as ended", AndroidInterface.isVideoEnd());
	}

	@Test
	public void endingEarlyFinishesTheFileOnce() throws Exception {
		addEncoder(16, 16);
		GameActivity activity = startGame();
		// The writer asks for 5 frames, but only one is given before it is ended early; its path
		// stays null until then.
		MovieWriter writer = new MovieWriter(activity, "early", new VideoSize(16, 16), new VideoSize(0, 0), 5, 40);
		writer.newFrameReady();
		assertEquals(null, writer.getPath());
		writer.endWrite();
		// A second endWrite must neither fail nor finish the file again.
		writer.endWrite();
		assertTrue(writer.isEnd());
		assertTrue(new File(writer.getPath()).exists());
		// Frames given after the end do not restart recording.
		writer.newFrameReady();
		assertFalse(writer.isRecording());
	}

	@Test
	public void unwritableMoviesFolderShowsFeatureNotSupported() throws Exception {
		startGame();
		File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		// Putting a plain file where the Movies folder should be makes it unusable, so
		// initVideoWrite shows the toast and leaves the state ended.
		movies.delete();
		assertTrue(movies.createNewFile());
		AndroidInterface.initVideoWrite(64, 32, 0, 0, 3, 100);
		assertEquals("This feature is not supported on this device.", ShadowToast.getTextOfLatestToast());
		assertTrue(AndroidInterface.isVideoEnd());
	}
}
