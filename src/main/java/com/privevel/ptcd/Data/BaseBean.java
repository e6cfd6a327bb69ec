package com.privevel.ptcd.Data;

/**
 * 所有解析结果的父类，BaseParser.getDataBean()返回此类型
 */
public class BaseBean {

}
