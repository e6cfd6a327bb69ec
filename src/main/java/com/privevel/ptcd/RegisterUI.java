/*
 * Collects registration details, checks them locally and posts them to the server on a NetThread,
 * then handles the reply in registerHandler. submit checks fields in a fixed order and stops at
 * the first failure with a toast; only when all pass does it open a progress dialog and start the
 * request. On success the handler marks the app logged in, stores the credentials for automatic
 * login and opens SettingUI; on failure it shows the server message. Touching empty screen space
 * hides the soft keyboard.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterUI extends Activity implements View.OnClickListener{
	private Context context;
	private Button backBtn;//返回按钮               register_back
	private EditText loginNameEt;//登录邮箱        register_name
	private EditText nicknameEt;//昵称          register_nickname
	private EditText passwdEt;//密码				register_passwd
	private EditText cardNameEt;//身份证姓名       register_idcardname
	private EditText cardNumberEt;//身份证号码      register_idcard
	private EditText phoneNumberEt;//联系方式       register_phone
	private CheckBox readCb;//阅读按钮				register_readCb
	private TextView protocolTv;//注册协议		   register_protocolTv
	private ImageView registerIv;
	private Button submitBtn;//提交按钮            register_submitBtn
	/**
	 * Mirrors the agreement checkbox through its change listener; submit refuses to send until it
	 * is true.
	 */
	private boolean isRead=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_old);
		context=this;
		ExitApplication.getInstance().addActivity(this);
		InitView();
	}
	
	private void InitView(){
		backBtn=(Button)findViewById(R.id.register_backBtn);
		loginNameEt=(EditText)findViewById(R.id.register_name);
		nicknameEt=(EditText)findViewById(R.id.register_nickname);
		passwdEt=(EditText)findViewById(R.id.register_passwd);
		cardNameEt=(EditText)findViewById(R.id.register_idcardname);
		cardNumberEt=(EditText)findViewById(R.id.register_idcard);
		phoneNumberEt=(EditText)findViewById(R.id.register_phone);
		submitBtn=(Button)findViewById(R.id.register_submitBtn);
		readCb=(CheckBox)findViewById(R.id.register_readCb);
		protocolTv=(TextView)findViewById(R.id.register_protocolTv);
		
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		readCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isRead=isChecked;
			}
		});
		protocolTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.register_backBtn:
			finish();
			break;
		case R.id.register_submitBtn:
			submit();
			break;
		case R.id.register_protocolTv:
			Tool.TurnActivity(context, ProtectUI.class);
			break;
		}
	}
	
	/**
	 * handler  注册提交
	 */
	Handler registerHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 12 reports a network error and 69925 is the what code submit hands to NetThread;
			// both close the progress dialog opened in submit.
			switch (msg.what) {
			case 12:
				DialogUtil.CloseProgressDialog();
				DialogUtil.showDialog(context, "网络异常", "1");
				break;
				
				/*****  注册handler消息   ****/
			case 69925:
				DialogUtil.CloseProgressDialog();
				//解析数据，保存登录信息
				LoginBean bean=(LoginBean)msg.obj;
				// F1 equal to "1" means the account was created. The stored name and password are
				// read from the fields again when the reply arrives, without trim, and
				// Config.isLogin is the flag ReceiptCodeUI.GetReceipt checks before sending.
				if(bean.getF1().equals("1")){
					Config.isLogin=true;
					ShareUtil share=new ShareUtil(context);
					share.setIsAutoLogin(true);
					share.setLoginName(loginNameEt.getText().toString());
					share.setLoginPassword(passwdEt.getText().toString());
					Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
					//提交注册成功后直接跳转到SettingUI界面
					Tool.TurnActivity(context,SettingUI.class);
					
				}else{
					Config.isLogin=false;
					// With no C2 text the failure shows nothing beyond the dialog closing.
					if(bean.getC2()!=null){
						DialogUtil.showDialog(context, bean.getC2(), "");		
					}
				}
				break;
			}
		}
		
	};
	
	
	private void submit(){
		String loginNameStr=loginNameEt.getText().toString().trim();
		String nicknameStr=nicknameEt.getText().toString().trim();
		String passwdStr=passwdEt.getText().toString().trim();
		String cardNameStr=cardNameEt.getText().toString().trim();
		String cardNumberStr=cardNumberEt.getText().toString().trim();
		String phoneNumberStr=phoneNumberEt.getText().toString().trim();
		
		// Only login name, nickname and password are required and the agreement must be accepted;
		// ID name, ID number and phone are sent as typed, possibly empty.
		if (TextUtils.isEmpty(loginNameStr)) {
			Toast.makeText(this, "用户名不能为空!", Toast.LENGTH_LONG).show();
		}else if (!checkEmail(loginNameStr)){
			Toast.makeText(this, "邮箱格式不正确!", Toast.LENGTH_LONG).show();
		}else if (TextUtils.isEmpty(nicknameStr)) {
			Toast.makeText(this, "昵称不能为空!", Toast.LENGTH_LONG).show();
		}else if (TextUtils.isEmpty(passwdStr)) {
			Toast.makeText(this, "密码不能为空!", Toast.LENGTH_LONG).show();
		}else if(!isRead){
			Toast.makeText(context, "请阅读注册协议", Toast.LENGTH_SHORT).show();
		}
		else {
			// 开始注册后台提交
			DialogUtil.ShowProgressDialog(context, "注册");
			//开始注册，请求网络参数
			String time=Tool.getCurrentTime();
			// As in ReceiptCodeUI, one timestamp feeds both the MD5 token and the timestamp field
			// so they agree.
			String token="YOUR_APP_KEY"+"YOUR_APP_SECRET"+time;
			String url="http://203.0.113.10:8083/api/AppUser";
			Map<String, String> registerMap=new HashMap<String, String>();
			registerMap.put("flag", "1");//注册标志号码
			registerMap.put("app_key", "YOUR_APP_KEY");
			registerMap.put("token", MD5.getMD5(token.getBytes()));
			registerMap.put("timestamp", time);
			registerMap.put("loginame", loginNameStr);
			registerMap.put("username", nicknameStr);
			// The password is sent base64-encoded through Tool.getBASE64, while the copy saved on
			// success is the plain field text.
			registerMap.put("password", Tool.getBASE64(passwdStr));
			registerMap.put("cardname", cardNameStr);
			registerMap.put("cardno", cardNumberStr);
			registerMap.put("telphone", phoneNumberStr);
			LoginParser registerParser=new LoginParser();
			NetThread netThread=new NetThread(context, registerHandler, 69925, url, 69925, registerParser, registerMap);
			netThread.start();
		}
	}
	/**
	 * @param email
	 * @return 验证输入邮箱的格式
	 */
	private boolean checkEmail(String email) {
		String check = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				imm.hideSoftInputFromWindow(loginNameEt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(nicknameEt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(passwdEt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(cardNameEt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(cardNumberEt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(phoneNumberEt.getWindowToken(), 0);
				break;
		}
		return false;
	}


}
