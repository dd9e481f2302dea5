/*
 * Fragment that shows the app's feature tiles: English learning, class moments, camera live view,
 * message security and student dormitory. Some tiles open an activity at once. Others send a
 * request through RequestUtil with a request code and a parser that turns the JSON response into a
 * Bundle. The reply comes back through weakRequestHandler, and handlerRequestResult switches on
 * that same code to pick a screen or a dialog. Stored values are read and written with SPUtils
 * under keys prefixed with the role's sole id, so each role keeps its own values.
 */
package com.zalterix.moments.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.setting.messagesecurity.MessageSecurityActivity;
import com.app.activity.setting.messagesecurity.SpinnerClass;
import com.app.activity.setting.messagesecurity.SpinnerGrade;
import com.app.core.BaseFragment;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.packet.process.MessageTask;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.tortator.core.SendMessageUtil;
import com.altavio.youxuetong.R;
import com.zalterix.ministry.activity.CampusEducationRecyclerActivity;
import com.zalterix.ministry.activity.MinistryEducationRecyclerActivity;
import com.zalterix.moments.activity.EnglishLearnTeaActivity;
import com.zalterix.moments.activity.camera.CameraActivity;
import com.zalterix.moments.activity.dormitory.DormitoryEmptyActivity;
import com.zalterix.moments.activity.dormitory.DormitorySettingActivity;
import com.zalterix.moments.activity.dormitory.DormitoryStuActivity;
import com.zalterix.moments.activity.dormitory.DormitoryTeaViewActivity;
import com.zalterix.moments.activity.homework.HomeWorkDetailActivity;
import com.zalterix.moments.activity.moments.ClassMomentsActivity;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnglishAppFragment extends BaseFragment {

    /**
     * Public code that marks the new-moments count reply; onResume sends this request each time
     * the fragment resumes.
     */
    public static final int NEW_MOMENTS_COMPLETE = 1; //新的动态

    private static final int SHOW_MESSAGE_SECURITY = 3; //是否显示平安短信

    private static final int MESSAGE_SECURITY_COMPLETE = 4; //平安校讯数据加载完成

    private static final int CHECK_OPEN_DORMITORY = 5; //校区是否开通学生宿舍功能

    private static final int CHECK_OPEN_ENGLISH = 6; //校区是否专业版功能
    private static final int CHECK_OPEN_CAMERA_LIVE = 7;//校区是否开通观看直播功能

    /**
     * Used for the camera tile. Its reply decides which of three live-view screens opens.
     */
    private static final int CHECK_CAMERA_ROLE = 8;//检测老师或者是否是局长

    private TextView tvMomentsDot;
    private TextView tvMomentsNew;

    private RelativeLayout rlCameraLive;
    private RelativeLayout rlEnglish;
    private RelativeLayout rlClassMoments;
    private RelativeLayout rlMessageSecurity;

    private RelativeLayout rlStuDormitory;

    private HomeWorkDetailActivity.onArguments onPostNot;
    private HomeWorkDetailActivity.onArguments onPostAlready;

    /**
     * Passed as the target of every request here, so each reply reaches handlerRequestResult with
     * its request code in msg.what.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ms_fragment_app, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the moments text and hides the dot before the count request runs. They become
        // visible again only when the reply reports a count above zero.
        tvMomentsNew.setText("暂时没有动态");
        tvMomentsDot.setVisibility(View.INVISIBLE);
        initNewMessageDataRequest(NEW_MOMENTS_COMPLETE);
    }

    private void initView(View view) {
        tvMomentsDot = (TextView) view.findViewById(R.id.tv_moments_dot);

        rlEnglish = (RelativeLayout) view.findViewById(R.id.rl_eng_learn);

        rlEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EnglishLearnTeaActivity.class);
                EnglishAppFragment.this.startActivity(intent);
            }
        });

        rlClassMoments = (RelativeLayout) view.findViewById(R.id.rl_class_moments);
        rlClassMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ClassMomentsActivity.class);
                EnglishAppFragment.this.startActivity(intent);
            }
        });

        rlCameraLive = (RelativeLayout) view.findViewById(R.id.rl_camera_live);
        rlCameraLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role check runs on every tap, so which screen opens follows the server's
                // current answer.
                initCheckCameraRoleRequest(CHECK_CAMERA_ROLE);
            }
        });

        //平安校讯
        rlMessageSecurity = (RelativeLayout) view.findViewById(R.id.rl_message_security);
        rlMessageSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the grade and class list on each tap. The screen opens only after the
                // MESSAGE_SECURITY_COMPLETE reply arrives.
                initMessageSecurityRequest();
            }
        });

        //学生宿舍
        rlStuDormitory = (RelativeLayout) view.findViewById(R.id.rl_stu_dormitory);
        rlStuDormitory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing CHECK_OPEN_DORMITORY routes the reply to the dormitory case of
                // handlerRequestResult.
                initCheckOpenRequest(CHECK_OPEN_DORMITORY);
            }
        });
        tvMomentsNew = (TextView) view.findViewById(R.id.tv_class_moments_new);

        SPUtils.get(getActivity(), RoleServ.getInstance().getSoleId() + "MessageSecurityIsshow", "0");
    }


    public void initData() {
        // Only the message-security visibility flag is requested on creation; the other checks
        // wait for a tile tap or for onResume.
        initShowSecurityRequest();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("EnglishAppFrag", "setUserVisibleHint~~~~~~~~~~~~~~~~~~~~~~~~~~~");
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case NEW_MOMENTS_COMPLETE:  //首页有关新消息的更新
                // Bundle.getInt returns 0 when the key is missing, and then the dot and text keep
                // the reset state from onResume.
                int count = msg.getData().getInt("NEW_MOMENT_COUNT");
                if (count > 0 && tvMomentsDot != null && tvMomentsNew != null) {
                    tvMomentsDot.setVisibility(View.VISIBLE);
                    tvMomentsNew.setText("您有" + count + "条新动态");
                }
                // The count is forwarded to MessageTask's moments handler on every reply,
                // including a count of 0, so that receiver also gets updated.
                Message msg0 = Message.obtain();
                msg0.what = 3003;
                msg0.obj = count;
                MessageTask.getInstance().getMsgMomentsNew().sendMessage(msg0);
                break;
            case SHOW_MESSAGE_SECURITY:     //是否显示平安校讯
                String state = (String) msg.getData().get("State");
                // The state string is saved under a key for this role, so a later reader gets the
                // value for the right role.
                SPUtils.put(getActivity(), RoleServ.getInstance().getSoleId() + "MessageSecurityIsshow", state);
                break;
            case MESSAGE_SECURITY_COMPLETE:     //平安校讯
                // Closes the loading dialog that was opened when this request code arrived with
                // what 100.
                RequestUtil.disDialog();
                // For this code the parser stores the identity and class list itself and returns
                // no Bundle, so this case only opens the screen.
                Intent intent = new Intent(getActivity(), MessageSecurityActivity.class);
                startActivity(intent);
                break;
            case CHECK_OPEN_DORMITORY:     //学生宿舍
                // The dialog is closed before the activity check, so it goes away even when the
                // handler then returns early.
                RequestUtil.disDialog();
                Bundle data = msg.getData();
                // Starting an activity needs a live host, so a reply that arrives after the host
                // is gone or finishing is dropped.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Role type "1" decides by the manager flags. Any other role type decides by the
                // usage flags further down.
                if ("1".equals(RequestUtil.getRoleType())) {
                    // Either manager flag is enough. For example, isManager "0", isDormManager "1"
                    // and isOpen "1" open DormitorySettingActivity with isManager set to "1".
                    if ("1".equals(data.getString("isManager")) || "1".equals(data.getString("isDormManager"))) {
                        if ("1".equals(data.getString("isOpen"))) {
                            Intent dormitorySettingIntent = new Intent(getActivity(), DormitorySettingActivity.class);
                            dormitorySettingIntent.putExtra("isManager", "1");
                            dormitorySettingIntent.putExtra("isOpen", "1");
                            startActivity(dormitorySettingIntent);
                        } else {
                            Intent dormitoryEmptyIntent = new Intent(getActivity(), DormitoryEmptyActivity.class);
                            startActivity(dormitoryEmptyIntent);
                        }
                    } else {  // 不是管理员
                        // A non-manager of role type "1" gets the view-only screen when the
                        // feature is open, and the empty screen when it is not.
                        if ("1".equals(data.getString("isOpen"))) {
                            Intent dormitorySettingIntent = new Intent(getActivity(), DormitoryTeaViewActivity.class);
                            dormitorySettingIntent.putExtra("isManager", "0");
                            startActivity(dormitorySettingIntent);
                        } else {
                            Intent dormitoryEmptyIntent = new Intent(getActivity(), DormitoryEmptyActivity.class);
                            startActivity(dormitoryEmptyIntent);
                        }
                    }
                } else {
                    // The feature must be open first. Then isCanUse "0" blocks entry. The parser
                    // also uses "0" when the key is missing, so a reply without isCanUse ends in a
                    // dialog, not the student screen.
                    if ("1".equals(data.getString("isOpen"))) {
                        if ("0".equals(data.getString("isCanUse"))) {
                            // isShowOrder "1" offers an order button that sends a message through
                            // SendMessageUtil. Otherwise only the tip is shown with a single
                            // confirm button.
                            if ("1".equals(data.getString("isShowOrder"))) {
                                MaterialConfirmtDialogUtil.ConfirmListerner listener = new MaterialConfirmtDialogUtil.ConfirmListerner() {
                                    @Override
                                    public void onConfirm() {
                                        SendMessageUtil.doSendKT3SMSToUnion(getActivity());
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                };
                                // The arguments are the title, the message from the reply, the
                                // cancel label and the confirm label. Only confirm triggers the
                                // send.
                                MaterialConfirmtDialogUtil.showDialog(getActivity(), "订购宿管通", data.getString("cannotUseTip"), "取消", "订购", listener);
                            } else {
                                MaterialResultDialogUtil.showDialog(getActivity(), data.getString("cannotUseTip"), "确定");
                            }
                        } else {
                            Intent dormitoryStuIntent = new Intent(getActivity(), DormitoryStuActivity.class);
                            startActivity(dormitoryStuIntent);
                        }
                    } else {
                        Intent dormitoryEmptyIntent = new Intent(getActivity(), DormitoryEmptyActivity.class);
                        startActivity(dormitoryEmptyIntent);
                    }
                }

                break;
            case CHECK_OPEN_CAMERA_LIVE:     //视频直播
            {
                break;
            }
            case CHECK_CAMERA_ROLE:     //视频直播
            {
                RequestUtil.disDialog();
                Bundle data1 = msg.getData();
                // isMoe is checked first. When both isMoe and isAdmin are "1", the ministry screen
                // opens, not the campus one.
                if ("1".equals(data1.getString("isMoe"))) {
                    Intent intent1 = new Intent(getActivity(), MinistryEducationRecyclerActivity.class);
                    // The parser puts "-1" in areaId and empty strings in the other fields when
                    // the reply lacks them, so these extras are never null.
                    intent1.putExtra("areaId", data1.getString("areaId"));
                    intent1.putExtra("schoolName", data1.getString("schoolName"));
                    intent1.putExtra("isShowArea", data1.getString("isShowArea"));
                    intent1.putExtra("areaType", data1.getString("areaType"));
                    intent1.putExtra("child", data1.getString("child"));
                    startActivity(intent1);
                } else if ("1".equals(data1.getString("isAdmin"))) {
                    Intent intent2 = new Intent(getActivity(), CampusEducationRecyclerActivity.class);
                    // schoolId is "-1" when the reply has no schoolId field.
                    intent2.putExtra("schoolId",data1.getString("schoolId"));
                    intent2.putExtra("schoolName", data1.getString("schoolName"));
                    intent2.putExtra("isSchool", true);
                    startActivity(intent2);
                } else {
                    // A role with neither flag set to "1" lands here, and that includes replies
                    // that have neither field.
                    Intent intent3 = new Intent(getActivity(), CameraActivity.class);
                    startActivity(intent3);
                }
                break;
            }
            // A message with what 100 carries a request code in obj. A loading dialog is shown for
            // the three codes whose result cases close it with disDialog; other codes do nothing
            // here.
            case 100:
                switch ((Integer) msg.obj) {
                    case MESSAGE_SECURITY_COMPLETE:
                        //平安校讯
                        RequestUtil.showDialog(getActivity(), "正在加载...");
                        break;
                    case CHECK_OPEN_DORMITORY:
                        RequestUtil.showDialog(getActivity(), "正在加载...");
                        break;
                    case CHECK_CAMERA_ROLE:
                        RequestUtil.showDialog(getActivity(), "正在加载...");
                        break;
                }
                break;
        }
    }


    /**
     * 只进行是否显示  平安校讯
     * 请求接口：pingantong/checkSchoolIsPatByRole
     * 提交结构：roleId、roleType
     * 返回接口：state
     */
    private void initShowSecurityRequest() {

        // Only the role id and role type are sent. The reply is routed to the
        // SHOW_MESSAGE_SECURITY case.
        String data = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject response) throws Exception {
                // getString throws JSONException when state is missing, so no Bundle is built for
                // that reply.
                String state = response.getString("state");
                Bundle bundle = new Bundle();
                bundle.putString("State", state);
                return bundle;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "pingantong/checkSchoolIsPatByRole", data, SHOW_MESSAGE_SECURITY, parseJsonInterfaceListener);
    }

    /**
     * 请求Code平安校讯（老师）
     * 请求接口: pingantong/querClaAndIdentityByJsonInfo
     * 提交结构: roleType，roleId
     * 返回结构: identity，classInfo
     * "classInfo": [
     * {
     * "gradeid": 8,
     * "gradename": "小班",
     * "lstClas": [
     * {
     * "id": "16",
     * "name": "测试2班"
     * }
     * ]
     * }
     * ]
     */
    private void initMessageSecurityRequest() {
        String data = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject response) throws Exception {
                String identity = response.getString("identity");
                // The identity is stored per role before the class list is parsed. A failure
                // inside the loops can therefore leave a new identity saved next to an older list.
                SPUtils.put(getActivity(), RoleServ.getInstance().getSoleId() + "MessageSecurityIdentity", identity);
                List<SpinnerGrade> spinnerGradeList = new ArrayList<SpinnerGrade>();

                JSONArray classInfo = response.getJSONArray("classInfo");
                // Each grade becomes a SpinnerGrade with its own list of SpinnerClass entries. An
                // empty classInfo array gives an empty list.
                for (int i = 0; i < classInfo.length(); i++) {
                    SpinnerGrade spinnerGrade = new SpinnerGrade();
                    JSONObject item = classInfo.getJSONObject(i);
                    spinnerGrade.setGradeId(item.getInt("gradeid"));
                    spinnerGrade.setGradeName(item.getString("gradename"));
                    JSONArray lstClas = item.getJSONArray("lstClas");
                    List<SpinnerClass> spinnerClasses = new ArrayList<SpinnerClass>();
                    for (int j = 0; j < lstClas.length(); j++) {
                        SpinnerClass spinnerClass = new SpinnerClass();
                        JSONObject clas = lstClas.getJSONObject(j);
                        // getInt also accepts a numeric string such as "16", which is the form of
                        // the id in the reply.
                        spinnerClass.setId(clas.getInt("id"));
                        spinnerClass.setName(clas.getString("name"));
                        spinnerClasses.add(spinnerClass);
                    }
                    spinnerGrade.setSpinnerClasses(spinnerClasses);
                    spinnerGradeList.add(spinnerGrade);
                }
                String iconList = null;
                try {
                    // If serialization throws IOException, iconList stays null and null is what
                    // gets stored.
                    iconList = SPUtils.SceneList2String(spinnerGradeList);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                SPUtils.put(getActivity(), RoleServ.getInstance().getSoleId() + "MessageSecurityList", iconList);
                // Returning null means the MESSAGE_SECURITY_COMPLETE case gets no parsed Bundle;
                // that case only opens the screen.
                return null;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "pingantong/querClaAndIdentityByJsonInfo", data, MESSAGE_SECURITY_COMPLETE, parseJsonInterfaceListener);
    }

    /**
     * 是否开通学生宿舍功能（包括是否开通和是否有权限）
     * 请求接口：pingantong/isOpen
     * 提交结构：roleId，roleType
     * 返回结构：state，isOpen，isManager，isDormManager，isCanUse，isShowOrder，cannotUseTip
     */
    public void initCheckOpenRequest(int checkType) {
        String data = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject response) throws Exception {
                // isOpen and state are required, and getString throws when either is missing.
                // Every other field has a default.
                String isOpen = response.getString("isOpen");
                String state = response.getString("state");
                boolean hasKey1 = response.has("isManager");
                boolean hasKey2 = response.has("isDormManager");
                String isManager = "0";
                String isDormManager = "0";
                // Both manager keys must be present to be read. A reply with isManager "1" but no
                // isDormManager leaves both at "0".
                if (hasKey1 && hasKey2) {
                    isManager = response.getString("isManager");
                    isDormManager = response.getString("isDormManager");
                }
                boolean hasKey3 = response.has("isCanUse");
                boolean hasKey4 = response.has("isShowOrder");
                boolean hasKey5 = response.has("cannotUseTip");

                String isCanUse = "0";
                String isShowOrder = "0";
                // This default tip is used only when the reply has no cannotUseTip field.
                String cannotUseTip = "您的宿管通体验期已过，如有疑问，详询9600000";
                if (hasKey3) {
                    isCanUse = response.getString("isCanUse");
                }
                if (hasKey4) {
                    isShowOrder = response.getString("isShowOrder");
                }
                if (hasKey5) {
                    cannotUseTip = response.getString("cannotUseTip");
                }

                Bundle bundle = new Bundle();
                bundle.putString("isOpen", isOpen);
                bundle.putString("isManager", isManager);
                bundle.putString("isDormManager", isDormManager);
                bundle.putString("isCanUse", isCanUse);
                bundle.putString("isShowOrder", isShowOrder);
                bundle.putString("cannotUseTip", cannotUseTip);
                bundle.putString("state", state);
                return bundle;
            }
        };
        // checkType is passed through as the request code, so the caller chooses which case of
        // handlerRequestResult gets the reply.
        RequestUtil.getRequestData(weakRequestHandler, "pingantong/isOpen", data, checkType, parseJsonInterfaceListener);
    }

    /**
     * 请求CODE 检测老师或者学生/家长接口
     * 请求接口   camera/checkRole
     * 提交数据：roleId roleType
     * 接收数据：
     * isMoe  是否是局长
     * isAdmin  是否是校长
     * schoolId 学校ID
     * schoolName 学校名称
     */
    public void initCheckCameraRoleRequest(final int requestCode) {
        String data = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject response) throws Exception {
                // 判断是否有字段
                String isMoe = response.has("isMoe") ? response.getString("isMoe") : "0";
                String isAdmin = response.has("isAdmin") ? response.getString("isAdmin") : "0";
                // Missing ids default to "-1" and missing texts to empty strings, so every Bundle
                // value is set.
                String schoolId = response.has("schoolId") ? response.getString("schoolId") : "-1";
                String areaId = response.has("areaId") ? response.getString("areaId") : "-1";
                String schoolName = response.has("schoolName") ? response.getString("schoolName") : "";
                String isShowArea = response.has("isShowArea") ? response.getString("isShowArea") : "";
                String areaType = response.has("areaType") ? response.getString("areaType") : "";
                String child = response.has("child") ? response.getString("child") : "";


                Bundle bundle = new Bundle();
                bundle.putString("isMoe", isMoe);
                bundle.putString("isAdmin", isAdmin);
                bundle.putString("schoolId", schoolId);
                bundle.putString("schoolName",schoolName);
                bundle.putString("areaId", areaId);
                bundle.putString("isShowArea", isShowArea);
                bundle.putString("areaType", areaType);
                bundle.putString("child", child);
                return bundle;
            }
        };
        // Unlike the other requests, this one uses the versioned call and passes an explicit
        // version argument. requestCode again picks the handler case.
        RequestUtil.getRequestVersionData(weakRequestHandler, "camera/checkRole", data,  "2_0_0", requestCode, parseJsonInterfaceListener);
    }

    /**
     * 动态界面的有关新消息数量的请求
     * 接口：remind/hasNew
     * 参数：
     * <p/>
     * 【lastHomeworkTime】:（string）：最后一次发布作业
     * <p/>
     * 【lastMomentsTime】:（string）：最后一次发圈作业
     * <p/>
     * 【lastReadTime】:（string）：最后一次阅读作业
     */
    public void initNewMessageDataRequest(int requestCode) {
        // Each time is read from SPUtils under this role's key, with an empty default when none
        // has been stored.
        String data = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','lastHomeworkTime':'"
                + SPUtils.get(getActivity(), RoleServ.getInstance().getSoleId() + "LAST_HOMEWORK_POSTTIME", "")
                + "','lastMomentsTime':'" + SPUtils.get(getActivity(), RoleServ.getInstance().getSoleId() + "LAST_CLASSMOMENT_POSTTIME", "")
                + "','lastReadTime':'" + SPUtils.get(getActivity(), RoleServ.getInstance().getSoleId() + "LAST_HOMEWORK_READTIME", "")
                + "'}";

        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject response) throws Exception {
                Bundle bundle = new Bundle();
                // moments is required: getInt throws when it is missing or not a number, and then
                // no count Bundle is built.
                bundle.putInt("NEW_MOMENT_COUNT", response.getInt("moments"));
                return bundle;
            }
        };

        RequestUtil.getRequestData(weakRequestHandler, "remind/hasNew", data, requestCode, parseJsonInterfaceListener);
    }

}
