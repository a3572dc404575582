package com.elsaria.minerva.ui.widget.progress;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh layout. A pull past the threshold, while the content is at its top, shows the
 * spinner and calls the listener's onRefresh; setRefreshing(false) hides the spinner again.
 */
public class GetRefreshLayout extends SwipeRefreshLayout {

    public GetRefreshLayout(Context context) {
        super(context);
    }

    public GetRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
        /**
         * Whether the layout should load more on a pull at the bottom. It has no such load of its
         * own: the lists page through their adapters' LoadMoreListener.
         */
        boolean isLoadMoreEnabled();
    }
}
