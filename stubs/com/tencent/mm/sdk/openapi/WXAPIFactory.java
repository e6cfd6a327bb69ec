package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Plain billing stand-in for the WeChat SDK's factory (the SDK is not served). It takes no money:
 * sendReq answers unpaid (errCode -2, cancelled) unless a test's own call sets it to paid through
 * setPaid(true); no app code calls setPaid. As the SDK does, sendReq refuses a request whose
 * checkArgs fails; else, as the WeChat app would, it hands the result to
 * the app's pay-entry activity (<package>.wxapi.WXPayEntryActivity), whose handleIntent call then
 * gives it to the callback.
 */
public class WXAPIFactory {
	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	private static boolean paid = false;

	/** Test-only: makes later sendReq calls answer paid (errCode 0). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * The appId is ignored and registerApp always answers true, whereas the SDK's gives false when
	 * WeChat is absent.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!req.checkArgs()) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(ERR_CODE, paid ? 0 : -2);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				// Only a plain BaseResp is built; the SDK gives a PayResp for pay results.
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
