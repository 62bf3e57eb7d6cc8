/*
 * Shows one page at a time from a CustomViewPageAdapter, with a row of dots at the bottom centre.
 * setCurrentItem swaps the single page view, rebuilds the dots and reports the page. A timer on
 * the view's handler calls it every 4 seconds, and a horizontal swipe calls it with the next or
 * previous index. The timer starts in setAdapter and stops in endScorll or when the view leaves
 * its window.
 */
package valrenia.preventloseld.utils.viewpagerdraw;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 左右滑动翻页的图片页, 底部圆点指示当前页, 默认自动翻页(endScorll停止)
 */
public class CustomViewpager extends FrameLayout {
    private static final long SCROLL_DELAY = 4000;
    private final FrameLayout mPageLayout;
    private final LinearLayout mIndicatorLayout;
    private final int mTouchSlop;
    private CustomViewPageAdapter mAdapter;
    private ViewPagerPagination mPagination;
    /**
     * Index of the page on screen; it is -1 right after setAdapter so that page 0 is not skipped
     * as already shown.
     */
    private int mCurrent;
    private float mDownX;
    private boolean mDragging;

    /**
     * Reposts itself after each step, so it keeps running until it is removed.
     */
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(mCurrent + 1);
            postDelayed(this, SCROLL_DELAY);
        }
    };

    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPageLayout = new FrameLayout(context);
        addView(mPageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorLayout = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(16);
        addView(mIndicatorLayout, lp);
    }

    public interface ViewPagerPagination {
        void viewPager(int position);
    }

    /**
     * Shares the interface's name, but only stores the listener that setCurrentItem reports to.
     */
    public void ViewPagerPagination(ViewPagerPagination pagination) {
        mPagination = pagination;
    }

    public void setAdapter(CustomViewPageAdapter adapter) {
        mAdapter = adapter;
        mCurrent = -1;
        setCurrentItem(0);
        // Removing first keeps repeated setAdapter calls from stacking several timers.
        removeCallbacks(mScrollTask);
        postDelayed(mScrollTask, SCROLL_DELAY);
    }

    /** 停止自动翻页 */
    public void endScorll() {
        removeCallbacks(mScrollTask);
    }

    /**
     * One 8dp square per page, white for the current page and grey otherwise; all dots are rebuilt
     * on each page change.
     */
    public void updateIndicatorView(int count, int current) {
        mIndicatorLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            dot.setBackgroundColor(i == current ? Color.WHITE : Color.GRAY);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.leftMargin = lp.rightMargin = dp(4);
            mIndicatorLayout.addView(dot, lp);
        }
    }

    /** 翻到第position页(首尾相接) */
    public void setCurrentItem(int position) {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (count == 0) {
            return;
        }
        // Wraps in both directions: with 3 pages, -1 becomes 2 and 3 becomes 0, so the timer loops
        // back to the first page.
        position = (position % count + count) % count;
        if (position == mCurrent) {
            return;
        }
        mCurrent = position;
        mPageLayout.removeAllViews();
        mPageLayout.addView(mAdapter.getView(position),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateIndicatorView(count, position);
        if (mPagination != null) {
            mPagination.viewPager(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes over the gesture only once the finger moves sideways past the touch slop, so a tap
        // still reaches the page.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                return true;
            // dx < 0 means the finger moved left, which shows the next page. When the gesture was
            // taken over midway, mDownX is the value recorded in onInterceptTouchEvent.
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                mDragging = false;
                if (Math.abs(dx) > mTouchSlop) {
                    setCurrentItem(dx < 0 ? mCurrent + 1 : mCurrent - 1);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so it does not keep posting after the view is gone.
        removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
