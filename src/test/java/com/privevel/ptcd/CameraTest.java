/*
 * Tests the camera screen PhotoUI and the format screen FormatUI on portraits read from test
 * resources, where the face count decides whether a photo is accepted. Media serves the media
 * store under the "media" authority, and the camera shadows describe a back camera at 90° and a
 * front one at 270°. The test picks what the next shot returns through ShadowPortraitCamera.scene.
 * Accepted photos reach ShotUI as an upright bitmap in the static ShotUI.mShotBitmap, which setUp
 * clears along with the other static handoffs.
 */
package com.privevel.ptcd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.privevel.ptcd.Util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Issue 5: the camera screen (shutter, controls, guide) and the format screen, on the test portraits. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	/** The host's media store, which Robolectric lacks: a row is a file under external storage at RELATIVE_PATH/DISPLAY_NAME. */
	public static class Media extends ContentProvider {
		/**
		 * A row's id is its index in this list, so ids start at 0 and are never reused; delete and
		 * update never remove entries.
		 */
		private final List<File> files = new ArrayList<>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues v) {
			// The file lives under external storage at RELATIVE_PATH/DISPLAY_NAME, the two columns
			// pick sets. Parent folders are created so openFile can write to it.
			File f = new File(new File(Environment.getExternalStorageDirectory(),
					v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)), v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
			f.getParentFile().mkdirs();
			files.add(f);
			// The first insert returns id 0, the second id 1, and so on.
			return ContentUris.withAppendedId(uri, files.size() - 1);
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the same file in whatever mode is asked, so the test writes through it and the
			// app reads back the same bytes.
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.ORIENTATION });
			try {
				// Orientation is read from the file's EXIF on every query, with tag 1 (normal)
				// when none is set.
				int tag = new ExifInterface(file(uri).getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
				// The array maps EXIF orientation tags to degrees: tag 3 gives 180, 6 gives 90, 8
				// gives 270, all others 0. A tag above 8 would throw.
				c.addRow(new Object[] { file(uri).getPath(), new int[] { 0, 0, 0, 180, 0, 0, 90, 0, 270 }[tag] });
			} catch (IOException e) {
				// An IOException while reading EXIF is rethrown unchecked, since query cannot
				// declare it.
				throw new RuntimeException(e);
			}
			return c;
		}

		private File file(Uri uri) {
			// parseId reads back the id appended by insert. An id that was never issued throws
			// IndexOutOfBoundsException.
			return files.get((int) ContentUris.parseId(uri));
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// Registers the provider under the "media" authority that the MediaStore URIs use.
		Robolectric.setupContentProvider(Media.class, "media");
		// Camera 0 faces back with sensor angle 90, and camera 1 faces front with 270. The EXIF
		// rotations asserted below follow from these angles.
		ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
		ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
		ShadowPortraitCamera.scene = "one_face.jpg";
		// These statics carry results between screens, so leftovers from an earlier test are
		// cleared.
		Config.imageFileUri = null;
		ShotUI.mShotBitmap = null;
		PhotoUI.mSaveBitmap = null;
	}

	@After
	public void tearDown() {
		ShadowCamera.clearCameraInfo();
	}

	@Test
	public void shutterHandsOneUprightFaceToShotUiWhichCropsAroundIt() throws Exception {
		PhotoUI photo = Robolectric.buildActivity(PhotoUI.class).setup().get();
		Intent shot = shoot(photo, "one_face.jpg");
		assertEquals(ShotUI.class.getName(), shot.getComponent().getClassName());
		assertTrue(shot.getStringExtra("grade").matches("\\d\\d"));
		// An accepted shot closes PhotoUI.
		assertTrue(photo.isFinishing());
		// 照片存在根目录 ming 下，方向记在 EXIF 里；交给 ShotUI 的是转正的 520x769
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/ming").listFiles();
		assertEquals(1, saved.length);
		// The back camera's 90° is written as EXIF ROTATE_90 in the stored file, while the bitmap
		// handed on is already upright: 520x769, taller than wide.
		assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(saved[0].getPath())
				.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
		assertEquals(520, ShotUI.mShotBitmap.getWidth());
		assertEquals(769, ShotUI.mShotBitmap.getHeight());
		// The preview is running again after the shot.
		assertTrue(shadowOf(ShadowPortraitCamera.opened).isPreviewing());

		ShotUI crop = Robolectric.buildActivity(ShotUI.class, shot).setup().get();
		assertEquals(CommitUI.class.getName(), Screens.clickAndNext(crop, R.id.shot_nextBtn));
		Bitmap cut = ShotUI.mShotBitmap;
		// ShotUI crops to 358x441 around the face.
		assertEquals(358, cut.getWidth());
		assertEquals(441, cut.getHeight());
		FaceDetector.Face[] faces = new FaceDetector.Face[10];
		assertEquals(1, new FaceDetector(358, 441, 10).findFaces(cut.copy(Bitmap.Config.RGB_565, true), faces));
		android.graphics.PointF mid = new android.graphics.PointF();
		faces[0].getMidPoint(mid);
		assertEquals(179, mid.x, 20); // 脸在中间，占满裁剪框（整张 520 宽的照片缩到 358 宽时两眼只隔约 40）
		assertTrue(faces[0].eyesDistance() > 80);
	}

	@Test
	public void shutterRejectsGroupsAndEmptyScenesAndIsReadyAgain() throws Exception {
		PhotoUI photo = Robolectric.buildActivity(PhotoUI.class).setup().get();
		// A group or an empty scene gives no next screen and its own toast. It closes the dialog,
		// keeps PhotoUI open and leaves the preview running.
		assertNull(shoot(photo, "four_faces.jpg"));
		assertEquals("证件照必须为单人", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shoot(photo, "no_face.jpg"));
		assertEquals("没有检测到人脸", ShadowToast.getTextOfLatestToast());
		assertFalse(photo.isFinishing());
		assertTrue(shadowOf(ShadowPortraitCamera.opened).isPreviewing());
	}

	@Test
	public void frontCameraShotIsTurnedUprightFromItsOwnAngle() throws Exception {
		PhotoUI photo = Robolectric.buildActivity(PhotoUI.class).setup().get();
		photo.findViewById(R.id.btn_switch_camera).performClick();
		assertEquals(ShotUI.class.getName(), shoot(photo, "one_face.jpg").getComponent().getClassName());
		// After switching, the stored EXIF is ROTATE_270 from the front camera's angle, yet the
		// bitmap is still upright at 769 high.
		assertEquals(ExifInterface.ORIENTATION_ROTATE_270, new ExifInterface(photo.getContentResolver()
				.openInputStream(Config.imageFileUri)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
		assertEquals(769, ShotUI.mShotBitmap.getHeight());
	}

	@Test
	public void controlsCycleFlashSwitchCameraToggleOverlayAndGoHome() {
		PhotoUI photo = Robolectric.buildActivity(PhotoUI.class).setup().get();
		ImageView flash = photo.findViewById(R.id.btn_flash_mode);
		String[] modes = { Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO,
				Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF };
		int[] icons = { R.drawable.btn_flash_off, R.drawable.btn_flash_auto, R.drawable.btn_flash_torch,
				R.drawable.btn_flash_on, R.drawable.btn_flash_off };
		// The flash starts ON, and each press moves off, auto, torch, on, off while the icon
		// follows.
		assertEquals(Camera.Parameters.FLASH_MODE_ON, ShadowPortraitCamera.opened.getParameters().getFlashMode());
		for (int i = 0; i < modes.length; i++) {
			flash.performClick();
			assertEquals(modes[i], ShadowPortraitCamera.opened.getParameters().getFlashMode());
			assertTrue(same(flash.getDrawable(), icons[i]));
		}
		// 换到前置相机：旧的释放，新的竖屏角度 270，闪光灯模式带过去
		Camera back = ShadowPortraitCamera.opened;
		photo.findViewById(R.id.btn_switch_camera).performClick();
		assertTrue(shadowOf(back).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		Camera.Parameters front = ShadowPortraitCamera.opened.getParameters();
		// The flash mode carries over to the new camera (off after the cycle). Its rotation
		// parameter is 270 and the preview display orientation is 90.
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, front.getFlashMode());
		assertEquals(270, front.getInt("rotation"));
		assertEquals(90, shadowOf(ShadowPortraitCamera.opened).getDisplayOrientation());
		photo.findViewById(R.id.btn_switch_camera).performClick();
		// A second switch goes back to camera 0.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		ImageView icon = photo.findViewById(R.id.watericon), mark = photo.findViewById(R.id.waterMark);
		// The watermark icon hides the overlay (its bitmap is null) and then restores
		// camera_people, swapping its own icon each time.
		icon.performClick();
		assertNull(((BitmapDrawable) mark.getDrawable()).getBitmap());
		assertTrue(same(icon.getDrawable(), R.drawable.camera_unwatermark));
		icon.performClick();
		assertTrue(same(mark.getDrawable(), R.drawable.camera_people));
		assertTrue(same(icon.getDrawable(), R.drawable.camera_watermark));

		assertEquals(MainUI.class.getName(), Screens.clickAndNext(photo, R.id.btn_home_camera));
	}

	@Test
	public void guideStepsThroughFiveTipsAndSkipClosesItAndResetsHelpIcon() {
		PhotoUI photo = Robolectric.buildActivity(PhotoUI.class).setup().get();
		View help = photo.findViewById(R.id.btn_help_mode);
		// Help lights its icon and opens the guide dialog with five dots.
		help.performClick();
		assertTrue(same(help.getBackground(), R.drawable.camera_help_on));
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		int[] tips = { R.string.photo_guide1, R.string.photo_guide2, R.string.photo_guide3, R.string.photo_guide4,
				R.string.photo_guide5 };
		int[] pictures = { R.drawable.camera_tutorials_01, R.drawable.camera_tutorials_02,
				R.drawable.camera_tutorials_03, R.drawable.camera_tutorials_04, R.drawable.camera_tutorials_05 };
		ViewGroup dots = guide.findViewById(R.id.viewGroup);
		assertEquals(5, dots.getChildCount());
		// Six next presses: tip text, picture and lit dot move together, and the sixth press
		// leaves the last tip in place.
		for (int i = 0; i < 6; i++) {
			int tip = Math.min(i, 4); // 最后一条之后“下一步”不再前进
			assertEquals(photo.getString(tips[tip]), ((TextView) guide.findViewById(R.id.guidedialog_message)).getText());
			assertTrue(same(guide.findViewById(R.id.guidedialog_iv).getBackground(), pictures[tip]));
			for (int d = 0; d < 5; d++) {
				assertTrue(same(dots.getChildAt(d).getBackground(), d == tip ? R.drawable.point_on : R.drawable.point_off));
			}
			guide.findViewById(R.id.guidedialog_nextBtn).performClick();
		}
		guide.findViewById(R.id.guidedialog_passBtn).performClick();
		// Idling lets the dismiss finish before the dialog and the help icon are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(guide.isShowing());
		assertTrue(same(help.getBackground(), R.drawable.camera_help_off));
	}

	@Test
	public void formatTypeEnablesSizeColorsKeepOneAndButtonsStoreChoices() throws Exception {
		FormatUI format = Robolectric.buildActivity(FormatUI.class).setup().get();
		Spinner type = format.findViewById(R.id.format_typeSpn);
		EditText width = format.findViewById(R.id.format_width), height = format.findViewById(R.id.format_height);
		CheckBox[] boxes = { format.findViewById(R.id.format_whiteCb), format.findViewById(R.id.format_redCb),
				format.findViewById(R.id.format_blueCb) };
		// FillColor holds RGBA as doubles; blue, for example, is 0, 80, 255, 255.
		double[][] colors = { { 255, 255, 255, 255 }, { 255, 0, 0, 255 }, { 0, 80, 255, 255 } };
		// Checking blue, red, then white shows the boxes act as one choice, with FillColor
		// following the last one.
		for (int pick : new int[] { 2, 1, 0 }) {
			boxes[pick].performClick();
			assertArrayEquals(colors[pick], Config.FillColor, 0);
			for (int b = 0; b < 3; b++) {
				assertEquals(b == pick, boxes[b].isChecked());
			}
		}
		// Spinner position 2 (custom) enables width and height, and position 1 disables them.
		select(type, 2);
		assertTrue(width.isEnabled() && height.isEnabled());
		select(type, 1);
		assertFalse(width.isEnabled() || height.isEnabled());
		assertEquals(PhotoUI.class.getName(), Screens.clickAndNext(format, R.id.format_nextBtn));
		// Position 1 stores 身份证 as the photo type when next is pressed.
		assertEquals("身份证", Config.photoType);

		select(type, 2);
		width.setText("390");
		format.findViewById(R.id.format_albumBtn).performClick();
		assertEquals("自定义", Config.photoType);
		// Only the width was typed, so the height stays at 441.
		assertEquals(390f, Config.photoWidth, 0);
		assertEquals(441f, Config.photoHeight, 0);
		// The album button asked for ACTION_PICK. Answering it with one face goes to ShotUI with
		// the full 520-wide bitmap.
		Intent shot = pick(format, "one_face.jpg");
		assertEquals(ShotUI.class.getName(), shot.getComponent().getClassName());
		assertTrue(shot.getStringExtra("grade").matches("\\d\\d"));
		assertEquals(520, ShotUI.mShotBitmap.getWidth());
		ShotUI crop = Robolectric.buildActivity(ShotUI.class, shot).setup().get();
		// ShotUI raises no alert for this photo.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(CommitUI.class.getName(), Screens.clickAndNext(crop, R.id.shot_nextBtn));
	}

	@Test
	public void formatAlbumPickWithoutOneFaceStaysAndToasts() throws Exception {
		FormatUI format = Robolectric.buildActivity(FormatUI.class).setup().get();
		format.findViewById(R.id.format_albumBtn).performClick();
		assertNull(pick(format, "no_face.jpg"));
		assertEquals("没有检测到人脸", ShadowToast.getTextOfLatestToast());
		format.findViewById(R.id.format_albumBtn).performClick();
		assertNull(pick(format, "four_faces.jpg"));
		assertEquals("证件照必须为单人", ShadowToast.getTextOfLatestToast());
		format.findViewById(R.id.format_albumBtn).performClick();
		assertNull(pick(format, "robolectric.properties"));// not a picture
		assertEquals("图片无法读取", ShadowToast.getTextOfLatestToast());
		// a custom size left empty
		select(format.findViewById(R.id.format_typeSpn), 2);
		((EditText) format.findViewById(R.id.format_width)).setText("");
		// An empty custom size blocks both buttons with the same toast and starts nothing.
		for (int button : new int[] { R.id.format_albumBtn, R.id.format_nextBtn }) {
			format.findViewById(button).performClick();
			assertEquals("请输入相片尺寸", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(format).getNextStartedActivity());
		}
	}

	/** Points the camera at a portrait, presses the shutter; returns the screen asked for (null when none). */
	private static Intent shoot(PhotoUI photo, String scene) {
		ShadowPortraitCamera.scene = scene;
		View shutter = photo.findViewById(R.id.btn_shutter_camera);
		shutter.performClick();
		// The shutter stays unclickable until the capture work posted to the main looper has run,
		// so a second press cannot start another capture.
		assertFalse(shutter.isClickable());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shutter.isClickable());
		// null means the shot was rejected.
		return shadowOf(photo).getNextStartedActivity();
	}

	/** Answers the album pick with a portrait from the media store; returns the screen asked for (null when none). */
	private static Intent pick(Activity format, String name) throws IOException {
		// The album button must have asked for ACTION_PICK.
		Intent asked = shadowOf(format).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		v.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
		// Inserts a row and fills its file with the resource's bytes, so the app reads the photo
		// through the content URI.
		Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		try (OutputStream out = cr.openOutputStream(uri)) {
			out.write(CameraTest.class.getResourceAsStream("/" + name).readAllBytes());
		}
		// Delivers RESULT_OK with the row's URI, then idles so the screen's result handling
		// finishes.
		shadowOf(format).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(format).getNextStartedActivity();
	}

	private static void select(Spinner spinner, int position) {
		// setSelection posts the listener call, and idling runs it before the caller checks.
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a drawable shows the pixels of a drawable resource. */
	private static boolean same(Drawable d, int res) {
		Bitmap expected = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), res);
		// Compares decoded pixels, because drawables from the same resource are separate objects.
		// Anything that is not a BitmapDrawable fails.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().sameAs(expected);
	}

	private static Camera.CameraInfo info(int facing, int orientation) {
		// Only facing and orientation are set; the camera shadow reads these two fields.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		return info;
	}
}
