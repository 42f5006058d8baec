package com.zaltatro.common.base.mvp;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base for an MVP view laid out as a percent relative layout, the player's panels among them: it works
 * as {@link BaseMvpFrameLayout} does. The content view is made in the constructor; the views are bound,
 * the presenter created and the data loaded once, on the first onFinishInflate or onAttachedToWindow.
 *
 * The views name their hooks in several ways; each family is one step, and a view overrides one name
 * of each: the content view (createView, inflateView, onCreateView), binding the views (initView,
 * bindViews, onViewCreated, onViewReady), the step after (onPostInflate), the release when the
 * view leaves the window (onDetachView, onPause) and the one when its page is destroyed
 * (onPresenterDestroy).
 */
public abstract class BaseMvpPercentRelativeLayout<P extends BasePresenter> extends PercentRelativeLayout {

    protected P presenter;
    protected View contentView;
    protected Context mContext;
    private boolean paramsInitialized;

    public BaseMvpPercentRelativeLayout(Context context) {
        this(context, null);
    }

    public BaseMvpPercentRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMvpPercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        View view = createView(context);
        if (view != null && view != this && view.getParent() == null) {
            addView(view);
        }
        contentView = view != null ? view : this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initParams();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // a view made in code is never inflated: it is set up when it first enters the window
        initParams();
        if (presenter != null) {
            presenter.onViewAttached();
            presenter.onShow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.onHide();
            presenter.onViewDetached();
        }
        onDetachView();
        onPause();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (presenter != null) {
            presenter.onVisibilityChanged(changedView, visibility);
        }
    }

    /** Sets the view up once. */
    protected void initParams() {
        if (paramsInitialized) {
            return;
        }
        paramsInitialized = true;
        View view = contentView;
        initView(view);
        bindViews(view);
        onViewCreated(view);
        presenter = createPresenter();
        onViewReady(view);
        onPostInflate();
    }

    /** The page that holds the view is destroyed: the presenter stops hearing events. */
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        onPresenterDestroy();
    }

    protected P getPresenter() {
        return presenter;
    }

    /** May return null: every call to the presenter checks for it. */
    protected abstract P createPresenter();

    protected View createView(Context context) {
        return inflateView(context);
    }

    protected View inflateView(Context context) {
        return onCreateView(context);
    }

    protected View onCreateView(Context context) {
        return null;
    }

    protected void initView(View view) {
    }

    protected void bindViews(View view) {
    }

    protected void onViewCreated(View view) {
    }

    protected void onViewReady(View view) {
    }

    protected void onPostInflate() {
    }

    protected void onDetachView() {
    }

    protected void onPause() {
    }

    protected void onPresenterDestroy() {
    }
}
