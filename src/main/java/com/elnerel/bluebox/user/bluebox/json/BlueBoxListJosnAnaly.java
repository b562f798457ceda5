/*
 * Turns the box list response into BlueBoxListBean objects, reading data.items and building each
 * item's detail lines through getBlueDetail. The outer method returns null when analyOK rejects
 * the response; otherwise it returns a list that stops growing at the first item whose required
 * fields fail to parse. getBlueDetail handles failures per entry instead, skipping a bad detail
 * line and keeping the rest, so a box may carry fewer lines than its JSON.
 */
package com.elnerel.bluebox.user.bluebox.json;

import com.elnerel.bluebox.common.bean.MallProduct;
import com.elnerel.bluebox.common.bean.MallProductSku;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.user.bluebox.bean.BlueBoxDetail;
import com.elnerel.bluebox.user.bluebox.bean.BlueBoxListBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlueBoxListJosnAnaly extends BaseJsonAnaly {
    public static ArrayList<BlueBoxListBean> analyBlueBoxListBean(String json) {
        // Stays null unless analyOK accepts the response, so callers must check for null.
        ArrayList<BlueBoxListBean> blueBoxList = null;
        if (analyOK(json)) {
            blueBoxList = new ArrayList<>();
            // A JSONException anywhere in the loop ends parsing, but boxes added before it are
            // still returned; if the third of five items lacks "name", the list holds the first
            // two.
            try {
                JSONObject object=new JSONObject(json);
                JSONObject data=object.getJSONObject("data");
                JSONArray array=data.getJSONArray("items");
                for (int i=0;i<array.length();i++)
                {
                    BlueBoxListBean blueBoxListBean=new BlueBoxListBean();
                    JSONObject item= (JSONObject) array.get(i);
                    blueBoxListBean.setId(item.getString("id"));
                    blueBoxListBean.setName(item.getString("name"));
                    blueBoxListBean.setMallBlueBoxHeaderStatus(item.getString("mallBlueBoxHeaderStatus"));
                    // getJSONArray throws if mallBlueBoxDetail is missing, so every box must carry
                    // the array, even an empty one.
                    JSONArray detail = item.getJSONArray("mallBlueBoxDetail");
                    ArrayList<BlueBoxDetail> blueBoxDetails=getBlueDetail(detail);
                    blueBoxListBean.setMallBlueBoxDetail(blueBoxDetails);
                    blueBoxListBean.setMallBlueBoxHeaderStatusKey(item.getString("mallBlueBoxHeaderStatusKey"));

                    // Optional fields are checked with has, so a missing field leaves the bean
                    // field null instead of ending the parse.
                    if (item.has("stylistChoosedQuantity"))
                    {
                        blueBoxListBean.setStylistChoosedQuantity(item.getString("stylistChoosedQuantity"));
                    }
                    if (item.has("userChoosedQuantity"))
                    {
                        blueBoxListBean.setUserChoosedQuantity(item.getString("userChoosedQuantity"));
                    }
                    blueBoxList.add(blueBoxListBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return blueBoxList;

    }

    public static ArrayList<BlueBoxDetail> getBlueDetail(JSONArray jsonArray)
    {
        ArrayList<BlueBoxDetail> blueBoxDetails=new ArrayList<>();
        for (int i=0;i<jsonArray.length();i++)
        {
            BlueBoxDetail blueBoxDetail=new BlueBoxDetail();
            // The try sits inside the loop, so a failing entry is dropped and later entries are
            // still read.
            try {
                JSONObject object= (JSONObject) jsonArray.get(i);
                // getString turns a numeric quantity into its text form, which the child adapter
                // shows unchanged.
                blueBoxDetail.setQuantity(object.getString("quantity"));
                if (object.has("whoChoosedKey"))
                {
                    blueBoxDetail.setWhoChoosedKey(object.getString("whoChoosedKey"));
                }
                JSONObject mallProductSkuObejct=object.getJSONObject("mallProductSku");
                MallProductSku mallProductSku=new MallProductSku();
                mallProductSku.setId(mallProductSkuObejct.getString("id"));
                mallProductSku.setSku(mallProductSkuObejct.getString("sku"));
                mallProductSku.setSize(mallProductSkuObejct.getString("size"));
                mallProductSku.setBaseColor(mallProductSkuObejct.getString("baseColor"));
                MallProduct mallProduct=new MallProduct();
                JSONObject mallProductObject=mallProductSkuObejct.getJSONObject("mallProduct");
                mallProduct.setName(mallProductObject.getString("name"));
                // getDouble accepts a number or a numeric string; the child adapter later
                // truncates it to a whole number.
                mallProduct.setSalePrice(mallProductObject.getDouble("salePrice"));
                mallProduct.setId(mallProductObject.getString("id"));
                // A JSON null cover turns into the text "null" and is stored as a null cover, so
                // the child adapter's lookup throws and leaves the image URL empty. A missing
                // cover key makes get throw, which drops the line.
                if ("null".equals(mallProductObject.get("cover").toString()))
                {
                    mallProduct.setCover(null);
                }else {
                    mallProduct.setCover(analyCover(mallProductObject.getJSONObject("cover")));}

                mallProductSku.setProduct(mallProduct);
                blueBoxDetail.setMallProductSku(mallProductSku);

                blueBoxDetails.add(blueBoxDetail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  blueBoxDetails;
    }
}
