/*
 * Joins a native library, loaded by the static block, to the Android side of a game engine. The
 * native methods declared here carry touch, keyboard, camera, texture and data events into native
 * code. The static Java methods give that code access to files, textures, fonts, sound, the
 * on-screen keyboard, private and public storage, video recording and URLs. Most of the static
 * methods fetch the current activity from GameEngine.sharedInstance() on every call. The class
 * keeps two pieces of state: the keyboard's textMaxLength and a lazily cached AssetManager. The
 * texture loaders and the getLastTextureLoaded methods both work through static fields and calls
 * on Texture.
 */
package com.solratix.cinterface;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.solratix.gameengine.GameEngine;
import com.solratix.gameengine.TouchManager;
import com.solratix.gameengine.gl.Texture;
import com.solratix.gameengine.gui.DummyEdit;
import com.solratix.gameengine.gui.FontHelper;
import com.solratix.gameengine.gui.GUIKeyboard;
import com.solratix.pscompanion.ConnectionManager;
import com.solratix.sound.SoundManager;
import com.solratix.util.L;
import com.solratix.util.Utils;
import com.solratix.video.VideoSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidInterface {

	public static final String TAG = "AndroidInterface";

	public static final int SHADOWMAP_TEXTURE = 0;

	public static final int EVENT_MODE_TOUCH_EVENT_MODE = 1;
	public static final int EVENT_MODE_KEYBOARD_UPDATE = 2;
	public static final int EVENT_MODE_KEYBOARD_DONE = 3;
	
	public static final int EVENTTOUCH_TYPE_PRESS	 = 1;
	public static final int EVENTTOUCH_TYPE_MOVE	 = 2;
	public static final int EVENTTOUCH_TYPE_RELEASE	 = 3;
	public static final int EVENTTOUCH_TYPE_CANCEL	 = 4;
	
	public static final int EVENTKEY_TYPE_KEY_DOWN	 = 5;
	public static final int EVENTKEY_TYPE_KEY_UP	 = 6;
	
	
	static {
		// Runs when the class is first initialized, before any of the native methods below can be
		// called.
		System.loadLibrary("android-interface");
	}
	
	/**
	 * Inits the native interface.
	 */
	public static boolean initInterface(Application app) {
		// Returns false when initAndroidInterface cannot be linked to a native implementation. The
		// UnsatisfiedLinkError is logged and not rethrown.
		boolean ret = true;
		try {
			initAndroidInterface(app);
		} catch(java.lang.UnsatisfiedLinkError e) {
			Log.d(TAG, "Native code library failed to load. \n" + e);
			ret = false;
		}
		return ret;
	}
	
	private static native void initAndroidInterface(Application app);
	public static native void pauseAndroidInterface();
	public static native void resumeAndroidInterface();

	public static native int getTextureID(int index);
	
	public static native void touchEvent(int eventType, TouchManager.GameEventInfo[] gameEventInfo);

	public static native void initCScene(float width, float height, float scale, boolean test16_9);
	public static native void paint(boolean useVboObject);
	public static native void onBackPressed();
	public static native void pauseCScene();

	public static native void process();
	public static native void genShadow();

	public static native void reloadGLObjects();
	public static native void keyboardUpdateEvent(String text_input, int newLength);
	public static native void keyboardDoneEvent();
	public static native void alertImageSaved();
	public static native void sendImageFromCamera(byte[] image_data, float width, float height);
	public static native void sendTextureToBoard(byte[] texture_data, float width, float height);
	
	public static native void didReceiveScuNotification(int scuNotification);
	
	public static native String getClientSecret();
	
	public static native void sendDataFromPs4(byte[] data, int length);
	
	/**
	 * Returns the raw bytes unchanged. The String is built only for the log line and uses the
	 * platform default charset.
	 */
	public static byte[] getContentTextFile(String nameFile, int lenth) {
		byte[] data = getFileContent(nameFile);
		// A file that cannot be opened gives null, as getContentBinaryFile does.
		String textdata = data == null ? null : new String(data);
		Log.d(TAG,"texto leido..."+textdata);
		return data;
	}
	
	public static byte[] getContentBinaryFile(String nameFile, int lenth) {
		return getFileContent(nameFile);
	}
	/**
	 * Set by showKeyboard to the last maximum length requested.
	 */
	private static int textMaxLength = 0;
	
	/**
	 * Decodes a bitmap from a file name, hands it to Texture, and uploads it. A missing file is
	 * only logged, so the caller gets no failure signal.
	 */
	public static void getTextureFile(String nameFile) {
		Bitmap mBitmap = Texture.createFromFileName(nameFile);
		if(mBitmap==null){
			Log.d(TAG,"Cannot find texture file.");
		}
		else{
			Texture.setTextureFromBitmap(mBitmap);
			Texture.uploadFromBitmap(mBitmap);
		}
	}
	/**
	 * Same steps as getTextureFile, but the bitmap is decoded from the given bytes.
	 */
	public static void getTextureData(byte[] data,int lenth,float width,float height) {
		Bitmap mBitmap = Texture.createFromData(data);
		if(mBitmap==null){
			Log.d(TAG,"Cannot find texture file.");
		}
		else{
			Texture.setTextureFromBitmap(mBitmap);
			Texture.uploadFromBitmap(mBitmap);
		}
	}
	
	/**
	 * Unlike getTextureFile, this hands the bitmap to Texture without calling uploadFromBitmap.
	 */
	public static void getTextureAssetData(String name){
		Bitmap mBitmap = Texture.createFromFileName(name);
		if(mBitmap==null){
			Log.d(TAG,"Cannot find texture file.");
		}
		else{
			Texture.setTextureFromBitmap(mBitmap);
		}
	}
	
	public static float getLastTextureLoadedWidth(){
		return Texture.flamebitTextureWidth;
	}
	
	public static float getLastTextureLoadedHeight(){
		return Texture.flamebitTextureHeight;
	}

	public static byte[] getLastTextureLoadedData(){
		// The size is bytes per row times the number of rows. For example, a 64x64 ARGB_8888
		// bitmap has 256-byte rows, giving 16384 bytes.
		int bufferSize = Texture.flamebitTextureBitmap.getRowBytes() * Texture.flamebitTextureBitmap.getHeight();
		ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize);
		Texture.flamebitTextureBitmap.copyPixelsToBuffer(byteBuffer);
		// copyPixelsToBuffer advances the buffer position, so it is reset to zero before the bytes
		// are read back out.
		byteBuffer.rewind();
		byte[] bytes = null;
		try {
		    bytes = new byte[bufferSize];
		    byteBuffer.get(bytes, 0, bytes.length);        	
		} catch (Exception e) {
		    e.printStackTrace();
		    bytes = null;
		}
		return bytes;
	}
	
	/**
	 * Returns every signed integer in text order, so "a-12 b 7" gives [-12, 7]. A number outside
	 * int range makes parseInt throw NumberFormatException, which is not caught here. A file that
	 * cannot be opened gives null.
	 */
	public static int[] getContentIntText(String nameFile, int lenth) {
		byte[] data = getContentTextFile(nameFile,lenth);
		if (data == null)
			return null;
		String textdata = new String(data);
		final Pattern NUMBER_REGEX = Pattern.compile("-?\\d+");
		Matcher m = NUMBER_REGEX.matcher(textdata);

		// The number of matches is unknown until matching ends, so values are collected first and
		// copied into an int array sized to the final count.
		Vector<Integer> values = new Vector<Integer>();
		while (m.find()) {
			Integer value = Integer.parseInt(m.group());
			values.add(value);
		}
		int[] result = new int[values.size()];
		int i=0;
		for (Integer value : values) {
			result[i++] = value.intValue();
		}
		return result;
	}
	public static void showKeyboard(String text, int maxLength) {
		// The listener below replaces any listener already set on the shared keyboard.
		GUIKeyboard kb = GUIKeyboard.sharedInstance();
		textMaxLength = maxLength;
		kb.setListener(new DummyEdit.Listener() {
			@Override
			public void textChanged(String text) {
				// Every edit forwards the whole current text and its length to native code.
				AndroidInterface.keyboardUpdateEvent(text,text.length());
			}

			@Override
			public void keyboardKeyPressed(char key) {
				switch (key) {
				// Only 'B' is handled. It notifies native code that input is done and then hides
				// the keyboard; any other key is ignored.
				case 'B': // done key
					AndroidInterface.keyboardDoneEvent();
					GUIKeyboard.sharedInstance().hide();
					break;
				}
			}});
		kb.show(text, maxLength);
	}

	
	public static void hideKeyboard() {
		GUIKeyboard kb = GUIKeyboard.sharedInstance();
		kb.hide();
	}
	
	public static double getAbsoluteTime(){
		// The long division happens before widening to double, so the result is whole seconds. For
		// example, 1234567 ms gives 1234.0.
		return System.currentTimeMillis()/1000;
	}
	
	public static String getCurrentLocaleLanguage(){
		// Gives the language code of the default locale, such as "en".
		L.i(TAG, Locale.getDefault().getLanguage());
		return Locale.getDefault().getLanguage();
	}
	
	
	private static AssetManager gAssetManager = null;
	public static AssetManager getAssetsManager(){
		// Fetched from the engine's activity on the first call only. Later calls return the cached
		// instance.
		if(gAssetManager==null){
			gAssetManager = GameEngine.sharedInstance().getActivity().getAssets();
		}
		
		return gAssetManager;
	}
	
	public static float[] generateTypoGlyphs(String name,int maxGlyphs, float fontSize,int width,int height){
		return FontHelper.generateTypoGlyphs(name, maxGlyphs, fontSize, width, height);
	}
	
	public static void getTextureTypo(String name, float textSize,float[] size,int nGlyphs,float texW,float texH){
		 FontHelper.getTextureTypo(name, textSize,size,nGlyphs,texW,texH);
	
	}

	
	public static void updateTextureFile(String nameFile) {
		Texture.createFromFileName(nameFile);
	}

	
	/**
	 * Returns null when Utils.openResource yields no stream. Otherwise the result is whatever
	 * Utils.readFile returns for that stream.
	 */
	private static byte[] getFileContent(String nameFile){
		Context mContext = GameEngine.sharedInstance().getActivity().getBaseContext();
		InputStream inputStream = Utils.openResource(mContext, nameFile);
		if (inputStream == null)
			return null;

		return Utils.readFile(inputStream);
	}
	
	/**
	 * All the sound methods below pass straight through to this SoundManager with their arguments
	 * unchanged.
	 */
	public static SoundManager getSoundManager(){
		return SoundManager.getSoundManager();
	}	

	public static void initSoundManager( Context theContext, int chanels ){
		getSoundManager().initSoundManager( theContext, chanels );
	}
	
	public static void loadSound(String keySound, int androidID){
		getSoundManager().loadSound(keySound, androidID);
	}
	
	public static void loadSound(String keySound, String path){
		getSoundManager().loadSound(keySound, path);
	}
	
	public static void loadMusic(String pathPrefix, int androidID ){
		getSoundManager().loadMusic(pathPrefix, androidID);
	}
	
	public static boolean loadMusicFromResourcesGivenName(String fileName){
		return getSoundManager().loadMusicFromResourcesGivenName(fileName);
	}
	
	public static boolean isSoundLoaded(String keySound){
		return getSoundManager().isSoundLoaded(keySound);
	}
	
	public static void playSound(String keySound, float volume, int loopCont){
		getSoundManager().playSound(keySound, volume, loopCont);
	}
	
	public static void stopSound(String keySound){
		getSoundManager().stopSound(keySound);
	}
	
	public static void playMusic(boolean loopContMusic, float volumeMusic){
		getSoundManager().playMusic(loopContMusic, volumeMusic);
	}
	
	public static void killSoundLoops(){
		getSoundManager().killSoundLoops();
	}
	
	public static void stopMusic(){
		getSoundManager().stopMusic();
	}
	
	public static boolean isSoundPlaying(String keySound){
		return getSoundManager().isSoundPlaying(keySound);
	}
	
	public static void setSoundLoop(boolean pause, int sourceID){
		getSoundManager().setSoundLoop(pause, sourceID);
	}
	
	public static void pauseMusic(){
		getSoundManager().pauseMusic();
	}
	
	public static void resumeMusic(){
		getSoundManager().resumeMusic();
	}
	
	public static boolean isMusicPlay(){
		return getSoundManager().isMusicPlay();
	}
	
	public static void removeSound(String keySound){
		getSoundManager().removeSound(keySound);
	}

	public static void cleanup(){
		getSoundManager().cleanup();
	}
	
	public static void cleanMusic(){
		getSoundManager().cleanMusic();
	}
	
	public static void exitApp(){
		GameEngine.sharedInstance().getActivity().endApp();
	}

	public static void saveDataFile(String nameFile,byte[] data,int lenth){
		try {
			// MODE_PRIVATE replaces any existing file of that name in the app's private storage.
			// Any exception is only printed, so callers cannot tell that the save failed.
			FileOutputStream outputStream = GameEngine.sharedInstance().getActivity().openFileOutput (nameFile, Context.MODE_PRIVATE);
			try {
				outputStream.write (data);
			} finally {
				// The stream is closed even when write throws. The outer catch then logs that
				// exception.
				outputStream.close ();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void savePublicDataFile(String filename,byte[] data,int lenth){
		// The file goes into the shared Downloads directory rather than app-private storage.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),filename);
        final Activity activity = GameEngine.sharedInstance().getActivity();
        try {
        	// Creates Downloads if it is absent, so the FileOutputStream below can open the file.
        	// The mkdirs result is ignored, because it is false when the directory already exists.
        	Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        	OutputStream os = new FileOutputStream(file);
        	try {
        		os.write(data);
        	} finally {
        		os.close();
        	}
        	// Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(activity,
                    new String[] { file.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }});
        } catch (IOException e) {
            // Unable to write the file.
            Log.w("ExternalStorage", "Error writing " + file, e);
        }
	}
	
	/**
	 * Returns null both when the file cannot be opened and when reading fails; only a full read
	 * yields data.
	 */
	public static byte[] loadDataFile(String nameFile){
		byte[] data = null;
		FileInputStream in = null;
		try {
			in = GameEngine.sharedInstance().getActivity().openFileInput(nameFile);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads in 2048-byte chunks until read returns -1. For example, a 5000-byte file is
			// read as 2048, 2048 and 904 bytes.
			byte buffer[] = new byte[2048];
			try {
				while (true) {
					int cnt = in.read(buffer);
					if (cnt == -1)
						break;
					baos.write(buffer, 0, cnt);
				}
				data = baos.toByteArray();
			} catch (IOException x) {
				Log.d(TAG, "Error al cargar el fichero " + nameFile + ": " + x.toString());
			} finally {
				// Closing errors are swallowed so they cannot replace the read result or the
				// earlier logged error.
				try { in.close(); } catch (Exception x) {}
				in = null;
			}
		} catch (Exception x) {
			Log.d(TAG, "Error al cargar el fichero " + nameFile + ": " + x.toString());
		}
		
		return data;
	}
	
	public static boolean deleteDataFile(String nameFile){
		boolean ok = false;
		try {
			GameEngine.sharedInstance().getActivity().deleteFile(nameFile);
			ok = true;
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}
		return ok;
	}
	public static void openGalleryPicker(){
		GameEngine.sharedInstance().getActivity().openGalleryPicker();
	}
	
	public static void openCamera(){
		GameEngine.sharedInstance().getActivity().openCamera();
	}

	public static void setupCaptureSession(){
		GameEngine.sharedInstance().getActivity().setupCaptureSession();
	}
	
	public static void stopCaptureSession(){
		GameEngine.sharedInstance().getActivity().stopCaptureSession();
	}
	
	public static boolean savePhotoToGallery(byte[] image, int width, int height){
		return GameEngine.sharedInstance().getActivity().trySavePhoto(image,width,height);
	}

	public static void connectToPlaystation(){
		GameEngine.sharedInstance().getActivity().connectToPlaystation();
	}
	
	public static void disconnectFromPlaystation(){
		GameEngine.sharedInstance().getActivity().disconnectFromPlaystation(true);
	}
	
	public static void connectAnotherAccount(){
		GameEngine.sharedInstance().getActivity().connectAnotherAccount();
	}
	
	public static void sendDataToPS4(byte[] data, int lenth){
		ConnectionManager.getInstance().sendData(data);
	}
	
	public static void initVideoWrite(float w, float h, float align_w, float align_h, int frames, int delay){
		// The float sizes are truncated by the int casts. For example, 320.7 becomes 320.
		VideoSize videoSize = new VideoSize((int)w, (int)h);
		VideoSize videoSizeOffset = new VideoSize((int)align_w, (int)align_h);
		// API level 21 and above take the Lollipop writer; older devices take the other one.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			GameEngine.sharedInstance().getActivity().initMovieWriterLollipop("DrawFighter_Animated", videoSize, videoSizeOffset, frames, delay);
		}else {
			GameEngine.sharedInstance().getActivity().initMovieWriter("DrawFighter_Animated", videoSize, videoSizeOffset, frames, delay);
		}
	}
	
	public static void addFrameVideoWrite(){
		GameEngine.sharedInstance().getActivity().addFrameVideoWrite();
	}
	
	public static void endVideoWrite(){
		GameEngine.sharedInstance().getActivity().endVideoWrite();
	}
	
	public static boolean isVideoEnd(){
		return GameEngine.sharedInstance().getActivity().hasVideoEnded();
	}

	public static boolean isVideoRecord(){
		return GameEngine.sharedInstance().getActivity().isVideoRecording();
	}
	
	public static void share(){
		GameEngine.sharedInstance().getActivity().shareVideo();
	}
	
	public static void openUrl(String url){
		// startActivity throws ActivityNotFoundException when no installed app handles ACTION_VIEW
		// for the parsed Uri. That exception is not caught here.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		GameEngine.sharedInstance().getActivity().startActivity(browserIntent);
	}
	
	/**
	 * Returns the same value as isVideoEnd.
	 */
	public static boolean blah(){
		return GameEngine.sharedInstance().getActivity().hasVideoEnded();
	}
	
	public static boolean isLargeScreen(){
	    // The mask keeps only the screen-size bits of screenLayout. Large and xlarge layouts give
	    // true; small, normal and undefined give false.
	    int screenSize = GameEngine.sharedInstance().getActivity().getResources().getConfiguration().screenLayout &
	            Configuration.SCREENLAYOUT_SIZE_MASK;

	    return screenSize ==Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize ==Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
}
