/*
 * Hosts two camp-list pages in a pager that cannot be swiped; the first uses filter (1,0,0) and
 * the second (1,1,0), and radio buttons switch between them, while a third button opens the rank
 * screen. Page selection and button clicks drive each other: selecting a page performs a click on
 * its button, and the click sets the pager to that page.
 */
package com.tortator.trainingcamp;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;
import com.zalterix.moments.widget.NoScrollViewPager;

import java.util.ArrayList;

public class TrainingCampOurStuFragment extends Fragment implements View.OnClickListener {

    private View view;
    private NoScrollViewPager viewPagerOurStu;
    private TrainingCampOurStuCampsFragment allFragment;
    private TrainingCampOurStuCampsFragment participatedFragment;
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    private RadioButton radioButtonAll;
    private RadioButton radioButtonParticipated;
    private RadioButton radioButtonList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.en_fragment_training_camp_our_stu, container, false);
        viewPagerOurStu = (NoScrollViewPager) view.findViewById(R.id.view_pager_our_stu);
        // Swiping is turned off, so only the radio buttons change the page.
        viewPagerOurStu.setNoScroll(true);
        viewPagerOurStu.setOnPageChangeListener(new MyOnPageChangeListener());
        radioButtonAll = (RadioButton) view.findViewById(R.id.rb_all);
        radioButtonParticipated = (RadioButton) view.findViewById(R.id.rb_participated);
        radioButtonList = (RadioButton) view.findViewById(R.id.rb_list);
		allFragment = new TrainingCampOurStuCampsFragment();
        participatedFragment = new TrainingCampOurStuCampsFragment();
        // List order sets the page index: 0 is the "all" page and 1 is the "participated" page,
        // which matches the onClick and onPageSelected cases.
        fragmentList.add(allFragment);
        fragmentList.add(participatedFragment);
        viewPagerOurStu.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(), fragmentList));
        radioButtonAll.setOnClickListener(this);
        radioButtonParticipated.setOnClickListener(this);
        radioButtonList.setOnClickListener(this);

        // The filters are set right after the pages are built and before this method returns, so
        // each page's first request in its own onCreateView already uses them.
        allFragment.setType(1, 0, 0);
        participatedFragment.setType(1, 1, 0);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_all:
                // Sets the same filter again; this does not start a reload by itself.
                allFragment.setType(1, 0, 0);
                viewPagerOurStu.setCurrentItem(0);
                break;
            case R.id.rb_participated:
                viewPagerOurStu.setCurrentItem(1);
                participatedFragment.setType(1, 1, 0);
                break;
            case R.id.rb_list:
                Intent intent = new Intent(getActivity(), TrainingCampRankActivity.class);
                // The rank screen is always opened with isRank false.
                intent.putExtra("isRank", false);
                startActivity(intent);
                break;
        }
    }

    /**
     * ViewPage滑动监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * performClick runs onClick, which sets the current item to the page that is already
         * selected.
         */
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    radioButtonAll.performClick();
                    break;
                case 1:
                    radioButtonParticipated.performClick();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
