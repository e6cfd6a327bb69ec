/*
 * Copies code, image_number and err_msg from a JSON reply into one CommitBean. The bean is created
 * with the parser and returned by getDataBean.
 */
package com.privevel.ptcd.parser;

import android.content.Context;

import com.privevel.ptcd.Data.BaseBean;
import com.privevel.ptcd.Data.CommitBean;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitParser extends BaseParser {
	CommitBean commitBean = new CommitBean();

	@Override
	public void parser(Context ctx, String strJSON) {
		if (null != strJSON) {

			try {
				JSONObject jsonObject = new JSONObject(strJSON);
				// Each key is copied only when present, so absent keys keep earlier values.
				// Invalid JSON is caught and silently leaves the bean as it was.
				if (jsonObject.has("code")) {
					commitBean.setCode(jsonObject.getString("code"));
				}
				if (jsonObject.has("image_number")) {
					commitBean.setImage_number(jsonObject
							.getString("image_number"));
				}

				if (jsonObject.has("err_msg")) {
					commitBean.setErr_msg(jsonObject.getString("err_msg"));
				}
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public BaseBean getDataBean() {
		return commitBean;
	}

}
