/*
 * Turns a server JSON reply into a UserInfo, but only when the base analyOK check accepts the
 * reply. Fields are read from the "data" object. A missing required key or a wrong type throws
 * JSONException, and the whole result then becomes null. Callers therefore get either a fully
 * filled object or null.
 */
package com.elnerel.bluebox.user.json;

import android.text.TextUtils;

import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.util.DataUtil;
import com.elnerel.bluebox.login.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserJsonAnaly extends BaseJsonAnaly {

    /**
     * 解析數據，獲取用戶信息
     * @param jsonString json
     * @return 用戶信息，解析失敗時為null
     */
    public static UserInfo analyUserInfo(String jsonString){
        UserInfo info = null;
        if(BaseJsonAnaly.analyOK(jsonString)){
            try {
                // The object is created before parsing; the catch below resets it to null so a
                // half-filled user is never returned.
                info = new UserInfo();
                JSONObject returnObject = new JSONObject(jsonString);
                JSONObject object = returnObject.getJSONObject("data");
                info.setId(object.getString("id"));
                info.setEmail(object.getString("email"));
                info.setName(object.getString("name"));
                info.setParams(object.getString("params"));
                info.setMobile(object.getString("mobile"));
                info.setBirthday(object.getString("birthday"));
                if(object.has("avatar")){
                    // The avatar may arrive as an empty value instead of an object, so its string
                    // form is tested first; that case and the absent case both clear all three
                    // avatar fields.
                    if(DataUtil.netDataIsEmpty(object.getString("avatar"))){
                        info.setAvatar_width(null);
                        info.setAvatar_height(null);
                        info.setAvatar_url(null);
                    }else{
                        JSONObject avatar = object.getJSONObject("avatar");
                        info.setAvatar_width(avatar.getString("mediaWidth"));
                        info.setAvatar_height(avatar.getString("mediaHeight"));
                        info.setAvatar_url(avatar.getString("absoluteMediaUrl"));
                    }
                }else {
                    info.setAvatar_width(null);
                    info.setAvatar_height(null);
                    info.setAvatar_url(null);
                }
                // Gender is optional; when the key is absent the setter is not called and the
                // field keeps UserInfo's default.
                if(object.has("baseGender")){
                    info.setBaseGender(object.getString("baseGender"));
                }
                info.setOmSaleOrderCount(object.getString("omSaleOrderCount"));
                info.setCrmCouponCount(object.getString("crmCouponCount"));
                info.setCrmUserLikeMallProductCount(object.getString("crmUserLikeMallProductCount"));
                // Read with getInt, so a non-numeric count throws and nulls the whole result.
                info.setBlueBoxNum(object.getInt("mallBlueBoxCount"));
                if (object.has("currentMallBlueBox")){
                    // A JSON null reads back as the text "null" through getString, so both empty
                    // and "null" are skipped before the value is treated as an object; only its
                    // header status is kept.
                    if (!TextUtils.isEmpty(object.getString("currentMallBlueBox"))&&!"null".equals(object.getString("currentMallBlueBox"))){
                        JSONObject currentMallBlueBox = object.getJSONObject("currentMallBlueBox");
                        if (currentMallBlueBox.has("mallBlueBoxHeaderStatus")){
                            info.setCurrentMallBlueBox(currentMallBlueBox.getString("mallBlueBoxHeaderStatus"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                info = null;
            }
        }
        return info;
    }
}
