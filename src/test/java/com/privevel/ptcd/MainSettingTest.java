/*
 * Covers MainUI's double-back exit, SettingUI's entries and login display, the information pages,
 * UpdateService's version check and download, and MyDialog and PayDialog. A Handler on the main
 * looper appends every message's what to received, so tests assert exactly which messages a screen
 * or dialog sent. Messages arrive only once the looper is idled. HostXml shadows Xml.parse so XML
 * the app parses goes through the JDK's SAX parser. setUp gives each test a fresh ApiServer and
 * resets the exit list, login and version statics that outlive activities.
 */
package com.privevel.ptcd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privevel.ptcd.Service.InspectService;
import com.privevel.ptcd.Service.QueryService;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.MyDialog;
import com.privevel.ptcd.Util.PayDialog;
import com.privevel.ptcd.Util.UpdateService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainSettingTest {
	private ApiServer server;
	/** what of every message the screens' handlers under test receive */
	private final List<Integer> received = new ArrayList<Integer>();
	/**
	 * Bound to the main looper, so messages reach received only when a test idles it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			received.add(msg.what);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(0);
		System.setProperty("ptcd.server", server.url());
		// ExitApplication is process-wide; calling exit first starts each test from the state it
		// leaves.
		ExitApplication.getInstance().exit();
		Config.isLogin = false;
		SettingUI.currentVersionName = "";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void back(Activity activity) {
		// Calls onKeyDown directly so the activity's own back handling runs, then idles to run
		// what it posted.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a view and returns the intent of the activity the click asks for. */
	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the click started no activity, which loginTextFollowsLoginState relies on.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void mainBackTwiceStopsServicesAndFinishesEveryScreen() {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		SettingUI setting = Robolectric.buildActivity(SettingUI.class).setup().get();
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The first back only warns; nothing finishes and no service is stopped.
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).getNextStoppedService());
		back(main);
		Set<String> stopped = new HashSet<String>();
		Intent s;
		// Drains every stopped service into a set, so order and repeats do not matter.
		while ((s = shadowOf(main).getNextStoppedService()) != null) {
			stopped.add(s.getComponent().getClassName());
		}
		assertEquals(new HashSet<String>(Arrays.asList(InspectService.class.getName(),
				QueryService.class.getName())), stopped);
		assertTrue(main.isFinishing());
		// The exit also finishes SettingUI, another screen still open.
		assertTrue(setting.isFinishing());
	}

	@Test
	public void settingEntriesOpenTheirScreens() {
		SettingUI set = Robolectric.buildActivity(SettingUI.class).setup().get();
		// Each order category has three views (row, button, text), all opening OrderUI with the
		// same showFlag.
		int[][] orders = { { R.id.set_forPayLv, R.id.set_forPayBtn, R.id.set_forPayTv },
				{ R.id.set_inspectLv, R.id.set_inspectBtn, R.id.set_inspectTv },
				{ R.id.set_saveLv, R.id.set_saveBtn, R.id.set_saveTv } };
		String[] flags = { "showForPay", "showInspectSuc", "showSaved" };
		for (int i = 0; i < orders.length; i++) {
			for (int id : orders[i]) {
				Intent next = click(set, id);
				assertEquals(OrderUI.class.getName(), next.getComponent().getClassName());
				assertEquals(flags[i], next.getStringExtra("showFlag"));
			}
		}
		// The remaining rows open their screens without a showFlag extra.
		int[] rows = { R.id.set_allOrderLv, R.id.set_guideLv, R.id.set_knowledgeLv, R.id.set_feedbackLv,
				R.id.set_protectLv, R.id.set_companyLv };
		Class<?>[] screens = { OrderUI.class, GuideUseUI.class, KnowledgeUI.class, UserFeedBackUI.class,
				ProtectUI.class, ShowCompanyUI.class };
		String[] labels = { "全部订单", "操作指南", "证件照知识", "意见反馈", "注册协议", "关于我们" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(labels[i], ((TextView) ((ViewGroup) set.findViewById(rows[i])).getChildAt(0)).getText());
			Intent next = click(set, rows[i]);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertFalse(next.hasExtra("showFlag"));
		}
		back(set);
		// Back on settings starts MainUI instead of finishing.
		assertEquals(MainUI.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertFalse(set.isFinishing());
	}

	private static boolean showsIcon(Activity a, int drawable) {
		// Compares pixels with sameAs against the decoded drawable, since the ImageView holds a
		// different Bitmap object.
		Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.set_loginLv)).getDrawable()).getBitmap();
		return shown.sameAs(BitmapFactory.decodeResource(a.getResources(), drawable));
	}

	@Test
	public void loginTextFollowsLoginState() {
		SettingUI out = Robolectric.buildActivity(SettingUI.class).setup().get();
		assertEquals("登陆", ((TextView) out.findViewById(R.id.set_loginTv)).getText().toString());
		assertTrue(showsIcon(out, R.drawable.set_unlogin));
		assertEquals(LoginUI.class.getName(), click(out, R.id.set_loginTv).getComponent().getClassName());

		Config.isLogin = true;
		SettingUI in = Robolectric.buildActivity(SettingUI.class).setup().get();
		assertEquals("注销", ((TextView) in.findViewById(R.id.set_loginTv)).getText().toString());
		assertTrue(showsIcon(in, R.drawable.set_logined));
		// Logged in, the login text starts no activity and shows a logout confirmation instead.
		assertNull(click(in, R.id.set_loginTv));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("退出账号"));
	}

	@Test
	public void informationPagesShowTitlesAndBackCloses() {
		Class<?>[] pages = { GuideUseUI.class, ProtectUI.class, ShowCompanyUI.class, KnowledgeUI.class,
				KnowledgeItemUI.class, KnowledgeItem1UI.class, KnowledgeItem2UI.class, KnowledgeItem3UI.class,
				KnowledgeItem4UI.class };
		String[] titles = { "操作指南", "注册协议", "关于我们", "数字证件照知识库", "居住证相片标准", "居住证相片标准",
				"居住证相片标准", "居住证相片标准", "居住证相片标准" };
		for (int i = 0; i < pages.length; i++) {
			Activity page = Robolectric.buildActivity(pages[i].asSubclass(Activity.class)).setup().get();
			assertEquals(titles[i], ((TextView) page.findViewById(R.id.titlebar_titleTv)).getText().toString());
			assertFalse(page.isFinishing());
			click(page, R.id.titlebar_backBtn);
			// The simple name in the message identifies which page did not close.
			assertTrue(pages[i].getSimpleName(), page.isFinishing());
		}
		KnowledgeUI knowledge = Robolectric.buildActivity(KnowledgeUI.class).setup().get();
		int[] items = { R.id.knownledgeLv1, R.id.knownledgeLv2, R.id.knownledgeLv3, R.id.knownledgeLv4 };
		Class<?>[] itemPages = { KnowledgeItem1UI.class, KnowledgeItem2UI.class, KnowledgeItem3UI.class,
				KnowledgeItem4UI.class };
		for (int i = 0; i < items.length; i++) {
			// The four knowledge rows are labelled "证件照知识1" to "证件照知识4" and open their matching
			// pages.
			assertEquals("证件照知识" + (i + 1),
					((TextView) ((ViewGroup) knowledge.findViewById(items[i])).getChildAt(0)).getText());
			assertEquals(itemPages[i].getName(), click(knowledge, items[i]).getComponent().getClassName());
		}
	}

	/** Runs the update check off the main thread as a caller would, then delivers its messages. */
	private UpdateService check(Activity a, String init) throws InterruptedException {
		UpdateService service = new UpdateService(a, handler);
		// update runs off the main thread as a caller would.
		Thread t = new Thread(() -> service.update(a, init));
		t.start();
		// Joining before idling ensures every message the check posts is queued before the looper
		// delivers it.
		t.join();
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	@Test
	public void settingsOfferOnlyANewerVersionThenDownloadAndInstallIt() throws Exception {
		// the same version by number ("1.0.0" is the installed "1.0"): no dialog
		server.setVersion("1.0.0", "1", "");
		// Cleared so the wait below ends only once this check has set it.
		UpdateService.connectServiceFlag = null;
		Robolectric.buildActivity(SettingUI.class).setup();
		Screens.waitUntil(() -> UpdateService.connectServiceFlag != null);
		// Gives a dialog the check might post time to arrive, so the absence asserted below is not
		// just a dialog not yet shown.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		byte[] apk = new byte[5000];
		for (int i = 0; i < apk.length; i++) {
			// i * 31 truncated to a byte gives a varied pattern, so a short or reordered download
			// fails the array comparison.
			apk[i] = (byte) (i * 31);
		}
		server.setApk(apk);
		server.setVersion("1.0.1", "2", "新版本");
		SettingUI set = Robolectric.buildActivity(SettingUI.class).setup().get();
		Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = Screens.waitForStart(set);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file holds exactly the bytes the server served.
		assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void updateCheckAndDownloadWithoutServer() throws Exception {
		SettingUI set = Robolectric.buildActivity(SettingUI.class).setup().get();
		server.setVersion("2.0", "4", "");
		UpdateService service = check(set, "auto");
		// A reachable server with a newer version posts a single message, 69905.
		assertEquals(Arrays.asList(69905), received);
		server.stop();
		received.clear();
		check(set, "auto");
		// Without a server an automatic check posts nothing, while a manual one posts 69904.
		assertEquals(new ArrayList<Integer>(), received);
		check(set, "manual");
		assertEquals(Arrays.asList(69904), received);
		// the download of the last answered version fails without saving anything
		received.clear();
		// Deleted first, so the assertion below proves the failed download did not create the
		// file.
		new File(UpdateService.SAVEPATH + UpdateService.SAVENAME).delete();
		service.DownloadNewApk();
		Screens.waitUntil(() -> !received.isEmpty());
		assertEquals(Arrays.asList(275), received);
		assertFalse(new File(UpdateService.SAVEPATH + UpdateService.SAVENAME).exists());
		// Restarted so tearDown has a running server to stop.
		server = ApiServer.start(0);
	}

	@Test
	public void myDialogOkSendsAndCloses_cancelOnlyCloses_payDialogShowsFailure() {
		Activity a = Robolectric.buildActivity(GuideUseUI.class).setup().get();
		MyDialog ok = new MyDialog(a, "pay_fail", handler);
		ok.show();
		assertEquals("支付失败", ((TextView) ok.findViewById(R.id.mydialog_title)).getText().toString());
		assertEquals("支付已失效，重新支付。", ((TextView) ok.findViewById(R.id.mydialog_message)).getText().toString());
		ok.findViewById(R.id.mydialog_okBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ok.isShowing());
		// OK closes the dialog and posts 1118512 once.
		assertEquals(Arrays.asList(1118512), received);

		MyDialog cancel = new MyDialog(a, "inspect_fail", handler);
		cancel.show();
		assertEquals("支付已失效，重新认证？", ((TextView) cancel.findViewById(R.id.mydialog_message)).getText().toString());
		cancel.findViewById(R.id.mydialog_cancelBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cancel.isShowing());

		PayDialog pay = new PayDialog(a, "pay_fail", handler);
		pay.show();
		assertEquals("支付失败", ((TextView) pay.findViewById(R.id.paydialog_title)).getText().toString());
		assertEquals("支付失败", ((TextView) pay.findViewById(R.id.paydialog_message)).getText().toString());
		pay.findViewById(R.id.paydialog_okBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pay.isShowing());
		// Still one entry, so neither MyDialog's cancel nor PayDialog's OK posted a message.
		assertEquals(Arrays.asList(1118512), received);
	}

	/**
	 * Test stand-in for the host's XML parser: android.util.Xml.parse runs Android's native expat, which
	 * Robolectric does not hold. This one runs the JDK's SAX parser, namespace-aware as expat is there.
	 */
	@Implements(Xml.class)
	public static class HostXml {
		@Implementation
		protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws Exception {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace-aware, so handlers receive local names and URIs as on a device.
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			InputSource source = new InputSource(in);
			// Xml.Encoding names use underscores where charset names use hyphens, so UTF_8 becomes
			// "UTF-8".
			source.setEncoding(encoding.name().replace('_', '-'));
			reader.parse(source);
		}
	}
}
