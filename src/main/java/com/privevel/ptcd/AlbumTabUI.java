/*
 * Hosts the local and cloud photo lists as two tabs, each running its own activity, and switches
 * between them from a radio group rather than the tab indicators. The cloud tab is reachable only
 * while Config.isLogin is set; otherwise a login prompt is shown instead.
 */
package com.privevel.ptcd;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.DialogUtil;
import com.privevel.ptcd.Util.ExitApplication;

public class AlbumTabUI extends TabActivity {
	private TabHost tabHost;
	private final String TAB_LOCAL = "本地照片库";
	private final String TAB_ONLINE = "云端照片库";
	private RadioGroup radioGroup;
	private Button backBtn;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.albumtabs);
		context = this;
		ExitApplication.getInstance().addActivity(this);

		// showTabHost must run before clickEvent, since the radio listener uses tabHost.
		showTabHost();
		clickEvent();
		backBtn = (Button) findViewById(R.id.albumtabs_backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void showTabHost() {
		tabHost = this.getTabHost();
		// 第一个标签
		TabHost.TabSpec ts1 = tabHost.newTabSpec(TAB_LOCAL)
				.setIndicator(TAB_LOCAL);
		Intent i1 = new Intent(this, AlbumUI.class);
		i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ts1.setContent(i1);
		tabHost.addTab(ts1);

		// 第二个标签
		TabHost.TabSpec ts2 = tabHost.newTabSpec(TAB_ONLINE)
				.setIndicator(TAB_ONLINE);
		Intent i2 = new Intent(this, OnlinePhotoUI.class);
		i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ts2.setContent(i2);
		tabHost.addTab(ts2);
		// Tab 0 is the local album, matching the index the radio handler uses for the local
		// button.
		tabHost.setCurrentTab(0);
	}

	private void clickEvent() {
		radioGroup = (RadioGroup) findViewById(R.id.albumtab_radio);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.albumtab_radio_local:
					// local
					tabHost.setCurrentTab(0);
					break;
				case R.id.albumtab_radio_online:
					// online
					if (Config.isLogin) {
						tabHost.setCurrentTab(1);
					} else {
						DialogUtil.showDialog(context, "请先登录", "online");
					}
					break;
				default:
					break;
				}
			}
		});
	}
}
