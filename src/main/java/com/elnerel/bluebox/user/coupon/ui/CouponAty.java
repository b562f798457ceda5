/*
 * Screen for picking one coupon. It reads the stored user's token, requests the coupon list over
 * Volley, and turns each outcome into a Handler message code that either shows the list or a
 * toast. Tapping a row returns that coupon's id and discount to the caller with RESULT_OK and
 * closes the screen. The loading dialog is created when the request starts and dismissed in the
 * handler, so no message may arrive before getCouponList has run. With no stored user no request
 * is made and the list stays empty.
 */
package com.elnerel.bluebox.user.coupon.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.user.coupon.adapter.CouponListAdp;
import com.elnerel.bluebox.user.coupon.bean.Coupon;
import com.elnerel.bluebox.user.coupon.json.CouponJsonAnaly;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;

/**
 * 选择现金抵用界面
 */
public class CouponAty extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
    Context context;
    View commonBackLayout;
    TextView commonTitle;
    ListView couponList;
    DialogUtil dialogUtil;
    CouponListAdp adapter;
    /**
     * Last parsed list. The adapter is built on this same list, so row positions from clicks index
     * straight into it.
     */
    ArrayList<Coupon> coupons;
    /**
     * Sent as the access-token query parameter; set only when a user record exists.
     */
    String token;
    UserInfoDao userInfoDao;
    RequestQueue queue;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_coupon);
        GAUtil.addToGA(this, R.string.coupon_activity);
        findViews();
        setListener();
        // The DAO is opened only for this single read and closed right after.
        userInfoDao = new UserInfoDao(context);
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();
        if(userInfo!=null){
            token = userInfo.getToken();
            getCouponList();
        }
    }

    void findViews(){
        commonBackLayout = findViewById(R.id.commonBackLayout);
        commonTitle = (TextView)findViewById(R.id.commonTitle);
        couponList = (ListView)findViewById(R.id.couponList);
    }
    
    void setListener(){
        commonBackLayout.setOnClickListener(this);
        couponList.setOnItemClickListener(this);
    }
    
    /**
     * 获取已绑定现金券的列表
     */
    void getCouponList() {
        // Each call makes its own dialog and request queue; onDestroy stops the queue held here.
        dialogUtil = new DialogUtil(context);
        dialogUtil.showDialog("加载中");
        queue = Volley.newRequestQueue(context);
        // Asks for the id, name, code, discount and expiry fields plus the expanded status text,
        // with the status search key fixed at 20.
        StringRequest request = new StringRequest("https://rest.shop.example/v3/profile/list-crm-coupon.html?access-token="
                + token + "&fields=id,name,code,discount,expireTimestamp&expand=crmCouponStatus&CrmCouponSearch[crmCouponStatusKey]=20",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        coupons = CouponJsonAnaly.analyCouponList(response);
                        Log.i("---------youhuijiuan",response);
                        Log.i("-------","https://rest.shop.example/v3/profile/list-crm-coupon.html"
                                + "?fields=id,name,code,discount,expireTimestamp&expand=crmCouponStatus&CrmCouponSearch[crmCouponStatusKey]=20");
                        // Maps the parse result to handler codes: null gives 67, an empty list
                        // gives 66, and any coupons give 65. The error listener sends 68.
                        if (coupons == null) {
                            handler.obtainMessage(67).sendToTarget();
                        } else {
                            if(coupons.size()==0){
                                handler.obtainMessage(66).sendToTarget();
                            }else{
                                handler.obtainMessage(65).sendToTarget();
                            }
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
    
    /**
     * 初始化现金券列表
     */
    void initList(){
        adapter = new CouponListAdp(context, coupons);
        couponList.setAdapter(adapter);
    }

    /**
     * Every code first cancels the dialog that getCouponList opened; 65 binds the list and the
     * others only show a toast.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            dialogUtil.cancelDialog();
            switch (msg.what) {
                case 65:
                    initList();
                    break;
                case 66:
                    ToastUtil.showShort(context, "暂无可用的现金劵");
                    break;
                case 67:
                    ToastUtil.showShort(context, "获取现金劵列表失败");
                    break;
                case 68:
                    ToastUtil.showNetError(context);
                    break;
            }
        }
    };
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonBackLayout:
                finish();
                // Leaves with the same slide transition used by the back key and by picking a
                // coupon.
                overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case with no stored user, where getCouponList never created a
        // queue.
        if (queue != null) queue.stop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position maps directly onto coupons because initList hands this same list to
        // the adapter. The caller reads the couponId and discount extras.
        String couponId = coupons.get(position).getId();
        String discount = coupons.get(position).getDiscount();
        Intent i = new Intent();
        i.putExtra("couponId", couponId);
        i.putExtra("discount", discount);
        setResult(RESULT_OK, i);
        finish();
        overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
    }
}
