/*
 * Serves two screens with one class, chosen in onCreate by whether the intent carries a
 * CameraBean. Without one, it lists the cameras from camera/findCameraList in a pull-to-refresh
 * list and remembers the reply's overSecond, overTip and isAdmin. Tapping an online camera starts
 * this class again with the camera and those values. With a camera, it skips the list and hosts a
 * player fragment chosen by manufacturer, passing the values on as arguments. Pull-down reloads
 * the list, and pull-up is off.
 */
package com.zalterix.moments.activity.camera;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortator.core.RequestUtil;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.adapter.CameraListAdapter;
import com.zalterix.moments.adapter.CompetitionCommentListAdapter;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 校园直播: the cameras the role may watch (camera/findCameraList); a camera opens its live view here, with the
 * player of its kind (DaHua cameras: NewLiveVideoFragment, stream cameras: IJKVideoFragment).
 */
public class CameraActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, CompetitionCommentListAdapter.onDeleteListener {
    /**
     * The extra key whose presence switches onCreate into live mode.
     */
    public static final String EXTRA_CAMERA_BEAN = "CameraBean";
    private static final int GET_CAMERA_LIST = 1;
    protected final WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private final List<CameraBean> mCameras = new ArrayList<>();
    private CameraListAdapter mAdapter;
    private PullToRefreshLayout mRefreshLayout;
    /**
     * These three come from the last list reply and are copied into each live intent opened from
     * the list.
     */
    private int mOverSecond;
    private String mOverTip;
    private boolean mIsAdmin;

    /** Opens the live view of a camera. */
    public static void actionStartLive(Context context, CameraBean camera, boolean isAdmin, String eduIsPlayBack) {
        // Intents built here carry no overSecond or overTip, so showLive falls back to 0 and null
        // for them.
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(EXTRA_CAMERA_BEAN, camera);
        intent.putExtra("isAdmin", isAdmin);
        intent.putExtra("eduIsPlayBack", eduIsPlayBack);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraBean camera = (CameraBean) getIntent().getSerializableExtra(EXTRA_CAMERA_BEAN);
        if (camera != null) {
            // Live mode returns before the list views exist, so mAdapter and mRefreshLayout stay
            // null on that screen and loadCameras is never called.
            showLive(camera);
            return;
        }
        setContentView(R.layout.ms_activity_base_pull);
        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.setTitleText("校园直播");
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        PullListView listView = (PullListView) findViewById(R.id.pullListView);
        listView.setPullUpEnable(false);
        mAdapter = new CameraListAdapter(this, mCameras);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the camera list are ignored, so only real camera rows open a live
                // view.
                if (position < mCameras.size()) {
                    openLive(mCameras.get(position));
                }
            }
        });
        loadCameras();
    }

    /** A camera that is not online only says so. */
    protected void openLive(CameraBean camera) {
        if (!camera.isOnline()) {
            android.widget.Toast.makeText(this, "该摄像头暂不在线", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        // getClass() keeps the live screen in the same class as the list, including any subclass.
        Intent intent = new Intent(this, getClass());
        intent.putExtra(EXTRA_CAMERA_BEAN, camera);
        intent.putExtra("overSecond", mOverSecond);
        intent.putExtra("overTip", mOverTip);
        intent.putExtra("isAdmin", mIsAdmin);
        startActivity(intent);
    }

    private void showLive(CameraBean camera) {
        FrameLayout container = new FrameLayout(this);
        // The container is created in code with the video_fragment id so the replace below has a
        // view to attach to.
        container.setId(R.id.video_fragment);
        setContentView(container);
        // A manufacturer of 1 picks NewLiveVideoFragment, and any other value, such as 0, picks
        // IJKVideoFragment.
        Fragment fragment = camera.getManufacturer() == 1 ? new NewLiveVideoFragment() : new IJKVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("CameraBean", camera);
        args.putString("CameraName", camera.getName());
        args.putInt("CameraId", camera.getId());
        args.putInt("overSecond", getIntent().getIntExtra("overSecond", 0));
        args.putString("overTip", getIntent().getStringExtra("overTip"));
        args.putBoolean("isAdmin", getIntent().getBooleanExtra("isAdmin", false));
        args.putString("eduIsPlayBack", getIntent().getStringExtra("eduIsPlayBack"));
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.video_fragment, fragment).commit();
    }

    private void loadCameras() {
        // The body carries only the signed-in role; the server decides which cameras it may see.
        String json = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.getRequestVersionData(weakRequestHandler, "camera/findCameraList", json, "2_0_0", GET_CAMERA_LIST,
                new RequestUtil.ParseJsonInterfaceListener() {
                    @Override
                    public Bundle onParse(JSONObject jsonObject) throws Exception {
                        Bundle b = new Bundle();
                        List<CameraBean> list = new Gson().fromJson(jsonObject.getJSONArray("cameraList").toString(),
                                new TypeToken<ArrayList<CameraBean>>() {
                                }.getType());
                        b.putSerializable("list", (Serializable) list);
                        // optInt gives 0 when "overSecond" is missing, and isAdmin is true only
                        // for the exact string "1".
                        b.putInt("overSecond", jsonObject.optInt("overSecond"));
                        b.putString("overTip", jsonObject.optString("overTip"));
                        b.putBoolean("isAdmin", "1".equals(jsonObject.optString("isAdmin")));
                        return b;
                    }
                });
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case GET_CAMERA_LIST:
                Bundle b = msg.getData();
                mCameras.clear();
                // A missing list clears the screen instead of keeping the old cameras.
                if (b.getSerializable("list") != null) {
                    mCameras.addAll((List<CameraBean>) b.getSerializable("list"));
                }
                mOverSecond = b.getInt("overSecond");
                mOverTip = b.getString("overTip");
                mIsAdmin = b.getBoolean("isAdmin");
                // The adapter was built over mCameras and is handed the same list again after the
                // refill.
                mAdapter.updateListView(mCameras);
                mRefreshLayout.refreshFinish(true);
                break;
            case 300:
            case 600:
                // The refresh is closed as failed before the error message, so the pull indicator
                // does not keep spinning.
                mRefreshLayout.refreshFinish(false);
                RequestUtil.Toast(this, msg.what);
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadCameras();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-up is disabled in onCreate, so this only closes the footer at once if it is ever
        // triggered.
        mRefreshLayout.loadMoreFinish(true);
    }

    /** The live view's comment list asks its host; a comment is deleted by the fragment itself (as in VideoPlayBackActivity). */
    @Override
    public void onDelete(int position) {
    }
}
