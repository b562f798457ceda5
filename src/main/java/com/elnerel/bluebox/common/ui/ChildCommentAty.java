/*
 * Shows the replies under one comment and lets the signed-in user post a new reply. onCreate reads
 * commentId from the launching intent and fetches the first page. The list footer then fetches
 * further pages while the adapter holds fewer items than totalCount. The request callbacks only
 * parse and post numbered messages to handler, which closes the loading dialog and then builds or
 * extends the list or shows a toast. The callbacks and the handler share commentDetailses, page,
 * totalCount and userInfo.
 */
package com.elnerel.bluebox.common.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.CommentDetails;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.jinji.adapter.ChildCommentListAdp;
import com.elnerel.bluebox.jinji.bean.Avatar;
import com.elnerel.bluebox.jinji.bean.CrmUser;
import com.elnerel.bluebox.jinji.json.JinJiJsonAnaly;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子级评论
 * */
public class ChildCommentAty extends Activity implements View.OnClickListener {
    Context context;
    private View backView;
    private TextView sendImage;
    private ListView listView;
    private ChildCommentListAdp adpter;
    /**
     * Holds the most recently parsed page and is replaced on every load response; the handler
     * builds the adapter from it for the first page and appends it for later pages.
     */
    ArrayList<CommentDetails> commentDetailses;
    RequestQueue queue;
    private EditText commentText;//评论内容
    private View commentFlooter;//加载更多视图
    DialogUtil dialogUtil;
    private String fields;
    private String commentId;//评论ID
    /**
     * Read from the response's data._meta object on the first load only; the footer click parses
     * it to decide whether more pages exist.
     */
    private String totalCount;//总条目

    UserInfo userInfo;
    /**
     * Next page to request, starting at 1; the handler increments it only after a page arrives, so
     * a failed load asks for the same page again.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.child_comment);
        queue = Volley.newRequestQueue(context);
        dialogUtil = new DialogUtil(context);
        findView();
        setLisener();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            commentId = bundle.getString("commentId");
            // Without extras no request is made and the list stays empty.
            loadData(true);
        }




    }
    //实例化
    void findView(){
        backView = findViewById(R.id.commonBackLayout);
        listView = (ListView) findViewById(R.id.childList);
        sendImage = (TextView) findViewById(R.id.childZhan);
        commentText = (EditText) findViewById(R.id.childCommentEditText);

        commentFlooter = LayoutInflater.from(context).inflate(R.layout.hollowbutton, null);
        listView.addFooterView(commentFlooter);


    }
    //设置监听
    void setLisener(){
        backView.setOnClickListener(this);
        sendImage.setOnClickListener(this);
        /**
         * 加载更多评论
         * */
        commentFlooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Example: with totalCount "25" and 20 replies shown, 25 > 20, so the next
                    // page is requested; once 25 are shown a toast says everything is loaded. If
                    // no first page arrived, totalCount or adpter is null and the exception is
                    // swallowed, so the click does nothing.
                    if (Integer.parseInt(totalCount) > adpter.getCount()) {
                        loadData(false);
                    } else {
                        ToastUtil.showShort(context, getResources().getString(R.string.all_data_has_been_loaded));

                    }
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * 查看评论回复接口
     */
    void loadData(final boolean status) {

        // status true marks the first load, which creates the adapter and reads totalCount; false
        // marks a load-more page that is appended to the existing adapter.
        String url = "https://rest.shop.example/v3/profile/list-sub-comment.html?" +
                "commentId=" + commentId+"&fields=id,comment&expand=crmUser&page=" + page;

        dialogUtil.showDialog(getString(R.string.loading));

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        commentDetailses = JinJiJsonAnaly.analyJinJiCommentList(response);
                        // On the first load a null parse result posts 67. Otherwise 65 is posted
                        // even when the _meta read failed, in which case totalCount stays unset.
                        if (status) {
                            if (commentDetailses==null) {
                                handler.obtainMessage(67).sendToTarget();
                            }else{
                                if (BaseJsonAnaly.analyOK(response)) {
                                    try {
                                        JSONObject all = new JSONObject(response);
                                        JSONObject data = all.getJSONObject("data");
                                        JSONObject meat=data.getJSONObject("_meta");
                                        totalCount = meat.getString("totalCount");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                handler.obtainMessage(65).sendToTarget();
                            }
                        } else {
                            // Later pages separate three outcomes: a parse failure (null, 35), an
                            // empty page meaning nothing is left (34), and a page to append (33).
                            if (commentDetailses == null) {
                                handler.obtainMessage(35).sendToTarget();
                            } else if (commentDetailses.size() == 0) {
                                handler.obtainMessage(34).sendToTarget();
                            } else {
                                handler.obtainMessage(33).sendToTarget();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.obtainMessage(68).sendToTarget();

            }
        });
        // One attempt with a ten-second timeout: zero retries and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0, 1.0F));
        queue.add(stringRequest);
    }
    /**
     * 评论
     * */
    void comment() {
        // The stored user is read on every send, so the token in the request and the name and
        // avatar in the local echo match the current login.
        UserInfoDao userInfoDao=new UserInfoDao(context);
        userInfoDao.open();
        userInfo=userInfoDao.getUserInfo();
        userInfoDao.close();
        String url = null;
        dialogUtil.showDialog(getString(R.string.commenting));
        StringRequest commentRequest = null;
        try {
            // The trimmed reply text is URL-encoded as UTF-8 so spaces, ampersands and non-ASCII
            // characters arrive as one query value; the token and commentId are inserted
            // unencoded.
            url = "https://rest.shop.example/v3/profile/create-sub-comment.html?" +
                    "access-token=" + userInfo.getToken() +
                    "&commentId=" + commentId +
                    "&comment=" + URLEncoder.encode(commentText.getText().toString().trim(),"UTF-8");
                commentRequest = new StringRequest(url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (BaseJsonAnaly.analyOK(response)) {
                                    handler.obtainMessage(274).sendToTarget();
                                } else {
                                    handler.obtainMessage(275).sendToTarget();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        handler.obtainMessage(276).sendToTarget();

                    }
                });
            } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        commentRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0, 1.0F));
        queue.add(commentRequest);
    }
    //初始化列表
    void initList() {
        adpter = new ChildCommentListAdp(commentDetailses, context);
        listView.setAdapter(adpter);
    }

    /**
     * Created with the activity, so it runs on that thread's looper and may touch views; every
     * message first dismisses the dialog that loadData or comment showed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialogUtil.cancelDialog();
            switch (msg.what) {
                // 解析失败
                case 67:
                case 35:
                    ToastUtil.showShort(context, R.string.to_get_data_failure);
                    break;
                // 网络错误
                case 68:
                    ToastUtil.showNetError(context);
                    break;
                // 首次加载成功
                case 65:
                    page++;
                    initList();
                    break;
                // 没有更多数据
                case 34:
                    ToastUtil.showShort(context, getResources().getString(R.string.all_data_has_been_loaded));
                    break;
                // 加载更多成功
                case 33:
                    page++;
                    adpter.upDataList(commentDetailses);
                    break;
                // 评论成功
                case 274:
                    ToastUtil.showShort(context,R.string.comment_ok);
                    // A successful post is shown locally instead of reloading: the new item has
                    // zero likes, the parent commentId as its id, the current user's id and name,
                    // and an avatar only when a URL is stored.
                    CommentDetails commentDetails=new CommentDetails();
                    commentDetails.setLikeCount("0");
                    commentDetails.setComment(commentText.getText().toString().trim());
                    commentDetails.setId(commentId);
                    CrmUser crmUser=new CrmUser();
                    crmUser.setId(userInfo.getId());
                    crmUser.setName(userInfo.getName());
                    if (userInfo.getAvatar_url() != null) {
                        Avatar avatar=new Avatar();
                        avatar.setAbsoluteMediaUrl(userInfo.getAvatar_url());
                        crmUser.setAvatar(avatar);
                    }
                    commentDetails.setCrmUser(crmUser);

                    // The text is read for the echo above before the field is cleared here.
                    commentText.setText("");
                    // If the first page never loaded, an empty list and adapter are created so the
                    // new reply still shows.
                    if (adpter == null) {// 列表没有加载成功过
                        commentDetailses = new ArrayList<CommentDetails>();
                        initList();
                    }
                    adpter.updata(commentDetails);
                    break;
                // 评论失败
                case 275:
                    ToastUtil.showShort(context,R.string.comment_fail);
                    break;
                // 评论时网络错误
                case 276:
                    ToastUtil.showNetError(context);
                    break;
            }
        }
    };
    //监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonBackLayout:
                // Back reports RESULT_OK with no data before closing.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.childZhan:
                Log.i("----------","click");
                // Blank or whitespace-only input sends nothing.
                if (!TextUtils.isEmpty(commentText.getText().toString().trim())) {
                    comment();
                }
                break;
        }
    }
}
