package com.solratix.video;

/**
 * A width and height in pixels, for the recorded area and its offset in the GL surface.
 */
public class VideoSize {

	public final int width;
	public final int height;

	public VideoSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
