/*
 * Holds five strings; F2 has only a setter, so C1, C2, C3 and F1 are the readable ones. Nothing is
 * parsed or checked, so F1 keeps whatever text it was given, null included.
 */
package com.privevel.ptcd.Data;

/**
 * 服务器返回的编号信息：F1为结果标志(1成功,0失败)，C1为编号，C2为错误提示，C3为附加内容
 */
public class ServerNumberBean extends BaseBean {
	private String C1;
	private String C2;
	private String C3;
	private String F1;
	private String F2;

	public String getC1() {
		return C1;
	}

	public void setC1(String C1) {
		this.C1 = C1;
	}

	public String getC2() {
		return C2;
	}

	public void setC2(String C2) {
		this.C2 = C2;
	}

	public String getC3() {
		return C3;
	}

	public void setC3(String C3) {
		this.C3 = C3;
	}

	public String getF1() {
		return F1;
	}

	public void setF1(String F1) {
		this.F1 = F1;
	}

	public void setF2(String F2) {
		this.F2 = F2;
	}
}
