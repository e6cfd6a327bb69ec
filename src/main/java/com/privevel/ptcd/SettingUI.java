/*
 * Settings and navigation screen. InitView binds each row, button and label to onClick, which
 * opens other activities through Tool.TurnActivity. OrderUI also gets a "showFlag" extra that
 * picks which order group to show. onResume mirrors Config.isLogin in the login label and icon.
 * onCreate starts an update check on a worker thread, and UpdateService reports back through the
 * static setHandler, which also takes the logout message and updates login state on the main
 * thread.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.DialogUtil;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.ShareUtil;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.Util.UpdateService;

public class SettingUI extends Activity implements View.OnClickListener{
	private ImageView loginLv;
	private TextView selfInfoTv;
	private LinearLayout ForPayLv,InspectLv,SaveLv,allOrderLv,knowledgeLv,guideLv,feedbackLv,privateLv,companyLv,exitLv;
	private Button ForPayBtn,InspectBtn,SaveBtn,exitBtn,homeBtn;
	private TextView ForPayTv,InspectTv,SaveTv;

	/**
	 * Static so other classes can read it; if the lookup in onCreate throws, it keeps its previous
	 * value, which starts out empty.
	 */
	public static String currentVersionName = "";

	private Context context;
	
	private UpdateService updateService;
	/**
	 * Static so code outside this activity can post to it; each onCreate replaces it with a
	 * handler bound to the newest instance.
	 */
	public static Handler setHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		// A failed lookup is ignored so the screen still opens.
		try {
			currentVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;// 升级检查与之比较
		} catch (Exception e) {
		}
		InitView();
		
		// Created on the main thread, so handleMessage runs there and may show dialogs and change
		// views even when the update thread sends the message.
		setHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				// logout confirmed
				case 69928:
					// Both the in-memory flag and the stored auto-login setting are cleared; the
					// icon is not changed here and is only swapped when onResume runs again.
					Config.isLogin=false;
					ShareUtil shareUtil = new ShareUtil(context);
					shareUtil.setIsAutoLogin(false);
					selfInfoTv.setText("登陆");
					break;
				
				// 有新版本
				case 69905:
					// The positive answer starts the download through updateService; the negative
					// button has no listener and just closes the dialog.
					new AlertDialog.Builder(context).setTitle("提示").setMessage("发现新版本，是否下载？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									updateService.DownloadNewApk();
								}
							}).setNegativeButton("取消", null).show();
					break;
				// 下载完成
				case 274:
					updateService.installApk();
					break;
				}
			}};
		
		// Built after setHandler is assigned because it is given the handler, and it must exist
		// before any handler case that calls it runs.
		updateService = new UpdateService(context, setHandler);
		// The check runs off the main thread in "auto" mode, and any result arrives later as a
		// message on setHandler.
		new Thread(new Runnable() {
			public void run() {
				updateService.update(context, "auto");
			}
		}).start();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so coming back from LoginUI or after a logout shows
		// the current state.
		if (Config.isLogin) {
			selfInfoTv.setText("注销");
			loginLv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.set_logined));
		} else {
			selfInfoTv.setText("登陆");
			loginLv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.set_unlogin));
		}
	}

	/**
	 * Must run after setContentView, since every view is looked up in that layout; all listeners
	 * are this activity, so onClick gets every tap.
	 */
	private void InitView() {
		homeBtn = (Button) findViewById(R.id.set_home);
		allOrderLv = (LinearLayout) findViewById(R.id.set_allOrderLv);
		guideLv = (LinearLayout) findViewById(R.id.set_guideLv);
		knowledgeLv = (LinearLayout) findViewById(R.id.set_knowledgeLv);
		feedbackLv = (LinearLayout) findViewById(R.id.set_feedbackLv);
		privateLv = (LinearLayout) findViewById(R.id.set_protectLv);
		companyLv = (LinearLayout) findViewById(R.id.set_companyLv);
		loginLv = (ImageView) findViewById(R.id.set_loginLv);
		selfInfoTv = (TextView) findViewById(R.id.set_loginTv);
		ForPayLv = (LinearLayout) findViewById(R.id.set_forPayLv);
		InspectLv = (LinearLayout) findViewById(R.id.set_inspectLv);
		SaveLv = (LinearLayout) findViewById(R.id.set_saveLv);
		ForPayBtn = (Button) findViewById(R.id.set_forPayBtn);
		InspectBtn = (Button) findViewById(R.id.set_inspectBtn);
		SaveBtn = (Button) findViewById(R.id.set_saveBtn);

		ForPayTv = (TextView) findViewById(R.id.set_forPayTv);
		InspectTv = (TextView) findViewById(R.id.set_inspectTv);
		SaveTv = (TextView) findViewById(R.id.set_saveTv);


		homeBtn.setOnClickListener(this);
		selfInfoTv.setOnClickListener(this);
		allOrderLv.setOnClickListener(this);
		guideLv.setOnClickListener(this);
		knowledgeLv.setOnClickListener(this);
		feedbackLv.setOnClickListener(this);
		privateLv.setOnClickListener(this);
		companyLv.setOnClickListener(this);
		ForPayLv.setOnClickListener(this);
		InspectLv.setOnClickListener(this);
		SaveLv.setOnClickListener(this);
		ForPayBtn.setOnClickListener(this);
		InspectBtn.setOnClickListener(this);
		SaveBtn.setOnClickListener(this);

		ForPayTv.setOnClickListener(this);
		InspectTv.setOnClickListener(this);
		SaveTv.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_home:
			finish();
			break;
		case R.id.set_loginTv:
			// When logged in, a confirmation dialog naming the stored nickname is shown with the
			// "exitLogin" tag; otherwise the login screen opens.
			if (Config.isLogin) {
				ShareUtil util = new ShareUtil(context);
				DialogUtil.showDialog(context, "退出账号" + util.getNickName(),"exitLogin");
			} else {
				Tool.TurnActivity(context, LoginUI.class);
			}

			break;
		// Each order group has three tappable views (row, button and label) that all open OrderUI
		// with the same showFlag value.
		case R.id.set_forPayLv:
			Tool.TurnActivity(context, OrderUI.class, "showFlag", "showForPay");
			break;
		case R.id.set_forPayBtn:
			Tool.TurnActivity(context, OrderUI.class, "showFlag", "showForPay");
			break;
		case R.id.set_forPayTv:
			Tool.TurnActivity(context, OrderUI.class, "showFlag", "showForPay");
			break;
		case R.id.set_inspectLv:
			Tool.TurnActivity(context, OrderUI.class, "showFlag", "showInspectSuc");
			break;
		case R.id.set_inspectBtn:
			Tool.TurnActivity(context, OrderUI.class, "showFlag", "showInspectSuc");
			break;
		case R.id.set_inspectTv:
			Tool.TurnActivity(context, OrderUI.class, "showFlag", "showInspectSuc");
			break;
		case R.id.set_saveLv:
			Tool.TurnActivity(context, OrderUI.class, "showFlag", "showSaved");
			break;
		case R.id.set_saveBtn:
			Tool.TurnActivity(context, OrderUI.class, "showFlag", "showSaved");
			break;
		case R.id.set_saveTv:
			Tool.TurnActivity(context, OrderUI.class, "showFlag", "showSaved");
			break;
		// No extra here, so OrderUI gets no showFlag.
		case R.id.set_allOrderLv:
			Tool.TurnActivity(context, OrderUI.class);
			break;
		case R.id.set_guideLv:
			Tool.TurnActivity(context, GuideUseUI.class);
			break;
		case R.id.set_knowledgeLv:
			Tool.TurnActivity(context, KnowledgeUI.class);
			break;
		case R.id.set_feedbackLv:
			Tool.TurnActivity(context, UserFeedBackUI.class);
			break;

		case R.id.set_protectLv:
			Tool.TurnActivity(context, ProtectUI.class);
			break;
		case R.id.set_companyLv:
			Tool.TurnActivity(context, ShowCompanyUI.class);
			break;
		default:
			break;

		}

	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainUI and returns true, so the event is consumed and this activity is not
		// finished; other keys keep the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			Tool.TurnActivity(context, MainUI.class);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
