/*
 * Holder for a status reply: code, err_msg and status, all strings that start null and keep
 * whatever their setters are given.
 */
package com.privevel.ptcd.Data;

/**
 * 认证状态的返回信息
 */
public class StatusBean extends BaseBean {
	private String code;
	private String err_msg;
	private String status;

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
}
