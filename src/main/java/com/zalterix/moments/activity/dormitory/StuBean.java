/*
 * Plain holder that pairs a date-time string with a list of DateBean entries; it has no logic, and
 * each field stays null until its setter runs.
 */
package com.zalterix.moments.activity.dormitory;

import java.util.List;

/**
 * 学生刷卡记录
 */

public class StuBean {
    private List<DateBean>  listDate;
    private String dateTime;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }


    public List<DateBean> getListDate() {
        return listDate;
    }

    public void setListDate(List<DateBean> listDate) {
        this.listDate = listDate;
    }
}
