/*
 * Shows a two-column grid of a school's cameras. The school id and title come from the intent, one
 * server request fetches banners and camera groups, and the results fill two lists the adapter was
 * given at construction. Gson parses the reply into a Bundle on the request side,
 * handlerRequestResult copies it into those lists, and updateData then tells the adapter to
 * redraw. onResume and onPause call the adapter's start and stop, and a tapped camera opens
 * CameraActivity.
 */
package com.zalterix.ministry.activity;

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
import com.zalterix.ministry.adapter.RecyclerCampusEduAdapter;
import com.zalterix.ministry.listener.OnChildItemClickListener;
import com.zalterix.ministry.model.CameraBanner;
import com.zalterix.ministry.model.SchoolCameraBean;
import com.zalterix.moments.activity.camera.CameraActivity;
import com.zalterix.moments.activity.camera.CameraBean;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A school's cameras in groups under its banner (camera/findSchoolCameras), for the school's manager (extras
 * schoolId, schoolName, isSchool) or a school picked on the ministry page (extras id, name, camCategory); a camera
 * opens its live view.
 */
public class CampusEducationRecyclerActivity extends BaseActivity implements OnChildItemClickListener<CameraBean> {
    private static final int GET_CAMERAS = 1;
    private final WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * These lists are handed to the adapter and refilled in place, never replaced, so the adapter
     * always sees the same list objects.
     */
    private final List<CameraBanner> mBanners = new ArrayList<>();
    private final List<SchoolCameraBean> mSections = new ArrayList<>();
    private RecyclerCampusEduAdapter mAdapter;
    private String mSchoolId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtity_base_recycler);
        boolean isSchool = getIntent().getBooleanExtra("isSchool", false);
        // The id comes from a different extra depending on isSchool: schoolId when true, id
        // otherwise. A missing extra leaves it null, and string concatenation then sends the text
        // "null".
        mSchoolId = isSchool ? getIntent().getStringExtra("schoolId") : getIntent().getStringExtra("id");
        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.setTitleText(isSchool ? getIntent().getStringExtra("schoolName") : getIntent().getStringExtra("name"));
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new RecyclerCampusEduAdapter(1, mBanners, mSections);
        mAdapter.setmOnChildItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
        // Loads only once, on creation; there is no reload on resume, so the data stays as first
        // fetched.
        load();
    }

    private void load() {
        String json = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','schoolId':'" + mSchoolId + "'}";
        // Passes "2_0_0" as the version argument; the reply is matched by GET_CAMERAS in
        // handlerRequestResult.
        RequestUtil.getRequestVersionData(weakRequestHandler, "camera/findSchoolCameras", json, "2_0_0", GET_CAMERAS,
                new RequestUtil.ParseJsonInterfaceListener() {
                    @Override
                    public Bundle onParse(JSONObject jsonObject) throws Exception {
                        Bundle b = new Bundle();
                        Gson gson = new Gson();
                        // Both arrays are required: if banners or groups is missing, getJSONArray
                        // throws and onParse fails.
                        b.putSerializable("banners", (Serializable) gson.fromJson(jsonObject.getJSONArray("banners").toString(),
                                new TypeToken<ArrayList<CameraBanner>>() {
                                }.getType()));
                        b.putSerializable("groups", (Serializable) gson.fromJson(jsonObject.getJSONArray("groups").toString(),
                                new TypeToken<ArrayList<SchoolCameraBean>>() {
                                }.getType()));
                        return b;
                    }
                });
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        if (msg.what == GET_CAMERAS) {
            // Clearing and then adding keeps the adapter's list references valid, and the whole
            // reply replaces what was shown before.
            mBanners.clear();
            mBanners.addAll((List<CameraBanner>) msg.getData().getSerializable("banners"));
            mSections.clear();
            mSections.addAll((List<SchoolCameraBean>) msg.getData().getSerializable("groups"));
            mAdapter.updateData();
        } else if (msg.what == 300 || msg.what == 600) {
            RequestUtil.Toast(this, msg.what);
        }
    }

    @Override
    public void onChildItemClick(int groupPosition, int childPosition, CameraBean camera, View childView) {
        // isSchool and eduIsPlayBack are read again from the intent and passed on unchanged;
        // eduIsPlayBack is null when that extra is absent.
        CameraActivity.actionStartLive(this, camera, getIntent().getBooleanExtra("isSchool", false), getIntent().getStringExtra("eduIsPlayBack"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // start and stop are paired with resume and pause, so the adapter is stopped whenever the
        // screen is paused.
        mAdapter.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdapter.stop();
    }
}
