/*
 * Pull-to-refresh replacement: a FrameLayout in which a downward drag of more than three touch
 * slops, starting while its first child cannot scroll up, starts a refresh: the listener hears
 * onRefreshStarted and the layout stays refreshing until setRefreshComplete().
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout
{
    private final int pullDistance;
    private OnRefreshListener listener;
    private boolean refreshing;
    /** Y of the touch that may become a pull, NaN while there is none. */
    private float pullStartY = Float.NaN;

    public PullToRefreshLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Three touch slops; the real layout needs a pull over a share of its own height, half by
        // default.
        this.pullDistance = 3 * ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setOnRefreshListener(OnRefreshListener listener)
    {
        this.listener = listener;
    }

    public void setRefreshComplete()
    {
        // Only clears the flag; the real layout also hides its header progress bar, which this one
        // never draws.
        this.refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return this.trackPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        this.trackPull(event);
        return true;
    }

    /**
     * @return true when this event started a refresh
     */
    private boolean trackPull(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                View content = this.getChildAt(0);
                boolean atTop = content != null && !content.canScrollVertically(-1);
                this.pullStartY = (this.listener != null && !this.refreshing && atTop) ? event.getY() : Float.NaN;
                return false;

            case MotionEvent.ACTION_MOVE:
                if (event.getY() - this.pullStartY > this.pullDistance)
                {
                    this.pullStartY = Float.NaN;
                    this.refreshing = true;
                    this.listener.onRefreshStarted(this);
                    return true;
                }
                return false;

            default:
                this.pullStartY = Float.NaN;
                return false;
        }
    }
}
