// Stand-in for the outside PullToRefresh library, which no registry serves: the texts a pull shows.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    /** Shown while the pull is too short to refresh. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown while refreshing. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Shown once letting go would refresh. */
    void setReleaseLabel(CharSequence releaseLabel);

    /** A second line, such as when the list was last refreshed. */
    void setLastUpdatedLabel(CharSequence label);
}
