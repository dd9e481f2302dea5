/*
 * Sends a feedback text of up to 75 characters to the feedback/new endpoint. The layout's editor
 * gets a length filter and a live remaining-count label. The send button is built in code and
 * appended to the layout. Sending shows a loading dialog through the handler, and the reply either
 * reports an expired token or shows the server's state text and clears the editor.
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

/*设置*/
public class BraceletSettingFragment extends BaseFragment {
    /**
     * Request type passed to getRequestDataWithToken, and the handler case that receives the
     * feedback reply.
     */
    private final static int LOAD_COMPLETE = 1;

    private EditText edtProposal;
    private TextView btnSend,tvNum;
    private LinearLayout lySetting;
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what){
            case LOAD_COMPLETE:
                Bundle bundle=msg.getData();
                // True means the server sent tokenValid "0". The fragment then shows the server's
                // state text, or a default message, and calls MyApplication's token handling.
                if(bundle.getBoolean("tokenValid",false)){
                    String state=bundle.getString("state","Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                }else {
                    Toast.makeText(getActivity(), bundle.getString("state"), Toast.LENGTH_SHORT).show();
                    // Clearing the text fires onTextChanged, which resets the counter to 75.
                    edtProposal.setText("");
                }
                break;
            case 100:
                RequestUtil.showDialog(getActivity(), "加载中...");
                break;
        }
    }

    public BraceletSettingFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_bracelet_setting, container, false);
        lySetting=(LinearLayout) view.findViewById(R.id.fragment_bracelet_setting);

        edtProposal=(EditText)view.findViewById(R.id.edt_proposal);
        tvNum=(TextView)view.findViewById(R.id.tv_num);
        edtProposal.setHint("请输入文字（75字以内）");
        tvNum.setText("剩余：75字");
        // The filter stops input beyond 75 characters, so the counter below never goes negative.
        edtProposal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(75)});
        //发送按钮
        btnSend=new TextView(getActivity());
        // The button is created in code with its size, margins, text, colours and corner radius
        // passed to SelectorUtil. It is then added after the layout's existing children.
        SelectorUtil.setSureTextView(btnSend,
                false,
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(44f),
                DisplayUtil.dip2px(15f),
                DisplayUtil.dip2px(15f),
                DisplayUtil.dip2px(20f),
                0,
                15,
                0,
                "发送",
                getResources().getColor(R.color.white),
                18,
                getActivity(),
                R.color.green_main_new_view,
                R.color.green_main_new_view,
                DisplayUtil.dip2px(3f));
        btnSend.setGravity(Gravity.CENTER);
        lySetting.addView(btnSend);
        edtProposal.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts characters of the current text, e.g. 20 typed characters show a remaining
                // count of 55.
                tvNum.setText("剩余："+(75-s.toString().length()) +"字");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendProposal();
            }
        });
        return view;
    }
    /**发送意见*/
    private void sendProposal(){
        // Always uses request type 1, which matches LOAD_COMPLETE in the handler.
        initListDataRequest(1);
    }
    private void showDialog() {
        Message msg = new Message();
        msg.what = 100;
        weakRequestHandler.sendMessage(msg);
    }
    /**发送意见*/
    private void initListDataRequest(int requestType) {
        // Only an exactly empty text is rejected; text made only of spaces is still sent.
        if(edtProposal.getText().toString().equals("")){
            Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is requested only after the empty check, so a rejected send shows just the
        // toast.
        showDialog();
        // 转义反斜杠和单引号，防止输入内容破坏参数结构
        String jsonParams = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" +
                RequestUtil.getRoleType() +"','content':'"+edtProposal.getText().toString().replace("\\", "\\\\").replace("'", "\\'")+"','mobile':'','version':'','mobileType':'1','osVersion':'','fromAppId':'1'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jobject) throws Exception {
                Bundle bundle = new Bundle();
                // Only a tokenValid of exactly "0" marks the token as invalid; a missing key
                // leaves the flag false.
                if(jobject.has("tokenValid") && "0".equals(jobject.getString("tokenValid"))){
                    bundle.putBoolean("tokenValid",true);
                }
                if(jobject.has("state")){
                    bundle.putString("state",jobject.getString("state"));
                }
                return bundle;
            }
        };
        // The token is the role's mobile number and the application token joined with an
        // underscore.
        String token=RequestUtil.getRoleMobile(getActivity())+"_"+MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "feedback/new", jsonParams, null,token, requestType, listener);
    }
}
