/*
 * Carries only the fields checkArgs tests; the SDK's PayReq also has extData.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Plain billing stand-in for the WeChat SDK's pay request (the SDK is not served; answers unpaid).
 */
public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	@Override
	public boolean checkArgs() {
		for (String s : new String[] { appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign }) {
			if (s == null || s.length() == 0) {
				return false;
			}
		}
		return true;
	}
}
