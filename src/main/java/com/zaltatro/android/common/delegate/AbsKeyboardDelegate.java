package com.zaltatro.android.common.delegate;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * An input bar that opens with the soft keyboard. The subclass finds its views in initViews and
 * watches contentRoot with layoutCallback: when the keyboard comes up the input counts as shown,
 * when it goes down onKeyboardHidden lets the subclass decide what stays open; onPanelHidden and
 * dismissInputPanel close the input. onInputStateChanged hears every change of that state.
 */
public abstract class AbsKeyboardDelegate {
    /** Input mode: 1 a comment with the "sync" check box, 4 and 5 a plain reply. */
    protected int keyboardMode = 1;
    protected Activity activity;
    protected EditText inputEditText;
    protected RelativeLayout inputBgLayout;
    protected Drawable hintDrawable;
    protected View inputWrapper;
    protected ViewGroup.LayoutParams wrapperParams;
    protected View contentRoot;
    protected int contentHeight;
    protected int cursorPosition;
    protected CharSequence prefixText;
    protected int inputLines = 3;
    private boolean inputPanelShown;
    private boolean keyboardShown;

    protected final ViewTreeObserver.OnGlobalLayoutListener layoutCallback = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (contentRoot == null) {
                return;
            }
            View root = contentRoot.getRootView();
            int rootHeight = root.getHeight();
            if (rootHeight <= 0) {
                return;
            }
            contentHeight = Math.max(contentHeight, contentRoot.getHeight());
            Rect visible = new Rect();
            contentRoot.getWindowVisibleDisplayFrame(visible);
            // The keyboard takes more than a quarter of the window; bars take less.
            boolean shown = rootHeight - visible.bottom > rootHeight / 4;
            if (shown == keyboardShown) {
                return;
            }
            keyboardShown = shown;
            if (shown) {
                setInputPanelShown(true);
            } else {
                onKeyboardHidden();
            }
        }
    };

    public AbsKeyboardDelegate(Activity activity) {
        this.activity = activity;
    }

    /** Called once the subclass has found its views. */
    protected void initViews() {
        if (inputEditText != null) {
            cursorPosition = inputEditText.getText().length();
        }
    }

    public Activity getContext() {
        return activity;
    }

    /** Whether the input is open for typing. */
    public boolean isInputPanelShown2() {
        return inputPanelShown;
    }

    public boolean isPanelVisible() {
        return isInputPanelShown2();
    }

    private void setInputPanelShown(boolean shown) {
        if (inputPanelShown != shown) {
            inputPanelShown = shown;
            onInputStateChanged(shown);
        }
    }

    /** The input opened or closed. */
    protected void onInputStateChanged(boolean isInputPanelShown) {
    }

    /** The keyboard went down. */
    public void onKeyboardHidden() {
    }

    /** Brings the views in line with the input's state. */
    public void onPanelShown() {
        onInputStateChanged(inputPanelShown);
    }

    /** Opens the input after delayMillis: focus and keyboard. */
    public void showInputDelayed(long delayMillis) {
        if (inputEditText == null) {
            return;
        }
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && inputEditText != null) {
                    DisplayUtils.showSoftInput(activity, inputEditText);
                    setInputPanelShown(true);
                }
            }
        }, delayMillis);
    }

    /** Closes the input: the keyboard goes down and the input counts as closed. */
    public void onPanelHidden() {
        dismissInputPanel();
    }

    public void dismissInputPanel() {
        if (activity != null && inputEditText != null) {
            DisplayUtils.hideSoftInput(activity, inputEditText);
            inputEditText.clearFocus();
        }
        setInputPanelShown(false);
    }

    public void onFragmentResume() {
    }

    public void onPause() {
        if (activity != null && inputEditText != null) {
            DisplayUtils.hideSoftInput(activity, inputEditText);
        }
    }

    public void onDestroyView() {
        activity = null;
    }
}
