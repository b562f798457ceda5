/*
 * Shows one box taken from a JSON list string and an index passed in the intent, and picks a
 * layout from the box's status key: two grids for editing chosen goods, a payable list with item
 * selection and tiered discount pricing, or a read-only list. Every request appends the token read
 * from the local user database, and all requests share one Volley queue. The listeners either
 * update views directly or post numbered messages to the handler, which dismisses the loading
 * dialog first. Returning to the screen reloads the box list, finds the same box by id and runs
 * init again.
 */
package com.elnerel.bluebox.user.bluebox.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.elnerel.bluebox.common.util.DataUtil;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.view.CustomGridView;
import com.elnerel.bluebox.common.view.CustomListView;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.user.bluebox.adapter.BlueBoxDitalAdp;
import com.elnerel.bluebox.user.bluebox.adapter.BlueBoxExpandListChildAdp;
import com.elnerel.bluebox.user.bluebox.bean.BlueBoxDetail;
import com.elnerel.bluebox.user.bluebox.bean.BlueBoxListBean;
import com.elnerel.bluebox.user.bluebox.json.BlueBoxListJosnAnaly;
import com.elnerel.bluebox.user.order.bean.OrderDetail;
import com.elnerel.bluebox.user.order.ui.OrderDetailAty;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own back, pay and discount clicks, and clicks on the user-choice grid, through the
 * two listener interfaces.
 */
public class BlueBoxDetailActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    Context context;
    /**
     * Mode values passed to the list adapter; PAYLIST also shows the pay bar and enables
     * selection-driven pricing.
     */
    public static final int NOPAYLIST = 0;
    public static final int PAYLIST = 1;
    private DialogUtil dialogUtil;
    private View backImage;
    private View payRL;
    private Button payButton;
    private CustomGridView userChooseGrid;
    private BlueBoxDitalAdp blueBoxDitalAdp;
    private CustomGridView defaultGrid;
    private TextView title;
    private TextView totalPrice;
    private TextView oldPrice;
    private TextView discount;
    private CustomListView listView;
    private BlueBoxExpandListChildAdp blueBoxExpandListChildAdp;
    private int windowWidth;
    private String listString;
    /**
     * Index into blueBoxListBeans of the box on screen; it is reassigned when a reload finds the
     * same box at a new index.
     */
    private int position;
    private RequestQueue queue;
    private ArrayList<BlueBoxListBean> blueBoxListBeans;
    private BlueBoxListBean blueBoxListBean;
    private String token;
    private String mallBlueBoxHeaderStatusKey;


    /**
     * Order matters here: views and listeners are bound first, and dialogUtil, windowWidth and the
     * token are set before init. Init builds adapters that size cells from windowWidth, and it
     * starts requests that need the token.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_blue_box_detail);
        findViews();
        setLisner();
        Bundle bundle = getIntent().getExtras();
        listString = bundle.getString("listString");
        position = bundle.getInt("position");
        dialogUtil = new DialogUtil(this);
        windowWidth = AppUtil.getWindowWidth(context);
        blueBoxListBeans = BlueBoxListJosnAnaly.analyBlueBoxListBean(listString);
        getToken();
        init();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        netWorkCurrent();
    }

    void findViews() {
        backImage = findViewById(R.id.backImageView);
        userChooseGrid = (CustomGridView) findViewById(R.id.userChooseGrid);
        defaultGrid = (CustomGridView) findViewById(R.id.defaultGrid);
        listView = (CustomListView) findViewById(R.id.listView);
        title = (TextView) findViewById(R.id.title);
        payRL = findViewById(R.id.payRL);
        totalPrice = (TextView) findViewById(R.id.totalPrice);
        oldPrice = (TextView) findViewById(R.id.oldPrice);
        payButton = (Button) findViewById(R.id.payButton);
        discount = (TextView) findViewById(R.id.discount);
    }

    void setLisner() {
        backImage.setOnClickListener(this);
        userChooseGrid.setOnItemClickListener(this);
        payButton.setOnClickListener(this);
        discount.setOnClickListener(this);
    }

    /**
     * The queue is built only once, so a reload that calls init again keeps queued requests on the
     * same queue, which onDestroy stops. Any status key other than the five tested values leaves
     * every view as the layout inflated it.
     */
    private void init() {
        if (queue == null) queue = Volley.newRequestQueue(context);// 重新加载后再 init 时沿用原队列
        blueBoxListBean = blueBoxListBeans.get(position);
        title.setText(blueBoxListBean.getName());
        mallBlueBoxHeaderStatusKey = blueBoxListBean.getMallBlueBoxHeaderStatusKey();
        if (mallBlueBoxHeaderStatusKey.equals("10")) {
            initGridView();
        } else if (mallBlueBoxHeaderStatusKey.equals("40")) {
            initListView(PAYLIST);
            // Fresh lists on each init mean a reload does not append the thresholds a second time.
            // They are created after initListView, so that call's setTotalPrice sees null lists on
            // the first load and shows the plain sum.
            priceKeys = new ArrayList<>();
            priceValues = new ArrayList<>();
            netWorkPreferentialPrice();
        } else if ("50".equals(mallBlueBoxHeaderStatusKey) || "60".equals(mallBlueBoxHeaderStatusKey) || "70".equals(mallBlueBoxHeaderStatusKey)) {
            initListView(NOPAYLIST);
        }
    }

    void netWorkPreferentialPrice() {
        String url = "https://api.shop-service.example/v3/mall/mall-blue-box-discount-config.html?access-token=" + token;
        Log.i("------price", "https://api.shop-service.example/v3/mall/mall-blue-box-discount-config.html");
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (BaseJsonAnaly.analyOK(s)) {
                    try {
                        // Cuts a fixed 24-character prefix and the last two characters off the raw
                        // response, splits the rest on commas, and parses each piece as a
                        // one-entry JSON object. Its key is an integer price threshold and its
                        // value a rate, kept at the same index in priceKeys and priceValues.
                        final String substring = s.substring(24,s.length() - 2);
                        final String[] split = substring.split(",");
                        for (int i=0; i<split.length; i++) {
                            JSONObject jsonObject = new JSONObject("{" + split[i] + "}");
                            int priceKey = Integer.parseInt(jsonObject.keys().next());
                            priceKeys.add(priceKey);
                            priceValues.add(jsonObject.getDouble("" + priceKey));
                        }
                        // Once the tiers are known, the total is recomputed over every item, and
                        // only then are the discount texts requested, so their request is never
                        // sent if tier parsing fails.
                        setTotalPrice(null);
                        getDiscountDescription();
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
     * Parallel lists: priceKeys holds the threshold and priceValues the rate at the same index;
     * both are null until a status-40 box is initialised.
     */
    ArrayList<Integer> priceKeys;
    ArrayList<Double> priceValues;

    private void getDiscountDescription() {
        String url = "https://api.shop-service.example/v3/mall/mall-blue-box-discount-display.html?access-token=" + token;
        Log.i("-------description", "https://api.shop-service.example/v3/mall/mall-blue-box-discount-display.html");
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (BaseJsonAnaly.analyOK(s)) {
                    try {
                        final JSONObject jsonObject = new JSONObject(s);
                        final JSONObject data = jsonObject.getJSONObject("data");
                        final JSONArray display = data.getJSONArray("display");
                        // The list is replaced only after a successful parse, so showALlDiscount
                        // stays a no-op until then.
                        discountDescription = new ArrayList<>();
                        for (int i=0; i<display.length(); i++) {
                            discountDescription.add(display.get(i).toString());
                        }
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
     * Keeps only details whose chooser key is "20" and writes that filtered list back into the
     * bean. Later positions used by deleteBlueBoxGoods and onItemClick therefore index the
     * filtered list, not the full one.
     */
    void initGridView() {
        userChooseGrid.setVisibility(View.VISIBLE);
        defaultGrid.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        ArrayList<BlueBoxDetail> mallBlueBoxDetail = blueBoxListBean.getMallBlueBoxDetail();
        ArrayList<BlueBoxDetail> userchoosedetail = new ArrayList<>();
        for (int i = 0; i < mallBlueBoxDetail.size(); i++) {
            String whoChoosedKey = mallBlueBoxDetail.get(i).getWhoChoosedKey();
            if ("20".equals(whoChoosedKey)) {
                userchoosedetail.add(mallBlueBoxDetail.get(i));
            }
        }
        blueBoxListBean.setMallBlueBoxDetail(userchoosedetail);

        String userChoosedQuantity = blueBoxListBean.getUserChoosedQuantity();
        int userChoosedNumb = 0;
        // A missing or non-numeric quantity falls back to 0, which skips building that grid's
        // adapter.
        try {
            userChoosedNumb = Integer.parseInt(userChoosedQuantity);
        } catch (Exception e) {

        }
        if (userChoosedNumb > 0) {
            blueBoxDitalAdp = new BlueBoxDitalAdp(blueBoxListBean, context, new BlueBoxDitalAdp.DeleteFromBlueBox() {
                @Override
                public void deleteFromBlueBox(int position) {
                    deleteBlueBoxGoods(position);
                }
            });
            userChooseGrid.setAdapter(blueBoxDitalAdp);
        }
        String stylistChoosedQuantity = blueBoxListBean.getStylistChoosedQuantity();
        int stylistChoosedNumb = 0;
        try {
            stylistChoosedNumb = Integer.parseInt(stylistChoosedQuantity);
        } catch (Exception e) {

        }
        if (stylistChoosedNumb > 0) {
            final int count = stylistChoosedNumb;
            // Builds count identical placeholder cards with no backing items. With a 1080-pixel
            // window, each card is 520 by 640 and its image is 540 by 640.
            defaultGrid.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return count;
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
                    cardView.setLayoutParams(new AbsListView.LayoutParams(windowWidth / 2 - 20, windowWidth / 2 + 100));
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.mipmap.chooseforyou);
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(windowWidth / 2, windowWidth / 2 + 100));
                    cardView.addView(imageView);
                    return cardView;
                }
            });
        }
    }

    /**
     * In PAYLIST mode, every item starts selected: select is filled with 0 to n-1, the pay label
     * shows n, and the total covers all items. After that, the adapter's callback hands over the
     * new index list, which setTotalPrice also stores as select.
     */
    void initListView(int status) {
        userChooseGrid.setVisibility(View.GONE);
        defaultGrid.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        blueBoxExpandListChildAdp = new BlueBoxExpandListChildAdp(blueBoxListBean.getMallBlueBoxDetail(), context, windowWidth, status);
        listView.setAdapter(blueBoxExpandListChildAdp);
        if (status == PAYLIST) {
            payRL.setVisibility(View.VISIBLE);
            setTotalPrice(null);
            select = new ArrayList<>();
            for (int i=0;i<blueBoxListBean.getMallBlueBoxDetail().size();i++) {
                select.add(i);
            }
            payButton.setText(getString(R.string.pay) + "(" + blueBoxListBean.getMallBlueBoxDetail().size() + ")");
            blueBoxExpandListChildAdp.setCallBack(new BlueBoxExpandListChildAdp.SelectChange() {
                @Override
                public void selectChange(ArrayList<Integer> arrayList) {
                    setTotalPrice(arrayList);
                    payButton.setText(getString(R.string.pay) + "(" + arrayList.size() + ")");
                }
            });
        }
    }

    /**
     * Posts the header id and the SKU id of the item at position. getParams runs when the request
     * is sent, before the response arrives, so it reads the item before the success branch removes
     * it. On failure, the list is left unchanged and message 131 shows a toast.
     */
    void deleteBlueBoxGoods(final int position) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.shop-service.example/v3/mall/delete-mall-blue-box-detail.html?access-token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("--------re", s);
                if (BaseJsonAnaly.analyOK(s)) {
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The exit animation is set right after finish so the screen slides out to the right.
            case R.id.backImageView:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
                break;
            case R.id.payButton:
                goPayAty();
                break;
            case R.id.discount:
                showALlDiscount();
                break;
        }
    }

    ArrayList<String> discountDescription;
    /**
     * Does nothing until getDiscountDescription has filled the list. The popup is two fifths of
     * the window width wide and three fifths tall. It is placed with its left edge at the discount
     * view's right edge and its bottom at that view's top; clipping is off, so it may extend past
     * the screen edge.
     */
    private void showALlDiscount() {
        if (discountDescription != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.discount_pop_layout, null);
            CustomListView listView = (CustomListView) view.findViewById(R.id.listView);
            listView.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, discountDescription));
            PopupWindow popupWindow = new PopupWindow(view, windowWidth * 2 / 5, windowWidth * 3 / 5);
            popupWindow.setClippingEnabled(false);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setAnimationStyle(R.style.PopAlphaAnims);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(true);
            int[] pos = new int[2];
            discount.getLocationOnScreen(pos);
            popupWindow.showAtLocation(discount, Gravity.NO_GRAVITY, pos[0] + discount.getWidth(), pos[1] - popupWindow.getHeight());
        }
    }

    /**
     * Indices into the bean's detail list of the items to pay for; it is set only in PAYLIST mode
     * and stays null otherwise, which makes goPayAty return at once.
     */
    ArrayList<Integer> select;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only positions at or past the number of chosen items open the choose screen. Clicks on
        // existing items do nothing here, since deleting goes through the adapter's callback. The
        // product ids already in the box are passed so the choose screen can tell which products
        // are there.
        ArrayList<BlueBoxDetail> mallBlueBoxDetail = blueBoxListBean.getMallBlueBoxDetail();
        if (i >= mallBlueBoxDetail.size()) {
            ArrayList<String> productIds = new ArrayList<String>();
            for (int j = 0; j < mallBlueBoxDetail.size(); j++) {
                productIds.add(mallBlueBoxDetail.get(j).getMallProductSku().getProduct().getId());
            }
            startActivityForResult(new Intent(context, BlueBoxChooseActivity.class).putExtra("mallBlueBoxHeaderId", blueBoxListBean.getId()).putStringArrayListExtra("hasedId", productIds), 1001);
            overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    // 网络请求完回掉的handler
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dialogUtil.cancelDialog();
            switch (msg.what) {

                case 65:// 重新加载的是当前蓝盒子这一页：按 id 找回打开的那个盒子（往期的不在其中）
                    // If no box in the reloaded list has the current id, position and the bean
                    // stay as they were and nothing is redrawn.
                    for (int i = 0; i < blueBoxListBeans.size(); i++) {
                        if (blueBoxListBeans.get(i).getId().equals(blueBoxListBean.getId())) {
                            position = i;
                            init();
                        }
                    }
                    break;
                // Messages 67 and 68, sent for an unparsable list and for a request error, match
                // no case; they only close the dialog.
                case 66:
                case 130:
                    ToastUtil.showShort(context,getString(R.string.rc_notice_load_data_fail));
                    break;
                case 131:
                    ToastUtil.showShort(context,getString(R.string.network_request_failure));
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Fetches the box list with a 10-second timeout and no retries, then maps the outcome to a
     * handler message: 67 for an unparsable body, 66 for an empty list, 65 for a non-empty list,
     * and 68 for a request error.
     */
    void netWorkCurrent() {
        dialogUtil.showDialog(getString(R.string.loading));
        String url = "https://api.shop-service.example/v3/mall/list-mall-blue-box.html?access-token=" + token + "&fields=id,name,mallBlueBoxHeaderStatusKey,stylistChoosedQuantity,userChoosedQuantity&expand=mallBlueBoxHeaderStatus,mallBlueBoxDetail&per-page=1";
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The field is overwritten before the handler runs, so case 65 searches the
                // freshly loaded list.
                blueBoxListBeans = BlueBoxListJosnAnaly.analyBlueBoxListBean(s);
                if (blueBoxListBeans == null) {
                    handler.obtainMessage(67).sendToTarget();
                } else {
                    if (blueBoxListBeans.size() == 0) {
                        handler.obtainMessage(66).sendToTarget();
                    } else {
                        handler.obtainMessage(65).sendToTarget();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Opens the local user table just long enough to read the stored token, then closes it; every
     * later URL appends this token.
     */
    void getToken() {
        UserInfoDao userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        token = userInfo.getToken();
        userInfoDao.close();
    }

    /**
     * Passing null prices every item in the detail list; a non-null list prices only those indices
     * and also becomes the stored selection.
     */
    void setTotalPrice(ArrayList<Integer> select) {
        double total = 0;
        if (select == null) {
            for (int i=0; i<blueBoxListBean.getMallBlueBoxDetail().size(); i++) {
                BlueBoxDetail blueBoxDetail = blueBoxListBean.getMallBlueBoxDetail().get(i);
                total = total + blueBoxDetail.getMallProductSku().getProduct().getSalePrice();
            }
        } else {
            this.select = select;
            for (int i=0; i<select.size(); i++) {
                BlueBoxDetail blueBoxDetail = blueBoxListBean.getMallBlueBoxDetail().get(select.get(i));
                total = total + blueBoxDetail.getMallProductSku().getProduct().getSalePrice();
            }
        }
        if (priceKeys == null || priceKeys.size() == 0) {
            // Without tiers, only the plain sum is shown, and any "." followed by "00" is dropped
            // from the formatted text.
            totalPrice.setText(getString(R.string.rmb) + DataUtil.formatDouble(total).replace(".00", ""));
            return;
        }
        int useRate = -1;
        // Keeps the last index whose threshold the total reaches, so with ascending keys the
        // highest tier reached wins. For keys 100 and 300 with rates 0.9 and 0.8, a total of 350
        // picks index 1, giving a charged price of 280 and an old price of 350.
        for (int k=0; k<priceKeys.size(); k++) {
            if (total >= priceKeys.get(k)) {
                useRate = k;
            }
        }
        if (useRate != -1) {
            oldPrice.setVisibility(View.VISIBLE);
            double nowTotal = 0;

            if (select == null) {
                for (int i=0; i<blueBoxListBean.getMallBlueBoxDetail().size(); i++) {
                    BlueBoxDetail blueBoxDetail = blueBoxListBean.getMallBlueBoxDetail().get(i);
                    nowTotal = nowTotal + blueBoxDetail.getMallProductSku().getProduct().getSalePrice() * (priceValues.get(useRate));
                }
            } else {
                for (int i=0; i<select.size(); i++) {
                    BlueBoxDetail blueBoxDetail = blueBoxListBean.getMallBlueBoxDetail().get(select.get(i));
                    nowTotal = nowTotal + blueBoxDetail.getMallProductSku().getProduct().getSalePrice() * (priceValues.get(useRate));
                }
            }
            totalPrice.setText(getString(R.string.rmb) + DataUtil.formatDouble(nowTotal).replace(".00", ""));
            oldPrice.setText(getString(R.string.rmb) + DataUtil.formatDouble(total).replace(".00", ""));
            discount.setVisibility(View.VISIBLE);
            // The rate times ten is shown with a trailing ".0" dropped, so a rate of 0.8 becomes
            // "8.0" and then "8" before the suffix.
            discount.setText(String.valueOf(priceValues.get(useRate) * 10).replace(".0", "") + "折");
        } else {
            discount.setVisibility(View.GONE);
            oldPrice.setVisibility(View.GONE);
            totalPrice.setText(getString(R.string.rmb) + DataUtil.formatDouble(total).replace(".00", ""));
        }
    }

    void goPayAty() {
        // Nothing happens when no items are selected or when the box is not in pay mode.
        if (select == null || select.size() == 0) {
            return;
        }
        ArrayList<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
        for (int i=0; i<select.size(); i++) {
            BlueBoxDetail blueBoxDetail = blueBoxListBean.getMallBlueBoxDetail().get(select.get(i));
            OrderDetail orderDetail = new OrderDetail();
            orderDetail.setProductSku(blueBoxDetail.getMallProductSku());
            orderDetail.setPrice(blueBoxDetail.getMallProductSku().getProduct().getSalePrice());
            // Each order line copies the SKU and its sale price, with the quantity parsed from the
            // detail's quantity string. The total passed on is the text shown on screen, including
            // the currency prefix and any discount.
            orderDetail.setQuantity(Integer.parseInt(blueBoxDetail.getQuantity()));
            orderDetails.add(orderDetail);
        }
        Intent intent = new Intent(context, OrderDetailAty.class);
        intent.putExtra("action", "create");
        intent.putParcelableArrayListExtra("details", orderDetails);
        intent.putExtra("from", "bluebox");
        intent.putExtra("blueboxid", blueBoxListBean.getId());
        intent.putExtra("totalPrice", totalPrice.getText().toString().trim());
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }
}
