/*
 * Holder for one online photo; pid can be set but not read back, and photo_base64 is kept as the
 * raw string, not decoded here.
 */
package com.privevel.ptcd.Data;

/**
 * 在线相册中的一张相片
 */
public class OnlinePhotoBean extends BaseBean {
	private String pid;
	private String photo_id;
	private String photo_base64;

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPhoto_id() {
		return photo_id;
	}

	public void setPhoto_id(String photo_id) {
		this.photo_id = photo_id;
	}

	public String getPhoto_base64() {
		return photo_base64;
	}

	public void setPhoto_base64(String photo_base64) {
		this.photo_base64 = photo_base64;
	}
}
