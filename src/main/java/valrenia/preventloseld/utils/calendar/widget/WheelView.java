/*
 * Draws a vertical picker by hand, without child views: each visible row is an adapter view that
 * is measured and drawn onto the canvas at its slot. mCurrentItem is the centred row and mOffset
 * is the pixel shift of a drag in progress. onTouchEvent feeds finger movement to scrollBy, which
 * turns the shift into item steps through setCurrentItem. Row height is taken from the first item,
 * so every row is assumed to be that tall.
 */
package valrenia.preventloseld.utils.calendar.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.utils.calendar.adapters.WheelViewAdapter;

/**
 * 滚轮选择控件: 上下拖动或点击选中一项, 中间一项为当前项
 */
public class WheelView extends View {
    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = 5;
    private int mItemHeight;
    /**
     * Stays within half a row on either side of zero while dragging, and is reset to 0 by
     * setCurrentItem and when a drag ends.
     */
    private int mOffset;
    /**
     * mDownY is where the finger touched down, used for the slop test; mLastY is the previous move
     * position, used for per-event deltas.
     */
    private float mLastY, mDownY;
    private boolean mScrolling;
    private final int mTouchSlop;
    private final Paint mLinePaint = new Paint();
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();
    /**
     * Registered with adapters set through setViewAdapter, so a data change re-measures and
     * redraws the wheel.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(2);
    }

    /**
     * Moves the observer from the old adapter to the new one and clears the cached row height and
     * offset. mCurrentItem is kept, and onDraw simply skips rows outside the new range.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mOffset = 0;
        mItemHeight = 0;
        requestLayout();
        invalidate();
    }

    /** 文字列表: 每项显示为居中的TextView */
    public void setAdapter(final WheelAdapter adapter) {
        // The wrapper ignores register and unregister calls, so a changed WheelAdapter only shows
        // after setAdapter is called again, as PopBirthHelper does for days.
        setViewAdapter(new WheelViewAdapter() {
            @Override
            public int getItemsCount() {
                return adapter.getItemsCount();
            }

            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv.setTextColor(Color.BLACK);
                tv.setPadding(0, dp(8), 0, dp(8));
                tv.setText(adapter.getItem(index));
                return tv;
            }

            @Override
            public View getEmptyItem(View convertView, ViewGroup parent) {
                return null;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
            }
        });
    }

    public WheelViewAdapter getViewAdapter() {
        return mAdapter;
    }

    /**
     * Only triggers a new measure: the height becomes row height times count, and onDraw paints
     * count/2+1 rows on each side.
     */
    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Clamps the index into range: with 12 items, 15 becomes 11 and -3 becomes 0. An empty adapter
     * ignores the call. Changing listeners receive the old and new index only when the index
     * actually changes.
     */
    public void setCurrentItem(int index) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        mOffset = 0;
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener l : mChangingListeners) {
                l.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener l) {
        mChangingListeners.add(l);
    }

    public void removeChangingListener(OnWheelChangedListener l) {
        mChangingListeners.remove(l);
    }

    public void addScrollingListener(OnWheelScrollListener l) {
        mScrollingListeners.add(l);
    }

    public void removeScrollingListener(OnWheelScrollListener l) {
        mScrollingListeners.remove(l);
    }

    public void addClickingListener(OnWheelClickedListener l) {
        mClickingListeners.add(l);
    }

    public void removeClickingListener(OnWheelClickedListener l) {
        mClickingListeners.remove(l);
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /**
     * Width 0 measures the view at its natural width for onMeasure; a real width forces it exactly
     * for drawing. Height is always left unconstrained.
     */
    private View itemView(int index, int width) {
        View v = mAdapter.getItem(index, null, null);
        v.measure(MeasureSpec.makeMeasureSpec(width, width == 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return v;
    }

    /**
     * Example: a first row 48px tall with 5 visible items asks for 240px. With no items, or a zero
     * height, the row falls back to 40dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        if (getCount() > 0) {
            View v = itemView(0, 0);
            mItemHeight = v.getMeasuredHeight();
            width = v.getMeasuredWidth();
        }
        if (mItemHeight <= 0) {
            mItemHeight = dp(40);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        int w = getWidth();
        // top is the upper edge of the centre slot: a 240px view with 48px rows gives 96.
        int top = (getHeight() - mItemHeight) / 2;
        // Paints one extra row beyond half on each side, for example 7 rows for 5 visible, so rows
        // sliding in during a drag are already drawn.
        int half = mVisibleItems / 2 + 1;
        for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            View v = itemView(i, w);
            v.layout(0, 0, w, mItemHeight);
            canvas.save();
            canvas.translate(0, top + (i - mCurrentItem) * mItemHeight + mOffset);
            v.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, top, w, top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, w, top + mItemHeight, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = event.getY();
                // Stops a scrolling parent from taking over vertical drags inside the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only after the finger moves beyond the touch slop; smaller
                // movements still count as a tap on release.
                if (!mScrolling && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mScrolling = true;
                    for (OnWheelScrollListener l : mScrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                if (mScrolling) {
                    scrollBy((int) (event.getY() - mLastY));
                    mLastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a drag snaps back to the row that scrollBy last selected.
                if (mScrolling) {
                    mScrolling = false;
                    mOffset = 0;
                    invalidate();
                    for (OnWheelScrollListener l : mScrollingListeners) {
                        l.onScrollingFinished(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap picks a row by its distance from the centre. With height 240, rows 48
                    // and y 200, 80/48 rounds to 2, so the row two below is chosen. A tap on the
                    // centre still fires click listeners, although the index does not change.
                    int index = mCurrentItem + Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                    if (index >= 0 && index < getCount()) {
                        setCurrentItem(index);
                        for (OnWheelClickedListener l : mClickingListeners) {
                            l.onItemClicked(this, index);
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * A positive dy (finger moving down) steps to earlier items. Each time the shift passes half a
     * row, the index moves by one and a row height is removed: with 48px rows, a shift of 30
     * leaves -18. At either end the loop stops and the shift is clamped to half a row.
     */
    private void scrollBy(int dy) {
        mOffset += dy;
        int index = mCurrentItem;
        while (mOffset > mItemHeight / 2 && index > 0) {
            index--;
            mOffset -= mItemHeight;
        }
        while (mOffset < -mItemHeight / 2 && index < getCount() - 1) {
            index++;
            mOffset += mItemHeight;
        }
        mOffset = Math.max(-mItemHeight / 2, Math.min(mOffset, mItemHeight / 2));
        // setCurrentItem zeroes mOffset, so the remaining shift is saved here and restored after
        // the call.
        int offset = mOffset;
        setCurrentItem(index);
        mOffset = offset;
        invalidate();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
