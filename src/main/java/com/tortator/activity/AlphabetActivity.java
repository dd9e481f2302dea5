/*
 * Shows a grid of the 26 English letters, opens a detail screen for the letter tapped and links to
 * a song video and a quiz page. Letter rows are seeded into a local database on first run and
 * reloaded from it afterwards, so a letter's selected flag outlasts the screen. The per-letter
 * word list is fetched from the server only while its table is empty. The parsed result comes back
 * as a message through the weak handler, and handlerRequestResult saves it. Usage statistics are
 * sent on creation and updated when the user leaves by the top bar button or the back key.
 */
package com.tortator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JsonHelper;
import com.gartatra.util.ServerToast;
import com.tortator.adapter.AlphabetGridViewAdapter;
import com.tortator.bean.Alphabet;
import com.tortator.bean.AlphabetWord;
import com.tortator.core.RequestUtil;
import com.tortator.dao.util.EnglishAlphabetDB;
import com.tortator.dao.util.EnglishAlphabetWordDB;
import com.tortator.util.SelectorUtil;
import com.google.gson.reflect.TypeToken;
import com.altavio.youxuetong.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlphabetActivity extends BaseActivity implements AppStatistics {

    /**
     * Built in the constructor so that it and the helper that uses it exist before onCreate runs.
     */
    WeakRequestHandler weakRequestHandler;
    private GridView myGridView;
    /**
     * Letter source for initData; each character becomes one grid entry, in this order.
     */
    private String alphabet; // 字母

    private List<Alphabet> alphabetList;

    private AlphabetGridViewAdapter alphabetGridViewAdapter;
    private EnglishAlphabetDB englishAlphabetDB;
    private EnglishAlphabetWordDB englishAlphabetWordDB;

    /**
     * Action code passed to getEngalphabets and matched in handlerRequestResult to store the
     * fetched word list.
     */
    private static final int ALPHABET_WORD_COMPLETE = 1;
    private static final int FUNC_GET_CAMERA_INFO = 4;
    private static final int FUNC_GET_CAMERA_INFO_REQUEST_USID = 5;

    private HomePageHelper helper;
    private TextView txtTest, txtSong;

    public AlphabetActivity() {
        weakRequestHandler = new WeakRequestHandler(this);
        helper = new HomePageHelper(weakRequestHandler, this);
        alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            // For action code 100, msg.obj is cast to Integer, so a non-Integer obj would throw; a
            // value of 1 opens the loading dialog.
            case 100:
                int action = (Integer) (msg.obj);
                if (action == 1) {
                    //打开提示框
                    RequestUtil.showDialog(AlphabetActivity.this, "正在加载数据...");
                }
                break;
            case ALPHABET_WORD_COMPLETE:
                // Reads the "List" entry that onParse in getEngalphabets puts into its bundle; the
                // cast is unchecked.
                List<AlphabetWord> list = (List<AlphabetWord>) msg.getData().get("List");
                // A missing list is skipped, so nothing is inserted and the word table stays
                // empty.
                if (list != null) {
                    englishAlphabetWordDB.insertList(list);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.en_activity_alphabet_gridview);
        // Sent before any view is set up, once per creation.
        statsSend();
        TopNavigationBar nav = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        nav.getTitleTextView().setText("");
        nav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                statsUpdate();
                AlphabetActivity.this.finish();
            }
        });
        // Overwrites the empty title set a few lines above.
        nav.getTitleTextView().setText("字母学习");
        initView();
        initData();

        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Guards against a position past the loaded list.
                if (i < alphabetList.size()) {
                    //将其设置为已点击
                    alphabetList.get(i).setSelected(true);
                    // Persists the selected flag so onResume, which reloads from the database,
                    // keeps the highlight.
                    englishAlphabetDB.updateTable(alphabetList.get(i));
                    alphabetGridViewAdapter.notifyDataSetChanged();
                    Intent intent = new Intent(AlphabetActivity.this, AlphabetDetailActivity.class);
                    // Passes the letter in lower case, so "A" is sent as "a".
                    intent.putExtra("Alphabet", alphabetList.get(i).getName().toLowerCase());
                    startActivity(intent);
                }
            }
        });
    }

    private void initView() {
        myGridView = (GridView) findViewById(R.id.grid_view_camera);
        txtTest = (TextView) findViewById(R.id.txt_test);
        txtSong = (TextView) findViewById(R.id.txt_song);

        // Each button gets a pressed/normal colour selector; song is yellow, test is green.
        txtSong.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.yellow_alphabet_normal,
                R.color.yellow_alphabet_pressed, 0));
        txtTest.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_alphabet_normal,
                R.color.green_alphabet_pressed, 0));

        txtSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //播放歌曲
                PlayVideoActivity.actionStart(AlphabetActivity.this, "http://media.example:8088/mediafileservice/resources/breachPronounce/letter/video/letter_song.mp4");
            }
        });
        txtTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AlphabetActivity.this, PhoneticWebActivity.class);
                intent.putExtra("title", "小测试");
                // The quiz page is opened with pid 0 and type 1.
                intent.putExtra("pid", 0);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        alphabetList = new ArrayList<>();
        // The database helpers must be created here before onResume, which calls englishAlphabetDB
        // directly.
        englishAlphabetDB = new EnglishAlphabetDB(this);
        englishAlphabetWordDB = new EnglishAlphabetWordDB(this);
        List<Alphabet> sampleList = new ArrayList<>();
        int index = 0;
        // Builds ids from position, so 'A' gets id 0 and 'Z' gets id 25; the loop variable shadows
        // the alphabet field.
        for (char letter : alphabet.toCharArray()) {
            Alphabet alphabet = new Alphabet();
            alphabet.setId(index);
            alphabet.setName(String.valueOf(letter));
            sampleList.add(alphabet);
            index++;
        }
        // On first run the fresh list is saved and shown; later runs show stored rows, which keep
        // selection state.
        if (!englishAlphabetDB.IsEnglishAlphabetExist()) {
            englishAlphabetDB.insertList(sampleList);
            alphabetList.addAll(sampleList);
        } else {
            alphabetList.addAll(englishAlphabetDB.getAllList());
        }
        // The word request is sent only when no words are stored, so it is not repeated once the
        // insert succeeds.
        if (!englishAlphabetWordDB.IsEnglishAlphabetWrodExist()) {
            getEngalphabets(ALPHABET_WORD_COMPLETE);
        }

        alphabetGridViewAdapter = new AlphabetGridViewAdapter(this, alphabetList);
        myGridView.setAdapter(alphabetGridViewAdapter);
        alphabetGridViewAdapter.notifyDataSetChanged();
        Log.e("TAg", alphabetList.toString());
    }

    public void getEngalphabets(int action) {
        // Builds a single-quoted JSON-like string by concatenation; roleId "7" and roleType "2"
        // give {'roleId':'7','roleType':'2'}.
        String requestData = "{"
                + "'roleId':'" + RequestUtil.getRoleId() + "',"
                + "'roleType':'" + RequestUtil.getRoleType()
                + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // Without an "engalphabets" key the listener returns null, so no list bundle is
                // produced.
                if (jsonObject.has("engalphabets")) {
                    List<AlphabetWord> list = JsonHelper.jsonToList(jsonObject.getString("engalphabets"),
                            new TypeToken<ArrayList<AlphabetWord>>() {
                            }.getType());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("List", (Serializable) list);
                    return bundle;
                }
                return null;
            }
        };
        // The action value is passed through so the reply can be matched by its code in
        // handlerRequestResult.
        RequestUtil.getRequestData(weakRequestHandler, "ttl/letterlearn/letterLearnRequest", requestData, action, listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, reloading the list just built; it replaces contents in
        // place so the adapter keeps the same list object.
        if (englishAlphabetDB.IsEnglishAlphabetExist()) {
            alphabetList.clear();
            alphabetList.addAll(englishAlphabetDB.getAllList());
            if (alphabetGridViewAdapter != null) {
                alphabetGridViewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void statsSend() {
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 201);
    }

    @Override
    public void statsUpdate() {
        // Skipped when no statistic id is held, so no update is sent for a send that never
        // produced one.
        if (statisticId != null) {
            helper.appStatisticUpdate(801, statisticId);
        }
    }

    @Override
    public void onBackPressed() {
        // Recorded before the activity finishes, just as the top bar back button does.
        statsUpdate();
        super.onBackPressed();
    }

    @Override
    protected void statisticsSend() {
        // Both base-class hooks delegate to the interface methods so the same helper calls are
        // used.
        statsSend();
    }

    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }
}
