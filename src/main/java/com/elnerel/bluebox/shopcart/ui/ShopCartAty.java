/*
 * Android screen for the signed-in user's shopping cart, with horizontal strips of collected goods
 * and recommendations below it. On each start or restart, init reads the stored token and then
 * either fetches the cart or opens the login screen; the collected and recommended lists are
 * fetched in parallel. All three requests go through one Volley queue and post coded messages to a
 * main-thread Handler, which builds the cart adapter, the empty state or the strips. Settlement
 * checks server stock for the selected SKUs before opening the order screen, and lists sold-out
 * items in a popup first. onPause writes the current cart back to the server as a batch, or clears
 * it when no entries remain.
 */
package com.elnerel.bluebox.shopcart.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.common.util.DataUtil;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.view.AtyComBtmView;
import com.elnerel.bluebox.common.view.CustomListView;
import com.elnerel.bluebox.common.view.JoinInShopCartView;
import com.elnerel.bluebox.goodthings.bean.GoodThings;
import com.elnerel.bluebox.goodthings.bean.GoodsDetail;
import com.elnerel.bluebox.goodthings.bean.ModuleProduct;
import com.elnerel.bluebox.goodthings.json.GoodsJsonAnaly;
import com.elnerel.bluebox.jinji.ui.JinJiAty;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.login.ui.LoginActivity;
import com.elnerel.bluebox.shopcart.adapter.MListView;
import com.elnerel.bluebox.shopcart.adapter.RecyCollectAdp;
import com.elnerel.bluebox.shopcart.adapter.RecyMayLikeAdp;
import com.elnerel.bluebox.shopcart.adapter.ShopCartListAdp;
import com.elnerel.bluebox.shopcart.json.ShopCartJsonAnaly;
import com.elnerel.bluebox.shopcart.util.ShopCartShowUtil;
import com.elnerel.bluebox.user.bean.CollectGood;
import com.elnerel.bluebox.user.collect.json.CollectJsonAnaly;
import com.elnerel.bluebox.user.order.bean.OrderDetail;
import com.elnerel.bluebox.user.order.ui.OrderDetailAty;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the title button, the settlement button and the back button,
 * and as the cart adapter's listener for editing an entry's color or size.
 */
public class ShopCartAty extends Activity implements View.OnClickListener,ShopCartListAdp.OnModifyShopCartListener{
    /********************其他**********************************/
    Context context;
    /**
     * getStock and getShopCartInfo show this loading dialog; the Handler cancels it on every
     * message, and the stock callbacks cancel it themselves.
     */
    DialogUtil dialogUtil;/**网络异步请求提示**/
    /********************数据**********************************/
    ShopCartShowUtil shopCartShowUtil;
    /**
     * Filled by network() from the cart response and handed to ShopCartListAdp; getStock searches
     * it by SKU id, and the modify popup replaces one entry at modifyIndex.
     */
    ArrayList<OrderDetail> shopCartItems;/**数据源**/
    GoodsDetail bean;/**单个的商品详情**/
    /**
     * Set by Handler messages 1 (false) and 2 (true); when true, onPause sends nothing to the
     * server.
     */
    boolean isEmpty;/**标记是否空页面 onPause 回调使用**/
    /**
     * Reset to false by every init; the title button flips it and passes it to the adapter.
     */
    boolean isEdit;/**编辑/完成状态**/
    /**
     * Raw recommendation entries from loadMayLikeData; getmayLikedata reads them only after a
     * non-empty parse.
     */
    ArrayList<GoodThings> goodThingses;/**为你推荐的数据**/
    /**
     * Only the entries of goodThingses whose reference table is "MallProduct", converted by
     * getPopular for the recommendation strip.
     */
    ArrayList<ModuleProduct> products;/**为你推荐需要的数据**/
    private String from;/**页面跳转来源**/
    /**
     * mayLikeList shows the recommendations and myLikeList the collected goods; each is a
     * horizontal RecyclerView sized by the window width.
     */
    private RecyclerView mayLikeList, myLikeList;
    /**
     * Collected goods parsed by loadCollectData and shown by initCollect.
     */
    ArrayList<CollectGood> dataSource;
    /**
     * Built after init() starts its requests, but the responses are delivered later on the main
     * looper, so it is set before either strip adapter uses it.
     */
    DisplayImageOptions options;
    /********************网络请求**********************************/
    RequestQueue queue;/**网络请求队列**/
    /********************用户信息**********************************/
    UserInfoDao userInfoDao;
    /**
     * Read fresh from the local user table by getToken each time init or onActivityResult runs.
     */
    UserInfo userInfo;
    /**
     * Sent as the access-token query parameter on every cart and collect request; an empty value
     * sends init to the login screen.
     */
    String token;
    /********************回调**********************************/
    final int GO_LOGIN = 1;/**去登录**/
    /**
     * Set when login is launched so that the next onRestart skips init and leaves the reload to
     * onActivityResult.
     */
    boolean goLogin;/**去登录了，回来时由 onActivityResult 处理**/
    /********************view**********************************/
    TextView shopCartTitle;
    TextView shopCartRight;
    /**
     * Also looked up again by id as the anchor for the color and size popup.
     */
    View shopCartHasDataLayout;
    TextView shopCartTotal;
    /**
     * Given its full content height by setListViewHeightBasedOnChildren.
     */
    MListView shopCartList;
    /**
     * Starts the stock check for the selected entries, and anchors the sold-out popup.
     */
    TextView shopCartSettlement;
    private ImageView shopCartEmptyImage;
    /**
     * Bottom navigation bar with the cart badge; hidden when the screen was opened with from =
     * "detail".
     */
    AtyComBtmView commonBottom;
    /**
     * Shown only when from is "detail"; its click finishes the activity.
     */
    private View backLayout;
    /********************adapter**********************************/
    ShopCartListAdp adapter;
    /********************方法**********************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Records the screen view with the screen-name string before the layout is set.
        GAUtil.addToGA(this, R.string.shop_cart_activity);
        setContentView(R.layout.activity_shop_cart);
        // The optional "from" extra picks the navigation style: "detail" gives a back button, and
        // a missing value turns on double-back-to-exit in onKeyDown.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
        }
        // Order matters: findViews reads from, setListener needs the found views, and init
        // configures commonBottom and starts the network requests.
        findViews();
        setListener();
        init();
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false)
                .cacheOnDisk(true).build();

    }

    /********************组件声明**********************************/
    void getToken() {
        // Opens the DAO, reads the stored user and closes it again; getToken is then called on the
        // result directly, so a stored user row is required.
        userInfoDao.open();
        userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();
        token = userInfo.getToken();
    }

    void findViews() {
        shopCartTitle = (TextView) findViewById(R.id.shopCartTitle);
        shopCartRight = (TextView) findViewById(R.id.shopCartRight);
        shopCartHasDataLayout = findViewById(R.id.shopCartHasDataLayout);
        shopCartTotal = (TextView) findViewById(R.id.shopCartTotal);
        shopCartList = (MListView) findViewById(R.id.shopCartList);
        shopCartSettlement = (TextView) findViewById(R.id.shopCartSettlement);
        shopCartEmptyImage = (ImageView) findViewById(R.id.shopCartEmptyImage);
        commonBottom = (AtyComBtmView) findViewById(R.id.commonBottom);
        backLayout = findViewById(R.id.backlayout);
        mayLikeList = (RecyclerView) findViewById(R.id.mayLike);
        myLikeList = (RecyclerView) findViewById(R.id.myLike);
        // Opened from a product detail page, the screen behaves as a pushed page rather than a
        // tab, so the tab bar is swapped for a back button.
        if ("detail".equals(from)) {

            commonBottom.setVisibility(View.GONE);
            backLayout.setVisibility(View.VISIBLE);
        }
    }

    /********************组件监听声明**********************************/
    void setListener() {
        // All three views route to onClick, which switches on the view id.
        shopCartRight.setOnClickListener(this);
        shopCartSettlement.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (goLogin) {
            goLogin = false;
        } else {
            init();
        }
    }

    /*初始化收藏的*/
    void initCollect() {
        // The local adapter shadows the cart adapter field. Items are one third of the window
        // width and the strip is half the width tall; for example, a 1080 px window gives 360 px
        // items in a 540 px strip.
        RecyCollectAdp adapter = new RecyCollectAdp(context, AppUtil.getWindowWidth(context) / 3, options, dataSource);
        ViewGroup.LayoutParams channelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.getWindowWidth(context) / 2);
        myLikeList.setLayoutParams(channelParams);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        myLikeList.setLayoutManager(linearLayoutManager);
        myLikeList.setAdapter(adapter);
    }

    /*初始化为你推荐*/
    void initMayLile() {
        // Same sizing as initCollect: on a 1080 px window each card is 360 px wide and the strip
        // is 540 px high.
        RecyMayLikeAdp adapter = new RecyMayLikeAdp(context, AppUtil.getWindowWidth(context) / 3, options, products);
        ViewGroup.LayoutParams channelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.getWindowWidth(context) / 2);
        mayLikeList.setLayoutParams(channelParams);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mayLikeList.setLayoutManager(linearLayoutManager);
        mayLikeList.setAdapter(adapter);
    }

    /*为你推荐*/
    void loadMayLikeData() {
        // Needs no token. A null parse posts 35, an empty list posts 34, and a non-empty list
        // posts 33, which is the only code that builds the strip.
        StringRequest request = new StringRequest("https://api.shop.example/v3/home/list-home-mall.html?fields=id,referenceTable,referenceId&expand=mallProductBrand,mallProductTag,mallProduct,mallProductSkuStock",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        goodThingses = GoodsJsonAnaly.analyGoodThings(response);
                        if (goodThingses == null) {
                            handler.obtainMessage(35).sendToTarget();
                        } else if (goodThingses.size() == 0) {
                            handler.obtainMessage(34).sendToTarget();
                        } else {
                            handler.obtainMessage(33).sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(36).sendToTarget();
            }
        });

        // 10 second timeout, zero retries and a backoff multiplier of 1, so a single slow attempt
        // fails straight to the error listener.
        request.setRetryPolicy(
                new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        queue.add(request);
    }

    /*收藏的*/
    void loadCollectData() {
        // A null parse posts 130 with the raw response attached, an empty list also posts 130, and
        // a non-empty list posts 129, which builds the strip. A successful collect in the cart
        // adapter calls this method again.
        StringRequest request = new StringRequest("https://api.shop.example/v3/profile/list-crm-user-like-mall-product.html?fields=id&expand=mallProduct&access-token=" + token,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dataSource = CollectJsonAnaly.analyCollectList(response);
                        if (dataSource == null) {
                            handler.obtainMessage(130, response).sendToTarget();
                        } else if (dataSource.size() == 0) {
                            handler.obtainMessage(130).sendToTarget();
                        } else {
                            handler.obtainMessage(129).sendToTarget();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(131).sendToTarget();
            }
        });

        request.setRetryPolicy(
                new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        queue.add(request);
    }

    /*获取为你推荐的数据*/
    void getmayLikedata() {
        // Runs only from Handler message 33, so goodThingses is non-null and non-empty here. The
        // list is rebuilt from scratch on each call.
        products = new ArrayList<>();
        for (int i = 0; i < goodThingses.size(); i++) {/*循环取出*/
            GoodThings goodThings = goodThingses.get(i);
            if (goodThings.getReferenceTable().equals("MallProduct")) {/*只要是网络商品*/
                products.add(goodThings.getPopular());
            }

        }
        initMayLile();
    }

    /**
     * Sums the measured height of every item view plus one divider between each pair, so the list
     * shows all rows without scrolling inside its parent. For example, 3 rows of 200 px with a 2
     * px divider give 600 + 2 × 2 = 604 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0, so each row reports its
            // natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);

    }

    /********************组件初始化声明**********************************/
    void init() {
        shopCartShowUtil = new ShopCartShowUtil(context);
        commonBottom.config(this, AtyComBtmView.ShopCartIndex);
        dialogUtil = new DialogUtil(context);
        if (queue == null) {
            // Created once so that repeated init calls share a single queue and its worker
            // threads.
            queue = Volley.newRequestQueue(context);
        }
        isEdit = false;
        userInfoDao = new UserInfoDao(context);
        getToken();
        // With a token the cart is fetched; without one, login is launched and goLogin stops the
        // following onRestart from calling init a second time.
        if (!TextUtils.isEmpty(token)) {
            network();
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivityForResult(intent, GO_LOGIN);
            goLogin = true;
        }
        // The collected and recommendation loads run whether or not the user is logged in; the
        // collect URL then carries the empty token.
        loadCollectData();
        loadMayLikeData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge from the stored count, which showEmpty, setDynamicData and onPause
        // write.
        int number = shopCartShowUtil.getNumber();
        commonBottom.setNumber(number);
    }

    /*获取购物车数据*/
    void network() {
        // A null parse posts 3, which is treated as an expired login; an empty cart posts 2, a
        // non-empty cart posts 1, and a network error posts 4.
        String url = "https://api.shop.example/v3/cart/list-cart.html?access-token=" + token;
        // The logged URL leaves out the token.
        Log.i("-----------url", "https://api.shop.example/v3/cart/list-cart.html");
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("------shopcart", response);
                        shopCartItems = ShopCartJsonAnaly.analyShopCartList(response);
                        if (shopCartItems == null) {
                            handler.obtainMessage(3).sendToTarget();

                        } else if (shopCartItems.size() == 0) {
                            handler.obtainMessage(2).sendToTarget();
                        } else {
                            handler.obtainMessage(1).sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(4).sendToTarget();
            }
        });

        request.setRetryPolicy(
                new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        queue.add(request);
    }

    /**
     * 在离开此页面的时候调用
     * 把购物车数据存回服务器
     **/
    @Override
    protected void onPause() {
        // Saves the entry count for the badge and pushes the adapter's list to the server when the
        // user leaves the screen.
        super.onPause();
        if (!isEmpty) {
            if (adapter == null) {
                // Pausing before any cart response (for example while the login screen is open)
                // has no adapter to read, so nothing is saved.
                return;//unhave executing init,when pause will be crash;
            }
            List<OrderDetail> list = adapter.getDataSource();
            shopCartShowUtil.saveNumber(list.size());
            // Entries left means replace the server cart with them; none left (all deleted in edit
            // mode) means delete the server cart entirely.
            if (list.size() > 0) {
                batchShopCart();
            } else {
                clearShopCart();
            }
        }

    }

    /*把用户所有的购物车数据保存*/
    void batchShopCart() {
        // Builds one JSON object per entry holding its SKU id and quantity, and sends the array as
        // the omSaleOrderDetail query parameter.
        JSONArray jsonArray = new JSONArray();
        try {
            List<OrderDetail> list = adapter.getDataSource();
            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mallProductSkuId", list.get(i).getProductSku().getId());
                jsonObject.put("quantity", list.get(i).getQuantity());
                jsonArray.put(jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both listeners are empty and no retry policy is set, so Volley's default policy applies
        // and the result is never checked.
        StringRequest request = new StringRequest("https://api.shop.example/v3/cart/set-cart-batch.html?access-token=" + token + "&omSaleOrderDetail=" + jsonArray.toString(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String s) {

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        queue.add(request);
    }

    /*清空购物车时，那购物车的所有数据提交到服务器*/
    void clearShopCart() {
        // Sends only the token, so the server-side delete covers the whole cart; both the response
        // and any error are ignored.
        StringRequest request = new StringRequest("https://api.shop.example/v3/cart/delete-cart-batch.html?access-token=" + token,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String s) {


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        queue.add(request);
    }

    /*去库存接口*/
    void getStock(final ArrayList<OrderDetail> beans) {
        // beans must be non-empty, as onClick ensures. The loop appends every id but the last
        // followed by a comma, then the last id, so ids "5" and "9" give "[5,9]".
        dialogUtil.showDialog(getString(R.string.loading));
        StringBuffer buffer = new StringBuffer();
        try {
            buffer.append("[");
            for (int i = 0; i < beans.size() - 1; i++) {
                String id = beans.get(i).getProductSku().getId();
                buffer.append(id + ",");
            }
            String id = beans.get(beans.size() - 1).getProductSku().getId();
            buffer.append(id);
            buffer.append("]");

        } catch (Exception e) {
        }

        // recorde collects sold-out entries (stock 0 or less) and list collects entries still in
        // stock.
        final ArrayList<OrderDetail> recorde = new ArrayList<>();
        final ArrayList<OrderDetail> list = new ArrayList<>();
        String url = "https://api.shop.example/v4/wms/list-mall-product-sku-stock.html?mallProductSkuIds=" + buffer.toString();
        Log.i("=-----", url);
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dialogUtil.cancelDialog();
                        // A response that is not OK only closes the dialog, and settlement does
                        // not continue.
                        if (BaseJsonAnaly.analyOK(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject mallProductSkuStock = data.getJSONObject("mallProductSkuStock");
                                // Each key of the stock object is a SKU id. The matching cart
                                // entry gets the new stock value and goes into one of the two
                                // groups, and break stops at the first entry with that SKU.
                                Iterator it = mallProductSkuStock.keys();
                                while (it.hasNext()) {
                                    String key = (String) it.next();
                                    // 在整个购物车里找到这个 sku，按库存分成无货和有货两组
                                    for (int i = 0; i < shopCartItems.size(); i++) {
                                        if (shopCartItems.get(i).getProductSku().getId().equals(key)) {
                                            shopCartItems.get(i).getProductSku().setStock(mallProductSkuStock.getString(key));
                                            if (Integer.parseInt(mallProductSkuStock.getString(key)) <= 0) {
                                                recorde.add(shopCartItems.get(i));
                                                break;
                                            } else {
                                                list.add(shopCartItems.get(i));
                                                break;
                                            }
                                        }

                                    }

                                }
                                // For example, if A has stock 3 and B has stock 0, recorde is [B]
                                // and list is [A], so the popup shows B and its confirm button
                                // proceeds with A alone.
                                if (recorde.size() > 0) {
                                    mShowDialog(recorde, list);
                                } else {
                                    // With nothing sold out, the full selection is passed to the
                                    // order screen with action "create".
                                    Intent intent = new Intent(context, OrderDetailAty.class).putExtra("action", "create").putParcelableArrayListExtra("details", beans);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_from_right_fast,
                                            R.anim.slide_out_to_left_fast);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialogUtil.cancelDialog();
            }
        });

        request.setRetryPolicy(
                new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        queue.add(request);
    }

    /**
     * beans are the sold-out entries shown in the popup; list holds the in-stock entries that
     * confirm passes on to order creation.
     */
    void mShowDialog(final ArrayList<OrderDetail> beans, final ArrayList<OrderDetail> list) {
        View popLayout = LayoutInflater.from(context).inflate(R.layout.shopcart_nostock_pop_layout, null);
        CustomListView listView = (CustomListView) popLayout.findViewById(R.id.listView);
        View confirm = popLayout.findViewById(R.id.confirm);
        View cancel = popLayout.findViewById(R.id.cancle);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return beans.size();
            }

            @Override
            public Object getItem(int i) {
                return beans.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                View item = LayoutInflater.from(context).inflate(R.layout.shopcart_nostock_listitem, null);
                ImageView image = (ImageView) item.findViewById(R.id.image);
                TextView name = (TextView) item.findViewById(R.id.name);
                TextView price = (TextView) item.findViewById(R.id.price);
                TextView color = (TextView) item.findViewById(R.id.color);
                TextView size = (TextView) item.findViewById(R.id.size);

                OrderDetail bean = beans.get(i);
                ImageLoader.getInstance().displayImage(bean.getProductSku().getProduct().getCover() != null ? bean.getProductSku().getProduct().getCover().getAbsoluteMediaUrl() : null, image);
                name.setText(bean.getProductSku().getProduct().getName());
                // The cast drops the decimals, so a price of 99.9 shows as 99 after the currency
                // sign.
                price.setText(getString(R.string.rmb) + (int) bean.getPrice());
                color.setText(bean.getProductSku().getBaseColor());
                size.setText(bean.getProductSku().getSize());
                return item;
            }
        });
        // The popup is as wide as the window and half its height; it is shown from the bottom
        // edge, lifted by a quarter of the window height. On a 1920 px tall window it is 960 px
        // high and lifted 480 px.
        final PopupWindow popupWindow = new PopupWindow(popLayout,
                AppUtil.getWindowWidth(context), AppUtil.getWindowHeight(context) / 2);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // If every selected entry was sold out, confirm only shows the "choose a product"
                // toast.
                if (list.size() == 0) {
                    ToastUtil.showShort(context, getString(R.string.please_choose_product));
                } else {
                    Intent intent = new Intent(context, OrderDetailAty.class).putExtra("action", "create").putParcelableArrayListExtra("details", list);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right_fast,
                            R.anim.slide_out_to_left_fast);
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.PopAlphaAnima);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(shopCartSettlement, Gravity.BOTTOM, 0, (AppUtil.getWindowHeight(context) / 4));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 20% while the popup is open; onDismiss restores it to full
        // opacity.
        lp.alpha = 0.2f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                // The stock values written onto the SKUs in getStock are shown once the list
                // refreshes, and the total is recomputed.
                adapter.notifyDataSetChanged();
                setTotal();
            }
        });
    }

    /**
     * Stores and shows a badge count of 0, hides the edit button and shows the empty-cart image.
     */
    void showEmpty() {
        int number = 0;
        shopCartShowUtil.saveNumber(number);
        commonBottom.setNumber(number);
        shopCartRight.setVisibility(View.GONE);
        shopCartEmptyImage.setVisibility(View.VISIBLE);
    }

    void showInfo() {
        shopCartEmptyImage.setVisibility(View.GONE);
        shopCartRight.setVisibility(View.VISIBLE);
    }

    /**
     * Position of the entry being edited, set in onModify and used when the popup reports the new
     * choice.
     */
    int modifyIndex;

    void initList() {
        // The adapter wraps shopCartItems. Its total callback recomputes the price, and its
        // collect callback reloads the collected strip.
        adapter = new ShopCartListAdp(context, shopCartItems, isEdit, new ShopCartListAdp.IschangeTotalPrice() {
            @Override
            public void change() {
                setTotal();
            }
        }, queue, new ShopCartListAdp.ShopCartListCollectSuccess() {/*收藏成功那界面要刷新*/
            @Override
            public void collectSuccess() {
                loadCollectData();
            }
        });
        // Every SKU id starts out selected, so the first total and settlement include the whole
        // cart; because the selection is keyed by SKU id, entries that share a SKU are selected
        // together.
        ArrayList<String> select = new ArrayList<>();
        for (int i = 0; i < adapter.getDataSource().size(); i++) {
            select.add(adapter.getDataSource().get(i).getProductSku().getId());
        }
        adapter.setSelect(select);
        shopCartList.setAdapter(adapter);
        // Must run after setAdapter, because the height is measured from the adapter's item views.
        setListViewHeightBasedOnChildren(shopCartList);
        adapter.setOnModifyShopCartListener(this);
        setTotal();
    }

    void setDynamicData() {
        // Counts entries, not quantities: two entries with quantities 3 and 1 give a badge of 2.
        int number = adapter.getDataSource().size();
        shopCartShowUtil.saveNumber(number);
        commonBottom.setNumber(number);
    }

    /**
     * Adds price × quantity for each selected entry. For example, a selected 19.9 × 2 plus 5 × 1
     * gives 44.8, and unselected entries add nothing.
     */
    void setTotal() {
        double total = 0;
        for (int i = 0; i < adapter.getDataSource().size(); i++) {
            if (adapter.getSelect().contains(adapter.getDataSource().get(i).getProductSku().getId())) {
                total = total + adapter.getDataSource().get(i).getPrice() * adapter.getDataSource().get(i).getQuantity();
            }
        }
        shopCartTotal.setText(getString(R.string.rmb) + DataUtil.formatDouble(total));
    }

    /********************监听回调声明**********************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login that left a non-empty token reloads the screen; a cancelled
        // login or a missing token sends the user to the home screen.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == GO_LOGIN) {
            getToken();
            if (!TextUtils.isEmpty(token)) {
                init();
            } else {
                goHome();
            }
        } else {
            goHome();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopCartRight:
                // Edit mode is ignored until the cart has loaded.
                if (adapter == null) {
                    break;
                }
                isEdit = !isEdit;
                if (isEdit) {
                    shopCartRight.setText(R.string.complete);
                } else {
                    shopCartRight.setText(R.string.edit);
                    // When leaving edit mode after every entry was deleted, the empty state is
                    // shown and the total is recomputed.
                    if (shopCartItems.size() == 0) {
                        showEmpty();
                    }
                    setTotal();
                }
                // The adapter gets the new mode, and the badge is refreshed from the adapter's
                // current entry count.
                adapter.setIsEdit(isEdit);
                setDynamicData();
                break;
            case R.id.shopCartSettlement:
                if (adapter != null) {
                    ArrayList<String> select = adapter.getSelect();
                    ArrayList<OrderDetail> beans = (ArrayList<OrderDetail>) adapter.getDataSource();
                    ArrayList<OrderDetail> list = new ArrayList<>();
                    // Keeps the selected entries in display order; the stock check then runs on
                    // them.
                    for (int i = 0; i < beans.size(); i++) {
                        OrderDetail orderDetail = beans.get(i);
                        if (select.contains(orderDetail.getProductSku().getId())) {
                            list.add(orderDetail);
                        }
                    }

                    if (list.size() == 0) {
                        ToastUtil.showShort(context, getString(R.string.please_choose_product));

                    } else {
                        getStock(list);
                    }
                }
                break;
            case R.id.backlayout:
                // After finish the switch falls through to default, which does nothing.
                finish();
            default:
                break;
        }
    }

    /*修改购物车，去选择颜色尺码等来进行修改购物车*/
    @Override
    public void onModify(OrderDetail orderDetail, int index) {
        // Called by the adapter when an entry's color or size is to be changed. The index is kept
        // for the popup callback, and the popup is prefilled with the current entry before the
        // product's options are loaded.
        modifyIndex = index;
        joinInShopCartView = new JoinInShopCartView(context);
        joinInShopCartView.setOrderDetail(orderDetail);
        String id = orderDetail.getProductSku().getProduct().getId();
        getShopCartInfo(id);
    }

    JoinInShopCartView joinInShopCartView;

    void getShopCartInfo(String id) {
        dialogUtil.showDialog(getString(R.string.loading));
        // Loads the product's colors, sizes, SKU map and stock. A parsed detail posts 65, a failed
        // parse posts 67, and a network error posts 68; no retry policy is set, so Volley's
        // default applies.
        String url = "https://api.shop.example/v3/mall/view-mall-product.html?fields=id&expand=color,size,mallProductSkuMap,mallProductSkuStock&mallProductId=" + id;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                bean = GoodsJsonAnaly.analyGoodDetail(res);

                if (bean != null) {
                    handler.obtainMessage(65).sendToTarget();
                } else {
                    handler.obtainMessage(67).sendToTarget();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        queue.add(request);
    }

    void updateShopCartPop() {
        // Runs from Handler message 65, so bean holds the freshly loaded detail.
        joinInShopCartView.setDynamicData(bean.getSizes(), bean.getColors());
        joinInShopCartView.setSkuInfo(bean.getMallProductSkuMap(), bean.getMallProductSkuStock());
        joinInShopCartView.showAtLocation(findViewById(R.id.shopCartHasDataLayout));
        joinInShopCartView.setBlur();
        joinInShopCartView.setJoinCallBackListener(new JoinInShopCartView.JoinCallBackListener() {
            @Override
            public void joinInfo(OrderDetail orderDetail) {
                // The chosen SKU replaces the entry at the position saved in onModify, and the
                // list is redrawn.
                shopCartItems.set(modifyIndex, orderDetail);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /*返回*/
    long mBackPressed;
    static final int TIME_INTERVAL = 1500;// # milliseconds, desired time passed between two back presses.

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a "from" extra, back needs two presses within 1500 ms. For example, presses at
        // 10000 and 11200 ms finish the activity (10000 + 1500 ≥ 11200), while a second press at
        // 11600 shows the toast again and restarts the window.
        if (TextUtils.isEmpty(from)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mBackPressed + TIME_INTERVAL >= System.currentTimeMillis()) {
                    finish();
                } else {
                    ToastUtil.showShort(context, getResources().getString(R.string.press_an_exit));
                    mBackPressed = System.currentTimeMillis();
                    // Returning true consumes the first press so the system does not close the
                    // screen.
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        // false leaves the key event to the default handling.
        return false;
    }

    void goHome() {
        // Used when login is cancelled or yields no token: opens the home screen and finishes this
        // one with a fade.
        Intent intent = new Intent(context, JinJiAty.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Created on the main thread during construction, so every network callback's message runs on
     * the UI thread; each message first closes the loading dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            dialogUtil.cancelDialog();
            switch (msg.what) {
                case 65://有color size id等信息，需要重新布局
                    updateShopCartPop();
                    break;
                case 67:
                    ToastUtil.showShort(context, R.string.to_get_data_failure);
                    break;
                case 1:// 购物车有数据
                    // The list is built before setDynamicData, because that method reads the
                    // adapter's entry count.
                    isEmpty = false;
                    showInfo();
                    initList();
                    setDynamicData();
                    break;
                case 2:// 购物车为空
                    isEmpty = true;
                    showEmpty();
                    // The adapter is still created over the empty list, so settlement clicks and
                    // setTotal have one to read.
                    initList();
                    break;
                case 3:// 购物车数据解析失败，重新登录
                    ToastUtil.showShort(context, R.string.to_get_data_failure);
                    ToastUtil.showShort(context, R.string.login_again);
                    // goLogin makes the following onRestart skip init; onActivityResult decides
                    // whether to reload.
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivityForResult(intent, GO_LOGIN);
                    goLogin = true;
                    break;
                // Network failures of the product detail, cart, recommendation and collect
                // requests all show the same network error toast.
                case 68:
                case 4:
                case 36:
                case 131:
                case 83:
                    ToastUtil.showNetError(context);
                    break;
                case 33:// 为你推荐数据获取成功
                    getmayLikedata();
                    break;
                case 129:// 收藏数据获取成功
                    initCollect();
                    break;
                case 81:
                    // Adds one to the stored badge count without touching the bottom bar.
                    int number = shopCartShowUtil.getNumber();
                    number++;
                    shopCartShowUtil.saveNumber(number);
                    break;
                case 82:
                    ToastUtil.showShort(context, R.string.modify_failed);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so that no further queued requests run after the activity
        // is gone.
        queue.stop();
    }
}
