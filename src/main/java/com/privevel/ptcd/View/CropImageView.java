/*
 * The crop rectangle is kept in bitmap pixel coordinates and mapped to view coordinates only for
 * drawing. getCropMatrix builds that mapping. onDraw uses it forward to paint the frame and dim
 * the rest, and onTouchEvent uses its inverse to turn finger movement into a pixel offset.
 * keepInside clamps the rectangle after every change. The Rect passed to setCropRect is the same
 * object that dragging moves, so the caller reads the final crop from it.
 */
package com.privevel.ptcd.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 显示待裁剪的图片，并在图片上画出裁剪框；裁剪框可用手指拖动，始终留在图片内。
 * 裁剪框用图片像素坐标，由 CropImage 交给本控件。
 */
public class CropImageView extends ImageView {

	private Rect mCropRect; // 裁剪框，为空时不画
	/**
	 * Zero until setCropRect is called with a rect. While zero, getCropMatrix skips the
	 * pixel-to-drawable scale.
	 */
	private int mBitmapWidth, mBitmapHeight; // 裁剪框所在图片的大小
	private Paint mPaint = new Paint();
	private float mDownX, mDownY;
	private Rect mDownRect;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
	}

	/**
	 * 显示图片；resetSupp 为真时重新按控件大小居中缩放
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		if (resetSupp) {
			setScaleType(ScaleType.FIT_CENTER);
		}
		setImageBitmap(bitmap);
	}

	/**
	 * 显示裁剪框，rect 为 bitmap 上的像素坐标，拖动时直接改它；rect 为空时去掉裁剪框
	 */
	public void setCropRect(Rect rect, Bitmap bitmap, int lineWidth) {
		mCropRect = rect;
		if (rect != null) {
			mBitmapWidth = bitmap.getWidth();
			mBitmapHeight = bitmap.getHeight();
			// lineWidth is in dp: 2 becomes 6 pixels at density 3.
			mPaint.setStrokeWidth(lineWidth * getResources().getDisplayMetrics().density);
			keepInside(rect);
		}
		invalidate();
	}

	/**
	 * 把裁剪框移回图片内，比图片大的边缩成图片大小
	 */
	private void keepInside(Rect r) {
		if (r.width() > mBitmapWidth) {
			r.left = 0;
			r.right = mBitmapWidth;
		}
		if (r.height() > mBitmapHeight) {
			r.top = 0;
			r.bottom = mBitmapHeight;
		}
		// Example with a 100 by 80 bitmap: rect (-10, 5, 30, 25) moves right by 10 to (0, 5, 40,
		// 25). Its size is kept; only its position changes.
		r.offset(Math.max(0, -r.left) - Math.max(0, r.right - mBitmapWidth),
				Math.max(0, -r.top) - Math.max(0, r.bottom - mBitmapHeight));
	}

	/**
	 * 图片像素坐标到控件坐标的变换
	 */
	private Matrix getCropMatrix() {
		Matrix m = new Matrix();
		if (getDrawable() != null && mBitmapWidth > 0 && mBitmapHeight > 0) {
			// Scales bitmap pixels to the drawable's intrinsic size, which is what the image
			// matrix works in, in case the two differ.
			m.setScale((float) getDrawable().getIntrinsicWidth() / mBitmapWidth,
					(float) getDrawable().getIntrinsicHeight() / mBitmapHeight);
		}
		m.postConcat(getImageMatrix());
		// The image matrix works inside the padded content area, so padding is added last.
		m.postTranslate(getPaddingLeft(), getPaddingTop());
		return m;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCropRect == null) {
			return;
		}
		RectF r = new RectF(mCropRect);
		getCropMatrix().mapRect(r);
		// 框外变暗
		canvas.save();
		// DIFFERENCE clips the frame area out, so the dark fill covers only the outside.
		canvas.clipRect(r, Region.Op.DIFFERENCE);
		canvas.drawColor(0x88000000);
		canvas.restore();
		canvas.drawRect(r, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCropRect == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			// The rect at touch-down is saved, and each move applies the total finger offset to
			// it. This keeps rounding errors from piling up.
			mDownRect = new Rect(mCropRect);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownRect == null) {
				break;
			}
			// 手指移动量换算成图片像素
			float[] v = { event.getX() - mDownX, event.getY() - mDownY };
			Matrix inverse = new Matrix();
			getCropMatrix().invert(inverse);
			// mapVectors ignores translation, so only the scaling is undone and the result is a
			// pixel delta.
			inverse.mapVectors(v);
			mCropRect.set(mDownRect);
			mCropRect.offset((int) v[0], (int) v[1]);
			keepInside(mCropRect);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownRect = null;
			break;
		}
		// Returning true keeps move and up events coming to this view while a crop rect is shown.
		return true;
	}
}
