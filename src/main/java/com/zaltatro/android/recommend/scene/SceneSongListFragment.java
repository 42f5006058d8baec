/*
 * Shows one scene playlist: a collapsing header with cover, blurred backdrop and marquee title, a
 * song list, and a row of related playlists below the songs. readArguments fills the shared
 * fields, initViews builds the header, list and scroll behaviour, and refreshData runs loadSongs,
 * which fetches on an IO thread (from a per-playlist cache or the detail protocol) and renders on
 * the main thread. The last loaded model is kept in sceneCacheModel, so blacklist broadcasts and
 * PositionInfo events can re-filter it without a new request. Song and related-playlist exposures
 * are reported as the list scrolls, and the collected song ids are sent through
 * AiRecReportProtocol in onDestroy when any were seen.
 */
package com.zaltatro.android.recommend.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.personalfm.exclusive.ExclusiveSongFilter;
import com.zaltatro.android.app.player.runmode.common.CustomFontTextView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.ExtraInfo;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.SongListCallbacks;
import com.zaltatro.android.common.uikit.songlist.UIKitSongListView;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.mymusic.personalfm.PositionInfo;
import com.zaltatro.android.mymusic.playlist.airec.protocol.AiRecReportProtocol;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialSwitchLayout;
import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;
import com.zaltatro.android.recommend.scene.protocol.SceneDetailProtocol;
import com.zaltatro.android.recommend.scene.protocol.ScenePlayListCacheHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.recommend.ScenePlaylistPicker;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EditTextUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.CommRoundCornerTextView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.glide.BlurTransformation;
import com.zaltatro.glide.MaskColorTransformation;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.ktv.android.model.KtvEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 914431741)
public class SceneSongListFragment extends DelegateFragment implements View.OnClickListener {


    private final String uniqueTag = String.valueOf(this.hashCode());

    /**
     * Parent of the three state views; showStateView makes it visible, and hideStateView hides it
     * only once all three state views are hidden.
     */
    private View stateContainer;

    /**
     * State view that loadSongs shows first; a non-empty result hides it again through
     * hideStateView.
     */
    View songListContainer;

    /**
     * Shown when a load or re-filter yields null or throws; its click goes through handleClick and
     * retries refreshData.
     */
    View errorView;

    /**
     * Found inside headerContainer rather than the fragment root, so it sits in the list footer
     * area when a playlist has no songs.
     */
    View emptyView;

    /**
     * Outer scroller whose Y position drives the header cross-fade, the title switch and the
     * list's data range.
     */
    KtvScrollableLayout scrollableLayout;

    View headerContainer;

    View headerBackground;


    CustomFontTextView countText;

    /**
     * Faded out as the header collapses, while blurBackground fades in by the same fraction.
     */
    View titleOverlay;

    ImageView coverImage;

    ImageView blurBackground;

    TextView nameText;

    TextView subtitleText;

    /**
     * Most methods read its id or titleCn without a null check, so the arguments must carry a
     * playlist.
     */
    ScenePlaylist scenePlaylist;

    /**
     * Passed as the tag of song exposure events; an empty value falls back to a fixed label.
     */
    String exposeId;

    /**
     * Built in readArguments from the caller identifier and the playlist title; every song gets it
     * as its source page, and it is also the page field of exposure reports.
     */
    String statPageKey;

    /**
     * Handed to each related-playlist item holder.
     */
    String pageTag = "";
    /**
     * Song ids collected from every exposure batch during the fragment's life, reported together
     * in onDestroy.
     */
    ArrayList<Long> exposedSongIds = new ArrayList<>();

    private View footerView;

    /**
     * Guards addFooterView so a second initViews run from onNewBundle does not attach the count
     * footer twice.
     */
    boolean footerAdded;


    BroadcastReceiver metaChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.zaltatro.android.music.metachanged":
                    break;
            }
        }

    };

    /**
     * Registered in onActivityCreated; on the blacklist action it re-filters the songs already
     * loaded instead of reloading them.
     */
    private BroadcastReceiver blackListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.android.rec_black_list".equals(intent.getAction())) {
                refreshFilteredSongs();
            }
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cbh, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are read before the views are built because header binding reads
        // scenePlaylist, and data is loaded only after that because the load callbacks touch
        // songListView and the state views.
        super.onActivityCreated(savedInstanceState);
        readArguments(getArguments());
        initViews();
        refreshData();
        safeRegistEventBus();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.rec_black_list");
        safeRegistBroadcast(blackListReceiver, filter);

        if (songListView != null) {
            songListView.setEditable();
        }
        // Makes the first successful load post setEditable on the list; onSongsLoaded clears it
        // afterwards.
        pendingScrollToTop = true;

    }

    @Override
    public void onNewBundle(Bundle arguments) {
        super.onNewBundle(arguments);
        readArguments(arguments);
        initViews();
        refreshData();
        if (songListView != null) {
            songListView.setEditable();
        }
        pendingScrollToTop = true;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Also updates statPageKey and pageTag, which later song binding and reports depend on, so it
     * must run before loadSongs.
     */
    void readArguments(Bundle bundle) {
        scenePlaylist = bundle.getParcelable("BUNDLE_KEY_SCENE_LIST");
        exposeId = bundle.getString("BUNDLE_KEY_EXPOSE_R");

        // The identifier comes from the fragment's own arguments, not from the bundle passed in,
        // and an empty one becomes the empty string.
        Bundle arguments = getArguments();
        String identifier = arguments.getString("key_identifier");
        if (TextUtils.isEmpty(identifier)) {
            identifier = "";
        }
        // For example, identifier "home" and title "T" give "home/" + label + "/T"; a null
        // playlist leaves the title part empty.
        statPageKey = identifier + "/主题歌单/" + (scenePlaylist == null ? "" : scenePlaylist.titleCn);
        pageTag = "主题歌单/" + (scenePlaylist == null ? "" : scenePlaylist.titleCn);

        // Opening the page raises this playlist's picker score by 10, while each related-playlist
        // exposure in reportPlaylistExposure adds only 1.
        ScenePlaylistPicker.getInstance().updateScores(scenePlaylist.id, 10);
    }

    /**
     * Tags each non-null song with this page's source data and an ExtraInfo that points back at
     * scenePlaylist, so later playback can be traced to this page; null entries are skipped.
     */
    void bindMusicInfo(Collection<KGMusic> musicList) {
        for (KGMusic music : musicList) {
            if (music != null) {
                music.setSourcePage(statPageKey);
                music.sourceFlag = 1025;
                music.setSourceType(22);

                ExtraInfo extraInfo = new ExtraInfo();
                extraInfo.scenePlaylist = scenePlaylist;
                music.setExtraInfo(extraInfo);
                music.setSourcePath(statPageKey, this);
                // The display name prefers the alias, then the song name; when both are empty the
                // existing display name is kept.
                if (!TextUtils.isEmpty(music.getAlias())) {
                    music.setDisplayName(music.getAlias());
                } else if (!TextUtils.isEmpty(music.getSongName())) {
                    music.setDisplayName(music.getSongName());
                }
            }
        }
    }

    /**
     * Returns true only when the activity is alive and not on a mobile network. On mobile it shows
     * a confirm dialog and returns false, so the caller stops, and the callback runs only if the
     * user confirms.
     */
    private boolean checkMobileNetwork(final Action1 callback) {
        FragmentActivity activity = getActivity();
        if (!DisplayUtils.isActivityAlive(activity)) {
            return false;
        }

        if (DisplayUtils.isMobileNetwork(activity)) {
            DisplayUtils.showConfirmDialog(activity, "继续浏览", new View.OnClickListener() {
                public void onContinueBrowse(View v) {
                    callback.call(null);
                }

                @Override
                public void onClick(View view) {
                    try {
                        // Tracking failures are swallowed so the confirm action still runs.
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {
                        // click tracking must never break the click itself
                    }
                    onContinueBrowse(view);
                }
            });
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
            // click tracking must never break the click itself
        }
        handleClick(v);
    }

    void refreshData() {
        loadSongs();
    }

    /**
     * Shows the loading state view, then resolves songs on an IO thread in two map steps (fetch or
     * cache, then exclusive filtering) and renders on the main thread. A null model from the first
     * step makes the second step throw when it reads kgMusics, which lands in the error callback.
     */
    void loadSongs() {
        showStateView(songListContainer);
        Observable.just(scenePlaylist.id)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, ScenePlayListCacheHelper.SceneCacheModel>() {
                    @Override
                    public ScenePlayListCacheHelper.SceneCacheModel call(Integer id) {
                        // A cache hit skips both the network request and the mobile-network check.
                        ScenePlayListCacheHelper.SceneCacheModel cacheModel = ScenePlayListCacheHelper.getCache(scenePlaylist.id);
                        if (cacheModel == null) {
                            // Once the user has confirmed mobile data, later loads skip the
                            // dialog; otherwise a mobile network makes this pass return null and
                            // relies on the dialog callback to start a new load.
                            if (mobileNetworkConfirmed || checkMobileNetwork(new Action1() {
                                @Override
                                public void call(Object o) {
                                    // Set before reloading so the second pass gets past the mobile
                                    // check.
                                    mobileNetworkConfirmed = true;
                                    loadSongs();
                                }
                            })) {
                                SceneDetailProtocol protocol = new SceneDetailProtocol();
                                SceneDetailProtocol.SceneDetailResponse response = protocol.requestDetail(
                                        SceneSongListFragment.this, scenePlaylist.id, statPageKey);

                                ArrayList<KGMusic> kgMusics = (ArrayList<KGMusic>) response.songs;
                                // Any status other than 1 is treated as a failure and nothing is
                                // cached.
                                if (response.status != 1) {
                                    return null;
                                }
                                cacheModel = new ScenePlayListCacheHelper.SceneCacheModel((ArrayList<KGMusic>) response.songs, response.message);
                                // Only successful responses are cached, keyed by playlist id.
                                ScenePlayListCacheHelper.putCache(scenePlaylist.id, cacheModel);
                            } else {
                                return null;
                            }
                        }
                        // Runs on cache hits too, so songs from the cache also carry this page's
                        // current source data.
                        bindMusicInfo(cacheModel.kgMusics);
                        return cacheModel;
                    }
                })
                .map(new Func1<ScenePlayListCacheHelper.SceneCacheModel, ArrayList<KGMusic>>() {
                    @Override
                    public ArrayList<KGMusic> call(ScenePlayListCacheHelper.SceneCacheModel cacheModel) {
                        ArrayList<KGMusic> kgMusics = cacheModel.kgMusics;
                        if (kgMusics != null && kgMusics.size() > 0) {
                            // Removes the songs that ExclusiveSongFilter returns from the model's
                            // own list, then stores the model back so the cache holds the filtered
                            // list.
                            kgMusics.removeAll(ExclusiveSongFilter.filterMusic(kgMusics));
                            ScenePlayListCacheHelper.putCache(scenePlaylist.id, cacheModel);
                        }
                        // Kept for refreshFilteredSongs, which re-filters this model without
                        // another request.
                        sceneCacheModel = cacheModel;
                        return kgMusics;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<KGMusic>>() {
                    @Override
                    public void call(ArrayList<KGMusic> kgMusics) {
                        onSongsLoaded(kgMusics);
                    }

                    public void onSongsLoaded(ArrayList<KGMusic> kgMusics) {
                        // Three outcomes: a non-empty list is shown with its count, a null list
                        // shows the error view, and an empty list shows the empty view.
                        if (kgMusics != null && kgMusics.size() > 0) {
                            // Data is set before updateSongCount because the footer text reads the
                            // size from songListView.getData().
                            songListView.setData(kgMusics);
                            songListView.setVisibility(View.VISIBLE);
                            countText.setText("" + kgMusics.size());
                            hideStateView(songListContainer);
                            updateSongCount();

                            // Only the first successful load after opening or after new arguments
                            // posts setEditable; later reloads skip it.
                            if (pendingScrollToTop) {
                                songListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        songListView.setEditable();
                                    }
                                });
                            }
                            pendingScrollToTop = false;
                        } else if (kgMusics == null) {
                            songListView.setVisibility(View.GONE);
                            countText.setText("");
                            showStateView(errorView);
                        } else {
                            countText.setText("");
                            songListView.setVisibility(View.VISIBLE);
                            // The count footer is hidden so no count line appears next to the
                            // empty message.
                            footerView.setVisibility(View.GONE);
                            showStateView(emptyView);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onLoadError(throwable);
                    }

                    // Any exception from either map step ends here, including the one from a null
                    // model.
                    public void onLoadError(Throwable throwable) {
                        songListView.setVisibility(View.GONE);
                        showStateView(errorView);
                    }
                });
    }

    boolean pendingScrollToTop;

    /**
     * Written from the dialog's click callback and read inside the IO-thread map, hence volatile.
     */
    volatile boolean mobileNetworkConfirmed;

    /**
     * Re-applies ExclusiveSongFilter to the songs already held in sceneCacheModel and redraws the
     * list; it does nothing before a load has produced a non-empty list.
     */
    void refreshFilteredSongs() {
        // Copied to a local so that a reload replacing the field during this pass does not change
        // which model is filtered.
        final ScenePlayListCacheHelper.SceneCacheModel cacheModel = sceneCacheModel;
        if (cacheModel == null || cacheModel.kgMusics == null || cacheModel.kgMusics.size() == 0) {
            return;
        }
        Observable.just(cacheModel)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ScenePlayListCacheHelper.SceneCacheModel, ArrayList<KGMusic>>() {
                    @Override
                    public ArrayList<KGMusic> call(ScenePlayListCacheHelper.SceneCacheModel model) {
                        ArrayList<KGMusic> kgMusics = model.kgMusics;
                        if (kgMusics != null && kgMusics.size() > 0) {
                            kgMusics.removeAll(ExclusiveSongFilter.filterMusic(kgMusics));
                            // The filtered model is written back under the current playlist id so
                            // a later cache hit sees the same reduced list.
                            ScenePlayListCacheHelper.putCache(scenePlaylist.id, model);
                        }
                        return kgMusics;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<KGMusic>>() {
                    @Override
                    public void call(ArrayList<KGMusic> kgMusics) {
                        onFilteredSongs(kgMusics);
                    }

                    public void onFilteredSongs(ArrayList<KGMusic> kgMusics) {
                        // Mirrors onSongsLoaded, except that a non-empty result does not touch the
                        // list's visibility or the pending setEditable.
                        if (kgMusics != null && kgMusics.size() > 0) {
                            songListView.setData(kgMusics);
                            countText.setText("" + kgMusics.size());
                            hideStateView(songListContainer);
                            updateSongCount();
                        } else if (kgMusics == null) {
                            songListView.setVisibility(View.GONE);
                            countText.setText("");
                            showStateView(errorView);
                        } else {
                            // The list is cleared here, unlike the empty branch of loadSongs,
                            // because it still holds the songs shown before filtering.
                            songListView.setData(new ArrayList<>());
                            songListView.setVisibility(View.VISIBLE);
                            countText.setText("");
                            footerView.setVisibility(View.GONE);
                            showStateView(emptyView);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onFilterError(throwable);
                    }

                    public void onFilterError(Throwable throwable) {
                        songListView.setVisibility(View.GONE);
                        showStateView(errorView);
                    }
                });

    }

    /**
     * Set on the IO thread at the end of each successful load and read by refreshFilteredSongs.
     */
    ScenePlayListCacheHelper.SceneCacheModel sceneCacheModel;

    private TextView recommendTipText;

    private View personalGuideView;


    private UIKitSongListView songListView;

    /**
     * Order matters: delegates and title first, then the header views that read scenePlaylist,
     * then the list. The footer must exist before setupHeaderViews, which attaches it to the list.
     */
    void initViews() {
        initLifecycle();
        initDelegates();
        initTitleBar();
        bindHeaderViews();
        initSongListView();
        FrameLayout headerLayout = (FrameLayout) getView().findViewById(R.id.mc0);
        // A new guide view is inflated and added to the header frame on every call; it plays its
        // entrance animation only while personal FM is disabled.
        personalGuideView = LayoutInflater.from(getContext()).inflate(R.layout.eq, headerLayout, false);
        if (!AudioEffectPreferences.getInstance().isPersonFmEnabled()) {
            showGuideAnimation();
        }
        personalGuideView.findViewById(R.id.f47).setOnClickListener(this);
        headerLayout.addView(personalGuideView);

        // The footer is inflated once and reused when initViews runs again.
        if (footerView == null) {
            footerView = getContext().getLayoutInflater().inflate(R.layout.c8r, null);
        }
        // Adds 30dp of bottom padding below the footer content.
        footerView.findViewById(R.id.y9).setPadding(0, 0, 0, DisplayUtil.dip2px(getContext(), 30.0f));
        setupHeaderViews();

        scrollableLayout = (KtvScrollableLayout) findViewById(R.id.dn2);
        scrollableLayout.setHandleCancalCus(true);
        // Tells the scroll layout which inner view scrolls, so it can hand touch scrolling over
        // between header and list.
        scrollableLayout.getHelper().setCurrentScrollableContainer(new ScrollableHelper.ScrollableContainer() {
            @Override
            public View getScrollableView() {
                return getView().findViewById(android.R.id.list);
            }
        });
        // Collapse distance: dimension avc minus ave, minus dimension oh, minus the status bar
        // height.
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.avc) - getResources().getDimensionPixelSize(R.dimen.ave) - (int) (getContext().getResources().getDimension(R.dimen.oh)) - DisplayUtils.getStatusBarHeight(getContext());
        scrollableLayout.setMaxY(maxHeight, true);
        scrollableLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY, int firstItemY) {
                // fade the header out and the blurred background in while collapsing
                float alpha = (float) currentY / (float) maxY;
                titleOverlay.setAlpha(1 - alpha);
                blurBackground.setAlpha(alpha);

                // With maxY 100 and currentY 90 the fraction is 0.9, so the title overlay is at
                // 0.1 alpha, the blurred background at 0.9, and the switch layout moves to its
                // bottom state; at 0.8 or less it moves back to the top state.
                if (alpha > 0.8) {
                    switchLayout.scrollToBottom();
                } else {
                    switchLayout.scrollToTop();
                }
                if (songListView != null) {
                    // Lets the list know how far the outer layout has scrolled.
                    songListView.onDataRangeChanged(0, currentY);
                }
            }

            @Override
            public void onAction(MotionEvent event, int currentY, int maxY, int firstItemY) {

            }
        });

    }

    /**
     * Event bus callback: the guide stays visible while the event reports it is not enabled, and
     * the list menu is rebuilt in both cases.
     */
    public void onEventMainThread(KtvEvent event) {
        if (!event.isEnabled()) {
            personalGuideView.setVisibility(View.VISIBLE);
        } else {
            personalGuideView.setVisibility(View.GONE);
        }
        songListView.setMenu(AnimationHelper.createMenu(this));
    }

    private void initLifecycle() {
        // Must run before initTitleBar, which uses getTitleDelegate.
        enableTitleDelegate();
        enableRxLifeDelegate();
    }

    private void initTitleBar() {
        getTitleDelegate().setTitle((CharSequence) "私人主题歌单");
        getTitleDelegate().setShowTitle(true);
        if (getTitleDelegate().getTitleView() != null) {
            getTitleDelegate().getTitleView().setSingleLine(true);
        }
        getTitleDelegate().setTitleStyle(0);
        getTitleDelegate().setMoreVisible(false);
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
            }
        });
        // -1 is passed for both side icons.
        getTitleDelegate().setLeftIcon(-1);
        getTitleDelegate().setRightIcon(-1);

        // The tip text and the survey entry live in the fragment view, so nothing below runs
        // before the view exists.
        if (getView() == null) {
            return;
        }
        recommendTipText = (TextView) getView().findViewById(R.id.jfv);
        // A marquee only scrolls while the text view is selected, so focusability and selection
        // are set along with an endless repeat limit.
        recommendTipText.setSingleLine();
        recommendTipText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        recommendTipText.setMarqueeRepeatLimit(-1);
        recommendTipText.setFocusable(true);
        recommendTipText.setFocusableInTouchMode(true);
        recommendTipText.setSelected(true);
        recommendTipText.setVisibility(View.VISIBLE);
        recommendTipText.setText("根据你的口味推荐");
        initMarqueeTitle();
        findViewById(R.id.lsr).setOnClickListener(new View.OnClickListener() {
            public void onSurveyClick(View view) {
                String survey = ConfigManager.getInstance().getConfigValue(AppConstants.SCENE_SURVEY_URL);
                // When the config has no survey address, a built-in default address is opened
                // instead.
                survey = TextUtils.isEmpty(survey) ? "https://survey.example/fb/app/home/100059" : survey;
                NavigationUtils.startFelxoWebFragment(SceneSongListFragment.this, null, survey);
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                    // click tracking must never break the click itself
                }
                onSurveyClick(view);
            }
        });
    }

    private SpecialSwitchLayout switchLayout;

    private TextView titleMarqueeText;

    private void initMarqueeTitle() {
        // Also assigns switchLayout, which the scroll listener uses, so this must run before any
        // scroll event.
        switchLayout = (SpecialSwitchLayout) findViewById(R.id.jfu);
        titleMarqueeText = (MarqueeTextView) findViewById(R.id.jfw);
        titleMarqueeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleMarqueeText.setMarqueeRepeatLimit(-1);
        titleMarqueeText.setFocusable(true);
        titleMarqueeText.setFocusableInTouchMode(true);
        titleMarqueeText.setSelected(true);
        titleMarqueeText.setText(scenePlaylist.titleCn);
    }

    private void initSongListView() {
        // Must be assigned before setupHeaderViews and before any load callback, both of which use
        // it without a null check.
        songListView = (UIKitSongListView) getView().findViewById(R.id.eix);
        songListView.setFragment(this);
        songListView.setMenu(AnimationHelper.createMenu(this));
        songListView.handleEvent(new SongListCallbacks.SongsListener() {

            // Lives as long as this listener, so each audio id is reported at most once however
            // often it scrolls back into view.
            HashSet<Long> exposedIds = new HashSet<>();
            @Override
            public void onSongsChanged(List<KGMusic> data, int firstPos, int lastPos) {
                // Collects unseen songs as "audioId:position" pairs; with firstPos 10 and unseen
                // audio ids 5 and 9 at indexes 0 and 1 the string becomes "5:10,9:11" after the
                // trailing comma is removed.
                StringBuilder exposeR = new StringBuilder();
                ArrayList<Long> songIds = new ArrayList<>();
                String expContent = "";
                for (int i = 0; i < data.size(); i++) {
                    KGMusic music = data.get(i);
                    if (music != null && !exposedIds.contains(music.getAudioId())) {
                        exposedIds.add(music.getAudioId());
                        songIds.add(music.getSongId());
                        if (TextUtils.isEmpty(expContent)) {
                            // Only the first non-empty exp content among the new songs is
                            // reported.
                            expContent = music.getExpContent();
                        }
                        exposeR.append(music.getAudioId()).append(":").append(i + firstPos).append(",");
                    }
                }

                // Nothing is reported when every song in the range was already seen.
                if (exposeR.length() > 0) {
                    exposedSongIds.addAll(songIds);
                    exposeR.deleteCharAt(exposeR.length() - 1);
                    String exposeId = TextUtils.isEmpty(SceneSongListFragment.this.exposeId) ? "主题歌单" : SceneSongListFragment.this.exposeId;
                    EasyTraceEvent event = new EasyTraceEvent(17022, exposeId, "曝光", "单曲列表曝光");
                    StatisticsEvent statisticsEvent = new StatisticsEvent(getContext(), event);
                    StatisticsReporter.report(statisticsEvent.setFo(statPageKey).setContentExp(expContent).setScidAlbumid(exposeR.toString()).setSvar1(scenePlaylist.id + ""));
                }
            }
        });

        // Lets the list push scrolling onto the outer layout and reports back how far it actually
        // moved.
        songListView.handleEvent(new SongListCallbacks.RangeActionListener() {
            @Override
            public void onRangeAction(int type, int i, int[] outArgs) {
                if (scrollableLayout != null) {
                    int curY = scrollableLayout.getCurY();
                    scrollableLayout.scrollTo(0, curY + i);
                    // The consumed amount is the difference in Y before and after; for example
                    // curY 100 moving to 150 writes 50 into outArgs[1].
                    outArgs[1] = scrollableLayout.getCurY() - curY;
                }
            }
        });
        songListView.handleEvent(new SongListCallbacks.LoadListener() {
            @Override
            public void onPreLoad() {

            }

            @Override
            public void onLastItemReached() {
                reportPlaylistExposure();
            }

            @Override
            public void onAutoLoad() {

            }
        });

        View titleContainer = findViewById(R.id.c3l);
        titleContainer.setVisibility(View.GONE);

        View playAll = findViewById(R.id.fbb);
        playAll.setVisibility(View.VISIBLE);
        playAll.setOnClickListener(new View.OnClickListener() {
            public void onPlayAllClick(View view) {
                // With no network, playback is not started and an error with code 1001 is shown.
                if (!NetworkChecker.isAvailable()) {
                    NetworkChecker.showError(1001);
                    return;
                }
                PlayMode mode = PlaybackServiceUtil.getPlayMode();
                // In random play mode the start index comes from EditTextUtils.randomIndex over
                // the list size; in other modes playback starts at the first song.
                int index = mode == PlayMode.RANDOM ? EditTextUtils.randomIndex(
                        songListView.getData().size(), Integer.MAX_VALUE) : 0;
                playAll(index, view);
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                    // click tracking must never break the click itself
                }
                onPlayAllClick(view);
            }
        });
    }

    /**
     * Playback starts only after the play-note animation ends, and it uses the list data as it is
     * at that moment.
     */
    private void playAll(int index, View view) {
        ActionSheetHelper.animateToPlayNote(getContext(), view, new ActionSheetHelper.ActionSheetCallback() {
            @Override
            public void onAnimationEnd() {
                PlaybackServiceUtil.playList(getContext(), songListView.getData(),
                        index, 0L,
                        Initiator.fromPage(getPageKey()), getContext().getMusicFeesDelegate(),
                        true);
            }
        });
    }
    /**
     * Attaches the count footer and the related-playlist container as list footers, looks up the
     * state views, then fills the related row.
     */
    private void setupHeaderViews() {
        // The footer stays hidden until a non-empty load calls updateSongCount.
        if (!footerAdded) {
            songListView.addFooterView(footerView);
            footerAdded = true;
            footerView.setVisibility(View.GONE);
        }

        // The related-playlist container is inflated and added only once; later runs reuse it and
        // its empty view.
        if (headerContainer == null) {
            headerContainer = LayoutInflater.from(getContext()).inflate(R.layout.rr, null);

            songListView.addFooterView(headerContainer);
        }

        songListContainer = findViewById(R.id.c6p);
        errorView = findViewById(R.id.d5n);
        emptyView = headerContainer.findViewById(com.zaltatro.common.R.id.common_empty);
        TextView textView = (TextView) emptyView.findViewById(R.id.dhz);
        textView.setText("歌单没有歌曲");
        emptyView.findViewById(com.zaltatro.common.R.id.common_empty_imageview).setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        stateContainer = findViewById(R.id.c0w);
        // The error view retries through this fragment's onClick and handleClick.
        errorView.setOnClickListener(this);

        loadRelatedPlaylists();

    }

    /**
     * Makes the given view the only visible state view and shows their container; the view must be
     * one of the three, or it is shown next to them with the others hidden.
     */
    private void showStateView(View view) {
        if (songListContainer != view) {
            songListContainer.setVisibility(View.GONE);
        }

        if (errorView != view) {
            errorView.setVisibility(View.GONE);
        }

        if (emptyView != view) {
            emptyView.setVisibility(View.GONE);
        }
        stateContainer.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * If the empty view is already gone, hiding the loading view here also hides the container; if
     * any state view is still visible, the container stays up.
     */
    private void hideStateView(View view) {
        view.setVisibility(View.GONE);
        if (songListContainer.getVisibility() != View.VISIBLE
                && errorView.getVisibility() != View.VISIBLE
                && emptyView.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Error view clicks reload the songs; guide button clicks run the dismiss animation.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.d5n:
                refreshData();
                break;
            case R.id.f47:
                dismissGuideAnimation();
        }
    }

    /**
     * Grows the guide vertically from 40% to full height around its centre over 400 ms, making it
     * visible when the animation starts.
     */
    private void showGuideAnimation() {
        Animation anim = new ScaleAnimation(1.0f, 1f, 0.4f, 1f,
                Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0.5f);
        anim.setDuration(400);
        anim.setStartTime(1000);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
                personalGuideView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
            }
        });
        personalGuideView.startAnimation(anim);
    }

    /**
     * Fades the guide out over 300 ms; its parent is made visible first so the fade can be seen.
     */
    private void dismissGuideAnimation() {
        final View view = personalGuideView;
        ((View) view.getParent()).setVisibility(View.VISIBLE);

        // 消失
        Animation anim = new AlphaAnimation(1.0f, 0f);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // At the end it turns personal FM on, clears and hides the list and reloads, so
                // songs are fetched again with the new setting.
                personalGuideView.setVisibility(View.GONE);
                ToastUtils.show(getContext(), "您已成功开启个性化服务");
                AudioEffectPreferences.getInstance().setPersonFmEnabled(true);
                showStateView(songListContainer);
                songListView.setData(new ArrayList<>());
                songListView.setVisibility(View.GONE);
                refreshData();
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Binds the header to scenePlaylist: cover, blurred backdrop from the same cover address,
     * title and subtitle, plus the count text style.
     */
    private void bindHeaderViews() {
        CommRoundCornerTextView button = (CommRoundCornerTextView) getView().findViewById(R.id.lsq);
        button.setupTextView(0, 0, Color.parseColor("#26FFFFFF"), 1.0f, DisplayUtil.dip2px(getContext(), 2.0f), 0xffffffff);
        headerBackground = findViewById(R.id.fdl);
        titleOverlay = findViewById(R.id.lsn);

        coverImage = (ImageView) getView().findViewById(R.id.lso);
        blurBackground = (ImageView) getView().findViewById(R.id.lsm);
        nameText = (TextView) getView().findViewById(R.id.lsp);
        subtitleText = (TextView) getView().findViewById(R.id.fuv);
        countText = (CustomFontTextView) getView().findViewById(R.id.fbe);
        countText.getPaint().setFakeBoldText(true);
        countText.setTypeface(2);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);

        // A local drawable with a dark mask, used as the placeholder thumbnail while the cover
        // loads.
        com.bumptech.glide.DrawableRequestBuilder<Integer> first = com.bumptech.glide.Glide.with(getContext()).load(Integer.valueOf(R.drawable.dj4))
                .bitmapTransform(new BitmapTransformation[]{new MaskColorTransformation(getContext(), getResources().getColor(com.zaltatro.common.R.color.black_20))});
        // Language playlists get a black_20 colour mask on both cover and backdrop; other
        // playlists get the thumbnail and the blur only.
        if (scenePlaylist.isLanguage()) {
            com.bumptech.glide.Glide.with(getContext()).load(scenePlaylist.detailCoverUrl).thumbnail(first).bitmapTransform(new BitmapTransformation[]{new MaskColorTransformation(getContext(), getResources().getColor(com.zaltatro.common.R.color.black_20))}).into(coverImage);
            com.bumptech.glide.Glide.with(getContext()).load(scenePlaylist.detailCoverUrl).bitmapTransform(new BitmapTransformation[]{new MaskColorTransformation(getContext(), getResources().getColor(com.zaltatro.common.R.color.black_20))}).bitmapTransform(new BitmapTransformation[]{new BlurTransformation(getContext(), 6, 0)}).into(blurBackground);
        } else {
            com.bumptech.glide.Glide.with(getContext()).load(scenePlaylist.detailCoverUrl).thumbnail(first).into(coverImage);
            com.bumptech.glide.Glide.with(getContext()).load(scenePlaylist.detailCoverUrl).bitmapTransform(new BitmapTransformation[]{new BlurTransformation(getContext(), 6, 0)}).into(blurBackground);
        }

        nameText.setText(scenePlaylist.titleCn);
        subtitleText.setText(scenePlaylist.subTitle);
    }

    /**
     * Shows the count footer with the current list size, so it must run after setData.
     */
    private void updateSongCount() {
        footerView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) footerView.findViewById(R.id.c4a);
        textView.setText("共有" + songListView.getData().size() + "首歌曲");
    }


    /**
     * Only events whose rank equals 306 trigger a re-filter of the loaded songs; other events are
     * ignored.
     */
    public void onEventMainThread(PositionInfo positionInfo) {
        if (positionInfo.rank == 306) {

            refreshFilteredSongs();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends the accumulated exposed song ids once, and only if at least one song was exposed.
        if (exposedSongIds.size() > 0) {
            new AiRecReportProtocol().report(exposedSongIds, 8, 0, "");
        }
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    @Override
    public void onScreenStateChanged(int i) {
        super.onScreenStateChanged(i);
        if (songListView != null) {
            songListView.setEditMode(0);
        }
    }

    /**
     * The playlists currently shown in the related row; reportPlaylistExposure walks this list.
     */
    private List<ScenePlaylist> relatedPlaylists;

    /**
     * Picks related playlists other than the current one, rebuilds their rows and hides the whole
     * section when none come back.
     */
    private void loadRelatedPlaylists() {
        relatedPlaylists = ScenePlaylistPicker.getInstance().pickRandomPlaylists(scenePlaylist.id, 3);
        ((LinearLayout) headerContainer.findViewById(R.id.ftc)).removeAllViews();
        if (relatedPlaylists != null && relatedPlaylists.size() > 0) {
            headerContainer.findViewById(R.id.ftb).setVisibility(View.VISIBLE);
            LinearLayout container = (LinearLayout) headerContainer.findViewById(R.id.ftc);
            for (int i = 0; i < relatedPlaylists.size(); i++) {
                SceneItemHolder holder = new SceneItemHolder(this, LayoutInflater.from(getContext()).inflate(R.layout.rq, container, false), pageTag);
                holder.bind(relatedPlaylists.get(i));
                try {
                    // Each shown playlist starts unreported, so reportPlaylistExposure counts it
                    // once.
                    relatedPlaylists.get(i).checked = false;
                } catch (Exception e) {
                    DebugLog.e(e);
                }
                container.addView(holder.itemView);
            }
        } else {
            headerContainer.findViewById(R.id.ftb).setVisibility(View.GONE);
        }
    }

    /**
     * Reports and scores each related playlist the first time the list end is reached, marking it
     * checked so later end-of-list events skip it.
     */
    private void reportPlaylistExposure() {
        if (relatedPlaylists == null) {
            return;
        }
        StringBuilder exposeR = new StringBuilder();
        String expContent = "";
        for (int i = 0; i < relatedPlaylists.size(); i++) {
            ScenePlaylist playlist = relatedPlaylists.get(i);
            if (playlist != null && !playlist.checked) {
                ScenePlaylistPicker.getInstance().updateScores(playlist.id, 1);
                playlist.checked = true;
                // Entries read "title:1:position" with 1-based positions, so two unseen playlists
                // A and B give "A:1:1,B:1:2".
                exposeR.append(playlist.titleCn).append(":").append(1).append(":").append(i + 1).append(",");
                if (TextUtils.isEmpty(expContent)) {
                    expContent = playlist.getExpContent();
                }
            }
        }
        if (exposeR.length() > 0) {
            exposeR.deleteCharAt(exposeR.length() - 1);
            StatisticsEvent statisticsEvent = new StatisticsEvent(getContext(), EasyTraceKeys.SCENE_MORE_RECOMMEND_EXPOSE);
            StatisticsReporter.report(statisticsEvent.setFt("主题歌单-更多推荐").setSvar1(exposeR.toString()).setContentExp(expContent));

        }
    }
}
