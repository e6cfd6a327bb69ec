/*
 * Holder for a photo's verification state: name, status, err_msg and inspectTime, all strings that
 * start null and are stored as given.
 */
package com.privevel.ptcd.Data;

/**
 * 查询到的相片认证状态
 */
public class QueryBean extends BaseBean {
	private String name;
	private String status;
	private String err_msg;
	private String inspectTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getErr_msg() {
		return err_msg;
	}

	public void setErr_msg(String err_msg) {
		this.err_msg = err_msg;
	}

	public String getInspectTime() {
		return inspectTime;
	}

	public void setInspectTime(String inspectTime) {
		this.inspectTime = inspectTime;
	}
}
