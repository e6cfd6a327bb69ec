/*
 * Holder for an online album reply: two string fields and a list of OnlinePhotoBean.
 */
package com.privevel.ptcd.Data;

import java.util.ArrayList;

/**
 * 在线相册的返回信息：F1为结果标志(1成功,0失败)，photoList为用户上传过的相片
 */
public class OnlineBean extends BaseBean {
	private String F1;
	private String F2;
	/**
	 * Starts empty, so getPhotoList returns a list even if the setter is never called; the getter
	 * hands out the live list, not a copy.
	 */
	private ArrayList<OnlinePhotoBean> photoList = new ArrayList<OnlinePhotoBean>();

	public String getF1() {
		return F1;
	}

	public void setF1(String f1) {
		F1 = f1;
	}

	public String getF2() {
		return F2;
	}

	public void setF2(String f2) {
		F2 = f2;
	}

	public ArrayList<OnlinePhotoBean> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(ArrayList<OnlinePhotoBean> photoList) {
		this.photoList = photoList;
	}
}
