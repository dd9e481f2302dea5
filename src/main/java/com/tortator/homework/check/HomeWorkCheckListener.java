/*
 * Callbacks the homework list adapter fires for remind, delete and open-detail actions.
 */
package com.tortator.homework.check;

public interface HomeWorkCheckListener {
	
	/**一键催交*/
	public void onRemindWork(HomeWorkGroup homeWorkGroup);
	/**删除作业*/
	public void onDelete(HomeWorkGroup homeWorkGroup);
	/**进入作业详情*/
	public void onCheckWork(HomeworkBean homeWork);
}
