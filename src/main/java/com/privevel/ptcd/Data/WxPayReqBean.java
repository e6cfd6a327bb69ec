/*
 * Holds only the key names used to pick the WeChat payment parameters out of the server's JSON
 * reply. It has no instance state.
 */
package com.privevel.ptcd.Data;

/**
 * 服务器返回的微信支付参数(C3的JSON)中各字段的键名
 */
public class WxPayReqBean {
	public static final String APP_ID = "appid";
	public static final String PARTNER_Id = "partnerid";
	public static final String PREPAY_Id = "prepayid";
	public static final String PACKAGE = "package";
	public static final String NONCE_STR = "noncestr";
	public static final String TIME_STAMP = "timestamp";
	public static final String SIGN = "sign";
}
