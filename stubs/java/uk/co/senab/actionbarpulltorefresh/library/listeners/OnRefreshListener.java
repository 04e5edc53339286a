/*
 * Pull-to-refresh replacement: hears that the user pulled a PullToRefreshLayout to refresh.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener
{
    /**
     * @param view the PullToRefreshLayout that was pulled
     */
    void onRefreshStarted(View view);
}
