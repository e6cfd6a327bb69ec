/*
 * Immutable holder for subject, description and price, all strings; getAliOrderInfo puts each one
 * into the order text exactly as stored.
 */
package com.privevel.ptcd.Alipay;

/**
 * 支付宝订单信息的封装：商品名称，商品描述，价格
 */
public class AliOrderBean {
	private String subject;//商品名称
	private String body;//商品描述
	private String price;//价格

	public AliOrderBean(String subject, String body, String price) {
		this.subject = subject;
		this.body = body;
		this.price = price;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String getPrice() {
		return price;
	}
}
