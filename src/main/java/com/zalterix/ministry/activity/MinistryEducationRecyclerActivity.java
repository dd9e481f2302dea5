/*
 * Shows an area's schools with cameras and offers a picker to switch to another area. onCreate
 * fills the top bar from the intent extras and attaches a three-column grid to
 * RecyclerMinistryEduAdapter. It then calls load(), which posts camera/findAreaSchools for the
 * current role and mAreaId. The parser turns the reply's "banners" and "groups" arrays into lists
 * inside a Bundle, and handlerRequestResult copies them into the two lists the adapter already
 * holds. A pick returned by AreaSelectActivity replaces mAreaId and runs load() again, and the
 * adapter is started in onResume and stopped in onPause.
 */
package com.zalterix.ministry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortator.core.RequestUtil;
import com.zalterix.ministry.adapter.RecyclerMinistryEduAdapter;
import com.zalterix.ministry.model.CameraBanner;
import com.zalterix.ministry.model.GroupMinistryCameraBean;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 教育局: the schools of an area with cameras, grouped by sub-area (camera/findAreaSchools); "选择地区" picks
 * another area (AreaSelectActivity), a school opens its cameras (CampusEducationRecyclerActivity).
 */
public class MinistryEducationRecyclerActivity extends BaseActivity {
    /**
     * GET_SCHOOLS comes back as msg.what in handlerRequestResult; REQUEST_AREA identifies the
     * picker's result in onActivityResult.
     */
    private static final int GET_SCHOOLS = 1;
    private static final int REQUEST_AREA = 2;
    private final WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * Both lists are given to the adapter once, in onCreate, and are later only cleared and
     * refilled in place, so the adapter always reads the latest reply.
     */
    private final List<CameraBanner> mBanners = new ArrayList<>();
    private final List<GroupMinistryCameraBean> mSections = new ArrayList<>();
    private RecyclerMinistryEduAdapter mAdapter;
    /**
     * Starts as the "areaId" extra and is replaced by the area returned from AreaSelectActivity;
     * every load() sends this value.
     */
    private String mAreaId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtity_base_recycler);
        mAreaId = getIntent().getStringExtra("areaId");
        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.setTitleText(getIntent().getStringExtra("schoolName"));
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The picker button appears only when "isShowArea" is exactly the string "1"; any other
        // value, or no extra, leaves the right button as the layout defines it.
        if ("1".equals(getIntent().getStringExtra("isShowArea"))) {
            topBar.getRightButton().setVisibility(View.VISIBLE);
            topBar.getRightButton().setText("选择地区");
            topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MinistryEducationRecyclerActivity.this, AreaSelectActivity.class);
                    // The picker receives this activity's original extras, not mAreaId, so after a
                    // pick it still opens with the first area.
                    intent.putExtra("areaId", getIntent().getStringExtra("areaId"));
                    intent.putExtra("areaType", getIntent().getStringExtra("areaType"));
                    intent.putExtra("child", getIntent().getStringExtra("child"));
                    startActivityForResult(intent, REQUEST_AREA);
                }
            });
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter reads the same list objects that handlerRequestResult refills, and it gets
        // the talk and playback rights passed in through the intent.
        mAdapter = new RecyclerMinistryEduAdapter(1, mBanners, mSections);
        mAdapter.setEduIsTalk(getIntent().getStringExtra("eduIsTalk"));
        mAdapter.setEduIsPlayBack(getIntent().getStringExtra("eduIsPlayBack"));
        recyclerView.setAdapter(mAdapter);
        // The first load runs with the area from the intent; later loads happen only after a pick.
        load();
    }

    private void load() {
        // The request body carries the signed-in role plus the area, so switching area only
        // changes mAreaId and repeats this call.
        String json = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','areaId':'" + mAreaId + "'}";
        RequestUtil.getRequestVersionData(weakRequestHandler, "camera/findAreaSchools", json, "2_0_0", GET_SCHOOLS,
                new RequestUtil.ParseJsonInterfaceListener() {
                    @Override
                    public Bundle onParse(JSONObject jsonObject) throws Exception {
                        Bundle b = new Bundle();
                        Gson gson = new Gson();
                        // getJSONArray throws when the key is missing, and that exception leaves
                        // onParse; Gson builds an ArrayList here, which is why the Serializable
                        // cast holds.
                        b.putSerializable("banners", (Serializable) gson.fromJson(jsonObject.getJSONArray("banners").toString(),
                                new TypeToken<ArrayList<CameraBanner>>() {
                                }.getType()));
                        b.putSerializable("groups", (Serializable) gson.fromJson(jsonObject.getJSONArray("groups").toString(),
                                new TypeToken<ArrayList<GroupMinistryCameraBean>>() {
                                }.getType()));
                        return b;
                    }
                });
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        if (msg.what == GET_SCHOOLS) {
            // Clearing before addAll replaces the old schools instead of appending to them, and
            // updateData then redraws the adapter from the refilled lists.
            mBanners.clear();
            mBanners.addAll((List<CameraBanner>) msg.getData().getSerializable("banners"));
            mSections.clear();
            mSections.addAll((List<GroupMinistryCameraBean>) msg.getData().getSerializable("groups"));
            mAdapter.updateData();
        } else if (msg.what == 300 || msg.what == 600) {
            RequestUtil.Toast(this, msg.what);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one returned without data, keeps the current area and triggers no
        // reload.
        if (requestCode == REQUEST_AREA && resultCode == RESULT_OK && data != null) {
            mAreaId = data.getStringExtra("areaId");
            load();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // start here and stop in onPause keep the adapter's activity tied to the screen being
        // visible.
        mAdapter.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdapter.stop();
    }
}
