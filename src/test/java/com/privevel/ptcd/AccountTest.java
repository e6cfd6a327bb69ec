/*
 * Drives the account screens through Robolectric against a local ApiServer: registration, login,
 * password reset, auto-login at launch, logout, feedback and a request with a bad token. Each test
 * starts a fresh server, publishes its URL in the ptcd.server system property and clears the
 * static Config.isLogin flag, so no login state leaks between tests. Screen actions go through the
 * click and type helpers. Server-side effects are checked with getPassword and getSuggestions, and
 * saved login state through the my_config preferences.
 */
package com.privevel.ptcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.privevel.ptcd.Data.LoginBean;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.MD5;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.net.NetThread;
import com.privevel.ptcd.parser.LoginParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(0);
		System.setProperty("ptcd.server", server.url());
		// Config.isLogin is static and outlives each test, so it is reset before every one.
		Config.isLogin = false;
		// 真机都有 ANDROID_ID，Robolectric 没有
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"9774d56d682e549c");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registerChecksInOrderThenLogsInAndRefusesATakenName() throws Exception {
		RegisterUI ui = Robolectric.buildActivity(RegisterUI.class).setup().get();
		// The protocol link must open ProtectUI before any field is filled.
		assertEquals(ProtectUI.class.getName(), Screens.clickAndNext(ui, R.id.register_protocolTv));
		// Each submit below fills one more field and reads the toast for the next missing one,
		// which fixes the check order: name, email format, nickname, password, agreement.
		click(ui, R.id.register_submitBtn);
		assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
		type(ui, R.id.register_name, "tom");
		click(ui, R.id.register_submitBtn);
		assertEquals("邮箱格式不正确!", ShadowToast.getTextOfLatestToast());
		type(ui, R.id.register_name, "tom@example.com");
		click(ui, R.id.register_submitBtn);
		assertEquals("昵称不能为空!", ShadowToast.getTextOfLatestToast());
		type(ui, R.id.register_nickname, "Tom");
		click(ui, R.id.register_submitBtn);
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		type(ui, R.id.register_passwd, "secret1");
		click(ui, R.id.register_submitBtn);
		assertEquals("请阅读注册协议", ShadowToast.getTextOfLatestToast());
		// Nothing reaches the server while the agreement box is unchecked.
		assertNull(server.getPassword("tom@example.com"));

		((CheckBox) ui.findViewById(R.id.register_readCb)).setChecked(true);
		click(ui, R.id.register_submitBtn);
		// A successful registration logs in, moves to SettingUI and saves the name and plain
		// password with isAutoLogin set.
		assertEquals(SettingUI.class.getName(), Screens.waitForStart(ui).getComponent().getClassName());
		assertTrue(Config.isLogin);
		assertEquals("secret1", server.getPassword("tom@example.com"));
		assertTrue(prefs().getBoolean("isAutoLogin", false));
		assertEquals("tom@example.com", prefs().getString("loginName", ""));
		assertEquals("secret1", prefs().getString("loginPassword", ""));

		// Registering the same name again shows the server's refusal, logs the user out and leaves
		// the stored password as it was.
		RegisterUI again = Robolectric.buildActivity(RegisterUI.class).setup().get();
		fillRegister(again, "tom@example.com", "other");
		waitForDialog("该用户名已被注册");
		assertFalse(Config.isLogin);
		assertEquals("secret1", server.getPassword("tom@example.com"));
	}

	@Test
	public void loginChecksFieldsRefusesAWrongPasswordAndSavesAGoodOne() throws Exception {
		// register leaves the app logged out with cleared preferences, so only the logins below
		// can set them.
		register("amy@example.com", "pw1");
		LoginUI ui = Robolectric.buildActivity(LoginUI.class).setup().get();
		click(ui, R.id.login_loginBtn);
		assertEquals("请输入用户名!", ShadowToast.getTextOfLatestToast());
		type(ui, R.id.login_name, "amy@example.com");
		click(ui, R.id.login_loginBtn);
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		type(ui, R.id.login_passwd, "pw2");
		click(ui, R.id.login_loginBtn);
		// A wrong password shows the server's message and saves no auto-login.
		waitForDialog("用户名或密码错误");
		assertFalse(Config.isLogin);
		assertFalse(prefs().getBoolean("isAutoLogin", false));

		type(ui, R.id.login_passwd, "pw1");
		click(ui, R.id.login_loginBtn);
		// The answer comes back asynchronously, so the test waits for LoginUI to finish before
		// checking the saved state.
		Screens.waitUntil(ui::isFinishing);
		assertTrue(Config.isLogin);
		assertTrue(prefs().getBoolean("isAutoLogin", false));
		assertEquals("amy@example.com", prefs().getString("loginName", ""));
		assertEquals("pw1", prefs().getString("loginPassword", ""));

		// 服务器停了：网络异常；上次登录的用户名已填好
		server.stop();
		LoginUI down = Robolectric.buildActivity(LoginUI.class).setup().get();
		// The name saved by the good login is prefilled in a new LoginUI.
		assertEquals("amy@example.com", ((TextView) down.findViewById(R.id.login_name)).getText().toString());
		type(down, R.id.login_passwd, "pw1");
		click(down, R.id.login_loginBtn);
		waitForDialog("网络异常");
	}

	@Test
	public void forgotPasswordResetsTheTypedUsersPassword() throws Exception {
		register("ann@example.com", "pw1");
		LoginUI ui = Robolectric.buildActivity(LoginUI.class).setup().get();
		// Forget-password needs a typed name, and an unknown name gets the server's error while
		// other users keep their passwords.
		click(ui, R.id.login_forgetTv);
		assertEquals("请输入用户名!", ShadowToast.getTextOfLatestToast());
		type(ui, R.id.login_name, "nobody@example.com");
		click(ui, R.id.login_forgetTv);
		waitForDialog("用户名不存在");
		assertEquals("pw1", server.getPassword("ann@example.com"));

		type(ui, R.id.login_name, "ann@example.com");
		click(ui, R.id.login_forgetTv);
		Screens.waitUntil(() -> "重置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Config.isLogin);
		assertNotEquals("pw1", server.getPassword("ann@example.com"));
		// The reset replaces the password with exactly six digits.
		assertTrue(server.getPassword("ann@example.com").matches("\\d{6}"));
	}

	@Test
	public void launchLogsInWithSavedCredentialsBeforeRouting() throws Exception {
		register("bob@example.com", "pw1");
		// Saved credentials plus isFirst=false make BufferUI log in before routing to MainUI.
		prefs().edit().putBoolean("isFirst", false).putBoolean("isAutoLogin", true)
				.putString("loginName", "bob@example.com").putString("loginPassword", "pw1").commit();
		BufferUI buffer = Robolectric.buildActivity(BufferUI.class).setup().get();
		assertEquals(MainUI.class.getName(), Screens.waitForStart(buffer).getComponent().getClassName());
		assertTrue(Config.isLogin);

		// With a wrong saved password the login fails with a dialog, yet BufferUI still routes to
		// MainUI, logged out.
		prefs().edit().putString("loginPassword", "changed").commit();
		BufferUI refused = Robolectric.buildActivity(BufferUI.class).setup().get();
		waitForDialog("用户名或密码错误");
		assertFalse(Config.isLogin);
		assertEquals(MainUI.class.getName(), Screens.waitForStart(refused).getComponent().getClassName());
	}

	@Test
	public void logoutClearsLoginAndAutoLogin() {
		// Starting logged in makes SettingUI label the entry 注销. Confirming logout flips the label
		// and both flags, and the same entry then opens LoginUI.
		Config.isLogin = true;
		prefs().edit().putBoolean("isAutoLogin", true).commit();
		SettingUI ui = Robolectric.buildActivity(SettingUI.class).setup().get();
		TextView loginTv = (TextView) ui.findViewById(R.id.set_loginTv);
		assertEquals("注销", loginTv.getText().toString());
		click(ui, R.id.set_loginTv);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().startsWith("退出账号"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the confirm button posted before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Config.isLogin);
		assertFalse(prefs().getBoolean("isAutoLogin", true));
		assertEquals("登陆", loginTv.getText().toString());
		assertEquals(LoginUI.class.getName(), Screens.clickAndNext(ui, R.id.set_loginTv));
	}

	@Test
	public void feedbackChecksFieldsAndSendsTheChosenType() throws Exception {
		UserFeedBackUI ui = Robolectric.buildActivity(UserFeedBackUI.class).setup().get();
		// The email is checked before the suggestion text, and nothing is sent while either is
		// missing.
		click(ui, R.id.titlebar_nextBtn);
		assertEquals("请输入您的邮箱", ShadowToast.getTextOfLatestToast());
		type(ui, R.id.feedback_em, "amy@example.com");
		click(ui, R.id.titlebar_nextBtn);
		assertEquals("请输入您的建议", ShadowToast.getTextOfLatestToast());
		assertTrue(server.getSuggestions().isEmpty());

		// The software button chooses the type sent as the third field, 软件问题.
		click(ui, R.id.feedback_softwareBtn);
		type(ui, R.id.feedback_problemEt, "拍照后闪退");
		click(ui, R.id.titlebar_nextBtn);
		waitForDialog("提交成功");
		List<String[]> got = server.getSuggestions();
		assertEquals(1, got.size());
		assertEquals("amy@example.com", got.get(0)[0]);
		assertEquals("拍照后闪退", got.get(0)[1]);
		assertEquals("软件问题", got.get(0)[2]);
	}

	/** The server answers a request whose token does not match its timestamp with an error that LoginParser shows. */
	@Test
	public void requestWithWrongTokenIsRefused() throws Exception {
		register("cat@example.com", "pw1");
		// Slot 0 receives msg.what and slot 1 msg.obj, written by the main-looper handler and
		// polled by waitUntil.
		Object[] answer = new Object[2];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer[0] = msg.what;
				answer[1] = msg.obj;
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("flag", "2");
		params.put("app_key", "YOUR_APP_KEY");
		// The timestamp is current, but the token is built over a fixed past time, so the two
		// disagree.
		params.put("timestamp", Tool.getCurrentTime());
		params.put("token", MD5.getMD5(("YOUR_APP_KEY" + "YOUR_APP_SECRET" + "20000101000000").getBytes()));
		params.put("loginame", "cat@example.com");
		params.put("password", Tool.getBASE64("pw1"));
		// The code 69926 comes back as msg.what, and LoginParser turns the refusal into a
		// LoginBean with F1 "0" and the message in C2.
		new NetThread(RuntimeEnvironment.getApplication(), handler, 0, "http://203.0.113.10:8083/api/AppUser", 69926,
				new LoginParser(), params).start();
		Screens.waitUntil(() -> answer[0] != null);
		assertEquals(69926, answer[0]);
		assertEquals("0", ((LoginBean) answer[1]).getF1());
		assertEquals("token校验失败", ((LoginBean) answer[1]).getC2());
	}

	/** Registers a user through RegisterUI, then leaves the app logged out with no saved login. */
	private void register(String name, String password) throws Exception {
		RegisterUI ui = Robolectric.buildActivity(RegisterUI.class).setup().get();
		fillRegister(ui, name, password);
		Screens.waitForStart(ui);
		// Undoes the login and saved auto-login that registration sets.
		Config.isLogin = false;
		prefs().edit().clear().commit();
	}

	private static void fillRegister(RegisterUI ui, String name, String password) {
		type(ui, R.id.register_name, name);
		type(ui, R.id.register_nickname, "nick");
		type(ui, R.id.register_passwd, password);
		((CheckBox) ui.findViewById(R.id.register_readCb)).setChecked(true);
		click(ui, R.id.register_submitBtn);
	}

	/**
	 * Polls until the latest dialog is showing with exactly this message. String.valueOf keeps a
	 * null message from throwing.
	 */
	private static void waitForDialog(String message) throws InterruptedException {
		Screens.waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE. The name has to match the preferences file whose keys the tests
		// read.
		return RuntimeEnvironment.getApplication().getSharedPreferences("my_config", 0);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		// Idling the main looper runs anything the click posted before the caller asserts.
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
