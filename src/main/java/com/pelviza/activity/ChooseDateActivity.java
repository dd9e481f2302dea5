/*
 * Lets the user pick a day, a month, or (when the caller allows it) this week or last week, and
 * returns the choice to the calling fragment. The caller passes a starting date string, a date
 * type and a choose type through the intent. onCreate reads them, builds year, month and day lists
 * capped at today, lays out the pickers and moves them to the passed date. Picker changes rebuild
 * the month and day lists so no future date can be chosen. refreshHint shows a range warning, and
 * while it is visible, confirming is refused for selections more than two years back.
 */
package com.pelviza.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.pelviza.widget.NumberPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间选择
 */
public class ChooseDateActivity extends BaseActivity implements View
        .OnClickListener, NumberPickerView.OnValueChangeListener {
    private LinearLayout containerDateType;
    private LinearLayout containerWeekPicker;
    private LinearLayout containerDatePicker;

    private TextView txtHint;
    private View containerHint;
    private ImageView imgDay;
    private ImageView imgWeek;
    private ImageView imgMonth;
    private View containerWeek;

    private NumberPickerView yearPicker;
    private NumberPickerView monthPicker;
    private NumberPickerView dayPicker;
    private NumberPickerView weekPicker;

    //传参
    public static final String INTENT_KEY_DATE = "INTENT_KEY_DATE";
    public static final String INTENT_KEY_DATE_TYPE = "INTENT_KEY_DATE_TYPE";
    public static final String INTENT_KEY_CHOOSE_TYPE = "INTENT_KEY_CHOOSE_TYPE";

    public static final String RESULT_INTENT_KEY_DATE = "RESULT_INTENT_KEY_DATE";
    public static final String RESULT_INTENT_KEY_DATE_TYPE = "RESULT_INTENT_KEY_DATE_TYPE";
    public static final String RESULT_INTENT_KEY_WEEK_TYPE = "RESULT_INTENT_KEY_WEEK_TYPE";

    /**
     * 日期类型——日
     */
    public static final int DATE_TYPE_DAY = 1;
    /**
     * 日期类型——周
     */
    public static final int DATE_TYPE_WEEK = 2;
    /**
     * 日期类型——月
     */
    public static final int DATE_TYPE_MONTH = 3;

    /**
     * 从周 返回的日期类型——本周
     */
    public static final int WEEK_TYPE_THIS_WEEK = 1;
    /**
     * 从周 返回的日期类型——上周
     */
    public static final int WEEK_TYPE_LAST_WEEK = 2;

    /**
     * 展示类型——日、月
     */
    public static final int CHOOSE_TYPE_DAY_MONTH = 1;
    /**
     * 展示类型——日、周、月
     */
    public static final int CHOOSE_TYPE_DAY_WEEK_MONTH = 2;

    /**
     * Incoming selection: a week label when the type is week, otherwise a string split on "-" into
     * year, month and, for the day type, day.
     */
    private String mDate;
    /**
     * Current type; starts from the intent (day by default) and changes when the user taps a type
     * option.
     */
    private int mDateType;
    private int mChooseType;//展示类型

    /**
     * Today's year, month and day in that order, parsed in initData; used as the upper bound for
     * every list and as the reference for the two-year range check.
     */
    private int[] today = new int[3];
    /**
     * Values from 1970 up to the current year; the list is never rebuilt, so its last position
     * always stands for the current year, which refreshMonths, refreshDays and refreshHint rely
     * on.
     */
    private List<String> yearList = new ArrayList<>();
    /**
     * Months for the selected year: 1 up to today's month for the current year, 1 to 12 otherwise;
     * rebuilt by refreshMonths.
     */
    private List<String> monthList = new ArrayList<>();
    /**
     * Days for the selected year and month, rebuilt by both refreshDays methods; its size is
     * compared to skip rebuilds that would not change anything.
     */
    private List<String> dayList = new ArrayList<>();
    /**
     * Position 0 is last week and position 1 is this week; the picker starts on the last position,
     * this week.
     */
    private String[] weeks = new String[]{"上周", "本周"};

    /**
     * Shown in txtHint and as a toast; it says only a two-year span can be searched.
     */
    private String hint = "目前仅支持查找2年跨度的账单";

    /**
     * 跳转 fragment调用该方法
     */
    public static void actionStartForResult(Fragment context, int requestCode, String date, int
            dateType, int chooseType) {
        // Starting from the fragment routes the result back to that fragment's onActivityResult.
        Intent intent = new Intent(context.getActivity(), ChooseDateActivity.class);
        intent.putExtra(INTENT_KEY_DATE, date);
        intent.putExtra(INTENT_KEY_DATE_TYPE, dateType);
        intent.putExtra(INTENT_KEY_CHOOSE_TYPE, chooseType);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_date);
        // initData must run first because initLayout fills the pickers from the lists and today
        // values it builds.
        initData();
        initTopBar();
        initView();
        initLayout();
    }

    @Override
    public void onClick(View v) {
        // The confirm button finishes with a result; each type option switches the mode, then
        // updates the visible pickers and the range hint.
        switch (v.getId()) {
            case R.id.rightButton:
                chooseComplete();
                break;
            case R.id.container_day:
                mDateType = DATE_TYPE_DAY;
                refreshLayout();
                refreshHint();
                break;
            case R.id.container_week:
                mDateType = DATE_TYPE_WEEK;
                refreshLayout();
                refreshHint();
                break;
            case R.id.container_month:
                mDateType = DATE_TYPE_MONTH;
                refreshLayout();
                refreshHint();
                break;
        }
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        // A year change can change how many months exist, and both year and month changes can
        // change the number of days, so months are rebuilt before days.
        switch (picker.getId()) {
            case R.id.yearPicker:
                refreshMonths(oldVal, newVal);
                refreshDays();
                break;
            case R.id.monthPicker:
                refreshDays();
                break;
            default:
                break;
        }
        refreshHint();
    }

    private void initData() {
        Intent intent = getIntent();
        mDate = intent.getStringExtra(INTENT_KEY_DATE);
        mDateType = intent.getIntExtra(INTENT_KEY_DATE_TYPE, DATE_TYPE_DAY);
        mChooseType = intent.getIntExtra(INTENT_KEY_CHOOSE_TYPE, CHOOSE_TYPE_DAY_MONTH);

        //获得当前日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());//获取当前时间

        // The formatted string splits into exactly three parts, so today receives year, month and
        // day as numbers.
        String[] currStrs = formatter.format(date).split("-");
        for (int i = 0; i < today.length; i++) {
            today[i] = Integer.parseInt(currStrs[i]);
        }

        //初始化年、月、日数据 年：1970——今年 月：1—本月   日：1—今天
        for (int i = 1970; i <= today[0]; i++) {
            yearList.add(String.valueOf(i));
        }
        for (int i = 1; i <= today[1]; i++) {
            monthList.add(String.valueOf(i));
        }
        for (int i = 1; i <= today[2]; i++) {
            dayList.add(String.valueOf(i));
        }
    }

    private void initTopBar() {
        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        ImageView btnLeft = topBar.getLeftButton();
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnLeft.setVisibility(View.VISIBLE);
        topBar.setTitleText("选择时间");
        topBar.getRightButton().setVisibility(View.GONE);
        // The confirm button is a separate view with id rightButton, not the top bar's own right
        // button, which is hidden.
        View rightButton = findViewById(R.id.rightButton);
        rightButton.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_main_new,
                R.color.green_main_new_pressed, DisplayUtil.dip2px(4.5f)));
        rightButton.setOnClickListener(this);
    }

    private void initView() {
        containerDateType = (LinearLayout) findViewById(R.id.container_dateType);
        imgDay = (ImageView) findViewById(R.id.img_day);
        imgWeek = (ImageView) findViewById(R.id.img_week);
        imgMonth = (ImageView) findViewById(R.id.img_month);
        findViewById(R.id.container_day).setOnClickListener(this);
        containerWeek = findViewById(R.id.container_week);
        containerWeek.setOnClickListener(this);
        findViewById(R.id.container_month).setOnClickListener(this);

        containerDatePicker = (LinearLayout) findViewById(R.id.container_datePicker);
        containerWeekPicker = (LinearLayout) findViewById(R.id.container_weekPicker);

        yearPicker = (NumberPickerView) findViewById(R.id.yearPicker);
        monthPicker = (NumberPickerView) findViewById(R.id.monthPicker);
        dayPicker = (NumberPickerView) findViewById(R.id.dayPicker);
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);

        weekPicker = (NumberPickerView) findViewById(R.id.weekPicker);

        // Both fields point at the same view; containerHint is the one whose visibility the range
        // check and chooseComplete read.
        containerHint = findViewById(R.id.txt_hint);
        txtHint = (TextView) findViewById(R.id.txt_hint);

    }

    private void initLayout() {
        if (mChooseType == CHOOSE_TYPE_DAY_MONTH) {
            containerDateType.setPadding(DisplayUtil.dip2px(40), 0, DisplayUtil.dip2px(40), 0);
            containerWeek.setVisibility(View.GONE);
        } else if (mChooseType == CHOOSE_TYPE_DAY_WEEK_MONTH) {
            containerDateType.setPadding(DisplayUtil.dip2px(10), 0, DisplayUtil.dip2px(10), 0);
            containerWeek.setVisibility(View.VISIBLE);
        }
        refreshLayout();

        // Each picker starts at its last position, which is today; selectHistory then moves it to
        // the passed date if one matches.
        String[] yearStrings = listToArray(yearList);
        yearPicker.refreshByNewDisplayedValues(yearStrings);
        yearPicker.setValue(yearStrings.length - 1);

        String[] monthStrings = listToArray(monthList);
        monthPicker.refreshByNewDisplayedValues(monthStrings);
        monthPicker.setValue(monthStrings.length - 1);

        String[] dayStrings = listToArray(dayList);
        dayPicker.refreshByNewDisplayedValues(dayStrings);
        dayPicker.setValue(dayStrings.length - 1);

        weekPicker.refreshByNewDisplayedValues(weeks);
        weekPicker.setValue(weeks.length - 1);

        txtHint.setText(hint);
        // The hint starts hidden and only appears after refreshHint runs.
        containerHint.setVisibility(View.GONE);

        //选择历史日期
        selectHistory();
    }

    private void selectHistory() {
        // A week label not found in weeks leaves the picker on the last entry, this week.
        if (mDateType == DATE_TYPE_WEEK) {
            int pos = weeks.length - 1;
            for (int i = 0; i < weeks.length; i++) {
                if (weeks[i].equals(mDate)) {
                    pos = i;
                    break;
                }
            }
            weekPicker.setValue(pos);
        } else {
            // Unmatched year, month or day values fall back to the last list position, the latest
            // allowed value.
            String strs[] = mDate.split("-");

            int yearPos = yearList.size() - 1;
            for (int i = 0; i < yearList.size(); i++) {
                if (yearList.get(i).equals(strs[0])) {
                    yearPos = i;
                    break;
                }
            }
            yearPicker.setValue(yearPos);

            // The month list still holds the current year's months here, so passing the last year
            // position as the old value makes refreshMonths rebuild it only when the chosen year
            // is not the current one.
            refreshMonths(yearList.size() - 1, yearPos);
            int monthPos = monthList.size() - 1;
            for (int i = 0; i < monthList.size(); i++) {
                if (Integer.parseInt(monthList.get(i)) == Integer.parseInt(strs[1])) {
                    monthPos = i;
                    break;
                }
            }
            monthPicker.setValue(monthPos);

            //年月当前，应刷新日期/月；其他则是历史月份，直接刷新日期
            if (Integer.parseInt(strs[0]) != today[0] || Integer.parseInt(strs[1]) != today[1]) {
                // For today's year and month the day list built in initData already ends at today,
                // so only other months need their full day count; a passed month 2 of a past leap
                // year rebuilds days to 1..29.
                refreshDays(yearPos, monthPos);
            }

            if (mDateType == DATE_TYPE_DAY) {
                int dayPos = dayList.size() - 1;
                for (int i = 0; i < dayList.size(); i++) {
                    if (Integer.parseInt(dayList.get(i)) == Integer.parseInt(strs[2])) {
                        dayPos = i;
                        break;
                    }
                }
                dayPicker.setValue(dayPos);
            }
        }
    }

    private void refreshLayout() {
        // Week mode swaps in the week picker; day and month modes share the date picker, where
        // month mode hides the day picker and widens the month picker's left margin to 40 dp
        // instead of 20 dp.
        if (mDateType == DATE_TYPE_WEEK) {
            imgDay.setImageResource(R.drawable.icon_consume_oval);
            imgWeek.setImageResource(R.drawable.icon_consume_oval_with_dot);
            imgMonth.setImageResource(R.drawable.icon_consume_oval);

            containerWeekPicker.setVisibility(View.VISIBLE);
            containerDatePicker.setVisibility(View.GONE);
        } else {
            containerWeekPicker.setVisibility(View.GONE);
            containerDatePicker.setVisibility(View.VISIBLE);

            imgWeek.setImageResource(R.drawable.icon_consume_oval);
            if (mDateType == DATE_TYPE_DAY) {
                imgDay.setImageResource(R.drawable.icon_consume_oval_with_dot);
                imgMonth.setImageResource(R.drawable.icon_consume_oval);

                LinearLayout.LayoutParams monthLayoutParams = (LinearLayout.LayoutParams) monthPicker.getLayoutParams();
                monthLayoutParams.setMargins(DisplayUtil.dip2px(20), 0, 0, 0);
                monthPicker.setLayoutParams(monthLayoutParams);

                dayPicker.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams dayLayoutParams = (LinearLayout.LayoutParams) dayPicker.getLayoutParams();
                dayLayoutParams.setMargins(DisplayUtil.dip2px(20), 0, 0, 0);
                dayPicker.setLayoutParams(dayLayoutParams);
            } else if (mDateType == DATE_TYPE_MONTH) {
                imgDay.setImageResource(R.drawable.icon_consume_oval);
                imgMonth.setImageResource(R.drawable.icon_consume_oval_with_dot);

                LinearLayout.LayoutParams monthLayoutParams = (LinearLayout.LayoutParams) monthPicker.getLayoutParams();
                monthLayoutParams.setMargins(DisplayUtil.dip2px(40), 0, 0, 0);
                monthPicker.setLayoutParams(monthLayoutParams);

                dayPicker.setVisibility(View.GONE);
            }
        }
    }

    private void chooseComplete() {
        // Week results carry the label and a WEEK_TYPE code mapped from it; date results carry a
        // zero-padded date string.
        if (mDateType == DATE_TYPE_WEEK) {
            String select = weekPicker.getContentByCurrValue();
            Intent data = new Intent();
            data.putExtra(RESULT_INTENT_KEY_DATE, select);
            data.putExtra(RESULT_INTENT_KEY_DATE_TYPE, mDateType);
            if (select.equals("本周")) {
                data.putExtra(RESULT_INTENT_KEY_WEEK_TYPE, WEEK_TYPE_THIS_WEEK);
            } else if (select.equals("上周")) {
                data.putExtra(RESULT_INTENT_KEY_WEEK_TYPE, WEEK_TYPE_LAST_WEEK);
            }
            setResult(RESULT_OK, data);
            finish();
        } else {
            // A visible hint means the selection is outside the two-year span, so confirmation is
            // refused with a toast and the activity stays open.
            if (containerHint.getVisibility() == View.VISIBLE) {
                Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
                return;
            }

            String year = yearPicker.getContentByCurrValue();
            String month = monthPicker.getContentByCurrValue();
            // Single-digit values get a leading zero, so month 3 and day 7 give "yyyy-03-07" in
            // day mode and "yyyy-03" in month mode.
            if (month.length() == 1) {
                month = "0" + month;
            }

            String date = year + "-" + month;
            if (mDateType == DATE_TYPE_DAY) {
                String day = dayPicker.getContentByCurrValue();
                if (day.length() == 1) {
                    day = "0" + day;
                }
                date += "-" + day;
            }

            Intent data = new Intent();
            data.putExtra(RESULT_INTENT_KEY_DATE, date);
            data.putExtra(RESULT_INTENT_KEY_DATE_TYPE, mDateType);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void refreshMonths(int oldYearPos, int newYearPos) {
        // Only moves into or out of the current year (the last year position) change the month
        // count, since every other year has 12 months.
        if (oldYearPos == newYearPos) {
            //年份没变
            return;
        }
        if (oldYearPos != yearList.size() - 1 && newYearPos != yearList.size() - 1) {
            //年份都不是今年
            return;
        }

        int oldMonthPos = monthPicker.getValue();
        int maxMonth;
        if (newYearPos == yearList.size() - 1) {
            //刷新到今年，本月 增加
            maxMonth = today[1];
        } else {
            //刷新到历史年份
            maxMonth = 12;
        }
        monthList.clear();
        for (int i = 1; i <= maxMonth; i++) {
            monthList.add(String.valueOf(i));
        }
        String[] months = listToArray(monthList);
        monthPicker.refreshByNewDisplayedValues(months);

        // The previous month position is kept when still valid, otherwise it clamps to the last
        // month; leaving a past year at month 11 for a current year whose list ends at month 6
        // selects month 6.
        if (oldMonthPos >= months.length) {
            oldMonthPos = months.length - 1;
        }
        monthPicker.setValue(oldMonthPos);
    }

    private void refreshDays() {
        int oldDayPos = dayPicker.getValue();
        int maxDays;
        int yearPos = yearPicker.getValue();
        int monthPos = monthPicker.getValue();
        //如果是最近一个月
        if (yearPos == yearList.size() - 1 && monthPos == monthList.size() - 1) {
            maxDays = today[2];
        } else {
            // The last month position means today's month only when the year is the current one,
            // which the check above ensures; Calendar months are zero-based, hence the minus one.
            int day = getDaysOfMonth(Integer.parseInt(yearList.get(yearPos)), Integer.parseInt
                    (monthList.get(monthPos)) - 1);
            maxDays = day;
        }
        if (maxDays == dayList.size()) {
            //天数未变，不用刷新
            return;
        }

        dayList.clear();
        for (int i = 1; i <= maxDays; i++) {
            dayList.add(String.valueOf(i));
        }
        String[] days = listToArray(dayList);
        dayPicker.refreshByNewDisplayedValues(days);

        // Same clamp as in refreshMonths: day 31 moving to a 30-day month becomes day 30.
        if (oldDayPos >= days.length) {
            oldDayPos = days.length - 1;
        }
        dayPicker.setValue(oldDayPos);
    }

    /**
     * Same as refreshDays() but with positions supplied by selectHistory instead of being read
     * from the pickers.
     */
    private void refreshDays(int yearPos, int monthPos) {
        int oldDayPos = dayPicker.getValue();
        int maxDays;
        //如果是最近一个月
        if (yearPos == yearList.size() - 1 && monthPos == monthList.size() - 1) {
            maxDays = today[2];
        } else {
            int day = getDaysOfMonth(Integer.parseInt(yearList.get(yearPos)), Integer.parseInt
                    (monthList.get(monthPos)) - 1);
            maxDays = day;
        }
        if (maxDays == dayList.size()) {
            //天数未变，不用刷新
            return;
        }

        dayList.clear();
        for (int i = 1; i <= maxDays; i++) {
            dayList.add(String.valueOf(i));
        }
        String[] days = listToArray(dayList);
        dayPicker.refreshByNewDisplayedValues(days);

        if (oldDayPos >= days.length) {
            oldDayPos = days.length - 1;
        }
        dayPicker.setValue(oldDayPos);
    }

    /**
     * Re-runs refreshHint on the main thread; since refreshHint posts a new message each time, the
     * check repeats every 200 ms while the activity lives.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            refreshHint();
        }
    };

    @Override
    protected void onDestroy() {
        // Removing all pending messages stops the repeating check when the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void refreshHint() {
        // Each call queues one more delayed message, so every click or picker change adds another
        // repeating chain.
        mHandler.sendEmptyMessageDelayed(0, 200);

        if (mDateType == DATE_TYPE_WEEK) {
            containerHint.setVisibility(View.GONE);
        } else {
            //判断是否超出范围，显示提示
            if (yearList.size() - 1 - yearPicker.getValue() > 2) {
                //年份超出范围
                containerHint.setVisibility(View.VISIBLE);
            } else if (yearList.size() - 1 - yearPicker.getValue() == 2) {
                // The day picker is read even in month mode, where it is hidden but still holds a
                // value.
                int month = Integer.parseInt(monthPicker.getContentByCurrValue());
                int day = Integer.parseInt(dayPicker.getContentByCurrValue());
                if (month < today[1]) {
                    //月份，超出范围
                    containerHint.setVisibility(View.VISIBLE);
                } else if (month == today[1] && day < today[2] && mDateType == DATE_TYPE_DAY) {
                    //日，超出范围
                    containerHint.setVisibility(View.VISIBLE);
                } else {
                    containerHint.setVisibility(View.GONE);
                }
            } else {
                containerHint.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Copies the list into the array form the pickers' refresh method takes.
     */
    private String[] listToArray(List<String> combs) {
        String[] str = new String[combs.size()];
        for (int i = 0; i < str.length; i++) {
            str[i] = combs.get(i);
        }
        return str;
    }

    //获取对应月份的实际天数
    private int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);//避免当前日期超出目标月份天数时滚动到下个月
        calendar.set(Calendar.YEAR, year);//设置当前的年份
        calendar.set(Calendar.MONTH, month);//设置当前的月份
        // Returns the real length of the month, so month index 1 of a leap year gives 29.
        int maxDate = calendar.getActualMaximum(Calendar.DATE);
        return maxDate;
    }

}
