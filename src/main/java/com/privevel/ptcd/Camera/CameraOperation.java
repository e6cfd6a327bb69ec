/*
 * Declares the camera actions a camera view must provide: switching, resetting, taking a picture
 * with a raw callback and listener, zoom up to a maximum, and flash mode.
 */
package com.privevel.ptcd.Camera;

import android.hardware.Camera;

public interface CameraOperation {
	//切换相机
	public void switchCamera();
	//拍照
	public void takePicture(Camera.PictureCallback rawPictureCallback,
			CameraContainer.TakePictureListener takePictureListener);
	//重置相机
	public void resetCamera();
	
	//设置缩放
	public void setZoom(int imgZoom);
	//获取缩放
	public int getZoom();
	//获取最大缩放
	public int getMaxZoom();
	
	//设置闪光灯模式
	public void setFlashMode(CameraView.FlashMode flashMode);
	//获取闪光灯模式
	public CameraView.FlashMode getFlashMode();
}
