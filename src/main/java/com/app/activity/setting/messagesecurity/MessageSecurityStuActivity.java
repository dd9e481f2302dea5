/*
 * Shows one student's school entry and exit attendance as a month calendar grid, plus a list of
 * the in and out records for a selected day. A month request, keyed by the "yyyy-MM" value in
 * time, fills messageSecurityStu and its status list. The handler then rebuilds the grid adapter
 * and picks the day to select, and when that day has records it sends a day request keyed by day.
 * That request's parsed rows land in recordTempArray and are copied into the list adapter's
 * backing list. A horizontal swipe on the grid or the date picker changes the month and a cell tap
 * changes the day; each sets isSlip and isShowDayRecordDialog first, and the handler reads those
 * flags to choose the selected day and whether to show the loading dialog. Usage statistics are
 * sent on create and updated when the screen is left.
 */
package com.app.activity.setting.messagesecurity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.bean.MessageSecurityStu;
import com.app.bean.MessageSecurityStuRecord;
import com.app.bean.MessageSecurityStuStatus;
import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DateNowFormat;
import com.app.util.DisplayUtil;
import com.app.widget.MessageSecurityStuItem;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalterix.moments.widget.MyGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageSecurityStuActivity extends BaseActivity implements SettingDateListener, View.OnClickListener, AppStatistics {

    private TextView txtDate;
    private LinearLayout lyRecord,lyNoRecord;
    private MessageSecurityStu messageSecurityStu;
    private MyGridView mGridView;
    private MessageSecurityStuGridViewAdapter mAdapter;
    private ListView listViewRecord;
    private MessageSecurityStuListViewAdapter mListAdapter;
    private TextView txtName;
    private ImageView imgHead;
    private LinearLayout lyWeek;
    /**
     * Backing list of the record list adapter; the handler clears and refills it instead of
     * replacing it, because the adapter keeps this same reference.
     */
    private List<MessageSecurityStuRecord> recordList;
    /**
     * Filled by the day request's parse callback, then copied into recordList and set back to null
     * by the handler.
     */
    private List<MessageSecurityStuRecord> recordTempArray;
    /**
     * Rounded background with a 9dp radius, placed behind the in and out icons of the record list
     * rows.
     */
    Drawable drawable = SelectorUtil.getDrawable(DisplayUtil.dip2px(9), Color.parseColor("#eeeeee"), 0, Color.parseColor("#eeeeee"));
    /**
     * Rounded background with a 15dp radius that marks the selected cell in the calendar grid.
     */
    Drawable drawableSelectDay = SelectorUtil.getDrawable(DisplayUtil.dip2px(15), Color.parseColor("#3cad6b"), 0, Color.parseColor("#3cad6b"));
    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor passes it to HomePageHelper.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private ProgressDialog progressDialog;
    /**
     * The month request is sent with the value 1, which equals this constant, and the day request
     * with 2, which equals LOAD_DAY_RECORD_COMPLETE.
     */
    private final int LOAD_COMPLETE = 0x1;
    private final int LOAD_DAY_RECORD_COMPLETE = 0x2;
    /**
     * Stays true until the first month load finishes; only that load sets the name and head photo
     * and selects today.
     */
    private boolean isFirst = true;//初始化日期使用
    /**
     * time holds the month as "yyyy-MM" for the month request; day holds "yyyy-MM-dd" for the day
     * request and for choosing the selected cell.
     */
    private String time,day;
    /**
     * When false, the loading dialog for a message whose obj is 2 is not shown; swipes and the
     * date picker clear it, and a cell tap sets it.
     */
    private boolean isShowDayRecordDialog = true;
    private SimpleDateFormat format_YM = new SimpleDateFormat("yyyy-MM");
    /**
     * True after a swipe, so the next month load selects today when the new month is the current
     * one, or the first of the month otherwise, instead of keeping day.
     */
    private boolean isSlip = false;

    /**
     * Touch-down and release coordinates on the grid, compared on release to detect a horizontal
     * swipe.
     */
    private float x_tmp1, x_tmp2;
    private float y_tmp1, y_tmp2;
    private HomePageHelper helper;


    //================================================================================
    //----------------------------------------------生命周期---------------------------
    //================================================================================

    public MessageSecurityStuActivity() {
        helper = new HomePageHelper(weakRequestHandler,this);
        // Image options for the head photo: cached in memory and on disk, decoded as RGB_565 (2
        // bytes per pixel instead of 4 for ARGB_8888), downsampled by a power of two, and faded in
        // over 150 ms.
        options = new DisplayImageOptions.Builder()
                        //设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                        //设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                        //设置图片的解码类型
                .bitmapConfig(Bitmap.Config.RGB_565)
                        //设置图片的缩放类型
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(150))
                .build();
    }

    /**
     * Receives request results and progress messages; what 1 rebuilds the calendar, what 2
     * refreshes the record list, and 100, 200, 300 and 600 show or dismiss the loading dialog.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case LOAD_COMPLETE:
                lyWeek.setVisibility(View.VISIBLE);
                // A new adapter per month load resets the selection id to -1 and binds the list
                // that onParse just installed with setStatusList; the previous adapter still holds
                // the old list.
                mAdapter = new MessageSecurityStuGridViewAdapter(this,messageSecurityStu.getStatusList());
                mGridView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // After a swipe, day is chosen anew for the month now in time, because the
                // previous day belongs to another month.
                if(isSlip) {
                    if (time.equals(format_YM.format(new Date(System.currentTimeMillis())))) {//等于当前月
                        day = DateNowFormat.getDateEN_YMD();
                        txtDate.setText(getDate(DateNowFormat.getDateEN_YMD()).replace("-", "."));
                    }else{
                        // For a month other than the current one, the first day is selected, built
                        // as time plus "-01".
                        day = time + "-" + "01";
                        txtDate.setText(getDate(day).replace("-", "."));
                    }
                }else{
                    // After the date picker or the initial load, day already holds the wanted
                    // date.
                    txtDate.setText(getDate(day).replace("-", "."));
                }

                //首次加载默认当前日期
                if(isFirst == true) {
                    if(messageSecurityStu.getHead() != null && !messageSecurityStu.getHead().equals("")) {
                        ImageLoader.getInstance().displayImage(messageSecurityStu.getHead(), imgHead, options);
                    }
                    txtName.setText(messageSecurityStu.getName());
                    // Padding cells have an empty createDay, so they never match. If today is not
                    // in the loaded month, no cell is selected and the record panels stay as they
                    // were.
                    for (int i = 0; i < messageSecurityStu.getStatusList().size(); i++) {
                        if (messageSecurityStu.getStatusList().get(i).getCreateDay().equals(DateNowFormat.getDateEN_YMD())) {
                            mAdapter.setId(i);
                            mAdapter.notifyDataSetChanged();
                            // A status of "0" shows the no-record panel; any other value fetches
                            // that day's records.
                            updateDayRecord(messageSecurityStu.getStatusList().get(i).getRecordStatus().equals("0") ? false : true);
                        }
                    }
                    isFirst = false;
                }else{
                    // Same search as above, but for the day set by a swipe or the picker instead
                    // of today.
                    for (int i = 0; i < messageSecurityStu.getStatusList().size(); i++) {
                        if (messageSecurityStu.getStatusList().get(i).getCreateDay().equals(day)) {
                            mAdapter.setId(i);
                            mAdapter.notifyDataSetChanged();
                            updateDayRecord(messageSecurityStu.getStatusList().get(i).getRecordStatus().equals("0") ? false : true);
                        }
                    }
                }
                break;
            case LOAD_DAY_RECORD_COMPLETE:
                // The shown records are replaced only when the new response has at least one
                // record; an empty response leaves the previous rows in place.
                if(recordTempArray != null && recordTempArray.size() > 0) {
                    recordList.clear();
                    recordList.addAll(recordTempArray);
                    recordTempArray = null;
                    mListAdapter.notifyDataSetChanged();
                }
                break;
            // msg.obj is unboxed as an int. When it is 2, the same value the day request uses, the
            // dialog appears only if isShowDayRecordDialog is set; any other value always shows
            // it.
            case 100:
                if((int)msg.obj == 2){
                    if(isShowDayRecordDialog) {
                        showProgressDialog();
                    }
                }else{
                    showProgressDialog();
                }
                break;
            case 200:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            // Cases 300 and 600 both hide the weekday header row above the grid and dismiss the
            // loading dialog.
            case 300:
                lyWeek.setVisibility(View.GONE);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            case 600:
                lyWeek.setVisibility(View.GONE);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
        }
    }

    /**
     * The layout must be set before initView looks up views, and initView must run before
     * initData, which uses the grid and list views it assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_security_stu);
        statsSend();
        initView();
        initData();
    }

    //================================================================================
    //----------------------------------------------初始化数据---------------------------
    //================================================================================


    /**
     * 初始化控件
     */
    public void initView()
    {
        // The back button in the top bar updates the statistics before finishing, as onBackPressed
        // does.
        TopNavigationBar topNavgationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavgationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statsUpdate();
                finish();
            }
        });
        txtDate = (TextView) findViewById(R.id.txt_date);
        // Shows today's date as "yyyy.MM.dd" followed by the weekday until the first month load
        // sets the label again.
        txtDate.setText(getDate(DateNowFormat.getDateEN_YMD()).replace("-", "."));
        txtDate.setOnClickListener(this);
        lyRecord = (LinearLayout) findViewById(R.id.ly_record);
        lyNoRecord = (LinearLayout) findViewById(R.id.ly_no_record);
        txtName = (TextView) findViewById(R.id.txt_name);
        imgHead = (ImageView) findViewById(R.id.img_head);
        listViewRecord = (ListView)findViewById(R.id.list_view_record);
        lyWeek = (LinearLayout) findViewById(R.id.ly_week);
        mGridView = (MyGridView)findViewById(R.id.grid_view_calendar);
        // Turns a horizontal swipe on the calendar into a month change; other touches fall through
        // to the normal grid handling.
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x_tmp1 = x;
                        y_tmp1 = y;
                        break;

                    case MotionEvent.ACTION_UP:
                        x_tmp2 = x;
                        y_tmp2 = y;
                        // A touch-down at x or y equal to 0 is skipped; x_tmp1 and y_tmp1 are also
                        // 0 before the first touch.
                        if ((x_tmp1 != 0) && (y_tmp1 != 0)) {
                            // Release more than 100 px left of the touch-down moves to the next
                            // month, for example down at x=400 and up at x=250 gives 150 > 100, so
                            // getTime(1) runs.
                            if ((x_tmp1 - x_tmp2 > 100)
                                    && ((y_tmp1 - y_tmp2 < 8) || (y_tmp1 - y_tmp2 > -8))) {
                                // Swipes load quietly: no dialog for the day request, and isSlip
                                // makes the handler choose the day for the new month.
                                isShowDayRecordDialog = false;
                                isSlip = true;
                                Log.e("scroll", "向左滑动");
                                getTime(1);
                                initMonthRecordRequest(1);
                                // Returning true keeps the grid from also handling this release,
                                // so a swipe does not trigger an item click as well.
                                return true;
                            } else if ((x_tmp2 - x_tmp1 > 100)
                                    && ((y_tmp1 - y_tmp2 < 8) || (y_tmp1 - y_tmp2 > -8))) {
                                isShowDayRecordDialog = false;
                                isSlip = true;
                                Log.e("scroll", "向右滑动");
                                getTime(-1);
                                initMonthRecordRequest(1);
                                return true;
                            }
                        }
                        break;
                }
                // Returns the activity's onTouchEvent result; when that is false the grid still
                // processes the event itself, which keeps taps working.
                return MessageSecurityStuActivity.super.onTouchEvent(event);
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tapped day shows the loading dialog while its records load.
                isShowDayRecordDialog = true;
                // Padding cells before the first day have an empty createDay and ignore taps.
                if(!messageSecurityStu.getStatusList().get(i).getCreateDay().equals("")) {
                    mAdapter.setId(i);
                    mAdapter.notifyDataSetChanged();
                    // day changes only for days with status "1", because only those send a day
                    // request that needs it.
                    if (messageSecurityStu.getStatusList().get(i).getRecordStatus().equals("1")) {
                        day = messageSecurityStu.getStatusList().get(i).getCreateDay();
                        updateDayRecord(true);
                    }else{
                        updateDayRecord(false);
                    }
                    // The label always follows the tapped cell, whether or not it has records.
                    txtDate.setText(getDate(messageSecurityStu.getStatusList().get(i).getCreateDay()).replace("-", "."));
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    public void initData()
    {
        // Starts on the current month and today, which the first month load then selects.
        time = format_YM.format(new Date(System.currentTimeMillis()));
        day = DateNowFormat.getDateEN_YMD();
        // An empty status list gives the grid adapter valid data before the first response
        // arrives.
        messageSecurityStu = new MessageSecurityStu();
        List<MessageSecurityStuStatus> list = new ArrayList<>();
        messageSecurityStu.setStatusList(list);
        mAdapter = new MessageSecurityStuGridViewAdapter(this,messageSecurityStu.getStatusList());
        mGridView.setAdapter(mAdapter);
        // Sends the request for the whole month's attendance.
        initMonthRecordRequest(1);//一个月的考勤情况
        recordList = new ArrayList<>();
        mListAdapter = new MessageSecurityStuListViewAdapter(this,recordList);
        listViewRecord.setAdapter(mListAdapter);
        listViewRecord.setDivider(null);
        // A transparent selector leaves marking the selected day to the adapter's drawables.
        mGridView.setSelector(new ColorDrawable(0));//选中项背景透明
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.txt_date:
                // The picker opens on today at 00:00, and the chosen date comes back through
                // getDate(int, Date).
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this,DateNowFormat.getDate2() + " 00:00",this);
                dateTimePicKDialog.datePicKDialog(txtDate,false);
                break;
        }
    }


    //================================================================================
    //----------------------------------------------接口回调---------------------------
    //================================================================================

    @Override
    public void onListener() {
        Log.i("设置时间","完成");
    }

    /**
     * Date picker callback: reloads the month containing the chosen date without a dialog for the
     * day request. Clearing isSlip makes the handler keep the chosen day.
     */
    @Override
    public void getDate(int which, Date date) {
        isShowDayRecordDialog = false;
        isSlip = false;
        time = format_YM.format(date);
        day = new SimpleDateFormat("yyyy-MM-dd").format(date);
        initMonthRecordRequest(1);
    }


    /**
     * Shows the record panel and requests that day's records when isHaveRecord is true; otherwise
     * only shows the no-record panel and sends no request.
     */
    public void updateDayRecord(boolean isHaveRecord){
        if(isHaveRecord){
            lyRecord.setVisibility(View.VISIBLE);
            lyNoRecord.setVisibility(View.GONE);
            initDayRecordRequest(2);//当天的进出校记录
        }else{
            lyRecord.setVisibility(View.GONE);
            lyNoRecord.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shifts the "yyyy-MM" month in time by time1 months. Calendar.add carries into the year, so
     * adding 1 to December gives January of the next year, and adding -1 to January gives the
     * previous December.
     */
    public void getTime(int time1){
        Calendar calendar = Calendar.getInstance();
        Date date = null;
        try {
            date = format_YM.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, time1);
        time = format_YM.format(calendar.getTime());
    }

    /**
     * Requests the month in time. The parse callback rebuilds the status list with padding, and
     * the handler case equal to what consumes it.
     */
    public void initMonthRecordRequest(int what){
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // Without a "status" key the bean is left unchanged, and the handler redraws the
                // previous month's list.
                if (jsonObject.has("status")) {
                    messageSecurityStu.setHead(jsonObject.getString("head"));
                    messageSecurityStu.setName(jsonObject.getString("name"));
                    JSONArray jsonArray = jsonObject.getJSONArray("status");
                    List<MessageSecurityStuStatus> list = new ArrayList<>();
                    // Leading blank cells, with an empty day and status "0", push the first
                    // returned day under its weekday; all the blanks share one object.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        MessageSecurityStuStatus messageSecurityStuStatus = new MessageSecurityStuStatus();
                        messageSecurityStuStatus.setCreateDay("");
                        messageSecurityStuStatus.setRecordStatus("0");
                        // getWeek returns the weekday text with a leading space, which the
                        // comparisons below expect. If the first returned day is a Wednesday, xc
                        // is 2, so two blanks come first and that day sits in the third cell.
                        String week = DateTimePickDialogUtil.getWeek(jsonArray.getJSONObject(0).getString("createDay"));
                        int xc = 0;
                        if (week.equals(" 星期一")) {
                            xc = 0;
                        } else if (week.equals(" 星期二")) {
                            xc = 1;
                        } else if (week.equals(" 星期三")) {
                            xc = 2;
                        } else if (week.equals(" 星期四")) {
                            xc = 3;
                        } else if (week.equals(" 星期五")) {
                            xc = 4;
                        } else if (week.equals(" 星期六")) {
                            xc = 5;
                        } else if (week.equals(" 星期日")) {
                            xc = 6;
                        }
                        for (int i = 0; i < xc; i++) {
                            list.add(i, messageSecurityStuStatus);
                        }
                    }

                    // Each returned day is appended after the padding, in the order the server
                    // sent them.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        MessageSecurityStuStatus messageSecurityStuStatus = new MessageSecurityStuStatus();
                        messageSecurityStuStatus.setCreateDay(jobj.getString("createDay"));
                        messageSecurityStuStatus.setRecordStatus(jobj.getString("recordStatus"));
                        list.add(messageSecurityStuStatus);
                    }
                    messageSecurityStu.setStatusList(list);
                }
                return null;
            }
        };
        // Parameters are built as a single-quoted JSON-like string holding the role id, the role
        // type and the month.
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','time':'" + time + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "pingantong/queryRecordStatusByStuId", params, what, parseJsonInterfaceListener);
    }

    /**
     * Requests the in and out records for day; the parsed rows wait in recordTempArray until the
     * handler case equal to what copies them.
     */
    public void initDayRecordRequest(int what){
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // A fresh list on each parse; when "records" is missing it stays empty, and the
                // handler then keeps the rows already shown.
                recordTempArray = new ArrayList<>();
                if(jsonObject.has("records")){
                    JSONArray jsonArray = jsonObject.getJSONArray("records");
                    for(int i = 0;i < jsonArray.length();i++){
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        MessageSecurityStuRecord messageSecurityStuRecord = new MessageSecurityStuRecord();
                        messageSecurityStuRecord.setRecordTime(jobj.getString("recordTime"));
                        messageSecurityStuRecord.setRecordtype(jobj.getString("recordtype"));
                        recordTempArray.add(messageSecurityStuRecord);
                    }
                }
                return null;
            }
        };
        // Same parameter format as the month request, but with the day in place of the month.
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','day':'" + day + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "pingantong/queryRecordByStuId", params, what, parseJsonInterfaceListener);
    }

    /**
     * Creates a new dialog on each call and replaces the reference that cases 200, 300 and 600
     * dismiss; a tap outside does not close it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    //================================================================================
    //----------------------------------------------其他---------------------------
    //================================================================================

    DisplayImageOptions options;

    /**
     * 在日期后追加星期
     */
    public String getDate(String day){
        // Appends the weekday text from getWeek, which starts with a space. Callers then swap "-"
        // for "." to build the date label.
        String getDay = day;
        String getWeekDay = DateTimePickDialogUtil.getWeek(getDay);
        return getDay + getWeekDay;
    }


    /**
     * Record rows for the selected day; it keeps the list passed in, so changes to recordList show
     * after notifyDataSetChanged.
     */
    public class MessageSecurityStuListViewAdapter extends BaseAdapter {
        private Activity mContext;
        private List<MessageSecurityStuRecord> objectList = new ArrayList<MessageSecurityStuRecord>();
        private int id = -1;
        public MessageSecurityStuListViewAdapter(Activity context, List<MessageSecurityStuRecord> list) {
            mContext = context;
            objectList = list;
        }


        @Override
        public int getCount() {
            return objectList.size();
        }

        @Override
        public Object getItem(int position) {
            return objectList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int index, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(mContext, R.layout.item_message_security_stu_list, null);
                holder.imgIn = (ImageView) view.findViewById(R.id.img_in);
                holder.imgOut = (ImageView) view.findViewById(R.id.img_out);
                holder.lyOdd = (LinearLayout)view.findViewById(R.id.ly_odd);
                holder.lyEven = (LinearLayout)view.findViewById(R.id.ly_even);
                holder.item = (MessageSecurityStuItem)view.findViewById(R.id.item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final MessageSecurityStuRecord mebj = objectList.get(index);
            // Rows alternate sides: odd indexes show the even layout with the out icon, even
            // indexes show the odd layout with the in icon.
            if(index % 2 == 1){
                holder.lyEven.setVisibility(View.VISIBLE);
                holder.lyOdd.setVisibility(View.GONE);
                holder.imgOut.setBackgroundDrawable(drawable);
            }else{
                holder.lyOdd.setVisibility(View.VISIBLE);
                holder.lyEven.setVisibility(View.GONE);
                holder.imgIn.setBackgroundDrawable(drawable);
            }
            // recordtype "1" is labelled entering school; any other value is labelled leaving
            // school.
            holder.item.getTvType().setText(mebj.getRecordtype().equals("1") ? "进校" : "离校");
            // An empty time means the card was not swiped, shown in the "undo" colour; otherwise
            // the time is shown in the "done" colour.
            if(mebj.getRecordTime().equals("")){
                holder.item.getTvState().setText("未刷卡");
                holder.item.getTvState().setTextColor(getResources().getColor(R.color.ms_security_stu_undo));
            }else{
                holder.item.getTvState().setText(mebj.getRecordTime());
                holder.item.getTvState().setTextColor(getResources().getColor(R.color.ms_security_stu_done));
            }
            return view;
        }


        class ViewHolder {
            private ImageView imgIn;
            private ImageView imgOut;
            private LinearLayout lyOdd;
            private LinearLayout lyEven;
            private MessageSecurityStuItem item;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }


    /**
     * Calendar cells for the loaded month, including the blank padding cells; id holds the
     * selected index, or -1 when none is selected.
     */
    public class MessageSecurityStuGridViewAdapter extends BaseAdapter {
        private Activity mContext;
        private List<MessageSecurityStuStatus> objectList = new ArrayList<MessageSecurityStuStatus>();
        Drawable drawableCurrentDay = SelectorUtil.getDrawable(DisplayUtil.dip2px(15), Color.parseColor("#d8efe1"), 0, Color.parseColor("#d8efe1"));
        Drawable drawableCircle = SelectorUtil.getDrawable(DisplayUtil.dip2px(2), Color.parseColor("#fab73c"), 0, Color.parseColor("#fab73c"));
        private int id = -1;
        public MessageSecurityStuGridViewAdapter(Activity context, List<MessageSecurityStuStatus> list) {
            mContext = context;
            objectList = list;
        }


        @Override
        public int getCount() {
            return objectList.size();
        }

        @Override
        public Object getItem(int position) {
            return objectList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int index, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(mContext, R.layout.item_message_security_grid_view, null);
                holder.txtDay = (TextView) view.findViewById(R.id.txt_day);
                holder.imgRecord = (ImageView) view.findViewById(R.id.img_record);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final MessageSecurityStuStatus mebj = objectList.get(index);
            holder.imgRecord.setBackgroundDrawable(drawableCircle);
            // createDay is "yyyy-MM-dd", so substring(8) gives the day and a leading zero is
            // removed, for example "05" becomes "5". Blank cells use INVISIBLE, which keeps their
            // grid space.
            if(mebj.getCreateDay().length() > 0) {
                String str = mebj.getCreateDay().substring(8);
                if(str.substring(0,1).equals("0")){
                    str = str.substring(1);
                }
                holder.txtDay.setText(str);
                holder.txtDay.setVisibility(View.VISIBLE);
            }else{
                holder.txtDay.setVisibility(View.INVISIBLE);
            }
            // Status "1" shows the record dot and "0" hides it; any other value leaves the dot as
            // the recycled view had it.
            if(mebj.getRecordStatus().equals("0")){
                holder.imgRecord.setVisibility(View.INVISIBLE);
            }else if(mebj.getRecordStatus().equals("1")){
                holder.imgRecord.setVisibility(View.VISIBLE);
            }

            // The selected cell gets the filled highlight and white text; otherwise today gets a
            // lighter background and other days get none, so recycled views lose old highlights.
            if(getId() == index){
                holder.txtDay.setBackgroundDrawable(drawableSelectDay);
                holder.txtDay.setTextColor(getResources().getColor(R.color.white));
            }else{
                holder.txtDay.setTextColor(getResources().getColor(R.color.eng_txt_gray));
                if(mebj.getCreateDay().equals(DateNowFormat.getDateEN_YMD())) {
                    holder.txtDay.setBackgroundDrawable(drawableCurrentDay);
                }else{
                    holder.txtDay.setBackgroundDrawable(null);
                }
            }
            return view;
        }


        class ViewHolder {
            private TextView txtDay;
            private ImageView imgRecord;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }


    //================================================================================
    //----------------------------------------------统计---------------------------
    //================================================================================

    @Override
    public void statsSend() {
        // Passes ServerToast.APP_STATISTICS_SEND and 505 to the helper when the screen is created.
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 505);
    }

    @Override
    public void statsUpdate() {
        // Skipped while the inherited statisticId is null.
        if(statisticId != null){
            helper.appStatisticUpdate(801,statisticId);
        }
    }

    @Override
    public void onBackPressed() {
        // Updates the statistics before the default back handling finishes the activity.
        statsUpdate();
        super.onBackPressed();
    }


    /**
     * BaseActivity's statistics hooks delegate to the AppStatistics methods above.
     */
    @Override
    protected void statisticsSend() {
        statsSend();
    }

    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }

}
