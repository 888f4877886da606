/*
 * Lays out a header above the top edge and a content view below it, and lets a downward drag pull
 * both into view. dispatchTouchEvent handles the gesture before the children. On each move it
 * takes the drag when the checker allows, damps it and passes it to movePull, which clamps the
 * offset, updates the state and shifts both children by the same delta. On release it snaps the
 * offset back to zero and, if the drag moved anything, sends the children a cancel in place of the
 * up event. Header and content are found by ids from XML attributes, and exactly two children are
 * required.
 */
package com.syvolor.paysdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.stone.sdkcore.R;

/**
 * Two-child layout: a header hidden above the top edge, and a content view. Pulling shifts both by
 * pullOffset, kept between 0 and headerHeight. Touch handling is active only while both
 * checker and listener are non-null.
 */
public class PullToRefreshLayout extends ViewGroup {

    private PullListener listener;
    private PullChecker checker;
    private boolean headerVisible = false;

    /**
     * Y of the last consumed event; it is not updated for moves passed to the children, so the
     * next delta spans from the last consumed position.
     */
    private float lastY = 0;
    /**
     * Includes the top and bottom margins, and is recomputed on every measure.
     */
    private int headerHeight; // header高度

    /**
     * Copy of the last consumed move, used to build the synthetic cancel; the previous copy is
     * recycled before it is replaced.
     */
    private MotionEvent lastEvent;

    /**
     * Current downward shift in pixels, kept from 0 to headerHeight; lastOffset holds the value
     * before the latest movePull.
     */
    private int pullOffset;
    private int lastOffset;

    /**
     * True once the offset is back at 0, which makes movePull ignore further upward movement.
     */
    private boolean atTop;
    private boolean isTouching;
    /**
     * Set when the offset changes while a finger is down, so that the release sends a cancel to
     * the children instead of the up event.
     */
    private boolean needCancel;
    /**
     * Ensures at most one synthetic cancel per gesture; ACTION_DOWN clears it.
     */
    private boolean cancelSent;

    private int headerId;
    private int contentId;

    private View headerView;
    private View contentView;

    /**
     * Holds one of the PullState values and starts as IDLE.
     */
    private int state;

    private static final class PullState {

        public static final int PULLING = 0x01; // 拉动中
        public static final int RELEASE_TO_REFRESH = 0x02; // 松开刷新
        public static final int REFRESHING = 0x03;
        public static final int IDLE = 0x04;

        private static final int ALL_STATES[] = new int[] { PULLING, RELEASE_TO_REFRESH,
                REFRESHING, IDLE };

        protected PullState() {

        }
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        // The first and second attributes of the styleable hold the header and content ids.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.PullToRefreshLayout, 0, 0);

        if (array != null) {
            headerId = array.getResourceId(0, 0);
            contentId = array.getResourceId(1, 0);
            array.recycle();
        }

        // Both ids are needed because onFinishInflate finds the two children by them.
        if (headerId == 0 || contentId == 0) {
            throw new IllegalStateException("Must determine header id and content id!");
        }

        state = PullState.IDLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (headerView != null) {
            measureChildWithMargins(headerView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            // Example: margins of 8 and 4 around a header measured at 100 give a headerHeight of
            // 112.
            int mHeaderHeight = lp.topMargin + headerView.getMeasuredHeight();
            mHeaderHeight += lp.bottomMargin;
            headerHeight = mHeaderHeight;
        }

        if (contentView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();

            // The width spec subtracts horizontal padding and both margins; the height spec
            // subtracts vertical padding and the top margin only.
            final int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                    getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin,
                    lp.width);
            final int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom() + lp.topMargin,
                    lp.height);

            contentView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        // Sets this view's own size from the specs through View's default measuring; the children
        // were measured above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int mPaddingLeft = getPaddingLeft();
        int mPaddingTop = getPaddingTop();

        if (headerView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            int left = mPaddingLeft + lp.leftMargin;
            // Shifted up by headerHeight so the header rests fully above the top edge: with no
            // padding, topMargin 8 and headerHeight 112, top is -104 and bottom is -4.
            int top = mPaddingTop + lp.topMargin - headerHeight;
            int right = left + headerView.getMeasuredWidth();
            int bottom = top + headerView.getMeasuredHeight();

            headerView.layout(left, top, right, bottom);
        }

        if (contentView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            int left = mPaddingLeft + lp.leftMargin;
            int top = mPaddingTop + lp.topMargin;
            int right = left + contentView.getMeasuredWidth();
            int bottom = top + contentView.getMeasuredHeight();

            contentView.layout(left, top, right, bottom);
        }
    }

    @Override
    protected void onFinishInflate() {
        // Checked before the ids are resolved; each child is looked up only once.
        if (getChildCount() != 2) {
            throw new IllegalStateException("PtrFrameLayout only can host 2 elements");
        }

        if (headerId != 0 && headerView == null) {
            headerView = findViewById(headerId);
        }

        if (contentId != 0 && contentView == null) {
            contentView = findViewById(contentId);
        }

        super.onFinishInflate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (checker == null || listener == null) {
            return super.dispatchTouchEvent(e);
        }

        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                cancelSent = false;
                lastY = e.getY();
                isTouching = true;
                // Down always goes to the children but is consumed here, so later events of the
                // gesture still come through this method.
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = e.getY();
                float offsetY = y - lastY;
                // True when the finger moved down since lastY, the direction that pulls the header
                // out.
                boolean canMoveTop = offsetY > 0;
                boolean showHeader = headerVisible;
                // A downward drag that the checker refuses goes to the children unchanged.
                if (canMoveTop && !checker.canPull()) {
                    return super.dispatchTouchEvent(e);
                }

                // An upward drag while the header is hidden belongs to the children.
                if (!canMoveTop && !showHeader) {
                    return super.dispatchTouchEvent(e);
                }

                state = PullState.PULLING;

                if (lastEvent != null) {
                    lastEvent.recycle();
                }
                lastEvent = MotionEvent.obtain(e);
                lastY = e.getY();

                // Damping: 17 pixels of finger travel move the header 10 pixels.
                offsetY /= 1.7f;

                movePull(offsetY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                // When the header is showing on release, the offset is returned to 0. This happens
                // after isTouching is cleared, so it does not set needCancel.
                if (headerVisible) {
                    resetState();

                    movePull(-pullOffset);

                    if (needCancel) {
                        if (lastEvent != null && !cancelSent) {
                            // The cancel reuses the last move's position and has its time moved
                            // forward by the long-press timeout; the real up event is consumed.
                            MotionEvent last = MotionEvent
                                    .obtain(lastEvent.getDownTime(),
                                            lastEvent.getEventTime() + ViewConfiguration.getLongPressTimeout(),
                                            MotionEvent.ACTION_CANCEL,
                                            lastEvent.getX(),
                                            lastEvent.getY(),
                                            lastEvent.getMetaState());
                            cancelSent = true;
                            super.dispatchTouchEvent(last);
                            last.recycle();
                        }
                        resetState();
                        needCancel = false;
                        return true;
                    }
                    // No movement happened during this touch, so the release reaches the children
                    // normally.
                    return super.dispatchTouchEvent(e);
                }

                return super.dispatchTouchEvent(e);
        }

        return super.dispatchTouchEvent(e);
    }

    private void resetState() {
        if (state == PullState.RELEASE_TO_REFRESH) {
            state = PullState.IDLE;
        }
    }

    private void movePull(float offsetY) {
        // 没有位移，或已回到顶部时继续上推，不处理
        if (offsetY == 0 || (offsetY < 0 && atTop)) {
            return;
        }
        // The cast truncates, so a damped delta below 1 pixel adds nothing.
        int to = pullOffset + (int) offsetY;
        if (to < 0) {
            to = 0;
        }

        // Example: with headerHeight 112, the threshold is 78.4, so a target of 80 marks
        // release-to-refresh. The state is not lowered here if the pull then drops below it, only
        // by resetState on release.
        if (to >= (double) headerHeight * 0.7) {
            state = PullState.RELEASE_TO_REFRESH;
        }

        // A target of 150 with headerHeight 112 is clamped to 112.
        if (to > headerHeight) {
            to = headerHeight;
        }

        lastOffset = pullOffset;
        pullOffset = to;
        int change = pullOffset - lastOffset;
        if (pullOffset > 0) {
            headerVisible = true;
            atTop = false;
        } else {
            headerVisible = false;
            atTop = true;
        }

        if (change != 0) {
            if (isTouching) {
                needCancel = true;
            }

            // The same delta moves both children so they stay adjacent; invalidate redraws the
            // result.
            headerView.offsetTopAndBottom(change);
            contentView.offsetTopAndBottom(change);
            invalidate();
        }
    }


    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams are accepted, so the casts to MarginLayoutParams in
        // onMeasure and onLayout hold.
        return p instanceof LayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // The one-argument constructor fills width with MATCH_PARENT, so the default is
        // MATCH_PARENT in both directions.
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public interface PullListener {}

    public interface PullChecker {
        boolean canPull();
    }

	public static class LayoutParams extends MarginLayoutParams {

		public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
		}

		/**
		 * Takes the height only; the width is always MATCH_PARENT.
		 */
		public LayoutParams(int height) {
			super(MATCH_PARENT, height);
		}

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
		}
	}
}
