/*
 * Shows a static screen that can only close itself: it registers with ExitApplication, binds the
 * title bar to companyHandler, and finishes when the handler gets either of the two codes it
 * handles.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.privevel.ptcd.Control.TitleBar;
import com.privevel.ptcd.Util.ExitApplication;

public class ShowCompanyUI extends Activity{

	private Context context;
	private TitleBar titleBar;//标题栏
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showcompany);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		InitView();
		
	}
	
	private void InitView(){
		titleBar = (TitleBar)findViewById(R.id.company_titlebar);
		titleBar.bindLayout(context, companyHandler, "关于我们", "");   //初始化标题栏，与主Handler绑定     
	}
	
	/**
	 * Codes 69942 and 69943 both end the activity; any other code is ignored.
	 */
	Handler companyHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 69942://返回按钮
				finish();
				break;
			case 69943:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
}
