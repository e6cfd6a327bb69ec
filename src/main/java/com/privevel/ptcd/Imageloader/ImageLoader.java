/*
 * Lazily creates one shared loader, which keeps the application context of whichever context is
 * passed first.
 */
package com.privevel.ptcd.Imageloader;

import android.content.Context;

/**
 * 图片加载器，全局唯一实例
 */
public class ImageLoader {
	private static ImageLoader instance;
	private Context context;

	private ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			// Once the instance exists, later calls ignore their context argument. synchronized
			// stops two threads from each creating an instance.
			instance = new ImageLoader(context);
		}
		return instance;
	}
}
