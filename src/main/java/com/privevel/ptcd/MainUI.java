/*
 * Acts as the home screen. On creation it copies the display metrics into Config for other
 * screens, calls Tool.getSavePath, starts the query service and routes its three buttons to
 * ShotUI, AlbumTabUI and SettingUI. Back must be pressed twice within 2 seconds; the second press
 * stops both services and calls ExitApplication.exit().
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.Tool;

public class MainUI extends Activity implements View.OnClickListener{

	private Context context;
	/**
	 * Time of the last back press that showed the hint; 0 until then.
	 */
	private long exitTime;
	
	//控件
	private ImageView photoBtn;
	private Button setBtn,historyBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ExitApplication.getInstance().addActivity(this); 
		context = this;
		InitView();
		Tool.getSavePath(context);
		Tool.StartQueryService(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time this screen returns to the front, ShotUI's static bitmap is cleared so it no
		// longer refers to the previous image.
		ShotUI.mShotBitmap = null;
	}
	
	
	private void InitView(){
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Other screens read these shared values; for example, ModifyUI uses Config.density for
		// its offset calculation.
		Config.width = metric.widthPixels;			//屏幕宽度
		Config.height = metric.heightPixels;		//屏幕高度
		Config.density = metric.density;			//屏幕密度(float)
		Config.densityDpi = metric.densityDpi;		//屏幕密度(int)
		
		photoBtn = (ImageView)findViewById(R.id.main_photoBtn);//拍照
		setBtn = (Button)findViewById(R.id.main_settingBtn);//设置
		historyBtn = (Button)findViewById(R.id.main_historyBtn);//历史
		
		photoBtn.setOnClickListener(this);
		setBtn.setOnClickListener(this);
		historyBtn.setOnClickListener(this);
	}
	
	
	
	//拦截手机上面的退出按钮的点击事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// exitTime starts at 0, so the first press always shows the hint; a second press
			// within 2000 ms exits, while a later one just shows the hint again and resets the
			// timer.
			if((System.currentTimeMillis()-exitTime) > 2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}else{
				Tool.StopInspectService(context);
				Tool.StopQueryService(context);
				ExitApplication.getInstance().exit();
			}
			// Back presses are always consumed, so the default handling never finishes this
			// activity on its own.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_photoBtn:
			Tool.TurnActivity(context, ShotUI.class);
			break;
		case R.id.main_historyBtn:
			Tool.TurnActivity(context, AlbumTabUI.class);
			break;
		case R.id.main_settingBtn:
			Tool.TurnActivity(context, SettingUI.class);
			break;
		default:
			break;
		}
	}

}
