/*
 * Shows the media groups of one course in a pull-to-refresh list, 20 per page. Both refresh and
 * load-more go through loadMore, which sends the page offset and passes the func type to HttpUtil.
 * The handler gets that type back in msg.obj for status codes 100, 200, 300 and 600, and in
 * msg.what for the response. A response is parsed, appended to the shared mDataList and pushed to
 * the adapter. needInit stays true until the first refresh succeeds, and while it is true a
 * refresh shows the loading dialog and error toasts. Tapping a row opens the detail screen for
 * that group's id.
 */
package com.dorvovo.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.util.DisplayUtil;
import com.app.util.request.HttpUtil;
import com.dorvovo.activity.DorvoVoActivity;
import com.dorvovo.activity.DorvoVoDetailActivity;
import com.dorvovo.bean.Content;
import com.dorvovo.bean.DorvoVoMediaGroup;
import com.dorvovo.util.DorvoVoDisplayUtil;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.belrador.util.StringFormatUtils;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：课程分类页
 */
public class DorvoVoClassifyPage extends DorvoVoBasePage {

    /**
     * Both values double as msg.what codes for successful responses, so they must not clash with
     * the status codes 100, 200, 300 and 600.
     */
    private static final int FUNC_TYPE_REFRESH = 1;
    private static final int FUNC_TYPE_LOAD_MORE = 2;
    private List<DorvoVoMediaGroup> mDataList;
    private PullToRefreshLayout refreshLayout;
    private MyAdapter mAdapter;
    private PullListView listView;
    private static final int PAGE_SIZE = 20;
    /**
     * 最外层的课程
     */
    private Content mContent;

    public DorvoVoClassifyPage(Context context, Content content) {
        super(context);
        mContent = content;
    }

    @Override
    protected View initView() {
        View view = View.inflate(mContext, R.layout.layout_edu_broadcast_classify_page, null);

        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout refreshView) {
                refresh();
            }
            @Override
            public void onLoadMore(PullToRefreshLayout loadMoreView) {
                loadMore(FUNC_TYPE_LOAD_MORE);
            }
        });

        listView = (PullListView) view.findViewById(R.id.pullListView);
        // Load-more stays off until a page comes back full.
        listView.setPullUpEnable(false);
        mDataList = new ArrayList<>();
        mAdapter = new MyAdapter(mContext, mDataList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no groups loaded, mDataList.get(position) would throw, so taps are ignored.
                if (mDataList.size() == 0) {
                    return;
                }
                DorvoVoMediaGroup group = mDataList.get(position);
                DorvoVoDetailActivity.actionStart(mContext, group.getId(), DorvoVoActivity.IF_ENCRYPT);
            }
        });
        return view;
    }

    @Override
    public void initData() {
        if (needInit) {
            refresh();
        }
    }

    private void refresh() {
        loadMore(FUNC_TYPE_REFRESH);
    }

    private void loadMore(int funcType) {
        // Refresh asks from offset 0, and load-more asks from the current size. For example, with
        // 40 groups shown, lastCount is 40 and the next 20 are requested.
        int lastCount = funcType == FUNC_TYPE_REFRESH ? 0 : mDataList.size();

        // Every value, including lastCount and pSize, is sent as a single-quoted string.
        String body = "{'roleId':'" + RequestUtil.getRoleId() +
                "','roleType':'" + RequestUtil.getRoleType() +
                "','mobile':'" + RequestUtil.getRoleMobile(mContext) +
                "','lastCount':'" + lastCount +
                "','pSize':'" + PAGE_SIZE +
                "','course':'" + mContent.getValue() + "'}";

        // funcType rides along as the request tag, which is how the handler tells a refresh result
        // from a load-more result.
        HttpUtil.doRequest(mRequestHandler, "edugroup/findGroupList", body, null, funcType);
    }

    private Handler mRequestHandler = new Handler() {

        boolean flag;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 请求开始
                case 100:
                    final Integer type = (Integer) msg.obj;
                    // The loading dialog appears only for a refresh before the first successful
                    // load, so later pull-to-refresh relies on the pull indicator alone.
                    if (type == FUNC_TYPE_REFRESH) {
                        if (needInit) {
                            RequestUtil.showDialog(mContext, "正在加载...");
                        }
                    }
                    break;
                // 请求结束
                case 200:
                    RequestUtil.disDialog();
                    break;
                // 提交数据时Http错误
                case 300:
                    switch ((Integer) msg.obj) {
                        // There is no break here: after the toast, a refresh failure falls through
                        // so onLoadMoreFailed still ends the refresh indicator with failure.
                        case FUNC_TYPE_REFRESH:
                            if (needInit) {
                                RequestUtil.Toast(mContext, 300);
                            }
                        case FUNC_TYPE_LOAD_MORE:
                            onLoadMoreFailed((Integer) msg.obj);
                            break;
                    }
                    break;
                // 请求出错
                case 600:
                    switch ((Integer) msg.obj) {
                        // Same fall-through as the HTTP error case: a toast only before the first
                        // success, then the indicator is closed.
                        case FUNC_TYPE_REFRESH:
                            if (needInit) {
                                RequestUtil.Toast(mContext, 600);
                            }
                        case FUNC_TYPE_LOAD_MORE:
                            onLoadMoreFailed((Integer) msg.obj);
                            break;
                    }
                    break;
                // POST请求得到Http应答
                case FUNC_TYPE_LOAD_MORE:   // 加载更多成功
                    String rlt_json = msg.getData().getString("BUNDLE_KEY_RESPONSE");
                    onLoadMoreSuccess(msg.what, rlt_json);
                    break;
                case FUNC_TYPE_REFRESH:  // 刷新数据成功
                    // The list is cleared before parsing, so a refresh replaces content rather
                    // than appending. If parsing fails, the list ends up empty.
                    needInit = false;
                    mDataList.clear();
                    String response = msg.getData().getString("BUNDLE_KEY_RESPONSE");
                    onLoadMoreSuccess(msg.what, response);
                    break;
            }

        }
    };

    /**
     * 当加载更多数据成功
     */
    private void onLoadMoreSuccess(int funcType, String response) {
        // Missing groupList yields an empty page. A parse error keeps the items added before it
        // and still finishes the indicator.
        List<DorvoVoMediaGroup> loadMoreList = new ArrayList<>();
        try {

            // 解析服务器返回JSON字符串
            JSONObject resultObj = new JSONObject(response);
            JSONArray jsonArray;
            if (resultObj.has("groupList")) {
                jsonArray = resultObj.getJSONArray("groupList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String jsonItem = jsonArray.getString(i);
                    DorvoVoMediaGroup group = new DorvoVoMediaGroup(jsonItem);
                    loadMoreList.add(group);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A short page means the end of the data. For example, 13 items turn pull-up off, while
        // exactly 20 leave it on, so one more request may return 0 items.
        if (loadMoreList.size() < PAGE_SIZE) {
            listView.setPullUpEnable(false);
        } else {
            listView.setPullUpEnable(true);
        }

        // The adapter was built on this same list instance and receives it again after the append.
        mDataList.addAll(loadMoreList);
        mAdapter.updateListView(mDataList);

        // Exactly one indicator is closed, chosen by the request type.
        switch (funcType) {
            case FUNC_TYPE_REFRESH:
                refreshLayout.refreshFinish(true);
                break;
            case FUNC_TYPE_LOAD_MORE:
                refreshLayout.loadMoreFinish(true);
                break;
        }
    }

    private void onLoadMoreFailed(int funcType) {
        switch (funcType) {
            case FUNC_TYPE_REFRESH:
                refreshLayout.refreshFinish(false);
                break;
            case FUNC_TYPE_LOAD_MORE:
                refreshLayout.loadMoreFinish(false);
                break;
        }
    }


    /**
     * 创建ViewHolder 提高ListView加载速度
     */
    static class ViewHolder {
        /**
         * Child views are looked up once per inflated row and kept as the row's tag for reuse.
         */
        ImageView ivImage;
        TextView tvTitle;
        TextView tvScanCount;
    }

    private class MyAdapter extends BasePullListAdapter<DorvoVoMediaGroup> {

        /**
         * The no-data layout's height in pixels, computed once so the placeholder fills the area
         * below the fixed top chrome.
         */
        private int mNoDataLayoutHeight;

        public MyAdapter(Context mContext, List<DorvoVoMediaGroup> mList) {
            super(mContext, mList);
            // 计算出无数据View的高度
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            // The context must be an Activity or this cast throws. For example, a 1920 px screen
            // minus a 60 px status bar minus 92dp converted to 276 px gives 1584.
            mNoDataLayoutHeight = point.y - DorvoVoDisplayUtil.getStatusBarHeight((Activity) mContext)
                    - DisplayUtil.dip2px(92);
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 无数据时显示占位布局
            if (getItemViewType(position) == 0) {
                // The placeholder is inflated fresh on every call and never recycled from
                // convertView.
                View view = View.inflate(mContext, R.layout.layout_no_data, null);
                View llContainer = view.findViewById(R.id.ll_container);
                ViewGroup.LayoutParams params = llContainer.getLayoutParams();
                params.height = mNoDataLayoutHeight;
                llContainer.setLayoutParams(params);
                return view;
            }

            ViewHolder viewHolder = null;
            // The rounded light-grey background is created only when a row is first inflated;
            // recycled rows keep it.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.layout_media_group_view, null);
                viewHolder = new ViewHolder();
                viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
                // 画一个背景
                int roundRadius = DisplayUtil.dip2px(5); // 圆角半径
                int fillColor = Color.parseColor("#f7f7f7");
                GradientDrawable gd = SelectorUtil.getDrawable(roundRadius, fillColor, Color.TRANSPARENT, -1);
                viewHolder.ivImage.setBackgroundDrawable(gd);

                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tvScanCount = (TextView) convertView.findViewById(R.id.tv_scanCount);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DorvoVoMediaGroup item = (DorvoVoMediaGroup) getItem(position);

            // 设置缩略图
            if (!TextUtils.isEmpty(item.getBannerSmall())) {
                ImageLoader.getInstance().displayImage(item.getBannerSmall(),
                        viewHolder.ivImage, DorvoVoDisplayUtil.getImageOptions(5));
            }

            // 设置标题
            if (!TextUtils.isEmpty(item.getTitle())) {
                viewHolder.tvTitle.setText(item.getTitle());
            }

            // 设置浏览次数
            String scanCountStr = item.getScanCount();
            if (!TextUtils.isEmpty(scanCountStr)) {
                scanCountStr = StringFormatUtils.formatScanCount(scanCountStr);
                viewHolder.tvScanCount.setText(scanCountStr + "次浏览");
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the item id.
            return position;
        }

    }

}
