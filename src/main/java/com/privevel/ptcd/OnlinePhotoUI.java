/*
 * Shows the logged-in user's cloud photos in a grid. onCreate wires the item click, then either
 * starts a background request through NetThread or asks the user to log in. The reply arrives on
 * onlineHandler, which fills mList and sets the grid adapter. Tapping a photo opens ReceiptCodeUI
 * with that photo's id and base64 data. mList is shared by the handler and the click listener, and
 * it is only set after a successful reply.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.privevel.ptcd.Album.OnlineGridView;
import com.privevel.ptcd.Data.OnlineBean;
import com.privevel.ptcd.Data.OnlinePhotoBean;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.DialogUtil;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.MD5;
import com.privevel.ptcd.Util.ShareUtil;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.net.NetThread;
import com.privevel.ptcd.parser.OnlineParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云端照片库（AlbumTabUI的第二个标签）
 */
public class OnlinePhotoUI extends Activity {
	private Context context;
	private OnlineGridView onlineGv;// onlinephoto_grid
	private List<OnlinePhotoBean> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlinephoto);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		onlineGv = (OnlineGridView) findViewById(R.id.onlinephoto_grid);
		// 点击照片查看回执
		onlineGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks can only arrive once an adapter is set, and that happens together with
				// mList. So position always indexes the same list the grid shows.
				Intent intent = new Intent(context, ReceiptCodeUI.class);
				intent.putExtra("index", "albums");
				intent.putExtra("photo_id", mList.get(position).getPhoto_id());
				intent.putExtra("photo_base64", mList.get(position)
						.getPhoto_base64());
				startActivity(intent);
			}
		});
		// Without a login the request is never sent. The "online" flag makes the dialog's confirm
		// button open LoginUI.
		if (Config.isLogin) {
			getOnlinePhoto();
		} else {
			DialogUtil.showDialog(context, "请先登录", "online");
		}
	}

	// 获取云端照片
	private void getOnlinePhoto() {
		DialogUtil.ShowProgressDialog(context, "正在加载");
		String time = Tool.getCurrentTime();
		// The token is the MD5 hex of key, secret and the 14-digit timestamp joined together. The
		// same timestamp is sent alongside it, so each request carries a fresh pair.
		String token = "YOUR_APP_KEY" + "YOUR_APP_SECRET" + time;
		String url = "http://203.0.113.10:8083/api/OnlinePhoto";
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_key", "YOUR_APP_KEY");
		params.put("token", MD5.getMD5(token.getBytes()));
		params.put("timestamp", time);
		params.put("loginame", new ShareUtil(context).getLoginName());
		NetThread netThread = new NetThread(context, onlineHandler, 69960,
				url, 69960, new OnlineParser(), params);
		netThread.start();
	}

	Handler onlineHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 12:
				// Both cases close the progress dialog opened in getOnlinePhoto before showing
				// anything else.
				DialogUtil.CloseProgressDialog();
				DialogUtil.showDialog(context, "网络异常", "1");
				break;
			case 69960:
				DialogUtil.CloseProgressDialog();
				OnlineBean onlineBean = (OnlineBean) msg.obj;
				// "1" in F1 marks success. Otherwise the server text in F2 is shown, and if F2 is
				// null the screen simply stays empty.
				if ("1".equals(onlineBean.getF1())) {
					mList = onlineBean.getPhotoList();
					onlineGv.setAdapter(onlineGv.new OnlineViewAdapter(context,
							mList));
				} else if (onlineBean.getF2() != null) {
					DialogUtil.showDialog(context, onlineBean.getF2(), "");
				}
				break;
			}
		}
	};
}
