/*
 * Immutable pair of float coordinates, fixed in the constructor and exposed only through getters.
 */
package com.privevel.ptcd.Data;

/**
 * 触摸点的坐标（ColorImageView发给ModifyUI）
 */
public class DataBean {
	private float xValue;
	private float yValue;

	public DataBean(float xValue, float yValue) {
		this.xValue = xValue;
		this.yValue = yValue;
	}

	public float getxValue() {
		return xValue;
	}

	public float getyValue() {
		return yValue;
	}
}
