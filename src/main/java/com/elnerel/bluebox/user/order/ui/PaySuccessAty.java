/*
 * Shows the payment-complete screen: it labels the payment method from the "payway" extra, then
 * reads the token from UserInfoDao and requests the expected ship time, putting the response's
 * data text into the description view. The back button finishes with RESULT_OK. The underlined
 * link opens JinJiAty and finishes with RESULT_CANCELED. The request queue is stopped in
 * onDestroy.
 */
package com.elnerel.bluebox.user.order.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.jinji.ui.JinJiAty;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccessAty extends Activity implements View.OnClickListener {
    private TextView description;
    private TextView payStatus;
    private TextView goJinJi;
    private View backImage;
    private String token;
    private RequestQueue queue;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_pay_success_aty);
        findViews();
        setLisener();
        init();
    }

    void findViews() {
        backImage = findViewById(R.id.backImageView);
        payStatus = (TextView) findViewById(R.id.payStatus);
        goJinJi = (TextView) findViewById(R.id.goJinJi);
        description = (TextView) findViewById(R.id.description);
    }

    void setLisener() {
        backImage.setOnClickListener(this);
        goJinJi.setOnClickListener(this);
    }

    /**
     * getToken must run before netWork because the request URL is built from the token field.
     */
    void init() {
        queue = Volley.newRequestQueue(context);
        String payway = getIntent().getStringExtra("payway");
        // Only the string "10" selects the we_chat_pay label; any other value, including a missing
        // extra, shows ali_pay.
        if ("10".equals(payway)) {
            payStatus.setText(getString(R.string.pay_way) + ":" + getString(R.string.we_chat_pay));
        } else {
            payStatus.setText(getString(R.string.pay_way) + ":" + getString(R.string.ali_pay));
        }
        // Html.fromHtml turns the <u> tag into underlined link text.
        goJinJi.setText(Html.fromHtml("<u>" + getString(R.string.go_home_and_see) + "</u>"));
        getToken();
        netWork();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                setResult(Activity.RESULT_OK);
                this.finish();
                break;
            case R.id.goJinJi:
                // The caller gets RESULT_CANCELED here and RESULT_OK from the back button, so it
                // can tell the two exits apart.
                setResult(Activity.RESULT_CANCELED);
                startActivity(new Intent(context, JinJiAty.class));
                this.finish();
                break;
        }
    }

    void netWork() {
        Log.i("-----------", "https://api.shop.example/v4/mall/expected-sale-order-ship-time.html" +
                "?access-token=***");
        StringRequest request = new StringRequest("https://api.shop.example/v4/mall/expected-sale-order-ship-time.html" +
                "?access-token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a response accepted by BaseJsonAnaly.analyOK changes the text. Otherwise,
                // and on a network error, the description keeps its layout text.
                if (BaseJsonAnaly.analyOK(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String data = object.getString("data");
                        description.setText(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(request);
    }


    /**
     * Reads the stored user once, takes the token, and closes the DAO.
     */
    void getToken() {
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        UserInfo userInfo = dao.getUserInfo();
        token = userInfo.getToken();
        dao.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }
}
