/*
 * Runs a three-choice word quiz. It loads the exam items for the current unit, shows one item's
 * word in txtExplain and its three options in rbA, rbB and rbC, and colours the options as the
 * user answers. onActivityCreated looks up the views before it loads data, and every handler reads
 * the shared wordExamList and currentIndex. Picking the right option, or pressing the answer
 * button, marks that option with rightBg and the right icon. A wrong pick marks the chosen option
 * with wrongBg, and then displayCorrect marks the right one. Next clears the marks and moves
 * forward, while onUpdateData restarts from the first item.
 */
package com.tortator.translate;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseFragment;
import com.app.util.DisplayUtil;
import com.tortator.dao.bean.EngWordExam;
import com.tortator.service.SettingManagerService;
import com.tortator.service.WordManagerService;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Also implements UpdateTranslateDataListener, so any holder of this fragment can make it reload
 * the quiz through onUpdateData.
 */
public class EnglishFragmentWordEnglish extends BaseFragment implements UpdateTranslateDataListener{

    private TextView txtExplain;
    private TextView rbA;
    private TextView rbB;
    private TextView rbC;
    private ImageView imgA;
    private ImageView imgB;
    private ImageView imgC;
    private LinearLayout txtTip;
    private TextView txtNext;
    /**
     * Position of the shown item in wordExamList. It starts at 0. Next only raises it while a
     * later item exists, and onUpdateData resets it to 0.
     */
    private int currentIndex;
    /**
     * initData replaces this list on each load. It stays an empty list when the unit has no items,
     * or when fetching throws before the assignment.
     */
    private List<EngWordExam> wordExamList;
    /**
     * Each use parses these hex strings with Color.parseColor. White is the text colour of a
     * marked option, and colorBlack is the idle text colour.
     */
    private String colorWhite="#ffffff";
    private String colorGreen="#3cad6b";
    private String colorRed="#fd3f3f";
    private String colorBlack="#666666";
    /**
     * All three drawables are built once, when the fragment is constructed, and the same instances
     * are shared by the options. normalBg passes a 0.5dp width and a grey colour where wrongBg and
     * rightBg pass zeros.
     */
    private Drawable wrongBg=SelectorUtil.getDrawable(DisplayUtil.dip2px(4), Color.parseColor("#f96650"),0,0);
    private Drawable normalBg=SelectorUtil.getDrawable(DisplayUtil.dip2px(4), Color.parseColor("#ffffff"),DisplayUtil.dip2px(0.5f), Color.parseColor("#d0d7d9"));
    private Drawable rightBg=SelectorUtil.getDrawable(DisplayUtil.dip2px(4), Color.parseColor("#3cad6b"),0,0);
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View parentView = inflater.inflate(R.layout.en_fragment_tab_chinatoenglish, container, false);
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before initData, because initData writes text into the views that
        // initView looks up.
        initView();
        initData();

    }
    public void initView() {

        txtExplain = (TextView)getView().findViewById(R.id.txt_explain);
        rbA = (TextView)getView().findViewById(R.id.rb_a);
        rbB = (TextView)getView().findViewById(R.id.rb_b);
        rbC = (TextView)getView().findViewById(R.id.rb_c);
        imgA = (ImageView) getView().findViewById(R.id.arowimage);
        imgB = (ImageView) getView().findViewById(R.id.browimage);
        imgC= (ImageView) getView().findViewById(R.id.crowimage);
        txtTip = (LinearLayout)getView().findViewById(R.id.btn_answer);
        txtNext = (TextView)getView().findViewById(R.id.txt_next);



        // The answer button reveals the current item's correct option. The bounds check keeps Tip
        // from reading an index outside the list.
        txtTip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(wordExamList.size()==0){
                    Toast.makeText(getActivity(), "本节没有单词", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(wordExamList!=null&&wordExamList.size()>0&&currentIndex>=0&&currentIndex<wordExamList.size())
                Tip(wordExamList.get(currentIndex).getAnswer());
            }

        });

        txtNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(wordExamList.size()==0){
                    Toast.makeText(getActivity(), "本节没有单词", Toast.LENGTH_SHORT).show();
                    return;
                }
                Next();
            }

        });

        // If answer "C" is wrong for a pick of A, then A turns white on wrongBg with the wrong
        // icon, displayCorrect marks C, and B (neither picked nor right) is reset to its idle
        // look. That reset clears any earlier mark on B. If the answer is none of A, B or C,
        // displayCorrect returns "" and C is the one reset.
        rbA.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if(wordExamList.size()==0){
                    Toast.makeText(getActivity(), "本节没有单词", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("A".equals(wordExamList.get(currentIndex).getAnswer())) {
                    Tip(wordExamList.get(currentIndex).getAnswer());
                } else{
                    rbA.setTextColor(Color.parseColor(colorWhite));
                    rbA.setBackgroundDrawable(wrongBg);
                    imgA.setImageResource(R.drawable.en_wordexercise_wrong);
                    imgA.setVisibility(View.VISIBLE);
                   String corret= displayCorrect();
                    if(corret.equals("C")){
                        rbB.setTextColor(Color.parseColor(colorBlack));
                        rbB.setBackgroundDrawable(normalBg);
                        imgB.setVisibility(View.INVISIBLE);
                    }else{
                        rbC.setTextColor(Color.parseColor(colorBlack));
                        rbC.setBackgroundDrawable(normalBg);
                        imgC.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Same pattern for option B. An answer of "C" resets A to idle; any other answer,
        // including "", resets C.
        rbB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(wordExamList.size()==0){
                    Toast.makeText(getActivity(), "本节没有单词", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("B".equals(wordExamList.get(currentIndex).getAnswer())) {
                    Tip(wordExamList.get(currentIndex).getAnswer());
                } else{
                    rbB.setTextColor(Color.parseColor(colorWhite));
                    rbB.setBackgroundDrawable(wrongBg);
                    imgB.setImageResource(R.drawable.en_wordexercise_wrong);
                    imgB.setVisibility(View.VISIBLE);
                    String corre= displayCorrect();
                    if(corre.equals("C")){
                        rbA.setTextColor(Color.parseColor(colorBlack));
                        rbA.setBackgroundDrawable(normalBg);
                        imgA.setVisibility(View.INVISIBLE);
                    }else{
                        rbC.setTextColor(Color.parseColor(colorBlack));
                        rbC.setBackgroundDrawable(normalBg);
                        imgC.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Same pattern for option C. An answer of "B" resets A to idle; any other answer,
        // including "", resets B.
        rbC.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if(wordExamList.size()==0){
                    Toast.makeText(getActivity(), "本节没有单词", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("C".equals(wordExamList.get(currentIndex).getAnswer())) {
                    Tip(wordExamList.get(currentIndex).getAnswer());
                } else{
                    rbC.setTextColor(Color.parseColor(colorWhite));
                    rbC.setBackgroundDrawable(wrongBg);
                    imgC.setImageResource(R.drawable.en_wordexercise_wrong);
                    imgC.setVisibility(View.VISIBLE);
                    String correct=displayCorrect();
                    if(correct.equals("B")){
                        rbA.setTextColor(Color.parseColor(colorBlack));
                        rbA.setBackgroundDrawable(normalBg);
                        imgA.setVisibility(View.INVISIBLE);
                    }else{
                        rbB.setTextColor(Color.parseColor(colorBlack));
                        rbB.setBackgroundDrawable(normalBg);
                        imgB.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });


    }
    // Highlights the correct option and returns its letter, or "" if none matches.
    public String displayCorrect(){
        // Unlike Tip, this method does not clear the other options first, so the wrong mark the
        // caller just set stays visible beside the right one.
        if ("A".equals(wordExamList.get(currentIndex).getAnswer())) {
            rbA.setTextColor(Color.parseColor(colorWhite));
            rbA.setBackgroundDrawable(rightBg);
            imgA.setImageResource(R.drawable.en_wordexercise_right);
            imgA.setVisibility(View.VISIBLE);
            return "A";
        }else if ("B".equals(wordExamList.get(currentIndex).getAnswer())) {
            rbB.setTextColor(Color.parseColor(colorWhite));
            rbB.setBackgroundDrawable(rightBg);
            imgB.setImageResource(R.drawable.en_wordexercise_right);
            imgB.setVisibility(View.VISIBLE);
            return "B";
        }else if ("C".equals(wordExamList.get(currentIndex).getAnswer())) {
            rbC.setTextColor(Color.parseColor(colorWhite));
            rbC.setBackgroundDrawable(rightBg);
            imgC.setImageResource(R.drawable.en_wordexercise_right);
            imgC.setVisibility(View.VISIBLE);
            return "C";
        } else {
            return "";
        }
    }
    public void initData() {
        // When the activity is finishing, the method returns early and touches no views.
        if (getActivity().isFinishing()) return;
        clearState();
        // The list starts empty, so if reading the unit or the list throws, the handlers see size
        // 0 and show the no-words toast instead of indexing.
        wordExamList = new ArrayList<EngWordExam>();
        try {
            // The unit comes from the SettingManagerService singleton, so a reload picks up
            // whichever unit is current at that moment.
            int unitId= SettingManagerService.getInstance().getCurrentUnit().getId();
            wordExamList = new WordManagerService().getEngWordExamEnList(unitId);
            if(wordExamList.size()==0) {
                txtExplain.setText("");
                rbA.setText("");
                rbB.setText("");
                rbC.setText("");
                Toast.makeText(getActivity(), "本节没有单词", Toast.LENGTH_SHORT).show();
            }else{
                // The method shows the item at currentIndex without resetting it. The field is 0
                // on first load, and onUpdateData sets it to 0 before calling.
                txtExplain.setText(wordExamList.get(currentIndex).getWordName());
                rbA.setText(wordExamList.get(currentIndex).getA());
                rbB.setText(wordExamList.get(currentIndex).getB());
                rbC.setText(wordExamList.get(currentIndex).getC());
            }
        } catch (Exception e) {
            // Failures are only logged, and the option views keep whatever text they showed
            // before.
            e.printStackTrace();
        }
        if(wordExamList!=null)
            wordExamList.size();
    }
    public void Next() {
        // Clearing first removes any marks left on the previous item before new text is shown.
        clearState();
        // The index only advances while a later item exists, so on the last item it stays put and
        // the same item is redrawn. For example, with size 3, index 1 moves to 2.
        if ((currentIndex + 1) < wordExamList.size()) {
            currentIndex = currentIndex + 1;
        }
        if ((currentIndex) < wordExamList.size() && currentIndex>=0) {
            txtExplain.setText(wordExamList.get(currentIndex).getWordName());
            rbA.setText(wordExamList.get(currentIndex).getA());
            rbB.setText(wordExamList.get(currentIndex).getB());
            rbC.setText(wordExamList.get(currentIndex).getC());
        }
        // The finished toast fires whenever the shown item is the last one. With size 3 and index
        // 2, the check is 2+1==3. Pressing Next again shows it again, and a one-item list shows it
        // on the first press.
        if ((currentIndex + 1) == wordExamList.size()) {
            Toast.makeText(getActivity(), "恭喜你,本节单词已学完", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Restores the idle look of all three options. The icons become INVISIBLE rather than GONE, so
     * they keep their layout space and the options do not shift.
     */
    private void clearState(){
        if (getActivity().isFinishing()) return;
        rbA.setTextColor(Color.parseColor(colorBlack));
        rbB.setTextColor(Color.parseColor(colorBlack));
        rbC.setTextColor(Color.parseColor(colorBlack));
        rbA.setBackgroundDrawable(normalBg);
        rbB.setBackgroundDrawable(normalBg);
        rbC.setBackgroundDrawable(normalBg);
        imgA.setVisibility(View.INVISIBLE);
        imgB.setVisibility(View.INVISIBLE);
        imgC.setVisibility(View.INVISIBLE);
    }
    /**
     * Clearing first wipes a wrong mark from an earlier pick, so only the right option stays
     * marked. A tip other than "A", "B" or "C" leaves every view untouched.
     */
    private void Tip(String tip) {
        if ("A".equals(tip)) {
            clearState();
            rbA.setTextColor(Color.parseColor(colorWhite));
            rbA.setBackgroundDrawable(rightBg);
            imgA.setImageResource(R.drawable.en_wordexercise_right);
            imgA.setVisibility(View.VISIBLE);
        }else if ("B".equals(tip)) {
            clearState();
            rbB.setTextColor(Color.parseColor(colorWhite));
            rbB.setBackgroundDrawable(rightBg);
            imgB.setImageResource(R.drawable.en_wordexercise_right);
            imgB.setVisibility(View.VISIBLE);
        }else if ("C".equals(tip)) {
            clearState();
            rbC.setTextColor(Color.parseColor(colorWhite));
            rbC.setBackgroundDrawable(rightBg);
            imgC.setImageResource(R.drawable.en_wordexercise_right);
            imgC.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onUpdateData() {
        // getActivity is null once the fragment is detached, so the guard runs before any view is
        // touched.
        if(getActivity()==null||getActivity().isFinishing())return;
        // The index is reset before initData, because initData shows the item at currentIndex.
        currentIndex=0;
        clearState();
        initData();

    }

}
