/*
 * Shows a filter panel over a product list that narrows results by brand, class, sale price range
 * and keyword, then hands the chosen query string back to the caller. On start it asks a search
 * endpoint for the available criteria using the incoming searchTerms, and a Handler turns each
 * Volley outcome into a message code that either builds the lists (first load) or refreshes them.
 * Every change of brand, class, price or keyword sets a has* flag, rebuilds searchTerms with
 * builderTerms and requests again, so the other lists follow the current selection. Confirming
 * saves the selections to FilterSharedPreferences, which initSelected reads back on a later open
 * when searchTerms is non-empty; closing returns RESULT_CANCELED.
 */
package com.elnerel.bluebox.goodthings.filter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.view.DoubleSeekBar;
import com.elnerel.bluebox.goodthings.filter.adapter.FilterBrandListAdp;
import com.elnerel.bluebox.goodthings.filter.adapter.FilterClassifyListAdp;
import com.elnerel.bluebox.goodthings.filter.adapter.FilterKeyWordListAdp;
import com.elnerel.bluebox.goodthings.filter.bean.Criteria;
import com.elnerel.bluebox.goodthings.filter.bean.MallProductBrandCriteria;
import com.elnerel.bluebox.goodthings.filter.bean.MallProductClassCriteria;
import com.elnerel.bluebox.goodthings.filter.bean.MallProductKeywordCriteria;
import com.elnerel.bluebox.goodthings.filter.bean.MallProductSalePriceCriteria;
import com.elnerel.bluebox.goodthings.filter.json.FilterJsonAnaly;
import com.elnerel.bluebox.goodthings.filter.util.FilterSharedPreferences;
import com.elnerel.bluebox.goodthings.ui.GoodsDetailAty;
import com.elnerel.bluebox.goodthings.ui.GoodsListAty;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 商品列表页的筛选菜单
 *
 */

public class FilterAty extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, DoubleSeekBar.OnSeekBarChangeListener, TextWatcher {
    /**
     * Set to this activity in onCreate and used for the Volley queue, dialogs, toasts and
     * adapters.
     */
    Context context;

    //各种筛选按钮
    TextView filterBrand, filterClassify, filterPrice, filterKeyword;
    ImageView filterClose;
    View filterLayout;
    EditText filterKeyWordInput;//关键词
    Button filterPriceReset, filterOK;//重置按钮、确定按钮

    //品牌、标签列表
    GridView filterList;
    private ListView filterworldList;
    //价格
    View filterPriceLayout;
    TextView filterPriceLow, filterPriceHigh;
    DoubleSeekBar doubleSeekBar;

    //三个筛选列表
    FilterBrandListAdp brandListAdp;
    FilterClassifyListAdp classifyListAdp;
    FilterKeyWordListAdp keyWordListAdp;
    //各项筛选的原数据
    ArrayList<MallProductBrandCriteria> brandCriterias;
    ArrayList<MallProductClassCriteria> classCriterias;
    ArrayList<MallProductKeywordCriteria> keywordCriterias;
    MallProductSalePriceCriteria priceCriteria;
    /**
     * Latest successfully parsed criteria; null until a response parses, and replaced only on a
     * non-null parse, so a failed parse keeps the previous data for the update methods.
     */
    Criteria criteria;

    //各项筛选已经选中的项
    String selectBrandId;
    /**
     * Ids of the chosen brand and class; choosing an "all" entry stores its empty id, but the
     * matching has* flag is then false so builderTerms leaves it out.
     */
    String selectClassifyId;
    /**
     * Price range sent as salePriceLow and salePriceHigh; filled from the server on load and in
     * updatePrice, from preferences in initSelected, or from the seek bar.
     */
    int lowPrice, highPrice;

    //搜索参数
    String searchTerms;

    /**
     * Tab codes held in currFilter; updateData uses them to decide which lists to refresh and
     * onItemClick which list a click belongs to.
     */
    final int FILTER_BRAND = 0;
    final int FILTER_CLASSIFY = 1;
    final int FILTER_PRICE = 2;
    final int FILTER_KEYWORD = 3;
    /**
     * Defaults to brand, but initData switches to the keyword tab after the first load.
     */
    int currFilter = FILTER_BRAND;//当前选中的筛选项,默认为品牌

    //标记筛选项是否被选中
    boolean hasBrand, hasClassify, hasPrice, hasKeyword;
    //关键词
    String keyword;
    /**
     * Passed to network so its callbacks can tell a first load from a refresh and send the
     * matching message code.
     */
    final int STATUS_INIT = 0;//标记，表示是网络请求状态
    final int STATUS_UPDATE = 1;//标记，表示是更新筛选数据
    DisplayImageOptions options;
    RequestQueue queue;
    DialogUtil dialogUtil;

    /**
     * Stores the last confirmed brand, class and price; written only by saveTerms and read only by
     * initSelected.
     */
    FilterSharedPreferences filterSharedPreferences;

    /**
     * 当为品牌、分类更新时要交换到主线程更新数据
     */
    Handler handler = new Handler() {
        // Runs on the thread that created the activity, so the UI can be touched here. Codes: 1
        // first load parsed, 3 first load unparsable, 4 first load network error, 17 refresh
        // parsed, 19 refresh unparsable, 20 refresh network error.
        public void handleMessage(Message msg) {
            // Closes the loading dialog whatever the outcome, so an error does not leave it on
            // screen.
            dialogUtil.cancelDialog();
            switch (msg.what) {
                case 1://网络请求成功且解析成功,初始化三个筛选项
                    initData();
                    break;
                case 19://刷新解析失败
                    updateFail();
                    break;
                case 17://刷新成功
                    updateData();
                    break;
                case 3://第一次加载，解析失败
                    ToastUtil.showShort(context, R.string.to_get_data_failure);
                    break;
                case 4://第一次加载，网络请求失败
                    ToastUtil.showNetError(context);
                    break;
                case 20://刷新，网络请求失败
                    ToastUtil.showNetError(context);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Views are looked up before listeners are attached, and init starts the request last so the
     * views exist when the Handler runs initData.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_filter);
        GAUtil.addToGA(this, R.string.filter_activity);
        // When no extras or no searchTerms are passed, searchTerms stays null and initData skips
        // restoring saved selections.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            searchTerms = bundle.getString("searchTerms");
        }

        findViews();
        setListener();
        init();
    }

    void findViews() {
        filterClose = (ImageView) findViewById(R.id.filterClose);
        filterBrand = (TextView) findViewById(R.id.filterBrand);
        filterClassify = (TextView) findViewById(R.id.filterClassify);
        filterPrice = (TextView) findViewById(R.id.filterPrice);
        filterKeyword = (TextView) findViewById(R.id.filterKeyword);
        filterLayout = findViewById(R.id.filterLayout);
        filterKeyWordInput = (EditText) findViewById(R.id.filterKeyWordInput);
        filterList = (GridView) findViewById(R.id.filterList);
        filterPriceLayout = findViewById(R.id.filterPriceLayout);
        filterPriceLow = (TextView) findViewById(R.id.filterPriceLow);
        filterPriceHigh = (TextView) findViewById(R.id.filterPriceHigh);
        doubleSeekBar = (DoubleSeekBar) findViewById(R.id.doubleSeekBar);
        filterPriceReset = (Button) findViewById(R.id.filterPriceReset);
        filterOK = (Button) findViewById(R.id.filterOK);
        filterworldList = (ListView) findViewById(R.id.filterworldList);
    }

    /**
     * This activity is the single listener for clicks, the seek bar, keyword edits and both lists;
     * onItemClick tells the two lists apart through currFilter and the parent id.
     */
    void setListener() {
        filterClose.setOnClickListener(this);
        filterBrand.setOnClickListener(this);
        filterClassify.setOnClickListener(this);
        filterPrice.setOnClickListener(this);
        filterKeyword.setOnClickListener(this);
        filterPriceReset.setOnClickListener(this);
        filterOK.setOnClickListener(this);

        doubleSeekBar.setOnSeekBarChangeListener(this);
        filterKeyWordInput.addTextChangedListener(this);
        filterList.setOnItemClickListener(this);
        filterworldList.setOnItemClickListener(this);
    }

    /**
     * The queue and dialog must exist before network is called, because its callbacks post to the
     * Handler, which calls dialogUtil.
     */
    void init() {
        queue = Volley.newRequestQueue(context);
        dialogUtil = new DialogUtil(context);
        dialogUtil.showDialog(getString(R.string.loading));
        filterSharedPreferences = new FilterSharedPreferences(context);
        // Image options handed to the brand and class adapters: exact scaling, RGB_565 bitmaps to
        // halve memory per pixel, and caching in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        network(STATUS_INIT);
    }

    /**
     * Appends searchTerms to the endpoint's query string and posts one Handler code per outcome;
     * Volley delivers both callbacks on the main thread.
     */
    void network(final int status) {
        StringRequest request = new StringRequest("https://rest.shop.example/v3/search/refine-sphinx-mall-product-search-criteria.html?" + searchTerms, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null result is treated as a parse failure; the body is trimmed first so
                // surrounding whitespace does not reach the parser.
                Criteria result = FilterJsonAnaly.analyCriteria(response.trim());
                if (result == null) {//解析失败时保留上次的筛选数据
                    // brandListAdp is still null when initData has never run, so even an update is
                    // reported as a first-load failure; updateFail would otherwise work on lists
                    // that were never built.
                    if (status == STATUS_INIT || brandListAdp == null)
                        handler.obtainMessage(3).sendToTarget();
                    else
                        handler.obtainMessage(19).sendToTarget();
                } else {//解析成功；首次加载失败过时，此次刷新即首次加载
                    // Stored before the message is sent, because initData and updateData read
                    // criteria when the Handler runs.
                    criteria = result;
                    // Same rule as the failure branch: if the first load failed, this successful
                    // refresh builds the panel through initData instead of updateData.
                    if (status == STATUS_INIT || brandListAdp == null)
                        handler.obtainMessage(1).sendToTarget();
                    else {
                        handler.obtainMessage(17).sendToTarget();
                        Log.i("searchTerms", "Refresh_OK");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path looks only at status, so a network error on a refresh reports
                // code 20 even if the first load never finished; both codes show the same network
                // toast.
                if (status == STATUS_INIT)
                    handler.obtainMessage(4).sendToTarget();
                else {
                    handler.obtainMessage(20).sendToTarget();
                    Log.i("searchTerms", "reflasherror");
                }
            }
        });
        // Requests run on the queue created in init, which onDestroy stops.
        queue.add(request);
    }

    /**
     * 因为只要品牌是不能过滤的，所以得添加一个全部
     */
    void addBrandZeroItem() {
        // Inserted at index 0 with an empty id and count -1, so position 0 of the brand grid is
        // always "all"; onItemClick relies on that to clear the brand filter.
        MallProductBrandCriteria zeroItem = new MallProductBrandCriteria();
        zeroItem.setCount(-1);
        zeroItem.setMallproductbrandname(getString(R.string.all));
        zeroItem.setMallproductbrandid("");
        brandCriterias.add(0, zeroItem);
    }

    /**
     * Same "all" entry for classes, placed at position 0 with an empty id and count -1.
     */
    void addClassifyZeroItem() {
        MallProductClassCriteria classOne = new MallProductClassCriteria();
        classOne.setMallproductclassid("");
        classOne.setMallproductclassname(getString(R.string.all));
        classOne.setCount(-1);
        classCriterias.add(0, classOne);
    }

    /**
     * 初始化界面，只在首次加载时执行一次，后续刷新只更新数据即可。
     */
    void initData() {
        // Adapters are built before initSelected, since restoring a saved brand or class calls
        // setSelect on them.
        initBrands();
        initClassify();
        initPrice();
        initKeyword();
        // Saved selections are restored only when the caller passed search terms.
        if (!TextUtils.isEmpty(searchTerms))
            initSelected();
        // The panel opens on the keyword tab, and the keyword list gets its adapter here.
        currFilter = FILTER_KEYWORD;
        setCurrRes();
        filterworldList.setAdapter(keyWordListAdp);
    }

    void initBrands() {
        // The "all" entry is inserted into the list returned by criteria, and the adapter is built
        // on that same list.
        brandCriterias = criteria.getBrandCriterias();
        addBrandZeroItem();
        brandListAdp = new FilterBrandListAdp(context, brandCriterias, options);
        filterList.setAdapter(brandListAdp);
    }

    void initClassify() {
        classCriterias = criteria.getClassCriterias();
        addClassifyZeroItem();
        // The class adapter is created now but attached to the grid only when the class tab is
        // clicked.
        classifyListAdp = new FilterClassifyListAdp(context, classCriterias, options);
    }

    void initPrice() {
        priceCriteria = criteria.getSalePriceCriteria();
        // The cast drops any fraction, for example 199.9 becomes 199.
        lowPrice = (int) priceCriteria.getSalepricelow();
        highPrice = (int) priceCriteria.getSalepricehigh();
    }

    void initKeyword() {
        keywordCriterias = criteria.getKeywordCriterias();
        keyWordListAdp = new FilterKeyWordListAdp(context, keywordCriterias);
    }

    /**
     * 初始化被组合的条件
     */
    void initSelected() {
        // Any exception while reading preferences is swallowed, leaving the server's range and no
        // restored selection.
        try {
            selectBrandId = filterSharedPreferences.getBrandId();
            selectClassifyId = filterSharedPreferences.getClassId();

            if (!TextUtils.isEmpty(selectBrandId)) {
                hasBrand = true;
                isSelect(filterBrand);
                brandListAdp.setSelectBrand(selectBrandId);
            }
            if (!TextUtils.isEmpty(selectClassifyId)) {
                hasClassify = true;
                isSelect(filterClassify);
                classifyListAdp.setSelectClass(selectClassifyId);
            }
            // A saved high of 0 means no price filter, because saveTerms writes 0 for both ends
            // when hasPrice is false.
            if (filterSharedPreferences.getSalePriceHigh() != 0) {//保存过价格时才替换服务器给的价格区间
                lowPrice = filterSharedPreferences.getSalePriceLow();
                highPrice = filterSharedPreferences.getSalePriceHigh();
                hasPrice = true;
                isSelect(filterPrice);
                filterPriceLow.setText(String.valueOf(lowPrice));
                filterPriceHigh.setText(String.valueOf(highPrice));
                // Integer division rounds each end down to a multiple of 100 for the seek bar:
                // 1234 and 1890 give 1200 and 1800. If both round to the same value, such as 1210
                // and 1290 giving 1200, high becomes 1300 so the bar never has an empty span.
                int low = lowPrice / 100 * 100;
                int high = highPrice / 100 * 100;
                if (low == high)
                    high = high + 100;
                doubleSeekBar.setData(low, high);
            }
        } catch (Exception e) {
            // 数据读取失败，什么都不做就好
        }
    }

    /**
     * 按已选中的品牌、分类、价格、关键词组合出查询参数
     */
    String builderTerms() {
        // Joins the active filters with '&' in the fixed order brand, class, price, keyword, with
        // no leading '&'. For example, brand 12 plus keyword "abc" gives
        // "mallProductBrandId=12&keyword=abc"; with no flag set it returns "". The keyword is
        // already URL-encoded by afterTextChanged, while ids and prices are inserted as they are.
        String terms = "";
        if (hasBrand)
            if (hasClassify)
                if (hasPrice) {
                    terms = terms + "mallProductBrandId=" + selectBrandId;
                    terms = terms + "&mallProductClassId=" + selectClassifyId;
                    terms = terms + "&salePriceLow=" + lowPrice;
                    terms = terms + "&salePriceHigh=" + highPrice;
                    if (hasKeyword)
                        terms = terms + "&keyword=" + keyword;
                } else if (hasKeyword) {
                    terms = terms + "mallProductBrandId=" + selectBrandId;
                    terms = terms + "&mallProductClassId=" + selectClassifyId;
                    terms = terms + "&keyword=" + keyword;
                } else {
                    terms = terms + "mallProductBrandId=" + selectBrandId;
                    terms = terms + "&mallProductClassId=" + selectClassifyId;
                }
            else if (hasPrice) {
                terms = terms + "mallProductBrandId=" + selectBrandId;
                terms = terms + "&salePriceLow=" + lowPrice;
                terms = terms + "&salePriceHigh=" + highPrice;
                if (hasKeyword)
                    terms = terms + "&keyword=" + keyword;

            } else if (hasKeyword) {
                terms = terms + "mallProductBrandId=" + selectBrandId;
                terms = terms + "&keyword=" + keyword;
            } else
                terms = terms + "mallProductBrandId=" + selectBrandId;
        else if (hasClassify)
            if (hasPrice) {
                terms = terms + "mallProductClassId=" + selectClassifyId;
                terms = terms + "&salePriceLow=" + lowPrice;
                terms = terms + "&salePriceHigh=" + highPrice;
                if (hasKeyword)
                    terms = terms + "&keyword=" + keyword;
            } else if (hasKeyword) {
                terms = terms + "mallProductClassId=" + selectClassifyId;
                terms = terms + "&keyword=" + keyword;

            } else {
                terms = terms + "mallProductClassId=" + selectClassifyId;
            }
        else if (hasPrice) {
            terms = terms + "salePriceLow=" + lowPrice;
            terms = terms + "&salePriceHigh=" + highPrice;
            if (hasKeyword)
                terms = terms + "&keyword=" + keyword;
        } else if (hasKeyword) {
            terms = terms + "keyword=" + keyword;
        }
        return terms;
    }

    /**
     * Refreshes every list except the one the user is working in, so its selection stays in place;
     * on the keyword tab all four are refreshed, and the keyword list is refreshed in every case.
     */
    void updateData() {
        switch (currFilter) {
            case FILTER_BRAND://当操作品牌时，分类、价格等跟着更新
                updateClassify();
                updatePrice();
                updateKeyWord();
                break;
            case FILTER_CLASSIFY://当操作分类时，品牌、价格等跟着更新
                updateBrand();
                updatePrice();
                updateKeyWord();
                break;
            case FILTER_PRICE://当操作价格时，品牌、分类等跟着更新
                updateBrand();
                updateClassify();
                updateKeyWord();
                break;
            case FILTER_KEYWORD://当操作关键词时，品牌、分类等跟着更新
                updateBrand();
                updateClassify();
                updatePrice();
                updateKeyWord();
                break;

            default:
                break;
        }
    }

    /**
     * 当解析数据失败时，表明最多只能筛选出零件货物，所以将品牌、分类、价格等都隐藏
     */
    void updateFail() {
        // Leaves brand and class with only their "all" entry, hides the price controls and empties
        // the keyword list; a later updatePrice makes the price controls visible again.
        brandCriterias.clear();
        addBrandZeroItem();
        brandListAdp.setDataSource(brandCriterias);

        classCriterias.clear();
        addClassifyZeroItem();
        classifyListAdp.setDataSource(classCriterias);

        filterPriceLow.setVisibility(View.INVISIBLE);
        filterPriceHigh.setVisibility(View.INVISIBLE);
        filterPriceReset.setVisibility(View.INVISIBLE);

        doubleSeekBar.setVisibility(View.INVISIBLE);

        keyWordListAdp.setDataSource(null);
    }

    /**
     * 当有品牌为条件或价格为条件时，要将品牌数据也更新掉，此时不用修改品牌条件了
     */
    void updateBrand() {
        // brandCriterias is replaced with the fresh list, so positions clicked afterwards in
        // onItemClick index into the new data.
        brandCriterias = criteria.getBrandCriterias();
        addBrandZeroItem();
        brandListAdp.setDataSource(brandCriterias);
    }

    /**
     * 当有分类为条件时，要将分类数据也更新掉
     */
    void updateClassify() {
        classCriterias = criteria.getClassCriterias();
        addClassifyZeroItem();
        classifyListAdp.setDataSource(classCriterias);
    }

    /**
     * 当品牌或者分类有变动时，价格也需要更新
     */
    void updatePrice() {
        priceCriteria = criteria.getSalePriceCriteria();
        lowPrice = (int) priceCriteria.getSalepricelow();
        highPrice = (int) priceCriteria.getSalepricehigh();

        // Same rounding as initSelected, for example 1234 to 1890 shows 1200 to 1800; the labels
        // show rounded values while lowPrice and highPrice keep the unrounded server values.
        int low = lowPrice / 100 * 100;
        int high = highPrice / 100 * 100;
        if (low == high)
            high = high + 100;

        filterPriceLow.setText(String.valueOf(low));
        filterPriceHigh.setText(String.valueOf(high));
        doubleSeekBar.setData(low, high);

        // Undoes the hiding done by updateFail.
        filterPriceLow.setVisibility(View.VISIBLE);
        filterPriceHigh.setVisibility(View.VISIBLE);
        filterPriceReset.setVisibility(View.VISIBLE);
        doubleSeekBar.setVisibility(View.VISIBLE);
    }

    void updateKeyWord() {
        keywordCriterias = criteria.getKeywordCriterias();
        keyWordListAdp.setDataSource(keywordCriterias);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filterKeyword:
                currFilter = FILTER_KEYWORD;
                setCurrRes();
                filterworldList.setAdapter(keyWordListAdp);
                break;
            case R.id.filterBrand:
                currFilter = FILTER_BRAND;
                setCurrRes();
                filterList.setAdapter(brandListAdp);
                break;
            case R.id.filterClassify:
                currFilter = FILTER_CLASSIFY;
                setCurrRes();
                filterList.setAdapter(classifyListAdp);
                break;
            case R.id.filterPrice:
                currFilter = FILTER_PRICE;
                setCurrRes();
                // Resets the seek bar to the current range, rounded to hundreds as in updatePrice.
                int low = lowPrice / 100 * 100;
                int high = highPrice / 100 * 100;
                if (low == high)
                    high = high + 100;
                doubleSeekBar.setData(low, high);
                break;
            case R.id.filterClose:
                backNothing();
                break;
            case R.id.filterOK:
                // Selections are saved before the result is built, so the next open of this panel
                // can restore them.
                saveTerms();
                Intent data = new Intent(this, GoodsListAty.class);
                // The leading '&' lets the caller append the string to its own query; with no
                // filter set the string is just "&".
                String terms = "&" + builderTerms();
                if (hasBrand)
                    data.putExtra("showBrand", true);
                data.putExtra("searchTerms", terms);
                data.putExtra("action", "refresh");
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.alpha_in,
                        R.anim.slide_out_to_bottom_fast);

                ;
                break;
            case R.id.filterPriceReset:
                // The price flag and highlight are cleared even before criteria has loaded; the
                // server range is restored only once it exists.
                hasPrice = false;
                unSelect(filterPrice);
                if (criteria == null)//筛选数据还没加载到
                    break;
                // Reloads the server range from the last criteria and makes the price controls
                // visible again.
                updatePrice();
                low = lowPrice / 100 * 100;
                high = highPrice / 100 * 100;
                if (low == high)
                    high = high + 100;
                doubleSeekBar.setData(low, high);
                break;
            default:
                break;
        }
    }

    /**
     * Cleared filters are stored as "" or 0, which initSelected reads as "not set".
     */
    void saveTerms() {
        if (hasBrand)
            filterSharedPreferences.saveBrandId(selectBrandId);
        else
            filterSharedPreferences.saveBrandId("");

        if (hasClassify)
            filterSharedPreferences.saveClassId(selectClassifyId);
        else
            filterSharedPreferences.saveClassId("");

        if (hasPrice) {
            filterSharedPreferences.saveSalePriceLow(lowPrice);
            filterSharedPreferences.saveSalePriceHigh(highPrice);
        } else {
            filterSharedPreferences.saveSalePriceLow(0);
            filterSharedPreferences.saveSalePriceHigh(0);
        }
    }

    /**
     * 即将被筛选的条件就是被选中条件
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid clicks are routed by the current tab; on the keyword tab the switch does nothing
        // and only the list check below applies.
        switch (currFilter) {
            case FILTER_BRAND:
                brandListAdp.setIndex(position);
                // Position 0 is the "all" entry added by addBrandZeroItem.
                if (position == 0) {//选中全部，就不用对品牌进行过滤了
                    hasBrand = false;
                    unSelect(filterBrand);
                } else {//选中非全部时，对品牌进行过滤
                    hasBrand = true;
                    isSelect(filterBrand);
                }
                // The id is read even for "all" (an empty id), but hasBrand is then false so
                // builderTerms omits it.
                selectBrandId = brandCriterias.get(position).getMallproductbrandid();
                searchTerms = builderTerms();
                // The refresh leaves the brand list itself alone, because updateData skips it
                // while currFilter is the brand tab.
                network(STATUS_UPDATE);
                break;
            case FILTER_CLASSIFY:
                // Position 0 is the "all" entry added by addClassifyZeroItem, which clears the
                // class filter.
                if (position == 0) {
                    hasClassify = false;
                    unSelect(filterClassify);
                } else {
                    hasClassify = true;
                    isSelect(filterClassify);
                }
                classifyListAdp.setIndex(position);
                selectClassifyId = classCriterias.get(position).getMallproductclassid();
                searchTerms = builderTerms();
                network(STATUS_UPDATE);
                break;
            default:
                break;
        }
        // Keyword list items open the product detail page by the item's id instead of adding a
        // filter.
        if (parent.getId() == filterworldList.getId()) {
            String productId = keywordCriterias.get(position).getId();
            Intent data = new Intent(context, GoodsDetailAty.class);
            data.putExtra("productId", productId);
            data.putExtra("action", "goDtl");
            data.putExtra("from", "goodsList");//记录此商品来自GoodsList页，以便跳转回去后能返回
            startActivity(data);

        }
    }

    /**
     * Each seek bar change marks a price filter, shows the new ends and starts a refresh with the
     * values as given, without rounding.
     */
    public void onProgressChanged(int low, int high) {
        hasPrice = true;
        isSelect(filterPrice);
        lowPrice = low;
        highPrice = high;
        filterPriceLow.setText(String.valueOf(lowPrice));
        filterPriceHigh.setText(String.valueOf(highPrice));
        searchTerms = builderTerms();
        network(STATUS_UPDATE);
    }

    /**
     * Required by TextWatcher; only afterTextChanged is used.
     */
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * Required by TextWatcher; left empty.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Each edit starts a new request; clearing the box drops the keyword but keeps the other
     * filters.
     */
    public void afterTextChanged(Editable s) {

        if (s.length() == 0) {
            hasKeyword = false;
            unSelect(filterKeyword);
            searchTerms = builderTerms();
            network(STATUS_UPDATE);
        } else {
            hasKeyword = true;
            isSelect(filterKeyword);
            String encodedKeyword = null;
            try {
                // UTF-8 form encoding makes the text usable in the query, for example "red shoe"
                // becomes "red+shoe".
                encodedKeyword = URLEncoder.encode(String.valueOf(s), "UTF-8");
            } catch (Exception e) {
                // If encoding throws, keyword becomes null and the request is still sent.
                e.printStackTrace();
            }
            keyword = encodedKeyword;
            searchTerms = builderTerms();//关键词与已选的品牌、分类、价格一起查询
            network(STATUS_UPDATE);
        }
    }

    /**
     * Enlarges the current tab's label and shows only its panel: the grid for brand and class, the
     * price layout for price, and the input with its list for keyword.
     */
    void setCurrRes() {
        switch (currFilter) {
            case FILTER_BRAND:
                setTextSize(filterBrand, filterClassify, filterPrice, filterKeyword);
                filterList.setVisibility(View.VISIBLE);
                filterPriceLayout.setVisibility(View.GONE);
                filterKeyWordInput.setVisibility(View.GONE);
                filterworldList.setVisibility(View.GONE);
                break;
            case FILTER_CLASSIFY:
                setTextSize(filterClassify, filterBrand, filterPrice, filterKeyword);
                filterList.setVisibility(View.VISIBLE);
                filterPriceLayout.setVisibility(View.GONE);
                filterKeyWordInput.setVisibility(View.GONE);
                filterworldList.setVisibility(View.GONE);
                break;
            case FILTER_PRICE:
                setTextSize(filterPrice, filterBrand, filterClassify, filterKeyword);
                filterPriceLayout.setVisibility(View.VISIBLE);
                filterKeyWordInput.setVisibility(View.GONE);
                filterList.setVisibility(View.GONE);
                filterworldList.setVisibility(View.GONE);
                break;
            case FILTER_KEYWORD:
                setTextSize(filterKeyword, filterBrand, filterClassify, filterPrice);
                filterKeyWordInput.setVisibility(View.VISIBLE);
                filterList.setVisibility(View.GONE);
                filterPriceLayout.setVisibility(View.GONE);
                filterworldList.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The first view is the current tab and gets size 16; the other three get 14.
     */
    void setTextSize(TextView tvOne, TextView tvTwo, TextView tvThree, TextView tvFour) {
        tvOne.setTextSize(16);
        tvTwo.setTextSize(14);
        tvThree.setTextSize(14);
        tvFour.setTextSize(14);
    }

    /**
     * Green marks a tab whose filter is active, separate from the text size that marks the current
     * tab.
     */
    void isSelect(TextView view) {
        view.setTextColor(getResources().getColor(R.color.light_green));
    }

    /**
     * Black marks a tab with no active filter.
     */
    void unSelect(TextView view) {
        view.setTextColor(getResources().getColor(R.color.black_text));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backNothing();
    }

    /**
     * Cancels without calling saveTerms, so the stored selections and the caller's list stay as
     * they were.
     */
    void backNothing() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.alpha_in,
                R.anim.slide_out_to_bottom_fast);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of the queue created in init.
        queue.stop();
    }
}
