package com.privevel.ptcd.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.privevel.ptcd.PayUI;
import com.privevel.ptcd.Util.MD5;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.net.HttpUtil;
import com.privevel.ptcd.parser.ServerNumberParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付确认服务：支付成功后向服务器确认交易，结果通知支付界面
 */
public class PayService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String orderid = intent.getStringExtra("orderid");
		new Thread(new Runnable() {
			@Override
			public void run() {
				confirm(orderid);
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	//向服务器确认订单的交易结果
	private void confirm(String orderid) {
		String time = Tool.getCurrentTime();
		String token = "YOUR_APP_KEY" + "YOUR_APP_SECRET" + time;
		String url = "http://203.0.113.10:8083/api/PayConfirm";
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_key", "YOUR_APP_KEY");
		params.put("token", MD5.getMD5(token.getBytes()));
		params.put("timestamp", time);
		params.put("orderid", orderid);
		String strResponse = null;
		try {
			strResponse = HttpUtil.postResquest(this, url, params);
		} catch (UnsupportedEncodingException e) {
		}
		Message msg = new Message();
		if (strResponse == null || "".equals(strResponse) || "error_net".equals(strResponse)) {
			msg.what = 12;//网络异常
		} else {
			ServerNumberParser serverNumberParser = new ServerNumberParser();
			serverNumberParser.parser(this, strResponse);
			msg.what = 69938;
			msg.obj = serverNumberParser.getDataBean();
		}
		Handler handler = PayUI.payHandler;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
}
