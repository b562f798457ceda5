/*
 * Shows the signed-in user's collected items in three tabs, a grid of goods and two story lists,
 * loaded page by page from a REST service with Volley. Each fetch method reads the stored token,
 * shows a loading dialog, requests the current page and, from its callbacks, posts a numbered
 * message to the handler. The handler dismisses the dialog and then builds a new adapter, pushes
 * the next page into the existing one, or shows a toast. The fields type, currentPage, pageCount
 * and isLast are shared by the tab clicks, the scroll listener and the callbacks. A tab click
 * resets paging and starts an INIT load, and reaching the end of the visible list starts a REFRESH
 * load of the next page; taps on items open a detail screen chosen by the current tab.
 */
package com.elnerel.bluebox.user.collect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.common.listener.VideoPlayListener;
import com.elnerel.bluebox.common.ui.WebViewActivity;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.goodthings.ui.GoodsDetailAty;
import com.elnerel.bluebox.jinji.adapter.JinJiListAdp;
import com.elnerel.bluebox.jinji.json.JinJiJsonAnaly;
import com.elnerel.bluebox.jinji.ui.JinJiDetailAty;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.shesaid.adapter.StoryListAdp;
import com.elnerel.bluebox.shesaid.bean.StoryData;
import com.elnerel.bluebox.shesaid.bean.StoryItem;
import com.elnerel.bluebox.shesaid.json.StoryJsonAnaly;
import com.elnerel.bluebox.user.bean.CollectGood;
import com.elnerel.bluebox.user.collect.adapter.CollectGoodListAdp;
import com.elnerel.bluebox.user.collect.json.CollectJsonAnaly;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as item-click, tab-click and scroll listener for both the grid and the list, so each
 * callback branches on type to know which tab is showing.
 */
public class CollectFrm extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {

    GridView collectGrid;
    /**
     * Holds only the most recently parsed page of goods, replaced on every response of network();
     * the handler hands it to the grid adapter.
     */
    ArrayList<CollectGood> dataSource;
    /**
     * Request code for the goods detail screen, which is started for a result.
     */
    final int GO_GOOD_DETAIL = 1;
    RequestQueue queue;

    CollectGoodListAdp adapter;
    DialogUtil dialogUtil;
    /**
     * Status flags passed to the fetch methods: INIT loads the first page and builds a fresh
     * adapter, REFRESH loads a later page into the existing one.
     */
    private static final int INIT = 22;
    private static final int REFRESH = 11;

    private TextView jinJi;
    private TextView sheSaid;
    private TextView meiWu;
    /**
     * Tab identifiers stored in type; MEIWU shows the goods grid, while the other two share
     * listView.
     */
    private static final int JINJI = 1;
    private static final int SHESAID = 2;
    private static final int MEIWU = 3;
    /**
     * Starts on the goods tab, matching the initial load in onActivityCreated.
     */
    int type = MEIWU;
    private ListView listView;
    private JinJiListAdp jinJiAdapter;
    private StoryListAdp sheSaidAdapter;
    /**
     * Refreshed from the local user database by getToken before each request and sent as the
     * access-token query parameter.
     */
    String token;
    UserInfoDao userInfoDao;
    private FragmentActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached because the network callbacks and the handler use it as the Context, and
        // findViews looks views up through it.
        activity = getActivity();
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_collect, null, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GAUtil.addToGA(activity, R.string.collect_fragment);
        // Views are looked up in the activity, so this must run after the fragment's view is
        // attached, which is why it is here and not in onCreateView.
        findViews();
        setListener();
        // One queue per fragment instance, stopped in onDestroy.
        queue = Volley.newRequestQueue(activity);
        dialogUtil = new DialogUtil(activity);
        userInfoDao = new UserInfoDao(getActivity());
        getToken();
        // Without a token nothing is loaded here. Tapping the goods tab then does nothing either,
        // since it is already the current type, so only the other two tabs start a fetch.
        if (!TextUtils.isEmpty(token)) {
            type = MEIWU;
            // Highlights the goods tab directly because changeColor is only called from onClick.
            meiWu.setTextColor(getResources().getColor(R.color.bule));
            network(INIT);
        }
    }

    void findViews() {
        collectGrid = (GridView) activity.findViewById(R.id.collectGrid);
        jinJi = (TextView) activity.findViewById(R.id.jinji);
        sheSaid = (TextView) activity.findViewById(R.id.shesaid);
        meiWu = (TextView) activity.findViewById(R.id.meiwu);
        listView = (ListView) activity.findViewById(R.id.listView);
    }

    void setListener() {
        collectGrid.setOnItemClickListener(this);
        collectGrid.setOnScrollListener(this);
        jinJi.setOnClickListener(this);
        sheSaid.setOnClickListener(this);
        meiWu.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    /**
     * pageCount comes from data._meta.pageCount of a first-page response; currentPage is the
     * 1-based page the next request asks for.
     */
    int pageCount = 0;
    int currentPage = 1;

    void getToken() {
        // The DAO is opened and closed around the single read; if no user row exists, token keeps
        // its previous value rather than being cleared.
        userInfoDao.open();
        UserInfo userInfo = userInfoDao.getUserInfo();
        userInfoDao.close();
        if (userInfo != null) {
            token = userInfo.getToken();
        }
    }

    // Message codes: 65 create list, 33 append page, 66 empty list, 67 parse error,
    // 34/35 all data loaded, 68/36 network error.
    void getJinjiList(final int status) {
        // Re-reads the token so a token stored since the last request is used in the URL.
        getToken();
        // The dialog stays up until the handler receives any message, because handleMessage
        // cancels it first.
        dialogUtil.showDialog(getString(R.string.loading));
        // The page number comes from currentPage, which onScroll increments before a REFRESH call
        // and onClick resets to 1 before an INIT call.
        StringRequest request = new StringRequest("https://rest.shop-api.example/v3/profile/list-crm-user-like-home-jin-ji.html?fields=id,crmUserId,homeJinJiId&expand=crmUser,homeJinJi" + "&access-token=" + token + "&page=" + currentPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                StoryData storyData = JinJiJsonAnaly.analyJinJiList(response);
                // A null result means the body could not be parsed; on INIT the raw response
                // travels with message 67.
                if (storyData == null) {
                    if (status == INIT) {
                        handler.obtainMessage(67, response).sendToTarget();
                    } else {
                        handler.obtainMessage(35).sendToTarget();
                    }
                } else if (storyData.getStoryItems().size() == 0) {

                    if (status == INIT) {
                        handler.obtainMessage(66).sendToTarget();
                    } else {
                        handler.obtainMessage(34).sendToTarget();
                    }
                } else {
                    // Replaces the shared list rather than extending it, so the handler passes
                    // just this page to the adapter.
                    storyItems = storyData.getStoryItems();
                    if (status == INIT) {
                        try {
                            // The page count is read only for the first page; later pages reuse
                            // the stored value.
                            JSONObject mate = new JSONObject(response).getJSONObject("data").getJSONObject("_meta");
                            pageCount = mate.getInt("pageCount");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only reopens paging. isLast was already set to true by onScroll or onClick
                    // before this request, so if this page is the last it stays true.
                    if (pageCount > currentPage) {
                        isLast = false;
                    }
                    if (status == INIT) {
                        handler.obtainMessage(65).sendToTarget();
                    } else {
                        handler.obtainMessage(33).sendToTarget();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (status == INIT) {
                    handler.obtainMessage(68).sendToTarget();
                } else {
                    handler.obtainMessage(36).sendToTarget();
                }
            }
        });
        // 10-second timeout and no retries, so a slow or failed request goes straight to the error
        // listener.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        queue.add(request);
    }

    /**
     * Same flow and message codes as getJinjiList, against the she-said favourites endpoint and
     * parsed by StoryJsonAnaly; it fills the same storyItems field.
     */
    void getSheSaidList(final int status) {
        getToken();
        dialogUtil.showDialog(getString(R.string.loading));
        StringRequest request = new StringRequest("https://rest.shop-api.example/v3/profile/list-crm-user-like-home-ta-shuo.html?" + "&fields=id,crmUserId,homeTaShuoId&expand=crmUser,homeTaShuo" + "&access-token=" + token + "&page=" + currentPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("----------sheshaid", response);
                StoryData storyData = StoryJsonAnaly.analyStoryData(response);
                if (storyData == null) {
                    if (status == INIT) {
                        handler.obtainMessage(67, response).sendToTarget();
                    } else {
                        handler.obtainMessage(35).sendToTarget();
                    }
                } else if (storyData.getStoryItems().size() == 0) {

                    if (status == INIT) {
                        handler.obtainMessage(66).sendToTarget();
                    } else {
                        handler.obtainMessage(34).sendToTarget();
                    }
                } else {
                    storyItems = storyData.getStoryItems();
                    if (status == INIT) {
                        try {
                            JSONObject mate = new JSONObject(response).getJSONObject("data").getJSONObject("_meta");
                            pageCount = mate.getInt("pageCount");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (pageCount > currentPage) {
                        isLast = false;
                    }
                    if (status == INIT) {
                        handler.obtainMessage(65).sendToTarget();
                    } else {
                        handler.obtainMessage(33).sendToTarget();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (status == INIT) {
                    handler.obtainMessage(68).sendToTarget();
                } else {
                    handler.obtainMessage(36).sendToTarget();
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        queue.add(request);

    }

    /**
     * Fetches the goods favourites. The parse result is assigned straight to dataSource, so a null
     * or empty result also replaces the previous page.
     */
    void network(final int status) {
        getToken();
        dialogUtil.showDialog(getString(R.string.loading));
        StringRequest request = new StringRequest("https://rest.shop-api.example/v3/profile/list-crm-user-like-mall-product.html?fields=id&expand=mallProduct" + "&access-token=" + token + "&page=" + currentPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("---------collect", response);
                dataSource = CollectJsonAnaly.analyCollectList(response);
                if (dataSource == null) {
                    if (status == INIT) {
                        handler.obtainMessage(67, response).sendToTarget();
                    } else {
                        handler.obtainMessage(35).sendToTarget();
                    }
                } else if (dataSource.size() == 0) {

                    if (status == INIT) {
                        handler.obtainMessage(66).sendToTarget();
                    } else {
                        handler.obtainMessage(34).sendToTarget();
                    }
                } else {
                    if (status == INIT) {
                        try {
                            JSONObject mate = new JSONObject(response).getJSONObject("data").getJSONObject("_meta");
                            pageCount = mate.getInt("pageCount");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Sets isLast in both directions. Example: pageCount 3 and currentPage 1 gives
                    // false; after two scroll loads currentPage is 3, 3 > 3 fails, and isLast
                    // becomes true, ending paging.
                    if (pageCount > currentPage) {
                        isLast = false;
                    } else {
                        isLast = true;
                    }
                    if (status == INIT) {
                        handler.obtainMessage(65).sendToTarget();
                    } else {
                        handler.obtainMessage(33).sendToTarget();

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (status == INIT) {
                    handler.obtainMessage(68).sendToTarget();
                } else {
                    handler.obtainMessage(36).sendToTarget();
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        queue.add(request);
    }

    /**
     * Swaps the visible view to the grid and gives it a new adapter over this page; skipped if the
     * fragment had no activity when its view was created.
     */
    void initGrid(ArrayList<CollectGood> dataSource) {
        listView.setVisibility(View.GONE);
        collectGrid.setVisibility(View.VISIBLE);
        if (activity != null) {
            adapter = new CollectGoodListAdp(activity, dataSource);
            collectGrid.setAdapter(adapter);
        }
    }

    /**
     * Swaps to the list and builds the adapter from the latest storyItems page.
     */
    void initListJinJi() {
        collectGrid.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (activity != null) {
            jinJiAdapter = new JinJiListAdp(activity, storyItems);
            listView.setAdapter(jinJiAdapter);
        }
    }

    void initListSheSaid() {
        collectGrid.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Each story image is laid out as a square as wide as the window. The video callback is
        // empty, so play requests from the adapter do nothing here.
        int screenWidth = AppUtil.getWindowWidth(activity);
        if (activity != null) {
            sheSaidAdapter = new StoryListAdp(activity, storyItems, new RelativeLayout.LayoutParams(screenWidth, screenWidth), new
                    RelativeLayout.LayoutParams(screenWidth, screenWidth), new VideoPlayListener() {
                @Override
                public void videoPlay(String url) {
                }
            });
            listView.setAdapter(sheSaidAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid and list share this listener; type decides which view's adapter the position refers
        // to, and this holds because only the current tab's view is visible.
        if (type == MEIWU) {
            CollectGood collectGood = (CollectGood) ((AbsListAdapter) collectGrid.getAdapter()).getDataSource().get(position);
            // Started for a result with GO_GOOD_DETAIL and tagged with from=usercollect.
            startActivityForResult(new Intent(activity, GoodsDetailAty.class).putExtra("from", "usercollect").putExtra("productId", collectGood.getGood().getId()), GO_GOOD_DETAIL);
        } else if (type == JINJI) {
            StoryItem storyItem = (StoryItem) ((AbsListAdapter) listView.getAdapter()).getDataSource().get(position);
            // saleId is the collected story's own id, while id is the favourite record's id.
            startActivity(new Intent(activity, JinJiDetailAty.class).putExtra("saleId", storyItem.getStory().getId()).putExtra("id", storyItem.getId()));
        } else if (type == SHESAID) {
            StoryItem storyItem = (StoryItem) ((AbsListAdapter) listView.getAdapter()).getDataSource().get(position);
            // Opens the article page in a web view, building its URL from the article id and
            // passing the title and cover image for display.
            startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("backName", getResources().getString(R.string.she_said)).putExtra("title", storyItem.getArticle().getName()).putExtra("imgUrl", storyItem.getArticle().getCover().getAbsoluteMediaUrl()).putExtra("url", "https://prd.shop-api.example/embed/crm-article/view.html?id=" + storyItem.getArticle().getId()).putExtra("id", storyItem.getId()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the superclass runs, so results from the goods detail screen change nothing here.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // queue is null if the fragment is destroyed before onActivityCreated has run.
        if (queue != null) {
            queue.stop();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already shown does nothing, so no duplicate first-page load
        // starts.
        if ((type == JINJI && v.getId() == R.id.jinji) || (type == SHESAID && v.getId() == R.id.shesaid) || (type == MEIWU && v.getId() == R.id.meiwu)) {

        } else {
            // Clears the view of the tab being left; type still holds the old tab at this point.
            if (type == MEIWU) {
                collectGrid.setAdapter(null);
            } else {
                listView.setAdapter(null);
            }
            // Resets paging before the new INIT load; isLast stays true until the first page
            // reports more pages.
            currentPage = 1;
            isLast = true;
            changeColor(v.getId());
            switch (v.getId()) {
                case R.id.meiwu:
                    type = MEIWU;
                    network(INIT);
                    break;
                case R.id.jinji:
                    type = JINJI;
                    getJinjiList(INIT);
                    break;
                case R.id.shesaid:
                    type = SHESAID;
                    getSheSaidList(INIT);
                    break;
            }
        }

    }

    /**
     * Highlights the tapped tab in the bule colour and the other two in black; any other id
     * changes nothing.
     */
    void changeColor(int id) {
        switch (id) {
            case R.id.meiwu:
                jinJi.setTextColor(getResources().getColor(R.color.black));
                sheSaid.setTextColor(getResources().getColor(R.color.black));
                meiWu.setTextColor(getResources().getColor(R.color.bule));
                break;

            case R.id.jinji:
                jinJi.setTextColor(getResources().getColor(R.color.bule));
                sheSaid.setTextColor(getResources().getColor(R.color.black));
                meiWu.setTextColor(getResources().getColor(R.color.black));
                break;

            case R.id.shesaid:
                jinJi.setTextColor(getResources().getColor(R.color.black));
                sheSaid.setTextColor(getResources().getColor(R.color.bule));
                meiWu.setTextColor(getResources().getColor(R.color.black));
                break;
        }
    }

    /**
     * True means no further page should be requested, either because the last page was reached or
     * because a page request is already in flight.
     */
    boolean isLast = true;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last item is visible, including right after an adapter is set on a list
        // short enough to fit on screen. Example: totalItemCount 10, firstVisibleItem 6 and
        // visibleItemCount 4 give 10 and load the next page.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !isLast) {
            // Set before the request so repeated scroll callbacks during loading do not request
            // the same page twice.
            isLast = true;
            currentPage++;
            switch (type){
                case JINJI:getJinjiList(REFRESH);break;
                case SHESAID:getSheSaidList(REFRESH);break;
                case MEIWU:network(REFRESH);break;
            }
        }
    }

    /**
     * Created in a field initializer, so it is bound to the thread that constructs the fragment;
     * every view change for a network result happens here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, handled or not, dismisses the loading dialog.
            dialogUtil.cancelDialog();
            // Codes 66 and 67 have no case, so for an empty or unparseable first page only the
            // dialog is dismissed.
            switch (msg.what) {

                case 33:
                    // Repeats the callback's page check before updating the adapter.
                    if (pageCount > currentPage) {
                        isLast = false;
                    }
                    switch (type) {
                        case JINJI:
                            // Each update gets only the newest page, because storyItems and
                            // dataSource are replaced on every response.
                            jinJiAdapter.update(storyItems);
                            break;
                        case SHESAID:
                            sheSaidAdapter.update(storyItems);
                            break;
                        case MEIWU:
                            adapter.update(dataSource);
                            break;
                    }
                    break;

                case 36:
                    ToastUtil.showNetError(activity);
                    break;

                case 65:
                    // Builds the adapter for whichever tab is current when the message arrives.
                    if (type == JINJI) {
                        initListJinJi();

                    }

                    if (type == SHESAID) {
                        initListSheSaid();
                    }

                    if (type == MEIWU) {
                        initGrid(dataSource);
                    }
                    break;
                case 68:
                    ToastUtil.showNetError(activity);
                    break;
                // An empty later page and an unparseable later page are both reported as all data
                // loaded.
                case 34:
                case 35:
                    ToastUtil.showShort(activity, getString(R.string.all_data_has_been_loaded));
                    break;

            }
        }
    };

    /**
     * Latest page of stories, shared by the jinji and she-said tabs.
     */
    private ArrayList<StoryItem> storyItems;
}
