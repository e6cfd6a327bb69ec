/*
 * Keeps a crop rectangle in bitmap pixels and a flag for whether the frame is shown. crop turns
 * the frame on in the view; cropAndSave and cropCancel both turn it off.
 */
package com.privevel.ptcd.Crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.privevel.ptcd.View.CropImageView;

/**
 * 裁剪处理：裁剪框从给定的 Rect（图片像素坐标）开始，画在 CropImageView 的图片上，可拖动；
 * cropAndSave 按裁剪框切出图片。
 */
public class CropImage {

	private CropImageView mImageView;
	private Rect mRect;
	private boolean mCropping = false; // 裁剪框是否显示

	public CropImage(Activity activity, CropImageView imageView, Rect rect) {
		mImageView = imageView;
		mRect = new Rect(rect);
	}

	/**
	 * 在图片 bm 上显示裁剪框，lineWidth 为框线宽度（dp）
	 */
	public void crop(Bitmap bm, int lineWidth) {
		if (bm == null) {
			return;
		}
		mCropping = true;
		mImageView.setCropRect(mRect, bm, lineWidth);
	}

	/**
	 * 裁剪：返回 bm 在裁剪框内的部分并去掉裁剪框；没有裁剪框时原样返回
	 */
	public Bitmap cropAndSave(Bitmap bm) {
		if (!mCropping || bm == null) {
			return bm;
		}
		Rect r = new Rect(mRect);
		cropCancel();
		// Clipped to the bitmap: for a 100x80 bitmap, (50,40,150,120) becomes (50,40,100,80), a
		// 50x40 result; with no overlap the original comes back.
		if (!r.intersect(0, 0, bm.getWidth(), bm.getHeight())) {
			return bm;
		}
		return Bitmap.createBitmap(bm, r.left, r.top, r.width(), r.height());
	}

	/**
	 * 取消裁剪，去掉裁剪框
	 */
	public void cropCancel() {
		if (mCropping) {
			mCropping = false;
			mImageView.setCropRect(null, null, 0);
		}
	}
}
