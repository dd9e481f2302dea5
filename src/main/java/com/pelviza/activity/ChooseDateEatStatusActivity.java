/*
 * Lets the user pick a year, month and day no later than today, and returns it to the calling
 * fragment as a zero-padded "yyyy-MM-dd" string. Each picker shows the strings from its own list,
 * and its value is an index into that list. initData fills the lists up to today, initLayout loads
 * them into the pickers, and selectHistory then moves the pickers to the date passed in. When the
 * year or month changes, the month and day lists are rebuilt so the current year stops at today's
 * month and today's month stops at today's day, and a hint blocks confirming dates more than two
 * years back.
 */
package com.pelviza.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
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

public class ChooseDateEatStatusActivity extends BaseActivity implements OnClickListener, NumberPickerView.OnValueChangeListener {

    /**
     * Extra holding the starting date as "yyyy-MM-dd"; selectHistory splits it on "-" and reads
     * all three parts.
     */
    public static final String INTENT_KEY_DATE = "INTENT_KEY_DATE";//入参

    /**
     * Result extra with the chosen date, with the month and day always two digits.
     */
    public static final String RESULT_INTENT_KEY_DATE = "RESULT_INTENT_KEY_DATE";//出参

    private String mDate;
    /**
     * Current year, month (1-12) and day of month, parsed once in initData and used as the upper
     * bound for the lists.
     */
    private int[] today = new int[3];
    /**
     * Picker value i maps to yearList.get(i), that is 1970 + i; the last index is the current
     * year, which several checks compare against.
     */
    private List<String> yearList = new ArrayList<>();
    /**
     * Month strings "1".."n", so index i is month i + 1; n is 12 for past years and today's month
     * for the current year.
     */
    private List<String> monthList = new ArrayList<>();
    /**
     * Day strings "1".."n" for the selected month, ending at today's day in the current month.
     */
    private List<String> dayList = new ArrayList<>();
    private NumberPickerView yearPicker;
    private NumberPickerView monthPicker;
    private NumberPickerView dayPicker;
    /**
     * Its visibility is the state chooseComplete checks to refuse a date that refreshHint judged
     * out of range.
     */
    private View containerHint;
    private TextView txtHint;
    private String hint = "目前仅支持查找2年跨度的账单";

    /**
     * Starting from the fragment makes the result arrive in that fragment's onActivityResult under
     * requestCode.
     */
    public static void actionStartForResult(Fragment fragment, int requestCode, final String date) {
        Intent intent = new Intent(fragment.getActivity(), ChooseDateEatStatusActivity.class);
        intent.putExtra(INTENT_KEY_DATE, date);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_date_eat_status);
        // initData must run before initLayout because it fills the lists, and initView must run
        // before initLayout because initLayout uses the pickers.
        initData();
        initTopBar();
        initView();
        initLayout();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightButton:
                chooseComplete();
                break;
        }
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        switch (picker.getId()) {
            case R.id.yearPicker:
                refreshMonths(oldVal, newVal);
                refreshDays();
                break;
            case R.id.monthPicker:
                refreshDays();
                break;
        }
        refreshHint();
    }

    private void initData() {
        mDate = getIntent().getStringExtra(INTENT_KEY_DATE);
        // Formatting now and splitting gives, e.g., ["2024","05","10"], which is parsed to 2024,
        // 5, 10.
        String[] dates = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).split("-");
        for (int i = 0; i < today.length; i++) {
            today[i] = Integer.parseInt(dates[i]);
        }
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
        ImageView imageLeft = topBar.getLeftButton();
        imageLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the default canceled result for the caller.
                finish();
            }
        });
        imageLeft.setVisibility(View.VISIBLE);
        topBar.setTitleText("选择时间");
        // The bar's own right button is hidden; the separate rightButton view acts as the confirm
        // button through onClick.
        topBar.getRightButton().setVisibility(View.GONE);
        View rightTextButton = findViewById(R.id.rightButton);
        rightTextButton.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_main_new, R.color.green_main_new_pressed, DisplayUtil.dip2px(4.5f)));
        rightTextButton.setOnClickListener(this);
    }

    private void initView() {
        yearPicker = (NumberPickerView) findViewById(R.id.yearPicker);
        monthPicker = (NumberPickerView) findViewById(R.id.monthPicker);
        dayPicker = (NumberPickerView) findViewById(R.id.dayPicker);
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);
        containerHint = findViewById(R.id.txt_hint);
        txtHint = (TextView) findViewById(R.id.txt_hint);
    }

    private void initLayout() {
        // 显示选择器
        String[] yearText = listToArray(yearList);
        yearPicker.refreshByNewDisplayedValues(yearText);
        // Selecting the last index puts each picker on today before selectHistory moves it.
        yearPicker.setValue(yearText.length - 1);

        String[] monthText = listToArray(monthList);
        monthPicker.refreshByNewDisplayedValues(monthText);
        monthPicker.setValue(monthText.length - 1);

        String[] dayText = listToArray(dayList);
        dayPicker.refreshByNewDisplayedValues(dayText);
        dayPicker.setValue(dayText.length - 1);

        txtHint.setText(hint);
        // The hint starts hidden; only refreshHint, run on picker changes, changes its visibility.
        containerHint.setVisibility(View.GONE);

        selectHistory();
    }

    private void selectHistory() {
        String[] dates = mDate.split("-");
        int yearIndex = yearList.size() - 1;
        for (int i = 0; i < yearList.size(); i++) {// 年份选择
            if (yearList.get(i).equals(dates[0])) {
                yearIndex = i;
                break;
            }
        }
        yearPicker.setValue(yearIndex);
        // Acts as a change away from the current year: if another year was found, the month list
        // grows to 12; if the current year was found, old equals new and the list keeps today's
        // months.
        refreshMonths(yearList.size() - 1, yearIndex);
        int monthIndex = monthList.size() - 1;
        for (int i = 0; i < monthList.size(); i++) {// 月份选择
            // Comparing as integers lets "03" match the entry "3"; with no match, the last month
            // stays selected.
            if (Integer.parseInt(monthList.get(i)) == Integer.parseInt(dates[1])) {
                monthIndex = i;
                break;
            }
        }
        monthPicker.setValue(monthIndex);
        // dayList still holds 1..today's day from initData, which already fits the current month,
        // so it is rebuilt only for other months; e.g. "2023-02-15" rebuilds it to 28 days.
        if (!(Integer.parseInt(dates[0]) == today[0] && Integer.parseInt(dates[1]) == today[1])) {
            refreshDays(yearIndex, monthIndex);
        }
        int dayIndex = dayList.size() - 1;
        for (int i = 0; i < dayList.size(); i++) {// 日期选择
            if (Integer.parseInt(dayList.get(i)) == Integer.parseInt(dates[2])) {
                dayIndex = i;
                break;
            }
        }
        dayPicker.setValue(dayIndex);
    }

    private void chooseComplete() {
        // A visible hint blocks confirmation: the toast repeats the hint text and the activity
        // stays open.
        if (containerHint.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
            return;
        }
        String year = yearPicker.getContentByCurrValue();
        String month = monthPicker.getContentByCurrValue();
        // Pads single-digit parts, e.g. 2024, "3" and "7" give "2024-03-07".
        month = month.length() == 1 ? "0" + month : month;
        String date = year + "-" + month;
        String day = dayPicker.getContentByCurrValue();
        day = day.length() == 1 ? "0" + day : day;
        date += "-" + day;

        Intent intent = new Intent();
        intent.putExtra(RESULT_INTENT_KEY_DATE, date);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void refreshMonths(int oldVal, int newVal) {
        if (oldVal == newVal) {
            return;
        }
        // Only moving into or out of the current year changes the month count; between two past
        // years both have 12 months, so e.g. index 50 to 49 returns early.
        if (oldVal != yearList.size() - 1 && newVal != yearList.size() - 1) {
            return;
        }
        int monthIndex = monthPicker.getValue();
        int monthOfYear = newVal == yearList.size() - 1 ? today[1] : 12;
        monthList.clear();
        for (int i = 1; i <= monthOfYear; i++) {
            monthList.add(String.valueOf(i));
        }
        String[] monthText = listToArray(monthList);
        monthPicker.refreshByNewDisplayedValues(monthText);
        // Keeps the chosen month where possible; leaving a past year on index 10 (November) for a
        // current year that ends in May clamps to index 4.
        monthIndex = monthIndex >= monthText.length ? monthText.length - 1 : monthIndex;
        monthPicker.setValue(monthIndex);
    }

    private void refreshDays() {
        int dayIndex = dayPicker.getValue();
        int year = yearPicker.getValue();
        int month = monthPicker.getValue();
        int dayOfMonth;
        // year and month are picker indices, not calendar values; in the current year the last
        // month index is today's month, whose days end at today.
        if (year == yearList.size() - 1 && month == monthList.size() - 1) {
            dayOfMonth = today[2];
        } else {
            // Subtracting 1 converts to Calendar's zero-based month; e.g. year 2024 and month "2"
            // give 29.
            dayOfMonth = getDaysOfMonth(Integer.parseInt(yearList.get(year)), Integer.parseInt(monthList.get(month)) - 1);
        }
        // The lists always run 1..n, so an equal size means equal content and the picker is left
        // untouched.
        if (dayOfMonth == dayList.size()) {
            return;
        }
        dayList.clear();
        for (int i = 1; i <= dayOfMonth; i++) {
            dayList.add(String.valueOf(i));
        }
        String[] dayText = listToArray(dayList);
        dayPicker.refreshByNewDisplayedValues(dayText);
        // A day beyond the new month clamps, e.g. index 30 (the 31st) moving to April becomes
        // index 29.
        dayIndex = dayIndex >= dayText.length ? dayText.length - 1 : dayIndex;
        dayPicker.setValue(dayIndex);
    }

    /**
     * Same computation as refreshDays(), but takes the year and month indices from the caller
     * instead of reading them from the pickers.
     */
    private void refreshDays(int year, int month) {
        int dayIndex = dayPicker.getValue();
        int dayOfMonth;
        if (year == yearList.size() - 1 && month == monthList.size() - 1) {
            dayOfMonth = today[2];
        } else {
            dayOfMonth = getDaysOfMonth(Integer.parseInt(yearList.get(year)), Integer.parseInt(monthList.get(month)) - 1);
        }
        if (dayOfMonth == dayList.size()) {
            return;
        }
        dayList.clear();
        for (int i = 1; i <= dayOfMonth; i++) {
            dayList.add(String.valueOf(i));
        }
        String[] dayText = listToArray(dayList);
        dayPicker.refreshByNewDisplayedValues(dayText);
        dayIndex = dayIndex >= dayText.length ? dayText.length - 1 : dayIndex;
        dayPicker.setValue(dayIndex);
    }

    private void refreshHint() {
        // Index distance from the last entry is the number of years back. More than two is out of
        // range; exactly two is out only if the month and day fall before today's, e.g. with today
        // 2024-05-10, 2022-05-09 shows the hint and 2022-05-10 hides it.
        if (yearList.size() - 1 - yearPicker.getValue() > 2) {
            containerHint.setVisibility(View.VISIBLE);
        } else if (yearList.size() - 1 - yearPicker.getValue() == 2) {
            int month = Integer.parseInt(monthPicker.getContentByCurrValue());
            int day = Integer.parseInt(dayPicker.getContentByCurrValue());
            if (month < today[1]) {
                containerHint.setVisibility(View.VISIBLE);
            } else if (month == today[1] && day < today[2]) {
                containerHint.setVisibility(View.VISIBLE);
            } else {
                containerHint.setVisibility(View.GONE);
            }
        } else {
            containerHint.setVisibility(View.GONE);
        }
    }

    private String[] listToArray(final List<String> list) {
        String[] array = new String[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * month is zero-based, as Calendar.MONTH expects; getActualMaximum gives that month's last
     * day, including leap years.
     */
    private int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // 先置为1号，避免当前日期大于目标月天数时月份溢出
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        return calendar.getActualMaximum(Calendar.DATE);
    }

}
