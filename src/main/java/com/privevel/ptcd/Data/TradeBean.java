/*
 * Holder for one transaction record: numbers, times, type, style, cost, result and error message.
 * All fields are strings stored as given, with no parsing or checks, and each reads null until its
 * setter is called.
 */
package com.privevel.ptcd.Data;

/**
 * 交易记录信息
 */
public class TradeBean extends BaseBean {
	private String serverNumber;
	private String createTime;
	private String type;
	private String style;
	/**
	 * Kept as a string, so no number format or currency is enforced here.
	 */
	private String cost;
	private String result;
	private String errorMsg;
	private String recordNumber;
	private String updateTime;
	/**
	 * time has a setter but no getter, so it cannot be read back through this class, unlike
	 * createTime and updateTime.
	 */
	private String time;

	public String getServerNumber() {
		return serverNumber;
	}

	public void setServerNumber(String serverNumber) {
		this.serverNumber = serverNumber;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getRecordNumber() {
		return recordNumber;
	}

	public void setRecordNumber(String recordNumber) {
		this.recordNumber = recordNumber;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
