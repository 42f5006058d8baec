package com.zaltatro.android.common.delegate;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

/**
 * The title bar of a page: a back button, the title, and buttons on the right (search, menu, share,
 * a right icon and a right text). It binds to the views of the title bar layout ({@code
 * R.layout.common_title_bar}) that the page's own layout includes; a page without one of the views
 * simply has no such button.
 */
public class TitleDelegate {

    public interface OnTitleClickListener {
        void onTitleClick(View v);
    }

    public interface OnTitleClickListener2 {
        void onTitleClick(View v);
    }

    public interface TitleClickListener {
        void onClick(View v);
    }

    public interface OnBackClickListener {
        void onBackClick(View v);
    }

    public interface TitleBackClickListener {
        void onTitleBackClick(View v);
    }

    public interface OnSearchClickListener {
        void onSearchClick(View v);
    }

    public interface OnRightClickListener {
        void onRightClick(View v);
    }

    public interface OnRightIconClickListener {
        void onRightIconClick(View v);
    }

    public interface OnRightTextClickListener {
        void onRightTextClick(View v);
    }

    public interface RightButtonListener {
        void onRightButtonClick(View v);
    }

    /** A menu's item taps; the rest of the menu's calls are the list delegate's. */
    public interface OnMenuClickListener extends ListDelegate {
        void onMenuItemClick(MenuItem item);
    }

    public interface OnDownloadClickListener {
        void onDownloadClick(View v);
    }

    public interface OnCloseClickListener {
        void onCloseClick(View v);
    }

    /** The buttons of the bar that a page answers; each defaults to doing nothing. */
    public interface TitleBarCallback {
        default void onShareClick(View v) {
        }

        default void onRightButtonClick(View v) {
        }

        /** The bar's song-list button was tapped. */
        default void onSongListClick(View v) {
        }
    }

    /** The pop-up menu behind the menu button. */
    public interface ListDelegate {
        default void onMenuButtonClick(View v) {
            onPopMenuButtonClick(v);
        }

        /** The pop menu's button, as its delegates of the pop menu name it. */
        default void onPopMenuButtonClick(View v) {
        }

        default void onCreatePopMenu(Menu menu) {
        }

        default void onMenuItemClick(MenuItem item) {
            onPopMenuItemClick(item);
        }

        default void onPopMenuItemClick(MenuItem item) {
        }

        default void onItemClick(View v) {
        }

        /** The list's empty view was put in place. */
        default void onEmptyViewAttached(View emptyView) {
        }

        /** The menu button was tapped (before the bar's own menu opens). */
        default void onMenuClick(View v) {
        }

        /** Fills the bar's own menu ({@link TitleDelegate#showMenu(View)}); a delegate that adds nothing has none. */
        default void onCreateMenu(Menu menu) {
        }

        /** The pop-up menu is about to show; items may be changed here. */
        default void onPrepareMenu(Menu menu) {
        }

        /** An item of the pop-up menu was chosen. */
        default void onMenuItemSelected(MenuItem item) {
        }
    }

    private final DelegateFragment fragment;
    private final Activity activity;
    private View titleBar;
    private View titleBackground;
    private ImageView backButton;
    private TextView titleView;
    private ImageView searchButton;
    private ImageView menuButton;
    private ImageView shareButton;
    private ImageView rightButton;
    private ImageView secondRightButton;
    private ImageView rightIcon;
    private ImageView titleIcon;
    /** The bar's player entry (opens the playing page), where the page's title layout has one. */
    private ImageView playerButton;
    private TextView rightTextView;
    private View divider;
    /** The close button beside back: it closes the whole page (a web page's stack) at once. */
    private ImageView closeButton;
    /** The download entry (the downloaded-items manager) and the badge that tells of cached items. */
    private View downloadLayout;
    private ImageView downloadButton;
    private View downloadBadge;
    private boolean closeVisible;
    private boolean downloadVisible;
    private boolean downloadBadgeVisible;
    private OnCloseClickListener onCloseClickListener;
    private OnDownloadClickListener onDownloadClickListener;
    private OnBackClickListener onBackClickListener;
    private OnTitleClickListener onTitleClickListener;
    private OnTitleClickListener2 onTitleClickListener2;
    private OnSearchClickListener onSearchClickListener;
    private OnRightTextClickListener onRightTextClickListener;
    private OnRightIconClickListener onRightIconClickListener;
    private OnRightClickListener onRightClickListener;
    private RightButtonListener rightButtonListener;
    private TitleBarCallback titleBarCallback;
    private ListDelegate listDelegate;
    private boolean skinBackgroundEnabled = true;
    /** Whether a change of skin also sets the title's colour back to the bar's text colour. */
    private boolean titleColorChangeable;
    private int backgroundAlpha = 255;

    public TitleDelegate(DelegateFragment fragment) {
        this.fragment = fragment;
        this.activity = null;
    }

    public TitleDelegate(Activity activity) {
        this.fragment = null;
        this.activity = activity;
    }

    private View find(int id) {
        if (fragment != null) {
            View root = fragment.getView();
            return root == null ? null : root.findViewById(id);
        }
        return activity == null ? null : activity.findViewById(id);
    }

    /** Finds the bar's views in the page and wires their clicks; the host calls it from initDelegates. */
    public void init() {
        titleBar = find(R.id.common_title_bar);
        titleBackground = titleBar;
        backButton = (ImageView) find(R.id.common_title_bar_btn_back);
        titleView = (TextView) find(R.id.common_title_bar_text);
        searchButton = (ImageView) find(R.id.common_title_bar_btn_search);
        menuButton = (ImageView) find(R.id.common_title_bar_btn_menu);
        shareButton = (ImageView) find(R.id.common_title_bar_btn_share);
        rightButton = (ImageView) find(R.id.common_title_bar_btn_right);
        secondRightButton = (ImageView) find(R.id.common_title_bar_btn_second_right);
        rightIcon = (ImageView) find(R.id.common_title_bar_right_icon);
        titleIcon = (ImageView) find(R.id.common_title_bar_icon);
        playerButton = (ImageView) find(R.id.common_title_bar_btn_player);
        rightTextView = (TextView) find(R.id.common_title_bar_right_text);
        divider = find(R.id.common_title_bar_divider);
        closeButton = (ImageView) find(R.id.common_title_bar_btn_close);
        downloadLayout = find(R.id.common_title_bar_download_layout);
        downloadButton = (ImageView) find(R.id.common_title_bar_btn_download);
        downloadBadge = find(R.id.common_title_bar_download_badge);
        applyCloseAndDownload();
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCloseClickListener != null) {
                        onCloseClickListener.onCloseClick(v);
                    } else {
                        goBack();
                    }
                }
            });
        }
        if (downloadButton != null) {
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDownloadClickListener != null) {
                        onDownloadClickListener.onDownloadClick(v);
                    }
                }
            });
        }
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBackClickListener != null) {
                        onBackClickListener.onBackClick(v);
                    } else {
                        goBack();
                    }
                }
            });
        }
        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTitleClickListener != null) {
                        onTitleClickListener.onTitleClick(v);
                    }
                    if (onTitleClickListener2 != null) {
                        onTitleClickListener2.onTitleClick(v);
                    }
                    long now = android.os.SystemClock.uptimeMillis();
                    if (onTitleDoubleClickListener != null && now - lastTitleClickTime < DOUBLE_CLICK_MILLIS) {
                        lastTitleClickTime = 0;
                        onTitleDoubleClickListener.onTitleClick(v);
                    } else {
                        lastTitleClickTime = now;
                    }
                }
            });
        }
        if (searchButton != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSearchClickListener != null) {
                        onSearchClickListener.onSearchClick(v);
                    }
                }
            });
        }
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listDelegate != null) {
                        listDelegate.onMenuButtonClick(v);
                        listDelegate.onMenuClick(v);
                        listDelegate.onItemClick(v);
                    }
                    showMenu(v);
                }
            });
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (titleBarCallback != null) {
                        titleBarCallback.onShareClick(v);
                    }
                }
            });
        }
        if (rightButton != null) {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRightClickListener != null) {
                        onRightClickListener.onRightClick(v);
                    }
                    if (rightButtonListener != null) {
                        rightButtonListener.onRightButtonClick(v);
                    }
                    if (titleBarCallback != null) {
                        titleBarCallback.onRightButtonClick(v);
                    }
                }
            });
        }
        if (rightIcon != null) {
            rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRightIconClickListener != null) {
                        onRightIconClickListener.onRightIconClick(v);
                    }
                }
            });
        }
        if (rightTextView != null) {
            rightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRightTextClickListener != null) {
                        onRightTextClickListener.onRightTextClick(v);
                    }
                }
            });
        }
    }

    /** Shows the close, download and badge views as set, also when set before {@link #init()}. */
    private void applyCloseAndDownload() {
        if (closeButton != null) {
            closeButton.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
        }
        if (downloadLayout != null) {
            downloadLayout.setVisibility(downloadVisible ? View.VISIBLE : View.GONE);
        }
        if (downloadBadge != null) {
            downloadBadge.setVisibility(downloadVisible && downloadBadgeVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCloseVisible(boolean visible) {
        closeVisible = visible;
        applyCloseAndDownload();
    }

    public ImageView getCloseButton() {
        return closeButton;
    }

    public void setCloseDrawable(Drawable drawable) {
        if (closeButton != null) {
            closeButton.setImageDrawable(drawable);
        }
    }

    /** Taps on the close button go to the listener; without one the page closes as with back. */
    public void setOnCloseClickListener(OnCloseClickListener listener) {
        onCloseClickListener = listener;
    }

    /** Setting a listener shows the download button: the page has a download manager to open. */
    public void setOnDownloadClickListener(OnDownloadClickListener listener) {
        onDownloadClickListener = listener;
        downloadVisible = listener != null;
        applyCloseAndDownload();
    }

    public void setDownloadVisible(boolean visible) {
        downloadVisible = visible;
        applyCloseAndDownload();
    }

    public void hideDownloadButton() {
        setDownloadVisible(false);
    }

    /** Shows or hides the badge on the download button that tells of cached MVs. */
    public void showMvCacheNotify(boolean show) {
        downloadBadgeVisible = show;
        applyCloseAndDownload();
    }

    public void setBackDrawable(Drawable drawable) {
        if (backButton != null) {
            backButton.setImageDrawable(drawable);
        }
    }

    /** What the back button does when the page sets no listener: the page closes. */
    private void goBack() {
        if (fragment != null) {
            fragment.hideSoftInput();
            fragment.finish();
        } else if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void onResume() {
    }

    public void release() {
        onBackClickListener = null;
        onTitleClickListener = null;
        onTitleClickListener2 = null;
        onSearchClickListener = null;
        onRightClickListener = null;
        rightButtonListener = null;
        titleBarCallback = null;
        listDelegate = null;
    }

    public void onDestroy() {
        dismissMenu();
        release();
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // ---- the title

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitle(String title) {
        setTitle((CharSequence) title);
    }

    /** The title sits at the left, beside the back button, instead of in the middle. */
    public void setLeftTitleMode(boolean left) {
        if (titleView != null) {
            titleView.setGravity((left ? android.view.Gravity.START : android.view.Gravity.CENTER_HORIZONTAL)
                    | android.view.Gravity.CENTER_VERTICAL);
        }
    }

    /** A view of the page's own (such as a chooser) placed in the title bar with the given layout. */
    public void addCenterView(View view, android.view.ViewGroup.LayoutParams params) {
        if (!(titleBar instanceof android.view.ViewGroup) || view == null) {
            return;
        }
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        ((android.view.ViewGroup) titleBar).addView(view, params);
    }

    public void setTitle(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    public CharSequence getTitle() {
        return titleView == null ? null : titleView.getText();
    }

    /** A second, smaller line under the title; empty or null for none. */
    public void setSubtitle(CharSequence subtitle) {
        if (titleView == null) {
            return;
        }
        String title = String.valueOf(titleView.getText());
        int end = title.indexOf('\n');
        android.text.SpannableStringBuilder text = new android.text.SpannableStringBuilder(end < 0 ? title : title.substring(0, end));
        if (!android.text.TextUtils.isEmpty(subtitle)) {
            int start = text.length();
            text.append('\n').append(subtitle);
            text.setSpan(new android.text.style.RelativeSizeSpan(0.7f), start, text.length(), 0);
        }
        titleView.setText(text);
    }

    public String getTitleText() {
        CharSequence title = getTitle();
        return title == null ? null : title.toString();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getTitleIcon() {
        return titleIcon;
    }

    /** Shows or hides the image beside the title (the title icon). */
    public void setTitleImageVisible(boolean visible) {
        show(titleIcon, visible);
    }

    public boolean isTitleVisible() {
        return titleView != null && titleView.getVisibility() == View.VISIBLE;
    }

    public void setTitleVisible(boolean visible) {
        show(titleView, visible);
    }

    public void setTitleVisibility(int visibility) {
        if (titleView != null) {
            titleView.setVisibility(visibility);
        }
    }

    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void setTitleTextColor(int color) {
        setTitleColor(color);
    }

    public void setTitleClickable(boolean clickable) {
        if (titleView != null) {
            titleView.setClickable(clickable);
        }
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        onTitleClickListener = listener;
    }

    public void setOnTitleClickListener(OnTitleClickListener2 listener) {
        onTitleClickListener2 = listener;
    }

    public void setOnTitleClickListener2(OnTitleClickListener2 listener) {
        onTitleClickListener2 = listener;
    }

    // ---- the bar

    public View getTitleBar() {
        return titleBar;
    }

    public View getTitleBarView() {
        return titleBar;
    }

    /** The title bar's height in pixels: 0 without a bar or before it is laid out. */
    public int getTitleHeight() {
        return titleBar == null ? 0 : titleBar.getHeight();
    }

    /**
     * The page is drawn under the status bar: the bar is pushed down by the status bar's height,
     * and a bar of fixed height grows by as much.
     */
    public void enableImmersive() {
        if (titleBar == null || android.os.Build.VERSION.SDK_INT < 19) {
            return;
        }
        int statusBarHeight = com.zaltatro.common.utils.DisplayUtils.getStatusBarHeight(titleBar.getContext());
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusBarHeight,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        android.view.ViewGroup.LayoutParams params = titleBar.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            titleBar.setLayoutParams(params);
        }
    }

    /** The bar's top padding becomes the status bar's height (on an immersive page) plus extra pixels. */
    public void setStatusBarPadding(int extra) {
        if (titleBar != null) {
            com.zaltatro.common.utils.DisplayUtils.setStatusBarPadding(titleBar, titleBar.getContext(), extra);
        }
    }

    /** Shows or hides the icon at the bar's right end (one of View's visibility values). */
    public void setRightIconVisibility(int visibility) {
        if (rightIcon != null) {
            rightIcon.setVisibility(visibility);
        }
    }

    public View getBarBackground() {
        return titleBackground;
    }

    public void setTitleBarVisible(boolean visible) {
        show(titleBar, visible);
    }

    public void setVisible(boolean visible) {
        setTitleBarVisible(visible);
    }

    public void setBackgroundColor(int color) {
        if (titleBackground != null) {
            titleBackground.setBackgroundColor(color);
            titleBackground.getBackground().setAlpha(backgroundAlpha);
        }
    }

    public void setTitleBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setTitleBarBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setTitleBarColor(int color) {
        setBackgroundColor(color);
    }

    public void setTitleBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setTitleBackground(Drawable drawable) {
        if (titleBackground != null) {
            titleBackground.setBackground(drawable);
        }
    }

    public void setTitleBackgroundRes(int resId) {
        if (titleBackground != null) {
            titleBackground.setBackgroundResource(resId);
        }
    }

    /** Sets the alpha (0 to 255) of the bar's background, as pages fade it in while they scroll. */
    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = Math.max(0, Math.min(255, alpha));
        if (titleBackground != null && titleBackground.getBackground() != null) {
            titleBackground.getBackground().mutate().setAlpha(backgroundAlpha);
        }
    }

    /** Puts the alpha last set back on the bar's background (after the page's views changed). */
    public void setBackgroundAlpha() {
        setBackgroundAlpha(backgroundAlpha);
    }

    public void setTitleBarAlpha(int alpha) {
        setBackgroundAlpha(alpha);
    }

    public void setTitleBackgroundAlpha(int alpha) {
        setBackgroundAlpha(alpha);
    }

    public void resetBackground() {
        backgroundAlpha = 255;
        if (titleBackground != null) {
            titleBackground.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
        refreshTitleBar();
    }

    /** The bar takes the skin's colour as its background. */
    public void setSkinBackgroundEnabled(boolean enabled) {
        skinBackgroundEnabled = enabled;
        refreshTitleBar();
    }

    public void setSkinEnabled(boolean enabled) {
        setSkinBackgroundEnabled(enabled);
    }

    public boolean isSkinBackgroundEnabled() {
        return skinBackgroundEnabled;
    }

    /** Paints the bar again after a change of skin or style. */
    public void refreshTitleBar() {
        if (titleBackground != null && skinBackgroundEnabled && titleBackground.getContext() != null) {
            titleBackground.setBackgroundColor(titleBackground.getContext().getResources()
                    .getColor(R.color.common_title_bar_bg));
            titleBackground.getBackground().setAlpha(backgroundAlpha);
        }
    }

    /** 0: the bar takes the skin's colour; any other style: the bar is clear over the page's own header. */
    public void setBackgroundStyle(int style) {
        if (style == 0) {
            setSkinBackgroundEnabled(true);
        } else {
            skinBackgroundEnabled = false;
            resetBackground();
        }
    }

    /** Paints the bar again for the page now in view. */
    public void updateTitle() {
        refreshTitleBar();
    }

    /** The bar goes back to its plain look: its background whole again and painted anew. */
    public void resetTitle() {
        backgroundAlpha = 255;
        refreshTitleBar();
    }

    public void refreshStyle() {
        refreshTitleBar();
    }

    public void setDividerVisible(boolean visible) {
        show(divider, visible);
    }

    public void setShadowVisible(boolean visible) {
        setDividerVisible(visible);
    }

    /** Tints every icon of the bar. */
    public void setIconColor(int color) {
        for (ImageView icon : new ImageView[]{backButton, searchButton, menuButton, shareButton, rightButton,
                secondRightButton, rightIcon}) {
            if (icon != null) {
                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    // ---- back

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getBackIcon() {
        return backButton;
    }

    public View getBackView() {
        return backButton;
    }

    public void setBackVisible(boolean visible) {
        show(backButton, visible);
    }

    public void setLeftVisible(boolean visible) {
        setBackVisible(visible);
    }

    public void setBackButtonVisible(boolean visible) {
        setBackVisible(visible);
    }

    /** The left icon is the back button (see setLeftIcon). */
    public void setLeftIconVisible(boolean visible) {
        setBackVisible(visible);
    }

    public void setBackEnabled(boolean enabled) {
        if (backButton != null) {
            backButton.setEnabled(enabled);
        }
    }

    public void setBackIconColor(int color) {
        if (backButton != null) {
            backButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        onBackClickListener = listener;
    }

    public OnBackClickListener getOnBackClickListener() {
        return onBackClickListener;
    }

    public void setOnTitleBackClickListener(final TitleBackClickListener listener) {
        onBackClickListener = listener == null ? null : new OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                listener.onTitleBackClick(v);
            }
        };
    }

    // ---- right side

    public void setSearchVisible(boolean visible) {
        show(searchButton, visible);
    }

    public void setSearchButtonVisible(boolean visible) {
        setSearchVisible(visible);
    }

    public void setSearchEnabled(boolean enabled) {
        if (searchButton != null) {
            searchButton.setEnabled(enabled);
        }
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        onSearchClickListener = listener;
    }

    public void setMenuVisible(boolean visible) {
        show(menuButton, visible);
    }

    public void setMenuButtonVisible(boolean visible) {
        setMenuVisible(visible);
    }

    public void setMenuIconColor(int color) {
        if (menuButton != null) {
            menuButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public ImageView getMenuButton() {
        return menuButton;
    }

    /** The bar's "more" button, which opens its menu. */
    public ImageView getMoreButton() {
        return menuButton;
    }

    public View getMoreView() {
        return menuButton;
    }

    public ImageView getSearchButton() {
        return searchButton;
    }

    public void setSearchIcon(int resId) {
        if (searchButton != null) {
            searchButton.setImageResource(resId);
        }
    }

    public void setRightIconColor(int color) {
        if (rightIcon != null) {
            rightIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public void setSearchIconColor(int color) {
        if (searchButton != null) {
            searchButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** The title's opacity, 0 (hidden) to 255, as pages fade it in while their header scrolls away. */
    public void setTitleTextAlpha(int alpha) {
        if (titleView != null) {
            titleView.setAlpha(Math.max(0, Math.min(255, alpha)) / 255f);
        }
    }

    /** Takes the bar's background away: the page shows through the bar. */
    public void clearTitleBackground() {
        if (titleBackground != null) {
            titleBackground.setBackground(null);
        }
    }

    public void setMenuEnabled(boolean enabled) {
        if (menuButton != null) {
            menuButton.setEnabled(enabled);
        }
    }

    public void setListDelegate(ListDelegate delegate) {
        listDelegate = delegate;
    }

    public void setShareVisible(boolean visible) {
        show(shareButton, visible);
    }

    public void setShareButtonVisible(boolean visible) {
        setShareVisible(visible);
    }

    public ImageView getShareButton() {
        return shareButton;
    }

    public void setChatVisible(boolean visible) {
        show(secondRightButton, visible);
    }

    public ImageView getRightButton() {
        return rightButton;
    }

    public void setSecondRightButtonVisible(boolean visible) {
        show(secondRightButton, visible);
    }

    public ImageView getSecondRightButton() {
        return secondRightButton;
    }

    public void setRightButtonVisible(boolean visible) {
        show(rightButton, visible);
    }

    public void setRightVisible(boolean visible) {
        setRightButtonVisible(visible);
    }

    public void setRightEnabled(boolean enabled) {
        if (rightButton != null) {
            rightButton.setEnabled(enabled);
        }
        if (rightTextView != null) {
            rightTextView.setEnabled(enabled);
        }
    }

    /** The share button's taps go to the listener (as the bar's callback). */
    public void setOnShareClickListener(TitleBarCallback listener) {
        setTitleBarCallback(listener);
    }

    public void setTitleBarCallback(TitleBarCallback callback) {
        titleBarCallback = callback;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public ImageView getRightIconButton() {
        return rightIcon;
    }

    public void setRightIconVisible(boolean visible) {
        show(rightIcon, visible);
    }

    public void setOnRightIconClickListener(OnRightIconClickListener listener) {
        onRightIconClickListener = listener;
    }

    /**
     * The edit button that a page lays over its title bar ({@code R.id.title_bar_edit_text}, in a
     * FrameLayout with the bar); a tap on it puts the page's list into edit mode. Null without one.
     */
    public TextView getEditTextView() {
        View view = find(R.id.title_bar_edit_text);
        if (!(view instanceof TextView)) {
            return null;
        }
        if (fragment != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.turnToEditMode();
                }
            });
        }
        return (TextView) view;
    }

    public void setEditButtonVisibility(int visibility) {
        TextView editView = getEditTextView();
        if (editView != null) {
            editView.setVisibility(visibility);
        }
    }

    public void setEditVisible(boolean visible) {
        setEditButtonVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public TextView getRightView() {
        return rightTextView;
    }

    public void setRightViewVisibility(int visibility) {
        if (rightTextView != null) {
            rightTextView.setVisibility(visibility);
        }
    }

    public void setRightTextColor(int color) {
        if (rightTextView != null) {
            rightTextView.setTextColor(color);
        }
    }

    public void setRightText(CharSequence text) {
        if (rightTextView != null) {
            rightTextView.setText(text);
        }
    }

    public void setRightText(String text) {
        setRightText((CharSequence) text);
    }

    public void setRightTextVisible(boolean visible) {
        show(rightTextView, visible);
    }

    public void setOnRightTextClickListener(OnRightTextClickListener listener) {
        onRightTextClickListener = listener;
    }

    public void setOnRightTextClickListener(final TitleClickListener listener) {
        onRightTextClickListener = listener == null ? null : new OnRightTextClickListener() {
            @Override
            public void onRightTextClick(View v) {
                listener.onClick(v);
            }
        };
    }

    /**
     * Outlines the right text as a small rounded button, in the text's own colour; false takes the
     * outline away.
     */
    public void setRightTextBackgroundEnabled(boolean enabled) {
        if (rightTextView == null) {
            return;
        }
        if (!enabled) {
            rightTextView.setBackground(null);
            return;
        }
        float density = rightTextView.getResources().getDisplayMetrics().density;
        GradientDrawable outline = new GradientDrawable();
        outline.setCornerRadius(11 * density);
        outline.setStroke(Math.max(1, Math.round(density)), rightTextView.getCurrentTextColor());
        rightTextView.setBackground(outline);
    }

    /**
     * The colours of the title and the icons: style 1 is light (white), for a dark or see-through
     * bar; any other style gives back the bar's own colours.
     */
    public void setTitleStyle(int style) {
        if (style == 1) {
            setTitleColor(Color.WHITE);
            setIconColor(Color.WHITE);
            return;
        }
        if (titleView != null) {
            titleView.setTextColor(titleView.getResources().getColor(R.color.common_title_bar_text));
        }
        for (ImageView icon : new ImageView[]{backButton, searchButton, menuButton, shareButton, rightButton,
                secondRightButton, rightIcon}) {
            if (icon != null) {
                icon.clearColorFilter();
            }
        }
    }

    // ---- the forms that pages call the above under

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    public void setShowTitle(boolean show) {
        setTitleVisible(show);
    }

    public void setTitleClickListener(final TitleClickListener listener) {
        onTitleClickListener = listener == null ? null : new OnTitleClickListener() {
            @Override
            public void onTitleClick(View v) {
                listener.onClick(v);
            }
        };
    }

    public void setTitleBackClickListener(TitleBackClickListener listener) {
        setOnTitleBackClickListener(listener);
    }

    public void setBackClickListener(OnBackClickListener listener) {
        setOnBackClickListener(listener);
    }

    public void setBackClickListener(TitleBackClickListener listener) {
        setOnTitleBackClickListener(listener);
    }

    public void setBackVisibility(int visibility) {
        if (backButton != null) {
            backButton.setVisibility(visibility);
        }
    }

    /** Shows the given icon on the back button; a resource id of 0 or less hides the button. */
    public void setBackIcon(int resId) {
        if (backButton != null) {
            if (resId > 0) {
                backButton.setImageResource(resId);
            }
            show(backButton, resId > 0);
        }
    }

    public void setLeftIcon(int resId) {
        setBackIcon(resId);
    }

    // ---- the text at the left of the bar (a page without a back button shows a word there)

    private TextView leftTextView;

    /**
     * The text at the left of the bar, made on first use and put at the start of the bar; a tap on
     * it goes where a tap on the back button goes.
     */
    public TextView getLeftTextView() {
        if (leftTextView == null) {
            android.content.Context context = titleBar != null ? titleBar.getContext() : activity;
            if (context == null) {
                return null;
            }
            leftTextView = new TextView(context);
            leftTextView.setGravity(android.view.Gravity.CENTER);
            leftTextView.setSingleLine(true);
            leftTextView.setVisibility(View.GONE);
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBackClickListener != null) {
                        onBackClickListener.onBackClick(v);
                    } else {
                        goBack();
                    }
                }
            });
            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL);
            if (titleBar instanceof android.view.ViewGroup) {
                addCenterView(leftTextView, params);
            } else {
                leftTextView.setLayoutParams(params);
            }
        }
        return leftTextView;
    }

    public void setLeftTextVisible(boolean visible) {
        show(getLeftTextView(), visible);
    }

    public void setLeftText(CharSequence text) {
        TextView view = getLeftTextView();
        if (view != null) {
            view.setText(text);
        }
    }

    /** A rounded frame behind the left text, in the colour of the title text. */
    public void setLeftTextBackgroundVisible(boolean visible) {
        TextView view = getLeftTextView();
        if (view == null) {
            return;
        }
        if (visible) {
            android.graphics.drawable.GradientDrawable frame = new android.graphics.drawable.GradientDrawable();
            frame.setCornerRadius(view.getResources().getDisplayMetrics().density * 11);
            frame.setStroke(Math.max(1, Math.round(view.getResources().getDisplayMetrics().density)),
                    titleView != null ? titleView.getCurrentTextColor() : view.getCurrentTextColor());
            view.setBackgroundDrawable(frame);
        } else {
            view.setBackgroundDrawable(null);
        }
    }

    /** The bar's background from a drawable resource; 0 takes it away. */
    public void setTitleBarBackground(int resId) {
        if (titleBackground != null) {
            titleBackground.setBackgroundResource(resId);
        }
    }

    public void setTitleBarBackground(Drawable drawable) {
        setTitleBackground(drawable);
    }

    public void resetTitleBarBackground() {
        resetBackground();
    }

    public void updateSkin() {
        refreshTitleBar();
        if (titleColorChangeable && titleView != null) {
            titleView.setTextColor(titleView.getResources().getColor(R.color.common_title_bar_text));
        }
    }

    public void setTitleColorChangeable(boolean changeable) {
        this.titleColorChangeable = changeable;
    }

    public void refresh() {
        refreshTitleBar();
    }

    public void setMoreVisible(boolean visible) {
        setMenuVisible(visible);
    }

    /** The right icon shows the given image. */
    public void setRightIcon(int resId) {
        if (rightIcon != null) {
            rightIcon.setImageResource(resId);
            show(rightIcon, true);
        }
    }

    public void setRightIcon(Drawable drawable) {
        if (rightIcon != null) {
            rightIcon.setImageDrawable(drawable);
            show(rightIcon, drawable != null);
        }
    }

    public void setRightIconRes(int resId) {
        setRightIcon(resId);
    }

    /** The right button's clicks go to the listener, before the bar's callback hears of them. */
    public void setOnRightClickListener(OnRightClickListener listener) {
        onRightClickListener = listener;
    }

    /** The single text menu at the right of the bar. */
    public TextView getSingleMenuText() {
        return rightTextView;
    }

    public void setSingleMenuVisible(boolean visible) {
        setRightTextVisible(visible);
    }

    /** The icon beside the single text menu (the bar's right icon). */
    public ImageView getSingleMenuIcon() {
        return rightIcon;
    }

    /** Takes the pop-up menu away from the menu button and hides the button. */
    public void clearMenu() {
        listDelegate = null;
        setMenuVisible(false);
    }

    /** A page's "doubt" (report a problem) entry, shown as the bar's second right button. */
    public interface OnDoubtClickListener {
        void onDoubtClick(View v);
    }

    public void setDoubtMenuVisible(boolean visible) {
        show(secondRightButton, visible);
    }

    public void setOnDoubtClickListener(final OnDoubtClickListener listener) {
        if (secondRightButton != null) {
            secondRightButton.setOnClickListener(listener == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDoubtClick(v);
                }
            });
        }
    }

    /** Centres the title text in its view. */
    public void centerTitle() {
        if (titleView != null) {
            titleView.setGravity(android.view.Gravity.CENTER);
        }
    }

    public void setTitleSingleLineEnabled(boolean enabled) {
        if (titleView != null) {
            titleView.setSingleLine(enabled);
        }
    }

    /** The page sets the bar's colours itself: the skin's background stays off while it does. */
    public void setCustomColorMode(boolean custom) {
        setSkinBackgroundEnabled(!custom);
    }

    public void setRightButtonListener(RightButtonListener listener) {
        rightButtonListener = listener;
    }

    /** Binds the bar to the page's views, unless it is bound already. */
    public void initTitle() {
        if (titleBar == null) {
            init();
        }
    }

    public void initTitleBar() {
        initTitle();
    }

    public void setTitleRes(int resId) {
        setTitle(resId);
    }

    public void setTitleDividerVisible(boolean visible) {
        setDividerVisible(visible);
    }

    public void setShowDivider(boolean show) {
        setDividerVisible(show);
    }

    public void setShowBackButton(boolean show) {
        setBackVisible(show);
    }

    public void setLeftButtonVisible(boolean visible) {
        setBackVisible(visible);
    }

    public void setLeftVisibility(int visibility) {
        setBackVisibility(visibility);
    }

    /** The middle of the bar: the title. */
    public void setMiddleVisibility(int visibility) {
        setTitleVisibility(visibility);
    }

    public void setMenuVisibility(int visibility) {
        if (menuButton != null) {
            menuButton.setVisibility(visibility);
        }
    }

    public void setMenuIconVisible(boolean visible) {
        setMenuVisible(visible);
    }

    public void setSearchIconVisible(boolean visible) {
        setSearchVisible(visible);
    }

    public void setPlayerIconVisible(boolean visible) {
        show(playerButton, visible);
    }

    public void setUseSkinBackground(boolean use) {
        setSkinBackgroundEnabled(use);
    }

    // ---- the bar's own pop-up menu (the quick menu under the menu button)

    /** A page's own menu: the items it adds, told when it shows and which item was chosen. */
    public interface MenuListener {
        void onCreateMenu(Menu menu);

        void onMenuShow(View clickView);

        void onMenuItemClick(MenuItem item);
    }

    private MenuListener menuListener;
    private com.zaltatro.common.widget.TitleQuickActionWindow menuWindow;
    private View menuAnchor;
    private com.zaltatro.common.widget.TitleQuickActionWindow.OnShowListener onMenuShowListener;
    private android.widget.PopupWindow.OnDismissListener onMenuDismissListener;

    /** A page's menu helper fills and answers the bar's menu, as the list delegate does. */
    public void setMenuHelper(ListDelegate helper) {
        setListDelegate(helper);
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    /** The menu's taps go to the delegate, as with {@link #setListDelegate(ListDelegate)}. */
    public void setOnMenuClickListener(ListDelegate delegate) {
        setListDelegate(delegate);
    }

    public void setOnMenuShowListener(com.zaltatro.common.widget.TitleQuickActionWindow.OnShowListener listener) {
        onMenuShowListener = listener;
    }

    public void setOnMenuDismissListener(android.widget.PopupWindow.OnDismissListener listener) {
        onMenuDismissListener = listener;
    }

    /**
     * Opens the bar's menu under the anchor, filled by the list delegate's and the menu listener's
     * onCreateMenu; with no item nothing opens. A chosen item goes to both, and the menu closes.
     */
    public void showMenu(View anchor) {
        if (anchor == null || anchor.getContext() == null) {
            return;
        }
        dismissMenu();
        Menu menu = new android.widget.PopupMenu(anchor.getContext(), anchor).getMenu();
        if (listDelegate != null) {
            listDelegate.onCreateMenu(menu);
            listDelegate.onPrepareMenu(menu);
        }
        if (menuListener != null) {
            menuListener.onCreateMenu(menu);
        }
        boolean hasItem = false;
        com.zaltatro.common.widget.TitleQuickActionWindow window = new com.zaltatro.common.widget.TitleQuickActionWindow(
                anchor.getContext(), new com.zaltatro.common.widget.TitleQuickActionWindow.TitleMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItem item) {
                        if (listDelegate != null) {
                            listDelegate.onMenuItemClick(item);
                        }
                        if (menuListener != null) {
                            menuListener.onMenuItemClick(item);
                        }
                    }
                });
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                window.addActionItem(new com.zaltatro.common.widget.ActionItem(menu.getItem(i)));
                hasItem = true;
            }
        }
        if (!hasItem) {
            return;
        }
        menuWindow = window;
        menuAnchor = anchor;
        window.setOnShowListener(onMenuShowListener);
        window.setOnDismissListener(onMenuDismissListener);
        window.showAlignRight(anchor);
        if (menuListener != null) {
            menuListener.onMenuShow(anchor);
        }
    }

    /** Opens the menu under the menu button. */
    public void showTitleMenu() {
        showMenu(menuButton);
    }

    public boolean isMenuShowing() {
        return menuWindow != null && menuWindow.isShowing();
    }

    /** Closes the menu if it is open. */
    public void dismissMenu() {
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
        menuWindow = null;
    }

    public void hidePopupMenu() {
        dismissMenu();
    }

    /** Builds an open menu again from the delegates, so that changed items show. */
    public void refreshMenu() {
        if (isMenuShowing()) {
            showMenu(menuAnchor);
        }
    }

    /** As {@link #refreshMenu()}, after showing or hiding the menu button. */
    public void refreshMenu(boolean menuVisible) {
        setMenuVisible(menuVisible);
        refreshMenu();
    }

    public void showMoreButton() {
        setMenuVisible(true);
    }

    /** The menu button opens the bar's menu. */
    public void enableQuickMenu() {
        setMenuEnabled(true);
    }

    public void enableMenu(boolean enabled) {
        setMenuVisible(enabled);
    }

    public void setOptionEnabled(boolean enabled) {
        setMenuVisible(enabled);
    }

    public void enableSearch(boolean enabled) {
        setSearchVisible(enabled);
    }

    /** The bar's entry to the playing queue (the player button). */
    public void setQueueVisible(boolean visible) {
        setPlayerIconVisible(visible);
    }

    public void enableQueue(boolean enabled) {
        setQueueVisible(enabled);
    }

    // ---- a menu shown as a word instead of an icon (the bar's right text)

    public void setMenuText(CharSequence text) {
        setRightText(text);
        setRightTextVisible(!android.text.TextUtils.isEmpty(text));
    }

    public TextView getMenuTextView() {
        return rightTextView;
    }

    public void setMenuTextColor(int color) {
        setRightTextColor(color);
    }

    /** The menu word outlined as a small button. */
    public void setMenuButtonStyle(boolean button) {
        setRightTextBackgroundEnabled(button);
    }

    public void showRightText() {
        setRightTextVisible(true);
    }

    /** A red dot beside the right text (with that text) tells of something new; false takes it away. */
    public void setRedDot(boolean red, String text) {
        if (rightTextView == null) {
            return;
        }
        if (text != null) {
            rightTextView.setText(text);
        }
        Drawable dot = null;
        if (red) {
            int size = Math.round(6 * rightTextView.getResources().getDisplayMetrics().density);
            GradientDrawable oval = new GradientDrawable();
            oval.setShape(GradientDrawable.OVAL);
            oval.setColor(Color.RED);
            oval.setSize(size, size);
            oval.setBounds(0, 0, size, size);
            dot = oval;
        }
        rightTextView.setCompoundDrawables(null, null, dot, null);
    }

    /** Hides every view at the right of the bar. */
    public void resetRightViews() {
        for (View view : new View[]{rightTextView, rightIcon, secondRightButton, rightButton, shareButton,
                searchButton, menuButton}) {
            show(view, false);
        }
    }

    /** The group that holds the views at the right of the bar. */
    public View getRightContainer() {
        View anchor = rightButton != null ? rightButton : rightTextView;
        return anchor == null || !(anchor.getParent() instanceof View) ? null : (View) anchor.getParent();
    }

    // ---- the second right button as sync and chat entries

    public interface OnSyncClickListener {
        void onSyncClick(View view);
    }

    public interface OnChatClickListener {
        void onChatClick(View view);
    }

    /** The sync button (the bar's second right button). */
    public View getSyncView() {
        return secondRightButton;
    }

    public void setSyncIcon(int resId) {
        if (secondRightButton != null) {
            secondRightButton.setImageResource(resId);
        }
    }

    public void setOnSyncClickListener(final OnSyncClickListener listener) {
        if (secondRightButton != null) {
            secondRightButton.setOnClickListener(listener == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSyncClick(v);
                }
            });
        }
    }

    public void setOnChatClickListener(final OnChatClickListener listener) {
        if (secondRightButton != null) {
            secondRightButton.setOnClickListener(listener == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onChatClick(v);
                }
            });
        }
    }

    // ---- the title

    private static final long DOUBLE_CLICK_MILLIS = 300;
    private OnTitleClickListener2 onTitleDoubleClickListener;
    private long lastTitleClickTime;

    /** Told of two taps on the title within a short time. */
    public void setOnTitleDoubleClickListener(OnTitleClickListener2 listener) {
        onTitleDoubleClickListener = listener;
    }

    /** A title too long for the bar scrolls across it. */
    public void setTitleMarqueeEnabled(boolean enabled) {
        if (titleView == null) {
            return;
        }
        if (enabled) {
            titleView.setSingleLine(true);
            titleView.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSelected(true);
        } else {
            titleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
            titleView.setSelected(false);
        }
    }

    /** The bar's content (title and buttons), whose colours pages change as they scroll. */
    public View getTitleContentView() {
        return titleBar;
    }

    public void setupBackButton() {
        setBackVisible(true);
    }

    // ---- styles

    /** The bar takes no background of its own: the page shows through it. False gives the skin's back. */
    public void setTransparent(boolean transparent) {
        if (transparent) {
            skinBackgroundEnabled = false;
            clearTitleBackground();
        } else {
            setSkinBackgroundEnabled(true);
        }
    }

    public void setTransparentMode() {
        setTransparent(true);
    }

    public void setTransparentStyle() {
        setTransparent(true);
    }

    public void applyTransparentStyle() {
        setTransparent(true);
    }

    public void enableTransparentTitle() {
        setTransparent(true);
    }

    /** A see-through bar keeps the colour the page gives it instead of the skin's. */
    public void setTranslucent(boolean translucent) {
        setSkinBackgroundEnabled(!translucent);
    }

    /** The bar's own look: the skin's background and the bar's colours. */
    public void applyDefaultStyle() {
        setSkinBackgroundEnabled(true);
        setTitleStyle(0);
    }

    public void applyCommonStyle() {
        applyDefaultStyle();
    }

    public void setupDefault() {
        applyDefaultStyle();
    }

    /** Shows the title bar. */
    public void show() {
        setTitleBarVisible(true);
    }

    public void setDefaultStyle() {
        applyDefaultStyle();
    }

    /** The page shows a title view of its own: the bar's title steps aside (false brings it back). */
    public void setCustomTitleEnabled(boolean enabled) {
        setTitleVisible(!enabled);
    }

    // ---- the row of up to three buttons that a web page puts at the right of the bar

    private View horizontalButtonBar;

    /**
     * The row of buttons ({@code R.layout.common_title_bar_horizontal_buttons}), made on first use
     * and put first in the group at the right of the bar. Null without a bar.
     */
    public View getHorizontalButtonBar() {
        if (horizontalButtonBar == null) {
            View container = getRightContainer();
            android.view.ViewGroup parent = container instanceof android.view.ViewGroup
                    ? (android.view.ViewGroup) container
                    : titleBar instanceof android.view.ViewGroup ? (android.view.ViewGroup) titleBar : null;
            if (parent == null) {
                return null;
            }
            horizontalButtonBar = android.view.LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.common_title_bar_horizontal_buttons, parent, false);
            parent.addView(horizontalButtonBar, parent == container ? 0 : parent.getChildCount());
        }
        return horizontalButtonBar;
    }

    private View horizontalButton(int id) {
        View bar = getHorizontalButtonBar();
        return bar == null ? null : bar.findViewById(id);
    }

    public View getHorizontalLeftButton() {
        return horizontalButton(R.id.common_title_bar_horizontal_left);
    }

    public View getHorizontalCenterButton() {
        return horizontalButton(R.id.common_title_bar_horizontal_center);
    }

    public View getHorizontalRightButton() {
        return horizontalButton(R.id.common_title_bar_horizontal_right);
    }

    /** A tap on the title brings the page's list (or recycler view) back to its top. */
    public void scrollToTop() {
        if (fragment == null) {
            return;
        }
        if (fragment.getListDelegate() != null) {
            fragment.getListDelegate().scrollToTop();
        } else if (fragment.getRecyclerViewDelegate() != null) {
            fragment.getRecyclerViewDelegate().scrollToTop();
        }
    }

    /** The page's own action at the right of the bar (the right icon). */
    public ImageView getActionButton() {
        return rightIcon;
    }

    public void setActionIcon(int resId) {
        setRightIcon(resId);
    }

    /** The extra icon of the bar (its second right button). */
    public void setExtraIconVisible(boolean visible) {
        show(secondRightButton, visible);
    }

    /** The right icon's kind as a number: 0 is the "more" icon that opens the page's detail; any other kind keeps the icon it has. */
    public void setRightIconType(int type) {
        if (type == 0 && rightIcon != null) {
            rightIcon.setImageResource(R.drawable.kg_item_ic_btn_more_menu);
        }
    }

    /** The bar's mode as a number: 1 gives the light (white) title and icons, any other the bar's own (setTitleStyle). */
    public void setTitleBarMode(int mode) {
        setTitleStyle(mode);
    }

    /** The bar's background as a number: 0 is the skin's colour, fully shown; any other mode leaves the bar see-through. */
    public void setBackgroundMode(int mode) {
        if (mode == 0) {
            backgroundAlpha = 255;
            setSkinBackgroundEnabled(true);
        } else {
            setTransparent(true);
        }
    }

    /** The right button becomes the page's share button: the share icon, shown; its taps reach TitleBarCallback.onRightButtonClick. */
    public void initShareButton() {
        if (rightButton != null) {
            rightButton.setImageResource(R.drawable.svg_kg_common_ic_share);
        }
        setRightButtonVisible(true);
    }

    /**
     * A page opened on its own from the navigation (standalone) shows the bar's own look, the
     * skin's background and the bar's colours; inside a host page it keeps the look the host gives it.
     */
    public void setNavigationStyle(boolean standalone) {
        if (standalone) {
            applyDefaultStyle();
        }
    }

    /** How far from the screen's top the title bar ends (its bottom edge on screen): 0 without a bar. */
    public int getTitleOffset() {
        if (titleBar == null) {
            return 0;
        }
        int[] location = new int[2];
        titleBar.getLocationOnScreen(location);
        return location[1] + titleBar.getHeight();
    }
}
