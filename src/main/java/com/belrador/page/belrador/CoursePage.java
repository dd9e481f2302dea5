/*
 * Shows one course category as a pull-to-refresh list, with a row of subject chips and a filter
 * button above it. initData rebuilds the chips and calls refresh when the shared filter differs
 * from the snapshot taken at the last successful refresh. refresh and loadMore build request
 * parameters from FilterCondition and Dicts and send them through RequestUtil. Replies arrive on
 * mRequestHandler on the main thread, which replaces or appends to mCourseList, updates the
 * adapter and, after a refresh, records the snapshot through syncFilterCondition. Pages of
 * PAGE_SIZE items are fetched by offset, and load-more is enabled only after a full page arrives.
 */
package com.belrador.page.belrador;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.core.MyApplication;
import com.app.util.DisplayUtil;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.belrador.activity.CourseDetailActivity;
import com.belrador.activity.BelraDorActivity;
import com.belrador.adapter.CourseItemViewHolder;
import com.belrador.bean.Course;
import com.belrador.bean.Dicts;
import com.belrador.bean.FilterCondition;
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

public class CoursePage extends BelraDorBasePage {
    /**
     * Bundle key under which onParse stores the parsed course list and loadDataSucc reads it back.
     */
    public static final String DATA_COURSE_LIST = "DATA_COURSE_LIST";
    private PullToRefreshLayout refreshLayout;
    private PullListView listView;
    LinearLayout llSubjectContainer;

    /**
     * Request types; the handler's REFRESH and LOAD_MORE cases use the same values, and case 100
     * compares its load type with REFRESH.
     */
    private static final int REFRESH = 1;
    private static final int LOAD_MORE = 2;
    /**
     * Items requested per call; a reply shorter than this means there are no further pages, so
     * pull-up loading is switched off.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Backing list shared with MyAdapter; created in initView, cleared on refresh and appended to
     * on load-more.
     */
    private ArrayList<Course> mCourseList;

    private MyAdapter mAdapter;
    /**
     * Dictionary entry for this page's course: its name keys this page's entry in the
     * select-condition map, and its value is sent as 'course'.
     */
    private Dicts.Content mCourseContent;

    /**
     * Grade snapshot from the last successful refresh, compared in initData; -1 is the same value
     * loadMore treats as no grade.
     */
    private int mGradeOnLastRefresh = -1;
    /**
     * Copy of this page's select condition as of the last successful refresh, kept as a separate
     * object so later changes to the shared one show up as a difference.
     */
    private FilterCondition.SelectCondition mSelectConditionOnLastRefresh;

    public CoursePage(Context context, Dicts dicts, FilterCondition filterCondition, Dicts.Content content) {
        super(context, dicts, filterCondition);
        this.mCourseContent = content;
        //当二级条件列表没有该课程对应的条件
        if(mFilterCondition.getmSelectConditionList().get(mCourseContent.getName()) == null){
            //新建二级条件
            FilterCondition.SelectCondition selectCondition = new FilterCondition.SelectCondition();
            // Creating the entry here lets loadMore, initData and refreshSubjectContainer call
            // getSubject and the other getters on the looked-up condition without a null check.
            mFilterCondition.getmSelectConditionList().put(mCourseContent.getName(), selectCondition);
        }

        // Starts as a default condition; syncFilterCondition overwrites its fields after each
        // successful refresh.
        mSelectConditionOnLastRefresh = new FilterCondition.SelectCondition();
    }

    //刷新最新数据
    private void refresh() {
        // A refresh is a load at offset 0 whose reply replaces the list.
        loadMore(REFRESH);
    }

    //加载更多，loadType == 1 为下拉刷新新的列表，loadType == 2为加载更多
    private void loadMore(int loadType) {
        // Offset sent as lastCount: 0 on refresh, otherwise the number of items already shown,
        // e.g. 10 after one full page, so the next call asks for the following page.
        int lastCount;
        if (loadType == REFRESH) {
            lastCount = 0;
        } else {
            lastCount = mCourseList.size();
        }

        //准备请求参数
        FilterCondition.SelectCondition selectCondition = mFilterCondition.getmSelectConditionList().get(mCourseContent.getName());

        // Defaults mean no selection. A filter index of -1 keeps the default, and any other index
        // picks the value from the matching dictionary list, e.g. grade 2 sends
        // getGradeList().get(2).getValue().
        String gradeValue = "0";
        if(mFilterCondition.getGrade() != -1) {
            gradeValue = mDicts.getGradeList().get(mFilterCondition.getGrade()).getValue();
        }
        String payStateValue = "-1";
        String difficultyValue = "0";

        //根据选择的收费和难度取值
        for (Dicts.Choice choice : mDicts.getChoices()) {
            if (choice.getFlag() == "FLAG_PAY_STATE") {
                if (selectCondition.getOwn() != -1) payStateValue = choice.getContentList().get(selectCondition.getOwn()).getValue();
            }
            if (choice.getFlag() == "FLAG_DIFFICULTY") {
                if (selectCondition.getDifficulty() != -1) difficultyValue = choice.getContentList().get(selectCondition.getDifficulty()).getValue();
            }
        }
        // Subject -1 is the 全部 chip, so it sends the default "0".
        String subjectValue = "0";
        if (selectCondition.getSubject() != -1) {
            subjectValue = mDicts.getSubjects().get(selectCondition.getSubject()).getValue();
        }
        String params = "{"
                + "'roleId':'"+ RequestUtil.getRoleId()+"',"
                + "'roleType':'"+ RequestUtil.getRoleType()+"',"
                + "'course':'"+ mCourseContent.getValue()+"',"
                + "'pSize':'"+PAGE_SIZE+"',"
                + "'lastCount':'"+lastCount+"',"
                + "'grade':'"+gradeValue+"',"
                + "'isPay':'"+payStateValue+"',"
                + "'difficulty':'"+difficultyValue+"',"
                + "'subject':'"+subjectValue+"',"
                + "'mobile':'"+RequestUtil.getRoleMobile(MyApplication.getInstance())+"'"
                + "}";

        // Runs on the reply JSON: each element of groupList becomes a Course. A missing groupList
        // yields an empty list, which loadDataSucc treats as the last page.
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                ArrayList<Course> courseList = new ArrayList<Course>();

                Bundle data = new Bundle();

                if (json.has("groupList")) {
                    JSONArray groupListJson = json.getJSONArray("groupList");
                    for (int i = 0; i < groupListJson.length(); ++i) {
                        String courseJson = groupListJson.getString(i);
                        courseList.add(new Course(courseJson));
                    }
                }

                data.putSerializable(DATA_COURSE_LIST, courseList);

                return data;
            }
        };
        // The same flag is passed for both encryption arguments of the request.
        boolean needEncrypt = BelraDorActivity.MODULE_DATA.needEncrypt;
        // mRequestHandler receives the outcome of this call; its case 100 reads a load type from
        // msg.obj and compares it with REFRESH.
        RequestUtil.getRequestWithEncrypt(mRequestHandler,"lessongroup/findGroupList",params,"1.1",loadType,parseJsonInterfaceListener, needEncrypt, needEncrypt);
    }

    @Override
    View initView() {
        // Created here, not at the declaration: initView runs from the base constructor, and a
        // field initializer would run afterwards and replace the list the adapter already holds.
        mCourseList = new ArrayList<Course>();
        View view = View.inflate(mContext, R.layout.layout_course_page, null);

        // The filter bar hands off to the activity, so mContext must be a BelraDorActivity for
        // this cast.
        view.findViewById(R.id.ll_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BelraDorActivity) mContext).select();
            }
        });

        llSubjectContainer = (LinearLayout) view.findViewById(R.id.ll_subjectContainer);

        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
        // Pulling down reloads from offset 0; pulling up appends the next page.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refresh();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadMore(LOAD_MORE);
            }
        });

        listView = (PullListView) view.findViewById(R.id.pullListView);
        mAdapter = new MyAdapter(mContext,mCourseList);
        listView.setAdapter(mAdapter);
        // Pull-up stays off until a reply returns a full page.
        listView.setPullUpEnable(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no courses there is nothing to open, so the click is ignored.
                if(mCourseList != null && mCourseList.size() != 0) {
                    Course course = (Course)mAdapter.getItem(position);
                    //跳转至课程详情页
                    CourseDetailActivity.actionStart(mContext,course.getId(), BelraDorActivity.MODULE_DATA);
                }
            }
        });

        return view;
    }

    @Override
    public void initData() {
        //刷新二级标题
        refreshSubjectContainer();

        //触发刷新的情况：1.需要刷新；2.整体条件发生了变化；3.二级条件发生了变化。
        //如果没有触发刷新，那么就沿用之前的加载结果
        if (mNeedRefresh
                || mGradeOnLastRefresh != mFilterCondition.getGrade()
                || !mSelectConditionOnLastRefresh.equals(mFilterCondition.getmSelectConditionList().get(mCourseContent.getName()))) {
            // mNeedRefresh starts true in the base constructor, so the first call loads;
            // syncFilterCondition clears it after each successful refresh.
            refresh();
        }
    }



    /**
     * Rebuilds the chips from scratch on each call so their highlight follows the current subject.
     */
    private void refreshSubjectContainer() {
        //删除所有的二级标题，然后重新添加
        llSubjectContainer.removeAllViews();

        // There is one more chip than there are subjects: chip 0 stands for subject -1 and chip i
        // for subject i-1. For example, 3 subjects give 4 chips, and subject 1 highlights chip 2.
        for(int i = 0;i < mDicts.getSubjects().size() + 1; ++i) {
            final TextView textView = new TextView(mContext);

            //为新添加二级标题设置布局参数
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    DisplayUtil.dip2px(24));
            params.setMargins(DisplayUtil.dip2px(12), 0, 0, 0);
            textView.setLayoutParams(params);

            //设置属性
            textView.setPadding(DisplayUtil.dip2px(10),0, DisplayUtil.dip2px(10),0);
            textView.setTextSize(13);
            textView.setGravity(Gravity.CENTER);

            //给二级标题填上文本内容并决定样式
            if (i == 0) {
                textView.setText("全部");
            } else {
                textView.setText(mDicts.getSubjects().get(i - 1).getName());
            }

            //设置选中和未选中的边框样式和文本颜色
            if (i - 1 == mFilterCondition.getmSelectConditionList().get(mCourseContent.getName()).getSubject()) {
                textView.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(24),
                        Color.parseColor("#ffffff"), 1,Color.parseColor("#3cad6b")));
                textView.setTextColor(Color.parseColor("#3cad6b"));
            } else {
                textView.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(24),
                        Color.parseColor("#ffffff"), 0,Color.parseColor("#3cad6b")));
                textView.setTextColor(Color.parseColor("#999999"));
            }

            llSubjectContainer.addView(textView);
            // Copied into a final local so the listener keeps this chip's index.
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilterCondition.SelectCondition selectCondition = mFilterCondition.getmSelectConditionList().get(mCourseContent.getName());
                    //如果用户选择和原来保存的二级条件一样
                    if (index - 1 == selectCondition.getSubject()) return;

                    // Only the subject changes; difficulty and payment choice are kept.
                    selectCondition.changeCondition(index - 1, selectCondition.getDifficulty(), selectCondition.getOwn());

                    //存储至sp
                    mFilterCondition.toSP(mContext);

                    // Setting mNeedRefresh makes initData reload and show the loading dialog, and
                    // initData also redraws the chips with the new highlight.
                    mNeedRefresh = true;
                    initData();
                }
            });
        }
    }

    /**
     * Records the current filter as loaded, so initData reloads only once the grade or this page's
     * condition changes again. Copies the values field by field into the snapshot instead of
     * keeping a reference to the shared condition.
     */
    public void syncFilterCondition() {
        mNeedRefresh = false;
        mGradeOnLastRefresh = mFilterCondition.getGrade();
        FilterCondition.SelectCondition selectCondition = mFilterCondition.getmSelectConditionList().get(mCourseContent.getName());
        mSelectConditionOnLastRefresh.changeCondition(selectCondition.getSubject(), selectCondition.getDifficulty(), selectCondition.getOwn());
    }

    /**
     * Course rows reuse convertView with a CourseItemViewHolder tag; the placeholder row is
     * inflated anew each time.
     */
    private class MyAdapter extends BasePullListAdapter<Course> {

        /**
         * Height for the no-data placeholder; 0 means not yet measured, so it is computed on first
         * use and then cached.
         */
        private int mNoDataLayoutHeight = 0;

        private final CourseItemDisplayer mItemDisplayer;

        public MyAdapter(Context mContext, List<Course> mList) {
            super(mContext, mList);
            mItemDisplayer = new CourseItemDisplayer(BelraDorDisplayUtils.getImageOptions(5),
                    BelraDorActivity.MODULE_DATA.isVip);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //类型0为无数据布局
            if (getItemViewType(position) == 0) {
                convertView = View.inflate(mContext, R.layout.layout_no_data, null);

                if (mNoDataLayoutHeight == 0) {
                    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);
                    Rect outRect = new Rect();
                    ((Activity)mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                    // Screen height minus the visible frame's top minus 128dp, e.g. 1920 - 72 -
                    // 384 = 1464 px when dip2px(128) is 384. The cast above needs mContext to be
                    // an Activity.
                    mNoDataLayoutHeight = point.y - outRect.top - DisplayUtil.dip2px(128);
                }

                // Only the ll_container view gets this height.
                View excludeSubjectView = convertView.findViewById(R.id.ll_container);
                ViewGroup.LayoutParams params = excludeSubjectView.getLayoutParams();
                params.height = mNoDataLayoutHeight;
                excludeSubjectView.setLayoutParams(params);
                return convertView;
            }

            CourseItemViewHolder courseItemViewHolder = null;
            // A null convertView gets a new row and holder; a recycled one brings its holder in
            // the tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_course, null);
                courseItemViewHolder = new CourseItemViewHolder(convertView);
                convertView.setTag(courseItemViewHolder);
            } else {
                courseItemViewHolder = (CourseItemViewHolder) convertView.getTag();
            }

            // The first row gets 20dp above it and the others 15dp, so the list starts with a
            // larger gap.
            final int topSpacingHeight = position == 0 ? DisplayUtil.dip2px(20) : DisplayUtil.dip2px(15);
            final int bottomSpacingHeight = DisplayUtil.dip2px(15);

            ViewGroup.LayoutParams topSpaceExtraLayoutParams = courseItemViewHolder.topSpaceExtra.getLayoutParams();
            topSpaceExtraLayoutParams.height = topSpacingHeight;
            courseItemViewHolder.topSpaceExtra.setLayoutParams(topSpaceExtraLayoutParams);

            ViewGroup.LayoutParams bottomSpaceExtraLayoutParams = courseItemViewHolder.bottomSpaceExtra.getLayoutParams();
            bottomSpaceExtraLayoutParams.height = bottomSpacingHeight;
            courseItemViewHolder.bottomSpaceExtra.setLayoutParams(bottomSpaceExtraLayoutParams);

            //设置数据至UI组件
            mItemDisplayer.display(courseItemViewHolder, mCourseList.get(position));
            return  convertView;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }
    }

    /**
     * Bound to the main looper so replies can update the views directly.
     */
    private Handler mRequestHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                     // A refresh replaces the list, so the old items are cleared before the new
                     // page is added.
                     mCourseList.clear();
                    loadDataSucc(msg.getData());

                    refreshLayout.refreshFinish(true);
                    // The snapshot is taken only after a successful refresh; a failed one keeps
                    // mNeedRefresh and the old snapshot, so the next initData tries again.
                    syncFilterCondition();
                    break;
                case LOAD_MORE:
                    loadDataSucc(msg.getData());
                    refreshLayout.loadMoreFinish(true);
                    break;
                //200 - 数据加载完成
                case 200:
                    RequestUtil.disDialog();
                    break;

                //100 - 开始加载数据
                case 100 :
                    // The dialog shows only for a refresh while mNeedRefresh is still true, not
                    // for load-more and not after it has been cleared.
                    int loadType = (Integer)msg.obj;
                    //下拉刷新才显示进度条
                    if(loadType == REFRESH && mNeedRefresh){
                        RequestUtil.showDialog(mContext,"正在加载...");
                    }
                    break;

                //数据加载失败
                case 300:
                    loadDataFail();
                    break;
                // Handled the same as 300.
                case 600:
                    loadDataFail();
                    break;
            }
        }

        // Enables pull-up only for a full page (10 items keep it on, 7 switch it off), then
        // appends and scrolls to the row before the new ones. With 10 shown and 10 added, that is
        // position 20 - 10 - 1 = 9.
        private void loadDataSucc(Bundle bundle) {
            ArrayList<Course> courseList = (ArrayList<Course>) bundle.getSerializable(DATA_COURSE_LIST);
            if (courseList.size() < PAGE_SIZE) {
                listView.setPullUpEnable(false);
            } else {
                listView.setPullUpEnable(true);
            }

            mCourseList.addAll(courseList);
            mAdapter.updateListView(mCourseList);
            //滚动至新加载数据的位置
            listView.smoothScrollToPositionFromTop(mCourseList.size() - courseList.size() - 1, 0, 500);
        }

        private void loadDataFail() {
            // Both finish calls run because the failure message does not say whether a refresh or
            // a load-more failed.
            refreshLayout.refreshFinish(false);
            refreshLayout.loadMoreFinish(false);
        }
    };
}
