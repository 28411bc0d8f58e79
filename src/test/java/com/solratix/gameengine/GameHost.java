package com.solratix.gameengine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.solratix.cinterface.AndroidInterface;
import com.solratix.drawfighters.R;
import com.solratix.gameengine.gui.GUIKeyboard;
import com.solratix.pscompanion.ConnectionManager;
import com.solratix.sound.SoundManager;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The tests' Android host: builds GameActivity as the intro leaves it, plays the GL thread, and
 * reads what reached the native stand-in (the file named by ANDROID_INTERFACE_LOG).
 */
public final class GameHost {

	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) -> null);

	private static final Path NATIVE_LOG = Paths.get(System.getenv("ANDROID_INTERFACE_LOG"));

	private GameHost() {
	}

	/**
	 * Builds GameActivity; first drops the singletons that an earlier test's activity left.
	 */
	public static GameActivity startGame() {
		GameEngine.engine = null;
		GameActivity.isFirstTime = true;
		GameActivity.renderHigh = false;
		ReflectionHelpers.setStaticField(GUIKeyboard.class, "instance", null);
		ReflectionHelpers.setStaticField(ConnectionManager.class, "instance", null);
		ReflectionHelpers.setStaticField(AndroidInterface.class, "gAssetManager", null);
		SoundManager.getSoundManager().cleanup();
		// As on a device, the public folders (Pictures, Movies, Downloads) stand in external storage.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// FileProvider keeps the roots it found, which were under an earlier test's folders.
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	public static GLSurfaceView.Renderer renderer(GameActivity activity) {
		GLSurfaceView glView = activity.findViewById(R.id.game_view);
		return ReflectionHelpers.getField(glView, "mRenderer");
	}

	/**
	 * The GL thread's first calls: the surface is created and sized 720x1280.
	 */
	public static GLSurfaceView.Renderer startLoop(GameActivity activity) {
		GLSurfaceView.Renderer renderer = renderer(activity);
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, 720, 1280);
		return renderer;
	}

	/** Where the native stand-in's log stands now. */
	public static int mark() {
		return lines().size();
	}

	/** The native stand-in's lines since the mark. */
	public static List<String> nativeSince(int mark) {
		List<String> all = lines();
		return new ArrayList<>(all.subList(mark, all.size()));
	}

	/**
	 * Waits, running the main looper, until a line since the mark starts with the given text.
	 */
	public static String awaitNative(int mark, String start) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String line : nativeSince(mark)) {
				if (line.startsWith(start)) {
					return line;
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("native stand-in never got \"" + start + "\"; got " + nativeSince(mark));
		return null;
	}

	private static List<String> lines() {
		try {
			if (!Files.exists(NATIVE_LOG)) {
				return new ArrayList<>();
			}
			String text = new String(Files.readAllBytes(NATIVE_LOG), StandardCharsets.UTF_8);
			List<String> lines = new ArrayList<>(Arrays.asList(text.split("\n")));
			if (!text.endsWith("\n") && !lines.isEmpty()) {
				lines.remove(lines.size() - 1);
			}
			lines.removeIf(String::isEmpty);
			return lines;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
