/*
 * A bottom-anchored dialog base. A subclass hook builds the content view, and when the dialog is
 * shown its window is stretched to the display width at wrap-content height. showOrUpdate
 * refreshes a dialog that is already visible through onRefresh. Otherwise it applies the window
 * layout and then shows the dialog. Show and dismiss events go to the onShown and onDismissed
 * hooks.
 */
package com.zaltatro.android.app.minigame.gift.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.utils.DebugLog;

public abstract class BaseCenterDialog extends Dialog {

    public BaseCenterDialog(Context context) {
        this(context, true);
    }

    public BaseCenterDialog(Context context, boolean isInflate) {
        this(context, isInflate, R.style.j8);
    }

    /**
     * createContentView runs inside this superclass constructor, before any subclass field
     * initializer or constructor body, so overrides must not depend on their own fields. isInflate
     * true uses the plain LayoutInflater, and false uses the skin-aware one.
     */
    public BaseCenterDialog(Context context, boolean isInflate, int i) {
        super(context, i);
        this.context = context;
        contentView = createContentView(isInflate ? LayoutInflater.from(context): SkinManager.getLayoutInflater(context));
        setContentView(contentView);
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        setCanceledOnTouchOutside(true);
        // The display width is read once here, so every later updateLayoutParams call reuses this
        // construction-time value.
        width = windowManager.getDefaultDisplay().getWidth();
        window = getWindow();
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                onShown();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onDismissed();
            }
        });
    }

    protected Context context;
    protected Window window;
    protected View contentView;
    /**
     * Any exception from refreshing or showing is logged and reported as false, so callers only
     * get true when the call completed.
     */
    public boolean showOrUpdate(){
        try {
            if(isShowing()){
                onRefresh();
            }else{
                updateLayoutParams();
                super.show();
            }
            return true;
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return false;
    }

    protected abstract View createContentView(LayoutInflater layoutInflater);

    /**
     * Runs before each first show. When useAnimation returns false, windowAnimations is left as it
     * already was.
     */
    public void updateLayoutParams(){
        WindowManager.LayoutParams params = window.getAttributes();
        if(useAnimation()) {
            params.windowAnimations = getAnimationStyle();
        }
        params.width = width;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
    }

    protected int width;

    public void onRefresh(){

    }

    protected int getAnimationStyle(){
        return R.style.aw;
    }

    protected void onShown(){

    }

    protected void onDismissed(){

    }

    protected boolean useAnimation(){
        return true;
    }
}
