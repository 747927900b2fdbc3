/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the labels
 * shown above (or below) the refreshable view while it is pulled and while it refreshes.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    /** Shown while pulling, before the pull is far enough to refresh. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown while pulling, once letting go would refresh. */
    void setReleaseLabel(CharSequence releaseLabel);

    /** Shown while refreshing. */
    void setRefreshingLabel(CharSequence refreshingLabel);
}
