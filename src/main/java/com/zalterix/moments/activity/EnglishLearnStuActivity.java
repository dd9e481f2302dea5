/*
 * Runs a student English-learning hub screen with twelve module entries, a unit label and a
 * settings button, and decides for each tap whether to open the module, ask for a textbook
 * version, or show an order or renewal dialog. onCreate restores the cached order flags from
 * SPUtils under keys prefixed with the role's sole id, wires the views, loads the saved module
 * order and starts the competition and statistics requests; onResume re-requests the order state
 * and refreshes the unit label. Server replies arrive through weakRequestHandler in
 * handlerRequestResult, which updates is_order, is_henan, isNotHenanMobile and webOrderExpireTime.
 * Every tap posts a code to mHandler, whose cases read those fields. The unit list is downloaded
 * in versionUnitSet on a worker thread, which reports back through mHandler.
 */
package com.zalterix.moments.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.ExpireHelper;
import com.app.helper.HomePageHelper;
import com.app.helper.ListDataSave;
import com.app.util.AppStatistics;
import com.app.widget.TopNavigationBar;
import com.app.widget.dialog.TypeADialog;
import com.gartatra.util.DialogFactory;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ServerToast;
import com.tortator.activity.AlphabetActivity;
import com.tortator.activity.LearningRecordStuActivity;
import com.tortator.activity.OnlineClassActivity;
import com.tortator.activity.PhoneticSignActivity;
import com.tortator.activity.PhonicsActivity;
import com.tortator.activity.QuestionAndAnswerStuActivity;
import com.tortator.activity.TrainingCampStuActivity;
import com.tortator.activity.WrongNotebookActivity;
import com.tortator.core.RequestUtil;
import com.tortator.dao.bean.EngUnit;
import com.tortator.englishorder.EnglishOrderActivity;
import com.tortator.service.SettingManagerService;
import com.tortator.setting.ChooseUnitActivity;
import com.tortator.setting.ChooseUnitVersionActivity;
import com.tortator.testcompose.TestPaperComposeActivity;
import com.tortator.toserver.EnglishRequestToServer;
import com.tortator.web.WebActivity;
import com.tortator.word.WordActivity;
import com.altavio.frm.youxuetongs.add.AddResultDialog;
import com.altavio.youxuetong.R;
import com.zalterix.moments.bean.LabelGridItem;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AppStatistics so that statsSend runs once in onCreate and statsUpdate runs in
 * onDestroy.
 */
public class EnglishLearnStuActivity extends BaseActivity implements AppStatistics {
    /**
     * Message codes for mHandler. SERVER_ERROR (3) and SERVER_EXCEPTION (5) are also the values
     * that Toast(String) returns, and versionUnitSet posts them unchanged, so those values must
     * keep matching their mHandler cases.
     */
    private static final int SHOW_DIALOG = 0;
    private static final int SECTION_COMPLETE = 1;
    private static final int WORD_COMPLETE = 2;
    private static final int SETTING_UNIT_COMPLETE = 4;
    private static final int LESSON_COMPLETE = 6;
    private static final int RESULT_VERIFY = 8;
    private static final int COMPOSITE_PAPER_COMPLETE = 9;
    private static final int SETTING_UNIT_VERIFY = 7;
    private static final int SERVER_EXCEPTION = 5;
    private static final int SERVER_ERROR = 3;
    private static final int DIS_DIALOG = 10;
    private static final int SCHOOL_QUESTION = 11;
    /**
     * The reply code for requestCompetition, matched in handlerRequestResult and not in mHandler.
     */
    private static final int REQUEST_COMPETITION = 12;//请求在线竞赛信息
    private static final int ORDER_STATE_CHECK = 13;//校验订购状态
    /**
     * Passed with a request code to RequestUtil and to both HomePageHelper instances;
     * handlerRequestResult switches on those same codes (REQUEST_COMPETITION, ORDER_STATE_CHECK,
     * CHECK_IS_ORDER_AND_HENAN).
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    private TopNavigationBar topBar;
    private LinearLayout lyParent;
    private LinearLayout lyline, lyline2;
    private RelativeLayout rlSettingUnit;
    private AddResultDialog addResultDialog;
    private static final int WAIT_VERSION = 15;
    /**
     * These three flags start from the SPUtils cache in onCreate and are overwritten when the
     * CHECK_IS_ORDER_AND_HENAN reply arrives. Until then, the mHandler gating uses the cached
     * values, and false is used when nothing has been cached yet.
     */
    private boolean is_order;
    private boolean is_henan;
    private boolean isNotHenanMobile;
    /**
     * helper is used only for the statistics calls. homePageHelper, assigned in onCreate, handles
     * the order checks and the order dialogs.
     */
    HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);
    private HomePageHelper homePageHelper;
    /**
     * Set in initView from the current unit. onResume uses its own local variable of the same name
     * and leaves this field unchanged.
     */
    private EngUnit engUnit;
    private static final int WORD_READ = 16;
    /**
     * 字母完成
     */
    private static final int ALPHABET_COMPLETE = 20;
    /**
     * 自然拼读完成
     */
    private static final int PHONICS_COMPLETE = 22;
    /**
     * 国际音标完成
     */
    private static final int PHONETIC_COMPLETE = 21;
    /**
     * 学习记录
     */
    private static final int LEARNING_RECORD_COMPLETE = 19;
    /**
     * 错题本
     */
    private static final int WRONG_COMPLETE = 18;
    /**
     * 同步练习
     */
    private static final int SYNCHRONIZATION_EXERCISE = 25;
    /**
     * 问答区
     */
    private static final int QUESTION_ANSWER_COMPLETE = 27;

    /**
     * 校内训练
     */
    private static final int SCHOOL_EXERCISE = 26;
    /**
     * 课堂模式
     */
    private static final int ONLINE_CLASS_COMPLETE = 28;
    /**
     * 训练营模式
     */
    private static final int TRAIN_COMPLETE = 29;

    /**
     * 寒假定时作业
     */
    private static final int HOLIDAY_WINTER = 30;

    /**
     * 检测订单
     */
    private static final String CHECK_IS_ORDER = "CHECK_IS_ORDER";
    /**
     * 检测河南
     */
    private static final String CHECK_IS_HENAN = "CHECK_IS_HENAN";
    /**
     * 检测非河南
     */
    private static final String CHECK_IS_NOT_HENAN_MOBILE = "CHECK_IS_NOT_HENAN_MOBILE";
    private TextView txtUnit;
    /**
     * Reply code for homePageHelper.checkOrderState, which is issued from onResume and
     * onActivityResult.
     */
    private static final int CHECK_IS_ORDER_AND_HENAN = 50;
    /**
     * Handed to checkTtlPrice after each order-state reply. This file has no case for it.
     */
    private static final int FUNC_TYPE_CHECK_ENG_TTL = 51;//校验英语天天练续费

    /**
     * The module order shown to the user, with the most recently tapped module first once
     * saveEngModuleData has saved a list. It is filled by initData.
     */
    private List<LabelGridItem> labelGridItems;
    private ListDataSave listDataSave;

    /**
     * The expiry time string that ExpireHelper parses with the pattern "yyyy-MM-dd HH:mm:ss". It
     * stays null until the first order-state reply, which stores an empty string when the key is
     * absent.
     */
    private String webOrderExpireTime;
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case REQUEST_COMPETITION:
                Bundle bundles = msg.getData();
                // Only "0" or "1" is written. Any other value, or a missing one, leaves the stored
                // flag as it was.
                if ("0".equals(bundles.getString("IsShow"))) {
                    SPUtils.put(this, RoleServ.getInstance().getSoleId() + "ComPetitionIsshow", "0");
                } else if ("1".equals(bundles.getString("IsShow"))) {
                    SPUtils.put(this, RoleServ.getInstance().getSoleId() + "ComPetitionIsshow", "1");
                }
                break;
            case ORDER_STATE_CHECK:
                Bundle data = msg.getData();
                // functionType must be present, because equals is called on the returned string.
                // For example, "4" opens the version chooser and "9" goes to the composite-paper
                // case, with the raw isOrder string carried in msg.obj.
                if (data.getString("functionType").equals(String.valueOf(4))) {
                    Message message = Message.obtain();
                    message.what = SETTING_UNIT_COMPLETE;
                    message.obj = data.getString("isOrder");
                    mHandler.sendMessage(message);
                } else if (data.getString("functionType").equals(String.valueOf(9))) {
                    Message message = Message.obtain();
                    message.what = COMPOSITE_PAPER_COMPLETE;
                    message.obj = data.getString("isOrder");
                    mHandler.sendMessage(message);
                }
                break;
            case CHECK_IS_ORDER_AND_HENAN:
                Bundle d = msg.getData();
                if (d != null) {
                    // isNotHeNanMobile and isUnicomHN are optional. When either is absent, its
                    // flag keeps its previous value, which may have come from the cache.
                    if (d.containsKey("isNotHeNanMobile")) {
                        String is_no_henan = d.getString("isNotHeNanMobile");
                        isNotHenanMobile = is_no_henan.equals("1") ? true : false;
                    }
                    // isOrder must be present: "1" gives true, and any other string gives false.
                    String order = d.getString("isOrder");//是否订购1已订购0未订购
                    is_order = order.equals("1") ? true : false;

                    if (d.containsKey("isUnicomHN")) {
                        String hen = d.getString("isUnicomHN");//是否河南联通号码 1是  0否
                        is_henan = hen.equals("1") ? true : false;
                    }
                    //初始化到期时间
                    webOrderExpireTime = d.getString("webOrderExpireTime", "");

                    // Caching the flags under sole-id-prefixed keys lets the next onCreate gate
                    // taps correctly before this reply arrives again.
                    SPUtils.put(this, RoleServ.getInstance().getSoleId() + CHECK_IS_ORDER, is_order);
                    SPUtils.put(this, RoleServ.getInstance().getSoleId() + CHECK_IS_HENAN, is_henan);
                    SPUtils.put(this, RoleServ.getInstance().getSoleId() + CHECK_IS_NOT_HENAN_MOBILE, isNotHenanMobile);

                    homePageHelper.checkTtlPrice(FUNC_TYPE_CHECK_ENG_TTL, is_henan);
                }
                break;
            case 100:
                ((Integer) msg.obj).intValue();
                break;
        }
    }

    /**
     * txtChilds and activityClasses share the index used as the click id, running from 0 to 11.
     */
    private TextView[] txtChilds = new TextView[12];
    private Class<?>[] activityClasses = new Class[12];
    /**
     * The first twelve names follow the txtChilds index order. initData builds one LabelGridItem
     * per name, so the default list holds 13 items with ids 0 to 12.
     */
    private String[] engModuleStu = {"字母学习","自然拼读","国际音标","单词学习","课文学习","名校真题","综合练习","学习记录","错题本","问答区","课堂模式","训练营","寒假作业"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_english_stu);
        topBar = (TopNavigationBar) this.findViewById(R.id.settingtopbar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnglishLearnStuActivity.this.finish();
            }
        });

        // Each SPUtils read falls back to false, so on a first launch every order-gated module
        // shows the order dialog until the reply sets is_order.
        is_order = (boolean) SPUtils.get(this, RoleServ.getInstance().getSoleId() + CHECK_IS_ORDER, false);
        is_henan = (boolean) SPUtils.get(this, RoleServ.getInstance().getSoleId() + CHECK_IS_HENAN, false);
        isNotHenanMobile = (boolean) SPUtils.get(this, RoleServ.getInstance().getSoleId() + CHECK_IS_NOT_HENAN_MOBILE, false);

        initView();
        SPUtils.get(this, RoleServ.getInstance().getSoleId() + "ComPetitionIsshow", "0").equals("0");
        homePageHelper = new HomePageHelper(weakRequestHandler, this);
        initData();
        requestCompetition();
        statsSend();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        statsUpdate();
    }

    /**
     * Asks the server whether the competition activity should be shown. The reply is parsed into a
     * Bundle with key IsShow and is handled under REQUEST_COMPETITION.
     */
    private void requestCompetition() {
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jobj) throws JSONException {
                Bundle bundle = new Bundle();
                // getString throws JSONException when isShow is missing, so the listener produces
                // no Bundle in that case.
                bundle.putString("IsShow", jobj.getString("isShow"));
                return bundle;
            }
        };
        // Builds a JSON-like string with single quotes by concatenating the role id and the role
        // type directly.
        String json = "{" + "'roleId':'" + RoleServ.getInstance().getYxt().getRoleId() + "','roleType':'"
                + RoleServ.getInstance().getYxt().getRoleType() + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "activity/isShowActivity", json, REQUEST_COMPETITION, listener);

    }


    @Override
    public void onResume() {
        super.onResume();
        homePageHelper.checkOrderState(CHECK_IS_ORDER_AND_HENAN);
        int isCurrent = 0;
        try {
            isCurrent = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isCurrent == 0) {
            txtUnit.setText("请设置教材版本");

        } else {

            EngUnit engUnit = null;
            try {
                engUnit = SettingManagerService.getInstance().getCurrentUnit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (engUnit != null) {
                if (StringUtils.isNotBlank(engUnit.getTitle2())) {
                    txtUnit.setText(engUnit.getName() + " " + engUnit.getName2() + " " + engUnit.getTitle2());
                } else {
                    txtUnit.setText(engUnit.getName() + " " + engUnit.getTitle());
                }
            }
        }
    }

    /**
     * Wires the settings button, the unit label and the twelve module entries. Each entry first
     * saves itself as most recent and then posts its own mHandler code.
     */
    public void initView() {
        this.topBar.getRightImageButton().setVisibility(View.VISIBLE);
        this.topBar.getRightImageButton().setBackgroundResource(R.drawable.icon_eng_setting);
        // With no current unit, the button downloads the unit list through versionUnitSet.
        // Otherwise it posts SETTING_UNIT_COMPLETE to open the version chooser directly.
        topBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int isCurrent = 0;
                try {
                    // A missing current unit or any failure leaves isCurrent at 0, which is
                    // treated the same as no unit being set.
                    isCurrent = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isCurrent == 0) {
                    versionUnitSet();
                } else {

                    mHandler.sendEmptyMessage(SETTING_UNIT_COMPLETE);

                }
            }
        });

        RoleServ.getInstance().getYxt().getRoleType();

        engUnit = null;
        try {
            engUnit = SettingManagerService.getInstance().getCurrentUnit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtUnit = (TextView) this.findViewById(R.id.txt_unit);
        // With a unit set, opens ChooseUnitActivity with request code 5000. onActivityResult acts
        // only on request code 0, so this launch's result gets no extra handling.
        txtUnit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int isCurrent = 0;
                try {
                    isCurrent = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isCurrent == 0) {
                    versionUnitSet();
                } else {
                    Intent intent = new Intent(EnglishLearnStuActivity.this, ChooseUnitActivity.class);
                    EnglishLearnStuActivity.this.startActivityForResult(intent, 5000);
                }
            }
        });

        // Entries 5 and 6 are the same activity class. The SCHOOL_QUESTION case opens index 6 with
        // Type 10009, and the COMPOSITE_PAPER_COMPLETE case opens index 5 with Type 10008, so only
        // that extra separates the two flows.
        activityClasses[0] = AlphabetActivity.class;//字母学习
        activityClasses[1] = PhonicsActivity.class;//自然拼读
        activityClasses[2] = PhoneticSignActivity.class;//国际音标
        activityClasses[3] = WordActivity.class;//单词学习
        activityClasses[4] = WebActivity.class;//课文学习
        activityClasses[5] = TestPaperComposeActivity.class;//名校真题
        activityClasses[6] = TestPaperComposeActivity.class;//综合练习
        activityClasses[7] = LearningRecordStuActivity.class;//学习记录
        activityClasses[8] = WrongNotebookActivity.class;//错题本
        activityClasses[9] = QuestionAndAnswerStuActivity.class;//问答区
        activityClasses[10] = OnlineClassActivity.class;//课堂模式
        activityClasses[11] = TrainingCampStuActivity.class;//训练营

        txtChilds[0] = (TextView) findViewById(R.id.txt_alphabet_study);
        txtChilds[1] = (TextView) findViewById(R.id.txt_phonics);
        txtChilds[2] = (TextView) findViewById(R.id.txt_phonetic);
        txtChilds[3] = (TextView) findViewById(R.id.txt_word_read);
        txtChilds[4] = (TextView) findViewById(R.id.txt_lesson);
        txtChilds[5] = (TextView) findViewById(R.id.txt_school_question);
        txtChilds[6] = (TextView) findViewById(R.id.txt_compose_paper);
        txtChilds[7] = (TextView) findViewById(R.id.txt_learning_record);
        txtChilds[8] = (TextView) findViewById(R.id.txt_wrong);
        txtChilds[9] = (TextView) findViewById(R.id.txt_question_answer);
        txtChilds[10] = (TextView) findViewById(R.id.txt_online_lesson);
        txtChilds[11] = (TextView) findViewById(R.id.txt_train);

        // Alphabet, phonics, phonetic, record, wrong-notebook and Q&A entries open without any
        // unit or order check. The other six entries go through the gated mHandler cases.
        txtChilds[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEngModuleData(0);
                mHandler.sendEmptyMessage(ALPHABET_COMPLETE);
            }
        });

        txtChilds[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEngModuleData(1);
                mHandler.sendEmptyMessage(PHONICS_COMPLETE);
            }
        });

        txtChilds[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEngModuleData(2);
                mHandler.sendEmptyMessage(PHONETIC_COMPLETE);
            }
        });

        txtChilds[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEngModuleData(3);
                mHandler.sendEmptyMessage(WORD_READ);
            }
        });

        txtChilds[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEngModuleData(4);
                mHandler.sendEmptyMessage(LESSON_COMPLETE);
            }
        });
        txtChilds[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEngModuleData(5);
                // School-question taps carry "1" in obj and are handled by the SCHOOL_QUESTION
                // case.
                Message message = Message.obtain();
                message.what = SCHOOL_QUESTION;
                message.obj = "1";
                mHandler.sendMessage(message);
            }
        });
        txtChilds[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEngModuleData(6);
                mHandler.sendEmptyMessage(COMPOSITE_PAPER_COMPLETE);
            }
        });

        txtChilds[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEngModuleData(7);
                mHandler.sendEmptyMessage(LEARNING_RECORD_COMPLETE);
            }
        });

        txtChilds[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEngModuleData(8);
                mHandler.sendEmptyMessage(WRONG_COMPLETE);
            }
        });

        txtChilds[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEngModuleData(9);
                mHandler.sendEmptyMessage(QUESTION_ANSWER_COMPLETE);
            }
        });

        txtChilds[10].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEngModuleData(10);
                mHandler.sendEmptyMessage(ONLINE_CLASS_COMPLETE);
            }
        });

        txtChilds[11].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEngModuleData(11);
                mHandler.sendEmptyMessage(TRAIN_COMPLETE);
            }
        });

    }

    /**
     * Builds the default list of ids 0 to 12 and then replaces it with the saved list when that
     * list is non-null and non-empty. Any exception while loading keeps the default list.
     */
    public void initData() {
        // The same sole-id-prefixed key names both the ListDataSave store and the list inside it.
        // saveEngModuleData writes to that same list key.
        listDataSave = new ListDataSave(this, RoleServ.getInstance().getSoleId() + "ENG_MODEL_ORDERVERSION_59");
        labelGridItems = new ArrayList<LabelGridItem>();
        for (int i = 0; i < engModuleStu.length; i++) {
            LabelGridItem labelGridItem = new LabelGridItem();
            labelGridItem.setId(i);
            labelGridItem.setLabelGridName(engModuleStu[i]);
            labelGridItems.add(labelGridItem);
        }
        try {
            List<LabelGridItem> list = listDataSave.getDataList("ENG_MODEL_ORDERVERSION_59");
            if (list != null && list.size() > 0) {
                labelGridItems.clear();
                labelGridItems.addAll(list);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds at most one progress dialog. Both showRequestDialog and disDialog dismiss it and null
     * it out.
     */
    private Dialog mDialog = null;

    /**
     * Dismisses any existing dialog before creating a new one, so a repeated WAIT_VERSION replaces
     * the progress dialog instead of stacking a second one.
     */
    private void showRequestDialog(String string) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = DialogFactory.creatRequestDialog(this, string);
        mDialog.show();
    }

    private void disDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity. This
     * lets versionUnitSet's worker thread post results that touch views and dialogs here. Every
     * navigation case begins by calling disDialog to clear any progress dialog.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    showRequestDialog((String) msg.obj);
                    break;
                case SECTION_COMPLETE:
                    disDialog();
                    break;
                case WORD_COMPLETE:
                    disDialog();
                    int isCurrent_word = 0;
                    try {
                        isCurrent_word = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This is the gate that the later module cases repeat. With no current unit it
                    // asks to set the textbook version, and without an order it shows
                    // homePageHelper's order dialog and leaves handleMessage.
                    if (isCurrent_word == 0) {
                        showConfirmDialog();
                    } else {
                        if (!is_order) {
                            homePageHelper.showOrderDialog(is_henan, isNotHenanMobile);
                            return;
                        }
                        // Passes the unit id under the key "UNITID". Other unit-based launches in
                        // this handler use "unitid".
                        Intent toSection = new Intent(EnglishLearnStuActivity.this, activityClasses[0]);
                        try {
                            toSection.putExtra("UNITID", SettingManagerService.getInstance().getCurrentUnit().getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        startActivity(toSection);
                    }

                    break;
                case ALPHABET_COMPLETE:
                    disDialog();
                    Intent alphabet = new Intent(EnglishLearnStuActivity.this, activityClasses[0]);
                    startActivity(alphabet);
                    break;
                case PHONICS_COMPLETE:
                    disDialog();
                    Intent phonics = new Intent(EnglishLearnStuActivity.this, activityClasses[1]);
                    startActivity(phonics);
                    break;
                case PHONETIC_COMPLETE:
                    disDialog();
                    Intent phonetic = new Intent(EnglishLearnStuActivity.this, activityClasses[2]);
                    startActivity(phonetic);
                    break;

                // Word study needs a current unit and an order, may show the renewal reminder, and
                // opens activityClasses[3] with the current unit id as "unitid".
                case WORD_READ:
                    disDialog();

                    int isCurrent_read = 0;
                    try {
                        isCurrent_read = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isCurrent_read == 0) {
                        showConfirmDialog();
                    } else {
                        if (!is_order) {
                            homePageHelper.showOrderDialog(is_henan, isNotHenanMobile);
                            return;
                        }

                        if (is_order) {
                            // ExpireHelper works out the reminder days from webOrderExpireTime. A
                            // positive result, for example 3, shows a dialog saying the order ends
                            // in 3 days and records the reminder with setRemindTime. Zero or less
                            // falls through to the direct launch.
                            int day = ExpireHelper.getRemindExtraDay(EnglishLearnStuActivity.this, webOrderExpireTime, "yyyy-MM-dd HH:mm:ss", 1);
                            if (day > 0) {
                                ExpireHelper.setRemindTime(EnglishLearnStuActivity.this, 1);
                                new TypeADialog(EnglishLearnStuActivity.this)
                                        .setTitleText("提示")
                                        .setContentText("您订购的“英语天天练”业务将于" + day + "天后到期，如需续订，请点击“续订”")
                                        .setPositiveButton("立即续订", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                startActivity(new Intent(EnglishLearnStuActivity.this, EnglishOrderActivity.class));
                                            }
                                        })
                                        .setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent wordStudy_no_old_js = new Intent(EnglishLearnStuActivity.this, activityClasses[3]);
                                                try {
                                                    wordStudy_no_old_js.putExtra("unitid", SettingManagerService.getInstance().getCurrentUnit().getId());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                startActivity(wordStudy_no_old_js);
                                            }
                                        }).show();
                                // Returning here keeps the module from launching behind the
                                // dialog. The launch then depends only on the decline button.
                                return;
                            }
                        }
                        Intent wordStudy = new Intent(EnglishLearnStuActivity.this, activityClasses[3]);
                        try {
                            wordStudy.putExtra("unitid", SettingManagerService.getInstance().getCurrentUnit().getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        startActivity(wordStudy);
                    }

                    break;
                case LEARNING_RECORD_COMPLETE:
                    disDialog();
                    Intent learningRecord = new Intent(EnglishLearnStuActivity.this, activityClasses[7]);
                    startActivity(learningRecord);
                    break;
                case WRONG_COMPLETE:
                    disDialog();
                    Intent wrong = new Intent(EnglishLearnStuActivity.this, activityClasses[8]);
                    startActivity(wrong);
                    break;
                case QUESTION_ANSWER_COMPLETE:
                    disDialog();
                    Intent questionAnswer = new Intent(EnglishLearnStuActivity.this, activityClasses[9]);
                    startActivity(questionAnswer);
                    break;
                // Online class uses the same unit, order and reminder gate, and it opens
                // activityClasses[10] with no extras.
                case ONLINE_CLASS_COMPLETE:
                    disDialog();
                    int isCurrent_online = 0;
                    try {
                        isCurrent_online = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isCurrent_online == 0) {
                        showConfirmDialog();
                    } else {
                        if (!is_order) {
                            homePageHelper.showOrderDialog(is_henan, isNotHenanMobile);
                            return;
                        }
                        if (is_order) {
                            int day = ExpireHelper.getRemindExtraDay(EnglishLearnStuActivity.this, webOrderExpireTime, "yyyy-MM-dd HH:mm:ss", 1);
                            if (day > 0) {
                                ExpireHelper.setRemindTime(EnglishLearnStuActivity.this, 1);
                                new TypeADialog(EnglishLearnStuActivity.this)
                                        .setTitleText("提示")
                                        .setContentText("您订购的“英语天天练”业务将于" + day + "天后到期，如需续订，请点击“续订”")
                                        .setPositiveButton("立即续订", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                startActivity(new Intent(EnglishLearnStuActivity.this, EnglishOrderActivity.class));
                                            }
                                        })
                                        .setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent onlineClass_no_old_js = new Intent(EnglishLearnStuActivity.this, activityClasses[10]);
                                                startActivity(onlineClass_no_old_js);
                                            }
                                        }).show();
                                return;
                            }
                        }
                        Intent onlineClass = new Intent(EnglishLearnStuActivity.this, activityClasses[10]);
                        startActivity(onlineClass);
                    }
                    break;

                // Training camp checks only for a current unit. It does not check is_order and
                // shows no reminder.
                case TRAIN_COMPLETE:
                    disDialog();
                    int isCurrent_train = 0;
                    try {
                        isCurrent_train = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isCurrent_train == 0) {
                        showConfirmDialog();
                    } else {
                        Intent onlineClass = new Intent(EnglishLearnStuActivity.this, activityClasses[11]);
                        startActivity(onlineClass);
                    }
                    break;

                case SETTING_UNIT_COMPLETE:
                    disDialog();
                    // Always sends "1" as isOrder, whether this case was reached from the settings
                    // button, from versionUnitSet, or from an order-state reply with functionType
                    // "4".
                    Intent toVersionSection = new Intent(EnglishLearnStuActivity.this.getApplicationContext(), ChooseUnitVersionActivity.class);
                    toVersionSection.putExtra("isOrder", "1");
                    startActivity(toVersionSection);
                    break;
                // Reached when versionUnitSet's request throws or Toast maps the response to
                // "exception". Like the SERVER_ERROR case, it clears the loading dialog that
                // WAIT_VERSION opened.
                case SERVER_EXCEPTION:
                    disDialog();
                    Toast.makeText(getApplicationContext(), "服务器或网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case SERVER_ERROR:
                    disDialog();
                    Toast.makeText(getApplicationContext(), "服务器出错", Toast.LENGTH_SHORT).show();
                    Log.e("FragmentEng", "出错");
                    break;
                case COMPOSITE_PAPER_COMPLETE:
                    disDialog();
                    // msg.obj is null when the compose entry posts this code with
                    // sendEmptyMessage, and it is the raw isOrder string when handlerRequestResult
                    // posts it. The gate below reads the is_order field.
                    String isOrder = (String) msg.obj;
                    int isCurrent_compose = 0;
                    try {
                        isCurrent_compose = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isCurrent_compose == 0) {
                        showConfirmDialog();
                    } else {
                        if (!is_order) {
                            homePageHelper.showOrderDialog(is_henan, isNotHenanMobile);
                            // break gives the same outcome as return does in the other cases,
                            // because nothing follows the switch.
                            break;
                        }
                        if (is_order) {
                            int day = ExpireHelper.getRemindExtraDay(EnglishLearnStuActivity.this, webOrderExpireTime, "yyyy-MM-dd HH:mm:ss", 1);
                            if (day > 0) {
                                ExpireHelper.setRemindTime(EnglishLearnStuActivity.this, 1);
                                new TypeADialog(EnglishLearnStuActivity.this)
                                        .setTitleText("提示")
                                        .setContentText("您订购的“英语天天练”业务将于" + day + "天后到期，如需续订，请点击“续订”")
                                        .setPositiveButton("立即续订", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                startActivity(new Intent(EnglishLearnStuActivity.this, EnglishOrderActivity.class));
                                            }
                                        })
                                        .setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent composite_no_old_js = new Intent(EnglishLearnStuActivity.this, activityClasses[5]);
                                                composite_no_old_js.putExtra("Type", 10008);
                                                startActivity(composite_no_old_js);
                                            }
                                        }).show();
                                break;
                            }
                            Intent composite = new Intent(EnglishLearnStuActivity.this, activityClasses[5]);
                            composite.putExtra("Type", 10008);
                            startActivity(composite);

                        }
                    }
                    break;
                // Text lessons open activityClasses[4] with "unitid" after the same unit, order
                // and reminder gate.
                case LESSON_COMPLETE:
                    disDialog();
                    int isCurrent_lesson = 0;
                    try {
                        isCurrent_lesson = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isCurrent_lesson == 0) {
                        showConfirmDialog();
                    } else {
                        if (!is_order) {
                            homePageHelper.showOrderDialog(is_henan, isNotHenanMobile);
                            return;
                        }
                        if (is_order) {
                            int day = ExpireHelper.getRemindExtraDay(EnglishLearnStuActivity.this, webOrderExpireTime, "yyyy-MM-dd HH:mm:ss", 1);
                            if (day > 0) {
                                ExpireHelper.setRemindTime(EnglishLearnStuActivity.this, 1);
                                new TypeADialog(EnglishLearnStuActivity.this)
                                        .setTitleText("提示")
                                        .setContentText("您订购的“英语天天练”业务将于" + day + "天后到期，如需续订，请点击“续订”")
                                        .setPositiveButton("立即续订", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                startActivity(new Intent(EnglishLearnStuActivity.this, EnglishOrderActivity.class));
                                            }
                                        })
                                        .setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent lesson_no_old_js = new Intent(EnglishLearnStuActivity.this, activityClasses[4]);
                                                try {
                                                    lesson_no_old_js.putExtra("unitid", SettingManagerService.getInstance().getCurrentUnit().getId());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                startActivity(lesson_no_old_js);
                                            }
                                        }).show();
                                return;
                            }
                        }
                        Intent lesson = new Intent(EnglishLearnStuActivity.this, activityClasses[4]);
                        try {
                            lesson.putExtra("unitid", SettingManagerService.getInstance().getCurrentUnit().getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        startActivity(lesson);
                    }
                    break;
                case DIS_DIALOG:
                    disDialog();
                    break;
                // Opens activityClasses[6] with Type 10009 after the same unit, order and reminder
                // gate.
                case SCHOOL_QUESTION:// 名校真题
                    disDialog();
                    int isCurrent = 0;
                    try {
                        isCurrent = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isCurrent == 0) {
                        showConfirmDialog();
                    } else {
                        if (!is_order) {
                            homePageHelper.showOrderDialog(is_henan, isNotHenanMobile);
                            return;
                        }
                        if (is_order) {
                            int day = ExpireHelper.getRemindExtraDay(EnglishLearnStuActivity.this, webOrderExpireTime, "yyyy-MM-dd HH:mm:ss", 1);
                            if (day > 0) {
                                ExpireHelper.setRemindTime(EnglishLearnStuActivity.this, 1);
                                new TypeADialog(EnglishLearnStuActivity.this)
                                        .setTitleText("提示")
                                        .setContentText("您订购的“英语天天练”业务将于" + day + "天后到期，如需续订，请点击“续订”")
                                        .setPositiveButton("立即续订", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                startActivity(new Intent(EnglishLearnStuActivity.this, EnglishOrderActivity.class));
                                            }
                                        })
                                        .setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent school_question_no_js = new Intent(EnglishLearnStuActivity.this, activityClasses[6]);
                                                school_question_no_js.putExtra("Type", 10009);
                                                startActivity(school_question_no_js);
                                            }
                                        }).show();
                                return;
                            }
                        }
                        Intent school_question = new Intent(EnglishLearnStuActivity.this, activityClasses[6]);
                        school_question.putExtra("Type", 10009);
                        startActivity(school_question);
                    }
                    break;

                // Posted first by versionUnitSet's worker thread, so the loading dialog shows
                // while the request is in flight.
                case WAIT_VERSION:
                    showRequestDialog("正在加载...");
                    break;

            }
        }
    };

    /**
     * Maps a raw server response to an mHandler code: "error" gives SERVER_ERROR (3), "exception"
     * gives SERVER_EXCEPTION (5), and anything else gives 0, which versionUnitSet treats as a JSON
     * body. A null flag throws NullPointerException, which versionUnitSet's catch turns into
     * SERVER_EXCEPTION.
     */
    public int Toast(String flag) {

        if (flag.equals("error")) {

            return SERVER_ERROR;
        } else if (flag.equals("exception")) {
            return SERVER_EXCEPTION;
        }
        return 0;
    }

    /**
     * Opens an SMS composer through ACTION_SENDTO with a "smsto:" URI and fills the message body
     * from the sms_body extra. phoneNumbers is appended as given, without encoding.
     */
    public void doSendSMSTo(String phoneNumbers, String message) {
        Intent sendIntent = new Intent(
                "android.intent.action.SENDTO", Uri.parse("smsto:"// 加载短信的应用，。
                + phoneNumbers));
        sendIntent.putExtra("sms_body", message);// 动态指定发送内容
        startActivity(sendIntent);
    }

    /**
     * Runs the blocking doPost on a new thread and reports back only through mHandler. On success
     * it stores the units with insertTableFromJson, sets the sole-id-prefixed
     * IS_SETTING_UNIT_CLICkED flag, and posts SETTING_UNIT_COMPLETE. Each failure path posts a
     * code whose case dismisses the loading dialog.
     */
    private void versionUnitSet() {

        new Thread(new Runnable() {
            public void run() {
                mHandler.sendEmptyMessage(WAIT_VERSION);
                EnglishRequestToServer server = new EnglishRequestToServer();
                SettingManagerService service = new SettingManagerService();

                try {
                    String json = server.doPost("userInfo/queryEngDictVerUnitsByJson", "jsonInfo", "{'roleId':'"
                            + RoleServ.getInstance().getYxt().getRoleId() + "','roleType':'"
                            + RoleServ.getInstance().getYxt().getRoleType() + "','state':'2'}");

                    int result = Toast(json);

                    // A result of 0 means the body was neither "error" nor "exception". Any
                    // exception from insertTableFromJson still lands in the catch below.
                    if (result == 0)// 正常
                    {
                        service.insertTableFromJson(json);
                        SPUtils.put(getApplicationContext(), RoleServ.getInstance().getSoleId() + "IS_SETTING_UNIT_CLICkED", true);
                        mHandler.sendEmptyMessage(SETTING_UNIT_COMPLETE);
                    } else {

                        mHandler.sendEmptyMessage(result);
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                    mHandler.sendEmptyMessage(SERVER_EXCEPTION);
                }
            }
        }).start();
    }

    /**
     * Shown by every gated case when no current unit is set. Confirm starts versionUnitSet, and
     * cancel does nothing.
     */
    public void showConfirmDialog() {
        MaterialConfirmtDialogUtil.showDialog(this, "设置", "您还没有设置教材版本,想要设置么？", "取消", "确定", new MaterialConfirmtDialogUtil.ConfirmListerner() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                versionUnitSet();

            }
        });
    }

    /**
     * Moves the tapped module's item to the front of a copy of labelGridItems and saves that copy.
     * For example, with ids 0 to 12 and id 3, the saved order is 3, 0, 1, 2, 4 and onward.
     * labelGridItems is not updated, so a later tap on id 5 saves 5, 0, 1, 2, 3, 4 and onward.
     */
    private void saveEngModuleData(int id) {
        // Returns without saving when there is no list or when id is not below the list size.
        if (labelGridItems == null || id >= labelGridItems.size()) return;
        List<LabelGridItem> list = new ArrayList<>();
        list.addAll(labelGridItems);
        int index = 0;
        for (LabelGridItem labelGridItem : labelGridItems) {
            if (labelGridItem.getId() == id) {
                // Moving index i to the front shifts only the items before i, so later indices in
                // the copy still line up with labelGridItems.
                list.add(0, list.remove(index));
            }
            index++;
        }
        listDataSave.setDataList("ENG_MODEL_ORDERVERSION_59", list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == 100005 || 100006 == resultCode) {
                homePageHelper.checkOrderState(CHECK_IS_ORDER_AND_HENAN);
            }
        }
    }

    @Override
    public void statsSend() {
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 213);
    }

    @Override
    public void statsUpdate() {
        if(statisticId != null){
            helper.appStatisticUpdate(801, statisticId);
        }
    }
}
