/*
 * Untitled dialog that shows a single line of text on the progress_bg window background. The text
 * is set in onCreate and can be replaced later through setMsgValue.
 */
package com.privevel.ptcd.Util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.privevel.ptcd.R;

public class ShowLogin extends Dialog {
	private Context ctx;
	private TextView loginMessage;
	private String msg;

	public ShowLogin(Context context) {
		super(context);
	}

	public ShowLogin(Context context, String msg) {
		super(context);
		this.ctx = context;
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, because a window feature must be requested before content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setBackgroundDrawableResource(R.drawable.progress_bg);
		setContentView(R.layout.showlogin);
		loginMessage = (TextView) findViewById(R.id.showlogin_tv);
		loginMessage.setText(msg);
	}

	/**
	 * Works only after onCreate has run, because loginMessage is assigned there.
	 */
	public void setMsgValue(String msg) {
		loginMessage.setText(msg);
	}
}
