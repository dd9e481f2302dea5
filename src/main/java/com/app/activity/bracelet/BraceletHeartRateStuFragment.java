/*
 * Shows one student's current heart rate, fetched once when the view is created. The request sends
 * the school id and card id from the BraceletStuInfo argument to "bracelet/heartRate/get". The
 * parse callback copies "tokenValid", "state" and "heartRate" into a Bundle, and
 * handlerRequestResult either reacts to the token flag or draws the rate with a smaller gray "bpm"
 * suffix. newInstance must be used to create the fragment, because the request reads stuInfo
 * without a null check.
 */
package com.app.activity.bracelet;

import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.bean.BraceletStuInfo;
import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

import org.json.JSONObject;

public class BraceletHeartRateStuFragment extends BaseFragment {
    private TextView tvHeartRate;
    /**
     * Set only from the arguments in onCreate; a fragment built without newInstance leaves it null
     * and the request in onCreateView fails.
     */
    private BraceletStuInfo stuInfo;
    private static final int LOAD_COMPLETE = 1;
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case LOAD_COMPLETE: {
                Bundle b = msg.getData();
                // Set by the parser when the reply's "tokenValid" is "0"; the state text, or a
                // fixed message, is shown before MyApplication.tokenValid() is called.
                if (b.getBoolean("tokenValid", false)) {
                    String state = b.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                }else {
                    // A reply without "heartRate" passes null here, which leaves the text
                    // unchanged.
                    setHeartRate(b.getString("heartRate"));
                    // The state text is shown whenever the reply has one, even next to a valid
                    // rate.
                    if (b.getString("state") != null) {
                        Toast.makeText(getActivity(), b.getString("state"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
        }
    }
    private void setHeartRate(String num){
        if(num==null)return;
        // For "72" this gives "72bpm"; both spans cover indices 2 to 5, the three suffix letters.
        String to=num+"bpm";
        SpannableString span = new SpannableString(to);
        span.setSpan(new ForegroundColorSpan(getResources()
                        .getColor(R.color.eng_common_gray)),
                to.length() - 3, to.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Only the unit is set to 12dp, so the number keeps the TextView's own size.
        span.setSpan(
                new AbsoluteSizeSpan(DisplayUtil.dip2px(12)),
                to.length() - 3, to.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvHeartRate.setText(span);
    }
    public static BraceletHeartRateStuFragment newInstance(BraceletStuInfo stuInfo) {
        BraceletHeartRateStuFragment fragment = new BraceletHeartRateStuFragment();
        Bundle args = new Bundle();
        args.putSerializable("stuInfo", stuInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stuInfo = (BraceletStuInfo) getArguments().getSerializable("stuInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bracelet_heart_rate_stu, container, false);
        tvHeartRate = ((TextView) view.findViewById(R.id.tv_heart_rate));

        initData();
        return view;
    }

    private void initData() {
        initListDataRequest(LOAD_COMPLETE);
    }

    /**
     * 网络请求
     */
    private void initListDataRequest(int tag) {
        // Values are joined into single-quoted JSON by hand without escaping.
        String dataSend = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','schoolId':'" + stuInfo.getSchoolId() + "','cardId':'" + stuInfo.getCardId() + "'}";

        // 解析json段
        RequestUtil.ParseJsonInterfaceListener mListener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObj) throws Exception {
                Bundle bundle = new Bundle();
                if (jsonObj.has("tokenValid") && "0".equals(jsonObj.getString("tokenValid"))) {
                    bundle.putBoolean("tokenValid", true);
                }
                if (jsonObj.has("state")) {
                    bundle.putString("state", jsonObj.getString("state"));
                }
                if (jsonObj.has("heartRate")) {
                    bundle.putString("heartRate", jsonObj.getString("heartRate"));
                }
                // No key is required, so a reply with none of the three keys gives an empty Bundle
                // and changes nothing on screen.
                return bundle;
            }
        };
        String token = RequestUtil.getRoleMobile(getActivity()) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWeixinWithToken(weakRequestHandler,
                "bracelet/heartRate/get", dataSend, null, token,
                tag, mListener);
    }

}
