/*
 * Base RelativeLayout for an MVP view. The constructor builds the content view through createView.
 * A one-time initParams then calls initViews, createPresenter and initData in that order; it is
 * triggered by onFinishInflate for inflated layouts, or by onAttachedToWindow otherwise. The
 * presenter stays null until then, so every lifecycle and window callback forwards to it only when
 * it is non-null. onShow and onHide are final and flip the attached flag so that repeated calls
 * have no effect, and each runs a subclass hook before the presenter hears of the change.
 */
package com.zaltatro.common.base.mvp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.common.utils.DebugLog;

public abstract class BaseMvpRelativeLayout<P extends BasePresenter> extends RelativeLayout implements MvpLifecycle {

    /**
     * Null until initParams runs, which always comes after the constructor, so createView cannot
     * use it.
     */
    protected P presenter;
    /**
     * Holds what createView returned, later passed to initViews.
     */
    protected View contentView;
    protected Context context;
    /**
     * True from an onShow until the next onHide; it starts false, so the first onShow always takes
     * effect.
     */
    protected boolean attached;
    /**
     * 当在子类使用new方式（新方式）创建view时，一定要初始化此项为true，
     * 并在super构造函数之后去调用initByNewMethod，否则会产生问题
     */
    protected boolean mustInitByNewMethod = false;

    /**
     * createView is reached from inside this constructor, before subclass field initializers have
     * run, so subclass fields still hold their default values there.
     */
    public BaseMvpRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    public BaseMvpRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void initWithContext(Context context) {
        // In debug builds, a createView taking 2000 to 3999 ms logs the 2s message through
        // DebugLog.e, and one taking 4000 ms or more logs the 4s message through DebugLog.d; for
        // example, 2500 ms logs the 2s line.
        long start = System.currentTimeMillis();
        this.context = context;
        contentView = createView(context);
        // The flag is read when the posted runnable executes, after subclass construction has
        // completed, so a value set in a subclass field initializer or constructor is seen.
        post(new Runnable() {
            @Override
            public void run() {
                if (mustInitByNewMethod) {
                    // The new-method path requires the subclass to implement MvpView, otherwise
                    // this runnable fails with an Error.
                    if (!(BaseMvpRelativeLayout.this instanceof MvpView))
                        throw new Error("请阅读注释，确保已充分理解 new 方式构造此MVP控件的风险, 须在 super 之后主动调用 initByNewMethod() 。");
                    // Deferred check: throws if initParams still has not run when this runnable
                    // executes.
                    if (!paramsInitialized) {
                        throw new Error("请阅读注释，确保已充分理解 new 方式构造此MVP控件的风险。");
                    }
                }
            }
        });
        if (DebugLog.isDebug) {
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
        // Inflated views initialize here, after their XML children have been added, instead of
        // waiting for attachment.
        initParams();
    }

    /**
     * Lets both onFinishInflate and onAttachedToWindow call initParams while the work runs once;
     * the posted check in initWithContext also reads it.
     */
    private boolean paramsInitialized = false;

    private void initParams() {
        if (!paramsInitialized) {
            // Set before the work starts, so the later onAttachedToWindow call returns at once; it
            // stays set even if a step throws, and that step is then not repeated.
            paramsInitialized = true;
            long start = System.currentTimeMillis();
            initViews(contentView);
            // initViews runs before the presenter exists and initData runs after it, so of the two
            // only initData can use presenter.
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
        // Only a hidden-to-shown change does anything; a second onShow without an onHide in
        // between is ignored.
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
        // Mirrors onShow: an onHide while already hidden does nothing, so the hook and the
        // presenter are told once per shown period.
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
        // BasePresenter's own onDestroy unregisters it from the EventBus, so skipping this call
        // leaves it registered.
        if (presenter != null) {
            presenter.onDestroy();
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
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //用代码创建的View不会走onFinishInflate，在此补做初始化
        initParams();
        // By this point initParams has run, so a view created in code also has its presenter
        // before being told it is attached.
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

    protected abstract P createPresenter();

    /**
     * Called from the constructor, before subclass fields are initialized and before any presenter
     * exists.
     */
    protected abstract View createView(Context context);

    protected abstract void initViews(View convertView);

    /**
     * Runs after createPresenter, so presenter is available here.
     */
    protected abstract void initData();
}
