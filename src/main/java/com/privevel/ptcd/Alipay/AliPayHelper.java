/*
 * Calls the Alipay SDK on background threads and reports back through the supplied Handler. check
 * asks whether an account exists. pay builds the order text from the stored AliOrderBean, appends
 * the URL-encoded server signature and hands the whole string to PayTask. Both post a Message
 * whose what field tells the two kinds of result apart.
 */
package com.privevel.ptcd.Alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝支付的helper：检测账户，调用支付，生成订单信息
 */
public class AliPayHelper {
	//商户PID
	public static final String PARTNER = "YOUR_PARTNER";
	//商户收款账号
	public static final String SELLER = "YOUR_SELLER";
	//服务器异步通知页面路径
	public static final String NOTIFY_URL = "YOUR_NOTIFY_URL";

	private static final int SDK_CHECK_FLAG = 69929;//检测结果
	private static final int SDK_PAY_FLAG = 69936;//支付结果

	private Context context;
	private Activity activity;
	private Handler handler;
	private AliOrderBean aliOrderBean;

	public AliPayHelper(Context context, Activity activity, Handler handler, AliOrderBean aliOrderBean) {
		this.context = context;
		this.activity = activity;
		this.handler = handler;
		this.aliOrderBean = aliOrderBean;
	}

	/**
	 * 检测是否存在支付宝账户，结果以Boolean发送69929
	 */
	public void check() {
		// PayTask calls block, so they run on a new thread; the Handler delivers the result on its
		// own thread, with msg.obj holding a boxed Boolean.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				boolean isExist = payTask.checkAccountIfExist();
				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 调用支付宝支付，结果字符串发送69936
	 * 
	 * @param serverNumber:订单号
	 * @param sign:服务器返回的签名
	 */
	public void pay(String serverNumber, String sign) {
		String orderInfo = getAliOrderInfo(serverNumber, aliOrderBean);
		try {
			// If encoding fails, the signature is appended exactly as it was passed in.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 生成订单信息
	 * 
	 * @param serverNumber:订单号
	 * @param bean:商品名称，描述，价格
	 * @return
	 */
	public String getAliOrderInfo(String serverNumber, AliOrderBean bean) {
		// Each pair is key="value" joined by &, with values inserted unencoded; serverNumber A1
		// yields &out_trade_no="A1".
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + serverNumber + "\"";
		orderInfo += "&subject=" + "\"" + bean.getSubject() + "\"";
		orderInfo += "&body=" + "\"" + bean.getBody() + "\"";
		orderInfo += "&total_fee=" + "\"" + bean.getPrice() + "\"";
		orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}
}
