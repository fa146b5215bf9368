/*
 * Reads raw moves in dispatchTouchEvent, translates the first child and the header together by
 * offset, and on release either starts a refresh or animates back. The dragging and refreshing
 * flags gate this flow: nothing is intercepted without a PtrHandler or during a refresh, until
 * refreshComplete clears the flag. Subclasses set header before inflation finishes and follow the
 * states through onStatusChanged.
 */
package cn.galdelix.android.widget.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 下拉刷新容器：第一个子View为内容，头部在内容上方。
 * 内容可下拉时（PtrHandler.checkCanDoRefresh）拉过头部高度乘以比例后松手开始刷新。
 */
public class PtrFrameLayout extends FrameLayout {

    protected static final int STATUS_PULL = 1;
    protected static final int STATUS_RELEASE = 2;
    protected static final int STATUS_REFRESHING = 3;
    protected static final int STATUS_COMPLETE = 4;

    private PtrHandler ptrHandler;
    /**
     * Downward finger travel is divided by this, so a 17 px move shifts the content 10 px.
     */
    private float resistance = 1.7f;
    /**
     * Threshold multiplier: with a 120 px header, the release point is 144 px.
     */
    private float ratioOfHeaderHeightToRefresh = 1.2f;
    private int durationToClose = 200;
    private int durationToCloseHeader = 1000;
    /**
     * When true, crossing the threshold starts the refresh during the move, without waiting for
     * release.
     */
    private boolean pullToRefresh = false;
    /**
     * When true, a refresh settles at headerHeight so the header stays visible; otherwise it
     * closes to 0.
     */
    private boolean keepHeaderWhenRefresh = false;

    protected View header;
    private View content;
    private int headerHeight;
    private float offset;
    private float lastY;
    private boolean dragging;
    private boolean refreshing;

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        // 60 dp in pixels, e.g. 120 at density 2 or 180 at density 3.
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        if (header != null) {
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        }
        moveTo(0);
    }

    private void moveTo(float y) {
        offset = y;
        content.setTranslationY(y);
        if (header != null) {
            // The header stays headerHeight above the content's moved top; at offset 50 with a 120
            // px header, it sits at -70.
            header.setTranslationY(y - headerHeight);
        }
    }

    private void closeTo(float y, int duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(offset, y);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private boolean overThreshold() {
        return offset >= headerHeight * ratioOfHeaderHeightToRefresh;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (ptrHandler == null || refreshing) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = (event.getY() - lastY) / resistance;
                lastY = event.getY();
                // A drag begins only on a downward step while the handler allows it; once begun,
                // upward steps are followed too, clamped at 0.
                if (!dragging && dy > 0 && ptrHandler.checkCanDoRefresh(this, content, header)) {
                    dragging = true;
                }
                if (dragging) {
                    moveTo(Math.max(0, offset + dy));
                    onStatusChanged(overThreshold() ? STATUS_RELEASE : STATUS_PULL);
                    if (pullToRefresh && overThreshold()) {
                        startRefresh();
                    }
                    // Consumed without calling super, so the children do not scroll while the
                    // content is being pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // offset is tested at release: 150 px against a 144 px threshold refreshes,
                    // while 140 px closes.
                    if (overThreshold()) {
                        startRefresh();
                    } else {
                        closeTo(0, durationToClose);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void startRefresh() {
        // Clears dragging so that the release of the same gesture is not handled again; later
        // events bypass the pull logic while refreshing.
        dragging = false;
        refreshing = true;
        closeTo(keepHeaderWhenRefresh ? headerHeight : 0, durationToClose);
        onStatusChanged(STATUS_REFRESHING);
        // Called last, after the state is set. The handler must call refreshComplete, or touches
        // keep bypassing the pull logic.
        ptrHandler.onRefreshBegin(this);
    }

    /**
     * 自动刷新，和下拉后松手相同
     */
    public void autoRefresh() {
        if (!refreshing && ptrHandler != null) {
            // Jumps straight to the threshold offset, then animates to the refresh position as
            // after a release.
            moveTo(headerHeight * ratioOfHeaderHeightToRefresh);
            startRefresh();
        }
    }

    /**
     * 刷新完成，收起头部；不在刷新时无作用
     */
    public void refreshComplete() {
        if (refreshing) {
            refreshing = false;
            onStatusChanged(STATUS_COMPLETE);
            closeTo(0, durationToCloseHeader);
        }
    }

    /**
     * Hook for subclasses; the base does nothing. It is called on each drag move with PULL or
     * RELEASE, and once each when a refresh starts and completes.
     */
    protected void onStatusChanged(int status) {
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        this.ratioOfHeaderHeightToRefresh = ratio;
    }

    public void setDurationToClose(int duration) {
        this.durationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        this.durationToCloseHeader = duration;
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
        this.keepHeaderWhenRefresh = keepOrNot;
    }
}
