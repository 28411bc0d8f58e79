/*
 * Exercises the renderer's surface callbacks and its high-resolution choice. The first test calls
 * onSurfaceCreated, onSurfaceChanged and onDrawFrame by hand in the orders the platform may use,
 * and reads the native-call log after each mark(). The second calls determineGraphicSupport with
 * sizes around the 1024 threshold and reads the static GameActivity.renderHigh.
 */
package com.solratix.gameengine;

import static com.solratix.gameengine.GameHost.GL;
import static com.solratix.gameengine.GameHost.mark;
import static com.solratix.gameengine.GameHost.nativeSince;
import static com.solratix.gameengine.GameHost.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WBRendererTest {

	@Test
	public void surfaceSizeAndFramesDriveTheScene() {
		GameActivity activity = startGame();
		GLSurfaceView.Renderer renderer = GameHost.renderer(activity);
		int mark = mark();

		renderer.onSurfaceCreated(GL, null);
		assertTrue(GameEngine.sharedInstance().isInitialized());
		renderer.onSurfaceChanged(GL, 720, 1280);
		// A repeated call with the same size adds nothing, so the log holds a single initCScene
		// for both calls.
		renderer.onSurfaceChanged(GL, 720, 1280);
		renderer.onDrawFrame(GL);
		assertEquals("[initCScene 720x1280 scale=1.0 renderHigh=true, process, paint renderHigh=true]",
				nativeSince(mark).toString());

		// A later size only pauses the scene; a new surface reloads GL objects and rebuilds it.
		mark = mark();
		renderer.onSurfaceChanged(GL, 1280, 720);
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, 720, 1280);
		assertEquals("[pauseCScene, reloadGLObjects, initCScene 720x1280 scale=1.0 renderHigh=true]",
				nativeSince(mark).toString());

		// A new surface of the same size rebuilds the scene too.
		mark = mark();
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, 720, 1280);
		assertEquals("[reloadGLObjects, initCScene 720x1280 scale=1.0 renderHigh=true]", nativeSince(mark).toString());
	}

	@Test
	public void rendersHighOnlyWhenTheLongSideReaches1024() {
		// A bare GameEngine is enough because the result is read from the static flag and not from
		// an activity.
		WBRenderer renderer = new WBRenderer(new GameEngine());
		// A long side of 1023 is below the threshold, and 1024 reaches it whether it is the width
		// or the height. 480x800 then shows the flag is cleared again and not only set.
		renderer.determineGraphicSupport(GL, 600, 1023);
		assertFalse(GameActivity.renderHigh);
		renderer.determineGraphicSupport(GL, 1024, 600);
		assertTrue(GameActivity.renderHigh);
		renderer.determineGraphicSupport(GL, 480, 800);
		assertFalse(GameActivity.renderHigh);
	}
}
