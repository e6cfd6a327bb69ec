/*
 * Owns at most one Camera at a time and shows its preview on this surface. The camera is opened in
 * the constructor, reopened in surfaceCreated if it was released, and released in
 * surfaceDestroyed, so it lives only while the surface does. The camera id and flash mode outlive
 * releases. Every operation checks for a null camera, so a failed open just makes them do nothing.
 */
package com.privevel.ptcd.Camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 相机预览界面：打开相机并预览，在已有的相机之间切换，把缩放和闪光灯模式写进相机参数，拍照。
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, CameraOperation {

	//闪光灯模式
	public enum FlashMode {
		ON, OFF, AUTO, TORCH
	}

	private Camera mCamera;
	private int mCameraId = 0;
	private FlashMode mFlashMode = FlashMode.ON;

	public CameraView(Context context) {
		this(context, null);
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		openCamera();
	}

	/**
	 * 打开当前编号的相机，竖屏预览，并写入当前闪光灯模式；打不开时相机为空
	 */
	private void openCamera() {
		try {
			mCamera = Camera.open(mCameraId);
		} catch (RuntimeException e) {
			e.printStackTrace();
			mCamera = null;
			return;
		}
		// 竖屏：后置相机多装成 90 度，前置 270 度（预览还要镜像）
		int orientation = 90, display = 90;
		// An out-of-range id keeps the 90 degree defaults; a front camera mounted at 270 gets (360
		// - 270) % 360 = 90 for display, a back camera at 90 gets 90.
		if (mCameraId < Camera.getNumberOfCameras()) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mCameraId, info);
			orientation = info.orientation;
			display = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - orientation) % 360 : orientation;
		}
		mCamera.setDisplayOrientation(display);
		Camera.Parameters parameters = mCamera.getParameters();
		// 照片按相机安装角度旋转，竖着拍的照片存为竖图
		parameters.setRotation(orientation);
		mCamera.setParameters(parameters);
		// Reapplies the remembered flash mode to each newly opened camera.
		setFlashMode(mFlashMode);
	}

	private void startPreview() {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null) {
			openCamera();
		}
		startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/**
	 * 切换到下一个相机（前后置），只有一个相机时不变
	 */
	public void switchCamera() {
		int count = Camera.getNumberOfCameras();
		if (count < 2) {
			return;
		}
		// Only one camera can be open at a time, so the current one is released first; with two
		// cameras the id goes 0, 1, 0.
		releaseCamera();
		mCameraId = (mCameraId + 1) % count;
		openCamera();
		startPreview();
	}

	/**
	 * 拍照，callback 收到 JPEG 数据
	 */
	public void takePicture(Camera.PictureCallback callback,
			CameraContainer.TakePictureListener takePictureListener) {
		if (mCamera != null) {
			// Only the JPEG callback is given. The platform stops the preview after a picture, so
			// resetCamera is needed to see it again.
			mCamera.takePicture(null, null, callback);
		}
	}

	/**
	 * 拍照后重新开始预览
	 */
	public void resetCamera() {
		startPreview();
	}

	public void setZoom(int imgZoom) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		if (parameters.isZoomSupported()) {
			// Clamped to the supported range: with a maximum of 30, a request of 45 sets 30 and -3
			// sets 0.
			parameters.setZoom(Math.max(0, Math.min(imgZoom, parameters.getMaxZoom())));
			mCamera.setParameters(parameters);
		}
	}

	public int getZoom() {
		return mCamera == null ? 0 : mCamera.getParameters().getZoom();
	}

	public int getMaxZoom() {
		if (mCamera == null) {
			return 0;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		return parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
	}

	public void setFlashMode(FlashMode flashMode) {
		// Saved before the null check, so a mode chosen while no camera is open is applied by the
		// next openCamera.
		mFlashMode = flashMode;
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		switch (flashMode) {
		case ON:
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			break;
		case AUTO:
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			break;
		case TORCH:
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			break;
		default:
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			break;
		}
		try {
			mCamera.setParameters(parameters);
		} catch (RuntimeException e) {
			// 没有闪光灯的相机（多为前置）不接受闪光灯模式，模式留着换回有闪光灯的相机时用
			e.printStackTrace();
		}
	}

	public FlashMode getFlashMode() {
		return mFlashMode;
	}
}
