/*
 * Shows the user's blue boxes under two tabs: the current box, fetched one entry per page, and
 * past boxes, filtered by header status 70. Volley callbacks parse each response into a
 * BlueBoxListBean list, then post a numbered message to the handler, which closes the loading
 * dialog and either fills the list or shows a toast. For one box, initDetails uses its status to
 * choose between two grids and a detail list. The payable list sums the sale prices of the
 * selected items, applies a discount tier loaded from the server, and passes the selection to
 * OrderDetailAty.
 */
package com.elnerel.bluebox.user.bluebox.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.view.CustomGridView;
import com.elnerel.bluebox.common.view.CustomListView;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.user.bluebox.adapter.BlueBoxDitalAdp;
import com.elnerel.bluebox.user.bluebox.adapter.BlueBoxExpandListChildAdp;
import com.elnerel.bluebox.user.bluebox.adapter.BlueBoxListAdp;
import com.elnerel.bluebox.user.bluebox.bean.BlueBoxDetail;
import com.elnerel.bluebox.user.bluebox.bean.BlueBoxListBean;
import com.elnerel.bluebox.user.bluebox.json.BlueBoxListJosnAnaly;
import com.elnerel.bluebox.user.order.bean.OrderDetail;
import com.elnerel.bluebox.user.order.ui.OrderDetailAty;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝盒
 */
public class BlueBoxActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView backImage;
    /**
     * current and oldTime are the two clickable tabs; currentView and oldView are their indicator
     * strips, recoloured by changeColor.
     */
    private View current, oldTime, currentView, oldView;
    private TextView currentText, oldText;
    private CustomListView listView;
    private CustomGridView userChooseGrid, defaultGrid;
    private CustomListView detailListView;

    private DialogUtil dialogUtil;
    Context context;
    /**
     * Image-loading options built in init; no call in this class reads them.
     */
    private DisplayImageOptions options;
    /**
     * Screen width in pixels, used to size the stylist grid cards and passed to the detail list
     * adapter.
     */
    private int windowWidth;

    /**
     * Boxes from the most recent list response; cleared to null whenever the tab changes, before
     * the new request is sent.
     */
    private ArrayList<BlueBoxListBean> blueBoxListBeans;
    /**
     * The box whose details are shown; netWorkCurrent sets it to the first parsed entry, and the
     * grid, price and delete code all read it.
     */
    private BlueBoxListBean blueBoxListBean;
    private BlueBoxDitalAdp blueBoxDitalAdp;
    private BlueBoxExpandListChildAdp blueBoxExpandListChildAdp;

    private RequestQueue queue;

    /**
     * Passed to BlueBoxExpandListChildAdp as its type; PAYLIST also shows the pay bar and turns on
     * selection tracking.
     */
    public static final int NOPAYLIST = 0;
    public static final int PAYLIST = 1;
    private View payRL;
    private TextView totalPrice, oldPrice;
    private Button payButton;
    /**
     * 1 (equal to PAYLIST) means the current tab is active and 2 means the past tab; starts at 1
     * to match the first request in init.
     */
    int currentType=1;
    /**
     * Raw JSON of the last successful list response, passed whole to BlueBoxDetailActivity, which
     * takes a position into it.
     */
    String blueListString = null;
    private String token;
    /**
     * Parallel lists: the entry at an index in priceKeys is a total threshold, and the same index
     * in priceValues is the multiplier applied once the total reaches it.
     */
    ArrayList<Integer> priceKeys;
    ArrayList<Double> priceValues;
    /**
     * Indices into the box's detail list that are currently selected for payment.
     */
    ArrayList<Integer> select;
    private BlueBoxListAdp blueBoxListAdp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_blue_box);

        // Views must be looked up before listeners are attached, and init starts a request whose
        // result writes into those views.
        findViews();
        setLisener();

        init();
    }

    /**
     * 找控件
     */
    void findViews() {
        backImage = (ImageView) findViewById(R.id.backImageView);
        current = findViewById(R.id.current);
        oldTime = findViewById(R.id.oldTime);
        currentText = (TextView) findViewById(R.id.currentText);
        currentView = findViewById(R.id.currentView);
        oldText = (TextView) findViewById(R.id.oldText);
        oldView = findViewById(R.id.oldView);
        listView = (CustomListView) findViewById(R.id.listView);
        userChooseGrid = (CustomGridView) findViewById(R.id.userChooseGrid);
        defaultGrid = (CustomGridView) findViewById(R.id.defaultGrid);
        detailListView = (CustomListView) findViewById(R.id.detailListView);

        payRL = findViewById(R.id.payRL);
        totalPrice = (TextView) findViewById(R.id.totalPrice);
        oldPrice = (TextView) findViewById(R.id.oldPrice);
        payButton = (Button) findViewById(R.id.payButton);
    }

    /**
     * 设置监听器
     */
    void setLisener() {
        backImage.setOnClickListener(this);
        current.setOnClickListener(this);
        oldTime.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        userChooseGrid.setOnItemClickListener(this);
        defaultGrid.setOnItemClickListener(this);
        payButton.setOnClickListener(this);
    }

    /**
     * 初始化
     */
    void init() {
        // The token must be read before any request is built, because every URL embeds it.
        getToken();
        dialogUtil = new DialogUtil(context);
        queue = Volley.newRequestQueue(context);
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .build();
        windowWidth = AppUtil.getWindowWidth(context);

        netWorkCurrent();

    }

    /**
     * 网络访问当次蓝盒
     */
    void netWorkCurrent() {
        // The dialog stays up until the handler runs; each response path, error included, posts a
        // message, and every message closes it.
        dialogUtil.showDialog(getString(R.string.loading));
        // The logged URL masks the token.
        Log.i("----------current","https://rest.shop.example/v3/mall/list-mall-blue-box.html?access-token=***" +
                "&fields=id,name,mallBlueBoxHeaderStatusKey,stylistChoosedQuantity,userChoosedQuantity&expand=mallBlueBoxHeaderStatus,mallBlueBoxDetail&per-page=1");
        // per-page=1 asks for a single box, which the success path treats as the current one.
        StringRequest request = new StringRequest("https://rest.shop.example/v3/mall/list-mall-blue-box.html?access-token=" + token +
                "&fields=id,name,mallBlueBoxHeaderStatusKey,stylistChoosedQuantity,userChoosedQuantity&expand=mallBlueBoxHeaderStatus,mallBlueBoxDetail&per-page=1",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("-------------", s);
                        // The parser result splits three ways: null posts 67, an empty list posts
                        // 66, and both toast a load failure; a non-empty list posts 65.
                        blueBoxListBeans = BlueBoxListJosnAnaly.analyBlueBoxListBean(s);
                        if (blueBoxListBeans == null) {
                            handler.obtainMessage(67).sendToTarget();
                        } else if (blueBoxListBeans.size() == 0) {
                            handler.obtainMessage(66).sendToTarget();
                        } else {
                            // Only the first entry is kept as the active box; the raw string is
                            // kept so the detail screen can parse it again.
                            blueBoxListBean = blueBoxListBeans.get(0);
                            blueListString = s;
                            handler.obtainMessage(65).sendToTarget();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        // A 10-second timeout with zero retries, so a slow server leads to one error callback
        // (message 68) and no repeated request.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        queue.add(request);
    }

    /**
     * 往期蓝盒
     */
    void netWorkList() {
        dialogUtil.showDialog(getString(R.string.loading));
        Log.i("---------lis","https://rest.shop.example/v3/mall/list-mall-blue-box.html?access-token=***" +
                "&fields=id,name,mallBlueBoxHeaderStatusKey,stylistChoosedQuantity,userChoosedQuantity&expand=mallBlueBoxHeaderStatus,mallBlueBoxDetail&MallBlueBoxHeaderSearch[mallBlueBoxHeaderStatusKey]=70");
        // Same query as the current tab, but filtered by header status key 70 and without a page
        // limit; the request keeps Volley's default retry policy.
        StringRequest request = new StringRequest("https://rest.shop.example/v3/mall/list-mall-blue-box.html?access-token=" + token +
                "&fields=id,name,mallBlueBoxHeaderStatusKey,stylistChoosedQuantity,userChoosedQuantity&expand=mallBlueBoxHeaderStatus,mallBlueBoxDetail&MallBlueBoxHeaderSearch[mallBlueBoxHeaderStatusKey]=70",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        blueBoxListBeans = BlueBoxListJosnAnaly.analyBlueBoxListBean(s);
                        // Null and empty results both post 130, which has no case in the handler,
                        // so that message only closes the dialog.
                        if (blueBoxListBeans == null) {
                            handler.obtainMessage(130).sendToTarget();
                        } else if (blueBoxListBeans.size() == 0) {
                            handler.obtainMessage(130).sendToTarget();
                        } else {
                            blueListString = s;
                            handler.obtainMessage(129).sendToTarget();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(131).sendToTarget();
            }
        });
        queue.add(request);
    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so
     * handleMessage runs on the main looper and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            dialogUtil.cancelDialog();
            switch (message.what) {
                case 65:
                case 129:
                    // The success codes of both tabs share this branch, so the list always shows
                    // whichever response arrived last.
                    blueBoxListAdp = new BlueBoxListAdp(blueBoxListBeans, context);
                    listView.setAdapter(blueBoxListAdp);
                    break;
                case 66:
                case 67:
                    ToastUtil.showShort(context, getString(R.string.rc_notice_load_data_fail));
                    break;
                case 68:
                case 131:
                    ToastUtil.showShort(context, getString(R.string.network_request_failure));
                    break;
            }
        }
    };

    /**
     * 初始化详情
     */
    void initDetails() {
        // Status keys route the box: "10" shows the two grids, "40" shows the payable list and
        // loads discounts, and "50", "60" and "70" show the read-only list. Any other key changes
        // no view.
        String blueStatus = blueBoxListBean.getMallBlueBoxHeaderStatusKey();
        if ("10".equals(blueStatus)) {
            initGridView();
        } else if ("40".equals(blueStatus)) {
            // The discount request only starts here, and its response comes back on the main
            // thread after this method returns, so the two lists created just below already exist
            // when it fills them.
            netWorkPreferentialPrice();
            priceKeys = new ArrayList<>();
            priceValues = new ArrayList<>();
            initListView(PAYLIST);
        } else if ("50".equals(blueStatus) || "60".equals(blueStatus) || "70".equals(blueStatus)) {
            initListView(NOPAYLIST);
        }
    }

    /**
     * 展示用户挑选和管家挑选的girdview
     */
    void initGridView() {
        userChooseGrid.setVisibility(View.VISIBLE);
        defaultGrid.setVisibility(View.VISIBLE);
        detailListView.setVisibility(View.GONE);
        //用户挑选部分

        ArrayList<BlueBoxDetail> mallBlueBoxDetail = blueBoxListBean.getMallBlueBoxDetail();

        // Keeps only details whose chooser key is "20", then replaces the box's own list, so later
        // reads such as deletion positions see only this filtered list.
        ArrayList<BlueBoxDetail> userchoosedetail = new ArrayList<>();
        for (int i = 0; i < mallBlueBoxDetail.size(); i++) {
            String whochoose = mallBlueBoxDetail.get(i).getWhoChoosedKey();
            if ("20".equals(whochoose)) {
                userchoosedetail.add(mallBlueBoxDetail.get(i));
            }
        }
        blueBoxListBean.setMallBlueBoxDetail(userchoosedetail);
        String userChoosedQuantity = blueBoxListBean.getUserChoosedQuantity();
        int quantity = 0;
        try {
            // A missing or non-numeric count is caught and leaves 0, so no adapter is set and the
            // grid keeps its previous contents.
            quantity = Integer.parseInt(userChoosedQuantity);
        } catch (Exception e) {

        }
        if (quantity > 0) {
            blueBoxDitalAdp = new BlueBoxDitalAdp(blueBoxListBean, context, new BlueBoxDitalAdp.DeleteFromBlueBox() {
                @Override
                public void deleteFromBlueBox(int position) {
                    // The adapter reports a grid position, which equals the index into the
                    // filtered detail list that deleteBlueBoxGoods removes.
                    deleteBlueBoxGoods(position);
                }
            });
            userChooseGrid.setAdapter(blueBoxDitalAdp);
        }
        //管家挑选
        String quantityString = blueBoxListBean.getStylistChoosedQuantity();
        int count = 0;
        try {
            count = Integer.parseInt(quantityString);
        } catch (Exception e) {

        }
        if (count > 0) {
            final int stylistCount = count;
            // The stylist grid has no data items: it shows stylistCount copies of the same
            // placeholder picture, so getItem returns null.
            BaseAdapter baseAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return stylistCount;
                }

                @Override
                public Object getItem(int i) {
                    return null;
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    CardView cardView = new CardView(context);
                    // Card size depends on screen width; at 1080 px each card is 520 by 640 and
                    // its image 540 by 640.
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(windowWidth / 2 - 20, windowWidth / 2 + 100);
                    cardView.setLayoutParams(params);
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.mipmap.chooseforyou);
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(windowWidth / 2, windowWidth / 2 + 100));
                    cardView.addView(imageView);

                    return cardView;
                }
            };
            defaultGrid.setAdapter(baseAdapter);
        }
    }

    /**
     * 详情列表
     */
    void initListView(int type) {
        userChooseGrid.setVisibility(View.GONE);
        defaultGrid.setVisibility(View.GONE);
        detailListView.setVisibility(View.VISIBLE);


        // The adapter gets the box's full current detail list; with PAYLIST it lets items be
        // selected and reports the selection through the callback.
        blueBoxExpandListChildAdp = new BlueBoxExpandListChildAdp(blueBoxListBean.getMallBlueBoxDetail(), context, windowWidth,type);
        detailListView.setAdapter(blueBoxExpandListChildAdp);
        if (type == PAYLIST) {
            payRL.setVisibility(View.VISIBLE);
            // Before any selection callback, the total covers every item, and select is filled
            // with every index so that paying at once buys the whole box.
            setTotalPrice(null);
            select = new ArrayList<>();
            for (int i = 0; i < blueBoxListBean.getMallBlueBoxDetail().size(); i++) {
                select.add(i);
            }
            blueBoxExpandListChildAdp.setCallBack(new BlueBoxExpandListChildAdp.SelectChange() {
                @Override
                public void selectChange(ArrayList<Integer> s) {
                    // Each change passes the new index list, which setTotalPrice stores in select
                    // before recomputing.
                    setTotalPrice(s);
                }
            });
        }
    }

    /**
     * Loads the discount table as a JSON object under "data": each key is parsed as an integer
     * threshold and its value as a rate, and both are appended in the order the keys iterate.
     */
    void netWorkPreferentialPrice() {
        Log.i("--------", "https://rest.shop.example/v3/mall/mall-blue-box-discount-config.html?access-token=***");
        StringRequest stringRequest = new StringRequest("https://rest.shop.example/v3/mall/mall-blue-box-discount-config.html?access-token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (BaseJsonAnaly.analyOK(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject result = jsonObject.getJSONObject("data");
                        Iterator iterator = result.keys();
                        while (iterator.hasNext()) {
                            String next = (String) iterator.next();
                            double rate = result.getDouble(next);
                            priceKeys.add(Integer.parseInt(next));
                            priceValues.add(rate);
                        }
                        // Recomputes with null, which sums every detail, now that tiers are known;
                        // a failed request leaves the lists empty and the plain total stays.
                        setTotalPrice(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(stringRequest);
    }

    /**
     * 删除单个商品
     *
     * @param position
     */
    void deleteBlueBoxGoods(final int position) {
        // Posts the box id and the SKU id of the detail at position; getParams runs when the
        // request is sent, before the item is removed, so position still points at that detail.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://rest.shop.example/v3/mall/delete-mall-blue-box-detail.html?access-token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("--------re", s);
                if (BaseJsonAnaly.analyOK(s)) {
                    // The item is only removed locally after the server reports success; an error
                    // posts 131 and shows a network-failure toast.
                    blueBoxListBean.getMallBlueBoxDetail().remove(position);
                    blueBoxDitalAdp.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(131).sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("mallBlueBoxHeaderId", blueBoxListBean.getId());
                map.put("mallProductSkuId", blueBoxListBean.getMallBlueBoxDetail().get(position).getMallProductSku().getId());
                return map;
            }
        };
        queue.add(stringRequest);


    }

    /**
     * Reads the stored user record through the DAO; the token must be there before init builds any
     * URL.
     */
    void getToken() {
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        UserInfo info = dao.getUserInfo();
        token = info.getToken();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImageView:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
                break;
            case R.id.current:
                // Returns early when this tab is already active, so a repeated tap sends no
                // duplicate request.
                if (currentType == PAYLIST) return;
                // changeColor reads currentType before it is updated, so it highlights the tab
                // being switched to.
                changeColor();// 换色
                currentType=PAYLIST;
                blueBoxListBeans = null;
                listView.setAdapter(null);
                netWorkCurrent();
                break;
            case R.id.oldTime:
                if (currentType == 2) return;
                changeColor();// 换色
                currentType=2;
                blueBoxListBeans = null;
                listView.setAdapter(null);
                // The past tab hides every detail view, because no box is chosen there.
                userChooseGrid.setVisibility(View.GONE);
                defaultGrid.setVisibility(View.GONE);
                detailListView.setVisibility(View.GONE);
                netWorkList();
                break;
            case R.id.payButton:
                goPayAty();
                break;
        }
    }

    void changeColor() {
        // When leaving the current tab (currentType still PAYLIST), the past tab turns blue;
        // otherwise the current tab does.
        if (currentType == PAYLIST) {
            currentText.setTextColor(getResources().getColor(R.color.black));
            currentView.setBackgroundColor(getResources().getColor(R.color.white));
            oldText.setTextColor(getResources().getColor(R.color.bule));
            oldView.setBackgroundColor(getResources().getColor(R.color.bule));
        } else {
            currentText.setTextColor(getResources().getColor(R.color.bule));
            currentView.setBackgroundColor(getResources().getColor(R.color.bule));
            oldText.setTextColor(getResources().getColor(R.color.black));
            oldView.setBackgroundColor(getResources().getColor(R.color.white));

        }
    }


    // 选择折扣
    void setTotalPrice(ArrayList<Integer> s) {
        // With s null the total sums every detail's sale price; otherwise it sums only the indexed
        // details and stores s as the selection. total is an int.
        int total = 0;
        if (s == null) {
            for (int i = 0; i < blueBoxListBean.getMallBlueBoxDetail().size(); i++) {

                BlueBoxDetail detail = blueBoxListBean.getMallBlueBoxDetail().get(i);
                total += detail.getMallProductSku().getProduct().getSalePrice();
            }
        } else {
            select = s;
            for (int i = 0; i < s.size(); i++) {

                BlueBoxDetail detail = blueBoxListBean.getMallBlueBoxDetail().get(s.get(i));
                total += detail.getMallProductSku().getProduct().getSalePrice();
            }
        }
        // With no tiers loaded, the plain total is shown and the struck-through old price is left
        // as it was.
        if (priceKeys == null || priceKeys.size() == 0) {
            totalPrice.setText(getString(R.string.rmb) + total);
            return;
        }
        int pricePosition = -1;
        // Picks the last index, in list order, whose threshold the total reaches. With keys [300,
        // 500] and rates [0.9, 0.8], a total of 600 gives index 1 and 480, 400 gives index 0 and
        // 360, and 200 matches none.
        for (int i = 0; i < priceKeys.size(); i++) {
            if (total >= priceKeys.get(i)) pricePosition = i;
        }
        if (pricePosition != -1) {
            oldPrice.setVisibility(View.VISIBLE);
            // The discounted value is truncated to int; a total of 333 at 0.9 is 299.7 and shows
            // as 299. The original total appears struck through.
            totalPrice.setText(getString(R.string.rmb) + ((int) (total * priceValues.get(pricePosition))));
            oldPrice.setText(getString(R.string.rmb) + total);
            oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            oldPrice.setVisibility(View.GONE);
            totalPrice.setText(getString(R.string.rmb) + total);
        }
    }

    // 去付款
    void goPayAty() {
        // Nothing opens when no item is selected.
        if (select == null || select.size() == 0) {
            return;
        }
        ArrayList<OrderDetail> details = new ArrayList<>();
        for (int i = 0; i < select.size(); i++) {
            // Each selected index becomes an order line carrying the SKU, the sale price and the
            // detail's quantity string parsed as an int.
            BlueBoxDetail detail = blueBoxListBean.getMallBlueBoxDetail().get(select.get(i));
            OrderDetail orderDetail = new OrderDetail();
            orderDetail.setProductSku(detail.getMallProductSku());
            orderDetail.setPrice(detail.getMallProductSku().getProduct().getSalePrice());
            orderDetail.setQuantity(Integer.parseInt(detail.getQuantity()));
            details.add(orderDetail);
        }
        Intent intent = new Intent(context, OrderDetailAty.class);
        // OrderDetailAty gets create mode, the lines, the source "bluebox" and the box id.
        intent.putExtra("action", "create");
        intent.putParcelableArrayListExtra("details", details);
        intent.putExtra("from", "bluebox");
        intent.putExtra("blueboxid", blueBoxListBean.getId());
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.listView:
                // Only the first box's status is checked; keys "20" and "30" block opening,
                // whichever row was tapped.
                if (blueBoxListBeans.get(0).getMallBlueBoxHeaderStatusKey().equals("20") || blueBoxListBeans.get(0).getMallBlueBoxHeaderStatusKey().equals("30")) {
                    return;
                }
                startActivity(new Intent(context, BlueBoxDetailActivity.class).putExtra("listString", blueListString).putExtra("position", i));
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                break;
            case R.id.userChooseGrid:
                ArrayList<BlueBoxDetail> mallBlueBoxDetail = blueBoxListBean.getMallBlueBoxDetail();
                // Taps on existing items are ignored; only a position at or beyond the detail
                // count opens the chooser.
                if (i < mallBlueBoxDetail.size()) return;
                ArrayList<String> list = new ArrayList<>();
                for (int j = 0; j < mallBlueBoxDetail.size(); j++) {
                    list.add(mallBlueBoxDetail.get(j).getMallProductSku().getProduct().getId());
                }

                // The chooser gets the box id and the product ids already in the box.
                startActivity(new Intent(context, BlueBoxChooseActivity.class).putExtra("mallBlueBoxHeaderId", blueBoxListBean.getId()).putStringArrayListExtra("hasedId", list));
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Coming back to this screen reloads the current box only when the current tab is active,
        // so returning from the chooser or order screen shows fresh data.
        if (currentType == PAYLIST) {
            netWorkCurrent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the request queue's dispatchers when the activity goes away.
        queue.stop();
    }
}
