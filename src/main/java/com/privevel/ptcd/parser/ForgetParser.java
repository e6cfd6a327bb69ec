/*
 * Checks that the text parses as a JSON object and then discards it. getDataBean returns the
 * ForgetBean that was created with the parser, and parsing does not change it.
 */
package com.privevel.ptcd.parser;

import android.content.Context;

import com.privevel.ptcd.Data.BaseBean;
import com.privevel.ptcd.Data.ForgetBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetParser extends BaseParser {

	ForgetBean forgetBean = new ForgetBean();

	@Override
	public void parser(Context ctx, String strJSON) {
		if (null != strJSON) {
			try {
				new JSONObject(strJSON);
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public BaseBean getDataBean() {
		return forgetBean;
	}

}
