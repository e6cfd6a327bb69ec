/*
 * Runs one confirmation request per start on a new thread, then stops that start. The reply is
 * parsed into a server-number bean and sent to PayUI.payHandler. If the request fails, message 12
 * is sent instead.
 */
package com.privevel.ptcd.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.privevel.ptcd.PayUI;
import com.privevel.ptcd.parser.ServerNumberParser;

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
				// stopSelf with this startId leaves the service running if a later start is still
				// pending.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	//向服务器确认订单的交易结果
	private void confirm(String orderid) {
		String strResponse = InspectService.request(this, "PayConfirm", "orderid", orderid);
		Message msg = new Message();
		if (strResponse == null) {
			msg.what = 12;//网络异常
		} else {
			ServerNumberParser serverNumberParser = new ServerNumberParser();
			serverNumberParser.parser(this, strResponse);
			msg.what = 69938;
			msg.obj = serverNumberParser.getDataBean();
		}
		Handler handler = PayUI.payHandler;
		// When no handler is registered, the result is dropped; nothing is retried or stored.
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
}
