/*
 * Shows, for the payment activity passed in the intent, an expandable list of grades, each opening
 * to its classes, with a paid/total count on every row. onCreate reads the EduPayment extra,
 * builds the top bar and list, then requests the grade list. The parsed result comes back as a
 * Bundle through mRequestHandler and replaces the contents of mGradeList, which the adapter reads
 * directly. A teacher identity check decides whether the urge button is shown; for finance admins
 * its look depends on whether an urge was already sent today, and tapping it sends a reminder
 * whose result returns through the same handler. Tapping a class opens the student list for that
 * class.
 */
package com.app.activity.pelviza;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.bean.EduPayment;
import com.app.bean.EduPaymentClass;
import com.app.bean.EduPaymentGrade;
import com.app.core.BaseActivity;
import com.app.helper.TeaIdentityHelper;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 年级名单
 */

public class EduPaymentListClassActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key under which actionStart stores the EduPayment and onCreate reads it back with
     * getSerializableExtra.
     */
    public static final String INTENT_EXTRA_EDU_PAYMENT = "INTENT_EXTRA_EDU_PAYMENT";//缴费活动
    private EduPayment mEduPayment = null;
    private ExpandableListView listView;
    /**
     * MyAdapter reads this list on every call; the handler only refills it in place with clear and
     * addAll, so the adapter keeps seeing the same object.
     */
    private List<EduPaymentGrade> mGradeList = new ArrayList<EduPaymentGrade>();

    private MyAdapter mAdapter;
    private TextView tvUrge;//一键催缴

    /**
     * eduPayment must not be null: onCreate passes it to getClassList, which calls getId on it at
     * once.
     */
    public static void actionStart(Context context, EduPayment eduPayment) {
        Intent intent = new Intent(context, EduPaymentListClassActivity.class);
        intent.putExtra(INTENT_EXTRA_EDU_PAYMENT, eduPayment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_payment_grade_list);

        Intent intent = getIntent();
        mEduPayment = (EduPayment) intent.getSerializableExtra(INTENT_EXTRA_EDU_PAYMENT);

        // initView creates mAdapter, which the response handler calls, so it runs before
        // getClassList sends the request.
        initTopBar();
        initView();

        getClassList();
    }

    /**
     * Groups are grades and children are that grade's classes; ids are just positions, which is
     * why hasStableIds reports false.
     */
    class MyAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mGradeList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The parser always builds a class list for each grade, possibly empty, so
            // getListClass is not null for grades it loaded.
            return getGroup(groupPosition).getListClass().size();
        }

        @Override
        public EduPaymentGrade getGroup(int groupPosition) {
            return mGradeList.get(groupPosition);
        }

        @Override
        public EduPaymentClass getChild(int groupPosition, int childPosition) {
            return getGroup(groupPosition).getListClass().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; a new row is inflated only when none is given.
            if (convertView == null) {
                convertView = View.inflate(EduPaymentListClassActivity.this, R.layout.item_edu_payment_grade, null);
            }
            EduPaymentGrade grade = getGroup(groupPosition);

            ImageView ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            // An expanded grade gets the down arrow and a collapsed one the up arrow.
            if (isExpanded) {
                ivArrow.setImageResource(R.drawable.ms_icon_reveiver_arrow_down);
            } else {
                ivArrow.setImageResource(R.drawable.ms_icon_reveiver_arrow_up);
            }

            TextView tvGrade = (TextView) convertView.findViewById(R.id.tv_grade);
            tvGrade.setText(grade.getGradeName());

            TextView tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            // Counts are server strings joined as is: gradePaidCount "12" and gradeCount "30" show
            // "12/30".
            tvNumber.setText(grade.getGradePaidCount() + "/" + grade.getGradeCount());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(EduPaymentListClassActivity.this, R.layout.item_edu_payment_class, null);
            }
            EduPaymentClass clazz = getChild(groupPosition, childPosition);

            TextView tvClass = (TextView) convertView.findViewById(R.id.tv_class);
            tvClass.setText(clazz.getClassName());

            TextView tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            // Same format for a class, e.g. classPaidCount "5" and classCount "28" show "5/28".
            tvNumber.setText(clazz.getClassPaidCount() + "/" + clazz.getClassCount());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets the list deliver child taps to the OnChildClickListener set in
            // initView.
            return true;
        }
    }

    /**
     * Sets one of two states: if ifUrgeToday is true the listener is removed and the button turns
     * grey with "已催缴"; otherwise it gets a green pressed/normal selector, "一键催缴" and this activity
     * as listener. Called only after the finance admin check passes and again after a successful
     * urge.
     */
    private void configUrgeButton() {
        if (mEduPayment.ifUrgeToday(EduPaymentListClassActivity.this)) {
            // With no listener, tapping an already urged button sends nothing.
            tvUrge.setOnClickListener(null);

            GradientDrawable gd = SelectorUtil.getDrawable(DisplayUtil.dip2px(4), Color.parseColor("#e6e6e6"), 0, Color.parseColor("#e6e6e6"));
            tvUrge.setBackgroundDrawable(gd);
            tvUrge.setTextColor(Color.parseColor("#888888"));
            tvUrge.setText("已催缴");
        } else {
            StateListDrawable stateDrawable = SelectorUtil.createSelector(this, R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(4));
            tvUrge.setBackgroundDrawable(stateDrawable);
            tvUrge.setTextColor(Color.parseColor("#ffffff"));
            tvUrge.setOnClickListener(this);
            tvUrge.setText("一键催缴");
        }
    }

    /**
     * Used both as the message code for the list response and as the msg.obj value that picks the
     * loading text for code 100.
     */
    private static final int GET_DATA_FROM_SERVER = 1;

    private void getClassList() {
        // Built by string concatenation with single-quoted values; isPaid is always sent as '0'.
        String jsonData = "{" +
                "'roleId':'" + RequestUtil.getRoleId() + "'," +
                "'roleType':'" + RequestUtil.getRoleType() + "'," +
                "'businessItemId':'" + mEduPayment.getId() + "'," +
                "'isPaid':'0'" +
                "}";

        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jobRoot) throws Exception {
                ArrayList<EduPaymentGrade> list = new ArrayList<EduPaymentGrade>();
                if ("success".equals(jobRoot.get("result")) && jobRoot.has("GradeList")) {
                    JSONArray array = jobRoot.getJSONArray("GradeList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        String gradeId = jsonObject.getString("gradeId");
                        String gradeName = jsonObject.getString("gradeName");
                        String gradeCount = jsonObject.getString("gradeCount");
                        String gradePaidCount = jsonObject.getString("gradePaidCount");
                        String gradeNoPaidCount = jsonObject.getString("gradeNoPaidCount");
                        ArrayList<EduPaymentClass> listClass = new ArrayList<EduPaymentClass>();

                        JSONArray classArray = jsonObject.getJSONArray("listClass");
                        for (int j = 0; j < classArray.length(); j++) {
                            JSONObject classObject = classArray.getJSONObject(j);
                            String classId = classObject.getString("classId");
                            String className = classObject.getString("className");
                            String classCount = classObject.getString("classCount");
                            String classPaidCount = classObject.getString("classPaidCount");
                            String classNoPaidCount = classObject.getString("classNoPaidCount");
                            listClass.add(new EduPaymentClass(classId, className, classCount, classPaidCount, classNoPaidCount));
                        }

                        list.add(new EduPaymentGrade(gradeId, gradeName, gradeCount, gradePaidCount, gradeNoPaidCount, listClass));
                    }
                }
                Bundle bundle = new Bundle();
                // On a failed result the empty list is still stored, so the handler clears the
                // grades already shown.
                bundle.putSerializable("data", list);
                return bundle;
            }
        };
        // The response reaches mRequestHandler with what set to GET_DATA_FROM_SERVER.
        RequestUtil.getRequestWithErrorData(mRequestHandler, "businessPayer/find", jsonData, GET_DATA_FROM_SERVER, listener);
    }

    /**
     * Dispatches every response and progress message for both requests by msg.what.
     */
    private Handler mRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_FROM_SERVER:
                    Bundle bundle = msg.getData();
                    ArrayList<EduPaymentGrade> list = (ArrayList<EduPaymentGrade>) bundle.getSerializable("data");
                    // A null list, meaning no "data" entry, keeps the current grades; an empty
                    // list clears them.
                    if (list != null) {
                        mGradeList.clear();
                        mGradeList.addAll(list);
                    }
                    // Refreshes the list whether or not new data arrived.
                    mAdapter.notifyDataSetChanged();
                    break;
                case ONE_KEY_URGE:
                    String result = msg.getData().getString("result");
                    if ("success".equals(result)) {
                        Toast.makeText(EduPaymentListClassActivity.this, "提醒成功", Toast.LENGTH_SHORT).show();
                        //提醒成功后，刷新催缴按钮
                        mEduPayment.onUrgeSuccess(EduPaymentListClassActivity.this);
                        // Runs after onUrgeSuccess so the button state is recomputed from the
                        // updated EduPayment.
                        configUrgeButton();
                    } else {
                        Toast.makeText(EduPaymentListClassActivity.this, "提醒失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Codes 100 and 200 show and dismiss the progress dialog for requests sent with
                // this handler. In msg.obj, ONE_KEY_URGE means an operation is in progress and
                // GET_DATA_FROM_SERVER means loading; any other value shows nothing.
                case 100://加载进度
                    // msg.obj must be an Integer here; the cast and unboxing fail otherwise.
                    int funcType = (Integer) msg.obj;
                    if (funcType == ONE_KEY_URGE) {
                        RequestUtil.showDialog(EduPaymentListClassActivity.this, "正在操作...");
                    } else if (funcType == GET_DATA_FROM_SERVER) {
                        RequestUtil.showDialog(EduPaymentListClassActivity.this, "正在加载...");
                    }
                    break;
                case 200://消除进度
                    RequestUtil.disDialog();
                    break;
                case 300:
                    RequestUtil.Toast(EduPaymentListClassActivity.this, 300);
                    break;
                case 600:
                    RequestUtil.Toast(EduPaymentListClassActivity.this, 600);
                    break;
            }
        }
    };

    /**
     * Sets the title, makes the left button close this screen and hides the right image button.
     */
    private void initTopBar() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.setTitleText("年级名单");

        ImageView ivLeft = topNavigationBar.getLeftButton();
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EduPaymentListClassActivity.this.finish();
            }
        });
        ivLeft.setVisibility(View.VISIBLE);

        ImageView ivRight = topNavigationBar.getRightImageButton();
        ivRight.setVisibility(View.GONE);
    }

    /**
     * Attaches the still empty adapter, wires class taps, then runs the identity check that
     * controls the urge button.
     */
    private void initView() {
        listView = (ExpandableListView) findViewById(R.id.expandableListView);
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                EduPaymentClass clazz = mAdapter.getChild(groupPosition, childPosition);
                // Passes the tapped class so the student screen is limited to it; returning true
                // marks the tap handled.
                EduPaymentListStuActivity.actionStart(EduPaymentListClassActivity.this, mEduPayment, clazz);
                return true;
            }
        });

        tvUrge = (TextView) findViewById(R.id.tv_urge);

        // Both identity callbacks dismiss this dialog.
        RequestUtil.showDialog(this, "正在加载...");
        TeaIdentityHelper.initialize(new TeaIdentityHelper.GetIdentityListener() {
            @Override
            public void onSucc() {
                RequestUtil.disDialog();
                // Non-admins never see the urge button; admins get it styled by configUrgeButton.
                if (!TeaIdentityHelper.isFinanceAdmin()) {
                    tvUrge.setVisibility(View.GONE);
                } else {
                    tvUrge.setVisibility(View.VISIBLE);

                    configUrgeButton();
                }
            }

            @Override
            public void onFail() {
                RequestUtil.disDialog();
                Toast.makeText(EduPaymentListClassActivity.this, "获取身份信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only tv_urge is given this listener, and only while no urge was sent today.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_urge:
                urge();
                break;
        }
    }

    /**
     * Differs from GET_DATA_FROM_SERVER so the handler can tell the two responses apart; also sent
     * in msg.obj to select "正在操作...".
     */
    private static final int ONE_KEY_URGE = 2;

    //一键催缴
    private void urge() {
        // Same fields as the list request except isPaid.
        String jsonData = "{" +
                "'roleId':'" + RequestUtil.getRoleId() + "'," +
                "'roleType':'" + RequestUtil.getRoleType() + "'," +
                "'businessItemId':'" + mEduPayment.getId() + "'" +
                "}";

        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jobRoot) throws Exception {
                // getString throws if result is missing; any value other than "success" is shown
                // as a failure by the handler.
                String result = jobRoot.getString("result");
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                return bundle;
            }
        };
        RequestUtil.getRequestWithErrorData(mRequestHandler, "business/item/reminder", jsonData, ONE_KEY_URGE, listener);
    }
}
