/*
 * Receives the WeChat SDK's payment result and passes its error code, as a string under message
 * code 69984, to PayUI's handler, then closes. Both the first launch and any later intent go to
 * the SDK, which answers by calling onResp. onReq ignores requests.
 */
package com.privevel.ptcd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privevel.ptcd.PayUI;
import com.privevel.ptcd.Util.Tool;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付的回调界面：将支付结果码发送给支付界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, null);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent() in step with the one just handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		//支付结果：0--》成功，-2--》取消，其他--》失败
		Tool.sendMessage(PayUI.payHandler, 69984, String.valueOf(resp.errCode));
		// Finishing right after sending means this screen never stays on top of the payment flow.
		finish();
	}
}
