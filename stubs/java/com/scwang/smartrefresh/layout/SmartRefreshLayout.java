// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), written for this project from the calls its code makes.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

/**
 * A layout around one content view (its first child). Pulling the content down from its top past
 * the header height refreshes; scrolling the content to its end, or dragging up while it can't
 * scroll further, loads more when enabled. The header is the blank space the content moves down by.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;

    private final int mHeaderHeight;
    private final int mMaxDragHeight;
    private final int mTouchSlop;
    private RefreshState mState = RefreshState.None;
    private boolean mEnableLoadMore = true;
    private boolean mNoMoreData;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private SimpleMultiPurposeListener mMultiPurposeListener;
    private float mDownY;
    private int mOffset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderHeight = Math.round(60 * getResources().getDisplayMetrics().density);
        mMaxDragHeight = mHeaderHeight * 5 / 2;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        } else if (content instanceof NestedScrollView) {
            ((NestedScrollView) content).setOnScrollChangeListener(
                    (NestedScrollView.OnScrollChangeListener) (v, x, y, oldX, oldY) -> {
                        if (y > oldY && !v.canScrollVertically(1)) {
                            loadMore();
                        }
                    });
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setOnMultiPurposeListener(SimpleMultiPurposeListener listener) {
        mMultiPurposeListener = listener;
    }

    public void setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
    }

    public RefreshState getState() {
        return mState;
    }

    /** Refreshes as if pulled, once the calls in progress are done (listeners set after it hear it). */
    public void autoRefresh() {
        post(() -> {
            if (mState == RefreshState.None) {
                startRefresh();
            }
        });
    }

    public void finishRefresh() {
        if (mState == RefreshState.Refreshing) {
            mState = RefreshState.None;
            moveTo(0, false);
        }
    }

    public void finishLoadMore() {
        finishLoadMore(0, true, false);
    }

    /** Ends loading after {@code delayed} ms; with {@code noMoreData} no more loads until a refresh. */
    public void finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        // This layout ignores the success argument. SmartRefreshLayout hands it to its footer,
        // which shows whether loading failed.
        postDelayed(() -> {
            if (mState == RefreshState.Loading) {
                mState = RefreshState.None;
            }
            mNoMoreData = noMoreData;
        }, delayed);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return startDrag(ev.getY() - mDownY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mState == RefreshState.PullDownToRefresh) {
                    moveTo((int) Math.max(0, Math.min(dy * DRAG_RATE, mMaxDragHeight)), true);
                } else {
                    startDrag(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == RefreshState.PullDownToRefresh) {
                    if (mOffset >= mHeaderHeight) {
                        startRefresh();
                    } else {
                        mState = RefreshState.None;
                        moveTo(0, false);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** A pull down at the content's top starts a refresh drag; a pull up at its end loads more. */
    private boolean startDrag(float dy) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (dy > mTouchSlop && mState == RefreshState.None
                && (content == null || !content.canScrollVertically(-1))) {
            mState = RefreshState.PullDownToRefresh;
            mDownY += mTouchSlop;
            return true;
        }
        if (dy < -mTouchSlop && (content == null || !content.canScrollVertically(1))) {
            loadMore();
        }
        return false;
    }

    private void startRefresh() {
        mState = RefreshState.Refreshing;
        mNoMoreData = false;
        moveTo(mHeaderHeight, false);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void loadMore() {
        if (mEnableLoadMore && !mNoMoreData && mState == RefreshState.None && mLoadMoreListener != null) {
            mState = RefreshState.Loading;
            mLoadMoreListener.onLoadMore(this);
        }
    }

    /** Moves the content down by {@code offset} px and tells the multi-purpose listener. */
    private void moveTo(int offset, boolean isDragging) {
        if (offset == mOffset) {
            return;
        }
        mOffset = offset;
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(offset);
        }
        if (mMultiPurposeListener != null) {
            // The header argument here is always null, because this layout draws no header view;
            // SmartRefreshLayout passes its RefreshHeader instead.
            mMultiPurposeListener.onHeaderMoving(null, isDragging, offset / (float) mHeaderHeight,
                    offset, mHeaderHeight, mMaxDragHeight);
        }
    }
}
