package com.solratix.gameengine;

import static com.solratix.gameengine.GameHost.mark;
import static com.solratix.gameengine.GameHost.nativeSince;
import static com.solratix.gameengine.GameHost.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.solratix.cinterface.AndroidInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	@Test
	public void grantedCameraSendsNv21FramesUntilTheSurfaceGoes() {
		GameActivity activity = startGame();
		AndroidInterface.setupCaptureSession();
		assertNull("waits for the permission", ReflectionHelpers.getField(activity, "camera"));
		assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
				new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		ShadowCamera shadow = shadowOf(camera);
		assertTrue(shadow.isPreviewing());
		// Robolectric's camera offers 320x240 and 640x480: none is 512 high, so the first is kept.
		Camera.Size size = camera.getParameters().getPreviewSize();
		assertEquals(320, size.width);
		assertEquals(ImageFormat.NV21, camera.getParameters().getPreviewFormat());
		byte[] buffer = shadow.getAddedCallbackBuffers().get(0);
		assertEquals(320 * 240 * 3 / 2, buffer.length);

		int mark = mark();
		shadow.invokePreviewCallback(buffer);
		assertEquals("[sendImageFromCamera bytes=115200 size=320x240]", nativeSince(mark).toString());
		assertEquals(2, shadow.getAddedCallbackBuffers().size());

		activity.surfaceDestroyed(null);
		assertTrue(shadow.isReleased());
		assertNull(ReflectionHelpers.getField(activity, "camera"));
		AndroidInterface.stopCaptureSession();
	}
}
