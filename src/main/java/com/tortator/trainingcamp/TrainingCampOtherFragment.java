/*
 * Shows two pages of `TrainingCampOurStuCampsFragment` in a pager that is changed through two
 * radio buttons, plus a third button that opens the rank screen. Both pages are the same fragment
 * type and differ only in the third argument given to `setType` (0 for the first, 1 for the
 * second). Button clicks set the pager item, and page changes call `performClick` on the matching
 * button, so the two stay in step.
 */
package com.tortator.trainingcamp;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.app.core.BaseFragment;
import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;
import com.zalterix.moments.widget.NoScrollViewPager;

import java.util.ArrayList;

public class TrainingCampOtherFragment extends BaseFragment implements View.OnClickListener{

    private RadioButton radioButtonAll;
    private NoScrollViewPager viewPagerOurStu;
    /**
     * The order of adding sets the page indexes: `allFragment` is page 0 and
     * `participatedFragment` is page 1.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private TrainingCampOurStuCampsFragment allFragment, participatedFragment;
    private RadioButton radioButtonParticipated;
    private RadioButton radioButtonList;
    private View view;
    private View viewLine;
    private LinearLayout linearLayoutList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.en_fragment_training_camp_our_stu, container, false);
        viewLine = view.findViewById(R.id.view);
        // Hides the divider and the list row of the shared layout; this screen uses only the two
        // page buttons and the rank button.
        viewLine.setVisibility(View.GONE);
        linearLayoutList = (LinearLayout) view.findViewById(R.id.ly_list);
        linearLayoutList.setVisibility(View.GONE);
        viewPagerOurStu = (NoScrollViewPager) view.findViewById(R.id.view_pager_our_stu);
        viewPagerOurStu.setNoScroll(true);
        viewPagerOurStu.setOnPageChangeListener(new MyOnPageChangeListener());
        radioButtonAll = (RadioButton) view.findViewById(R.id.rb_all);
        // Relabels the shared layout's buttons for this screen's two pages.
        radioButtonAll.setText("进行中");
        radioButtonParticipated = (RadioButton) view.findViewById(R.id.rb_participated);
        radioButtonParticipated.setText("已结束");
        radioButtonList = (RadioButton) view.findViewById(R.id.rb_list);
        allFragment = new TrainingCampOurStuCampsFragment();
        participatedFragment = new TrainingCampOurStuCampsFragment();
        fragmentList.add(allFragment);
        fragmentList.add(participatedFragment);
        viewPagerOurStu.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(), fragmentList));
        radioButtonAll.setOnClickListener(this);
        radioButtonParticipated.setOnClickListener(this);
        radioButtonList.setOnClickListener(this);
        // Sets the initial type of each page, using the same arguments that `onClick` applies
        // again later.
        allFragment.setType(0, 0, 0);
        participatedFragment.setType(0, 0, 1);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rb_all:
                // `setType` is called again on every click, so the page gets the same type each
                // time it is shown.
                allFragment.setType(0, 0, 0);
                viewPagerOurStu.setCurrentItem(0);
                break;

            case R.id.rb_participated:
                viewPagerOurStu.setCurrentItem(1);
                participatedFragment.setType(0, 0, 1);
                break;

            case R.id.rb_list:
                Intent intent = new Intent(getActivity(), TrainingCampRankActivity.class);
                // Opens the rank screen with the `isRank` flag set to false.
                intent.putExtra("isRank", false);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Maps the selected page index to its radio button; `performClick` runs `onClick`, which sets
     * the same page again and re-applies `setType`.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    radioButtonAll.performClick();
                    break;
                case 1:
                    radioButtonParticipated.performClick();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

}
