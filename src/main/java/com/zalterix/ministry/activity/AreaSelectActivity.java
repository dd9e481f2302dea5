/*
 * Lets the user pick an area and returns its id to the calling screen as the "areaId" result
 * extra. On creation it reads areaId, areaType and child from the launching Intent, posts a
 * camera/findArea request, and builds a spinner on a name list that starts empty. When the area
 * list arrives, child "2" splits it into a leading province, spinner entries for the remaining
 * areas, and tags for the selected entry's sub-areas, restoring the spinner position last saved
 * for this user. Any other child value shows the returned areas directly as tags. Tapping a tag,
 * or "全部" for the province, finishes with RESULT_OK.
 */
package com.zalterix.ministry.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.core.BaseFragmentActivity;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.autowrap.linearlayout.AutoWrapLinearLayout;
import com.gartatra.util.JsonHelper;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.google.gson.reflect.TypeToken;
import com.altavio.youxuetong.R;
import com.zalterix.ministry.model.SubAreas;
import com.zalterix.moments.adapter.StudentGridViewAdapter;
import com.zalterix.moments.widget.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AreaSelectActivity extends BaseFragmentActivity {

    /**
     * Passed to RequestUtil.getRequestData; the request code given there is the msg.what matched
     * in handlerRequestResult.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private TopNavigationBar topBar;

    /**
     * Copy of the last list received; tempitemEntities holds the raw list only while it is copied
     * and is reset to null afterwards.
     */
    private List<SubAreas> itemEntities;
    private List<SubAreas> tempitemEntities;

    /**
     * In child "2" mode firstAreas holds the top-level areas after the leading province, each with
     * copied sub-areas; secondAreas holds childless copies of the top-level areas in the other
     * modes.
     */
    private List<SubAreas> firstAreas;
    private List<SubAreas> secondAreas;

    private final static int BASE_AREA_COMPLETE = 0x01;
    private final static int EDIT_NAME_COMPLETE = 0x02;
    private final static int DELETE_STU_COMPLETE = 0x03;

    private ArrayAdapter<String> areaAdapter;
    private Spinner spinnerArea;

    String areaId = "";
    String areaType = "";
    /**
     * Mode switch from the Intent: "1" shows the returned areas as tags with the top bar button
     * and ly_top hidden; "2" shows a spinner of areas plus tags for the selected area's sub-areas.
     */
    String child = "";

    private AutoWrapLinearLayout tagContainer;
    private TextView tagView;
    private ArrayList<String> list;

    // 地区名称列表
    private List<String> navigationList;
    /**
     * First area of a child "2" result, kept out of the spinner and returned by the "全部" button.
     */
    private SubAreas areaProvince;

    private MyGridView myGridView;
    private StudentGridViewAdapter studentGridViewAdapter;
    private TextView txtView1;

    private int deleteId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cl_activity_area_select);

        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.getTitleTextView().setText("地区选择");
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.getRightButton().setText("全部");
        topBar.getRightButton().setTextColor(Color.parseColor("#666666"));
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stays null until a child "2" result arrives, so until then the button does
                // nothing.
                if (areaProvince != null) {
                    Intent intent = new Intent();
                    intent.putExtra("areaId", "" + areaProvince.getIds());
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });


        initView();
        initData();
    }

    private void initView() {
        spinnerArea = (Spinner) findViewById(R.id.spinner_test_paper_type);
    }

    private void initData() {

        // These extras go unchanged into the request body.
        areaId = getIntent().getStringExtra("areaId");
        areaType = getIntent().getStringExtra("areaType");
        child = getIntent().getStringExtra("child");

        if (child.equals("1")) {
            topBar.getRightButton().setVisibility(View.INVISIBLE);

            findViewById(R.id.ly_top).setVisibility(View.GONE);
        } else {
            topBar.getRightButton().setVisibility(View.VISIBLE);

            findViewById(R.id.ly_top).setVisibility(View.VISIBLE);
        }

        itemEntities = new ArrayList<>();

        firstAreas = new ArrayList<>();
        secondAreas = new ArrayList<>();
        // The request is started before initSpinner, yet the result handler refills navigationList
        // and notifies areaAdapter, both of which initSpinner creates.
        initListDataRequest(BASE_AREA_COMPLETE);//后台获取列表数据

        initSpinner();

    }

    public void initSpinner() {

        // firstAreas is still empty here, so the spinner starts with no entries; the result
        // handler refills this same list object, so it must not be replaced elsewhere.
        navigationList = new ArrayList<>();
        for (SubAreas item : firstAreas) {
            navigationList.add(item.getName());
        }

        areaAdapter = new ArrayAdapter<String>(this,
                R.layout.my_spinner_item_left, navigationList);
        areaAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        spinnerArea.setAdapter(areaAdapter);

        initSpinnerListener();

    }

    public void initSpinnerListener() {
        spinnerArea.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The key is prefixed with the user's sole id, so each user gets their own
                // restored spinner position the next time the screen is filled.
                initTag(position);

                SPUtils.put(AreaSelectActivity.this, RoleServ.getInstance().getSoleId() + "AREA_SELECT_POSITION", position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                parent.setVisibility(View.VISIBLE);
            }

        });

    }

    /**
     * Position read back from SPUtils when a child "2" result arrives; 0 when nothing was saved.
     */
    private int lastItemPositon = 0;

    @Override
    protected void onResume() {
        super.onResume();

    }


    public void initListDataRequest(final int hand) {

        String requestContent = "{'operatorId':'" + RequestUtil.getRoleId() + "'," +
                "'operatorType':'" + RequestUtil.getRoleType() + "'," +
                "'areaId':'" + areaId + "'," +
                "'areaType':'" + areaType + "'," +
                "'isMoe':'1'}";//1 取部标地区

        RequestUtil.ParseJsonInterfaceListener jsonParser = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                //这里解析json
                Bundle data = null;
                // Only a response with an "areas" array yields a bundle carrying the parsed list
                // under "List".
                if (jsonObject.has("areas")) {

                    String areas = jsonObject.getJSONArray("areas").toString();
                    List<SubAreas> list = JsonHelper.jsonToList(areas, new TypeToken<ArrayList<SubAreas>>() {
                    }.getType());
                    data = new Bundle();
                    data.putSerializable("List", (Serializable) list);

                }
                return data;
            }
        };

        RequestUtil.getRequestData(weakRequestHandler, "camera/findArea", requestContent, hand, jsonParser);

    }

    // 请求回调
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);

        switch (msg.what) {
            case BASE_AREA_COMPLETE:

                tempitemEntities = (List<SubAreas>) msg.getData().get("List");
                // A missing list leaves every area list and the tags as they were.
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);

                    // Copies two levels, id and name only; a sub-area with no sub-area list
                    // becomes an entry with an empty list, so initTag can iterate it.
                    if (child.equals("2")) {

                        for (int i = 0; i < itemEntities.size(); i++) {
                            SubAreas sub1 = itemEntities.get(i);

                            SubAreas newSub1 = new SubAreas();
                            newSub1.setIds(sub1.getIds());
                            newSub1.setName(sub1.getName());

                            List<SubAreas> subAreasList = new ArrayList<>();
                            if (sub1 != null && sub1.getSubAreas() != null) {
                                for (int j = 0; j < sub1.getSubAreas().size(); j++) {
                                    SubAreas sub2 = sub1.getSubAreas().get(j);
                                    SubAreas newSub2 = new SubAreas();
                                    newSub2.setIds(sub2.getIds());
                                    newSub2.setName(sub2.getName());
                                    subAreasList.add(newSub2);
                                }
                            }

                            newSub1.setSubAreas(subAreasList);

                            firstAreas.add(newSub1);
                        }

                        // Example: areas [Province, CityA, CityB] give areaProvince = Province and
                        // spinner entries CityA, CityB.
                        if (firstAreas != null && firstAreas.size() > 0) {
                            areaProvince = firstAreas.get(0);//获取省
                            firstAreas.remove(0);
                        }

                        navigationList.clear();
                        for (SubAreas item : firstAreas) {
                            navigationList.add(item.getName());
                        }

                        //上次选择的位置
                        lastItemPositon = (int) SPUtils.get(AreaSelectActivity.this, RoleServ.getInstance().getSoleId() + "AREA_SELECT_POSITION", 0);
                        areaAdapter.notifyDataSetChanged();

                        // A saved position outside the new list, such as 3 with two cities, is not
                        // applied; tags for the chosen entry are drawn by the spinner's selection
                        // listener through initTag.
                        if (lastItemPositon < firstAreas.size()) {
                            spinnerArea.setSelection(lastItemPositon);
                        }

                    } else {
                        // Only ids and names are kept, so these tags have no deeper level.
                        secondAreas.clear();
                        for (SubAreas item : itemEntities) {
                            SubAreas newSub = new SubAreas();
                            newSub.setIds(item.getIds());
                            newSub.setName(item.getName());
                            secondAreas.add(newSub);
                        }

                        // For child "1" initTag ignores this value and lists secondAreas; for any
                        // other non-"2" value firstAreas is empty, so no tags are shown.
                        initTag(R.attr.position);
                    }

                    tempitemEntities = null;
                }

                break;

            case 100:

                // Code 100 carries a request status in msg.obj; 1 marks a request start and shows
                // the loading dialog.
                int status = (int) msg.obj;
                // 请求开始
                if (status == 1) {

                    RequestUtil.showDialog(AreaSelectActivity.this, "正在加载数据...");
                }

                break;
        }
    }


    private void initTag(int positon) {

        // Rebuilt on every call and read by showView, which draws one tag per name.
        list = new ArrayList<String>();

        if (child.equals("1")) {
            for (SubAreas item : secondAreas) {
                list.add(item.getName());
            }
        } else {

            // A position outside firstAreas gives an empty tag list instead of an exception.
            if (firstAreas != null && positon < firstAreas.size()) {

                for (SubAreas item : firstAreas.get(positon).getSubAreas()) {
                    list.add(item.getName());
                }
            }
        }

        tagContainer = (AutoWrapLinearLayout) findViewById(R.id.tag_container);

        showView(positon);

    }

    /**
     * Clears tags only; showView already clears the container itself before adding new tags.
     */
    public void notifyChange() {
        tagContainer.removeAllViews();//每次刷新都 删除全部
    }

    /**
     * Each click handler captures itemPosition, so it reads sub-areas of the spinner entry that
     * was selected when the tags were drawn.
     */
    public void showView(final int itemPosition) {
        tagContainer.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            String itemData = list.get(i);
            tagView = (TextView) getLayoutInflater().inflate(R.layout.wrap_text, tagContainer, false);
            // Sizes are converted from dp to pixels so the border and corners look alike across
            // screen densities.
            int strokeWidth = DisplayUtil.dip2px(0.5f); // 边框宽度
            int roundRadius = DisplayUtil.dip2px(4); // 圆角半径

            int strokeColor = Color.parseColor("#e1e1e1");//边框颜色
            int fillColorNormal = Color.parseColor("#ffffff");//内部填充颜色

            // A new drawable per tag, with a white fill, a 4dp corner radius and a 0.5dp grey
            // stroke.
            GradientDrawable normalGD = new GradientDrawable();
            normalGD.setColor(fillColorNormal); //默认填充色
            normalGD.setCornerRadius(roundRadius);
            normalGD.setStroke(strokeWidth, strokeColor);

            tagView.setBackgroundDrawable(normalGD);

            tagView.setText(itemData);
            // The index is stored as a string and parsed back on click to pick the matching entry
            // from secondAreas or from the sub-area list.
            tagView.setTag("" + i);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int postion = Integer.valueOf((String) view.getTag());

                    if (child.equals("1")) {

                        Intent intent = new Intent();
                        // The id is turned into a string with "" + and handed back as the "areaId"
                        // extra, the same key the "全部" button uses.
                        intent.putExtra("areaId", "" + secondAreas.get(postion).getIds());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {

                        Intent intent = new Intent();
                        intent.putExtra("areaId", "" + firstAreas.get(itemPosition).getSubAreas().get(postion).getIds());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
            });
            tagContainer.addView(tagView);
        }

    }

}
