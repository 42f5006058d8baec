/*
 * Shows the detail page of one post: a header card rendered by a DynamicAdapter into a placeholder
 * view, a one-tab ViewPager holding a DynamicCommentFragment, a pull-to-refresh sticky layout and
 * an inline video player. onViewCreated binds any entity passed in the arguments at once, then
 * after FragmentViewBase.LIFECYCLE_DELAY builds the pager, adds the title-bar user card and
 * registers on EventBus. Most later updates arrive as EventBus events, and CommentParams events
 * carry this fragment's hashCode so that only the instance they address reacts. The fragment
 * hashCode also keys the view-duration statistics, which open on show or resume and close on pause
 * or destroy.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.player.comment.event.CommentCountEvent;
import com.zaltatro.android.app.common.comment.event.LikeStateEvent;
import com.zaltatro.android.app.common.comment.helper.CommentAvatarLoader;
import com.zaltatro.android.app.common.comment.helper.CommentCheckHelper;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.PullToRefreshStickyLayout;
import com.zaltatro.android.app.common.comment.widget.StickyLayout;
import com.zaltatro.android.app.player.comment.event.CommentPostedEvent;
import com.zaltatro.android.app.player.comment.views.TransableFrameLayout;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicActionUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicEntityHelper;
import com.zaltatro.android.musiccircle.Utils.DynamicInfoParser;
import com.zaltatro.android.musiccircle.Utils.DynamicStatManager;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.Utils.TimedCache;
import com.zaltatro.android.musiccircle.adapter2.DynamicAdapter;
import com.zaltatro.android.musiccircle.adapter2.DynamicListAdapter;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicMsgNotifEntity;
import com.zaltatro.android.musiccircle.bean.MZTabEntity;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.mvdownload.MomentVideoPresenter;
import com.zaltatro.android.musiccircle.event.CirclePageInfo;
import com.zaltatro.android.musiccircle.event.CommentParams;
import com.zaltatro.android.musiccircle.event.DynamicClearEvent;
import com.zaltatro.android.musiccircle.event.DynamicDeleteEvent;
import com.zaltatro.android.musiccircle.event.DynamicRefreshEvent;
import com.zaltatro.android.musiccircle.event.DynamicScrollEvent;
import com.zaltatro.android.musiccircle.event.NamedTextHolder;
import com.zaltatro.android.musiccircle.widget.MyMomentsTab;
import com.zaltatro.android.musiccircle.widget.VideoFeedItemView;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.mvdownload.MvQualityHost;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract.MomentsZoneData;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsPlayerView;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MomentsVideoEvents;
import com.zaltatro.android.musiczone.view.SkinController;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentViewBase;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.playopus.model.OpusChangedEvent;
import com.zaltatro.ktv.android.playopus.model.OpusTypeHolder;
import com.zaltatro.ktv.android.playopus.model.RequestPacket;
import com.zaltatro.ktv.android.playopus.model.whichSort;
import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;
import com.zaltatro.ktv.level.GlobalPlayDelegate;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 632638816)
public class DynamicDetailFragment extends DelegateFragment {
    /**
     * Pixel size of 40dp on this screen. For example, at density 2 it is 80px: at or below 80px
     * scroll the card is hidden, at 120px it has alpha 0.5, and from 160px it is fully opaque.
     */
    private static final int scrollThreshold = DisplayUtils.dip2px(40.0F); // 触发点
    private StickyLayout stickyLayout = null;
    private ViewPager viewPager = null;
    private TabPagerAdapter pagerAdapter = null;
    private View placeholderView = null;
    /**
     * Id of the bound entity, set by bindDynamic. It is used to match count and post events and to
     * gate updateTitleAlpha until something is bound.
     */
    private String dynamicId = null;
    private PullToRefreshStickyLayout refreshLayout = null;
    /**
     * Entity from the last successful bindDynamic. Event handlers mutate and rebind it, and the
     * click listeners read this field at click time rather than a captured copy.
     */
    private DynamicEntity dynamicEntity = null;
    /**
     * Follow manager kept from bindDynamic calls that pass one; bindDynamic keeps the previous one
     * when it is given null. isFollowedUser and onFollowClick dereference it, so it must be set
     * before those run.
     */
    private CommentFollowManager commentSource = null;
    private DynamicAdapter commentPresenter = null;
    /**
     * Copied into the entity's commentsNum on each bind that passes bindDynamic's guards.
     */
    private int commentCount = 0;
    /**
     * Source path read from the arguments in onViewCreated and attached as fo to the follow and
     * user-center statistics.
     */
    private String sourceFo = "";
    private String sourceFt = "";
    /**
     * Skin receiver created in initEventsAndLoader and unregistered and cleared in onDestroyView.
     */
    private SkinController momentsLoader = null;
    private View emptyStateView = null;
    private View titleOverlayView; // 标题栏中的头像+昵称
    /**
     * Set when bindDynamic has filled and shown the title card; updateTitleAlpha checks it
     * together with titleOverlayView.
     */
    private boolean isCardShown = false;
    /**
     * mediaWidget and momentsPlayerView point at the same object, built lazily by initMediaWidget
     * on the first video click. DynamicClearEvent clears both so that the next click builds a new
     * player.
     */
    private VideoFeedItemView mediaWidget;
    private MomentsPlayerView momentsPlayerView;

    /**
     * Video presenter built together with the media widget. It is released on view destroy and on
     * DynamicClearEvent, and it sees key presses before the default handling.
     */
    private MomentsZoneData videoPlayerHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // Stores the page name that onResume later passes to
            // MusicCircleUtils.finishImageViewer.
            arguments.putString("page_name", "");
        }

        this.putLastFragmentIvar();
    }

    /**
     * Writes ivar3_key into the arguments according to whether the previous fragment is the user
     * center main page. Nothing is written when there is no previous fragment or no arguments.
     */
    private void putLastFragmentIvar() {
        AbsFrameworkFragment lastFragment = this.getLastFragment();
        if (lastFragment != null) {
            Bundle arguments = this.getArguments();
            if (arguments != null) {
                if (lastFragment instanceof NewestUserCenterMainFragment) {
                    arguments.putString("ivar3_key", "");
                } else {
                    arguments.putString("ivar3_key", "");
                }
            }
        }
    }

    /**
     * Opens a duration interval only when detail_duration_source names a circle page. It builds a
     * StatisticsEvent with the entity's BI data, the source and the circle id when those are
     * known, and parks it in TimedCache under "dynamic_detail_" plus this instance's hashCode.
     * Because of that key, two open detail pages do not share a slot.
     */
    public void trackDetailDuration() {
        if (!MusicCircleUtils.isCirclePage(this.getArguments().getString("detail_duration_source"))) {
            return;
        } else {
            String key = TimedCache.joinNonEmpty("dynamic_detail_", this.hashCode() + "");
            StatisticsEvent event = new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.DYNAMIC_DETAIL_DURATION);
            event.setSvar1("");
            if (this.dynamicEntity != null) {
                event.setSvar2(this.dynamicEntity.buildFormatedBIData());
                event.setAbsSvar3(this.getArguments().getString("detail_duration_source"));
                if (this.dynamicEntity.circle != null) {
                    event.setAbsSvar5(this.dynamicEntity.circle.getId() + "");
                }
            }

            TimedCache.getInstance().put(key, event);
        }
    }

    /**
     * Closes the interval by taking the event stored under this instance's key and handing it to
     * reportViewDuration. It runs even when trackDetailDuration stored nothing, because the source
     * was not a circle page.
     */
    public void endDetailDuration() {
        String key = TimedCache.joinNonEmpty("dynamic_detail_", this.hashCode() + "");
        MusicCircleUtils.reportViewDuration(TimedCache.getInstance().take(key));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so no container layout params are applied to the root.
        return inflater.inflate(R.layout.c1n, (ViewGroup) null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        sourceFo = getArguments().getString("key_fo");
        sourceFt = getArguments().getString("key_ft");

        // The title delegate is enabled before initDelegates, and is then made menu-less, untitled
        // and transparent so the user card can take over the bar.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuButtonVisible(false);
        getTitleDelegate().setTitle((CharSequence) "");
        getTitleDelegate().applyTransparentStyle();

        // Runs before initViews so placeholderView exists; bindDynamic returns early without it.
        loadCurrentComment();

        // EventBus registration, the pager and the skin receiver wait for LIFECYCLE_DELAY. Events
        // posted before then do not reach this fragment, and notification loading starts only
        // after the delay.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                initEventsAndLoader();
            }
        }, FragmentViewBase.LIFECYCLE_DELAY);
        trackDetailDuration();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onDestroyView() {
        // Teardown mirrors setup: EventBus is unregistered first so no handler runs against a
        // destroyed view, then both presenters and the skin receiver are released and the duration
        // interval is closed.
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Only pages opened from the message list tell CommentCheckHelper about the destroy.
        if (getArguments().getBoolean("KEY_FROM_MESSAGE_LSIT")) {
            CommentCheckHelper.onMessageDetailDestroy(this);
        }

        if (this.videoPlayerHelper != null) {
            this.videoPlayerHelper.release();
        }

        if (this.commentPresenter != null) {
            this.commentPresenter.release();
        }

        if (this.momentsLoader != null) {
            this.momentsLoader.unregisterReceiver();
            this.momentsLoader = null;
        }

        this.endDetailDuration();
    }

    @Override
    public void onInitSoftInputMode() {
        // 软键盘弹出时不调整窗口布局
        getActivity().getWindow().setSoftInputMode(48);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Forwards resume to each instantiated pager child and reopens the duration interval;
        // onFragmentPause mirrors it and also pauses the inline player.
        CommentCheckHelper.onPageResume(this);
        this.resumeChildFragments();
        this.trackDetailDuration();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        CommentCheckHelper.onPagePause(this);
        this.pauseChildFragments();
        if (this.momentsPlayerView != null) {
            this.momentsPlayerView.pausePlay();
        }
        endDetailDuration();
    }

    @Override
    public void onResume() {
        // Player and duration follow the Android lifecycle here as well as the frame's
        // onFragmentResume and onFragmentPause, so both pairs open and close the same interval.
        super.onResume();
        if (this.momentsPlayerView != null) {
            this.momentsPlayerView.resumePlay();
        }
        this.trackDetailDuration();
        MusicCircleUtils.finishImageViewer(this.getArguments().getString("page_name"));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.momentsPlayerView != null) {
            this.momentsPlayerView.pausePlay();
        }
        this.endDetailDuration();
    }

    /**
     * Walks every tab index and forwards pause only to children that have been instantiated and
     * are DelegateFragments. With no adapter or no titles it does nothing.
     */
    public void pauseChildFragments() {
        if (this.pagerAdapter == null) {
            return;
        } else {
            if (this.pagerAdapter.titles != null && this.pagerAdapter.titles.size() >= 1) {
                for (int i = 0; i < this.pagerAdapter.titles.size(); ++i) {
                    Fragment fragment = this.pagerAdapter.getCachedFragment(i);
                    if (fragment != null && fragment instanceof DelegateFragment) {
                        ((DelegateFragment) fragment).onFragmentPause();
                    }
                }
                return;
            }

        }
    }

    /**
     * Same walk as pauseChildFragments, forwarding resume instead.
     */
    public void resumeChildFragments() {
        if (this.pagerAdapter == null) {
            return;
        } else {
            if (this.pagerAdapter.titles != null && this.pagerAdapter.titles.size() >= 1) {
                for (int i = 0; i < this.pagerAdapter.titles.size(); ++i) {
                    Fragment fragment = this.pagerAdapter.getCachedFragment(i);
                    if (fragment != null && fragment instanceof DelegateFragment) {
                        ((DelegateFragment) fragment).onFragmentResume();
                    }
                }
                return;
            }

        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Asks the CommentParams listener for this instance to refresh after a skin change, using
        // position 10 and no entity.
        EventBus.getDefault().post(new CommentParams(this.hashCode(), 10, (DynamicEntity) null, 0));
    }

    /**
     * Hides the placeholder and empty views, then binds the entity passed as current_comment, if
     * there is one. If the Parcelable has another type, the ClassCastException is reported with
     * the top fragment's class name, or a fixed message when there is none, and the page stays
     * unbound.
     */
    private void loadCurrentComment() {
        this.placeholderView = this.findViewById(R.id.jsh);
        this.placeholderView.setVisibility(View.GONE);
        this.emptyStateView = this.findViewById(R.id.dre);
        this.emptyStateView.setVisibility(View.GONE);

        try {
            DynamicEntity entity = getArguments() == null ? null : (DynamicEntity) getArguments().getParcelable("current_comment");
            if (entity != null) {
                this.bindDynamic(entity, null);
            }
        } catch (ClassCastException e) {
            AbsFrameworkFragment fragment = FragmentLauncher.getTopFragment();
            if (fragment == null) {
                ExceptionReporter.getInstance().report(11462606, "No last Fragment");
            } else {
                ExceptionReporter.getInstance().report(11462606, fragment.getClass().getName());
            }
        }

    }

    /**
     * Builds the views first so that handlers find the pager and the refresh layout, and registers
     * on EventBus only once. The skin receiver is created lazily, and its refreshSkin posts to the
     * main looper because updateCardTextColor changes views.
     */
    private void initEventsAndLoader() {
        initViews();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (this.momentsLoader == null) {
            this.momentsLoader = new SkinController(null) {
                @Override
                public void refreshSkin() {
                    (new Handler(Looper.getMainLooper())).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    DynamicDetailFragment.this.updateCardTextColor();
                                }
                            });
                }
            };
        }

        this.momentsLoader.registerReceiver();
    }

    /**
     * Finds the same placeholder and empty views again and hides them, and sets refresh to
     * pull-from-start only. A notification entity in the arguments switches to asynchronous
     * loading, which sets up the pager itself after parsing; otherwise the pager is set up at
     * once.
     */
    private void initViews() {
        this.viewPager = (ViewPager) this.findViewById(R.id.drf);
        this.stickyLayout = (StickyLayout) this.findViewById(R.id.fug);
        this.stickyLayout.setBackgroundColor(0);
        this.placeholderView = this.findViewById(R.id.jsh);
        this.placeholderView.setVisibility(View.GONE);
        this.refreshLayout = (PullToRefreshStickyLayout) this.findViewById(R.id.ije);
        this.refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.emptyStateView = this.findViewById(R.id.dre);
        this.emptyStateView.setVisibility(View.GONE);
        DynamicMsgNotifEntity entity = (DynamicMsgNotifEntity) getArguments().getParcelable("KEY_FROM_MSG_NOTIFY");
        if (entity != null) {
            loadFromNotify(entity, false);
        } else {
            setupPager();
        }
    }

    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);
        // Only a notification entity triggers work. loadFromNotify with isReload set rewrites the
        // arguments and pushes them to the existing child pages instead of building a new pager.
        DynamicMsgNotifEntity entity = (DynamicMsgNotifEntity) bundle.getParcelable("KEY_FROM_MSG_NOTIFY");
        if (entity != null) {
            loadFromNotify(entity, true);
        }
    }

    /**
     * Parses the notification into an entity on an io thread, then on the main thread fills the
     * arguments and builds or refreshes the pager. It then returns to an io thread to call
     * MsgCenterManager.hasMsg. A thrown error is only printed, so a failed parse leaves the page
     * without a pager.
     */
    private void loadFromNotify(final DynamicMsgNotifEntity msgEntity, final boolean isReload) {
        Observable.just("").observeOn(Schedulers.io()).map(new Func1<String, DynamicEntity>() {
            @Override
            public DynamicEntity call(String v) {
                return DynamicInfoParser.fromMsgNotif(msgEntity);
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<DynamicEntity, Object>() {
            @Override
            public Object call(DynamicEntity entity) {
                if (entity != null) {
                    String title = entity.title;
                    Bundle args = DynamicDetailFragment.this.getArguments();
                    // The media extras and the flags written here land in this fragment's own
                    // arguments, which TabPagerAdapter.getItem hands to the child page.
                    NavigationUtils.putDynamicMediaExtras(entity, args);
                    args.putBoolean("show_media_if_exist", true);
                    args.putInt("reply_count", entity.replyCount);
                    args.putString("entry_name", "");
                    args.putString("special_cover", entity.cover);
                    // Fills further detail keys into the same arguments Bundle, which is passed
                    // both as the target and as the source.
                    DynamicCommentFragment.buildDetailArguments(entity.moduleCode, DynamicDetailFragment.this, entity, 0, entity.hash, entity.special_child_name, title, args, true, args);

                    // On reload the children already exist and receive the updated Bundle through
                    // onNewBundle; on the first load the pager is built and its children are
                    // resumed if this fragment is still alive.
                    if (isReload) {
                        DynamicDetailFragment.this.notifyFragmentsNewBundle();
                    } else {
                        DynamicDetailFragment.this.setupPager();
                        if (DynamicDetailFragment.this.isAlive()) {
                            DynamicDetailFragment.this.resumeChildFragments();
                        }
                    }
                } else {
                    // A null entity shows a toast saying the post was deleted and closes the page
                    // after 1000ms, but only while the view still exists.
                    if (DynamicDetailFragment.this.getView() != null) {
                        DynamicDetailFragment.this.getView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DynamicDetailFragment.this.finish();
                            }
                        }, 1000L);
                    }

                    ToastUtils.showError(KGApplication.getContext(), "该动态已经被删除");
                }

                // Posted after both the success branch and the deleted branch.
                EventBus.getDefault().post(new CirclePageInfo(0, ""));
                return null;
            }
        }).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object result) {
                MsgCenterManager.hasMsg("musichubmsg", 0L);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Expects pagerAdapter to exist, so it is only reached on reloads after setupPager has run.
     * Pages not yet instantiated are skipped.
     */
    private void notifyFragmentsNewBundle() {
        for (int i = 0; i < this.pagerAdapter.titles.size(); ++i) {
            Fragment fragment = this.pagerAdapter.getCachedFragment(i);
            if (fragment != null && fragment instanceof DelegateFragment) {
                ((DelegateFragment) fragment).onNewBundle(this.getArguments());
            }
        }

    }

    /**
     * Builds a pager with one tab and keeps every page alive by setting the offscreen limit to the
     * tab count. It wires sticky scrolling to the title fade, styles the refresh header, then adds
     * the title card and the pager and refresh listeners.
     */
    private void setupPager() {
        ArrayList tabTitles = new ArrayList<>();
        tabTitles.add(MZTabEntity.createTab("", null, null));
        this.pagerAdapter = new TabPagerAdapter(this.getChildFragmentManager(), tabTitles);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOffscreenPageLimit(tabTitles.size());
        this.stickyLayout.setOnScrollListener(new StickyLayout.ScrollListener() {
            @Override
            public void onScrolled(int scrollY) {
                // Every scroll step is broadcast so other listeners know the detail page is
                // scrolling, before the card fade is updated.
                EventBus.getDefault().post(new DynamicScrollEvent(1));
                DynamicDetailFragment.this.updateTitleAlpha(scrollY);
            }
        });
        XCommonLoadingLayout loadingLayout = (XCommonLoadingLayout) this.refreshLayout.getHeaderLayout().findViewById(R.id.fbx);
        if (loadingLayout != null) {
            loadingLayout.setViewType(2);
            loadingLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.aus));
            loadingLayout.setViewSize(1);
        }

        addUserCardView();
        setListeners();
    }

    /**
     * Fades the title-bar user card in over one threshold's distance past the threshold, and swaps
     * it with the plain title. With an 80px threshold, scrollY 120 gives (120-80)/80 = 0.5,
     * scrollY 200 gives 1.5, which is clamped to 1, and scrollY 80 hides the card.
     */
    private void updateTitleAlpha(int scrollY) {
        // Before any bind there is no card content to show.
        if (TextUtils.isEmpty(this.dynamicId)) {
            return;
        }

        if (titleOverlayView == null && isCardShown) {
            return;
        }

        if (scrollY > DynamicDetailFragment.scrollThreshold) {
            float ratio = (float) (scrollY - DynamicDetailFragment.scrollThreshold) / (float) DynamicDetailFragment.scrollThreshold;
            float alpha = ratio > 1.0F ? 1.0F : ratio;
            this.titleOverlayView.setAlpha(alpha);
            this.titleOverlayView.setVisibility(View.VISIBLE);
            // 8 and 0 are View.GONE and View.VISIBLE, so the title text and the card are never
            // shown together.
            this.getTitleDelegate().setTitleVisibility(8);
        } else {
            this.titleOverlayView.setVisibility(View.GONE);
            this.getTitleDelegate().setTitleVisibility(0);
        }
    }

    private void setListeners() {
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // While a horizontal drag is in progress (state 1) the sticky layout ignores
                // vertical gestures, and they are allowed again when idle (0). The settling state
                // leaves the flag unchanged.
                if (state == 1) {
                    DynamicDetailFragment.this.stickyLayout.setBanVerticalEvent(true);
                } else if (state == 0) {
                    DynamicDetailFragment.this.stickyLayout.setBanVerticalEvent(false);
                }

            }
        });
        // Gives the sticky layout the scrolling view of the page at a position. It relies on that
        // page being instantiated and implementing ContentViewProvider.
        this.stickyLayout.setRecyclerViewObtainer(new StickyLayout.ScrollableViewObtainer() {
            @Override
            public View obtainScrollableView(int position) {
                Fragment fragment = DynamicDetailFragment.this.pagerAdapter.getCachedFragment(position);
                return ((ContentViewProvider) fragment).getContentView();
            }
        });
        this.refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyLayout>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyLayout> refreshView) {
                // Pull-down posts a type 1 refresh request; the matching type 2 event in
                // onEventMainThread(DynamicRefreshEvent) stops the spinner.
                EventBus.getDefault().post(new DynamicRefreshEvent(1));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyLayout> refreshView) {
            }
        });
    }

    /**
     * Closes the page when the posted text equals the bound post's user id; empty text and an
     * unbound page are ignored.
     */
    public void onEventMainThread(NamedTextHolder event) {
        if (event != null && !TextUtils.isEmpty(event.text)) {
            if (this.dynamicEntity != null && TextUtils.equals(this.dynamicEntity.userId, event.text)) {
                this.finish();
            }

        }
    }

    /**
     * Counts are matched against dynamicId, so they are ignored until bindDynamic has run. A match
     * updates replyCount and rebinds the same entity with the current follow manager.
     */
    public void onEventMainThread(CommentCountEvent event) {
        if (!TextUtils.isEmpty(event.getCommentId())) {
            if (TextUtils.equals(event.getCommentId(), this.dynamicId)) {
                if (this.dynamicEntity != null) {
                    this.dynamicEntity.replyCount = event.getCount();
                }

                this.bindDynamic(this.dynamicEntity, this.commentSource);
            }
        }
    }

    /**
     * A posted comment whose id equals the post id triggers a rebind of the current entity.
     */
    public void onEventMainThread(CommentPostedEvent event) {
        if (event.comment != null && TextUtils.equals(event.comment.id, dynamicId)) {
            bindDynamic(this.dynamicEntity, commentSource);
        }
    }

    public void onEventMainThread(DynamicRefreshEvent event) {
        // Type 2 marks a finished refresh; the type 1 posted by the pull listener is ignored here.
        if (event.getType() == 2) {
            PullToRefreshStickyLayout refreshView = this.refreshLayout;
            if (refreshView != null) {
                refreshView.onRefreshComplete();
            }

        }
    }

    /**
     * Handles requests from the child page and from this fragment itself. The hashCode check drops
     * events meant for other detail instances.
     */
    public void onEventMainThread(CommentParams params) {
        if (this.hashCode() != params.getSourceType()) {
            return;
        }
        switch (params.getPosition()) {
            case 1:
                // Position 1 delivers the entity and follow manager that the child page loaded.
                bindDynamic(params.getEntity(), params.getListener());
                break;
            case 2:
                // Position 2 rebroadcasts the count under this post's id. This fragment receives
                // that CommentCountEvent itself, which updates replyCount and rebinds the header.
                EventBus.getDefault().post(new CommentCountEvent(this.dynamicId, params.getMode()));
                break;
            case 4:
                // Position 4 applies the like mode and broadcasts it as a LikeStateEvent for this
                // post.
                this.setSpecialState(params.getMode());
                EventBus.getDefault().post(new LikeStateEvent(this.dynamicId, params.getMode(), false));
                break;
            case 5:
                if (this.viewPager != null) {
                    this.viewPager.setCurrentItem(0);
                }
                break;
            case 9:
                // Position 9 shows the empty container and the header placeholder. When
                // KEY_HIDE_HEADER is set, the header reveal animation starts 300ms later.
                View placeholder = this.placeholderView;
                View emptyContainer = this.emptyStateView;
                if (emptyContainer != null) {
                    emptyContainer.setVisibility(View.VISIBLE);
                }
                if (placeholder != null) {
                    placeholder.setVisibility(View.VISIBLE);
                    if (getArguments() != null && getArguments().getBoolean("KEY_HIDE_HEADER", false)) {
                        placeholder.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MusicCircleHelper.animateHeaderReveal(stickyLayout);
                            }
                        }, 300L);
                    }
                }
                break;
            case 11:
                // Position 11 shows the blocking overlay for mode 1 and hides it for any other
                // mode.
                if (params.getMode() == 1) {
                    this.showTouchOverlay();
                } else {
                    this.hideTouchOverlay();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a full overlay that consumes every touch, so nothing beneath it receives gestures.
     * Each ACTION_DOWN posts position 12 for this instance. Data collection failures are swallowed
     * before the event is posted.
     */
    public void showTouchOverlay() {
        View overlay = this.findViewById(R.id.ijf);
        overlay.setVisibility(View.VISIBLE);
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    DataCollector.getInstance().onTouch(view, event);
                } catch (Throwable e) {
                    // 数据采集失败不影响触摸处理
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    EventBus.getDefault().post(new CommentParams(DynamicDetailFragment.this.hashCode(), 12, (DynamicEntity) null, 0));
                }

                return true;
            }
        });
    }

    public void hideTouchOverlay() {
        View overlay = this.findViewById(R.id.ijf);
        overlay.setVisibility(View.GONE);
    }

    /**
     * The presenter is created once. Later binds only swap in the current follow manager, so the
     * listeners below stay bound to the first instance.
     */
    private void initCommentPresenter() {
        if (this.commentPresenter != null) {
            this.commentPresenter.setCommentManager(this.commentSource);
        } else {
            this.commentPresenter = new DynamicAdapter(this);
            this.commentPresenter.setPageTitle("");
            this.commentPresenter.setCommentManager(this.commentSource);
            this.commentPresenter.setListener(new DynamicListAdapter.DynamicListCallback() {
                @Override
                public <T extends CommentEntityWithMusicInfo> void onLikeChanged(View v, T comment, boolean isLike) {
                    // Like changes in the header are reported as position 13 for this instance.
                    EventBus.getDefault().post(new CommentParams(DynamicDetailFragment.this.hashCode(), 13, (DynamicEntity) null, 0));
                }

                @Override
                public ListView getListView() {
                    // No list is exposed; the presenter renders into the placeholder instead.
                    return null;
                }

                @Override
                public void setHeaderVisible(boolean isVisible) {
                }

                @Override
                public <T extends CommentEntityWithMusicInfo> void onItemActionClick(View v, T comment) {
                }
            });
            this.commentPresenter.setFollowClickListener(new CommentUtils.FollowClickListener() {
                @Override
                public void onFollowClick(View view, CommentEntity comment) {
                    // Header follow clicks go through the same onFollowClick path as the title
                    // card and also report an extra statistic carrying the user id.
                    DynamicDetailFragment.this.onFollowClick(view, comment);
                    StatisticsReporter.report(StatEventFactory.create("", DynamicDetailFragment.this.getSourcePath(), String.valueOf(comment.userId)));
                }
            });
            this.commentPresenter.setActionListener(new DynamicListAdapter.RetweetActionListener() {
                @Override
                public void onExpand() {
                }

                @Override
                public void onCollapse() {

                }

                @Override
                public void onVideoClick(VideoBean videoBean, View contentContainer, int position) {

                    // The player is built on the first video click, sized to the clicked
                    // container.
                    if (momentsPlayerView == null) {
                        initMediaWidget(contentContainer.getMeasuredWidth(), contentContainer.getMeasuredHeight());
                    }
                    // The video is sized to the container's measured size before play, so the
                    // player fills the slot the header rendered.
                    videoBean.width = contentContainer.getMeasuredWidth();
                    videoBean.height = contentContainer.getMeasuredHeight();
                    momentsPlayerView.play(videoBean, (ViewGroup) contentContainer);
                    mediaWidget.onPlayStarted();

                    // Media click statistics are only reported once an entity is bound.
                    if (dynamicEntity != null) {
                        EasyTraceTask event = new EasyTraceTask(EasyTraceEvent.DYNAMIC_DETAIL_MEDIA_CLICK);
                        event.setSty("");
                        event.setFt("动态详情-媒体");
                        event.setSvar1(getArguments().getString("api_title"));
                        event.setSvar2(dynamicEntity.buildFormatedBIData());
                        event.setAbsSvar3(getArguments().getString("tab_name"));
                        event.setIvar3(MusicCircleHelper.isNotUserCenterPage(DynamicDetailFragment.this) ? "" : "");

                        StatisticsReporter.report(event);

                    }
                }
            });
        }
    }

    /**
     * Drops the media widget and both player references so a later video click recreates them, and
     * releases the video presenter.
     */
    public void onEventMainThread(DynamicClearEvent event) {
        if (this.mediaWidget != null) {
            this.mediaWidget.release();
            this.mediaWidget = null;
            if (this.momentsPlayerView != null) {

                this.momentsPlayerView = null;
            }
        }
        if (this.videoPlayerHelper != null) {

            this.videoPlayerHelper.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The video presenter gets the key first; default handling runs only if it does not
        // consume the key.
        if (this.videoPlayerHelper != null && this.videoPlayerHelper.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds one VideoFeedItemView that serves as both the media widget and the player view, and
     * attaches it over the root view and the sticky layout. It creates the presenter with
     * auto-play on; the presenter is cast to MvQualityHost for that call.
     */
    private void initMediaWidget(int width, int height) {

        this.mediaWidget = new VideoFeedItemView(this, width, height);
        this.momentsPlayerView = this.mediaWidget;

        this.momentsPlayerView.attach((ViewGroup) this.getView(), stickyLayout);

        this.videoPlayerHelper = new MomentVideoPresenter(new MyMomentsTab(this), this.mediaWidget);

        ((MvQualityHost) this.videoPlayerHelper).setAutoPlay(true);

        this.mediaWidget.setCallback(new MomentsVideoEvents.Callback() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
            }

            @Override
            public void onEnterFullScreen() {

                DynamicDetailFragment fragment = DynamicDetailFragment.this;
                // Full screen tells the delegate to switch into player full screen, and sliding
                // stays disabled both on entering and on leaving.
                fragment.getDelegate().setPlayerFullScreen(true);
                fragment.getDelegate().setSlidingEnabled(false);
            }

            @Override
            public void onExitFullScreen() {

                DynamicDetailFragment fragment = DynamicDetailFragment.this;
                fragment.getDelegate().setPlayerFullScreen(false);
                fragment.getDelegate().setSlidingEnabled(false);
            }

            @Override
            public void onPlayStart() {
            }

            @Override
            public void onPlayEnd() {
            }
        });
    }

    /**
     * Parses the post's user id. If it is the signed-in user's own id, the own user center opens
     * with the pendant info; otherwise the user center is started with the post's user fields and
     * a source type derived from the bound entity with 31. A null entity does nothing.
     */
    private void openUserCenter(DynamicEntity entity) {
        if (entity == null) {
            return;
        } else {
            long userId = NumberParser2.parseLong(entity.userId);
            if (UserPrefs.getValidUserId() == userId) {
                PendantUtils.openUserCenter("", PendantUtils.getCommentPendant(entity));
            } else {
                CommentAvatarLoader.startUserCenter(this, userId, entity.userName, entity.userPic, entity.getVipType(), entity.getAuthInfo(), entity, MusicCircleUtils.getSourceType(dynamicEntity, 31));
            }
        }
    }

    /**
     * Stores the entity, renders it as the header through the presenter, and, when the title card
     * exists, fills the card with avatar, name, special name, follow button and click handlers.
     * Calls made before onViewCreated has found placeholderView, or with a null entity, are
     * ignored.
     */
    public void bindDynamic(DynamicEntity entity, CommentFollowManager followManager) {
        if (this.placeholderView == null) {
            return;
        } else if (entity == null) {
            return;
        } else {
            this.dynamicEntity = entity;
            // A null manager keeps the previous one, which lets event handlers rebind without
            // knowing it.
            if (followManager != null) {
                this.commentSource = followManager;
            }

            if (this.dynamicEntity.specialState != null) {
                // specialState is a string and is parsed to an int before it is applied.
                this.setSpecialState(NumberParser2.parseInt(this.dynamicEntity.specialState));
            }

            this.dynamicEntity.commentsNum = this.commentCount;
            this.initCommentPresenter();
            // Converts the entity into adapter items and renders position 0 with placeholderView
            // passed as the existing view, so the header updates in place.
            commentPresenter.setData(DynamicEntityHelper.toItems(entity));
            commentPresenter.getView(0, placeholderView, (FrameLayout) this.getView());
            this.dynamicId = entity.id;
            // The card is added later, in setupPager, so the first bind from loadCurrentComment
            // stops here after rendering the header.
            if (this.titleOverlayView == null) {
                return;
            } else {
                ImageView avatarView = (ImageView) this.titleOverlayView.findViewById(R.id.mk8);
                // The presenter's placeholder drawable shows until Glide loads the avatar.
                Drawable drawable = commentPresenter.getPlaceholder();
                if (drawable != null) {
                    avatarView.setImageDrawable(drawable);
                }

                Glide.with(this).load(entity.userPic).into(avatarView);

                try {
                    // A userId that is not a number throws NumberFormatException, which is caught
                    // so binding continues.
                    DataCollector.getViewTagger().bindUserId(avatarView, Long.parseLong(entity.userId));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TextView textView = (TextView) titleOverlayView.findViewById(R.id.mk9);
                textView.setText(entity.userName);

                // The special name row is hidden when the entity has no special info or its
                // display name is empty.
                String special_child_name = entity.getSpecialInfoEntity() == null ? null : entity.getSpecialInfoEntity().getDisplayName();
                if (TextUtils.isEmpty(special_child_name)) {
                    this.titleOverlayView.findViewById(R.id.i3z).setVisibility(View.GONE);
                } else {
                    this.titleOverlayView.findViewById(R.id.i3z).setVisibility(View.VISIBLE);
                    ((TextView) this.titleOverlayView.findViewById(R.id.i3z)).setText(special_child_name);
                }
                // Avatar and name share one handler body: it reports entry to the user center with
                // the current entity's BI data, then opens the user center.
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onClick(v);
                        } catch (Throwable e) {
                            // 数据采集失败不影响点击处理
                        }
                        StatisticsReporter.report(
                                new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.DYNAMIC_ENTER_USER_CENTER)
                                        .setSvar1("")
                                        .setFt("主页-进入个人中心")
                                        .setSvar2(DynamicDetailFragment.this.dynamicEntity.buildFormatedBIData())
                                        .setAbsSvar3(DynamicDetailFragment.this.getArguments().getString("tab_name"))
                                        .setFo(DynamicDetailFragment.this.sourceFo));
                        DynamicDetailFragment.this.openUserCenter(DynamicDetailFragment.this.dynamicEntity);
                    }
                });

                View userNameTv = this.titleOverlayView.findViewById(R.id.mk9);
                userNameTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onClick(v);
                        } catch (Throwable e) {
                            // 数据采集失败不影响点击处理
                        }
                        StatisticsReporter.report(
                                new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.DYNAMIC_ENTER_USER_CENTER)
                                        .setSvar1("")
                                        .setFt("主页-进入个人中心")
                                        .setSvar2(DynamicDetailFragment.this.dynamicEntity.buildFormatedBIData())
                                        .setAbsSvar3(DynamicDetailFragment.this.getArguments().getString("tab_name"))
                                        .setFo(DynamicDetailFragment.this.sourceFo));
                        DynamicDetailFragment.this.openUserCenter(DynamicDetailFragment.this.dynamicEntity);
                    }
                });
                View overlay = this.titleOverlayView;
                // Binds the follow button in the card. The unfollow button is hidden when the
                // entity's hideUnfollowButton is 1.
                CommentUtils.bindFollowButtonImpl(entity, overlay, this.getArguments()
                                .getString("cmt_code_generator"), followManager,
                        new CommentUtils.FollowClickListener() {
                            @Override
                            public void onFollowClick(View view, CommentEntity comment) {
                                DynamicDetailFragment.this.onFollowClick(view, comment);
                            }
                        }, dynamicEntity != null && dynamicEntity.hideUnfollowButton == 1, true);
                TransableFrameLayout transableLayout = (TransableFrameLayout) this.titleOverlayView.findViewById(R.id.fmd);
                // The card's inner layout is pinned to full alpha, so only titleOverlayView's own
                // alpha controls the fade.
                transableLayout.setForceOriginAlpha(true);
                transableLayout.setDisableSetupAlpha(false);
                transableLayout.setAlpha(1.0F);
                // The card is shown right after binding; the next scroll callback hides it again
                // if scrollY is at or below the threshold.
                this.titleOverlayView.setVisibility(View.VISIBLE);
                this.isCardShown = true;

            }
        }
    }

    /**
     * Reads the follow count for the user from the follow manager, so commentSource must be set.
     */
    public boolean isFollowedUser(String userId) {
        return DynamicActionUtils.isFollowStatus(this.commentSource.getFollowCount(userId));
    }

    /**
     * Reports the follow click with a follow or unfollow label chosen from the current state,
     * before any checks, so clicks by signed-out users are still counted. It then asks the child
     * page to follow through position 6, only for a signed-in user and only when the comment is a
     * DynamicEntity.
     */
    public void onFollowClick(View view, CommentEntity comment) {
        EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.DYNAMIC_DETAIL_FOLLOW_CLICK);
        task.setSvar2(comment.buildFormatedBIData());
        if (DynamicActionUtils.isFollowStatus(this.commentSource.getFollowCount(comment.userId))) {
            task.setSvar1("");
        } else {
            task.setSvar1("");
        }
        task.setFt("动态详情-关注按钮");
        task.setAbsSvar3(this.getArguments().getString("tab_name"));
        task.setIvar3(MusicCircleHelper.isNotUserCenterPage(this) ? "" : "");
        task.setFo(this.sourceFo);
        StatisticsReporter.report(task);
        if (!UserPrefs.hasValidUser()) {
            return;
        } else if (!(comment instanceof DynamicEntity)) {
            return;
        } else {
            DynamicEntity dynamic = (DynamicEntity) comment;
            EventBus.getDefault()
                    .post(new CommentParams(this.hashCode(), 6, dynamic, 0));
            DynamicStatManager.getInstance().getDefaultStat().recordStatisticsEvent(dynamic, task);
        }

    }

    public void onEventMainThread(DynamicDeleteEvent event) {
        // Closes the page when the deleted post's chash matches the bound entity's.
        if (this.dynamicEntity != null && TextUtils.equals(event.chash, this.dynamicEntity.chash)) {
            this.finish();
        }
    }

    /**
     * A user action rebinds the current entity so that follow state and the card refresh; nothing
     * happens without both an entity and a follow manager.
     */
    public void onEventMainThread(ActionRecord event) {
        if (this.dynamicEntity == null) {
            return;
        } else {
            CommentFollowManager followManager = this.commentSource;
            if (followManager == null) {
                return;
            } else {
                this.bindDynamic(this.dynamicEntity, followManager);
            }
        }
    }

    /**
     * Shows the singing mini bar only when the post carries a singing work whose parsed opus id
     * equals the opus the global player currently holds.
     */
    @Override
    public boolean hasKtvMiniBar() {
        GlobalPlayDelegate playDelegate = CommentCheckHelper.getGlobalPlayDelegate(this);
        CommentEntity comment = this.dynamicEntity;
        if (comment == null) {
            // Before any bind, the entity passed in the arguments is checked instead.
            comment = (CommentEntity) getArguments().getParcelable("current_comment");
        }
        if (comment != null && comment.getCmtKtvOpusEntity() != null && playDelegate != null) {
            KtvGenericOpus currentOpus = playDelegate.getCurrentOpus();
            if (currentOpus != null) {
                long opusId = NumberParser2.parseLong(comment.getCmtKtvOpusEntity().getOpusId());
                if (currentOpus.getKtvOpusId() == opusId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onLayerChange() {
        return false;
    }


    /**
     * Pager adapter for the detail tabs; only position 0 has a page. It remembers the tag of each
     * instantiated page so the fragment can find it again.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Position to fragment tag, filled in instantiateItem; getCachedFragment reads it.
         */
        private SparseArray<String> fragmentTags;
        private ArrayList<CharSequence> titles;

        {
            this.fragmentTags = new SparseArray<String>();
        }

        public TabPagerAdapter(FragmentManager manager, ArrayList<CharSequence> titles) {
            super(manager);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // The child gets this fragment's own arguments Bundle; a new empty Bundle is used only
            // when there are none.
            Bundle arguments = DynamicDetailFragment.this.getArguments();
            if (arguments == null) {
                arguments = new Bundle();
            }

            DynamicCommentFragment fragment = null;
            if (position == 0) {
                fragment = (DynamicCommentFragment) Fragment.instantiate(DynamicDetailFragment.this.getContext(), DynamicCommentFragment.class.getName(), arguments);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return this.titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records the tag of each page as it is created or reattached, so getCachedFragment
            // can find it through the child fragment manager.
            Object item = super.instantiateItem(container, position);
            if (item instanceof Fragment) {
                String tag = ((Fragment) item).getTag();
                this.fragmentTags.put(position, tag);
            }

            return item;
        }

        /**
         * Returns null for a position that has not been instantiated yet, which callers treat as
         * "skip".
         */
        public Fragment getCachedFragment(int position) {
            String tag = this.fragmentTags.get(position);
            return TextUtils.isEmpty(tag) ? null : DynamicDetailFragment.this.getChildFragmentManager().findFragmentByTag(tag);
        }
    }

    /**
     * Tells the host frame that this page has no menu, no playing bar and no open menu.
     */
    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean isMenuOpen() {
        return false;
    }

    public void setSpecialState(int mode) {

    }

    /**
     * Adds the title-bar user card once. It is inserted into the RelativeLayout holding the back
     * view, vertically centred to the right of R.id.z3, colored for the current skin and kept
     * hidden until bindDynamic shows it. If that parent is not a RelativeLayout, no card is added
     * and later binds stop after rendering the header.
     */
    private void addUserCardView() {
        if (titleOverlayView != null) {
            return;
        }
        View postDetailBackTv = findViewById(R.id.zp);
        ViewParent parent = postDetailBackTv.getParent();
        if (parent == null || !(parent instanceof RelativeLayout)) {
            return;
        }


        titleOverlayView = LayoutInflater.from(getContext()).inflate(R.layout.cph, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.z3);

        titleOverlayView.setLayoutParams(layoutParams);
        // The back view is brought to the front before the full-width card is added.
        parent.bringChildToFront(postDetailBackTv);
        ((RelativeLayout) parent).addView(titleOverlayView);

        updateCardTextColor();

        titleOverlayView.setVisibility(View.GONE);
    }

    /**
     * Sets both name colors from the skin: the title primary color on solid-color skins and white
     * otherwise. It does nothing before the card exists.
     */
    public void updateCardTextColor() {
        if (titleOverlayView == null) {
            return;
        }
        TextView userNameTv = (TextView) titleOverlayView.findViewById(R.id.mk9);
        TextView specialNameTv = (TextView) titleOverlayView.findViewById(R.id.i3z);

        if (SkinUtils.isSolidColorSkin()) {
            userNameTv.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
            specialNameTv.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        } else {
            int color = Color.WHITE;
            userNameTv.setTextColor(color);
            specialNameTv.setTextColor(color);
        }
    }

    /**
     * When a singing-related event arrives, this handler and the three below re-render header item
     * 0 into placeholderView with R.id.ijc as parent. They do nothing before the presenter exists.
     */
    public void onEventMainThread(whichSort event) {
        if (event == null) {
            return;
        }
        if (this.commentPresenter != null) {
            commentPresenter.getView(0, placeholderView, (LinearLayout) this.findViewById(R.id.ijc));
        }
    }

    public void onEventMainThread(OpusTypeHolder event) {
        if (event == null) {
            return;
        }
        if (this.commentPresenter != null) {
            commentPresenter.getView(0, placeholderView, (LinearLayout) this.findViewById(R.id.ijc));
        }
    }

    public void onEventMainThread(OpusChangedEvent event) {
        if (event == null) {
            return;
        }
        if (this.commentPresenter != null) {
            commentPresenter.getView(0, placeholderView, (LinearLayout) this.findViewById(R.id.ijc));
        }
    }

    public void onEventMainThread(RequestPacket event) {
        if (event == null) {
            return;
        }
        if (this.commentPresenter != null) {
            commentPresenter.getView(0, placeholderView, (LinearLayout) this.findViewById(R.id.ijc));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Returning to portrait leaves player full screen and keeps sliding disabled, whatever the
        // player reported.
        if (newConfig.orientation ==  Configuration.ORIENTATION_PORTRAIT
                && this.getDelegate() != null) {
            this.getDelegate().setSlidingEnabled(false);
            this.getDelegate().setPlayerFullScreen(false);
        }
        // Only devices that support landscape pass the configuration change on to the media
        // widget.
        if(!DisplayUtils.supportsLandscape()){
            return;
        }
        if (null != this.mediaWidget) {
            this.mediaWidget.onConfigurationChanged(newConfig);
        }
    }
}
