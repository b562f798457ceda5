/*
 * Lets a user reset a forgotten password by mobile number. One tap sends a GET asking the server
 * to text a verification code, and the reset button checks four fields before it POSTs the mobile,
 * code and new password. Both requests go through one Volley queue, created in onCreate and
 * stopped in onDestroy. Their callbacks run on the main thread, where BaseJsonAnaly decides
 * between success and a failure reason from the server. onClick fills the string fields just
 * before a request is sent and the requests read them later, so onClick must run before either
 * request method.
 */
package com.elnerel.bluebox.user.setting.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordAty extends Activity implements View.OnClickListener
{
    Context context;

    // View
    View commonBackLayout;
    TextView commonBackName, commonTitle;
    EditText rePwMobile, rePwVerifyCode;
    TextView rePwGetVerifyCode;
    EditText rePwPassword, rePwConfirmPassword;
    Button rePwReset;

    // variable
    String strMobile, strVerifyCode;
    /**
     * Trimmed copies of the input, taken at click time; the reset request reads them again when
     * its body is built.
     */
    String strPassword, strConfirmPassword;

    // 网络请求队列对象
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_reset_password);
        GAUtil.addToGA(this, R.string.reset_password_activity);
        findViews();
        setListener();
        // The queue must exist before any click can send a request; it is the only queue these
        // requests use, and onDestroy stops it.
        queue = Volley.newRequestQueue(context);
        commonBackName.setText(getResources().getString(R.string.login));
        commonTitle.setText(getResources().getString(R.string.reset_password));
    }

    void findViews()
    {
        commonBackLayout = findViewById(R.id.commonBackLayout);
        commonBackName = (TextView) findViewById(R.id.commonBackName);
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        rePwMobile = (EditText) findViewById(R.id.rePwMobile);
        rePwVerifyCode = (EditText) findViewById(R.id.rePwVerifyCode);
        rePwGetVerifyCode = (TextView) findViewById(R.id.rePwGetVerifyCode);
        rePwPassword = (EditText) findViewById(R.id.rePwPassword);
        rePwConfirmPassword = (EditText) findViewById(R.id.rePwConfirmPassword);
        rePwReset = (Button) findViewById(R.id.rePwReset);
    }

    void setListener()
    {
        commonBackLayout.setOnClickListener(this);
        rePwGetVerifyCode.setOnClickListener(this);
        rePwReset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.commonBackLayout:
            finish();
            overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
            break;
        case R.id.rePwGetVerifyCode:
            // The code request needs only the mobile, so the other fields are neither read nor
            // checked here.
            strMobile = rePwMobile.getText().toString().trim();
            if (TextUtils.isEmpty(strMobile))
            {
                ToastUtil.showShort(context, "请输入手机号");
            }
            else
            {
                getVerifyCode();
            }
            break;
        case R.id.rePwReset:
            strMobile = rePwMobile.getText().toString().trim();
            // Checks run in field order, and the first failure shows its toast and breaks out, so
            // each tap shows one message and sends no request.
            if (TextUtils.isEmpty(strMobile))
            {
                ToastUtil.showShort(context, "请输入手机号");
                break;
            }
            strVerifyCode = rePwVerifyCode.getText().toString().trim();
            if (TextUtils.isEmpty(strVerifyCode))
            {
                ToastUtil.showShort(context, "请输入验证码");
                break;
            }
            strPassword = rePwPassword.getText().toString().trim();
            if (TextUtils.isEmpty(strPassword))
            {
                ToastUtil.showShort(context, "请输入密码");
                break;
            }
            strConfirmPassword = rePwConfirmPassword.getText().toString().trim();
            // Only equality is tested, so an empty confirmation with a non-empty password fails
            // here, while two identical entries pass with no length or strength check; both sides
            // were trimmed, so "abc" and "abc " count as equal.
            if (!strPassword.equals(strConfirmPassword))
            {
                ToastUtil.showShort(context, "两次密码输入不一致!");
                break;
            }

            resetPassword();

            break;
        default:
            break;
        }
    }

    // 获取验证码
    void getVerifyCode()
    {
        // This constructor issues a GET; Uri.encode escapes the number so that, for example, "+86
        // 138" is sent as "%2B86%20138" instead of breaking the query string.
        StringRequest request = new StringRequest("https://rest.shop.example/v3/profile/send-password-reset-token.html" + "?mobile=" + Uri.encode(strMobile), new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // Volley delivers this on the main thread, so showing a toast here is allowed.
                if (BaseJsonAnaly.analyOK(response))
                {
                    ToastUtil.showShort(context, "验证码发送成功");
                }
                else
                {
                    ToastUtil.showShort(context, BaseJsonAnaly.analyFailedReason(response));
                }
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                ToastUtil.showShort(context, error.getMessage());
            }
        });
        // 将请求加入队列中
        queue.add(request);
    }

    // 重置密码
    void resetPassword()
    {
        StringRequest request = new StringRequest(Request.Method.POST, "https://rest.shop.example/v3/profile/reset-password.html", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                if (BaseJsonAnaly.analyOK(response))
                {
                    // On success the screen closes with the forward-style slide; on failure it
                    // stays open so the user can correct the input and retry.
                    ResetPasswordAty.this.finish();
                    overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                }
                else
                {
                    ToastUtil.showShort(context, BaseJsonAnaly.analyFailedReason(response));
                }
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                ToastUtil.showShort(context, error.getMessage());
            }
        })
        {
            // 手机号、验证码和新密码放在 POST 表单里，不进 URL
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Volley calls getParams when it builds the POST body, so the values come from the
                // fields as they are at send time, not from when the request object was made.
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", strMobile);
                map.put("resetPasswordToken", strVerifyCode);
                map.put("newPassword", strPassword);
                return map;
            }
        };
        // 将请求加入队列中
        queue.add(request);
    }

    @Override
    public void onBackPressed()
    {
        // After the default back handling, this plays the same slide-to-right animation as the
        // header back control.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the queue's dispatcher threads once the screen is destroyed.
        queue.stop();
    }
}
