package com.solratix.drawfighters;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.widget.VideoView;

import com.solratix.gameengine.GameActivity;
import com.solratix.video.VideoPlayer;

import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does the Android host's part and no more. It launches SplashActivity, follows each
 * activity it starts to GameActivity, then plays the GL thread's part on the renderer that
 * GameEngine set on the game view. Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		reached(splash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		Intent toVideo = shadowOf(splash).getNextStartedActivity();
		Activity video = Robolectric.buildActivity(VideoPlayer.class, toVideo).setup().get();
		reached(video);
		// The device plays the video to its end.
		VideoView videoView = video.findViewById(R.id.video);
		shadowOf(videoView).getOnCompletionListener().onCompletion(null);

		Intent toGame = shadowOf(video).getNextStartedActivity();
		Activity game = Robolectric.buildActivity(GameActivity.class, toGame).setup().get();
		reached(game);

		// The GL thread's part: a surface, its size, then frames.
		GLSurfaceView glView = game.findViewById(R.id.game_view);
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(glView, "mRenderer");
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> null);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 720, 1280);
		for (int i = 0; i < 3; i++) {
			renderer.onDrawFrame(gl);
		}
		System.out.println("Game loop ran 3 frames at 720x1280");
	}

	private static void reached(Activity activity) {
		System.out.println("Reached " + activity.getClass().getSimpleName());
	}
}
