/*
 * Lets the user tick one or more classes from a list passed in by the caller and returns the
 * chosen ids and names as the activity result. initData takes the list from the "GradeClassInfo"
 * extra and puts a synthetic all-classes row with id 0 at index 0. The item click handler keeps
 * that row and the real rows consistent and recolours the confirm button. The confirm button reads
 * the ticked rows through getChooseClass and getChooseClassName, which both skip index 0 so the
 * synthetic row never reaches the result.
 */
package com.zalterix.moments.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.ChooseClassListAdapter;
import com.zalterix.moments.entity.ItemClass;
import com.zalterix.moments.listener.ChangeConfirmColorListener;

import java.util.ArrayList;
import java.util.List;

public class ChooseClassActivity extends BaseActivity implements ChangeConfirmColorListener {
    private TopNavigationBar topBar;
    private ListView listView;
    private ChooseClassListAdapter chooseClassListAdapter;

    private List<ItemClass> list;
    /**
     * Result extra keys: the ids are a comma-joined string and the names a space-joined string,
     * both built from rows 1 onward.
     */
    public static final String KEY_CLASS_IDS = "KEY_CLASS_IDS";
    public static final String KEY_CLASS_NAMES = "KEY_CLASS_NAMES";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_choose_grade_class);
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        topBar.getRightButton().setText("确定");
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String classIds = getChooseClass();
                // An empty id string means no real class is ticked, so the user gets a toast and
                // the screen stays open.
                if (classIds.length() == 0) {
                    Toast.makeText(ChooseClassActivity.this.getApplicationContext(), "请选择班级", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_CLASS_IDS, classIds);
                    intent.putExtra(KEY_CLASS_NAMES, getChooseClassName());
                    setResult(RESULT_OK, intent);

                    finish();
                }
            }
        });


        // initView must run before initData, because initData attaches the adapter and click
        // listener to listView.
        initView();
        initData();
    }


    private void initView() {
        listView = (ListView) findViewById(R.id.list_grade_class);
    }

    private void initData() {
        // A missing extra gives an empty list, so the screen then shows only the all-classes row.
        list = (List<ItemClass>) getIntent().getSerializableExtra("GradeClassInfo");
        if (list == null) {
            list = new ArrayList<ItemClass>();
        }

        ItemClass ic = new ItemClass();
        ic.setId(0);
        ic.setClassName("全部班级");
        ic.setChecked(false);
        // Index 0 is reserved for this row from here on, which is why every later loop over real
        // classes starts at 1.
        list.add(0,ic);

        // The activity passes itself as the ChangeConfirmColorListener, so the adapter can reach
        // change too.
        chooseClassListAdapter = new ChooseClassListAdapter(this, list, this);
        listView.setAdapter(chooseClassListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    //全部班级
                    if (list.get(0).isChecked())
                        list.get(0).setChecked(false);
                    else
                        list.get(0).setChecked(true);
                    // The loop also sets row 0 to its own new state, so every row ends up matching
                    // the all-classes toggle.
                    for (ItemClass it : list) {
                        it.setChecked(list.get(0).isChecked());
                    }
                } else {
                    list.get(position).setChecked(!list.get(position).isChecked());
                    //设置全部班级是否打钩
                    boolean ifAll = true;
                    // Row 0 is ticked only if every real row is ticked, e.g. with rows [all, A✓,
                    // B✗] it is cleared.
                    for (int i = 1; i < list.size(); i++) {
                        if (list.get(i).isChecked() == false) {
                            ifAll = false;
                            break;
                        }
                    }
                    if (ifAll) {
                        list.get(0).setChecked(true);
                    } else {
                        list.get(0).setChecked(false);
                    }
                }

                // The confirm text turns green if any row is ticked, row 0 included, and grey
                // otherwise.
                boolean flag = false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isChecked()) {
                        flag = true;
                        break;
                    }
                }

                if(flag){
                    change(R.color.txt_green);
                } else {
                    change(R.color.top_right_button_gray);
                }

                chooseClassListAdapter.notifyDataSetChanged();
            }
        });

    }

    private String getChooseClass() {
        String classIds = "";
        // Ticked ids are joined with a trailing comma, which is then cut off, e.g. ids 3 and 7
        // give "3,7,", which becomes "3,7".
        for (int i = 1; i < list.size(); i++)
            if (list.get(i).isChecked())
                classIds = classIds + list.get(i).getId() + ",";
        if (classIds.length() != 0)
            classIds = classIds.substring(0, classIds.length() - 1);
        return classIds;
    }

    private String getChooseClassName() {
        String classNames = "";
        // Names are joined the same way with a single space, e.g. "A B" for two ticked classes.
        for (int i = 1; i < list.size(); i++)
            if (list.get(i).isChecked())
                classNames = classNames + list.get(i).getClassName() + " ";
        if (classNames.length() != 0)
            classNames = classNames.substring(0, classNames.length() - 1);
        return classNames;
    }


    @Override
    public void change(int color) {
        // color is a colour resource id, which is looked up as a ColorStateList and applied to the
        // confirm button text.
        ColorStateList csl = getResources().getColorStateList(color);
        topBar.getRightButton().setTextColor(csl);
    }
}
