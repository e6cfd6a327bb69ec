/*
 * Fills one LoginBean, made with the parser, from the keys C1, C2, C3, F1 and F2 of a JSON reply.
 * getDataBean returns it.
 */
package com.privevel.ptcd.parser;

import android.content.Context;

import com.privevel.ptcd.Data.BaseBean;
import com.privevel.ptcd.Data.LoginBean;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends BaseParser {

	LoginBean loginBean = new LoginBean();

	@Override
	public void parser(Context ctx, String strJSON) {
		if (null != strJSON) {
			try {
				JSONObject jsonObject = new JSONObject(strJSON);
				// Only keys that are present are set, so repeated calls on the same parser
				// overwrite present fields and keep the rest. A JSONException stops copying, but
				// fields already set stay set.
				if (jsonObject.has("C1")){
					loginBean.setC1(jsonObject.getString("C1"));
				}
				if (jsonObject.has("C2")){
					loginBean.setC2(jsonObject.getString("C2"));
				}
				if (jsonObject.has("C3")) {
					loginBean.setC3(jsonObject.getString("C3"));
				}
				if (jsonObject.has("F1")) {
					loginBean.setF1(jsonObject.getString("F1"));
				}
				if (jsonObject.has("F2")) {
					loginBean.setF2(jsonObject.getString("F2"));
				}
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public BaseBean getDataBean() {
		return loginBean;
	}

}
