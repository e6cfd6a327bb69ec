/*
 * Plain holder for one line of a wash order: ids, times, name, count, price and size type, stored
 * as given with no checks or conversion.
 */
package com.privevel.ptcd.Data;

/**
 * 冲洗订单中每张相片的分项信息
 */
public class DetailBean extends BaseBean {
	/**
	 * id has a setter but no getter, so it cannot be read back through this class.
	 */
	private int id;
	private String washId;
	private String createTime;
	private String photoName;
	/**
	 * An int, so it reads 0 until set, while every String field reads null.
	 */
	private int photoNumber;
	private String price;
	private String sizeType;

	public void setId(int id) {
		this.id = id;
	}

	public String getWashId() {
		return washId;
	}

	public void setWashId(String washId) {
		this.washId = washId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public int getPhotoNumber() {
		return photoNumber;
	}

	public void setPhotoNumber(int photoNumber) {
		this.photoNumber = photoNumber;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSizeType() {
		return sizeType;
	}

	public void setSizeType(String sizeType) {
		this.sizeType = sizeType;
	}
}
