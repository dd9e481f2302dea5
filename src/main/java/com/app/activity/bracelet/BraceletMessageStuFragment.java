/*
 * Holds two message pages, BraceletMessageStuEditFragment and BraceletMessageStuSentFragment, in a
 * ViewPager with a radio group above it. Checking a radio button moves the pager without
 * animation. When the pager settles on a page, performClick checks the matching button, so swipes
 * and taps stay in step. Page indices 0 and 1 stand for the edit and sent pages in both
 * directions, so the button mapping and the fragmentList order must change together.
 */
package com.app.activity.bracelet;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.app.adapter.BaseViewPagerAdapter;
import com.app.widget.TabPagerIndicator;
import com.tortator.util.MyDisallowParentViewPager;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

public class BraceletMessageStuFragment extends Fragment {
    private TabPagerIndicator mPagerIndicator;
    private BaseViewPagerAdapter pagerAdapter;
    private MyDisallowParentViewPager viewPager;
    private RadioGroup rbGroup;
    private RadioButton rbEditMessage;
    private RadioButton rbSentMessage;
    private BraceletMessageStuEditFragment editFragment;
    private BraceletMessageStuSentFragment sentFragment;
    private List<Fragment> fragmentList;
    /**
     * Both titles are left empty, so the TabPagerIndicator shows no tab text and the radio buttons
     * are the only labels.
     */
    private String[] mTitles = new String[2];

    public BraceletMessageStuFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bracelet_message_stu, container, false);
        viewPager = (MyDisallowParentViewPager) view.findViewById(R.id.viewpager_message);
        mPagerIndicator = (TabPagerIndicator) view.findViewById(R.id.pagerIndicator);
        rbEditMessage = (RadioButton) view.findViewById(R.id.rb_edit_message);
        rbSentMessage = (RadioButton) view.findViewById(R.id.rb_sent_message);
        rbGroup = (RadioGroup) view.findViewById(R.id.rg_frag);
        rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Moves without animation; if the page is already current, the pager does not
                // select it again, so this does not loop back through changeItem.
                switch (checkedId) {
                    case R.id.rb_edit_message:
                        viewPager.setCurrentItem(0, false);
                        break;
                    case R.id.rb_sent_message:
                        viewPager.setCurrentItem(1, false);
                        break;

                    default:
                        break;
                }
            }
        });
        initViewPager();
        return view;
    }

    private void initViewPager() {
        fragmentList = new ArrayList<Fragment>();
        editFragment = new BraceletMessageStuEditFragment();
        sentFragment = new BraceletMessageStuSentFragment();
        fragmentList.add(editFragment);
        fragmentList.add(sentFragment);
        mTitles[0] = "";
        mTitles[1] = "";
        pagerAdapter = new BaseViewPagerAdapter(getChildFragmentManager(),
                fragmentList, mTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // With two pages, a limit of 1 keeps the unseen page alive, so switching tabs keeps typed
        // text and loaded rows.
        viewPager.setOffscreenPageLimit(1);
        mPagerIndicator.setViewPager(viewPager);
        mPagerIndicator.setIndicatorMode(TabPagerIndicator.IndicatorMode.MODE_WEIGHT_EXPAND_SAME, true);
        mPagerIndicator.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changeItem(position);
            }

        });
    }

    /**
     * performClick checks the button, which runs the listener above and calls setCurrentItem on
     * the page already shown.
     */
    private void changeItem(int position) {
        switch (position) {
            case 0:
                rbEditMessage.performClick();
                break;
            case 1:
                rbSentMessage.performClick();
                break;
        }
    }
}
