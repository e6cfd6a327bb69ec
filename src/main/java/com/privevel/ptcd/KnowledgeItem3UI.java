/*
 * Presents the knowledgeitem3 layout beneath a title bar. The activity ends itself once its
 * handler sees code 69942.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.privevel.ptcd.Control.TitleBar;
import com.privevel.ptcd.Util.ExitApplication;

public class KnowledgeItem3UI extends Activity{
	private TitleBar titleBar;
	private Context context;
	/**
	 * Bound to the title bar in InitView. Code 69942 calls finish, and any other code falls to the
	 * empty default case.
	 */
	Handler knowledgeitemHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 69942: {
				finish();
				break;
			}
			default:
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledgeitem3);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		InitView();
	}
	private void InitView() {
		titleBar = (TitleBar)findViewById(R.id.knowledgeitem_titlebar);
		titleBar.bindLayout(context, knowledgeitemHandler, "居住证相片标准", "");
	}
}
