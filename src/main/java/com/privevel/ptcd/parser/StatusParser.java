/*
 * Copies code, err_msg and status from a JSON reply into one StatusBean, made with the parser,
 * which getDataBean returns.
 */
package com.privevel.ptcd.parser;

import android.content.Context;

import com.privevel.ptcd.Data.BaseBean;
import com.privevel.ptcd.Data.StatusBean;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusParser extends BaseParser {

	StatusBean statusBean = new StatusBean();

	@Override
	public void parser(Context ctx, String strJSON) {
		if (null != strJSON) {

			try {
				JSONObject jsonObject = new JSONObject(strJSON);
				// Each field is set only when its key is present, so missing keys keep earlier
				// values on repeated calls.
				if (jsonObject.has("code"))
					statusBean.setCode(jsonObject.getString("code"));
				if (jsonObject.has("err_msg"))
					statusBean.setErr_msg(jsonObject.getString("err_msg"));
				if (jsonObject.has("status"))
					statusBean.setStatus(jsonObject.getString("status"));
			} catch (JSONException e) {
			}
		}

	}

	@Override
	public BaseBean getDataBean() {
		return statusBean;
	}

}
