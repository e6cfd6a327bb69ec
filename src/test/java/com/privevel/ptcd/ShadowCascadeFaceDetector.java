package com.privevel.ptcd;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test stand-in for the host's face finder (the phone's native FFTEm library, which Robolectric lacks):
 * android.media.FaceDetector's own checks run as written, and its native detection runs OpenCV's
 * frontal-face cascade on the bitmap it is given. A face's confidence grows with the number of
 * cascade windows that agree on it, n / (n + 4): a face only the minimum 4 windows find is unclear (0.5).
 */
@Implements(FaceDetector.class)
public class ShadowCascadeFaceDetector {

	static final String CASCADE = "/usr/share/opencv4/haarcascades/haarcascade_frontalface_alt.xml";
	private Rect[] faces = new Rect[0];
	private int[] votes = new int[0];

	/** The native library "loads": the detector is ready. */
	@Implementation
	protected static void __staticInitializer__() {
		ReflectionHelpers.setStaticField(FaceDetector.class, "sInitialized", true);
	}

	@Implementation
	protected int fft_initialize(int width, int height, int maxFaces) {
		return 0;
	}

	@Implementation
	protected int fft_detect(Bitmap bitmap) {
		OpenCVLoader.initDebug();
		Mat rgba = new Mat(), gray = new Mat();
		Utils.bitmapToMat(bitmap, rgba);
		Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
		MatOfRect found = new MatOfRect();
		MatOfInt n = new MatOfInt();
		new CascadeClassifier(CASCADE).detectMultiScale2(gray, found, n);
		faces = found.toArray();
		votes = faces.length == 0 ? new int[0] : n.toArray();
		return faces.length;
	}

	@Implementation
	protected void fft_get_face(FaceDetector.Face face, int i) {
		Rect r = faces[i];
		ReflectionHelpers.setField(face, "mConfidence", votes[i] / (votes[i] + 4f));
		ReflectionHelpers.setField(face, "mMidPointX", r.x + r.width / 2f);
		ReflectionHelpers.setField(face, "mMidPointY", r.y + r.height * 0.4f);
		ReflectionHelpers.setField(face, "mEyesDist", r.width * 0.4f);
	}

	@Implementation
	protected void fft_destroy() {
	}
}
