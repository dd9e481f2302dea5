/*
 * Lets the user pick a birth date on a DatePicker, derives age and zodiac sign from it, and then
 * either hands the date and age back to the caller or saves them for the signed-in user. onCreate
 * seeds the picker from static fields that outlive the instance, and without the "reg" extra it
 * overrides them with the stored profile date. The right button reads the picker, validates and
 * computes, then finishes.
 */
package com.app.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.UserServ;
import com.app.packet.ProfilePacketAccesser;
import com.app.util.DatabaseUtil;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AgeEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Entry i names the sign that begins on day sConstellationEdgeDay[i] of zero-based month i;
     * earlier days of that month belong to entry i-1, and entry 11 also covers early January.
     */
    public static final String[] sConstellationArr = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座"};
    public static final int[] sConstellationEdgeDay = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * Static, so the last confirmed date survives into the next instance; all three zero means
     * nothing chosen yet, and month is zero-based as DatePicker expects.
     */
    static int year = 0;
    static int month = 0;
    static int day = 0;

    private Intent intent;

    private DatePicker mDatePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_edit);
        intent = getIntent();
        mDatePicker = (DatePicker) findViewById(R.id.datePicker);
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getLeftButton().setBackgroundResource(0);
        topNavigationBar.getRightButton().setBackgroundResource(0);
        topNavigationBar.getLeftButton().setOnClickListener(this);
        topNavigationBar.getRightButton().setOnClickListener(this);

        if (year == 0 && month == 0 && day == 0) {
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            year = Integer.parseInt(today.substring(0, 4));
            month = Integer.parseInt(today.substring(4, 6)) - 1;
            day = Integer.parseInt(today.substring(6, 8));
        }

        // Without "reg" the stored date wins. A birth longer than ten characters is read as
        // compact digits (offsets 0, 4, 6), otherwise as dashed yyyy-MM-dd (offsets 0, 5, 8); a
        // null or malformed value is caught, possibly after year was already set.
        if (intent.getStringExtra("reg") == null) {
            String username = UserServ.getUsername();
            Bundle bundle = DatabaseUtil.getUserInfo(username);
            if (bundle != null) {
                String birth = bundle.getString("birth");
                try {
                    year = Integer.parseInt(birth.substring(0, 4));
                    if (birth.length() > 10) {
                        month = Integer.parseInt(birth.substring(4, 6)) - 1;
                        day = Integer.parseInt(birth.substring(6, 8));
                    }
                    else {
                        month = Integer.parseInt(birth.substring(5, 7)) - 1;
                        day = Integer.parseInt(birth.substring(8, 10));
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mDatePicker.updateDate(year, month, day);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnTopBarLeft) {
            finish();
        }
        else if (id == R.id.btnTopBarRight) {
            year = mDatePicker.getYear();
            month = mDatePicker.getMonth();
            day = mDatePicker.getDayOfMonth();

            int age = 0;
            String constellation = sConstellationArr[11];
            Calendar cal = Calendar.getInstance();
            int nowYear = cal.get(Calendar.YEAR);
            // zero-based, like the picker's month
            int nowMonth = cal.get(Calendar.MONTH);
            int nowDay = cal.get(Calendar.DATE);

            // Age starts as the plain year difference; a birth in this or a later year is rejected
            // with a toast and the screen stays open.
            age = nowYear - year;
            if (age <= 0) {
                Toast.makeText(this, "出生日期不正确", Toast.LENGTH_SHORT).show();
                return;
            }

            // Subtract one if this year's birthday has not come yet: year difference 30, birth
            // month 5 and current month 3 gives 29.
            if (nowMonth <= month) {
                if (nowMonth == month) {
                    if (nowDay < day) {
                        age--;
                    }
                }
                else {
                    age--;
                }
            }

            // With month 0 and day 10, 10 < 20 moves idx to -1, so the default entry 11 is kept;
            // with day 25 idx stays 0.
            int idx = month;
            if (day < sConstellationEdgeDay[idx])
                --idx;
            if (idx >= 0)
                constellation = sConstellationArr[idx];
            String birth = year + "-"  + String.format("%02d", month + 1) + "-" + String.format("%02d", day);
            // With "reg" the strings go back to the caller and nothing is saved; otherwise a parse
            // failure only skips the profile update before finishing.
            if (intent.getStringExtra("reg") != null){
                Intent i = new Intent();
                i.putExtra("age",age+"");
                i.putExtra("birth",birth);
                setResult(RESULT_OK, i);
                finish();
            } else{
                Bundle bundle=new Bundle();
                bundle.putString("birth",birth);
                bundle.putString("age",age+"");
                bundle.putString("constellation",constellation);
                String username = UserServ.getUsername();

                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date birthday = simpleDateFormat.parse(birth);
                    ProfilePacketAccesser.updateAge(username, birthday, "" + age, constellation);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                setResult(RESULT_OK);
                finish();
            }

        }
    }

}
