/*
 * Builds and animates the catalog menu view. It pairs an always-present gradient entry view in the
 * root layout with a menu inflated once from a ViewStub around a vertical RecyclerView. Tapping
 * the gradient asks the presenter to open or close the menu. The menu slides horizontally over 300
 * ms, and the gradient fades in or out over 300 ms through two animators that cancel each other.
 * updateVideoList feeds the adapter, updates the count labels and shows or hides the entry, while
 * selectVideo keeps the adapter's focus and segment indexes in step with playback. Most members
 * assume setPresenter and inflateMenu have already run. The user's authentication status is
 * fetched asynchronously on construction and on each showMenu.
 */
package com.zaltatro.android.app.player.shortvideo.cctab.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.shortvideo.adapter.SvScrollSpeedLinearLayoutManger;
import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.shortvideo.entity.SvUploadVideoCheckAuthenticationEntity;
import com.zaltatro.android.app.player.shortvideo.event.misc.MvReadyEvent;
import com.zaltatro.android.app.player.shortvideo.protocol.ShortVideoAuthProtocol;
import com.zaltatro.android.app.player.shortvideo.report.ShortVideoReporter;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.ClickThrottle;
import com.zaltatro.ktv.android.common.widget.VerticalSpaceItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CcTabMenuLayout {
    private Context context;
    private View inflatedView;
    private ViewStub menuViewStub;

    private RelativeLayout menuContainer;
    /**
     * Found in the root view rather than the stub, so it exists before the menu is inflated.
     */
    private final View gradientView;
    private final TextView headerCountText;
    private TextView confirmCountText;
    private RecyclerView videoRecyclerView;
    private CCVideoAdapter adapter;

    /**
     * The slide animators are the only ones isAnimating and cancelAnimations look at; the two
     * gradient animators are managed separately in the fade methods.
     */
    private ObjectAnimator slideInAnimator;
    private ObjectAnimator gradientFadeInAnimator;
    private ObjectAnimator gradientShowAnimator;
    // 滑出动画
    private ObjectAnimator slideOutAnimator;

    private CcTabController presenter;
    /**
     * Picks the second parameter of the catalog event sent by showMenu: "1" when true, "2"
     * otherwise.
     */
    private boolean isDefaultOrder = false;
    /**
     * -1 when there is no valid user; otherwise it holds the last status returned by the server,
     * and it keeps the old value on error.
     */
    private int authenticationStatus = -1;

    /**
     * Number of list rows, not counting the extra row added on truncation; reported when the menu
     * opens.
     */
    int visibleCount = 0;
    /**
     * 4.5 dp in pixels, used as the gap between list rows.
     */
    int itemSpacing = DisplayUtil.dipToPixels(KGCommonApplication.getContext(), 4.5f);

    /**
     * 105 dp in pixels: the menu slides in from this translationX to 0 and slides out back to it.
     */
    private int slideDistance;  // 左右跨度

    public CcTabMenuLayout(Context context, View rootView, ViewStub menuViewStub) {
        this.context = context;
        this.menuViewStub = menuViewStub;
        this.gradientView = rootView.findViewById(R.id.isg);
        this.headerCountText = rootView.findViewById(R.id.ish);
        this.gradientView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Failures in click collection are swallowed so they can never block the tap
                    // itself.
                    DataCollector.getInstance().recordClick(v);
                } catch (Throwable th) {
                }
                // Taps within 500 ms of the previous one are dropped.
                if (ClickThrottle.isRapidTap(500)) {
                    return;
                }
                // Ignored before inflation (adapter null), during a slide, or while the list is
                // empty, so the entry cannot open an empty menu.
                if (presenter != null && !presenter.isAnimating() && adapter != null && adapter.getItemCount() > 0) {
                    if (presenter.isMenuVisible()) {
                        presenter.closeMenuIfOpen();
                    } else {
                        presenter.openMenu();
                    }
                }
            }
        });
        slideDistance = DisplayUtils.dipToPixels(105);
        checkAuthentication();
    }

    public void setPresenter(CcTabController presenter) {
        this.presenter = presenter;
    }

    // 加载菜单
    public boolean inflateMenu() {
        // Inflates only once: returns true on the first call and false afterwards, leaving
        // existing views untouched.
        if (inflatedView == null) {
            inflatedView = menuViewStub.inflate();

            menuContainer = inflatedView.findViewById(R.id.lip);

            confirmCountText = inflatedView.findViewById(R.id.liq);
            // The header label lives in the root view but gets its typeface here together with the
            // menu's label.
            headerCountText.setTypeface(AkrobatFont.getInstance().getTypeface());
            confirmCountText.setTypeface(AkrobatFont.getInstance().getTypeface());
            confirmCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().recordClick(v);
                    } catch (Throwable th) {
                    }
                    ShortVideoReporter.reportCatalogOps(8);
                    presenter.closeMenuIfOpen();
                }
            });

            // The inflated root is not clickable, so taps on it are not consumed by the root
            // itself.
            inflatedView.setClickable(false);

            videoRecyclerView = inflatedView.findViewById(R.id.lit);
            SvScrollSpeedLinearLayoutManger spanManger = new SvScrollSpeedLinearLayoutManger(context);
            // The slowed scroll speed affects the smoothScrollToPosition calls made by
            // selectVideo.
            spanManger.setScrollSpeed(0.35f);
            spanManger.setOrientation(RecyclerView.VERTICAL);
            videoRecyclerView.setLayoutManager(spanManger);
            videoRecyclerView.addItemDecoration(createItemDecoration());

            // The adapter starts empty; updateVideoList fills it later.
            List<SvCCVideo> videoList = new ArrayList<>();
            adapter = new CCVideoAdapter(context, videoRecyclerView, videoList);
            adapter.setPositionProvider(presenter);
            videoRecyclerView.setAdapter(adapter);
            videoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Only the start of a user drag counts: it reports op 5, sends "4" and stops
                    // the adapter's running animation.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        ShortVideoReporter.reportCatalogOps(5);
                        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_ting_player_switch_catalog_click", "", "4", "");
                        adapter.cancelAnimation();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });

            // Reports op 4, sends "1" and posts MvReadyEvent; it does not close the menu itself.
            inflatedView.findViewById(R.id.lir).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().recordClick(v);
                    } catch (Throwable th) {
                    }
                    ShortVideoReporter.reportCatalogOps(4);
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_ting_player_switch_catalog_click", "", "1", "");
                    EventBus.getDefault().post(new MvReadyEvent());
                }
            });

            // 按屏幕高度比例加大底部边距
            ViewGroup.LayoutParams _lp = menuContainer.getLayoutParams();
            // Adds a share of the screen height to the existing bottom margin. For example, a 2000
            // px tall screen with a fraction of 0.1 and a 30 px margin gives round(30 + 200) =
            // 230. This applies only when the container uses margin layout params.
            if (_lp instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams _mlp = (ViewGroup.MarginLayoutParams) _lp;
                int[] screenSize = DisplayUtils.getScreenSize(context);
                float _miniHeight = (screenSize[1] * PlayerUtils.getFractionValue(context.getResources(), R.fraction.a1));
                int adjustBm = Math.round(_mlp.bottomMargin + _miniHeight);
                if (DebugLog.isDebug()) {
                    DebugLog.log("SvMenuCCLayout bottom miniHeight: " + _miniHeight + ",old bottomMargin=" + _mlp.bottomMargin + ",adjustBm=" + adjustBm);
                }
                _mlp.bottomMargin = adjustBm;
            }

            return true;
        }

        return false;
    }

    private RecyclerView.ItemDecoration createItemDecoration() {
        // Puts itemSpacing between neighbouring rows, with no space above the first row or below
        // the last.
        VerticalSpaceItemDecoration decoration = new VerticalSpaceItemDecoration(0, 0, itemSpacing, itemSpacing);
        decoration.setHasHeader(false)
                .setHasFooter(false)
                .setHeaderTop(0)
                .setHeaderBottom(0)
                .setFooterTop(0)
                .setFooterBottom(0)
                .setFirstItemTop(0)
                .setFirstItemBottom(itemSpacing)
                .setLastItemTop(itemSpacing)
                .setLastItemBottom(0);

        return decoration;
    }

    public boolean isMenuShowing() {
        // Checks only the inflated root's own visibility flag, not whether its parents are on
        // screen.
        return inflatedView != null && inflatedView.getVisibility() == View.VISIBLE;
    }

    public void hideMenu() {
        // Closes at once with no slide. Cancelling the fade-out fires its end listener, which
        // makes the gradient invisible, so the gradient is made fully opaque and visible after
        // that cancellation.
        cancelAnimations();
        if (gradientShowAnimator != null && gradientShowAnimator.isRunning()) {
            gradientShowAnimator.cancel();
        }

        inflatedView.setVisibility(View.GONE);
        gradientView.setAlpha(1f);
        gradientView.setVisibility(View.VISIBLE);
    }

    // 滑入动画
    protected void showMenu() {
        // Cancelling first matters: a cancelled slide-out sets the menu GONE in its listener, so
        // the menu must be made visible after it.
        cancelAnimations();

        // Refreshes the authentication status on every open.
        checkAuthentication();
        inflatedView.setVisibility(View.VISIBLE);
        hideGradientView();
        // Recreated on each open, sliding from slideDistance to 0 in 300 ms.
        slideInAnimator = ObjectAnimator.ofFloat(menuContainer, "translationX", slideDistance, 0).setDuration(300);
        slideInAnimator.start();

        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "dk_ting_player_switch_catalog", "",
                isDefaultOrder ? "1" : "2", "");
        ShortVideoReporter.reportCatalogClick(visibleCount);
    }

    public void updateVideoList(List<SvCCVideo> videoList) {
        if (adapter != null) {
            adapter.setVideos(videoList);
            // For example, 6 adapter items with truncation give itemCount 5 and the label "精选 5".
            int itemCount = adapter.getItemCount();
            if (adapter.isTruncated()) {
                --itemCount;
            }
            // An empty list slides an open menu out and hides the entry. This branch runs only
            // after inflation, because the adapter is created there, so confirmCountText is set.
            if (itemCount <= 0) {
                visibleCount = 0;

                if (CcTabController.isOpen()) {
                    slideOutMenu();
                }

                hideGradientView();
            } else {
                visibleCount = itemCount;
                headerCountText.setText("精选 " + itemCount);
                confirmCountText.setText("精选 " + itemCount);

                // While the menu is open the gradient stays hidden; it returns when the slide-out
                // ends.
                if (!CcTabController.isOpen()) {
                    showGradientView();
                }
            }
            refreshVideoList();
        }
    }

    public int getVideoCount() {
        if (adapter == null) {
            return 0;
        }
        return adapter.getItemCount();
    }

    public int getSelectedIndex() {
        return adapter != null ? adapter.getFocusIndex() : 0;
    }

    public int getPlayingIndex() {
        return adapter != null ? adapter.getSegmentIndex() : 0;
    }

    public void refreshVideoList() {
        if (adapter != null) {
            // RecyclerView throws if notified while it computes a layout, so the refresh is posted
            // to run afterwards; both paths refresh only while the menu is showing.
            if (videoRecyclerView.isComputingLayout()) {
                videoRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null && isMenuShowing()) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                if (adapter != null && isMenuShowing()) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Always records index as the playing segment first. An index inside the list changes focus
     * when it differs from the current focus or is 0, then scrolls, refreshes and returns. If the
     * index already has focus, the view scrolls only when followSegment is set. An index at or
     * past the last row focuses and scrolls to the last row. For example, with 5 rows and index 7,
     * focus moves to row 4, and when followSegment is set and the old segment is not 7 the adapter
     * swaps items instead of refreshing.
     */
    public void selectVideo(int index, boolean followSegment) {
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }

        int oldSegmentIndex = adapter.getSegmentIndex();
        adapter.setSegmentIndex(index);
        if (index <= adapter.getItemCount() - 1) {
            if (adapter.getFocusIndex() != index || index == 0) {
                // 选中态
                adapter.setFocusIndex(index);
                if (videoRecyclerView != null) {
                    videoRecyclerView.smoothScrollToPosition(index);
                }
                adapter.notifyDataSetChanged();
                return;
            } else {
                if (followSegment) {
                    if (videoRecyclerView != null) {
                        videoRecyclerView.smoothScrollToPosition(index);
                    }
                }
            }
        }

        if (index >= adapter.getItemCount() - 1) {
            // 选中最后一个
            if (adapter.getFocusIndex() != adapter.getItemCount() - 1) {
                adapter.setFocusIndex(adapter.getItemCount() - 1);
            }

            if (videoRecyclerView != null) {
                videoRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
            if (oldSegmentIndex != index && followSegment) {
                adapter.swapItems(oldSegmentIndex, index);
                return;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnVideoSelectListener(CCVideoAdapter.ItemClickListener onVideoSelectListener) {
        if (adapter != null) {
            adapter.setClickListener(onVideoSelectListener);
        }
    }

    public boolean hasExtraItem() {
        if (adapter != null) {
            return adapter.isTruncated();
        } else {
            return false;
        }
    }

    public void checkAuthentication() {
        // Without a valid user the status is reset synchronously and no request is sent.
        if (!UserPrefs.hasValidUser()) {
            authenticationStatus = -1;
            return;
        }
        ShortVideoAuthProtocol shortVideoProtcol = new ShortVideoAuthProtocol();
        // The request runs on the io scheduler and its result is applied on the main thread;
        // errors are ignored.
        shortVideoProtcol.checkAuthentication()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SvUploadVideoCheckAuthenticationEntity>() {
                    @Override
                    public void call(SvUploadVideoCheckAuthenticationEntity svUploadVideoCheckAuthenticationEntity) {
                        handleResult(svUploadVideoCheckAuthenticationEntity);
                    }

                    private void handleResult(SvUploadVideoCheckAuthenticationEntity entity) {
                        authenticationStatus = entity.data.authentication_status;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                    }
                });
    }

    // 滑出动画
    protected boolean slideOutMenu() {
        // isShown also checks the parents; a false return tells the presenter the menu is still
        // counted as open.
        if (inflatedView == null || !inflatedView.isShown()) {
            return false;
        }
        cancelAnimations();

        // Recreated on each close, sliding from 0 to slideDistance in 300 ms.
        slideOutAnimator = ObjectAnimator.ofFloat(menuContainer, "translationX", 0, slideDistance).setDuration(300);
        slideOutAnimator.start();

        slideOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                inflatedView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel do the same thing, so a slide-out interrupted by cancelAnimations
                // still hides the menu and brings the gradient back when the entry setting allows
                // it.
                inflatedView.setVisibility(View.GONE);
                if (PlayerSettings.isShowCcEntry()) {
                    showGradientView();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                inflatedView.setVisibility(View.GONE);
                if (PlayerSettings.isShowCcEntry()) {
                    showGradientView();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        return true;
    }

    public boolean isAnimating() {
        // Only the slide animators count; gradient fades do not block taps on the entry.
        if (slideInAnimator != null && slideInAnimator.isRunning()) {
            return true;
        }

        if (slideOutAnimator != null && slideOutAnimator.isRunning()) {
            return true;
        }

        return false;
    }

    private void cancelAnimations() {
        if (slideInAnimator != null && slideInAnimator.isRunning()) {
            slideInAnimator.cancel();
        }

        if (slideOutAnimator != null && slideOutAnimator.isRunning()) {
            slideOutAnimator.cancel();
        }
    }

    public View getInflatedView() {
        return inflatedView;
    }

    public void hideGradientView() {
        fadeOutGradient(gradientView);
    }

    public void showGradientView() {
        // Skips when the gradient is already shown and not fading out, before inflation, when CC
        // or its entry is turned off, or when the list is empty.
        if (gradientView == null || (gradientView.isShown()
                && (gradientShowAnimator == null || !gradientShowAnimator.isRunning())) || adapter == null) {
            return;
        }

        if (!PlayerSettings.isCcEnabled() || !PlayerSettings.isShowCcEntry()) {
            return;
        }

        if (adapter.getItemCount() > 0) {
            // The exposure is reported on every call that gets this far, even if fadeInGradient
            // then returns early.
            fadeInGradient(gradientView);
            // 上报曝光
            ShortVideoReporter.reportCatalogShow();
        }
    }

    private void fadeOutGradient(final View target) {
        // Nothing happens when the gradient is not on screen.
        if (target == null || !target.isShown()) {
            return;
        }
        // Before inflation the gradient is hidden at once, with any fade-out stopped.
        if (getInflatedView() == null) {
            if (gradientShowAnimator != null && gradientShowAnimator.isRunning()) {
                gradientShowAnimator.cancel();
            }
            PlayerUtils.hideViews(target);
        } else {
            // A fade-out already in progress is left to finish, not restarted.
            if (gradientShowAnimator != null && gradientShowAnimator.isRunning()) {
                return;
            }
            if (gradientFadeInAnimator != null && gradientFadeInAnimator.isRunning()) {
                // Cancels a fade-in, then resets alpha to 1 and shows the view, so the fade-out
                // always starts from full opacity.
                gradientFadeInAnimator.cancel();
            }
            target.setAlpha(1f);
            PlayerUtils.showViews(target);
            // The property name on this object only drives the animator's timing; the alpha is
            // applied by the update listener below.
            gradientShowAnimator = ObjectAnimator.ofFloat(this, "goneGradientView", 1f, 0f);
            gradientShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = ((Float) animation.getAnimatedValue()).floatValue();
                    if (target != null) {
                        target.setAlpha(value);
                    }
                }
            });
            gradientShowAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Also runs when the fade is cancelled, making the gradient invisible; callers
                    // that cancel it show the view again afterwards.
                    PlayerUtils.invisibleViews(target);
                }
            });
            gradientShowAnimator.setDuration(300);
            gradientShowAnimator.start();
        }
    }

    // 淡入
    private void fadeInGradient(final View target) {
        // Returns early only when the gradient is already shown and not fading out, so a hidden or
        // fading-out gradient can still fade in.
        if (target == null || (target.isShown()
                && (gradientShowAnimator == null || !gradientShowAnimator.isRunning()))) {
            return;
        }

        // Before inflation the gradient is shown at once at full opacity.
        if (getInflatedView() == null) {
            if (gradientFadeInAnimator != null && gradientFadeInAnimator.isRunning()) {
                gradientFadeInAnimator.cancel();
            }
            target.setAlpha(1f);
            PlayerUtils.showViews(target);
        } else {
            // A fade-in already in progress is kept, not restarted.
            if (gradientFadeInAnimator != null && gradientFadeInAnimator.isRunning()) {
                return;
            }
            if (gradientShowAnimator != null && gradientShowAnimator.isRunning()) {
                // Cancelling the fade-out fires its end listener, which makes the view invisible,
                // so the view is shown again right after.
                gradientShowAnimator.cancel();
            }
            target.setAlpha(0f);
            PlayerUtils.showViews(target);
            // Fades from alpha 0 to 1 over 300 ms; the update listener applies each value to the
            // view.
            gradientFadeInAnimator = ObjectAnimator.ofFloat(this, "visibleGradientView", 0f, 1f);
            gradientFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = ((Float) animation.getAnimatedValue()).floatValue();
                    if (target != null) {
                        target.setAlpha(value);
                    }
                }
            });
            gradientFadeInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
            gradientFadeInAnimator.setDuration(300);
            gradientFadeInAnimator.start();
        }
    }
}
