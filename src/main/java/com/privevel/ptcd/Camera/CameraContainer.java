/*
 * Hosts a full-size camera preview and turns each shot into a saved JPEG plus a decoded Bitmap.
 * The CameraView is added first, so children added to the container later draw over the preview;
 * zoom, flash, switching and preview restart are forwarded straight to it. The JPEG callback
 * writes the image, stores its Uri in Config.imageFileUri, then calls the listener. setRootPath
 * must be called before the first shot.
 */
package com.privevel.ptcd.Camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 相机容器：铺满的 CameraView 预览，布局里的其他子控件盖在预览上面。
 * 拍下的照片存到根目录下，Uri 记入 Config.imageFileUri，解码后交给 TakePictureListener。
 */
public class CameraContainer extends FrameLayout implements CameraOperation {

	private CameraView mCameraView;
	private String mRootPath;
	private TakePictureListener mListener;

	public CameraContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCameraView = new CameraView(context);
		addView(mCameraView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置照片保存的根目录（文件夹名）
	 */
	public void setRootPath(String rootPath) {
		mRootPath = rootPath;
	}

	//拍照
	public void takePicture(TakePictureListener listener) {
		takePicture(pictureCallback, listener);
	}

	public void takePicture(Camera.PictureCallback rawPictureCallback,
			TakePictureListener takePictureListener) {
		// Stored for the callback, which runs later; only the built-in pictureCallback calls it,
		// so a caller's own callback must notify the listener itself.
		mListener = takePictureListener;
		mCameraView.takePicture(rawPictureCallback, takePictureListener);
	}

	private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			// 登记到媒体库并写入照片，PhotoUI 由此 Uri 读出路径和 EXIF 方向
			String name = Tool.getCurrentTime() + ".jpg";
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// 分区存储下由媒体库在 Pictures/根目录 建文件
				values.put(MediaStore.Images.Media.RELATIVE_PATH,
						Environment.DIRECTORY_PICTURES + File.separator + mRootPath);
			} else {
				// Below Android Q the absolute path is given as DATA, so the folder is created
				// first; mkdirs leaves an existing folder alone.
				File dir = new File(Environment.getExternalStorageDirectory(), mRootPath);
				dir.mkdirs();
				values.put(MediaStore.Images.Media.DATA, new File(dir, name).getAbsolutePath());
			}
			ContentResolver cr = getContext().getContentResolver();
			// A failed insert leaves the Uri null and writes nothing, but the Bitmap below is
			// still decoded and passed on.
			Config.imageFileUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (Config.imageFileUri != null) {
				try {
					OutputStream out = cr.openOutputStream(Config.imageFileUri);
					out.write(data);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Decoded from the captured bytes rather than the saved file, so the listener gets a
			// picture even when the write fails.
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (mListener != null) {
				mListener.onTakePictureEnd(bm);
				mListener.onAnimtionEnd(bm, false);
			}
		}
	};

	public void switchCamera() {
		mCameraView.switchCamera();
	}

	public void resetCamera() {
		mCameraView.resetCamera();
	}

	public void setZoom(int imgZoom) {
		mCameraView.setZoom(imgZoom);
	}

	public int getZoom() {
		return mCameraView.getZoom();
	}

	public int getMaxZoom() {
		return mCameraView.getMaxZoom();
	}

	public void setFlashMode(CameraView.FlashMode flashMode) {
		mCameraView.setFlashMode(flashMode);
	}

	public CameraView.FlashMode getFlashMode() {
		return mCameraView.getFlashMode();
	}

	/**
	 * 拍照结果回调：先 onTakePictureEnd，再 onAnimtionEnd（isVideo 为 false）
	 */
	public interface TakePictureListener {
		public void onTakePictureEnd(Bitmap bm);

		public void onAnimtionEnd(Bitmap bm, boolean isVideo);
	}
}
