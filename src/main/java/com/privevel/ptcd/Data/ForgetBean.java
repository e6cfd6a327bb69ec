package com.privevel.ptcd.Data;

/**
 * 重置密码的返回信息（ForgetParser不填写任何字段）
 */
public class ForgetBean extends BaseBean {

}
