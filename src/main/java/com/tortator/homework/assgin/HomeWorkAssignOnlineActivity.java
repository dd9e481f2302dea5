/*
 * Lets a teacher pick receivers, write a message and set a deadline, and optionally set a
 * scheduled send time, then posts the assignment to "ttl/homework/add". onCreate wires the views
 * and default times. The publish button runs publishBefore, which validates and fills the id
 * fields, then publish, which sends the request. Results come back through weakRequestHandler into
 * handlerRequestResult. The time fields show "yyyy年MM月dd日 HH:mm", and publishBefore rewrites them
 * as "yyyy-MM-dd HH:mm:ss" for comparison and upload. isPublishing is set by publish and cleared
 * by every terminal result, which blocks a second submit while one is in flight.
 */
package com.tortator.homework.assgin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.setting.messagesecurity.DateTimePickDialogUtil;
import com.app.activity.setting.messagesecurity.SettingDateListener;
import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.publish.ChooseReceiverActivity;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.widget.SlideSwitch;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class HomeWorkAssignOnlineActivity extends BaseActivity implements SettingDateListener, View.OnClickListener {
    private EditText edtMessage;
    private EditText selectDateTime;
    private EditText endDatetime;
    private TextView txtPublish;
    private RelativeLayout rlStudent;
    private TextView txtStudent;
    private SlideSwitch switchTiming;
    /**
     * Request code for ChooseReceiverActivity, checked again in onActivityResult.
     */
    public static final int REQUEST_CODE_FOR_STU_ACCEPT = 10004;
    /**
     * Filled from the "List" intent extra. publishBefore only reads it by index when it holds
     * exactly 11 entries.
     */
    private List<HomeWorkListBean> homeWorkListBeenList;
    /**
     * These three receiver id strings come back from ChooseReceiverActivity. At least one must be
     * non-empty before publishing.
     */
    private String groupIds;
    private String studentIds;
    private String stuclassIds;
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);//处理网络请求结果的handler
    private static final int PROGRESS_DIALOG_SHOW = 5;
    /**
     * Tracks the SlideSwitch state and decides whether the scheduled-send time is validated and
     * sent.
     */
    private boolean isTiming;
    private boolean isPublishing;
    private TopNavigationBar topBar = null;
    /**
     * Records which field opened the picker, 0 for the deadline and 1 for the scheduled time, so
     * getDate knows which field to check.
     */
    private int clickDatePositon = 0;
    private Dialog mDialog = null;
    private final int SUBMIT_COMPLETE = 1;
    private final int SERVER_ERROR = 3;
    private final int SERVER_EXCEPTION = 4;
    private ProgressDialog progressDialog;
    private final int DISMISS_DIALOG = 6;
    private static final int SETTING_UNIT_COMPLETE = 14;
    private static final int WAIT_VERSION = 15;
    private String stutype = "0";// 接收教室类型:0全部，1固定学生，2临时学生

    private String classids = "";// 如果stutype=0时，classids可以为空，表示全部；

    // 如果stutype=1时，classids可以为多个classIds，用逗号分隔，表示教室；
    // 如果stutype=2时，classids为前面所选的studentId，用逗号分隔。
    private String teasay = "";
    private String deadLine = "";
    private String delayDays = "";
    private String isreceipt = "";

    private String isremind = "";
    private String stuCode = "";

    private String wids = "";// 单词听写
    private String lids = "";// 课文跟读
    private String tids = "";// 课文背诵

    private String wtitle = "";
    private String ltitle = "";
    private String ttitle = "";

    private String scheduled = ""; // (0 立即发布，1计划发布）
    private String scheduledDate = ""; // yyyy-MM-dd HH:mm:ss

    private String wordtraintype = "";// 0听写，1背诵
    private String texttraintype = "";// 0朗读录音，1对话录音
    /**
     * Slots 0 to 5 come straight from list indexes 0 to 5. Slot 6 holds either the merged ids of
     * indexes 6 to 10 or the intent's "topicId". publish maps each slot to its own request key.
     */
    private String[] hwids = new String[7];//单词朗读，词转英，英转词，课文朗读，背诵，听写,考试
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case 1:
                isPublishing = false;
                RequestUtil.disDialog();
                MaterialResultDialogUtil.showDialog(HomeWorkAssignOnlineActivity.this, "作业发布成功", "确定", new MaterialResultDialogUtil.ConfirmListerner() {
                    @Override
                    public void onConfirm() {
                        // The success result reaches the caller only after the user confirms the
                        // dialog, and the activity then finishes.
                        HomeWorkAssignOnlineActivity.this.setResult(RESULT_OK);
                        HomeWorkAssignOnlineActivity.this.finish();
                    }
                });
                break;
            case 100:
                if ((int) msg.obj == 1) {
                    RequestUtil.showDialog(this, "正在发布作业...");
                }
                break;
            case 300:
                isPublishing = false;
                RequestUtil.disDialog();
                MaterialResultDialogUtil.showDialog(HomeWorkAssignOnlineActivity.this, "作业发布失败,服务器出错", "确定");
                break;
            case 600:
                isPublishing = false;
                RequestUtil.disDialog();
                MaterialResultDialogUtil.showDialog(HomeWorkAssignOnlineActivity.this, "作业发布失败,服务器或网络异常", "确定");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_assign);
        TopNavigationBar bar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        bar.getTitleTextView().setText("");
        bar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeWorkAssignOnlineActivity.this.finish();
            }
        });
        bar.getTitleTextView().setText("布置作业");
        initView();
        initData();
    }

    @Override
    public void onListener() {
    }

    public void initView() {
        edtMessage = (EditText) findViewById(R.id.edt_message);
        edtMessage.clearFocus();
        txtStudent = (TextView) findViewById(R.id.txt_student);
        txtStudent.setOnClickListener(this);
        selectDateTime = (EditText) findViewById(R.id.edt_define_date);
        endDatetime = (EditText) findViewById(R.id.edt_enddate);
        switchTiming = (SlideSwitch) findViewById(R.id.switch_time);
        rlStudent = (RelativeLayout) findViewById(R.id.rl_student);
        rlStudent.setOnClickListener(this);
        txtPublish = (TextView) findViewById(R.id.txt_publish);
        txtPublish.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(4)));
        txtPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a request is pending, a tap only shows a toast, so the same homework
                // cannot be posted twice.
                if (isPublishing) {
                    Toast.makeText(HomeWorkAssignOnlineActivity.this, "正在发布作业，请稍后点击", Toast.LENGTH_SHORT).show();
                } else {
                    publishBefore();
                }
            }
        });
        switchTiming.setState(false); //设置按钮状态
        // This row holds the scheduled-send field. It is shown only while the switch is open,
        // which keeps its visibility in step with isTiming.
        final LinearLayout lydealine = (LinearLayout) findViewById(R.id.ly_send_time);
        lydealine.setVisibility(View.GONE);
        switchTiming.setState(false); //设置按钮状态
        switchTiming.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                isTiming = true;
                lydealine.setVisibility(View.VISIBLE);
            }

            @Override
            public void close() {
                isTiming = false;
                lydealine.setVisibility(View.GONE);
            }
        });
    }

    public void initData() {
        // May be null or have any size. publishBefore checks for both before reading entries.
        homeWorkListBeenList = (List<HomeWorkListBean>) getIntent().getSerializableExtra("List");
        initSettingDate();
        initScheduleSettingDate();
    }

    /**
     * Sets the deadline field to tomorrow at 18:00. Formatting today with a date-only pattern and
     * parsing it back drops the time of day. Adding one day then gives tomorrow, and the month or
     * year rolls over when needed. For any day D the field shows D+1 at 18:00.
     */
    public void initSettingDate() {
        //默认截止时间为明天 18：00
        Date dNow = new Date();   //当前时间
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy年MM月dd日");
        String dateString = sdf.format(dNow);
        System.out.println(dateString);
        Date date = null;
        Calendar calendar= Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String string=sdf.format(calendar.getTime());
        //把日期往后增加一天.正数往后推,负数往前移动
        calendar.add(Calendar.DATE,1);
        //这个时间就是日期往后推一天的结果
        String tomorrow = sdf.format(calendar.getTime());
        SimpleDateFormat sdf1 = new SimpleDateFormat ("yyyy年MM月dd日 HH:mm");
        try {
            date = sdf1.parse(tomorrow + " 18:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Captured by the listener below, so the picker always opens on this default and not on
        // the text currently in the field.
        final String timeDate = sdf1.format(date);

        endDatetime.setText(timeDate);
        endDatetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the dialog opens so that getDate can tell the deadline field apart
                // from the scheduled field.
                clickDatePositon = 0;
                DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(
                        HomeWorkAssignOnlineActivity.this, timeDate, HomeWorkAssignOnlineActivity.this);
                dateTimePickDialogUtil.dateTimePicKDialog(endDatetime, true);
                Date dNow = new Date();   //当前时间
                SimpleDateFormat sdf1 = new SimpleDateFormat ("yyyy年MM月dd日 HH:mm");
                String dateString = sdf1.format(dNow);
                Calendar calendar = Calendar.getInstance();
                try {
                    // Round-tripping through a minute-precision pattern drops the seconds, so the
                    // lower bound is the start of the current minute.
                    calendar.setTime(sdf1.parse(dateString));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dateTimePickDialogUtil.getDatePicker().setMinDate(calendar.getTime().getTime());
                //把日期往后增加30天，可选范围为当前时间起30天内
                calendar.add(Calendar.DATE, 30);
                String string = sdf1.format(calendar.getTime());
                dateTimePickDialogUtil.getDatePicker().setMaxDate(calendar.getTime().getTime());
            }
        });

    }

    /**
     * Sets the scheduled-send field to the current minute and opens a picker with the same bounds
     * as the deadline, from now to now plus 30 days. getDate calls this method again to reset the
     * field and re-register the listener.
     */
    public void initScheduleSettingDate() {
        Date dNow = new Date();   //当前时间
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String dateString = sdf1.format(dNow);
        selectDateTime.setText(dateString);
        selectDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDatePositon = 1;
                Date dNow = new Date();   //当前时间
                SimpleDateFormat sdf = new SimpleDateFormat ("yyyy年MM月dd日 HH:mm");
                String dateString = sdf.format(dNow);
                DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(
                        HomeWorkAssignOnlineActivity.this, dateString, HomeWorkAssignOnlineActivity.this);
                dateTimePickDialogUtil.dateTimePicKDialog(selectDateTime, true);
                Calendar calendar= Calendar.getInstance();
                try {
                    calendar.setTime(sdf.parse(dateString));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dateTimePickDialogUtil.getDatePicker().setMinDate(calendar.getTime().getTime());
                //把日期往后增加30天，可选范围为当前时间起30天内
                calendar.add(Calendar.DATE, 30);
                String string = sdf.format(calendar.getTime());
                dateTimePickDialogUtil.getDatePicker().setMaxDate(calendar.getTime().getTime());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Ignores cancelled picks and other request codes, so the receivers chosen earlier stay in
        // place.
        if (requestCode == REQUEST_CODE_FOR_STU_ACCEPT && resultCode == RESULT_OK) {
            groupIds = data.getExtras().getString("KEY_GROUPIDS");
            stuclassIds = data.getExtras().getString("KEY_CLASSIDS");
            studentIds = data.getExtras().getString("KEY_STUIDS");
            String text = data.getExtras().getString("KEY_TEXT");
            txtStudent.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_student:
                Intent intent = new Intent(HomeWorkAssignOnlineActivity.this, ChooseReceiverActivity.class);
                intent.putExtra("isFromPublishHomeWork", true);
                startActivityForResult(intent, REQUEST_CODE_FOR_STU_ACCEPT);
                break;
            case R.id.rl_student:
                // The surrounding row forwards its tap to the text view, so both open the receiver
                // picker the same way.
                txtStudent.performClick();
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: receivers, then the scheduled time, then
     * the deadline. Each failure shows one toast and sends nothing. Quotes in the message become
     * HTML entities because publish wraps every value in single quotes. A field showing
     * "yyyy年MM月dd日 18:00" becomes "yyyy-MM-dd 18:00:00".
     */
    public void publishBefore() {
        teasay = edtMessage.getText().toString().trim();
        teasay = teasay.replace("'", "&#39;");
        teasay = teasay.replace("\"", "&quot;");
        String otherUrls = "";
        if (isTiming) {
            scheduled = "1";
            scheduledDate = (selectDateTime.getText().toString()
                    .replace("年", "-").replace("月", "-")).replace("日", "") + ":00";
        } else {
            scheduled = "0";
            scheduledDate = "";
        }
        deadLine = (endDatetime.getText().toString()
                .replace("年", "-").replace("月", "-")).replace("日", "") + ":00";

        //检查收件人
        if (StringUtils.isEmpty(groupIds) && StringUtils.isEmpty(stuclassIds) && StringUtils.isEmpty(studentIds)) {
            Toast.makeText(this, "请指定接收人员", Toast.LENGTH_SHORT).show();
            return;
        }
        //定时发送时间与当前时间的判断
        if (isTiming && !compare_now_date(getNowDate(), scheduledDate, 60 * 60 * 1000 * 2)) {//现在时间+2个小时
            Toast.makeText(this, "定时发送时间要比现在时间至少晚2个小时", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only applies when scheduling. The deadline must fall strictly more than 60 minutes after
        // the scheduled time, so 10:00 against 11:00 fails and 10:00 against 11:01 passes.
        if (isTiming && !compare_date(scheduledDate, deadLine)) {
            Toast.makeText(this, "截止日期需要比指定日期至少晚60分钟", Toast.LENGTH_SHORT).show();
            return;
        }
        //判断截至时间是否大于现在时间
        if (!isTiming && !compare_now_date(getNowDate(), deadLine, 60 * 60 * 1000)) {
            Toast.makeText(this, "截止日期需要比当前日期至少晚60分钟", Toast.LENGTH_SHORT).show();
            return;
        }

        // Clears ids left over from an earlier attempt that failed validation or was already sent.
        for (int i = 0; i < 7; i++) {
            hwids[i] = "";
        }
        if (homeWorkListBeenList != null && homeWorkListBeenList.size() == 11) {
            for (int i = 0; i < 11; i++) {
                HomeWorkListBean homeWorkListBean = homeWorkListBeenList.get(i);
                // Empty or missing categories are skipped, and their slot stays "".
                if (homeWorkListBean == null || homeWorkListBean.getHomeWorkBeanList() == null || homeWorkListBean.getHomeWorkBeanList().size() <= 0) {
                    continue;
                }
                // Mixed-practice indexes 6 to 10 are merged into one comma-joined list. For
                // example, index 7 holding "a,b" and index 9 holding "c" give "a,b,c" in slot 6.
                if (i == 6 || i == 7 || i == 8 || i == 9 || i == 10) {//混合练习
                    String ids = homeworkcontentIds(homeWorkListBean.getHomeWorkBeanList());
                    otherUrls = otherUrls + ids + ",";
                } else {
                    String ids = homeworkcontentIds(homeWorkListBean.getHomeWorkBeanList());
                    hwids[i] = ids;
                }
            }
            //去掉末尾的逗号
            if (otherUrls.length() != 0) {
                otherUrls = otherUrls.substring(0, otherUrls.length() - 1);
            }
            hwids[6] = otherUrls;
        } else {
            //混合唯一试卷id
            String paperId = getIntent().getStringExtra("topicId");
            hwids[6] = paperId;
        }
        publish();
    }

    /**
     * Builds the request body by joining strings, with every value in single quotes. The parser
     * ignores the response body and always returns state "1", so success or failure is decided
     * only by the message codes that handlerRequestResult receives.
     */
    public void publish() {
        isPublishing = true;
        String content = "{ 'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType()
                + "','title':'" + "" + "','msg':'" + teasay + "','deadline':'" + deadLine
                + "','schedule':'" + scheduledDate + "','classIds':'" + stuclassIds + "','groupIds':'" + groupIds + "','studentIds':'" + studentIds + "','wordReadIds':'" + hwids[0]
                + "','wordEToEIds':'" + hwids[1] + "','wordCToEIds':'" + hwids[2] + "','lessonReadIds':'" + hwids[3] + "','lessonRecitalIds':'" + hwids[4]
                + "','phraseDictationIds':'" + hwids[5] + "','paperIds':'" + hwids[6] + "'}";
        RequestUtil.ParseJsonInterfaceListener parser = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle b = new Bundle();
                b.putString("state", "1");
                return b;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "ttl/homework/add", content, 1, parser);
    }

    /**
     * Uses the same pattern that compare_date and compare_now_date parse.
     */
    public String getNowDate() {
        Date dNow = new Date();   //当前时间
        SimpleDateFormat sdf1 = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        String dateString = sdf1.format(dNow);
        System.out.println(dateString);
        return dateString;
    }

    /**
     * 比较两个时间差（date1+60分钟 与 date2）
     *
     * @param date1
     * @param date2
     * @return true date2 比 date1 晚60分钟以上  false 否则
     */
    public static boolean compare_date(String date1, String date2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            // Equal times also return false, so exactly 60 minutes apart fails. A parse failure
            // falls through to return false, which makes the caller reject the input.
            if (dt1.getTime() + 60 * 60 * 1000 > dt2.getTime()) {
                System.out.println("dt1 大于 date2");
                return false;
            } else if (dt1.getTime() + 60 * 60 * 1000 < dt2.getTime()) {
                System.out.println("dt1小于date2");
                return true;
            } else {
                System.out.println("dt1等于date2");
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * 比较两个时间差（date1+diffTime 与 date2）
     *
     * @param date1
     * @param date2
     * @return true 时间差 > diffTime false 时间差 <= diffTime
     */
    public boolean compare_now_date(String date1, String date2, long diffTime) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            if (dt1.getTime() + diffTime > dt2.getTime()) {
                System.out.println("dt1 大于 date2");
                return false;
            } else if (dt1.getTime() + diffTime < dt2.getTime()) {
                System.out.println("dt1小于date2");
                return true;
            } else {
                System.out.println("dt1等于date2");
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Joins each bean's getId with commas and drops the trailing comma. Ids 3 and 5 give "3,5",
     * and an empty list gives "".
     */
    private String homeworkcontentIds(List<HomeWorkBean> homeWorkBeanList) {
        if (homeWorkBeanList == null) {
            return "";
        }
        String ids = "";
        for (HomeWorkBean homeWorkBean : homeWorkBeanList) {
            ids += homeWorkBean.getId() + ",";
        }
        //去掉末尾的逗号
        if (ids.length() != 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }


    /**
     * Picker callback. Only a scheduled-time pick is checked. An hour before 7 or from 22 on, so
     * 22:00 fails and 21:59 passes, resets the field to now and shows a toast. Deadline picks are
     * accepted as chosen.
     */
    @Override
    public void getDate(int typepostion,Date date) {
        if(clickDatePositon == 1){
            if (date.getHours()<7||date.getHours()>=22){
                initScheduleSettingDate();
                Toast.makeText(HomeWorkAssignOnlineActivity.this, "请选择7点到22点之间的时间",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
