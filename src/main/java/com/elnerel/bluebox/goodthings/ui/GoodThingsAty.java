/*
 * Shows the goods home screen. It fetches the home module list and sorts it into three groups:
 * products, channel tags and brands. Each group fills its own grid inside a header view, and a
 * paged list of all products fills the grid below the header and grows as the user scrolls to the
 * end. Network callbacks route UI work through one Handler by message code, and when a request
 * fails or returns nothing, the Handler rebuilds the screen from the last response cached under a
 * fixed key. Searches, taps and the "all" links open other activities, and a second back press
 * within the interval closes the activity.
 */
package com.elnerel.bluebox.goodthings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.MallProductTag;
import com.elnerel.bluebox.common.sqlite.dao.ListCacheDao;
import com.elnerel.bluebox.common.ui.NewSearchAty;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.view.AtyComBtmView;
import com.elnerel.bluebox.common.view.CustomGridView;
import com.elnerel.bluebox.common.view.HeaderGridView;
import com.elnerel.bluebox.goodthings.adapter.GoodsListAdp;
import com.elnerel.bluebox.goodthings.adapter.ModuleProductAdp;
import com.elnerel.bluebox.goodthings.adapter.ModuleProductBrandAdp;
import com.elnerel.bluebox.goodthings.adapter.ModuleProductChannelAdp;
import com.elnerel.bluebox.goodthings.bean.GoodThings;
import com.elnerel.bluebox.goodthings.bean.Goods;
import com.elnerel.bluebox.goodthings.bean.GoodsItem;
import com.elnerel.bluebox.goodthings.bean.ModuleProduct;
import com.elnerel.bluebox.goodthings.bean.ModuleProductBrand;
import com.elnerel.bluebox.goodthings.brand.ui.BrandListAty;
import com.elnerel.bluebox.goodthings.channel.ui.ChannelListAty;
import com.elnerel.bluebox.goodthings.json.GoodsJsonAnaly;
import com.elnerel.bluebox.shopcart.util.ShopCartShowUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 突出好东西页面
 */
public class GoodThingsAty extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Milliseconds allowed between two back presses for the second one to finish the activity (see
     * onKeyDown).
     */
    static final int TIME_INTERVAL = 1500;// 自定义按两次退出，再次按退出的时间间隔
    /**
     * Time in milliseconds of the last back press that showed the hint; it starts at 0, so the
     * first press only shows the hint.
     */
    long mBackPressed;
    Context context;
    /**
     * Header layout inflated in findViews that holds the search box, the filter icon and the three
     * module grids; showData adds it to headerGridView.
     */
    private View view;
    private HeaderGridView headerGridView;
    CustomGridView productGrid, productChannelGrid, productBrandGrid;
    TextView productAll, productChannelAll, productBrandAll;
    AtyComBtmView commonBottom;
    ModuleProductAdp productAdp;
    ModuleProductChannelAdp productChannelAdp;
    ModuleProductBrandAdp productBrandAdp;
    /**
     * Parsed home modules, from the network or the cache; showData splits them by reference table
     * into the three lists below.
     */
    ArrayList<GoodThings> goodThingses;
    ArrayList<ModuleProduct> products;
    ArrayList<MallProductTag> productChannels;
    ArrayList<ModuleProductBrand> productBrands;
    RequestQueue queue;
    /**
     * picWidth is half the screen width and is passed to every module adapter.
     */
    int screenWidth, picWidth;
    GoodsListAdp goodsListAdp;
    ShopCartShowUtil shopCartShowUtil;
    //搜索一下
    private RelativeLayout searchEditText;
    //创建一个搜索列表的小图片
    private ImageView fileterText;
    /**
     * Loading dialog shared by every request; handleMessage cancels it for each message, so any
     * result or failure clears it.
     */
    DialogUtil dialogUtil;
    DisplayImageOptions options;
    /**
     * Product list shown below the header; getGoods replaces it with page 1, message 33 appends
     * each later page, and the header grid click handler indexes into it.
     */
    ArrayList<GoodsItem> items;
    /**
     * Result of the last search; message 4097 reads its scheme.
     */
    Goods goods;
    /**
     * URL-encoded keyword stored as a query fragment by search, then passed to the list screen by
     * message 4097.
     */
    String searchTerms;
    /**
     * Local cache of raw responses under the keys goodthings (modules) and goodlist (product
     * list); each read or write is wrapped in open and close.
     */
    private ListCacheDao listCacheDao;
    /**
     * Last page fetched by loadMoreGoods, held here until message 33 appends it to items.
     */
    ArrayList<GoodsItem> goodsItems;
    //当前页码
    int currentPage;
    //totalCount总数据的个数，最后一页时判断
    int totalCount;
    //是否暂停加载更多
    boolean isLast;
    //从网络请求的数据为空时的次数
    int getgoodscount=0;
    /**
     * Request codes matched in onActivityResult, one for the detail screen opened from the product
     * grid and one for the search screen.
     */
    final int GO_DETAIL = 1;
    final int GO_SEARCH = 2;


    /**
     * Every network outcome in this class ends here as a message code. 2 retries the first page, 4
     * and 66 to 68 fall back to the cache, 33 appends a page, 65 shows the modules, and 4097 and
     * 4112 finish a search; the rest show error toasts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before any case, so every message, success or failure, ends the loading dialog.
            dialogUtil.cancelDialog();
            switch (msg.what) {
                case 2:
                    // Sent by getGoods when its response cannot be parsed; currentPage is 1 at
                    // that point, so page 1 is asked for again through the paging request, and its
                    // items are appended by message 33.
                    loadMoreGoods(currentPage);
                    break;

                case 4: {
                    // Fallback after getGoods fails: the product list is rebuilt from the response
                    // last stored under goodlist, or only a toast is shown when nothing is cached.
                    listCacheDao.open();
                    String goodlist = listCacheDao.getString("goodlist");
                    listCacheDao.close();
                    if (TextUtils.isEmpty(goodlist)) {
                        ToastUtil.showShort(context, getString(R.string.network_request_failure));
                        break;
                    }
                    Goods goods = GoodsJsonAnaly.analyGoodsList(goodlist);
                    items = goods.getItems();
                    goodsListAdp = new GoodsListAdp(context, items, options);
                    headerGridView.setAdapter(goodsListAdp);
                    break;
                }
                // 36 comes from the loadMoreGoods error listener.
                case 20:
                case 36:
                    ToastUtil.showNetError(context);
                    break;
                case 33:

                    // items is still null when the first page never loaded; the new page then
                    // becomes the whole list.
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    items.addAll(goodsItems);
                    if (  goodsListAdp == null) {
                        goodsListAdp = new GoodsListAdp(context, items, options);
                        headerGridView.setAdapter(goodsListAdp);
                    } else {
                        // Hands the extended list to the existing adapter instead of building a
                        // new one.
                        goodsListAdp.setDataSource(items);
                    }
                    // Re-enables the check in onScrollStateChanged, which set isLast to true when
                    // it started this page load.
                    isLast = false;
                    break;
                // 34 means the page came back empty, 35 that it could not be parsed or had no item
                // list; isLast stays true in these cases, so further scrolling asks for no more
                // pages.
                case 34:
                case 35:
                    ToastUtil.showShort(context, context.getString(R.string.to_get_data_failure));
                    break;
                case 65://请求到数据，可以显示界面
                    showData();
                    break;
                case 66://请求数据为空，使用本地缓存
                case 67://解析失败，使用本地缓存
                case 68://请求数据失败，使用本地缓存
                    // All three home-load failure codes share one fallback: the response last
                    // saved under goodthings is parsed and passed to showData, which then builds
                    // the header and requests the product list as on success.
                    listCacheDao.open();
                    String catchgoods = listCacheDao.getString("goodthings");
                    listCacheDao.close();
                    if(TextUtils.isEmpty(catchgoods)){
                        ToastUtil.showShort(context, getString(R.string.network_request_failure));
                        break;
                    }
                    goodThingses = GoodsJsonAnaly.analyGoodThings(catchgoods);
                    showData();

                    break;
                //展示搜索结果
                case 4097:
                    // A non-empty scheme is opened as a VIEW intent, and any exception from
                    // starting it is swallowed; otherwise the encoded keyword fragment goes to the
                    // list screen.
                    String scheme = goods.getScheme();
                    if (!TextUtils.isEmpty(scheme)) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)));
                        } catch (Exception e) {
                        }
                    } else {
                        startActivity(new Intent(GoodThingsAty.this, GoodsListAty.class).putExtra("searchTerms", searchTerms)
                                .putExtra("backName", getString(R.string.good_things)).putExtra("showBrand", false));
                    }
                    break;
                // Sent when a search returns no items, cannot be parsed, or fails on the network.
                case 4112:
                    ToastUtil.showShort(context, getString(R.string.searcherror));
                    break;


            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: setListener and init use the views found by findViews, and init
        // creates the queue, dialog and cache that loadData and its callbacks depend on.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.goodthings_aty);
        GAUtil.addToGA(this, R.string.good_things_activity);
        findViews();
        setListener();
        init();
        loadData();
    }

    void findViews() {
        headerGridView = (HeaderGridView) findViewById(R.id.goodsthings_gridview);
        // The module grids, search box and filter icon live in this inflated header layout, so
        // they are looked up on view; the main grid and bottom bar come from the activity layout.
        view = LayoutInflater.from(context).inflate(R.layout.fragment_good_things, null);
        productGrid = (CustomGridView) view.findViewById(R.id.productGrid);
        productAll = (TextView) view.findViewById(R.id.productAll);
        productChannelGrid = (CustomGridView) view
                .findViewById(R.id.productChannelGrid);
        productChannelAll = (TextView) view.findViewById(R.id.productChannelAll);
        productBrandGrid = (CustomGridView) view.findViewById(R.id.productBrandGrid);
        productBrandAll = (TextView) view.findViewById(R.id.productBrandAll);
        commonBottom = (AtyComBtmView) findViewById(R.id.commonBottom);
        searchEditText = (RelativeLayout) view.findViewById(R.id.searchEditText);
        fileterText = (ImageView) view.findViewById(R.id.fileterText);
    }

    void setListener() {
        productGrid.setOnItemClickListener(this);
        productAll.setOnClickListener(this);
        productChannelGrid.setOnItemClickListener(this);
        productChannelAll.setOnClickListener(this);
        productBrandGrid.setOnItemClickListener(this);
        productBrandAll.setOnClickListener(this);
        fileterText.setOnClickListener(this);

        searchEditText.setOnClickListener(this);


        headerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 减去头部视图占用的两个位置
                GoodsItem item = items.get(position - 2);

                String productId = item.getId();
                Intent intent = new Intent(context, GoodsDetailAty.class).putExtra(
                        "productId", productId).putExtra("from", "GoodThings");
                // Opened for result with GO_DETAIL so that onActivityResult can open a list screen
                // from what the detail returns.
                startActivityForResult(intent, GO_DETAIL);
            }
        });

        headerGridView.setOnScrollListener(this);
    }

    void init() {
        // Sets the search box and picWidth to half the screen width; for example, a 1080 px screen
        // gives 540. The image options scale exactly, decode as RGB_565 and cache on disk, and
        // every grid adapter shares them.
        shopCartShowUtil = new ShopCartShowUtil(context);
        commonBottom.config(this, AtyComBtmView.GoodThingsIndex);
        screenWidth = AppUtil.getWindowWidth(context);

        picWidth = screenWidth / 2 ;
        searchEditText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
        queue = Volley.newRequestQueue(context);

        dialogUtil = new DialogUtil(context);
        listCacheDao = new ListCacheDao(context);

        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)

                .resetViewBeforeLoading(false).cacheOnDisk(true).build();

    }


    protected void onResume() {
        // Refreshes the cart count in the bottom bar each time the screen returns to the front.
        super.onResume();
        int number = shopCartShowUtil.getNumber();
        commonBottom.setNumber(number);// 进入此界面时从新设置购物车数字
    }


    void loadData() {

        // Fetches the home module list and picks one handler code: 67 when parsing returns null,
        // 66 for an empty list, 65 otherwise. Only a non-empty result is saved under goodthings,
        // so a later fallback reads the last usable response.
        StringRequest requestGood = new StringRequest(
                "https://api.shop.example/v3/home/list-home-mall.html?fields=id,referenceTable,referenceId&expand=mallProductBrand,mallProductTag,mallProduct,mallProductSkuStock",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        goodThingses = GoodsJsonAnaly.analyGoodThings(response);
                        Log.i("------loadData", response);
                        if (goodThingses == null) {
                            handler.obtainMessage(67).sendToTarget();//解析失败
                        } else if (goodThingses.size() == 0) {
                            handler.obtainMessage(66).sendToTarget();//数据为空
                        } else {
                            handler.obtainMessage(65).sendToTarget();
                            listCacheDao.open();
                            listCacheDao.saveString("goodthings", response);
                            listCacheDao.close();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(68).sendToTarget();//请求数据错误

            }
        });
        // 10 second timeout with zero retries, so the backoff multiplier of 1 never comes into
        // play.
        requestGood.setRetryPolicy(new DefaultRetryPolicy(
                10000, 0,
                1.0F));
        queue.add(requestGood);
    }

    /**
     * 展示除好物推荐外的所有商品
     */
    void getGoods() {
        // Loads page 1 of all products and replaces the grid's adapter; showData calls it after
        // adding the header.
        dialogUtil.showDialog(getString(R.string.loading));
        // Resets paging so that later scroll loads ask for page 2, 3 and so on.
        currentPage = 1;
        StringRequest request = new StringRequest("https://api.shop.example/v4/mall/list-mall-product.html?sortField=created_at&fields=id,name,salePrice,originalPrice&expand=cover",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The success path sets the adapter directly without sending a message, so
                        // the dialog has to be cancelled here.
                        dialogUtil.cancelDialog();
                        Goods goods = GoodsJsonAnaly.analyGoodsList(response);
                        if (goods == null) {
                            // Counts consecutive unparseable replies; a successful parse resets it
                            // to 0.
                            getgoodscount++;
                            handler.obtainMessage(2).sendToTarget();
                        } else {

                            totalCount = goods.getMeta().getTotalCount();
                            items = goods.getItems();

                            // When page 1 already holds every item, for example totalCount 12 with
                            // 12 items, isLast keeps the scroll listener from asking for more;
                            // otherwise the next load asks for page 2.
                            if (totalCount == items.size()) {
                                isLast = true;
                            } else {
                                isLast = false;
                            }

                            goodsListAdp = new GoodsListAdp(context, items, options);
                            headerGridView.setAdapter(goodsListAdp);
                            getgoodscount = 0;
                            listCacheDao.open();
                            listCacheDao.saveString("goodlist", response);
                            listCacheDao.close();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialogUtil.cancelDialog();
                // Falls back to the cached goodlist response through message 4.
                handler.obtainMessage(4).sendToTarget();

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, 0,
                1.0F));
        queue.add(request);
    }


    void loadMoreGoods(int page) {
        dialogUtil.showDialog(getString(R.string.loading));
        // Fetches one page, with page as the page query parameter, and only routes the outcome: 33
        // when there are items, 34 for an empty page, 35 when parsing or the item list fails, 36
        // on a network error. The page waits in goodsItems for the handler to append it.
        StringRequest request = new StringRequest(
                "https://api.shop.example/v4/mall/list-mall-product.html?sortField=created_at&fields=id,name,salePrice,originalPrice&expand=cover&page=" + page, //所有商品全部展示
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Goods goods = GoodsJsonAnaly.analyGoodsList(response);
                        if (goods == null) {
                            handler.obtainMessage(35).sendToTarget();
                        } else {
                            goodsItems = goods.getItems();

                            if (goodsItems == null) {
                                handler.obtainMessage(35).sendToTarget();
                            } else if(goodsItems.size()==0){
                                handler.obtainMessage(34).sendToTarget();
                            }else {
                                handler.obtainMessage(33).sendToTarget();
                            }

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(36).sendToTarget();

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, 0,
                1.0F));
        queue.add(request);
    }

    void search(String searchTerms) {
        // The parameter shadows the field of the same name, so the encoded keyword is stored
        // through this. If encoding throws, the unencoded text is used.
        dialogUtil.showDialog(getString(R.string.loading));
        try {
            searchTerms = URLEncoder.encode(searchTerms, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.searchTerms = "&keyword=" + searchTerms;
        StringRequest request = new StringRequest("https://api.shop.example/v3/search/search-mall-product.html?fields=id,name,salePrice,originalPrice&expand=cover,mallProductSkuStock" +
                this.searchTerms,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("-------search", response);
                        goods = GoodsJsonAnaly.analyGoodsList(response);
                        if (goods == null || goods.getItems() == null || goods.getItems().size() == 0) {
                            handler.obtainMessage(4112).sendToTarget();
                        } else {
                            handler.obtainMessage(4097).sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(4112).sendToTarget();
            }
        });

        // 15 second timeout, no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                1.0F));
        queue.add(request);
    }

    void showData() {
        // Splits the modules by reference table: MallProduct entries become products,
        // MallProductTag entries become channels, and any other value is treated as a brand. A
        // grid gets an adapter only when its list is non-empty; then the header is added and the
        // product list is requested.
        products = new ArrayList<ModuleProduct>();
        productChannels = new ArrayList<MallProductTag>();
        productBrands = new ArrayList<ModuleProductBrand>();

        for (int i = 0; i < goodThingses.size(); i++) {
            GoodThings goodThings = goodThingses.get(i);
            if (goodThings.getReferenceTable().equals("MallProduct")) {
                products.add(goodThings.getPopular());

            } else if (goodThings.getReferenceTable().equals("MallProductTag")) {
                productChannels.add(goodThings.getTag());

            } else {
                productBrands.add(goodThings.getBrand());

            }
        }

        if (products.size() > 0) {
            productAdp = new ModuleProductAdp(context, products, picWidth,
                    options);
            productGrid.setAdapter(productAdp);

        }
        if (productChannels.size() > 0) {
            productChannelAdp = new ModuleProductChannelAdp(context,
                    productChannels, picWidth, options);
            productChannelGrid.setAdapter(productChannelAdp);

        }

        if (productBrands.size() > 0) {
            productBrandAdp = new ModuleProductBrandAdp(context, productBrands, picWidth,
                    options);
            productBrandGrid.setAdapter(productBrandAdp);

        }


        headerGridView.addHeaderView(view);
        getGoods();

    }

    @Override
    public void onClick(View v) {
        // The filter icon and the all-products link both open the full list with empty search
        // terms, and the filter icon also passes a nextaty extra. The brand and channel links open
        // their own list screens. The search box waits for a keyword in onActivityResult instead
        // of sliding in.
        switch (v.getId()) {

            case R.id.fileterText://创建一个小图标点击可以跳转
                startActivity(new Intent(context, GoodsListAty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("backName", getString(R.string.good_things))
                        .putExtra("showBrand", false)
                        .putExtra("searchTerms", "").putExtra("nextaty","nextaty"));
                overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);
                break;
            case R.id.searchEditText:
                startActivityForResult(new Intent(context, NewSearchAty.class), GO_SEARCH);
                break;
            case R.id.productAll:
                startActivity(new Intent(context, GoodsListAty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("backName", getString(R.string.good_things))
                        .putExtra("showBrand", false)
                        .putExtra("searchTerms", ""));
                overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);
                break;
            case R.id.productBrandAll:
                startActivity(new Intent(context, BrandListAty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);
                break;
            case R.id.productChannelAll:
                startActivity(new Intent(context, ChannelListAty.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A detail screen may return search terms and a brand flag, which open a list screen; the
        // search screen returns a keyword that is passed to search. Both paths need RESULT_OK and
        // a non-null intent.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GO_DETAIL && resultCode == RESULT_OK && null != data) {
            Bundle extras = data.getExtras();
            String searchTerms = extras.getString("searchTerms");
            boolean showBrand = extras.getBoolean("showBrand");
            startActivity(new Intent(this, GoodsListAty.class).putExtra("searchTerms", searchTerms).putExtra("showBrand", showBrand));
        }
        if (requestCode == GO_SEARCH && resultCode == RESULT_OK && null != data) {
            Bundle extras = data.getExtras();
            if(extras!=null){
                String searchTerms = extras.getString("searchTerms");
                search(searchTerms);
            }

        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on which module grid was tapped. Products open the detail screen by position.
        // Channels and brands build a tag or brand id query fragment from the entry at the row id
        // and open the channel list, with showBrand true only for brands.
        switch (parent.getId()) {
            case R.id.productGrid:

                String productId = products.get(position).getId();
                Intent intent = new Intent(context, GoodsDetailAty.class).putExtra(
                        "productId", productId).putExtra("from", "GoodThings");
                startActivity(intent);
                break;
            case R.id.productChannelGrid:

                String searchTerms = "&mallProductTagId="
                        + productChannels.get((int) id).getId();
                Intent intent2 = new Intent(context, GoodsListChannelAty.class)
                        .putExtra("backName", getString(R.string.good_things))
                        .putExtra("showBrand", false)
                        .putExtra("searchTerms", searchTerms);
                startActivity(intent2);
                break;
            case R.id.productBrandGrid:

                String searchTerms3 = "&mallProductBrandId="
                        + productBrands.get((int) id).getId();
                Intent intent3 = new Intent(context, GoodsListChannelAty.class)
                        .putExtra("backName", getString(R.string.good_things))
                        .putExtra("showBrand", true)
                        .putExtra("searchTerms", searchTerms3);
                startActivity(intent3);
                break;
            default:
                break;
        }
        // Runs after every tap, including taps on grids not matched above.
        overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);
    }

    /**
     * A back press more than TIME_INTERVAL after the last hint shows the hint again and consumes
     * the key; a press within it finishes the activity. For example, presses at 10000 and 11000 ms
     * finish, while presses at 10000 and 12000 ms show the hint twice. Other keys and the
     * finishing press return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if ((mBackPressed + TIME_INTERVAL) < System.currentTimeMillis()) {
                ToastUtil.showShort(context, getResources().getString(R.string.press_an_exit));
                mBackPressed = System.currentTimeMillis();
                return true;
            } else {
                this.finish();
            }
        }
        return false;
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley request queue's dispatchers when the activity ends.
        queue.stop();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:// 滑动停止
                if (!isLast) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        isLast = true;

                        //循环请求网络筛选数据
                        if (items.size() < totalCount) {
                            loadMoreGoods(++currentPage);
                        } else {
                            ToastUtil.showShort(context, R.string.all_data_has_been_loaded);
                        }
                    }
                }

                break;
            default:
                break;
        }
    }


    /**
     * Required by the scroll listener interface; paging relies only on the idle state.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

}
