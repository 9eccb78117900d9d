// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout.SwipeToLoadLayout, published only on
// JitPack): a layout around the child with id swipe_target. Pulling down when the target is at its top,
// or up when it is at its bottom, past the trigger distance (the height of the optional child
// swipe_refresh_header / swipe_load_more_footer, else 64dp) starts refreshing / loading more, as does
// setRefreshing(true) / setLoadingMore(true); the listener is then called, and the header or footer
// stays shown until setRefreshing(false) / setLoadingMore(false).
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_REFRESHING = 1;
    private static final int STATUS_LOADING_MORE = 2;
    private static final float DRAG_RATIO = 0.5f;

    private View headerView;
    private View targetView;
    private View footerView;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private int status = STATUS_IDLE;
    /** Vertical shift of the target: positive shows the header, negative the footer. */
    private int targetOffset;
    private boolean dragging;
    private float downY;
    private final int touchSlop;
    private final int defaultTriggerOffset;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub ignores attrs and defStyleAttr, so the XML attributes the library reads, such as
     * swipe style, drag ratio and trigger offsets, have no effect here.
     */
    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultTriggerOffset = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (status == STATUS_IDLE) {
                status = STATUS_REFRESHING;
                setTargetOffset(refreshTriggerOffset());
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        } else if (status == STATUS_REFRESHING) {
            status = STATUS_IDLE;
            setTargetOffset(0);
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (status == STATUS_IDLE) {
                status = STATUS_LOADING_MORE;
                setTargetOffset(-loadMoreTriggerOffset());
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        } else if (status == STATUS_LOADING_MORE) {
            status = STATUS_IDLE;
            setTargetOffset(0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header and footer are only looked up and positioned; unlike the library, this stub
        // never calls the trigger callbacks on them (such as onPrepare, onMove, onRelease or
        // onRefresh).
        headerView = findChild("swipe_refresh_header");
        targetView = findChild("swipe_target");
        footerView = findChild("swipe_load_more_footer");
    }

    private View findChild(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    private int refreshTriggerOffset() {
        return headerView != null && headerView.getMeasuredHeight() > 0
                ? headerView.getMeasuredHeight() : defaultTriggerOffset;
    }

    private int loadMoreTriggerOffset() {
        return footerView != null && footerView.getMeasuredHeight() > 0
                ? footerView.getMeasuredHeight() : defaultTriggerOffset;
    }

    /**
     * The offset takes effect at once through a new layout pass, whereas the library scrolls the
     * target into and out of place with an animation.
     */
    private void setTargetOffset(int offset) {
        targetOffset = offset;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == targetView) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView) {
                child.layout(0, targetOffset - child.getMeasuredHeight(), width, targetOffset);
            } else if (child == footerView) {
                child.layout(0, height + targetOffset, width, height + targetOffset + child.getMeasuredHeight());
            } else {
                child.layout(0, targetOffset, width, targetOffset + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (targetView == null || status != STATUS_IDLE) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                dragging = (dy > touchSlop && refreshListener != null && !targetView.canScrollVertically(-1))
                        || (dy < -touchSlop && loadMoreListener != null && !targetView.canScrollVertically(1));
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (status != STATUS_IDLE) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = (event.getY() - downY) * DRAG_RATIO;
                if (refreshListener == null) {
                    dy = Math.min(dy, 0);
                }
                if (loadMoreListener == null) {
                    dy = Math.max(dy, 0);
                }
                setTargetOffset((int) dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                int offset = targetOffset;
                setTargetOffset(0);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (offset >= refreshTriggerOffset()) {
                        setRefreshing(true);
                    } else if (-offset >= loadMoreTriggerOffset()) {
                        setLoadingMore(true);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
