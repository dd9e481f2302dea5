/*
 * Callback invoked when the user asks to search by date.
 */
package com.app.activity.bracelet;

public interface SearchByDateListener {

    /***
     * 根据日期搜索
     * */
    void onSearchByDate();

}
