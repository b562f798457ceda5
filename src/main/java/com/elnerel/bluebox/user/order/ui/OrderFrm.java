/*
 * Shows the user's orders in a paged list with five status tabs, using Volley requests whose
 * results come back to a main-thread Handler as numbered messages. onActivityCreated reads the
 * token from UserInfoDao and loads the first page for the unpaid filter. A tab click calls network
 * with that tab's query fragment, and scrolling to the list end calls loadMore with the same
 * fragment, held in currentStatus. A refund callback from OrderListAdp posts a return request for
 * one order line, and coming back from the detail screen reloads the current tab.
 */
package com.elnerel.bluebox.user.order.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.user.order.adapter.OrderListAdp;
import com.elnerel.bluebox.user.order.bean.Order;
import com.elnerel.bluebox.user.order.bean.OrderDetail;
import com.elnerel.bluebox.user.order.json.OrderJsonAnaly;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFrm extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private FragmentActivity activity;
    TextView userCOrderUnpaid;
    TextView userCOrderToBeShipped;
    TextView userCOrderDelivered;
    TextView userCOrderCancelled;
    TextView userCOrderAll;
    ListView userCOrderList;
    OrderListAdp adapter;
    /**
     * currentPage is the last page requested: network resets it to 1 on a non-empty first page,
     * loadMore raises it before each request, and a failed load lowers it again.
     */
    int currentPage = 1;
    /**
     * pageCount comes from data._meta.pageCount of the first-page response; load-more results
     * compare it with currentPage to decide whether another page may be fetched.
     */
    int pageCount = 0;
    /**
     * isLast gates onScroll, and true blocks loadMore. It starts true so nothing pages before the
     * first response reports more than one page.
     */
    boolean isLast = true;
    String currentStatus = "";
    /**
     * Filter fragments are appended to the list query, and each begins with & so it extends the
     * URL; all is empty and leaves the list unfiltered. currentStatus holds the one in use so
     * paging and reloads keep the same filter.
     */
    String unpaid = "&OmSaleOrderHeaderSearch[omSaleOrderHeaderStatusKey]=20&OmSaleOrderHeaderSearch[basePaymentStatusKey]=10";
    String toBeShipped = "&OmSaleOrderHeaderSearch[omSaleOrderHeaderStatusKey]=20&OmSaleOrderHeaderSearch[basePaymentStatusKey]=20";
    String delivered = "&OmSaleOrderHeaderSearch[omSaleOrderHeaderStatusKey]=40&OmSaleOrderHeaderSearch[basePaymentStatusKey]=20";
    String cancelled = "&OmSaleOrderHeaderSearch[omSaleOrderHeaderStatusKey]=90";
    String all = "";
    RequestQueue queue;
    UserInfoDao userInfoDao;
    String token;
    ArrayList<Order> dataSource;
    /**
     * Holds the tapped row plus one while the detail screen is open, and -1 otherwise; onResume
     * reloads only when it is above zero.
     */
    int goDetailPosition = -1;
    DialogUtil dialogUtil;
    String currentString;
    private int refundsPosition;
    String omSaleOrderDetailStatus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order, null, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        GAUtil.addToGA(activity, R.string.order_fragment);
        findViews();
        setListener();
        queue = Volley.newRequestQueue(activity);
        userInfoDao = new UserInfoDao(activity);
        // The DAO is opened only for this single read and closed straight after.
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();
        if (userInfo != null) {
            token = userInfo.getToken();
            currentStatus = unpaid;
            network(unpaid);
        }
    }

    void findViews() {
        userCOrderUnpaid = (TextView) activity.findViewById(R.id.userCOrderUnpaid);
        userCOrderToBeShipped = (TextView) activity.findViewById(R.id.userCOrderToBeShipped);
        userCOrderDelivered = (TextView) activity.findViewById(R.id.userCOrderDelivered);
        userCOrderCancelled = (TextView) activity.findViewById(R.id.userCOrderCancelled);
        userCOrderAll = (TextView) activity.findViewById(R.id.userCOrderAll);
        userCOrderList = (ListView) activity.findViewById(R.id.userCOrderList);
    }

    void setListener() {
        userCOrderUnpaid.setOnClickListener(this);
        userCOrderToBeShipped.setOnClickListener(this);
        userCOrderDelivered.setOnClickListener(this);
        userCOrderCancelled.setOnClickListener(this);
        userCOrderAll.setOnClickListener(this);
        userCOrderList.setOnItemClickListener(this);
        userCOrderList.setOnScrollListener(this);
    }

    /**
     * Loads the first page for the given filter: shows a loading dialog, requests 20 orders with
     * no page parameter, and posts 65 (rows present), 66 (empty), 67 (parse failed) or 68 (network
     * error) to the handler.
     */
    void network(String stataus) {
        currentString = stataus;
        // A new DialogUtil is made on each call; loadMore and the handler reuse this instance, so
        // network must have run before either of them.
        dialogUtil = new DialogUtil(activity);
        dialogUtil.showDialog(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        StringRequest request = new StringRequest("https://api.shop.example/v3/mall/list-om-sale-order.html" +
                "?access-token=" + token +
                "&fields=id,documentNum,filingDate,totalAmount" +
                "&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,displayStatus,"
                + stataus + "" +
                "&per-page=20", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("--------data", response);
                Log.i("-------data", "https://api.shop.example/v3/mall/list-om-sale-order.html" +
                        "?access-token=***" +
                        "&fields=id,documentNum,filingDate,totalAmount" +
                        "&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,displayStatus"
                        + stataus +
                        "&per-page=20");
                dataSource = OrderJsonAnaly.analyOdrList(response);
                if (dataSource == null) {
                    handler.obtainMessage(67).sendToTarget();
                } else if (dataSource.size() == 0) {
                    handler.obtainMessage(66).sendToTarget();
                } else {
                    // Example: pageCount 3 gives currentPage 1 and isLast false, so reaching the
                    // list end may fetch page 2, while pageCount 1 keeps isLast true. If _meta is
                    // absent, the exception is logged, the old paging values stay and 65 is still
                    // sent.
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONObject dataObject = object.getJSONObject("data");
                        JSONObject pageObj = dataObject.getJSONObject("_meta");
                        pageCount = pageObj.getInt("pageCount");
                        currentPage = 1;
                        if (pageCount > 1) {
                            isLast = false;
                        } else {
                            isLast = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handler.obtainMessage(65).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        // 20-second timeout with zero retries, so a slow request fails once and reaches the error
        // listener instead of being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Fetches the next page for the filter and posts 33 (rows), 34 (empty), 35 (parse failed) or
     * 36 (error). onScroll has already set isLast true, so no second request starts while this one
     * is pending.
     */
    void loadMore(String stataus) {
        currentPage++;
        dialogUtil.showDialog(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        StringRequest request = new StringRequest("https://api.shop.example/v3/mall/list-om-sale-order.html" +
                "?access-token=" + token +
                "&fields=id,documentNum,filingDate,totalAmount" +
                "&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,displayStatus"
                + stataus +
                "&per-page=20&page=" + currentPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // dataSource is replaced by this page's rows alone; case 33 hands them to
                // adapter.update.
                dataSource = OrderJsonAnaly.analyOdrList(response);
                if (dataSource == null) {
                    handler.obtainMessage(35).sendToTarget();
                } else if (dataSource.size() == 0) {
                    handler.obtainMessage(34).sendToTarget();
                } else {
                    handler.obtainMessage(33).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(36).sendToTarget();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Sends a return request for one order line. On success it stores the returned
     * omSaleOrderDetailStatus on that OrderDetail as its display status and clears canBeReturned,
     * and case 81 then redraws the list.
     */
    void refundsNetWork(final OrderDetail orderDetail) {
        StringRequest request = new StringRequest("https://api.shop.example/v4/rma/create-rma-return-order.html?" +
                "access-token=" + token +
                "&omSaleOrderDetailId=" + orderDetail.getId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("--------", response);
                if (BaseJsonAnaly.analyOK(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONObject data = object.getJSONObject("data");
                        omSaleOrderDetailStatus = data.getString("omSaleOrderDetailStatus");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Volley delivers responses on the main thread, so this message is handled
                    // only after onResponse returns. By then the two setters below have run, and
                    // notifyDataSetChanged shows the new state.
                    handler.obtainMessage(81).sendToTarget();
                    orderDetail.setDisplayStatus(omSaleOrderDetailStatus);
                    orderDetail.setCanBeReturned(null);
                } else {
                    handler.obtainMessage(82).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(68).sendToTarget();
            }
        });
        queue.add(request);
    }

    // 65-68: first page results, 33-36: load-more results, 81-82: refund results
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, so all list and view changes happen here. The cancelDialog
            // call after the switch closes the loading dialog for every message, refund results
            // included.
            switch (msg.what) {
                case 65:
                    initList();
                    break;
                case 66:
                    // An empty result clears the rows and shows an empty list; updateList builds
                    // the adapter if none exists yet.
                    dataSource.clear();
                    updateList();
                    break;
                case 67:
                    ToastUtil.showShort(activity, "获取订单列表失败");
                    break;
                case 68:
                    ToastUtil.showNetError(activity);
                    break;
                case 33:
                    adapter.update(dataSource);
                    // With pageCount 3, loading page 2 gives 3 > 2, so paging reopens. After page
                    // 3, 3 > 3 is false and isLast stays true from onScroll, which ends paging.
                    if (pageCount > currentPage) {
                        isLast = false;
                    }
                    break;
                case 34:
                case 35:
                    // Both cases leave isLast true, so no more pages are requested for this filter
                    // until network runs again.
                    ToastUtil.showShort(activity, getString(R.string.all_data_has_been_loaded));
                    break;
                case 36:
                    // Lowering the page means the next loadMore increments back to the same page,
                    // and isLast false lets the next scroll to the end retry it.
                    currentPage--;// the failed page is asked for again next time
                    isLast = false;
                    ToastUtil.showNetError(activity);
                    break;
                case 81:
                    ToastUtil.showShort(getActivity(), getString(R.string.refundssuccess));
                    adapter.notifyDataSetChanged();
                    break;
                case 82:
                    ToastUtil.showShort(getActivity(), getString(R.string.refundsfail));
                    break;
            }
            dialogUtil.cancelDialog();
        }
    };

    /**
     * Builds a new adapter over the current dataSource on each first-page load, replacing any
     * earlier one. The refund callback ignores the row position and passes only the OrderDetail.
     */
    void initList() {
        adapter = new OrderListAdp(activity, dataSource, new OrderListAdp.RefundsCallBack() {

            @Override
            public void refunds(OrderDetail orderDetail, int position) {
                refundsNetWork(orderDetail);
            }
        });
        userCOrderList.setAdapter(adapter);
    }

    void updateList() {
        if (adapter != null) {
            adapter.setDataSource(dataSource);
        } else {
            initList();
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab styles itself as selected, loads page one for its filter, and records the
        // filter in currentStatus for later paging and reloads.
        switch (v.getId()) {
            case R.id.userCOrderUnpaid:
                setCheckedView(userCOrderUnpaid, userCOrderToBeShipped, userCOrderDelivered, userCOrderCancelled, userCOrderAll);
                network(unpaid);
                currentStatus = unpaid;
                break;
            case R.id.userCOrderToBeShipped:
                setCheckedView(userCOrderToBeShipped, userCOrderUnpaid, userCOrderDelivered, userCOrderCancelled, userCOrderAll);
                network(toBeShipped);
                currentStatus = toBeShipped;
                break;
            case R.id.userCOrderDelivered:
                setCheckedView(userCOrderDelivered, userCOrderToBeShipped, userCOrderUnpaid, userCOrderCancelled, userCOrderAll);
                network(delivered);
                currentStatus = delivered;
                break;
            case R.id.userCOrderCancelled:
                setCheckedView(userCOrderCancelled, userCOrderDelivered, userCOrderToBeShipped, userCOrderUnpaid, userCOrderAll);
                network(cancelled);
                currentStatus = cancelled;
                break;
            case R.id.userCOrderAll:
                setCheckedView(userCOrderAll, userCOrderCancelled, userCOrderDelivered, userCOrderToBeShipped, userCOrderUnpaid);
                network(all);
                currentStatus = all;
                break;
        }
    }

    /**
     * The first view gets the light_green colour at size 15; the other four are reset to
     * light_grey at size 14.
     */
    void setCheckedView(TextView one, TextView two, TextView three, TextView four, TextView five) {
        one.setTextColor(getResources().getColor(R.color.light_green));
        one.setTextSize(15);
        two.setTextColor(getResources().getColor(R.color.light_grey));
        two.setTextSize(14);
        three.setTextColor(getResources().getColor(R.color.light_grey));
        three.setTextSize(14);
        four.setTextColor(getResources().getColor(R.color.light_grey));
        four.setTextSize(14);
        five.setTextColor(getResources().getColor(R.color.light_grey));
        five.setTextSize(14);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The +1 makes the first row (position 0) store 1, which passes the > 0 check in onResume.
        goDetailPosition = position + 1;
        AbsListAdapter adapter = (AbsListAdapter) parent.getAdapter();
        // Reads the order at the tapped position from the list's own adapter.
        Order order = (Order) adapter.getDataSource().get(position);
        startActivity(new Intent(activity, OrderDetailAty.class)
                .putExtra("action", "show")
                .putExtra("odrId", order.getId())
                .putExtra("from", "orderfrm"));
        activity.overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After returning from the detail screen, reloads page one with the current filter, then
        // clears the marker so later resumes do not reload.
        if (goDetailPosition > 0) {
            network(currentStatus);
            goDetailPosition = -1;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no further queued requests are sent once the fragment
        // is destroyed.
        queue.stop();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is visible, for example first 15 + visible 5 == total 20. isLast
        // is set before loadMore so further scroll events during the request do not start another
        // one.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            if (!isLast) {
                isLast = true;
                loadMore(currentStatus);
            }
        }
    }
}
