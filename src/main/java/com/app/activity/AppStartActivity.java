/*
 * Runs the launch screen: after a short delay it either shows the per-version guide or picks a
 * login path based on network state and stored preferences. When stored credentials exist, a
 * worker thread requests a token through startLogin, whose reply reaches mRequestHandler, and then
 * logs in synchronously in startConnection, which routes to the launch, main, role-select, profile
 * or login screen. The overtime and loginSuccess flags are shared between that thread, the error
 * broadcast receiver and the timeout handler, so a late connection error only redirects while an
 * automatic login is still pending and has not succeeded.
 */
package com.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.app.activity.profile.ProfileEditNewActivity;
import com.app.bean.User;
import com.app.bean.Youxuetong;
import com.app.connect.NetUtil;
import com.app.core.BaseActivity;
import com.app.core.Configure;
import com.app.core.DBHelper;
import com.app.core.GlobalSharedPreferences;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.UserServ;
import com.app.select.RoleSelectActivity;
import com.app.util.DatabaseUtil;
import com.gartatra.util.GetVersionTools;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.indicator.activity.GuideActivity;
import com.altavio.dao.impl.GetYouxuetongImpl;
import com.altavio.youxuetong.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AppStartActivity extends BaseActivity {

    /**
     * Delay in milliseconds before the guide or the login screen is opened.
     */
    private final int delay_time = 1500;
    private static int netType;
    private static final int FUNC_TYPE_LOGIN = 1;
    /**
     * Request code for the guide screen; onActivityResult acts only on results carrying this code.
     */
    private static final int REQUSET_INDICTOR_CODE =13;

    private static final String KEY_GUIDE = "guide";

    private String username, password;
    /**
     * overtime becomes true once stored credentials are read and false when an error broadcast
     * arrives; loginSuccess becomes true after a successful login; the timeout handler redirects
     * only when overtime is true and loginSuccess is false.
     */
    private boolean overtime, loginSuccess;

    private LoginErrorBroadcastReceiver receiver;

    /**
     * Snapshot of the user list taken at start, compared later in checkRoleListHasChange against
     * the list held by the application after login.
     */
    private List<User> userList;

    /**
     * Prefixes the guide preference key, so the guide shows once per version code: version 12
     * reads "12isShowIndicator". If the lookup throws, it stays 0.
     */
    private int localVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_start);

        DatabaseUtil.initUnreadMsgUnm();
        GetYouxuetongImpl mGetYouxuetongImpl = new GetYouxuetongImpl(MyApplication.getInstance());
        Youxuetong mYouxuetong = mGetYouxuetongImpl.getYouxuetong();
        userList = mYouxuetong.getUserList();

        netType = NetUtil.getAPNType(this);

        UserServ.getInstance(this).setStartOrMain(true);

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.app.action.starterror");
        receiver = new LoginErrorBroadcastReceiver();
        // Registered on the application context; it is unregistered only in startConnection after
        // a successful login.
        getApplicationContext().registerReceiver(receiver, mIntentFilter);

        try {
            localVersion = GetVersionTools.getAppVersionCode(AppStartActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default is true, so a first run or a new version code shows the guide; the return
        // skips the login path, which onActivityResult resumes.
        Boolean isShowIndicator = (boolean) SPUtils.get(AppStartActivity.this, localVersion + "isShowIndicator", true);
        if (isShowIndicator) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(AppStartActivity.this, GuideActivity.class);
                    startActivityForResult(intent, REQUSET_INDICTOR_CODE);
                }
            }, delay_time);

            return;
        }


        // A type of -1 takes the offline branch; however the dialog is dismissed, the activity
        // finishes.
        if (netType == -1) {
            AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage("网络好像有点问题").setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
            ).create();
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AppStartActivity.this.finish();
                }
            });
            alert.show();

        } else {
            // The flag defaults to true, so without a stored value the user goes to the login
            // screen; only a successful login in startConnection stores false.
            boolean appisLogout = GlobalSharedPreferences.getInstance().getBoolPreferences("appisLogout", true);
            if (appisLogout) {

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startLoginActivity();
                    }
                }, delay_time);

            } else {
                boolean gudie = GlobalSharedPreferences.getInstance().getBoolPreferences(KEY_GUIDE, false);
                if (gudie) {
                    startLoginActivity();
                } else {
                    // Database reads and the synchronous login in startConnection run on this
                    // worker thread rather than in onCreate.
                    new Thread() {
                        public void run() {
                            DBHelper dbHelper = null;
                            try {
                                dbHelper = new DBHelper(getApplicationContext());
                                Bundle bundle = dbHelper.getLoginUser();
                                if (bundle == null) {
                                    startLoginActivity();
                                } else {
                                    // Marks an automatic login as pending for the timeout handler.
                                    overtime = true;
                                    username = bundle.getString("username");
                                    password = bundle.getString("password");
                                    if (username == null || username.equals("") || password == null || password.equals("")) {
                                        startLoginActivity();
                                    } else {
                                        // 动态令牌接口
                                        startLogin();
                                        // startLogin already opens the login screen when the role
                                        // mobile is empty; startConnection runs only when it is
                                        // present.
                                        if (!TextUtils.isEmpty(RequestUtil.getRoleMobile(AppStartActivity.this))) {
                                            startConnection();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (dbHelper != null) {
                                    dbHelper.close();
                                }
                            }
                        }
                    }.start();
                }
            }
        }
    }
    /**
     * Fallback window bounds, kept when Configure returns its default "0" for a key.
     */
    private String launchSdate="0000-00-00 00:00:00";
    private String launchEdate="0000-00-00 00:00:00";
    private final String  formatType="yyyy-MM-dd HH:mm:ss";
    private Intent intent;
    /**
     * Returns the current time formatted as yyyy-MM-dd HH:mm:ss, the same pattern stringToDate
     * parses.
     */
    public String get_data(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatType);
        String date = simpleDateFormat.format(new Date());
        return date;
    }

    /**
     * Throws ParseException for text that does not match formatType; startConnection catches it.
     */
    public Date stringToDate(String dateStr) throws  ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatType);
        return simpleDateFormat.parse(dateStr);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * 接收错误消息的广播
     *
     */
    private class LoginErrorBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every error clears overtime so the timeout handler will not redirect again; only
            // "nouser" and "wrongpasswd" show a toast and open the login screen.
            if (intent.getAction().equals("com.app.action.starterror")) {
                overtime = false;
                String error = intent.getStringExtra("loginerror");
                if (error.equals("nouser")) {
                    Toast.makeText(AppStartActivity.this, "账号失效，请重新登录", Toast.LENGTH_SHORT).show();
                    startLoginActivity();
                } else if (error.equals("wrongpasswd")) {
                    Toast.makeText(AppStartActivity.this, "密码失效，请重新登录", Toast.LENGTH_SHORT).show();
                    startLoginActivity();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK stores false under this version's key so the guide is not shown again, then
        // continues to login; RESULT_CANCELED closes the app start instead.
        if (requestCode == REQUSET_INDICTOR_CODE) {
            if (resultCode == RESULT_OK) {
                SPUtils.put(AppStartActivity.this, localVersion + "isShowIndicator", false);
                startLoginActivity();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }


    /**
     * Finishing keeps the start screen out of the back stack.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Receives the token request's reply, whose what value is FUNC_TYPE_LOGIN; an empty token
     * leaves the stored token unchanged.
     */
    private Handler mRequestHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FUNC_TYPE_LOGIN:
                String token = msg.getData().getString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    MyApplication.getInstance().setToken(token);
                }
                break;
            }
        };

    };

    private void startLogin() {
        String mobile =  RequestUtil.getRoleMobile(this);
        // Without a role mobile or a password no request is sent and the user is sent to the login
        // screen.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            startLoginActivity();
            return;
        }

        // JSONObject.quote wraps each value in double quotes and escapes quotes and backslashes
        // inside it.
        String params = "{'mobile':" + JSONObject.quote(mobile) + ",'pwd':" + JSONObject.quote(password) + ",'os':'android'}";
        RequestUtil.ParseJsonInterfaceListener callback = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                String token = "";
                if (jsonObject.has("token")) {
                    token = jsonObject.getString("token");
                }
                Bundle bundle = new Bundle();
                bundle.putString("token", token);
                return bundle;
            }
        };
        RequestUtil.getRequestData(mRequestHandler, "userlogin/logincheck", params, FUNC_TYPE_LOGIN, callback);
    }

    /**
     * Logs in with the stored credentials and opens the next screen
     */
    private void startConnection() {
        String loginResult = "";
        UserServ userServ = UserServ.getInstance(AppStartActivity.this);
        userServ.setUsername(username);
        userServ.setPassword(password);
        userServ.setContext(this);
        // Only "success" and "connectionerror" are handled here; any other result leaves the
        // screen as it is.
        loginResult = userServ.login(UserServ.LoginType.login);
        if (loginResult.equals("success")) {

            loginSuccess = true;
            getApplicationContext().unregisterReceiver(receiver); // 登陆成功后注销广播
            GlobalSharedPreferences.getInstance().setBoolPreferences("appisLogout", false);
            try {
                // Config values replace the fallback bounds only when they differ from the default
                // "0".
                if (!Configure.getLaunchVal("launchSdate", "0").equals("0")) {
                    launchSdate=Configure.getLaunchVal("launchSdate", "0");
                }
                if (!Configure.getLaunchVal("launchEdate", "0").equals("0")) {
                    launchEdate=Configure.getLaunchVal("launchEdate", "0");
                }
                // The launch screen opens only when the current time is strictly after launchSdate
                // and strictly before launchEdate.
                if(stringToDate(launchSdate).before(stringToDate(get_data()))&&stringToDate(launchEdate).after(stringToDate(get_data()))){
                    startActivity(new Intent(AppStartActivity.this, LaunchActivity.class));
                }else{
                    // With phone bound and avatar present: an existing role with an unchanged list
                    // goes to the main screen, a changed list to login, no role to role selection;
                    // otherwise the profile editor opens.
                    if (UserServ.getInstance(getApplicationContext()).isBindPhone()&&UserServ.getInstance(getApplicationContext()).hadAvatar()) {
                        if (RoleServ.getInstance().getIsCurrentRoleExist()) {
                            if (checkRoleListHasChange()) {
                                intent = new Intent(getApplicationContext(), LoginActivity.class);
                            } else {
                                intent = new Intent(getApplicationContext(), AppMainActivity.class);
                            }
                        } else {
                            intent = new Intent(getApplicationContext(), RoleSelectActivity.class);
                        }
                    }  else {

                        intent = new Intent(getApplicationContext(), ProfileEditNewActivity.class);
                    }
                    intent.putExtra("sessionuser", username);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (loginResult.equals("connectionerror")) {
            // Hands the connection error to the timeout handler, which checks the shared flags.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Counts pairs whose id and identity both match. Start list [A,B] and current [A,B] give 2,
     * equal to both sizes, so false; current [A] gives 1, unequal to 2, so true. An empty or null
     * start list or no current selection returns true.
     */
    private boolean checkRoleListHasChange() {
        if (userList != null && userList.size() > 0) {
            Youxuetong mYouxuetong = MyApplication.getInstance().getSelect();
            if (mYouxuetong != null) {
                List<User> localUserList = mYouxuetong.getUserList();
                int equalNum = 0;
                for(User newUser : localUserList){
                    for(User oldUser : userList){
                        if(newUser.getId().equals(oldUser.getId()) && newUser.getIdentity().equals(oldUser.getIdentity())){
                            equalNum++;
                        }
                    }
                }
                return equalNum!=userList.size() || equalNum!=localUserList.size() || equalNum==0;
            }
        } else {
            Log.e("AppStartActivity","本地角色信息不存在");
        }
        return true;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://连接错误
                    // The redirect needs an automatic login still pending and not yet successful.
                    if (!loginSuccess && overtime) {//如果超时尚未成功登陆，就跳转走
                        Toast.makeText(AppStartActivity.this, "登陆超时", Toast.LENGTH_SHORT).show();
                        startLoginActivity();
                    }
                    break;
            }
        }
    };
}
