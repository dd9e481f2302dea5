/*
 * Shows English phonemes under three type tabs, one phoneme group at a time, with previous and
 * next buttons, a position counter and up to three sound-mark slots. initData reads the type
 * groups from EnglishPhonemeDB when stored there; otherwise getEngPhoneme fetches them, and the
 * parsed list comes back through weakRequestHandler into handlerRequestResult, which saves it and
 * calls initFirstData. phonemeTypeGroups, typePosition and position are shared by every display
 * method. The selected flags are written back to the database, so the next launch reopens on the
 * last type and group. initView must run before initData, because initData may fill the views at
 * once.
 */
package com.tortator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.tortator.bean.Alphabet;
import com.tortator.bean.Phoneme;
import com.tortator.bean.PhonemeGroup;
import com.tortator.bean.PhonemeTypeGroup;
import com.tortator.core.RequestUtil;
import com.tortator.dao.util.EnglishPhonemeDB;
import com.altavio.youxuetong.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AppStatistics so that a statistics record is sent in onCreate and updated when the
 * screen is left through the navigation button or the back key.
 */
public class PhoneticSignActivity extends BaseActivity implements AppStatistics {
    /**
     * Used as the request type for getEngPhoneme, and matched again as msg.what in
     * handlerRequestResult to pick up the parsed list.
     */
    private static final int PHONEME_COMPLETE = 1;
    private static final int FUNC_GET_CAMERA_INFO = 4;
    private static final int FUNC_GET_CAMERA_INFO_REQUEST_USID = 5;
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private LinearLayout lyTop;
    private TextView txtConsonant;
    private TextView txtDiphthong;
    private TextView txtMonophthong;
    private TextView txtLeft;
    private TextView txtRight;
    private TextView txtLeftPosition;
    private TextView txtRighPosition;
    private TextView txtTest;
    private TextView txtTitle;
    private TextView txtPhone;
    private TextView txtPhone1;
    private TextView txtPhone2;
    private TextView txtAnnotation;
    private TextView txtAnnotation1;
    private TextView txtAnnotation2;
    private TextView txtSong;
    private RelativeLayout rlConsonant;
    private RelativeLayout rlDiphthong;
    private RelativeLayout rlMonophthong;
    /**
     * Field initializers run in textual order, so weakRequestHandler is already assigned when this
     * helper is built with it.
     */
    private HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);
    private EnglishPhonemeDB englishPhonemeDB;
    private List<Alphabet> alphabetList;
    List<PhonemeTypeGroup> phonemeTypeGroups;
    /**
     * Index into phonemeTypeGroups; the tab click handlers use 0 for the monophthong tab, 1 for
     * diphthong and 2 for consonant.
     */
    private int typePosition = 0;
    /**
     * Index of the shown group within the current type's group list; the counter displays it
     * 1-based.
     */
    private int position = 0;
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case PHONEME_COMPLETE:
                Bundle bundle = msg.getData();
                // The "List" key matches the one onParse writes; when no list arrives, the top bar
                // stays invisible and nothing is drawn.
                List<PhonemeTypeGroup> list = (List<PhonemeTypeGroup>) bundle.get("List");
                if (list != null) {
                    // Storing the list first makes initData take its database branch on later
                    // launches instead of requesting again.
                    englishPhonemeDB.insertList(list);
                    lyTop.setVisibility(View.VISIBLE);
                    phonemeTypeGroups = list;
                    initFirstData();
                }
                break;

            // 100 carries the loading dialog state; obj 1 asks to show it
            case 100:
                // msg.obj must hold an Integer here, because the cast unboxes it.
                if ((int) msg.obj == 1) {
                    RequestUtil.showDialog(this, "正在加载数据...");
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.en_activity_phonetic_sign);
        statsSend();
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getTitleTextView().setText("");
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statsUpdate();
                finish();
            }
        });
        topNavigationBar.getTitleTextView().setText("国际音标");
        topNavigationBar.getRightButton().setVisibility(View.VISIBLE);
        topNavigationBar.getRightButton().setText("音标表");
        topNavigationBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhoneticSignActivity.this, PhonemeTableActivity.class);
                startActivity(intent);
            }
        });
        // initView runs first because initData may call initFirstData straight away, and that
        // method writes into the views found here.
        initView();
        initData();
    }
    private void initView() {
        lyTop = (LinearLayout) findViewById(R.id.ly_top);
        // Kept invisible until phoneme data is present, then shown by initData or
        // handlerRequestResult.
        lyTop.setVisibility(View.INVISIBLE);
        rlConsonant = (RelativeLayout) findViewById(R.id.rl_top_consonant);
        rlDiphthong = (RelativeLayout) findViewById(R.id.rl_top_diphthong);
        rlMonophthong = (RelativeLayout) findViewById(R.id.rl_top_monophthong);
        txtConsonant = (TextView) findViewById(R.id.tv_content_consonant);
        txtDiphthong = (TextView) findViewById(R.id.tv_content_diphthong);
        txtMonophthong = (TextView) findViewById(R.id.tv_content_monophthong);
        txtLeft = (TextView) findViewById(R.id.txt_left);
        txtRight = (TextView) findViewById(R.id.txt_right);
        txtLeftPosition = (TextView) findViewById(R.id.txt_position_left);
        txtRighPosition = (TextView) findViewById(R.id.txt_position_right);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtPhone = (TextView) findViewById(R.id.txt_phonetic);
        txtPhone1 = (TextView) findViewById(R.id.txt_phonetic1);
        txtPhone2 = (TextView) findViewById(R.id.txt_phonetic2);
        txtAnnotation = (TextView) findViewById(R.id.txt_phonetic_annotation);
        txtAnnotation1 = (TextView) findViewById(R.id.txt_phonetic_annotation1);
        txtAnnotation2 = (TextView) findViewById(R.id.txt_phonetic_annotation2);
        txtLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        txtRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        rlMonophthong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting typePosition before onTypeClick lets that method restore the group last
                // selected for this type; the tab highlight is then moved to this tab and the
                // other two are reset.
                typePosition = 0;
                onTypeClick();
                rlMonophthong.setBackgroundColor(getResources().getColor(R.color.item_profile_edit));
                rlDiphthong.setBackgroundColor(getResources().getColor(R.color.phoneme_item_black));
                rlConsonant.setBackgroundColor(getResources().getColor(R.color.phoneme_item_black));
            }
        });
        rlDiphthong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typePosition = 1;
                onTypeClick();
                rlDiphthong.setBackgroundColor(getResources().getColor(R.color.item_profile_edit));
                rlMonophthong.setBackgroundColor(getResources().getColor(R.color.phoneme_item_black));
                rlConsonant.setBackgroundColor(getResources().getColor(R.color.phoneme_item_black));
            }
        });
        rlConsonant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typePosition = 2;
                onTypeClick();
                rlConsonant.setBackgroundColor(getResources().getColor(R.color.item_profile_edit));
                rlMonophthong.setBackgroundColor(getResources().getColor(R.color.phoneme_item_black));
                rlDiphthong.setBackgroundColor(getResources().getColor(R.color.phoneme_item_black));
            }
        });
        LinearLayout lyPhoneme = (LinearLayout) findViewById(R.id.ly_phoneme);
        lyPhoneme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These guards let taps before the data loads, or on an out-of-range index, do
                // nothing instead of throwing.
                if (phonemeTypeGroups!=null &&typePosition < phonemeTypeGroups.size() &&phonemeTypeGroups.get(typePosition).getPhonemeGroups()!=null && position < phonemeTypeGroups.get(typePosition).getPhonemeGroups().size()) {
                    Intent intent = new Intent(PhoneticSignActivity.this, PhoneticSignDetailActivity.class);
                    intent.putExtra("PhoneGroups", (Serializable) phonemeTypeGroups.get(typePosition).getPhonemeGroups().get(position).getPhonemeList());
                    intent.putExtra("Title", phonemeTypeGroups.get(typePosition).getTypeName());
                    startActivity(intent);
                }
            }
        });
    }
    private void initData() {
        englishPhonemeDB = new EnglishPhonemeDB(this);
        // Empty placeholder until either the database read below or the network response replaces
        // it.
        phonemeTypeGroups = new ArrayList<>();
        if (!englishPhonemeDB.IsEnglishAlphonemeExist()) {
            getEngPhoneme(PHONEME_COMPLETE);
        } else {
            phonemeTypeGroups = englishPhonemeDB.getAllList();
            lyTop.setVisibility(View.VISIBLE);
            initFirstData();
        }
    }
    /**
     * Indexes 0, 1 and 2 directly, so it requires at least three type groups. If several types are
     * flagged, the last one wins; if none is, typePosition keeps its value (0 on first load). For
     * example, flags false, true, false give typePosition 1 and highlight the diphthong tab.
     */
    private void initFirstData() {
        txtMonophthong.setText(phonemeTypeGroups.get(0).getContent());
        txtDiphthong.setText(phonemeTypeGroups.get(1).getContent());
        txtConsonant.setText(phonemeTypeGroups.get(2).getContent());
        int i = 0;
        for (PhonemeTypeGroup bean : phonemeTypeGroups) {
            if (bean.isSelected()) {
                typePosition = i;
            }
            i++;
        }
        if (typePosition == 0) {
            rlMonophthong.setBackgroundColor(getResources().getColor(R.color.item_profile_edit));
        } else if (typePosition == 1) {
            rlDiphthong.setBackgroundColor(getResources().getColor(R.color.item_profile_edit));
        } else if (typePosition == 2) {
            rlConsonant.setBackgroundColor(getResources().getColor(R.color.item_profile_edit));
        }
        int j = 0;
        for (PhonemeGroup bean : phonemeTypeGroups.get(typePosition).getPhonemeGroups()) {
            if (bean.isSelected()) {
                position = j;
            }
            j++;
        }
        // Fills the title, counter and phoneme slots for the chosen type, and stores that type as
        // selected.
        onTypeClick();
    }
    /**
     * Steps back one group only when position is at least 1, so the first group is a hard stop.
     * For example, with 5 groups and position 2, position becomes 1 and the counter reads "2" and
     * "/5". The new group's selected flag is then set and written to the database.
     */
    private void onLeftClick() {
        if (position - 1 >= 0 && position < phonemeTypeGroups.get(typePosition).getPhonemeGroups().size()) {
            position--;
            onClick();
            for (PhonemeGroup bean : phonemeTypeGroups.get(typePosition).getPhonemeGroups()) {
                bean.setSelected(false);
            }
            phonemeTypeGroups.get(typePosition).getPhonemeGroups().get(position).setSelected(true);
            englishPhonemeDB.updatePhoneGroupTable(phonemeTypeGroups.get(typePosition).getPhonemeGroups().get(position));
        }
    }
    /**
     * Steps forward only while position + 1 is below the group count, so the last group is a hard
     * stop (with 5 groups, nothing happens at position 4).
     */
    private void onRightClick() {
        if (position >= 0 && position + 1 < phonemeTypeGroups.get(typePosition).getPhonemeGroups().size()) {
            position++;
            onClick();
            for (PhonemeGroup bean : phonemeTypeGroups.get(typePosition).getPhonemeGroups()) {
                bean.setSelected(false);
            }
            phonemeTypeGroups.get(typePosition).getPhonemeGroups().get(position).setSelected(true);
            englishPhonemeDB.updatePhoneGroupTable(phonemeTypeGroups.get(typePosition).getPhonemeGroups().get(position));
        }
    }
    /**
     * Restores position from the group flags, defaulting to 0 when none is set; if several are
     * flagged, the last one wins.
     */
    private void onTypeClick() {
        position = 0;
        int i = 0;
        for (PhonemeGroup bean : phonemeTypeGroups.get(typePosition).getPhonemeGroups()) {
            if (bean.isSelected()) {
                position = i;
            }
            i++;
        }
        txtTitle.setText(phonemeTypeGroups.get(typePosition).getTypeName());
        onClick();
        // Only one type keeps selected = true in memory; only the chosen type's row is passed to
        // the database update.
        for (PhonemeTypeGroup bean : phonemeTypeGroups) {
            bean.setSelected(false);
        }
        phonemeTypeGroups.get(typePosition).setSelected(true);
        englishPhonemeDB.updatePhoneTypeGroupTable(phonemeTypeGroups.get(typePosition));
    }
    /**
     * Requires the current type to have at least one group and position to be in range, since
     * get(position) is called unconditionally.
     */
    private void onClick() {

        // The addition runs before the string concatenation, so position 0 shows "1".
        txtLeftPosition.setText(position + 1 + "");
        txtRighPosition.setText("/" + phonemeTypeGroups.get(typePosition).getPhonemeGroups().size());
        // All three slots are hidden first, then only as many as the group has phonemes are shown;
        // a group with none or with more than three phonemes shows no slot.
        txtPhone.setVisibility(View.GONE);
        txtAnnotation.setVisibility(View.GONE);
        txtPhone1.setVisibility(View.GONE);
        txtAnnotation1.setVisibility(View.GONE);
        txtPhone2.setVisibility(View.GONE);
        txtAnnotation2.setVisibility(View.GONE);
        PhonemeGroup bean = phonemeTypeGroups.get(typePosition).getPhonemeGroups().get(position);
        if (bean.getPhonemeList().size() == 1) {
            txtPhone.setVisibility(View.VISIBLE);
            txtAnnotation.setVisibility(View.VISIBLE);
            txtPhone.setText(bean.getPhonemeList().get(0).getSoundmark());
            txtAnnotation.setText(bean.getPhonemeList().get(0).getType());
        } else if (bean.getPhonemeList().size() == 2) {
            txtPhone.setVisibility(View.VISIBLE);
            txtAnnotation.setVisibility(View.VISIBLE);
            txtPhone1.setVisibility(View.VISIBLE);
            txtAnnotation1.setVisibility(View.VISIBLE);
            txtPhone.setText(bean.getPhonemeList().get(0).getSoundmark());
            txtAnnotation.setText(bean.getPhonemeList().get(0).getType());
            txtPhone1.setText(bean.getPhonemeList().get(1).getSoundmark());
            txtAnnotation1.setText(bean.getPhonemeList().get(1).getType());
        } else if (bean.getPhonemeList().size() == 3) {
            txtPhone.setVisibility(View.VISIBLE);
            txtAnnotation.setVisibility(View.VISIBLE);
            txtPhone1.setVisibility(View.VISIBLE);
            txtAnnotation1.setVisibility(View.VISIBLE);
            txtPhone2.setVisibility(View.VISIBLE);
            txtAnnotation2.setVisibility(View.VISIBLE);
            txtPhone.setText(bean.getPhonemeList().get(0).getSoundmark());
            txtAnnotation.setText(bean.getPhonemeList().get(0).getType());
            txtPhone1.setText(bean.getPhonemeList().get(1).getSoundmark());
            txtAnnotation1.setText(bean.getPhonemeList().get(1).getType());
            txtPhone2.setText(bean.getPhonemeList().get(2).getSoundmark());
            txtAnnotation2.setText(bean.getPhonemeList().get(2).getType());
        }
    }
    /**
     * Sends the current role id and type to "ttl/phoneme/find". The parser below turns the
     * response into PhonemeTypeGroup objects, which are handed back under requestType.
     */
    public void getEngPhoneme(final int requestType) {
        String params = "{\'operatorId\':\'" + RequestUtil.getRoleId()
                + "\',\'operatorType\':\'" + RequestUtil.getRoleType() + "\'}";
        RequestUtil.ParseJsonInterfaceListener parse = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject response) throws Exception {
                // A response without "phonemeTypes" makes onParse return null instead of a bundle.
                if (response.has("phonemeTypes")) {
                    JSONArray jsonArray = response.getJSONArray("phonemeTypes");
                    List<PhonemeTypeGroup> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PhonemeTypeGroup bean = new PhonemeTypeGroup();
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Type ids are simply the array index, so a type's id depends on its order
                        // in the response.
                        bean.setTypeId(i);
                        bean.setTypeName(object.getString("typeName"));
                        bean.setContent(object.getString("content"));
                        JSONArray phonemeGroups = object.getJSONArray("phonemeGroups");
                        List<PhonemeGroup> groups = new ArrayList<>();
                        for (int j = 0; j < phonemeGroups.length(); j++) {
                            PhonemeGroup group = new PhonemeGroup();
                            group.setGoupeTypeId(bean.getTypeId());
                            // The group id is built as type index times ten plus group index; for
                            // example, type 2, group 3 gives 23. These ids stay distinct only
                            // while each type has at most ten groups.
                            group.setId(i * 10 + j);
                            // Each entry of "phonemeGroups" is itself an array of phoneme objects
                            // forming one group.
                            JSONArray phonemes = phonemeGroups.getJSONArray(j);
                            List<Phoneme> list1 = new ArrayList<>();
                            for (int k = 0; k < phonemes.length(); k++) {
                                Phoneme phoneme = new Phoneme();
                                JSONObject obj = phonemes.getJSONObject(k);
                                // Each phoneme records its group's computed id, which links it
                                // back to that group.
                                phoneme.setPhonemeGroupId(group.getId());
                                phoneme.setPhonemeId(obj.getInt("phonemeId"));
                                phoneme.setType(obj.getString("type"));
                                phoneme.setSoundmark(obj.getString("soundmark"));
                                list1.add(phoneme);
                            }
                            group.setPhonemeList(list1);
                            groups.add(group);
                        }
                        bean.setPhonemeGroups(groups);
                        list.add(bean);
                    }
                    Bundle bundle = new Bundle();
                    // Stored under "List", the key handlerRequestResult reads back.
                    bundle.putSerializable("List", (Serializable) list);
                    return bundle;
                }
                return null;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "ttl/phoneme/find", params, requestType, parse);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void statisticsSend() {
        statsSend();
    }
    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }
    @Override
    public void statsSend() {
        // Sends the statistics record; onCreate calls this directly.
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 203);
    }
    @Override
    public void statsUpdate() {
        // The update is skipped until statisticId has been set, so leaving before a record exists
        // sends nothing.
        if (statisticId != null) {
            helper.appStatisticUpdate(801, statisticId);
        }
    }
    @Override
    public void onBackPressed() {
        // Updates the statistics record before the activity finishes, matching the navigation
        // bar's back button.
        statsUpdate();
        super.onBackPressed();
    }
}
