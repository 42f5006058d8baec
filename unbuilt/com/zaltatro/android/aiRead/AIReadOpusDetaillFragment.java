/*
 * Shows one AI read opus as a detail page: cover, blurred background, title, author, label, radio
 * row, comment count, and a full-text overlay that animates in and out. onCreate reads the opus
 * and its index from the arguments. It then pulls the playback manager and player host from the
 * service locator, registers a comment play handler under the index, and builds five controllers.
 * onViewCreated binds the views, hands the root view to every controller, pushes the opus into
 * them and may request the detail from AiReadApi. The single opusData instance is shared with the
 * controllers and is updated in place when the detail arrives.
 */
package com.zaltatro.android.aiRead;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.delegate.AIOpusEvent;
import com.zaltatro.android.aiRead.delegate.DelegateFragmentHolder;
import com.zaltatro.android.aiRead.detailpage.menu.AIReadDetailMenus;
import com.zaltatro.android.aiRead.entity.AIOpusDetailModel;
import com.zaltatro.android.aiRead.manager.CurrentOpusHolder;
import com.zaltatro.android.aiRead.player.OpusAudioController;
import com.zaltatro.android.aiRead.player.OpusBottomPanel;
import com.zaltatro.android.aiRead.player.OpusCommentController;
import com.zaltatro.android.aiRead.player.OpusPanelController;
import com.zaltatro.android.aiRead.player.OpusPlaybackManager;
import com.zaltatro.android.aiRead.player.OpusPlayerController;
import com.zaltatro.android.aiRead.player.OpusPlayerHost;
import com.zaltatro.android.aiRead.player.comment.CommentPlayHandler;
import com.zaltatro.android.aiRead.player.service.PlayerServiceLocator;
import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.aiRead.widget.AITxtScrollView;
import com.zaltatro.android.aiRead.widget.KGPressedAlphaLinearLayout;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.aireadradio.AIRadioReportFragment;
import com.zaltatro.android.audiobook.helper.AiRadioNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.FxToastUtils;
import com.zaltatro.framework.musicfees.entity.MusicFeeParams;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(236711365)
public class AIReadOpusDetaillFragment extends DelegateFragment {
    protected View overlayView;
    private AITxtScrollView scrollView;
    private View contentView;
    private View closeView;
    private TextView contentTextView;
    private View backgroundView;
    private TextView guideView;
    private ImageView coverView;
    private TextView titleView;
    private TextView labelView;
    private TextView nicknameView;
    protected TextView commentCountView;
    private View authorLayout;
    private MarqueeTextView marqueeTitleView;
    private View panelView;
    protected KGPressedAlphaLinearLayout radioLayout;
    protected TextView radioTitleView;
    /**
     * Opus shown by this page, read from the "videoInfo" argument. The same object is given to the
     * controllers, matched by reference in onEventMainThread, and mutated by the detail response.
     */
    private KGAIOpusData opusData;
    /**
     * Index from the "videoIndex" argument. It keys the comment handler registration in the
     * playback manager and is passed to the panel controller; it is 0 when there are no arguments.
     */
    private int opusIndex;
    private Animation showAnim;
    private Animation hideAnim;
    private Menu menu;
    private ListMoreDialog moreDialog;
    private ListMoreDialog.ListMoreAdapter moreAdapter;
    /**
     * Last value given to setUserVisibleHint. It gates showGuide and resumeIfVisible.
     */
    private boolean userVisible;
    private PlayerServiceLocator serviceLocator;
    private OpusPlaybackManager playbackManager;
    private OpusPlayerHost playerHost;
    private OpusCommentController commentController;
    private OpusPanelController panelController;
    private OpusAudioController audioController;
    private OpusBottomPanel bottomPanel;
    private OpusPlayerController playerController;
    private DelegateFragment parentFragment;
    private Subscription subscription;
    /**
     * Set once the dismiss listener has resumed audio, so later dismissals do not resume it again.
     */
    private boolean resumed = false;
    /**
     * Read and cleared by the panel dismiss listener; audio is resumed on dismissal only while
     * this is true.
     */
    private boolean resumeOnDismiss = false;
    /**
     * Hides the guide tip. showGuide posts it with a delay and hideTip removes it when the tip is
     * closed early.
     */
    private Runnable hideTipRunnable = new Runnable() {    
        @Override
        public void run() {
            guideView.setVisibility(View.GONE);
        }
    };

    /**
     * Must be called before onCreate, which calls get on this locator without a null check.
     */
    public void setServiceLocator(PlayerServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    /**
     * When set, the back button finishes this parent instead of this fragment.
     */
    public void setParentFragment(DelegateFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public AIReadOpusDetaillFragment() {
        setInvokeFragmentFirstStartBySelf();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, opusData stays null and opusIndex stays 0.
        Bundle args = getArguments();
        if (args != null) {
            opusData = args.getParcelable("videoInfo");
            opusIndex = args.getInt("videoIndex");
        }

        // Either lookup may yield null; only the playback manager is null-checked here.
        playbackManager = serviceLocator.get(OpusPlaybackManager.class);
        playerHost = serviceLocator.get(OpusPlayerHost.class);
        OpusPlaybackManager opusPlaybackManager = playbackManager;
        if (opusPlaybackManager != null) {
            // The handler is registered under opusIndex, and onDestroy unregisters it by the
            // same index.
            opusPlaybackManager.register(opusIndex, new CommentPlayHandler());
        }
        // Controllers are created before any view exists. They receive their views later, in
        // onViewCreated, and the comment controller captures opusData as read just above.
        initControllers();
    }

    /**
     * A visible panel view blocks the more-dialog and text-overlay buttons in onViewCreated.
     */
    private boolean isMaskVisible() {
        final View maskView = panelView;
        return maskView != null && maskView.getVisibility() == View.VISIBLE;
    }

    /**
     * Must run after bindViews, because both listeners touch scrollView, and before any
     * setOverlayShown or canSlide call, which dereference overlayView. The show animation makes
     * the overlay and scroll view visible as it starts. The hide animation keeps them visible
     * while it plays and sets both GONE when it ends.
     */
    private void initAnimations() {
        overlayView = $(R.id.gig);
        showAnim = AnimationUtils.loadAnimation(KGApplication.getContext(), R.anim.a4);
        hideAnim = AnimationUtils.loadAnimation(KGApplication.getContext(), R.anim.a1);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (overlayView != null) {
                    overlayView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (overlayView != null) {
                    overlayView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (overlayView != null) {
                    overlayView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Toggles the text overlay with animations and ignores redundant requests. Show starts only
     * when the overlay is GONE or the hide animation is attached; the current animation is cleared
     * first so show replaces hide. Hide is skipped while the hide animation is still running.
     * Otherwise it starts only when the overlay is VISIBLE or still carries the show animation.
     * Example: the overlay is shown and the user taps close twice quickly. The first tap starts
     * hide, and the second sees hasStarted true and hasEnded false, so it returns.
     */
    public void setOverlayShown(boolean show) {
        if (show) {
            if (overlayView.getVisibility() == View.GONE || overlayView.getAnimation() == hideAnim) {
                clearViewAnimation(overlayView);
                overlayView.startAnimation(showAnim);
            }
        } else {
            if (hideAnim.hasStarted() && hideAnim.hasEnded() == false) {
                return;
            }
            if (overlayView.getVisibility() == View.VISIBLE || overlayView.getAnimation() == showAnim) {
                overlayView.startAnimation(hideAnim);
            }
        }
    }

    private void clearViewAnimation(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
    }

    /**
     * Matches by reference, so only events carrying this page's own opusData instance reach the
     * comment controller.
     */
    public void onEventMainThread(AIOpusEvent aitxtevent) {
        if (aitxtevent.getOpusData() == opusData) {
            OpusCommentController opusCommentController = commentController;
            if (opusCommentController != null) {
                opusCommentController.handleOpusEvent(aitxtevent);
                return;
            }
        }
    }

    /**
     * Every holder event is forwarded regardless of opus.
     */
    public void onEventMainThread(DelegateFragmentHolder holder) {
        OpusCommentController opusCommentController = commentController;
        if (opusCommentController != null) {
            opusCommentController.handleHolderEvent(holder);
        }
    }

    /**
     * Shows the playing-text guide only while the page is user-visible, attached and visible, and
     * while the stored preference still allows it. The preference is cleared at once, so the tip
     * does not appear again until something sets it back. The tip hides itself after 30000 ms,
     * that is 30 seconds. isVisible() is false before the view is attached, so early calls from
     * setUserVisibleHint do nothing.
     */
    private void showGuide() {
        if (userVisible && isVisible() && LongAudioPreference.getInstance().isAiReadPlayingTxtGuide()) {
            guideView.setVisibility(View.VISIBLE);
            LongAudioPreference.getInstance().setAiReadPlayingTxtGuide(false);
            getView().postDelayed(hideTipRunnable, 30000L);
        }
    }

    /**
     * The pending auto-hide is removed only when the tip is still showing; if the tip is already
     * gone there is nothing to cancel.
     */
    private void hideTip() {
        if (this.guideView == null) {
            return;
        }
        if (this.guideView.getVisibility() == View.VISIBLE) {
            this.guideView.setVisibility(View.GONE);
            getView().removeCallbacks(this.hideTipRunnable);
        }
    }

    /**
     * Hides the overlay immediately with no animation, clearing any running one. It is used when
     * the page loses visibility or its view is destroyed.
     */
    private void hideOverlay() {
        if (this.overlayView == null) {
            return;
        }
        clearViewAnimation(this.overlayView);
        this.overlayView.setVisibility(View.GONE);
        this.scrollView.setVisibility(View.GONE);
    }

    /**
     * Built lazily once; the same menu and adapter are reused by every later dialog.
     */
    private void initMenus() {
        if (this.menu != null) {
            return;
        }
        this.menu = AIReadDetailMenus.createMenu(getContext());
        this.moreAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {    
            @Override
            public void onItemClick3(MenuItem item, View v) {
                onMenuItemSelected(item, v);
            }
        });
    }

    /**
     * A new dialog is created on each call, but the follow item is refreshed from the current
     * opusData first, so a follow change made elsewhere shows up.
     */
    public void showMoreDialog() {
        initMenus();
        AIReadDetailMenus.updateFollowItem(opusData.isFollowed(), this.menu);
        this.moreAdapter.setMenu(this.menu);
        this.moreAdapter.notifyDataSetChanged();
        this.moreDialog = new ListMoreDialog(getContext(), this.moreAdapter);
        this.moreDialog.setTitleText(opusData.getTitle());
        this.moreDialog.setSubTitleText(opusData.getNickname());
        this.moreDialog.setInfo((MusicFeeParams) null);
        this.moreDialog.show();
    }

    /**
     * Only three item ids are handled; any other selection does nothing.
     */
    private void onMenuItemSelected(MenuItem item, View v) {
        switch (item.getItemId()) {
            case R.id.cyx:
                bottomPanel.onMenuAction();
                break;
            case R.id.cz8:
                // Passes null rather than failing when there is no opus.
                GoHotUtil.openGoHot(opusData != null ? opusData.getBgSong() : null);
                break;
            case R.id.czl:
                String proCreationId = opusData.getProduction_id();
                Bundle bundle = new Bundle();
                // The report page receives type 2 and the opus production id.
                bundle.putInt("key.ai.report.type", 2);
                bundle.putString("key.ai.product.id", proCreationId);
                startFragment(AIRadioReportFragment.class, bundle);
                break;
        }
    }

    /**
     * Undoes what onCreateView and onViewCreated set up. It unregisters from the EventBus
     * registered in onCreateView and stops an unfinished detail request, so its callback cannot
     * touch destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideTip();
        hideOverlay();
        EventBus.getDefault().unregister(this);
        SubscriptionUtils.unsubscribe(new Subscription[]{subscription});
    }

    /**
     * Unregisters the handler added in onCreate under the same opusIndex, then releases all five
     * controllers built in initControllers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playbackManager != null) {
            playbackManager.unregister(opusIndex);
        }
        commentController.release();
        panelController.release();
        audioController.release();
        bottomPanel.release();
        playerController.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events are received only while the
        // view exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.a3c, (ViewGroup) null);
    }

    /**
     * Order matters here. bindViews must precede the click listeners and bindData, which use its
     * fields. Controllers get the root view before setOpusData pushes data into them, and
     * initAnimations follows bindViews because it uses scrollView. loadDetail runs last, once the
     * radio and comment views exist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AiReadBottomBarHelper bottomBar = new AiReadBottomBarHelper(this);
        bottomBar.bindViews();
        bottomBar.setContainerColor(android.graphics.Color.TRANSPARENT);
        bottomBar.setBackIcon(R.drawable.ks);
        bottomBar.setBackListener(new AiReadBottomBarHelper.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                // Finishing the parent closes the whole container page rather than only this page.
                if (parentFragment != null) {
                    parentFragment.finish();
                } else {
                    finish();
                }
                StatisticsReporter.onEvent(EasyTraceKeys.AI_READ_DETAIL_BACK);
            }
        });
        bottomBar.getProgressView().setVisibility(View.VISIBLE);
        // Tapping this view opens the more dialog unless the panel view is showing.
        bottomBar.getProgressView().setOnClickListener(new View.OnClickListener() {
            public void onMoreClick(View v) {
                if (isMaskVisible()) return;
                StatisticsReporter.onEvent(EasyTraceKeys.AI_READ_DETAIL_MORE);
                showMoreDialog();
            }

            @Override
            public void onClick(View v) {
                // Click tracking is wrapped so that a tracker exception never blocks the action
                // that follows.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                
                this.onMoreClick(v);
            }
        });
        bottomBar.getMoreView().setVisibility(View.VISIBLE);
        // Tapping this view opens the full-text overlay, unless the panel view is showing.
        bottomBar.getMoreView().setOnClickListener(new View.OnClickListener() {
            public void onTipClick(View v) {
                if (isMaskVisible()) return;
                StatisticsReporter.onEvent(EasyTraceKeys.AI_READ_DETAIL_TEXT);
                // An opus with no text shows a toast instead of an empty overlay.
                if (TextUtils.isEmpty(opusData.getContent())) {
                    ToastUtils.show(getContext(), "没有可展示的文字内容");
                    return;
                }
                setOverlayShown(true);
                // The guide points at this button, so using it dismisses the tip at once.
                hideTip();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                
                this.onTipClick(v);
            }
        });

        this.bindViews();
        this.bindClickListeners();
        this.bindData();
        commentController.bindView(view);
        panelController.bindView(view);
        audioController.bindView(view);
        bottomPanel.bindView(view);
        playerController.bindView(view);
        setOpusData(opusData, true);
        updatePlayers();
        initAnimations();
        showGuide();
        loadDetail(opusData);
    }

    /**
     * Refreshes the player controller and gives the bottom panel the current opus; both are
     * null-checked.
     */
    private void updatePlayers() {
        if (playerController != null) {
            playerController.refresh();
        }
        if (bottomPanel != null) {
            bottomPanel.updateOpus(opusData);
        }
    }

    /**
     * The page may not be slid away while the text overlay is visible. This dereferences
     * overlayView, so initAnimations must already have run.
     */
    @Override
    public boolean canSlide() {
        return overlayView.getVisibility() != View.VISIBLE;
    }

    private void bindViews() {
        titleView = (TextView) $(R.id.gi4);
        coverView = (ImageView) $(R.id.gi2);
        guideView = (TextView) $(R.id.gif);
        contentView = $(R.id.gii);
        closeView = $(R.id.gij);
        contentTextView = (TextView) $(R.id.gim);
        backgroundView = $(R.id.gih);
        scrollView = (AITxtScrollView) $(R.id.gil);
        marqueeTitleView = (MarqueeTextView) $(R.id.gik);
        labelView = (TextView) $(R.id.gia);
        panelView = $(R.id.c6p);
        radioLayout = (KGPressedAlphaLinearLayout) $(R.id.gi5);
        radioTitleView = (TextView) $(R.id.gi6);
        // The radio row rests at 0.8 alpha.
        radioLayout.setNormalAlpha(0.8F);
        commentCountView = (TextView) $(R.id.ggk);
        authorLayout = $(R.id.gib);
        nicknameView = (TextView) $(R.id.gie);
        adjustLayout();
    }

    /**
     * Sizes views around the status bar height. Example: with a 72 px status bar and dip2px(10)
     * returning 30, the guide top margin is 72 - 30 = 42. The content strip gets height 72. On a
     * 2340 px tall screen where dip2px(80) gives 240, the text's minimum height is 2340 - 72 - 240
     * = 2028. On a 1080 px wide screen where dip2px(100) gives 300, the radio title's maximum
     * width is 1080 - 72 - 300 = 708.
     */
    private void adjustLayout() {
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        FrameLayout.LayoutParams guideLayoutParams = (FrameLayout.LayoutParams) guideView.getLayoutParams();
        guideLayoutParams.topMargin = statusBarHeight - DisplayUtil.dip2px(getContext(), 10.0F);
        guideView.setLayoutParams(guideLayoutParams);
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        contentLayoutParams.height = statusBarHeight;
        contentView.setLayoutParams(contentLayoutParams);
        int minHeight = DisplayUtil.getScreenHeight(getContext()) - statusBarHeight - DisplayUtil.dip2px(getContext(), 80.0F);
        this.contentTextView.setMinHeight(minHeight);
        int maxWidth = DisplayUtil.getScreenWidth(getContext()) - statusBarHeight - DisplayUtil.dip2px(getContext(), 100.0F);
        radioTitleView.setMaxWidth(maxWidth);
    }

    private void bindClickListeners() {
        authorLayout.setOnClickListener(new View.OnClickListener() {
            public void onAuthorClick(View v) {
                // Author clicks are ignored until a positive user id is known; loadDetail may fill
                // it in later.
                if (opusData != null && opusData.getUserid() > 0) {
                    StatisticsReporter.onEvent(EasyTraceKeys.AI_READ_DETAIL_AUTHOR);
                    AiRadioNavigator.openAiUserPage(AIReadOpusDetaillFragment.this, opusData.getUserid(), opusData.getUser_pic(), opusData.getNickname(), opusData.isFollowed());
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                
                this.onAuthorClick(v);
            }
        });

        // The empty listener makes the tip clickable, so taps on it are consumed instead of
        // reaching views beneath.
        guideView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Consumes clicks on the guide tip
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            public void onCloseClick(View v) {
                setOverlayShown(false);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                
                this.onCloseClick(v);
            }
        });

        radioLayout.setOnClickListener(new View.OnClickListener() {
            public void onRadioClick(View v) {
                StatisticsReporter.onEvent(EasyTraceKeys.AI_READ_DETAIL_RADIO);
                // The radio id is read at click time, so it reflects any value copied in by
                // loadDetail.
                AiRadioNavigator.startRadioDetail(AIReadOpusDetaillFragment.this, opusData.getRadio_id());
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                
                this.onRadioClick(v);
            }
        });
    }

    /**
     * Requires non-null opusData; every getter is called without a check.
     */
    private void bindData() {
        Glide.with(this)
            .load(opusData.getImg_url())
            .into(coverView);
        titleView.setText(opusData.getTitle());
        nicknameView.setText(opusData.getNickname());
        contentTextView.setText(opusData.getContent());
        marqueeTitleView.setText(opusData.getTitle());
        if (TextUtils.isEmpty(opusData.getLabel_name())) {
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(opusData.getLabel_name());
        }
        // A second image request for the same URL fills the background view, with drawable c4o
        // given to the request.
        com.bumptech.glide.g_2.a(this)
            .load(opusData.getImg_url())
            .b(R.drawable.c4o)
            .into(new SimpleTarget() {
                public void applyBackground(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    // When no drawable arrives, the background falls back to the c4o resource
                    // decoded into a bitmap.
                    if (glideDrawable != null) {
                        backgroundView.setBackground(glideDrawable);
                    } else {
                        backgroundView.setBackground(
                            new BitmapDrawable(
                                getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.c4o))
                        );
                    }
                }

                @Override
                public void onResourceReady(Object object, GlideAnimation glideAnimation) {
                    applyBackground((GlideDrawable)object, glideAnimation);
                }
            });
        // Shows or hides the radio row from the data present now; loadDetail calls it again after
        // the detail arrives.
        refreshRadioRow();
    }

    /**
     * A null opus is ignored. Otherwise every controller created so far receives the opus and the
     * refresh flag, and the visibility state is then re-applied to them.
     */
    public void setOpusData(KGAIOpusData data, boolean forceRefresh) {
        if (data == null) {
            return;
        }
        if (commentController != null) commentController.setOpusData(data, forceRefresh);
        if (audioController != null) audioController.setOpusData(data, forceRefresh);
        if (panelController != null) panelController.setOpusData(data, forceRefresh);
        if (bottomPanel != null) bottomPanel.setOpusData(data, forceRefresh);
        if (playerController != null) playerController.setOpusData(data, forceRefresh);
        resumeIfVisible();
    }

    /**
     * The panel and comment controllers get the service locator. The panel controller is also
     * given the opus index and the comment controller the current opusData.
     */
    private void initControllers() {
        panelController = new OpusPanelController(this, this.serviceLocator, this.opusIndex);
        audioController = new OpusAudioController(this);
        bottomPanel = new OpusBottomPanel(this);
        playerController = new OpusPlayerController(this, serviceLocator);
        commentController = new OpusCommentController(this, this.serviceLocator, this.opusData);
        panelController.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The flag is cleared first, so each setting allows at most one resume attempt.
                // The attempt is skipped while the player controller is active or once audio has
                // already been resumed.
                if (resumeOnDismiss) {
                    resumeOnDismiss = false;
                    if (playerController.isActive()) {
                        return;
                    }
                    if (resumed) {
                        return;
                    }
                    if (audioController != null) {
                        audioController.resume();
                        resumed = true;
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key. While the overlay is visible, back closes it with the hide
        // animation and consumes the event.
        if (keyCode == 4 && overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            setOverlayShown(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * May run before the view or controllers exist, so each target is null-checked or does
     * nothing. Losing visibility hides the overlay without animation. Gaining it marks this opus
     * as the current one, shows a toast when there is no network, and then forwards the flag to
     * all four controllers.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        showGuide();
        if (!this.userVisible) {
            hideOverlay();
        } else {
            CurrentOpusHolder.getInstance().setCurrentOpus(opusData);
        }

        if (isVisibleToUser && !NetworkUtils.isNetworkAvailable(getActivity())) {
            FxToastUtils.show(getActivity(), "无法连接网络");
        }
        if (bottomPanel != null) {
            bottomPanel.setUserVisible(isVisibleToUser);
        }
        if (panelController != null) {
            panelController.setUserVisible(isVisibleToUser);
        }
        if (playerController != null) {
            playerController.setUserVisible(isVisibleToUser);
        }
        if (commentController != null) {
            commentController.setUserVisible(isVisibleToUser);
        }
    }

    /**
     * Re-sends only a visible state; when the page is hidden the controllers keep the last value
     * given to them by setUserVisibleHint.
     */
    private void resumeIfVisible() {
        if (this.userVisible) {
            if (this.bottomPanel != null) {
                bottomPanel.setUserVisible(this.userVisible);
            }
            if (this.panelController != null) {
                panelController.setUserVisible(this.userVisible);
            }
            if (this.playerController != null) {
                playerController.setUserVisible(this.userVisible);
            }
            if (this.commentController != null) {
                commentController.setUserVisible(this.userVisible);
            }
        }
    }

    /**
     * Returns early when the detail is not needed or a request is still running, so repeated view
     * creation does not stack requests. The production-detail request's first step calls
     * waitForFragmentFirstStart before passing the model on. The chain is given the io scheduler
     * and the Android main-thread scheduler before its result and error actions are attached.
     */
    private void loadDetail(KGAIOpusData data) {
        if (!needsDetailRequest()) {
            return;
        }

        if (SubscriptionUtils.isRunning(subscription)) {
            return;
        }

        subscription = AiReadApi.getProductionDetail(data.getProduction_id())
            .d(new Func1() {
                public AIOpusDetailModel waitAndReturn(AIOpusDetailModel model) {
                    waitForFragmentFirstStart();
                    return model;
                }

                @Override
                public AIOpusDetailModel call(Object object) {
                    return this.waitAndReturn((AIOpusDetailModel) object);
                }
            })
            .b(Schedulers.io())
            .a(AndroidSchedulers.mainThread())
            .a(new Action1() {

                @Override
                public void call(Object object) {
                    this.handleDetail((AIOpusDetailModel)object);
                }

                public void handleDetail(AIOpusDetailModel responseModel) {
                    // Any failure or empty payload leaves opusData unchanged; errors are only
                    // printed.
                    if (responseModel != null && responseModel.isSuccess()) {
                        KGAIOpusData detailVideoInfo = responseModel.getData();
                        if (detailVideoInfo != null) {

                            // Marking the detail as requested stops the from_type 1 condition in
                            // needsDetailRequest from matching again.
                            opusData.setHasRequestDetail(1);
                            opusData.setComment_count(detailVideoInfo.getComment_count());
                            opusData.setRadio_id(detailVideoInfo.getRadio_id());
                            opusData.setRadio_title(detailVideoInfo.getRadio_title());
                            // A user id already known is kept; the response's id fills it only
                            // when the current one is not positive.
                            if (opusData.getUserid() <= 0) {
                                opusData.setUserid(detailVideoInfo.getUserid());
                            }
                            refreshRadioRow();
                            refreshCommentCount();
                        }
                    }
                }
            }, new Action1() {    
                @Override
                public void call(Object object) {
                    this.handleError((Throwable)object);
                }

                public void handleError(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
    }

    private boolean needsDetailRequest() {
        // The expression is (from_type == 1 and detail not yet requested) or no radio. Example:
        // from_type 2 with both radio id and title returns false. Any opus missing its radio title
        // returns true, even after a completed request, so it is requested again on the next view
        // creation.
        return opusData.getFrom_type() == 1 && opusData.getHasRequestDetail() < 1 || !hasRadio();
    }

    /**
     * Both the radio id and the radio title must be non-empty for the radio row to show.
     */
    private boolean hasRadio() {
        return !TextUtils.isEmpty(opusData.getRadio_id())
            && !TextUtils.isEmpty(opusData.getRadio_title());
    }

    private void refreshRadioRow() {
        if (hasRadio()) {
            radioLayout.setVisibility(View.VISIBLE);
            radioTitleView.setText(opusData.getRadio_title());
        } else {
            radioLayout.setVisibility(View.GONE);
        }
    }

    private void refreshCommentCount() {
        // Shows the comment count as formatted by StringUtils.formatCount with its flag set to
        // true.
        commentCountView.setText(StringUtils.formatCount(opusData.getComment_count(), true));
    }

    @Override
    public boolean hasMenu() {
        // Declares that this page has no menu of its own; the more actions go through
        // ListMoreDialog instead.
        return false;
    }
}
