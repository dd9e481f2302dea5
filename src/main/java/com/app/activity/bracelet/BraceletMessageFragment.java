package com.app.activity.bracelet;

/** 留言 (老师): the same write and sent pages as the student's, sent under the teacher's role. */
public class BraceletMessageFragment extends BraceletMessageStuFragment {
}
