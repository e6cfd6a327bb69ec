/*
 * Image display settings that can only be set through the nested Builder, because the fields are
 * private and the class has no setters. Options left unset stay 0, false or null.
 */
package com.privevel.ptcd.Imageloader;

import com.privevel.ptcd.Album.RoundedBitmapDisplayer;

/**
 * 图片显示选项，由Builder生成
 */
public class DisplayImageOptions {
	private int imageOnLoading;
	private int imageOnFail;
	private boolean cacheInMemory;
	private boolean cacheOnDisk;
	private RoundedBitmapDisplayer displayer;

	public static class Builder {
		private DisplayImageOptions options = new DisplayImageOptions();

		// 加载中显示的图片
		public Builder showImageOnLoading(int imageRes) {
			options.imageOnLoading = imageRes;
			return this;
		}

		// 加载失败显示的图片
		public Builder showImageOnFail(int imageRes) {
			options.imageOnFail = imageRes;
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			options.cacheInMemory = cacheInMemory;
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			options.cacheOnDisk = cacheOnDisk;
			return this;
		}

		public Builder displayer(RoundedBitmapDisplayer displayer) {
			options.displayer = displayer;
			return this;
		}

		/**
		 * Returns the builder's own instance rather than a copy. Calling a setter on the same
		 * Builder afterwards therefore also changes options that were already returned.
		 */
		public DisplayImageOptions build() {
			return options;
		}
	}
}
