/*
 * Sets up a two-page ViewPager of fragments under a top bar, with two radio buttons acting as its
 * tabs. A tap on a button jumps straight to its page, and a swipe checks the matching button. The
 * two stay in step whichever way the page changes.
 */
package com.tortator.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;
import com.tortator.trainingcamp.TrainingCampOtherFragment;
import com.tortator.trainingcamp.TrainingCampOurTeaFragment;
import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

/** The teacher's training camps: the school's camps (left tab) and the camp lists with ranks (right tab). */
public class TrainingCampTeaActivity extends BaseActivity {
    private ViewPager viewPager;
    private RadioButton rbLeft, rbRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_base);
        TopNavigationBar topbar = (TopNavigationBar) findViewById(R.id.topbar);
        topbar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The layout is a shared one; its publish image is not used on this screen.
        findViewById(R.id.img_publish).setVisibility(View.GONE);
        rbLeft = (RadioButton) findViewById(R.id.rb_left);
        rbRight = (RadioButton) findViewById(R.id.rb_right);
        rbLeft.setText("本校训练营");
        rbRight.setText("训练营列表");
        viewPager = (ViewPager) findViewById(R.id.vPager);
        // Order matters: index 0 is the left tab's fragment and index 1 the right's, matching the
        // click handlers below.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new TrainingCampOurTeaFragment());
        fragments.add(new TrainingCampOtherFragment());
        viewPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(), fragments));
        rbLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false jumps to the page without the slide animation.
                viewPager.setCurrentItem(0, false);
            }
        });
        rbRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, false);
            }
        });
        // Needed for swipes, and any page other than 0 checks the right button. After a tap the
        // matching button is already checked, so setting it again changes nothing.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                (position == 0 ? rbLeft : rbRight).setChecked(true);
            }
        });
    }
}
