/*
 * Single-button variant of the failure dialog. The flag picks the icon and texts in setContent
 * during onCreate, and the only button just cancels the dialog without sending anything to the
 * handler.
 */
package com.privevel.ptcd.Util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privevel.ptcd.R;

public class PayDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private String flag;
	private Button iconBtn;
	private TextView titleTv;
	private TextView messageTv;
	private Button okBtn;
	private Handler handler;
	public PayDialog(Context context) {
		super(context, R.style.myDialogTheme);
		this.context = context;
		
	}
	/**
	 * flag must be non-null before the dialog is shown, since setContent compares it with equals;
	 * unknown values keep the layout defaults.
	 */
	public PayDialog(Context context,String flag,Handler handler){
		super(context, R.style.myDialogTheme);
		this.context = context;
		this.flag=flag;
		this.handler=handler;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paydialog);
		iconBtn =(Button)findViewById(R.id.paydialog_icon);
		titleTv =(TextView)findViewById(R.id.paydialog_title);
		messageTv=(TextView)findViewById(R.id.paydialog_message);
		okBtn=(Button)findViewById(R.id.paydialog_okBtn);
		setContent();
		okBtn.setOnClickListener(this);
	}
	private void setContent(){
		if(flag.equals("inspect_fail")){
			iconBtn.setBackgroundResource(R.drawable.payment_fail);
			titleTv.setText("支付失败");
			messageTv.setText("支付已失效，重新认证？");
		}else if(flag.equals("pay_fail")){
			iconBtn.setBackgroundResource(R.drawable.payment_fail);
			titleTv.setText("支付失败");
			// For "pay_fail" the message repeats the title text, unlike the "inspect_fail" branch,
			// which uses a separate prompt.
			messageTv.setText("支付失败");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paydialog_okBtn:
			// Cancelling is the only action here; unlike MyDialog, no message code is sent to the
			// handler.
			this.cancel();
			break;
		default:
			break;
		}
	}
}
