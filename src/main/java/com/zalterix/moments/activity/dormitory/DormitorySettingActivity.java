/*
 * Lets the user pick a grade, a class and a date, then opens the dormitory teacher view for that
 * choice. onCreate looks up the views, starts the grade/find request and sets up the date picker,
 * then binds the name lists to the two spinners and installs their selection listeners. The parsed
 * grades, each with its classes, arrive through handlerRequestResult, which replaces grades and
 * rebuilds the spinner name lists. gradeDefault and classDefault hold the chosen ids, with 0
 * meaning none chosen, and the confirm button proceeds only when both are set.
 */
package com.zalterix.moments.activity.dormitory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.tortator.homework.assgin.HomeWorkLessonContentActivity;
import com.altavio.youxuetong.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宿管通设置：选择年级、班级和日期
 *
 */

public class DormitorySettingActivity extends BaseActivity implements View.OnClickListener {



    private TopNavigationBar topBar=null;

    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    private TextView txtConfirm;

    private TextView  txtDateSelcet;

    private Spinner gradeSpinner;

    private Spinner classSpinner;

    private  ArrayAdapter<String> gradeSpinnerAdapter;

    private  ArrayAdapter<String> classSpinnerAdapter;

    /**
     * Id of the selected grade; it stays 0 until grades arrive, and the confirm check treats 0 as
     * not chosen.
     */
    private int gradeDefault;

    /**
     * Id of the selected class; it is reset to the first class of each newly selected grade, or to
     * 0 when that grade has no classes.
     */
    private int classDefault;

    private ImageView imgGrade;

    private ImageView imgClass;

    private ImageView imgDate;
    private MyDatePickerDialog datePickerDialog;

    /**
     * Parsed grades with their nested classes. gradeList and classList hold only the display
     * names, in the same order, so a spinner position indexes grades and that grade's class list
     * directly.
     */
    private List<SchoolGrade> grades;

    private List<SchoolClass> classes;

    private List<String> gradeList;

    private List<String> classList;

    private  ArrayAdapter<String> gradeAdapter;

    private  ArrayAdapter<String> classAdapter;

    /**
     * Today's date from Calendar; monthOfYear is 0-based, as Calendar.MONTH returns it.
     */
    private int year;

    private int monthOfYear;

    private int dayOfMonth;

    /**
     * Position of the selected grade, which the class listener reads to find the class id.
     */
    private int gradePosition;

    private List<String> sectionStrList;



    private List<String> unitStrList;

    private static final int  GRADE_COMPLETE = 1;


    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what){
            // A message with what 100 and an Integer 1 as obj opens the loading dialog.
            case 100:
                int type = (Integer) msg.obj;
                if(type == 1){
                    RequestUtil.showDialog(DormitorySettingActivity.this, "正在加载数据...");
                }
                break;
            case GRADE_COMPLETE:{
                Bundle bundle = msg.getData();
                if(bundle!=null){
                    // The list comes from the bundle built in initListDataRequest. grades is
                    // refilled in place, keeping the same list object, and then updateListData
                    // rebuilds the names and defaults.
                    List<SchoolGrade>  list=(List<SchoolGrade>)bundle.get("List");
                    if(list!=null){
                        grades.clear();
                        grades.addAll(list);
                        updateListData();
                    }
                }
                break;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dormitory_setting);
        topBar = (TopNavigationBar) this.findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DormitorySettingActivity.this.finish();
            }
        });
        // Order matters: initData sets text on views that initView looks up, and updateListData
        // notifies the adapters that initAdapter creates.
        initView();
        initData();
        initAdapter();
        initSpider();


    }

    @Override
    public void onResume() {

        super.onResume();
    }

     public void initView(){
         Intent intent=getIntent();
         txtConfirm=(TextView)findViewById(R.id.txt_confirm);

         txtDateSelcet=(TextView)findViewById(R.id.txt_date_select);
         gradeSpinner=(Spinner)findViewById(R.id.spinner_grade);
         classSpinner=(Spinner)findViewById(R.id.spinner_class);

         imgGrade=(ImageView)findViewById(R.id.img_grade);
         imgClass=(ImageView)findViewById(R.id.img_class);
         imgDate=(ImageView)findViewById(R.id.img_date);

         imgGrade.setOnClickListener(this);
         imgClass.setOnClickListener(this);
         imgDate.setOnClickListener(this);
         txtConfirm.setOnClickListener(this);
         txtDateSelcet.setOnClickListener(this);

     }

    public void initData(){
        gradeList=new ArrayList<>();
        classList=new ArrayList<>();
        grades=new ArrayList<>();
        classes=new ArrayList<>();

        // Starts loading grades; the result is handled in handlerRequestResult under
        // GRADE_COMPLETE.
        initListDataRequest(GRADE_COMPLETE);

        Calendar cal=Calendar.getInstance();
        // Calendar.MONTH is 0-based, so 1 is added wherever the month is written out.
        year=cal.get(cal.YEAR);
        monthOfYear=cal.get(cal.MONTH);
        dayOfMonth=cal.get(cal.DATE);

      /*初始化一个MyDatePickerDialog 对象*/
        datePickerDialog = new MyDatePickerDialog(this, new MyDatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                txtDateSelcet.setText(formatDate(year,monthOfYear,dayOfMonth));

            }
        }, year, monthOfYear, dayOfMonth);

         // The picker is limited from a fixed start date up to today. Today's bound is built with
         // an unpadded month and day, which SimpleDateFormat still parses with the dash-separated
         // pattern.
         datePickerDialog.getmDatePickerStart().setMinDate(formatTime("2016-01-01"));
         datePickerDialog.getmDatePickerStart().setMaxDate(formatTime(year+"-"+(monthOfYear+1)+"-"+dayOfMonth));
         datePickerDialog.setTitle("设置日期");
         // Shows today as the default date before any pick.
         txtDateSelcet.setText(formatDate(year,monthOfYear,dayOfMonth));


    }

    public void initAdapter(){
        // The adapters wrap gradeList and classList themselves, so the spinners are refreshed by
        // editing those lists and calling notifyDataSetChanged.
        gradeAdapter=new ArrayAdapter<>(this,R.layout.my_spinner_item_right,gradeList);
        gradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gradeSpinner.setAdapter(gradeAdapter);

        classAdapter=new ArrayAdapter<>(this,R.layout.my_spinner_item_right,classList);
        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(classAdapter);

    }

    public void initSpider(){
            gradeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Selecting a grade rebuilds classList from that grade's classes and resets
                    // classDefault to the first class id, or 0 when there are none. It then moves
                    // the class spinner back to position 0.
                    gradePosition=position;
                    gradeDefault=grades.get(position).getId();
                    parent.setVisibility(View.VISIBLE);
                    classList.clear();
                    for(SchoolClass item:grades.get(position).getList()){
                        classList.add(item.getName());
                    }
                    classDefault=0;
                    if(grades.get(position).getList().size()>0){
                        classDefault=grades.get(position).getList().get(0).getId();
                    }
                    classAdapter.notifyDataSetChanged();
                    classSpinner.setSelection(0,true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    parent.setVisibility(View.VISIBLE);
                }
            });

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parent.setVisibility(View.VISIBLE);
                // Looks up the id through gradePosition, so it relies on the grade listener having
                // stored the current grade first.
                classDefault=grades.get(gradePosition).getList().get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });



    }


    public void initListDataRequest(int requestType){

        // The request carries only the role id and role type.
        final String requstMapParamJson = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'"+RequestUtil.getRoleType()+
                "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonArray) throws Exception {

                // Each entry of grades becomes a SchoolGrade with an id, a name and a classes list
                // of id and name pairs; a missing key makes the JSON getters throw out of onParse.
                List<SchoolGrade> list = new ArrayList<SchoolGrade>();
                JSONArray jsonGrades=jsonArray.getJSONArray("grades");
                for(int i=0;i<jsonGrades.length();i++){
                    SchoolGrade grade=new SchoolGrade();
                    JSONObject jsonObject1 = jsonGrades.getJSONObject(i);
                    int id=jsonObject1.getInt("id");
                    String name=jsonObject1.getString("name");
                    grade.setId(id);
                    grade.setName(name);

                    List<SchoolClass> listClass=new ArrayList<>();
                     JSONArray   jsonClass=jsonObject1.getJSONArray("classes");
                    for(int j=0;j<jsonClass.length();j++){
                        JSONObject jsonObject2=jsonClass.getJSONObject(j);
                        SchoolClass entity=new SchoolClass();
                        entity.setId(jsonObject2.getInt("id"));
                        entity.setName(jsonObject2.getString("name"));
                        listClass.add(entity);
                    }
                    grade.setList(listClass);
                    list.add(grade);
                }
                Bundle updateList=new Bundle();
                // Stored as Serializable under List, the key that handlerRequestResult reads back.
                updateList.putSerializable("List",(Serializable)list);
                return updateList;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "grade/find", requstMapParamJson, requestType, listener);

    }



    private void updateListData() {
        // Does nothing when no grades came back, which leaves the ids at 0 so that confirm asks
        // for a grade. Otherwise the first grade and its first class become the defaults, matching
        // spinner position 0.
        if(grades!=null&&grades.size()>0) {
            gradeList.clear();
            gradeDefault=grades.get(0).getId();
            for (SchoolGrade schoolGrade : grades) {
                gradeList.add(schoolGrade.getName());
            }


            classList.clear();
            for(SchoolClass item:grades.get(0).getList()){
                classList.add(item.getName());
            }
            if(grades.get(0).getList().size()>0){
                classDefault=grades.get(0).getList().get(0).getId();
            }
            gradeAdapter.notifyDataSetChanged();
            classAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_grade:
                // The icon next to each control forwards its click to that control, so both open
                // the same picker.
                gradeSpinner.performClick();
                break;
            case R.id.img_class:
                classSpinner.performClick();
                break;
            case R.id.img_date:
                txtDateSelcet.performClick();
                break;
            case R.id.txt_date_select:
                // 显示日期 选取对话框
                datePickerDialog.show();

                break;
            case R.id.txt_confirm:
                // Confirm needs both ids to be set; it then passes the manager flag, grade id,
                // class id and the date text to DormitoryTeaViewActivity.
                if(gradeDefault==0)
                    Toast.makeText(this,"请选择年级",Toast.LENGTH_SHORT).show();
                else if(classDefault==0)
                    Toast.makeText(this,"请选择班级",Toast.LENGTH_SHORT).show();
                else {
                    Intent intent=new Intent(DormitorySettingActivity.this, HomeWorkLessonContentActivity.class);
                    intent=new Intent(DormitorySettingActivity.this, DormitoryTeaViewActivity.class);
                    intent.putExtra("isManager","1");
                    intent.putExtra("gradeId",gradeDefault);
                    intent.putExtra("classId",classDefault);
                    intent.putExtra("date",txtDateSelcet.getText().toString().trim());
                   startActivity(intent);

                }

                break;
        }
    }



    /**
     * Parses yyyy-MM-dd text into epoch milliseconds in the default time zone, for use as the date
     * picker bounds.
     */
    private long formatTime(String time){
        //制定所需时间的格式
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime(); //解析date的时间并返回毫秒时间
    }

    /**
     * Formats a picker date as yyyy-MM-dd, turning the 0-based month into 1-12 and zero-padding a
     * month or day below 10; month 0 and day 5 give -01-05 after the year.
     */
    private String formatDate(int year,int monthOfYear,int dayOfMonth){

        String mon="";

        monthOfYear=monthOfYear+1;

        if(monthOfYear<10){
            mon="0"+monthOfYear;
        }else{

            mon=monthOfYear+"";
        }

        String day="";
        if(dayOfMonth<10){
            day="0"+dayOfMonth;
        }else{

            day=dayOfMonth+"";
        }

        return year + "-" + mon + "-" + day;
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
