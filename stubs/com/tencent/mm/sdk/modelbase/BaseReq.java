package com.tencent.mm.sdk.modelbase;

/**
 * Plain billing stand-in for the WeChat SDK's request base (the SDK is not served; answers unpaid).
 */
public abstract class BaseReq {
	/** Whether the request holds every field the WeChat app needs; sendReq refuses it otherwise. */
	public abstract boolean checkArgs();
}
