/*
 * Shows a role-dependent bracelet introduction: a picture and a fixed text, chosen in initData
 * from RequestUtil.getRoleType(). Role type "1" gets the teacher drawable and text, and "2" gets
 * the student ones. Any other role type leaves both views as the layout defines them.
 */
package com.app.activity.bracelet;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.core.BaseFragment;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

/**
 * 智能手环--我的fragment
 */
public class BraceletMineFragment extends BaseFragment {
    private TextView tvIntroduction;
    private ImageView imgBracelet;
    /**
     * Leading tab characters indent the paragraph inside the TextView. The student text uses the
     * same indent on each of its two lines.
     */
    private String teaIntroduction="\t\t\t\t教师通过APP\"健康监测\"可查看班级内每个学生的运动健康数据，班级排名，根据学生成绩变化趋势调整课程内容和训练强度。";
    private String stuIntroduction="\t\t\t\t家长通过APP\"健康监测\"可查看学生的运动健康数据，通过数据分析科学监测学生体质，关注学生健康成长。\n" +
            "\t\t\t\t家长也可通过\"留言\"功能，给孩子下发留言，孩子可通过手环查看留言。";
    private Drawable drawableTea=null;
    private Drawable drawableStu=null;
    public BraceletMineFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_bracelet_mine, container, false);
        tvIntroduction=(TextView) view.findViewById(R.id.tv_introduction);
        imgBracelet=(ImageView)view.findViewById(R.id.img_bracelet);
        // Both drawables are loaded on every view creation, before initData picks one by role.
        drawableTea= getResources().getDrawable(R.drawable.icon_bracelet_mine_tea);
        drawableStu= getResources().getDrawable(R.drawable.icon_bracelet_mine_stu);
        initData();
        return view;
    }
    private void initData(){
        //老师权限
        if(RequestUtil.getRoleType().equals("1")){
            imgBracelet.setImageDrawable(drawableTea);
            tvIntroduction.setText(teaIntroduction);
        }//学生权限
        else if(RequestUtil.getRoleType().equals("2")){
            imgBracelet.setImageDrawable(drawableStu);
            tvIntroduction.setText(stuIntroduction);
        }
    }


}
