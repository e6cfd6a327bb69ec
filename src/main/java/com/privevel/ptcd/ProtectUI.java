/*
 * Shows the registration agreement layout under a title bar and closes when the title bar posts
 * message 69942.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.privevel.ptcd.Control.TitleBar;
import com.privevel.ptcd.Util.ExitApplication;

public class ProtectUI extends Activity {
	private Context context;
	private TitleBar titleBar;

	/**
	 * This instance handler is bound to the title bar in InitView, and every other message code is
	 * ignored.
	 */
	Handler protectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 标题栏左键：返回
			case 69942:
				finish();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protect);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		InitView();
	}

	/**
	 * 初始化
	 */
	private void InitView() {
		titleBar = (TitleBar) findViewById(R.id.company_titlebar);
		titleBar.bindLayout(context, protectHandler, "注册协议", "");
	}
}
