/*
 * Checks glyph layout and the font texture. generateTypoGlyphs returns one record of
 * FontHelper.CTOTVAR floats per glyph, placing glyph boxes in rows. getTextureTypo then draws
 * those glyphs into a texture of the given size, and the test reads the result through
 * AndroidInterface's last-loaded values.
 */
package com.solratix.gameengine.gui;

import static com.solratix.gameengine.GameHost.startGame;
import static org.junit.Assert.assertEquals;

import com.solratix.cinterface.AndroidInterface;
import com.solratix.gameengine.gl.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontHelperTest {

	/**
	 * Records lie back to back, so glyph g starts at g * CTOTVAR and the field is an offset inside
	 * it.
	 */
	private static float at(float[] glyphs, int glyph, int field) {
		return glyphs[glyph * FontHelper.CTOTVAR + field];
	}

	@Test
	public void glyphsArePackedInRowsAndDrawnIntoTheTexture() {
		startGame();
		// Under Robolectric each glyph box is 1 pixel wide, plus the 2-pixel gap: three fit a
		// 10-pixel row, the fourth starts the next row above it.
		float[] glyphs = AndroidInterface.generateTypoGlyphs("sans-serif", 5, 20f, 10, 64);
		assertEquals(5 * FontHelper.CTOTVAR, glyphs.length);
		assertEquals(3f, at(glyphs, 3, FontHelper.CGLYPH), 0f);
		// Boxes step by 3 pixels, 1 wide plus the 2 gap. Glyph 2 sits at x 6 on the first row,
		// whose y is 62, which is 2 under the height of 64.
		assertEquals(6f, at(glyphs, 2, FontHelper.CTEXTX), 0f);
		assertEquals(62f, at(glyphs, 2, FontHelper.CTEXTY), 0f);
		// Glyph 3 wraps to x 0 on the next row, 4 lower at y 58, and glyph 4 follows it at x 3.
		assertEquals(0f, at(glyphs, 3, FontHelper.CTEXTX), 0f);
		assertEquals(58f, at(glyphs, 3, FontHelper.CTEXTY), 0f);
		assertEquals(3f, at(glyphs, 4, FontHelper.CTEXTX), 0f);

		AndroidInterface.getTextureTypo("sans-serif", 20f, glyphs, 5, 10, 64);
		assertEquals(10f, AndroidInterface.getLastTextureLoadedWidth(), 0f);
		assertEquals(64f, AndroidInterface.getLastTextureLoadedHeight(), 0f);
		// 10 * 64 * 4 = 2560 bytes, four per pixel.
		assertEquals(10 * 64 * 4, AndroidInterface.getLastTextureLoadedData().length);
		assertEquals(10, Texture.flamebitTextureBitmap.getWidth());
	}
}
