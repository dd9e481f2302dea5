/*
 * Teacher-side question and answer screen with two tabs, each a QuestionAndAnswerTeaPagerFragment
 * shown in a ViewPager. A radio group stays in step with the pager: a checked button moves the
 * pager, and a selected page checks the button at the same index in titles. initView must run
 * before initData, because it creates the fragments list that initData fills. onActivityResult
 * updates one item in the visible tab and reloads the other tab. Statistics are sent in onCreate
 * and updated when the user leaves through the back key or the top-bar left button.
 */
package com.tortator.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.app.core.BaseFragmentActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.gartatra.util.ServerToast;
import com.tortator.questionandanswercommunity.QuestionAndAnswerRankActivity;
import com.tortator.questionandanswercommunity.QuestionAndAnswerTeaPagerFragment;
import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

public class QuestionAndAnswerTeaActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener,AppStatistics{
    private ImageView imageViewLeft;
    private RadioButton radiobuttonTotalQuestion,radiobuttonMyAnswer;
    private ViewPager viewpagerTea;
    private ImageView imageViewRank;
    /**
     * Index i pairs with page i: 0 is the total-question button and 1 is the my-answer button. The
     * order set in initView must match the fragment order in initData.
     */
    private ArrayList<RadioButton> titles =new ArrayList<>();
    private ArrayList<Fragment> fragments;
    private QuestionAndAnswerTeaPagerFragment totalQuestionsFragment,myAnswersFragment;
    private MyFragmentPagerAdapter mAdapter;
    private RadioGroup mRadioGroup;

    /**
     * Created as field initializers, before onCreate runs; helper sends its requests through this
     * handler.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    HomePageHelper helper = new HomePageHelper(weakRequestHandler,this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qa_activity_tea);
        statsSend();
        initView();
        initData();
    }
    public void onPageScrolled(int i, float v, int i2) {

    }

    /**
     * Checking the button also fires the radio group listener, which asks the pager for the page
     * already shown.
     */
    public void onPageSelected(int i) {
        titles.get(i).setChecked(true);
        Log.i("slide","onPageSelected+agr0="+i);
    }

    public void onPageScrollStateChanged(int i) {

    }


    public void initView(){
        imageViewLeft = (ImageView) findViewById(R.id.btnTopBarLeft);
        radiobuttonTotalQuestion = (RadioButton) findViewById(R.id.radio_button_total_question);
        radiobuttonMyAnswer = (RadioButton) findViewById(R.id.radio_button_my_answer);
        viewpagerTea = (ViewPager) findViewById(R.id.viewpager_tea);
        imageViewRank = (ImageView) findViewById(R.id.img_rank);
        mRadioGroup = (RadioGroup)findViewById(R.id.radio_group_select);

        // Draws both tab labels in fake bold through their Paint objects.
        radiobuttonTotalQuestion.getPaint().setFakeBoldText(true);
        radiobuttonMyAnswer.getPaint().setFakeBoldText(true);

        fragments=new ArrayList<Fragment>();
        titles.add(radiobuttonTotalQuestion);
        titles.add(radiobuttonMyAnswer);
        imageViewLeft.setOnClickListener(this);
        imageViewRank.setOnClickListener(this);
        // Moves the pager to the page of the checked button; any other id is ignored.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radio_button_total_question:
                        viewpagerTea.setCurrentItem(0);
                        break;
                    case R.id.radio_button_my_answer:
                        viewpagerTea.setCurrentItem(1);
                        break;
                }
            }
        });
    }

    /**
     * The first fragment is refreshed with false and the second with true; onActivityResult passes
     * the same flag to each fragment when it reloads it.
     */
    public void initData(){
        totalQuestionsFragment = new QuestionAndAnswerTeaPagerFragment();
        myAnswersFragment = new QuestionAndAnswerTeaPagerFragment();
        fragments.add(totalQuestionsFragment);
        fragments.add(myAnswersFragment);
        // Uses getFragmentManager because the list holds android.app.Fragment instances, not
        // support-library fragments.
        mAdapter=new MyFragmentPagerAdapter(getFragmentManager(),fragments);
        viewpagerTea.setAdapter(mAdapter);
        viewpagerTea.setOnPageChangeListener(this);
        viewpagerTea.setCurrentItem(0);
        totalQuestionsFragment.refreshData(false);
        myAnswersFragment.refreshData(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnTopBarLeft:
                statsUpdate();
                finish();
                break;
            case R.id.img_rank:
                Intent rankIntent = new Intent(this, QuestionAndAnswerRankActivity.class);
                startActivity(rankIntent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Expects data with extras holding "position". For 10004 the visible tab's item gets -1.
        // For 10006 it gets the returned answerCount. Example: page 1 shown, result 10006,
        // position 3, answerCount 5 gives myAnswersFragment.updateItem(3, 5), then
        // totalQuestionsFragment.refreshData(false).
        if (resultCode == 10004) {
            int position = data.getExtras().getInt("position");
            if(viewpagerTea.getCurrentItem()==0) {
                totalQuestionsFragment.updateItem(position, -1);
                myAnswersFragment.refreshData(true);
            }else{
                myAnswersFragment.updateItem(position, -1);
                totalQuestionsFragment.refreshData(false);
            }

        } else if (resultCode == 10006) {
            int position = data.getExtras().getInt("position");
            int answerCount = data.getExtras().getInt("answerCount");
            if(viewpagerTea.getCurrentItem()==0) {
                totalQuestionsFragment.updateItem(position, answerCount);
                myAnswersFragment.refreshData(true);
            }else{
                myAnswersFragment.updateItem(position, answerCount);
                totalQuestionsFragment.refreshData(false);
            }
        }
    }

    @Override
    public void statsSend() {
        // Sends the APP_STATISTICS_SEND record with the fixed code 207 through helper.
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 207);
    }

    @Override
    public void statsUpdate() {
        // statisticId is inherited; the update with code 801 is skipped while it is null.
        if(statisticId!=null)
        helper.appStatisticUpdate(801,statisticId);

    }

    @Override
    public void onBackPressed() {
        // Updates statistics before super, which finishes the activity.
        statsUpdate();
        super.onBackPressed();
    }

    @Override
    protected void statisticsSend() {
        statsSend();
    }

    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }


}
