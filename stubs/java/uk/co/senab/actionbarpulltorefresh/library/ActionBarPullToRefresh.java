/*
 * Pull-to-refresh replacement: wires a listener to a PullToRefreshLayout.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh
{
    private ActionBarPullToRefresh()
    {
    }

    public static SetupWizard from(Activity activity)
    {
        // Ignores activity; the real library puts its refresh header into that Activity's window.
        return new SetupWizard();
    }

    public static final class SetupWizard
    {
        private OnRefreshListener listener;

        private SetupWizard()
        {
        }

        /**
         * The layout's content is pullable (the only choice here).
         */
        public SetupWizard allChildrenArePullable()
        {
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener)
        {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout)
        {
            layout.setOnRefreshListener(this.listener);
        }
    }
}
