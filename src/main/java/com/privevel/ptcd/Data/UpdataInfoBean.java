/*
 * Holds the values read from one version entry of the upgrade file. The string constants give the
 * element names a parser would match, and every value is stored as a plain string with no
 * checking.
 */
package com.privevel.ptcd.Data;

/**
 * 升级文件version.xml中一个<version>元素的内容，常量为各字段的元素名
 */
public class UpdataInfoBean {
	public static final String VERSION_NAME = "versionName";
	public static final String VERSINON_CODE = "versionCode";
	public static final String VERSION_APKURL = "apkUrl";
	public static final String VERSION_DESCRIPTION = "description";

	/**
	 * versionName is the only field here with both a getter and a setter. Tool.changeType can turn
	 * such a name into a comparable number.
	 */
	private String versionName;
	private String versionCode;
	private String apkUrl;
	private String versionDescription;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setVersionDescription(String versionDescription) {
		this.versionDescription = versionDescription;
	}
}
