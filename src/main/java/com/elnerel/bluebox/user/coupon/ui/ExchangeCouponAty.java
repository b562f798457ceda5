/*
 * Lets a signed-in user type a coupon redemption code and submit it to the shop's REST endpoint.
 * onCreate reads the access token once from the local user database. The redeem button sends a
 * Volley request whose callbacks post message codes to the handler. The handler either finishes
 * with RESULT_OK and an "exchangeOk" extra or shows a toast, and it dismisses the progress dialog
 * in every case. The back button and the back layout both finish with RESULT_CANCELED.
 */
package com.elnerel.bluebox.user.coupon.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.elnerel.bluebox.user.coupon.json.CouponJsonAnaly;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

public class ExchangeCouponAty extends Activity implements View.OnClickListener {
    Context context;


    /**
     * 标题相关
     */
    View commonBackLayout;
    TextView commonTitle;

    EditText exchangeInput;
    Button exchangeOk;

    RequestQueue queue;

    String strCode;//兑换码

    UserInfoDao userInfoDao;
    /**
     * Stays null when no stored user row exists; it is read only in onCreate, so a later login is
     * not seen here.
     */
    String token;

    /**
     * A new dialog is made for each submission; the handler cancels it, so a handler message is
     * expected only after exChangeCoupon has set it.
     */
    DialogUtil dialogUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_exchange_coupon);
        GAUtil.addToGA(ExchangeCouponAty.this,R.string.exchange_coupon_activity);
        findViews();
        setListener();

        queue = Volley.newRequestQueue(this);

        //从数据库获取用户信息
        userInfoDao = new UserInfoDao(context);
        // The database is opened only long enough to read the single stored user, then closed at
        // once.
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();

        if(userInfo!=null){
            token = userInfo.getToken();
        }
    }

    void findViews(){
        commonBackLayout = findViewById(R.id.commonBackLayout);
        commonTitle = (TextView) findViewById(R.id.commonTitle);

        exchangeInput = (EditText) findViewById(R.id.exchangeInput);
        exchangeOk = (Button) findViewById(R.id.exchangeOk);
    }

    void setListener(){
        commonBackLayout.setOnClickListener(this);
        exchangeOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.commonBackLayout:
                backNothing();
                break;
            case R.id.exchangeOk:
                // Trimming makes whitespace-only input count as empty, so it shows a prompt
                // instead of sending a request.
                strCode = exchangeInput.getText().toString().trim();
                if(TextUtils.isEmpty(strCode)){
                    ToastUtil.showShort(context, R.string.please_enter_the_exchange_code);
                }else{
                    exChangeCoupon();
                }
                break;
        }
    }

    void exChangeCoupon(){
        dialogUtil = new DialogUtil(context);
        dialogUtil.showDialog(getString(R.string.exchanging));
        // The code is URI-encoded so characters such as & or spaces cannot split the query; the
        // token is appended as it is.
        StringRequest stringRequest = new StringRequest("https://rest.shop.example/v3/profile/redeem-crm-coupon.html"+"?access-token="+token+"&crmCouponChannelCode="+Uri.encode(strCode), new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                if(CouponJsonAnaly.analyOK(response)){//兌換成功

                    // Callbacks only post message codes: 65 is success, 67 is failure with the
                    // server's reason as obj, and 68 is a network error.
                    handler.obtainMessage(65).sendToTarget();
                }else{//兌換失敗
                    String errMsg = CouponJsonAnaly.analyFailedReason(response);
                    handler.obtainMessage(67,errMsg).sendToTarget();
                }
            }
        },new Response.ErrorListener(){//错误
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(68).sendToTarget();
            }
        });

        queue.add(stringRequest);
    }


    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 65://兌換成功
                    Intent intent = new Intent();
                    intent.putExtra("exchangeOk",true);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                    break;
                case 67://兌換失敗
                    String errMsg = msg.obj.toString();
                    ToastUtil.showShort(context, errMsg);
                    break;
                case 68:
                    ToastUtil.showNetError(context);
                    break;
            }
            // This runs after every message code, so the progress dialog closes on success,
            // failure and network error alike.
            dialogUtil.cancelDialog();
        }
    };




    @Override
    public void onBackPressed(){
        // Default back handling runs first, then backNothing sets the cancelled result and the
        // slide animation.
        super.onBackPressed();
        backNothing();
    }

    void backNothing(){
        setResult(RESULT_CANCELED);
        overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
        finish();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Stopping the queue halts request dispatch once the activity is gone.
        queue.stop();
    }
}
