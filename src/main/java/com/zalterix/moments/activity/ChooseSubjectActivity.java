/*
 * Shows the subject names from the subject_list string array and returns the tapped subject's name
 * as the result. A tap marks the row selected and refreshes the list. It then waits 150 ms on a
 * Handler before setting the result and finishing, so the refreshed row can show the selection
 * before the screen closes.
 */
package com.zalterix.moments.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.ChooseSubjectListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseSubjectActivity extends BaseActivity {
    private TopNavigationBar topBar;
    private ListView listView;
    private ChooseSubjectListAdapter chooseSubjectListAdapter;
    private List<Subject> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_choose_subject);
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        initData();
    }


    private void initView() {
        listView = (ListView) findViewById(R.id.list_grade_subject);
    }

    private void initData() {

        // The list is rebuilt from resources each time, so no subject starts selected.
        list = new ArrayList<Subject>();
        String[] array = getResources().
                getStringArray(R.array.subject_list);
        for (int i = 0; i < array.length; i++) {
            Subject subject = new Subject();
            subject.setName(array[i].toString());
            list.add(subject);
        }
        chooseSubjectListAdapter = new ChooseSubjectListAdapter(this, list);

        listView.setAdapter(chooseSubjectListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                list.get(position).setSelected(true);
                chooseSubjectListAdapter.notifyDataSetChanged();
                final String subject = list.get(position).getName();
                // This Handler is created in a click callback on the main thread, so the delayed
                // Runnable also runs there and may call setResult and finish.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_SUBJECT_NAMES, subject);
                        // RESULT_OK here is this class's own constant, which hides the one
                        // inherited from Activity, so the result code sent is 1000.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, 150);
            }
        });
    }

    public static final String KEY_SUBJECT_NAMES = "KEY_SUBJECT_NAMES";
    /**
     * 返回结果
     */
    public static final int RESULT_OK = 1000;

    /**
     * A plain holder for one row's name and selected flag, filled in initData and read by the
     * adapter.
     */
    public class Subject {
        String name;
        boolean isSelected;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }

}
