/*
 * Shows each class's average step count and rank for one bracelet period (a day, week or month),
 * chosen from a row of date tabs. newInstance packs the date list, type, grade id and class id
 * into arguments, which onCreate reads back. onCreateView binds the views and calls initData,
 * which picks the newest period, builds the tabs, shows a loading dialog and sends the request.
 * The parse callback fills the shared fields gradeAvg and list, and the LOAD_COMPLETE branch of
 * handlerRequestResult then either reports an expired token or shows the new data. Tapping a tab
 * changes the selected period and requests again.
 */
package com.app.activity.bracelet;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.bean.BraceletAvg;
import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.BraceletDateView;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手环班级步数统计
 */
public class BraceletClassAnalysisFragment extends BaseFragment{

    private LinearLayout lyBraceletDate;
    /**
     * One entry per tab, with the current period last; in week mode each entry has the form "A:B",
     * which is split into startDate A and endDate B.
     */
    private ArrayList<String> dateList = new ArrayList<String>();
    private ListView lvAnalysis;
    private TextView tvGradeAvg;
    private ListAdapter mAdapter;

    /**
     * Holds DAY_TYPE, WEEK_TYPE or MONTH_TYPE; any other value leaves every date field empty and
     * builds no tab row.
     */
    private int type;

    /**
     * Null until the first successful parse; each parse replaces it with a new list.
     */
    private List<BraceletAvg> list;
    private String gradeId = "";
    private String classId = "";

    /**
     * Indexed the same as dateList so a click listener can recolour every tab by position.
     */
    private BraceletDateView[] braceletDateViews;
    /**
     * Sent to the server as dateType; initData sets it to the same number as type.
     */
    private int dateType = 1;
    /**
     * Only the field that matches the current type is filled; the others stay "" but are still
     * sent in every request.
     */
    private String date = "";
    private String month = "";
    private String startDate = "";
    private String endDate = "";
    private String gradeAvg = "";
    /**
     * Message code passed as whatReturn to the request and handled in handlerRequestResult.
     */
    private static final int LOAD_COMPLETE = 5;

    private static final int DAY_TYPE = 1;
    private static final int WEEK_TYPE = 2;
    private static final int MONTH_TYPE = 3;

    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            // Code 100 comes from showDialog.
            case 100:
                // 显示提示框
                RequestUtil.showDialog(this.getActivity(), "加载中...");
                break;
            case LOAD_COMPLETE:
                Bundle msgBundle = msg.getData();
                // True here means the server sent tokenValid "0", so the token has expired;
                // onParse then returns before it parses any data.
                boolean isTokenValid = msgBundle.getBoolean(
                        "tokenValid", false);
                if (isTokenValid) {
                    // This default text is shown when the server's reply has no state field.
                    String stateTips = msgBundle.getString("state",
                            "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), stateTips,
                            Toast.LENGTH_SHORT).show();

                    MyApplication.getInstance().tokenValid();
                } else {
                    // formatString styles everything before the unit character, so a value "8421"
                    // becomes "8421步" with the number large and green and 步 small and grey.
                    tvGradeAvg.setText(formatString(gradeAvg + "步"));
                    // A new adapter is built on each load because onParse replaced list, and the
                    // old adapter still holds the previous list.
                    mAdapter = new ListAdapter(getActivity(), list);
                    lvAnalysis.setAdapter(mAdapter);
                    if(list.size() == 0){
                        Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * dateList must not be empty, because initData and initDateView read its last entry.
     */
    public static BraceletClassAnalysisFragment newInstance(ArrayList<String> dateList, int type, String gradeId, String classId) {
        BraceletClassAnalysisFragment fragment = new BraceletClassAnalysisFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("dateList", dateList);
        bundle.putInt("type", type);
        bundle.putString("gradeId", gradeId);
        bundle.putString("classId", classId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, dateList stays empty and type stays 0, so initData sets no period.
        if (getArguments() != null) {
            dateList = getArguments().getStringArrayList("dateList");
            type = getArguments().getInt("type");
            gradeId = getArguments().getString("gradeId");
            classId = getArguments().getString("classId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_bracelet_class_analysis, container, false);
        lyBraceletDate = (LinearLayout) view.findViewById(R.id.ly_bracelet_date);
        lvAnalysis = (ListView) view.findViewById(R.id.lv_class_analysis);
        tvGradeAvg = (TextView) view.findViewById(R.id.tv_grade_avg);
        initData();
        return view;
    }

    /**
     * The last dateList entry is taken as the current period. The adapter is set before any data
     * arrives, and list is still null, so the list view starts empty. After that a loading message
     * is sent and the request is made.
     */
    private void initData() {
        switch (type){
            case DAY_TYPE:
                dateType = 1;
                initDateView("今天");
                date = dateList.get(dateList.size() - 1);
                break;
            case WEEK_TYPE:
                dateType = 2;
                // Example: an entry "A:B" gives startDate "A" and endDate "B". An entry without a
                // colon throws ArrayIndexOutOfBoundsException here.
                String[] weekStartEndDate = dateList.get(dateList.size() - 1).split(":");
                startDate = weekStartEndDate[0];
                endDate = weekStartEndDate[1];
                initDateView("本周");
                break;
            case MONTH_TYPE:
                dateType = 3;
                month = dateList.get(dateList.size() - 1);
                initDateView("本月");
                break;
            default:
                break;
        }

        mAdapter = new ListAdapter(getActivity(), list);
        lvAnalysis.setAdapter(mAdapter);

        showDialog();
        //获取数据
        initAnalysisDataRequest(LOAD_COMPLETE);
    }

    /**
     * Every tab gets weight 1 and the row's weightSum is the entry count, so the tabs share the
     * width equally; with 7 entries each tab takes one seventh. The last tab is labelled difDate
     * and shown green as selected. Each other tab shows its formatted entry.
     */
    private void initDateView(String difDate) {
        LinearLayout lyDateRoot = new LinearLayout(getActivity());
        lyDateRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lyDateRoot.setWeightSum(dateList.size());
        lyDateRoot.setOrientation(LinearLayout.HORIZONTAL);

        braceletDateViews = new BraceletDateView[dateList.size()];

        for (int i = 0; i < dateList.size(); i++) {
            BraceletDateView dateView = new BraceletDateView(getActivity());
            dateView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // The tab's index is captured so a tap can map back to the same dateList entry.
            dateView.getLyDate().setOnClickListener(new onClickListener(i));

            if(i == dateList.size() - 1){
                dateView.getTvDate().setText(difDate);
                dateView.getViewDate().setBackground(getResources().getDrawable(R.color.green_main_new_view));
                dateView.getTvDate().setTextColor(getResources().getColor(R.color.green_main_new_view));
            }else{
                dateView.getTvDate().setText(BraceletUtil.formatDate(dateList.get(i), type));
            }

            lyDateRoot.addView(dateView);


            braceletDateViews[i] = dateView;
        }

        lyBraceletDate.addView(lyDateRoot);
    }

    /**
     * Sends code 100 so the handler shows the loading dialog before the request goes out.
     */
    private void showDialog() {
        Message message = new Message();
        message.what = 100;
        weakRequestHandler.sendMessage(message);
    }

    //	获取手环班级统计信息
    private void initAnalysisDataRequest(final int whatReturn) {
        // Built by string concatenation as single-quoted JSON. All nine fields are always
        // included, and date fields unused for the current type are sent as empty strings.
        final String postData = "{'roleId':'" + RequestUtil.getRoleId()
                + "','roleType':'" + RequestUtil.getRoleType()
                + "','dateType':'" + dateType
                + "','gradeId':'" + gradeId
                + "','classId':'" + classId
                + "','date':'" + date
                + "','month':'" + month
                + "','startDate':'" + startDate
                + "','endDate':'" + endDate+ "'}";

        // 设置 成功的回调接口
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            // If tokenValid is "0", it returns only the expiry flag and the optional state text.
            // Otherwise it reads gradeAvg and every AvgList item into a new list. A missing key
            // makes getString or getJSONArray throw out of onParse.
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                Bundle bundle = new Bundle();

                // tokenValid 为 0 表示 token 已失效
                if (json.has("tokenValid")) {
                    if("0".equals(json.getString("tokenValid"))){
                        bundle.putBoolean("tokenValid", true);
                        if (json.has("state")){
                            bundle.putString("state", json.getString("state"));
                        }
                        return bundle;
                    }
                }

                gradeAvg = json.getString("gradeAvg");
                // A fresh list is created on every response, so results from earlier tabs are not
                // mixed in.
                list = new ArrayList<>();
                JSONArray jsonArray = json.getJSONArray("AvgList");
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject obj = jsonArray.getJSONObject(i);
                    BraceletAvg braceletAvg = new BraceletAvg();
                    braceletAvg.setClassName(obj.getString("className"));
                    braceletAvg.setClassId(obj.getString("classId"));
                    braceletAvg.setRank(obj.getString("rank"));
                    braceletAvg.setClassAvg(obj.getString("classAvg"));
                    list.add(braceletAvg);
                }
                return bundle;
            }
        };

        // The mobile number and the token are joined with an underscore and passed to the request
        // call.
        String rolePhone = RequestUtil.getRoleMobile(getActivity()) + "_" +MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWeixinWithToken(weakRequestHandler,"bracelet/manage/getAvg",postData,null,rolePhone, whatReturn, listener);

    }

    //String style
    private SpannableString formatString(String content){
        SpannableString styledText = new SpannableString(content);
        styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_main_new_view)), 0, content.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.eng_common_gray)), content.length() - 1, content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        styledText.setSpan(new AbsoluteSizeSpan(DisplayUtil.dip2px(17)), 0, content.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        styledText.setSpan(new AbsoluteSizeSpan(DisplayUtil.dip2px(12)), content.length() - 1, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return styledText;
    }

    /**
     * Keeps the list reference it is given and never sees later changes to the fragment's list
     * field.
     */
    public class ListAdapter extends BaseAdapter{

        private Context context;
        private List<BraceletAvg> list;

        public ListAdapter(Context context, List<BraceletAvg> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which allows initData to set an adapter before the
            // first response.
            if (list != null) {
                return list.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the ViewHolder pattern: the row is inflated and its three TextViews are looked up
         * only when convertView is null, and recycled rows reuse the holder stored in their tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_bracelet_analysis_list_view, null);
                holder.tvClassAvg = (TextView) convertView.findViewById(R.id.tv_class_avg);
                holder.tvClass = (TextView) convertView.findViewById(R.id.tv_class);
                holder.tvRank = (TextView) convertView.findViewById(R.id.tv_rank);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BraceletAvg braceletAvg = list.get(position);
            holder.tvClass.setText(braceletAvg.getClassName());
            // Rank gets the unit 名 and the average gets 步, and both are styled by formatString.
            holder.tvRank.setText(formatString(braceletAvg.getRank() + "名"));
            holder.tvClassAvg.setText(formatString(braceletAvg.getClassAvg() + "步"));
            return convertView;
        }

        class ViewHolder{
            TextView tvClass;
            TextView tvRank;
            TextView tvClassAvg;
        }

    }

    /**
     * Handles a tap on tab index. It highlights that tab green, greys all the others, stores the
     * tapped entry in the date field for the current type, and requests the data again. Unlike
     * initData, it sends no loading message first.
     */
    private class onClickListener implements View.OnClickListener{

        /**
         * 点击事件下标值
         */
        private int index;

        public onClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            for(int i = 0; i < braceletDateViews.length; i++){
                if(i == index){
                    braceletDateViews[i].getViewDate().setBackground(getResources().getDrawable(R.color.green_main_new_view));
                    braceletDateViews[i].getTvDate().setTextColor(getResources().getColor(R.color.green_main_new_view));
                }else{
                    braceletDateViews[i].getViewDate().setBackground(getResources().getDrawable(R.color.bracelet_date_view_unselected));
                    braceletDateViews[i].getTvDate().setTextColor(getResources().getColor(R.color.bracelet_date_view_unselected));
                }
            }
            // Only the field for the current type is changed, so the other date fields keep their
            // empty values in the request.
            if(type == DAY_TYPE){
                date = dateList.get(index);
            }else if(type == WEEK_TYPE){
                String[] weekStartEndDate = dateList.get(index).split(":");
                startDate = weekStartEndDate[0];
                endDate = weekStartEndDate[1];
            }else if(type == MONTH_TYPE){
                month = dateList.get(index);
            }
            initAnalysisDataRequest(LOAD_COMPLETE);
        }
    }
}
