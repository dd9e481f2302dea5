/*
 * Sport-analysis page for the bracelet that lets the user pick a grade and class and opens a
 * ranking or class-analysis screen for that choice. newInstance stores the grade list in the
 * arguments. onCreate reads it back and preselects the first grade and its first class. The
 * grade/class view reports later choices through getGradeClass, and onClick passes the current
 * gradeId and classId as extras to the chosen activity.
 */
package com.app.activity.bracelet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.core.BaseFragment;
import com.app.widget.BraceletGradeClassView;
import com.tortator.bean.BraceletGrade;
import com.altavio.youxuetong.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 智能手环--运动分析fragment
 */
public class BraceletSportFragment extends BaseFragment implements View.OnClickListener,
        BraceletGradeClassView.GradeClassListener{
    private TextView tvSportRank,tvClassAnalysis;
    /**
     * Replaced by the argument list in onCreate. It stays empty only when the fragment is created
     * without arguments.
     */
    private  List<BraceletGrade> gradeList=new ArrayList<>();
    private BraceletGradeClassView braceletGradeClass;
    /**
     * Empty strings until onCreate picks defaults from the arguments. They are sent as they are if
     * there were no arguments.
     */
    private String gradeId="";
    private String classId="";
    public BraceletSportFragment() {
        // Required empty public constructor
    }
    public static BraceletSportFragment newInstance(List<BraceletGrade> list) {
        BraceletSportFragment fragment = new BraceletSportFragment();
        Bundle data=new Bundle();
        // The list is cast to Serializable to fit in the Bundle, so the list object passed in must
        // implement it.
        data.putSerializable("gradeList", (Serializable) list);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            gradeList= (List<BraceletGrade>) getArguments().getSerializable("gradeList");
            // The first grade and its first class become the default selection, so the list must
            // hold at least one grade whose class list is not empty.
            gradeId=gradeList.get(0).getId();
            classId=gradeList.get(0).getClassList().get(0).getId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_bracelet_sport, container, false);
        tvSportRank=(TextView)view.findViewById(R.id.tv_sport_rank);
        tvClassAnalysis=(TextView)view.findViewById(R.id.tv_class_analysis);
        tvSportRank.setOnClickListener(this);
        tvClassAnalysis.setOnClickListener(this);
        braceletGradeClass=(BraceletGradeClassView)view.findViewById(R.id.bracelet_grade_class);

        // The view receives the same list the defaults were taken from, so its initial choice and
        // the stored ids come from one source.
        braceletGradeClass.setBraceletGradeList(gradeList);
        braceletGradeClass.setListener(this);
        return view;
    }
    @Override
    public void onClick(View view) {
        Class cls=null;
        // Only tv_sport_rank and tv_class_analysis register this listener, so cls is set for every
        // click that reaches here.
        switch (view.getId()){
            case R.id.tv_sport_rank:
                cls=BraceletSportRankActivity.class;
                break;
            case R.id.tv_class_analysis:
                cls=BraceletClassAnalysisActivity.class;
                break;
        }
        Intent intent=new Intent(getActivity(),cls);
        intent.putExtra("gradeId",gradeId);
        intent.putExtra("classId",classId);
        startActivity(intent);
    }


    @Override
    public void getGradeClass(String gradeId, String classId) {
        // A null argument keeps the current value, so a partial selection only updates the id that
        // was given.
        if(gradeId!=null)
            this.gradeId=gradeId;
        if(classId!=null)
            this.classId=classId;
    }
}
