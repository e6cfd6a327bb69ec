/*
 * Fills one OnlineBean from a JSON reply. F1 and F2 are copied as text. The C3 array becomes a
 * list of OnlinePhotoBean, one per element, each with pid, photo_id and photo_base64 when present.
 * The bean is created once with the parser and returned by getDataBean.
 */
package com.privevel.ptcd.parser;

import android.content.Context;

import com.privevel.ptcd.Data.BaseBean;
import com.privevel.ptcd.Data.OnlineBean;
import com.privevel.ptcd.Data.OnlinePhotoBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineParser extends BaseParser {
    OnlineBean onlineBean = new OnlineBean();

    @Override
    public void parser(Context ctx, String strJSON) {
        // A new list on each call, so whenever C3 is present the bean's list is replaced rather
        // than added to.
        ArrayList<OnlinePhotoBean> list = new ArrayList<OnlinePhotoBean>();

        if (null != strJSON) {

            try {
                JSONObject jsonObject = new JSONObject(strJSON);
                if (jsonObject.has("F1")) {
                    onlineBean
                            .setF1(jsonObject.getString("F1"));
                }
                if (jsonObject.has("F2")) {

                    onlineBean
                            .setF2(jsonObject.getString("F2"));
                }
                if (jsonObject.has("C3")) {


                    // C3 is read as text and parsed again, so this accepts C3 sent either as a
                    // JSON array or as a string that holds array text.
                    JSONArray jsonArray = new JSONArray(
                            jsonObject.getString("C3"));

                    JSONObject jsonChild = null;
                    int iSize = jsonArray.length();
                    for (int i = 0; i < iSize; i++) {
                        // getJSONObject throws if an element is not an object. That exception
                        // leaves the loop, and setPhotoList is skipped, so none of this call's
                        // photos reach the bean.
                        jsonChild = jsonArray.getJSONObject(i);
                        OnlinePhotoBean meChild = new OnlinePhotoBean();
                        if (jsonChild.has("pid")) {
                            meChild.setPid(jsonChild
                                    .getString("pid"));
                        }
                        if (jsonChild.has("photo_id")) {
                            meChild.setPhoto_id(jsonChild
                                    .getString("photo_id"));
                        }
                        if (jsonChild.has("photo_base64")) {
                            // This reads the same element again through the array; it is the same
                            // object as jsonChild.
                            meChild.setPhoto_base64(jsonArray
                                    .getJSONObject(i).getString("photo_base64"));
                        }
                        // Every element adds one bean, with missing keys leaving its fields unset.
                        // For example, an array of 3 objects gives a list of 3.
                        list.add(meChild);
                    }
                    // 设置对象
                    onlineBean.setPhotoList(list);
                }
            } catch (JSONException e) {

            }
        }
    }

    @Override
    public BaseBean getDataBean() {
        return onlineBean;
    }
}
