/*
 * Shows a two-tab pager for picking group members: tab 0 holds a GroupChooseFragment built with
 * "IsTea" "0", and tab 1 holds one with "1". The top bar's confirm button calls onPublish on the
 * fragment of the tab held in currIndex, which the page listener keeps up to date. Switching pages
 * recolours the tab labels and animates the underline between the two tab positions. initView has
 * to find the tab views before it attaches the page listener, because that listener recolours
 * them.
 */
package com.zalterix.moments.activity.groupchat;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.BaseHideSoftWareActivity;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;
import com.zalterix.moments.fragment.GroupChooseFragment;

import java.util.ArrayList;

public class GroupCreateActivity extends BaseHideSoftWareActivity {
    private ViewPager mPager;//页卡内容
    private ArrayList<Fragment> fragmentsList;
    private ImageView ivBottomLine;
    private TopNavigationBar topBar;
    private TextView tvTabHot, tvTabNew;
    /**
     * Read by the confirm button to choose a fragment; onPageSelected updates it after it has used
     * the old value.
     */
    private int currIndex = 0;//当前页卡编号
    /**
     * Set to one tab width, which is the screen width divided by num.
     */
    private int offset = 0;//移动条图片的偏移量
    private int position_one;//移动条滑动一页的距离
    Resources resources;
    /**
     * The number of tabs; the screen width is split by this value.
     */
    public static final int num = 2;
    /**
     * Kept as fields so the confirm handler can reach whichever fragment is showing.
     */
    GroupChooseFragment chooseStu;
    GroupChooseFragment chooseTea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_group_create_tea);
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.getTitleTextView().setText("发起群聊");
        topBar.getRightButton().setText("确定");
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currIndex == 0) {
                    chooseStu.onPublish();
                }else{
                    chooseTea.onPublish();
                }
            }
        });

        initView();
        initData();
    }

    /**
     * A single callback, onPublish, for publishing the current selection.
     */
    public interface OnPublishBtnListener {
        public void onPublish();
    }

    private void initView() {
        resources = this.getResources();
        // InitTextView must run before InitViewPager, because the page listener uses tvTabNew and
        // tvTabHot.
        InitWidth();
        InitTextView();
        InitViewPager();

        new TranslateAnimation(position_one, offset, 0, 0);

        // Tab 0 starts highlighted, matching currIndex 0.
        tvTabNew.setTextColor(Color.parseColor("#3cad6b"));
    }

    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Selecting the page triggers onPageSelected, which recolours the tabs and moves the
            // underline.
            mPager.setCurrentItem(index);
        }
    }

    /*
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // The underline only animates when the new page differs from currIndex. For example,
            // on a 1080 px screen, going from 0 to 1 animates x from 0 to 540 over 300 ms.
            switch (position) {
                case 0:
                    if (currIndex == 1) {// 1向0滑动
                        ObjectAnimator animator = ObjectAnimator.ofFloat(ivBottomLine, "x", offset * currIndex, offset
                                * position);
                        animator.setDuration(300);
                        animator.start();
                        tvTabHot.setTextColor(resources
                                .getColor(R.color.msg_big_black));
                    }
                    tvTabNew.setTextColor(resources
                            .getColor(R.color.txt_green));
                    break;
                case 1:
                    if (currIndex == 0) {// 0向1滑动
                        ObjectAnimator animator = ObjectAnimator.ofFloat(ivBottomLine, "x", offset * currIndex, offset
                                * position);
                        animator.setDuration(300);
                        animator.start();
                        tvTabNew.setTextColor(resources
                                .getColor(R.color.msg_big_black));
                    }
                    tvTabHot.setTextColor(resources
                            .getColor(R.color.txt_green));
                    break;
            }
            // Stored last so the code above can read the page being left.
            currIndex = position;
        }
    }

    private void InitTextView() {
        tvTabNew = (TextView) findViewById(R.id.tv_tab_1);
        tvTabHot = (TextView) findViewById(R.id.tv_tab_2);
        tvTabNew.setOnClickListener(new MyOnClickListener(0));
        tvTabHot.setOnClickListener(new MyOnClickListener(1));
    }

    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();
        chooseStu = new GroupChooseFragment();
        chooseTea = new GroupChooseFragment();

        // Both fragments get the activity's top bar.
        chooseStu.setParentTopBar(topBar);
        chooseTea.setParentTopBar(topBar);

        Bundle bd1 = new Bundle();
        // "IsTea" tells each fragment which list it shows: "0" for students and "1" for teachers.
        bd1.putString("IsTea","0");   //学生
        chooseStu.setArguments(bd1);

        Bundle bd2 = new Bundle();    //老师
        bd2.putString("IsTea","1");
        chooseTea.setArguments(bd2);

        fragmentsList.add(chooseStu);
        fragmentsList.add(chooseTea);

        // The pager uses the framework FragmentManager, which matches the android.app.Fragment
        // list.
        mPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(), fragmentsList));
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // 默认为选中0
        mPager.setCurrentItem(0);
    }

    private void InitWidth() {
        ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
        // The underline is hidden, but it is still sized here and moved in onPageSelected.
        ivBottomLine.setVisibility(View.GONE);
        offset = DisplayUtil.getDisplayMetrics().widthPixels / num;

        // The underline is one tab wide and 2 dp tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(offset,
                DisplayUtil.dip2px(2f));
        ivBottomLine.setLayoutParams(params);// params绑定在ivBottomLine
    }

    private void initData() {
    }
}
