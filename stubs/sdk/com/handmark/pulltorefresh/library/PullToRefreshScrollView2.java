/*
 * Stand-in for the app's own addition to Android-PullToRefresh: the pull-to-refresh view
 * whose refreshable view is an ObservableScrollView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshScrollView2 extends PullToRefreshBase<ObservableScrollView> {

    public PullToRefreshScrollView2(Context context) {
        super(context);
    }

    public PullToRefreshScrollView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ObservableScrollView createRefreshableView(Context context) {
        return new ObservableScrollView(context);
    }
}
