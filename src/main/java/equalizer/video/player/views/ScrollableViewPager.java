/*
 * ViewPager whose swiping can be turned off at runtime. While canScroll is false, both
 * interception and touch handling return false without reaching ViewPager, so drags no longer
 * change pages and children still get their touches.
 */
package equalizer.video.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ScrollableViewPager extends ViewPager
{
    /**
     * This is read on every touch event, so a change takes effect from the next event, even in the
     * middle of a gesture.
     */
    public boolean canScroll = true;

    public ScrollableViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return canScroll && super.onTouchEvent(ev);
    }

    public void setCanScroll(boolean canScroll)
    {
        this.canScroll = canScroll;
    }
}
