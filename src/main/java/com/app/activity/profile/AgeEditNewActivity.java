/*
 * Shows a year/month/day wheel picker in a popup under the top bar and turns the chosen date into
 * a birth-date string, an age and a constellation, either for the caller or for the stored
 * profile. onCreate loads a stored birth date into static wheel indices unless the "reg" extra is
 * present, positions the three wheels, and posts the popup 300 ms later. Each wheel change runs
 * dateListener, which keeps the day range valid and rewrites birthdayStr, ageStr, constellationStr
 * and the statics. The right button then checks the date against now and either returns or saves
 * it.
 */
package com.app.activity.profile;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.UserServ;
import com.app.packet.ProfilePacketAccesser;
import com.app.util.AgeUtil;
import com.app.util.DatabaseUtil;
import com.app.widget.TopNavigationBar;
import com.app.widget.timeweel.weel.widget.OnWheelChangedListener;
import com.app.widget.timeweel.weel.widget.WheelView;
import com.app.widget.timeweel.weel.widget.adapters.NumericWheelAdapter;
import com.altavio.youxuetong.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AgeEditNewActivity extends BaseActivity {
    private static WheelView year;
    private static WheelView month;
    private static WheelView day;
    private RelativeLayout relativeLayout;
    private LinearLayout popll;
    private View popView;
    private PopupWindow popupWindow;
    private TopNavigationBar topBar;

    /**
     * Static, so the last wheel position carries over to a new instance; zero counts as "unset" for
     * the year and -1 for the month and day in the checks below.
     */
    static int yearIndex;
    static int monthIndex = -1;
    static int dayIndex = -1;

    private String ageStr;
    private String birthdayStr;
    private String constellationStr;
    private int curYear;
    private Intent intent;
    /**
     * Number of years the year wheel reaches back; item i stands for year curYear - yearHeight +
     * i, so item yearHeight is the current year.
     */
    private int yearHeight = 80;
    private Handler handler = new Handler();
    /**
     * Shared by get_data and stringToDate so the timestamp one produces the other can parse.
     */
    private String formatType = "yyyy-MM-dd HH:mm:ss";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editage);
        // Starts as the current timestamp in formatType; only dateListener replaces it with a
        // yyyy-MM-dd date.
        birthdayStr = get_data();
        intent = getIntent();
        relativeLayout = (RelativeLayout) findViewById(R.id.editage_layout);
        topBar = (TopNavigationBar) findViewById(R.id.editage_topbar);
        topBar.getRightButton().setBackgroundResource(0);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                finish();
            }
        });
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up before validation so the save branch can skip saving when the chosen
                // date equals the stored one.
                Bundle bundle = DatabaseUtil.getUserInfo(UserServ.getUsername());
                try {
                    // Accepts the date only if now is after its midnight, so today passes and a
                    // future date shows a toast while the screen stays open. A null ageStr,
                    // meaning no wheel has changed, just closes the screen, and a ParseException
                    // is printed and falls through to the dismiss and finish below.
                    if (stringToDate(get_data()).after(stringToDate(birthdayStr.trim() + " 00:00:00"))) {
                        if (ageStr != null && birthdayStr != null) {
                            // With "reg" the strings return to the caller; without it
                            // ProfilePacketAccesser is called only when a stored profile exists
                            // and its birth differs, otherwise the screen closes with no result
                            // set.
                            if (intent.getStringExtra("reg") != null) {
                                Intent i = new Intent();
                                i.putExtra("age", "" + ageStr);
                                i.putExtra("birth", birthdayStr);
                                setResult(RESULT_OK, i);
                                finish();
                            } else {
                                if (bundle != null && !birthdayStr.equals(bundle.getString("birth"))) {
                                    Bundle newBundle = new Bundle();
                                    newBundle.putString("birth", birthdayStr);
                                    newBundle.putString("age", ageStr);
                                    newBundle.putString("constellation", constellationStr);

                                    String username = UserServ.getUsername();

                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    Date birthday = simpleDateFormat.parse(birthdayStr);
                                    ProfilePacketAccesser.updateAge(username, birthday, ageStr, constellationStr);

                                    setResult(RESULT_OK);
                                }
                            }

                        } else {
                            finish();
                        }
                    } else {
                        Toast.makeText(AgeEditNewActivity.this, "请选择正确的日期", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Every path that reaches here dismisses the popup before finishing.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                finish();
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        display.getMetrics(dm);
        popView = getLayoutInflater().inflate(R.layout.time_layout, null);
        year = (WheelView) popView.findViewById(R.id.year);
        month = (WheelView) popView.findViewById(R.id.month);
        day = (WheelView) popView.findViewById(R.id.day);
        popll = (LinearLayout) popView.findViewById(R.id.wheel_ll_content);
        popll.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        Calendar calendar = Calendar.getInstance();
        curYear = calendar.get(Calendar.YEAR);
        if (intent.getStringExtra("reg") == null) {
            String username = UserServ.getUsername();
            Bundle bundle = DatabaseUtil.getUserInfo(username);
            if (bundle != null) {
                String str = bundle.getString("birth");
                try {
                    // Stored year to wheel index: a birth 30 years back gives 80 - 30 = 50. Month
                    // and day are kept zero-based to match wheel items, and the length test picks
                    // compact digits (offsets 4 and 6) over dashed yyyy-MM-dd (offsets 5 and 8).
                    yearIndex = yearHeight - (curYear - Integer.parseInt(str.substring(0, 4)));

                    if (str.length() > 10) {
                        monthIndex = Integer.parseInt(str.substring(4, 6)) - 1;
                        dayIndex = Integer.parseInt(str.substring(6, 8)) - 1;
                    } else {
                        monthIndex = Integer.parseInt(str.substring(5, 7)) - 1;
                        dayIndex = Integer.parseInt(str.substring(8, 10)) - 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        year.setViewAdapter(new NumericWheelAdapter(this, curYear - yearHeight, curYear));
        // Index 0 counts as unset and, like yearHeight, lands on the current year.
        if (yearIndex == 0 || yearIndex == yearHeight) {
            year.setCurrentItem(yearHeight);
        } else {
            year.setCurrentItem(yearIndex);
        }
        year.addChangingListener(dateListener);
        int curMonth = calendar.get(Calendar.MONTH);
        month.setViewAdapter(new NumericWheelAdapter(this, 1, 12));
        // A negative index means nothing was loaded, so the wheel falls back to the current
        // month.
        if (monthIndex < 0 || monthIndex == curMonth) {
            month.setCurrentItem(curMonth);
        } else {
            month.setCurrentItem(monthIndex);
        }
        month.addChangingListener(dateListener);
        month.setCyclic(true);
        // Must run after year and month are positioned, since the day range is read from their
        // current items.
        updateDays(year, month, day);
        // No saved day, or one equal to today's, selects today's item (day of month minus one).
        if (dayIndex < 0 || dayIndex == calendar.get(Calendar.DATE) - 1) {
            day.setCurrentItem(calendar.get(Calendar.DATE) - 1);
        } else {
            day.setCurrentItem(dayIndex);
        }
        day.setCyclic(true);
        day.addChangingListener(dateListener);
        // Height is the screen height divided by 2.5; not focusable, so the activity keeps key
        // input while the popup still takes touches.
        popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, (int) (dm.heightPixels / 2.5), false);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // The delay lets the window attach and the top bar get its measured height; the popup is
        // placed below the status bar (frame.top) plus the top bar.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect frame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;
                popupWindow.showAtLocation(relativeLayout, Gravity.TOP, 0, topBar.getHeight() + statusBarHeight);
            }
        }, 300);
    }

    private void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        // avoid rolling into the next month when today's day is past the selected month's end
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, curYear - yearHeight + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        // Covers month length and leap years, e.g. 29 for February of a leap year.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setViewAdapter(new NumericWheelAdapter(this, 1, maxDays));
        // Clamps the old selection: item 30 (day 31) moving to a 30-day month becomes min(30, 31)
        // - 1 = 29, day 30.
        day.setCurrentItem(Math.min(maxDays, day.getCurrentItem() + 1) - 1);
    }

    OnWheelChangedListener dateListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // A day change cannot alter month length, so only year and month changes rebuild the
            // day range.
            if (wheel != day) {
                updateDays(year, month, day);
            }
            // Reverse of the index mapping: item 50 with yearHeight 80 gives curYear - 30.
            int yearNum = curYear - (yearHeight - year.getCurrentItem());
            int monthNum = month.getCurrentItem() + 1;
            int dayNum = day.getCurrentItem() + 1;
            birthdayStr = yearNum + "-" + String.format("%02d", monthNum) + "-" + String.format("%02d", dayNum);
            // Statics are refreshed on each change so a new instance reopens at this position; if
            // AgeUtil fails, the previous age and constellation stay.
            yearIndex = yearHeight - (curYear - yearNum);
            monthIndex = monthNum - 1;
            dayIndex = dayNum - 1;
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date birthday = simpleDateFormat.parse(birthdayStr);
                ageStr = "" + AgeUtil.getAge(birthday);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(birthday);
                constellationStr = AgeUtil.date2Constellation(calendar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Current time in formatType, e.g. yyyy-MM-dd HH:mm:ss.
     */
    public String get_data() {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(formatType);
        Date mDate = new java.util.Date();
        String mTime = mSimpleDateFormat.format(mDate);
        return mTime;
    }

    /**
     * Uses the same pattern, so a string without the time part throws ParseException.
     */
    public Date stringToDate(String str) throws ParseException {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(formatType);
        Date mDate = mSimpleDateFormat.parse(str);
        return mDate;
    }

    /**
     * Dismisses the popup first so it is not left attached to the closing window.
     */
    @Override
    public void onBackPressed() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onBackPressed();
    }
}
