/*
 * Holder for a receipt reply: code, err_msg, status and image_number have getters and setters,
 * while photo_base64 can only be set, so it cannot be read back through this class.
 */
package com.privevel.ptcd.Data;

/**
 * 获取回执的返回信息
 */
public class PayBean extends BaseBean {
	private String code;
	private String err_msg;
	private String status;
	private String image_number;
	private String photo_base64;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getErr_msg() {
		return err_msg;
	}

	public void setErr_msg(String err_msg) {
		this.err_msg = err_msg;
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

	public void setPhoto_base64(String photo_base64) {
		this.photo_base64 = photo_base64;
	}
}
