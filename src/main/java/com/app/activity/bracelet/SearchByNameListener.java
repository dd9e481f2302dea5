/*
 * Callback for a search by student name, passing the name and an isFinish flag.
 */
package com.app.activity.bracelet;

public interface SearchByNameListener {

   /***
    * 根据学生信息查询
    * */
   void onSearchName(boolean isFinish,String name);

}
