/*
 * Plain holder for three string fields of an upload reply; each starts null and keeps whatever its
 * setter was given, with no checks.
 */
package com.privevel.ptcd.Data;

/**
 * 上传相片的返回信息
 */
public class CommitBean extends BaseBean {
	private String code;
	private String image_number;
	private String err_msg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getImage_number() {
		return image_number;
	}

	public void setImage_number(String image_number) {
		this.image_number = image_number;
	}

	public String getErr_msg() {
		return err_msg;
	}

	public void setErr_msg(String err_msg) {
		this.err_msg = err_msg;
	}
}
