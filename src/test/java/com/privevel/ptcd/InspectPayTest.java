/*
 * Drives photo inspection and payment end to end against a local ApiServer. A bitmap is uploaded
 * from CommitUI, and the InspectService it asks for is run by the test. InspectPayUI then shows
 * the verdict, and PayUI, PayService and ReceiptCodeUI carry payment through to a receipt.
 * Robolectric only records service starts, so helpers wait for each request with service() and run
 * it with run(); the test therefore picks the server state every step sees. Statics in Config,
 * PayUI and the payment SDK flags outlive activities, so setUp resets them before every test.
 */
package com.privevel.ptcd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.Data.TradeBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.Service.InspectService;
import com.privevel.ptcd.Service.PayService;
import com.privevel.ptcd.Service.QueryService;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.MD5;
import com.privevel.ptcd.Util.PayDialog;
import com.privevel.ptcd.Util.ShareUtil;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.net.HttpUtil;
import com.privevel.ptcd.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class InspectPayTest {
	/**
	 * Started anew for every test and stopped in tearDown, so server-side orders, costs and
	 * validity never carry over between tests.
	 */
	private ApiServer server;
	private Application app;
	/**
	 * Opens the same database the app writes, so assertions see photo, inspect and trade rows
	 * exactly as the services left them.
	 */
	private MyDbAdapter db;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(0);
		// Set before any activity is built, so every request made during an activity's setup
		// already sees this test's server.
		System.setProperty("ptcd.server", server.url());
		app = RuntimeEnvironment.getApplication();
		Tool.getSavePath(app);
		db = new MyDbAdapter(app);
		// A fixed ANDROID_ID, so every run sees the same device identifier.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// These statics outlive each test's activities; resetting them keeps one test's photo,
		// login state or price from reaching the next.
		Config.currentPhotoBean = new PhotoBean();
		Config.photoType = "居住证";
		Config.isUpload = false;
		Config.isLogin = false;
		// Null is the "not yet answered" mark: inspect() and other waits poll until the price
		// request fills it in.
		Config.theInspectPrice = null;
		PayUI.tradeFlag = 1;
		// The payment SDKs answer unpaid until a test sets them paid.
		PayTask.setPaid(false);
		WXAPIFactory.setPaid(false);
		// Short polling intervals keep the services' retries within the test's waits.
		InspectService.interval = 100;
		QueryService.interval = 100;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		// Idling the main looper runs the messages and runnables the click posted, so its effects
		// are visible once click returns.
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent started(Activity a, Class<?> cls) throws Exception {
		// Fails unless the started activity is cls; the intent is returned so the caller can build
		// that activity with its extras.
		Intent i = Screens.waitForStart(a);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Waits for the app to ask for the service cls (the host's part is then the test's). */
	private static Intent service(Activity a, Class<?> cls) throws Exception {
		// A one-element array lets the lambda keep the intent it polls; each poll consumes the
		// next started service, so requests for other classes are dropped until one for cls
		// appears.
		Intent[] s = new Intent[1];
		Screens.waitUntil(() -> (s[0] = shadowOf(a).getNextStartedService()) != null
				&& s[0].getComponent().getClassName().equals(cls.getName()));
		return s[0];
	}

	/** Runs a service the app asked for, as the host would. */
	private static <S extends android.app.Service> void run(Class<S> cls, Intent intent) {
		// create followed by one startCommand (flags 0, start id 1) mirrors a single start by the
		// system.
		Robolectric.buildService(cls, intent).create().startCommand(0, 1);
	}

	private static String reasons(InspectFailUI fail) {
		// Each child is read as a TextView in order, giving for example "[1.a, 2.b]" for two rows;
		// a child of another type would throw ClassCastException.
		LinearLayout rows = (LinearLayout) fail.findViewById(R.id.inspectfail_errorLv);
		String[] r = new String[rows.getChildCount()];
		for (int i = 0; i < r.length; i++) {
			r[i] = ((TextView) rows.getChildAt(i)).getText().toString();
		}
		return java.util.Arrays.toString(r);
	}

	private static String dialogMessage() {
		// Throws if no AlertDialog has been shown yet, so callers that may run before one exists
		// check getLatestAlertDialog for null first.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private PhotoBean row(String name) {
		// Linear scan returning the first photo with that name, or null, so a wrong name surfaces
		// as a NullPointerException in the caller.
		for (PhotoBean p : db.findPhoto()) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	private static Bitmap picture(int w, int h) {
		// A single opaque colour: only the size matters to the server's check, where 358x441
		// passes and 300x400 or 200x200 fail with a size message.
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xff3366cc);
		return bm;
	}

	/** A call to the server as the app makes it; the answer's JSON. */
	private JSONObject post(String api, String... kv) throws Exception {
		String time = Tool.getCurrentTime();
		Map<String, String> p = new HashMap<String, String>();
		p.put("app_key", "YOUR_APP_KEY");
		// The token is the MD5 of key, secret and the same timestamp sent alongside it.
		p.put("token", MD5.getMD5(("YOUR_APP_KEY" + "YOUR_APP_SECRET" + time).getBytes()));
		p.put("timestamp", time);
		// Extra parameters come as name/value pairs; an odd count makes kv[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		// The answer must be JSON; anything else throws JSONException.
		return new JSONObject(HttpUtil.postResquest(app, server.url() + "/api/" + api, p));
	}

	/** A shot photo of w x h saved and uploaded through CommitUI; the inspect service the app asked for. */
	private Intent upload(int w, int h) throws Exception {
		// Both statics are set before CommitUI is built, since they supply the shot that the
		// upload sends.
		ShotUI.mShotBitmap = picture(w, h);
		Config.theViewFlag = "shot";
		CommitUI commit = Robolectric.buildActivity(CommitUI.class).setup().get();
		click(commit, R.id.commit_uploadBtn);
		started(commit, InspectPayUI.class);
		// Waiting for the saved file to have content keeps later byte comparisons from reading a
		// file still being written.
		Screens.waitUntil(() -> new File(Config.currentPhotoBean.getPath()).length() > 0);
		return service(commit, InspectService.class);
	}

	/** Opens InspectPayUI, waits for the price, then runs the inspect service until the screen shows a decision. */
	private InspectPayUI inspect(Intent service) throws Exception {
		InspectPayUI ui = Robolectric.buildActivity(InspectPayUI.class).setup().get();
		// The price must be known before the verdict arrives, matching the order the screen sees
		// in use.
		Screens.waitUntil(() -> Config.theInspectPrice != null);
		run(InspectService.class, service);
		// Both verdicts begin with "认证" while the pending "待认证" does not, so this wait ends on a
		// pass or a failure but not while pending.
		Screens.waitUntil(() -> text(ui, R.id.inspectpay_statusTv).startsWith("认证"));
		return ui;
	}

	private PayUI payScreen() throws Exception {
		// 358x441 is the size the server accepts, so the pay screen always opens on a passed
		// inspection.
		InspectPayUI ui = inspect(upload(358, 441));
		click(ui, R.id.inspectpay_payBtn);
		return Robolectric.buildActivity(PayUI.class, started(ui, PayUI.class)).setup().get();
	}

	/** Pays with Alipay set to paid and the server confirming order and photo; the receipt screen asked for. */
	private Intent payWithAlipay(PayUI pay) throws Exception {
		PayTask.setPaid(true);
		click(pay, R.id.pay_alipay);
		Intent confirm = service(pay, PayService.class);
		// Before PayService runs, the inspect row already records paid but unconfirmed.
		assertEquals("已支付，待确认", db.findInspect(Config.currentPhotoBean));
		// Both server checks are arranged before the service runs: the order by the orderid extra,
		// the photo's payment by its image number.
		assertTrue(server.markPaid(confirm.getStringExtra("orderid")));
		assertTrue(server.confirmPayment(Config.currentPhotoBean.getImage_number()));
		run(PayService.class, confirm);
		return started(pay, ReceiptCodeUI.class);
	}

	@Test
	public void inspectionPassShowsPriceAndOpensPay() throws Exception {
		// The cost set here is what the price text shows, here "35".
		server.setCost("35");
		InspectPayUI ui = inspect(upload(358, 441));
		assertEquals("35", text(ui, R.id.inspectpay_priceTv));
		assertEquals("认证通过", text(ui, R.id.inspectpay_statusTv));
		assertEquals("认证成功", db.findInspect(Config.currentPhotoBean));
		click(ui, R.id.inspectpay_payBtn);
		started(ui, PayUI.class);
		// Opening PayUI leaves tradeFlag at the 1 that setUp set.
		assertEquals(1, PayUI.tradeFlag);
	}

	@Test
	public void inspectionFailureOpensReasons() throws Exception {
		// 300x400 fails the size check, and the message states expected and actual sizes.
		InspectPayUI ui = inspect(upload(300, 400));
		assertEquals("认证失败", text(ui, R.id.inspectpay_statusTv));
		PhotoBean p = row(Config.currentPhotoBean.getName());
		assertEquals("认证失败", p.getStatus());
		assertEquals("认证不通过:尺寸应为358x441像素，实为300x400", p.getErr_msg());
		InspectFailUI fail = Robolectric.buildActivity(InspectFailUI.class, started(ui, InspectFailUI.class)).setup().get();
		// A single reason is shown as one row, unnumbered and with its "认证不通过:" prefix kept.
		assertEquals("[" + p.getErr_msg() + "]", reasons(fail));
		click(ui, R.id.inspectpay_payBtn);
		// Paying after a failed inspection only shows a toast and starts nothing.
		assertEquals("未认证通过", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inspectionWithoutServerShowsNetworkError() throws Exception {
		Intent service = upload(358, 441);
		InspectPayUI ui = Robolectric.buildActivity(InspectPayUI.class).setup().get();
		Screens.waitUntil(() -> Config.theInspectPrice != null);
		// The server stops after the price has loaded but before the service runs, so only the
		// inspection request fails.
		server.stop();
		run(InspectService.class, service);
		// Checks for null first because dialogMessage throws when no dialog exists.
		Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "网络异常".equals(dialogMessage()));
		// A network failure leaves the status pending both on screen and in the database.
		assertEquals("待认证", text(ui, R.id.inspectpay_statusTv));
		assertEquals("待认证", db.findInspect(Config.currentPhotoBean));
	}

	@Test
	public void queryServiceBringsPendingPhotosUpToDate() throws Exception {
		String[] numbers = new String[2];
		int[][] sizes = { { 358, 441 }, { 200, 200 } };
		for (int i = 0; i < 2; i++) {
			// Uploads straight to the server, bypassing the UI, to get one passing image number
			// (358x441) and one failing one (200x200).
			numbers[i] = post("ImgUpload", "id_name", "", "id_number", "d",
					"photo_base64", Tool.bitmapToBase64(picture(sizes[i][0], sizes[i][1]))).getString("image_number");
		}
		// Row c shares b's image number but is archived, showing which rows the query service
		// picks up.
		String[][] rows = { { "a", "待认证", numbers[0] }, { "b", "待认证", numbers[1] }, { "c", "存档", numbers[1] } };
		for (String[] r : rows) {
			PhotoBean p = new PhotoBean();
			p.setName(r[0]);
			p.setStatus(r[1]);
			p.setImage_number(r[2]);
			db.addInfo(p);
		}
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		// MainUI asks for QueryService itself on creation; the test runs it.
		run(QueryService.class, service(main, QueryService.class));
		Screens.waitUntil(() -> !"待认证".equals(row("a").getStatus()) && !"待认证".equals(row("b").getStatus()));
		assertEquals("认证成功", row("a").getStatus());
		assertEquals("认证失败", row("b").getStatus());
		assertEquals("认证不通过:尺寸应为358x441像素，实为200x200", row("b").getErr_msg());
		// c keeps "存档" although its image number failed, so only pending rows are updated, not
		// every row with that number.
		assertEquals("存档", row("c").getStatus());
	}

	@Test
	public void expiredInspectionIsInspectedAgain() throws Exception {
		inspect(upload(358, 441));
		// Validity 0 makes the server treat the earlier pass as expired.
		server.setValidity(0);
		// the photo opened again later: its state comes from the database
		InspectPayUI ui = Robolectric.buildActivity(InspectPayUI.class).setup().get();
		// A reopened screen takes its status from the database without asking the server, so it
		// still shows a pass.
		assertEquals("认证通过", text(ui, R.id.inspectpay_statusTv));
		Screens.waitUntil(() -> Config.theInspectPrice != null);
		click(ui, R.id.inspectpay_payBtn);
		// Paying on an expired inspection resets the status to pending before inspecting again.
		Screens.waitUntil(() -> "待认证".equals(text(ui, R.id.inspectpay_statusTv)));
		assertEquals("待认证", db.findInspect(Config.currentPhotoBean));
		Intent again = service(ui, InspectService.class);
		// The new inspection reuses the uploaded image number rather than uploading again.
		assertEquals(Config.currentPhotoBean.getImage_number(), again.getStringExtra("image_number"));
		run(InspectService.class, again);
		// the service writes the database before it tells the screen: wait for the screen
		Screens.waitUntil(() -> "认证通过".equals(text(ui, R.id.inspectpay_statusTv)));
		assertEquals("认证成功", db.findInspect(Config.currentPhotoBean));
	}

	@Test
	public void alipayUnpaidFailsThenPaidGetsReceipt() throws Exception {
		PayUI pay = payScreen();
		// The amount text comes from the server's price, as no cost is set in this test.
		assertEquals("您共需要支付20元", text(pay, R.id.pay_money));
		click(pay, R.id.pay_alipay);
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
		assertEquals("支付失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.paydialog_message)).getText());
		// A failed Alipay attempt is recorded in both the inspect row and the trade row.
		assertEquals("支付失败", db.findInspect(Config.currentPhotoBean));
		// serverNumber names the order of the latest payment attempt, used to find its trade row.
		TradeBean t = db.findTrade(PayUI.serverNumber);
		assertEquals("支付失败", t.getResult());
		assertEquals("支付宝支付", t.getStyle());
		payWithAlipay(pay);
		PhotoBean p = row(Config.currentPhotoBean.getName());
		assertEquals("获得回执", p.getStatus());
		// Receipt numbers begin with "R" and trade record numbers with "T".
		assertTrue(p.getReceipt_number().startsWith("R"));
		t = db.findTrade(PayUI.serverNumber);
		assertEquals("获得回执", t.getResult());
		assertTrue(t.getRecordNumber().startsWith("T"));
	}

	@Test
	public void wechatPayGoesThroughTheCallback() throws Exception {
		PayUI pay = payScreen();
		click(pay, R.id.pay_wxpay);
		// Building the callback activity from the intent PayUI started delivers the WeChat result
		// as the SDK would.
		Robolectric.buildActivity(WXPayEntryActivity.class, started(pay, WXPayEntryActivity.class)).setup();
		// Idling delivers the messages the callback posted, on which the toast and database writes
		// depend.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		assertEquals("支付失败", db.findInspect(Config.currentPhotoBean));
		TradeBean t = db.findTrade(PayUI.serverNumber);
		assertEquals("微信支付", t.getStyle());
		assertEquals("支付失败", t.getResult());
		// A second attempt with WeChat set to paid reaches the paid-but-unconfirmed state and asks
		// PayService to confirm the same order.
		WXAPIFactory.setPaid(true);
		click(pay, R.id.pay_wxpay);
		Robolectric.buildActivity(WXPayEntryActivity.class, started(pay, WXPayEntryActivity.class)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已支付，待确认", db.findInspect(Config.currentPhotoBean));
		assertEquals(PayUI.serverNumber, service(pay, PayService.class).getStringExtra("orderid"));
	}

	@Test
	public void receiptShowsBarcodeExportsAndMails() throws Exception {
		ReceiptCodeUI r = Robolectric.buildActivity(ReceiptCodeUI.class, payWithAlipay(payScreen())).setup().get();
		String number = Config.currentPhotoBean.getReceipt_number();
		assertEquals(number, text(r, R.id.receiptcode_numberTv));
		Bitmap photo = ((BitmapDrawable) ((ImageView) r.findViewById(R.id.receiptcode_iv)).getDrawable()).getBitmap();
		// Only the area is compared, so 441x358 would pass as well as 358x441.
		assertEquals(358 * 441, photo.getWidth() * photo.getHeight());
		Bitmap code = ((BitmapDrawable) ((ImageView) r.findViewById(R.id.receiptcode_codeImg)).getDrawable()).getBitmap();
		// The barcode is decoded from its pixels to prove it encodes the receipt number.
		int[] px = new int[code.getWidth() * code.getHeight()];
		code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		for (int i = 0; i < px.length; i++) {
			px[i] = px[i] >>> 24 == 0 ? 0xffffffff : px[i];// transparent shows the white page
		}
		BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), px)));
		assertEquals(number, new Code128Reader().decode(bb).getText());

		click(r, R.id.receiptcode_exportBtn);
		File out = new File(Environment.getExternalStorageDirectory(), "myFolder/" + Config.currentPhotoBean.getName());
		// Export copies the stored photo byte for byte to myFolder on external storage, under the
		// photo's name.
		assertArrayEquals(Files.readAllBytes(new File(Config.currentPhotoBean.getPath()).toPath()), Files.readAllBytes(out.toPath()));
		assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
		// Deleting the source makes the second export fail with a toast.
		new File(Config.currentPhotoBean.getPath()).delete();
		click(r, R.id.receiptcode_exportBtn);
		assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());

		click(r, R.id.receiptcode_receiptBtn);
		// Asking for the mailed receipt while logged out only shows a login prompt.
		assertEquals("请先登录", dialogMessage());
		// Registers a user on the server so the mail request has an account; F1 of "1" is the
		// answer the test requires.
		assertEquals("1", post("AppUser", "flag", "1", "loginame", "li", "password", Tool.getBASE64("pw")).getString("F1"));
		Config.isLogin = true;
		new ShareUtil(app).setLoginName("li");
		// The text next to the receipt button triggers the same request.
		click(r, R.id.receiptcode_receiptTv);
		Screens.waitUntil(() -> "电子回执PDF版已发送至注册邮箱中".equals(dialogMessage()));

		// An albums intent whose photo_id is Chinese text cannot be turned into a barcode.
		Intent albums = new Intent(app, ReceiptCodeUI.class).putExtra("index", "albums")
				.putExtra("photo_id", "回执1").putExtra("photo_base64", Tool.bitmapToBase64(picture(358, 441)));
		ReceiptCodeUI cn = Robolectric.buildActivity(ReceiptCodeUI.class, albums).setup().get();
		assertEquals("生成条形码的时刻不能是中文", ShadowToast.getTextOfLatestToast());
		// No barcode image is set in that case, only a toast.
		assertNull(((ImageView) cn.findViewById(R.id.receiptcode_codeImg)).getDrawable());
	}

	@Test
	public void payFailuresAreRecorded() throws Exception {
		PayUI pay = payScreen();
		// Alipay answers paid but the server never confirms the order
		PayTask.setPaid(true);
		click(pay, R.id.pay_alipay);
		// service() consumes this request, so the next call at the second attempt finds the new
		// one.
		run(PayService.class, service(pay, PayService.class));
		Screens.waitUntil(() -> "支付失败".equals(db.findInspect(Config.currentPhotoBean)));
		assertEquals("订单未支付", dialogMessage());
		assertEquals("支付失败", db.findTrade(PayUI.serverNumber).getResult());
		// the order is confirmed but the photo's payment is not: no receipt
		click(pay, R.id.pay_alipay);
		Intent confirm = service(pay, PayService.class);
		// The order is marked paid but the photo's payment is never confirmed.
		server.markPaid(confirm.getStringExtra("orderid"));
		run(PayService.class, confirm);
		Screens.waitUntil(() -> "获取回执失败".equals(dialogMessage()));
		PhotoBean p = row(Config.currentPhotoBean.getName());
		assertEquals("支付未确认", p.getErr_msg());
		// The payment counts as succeeded although no receipt came, so status and trade both read
		// "支付成功".
		assertEquals("支付成功", p.getStatus());
		assertEquals("支付成功", db.findTrade(PayUI.serverNumber).getResult());
		// its receipt screen (查看回执) shows no barcode
		Intent receipt = new Intent(app, ReceiptCodeUI.class).putExtra("index", "order");
		assertNull(((ImageView) Robolectric.buildActivity(ReceiptCodeUI.class, receipt).setup().get()
				.findViewById(R.id.receiptcode_codeImg)).getDrawable());
		assertNull(p.getReceipt_number());
		// No receipt screen was started by the failed confirmation.
		assertNull(shadowOf(pay).getNextStartedActivity());
		// the inspection has expired meanwhile
		server.setValidity(0);
		click(pay, R.id.pay_alipay);
		Screens.waitUntil(pay::isFinishing);
		assertEquals("认证已失效", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inspectFailListsNumberedReasons() throws Exception {
		// The create time is shown as given.
		Config.currentPhotoBean.setCreateTime("2015-03-12 09:30:05");
		// Two reasons separated by ";" become numbered rows, and the "认证不通过:" prefix is dropped.
		Intent i = new Intent(app, InspectFailUI.class).putExtra("err_msg", "认证不通过:格式应为JPEG，实为png;尺寸应为358x441像素，实为10x10");
		InspectFailUI fail = Robolectric.buildActivity(InspectFailUI.class, i).setup().get();
		assertEquals("[1.格式应为JPEG，实为png, 2.尺寸应为358x441像素，实为10x10]", reasons(fail));
		assertEquals("2015-03-12 09:30:05", text(fail, R.id.inspectfail_createTimeTv));
		// The same intent with a new extra shows that reasons without the prefix are numbered too.
		i.putExtra("err_msg", "格式应为JPEG;尺寸有误");
		fail = Robolectric.buildActivity(InspectFailUI.class, i).setup().get();
		assertEquals("[1.格式应为JPEG, 2.尺寸有误]", reasons(fail));
	}
}
