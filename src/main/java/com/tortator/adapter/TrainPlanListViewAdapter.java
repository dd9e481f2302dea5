/*
 * Shows training-camp plans as cards and, when asked, opens a popup where one day's training can
 * be picked from a plan's records. getView fills each card and sends clicks on its record link,
 * delete link and card body to onClick, which either opens the record screen or passes the row
 * position to the deletePlan or getRecord callback. setTrainRecordList stores a record list and
 * builds the popup for the plan at the given position through initPopuptWindow. The popup, today's
 * date fields and the selected pid and cid live on the adapter, so the listeners created there
 * always read the latest selection.
 */
package com.tortator.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.tortator.bean.TrainingCampPlan;
import com.tortator.bean.TrainingCampTrainRecord;
import com.tortator.testpaper.DeleteCombinePaper;
import com.tortator.trainingcamp.TrainingCampGetTrainRecord;
import com.tortator.trainingcamp.TrainingCampTestAnswerActivity;
import com.tortator.trainingcamp.TrainingCampTrainRecordActivity;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.widget.BasePopupWindow;
import com.zalterix.moments.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One listener instance serves every row: onClick tells the tapped child apart by its view id and
 * finds the row through the position stored in the view's tag.
 */
public class TrainPlanListViewAdapter extends BaseAdapter implements View.OnClickListener{
    private Activity mContext;
    /**
     * The empty list here is replaced by the constructor argument, so the adapter works on the
     * caller's own list object.
     */
    private List<TrainingCampPlan> planList = new ArrayList<TrainingCampPlan>();
    private DeleteCombinePaper deletePlan;
    /**
     * Root layout that the popup is centred over in showAtLocation; it is not a row view.
     */
    private RelativeLayout view;
    private TrainingCampGetTrainRecord getRecord;
    private WeakRequestHandler handler;
    /**
     * Created on the first popup build and reused afterwards, so each new build replaces the
     * content of the same window.
     */
    private BasePopupWindow popupWindow;
    /**
     * Null until setTrainRecordList runs; initPopuptWindow treats null or empty as no records.
     */
    private List<TrainingCampTrainRecord> recordList;
    /**
     * Today's date, captured each time the popup is built; the day-click listener compares against
     * these values, not against the clock at click time.
     */
    private int year,monthOfYear,dayOfMonth;
    /**
     * Record id and camp id of the current selection, read by the start button when it is tapped;
     * both are reset to null on every popup build.
     */
    private String pid;
    private String cid;
    private String  monthOfYearStr,dayOfMonthStr;


    /**
     * Keeps references only; nothing is copied, so the caller's later changes to planList show up
     * after notifyDataSetChanged.
     */
    public TrainPlanListViewAdapter(Activity mContext, List<TrainingCampPlan> planList, DeleteCombinePaper deletePlan, RelativeLayout view, TrainingCampGetTrainRecord getRecord) {
        this.mContext = mContext;
        this.planList = planList;
        this.deletePlan = deletePlan;
        this.view = view;
        this.getRecord = getRecord;
    }

    public int getCount() {
        return planList.size();
    }

    public Object getItem(int position) {
        return planList.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row only when there is no convertView; a recycled view brings its ViewHolder in
     * its tag, so the view lookups run once per row view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_training_camp_my_plan, null);
            //计划名称
            holder.txtName = (TextView) view.findViewById(R.id.txt_name);
            //计划完成度
            holder.txtFinishRate = (TextView) view.findViewById(R.id.txt_finish_rate);
            //查看训练记录
            holder.txtTrainRecord = (TextView) view.findViewById(R.id.txt_train_record);
            //删除计划
            holder.txtDelete = (TextView) view.findViewById(R.id.txt_delete);
            //进度条
            holder.progressBarFinish = (ProgressBar) view.findViewById(R.id.progress_bar_finish);
            //计划背景图片
            holder.imgPlan = (ImageView) view.findViewById(R.id.img_plan);
            //计划父容器
            holder.cardViewMyPlan = (CardView) view.findViewById(R.id.card_view_my_plan);
            holder.ly = view.findViewById(R.id.ly);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // The icon comes from the first keyword found in the plan name, checked in a fixed order,
        // so a name with two keywords takes the earlier one.
        TrainingCampPlan plan = planList.get(position);
        if(plan.getName().contains("综合")){
            holder.imgPlan.setImageResource(R.drawable.en_icon_training_camp_plan_all);
        }else if(plan.getName().contains("听力")){
            holder.imgPlan.setImageResource(R.drawable.en_icon_training_camp_plan_listen);
        }else if(plan.getName().contains("笔试")){
            holder.imgPlan.setImageResource(R.drawable.en_icon_training_camp_plan_write);
        }else if(plan.getName().contains("单词")){
            holder.imgPlan.setImageResource(R.drawable.en_icon_training_camp_plan_word);
        }

        // Both branches are needed because rows are recycled: a view that first showed position 0
        // would otherwise keep the header visible.
        if(position == 0){
            holder.ly.setVisibility(View.VISIBLE);
        }else{
            holder.ly.setVisibility(View.GONE);
        }
        //仅状态为1的计划填充内容
        if(plan.getType().equals("1")){
            holder.txtName.setText(plan.getName());
            holder.txtFinishRate.setText("完成度："+plan.getFinishRate());

            // Keeps the whole-number part of the rate for the progress bar: "85.5%" is cut at the
            // dot to "85", and "60%" is cut at the percent sign to "60", then parsed with
            // Integer.valueOf.
            String finishString = null;
            String finishRate = plan.getFinishRate();
            if (finishRate.contains(".")) {
                finishString = finishRate.substring(0, finishRate.indexOf("."));
            } else {
                finishString = finishRate.substring(0, finishRate.indexOf("%"));
            }
            holder.progressBarFinish.setProgress(Integer.valueOf(finishString));
            // Tags store the row position so onClick can map a tap back to planList.
            holder.txtTrainRecord.setTag(position);
            holder.txtTrainRecord.setOnClickListener(this);
            holder.txtDelete.setTag(position);
            holder.txtDelete.setOnClickListener(this);

            holder.cardViewMyPlan.setTag(position);
            holder.cardViewMyPlan.setOnClickListener(this);
        }else{
            // Clears text, progress and listeners so a recycled view that once showed a status-1
            // plan is neither filled nor clickable here.
            holder.txtName.setText("");
            holder.txtFinishRate.setText("");
            holder.progressBarFinish.setProgress(0);
            holder.txtTrainRecord.setOnClickListener(null);
            holder.txtDelete.setOnClickListener(null);
            holder.cardViewMyPlan.setOnClickListener(null);
        }
        return view;
    }

    /**
     * Caches the row's child views so getView does not look them up again for recycled rows.
     */
    class ViewHolder {
        //计划名称
        private TextView txtName;
        //计划完成度
        private TextView txtFinishRate;
        //查看训练记录
        private TextView txtTrainRecord;
        //删除计划
        private TextView txtDelete;
        //进度条
        private ProgressBar progressBarFinish;
        //计划背景图片
        private ImageView imgPlan;
        //计划父容器
        private CardView cardViewMyPlan;
        //仅在第一项显示的布局
        private LinearLayout ly;
    }

    /**
     * Only the three ids wired in getView reach here; any other id falls through the switch and
     * nothing happens.
     */
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.txt_train_record:
                // The position comes from the tag set in getView and indexes planList directly.
                int positionTrain = (int) v.getTag();
                //查看训练记录
                Intent trainRecordIntent = new Intent(mContext, TrainingCampTrainRecordActivity.class);
                //计划ID
                trainRecordIntent.putExtra("cid", planList.get(positionTrain).getId());

                // The plan's id is sent under the "cid" key, which matches the popup's record
                // link.
                mContext.startActivity(trainRecordIntent);
                break;
            case R.id.txt_delete:
                int positionDelete = (int) v.getTag();
                //删除计划
                deletePlan.onDelete(positionDelete);
                break;
            case R.id.card_view_my_plan:
                int positionView = (int) v.getTag();
                //获取训练记录
                getRecord.onGetRecord(positionView);
                break;
        }
    }

    /**
     * Builds the popup's content from scratch on each call, fills the day strip from recordList,
     * picks the starting record and sets the start button's look and enabled state, then shows the
     * window.
     */
    public void initPopuptWindow(final TrainingCampPlan plan){
        if(popupWindow == null){
            popupWindow = new BasePopupWindow(mContext);
        }

        // A fresh inflation on every call means listeners and the added button from an earlier
        // showing do not carry over.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_training_camp_train_detail, null, false);
        popupWindow.setContentView(contentView);
        // Outside taps do not dismiss the window; the close icon handler is the dismiss path set
        // up here.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);

        //查看训练记录
        TextView txtSeeTrainRecord = (TextView) contentView.findViewById(R.id.txt_see_train_record);

        //开始训练
        RelativeLayout rl = (RelativeLayout)contentView.findViewById(R.id.rl_train_detail);
        // The start button is built in code and added to rl; the arguments include
        // RelativeLayout.ABOVE with the record link's id, the label, white text and green normal
        // and pressed colours.
        final TextView btnTrain = new TextView(mContext);

        SelectorUtil.setSureTextView(btnTrain,true, -1,DisplayUtil.dip2px(40),DisplayUtil.dip2px(15),DisplayUtil.dip2px(15),0,DisplayUtil.dip2px(15), RelativeLayout.ABOVE,txtSeeTrainRecord.getId(),"开始训练",mContext.getResources().getColor(R.color.white),16,mContext,
                R.color.green_alphabet_normal,R.color.green_alphabet_pressed,DisplayUtil.dip2px(4));

        rl.addView(btnTrain);

        //关闭
        ImageView imgClose = (ImageView) contentView.findViewById(R.id.img_close);
        //标题
        TextView txtTitle = (TextView) contentView.findViewById(R.id.txt_title);
        //训练内容
        final TextView txtContent = (TextView) contentView.findViewById(R.id.txt_train_content);

        // Calendar.MONTH counts from zero, hence the +1; month and day are padded to two digits
        // (month 3 becomes "03") so the joined string has the same year-month-day form as a
        // record's scheduled day.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        monthOfYear = c.get(Calendar.MONTH)+1;
        monthOfYearStr = monthOfYear <10 ?"0"+monthOfYear :monthOfYear+"";
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        dayOfMonthStr = dayOfMonth<10 ?"0"+dayOfMonth:dayOfMonth+"";
        HorizontalListView horizontalListView = (HorizontalListView) contentView.findViewById(R.id.horizontal_list_view_select);
        // With no records, the content text stays empty and the start button stays disabled.
        pid = null;
        // Cleared so that, with no records, the start button cannot send a selection left over
        // from an earlier popup.
        cid = null;
        btnTrain.setEnabled(false);
        if(recordList != null && recordList.size()>0){
            String currentTime = year+"-"+monthOfYearStr+"-"+dayOfMonthStr;
            final List<TrainingCampTrainRecord> trainList = recordList;
            //今天的日期
            String[] timeCurrentArr = currentTime.split("-");
            //指定日期
            String[] strArr = trainList.get(trainList.size()-1).getScheduledDay().split("-");
            String scheduledDay = "";
            String appointDay = "";
            // Despite its name, scheduledDay collects today's digits and appointDay the record's;
            // dropping the hyphens turns each date into one eight-digit number whose order follows
            // the calendar when both are zero-padded.
            for (int j = 0; j < timeCurrentArr.length; j++) {
                scheduledDay += timeCurrentArr[j];
            }
            for (int k = 0; k < strArr.length; k++) {
                appointDay += strArr[k];
            }

            boolean isYesterday;
            int current = Integer.valueOf(scheduledDay);
            int appoint = Integer.valueOf(appointDay);
            // If the plan's last day is already past, the first record is preselected. Otherwise
            // the record scheduled for today is picked, and if none matches, the button keeps its
            // default look but stays disabled until a day is selected.
            if(appoint < current){
                // Passed on to the day-strip adapter together with the records.
                isYesterday = true;
                pid = recordList.get(0).getId();
                cid = recordList.get(0).getCampId();
                txtContent.setText(recordList.get(0).getContent());
                if(!recordList.get(0).getFinishOnTime().equals("0")){
                    btnTrain.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(5), Color.parseColor("#f2f2f2"),0,Color.parseColor("#f2f2f2")));
                    btnTrain.setText("已训练");
                    btnTrain.setEnabled(false);
                    btnTrain.setTextColor(mContext.getResources().getColor(R.color.eng_training_camp_customized_test_record_view_bg1));
                }else{
                    btnTrain.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.new_plan_shape_green));
                    btnTrain.setText("开始训练");
                    btnTrain.setEnabled(true);
                    btnTrain.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            }else{
                // The loop does not stop at a match, so if several records share today's date the
                // last one wins.
                for(int i = 0 ;i<recordList.size();i++){
                    if(recordList.get(i).getScheduledDay().equals(currentTime)){
                        pid = recordList.get(i).getId();
                        cid = recordList.get(i).getCampId();
                        txtContent.setText(recordList.get(i).getContent());
                        if(!recordList.get(i).getFinishOnTime().equals("0")){
                            btnTrain.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(5), Color.parseColor("#f2f2f2"),0,Color.parseColor("#f2f2f2")));
                            btnTrain.setText("已训练");
                            btnTrain.setEnabled(false);
                            btnTrain.setTextColor(mContext.getResources().getColor(R.color.eng_training_camp_customized_test_record_view_bg1));
                        }else{
                            btnTrain.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.new_plan_shape_green));
                            btnTrain.setText("开始训练");
                            btnTrain.setTextColor(mContext.getResources().getColor(R.color.white));
                            btnTrain.setEnabled(true);
                        }
                    }
                }
                isYesterday = false;
            }
            // The strip gets the same list object as recordList, so a click position indexes both
            // alike.
            final TrainDetailHorizontalListViewAdapter mAdapter = new TrainDetailHorizontalListViewAdapter(mContext, trainList, horizontalListView, isYesterday);
            horizontalListView.setAdapter(mAdapter);
            // A day tap updates the content, pid and cid, then sets the button again by comparing
            // that day with the date captured when the popup was built.
            horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    TrainingCampTrainRecord trainRecord = recordList.get(position);

                    //训练内容
                    txtContent.setText(trainRecord.getContent());

                    //训练ID
                    pid = trainRecord.getId();
                    cid = trainRecord.getCampId();
                    //今天的日期
                    String currentTime = year + "-" + monthOfYearStr + "-" + dayOfMonthStr;
                    String[] timeCurrentArr = currentTime.split("-");
                    //指定日期
                    String[] strArr = trainRecord.getScheduledDay().split("-");
                    String scheduledDay = "";
                    String appointDay = "";

                    for (int j = 0; j < timeCurrentArr.length; j++) {
                        scheduledDay += timeCurrentArr[j];
                    }
                    for (int k = 0; k < strArr.length; k++) {
                        appointDay += strArr[k];
                    }
                    int current = Integer.valueOf(scheduledDay);
                    int appoint = Integer.valueOf(appointDay);

                    // A future day gets the grey disabled style with the start label; past days
                    // and today both go by the finish flag, where "0" gives an enabled green start
                    // button and any other value gives the grey disabled "已训练" state.
                    if (appoint > current) {

                        btnTrain.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(5), Color.parseColor("#f2f2f2"),0,Color.parseColor("#f2f2f2")));
                        btnTrain.setText("开始训练");
                        btnTrain.setEnabled(false);
                        btnTrain.setTextColor(mContext.getResources().getColor(R.color.eng_training_camp_customized_test_record_view_bg1));
                    } else if (appoint < current) {
                        if (!recordList.get(position).getFinishOnTime().equals("0")) {
                            btnTrain.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(5), Color.parseColor("#f2f2f2"),0,Color.parseColor("#f2f2f2")));
                            btnTrain.setText("已训练");
                            btnTrain.setTextColor(mContext.getResources().getColor(R.color.eng_training_camp_customized_test_record_view_bg1));
                            btnTrain.setEnabled(false);
                        } else {
                            btnTrain.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.new_plan_shape_green));
                            btnTrain.setText("开始训练");
                            btnTrain.setTextColor(mContext.getResources().getColor(R.color.white));
                            btnTrain.setEnabled(true);
                        }
                    } else {
                        if (!recordList.get(position).getFinishOnTime().equals("0")) {
                            btnTrain.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(5), Color.parseColor("#f2f2f2"),0,Color.parseColor("#f2f2f2")));
                            btnTrain.setText("已训练");
                            btnTrain.setEnabled(false);
                            btnTrain.setTextColor(mContext.getResources().getColor(R.color.eng_training_camp_customized_test_record_view_bg1));
                        } else {
                            btnTrain.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.new_plan_shape_green));
                            btnTrain.setText("开始训练");
                            btnTrain.setTextColor(mContext.getResources().getColor(R.color.white));
                            btnTrain.setEnabled(true);
                        }
                    }
                    // Passes the selected position to the strip and redraws it so the highlight
                    // moves to the tapped day.
                    mAdapter.setPositionSelect(position);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }


        // pid and cid are read when the button is tapped, so they reflect the latest day tap and
        // not the state when the listener was attached.
        btnTrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始训练
                Intent trainAnswerIntent = new Intent(mContext, TrainingCampTestAnswerActivity.class);
                trainAnswerIntent.putExtra("pid", pid);
                //计划ID
                trainAnswerIntent.putExtra("cid", cid);
                //是否是测试模式
                trainAnswerIntent.putExtra("isTestAnswer", false);


                // Request code 0; the result is delivered to the hosting activity's
                // onActivityResult.
                mContext.startActivityForResult(trainAnswerIntent, 0);
            }
        });

        txtSeeTrainRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看训练记录
                Intent intent = new Intent(mContext, TrainingCampTrainRecordActivity.class);
                // Uses the plan passed into this build, so the link always opens records for the
                // plan whose popup is showing.
                intent.putExtra("cid", plan.getId());
                mContext.startActivity(intent);
            }
        });

        //设置字体加粗
        txtTitle.getPaint().setFakeBoldText(true);

        // Dismissing keeps the window instance, and the next initPopuptWindow reuses it.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
            }
        });

        // Always centred over the root layout given to the constructor, whichever row opened it.
        popupWindow.showAtLocation(this.view, Gravity.CENTER, 0, 0);
    }

    /**
     * Stores the records first because initPopuptWindow reads recordList; position must be a valid
     * index into planList.
     */
    public void setTrainRecordList(List<TrainingCampTrainRecord> recordList, int position){
        this.recordList = recordList;

        initPopuptWindow(planList.get(position));
    }
    /**
     * Lets the caller dismiss or inspect the popup from outside the adapter.
     */
    public BasePopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Setting null makes the next initPopuptWindow create a new window.
     */
    public void setPopupWindow(BasePopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }


}
