/*
 * Checks that the text parses as a JSON object and then discards it. getDataBean returns the
 * RegisterBean that was created with the parser, and parsing does not change it.
 */
package com.privevel.ptcd.parser;

import android.content.Context;

import com.privevel.ptcd.Data.BaseBean;
import com.privevel.ptcd.Data.RegisterBean;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterParser extends BaseParser {

	RegisterBean registerBean = new RegisterBean();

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
		return registerBean;
	}

}
