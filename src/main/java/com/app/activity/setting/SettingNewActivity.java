/*
 * A settings tab fragment shows the current role's name, avatar and school, and turns taps on a
 * fixed set of rows into launches of other screens. Server calls go out through RequestUtil with
 * weakRequestHandler, each tagged with a func type that handlerRequestResult later matches in
 * msg.what. onCreateView must fill setItems and the text views before onActivityCreated shows or
 * hides rows by role type and admin role count. The avatar and nickname come from DatabaseUtil
 * when the activity is created and again on every onResume. The unread-message badge is recomputed
 * on each visibility change, at creation and on packet message 801.
 */
package com.app.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.ProductOrderActivity;
import com.app.activity.profile.ProfileEditNewActivity;
import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.UserServ;
import com.app.core.WeakReferenceHandler;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.packet.ProfilePacketAccesser;
import com.app.packet.process.MessageTask;
import com.app.select.RoleSelectActivity;
import com.app.util.DatabaseUtil;
import com.app.util.FaceConvertUtil;
import com.app.util.StringUtils;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.example.materialdialoglibrary.MaterialDialog;
import com.altavio.dao.util.AdminDB;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.activity.manage.MyClassActivity;
import com.zalterix.moments.activity.messageScore.MessageScoreActivity;
import com.zalterix.moments.activity.resetGradeClass.ResetGradeClassActivity;
import com.zalterix.moments.activity.setting.FeedbackActivity;
import com.zalterix.moments.activity.updatePsw.UpdateActivity;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Despite the Activity suffix this is a fragment, and it serves as the single click listener for
 * every row in setItems and for the product order row.
 */
public class SettingNewActivity extends BaseFragment implements OnClickListener
{
    /**
     * Static handle set to this in onActivityCreated, so it points at the most recently created
     * instance.
     */
    public static SettingNewActivity intance;
    /**
     * Sixteen row slots filled in onCreateView, where slots 8, 9, 11 and 12 stay null;
     * onActivityCreated and onClick rely on these fixed indices.
     */
    private RelativeLayout[] setItems = null;

    private String nameStr;
    private String avatarStr;
    private TextView nickName;
    private String roleSchool;
    private TextView txtSchool;
    private ImageView avatarImageView;
    private TopNavigationBar topBar;
    private ImageView settingSet;
    /**
     * These constants, plus FUNC_TYPE_GET_STU_CLASS, are func types passed with each request and
     * returned as msg.what; REQUEST_CODE_EDIT is instead the request code for the profile edit
     * screen.
     */
    private static final int INIT_MESSAGE_SCORE = 0;
    private static final int REQUEST_CODE_EDIT = 10;
    private static final int CHINA_UNION_COMPLETE = 11;
    private static final int SETTING_UNIT_COMPLETE = 6;
    private String payMode;
    private String webOrderExpireTime;
    private String thisMonth;
    private String woUrl;
    private TextView txtMessageScore;
    private int thisMonthPoint, lastMonthPoint;
    private String lastMonth;
    private static final int DISMISS_DIALOG = 5;

    /**
     * Handler given to every RequestUtil call and to HomePageHelper, whose results land in
     * handlerRequestResult.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private CustomDialogExit dialog;
    private Dialog mDialog;
    private TextView txtNewMsg;
    private Handler otherMsgHandler;
    private TextView txtStuSchool;
    private MaterialDialog mMaterialDialog;

    /**
     * Dispatches request results by msg.what; the views it touches must already exist, so it
     * depends on onCreateView having run.
     */
    protected void handlerRequestResult(Message msg)
    {
        super.handlerRequestResult(msg);
        switch (msg.what)
        {
            // Stores both months and both point totals so the message score row in onClick can
            // forward them; only this month's points are displayed.
            case INIT_MESSAGE_SCORE:
                Bundle bundle = msg.getData();
                thisMonth = bundle.getString("thisMonth");
                lastMonth = bundle.getString("lastMonth");
                thisMonthPoint = bundle.getInt("thisMonthPoint");
                lastMonthPoint = bundle.getInt("lastMonthPoint");
                txtMessageScore.setText(thisMonthPoint + "");
                break;
            case 100:
                int rspType = (Integer) msg.obj;
                break;
            // Opens the returned url with a VIEW intent; when the response held no url it returns
            // before Uri.parse, so nothing is launched.
            case CHINA_UNION_COMPLETE:
                woUrl = msg.getData().getString("url");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                if (woUrl == null)
                    return;
                Uri content_url = Uri.parse(woUrl);
                intent.setData(content_url);
                getActivity().startActivity(intent);
                break;
            // Shows the school name found by getStuSchool; if no role matched, the bundle has no
            // such key and the label is set from a missing value.
            case FUNC_TYPE_GET_STU_CLASS:
                Bundle bundle2 = msg.getData();
                txtStuSchool.setText(bundle2.getString("stuSchool"));
                break;
            default:
                break;
        }
    }

    /**
     * Registers a handler with MessageTask and derives roleSchool from the role name. For role
     * type "1" it keeps the text before the last '[', otherwise the text between the last '[' and
     * the last ']'. For "A[B]" that gives "A" for type "1" and "B" for any other type. A name
     * without brackets makes substring throw; the catch prints it and roleSchool stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        otherMsgHandler = new WeakReferenceHandler(this);
        MessageTask.getInstance().setOtherNewMsgHandler(otherMsgHandler);
        String roleName = RoleServ.getInstance().getYxt().getRoleName();
        try
        {
            if (roleName != null
                    && RoleServ.getInstance().getYxt().getRoleType().equals("1"))
                roleSchool = roleName.substring(0, roleName.lastIndexOf("["));
            else if (roleName != null)
                roleSchool = roleName.substring(roleName.lastIndexOf("[") + 1,
                        roleName.lastIndexOf("]"));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs each time the tab's visibility changes; the refresh happens only when it becomes
     * visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            // Only role type "1" asks for message points; the reply arrives as INIT_MESSAGE_SCORE.
            if ("1".equals(RequestUtil.getRoleType()))
            {
                requestMessageScore(INIT_MESSAGE_SCORE);
            }

            // The visibility hint can arrive before onCreateView has set txtNewMsg, hence the null
            // check.
            if (null != txtNewMsg)
            {
                // A zero unread count hides the badge with INVISIBLE, which keeps its layout
                // space.
                if (DatabaseUtil.getOthierUnreadMsgNum() == 0)
                {
                    txtNewMsg.setVisibility(View.INVISIBLE);
                } else
                {
                    txtNewMsg.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private static final int FUNC_TYPE_GET_STU_CLASS = 9;// 获取学生所在班级学校

    /**
     * Calls MINA/logincheck with the stored mobile and password, then reads the role list in the
     * reply. The parser keeps the schoolName of the entry whose roleId equals the current role id;
     * if several match, the last one wins. The result is posted as func_type.
     */
    private void getStuSchool(int func_type)
    {
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener()
        {
            @Override
            public Bundle onParse(JSONObject json) throws Exception
            {
                Bundle bundle = new Bundle();

                JSONArray jsonArray = json.getJSONArray("roleList");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (obj.getString("roleId").equals(RequestUtil.getRoleId()))
                    {
                        bundle.putString("stuSchool",
                                obj.getString("schoolName"));
                    }
                }
                return bundle;
            }
        };

        // Request body is single-quoted JSON text built by string concatenation from the stored
        // mobile and password, with os and clientType fixed.
        String params = ("{'mobile':'"
                + RequestUtil.getRoleMobile(MyApplication.getInstance())
                + "','pwd':'"
                + RequestUtil.getPwd(MyApplication.getInstance()) + "','os':'"
                + "Android" + "','clientType':'2'}");
        // Token argument joins the role mobile and the application token with an underscore, e.g.
        // mobile 123 and token abc give "123_abc".
        String rolemobile = RequestUtil.getRoleMobile(getActivity()) + "_"
                + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWeixinWithToken(weakRequestHandler,
                "MINA/logincheck", params, "1_0_0",
                rolemobile, func_type, listener);
    }

    /**
     * Requests wo/url for the current role id and type; the parser copies the single url field,
     * and CHINA_UNION_COMPLETE opens it.
     */
    private void getChinaUnionUrl(int func_type)
    {
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener()
        {

            @Override
            public Bundle onParse(JSONObject json) throws Exception
            {

                Bundle bundle = new Bundle();
                bundle.putString("url", json.getString("url"));
                return bundle;
            }

        };
        String params = ("{'roleId':'" + RequestUtil.getRoleId() + "',"
                + "'roleType':'" + RequestUtil.getRoleType() + "'}");
        RequestUtil.getRequestData(weakRequestHandler, "wo/url", params,
                func_type, listener);
    }

    /**
     * Inflates the layout, wires the top bar, avatar and profile controls, fills setItems and
     * applies the first role-type visibility rules.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_setting_new, container,
                false);
        if (null == view)
        {
            return null;
        }
        topBar = (TopNavigationBar) view.findViewById(R.id.settingtopbar);
        // Applies a title set through setTopBarText before the view existed.
        if (!TextUtils.isEmpty(topBarText))
        {
            topBar.setTitleText(topBarText);
        }
        topBar.getRightButton().setText("客服");
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.getRightButton().setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Confirm dialog whose confirm action opens the dialer with the same fixed number;
                // cancel does nothing.
                MaterialConfirmtDialogUtil.showDialog(getActivity(), "打电话", "5550100", "取消", "拨打",
                        new MaterialConfirmtDialogUtil.ConfirmListerner() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+"5550100"));
                                // NEW_TASK flag is set on the dial intent before it is started
                                // from the fragment.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });
        txtMessageScore = (TextView) view.findViewById(R.id.txt_message_score);

        avatarImageView = (ImageView) view.findViewById(R.id.setting_avatar);
        avatarImageView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startProfileEditNewActivity();
            }
        });

        settingSet = (ImageView) view.findViewById(R.id.setting_set);
        settingSet.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(),
                        ProfileEditNewActivity.class);
                // Started through the hosting activity, so the REQUEST_CODE_EDIT result goes to
                // the activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, REQUEST_CODE_EDIT);
            }
        });
        nickName = (TextView) view.findViewById(R.id.setting_nickname);
        txtSchool = (TextView) view.findViewById(R.id.setting_school);
        txtStuSchool = (TextView) view.findViewById(R.id.setting_stu_school);

        // The profile image forwards its tap to the avatar, so both open the same edit screen.
        view.findViewById(R.id.img_profile).setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        avatarImageView.performClick();
                    }
                });

        setItems = new RelativeLayout[16];
        setItems[0] = (RelativeLayout) view.findViewById(R.id.set_china_union);
        setItems[1] = (RelativeLayout) view.findViewById(R.id.set_role);
        setItems[2] = (RelativeLayout) view.findViewById(R.id.set_my_class);
        setItems[3] = (RelativeLayout) view.findViewById(R.id.set_grade_class);
        setItems[4] = (RelativeLayout) view.findViewById(R.id.set_psw);
        setItems[5] = (RelativeLayout) view.findViewById(R.id.set_second);
        setItems[6] = (RelativeLayout) view.findViewById(R.id.set_feedback);
        setItems[7] = (RelativeLayout) view.findViewById(R.id.set_message_score);
        setItems[8] = null;
        setItems[9] = null;
        setItems[10] = (RelativeLayout) view.findViewById(R.id.set_wocard);
        setItems[11] = null;
        setItems[12] = null;
        setItems[13] = (RelativeLayout) view.findViewById(R.id.set_flower);// 花朵
        setItems[14] = (RelativeLayout) view.findViewById(R.id.rl_ttlInviteStu);// 邀请奖励
        setItems[15] = (RelativeLayout) view.findViewById(R.id.rl_ttlInviteTea);// 邀请奖励
        txtNewMsg = (TextView) view.findViewById(R.id.msg_new);

        // Null slots are skipped, so only rows present in the layout get this fragment as
        // listener.
        for (int i = 0; i < setItems.length; i++)
        {
            if (setItems[i] != null)
                setItems[i].setOnClickListener(this);
        }

        // The flower row is made visible for any role type other than "2", including a null role
        // type.
        if (!"2".equals(RequestUtil.getRoleType()))
        {
            if (setItems != null)
            {
                if (setItems[13] != null)
                {
                    setItems[13].setVisibility(View.VISIBLE);
                }
            }
        }

        // Role type "2" also gets the school lookup, and below the product order row, which shares
        // the onClick dispatch.
        if ("2".equals(RequestUtil.getRoleType()))
        {
            getStuSchool(FUNC_TYPE_GET_STU_CLASS);
        }

        if ("2".equals(RequestUtil.getRoleType()))
        {

            view.findViewById(R.id.rl_productOrder).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_productOrder).setOnClickListener(this);

        }

        return view;
    }

    private HomePageHelper mHomePageHelper;

    /**
     * Needs onCreateView to have filled setItems, since it indexes slots 1, 2, 3, 7, 14 and 15
     * without null checks.
     */
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mHomePageHelper = new HomePageHelper(weakRequestHandler, getActivity());

        // 只有一个角色时隐藏切换身份
        if (new AdminDB(getActivity()).getAdminRoleNum() <= 1)
        {

            setItems[1].setVisibility(View.GONE);
        } else
        {

            setItems[1].setVisibility(View.VISIBLE);
        }
        // Role type "1" shows slots 2, 7 and 15 and hides 3 and 14; every other type does the
        // reverse.
        if ("1".equals(RoleServ.getInstance().getYxt().getRoleType()))
        {

            setItems[2].setVisibility(View.VISIBLE);
            setItems[7].setVisibility(View.VISIBLE);
            setItems[3].setVisibility(View.GONE);
            setItems[14].setVisibility(View.GONE);
            setItems[15].setVisibility(View.VISIBLE);
        } else
        {

            setItems[3].setVisibility(View.VISIBLE);
            setItems[7].setVisibility(View.GONE);
            setItems[2].setVisibility(View.GONE);
            setItems[14].setVisibility(View.VISIBLE);
            setItems[15].setVisibility(View.GONE);
        }



        intance = this;
        // Cached user info for the current account, role id and type; only its inithead value is
        // used here.
        Bundle bundle = DatabaseUtil.getUserInfo(
                RoleServ.getInstance().getYxt().getAccountId(),
                RoleServ.getInstance().getYxt().getRoleId(),
                RoleServ.getInstance().getYxt().getRoleType());
        String name = RequestUtil.getRoleName();
        String imageUrl = null;
        if (bundle != null)
        {
            imageUrl = bundle.getString("inithead");
        }
        // Falls back to the stored username when no role name is set.
        if (name == null)
            name = UserServ.getUsername();

        if (RequestUtil.getRoleType().equals("2"))
            txtStuSchool.setVisibility(View.VISIBLE);
        else
            txtStuSchool.setVisibility(View.GONE);

        // Loads the avatar only for a non-empty URL, and any exception from the loader is
        // swallowed so the rest of setup still runs.
        if (avatarImageView != null && imageUrl != null
                && !imageUrl.equals(""))
        {
            try
            {
                ImageLoader.getInstance().displayImage(imageUrl,
                        avatarImageView, avatarOptions);
            } catch (Exception ex)
            {
            }
        }
        nickName.setText(FaceConvertUtil.replaceFace2Img(name));
        if (roleSchool != null)
        {
            txtSchool.setText(roleSchool);
        }

        if (null != txtNewMsg)
        {
            if (DatabaseUtil.getOthierUnreadMsgNum() == 0)
            {
                txtNewMsg.setVisibility(View.INVISIBLE);
            } else
            {
                txtNewMsg.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * On every resume, rereads cached user info, refreshes the name and avatar, and asks
     * ProfilePacketAccesser for newer data using the stored version. Any failure is printed and
     * the screen keeps what it already shows.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            Bundle bundle = DatabaseUtil.getUserInfo(
                    RoleServ.getInstance().getYxt().getAccountId(),
                    RoleServ.getInstance().getYxt().getRoleId(),
                    RoleServ.getInstance().getYxt().getRoleType());
            if (bundle != null)
            {
                /*
                 * getRoleName方法获取当前角色的 真实姓名，
                 * 而不用区分是普通 老师还是管理层老师，包括直接的功能权
                 * 限角色（管理员，园长，校长，副园 长，副校长，管理老师，主任等）
                 */
                String roleName = RequestUtil.getRoleName();
                String head = bundle.getString("inithead");
                setNickName(roleName);
                setAvatar(head);
                // Passes the listener field; requestInfo builds a new ProfileObtainListener when
                // it receives null.
                requestInfo(avatarOptions, avatarImageView,
                        bundle.getString("version"), listener);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void startProfileEditNewActivity()
    {
        Intent intent = new Intent(getActivity(), ProfileEditNewActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Records the name even when the view isn't built yet, then shows it with emoticon codes
     * turned into images.
     */
    private void setNickName(String nickname)
    {
        nameStr = nickname;
        if (nickName == null)
        {
            return;
        }

        nickName.setText(FaceConvertUtil.replaceFace2Img(nickname));
    }

    /**
     * Ignores null and a URL equal to the last one, which avoids reloading the same image on each
     * resume. An empty URL is still recorded, so a repeat empty value is skipped too, but it is
     * never displayed.
     */
    public void setAvatar(String avatarUrl)
    {
        if (avatarUrl == null)
        {
            return;
        }
        if (avatarStr != null && avatarStr.equals(avatarUrl))
        {
            return;
        }
        avatarStr = avatarUrl;
        if (avatarImageView == null)
        {
            return;
        }
        if (!StringUtils.isEmpty(avatarStr))
        {
            ImageLoader.getInstance().displayImage(avatarStr,
                    avatarImageView, avatarOptions);
        }
    }

    private ProfileObtainListener listener = null;

    /**
     * Static nested class holding only the display options and image view it was given. It reacts
     * to ProfilePacketAccesser results and, when the data changed, reloads the avatar from the
     * database.
     */
    private static class ProfileObtainListener implements
            ProfilePacketAccesser.OnObtainListener
    {
        DisplayImageOptions avatarOptions;
        ImageView avatarImageView;

        public ProfileObtainListener(DisplayImageOptions avatarOptions,
                ImageView avatarImageView)
        {
            this.avatarImageView = avatarImageView;
            this.avatarOptions = avatarOptions;
        }

        @Override
        public void onComplete(boolean error, Bundle data)
        {
            // On error it returns without touching the view.
            if (error)
            {
                return;
            }
            Log.d("ProfileActivity", "获取个人资料");
            // A "noupdate" reply leaves the avatar as it is; otherwise the cached inithead is
            // loaded again.
            if (data.containsKey("noupdate"))
            {
                String distance = data.getString("distance");
            } else
            {
                Bundle bundle = DatabaseUtil.getUserInfo(
                        RoleServ.getInstance().getYxt().getAccountId(),
                        RoleServ.getInstance().getYxt().getRoleId(),
                        RoleServ.getInstance().getYxt().getRoleType());
                if (bundle != null)
                {
                    String name = bundle.getString("username");
                    String oldhead = bundle.getString("inithead");
                    ImageLoader.getInstance()
                            .displayImage(oldhead, avatarImageView,
                                    avatarOptions);
                }
            }
        }

    }

    /**
     * Most rows only choose an intent, which is started once at the end. The invite rows, the wo
     * row and the product order row act directly and leave the intent null.
     */
    @Override
    public void onClick(final View v)
    {
        Intent intent = null;
        switch (v.getId())
        {
            case R.id.rl_ttlInviteStu:
                startActivity(new Intent(getActivity(), TtlInviteStuActivity.class));
                try
                {
                    // Sends statistics code 305 after starting the invite screen; a failure is
                    // printed and does not undo the launch.
                    mHomePageHelper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 305);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.rl_ttlInviteTea:
                startActivity(new Intent(getActivity(), TtlInviteTeaActivity.class));
                try
                {
                    mHomePageHelper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 305);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.set_second:
                intent = new Intent(getActivity(), SettingSecondActivity.class);
                break;
            case R.id.set_psw:// 修改密码
                intent = new Intent(getActivity(), UpdateActivity.class);
                break;
            case R.id.set_my_class:// 我的班级
                intent = new Intent(getActivity(), MyClassActivity.class);
                break;
            case R.id.set_grade_class:// 修改年级班级
                intent = new Intent(getActivity(),ResetGradeClassActivity.class);
                break;
            case R.id.set_role:// 切换角色
                intent = new Intent(getActivity(), RoleSelectActivity.class);
                // Extra tells the role selection screen it was opened from settings.
                intent.putExtra("IsFromSetting", true);
                break;
            case R.id.set_china_union:// 沃卡
                // No intent here: the url request's reply in handlerRequestResult opens the
                // browser later.
                getChinaUnionUrl(CHINA_UNION_COMPLETE);
                break;
            case R.id.set_flower:// 花朵详情
                intent = new Intent(getActivity(), FlowerDetailsCheckActivity.class);
                break;
            case R.id.set_feedback:// 意见反馈
                intent = new Intent(getActivity(), FeedbackActivity.class);
                break;
            case R.id.set_message_score:// 消息积分
                intent = new Intent(getActivity(), MessageScoreActivity.class);
                // Forwards the values cached by INIT_MESSAGE_SCORE; before that reply arrives
                // these are null strings and zero points.
                intent.putExtra("date", thisMonth);
                intent.putExtra("datePre", lastMonth);
                intent.putExtra("score", thisMonthPoint);
                intent.putExtra("scorePre", lastMonthPoint);
                break;
            case R.id.rl_productOrder:
                this.productOrder();
                break;
        }
        if (intent != null)
            getActivity().startActivity(intent);
    }


    /**
     * Delegates to ProductOrderActivity's own start helper with the host activity.
     */
    private void productOrder() {
        ProductOrderActivity.actionStart(getActivity());
    }

    /**
     * Message 801 recomputes the unread count and toggles the badge the same way
     * setUserVisibleHint does; other messages are ignored.
     */
    @Override
    protected void handlerPacketMsg(Message msg)
    {

        switch (msg.what)
        {
            case 801:
                if (DatabaseUtil.getOthierUnreadMsgNum() == 0)
                {
                    txtNewMsg.setVisibility(View.INVISIBLE);
                } else
                {
                    txtNewMsg.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses and clears either dialog if one is still held, after the base class has been
     * destroyed.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
        if (mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Maps "error" to 300, "exception" to 600 and any other text to 0; a null argument throws on
     * the equals call.
     */
    public int Toast(String str)
    {
        if (str.equals("error"))
        {
            return 300;
        } else if (str.equals("exception"))
        {
            return 600;
        }
        return 0;
    }

    /**
     * Asks ProfilePacketAccesser for the current account, role id and type with the given cached
     * version, creating a listener bound to the avatar view when none is passed.
     */
    private void requestInfo(DisplayImageOptions avatarOptions,
                             ImageView avatarImageView, String version,
                             ProfileObtainListener listener)
    {
        if (listener == null)
        {
            listener = new ProfileObtainListener(avatarOptions,
                    avatarImageView);
        }
        ProfilePacketAccesser.obtain(RoleServ.getInstance().getYxt()
                        .getAccountId(), RoleServ.getInstance().getYxt()
                        .getRoleId(), RoleServ.getInstance().getYxt()
                        .getRoleType(), version, listener);
    }

    /**
     * Requests msg/points/total for the current role id; the parser copies both month labels and
     * both point totals into the bundle handled by the type's case.
     */
    private void requestMessageScore(final int type)
    {
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener()
        {
            @Override
            public Bundle onParse(JSONObject json) throws Exception
            {
                Bundle data = new Bundle();
                data.putString("thisMonth", json.getString("thisMonth"));
                data.putString("lastMonth", json.getString("lastMonth"));
                data.putInt("thisMonthPoint", json.getInt("thisMonthPoint"));
                data.putInt("lastMonthPoint", json.getInt("lastMonthPoint"));
                return data;
            }
        };

        // Single-quoted JSON body with the role id as teacherId.
        String params = "{'teacherId':'" + RequestUtil.getRoleId() + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "msg/points/total",
                params, type, listener);
    }

    /**
     * Title kept so onCreateView can apply it when setTopBarText ran first.
     */
    private String topBarText;

    // 更改头部标题
    public void setTopBarText(String title)
    {
        // An empty or null title is ignored, leaving any earlier title in place.
        if (TextUtils.isEmpty(title))
        {
            return;
        }
        topBarText = title;
        // When the view already exists the title changes immediately; otherwise onCreateView
        // applies the stored text.
        if (topBar != null)
        {
            topBar.setTitleText(title);
        }
    }

    // --------------------------头像---------------------------
    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()

            .showImageOnFail(R.drawable.defaulthead)
            .showImageForEmptyUri(R.drawable.defaulthead).cacheInMemory(true)
            .cacheOnDisc(true).build();
}
