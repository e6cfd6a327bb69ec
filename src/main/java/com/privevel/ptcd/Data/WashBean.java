/*
 * A serializable record of one wash order that extends BaseBean. Every field is kept as a string,
 * including cost and the times, so this class does no number or date parsing. The getters and
 * setters pass values through unchecked, so null or empty values are stored exactly as given.
 */
package com.privevel.ptcd.Data;

import java.io.Serializable;

/**
 * 冲洗订单信息
 */
public class WashBean extends BaseBean implements Serializable {
	/**
	 * Fixing the UID keeps the serialized class identity stable when fields change. Java
	 * serialization also requires BaseBean either to be Serializable itself or to have an
	 * accessible no-argument constructor.
	 */
	private static final long serialVersionUID = 1L;
	private String washId;
	private String photoName;
	private String expressName;
	private String expressPhone;
	private String expressAddress;
	/**
	 * Cost is text, so any arithmetic on it means the caller must parse it first.
	 */
	private String cost;
	private String createTime;
	private String updateTime;
	private String status;
	private String serverNumber;
	private String sizeType;
	private String sendTime;

	public String getWashId() {
		return washId;
	}

	public void setWashId(String washId) {
		this.washId = washId;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public String getExpressName() {
		return expressName;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public String getExpressPhone() {
		return expressPhone;
	}

	public void setExpressPhone(String expressPhone) {
		this.expressPhone = expressPhone;
	}

	public String getExpressAddress() {
		return expressAddress;
	}

	public void setExpressAddress(String expressAddress) {
		this.expressAddress = expressAddress;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getServerNumber() {
		return serverNumber;
	}

	public void setServerNumber(String serverNumber) {
		this.serverNumber = serverNumber;
	}

	public String getSizeType() {
		return sizeType;
	}

	public void setSizeType(String sizeType) {
		this.sizeType = sizeType;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
}
