/*
 * Adds paging to a SwipeRefreshLayout whose ListView child is found once inflation ends. The
 * scroll hook first forwards each scroll to the optional scroll listener, then starts a load-more
 * when the last row is on screen, the list holds at least itemCount rows, no pull refresh is
 * running and no load is pending. setLoading(true) adds a loading footer and blocks further
 * triggers; the owner calls setLoading(false) when its page has come, which removes the footer and
 * lets the next page start.
 */
package com.pridenor.easyrent.Controller.Common.SwipeRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh around a ListView, with paging: once the list is scrolled to its last row, and
 * holds at least a page of rows, one load-more is started until setLoading(false) ends it.
 */
public class MFSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface onListViewScrollListener {
        void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private ListView listView;
    private TextView footerView;
    private int itemCount;
    private boolean isLoading = false;
    private OnLoadMoreListener onLoadMoreListener;
    private onListViewScrollListener listViewScrollListener;

    public MFSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MFSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new TextView(context);
        footerView.setText("加载中...");
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, 24, 0, 24);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All direct children are scanned; when more than one is a ListView, the last one is used.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                listView = (ListView) getChildAt(i);
            }
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listViewScrollListener != null) {
                    listViewScrollListener.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // totalItemCount counts header and footer rows too. With first 5, visible 10 and
                // total 15, 5 + 10 >= 15, so the last row is showing; an empty list never counts
                // as scrolled to its end.
                boolean atLastRow = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                // With itemCount 15, a list of 15 rows loads more on reaching its end while one of
                // 8 rows does not; the default itemCount of 0 lets any non-empty list page.
                if (atLastRow && totalItemCount >= itemCount && !isRefreshing() && !isLoading && onLoadMoreListener != null) {
                    // isLoading is set before the listener runs, so scroll events fired while it
                    // works start no second load.
                    setLoading(true);
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        if (loading) {
            // The footer is added as not selectable, and while it is shown totalItemCount is one
            // larger.
            listView.addFooterView(footerView, null, false);
        } else {
            listView.removeFooterView(footerView);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setListViewScrollListener(onListViewScrollListener listener) {
        listViewScrollListener = listener;
    }
}
