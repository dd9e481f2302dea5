/*
 * Shows two course pages, "my courses" and "favorites", inside a ViewPager with one tab label for
 * each. actionStart packs a Dicts and a ModuleData into the launch intent. onCreate reads them
 * back, builds the page list, then wires the top bar, the tabs and the pager. Tab taps and swipes
 * both go through changePage. It recolors the tabs, moves the pager and asks the chosen page to
 * load its data. MODULE_DATA is static, so every creation of this screen overwrites the value that
 * other code reads.
 */
package com.belrador.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;
import com.belrador.bean.Dicts;
import com.belrador.bean.ModuleData;
import com.belrador.page.coursecenter.CourseCenterBasePage;
import com.belrador.page.coursecenter.MyCoursePage;
import com.belrador.page.coursecenter.MyFavoritePage;
import com.altavio.youxuetong.R;

import java.util.ArrayList;

public class CourseCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced in initData with the intent's extra, so after launch it holds whatever the caller
     * passed, or null if that extra was absent.
     */
    public static ModuleData MODULE_DATA = new ModuleData();// 首页数据，由首页点击后进入的该页面，跳转时需把模块数据传入

    private Dicts mDicts;
    public static final String INTENT_EXTRA_DICTS = "INTENT_EXTRA_DICTS";
    public static final String INTENT_EXTRA_MODULE_DATA = "INTENT_EXTRA_MODULE_DATA";

    private TextView txtMyCourse, txtMyFavorite;

    private ViewPager viewPager;
    private ViewPagerAdapter mPagerAdapter;
    /**
     * Index 0 is the course page and index 1 the favorites page; onClick and changePage rely on
     * this order.
     */
    private ArrayList<CourseCenterBasePage> mPageList = new ArrayList<>();

    private int mCurrentPageIndex;

    /**
     * Both objects are read back with getSerializableExtra and cast, so they must be Serializable
     * instances of these classes.
     */
    public static void actionStart(Context context, Dicts dicts, ModuleData moduleData) {
        Intent intent = new Intent(context, CourseCenterActivity.class);
        intent.putExtra(INTENT_EXTRA_DICTS, dicts);
        intent.putExtra(INTENT_EXTRA_MODULE_DATA, moduleData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_center);

        // Order matters: the page list must exist before findView sets the adapter (getCount reads
        // it), and the views must exist before changePage(0) recolors the tabs and moves the
        // pager.
        initData();
        initTopBar();
        findView();
        changePage(0);
    }

    private void initData() {
        mDicts = (Dicts) getIntent().getSerializableExtra(INTENT_EXTRA_DICTS);
        MODULE_DATA = (ModuleData) getIntent().getSerializableExtra(INTENT_EXTRA_MODULE_DATA);
        // Both pages share the same Dicts instance taken from the intent.
        mPageList.add(new MyCoursePage(this, mDicts));
        mPageList.add(new MyFavoritePage(this, mDicts));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Every page hears about the restart, not only the visible one.
        for (int i = 0; i < mPageList.size(); i++) {
            mPageList.get(i).onRestart();
        }
    }


    private void initTopBar() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.setTitleText("课程中心");
        ImageView topBarLeft = topNavigationBar.getLeftButton();
        topBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBarLeft.setVisibility(View.VISIBLE);
        // The built-in right button is hidden; the separate txt_topBarRight text view takes its
        // place.
        topNavigationBar.getRightButton().setVisibility(View.GONE);

        //右上角跳转到选课页面
        TextView topBarRight = (TextView) findViewById(R.id.txt_topBarRight);
        topBarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toChooseCourse();
            }
        });

    }

    private void findView() {
        txtMyCourse = (TextView) findViewById(R.id.txt_myCourse);
        txtMyCourse.setOnClickListener(this);
        txtMyFavorite = (TextView) findViewById(R.id.txt_myFavorite);
        txtMyFavorite.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes take the same path as tab taps, so tab colors follow the pager.
                changePage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_myCourse:
                changePage(0);
                break;

            case R.id.txt_myFavorite:
                changePage(1);
                break;
        }
    }

    /**
     * Only 0 and 1 are valid; other values leave the colors unchanged and then throw at
     * mPageList.get. When the index differs from the pager's current item, setCurrentItem fires
     * onPageSelected, which re-enters this method with the same index, so the page's initData can
     * run twice for one tap.
     */
    private void changePage(int index) {
        mCurrentPageIndex = index;
        switch (index) {
            case 0: {
                txtMyCourse.setTextColor(Color.parseColor("#3cad6b"));
                txtMyFavorite.setTextColor(Color.parseColor("#999999"));
                break;
            }
            case 1: {
                txtMyCourse.setTextColor(Color.parseColor("#999999"));
                txtMyFavorite.setTextColor(Color.parseColor("#3cad6b"));
                break;
            }
        }


        viewPager.setCurrentItem(index);
        CourseCenterBasePage page = mPageList.get(index);
        page.initData();
    }

    // ViewPager适配器
    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page owns a single view that is added here and returned as the key;
            // isViewFromObject compares by identity, and destroyItem removes that same view so it
            // can be added again later.
            CourseCenterBasePage page = mPageList.get(position);
            container.addView(page.getView());

            return page.getView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    //跳转到选课页面
    public void toChooseCourse() {
        finish();
    }
}
