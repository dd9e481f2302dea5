/*
 * Lets a student write a message of up to 50 characters and send it. onCreateView caps the input,
 * keeps a remaining-characters counter in step with each edit, and builds the send button in code,
 * adding it to lyEdit. A tap checks the text, shows the loading dialog through weakRequestHandler
 * and sends the text as "content" with an empty "title" to "bracelet/message/send". When the reply
 * comes back, handlerRequestResult shows the server's state text and clears the box.
 */
package com.app.activity.bracelet;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

import org.json.JSONObject;

public class BraceletMessageStuEditFragment extends BaseFragment {
    private LinearLayout lyEdit;
    private EditText edtProposal;
    private TextView tvNum;
    private TextView btnSend;
    private static final int LOAD_COMPLETE = 1;
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case 100:
                RequestUtil.showDialog(getActivity(), "加载中...");
                break;
            case LOAD_COMPLETE: {
                Bundle b = msg.getData();
                if (b.getBoolean("tokenValid", false)) {
                    String state = b.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                }else {
                    // The box is cleared for every reply that is not a token failure, whatever the
                    // state says; clearing it also runs onTextChanged, which resets the counter to
                    // 50.
                    Toast.makeText(getActivity(), b.getString("state"), Toast.LENGTH_SHORT).show();
                    edtProposal.setText("");
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bracelet_message_stu_edit, container, false);
        lyEdit = (LinearLayout) view.findViewById(R.id.ly_edit);
        edtProposal = (EditText) view.findViewById(R.id.edt_proposal);
        tvNum = (TextView) view.findViewById(R.id.tv_num);

        // Hint, counter and LengthFilter all use the same limit of 50, so the counter never goes
        // below zero.
        edtProposal.setHint("请输入文字（50字以内）");
        tvNum.setText("剩余：50字");
        edtProposal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

        // The send button is built in code, styled by SelectorUtil, and appended after the views
        // from the layout.
        btnSend = new TextView(getActivity());
        SelectorUtil.setSureTextView(btnSend, false, -1,
                DisplayUtil.dip2px(44), DisplayUtil.dip2px(15),
                DisplayUtil.dip2px(15), DisplayUtil.dip2px(20), 0, 15,
                0, "发送",
                getResources()
                        .getColor(R.color.white), 18, getActivity(),
                R.color.green_main_new_view,
                R.color.green_main_new_view, DisplayUtil.dip2px(3));
        btnSend.setGravity(Gravity.CENTER);
        lyEdit.addView(btnSend);
        edtProposal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts characters after each change: 12 typed characters show 剩余：38字.
                tvNum.setText("剩余：" + (50 - s.toString().length()) + "字");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        return view;
    }

    private void sendMessage() {
        initListDataRequest(LOAD_COMPLETE);
    }

    private void showDialog() {
        Message msg = new Message();
        msg.what = 100;
        weakRequestHandler.sendMessage(msg);
    }

    /**
     * 网络请求
     */
    private void initListDataRequest(final int tag) {
        // Only a fully empty box is refused; text made of spaces is still sent.
        if (edtProposal.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is requested through the handler, so it shows on the handler's thread before
        // the request goes out.
        showDialog();
        // JSONObject.quote escapes the message and adds the double quotes, so quotes or line
        // breaks in the text stay inside the content value.
        String dataSend = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','title':'','content':" + JSONObject.quote(edtProposal.getText().toString()) + "}";
        // 解析json段
        RequestUtil.ParseJsonInterfaceListener mListener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObj) throws Exception {
                Bundle bundle = new Bundle();
                // Only "tokenValid" equal to "0" marks the token as failed; the handler reads that
                // flag first.
                if (jsonObj.has("tokenValid") && "0".equals(jsonObj.getString("tokenValid"))) {
                    bundle.putBoolean("tokenValid", true);
                }
                if (jsonObj.has("state")) {
                    bundle.putString("state", jsonObj.getString("state"));
                }
                return bundle;
            }
        };
        String token = RequestUtil.getRoleMobile(getActivity()) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWeixinWithToken(weakRequestHandler,
                "bracelet/message/send", dataSend, null, token,
                tag, mListener);
    }
}
