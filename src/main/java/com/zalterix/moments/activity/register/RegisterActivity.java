/*
 * Registration screen with two server steps. A get-code tap sends the phone number for a
 * validation code; on success a 60-second countdown runs on a background thread and posts each
 * remaining second to weakRequestHandler, and isGetCode blocks new code requests until it reaches
 * 0 or the request fails. A submit tap checks name, phone, code and password locally, then sends
 * them for confirmation; on success RegisterAddActivity opens with the name and phone. Server
 * replies and countdown ticks all arrive in handlerRequestResult, keyed by msg.what.
 */
package com.zalterix.moments.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.PhoneCheckUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.bean.HomeWorkPublishedBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @Description: 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private boolean isShowPsw = true;
    private ImageView imgShowPsw;
    private ImageView clearUser, clearPhone;

    private TextView tvSend, tvCode;
    private EditText inputUser, inputPhone, inputCode, inputPass;

    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    /**
     * Dispatches by msg.what: 3 and 4 are the results of the code and confirm requests, whose
     * types are passed as VERTIFICATION_COMPLETE and CONFIRM_COMPLETE; 1 is a countdown tick; 100
     * carries a request code in obj and opens the matching progress dialog, which the result cases
     * close with disDialog.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case 3:     //验证消息
                RequestUtil.disDialog();
                String state = msg.getData().getString("State");
                // State is "1" on success, otherwise the server's state text set by the parser in
                // initCodeDataRequest, and that text becomes the toast.
                if ("1".equals(state)) {
                    countDown();


                } else {
                    // Clearing the flag lets the user tap the get-code button again at once after
                    // a failure.
                    isGetCode = false;
                    Toast.makeText(getApplicationContext(), state, Toast.LENGTH_SHORT).show();
                }

                break;

            case 4:

                RequestUtil.disDialog();
                String confirmState = msg.getData().getString("State");
                // Only a confirmed code moves on; name and phone are read again from the fields
                // here, trimmed, and the password is not put in the Intent.
                if ("1".equals(confirmState)) {
                    Intent intent1 = new Intent(RegisterActivity.this, RegisterAddActivity.class);
                    intent1.putExtra("Name", inputUser.getText().toString().trim());
                    intent1.putExtra("Mobile", inputPhone.getText().toString().trim());
                    startActivity(intent1);
                } else {
                    Toast.makeText(getApplicationContext(), confirmState, Toast.LENGTH_SHORT).show();
                }
                break;



            case 1:
                // obj is the Integer posted by countDown, from 59 down to 0.
                updateSecond((int) msg.obj);

                Log.i("秒钟", msg.obj + "");
                break;
            case 100:       //数据请求.

                int requestCode = (int) msg.obj;
                switch (requestCode) {
                    case 4:
                        RequestUtil.showDialog(this, "正在验证...");
                        break;
                    case 3:
                        RequestUtil.showDialog(this, "正在获取验证码...");
                        break;

                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ms_activity_register);
        TopNavigationBar mTopbar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        mTopbar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

        initView();
        initData();

    }

    /**
     * 加载控件并初始化
     */
    private void initView() {

        inputUser = (EditText) findViewById(R.id.edt_user);
        inputPhone = (EditText) findViewById(R.id.edt_phone);
        inputCode = (EditText) findViewById(R.id.edt_confirm_code);
        inputPass = (EditText) findViewById(R.id.edt_psw);

        clearUser = (ImageView) findViewById(R.id.img_user_clear);
        clearPhone = (ImageView) findViewById(R.id.img_phone_clear);

        tvCode = (TextView) findViewById(R.id.tv_get_code);
        tvSend = (TextView) findViewById(R.id.tv_send);
        tvSend.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        // isShowPsw starts true, so the first tap sets it false and masks the password; the next
        // tap switches to the visible-password variation.
        imgShowPsw = (ImageView) findViewById(R.id.img_show_psw);
        imgShowPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isShowPsw = !isShowPsw;
                if (isShowPsw) {
                    imgShowPsw.setImageResource(R.drawable.ms_register_psw_show);
                    inputPass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    imgShowPsw.setImageResource(R.drawable.ms_register_show_no);
                    inputPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });

        clearUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputUser.setText("");

            }
        });

        clearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputPhone.setText("");
            }
        });

        // The clear icon shows only while the name field has focus and holds text, and hides when
        // focus leaves.
        inputUser.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            clearUser.setVisibility(View.GONE);
                        } else {
                            if (inputUser.getText().length() > 0) {
                                clearUser.setVisibility(View.VISIBLE);
                            } else {
                                clearUser.setVisibility(View.GONE);
                            }
                        }
                    }
                }
        );
        inputUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Unlike the phone watcher, this one does not check focus, so text set while the
                // field is unfocused also shows the icon.
                if (TextUtils.isEmpty(charSequence)) {
                    clearUser.setVisibility(View.GONE);

                } else {
                    clearUser.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        inputPhone.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        // phoneFocused mirrors focus so the phone watcher changes the icon only
                        // while the field is being edited.
                        phoneFocused = hasFocus;
                        if (!hasFocus) {
                            clearPhone.setVisibility(View.GONE);
                        } else {
                            if (inputPhone.getText().length() > 0) {
                                clearPhone.setVisibility(View.VISIBLE);
                            } else {
                                clearPhone.setVisibility(View.GONE);
                            }
                        }
                    }
                }
        );
        inputPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (phoneFocused) {
                    if (TextUtils.isEmpty(charSequence)) {
                        clearPhone.setVisibility(View.GONE);

                    } else {
                        clearPhone.setVisibility(View.VISIBLE);

                    }
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    private boolean phoneFocused;


    /**
     * True from a get-code tap until the countdown reaches 0 or the server rejects the request;
     * while true, further taps only show a toast.
     */
    private boolean isGetCode;

    /**
     * msg.what for countdown ticks; it must differ from the request codes 3 and 4 and from 100,
     * all handled in handlerRequestResult.
     */
    private final int COUNT = 1;

    /**
     * Passed as request types and handled as msg.what 3 and 4 in handlerRequestResult.
     */
    private final int VERTIFICATION_COMPLETE = 3;
    private final int CONFIRM_COMPLETE = 4;
    HomeWorkPublishedBean homeWorkPublishedBean = null;


    /**
     * 获取验证码
     */
    public void initCodeDataRequest(int nRequestType) {
        // 请求参数
        String parm = "{'mobile':'" + inputPhone.getText().toString().trim() + "'}";
        // The parameter string uses single-quoted keys with the trimmed phone text between quotes.
        // The parser maps isSend "1" to State "1"; any other value copies the server's "state"
        // field into State. getString throws a JSONException if a key is absent.
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            public Bundle onParse(JSONObject json) throws Exception {
                String state = json.getString("isSend");
                Bundle bundle = new Bundle();
                if (state.equals("1")) {
                    bundle.putString("State", "1");
                } else {
                    bundle.putString("State", json.getString("state"));
                }

                return bundle;
            }
        };

        // Versioned endpoint "2_0_0"; onClick passes 3, the value handled as the code-request
        // result in handlerRequestResult.
        RequestUtil.getRequestVersionData(weakRequestHandler, "userInfo/sendValidateCodeByJsonVersion", parm, "2_0_0", nRequestType, listener);
    }

    /**
     * 验证码确认
     */
    public void initConfirmCodeDataRequest(int nRequestType) {
        {
            // 请求参数
            String parm = "{'mobile':" + JSONObject.quote(inputPhone.getText().toString().trim()) + ",'validateCode':" + JSONObject.quote(inputCode.getText().toString().trim())
                    + ",'pwd':" + JSONObject.quote(inputPass.getText().toString().trim()) + "}";
            // JSONObject.quote escapes each value and wraps it in double quotes. A reply with
            // isValidate "1" becomes State "1"; otherwise the server's "state" text is carried for
            // the toast.
            RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
                public Bundle onParse(JSONObject json) throws Exception {
                    String state = json.getString("isValidate");
                    Bundle bundle = new Bundle();
                    if (state.equals("1")) {
                        bundle.putString("State", "1");
                    } else {
                        bundle.putString("State", json.getString("state"));
                    }

                    return bundle;
                }
            };

            RequestUtil.getRequestVersionData(weakRequestHandler, "userInfo/checkValidateCodeByJsonVersion", parm, "2_0_0", nRequestType, listener);
        }

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_get_code:
                // A blank phone stops here before isGetCode is touched.
                if (StringUtils.isBlank(inputPhone.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isGetCode) {
                    initCodeDataRequest(VERTIFICATION_COMPLETE);

                } else {
                    Toast.makeText(getApplicationContext(), "正在获取验证码", Toast.LENGTH_SHORT).show();
                }
                // Set whether or not a request went out; a failed reply in handlerRequestResult or
                // the final tick in updateSecond clears it.
                isGetCode = true;

                break;
            case R.id.tv_send:

                // Checks run in order and stop at the first failure with its toast: name present,
                // name of 2 to 5 Han characters, phone present and well formed, code present,
                // password present, then password length and content.
                if (StringUtils.isBlank(inputUser.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isChineseName(inputUser.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "姓名限制为2-5个汉字", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StringUtils.isBlank(inputPhone.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!PhoneCheckUtil.checkPhoneNumber(inputPhone.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isBlank(inputCode.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isBlank(inputPass.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "请设置密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Length is counted on the untrimmed text and must be 6 to 10, and a double quote
                // is rejected. Example: "abc12" (5) fails, "abc123" (6) passes.
                if (inputPass.getText().toString().length() < 6 || inputPass.getText().toString().length() > 10 || inputPass.getText().toString().contains("\"")) {
                    Toast.makeText(getApplicationContext(), "密码要求为(6-10)位数字或字母", Toast.LENGTH_SHORT).show();
                    return;
                }
                initConfirmCodeDataRequest(CONFIRM_COMPLETE);


                break;

        }
    }

    /**
     * Posts 60 ticks one second apart: i runs from 60 down to 1 and sends i - 1, so the label
     * counts 59 to 0 and the last tick, 0, resets the button. Each tick is a new Message with what
     * COUNT, handled as case 1 in handlerRequestResult.
     */
    public void countDown() {
        // 每秒发送一次剩余秒数，从59到0
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 60; i > 0; i--)
                {
                    try
                    {
                        Message message = new Message();
                        message.what = COUNT;
                        message.obj = i - 1;
                        weakRequestHandler.sendMessage(message);

                        Thread.sleep(1000);
                    } catch (InterruptedException e)
                    {
                        // An interrupt only cuts short that second's sleep; the loop carries on
                        // with the next tick.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 更新秒
     */
    private void updateSecond(int second) {
        // Second 0 is the last tick: it shows the retry label and clears isGetCode so a new code
        // can be requested; any other value shows the seconds left.
        if (tvCode != null) {
            if (second==0){
                tvCode.setText("重新获取");
                isGetCode=false;
            }else {
                tvCode.setText("还剩" + second + "秒");
            }

        }
    }


    private void initData() {

    }

    /**
     * 必须是中文
     */
    public static boolean isChineseName(String str) {
        // matches() needs the whole string to fit, so the name must be 2 to 5 characters, all in
        // the range U+4E00 to U+9FA5; a Latin letter, a space or a sixth character fails.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA5]{2,5}");
        Matcher m = p.matcher(str);
        return m.matches();
    }
}
