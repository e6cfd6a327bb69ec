/*
 * Background poller started for one photo with "name" and "image_number" extras. Each start
 * replaces the thread field and runs inspect on a new thread. The loop continues only while thread
 * still refers to it, so a newer start or onDestroy ends an older loop, and onDestroy also
 * interrupts its sleep. A decided result is written through saveStatus and sent to
 * InspectPayUI.inspectpayHandler. getImgStatus, request and saveStatus are package-level static so
 * QueryService and PayService can reuse them.
 */
package com.privevel.ptcd.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.privevel.ptcd.InspectPayUI;
import com.privevel.ptcd.Data.QueryBean;
import com.privevel.ptcd.Data.StatusBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.Util.MD5;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.net.HttpUtil;
import com.privevel.ptcd.parser.StatusParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 认证服务：上传之后轮询服务器的认证状态，得到结果后写入数据库并通知认证支付界面
 */
public class InspectService extends Service {
	/**
	 * Public and non-final so the delay can be changed from outside. It is read again before every
	 * sleep.
	 */
	public static long interval = 3000;//轮询的间隔(毫秒)，测试可改短
	/**
	 * volatile because onDestroy writes it on the main thread while the poll thread reads it in
	 * its loop condition.
	 */
	private volatile Thread thread;//当前的轮询线程
	private MyDbAdapter dbAdapter;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String name = intent.getStringExtra("name");
		final String image_number = intent.getStringExtra("image_number");
		dbAdapter = new MyDbAdapter(this);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				inspect(name, image_number);
				// stopSelf with this startId stops the service only if no later start has arrived,
				// so a newer poll is not cut off.
				stopSelf(startId);
			}
		});
		thread.start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Thread t = thread;
		thread = null;
		if (t != null) {
			t.interrupt();
		}
		super.onDestroy();
	}

	//轮询认证状态，直到认证通过或失败；每次先等一个间隔(认证需要时间，也不与界面的请求同时占用连接)
	private void inspect(String name, String image_number) {
		while (thread == Thread.currentThread()) {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				// An interrupt comes from onDestroy, so the loop ends without notifying anyone.
				return;
			}
			StatusBean statusBean = getImgStatus(this, image_number);
			Handler handler = InspectPayUI.inspectpayHandler;
			if (statusBean == null) {//网络异常
				if (handler != null) {
					handler.sendEmptyMessage(12);
				}
				// A network failure ends polling at once. There is no retry.
				return;
			}
			// false means the status is still undecided, so the loop sleeps and asks again.
			if (saveStatus(dbAdapter, name, statusBean)) {
				if (handler != null) {
					Message msg = new Message();
					msg.what = 69922;
					msg.obj = statusBean;
					handler.sendMessage(msg);
				}
				return;
			}
		}
	}

	/**
	 * 向服务器查询图片的认证状态
	 * 
	 * @return 网络异常时为null
	 */
	static StatusBean getImgStatus(Context ctx, String image_number) {
		String strResponse = request(ctx, "ImgStatus", "image_number", image_number);
		if (strResponse == null) {
			return null;
		}
		StatusParser statusParser = new StatusParser();
		statusParser.parser(ctx, strResponse);
		// The cast assumes StatusParser produces a StatusBean.
		return (StatusBean) statusParser.getDataBean();
	}

	/**
	 * 带密钥向服务器的接口发一个参数
	 * 
	 * @return 服务器的回答，网络异常时为null
	 */
	static String request(Context ctx, String api, String key, String value) {
		String time = Tool.getCurrentTime();
		// Same signing as the other requests: the timestamp, e.g. 20150312093005, is appended to
		// key and secret before hashing.
		String token = "YOUR_APP_KEY" + "YOUR_APP_SECRET" + time;
		String url = "http://203.0.113.10:8083/api/" + api;
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_key", "YOUR_APP_KEY");
		params.put("token", MD5.getMD5(token.getBytes()));
		params.put("timestamp", time);
		params.put(key, value);
		String strResponse = null;
		try {
			// An UnsupportedEncodingException leaves strResponse null. The check below then turns
			// it into null, just like a network failure.
			strResponse = HttpUtil.postResquest(ctx, url, params);
		} catch (UnsupportedEncodingException e) {
		}
		// An empty body and the "error_net" marker are treated the same as no response.
		if (strResponse == null || "".equals(strResponse) || "error_net".equals(strResponse)) {
			return null;
		}
		return strResponse;
	}

	/**
	 * 认证有了结果(1--》通过，0--》失败)时写入数据库
	 * 
	 * @return 是否已有结果
	 */
	static boolean saveStatus(MyDbAdapter dbAdapter, String name, StatusBean statusBean) {
		String status = statusBean.getStatus();
		// Any other value, including null, counts as undecided: nothing is written and the caller
		// keeps polling. For example, status "2" returns false.
		if (!"1".equals(status) && !"0".equals(status)) {
			return false;
		}
		QueryBean queryBean = new QueryBean();
		queryBean.setName(name);
		queryBean.setStatus("1".equals(status) ? "认证成功" : "认证失败");
		queryBean.setErr_msg(statusBean.getErr_msg());
		// The inspection time is stamped locally, in yyyy-MM-dd HH:mm:ss form, at the moment the
		// result is saved.
		queryBean.setInspectTime(Tool.getDetailTime());
		dbAdapter.updateQuery(queryBean);
		return true;
	}
}
