/*
 * Shows the user's purchased courses as a pull-to-refresh list, filtered by a row of subject tabs
 * whose first tab means all subjects. refresh and loadMore build a quoted parameter string and
 * send an encrypted lessonpurchase/findList request, passing REFRESH or LOAD_MORE as the request
 * code. mRequestHandler switches on that same code: it clears mCourseList before appending on
 * refresh, or only appends on load-more, then updates the adapter. Clicking a group row opens its
 * detail page directly. Clicking a single lesson first fetches its group's detail, then opens
 * study at the video whose id equals mCurrentClickLessonId. mSelectSubjectIndex, mCourseList and
 * isRefreshLayoutOperation are shared between the code that starts requests and the handler that
 * consumes the replies.
 */
package com.belrador.page.coursecenter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.DBHelper;
import com.app.util.DisplayUtil;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.belrador.activity.CourseCenterActivity;
import com.belrador.activity.CourseDetailActivity;
import com.belrador.activity.CourseStudyActivity;
import com.belrador.activity.BelraDorActivity;
import com.belrador.bean.CourseDetail;
import com.belrador.bean.CourseVideo;
import com.belrador.bean.Dicts;
import com.belrador.bean.MyCourse;
import com.belrador.util.BelraDorDisplayUtils;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的课程
 */
public class MyCoursePage extends CourseCenterBasePage {

	private LinearLayout llSubjectContainer;
	private int mSelectSubjectIndex; // 当前选中科目的索引，-1表示"全部"
	private ArrayList<MyCourse> mCourseList;
	private PullListView listView;
	private PullToRefreshLayout refreshLayout;
	private MyAdapter mAdapter;
	/**
	 * Sent as pSize, and also used in loadDataSucc: a page shorter than this means there is
	 * nothing more to load.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Lesson id of the last clicked single-lesson row. It is empty for group rows and is matched
	 * against video ids when the detail reply arrives.
	 */
	private String mCurrentClickLessonId;
	/**
	 * True while a pull gesture started the request, so the failure codes finish the pull
	 * animation instead of showing a toast.
	 */
	private boolean isRefreshLayoutOperation;

	public static final String DATA_MY_COURSE_LIST = "DATA_MY_COURSE_LIST";

	/**
	 * These values serve both as request codes and as the handler's message what, so they must
	 * stay distinct from 100, 200, 300 and 600.
	 */
	private static final int REFRESH = 1;
	private static final int LOAD_MORE = 2;
	private static final int GET_COURSE_DETAIL = 3;

	public MyCoursePage(Context context, Dicts dicts) {
		super(context, dicts);
	}

	/**
	 * This runs from the base constructor, before this class's field initializers such as
	 * mRequestHandler, so the list and index are set here rather than in their declarations.
	 */
	@Override
	View initView() {
		mCourseList = new ArrayList<>();
		mSelectSubjectIndex = -1;
		View mView = View.inflate(mContext, R.layout.layout_my_course_page,
				null);
		llSubjectContainer = (LinearLayout) mView
				.findViewById(R.id.ll_subjectContainer);
		listView = (PullListView) mView.findViewById(R.id.listView);
		refreshLayout = (PullToRefreshLayout) mView
				.findViewById(R.id.refreshLayout);

		listView.setPullDownEnable(true);
		// Pull-up stays off until a full page arrives; loadDataSucc toggles it.
		listView.setPullUpEnable(false);
		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// The flag is set before the request so that a failure reply ends the pull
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
		mAdapter = new MyAdapter(mContext, mCourseList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An empty list has no course at any position, so clicks such as one on the
				// no-data row are ignored.
				if (mCourseList.size() == 0) {
					return;
				}
				onListItemClick(position);
			}
		});
		refreshSubjectContainer();
		return mView;
	}

	@Override
	public void initData() {
		// mNeedRefresh is cleared after the first successful REFRESH, so later initData calls do
		// not reload.
		if (mNeedRefresh) {
			RequestUtil.showDialog(mContext, "正在加载...");
			refresh();
		}
	}

	@Override
	public void onRestart() {
		// Unlike initData, this always reloads from the first page.
		RequestUtil.showDialog(mContext, "正在加载...");
		refresh();
	}

	/**
	 * Rebuilds the tabs so the highlight follows mSelectSubjectIndex, then reloads from offset 0
	 * for the new filter.
	 */
	public void changeSubject() {
		refreshSubjectContainer();
		RequestUtil.showDialog(mContext, "正在加载...");
		refresh();
	}

	private void refreshSubjectContainer() {
		llSubjectContainer.removeAllViews();
		// Tab i maps to subject i-1 and tab 0 maps to -1. With 3 subjects there are 4 tabs, and
		// tapping the third tab (i=2) selects subject index 1.
		for (int i = 0; i < mDicts.getSubjects().size() + 1; i++) {// 加1：多一个"全部"
			TextView tv = new TextView(mContext);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					DisplayUtil.dip2px(24));
			lp.setMargins(DisplayUtil.dip2px(12), 0, 0, 0);
			tv.setLayoutParams(lp);
			tv.setPadding(DisplayUtil.dip2px(10), 0, DisplayUtil.dip2px(10), 0);
			tv.setTextSize(13);
			tv.setGravity(Gravity.CENTER);
			if (i == 0) {
				tv.setText("全部");
			} else {
				tv.setText(mDicts.getSubjects().get(i - 1).getName());
			}

			// The selected tab differs from the others only in the third argument passed to
			// getDrawable (1 instead of 0) and in its green text.
			if (i == mSelectSubjectIndex + 1) {// 加1：前面多加了一个"全部"
				tv.setBackgroundDrawable(SelectorUtil.getDrawable(
						DisplayUtil.dip2px(24), Color.parseColor("#ffffff"), 1,
						Color.parseColor("#3cad6b")));
				tv.setTextColor(Color.parseColor("#3cad6b"));
			} else {
				tv.setBackgroundDrawable(SelectorUtil.getDrawable(
						DisplayUtil.dip2px(24), Color.parseColor("#ffffff"), 0,
						Color.parseColor("#3cad6b")));
				tv.setTextColor(Color.parseColor("#999999"));
			}
			llSubjectContainer.addView(tv);

			final int subjectIndex = i - 1;// 加减1：前面多加了一个"全部"
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the already selected tab does nothing, which avoids a redundant
					// reload.
					if (subjectIndex == mSelectSubjectIndex)
						return;
					mSelectSubjectIndex = subjectIndex;
					changeSubject();
				}
			});
		}
	}

	private void refresh() {
		loadMore(REFRESH);
	}

	private void loadMore(int refreshOrLoadMore) {
		// Offset for paging: 0 on refresh, otherwise the number already loaded. With 20 courses
		// shown, the next request sends lastCount 20.
		int lastCount = refreshOrLoadMore == REFRESH ? 0 : mCourseList.size();
		// Takes the mobile number from the first user row whose loginflag and logintype are both
		// "1". If no row matches, no mobile key is sent.
		Cursor cursor = new DBHelper(mContext).query("user");
		String mobileExtra = "";
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String login_flag = cursor.getString(cursor
						.getColumnIndex("loginflag"));
				String login_type = cursor.getString(cursor
						.getColumnIndex("logintype"));
				if (login_flag.equals("1") && login_type.equals("1")) {
					// Each extra starts with "','" to close the previous quoted value. With offset
					// 0, no mobile and all subjects, the string ends
					// "'lastCount':'0','subject':'0'}".
					mobileExtra = "','mobile':'"
							+ cursor.getString(cursor.getColumnIndex("mobile"));
					break;
				}
			}
		}

		String subjectExtra;
		// A negative index means the "全部" tab, which is sent as subject 0.
		if (mSelectSubjectIndex < 0)
			subjectExtra = "','subject':'0";
		else {
			subjectExtra = "','subject':'"
					+ mDicts.getSubjects().get(mSelectSubjectIndex).getValue();
		}
		String params = "{'roleId':'"
				+ RequestUtil.getRoleId()
				+ "','roleType':'"
				+ RequestUtil.getRoleType()
				+ "','pSize':'"
				+ PAGE_SIZE
				+ "','lastCount':'" + lastCount + mobileExtra + subjectExtra
				+ "'}";
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject json) throws Exception {
				ArrayList<MyCourse> pagerCourseList = new ArrayList<>();
				Bundle data = new Bundle();
				// A reply without lessonList becomes an empty page. That disables pull-up, and on
				// refresh it leaves the list empty.
				if (json.has("lessonList")) {
					JSONArray arr = json.getJSONArray("lessonList");
					for (int i = 0; i < arr.length(); i++) {
						String item = arr.getString(i);
						pagerCourseList.add(new MyCourse(item));
					}
				}
				data.putSerializable(DATA_MY_COURSE_LIST, pagerCourseList);
				return data;
			}
		};
		// The request code passed here comes back as the handler's message what, which is how
		// replies are routed to REFRESH or LOAD_MORE.
		RequestUtil.getRequestWithEncrypt(mRequestHandler,
				"lessonpurchase/findList", params, "1.1", refreshOrLoadMore,
				listener, BelraDorActivity.NEED_ENCRYPT,
				BelraDorActivity.NEED_ENCRYPT);
	}

	private void onListItemClick(int position) {
		// The id is cleared first so a group click never leaves an earlier lesson id to be
		// matched.
		mCurrentClickLessonId = "";
		MyCourse course = mCourseList.get(position);
		String groupId = course.getGroupId();

		// Group rows open the detail activity directly, with no request.
		if ("1".equals(course.getIsGroup())) {
			CourseDetailActivity.actionStart(mContext, groupId,
					CourseCenterActivity.MODULE_DATA);
			return;
		}

		mCurrentClickLessonId = course.getLessonId();// 当点击的是单个的课程，再设置课程Id

		// Fetches the whole group that contains the lesson; the handler then looks for the lesson
		// among the group's videos.
		String params = "{'roleId':'" + RequestUtil.getRoleId()
				+ "','roleType':'" + RequestUtil.getRoleType() + "','groupId':'"
				+ groupId + "','mobile':'"
				+ RequestUtil.getRoleMobile(mContext)
				+ "','system':'2','isVip':'"
				+ CourseCenterActivity.MODULE_DATA.isVip + "'}";
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject json) throws Exception {
				Bundle data = new Bundle();
				// Any result other than "success" is stored as an empty string, which the handler
				// turns into a "加载失败" toast.
				if ("success".equals(json.getString("result"))) {
					data.putString("data", json.toString());
				} else {
					data.putString("data", "");
				}
				return data;
			}
		};
		RequestUtil.getRequestWithEncrypt(mRequestHandler,
				"lessongroup/getDetail", params, "1.2", GET_COURSE_DETAIL,
				listener, BelraDorActivity.NEED_ENCRYPT,
				BelraDorActivity.NEED_ENCRYPT);
	}

	// ========================消息处理类 begin=========================
	private Handler mRequestHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Codes 100, 200, 300 and 600 come from RequestUtil. The other codes are this page's
			// own request codes carrying parsed bundles.
			switch (msg.what) {
			case 100: // 请求开始
				// Only the detail request shows the dialog here; list loads show their own dialog
				// before sending, and pull gestures show none.
				if (((Integer) msg.obj).equals(GET_COURSE_DETAIL)) {
					RequestUtil.showDialog(mContext, "正在加载...");
				}
				break;
			case 200: // 请求结束
				RequestUtil.disDialog();
				break;

			case REFRESH:
				// A refresh replaces the list, so old rows are cleared before the new page is
				// appended.
				mCourseList.clear();
				loadDataSucc(msg.getData());
				refreshLayout.refreshFinish(true);
				isRefreshLayoutOperation = false;
				mNeedRefresh = false;
				break;

			case LOAD_MORE:
				loadDataSucc(msg.getData());
				refreshLayout.loadMoreFinish(true);
				isRefreshLayoutOperation = false;
				break;

			case GET_COURSE_DETAIL:
				String data = msg.getData().getString("data");
				if (!TextUtils.isEmpty(data)) {
					CourseDetail courseDetail = new CourseDetail(data);
					// Linear search for the video whose id equals the clicked lesson id; its index
					// i becomes the start position in the study activity. If no video matches,
					// nothing happens.
					for (int i = 0; i < courseDetail.getVideos().size(); i++) {
						CourseVideo courseVideo = courseDetail.getVideos()
								.get(i);
						if (!TextUtils.isEmpty(courseVideo.getId())
								&& courseVideo.getId().equals(
										mCurrentClickLessonId)) {
							CourseStudyActivity.actionStart(mContext,
									courseDetail, i, 1,
									CourseCenterActivity.MODULE_DATA);
							break;
						}
					}
				} else {
					Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
				}
				break;

			case 300: // 请求失败
				// Code 600 is handled the same way as 300.
				if (isRefreshLayoutOperation) {
					loadDataFail();
					isRefreshLayoutOperation = false;
				} else {
					Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
				}
				break;

			case 600:
				if (isRefreshLayoutOperation) {
					loadDataFail();
					isRefreshLayoutOperation = false;
				} else {
					Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

		private void loadDataSucc(Bundle data) {
			ArrayList<MyCourse> pagerCourseList = (ArrayList<MyCourse>) data
					.getSerializable(DATA_MY_COURSE_LIST);
			// Example: a page of 7 courses is below 10, so pull-up is turned off. A page of
			// exactly 10 keeps it on.
			if (pagerCourseList.size() < PAGE_SIZE) {
				listView.setPullUpEnable(false);
			} else {
				listView.setPullUpEnable(true);
			}
			mCourseList.addAll(pagerCourseList);
			mAdapter.updateListView(mCourseList);
			// Scrolls to the last row before the new page. If 10 were loaded and 10 arrive, the
			// size is 20 and the target is position 9.
			listView.smoothScrollToPositionFromTop(
					mCourseList.size() - pagerCourseList.size() - 1, 0, 500);
		}

		private void loadDataFail() {
			// Both are finished because the handler does not record which gesture failed.
			refreshLayout.refreshFinish(false);
			refreshLayout.loadMoreFinish(false);
		}
	};

	// ========================消息处理类 end===========================

	// ======================= 数据适配器 begin =======================

	private class MyAdapter extends BasePullListAdapter<MyCourse> {
		/**
		 * Computed on first use only; 0 means not yet measured.
		 */
		private int mNoDataLayoutHeight = 0;// 没有课程时候，界面布局的高度，只加载过来一次，做一个缓存。
		private DisplayImageOptions mImageOptions;

		public MyAdapter(Context allInFatherActivity, List<MyCourse> list) {
			super(allInFatherActivity, list);
			mImageOptions = BelraDorDisplayUtils.getImageOptions(5);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			if (viewType == 0) { // 0：无数据时的空白项
				if (mNoDataLayoutHeight == 0) {
					Display display = ((WindowManager) mContext
							.getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					Rect rect = new Rect();
					((Activity) mContext).getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(rect);
					// Screen height minus the top of the visible window frame, minus 128dp, so the
					// placeholder fills the space left below the page header.
					mNoDataLayoutHeight = size.y - rect.top
							- DisplayUtil.dip2px(128);
				}
				// The placeholder is inflated fresh on each call and is not recycled through
				// convertView.
				View blankView = View.inflate(mContext,
						R.layout.layout_no_data, null);
				TextView txtTitle = (TextView) blankView
						.findViewById(R.id.tv_text);
				TextView btnDetail = (TextView) blankView
						.findViewById(R.id.tv_funBtn);
				View llContainer = blankView.findViewById(R.id.ll_container);

				ViewGroup.LayoutParams lp = llContainer.getLayoutParams();
				lp.height = mNoDataLayoutHeight;
				llContainer.setLayoutParams(lp);

				txtTitle.setText("暂时还没有课程");
				btnDetail.setText("选课");
				btnDetail.setVisibility(View.VISIBLE);
				btnDetail.setBackgroundDrawable(SelectorUtil.createSelector(
						mContext, R.color.green_alphabet_normal,
						R.color.green_alphabet_pressed,
						DisplayUtil.dip2px(5)));
				btnDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((CourseCenterActivity) mContext).toChooseCourse();
					}
				});
				return blankView;
			} else {
				ViewHolder holder;
				if (convertView == null) {
					convertView = View.inflate(mContext,
							R.layout.item_list_view_my_course, null);

					holder = new ViewHolder();
					holder.divider = convertView.findViewById(R.id.divider);
					holder.imgCover = (ImageView) convertView
							.findViewById(R.id.img_cover);
					holder.txtState = (TextView) convertView
							.findViewById(R.id.txt_state);

					holder.llGroup = convertView.findViewById(R.id.ll_group);
					holder.txtTitleGroup = (TextView) convertView
							.findViewById(R.id.txt_titleGroup);
					holder.pbProgress = (ProgressBar) convertView
							.findViewById(R.id.pb_progress);

					holder.llLesson = convertView.findViewById(R.id.ll_lesson);
					holder.txtTitleLesson = (TextView) convertView
							.findViewById(R.id.txt_titleLesson);
					holder.txtDescLesson = (TextView) convertView
							.findViewById(R.id.txt_descLesson);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The first row hides its divider so the list has no top rule.
				if (position == 0) {
					holder.divider.setVisibility(View.GONE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
				}

				MyCourse item = getItem(position);

				if (!TextUtils.isEmpty(item.getBannerSmall())) {
					ImageLoader.getInstance().displayImage(
							item.getBannerSmall(), holder.imgCover,
							mImageOptions);
				}

				if ("1".equals(item.getIsGroup())) {
					holder.llLesson.setVisibility(View.GONE);
					holder.llGroup.setVisibility(View.VISIBLE);

					if (!TextUtils.isEmpty(item.getGroupTitle())) {
						holder.txtTitleGroup.setText(item.getGroupTitle());
					}

					// Missing counts are treated as 0. Progress is an integer percentage, so 3
					// finished of 8 gives 300/8 = 37, and 0 lessons leaves it at 0.
					int finishCount = 0;
					if (!TextUtils.isEmpty(item.getFinishCount())) {
						finishCount = Integer.parseInt(item.getFinishCount());
					}
					int lessonCount = 0;
					if (!TextUtils.isEmpty(item.getLessonCount())) {
						lessonCount = Integer.parseInt(item.getLessonCount());
					}
					int progress = 0;
					if (lessonCount > 0) {
						progress = finishCount * 100 / lessonCount;
					}
					holder.pbProgress.setMax(100);
					holder.pbProgress.setProgress(progress);
				} else {
					holder.llGroup.setVisibility(View.GONE);
					holder.llLesson.setVisibility(View.VISIBLE);

					if (!TextUtils.isEmpty(item.getVideoTitle())) {
						holder.txtTitleLesson.setText(item.getVideoTitle());
					}
					if (!TextUtils.isEmpty(item.getGroupTitle())) {
						holder.txtDescLesson.setText(item.getGroupTitle());
					}
				}

				// State text priority: finished, then started (a group shows finished/total, a
				// lesson shows "学习中"), then "未学习".
				if ("1".equals(item.getIsFinish())) {
					holder.txtState.setText("已完成");
				} else {
					if ("1".equals(item.getIsStartStudy())) {
						if ("1".equals(item.getIsGroup())) {
							if (!TextUtils.isEmpty(item.getLessonCount())
									&& !TextUtils
											.isEmpty(item.getFinishCount())) {
								holder.txtState.setText("已学习："
										+ item.getFinishCount() + "/"
										+ item.getLessonCount());
							}
						} else {
							holder.txtState.setText("学习中");
						}
					} else {
						holder.txtState.setText("未学习");
					}
				}

				return convertView;
			}
		}
	}

	// ======================= 数据适配器 end =========================

	// ============== static class begin ===============================
	static class ViewHolder {
		/**
		 * Caches the row's views so recycled rows skip findViewById. Each row holds both layouts,
		 * and getView shows either llGroup or llLesson depending on isGroup.
		 */
		public View divider;
		public ImageView imgCover;
		public TextView txtState;

		public View llGroup;
		public TextView txtTitleGroup;
		public ProgressBar pbProgress;

		public View llLesson;
		public TextView txtTitleLesson;
		public TextView txtDescLesson;
	}

	// ============== static class end ===============================
}
