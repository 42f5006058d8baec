package com.zaltatro.common.base.mvp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base for an MVP view laid out as a frame, the player's buttons and panels among them. The content
 * view is made in the constructor; the views are bound, the presenter created and the data loaded once,
 * on the first onFinishInflate or onAttachedToWindow (a view made with {@code new} is never inflated).
 * The presenter hears when the view enters and leaves the window.
 *
 * The views name their hooks in several ways; each family is one step, and a view overrides one name
 * of each: the content view (createView, createContentView, inflateLayout, onCreateView), binding the
 * views (initViews, initView, bindViews, onViewCreated, initEventBus), the data once the presenter
 * exists (initData, onInitLayout, onContentReady, onSetup, onViewReady, onUpdate) and the release when
 * the view leaves the window (onPause, onRelease, onDestroy); onResume runs each time it enters it.
 */
public abstract class BaseMvpFrameLayout<P extends BasePresenter> extends FrameLayout {

    protected P presenter;
    protected View contentView;
    protected Context mContext;
    private boolean paramsInitialized;

    public BaseMvpFrameLayout(Context context) {
        this(context, null);
    }

    public BaseMvpFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMvpFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.onHide();
            presenter.onViewDetached();
        }
        onPause();
        onRelease();
        onDestroy();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (presenter != null) {
            presenter.onVisibilityChanged(changedView, visibility);
        }
    }

    /** Sets the view up once; a view made with {@code new} calls it after its super constructor. */
    protected void initParams() {
        if (paramsInitialized) {
            return;
        }
        paramsInitialized = true;
        View view = contentView;
        initViews(view);
        initView(view);
        bindViews(view);
        onViewCreated(view);
        initEventBus(view);
        presenter = createPresenter();
        initData();
        onInitLayout();
        onContentReady();
        onSetup();
        onViewReady();
        onUpdate();
    }

    /** The page that holds the view is destroyed: the presenter stops hearing events. */
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    public P getPresenter() {
        return presenter;
    }

    /** May return null: every call to the presenter checks for it. */
    protected abstract P createPresenter();

    protected View createView(Context context) {
        return createContentView(context);
    }

    protected View createContentView(Context context) {
        return inflateLayout(context);
    }

    protected View inflateLayout(Context context) {
        return onCreateView(context);
    }

    protected View onCreateView(Context context) {
        return null;
    }

    protected void initViews(View view) {
    }

    protected void initView(View view) {
    }

    protected void bindViews(View view) {
    }

    protected void onViewCreated(View view) {
    }

    protected void initEventBus(View view) {
    }

    protected void initData() {
    }

    protected void onInitLayout() {
    }

    protected void onContentReady() {
    }

    protected void onSetup() {
    }

    protected void onViewReady() {
    }

    protected void onUpdate() {
    }

    /** The view enters the window again; the counterpart of onPause. */
    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onRelease() {
    }

    protected void onDestroy() {
    }
}
