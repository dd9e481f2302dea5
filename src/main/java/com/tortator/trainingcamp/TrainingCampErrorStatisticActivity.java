/*
 * Shows a training camp's wrong-answer statistics as a pie chart with grade and stage pickers.
 * onCreate reads campId and asks for the grade/stage list. The parse callbacks store their results
 * in tempArrayGradeStage and tempArray, and handlerRequestResult reads those fields when the
 * matching code (LOAD_COMPLETE or LOAD_ERROR_STATISTIC_COMPLETE) arrives. The first message picks
 * the first grade and its first stage, stores testId and stageTeaId, then requests the statistics;
 * the second copies them into errorStatistics and redraws the chart. Picking from a popup or
 * tapping one of three rows reuses the stored ids, either to re-request statistics or to open
 * TrainingCampErrorActivity.
 */
package com.tortator.trainingcamp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.adapter.GradeListViewAdapter;
import com.tortator.bean.PieData;
import com.tortator.bean.TrainingCampErrorStatistic;
import com.tortator.bean.TrainingCampGradeStage;
import com.tortator.bean.TrainingCampStage;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.widget.BasePopupWindow;
import com.zalterix.moments.widget.PieChart;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 错题统计
 */
public class TrainingCampErrorStatisticActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that come back as msg.what; they must stay distinct from 100, 200, 300 and
     * 600, which the same switch handles.
     */
    private final int LOAD_COMPLETE=1;//加载完成
    private final int LOAD_ERROR_STATISTIC_COMPLETE=2;
    private ProgressDialog progressDialog;// 进度框

    private RelativeLayout relativeLayoutHigh;
    private RelativeLayout relativeLayoutMedium;
    private RelativeLayout relativeLayoutLow;
    private TextView txtSelectGrade;
    private TextView txtSelectStage;

    private ImageView imgHigh;
    private ImageView imgMedium;
    private ImageView imgLow;

    /**
     * A new popup is built on every picker tap and replaces this reference, which the item
     * listener dismisses.
     */
    private BasePopupWindow mPopupWindow;//年级/学段选择popupWindow
    private ListView mListView;
    /**
     * Anchor view the picker popup drops down from.
     */
    private View view;

    private PieChart mChart;
    /**
     * Holds TrainingCampGradeStage items and is replaced on each grade/stage parse; it stays null
     * until the first parse, so the grade picker does nothing before then.
     */
    private List<Object> tempArrayGradeStage;//年级列表
    /**
     * Written by the statistics parse, then copied into errorStatistics and set back to null by
     * the handler.
     */
    private List<TrainingCampErrorStatistic> tempArray;//中间变量
    /**
     * TrainingCampStage items of the currently selected grade; popup positions index into this
     * list.
     */
    private List<Object> stageList;//学段信息

    /**
     * Position matters: indexes 0, 1 and 2 feed the high, medium and low rows, the chart colors
     * and the gid values 1, 2 and 3.
     */
    private List<TrainingCampErrorStatistic> errorStatistics;//错题统计的信息
    /**
     * Set in generateCenterText, which runs after setData builds the slices, so the zero-slice
     * weight uses the total from the previous draw (0 on the first draw).
     */
    private int total;


    private int campId;
    /**
     * Stage id as text; it is sent as stageId in the statistics request and as the "sid" extra,
     * and is null when the first grade has no stages.
     */
    private String stageTeaId;//上传请求的参数stageTeaId
    private String testId;//上传请求的参数testId



    /**
     * 定义内部handle
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    /**
     * Drives the load sequence: 100 shows the dialog, LOAD_COMPLETE seeds the pickers and chains
     * the statistics request, LOAD_ERROR_STATISTIC_COMPLETE redraws, and 200/300/600 dismiss the
     * dialog.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case 100:// 请求开始
                showProgressDialog();
                break;
            case LOAD_COMPLETE:
                //请求年级入参
                //请求学段的入参
                stageList = new ArrayList<Object>();
                // Only the first grade is used to seed the stage picker; an empty grade list
                // leaves the pickers and statistics unloaded.
                if(tempArrayGradeStage.isEmpty()){
                    break;
                }
                // The stage list and the grade label both come from grade 0.
                stageList = ((TrainingCampGradeStage)tempArrayGradeStage.get(0)).getStages();
                txtSelectGrade.setText(((TrainingCampGradeStage) tempArrayGradeStage.get(0)).getName());
                setStageList(stageList);
                // With stages, stage 0's id and testId become the current selection; without
                // stages both ids are cleared.
                if(((TrainingCampGradeStage)tempArrayGradeStage.get(0)).getStages().size()>0){
                    txtSelectStage.setText(((TrainingCampStage)getStageList().get(0)).getName());
                    setTestId(((TrainingCampStage)stageList.get(0)).getTestId()+"");
                    setStageTeaId(""+((TrainingCampStage)stageList.get(0)).getId());
                } else {
                    txtSelectStage.setText("");
                    setTestId(null);
                    setStageTeaId(null);
                }
                // The statistics request is sent in both branches, using whatever stageTeaId was
                // just stored.
                initDataRequest(LOAD_ERROR_STATISTIC_COMPLETE);
                break;
            case LOAD_ERROR_STATISTIC_COMPLETE:
                // An empty or missing statistics list leaves the previous errorStatistics and
                // chart untouched.
                if(tempArray!=null&& tempArray.size()>0){
                    errorStatistics.clear();
                    errorStatistics.addAll(tempArray);
                    // Nulling tempArray means a repeated message cannot re-apply the same data.
                    tempArray = null;
                    setData();
                }
                break;
            // Codes 200, 300 and 600 all dismiss the dialog.
            case 200:// 关闭进度框
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                break;
            case 300:// 关闭进度框
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                break;
            case 600:// 关闭进度框
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.en_activity_training_camp_error_statistic);
        if(getIntent()!=null){
            // Without a "campId" extra the value defaults to 0.
            campId = getIntent().getExtras().getInt("campId");
        }
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //隐藏底部分隔线
        topNavigationBar.getViewLine().setVisibility(View.GONE);
        view = findViewById(R.id.view);
        txtSelectGrade = (TextView) findViewById(R.id.txt_select_grade);
        txtSelectStage = (TextView) findViewById(R.id.txt_select_stage);
        txtSelectGrade.setOnClickListener(this);
        txtSelectStage.setOnClickListener(this);

        mChart = (PieChart) findViewById(R.id.pie_chart_error_statistic);
        relativeLayoutHigh = (RelativeLayout) findViewById(R.id.rl_high);
        relativeLayoutMedium = (RelativeLayout) findViewById(R.id.rl_medium);
        relativeLayoutLow = (RelativeLayout) findViewById(R.id.rl_low);
        relativeLayoutLow.setOnClickListener(this);
        relativeLayoutMedium.setOnClickListener(this);
        relativeLayoutHigh.setOnClickListener(this);

        imgHigh = (ImageView) findViewById(R.id.img_high);
        imgMedium = (ImageView) findViewById(R.id.img_medium);
        imgLow = (ImageView) findViewById(R.id.img_low);


        // Legend dots for the high, medium and low rows, each built by SelectorUtil from a 7dp
        // size and one color resource.
        imgHigh.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(7), ContextCompat.getColor(this,R.color.txt_green), 0, ContextCompat.getColor(this,R.color.txt_green)));
        imgMedium.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(7), ContextCompat.getColor(this,R.color.eng_training_camp_customized_score_txt), 0, ContextCompat.getColor(this,R.color.eng_training_camp_customized_score_txt)));
        imgLow.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(7), ContextCompat.getColor(this,R.color.eng_training_camp_shape_red), 0, ContextCompat.getColor(this,R.color.eng_training_camp_shape_red)));

        initData();
    }

    /**
     * Turns off chart animation and creates errorStatistics before any request, so the handler and
     * row clicks always find a list.
     */
    public void initData(){
        mChart.setAnimatedFlag(false);
        errorStatistics = new ArrayList<TrainingCampErrorStatistic>();
        //请求年级学段信息
        initTeaStageDataRequest(LOAD_COMPLETE);
    }

    /**
     * Builds the slices: if every count is 0 (or there are none), it draws three equal grey slices
     * labelled "0道"; otherwise it draws one slice per statistic, colored by position.
     */
    private void setData() {
        // 饼图数据的集合
        ArrayList<PieData> pieDatas = new ArrayList<PieData>();
        //遍历，把数据都放到饼图数据里面
        //记录统计主要用于平分扇形区域
        int zero = 1;
        for(int i=0;i<errorStatistics.size();i++){
            if(errorStatistics.get(i).getCount()!=0){
                zero=0;
            }
        }
        if(zero==1){
            //如果每个类型的题目都为0，先确定好颜色，暂时分为三份颜色为无题目的灰色，
            int[] colors = { rgb("#d9d9d9"), rgb("#c5c5c5"), rgb("#999999")};
            for (int i = 0; i < 3 ; i++) {
                PieData pieData = new PieData();
                pieData.setColor(colors[i]); //各部分颜色
                pieData.setValue(1);
                pieData.setValueStr("0道");
                pieDatas.add(pieData);
            }
        } else {

            int[] colors = { rgb("#3cad6b"), rgb("#fab73c"), rgb("#f36d61")};

            for (int i = 0; i < errorStatistics.size() ; i++) {
                PieData pieData = new PieData();
                pieData.setColor(colors[i]); //各部分颜色
                if (errorStatistics.get(i).getCount() == 0) {
                    // Zero-count slices still get a visible weight of max(1, total/99) using
                    // integer division; e.g. total 150 gives 150/99=1, so weight 1, and total 500
                    // gives 500/99=5, so weight 5.
                    pieData.setValue(errorStatistics.get(i).getCount() +(total/99<=1?1:total/99));
                    pieData.setValueStr("0道");
                } else {
                    pieData.setValue(errorStatistics.get(i).getCount());
                    pieData.setValueStr(errorStatistics.get(i).getCount()+"道");
                }
                pieDatas.add(pieData);
            }
        }
        //设置饼图的最底下的文字
        mChart.setName(generateCenterText());
        // 加饼图显示的数据传到饼图里面
        mChart.setPieData(pieDatas); //设置自定义数据 ;

        mChart.invalidate();

    }

        /**
     * Converts the given hex-color-string to rgb.
     */
    public static int rgb(String hex) {
        // Parsing through Long lets 8-digit values parse; the int cast keeps the low 32 bits and
        // the masks drop any alpha byte. E.g. "#ff8000" gives r=255, g=128, b=0.
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        return Color.rgb(r, g, b);
    }

    /**
     * The picker labels open popups. Each row opens the error list with gid 1, 2 or 3, but only
     * when its statistic exists and its count is nonzero; otherwise it shows a toast.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.txt_select_grade: //选择年级
                initPopupWindow(tempArrayGradeStage,true);
                break;
            case R.id.txt_select_stage:
                initPopupWindow(getStageList(),false);
                break;
            case R.id.rl_high:
                // Indexes 0, 1, 2 refer to loaded statistics; tapping before the first
                // result arrives shows the no-errors toast.
                if(errorStatistics.size()<=0 || errorStatistics.get(0).getCount()== 0){
                    Toast.makeText(this,"无此错题",Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(this,TrainingCampErrorActivity.class);
                intent.putExtra("cid",campId);
                intent.putExtra("tid",getTestId());//testId
                intent.putExtra("sid",getStageTeaId());//stageTeaId
                intent.putExtra("gid", 1);
                startActivity(intent);
                break;
            case R.id.rl_low:
                // The low row maps to index 2 and gid 3.
                if(errorStatistics.size()<=2 || errorStatistics.get(2).getCount()== 0){
                    Toast.makeText(this,"无此错题",Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(this,TrainingCampErrorActivity.class);
                intent.putExtra("cid",campId);
                intent.putExtra("tid",getTestId());//testId
                intent.putExtra("sid",getStageTeaId());//stageTeaId
                intent.putExtra("gid", 3);
                startActivity(intent);
                break;
            case R.id.rl_medium:
                // The medium row maps to index 1 and gid 2.
                if(errorStatistics.size()<=1 || errorStatistics.get(1).getCount()== 0){
                    Toast.makeText(this,"无此错题",Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(this,TrainingCampErrorActivity.class);
                intent.putExtra("cid",campId);
                //发送testId和stageTeaId
                intent.putExtra("tid",getTestId());//testId
                intent.putExtra("sid",getStageTeaId());//stageTeaId
                intent.putExtra("gid", 2);
                startActivity(intent);
                break;
        }
    }

    /**
     * Sums the first three counts into total; e.g. counts 4, 0 and 6 give total 10 and the text
     * "共计10题".
     */
    private String generateCenterText(){
        total = errorStatistics.get(0).getCount()+errorStatistics.get(1).getCount()+errorStatistics.get(2).getCount();
        return "共计"+total+"题";
    }

    /**
     * 功能描述：将Dp转换为像素大小
     */
    public static  int dip2px(Context context , float  dp){
        float scale = context.getResources().getDisplayMetrics().density ;
        return (int)(dp*scale + 0.5f);
    }

    /**
     * 功能描述：请求年级和学段列表的信息
     */
    public void initTeaStageDataRequest(int requestCode){
        // 入参
        String data = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() + "','campId':'" + campId + "'}";
        // 解析完成的数据
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // A missing "grades" key yields an empty list, and the handler then stops early. A
                // grade without "stages", or an item missing "id", "name" or "testId", makes
                // org.json throw JSONException.
                int j;
                tempArrayGradeStage = new ArrayList<Object>();
                if(jsonObject.has("grades")){
                    JSONArray jArray = jsonObject.getJSONArray("grades");
                    for(int i=0;i<jArray.length();i++){
                        JSONObject itemObject = jArray.getJSONObject(i);
                        TrainingCampGradeStage gradeStage = new TrainingCampGradeStage();
                        gradeStage.setId(itemObject.getInt("id"));
                        gradeStage.setName(itemObject.getString("name"));
                        JSONArray itemArray = itemObject.getJSONArray("stages");
                        List<Object> itemList = new ArrayList<Object>();
                        for(j=0;j<itemArray.length();j++){
                            JSONObject object = itemArray.getJSONObject(j);
                            TrainingCampStage campStage = new TrainingCampStage();
                            campStage.setId(object.getInt("id"));
                            campStage.setName(object.getString("name"));
                            campStage.setTestId(object.getInt("testId"));
                            itemList.add(campStage);
                        }
                        gradeStage.setStages(itemList);
                        tempArrayGradeStage.add(gradeStage);
                    }
                }
                // Results travel only through the tempArrayGradeStage field, not through the
                // returned Bundle.
                return null;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "ttl/camp/stage",
                data, requestCode, parseJsonInterfaceListener);
    }

    /**
     * 功能描述：请求错题统计的数据
     */
    public void initDataRequest(int requestCode) {
        // 入参
        String data = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() + "','stageId':'" + getStageTeaId() + "'}";

        // 解析完成的数据
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // A fresh list is made on every parse; a missing "statistics" key leaves it empty,
                // which the handler ignores.
                tempArray = new ArrayList<TrainingCampErrorStatistic>();
                if(jsonObject.has("statistics")){
                    JSONArray itemArray = jsonObject.getJSONArray("statistics");
                    for(int i=0;i<itemArray.length();i++){
                        JSONObject object = itemArray.getJSONObject(i);
                        TrainingCampErrorStatistic errorStatistic = new TrainingCampErrorStatistic();
                        errorStatistic.setId(object.getInt("id"));
                        errorStatistic.setName(object.getString("name"));
                        errorStatistic.setCount(object.getInt("count"));
                        tempArray.add(errorStatistic);
                    }
                }
                return null;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "ttl/camp/statistics",
                data, requestCode, parseJsonInterfaceListener);
    }

    /**
     * 初始化PopupWindow
     */
    public void initPopupWindow(List<Object> dataList,boolean bool) {
        if(dataList==null){
            return;
        }
        mPopupWindow = new BasePopupWindow(this);
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_training_camp_new_plan, null);
        mPopupWindow.setContentView(contentView);
        mListView = (ListView) contentView.findViewById(R.id.lv_select);
        mPopupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setmShowAlpha(1.0f); //背景不透明
        GradeListViewAdapter adapter = new GradeListViewAdapter(this,dataList);
        mListView.setAdapter(adapter);
        // Copied into a final local so the anonymous listener can capture it.
        final boolean bl = bool;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the ViewHolder stored as the row's tag to mark the tapped row green with
                // its check image.
                GradeListViewAdapter.ViewHolder holder = (GradeListViewAdapter.ViewHolder) view.getTag();
                holder.getTxtContent().setTextColor(getResources().getColor(R.color.txt_green));
                holder.getImgSelect().setVisibility(View.VISIBLE);

                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                    // Choosing a grade replaces stageList and auto-selects its first stage before
                    // requesting statistics.
                    if (bl) {
                        //把相应的值显示出来
                        txtSelectGrade.setText(((TrainingCampGradeStage) tempArrayGradeStage.get(position)).getName());
                        setStageList(((TrainingCampGradeStage) tempArrayGradeStage.get(position)).getStages());
                        if(((TrainingCampGradeStage)tempArrayGradeStage.get(position)).getStages().size()>0){
                            txtSelectStage.setText(((TrainingCampStage) getStageList().get(0)).getName());
                            setTestId(((TrainingCampStage)stageList.get(0)).getTestId()+"");
                            setStageTeaId(""+((TrainingCampStage)stageList.get(0)).getId());
                            initDataRequest(LOAD_ERROR_STATISTIC_COMPLETE);
                        } else {
                            txtSelectStage.setText("");
                            Toast.makeText(TrainingCampErrorStatisticActivity.this,"该年级没有开通训练营,无法查看错题记录",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        txtSelectStage.setText(holder.getTxtContent().getText().toString());
                        //获取试卷stageTeaId的值
                        setStageTeaId(""+((TrainingCampStage)stageList.get(position)).getId());
                        setTestId(((TrainingCampStage)stageList.get(position)).getTestId()+"");
                        initDataRequest(LOAD_ERROR_STATISTIC_COMPLETE);
                    }
                }
            }
        });

        // Drops below the anchor view at full width and height with an opaque background.
        mPopupWindow.showAsDropDown(view);
    }


    private void showProgressDialog() {

        // A new dialog is made per call, and this reference is the one that codes 200, 300 and 600
        // dismiss.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public List<Object> getStageList() {
        return stageList;
    }

    public void setStageList(List<Object> stageList) {
        this.stageList = stageList;
    }

    public String getStageTeaId() {
        return stageTeaId;
    }

    public void setStageTeaId(String stageTeaId) {
        this.stageTeaId = stageTeaId;
    }

    /**
     * testId is forwarded as the "tid" extra when a row is tapped.
     */
    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }
}
