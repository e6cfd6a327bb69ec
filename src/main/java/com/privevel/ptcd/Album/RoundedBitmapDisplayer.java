/*
 * Stores one corner radius in pixels, fixed at construction.
 */
package com.privevel.ptcd.Album;

/**
 * 圆角显示器，记录圆角半径
 */
public class RoundedBitmapDisplayer {
	private int roundPixels;

	public RoundedBitmapDisplayer(int roundPixels) {
		this.roundPixels = roundPixels;
	}
}
