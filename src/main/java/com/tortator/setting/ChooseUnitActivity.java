/*
 * Lists the locally stored English units and lets the user pick one as the current unit. Tapping a
 * unit that has no words yet starts a worker thread. It fetches the unit's sections and words,
 * rebuilds the word tables, downloads each word's audio and posts WORD_COMPLETE, while a unit that
 * already has words posts WORD_COMPLETE at once. All UI work runs through mHandler, which records
 * the chosen unit in the settings and finishes with result 5001. Pull-to-refresh reloads the
 * version and unit data from the server, clears the saved setting and offers to open
 * ChooseUnitVersionActivity.
 */
package com.tortator.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.MediaDownLoad;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.tortator.dao.bean.EngUnit;
import com.tortator.dao.bean.EngWord;
import com.tortator.dao.bean.EnglishSetting;
import com.tortator.dao.bean.EnglishVersion;
import com.tortator.service.SettingManagerService;
import com.tortator.service.WordManagerService;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 单元设置界面
 */
public class ChooseUnitActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * These message codes share one switch in mHandler with ServerToast's error codes, and a
     * switch needs every case label to be distinct.
     */
    private static final int SHOW_DIALOG = 0;// 显示滚动条
    private static final int SECTION_COMPLETE = 1;// 同步章信息完成
    private static final int WORD_COMPLETE = 2;// 同步单元单词信息完成
    private static final int DIS_DIALOG = 10;// 关闭滚动条
    private static final int REFRESH_COMPLETE = 4;  // 下拉刷新完成
    private static final int REFRESH_FAIL = 5;  // 下拉刷新失败

    public static final int RESULT_OK = 1000;// 返回值

    public static final String KEY_SUBJECT_NAMES = "KEY_SUBJECT_NAMES";

    private ListView listView;

    private List<UnitObject> list;
    private List<EnglishVersion> englishVersions;
    private SettingManagerService settingManagerService;

    /**
     * Set on the UI thread by the item click listener and read later in the WORD_COMPLETE case.
     * initUnitData receives its own copy as a parameter.
     */
    private int unitId;

    private UnitAdapter unitAdapter;
    private TopNavigationBar topBar;
    //刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isRefreshing;

    /**
     * initData creates this list and hands it to UnitAdapter. onResume then clears and refills
     * this same list instead of assigning a new one.
     */
    List<EngUnit> engUnits = null;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    RequestUtil.showDialog(ChooseUnitActivity.this,"正在加载数据...");
                    break;
                case DIS_DIALOG:
                    RequestUtil.disDialog();
                    break;
                // Saves the current setting's version, grade and term together with the chosen
                // unitId and marks that unit as current. Failures are only logged, so the screen
                // still finishes with result 5001.
                case WORD_COMPLETE:
                    // 更新数据库
                    try {
                        EnglishSetting englishSetting = SettingManagerService.getInstance().getEnglishSetting();
                        SettingManagerService.getInstance().updateTable(englishSetting.getVersion(), englishSetting.getGrade(), englishSetting.getTerm(),unitId);
                        SettingManagerService.getInstance().upCurrentEngUnit(unitId);
                    } catch (Exception e) {
                        Log.e("ChooseUnitActivity", "更新当前单元出错");
                    }

                    ChooseUnitActivity.this.setResult(5001);
                    ChooseUnitActivity.this.finish();
                    break;

                // After a successful refresh, the saved setting is reset to all zeros and the
                // current unit to -1. The confirm dialog then offers to choose the textbook
                // version again.
                case REFRESH_COMPLETE:
                    swipeRefreshLayout.setRefreshing(false);
                    isRefreshing = false;
                    try {
                        EnglishSetting englishSetting = new EnglishSetting(0, 0, 0, 0);
                        SettingManagerService.getInstance().updateEnglishSetting(englishSetting);
                        SettingManagerService.getInstance().upCurrentEngUnit(-1);
                    } catch (Exception e) {
                        Log.e("ChooseUnitActivity", "清除当前单元出错");
                    }
                    showConfirmDialog();
                    break;
                case REFRESH_FAIL:
                    swipeRefreshLayout.setRefreshing(false);
                    isRefreshing = false;
                    Toast.makeText(ChooseUnitActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
                    break;
                // These error cases also close the loading dialog, since initUnitData sends
                // SHOW_DIALOG before it makes any request.
                case ServerToast.SERVER_ERROR:// 服务器出错了
                    RequestUtil.disDialog();
                    Toast.makeText(ChooseUnitActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
                    break;
                case ServerToast.SERVER_EXCEPTION:// 网络异常
                    RequestUtil.disDialog();
                    Toast.makeText(ChooseUnitActivity.this, "服务器或网络异常", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_choose_unit);
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ChooseUnitActivity.this.finish();
            }
        });
        // The title shows the string saved under VERSION_GRADE_TERM, or empty text if nothing was
        // saved.
        String choosedUnit = (String) SPUtils.get(this, "VERSION_GRADE_TERM", "");
        topBar.getTitleTextView().setText(choosedUnit);
        // initView must run first because initData sets the adapter on the listView that initView
        // looks up. onCreate also runs before onResume, so settingManagerService is already set
        // when onResume uses it.
        initView();
		initData();
    }

    public void showConfirmDialog(){
        MaterialConfirmtDialogUtil.showDialog(this, "刷新成功", "您需要重新设置教材版本,想要设置么？", "取消", "确定", new MaterialConfirmtDialogUtil.ConfirmListerner() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(ChooseUnitActivity.this,ChooseUnitVersionActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void initView(){
        listView = (ListView) findViewById(R.id.list_grade_subject);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_dark);
    }

    private void initData(){
        list = new ArrayList<>();
        settingManagerService = new SettingManagerService();
        englishVersions = new ArrayList<>();
        try {
            englishVersions = settingManagerService.getEnglishVersions();

        } catch (Exception e) {
            e.printStackTrace();
        }
        engUnits = new ArrayList<>();
        unitAdapter = new UnitAdapter(this, engUnits);
        listView.setAdapter(unitAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, a tap on position 2 clears isChecked and isCurrent on every unit,
                // then sets isChecked=1 on unit 2 only, so exactly one row shows as checked.
                for(EngUnit engUnit : engUnits){
                    engUnit.setIsChecked(0);
                    engUnit.setIsCurrent(0);
                }
				engUnits.get(position).setIsChecked(1);
                unitAdapter.notifyDataSetChanged();
                unitId = engUnits.get(position).getId();

                if (engUnits.get(position).getIsSelected() == 0) {// 未下载
                    initUnitData(unitId);
                }else { // 已经下载了单词
                    mHandler.sendEmptyMessage(WORD_COMPLETE);
                }

            }
        });
    }
    @Override
    protected void onResume() {
        // When the activity is started with ISFROMLESSON set to true, landscape orientation is
        // requested before super.onResume().
        if (getIntent().getBooleanExtra("ISFROMLESSON", false)) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        super.onResume();
        try {
            // The units are reloaded from the database on each resume, so changes saved while this
            // screen was hidden appear. The local list hides the field of the same name.
            List<EngUnit> list = settingManagerService.getEngUnits();
            if (engUnits != null) {
                engUnits.clear();
                engUnits.addAll(list);
                unitAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." and links before the prefix test. The separator is appended so
     * that a sibling folder such as "EnglishOld" cannot match the base "English". For example, a
     * voice code of "../b" becomes ".../Youxuetong/b.mp3", which lies outside the folder and fails
     * the check.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath() + File.separator;
        return new File(path).getCanonicalPath().startsWith(base);
    }

    public void initUnitData(final int unitId){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // On success the dialog is closed by DIS_DIALOG. The SERVER_ERROR and
                    // SERVER_EXCEPTION cases in mHandler close it as well.
                    mHandler.sendEmptyMessage(SHOW_DIALOG);
                    EnglishRequestToServer  toServer  = new EnglishRequestToServer();
                    SettingManagerService  managerService = new SettingManagerService();
                    String section =  toServer.doPost("section/findEngSectionListByUnitId", "unitId", String.valueOf(unitId));
                    // A result of 0 means the response can be used. Any other value is posted
                    // unchanged as the message code.
                    int sectionErrorCode = ServerToast.Toast(section);
                    if (sectionErrorCode != 0)
                    {
                        mHandler.sendEmptyMessage(sectionErrorCode);
                        return;
                    }
                    // 更新本地数据库
                    managerService.insertEngSectionFromJson(section);
                    // Sections are already stored before the words are requested, so if the word
                    // request fails, this unit's sections stay saved.
                    WordManagerService  wordManagerService = new WordManagerService();
                    // 请求单词信息
                    String word =  toServer.doPost("word/queryWordCorrelationByUnitId", "unitId", String.valueOf(unitId));
                    int wordErrorCode = ServerToast.Toast(word);
                    if (wordErrorCode != 0)
                    {
                        mHandler.sendEmptyMessage(wordErrorCode);
                        return;
                    }
                    // 更新单词数据库
                    wordManagerService.delWordTableByUnitId(unitId);
                    wordManagerService.insertWordTableFromJson(word);
                    WordManagerService   managerService1 = new WordManagerService();
                    // The words are read back from the database to get each one's voice code and
                    // path for the audio download.
                    List<EngWord> engWordList =  managerService1.getEngWordsByUnitId(unitId);
                    for (EngWord  engWord: engWordList){
                        // 声音文件存放路径
                        String  voiceDir = Environment.getExternalStorageDirectory() + File.separator + "Youxuetong/English/";
                        String  localPath = voiceDir+engWord.getVoiceCode()+".mp3";
                        String remotePath = "http://audio.lessons.example/a/"+engWord.getPath()+"/"+engWord.getVoiceCode()+".mp3";
                        Log.e("voiceCOde:", "is "+engWord.getVoiceCode());
                        // A word whose local file path would resolve outside voiceDir is skipped
                        // and no download is made for it.
                        if (!isInsideFolder(voiceDir, localPath)) {
                            continue;
                        }
                        // 下载音频文件
                        MediaDownLoad.DownLoad(remotePath, localPath);
                    }
                    // The two messages are queued in this order, so the dialog closes before
                    // WORD_COMPLETE saves the unit and finishes the screen.
                    mHandler.sendEmptyMessage(DIS_DIALOG);
                    mHandler.sendEmptyMessage(WORD_COMPLETE);
                }catch (Exception e){
                    e.printStackTrace();
                    // Any exception here, including a JSON or download failure, is reported to the
                    // user as a server error.
                    mHandler.sendEmptyMessage(ServerToast.SERVER_ERROR);
                }
            }
        }).start();
    }

    @Override
    public void onRefresh() {
        // isRefreshing is checked here and cleared by both REFRESH_COMPLETE and REFRESH_FAIL.
        if (!isRefreshing) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EnglishRequestToServer toServer = new EnglishRequestToServer();
                    try {
                        // jsonInfo is built by string concatenation: a single-quoted object
                        // holding the role id, the role type and state '2'.
                        String result = toServer.doPost("userInfo/queryEngDictVerUnitsByJson", "jsonInfo",
                                "{'roleId':'" + RoleServ.getInstance().getYxt().getRoleId() + "','roleType':'" + RoleServ.getInstance().getYxt().getRoleType() + "','state':'2'}");
                        // If the request or insert throws, REFRESH_FAIL is posted instead. Both
                        // outcomes stop the refresh spinner on the UI thread.
                        settingManagerService.insertTableFromJson(result);
                        mHandler.sendEmptyMessage(REFRESH_COMPLETE);
                    }catch (Exception e){
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(REFRESH_FAIL);
                    }
                }
            }).start();
        }
    }
}
