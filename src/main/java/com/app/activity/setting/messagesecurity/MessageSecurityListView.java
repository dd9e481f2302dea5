package com.app.activity.setting.messagesecurity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List with a "load more" footer: while loading is enabled, a tap on the footer asks the listener
 * for the next page. Its pull-down header is an empty row (refreshing is left to the screens), so the rows start at
 * position 1, as the screens' item clicks read them.
 */
public class MessageSecurityListView extends ListView {
    public interface IXListViewListener {
        void onRefresh();
        void onLoadMore();
    }

    private final TextView footer;
    private IXListViewListener listener;
    private boolean pullLoad, loading;

    public MessageSecurityListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 24, 0, 24);
        footer.setText("查看更多");
        footer.setVisibility(GONE);
        footer.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (pullLoad && !loading && listener != null) {
                    loading = true;
                    footer.setText("正在加载...");
                    listener.onLoadMore();
                }
            }
        });
        addHeaderView(new View(context), null, false);
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) { this.listener = listener; }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPullRefreshEnable(boolean enable) { }

    public void stopRefresh() { }

    public void stopLoadMore() {
        loading = false;
        footer.setText("查看更多");
    }

    public void setRefreshTime(String key) { }

    public void finishRefreshing(String key) {
        stopRefresh();
    }
}
