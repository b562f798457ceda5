/*
 * Lets a user change their nickname. After a non-empty check, the token is read from the local
 * user database. A worker thread then posts the new name as a multipart form with the token in the
 * query string, and sends the outcome to a main-thread Handler as a message code. The handler
 * first dismisses the progress dialog for every message, then closes the screen on success or
 * shows a retry or network-error toast.
 */
package com.elnerel.bluebox.user.setting.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.util.UploadFile;
import com.elnerel.bluebox.login.json.LoginJsonAnaly;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class UpdateNicknameAty extends Activity implements View.OnClickListener
{
    Context context;
    DialogUtil dialogUtil;

    // View
    View commonBackLayout;
    TextView commonBackName, commonTitle;
    EditText updateNicknameInput;
    Button updateNicknameOk;

    // Data
    String strNickname, token;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_update_nickname);
        GAUtil.addToGA(this, R.string.update_nickname_activity);
        findViews();
        setListener();
        commonBackName.setText(R.string.user_setting);
        commonTitle.setText(R.string.modify_nickname);
        // The DAO is created once here, and updateNickname opens and closes it around each token
        // read.
        userInfoDao = new UserInfoDao(context);
    }

    void findViews()
    {
        commonBackLayout = findViewById(R.id.commonBackLayout);
        commonBackName = (TextView) findViewById(R.id.commonBackName);
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        updateNicknameInput = (EditText) findViewById(R.id.updateNicknameInput);
        updateNicknameOk = (Button) findViewById(R.id.updateNicknameOk);
    }

    void setListener()
    {
        commonBackLayout.setOnClickListener(this);
        updateNicknameOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.commonBackLayout:
            back();
            break;
        case R.id.updateNicknameOk:
            // Only emptiness after trimming is checked, and the trimmed text is what gets sent.
            strNickname = updateNicknameInput.getText().toString().trim();
            if (TextUtils.isEmpty(strNickname))
            {
                ToastUtil.showShort(context, "请输入新昵称");
            }
            else
            {
                updateNickname();
            }
            break;

        default:
            break;
        }
    }

    // 修改昵称
    UserInfoDao userInfoDao;

    void updateNickname()
    {
        // Each attempt makes a new dialog, and the Handler cancels whichever one this field holds
        // when the result arrives.
        dialogUtil = new DialogUtil(context);
        dialogUtil.showDialog("修改中");

        // The token is read on the calling thread and the database is closed straight after, so
        // the worker thread uses only the copied string.
        userInfoDao.open();
        token = userInfoDao.getUserInfo().getToken();
        userInfoDao.close();

        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    MultipartEntity entity = new MultipartEntity();
                    // The nickname is the only form part, sent under the name CrmUser[name] and
                    // encoded as UTF-8 so that non-ASCII names survive.
                    entity.addPart("CrmUser[name]", new StringBody(strNickname, Charset.forName("UTF-8")));

                    String result = UploadFile.postMethod("https://rest.shop.example/v3/profile/update-crm-user.html" + "?access-token=" + token, entity);
                    // A null result from UploadFile.postMethod maps to 20, a response from which
                    // LoginJsonAnaly.analyToken extracts a token maps to 17, and anything else
                    // maps to 19.
                    if (null == result)
                    {
                        handler.obtainMessage(20).sendToTarget();
                    }
                    else if (LoginJsonAnaly.analyToken(result) != null)
                    {
                        handler.obtainMessage(17).sendToTarget();
                    }
                    else
                    {
                        handler.obtainMessage(19).sendToTarget();
                    }
                }
                catch (Exception e)
                {
                    // In this branch the stack trace is printed and no message is sent.
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * The Handler is created on the main thread with no explicit Looper, so handleMessage runs
     * there and may touch views and finish the activity.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            dialogUtil.cancelDialog();
            switch (msg.what)
            {
            case 17:
                back();
                break;
            case 19:
                ToastUtil.showShort(context, "修改失败，请重试");
                break;
            case 20:
                ToastUtil.showNetError(context);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // back() adds the slide-to-right transition after the default back handling.
        back();
    }

    void back()
    {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }
}
