/*
 * Shows an online lesson for the current unit: it fetches the unit's sections, parses them into
 * sections, titles and sub-titles, and loads the first section's lesson page into the web view by
 * POST. The title-bar popup switches sections, and the content popup picks a title or sub-title,
 * which the page loads through a javascript load call. The page asks for a video through the
 * "Android" bridge. A worker thread checks the video URL, and a chain of handler messages then
 * shows the video player and any mobile-data warning. currentSec, curgroupPosition and
 * curchildPosition hold the shared selection, and -100 in curchildPosition means no sub-title is
 * selected.
 */
package com.tortator.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DisplayUtil;
import com.gartatra.util.ServerToast;
import com.tortator.bean.OnlineSection;
import com.tortator.bean.OnlineSubTitle;
import com.tortator.bean.OnlineTitle;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.RequestUtil;
import com.tortator.service.SettingManagerService;
import com.tortator.setting.ChooseUnitActivity;
import com.altavio.youxuetong.R;
import com.ixvolin.mediaplayer.NetUtils;
import com.ixvolin.mediaplayer.SurfaceVideoViewSong;
import com.ixvolin.mediaplayer.VideoPlayerSelect;
import com.ixvolin.mediaplayer.listener.BackClickListener;
import com.ixvolin.mediaplayer.listener.MediaCompleteStateListener;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.util.ShowPopWindowUtil;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在线课堂
 */
public class OnlineClassActivity extends BaseWebActivity implements
        MediaCompleteStateListener, BackClickListener, AppStatistics {
    // 默认在第几个单元的。
    private int unitid;
    /**
     * Created lazily by the first initVideoPlayInit call and null until then, so every other use
     * checks it for null first.
     */
    VideoPlayerSelect videoPlayer;
    ImageView selectUnitImg;
    ImageView selectContentImg;
    /**
     * Created together with videoPlayer and added to R.id.frame. Its visibility serves as the
     * "video on screen" flag read by the back key, onStop and the network receiver.
     */
    SurfaceVideoViewSong surfaceVideoView;
    private SettingManagerService settingManagerService;
    /**
     * These are the what codes of messages handled in handlerRequestResult.
     * FUNC_GET_UNITESECTION_INFO is also passed as the request function, so the section response
     * arrives under that code. Code 100 marks a request start.
     */
    private static final int FUNC_GET_UNITESECTION_INFO = 0;
    private static final int FUNC_DISPLAY_VIDEO = 1;
    private static final int FUNC_AUTO_VIDEO = 2;
    private static final int REMOTE_REQUEST = 3;
    private static final int REMOTE_FILE_EXIST = 4;

    /**
     * Carries the request results and the messages this class posts to itself, including those
     * from the worker thread in checkRemoteFileExist, back into handlerRequestResult.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    HomePageHelper helper = new HomePageHelper(weakRequestHandler,this);

    // 弹出菜单的大题名称和小题名称
    private ArrayList<String> groupData = new ArrayList<String>();
    /**
     * Kept parallel to groupData: entry i lists the sub-title names of title i. Both lists are
     * rebuilt each time the content popup opens.
     */
    private ArrayList<List<String>> childData = new ArrayList<List<String>>();

    // 当前节
    private OnlineSection currentSec;
    // 当前题目的位置和子节点的位置
    private int curgroupPosition;
    /**
     * -100 means no sub-title is selected, either because a title row itself was chosen or because
     * the title has no sub-titles.
     */
    private int curchildPosition;

    /**
     * Holds the sections from the last FUNC_GET_UNITESECTION_INFO result. Its order matches
     * navigationList, so one popup position indexes both.
     */
    private ArrayList<OnlineSection> sectionsList;
    private LinearLayout titlelear;

    /**
     * Holds the section names shown in the title-bar popup. While it is empty, the popup is not
     * shown.
     */
    private List<String> navigationList;

    /**
     * Compared with the next requested URL to choose between resuming the current video and
     * loading a new one.
     */
    private String lastVideoUrl;

    /**
     * Read from the saved state in onCreate and handed to the player only when the player is first
     * created.
     */
    private int progress;

    /**
     * Set in onStop when the player was stopped while hidden, so the next playNext callback is
     * ignored. A new FUNC_DISPLAY_VIDEO request clears it.
     */
    private boolean isComeFromBack; //是否来自后台的返回

    /**
     * Once the user confirms playback on a non-wifi network, later playNext calls skip the warning
     * until Cancel sets this back to false.
     */
    private boolean isCanPlay;  //是否点击了继续播放按钮

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initLoading and initView, because both look up views in
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_class);
        super.initLoading();

        statsSend();

        initView();
        super.initData();

        // Restores the playback position that onSaveInstanceState stored under "Progress".
        if (savedInstanceState != null) {
            progress = savedInstanceState.getInt("Progress");
            Log.i("savedInstanceState", progress+"");

        }
        settingManagerService = new SettingManagerService();
        navigationList = new ArrayList<String>();

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myNetReceiver, intentFilter);
        // do source Get
        initListDataRequest(FUNC_GET_UNITESECTION_INFO);

    }

    @Override
    public void initView() {
        super.initView();
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the arrow is given
        // its intrinsic minimum size first.
        Drawable drawable = getResources().getDrawable(
                R.drawable.ms_icon_class_arrow_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        topBar.getTitleTextView().setCompoundDrawables(null, null, drawable,
                null);
        topBar.getTitleTextView().setCompoundDrawablePadding(
                DisplayUtil.dip2px(4));

        // Releases the media and reports the statistics update before finishing, the same as
        // onBackPressed does.
        this.topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMedia();
                statsUpdate();
                finish();
            }
        });

        selectUnitImg = (ImageView) this.findViewById(R.id.selectunit);
        selectContentImg = (ImageView) this.findViewById(R.id.selectcontent);
        titlelear = (LinearLayout) this.findViewById(R.id.titlelear);

        // Opens the unit chooser with request code 5000. onActivityResult reloads the sections
        // only when the chooser returns 5001.
        selectUnitImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent unitIntent = new Intent(OnlineClassActivity.this,
                        ChooseUnitActivity.class);
                unitIntent.putExtra("ISFROMLESSON", true);
                startActivityForResult(unitIntent, 5000);
            }

        });

        // A group click loads the page only when that title has an empty sub-title list. Titles
        // that have sub-titles wait for a child click.
        ShowPopWindowUtil.MyOnlineItemClickListener myItemClickListener = new ShowPopWindowUtil.MyOnlineItemClickListener() {

            @Override
            public void onGroupClick(int positionGroup) {
                curgroupPosition = positionGroup;
                // Marks the title row itself as selected, so the popup highlights no child.
                curchildPosition = -100;
                // 获取当前节的大题节
                OnlineTitle info = currentSec.getTitles().get(positionGroup);
                if (info.getSubTitles() != null) {
                    if (info.getSubTitles().size() == 0) {
                        // Calls the page's load function with the title id and parent id, each
                        // inside single quotes.
                        webView.loadUrl("javascript:load('" + info.getId()
                                + "','" + info.getParentId() + "')");
                    }
                }
            }

            @Override
            public void onChildClick(int positionGroup, int positionChild) {
                curgroupPosition = positionGroup;
                curchildPosition = positionChild;

                // 获取当前节的大题节
                OnlineTitle titleInfo = currentSec.getTitles().get(positionGroup);
                // 获取大题节的小题节。
                OnlineSubTitle info = titleInfo.getSubTitles()
                        .get(positionChild);
                // For example, group 1 and child 0 load the first sub-title of the second title,
                // using that sub-title's own id and parentId.
                webView.loadUrl("javascript:load('" + info.getId() + "','"
                        + info.getParentId() + "')");

            }
        };

        // Rebuilds the popup data from currentSec each time. Before any section is loaded, it
        // returns with both lists cleared. Titles A (subs a1, a2) and B (none) give groupData [A,
        // B] and childData [[a1, a2], []].
        selectContentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupData.clear();
                childData.clear();
                if (currentSec == null) {
                    return;
                }
                List<OnlineTitle> titleInfo = currentSec.getTitles();
                for (OnlineTitle t : titleInfo) {
                    groupData.add(t.getName());
                    List<String> children = new ArrayList<String>();
                    // The parser always sets a sub-title list, possibly an empty one, so this loop
                    // gets a list for every parsed title.
                    for (OnlineSubTitle st : t.getSubTitles()) {
                        children.add(st.getName());
                    }
                    childData.add(children);
                }
                ShowPopWindowUtil.showPopupWindowOnline(selectContentImg,
                        DisplayUtil.dip2px(-23), DisplayUtil.dip2px(52),
                        OnlineClassActivity.this, groupData, childData,
                        curgroupPosition, curchildPosition, myItemClickListener);
            }
        });

        this.topBar.getTitleTextView().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new listener is built on every title tap. It switches currentSec and
                        // reloads the page for the chosen section.
                        ShowPopWindowUtil.MyItemClickListener sectionItemClickListener = new ShowPopWindowUtil.MyItemClickListener() {
                            @Override
                            public void onClick(int position) {
                                // This guards a popup click that arrives when no section list has
                                // been loaded.
                                if (sectionsList == null
                                        || sectionsList.size() == 0) {
                                    return;
                                }
                                topBar.getTitleTextView().setText(
                                        sectionsList.get(position).getSection());
                                webView.getSettings().setLayoutAlgorithm(
                                        WebSettings.LayoutAlgorithm.NORMAL);
                                currentSec = sectionsList.get(position);
                                // The selection resets to the first title. curchildPosition
                                // becomes 0 if that title has sub-titles and -100 otherwise.
                                curgroupPosition = 0;
                                // An empty titles array leaves info null, so no sub-title is
                                // selected. The parser does accept an empty
                                // "titles" array.
                                OnlineTitle info = currentSec.getTitles().isEmpty() ? null
                                        : currentSec.getTitles().get(curgroupPosition);
                                if (info != null && info.getSubTitles().size() != 0) {
                                    curchildPosition = 0;
                                } else {
                                    curchildPosition = -100;
                                }
                                // For example, unit 3 and section id "s1" give
                                // "uid=3&sid=s1&oid=<role id>&otype=<role type>".
                                String postData = "uid=" + unitid + "&sid="
                                        + currentSec.getId() + "&oid="
                                        + RequestUtil.getRoleId() + "&otype="
                                        + RequestUtil.getRoleType();
                                // Sends the form body as a POST, with the bytes taken from the
                                // platform default charset.
                                webView.postUrl(
                                        "https://lesson-service.example/mobileservice/ttl/teaLesson/toLesson.do",
                                        postData.getBytes());

                                // 隐藏视频播放
                                if (surfaceVideoView != null) {
                                    // A video from the previous section should not stay on top of
                                    // the new page.
                                    surfaceVideoView.setVisibility(View.INVISIBLE);
                                }

                            }
                        };
                        // The popup is not shown before the sections arrive, or when the unit has
                        // none.
                        if (navigationList.size() == 0) {
                            return;
                        }
                        ShowPopWindowUtil.showPopupWindow(
                                topBar.getTitleTextView(),
                                OnlineClassActivity.this, navigationList,
                                R.layout.ms_lesson_pop_item_text,
                                sectionItemClickListener);
                    }
                });
        // The page reaches this object as window.Android. Only methods marked @JavascriptInterface
        // can be called from script.
        WebAppInterface wai =  new WebAppInterface(getApplicationContext());
        webView.addJavascriptInterface(wai, "Android");

    }



    /**
     * Returns at once when the activity has just come back from the background. Otherwise it
     * dismisses the loading dialog, makes the play text clickable, and either starts playback or,
     * on non-wifi without prior consent, stops the download and asks the user.
     */
    @Override
    public void playNext() {
        if (isComeFromBack){   //来自后台的返回
            return;
        }

        RequestUtil.disDialog();
        this.surfaceVideoView.setImageDefaultVisible(View.INVISIBLE);
        this.surfaceVideoView.setTextPlayClickable(true);
        // The warning appears only when the user has not agreed yet and wifi is not connected.
        if (!isCanPlay && !NetUtils.isWifiConnected(this) ) {

            if (videoPlayer != null) {
                videoPlayer.stopDownLoadMedia();
                videoPlayer.onStop();
            }
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setMessage("当前网络为非wifi环境，继续播放将产生流量费用");
            build.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isCanPlay = true;
                    // Starting through the view resumes the video that was stopped before the
                    // dialog was shown.
                    surfaceVideoView.onStart();
                }
            });

            build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isCanPlay = false;
                }
            });

            build.show();
        }else{
            this.surfaceVideoView.onStart();
        }
    }

    /**
     * Pauses the player and reloads the last URL through the player's own playNext.
     */
    @Override
    public void onNoWifiStart(){
        if (videoPlayer != null){
            videoPlayer.onPause();
            videoPlayer.playNext(lastVideoUrl);
        }
    }


    @Override
    public void complete() {
        // 监听播放完成事件
    }

    /**
     * The video view's back button hides the video in the same way as the back key.
     */
    @Override
    public void onClick() {
        // 监听点击事件
        destroyVideo();
    }


    /**
     * 初始化videoview
     *
     * @param url
     */
    public void initVideoPlayInit(String url) {
        // The first call builds the view and the player, links them to each other and to this
        // activity, and applies the saved progress. Later calls reuse them.
        if (videoPlayer == null) {
            surfaceVideoView = new SurfaceVideoViewSong(this, this);
            FrameLayout mSurfaceViewFrame = (FrameLayout) this.findViewById(R.id.frame);
            FrameLayout.LayoutParams surfaceviewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            mSurfaceViewFrame.addView(surfaceVideoView, surfaceviewParams);
            videoPlayer = new VideoPlayerSelect(this, url);
            videoPlayer.setProgress(progress);

            videoPlayer.setSurfaceVideoViewListener(surfaceVideoView);
            surfaceVideoView.setMediaOnPlayListener(videoPlayer);
            videoPlayer.setMediaCompleteStateListener(this);
            videoPlayer.setSurfaceViewReSizeListener(surfaceVideoView);
            surfaceVideoView.inintMySurface(videoPlayer);
            lastVideoUrl = url;
            // The full-screen button is hidden and the titlelear header is collapsed while the
            // video covers the frame.
            surfaceVideoView.setScreenFullVisible(View.INVISIBLE);
            surfaceVideoView.setVisibility(View.VISIBLE);
            titlelear.setVisibility(View.GONE);
            surfaceVideoView.setBackClickListener(this);
        } else {
            // For the same URL, only the view is shown and playNext handles the wifi check. A
            // different URL is loaded into the player, and the "正在加载..." dialog stays up until
            // RequestUtil.disDialog runs in playNext.
            if (lastVideoUrl.equals(url)) {
                this.surfaceVideoView.setVisibility(View.VISIBLE);
                playNext();
            } else {
                this.surfaceVideoView.setVisibility(View.VISIBLE);
                videoPlayer.playNext(url);
                RequestUtil.showDialog(this, "正在加载...");
                this.surfaceVideoView.setImageDefaultVisible(View.VISIBLE);
            }
            lastVideoUrl = url;
            titlelear.setVisibility(View.GONE);
        }

    }

    /**
     * 提示用户当前网络环境
     */
    public void displayWifiMessage(){
        // Reached through FUNC_AUTO_VIDEO right after a video is shown. Unlike playNext, it gives
        // no option to continue, and it does nothing when no network is available.
        this.surfaceVideoView.setTextPlayClickable(true);
        ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (info != null) {
            isAvailable = info.isAvailable();
        }
        // Wifi, or no usable network at all, leaves playback alone.
        if (isAvailable && !NetUtils.isWifiConnected(this)) {
            if (videoPlayer != null) {
                videoPlayer.stopDownLoadMedia();
                videoPlayer.onStop();
            }
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setMessage("当前网络为非wifi环境，继续播放将产生流量费用");
            build.setPositiveButton("确定", null);
            build.show();

        }

    }

    /**
     * 点击返回键隐藏视频画面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the video is visible, back hides it, shows the header and stops playback, then
        // consumes the key. Because the key is consumed, onBackPressed is not reached in that
        // case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (surfaceVideoView != null
                    && surfaceVideoView.getVisibility() == View.VISIBLE) {
                surfaceVideoView.setVisibility(View.INVISIBLE);
                titlelear.setVisibility(View.VISIBLE);
                surfaceVideoView.onStop();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does the same as the back key, and only while the video is visible.
     */
    private void destroyVideo() {
        if (surfaceVideoView != null
                && surfaceVideoView.getVisibility() == View.VISIBLE) {
            surfaceVideoView.setVisibility(View.INVISIBLE);
            titlelear.setVisibility(View.VISIBLE);
            surfaceVideoView.onStop();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5000:
                // 5001 is the chooser's result code, and any other result leaves the current
                // sections in place.
                if (resultCode == 5001) {
                    initListDataRequest(FUNC_GET_UNITESECTION_INFO);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void handlerRequestResult(android.os.Message msg) {
        // The base class handles the message first, and then this switch reacts to its code.
        super.handlerRequestResult(msg);
        switch (msg.what) {

            case FUNC_GET_UNITESECTION_INFO:
                Bundle bundle = (Bundle) msg.getData();
                if (bundle==null){
                    return;
                }
                // If the result has no "List" entry, sectionsList becomes null and the page
                // already shown is left unchanged.
                sectionsList = (ArrayList<OnlineSection>) bundle.get("List");
                if (sectionsList != null) {
                    initData(sectionsList);
                }
                break;
            case 100://请求开始
                // msg.obj carries an Integer request type, and only type 0 shows the loading
                // dialog.
                int type = (Integer) msg.obj;
                if (type ==0){
                    RequestUtil.showDialog(this, "正在加载数据...");
                }
                break;
            // This is the last step of REMOTE_REQUEST, then REMOTE_FILE_EXIST, then
            // FUNC_DISPLAY_VIDEO. A new request clears isComeFromBack so playNext works again, and
            // FUNC_AUTO_VIDEO is queued so the wifi check runs after the player is set up.
            case FUNC_DISPLAY_VIDEO:
                isComeFromBack = false;
                initVideoPlayInit((String) msg.obj);
                Message m = Message.obtain();
                m.what = FUNC_AUTO_VIDEO;
                this.weakRequestHandler.sendMessage(m);
                break;
            case FUNC_AUTO_VIDEO:
                displayWifiMessage();
                break;
            case REMOTE_REQUEST:
                // The check runs on a worker thread, which answers with REMOTE_FILE_EXIST.
                checkRemoteFileExist((String)msg.obj);
                break;
            case REMOTE_FILE_EXIST:
                Bundle data= msg.getData();
                String result = data.getString("result");
                // "1" is sent only for HTTP 200. A 404 arrives as "0" and shows the "not yet
                // available" dialog.
                if ("1".equals(result)) {
                    Message mp = Message.obtain();
                    mp.what = FUNC_DISPLAY_VIDEO;
                    mp.obj= data.getString("url");
                    weakRequestHandler.sendMessage(mp);
                } else
                    MaterialResultDialogUtil.showDialog(this,"该视频资源暂时没有录入，请稍等","确定");
                break;
            default:
                break;
        }
    }

    /**
     * 在线课堂大小题目——获取数据请求。
     *
     * @param func:请求功能，传入相对应的编号就行了。
     */
    public void initListDataRequest(final int func) {
        try {
            // If the current unit can't be read, unitid keeps its previous value, which is 0 on
            // first use.
            unitid = SettingManagerService.getInstance().getCurrentUnit().getId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The parameters form a single-quoted JSON-like string, such as
        // {'operatorId':'<id>','operatorType':'<type>','unitId':'3'}.
        String params = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() + "','" +
                "unitId':'" + unitid + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject responseJson) throws Exception {
                // A missing "sections", "titles" or "subTitles" key makes the whole result null
                // and drops the sections parsed so far. A missing id, name or parentId makes
                // getString throw. Empty arrays are accepted.
                if (!responseJson.has("sections")) {
                    return null;
                }
                JSONArray sections = responseJson.getJSONArray("sections");
                List<OnlineSection> sectionList = new ArrayList<OnlineSection>();
                for (int i = 0; i < sections.length(); i++) {
                    OnlineSection sec = new OnlineSection();
                    // 每一节,包含在sections，第i个对象
                    JSONObject singleSecObj = sections
                            .getJSONObject(i);
                    sec.setId(singleSecObj.getString("id"));
                    sec.setSection(singleSecObj.getString("section"));
                    // 包含titles的题目信息
                    if (!singleSecObj.has("titles")) {
                        return null;
                    }
                    // 这里应该是具体到题目
                    JSONArray songObjList = singleSecObj
                            .getJSONArray("titles");
                    // 存在每一个题目。
                    ArrayList<OnlineTitle> songInfoList = new ArrayList<OnlineTitle>();
                    // 遍历每一个题目。
                    for (int k = 0; k < songObjList.length(); k++) {
                        // 一个题目。
                        OnlineTitle info = new OnlineTitle();
                        JSONObject sngObj = songObjList.getJSONObject(k);
                        info.setId(sngObj.getString("id"));
                        info.setName(sngObj.getString("name"));
                        info.setParentId(sngObj.getString("parentId"));
                        // 对应的小题。
                        if (!sngObj.has("subTitles")) {
                            return null;
                        }
                        JSONArray titles = sngObj.getJSONArray("subTitles");
                        ArrayList<OnlineSubTitle> list = new ArrayList<OnlineSubTitle>();
                        for (int s = 0; s < titles.length(); s++) {
                            JSONObject titleEntity = titles.getJSONObject(s);
                            OnlineSubTitle subTitle = new OnlineSubTitle();
                            subTitle.setId(titleEntity.getString("id"));
                            subTitle.setName(titleEntity.getString("name"));
                            subTitle.setParentId(titleEntity
                                    .getString("parentId"));
                            list.add(subTitle);
                        }
                        info.setSubTitles(list);
                        songInfoList.add(info);
                    }
                    sec.setTitles(songInfoList);
                    sectionList.add(sec);
                }
                Bundle bundle = new Bundle();
                // The list is stored under "List", the key that handlerRequestResult reads back.
                bundle.putSerializable("List", (Serializable)sectionList);
                return bundle ;
            }
        };

        // Passing func makes the result arrive in handlerRequestResult with the same what code.
        RequestUtil.getRequestData(weakRequestHandler,
                "ttl/section/find", params, func, listener);

    }

    /**
     * Rebuilds the section names and selects the first section, its first title and that title's
     * first sub-title. It then posts that section's lesson page. With no sections, it clears the
     * selection, shows "本单元没有内容" and hides the page.
     */
    public void initData(ArrayList<OnlineSection> sections) {
        navigationList.clear();
        for (OnlineSection sec : sections) {
            navigationList.add(sec.getSection());
        }
        if (sections != null && sections.size() > 0) {
            topBar.getTitleTextView().setText(sections.get(0).getSection());
            currentSec = sections.get(0);
            // 默认第一个的第一个
            curgroupPosition = 0;
            // If the first title has two sub-titles, curchildPosition becomes 0. With no titles,
            // or a first title without sub-titles, it becomes -100.
            OnlineTitle info = currentSec.getTitles().isEmpty() ? null
                    : currentSec.getTitles().get(curgroupPosition);
            if (info != null && info.getSubTitles().size() != 0) {
                curchildPosition = 0;
            } else {
                curchildPosition = -100;
            }
            String postData = "uid=" + unitid + "&sid=" + currentSec.getId()
                    + "&oid=" + RequestUtil.getRoleId() + "&otype="
                    + RequestUtil.getRoleType();
            webView.postUrl("https://lesson-service.example/mobileservice/ttl/teaLesson/toLesson.do",
                    postData.getBytes());
            webView.setVisibility(View.VISIBLE);
        } else {
            this.topBar.getTitleTextView().setText("");
            currentSec = null;
            curgroupPosition = 0;
            curchildPosition = -100;
            Toast.makeText(this, "本单元没有内容", Toast.LENGTH_LONG).show();
            // The loading image is hidden and its animation cleared, because no page load will
            // follow.
            imageView.setVisibility(View.INVISIBLE);
            imageView.clearAnimation();
            webView.setVisibility(View.INVISIBLE);
        }
        // 隐藏视频播放
        if (surfaceVideoView != null) {
            surfaceVideoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * WebView calls bridge methods on a thread other than the UI thread. playVideo therefore only
     * posts a message, and the UI work happens in handlerRequestResult.
     */
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * 网页请求播放视频，先检查远程文件是否存在
         */
        @JavascriptInterface
        public void playVideo(String path) {
            Message m = Message.obtain();
            m.what = REMOTE_REQUEST;
            m.obj=path;
            weakRequestHandler.sendMessage(m);
        }
    }
    /**
     * The position is saved only once a player exists, and onCreate reads it back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoPlayer!=null) {
            outState.putInt("Progress", videoPlayer.getProgress());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (videoPlayer != null){
            savedInstanceState.putInt("Progress",videoPlayer.getProgress());
        }
    }

    /**
     * Acts only when a video view exists but is hidden. It stops the player and sets
     * isComeFromBack so that a playNext callback after returning does not restart the video by
     * itself.
     */
    @Override
    public void onStop(){
        super.onStop();
        if (surfaceVideoView != null && surfaceVideoView.getVisibility() == View.INVISIBLE){
            if (videoPlayer != null){
                videoPlayer.onStop();
                videoPlayer.setStoped(false);
                isComeFromBack = true;
            }
        }
    }
    @Override
    public void onDestroy() {
        // The field initializer always sets the receiver, so it is unregistered here. Any media
        // download still running is stopped.
        super.onDestroy();
        if (myNetReceiver != null) {
            unregisterReceiver(myNetReceiver);
        }
        // 停止下载。
        if (this.videoPlayer != null) {
            videoPlayer.stopDownLoadMedia();
        }
        Log.e("mediadownload", "onDestroy");
    }

    private NetworkInfo netInfo;
    private ConnectivityManager mConnectivityManager;
    /**
     * On a mobile network while the video is visible, it stops the download and playback and shows
     * the data-cost warning. Wifi and ethernet cause no action, and loss of the network shows a
     * short toast.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) OnlineClassActivity.this
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {

                    netInfo.getTypeName();
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // WiFi网络

                    } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        // 有线网络
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // 移动网络

                        if (surfaceVideoView == null || surfaceVideoView.getVisibility() != View.VISIBLE) {
                            // A mobile connection matters only while a video is on screen.
                            return;
                        }
                        // 停止对页面的操作。
                        if (videoPlayer != null) {
                            videoPlayer.stopDownLoadMedia();
                            videoPlayer.onStop();
                        }

                        AlertDialog.Builder build = new AlertDialog.Builder(
                                OnlineClassActivity.this);
                        build.setMessage("当前网络为非wifi环境，继续播放将产生流量费用");
                        build.setPositiveButton("确定", null);
                        build.show();

                    }
                } else {
                    Toast.makeText(OnlineClassActivity.this, "网络连接断开", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    };

        /**
         * Opens the URL on a new thread and reads only its HTTP status. A 404 sends result "0" and
         * a 200 sends "1". Any other status, or an IOException, sends nothing, so the user sees no
         * response.
         */
        private void checkRemoteFileExist(final String url){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final URL uri = new URL(url);
                        // A default HttpURLConnection uses GET, and getResponseCode performs the
                        // connection itself.
                        int code =  ((HttpURLConnection)uri.openConnection()).getResponseCode();
                        if (code == 404) {
                            Message m = Message.obtain();
                            m.what = REMOTE_FILE_EXIST;
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            bundle.putString("result", "0");
                            m.setData(bundle);
                            weakRequestHandler.sendMessage(m);
                        }else if (code == 200){
                            Message m = Message.obtain();
                            m.what = REMOTE_FILE_EXIST;
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            bundle.putString("result", "1");
                            m.setData(bundle);
                            weakRequestHandler.sendMessage(m);
                        }

                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    @Override
    public void statsSend() {
        // Reports the opening of this screen with code 208.
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 208);
    }


    @Override
    public void statsUpdate() {
        // The update is sent only once statisticId has a value.
        if (statisticId != null) {
            helper.appStatisticUpdate(801, statisticId);
        }
    }


    @Override
    public void onBackPressed(){
        // The update is sent before the activity finishes, matching the top-bar back button.
        statsUpdate();

        super.onBackPressed();
    }

    @Override
    protected void statisticsSend() {
        // The base-class statistics hooks pass through to this class's AppStatistics methods.
        statsSend();
    }

    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }


}
