/*
 * Runs the app's home screen: a looping banner pager, a sideways strip of English-learning
 * modules, and tiles for notices, homework, announcements, competitions, camera live view,
 * dormitory, fine courses and broadcasts. Clicks either start an activity directly or post a
 * request code to weakRequestHandler. Network helpers (HomePageHelper, HttpUtil, RequestUtil)
 * answer through that same handler, and handlerRequestResult switches on message.what to update
 * badges or open the next screen. initView runs from onCreateView before initData runs from
 * onActivityCreated, and onResume depends on both, since it uses their views, helpers and lists.
 * Order state, banners and module order are cached per account under keys prefixed with RoleServ's
 * sole id.
 */
package com.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.app.activity.YunXiaoShengOauthActivity;
import com.app.activity.pelviza.EduPaymentAuthenticationActivity;
import com.app.activity.pelviza.EduPaymentStuActivity;
import com.app.activity.pelviza.EduPaymentTeaActivity;
import com.app.activity.pelviza.PelviZaStuActivity;
import com.app.activity.pelviza.PelviZaTeaActivity;
import com.app.adapter.RecyclerHomePageHrzAdapter;
import com.app.bean.Advertisement;
import com.app.bean.HomePageBanner;
import com.app.core.BaseFragment;
import com.app.core.DBHelper;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.AdHelper;
import com.app.helper.HomePageHelper;
import com.app.helper.ListDataSave;
import com.app.helper.TeaIdentityHelper;
import com.app.helper.UpgradeHelper;
import com.app.listener.OnViewPagerItemClickListener;
import com.app.packet.process.MessageTask;
import com.app.util.DateUtil;
import com.app.util.DisplayUtil;
import com.app.util.encryption.EncryptHelper;
import com.app.util.request.HttpUtil;
import com.app.widget.loopviewpager.LoopViewPager;
import com.app.widget.loopviewpager.LoopViewPagerAdapter;
import com.gartatra.util.Constant;
import com.gartatra.util.SPUtils;
import com.dorvovo.activity.DorvoVoActivity;
import com.tortator.activity.AlphabetActivity;
import com.tortator.activity.LearningRecordStuActivity;
import com.tortator.activity.OnlineClassActivity;
import com.tortator.activity.PhoneticSignActivity;
import com.tortator.activity.PhonicsActivity;
import com.tortator.activity.QuestionAndAnswerStuActivity;
import com.tortator.activity.QuestionAndAnswerTeaActivity;
import com.tortator.activity.TopicTestPaperActivity;
import com.tortator.activity.TrainingCampStuActivity;
import com.tortator.activity.TrainingCampTeaActivity;
import com.tortator.activity.WrongNotebookActivity;
import com.tortator.core.RequestUtil;
import com.tortator.core.SendMessageUtil;
import com.tortator.service.SettingManagerService;
import com.tortator.setting.ChooseUnitVersionActivity;
import com.tortator.testcompose.TestPaperComposeActivity;
import com.tortator.web.WebActivity;
import com.tortator.word.WordActivity;
import com.example.materialdialoglibrary.MaterialDialog;
import com.belrador.activity.BelraDorActivity;
import com.altavio.youxuetong.R;
import com.zalterix.ministry.activity.CampusEducationRecyclerActivity;
import com.zalterix.ministry.activity.MinistryEducationRecyclerActivity;
import com.zalterix.ministry.model.CameraBanner;
import com.zalterix.moments.activity.EnglishLearnStuActivity;
import com.zalterix.moments.activity.EnglishLearnTeaActivity;
import com.zalterix.moments.activity.announcement.AnnouncementActivity;
import com.zalterix.moments.activity.camera.CameraActivity;
import com.zalterix.moments.activity.camera.SpaceItemDecoration;
import com.zalterix.moments.activity.competition.CompetitionActivity;
import com.zalterix.moments.activity.competition.CompetitionActivityBean;
import com.zalterix.moments.activity.dormitory.DormitoryEmptyActivity;
import com.zalterix.moments.activity.dormitory.DormitorySettingActivity;
import com.zalterix.moments.activity.dormitory.DormitoryStuActivity;
import com.zalterix.moments.activity.dormitory.DormitoryTeaViewActivity;
import com.zalterix.moments.activity.homework.HomeWorkPublishedFragmentActivity;
import com.zalterix.moments.activity.homework.HomeWorkStuFragmentActivity;
import com.zalterix.moments.activity.notice.NoticeStuRoleActivity;
import com.zalterix.moments.activity.notice.NoticeTeaRoleActivity;
import com.zalterix.moments.activity.web.AnnouncementDetailDoActivity;
import com.zalterix.moments.activity.web.CompetitionDetailDoActivity;
import com.zalterix.moments.bean.LabelGridItem;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * View.OnClickListener serves only the "all English" text, whose id is the one case in onClick.
 * AdHelper.AdListener receives ad events: jumpFromAd routes a tapped ad, and onAdHide starts the
 * upgrade check.
 */
public class HomePageFragment extends BaseFragment implements View.OnClickListener, AdHelper.AdListener {

    /**
     * Every int code below is used as a message.what for weakRequestHandler, either posted
     * directly or handed to a helper as the code of its reply. They must stay distinct from each
     * other and from 100, which handlerRequestResult treats as "request started".
     */
    private static final int LEARNING_RECORD_COMPLETE_STU = 19;
    private static final int ONLINE_CLASS_COMPLETE = 27;
    public static final int NEW_MESSAGE_COMPLETE = 2;
    public static final int COMPETITION_COMPLETE = 5;  //比赛查询完成
    public static final int CHECK_OPEN_DORMITORY = 3;       //检测是否开通宿管
    public static final int CHECK_CAMERA_ROLE = 4;       //检测摄像头跳转
    public static final int UPDATE_YOUXUETONG = 1;       //autoupdate更新
    public static final int FUNC_TYPE_GET_DICTS_FINE_COURSE = 6;       //获取精品课程地址
    private static final int PHONETIC_COMPLETE = 12;       //音标
    private static final int PHONICS_COMPLETE = 13;       //自然拼读
    private static final int WORD_READ = 14;       //单词与阅读
    private static final int LESSON_COMPLETE = 15;        //课文
    private static final int TEST_HOLIDAY_WINTER = 30;
    private static final int COMPOSE_TEST_PAPER = 16;   //练习组编试卷
    private static final int SCHOOL_QUESTION = 18;   //名校真题
    private static final int QUESTION_ANSWER_TEA = 26;  //问答区教师版
    private static final int TRAIN_STU = 28;   //训练营列表
    private static final int TRAIN_TEA = 29;   //训练营列表
    private static final int SETTING_UNIT_COMPLETE = 22;
    public static final int FUNC_TYPE_GET_DICTS_EDU_BROADCAST = 7;
    private static final int WRONG_COMPLETE = 24;  //错题本
    private static final int FUNCTION_VALIDATE = 31;   //功能模块验证
    public static final String KEY_FINE_COURSE_DICTS = "KEY_FINE_COURSE_DICTS";
    public static final String KEY_FINE_COURSE_NEED_ENCRYPT = "KEY_FINE_COURSE_NEED_ENCRYPT";
    public static final String NEW_HOMEWORK_CHECK = "NEW_HOMEWORK_CHECK";
    public static final String TUITION_FEE = "TUITION_FEE";
    private static final int QUESTION_ANSWER_STU = 25; //问答区学生版
    private static final int ALPHABET_COMPLETE = 11;
    private static final int CHECK_IS_ORDER_AND_HENAN = 21;
    /**
     * Preference key suffixes; initData and CHECK_IS_ORDER_AND_HENAN put the account's sole id in
     * front, so each logged-in account keeps its own cached order flags.
     */
    private static final String CHECK_IS_ORDER = "CHECK_IS_ORDER";
    private static final String CHECK_IS_HENAN = "CHECK_IS_HENAN";
    private static final String CHECK_IS_NOT_HENAN_MOBILE = "CHECK_IS_NOT_HENAN_MOBILE";
    private static final int COMPOSITE_TEST_PAPER = 17;   //综合
    private static final int TEST_PAPER_TYPE_COMPLETE = 20;
    private static final int CHECK_ENG_TTL = 32;
    public static final String UNCHECK_ENGHOMEWORK = "uncheckEngHomework";
    public static final String ENG_HOMEWORK = "engHomework";
    private static final int HOME_BANNER_COMPLETE = 23;      //首页Banner
    private LoopViewPager viewPager;
    private ViewGroup indicators;
    private MyRecyclerView hListView;

    private TextView txtEngAll;
    private RecyclerHomePageHrzAdapter recyclerHomePageHrzAdapter;
    private TextView tvNoticeNew, tvHomeWorkNew, tvActivityDot;
    private TextView tvAnnouncementDot, tvNoticeDot, tvHomeWorkDot, tvHomeWorkDotRed;
    private TextView tvPelviZaDot;
    /**
     * Gates the paid modules in handlerRequestResult. For students it starts from the cached
     * preference and is refreshed by CHECK_IS_ORDER_AND_HENAN; for teachers initData sets it to
     * true, so they never see the order dialog.
     */
    private boolean is_order;
    private boolean is_henan;
    private boolean isNotHenanMobile;//不是河南的联通号码
    /**
     * Latest unread counts from NEW_MESSAGE_COMPLETE; the tile listeners, FUNCTION_VALIDATE and
     * onActivityResult pass them on as extras ("noticeCount", "Left", "Right").
     */
    private int noticeCount;
    private int homeworknewCount;
    private int homeworkonlinenewCount;//在线作业
    /**
     * Kept parallel to cameraBanners: index i in both refers to the same banner, and the pager's
     * click position indexes this list to decide where to go.
     */
    List<HomePageBanner> homePageBanners;
    private int tuitionFeeCount;
    private LoopViewPagerAdapter mPagerAdapter;
    private List<CameraBanner> cameraBanners;
    /**
     * Persists the module strip order after each click; a second instance holds the banner list
     * for display before the network answers.
     */
    private ListDataSave listDataSave;
    private ListDataSave listDataSaveBanner;
    private RelativeLayout rlCameraLive, rlStuDormitory, rlExcellentCourse;
    private View rlAnnouncement, rlCompetition;
    /**
     * "1" means notice and "2" means homework. It is set just before functionValidate and read
     * again when FUNCTION_VALIDATE arrives and when the validation dialog's button is pressed, so
     * it must not change in between.
     */
    private String moduleNumber;
    /**
     * Passed to every helper and request in this class; the codes posted to it are the cases
     * handled in handlerRequestResult.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    /**
     * Maps a module's fixed id (the index given in initData, not its current position in the
     * strip) to a request code and posts it. Going through the handler means the unit and order
     * gates in handlerRequestResult also apply to strip clicks. Ids 5 to 8 depend on the role: for
     * example, id 5 posts COMPOSE_TEST_PAPER for role "1" and SCHOOL_QUESTION otherwise. Ids 9 to
     * 11 exist only in the student list, and any other id does nothing.
     */
    private void switchEngModel(int dataID) {
        switch (dataID) {
            case 0:           //字母学习
                weakRequestHandler.sendEmptyMessage(ALPHABET_COMPLETE);
                break;
            case 1:           //自然拼读
                weakRequestHandler.sendEmptyMessage(PHONICS_COMPLETE);
                break;
            case 2:           //音标
                weakRequestHandler.sendEmptyMessage(PHONETIC_COMPLETE);
                break;
            case 3:
                weakRequestHandler.sendEmptyMessage(WORD_READ);
                break;
            case 4:
                weakRequestHandler.sendEmptyMessage(LESSON_COMPLETE);
                break;
            case 5:
                if ("1".equals(RequestUtil.getRoleType())) {
                    //选题组卷
                    weakRequestHandler.sendEmptyMessage(COMPOSE_TEST_PAPER);
                } else {
                    //名校真题
                    weakRequestHandler.sendEmptyMessage(SCHOOL_QUESTION);
                }
                break;
            case 6:
                if ("1".equals(RequestUtil.getRoleType())) {
                    //问答区
                    weakRequestHandler.sendEmptyMessage(QUESTION_ANSWER_TEA);
                } else {
                    // Student id 6 is the composite practice entry.
                    weakRequestHandler.sendEmptyMessage(COMPOSITE_TEST_PAPER);
                }
                break;
            case 7:
                /* 老师：上课模式，学生：学习记录*/
                if ("1".equals(RequestUtil.getRoleType())) {
                    //上课模式
                    weakRequestHandler.sendEmptyMessage(ONLINE_CLASS_COMPLETE);
                } else {
                    // Student id 7 is the learning record, which opens with no unit or order
                    // check.
                    weakRequestHandler.sendEmptyMessage(LEARNING_RECORD_COMPLETE_STU);
                }
                break;
            case 8:
                /*老师：训练营，学生：错题本*/
                if ("1".equals(RequestUtil.getRoleType())) {
                    weakRequestHandler.sendEmptyMessage(TRAIN_TEA);
                } else {
                    weakRequestHandler.sendEmptyMessage(WRONG_COMPLETE);
                }
                break;
            case 9:
                /*学生：问答区*/
                weakRequestHandler.sendEmptyMessage(QUESTION_ANSWER_STU);
                break;
            case 10:
                // Student id 10 shares the teacher's online-class code, and therefore its gates.
                weakRequestHandler.sendEmptyMessage(ONLINE_CLASS_COMPLETE);
                break;
            case 11:
                weakRequestHandler.sendEmptyMessage(TRAIN_STU);
                break;
            default:
                break;
        }
    }

    /**
     * Finds the header views and wires the tile listeners. homePageHelper does not exist yet at
     * this point; it is created in initData, so listeners that use it work only after
     * onActivityCreated.
     */
    private void initView(View v) {
        viewPager = (LoopViewPager) v.findViewById(R.id.viewPager);
        indicators = (ViewGroup) v.findViewById(R.id.indicators);
        txtEngAll = (TextView) v.findViewById(R.id.txt_all_eng);
        txtEngAll.setOnClickListener(this);
        // The whole row forwards its click to txtEngAll, so both end up in onClick's single case.
        v.findViewById(R.id.rl_eng_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtEngAll.performClick();
            }
        });
        tvNoticeNew = (TextView) v.findViewById(R.id.tv_notice_new);
        tvHomeWorkNew = (TextView) v.findViewById(R.id.tv_homework_new);
        tvAnnouncementDot = (TextView) v.findViewById(R.id.tv_announcement_dot);
        tvActivityDot = (TextView) v.findViewById(R.id.tv_competition_dot);
        tvNoticeDot = (TextView) v.findViewById(R.id.tv_notice_dot);
        tvPelviZaDot = (TextView) v.findViewById(R.id.tv_pelviZaDot);
        tvHomeWorkDot = (TextView) v.findViewById(R.id.tv_homework_dot);
        tvHomeWorkDotRed = (TextView) v.findViewById(R.id.tv_homework_red);

        int screenHeight = DisplayUtil.getDisplayMetrics().heightPixels;
        int screenWidth = DisplayUtil.getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams mParams = viewPager.getLayoutParams();
        mParams.width = screenWidth; // 设置宽度
        // The banner keeps a fixed aspect ratio: height is width / 2.31, truncated by the int
        // cast. For example, a width of 1080 px gives 467.53, so the height is 467 px.
        mParams.height = (int) (screenWidth / 2.31);  // 设置高度
        viewPager.setLayoutParams(mParams);

        rlAnnouncement=v.findViewById(R.id.rl_announcement);
        rlAnnouncement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), AnnouncementActivity.class);
                startActivity(intent);
            }
        });

        rlCompetition=v.findViewById(R.id.rl_competition);
        rlCompetition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),CompetitionActivity.class);
                startActivity(intent);
            }
        });

        v.findViewById(R.id.rl_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Teachers open the notice list at once with the unread count. Students first go
                // through functionValidate with moduleNumber "1", and the screen opens only when
                // FUNCTION_VALIDATE reports isCanEnter "1".
                if(RoleServ.getInstance().getYxt().getRoleType().equals("1")){//教师
                    Intent intent = new Intent(getActivity(), NoticeTeaRoleActivity.class);
                    intent.putExtra("noticeCount",noticeCount);
                    startActivity(intent);
                }else{//学生
                    moduleNumber = "1";
                    functionValidate();
                }
            }
        });

        v.findViewById(R.id.rl_homework).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same split as notices: teachers go straight in with both homework counts, and
                // students are validated with moduleNumber "2".
                if(RoleServ.getInstance().getYxt().getRoleType().equals("1")){//教师
                    Intent intent = new Intent(getActivity(), HomeWorkPublishedFragmentActivity.class);
                    intent.putExtra("Left",homeworknewCount);
                    intent.putExtra("Right",homeworkonlinenewCount);
                    startActivity(intent);
                }else{//学生
                    moduleNumber = "2";
                    functionValidate();
                }
            }
        });

        rlCameraLive= (RelativeLayout) v.findViewById(R.id.rl_camera_live);
        rlCameraLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // The camera tile does not open a screen itself; the server's answer arrives as
                 // CHECK_CAMERA_ROLE, which picks one of three activities.
                 homePageHelper.initCheckCameraRoleRequest(CHECK_CAMERA_ROLE);
            }
        });

        rlStuDormitory= (RelativeLayout) v.findViewById(R.id.rl_stu_dormitory);
        rlStuDormitory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only role "2" gets the student screen; any other role value opens the teacher
                // one.
                if("2".equals(RequestUtil.getRoleType())){//学生
                    PelviZaStuActivity.actionStart(getActivity());
                }else{
                    PelviZaTeaActivity.actionStart(getActivity());
                }
            }
        });

        rlExcellentCourse= (RelativeLayout) v.findViewById(R.id.rl_excellent_course);
        rlExcellentCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBelraDorActivity();
            }
        });

        // The broadcast tile needs a server dictionary first, which startDorvoVoActivity loads on
        // first use.
        v.findViewById(R.id.ll_dorvoVo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDorvoVoActivity();
            }
        });

    }

    /**
     * Cached server responses for the two course entries. Once either is non-empty, later clicks
     * open the activity without another request.
     */
    private String mDictsBelraDor;//精彩课程地址json
    private String mDictsDorvoVo;  //教播地址json
    /**
     * Set by the EncryptHelper callbacks and passed on with the cached dictionary when the
     * activity starts.
     */
    public boolean ifEncryptBelraDor;
    public boolean ifEncryptDorvoVo;

    /**
     * Returns true only when the text parses as JSON and its "result" field equals "success". Any
     * parsing failure, including null input, is caught and gives false. For example,
     * {"result":"fail"} gives false.
     */
    private boolean isAvailableDict(String responseDict) {
        try {
            JSONObject result = new JSONObject(responseDict);
            if (result.has("result") && "success".equals(result.getString("result"))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //点击精彩课程
    private void startBelraDorActivity() {
        // Works in two passes. With no cache, it shows a loading dialog, asks EncryptHelper
        // whether to encrypt, then requests the dictionary. The FUNC_TYPE_GET_DICTS_FINE_COURSE
        // case stores a valid reply and calls this method again, and the second call takes this
        // branch.
        if (!TextUtils.isEmpty(mDictsBelraDor)) {
            BelraDorActivity.actionStart(getActivity(), mDictsBelraDor, ifEncryptBelraDor);
        } else {
            RequestUtil.showDialog(getActivity(), "正在加载...");
            EncryptHelper.EncryptListener encryptListener = new EncryptHelper.EncryptListener() {
                @Override
                public void onSuccess(boolean ifEncrypt) {
                    ifEncryptBelraDor = ifEncrypt;
                    // Builds a JSON-like string with single quotes, holding the current roleId and
                    // roleType.
                    String params = "{'roleId':'" + RequestUtil.getRoleId() + "'," +
                            "'roleType':'" + RequestUtil.getRoleType() + "'}";
                    // The encryption flag from EncryptHelper fills both boolean arguments of the
                    // request, and the reply comes back as FUNC_TYPE_GET_DICTS_FINE_COURSE.
                    HttpUtil.doRequestWithEncrypt(
                            weakRequestHandler,
                            "lessongroup/getDicts",
                            params,
                            "1.1",
                            FUNC_TYPE_GET_DICTS_FINE_COURSE,
                            ifEncryptBelraDor,
                            ifEncryptBelraDor);
                }

                @Override
                public void onFailure() {
                    // If the encryption check itself fails, the loading dialog is closed and a
                    // toast is shown with code 600, and no request is sent.
                    RequestUtil.disDialog();
                    RequestUtil.Toast(getActivity(), 600);
                }
            };
            new EncryptHelper(encryptListener).getIfEncrypt();
        }
    }

    //点击教播
    private void startDorvoVoActivity() {
        // Same two-pass pattern as startBelraDorActivity: it calls edugroup/getDicts, and
        // FUNC_TYPE_GET_DICTS_EDU_BROADCAST caches the reply and re-enters this method.
        if (!TextUtils.isEmpty(mDictsDorvoVo)) {
            DorvoVoActivity.actionStart(getActivity(),mDictsDorvoVo, ifEncryptDorvoVo);
        } else {
            RequestUtil.showDialog(getActivity(), "正在加载...");
            EncryptHelper.EncryptListener encryptListener = new EncryptHelper.EncryptListener() {
                @Override
                public void onSuccess(boolean ifEncrypt) {
                    ifEncryptDorvoVo = ifEncrypt;
                    String params = "{'roleId':'" + RequestUtil.getRoleId() + "'," +
                            "'roleType':'" + RequestUtil.getRoleType() + "'}";
                    // The broadcast request is sent through the plain doRequest. The flag stored
                    // above is still passed on to DorvoVoActivity.
                    HttpUtil.doRequest(
                            weakRequestHandler,
                            "edugroup/getDicts",
                            params,
                            null,
                            FUNC_TYPE_GET_DICTS_EDU_BROADCAST);
                }

                @Override
                public void onFailure() {
                    RequestUtil.disDialog();
                    RequestUtil.Toast(getActivity(), 600);
                }
            };
            new EncryptHelper(encryptListener).getIfEncrypt();
        }
    }

    /**
     * Activity tables indexed by module id. Their lengths, 12 and 9, set how many strip items
     * initData builds, and those items read their labels from engModuleStu and engModuleTea by the
     * same index, so the arrays must stay the same length and in the same order.
     */
    private Class[] classStu = new Class[12];
    private Class[] classTea = new Class[9];
    private HomePageHelper homePageHelper;
    private UpgradeHelper upgradeHelper;

    /**
     * Creates the helpers, starts the banner and order requests, fills the activity tables, shows
     * cached banners, installs the pager adapter and builds the module strip. It calls getView(),
     * so it must run after onCreateView has returned the layout.
     */
    private void initData() {

        homePageBanners = new ArrayList<>();
        homePageHelper = new HomePageHelper(weakRequestHandler, getActivity());
        // Each store is named with the account's sole id, so module order and banners are kept
        // separately per account.
        listDataSave = new ListDataSave(getActivity(), RoleServ.getInstance().getSoleId() + "ENG_MODEL_ORDERVERSION_59");
        listDataSaveBanner = new ListDataSave(getActivity(), RoleServ.getInstance().getSoleId() + "HOMEPAGE_BANNER");
        homePageHelper.getHomePageBanner(HOME_BANNER_COMPLETE);
        homePageHelper.queryProductOrderInfo();   //订购

        // Students ask the server for fresh order state. Until that reply arrives, the cached
        // flags are used, and both default to false, so paid modules stay gated on first use.
        if (RequestUtil.getRoleType().equals("2")) {
            homePageHelper.checkOrderState(CHECK_IS_ORDER_AND_HENAN);
            is_order = (boolean) SPUtils.get(getActivity(), RoleServ.getInstance().getSoleId() + CHECK_IS_ORDER, false);
            is_henan = (boolean) SPUtils.get(getActivity(), RoleServ.getInstance().getSoleId() + CHECK_IS_HENAN, false);
        }else{
            // Teachers are treated as ordered, which skips every order check that tests is_order.
            is_order=true;
        }

        classTea[0] = AlphabetActivity.class;
        classTea[1] = PhonicsActivity.class;
        classTea[2] = PhoneticSignActivity.class;
        classTea[3] = WordActivity.class;
        classTea[4] = WebActivity.class;   //课文学习
        classTea[5] = TopicTestPaperActivity.class;
        classTea[6] = QuestionAndAnswerTeaActivity.class;
        classTea[7] = OnlineClassActivity.class;     //在线课堂
        classTea[8] = TrainingCampTeaActivity.class;     //训练营

        classStu[0] = AlphabetActivity.class;   //字母学习
        classStu[1] = PhonicsActivity.class;    //自然拼读
        classStu[2] = PhoneticSignActivity.class;   //音标识记
        classStu[3] = WordActivity.class;
        classStu[4] = WebActivity.class;
        classStu[5] = TestPaperComposeActivity.class;   //综合练习
        classStu[6] = TestPaperComposeActivity.class;    //名校真题
        classStu[7] = LearningRecordStuActivity.class;
        classStu[8] = WrongNotebookActivity.class;
        classStu[9] = QuestionAndAnswerStuActivity.class;
        classStu[10] = OnlineClassActivity.class;   //学生查看在线课堂
        classStu[11] = TrainingCampStuActivity.class;   //学生查看训练营

        cameraBanners = new ArrayList<>();
        // Stops any previous adapter before it is replaced, so a second initData does not leave
        // the old one running on the pager.
        if (mPagerAdapter != null) {
            mPagerAdapter.stop();
            mPagerAdapter = null;
        }

        // Cached banners are shown right away; HOME_BANNER_COMPLETE later replaces them with the
        // server's list.
        List<HomePageBanner> dataListBanner = listDataSaveBanner.getDataListBanner(RoleServ.getInstance().getSoleId() + "HOMEPAGE_BANNER");
        if (dataListBanner != null && dataListBanner.size() > 0) {
            homePageBanners.clear();
            homePageBanners.addAll((List<HomePageBanner>) dataListBanner);
            cameraBanners.clear();
            for (HomePageBanner homePageBanner : dataListBanner) {
                CameraBanner banner = new CameraBanner();
                // Types 1 and 3 use the picture value as the URL as it stands; every other type
                // passes it through Constant.getFileUrl. HOME_BANNER_COMPLETE repeats the same
                // rule, so the two must change together.
                if (homePageBanner.getType() == 1) {
                    banner.setBannerUrl(homePageBanner.getPicture());

                } else if (homePageBanner.getType() == 3) {
                    banner.setBannerUrl(homePageBanner.getPicture());

                } else {

                    String split = homePageBanner.getPicture();
                    banner.setBannerUrl(Constant.getFileUrl(split));
                }
                cameraBanners.add(banner);
            }

        }

        // The adapter is given the pager, the indicator container and the banner list, and is also
        // registered as the page-change listener.
        mPagerAdapter = new LoopViewPagerAdapter(viewPager, indicators, cameraBanners);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(mPagerAdapter);
        viewPager.setBackgroundColor(Color.parseColor("#f5f5f5"));
        mPagerAdapter.updateData();

        mPagerAdapter.setOnViewPagerItemClickListener(new OnViewPagerItemClickListener() {
            @Override
            public void onClick(int position) {
                // Ignores positions with no matching banner, for example a click on a pager filled
                // from a list that has since been cleared.
                if (homePageBanners == null || position >= homePageBanners.size()) {
                    return;
                }
                // Type 1 is a competition. Its position is stored so COMPETITION_COMPLETE can
                // rebuild the same bean later. When attendance or class rank is shown, stage data
                // is fetched first; otherwise the detail screen opens at once.
                if (homePageBanners.get(position).getType() == 1) {
                    pagePosition = position;
                    CompetitionActivityBean competitionActivityBean = new CompetitionActivityBean();
                    competitionActivityBean.setId(homePageBanners.get(position).getId());
                    competitionActivityBean.setType(0);
                    competitionActivityBean.setShow(homePageBanners.get(position).getIsShowAttend() == 1);
                    competitionActivityBean.setShowClassRank(homePageBanners.get(position).getIsShowClassRank() == 1);
                    competitionActivityBean.setManager(homePageBanners.get(position).getIsManager() == 1);
                    if (homePageBanners.get(position).getIsShowAttend() == 1||homePageBanners.get(position).getIsShowClassRank() == 1) {
                        homePageHelper.initStageDataRequest(COMPETITION_COMPLETE, homePageBanners.get(position).getId() + "");
                    } else {
                        Intent intent = new Intent(getActivity(), CompetitionDetailDoActivity.class);
                        intent.putExtra("COMPETITIONACTIVITYBEAN", competitionActivityBean);
                        startActivity(intent);
                    }
                }else if(homePageBanners.get(position).getType() == 3)
                {
                    // Type 3 links to built-in modules by id: 1 alphabet, 2 phonics, 3 phonetic
                    // signs, 4 fine courses, 5 the OAuth screen. Other ids do nothing.
                    if(homePageBanners.get(position).getId() == 1){
                        Intent intent = new Intent(getActivity(), AlphabetActivity.class);
                        startActivity(intent);
                    }else if(homePageBanners.get(position).getId() == 2){
                        Intent intent = new Intent(getActivity(), PhonicsActivity.class);
                        startActivity(intent);
                    }else if(homePageBanners.get(position).getId() == 3){
                        Intent intent = new Intent(getActivity(), PhoneticSignActivity.class);
                        startActivity(intent);
                    }else if(homePageBanners.get(position).getId() == 4){

                        startBelraDorActivity();
                    }else if(homePageBanners.get(position).getId() == 5){

                        Intent intent = new Intent(getActivity(), YunXiaoShengOauthActivity.class);
                        startActivity(intent);
                    }
                }else if(homePageBanners.get(position).getType() == 2){

                    // Type 2 opens an announcement detail by id; banners of any other type ignore
                    // clicks.
                    Intent intent = new Intent(getActivity(), AnnouncementDetailDoActivity.class);
                    intent.putExtra("Id",homePageBanners.get(position).getId());
                    startActivity(intent);
                }
            }
        });

        // Each item's id is its fixed index, which switchEngModel and the activity tables rely on.
        // Only the order of the list may change later.
        labelGridItems = new ArrayList<LabelGridItem>();

        if ("1".equals(RequestUtil.getRoleType())) {
            for (int i = 0; i < classTea.length; i++) {
                LabelGridItem labelGridItem = new LabelGridItem();
                labelGridItem.setId(i);
                // For example, i = 5 gives the teacher item id 5, labelled from engModuleTea[5].
                labelGridItem.setLabelGridName(engModuleTea[i]);
                labelGridItems.add(labelGridItem);
            }

        } else {
            for (int i = 0; i < classStu.length; i++) {
                LabelGridItem labelGridItem = new LabelGridItem();
                labelGridItem.setId(i);
                labelGridItem.setLabelGridName(engModuleStu[i]);
                labelGridItems.add(labelGridItem);
            }
        }

        recyclerHomePageHrzAdapter = new RecyclerHomePageHrzAdapter(getActivity(), labelGridItems);
        // getView() is non-null here only because initData runs after onCreateView.
        hListView = (MyRecyclerView) getView().findViewById(R.id.hv_comment_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());//线性布局
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//横向
        hListView.setLayoutManager(layoutManager);
        hListView.setAdapter(recyclerHomePageHrzAdapter);
        hListView.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(8)));
        recyclerHomePageHrzAdapter.setOnItemClickLitener(new RecyclerHomePageHrzAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                if (labelGridItems == null || position >= labelGridItems.size()) {
                    return;
                }
                // Passes the item's stored id, not its position, so a reordered strip still opens
                // the right module.
                switchEngModel(labelGridItems.get(position).getId());
                // 把点击的模块移到首位并保存顺序
                List<LabelGridItem> labelGridLitsts = new ArrayList<LabelGridItem>();
                labelGridLitsts.addAll(labelGridItems);
                // Moves the clicked item to the front of a copy and saves that copy. For example,
                // ids [0,1,2,3] clicked at position 2 become [2,0,1,3]. The visible strip changes
                // only when onResume reloads the saved list.
                labelGridLitsts.add(0, labelGridLitsts.remove(position));
                listDataSave.setDataList("ENG_MODEL_ORDERVERSION_59", labelGridLitsts);
            }
        });
    }

    /**
     * Index of the last competition banner clicked; COMPETITION_COMPLETE reads it to rebuild the
     * bean.
     */
    private int pagePosition;


    private List<LabelGridItem> labelGridItems;

    /**
     * Icon resources in the same index order as engModuleStu.
     */
    public static int[] engModulePicStu = {R.drawable.en_icon_alphabet_study,
            R.drawable.en_icon_nature_spell,
            R.drawable.en_icon_international_phonetic,
            R.drawable.en_icon_word_study, R.drawable.en_icon_lesson_study,
            R.drawable.en_icon_home_elite_shcool_question,//名校真题
            R.drawable.en_icon_home_composite_exercise,
            R.drawable.en_icon_home_learning_record_stu,
            R.drawable.en_icon_home_wrong,
            R.drawable.en_icon_question_answer_home,
            R.drawable.en_icon_home_lesson_pattern, R.drawable.en_icon_home_train
    };
    
    /**
     * Icon resources in the same index order as engModuleTea.
     */
    public static int[] engModulePicTea = {R.drawable.en_icon_alphabet_study,
        R.drawable.en_icon_nature_spell,
        R.drawable.en_icon_international_phonetic,
        R.drawable.en_icon_word_study, R.drawable.en_icon_lesson_study,
        R.drawable.en_icon_home_select_compose,
        R.drawable.en_icon_question_answer_home,
        R.drawable.en_icon_home_lesson_pattern, R.drawable.en_icon_home_train
};

    /**
     * Labels indexed by module id. The order must match classTea and the role-"1" branches of
     * switchEngModel.
     */
    private String[] engModuleTea = {"字母学习", "自然拼读", "国际音标", "单词学习", "课文学习",
            "选题组卷", "问答区", "课堂模式", "训练营"};


    /**
     * Student labels in id order; ids 5 and 6 both map to TestPaperComposeActivity with different
     * Type extras.
     */
    private String[] engModuleStu = {"字母学习", "自然拼读", "国际音标", "单词学习", "课文学习",
            "名校真题", "综合练习", "学习记录", "错题本", "问答区", "课堂模式", "训练营"};

    /**
     * message.obj carries the code of the request that is starting. Only these six codes get a
     * loading dialog; other requests, such as banners and unread counts, load without one. obj
     * must be an Integer or the cast fails.
     */
    private void onShowProcessDialog(Message message) {
        switch ((Integer) message.obj) {
            case CHECK_OPEN_DORMITORY:
                RequestUtil.showDialog(getActivity(), "正在加载...");
                break;
            case CHECK_CAMERA_ROLE:
                RequestUtil.showDialog(getActivity(), "正在加载...");
                break;
            case COMPETITION_COMPLETE:
                RequestUtil.showDialog(getActivity(), "正在加载...");
                break;
            case TEST_PAPER_TYPE_COMPLETE:
                RequestUtil.showDialog(getActivity(), "正在加载...");
                break;
            case SETTING_UNIT_COMPLETE:
                RequestUtil.showDialog(getActivity(), "正在加载...");
                break;
            case FUNCTION_VALIDATE:
                RequestUtil.showDialog(getActivity(), "正在加载...");
                break;
        }
    }

    /**
     * Central dispatcher for every code posted to weakRequestHandler. Some cases update badges,
     * some open screens directly, and the module cases apply the unit and order gates before
     * starting an activity.
     */
    @Override
    protected void handlerRequestResult(Message message) {
        super.handlerRequestResult(message);
        switch (message.what) {
            // 100 is the "request started" signal, handled separately from the reply codes.
            case 100:   //请求开始，显示加载框
                onShowProcessDialog(message);
                break;
            case UPDATE_YOUXUETONG: {        //autoupdate更新
                String result=(String)message.obj;
                // The payload is a comma-joined string, and its first two parts go to
                // checkVersion. For "a,b", checkVersion gets "a" and "b". upgradeHelper is created
                // in checkUpdate, so this reply assumes checkUpdate ran first.
                String[] strArray = result.split(",");
                upgradeHelper.checkVersion(strArray[0],strArray[1]);
                break;
            }
            case NEW_MESSAGE_COMPLETE: {
                Bundle bundle=message.getData();
                int moentNewsCount=bundle.getInt("NEW_MOMENT_COUNT");
                int noticeNewsCount=bundle.getInt("NEW_ANNOUNCEMENT_COUNT");
                noticeCount=bundle.getInt("NEW_NOTICE_COUNT");
                homeworknewCount=bundle.getInt("NEW_HOMEWORK_COUNT");
                homeworkonlinenewCount = bundle.getInt("NEW_HOMEWORK_ONLINE_COUNT");
                // The homework badge adds offline and online counts. For example, 2 new plus 3
                // online shows "5".
                int homeworkCount = homeworknewCount  + homeworkonlinenewCount;
                int activeCount=bundle.getInt("NEW_ACTIVITY_COUNT");
                bundle.getInt("NEW_HOMEWORK_CHECK");
                // The count is appended in red after the label. When it is zero, the text stays at
                // the default that onResume set.
                if(noticeCount>0) {
                    String s = String.valueOf(noticeCount);
                    SpannableString ss = new SpannableString(s);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#ef3d3e"));
                    ss.setSpan(fcs, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvNoticeNew.setText("新通知 ");
                    tvNoticeNew.append(ss);
                }
                if(homeworkCount>0) {
                    String s = String.valueOf(homeworkCount);
                    SpannableString ss = new SpannableString(s);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#ef3d3e"));
                    ss.setSpan(fcs, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (RequestUtil.getRoleType().equals("1")) {
                        tvHomeWorkNew.setText("新提交作业 ");
                        tvHomeWorkNew.append(ss);
                    } else {
                        tvHomeWorkNew.setText("新作业 ");
                        tvHomeWorkNew.append(ss);
                    }
                }
                if(activeCount>0) {
                    tvActivityDot.setVisibility(View.VISIBLE);
                    tvActivityDot.setText(""+activeCount);
                }

                // Announcements show "99+" from 99 upward, so exactly 99 also shows "99+". A count
                // of 0 hides the dot with GONE.
                if(noticeNewsCount>=99) {
                    tvAnnouncementDot.setText("99+");
                    tvAnnouncementDot.setVisibility(View.VISIBLE);
                } else if(noticeNewsCount>0) {
                    tvAnnouncementDot.setText(""+noticeNewsCount);
                    tvAnnouncementDot.setVisibility(View.VISIBLE);
                }else{
                    tvAnnouncementDot.setVisibility(View.GONE);
                }

                int tuitionCount=bundle.getInt("TUITION_FEE");
                tuitionFeeCount=tuitionCount;
                // The tuition count is stored for later use, and the dot is hidden with INVISIBLE,
                // which keeps its space in the layout.
                if(tuitionCount>0){
                    tvPelviZaDot.setText(String.valueOf(tuitionCount));
                    tvPelviZaDot.setVisibility(View.VISIBLE);
                }else{
                    tvPelviZaDot.setVisibility(View.INVISIBLE);
                }
                // Forwards the moments count to MessageTask's moments handler with what 3003.
                Message msgMSg = Message.obtain();
                msgMSg.what = 3003;
                msgMSg.obj=moentNewsCount;
                MessageTask.getInstance().getMsgMomentsNew().sendMessage(msgMSg);
                break;
            }
            case CHECK_OPEN_DORMITORY: {
                Bundle bundleRegister = message.getData();

                // The reply arrives asynchronously, so it is dropped if the host activity has gone
                // or is finishing.
                if(getActivity()==null||getActivity().isFinishing()){
                    return;
                }
                if ("1".equals(RequestUtil.getRoleType())) {  //教师
                    // Teachers who are managers (isManager or isDormManager "1") get the settings
                    // screen when the service is open. Other teachers get the view-only screen. In
                    // both cases a closed service shows the empty screen.
                    if ("1".equals(bundleRegister.getString("isManager")) || "1".equals(bundleRegister.getString("isDormManager"))) {
                        if ("1".equals(bundleRegister.getString("isOpen"))) {
                            Intent dormitoryIntent = new Intent(getActivity(), DormitorySettingActivity.class);
                            dormitoryIntent.putExtra("isManager", "1");
                            dormitoryIntent.putExtra("isOpen", "1");
                            startActivity(dormitoryIntent);
                        } else {
                            startActivity(new Intent(getActivity(), DormitoryEmptyActivity.class));

                        }
                    } else {
                        if ("1".equals(bundleRegister.getString("isOpen"))) {
                            Intent dormitoryTeaIntent = new Intent(getActivity(), DormitoryTeaViewActivity.class);
                            dormitoryTeaIntent.putExtra("isManager", "0");
                            startActivity(dormitoryTeaIntent);
                        } else {
                            startActivity(new Intent(getActivity(), DormitoryEmptyActivity.class));
                        }
                    }
                } else {
                    // Students need isOpen "1". If isCanUse is "0", isShowOrder "1" offers an
                    // order dialog that sends an SMS on confirm, and otherwise only the server's
                    // tip is shown. A usable service opens the student screen.
                    if ("1".equals(bundleRegister.getString("isOpen"))) {//已开通
                        if ("0".equals(bundleRegister.getString("isCanUse"))) {// 是否可以使用 0不可以 1可以
                            if ("1".equals(bundleRegister.getString("isShowOrder"))) {
                                MaterialConfirmtDialogUtil.ConfirmListerner confirmListener = new MaterialConfirmtDialogUtil.ConfirmListerner() {
                                    @Override
                                    public void onConfirm() {//发送订购短信
                                        SendMessageUtil.doSendKT3SMSToUnion(getActivity());
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                };


                                MaterialConfirmtDialogUtil.showDialog(getActivity(), "订购宿管通", bundleRegister.getString("cannotUseTip"), "取消", "订购", confirmListener);
                            } else {
                                MaterialResultDialogUtil.showDialog(getActivity(), bundleRegister.getString("cannotUseTip"), "确定");
                            }
                        } else {
                            Intent dormitoryStuIntent = new Intent(getActivity(), DormitoryStuActivity.class);
                            startActivity(dormitoryStuIntent);
                        }
                    } else {
                        startActivity(new Intent(getActivity(), DormitoryEmptyActivity.class));
                    }
                }
                break;
            }
            case CHECK_CAMERA_ROLE: {
                Bundle cameraRoleBundleRegister = message.getData();
                Intent intent;
                // Checked in order: isMoe "1" opens the ministry list with area extras, then
                // isAdmin "1" opens the campus list, and anything else opens the plain camera
                // screen.
                if ("1".equals(cameraRoleBundleRegister.getString("isMoe"))) {
                    intent = new Intent(getActivity(), MinistryEducationRecyclerActivity.class);
                    intent.putExtra("areaId", cameraRoleBundleRegister.getString("areaId"));
                    intent.putExtra("schoolName", cameraRoleBundleRegister.getString("schoolName"));
                    intent.putExtra("isShowArea", cameraRoleBundleRegister.getString("isShowArea"));
                    intent.putExtra("areaType", cameraRoleBundleRegister.getString("areaType"));
                    intent.putExtra("child", cameraRoleBundleRegister.getString("child"));
                    intent.putExtra("eduIsTalk", cameraRoleBundleRegister.getString("eduIsTalk"));
                    intent.putExtra("eduIsPlayBack", cameraRoleBundleRegister.getString("eduIsPlayBack"));
                } else if ("1".equals(cameraRoleBundleRegister.getString("isAdmin"))) {//校园
                    intent = new Intent(getActivity(), CampusEducationRecyclerActivity.class);
                    intent.putExtra("schoolId", cameraRoleBundleRegister.getString("schoolId"));
                    intent.putExtra("schoolName", cameraRoleBundleRegister.getString("schoolName"));
                    intent.putExtra("isSchool", true);
                    intent.putExtra("eduIsTalk", cameraRoleBundleRegister.getString("eduIsTalk"));
                } else {
                    intent = new Intent(getActivity(), CameraActivity.class);
                }
                startActivity(intent);
                break;
            }

            // Rebuilds the same bean as the banner click, from the banner stored in pagePosition,
            // and opens its detail screen.
            case COMPETITION_COMPLETE: {
                Bundle competitionBundleRegister = message.getData();
                competitionBundleRegister.getString("State");
                CompetitionActivityBean competitionActivityBean = new CompetitionActivityBean();
                competitionActivityBean.setId(homePageBanners.get(pagePosition).getId());
                competitionActivityBean.setType(0);
                competitionActivityBean.setShow(homePageBanners.get(pagePosition).getIsShowAttend() == 1);
                competitionActivityBean.setShowClassRank(homePageBanners.get(pagePosition).getIsShowClassRank() == 1);
                competitionActivityBean.setManager(homePageBanners.get(pagePosition).getIsManager() == 1);

                Intent intentCompetition = new Intent(getActivity(), CompetitionDetailDoActivity.class);
                intentCompetition.putExtra("COMPETITIONACTIVITYBEAN", competitionActivityBean);
                startActivity(intentCompetition);
                break;
            }
            case FUNC_TYPE_GET_DICTS_FINE_COURSE: {
                Bundle bundleRegister = message.getData();
                String response = bundleRegister.getString("BUNDLE_KEY_RESPONSE");
                // A valid reply is cached and the starter is called again, which now opens the
                // activity. An invalid reply shows a toast, and the cache stays empty so the next
                // click retries.
                if (isAvailableDict(response)) {
                    mDictsBelraDor = response;
                    startBelraDorActivity();
                } else {
                    RequestUtil.Toast(getActivity(), 600);
                }
                break;
            }
            case FUNC_TYPE_GET_DICTS_EDU_BROADCAST: {
                Bundle bundleRegister = message.getData();
                String response = bundleRegister.getString("BUNDLE_KEY_RESPONSE");
                if (isAvailableDict(response)) {
                    mDictsDorvoVo = response;
                    startDorvoVoActivity();
                } else {
                    RequestUtil.Toast(getActivity(), 600);
                }
                break;
            }
            // isOrder is read every time, while the two optional keys keep their previous values
            // when absent. All three are saved under the account's prefixed keys, and then the TTL
            // price check runs with is_henan.
            case CHECK_IS_ORDER_AND_HENAN: {
                Bundle bundleRegister = message.getData();
                if (bundleRegister != null) {
                    if (bundleRegister.containsKey("isNotHeNanMobile")) {
                        isNotHenanMobile = bundleRegister.getString("isNotHeNanMobile").equals("1");

                    }
                    is_order = bundleRegister.getString("isOrder").equals("1");
                    if (bundleRegister.containsKey("isUnicomHN")) {
                        is_henan = bundleRegister.getString("isUnicomHN").equals("1");
                    }

                    // 保存订购状态
                    SPUtils.put(getActivity(),
                            RoleServ.getInstance().getSoleId() + CHECK_IS_ORDER, is_order);
                    SPUtils.put(getActivity(),
                            RoleServ.getInstance().getSoleId() + CHECK_IS_HENAN, is_henan);
                    SPUtils.put(getActivity(),
                            RoleServ.getInstance().getSoleId() + CHECK_IS_NOT_HENAN_MOBILE, isNotHenanMobile);

                    homePageHelper.checkTtlPrice(CHECK_ENG_TTL,
                            is_henan);
                }
                break;
            }
            case HOME_BANNER_COMPLETE: {
                Bundle bundleRegister = message.getData();

                List<HomePageBanner>  list = (List<HomePageBanner>) bundleRegister.getSerializable("List");
                 // Only a non-empty list replaces the banners, so a failed or empty fetch keeps
                 // the cached ones. A good list is also saved for the next launch.
                 if(list!=null&&list.size() > 0){
                     homePageBanners.clear();
                     homePageBanners.addAll((List<HomePageBanner>)list);
                     listDataSaveBanner.setDataListBanner(RoleServ.getInstance().getSoleId() + "HOMEPAGE_BANNER",list);
                     cameraBanners.clear();
                     for (HomePageBanner homePageBanner : list) {
                         CameraBanner banner = new CameraBanner();
                         if(homePageBanner.getType() == 1)
                         {
                             banner.setBannerUrl(homePageBanner.getPicture());

                         } else if(homePageBanner.getType() == 3)
                         {
                             banner.setBannerUrl(homePageBanner.getPicture());

                         }else
                         {

                             String split = homePageBanner.getPicture();
                             banner.setBannerUrl(Constant.getFileUrl(split));
                         }
                         cameraBanners.add(banner);
                     }

                     // Both parallel lists were refilled in place, so notifying the existing
                     // adapter redraws the pager.
                     if (mPagerAdapter != null) {
                         mPagerAdapter.notifyDataSetChanged();
                     }
                 }

                break;
            }
            case ALPHABET_COMPLETE:
                // Alphabet, phonics and phonetic signs open directly with no unit or order check.
                // The teacher and student tables hold the same classes at indices 0 to 2.
                startActivity(new Intent(getActivity(), classTea[0]));
                break;
            case PHONICS_COMPLETE:
                startActivity(new Intent(getActivity(), classTea[1]));
                break;
            case PHONETIC_COMPLETE:
                startActivity(new Intent(getActivity(), classTea[2]));
                break;
            case WORD_READ:
                // Gated module: it first needs a textbook unit, and without one the setup dialog
                // is shown. Then students without an order get the order dialog and return early.
                // Teachers pass because is_order is true for them.
                if (!isSettingUnit) {
                    showConfirmDialog();
                } else {
                    if (!is_order) {
                        homePageHelper.showOrderDialog(is_henan,isNotHenanMobile);
                        return;
                    }
                    startActivity(new Intent(getActivity(), classTea[3]));
                }
                break;
            case LESSON_COMPLETE:
                if (!isSettingUnit) {
                    showConfirmDialog();
                } else {
                    if (!is_order) {
                        homePageHelper.showOrderDialog(is_henan,isNotHenanMobile);
                        return;
                    }
                    startActivity(new Intent(getActivity(), classTea[4]));
                }
                break;
            case COMPOSE_TEST_PAPER:
                if (!isSettingUnit) {
                    showConfirmDialog();
                } else {
                    if (!is_order) {
                        homePageHelper.showOrderDialog(is_henan,isNotHenanMobile);
                        return;
                    }
                    startActivity(new Intent(getActivity(), classTea[5]));    //选题组卷

                }
                break;
            case SCHOOL_QUESTION:
                if (!isSettingUnit) {
                    showConfirmDialog();
                } else {
                    if (!is_order) {
                        homePageHelper.showOrderDialog(is_henan,isNotHenanMobile);
                        return;
                    }
                    // Both student paper entries open TestPaperComposeActivity; only the Type
                    // extra differs (10009 here, 10008 for composite).
                    Intent intent = new Intent(getActivity(), classStu[6]);      //名校真题
                    intent.putExtra("Type", 10009);
                    startActivity(intent);
                }
                break;

            case COMPOSITE_TEST_PAPER:
                if (!isSettingUnit) {
                    showConfirmDialog();
                } else {
                    if (!is_order) {
                        homePageHelper.showOrderDialog(is_henan,isNotHenanMobile);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), classStu[5]);    //综合练习
                    intent.putExtra("Type", 10008);
                    startActivity(intent);
                }
                break;

            case QUESTION_ANSWER_STU:                            //学生问答区
                startActivity(new Intent(getActivity(), classStu[9]));
                break;

            case QUESTION_ANSWER_TEA:                           //教师问答区
                startActivity(new Intent(getActivity(), classTea[6]));
                break;

            case LEARNING_RECORD_COMPLETE_STU:       //学生学习记录
                startActivity(new Intent(getActivity(), classStu[7]));
                break;

            case WRONG_COMPLETE:                            //学生错题本
                startActivity(new Intent(getActivity(), classStu[8]));
                break;

            // Posted by versionUnitSet after the setup dialog is confirmed; it opens the unit
            // chooser with isOrder "1".
            case SETTING_UNIT_COMPLETE: {
                Intent intent = new Intent(getActivity(), ChooseUnitVersionActivity.class);
                intent.putExtra("isOrder","1");
                startActivity(intent);

                break;
            }
            case ONLINE_CLASS_COMPLETE:      //在线课堂
                if (!isSettingUnit) {
                    showConfirmDialog();
                } else {
                    // The order check here tests role "2" explicitly, so teachers go straight in.
                    // Both roles use classTea[7], the same class as classStu[10].
                    if("2".equals(RequestUtil.getRoleType())&&!is_order)//如果是老师不显示订购，是学生如果显示订购就显示
                    {
                        homePageHelper.showOrderDialog(is_henan,isNotHenanMobile);
                        return;
                    }
                    startActivity(new Intent(getActivity(), classTea[7]));
                }
                break;
            case TRAIN_STU:           //学生查看训练营
                // Training camp needs only a textbook unit; it has no order check for either role.
                if (!isSettingUnit) {
                    showConfirmDialog();
                } else {
                    startActivity(new Intent(getActivity(), classStu[11]));
                }
                break;
            case TRAIN_TEA:           //教师查看训练营
                if (!isSettingUnit) {
                    showConfirmDialog();
                } else {
                    startActivity(new Intent(getActivity(), classTea[8]));
                }
                break;
            case FUNCTION_VALIDATE: {
                Bundle bundleRegister = message.getData();
                // isCanEnter is present only if the server sent it (see the parser in
                // functionValidate).
                String isCanEnter=bundleRegister.getString("isCanEnter");
                String resultStr = message.getData().getString("result");
                // On success, isCanEnter "1" opens the notice or homework screen chosen by
                // moduleNumber; any other value asks the user to re-validate. On "error", the
                // server's state text is shown as a toast.
                if ("success".equals(resultStr)) {
                    if(isCanEnter.equals("1")){
                        Intent noticeStuIntent = null;
                        if (moduleNumber.equals("1")) {
                            noticeStuIntent = new Intent(getActivity(), NoticeStuRoleActivity.class);
                        }else if (moduleNumber.equals("2")) {
                            noticeStuIntent = new Intent(getActivity(), HomeWorkStuFragmentActivity.class);
                            noticeStuIntent.putExtra("Left",homeworknewCount);
                            noticeStuIntent.putExtra("Right",homeworkonlinenewCount);
                        }
                        startActivity(noticeStuIntent);
                    }else{ //跳转到认证页面
                        showValidateDialog();
                    }
                } else if ("error".equals(resultStr)) {
                    Toast.makeText(getActivity(), message.getData().getString("state"),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_home_page, null);
        initView(view);
        return view;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public HomePageFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs here, after onCreateView, because it needs both the inflated view and the
        // host activity.
        initData();
    }

    /**
     * True when the current unit's isCurrent is non-zero. It is refreshed in each onResume and
     * keeps its old value, false at first, if that lookup throws.
     */
    private boolean isSettingUnit;

    @Override
    public void onResume() {
        super.onResume();
        // Resets every badge and label to its empty default before requesting new counts;
        // NEW_MESSAGE_COMPLETE fills in only the non-zero ones.
        tvNoticeNew.setText("还没有新通知");
        if(RoleServ.getInstance().getYxt().getRoleType().equals("1")){
            tvHomeWorkNew.setText("没有新提交的作业");
        }else{
            tvHomeWorkNew.setText("还没有新作业");
        }
        tvAnnouncementDot.setVisibility(View.INVISIBLE);
        tvNoticeDot.setVisibility(View.INVISIBLE);
        tvHomeWorkDot.setVisibility(View.INVISIBLE);
        tvHomeWorkDotRed.setVisibility(View.INVISIBLE);
        tvActivityDot.setVisibility(View.INVISIBLE);
        tvPelviZaDot.setVisibility(View.INVISIBLE);
        homePageHelper.initNewMessageDataRequest(NEW_MESSAGE_COMPLETE);
        try {
            if (SettingManagerService.getInstance().getCurrentUnit().getIsCurrent() == 0) {

                isSettingUnit = false;
            } else {
                isSettingUnit = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A saved order replaces the strip contents. An empty or missing save keeps the fixed
            // initial order from initData.
            List<LabelGridItem> resultList = listDataSave.getDataList("ENG_MODEL_ORDERVERSION_59");
            if (resultList != null && resultList.size() > 0) {
                labelGridItems.clear();
                labelGridItems.addAll(resultList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (labelGridItems != null && recyclerHomePageHrzAdapter != null) {
            recyclerHomePageHrzAdapter.notifyDataSetChanged();
        }

        if (hListView != null) {
            // Scrolls back to the start so a module just moved to the front is visible.
            hListView.scrollToPosition(0);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_all_eng:
                if ("1".equals(RequestUtil.getRoleType())) {
                    startActivity(new Intent(getActivity(), EnglishLearnTeaActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), EnglishLearnStuActivity.class));

                }
                break;
            default:
                break;
        }

    }

    /**
     * Asks the user to pick a textbook version. Confirming calls versionUnitSet, whose reply,
     * SETTING_UNIT_COMPLETE, opens the unit chooser.
     */
    public void showConfirmDialog() {

        MaterialConfirmtDialogUtil.ConfirmListerner confirmListener = new MaterialConfirmtDialogUtil.ConfirmListerner() {
            @Override
            public void onConfirm() {
                homePageHelper.versionUnitSet(SETTING_UNIT_COMPLETE);

            }

            @Override
            public void onCancel() {

            }
        };

        MaterialConfirmtDialogUtil.showDialog(getActivity(), "设置", "您还没有设置教材版本,想要设置么？", "取消", "确定", confirmListener);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one showValidateDialog uses. 100005 and 100006 trigger a fresh
        // order check. 10008 opens homework and 10007 opens notices after a successful validation.
        if (requestCode == 0) {
            if (resultCode == 100005 || resultCode == 100006) {
                homePageHelper.checkOrderState(
                        CHECK_IS_ORDER_AND_HENAN);
            }
            if(resultCode==10008){//认证成功
                Intent noticeStuIntent = new Intent(getActivity(), HomeWorkStuFragmentActivity.class);
                noticeStuIntent.putExtra("Left",homeworknewCount);
                noticeStuIntent.putExtra("Right",homeworkonlinenewCount);
                startActivity(noticeStuIntent);
            }
            if(resultCode==10007){
                startActivity(new Intent(getActivity(), NoticeStuRoleActivity.class));
            }
        }
    }

    //功能模块验证
    public void functionValidate() {
        // Looks for the mobile of a user row whose loginflag and logintype are both "1". If
        // several match, the last one read wins; if none match, the mobile stays empty.
        final DBHelper dbHelper = new DBHelper(getActivity());
        final Cursor cursor = dbHelper.query("user");
        String mobile = "";
        while (cursor.moveToNext()) {
            if (cursor.getString(cursor.getColumnIndex("loginflag"))
                    .equals("1") && cursor.getString(cursor.getColumnIndex("logintype"))
                    .equals("1")) {
                mobile = cursor.getString(cursor.getColumnIndex("mobile"));
            }
        }
        // Sends roleId, roleType, the mobile found above and moduleNumber in the same
        // single-quoted JSON-like format as the other requests.
        final String param = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" +
                RequestUtil.getRoleType() + "','mobile':'" + mobile + "','moduleNumber':'" +
                moduleNumber + "'}";
        // Copies "result" and, when present, "state" and "isCanEnter" into the bundle that the
        // FUNCTION_VALIDATE case reads.
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener =
                new RequestUtil.ParseJsonInterfaceListener() {
                    @Override
                    public Bundle onParse(JSONObject jsonObject) throws Exception {
                        Bundle bundle = new Bundle();
                        bundle.putString("result", jsonObject.getString("result"));
                        if (jsonObject.has("state")) {
                            bundle.putString("state", jsonObject.getString("state"));
                        }
                        if (jsonObject.has("isCanEnter")) {
                            bundle.putString("isCanEnter", jsonObject.getString("isCanEnter"));
                        }
                        return bundle;
                    }
                };
        RequestUtil.getRequestWithVersionErrorData(weakRequestHandler, "functionValidate/check",
                param, "2_0_0", FUNCTION_VALIDATE, parseJsonInterfaceListener);
    }

    private MaterialDialog mMaterialDialog;

    public void showValidateDialog() {
        // The dialog is created once and reused; each call sets the texts and button listeners
        // again before showing it.
        if (mMaterialDialog == null) {
            mMaterialDialog = new MaterialDialog(getActivity());
        }
        if (mMaterialDialog != null) {
            mMaterialDialog
                    .setTitle("信息验证")
                    .setMessage("为了确保您的家校互动信息安全，您需定期验证信息")
                    .setPositiveButton("验证", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), EduPaymentAuthenticationActivity.class);
                            // Type 2 is for notices and type 3 for homework. The result comes back
                            // to onActivityResult with request code 0.
                            if(moduleNumber.equals("1")){
                                intent.putExtra("type",2);
                            }
                            if(moduleNumber.equals("2")){
                                intent.putExtra("type",3);
                            }
                            startActivityForResult(intent, 0);
                            mMaterialDialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                        }
                    })
                    .setCanceledOnTouchOutside(true)
                    .setOnDismissListener(
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                }
                            })
                    .show();
        }
    }

    //广告跳转到内部模块
    public void jumpToSubModuleFromAd(String moduleName){
        // Reuses the tile click handlers through performClick, so an ad opens each module with the
        // same role checks as a tap. "educationPay" does nothing here; jumpFromAd sends that name
        // to eduPayment instead.
        if("schoolLive".equals(moduleName)){
            rlCameraLive.performClick();
        }else if("schoolActivity".equals(moduleName)){
            rlCompetition.performClick();
        }else if("schoolAnnouncement".equals(moduleName)){
            rlAnnouncement.performClick();
        }else if("schoolCard".equals(moduleName)){
            rlStuDormitory.performClick();
        }else if("schoolExeclesson".equals(moduleName)){
            rlExcellentCourse.performClick();
        }else if("educationPay".equals(moduleName)){
        }
    }


    /**
     * Builds a new UpgradeHelper on each call. Its answer arrives as UPDATE_YOUXUETONG, which uses
     * the field set here.
     */
    public void checkUpdate(){
        upgradeHelper=new UpgradeHelper(weakRequestHandler,getActivity(),UPDATE_YOUXUETONG);
        upgradeHelper.checkUpgrade();
    }

    @Override
    public void jumpFromAd(Advertisement ad) {
        // Checked in order: first an ad that jumps to another app, then an ad that opens its URL,
        // then a named internal module. The first match wins.
        if(ad==null){
            return;
        }

        if("1".equals(ad.getIsJumpToOtherApp())&&!TextUtils.isEmpty(ad.getUrl())){
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(ad.getUrl()));
                // Started as a new task; any failure to start, such as no app handling the URL, is
                // caught and only logged.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }



        }else if("1".equals(ad.getIsJump())&&!TextUtils.isEmpty(ad.getUrl())){
            Intent intent = new Intent();
            // Opens the URL with the standard VIEW action; unlike the branch above, this start is
            // not wrapped in a try.
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(ad.getUrl());
            intent.setData(content_url);
            startActivity(intent);
        }else if(!TextUtils.isEmpty(ad.getModuleName())){
            String moduleName=ad.getModuleName();
            if("schoolLive".equals(moduleName)){
                jumpToSubModuleFromAd(moduleName);
            }else if("schoolActivity".equals(moduleName)){
                jumpToSubModuleFromAd(moduleName);
            }else if("schoolAnnouncement".equals(moduleName)){
                jumpToSubModuleFromAd(moduleName);
            }else if("schoolCard".equals(moduleName)){
                jumpToSubModuleFromAd(moduleName);
            }else if("schoolExeclesson".equals(moduleName)){
                jumpToSubModuleFromAd(moduleName);
            }else if("educationPay".equals(moduleName)){
                // Education payment goes through eduPayment, which has its own teacher identity
                // check, rather than through a tile.
                eduPayment();
            }
        }

    }

    /**
     * Students open the payment screen directly. Teachers first record the access time, then need
     * a loaded identity. If it is not loaded yet, it is fetched, and on success this method calls
     * itself again, which now takes the loaded branch.
     */
    private void eduPayment(){
        if ("2".equals(RequestUtil.getRoleType())) {
            EduPaymentStuActivity.actionStart(getActivity());
        } else {
            //记录操作时间
            SPUtils.put(MyApplication.getInstance().getApplicationContext(),
                    RoleServ.getInstance().getSoleId() + "LAST_TUITION_FEE_TIME",
                    DateUtil.getNowDate());
            if (TeaIdentityHelper.isInitialized()) {
                // A loaded identity that is not allowed to enter gets a result dialog instead of
                // the payment screen.
                if (TeaIdentityHelper.canEnterEduPayment()) {
                    startActivity(new Intent(getActivity(), EduPaymentTeaActivity.class));
                } else {
                    //跳转失败弹窗
                    MaterialResultDialogUtil.showDialog(getActivity(),
                            "抱歉，该内容暂时无法查看，如需帮助，请联系电话：5550100",
                            "确定", null);
                }
            } else {

                RequestUtil.showDialog(getActivity(), "正在加载...");
                TeaIdentityHelper.GetIdentityListener listener= new TeaIdentityHelper.GetIdentityListener(){

                    @Override
                    public void onSucc() {
                        RequestUtil.disDialog();
                        eduPayment();
                    }

                    @Override
                    public void onFail() {
                        // On failure the loading dialog is closed, a toast is shown, and the
                        // method is not retried.
                        RequestUtil.disDialog();
                        Toast.makeText(getActivity(), "获取身份信息失败", Toast.LENGTH_SHORT).show();
                    }
                };
                TeaIdentityHelper.initialize(listener);
            }
        }
    }

    @Override
    public void onAdShow() {

    }

    /**
     * The upgrade check starts only once the ad has been hidden.
     */
    @Override
    public void onAdHide() {
        checkUpdate();
    }
}
