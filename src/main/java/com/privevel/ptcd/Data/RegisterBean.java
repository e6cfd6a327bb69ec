package com.privevel.ptcd.Data;

/**
 * 注册的返回信息（RegisterParser不填写任何字段）
 */
public class RegisterBean extends BaseBean {

}
