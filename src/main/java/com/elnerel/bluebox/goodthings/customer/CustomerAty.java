/*
 * Shows a customer service phone number and an optional description; tapping the number places a
 * call using only its digits. The profile response is cached as a raw JSON string in shared
 * preferences under "profileattr". On creation the cached copy is shown if present. Otherwise it
 * is fetched with Volley, cached when analyOK accepts it, and rendered once the handler gets
 * message 65. setText reads each field again from that string's "data" object. The screen instead
 * forwards to UserAty when opened through a "rong" link that carries a push parameter.
 */
package com.elnerel.bluebox.goodthings.customer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.user.ui.UserAty;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAty extends FragmentActivity implements View.OnClickListener {

    private RequestQueue queue;
    private TextView phone;
    private SharedPreferences profile;
    private TextView customerDescription;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_customer_aty);

        Intent intent = getIntent();

        queue = Volley.newRequestQueue(this);
        phone = (TextView) findViewById(R.id.phone);
        customerDescription = (TextView) findViewById(R.id.customerdescription);

        profile = getSharedPreferences("frofile", MODE_PRIVATE);
        // Once a response is cached no new request is made on later visits; the stored text is
        // shown as it is.
        String profileattr = profile.getString("profileattr", null);

        if (TextUtils.isEmpty(profileattr)) {
            netWork();
        } else {
            setText();
        }

        // This check runs after the profile load has begun, so a request may already be queued
        // when the screen forwards and finishes.
        if (intent != null && intent.getData() != null && intent.getData().getScheme().equals("rong")
                && intent.getData().getQueryParameter("push") != null) {
            startActivity(new Intent(this, UserAty.class).putExtra("from", "rong"));
            finish();
        }

        ImageView imageView = (ImageView) findViewById(R.id.backImageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
            }
        });


    }

    @Override
    protected void onStop() {
        super.onStop();
        queue.stop();
        SharedPreferences sp = getSharedPreferences("count", MODE_PRIVATE);
        // Each time the screen stops, "counts" in the "count" preferences is overwritten with an
        // empty string and committed synchronously.
        sp.edit().putString("counts", "").commit();
    }

    void netWork() {
        String url = "https://rest.shop.example/v3/profile/get-third-party-profile.html";

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (BaseJsonAnaly.analyOK(response)) {
                    // Only a response that analyOK accepts is cached; message 65 then renders from
                    // the cache.
                    profile.edit().putString("profileattr", response).commit();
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
        queue.add(stringRequest);
    }

    /**
     * Returns data.name as a string. It returns null for a null response, one analyOK rejects, or
     * a missing "data" or name key, because the JSON exception is caught. A JSON null value comes
     * back as the text "null".
     */
    public String getAttr(String response, String name) {
        String value = null;
        if ((response != null) && (BaseJsonAnaly.analyOK(response))) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject attr = jsonObject.getJSONObject("data");
                value = attr.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }


    void setText() {
        // The click listener is attached only once data is shown; before that, tapping the number
        // does nothing.
        phone.setOnClickListener(this);
        phone.setText(getAttr(profile.getString("profileattr", null), "customerServicePhone"));
        String description = getAttr(profile.getString("profileattr", null), "customerServiceDescription");
        // The description is hidden when missing, empty, or the literal "null" that getAttr
        // returns for a JSON null.
        if (TextUtils.isEmpty(description) || "null".equals(description)) {
            customerDescription.setVisibility(View.GONE);
        } else {
            customerDescription.setVisibility(View.VISIBLE);
            customerDescription.setText(description);
        }
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 65 renders the cached profile; 67 means analyOK rejected the response; 68 means
            // a Volley error; other codes are ignored.
            int what = msg.what;
            switch (what) {
                case 65:
                    setText();
                    break;
                case 67:
                    ToastUtil.showShort(context, getString(R.string.to_get_data_failure));
                    break;
                case 68:
                    ToastUtil.showShort(context, getString(R.string.network_request_failure));
                    break;
            }
        }
    };

    /**
     * Removes every non-digit character, so "400-123 456" becomes "400123456". Null input returns
     * null, and text with no digits returns "".
     */
    String getPhoneNumber(String phoneNum) {
        String num = null;
        if (phoneNum != null) {
            String regEx = "[^0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(phoneNum);
            num = m.replaceAll("").trim();
        }
        return num;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is stopped here as well as in onStop.
        queue.stop();
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when no digits remain; otherwise ACTION_CALL dials the number directly,
        // which needs the CALL_PHONE permission.
        String phoneNum = getPhoneNumber(phone.getText().toString().trim());
        if (!TextUtils.isEmpty(phoneNum)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
            startActivity(intent);
        }
    }


}
