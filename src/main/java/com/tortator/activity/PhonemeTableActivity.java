/*
 * Shows an English phonetic symbol table as two grids, one for vowels and one for consonants,
 * filled from one server request, and plays a symbol's audio when its cell is tapped. onCreate
 * sets up the navigation bar, then initView binds the views, and initData creates the lists and
 * adapters and calls getPhomeTable. That method's parser packs the vowel and consonant arrays into
 * a Bundle under "List" and "ListTwo". handlerRequestResult unpacks that Bundle into the two
 * accumulation lists and calls addPHonemeVowel and addPHonemeConsonant, which lay the symbols out
 * column by column inside the list objects the adapters already hold. Each grid keeps at most one
 * selected entry, set by its click listener.
 */
package com.tortator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.autowrap.linearlayout.PhonicGridView;
import com.gartatra.util.JsonHelper;
import com.tortator.adapter.PhonemeTableGridViewAdapter;
import com.tortator.bean.EngPhoneticGroup;
import com.tortator.bean.EngPhoneticSymbols;
import com.tortator.core.RequestUtil;
import com.tortator.service.MediaPlay;
import com.tortator.util.SelectorUtil;
import com.google.gson.reflect.TypeToken;
import com.altavio.youxuetong.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 音标表
 */
public class PhonemeTableActivity extends BaseActivity {

    /**
     * Message code that the completion branch in handlerRequestResult switches on; it must differ
     * from the 100 code used for the loading state.
     */
    private static final int PHONEMETABLE_COMPLETE = 1;

    /**
     * Passed to RequestUtil.getRequestData so that request results come back through
     * handlerRequestResult on this activity.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private PhonicGridView myGridView;
    private PhonicGridView myConGridView;
    private MediaPlay mediaPlay;
    /**
     * Display lists bound to the two adapters; the addPHoneme methods change these same instances
     * in place, so reassigning them after initData would detach them from the grids.
     */
    private List<EngPhoneticSymbols> engPhoneticSymbolses;
    private List<EngPhoneticSymbols> engPhoneticConSymbolses;
    /**
     * Raw symbols from the response, collected with addAll; the layout methods group these by
     * classid.
     */
    private List<EngPhoneticSymbols> engPhoneticSymbolsesAll;
    private List<EngPhoneticSymbols> engPhoneticConSymbolsesAll;
    private PhonemeTableGridViewAdapter phonemeTableGridViewAdapter;    //元音表格适配器
    private PhonemeTableGridViewAdapter phonemeTableConGridViewAdapter;    //辅音表格适配器
    private TextView txtTest;

    /**
     * Class ids placed as vowel grid columns in this order, so classid 10 fills the column under
     * the first header label; phoneGroupTwo does the same with 5 to 9 for the five consonant
     * columns.
     */
    private int[] phoneGroupOne = {10, 11, 12, 13};
    private int[] phoneGroupTwo = {5, 6, 7, 8, 9};

    @Override
    protected void handlerRequestResult(android.os.Message message) {
        super.handlerRequestResult(message);
        switch (message.what) {
            // Loading-state message: an obj of 1 opens the progress dialog and any other value
            // does nothing; obj must be an Integer or the cast throws.
            case 100:
                int code = (Integer) message.obj;

                if (code == 1) {
                    RequestUtil.showDialog(this, "正在加载数据...");
                }
                break;
            case PHONEMETABLE_COMPLETE:
                Bundle bundleComp = message.getData();
                // These keys match those written by the parser in getPhomeTable; a missing list
                // comes back null and that grid is skipped.
                List<EngPhoneticSymbols> engPhoneticSymbolses = (List<EngPhoneticSymbols>) bundleComp.get("List");
                List<EngPhoneticSymbols> engPhoneticConSymbolses1 = (List<EngPhoneticSymbols>) bundleComp.get("ListTwo");
                //元音
                if (engPhoneticSymbolses != null) {
                    engPhoneticSymbolsesAll.addAll(engPhoneticSymbolses);
                    addPHonemeVowel();
                }
                //辅音
                if (engPhoneticConSymbolses1 != null) {
                    engPhoneticConSymbolsesAll.addAll(engPhoneticConSymbolses1);
                    addPHonemeConsonant();
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.en_activity_phonemetable_gridview);
        //顶部导航栏
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getTitleTextView().setText("");
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhonemeTableActivity.this.finish();
            }
        });
        topNavigationBar.getTitleTextView().setText("音标表");
        // initView must run before initData, which attaches adapters to the grid views that
        // initView looks up; both must also run before the listener setup below, which uses
        // myGridView.
        initView();
        initData();

        //点击播放音频
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Ignores positions past the end of the list, which stays empty until the response
                // has been laid out.
                if (position < engPhoneticSymbolses.size()) {
                    // Only entries whose pronouncevideo is non-blank react; their voicecode is
                    // what gets passed as the media URL.
                    if (!StringUtils.isBlank(engPhoneticSymbolses.get(position).getPronouncevideo())) {
                        mediaPlay.setMediaUrl(PhonemeTableActivity.this, engPhoneticSymbolses.get(position).getVoicecode());
                        mediaPlay.playMedia();
                        // Clears every flag first so that only the tapped cell stays selected; the
                        // adapter refresh then redraws the highlight.
                        for (EngPhoneticSymbols symbols : engPhoneticSymbolses) {
                            symbols.setSelected(false);
                        }
                        engPhoneticSymbolses.get(position).setSelected(true);
                        if (phonemeTableGridViewAdapter != null) {
                            phonemeTableGridViewAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        });
        //點擊播放音频
        myConGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Same behaviour as the vowel grid, applied to the consonant list and its adapter.
                if (position < engPhoneticConSymbolses.size()) {
                    if (!StringUtils.isBlank(engPhoneticConSymbolses.get(position).getPronouncevideo())) {
                        mediaPlay.setMediaUrl(PhonemeTableActivity.this, engPhoneticConSymbolses.get(position).getVoicecode());
                        mediaPlay.playMedia();
                        for (EngPhoneticSymbols symbols : engPhoneticConSymbolses) {
                            symbols.setSelected(false);
                        }
                        engPhoneticConSymbolses.get(position).setSelected(true);
                        if (phonemeTableConGridViewAdapter != null) {
                            phonemeTableConGridViewAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        });

    }

    private void initView() {
        myGridView = (PhonicGridView) findViewById(R.id.grid_view_vowel);
        myConGridView = (PhonicGridView) findViewById(R.id.grid_view_constant);
        // The four label views get the same background, built from the whitesmoke and reply_bkg
        // colours and a 0.5 dp value.
        findViewById(R.id.txt_vowel).setBackgroundDrawable(SelectorUtil.getDrawable(0, ContextCompat.getColor(this, R.color.whitesmoke), DisplayUtil.dip2px(0.5f), ContextCompat.getColor(this, R.color.reply_bkg)));
        findViewById(R.id.txt_vowel_s).setBackgroundDrawable(SelectorUtil.getDrawable(0, ContextCompat.getColor(this, R.color.whitesmoke), DisplayUtil.dip2px(0.5f), ContextCompat.getColor(this, R.color.reply_bkg)));
        findViewById(R.id.txt_vowel_d).setBackgroundDrawable(SelectorUtil.getDrawable(0, ContextCompat.getColor(this, R.color.whitesmoke), DisplayUtil.dip2px(0.5f), ContextCompat.getColor(this, R.color.reply_bkg)));
        findViewById(R.id.txt_con).setBackgroundDrawable(SelectorUtil.getDrawable(0, ContextCompat.getColor(this, R.color.whitesmoke), DisplayUtil.dip2px(0.5f), ContextCompat.getColor(this, R.color.reply_bkg)));
        txtTest = (TextView) findViewById(R.id.txt_test);
        txtTest.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(4)));
        txtTest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens PhoneticWebActivity with a title, pid 0 and type 4 as extras; the
                // receiving screen decides what those values select.
                Intent intent = new Intent(PhonemeTableActivity.this, PhoneticWebActivity.class);
                intent.putExtra("title", "综合检测");
                intent.putExtra("pid", 0);
                intent.putExtra("type", 4);
                PhonemeTableActivity.this.startActivity(intent);
            }
        });
    }

    private void initData() {
        mediaPlay = new MediaPlay();
        engPhoneticSymbolses = new ArrayList<EngPhoneticSymbols>();
        engPhoneticConSymbolses = new ArrayList<EngPhoneticSymbols>();

        engPhoneticSymbolsesAll = new ArrayList<EngPhoneticSymbols>();
        engPhoneticConSymbolsesAll = new ArrayList<EngPhoneticSymbols>();
        // Page index 1 is passed straight through to RequestUtil.getRequestData.
        getPhomeTable(1);
        // The adapters wrap the list objects themselves, so the later in-place filling done by
        // addPHonemeVowel and addPHonemeConsonant shows up after notifyDataSetChanged.
        phonemeTableGridViewAdapter = new PhonemeTableGridViewAdapter(this, engPhoneticSymbolses);
        phonemeTableConGridViewAdapter = new PhonemeTableGridViewAdapter(this, engPhoneticConSymbolses);
        // Type 1 marks the vowel adapter and type 2 the consonant adapter.
        phonemeTableGridViewAdapter.setType(1);
        phonemeTableConGridViewAdapter.setType(2);
        //DM会获取到手机的屏幕具体信息
        DisplayMetrics dm = new DisplayMetrics();
        //获取手机屏幕
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //按屏幕宽度设置表格
        phonemeTableGridViewAdapter.setScreenWidth(dm.widthPixels);
        phonemeTableConGridViewAdapter.setScreenWidth(dm.widthPixels);
        myGridView.setAdapter(phonemeTableGridViewAdapter);
        myConGridView.setAdapter(phonemeTableConGridViewAdapter);
        phonemeTableGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * 读取接口数据   音标表
     */
    public void getPhomeTable(int pageindex) {

        // Runs on the JSON response; without a groupVowel key it returns null instead of a Bundle.
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                if (jsonObject.has("groupVowel")) {
                    List<EngPhoneticSymbols> engPhoneticSymbolses = JsonHelper.jsonToList(jsonObject.getString("groupVowel"), new TypeToken<ArrayList<EngPhoneticSymbols>>() {
                    }.getType());
                    // groupConsonant is read only when groupVowel is present; getString throws if
                    // the key is missing, and the exception propagates out of onParse.
                    List<EngPhoneticSymbols> lists = JsonHelper.jsonToList(jsonObject.getString("groupConsonant"), new TypeToken<ArrayList<EngPhoneticSymbols>>() {
                    }.getType());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("List", (Serializable) engPhoneticSymbolses);

                    bundle.putSerializable("ListTwo", (Serializable) lists);
                    return bundle;
                }
                return null;
            }
        };

        // The result is delivered to weakRequestHandler rather than returned; the path and the
        // empty string are passed through unchanged.
        RequestUtil.getRequestData(weakRequestHandler, "ttl/phoneme/groupfind", "", pageindex, listener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void addPHonemeVowel() {

        // Builds a grid of 4 columns by 8 rows: 32 blank entries are inserted at the front, row 0
        // holds the four header labels and rows 1 to 7 hold symbols.
        for (int i = 0; i < 32; i++) {
            EngPhoneticSymbols symbols = new EngPhoneticSymbols();
            engPhoneticSymbolses.add(i, symbols);
        }
        //标题
        EngPhoneticSymbols symbols = new EngPhoneticSymbols();
        symbols.setPhoneticsymbols("长元音");
        // Removing and then adding at the same index replaces the placeholder, so the list length
        // stays the same.
        engPhoneticSymbolses.remove(0);
        engPhoneticSymbolses.add(0, symbols);
        EngPhoneticSymbols symbols1 = new EngPhoneticSymbols();
        symbols1.setPhoneticsymbols("短元音");
        engPhoneticSymbolses.remove(1);
        engPhoneticSymbolses.add(1, symbols1);
        EngPhoneticSymbols symbols2 = new EngPhoneticSymbols();
        symbols2.setPhoneticsymbols("合口");
        engPhoneticSymbolses.remove(2);
        engPhoneticSymbolses.add(2, symbols2);
        EngPhoneticSymbols symbols3 = new EngPhoneticSymbols();
        symbols3.setPhoneticsymbols("集中");
        engPhoneticSymbolses.remove(3);
        engPhoneticSymbolses.add(3, symbols3);
        List<EngPhoneticGroup> list = new ArrayList<EngPhoneticGroup>();

        // Splits the accumulated vowels into one group per class id in phoneGroupOne, keeping
        // response order within each group.
        for (int phone : phoneGroupOne) {
            EngPhoneticGroup group = new EngPhoneticGroup();
            List<EngPhoneticSymbols> enLists = new ArrayList<EngPhoneticSymbols>();
            for (EngPhoneticSymbols symbols4 : engPhoneticSymbolsesAll) {
                if (symbols4.getClassid() == phone) {
                    enLists.add(symbols4);
                }
            }
            group.setEngPhoneticSymbolsList(enLists);
            list.add(group);
        }
        // Fills column i row by row from group i, with cell index j*4+i while c walks through the
        // group. For example, i=2 and j=3 give index 14, which takes the third symbol (c=2) with
        // classid 12. Groups shorter than 7 leave blank cells, and symbols past the seventh are
        // not shown.
        for (int i = 0; i < 4; i++) {
            int c = 0;
            for (int j = 1; j < 8; j++) {
                EngPhoneticSymbols engPhoneticSymbols;
                if (c < list.get(i).getEngPhoneticSymbolsList().size()) {
                    engPhoneticSymbols = list.get(i).getEngPhoneticSymbolsList().get(c);
                } else {
                    engPhoneticSymbols = new EngPhoneticSymbols();
                }
                c = c + 1;
                engPhoneticSymbolses.remove(j * 4 + i);
                engPhoneticSymbolses.add(j * 4 + i, engPhoneticSymbols);
            }
        }
        if (phonemeTableGridViewAdapter != null) {
            phonemeTableGridViewAdapter.notifyDataSetChanged();
        }

    }

    private void addPHonemeConsonant() {

        // Same layout for consonants: 5 columns by 12 rows makes 60 cells, with five header labels
        // in row 0 and rows 1 to 11 for symbols.
        for (int i = 0; i < 60; i++) {
            EngPhoneticSymbols symbol = new EngPhoneticSymbols();
            engPhoneticConSymbolses.add(i, symbol);
        }
        //标题
        EngPhoneticSymbols symbols = new EngPhoneticSymbols();
        symbols.setPhoneticsymbols("清辅音");
        engPhoneticConSymbolses.remove(0);
        engPhoneticConSymbolses.add(0, symbols);
        EngPhoneticSymbols symbols1 = new EngPhoneticSymbols();
        symbols1.setPhoneticsymbols("浊辅音");
        engPhoneticConSymbolses.remove(1);
        engPhoneticConSymbolses.add(1, symbols1);
        EngPhoneticSymbols symbols2 = new EngPhoneticSymbols();
        symbols2.setPhoneticsymbols("鼻音");
        engPhoneticConSymbolses.remove(2);
        engPhoneticConSymbolses.add(2, symbols2);
        EngPhoneticSymbols symbols3 = new EngPhoneticSymbols();
        symbols3.setPhoneticsymbols("半元音");
        engPhoneticConSymbolses.remove(3);
        engPhoneticConSymbolses.add(3, symbols3);
        EngPhoneticSymbols symbols4 = new EngPhoneticSymbols();
        symbols4.setPhoneticsymbols("侧舌音");
        engPhoneticConSymbolses.remove(4);
        engPhoneticConSymbolses.add(4, symbols4);
        List<EngPhoneticGroup> list = new ArrayList<EngPhoneticGroup>();
        EngPhoneticGroup group;
        // Builds one group per class id in phoneGroupTwo, in column order, keeping response order
        // inside each group.
        for (int phone : phoneGroupTwo) {
            group = new EngPhoneticGroup();
            List<EngPhoneticSymbols> enLists = new ArrayList<EngPhoneticSymbols>();
            for (EngPhoneticSymbols symbols5 : engPhoneticConSymbolsesAll) {
                if (symbols5.getClassid() == phone) {
                    enLists.add(symbols5);
                }
            }
            group.setEngPhoneticSymbolsList(enLists);
            list.add(group);
        }

        // Cell index is j*5+i; for example, i=4 and j=2 give index 14, which takes the second
        // symbol (c=1) with classid 9. Each column shows at most 11 symbols and pads the rest with
        // blanks.
        for (int i = 0; i < 5; i++) {
            int c = 0;
            for (int j = 1; j < 12; j++) {
                EngPhoneticSymbols engPhoneticSymbols;
                if (c < list.get(i).getEngPhoneticSymbolsList().size()) {
                    engPhoneticSymbols = list.get(i).getEngPhoneticSymbolsList().get(c);
                } else {
                    engPhoneticSymbols = new EngPhoneticSymbols();
                }
                c = c + 1;
                engPhoneticConSymbolses.remove(j * 5 + i);
                engPhoneticConSymbolses.add(j * 5 + i, engPhoneticSymbols);
            }
        }



        // Redraws the consonant grid from the list that has just been filled.
        if (phonemeTableConGridViewAdapter != null) {
            phonemeTableConGridViewAdapter.notifyDataSetChanged();
        }
    }

}
