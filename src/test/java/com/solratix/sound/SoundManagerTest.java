/*
 * Drives SoundManager through AndroidInterface's static calls under Robolectric, where shadow
 * media players and sound pools stand in for the device. Each test starts the game first so a
 * sound manager exists. SoundManager's static fields mSoundPool, mMediaPlayer and soundPlayedSID,
 * and its killLoopSoundQueue, are read directly or by reflection to see what reached the pool.
 */
package com.solratix.sound;

import static com.solratix.gameengine.GameHost.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solratix.cinterface.AndroidInterface;

import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

	private static final String BEEP = "sound/beep.wav";

	@Before
	public void device() {
		// The device's media player knows the beep: one second long, prepared at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		startGame();
	}

	/** The device's pool, which also tells which streams were stopped. */
	@Implements(SoundPool.class)
	public static class StopRecordingSoundPool extends ShadowSoundPool {
		/**
		 * Static, so it outlives each call; the test clears it just before the call it checks.
		 */
		static final List<Integer> stopped = new ArrayList<>();

		@Implementation
		protected void stop(int streamID) {
			stopped.add(streamID);
		}
	}

	/**
	 * Reads the shadow's private list of play calls by reflection, in the order they were played.
	 */
	private static List<ShadowSoundPool.Playback> playbacks() {
		return ReflectionHelpers.getField(shadowOf(SoundManager.mSoundPool), "playedSounds");
	}

	@Test
	public void soundsAndMusicPlayThroughTheInterface() {
		AndroidInterface.loadSound("3", BEEP);
		assertTrue(AndroidInterface.isSoundLoaded("3"));
		// Loop flags are set by slot number while the other calls take the key string; in
		// SoundPool a loop of -1 repeats forever and 0 plays once.
		AndroidInterface.setSoundLoop(true, 3);
		AndroidInterface.playSound("3", 0.5f, 0);
		assertEquals(-1, playbacks().get(0).loop);
		assertTrue(AndroidInterface.isSoundPlaying("3"));
		AndroidInterface.stopSound("3");
		assertFalse(AndroidInterface.isSoundPlaying("3"));
		AndroidInterface.killSoundLoops();
		AndroidInterface.removeSound("3");
		assertFalse(AndroidInterface.isSoundLoaded("3"));

		assertTrue(AndroidInterface.loadMusicFromResourcesGivenName(BEEP));
		AndroidInterface.playMusic(true, 1f);
		assertTrue(AndroidInterface.isMusicPlay());
		AndroidInterface.pauseMusic();
		assertFalse(AndroidInterface.isMusicPlay());
		AndroidInterface.resumeMusic();
		assertTrue(AndroidInterface.isMusicPlay());
		AndroidInterface.stopMusic();
		assertFalse(AndroidInterface.isMusicPlay());
		// A missing asset makes the load return false.
		assertFalse(AndroidInterface.loadMusicFromResourcesGivenName("sound/missing.wav"));
		assertFalse("a failed load leaves no released player behind", AndroidInterface.isMusicPlay());
		// Stopping and pausing with no loaded music must not throw.
		AndroidInterface.stopMusic();
		AndroidInterface.pauseMusic();

		SoundManager before = AndroidInterface.getSoundManager();
		// cleanMusic releases both static players, and the next getSoundManager builds a fresh
		// instance.
		AndroidInterface.cleanMusic();
		assertNull(SoundManager.mMediaPlayer);
		assertNull(SoundManager.mSoundPool);
		assertNotSame(before, AndroidInterface.getSoundManager());
	}

	@Test
	public void onlyLoopingSlotsLoopAndCountAsPlaying() {
		AndroidInterface.loadSound("1", BEEP);
		AndroidInterface.loadSound("2", BEEP);
		AndroidInterface.setSoundLoop(true, 2);
		AndroidInterface.playSound("1", 1f, 0);
		AndroidInterface.playSound("2", 1f, 0);
		assertEquals(0, playbacks().get(0).loop);
		assertEquals(-1, playbacks().get(1).loop);
		// Only looping slots are reported as playing, so slot 1 reads false although it was
		// played.
		assertFalse("no playing time for a slot that does not loop", AndroidInterface.isSoundPlaying("1"));
		assertTrue(AndroidInterface.isSoundPlaying("2"));

		// The queue holds one entry per looping stream started, here only slot 2's; killSoundLoops
		// empties it.
		List<?> loops = ReflectionHelpers.getField(AndroidInterface.getSoundManager(), "killLoopSoundQueue");
		assertEquals(1, loops.size());
		AndroidInterface.killSoundLoops();
		assertTrue(loops.isEmpty());

		AndroidInterface.cleanup();
		assertNull(SoundManager.mSoundPool);
	}

	@Test
	public void aLoopingSoundStopsCountingAsPlayingOnceItsLengthHasPassed() throws InterruptedException {
		// The sound is 100 ms long, and sleeping 300 ms lets three lengths pass.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		AndroidInterface.loadSound("5", BEEP);
		AndroidInterface.setSoundLoop(true, 5);
		AndroidInterface.playSound("5", 1f, 0);
		Thread.sleep(300);
		assertFalse(AndroidInterface.isSoundPlaying("5"));
	}

	@Test
	@Config(shadows = StopRecordingSoundPool.class)
	public void stopSoundStopsTheKeysOwnStream() {
		// A slot that never loops, so no queued looping stream is stopped beside its own.
		AndroidInterface.loadSound("6", BEEP);
		AndroidInterface.playSound("6", 1f, 0);
		// soundPlayedSID is indexed by slot number, so index 6 holds the stream id that play
		// returned for key "6".
		int stream = ReflectionHelpers.<int[]>getStaticField(SoundManager.class, "soundPlayedSID")[6];
		StopRecordingSoundPool.stopped.clear();
		AndroidInterface.stopSound("6");
		// Exactly one stop call, and it is for that stream.
		assertEquals(List.of(stream), StopRecordingSoundPool.stopped);
	}
}
