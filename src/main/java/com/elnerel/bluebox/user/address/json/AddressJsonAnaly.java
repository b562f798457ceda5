/*
 * Parses address responses into Address beans: either the data.items array into a list, or the
 * single data object into one Address. Both methods return null when the inherited analyOK check
 * fails or when any JSONException occurs. Callers therefore get either a complete result or null.
 */
package com.elnerel.bluebox.user.address.json;

import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.user.address.bean.Address;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目：地址Json解析类
 */
public class AddressJsonAnaly extends BaseJsonAnaly {
    public static ArrayList<Address> analyAddressList(String json) {
        ArrayList<Address> list = new ArrayList<Address>();
        if (!analyOK(json)) {
            list = null;

        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject object = jsonObject.getJSONObject("data");
                JSONArray array = object.getJSONArray("items");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Address address = new Address();
                    address.setId(item.getString("id"));
                    address.setAddress(item.getString("address"));
                    address.setName(item.getString("shippingToName"));
                    address.setMobile(item.getString("shippingToPhone"));
                    // sysHatDistrict is optional; when it is absent the Address keeps its initial
                    // value for that field.
                    if (item.has("sysHatDistrict")) {
                        address.setSysHatDistrict(item.getString("sysHatDistrict"));
                    }
                    // isDefault counts as default only when its string value is exactly "1"; every
                    // other value, including "0", gives false.
                    if ("1".equals(item.getString("isDefault"))) {
                        address.setIsDefault(true);
                    } else
                        address.setIsDefault(false);
                    list.add(address);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Dropping the partial list means a single malformed item makes the whole result
                // null.
                list = null;
            }
        }
        return list;
    }

    public static Address analyAddress(String json) {
        Address address = null;
        if (!analyOK(json)) {
            address = null;

        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                address = new Address();
                JSONObject data = jsonObject.getJSONObject("data");
                address.setId(data.getString("id"));
                address.setAddress(data.getString("address"));
                if (data.has("sysHatDistrict")) {
                    address.setSysHatDistrict(data.getString("sysHatDistrict"));
                }
                address.setName(data.getString("shippingToName"));
                address.setMobile(data.getString("shippingToPhone"));
                // Here isDefault is read with getInt, so the value must be numeric or numeric
                // text; otherwise the JSONException path returns null.
                if (1 == data.getInt("isDefault"))
                    address.setIsDefault(true);
                else address.setIsDefault(false);
            } catch (JSONException e) {
                e.printStackTrace();
                address = null;
            }
        }
        return address;
    }
}
