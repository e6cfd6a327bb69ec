/*
 * Only errCode; the SDK's BaseResp also has errStr.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Plain billing stand-in for the WeChat SDK's response (the SDK is not served; answers unpaid).
 * errCode: 0 paid, -2 cancelled by the user.
 */
public class BaseResp {
	public int errCode;
}
