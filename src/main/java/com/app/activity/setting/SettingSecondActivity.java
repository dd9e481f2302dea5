/*
 * Drives the personal settings screen: each settings row either opens a sub-screen or starts an
 * action, and results of background work come back as Message codes. Two handlers share this work.
 * The anonymous handler receives results from worker threads for the version check and the English
 * unit setup. weakRequestHandler delivers RequestUtil replies to handlerRequestResult, which may
 * forward them to the first handler. One wait dialog, mDialog, is shown on WAIT_VERSION and
 * dismissed by whichever result code follows, while logout runs as a server request followed by
 * local teardown once the reply arrives.
 */
package com.app.activity.setting;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.activity.AppMainActivity;
import com.app.core.BaseActivity;
import com.app.core.CommonIQ;
import com.app.core.Configure;
import com.app.core.DBHelper;
import com.app.core.GlobalSharedPreferences;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.UserServ;
import com.app.core.WeakReferenceHandler;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.packet.process.MessageTask;
import com.app.push.jpush.JPushHelper;
import com.app.util.AppStatistics;
import com.app.widget.LoginDialog;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.tortator.service.SettingManagerService;
import com.tortator.setting.ChooseUnitVersionActivity;
import com.tortator.toserver.EnglishRequestToServer;
import com.example.materialdialoglibrary.MaterialDialog;
import com.altavio.update.CheckVersionToServer;
import com.altavio.update.GetVersionTools;
import com.altavio.update.UpdateDialog;
import com.altavio.update.UpdateInfo;
import com.altavio.update.UpdateService;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zalterix.moments.activity.moments.ShareUtil;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;

import java.io.File;
import java.math.BigDecimal;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 个人设置界面
 */
public class SettingSecondActivity extends BaseActivity implements View.OnClickListener, AppStatistics {
    /**
     * These are Message what codes. SETTING_UNIT_COMPLETE also travels as the string "6" in the
     * functionType of order-check replies, so changing its value also changes that match.
     */
    private static final int REQUEST_CODE_EDIT = 10;
    private static final int SHOW_MESSAGE_SECURITY = 3;
    private static final int MESSAGE_SECURITY = 4;
    private static final int SETTING_UNIT_COMPLETE = 6;
    private static final int DISMISS_DIALOG = 5;
    private static final int ORDER_STATE_CHECK = 13;
    private static final int FUNC_TYPE_LOGOUT = 14;
    /**
     * Holds the clickable rows in the order initView assigns them; index 8 is the instant message
     * row that other code hides.
     */
    private RelativeLayout[] setItems = null;
    /**
     * Set to the live screen in initData, so other code can reach it statically.
     */
    public static SettingSecondActivity intance;
    // 检查版本相关服务
    private static final int WAIT_VERSION = 0;
    private static final int UPDATE_VERSION = 1;
    /**
     * A single wait dialog shared by the version check and the unit setup; every result code
     * dismisses it if it is present.
     */
    private Dialog mDialog;
    private TextView txtNewMsg;
    private TextView txtCacheSize;
    /**
     * A video cache folder on external storage. Its size is added to the image cache size, and
     * clearing the cache removes its contents but keeps the folder.
     */
    private String DIR_PATH_VIDEO = Environment.getExternalStorageDirectory() + "/Youxuetong/English/ttlvideo/";
    /**
     * Runs on the main thread and turns worker-thread results into UI. Codes 300 and 600 come from
     * Toast(String) or from an exception in the unit request.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case WAIT_VERSION:
                    showDialogWait();
                    break;
                case 300:
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    Toast toa = Toast.makeText(SettingSecondActivity.this,
                            "服务器出错", Toast.LENGTH_SHORT);
                    toa.setGravity(Gravity.CENTER, 0, 0);
                    toa.show();
                    break;
                case 600:
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    Toast toa1 = Toast.makeText(SettingSecondActivity.this,
                            "服务器或网络异常", Toast.LENGTH_SHORT);
                    toa1.setGravity(Gravity.CENTER, 0, 0);
                    toa1.show();
                    break;
                case DISMISS_DIALOG:
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    break;
                case UPDATE_VERSION:
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }

                    // 检查更新相关
                    long versionCode = 0L;
                    try {
                        versionCode = GetVersionTools
                                .getAppVersionCode(SettingSecondActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final UpdateInfo updateInfo = (UpdateInfo) msg.obj;
                    // A null UpdateInfo means cv.doPost returned nothing; it is reported the same
                    // way as a network failure.
                    if (updateInfo == null) {
                        Toast.makeText(SettingSecondActivity.this, "服务器或网络异常", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // This is a numeric compare: an installed 12 against a server "13" shows the
                    // update dialog, while against "12" the toast says the app is already current.
                    if (versionCode < Long.parseLong(updateInfo.getVersion())) {
                        MaterialConfirmtDialogUtil.ConfirmListerner listener = new MaterialConfirmtDialogUtil.ConfirmListerner() {
                            @Override
                            public void onConfirm() {
                                // A download way of "1" opens the in-app UpdateDialog; any other
                                // value starts UpdateService directly.
                                if ("1".equals(updateInfo.getDownLoadWay())) {
                                    new UpdateDialog(SettingSecondActivity.this).show();
                                } else {
                                    Intent intent = new Intent(
                                            SettingSecondActivity.this,
                                            UpdateService.class);
                                    startService(intent);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        };
                        MaterialConfirmtDialogUtil.showDialog(SettingSecondActivity.this, "软件更新", updateInfo.getDescription(), "取消", "确定", listener);
                    } else {
                        Toast toast = Toast.makeText(
                                SettingSecondActivity.this, "当前已是最新版本",
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;

                case SETTING_UNIT_COMPLETE:
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }

                    Intent intent = new Intent(SettingSecondActivity.this, ChooseUnitVersionActivity.class);
                    // A null obj comes from the path that skips the order check, and that path is
                    // treated as ordered ("1"). Role type "2" instead passes the server's isOrder
                    // string.
                    if (msg.obj == null) {
                        intent.putExtra("isOrder", "1");
                    } else {
                        intent.putExtra("isOrder", (String) msg.obj);
                    }
                    SettingSecondActivity.this.startActivity(intent);
                    break;
            }
        }
    };
    private CustomDialogExit dialog;
    //消息操作的handler
    private Handler otherMsgHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_second);
        ((TopNavigationBar) findViewById(R.id.settingtopbar)).getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registered with MessageTask so that messages of other types reach this screen through
        // this handler.
        otherMsgHandler = new WeakReferenceHandler(this);
        MessageTask.getInstance().setOtherNewMsgHandler(otherMsgHandler);
        initView();
        initData();
    }

    private void initView() {
        TopNavigationBar navigator = (TopNavigationBar) findViewById(R.id.settingtopbar);
        // The array size must match the ten rows assigned below. Every entry gets this activity as
        // its click listener, so a view id missing from the layout would fail at
        // setOnClickListener.
        setItems = new RelativeLayout[10];
        setItems[0] = (RelativeLayout) findViewById(R.id.setting_ttl_version_set);
        setItems[1] = (RelativeLayout) findViewById(R.id.set_newmessage);
        setItems[2] = (RelativeLayout) findViewById(R.id.set_ear);
        setItems[3] = (RelativeLayout) findViewById(R.id.setting_ttl_receive);
        setItems[4] = (RelativeLayout) findViewById(R.id.set_share_app);
        setItems[5] = (RelativeLayout) findViewById(R.id.rl_update);
        setItems[6] = (RelativeLayout) findViewById(R.id.set_about_us);
        setItems[7] = (RelativeLayout) findViewById(R.id.set_exit);
        setItems[8] = (RelativeLayout) findViewById(R.id.setting_instant_msg_send);
        setItems[9] = (RelativeLayout) findViewById(R.id.setting_clear_disk);

        for (int i = 0; i < setItems.length; i++) {
            setItems[i].setOnClickListener(this);
        }

        // The instant message row ends up hidden for every role type, because both branches do the
        // same thing.
        String roleType = RoleServ.getInstance().getYxt().getRoleType();
        if ("1".equals(roleType)) {
            if (setItems != null && setItems[8] != null) {
                setItems[8].setVisibility(View.GONE);
            }
        } else {
            if (setItems != null && setItems[8] != null) {
                setItems[8].setVisibility(View.GONE);
            }
        }

        txtCacheSize = (TextView) findViewById(R.id.txt_size);
        // The displayed size is the image cache plus the video folder. Under 1 KB, getFormatSize
        // returns an empty string, so the label stays blank.
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "/youxuetong/ImageCache");
        double cacheSize = getFolderSize(cacheDir);
        double vidoSize = getFolderSize(new File(DIR_PATH_VIDEO));
        String total = getFormatSize(cacheSize + vidoSize);
        txtCacheSize.setText(total);
    }

    private void initData() {
        intance = this;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Rows that open a screen set intent, which is started once after the switch; rows that
        // run an action leave it null.
        int id = view.getId();
        Intent intent = null;
        switch (id) {
            case R.id.set_password:
                intent = new Intent(SettingSecondActivity.this, PasswordSetActivity.class);
                break;
            case R.id.set_newmessage:
                intent = new Intent(SettingSecondActivity.this, MessageSetActivity.class);
                break;
            case R.id.set_ear:
                intent = new Intent(SettingSecondActivity.this, EarphoneSetActivity.class);
                break;
            case R.id.setting_ttl_receive:
                intent = new Intent(SettingSecondActivity.this, TTLMessageSetActivity.class);
                break;
            case R.id.set_about_us:
                intent = new Intent(SettingSecondActivity.this, AboutusActivity.class);
                break;
            case R.id.rl_update:
                getServerVersionInfo();
                break;
            case R.id.set_exit:
                showConfirmDialog();

                break;
            case R.id.setting_clear_disk: {
                MaterialConfirmtDialogUtil.showDialog(this, "清除缓存", "将清除所有图片和视频缓存", "取消", "确定", new MaterialConfirmtDialogUtil.ConfirmListerner() {
                    @Override
                    public void onConfirm() {
                        // Clears the image loader's disk cache and the video folder's contents
                        // while keeping the folder itself. The label is then blanked, which
                        // matches what getFormatSize shows for under 1 KB.
                        ImageLoader.getInstance().clearDiskCache();
                        deleteFolderFile(DIR_PATH_VIDEO, false);
                        Toast.makeText(SettingSecondActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
                        txtCacheSize.setText("");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            break;
            case R.id.set_share_app:
                // 分享
                ShareUtil.showShareApp(SettingSecondActivity.this, null, true);
                break;
            case R.id.setting_instant_msg_send:
                intent = new Intent(SettingSecondActivity.this, InstantMessageSetActivity.class);
                break;
            case R.id.setting_ttl_version_set:
                versionUnitSet();
                break;
            default:
                break;

        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 概述: 升级版本
     */
    public void getServerVersionInfo() {
        try {
            // The network work runs on a new thread. The surrounding try covers only the thread
            // start, not the request.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CheckVersionToServer cv = new CheckVersionToServer();
                    Message msg = Message.obtain();
                    // WAIT_VERSION is posted first so the wait dialog is up before the blocking
                    // doPost call.
                    msg.what = WAIT_VERSION;
                    handler.sendMessage(msg);
                    UpdateInfo info = cv.doPost();
                    if (info != null) {
                        // Blank URLs are stored as empty strings so that a URL saved by an earlier
                        // check is overwritten rather than kept.
                        if (!StringUtils.isBlank(info.getUrl())) {
                            SPUtils.put(MyApplication.getInstance().getApplicationContext(), "YOUXUETONG_APK_URL_DOWNLOAD123456789", info.getUrl());
                        } else {
                            SPUtils.put(MyApplication.getInstance().getApplicationContext(), "YOUXUETONG_APK_URL_DOWNLOAD123456789", "");
                        }
                        if (!StringUtils.isBlank(info.getAlternateUrl())) {
                            SPUtils.put(MyApplication.getInstance().getApplicationContext(), "YOUXUETONG_APK_ALTER_URL_DOWNLOAD123456789", info.getAlternateUrl());
                        } else {
                            SPUtils.put(MyApplication.getInstance().getApplicationContext(), "YOUXUETONG_APK_ALTER_URL_DOWNLOAD123456789", "");
                        }
                    }
                    // This is sent even when info is null; the handler then dismisses the dialog
                    // and reports a network error.
                    Message msg2 = Message.obtain();
                    msg2.what = UPDATE_VERSION;
                    msg2.obj = info;
                    handler.sendMessage(msg2);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 等待进度框
     */
    private void showDialogWait() {
        // Dismisses any earlier dialog so that repeated taps never stack two wait dialogs.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new LoginDialog(this);
        mDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed here so that neither outlives the activity's window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * 描述：点击英语版本设置.
     */
    private void versionUnitSet() {
        // A per-role flag keyed by the sole id. A value of false means the unit list has not yet
        // been downloaded and stored for this role.
        boolean isClick = (Boolean) SPUtils.get(this, RoleServ.getInstance().getSoleId() + "IS_SETTING_UNIT_CLICkED", false);
        if (!isClick) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(WAIT_VERSION);
                    EnglishRequestToServer requestToServer = new EnglishRequestToServer();
                    SettingManagerService manager = new SettingManagerService();
                    try {
                        String interfaceName = "userInfo/queryEngDictVerUnitsByJson";
                        // The request body is a single-quoted JSON string built by concatenation,
                        // with the role id, the role type and state '2'.
                        String parm = "{'roleId':'" + RoleServ.getInstance().getYxt().getRoleId() + "','roleType':'" + RoleServ.getInstance().getYxt().getRoleType() + "','state':'2'}";
                        String parmName = "jsonInfo";

                        String jsonInfo = requestToServer.doPost(interfaceName, parmName, parm);
                        // A non-zero result means the reply was "error" or "exception". That code
                        // is forwarded so the handler dismisses the dialog and shows the matching
                        // toast.
                        int msg = Toast(jsonInfo);

                        if (msg != 0) {
                            handler.sendEmptyMessage(msg);
                        } else {
                            // The flag is set only after the units are stored, so a failure leaves
                            // it false and the download runs again on the next tap.
                            manager.insertTableFromJson(jsonInfo);
                            SPUtils.put(SettingSecondActivity.this, RoleServ.getInstance().getSoleId() + "IS_SETTING_UNIT_CLICkED", true);
                            // 角色类型为2时先检查订购状态
                            if (RequestUtil.getRoleType().equals("2")) {
                                checkOrderState(SETTING_UNIT_COMPLETE);
                            } else {
                                handler.sendEmptyMessage(SETTING_UNIT_COMPLETE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception, including a failed insert, is reported as server error
                        // 300, which also dismisses the wait dialog.
                        handler.sendEmptyMessage(300);
                    }
                }
            }).start();
        } else {
            // When the units are already stored, the request is skipped and the code goes straight
            // to the order check or the unit screen.
            if (RequestUtil.getRoleType().equals("2")) {
                checkOrderState(SETTING_UNIT_COMPLETE);
            } else {
                handler.sendEmptyMessage(SETTING_UNIT_COMPLETE);
            }
        }
    }

    /**
     * Maps a raw reply to a handler code: "error" gives 300, "exception" gives 600, and anything
     * else gives 0, meaning the reply holds data. A null reply throws here, and versionUnitSet's
     * catch turns that into 300.
     */
    public int Toast(String jsonInfo) {
        int msg = 0;
        if (jsonInfo.equals("error")) {
            msg = 300;
        } else if (jsonInfo.equals("exception")) {
            msg = 600;
        }
        return msg;
    }

    private MaterialDialog mMaterialDialog;

    public void showConfirmDialog() {
        // The dialog is created once and reused; its texts and buttons are set again on every
        // call.
        if (mMaterialDialog == null) {
            mMaterialDialog = new MaterialDialog(this);
        }
        if (mMaterialDialog != null) {
            mMaterialDialog.setTitle("退出登陆")
                    .setMessage("您确定要退出优学通么？退出后将不能接收消息")
                    .setPositiveButton("退出", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                            // Only the server request starts here; the local logout waits for the
                            // FUNC_TYPE_LOGOUT reply.
                            logoutRequest();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                        }
                    })
                    .setCanceledOnTouchOutside(true)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    }).show();

        }

    }

    /**
     * Used for every RequestUtil call and for the statistics send; its replies arrive in
     * handlerRequestResult.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            // functionType comes back as a string from checkOrderState's parser. "6" forwards to
            // the unit screen, while any other value only updates the stored order flags.
            case ORDER_STATE_CHECK:
                Bundle data = msg.getData();
                String isOrder = data.getString("isOrder");
                String functionType = data.getString("functionType");
                if (functionType.equals(String.valueOf(SETTING_UNIT_COMPLETE))) {
                    Message msgTemp = Message.obtain();
                    msgTemp.what = SETTING_UNIT_COMPLETE;
                    msgTemp.obj = data.getString("isOrder");

                    handler.sendMessage(msgTemp);

                } else {
                    // Ordered ("1") stores OrderTTlShow "0" and OrderState "1" and hides row 8.
                    // Not ordered ("0") stores the reverse. Any other value leaves both flags
                    // unchanged.
                    if ("1".equals(isOrder)) {
                        // 已订购
                        SPUtils.put(this, RoleServ.getInstance().getSoleId() + "OrderTTlShow", "0");
                        SPUtils.put(this, RoleServ.getInstance().getSoleId() + "OrderState", "1");
                        //移除菜单
                        if (setItems != null && setItems[8] != null) {
                            setItems[8].setVisibility(View.GONE);
                        }
                    } else if ("0".equals(isOrder)) {
                        SPUtils.put(this, RoleServ.getInstance().getSoleId() + "OrderTTlShow", "1");
                        SPUtils.put(this, RoleServ.getInstance().getSoleId() + "OrderState", "0");
                    }
                }
                break;
            case FUNC_TYPE_LOGOUT:
                logout();
                break;
            // Code 100 carries the request's function type in obj; for logout, a progress dialog
            // is shown.
            case 100:
                int type = (int) msg.obj;
                if (type == FUNC_TYPE_LOGOUT) {
                    RequestUtil.showDialog(this, "正在操作...");
                }
                break;
        }
    }

    /**
     * 描述： 退出登陆请求
     */
    private void logoutRequest() {
        String requesData = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','mobile':'" + RequestUtil.getRoleMobile(this) + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // The logout reply needs no parsed data, so the parser returns null.
                return null;
            }
        };
        // FUNC_TYPE_LOGOUT tags the reply so that handlerRequestResult calls logout when it
        // arrives.
        RequestUtil.getRequestWithErrorData(weakRequestHandler, "userlogin/logout", requesData, FUNC_TYPE_LOGOUT, listener);
    }

    /**
     * 描述：注销登陆（成功的都放这里）.
     */
    private void logout() {
        // Teardown runs in this order: clear the token, stop push, send the leave statistic, send
        // the logout IQ, log out of UserServ, set the flags, update the remember flag, then close
        // both activities.
        MyApplication.getInstance().setToken("");
        // 注销极光推送
        JPushHelper.stopPush(this);
        //发送离开信息
        statsSend();
        // The IQ query carries the username as uid. It is addressed to chat.example and sent from
        // the user's address on that domain, before logout is called on the same UserServ.
        IQ iq = new CommonIQ(
                "<query xmlns=\"com:youxuetong:logout\">"
                        + "<uid>"
                        + UserServ.getUsername()
                        + "</uid>"
                        + "</query>");
        iq.setType(IQ.Type.GET);
        iq.setTo("chat.example");
        iq.setFrom(UserServ.getUsername() + "@chat.example");
        UserServ.getInstance(this).sendPacket(iq);

        UserServ.getInstance(this).logout();
        // Both flags are stored as true in the global preferences.
        GlobalSharedPreferences.getInstance().setBoolPreferences("appisLogout", true);

        GlobalSharedPreferences.getInstance().setBoolPreferences("refresh", true);

        updateRemember();
        // The main activity is finished together with this one, so neither stays open after
        // logout.
        AppMainActivity.instance.finish();

        finish();
    }

    /**
     * 描述：校验订购状态
     *
     * @param functionType 要进入的功能类型
     */
    private void checkOrderState(final int functionType) {
        // The parser copies isOrder and records which function asked, so a single reply code,
        // ORDER_STATE_CHECK, can serve several callers.
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                bundle.putString("isOrder", jsonObject.getString("isOrder"));
                bundle.putString("functionType", String.valueOf(functionType));
                return bundle;
            }
        };
        String requesData = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "student/queryEngStuOrderstateByJson", requesData, ORDER_STATE_CHECK, listener);
    }

    /**
     * 取得指定文件夹的大小
     */
    public static long getFolderSize(File f) {
        // Returns a recursive sum of file lengths in bytes, and 0 for null. If listing or reading
        // fails, the exception is caught and the bytes counted so far are returned.
        if (f == null) {
            return 0;
        }
        long size = 0;
        try {
            File[] fileList = f.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size += getFolderSize(fileList[i]);
                } else {
                    size += fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 删除指定目录下文件及目录
     *
     * @param filePath 路径
     * @param deleteThisPath 是否同时删除该路径本身
     */
    public void deleteFolderFile(String filePath, boolean deleteThisPath) {
        // Children are always deleted with deleteThisPath true, so files go first and subfolders
        // are removed once they are empty. The top-level call with false keeps the given folder
        // itself.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.isDirectory()) {
                    // 如果下面还有文件
                    File files[] = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteFolderFile(files[i].getAbsolutePath(), true);
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory()) {
                        // 如果是文件，删除
                        file.delete();
                    } else {
                        // 目录
                        if (file.listFiles().length == 0) {
                            // 目录下没有文件或者目录，删除
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 修改用户是否记住密码
     */
    private void updateRemember() {
        // When IS_REMEMBER is set, nothing changes; otherwise the user row matching the account id
        // gets is_remember "0".
        if (Configure.IS_REMEMBER) {
            return;
        }
        String username = RoleServ.getInstance().getYxt().getAccountId();
        DBHelper dbHelper = null;
        try {
            dbHelper = new DBHelper(getApplicationContext());
            ContentValues values = new ContentValues();
            values.put("is_remember", "0");
            dbHelper.update("user", values, "username=?", new String[]{username});
            // The helper is closed here on success and in the catch on failure.
            dbHelper.close();
        } catch (Exception exception) {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Takes a size in bytes and divides by 1024 per step, rounding half up to two places. For
     * example, 1536 gives "1.50KB", 5242880 gives "5.00MB", and anything under 1024 gives an empty
     * string.
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        // The terabyte case passes the double straight to BigDecimal rather than through its
        // string form; setScale still rounds the result to two places.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    @Override
    public void statsSend() {
        // Called from logout as the leave record; the request goes out through weakRequestHandler.
        new HomePageHelper(weakRequestHandler, this).appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 502);
    }

    @Override
    public void statsUpdate() {

    }
}
