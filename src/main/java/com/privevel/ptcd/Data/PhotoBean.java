/*
 * Local record of one photo: name, file path, times, type, status, server numbers, error message
 * and a wash count. Every field is stored as given with no checks. PhotoBean does not override
 * equals or hashCode, so sets and lookups treat two beans as equal only when they are the same
 * object.
 */
package com.privevel.ptcd.Data;

/**
 * 一张证件照的本地信息
 */
public class PhotoBean extends BaseBean {
	private String name;
	/**
	 * AlbumViewPager decodes the image from this path and deletes the file at it, and AlbumUI
	 * passes it on when a thumbnail is tapped, so it must point at the image file itself.
	 */
	private String path;
	private String createTime;
	private String type;
	private String status;
	private String image_number;
	private String receipt_number;
	private String err_msg;
	private String updateTime;
	private String inspectTime;
	private String server_number;
	/**
	 * An int, so it reads 0 until set; all String fields read null until set.
	 */
	private int washNumber;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getImage_number() {
		return image_number;
	}

	public void setImage_number(String image_number) {
		this.image_number = image_number;
	}

	public String getReceipt_number() {
		return receipt_number;
	}

	public void setReceipt_number(String receipt_number) {
		this.receipt_number = receipt_number;
	}

	public String getErr_msg() {
		return err_msg;
	}

	public void setErr_msg(String err_msg) {
		this.err_msg = err_msg;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getInspectTime() {
		return inspectTime;
	}

	public void setInspectTime(String inspectTime) {
		this.inspectTime = inspectTime;
	}

	public String getServer_number() {
		return server_number;
	}

	public void setServer_number(String server_number) {
		this.server_number = server_number;
	}

	public int getWashNumber() {
		return washNumber;
	}

	public void setWashNumber(int washNumber) {
		this.washNumber = washNumber;
	}
}
