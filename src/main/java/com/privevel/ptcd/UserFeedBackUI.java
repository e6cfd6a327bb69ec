/*
 * Collects a feedback category, an email and a message, and posts them to a suggestion endpoint.
 * The title bar sends its messages to feedHandler, and the submit code runs Submit. Submit checks
 * the input, shows a progress dialog and starts a NetThread; the reply comes back to the same
 * handler as code 69944, or as code 12 when the network fails. msgType is shared state: it starts
 * as the text of the other-category button, and changeButton replaces it when a category is
 * picked.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privevel.ptcd.Control.TitleBar;
import com.privevel.ptcd.Data.LoginBean;
import com.privevel.ptcd.Util.DialogUtil;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.MD5;
import com.privevel.ptcd.Util.ShareUtil;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.net.NetThread;
import com.privevel.ptcd.parser.LoginParser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UserFeedBackUI extends Activity implements View.OnClickListener{

	private Context context;
	private TitleBar titleBar;//标题栏
	private Button photoChangeBtn,photoWashBtn,softwareBtn,otherBtn;
	private EditText emailEt,problemEt;
	private TextView tempTv;
	private TextView guideTv,knowledgeTv;
	/**
	 * Category text sent as msgType. It is set in InitView and by changeButton, and read only by
	 * Submit.
	 */
	private String msgType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		InitView();
		// Must run after InitView, because it uses tempTv, which InitView looks up.
		setViewFocusable();
	}
	
	private void InitView(){
		titleBar = (TitleBar)findViewById(R.id.userfeedback_titlebar);
		titleBar.bindLayout(context, feedHandler, "意见反馈", "提交");
		photoChangeBtn = (Button)findViewById(R.id.feedback_photoChangeBtn);
		photoWashBtn = (Button)findViewById(R.id.feedback_photoWashBtn);
		softwareBtn = (Button)findViewById(R.id.feedback_softwareBtn);
		otherBtn = (Button)findViewById(R.id.feedback_otherBtn);
		emailEt = (EditText)findViewById(R.id.feedback_em);
		problemEt = (EditText)findViewById(R.id.feedback_problemEt);
		tempTv = (TextView)findViewById(R.id.feedback_tempTv);
		guideTv = (TextView)findViewById(R.id.feedback_guideTv);
		knowledgeTv = (TextView)findViewById(R.id.feedback_knowledgeTv);
		
		msgType = otherBtn.getText().toString();//设置问题类型
		
		photoChangeBtn.setOnClickListener(this);
		photoWashBtn.setOnClickListener(this);
		softwareBtn.setOnClickListener(this);
		otherBtn.setOnClickListener(this);
		guideTv.setOnClickListener(this);
		knowledgeTv.setOnClickListener(this);
	}
	
	//设置当前光标无法聚焦
	private void setViewFocusable(){
		// Moves the first focus onto tempTv so that neither EditText starts out focused. Focus is
		// asked for in both normal and touch mode.
		tempTv.setFocusable(true);
		tempTv.setFocusableInTouchMode(true);
		tempTv.requestFocus();
		tempTv.requestFocusFromTouch();
	}
	
	@Override
	public void onClick(View v) {
		// The category buttons map to indices 1 to 4 for changeButton. The two text links open
		// other screens through Tool.TurnActivity.
		switch(v.getId()){
		case R.id.feedback_photoChangeBtn:
			changeButton(1);
			break;
		case R.id.feedback_photoWashBtn:
			changeButton(2);
			break;
		case R.id.feedback_softwareBtn:
			changeButton(3);
			break;
		case R.id.feedback_otherBtn:
			changeButton(4);
			break;
		case R.id.feedback_guideTv:
			Tool.TurnActivity(context, GuideUseUI.class);
			break;
		case R.id.feedback_knowledgeTv:
			Tool.TurnActivity(context, KnowledgeUI.class);
			break;
		}
	}
	
	Handler feedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 69942://返回按钮
				finish();
				break;
				
			case 69943://提交按钮
				Submit();
				break;
			// Reply to the request Submit started; msg.obj is the LoginBean built by LoginParser.
			// F1 equal to "1" counts as success, and any other value shows C2 as the message.
			case 69944:
				DialogUtil.CloseProgressDialog();
				LoginBean feedBean = (LoginBean)msg.obj;
				if(feedBean.getF1().equals("1")){
					DialogUtil.showDialog(context, "提交成功", "1");
				}else{
					DialogUtil.showDialog(context, feedBean.getC2(), "1");
				}
				break;
			// Code 12 is handled as a network error, so the progress dialog opened in Submit is
			// closed here as well.
			case 12:
				DialogUtil.CloseProgressDialog();
				DialogUtil.showDialog(context, "网络异常", "1");
				break;
			}
		}
	};
	
	//选择按钮类型
	private void changeButton(int i){
		// All four buttons are reset to blue first, so after an index from 1 to 4 exactly one is
		// yellow. Any other index leaves all four blue and msgType unchanged.
		photoChangeBtn.setBackgroundResource(R.drawable.blue_button);
		photoWashBtn.setBackgroundResource(R.drawable.blue_button);
		softwareBtn.setBackgroundResource(R.drawable.blue_button);
		otherBtn.setBackgroundResource(R.drawable.blue_button);
		if(i == 1){
			photoChangeBtn.setBackgroundResource(R.drawable.yellow_button);
			msgType = photoChangeBtn.getText().toString().trim();
		}
		else if(i == 2){
			photoWashBtn.setBackgroundResource(R.drawable.yellow_button);
			msgType = photoWashBtn.getText().toString().trim();
		}
		else if(i == 3){
			softwareBtn.setBackgroundResource(R.drawable.yellow_button);
			msgType = softwareBtn.getText().toString().trim();
		}
		else if(i == 4){
			otherBtn.setBackgroundResource(R.drawable.yellow_button);
			msgType = otherBtn.getText().toString().trim();
		}
	}
	
	//点击非编辑区域，收起键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs for touches that no view consumed, so tapping outside the fields hides the keyboard
		// for either EditText. Only ACTION_DOWN does anything, and returning false leaves the
		// event unconsumed.
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		int actionType = event.getAction();
		switch(actionType){
		case MotionEvent.ACTION_DOWN:
			imm.hideSoftInputFromWindow(emailEt.getWindowToken(), 0); 
			imm.hideSoftInputFromWindow(problemEt.getWindowToken(), 0); 
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}
	
	//提交反馈意见
	private void Submit(){
		String email = emailEt.getText().toString().trim();
		String problem = problemEt.getText().toString().trim();
		// Email is checked before the message, so when both are empty only the email toast shows.
		// In either case no request is sent.
		if(email == null || "".equals(email)){
			Toast.makeText(context, "请输入您的邮箱", Toast.LENGTH_SHORT).show();
			return;
		}
		if(problem == null || "".equals(problem)){
			Toast.makeText(context, "请输入您的建议", Toast.LENGTH_SHORT).show();
			return;
		}
		DialogUtil.ShowProgressDialog(context, "提交意见");
		// The token is the MD5 of the app key, the secret and this timestamp joined together. The
		// same timestamp string is sent as timestamp, so both must come from this one call.
		String lonDate = Tool.getCurrentTime();
		String logS = "YOUR_APP_KEY"+"YOUR_APP_SECRET"+lonDate;
		ShareUtil share = new ShareUtil(context);
		
		String url = "http://203.0.113.10:8083/api/Suggestion";
		Map<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("app_key", "YOUR_APP_KEY");
		paramsMap.put("token", MD5.getMD5(logS.getBytes()));
		paramsMap.put("timestamp", lonDate);
		paramsMap.put("email", email);
		paramsMap.put("msg", problem);
		paramsMap.put("msgType", msgType);
		// mid is the UUID string built by getDeviceID.
		paramsMap.put("mid", getDeviceID());
		
		LoginParser commitParser = new LoginParser();
		// feedHandler's case 69944 expects the parsed LoginBean under this code.
		NetThread netThread = new NetThread(context, feedHandler, 69944, url, 69944, commitParser, paramsMap);
		netThread.start();
		
	}
	
	//获取设备ID
	private String getDeviceID(){
		// Builds a UUID from three values. Its high 64 bits are the hash of ANDROID_ID, and its
		// low 64 bits OR the device-id hash, shifted left 32, with the SIM-serial hash. Joining ""
		// with a null value gives the string "null", so a missing value is hashed as that text.
		TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String tmDevice = ""+tm.getDeviceId();
		String tmSerial = ""+tm.getSimSerialNumber();
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode()<<32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();//获取设备ID
		return deviceId;
	}
	
}
