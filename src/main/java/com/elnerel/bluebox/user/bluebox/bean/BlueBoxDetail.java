/*
 * Holds one line of a box: the quantity kept as text, the product SKU with its product, and
 * whoChoosedKey, which the parser fills only when the JSON has that field and which otherwise
 * stays null.
 */
package com.elnerel.bluebox.user.bluebox.bean;

import com.elnerel.bluebox.common.bean.MallProductSku;

public class BlueBoxDetail {

    private String quantity;
    private MallProductSku mallProductSku;

    public String getWhoChoosedKey() {
        return whoChoosedKey;
    }

    public void setWhoChoosedKey(String whoChoosedKey) {
        this.whoChoosedKey = whoChoosedKey;
    }

    private String whoChoosedKey;
    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public MallProductSku getMallProductSku() {
        return mallProductSku;
    }

    public void setMallProductSku(MallProductSku mallProductSku) {
        this.mallProductSku = mallProductSku;
    }
}
