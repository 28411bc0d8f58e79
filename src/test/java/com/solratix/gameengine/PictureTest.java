package com.solratix.gameengine;

import static com.solratix.gameengine.GameHost.awaitNative;
import static com.solratix.gameengine.GameHost.mark;
import static com.solratix.gameengine.GameHost.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.solratix.cinterface.AndroidInterface;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {

	private static final Path SPLASH = Paths.get("src/main/assets/Splash/splash.jpg");

	private static File pictures() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}

	@Test
	public void galleryPictureReachesTheBoard() throws Exception {
		GameActivity activity = startGame();
		AndroidInterface.openGalleryPicker();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		File picked = File.createTempFile("picked", ".jpg");
		Files.copy(SPLASH, picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
		int mark = mark();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals("sendTextureToBoard bytes=384000 size=240x400", awaitNative(mark, "sendTextureToBoard"));
	}

	/**
	 * The device's media provider: Android scans the file that a capture intent names before the
	 * camera app starts. Nothing is indexed here, so the file Uri stays as it is.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void cameraAppPhotoReachesTheBoard() throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		GameActivity activity = startGame();
		ComponentName cameraApp = new ComponentName("org.example.camera", "org.example.camera.Capture");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(cameraApp);
		IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capturing.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(cameraApp, capturing);
		AndroidInterface.openCamera();
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		File photo = new File(activity.mCurrentPhotoPath);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(pictures(), photo.getParentFile());
		assertTrue(photo.getName().endsWith(".jpg"));

		// The camera app writes the photo into the file it was given and, as is common, returns no
		// result intent.
		Files.copy(SPLASH, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		int mark = mark();
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertEquals("sendTextureToBoard bytes=384000 size=240x400", awaitNative(mark, "sendTextureToBoard"));
	}

	@Test
	public void photoIsSavedOnceStoragePermissionIsGranted() {
		GameActivity activity = startGame();
		byte[] pixels = new byte[4 * 3 * 4];
		assertFalse(AndroidInterface.savePhotoToGallery(pixels, 4, 3));
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int mark = mark();
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
				new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("alertImageSaved", awaitNative(mark, "alertImageSaved"));

		List<Intent> scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = scans.get(scans.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		File png = new File(scan.getData().getPath());
		assertEquals(pictures(), png.getParentFile());
		assertEquals(4, BitmapFactory.decodeFile(png.getPath()).getWidth());

		assertTrue("saved at once with the permission", AndroidInterface.savePhotoToGallery(pixels, 4, 3));
	}
}
