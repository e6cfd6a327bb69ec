package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stand-in for Utils of the OpenCV Android SDK (outside code, not served for a JVM).
 * Only bitmapToMat and matToBitmap: they copy pixels between an android.graphics.Bitmap and an
 * RGBA CV_8UC4 Mat of the same size, through getPixels/setPixels and Mat.put/get.
 */
public class Utils {

	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		// Colors come unpremultiplied here; the SDK's default keeps the bitmap's premultiplied
		// bytes.
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] data = new byte[w * h * 4];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			data[i * 4] = (byte) (p >> 16);
			data[i * 4 + 1] = (byte) (p >> 8);
			data[i * 4 + 2] = (byte) p;
			data[i * 4 + 3] = (byte) (p >>> 24);
		}
		mat.create(h, w, CvType.CV_8UC4);
		mat.put(0, 0, data);
	}

	public static void matToBitmap(Mat mat, Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		// The SDK also accepts CV_8UC1 and CV_8UC3 mats here.
		if (mat.rows() != h || mat.cols() != w || mat.type() != CvType.CV_8UC4) {
			throw new IllegalArgumentException("Mat must be CV_8UC4 and the bitmap's size");
		}
		byte[] data = new byte[w * h * 4];
		mat.get(0, 0, data);
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (data[i * 4 + 3] & 0xff) << 24 | (data[i * 4] & 0xff) << 16
					| (data[i * 4 + 1] & 0xff) << 8 | (data[i * 4 + 2] & 0xff);
		}
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
	}
}
