/*
 * Covers the order screens on top of MyDbAdapter's tables: photos with a status, print orders
 * (WashBean) with one DetailBean per photo, trades, and delivery places. Helpers write those rows
 * directly, lay out lists so their rows exist, and read or click views by id. Tests then walk
 * SettingUI and OrderUI filtering, row recycling, DetailOrderUI and DetailWashUI, receipt mail,
 * PlaceUI, SelectUI and WashUI totals, submitting a print order and paying again through PayUI.
 * State passes between screens through statics (Config.currentPhotoBean, WashUI.mList,
 * WashUI.washbean, PayUI.tradeFlag), which setUp resets.
 */
package com.privevel.ptcd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.privevel.ptcd.Data.DetailBean;
import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.Data.PlaceBean;
import com.privevel.ptcd.Data.QueryBean;
import com.privevel.ptcd.Data.TradeBean;
import com.privevel.ptcd.Data.WashBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.MD5;
import com.privevel.ptcd.Util.ShareUtil;
import com.privevel.ptcd.Util.ShowLogin;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.net.HttpUtil;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	private ApiServer server;
	private MyDbAdapter db;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(0);
		System.setProperty("ptcd.server", server.url());
		// This runs before photo() writes under Config.savepath.
		Tool.getSavePath(RuntimeEnvironment.getApplication());
		db = new MyDbAdapter(RuntimeEnvironment.getApplication());
		// These statics survive between tests in one JVM, so each test starts from an empty print
		// list, no current photo, no login and no payment.
		WashUI.mList.clear();
		WashUI.washbean = new WashBean();
		Config.currentPhotoBean = new PhotoBean();
		Config.isLogin = false;
		PayUI.tradeFlag = 0;
		// With the paid flag false, the pay flows below are expected to leave orders at 冲洗支付失败.
		PayTask.setPaid(false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Saves a 358x441 JPEG as savepath/name.jpg and its row in the database. */
	private PhotoBean photo(String name, String status) {
		Bitmap bm = Bitmap.createBitmap(358, 441, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xff3366cc);
		// The file name is name + ".jpg", which matches the path stored in the row.
		Tool.saveBitmap(bm, Config.savepath, name + ".jpg");
		PhotoBean p = new PhotoBean();
		p.setName(name);
		p.setPath(Config.savepath + name + ".jpg");
		// The create time shows up in DetailOrderUI's text checks.
		p.setCreateTime("2015-03-12 09:30:05");
		p.setType("居住证");
		p.setStatus(status);
		db.addInfo(p);
		return p;
	}

	/** A print order of the photos in names ("a/b"), each with its count in a detail row. */
	private WashBean wash(String id, String names, String status, String serverNumber, int... counts) {
		WashBean w = new WashBean();
		w.setWashId(id);
		w.setPhotoName(names);
		w.setExpressName("张三");
		w.setCost("25");
		w.setStatus(status);
		w.setServerNumber(serverNumber);
		w.setSizeType("1");
		db.addWash(w);
		// counts[i] belongs to the i-th name split on "/": "c/s" with 2, 1 gives c×2 and s×1. More
		// counts than names throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < counts.length; i++) {
			DetailBean d = new DetailBean();
			d.setWashId(id);
			d.setPhotoName(names.split("/")[i]);
			d.setPhotoNumber(counts[i]);
			db.addDetail(d);
		}
		return w;
	}

	private WashBean findWash(String id) {
		for (WashBean w : db.findAllWash()) {
			if (w.getWashId().equals(id)) {
				return w;
			}
		}
		return null;
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Lays out a list or grid so that its rows exist, and returns them. */
	private static List<View> rows(Activity a, int id) {
		AbsListView lv = (AbsListView) a.findViewById(id);
		// The list is measured and laid out at 480×4000, so it makes a child for every item that
		// fits. Only those children are returned, not items beyond the height.
		lv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			rows.add(lv.getChildAt(i));
		}
		return rows;
	}

	private static View find(Object root, int id) {
		return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
	}

	private static String text(Object root, int... ids) {
		String s = "";
		for (int id : ids) {
			// Texts are joined by single spaces, so two views give "first second".
			s += (s.isEmpty() ? "" : " ") + ((TextView) find(root, id)).getText();
		}
		return s;
	}

	private static void click(Object root, int id) {
		find(root, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String names(List<PhotoBean> list) {
		List<String> names = new ArrayList<String>();
		for (PhotoBean p : list) {
			// Each entry reads name, "x", count, as in "ax2".
			names.add(p.getName() + "x" + p.getWashNumber());
		}
		return names.toString();
	}

	@Test
	public void ordersFromSettingsFollowShowFlagAndStatus() throws Exception {
		for (String s : new String[] { "s存档", "f认证失败", "c认证成功", "p支付成功", "r获得回执" }) {
			// The first character is the name and the rest is the status.
			photo(s.substring(0, 1), s.substring(1));
		}
		wash("w1", "c", "已提交", null, 1);
		SettingUI set = open(SettingUI.class, null).get();
		int[] entries = { R.id.set_forPayLv, R.id.set_inspectLv, R.id.set_saveLv, R.id.set_allOrderLv };
		// Each entry lists only its statuses, newest first. Only the full list also shows the one
		// print order.
		String[] expected = { "[c]", "[r, p]", "[s]", "[r, p, c, f, s]" };
		OrderUI order = null;
		for (int k = 0; k < entries.length; k++) {
			click(set, entries[k]);
			order = open(OrderUI.class, next(set, OrderUI.class)).get();
			AbsListView lv = (AbsListView) order.findViewById(R.id.order_photoLv);
			List<String> shown = new ArrayList<String>();
			for (int i = 0; i < rows(order, R.id.order_photoLv).size(); i++) {
				shown.add(((PhotoBean) lv.getItemAtPosition(i)).getName());
			}
			assertEquals(expected[k], shown.toString());
			assertEquals(k == 3 ? 1 : 0, rows(order, R.id.order_washLv).size());
		}
		List<View> rows = rows(order, R.id.order_photoLv);
		// Row 4 is s, the archived photo. Its button opens CommitUI with s's file in theViewFlag.
		click(rows.get(4), R.id.orderitem_inspectBtn);
		next(order, CommitUI.class);
		assertEquals(Config.savepath + "s.jpg", Config.theViewFlag);
		click(rows.get(2), R.id.orderitem_inspectBtn);
		next(order, InspectPayUI.class);
		assertEquals("c", Config.currentPhotoBean.getName());
		// Row 3 is f, whose status shows no inspect button.
		assertEquals(View.GONE, rows.get(3).findViewById(R.id.orderitem_inspectBtn).getVisibility());
		// An extra bean is added first, so the empty list after the click proves that the wash
		// button cleared it.
		WashUI.mList.add(new PhotoBean());
		click(rows.get(1), R.id.orderitem_washBtn);
		next(order, WashUI.class);
		assertEquals(0, WashUI.mList.size());
		rows.get(0).performClick();
		next(order, DetailOrderUI.class);
		assertEquals("r", Config.currentPhotoBean.getName());
	}

	@Test
	public void recycledRowsTakeTheButtonOfTheirOwnStatus() throws Exception {
		photo("c", "认证成功");
		photo("d", "待支付");
		photo("q", "已支付，待确认");
		wash("w1", "c/d", "已提交", null, 1, 1);
		wash("w2", "q", "已提交", null, 1);
		OrderUI order = open(OrderUI.class, null).get();
		ListView lv = order.findViewById(R.id.order_photoLv);
		// Rows run newest first: q, d, c. Row 2 is c's view.
		View row = rows(order, R.id.order_photoLv).get(2);
		assertEquals("c", ((PhotoBean) lv.getItemAtPosition(2)).getName());
		// the list hands c's row back for d, then for q
		View awaiting = lv.getAdapter().getView(1, row, lv);
		click(awaiting, R.id.orderitem_inspectBtn);
		next(order, InspectPayUI.class);
		assertEquals("d", Config.currentPhotoBean.getName());
		// Reused again for q, the paid status must hide the button.
		View paid = lv.getAdapter().getView(0, row, lv);
		assertEquals(View.GONE, paid.findViewById(R.id.orderitem_inspectBtn).getVisibility());
		// the print order row of c/d is handed back for q: its second picture goes
		ListView wl = order.findViewById(R.id.order_washLv);
		// w1 is found wherever it sits, and its two-photo row is then reused for the one-photo w2.
		int two = ((WashBean) wl.getItemAtPosition(0)).getWashId().equals("w1") ? 0 : 1;
		View washRow = wl.getAdapter().getView(1 - two, wl.getAdapter().getView(two, null, wl), wl);
		// The second image must be emptied, not left with w1's picture.
		assertEquals(null, ((BitmapDrawable) ((ImageView) washRow.findViewById(R.id.washorderitem_iv2)).getDrawable()).getBitmap());
	}

	@Test
	public void orderDetailsShowPhotoPrintOrdersAndExport() throws Exception {
		Config.currentPhotoBean = photo("c", "认证成功");
		// w1 has c and a failed payment tied to trade S1. w2 does not contain c, so DetailOrderUI
		// shows only one bar.
		wash("w1", "c/s", "冲洗支付失败", "S1", 2, 1);
		TradeBean t = new TradeBean();
		t.setServerNumber("S1");
		t.setStyle("支付宝支付");
		db.addTrade(t);
		wash("w2", "s", "已提交", null, 1);
		DetailOrderUI detail = open(DetailOrderUI.class, null).get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.detailorder_iv)).getDrawable()).getBitmap();
		assertEquals(358 * 441, shown.getWidth() * shown.getHeight());
		assertEquals("居住证 2015-03-12 09:30:05", text(detail, R.id.detailorder_phototypeTv, R.id.detailorder_phototimeTv));
		ViewGroup bars = (ViewGroup) detail.findViewById(R.id.detailorder_washOrderLv);
		assertEquals(1, bars.getChildCount());
		assertEquals("w1 重新支付 支付宝支付 S1", text(bars, R.id.washbar_washid, R.id.washbar_funtionTv,
				R.id.washbar_payStyle, R.id.washbar_payCode));
		click(detail, R.id.detailorder_exportBtn);
		// The export copies c.jpg byte for byte to myFolder/c on external storage, with no
		// extension.
		File out = new File(Environment.getExternalStorageDirectory(), "myFolder/c");
		assertArrayEquals(Files.readAllBytes(new File(Config.savepath, "c.jpg").toPath()), Files.readAllBytes(out.toPath()));
		assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("认证成功 立即支付", text(detail, R.id.inspectbar_statusTv, R.id.inspectbar_funtionTv));
		click(detail, R.id.inspectbar_funtionTv);
		next(detail, PayUI.class);
		// The pay button of the inspect bar opens PayUI in mode 1.
		assertEquals(1, PayUI.tradeFlag);
	}

	private JSONObject post(String api, String... kv) throws Exception {
		String time = Tool.getCurrentTime();
		Map<String, String> p = new HashMap<String, String>();
		p.put("app_key", "YOUR_APP_KEY");
		p.put("timestamp", time);
		// The token is the MD5 of key + secret + current time, computed the same way as for the
		// app's requests.
		p.put("token", MD5.getMD5(("YOUR_APP_KEY" + "YOUR_APP_SECRET" + time).getBytes()));
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return new JSONObject(HttpUtil.postResquest(RuntimeEnvironment.getApplication(), server.url() + "/api/" + api, p));
	}

	@Test
	public void receiptMailNeedsLoginAndAKnownReceipt() throws Exception {
		PhotoBean c = photo("c", "获得回执");
		Config.currentPhotoBean = c;
		DetailOrderUI detail = open(DetailOrderUI.class, null).get();
		click(detail, R.id.detailorder_receiptBtn);
		// Without a login the button only shows this alert.
		assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// 服务器上的用户和一张已付费的认证相片的回执
		post("AppUser", "flag", "1", "loginame", "u1", "password", Tool.getBASE64("pw"));
		String image = post("ImgUpload", "id_name", "u1", "id_number", "1",
				"photo_base64", Tool.bitmapToBase64(BitmapFactory.decodeFile(c.getPath()))).getString("image_number");
		// The image is marked paid on the server before PayNoImg returns the receipt number.
		server.confirmPayment(image);
		c.setReceipt_number(post("PayNoImg", "image_number", image).getString("image_number"));
		Config.isLogin = true;
		new ShareUtil(detail).setLoginName("u1");
		// The first pass uses the real receipt number. Then R0 is set, so the second pass expects
		// the unknown-receipt answer.
		for (String answer : new String[] { "电子回执PDF版已发送至注册邮箱中", "用户或回执编号不存在" }) {
			click(detail, R.id.detailorder_receiptBtn);
			Screens.waitUntil(() -> answer.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			c.setReceipt_number("R0");
		}
	}

	@Test
	public void updatesOfAPhotoNotYetStoredKeepItsName() {
		PhotoBean p = new PhotoBean();
		p.setName("n");
		p.setStatus("待认证");
		// Updating a photo that has no row still makes findInspect return its status under the
		// same name.
		db.updateInfo(p);
		assertEquals("待认证", db.findInspect(p));
		QueryBean q = new QueryBean();
		q.setName("m");
		q.setStatus("认证成功");
		// The same holds for a QueryBean, found by name.
		db.updateQuery(q);
		p.setName("m");
		assertEquals("认证成功", db.findInspect(p));
	}

	private static String places(List<PlaceBean> list) {
		List<String> s = new ArrayList<String>();
		for (PlaceBean p : list) {
			// Each entry is the checked flag, a space, then the name, as in "Y 李四".
			s.add(p.getChecked() + " " + p.getName());
		}
		return s.toString();
	}

	@Test
	public void placeNeedsAllFieldsAndKeepsOneChecked() throws Exception {
		PlaceBean old = new PlaceBean();
		old.setName("李四");
		old.setChecked("Y");
		db.addPlace(old);
		PlaceUI place = open(PlaceUI.class, null).get();
		int[] fields = { R.id.place_detailEt, R.id.place_name, R.id.place_phone };
		String[] toasts = { "请添加详细地址", "请添加收货人", "请添加电话号码" };
		for (int i = 0; i < 3; i++) {
			click(place, R.id.titlebar_nextBtn);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(1, db.findAllPlace().size());
			// 什么都没填时完成即关闭（地址可在列表里选），填了一半则留下
			assertEquals(i == 0, place.isFinishing());
			place = i == 0 ? open(PlaceUI.class, null).get() : place;
			((EditText) place.findViewById(fields[i])).setText("新" + i);
		}
		click(place, R.id.titlebar_nextBtn);
		assertTrue(place.isFinishing());
		// The new place is named 新1 because place_name is the second field. It becomes the checked
		// one and the old place is unchecked.
		assertEquals("[N 李四, Y 新1]", places(db.findAllPlace()));

		place = open(PlaceUI.class, null).get();
		List<View> rows = rows(place, R.id.place_lst);
		assertTrue(((CheckBox) rows.get(1).findViewById(R.id.placeitems_cb)).isChecked());
		// Ticking the other row moves the single check in both the static placeList and the
		// database.
		click(rows.get(0), R.id.placeitems_cb);
		assertEquals("[Y 李四, N 新1]", places(PlaceUI.placeList));
		assertEquals("[Y 李四, N 新1]", places(db.findAllPlace()));
		rows = rows(place, R.id.place_lst);
		assertTrue(!((CheckBox) rows.get(1).findViewById(R.id.placeitems_cb)).isChecked());
	}

	/** From WashUI opens SelectUI, ticks the cells of the given photos and confirms. */
	private void select(Activity wash, String... tick) {
		click(wash, R.id.wash_addphotoBtn);
		SelectUI select = open(SelectUI.class, next(wash, SelectUI.class)).get();
		for (View cell : rows(select, R.id.mSelectView)) {
			for (String name : tick) {
				// A name given twice is clicked twice, which unticks and then ticks it again.
				if (name.equals(((PhotoBean) cell.getTag()).getName())) {
					cell.findViewById(R.id.checkbox).performClick();
				}
			}
		}
		// With nothing ticked, confirming empties WashUI.mList.
		click(select, R.id.titlebar_nextBtn);
		assertTrue(select.isFinishing());
	}

	@Test
	public void selectAddsCheckedPhotosOnceAndNoneEmpties() throws Exception {
		photo("c", "存档");
		photo("b", "存档");
		Config.currentPhotoBean = photo("a", "认证成功");
		ActivityController<WashUI> ctl = open(WashUI.class, null);
		WashUI wash = ctl.get();
		// Row 0 is the current photo a, which starts the list. Its plus button raises a to 2.
		click(rows(wash, R.id.wash_listview).get(0), R.id.washitem_oneplusBtn);
		select(wash, "b");
		assertEquals("[ax2, bx1]", names(WashUI.mList));
		// a is in the list already: its box shows ticked, untick and tick it again
		select(wash, "a", "a", "c");
		assertEquals("[ax2, bx1, cx1]", names(WashUI.mList));
		// pause/resume recomputes the shown total from the list: four copies give 30.
		ctl.pause().resume();
		assertEquals("30", text(wash, R.id.wash_allcost));
		select(wash);
		assertEquals(0, WashUI.mList.size());
		ctl.pause().resume();
		assertEquals("0", text(wash, R.id.wash_allcost));
	}

	@Test
	public void printOrderCountsUploadsAndOpensPay() throws Exception {
		photo("b", "存档");
		photo("c", "存档");
		Config.currentPhotoBean = photo("a", "认证成功");
		ActivityController<WashUI> ctl = open(WashUI.class, null);
		WashUI wash = ctl.get();
		// With no place stored, this button opens PlaceUI, and the resume after saving shows the
		// new place in WashUI.
		click(wash, R.id.wash_placeNull);
		PlaceUI place = open(PlaceUI.class, next(wash, PlaceUI.class)).get();
		((EditText) place.findViewById(R.id.place_detailEt)).setText("深圳南山");
		((EditText) place.findViewById(R.id.place_name)).setText("张三");
		((EditText) place.findViewById(R.id.place_phone)).setText("138");
		click(place, R.id.titlebar_nextBtn);
		ctl.pause().resume();
		assertEquals("张三 138 深圳南山", text(wash, R.id.wash_name, R.id.wash_phone, R.id.wash_address));
		select(wash, "b", "c");
		ctl.pause().resume();
		// a×1, b and c give 25. The plus on a then gives 30.
		assertEquals("25", text(wash, R.id.wash_allcost));
		List<View> rows = rows(wash, R.id.wash_listview);
		click(rows.get(0), R.id.washitem_oneplusBtn);
		assertEquals("30", text(wash, R.id.wash_allcost));
		// In "[ax2, bx1, cx1]" the entry cx1 starts at index 11, and 11 / 5 = 2, which is its row.
		// Reducing it from 1 removes c.
		click(rows.get(names(WashUI.mList).indexOf("cx1") / 5), R.id.washitem_onereduceBtn);// 每项占5个字符
		assertEquals("[ax2, bx1]", names(WashUI.mList));
		assertEquals("25", text(wash, R.id.wash_allcost));

		click(wash, R.id.wash_submitBtn);
		// Submitting uploads the photos, then opens PayUI in mode 2.
		assertEquals(PayUI.class.getName(), Screens.waitForStart(wash).getComponent().getClassName());
		assertEquals(2, PayUI.tradeFlag);
		List<String> progress = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ShowLogin) {
				progress.add(((TextView) d.findViewById(R.id.showlogin_tv)).getText().toString());
			}
		}
		// The progress dialog shows the uploads done out of 2.
		assertEquals("[0/2, 0/2, 1/2]", progress.toString());
		Map<String, List<byte[]>> prints = server.getPrints();
		// The server stores one print batch holding both 358-wide JPEGs.
		assertEquals(1, prints.size());
		List<byte[]> uploads = prints.values().iterator().next();
		assertEquals(2, uploads.size());
		for (byte[] jpeg : uploads) {
			assertEquals(358, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		}
		WashBean w = db.findAllWash().get(0);
		assertEquals("a/b 25 已提交 1 张三 138 深圳南山", w.getPhotoName() + " " + w.getCost() + " " + w.getStatus()
				+ " " + w.getSizeType() + " " + w.getExpressName() + " " + w.getExpressPhone() + " " + w.getExpressAddress());
		List<String> details = new ArrayList<String>();
		for (DetailBean d : db.findDetail(w.getWashId())) {
			details.add(d.getPhotoName() + "x" + d.getPhotoNumber());
		}
		// The detail rows come back as b, then a.
		assertEquals("[bx1, ax2]", details.toString());
	}

	@Test
	public void printOrderMissingFieldOrPhotoOnlyToasts() throws Exception {
		Config.currentPhotoBean = photo("a", "存档");
		String[][] places = { { "", "1", "地址" }, { "张三", "", "地址" }, { "张三", "1", "" }, { "张三", "1", "地址" } };
		String[] toasts = { "收货人不能为空", "联系电话不能为空", "收货地址不能为空", "请添加照片" };
		ActivityController<WashUI> ctl = open(WashUI.class, null);
		// Reducing a from 1 removes it, so the list is empty and the total is 0.
		click(rows(ctl.get(), R.id.wash_listview).get(0), R.id.washitem_onereduceBtn);
		assertEquals("0", text(ctl.get(), R.id.wash_allcost));
		for (int i = 0; i < places.length; i++) {
			PlaceBean p = new PlaceBean();
			p.setName(places[i][0]);
			p.setPhone(places[i][1]);
			p.setAddress(places[i][2]);
			p.setChecked("Y");
			// Every place is unchecked before the new one is added as checked, so after the resume
			// WashUI uses only this pass's place.
			db.setFalse();
			db.addPlace(p);
			ctl.pause().resume();
			click(ctl.get(), R.id.wash_submitBtn);
			// Fields are checked in the order name, phone, address, and the photo list last. The
			// toast names the first one missing.
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// No attempt sends anything or stores an order.
		assertEquals(0, server.getPrints().size());
		assertEquals(0, db.findAllWash().size());
	}

	@Test
	public void printOrderDetailsAndPayAgainFromOrders() throws Exception {
		photo("a", "存档");
		photo("b", "存档");
		wash("w1", "a/b", "冲洗支付失败", "S1", 2, 1);
		TradeBean t = new TradeBean();
		t.setServerNumber("S1");
		t.setStyle("支付宝支付");
		t.setRecordNumber("T1");
		t.setCreateTime("2015-03-12 10:05:00");
		db.addTrade(t);
		OrderUI order = open(OrderUI.class, null).get();
		View row = rows(order, R.id.order_washLv).get(0);
		row.performClick();
		DetailWashUI detail = open(DetailWashUI.class, next(order, DetailWashUI.class)).get();
		List<String> counts = new ArrayList<String>();
		for (View r : rows(detail, R.id.detailwash_listview)) {
			counts.add(text(r, R.id.washitem_numberTv));
		}
		// Counts come from w1's detail rows: a×2 and b×1.
		assertEquals("[2份, 1份]", counts.toString());
		assertEquals("张三 25 支付宝支付 T1 2015-03-12 10:05:00", text(detail, R.id.detailwash_name, R.id.detailwash_allcost,
				R.id.detailwash_paystyle, R.id.detailwash_paycode, R.id.detailwash_paytime));

		// washbean is reset, so PayUI must get the order from the row's pay button.
		WashUI.washbean = new WashBean();
		click(row, R.id.washorderitem_payBtn);
		PayUI pay = open(PayUI.class, next(order, PayUI.class)).get();
		// The print list is rebuilt from w1's details.
		assertEquals("[ax2, bx1]", names(WashUI.mList));
		assertEquals("您共需要支付25元", text(pay, R.id.pay_money));
		click(pay, R.id.pay_alipay);
		// The wait ends once w1 has a new server number while keeping its failed status. The new
		// number must then equal PayUI.serverNumber.
		Screens.waitUntil(() -> "冲洗支付失败".equals(findWash("w1").getStatus()) && !"S1".equals(findWash("w1").getServerNumber()));
		WashBean w = findWash("w1");
		assertEquals(PayUI.serverNumber + " a/b 25", w.getServerNumber() + " " + w.getPhotoName() + " " + w.getCost());
	}

	@Test
	public void payAgainFromOrderDetailsUpdatesOnlyThatOrder() throws Exception {
		Config.currentPhotoBean = photo("b", "认证成功");
		photo("a", "存档");
		wash("w1", "b", "冲洗支付失败", null, 3);
		// washbean still holds an earlier order, w0, which the pay button must not touch.
		WashUI.washbean = wash("w0", "a", "已提交", null, 1);// 上一张冲洗订单
		DetailOrderUI detail = open(DetailOrderUI.class, null).get();
		// The print-order bar for b opens PayUI in mode 2 for w1.
		click(detail, R.id.washbar_funtionTv);
		PayUI pay = open(PayUI.class, next(detail, PayUI.class)).get();
		assertEquals(2, PayUI.tradeFlag);
		assertEquals("您共需要支付25元", text(pay, R.id.pay_money));
		click(pay, R.id.pay_alipay);
		Screens.waitUntil(() -> "冲洗支付失败".equals(findWash("w1").getStatus()) && findWash("w1").getServerNumber() != null);
		assertEquals("b", findWash("w1").getPhotoName());
		WashBean w0 = findWash("w0");
		// Only w1 is updated. w0 keeps its status and still has no server number.
		assertEquals("a 已提交 null", w0.getPhotoName() + " " + w0.getStatus() + " " + w0.getServerNumber());
	}
}
