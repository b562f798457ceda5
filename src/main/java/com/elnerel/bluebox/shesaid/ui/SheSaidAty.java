/*
 * Shows the paged home feed of stories and articles, with pull-down refresh, pull-up paging and an
 * inline video panel. loadData sends Volley requests whose main-thread callbacks parse the
 * response with StoryJsonAnaly. Those callbacks update the shared fields storyItems, totalCount,
 * currentPage and isLast, then post numbered messages to handler, where the list and empty view
 * are updated. The raw first-page response is cached through ListCacheDao under "shesad" and
 * reused when the initial load fails. A video request from a list row downloads the file on a
 * worker thread and hands the local path back through the same handler.
 */
package com.elnerel.bluebox.shesaid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.bean._meta;
import com.elnerel.bluebox.common.listener.VideoPlayListener;
import com.elnerel.bluebox.common.sqlite.dao.ListCacheDao;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.FileUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.SDUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.view.AtyComBtmView;
import com.elnerel.bluebox.common.view.pullrefreshview.PullToRefreshBase;
import com.elnerel.bluebox.common.view.pullrefreshview.PullToRefreshListView;
import com.elnerel.bluebox.shesaid.adapter.StoryListAdp;
import com.elnerel.bluebox.shesaid.bean.StoryData;
import com.elnerel.bluebox.shesaid.bean.StoryItem;
import com.elnerel.bluebox.shesaid.json.StoryJsonAnaly;
import com.elnerel.bluebox.shopcart.util.ShopCartShowUtil;

import java.util.ArrayList;

public class SheSaidAty extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2{

    View homeVideoLayout;
    VideoView homeVideo;
    ImageView homeVideoClose;
    PullToRefreshListView storyList;
    StoryListAdp adapter;
    TextView homeNone;

    AtyComBtmView commonBottom;

    StoryData storyData;
    ArrayList<StoryItem> storyItems;

    /**
     * totalCount comes from the server's _meta on init or refresh, and currentPage is the last
     * page requested. isLast blocks further pull-up loads and is set before a load-more request
     * starts, so a second pull cannot send a duplicate request while one is pending.
     */
    int totalCount;
    int currentPage;
    boolean isLast;

    RequestQueue queue;
    DialogUtil dialogUtil;
    Context context;

    int screenWidth;
    int storyItemHeight;
    int articleItemHeight;
    int videoHeight;
    RelativeLayout.LayoutParams storyItemParams;
    RelativeLayout.LayoutParams articleItemParams;

    ShopCartShowUtil shopCartShowUtil;

    /**
     * These values are the loadData status codes, and STATUS_INIT is also the handler message for
     * a successful first load.
     */
    final int STATUS_INIT =1;
    final int STATUS_REFRESH=2;
    final int STATUS_LOAD_MORE=3;

    /**
     * Raw text of the first page response, kept so the handler can write it to the cache after the
     * list is shown.
     */
    String shesadStirng=null;

    /**
     * True once initVideo has attached the MediaController; after that, each download only changes
     * the path and restarts playback.
     */
    boolean initVideoOk;
    ListCacheDao dao=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_home);
        dao = new ListCacheDao(context);
        GAUtil.addToGA(this, R.string.home_activity);
        findViews();
        setListener();
        init();
    }

    /**
     * 初始化控件的findeViweById（）
     */
    void findViews() {
        homeVideoLayout = findViewById(R.id.homeVideoLayout);
        homeVideo = (VideoView) findViewById(R.id.homeVideo);
        homeVideoClose = (ImageView) findViewById(R.id.homeVideoClose);
        storyList = (PullToRefreshListView) findViewById(R.id.homeList);
        homeNone = (TextView) findViewById(R.id.homeNone);
        commonBottom = (AtyComBtmView) findViewById(R.id.commonBottom);
    }

    void setListener() {
        homeVideoClose.setOnClickListener(this);
        storyList.setOnItemClickListener(this);
        // Mode BOTH turns on both pull directions, which arrive at onPullDownToRefresh and
        // onPullUpToRefresh.
        storyList.setMode(PullToRefreshBase.Mode.BOTH);
        storyList.setOnRefreshListener(this);
    }

    /**
     * 初始化
     */
    void init() {
        shopCartShowUtil = new ShopCartShowUtil(context);
        commonBottom.config(this,AtyComBtmView.SheSaidIndex);
        queue = Volley.newRequestQueue(context);
        dialogUtil = new DialogUtil(context);

        screenWidth = AppUtil.getWindowWidth(context);
        // Row sizes follow the screen width: a 1080 px wide screen gives story rows 1512 px high
        // (7:5) and article rows 810 px high (3:4). The video panel reuses the article size.
        storyItemHeight = screenWidth * 7 / 5;
        articleItemHeight = screenWidth * 3 / 4;
        videoHeight = screenWidth * 3 / 4;

        storyItemParams = new RelativeLayout.LayoutParams(screenWidth,
                storyItemHeight);
        articleItemParams = new RelativeLayout.LayoutParams(screenWidth,
                articleItemHeight);
        homeVideoLayout.setLayoutParams(articleItemParams);

        // The dialog stays up until the handler receives its first message, because every message
        // cancels it.
        dialogUtil.showDialog(getString(R.string.loading));
        loadData(STATUS_INIT, 1);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reads the cart count on every resume and shows it on the bottom bar.
        int number = shopCartShowUtil.getNumber();
        commonBottom.setNumber(number);
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the loading dialog and any pull-refresh animation before its own
            // case runs.
            dialogUtil.cancelDialog();
            storyList.onRefreshComplete();
            switch (msg.what) {
                // A successful first load shows the list, then caches the raw response.
                // shesadStirng is already set, because onResponse assigns it before returning and
                // this message is only handled afterwards on the same main thread.
                case STATUS_INIT:
                    initList();
                    dao.open();
                    dao.saveString("shesad", shesadStirng);
                    dao.close();
                    break;
                // Codes 2, 3 and 4 mean the first load came back empty, could not be parsed, or
                // failed on the network. Each falls back to the cached first page, or shows the
                // empty view when nothing is cached.
                case 2:
                case 3:
                case 4:
                    dao.open();
                    String locaData = dao.getString("shesad");
                    dao.close();
                    if (TextUtils.isEmpty(locaData)) {
                        homeNone.setVisibility(View.VISIBLE);
                        storyList.setVisibility(View.GONE);
                    } else {
                        storyData=StoryJsonAnaly.analyStoryData(locaData);
                        storyItems = storyData.getStoryItems();
                        initList();
                    }
                    break;
                // 17 is a refreshed first page that replaced storyItems, and 18 an empty refresh.
                // 19 and 35 are parse failures of refresh and load-more, and 20 and 36 are their
                // network errors.
                case 17:
                    updateList();
                    break;
                case 18:
                    homeNone.setVisibility(View.VISIBLE);
                    storyList.setVisibility(View.GONE);
                    break;
                case 19:
                case 35:
                    ToastUtil.showShort(context, R.string.failed_to_load);
                    break;
                case 20:
                case 36:
                    ToastUtil.showNetError(context);
                    break;
                // 33 follows a load-more that appended items, so isLast is cleared to let the next
                // pull-up fetch another page. 34 leaves isLast true after an empty page.
                case 33:
                    isLast=false;
                    updateList();
                    break;
                case 34:
                    ToastUtil.showShort(context, R.string.all_data_has_been_loaded);
                    break;
                case 64:
                    storyList.onRefreshComplete();
                    ToastUtil.showShort(context, R.string.all_data_has_been_loaded);
                    break;
                // 129 carries the downloaded file's local path in msg.obj, and 130 reports a
                // failed download.
                case 128 + 1:
                    String filePath = msg.obj.toString();
                    if (!initVideoOk) {
                        initVideo(filePath);
                    } else {
                        startPlay(filePath);
                    }
                    break;
                case 128 + 2:
                    ToastUtil.showShort(context, getString(R.string.failed_to_load));
                    break;
            }
        }
    };

    /**
     * 加载数据方法
     *
     * @param status 状态值 初始化（STATUS_INIT）,下拉刷新（ STATUS_REFRESH）,上拉加载（STATUS_LOAD_MORE）,
     * @param page   当前页
     */
    void loadData(final int status, final int page) {
        String url = "https://api.store.example/v3/home/list-home-ta-shuo.html?fields=id,referenceTable,referenceId&expand=crmArticle,mallSaleHeader";
        // Init and refresh always request page 1, whatever page is passed; only load-more uses the
        // page argument.
        switch (status) {
            case STATUS_INIT:
            case STATUS_REFRESH:
                url = url + "&page=" + 1;
                break;
            case STATUS_LOAD_MORE:
                url = url + "&page=" + page;
                break;
        }
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("----------tashuo", response);
                        // Volley calls this on the main thread, so the shared paging fields change
                        // on the same thread that runs the handler.
                        switch (status) {
                            case STATUS_INIT:
                            case STATUS_REFRESH:
                                // A first load or refresh restarts paging at page 1 and replaces
                                // storyItems. isLast becomes true when this page already holds
                                // totalCount items (for example 10 of 10) and stays false for 10
                                // of 25.
                                currentPage = 1;
                                storyData = StoryJsonAnaly
                                        .analyStoryData(response);
                                if (storyData != null) {
                                    _meta meta = storyData.getMeta();
                                    totalCount = meta.getTotalCount();
                                    storyItems = storyData.getStoryItems();
                                    if (storyItems != null) {
                                        if (storyItems.size() > 0) {
                                            if (storyItems.size() >= totalCount) {
                                                isLast = true;
                                            } else {
                                                isLast = false;
                                            }
                                            if (status == STATUS_INIT) {
                                                handler.obtainMessage(STATUS_INIT).sendToTarget();
                                                shesadStirng=response;
                                            } else {
                                                handler.obtainMessage(17).sendToTarget();
                                            }
                                        } else {
                                            if (status == STATUS_INIT) {
                                                handler.obtainMessage(2).sendToTarget();
                                            } else {
                                                handler.obtainMessage(18).sendToTarget();
                                            }
                                        }
                                    } else {
                                        if (status == STATUS_INIT) {
                                            handler.obtainMessage(3).sendToTarget();
                                        } else {
                                            handler.obtainMessage(19).sendToTarget();
                                        }
                                    }
                                } else {
                                    if (status == STATUS_INIT) {
                                        handler.obtainMessage(3).sendToTarget();
                                    } else {
                                        handler.obtainMessage(19).sendToTarget();
                                    }
                                }
                                break;
                            case STATUS_LOAD_MORE:
                                // Load-more replaces storyData with the new page but appends its
                                // items to the existing storyItems, and the handler then passes
                                // the grown list to the adapter.
                                storyData = StoryJsonAnaly.analyStoryData(response);
                                if (storyData != null) {
                                    ArrayList<StoryItem> items = storyData.getStoryItems();
                                    if (items != null) {
                                        if (items.size() > 0) {
                                            storyItems.addAll(items);
                                            handler.obtainMessage(33).sendToTarget();
                                        } else {
                                            handler.obtainMessage(34).sendToTarget();
                                        }
                                    } else {
                                        isLast = false;// 加载更多失败：退回页数，可再上拉重试
                                        currentPage--;
                                        handler.obtainMessage(35).sendToTarget();
                                    }
                                } else {
                                    isLast = false;
                                    currentPage--;
                                    handler.obtainMessage(35).sendToTarget();
                                }
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Each failure maps to its own message code. The load-more branch undoes the page
                // increment from onPullUpToRefresh, the same way a parse failure does.
                switch (status) {
                    case STATUS_INIT:
                        handler.obtainMessage(4).sendToTarget();
                        break;
                    case STATUS_REFRESH:
                        handler.obtainMessage(20).sendToTarget();
                        break;
                    case STATUS_LOAD_MORE:
                        isLast = false;
                        currentPage--;
                        handler.obtainMessage(36).sendToTarget();
                        break;
                }
            }
        });
        // 设置请求的超时时间为10秒，不重试
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                0, 1.0f));
        queue.add(request);

    }

    /**
     * 初始化数据源
     */
    void initList() {
        // Builds a new adapter over storyItems with the precomputed row sizes and the video
        // listener. It is used for the first display and whenever no adapter exists yet.
        adapter = new StoryListAdp(context, storyItems, storyItemParams,
                articleItemParams, videoPlayListener);
        storyList.setAdapter(adapter);
    }

    /**
     * 更新数据源
     */
    void updateList() {
        if (adapter == null) {
            initList();
        } else {
            // Reuses the existing adapter after a refresh or load-more.
            adapter.setDataSource(storyItems);
        }
    }

    // 定义的视频监听对象，用来监听Story Item中的视频播放状态。
    // 当Story Item中的视频播放事件能监听到的时候，显示视频界面并下载视频；
    VideoPlayListener videoPlayListener = new VideoPlayListener() {

        @Override
        public void videoPlay(String path) {
            homeVideoLayout.setVisibility(View.VISIBLE);
            downloadVideo(path);
        }

    };


    void downloadVideo(final String path) {
        // The name keeps the leading "/", so ".../clips/a.mp4" gives "/a.mp4", which is appended
        // directly to the video directory path below.
        final String videoName = path.substring(path.lastIndexOf("/"),
                path.length());
        dialogUtil.showDialog(getString(R.string.loading));
        // The download runs on its own thread to keep network and file work off the main thread.
        // The result returns only through handler messages 129 and 130, and either one closes the
        // loading dialog shown just before.
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean downloadOk = FileUtil.downloadVideo(path, videoName);
                if (downloadOk) {
                    String localPath = SDUtil.getVideoDirPath() + videoName;
                    // 向Handler发送消息，Handler中播放下载好的视频
                    handler.obtainMessage(128 + 1, localPath).sendToTarget();
                } else {
                    handler.obtainMessage(128 + 2).sendToTarget();
                }

            }
        }).start();

    }

    MediaPlayer.OnCompletionListener VideoCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

        }
    };

    MediaController mediaController;

    /**
     * 初始化播放器VideoView。
     */
    void initVideo(String path) {

        // The controller is created hidden, so playback shows no on-screen controls, but it is
        // still bound both ways to homeVideo.
        mediaController = new MediaController(context);
        mediaController.setVisibility(View.GONE);
        homeVideo.setMediaController(mediaController);
        mediaController.setMediaPlayer(homeVideo);
        homeVideo.setOnCompletionListener(VideoCompletionListener);
        startPlay(path);
        // Set after the first startPlay, so message 129 calls initVideo only once per activity.
        initVideoOk = true;
    }

    /**
     * 开始播放视频
     */
    void startPlay(String videoPath) {
        homeVideo.setVideoPath(videoPath);
        homeVideo.start();
    }

    /**
     * 停止播放视频。
     */
    void stopPlay() {
        // stopPlayback runs only while a video plays, but the panel is hidden in every case,
        // including when onStop calls this.
        if (homeVideo.isPlaying()) {
            homeVideo.stopPlayback();
        }
        homeVideoLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pulling down always reloads page 1 and replaces the list through message 17 instead of
        // appending.
        loadData(STATUS_REFRESH, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up loads the next page only when no load-more is pending and fewer than totalCount
        // items are held; with 10 of 25 items and currentPage 1, it requests page 2. Otherwise
        // message 64 ends the refresh animation with an "all loaded" toast.
        if (!isLast) {
            isLast = true;
            if (storyItems != null) {
                if (storyItems.size() < totalCount) {
                    loadData(STATUS_LOAD_MORE, ++currentPage);
                } else {
                    handler.obtainMessage(64)
                            .sendToTarget();
                }
            }
        }else {
            handler.obtainMessage(64)
                    .sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeVideoClose:
                stopPlay();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only type-0 items, built from a mallSaleHeader, open the story detail screen, and
        // article items ignore the tap. The id argument is used as the index into storyItems.
        if (storyItems.get((int) id).getType() == 0) {
            String storyId = storyItems.get((int) id).getStory().getId();
            Cover cover=storyItems.get((int) id).getStory().getCover();
            // The background image URL is passed as an empty string when the story has no cover.
            String bgImgUrl="";
            if(cover!=null){
                bgImgUrl=cover.getAbsoluteMediaUrl();
            }
            startActivity(new Intent(context, StoryDetailAty.class).putExtra("storyId", storyId).putExtra("bgImgUrl",bgImgUrl));
            overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
        }
    }
    long mBackPressed;
    static final int TIME_INTERVAL = 1500;// # milliseconds, desired time passed
    // between two back presses.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mBackPressed starts at 0, so the first back press only shows the hint. A second
            // press within 1500 ms, for example 1000 ms later, finishes the activity. Returning
            // true consumes the first press.
            if (mBackPressed + TIME_INTERVAL >= System.currentTimeMillis()) {
                finish();
                return false;


            } else {
                ToastUtil.showShort(context, getResources().getString(R.string.press_an_exit));
                mBackPressed = System.currentTimeMillis();
                return true;
            }
        }
        // Keys other than back return false without calling super.
        return false;
    }
    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops any video and pauses the Volley queue, and onRestart starts the
        // queue again when the activity comes back.
        stopPlay();
        queue.stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        queue.start();
    }


}
