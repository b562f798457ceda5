/*
 * Persists the cart item count as an int in the shop_cart_info preferences so it can be read back
 * later, and reads 0 when nothing has been saved.
 */
package com.elnerel.bluebox.shopcart.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnerel.bluebox.common.util.BaseSharedPreferencesUtil;

public class ShopCartShowUtil extends BaseSharedPreferencesUtil {

    final String SHOP_CART_INFO = "shop_cart_info";
    final String SHOP_CART_NUMBER = "shop_cart_number";
    SharedPreferences shopCartInfo;

    public ShopCartShowUtil(Context context) {
        super(context);
        shopCartInfo = getSharedPreferences(SHOP_CART_INFO);
    }

    public void saveNumber(int number) {
        SharedPreferences.Editor editor = shopCartInfo.edit();
        editor.putInt(SHOP_CART_NUMBER, number);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getNumber already sees the new value.
        editor.apply();
    }

    public int getNumber() {

        return shopCartInfo.getInt(SHOP_CART_NUMBER, 0);
    }
}
