package com.zaltatro.common.widget.listview.extra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.zaltatro.common.widget.XCommonLoadingLayout;

/**
 * Wraps a scrolling view so that pulling it past its start (or its end) refreshes it. The header
 * with the loading view sits above the content, hidden by a negative top padding; a pull scrolls
 * this layout to show it. Releasing past the header's height starts the refresh, which lasts until
 * {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum AnimationStyle {
        ROTATE, FLIP, XFRAME_DARK_COLOR;

        /** The style with the given ordinal; a number that names none gives the default, ROTATE. */
        public static AnimationStyle mapIntToValue(int value) {
            AnimationStyle[] styles = values();
            return value >= 0 && value < styles.length ? styles[value] : ROTATE;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Hears a pull from the start (down) and a pull from the end (up) separately. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /** Hears how far the content is pulled (pixels, positive from the start) and whether it goes up. */
    public interface OnPullScrollListener {
        void onPullScroll(int scrollY, boolean pullFromEnd);
    }

    protected T mRefreshableView;

    private final View mHeaderLayout;
    private final XCommonLoadingLayout mHeaderLoading;
    private final LoadingLayoutProxy mLoadingLayoutProxy;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private float mFriction = 2.0f;
    private boolean mScrollingWhileRefreshingEnabled;
    private boolean mOverScrollEnabled = true;
    private boolean mIsBeingDragged;
    private float mInitialMotionY;
    private float mLastMotionY;
    private float mInitialMotionX;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private OnPullEventListener<T> mOnPullEventListener;
    private OnPullScrollListener mOnPullScrollListener;
    private AnimationStyle mLoadingStyle = AnimationStyle.ROTATE;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = LayoutInflater.from(context).inflate(com.zaltatro.common.R.layout.pull_to_refresh_header, this, false);
        mHeaderLoading = (XCommonLoadingLayout) mHeaderLayout.findViewById(com.zaltatro.common.R.id.fbx);
        mLoadingLayoutProxy = new LoadingLayoutProxy(mHeaderLoading);
        super.addView(mHeaderLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mRefreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the content is at its start, so that a pull towards the start can begin. */
    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public abstract Orientation getPullToRefreshScrollDirection();

    protected AnimationStyle getLoadingAnimationStyle() {
        return mLoadingStyle;
    }

    /** Children inflated into this layout go into the refreshable view when it can hold them. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    /** Sets the style that getLoadingAnimationStyle gives, e.g. XFRAME_DARK_COLOR on dark pages. */
    public void setLoadingLayoutMode(AnimationStyle style) {
        mLoadingStyle = style;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public View getHeaderLayout() {
        return mHeaderLayout;
    }

    public Object getLoadingLayoutProxy() {
        return mLoadingLayoutProxy;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode == null ? Mode.DISABLED : mode;
    }

    /** Sets the direction the next refresh is taken to come from (until a pull sets it again). */
    public final void setCurrentMode(Mode mode) {
        mCurrentMode = mode == null ? Mode.PULL_FROM_START : mode;
    }

    /** The direction the refresh under way (or the last one) came from. */
    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final State getState() {
        return mState;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    /** How much harder than the finger the content moves: 2 moves it half as far. */
    public void setFriction(float friction) {
        mFriction = friction;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        mScrollingWhileRefreshingEnabled = enabled;
    }

    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
        mOverScrollEnabled = enabled;
    }

    public boolean isPullToRefreshOverScrollEnabled() {
        return mOverScrollEnabled && mMode.permitsPullFromStart();
    }

    public void setSkinEnable(boolean enable) {
        mHeaderLoading.setSkinEnable(enable);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    public void setPullScrollListener(OnPullScrollListener listener) {
        mOnPullScrollListener = listener;
    }

    /** Shows the header refreshing, as if the user had pulled; the listeners are not called. */
    public final void setRefreshing() {
        onRefreshing(true);
    }

    /** Shows the refreshing state; doScroll false leaves the header where it is. */
    public final void setRefreshing(boolean doScroll) {
        onRefreshing(doScroll);
    }

    public void onRefreshing() {
        onRefreshing(true);
    }

    /** doScroll false: the state changes without showing the header. */
    public void onRefreshing(boolean doScroll) {
        if (isRefreshing()) {
            return;
        }
        setState(State.MANUAL_REFRESHING);
        mHeaderLoading.startLoading();
        if (doScroll) {
            if (mHeaderLayout.getHeight() == 0) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mState == State.MANUAL_REFRESHING) {
                            smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END ? 0 : -mHeaderLayout.getHeight());
                        }
                    }
                });
            } else {
                smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END ? 0 : -mHeaderLayout.getHeight());
            }
        }
    }

    /** Ends the refresh: the header hides again. */
    public void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
        mHeaderLoading.stopLoading();
        smoothScrollTo(0);
    }

    /** A fling that ran past the start bounces the content a little. */
    void onOverScroll(int overScrollY) {
        if (isRefreshing() || mIsBeingDragged) {
            return;
        }
        scrollTo(0, Math.max(-mHeaderLayout.getHeight(), overScrollY / 2));
        smoothScrollTo(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int headerHeight = mHeaderLayout.getHeight();
        if (getPaddingTop() != -headerHeight) {
            final int h = headerHeight;
            post(new Runnable() {
                @Override
                public void run() {
                    setPadding(getPaddingLeft(), -h, getPaddingRight(), getPaddingBottom());
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mMode == Mode.MANUAL_REFRESH_ONLY) {
            return false;
        }
        if (isRefreshing() && mScrollingWhileRefreshingEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = mLastMotionY = event.getY();
                mInitialMotionX = event.getX();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRefreshing()) {
                    return true;
                }
                float dy = event.getY() - mLastMotionY;
                float dx = Math.abs(event.getX() - mInitialMotionX);
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > dx) {
                    if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                        mCurrentMode = Mode.PULL_FROM_START;
                        mIsBeingDragged = true;
                    } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        mCurrentMode = Mode.PULL_FROM_END;
                        mIsBeingDragged = true;
                    }
                    mLastMotionY = event.getY();
                }
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mMode == Mode.MANUAL_REFRESH_ONLY) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = mLastMotionY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH) {
                        startRefreshing();
                    } else if (!isRefreshing()) {
                        setState(State.RESET);
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        int pull = Math.round((mLastMotionY - mInitialMotionY) / mFriction);
        int headerHeight = Math.max(1, mHeaderLayout.getHeight());
        boolean fromEnd = mCurrentMode == Mode.PULL_FROM_END;
        int scroll = fromEnd ? Math.max(0, -pull) : -Math.max(0, pull);
        scrollTo(0, scroll);
        if (mOnPullScrollListener != null) {
            mOnPullScrollListener.onPullScroll(-scroll, fromEnd);
        }
        if (isRefreshing()) {
            return;
        }
        mHeaderLoading.setPullScale(Math.abs(scroll) / (float) headerHeight);
        setState(Math.abs(scroll) >= headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
    }

    private void startRefreshing() {
        setState(State.REFRESHING);
        if (mCurrentMode == Mode.PULL_FROM_START) {
            mHeaderLoading.setPullScale(1f);
            mHeaderLoading.startLoading();
            smoothScrollTo(-mHeaderLayout.getHeight());
        } else {
            smoothScrollTo(0);
        }
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private void setState(State state) {
        if (mState == state) {
            return;
        }
        mState = state;
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, state, mCurrentMode);
        }
    }

    private void smoothScrollTo(int y) {
        mScroller.forceFinished(true);
        mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
