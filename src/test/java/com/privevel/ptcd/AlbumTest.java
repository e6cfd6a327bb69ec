/*
 * Tests the photo history screens. These are the local album grid backed by MyDbAdapter and
 * Config.savepath, the pager viewer with delete and per-status actions, and the online tab that
 * lists a logged-in user's uploads from a local ApiServer. Photos are seeded as solid-colour
 * JPEGs, so each screen is checked by the colour at an image's centre, and barcodes are read back
 * with ZXing. setUp resets the static lists, indexes and flags the screens share, since they
 * outlive each test. Server calls are signed the way the app signs them, with a token over key,
 * secret and timestamp.
 */
package com.privevel.ptcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.privevel.ptcd.Album.AlbumViewPager;
import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.MD5;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.net.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import Decoder.BASE64Encoder;
import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	/**
	 * Opaque ARGB colours, each pair differing in at least two channels, so a mixed-up photo
	 * always fails assertColor.
	 */
	private static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff;
	private ApiServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(0);
		System.setProperty("ptcd.server", server.url());
		app = RuntimeEnvironment.getApplication();
		Config.isLogin = false;
		Config.theViewFlag = "";
		// AlbumUI.mList and AlbumItemUI.index are static and shared by the grid and the viewer, so
		// they start empty and at zero.
		AlbumUI.mList = new ArrayList<PhotoBean>();
		AlbumItemUI.index = 0;
		// Called before seed, which writes under Config.savepath.
		Tool.getSavePath(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 存一张单色照片：JPEG 放在 Config.savepath，记录写进数据库 */
	private PhotoBean seed(String name, String status, int color) {
		// The record's path must match where the JPEG was written, because the screens load images
		// by that path.
		Tool.saveBitmap(solid(color), Config.savepath, name + ".jpg");
		PhotoBean p = new PhotoBean();
		p.setName(name);
		p.setPath(Config.savepath + name + ".jpg");
		p.setStatus(status);
		p.setReceipt_number("R" + name);
		new MyDbAdapter(app).addInfo(p);
		return p;
	}

	private static Bitmap solid(int color) {
		// 358x441 is the same size as ShotUI's crop checked in CameraTest.
		Bitmap bmp = Bitmap.createBitmap(358, 441, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	/** 图片中心的颜色与期望的颜色相近（JPEG 有损） */
	private static void assertColor(int expected, ImageView iv) {
		Bitmap bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		int px = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
		for (int shift = 0; shift <= 16; shift += 8) {
			// Checks blue (shift 0), green (8) and red (16) each within 16 of the expected value,
			// skipping alpha. For RED, a red channel of 0xf3 passes (off by 12) while 0xe0 fails
			// (off by 31).
			assertTrue(Integer.toHexString(px), Math.abs((px >> shift & 0xff) - (expected >> shift & 0xff)) < 16);
		}
	}

	/** 当前标签交给宿主启动的界面（Robolectric 的 TabHost 不启动标签里的 Activity） */
	private static <T extends Activity> T startTab(AlbumTabUI tabs, Class<T> cls) {
		TabHost host = tabs.getTabHost();
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(host).getCurrentTabSpec());
		// Makes sure the tab in front is the one the caller expects before its activity is built
		// from the tab's intent.
		assertEquals(cls.getName(), spec.getContentAsIntent().getComponent().getClassName());
		return Robolectric.buildActivity(cls, spec.getContentAsIntent()).setup().get();
	}

	/** 如应用那样带令牌调用服务器 */
	private JSONObject call(String api, Map<String, String> params) throws Exception {
		String time = Tool.getCurrentTime();
		params.put("app_key", "YOUR_APP_KEY");
		// The token is the MD5 of app key, app secret and the same timestamp that is sent
		// alongside it.
		params.put("token", MD5.getMD5(("YOUR_APP_KEY" + "YOUR_APP_SECRET" + time).getBytes()));
		params.put("timestamp", time);
		return new JSONObject(HttpUtil.postResquest(app, "http://203.0.113.10:8083/api/" + api, params));
	}

	/** 以 CommitUI 的方式在某登录名下上传一张照片，返回服务器的 image_number */
	private String upload(String loginName, int color) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("id_name", loginName);
		p.put("id_number", "9774d56d682e549c");
		// The bitmap is compressed and Base64-encoded into photo_base64, and the returned
		// image_number is what the online list later shows.
		p.put("photo_base64", new BASE64Encoder().encode(Tool.compress(solid(color), 25)));
		return call("ImgUpload", p).getString("image_number");
	}

	/** 注册用户并在登录界面登录 */
	private void logIn(LoginUI login, String name) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("flag", "1");
		p.put("loginame", name);
		p.put("password", Tool.getBASE64("secret"));
		// An F1 of "1" means the server accepted the new user, so the UI login below can succeed.
		assertEquals("1", call("AppUser", p).getString("F1"));
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_passwd)).setText("secret");
		login.findViewById(R.id.login_loginBtn).performClick();
		// Login is answered asynchronously, so the test waits on the static flag.
		Screens.waitUntil(() -> Config.isLogin);
	}

	private static GridView loadedGrid(OnlinePhotoUI online) throws Exception {
		GridView grid = online.findViewById(R.id.onlinephoto_grid);
		// The list arrives from the server after setup, so this waits for both the adapter and one
		// laid-out child per item.
		Screens.waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
		return grid;
	}

	@Test
	public void historyLocalTabListsSavedPhotosNewestFirst() throws Exception {
		seed("p1", "存档", RED);
		seed("p2", "待认证", GREEN);
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.main_historyBtn).performClick();
		Intent tabIntent = shadowOf(main).getNextStartedActivity();
		AlbumTabUI tabs = Robolectric.buildActivity(AlbumTabUI.class, tabIntent).setup().get();
		AlbumUI album = startTab(tabs, AlbumUI.class);

		GridView grid = album.findViewById(R.id.album_grid);
		// The grid is newest first: p2, seeded last, is child 0.
		assertEquals(2, grid.getChildCount());
		assertColor(GREEN, (ImageView) grid.getChildAt(0).findViewById(R.id.imgThumbnail));
		assertColor(RED, (ImageView) grid.getChildAt(1).findViewById(R.id.imgThumbnail));
		// The status icon follows the status: 待认证 gives photo_wait_cert and 存档 gives
		// photo_storage.
		assertEquals(R.drawable.photo_wait_cert,
				shadowOf(grid.getChildAt(0).findViewById(R.id.videoicon).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.photo_storage,
				shadowOf(grid.getChildAt(1).findViewById(R.id.videoicon).getBackground()).getCreatedFromResId());

		grid.getChildAt(1).findViewById(R.id.imgThumbnail).performClick();
		Intent next = shadowOf(album).getNextStartedActivity();
		assertEquals(AlbumItemUI.class.getName(), next.getComponent().getClassName());
		assertEquals(Config.savepath + "p1.jpg", next.getStringExtra("path"));
		// The index extra is the grid position as a string, "1" for p1.
		assertEquals("1", next.getStringExtra("index"));
	}

	@Test
	public void historyOnlineTabAsksLoginThenShowsTheUsersUploads() throws Exception {
		// Two users upload, and only zhang's photo may appear after zhang logs in.
		String mine = upload("zhang", BLUE);
		upload("li", RED);
		AlbumTabUI tabs = Robolectric.buildActivity(AlbumTabUI.class).setup().get();
		tabs.findViewById(R.id.albumtab_radio_online).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先登录", shadowOf(dialog).getMessage().toString());
		// Without a login the online radio shows a dialog and the tab stays on local (0).
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent loginIntent = Screens.waitForStart(tabs);
		assertEquals(LoginUI.class.getName(), loginIntent.getComponent().getClassName());

		logIn(Robolectric.buildActivity(LoginUI.class, loginIntent).setup().get(), "zhang");
		// Switching away and back tries the online tab again now that Config.isLogin is set.
		tabs.findViewById(R.id.albumtab_radio_local).performClick();
		tabs.findViewById(R.id.albumtab_radio_online).performClick();
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		GridView grid = loadedGrid(startTab(tabs, OnlinePhotoUI.class));
		assertEquals(1, grid.getChildCount());
		// The adapter items are image numbers as returned by ImgUpload.
		assertEquals(mine, grid.getAdapter().getItem(0));
		assertColor(BLUE, (ImageView) grid.getChildAt(0).findViewById(R.id.onlineitem_iv));
	}

	@Test
	public void onlinePhotoOpensItsReceiptWithNumberAndBarcode() throws Exception {
		upload("wang", RED);
		String second = upload("wang", GREEN);
		logIn(Robolectric.buildActivity(LoginUI.class).setup().get(), "wang");
		OnlinePhotoUI online = Robolectric.buildActivity(OnlinePhotoUI.class).setup().get();
		GridView grid = loadedGrid(online);
		assertEquals(2, grid.getChildCount());
		// Position 1 holds the second upload, so the online list keeps upload order.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent next = shadowOf(online).getNextStartedActivity();
		assertEquals(ReceiptCodeUI.class.getName(), next.getComponent().getClassName());
		assertEquals("albums", next.getStringExtra("index"));

		// The receipt screen shows that photo, its number, and a barcode that decodes to the same
		// number.
		ReceiptCodeUI receipt = Robolectric.buildActivity(ReceiptCodeUI.class, next).setup().get();
		assertColor(GREEN, (ImageView) receipt.findViewById(R.id.receiptcode_iv));
		assertEquals(second, ((TextView) receipt.findViewById(R.id.receiptcode_numberTv)).getText().toString());
		assertEquals(second, readBarcode((ImageView) receipt.findViewById(R.id.receiptcode_codeImg)));
	}

	@Test
	public void onlineTabWithoutServerSaysNetworkError() throws Exception {
		Config.isLogin = true;
		// With the server stopped the list request fails: the screen shows 网络异常 and never sets an
		// adapter.
		server.stop();
		OnlinePhotoUI online = Robolectric.buildActivity(OnlinePhotoUI.class).setup().get();
		Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("网络异常", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, ((GridView) online.findViewById(R.id.onlinephoto_grid)).getAdapter());
	}

	@Test
	public void viewerPagesWithCountAndDeletesFileRowAndPage() throws Exception {
		seed("p1", "存档", RED);
		seed("p2", "待认证", GREEN);
		seed("p3", "存档", BLUE);
		ActivityController<AlbumUI> albumCtl = Robolectric.buildActivity(AlbumUI.class).setup();
		GridView grid = albumCtl.get().findViewById(R.id.album_grid);
		// Opening p2, position 1 of p3, p2, p1, starts the viewer on page 1, shown as 2/3.
		grid.getChildAt(1).findViewById(R.id.imgThumbnail).performClick();
		AlbumItemUI item = Robolectric.buildActivity(AlbumItemUI.class,
				shadowOf(albumCtl.get()).getNextStartedActivity()).setup().get();
		AlbumViewPager pager = item.findViewById(R.id.albums_albumviewpager);
		TextView count = item.findViewById(R.id.albums_numberTv);
		assertEquals("2/3", count.getText().toString());
		assertEquals(1, pager.getCurrentItem());
		// Paging rewrites the count: page 2 shows 3/3.
		pager.setCurrentItem(2);
		assertEquals("3/3", count.getText().toString());
		pager.setCurrentItem(1);

		// 删除中间一张 p2：文件、数据库行、页面都去掉，计数更新
		item.findViewById(R.id.albums_deleteBtn).performClick();
		Screens.waitUntil(() -> true);
		// Deleting p2 removes its file and row and keeps p1's file. The pager drops to two pages
		// and stays on the second, now p1, hence 2/2 and RED.
		assertEquals("2/2", count.getText().toString());
		assertFalse(new File(Config.savepath + "p2.jpg").exists());
		assertTrue(new File(Config.savepath + "p1.jpg").exists());
		List<PhotoBean> rows = new MyDbAdapter(app).queryAll();
		assertEquals(2, rows.size());
		assertEquals("p3", rows.get(0).getName());
		assertEquals("p1", rows.get(1).getName());
		assertColor(RED, shownPage(pager));
		// 回到相册，网格随之刷新
		albumCtl.pause().resume();
		// The grid reloads on resume, so pausing and resuming the album shows two items.
		Screens.waitUntil(() -> grid.getChildCount() == 2);

		// Two more deletes empty the viewer: the count reads 0/0, and no rows and no files remain
		// in the save folder.
		item.findViewById(R.id.albums_deleteBtn).performClick();
		item.findViewById(R.id.albums_deleteBtn).performClick();
		assertEquals("0/0", count.getText().toString());
		assertEquals(0, new MyDbAdapter(app).queryAll().size());
		assertEquals(0, new File(Config.savepath).list().length);
	}

	@Test
	public void makeButtonOpensTheScreenForEachStatus() throws Exception {
		String[] statuses = { "获得回执", "支付成功", "认证成功", "认证失败", "待认证", "存档" };
		// s0 to s5 are seeded in order, so newest first the pager shows s5 on page 0 and s0 on
		// page 5.
		for (int i = 0; i < statuses.length; i++) {
			seed("s" + i, statuses[i], RED);
		}
		Robolectric.buildActivity(AlbumUI.class).setup();
		AlbumItemUI item = Robolectric.buildActivity(AlbumItemUI.class,
				new Intent().putExtra("path", Config.savepath + "s5.jpg").putExtra("index", "0")).setup().get();
		AlbumViewPager pager = item.findViewById(R.id.albums_albumviewpager);
		// Expected screen per page: 存档 opens CommitUI; 待认证, 认证失败 and 认证成功 open InspectPayUI; 支付成功
		// and 获得回执 open ReceiptCodeUI.
		String[] expected = { CommitUI.class.getName(), InspectPayUI.class.getName(), InspectPayUI.class.getName(),
				InspectPayUI.class.getName(), ReceiptCodeUI.class.getName(), ReceiptCodeUI.class.getName() };
		Intent next = null;
		for (int i = 0; i < expected.length; i++) {
			pager.setCurrentItem(i);
			item.findViewById(R.id.albums_makeBtn).performClick();
			next = shadowOf(item).getNextStartedActivity();
			assertEquals(AlbumUI.mList.get(i).getStatus(), expected[i], next.getComponent().getClassName());
			// Each press also records the shown photo in Config.currentPhotoBean.
			assertEquals("s" + (5 - i), Config.currentPhotoBean.getName());
		}
		// After all six presses Config.theViewFlag holds the path of s2, the 认证成功 photo.
		assertEquals(Config.savepath + "s2.jpg", Config.theViewFlag);

		// 已付款的照片：回执界面显示这张照片与它的回执号
		ReceiptCodeUI receipt = Robolectric.buildActivity(ReceiptCodeUI.class, next).setup().get();
		// next is the intent from the last page, s0, whose receipt number was seeded as Rs0.
		assertEquals("Rs0", ((TextView) receipt.findViewById(R.id.receiptcode_numberTv)).getText().toString());
		assertColor(RED, (ImageView) receipt.findViewById(R.id.receiptcode_iv));
	}

	@Test
	public void viewerWithoutPhotosDeletesNothingAndItsButtonOpensShooting() {
		// With no seeded photos the viewer shows 0/0 and delete changes nothing. The make button
		// reads 拍摄照片 and opens ShotUI.
		AlbumItemUI item = Robolectric.buildActivity(AlbumItemUI.class).setup().get();
		TextView count = item.findViewById(R.id.albums_numberTv);
		assertEquals("拍摄照片", ((TextView) item.findViewById(R.id.albums_makeBtn)).getText().toString());
		assertEquals("0/0", count.getText().toString());
		item.findViewById(R.id.albums_deleteBtn).performClick();
		assertEquals("0/0", count.getText().toString());
		assertEquals(ShotUI.class.getName(), Screens.clickAndNext(item, R.id.albums_makeBtn));
	}

	/** 翻页器正显示的那一页 */
	private static ImageView shownPage(AlbumViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child whose left edge equals the pager's scroll offset.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (ImageView) pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	/** 读出条形码图片里的内容（透明处当白底） */
	private static String readBarcode(ImageView iv) throws Exception {
		Bitmap bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		for (int i = 0; i < px.length; i++) {
			// Alpha 0 means transparent. Those pixels become opaque white, so the binarizer sees
			// dark bars on a light ground.
			px[i] = (px[i] >>> 24) == 0 ? 0xffffffff : px[i];
		}
		// decode throws when no barcode is found, which fails the calling test.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
	}
}
