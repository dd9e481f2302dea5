/*
 * Shows a teacher's contacts on two swipeable pages: students grouped by class (`groups`) and
 * teachers grouped by department (`groups2`), both loaded from the local database. Each page has a
 * horizontal class strip, a collapsible grid of the same classes and an alphabetical contact list,
 * and all three follow the shared selection index `groupPosition` or `groupPosition2`. A banner
 * counts people still to invite for the selected class. It comes from database rows when they were
 * fetched today, or from an `invite/getNeedInvitePerson` request otherwise, and a per-class
 * preference flag hides it after the user closes it. Network and roster results come back through
 * `handler` as message keys handled in `handlerPacketMsg`. In `onCreateView`, `InitViewPager` must
 * run before `initDataStu`/`initDataTea`, because those attach adapters to views it creates.
 */
package com.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.activity.contact.onRefreshHorizontal;
import com.app.activity.profile.NewProfileActivity;
import com.app.bean.GradeClass;
import com.app.bean.HeadMaster;
import com.app.bean.Student;
import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakReferenceHandler;
import com.app.packet.process.ClassInfoTask;
import com.app.packet.process.FriendTask;
import com.app.util.DataBaseYxtUtil;
import com.app.util.DisplayUtil;
import com.app.util.HandlerMsg;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.altavio.dao.impl.GetGroupsList;
import com.altavio.dao.impl.GetGroupsListImpl;
import com.altavio.dao.util.HeadMasterDB;
import com.altavio.dao.util.UserNeedInvitedDB;
import com.altavio.frm.youxuetongs.add.AddStuActivity;
import com.altavio.youxuetong.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zalterix.moments.activity.groupchat.GroupChatListActivity;
import com.zalterix.moments.activity.groupchat.GroupChooseDialogFragment;
import com.zalterix.moments.activity.manage.ClassChangeQRCardActivity;
import com.zalterix.moments.activity.manage.InviteActivity;
import com.zalterix.moments.activity.manage.MyClass;
import com.zalterix.moments.adapter.ClassQrGridViewAdapter;
import com.zalterix.moments.adapter.ContacterAdapter;
import com.zalterix.moments.adapter.DepartGridViewAdapter;
import com.zalterix.moments.adapter.RecyclerViewAdapter;
import com.zalterix.moments.entity.ItemClass;
import com.zalterix.moments.entity.ItemInvite;
import com.zalterix.moments.entity.User;
import com.zalterix.moments.util.PinyinUtil;
import com.zalterix.moments.widget.BasePopupWindow;
import com.zalterix.moments.widget.MyGridView;
import com.zalterix.moments.widget.MyRecyclerView;
import com.zalterix.moments.widget.Sidebar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsTeacherFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, View.OnClickListener, onRefreshHorizontal {

    /**
     * Public result code 10005; a different value from `Activity.RESULT_OK` (-1), and
     * `onActivityResult` below tests for 10004 instead.
     */
    public static final int RESULT_OK = 10005;

    /**
     * Suffix of the preference key `"INVITE_TIME" + roleId + roleType + INVITE_TIME_TEA`, which
     * holds the last day the invite list was fetched, as a yyyy-MM-dd string.
     */
    private static final String INVITE_TIME_TEA = "INVITE_TIME_TEA";
    /**
     * Receive type stored on invites built from the `listStu` array; it is also part of each
     * invite's id.
     */
    private static final String RECEIVE_TYPE_STU = "2";
    /**
     * Receive type for invites built from `listTea`; with the student value it keeps ids from the
     * two arrays apart when the receiveId is the same.
     */
    private static final String RECEIVE_TYPE_TEA = "1";
    /**
     * Suffix of per-class flags keyed `roleId + roleType + className + INVITE_NEW_VERSION`; true
     * means the user closed the banner for that class. `onCreateView` resets every flag to false,
     * so a closed banner returns when the view is next created.
     */
    private static final String INVITE_NEW_VERSION = "INVITE_NEW_VERSION";
    /**
     * Local source of class and department groups, queried again on each roster update.
     */
    private GetGroupsList getGroupsList;
    /**
     * Reads head-master class rows; `isHeadMaster` is true when at least one row exists, and it is
     * recomputed on message 1001.
     */
    private HeadMasterDB headMasterDB;
    private boolean isHeadMaster;

    private View rootView;

    private ViewPager viewPager;//页卡内容
    private List<View> views;// Tab页面列表
    private View fragContactStu;
    private View fragContactTea;
    private ListView listView;
    private ListView listView2;
    private SwipeRefreshLayout mSwipeLayout;
    private SwipeRefreshLayout mSwipeLayout2;
    private MyGridView departStuGridView;
    private LinearLayout lyDepartStu;
    private MyGridView departTeaGridView;
    private LinearLayout lyDepartTea;
    private MyRecyclerView hListView;
    private MyRecyclerView hListView2;
    private ContacterAdapter contacterAdapter;
    private RecyclerViewAdapter gradeClassListviewAdapter;
    private DepartGridViewAdapter departStuGridViewAdapter;
    private ContacterAdapter contacterAdapter2;
    private RecyclerViewAdapter gradeClassListviewAdapter2;
    private DepartGridViewAdapter departTeaGridViewAdapter;
    private TextView tv_total;
    private TextView tv_total2;
    private TextView tvGroupName;
    private TextView tvGroupName2;
    private TextView tv_unread;
    private List<User> contactList;
    private List<User> contactList2;
    private List<GradeClass> groups;
    private List<GradeClass> groups2;
    private List<ItemClass> gradeClasslist;
    private List<ItemClass> gradeClasslist2;
    private List<Object> horizontalList = new ArrayList<Object>();
    private List<Object> horizontalList2 = new ArrayList<Object>();
    private ImageView imgViewUpStu;
    private ImageView imgViewUpTea;
    private Sidebar sidebar;
    private Sidebar sidebar2;
    /**
     * Class index of the most recent invite request; `LOAD_INVITE_COMPLETE` uses it to name the
     * class in the banner text, so a newer request overwrites it before the older response lands.
     */
    private int mPostiton;
    /**
     * Selected index into `groups` and `gradeClasslist`, changed by strip and grid clicks and kept
     * across roster reloads; `groupPosition2` plays the same role for `groups2`.
     */
    private int groupPosition;
    private int groupPosition2;
    /**
     * Width of one tab cursor step, set to a third of the screen width, and used both as the
     * cursor's width and as its x step per page.
     */
    private int offset = 0;
    /**
     * Page the cursor currently sits over; the start point of the next cursor animation.
     */
    private int currIndex = 0;
    private LayoutInflater infalter;
    private boolean hidden;
    private ImageView imageView;
    /**
     * Receives results for requests started here; the keys passed with each request are the cases
     * of `handlerPacketMsg`.
     */
    private WeakReferenceHandler handler = new WeakReferenceHandler(this);
    /**
     * True when the stored fetch day is not today; it is set only in `onCreateView`, so for that
     * whole view lifetime every class selection refetches invites instead of using database rows.
     */
    private boolean isFirst;
    /**
     * Replaced wholesale by the invite parser and by database reads; `onCreateView` sets both
     * arrays to empty lists so the handler loops never see null before the first response.
     */
    private ArrayList<ItemInvite> inviteArray = null; // 教师邀请列表  存到 数据库里面  通过 classid来获取
    private ArrayList<ItemInvite> inviteTeaArray = null; // 教师邀请列表  存到 数据库里面  通过 classid来获取
    private boolean isOperated; // 该 班级  是否  做了  操作 （发送，取消操作）
    private boolean isOperated2; // 该 班级  是否  做了  操作 （发送，取消操作）
    /**
     * `time` is the stored fetch day and `currentTime` is today, both yyyy-MM-dd; equal strings
     * mean the list was already fetched today.
     */
    private String time;
    private String currentTime;
    private RelativeLayout relativeLayoutInvite;
    private TextView txtHint;
    private TextView txtSeeDetails;
    private ImageView imgClose;
    private UserNeedInvitedDB db;   //  所有班级  学生  老师 邀请的 集合
    /**
     * Invites currently behind the banner; it is the list passed to `InviteActivity` and the list
     * written to `db` when a response arrives.
     */
    private ArrayList<ItemInvite> inviteList = new ArrayList<ItemInvite>();
    private BasePopupWindow popupWindow;
    private TopNavigationBar mTopbar;
    private ClassQrGridViewAdapter mAdapter;
    /**
     * Classes returned by `teacher/class/find`; null until the response is parsed, which is why
     * the QR button checks it first.
     */
    private List<MyClass> tempArray;
    private RelativeLayout relativeLayoutContactTeaRole;
    private ImageView imgArrowRight2;
    private ImageView imgArrowRight;
    private RadioButton rbStu, rbTea;
    private GroupChooseDialogFragment dialogFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager attaches the returned `rootView`.
        rootView = inflater.inflate(R.layout.activity_contacts_role_tea, container, false);
        // Day precision is enough: two opens on the same calendar day produce equal strings, and
        // the next day differs.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        currentTime = simpleDateFormat.format(new Date());
        // An empty default means nothing was stored yet, which sends control to the fetch branch
        // at the end of this method.
        time = (String) SPUtils.get(getActivity(), "INVITE_TIME" + RequestUtil.getRoleId() + RequestUtil.getRoleType() + INVITE_TIME_TEA, "");
        db = new UserNeedInvitedDB(getActivity());
        TopNavigationBar topNavigationBar = (TopNavigationBar) rootView.findViewById(R.id.topbar);
        // The left button is hidden and its listener does nothing, so the top bar shows only the
        // title and the QR action.
        topNavigationBar.getLeftButton().setVisibility(View.GONE);
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        topNavigationBar.getRightImageButton().setVisibility(View.VISIBLE);
        // The right button opens the class QR picker, which needs the class list from
        // `initClassQrRequestData`.
        topNavigationBar.getRightImageButton().setImageResource(R.drawable.ms_icon_class_change_qr);
        topNavigationBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the class request answers, or when the teacher has no classes, a toast
                // replaces the popup so the picker never opens with an empty grid.
                if (tempArray == null || tempArray.size() == 0) {
                    Toast.makeText(getActivity(), "当前身份暂无班级", Toast.LENGTH_SHORT).show();
                    return;
                }
                initPopuptWindow();
            }
        });
        relativeLayoutContactTeaRole = (RelativeLayout) rootView.findViewById(R.id.ly_contacts_role_tea);
        groups = new ArrayList<>();
        groups2 = new ArrayList<>();
        // The handler is registered before the query so the roster result is delivered here as
        // `ROSTER_CONCERN_REVICE`.
        FriendTask.getInstance().setHandler(handler);
        FriendTask.getInstance().queryConcern(true);
        mTopbar = (TopNavigationBar) rootView.findViewById(R.id.topbar);
        rootView.findViewById(R.id.img_add_stu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent _i = new Intent(getActivity(), AddStuActivity.class);
                getActivity().startActivity(_i);
            }
        });
        viewPager = (ViewPager) rootView.findViewById(R.id.vPager);
        rbStu = (RadioButton) rootView.findViewById(R.id.rb_stu);
        rbTea = (RadioButton) rootView.findViewById(R.id.rb_tea);
        imageView = (ImageView) rootView.findViewById(R.id.cursor);
        // Example: a 1080 px wide screen gives offset 360, so the cursor is 360 px wide and rests
        // at x=0 for students and x=360 for teachers.
        offset = DisplayUtil.getDisplayMetrics().widthPixels / 3;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(offset, DisplayUtil.dip2px(2.0F));
        imageView.setLayoutParams(layoutParams);
        // Each radio button carries its page index, and `MyOnClickListener` switches to that page
        // and refreshes the banner.
        rbStu.setOnClickListener(new MyOnClickListener(0));
        rbTea.setOnClickListener(new MyOnClickListener(1));
        // Creates both pages and their views; `initDataStu` and `initDataTea` below assume these
        // views exist.
        InitViewPager();
        getGroupsList = new GetGroupsListImpl(DataBaseYxtUtil.getmCtx());
        headMasterDB = new HeadMasterDB(DataBaseYxtUtil.getmCtx());
        headMasters = new ArrayList<>();
        // The replaced list decides `isHeadMaster` below; 1 or more rows means true.
        headMasters = headMasterDB.getHeadMasterClass();
        if (headMasters.size() >= 1) {
            isHeadMaster = true;
        } else {
            isHeadMaster = false;
        }
        // The first list backs the student page and the second the teacher page; the arguments
        // only select which set the database returns.
        ArrayList<GradeClass> groupsList = getGroupsList.getGroupsList(1, 2);
        ArrayList<GradeClass> groupsList2 = getGroupsList.getGroupsList(1, 1);
        // Both lists are replaced only when both loads return non-null; otherwise both stay empty
        // from their creation above.
        if (groupsList != null && groupsList2 != null) {
            groups.clear();
            groups2.clear();
            groups.addAll(groupsList);
            groups2.addAll(groupsList2);
            // Clears the closed flag for every class name of both pages, so each new view starts
            // with banners allowed; classes sharing a name share one flag.
            if (groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    SPUtils.put(getActivity(), RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(i).getGradeClass() + INVITE_NEW_VERSION, false);
                }
            }
            if (groups2.size() > 0) {
                for (int i = 0; i < groups2.size(); i++) {
                    SPUtils.put(getActivity(), RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups2.get(i).getGradeClass() + INVITE_NEW_VERSION, false);
                }
            }
        }
        txtHint = (TextView) rootView.findViewById(R.id.txt_hint);
        txtSeeDetails = (TextView) rootView.findViewById(R.id.txt_see_details);
        relativeLayoutInvite = (RelativeLayout) rootView.findViewById(R.id.rl_invite);
        imgClose = (ImageView) rootView.findViewById(R.id.img_close);
        // Returning true consumes every touch on the banner so it does not fall through to the
        // list underneath.
        relativeLayoutInvite.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written for the class selected on the visible page, so only that
                // class stays hidden when it is selected again.
                if (viewPager.getCurrentItem() == 0) {
                    SPUtils.put(getActivity(), RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(groupPosition).getGradeClass() + INVITE_NEW_VERSION, true);
                } else if (viewPager.getCurrentItem() == 1) {
                    SPUtils.put(getActivity(), RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups2.get(groupPosition2).getGradeClass() + INVITE_NEW_VERSION, true);
                }
                relativeLayoutInvite.setVisibility(View.GONE);
            }
        });
        txtSeeDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets `isTea` and either `classId` or `departmentId` for the
                // visible page, plus the current `inviteList`; the result is handled in
                // `onActivityResult`.
                Intent intent = new Intent(getActivity(), InviteActivity.class);
                Bundle bundle = new Bundle();
                if (viewPager.getCurrentItem() == 0) {
                    intent.putExtra("isTea", false);
                    intent.putExtra("classId", groups.get(groupPosition).getId());
                } else if (viewPager.getCurrentItem() == 1) {
                    intent.putExtra("isTea", true);
                    intent.putExtra("departmentId", groups2.get(groupPosition2).getId());
                }
                bundle.putSerializable("inviteArray", inviteList);
                intent.putExtra("isMsg", false);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        });
        // Fills the adapters from the groups just loaded, selecting the first class on each page.
        initDataStu();
        initDataTea();
        // Empty non-null arrays protect the `size()` checks in the click handlers and
        // `handlerPacketMsg` until a response or database read replaces them.
        inviteArray = new ArrayList<>();
        inviteTeaArray = new ArrayList<>();
        // Passes 1, the value of `LOAD_CLASS_QR_COMPLETE`; `tempArray` is filled inside the parse
        // callback itself.
        initClassQrRequestData(1);
        // Same day: the banner is rebuilt from database rows of the first class only. Example: 3
        // stored rows show the banner with a count of 3, and 0 rows hide it.
        if (!time.equals("") && time.equals(currentTime)) {
            isFirst = false;
            if (groups.size() > 0) {
                inviteArray = db.getUserInvites(groups.get(0).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
            }
            inviteList.clear();
            inviteList.addAll(inviteArray);
            if (inviteList.size() > 0) {
                relativeLayoutInvite.setVisibility(View.VISIBLE);
                txtHint.setText(groups.get(0).getGradeClass() + "还有" + inviteArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
            } else {
                relativeLayoutInvite.setVisibility(View.GONE);
            }
        } else {
            // New day or first run: today is stored, the first class's rows are cleared and a
            // fresh request for position 0 is sent; the banner is set when `LOAD_INVITE_COMPLETE`
            // arrives.
            isFirst = true;
            SPUtils.put(getActivity(), "INVITE_TIME" + RequestUtil.getRoleId() + RequestUtil.getRoleType() + INVITE_TIME_TEA, currentTime);
            if (groups.size() > 0) {
                db.clearClass(groups.get(0).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
            }
            initInviteListDataRequest(LOAD_INVITE_COMPLETE, 0);
        }
        return rootView;
    }

    /**
     * Requests the classes this teacher teaches; the parse callback builds `tempArray` and returns
     * no bundle, so the message itself carries no data.
     */
    public void initClassQrRequestData(int loadClassQrComplete) {
        String _method = "teacher/class/find";
        String _version = "3_0_0";
        String _params = "{'teacherId':'" + RequestUtil.getRoleId() + "'}";
        RequestUtil.ParseJsonInterfaceListener _parse = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject response) throws Exception {
                // A `tokenValid` of "0" is treated as an expired session: the `state` text is
                // shown, the application's `tokenValid()` is called, and `tempArray` is left as it
                // was.
                if (response.has("tokenValid") && "0".equals(response.getString("tokenValid"))) {
                    if (response.has("state")) {
                        String errorString = response.getString("state");
                        Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
                        MyApplication.getInstance().tokenValid();
                    }
                } else {
                    // Replaced even when `classInfo` is absent, which leaves an empty list and
                    // makes the QR button show its no-class toast.
                    tempArray = new ArrayList<MyClass>();
                    if (response.has("classInfo")) {
                        JSONArray _array = response.getJSONArray("classInfo");
                        for (int i = 0; i < _array.length(); i++) {
                            JSONObject _jb = _array.getJSONObject(i);
                            MyClass mc = new MyClass();
                            // `getInt`/`getString` throw `JSONException` when a field is missing;
                            // `onParse` declares `throws Exception`, so parsing stops at the first
                            // bad entry.
                            mc.setId(_jb.getInt("id"));
                            mc.setCode(_jb.getString("code"));
                            mc.setCourse(_jb.getString("course"));
                            mc.setName(_jb.getString("name"));
                            mc.setIsMaster(_jb.getInt("isMaster"));
                            mc.setStudentCount(_jb.getInt("studentCount"));
                            tempArray.add(mc);
                        }
                    }
                }
                return null;
            }
        };
        // The account string is the role mobile and the session token joined by an underscore.
        String account = RequestUtil.getRoleMobile(getActivity()) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(handler, _method, _params, _version, account, loadClassQrComplete, _parse);
    }

    /**
     * The window object is reused, but its content and adapter are rebuilt on every call, so
     * checks made in an earlier opening are not kept.
     */
    public void initPopuptWindow() {
        if (popupWindow == null) {
            popupWindow = new BasePopupWindow(getActivity());
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.ms_popwindow_class_qr_tea, null, false);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(false);
        // Focusable with outside touches disabled, so the popup is closed only through its close
        // or confirm buttons.
        popupWindow.setFocusable(true);
        ImageView imgClosePopup = (ImageView) view.findViewById(R.id.img_close);
        Button btnSure = (Button) view.findViewById(R.id.btn_sure);
        GridView myGridView = (GridView) view.findViewById(R.id.grid_view_class);
        mAdapter = new ClassQrGridViewAdapter(getActivity(), tempArray);
        myGridView.setAdapter(mAdapter);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the classes whose map value is true; the list order follows the adapter
                // map's iteration order.
                Map<MyClass, Boolean> classMap = mAdapter.getClassMap();
                ArrayList<MyClass> itemClassQrList = new ArrayList<>();
                for (Map.Entry<MyClass, Boolean> entry : classMap.entrySet()) {
                    if (entry.getValue()) {
                        itemClassQrList.add(entry.getKey());
                    }
                }
                // Nothing selected: a toast is shown and the popup stays open.
                if (itemClassQrList.size() == 0) {
                    Toast.makeText(getActivity(), "您还未选择班级", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassChangeQRCardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("itemClassQrList", itemClassQrList);
                intent.putExtras(bundle);
                startActivity(intent);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        imgClosePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // Centred over the fragment's root layout with no offset.
        popupWindow.showAtLocation(relativeLayoutContactTeaRole, Gravity.CENTER, 0, 0);
    }

    /**
     * 初始化学生列表页面
     */
    public void initViewStu() {

        // One manager is captured by the listeners below; it is made horizontal and attached to
        // the strip further down.
        final LinearLayoutManager layoutManager = new LinearLayoutManager((getActivity()));
        mSwipeLayout = (SwipeRefreshLayout) fragContactStu.findViewById(R.id.id_swipe_ly);

        // 监听滑动事件
        mSwipeLayout.setOnRefreshListener(this);

        // 设置主题颜色(设置滑动过程中显示的颜色)
        mSwipeLayout.setColorScheme(
                android.R.color.holo_green_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_dark);
        lyDepartStu = (LinearLayout) fragContactStu.findViewById(R.id.ly_depart);
        departStuGridView = (MyGridView) fragContactStu.findViewById(R.id.gridview);
        imgViewUpStu = (ImageView) fragContactStu.findViewById(R.id.img_arrow_up);
        imgArrowRight = (ImageView) fragContactStu.findViewById(R.id.img_arrow_right);
        // Same id as `lyDepartStu`; tapping the expanded panel's background collapses it through
        // the up arrow's listener.
        LinearLayout lyDepart = (LinearLayout) fragContactStu.findViewById(R.id.ly_depart);
        lyDepart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imgViewUpStu.performClick();
            }
        });

        // A grid pick repeats what a strip pick does: collapse the panel, store the index, rebuild
        // contacts, scroll the strip to it and highlight it, then update the invite banner.
        departStuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                imgViewUpStu.performClick();
                groupPosition = position;
                getContactList(groups.get(groupPosition).getListStu());
                tv_total.setText(String.valueOf(contactList.size()) + "位联系人");
                contacterAdapter.notifyDataSetChanged();
                // `RecyclerView.State` may be null here; the manager only needs the recycler to
                // start the smooth scroll.
                layoutManager.smoothScrollToPosition(hListView, null, groupPosition);
                gradeClassListviewAdapter.performOnclickItem(groupPosition);
                // A missing flag reads as false, so a class never closed shows its banner.
                isOperated = (Boolean) SPUtils.get(getActivity(), RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(groupPosition).getGradeClass() + INVITE_NEW_VERSION, false);
                inviteArray = db.getUserInvites(groups.get(position).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
                // The closed flag wins over everything. Otherwise a new day, or no stored rows,
                // clears the class and refetches; with stored rows they are shown directly.
                if (isOperated) {
                    relativeLayoutInvite.setVisibility(View.GONE);
                } else if (isFirst || inviteArray.size() == 0) {
                    db.clearClass(groups.get(position).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
                    initInviteListDataRequest(LOAD_INVITE_COMPLETE, position);
                } else {
                    inviteList.clear();
                    inviteList.addAll(inviteArray);
                    if (inviteList.size() > 0) {
                        relativeLayoutInvite.setVisibility(View.VISIBLE);
                        txtHint.setText(groups.get(position).getGradeClass() + "还有" + inviteArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
                    } else {
                        relativeLayoutInvite.setVisibility(View.GONE);
                    }
                }
            }
        });
        // 收起按钮的点击
        imgViewUpStu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lyDepartStu.setVisibility(View.GONE);
            }
        });
        hListView = (MyRecyclerView) fragContactStu
                .findViewById(R.id.hv_grade_list_view);
        layoutManager
                .setOrientation(LinearLayoutManager.HORIZONTAL);
        hListView.setLayoutManager(layoutManager);
        imgArrowRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lyDepartStu.setVisibility(View.VISIBLE);
            }
        });

        // 横向滚动列表的滑动
        hListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                Log.d("test", "StateChanged = " + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                Log.d("test", "onScrolled");
                imgArrowRight.setVisibility(View.VISIBLE);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                myLastVisibleItemPosition = layoutManager
                        .findLastVisibleItemPosition();

                // Example: 5 classes, with index 4 the last visible one, gives 4 + 1 == 5, which
                // counts as the end.
                if (lastVisibleItem + 1 == gradeClassListviewAdapter
                        .getItemCount()) {
                    Log.d("test", "loading executed");
                }

            }
        });
        listView = (ListView) fragContactStu.findViewById(R.id.lst_contacter);
        infalter = LayoutInflater.from(getActivity());
        View headView = infalter.inflate(R.layout.ms_item_contact_list_header,
                null);
        // The header goes in before `initDataStu` calls `setAdapter`; on older Android releases
        // adding a header after `setAdapter` throws.
        listView.addHeaderView(headView);
        RelativeLayout rl_chatroom = (RelativeLayout) headView
                .findViewById(R.id.rl_chatroom);
        tvGroupName = (TextView) headView.findViewById(R.id.tv_group_name);
        rl_chatroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GroupChatListActivity.class);
                Bundle bundle = new Bundle();
                // The group chat screen gets both the class list and the department list read from
                // preferences.
                bundle.putSerializable("GroupClassStu", (Serializable) getGradeClassListStu());
                bundle.putSerializable("GroupClassDepart", (Serializable) getGradeClassListTea());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        View footView = infalter.inflate(
                R.layout.ms_item_contact_list_footer, null);
        listView.addFooterView(footView);
        sidebar = (Sidebar) fragContactStu.findViewById(R.id.sidebar);
        // The sidebar scrolls this list to the letter the user touches.
        sidebar.setListView(listView);
        tv_total = (TextView) footView.findViewById(R.id.tv_total);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions are offset by the header. Example: with 3 contacts, 0 is the
                // header, 1 to 3 map to `contactList` 0 to 2, and 4 is the footer.
                if (position == 0 || position == contactList.size() + 1) {
                } else {
                    Intent intent = new Intent(getActivity(),
                            NewProfileActivity.class);
                    intent.putExtra("AutoId",
                            contactList.get(position - 1).getId());
                    startActivity(intent);

                }
            }
        });

    }

    /**
     * 初始化教师列表页面
     */
    public void initViewTea() {

        // The teacher page mirrors the student page, using `groups2`, `groupPosition2` and the "2"
        // views.
        mSwipeLayout2 = (SwipeRefreshLayout) fragContactTea
                .findViewById(R.id.id_swipe_ly);
        mSwipeLayout2.setOnRefreshListener(this);
        mSwipeLayout2.setColorScheme(
                android.R.color.holo_green_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_dark);
        final LinearLayoutManager layoutManager = new LinearLayoutManager((getActivity()));
        lyDepartTea = (LinearLayout) fragContactTea
                .findViewById(R.id.ly_depart);
        departTeaGridView = (MyGridView) fragContactTea
                .findViewById(R.id.gridview);
        imgViewUpTea = (ImageView) fragContactTea
                .findViewById(R.id.img_arrow_up);
        hListView2 = (MyRecyclerView) fragContactTea.findViewById(R.id.hv_grade_list_view);
        imgArrowRight2 = (ImageView) fragContactTea.findViewById(R.id.img_arrow_right);
        // Same id as `lyDepartTea`; a tap on the panel collapses it.
        LinearLayout lyDepart = (LinearLayout) fragContactTea.findViewById(R.id.ly_depart);
        lyDepart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgViewUpTea.performClick();

            }
        });

        // Department pick from the grid: collapse, select, rebuild contacts, sync the strip, then
        // run the same banner rules as the student grid.
        departTeaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                imgViewUpTea.performClick();
                groupPosition2 = position;
                getContactList2(groups2.get(groupPosition2).getListStu());
                tv_total2.setText(String.valueOf(contactList2.size()) + "位联系人");

                contacterAdapter2.notifyDataSetChanged();
                layoutManager.smoothScrollToPosition(hListView2, null, groupPosition2);
                gradeClassListviewAdapter2.performOnclickItem(groupPosition2);
                isOperated2 = (Boolean) SPUtils.get(getActivity(), RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups2.get(position).getGradeClass() + INVITE_NEW_VERSION, false);
                inviteTeaArray = db.getUserInvites(groups2.get(position).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
                if (isOperated2) {
                    relativeLayoutInvite.setVisibility(View.GONE);
                } else if (isFirst || inviteTeaArray.size() == 0) {
                    db.clearClass(groups2.get(position).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
                    // `initInviteListDataRequest` picks `departmentId` here only because this page
                    // is the visible one when the call is made.
                    initInviteListDataRequest(LOAD_INVITE_COMPLETE, position);
                } else {
                    inviteList.clear();
                    inviteList.addAll(inviteTeaArray);
                    if (inviteList.size() > 0) {
                        relativeLayoutInvite.setVisibility(View.VISIBLE);
                        txtHint.setText(groups2.get(position).getGradeClass() + "还有" + inviteTeaArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
                    } else {
                        relativeLayoutInvite.setVisibility(View.GONE);
                    }
                }

            }
        });
        // 收起按钮的点击
        imgViewUpTea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lyDepartTea.setVisibility(View.GONE);
            }
        });
        layoutManager
                .setOrientation(LinearLayoutManager.HORIZONTAL);
        hListView2.setLayoutManager(layoutManager);
        imgArrowRight2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                lyDepartTea.setVisibility(View.VISIBLE);
            }
        });
        // 横向滚动列表的滑动
        hListView2.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                Log.d("test", "StateChanged = " + newState);


                myLastVisibleItemPosition2 = layoutManager
                        .findLastVisibleItemPosition();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                Log.d("test", "onScrolled");
                imgArrowRight2.setVisibility(View.VISIBLE);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                myLastVisibleItemPosition2 = layoutManager
                        .findLastVisibleItemPosition();
                if (lastVisibleItem + 1 == gradeClassListviewAdapter2
                        .getItemCount()) {
                    Log.d("test", "loading executed");
                }

            }
        });
        // 联系人列表
        listView2 = (ListView) fragContactTea
                .findViewById(R.id.lst_contacter);
        infalter = LayoutInflater.from(getActivity());
        View headView2 = infalter.inflate(R.layout.ms_item_contact_list_header,
                null);
        listView2.addHeaderView(headView2);
        tvGroupName2 = (TextView) headView2.findViewById(R.id.tv_group_name);
        RelativeLayout rl_chatroom2 = (RelativeLayout) headView2
                .findViewById(R.id.rl_chatroom);
        rl_chatroom2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GroupChatListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("GroupClassStu", (Serializable) getGradeClassListStu());
                bundle.putSerializable("GroupClassDepart", (Serializable) getGradeClassListTea());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        View footView2 = infalter.inflate(R.layout.ms_item_contact_list_footer, null);
        listView2.addFooterView(footView2);
        sidebar2 = (Sidebar) fragContactTea.findViewById(R.id.sidebar);
        sidebar2.setListView(listView2);
        tv_total2 = (TextView) footView2.findViewById(R.id.tv_total);
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The same header/footer offset as the student list applies to `contactList2`.
                if (position == 0 || position == contactList2.size() + 1) {
                } else {
                    Intent intent = new Intent(getActivity(),
                            NewProfileActivity.class);
                    intent.putExtra("AutoId", contactList2.get(position - 1).getId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The grid and the strip adapters wrap the same `gradeClasslist2` instance, so
     * `getGradeClassList2` refilling it feeds both once they are notified.
     */
    public void initDataTea() {
        gradeClasslist2 = new ArrayList<ItemClass>();
        departTeaGridViewAdapter = new DepartGridViewAdapter(getActivity(), gradeClasslist2);
        departTeaGridView.setAdapter(departTeaGridViewAdapter);
        gradeClassListviewAdapter2 = new RecyclerViewAdapter(getActivity(), gradeClasslist2);
        hListView2.setAdapter(gradeClassListviewAdapter2);
        // A strip pick stores the index, rebuilds contacts and applies the banner rules; unlike
        // the grid path it does not collapse or scroll.
        gradeClassListviewAdapter2.setOnItemClickLitener(new RecyclerViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                groupPosition2 = position;
                getContactList2(groups2.get(groupPosition2).getListStu());
                tv_total2.setText(String.valueOf(contactList2.size()) + "位联系人");
                contacterAdapter2.notifyDataSetChanged();
                isOperated2 = (Boolean) SPUtils.get(getActivity(), RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups2.get(position).getGradeClass() + INVITE_NEW_VERSION, false);
                if (groups2.size() > 0) {
                    inviteTeaArray = db.getUserInvites(groups2.get(position).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
                }
                if (isOperated2) {
                    relativeLayoutInvite.setVisibility(View.GONE);
                } else if (isFirst || inviteTeaArray.size() == 0) {
                    db.clearClass(groups2.get(position).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
                    initInviteListDataRequest(LOAD_INVITE_COMPLETE, position);
                } else {
                    inviteList.clear();
                    inviteList.addAll(inviteTeaArray);
                    if (inviteList.size() > 0) {
                        relativeLayoutInvite.setVisibility(View.VISIBLE);
                        txtHint.setText(groups2.get(position).getGradeClass() + "还有" + inviteTeaArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
                    } else {
                        relativeLayoutInvite.setVisibility(View.GONE);
                    }

                }
            }
        });

        contactList2 = new ArrayList<User>();
        contacterAdapter2 = new ContacterAdapter(getActivity(),
                R.layout.ms_item_contact_list, contactList2);
        listView2.setAdapter(contacterAdapter2);

        // The first department starts checked and its members are listed, with the footer total
        // set to match.
        if (groups2 != null) {
            getGradeClassList2();
            if (gradeClasslist2.size() > 0) {
                gradeClasslist2.get(0)
                        .setChecked(true);
            }
            if (groups2.size() >= 1) {
                getContactList2(groups2.get(0).getListStu());
            }
            tv_total2.setText(String.valueOf(contactList2.size()) + "位联系人");
            gradeClassListviewAdapter2.notifyDataSetChanged();
            departTeaGridViewAdapter = new DepartGridViewAdapter(getActivity(),
                    gradeClasslist2);
            contacterAdapter2.notifyDataSetChanged();
        }

        if (getListDepart() != null) {
            getListDepart().size();
        }
        // The tab label is set here rather than in the layout.
        rbTea.setText("教师");
    }

    /**
     * The student counterpart of `initDataTea`, built on `gradeClasslist`, `contactList` and
     * `groups`.
     */
    public void initDataStu() {

        gradeClasslist = new ArrayList<ItemClass>();
        departStuGridViewAdapter = new DepartGridViewAdapter(getActivity(), gradeClasslist);
        departStuGridView.setAdapter(departStuGridViewAdapter);

        gradeClassListviewAdapter = new RecyclerViewAdapter(getActivity(), gradeClasslist);
        hListView.setAdapter(gradeClassListviewAdapter);
        // Strip selection for the student page; it writes `groupPosition`, which the close and
        // detail buttons read.
        gradeClassListviewAdapter.setOnItemClickLitener(new RecyclerViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                groupPosition = position;
                getContactList(groups.get(position).getListStu());
                tv_total.setText(String.valueOf(contactList.size()) + "位联系人");
                contacterAdapter.notifyDataSetChanged();
                isOperated = (Boolean) SPUtils.get(getActivity(), RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(position).getGradeClass() + INVITE_NEW_VERSION, false);
                if (groups.size() > 0) {
                    inviteArray = db.getUserInvites(groups.get(position).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
                }
                if (isOperated) {
                    relativeLayoutInvite.setVisibility(View.GONE);
                } else if (isFirst || inviteArray.size() == 0) {
                    db.clearClass(groups.get(position).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
                    initInviteListDataRequest(LOAD_INVITE_COMPLETE, position);
                } else {
                    inviteList.clear();
                    inviteList.addAll(inviteArray);
                    if (inviteList.size() > 0) {
                        relativeLayoutInvite.setVisibility(View.VISIBLE);
                        txtHint.setText(groups.get(position).getGradeClass() + "还有" + inviteArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
                    } else {
                        relativeLayoutInvite.setVisibility(View.GONE);
                    }
                }
            }


        });

        contactList = new ArrayList<User>();
        contacterAdapter = new ContacterAdapter(getActivity(),
                R.layout.ms_item_contact_list, contactList);
        listView.setAdapter(contacterAdapter);

        // Preselects the first class and lists its students, or leaves the list empty when there
        // are no classes.
        if (groups != null) {
            getGradeClassList();
            if (gradeClasslist.size() > 0) {
                gradeClasslist.get(0).setChecked(true);
            }
            if (groups.size() >= 1) {
                getContactList(groups.get(0).getListStu());
            }
            tv_total.setText(String.valueOf(contactList.size()) + "位联系人");
            gradeClassListviewAdapter.notifyDataSetChanged();
            departStuGridViewAdapter = new DepartGridViewAdapter(getActivity(),
                    gradeClasslist);
            contacterAdapter.notifyDataSetChanged();
        }
        rbStu.setText("学生");
    }

    /**
     * Last visible strip positions, written by the scroll listeners.
     */
    private int myLastVisibleItemPosition;
    private int myLastVisibleItemPosition2;

    private void InitViewPager() {

        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        // Both pages inflate the same layout, so ids repeat; every lookup is scoped to
        // `fragContactStu` or `fragContactTea` to keep the two pages apart.
        fragContactStu = mInflater.inflate(R.layout.ms_fragment_contacter, null);
        fragContactTea = mInflater.inflate(R.layout.ms_fragment_contacter, null);
        initViewStu();
        initViewTea();
        views = new ArrayList<View>();
        views.add(fragContactStu);
        views.add(fragContactTea);
        viewPager.setAdapter(new MyViewPagerAdapter(views));
        // Starts on the student page without animation; `currIndex` already matches it.
        viewPager.setCurrentItem(0, false);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Message keys passed with requests; only `LOAD_INVITE_COMPLETE` has a case in
     * `handlerPacketMsg`.
     */
    private static final int LOAD_CLASS_QR_COMPLETE = 1;
    private static final int LOAD_INVITE_COMPLETE = 2;

    /**
     * Handles request results and roster events by `msg.what`: invite lists, roster reload, and
     * head-master class info (1001).
     */
    @Override
    protected void handlerPacketMsg(Message msg) {
        switch (msg.what) {
            // The page visible when the response arrives, not when the request was sent, decides
            // which parsed array fills `inviteList`.
            case LOAD_INVITE_COMPLETE:
                inviteList.clear();
                String text = "";
                if (viewPager.getCurrentItem() == 0) {
                    // For students, a stored row for the same id whose `isInvited` is 1 carries
                    // that mark onto the freshly fetched entry, so a sent invite is not reset to
                    // 0.
                    for (int i = 0; i < inviteArray.size(); i++) {
                        String userId = inviteArray.get(i).getId();
                        if (!db.getUserInvite(userId).equals("")) {
                            if (db.getUserInvite(userId).getIsInvited() == 1) {
                                inviteArray.get(i).setIsInvited(db.getUserInvite(userId).getIsInvited());
                            }
                        }
                    }
                    inviteList.addAll(inviteArray);
                    if (groups != null) {
                        if (groups.size() > 0) {
                            // The class name is used only when `mPostiton` is still in range;
                            // otherwise the hint text stays empty.
                            if (groups.size() > mPostiton) {
                                text = groups.get(mPostiton).getGradeClass() + "还有" + inviteList.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。";
                            }
                        }
                    }
                    if (inviteList != null && inviteList.size() != 0) {
                        relativeLayoutInvite.setVisibility(View.VISIBLE);
                    } else {
                        relativeLayoutInvite.setVisibility(View.GONE);
                    }
                } else if (viewPager.getCurrentItem() == 1) {
                    inviteList.addAll(inviteTeaArray);
                    if (groups2.size() > 0 && groups2.size() > mPostiton) {
                        text = groups2.get(mPostiton).getGradeClass() + "还有" + inviteList.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。";
                    }
                    if (inviteList != null && inviteList.size() != 0) {
                        relativeLayoutInvite.setVisibility(View.VISIBLE);
                    } else {
                        relativeLayoutInvite.setVisibility(View.GONE);
                    }
                }
                // The merged list is stored so later selections on the same day can read it back
                // through `getUserInvites`.
                db.addUserNeedInvited(inviteList);
                txtHint.setText(text);
                break;
            // 联系人数据更新
            case HandlerMsg.ROSTER_CONCERN_REVICE:
                if (getGroupsList == null) {
                    return;
                }
                ArrayList<GradeClass> groupsList = getGroupsList.getGroupsList(1, 2);
                ArrayList<GradeClass> groupsList2 = getGroupsList.getGroupsList(1, 1);
                if (groupsList != null) {
                    groups.clear();
                    groups.addAll(groupsList);
                    getGradeClassList();
                    // After a reload every class item is new and unchecked, so the previous
                    // selection is checked again; an index past the new size leaves nothing
                    // checked.
                    if (gradeClasslist.size() > 0 && groupPosition < gradeClasslist.size()) {
                        gradeClasslist.get(groupPosition).setChecked(true);
                    }
                    if (groups.size() >= 1 && groupPosition < groups.size()) {
                        getContactList(groups.get(groupPosition).getListStu());
                    }
                    tv_total.setText(String.valueOf(contactList.size()) + "位联系人");
                    gradeClassListviewAdapter.notifyDataSetChanged();
                    departTeaGridViewAdapter = new DepartGridViewAdapter(getActivity(),
                            gradeClasslist2);
                    contacterAdapter.notifyDataSetChanged();
                }
                if (groupsList2 != null) {
                    groups2.clear();
                    groups2.addAll(groupsList2);
                    getGradeClassList2();
                    if (gradeClasslist2.size() > 0 && groupPosition2 < gradeClasslist2.size()) {
                        gradeClasslist2.get(groupPosition2).setChecked(true);
                        if (getListDepart() != null) {
                            getListDepart().size();
                        }
                    }
                    if (groups2.size() >= 1 && groupPosition2 < groups2.size()) {
                        getContactList2(groups2.get(groupPosition2).getListStu());
                    }
                    tv_total2.setText(String.valueOf(contactList2.size()) + "位联系人");
                    gradeClassListviewAdapter2.notifyDataSetChanged();
                    departTeaGridViewAdapter.notifyDataSetChanged();
                    contacterAdapter2.notifyDataSetChanged();
                }
                Log.i("ContactTeaRoleActivity", "联系人更新成功！");
                // After the roster update, the class info query is sent through the same handler.
                ClassInfoTask.getInstance().setHandler(handler);
                ClassInfoTask.getInstance().queryClassInfo();
                // Stops the spinner only on the visible page, which is the page whose swipe
                // started the refresh.
                if (viewPager.getCurrentItem() == 0) {
                    mSwipeLayout.setRefreshing(false);
                } else if (viewPager.getCurrentItem() == 1) {
                    mSwipeLayout2.setRefreshing(false);
                }
                // Cancels the 30 second timeout started in `onRefresh`, so no network-error toast
                // follows a successful update.
                timer.cancel();
                break;
            // 班主任班级信息更新
            case 1001:
                if (headMasterDB == null) {
                    return;
                }
                headMasters = headMasterDB.getHeadMasterClass();
                if (headMasters.size() >= 1) {
                    isHeadMaster = true;
                } else {
                    isHeadMaster = false;
                }
                Log.i("ContactTeaRoleActivity", "班主任班级信息获取成功！");
                break;
        }
    }

    /**
     * Required by the `AdapterView` interfaces; each list has its own listener set in
     * `initViewStu` and `initViewTea`.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    /**
     * Serves the two prebuilt page views; each view is its own key object, so `isViewFromObject`
     * is an identity check.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is added at child index 0 and returned as the key that `destroyItem` later
            // removes.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Moves the tab cursor and syncs the radio buttons when the user swipes between pages.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Animates x from `offset * currIndex` to `offset * position`. Example: with offset
            // 360, going from page 0 to page 1 moves the cursor from 0 to 360 over 300 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "x", offset * currIndex, offset * position);
            currIndex = position;
            animator.setDuration(300);
            animator.start();
            if (position == 0) {
                // The click runs `MyOnClickListener`, which refreshes the banner for the new page;
                // its `setCurrentItem` asks for the page already shown, which `ViewPager` ignores,
                // so this does not loop.
                rbStu.performClick();
            } else if (position == 1) {
                rbTea.performClick();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Tab click: switches page without animation, then shows or hides the banner for that page's
     * selected class.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index, false);
            if (viewPager.getCurrentItem() == 0) {
                // With no classes on the page there is nothing to invite, so the banner is hidden.
                if (groups.size() == 0) {
                    relativeLayoutInvite.setVisibility(View.GONE);
                    return;
                }
                isOperated = (Boolean) SPUtils.get(getActivity(), RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(groupPosition).getGradeClass() + INVITE_NEW_VERSION, false);
                if (isOperated) {
                    relativeLayoutInvite.setVisibility(View.GONE);
                } else {
                    // The student tab always reads database rows here; only the teacher tab below
                    // refetches when `isFirst` is set.
                    inviteArray = db.getUserInvites(groups.get(groupPosition).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
                    inviteList.clear();
                    inviteList.addAll(inviteArray);
                    if (inviteList.size() > 0) {
                        relativeLayoutInvite.setVisibility(View.VISIBLE);
                        txtHint.setText(groups.get(groupPosition).getGradeClass() + "还有" + inviteArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
                    } else {
                        relativeLayoutInvite.setVisibility(View.GONE);
                    }
                }
            } else {
                if (groups2.size() == 0) {
                    relativeLayoutInvite.setVisibility(View.GONE);
                    return;
                }
                isOperated2 = (Boolean) SPUtils.get(getActivity(), RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups2.get(groupPosition2).getGradeClass() + INVITE_NEW_VERSION, false);
                if (isOperated2) {
                    relativeLayoutInvite.setVisibility(View.GONE);
                } else if (isFirst) {
                    db.clearClass(groups2.get(groupPosition2).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
                    initInviteListDataRequest(LOAD_INVITE_COMPLETE, groupPosition2);
                } else {
                    inviteTeaArray = db.getUserInvites(groups2.get(groupPosition2).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
                    inviteList.clear();
                    inviteList.addAll(inviteTeaArray);
                    if (inviteList.size() > 0) {
                        relativeLayoutInvite.setVisibility(View.VISIBLE);
                        txtHint.setText(groups2.get(groupPosition2).getGradeClass() + "还有" + inviteTeaArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
                    } else {
                        relativeLayoutInvite.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Daemon timer for the refresh timeout; it is replaced on every refresh.
     */
    private Timer timer = new Timer(true);

    /**
     * A pull to refresh queries the roster again and starts a 30 second watchdog that
     * `handlerPacketMsg` cancels on success.
     */
    @Override
    public void onRefresh() {
        FriendTask.getInstance().queryConcern(true);
        // A cancelled `Timer` cannot schedule again, so the old one is cancelled and a new
        // instance is created for this refresh.
        timer.cancel();
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                // The task runs on the timer thread, so it posts what=1 to a main-thread handler
                // instead of touching views.
                Message message = new Message();
                message.what = 1;
                timerHandler.sendMessage(message);
            }
        };
        timer.schedule(task, 30000);
    }

    /**
     * The horizontal-refresh callback does nothing here.
     */
    @Override
    public void onFresh() {
    }

    /**
     * Created during construction, so it is bound to the main looper and may update views.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // When the timeout fires after the fragment has detached there is no context for
                // the toast, so it is skipped.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "服务器或网络异常", Toast.LENGTH_SHORT)
                        .show();
                if (viewPager.getCurrentItem() == 0) {
                    mSwipeLayout.setRefreshing(false);
                } else if (viewPager.getCurrentItem() == 1) {
                    mSwipeLayout2.setRefreshing(false);
                }
            }
        }
    };

    /**
     * Clearing and refilling the same list keeps the adapters that wrap it valid;
     * `Integer.valueOf` throws `NumberFormatException` for a non-numeric class id.
     */
    private void getGradeClassList() {

        gradeClasslist.clear();
        // 添加老师下面的班级列表
        for (GradeClass _gc : groups) {
            ItemClass _ic = new ItemClass();
            _ic.setId(Integer.valueOf(_gc.getId()));
            _ic.setClassName(_gc.getGradeClass());
            gradeClasslist.add(_ic);
        }
    }

    // 获取学生班级列表
    private List<ItemClass> getGradeClassListStu() {
        List<ItemClass> GradeClassListStu = new ArrayList<>();
        for (GradeClass _gc : groups) {
            ItemClass _ic = new ItemClass();
            _ic.setId(Integer.valueOf(_gc.getId()));
            _ic.setClassName(_gc.getGradeClass());
            GradeClassListStu.add(_ic);
        }
        return GradeClassListStu;
    }

    // 获取教师部门列表
    private List<ItemClass> getGradeClassListTea() {
        String js = (String) SPUtils.get(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "department", "");
        JSONArray departList = null;
        try {
            departList = new JSONObject(js).getJSONArray("lstInfo");
            List<ItemClass> GradeClassListTea = new ArrayList<>();
            for (int i = 0; i < departList.length(); i++) {
                ItemClass _ic = new ItemClass();
                JSONObject jb = departList.getJSONObject(i);
                _ic.setId(Integer.valueOf(jb.getString("dcId")));
                _ic.setClassName(jb.getString("dcNm"));
                GradeClassListTea.add(_ic);
            }
            return GradeClassListTea;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;

        }
    }

    private void getGradeClassList2() {

        gradeClasslist2.clear();
        // 添加老师下面的班级列表
        for (GradeClass _gc : groups2) {
            ItemClass _ic = new ItemClass();
            _ic.setId(Integer.valueOf(_gc.getId()));
            _ic.setClassName(_gc.getGradeClass());
            gradeClasslist2.add(_ic);
        }

    }

    /**
     * Clears first, so a null student list yields an empty contact list rather than the previous
     * class's contacts.
     */
    private void getContactList(List<Student> classStudent) {
        contactList.clear();
        if (classStudent == null) {
            return;
        }
        for (int i = 0; i < classStudent.size(); i++) {
            User user = new User();
            user.setId(classStudent.get(i).getAuto_id());
            user.setUserName(classStudent.get(i).getFullname());
            user.setNick(classStudent.get(i).getFullname());
            user.setAvatar(classStudent.get(i).getImg());
            // The pinyin initials of the full name give the sort key, and their first character
            // gives the sidebar section.
            String headerName = PinyinUtil.cn2FirstSpell(classStudent.get(i).getFullname());
            user.setHeaderName(headerName);
            user.setHeader(getFirstLetter(headerName));
            contactList.add(user);
        }

        // `String.compareTo` orders by character code, so initials starting with an uppercase
        // letter sort before lowercase ones, and equal keys keep input order because the sort is
        // stable.
        Collections.sort(contactList, new Comparator<User>() {
            @Override
            public int compare(User o1, User o2) {
                return o1.getHeaderName().compareTo(o2.getHeaderName());
            }
        });
    }

    private void getContactList2(List<Student> classTeacher) {
        contactList2.clear();
        if (classTeacher == null) {
            return;
        }
        for (int i = 0; i < classTeacher.size(); i++) {
            User user = new User();
            user.setId(classTeacher.get(i).getAuto_id());
            user.setUserName(classTeacher.get(i).getFullname());
            user.setNick(classTeacher.get(i).getFullname());
            user.setAvatar(classTeacher.get(i).getImg());
            String headerName = PinyinUtil.cn2FirstSpell(classTeacher.get(i).getFullname());
            user.setHeaderName(headerName);
            user.setHeader(getFirstLetter(headerName));
            contactList2.add(user);
        }
        Collections.sort(contactList2, new Comparator<User>() {
            @Override
            public int compare(User o1, User o2) {
                return o1.getHeaderName().compareTo(o2.getHeaderName());
            }
        });
    }


    /**
     * Returns the first character when it is an ASCII letter, keeping its case, or "#" otherwise.
     * Examples: "ZS" gives "Z", "3A" gives "#", and null or "" gives "#".
     */
    private String getFirstLetter(String name) {
        if (name != null && name.length() > 0) {
            if (name.substring(0, 1).matches("[a-zA-Z]")) {
                return name.substring(0, 1);
            } else {
                return "#";
            }
        }
        return "#";
    }


    /**
     * The same stored department JSON as `getGradeClassListTea`, mapped to `GradeClass` with
     * string ids; it returns null on a `JSONException`.
     */
    public List<GradeClass> getListDepart() {
        String js = (String) SPUtils.get(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "department", "");
        JSONArray departList = null;
        try {
            departList = new JSONObject(js).getJSONArray("lstInfo");
            List<GradeClass> GradeClassListTea = new ArrayList<>();
            for (int i = 0; i < departList.length(); i++) {
                GradeClass _gc = new GradeClass();
                JSONObject jb = departList.getJSONObject(i);
                _gc.setId(jb.getString("dcId"));
                _gc.setGradeClass(jb.getString("dcNm"));
                GradeClassListTea.add(_gc);
            }
            return GradeClassListTea;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;

        }
    }

    /**
     * Fetches the people still to invite for the class or department at `classPosition` on the
     * visible page; the result arrives as `handlerKey` in `handlerPacketMsg`.
     */
    public void initInviteListDataRequest(int handlerKey, final int classPosition) {
        String _method = "invite/getNeedInvitePerson";
        String _params = null;
        mPostiton = classPosition;
        if (viewPager.getCurrentItem() == 0) {
            // With an empty group list no request is sent, and the banner keeps its current state.
            if (groups == null || groups.size() == 0) {
                return;
            }
            _params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','classId':'" + groups.get(classPosition).getId() + "'}";
        } else if (viewPager.getCurrentItem() == 1) {
            if (groups2 == null || groups2.size() == 0) {
                return;
            }
            _params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','departmentId':'" + groups2.get(classPosition).getId() + "'}";
        }
        RequestUtil.ParseJsonInterfaceListener _parse = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject response) throws Exception {
                // Both arrays are replaced on every response, so a page's array also resets when
                // the other page fetches.
                inviteArray = new ArrayList<>();
                inviteTeaArray = new ArrayList<>();
                if (response.has("listStu")) {
                    JSONArray _array = response.getJSONArray("listStu");
                    for (int i = 0; i < _array.length(); i++) {
                        ItemInvite invite = new ItemInvite();
                        JSONObject _jb = _array.getJSONObject(i);
                        invite.setReceiver(_jb.getString("receiver"));
                        invite.setMobile(_jb.getString("mobile"));
                        invite.setReceiveId(_jb.getString("receiveId"));
                        // `classId` is set only when the student page is visible, so it always
                        // refers to a `groups` entry.
                        if (viewPager.getCurrentItem() == 0) {
                            invite.setClassId(groups.get(classPosition).getId());
                        }
                        invite.setReceiveType(RECEIVE_TYPE_STU);
                        invite.setIsInvited(0);
                        invite.setSendId(RequestUtil.getRoleId());
                        invite.setSendType(RequestUtil.getRoleType());
                        // The id joins receiveId, receive type, role id and role type. Example:
                        // receiveId "15", type "2", role id "7" and role type "1" give "15271".
                        invite.setId(_jb.getString("receiveId") + RECEIVE_TYPE_STU + RequestUtil.getRoleId() + RequestUtil.getRoleType());
                        inviteArray.add(invite);
                    }
                }
                if (response.has("listTea")) {
                    JSONArray _array = response.getJSONArray("listTea");
                    for (int i = 0; i < _array.length(); i++) {
                        ItemInvite invite = new ItemInvite();
                        JSONObject _jb = _array.getJSONObject(i);
                        invite.setReceiver(_jb.getString("receiver"));
                        invite.setMobile(_jb.getString("mobile"));
                        invite.setReceiveId(_jb.getString("receiveId"));
                        if (viewPager.getCurrentItem() == 1) {
                            invite.setClassId(groups2.get(classPosition).getId());
                        }
                        invite.setIsInvited(0);
                        invite.setReceiveType(RECEIVE_TYPE_TEA);
                        invite.setSendId(RequestUtil.getRoleId());
                        invite.setSendType(RequestUtil.getRoleType());
                        invite.setId(_jb.getString("receiveId") + RECEIVE_TYPE_TEA + RequestUtil.getRoleId() + RequestUtil.getRoleType());
                        inviteTeaArray.add(invite);
                    }
                }
                return null;
            }
        };
        // Unlike the class request, this one is sent without the token account.
        RequestUtil.getRequestData(handler, _method, _params, handlerKey, _parse);
    }

    public void showAlertMenu(String userName, boolean isStu) {

    }

    /**
     * A result code of 10004 reloads the stored invites of the selected class into `inviteList`.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 10004) {
            if (viewPager.getCurrentItem() == 0) {
                inviteArray = db.getUserInvites(groups.get(groupPosition).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
                inviteList.clear();
                inviteList.addAll(inviteArray);
            } else {
                inviteTeaArray = db.getUserInvites(groups2.get(groupPosition2).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
                inviteList.clear();
                inviteList.addAll(inviteTeaArray);
            }

        }
    }


    /**
     * Head-master class rows; `isHeadMaster` follows whether this list is empty.
     */
    private ArrayList<HeadMaster> headMasters;


    /**
     * Required by `View.OnClickListener`; the views here use their own anonymous listeners.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * The `AbsListView` scroll callbacks do nothing; the strips use their own `RecyclerView`
     * scroll listeners.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
