/*
 * Shows a login screen that prefills the last saved user name and sends one of two requests on a
 * NetThread: a login request (flag "2") or a password-reset request (flag "3"), both signed with a
 * timestamped MD5 token. Both requests report back through loginHandler, which first closes the
 * progress dialog. It then checks whether F1 is "1": a successful login saves the credentials,
 * sets Config.isLogin and finishes; a successful reset shows a toast; any failure shows C2.
 * Touching the screen hides the keyboard, and an image view takes focus at start so neither text
 * field starts focused.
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

public class LoginUI extends Activity{

	
	/**
	 * Holds this activity so the anonymous listeners and the handler can pass it to dialogs,
	 * toasts, ShareUtil and NetThread.
	 */
	private Context context;
	
	//声明控件
	private Button backBtn;
	private EditText nameEt,passwdEt;
	private Button loginBtn;
	private ImageView loginIv;
	private TextView registerBtn,forgetTv;
	private TextView tempTv;
	
	
	/**
	 * Created in InitView; loginHandler's success branch writes through it, so it must exist
	 * before any request is sent.
	 */
	private ShareUtil shareUtil;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;
		
		// Registers with the same ExitApplication singleton whose exit() MainUI calls on its
		// second back press.
		ExitApplication.getInstance().addActivity(this); 
		
		//初始化控件
		InitView();
		// Must run after InitView, because it uses loginIv, which InitView binds.
		setViewFocusable();//焦点
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	
	private void InitView(){
		backBtn = (Button)findViewById(R.id.login_backBtn);
		nameEt = (EditText)findViewById(R.id.login_name);
		passwdEt = (EditText)findViewById(R.id.login_passwd);
		loginBtn = (Button)findViewById(R.id.login_loginBtn);
		loginIv = (ImageView)findViewById(R.id.login_loginIv);
		registerBtn = (TextView)findViewById(R.id.login_registerBtn);
		forgetTv = (TextView)findViewById(R.id.login_forgetTv);
		tempTv = (TextView)findViewById(R.id.loginpage_tempTv);
		
		shareUtil = new ShareUtil(context);
		
		//显示EditText里上次用户登陆成功的用户名
		nameEt.setText(shareUtil.getLoginName());
		
		//返回
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginUI.this.finish();
			}
		});
		
		//忘记密码
		forgetTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forget();
			}
		});
		
		//登陆
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		//注册
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tool.TurnActivity(context, RegisterUI.class);
			}
		});
		
	}

	
	//负责登陆和重置密码的Handler
		Handler loginHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// 12 is a network failure; 69926 and 69927 are the codes login() and forget() hand
				// to NetThread, and each expects a LoginBean in msg.obj.
				switch (msg.what) {
				case 12:
					DialogUtil.CloseProgressDialog();
					DialogUtil.showDialog(context, "网络异常", "1");
					break;
				case 69926:
					DialogUtil.CloseProgressDialog();
					LoginBean bean = (LoginBean)msg.obj;
					// Only an F1 of exactly "1" counts as success; any other value takes the
					// failure branch, which shows C2 only when it is not null.
					if(bean.getF1().equals("1")){
						//登陆成功
						Config.isLogin = true;
						shareUtil.setIsAutoLogin(true);
						shareUtil.setisRememberPw(true);
						// Values are read from the fields again, trimmed the same way login()
						// trimmed them before sending.
						shareUtil.setLoginName(nameEt.getText().toString().trim());//保存登录用户名
						shareUtil.setLoginPassword(passwdEt.getText().toString().trim());
						LoginUI.this.finish();
					}else{
						//登录失败
						Config.isLogin = false;
						if(bean.getC2() != null){
							DialogUtil.showDialog(context, bean.getC2(), "");
						}
					}
					break;
					
				case 69927:
					DialogUtil.CloseProgressDialog();
					LoginBean forgetBean = (LoginBean)msg.obj;
					if(forgetBean.getF1().equals("1")){
						//成功：新密码发往邮箱，仍须登录
						Config.isLogin = false;
						Toast.makeText(context, "重置成功", Toast.LENGTH_SHORT).show();
					}else{
						Config.isLogin = false;
						if(forgetBean.getC2() != null){
							DialogUtil.showDialog(context, forgetBean.getC2(), "");
						}
					}
					break;
				default:
					break;
				}
			}
		};
	
		
		//登陆需要获取的信息：
		//用户名，密码
		private void login(){
			// Trimming means a name or password of only spaces counts as empty and gets the prompt
			// instead of a request.
			String loginNameStr = nameEt.getText().toString().trim();
			String loginPwStr = passwdEt.getText().toString().trim();
			if(TextUtils.isEmpty(loginNameStr)){
				Toast.makeText(LoginUI.this, "请输入用户名!", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(loginPwStr)){
				Toast.makeText(LoginUI.this, "请输入密码!", Toast.LENGTH_LONG).show();
			}else{
				DialogUtil.ShowProgressDialog(context, "注册");
				// One time string goes into both the hashed token and the timestamp parameter, so
				// both must come from this single call.
				String time = Tool.getCurrentTime();
				String token = "YOUR_APP_KEY" + "YOUR_APP_SECRET" + time;
				String url = "http://203.0.113.10:8083/api/AppUser";
				Map<String, String> params = new HashMap<String, String>();
				params.put("flag", "2");
				params.put("app_key", "YOUR_APP_KEY");
				//MD5加密
				params.put("token", MD5.getMD5(token.getBytes()));
				params.put("timestamp", time);
				params.put("loginame", loginNameStr);
				// The password is sent after passing through Tool.getBASE64.
				params.put("password", Tool.getBASE64(loginPwStr));
				//netThread
				LoginParser loginParser = new LoginParser();
				// 69926 is passed twice and matches the login case in loginHandler.
				NetThread netThread = new NetThread(context, loginHandler, 
						69926, url, 69926, loginParser, params);
				netThread.start();
			}
		}
		
		
		private void forget(){
			
			String loginNameStr = nameEt.getText().toString().trim();
			if(TextUtils.isEmpty(loginNameStr)){
				Toast.makeText(LoginUI.this, "请输入用户名!", Toast.LENGTH_LONG).show();
			}else{
				DialogUtil.ShowProgressDialog(context, "注册");
				String time = Tool.getCurrentTime();
				String token = "YOUR_APP_KEY" + "YOUR_APP_SECRET" + time;
				String url = "http://203.0.113.10:8083/api/AppUser";
				Map<String, String> params = new HashMap<String, String>();
				// The reset sends only the login name with flag "3", and its reply is handled
				// under 69927.
				params.put("flag", "3");
				params.put("app_key", "YOUR_APP_KEY");
				//MD5加密
				params.put("token", MD5.getMD5(token.getBytes()));
				params.put("timestamp", time);
				params.put("loginame", loginNameStr);
				
				//netThread
				LoginParser forgetParser = new LoginParser();
				NetThread netThread = new NetThread(context, loginHandler, 
						69927, url, 69927, forgetParser, params);
				netThread.start();
			}
			
		}
	
	
	//隐藏软键盘
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Receives only touches that no child view consumed; on ACTION_DOWN it hides the keyboard
		// for both fields, and returning false leaves the event unconsumed.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			imm.hideSoftInputFromWindow(nameEt.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(passwdEt.getWindowToken(), 0);
			break;
		}
		
		return false;
	
	}
	
	private void setViewFocusable() {
		// Focusable-in-touch-mode is needed so requestFocusFromTouch can move focus to the image
		// while in touch mode.
		loginIv.setFocusable(true);
		loginIv.setFocusableInTouchMode(true);
		loginIv.requestFocus();
		loginIv.requestFocusFromTouch();
	}

	
}
