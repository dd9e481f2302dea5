/*
 * Builds a date picker, plus a 24-hour time picker when time is wanted, and shows them in an
 * AlertDialog. The pickers start at the parsed initial value, or at the current moment if it does
 * not parse. Pressing 设置 reads the pickers, writes the formatted moment into the given text field,
 * and passes the Date to the listener tagged as start or end. The pickers are rebuilt on every
 * show and kept in fields, so the getters return those of the most recent dialog.
 */
package com.app.activity.setting.messagesecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date (and time) picker dialog that writes the picked value into a text field, as
 * "yyyy年MM月dd日 HH:mm" (date and time) or "yyyy年MM月dd日" (date only), and reports it to the
 * SettingDateListener, the boolean of the show calls telling the start (false) from the end (true)
 * of a range. The initial value may be written either way or as "yyyy-MM-dd HH:mm".
 */
public class DateTimePickDialogUtil {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar counts Sunday as 1 and Saturday
     * as 7.
     */
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private final Activity activity;
    private final String initDateTime;
    private final SettingDateListener listener;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this(activity, initDateTime, null);
    }

    public DateTimePickDialogUtil(Activity activity, String initDateTime, SettingDateListener listener) {
        this.activity = activity;
        this.initDateTime = initDateTime;
        this.listener = listener;
    }

    public DatePicker getDatePicker() { return datePicker; }
    public TimePicker getTimePicker() { return timePicker; }

    public AlertDialog dateTimePicKDialog(TextView input, boolean isEnd) {
        return show(input, isEnd, true);
    }

    public AlertDialog datePicKDialog(TextView input, boolean isEnd) {
        return show(input, isEnd, false);
    }

    private AlertDialog show(final TextView input, final boolean isEnd, final boolean withTime) {
        Calendar c = Calendar.getInstance();
        // A null or unparsable initial value leaves the calendar at the current moment.
        Date init = parse(initDateTime);
        if (init != null) c.setTime(init);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(activity);
        // Calendar months are zero-based, as DatePicker expects, so no offset is needed.
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));
        layout.addView(datePicker);
        if (withTime) layout.addView(timePicker);
        // The listener is notified before the dialog is built, not after a value is picked.
        if (listener != null) listener.onListener();
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(withTime ? "设置日期时间" : "设置日期").setView(layout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        Calendar picked = Calendar.getInstance();
                        // In date-only mode the hour, minute and second are set to zero, so the
                        // reported Date is midnight of the picked day. Milliseconds keep whatever
                        // value the fresh Calendar had.
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                withTime ? timePicker.getHour() : 0, withTime ? timePicker.getMinute() : 0, 0);
                        Date date = picked.getTime();
                        input.setText(new SimpleDateFormat(withTime ? "yyyy年MM月dd日 HH:mm" : "yyyy年MM月dd日").format(date));
                        if (listener != null) {
                            listener.getDate(isEnd ? SettingDateListener.END_DATETIME : SettingDateListener.START_DATETIME, date);
                        }
                    }
                })
                .setNegativeButton("取消", null).create();
        dialog.show();
        return dialog;
    }

    private static Date parse(String text) {
        if (text == null) return null;
        // Patterns with a time are tried before the date-only ones. SimpleDateFormat.parse accepts
        // a leading match, so a date-only pattern tried first would read a date-and-time text as
        // midnight. The first pattern that parses wins.
        for (String f : new String[]{"yyyy年MM月dd日 HH:mm", "yyyy-MM-dd HH:mm", "yyyy年MM月dd日", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(f).parse(text.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** " 星期一" (with the leading blank the callers match) for a date "yyyy-MM-dd"; today's weekday if it does not parse. */
    public static String getWeek(String date) {
        Calendar c = Calendar.getInstance();
        Date d = parse(date);
        if (d != null) c.setTime(d);
        // For a Monday, DAY_OF_WEEK is 2, which gives WEEK[1], " 星期一".
        return " " + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
