package com.zaltatro.common.dialog8;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialog frame: a title area, a body area that subclasses fill, a list of option rows and
 * a bar of negative and positive buttons. Clicks go to the one listener set with
 * {@link #setOnDialogClickListener}; a click on a button or row closes the dialog first.
 * This one sits at the bottom of the screen with a cancel button, as an action sheet.
 */
public class BaseFragmentDialog extends com.zaltatro.common.dialog.base.BaseDialog {

    /** Button modes: negative only, positive only, both, none. */
    public static final int MODE_NEGATIVE = 0;
    public static final int MODE_POSITIVE = 1;
    public static final int MODE_BOTH = 2;
    public static final int MODE_NONE = 3;

    protected static final int TEXT_COLOR = Color.WHITE;
    protected static final int SECONDARY_TEXT_COLOR = 0x99FFFFFF;
    protected static final int DIVIDER_COLOR = 0x1AFFFFFF;
    protected static final int BACKGROUND_COLOR = 0xFF2B2B2B;

    protected Context mContext;
    /** Set once a caller gives the text its own colour; the skin's text colour then stays off. */
    protected boolean headlineTextColor;

    private final LinearLayout mLayout;
    private final FrameLayout mTitleArea;
    private final TextView mTitleView;
    private final View mTitleDivider;
    private final LinearLayout mBodyArea;
    private final View mBodyDivider;
    private final LinearLayout mOptionArea;
    private final View mBottomDivider;
    private final LinearLayout mButtonLayout;
    private final Button mNegativeButton;
    private final Button mPositiveButton;
    private final List<DialogOption> mOptions = new ArrayList<>();
    private ActionSheetClickListener mListener;
    private int mButtonMode;
    /** Whether a click on a button or row closes the dialog before the listener hears it. */
    private boolean dismissOnClickView = true;
    /** Shows the blurred screen in the target view while the dialog shows (see isUseBlurDelegate). */
    private com.zaltatro.common.widget.blur.delegate.DialogBlurDelegate blurDelegate;

    public BaseFragmentDialog(Context context) {
        this(context, 0);
    }

    /** With the given window theme; 0 for the default one. */
    public BaseFragmentDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(BACKGROUND_COLOR);
        bg.setCornerRadius(dp(8));
        mLayout.setBackground(bg);

        mTitleArea = new FrameLayout(context);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(TEXT_COLOR);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setPadding(dp(16), dp(16), dp(16), dp(12));
        View customTitle = makeTitleView();
        mTitleArea.addView(customTitle != null ? customTitle : mTitleView, matchWrap());
        mLayout.addView(mTitleArea, matchWrap());
        mTitleDivider = addDivider();

        mBodyArea = new LinearLayout(context);
        mBodyArea.setOrientation(LinearLayout.VERTICAL);
        mBodyArea.setPadding(dp(16), dp(8), dp(16), dp(8));
        mLayout.addView(mBodyArea, matchWrap());
        mBodyDivider = addDivider();

        mOptionArea = new LinearLayout(context);
        mOptionArea.setOrientation(LinearLayout.VERTICAL);
        mLayout.addView(mOptionArea, matchWrap());
        mBottomDivider = addDivider();
        mBottomDivider.setId(com.zaltatro.android.remix.R.id.b63);

        mButtonLayout = new LinearLayout(context);
        mButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        mNegativeButton = makeButton(context.getString(android.R.string.cancel), SECONDARY_TEXT_COLOR);
        mPositiveButton = makeButton(context.getString(android.R.string.ok), TEXT_COLOR);
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeBtnClick();
            }
        });
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveBtnClick();
            }
        });
        mLayout.addView(mButtonLayout, matchWrap());

        setContentView(mLayout);
        setBodyViews(makeBodyViews());
        setButtonMode(defaultButtonMode());
        setTitleVisible(customTitle != null);
        configWindow(context);
    }

    /** Whether the screen behind shows blurred in {@link #getTargetView()}; off unless a subclass says. */
    protected boolean isUseBlurDelegate() {
        return false;
    }

    /** The dialog's view that shows the blurred screen behind it; null for none. */
    protected View getTargetView() {
        return null;
    }

    @Override
    public void show() {
        super.show();
        if (isUseBlurDelegate() && blurDelegate == null) {
            blurDelegate = new com.zaltatro.common.widget.blur.delegate.DialogBlurDelegate();
            blurDelegate.onDialogShow(getTargetView());
        }
    }

    @Override
    public void dismiss() {
        if (blurDelegate != null) {
            blurDelegate.onDialogDismiss();
            blurDelegate = null;
        }
        super.dismiss();
    }

    /** A bitmap that a subclass shows, changed as it needs (e.g. rounded); unchanged here. */
    protected android.graphics.Bitmap getBitmapInNeeded(android.graphics.Bitmap bitmap) {
        return bitmap;
    }

    protected int defaultButtonMode() {
        return MODE_NEGATIVE;
    }

    /** Places the window: the action sheet spans the bottom of the screen. */
    protected void configWindow(Context context) {
        Window win = getWindow();
        if (win == null) {
            return;
        }
        win.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
    }

    /** For a subclass that fills its own body: the frame is already built by the constructor. */
    protected void initDialog() {
    }

    /** The title area's view; null keeps the plain title text. */
    protected View makeTitleView() {
        View title = createTitleArea();
        return title != null ? title : createTitleView();
    }

    /** The dialog's own title view, as the pickers make it; null keeps the plain title text. */
    protected View createTitleView() {
        return null;
    }

    /** The dialog's own title area, inflated by a subclass; null keeps the plain title text. */
    protected View createTitleArea() {
        return null;
    }

    /** The body's views, made while the dialog is built. */
    protected View[] makeBodyViews() {
        View[] views = createBodyViews();
        if (views != null) {
            return views;
        }
        View v = makeBodyView();
        return v == null ? new View[0] : new View[] {v};
    }

    /** The body's views as a subclass makes them; null for none. */
    protected View[] createBodyViews() {
        return null;
    }

    protected View makeBodyView() {
        return null;
    }

    /** A frame for one more body view ({@code R.id.bodyContainer}) with a bold divider below it. */
    protected View inflateBodyContainer() {
        return getLayoutInflater().inflate(com.zaltatro.common.R.layout.kg_dialog_body_container, null);
    }

    protected void onBodyViewAdded() {
        mBodyArea.setVisibility(mBodyArea.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        mBodyDivider.setVisibility(mBodyArea.getChildCount() > 0 && !mOptions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // ---- title

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        setTitleVisible(!TextUtils.isEmpty(title));
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setTitleVisible(boolean visible) {
        mTitleArea.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTitleDivider.setVisibility(View.GONE);
    }

    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
    }

    /** Shows the title area when it holds a title view of its own or a title text. */
    protected void initTitle() {
        setTitleVisible(mTitleArea.getChildCount() > 0
                && (mTitleArea.getChildAt(0) != mTitleView || !TextUtils.isEmpty(mTitleView.getText())));
    }

    /** Paints the dialog's divider lines (under the title, the body and above the buttons) in the color. */
    public void setDividerColor(int color) {
        mTitleDivider.setBackgroundColor(color);
        mBodyDivider.setBackgroundColor(color);
        mBottomDivider.setBackgroundColor(color);
    }

    public void setTitleDividerVisible(boolean visible) {
        mTitleDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void goneTitleDivider() {
        setTitleDividerVisible(false);
    }

    public void goneTitleArea() {
        setTitleVisible(false);
    }

    public void setTitleTextSize(float sizeSp) {
        mTitleView.setTextSize(sizeSp);
    }

    /** The text size of both buttons, in pixels. */
    public void setButtonTextSize(int sizePx) {
        mNegativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        mPositiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    /** The text colour of both buttons. */
    public void setButtonTextColor(int color) {
        mNegativeButton.setTextColor(color);
        mPositiveButton.setTextColor(color);
    }

    public void setTitleTextColor(int color) {
        mTitleView.setTextColor(color);
    }

    public void setTitleView(View view) {
        mTitleArea.removeAllViews();
        if (view != null) {
            mTitleArea.addView(view, matchWrap());
        }
        setTitleVisible(view != null);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public ViewGroup getTitleArea() {
        return mTitleArea;
    }

    public void setHeadlineColor(int color) {
        headlineTextColor = true;
        mTitleView.setTextColor(color);
    }

    // ---- body

    public void setBodyView(View view) {
        setBodyViews(view == null ? new View[0] : new View[] {view});
    }

    public void setBodyViews(View[] views) {
        mBodyArea.removeAllViews();
        addBodyViews(views);
    }

    /**
     * Makes the body's views again: for a subclass whose views need its own fields, which are set
     * only after this class's constructor made them the first time.
     */
    protected void buildLayout() {
        setBodyViews(makeBodyViews());
    }

    public void addBodyView(View view) {
        addBodyViews(new View[] {view});
    }

    public void addBodyViews(View[] views) {
        if (views != null) {
            for (View v : views) {
                if (v != null) {
                    if (v.getParent() instanceof ViewGroup) {
                        ((ViewGroup) v.getParent()).removeView(v);
                    }
                    mBodyArea.addView(v, matchWrap());
                }
            }
        }
        onBodyViewAdded();
    }

    public View getBodyView() {
        return mBodyArea;
    }

    public ViewGroup getBodyArea() {
        return mBodyArea;
    }

    public ViewGroup getBodyContainer() {
        return mBodyArea;
    }

    public View getBodyContainerView() {
        return mBodyArea;
    }

    public void setmBodyAreaNoPadding() {
        mBodyArea.setPadding(0, 0, 0, 0);
    }

    /** The width and height that the body (content) area takes in the dialog. */
    public void setContentLayoutParams(ViewGroup.LayoutParams params) {
        if (params != null) {
            mBodyArea.setLayoutParams(new LinearLayout.LayoutParams(params.width, params.height));
        }
    }

    /** Readies the body for a caller's own content view: edge to edge, nothing in it yet. */
    protected void initContentArea() {
        mBodyArea.removeAllViews();
        setmBodyAreaNoPadding();
    }

    /** The caller's own content view as the whole body. */
    protected void setContentBody(View view) {
        setBodyView(view);
    }

    public void goneBodyDivider() {
        mBodyDivider.setVisibility(View.GONE);
    }

    public void goneBottomDivider() {
        mBottomDivider.setVisibility(View.GONE);
    }

    public View getBottomDivider() {
        return mBottomDivider;
    }

    /** The whole dialog view. */
    public ViewGroup getLayout() {
        return mLayout;
    }

    /** Uses a fixed background in place of the skin's; subclasses set the text colours to match. */
    public void disableSkin(int backgroundRes) {
        mLayout.setBackgroundResource(backgroundRes);
    }

    // ---- option rows

    public DialogOption addOptionRow(CharSequence text) {
        DialogOption option = new DialogOption(text);
        addOptionRow(option);
        return option;
    }

    public void addOptionRow(final DialogOption option) {
        option.setIndex(mOptions.size());
        mOptions.add(option);
        TextView row = new TextView(getContext());
        row.setText(option.getText());
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(option.hasTextColor() ? option.getTextColor()
                : option.isSecondary() ? SECONDARY_TEXT_COLOR : TEXT_COLOR);
        row.setMinHeight(dp(48));
        row.setPadding(dp(16), dp(12), dp(16), dp(12));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionRowClick(option);
            }
        });
        mOptionArea.addView(row, matchWrap());
        onBodyViewAdded();
    }

    /** Redraws the dialog's content after its data changed; here the option rows are rebuilt. */
    protected void refreshView() {
        refreshOptionRows();
    }

    /** Rebuilds the rows from the options, after their texts or colours changed. */
    public void refreshOptionRows() {
        List<DialogOption> options = new ArrayList<>(mOptions);
        mOptions.clear();
        mOptionArea.removeAllViews();
        for (DialogOption option : options) {
            addOptionRow(option);
        }
    }

    public List<DialogOption> getOptions() {
        return mOptions;
    }

    public ViewGroup getmOptionArea() {
        return mOptionArea;
    }

    public ViewGroup getOptionContainer() {
        return mOptionArea;
    }

    public String getAllRowText() {
        StringBuilder sb = new StringBuilder();
        for (DialogOption option : mOptions) {
            sb.append(option.getText());
        }
        return sb.toString();
    }

    protected void onOptionRowClick(DialogOption option) {
        dismissOnClick();
        if (mListener == null) {
            return;
        }
        if (option.isCancelOption()) {
            mListener.onNegativeClick();
        } else {
            mListener.onOptionClick(option);
        }
    }

    // ---- buttons

    /** 0: the negative button only, 1: the positive only, 2: both, 3: none. */
    public void setButtonMode(int mode) {
        mButtonMode = mode;
        mButtonLayout.removeAllViews();
        if (mode == MODE_NEGATIVE || mode == MODE_BOTH) {
            mButtonLayout.addView(mNegativeButton, buttonParams());
        }
        if (mode == MODE_POSITIVE || mode == MODE_BOTH) {
            mButtonLayout.addView(mPositiveButton, buttonParams());
        }
        mButtonLayout.setVisibility(mButtonLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        mBottomDivider.setVisibility(mButtonLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /** Lays the button bar out again for the current mode. */
    protected void initButtons() {
        setButtonMode(mButtonMode);
    }

    public int getButtonMode() {
        return mButtonMode;
    }

    /** Hides the whole bar of buttons, with its divider. */
    public void goneButtonArea() {
        mButtonLayout.setVisibility(View.GONE);
        mBottomDivider.setVisibility(View.GONE);
    }

    public void setPositiveHint(CharSequence hint) {
        mPositiveButton.setText(hint);
    }

    public void setNegativeHint(CharSequence hint) {
        mNegativeButton.setText(hint);
    }

    public void setPositiveHint(int hintRes) {
        mPositiveButton.setText(hintRes);
    }

    public void setNegativeHint(int hintRes) {
        mNegativeButton.setText(hintRes);
    }

    /** The negative button's text, and whether the button shows (the button mode is kept for the other). */
    public void setNegativeButton(CharSequence hint, boolean visible) {
        setNegativeHint(hint);
        boolean positive = mButtonMode == MODE_POSITIVE || mButtonMode == MODE_BOTH;
        if (visible) {
            setButtonMode(positive ? MODE_BOTH : MODE_NEGATIVE);
        } else {
            setButtonMode(positive ? MODE_POSITIVE : MODE_NONE);
        }
    }

    /** The text colour of the positive button alone (setButtonTextColor sets both). */
    public void setPositiveHintColor(int color) {
        mPositiveButton.setTextColor(color);
    }

    /** The action sheet's one button. */
    public void setButtonText(CharSequence text) {
        setNegativeHint(text);
    }

    public CharSequence getPositiveHint() {
        return mPositiveButton.getText();
    }

    public CharSequence getNegativeHint() {
        return mNegativeButton.getText();
    }

    public Button getPositiveButton() {
        return mPositiveButton;
    }

    public Button getNegativeButton() {
        return mNegativeButton;
    }

    public LinearLayout getButtonLayout() {
        return mButtonLayout;
    }

    public void hideTitleBar() {
        setTitleVisible(false);
    }

    public void hideButtonBar() {
        setButtonMode(MODE_NONE);
    }

    protected void onPositiveBtnClick() {
        dismissOnClick();
        DialogClickListener l = getOnDialogClickListener();
        if (l != null) {
            l.onPositiveClick();
        }
    }

    protected void onNegativeBtnClick() {
        dismissOnClick();
        if (mListener != null) {
            mListener.onNegativeClick();
        }
    }

    /** false: the clicks leave the dialog open, and the listener closes it itself. */
    public void setDismissOnClickView(boolean dismiss) {
        dismissOnClickView = dismiss;
    }

    private void dismissOnClick() {
        if (dismissOnClickView) {
            dismiss();
        }
    }

    // ---- listener and window

    public void setOnDialogClickListener(ActionSheetClickListener listener) {
        mListener = listener;
    }

    public void setActionSheetClickListener(ActionSheetClickListener listener) {
        setOnDialogClickListener(listener);
    }

    public void setDialogClickListener(ActionSheetClickListener listener) {
        setOnDialogClickListener(listener);
    }

    public ActionSheetClickListener getActionSheetClickListener() {
        return mListener;
    }

    /** The listener when it also hears the positive button, else null. */
    public DialogClickListener getOnDialogClickListener() {
        return mListener instanceof DialogClickListener ? (DialogClickListener) mListener : null;
    }

    public void setOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    public void showDialog() {
        show();
    }

    // ---- helpers

    private View addDivider() {
        View divider = new View(getContext());
        divider.setBackgroundColor(DIVIDER_COLOR);
        mLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setVisibility(View.GONE);
        return divider;
    }

    private Button makeButton(CharSequence text, int color) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setTextColor(color);
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return b;
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private LinearLayout.LayoutParams buttonParams() {
        return new LinearLayout.LayoutParams(0, dp(48), 1f);
    }

    protected int dp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics()));
    }
}
