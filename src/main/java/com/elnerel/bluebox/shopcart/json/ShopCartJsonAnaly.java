/*
 * Turns a cart response string into a list of OrderDetail objects, one for each cart item that has
 * a SKU. For each entry under data.items it copies quantity and price. It then builds the SKU, its
 * product, the product's class and that class's category from nested objects, and links them from
 * the bottom up. The inherited analyOK check decides whether parsing starts at all, and the
 * inherited analyCover parses the product cover.
 */
package com.elnerel.bluebox.shopcart.json;

import com.elnerel.bluebox.common.bean.MallProduct;
import com.elnerel.bluebox.common.bean.MallProductCategory;
import com.elnerel.bluebox.common.bean.MallProductClass;
import com.elnerel.bluebox.common.bean.MallProductSku;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.util.DataUtil;
import com.elnerel.bluebox.user.order.bean.OrderDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目：用来解析购物车数据
 */
public class ShopCartJsonAnaly extends BaseJsonAnaly {
    /**
     * Returns null when analyOK rejects the response. On a JSONException it prints the stack trace
     * and returns the items added before the failing entry.
     */
    public static ArrayList<OrderDetail> analyShopCartList(String json) {
        ArrayList<OrderDetail> list = new ArrayList<OrderDetail>();
        if (!analyOK(json)) {
            list = null;

        } else {
            try {
                JSONObject object = new JSONObject(json);
                JSONObject data = object.getJSONObject("data");
                JSONArray array = data.getJSONArray("items");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    OrderDetail orderDetail = new OrderDetail();
                    orderDetail.setQuantity(jsonObject.getInt("quantity"));
                    orderDetail.setPrice(jsonObject.getDouble("price"));
                    // Entries whose mallProductSku is reported empty by DataUtil.netDataIsEmpty
                    // are skipped entirely, so the list can be shorter than the items array.
                    if (!DataUtil.netDataIsEmpty(jsonObject.getString("mallProductSku"))) {
                        JSONObject sku = jsonObject.getJSONObject("mallProductSku");
                        MallProductSku sku1 = new MallProductSku();
                        sku1.setId(sku.getString("id"));
                        sku1.setSku(sku.getString("sku"));
                        sku1.setSize(sku.getString("size"));
                        sku1.setBaseColor(sku.getString("baseColor"));
                        // optJSONObject yields null when the key is missing or is not an object;
                        // in that case the inventory field keeps whatever the new MallProductSku
                        // holds.
                        if (sku.optJSONObject("wmsSellableInventory") != null){
                            JSONObject inventory = sku.getJSONObject("wmsSellableInventory");
                            if (inventory != null){
                                sku1.setWmsSellableInventory(inventory);
                            } else {
                                sku1.setWmsSellableInventory(null);
                            }
                        }
                        // getJSONObject throws when mallProduct, mallProductClass or
                        // mallProductCategory is missing, and that ends the whole loop rather than
                        // just this item.
                        JSONObject product = sku.getJSONObject("mallProduct");
                        MallProduct product1 = new MallProduct();
                        product1.setId(product.getString("id"));
                        product1.setName(product.getString("name"));
                        product1.setSalePrice(product.getDouble("salePrice"));

                        JSONObject productClass = product.getJSONObject("mallProductClass");
                        MallProductClass productClass1 = new MallProductClass();
                        productClass1.setId(productClass.getString("id"));
                        productClass1.setName(productClass.getString("name"));

                        JSONObject productCategory = productClass.getJSONObject("mallProductCategory");
                        MallProductCategory productCategory1 = new MallProductCategory();
                        productCategory1.setId(productCategory.getString("id"));
                        productCategory1.setName(productCategory.getString("name"));

                        productClass1.setCategory(productCategory1);
                        product1.setProductClass(productClass1);

                        // A cover judged empty is stored as null; otherwise the nested cover
                        // object is passed to analyCover.
                        if (DataUtil.netDataIsEmpty(product.getString("cover"))) {
                            product1.setCover(null);
                        } else {
                            JSONObject cover = product.getJSONObject("cover");
                            product1.setCover(analyCover(cover));
                        }
                        sku1.setProduct(product1);

                        orderDetail.setProductSku(sku1);

                        // Only items that passed the SKU check reach the list, and each one gets a
                        // fresh OrderDetail.
                        list.add(orderDetail);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
