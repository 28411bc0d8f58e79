/*
 * Checks the three texture loading entry points of AndroidInterface: by path, by asset data and by
 * raw JPEG bytes. Each uses the splash image, which the assertions expect to be 240x400. Every
 * load is judged through the last-loaded width, height and pixel data that AndroidInterface
 * exposes. Texture.flamebitTextureBitmap is the shared bitmap that a failed load must leave in
 * place.
 */
package com.solratix.gameengine.gl;

import static com.solratix.gameengine.GameHost.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.solratix.cinterface.AndroidInterface;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextureTest {

	private static final String SPLASH = "Splash/splash.jpg";

	private static void assertLoaded240x400() {
		assertEquals(240f, AndroidInterface.getLastTextureLoadedWidth(), 0f);
		assertEquals(400f, AndroidInterface.getLastTextureLoadedHeight(), 0f);
		// Four bytes per pixel: 240 * 400 * 4 = 384000.
		assertEquals(240 * 400 * 4, AndroidInterface.getLastTextureLoadedData().length);
	}

	@Test
	public void texturesLoadFromAssetsAndData() throws Exception {
		startGame();
		AndroidInterface.getTextureFile(SPLASH);
		assertLoaded240x400();

		// Sets a 2x2 bitmap between loads, so the next 240x400 check follows a different size than
		// the one just loaded.
		Texture.setTextureFromBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		AndroidInterface.getTextureAssetData(SPLASH);
		assertLoaded240x400();

		Texture.setTextureFromBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		// The JPEG is read from the asset folder on disk, relative to the test's working
		// directory, and passed with its byte count and the expected size.
		byte[] jpeg = Files.readAllBytes(Paths.get("src/main/assets", SPLASH));
		AndroidInterface.getTextureData(jpeg, jpeg.length, 240, 400);
		assertLoaded240x400();
	}

	@Test
	public void missingTextureKeepsTheLastOne() {
		startGame();
		AndroidInterface.getTextureFile(SPLASH);
		Bitmap loaded = Texture.flamebitTextureBitmap;
		// Neither a missing file nor missing asset data replaces the bitmap; assertSame demands
		// the very same object.
		AndroidInterface.getTextureFile("Splash/none.png");
		AndroidInterface.getTextureAssetData("Splash/none.png");
		assertSame(loaded, Texture.flamebitTextureBitmap);
	}
}
