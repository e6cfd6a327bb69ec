/*
 * Copies only F1 and F2 from a JSON reply into one LoginBean, made with the parser, which
 * getDataBean returns.
 */
package com.privevel.ptcd.parser;

import android.content.Context;

import com.privevel.ptcd.Data.BaseBean;
import com.privevel.ptcd.Data.LoginBean;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePhotoParser extends BaseParser {
    LoginBean loginBean = new LoginBean();

    @Override
    public void parser(Context ctx, String strJSON) {
        if (null != strJSON) {
            try {
                JSONObject jsonObject = new JSONObject(strJSON);
                // Other LoginBean fields, such as C1, are never set here, so they keep whatever
                // values they had.
                if (jsonObject.has("F1"))
                    loginBean.setF1(jsonObject.getString("F1"));
                if (jsonObject.has("F2"))
                    loginBean.setF2(jsonObject.getString("F2"));
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public BaseBean getDataBean() {
        return loginBean;
    }
}
