/*
 * Keeps one shared manager that plays short effects through a SoundPool and one background track
 * through a MediaPlayer, mostly in static fields. Callers get the instance, call initSoundManager,
 * load effects and music, then play, pause or stop them. Effect keys are decimal strings that also
 * index the per-slot arrays. cleanup releases everything and drops the instance, so the next
 * getSoundManager builds a fresh one.
 */
package com.solratix.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

public class SoundManager {
	
	/**
	 * Null until initSoundManager runs and again after cleanup; initSoundManager creates the pool
	 * only while it is null.
	 */
	public static SoundPool mSoundPool;
	
	private static HashMap<String, Integer> sounds;
	// Number of sound slots; sound keys are numeric indexes into these arrays
	private static final int NUMBER_OF_SOUNDS = 20;
	
	public static AudioManager mAudioManager;
	
	public static boolean soundsEnable;

	public static MediaPlayer mMediaPlayer;
	public static boolean musicEnable;
	private static Context mContext;
	private static SoundManager instance = null;
	/**
	 * Stream ids of looping plays; stopSound stops them all without clearing them, and only
	 * killSoundLoops empties the list.
	 */
	private Vector<Integer> killLoopSoundQueue;
	private String keyMusic;
	/**
	 * Start time in ms of each slot's last play, where 0 means not started or stopped;
	 * isSoundPlaying reads it.
	 */
	private static long[] soundLastPlay = new long[NUMBER_OF_SOUNDS];
	/**
	 * Length in ms, filled only by the asset-path loadSound; slots loaded by resource id keep 0.
	 */
	private static float[] soundDuration = new float[NUMBER_OF_SOUNDS];
	private static boolean[] soundLoop = new boolean[NUMBER_OF_SOUNDS];
	private static int[] soundPlayedSID = new int[NUMBER_OF_SOUNDS];
	private int auxIndex;
	
	private SoundManager() {
		killLoopSoundQueue = new Vector<Integer>();
		keyMusic= null;
		soundsEnable = true;
		musicEnable = true;
		// The slot arrays are static, so a manager built again after cleanup() starts them afresh.
		Arrays.fill(soundLastPlay, 0);
		Arrays.fill(soundDuration, 0);
		Arrays.fill(soundLoop, false);
		Arrays.fill(soundPlayedSID, -1);
	}
	
	public static SoundManager getSoundManager() {
		if (instance == null)
			instance = new SoundManager();
		
		return instance;
	}
	
	/**
	 * Later calls do nothing while the pool exists, so the first context stays in use. The pool
	 * allows up to 6 streams at once on the music stream.
	 */
	public void initSoundManager(Context theContext, int streams) {
		if (mSoundPool == null) {
			mContext = theContext;
			mSoundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
			sounds = new HashMap<String, Integer>();
			mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		}
	}

	/**
	 * Needs initSoundManager to have run, since the map and the pool come from it; a key that is
	 * already loaded is left unchanged.
	 */
	public void loadSound(String keySound, int androidID) {
		if (sounds.get(keySound) == null) {
			int soundID = mSoundPool.load(mContext, androidID, 1);
			sounds.put(keySound, soundID);
		}
	}
		
	public void loadSound(String keySound, String path) {
		if (sounds.get(keySound) == null) {
			AssetManager am = mContext.getAssets();
			try (AssetFileDescriptor afd = am.openFd(path)) {
				int soundID = mSoundPool.load(afd, 1);
				sounds.put(keySound, soundID);
				// The key must parse as an integer from 0 to 19, because it indexes the slot
				// arrays.
				getSoundDuration(path, Integer.parseInt(keySound));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void loadMusic(String key, int androidID) {
		// A new player is made only when the key changes; the same key keeps the current player.
		if (keyMusic == null || keyMusic.compareTo(key) != 0) {
			if (mMediaPlayer != null) 
				mMediaPlayer.release();
			
			mMediaPlayer = MediaPlayer.create(mContext, androidID);
			keyMusic = key;
		}
	}
	
	/**
	 * The current player is released before loading, so on failure no music remains and the method
	 * returns false.
	 */
	public boolean loadMusicFromResourcesGivenName(String fileName) {
		if (mMediaPlayer != null) { 
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		boolean ok= true;
		  try (AssetFileDescriptor afd = mContext.getAssets().openFd(fileName)) {
			  mMediaPlayer = new MediaPlayer();
			  FileDescriptor fd = afd.getFileDescriptor();
			  
			  mMediaPlayer.setDataSource( fd, afd.getStartOffset(), afd.getLength() );
		      mMediaPlayer.prepare();
		      keyMusic = fileName;
		  } catch(Exception e) {
		      e.printStackTrace();
		      ok= false;
		      // A player that could not be prepared is released, so the field stays null.
		      if (mMediaPlayer != null) {
		    	  mMediaPlayer.release();
		    	  mMediaPlayer = null;
		      }
		  }
		return ok;
	}
	
	public boolean isSoundLoaded(String key) {
		return sounds.containsKey(key);	
	}

	public void playSound(String keySound, float volume, int looping) {
		if (soundsEnable && sounds != null && keySound != null) {
			Integer sid = sounds.get(keySound);
			if (sid != null) {
				int soundIndex = Integer.parseInt(keySound);
				// A slot marked looping always loops forever (-1) and first stops its previous
				// stream, so only one copy of it loops at a time.
				if (soundLoop[soundIndex])
					looping = -1;
				if (soundLoop[soundIndex]) {
					mSoundPool.stop(soundPlayedSID[soundIndex]);
					soundPlayedSID[soundIndex] = -1;
				}
				int streamID = mSoundPool.play(sid, volume, volume, 0, looping, 1.0f);
				soundPlayedSID[soundIndex] = streamID;
				soundLastPlay[soundIndex] = System.currentTimeMillis();
				// SoundPool.play returns 0 on failure, so only streams that really started are
				// queued for killSoundLoops.
				if (looping != 0 && streamID != 0)
					killLoopSoundQueue.add(Integer.valueOf(streamID));
			}
		}
	}
	
	public void stopSound(String keySound) {
		if (sounds != null && keySound != null) {
			Integer sid = sounds.get(keySound);
			if (sid != null ) {
				int soundIndex = Integer.parseInt(keySound);
				mSoundPool.stop(soundPlayedSID[soundIndex]);
				// Stops every queued loop stream, not only this key's.
				for (int i = 0; i < killLoopSoundQueue.size(); i++)
					mSoundPool.stop(killLoopSoundQueue.elementAt(i));
				soundLastPlay[soundIndex] = 0;
				soundPlayedSID[soundIndex] = -1;
			}
		}
	}
	
	/**
	 * True only for a looping slot played less than its duration ago. With a 1500 ms duration, a
	 * play 1000 ms ago gives true and one 2000 ms ago gives false; a slot with a duration of 0
	 * always gives false.
	 */
	public boolean isSoundPlaying(String keySound) {
		long current;
		float timePassed;
		boolean playing = false;
		int soundIndex = Integer.parseInt(keySound);
		long soundlastplay = soundLastPlay[soundIndex];
		float soundduration = soundDuration[soundIndex];
		if (soundLoop[soundIndex] && soundlastplay != 0) {
			current = System.currentTimeMillis();
			timePassed = current - soundlastplay;
			if (timePassed < soundduration)
				playing = true;
		}
		return playing;
	}
	
	public void setSoundLoop(boolean loop, int sourceID) {
		soundLoop[sourceID] = loop;
	}
	
	public void playMusic(boolean looping, float volume) {
		if (musicEnable) {
			// Scales by the device music volume, halved, then by volume: level 10 of 15 with
			// volume 1 gives 10/15/2 ≈ 0.33. Needs a loaded player and a prior initSoundManager.
			float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			streamVolume = streamVolume / 2f * volume;
			mMediaPlayer.setVolume(streamVolume, streamVolume);
			mMediaPlayer.setLooping(looping);
			mMediaPlayer.start();
		}
	}
	
	public void killSoundLoops() {
		for (int i = 0; i < killLoopSoundQueue.size(); i++)
			mSoundPool.stop(killLoopSoundQueue.elementAt(i));	
		killLoopSoundQueue.removeAllElements();	
	}
	
	public void stopMusic() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();		
		}	
	}
	
	public void pauseMusic() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();		
		}
		// Pauses every pool stream too; resumeMusic resumes them only when it restarts the player.
		if (mSoundPool != null)
			mSoundPool.autoPause();
	}
	
	public void resumeMusic() {
		if (musicEnable) {
			if (mMediaPlayer != null && musicEnable && ! mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
				mSoundPool.autoResume();
			}
		}
	}
	
	public boolean isMusicPlay(){
		if (mMediaPlayer != null ) 
			return mMediaPlayer.isPlaying();
		else
			return false;
		
	}
	
	public void removeSound(String key) {
		Integer sid = sounds.get(key);
		if (sid != null) {
			mSoundPool.unload(sid);
			sounds.remove(key);
		}	
	}
	
	/**
	 * The key map is cleared but kept, and initSoundManager replaces it because the pool is null;
	 * the next constructor resets the slot arrays.
	 */
	public void cleanup() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		if (sounds != null) {
			sounds.clear();
		}
		if (mAudioManager != null) {
			mAudioManager.unloadSoundEffects();
		}
		instance = null;
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public void cleanMusic() {
		if (mAudioManager != null) {
			mAudioManager.unloadSoundEffects();
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// cleanup finds the player already null.
		cleanup();		
	}
	
	/**
	 * Prepares a temporary player only to read the asset's duration in ms. On IOException the slot
	 * keeps its earlier duration, and the player is released in either case.
	 */
	private void getSoundDuration(String fileName, int soundIndex) {
		MediaPlayer player = new MediaPlayer();
		try (AssetFileDescriptor afd = mContext.getAssets().openFd(fileName)) {
			FileDescriptor fd = afd.getFileDescriptor();
			
			player.setDataSource( fd, afd.getStartOffset(), afd.getLength() );
			player.prepare();
			auxIndex = soundIndex;
			soundDuration[soundIndex] = player.getDuration();
		} catch(IOException e) {
		      e.printStackTrace();
		  } finally {
			player.release();
		  }
	}
}
