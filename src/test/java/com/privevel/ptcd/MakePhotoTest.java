/*
 * Drives the photo flow from MainUI through ShotUI, ModifyUI and CommitUI under Robolectric: a
 * picture is picked or shot, cropped, refilled and then archived or uploaded. Helpers open ShotUI,
 * answer its pick request, send touches and idle the main looper. Other helpers read shown bitmaps
 * and compare pixels by exact colour or by mean channel difference. Each test resets the static
 * Config fields and starts an ApiServer whose address goes into the "ptcd.server" property. The
 * images it checks are passed between screens through the static ShotUI.mShotBitmap.
 */
package com.privevel.ptcd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import apiserver.ApiServer;

import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.Service.InspectService;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.MD5;
import com.privevel.ptcd.Util.ShareUtil;
import com.privevel.ptcd.View.CropImageView;
import com.privevel.ptcd.net.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MakePhotoTest {
	/**
	 * These are the exact ARGB values that FillColor {255,0,0,255} and {0,0,255,255} are expected
	 * to paint. count() compares pixels with ==, so a pixel that differs in alpha or by one step
	 * of rounding is not counted.
	 */
	static final int RED = 0xffff0000, BLUE = 0xff0000ff;
	ApiServer server;
	/**
	 * open() sets this and answer() replies to it, so answer() only works after open() on the same
	 * ShotUI.
	 */
	ShadowActivity.IntentForResult pickRequest;

	@Before
	public void setUp() throws Exception {
		// Config fields are static and outlive every activity, so each test starts them from these
		// values. The saved row's type is later checked against photoType.
		Config.FillColor = new double[] { 255, 255, 255, 255 };
		Config.photoType = "居住证";
		Config.isUpload = false;
		Config.theViewFlag = "";
		server = ApiServer.start(0);
		// The upload tests swap this property to point at another server, so the app's requests
		// follow whatever address it holds when they are sent.
		System.setProperty("ptcd.server", server.url());
		// a phone always has one
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Copies a test portrait into the app's cache. */
	static File portrait(Activity a, String name) throws Exception {
		// REPLACE_EXISTING lets a later pick copy the same name again. The resource must sit at
		// the classpath root, or the null stream makes the copy throw.
		File f = new File(a.getCacheDir(), name);
		Files.copy(MakePhotoTest.class.getResourceAsStream("/" + name), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	/** MainUI photo button, then "手机相册" in ShotUI's source dialog: ShotUI asks the host for a picture. */
	ShotUI open() {
		// setup() runs create, start and resume, so the photo button already has its listener.
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.main_photoBtn).performClick();
		// ShotUI is built from the Intent that MainUI started, so any extras MainUI put in it
		// reach the screen.
		ShotUI shot = Robolectric.buildActivity(ShotUI.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Index 1 is the second entry of the source dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickRequest = shadowOf(shot).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pickRequest.intent.getAction());
		// Started activities and services are cleared so that later getNext… calls only see what
		// happens after the pick.
		shadowOf(shot).clearNextStartedActivities();
		shadowOf(main).clearStartedServices();
		return shot;
	}

	/** The host answers the pick with the picture's Uri (null: the user cancelled). */
	void answer(ShotUI shot, Uri picture) {
		// receiveResult matches the reply to the stored request intent. A null picture gives
		// RESULT_CANCELED with no data.
		shadowOf(shot).receiveResult(pickRequest.intent, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				picture == null ? null : new Intent().setData(picture));
		// The screen posts its decoding and drawing to the main looper, so assertions made without
		// this idle would see the state from before the result.
		idle();
	}

	ShotUI pick(String name) throws Exception {
		ShotUI shot = open();
		// With a null name nothing is copied and the pick is cancelled.
		answer(shot, name == null ? null : Uri.fromFile(portrait(shot, name)));
		return shot;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v, int action, float x, float y) {
		// Down time, event time and meta state are all 0. The idle lets redraws posted by the view
		// finish.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle();
	}

	static Bitmap shown(Activity a, int id) {
		// This throws ClassCastException if the ImageView holds no BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	static int count(Bitmap b, int color) {
		int n = 0;
		// The loop walks in row order. Index i maps to (i % width, i / width), so on a 358-wide
		// bitmap i = 359 is (1,1).
		for (int i = 0; i < b.getWidth() * b.getHeight(); i++) {
			n += b.getPixel(i % b.getWidth(), i / b.getWidth()) == color ? 1 : 0;
		}
		return n;
	}

	/** Mean difference per channel of two bitmaps of one size, on a grid. */
	static double diff(Bitmap a, Bitmap b) {
		long sum = 0, n = 0;
		// Only every 7th pixel on both axes is sampled, and n grows by 3 per sample, one for each
		// channel. For 358×441 that is 52×63 samples and n = 9828, giving a result from 0 to 255.
		// b must be at least as large as a.
		for (int y = 0; y < a.getHeight(); y += 7) {
			for (int x = 0; x < a.getWidth(); x += 7, n += 3) {
				int p = a.getPixel(x, y), q = b.getPixel(x, y);
				sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
						+ Math.abs(Color.blue(p) - Color.blue(q));
			}
		}
		return (double) sum / n;
	}

	/** Screen → CommitUI: builds the activity the screen asked for. */
	static CommitUI commit(Activity from) {
		// getNextStartedActivity consumes the intent, so each started screen can be taken only
		// once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(CommitUI.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(CommitUI.class, next).setup().get();
	}

	@Test
	public void pickOneFaceShowsCropBoxAroundTheFace() throws Exception {
		ShotUI shot = pick("one_face.jpg");
		assertFalse(shot.isFinishing());
		ImageView iv = shot.findViewById(R.id.shot_imgIv);
		Bitmap pic = shown(shot, R.id.shot_imgIv);
		assertEquals(520, pic.getWidth());
		assertEquals(769, pic.getHeight());
		// the view darkens the picture outside the box: the face (about 234,219) stays, all four sides darken
		Bitmap screen = Bitmap.createBitmap(iv.getWidth(), iv.getHeight(), Bitmap.Config.ARGB_8888);
		iv.draw(new Canvas(screen));
		// Point 0 is the face. The others lie left of it, right of it, above it and below it.
		int[][] points = { { 234, 219 }, { 60, 219 }, { 440, 219 }, { 234, 40 }, { 234, 420 } };
		for (int i = 0; i < points.length; i++) {
			float[] p = { points[i][0], points[i][1] };
			// The point is mapped from picture space into view space through the ImageView's
			// matrix, so it reads the same spot on the screen.
			iv.getImageMatrix().mapPoints(p);
			int seen = Color.green(screen.getPixel((int) p[0], (int) p[1])), src = Color.green(pic.getPixel(points[i][0], points[i][1]));
			// The green channel must keep over 85% of the source at the face and fall under 60% at
			// the four sides.
			assertTrue("point " + i, i == 0 ? seen > src * 0.85 : seen < src * 0.6);
		}
	}

	/** The host's media provider: its row gives the file path ("_data") and the turn ("orientation"). */
	public static class Gallery extends ContentProvider {
		/**
		 * The provider is built by Robolectric rather than by the test, so the test passes the
		 * file and the mode through statics set before answer().
		 */
		static File file;
		static boolean bare;// a provider without the path and turn columns
		public boolean onCreate() { return true; }
		public String getType(Uri u) { return "image/jpeg"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The normal row reports an orientation of 90. The bare row gives only a size.
			MatrixCursor c = new MatrixCursor(bare ? new String[] { "_size" } : new String[] { "_data", "orientation" });
			c.addRow(bare ? new Object[] { file.length() } : new Object[] { file.getPath(), 90 });
			return c;
		}

		public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
			// Every Uri opens the same file read-only.
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	@Test
	public void pickLargeTurnedPictureSamplesItDownAndTurnsItUpright() throws Exception {
		ShotUI shot = open();
		// a camera shot stored on its side at twice the size, with the EXIF tag "turn 90° to view"
		Bitmap upright = BitmapFactory.decodeStream(getClass().getResourceAsStream("/one_face.jpg"));
		Matrix turn = new Matrix();
		turn.setRotate(-90);
		// The picture is doubled from 520×769 to 1040×1538, and the -90 turn then stores it
		// sideways as 1538×1040.
		Bitmap big = Bitmap.createScaledBitmap(upright, 1040, 1538, true);
		Gallery.file = new File(shot.getCacheDir(), "IMG_0001.jpg");
		try (FileOutputStream out = new FileOutputStream(Gallery.file)) {
			Bitmap.createBitmap(big, 0, 0, 1040, 1538, turn, true).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		ExifInterface exif = new ExifInterface(Gallery.file.getPath());
		// The EXIF tag undoes the -90 turn, so a reader that honours it ends upright.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Robolectric.buildContentProvider(Gallery.class).create("media");
		answer(shot, Uri.parse("content://media/external/images/media/1"));
		assertFalse(shot.isFinishing());
		Bitmap pic = shown(shot, R.id.shot_imgIv);
		assertEquals(520, pic.getWidth());
		assertEquals(769, pic.getHeight());
		// The size is back to 520×769 and the mean difference is under 8, so the picture was
		// sampled by 2 and turned upright.
		assertTrue(diff(pic, upright) < 8);
		// Without the path and turn columns the picture is read as stored. A width of 769 is
		// 1538/2: it was sampled down but not turned. bare is reset right after use because it is
		// static.
		Gallery.bare = true;
		shot = open();
		answer(shot, Uri.parse("content://media/external/images/media/1"));
		Gallery.bare = false;
		assertEquals(769, ShotUI.mShotBitmap.getWidth());// shown as stored
	}

	@Test
	public void pickRefusesGroupOrNoFaceAndCancelCloses() throws Exception {
		for (String name : new String[] { "four_faces.jpg", "no_face.jpg" }) {
			// The toast is reset so that the text read below comes from this pick.
			ShadowToast.reset();
			assertTrue(name, pick(name).isFinishing());
			assertEquals("证件照必须为单人", ShadowToast.getTextOfLatestToast());
		}
		ShotUI shot = pick(null);
		assertTrue(shot.isFinishing());
		// After a cancel the static bitmap is cleared, not left over from an earlier pick.
		assertEquals(null, ShotUI.mShotBitmap);
	}

	@Test
	public void nextCutsTheMovedBoxTo358x441AndCommitSavesIt() throws Exception {
		ShotUI shot = pick("one_face.jpg");
		// This is taken before Next, while it still holds the whole picked picture.
		Bitmap pic = ShotUI.mShotBitmap;
		// the box PaintPeople put around the face (read from the view, so OpenCV's exact pixels don't matter)
		View iv = shot.findViewById(R.id.shot_imgIv);
		java.lang.reflect.Field field = CropImageView.class.getDeclaredField("mCropRect");
		field.setAccessible(true);
		// The private rect is copied, so the drag below cannot change the box used for the
		// expected crop.
		android.graphics.Rect box = new android.graphics.Rect((android.graphics.Rect) field.get(iv));
		assertTrue(box.contains(234, 219));
		// drag the box far left: it stops at the picture's left edge
		touch(iv, MotionEvent.ACTION_DOWN, 150, 100);
		// The finger moves 1000 px left, well past the picture, so the box stops at x = 0. The
		// expected crop therefore starts at column 0 with the box's top, width and height.
		touch(iv, MotionEvent.ACTION_MOVE, -850, 100);
		touch(iv, MotionEvent.ACTION_UP, -850, 100);
		shot.findViewById(R.id.shot_nextBtn).performClick();
		Bitmap cut = ShotUI.mShotBitmap;
		assertEquals(358, cut.getWidth());
		assertEquals(441, cut.getHeight());
		// The expected cut is the crop scaled to 358×441, compared by mean channel difference
		// under 4.
		Bitmap expected = Bitmap.createScaledBitmap(Bitmap.createBitmap(pic, 0, box.top, box.width(), box.height()), 358, 441, true);
		assertTrue(diff(cut, expected) < 4);
		assertTrue(shot.isFinishing());

		CommitUI commit = commit(shot);
		assertTrue(diff(shown(commit, R.id.commit_photo), expected) < 4);
		List<PhotoBean> rows = new MyDbAdapter(commit).queryAll();
		assertEquals(1, rows.size());
		PhotoBean row = rows.get(0);
		assertEquals("存档", row.getStatus());
		assertEquals("居住证", row.getType());
		assertEquals(Config.savepath + row.getName() + ".jpg", row.getPath());
		File saved = new File(row.getPath());
		// The file is written in the background, so the check waits until it is non-empty and
		// decodes.
		Screens.waitUntil(() -> saved.length() > 0 && BitmapFactory.decodeFile(saved.getPath()) != null);
		assertEquals((byte) 0xd8, Files.readAllBytes(saved.toPath())[1]); // JPEG: FF D8
		assertTrue(diff(BitmapFactory.decodeFile(saved.getPath()), expected) < 6);
	}

	@Test
	public void autoFillsTheBackgroundWithFillColorAndShowsIt() throws Exception {
		// {0,0,255,255} must paint BLUE, which fixes the channel order as red, green, blue, alpha.
		Config.FillColor = new double[] { 0, 0, 255, 255 };
		ShotUI shot = pick("one_face.jpg");
		shot.findViewById(R.id.shot_autoBtn).performClick();
		// The wait ends when the view shows the 358-wide result and the progress dialog has
		// closed.
		Screens.waitUntil(() -> shown(shot, R.id.shot_imgIv).getWidth() == 358 && !ShadowDialog.getLatestDialog().isShowing());
		Bitmap done = ShotUI.mShotBitmap;
		assertEquals(441, done.getHeight());
		assertEquals(BLUE, done.getPixel(2, 2));
		assertTrue(count(done, BLUE) > 20000);
		// (179,220) is near the middle of 358×441, where the face is.
		assertTrue(done.getPixel(179, 220) != BLUE); // the face stays
		// The view must show the same filled pixels as the static bitmap.
		assertEquals(count(done, BLUE), count(shown(shot, R.id.shot_imgIv), BLUE));
	}

	@Test
	public void manualRetouchFillsSquaresAndContoursUndoesAndHandsOn() throws Exception {
		Config.FillColor = new double[] { 255, 0, 0, 255 };
		ShotUI shot = pick("one_face.jpg");
		shot.findViewById(R.id.shot_manualBtn).performClick();
		Intent next = shadowOf(shot).getNextStartedActivity();
		assertEquals(ModifyUI.class.getName(), next.getComponent().getClassName());
		ModifyUI m = Robolectric.buildActivity(ModifyUI.class, next).setup().get();
		idle();
		View iv = m.findViewById(R.id.modify_imgIv);
		// Before any touch, no pixel has the fill colour.
		assertEquals(0, count(shown(m, R.id.modify_imgIv), RED));
		touch(iv, MotionEvent.ACTION_DOWN, 140, 160);
		// One touch fills a 40×40 square, which is 1600 pixels.
		assertEquals(40 * 40, count(shown(m, R.id.modify_imgIv), RED));
		// tempSave keeps the current picture as a step that regret can return to.
		m.findViewById(R.id.modify_tempSaveBtn).performClick();
		((SeekBar) m.findViewById(R.id.modify_seekBar)).setProgress(10);
		// With progress 10 the square is 20×20: 1600 + 400 = 2000.
		touch(iv, MotionEvent.ACTION_DOWN, 60, 250);
		assertEquals(1600 + 20 * 20, count(shown(m, R.id.modify_imgIv), RED));
		m.findViewById(R.id.modify_tempSaveBtn).performClick();

		((SeekBar) m.findViewById(R.id.modify_seekBar)).setProgress(20);
		m.findViewById(R.id.modify_contourBtn).performClick();
		Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		touch(iv, MotionEvent.ACTION_DOWN, 0, 100);// left of the picture: nothing to fill
		assertEquals(2000, count(shown(m, R.id.modify_imgIv), RED));
		// This touch lands in the background region: over 10000 pixels fill while the face at
		// (230,300) keeps its colour.
		touch(iv, MotionEvent.ACTION_DOWN, 20, 20);
		Bitmap filled = shown(m, R.id.modify_imgIv);
		assertEquals(RED, filled.getPixel(2, 2));
		assertTrue(count(filled, RED) > 10000);
		assertTrue(filled.getPixel(230, 300) != RED);

		// Each regret steps back one saved state: 2000 plus the fill goes to 1600, then to 0.
		m.findViewById(R.id.modify_regretBtn).performClick();
		assertEquals(1600, count(shown(m, R.id.modify_imgIv), RED));
		m.findViewById(R.id.modify_regretBtn).performClick();
		assertEquals(0, count(shown(m, R.id.modify_imgIv), RED));
		m.findViewById(R.id.modify_magicBtn).performClick();
		touch(iv, MotionEvent.ACTION_DOWN, 140, 160);
		m.findViewById(R.id.modify_regretBtn).performClick();// the first picture is kept as it was
		assertEquals(0, count(shown(m, R.id.modify_imgIv), RED));
		// Next sets theViewFlag to "modify". The picture handed to CommitUI is expected to hold
		// one 40×40 square.
		m.findViewById(R.id.modify_nextBtn).performClick();
		assertEquals("modify", Config.theViewFlag);
		CommitUI commit = commit(m);
		assertEquals(1600, count(shown(commit, R.id.commit_photo), RED));
		assertEquals("存档", new MyDbAdapter(commit).queryAll().get(0).getStatus());
	}

	/** Asks the server's replacement directly (as the app would, token included). */
	String api(String name, String key, String value) throws Exception {
		String ts = "20240101000000";
		Map<String, String> p = new HashMap<String, String>();
		p.put("app_key", ApiServer.APP_KEY);
		p.put("timestamp", ts);
		// The token is the MD5 of APP_KEY + APP_SECRET + timestamp, with a fixed timestamp.
		p.put("token", MD5.getMD5((ApiServer.APP_KEY + ApiServer.APP_SECRET + ts).getBytes()));
		p.put(key, value);
		return HttpUtil.postResquest(null, server.url() + "/api/" + name, p);
	}

	@Test
	public void uploadRecordsPendingPhotoStartsInspectionAndOpensInspectPay() throws Exception {
		ShotUI shot = pick("one_face.jpg");
		// The login name stored here is the "loginame" that OnlinePhoto is queried with below.
		new ShareUtil(shot).setLoginName("zhang");
		shot.findViewById(R.id.shot_nextBtn).performClick();
		CommitUI commit = commit(shot);
		commit.findViewById(R.id.commit_uploadBtn).performClick();
		// waitForStart blocks until the upload has run and InspectPayUI has started.
		assertEquals(InspectPayUI.class.getName(), Screens.waitForStart(commit).getComponent().getClassName());

		PhotoBean row = new MyDbAdapter(commit).queryAll().get(0);
		assertEquals("待认证", row.getStatus());
		assertNotNull(row.getInspectTime());
		assertNotNull(row.getUpdateTime());
		String number = row.getImage_number();
		assertTrue(api("OnlinePhoto", "loginame", "zhang").contains(number));
		// The server reports status "1" for the new image number.
		assertTrue(api("ImgStatus", "image_number", number).contains("\"status\":\"1\""));
		Intent service = shadowOf(commit).getNextStartedService();
		assertEquals(InspectService.class.getName(), service.getComponent().getClassName());
		assertEquals(number, service.getStringExtra("image_number"));
		assertEquals(row.getName(), service.getStringExtra("name"));

		// back on this CommitUI a second press is refused; a new CommitUI uploads its photo
		commit.findViewById(R.id.commit_uploadBtn).performClick();
		// The same CommitUI refuses a second upload.
		assertEquals("该图片已经上传过", ShadowToast.getTextOfLatestToast());
		// A CommitUI built without an intent shows the file at theViewFlag, so the archived photo
		// can be uploaded again.
		Config.theViewFlag = row.getPath();
		CommitUI archived = Robolectric.buildActivity(CommitUI.class).setup().get();
		archived.findViewById(R.id.commit_uploadBtn).performClick();
		assertEquals(InspectPayUI.class.getName(), Screens.waitForStart(archived).getComponent().getClassName());
	}

	@Test
	public void uploadRefusesCustomTypeAndShowsServerErrorOrNetworkFailure() throws Exception {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		Config.theViewFlag = portrait(main, "one_face.jpg").getPath();
		Config.photoType = "自定义";
		CommitUI custom = Robolectric.buildActivity(CommitUI.class).setup().get();
		custom.findViewById(R.id.commit_uploadBtn).performClick();
		assertEquals("自定义图片无法上传认证", ShadowToast.getTextOfLatestToast());
		// The refusal comes before any dialog opens.
		assertEquals(null, ShadowDialog.getLatestDialog());

		Config.photoType = "居住证";
		CommitUI commit = Robolectric.buildActivity(CommitUI.class).setup().get();
		// a server that refuses the photo with an error code
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/api/ImgUpload", ex -> {
			byte[] b = "{\"code\":\"3\",\"err_msg\":\"照片不清晰\"}".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		refusing.start();
		System.setProperty("ptcd.server", "http://127.0.0.1:" + refusing.getAddress().getPort());
		try {
			commit.findViewById(R.id.commit_uploadBtn).performClick();
			Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			// The alert shows err_msg as the server sent it.
			assertEquals("照片不清晰", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			refusing.stop(0);
		}
		// With the main server stopped, the next request cannot connect, and 网络异常 is expected.
		server.stop();
		System.setProperty("ptcd.server", server.url());
		ShadowAlertDialog.reset();
		commit.findViewById(R.id.commit_uploadBtn).performClick();
		Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("网络异常", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A failed upload starts no screen and stores no row.
		assertEquals(null, shadowOf(commit).getNextStartedActivity());
		assertEquals(0, new MyDbAdapter(commit).queryAll().size());
	}
}
