/*
 * Fills one ServerNumberBean, made with the parser, from the keys C1, C2, C3, F1 and F2 of a JSON
 * reply. getDataBean returns it.
 */
package com.privevel.ptcd.parser;

import android.content.Context;

import com.privevel.ptcd.Data.BaseBean;
import com.privevel.ptcd.Data.ServerNumberBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerNumberParser extends BaseParser {

	ServerNumberBean serverBean = new ServerNumberBean();

	@Override
	public void parser(Context ctx, String strJSON) {
		if (null != strJSON) {

			try {
				JSONObject jsonObject = new JSONObject(strJSON);
				// Keys are copied only when present, so a later call keeps fields its reply lacks.
				// Invalid JSON is caught and leaves the bean unchanged.
				if (jsonObject.has("C1")) {
					serverBean.setC1(jsonObject.getString("C1"));
				}
				if (jsonObject.has("C2")) {
					serverBean.setC2(jsonObject.getString("C2"));
				}
				if (jsonObject.has("C3")) {
					serverBean.setC3(jsonObject.getString("C3"));
				}
				if (jsonObject.has("F1")) {
					serverBean.setF1(jsonObject.getString("F1"));
				}
				if (jsonObject.has("F2")) {
					serverBean.setF2(jsonObject.getString("F2"));
				}

			} catch (JSONException e) {
			}
		}
	}

	@Override
	public BaseBean getDataBean() {
		return serverBean;
	}

}
