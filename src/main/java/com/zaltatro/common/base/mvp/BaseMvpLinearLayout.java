package com.zaltatro.common.base.mvp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base for an MVP view laid out as a linear layout, the player's title and function bars among
 * them: it works as {@link BaseMvpPercentRelativeLayout} does. The content view is made in the
 * constructor; the views are bound, the presenter created and the data loaded once, on the first
 * onFinishInflate or onAttachedToWindow.
 *
 * The views name their hooks in several ways; each family is one step, and a view overrides one
 * name of each: the content view (createView, onCreateContentView), binding the views (initViews,
 * initView, initListeners), the presenter (createPresenter, onCreatePresenter) and the step after
 * (onViewReady, initData, onInit, onCreateFinished). onContentChanged runs once the view is set up
 * and again whenever a child view is added or removed.
 */
public abstract class BaseMvpLinearLayout<P extends BasePresenter> extends LinearLayout {

    protected P presenter;
    protected View contentView;
    protected Context mContext;
    private boolean paramsInitialized;

    public BaseMvpLinearLayout(Context context) {
        this(context, null);
    }

    public BaseMvpLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMvpLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (presenter != null) {
            presenter.onVisibilityChanged(changedView, visibility);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (paramsInitialized) {
            onContentChanged();
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (paramsInitialized) {
            onContentChanged();
        }
    }

    /** Sets the view up once. */
    protected void initParams() {
        if (paramsInitialized) {
            return;
        }
        paramsInitialized = true;
        View view = contentView;
        initViews(view);
        initView(view);
        initListeners();
        presenter = createPresenter();
        onViewReady();
        initData();
        onInit();
        onCreateFinished();
        onContentChanged();
    }

    /** The page that holds the view is destroyed: the presenter stops hearing events. */
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    protected P getPresenter() {
        return presenter;
    }

    /** May return null: every call to the presenter checks for it. */
    protected P createPresenter() {
        return onCreatePresenter();
    }

    protected P onCreatePresenter() {
        return null;
    }

    protected View createView(Context context) {
        return onCreateContentView(context);
    }

    protected View onCreateContentView(Context context) {
        return null;
    }

    protected void initViews(View view) {
    }

    protected void initView(View view) {
    }

    protected void initListeners() {
    }

    protected void onViewReady() {
    }

    protected void initData() {
    }

    protected void onInit() {
    }

    protected void onCreateFinished() {
    }

    protected void onContentChanged() {
    }
}
