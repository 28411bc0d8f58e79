package com.solratix.gameengine;

import static com.solratix.gameengine.GameHost.awaitNative;
import static com.solratix.gameengine.GameHost.mark;
import static com.solratix.gameengine.GameHost.nativeSince;
import static com.solratix.gameengine.GameHost.startGame;
import static com.solratix.gameengine.GameHost.startLoop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceView;

import com.solratix.cinterface.AndroidInterface;
import com.solratix.drawfighters.R;
import com.solratix.sound.SoundManager;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void onCreateWiresEngineSoundCameraSurfaceAndNativeSide() {
		int mark = mark();
		GameActivity activity = startGame();

		GameEngine engine = GameEngine.sharedInstance();
		assertSame(activity, engine.getActivity());
		assertNotNull(engine.getTouchManager());
		assertTrue(GameHost.renderer(activity) instanceof WBRenderer);
		assertNotNull(SoundManager.mSoundPool);
		SurfaceView camera = activity.findViewById(R.id.surfaceView);
		assertTrue(shadowOf(camera).getFakeSurfaceHolder().getCallbacks().contains(activity));
		assertEquals("initAndroidInterface app=set", nativeSince(mark).get(0));
	}

	@Test
	public void pauseAndResumeReachEngineAndNativeSideOnceInitialized() {
		GameActivity activity = startGame();
		int mark = mark();
		activity.onPause();
		activity.onResume();
		assertTrue("nothing before the surface", nativeSince(mark).isEmpty());

		startLoop(activity);
		mark = mark();
		activity.onPause();
		assertFalse(GameActivity.isFirstTime);
		assertEquals(0, GameEngine.sharedInstance().getScreenWidth());
		activity.onResume();
		activity.onWindowFocusChanged(true);
		assertEquals("[pauseAndroidInterface, resumeAndroidInterface]", nativeSince(mark).toString());
	}

	@Test
	public void platformCalls() {
		RuntimeEnvironment.setQualifiers("large");
		GameActivity activity = startGame();

		double now = System.currentTimeMillis() / 1000;
		assertEquals(now, AndroidInterface.getAbsoluteTime(), 1.0);
		assertEquals(0.0, AndroidInterface.getAbsoluteTime() % 1.0, 0.0);
		assertEquals(Locale.getDefault().getLanguage(), AndroidInterface.getCurrentLocaleLanguage());
		assertSame(activity.getAssets(), AndroidInterface.getAssetsManager());
		assertTrue(AndroidInterface.isLargeScreen());

		AndroidInterface.openUrl("https://example.org/help");
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(Uri.parse("https://example.org/help"), browse.getData());

		AndroidInterface.exitApp();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void normalScreenIsNotLarge() {
		startGame();
		assertFalse(AndroidInterface.isLargeScreen());
	}
}
