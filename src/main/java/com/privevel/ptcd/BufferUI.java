/*
 * Splash screen that decides where the app starts. With auto-login stored it posts a login request
 * whose reply arrives in bufferHandler; otherwise a timer posts message 1 after one second. Every
 * path ends in message 1, which opens the guide on the first launch or MainUI afterwards and
 * closes this screen.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import com.privevel.ptcd.Data.LoginBean;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.DialogUtil;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.MD5;
import com.privevel.ptcd.Util.ShareUtil;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.net.NetThread;
import com.privevel.ptcd.parser.LoginParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BufferUI extends Activity {
	/**
	 * Scheduled only when auto-login is off, but cancelled in message 1 on every path.
	 */
	private Timer timer = new Timer();
	private TimerTask task;
	private ShareUtil shareUtil;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.logoshow);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		getInfo();
		shareUtil = new ShareUtil(context);
		// shareUtil must be created before this check, since both branches and the handler read
		// it.
		if (shareUtil.getIsAutoLogin()) {
			getLogin();
		} else {
			task = new TimerTask() {
				public void run() {
					Tool.sendMessage(bufferHandler, 1);
				}
			};
			timer.schedule(task, 1000);
		}
	}

	private void getLogin(){
		DialogUtil.ShowProgressDialog(context, "正在加载");
		String datatime = Tool.getCurrentTime();
		// token is the MD5 of the two fixed strings and the timestamp, and the same timestamp is
		// sent alongside so the server can rebuild it.
		String mysub = "YOUR_APP_KEY" + "YOUR_APP_SECRET"
				+ datatime;
		String mymd5 = MD5.getMD5(mysub.getBytes());
		String path = "http://203.0.113.10:8083/api/AppUser";
		Map<String, String> params = new HashMap<String, String>();
		params.put("flag", "2");
		params.put("app_key", "YOUR_APP_KEY");
		params.put("token", mymd5);
		params.put("timestamp", datatime);
		params.put("loginame", shareUtil.getLoginName());
		// The stored password is sent Base64-encoded.
		params.put("password", Tool.getBASE64(shareUtil.getLoginPassword()));
		// 开启Parser线程，获取解析过的Msg。
		LoginParser loginParser = new LoginParser();
		// The reply is posted to bufferHandler with what = 69926, the case handled below.
		NetThread netThread = new NetThread(context, bufferHandler, 69926,
				path, 69926, loginParser, params);
		netThread.start();
	}

	private void getInfo() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The check is case-sensitive, so only a manufacturer string containing lower-case
		// "samsung" sets the flag.
		if (Build.MANUFACTURER.contains("samsung")) {
			Config.sanxingFlag = true;
		}

	}

	/**
	 * Created on the main thread, so the message posted from the TimerTask is handled there, not
	 * on the timer thread.
	 */
	Handler bufferHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 69926:
				DialogUtil.CloseProgressDialog();
				LoginBean loginBean=(LoginBean)msg.obj;
				// Success and failure both continue to message 1; only Config.isLogin and the
				// optional error dialog differ.
				if(loginBean.getF1().equals("1")){
					Config.isLogin = true;
					Tool.sendMessage(bufferHandler, 1);
				}else{
					Config.isLogin = false;
					if(loginBean.getC2() != null){
						DialogUtil.showDialog(context, loginBean.getC2(), "");
					}
					Tool.sendMessage(bufferHandler, 1);
				}
				break;
			// 12 is handled like a failed login: isLogin is cleared and start-up continues.
			case 12:
				DialogUtil.CloseProgressDialog();
				Config.isLogin = false;
				Tool.sendMessage(bufferHandler, 1);
				break;
			case 1:
				timer.cancel();
				// The first-run flag is cleared before leaving, so the guide is shown only once.
				if (shareUtil.getIsFirst()) {
					shareUtil.setIsFirst(false);
					Tool.TurnActivity(context, GuideUseUI.class);
					finish();
				} else {
					Tool.TurnActivity(context, MainUI.class);
					finish();
				}
				break;
			}
		}
	};
}
