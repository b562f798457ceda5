/*
 * Screen that lists the signed-in user's shipping addresses in a swipeable list and lets the user
 * open one for editing, add a new one or delete one. onCreate reads the access token from the
 * local user table, then network fetches the list. The Volley callbacks do not touch views; they
 * post numbered messages to handler, which closes the loading dialog and then builds or refreshes
 * the list or shows a toast. dataSource is shared by the response callbacks, the handler, the
 * swipe callbacks and the adapter, and returning from the detail screen triggers a reload through
 * onActivityResult.
 */
package com.elnerel.bluebox.user.address.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import com.elnerel.bluebox.common.view.swipelistview.SwipeListView;
import com.elnerel.bluebox.common.view.swipelistview.SwipeListViewListener;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.user.address.adapter.AdrMgrListAdp;
import com.elnerel.bluebox.user.address.bean.Address;
import com.elnerel.bluebox.user.address.json.AddressJsonAnaly;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;

public class AddressMgrAty extends Activity implements View.OnClickListener,
        SwipeListViewListener
{
    View commonBackLayout;
    TextView commonBackName;
    TextView commonTitle;
    SwipeListView adrMgrList;
    Button adrMgrAdd;

    AdrMgrListAdp adapter;

    Context context;
    // data
    String token;
    /**
     * Index of the row the swipe list reported as opened, or -1 when none is tracked; it is set in
     * onOpened and reset only in onMove.
     */
    int opendItemIndex = -1;

    RequestQueue queue;

    // dialog
    DialogUtil dialogUtil;

    UserInfoDao userInfoDao;

    // data
    ArrayList<Address> dataSource;
    String action;

    // request code
    final int Req_Add = 10;
    /**
     * Request codes for the detail screen; onActivityResult compares against them to decide
     * whether to reload the list.
     */
    final int Req_Update = 11;
    // load status
    final int Status_Init = 1;
    /**
     * Passed to network so the handler gets different codes for the first load (65, 66, 67) than
     * for a reload (17, 18, 19).
     */
    final int Status_Refresh = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_address_mgr);
        GAUtil.addToGA(this, R.string.address_mgr_activity);

        // The action extra is optional; when the intent carries no extras, action stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            action = bundle.getString("action");
        }
        findViews();
        setListener();

        commonBackName.setText(R.string.user_setting);
        commonTitle.setText(R.string.receiver_address);

        // The token has to be read before network runs, because every request URL carries it as
        // the access-token parameter; the DAO is opened and closed around this single read.
        userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();
        token = userInfo.getToken();

        queue = Volley.newRequestQueue(context);

        network(Status_Init);
    }

    void findViews()
    {
        commonBackLayout = findViewById(R.id.commonBackLayout);
        commonBackName = (TextView) findViewById(R.id.commonBackName);
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        adrMgrList = (SwipeListView) findViewById(R.id.adrMgrList);
        adrMgrAdd = (Button) findViewById(R.id.adrMgrAdd);
    }

    void setListener()
    {
        commonBackLayout.setOnClickListener(this);
        adrMgrAdd.setOnClickListener(this);
        adrMgrList.setSwipeListViewListener(this);
    }

    /**
     * Shows a loading dialog, then GETs the address list with the listed fields and the district
     * expansion. The reply is parsed into a new dataSource and sorted into three cases: null means
     * parsing failed, empty means no addresses, anything else is data. Each case posts a code
     * chosen by status, e.g. a first load with two addresses posts 65 and a reload with none posts
     * 18. Network errors post 68 whatever the status.
     */
    void network(final int status)
    {
        // A new dialog is made on each call; the handler cancels whichever one dialogUtil holds
        // when any message arrives.
        dialogUtil = new DialogUtil(context);
        dialogUtil.showDialog(getString(R.string.loading));
        StringRequest request = new StringRequest(
                "https://rest.mall.example/v3/mall/list-wms-shipping-address.html?access-token=" + token
                        + "&fields=id,address,shippingToName,shippingToPhone,isDefault&expand=sysHatDistrict",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        if (dataSource != null)
                        {
                            dataSource.clear();
                            if (adapter != null) adapter.notifyDataSetChanged();// 列表与适配器共用，清空后须告知
                        }
                        // dataSource now points to a fresh list, while the adapter keeps the old,
                        // just cleared one until the handler calls initList or updateList.
                        dataSource = AddressJsonAnaly
                                .analyAddressList(response);
                        if (dataSource == null)
                        {
                            if (status == Status_Init)
                            {
                                handler.obtainMessage(67)
                                        .sendToTarget();
                            } else
                            {
                                handler.obtainMessage(
                                        19)
                                        .sendToTarget();
                            }
                        } else if (dataSource.size() == 0)
                        {
                            if (status == Status_Init)
                            {
                                handler.obtainMessage(66)
                                        .sendToTarget();
                            } else
                            {
                                handler.obtainMessage(
                                        18)
                                        .sendToTarget();
                            }
                        } else
                        {
                            if (status == Status_Init)
                            {
                                handler.obtainMessage(65)
                                        .sendToTarget();
                            } else
                            {
                                handler.obtainMessage(
                                        17)
                                        .sendToTarget();
                            }
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        handler.obtainMessage(68)
                                .sendToTarget();
                    }
                });
        queue.add(request);
    }

    /**
     * Builds a new adapter over the current dataSource; used after a successful first load and as
     * the fallback of updateList.
     */
    void initList()
    {
        adapter = new AdrMgrListAdp(context, dataSource);
        adrMgrList.setAdapter(adapter);
    }

    /**
     * On reload, hands the new list to the existing adapter. The adapter is still null when the
     * first load was empty or failed: an empty first load opens the add page, the user saves, the
     * reload returns data and this method falls back to initList.
     */
    void updateList()
    {
        if (adapter != null)
        {
            adapter.setDataSource(dataSource);
        } else
        {
            initList();
        }
    }

    public void setListOffsetLeft(float offset)
    {
        adrMgrList.setOffsetLeft(offset);
    }

    /**
     * Sends a delete request for the address at position. The position travels to the handler as
     * arg1 of message 97, so the same row is removed on success; a negative reply posts 98 and a
     * network error posts 99.
     */
    public void deleteAddress(final int position)
    {
        String id = dataSource.get(position).getId();
        StringRequest request = new StringRequest(
                "https://rest.mall.example/v3/mall/delete-wms-shipping-address.html?access-token="
                        + token + "&wmsShippingAddressId="
                        + id, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                if (AddressJsonAnaly.analyOK(response))
                {
                    handler.obtainMessage(97, position, 0)
                            .sendToTarget();
                } else
                {
                    handler.obtainMessage(98).sendToTarget();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                handler.obtainMessage(99).sendToTarget();
            }
        });
        queue.add(request);
    }

    @Override
    public void onOpened(int position, boolean toRight)
    {
        // Records the opened row so onMove can tell when a different row starts moving.
        opendItemIndex = position;
    }

    @Override
    public void onClosed(int position, boolean fromRight)
    {

    }

    @Override
    public void onListChanged()
    {

    }

    @Override
    public void onMove(int position, float x)
    {
        // When a row other than the opened one starts moving, the opened row is closed first and
        // the index cleared, so the earlier row does not stay open while another one swipes.
        if (opendItemIndex != -1 && opendItemIndex != position)
        {
            adrMgrList.closeOpenedItems();
            opendItemIndex = -1;
        }
    }

    @Override
    public void onStartOpen(int position, int action, boolean right)
    {

    }

    @Override
    public void onStartClose(int position, boolean right)
    {

    }

    /**
     * Opens the detail screen in update mode with the tapped address; its result comes back under
     * Req_Update.
     */
    @Override
    public void onClickFrontView(final int position)
    {
        Intent intent = new Intent(context, AddressDetailAty.class);
        Bundle b = new Bundle();
        b.putSerializable("address", dataSource.get(position));
        b.putString("type", "update");
        intent.putExtras(b);
        startActivityForResult(intent, Req_Update);
        overridePendingTransition(R.anim.slide_in_from_right_fast,
                R.anim.slide_out_to_left_fast);
    }

    @Override
    public void onClickBackView(int position)
    {

    }

    /**
     * Positions arrive in descending order, so removing one does not shift the indices still to be
     * removed; e.g. [3, 1] removes index 3 and then index 1.
     */
    @Override
    public void onDismiss(int[] reverseSortedPositions)
    {
        for (int position : reverseSortedPositions)
        {
            dataSource.remove(position);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int onChangeSwipeMode(int position)
    {
        return -1;
    }

    @Override
    public void onChoiceChanged(int position, boolean selected)
    {
    }

    @Override
    public void onChoiceStarted()
    {
    }

    @Override
    public void onChoiceEnded()
    {
    }

    @Override
    public void onFirstListItem()
    {
    }

    @Override
    public void onLastListItem()
    {
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.commonBackLayout:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast,
                        R.anim.slide_out_to_right_fast);
                break;
            case R.id.adrMgrAdd:
                // Opens the detail screen in add mode; a save comes back under Req_Add with
                // RESULT_OK.
                startActivityForResult(new Intent(context,
                        AddressDetailAty.class).putExtra("type", "add"),
                        Req_Add);
                overridePendingTransition(R.anim.slide_in_from_right_fast,
                        R.anim.slide_out_to_left_fast);
                break;
        }
    }

    /**
     * Created with the activity on the UI thread, so the codes posted from the Volley callbacks
     * are handled here, where views may be touched. Every message first closes the loading dialog.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            dialogUtil.cancelDialog();
            switch (msg.what)
            {
                case 20:
                case 68:// 网络连接错误
                    ToastUtil.showNetError(context);
                    break;
                case 65:
                    initList();
                    break;
                case 17:
                    updateList();
                    break;
                case 97:
                    final int position = msg.arg1;
                    ToastUtil.showShort(context, R.string.delete_ok);
                    adrMgrList.closeOpenedItems();
                    // The row leaves dataSource and the adapter only after closeOpenedItems and a
                    // 300 ms delay, using the position captured from arg1.
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dataSource.remove(position);
                            adapter.setDataSource(dataSource);
                        }
                    }, 300);
                    break;
                case 98:// 删除地址失败
                    ToastUtil.showShort(context, R.string.delete_failed);
                    break;
                case 99:// 删除地址网络错误
                    ToastUtil.showNetError(context);
                    break;
                case 18:// 获取地址为空
                    ToastUtil.showShort(context, R.string.not_get_to_the_data);
                    break;
                case 19:
                case 67:// 获取地址失败
                    ToastUtil.showShort(context, R.string.to_get_data_failure);
                    break;
                case 66:// 无数据跳转至新增页面
                    // An empty first load sends the user straight to the add page; a successful
                    // save then returns here and triggers a reload.
                    startActivityForResult(new Intent(context,
                            AddressDetailAty.class).putExtra("type", "add"),
                            Req_Add);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload follows a successful add, and any return from an update whatever its result
        // code.
        if ((resultCode == RESULT_OK && requestCode == Req_Add)
                || requestCode == Req_Update)
        {
            network(Status_Refresh);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast,
                R.anim.slide_out_to_right_fast);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the request queue so pending replies are no longer dispatched after the screen is
        // gone.
        queue.stop();
    }
}
