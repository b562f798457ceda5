/*
 * Shows every channel in a pull-to-refresh list; tapping a row opens the goods list for that
 * channel's tag id. On creation the list is fetched once with Volley and parsed by
 * ChannelJsonAnaly. The response callbacks only store the parsed items in the channels field and
 * post a numbered message. The handler then closes the loading dialog and either builds the
 * adapter or shows a toast. The request queue stops in onStop and starts again in onRestart, so a
 * pending request resumes on return.
 */
package com.elnerel.bluebox.goodthings.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean._meta;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.view.pullrefreshview.PullToRefreshListView;
import com.elnerel.bluebox.goodthings.channel.adapter.ChannelListAdp;
import com.elnerel.bluebox.goodthings.channel.bean.Channel;
import com.elnerel.bluebox.goodthings.channel.bean.ChannelItem;
import com.elnerel.bluebox.goodthings.channel.json.ChannelJsonAnaly;
import com.elnerel.bluebox.goodthings.ui.GoodsListChannelAty;

import java.util.ArrayList;

public class ChannelListAty extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener{
    View commonBackLayout;
    TextView commonBackName;
    TextView commonTitle;
    Context context;
    PullToRefreshListView channelListView;
    DialogUtil dialogUtil;
    RequestQueue queue;
    Channel channel;
    ChannelListAdp adapter;
    /**
     * Items from the last successful parse; onItemClick reads it too, so it is set before any row
     * exists to tap.
     */
    ArrayList<ChannelItem> channels;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_channel_list);
        GAUtil.addToGA(this, R.string.channel_list_activity);
        findViews();
        setListener();
        commonBackName.setText(R.string.good_things);
        commonTitle.setText(R.string.all_channels);
        // The queue and the dialog helper must both exist before getChannels, which shows the
        // dialog and then enqueues the request.
        queue = Volley.newRequestQueue(context);
        dialogUtil = new DialogUtil(context);
        getChannels();
    }

    void findViews() {
        commonBackLayout = findViewById(R.id.commonBackLayout);
        commonBackName = (TextView) findViewById(R.id.commonBackName);
        commonTitle = (TextView) findViewById(R.id.commonTitle);
        channelListView = (PullToRefreshListView) findViewById(R.id.channelListView);
    }

    void setListener() {
        commonBackLayout.setOnClickListener(this);
        channelListView.setOnItemClickListener(this);
    }

    void getChannels() {
        dialogUtil.showDialog(getString(R.string.loading));
        String url = "https://rest.shop.example/v3/mall/list-mall-product-tag.html"
                + "?fields=id,name,namePinyin"
                + "&expand=icon,count";
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        channel = ChannelJsonAnaly.analyChannelList(s);
                        // Message codes: 1 means items to show; 2 an empty list; 3 a failed parse
                        // or a null item list; 4 a Volley error.
                        if (channel != null) {
                            channels = channel.getChannelItems();
                            if (channels == null) {
                                handler.obtainMessage(3).sendToTarget();
                            } else if (channels.size() == 0) {
                                handler.obtainMessage(2).sendToTarget();
                            } else {
                                _meta meta = channel.getMeta();
                                meta.getTotalCount();
                                handler.obtainMessage(1).sendToTarget();
                            }
                        } else {
                            handler.obtainMessage(3).sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every kind of Volley error ends in code 4, the network-error toast.
                handler.obtainMessage(4).sendToTarget();
            }
        });
        queue.add(request);
    }

    void initList() {
        adapter = new ChannelListAdp(context, channels);
        channelListView.setAdapter(adapter);
    }

    /**
     * Swaps the data source of the existing adapter when there is one; otherwise it builds the
     * adapter through initList.
     */
    void updateList() {
        if (adapter == null) {
            initList();
        } else {
            adapter.setDataSource(channels);
        }
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every code, including unknown ones, so the loading dialog closes whichever
            // way the request ended.
            dialogUtil.cancelDialog();
            switch (msg.what) {
                case 1:
                    // Code 1 always builds a fresh adapter over the channels list.
                    initList();
                    break;
                case 2:
                    ToastUtil.showShort(context,
                            R.string.not_get_to_the_data);
                    break;
                case 3:
                    ToastUtil.showShort(context,
                            R.string.to_get_data_failure);
                    break;
                case 4:
                    ToastUtil.showNetError(context);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commonBackLayout:
                back();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row id from the AdapterView serves as the index into channels. A channel id of "12"
        // gives "&mallProductTagId=12", a query-parameter fragment passed on as searchTerms.
        String searchTerms = "&mallProductTagId="
                + channels.get((int) l).getId();
        // The target screen gets the back label text and showBrand set to false along with the
        // search terms.
        Intent intent = new Intent(context, GoodsListChannelAty.class)
                .putExtra("backName", getString(R.string.all_channels))
                .putExtra("showBrand", false)
                .putExtra("searchTerms", searchTerms);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }

    /**
     * Used by both the back button view and system back: it finishes the screen and plays a
     * slide-in-from-left, slide-out-to-right transition.
     */
    void back() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast,
                R.anim.slide_out_to_right_fast);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While the screen is not visible the queue dispatches no requests; onRestart starts it
        // again.
        queue.stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        queue.start();// 回到本页：未完成的请求继续
    }
}
