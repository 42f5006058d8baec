/*
 * The same MVP scaffolding as the RelativeLayout base, built on the SwipeViewPage2 pager.
 * createView runs in the constructor. initParams runs once, on inflation or on the first attach,
 * and creates the presenter between initViews and initData. Lifecycle, visibility and window
 * events are passed on to a non-null presenter. The final onShow and onHide use the attached flag
 * to act only on real shown/hidden changes.
 */
package com.zaltatro.common.base.mvp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.utils.DebugLog;

public abstract class BaseMvpSwipeViewPager<P extends BasePresenter> extends SwipeViewPage2 implements MvpLifecycle {

    /**
     * Null until initParams has run, so createView and initViews must not use it.
     */
    protected P presenter;
    protected View contentView;
    protected Context context;
    /**
     * Starts false and is toggled only by onShow and onHide, which ignore calls that would not
     * change it.
     */
    protected boolean attached;

    /**
     * 当在子类使用new方式（新方式）创建view时，一定要初始化此项为true，
     * 并在super构造函数之后去调用initByNewMethod，否则会产生问题
     */
    protected boolean mustInitByNewMethod = false;

    /**
     * The only constructor, the one used for inflation from XML; createView runs here before
     * subclass fields are assigned.
     */
    public BaseMvpSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public void initWithContext(Context context) {
        long start = System.currentTimeMillis();
        this.context = context;
        contentView = createView(context);
        // The flag is read when the posted runnable executes, after subclass construction has
        // completed, so a value set in a subclass field initializer or constructor is seen.
        post(new Runnable() {
            @Override
            public void run() {
                if (mustInitByNewMethod) {
                    // The new-method path requires MvpView, otherwise this runnable fails with an Error.
                    if (!(BaseMvpSwipeViewPager.this instanceof MvpView))
                        throw new Error("请阅读注释，确保已充分理解 new 方式构造此MVP控件的风险, 须在 super 之后主动调用 initByNewMethod() 。");
                    // Throws if initParams has still not run when this runnable executes.
                    if (!paramsInitialized) {
                        throw new Error("请阅读注释，确保已充分理解 new 方式构造此MVP控件的风险。");
                    }
                }
            }
        });
        if (DebugLog.isDebug) {
            // Debug-only timing of createView: 2000 to 3999 ms logs the 2s line through
            // DebugLog.e, and 4000 ms or more logs the 4s line through DebugLog.d.
            long duration = System.currentTimeMillis() - start;
            if (duration >= 2000 && duration < 4000) {
                DebugLog.e("BASE_MVP_TAG", "init cost more than 2s :" + this.getClass().getSimpleName());
            } else if (duration >= 4000) {
                DebugLog.d("BASE_MVP_TAG", "init cost more than 4s :" + this.getClass().getSimpleName());
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // An inflated pager is initialized here, once its XML children exist.
        initParams();
    }

    /**
     * One-shot guard shared by onFinishInflate, onAttachedToWindow and the posted check.
     */
    private boolean paramsInitialized = false;

    private void initParams() {
        if (!paramsInitialized) {
            // Set first, so the call from onAttachedToWindow after inflation skips the work
            // instead of creating a second presenter.
            paramsInitialized = true;
            long start = System.currentTimeMillis();
            initViews(contentView);
            // The presenter is created after initViews and before initData, so only initData can
            // rely on it.
            presenter = createPresenter();
            initData();
            if (DebugLog.isDebug) {
                long duration = System.currentTimeMillis() - start;
                if (duration >= 2000 && duration < 4000) {
                    DebugLog.e("BASE_MVP_TAG", "initParams cost more than 2s :" + this.getClass().getSimpleName());
                } else if (duration >= 4000) {
                    DebugLog.d("BASE_MVP_TAG", "initParams cost more than 4s :" + this.getClass().getSimpleName());
                }
            }
        }
    }

    @Override
    public void onCreate() {
        if (presenter != null) {
            presenter.onCreate();
        }
    }

    @Override
    public void onSaveState() {
        if (presenter != null) {
            presenter.onSaveState();
        }
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public final void onShow() {
        // Acts only on a hidden-to-shown change; a duplicate onShow is ignored, so
        // presenter.onShow runs once per shown period.
        if (!attached) {
            attached = true;
            onShowHook();
            if (presenter != null) {
                presenter.onShow();
            }
        }
    }

    protected void onShowHook() {

    }

    @Override
    public final void onHide() {
        // Acts only on a shown-to-hidden change, so an onHide before any onShow does nothing.
        if (attached) {
            attached = false;
            onHideHook();
            if (presenter != null) {
                presenter.onHide();
            }
        }
    }

    protected void onHideHook() {

    }

    @Override
    public void onPause() {
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (presenter != null) {
            // Can arrive before the presenter exists, in which case the change is dropped.
            presenter.onVisibilityChanged(changedView, visibility);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //用代码创建的View不会走onFinishInflate，在此补做初始化
        initParams();
        // initParams ran just above, so a code-created pager has its presenter when this
        // notification is sent.
        if (presenter != null) {
            presenter.onViewAttached();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.onViewDetached();
        }
    }

    /**
     * Called once, from initParams, between initViews and initData.
     */
    protected abstract P createPresenter();

    protected abstract View createView(Context context);

    protected abstract void initViews(View convertView);

    protected abstract void initData();
}
