/*
 * Shows a full-width popup that slides down from the top with a four-column grid of category tabs,
 * and lets the user open a tab or drag tabs into a new order. Tab data comes from
 * ClassifyMoreDataHelper: cached tabs are shown first, and asynchronous results reach the popup
 * through ClassifyHandler, which calls setItems. classifyItems is the shared list that the adapter
 * displays, the drag callback reorders in place and saveTabsOrder persists. Edits are saved when
 * the user taps the action text while editing, and also whenever the window is dismissed while the
 * delegate is active. Skin and login events rebuild the view or reload the tabs.
 */
package com.zaltatro.android.app.fanxing.banner;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.eq.widget.MaxHeightRecyclerView;
import com.zaltatro.android.app.fanxing.classify.adapter.CategoryTabAdapter;
import com.zaltatro.android.app.fanxing.classify.convert.ClickThrottle;
import com.zaltatro.android.app.fanxing.classify.entity.ClassifyMoreHolder;
import com.zaltatro.android.app.fanxing.classify.event.RefreshMainHomeTabsEvent;
import com.zaltatro.android.app.fanxing.classify.helper.ClassifyMoreDataHelper;
import com.zaltatro.android.app.fanxing.delegate.BaseDelegate;
import com.zaltatro.android.app.fanxing.widget.GridSpacingDecoration;
import com.zaltatro.android.app.fanxing.widget.KanRoundedSkinMainFrameLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinResourceHolder;
import com.zaltatro.common.skinpro.engine.SkinEngine;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.manager.SkinResourceCallback;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.fanxing.base.entity.KGLoginSuccessEvent;
import com.zaltatro.fanxing.base.entity.LogoutSuccessEvent;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.event.FxChangeTabEventByCid;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;
import com.zaltatro.fanxing.shortvideo.helper.ShortVideoAnimatorHelper;
import com.zaltatro.fanxing.ums.UmsAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 分类tab排序弹窗
 */
public class ClassifyEditPopup extends BaseDelegate implements View.OnClickListener, SkinEngine.SkinChangeListener {

    /**
     * Modes stored in editMode and passed to the adapter's setSortMode. Normal mode opens a tab on
     * click; editing mode allows dragging.
     */
    private static final int EDIT_MODE_NORMAL = 0;
    private static final int EDIT_MODE_EDITING = 1;

    private View contentView;
    private View backgroundView;
    private View confirmButton;
    private TextView hintText;
    private TextView actionText;
    private RelativeLayout rootLayout;
    private KanRoundedSkinMainFrameLayout panelLayout;
    private View dismissView;
    private MaxHeightRecyclerView classifyRecycler;

    /**
     * Backing list handed to the adapter. Index 0 always holds the synthetic "全部" tab that
     * setItems inserts. The drag callback swaps entries in place, so the adapter and this list
     * must stay in step.
     */
    private final List<ClassifyMoreHolder> classifyItems = new ArrayList<>();
    private CategoryTabAdapter classifyAdapter;
    private android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;

    private PopupWindow popupWindow;
    private ClassifyMoreDataHelper dataHelper;
    private ClassifyHandler handler;

    private int editMode = EDIT_MODE_NORMAL;
    /**
     * Set to false by onMove after a reorder, and saveTabsOrder writes only while it is false. It
     * goes back to true after a save for a user who is not logged in, or when ClassifyHandler
     * receives a matching timestamp message.
     */
    private boolean needSync = true;
    private Animation fadeInAnim;
    private int lastDragFrom = -1;
    private int lastDragTo = -1;
    /**
     * Epoch millis of the latest save. The handler compares a Long message payload against it
     * before setting needSync back to true.
     */
    private long lastRefreshTime;
    /**
     * 判断按下后是否移动的阈值
     */
    private final int touchSlop;
    /**
     * Rotations of the confirm button between 0 and -90 degrees around its centre: rotateInAnim
     * runs on show and rotateOutAnim on dismiss.
     */
    private Animation rotateInAnim, rotateOutAnim;

    /**
     * Owns the global-layout listener on panelLayout. initView destroys the old one before
     * registering a new one, so rebuilding the view does not stack listeners.
     */
    private ViewTreeObserverRegister layoutObserver;
    private AnimatorSet slideAnimatorSet;
    private Animator hideAnimator;
    /**
     * Cleared by show and set after the entry slide starts, so the layout listener animates at
     * most once per show even though global layouts fire repeatedly.
     */
    private boolean animationPlayed = false;
    /**
     * Decided in the constructor. When true, the panel is padded by the status bar height and the
     * window is allowed to draw outside the screen clip.
     */
    private boolean applyStatusBarPadding = false;

    /**
     * Extra analytics parameters sent with every UmsAgent event; the constructor fills them.
     */
    private Map<String, String> statsParams;

    /**
     * Loads tabs as soon as the view is attached. reloadTabs also creates the handler and data
     * helper on first use.
     */
    @Override
    public void setView(View view) {
        super.setView(view);
        reloadTabs();
    }

    /**
     * Builds the whole popup: it inflates the layout, configures the grid, adapter and drag
     * helper, registers the entry animation and creates a new PopupWindow. show calls it the first
     * time, and the skin callbacks call it again to rebuild with new skin resources.
     */
    private void initView() {
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.a0v, null);
        backgroundView = contentView.findViewById(R.id.gc2);
        confirmButton = contentView.findViewById(R.id.gc7);
        hintText = (TextView) contentView.findViewById(R.id.gc9);
        actionText = (TextView) contentView.findViewById(R.id.gc_);
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.gc5);
        panelLayout = (KanRoundedSkinMainFrameLayout) contentView.findViewById(R.id.gc4);
        // Pushes panel content below the status bar, because the window may extend under it when
        // clipping is disabled.
        if (applyStatusBarPadding) {
            panelLayout.setPadding(0, DisplayUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
        panelLayout.setOnClickListener(this);
        panelLayout.setCornerRadii(0, 0,
                DisplayUtils.dpToPx(getActivity(), 10.0F),
                DisplayUtils.dpToPx(getActivity(), 10.0F));
        panelLayout.setUseScreenLocation(true);

        actionText.setBackgroundDrawable(SkinManager2.getInstance().getDrawable(
                "skin_common_widget_inverse", com.zaltatro.common.R.drawable.skin_common_widget_inverse));
        actionText.setTextColor(SkinManager2.getInstance().getColor(
                "skin_headline_text_white", com.zaltatro.common.R.color.skin_headline_text_white));

        dismissView = contentView.findViewById(R.id.gc3);
        classifyRecycler = (MaxHeightRecyclerView) contentView.findViewById(R.id.gca);

        View topDivider = contentView.findViewById(R.id.gc6);
        ViewGroup.LayoutParams topLayoutParams = topDivider.getLayoutParams();
        View bottomDivider = contentView.findViewById(R.id.gc8);
        ViewGroup.LayoutParams bottomLayoutParams = bottomDivider.getLayoutParams();
        // Falls back to 44dp and 47dp when a divider has no layout params, so the height budget
        // still subtracts a header and a footer.
        int topHeight = topLayoutParams != null ? topLayoutParams.height : DisplayUtils.dpToPx(getActivity(), 44.0F);
        int bottomHeight = bottomLayoutParams != null ? bottomLayoutParams.height : DisplayUtils.dpToPx(getActivity(), 47.0F);

        // Caps the list at 60% of screen height minus the header and footer. For example, with a
        // 1920px screen and 132px and 141px dividers, the cap is 1152 - 132 - 141 = 879px, and the
        // list scrolls beyond that.
        classifyRecycler.setMaxHeight(DisplayUtils.getScreenHeight(getActivity()) * 60 / 100 - topHeight - bottomHeight);
        // The decoration is given 4 columns to match the GridLayoutManager span count below; if
        // one is changed, the other must change too.
        classifyRecycler.addItemDecoration(new GridSpacingDecoration(4, DisplayUtils.dpToPx(getActivity(), 8.0F), true));
        classifyRecycler.setItemViewCacheSize(-1);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        classifyRecycler.setLayoutManager(layoutManager);
        classifyAdapter = new CategoryTabAdapter(getActivity(), classifyRecycler);
        classifyAdapter.setOnTabItemListener(new CategoryTabAdapter.OnTabItemListener() {
            @Override
            public void onItemClick(View view, int position, ClassifyMoreHolder item) {
                // In normal mode a click posts a tab-change event with the tab's id, key and name,
                // closes the popup with animation and logs the click. In editing mode clicks do
                // nothing.
                if (editMode == EDIT_MODE_NORMAL && item != null && item.classifyMore != null) {
                    ClassifyMore classifyMore = item.classifyMore;
                    EventBus.getDefault().post(new FxChangeTabEventByCid(classifyMore.getcId(), classifyMore.getcKey(), classifyMore.getcName()));
                    dismissPopup(true);

                    UmsAgent.onEventWithMapParams(getActivity(), "fx_classification_tab_click", "", statsParams);
                }

            }

            @Override
            public void onItemLongClick(View v, int position, ClassifyMoreHolder item) {
                // A long press in normal mode enters editing mode, updates the header and adapter,
                // and starts dragging the pressed item at once unless it is fixed.
                if (editMode == EDIT_MODE_NORMAL) {
                    editMode = EDIT_MODE_EDITING;
                    refreshHeaderText();
                    if (!item.isFixed() && itemTouchHelper != null && classifyRecycler != null) {
                        itemTouchHelper.startDrag(classifyRecycler.getChildViewHolder(v));
                    }
                    // Cancels any pending delayed-drag task, because the drag has already started
                    // here.
                    if (handler != null) {
                        handler.removeCallbacks(longPressTask);
                    }

                    UmsAgent.onEventWithAllParams(getActivity(), "fx_classification_edit_start", "", "", "", "1", statsParams);
                }
            }

            @Override
            public void onItemTouch(View view, int position, ClassifyMoreHolder item, MotionEvent event) {
                // In editing mode, a drag starts only after the finger stays within touchSlop for
                // 200ms. DOWN schedules longPressTask; MOVE past the slop, UP or CANCEL removes
                // it. Fixed items never schedule it.
                if (editMode == EDIT_MODE_EDITING && !item.isFixed() && itemTouchHelper != null && classifyRecycler != null) {
                    int action = event.getAction();
                    float x = event.getX();
                    float y = event.getY();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            longPressTask.downX = x;
                            longPressTask.downY = y;
                            if (handler != null) {
                                handler.removeCallbacks(longPressTask);
                                longPressTask.pressedView = view;
                                // removeCallbacks runs first, so at most one pending drag task
                                // exists, and it always targets the latest pressed view.
                                handler.postDelayed(longPressTask, 200);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (Math.abs(x - longPressTask.downX) > touchSlop || Math.abs(y - longPressTask.downY) > touchSlop) {
                                handler.removeCallbacks(longPressTask);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            handler.removeCallbacks(longPressTask);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        classifyRecycler.setAdapter(classifyAdapter);

        // Must run after the adapter is set, because the helper attaches to classifyRecycler and
        // reorders classifyItems through classifyAdapter.
        setupDragHelper();

        // A rebuilt view always starts in normal mode, even if the previous one was editing.
        editMode = EDIT_MODE_NORMAL;
        classifyAdapter.setSortMode(EDIT_MODE_NORMAL);

        confirmButton.setOnClickListener(this);
        dismissView.setOnClickListener(this);
        actionText.setOnClickListener(this);

        refreshHeaderText();
        if (layoutObserver != null) {
            layoutObserver.destroy();
        }
        layoutObserver = new ViewTreeObserverRegister();
        layoutObserver.observe(panelLayout, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rootLayout != null && classifyRecycler != null) {
                    // Children are clipped only when the list can scroll in either direction;
                    // otherwise they may draw outside the list bounds.
                    if (classifyRecycler.canScrollVertically(-1) || classifyRecycler.canScrollVertically(1)) {
                        rootLayout.setClipChildren(true);
                    } else {
                        rootLayout.setClipChildren(false);
                    }
                }
                // Entry animation. It runs on the first layout after show, once panelLayout has a
                // measured height to slide from.
                if (!animationPlayed) {
                    int height = panelLayout.getHeight();
                    // Custom and light skins get a masked panel with an opaque #FAFAFA background.
                    // Other skins reset the panel skin and leave the background transparent.
                    if (SkinUtils.isCustomSkin() || SkinUtils.isLightSkin()) {
                        panelLayout.applySkinMask();
                        panelLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));
                        backgroundView.setBackgroundColor(Color.parseColor("#FAFAFA"));
                    } else {
                        panelLayout.resetSkin();
                        panelLayout.clearSkinMask();
                        backgroundView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // Slides from -height to a small overshoot, then back to 0, 300ms each. For
                    // example, with height 600px and a 10dp overshoot of 30px at density 3,
                    // translationY goes -600 → 30 → 0. hideAnimator reverses this, from 0 to -600.
                    int overshoot = DisplayUtils.dpToPx(getActivity(), 10.0F);
                    float startY = -height;
                    float endY = overshoot;
                    float endY2 = 0;
                    ObjectAnimator slideDown = ObjectAnimator.ofFloat(panelLayout, View.TRANSLATION_Y, startY, endY).setDuration(300);
                    ObjectAnimator slideUp = ObjectAnimator.ofFloat(panelLayout, View.TRANSLATION_Y, endY, endY2).setDuration(300);
                    slideAnimatorSet = new AnimatorSet();
                    slideAnimatorSet.playSequentially(slideDown, slideUp);

                    hideAnimator = ObjectAnimator.ofFloat(panelLayout, View.TRANSLATION_Y, endY2, startY).setDuration(300);
                    slideAnimatorSet.start();

                    // Guarded by null, so the dim view fades in only on the first layout ever, not
                    // on each show.
                    if (fadeInAnim == null) {
                        fadeInAnim = new AlphaAnimation(0, 1);
                        fadeInAnim.setStartOffset(100);
                        dismissView.startAnimation(fadeInAnim);
                    }
                    animationPlayed = true;
                }
            }
        });

        // A rebuild replaces the window. The old one is dismissed first, which also runs its
        // dismiss listener if show had set one.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Screen width by full height, anchored top-left in show. Window animations are disabled
        // because the panel animates itself.
        popupWindow = new PopupWindow(DisplayUtils.getScreenWidth(getActivity()),
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(0);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // A non-null background lets the focusable window handle outside touches and the back key
        // to dismiss.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (applyStatusBarPadding) {

            // Lets the window extend under the status bar, matching the top padding applied to
            // panelLayout.
            popupWindow.setClippingEnabled(false);
        }
    }

    /**
     * Syncs header texts and the adapter's sort mode with editMode. Call it after every change to
     * editMode.
     */
    private void refreshHeaderText() {
        if (editMode == EDIT_MODE_NORMAL) {
            hintText.setText("点击进入分类");
            actionText.setText("排序");
            classifyAdapter.setSortMode(EDIT_MODE_NORMAL);
        } else if (editMode == EDIT_MODE_EDITING) {
            hintText.setText("拖动可排序");
            actionText.setText("完成");
            classifyAdapter.setSortMode(EDIT_MODE_EDITING);
        }
    }

    /**
     * Does nothing unless the window is showing. With isAnimation and a built hideAnimator, the
     * panel slides up and the window is dismissed when the animation ends or is cancelled.
     * Otherwise it is dismissed at once. The dismiss listener set in show then saves the order.
     */
    private void dismissPopup(boolean isAnimation) {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (confirmButton != null && rotateOutAnim != null) {
                confirmButton.startAnimation(rotateOutAnim);
            }

            // Hides the dim view immediately, so it vanishes before the slide-up finishes.
            dismissView.setVisibility(View.GONE);
            if (hideAnimator != null && isAnimation) {
                // 向上滑出
                hideAnimator.start();

                // Resets translationY to 0 so that the next show's layout starts from a clean
                // position before the entry slide sets it again.
                hideAnimator.addListener(new ShortVideoAnimatorHelper.AnimatorEndListener() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (panelLayout != null) {
                            panelLayout.setTranslationY(0);
                        }
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (panelLayout != null) {
                            panelLayout.setTranslationY(0);
                        }
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });
            } else {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }
    }

    /**
     * Routes clicks from the confirm button, the action text and the dim view. It returns early
     * when ClickThrottle refuses the click.
     */
    public void handleClick(View v) {
        if (!ClickThrottle.allowClickAfter300ms()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.gc7) {
            // Closing while editing logs a successful edit with source "1"; the order itself is
            // saved by the dismiss listener.
            if (editMode == EDIT_MODE_EDITING) {
                UmsAgent.onEventWithAllParams(getActivity(), "fx_classification_edit_success", "", "", "", "1",
                        statsParams);
            }
            dismissPopup(true);
        } else if (id == R.id.gc_) {
            // Tapping "完成" while editing saves at once; the mode toggle below then returns to
            // normal.
            if (editMode == EDIT_MODE_EDITING) {
                UmsAgent.onEventWithMapParams(getActivity(), "fx_classification_edit_complete_click", "", statsParams);
                UmsAgent.onEventWithAllParams(getActivity(), "fx_classification_edit_success", "", "", "", "2",
                        statsParams);
                saveTabsOrder();
            }
            // Entering editing mode is refused with a toast when there are no items or no data
            // helper, and editMode stays normal because of the return.
            if (editMode == EDIT_MODE_NORMAL) {
                UmsAgent.onEventWithMapParams(getActivity(), "fx_classification_edit_click", "", statsParams);
                UmsAgent.onEventWithAllParams(getActivity(), "fx_classification_edit_start", "", "", "", "2",
                        statsParams);
                if (classifyItems == null || classifyItems.size() <= 0 || dataHelper == null) {
                    ToastUtils.show(getActivity(), "暂无分类");
                    return;
                }
            }
            // Toggles between the two modes. For example, EDIT_MODE_EDITING becomes
            // EDIT_MODE_NORMAL after saveTabsOrder has run above.
            editMode = (editMode == EDIT_MODE_EDITING ? EDIT_MODE_NORMAL : EDIT_MODE_EDITING);
            refreshHeaderText();
        } else if (id == R.id.gc3) {
            // A tap on the dim area outside the panel closes the popup, the same as the confirm
            // button.
            if (editMode == EDIT_MODE_EDITING) {
                UmsAgent.onEventWithAllParams(getActivity(), "fx_classification_edit_success", "", "", "", "1",
                        statsParams);
            }
            dismissPopup(true);
        }
    }

    /**
     * Opens the popup below the status area at the top-left of anchorView's window. A second call
     * while showing only makes the dim view visible again.
     */
    public void show(View anchorView) {
        if (popupWindow == null) {
            initView();
        }
        dismissView.setVisibility(View.VISIBLE);
        // Returns before resetting state, so a repeat call does not replay the animation or reload
        // tabs.
        if (popupWindow.isShowing()) {
            return;
        }
        // This is reset only for a new show so the layout listener plays the entry slide for this
        // show.
        animationPlayed = false;
        // Each show starts in normal mode with freshly loaded tabs, discarding any unsaved drag
        // state from a previous session.
        editMode = EDIT_MODE_NORMAL;
        refreshHeaderText();

        reloadTabs();

        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, 0, 0);
        // Persists the order on every dismissal path, including back key and outside touch, unless
        // the delegate is inactive.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!isInactive()) {
                    saveTabsOrder();
                }
            }
        });

        // Both rotations are created once and reused for later shows.
        if (rotateInAnim == null) {
            rotateInAnim = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateInAnim.setDuration(400);
        }
        if (rotateOutAnim == null) {
            rotateOutAnim = new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateOutAnim.setDuration(400);
        }
        // Status bar icons are made dark on light skins, to match the light panel.
        StatusBarUtils.setStatusBarDark(getActivity(), SkinUtils.isLightSkin());

        // The 100ms delay lets the window attach before the confirm button rotates in.
        confirmButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                confirmButton.startAnimation(rotateInAnim);
            }
        }, 100);
    }

    /**
     * Shows cached tabs immediately and asks for an asynchronous load only when the cache is null
     * or empty. dataHelper is built with handler, so the messages it posts reach ClassifyHandler.
     */
    private void reloadTabs() {
        if (dataHelper == null) {
            handler = new ClassifyHandler(this);
            dataHelper = new ClassifyMoreDataHelper(getActivity(), handler);
        }
        List<ClassifyMore> tabs = dataHelper.getCachedTabs();
        setItems(tabs);
        if (tabs == null || tabs.size() <= 0) {
            dataHelper.loadTabsAsync();
        }
    }

    /**
     * Builds the list to persist from classifyItems and saves it only when a drag has changed the
     * order. A logged-in user's tabs are also uploaded; for others needSync is reset. In both
     * cases the home tabs are told to refresh.
     */
    private void saveTabsOrder() {
        if (classifyItems == null || classifyItems.size() <= 0 || dataHelper == null) {
            return;
        }
        List<ClassifyMore> tabs = new ArrayList<>();
        for (ClassifyMoreHolder holder : classifyItems) {
            // Drops tabs whose orderable flag is 0, which excludes the synthetic "全部" tab. Holders
            // with a null classifyMore pass the filter and add a null entry.
            if (holder != null && (holder.classifyMore == null || holder.classifyMore.getOrderable() != 0)) {
                tabs.add(holder.classifyMore);
            }
        }

        // getTimeInMillis is epoch time, so the locale does not affect the value. The same value
        // is stored here and passed to save and upload, so a later handler message can be matched
        // against it.
        lastRefreshTime = Calendar.getInstance(Locale.CHINA).getTimeInMillis();
        // 排序有改动时才保存
        if (!needSync) {
            // Runs only after onMove has set needSync to false, so opening and closing without
            // dragging writes nothing.
            if (dataHelper != null) {
                dataHelper.saveTabs(tabs, lastRefreshTime);
                // Without a logged-in user nothing is uploaded, and needSync returns to true at
                // once, so later dismissals do not save again until another drag.
                if (GlobalUser.getKugouUserId() > 0) {
                    dataHelper.uploadTabs(getActivity(), tabs, lastRefreshTime);
                } else {
                    needSync = true;
                }
                EventBus.getDefault().post(new RefreshMainHomeTabsEvent(tabs));
            }
        }
    }

    /**
     * Rebuilds classifyItems from the given tabs and prepends "全部". A null input is treated as
     * empty, so the list always ends up with at least that one tab.
     */
    private void setItems(List<ClassifyMore> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // Hidden tabs are removed from the input list itself, so the caller's list is changed too.
        ClassifyMoreDataHelper.removeHiddenTabs(items);
        classifyItems.clear();
        for (ClassifyMore more : items) {
            ClassifyMoreHolder holder = new ClassifyMoreHolder();
            holder.classifyMore = more;
            classifyItems.add(holder);
        }
        // 全部tab
        ClassifyMore more = new ClassifyMore();
        // A synthetic tab with id -200 and key "recommend". Its orderable flag is 0, so
        // saveTabsOrder leaves it out.
        more.setcId(-200);
        more.setcName("全部");
        more.setcKey("recommend");
        more.setOrderable(0);
        ClassifyMoreHolder holder = new ClassifyMoreHolder();
        holder.classifyMore = more;
        classifyItems.add(0, holder);

        if (classifyAdapter != null) {
            // Cancels a pending drag, because the view it targets may no longer match the new
            // data.
            if (handler != null) {
                handler.removeCallbacks(longPressTask);
            }
            classifyAdapter.setChannelItems(classifyItems);
            classifyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tears down everything the constructor and show set up: it closes the window, empties and
     * drops the handler, and unregisters from the event bus and the skin manager.
     */
    @Override
    public void deactivate() {
        super.deactivate();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacks(longPressTask);
            // Passing null removes every callback and message, including pending data results, so
            // nothing reaches setItems after deactivation.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        unregisterBus();
        SkinManager.getInstance().unregister(this);
    }

    @Override
    public String getTag() {
        return ClassifyEditPopup.class.getSimpleName();
    }

    /**
     * Registers with the event bus and the skin manager at once; deactivate must run to undo both.
     */
    public ClassifyEditPopup(Activity activity, boolean isPlaylistEntry) {
        super(activity);
        registerBus();
        this.statsParams = new HashMap<>();
        // The listpg_type parameter is "kgspld" for the playlist entry and "kgkan" otherwise, and
        // it goes with every analytics event.
        statsParams.put("listpg_type", isPlaylistEntry ? "kgspld" : "kgkan");
        // Scaled touch slop in pixels, used to cancel the delayed drag once a finger moves.
        touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();

        // 此机型不做状态栏适配
        String product = Build.PRODUCT, manufacturer = Build.MANUFACTURER, model = Build.MODEL;
        // Status-bar padding is applied from Lollipop upward, except on the one device matched
        // below by product, manufacturer and model.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyStatusBarPadding = true;
        }
        if ("Le2_CN1".equals(product) && "LeMobile".equals(manufacturer) && "LEX626".equals(model)) {
            applyStatusBarPadding = false;
        }
        SkinManager.getInstance().register(ClassifyEditPopup.this);
    }

    /**
     * After login, tabs are fetched again if the data helper exists; the result arrives through
     * the handler.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(KGLoginSuccessEvent event) {
        if (event == null || !active) {
            return;
        }
        if (dataHelper != null) {
            dataHelper.loadTabsAsync();
        }
    }

    /**
     * After logout, the list switches to the default tabs.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(LogoutSuccessEvent event) {
        if (event == null || !active) {
            return;
        }
        reloadDefaultTabs();
    }

    /**
     * Shows the default tabs and tells the home tabs to refresh even when the list is empty. An
     * empty or null result also triggers an asynchronous load.
     */
    private void reloadDefaultTabs() {
        if (dataHelper != null) {
            List<ClassifyMore> tabs = dataHelper.loadDefaultTabs();
            setItems(tabs);
            EventBus.getDefault().post(new RefreshMainHomeTabsEvent(tabs));
            if (tabs == null || tabs.size() <= 0) {
                if (dataHelper != null) {
                    dataHelper.loadTabsAsync();
                }
            }
        }
    }

    /**
     * Rebuilds the view on the UI thread only if a window already exists. The rebuilt window is
     * not shown until show is called again.
     */
    @Override
    public void onSkinChanged(Resources resources, String pluginName, SkinResourceHolder resourceHolder, SkinResourceCallback callback) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null) {
                        initView();
                    }
                }
            });
        }
    }

    @Override
    public void onSkinChangeFailed(String pluginName, int skinType, SkinResourceHolder resourceHolder) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null) {
                        initView();
                    }
                }
            });
        }
    }

    /**
     * Delivers data-helper results on the handler's thread. The popup is held through a
     * WeakReference so queued messages do not keep it reachable, and messages are ignored once it
     * is gone or inactive.
     */
    private static class ClassifyHandler extends Handler {
        private final WeakReference<ClassifyEditPopup> ownerRef;

        private ClassifyHandler(ClassifyEditPopup owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ClassifyEditPopup owner = ownerRef.get();
            if (owner == null || owner.isInactive()) {
                return;
            }
            switch (msg.what) {
                // Message 340 starts another asynchronous load.
                case 340:
                    owner.dataHelper.loadTabsAsync();
                    break;
                // Message 341 carries a tab list in obj. A null list becomes empty, and setItems
                // still adds "全部" before the home tabs are told to refresh.
                case 341:
                    List<ClassifyMore> items = (List<ClassifyMore>) msg.obj;
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    owner.setItems(items);
                    EventBus.getDefault().post(new RefreshMainHomeTabsEvent(items));
                    break;
                // Message 338 restores needSync only when its Long payload equals the latest save
                // time, so a reply to an older save has no effect.
                case 338:
                    if (msg.obj instanceof Long && (Long) msg.obj == owner.lastRefreshTime) {
                        owner.needSync = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates the drag callback and attaches it to classifyRecycler. Dragging moves entries within
     * classifyItems.
     */
    private void setupDragHelper() {
        itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(new android.support.v7.widget.helper.ItemTouchHelper.Callback() {
            private View selectedView;

            // Automatic long-press dragging is off. Drags start only through startDrag, from the
            // adapter's long click or from LongPressDragTask.
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            // 15 is UP|DOWN|LEFT|RIGHT (1+2+4+8) for the grid, and 3 is UP|DOWN for other layouts.
            // The swipe flags are 0.
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlags;
                // 网格布局可上下左右拖动，否则只能上下拖动
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    dragFlags = 15;
                } else {
                    dragFlags = 3;
                }
                return makeMovementFlags(dragFlags, 0);
            }

            // Moves the dragged entry step by step to the target position, keeping the other
            // entries in order, then notifies the adapter. It returns true even when the target is
            // fixed, so the helper keeps dragging without moving anything.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPos = viewHolder.getAdapterPosition();
                int toPos = target.getAdapterPosition();

                if (target instanceof CategoryTabAdapter.TabViewHolder && viewHolder instanceof CategoryTabAdapter.TabViewHolder) {
                    CategoryTabAdapter.TabViewHolder sourceHolder = (CategoryTabAdapter.TabViewHolder) viewHolder;
                    CategoryTabAdapter.TabViewHolder targetHolder = (CategoryTabAdapter.TabViewHolder) target;
                    ClassifyMoreHolder targetItem = targetHolder.item;
                    // 固定tab不允许交换位置
                    if (targetItem.isFixed()) {
                        // A fixed target blocks the move, which keeps fixed tabs such as the one
                        // at index 0 in place.
                        return true;
                    }

                    // Adjacent swaps shift the entries in between. For example, from 1 to 3 swaps
                    // (1,2) then (2,3), so the dragged item lands at 3 and the old entries at 2
                    // and 3 move to 1 and 2.
                    if (fromPos < toPos) {
                        for (int i = fromPos; i < toPos; i++) {
                            Collections.swap(classifyItems, i, i + 1);
                        }
                    } else {
                        for (int i = fromPos; i > toPos; i--) {
                            Collections.swap(classifyItems, i, i - 1);
                        }
                    }
                    // Marks the order as changed, so the next saveTabsOrder persists it.
                    needSync = false;
                    classifyAdapter.notifyItemMoved(fromPos, toPos);
                }
                return true;
            }

            // State 2 is the drag state: the picked item grows to 110% at 60% alpha. State 0 is
            // idle, which restores the view remembered in selectedView.
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // 拖拽的时候
                if (actionState == 2) {
                    selectedView = viewHolder.itemView;
                    viewHolder.itemView.setScaleX(1.1f);
                    viewHolder.itemView.setScaleY(1.1f);
                    viewHolder.itemView.setAlpha(0.6f);
                } else if (actionState == 0) {
                    if (selectedView != null) {
                        selectedView.setScaleX(1.0f);
                        selectedView.setScaleY(1.0f);
                        selectedView.setAlpha(1.0f);
                        selectedView = null;
                    }
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }

            // Runs when the drag ends. It restores the item's scale, alpha and pressed state, then
            // rebinds the whole list so every cell reflects the final order.
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setPressed(false);
                lastDragTo = viewHolder.getAdapterPosition();
                int fromPos = lastDragFrom, toPos = lastDragTo;
                viewHolder.itemView.setScaleX(1.0f);
                viewHolder.itemView.setScaleY(1.0f);
                viewHolder.itemView.setAlpha(1.0f);
                // notifyDataSetChanged is skipped while RecyclerView is computing layout, where
                // the adapter must not be notified.
                if (!classifyRecycler.isComputingLayout()) {
                    classifyAdapter.notifyDataSetChanged();
                }
            }
        });
        itemTouchHelper.attachToRecyclerView(classifyRecycler);
    }

    /**
     * One shared task; the touch handler updates its fields and reschedules it for each press.
     */
    private LongPressDragTask longPressTask = new LongPressDragTask();

    /**
     * Records where the press went down and which view was pressed. When run, it starts a drag on
     * that view's holder if the popup is still active.
     */
    private class LongPressDragTask implements Runnable {
        public float downX;
        public float downY;
        public View pressedView;

        @Override
        public void run() {
            if (itemTouchHelper != null && classifyRecycler != null && pressedView != null && !isInactive()) {
                itemTouchHelper.startDrag(classifyRecycler.getChildViewHolder(pressedView));
            }
        }
    }

    /**
     * The event bus delivers login and logout events to the onEventMainThread methods.
     */
    private void registerBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reports the click to DataCollector and ignores anything it throws, so a collector failure
     * never blocks handleClick.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable th) {
        }
        handleClick(v);
    }
}
