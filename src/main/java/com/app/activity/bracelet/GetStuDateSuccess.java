/*
 * Callback that receives the chart once a student's bracelet data loads.
 */
package com.app.activity.bracelet;

import com.app.widget.BraceletChart;

public interface GetStuDateSuccess {

    /***
     * 获取学生数据成功回调
     * */
    void onGetDateSuccess(BraceletChart braceletChart);

}
