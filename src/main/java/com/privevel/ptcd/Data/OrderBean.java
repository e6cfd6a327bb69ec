/*
 * Exposes seven string fields through getters only; the class itself declares no setter or
 * constructor and never assigns them, so every getter returns whatever was placed in the fields
 * from outside the class, otherwise null.
 */
package com.privevel.ptcd.Data;

/**
 * 支付订单信息
 */
public class OrderBean extends BaseBean {
	private String serverNumber;
	private String payWay;
	private String payTime;
	private String payCost;
	private String recordNumber;
	private String createTime;
	private String updateTime;

	public String getServerNumber() {
		return serverNumber;
	}

	public String getPayWay() {
		return payWay;
	}

	public String getPayTime() {
		return payTime;
	}

	public String getPayCost() {
		return payCost;
	}

	public String getRecordNumber() {
		return recordNumber;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}
}
