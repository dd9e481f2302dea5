/*
 * Runs a three-option word quiz: it shows one item's explanation text and options A, B and C,
 * taken from the exam list for the unit currently selected in the settings. Once the activity
 * exists, initView looks up the widgets and wires the click handlers, and initData loads the list
 * and shows the item at currentIndex. Next moves that index forward, and onUpdateData resets it to
 * zero and reloads. All handlers share wordExamList and currentIndex, and they restyle each
 * option's text colour, background and marker icon through clearState, Tip and displayCorrect.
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

public class EnglishFragmentWordChina extends BaseFragment implements UpdateTranslateDataListener {
    private  String COLOR_WHITE = "#ffffff";
    private  String COLOR_GREEN = "#3cad6b";
    private  String COLOR_RED = "#fd3f3f";
    private  String COLOR_BLACK = "#666666";
    /**
     * The three option backgrounds are built once per fragment. The same instance is assigned to
     * whichever option is currently in the wrong, normal or right state.
     */
    private Drawable BG_WRONG = SelectorUtil.getDrawable(DisplayUtil.dip2px(4), Color.parseColor("#f96650"), 0, 0);
    private Drawable BG_NORMAL = SelectorUtil.getDrawable(DisplayUtil.dip2px(4), Color.parseColor("#ffffff"), DisplayUtil.dip2px(0.5f), Color.parseColor("#d0d7d9"));
    private Drawable BG_RIGHT = SelectorUtil.getDrawable(DisplayUtil.dip2px(4), Color.parseColor("#3cad6b"), 0, 0);

    private TextView txtExplain, rbA, rbB, rbC, txtNext;
    private ImageView imgA, imgB, imgC;
    private LinearLayout txtTip;
    //词库。
    private List<EngWordExam> wordExamList;
    //当前显示的索引。
    private int currentIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; widget lookup waits for onActivityCreated, because initView
        // relies on getView() returning this root.
        View rootView = inflater.inflate(R.layout.en_fragment_tab_chinatoenglish, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before initData, since initData writes to the option views that
        // initView looks up.
        initView();
        initData();
    }

    public void initView() {

        txtExplain = (TextView) getView().findViewById(R.id.txt_explain);//单词的内容
        rbA = (TextView) getView().findViewById(R.id.rb_a);//单词的答案A
        rbB = (TextView) getView().findViewById(R.id.rb_b);//单词的答案B
        rbC = (TextView) getView().findViewById(R.id.rb_c);//单词的答案C

        imgA = (ImageView) getView().findViewById(R.id.arowimage);//指向答案A
        imgB = (ImageView) getView().findViewById(R.id.browimage);//指向答案B
        imgC = (ImageView) getView().findViewById(R.id.crowimage);//指向答案C

        txtTip = (LinearLayout) getView().findViewById(R.id.btn_answer);//给出答案
        txtNext = (TextView) getView().findViewById(R.id.txt_next);//下一个单词
// 显示答案
        txtTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler checks for an empty list first, so get(currentIndex) is never
                // reached when the unit has no words; the user only sees the toast.
                if (wordExamList.size() == 0) {

                    Toast.makeText(getActivity(), "本节没有单词", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Bounds-checks currentIndex before reading the answer, so a tap with an
                // out-of-range index does nothing.
                if (wordExamList != null && wordExamList.size() > 0
                        && currentIndex >= 0
                        && currentIndex < wordExamList.size()) {
                    Tip(wordExamList.get(currentIndex).getAnswer());
                }
            }
        });

// 下一个单词
        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordExamList.size() == 0) {

                    Toast.makeText(getActivity(), "本节没有单词", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Next itself clears the old highlighting, so this handler only guards the empty
                // case.
                Next();
            }
        });

        // 选择A答案
        rbA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordExamList.size() == 0) {

                    Toast.makeText(getActivity(), "本节没有单词", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A correct tap shows the same highlighting as the answer button. A wrong tap
                // marks A red with the wrong icon, and displayCorrect turns the right option
                // green.
                if ("A".equals(wordExamList.get(currentIndex).getAnswer())) {
                    Tip(wordExamList.get(currentIndex).getAnswer());
                } else {
                    rbA.setTextColor(Color.parseColor(COLOR_WHITE));
                    rbA.setBackgroundDrawable(BG_WRONG);
                    imgA.setImageResource(R.drawable.en_wordexercise_wrong);
                    imgA.setVisibility(View.VISIBLE);
                    // displayCorrect returns the correct letter, which leaves one option that is
                    // neither tapped nor correct, and that option is reset to normal. Example:
                    // answer B, tap A → A red, B green, C cleared, which also removes a red mark C
                    // kept from an earlier wrong tap. If the answer is not A, B or C,
                    // displayCorrect returns an empty string and C is the option reset.
                    if (displayCorrect().equals("C")) {
                        rbB.setTextColor(Color.parseColor(COLOR_BLACK));
                        rbB.setBackgroundDrawable(BG_NORMAL);
                        imgB.setVisibility(View.INVISIBLE);
                    } else {
                        rbC.setTextColor(Color.parseColor(COLOR_BLACK));
                        rbC.setBackgroundDrawable(BG_NORMAL);
                        imgC.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
// 选择B答案
        rbB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordExamList.size() == 0) {

                    Toast.makeText(getActivity(), "本节没有单词", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("B".equals(wordExamList.get(currentIndex).getAnswer())) {
                    Tip(wordExamList.get(currentIndex).getAnswer());
                } else {
                    rbB.setTextColor(Color.parseColor(COLOR_WHITE));
                    rbB.setBackgroundDrawable(BG_WRONG);
                    imgB.setImageResource(R.drawable.en_wordexercise_wrong);
                    imgB.setVisibility(View.VISIBLE);
                    // Same scheme for a wrong tap on B: if C is correct, A is reset; otherwise C
                    // is reset.
                    if (displayCorrect().equals("C")) {
                        rbA.setTextColor(Color.parseColor(COLOR_BLACK));
                        rbA.setBackgroundDrawable(BG_NORMAL);
                        imgA.setVisibility(View.INVISIBLE);
                    } else {
                        rbC.setTextColor(Color.parseColor(COLOR_BLACK));
                        rbC.setBackgroundDrawable(BG_NORMAL);
                        imgC.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
// 选择C答案
        rbC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordExamList.size() == 0) {

                    Toast.makeText(getActivity(), "本节没有单词", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("C".equals(wordExamList.get(currentIndex).getAnswer())) {
                    Tip(wordExamList.get(currentIndex).getAnswer());
                } else {
                    rbC.setTextColor(Color.parseColor(COLOR_WHITE));
                    rbC.setBackgroundDrawable(BG_WRONG);
                    imgC.setImageResource(R.drawable.en_wordexercise_wrong);
                    imgC.setVisibility(View.VISIBLE);
                    // For a wrong tap on C the leftover option is A when B is correct, and B
                    // otherwise, including when the answer is none of the three letters.
                    if (displayCorrect().equals("B")) {
                        rbA.setTextColor(Color.parseColor(COLOR_BLACK));
                        rbA.setBackgroundDrawable(BG_NORMAL);
                        imgA.setVisibility(View.INVISIBLE);
                    } else {
                        rbB.setTextColor(Color.parseColor(COLOR_BLACK));
                        rbB.setBackgroundDrawable(BG_NORMAL);
                        imgB.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 显示正确答案
     *
     * @return 正确答案的选项
     */
    public String displayCorrect() {
        // Unlike Tip, this does not call clearState first, so a wrong mark the caller has just set
        // on another option stays visible next to the green one.
        if ("A".equals(wordExamList.get(currentIndex).getAnswer())) {
            rbA.setTextColor(Color.parseColor(COLOR_WHITE));
            rbA.setBackgroundDrawable(BG_RIGHT);
            imgA.setImageResource(R.drawable.en_wordexercise_right);
            imgA.setVisibility(View.VISIBLE);
            return "A";
        } else if ("B".equals(wordExamList.get(currentIndex).getAnswer())) {
            rbB.setTextColor(Color.parseColor(COLOR_WHITE));
            rbB.setBackgroundDrawable(BG_RIGHT);
            imgB.setImageResource(R.drawable.en_wordexercise_right);
            imgB.setVisibility(View.VISIBLE);
            return "B";
        } else if ("C".equals(wordExamList.get(currentIndex).getAnswer())) {
            rbC.setTextColor(Color.parseColor(COLOR_WHITE));
            rbC.setBackgroundDrawable(BG_RIGHT);
            imgC.setImageResource(R.drawable.en_wordexercise_right);
            imgC.setVisibility(View.VISIBLE);
            return "C";
        }
        // An answer that is not exactly "A", "B" or "C" highlights nothing. The empty result then
        // sends every caller down its else branch.
        return "";

    }

    /**
     * 加载默认数据
     */
    public void initData() {
        // initData returns without touching any view while the host activity is finishing.
        if(getActivity().isFinishing())
            return;
        // 清空所有选择项里面的东西
        clearState();
        // An empty list is assigned before the load. If the lookup below throws, the click
        // handlers then see size 0 and show the toast instead of indexing.
        wordExamList = new ArrayList<EngWordExam>();

        try {
            // 从默认的设置中找到Unit_ID
            int nUnitID = SettingManagerService.getInstance().getCurrentUnit().getId();
            // The load uses the current unit's id from the settings service; the list order
            // decides the order in which Next shows the words.
            wordExamList = new WordManagerService().getEngWordExamCnList(nUnitID);
            // With no words, it blanks the explanation and the three options so that text from a
            // previous unit does not stay on screen.
            if (wordExamList.size() == 0) {
                txtExplain.setText("");
                rbA.setText("");
                rbB.setText("");
                rbC.setText("");
                Toast.makeText(getActivity(), "本节没有单词", Toast.LENGTH_SHORT).show();
                return;
            }
            // Shows the item at currentIndex rather than item 0, so callers that reload must reset
            // the index first, as onUpdateData does.
            txtExplain.setText(wordExamList.get(currentIndex).getWordExplain());
            rbA.setText(wordExamList.get(currentIndex).getA());
            rbB.setText(wordExamList.get(currentIndex).getB());
            rbC.setText(wordExamList.get(currentIndex).getC());
        } catch (Exception e) {
            // A failed load is only printed; the screen keeps whatever state clearState and the
            // earlier steps left.
            e.printStackTrace();
        }
        if (wordExamList != null)
            wordExamList.size();
    }


    /**
     * 显示下一个单词
     */
    public void Next() {
        clearState();
        // The index stops at the last item. With 3 words and index 2, 3 < 3 is false, so the index
        // stays 2 and that item is shown again.
        if (currentIndex + 1 < wordExamList.size())
            currentIndex++;
        // Re-displays the current item even when the index did not move, which also refreshes the
        // texts after clearState.
        if (currentIndex < wordExamList.size() && currentIndex >= 0) {
            txtExplain.setText(wordExamList.get(currentIndex).getWordExplain());
            rbA.setText(wordExamList.get(currentIndex).getA());
            rbB.setText(wordExamList.get(currentIndex).getB());
            rbC.setText(wordExamList.get(currentIndex).getC());
        }
        // The toast fires whenever the last item is shown. With 3 words it appears on reaching
        // index 2 and again on every later tap, because the index stays at 2.
        if (currentIndex + 1 == wordExamList.size())
            Toast.makeText(getActivity(), "恭喜你,本节单词已学完", Toast.LENGTH_SHORT).show();
    }


    /**
     * 清空所有选择的状态
     */
    private void clearState() {
        // Same finishing-activity guard as initData. Tip, Next and initData all reach their view
        // updates through here.
        if(getActivity().isFinishing())
            return;
        rbA.setTextColor(Color.parseColor(COLOR_BLACK));
        rbB.setTextColor(Color.parseColor(COLOR_BLACK));
        rbC.setTextColor(Color.parseColor(COLOR_BLACK));
        rbA.setBackgroundDrawable(BG_NORMAL);
        rbB.setBackgroundDrawable(BG_NORMAL);
        rbC.setBackgroundDrawable(BG_NORMAL);
        imgA.setVisibility(View.INVISIBLE);
        imgB.setVisibility(View.INVISIBLE);
        imgC.setVisibility(View.INVISIBLE);

    }


    /**
     * 高亮显示正确答案
     *
     * @param answer 正确答案的选项
     */
    private void Tip(String answer) {
        // clearState runs only inside a matching branch, so an answer other than "A", "B" or "C"
        // leaves the current highlighting unchanged. Otherwise earlier wrong marks are wiped and
        // only the correct option shows green.
        if ("A".equals(answer)) {
            clearState();
            rbA.setTextColor(Color.parseColor(COLOR_WHITE));
            rbA.setBackgroundDrawable(BG_RIGHT);
            imgA.setImageResource(R.drawable.en_wordexercise_right);
            imgA.setVisibility(View.VISIBLE);
        } else if ("B".equals(answer)) {
            clearState();
            rbB.setTextColor(Color.parseColor(COLOR_WHITE));
            rbB.setBackgroundDrawable(BG_RIGHT);
            imgB.setImageResource(R.drawable.en_wordexercise_right);
            imgB.setVisibility(View.VISIBLE);
        } else if ("C".equals(answer)) {
            clearState();
            rbC.setTextColor(Color.parseColor(COLOR_WHITE));
            rbC.setBackgroundDrawable(BG_RIGHT);
            imgC.setImageResource(R.drawable.en_wordexercise_right);
            imgC.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onUpdateData() {
        // The data can be refreshed from outside after the fragment has detached, so a null or
        // finishing activity skips the reload entirely.
        if(getActivity() == null || getActivity().isFinishing()) return;
        // 重新刷新数据
        currentIndex = 0;

        // The options return to their normal look before reloading. This also happens when
        // initData then loads an empty list.
        clearState();

        // The index was reset to 0 just above, so this shows the first item of the newly loaded
        // list and never an index left over from a longer earlier list.
        initData();


    }
}
