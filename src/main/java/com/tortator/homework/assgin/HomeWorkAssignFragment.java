/*
 * Builds a homework assignment from eleven slots held in homeWorkListBeanList: indexes 0-2 hold
 * word exercises, 3-5 text exercises and 6-10 test papers. Each tile starts a picker activity with
 * startActivityForResult. onActivityResult merges the returned items into the matching slot and
 * rewrites that tile's caption, and onResume recomputes the header totals. The isNeedSetting flag
 * blocks the pickers until a textbook unit is current. When none is set, the first visible pass
 * offers a dialog that fetches the units from the server and then opens the version chooser. The
 * preview tile passes the whole slot list, and a result of 9999 resets every slot.
 */
package com.tortator.homework.assgin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseFragment;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.gartatra.util.SPUtils;
import com.tortator.adapter.AlphabetGridViewAdapter;
import com.tortator.bean.Alphabet;
import com.tortator.core.RequestUtil;
import com.tortator.dao.bean.EngUnit;
import com.tortator.service.SettingManagerService;
import com.tortator.setting.ChooseUnitActivity;
import com.tortator.setting.ChooseUnitVersionActivity;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class HomeWorkAssignFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes for the text and test-paper pickers. The test-paper codes are also sent as the
     * "Type" extra, so the same number both selects the picker's mode and routes the result back
     * in onActivityResult.
     */
    public static final int REQUEST_CODE_FOR_LESSON_READ=10004;
    public static final int REQUEST_CODE_FOR_LESSON_RECITE=10005;
    public static final int REQUEST_CODE_FOR_LESSON_WRITE=10006;
    public static final int REQUEST_CODE_FOR_TEST_PAPER_LESSON=10007;
    public static final int REQUEST_CODE_FOR_TEST_PAPER_COMPOSITE=10008;
    public static final int REQUEST_CODE_FOR_TEST_PAPER_QUESTION=10009;
    public static final int REQUEST_CODE_FOR_TEST_PAPER_CUSTOM=10010;
    public static final int REQUEST_CODE_FOR_TEST_PAPER_HOLIDAY_WINTER=10011;
    public static final int REQUEST_CODE_FOR_TEST_PAPER_HOLIDAY_SUMMER=10012;

    /**
     * Request codes for the two word-dictation pickers; their results go to slots 1 and 2.
     */
    public static final int REQUEST_CODE_FOR_WORD_LISTEN_ENGLISH=10002;
    public static final int REQUEST_CODE_FOR_WORD_LISTEN_CHINESE=10003;
    /**
     * Request code for the word follow-reading picker, whose result goes to slot 0.
     */
    private static final int REQUEST_CODE_FOR_WORD_READ=10001;
    /**
     * Request code for the preview screen; only a result code of 9999 from it clears every
     * selection.
     */
    private static final int REQUEST_CODE_FOR_CLEAR_CONTENT=999;

    private static final int FUNC_GET_CAMERA_INFO = 4;
    private static final int FUNC_GET_CAMERA_INFO_REQUEST_USID = 5;
    /**
     * Used as a handler message code and also as the request code when opening the version chooser
     * from txtBookVersion; onActivityResult has no case for it.
     */
    private static final int ALPHABET_WORD_COMPLETE=1;
    /**
     * Passed as the request's message code by versionUnitSet, so handlerRequestResult opens the
     * version chooser when this message arrives.
     */
    private static final int SETTING_UNIT_COMPLETE=14;
    private LinearLayout lyWordRead;
    private LinearLayout lyListenEnglish;
    private LinearLayout lyListenChinese;
    private LinearLayout lyRead;
    private LinearLayout lyRecite;
    private LinearLayout lyListenWrite;
    private LinearLayout lyTestPaperLesson;
    private LinearLayout lyTestPaperComposite;
    private LinearLayout lyTestPaperQuestion;
    private LinearLayout lyTestPaperCustom;
    private LinearLayout lyTestPaperHolidayWinter;
    private TextView txtWordRead;
    private TextView txtListenEnglish;
    private TextView txtListenChinese;
    private TextView txtRead;
    private TextView txtRecite;
    private TextView txtListenWrite;
    private TextView txtTestPaperLesson;
    private TextView txtTestPaperComposite;
    private TextView txtTestPaperQuestion;
    private TextView txtTestPaperCustom;
    private TextView txtTestPaperHolidayWinter;
    /**
     * Eleven slots in fixed positions, one per tile. Indexes 0-2 are word exercises, 3-5 are text
     * exercises (slot 5 is sentence dictation) and 6-10 are test papers. The positions must stay
     * stable because onResume sums the slots by index range.
     */
    private List<HomeWorkListBean> homeWorkListBeanList;
    private TextView txtCount;
    private TextView txtSummarize;
    private TextView txtBookUnit;
    private TextView txtBookVersion;
    private TextView txtSong;
    private TextView txtTest;

    private GridView myGridView;
    private List<Alphabet> alphabetList;
    private AlphabetGridViewAdapter alphabetGridViewAdapter;
    /**
     * True while the current unit reports isCurrent 0. It is set in onFirstVisible and onResume,
     * and every picker tile checks it before starting an activity.
     */
    private boolean isNeedSetting;
    private TextView txtPreView;

    /**
     * Handler given to RequestUtil by versionUnitSet as the target for the request's result
     * messages, which arrive in handlerRequestResult.
     */
    WeakRequestHandler weakRequestHandler=new WeakRequestHandler(this);
    /**
     * Dispatches request messages by their what code. Code 100 with obj 1 shows the loading
     * dialog, and the unboxing cast requires obj to be an Integer. SETTING_UNIT_COMPLETE follows a
     * finished unit download and opens the version chooser with isOrder "1".
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case 100:
                if ((int)msg.obj == 1) {
                    RequestUtil.showDialog(getActivity(), "正在加载数据...");
                }
                break;
            case ALPHABET_WORD_COMPLETE:
                List<String> data = (List<String>) msg.getData().get("List");
                break;
            case SETTING_UNIT_COMPLETE:
                Intent intent=new Intent(getActivity(), ChooseUnitVersionActivity.class);
                intent.putExtra("isOrder", "1");
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // Stays 0 if getCurrentUnit throws, including a null unit caught as an exception, so a
        // failed lookup is treated the same as "never set" and the dialog appears.
        int currentUnitCount = 0;
        try {
            currentUnitCount = SettingManagerService.getInstance().getCurrentUnit().getIsCurrent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //判断是否设置
        if (0 == currentUnitCount) {
            //表示没有设置过
            isNeedSetting = true;
            showConfirmDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.en_activity_homework_assign, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView must run after onCreateView has produced the root, because it reads every
        // control through getView(). initData then creates the eleven empty slots that the click
        // and result handlers index into.
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        txtPreView =  getView().findViewById(R.id.txt_preview);
        // Gives the preview button a pressed/normal color selector with corners rounded to 16dp.
        txtPreView.setBackgroundDrawable(SelectorUtil.createSelector(getActivity(), R.color.word_read_green, R.color.txt_green, DisplayUtil.dip2px(16)));
        txtPreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the preview only when at least one slot holds a non-null bean; otherwise a
                // toast asks the user to choose homework.
                if(hasContent()){
                    Intent intent=new Intent(getActivity(),HomeWorkPreviewActivity.class);
                    // Passes the live slot list as a Serializable extra. The preview returns
                    // through REQUEST_CODE_FOR_CLEAR_CONTENT, where 9999 wipes it.
                    intent.putExtra("List",(Serializable)homeWorkListBeanList);
                    startActivityForResult(intent,REQUEST_CODE_FOR_CLEAR_CONTENT);
                }else{
                    Toast.makeText(getActivity(),"请选择作业",Toast.LENGTH_SHORT).show();
                }
            }
        });
        lyWordRead =  getView().findViewById(R.id.ly_word_read);
        lyListenEnglish =  getView().findViewById(R.id.ly_listen_english);
        lyListenChinese =  getView().findViewById(R.id.ly_listen_chinese);
        lyRead =  getView().findViewById(R.id.ly_read);
        lyRecite =  getView().findViewById(R.id.ly_recite);
        lyListenWrite =  getView().findViewById(R.id.ly_listen_write);
        lyTestPaperLesson =  getView().findViewById(R.id.ly_testpaper_lesson);
        lyTestPaperComposite =  getView().findViewById(R.id.ly_testpaper_composite);
        lyTestPaperQuestion =  getView().findViewById(R.id.ly_testpaper_question);
        lyTestPaperCustom =  getView().findViewById(R.id.ly_testpaper_custom);
        lyTestPaperHolidayWinter =  getView().findViewById(R.id.ly_testpaper_holiday_winter);

        txtWordRead =  getView().findViewById(R.id.txt_word_read);
        txtListenEnglish =  getView().findViewById(R.id.txt_listen_english);
        txtListenChinese =  getView().findViewById(R.id.txt_listen_chinese);
        txtRead =  getView().findViewById(R.id.txt_read);
        txtRecite =  getView().findViewById(R.id.txt_recite);
        txtListenWrite =  getView().findViewById(R.id.txt_listen_write);
        txtTestPaperLesson =  getView().findViewById(R.id.txt_testpaper_lesson);
        txtTestPaperComposite =  getView().findViewById(R.id.txt_testpaper_composite);
        txtTestPaperQuestion =  getView().findViewById(R.id.txt_testpaper_question);
        txtTestPaperCustom =  getView().findViewById(R.id.txt_testpaper_custom);
        txtTestPaperHolidayWinter =  getView().findViewById(R.id.txt_testpaper_holiday_winter);
        txtBookUnit=getView().findViewById(R.id.txt_book_unit);
        txtBookVersion=getView().findViewById(R.id.txt_book_version);
        txtCount=getView().findViewById(R.id.txt_count);
        txtSummarize=getView().findViewById(R.id.txt_summarize);


        txtBookUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unit chooser is only reachable once a version is set. Request code 5000 has
                // no case in onActivityResult, so the new unit shows up through onResume instead.
                if(!isNeedSetting){
                    Intent intent=new Intent(getActivity(),ChooseUnitActivity.class);
                    startActivityForResult(intent,5000);
                }else {
                        Toast.makeText(getActivity(), "请首先设置教材版本", Toast.LENGTH_SHORT).show();

                }

            }
        });

        txtBookVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),ChooseUnitVersionActivity.class);
                startActivityForResult(intent,ALPHABET_WORD_COMPLETE);
            }
        });
        // All eleven tiles share this fragment's onClick, which switches on the view id.
        lyWordRead.setOnClickListener(this);
        lyListenChinese.setOnClickListener(this);
        lyListenEnglish.setOnClickListener(this);
        lyRead.setOnClickListener(this);
        lyRecite.setOnClickListener(this);
        lyListenWrite.setOnClickListener(this);
        lyTestPaperQuestion.setOnClickListener(this);
        lyTestPaperLesson.setOnClickListener(this);
        lyTestPaperComposite.setOnClickListener(this);
        lyTestPaperCustom.setOnClickListener(this);
        lyTestPaperHolidayWinter.setOnClickListener(this);

    }

    private void initData() {
        // Fills exactly eleven empty slots. The null checks on getHomeWorkBeanList elsewhere allow
        // a fresh slot to have no bean list yet.
        homeWorkListBeanList = new ArrayList<>();
        for(int i=0;i<11;i++){
            homeWorkListBeanList.add(new HomeWorkListBean());
        }
    }

    /**
     * Refreshes the textbook header and the selection totals each time the fragment resumes. When
     * returning from a picker, Android delivers onActivityResult before onResume, so the totals
     * include the slot that was just merged.
     */
    @Override
    public void onResume() {
        super.onResume();
        EngUnit currentUnit=null;
        try{
           currentUnit= SettingManagerService.getInstance().getCurrentUnit();
        }catch (Exception e){
            e.printStackTrace();
        }
        // A null unit skips this branch, so isNeedSetting becomes false, the unit caption is left
        // as it was and only the version caption is rewritten.
        if(currentUnit!=null&&currentUnit.getIsCurrent()==0){
            txtBookVersion.setText("请设置教材版本");
            txtBookUnit.setText("请选择单元");
            isNeedSetting=true;
        }else{
            isNeedSetting=false;
            if(currentUnit!=null){
                // A unit with a non-blank title2 shows "name name2 title2"; otherwise it shows
                // "name title".
                if(StringUtils.isNotBlank(currentUnit.getTitle2())){
                    txtBookUnit.setText(currentUnit.getName() + " " + currentUnit.getName2() + " " + currentUnit.getTitle2());
                }else {
                    txtBookUnit.setText(currentUnit.getName() + " " + currentUnit.getTitle());
                }
            }
            // The version caption comes from the stored preference VERSION_GRADE_TERM, and an
            // empty string is shown when it is absent.
            String s= (String) SPUtils.get(getActivity(),"VERSION_GRADE_TERM","");
            txtBookVersion.setText(s);
        }

        // Sums item counts over three index ranges and counts how many ranges are non-empty,
        // giving a value from 0 to 3. For example, 5 words in slot 0, 2 in slot 2, nothing in 3-5
        // and one paper in slot 7 gives wordCount 7, textCount 0, checkCount 1 and "共选2项".
        if(homeWorkListBeanList!=null){
            int wordCount=0;
            for(int i=0;i<3;i++){
                if(homeWorkListBeanList.get(i).getHomeWorkBeanList()!=null&&homeWorkListBeanList.get(i).getHomeWorkBeanList().size()>0){
                    wordCount+=homeWorkListBeanList.get(i).getHomeWorkBeanList().size();
                }
            }
            int dictationCount=wordCount>0?1:0;

            int textCount=0;
            for(int i=3;i<6;i++){
                if(homeWorkListBeanList.get(i).getHomeWorkBeanList()!=null&&homeWorkListBeanList.get(i).getHomeWorkBeanList().size()>0){
                    textCount+=homeWorkListBeanList.get(i).getHomeWorkBeanList().size();
                }
            }
            dictationCount+=textCount>0?1:0;

            int checkCount=0;
            for(int i=6;i<11;i++){
                if(homeWorkListBeanList.get(i).getHomeWorkBeanList()!=null&&homeWorkListBeanList.get(i).getHomeWorkBeanList().size()>0){
                    checkCount+=homeWorkListBeanList.get(i).getHomeWorkBeanList().size();
                }
            }
            dictationCount+=checkCount>0?1:0;

            String num=String.format("共选%d项",dictationCount);
            txtCount.setText(num);
            String detail=String.format("单词%d/课文%d/试卷%d",wordCount,textCount,checkCount);
            txtSummarize.setText(detail);
        }


    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * Routes each picker's result to its slot by request code. Only resultCode 1 merges anything;
     * any other code leaves the slots unchanged. With result 1 the code reads the extras from data
     * without a null check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_FOR_CLEAR_CONTENT:
                // Rebuilds the eleven empty slots in place and resets every caption to zero. The
                // header is rewritten here directly instead of waiting for onResume to recount.
                if(resultCode==9999){
                    if (homeWorkListBeanList != null) {
                        homeWorkListBeanList.clear();
                    }
                    for(int i=0;i<11;i++){
                        homeWorkListBeanList.add( new HomeWorkListBean());
                    }
                    String num=String.format("共选%d项",0);
                    txtCount.setText(num);
                    String detail=String.format("单词%d/课文%d/试卷%d",0,0,0);
                    txtSummarize.setText(detail);
                    txtWordRead.setText("已选0");
                    txtListenEnglish.setText("听英写英\n已选0");
                    txtListenChinese.setText("听汉写英\n已选0");
                    txtRead.setText("已选0");
                    txtRecite.setText("已选0");
                    txtListenWrite.setText("听写语句\n已选0");
                    txtTestPaperLesson.setText("课时练习\n已选0");
                    txtTestPaperComposite.setText("综合练习\n已选0");
                    txtTestPaperQuestion.setText("名校真题\n已选0");
                    txtTestPaperCustom.setText("我的试卷\n已选0");
                    txtTestPaperHolidayWinter.setText("寒假作业\n已选0");
                }

                break;
            case REQUEST_CODE_FOR_WORD_READ:
                switch (resultCode){
                    case 1:
                        // Slot 0 passes an empty caption title, so its tile shows only "已选N". The
                        // prefix still names the slot, for example "单词 听英语写汉语(N)".
                        addHomeWorkContentWord(0,(List<WordCell>) data.getExtras().getSerializable("Words"),"","单词 听英语写汉语",txtWordRead);
                        break;
                }
                break;
            case REQUEST_CODE_FOR_WORD_LISTEN_ENGLISH:
                switch (resultCode){
                    case 1:
                        addHomeWorkContentWord(1,(List<WordCell>) data.getExtras().getSerializable("Words"),"听英写英","单词 听英语写英语",txtListenEnglish);
                        break;
                }
                break;
            case REQUEST_CODE_FOR_WORD_LISTEN_CHINESE:
                switch (resultCode){
                    case 1:
                        addHomeWorkContentWord(2,(List<WordCell>) data.getExtras().getSerializable("Words"),"听汉写英","单词 听汉语写英语",txtListenChinese);
                        break;
                }
                break;
            case REQUEST_CODE_FOR_LESSON_READ:
                switch (resultCode){
                    case 1:
                        // Text reading and recitation go to slots 3 and 4 through
                        // addHomeWorkLesson, which appends items without any de-duplication.
                        addHomeWorkLesson(3, (List<HomeWorkBean>) data.getExtras().getSerializable("HomeWorkBeanList"),"课文朗读",txtRead);
                        break;
                }
                break;
            case REQUEST_CODE_FOR_LESSON_RECITE:
                switch (resultCode){
                    case 1:
                        addHomeWorkLesson(4, (List<HomeWorkBean>) data.getExtras().getSerializable("HomeWorkBeanList"),"课文背诵",txtRecite);
                        break;
                }
                break;
            case REQUEST_CODE_FOR_LESSON_WRITE:
                switch (resultCode){
                    case 1:
                        // Sentence dictation goes through the word merge into slot 5, so it is
                        // de-duplicated by id like the word slots are.
                        addHomeWorkContentWord(5,(List<WordCell>) data.getExtras().getSerializable("Words"),"听写语句","课文 听写语句",txtListenWrite);
                        break;
                }
                break;
            case REQUEST_CODE_FOR_TEST_PAPER_LESSON:
                switch (resultCode){
                    case 1:
                        // Each test-paper result carries one id and title. Bundle.getInt returns 0
                        // when "TopicId" is absent, so a missing id is stored as 0.
                        addHomeWorkContentTestPager(6,data.getExtras().getInt("TopicId"),data.getExtras().getString("TopicTitle"),"课时练习",txtTestPaperLesson);
                        break;
                }
                break;
            case REQUEST_CODE_FOR_TEST_PAPER_COMPOSITE:
                switch (resultCode){
                    case 1:
                        addHomeWorkContentTestPager(7,data.getExtras().getInt("TopicId"),data.getExtras().getString("TopicTitle"),"综合练习",txtTestPaperComposite);
                        break;
                }
                break;
            case REQUEST_CODE_FOR_TEST_PAPER_QUESTION:
                switch (resultCode){
                    case 1:
                        addHomeWorkContentTestPager(8,data.getExtras().getInt("TopicId"),data.getExtras().getString("TopicTitle"),"名校真题",txtTestPaperQuestion);
                        break;
                }
                break;
            case REQUEST_CODE_FOR_TEST_PAPER_CUSTOM:
                switch (resultCode){
                    case 1:
                        addHomeWorkContentTestPager(9,data.getExtras().getInt("TopicId"),data.getExtras().getString("TopicTitle"),"我的试卷",txtTestPaperCustom);
                        break;
                }
                break;
            case REQUEST_CODE_FOR_TEST_PAPER_HOLIDAY_WINTER:
                switch (resultCode){
                    case 1:
                        addHomeWorkContentTestPager(10,data.getExtras().getInt("TopicId"),data.getExtras().getString("TopicTitle"),"寒假作业",txtTestPaperHolidayWinter);
                        break;
                }
                break;



        }
    }

    /**
     * Keeps the first item for each id and drops later repeats without changing order; ids
     * [3,5,3,7] become [3,5,7]. The argument list itself is cleared and refilled, and that same
     * instance is returned, so callers holding it see the result.
     */
    private List<HomeWorkBean> removeDuplicateWithOrder(List<HomeWorkBean> list) {
        Set<Object> idSet = new java.util.HashSet<Object>();
        List result = new java.util.ArrayList();
        for (HomeWorkBean HomeWorkBean : list) {
            if (idSet.add(HomeWorkBean.getId())) {
                result.add(HomeWorkBean);
            }
        }
        list.clear();
        list.addAll(result);
        return list;

    }
    /**
     * 是否已选择了任何作业
     */
    private boolean hasContent(){
        // Returns true when any slot holds at least one non-null bean; slots whose bean list is
        // null or empty add nothing.
        boolean hasContent=false;
        if(homeWorkListBeanList!=null){
            for(HomeWorkListBean homeWorkListBean:homeWorkListBeanList){
                if(homeWorkListBean!=null){
                    if(homeWorkListBean.getHomeWorkBeanList()!=null){
                        for(HomeWorkBean homeWorkBean:homeWorkListBean.getHomeWorkBeanList()){
                            if(homeWorkBean!=null){
                                hasContent=true;
                            }
                        }
                    }
                }
            }
        }
        return hasContent;

    }
    @Override
    public void onClick(View v) {
        // Every tile first checks isNeedSetting and shows a toast instead of opening a picker. The
        // word and sentence tiles pass their slot's current bean list, possibly null, as "List".
        // The lesson tiles pass no extras, and the test-paper tiles pass their request code as
        // "Type".
        switch (v.getId()) {
            case R.id.ly_word_read:
                if(isNeedSetting){
                    Toast.makeText(getActivity(),"请设置教材版本",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intentWordRead=new Intent(getActivity(),WordAssignActivity.class);
                    intentWordRead.putExtra("List", (Serializable)homeWorkListBeanList.get(0).getHomeWorkBeanList());
                    intentWordRead.putExtra("title", "单词跟读");
                    startActivityForResult(intentWordRead,REQUEST_CODE_FOR_WORD_READ);
                }
                break;
            case R.id.ly_listen_english:
                if(isNeedSetting){
                    Toast.makeText(getActivity(),"请设置教材版本",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intentWordListenEnglish=new Intent(getActivity(),WordAssignActivity.class);
                    intentWordListenEnglish.putExtra("List", (Serializable)homeWorkListBeanList.get(1).getHomeWorkBeanList());
                    intentWordListenEnglish.putExtra("title", "听英写英");
                    startActivityForResult(intentWordListenEnglish,REQUEST_CODE_FOR_WORD_LISTEN_ENGLISH);
                }
                break;
            case R.id.ly_listen_chinese:
                if(isNeedSetting){
                    Toast.makeText(getActivity(),"请设置教材版本",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intentListenChinese=new Intent(getActivity(),WordAssignActivity.class);
                    intentListenChinese.putExtra("List", (Serializable)homeWorkListBeanList.get(2).getHomeWorkBeanList());
                    intentListenChinese.putExtra("title", "听汉写英");
                    startActivityForResult(intentListenChinese,REQUEST_CODE_FOR_WORD_LISTEN_CHINESE);
                }
                break;
            case R.id.ly_read:
                if(isNeedSetting){
                    Toast.makeText(getActivity(),"请设置教材版本",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intentLessonContentRead=new Intent(getActivity(),HomeWorkLessonContentActivity.class);
                    startActivityForResult(intentLessonContentRead,REQUEST_CODE_FOR_LESSON_READ);
                }
                break;
            case R.id.ly_recite:
                if(isNeedSetting){
                    Toast.makeText(getActivity(),"请设置教材版本",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intentLessonContentRecite=new Intent(getActivity(),HomeWorkLessonContentActivity.class);
                    startActivityForResult(intentLessonContentRecite,REQUEST_CODE_FOR_LESSON_RECITE);
                }
                break;
            case R.id.ly_listen_write:
                if(isNeedSetting){
                    Toast.makeText(getActivity(),"请设置教材版本",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intentLessonWrite=new Intent(getActivity(),WordAssignActivity.class);
                    intentLessonWrite.putExtra("List", (Serializable)homeWorkListBeanList.get(5).getHomeWorkBeanList());
                    intentLessonWrite.putExtra("title", "听写语句");
                    // Marks the word picker as working in sentence mode for slot 5; the other word
                    // tiles do not set this extra.
                    intentLessonWrite.putExtra("is_phrase",true);
                    startActivityForResult(intentLessonWrite,REQUEST_CODE_FOR_LESSON_WRITE);
                }
                break;
            case R.id.ly_testpaper_lesson:
                if(isNeedSetting){
                    Toast.makeText(getActivity(),"请设置教材版本",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intentTestPaperLesson=new Intent(getActivity(), TestPaperAssignFragmentActivity.class);
                    intentTestPaperLesson.putExtra("Type", REQUEST_CODE_FOR_TEST_PAPER_LESSON);
                    startActivityForResult(intentTestPaperLesson, REQUEST_CODE_FOR_TEST_PAPER_LESSON);
                }
                break;
            case R.id.ly_testpaper_composite:
                if(isNeedSetting){
                    Toast.makeText(getActivity(),"请设置教材版本",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intentTestPaperComposite=new Intent(getActivity(), TestPaperAssignFragmentActivity.class);
                    intentTestPaperComposite.putExtra("Type", REQUEST_CODE_FOR_TEST_PAPER_COMPOSITE);
                    startActivityForResult(intentTestPaperComposite,REQUEST_CODE_FOR_TEST_PAPER_COMPOSITE);
                }
                break;
            case R.id.ly_testpaper_question:
                if(isNeedSetting){
                    Toast.makeText(getActivity(),"请设置教材版本",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intentTestPaperQuestion=new Intent(getActivity(), TestPaperAssignFragmentActivity.class);
                    intentTestPaperQuestion.putExtra("Type", REQUEST_CODE_FOR_TEST_PAPER_QUESTION);
                    startActivityForResult(intentTestPaperQuestion,REQUEST_CODE_FOR_TEST_PAPER_QUESTION);
                }

                break;
            case R.id.ly_testpaper_custom:
                if(isNeedSetting){
                    Toast.makeText(getActivity(),"请设置教材版本",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intentTestPaperCustom=new Intent(getActivity(), TestPaperAssignFragmentActivity.class);
                    intentTestPaperCustom.putExtra("Type", REQUEST_CODE_FOR_TEST_PAPER_CUSTOM);
                    startActivityForResult(intentTestPaperCustom, REQUEST_CODE_FOR_TEST_PAPER_CUSTOM);
                }

                break;
            case R.id.ly_testpaper_holiday_winter:
                if(isNeedSetting){
                    Toast.makeText(getActivity(),"请设置教材版本",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intentTestPaperHolidayWinter=new Intent(getActivity(), TestPaperAssignFragmentActivity.class);
                    intentTestPaperHolidayWinter.putExtra("Type", REQUEST_CODE_FOR_TEST_PAPER_HOLIDAY_WINTER);
                    startActivityForResult(intentTestPaperHolidayWinter,REQUEST_CODE_FOR_TEST_PAPER_HOLIDAY_WINTER);
                }
                break;
        }
    }


    /**
     * Confirming starts the unit download through versionUnitSet. Cancelling does nothing, so
     * isNeedSetting stays true and the tiles stay blocked.
     */
    public void showConfirmDialog() {
        MaterialConfirmtDialogUtil.ConfirmListerner confirmListerner = new MaterialConfirmtDialogUtil.ConfirmListerner() {
            @Override
            public void onConfirm() {
                    versionUnitSet(SETTING_UNIT_COMPLETE);
            }

            @Override
            public void onCancel() {

            }
        };
        MaterialConfirmtDialogUtil.showDialog(getActivity(), "设置", "您还没有设置教材版本,想要设置么？", "取消", "确定", confirmListerner);
    }
    private void versionUnitSet(int what) {

        // The request body is a single-quoted, JSON-like string built by concatenation, carrying
        // the role id, the role type and state '2'.
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'," + "'state':'2'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // Stores the downloaded units through SettingManagerService and records a per-user
                // flag keyed by soleId plus IS_SETTING_UNIT_CLICkED. It returns a null Bundle.
                SettingManagerService.getInstance().insertTableFromJson(jsonObject.toString());
                SPUtils.put(getActivity(), RoleServ.getInstance().getSoleId() + "IS_SETTING_UNIT_CLICkED", true);
                return null;
            }
        };

        // The what argument is echoed back to weakRequestHandler. With SETTING_UNIT_COMPLETE that
        // message opens ChooseUnitVersionActivity.
        RequestUtil.getRequestWithResponse(weakRequestHandler, "userInfo/queryEngDictVerUnitsByJson", params, what, parseJsonListener);

    }

    private void showNeedSetting(){
        if(isNeedSetting){
            Toast.makeText(getActivity(),"请设置教材版本",Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * @param index         对应list数组索引
     * @param testPaperId   对应id
     * @param testPaperTitle 对应标题
     * @param titlePrex      对应显示文案前缀
     * @param txtControl     对应控件
     */
    private void addHomeWorkContentTestPager(int index, int testPaperId, String testPaperTitle, String titlePrex, TextView txtControl) {
        // Wraps the returned paper in a one-item list and appends it to the slot's existing beans.
        // No de-duplication is applied, so each accepted result adds one entry.
        List<HomeWorkBean> newList=new ArrayList<>();
        HomeWorkBean homeWorkBean=new HomeWorkBean();
        homeWorkBean.setId(testPaperId);
        homeWorkBean.setContent(testPaperTitle);
        newList.add(homeWorkBean);

        List<HomeWorkBean> rawList = new ArrayList<>();
        if (homeWorkListBeanList.get(index).getHomeWorkBeanList() != null) {
            rawList.addAll(homeWorkListBeanList.get(index).getHomeWorkBeanList());
        }
        rawList.addAll(newList);

        HomeWorkListBean homeWorkListBean = new HomeWorkListBean();
        homeWorkListBean.setHomeWorkBeanList(rawList);
        homeWorkListBean.setId(index);
        // Removing and re-inserting at the same index replaces the slot while keeping the list at
        // eleven entries in their positions.
        homeWorkListBeanList.remove(index);
        homeWorkListBeanList.add(index, homeWorkListBean);
        // The caption is "prefix\n已选" followed by the count in red; three papers show "课时练习\n已选3",
        // and the slot's name becomes "课时练习(3)".
        txtControl.setText(titlePrex+"\n已选");
        String number = "" + rawList.size();
        homeWorkListBean.setName(titlePrex+"(" + number + ")");
        SpannableString spannableString = new SpannableString(number);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.eng_red)), 0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtControl.append(spannableString);
    }

    /**
     * @param index         对应list数组索引
     * @param wordCellList  对应list数据
     * @param title         对应控件显示文案
     * @param titlePrex     对应作业名称前缀
     * @param txtControl    对应控件
     */
    private void addHomeWorkContentWord(int index, List<WordCell> wordCellList, String title, String titlePrex, TextView txtControl) {
        // The slot is removed before the new list is built and re-added at the same index
        // afterward. Between those steps the list has ten entries, so later slots are briefly
        // shifted down by one.
        List<HomeWorkBean> rawList = new ArrayList<>();
        if (homeWorkListBeanList.get(index).getHomeWorkBeanList() == null) {
            homeWorkListBeanList.remove(index);
        } else {
            rawList.addAll(homeWorkListBeanList.get(index).getHomeWorkBeanList());
            homeWorkListBeanList.remove(index);
        }
        for (WordCell wordCell : wordCellList) {
            HomeWorkBean homeWorkBean = new HomeWorkBean();
            homeWorkBean.setId(wordCell.getId());
            homeWorkBean.setContent(wordCell.getWordName());
            rawList.add(homeWorkBean);
        }
        // removeDuplicateWithOrder returns rawList itself, so the count below is the de-duplicated
        // size. For example, existing ids [1,2] plus returned ids [2,3] become [1,2,3], and the
        // tile shows 3.
        List<HomeWorkBean> resultList = removeDuplicateWithOrder(rawList);

        HomeWorkListBean homeWorkListBean = new HomeWorkListBean();
        homeWorkListBean.setHomeWorkBeanList(resultList);
        homeWorkListBean.setId(index);
        homeWorkListBeanList.add(index, homeWorkListBean);

        // Only the word follow-reading tile passes an empty title, and its caption is just "已选N"
        // because its label sits outside this TextView.
        if(title.length()>0){
            txtControl.setText(title+"\n已选");
        }else{
            txtControl.setText("已选");
        }

        String number = "" + rawList.size();
        homeWorkListBean.setName(titlePrex+"(" + number + ")");
        SpannableString spannableString = new SpannableString(number);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.eng_red)), 0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtControl.append(spannableString);

    }

    private void addHomeWorkLesson(int index, List<HomeWorkBean> homeWorkBeanList, String titlePrex, TextView txtControl) {
        // Concatenates the slot's existing beans with the returned ones, keeping any duplicates.
        // The tile caption is only "已选N", while the slot name carries the prefix, as in "课文朗读(N)".
        List<HomeWorkBean> rawList = new ArrayList<>();
        if (homeWorkListBeanList.get(index).getHomeWorkBeanList() != null) {
            rawList.addAll(homeWorkListBeanList.get(index).getHomeWorkBeanList());
        }
        rawList.addAll(homeWorkBeanList);
        HomeWorkListBean homeWorkListBean = new HomeWorkListBean();
        homeWorkListBean.setHomeWorkBeanList(rawList);
        homeWorkListBean.setId(index);
        homeWorkListBeanList.remove(index);
        homeWorkListBeanList.add(index, homeWorkListBean);

        txtControl.setText("已选");
        String number = "" + rawList.size();
        homeWorkListBean.setName(titlePrex+"(" + number + ")");
        SpannableString spannableString = new SpannableString(number);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.eng_red)), 0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtControl.append(spannableString);
    }
}
