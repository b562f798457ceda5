/*
 * Opens a screen chosen from an incoming link and then finishes itself. It splits the link's path
 * on the splain string resource and passes the last segment as the id to detail and list screens.
 * The path is tested for keywords in a fixed order, so a path matching several keywords opens the
 * first match.
 */
package com.elnerel.bluebox.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.goodthings.ui.GoodsDetailAty;
import com.elnerel.bluebox.goodthings.ui.GoodsListAty;
import com.elnerel.bluebox.jinji.ui.JinJiAty;
import com.elnerel.bluebox.jinji.ui.JinJiDetailAty;
import com.elnerel.bluebox.shesaid.ui.SheSaidAty;
import com.elnerel.bluebox.shopcart.ui.ShopCartAty;
import com.elnerel.bluebox.user.order.ui.OrderDetailAty;

/**
 * 根据 scheme 链接的路径打开对应界面
 */
public class SchemeAty extends Activity {
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_scheme_aty);
        Uri uri=getIntent().getData();

        // With no data URI or path nothing is launched and the activity stays open.
        if(uri!=null && uri.getPath()!=null){
            String path=uri.getPath();
            // split treats splain as a regular expression and drops trailing empty pieces; if it
            // were "/", the path "/jinjisaledetail/42" would give the id "42".
            String[]array=path.split(getResources().getString(R.string.splain));

            // 路径最后一段作为参数
            String id=array.length>0 ? array[array.length-1] : "";

            String schemeURLString=uri.getPath();
            if(schemeURLString.contains("jinjiList")){

                startScheme(JinJiAty.class);
            }else if(schemeURLString.contains("tashuoList")){

                startScheme(SheSaidAty.class);
            }else if(schemeURLString.contains("cart")){

                startScheme(ShopCartAty.class);
            }else if(schemeURLString.contains("jinjisaledetail")){

                // The next test excludes productList because "product" is also part of that word,
                // so list links reach the final branch.
                startScheme(JinJiDetailAty.class,"saleId",id);
            }else if(schemeURLString.contains("product") && !schemeURLString.contains("productList")){
                // 商品详情
                startActivity(new Intent(context, GoodsDetailAty.class).putExtra("productId", id)
                        .putExtra("from", "goodsList"));
                finish();
            }else{
                // The id from the path becomes the product list's search term.
                if(schemeURLString.contains("productList")){
                    // 商品列表
                    startActivity(new Intent(context,GoodsListAty.class)
                            .putExtra("backName", getString(R.string.good_things))
                            .putExtra("showBrand", false)
                            .putExtra("searchTerms",id));
                    finish();
                }
                // This is a separate if, so a path matching neither keyword launches nothing and
                // the activity stays on its own layout.
                if(schemeURLString.contains("orderDetail")){
                    // 订单详情
                    startActivity(new Intent(context,OrderDetailAty.class).putExtra("action","show").putExtra("odrId",id));
                    finish();
                }
            }

        }
    }

    /**
     * Both helpers finish this activity right after starting the target, so it does not stay in
     * the back stack.
     */
    void startScheme(Class<?> cls){
        startActivity(new Intent(context,cls));
        finish();
    }
    void startScheme(Class<?> cls,String key,String id){
        startActivity(new Intent(context,cls).putExtra(key,id));
        finish();
    }

}
