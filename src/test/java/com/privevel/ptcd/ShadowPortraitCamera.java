package com.privevel.ptcd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test stand-in for the host's camera (Robolectric's hands an empty frame): a picture is a JPEG of the
 * test portrait `scene` (a file in the test resources) as the sensor sees it, turned back by the
 * rotation the app set in the parameters and that rotation written in its EXIF tag, as a phone does.
 * As on a phone, taking a picture stops the preview and the callbacks come later on the main looper.
 */
@Implements(Camera.class)
public class ShadowPortraitCamera extends ShadowCamera {

	static String scene = "one_face.jpg";
	/** The camera opened last. */
	static Camera opened;
	private static final int[] EXIF = { ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_90,
			ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_270 };
	@RealObject
	private Camera camera;

	@Implementation
	protected static Camera open(int id) {
		return opened = ShadowCamera.open(id);
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		stopPreview();
		String rotation = camera.getParameters().get("rotation");
		byte[] data = frame(rotation == null ? 0 : Integer.parseInt(rotation));
		new Handler(Looper.getMainLooper()).post(() -> {
			if (shutter != null) {
				shutter.onShutter();
			}
			if (jpeg != null) {
				jpeg.onPictureTaken(data, camera);
			}
		});
	}

	private static byte[] frame(int rotation) {
		try {
			Bitmap upright = BitmapFactory.decodeStream(ShadowPortraitCamera.class.getResourceAsStream("/" + scene));
			Matrix m = new Matrix();
			m.setRotate(-rotation);
			Bitmap sensor = Bitmap.createBitmap(upright, 0, 0, upright.getWidth(), upright.getHeight(), m, true);
			File file = File.createTempFile("frame", ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				sensor.compress(Bitmap.CompressFormat.JPEG, 95, out);
			}
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(EXIF[rotation / 90]));
			exif.saveAttributes();
			byte[] data = Files.readAllBytes(file.toPath());
			file.delete();
			return data;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
