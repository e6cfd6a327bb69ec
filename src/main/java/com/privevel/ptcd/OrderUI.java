/*
 * Lists the user's photo orders from the local database, plus wash orders when the view is
 * unfiltered. The showFlag extra read in onCreate picks which photo statuses to keep. loadOrder
 * runs on every onResume, so the lists are rebuilt after another screen changes an order.
 * orderHandler is given to the title bar and to both adapters, but here it only reacts to the back
 * message.
 */
package com.privevel.ptcd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.privevel.ptcd.Adapter.OrderAdapter;
import com.privevel.ptcd.Adapter.WashOrderAdapter;
import com.privevel.ptcd.Control.TitleBar;
import com.privevel.ptcd.Data.PhotoBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.Util.ExitApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的订单：照片订单和冲洗订单
 */
public class OrderUI extends Activity {
	private Context context;
	private TitleBar titleBar;
	private ListView photoLv;// 照片订单 order_photoLv
	private ListView washLv;// 冲洗订单 order_washLv
	private MyDbAdapter myDbAdapter;
	private String showFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		context = this;
		ExitApplication.getInstance().addActivity(this);

		titleBar = (TitleBar) findViewById(R.id.order_titlebar);
		titleBar.bindLayout(context, orderHandler, "我的订单", "");
		photoLv = (ListView) findViewById(R.id.order_photoLv);
		washLv = (ListView) findViewById(R.id.order_washLv);
		myDbAdapter = new MyDbAdapter(context);
		showFlag = getIntent().getStringExtra("showFlag");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 返回本界面时状态可能已变，重新读取
		loadOrder();
	}

	private void loadOrder() {
		// Example: showFlag "showSaved" keeps only photos whose status is exactly "存档". An unknown
		// or missing flag leaves statusList null and keeps every row.
		List<String> statusList = null;// 为null时显示全部
		if ("showForPay".equals(showFlag)) {
			statusList = Arrays.asList("认证成功", "待支付", "支付失败");
		} else if ("showInspectSuc".equals(showFlag)) {
			statusList = Arrays.asList("支付成功", "已支付，待确认", "获得回执");
		} else if ("showSaved".equals(showFlag)) {
			statusList = Arrays.asList("存档");
		}
		List<PhotoBean> photoList = new ArrayList<PhotoBean>();
		for (PhotoBean bean : myDbAdapter.queryAll()) {
			if (statusList == null || statusList.contains(bean.getStatus())) {
				photoList.add(bean);
			}
		}
		photoLv.setAdapter(new OrderAdapter(context, photoList, orderHandler));
		// 冲洗订单只在全部订单中显示
		if (statusList == null) {
			washLv.setAdapter(new WashOrderAdapter(context, myDbAdapter
					.findAllWash(), orderHandler));
		} else {
			// showFlag is only read in onCreate, so hiding the wash list once is enough. It is
			// never made visible again on resume.
			washLv.setVisibility(View.GONE);
		}
	}

	Handler orderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 69942:// 返回
				finish();
				break;
			}
		}
	};
}
