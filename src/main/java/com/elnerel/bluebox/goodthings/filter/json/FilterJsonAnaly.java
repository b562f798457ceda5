/*
 * Turns the filter response text into a Criteria object. analyCriteria first applies the inherited
 * analyOK check, then reads the "data" object. Each of the four sections is filled only when its
 * key is present, so an absent section leaves the matching Criteria field null. Any JSON error,
 * including a missing field inside one entry, discards everything read so far and yields null.
 */
package com.elnerel.bluebox.goodthings.filter.json;

import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.goodthings.filter.bean.Criteria;
import com.elnerel.bluebox.goodthings.filter.bean.MallProductBrandCriteria;
import com.elnerel.bluebox.goodthings.filter.bean.MallProductClassCriteria;
import com.elnerel.bluebox.goodthings.filter.bean.MallProductKeywordCriteria;
import com.elnerel.bluebox.goodthings.filter.bean.MallProductSalePriceCriteria;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * json解析
 */
public class FilterJsonAnaly extends BaseJsonAnaly {

    //解析筛选条件
    public static Criteria analyCriteria(String content){
        // Content that analyOK rejects returns null before any parsing is attempted.
        if(!analyOK(content)){
            return null;
        }
        Criteria criteria = new Criteria();
        try {
            JSONObject jo = new JSONObject(content);
            // getJSONObject throws when "data" is missing or is not an object, which lands in the
            // catch and returns null.
            JSONObject data = jo.getJSONObject("data");
            if(data.has("mallProductBrandCriteria")){
                JSONArray jaBrandCriteria = data.getJSONArray("mallProductBrandCriteria");
                ArrayList<MallProductBrandCriteria> brandCriterias = new ArrayList<MallProductBrandCriteria>();
                // Entries keep the array's order, so adapter positions follow the server's order.
                // Each entry must carry all four fields: getString and getInt throw on a missing
                // key, so one incomplete brand fails the whole parse.
                for (int i = 0; i < jaBrandCriteria.length(); i++) {
                    JSONObject mallProductBrandCriteria = jaBrandCriteria.getJSONObject(i);
                    MallProductBrandCriteria brandCriteria = new MallProductBrandCriteria();
                    brandCriteria.setMallproductbrandid(mallProductBrandCriteria.getString("mallproductbrandid"));
                    brandCriteria.setMallproductbrandname(mallProductBrandCriteria.getString("mallproductbrandname"));
                    brandCriteria.setMallproductbrandlogo(mallProductBrandCriteria.getString("mallproductbrandlogo"));
                    brandCriteria.setCount(mallProductBrandCriteria.getInt("count"));
                    brandCriterias.add(brandCriteria);
                }
                // An empty array still sets an empty list, which callers can tell apart from an
                // absent key that leaves the field null.
                criteria.setBrandCriterias(brandCriterias);
            }
            if(data.has("mallProductClassCriteria")){
                JSONArray jaClassCriteria = data.getJSONArray("mallProductClassCriteria");
                ArrayList<MallProductClassCriteria> classCriterias = new ArrayList<MallProductClassCriteria>();
                for (int i = 0; i < jaClassCriteria.length(); i++) {
                    JSONObject mallProductClassCriteria = jaClassCriteria.getJSONObject(i);
                    MallProductClassCriteria classCriteria = new MallProductClassCriteria();
                    classCriteria.setMallproductclassid(mallProductClassCriteria.getString("mallproductclassid"));
                    classCriteria.setMallproductclassname(mallProductClassCriteria.getString("mallproductclassname"));
                    classCriteria.setMallproductclassimage(mallProductClassCriteria.getString("mallproductclassimage"));
                    classCriteria.setCount(mallProductClassCriteria.getInt("count"));
                    classCriterias.add(classCriteria);
                }
                criteria.setClassCriterias(classCriterias);
            }
            // The price range is a single object rather than an array, and getDouble needs both
            // bounds present and numeric.
            if(data.has("mallProductSalePriceCriteria")){
                JSONObject joSalePriceCriteria = data.getJSONObject("mallProductSalePriceCriteria");
                MallProductSalePriceCriteria salePriceCriteria = new MallProductSalePriceCriteria();
                salePriceCriteria.setSalepricelow(joSalePriceCriteria.getDouble("salepricelow"));
                salePriceCriteria.setSalepricehigh(joSalePriceCriteria.getDouble("salepricehigh"));
                criteria.setSalePriceCriteria(salePriceCriteria);
            }
            if(data.has("mallProductKeywordCriteria")){
                JSONArray jaKeywordCriteria = data.getJSONArray("mallProductKeywordCriteria");
                ArrayList<MallProductKeywordCriteria> keywordCriterias = new ArrayList<MallProductKeywordCriteria>();
                for (int i = 0; i < jaKeywordCriteria.length(); i++) {
                    JSONObject mallProductKeywordCriteria = jaKeywordCriteria.getJSONObject(i);
                    MallProductKeywordCriteria keywordCriteria = new MallProductKeywordCriteria();
                    // Keyword entries need both id and name; either one missing aborts the parse
                    // like a bad brand entry.
                    keywordCriteria.setId(mallProductKeywordCriteria.getString("id"));
                    keywordCriteria.setName(mallProductKeywordCriteria.getString("name"));
                    keywordCriterias.add(keywordCriteria);
                }
                criteria.setKeywordCriterias(keywordCriterias);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return criteria;
    }
}
