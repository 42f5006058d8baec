package com.zaltatro.android.app.player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.func.AuthorFollowManager;
import com.zaltatro.android.app.player.domain.func.data.DataPlaceholder;
import com.zaltatro.android.app.player.domain.func.data.MarginChangedEvent;
import com.zaltatro.android.app.player.domain.func.data.ModeToggleEvent;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.PlayerModeGuideView;
import com.zaltatro.android.app.player.domain.lyric.event.LyricChangeEvent;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.app.player.event.FollowChangeEvent;
import com.zaltatro.android.app.player.event.LyricMakerTipsHideEvent;
import com.zaltatro.android.app.player.font.FontDownloader;
import com.zaltatro.android.app.player.font.FontListPresenter;
import com.zaltatro.android.app.player.musicpage.PlayerMusicTabLayout;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.recommend.RecommendEvent;
import com.zaltatro.android.app.player.recommend.RecommendManager;
import com.zaltatro.android.app.player.runmode.RunModeSwitchEvent;
import com.zaltatro.android.app.player.runmode.RunModeVisibilityEvent;
import com.zaltatro.android.app.player.shortvideo.event.ShortVideoLyricTypeChangeEvent;
import com.zaltatro.android.app.player.shortvideo.event.misc.GuideShownEvent;
import com.zaltatro.android.app.player.toppop.PlayerImageAnimator;
import com.zaltatro.android.app.player.toppop.state.LevelState;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.view.SimilarSongTipsView;
import com.zaltatro.android.app.player.widget.AuthorFollowDialog;
import com.zaltatro.android.app.player.widget.adapter.AuthorFollowAdapter;
import com.zaltatro.android.audiobook.helper.CategoryNavigator;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SingerFocusHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.PageStateListener;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.task.trace.TraceEventBuilder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import android.support.percent.PercentRelativeLayout;
import com.zaltatro.framework.audioad.event.AudioAdEvent;
import com.zaltatro.framework.audioad.util.AudioAdUtils;
import com.zaltatro.framework.netmusic.bills.follow.entity.FollowResult;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.specialradio.event.SwitchSongEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.track.operation.TrackOperation;
import com.zaltatro.common.utils.CollectionUtils;
import de.greenrobot.event.EventBus;
import java.util.Collection;
import java.util.List;
import rx.functions.Action1;

@FragmentId(value = 135191141)
@FragmentConfig(value = 0)
public class PlayerFragment extends KGLazyFragment implements FontDownloader.FontDownloadView,
        FontListPresenter.FontListView, PlayerViewProvider, PlayerStateListener,
        ListenPromptBarDelegate.PageResumeListener, PageStateListener, RadioSongLoader.RadioSongLoadListener {
    public boolean isActive = false;

    /**
     * Starts true and is cleared by the first type-17 lyric event.
     */
    private boolean isActive2 = true;

    public static boolean debugEnabled;

    private PlayerRefHandler playerHandler;
    private PlayerContract playerPresenter;

    private PlayerPercentRelativeLayout percentLayout;

    public PlayerImageLayout imageLayout;
    private PlayerSwipeTabViewPagerLayout swipeTabLayout;

    public CtrlFuncView ctrlFuncView;

    private PlayerModeGuideView modeGuideView;

    private boolean stateFlag;

    private int fromSource = 1;

    private volatile List<AuthorFollowEntity> authorFollowList;
    
    private PlayerStatusHolder authorFollowHelper;
    private AuthorFollowDialog authorFollowAdapter;
    private AuthorFollowManager followOperation;

    private int authorTabMode = 1;

    /**
     * Forwards each tab offset position to the lyric view so the lyric scroll follows the pager.
     */
    private class LyricTabListener implements PlayerMusicTabLayout.PageOffsetListener {
        @Override
        public void onPositionChanged(int position) {
            getLyricTabLayout().getLyricViewDelegate().setLyricPosition(position);
        }
    }

    /**
     * 处理歌手关注的更改
     */
    private void handleAuthorFollow() {
        playerPresenter.resetAuthorFollow();
        // With status 1 and a positive count, this only opens the detail page. Otherwise it calls
        // followBill. A successful followBill clears followed and moves the status to 2.
        if (getAuthorFollowHelper().getCurrentStatus() == 1) {
            if (authorFollowList.get(0).count > 0) {
                playerPresenter.openAuthorDetail(authorFollowList.get(0).id, authorFollowList.get(0).name);
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PLAYER_OPEN_SINGER_DETAIL)
                        .setSvar1("" + authorFollowList.get(0).id));
            } else {
                playerPresenter.followBill(authorFollowList.get(0).id,new PlayerPresenter.BillCallback() {
                    @Override
                    public void onBillResult(FollowResult result) {
                        if (result != null && result.getResult() == 1) {
                            if (authorFollowList.get(0) != null && authorFollowList.get(0).id == result.getAuthorId())
                                authorFollowList.get(0).followed = false;
                            SingerFocusHelper.showUnfocusSuccessToast(getContext());
                            getAuthorFollowHelper().setCurrentStatus(2);

                        } else {
                            SingerFocusHelper.showFocusFailureToast(getContext(),false);
                        }

                        BackgroundServiceUtil.trace(new TraceEventBuilder(KGCommonApplication.getContext(),
                                EasyTraceEvent.SINGER_FOLLOW_CLICK).setSingerName(authorFollowList.get(0).name)
                                .setFo("/播放页/播放页上方").setSvar1("取消关注")
                                .setSvar2(String.valueOf(authorFollowList.get(0).id)));

                        StatisticsReporter.report(StatEventFactory.createUnfollowStat("播放页",
                                getSourcePath(),"").setIvar4(String.valueOf(authorFollowList.get(0).id)));

                    }
                });
            }
        } else {
            // On success the status is set to 1 before the follow operation runs, and its callback
            // sets 1 again. The trace and statistics below are sent whether or not the result
            // succeeded.
            playerPresenter.unfollowBill(authorFollowList.get(0).id, new PlayerPresenter.BillCallback() {
                @Override
                public void onBillResult(FollowResult result) {
                    if (result != null && result.getResult() == 1) {
                        if (authorFollowList != null && authorFollowList.get(0) != null && authorFollowList.get(0).id == result.getAuthorId())
                            authorFollowList.get(0).followed = true;
                        getAuthorFollowHelper().setCurrentStatus(1);
                        getFollowOperation().follow(PlayerFragment.this, authorFollowList.get(0), new AuthorFollowManager.FollowCallback() {
                            @Override
                            public void onFollowed() {
                                getAuthorFollowHelper().setCurrentStatus(1);
                            }                            
                        });
                    } else {
                        showFailToast("关注失败");
                    }

                    BackgroundServiceUtil.trace(new TraceEventBuilder(KGCommonApplication.getContext(),
                            EasyTraceEvent.SINGER_FOLLOW_CLICK).setSingerName(authorFollowList.get(0).name)
                            .setFo("/播放页/播放页上方").setSvar1("关注")
                            .setSvar2(String.valueOf(authorFollowList.get(0).id)));

                    StatisticsReporter.report(StatEventFactory.createFollowStat("播放页",
                            getSourcePath(),"").setIvar4(String.valueOf(authorFollowList.get(0).id)));


                }
            });
        }
    }

    /**
     * Created on first use and reused afterwards.
     */
    public PlayerStatusHolder getAuthorFollowHelper() {
        if (authorFollowHelper == null) {
            authorFollowHelper = new PlayerStatusHolder();
        }
        return authorFollowHelper;
    }

    /**
     * Created on first use and reused afterwards.
     */
    private AuthorFollowManager getFollowOperation() {
        if (followOperation == null) {
            followOperation = new AuthorFollowManager();
        }
        return followOperation;
    }

    /**
     * 弹出关注列表
     */
    private void showAuthorList(List<AuthorFollowEntity> authors, int type) {
        showAuthorPopup(authors, type, false);
    }

    /**
     * One dialog instance is reused. A visible dialog is dismissed first, then its title type and
     * authors are replaced. Listeners are set again on every call so they capture the current
     * authors, titleType and isClick.
     */
    private void showAuthorPopup(final List<AuthorFollowEntity> authors, final int titleType, final boolean isClick) {
        playerPresenter.resetAuthorFollow();
        if (authorFollowAdapter != null && authorFollowAdapter.isShowing()) {
            authorFollowAdapter.dismiss();
        }
        if (authorFollowAdapter == null) {
            authorFollowAdapter = new AuthorFollowDialog(getContext(), authors, titleType);
        } else {
            authorFollowAdapter.setTitleType(titleType);
            authorFollowAdapter.setAuthors(authors);
            authorFollowAdapter.getAdapter().notifyDataSetChanged();
        }
        final AuthorFollowAdapter adapter = authorFollowAdapter.getAdapter();
        authorFollowAdapter.setItemClickListener(new View.OnClickListener() {
            public void onItemClick(View v) {
                // Item clicks act only on tablets. The custom identifier is written into this
                // fragment's own arguments before the singer page starts. Title type 3 also
                // records a track operation.
                if (isTablet()) {
                    AuthorFollowEntity author = (AuthorFollowEntity) v.getTag();
                    if (author == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("apm_from_page_source", "player");
                    bundle.putString("singer_search", author.name);
                    bundle.putInt("singer_id_search", author.id);
                    bundle.putParcelable("singer_info", null);
                    if (3 == titleType) {
                        TrackOperation trackOperation = new TrackOperation();
                        trackOperation.record(EasyTraceEvent.SINGER_DETAIL_PAGE, "歌手详情页");
                        getArguments().putString("key_custom_identifier", "侧滑推荐位/歌手");
                    } else if (isClick) {
                        getArguments().putString("key_custom_identifier", "查看歌手");
                    } else {
                        getArguments().putString("key_custom_identifier", "歌手");
                    }
                    startFragment(SingerDetailFragment.class, bundle);
                }
            }

            @Override
            public void onClick(View v) {
                // Collection errors are swallowed so that a failure in DataCollector never blocks
                // the click itself.
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                }
                onItemClick(v);
            }
        });

        authorFollowAdapter.setFollowClickListener(new View.OnClickListener() {
            public void onFollowClick(final View v) {
                final AuthorFollowEntity author = (AuthorFollowEntity) v.getTag();
                // Ignores clicks whose tag is not in the current authors list. contains compares
                // with equals.
                if (!authors.contains(author)) {
                    return;
                }
                toggleAuthorFollow(authors, author, adapter);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                }
                onFollowClick(v);
            }
        });

        authorFollowAdapter.setUnfollowClickListener(new View.OnClickListener() {

            public void onUnfollowClick(View v) {
                AuthorFollowEntity author = (AuthorFollowEntity) v.getTag();
                playerPresenter.openAuthorDetail(author.id, author.name);
                // The statistic carries the id of the first entry in authorFollowList.
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PLAYER_LIST_OPEN_SINGER_DETAIL)
                        .setSvar1("" + authorFollowList.get(0).id));
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                }
                onUnfollowClick(v);
            }
        });
        // When fetchFollowCounts returns a non-empty collection, status details load at once
        // without waiting for the count callback. The dialog is shown in both cases.
        if (!CollectionUtils.isEmpty((Collection) getFollowOperation().fetchFollowCounts(authors, new Action1() {
            @Override
            public void call(Object object) {
                updateCounts((LongSparseArray<Long>) object);
            }


            public void updateCounts(LongSparseArray<Long> counts) {
                if (counts == null) return;
                boolean changed = false;
                // This loop walks the authorFollowList field, not the authors argument. Any entry
                // missing from the map comes back as the -1 sentinel and keeps its old count. A
                // count of 0 is still written and still counts as a change.
                for (AuthorFollowEntity authorEntity : authorFollowList) {
                    if (authorEntity == null)
                        continue;
                    long count = counts.get(authorEntity.id, -1L);
                    if (count >= 0) {
                        authorEntity.count = count;
                        changed = true;
                    }
                }

                // Status details are reloaded only when at least one count was written, so an
                // empty or unrelated map causes no adapter refresh.
                if (changed) {
                    getFollowOperation().loadStatusDetails(authors, new Runnable() {
                        @Override
                        public void run() {
                            authorFollowAdapter.getAdapter().notifyDataSetChanged();
                        }
                    });
                }
            }
        }))) {
            getFollowOperation().loadStatusDetails(authors, new Runnable() {
                @Override
                public void run() {
                    authorFollowAdapter.getAdapter().notifyDataSetChanged();
                }
            });
        }

        authorFollowAdapter.show();

    }

    /**
     * When author.followed is true this calls followBill, otherwise unfollowBill. A successful
     * result flips the flag and posts a FollowChangeEvent so other pages stay in step.
     */
    private void toggleAuthorFollow(final List<AuthorFollowEntity> authors, final AuthorFollowEntity author, final AuthorFollowAdapter adapter) {
        if (author.followed) {
            playerPresenter.followBill(author.id, new PlayerPresenter.BillCallback() {
                @Override
                public void onBillResult(FollowResult result) {
                    if (result != null && result.getResult() == 1) {
                        // 更新界面, 发送状态更新事件
                        for (AuthorFollowEntity authorFollowEntity : authors) {
                            // Matching is by id, not identity, and stops at the first match. Only
                            // one entry is updated and only one event is posted.
                            if (authorFollowEntity != null && authorFollowEntity.id == author.id) {
                                authorFollowEntity.followed = false;
                                adapter.notifyDataSetChanged();
                                EventBus.getDefault().post(new FollowChangeEvent(author.id, false));
                                break;
                            }
                        }
                    } else {
                        // A failed followBill returns before tracing, so no statistics are sent.
                        // The other branch always reports.
                        return;
                    }

                    BackgroundServiceUtil.trace(new TraceEventBuilder(KGCommonApplication.getContext(),
                            EasyTraceEvent.SINGER_FOLLOW_CLICK).setSingerName(author.name)
                            .setFo("/播放页/底部弹起菜单").setSvar1("取消关注")
                            .setSvar2(String.valueOf(author.id)));

                    StatisticsReporter.report(StatEventFactory.createUnfollowStat("播放页",
                            getSourcePath(),"").setIvar4(String.valueOf(author.id)));
                }
            });
        } else {
            playerPresenter.unfollowBill(author.id, new PlayerPresenter.BillCallback() {
                @Override
                public void onBillResult(FollowResult result) {
                    if (result != null && result.getResult() == 1) {
                        author.followed = true;
                        adapter.notifyDataSetChanged();
                        // 发送关注状态更新事件
                        EventBus.getDefault().post(new FollowChangeEvent(author.id, true));
                    }

                    BackgroundServiceUtil.trace(new TraceEventBuilder(KGCommonApplication.getContext(),
                            EasyTraceEvent.SINGER_FOLLOW_CLICK).setSingerName(author.name)
                            .setFo("/播放页/底部弹起菜单").setSvar1("关注")
                            .setSvar2(String.valueOf(author.id)));

                    StatisticsReporter.report(StatEventFactory.createFollowStat("播放页",
                            getSourcePath(),"").setIvar4(String.valueOf(author.id)));
                }
            });
        }
    }

    private int lastIndex = -1;
    private boolean isFirstLoad = false;

    /**
     * Back handling, animator interception and the ignored-view list change together. Entering run
     * mode gives percentLayout gestures back, and leaving it blocks them again.
     */
    public void onEventMainThread(RunModeVisibilityEvent event) {
        if (event.isRunMode()) {
            canHandleBack = true;
            percentLayout.setAnimatorIntercept(false);
            removeIgnoredView(percentLayout);
        } else {
            canHandleBack = false;
            percentLayout.setAnimatorIntercept(true);
            addIgnoredView(percentLayout);
        }
    }

    public void onEventMainThread(RunModeSwitchEvent event) {
        playerPresenter.setMapVisibility(View.GONE);
    }

    public void onEventMainThread(DataPlaceholder event) {
        CategoryNavigator.returnToMainTab(this, true);
    }

    @Override
    public boolean canSlide() {
        return super.canSlide();
    }

    public void onEventMainThread(ModeToggleEvent event) {
        // For type 18 the value must be a non-null Boolean, or the cast or the unboxing throws.
        if (event.type == 18) {
            boolean isRunMode = (Boolean) event.value;
            playerPresenter.postStateChange(isRunMode);
        }
    }

    public void onEventMainThread(RecommendEvent event) {
        // Type 260 shows the tips and type 261 hides them. Hiding before the first show does
        // nothing.
        if (event.type == 260) {
            showSimilarSongTips((SimilarSongTipsView.SongTipsData) event.value, this);
        } else if (event.type == 261) {
            if (similarSongTipsView != null) {
                similarSongTipsView.setVisibility(View.GONE);
            }
        }
    }

    SimilarSongTipsView similarSongTipsView;

    public void showSimilarSongTips(SimilarSongTipsView.SongTipsData recommendSongs, PlayerFragment fragment) {
        // The tips view is created and attached to R.id.lgg only once. It stays GONE until the
        // animation starts.
        if (similarSongTipsView == null) {
            similarSongTipsView = new SimilarSongTipsView(getContext());
            PercentRelativeLayout layout = (PercentRelativeLayout) getRootView().findViewById(R.id.lgg);
            layout.addView(similarSongTipsView);
            similarSongTipsView.setVisibility(View.GONE);
            similarSongTipsView.setColor(fragment.getPageIndex());
            similarSongTipsView.invalidate();
        }

        PercentRelativeLayout.LayoutParams lp = new PercentRelativeLayout.LayoutParams(PercentRelativeLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dipToPixels(getContext(), 100.0f));
        // The bottom margin is the resource fraction minus 0.03. For example, 0.20 becomes 0.17,
        // and 0.21 when PlaybackServiceUtil.B() is true. The params are rebuilt on every call, so
        // the offset never accumulates.
        lp.getPercentLayoutInfo().bottomMarginPercent = getResources().getFraction(R.fraction.af, 1, 1) - 0.03f;
        // Adds 0.04 to the bottom margin percent only when PlaybackServiceUtil.B() returns true.
        if (PlaybackServiceUtil.B()) {
            lp.getPercentLayoutInfo().bottomMarginPercent += 0.04f;
        }
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        similarSongTipsView.setLayoutParams(lp);
        similarSongTipsView.showSongs(recommendSongs);
        // The recommend session is cleared once the songs are handed to the view.
        RecommendManager.getInstance().clearSession();
        ValueAnimator va = ValueAnimator.ofFloat(0.85f, 1.0f);
        va.setDuration(300);
        va.setInterpolator(new OvershootInterpolator(4.0f));
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                similarSongTipsView.setScaleX((float) animation.getAnimatedValue());
                similarSongTipsView.setScaleY((float) animation.getAnimatedValue());
                float f = (float) animation.getAnimatedValue();
                // Alpha follows the scale. At f = 0.85 it is 1 - 0.15 * 2.4 = 0.64, and at f = 1.0
                // it is 1.0. The overshoot interpolator can push f past 1, so scale briefly
                // exceeds 1 before settling.
                similarSongTipsView.setAlpha(1 - (1 - f) * 4 * 0.6f);
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                similarSongTipsView.setVisibility(View.VISIBLE);
                similarSongTipsView.setScaleX(0.85f);
                similarSongTipsView.setScaleY(0.85f);
            }

            // End and cancel both restore full scale and alpha, so an interrupted animation never
            // leaves the tips shrunk or faded.
            @Override
            public void onAnimationEnd(Animator animation) {
                similarSongTipsView.setScaleX(1.0f);
                similarSongTipsView.setScaleY(1.0f);
                similarSongTipsView.setAlpha(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                similarSongTipsView.setScaleX(1.0f);
                similarSongTipsView.setScaleY(1.0f);
                similarSongTipsView.setAlpha(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.start();
        // Removing before sending leaves a single pending message 83, due 1000 ms after the latest
        // call, however often the tips are shown.
        getHandler().removeMessages(83);
        getHandler().sendEmptyMessageDelayed(83, 1000);
    }

    public void onEventMainThread(LyricMakerTipsHideEvent event) {
        if(DebugLog.enabled)DebugLog.log("zwkk","onEventMainThread LyricMakerTipsHideEvent");

    }

    private GuideShownEvent shortVideoCallback = new GuideShownEvent();

    public void onEventMainThread(SwitchSongEvent event) {
        // If switching is allowed, the MV icon is re-enabled. Otherwise only the special radio
        // next button is refreshed, and only if the presenter exists.
        if (event.getCanSwitchSong()) {
            getFuncViewHolder().mvIconView.setDisableSetupAlpha(false);
            AudioAdUtils.setViewEnabled(getFuncViewHolder().mvIconView, true);
        } else {
            if(playerPresenter!=null){
                playerPresenter.updateSpecialRadioNextBtn();
            }
        }
    }

    public void onEventMainThread(MarginChangedEvent event) {
        // The presenter is always updated, and the tab layout only when it exists.
        playerPresenter.setLyricTopMargin(event.getMargin());
        PlayerMusicTabLayout lyricTabLayout = getLyricTabLayout();
        if (lyricTabLayout != null) {
            lyricTabLayout.setLyricTopMargin(event.getMargin());
        }

    }

    public void onEventMainThread(AudioAdEvent event) {
        // When the ad is not shown, nothing is reset here.
        if (event.isAdShown()) {
            getFuncViewHolder().localIconView.setDisableSetupAlpha(false);

            getFuncViewHolder().mvIconView.setDisableSetupAlpha(false);
            getFuncViewHolder().shareIconView.setDrawableState(true);
            getFuncViewHolder().indicatorView.setDrawableState(true);

            AudioAdUtils.setViewEnabled(getFuncViewHolder().localIconView, true);
            AudioAdUtils.setViewEnabled(getFuncViewHolder().mvIconView, true);
            AudioAdUtils.setViewEnabled(getFuncViewHolder().shareIconView, true);
            AudioAdUtils.setViewEnabled(getFuncViewHolder().indicatorView, true);
            AudioAdUtils.setViewEnabled(getFuncViewHolder().downloadIconView, true);

        }
    }

    public void onEventMainThread(LevelState event) {
        // Album animation is handled only when refreshStyle is on. A level change plays the shared
        // animator, and any other event resets the image layout.
        if (!PlayerSettings.refreshStyle()) {
            DebugLog.warn("PlayerFragment", "not AlbumMode,do nothing");
            return;
        }
        PlayerImageLayout imageLayout = getLyricTabLayout().getPhotoSwitcher();
        PlayerImageAnimator animatorHolder = PlayerImageAnimator.getInstance();
        if (event.isLevelChanged()) {
            animatorHolder.playAnimation();
        } else {
            PlayerImageAnimator.resetLayout(imageLayout);
        }
    }

    private boolean isAnimating = false;
    private boolean isLoadingLyric2 = false;
    private int currentPageIndex = 0;

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the update while no listen panel exists.
            if (getListenPanel() != null) updatePanelStatus();
        }
    };

    private String lastPlayMode = "";
    /**
     * Cleared outside run mode by RunModeVisibilityEvent.
     */
    private boolean canHandleBack = true;

    public void onEventMainThread(LyricChangeEvent event) {
        switch (event.type) {
            case 0:
                getLyricTabLayout().getLyricViewDelegate().showLoading();
                break;
            case 1:
                getLyricTabLayout().getLyricViewDelegate().hideLoading();
                break;
            case 18:
                getPlayerFrontLyric2().clearLyricView();
                break;
        }
    }

    public void onEventMainThread(ShortVideoLyricTypeChangeEvent event) {
        updateLyricState(true, true, false);
    }

    /**
     * EventBus delivers onEvent on the posting thread, unlike the onEventMainThread overload.
     * Types 16, 17, 32 and 33 go here. Types 0, 1 and 18 are handled on the main thread. Any other
     * type is ignored by both.
     */
    public void onEvent(LyricChangeEvent event) {
        switch (event.type) {
            case 16:
                // The event value must be a non-null Long, or the unboxing cast throws.
                long noticeTime = (long) event.value;
                getPlayerFrontLyric2().setNoticeTime(noticeTime);
                break;
            case 32: {
                // The order sets the priority: UGC lyric while animating, then fail mode 1 while
                // loading, else fail mode 2.
                if (isAnimating) {
                    ((LyricFailLayout) getLyricFailView()).setUgcLyricMode(currentPageIndex);
                    getLyricTabLayout().getLyricViewDelegate().showUgcLyric(currentPageIndex);
                } else if (isLoadingLyric2) {
                    ((LyricFailLayout) getLyricFailView()).setLyricFailMode(1);
                    getLyricTabLayout().getLyricViewDelegate().showLyricFailMode(1);
                } else {
                    ((LyricFailLayout) getLyricFailView()).setLyricFailMode(2);
                    getLyricTabLayout().getLyricViewDelegate().showLyricFailMode(2);
                }
                getLyricTabLayout().getLyricViewDelegate().hideFailState();
                if (getLyricTabLayout().isLyricTabShown()) {
                    getLyricTabLayout().getLyricViewDelegate().showLyricView();
                    PlayerUtils.showViews(new View[]{getLyricFailView()});
                } else {
                    // 歌词页未显示时先隐藏失败界面，稍后修正歌词布局
                    PlayerUtils.setViewsVisible(false, new View[]{getLyricFailView()});
                    playerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getLyricTabLayout().getLyricViewDelegate().fixLyricLayout();
                        }
                    }, 300);
                }
            }
            break;
            case 17: {
                // isActive2 starts true, so the lyric color is applied only on the first type-17
                // event. Paddings and title height are applied every time.
                if (isActive2) {
                    isActive2 = false;
                    applyLyricColor();
                }
                int[] lyricPaddings = getLyricTabLayout().getLyricViewDelegate().getLyricPadding();
                // getHeight is 0 until the title view has been laid out.
                getPlayerFrontLyric2().setTitleHeight(getTitleFuncView().getTitleFuncMainView().getHeight());
                getPlayerFrontLyric2().applyPaddings(lyricPaddings);
                break;
            }
            case 33: {
                modeGuideShow();
                break;
            }
        }
    }

    /**
     * May return null until the guide view has been assigned.
     */
    public PlayerModeGuideView getModeGuideView() {
        return modeGuideView != null ? modeGuideView : null;
    }

}
