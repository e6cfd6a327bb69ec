/*
 * Copies code, err_msg, status, image_number and photo_base64 from a JSON reply into one PayBean.
 * The bean is created with the parser and returned by getDataBean.
 */
package com.privevel.ptcd.parser;

import android.content.Context;

import com.privevel.ptcd.Data.BaseBean;
import com.privevel.ptcd.Data.PayBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PayParser extends BaseParser {

	PayBean payBean = new PayBean();

	@Override
	public void parser(Context ctx, String strJSON) {
		if (null != strJSON) {
			try {
				JSONObject jsonObject = new JSONObject(strJSON);
				// Each field is set only when its key is present. Invalid JSON is caught and
				// leaves the bean as it was, apart from fields copied before the failure.
				if (jsonObject.has("code")) {
					payBean.setCode(jsonObject.getString("code"));
				}
				if (jsonObject.has("err_msg")) {
					payBean.setErr_msg(jsonObject.getString("err_msg"));
				}
				if (jsonObject.has("status")) {
					payBean.setStatus(jsonObject.getString("status"));
				}
				if (jsonObject.has("image_number")) {
					payBean.setImage_number(jsonObject
							.getString("image_number"));
				}
				if (jsonObject.has("photo_base64")) {
					payBean.setPhoto_base64(jsonObject
							.getString("photo_base64"));
				}
			} catch (JSONException e) {
			}
		}

	}

	@Override
	public BaseBean getDataBean() {
		return payBean;
	}

}
