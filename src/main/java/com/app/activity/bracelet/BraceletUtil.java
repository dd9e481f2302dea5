/*
 * Turns bracelet date strings into short labels. formatDate picks a day, week or month form by
 * type and uses formatDay for the day parts, dropping leading zeros from the month and the day.
 */
package com.app.activity.bracelet;

public class BraceletUtil {

    private static final int DAY_TYPE = 1;//日
    private static final int WEEK_TYPE = 2;//周
    private static final int MONTH_TYPE = 3;//月

    /***
     * 格式化手环日期 2017-10-10
     * */
    public static String formatDate(String date,int type){
        // An unknown type returns an empty string. A week value is two dates joined by a colon, so
        // "2017-02-07:2017-02-13" gives "2/7-2/13". A month value "2017-02" gives "2月", and
        // "2017-10" gives "10月".
        String result="";
        switch (type){
            case DAY_TYPE:
                result=formatDay(date);
                break;
            case WEEK_TYPE:
                String[] weekDate=date.split(":");
                result=formatDay(weekDate[0])+"-"+formatDay(weekDate[1]);
                break;
            case MONTH_TYPE:
                date=date.substring(5);
                String dateMonth=date.substring(0,1);
                if(Integer.valueOf(dateMonth)!=0){
                    result=dateMonth;
                }
                result+=date.substring(1)+"月";               
                break;

        }
        return result;
    }

    /***
     * 格式化日期 2017-02-07  ->2/7
     * */
    public static String formatDay(String date){
        // Skips the year. dayStart then holds the month and dayEnd the day, so "2017-10-10" gives
        // "10/10".
        String day=date.substring(5);
        String[] dayDate=day.split("-");
        String dayStart=dayDate[0];
        String dayEnd=dayDate[1];
        String      dayStartMonth=dayStart.substring(0,1);
        String      dayEndMonth=dayEnd.substring(0,1);

        if(Integer.valueOf(dayStartMonth)==0){
            dayStartMonth="";
        }
        if(Integer.valueOf(dayEndMonth)==0){
            dayEndMonth="";
        }
        day=dayStartMonth+dayStart.substring(1)+"/"+dayEndMonth+dayEnd.substring(1);

        return day;
    }
}
