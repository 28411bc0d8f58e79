package com.solratix.cinterface;

import static com.solratix.gameengine.GameHost.startGame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.solratix.gameengine.GameActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameDataFilesTest {

	@Test
	public void gameDataIsReadFromTheAssets() throws Exception {
		startGame();
		assertEquals("level -12 speed 7\nslots 3\n",
				new String(AndroidInterface.getContentTextFile("data/numbers.txt", 0), StandardCharsets.UTF_8));
		assertArrayEquals(new int[] {-12, 7, 3}, AndroidInterface.getContentIntText("data/numbers.txt", 0));
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/Splash/splash.jpg")),
				AndroidInterface.getContentBinaryFile("Splash/splash.jpg", 0));
		assertNull(AndroidInterface.getContentBinaryFile("data/missing.bin", 0));
		assertNull(AndroidInterface.getContentTextFile("data/missing.txt", 0));
		assertNull(AndroidInterface.getContentIntText("data/missing.txt", 0));
	}

	@Test
	public void savedDataIsKeptPrivatelyAndPublicDataGoesToDownloads() throws Exception {
		GameActivity activity = startGame();
		byte[] save = {1, 2, 3};
		AndroidInterface.saveDataFile("save.dat", save, save.length);
		assertTrue(new File(activity.getFilesDir(), "save.dat").exists());
		assertArrayEquals(save, AndroidInterface.loadDataFile("save.dat"));
		assertTrue(AndroidInterface.deleteDataFile("save.dat"));
		assertNull(AndroidInterface.loadDataFile("save.dat"));
		assertFalse(new File(activity.getFilesDir(), "save.dat").exists());

		AndroidInterface.savePublicDataFile("fighter.txt", save, save.length);
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		assertArrayEquals(save, Files.readAllBytes(new File(downloads, "fighter.txt").toPath()));
	}
}
