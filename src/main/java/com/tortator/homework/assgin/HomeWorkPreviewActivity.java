/*
 * Previews the homework chosen so far, grouped by category, and moves on to online assignment. The
 * preview lets the teacher remove single items or a whole group. onCreate reads a List of
 * HomeWorkListBean from the intent. initView builds, for each group with a non-null item list, a
 * header with a 全部移除 button and a FlowLayout of removable chips. Removals are made on the item
 * lists obtained from each group's getHomeWorkBeanList. The assign button checks the total count
 * and then whether anything is left before opening HomeWorkAssignOnlineActivity. When that screen
 * returns RESULT_OK, this one returns RESULT_SUCCESS and closes too.
 */
package com.tortator.homework.assgin;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.autowrap.linearlayout.FlowLayout;
import com.tortator.adapter.AlphabetGridViewAdapter;
import com.tortator.bean.Alphabet;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

import java.io.Serializable;
import java.util.List;

public class HomeWorkPreviewActivity extends BaseActivity {
    private List<Alphabet> alphabetList;
    private AlphabetGridViewAdapter alphabetGridViewAdapter;

    private List<HomeWorkListBean> homeWorkListBeenList;
    private List<String> list;

    private TextView txtTest;
    private TextView txtAssign;

    private FlowLayout tagContainer;
    private LinearLayout top;

    private static final int ALPHABET_WORD_COMPLETE = 1;
    private static final int REQUEST_CLOSE_ASSIGN_PREVIEW = 2;
    private static final int FUNC_GET_CAMERA_INFO = 4;
    private static final int FUNC_GET_CAMERA_INFO_REQUEST_USID = 5;
    private TextView txtSong;

    /**
     * Result code sent back once the assignment screen finishes with RESULT_OK.
     */
    public final static int RESULT_SUCCESS =9999;



    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            // Message 100 with obj 1 shows the loading dialog. obj must be an Integer, or the cast
            // throws.
            case 100:
                if((Integer)msg.obj ==1)
                    RequestUtil.showDialog(this, "正在加载数据...");
                break;
            case ALPHABET_WORD_COMPLETE:
                List<Alphabet> tempList = (List<Alphabet>) msg.getData().get("List");
                break;
        }
    }

    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.en_activity_homework_preview);

        TopNavigationBar topBar = (TopNavigationBar)findViewById(R.id.topNavigationBar);
        topBar.getTitleTextView().setText("");
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Intent intent = getIntent();
        // This extra must be present, because initView iterates the list without a null check.
        homeWorkListBeenList = (List<HomeWorkListBean>)intent.getSerializableExtra("List");
        topBar.getTitleTextView().setText("作业预览");
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.getRightButton().setText("");
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        initView();
        initData();
    }

    private void initView() {
        top = (LinearLayout) findViewById(R.id.ly_top);
        top.setBackgroundResource(R.color.white);

        txtAssign = (TextView) findViewById(R.id.txt_assign);
        txtAssign.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.word_read_green,R.color.txt_green,DisplayUtil.dip2px(20)));
        txtAssign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count limit is checked before emptiness, so an overfull selection shows the
                // limit message even though it also has content.
                if(isMaxCount()){
                    Toast.makeText(HomeWorkPreviewActivity.this,"最多只能布置5套试卷",Toast.LENGTH_SHORT).show();
                }else if(hasContent()){
                    Intent intent = new Intent(HomeWorkPreviewActivity.this, HomeWorkAssignOnlineActivity.class);
                    intent.putExtra("List",(Serializable)homeWorkListBeenList);
                    startActivityForResult(intent,REQUEST_CLOSE_ASSIGN_PREVIEW);
                }else {
                    Toast.makeText(HomeWorkPreviewActivity.this,"请选择作业",Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Groups with id 0, 1, 2 or 5 get word-style chips (type 0), and every other id gets
        // sentence-style chips (type 1). A group whose item list is null gets no section at all.
        for(HomeWorkListBean homeWorkListBean : homeWorkListBeenList){
            int type = ((homeWorkListBean.getId() == 0) || (homeWorkListBean.getId() == 1) ||
                    (homeWorkListBean.getId() == 2) || (homeWorkListBean.getId() == 5)) ? 0 : 1;
            if(homeWorkListBean.getHomeWorkBeanList()!= null)
                initFuncView(homeWorkListBean.getName(),homeWorkListBean.getHomeWorkBeanList(), type);
        }
    }

    /**
     * 初始化功能界面
     * @param name
     * @param homeWorkBeen
     * @param type 0表示 word 1表示 句子
     */
    private void initFuncView(String name,List<HomeWorkBean> homeWorkBeen, int type) {
        // Each group adds four children to top, in this order: a 10dp gray divider, the 35dp
        // header row, the FlowLayout of chips and a 20dp white spacer.
        LayoutParams param = new LayoutParams(
                LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(10));
        TextView txtDivier = new TextView(this);
        txtDivier.setLayoutParams(param);
        txtDivier.setBackgroundResource(R.color.eng_bg);
        top.addView(txtDivier);

        final RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(35));
        relativeLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParamsTxtTitle = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsTxtTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParamsTxtTitle.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsTxtTitle.leftMargin = DisplayUtil.dip2px(15);

        RelativeLayout.LayoutParams layoutParamsTxtAllDel = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsTxtAllDel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsTxtAllDel.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsTxtAllDel.rightMargin = DisplayUtil.dip2px(15);

        final TextView txtTitle = new TextView(this);
        txtTitle.setTag("txtTag");
        txtTitle.setTextColor(ContextCompat.getColor(this,R.color.homework_check_font_gray_new));
        txtTitle.setText(name);
        txtTitle.setTextSize(14);
        relativeLayout.addView(txtTitle, layoutParamsTxtTitle);

        TextView txtAllDel = new TextView(this);
        txtAllDel.setTag("txtTag");
        txtAllDel.setTextColor(ContextCompat.getColor(this,R.color.txt_yellow));
        txtAllDel.setText("全部移除");
        txtAllDel.setTextSize(14);
        relativeLayout.addView(txtAllDel, layoutParamsTxtAllDel);

        RelativeLayout.LayoutParams topDivierLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(0.5f));
        topDivierLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        TextView textView = new TextView(this);
        textView.setLayoutParams(topDivierLayoutParams);
        textView.setBackgroundResource(R.color.word_read_divier);
        relativeLayout.addView(textView, topDivierLayoutParams);

        relativeLayout.setBackgroundResource(R.color.white);
        top.addView(relativeLayout);

        LayoutParams flowLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        flowLayoutParams.leftMargin=DisplayUtil.dip2px(8);
        flowLayoutParams.rightMargin=DisplayUtil.dip2px(8);
        // A separate FlowLayout per group lets showView and notifyChange rebuild one group's chips
        // without touching the others.
        final FlowLayout flowLayout = new FlowLayout(this);
        flowLayout.setLayoutParams(flowLayoutParams);
        top.addView(flowLayout);
        showView(flowLayout, txtTitle, homeWorkBeen, type);

        LayoutParams txtFlowBottomDivierlayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,DisplayUtil.dip2px(20));
        final TextView txtFlowBottomDivier = new TextView(this);
        txtFlowBottomDivier.setLayoutParams(txtFlowBottomDivierlayoutParams);
        txtFlowBottomDivier.setBackgroundResource(R.color.white);
        top.addView(txtFlowBottomDivier);

        txtAllDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the group drops the header, the chips and the spacer, but the gray
                // divider above them stays. The group's item list is emptied in place rather than
                // removed, so the group keeps its index in homeWorkListBeenList, which isMaxCount
                // relies on.
                top.removeView(relativeLayout);
                top.removeView(flowLayout);
                top.removeView(txtFlowBottomDivier);
                homeWorkBeen.clear();
                Log.e("List size",homeWorkBeen.size()+"");
            }
        });
    }

    public void showView(FlowLayout tagContainer,final TextView txtTitle,
                         final List<HomeWorkBean> homeWorkBeen,final int type) {
        // Rebuilds all chips from the list. Each chip's tag is its current index as a string,
        // which the click handler turns back into the position to remove.
        tagContainer.removeAllViews();
        for (int i =0;i < homeWorkBeen.size();i++) {
            String content = homeWorkBeen.get(i).getContent();

            RelativeLayout delFrameLayout = getDelFrameLayout(type);
            TextView textView = (TextView)delFrameLayout.findViewWithTag("txtTag");
            textView.setText(content);

            delFrameLayout.setTag(i+"");
            delFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = Integer.valueOf((String)view.getTag());
                    // A removal shifts later items down by one index, so every chip is rebuilt
                    // through notifyChange to keep tags matching positions. For example, with
                    // items A, B, C, clicking B (tag "1") removes it, and C is redrawn with tag
                    // "1".
                    homeWorkBeen.remove(position);

                    String txt = txtTitle.getText().toString();
                    // Keeps the title up to the first '(' and rewrites the count, so "单词(3)"
                    // becomes "单词(2)". The title must contain '(', otherwise indexOf returns -1
                    // and substring throws.
                    String txt2 = txt.substring(0,txt.indexOf("("));
                    txtTitle.setText(txt2+"("+homeWorkBeen.size()+")");

                    notifyChange(tagContainer, txtTitle, homeWorkBeen, type);
                }
            });
            tagContainer.addView(delFrameLayout);
        }
    }

    public void notifyChange(FlowLayout tagContainer,TextView txtTitle,List<HomeWorkBean> homeWorkBeens,int type)
    {
        tagContainer.removeAllViews();
        showView(tagContainer, txtTitle, homeWorkBeens, type);
    }

    /**
     * Builds one chip: a rounded, gray, bordered TextView tagged "txtTag", which showView finds
     * with findViewWithTag, plus a 15dp delete icon beside it.
     */
    private RelativeLayout getDelFrameLayout(int type) {
        int borderWidth = DisplayUtil.dip2px(0.5f);
        int borderRadius = DisplayUtil.dip2px(4);
        int borderColor = Color.parseColor("#e1e1e1");
        int fillColor = getResources().getColor(R.color.bg_round_shape_gray);
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(fillColor);
        gd.setCornerRadius(borderRadius);
        gd.setStroke(borderWidth, borderColor);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams2.topMargin = DisplayUtil.dip2px(15);
        relativeLayout.setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParamsTxt = null;
        // Sentence chips get a fixed width so that long text ellipsizes on one line. For example,
        // on a 1080 px wide screen where 8dp is 24 px, the width is 1080 - 24*5 = 960 px. Word
        // chips wrap their content instead.
        if(type == 1){
            DisplayMetrics dm = DisplayUtil.getDisplayMetrics();
            int txtWidth = dm.widthPixels - DisplayUtil.dip2px(8)*5;
            layoutParamsTxt = new RelativeLayout.LayoutParams(
                    txtWidth,LayoutParams.WRAP_CONTENT);
        }else {
            layoutParamsTxt = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        layoutParamsTxt.leftMargin = DisplayUtil.dip2px(8);
        layoutParamsTxt.topMargin = DisplayUtil.dip2px(15);

        TextView txtContent = new TextView(this);
        txtContent.setPadding(DisplayUtil.dip2px(8), DisplayUtil.dip2px(8),DisplayUtil.dip2px(8), DisplayUtil.dip2px(8));
        txtContent.setTag("txtTag");
        txtContent.setTextColor(ContextCompat.getColor(this,R.color.item_profile_edit));
        txtContent.setTextSize(14);
        txtContent.setBackgroundDrawable(gd);
        txtContent.setSingleLine();
        txtContent.setEllipsize(TextUtils.TruncateAt.END);
        // The id 1 only anchors the icon inside this chip's RelativeLayout. The icon is placed
        // RIGHT_OF it, and the negative left margin pulls the icon 8dp back over the chip's right
        // edge.
        txtContent.setId(1);
        relativeLayout.addView(txtContent,layoutParamsTxt);

        RelativeLayout.LayoutParams layoutParamsDel = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(15), DisplayUtil.dip2px(15));
        layoutParamsDel.addRule(RelativeLayout.RIGHT_OF,1);
        layoutParamsDel.leftMargin = -DisplayUtil.dip2px(8);
        layoutParamsTxt.topMargin = DisplayUtil.dip2px(8);

        TextView txtDel = new TextView(this);
        txtDel.setBackgroundResource(R.drawable.ms_icon_voice_del);
        relativeLayout.addView(txtDel, layoutParamsDel);

        return relativeLayout;
    }

    private void initData(){

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a RESULT_OK from the assignment screen closes the preview as well. Any other result
        // leaves it open for further edits.
        if(requestCode == REQUEST_CLOSE_ASSIGN_PREVIEW){
            if(resultCode == RESULT_OK){
                setResult(RESULT_SUCCESS);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true as soon as any group's item list holds a non-null item. A null group list, or
     * groups that are all empty, give false.
     */
    private boolean hasContent(){
        boolean flag = false;
        if(homeWorkListBeenList!=null){
            for(HomeWorkListBean homeWorkListBean:homeWorkListBeenList){
                if(homeWorkListBean!=null){
                    if(homeWorkListBean.getHomeWorkBeanList()!=null){
                        List<HomeWorkBean> tmpHomeWorkBeen = homeWorkListBean.getHomeWorkBeanList();
                        for(HomeWorkBean homeWorkBean: tmpHomeWorkBeen){
                            if(homeWorkBean!=null){
                                flag =true;
                            }
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 超量了就不能布置了
     */
    private boolean isMaxCount(){
        // Sums the item counts of the groups at indexes 6 to 10 only. The group list must have at
        // least 11 entries, or get throws IndexOutOfBoundsException. A total above 5 blocks
        // assigning: sizes 2, 3 and 1 give 6 and return true, while exactly 5 is still allowed.
        boolean flag =false;
        int count = 0;
        for(int i=6;i<11;i++){
            if(homeWorkListBeenList.get(i).getHomeWorkBeanList() != null
                    && homeWorkListBeenList.get(i).getHomeWorkBeanList().size()>0)
                count += homeWorkListBeenList.get(i).getHomeWorkBeanList().size();
        }
        if(count > 5){
            flag = true;
        }
        return flag;
    }
}
