package org.opencv.android;

/**
 * Stand-in for OpenCVLoader of the OpenCV Android SDK (outside code, not served for a JVM).
 * Only initDebug(): like the phone SDK it loads the native library "opencv_java3" with
 * System.loadLibrary and says whether it loaded.
 */
public class OpenCVLoader {

	public static boolean initDebug() {
		try {
			System.loadLibrary("opencv_java3");
			return true;
		} catch (UnsatisfiedLinkError e) {
			// The SDK logs this failure through Android's Log instead.
			e.printStackTrace();
			return false;
		}
	}
}
