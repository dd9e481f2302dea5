/*
 * Shows the user's favorite courses as a paged pull-to-refresh list, filtered by a row of subject
 * tabs. Every network call goes through RequestUtil with one of four request codes, and its result
 * comes back to mRequestHandler keyed by that code; the handler also receives codes 100, 200, 300
 * and 600 for dialog and failure handling. mFavoriteList is the one list the adapter renders,
 * refilled in place by refresh and load-more. mSelectedIndex links a long press to the delete
 * response, and mCurrentClickLessonId links a tap to the course-detail response.
 */
package com.belrador.page.coursecenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.DBHelper;
import com.app.core.MyApplication;
import com.app.util.DisplayUtil;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.belrador.activity.CourseCenterActivity;
import com.belrador.activity.CourseDetailActivity;
import com.belrador.activity.CourseStudyActivity;
import com.belrador.activity.BelraDorActivity;
import com.belrador.adapter.CourseItemViewHolder;
import com.belrador.bean.CourseDetail;
import com.belrador.bean.CourseVideo;
import com.belrador.bean.Dicts;
import com.belrador.bean.Favorite;
import com.belrador.util.CourseItemDisplayer;
import com.belrador.util.BelraDorDisplayUtils;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyFavoritePage extends CourseCenterBasePage {

    /**
     * Number of rows requested per page; a response shorter than this turns pull-up loading off in
     * loadDataSucc.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Request codes are chained as 1, 2, 3 and 4, so they never clash with the status codes 100,
     * 200, 300 and 600 that the handler also switches on.
     */
    private static final int REFRESH = 1;
    private static final int LOAD_MORE = REFRESH + 1;

    private static final int GET_FAVORITE_DETAIL = LOAD_MORE + 1;

    private static final int OPER_COLLECTION = GET_FAVORITE_DETAIL + 1;

    /**
     * Bundle key under which each list parser stores its parsed page, and under which loadDataSucc
     * reads it back.
     */
    public static final String DATA_MY_FAVORITE_LIST = "DATA_MY_FAVORITE_LIST";

    private LinearLayout llSubjectContainer;
    private PullListView listView;
    private PullToRefreshLayout refreshLayout;

    private MyAdapter mAdapter;

    /**
     * True only while a request started by a pull gesture is pending, so a failure finishes the
     * pull layout instead of showing a toast.
     */
    private boolean isRefreshLayoutOperation;

    /**
     * -1 selects the "全部" tab; any other value indexes mDicts.getSubjects(), so tab i in the
     * container maps to index i - 1.
     */
    private int mSelectSubjectIndex;

    /**
     * This same instance is handed to the adapter and is only cleared or appended in place, so the
     * adapter keeps seeing the current rows.
     */
    private ArrayList<Favorite> mFavoriteList;

    /**
     * Lesson id of the last tapped non-group favorite; the GET_FAVORITE_DETAIL response searches
     * the course videos for it.
     */
    private String mCurrentClickLessonId;

    /**
     * 删除操作
     */
    private AlertDialog mAlertMenu = null;


    private TextView mTxtDel;


    public MyFavoritePage(Context context, Dicts dicts) {
        super(context, dicts);
    }

    @Override
    View initView() {
        // The list must exist before the adapter is built, and index -1 makes the first tab build
        // highlight "全部".
        mFavoriteList = new ArrayList<>();
        mSelectSubjectIndex = -1;

        View view = View.inflate(mContext, R.layout.layout_my_course_page, null);
        llSubjectContainer = (LinearLayout) view.findViewById(R.id.ll_subjectContainer);
        listView = (PullListView) view.findViewById(R.id.listView);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshLayout);

        // Pull-up stays off until loadDataSucc receives a full page.
        listView.setPullDownEnable(true);
        listView.setPullUpEnable(false);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Marks this as a gesture-started request so that the failure branch ends the pull
                // animation.
                isRefreshLayoutOperation = true;
                refresh();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                isRefreshLayoutOperation = true;
                loadMore(LOAD_MORE);
            }
        });

        mAdapter = new MyAdapter(mContext, mFavoriteList);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty list has no Favorite at any position, so mFavoriteList.get in
                // onListItemClick would throw.
                if (mFavoriteList.size() == 0){
                    return;
                }
                onListItemClick(position);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mFavoriteList.size() == 0) {
                    return false;
                }
                // Returning true consumes the long press, so the normal click handling does not run.
                beforeCancelFavorite(position);
                return true;
            }
        });

        // Builds the subject tabs once here; after that only changeSubject rebuilds them.
        refreshSubjectContainer();
        return view;
    }

    /**
     * The dialog is built on the first long press and reused later, and its delete listener reads
     * mSelectedIndex when tapped, so it always acts on the most recently long-pressed row.
     */
    private void beforeCancelFavorite(final int position) {
        mSelectedIndex = position;
        if (mAlertMenu == null) {
            mAlertMenu = new AlertDialog.Builder(mContext).create();
            View view = LayoutInflater.from(mContext).inflate(R.layout.alert_msg_menu, null);

            mTxtDel = (TextView) view.findViewById(R.id.del);

            mAlertMenu.setView(view);

            mTxtDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFavorite(mSelectedIndex);
                    mAlertMenu.dismiss();
                }
            });
        }
        mAlertMenu.show();
    }

    /**
     * Row index set by a long press and read again when the OPER_COLLECTION response arrives to
     * remove that row.
     */
    private int mSelectedIndex;

    /**
     * Scans the local "user" table for the first row with loginflag and logintype both "1". If one
     * is found, its mobile is spliced into the request; if there is none, or the cursor is null,
     * the fragment stays empty and no mobile key is sent.
     */
    private void deleteFavorite(int position) {
        mSelectedIndex = position;
        DBHelper dbHelper = new DBHelper(mContext);
        Cursor c = dbHelper.query("user");
        String mobile = "";
        if (c != null) {
            while (c.moveToNext()) {
                String flag = c.getString(c.getColumnIndex("loginflag")); // 1登陆
                String type = c.getString(c.getColumnIndex("logintype"));
                if (flag.equals("1") && type.equals("1")) {
                    // The fragment opens with a closing quote, so it ends the lessonId value and
                    // starts a mobile value that the trailing "','operType'" closes, e.g. lessonId
                    // X and mobile M give 'lessonId':'X','mobile':'M','operType':'2'.
                    mobile = "','mobile':'"+c.getString(c.getColumnIndex("mobile"));
                    break;
                }
            }
        }
        // A group favorite (isGroup "1") sends "0" as the lesson id; any other favorite sends its
        // own lesson id. groupId in the request always comes from getLessonGroupId.
        String groupId = "1".equals(mFavoriteList.get(mSelectedIndex).getIsGroup())?"0":mFavoriteList.get(mSelectedIndex).getLessonId();
        String mParam = "{'roleId':'"+RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"','groupId':'"+mFavoriteList.get(mSelectedIndex).getLessonGroupId()+"','lessonId':'"+groupId+mobile+"','operType':'2'}";
        RequestUtil.getRequestWithEncrypt(mRequestHandler,"lessonfavorite/operFavorite", mParam, "1.1", OPER_COLLECTION, new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject data) throws Exception {
                Bundle bundle = new Bundle();
                // Non-empty data is returned only when result is "success"; the OPER_COLLECTION
                // branch treats an empty string as failure.
                if ("success".equals(data.getString("result"))) {
                    bundle.putString("data", data.toString());
                }
                else
                {
                    bundle.putString("data", "");
                }
                return bundle;
            }
        }, BelraDorActivity.NEED_ENCRYPT,false);

    }


    @Override
    public void initData() {
        // mNeedRefresh is cleared by the REFRESH branch of the handler, so later initData calls do
        // nothing until the flag is set again.
        if (mNeedRefresh) {
            RequestUtil.showDialog(mContext, "正在加载...");
            refresh();
        }
    }

    @Override
    public void onRestart() {
        // Unlike initData, this reloads page one every time, whatever the state of mNeedRefresh.
        RequestUtil.showDialog(mContext, "正在加载...");
        refresh();
    }

    /**
     * Tabs are rebuilt first so the highlight follows the new mSelectSubjectIndex, then page one
     * is fetched for that subject.
     */
    public void changeSubject() {
        refreshSubjectContainer();
        RequestUtil.showDialog(mContext, "正在加载...");
        refresh();
    }

    /**
     * 刷新科目容器
     */
    private void refreshSubjectContainer() {
        llSubjectContainer.removeAllViews();
        // Runs once per subject plus once for "全部"; with 3 subjects it makes 4 tabs whose index
        // values are -1, 0, 1 and 2.
        for (int i = 0; i < mDicts.getSubjects().size() + 1; ++i) {
            final int index = i - 1;
            TextView tab = new TextView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(24));
            params.setMargins(DisplayUtil.dip2px(12), 0, 0, 0);
            tab.setLayoutParams(params);
            tab.setPadding(DisplayUtil.dip2px(10), 0, DisplayUtil.dip2px(10), 0);
            tab.setTextSize(13);
            tab.setGravity(Gravity.CENTER);
            if (i == 0) {
                tab.setText("全部");
            } else {
                tab.setText(((Dicts.Content) mDicts.getSubjects().get(i - 1)).getName());
            }
            // The selected tab passes 1 instead of 0 as the third drawable argument and uses green
            // text, while the others use grey text.
            if (i == mSelectSubjectIndex + 1) {
                tab.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(24), Color.parseColor("#ffffff"), 1, Color.parseColor("#3cad6b")));
                tab.setTextColor(Color.parseColor("#3cad6b"));
            } else {
                tab.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(24), Color.parseColor("#ffffff"), 0, Color.parseColor("#3cad6b")));
                tab.setTextColor(Color.parseColor("#999999"));
            }
            llSubjectContainer.addView(tab);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected tab returns early, so no duplicate reload is
                    // sent.
                    if (index == mSelectSubjectIndex) {
                        return;//如果科目一致不刷新
                    }
                    mSelectSubjectIndex = index;
                    changeSubject();//这里的index是不包含全部的序号
                }
            });
        }
    }

    private void refresh() {
        loadMore(REFRESH);
    }

    /**
     * Offset-based paging: a refresh sends lastCount 0, and a load-more sends the current row
     * count, e.g. 20 loaded rows give lastCount 20 and pSize 10 for the next page.
     */
    private void loadMore(final int flag) {
        int lastCount = 0;
        if (flag == REFRESH) {
            lastCount = 0;
        } else {
            lastCount = mFavoriteList.size();
        }
        // The fragment begins with a closing quote that ends the mobile value, and the final "'}"
        // closes it. -1 sends subject '0', while any other index sends that subject's getValue().
        String subject = mSelectSubjectIndex < 0 ? "','subject':'0" : "','subject':'" + ((Dicts.Content) mDicts.getSubjects().get(mSelectSubjectIndex)).getValue();
        String mParam = "{'roleId':'"+ RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"','pSize':'" + PAGE_SIZE + "','lastCount':'" + lastCount + "','mobile':'" + RequestUtil.getRoleMobile(MyApplication.getInstance()) + subject + "'}";

        RequestUtil.getRequestWithEncrypt(mRequestHandler,"lessonfavorite/findList", mParam, "1.1", flag, new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject data) throws Exception {
                // A list is returned even when favoritesList is absent, so a successful response
                // always gives loadDataSucc a list, possibly empty.
                ArrayList<Favorite> list = new ArrayList<Favorite>();
                Bundle bundle = new Bundle();
                if (data.has("favoritesList")) {
                    JSONArray jarray = data.getJSONArray("favoritesList");
                    for (int i = 0; i < jarray.length(); i++) {
                        String result = jarray.getString(i);
                        Favorite item = new Favorite(result);
                        list.add(item);
                    }
                }
                bundle.putSerializable(DATA_MY_FAVORITE_LIST, list);
                return bundle;
            }
        }, BelraDorActivity.NEED_ENCRYPT, BelraDorActivity.NEED_ENCRYPT);
    }

    /**
     * Bound to the main looper, so the list, the adapter and the views are all changed on the UI
     * thread.
     */
    private Handler mRequestHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    // Clearing before appending makes page one replace the old rows instead of
                    // being added after them.
                    mFavoriteList.clear();

                    //刷新，加载
                    loadDataSucc(msg.getData());
                    refreshLayout.refreshFinish(true);
                    isRefreshLayoutOperation = false;
                    mNeedRefresh = false;
                    break;
                // Appends the page after the existing rows, without clearing.
                case LOAD_MORE:
                    loadDataSucc(msg.getData());
                    refreshLayout.loadMoreFinish(true);
                    isRefreshLayoutOperation = false;
                    break;
                case GET_FAVORITE_DETAIL:
                    // Opens the study page at the index of the video whose id equals
                    // mCurrentClickLessonId, skipping videos with empty ids; if no video matches,
                    // nothing is opened and no message is shown.
                    String jsonString = msg.getData().getString("data");
                    if (!TextUtils.isEmpty(jsonString)) {
                        CourseDetail detail = new CourseDetail(jsonString);
                        for (int i = 0; i < detail.getVideos().size(); i++) {
                            CourseVideo video = (CourseVideo) detail.getVideos().get(i);
                            if (TextUtils.isEmpty(video.getId()))
                                continue;
                            if (video.getId().equals(mCurrentClickLessonId)) {
                                CourseStudyActivity.actionStart(mContext, detail, i, 1, CourseCenterActivity.MODULE_DATA);
                                break;
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case OPER_COLLECTION:
                    // Removes the row at mSelectedIndex, so the list must not have changed between
                    // the long press and this response.
                    if(!TextUtils.isEmpty(msg.getData().getString("data"))){
                        mFavoriteList.remove(mSelectedIndex);
                        mAdapter.updateListView(mFavoriteList);
                        Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 请求失败
                case 300:
                case 600:
                    // A failure after a pull gesture ends the pull animation; any other failed
                    // request only shows a toast.
                    if (isRefreshLayoutOperation) {
                        loadDataFail();
                        isRefreshLayoutOperation = false;
                    } else {
                        Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 关闭加载框
                case 200:
                    RequestUtil.disDialog();
                    break;
                // 显示加载框
                case 100:
                    // Here obj carries the request code. Only the detail and delete requests show
                    // a dialog; list loads rely on the pull animation or on the dialog opened by
                    // their caller.
                    int flag = (int) msg.obj;
                    switch (flag) {
                        case REFRESH:
                        case LOAD_MORE:
                            break;
                        case GET_FAVORITE_DETAIL:
                            RequestUtil.showDialog(mContext, "正在加载...");
                            break;
                        case OPER_COLLECTION:
                            RequestUtil.showDialog(mContext, "正在删除...");
                            break;
                    }
                    break;
            }
        }

        /**
         * 加载数据成功
         * @param data
         */
        private void loadDataSucc(Bundle data) {
            ArrayList<Favorite> list = (ArrayList<Favorite>) data.getSerializable(DATA_MY_FAVORITE_LIST);
            // A short page means the end was reached, e.g. 7 rows turn pull-up off. A full page of
            // 10 leaves it on, even if a later load returns 0 rows and then turns it off.
            if (list.size() < PAGE_SIZE) {
                listView.setPullUpEnable(false);
            } else {
                listView.setPullUpEnable(true);
            }

            //设置数据
            mFavoriteList.addAll(list);
            mAdapter.updateListView(mFavoriteList);
            // Scrolls to the last row that existed before this page, e.g. 10 old rows plus 10 new
            // ones give size 20 and target 20 - 10 - 1 = 9; after a refresh the target is -1.
            listView.smoothScrollToPositionFromTop(mFavoriteList.size() - list.size() -1,0,500);
        }

        /**
         * 加载数据失败
         */
        private void loadDataFail() {
            // Both finish calls are made because the handler does not track whether a refresh or a
            // load-more was pending.
            refreshLayout.refreshFinish(false);
            refreshLayout.loadMoreFinish(false);
        }
    };

    /**
     * Renders mFavoriteList, and view type 0 stands for the no-data placeholder row.
     */
    private class MyAdapter extends BasePullListAdapter<Favorite> {

        private final CourseItemDisplayer mItemDisplayer;
        private int mNoDataLayoutHeight = 0;

        public MyAdapter(Context context, List<Favorite> dataList) {
            super(context, dataList);
            // The image options and the vip flag are read once here, when the adapter is built.
            mItemDisplayer = new CourseItemDisplayer(BelraDorDisplayUtils.getImageOptions(5), CourseCenterActivity.MODULE_DATA.isVip);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 类型0为无数据时的占位视图
            if (getItemViewType(position) == 0) {
                // The placeholder height is computed once and cached: screen height minus the
                // visible frame's top minus 128dp, e.g. 1920 - 72 - 384 = 1464 px at density 3.
                if (mNoDataLayoutHeight == 0) {
                    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    Rect outRect1 = new Rect();
                    ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);

                    mNoDataLayoutHeight = size.y - outRect1.top - DisplayUtil.dip2px(128);
                }
                // The placeholder is inflated anew on every call and does not reuse convertView.
                View noDataView = View.inflate(mContext, R.layout.layout_no_data, null);
                TextView tvText = (TextView) noDataView.findViewById(R.id.tv_text);
                TextView btnSelect = (TextView) noDataView.findViewById(R.id.tv_funBtn);
                View layout = noDataView.findViewById(R.id.ll_container);
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                params.height = mNoDataLayoutHeight;
                layout.setLayoutParams(params);
                tvText.setText("暂时还没有课程");
                btnSelect.setText("选课");
                btnSelect.setVisibility(View.VISIBLE);
                btnSelect.setBackgroundDrawable(SelectorUtil.createSelector(mContext, R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(5)));
                // The "选课" button casts mContext to CourseCenterActivity, so this page must be
                // hosted in that activity.
                btnSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CourseCenterActivity) mContext).toChooseCourse();
                    }
                });
                return noDataView;
            }

            CourseItemViewHolder holder;
            // Standard holder reuse: the holder is created and tagged only when a new row view is
            // inflated.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_my_favorite, null);
                holder = new CourseItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CourseItemViewHolder) convertView.getTag();
            }

            GradientDrawable drawable = SelectorUtil.getDrawable(DisplayUtil.dip2px(5), Color.parseColor("#f7f7f7"), 0, Color.WHITE);
            holder.ivImage.setBackgroundDrawable(drawable);

            // The first row hides its divider so that no line is drawn above the top item.
            if (position == 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            Favorite item = (Favorite) getItem(position);
            mItemDisplayer.display(holder, item);

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the row id.
            return position;
        }
    }

    /**
     * A group favorite opens the course detail page directly. Any other favorite records its
     * lesson id and requests the group detail, and the GET_FAVORITE_DETAIL branch then opens the
     * study page at that lesson.
     */
    private void onListItemClick(int position) {
        mCurrentClickLessonId = "";
        Favorite item = mFavoriteList.get(position);
        String groudId = item.getLessonGroupId();
        if ("1".equals(item.getIsGroup())) {//课程组
            CourseDetailActivity.actionStart(mContext, groudId,CourseCenterActivity.MODULE_DATA);
        } else {
            mCurrentClickLessonId = item.getLessonId();
            String paramStr =  "{'roleId':'"
                    + RequestUtil.getRoleId()
                    + "','roleType':'"
                    + RequestUtil.getRoleType()
                    + "','groupId':'"
                    + groudId
                    + "','mobile':'"
                    + RequestUtil.getRoleMobile(mContext)
                    + "','system':'2','isVip':'"
                    + CourseCenterActivity.MODULE_DATA.isVip
                    + "'}";
            RequestUtil.getRequestWithEncrypt(mRequestHandler, "lessongroup/getDetail", paramStr, "1.2", GET_FAVORITE_DETAIL, new RequestUtil.ParseJsonInterfaceListener() {
                @Override
                public Bundle onParse(JSONObject data) throws Exception {
                    Bundle bundle = new Bundle();
                    // Same success rule as the delete parser: an empty data string means failure
                    // and makes the handler show "加载失败".
                    if ("success".equals(data.getString("result"))) {
                        bundle.putString("data", data.toString());
                    } else {
                        bundle.putString("data", "");
                    }
                    return bundle;
                }
            }, BelraDorActivity.NEED_ENCRYPT, BelraDorActivity.NEED_ENCRYPT);
        }
    }
}
