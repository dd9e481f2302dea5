/*
 * Loads the words of the current unit from the server on a background thread and shows them in a
 * checkable list. The chosen words go back to the caller as the activity result. The worker thread
 * passes each outcome to mHandler as a message code, and mHandler updates the shared static
 * wordList and the adapter on the main thread. Words whose ids match the HomeWorkBean list passed
 * in start out checked. Choosing another unit through ChooseUnitActivity (request 5000, result
 * 5001) runs the load again.
 */
package com.tortator.homework.assgin;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.util.TypeFaceUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.tortator.service.SettingManagerService;
import com.tortator.setting.ChooseUnitActivity;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单词作业布置
 */
public class WordAssignActivity extends BaseActivity implements
        OnClickListener {
    /**
     * Message codes sent by the worker thread in initData and handled by mHandler; SERVER_ERROR
     * and SERVER_EXCEPTION are also what Toast(String) returns, where 0 means no error.
     */
    private static final int SHOW_DIALOG = 0;
    private static final int DIS_DIALOG = 1;
    private static final int LOAD_COMPLETE = 2;// 加载完毕
    private static final int SERVER_ERROR = 3;
    private static final int SERVER_EXCEPTION = 5;
    /**
     * Sent as the 'type' field of the word query: 1 when the is_phrase extra is true, otherwise 0.
     */
    private int funType;

    /**
     * Items from the "List" extra; in LOAD_COMPLETE each loaded word with the same id as one of
     * them starts checked.
     */
    List<HomeWorkBean> homeWorkBeanList;
    /**
     * Id of the current unit read in initData; if reading it throws, it keeps its previous value,
     * which is 0 on the first load.
     */
    private int unitId;
    /**
     * 结果代码 1成功
     */
    public static final int RESULT_SUCCESS = 1;
    private TopNavigationBar topBar = null;
    // 适配器
    private WordAnimListAdapter mWordAnimListAdapter;
    private ListView myListView;
    /**
     * Static, so the list outlives any one instance: every instance and its adapter share it, and
     * onDestroy empties it for all of them. The background load passes its words in LOAD_COMPLETE,
     * and the list is refilled when that is handled on the main thread.
     */
    private static List<WordCell> wordList = new ArrayList<WordCell>();
    private Button btnConfirm, btnSelectAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_word_assign);
        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.getRightButton().setText("切换单元");
        topBar.getRightButton().setTextColor(getResources().getColor(R.color.eng_txt_gray));
        topBar.getRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WordAssignActivity.this, ChooseUnitActivity.class);
                // Request code 5000 is matched in onActivityResult, which reloads only when the
                // chooser answers with 5001.
                startActivityForResult(intent, 5000);
            }
        });
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            topBar.getTitleTextView().setText(title);
            if (title.equals("听写语句")) {
                funType = 1;
            } else {
                funType = 0;
            }
        }

        // is_phrase is read after the title check and sets funType in both branches, so this extra
        // decides the type sent to the server.
        boolean isPhrase = getIntent().getBooleanExtra("is_phrase", false);
        if (isPhrase) {
            funType = 1;
        } else {
            funType = 0;
        }
        // initView must come first, because it builds mWordAnimListAdapter and the buttons that
        // the LOAD_COMPLETE handling and onActivityResult use.
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        // 创建顶部菜单
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // The adapter is backed by the static wordList itself, so changes made to that list become
        // visible after notifyDataSetChanged.
        mWordAnimListAdapter = new WordAnimListAdapter(this,
                R.layout.cell_homework_word_assign, wordList);
        myListView = (ListView) findViewById(R.id.chainListView);
        myListView.setAdapter(mWordAnimListAdapter);

        myListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Tapping a row flips that word's selection; position indexes wordList directly
                // because the adapter holds the same list.
                wordList.get(position).setClick(
                        !wordList.get(position).isClick());
                mWordAnimListAdapter.notifyDataSetChanged();
            }
        });
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnSelectAll = (Button) findViewById(R.id.btn_all);
        btnConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<WordCell> selectedWordCells = new ArrayList<WordCell>();

                // Ids are joined with a trailing comma that is cut off below; for example, checked
                // ids 3 and 7 give "3,7," and then "3,7".
                String wordIds = "";
                for (WordCell result : wordList) {
                    if (result.isClick()) {
                        wordIds += result.getId() + ",";
                        selectedWordCells.add(result);
                    }
                }
                if (wordIds.length() > 0) {
                    wordIds = wordIds.substring(0, wordIds.length() - 1);
                    // 跳转到上一个页面
                    Intent intent = new Intent();
                    intent.putExtra("WordIds", wordIds);
                    // ArrayList is Serializable, so the checked cells can travel as one extra, in
                    // list order.
                    intent.putExtra("Words", (Serializable) selectedWordCells);
                    // The caller receives RESULT_SUCCESS (1) with both extras; with nothing
                    // checked, no result is set and the activity stays open with a toast.
                    setResult(RESULT_SUCCESS, intent);
                    WordAssignActivity.this.finish();
                } else {
                    Toast.makeText(WordAssignActivity.this, "请至少选择一个单词", Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });
        btnSelectAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag alternates between checking every word and clearing every word; taps on
                // single rows don't change it, so the next press follows the flag rather than the
                // current checks.
                isSelectAll = !isSelectAll;
                if (isSelectAll) {
                    for (WordCell wordCell : wordList) {
                        wordCell.setClick(true);
                    }
                    btnSelectAll.setText("取消全选");
                } else {
                    for (WordCell wordCell : wordList) {
                        wordCell.setClick(false);

                    }
                    btnSelectAll.setText("全选");
                }
                mWordAnimListAdapter.notifyDataSetChanged();
            }
        });
    }


    private boolean isSelectAll = false;

    public void initData() {
        // May be null when the caller sends no "List" extra, a case the LOAD_COMPLETE handling
        // checks for.
        homeWorkBeanList = (List<HomeWorkBean>) this.getIntent().getSerializableExtra("List");
        try {
            unitId = SettingManagerService.getInstance().getCurrentUnit().getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request runs off the main thread, and its results reach the UI only through mHandler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = SHOW_DIALOG;
                message.obj = "正在加载数据...";
                mHandler.sendMessage(message);

                // Builds a body such as {'unitId':'12','type':'0'} for unitId 12 and funType 0,
                // posted as the jsonInfo parameter.
                String p1 = "'unitId':'" + unitId + "','type':'" + funType + "'";
                String params = "{" + p1 + "}";
                EnglishRequestToServer request = new EnglishRequestToServer();
                String result = request.doPost("word/queryWordsByJsonInfo", "jsonInfo",
                        params);
                // A reply of "error" or "exception" becomes its message code; any other reply is
                // parsed as JSON.
                int tag = Toast(result);
                if (tag != 0) {
                    mHandler.sendEmptyMessage(tag);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("result").equals("success")) {
                            // 解析Json数据
                            JSONArray wordArray = jsonObject.getJSONArray("words");
                            List<WordCell> words = new ArrayList<WordCell>();
                            for (int i = 0; i < wordArray.length(); i++) {
                                WordCell wordCell = new WordCell();
                                // An entry that lacks a field or has the wrong type is skipped,
                                // and the remaining entries still load.
                                try {
                                    JSONObject words_01 = (JSONObject) wordArray.get(i);
                                    wordCell.setId(words_01.getInt("id"));
                                    wordCell.setUnitId(words_01.getInt("unitId"));
                                    wordCell.setWordName(words_01.getString("wordName"));
                                    wordCell.setWordMark(words_01.getString("wordMark"));
                                    wordCell.setWordExplain(words_01.getString("wordExplain"));
                                    words.add(wordCell);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The loaded words travel with LOAD_COMPLETE, so the shared list is
                            // replaced and the adapter notified together on the main thread.
                            mHandler.obtainMessage(LOAD_COMPLETE, words).sendToTarget();
                        } else {
                            mHandler.sendEmptyMessage(SERVER_ERROR);
                        }
                    } catch (JSONException e) {
                        // A parse failure of the outer reply is reported as a server error.
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(SERVER_ERROR);
                    }

                }
            }
        }).start();
    }

    /**
     * Renders each WordCell in a row that is inflated once and whose views are cached in a
     * ViewHolder stored as the row's tag; later calls only rebind text and the check state.
     */
    public class WordAnimListAdapter extends ArrayAdapter<WordCell> {
        private int index = 0;
        private int resId;
        private LayoutInflater mInflater;
        private ColorStateList clsGray, csl, clsWhite;

        public WordAnimListAdapter(Context context, int resource,
                                   List<WordCell> list) {
            super(context, resource, list);
            this.resId = resource;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            csl = getBaseContext().getResources().getColorStateList(
                    R.color.eng_read_voice_text);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            WordCell word = getItem(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater
                        .inflate(R.layout.cell_homework_word_assign, parent,
                                false);
                viewHolder.txtWordName = (TextView) convertView
                        .findViewById(R.id.txt_wordname);
                viewHolder.txtWordName.setTypeface(TypeFaceUtil.getTimesNewRoman(WordAssignActivity.this));
                viewHolder.txtWordExplain = (TextView) convertView
                        .findViewById(R.id.txt_word_explain);
                viewHolder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.chbChild);
                // The listener is attached once per inflated row and finds its word through the
                // checkbox tag, which is reset on every bind, so a recycled row updates the word
                // it currently shows.
                viewHolder.checkBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isChecked = ((CheckBox) v).isChecked();
                        ((WordCell) ((CheckBox) v).getTag()).setClick(isChecked);
                        WordAnimListAdapter.this.notifyDataSetChanged();
                    }
                });
                convertView.setTag(viewHolder);
                view = convertView;
            } else {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A non-blank phonetic mark follows the name after a space, for example "apple" with
            // "[ˈæpl]" shows as "apple [ˈæpl]".
            if(StringUtils.isNotBlank(word.getWordMark())){
                viewHolder.txtWordName.setText(word.getWordName() + " " + word.getWordMark());
            }else{
                viewHolder.txtWordName.setText(word.getWordName());
            }
            viewHolder.txtWordExplain.setText(word.getWordExplain());
            viewHolder.checkBox.setTag(word);
            // The check state is always set from the model, so a recycled row does not keep the
            // previous row's check.
            viewHolder.checkBox.setChecked(wordList.get(position).isClick());
            return view;
        }
    }

    public class ViewHolder {
        public boolean needInflate;
        ImageButton imageButton;
        public CheckBox checkBox;
        public TextView txtWordName;
        public TextView txtWordExplain;
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views and wordList.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int tag = msg.what;
            switch (tag) {
                case SHOW_DIALOG:
                    RequestUtil.showDialog(WordAssignActivity.this, "正在加载数据");
                    break;
                case DIS_DIALOG:
                    disDialog();
                    break;
                // The shared list is replaced in place rather than reassigned, because the adapter
                // holds a reference to this same list.
                case LOAD_COMPLETE:
                    disDialog();
                    wordList.clear();
                    wordList.addAll((List<WordCell>) msg.obj);
                    if (homeWorkBeanList != null) {
                        // Nested scan by id, so its cost is the number of words times the number
                        // of beans.
                        for (WordCell word : WordAssignActivity.wordList) {
                            for (HomeWorkBean homeWork : homeWorkBeanList) {
                                if (word.getId() == homeWork.getId()) {
                                    word.setClick(true);
                                }
                            }
                        }

                    }
                    // The empty-state panel is shown when the load returns no words and hidden
                    // otherwise.
                    if (wordList != null && wordList.size() > 0) {
                        findViewById(R.id.ly_no_data).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ly_no_data).setVisibility(View.VISIBLE);
                    }
                    mWordAnimListAdapter.notifyDataSetChanged();
                    break;
                case SERVER_ERROR:
                    disDialog();
                    Toast.makeText(WordAssignActivity.this, "服务器出错",
                            Toast.LENGTH_SHORT).show();
                    Log.e("FragmentEng", "出错");
                    break;
                case SERVER_EXCEPTION:
                    disDialog();
                    Toast.makeText(WordAssignActivity.this, "服务器或网络异常",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because wordList is static, clearing it here empties it for any other instance too; the
        // adapter is notified so its view matches.
        wordList.clear();
        mWordAnimListAdapter.notifyDataSetChanged();
    }

    private void disDialog() {
        RequestUtil.disDialog();

    }

    /**
     * Maps the raw reply text to a message code: "error" gives SERVER_ERROR (3), "exception" gives
     * SERVER_EXCEPTION (5), and anything else gives 0.
     */
    public int Toast(String result) {
        if (result.equals("error")) {
            return SERVER_ERROR;
        } else if (result.equals("exception")) {
            return SERVER_EXCEPTION;
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 5001 answer means a unit was chosen; initData reads the current unit id again and
        // reloads, and the select-all label goes back to its initial text.
        if (requestCode == 5000 && resultCode == 5001) {
            btnSelectAll.setText("全选");
            initData();
        }
    }
}
