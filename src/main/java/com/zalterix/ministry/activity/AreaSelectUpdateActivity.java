/*
 * Lets the user pick an area through up to three stacked screens of this same activity, each a
 * depth in the hierarchy. The first screen fetches the top-level list from the server. Deeper
 * screens receive their list, depth, parent ids and label through intent extras. Each pick is
 * saved per user through SPUtils under position and name keys for its depth, so reopening the
 * picker marks the earlier choice. A finishing screen returns an areaId that each parent passes
 * one level up in onActivityResult, until the caller gets RESULT_OK.
 */
package com.zalterix.ministry.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JsonHelper;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ScreenUtils;
import com.tortator.core.RequestUtil;
import com.google.gson.reflect.TypeToken;
import com.altavio.youxuetong.R;
import com.zalterix.ministry.model.SubAreas;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Uses num to decide which saved keys to read and write and which result code to return; areaList
 * and mAdapter always refer to the same list.
 */
public class AreaSelectUpdateActivity extends BaseActivity {

    /**
     * what 1 matches BASE_AREA_COMPLETE, the request code of the level-one fetch, and its bundle
     * carries the parsed list under "List", as built in onParse.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case 1:
                areaList = (List<Object>) msg.getData().get("List");
                //去掉不限   加这个判断不会报错
                if (areaList.size() > 0) {
                    // Runs before the adapter is built, so indices stored later refer to the
                    // trimmed list.
                    areaList.remove(0);
                }
                mAdapter = new AreaListViewAdapter(this, areaList);
                lvArea.setAdapter(mAdapter);
                // Saved level-one state, keyed per user by getSoleId: -1 means the rlAreaAll row
                // was chosen, 0 or more means a list item whose name is also saved, and the
                // default -2 means nothing is saved.
                position = (int) SPUtils.get(this
                        , RoleServ.getInstance().getSoleId() + "AREA_SELECT_POSITION_FIRST", -2);
                if (position == -1) {
                    areaStr = address;
                    txtAreaAll.setVisibility(View.VISIBLE);
                    mAdapter.setId(-1);
                    mAdapter.notifyDataSetChanged();
                } else if (position >= 0) {
                    areaName = SPUtils.get(this
                            , RoleServ.getInstance().getSoleId() + "AREA_SELECT_NAME_FIRST", "").toString();
                    // Restores by name rather than by the stored index, because the index was
                    // taken from a list that may have been reordered. The last matching name wins;
                    // if none matches, areaPosition keeps its prior value, which is 0 on first
                    // use.
                    for (int i = 0; i < areaList.size(); i++) {
                        if (((SubAreas) areaList.get(i)).getName().equals(areaName)) {
                            areaPosition = i;
                        }
                    }
                    // Moves the saved item to the top so that setId(0) marks it; for example, [A,
                    // B, C] with saved name C gives areaPosition 2 and the list [C, A, B].
                    SubAreas areas = (SubAreas) areaList.get(areaPosition);
                    areaList.remove(areaPosition);
                    areaList.add(0, areas);
                    areaStr = address + " " + areas.getName();
                    mAdapter.setId(0);
                    mAdapter.notifyDataSetChanged();
                } else if (position == -2) {
                    areaStr = address;
                    mAdapter.setId(-1);
                    mAdapter.notifyDataSetChanged();
                }
                txtArea.setText(areaStr);

                break;
            case 100:// 正在加载数据
                // msg.obj is cast to Integer, so this message must carry one; only 1 opens the
                // dialog, and no value closes it here.
                if ((Integer) msg.obj == 1) {
                    RequestUtil.showDialog(this, "正在加载数据...");
                }
                break;
            default:
                break;

        }
    }

    /**
     * Result codes for a finish at depth two or three. Parents translate them one level up in
     * onActivityResult, so the first screen's caller receives RESULT_OK.
     */
    private static final int RESULT_OK_AREA_2 = 10002;
    private static final int RESULT_OK_AREA_3 = 10003;
    private ListView lvArea;
    private TextView txtArea;
    private RelativeLayout rlAreaAll;
    private TextView txtAreaAll;
    /**
     * Rows shown by the adapter. The same list object is handed to AreaListViewAdapter, so
     * removals and reinsertions here change what it displays after notifyDataSetChanged.
     */
    private List<Object> areaList;
    private AreaListViewAdapter mAdapter;
    /**
     * Saved position flag read from SPUtils: -2 nothing saved, -1 the rlAreaAll row, 0 or more a
     * list item.
     */
    private int position;
    private int areaPosition;
    private String areaName;
    private String areaStr;
    /**
     * Prefix for the label in txtArea. Deeper screens receive the parent's full label through the
     * "address" extra, so each depth appends one name.
     */
    private String address;
    /**
     * Serves as the request code for the level-one fetch and for starting depth two; depth two
     * starts depth three with this value plus one.
     */
    private static final int BASE_AREA_COMPLETE = 1;
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * Parent ids sent in the request and returned as areaId when rlAreaAll is tapped. They come
     * from the caller's "areaId" extra on the first screen, or from the "areaIds" extra on deeper
     * ones.
     */
    String areaId = "";
    String areaType = "";
    String child = "";
    /**
     * Depth of this screen, 1 to 3. It stays at 1 on the first screen and is taken from the "num"
     * extra on deeper ones.
     */
    private int num = 1;

    /**
     * initView must run before initData, because initData sets the adapter on lvArea and writes to
     * txtAreaAll and txtArea.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cl_activity_area_select_update);
        initView();
        initData();
    }

    public void initView() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getTitleTextView().setText("地区选择");
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtArea = (TextView) findViewById(R.id.txt_area);
        txtAreaAll = (TextView) findViewById(R.id.txt_area_all);
        rlAreaAll = (RelativeLayout) findViewById(R.id.rl_area_all);
        // Tapping the header row selects it at this depth. It saves -1 for this depth and -2 for
        // the deeper ones so their old picks are not restored, then returns the parent areaId with
        // this depth's result code.
        rlAreaAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtAreaAll.setVisibility(View.VISIBLE);
                // mAdapter is only created in initData or after the fetch, so this relies on one
                // of them having run.
                mAdapter.setId(-1);
                mAdapter.notifyDataSetChanged();
                if (num == 1) {//一级页面选择不限
                    SPUtils.put(AreaSelectUpdateActivity.this
                            , RoleServ.getInstance().getSoleId() + "AREA_SELECT_POSITION_FIRST", -1);
                    SPUtils.put(AreaSelectUpdateActivity.this
                            , RoleServ.getInstance().getSoleId() + "AREA_SELECT_POSITION_SECOND", -2);
                    SPUtils.put(AreaSelectUpdateActivity.this
                            , RoleServ.getInstance().getSoleId() + "AREA_SELECT_POSITION_THIRD", -2);
                    Intent intent = new Intent();
                    intent.putExtra("areaId",areaId);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (num == 2) {//二级页面选择不限
                    SPUtils.put(AreaSelectUpdateActivity.this
                            , RoleServ.getInstance().getSoleId() + "AREA_SELECT_POSITION_SECOND", -1);
                    SPUtils.put(AreaSelectUpdateActivity.this
                            , RoleServ.getInstance().getSoleId() + "AREA_SELECT_POSITION_THIRD", -2);
                    Intent intent = new Intent();
                    intent.putExtra("areaId",areaId);
                    setResult(RESULT_OK_AREA_2, intent);
                    finish();
                } else if (num == 3) {//三级页面选择不限
                    SPUtils.put(AreaSelectUpdateActivity.this
                            , RoleServ.getInstance().getSoleId() + "AREA_SELECT_POSITION_THIRD", -1);
                    Intent intent = new Intent();
                    intent.putExtra("areaId",areaId);
                    setResult(RESULT_OK_AREA_3, intent);
                    finish();
                }

            }
        });
        lvArea = (ListView) findViewById(R.id.lv_area);
        lvArea.setDivider(null);
        lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position comes from the list view and indexes areaList directly, because the
                // adapter shows that same list.
                SubAreas areas = ((SubAreas) areaList.get(position));
                txtAreaAll.setVisibility(View.INVISIBLE);
                mAdapter.setId(position);
                mAdapter.notifyDataSetChanged();

                areaStr = address +" "+ areas.getName();
                txtArea.setText(areaStr);
                if (num == 1) {
                    // When a saved pick was restored, index 0 holds it after the reorder, so
                    // choosing it again keeps the saved deeper levels. Any other index clears them
                    // to -2.
                    if (position != 0) {
                        SPUtils.put(AreaSelectUpdateActivity.this
                                , RoleServ.getInstance().getSoleId() + "AREA_SELECT_POSITION_SECOND", -2);
                        SPUtils.put(AreaSelectUpdateActivity.this
                                , RoleServ.getInstance().getSoleId() + "AREA_SELECT_POSITION_THIRD", -2);
                    }
                    SPUtils.put(AreaSelectUpdateActivity.this
                            , RoleServ.getInstance().getSoleId() + "AREA_SELECT_POSITION_FIRST", position);
                    SPUtils.put(AreaSelectUpdateActivity.this
                            , RoleServ.getInstance().getSoleId() + "AREA_SELECT_NAME_FIRST", areas.getName());

                    final ArrayList<SubAreas> subareas = (ArrayList<SubAreas>) ((SubAreas) areaList.get(position)).getSubAreas();
                    // An area with at most one sub-area ends the picker here with this item's ids.
                    // Otherwise its sub-areas go to a new instance of this screen at depth two,
                    // along with the label built above.
                    if (subareas.size() <= 1){//该城市下只有一个地区
                        Intent intent = new Intent();
                        intent.putExtra("areaId",""+areas.getIds());
                        setResult(RESULT_OK, intent);
                        finish();
                    }else {
                        Intent intent = new Intent(AreaSelectUpdateActivity.this,AreaSelectUpdateActivity.class);
                        // Cast to Serializable so that putExtra stores the list as one value; the
                        // child reads it back under the same key in initData.
                        intent.putExtra("areaList",(Serializable)subareas);
                        intent.putExtra("num",2);
                        intent.putExtra("areaIds",""+areas.getIds());
                        intent.putExtra("address",areaStr);
                        startActivityForResult(intent,BASE_AREA_COMPLETE);
                    }

                } else if (num == 2) {
                    // Same rule as at depth one: only a tap other than index 0 clears the saved
                    // depth-three pick.
                    if (position != 0) {
                        SPUtils.put(AreaSelectUpdateActivity.this
                                , RoleServ.getInstance().getSoleId() + "AREA_SELECT_POSITION_THIRD", -2);
                    }
                    SPUtils.put(AreaSelectUpdateActivity.this
                            , RoleServ.getInstance().getSoleId() + "AREA_SELECT_POSITION_SECOND", position);
                    SPUtils.put(AreaSelectUpdateActivity.this
                            , RoleServ.getInstance().getSoleId()+ "AREA_SELECT_NAME_SECOND", areas.getName());

                    final ArrayList<SubAreas> subareas = (ArrayList<SubAreas>) ((SubAreas) areaList.get(position)).getSubAreas();
                    if (subareas.size() <= 1){//该城市下只有一个地区
                        Intent intent = new Intent();
                        intent.putExtra("areaId",""+areas.getIds());
                        setResult(RESULT_OK_AREA_2, intent);
                        finish();
                    }else {
                        Intent intent = new Intent(AreaSelectUpdateActivity.this,AreaSelectUpdateActivity.class);
                        intent.putExtra("areaList",(Serializable)subareas);
                        intent.putExtra("num",3);
                        intent.putExtra("areaIds",""+areas.getIds());
                        intent.putExtra("address",areaStr);
                        // Request code 2 starts depth three; onActivityResult ignores the request
                        // code and acts only on resultCode.
                        startActivityForResult(intent,BASE_AREA_COMPLETE+1);
                    }

                } else if (num == 3) {//三级 结束
                    // Depth three is the last level, so any tap saves the pick and finishes
                    // without checking sub-areas.
                    SPUtils.put(AreaSelectUpdateActivity.this
                            , RoleServ.getInstance().getSoleId() + "AREA_SELECT_POSITION_THIRD", position);
                    SPUtils.put(AreaSelectUpdateActivity.this
                            , RoleServ.getInstance().getSoleId() + "AREA_SELECT_NAME_THIRD", areas.getName());
                    Intent intent = new Intent();
                    intent.putExtra("areaId",""+areas.getIds());
                    setResult(RESULT_OK_AREA_3, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Either fetches the top-level list or, when a parent passed "areaList", shows that list
     * directly. It then restores the saved pick for depth two or three; depth one restores later,
     * in handlerRequestResult, once the fetch returns.
     */
    public void initData() {
        areaList = new ArrayList<>();
        areaId = getIntent().getStringExtra("areaId");
        areaType = getIntent().getStringExtra("areaType");
        child = getIntent().getStringExtra("child");
        // num still holds its default 1 at this point, so only areaType decides the fixed prefix;
        // deeper screens overwrite address from extras below.
        if(num == 1 && areaType != null && areaType.equals("1")){
            address = "河南";
        }else{
            address = "";
        }
        final ArrayList<SubAreas> subareas = getIntent().getExtras().getParcelableArrayList("areaList");
        // A null list marks the first screen, which has to fetch; the deeper screens started by
        // this class always pass the list.
        if (null == subareas) {
            //加载
            initListDataRequest(BASE_AREA_COMPLETE);
        } else {
            areaList = (List) getIntent().getExtras().getParcelableArrayList("areaList");
            // Here the first entry is dropped only when more than one remains, unlike the size > 0
            // check applied to fetched data.
            if (areaList.size() > 1) {
                //去掉不限   加这个判断不会报错
                areaList.remove(0);
            }
            num = getIntent().getExtras().getInt("num");
            areaId = getIntent().getExtras().getString("areaIds");
            address = getIntent().getExtras().getString("address");
        }
        // On the first screen this adapter wraps an empty list until handlerRequestResult replaces
        // it with the fetched one.
        mAdapter = new AreaListViewAdapter(this, areaList);
        lvArea.setAdapter(mAdapter);
        if (num == 2) {
            // Uses the same restore scheme as depth one in handlerRequestResult, with the SECOND
            // keys.
            position = (int) SPUtils.get(this
                    , RoleServ.getInstance().getSoleId() + "AREA_SELECT_POSITION_SECOND", -2);
            if (position == -1) {
                areaStr = address;
                txtAreaAll.setVisibility(View.VISIBLE);
                mAdapter.setId(-1);
                mAdapter.notifyDataSetChanged();
            } else if (position >= 0) {
                areaName = SPUtils.get(this
                        , RoleServ.getInstance().getSoleId() + "AREA_SELECT_NAME_SECOND", "").toString();
                for (int i = 0; i < areaList.size(); i++) {
                    if (((SubAreas) areaList.get(i)).getName().equals(areaName)) {
                        areaPosition = i;
                    }
                }
                SubAreas areas = (SubAreas) areaList.get(areaPosition);
                areaList.remove(areaPosition);
                areaList.add(0, areas);
                areaStr = address + " " + areas.getName();
                mAdapter.setId(0);
                mAdapter.notifyDataSetChanged();
            } else if (position == -2) {
                // -2 leaves every row unmarked, and the label is just the parent's.
                areaStr = address;
            }
            txtArea.setText(areaStr);

        } else if (num == 3) {
            // Mirrors the depth-two restore, using the THIRD keys.
            position = (int) SPUtils.get(this
                    , RoleServ.getInstance().getSoleId() + "AREA_SELECT_POSITION_THIRD", -2);
            if (position == -1) {
                areaStr = address;
                txtAreaAll.setVisibility(View.VISIBLE);
                mAdapter.setId(-1);
                mAdapter.notifyDataSetChanged();
            } else if (position >= 0) {
                areaName = SPUtils.get(this
                        , RoleServ.getInstance().getSoleId() + "AREA_SELECT_NAME_THIRD", "").toString();
                for (int i = 0; i < areaList.size(); i++) {
                    if (((SubAreas) areaList.get(i)).getName().equals(areaName)) {
                        areaPosition = i;
                    }
                }
                SubAreas areas = (SubAreas) areaList.get(areaPosition);
                areaList.remove(areaPosition);
                areaList.add(0, areas);
                areaStr = address + " " + areas.getName();
                mAdapter.setId(0);
                mAdapter.notifyDataSetChanged();
            } else if (position == -2) {
                areaStr = address ;
            }
            txtArea.setText(areaStr);
        }
    }

    /**
     * 请求地区列表
     *
     * @param requestCode 请求标识
     */
    public void initListDataRequest(final int requestCode) {
        // Builds a single-quoted, JSON-like string from the operator's role id and type plus
        // areaId and areaType, with isMoe fixed to '1'.
        String params = "{" + "'operatorId':" + "'" + RequestUtil.getRoleId() + "'" + ","
                + "'operatorType':" + "'" + RequestUtil.getRoleType() + "'" + ","
                    + "'areaIds':" + "'" + areaId + "'" + "," + "'areaType':" + "'" + areaType+ "'"
                    +","
                    + "'isMoe':" + "'1'" + "}";

        // Turns the server reply into the bundle that handlerRequestResult reads under "List".
        RequestUtil.ParseJsonInterfaceListener jsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                // Without an "areas" key, onParse yields null and no list bundle is built.
                if (!json.has("areas"))
                    return null;

                // Gson's TypeToken keeps the element type, so each array item becomes a SubAreas
                // rather than a generic map.
                List list = JsonHelper.jsonToList(json.getJSONArray("areas")
                                .toString(),
                        new TypeToken<ArrayList<SubAreas>>() {
                        }.getType());

                Bundle bundle = new Bundle();
                bundle.putSerializable("List", (Serializable) list);

                return bundle;
            }
        };
        // Passes weakRequestHandler and requestCode along with the endpoint path and parser, so
        // the parsed reply comes back tagged with that code.
        RequestUtil.getRequestVersionData(weakRequestHandler, "camera/findArea", params, "2_0_0", requestCode, jsonInterfaceListener);
    }
    /**
     * Relays a finished child one level up: a depth-three result becomes RESULT_OK_AREA_2 for the
     * first screen, and a depth-two result becomes RESULT_OK for the original caller. Any other
     * code, such as a back press in the child, leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK_AREA_3) {
            Intent intent = new Intent();
            intent.putExtra("areaId",data.getStringExtra("areaId"));
            setResult(RESULT_OK_AREA_2, intent);
            finish();
        }else if (resultCode == RESULT_OK_AREA_2) {
            Intent intent = new Intent();
            intent.putExtra("areaId",data.getStringExtra("areaId"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Shows SubAreas rows with a tick on the row whose index equals id. It shows an arrow when the
     * area has more than one sub-area, the same test that makes a tap open a deeper level.
     */
    public class AreaListViewAdapter extends BasePullListAdapter<Object> {

        /**
         * Index of the marked row; -1 marks none. Callers call notifyDataSetChanged after setId
         * for the change to show.
         */
        private int id = -1;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        private Activity mContext;
        private List<Object> objectList = new ArrayList<>();

        public AreaListViewAdapter(Activity context, List<Object> countryList) {
            super(context, countryList);
            this.mContext = context;
            // Keeps the caller's list itself, so later edits to areaList are seen here.
            this.objectList = countryList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            LayoutInflater inflater = null;
            // New rows are inflated by view type, and their views are cached in a ViewHolder tag.
            // Recycled rows reuse the holder, so a holder only has fields for the layout it was
            // made for.
            if (null == convertView) {
                holder = new ViewHolder();

                inflater = mContext.getLayoutInflater();
                // Type 0, from the base class, gets the empty-state layout with an icon above the
                // text and 20 pixels between them.
                if (getItemViewType(position) == 0) {
                    convertView = inflater.inflate(R.layout.ms_layout_has_no_data, parent, false);
                    holder.noDataRootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
                    TextView textView = (TextView) convertView.findViewById(R.id.txt_no_data);
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.en_icon_no_data_testpaper);
                    // setCompoundDrawables draws nothing without bounds, so they are set to the
                    // drawable's minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView.setCompoundDrawables(null, drawable, null, null);
                    textView.setCompoundDrawablePadding(20);
                    textView.setText("暂无内容");
                } else {
                    convertView = View.inflate(mContext, R.layout.item_cl_area_select_list, null);
                    holder.txtArea = (TextView) convertView.findViewById(R.id.txt_area);
                    holder.txtAreaSelected = (TextView) convertView.findViewById(R.id.txt_area_selected);
                    holder.viewLine = (View) convertView.findViewById(R.id.view_line);
                    holder.imgRight = (ImageView) convertView.findViewById(R.id.img_right);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // hasNoData comes from the base class and selects the empty-state sizing instead of
            // filling a row.
            if (hasNoData) {
                // Stretches the empty-state view to the screen width and two thirds of the screen
                // height; for example, 1920 pixels tall gives 1280.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ScreenUtils.getScreenWidth(mContext)
                        , ScreenUtils.getScreenHeight(mContext) * 2 / 3);
                holder.noDataRootLayout.setLayoutParams(params);
            } else {
                Object object = (Object) objectList.get(position);
                // Only SubAreas items get text, tick and arrow; any other object keeps whatever a
                // recycled view showed.
                if (object instanceof SubAreas) {
                    holder.txtArea.setText(((SubAreas) object).getName());
                    if (getId() == position) {
                        holder.txtAreaSelected.setVisibility(View.VISIBLE);
                    }else {
                        holder.txtAreaSelected.setVisibility(View.INVISIBLE);
                    }
                    if(((SubAreas) object).getSubAreas().size() > 1){
                        holder.imgRight.setVisibility(View.VISIBLE);
                    }else {
                        holder.imgRight.setVisibility(View.INVISIBLE);
                    }
                }
                // The divider is hidden only on the last row, and a recycled view needs the
                // VISIBLE branch to undo that.
                if (position == objectList.size() - 1){
                    holder.viewLine.setVisibility(View.GONE);
                }else {
                    holder.viewLine.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Holds the views found once at inflation. Either noDataRootLayout or the four row views
         * are set, depending on the layout inflated.
         */
        class ViewHolder {
            private TextView txtArea;
            private TextView txtAreaSelected;
            private ImageView imgRight;
            private LinearLayout noDataRootLayout;
            private View viewLine;
        }
    }
}
