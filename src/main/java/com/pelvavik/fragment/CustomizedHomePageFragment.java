/*
 * Builds a role-aware home screen for a school app: a swipe-to-refresh page with a looping banner
 * pager, two grids of feature modules, and an optional recommended-video row and lesson banner,
 * and routes a tap on any of them to the matching screen. onActivityCreated sets up the pager and
 * calls onRefresh, which asks the server for the role's menus; that reply fills the module lists,
 * sets push tags and the push alias, and then requests the banners for the app type. Each request
 * is sent through weakRequestHandler with a function code, and its answer reaches
 * handlerRequestResult, which switches on that code to update views or start an activity. Several
 * flows rely on a field set before a request and read when its answer arrives, such as
 * pagePosition, mModuleNumber, mIsCanEnterDoor and the cached dictionary strings. Role type 1 is
 * treated as teacher throughout, and other values mostly as student.
 */
package com.pelvavik.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.activity.WebPageActivity;
import com.app.activity.YunXiaoShengOauthActivity;
import com.app.activity.pelviza.EduPaymentAuthenticationActivity;
import com.app.activity.pelviza.EduPaymentStuActivity;
import com.app.activity.pelviza.EduPaymentTeacherActivity;
import com.app.activity.pelviza.OneCardOrderActivity;
import com.app.activity.pelviza.PelviZaStuActivity;
import com.app.activity.pelviza.PelviZaTeaActivity;
import com.app.bean.Advertisement;
import com.app.bean.HomePageBanner;
import com.app.bean.IsCanEnterDoor;
import com.app.bean.NewMessageCount;
import com.app.core.BaseFragment;
import com.app.core.Configure;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.AdHelper;
import com.app.helper.HomePageHelper;
import com.app.helper.TeaIdentityHelper;
import com.app.helper.UpgradeHelper;
import com.app.listener.OnViewPagerItemClickListener;
import com.app.packet.process.MessageTask;
import com.app.push.jpush.JPushHelper;
import com.app.util.DateUtil;
import com.app.util.encryption.EncryptHelper;
import com.app.util.request.HttpUtil;
import com.app.widget.dialog.TypeADialog;
import com.app.widget.loopviewpager.LoopViewPager;
import com.app.widget.loopviewpager.LoopViewPagerAdapter;
import com.selronex.activity.CTListActivity;
import com.pelvavik.adapter.ModuleGroup1Adapter;
import com.pelvavik.bean.HomeModuleName;
import com.pelvavik.bean.Module;
import com.pelvavik.interfaces.GetHomePageFragmentNameListener;
import com.pelvavik.widget.ModuleView;
import com.pelvavik.widget.Type1ModuleGroupView;
import com.pelvavik.widget.Type2ModuleGroupView;
import com.gartatra.util.Constant;
import com.gartatra.util.JsonHelper;
import com.gartatra.util.SPUtils;
import com.dorvovo.activity.DorvoVoActivity;
import com.dorvovo.activity.DorvoVoDetailActivity;
import com.dorvovo.bean.DorvoVoMediaGroup;
import com.dorvovo.bean.DorvoVoRecommendMediaGroup;
import com.dorvovo.util.DorvoVoDisplayUtil;
import com.dorvovo.widget.RecommendView;
import com.tortator.activity.AlphabetActivity;
import com.tortator.activity.PhoneticSignActivity;
import com.tortator.activity.PhonicsActivity;
import com.tortator.core.RequestUtil;
import com.tortator.core.SendMessageUtil;
import com.example.materialdialoglibrary.MaterialDialog;
import com.belrador.activity.BelraDorActivity;
import com.belrador.util.BelraDorDisplayUtils;
import com.google.gson.reflect.TypeToken;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelviza.gates.activity.GatesManageActivity;
import com.pelviza.gates.activity.GatesStudentActivity;
import com.zalterix.microEdu.MicroEduActivity;
import com.zalterix.ministry.activity.CampusEducationRecyclerActivity;
import com.zalterix.ministry.activity.MinistryEducationRecyclerActivity;
import com.zalterix.ministry.model.CameraBanner;
import com.zalterix.moments.activity.EnglishLearnStuActivity;
import com.zalterix.moments.activity.EnglishLearnTeaActivity;
import com.zalterix.moments.activity.announcement.AnnouncementActivity;
import com.zalterix.moments.activity.camera.CameraActivity;
import com.zalterix.moments.activity.camera.CameraLiveVueActivity;
import com.zalterix.moments.activity.camera.CameraOrderUpdateActivity;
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
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomizedHomePageFragment extends BaseFragment implements AdHelper.AdListener, ModuleView.OnModuleClickListener, ModuleGroup1Adapter.OnItemClickListener, Module.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Given to UpgradeHelper in checkUpdate as the message code for its version reply, which
     * handlerRequestResult splits into two values for checkVersion.
     */
    public static final int UPDATE_YOUXUETONG = 1;

    /**
     * Values of mModuleNumber: functionValidate sends them to the server as moduleNumber, and
     * showValidateDialog maps them to authentication type 2 or 3.
     */
    private static final int MODULE_NUMBER_NOTIFICATION = 1;
    private static final int MODULE_NUMBER_HOMEWORK = 2;

    /**
     * Function codes that tag each request, so its reply arrives with the same value in msg.what;
     * code 100 messages carry one of them in obj. None equals 100 or 200, so they cannot collide
     * with the start and end messages.
     */
    private static final int FUNC_TYPE_NEW_MESSAGE_COUNT = 2;
    private static final int FUNC_TYPE_FUNCTION_VALIDATE = 3;
    private static final int FUNC_TYPE_CAMERA_CHECK_ROLE = 4;
    private static final int FUNC_TYPE_SHOW_MESSAGE_SECURITY = 6;
    private static final int FUNC_TYPE_CHECK_OPEN_DORMITORY = 7;
    private static final int FUNC_TYPE_CHECK_OPEN_DORMITORY_STUDENT = 8;
    private static final int FUNC_TYPE_GET_DICTS_FINE_COURSE = 9;
    private static final int FUNC_TYPE_GET_DICTS_EDU_BROADCAST = 10;
    private static final int FUNC_TYPE_GET_MODULE = 12;
    private static final int FUNC_TYPE_GET_BANNER = 13;
    /**
     * Used when a clicked competition banner shows attendance or class rank: the stage request
     * goes out under this code, and its reply opens the detail screen for the banner at
     * pagePosition.
     */
    private static final int COMPETITION_COMPLETE = 14;
    private static final int FUNC_TYPE_GET_IS_CAN_ENTER_DOOR = 15;
    private static final int FUNC_TYPE_ADD_BANNER_READ_COUNT = 16;
    private static final int FUNC_TYPE_GET_SCHOOL_ID = 17;
    private static final int FUNC_TYPE_CAMERA_CHECK_NEW_VERSION_IS_ORDER = 18;


    /**
     * Request code for CameraLiveVueActivity; it differs from 0, which showValidateDialog uses, so
     * onActivityResult can tell the two flows apart.
     */
    private static final int CAMERA_VUE_REQUEST_CODE = 1;


    private HomePageHelper mHomePageHelper;
    private UpgradeHelper upgradeHelper;


    private SwipeRefreshLayout refreshLayout;
    private LoopViewPager viewPager;
    private LinearLayout llIndicator;
    private LinearLayout llDorvoVo;
    private Type1ModuleGroupView type1ModuleGroupView;
    private Type2ModuleGroupView type2ModuleGroupView;
    private LoopViewPagerAdapter mPagerAdapter;
    /**
     * Index into mBannerList of the last competition banner clicked; the COMPETITION_COMPLETE case
     * reads it when the stage reply arrives, so it must be set before that request is sent.
     */
    private int pagePosition;

    /**
     * Starts as an empty count so that intents built before the first count reply still get
     * values; each non-null count reply replaces it entirely.
     */
    private NewMessageCount mNewMessageCount = new NewMessageCount();
    /**
     * Banners as parsed from the server, including those without a picture. mCameraBannerList
     * holds only the pictured ones that the pager shows, so a pager position differs from an index
     * here whenever an earlier banner has no picture.
     */
    private List<HomePageBanner> mBannerList = new ArrayList<>();
    private List<CameraBanner> mCameraBannerList = new ArrayList<>();
    /**
     * The getModule parser appends to both lists: the top grid from menuList and the bottom list
     * from bottomMenuList.
     */
    private List<Module> mModuleGroup1List = new ArrayList<>();
    private List<Module> mModuleGroup2List = new ArrayList<>();


    private GetHomePageFragmentNameListener mGetNameListener;
    /**
     * Which gated module the current student check is for; notification or homework sets it just
     * before functionValidate, and the reply handler and the validation dialog read it.
     */
    private int mModuleNumber;
    private String payModeMealCard;

    private boolean isPhoneCardCanPay = false;
    private boolean isMealCardCanPay = false;

    /**
     * Set inside the getIsCanEnterDoor parser from the whole reply, and read by the
     * FUNC_TYPE_GET_IS_CAN_ENTER_DOOR case instead of message data.
     */
    private IsCanEnterDoor mIsCanEnterDoor;

    /**
     * Push tags that showModule gathers from the app type, role and build kind, plus a school tag
     * added when the school id arrives; because it is a set, adding a tag again leaves one copy.
     */
    private Set<String> mTags = new HashSet<>();

    private LinearLayout llSelroNex;

    private ImageView ivSelroNex;

    /**
     * Passed with a function code to each request in this class; the replies are handled in
     * handlerRequestResult, keyed by that code.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    /**
     * Only looks up the views; the adapter, listeners and first data load are set up in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_customized_home_page, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        viewPager = (LoopViewPager) rootView.findViewById(R.id.viewPager);
        llIndicator = (LinearLayout) rootView.findViewById(R.id.ll_indicator);
        llDorvoVo = (LinearLayout) rootView.findViewById(R.id.ll_dorvoVo);
        type1ModuleGroupView = (Type1ModuleGroupView) rootView.findViewById(R.id.type1ModuleGroupView);
        type2ModuleGroupView = (Type2ModuleGroupView) rootView.findViewById(R.id.type2ModuleGroupView);
        llSelroNex = rootView.findViewById(R.id.ll_selroNex);
        ivSelroNex = rootView.findViewById(R.id.iv_selroNex);
        return rootView;
    }

    /**
     * Sizes and wires the banner pager, creates the request helper, and starts the first menu
     * load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The banner height follows the screen width at a ratio of 1 to 2.31; a screen 1080 pixels
        // wide gives 1080 / 2.31 = 467.5, which the cast cuts to 467.
        final ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        lp.height = (int) (DorvoVoDisplayUtil.getScreenWidth(getActivity()) / 2.31);
        viewPager.setLayoutParams(lp);
        // The adapter is built over mCameraBannerList, which the FUNC_TYPE_GET_BANNER case refills
        // before calling notifyDataSetChanged.
        mPagerAdapter = new LoopViewPagerAdapter(viewPager, llIndicator, mCameraBannerList);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(mPagerAdapter);
        mPagerAdapter.setOnViewPagerItemClickListener(new OnViewPagerItemClickListener() {
            // Opens the target of the tapped banner, chosen by its type and then by its target id
            // or id.
            @Override
            public void onClick(final int position) {
                // The click position indexes mCameraBannerList. The handler for
                // FUNC_TYPE_GET_BANNER leaves out banners with no picture, so the position is
                // mapped back to its entry in mBannerList.
                final int index = bannerIndexOf(position);
                HomePageBanner banner = mBannerList.get(index);
                // The read count is reported before any branch, so a click is counted even for a
                // banner type that no branch opens.
                addBannerReadCount(banner);
                //广告类型:1活动 2公告 3单独模块 4/5网页
                if (banner.getType() == 1) {
                    // Saved because for this path the detail screen opens later, in the
                    // COMPETITION_COMPLETE reply, which looks the banner up again by this index.
                    pagePosition = index;
                    CompetitionActivityBean cb = new CompetitionActivityBean();
                    cb.setId(banner.getTargetId());
                    cb.setType(0);
                    cb.setShow(banner.getIsShowAttend() == 1);
                    cb.setShowClassRank(banner.getIsShowClassRank() == 1);
                    cb.setManager(banner.getIsManager() == 1);
                    // With attendance or class rank shown, the current stage is fetched first and
                    // its reply opens the screen; otherwise the detail screen opens at once with
                    // the same bean.
                    if (banner.getIsShowAttend() == 1 || banner.getIsShowClassRank() == 1) {
                        mHomePageHelper.initStageDataRequest(COMPETITION_COMPLETE, banner.getTargetId() + "");
                    } else {
                        Intent intent = new Intent(getActivity(), CompetitionDetailDoActivity.class);
                        intent.putExtra("COMPETITIONACTIVITYBEAN", cb);
                        startActivity(intent);
                    }
                } else if (banner.getType() == 3) {
                    // targetId is tested before id. For example a banner with targetId 3 and id 3
                    // passes none of the first five tests and opens PhoneticSignActivity through
                    // the id branch; values that match nothing do nothing.
                    if (banner.getTargetId() == 1) {
                        Intent intent = new Intent(getActivity(), AlphabetActivity.class);
                        startActivity(intent);
                    } else if (banner.getTargetId() == 2) {
                        Intent intent = new Intent(getActivity(), PhonicsActivity.class);
                        startActivity(intent);
                    } else if (banner.getTargetId() == 4) {
                        belraDor();
                    } else if (banner.getTargetId() == 5) {
                        cloudStudent();
                    } else if (banner.getTargetId() == 6) {
                        dorvoVo();
                    } else if (banner.getId() == 1) {
                        Intent intent = new Intent(getActivity(), AlphabetActivity.class);
                        startActivity(intent);
                    } else if (banner.getId() == 2) {
                        Intent intent = new Intent(getActivity(), PhonicsActivity.class);
                        startActivity(intent);
                    } else if (banner.getId() == 3) {
                        Intent intent = new Intent(getActivity(), PhoneticSignActivity.class);
                        startActivity(intent);
                    } else if (banner.getId() == 4) {
                        belraDor();
                    } else if(banner.getId() == 5){
                        Intent intent = new Intent(getActivity(), YunXiaoShengOauthActivity.class);
                        startActivity(intent);
                    }
                } else if (banner.getType() == 2) {
                    // Announcement banners pass their targetId as the Id extra of the detail
                    // screen.
                    Intent intent = new Intent(getActivity(), AnnouncementDetailDoActivity.class);
                    intent.putExtra("Id", banner.getTargetId());
                    startActivity(intent);
                } else if (banner.getType() == 4 || banner.getType() == 5) {
                    // Both web types open the in-app page with the banner url; an exception while
                    // starting it is printed and the click ends there.
                    try {
                        Intent intent = new Intent(getActivity(), WebPageActivity.class);
                        intent.putExtra("url", banner.getUrl());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The helper must exist before onResume calls getNewMessageCount; onActivityCreated runs
        // before onResume, so it does.
        mHomePageHelper = new HomePageHelper(weakRequestHandler, getActivity());
        mHomePageHelper.queryProductOrderInfo();
        // Loads the menu on first display; later loads come only from a swipe, and showModule
        // turns swiping off once a menu reply arrives.
        onRefresh();
    }

    /**
     * Shows the spinner and requests the menus again; the spinner is stopped by the generic code
     * 200 message in handlerRequestResult, not by the menu reply.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        getModule();
    }

    /**
     * Counts only banners with a picture, the same ones the FUNC_TYPE_GET_BANNER case puts in the
     * pager, and returns the index of the banner whose count equals pagerPosition. With pictures
     * present, missing and present, position 1 skips index 1 and returns 2. When fewer pictured
     * banners exist than the position, the position itself is returned.
     */
    private int bannerIndexOf(int pagerPosition) {
        int seen = -1;
        for (int i = 0; i < mBannerList.size(); i++) {
            // The && stops seen from advancing for banners without a picture.
            if (!TextUtils.isEmpty(mBannerList.get(i).getPicture()) && ++seen == pagerPosition) {
                return i;
            }
        }
        return pagerPosition;
    }

    /**
     * Reports a banner view to the server; the empty parser and the empty
     * FUNC_TYPE_ADD_BANNER_READ_COUNT case mean nothing is done with the reply. A null banner
     * sends nothing.
     */
    private void addBannerReadCount(HomePageBanner banner) {
        if (banner == null) {
            return;
        }
        String jsonStr = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                + "','id':'" + banner.getId() + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle data = new Bundle();
                return data;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "banner/addReadCount", jsonStr, FUNC_TYPE_ADD_BANNER_READ_COUNT, listener);
    }

    /**
     * Requests the role's menus at version 2_0_1. The parser fills the two module lists itself and
     * puts into the Bundle only what showModule needs, which reaches showModule through the
     * FUNC_TYPE_GET_MODULE case.
     */
    private void getModule() {
        String jsonStr = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','os':'Android'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle data = new Bundle();
                if (jsonObject.has("menuList")) {
                    JSONArray array = jsonObject.getJSONArray("menuList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        // Module.getModule returns null for ids it does not know, and those
                        // entries are dropped. A name from the server replaces the default only
                        // when it is not empty.
                        Module module = Module.getModule(json.getInt("id"));
                        if (module != null) {
                            // getString throws when the key is missing, so each entry needs a name
                            // key even when its value is empty.
                            String name = json.getString("name");
                            if (!TextUtils.isEmpty(name)) {
                                module.setName(name);
                            }
                            mModuleGroup1List.add(module);
                        }
                    }
                }
                if (jsonObject.has("bottomMenuList")) {
                    JSONArray array = jsonObject.getJSONArray("bottomMenuList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        Module module = Module.getModule(json.getInt("id"));
                        if (module != null) {
                            String name = json.getString("name");
                            if (!TextUtils.isEmpty(name)) {
                                module.setName(name);
                            }
                            // Bottom entries also need a descr key; a non-empty value becomes the
                            // module's description.
                            String desc = json.getString("descr");
                            if (!TextUtils.isEmpty(desc)) {
                                module.setDesc(desc);
                            }
                            mModuleGroup2List.add(module);
                        }
                    }
                }
                if (jsonObject.has("footList")) {
                    ArrayList<HomeModuleName> footList = new ArrayList<>();
                    JSONArray array = jsonObject.getJSONArray("footList");
                    for (int i = 0; i < array.length(); i++) {
                        // Each footList entry is a plain string, wrapped in HomeModuleName and
                        // later handed to mGetNameListener.
                        footList.add(new HomeModuleName(array.getString(i)));
                    }
                    data.putSerializable("footList", footList);
                }
                if (jsonObject.has("appType")) {
                    data.putString("appType", jsonObject.getString("appType"));
                }
                if (jsonObject.has("kinderLessonBanner")) {
                    data.putString("kinderLessonBanner", jsonObject.getString("kinderLessonBanner"));
                }
                if (jsonObject.has("eduGroups")) {
                    JSONArray array = jsonObject.getJSONArray("eduGroups");
                    // The recommendation group is kept only when exactly one edu group comes back;
                    // with none or several, eduGroups stays out of the Bundle and showModule adds
                    // no row.
                    if (array.length() == 1) {
                        data.putSerializable("eduGroups", new DorvoVoRecommendMediaGroup(array.getString(0)));
                    }
                }
                return data;
            }
        };
        // The menu call is versioned, unlike the read-count call, and its answer arrives as
        // FUNC_TYPE_GET_MODULE.
        RequestUtil.getRequestVersionData(weakRequestHandler, "userlogin/getMenusByRole", jsonStr, "2_0_1", FUNC_TYPE_GET_MODULE, listener);
    }

    /**
     * Applies the menu reply in order: foot names go to the listener, the app type selects styling
     * and tags, push is set up, both module grids are filled, and then banners are requested.
     */
    private void showModule(Bundle data) {
        // Swipe to refresh turns off after the first menu reply, so this runs once per view unless
        // onRefresh is called directly.
        refreshLayout.setEnabled(false);
        // footList is null when the reply had none, and the listener receives that null.
        ArrayList<HomeModuleName> footList = (ArrayList<HomeModuleName>) data.getSerializable("footList");
        if (mGetNameListener != null) {
            mGetNameListener.onComplete(footList);
        }
        String appType = data.getString("appType");
        // App type 1 gets the recommendation row, icon set A, the kindergarten tag, the optional
        // lesson banner and three columns; type 2 gets icon set B and the middleschool tag; any
        // other value keeps the default icons and four columns.
        if ("1".equals(appType)) {
            DorvoVoRecommendMediaGroup mediaGroup = (DorvoVoRecommendMediaGroup) data.getSerializable("eduGroups");
            if (mediaGroup != null && mediaGroup.getRecommentGroupList().size() > 0) {
                RecommendView view = new RecommendView(getActivity());
                view.setData(mediaGroup, "查看全部", (v) ->
                    dorvoVo()
                );
                // A tapped item first asks whether content is encrypted and passes that answer to
                // the detail screen; the loading dialog closes on success and on failure.
                view.setOnMediaItemClickListener((DorvoVoMediaGroup mediaGroup1) -> {
                    RequestUtil.showDialog(getActivity(), "正在加载...");
                    EncryptHelper encryptHelper = new EncryptHelper(new EncryptHelper.EncryptListener() {
                        @Override
                        public void onSuccess(boolean ifEncrypt) {
                            RequestUtil.disDialog();
                            DorvoVoDetailActivity.actionStart(getActivity(), mediaGroup1.getId(), ifEncrypt);
                        }

                        @Override
                        public void onFailure() {
                            RequestUtil.disDialog();
                            RequestUtil.Toast(getActivity(), 600);
                        }
                    });
                    encryptHelper.getIfEncrypt();
                });
                llDorvoVo.addView(view);
                llDorvoVo.setVisibility(View.VISIBLE);
            }
            Module.changeIconToTypeA();
            mTags.add("kindergarten");
            // Defaults to an empty string so the lesson banner stays hidden when the reply has no
            // kinderLessonBanner.
            String kinderLessonBannerUrl = data.getString("kinderLessonBanner", "");
            if(!TextUtils.isEmpty(kinderLessonBannerUrl)){
                llSelroNex.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(kinderLessonBannerUrl, ivSelroNex, BelraDorDisplayUtils.getImageOptions(5));
                ivSelroNex.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), CTListActivity.class));
                    }
                });
            }
        } else if ("2".equals(appType)) {
            Module.changeIconToTypeB();
            mTags.add("middleschool");
        }
        // Role type 1 is tagged teacher and any other value student, the same split the click
        // handlers below use.
        if ("1".equals(RequestUtil.getRoleType())) {
            mTags.add("teacher");
        } else {
            mTags.add("student");
        }
        if (Configure.IS_DEBUG) {
            mTags.add("testing");
        } else {
            mTags.add("production");
        }
        // The alias is role type, underscore, role id, so role type 2 with id 77 gives 2_77; the
        // FUNC_TYPE_GET_SCHOOL_ID case builds the same string again.
        String alias = RequestUtil.getRoleType() + "_" + RequestUtil.getRoleId();
        // When JPushHelper reports that the alias needs setting, the school id is fetched first
        // and alias and tags are set together in the FUNC_TYPE_GET_SCHOOL_ID case; otherwise push
        // is started with what is already set.
        if (JPushHelper.needSet(getActivity(), alias)) {
            String jsonStr = "{'mobile':'" + RequestUtil.getRoleMobile(getActivity()) + "'}";
            RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
                @Override
                public Bundle onParse(JSONObject jsonObject) throws Exception {
                    Bundle data = new Bundle();
                    if (jsonObject.has("roleList")) {
                        JSONArray array = jsonObject.getJSONArray("roleList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject1 = array.getJSONObject(i);
                            // Only a role entry that has all three keys and matches the current
                            // role type and id supplies schoolId, and the first match wins; with
                            // no match the Bundle has no schoolId.
                            if (jsonObject1.has("roleType") && jsonObject1.has("roleId") && jsonObject1.has("schoolId")
                                    && RequestUtil.getRoleType().equals(jsonObject1.getString("roleType"))
                                    && RequestUtil.getRoleId().equals(jsonObject1.getString("roleId"))) {
                                data.putString("schoolId", jsonObject1.getString("schoolId"));
                                break;
                            }
                        }
                    }
                    return data;
                }
            };
            RequestUtil.getRequestData(weakRequestHandler, "userInfo/getAllRoles", jsonStr, FUNC_TYPE_GET_SCHOOL_ID, listener);
        } else {
            JPushHelper.startPush(getActivity());
        }
        if (mModuleGroup1List.size() > 0) {
            // The top grid uses 3 columns for app type 1 and 4 for any other type.
            int columnCount = 4;
            if ("1".equals(appType)) {
                columnCount = 3;
            }
            type1ModuleGroupView.setModuleList(mModuleGroup1List, columnCount);
            type1ModuleGroupView.setOnItemClickListener(this);
            type1ModuleGroupView.setVisibility(View.VISIBLE);
        } else {
            type1ModuleGroupView.setVisibility(View.GONE);
        }
        if (mModuleGroup2List.size() > 0) {
            type2ModuleGroupView.setModuleList(mModuleGroup2List);
            type2ModuleGroupView.setOnItemClickListener(this);
            type2ModuleGroupView.setVisibility(View.VISIBLE);
        } else {
            type2ModuleGroupView.setVisibility(View.GONE);
        }
        // Banners are requested only when the app type is known, because the banner request sends
        // it.
        if (!TextUtils.isEmpty(appType)) {
            getBanner(appType);
        }
    }

    /**
     * Fetches banners for the app type at version 5. The parser appends them to mBannerList, and
     * the FUNC_TYPE_GET_BANNER case then rebuilds the pager list from it; a reply without banners,
     * or one that parses to null, adds nothing.
     */
    private void getBanner(final String appType) {
        String jsonStr = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() + "','appType':'" + appType + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                if (jsonObject.has("banners")) {
                    List<HomePageBanner> list = JsonHelper.jsonToList(jsonObject.getString("banners"), new TypeToken<ArrayList<HomePageBanner>>() {
                    }.getType());
                    if (list != null) {
                        mBannerList.addAll(list);
                    }
                }
                return new Bundle();
            }
        };
        RequestUtil.getRequestVersionData(weakRequestHandler, "banner/find", jsonStr, "5", FUNC_TYPE_GET_BANNER, listener);
    }

    /**
     * Badge counts are fetched on each resume, so returning from a module screen refreshes them.
     */
    @Override
    public void onResume() {
        super.onResume();
        mHomePageHelper.getNewMessageCount(FUNC_TYPE_NEW_MESSAGE_COUNT);
    }

    /**
     * Request code 0 comes from the verify button in showValidateDialog: result 10008 opens
     * student homework with the current counts and 10007 opens student notices, while other
     * results do nothing.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            if (resultCode == 10008) {
                Intent intent = new Intent(getActivity(), HomeWorkStuFragmentActivity.class);
                intent.putExtra("Left", mNewMessageCount.getHomework());
                intent.putExtra("Right", mNewMessageCount.getEngHomework());
                startActivity(intent);
            }
            if (resultCode == 10007) {
                Intent intent2 = new Intent(getActivity(), NoticeStuRoleActivity.class);
                startActivity(intent2);
            }

        } else if (requestCode == CAMERA_VUE_REQUEST_CODE) {
            // A RESULT_OK from the live camera screen brings up the same order prompt that the
            // not-ordered case of FUNC_TYPE_CAMERA_CHECK_NEW_VERSION_IS_ORDER shows.
            if (resultCode == Activity.RESULT_OK) {
                new TypeADialog(getActivity())
                        .setTitleText("提示")
                        .setContentText("您好！您尚未订购“校园直播”服务，如需订购，请点击“立即订购”。")
                        .setPositiveButton("立即订购", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(getActivity(), CameraOrderUpdateActivity.class));
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }


    /**
     * Returns this so the call can be chained; the listener receives the foot names in showModule,
     * and when none is set they are not passed on.
     */
    public CustomizedHomePageFragment setGetNameListener(GetHomePageFragmentNameListener l) {
        mGetNameListener = l;
        return this;
    }

    /**
     * The base class handles the message first, then the switch chooses a branch by msg.what,
     * which is 100, 200, UPDATE_YOUXUETONG or one of the function codes.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            // 请求开始
            case 100:
                // For code 100, obj holds the function code; only requests that end in a screen or
                // dialog show a loading dialog, while the module, banner and count loads do not.
                int fun2 = (int) msg.obj;
                switch (fun2) {
                    case FUNC_TYPE_CHECK_OPEN_DORMITORY_STUDENT:
                        RequestUtil.showDialog(getActivity(), "正在加载...");
                        // falls through: the loading dialog is requested once more
                    case FUNC_TYPE_FUNCTION_VALIDATE:
                    case FUNC_TYPE_CAMERA_CHECK_ROLE:
                    case FUNC_TYPE_SHOW_MESSAGE_SECURITY:
                    case FUNC_TYPE_CHECK_OPEN_DORMITORY:
                    case COMPETITION_COMPLETE:
                    case FUNC_TYPE_GET_IS_CAN_ENTER_DOOR:
                        RequestUtil.showDialog(getActivity(), "正在加载...");
                        break;
                    default:
                        break;
                }
                break;
            // 请求结束
            case 200:
                // Any request ending stops the refresh spinner, whatever that request was.
                refreshLayout.setRefreshing(false);
                break;
            case UPDATE_YOUXUETONG:
                // obj must hold at least two comma-separated fields; for a,b the helper receives a
                // and b, and with fewer fields the index 1 access throws
                // ArrayIndexOutOfBoundsException.
                String versionInfo = (String) msg.obj;
                upgradeHelper.checkVersion(versionInfo.split(",")[0], versionInfo.split(",")[1]);
                break;
            case FUNC_TYPE_NEW_MESSAGE_COUNT:
                // A reply without the count keeps the previous mNewMessageCount. The badges then
                // keep their old values, and no moments message is sent.
                NewMessageCount newMessageCount = (NewMessageCount) msg.getData().getSerializable("KEY_NEW_MESSAGE_COUNT");
                //新消息数显示
                if (newMessageCount != null) {
                    // The reply replaces the stored counts that later intents read; each badge
                    // below is then set on the Module returned for its id, ids this build lacks
                    // are skipped, and both grids are redrawn.
                    mNewMessageCount = newMessageCount;
                    // 公告
                    Module module = Module.getModule(504);
                    if (module != null) {
                        module.setNewMsgCount(mNewMessageCount.getAnnouncement());
                    }
                    // 活动
                    module = Module.getModule(503);
                    if (module != null) {
                        module.setNewMsgCount(mNewMessageCount.getActivity());
                    }
                    // 通知
                    module = Module.getModule(102);
                    if (module != null) {
                        module.setNewMsgCount(mNewMessageCount.getNotice());
                    }
                    // 作业
                    module = Module.getModule(101);
                    if (module != null) {
                        // Teachers see unchecked homework and students unfinished homework; a
                        // teacher with 2 unchecked and 3 unchecked English items gets a badge of
                        // 5.
                        int count = 0;
                        if ("1".equals(RequestUtil.getRoleType())) {
                            count += mNewMessageCount.getUncheck() + mNewMessageCount.getUncheckEngHomework();
                        } else {
                            count += mNewMessageCount.getHomework() + mNewMessageCount.getEngHomework();
                        }
                        module.setNewMsgCount(count);
                    }
                    // 教育缴费
                    module = Module.getModule(507);
                    if (module != null) {
                        module.setNewMsgCount(mNewMessageCount.getTuitionFee());
                    }
                    // 校园消费
                    module = Module.getModule(508);
                    if (module != null) {
                        // The school spending badge is the sum of two counts; the leading 0 does
                        // not change it.
                        module.setNewMsgCount(0
                                + mNewMessageCount.getSchoolConsume()
                                + mNewMessageCount.getTrapRemind());
                    }
                    type1ModuleGroupView.notifyDataSetChanged();
                    type2ModuleGroupView.notifyDataSetChanged();
                    // The moments count is forwarded in a pooled Message with what 3003 to the
                    // MessageTask moments handler.
                    Message msgMomentsNew = Message.obtain();
                    msgMomentsNew.what = 3003;
                    msgMomentsNew.obj = mNewMessageCount.getMoments();
                    MessageTask.getInstance().getMsgMomentsNew().sendMessage(msgMomentsNew);
                }
                break;
            case FUNC_TYPE_FUNCTION_VALIDATE:
                // Result success with isCanEnter 1 opens the module that mModuleNumber names; a
                // missing isCanEnter counts as 0 and brings up the validation dialog; any other
                // result shows the server's state in a toast.
                Bundle dataResult = msg.getData();
                String result = dataResult.getString("result");
                if ("success".equals(result)) {
                    String isCanEnter = msg.getData().getString("isCanEnter", "0");
                    if ("1".equals(isCanEnter)) {
                        Intent intent = null;
                        if (mModuleNumber == MODULE_NUMBER_NOTIFICATION) {
                            intent = new Intent(getActivity(), NoticeStuRoleActivity.class);
                        } else if (mModuleNumber == MODULE_NUMBER_HOMEWORK) {
                            intent = new Intent(getActivity(), HomeWorkStuFragmentActivity.class);
                            intent.putExtra("Left", mNewMessageCount.getHomework());
                            intent.putExtra("Right", mNewMessageCount.getEngHomework());
                        }
                        startActivity(intent);
                    } else {
                        showValidateDialog();
                    }
                } else {
                    String state = dataResult.getString("state");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                }
                break;
            case FUNC_TYPE_CAMERA_CHECK_ROLE:
                Bundle data = msg.getData();
                // New-version accounts need an order check first, whose answer arrives as
                // FUNC_TYPE_CAMERA_CHECK_NEW_VERSION_IS_ORDER.
                if ("1".equals(data.getString("isNewVersion"))) {
                    mHomePageHelper.getCameraNewVersionIsOrder(FUNC_TYPE_CAMERA_CHECK_NEW_VERSION_IS_ORDER);
                } else {
                    // Other accounts get a screen by scope: a ministry account the area view, a
                    // school admin the campus view with isSchool true, and anyone else the plain
                    // camera list.
                    boolean isMoe = "1".equals(data.getString("isMoe"));
                    //是否为教育部
                    Intent intent = null;
                    if (isMoe) {
                        intent = new Intent(getActivity(), MinistryEducationRecyclerActivity.class);
                        intent.putExtra("areaId", data.getString("areaId"));
                        intent.putExtra("schoolName", data.getString("schoolName"));
                        intent.putExtra("isShowArea", data.getString("isShowArea"));
                        intent.putExtra("areaType", data.getString("areaType"));
                        intent.putExtra("child", data.getString("child"));
                        intent.putExtra("eduIsTalk", data.getString("eduIsTalk"));
                        intent.putExtra("eduIsPlayBack", data.getString("eduIsPlayBack"));
                    } else if ("1".equals(data.getString("isAdmin"))) {
                        intent = new Intent(getActivity(), CampusEducationRecyclerActivity.class);
                        intent.putExtra("schoolId", data.getString("schoolId"));
                        intent.putExtra("schoolName", data.getString("schoolName"));
                        intent.putExtra("isSchool", true);
                        intent.putExtra("eduIsTalk", data.getString("eduIsTalk"));
                    } else {
                        intent = new Intent(getActivity(), CameraActivity.class);
                    }
                    startActivity(intent);
                }
                break;
            case FUNC_TYPE_GET_MODULE:
                showModule(msg.getData());
                break;
            case FUNC_TYPE_GET_DICTS_FINE_COURSE:
                Bundle dataBelraDor = msg.getData();
                // The raw response is kept only when it reports success, and the cached string
                // makes the second belraDor call skip the request and open the screen; on failure
                // a toast shows, nothing is cached, and the next tap asks again.
                String response = dataBelraDor.getString("BUNDLE_KEY_RESPONSE");
                if (isAvailableDict(response)) {
                    mDictsBelraDor = response;
                    belraDor();
                } else {
                    RequestUtil.Toast(getActivity(), 600);
                }
                break;
            case FUNC_TYPE_GET_DICTS_EDU_BROADCAST:
                Bundle dataDorvovo = msg.getData();
                String responseEdu = dataDorvovo.getString("BUNDLE_KEY_RESPONSE");
                // Same as the course dictionary: cache on success, then call dorvoVo again to open
                // the screen from the cache.
                if (isAvailableDict(responseEdu)) {
                    mDictsDorvoVo = responseEdu;
                    dorvoVo();
                } else {
                    RequestUtil.Toast(getActivity(), 600);
                }
                break;
            case FUNC_TYPE_SHOW_MESSAGE_SECURITY:
                Bundle checkData = msg.getData();
                String isOpen = checkData.getString("State");
                // Teachers reach gate management only when State is 1; otherwise a no-permission
                // dialog shows.
                if ("1".equals(isOpen)) {
                    Intent intent = new Intent(getActivity(), GatesManageActivity.class);
                    startActivity(intent);
                } else {
                    MaterialResultDialogUtil.showDialog(getActivity(), "您暂无权限查看", "确定", null);
                }
                break;
            case FUNC_TYPE_CHECK_OPEN_DORMITORY:
                Bundle dataIsOpen = msg.getData();
                // Either manager flag leads to the settings screen while the service is open, and
                // other teachers get the read-only view; a closed service shows the empty screen
                // in both cases.
                if ("1".equals(dataIsOpen.getString("isManager")) || "1".equals(dataIsOpen.getString("isDormManager"))) {
                    if ("1".equals(dataIsOpen.getString("isOpen"))) {
                        Intent intent1 = new Intent(getActivity(), DormitorySettingActivity.class);
                        intent1.putExtra("isManager", "1");
                        intent1.putExtra("isOpen", "1");
                        startActivity(intent1);
                    } else {
                        Intent intent2 = new Intent(getActivity(), DormitoryEmptyActivity.class);
                        startActivity(intent2);
                    }
                } else {
                    if ("1".equals(dataIsOpen.getString("isOpen"))) {
                        Intent intent1 = new Intent(getActivity(), DormitoryTeaViewActivity.class);
                        intent1.putExtra("isManager", "0");
                        startActivity(intent1);
                    } else {
                        Intent intent2 = new Intent(getActivity(), DormitoryEmptyActivity.class);
                        startActivity(intent2);
                    }
                }
                break;
            case FUNC_TYPE_CHECK_OPEN_DORMITORY_STUDENT:
                Bundle dataIsOpen1 = msg.getData();
                // A closed service shows the empty screen. Open but isCanUse 0 shows cannotUseTip,
                // with an order button that sends the order SMS when isShowOrder is 1; any other
                // isCanUse opens the student screen.
                if ("1".equals(dataIsOpen1.getString("isOpen"))) {
                    if ("0".equals(dataIsOpen1.getString("isCanUse"))) {
                        if ("1".equals(dataIsOpen1.getString("isShowOrder"))) {
                            MaterialConfirmtDialogUtil.ConfirmListerner confirmListerner = new MaterialConfirmtDialogUtil.ConfirmListerner() {
                                @Override
                                public void onConfirm() {
                                    //肯定
                                    SendMessageUtil.doSendKT3SMSToUnion(CustomizedHomePageFragment.this.getActivity());
                                }

                                @Override
                                public void onCancel() {
                                }
                            };
                            MaterialConfirmtDialogUtil.showDialog(getActivity(), "订购宿管通", dataIsOpen1.getString("cannotUseTip"), "取消", "订购", confirmListerner);
                        } else {
                            MaterialResultDialogUtil.showDialog(getActivity(), dataIsOpen1.getString("cannotUseTip"), "确定");
                        }
                    } else {
                        Intent intent1 = new Intent(getActivity(), DormitoryStuActivity.class);
                        startActivity(intent1);
                    }
                } else {
                    Intent intent2 = new Intent(getActivity(), DormitoryEmptyActivity.class);
                    startActivity(intent2);
                }
                break;
            case FUNC_TYPE_CAMERA_CHECK_NEW_VERSION_IS_ORDER:
                Bundle orderData = msg.getData();
                // isOrder 1 opens the live screen with leftMinute -1. Otherwise leftMinute 0
                // brings up the order prompt, and any other value is passed on as the minutes
                // left; both launches use CAMERA_VUE_REQUEST_CODE so onActivityResult can prompt
                // for ordering.
                Intent intent = new Intent(getActivity(), CameraLiveVueActivity.class);
                if ("1".equals(orderData.getString("isOrder"))) {
                    intent.putExtra("leftMinute", "-1");
                    startActivityForResult(intent, CAMERA_VUE_REQUEST_CODE);
                } else {
                    if ("0".equals(orderData.getString("leftMinute"))) {
                        new TypeADialog(getActivity())
                                .setTitleText("提示")
                                .setContentText("您好！您尚未订购“校园直播”服务，如需订购，请点击“立即订购”。")
                                .setPositiveButton("立即订购", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(getActivity(), CameraOrderUpdateActivity.class));
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        intent.putExtra("leftMinute", orderData.getString("leftMinute"));
                        startActivityForResult(intent, CAMERA_VUE_REQUEST_CODE);
                    }
                }
                break;
            case FUNC_TYPE_GET_BANNER:
                // The pager list is rebuilt from mBannerList, leaving out banners without a
                // picture and turning picture paths into full URLs with Constant.getFileUrl;
                // bannerIndexOf undoes this skipping when a banner is clicked.
                mCameraBannerList.clear();
                for (HomePageBanner b : mBannerList) {
                    CameraBanner cb = new CameraBanner();
                    if (!TextUtils.isEmpty(b.getPicture())) {
                        cb.setBannerUrl(Constant.getFileUrl(b.getPicture()));
                        mCameraBannerList.add(cb);
                    }
                }
                mPagerAdapter.notifyDataSetChanged();
                break;
            case FUNC_TYPE_ADD_BANNER_READ_COUNT:
                break;
            case COMPETITION_COMPLETE:
                //比赛活动当前阶段完成
                Bundle data1 = msg.getData();
                String state = data1.getString("State");
                // The banner is found again by the pagePosition saved at click time, and the bean
                // gets the same flags as on the direct path in the click handler.
                HomePageBanner banner = mBannerList.get(pagePosition);
                CompetitionActivityBean cb = new CompetitionActivityBean();
                cb.setId(banner.getTargetId());
                cb.setType(0);
                cb.setShow(banner.getIsShowAttend() == 1);
                cb.setShowClassRank(banner.getIsShowClassRank() == 1);
                cb.setManager(banner.getIsManager() == 1);
                Intent intent1 = new Intent(getActivity(), CompetitionDetailDoActivity.class);
                intent1.putExtra("COMPETITIONACTIVITYBEAN", cb);
                startActivity(intent1);
                break;
            case FUNC_TYPE_GET_IS_CAN_ENTER_DOOR:
                // Student gate access: open and usable opens the student screen, open but unusable
                // with mobile pay offers ordering, and each other case shows cannotUseTip.
                if ("1".equals(mIsCanEnterDoor.getIsOpen())) {
                    if ("1".equals(mIsCanEnterDoor.getIsCanUse())) {
                        GatesStudentActivity.actionStart(getActivity());
                    } else if ("1".equals(mIsCanEnterDoor.getIsShowMobilePay())) {
                        showOrderDialog();
                    } else {
                        MaterialResultDialogUtil.showDialog(getActivity(), mIsCanEnterDoor.getCannotUseTip(), "确定");
                    }
                } else {
                    MaterialResultDialogUtil.showDialog(getActivity(), mIsCanEnterDoor.getCannotUseTip(), "确定");
                }
                break;
            case FUNC_TYPE_GET_SCHOOL_ID:
                Bundle schoolData = msg.getData();
                String pushAlias = RequestUtil.getRoleType() + "_" + RequestUtil.getRoleId();
                // schoolId has a default for a reply without it; the school tag is added, and the
                // whole tag set goes to JPush together with the alias.
                String schoolId = schoolData.getString("schoolId", "");
                mTags.add("schoolid_" + schoolId);
                JPushHelper.setAliasAndTags(getActivity(), pushAlias, mTags);
                break;
            default:
                break;

        }
    }


    @Override
    public void onModuleClick(Module module) {
        int id = module.getId();
    }

    /**
     * Teachers open the notice screen directly with the notice count. Students must pass
     * functionValidate first, and mModuleNumber is set before the call because the request sends
     * it and the reply reads it.
     */
    private void notification() {
        if (RoleServ.getInstance().getYxt().getRoleType().equals("1")) {
            Intent intent = new Intent(getActivity(), NoticeTeaRoleActivity.class);
            intent.putExtra("noticeCount", mNewMessageCount.getNotice());
            startActivity(intent);
        } else {
            //学生用户也要验证
            mModuleNumber = MODULE_NUMBER_NOTIFICATION;
            functionValidate();
        }
    }

    /**
     * Teachers open the published homework screen with the homework and unchecked English counts
     * as Left and Right; students go through functionValidate with the homework module number.
     */
    private void homework() {
        if (RoleServ.getInstance().getYxt().getRoleType().equals("1")) {
            Intent intent = new Intent(getActivity(), HomeWorkPublishedFragmentActivity.class);
            intent.putExtra("Left", mNewMessageCount.getHomework());
            intent.putExtra("Right", mNewMessageCount.getUncheckEngHomework());
            startActivity(intent);
        } else {
            //学生用户也要验证
            mModuleNumber = MODULE_NUMBER_HOMEWORK;
            functionValidate();
        }
    }

    /**
     * The parser needs result in the reply, because getString throws without it; state and
     * isCanEnter are copied only when present. The request goes out at version 2_0_0 with the
     * current mModuleNumber.
     */
    public void functionValidate() {
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle data = new Bundle();
                data.putString("result", jsonObject.getString("result"));
                if (jsonObject.has("state")) {
                    String state = jsonObject.getString("state");
                    data.putString("state", state);
                }
                if (jsonObject.has("isCanEnter")) {
                    data.putString("isCanEnter", jsonObject.getString("isCanEnter"));
                }
                return data;
            }

        };
        RequestUtil.getRequestWithVersionErrorData(weakRequestHandler, "functionValidate/check",
                "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                        + "','mobile':'" + RequestUtil.getRoleMobile(getActivity()) + "','moduleNumber':'" + mModuleNumber + "'}"
                , "2_0_0"
                , FUNC_TYPE_FUNCTION_VALIDATE, listener);
    }

    /**
     * The verify button opens authentication with type 2 for notices or 3 for homework under
     * request code 0, which onActivityResult handles; cancel or a touch outside only closes the
     * dialog.
     */
    public void showValidateDialog() {
        final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());
        mMaterialDialog.setTitle("信息验证")
                .setMessage("为了确保您的家校互动信息安全，您需定期验证信息")
                .setPositiveButton("验证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), EduPaymentAuthenticationActivity.class);
                        if (mModuleNumber == MODULE_NUMBER_NOTIFICATION) {
                            intent.putExtra("type", 2);
                        } else if (mModuleNumber == MODULE_NUMBER_HOMEWORK) {
                            intent.putExtra("type", 3);
                        }
                        startActivityForResult(intent, 0);
                        mMaterialDialog.dismiss();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        })
                .setCanceledOnTouchOutside(true)
                .show();
    }

    /**
     * Opens tuition payment for the role, after recording when the module was last opened.
     */
    private void eduPayment() {
        // The current date is stored under a key prefixed with this role's sole id, and then the
        // counts are requested again so the tuition badge is fetched anew.
        SPUtils.put(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "LAST_TUITION_FEE_TIME", DateUtil.getNowDate());
        mHomePageHelper.getNewMessageCount(FUNC_TYPE_NEW_MESSAGE_COUNT);
        // 学生
        if ("2".equals(RequestUtil.getRoleType())) {
            EduPaymentStuActivity.actionStart(getActivity());
        } else {        // 教师
            // Teachers need TeaIdentityHelper to be initialized. If it is not, it is initialized
            // and on success eduPayment runs again; that call takes the initialized branch and
            // repeats the date write and the count request.
            if (TeaIdentityHelper.isInitialized()) {
                if (TeaIdentityHelper.canEnterEduPayment()) {
                    EduPaymentTeacherActivity.actionStart(getActivity());
                } else {
                    MaterialResultDialogUtil.showDialog(getActivity(), "抱歉，该内容暂时无法查看，如需帮助，请联系电话：5550100", "确定", null);
                }
            } else {
                RequestUtil.showDialog(getActivity(), "正在加载...");
                TeaIdentityHelper.initialize(new TeaIdentityHelper.GetIdentityListener() {
                    @Override
                    public void onSucc() {
                        RequestUtil.disDialog();
                        eduPayment();
                    }

                    @Override
                    public void onFail() {
                        RequestUtil.disDialog();
                        Toast.makeText(getActivity(), "获取身份信息失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }


    /**
     * The camera role check answers as FUNC_TYPE_CAMERA_CHECK_ROLE, which picks the camera screen.
     */
    private void schoolLive() {
        mHomePageHelper.initCheckCameraRoleRequest(FUNC_TYPE_CAMERA_CHECK_ROLE);
    }

    /**
     * Teachers check gate management rights and other roles check student gate access; both call
     * the same endpoint, but at different versions and reading different fields.
     */
    private void entranceExamination() {
        if ("1".equals(RequestUtil.getRoleType())) {
            initShowSecurityRequest();
        } else {
            getIsCanEnterDoor();
        }
    }

    /**
     * The parser keeps the whole reply in mIsCanEnterDoor and returns an empty Bundle, so the
     * handler reads the field rather than the message data.
     */
    private void getIsCanEnterDoor() {
        String jsonStr = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle data = new Bundle();
                mIsCanEnterDoor = new IsCanEnterDoor(jsonObject.toString());
                return data;
            }
        };
        RequestUtil.getRequestVersionData(weakRequestHandler, "pingantong/checkSchoolIsPatByRole", jsonStr, "2_0_0", FUNC_TYPE_GET_IS_CAN_ENTER_DOOR, listener);
    }

    /**
     * Shown when a student cannot use the gate yet but mobile payment is offered; ordering opens
     * OneCardOrderActivity.
     */
    private void showOrderDialog() {
        new TypeADialog(getActivity())
                .setTitleText("提示")
                .setContentText("您好！您尚未订购“一卡通”服务，如需订购，请点击“立即订购”。")
                .setPositiveButton("立即订购", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getActivity(), OneCardOrderActivity.class));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Unversioned call whose parser needs a state key and passes it on as State.
     */
    private void initShowSecurityRequest() {
        String jsonStr = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                String result = jsonObject.getString("state");
                Bundle data = new Bundle();
                data.putString("State", result);
                return data;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "pingantong/checkSchoolIsPatByRole", jsonStr, FUNC_TYPE_SHOW_MESSAGE_SECURITY, listener);
    }

    private void housemaster() {
        if ("1".equals(RequestUtil.getRoleType())) {
            initCheckOpenRequest(FUNC_TYPE_CHECK_OPEN_DORMITORY);
        } else {
            initCheckOpenRequest(FUNC_TYPE_CHECK_OPEN_DORMITORY_STUDENT);
        }
    }

    /**
     * isOpen and state are required. The manager flags are read only when both keys are present,
     * otherwise both stay 0; a missing isCanUse defaults to 0, which the student branch treats as
     * unusable and answers with the default tip.
     */
    public void initCheckOpenRequest(int functionCode) {
        String jsonStr = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                String isOpen = jsonObject.getString("isOpen");
                String result = jsonObject.getString("state");
                String isManager = "0";
                String isDormManager = "0";
                if (jsonObject.has("isManager") && jsonObject.has("isDormManager")) {
                    isManager = jsonObject.getString("isManager");
                    isDormManager = jsonObject.getString("isDormManager");
                }
                String isCanUse = "0";
                String isShowOrder = "0";
                String cannotUseTip = "您的宿管通体验期已过，如有疑问，详询5550100";
                if (jsonObject.has("isCanUse")) {
                    isCanUse = jsonObject.getString("isCanUse");
                }
                if (jsonObject.has("isShowOrder")) {
                    isShowOrder = jsonObject.getString("isShowOrder");
                }
                if (jsonObject.has("cannotUseTip")) {
                    cannotUseTip = jsonObject.getString("cannotUseTip");
                }
                Bundle data = new Bundle();
                data.putString("isOpen", isOpen);
                data.putString("isManager", isManager);
                data.putString("isDormManager", isDormManager);
                data.putString("isCanUse", isCanUse);
                data.putString("isShowOrder", isShowOrder);
                data.putString("cannotUseTip", cannotUseTip);
                data.putString("state", result);
                return data;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "pingantong/isOpen", jsonStr, functionCode, listener);
    }

    private void announcement() {
        startActivity(new Intent(getActivity(), AnnouncementActivity.class));
    }

    private void activity() {
        startActivity(new Intent(getActivity(), CompetitionActivity.class));
    }


    /**
     * Role type 1 opens the teacher English screen; any other role opens the student one.
     */
    private void englishLearn() {
        if ("1".equals(RequestUtil.getRoleType())) {
            startActivity(new Intent(getActivity(), EnglishLearnTeaActivity.class));
        } else {
            startActivity(new Intent(getActivity(), EnglishLearnStuActivity.class));
        }
    }

    /**
     * Cached dictionary response for the course module, set only after isAvailableDict passes;
     * ifEncryptBelraDor keeps the last encryption answer and is passed along with it.
     */
    private String mDictsBelraDor;
    public boolean ifEncryptBelraDor;

    /**
     * Opens in two steps: with a cached dictionary it starts the screen at once; otherwise it asks
     * whether encryption is on, fetches the dictionary at version 1.1 with that flag, and the
     * FUNC_TYPE_GET_DICTS_FINE_COURSE case caches the answer and calls this again.
     */
    private void belraDor() {
        if (!TextUtils.isEmpty(mDictsBelraDor)) {
            BelraDorActivity.actionStart(getActivity(), mDictsBelraDor, ifEncryptBelraDor);
            return;
        }
        RequestUtil.showDialog(getActivity(), "正在加载...");
        EncryptHelper encryptHelper = new EncryptHelper(new EncryptHelper.EncryptListener() {
            @Override
            public void onSuccess(boolean ifEncrypt) {
                ifEncryptBelraDor = ifEncrypt;
                String jsonStr = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
                HttpUtil.doRequestWithEncrypt(weakRequestHandler, "lessongroup/getDicts", jsonStr, "1.1", FUNC_TYPE_GET_DICTS_FINE_COURSE, ifEncryptBelraDor, ifEncryptBelraDor);
            }

            @Override
            public void onFailure() {
                RequestUtil.disDialog();
                RequestUtil.Toast(getActivity(), 600);
            }
        });
        encryptHelper.getIfEncrypt();
    }

    private String mDictsDorvoVo;
    public boolean ifEncryptDorvoVo;

    /**
     * Works like belraDor: a cached dictionary opens the screen, otherwise the encryption answer
     * is stored and the dictionary reply, handled as FUNC_TYPE_GET_DICTS_EDU_BROADCAST, calls this
     * method again.
     */
    private void dorvoVo() {
        if (!TextUtils.isEmpty(mDictsDorvoVo)) {
            DorvoVoActivity.actionStart(getActivity(), mDictsDorvoVo, ifEncryptDorvoVo);
            return;
        }
        RequestUtil.showDialog(getActivity(), "正在加载...");
        EncryptHelper encryptHelper = new EncryptHelper(new EncryptHelper.EncryptListener() {
            @Override
            public void onSuccess(boolean ifEncrypt) {
                ifEncryptDorvoVo = ifEncrypt;
                String jsonStr = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
                // This request is sent without the encryption flag. ifEncryptDorvoVo is only
                // handed to DorvoVoActivity when it starts.
                HttpUtil.doRequest(weakRequestHandler, "edugroup/getDicts", jsonStr, null, FUNC_TYPE_GET_DICTS_EDU_BROADCAST);
            }

            @Override
            public void onFailure() {
                RequestUtil.disDialog();
                RequestUtil.Toast(getActivity(), 600);
            }
        });
        encryptHelper.getIfEncrypt();
    }

    /**
     * True only for a JSON object whose result is success; null, text that is not JSON, and other
     * results give false, since any exception while parsing is caught.
     */
    private boolean isAvailableDict(String responseDict) {
        try {
            JSONObject object = new JSONObject(responseDict);
            return object.has("result") && "success".equals(object.getString("result"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Role type 2 opens the student card screen and any other the teacher one; both receive the
     * current counts.
     */
    private void pelviZa() {
        if ("2".equals(RequestUtil.getRoleType())) {
            PelviZaStuActivity.actionStart(getActivity(), mNewMessageCount);
        } else {
            PelviZaTeaActivity.actionStart(getActivity(), mNewMessageCount);
        }
    }

    private void cloudStudent() {
        Intent intent = new Intent(getActivity(), YunXiaoShengOauthActivity.class);
        startActivity(intent);
    }

    private void microEdu() {
        startActivity(new Intent(getActivity(), MicroEduActivity.class));
    }


    /**
     * Creates the upgrade helper on demand. Its reply arrives as UPDATE_YOUXUETONG and that case
     * uses this helper, so checkUpdate must run first; onAdHide calls it.
     */
    public void checkUpdate() {
        upgradeHelper = new UpgradeHelper(weakRequestHandler, getActivity(), UPDATE_YOUXUETONG);
        upgradeHelper.checkUpgrade();
    }

    /**
     * Checks in order: an external app link, then a web link, then a module name. Each link needs
     * its flag set to 1 and a non-empty url; the external link starts in a new task and a launch
     * failure is printed. Unknown module names do nothing.
     */
    @Override
    public void jumpFromAd(Advertisement advertisement) {
        if (advertisement != null) {

            if ("1".equals(advertisement.getIsJumpToOtherApp()) && !TextUtils.isEmpty(advertisement.getUrl())) {
                try {
                    //跳转其它APP
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(advertisement.getUrl()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("1".equals(advertisement.getIsJump()) && !TextUtils.isEmpty(advertisement.getUrl())) {
                //跳转网址
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(advertisement.getUrl());
                intent.setData(content_url);
                startActivity(intent);
            } else if (!TextUtils.isEmpty(advertisement.getModuleName())) {
                //模块跳转
                String module = advertisement.getModuleName();
                if ("schoolLive".equals(module)) {//校园直播
                    schoolLive();
                } else if ("schoolActivity".equals(module)) {//活动
                    activity();
                } else if ("schoolAnnouncement".equals(module)) {//公告
                    announcement();
                } else if ("schoolCard".equals(module)) {//一卡通
                    pelviZa();
                } else if ("schoolExeclesson".equals(module)) {
                    belraDor();
                } else if ("educationPay".equals(module)) {//教育缴费
                    eduPayment();
                } else if ("dorvovo".equals(module)) {//教育直播
                    dorvoVo();
                } else if ("ttl".equals(module)) {
                    englishLearn();
                } else if ("microEdu".equals(module)) {
                    microEdu();
                }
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

    /**
     * Shared by both module grids and dispatched on module id; these ids match those whose badges
     * FUNC_TYPE_NEW_MESSAGE_COUNT sets. A null module or an id not listed does nothing.
     */
    @Override
    public void onItemClick(View view, int position, Module module) {
        if (module == null) {
            return;
        }
        int id = module.getId();
        switch (id) {
            case 101:
                homework();
                break;
            case 102:
                notification();
                break;
            case 103:
                schoolLive();
                break;
            case 213:
                englishLearn();
                break;
            case 503:
                activity();
                break;
            case 504:
                announcement();
                break;
            case 505:
                entranceExamination();
                break;
            case 507:
                eduPayment();
                break;
            case 508:
                pelviZa();
                break;
            case 601:
                belraDor();
                break;
            case 602:
                dorvoVo();
                break;
            case 603:
                cloudStudent();
                break;
            case 801:
                microEdu();
                break;
            default:
                break;
        }
    }
}
