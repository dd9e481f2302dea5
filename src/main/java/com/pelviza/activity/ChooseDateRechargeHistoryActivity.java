/*
 * Lets the user pick a year and month from the previous or current year, capped at the current
 * month, and returns it to the calling activity as "yyyy-MM". initData builds a two-entry year
 * list and a month list up to today, initLayout loads them into the pickers, and selectHistory
 * moves the pickers to the date passed in. Only the year picker has a listener; changing it
 * rebuilds the month list so the current year ends at the current month.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.app.core.BaseActivity;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.pelviza.widget.NumberPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChooseDateRechargeHistoryActivity extends BaseActivity implements OnClickListener, NumberPickerView.OnValueChangeListener {

    /**
     * Starting date extra, read as "yyyy-MM"; when it is empty, the pickers stay on the current
     * month.
     */
    public static final String INTENT_KEY_DATE = "INTENT_KEY_DATE";//入参

    public static final String RESULT_INTENT_KEY_DATE = "RESULT_INTENT_KEY_DATE";//出参

    private String mDate;
    /**
     * Current year and month (1-12) only.
     */
    private int[] today = new int[2];
    /**
     * Holds exactly last year and this year, so index 1 is the current year.
     */
    private List<String> yearList = new ArrayList<>();
    private List<String> monthList = new ArrayList<>();
    private NumberPickerView yearPicker;
    private NumberPickerView monthPicker;

    /**
     * The result returns to the given activity's onActivityResult under requestCode.
     */
    public static void actionStartForResult(Activity activity, int requestCode, final String date) {
        Intent intent = new Intent(activity, ChooseDateRechargeHistoryActivity.class);
        intent.putExtra(INTENT_KEY_DATE, date);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_date_recharge_history);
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
        // Only the year picker is registered, and the month choice changes no other list.
        switch (picker.getId()) {
            case R.id.yearPicker:
                refreshMonths(oldVal, newVal);
                break;
        }
    }

    private void initData() {
        mDate = getIntent().getStringExtra(INTENT_KEY_DATE);
        // E.g. "2024-03" becomes 2024 and 3.
        String[] dates = new SimpleDateFormat("yyyy-MM").format(new Date()).split("-");
        for (int i = 0; i < today.length; i++) {
            today[i] = Integer.parseInt(dates[i]);
        }
        for (int i = today[0] - 1; i <= today[0]; i++) {
            yearList.add(String.valueOf(i));
        }
        for (int i = 1; i <= today[1]; i++) {
            monthList.add(String.valueOf(i));
        }
    }

    private void initTopBar() {
        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        ImageView imageLeft = topBar.getLeftButton();
        imageLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here sets no result, leaving the default canceled one.
                finish();
            }
        });
        imageLeft.setVisibility(View.VISIBLE);
        topBar.setTitleText("选择时间");
        topBar.getRightButton().setVisibility(View.GONE);
        View rightTextButton = findViewById(R.id.rightButton);
        rightTextButton.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_main_new, R.color.green_main_new_pressed, DisplayUtil.dip2px(4.5f)));
        rightTextButton.setOnClickListener(this);
    }

    private void initView() {
        yearPicker = (NumberPickerView) findViewById(R.id.yearPicker);
        monthPicker = (NumberPickerView) findViewById(R.id.monthPicker);
        yearPicker.setOnValueChangedListener(this);
    }

    private void initLayout() {
        // 显示选择器
        String[] yearText = listToArray(yearList);
        yearPicker.refreshByNewDisplayedValues(yearText);
        yearPicker.setValue(yearText.length - 1);

        String[] monthText = listToArray(monthList);
        monthPicker.refreshByNewDisplayedValues(monthText);
        monthPicker.setValue(monthText.length - 1);

        selectHistory();
    }

    private void selectHistory() {
        // An empty or null date keeps the today selection from initLayout.
        if (TextUtils.isEmpty(mDate)) {
            return;
        }
        String[] dates = mDate.split("-");
        int yearIndex = yearList.size() - 1;
        for (int i = 0; i < yearList.size(); i++) {// 年份选择
            if (yearList.get(i).equals(dates[0])) {
                yearIndex = i;
                break;
            }
        }
        yearPicker.setValue(yearIndex);
        // Treats the found year as a change from the current year: last year widens the months to
        // 12, while the current year returns early.
        refreshMonths(yearList.size() - 1, yearIndex);
        int monthIndex = monthList.size() - 1;
        for (int i = 0; i < monthList.size(); i++) {// 月份选择
            // Integer comparison lets "03" match "3"; with no match, the last month stays
            // selected.
            if (Integer.parseInt(monthList.get(i)) == Integer.parseInt(dates[1])) {
                monthIndex = i;
                break;
            }
        }
        monthPicker.setValue(monthIndex);
    }

    private void chooseComplete() {
        String year = yearPicker.getContentByCurrValue();
        String month = monthPicker.getContentByCurrValue();
        // Pads the month, e.g. 2023 and "7" give "2023-07".
        month = month.length() == 1 ? "0" + month : month;
        String date = year + "-" + month;

        Intent intent = new Intent();
        intent.putExtra(RESULT_INTENT_KEY_DATE, date);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void refreshMonths(int oldVal, int newVal) {
        if (oldVal == newVal) {
            return;
        }
        // With only two years, one of two differing values is always index 1, so once the values
        // differ this check always passes.
        if (oldVal != yearList.size() - 1 && newVal != yearList.size() - 1) {
            return;
        }
        int monthIndex = monthPicker.getValue();
        // E.g. with today 2024-03, moving to 2023 lists 12 months and keeps the index, and moving
        // back clamps any later month to index 2, March.
        int monthOfYear = newVal == yearList.size() - 1 ? today[1] : 12;
        monthList.clear();
        for (int i = 1; i <= monthOfYear; i++) {
            monthList.add(String.valueOf(i));
        }
        String[] monthText = listToArray(monthList);
        monthPicker.refreshByNewDisplayedValues(monthText);
        monthIndex = monthIndex >= monthText.length ? monthText.length - 1 : monthIndex;
        monthPicker.setValue(monthIndex);
    }

    /**
     * Copies the list in order into the array form refreshByNewDisplayedValues takes.
     */
    private String[] listToArray(final List<String> list) {
        String[] array = new String[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

}
