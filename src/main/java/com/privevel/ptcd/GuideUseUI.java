/*
 * Shows the usage guide screen and binds its title bar to guideUseHandler, which finishes the
 * activity when the title bar sends a message with what 69942.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.privevel.ptcd.Control.TitleBar;
import com.privevel.ptcd.Util.ExitApplication;

public class GuideUseUI extends Activity {

	private TitleBar titleBar;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guideuse);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		InitView();
	}

	private void InitView() {
		titleBar = (TitleBar) findViewById(R.id.guideuse_titlebar);
		titleBar.bindLayout(context, guideUseHandler, "操作指南", "");
	}

	// receives the messages of the title bar
	Handler guideUseHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any other message code is ignored and the screen stays open.
			switch (msg.what) {
			case 69942:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
