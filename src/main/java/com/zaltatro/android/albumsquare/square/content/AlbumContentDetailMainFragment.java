/*
 * Shows album content entries as a vertical pager, one entry per page, and plays each selected
 * entry's song on the secondary player while binding its like count, comment count, song row and
 * cover into shared overlay views. The list starts from the entity passed in the arguments. More
 * entries are fetched from the slide-recommend API when the user reaches the second-to-last page.
 * Likes go out as a network request, and the result is broadcast as an AlbumEntityEvent, which
 * this fragment also receives to refresh its own views. A comment panel slides in over the pager
 * in response to clicks and AlbumVideoPositionEvent codes, and closes on a tap outside or the back
 * key. currentEntity is the state that page selection, bus events and click handlers all read and
 * replace. EventBus registration and every Rx subscription live from onCreateView until
 * onDestroyView.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.zaltatro.android.albumsquare.square.adapter.MusicPhotoVerticalPagerAdapter;
import com.zaltatro.android.albumsquare.square.comment.AlbumCommentsListFragment;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentApi;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentLike;
import com.zaltatro.android.albumsquare.square.entity.AlbumComResponse;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentResponse;
import com.zaltatro.android.albumsquare.square.entity.AlbumEntityEvent;
import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;
import com.zaltatro.android.albumsquare.square.event.AlbumNameHolder;
import com.zaltatro.android.albumsquare.square.event.AlbumVideoPositionEvent;
import com.zaltatro.android.albumsquare.square.util.AlbumSquareUtil;
import com.zaltatro.android.albumsquare.square.view.AlbumContentNextButton;
import com.zaltatro.android.albumsquare.square.view.LikeAnimationView;
import com.zaltatro.android.albumsquare.square.view.LikeAnimationView2;
import com.zaltatro.android.albumsquare.square.view.MusicPhotoVerticalViewPager;
import com.zaltatro.android.albumsquare.square.view.MusicPlayAnimationView;
import com.zaltatro.android.albumsquare.square.view.ShareVideoDialog;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.player.shortvideo.view.ScrollFrameLayout;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.mymusic.model.ItemInfo;
import com.zaltatro.android.mymusic.AlbumEqualHelper;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.widget.RoundedSkinMainFrameLayout;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.fanxing.util.ClickThrottle;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.shortvideo.rx.manager.SubscriptionManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 详情主界面（竖直列表）
 */
@FragmentId(id = 258405977)
public class AlbumContentDetailMainFragment extends AlbumContentSptFragment implements View.OnClickListener,
    ScrollFrameLayout.ScrollListener {
    private MusicPhotoVerticalViewPager contentViewPager;
    private View headerView;
    private RoundedImageView albumCoverView;
    private TextView songNameView;
    private TextView titleView;
    private TextView headerTitleView;
    private KGTransImageButton moreButton;
    private LikeAnimationView likeAnimationView;
    private LikeAnimationView2 likeAnimationView2;
    private TextView likeCountView;
    private ImageView commentIconView;//评论
    private TextView commentCountView;
    private KGTransImageButton backButton;
    private RoundedSkinMainFrameLayout commentContainer;//评论容器
    /**
     * True from showComments until closeComments; while true the back key closes the panel instead
     * of leaving the screen.
     */
    private boolean commentsVisible = false;
    private FrameLayout commentLayer;
    private AlbumContentNextButton nextButton;
    private AlbumCommentsListFragment commentsFragment;
    private MusicPhotoVerticalPagerAdapter pagerAdapter;

    /**
     * Mirrors the pager's data in page order, so a pager position indexes straight into it. It
     * holds the argument entity first, then whatever loadMoreEntities appends.
     */
    private ArrayList<AlbumContentEntity> entityList = new ArrayList<>();
    /**
     * Replaced with a fresh helper on every loadAlbumCover call.
     */
    private AlbumEqualHelper mvPageLoader;
    /**
     * Last cover URL resolved with size 240, handed to the song detail screen. It keeps the
     * previous entry's value when a new lookup finds no usable URL, and stays null until the first
     * successful lookup.
     */
    private String coverImageUrl;

    /**
     * Written by onPageSelected and by the next-button click; compared against entityList size to
     * decide whether the next button shows.
     */
    private int currentPosition = 0;//当前在几个页面
    /**
     * Only the player listener's main-thread callbacks set this to true. The resume handlers and
     * the first code-4 event read it so they don't restart a song that is already playing.
     */
    private boolean musicPlaying = false;
    /**
     * Volatile because worker-thread and callback code reach it as well as the main thread.
     */
    private volatile AlbumContentEntity currentEntity;
    private MusicPlayAnimationView musicPlayAnimationView;
    private String sourceKey = "";
    private boolean commentShowEnabled;
    /**
     * Passed through to the pager adapter only.
     */
    private boolean fromOutside = false;
    /**
     * When false, no more entries are loaded and the next button stays hidden.
     */
    private boolean canScroll = true;
    /**
     * Cleared by the first code-4 AlbumVideoPositionEvent, which starts the first playback. Until
     * then, onResume and onFragmentResume never start music.
     */
    private boolean firstPlay = true;
    private boolean paused;

    @SuppressWarnings("unused")
    public void onEventMainThread(AlbumEntityEvent albumEntityEvent) {
        if (albumEntityEvent != null && albumEntityEvent.getEntity() != null) {
            refreshLikeState(albumEntityEvent.getEntity());
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AlbumNameHolder albumNameHolder) {
        // The holder's name is compared to the article id of the entry on screen. A match likes
        // the entry only if it is not liked yet, so it never unlikes, and it plays the second like
        // animation in either case.
        if (albumNameHolder != null && albumNameHolder.getName().equals(currentEntity.getArticleId())) {
            //判断当前界面是否是这个页面
            if (currentEntity.getIsLike() == 0) {
                likeEntity(currentEntity);//点赞
            }
            likeAnimationView2.setVisibility(View.VISIBLE);
            likeAnimationView2.startAnimation();
        }
    }

    /**
     * 更新喜欢状态
     */
    public void refreshLikeState(AlbumVideoEntity likeEntity) {
        if (TextUtils.isEmpty(likeEntity.getArticleId())) {
            return;
        }
        if (likeEntity.getArticleId().equals(currentEntity.getArticleId())) {
            currentEntity.setLikeNum(likeEntity.getLikeNum());
            currentEntity.setIsLike(likeEntity.getIsLike());
            likeAnimationView.setLike(currentEntity.getIsLike() == 1);
            likeCountView.setText(CountFormatter.formatCount(currentEntity.getLikeNum()));
        }
    }


    /**
     * ViewPager滚动监听listener
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            try {// NOSONAR
                DataCollector.getInstance().trackPageSelected(this);
            } catch (Throwable e) {// NOSONAR
            }
            // Recorded before the bounds check so the next-button click and the resume logic see
            // the position even if the entry is missing.
            AlbumContentDetailMainFragment.this.currentPosition = position;
            if (entityList.size() > 0 && position < entityList.size()) {
                AlbumContentEntity entity = entityList.get(position);
                if (entity != null) {
                    currentEntity = entity;
                    bindMoreButton(currentEntity);
                    bindLikeAndComments(currentEntity);
                    if (DebugLog.isDebug()) {
                        DebugLog.debug("AlbumContentDetailMainFragment++",
                            "startPlayMusic: onPageSelected");
                    }

                    // An entry without a song hash, or with song id 0, pauses the secondary player
                    // so the previous page's song does not keep playing.
                    if (TextUtils.isEmpty(entity.getSongHash()) || entity.getSongId() == 0) {
                        PlaybackServiceUtil.pauseKGSecondPlayer();
                    } else {
                        playMusic(currentEntity);
                    }
                }
                // Example: with 5 entries, selecting position 3 (size - 2) requests more using the
                // article id at position 3, and selecting position 4 hides the next button.
                // Revisiting position 3 requests again.
                int size = entityList.size();
                if (AlbumContentDetailMainFragment.this.currentPosition == size - 2) {
                    loadMoreEntities(entityList.get(currentPosition).getArticleId());
                }
                // After decrementing, size is the last index.
                size--;
                if (AlbumContentDetailMainFragment.this.currentPosition == size) {

                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Records the click, then sends every view's click to onViewClick.
     */
    public void onClick(View v) {
        try {// NOSONAR
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {// NOSONAR
        }
        onViewClick(v);
    }

    /**
     * Cached because the resume handlers need it to decide whether to restart the song.
     */
    private boolean userVisibleHint;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisibleHint = isVisibleToUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The registration here pairs with the unregister in onDestroyView. Main playback is
        // paused because this screen plays through the secondary player.
        EventBus.getDefault().register(this);
        PlaybackServiceUtil.pause();
        return inflater.inflate(R.layout.cy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViews builds the adapter from the argument values, and
        // loadInitialData needs that adapter.
        readArguments();
        initViews();
        loadInitialData();
    }

    @Override
    public void getTopLabelTag() {
    }

    /**
     * Without arguments the list stays empty, currentEntity stays null and the field defaults
     * apply.
     */
    private void readArguments() {
        if (getArguments() == null) {
            return;
        }
        currentEntity = (AlbumContentEntity) getArguments()
            .getSerializable("album_comment_data");
        if (currentEntity != null) {
            entityList.add(currentEntity);
        }
        fromOutside = getArguments().getBoolean("key_from_outside", false);
        sourceKey = getArguments().getString("key_source", "");
        // The missing-key default here is false, unlike can_scroll, which defaults to true.
        commentShowEnabled = getArguments().getBoolean("album_comment_show");
        canScroll = getArguments().getBoolean("can_scroll", true);
    }

    /**
     * The seed entry is shown at once. More entries are requested only in scrolling mode and only
     * when the seed has a non-empty article id, because that id is the recommendation anchor.
     */
    private void loadInitialData() {
        if (entityList.size() > 0) {
            pagerAdapter.setData(entityList);
        }
        if (currentEntity != null && currentEntity.getArticleId() != null
            && !TextUtils.isEmpty(currentEntity.getArticleId())) {
            String id = currentEntity.getArticleId();
            if (canScroll) {
                loadMoreEntities(id);
            }

        }
    }

    private void initViews() {
        findBaseViews();
        findLikeViews();
        nextButton = (AlbumContentNextButton) findViewById(R.id.eyu);
        nextButton.setOnClickListener(this);
        contentViewPager = (MusicPhotoVerticalViewPager) findViewById(R.id.eyr);
        pagerAdapter = new MusicPhotoVerticalPagerAdapter(getChildFragmentManager(), this, sourceKey,
            fromOutside, commentShowEnabled);
        // Keeps one page on each side of the current one alive in the adapter.
        contentViewPager.setOffscreenPageLimit(1);
        contentViewPager.setAdapter(pagerAdapter);
        contentViewPager.setSlideListener(new MusicPhotoVerticalViewPager.SlideListener() {
            @Override
            public void onSwipeUp() {

            }

            @Override
            public void onSwipeDown() {
            }
        });
        contentViewPager.addOnPageChangeListener(new PageChangeListener());

        commentLayer = (FrameLayout) findViewById(R.id.eyx);
        commentContainer = (RoundedSkinMainFrameLayout) findViewById(R.id.eyy);

        initCommentLayer();

        // In non-scrolling mode there is no next entry, so the button is hidden from the start.
        if (!canScroll) {
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * A tap on the layer behind the panel closes it. Only the panel's top two corners are rounded,
     * by 15 dp converted to pixels.
     */
    private void initCommentLayer() {
        commentLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {// NOSONAR
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {// NOSONAR
                }
                closeComments();
            }
        });
        int rounedRadius = DisplayUtil.dip2px(getActivity(), 15.0F);
        commentContainer.setCornerRadii(rounedRadius, rounedRadius, 0, 0);
    }

    private void findBaseViews() {
        headerView = findViewById(R.id.eyt);
        backButton = (KGTransImageButton) findViewById(R.id.z3);
        backButton.setColorFilter(Color.parseColor("#ffffffff"));
        albumCoverView = (RoundedImageView) findViewById(R.id.e6y);
        titleView = (TextView) findViewById(R.id.e7k);
        headerTitleView = (TextView) findViewById(R.id.ev_);
        moreButton = (KGTransImageButton) findViewById(R.id.ev9);

        backButton.setOnClickListener(this);
        // Pads the header below the status bar, since the screen draws under it.
        if (headerView != null) {
            DisplayUtils.setStatusBarPadding(headerView, getActivity());
        }
    }

    private void findLikeViews() {

        likeAnimationView = (LikeAnimationView) findViewById(R.id.ev4);
        // The first like view starts unliked and is set per entry in bindLikeAndComments. The
        // second starts in the liked state and is only made visible to play the like animation
        // from the AlbumNameHolder event.
        likeAnimationView.setLikeWithoutAnimation(false);
        likeAnimationView2 = (LikeAnimationView2) findViewById(R.id.eyz);
        likeAnimationView2.setLikeWithoutAnimation(true);
        likeCountView = (TextView) findViewById(R.id.ev5);
        commentIconView = (ImageView) findViewById(R.id.ev6);
        commentCountView = (TextView) findViewById(R.id.ev7);
        songNameView = (TextView) findViewById(R.id.dn7);
        songNameView.setSelected(true);
        musicPlayAnimationView = (MusicPlayAnimationView) findViewById(R.id.ev8);
    }

    /**
     * The owner of the entry gets a different icon from other users. onViewClick makes the same
     * user-id comparison to tell the share dialog whether the entry is the user's own.
     */
    private void bindMoreButton(final AlbumVideoEntity entity) {
        moreButton.setOnClickListener(this);
        moreButton.setImageResource(entity.getUserId() == UserPrefs.getUserId() ?
            R.drawable.fiv
            :
            R.drawable.be6);
    }

    /**
     * Called on every page selection and on code-3 and code-4 events, so it sets listeners and
     * counts each time.
     */
    private void bindLikeAndComments(AlbumVideoEntity entity) {
        likeAnimationView.setOnClickListener(this);
        likeAnimationView.setLikeWithoutAnimation(entity.getIsLike() == 1);
        likeCountView.setText(CountFormatter.formatCount(entity.getLikeNum()));


        commentIconView.setOnClickListener(this);
        // When the entity comes from an event, this copies its comment count into the shown entry;
        // when the entity is currentEntity itself, nothing changes.
        currentEntity.setCommentNum(entity.getCommentNum());
        commentCountView.setText(CountFormatter.formatCount(entity.getCommentNum()));

        // INVISIBLE keeps the song row's space in the layout. The cover lookup and song-row clicks
        // are set up only when both hash and name exist.
        if (TextUtils.isEmpty(entity.getSongHash()) || TextUtils.isEmpty(entity.getSongName())) {
            songNameView.setVisibility(View.INVISIBLE);
            musicPlayAnimationView.setVisibility(View.INVISIBLE);
        } else {
            songNameView.setVisibility(View.VISIBLE);
            musicPlayAnimationView.setVisibility(View.VISIBLE);
            String song = entity.getSongName();
            // Example: name "Song" with singer "Singer" shows "Song - Singer"; an empty singer
            // shows just "Song".
            if (!TextUtils.isEmpty(entity.getSingerName())) {
                song += " - " + entity.getSingerName();
            }
            songNameView.setText(song);
            loadAlbumCover(entity);
            songNameView.setOnClickListener(this);
            musicPlayAnimationView.setOnClickListener(this);
        }
    }

    /**
     * Builds a one-song list from the entry, queries album info on the io scheduler, and delivers
     * the result on the main thread. Only the first item's image URL is used, and only if it
     * contains the "{size}" placeholder, which becomes 240 before Glide loads it into the play
     * animation's image. Failures are logged, with a toast in debug builds only.
     */
    private void loadAlbumCover(AlbumVideoEntity currentEntity) {
        mvPageLoader = new AlbumEqualHelper();
        KGMusic music = new KGMusic();
        music.setSongId(currentEntity.getSongId());
        music.setSongName(currentEntity.getSongName());
        music.setHashValue(currentEntity.getSongHash());

        final ArrayList<KGMusic> musics = new ArrayList<>();
        musics.add(music);
        Subscription subscription = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                emit((Subscriber<? super List<ItemInfo>>) o);
            }

            public void emit(final Subscriber<? super List<ItemInfo>> subscriber) {
                List<ItemInfo> albumInfos =
                    mvPageLoader.queryAlbumInfos(musics);
                subscriber.onNext(albumInfos);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            new Action1() {
                @Override
                public void call(Object o) {
                    onItemsLoaded((List<ItemInfo>) o);
                }

                public void onItemsLoaded(List<ItemInfo> items) {
                    if (items != null && items.size() > 0 && !TextUtils.isEmpty(items.get(0).getImageUrl())
                        && items.get(0).getImageUrl().contains("{size}")) {
                        coverImageUrl = items.get(0)
                            .getImageUrl().replace("{size}", "240");
                        Glide.with(getActivity())
                            .load(coverImageUrl).priority(Priority.IMMEDIATE)
                            .into(musicPlayAnimationView.getAlbumIv());
                    }
                }
            }
            , new Action1() {
                @Override
                public void call(Object o) {
                    onItemsError((Throwable) o);
                }

                public void onItemsError(Throwable throwable) {
                    if (DebugLog.DEBUG) {
                        ToastUtils.showText(throwable.toString());
                    }
                    DebugLog.logException(throwable);
                }
            });
        // The shared manager keeps the subscription until onDestroyView releases it.
        SubscriptionManager.getInstance().add(subscription);

    }

    /**
     * A null entity only marks music as stopped. Otherwise the source, listener and start call run
     * on a worker thread, and the listener is set again on each call.
     */
    private void playMusic(final AlbumVideoEntity currentEntity) {
        if (currentEntity == null) {
            musicPlaying = false;
            return;
        }
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                KGMusic kgMusic = new KGMusic();
                kgMusic.setSongId(currentEntity.getSongId());
                kgMusic.setSongName(currentEntity.getSongName());
                kgMusic.setHashValue(currentEntity.getSongHash());

                PlaybackServiceUtil
                    .setKGSecondPlayerSource(new KGMusicWrapper(kgMusic, "", Initiator.create(1024L).setSource("MusicPhoto")));
                PlaybackServiceUtil.setKGSecondPlayerListener(playerListener);
                PlaybackServiceUtil.startKGSecondPlayer();
            }
        });
    }

    /**
     * Callbacks hop to the main thread before touching musicPlaying or the animation view.
     * Completion replays currentEntity, so the selected entry's song loops until the page changes
     * or the screen pauses.
     */
    private PlayerEventAdapter playerListener = new PlayerEventAdapter() {
        @Override
        public void onPlay() throws RemoteException {
            super.onPlay();
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    musicPlaying = true;
                    musicPlayAnimationView.start();
                }
            });
        }

        @Override
        public void onPause() throws RemoteException {
            super.onPause();

            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    musicPlaying = false;
                    musicPlayAnimationView.stop();
                }
            });
        }

        @Override
        public void onCompletion() throws RemoteException {
            super.onCompletion();
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    musicPlaying = false;
                    if (currentEntity != null) {
                        playMusic(currentEntity);
                    }
                }
            });

        }

        @Override
        public void onError(int what, int errCode) throws RemoteException {
            super.onError(what, errCode);
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    musicPlaying = false;
                    musicPlayAnimationView.stop();
                }
            });
        }
    };


    /**
     * Fails fast without network, and opens login when signed out. The request always asks for the
     * opposite of the current state. Example: isLike 1 sends 0; on status 1 the entity becomes 0
     * and applyLikeChange(false) lowers the count.
     */
    public void likeEntity(final AlbumVideoEntity entity) {
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.showToast(KGCommonApplication.getContext(),
                R.string.c2a);
            return;
        }

        if (!UserPrefs.isLogin()) {
            NavigationUtils.startLoginFragment(getApplicationContext(), "其他");
            return;
        }
        AlbumContentLike likeRequest = new AlbumContentLike();

        final int requestedLike = entity.getIsLike() == 1 ? 0 : 1;
        // The timeout sits after observeOn, so a timeout error is raised on Rx's timer thread
        // rather than the main thread.
        Subscription subscription =
            likeRequest.likeContent((entity).getArticleId(), requestedLike, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).timeout(5L, TimeUnit.SECONDS).subscribe(
                new Action1() {
                    @Override
                    public void call(Object o) {
                        onLikeResponse((AlbumComResponse) o);
                    }

                    public void onLikeResponse(AlbumComResponse response) {
                        // Only status 1 flips the local like state, and only while it still
                        // differs from the requested one. Any other status leaves the
                        // entity and views unchanged, with no message.
                        if (response.status == 1 && entity.getIsLike() != requestedLike) {
                            entity.setIsLike(
                                (entity).getIsLike() == 1 ?
                                    0
                                    :
                                    1);
                            applyLikeChange(entity.getIsLike() == 1, entity);
                        }
                    }
                }
                , new Action1() {
                    @Override
                    public void call(Object o) {
                        onLikeError((Throwable) o);
                    }

                    // Posts to the main thread because a timeout error does not arrive there. Only
                    // a TimeoutException shows a toast; other errors are only logged.
                    public void onLikeError(final Throwable e) {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                DebugLog.debug("devuser", "call: " + e.toString());
                                DebugLog.logException(e);
                                if (e instanceof TimeoutException) {
                                    ToastUtils.showFailToast(getActivity(), "请求网络超时");
                                }
                            }
                        });

                    }
                });
        SubscriptionManager.getInstance().add(subscription);
    }

    /**
     * Moves the count by exactly one. Example: likeNum 10 liked becomes 11; unliked becomes 9. A
     * like also sends an article action request. The posted event reaches refreshLikeState here
     * and any other subscriber holding the same article.
     */
    public void applyLikeChange(boolean liked, AlbumVideoEntity likeEntity) {
        if (liked) {
            likeEntity.setLikeNum(likeEntity.getLikeNum() + 1);
            SubscriptionManager.getInstance()
                .add(AlbumSquareUtil
                    .requestArticleAction(likeEntity.getArticleId(), 3, 0));
        } else {
            likeEntity.setLikeNum(likeEntity.getLikeNum() - 1);
        }
        EventBus.getDefault().post(new AlbumEntityEvent(likeEntity));
    }

    /**
     * The map runs on the io scheduler. A null response, status 0 or null data hides the next
     * button via the main thread and yields null, which onEntitiesLoaded ignores. Good data is
     * appended to both entityList and the adapter so positions stay aligned.
     */
    private void loadMoreEntities(final String albumId) {
        Observable<ArrayList<AlbumContentEntity>> album = AlbumContentApi.getSlideRecommend(albumId)
            .subscribeOn(Schedulers.io())
            .map(new Func1() {
                @Override
                public Object call(Object o) {
                    return extractEntities((AlbumContentResponse) o);
                }

                public ArrayList<AlbumContentEntity> extractEntities(
                    AlbumContentResponse response) {
                    if (DebugLog.DEBUG) {
                        DebugLog.info("AlbumContentDetailMainFragment++", "response: " + response);
                    }
                    if (response == null || response.status == 0 || response.data == null) {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (nextButton != null) {
                                    nextButton.setVisibility(View.GONE);
                                }
                            }
                        });
                        return null;
                    }
                    return response.data;
                }
            }).observeOn(AndroidSchedulers.mainThread());

        Subscription subscription = album.subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onEntitiesLoaded((ArrayList<AlbumContentEntity>) o);
            }

            public void onEntitiesLoaded(ArrayList<AlbumContentEntity> items) {
                if (items == null) {
                    return;
                }
                entityList.addAll(items);
                pagerAdapter.addData(items);
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onEntitiesError((Throwable) o);
            }

            // Any failure also hides the next button, so the user isn't offered a page that will
            // never load.
            public void onEntitiesError(Throwable throwable) {
                if (nextButton != null) {
                    nextButton.setVisibility(View.GONE);
                }
                DebugLog.logException(throwable);
                if (DebugLog.DEBUG) {
                    throwable.printStackTrace();
                }
            }
        });
        SubscriptionManager.getInstance().add(subscription);
    }

    /**
     * Code 2 opens comments, with the event's selected flag asking for a list refresh after the
     * slide-in. Code 3 rebinds the overlay. Code 4 rebinds too, and only on its first arrival
     * starts music if none plays and marks the current page visible. closeComments posts code 1.
     */
    public void onEventMainThread(AlbumVideoPositionEvent msg) {
        if (msg != null && msg.getAlbumVideoEntity() != null) {
            switch (msg.getPosition()) {
                case 2:
                    showComments(msg.getAlbumVideoEntity(), msg.isSelected());
                    break;
                case 3:
                    handleCommentEvent(msg);
                    break;
                case 4:
                    handleCommentEvent(msg);
                    if (firstPlay) {
                        firstPlay = false;
                        if (!musicPlaying) {
                            if (DebugLog.isDebug()) {
                                DebugLog.debug("AlbumContentDetailMainFragment++",
                                    "startPlayMusic: AlbumDetailCommentEvent :" + msg.getAlbumVideoEntity().getSongHash());
                            }
                            playMusic(msg.getAlbumVideoEntity());
                        }
                        pagerAdapter.getCurrentDetailFragment().setUserVisibleHint(true);
                    }
                    break;
            }

        }
    }

    /**
     * Only events for the entry on screen are applied. When that entry is also first in the list,
     * the event's object replaces both the list slot and currentEntity, so later reads use its
     * data.
     */
    private void handleCommentEvent(AlbumVideoPositionEvent msg) {
        if (msg.getAlbumVideoEntity().getArticleId().equals(currentEntity.getArticleId())) {
            if (msg.getAlbumVideoEntity().getArticleId().equals(entityList.get(0).getArticleId())) {
                //第一个需要更换数据
                entityList.set(0, (AlbumContentEntity) msg.getAlbumVideoEntity());
                currentEntity = (AlbumContentEntity) msg.getAlbumVideoEntity();
            }
            bindLikeAndComments(msg.getAlbumVideoEntity());
            bindMoreButton(msg.getAlbumVideoEntity());
        }
    }

    /**
     * In scrolling mode the next button comes back 100 ms later, unless the last page is shown. Code 1 tells child pages that
     * comments were closed.
     */
    private void closeComments() {
        if (canScroll) {
            nextButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The position is checked when the runnable runs, not when it is posted.
                    if (currentPosition < entityList.size() - 1) {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }
            }, 100);
        }

        commentsVisible = false;
        hideSoftInput();
        hideCommentLayer(commentContainer);
        // The comments fragment is paused, not removed, so reopening the same article resumes it.
        if (commentsFragment != null)
            commentsFragment.onFragmentPause();
        EventBus.getDefault().post(new AlbumVideoPositionEvent(currentEntity, 1));
    }


    /**
     * The existing comments fragment is reused only if it shows the same article as currentEntity;
     * otherwise a new one is built from the passed entity. The slide-in starts 100 ms later, after
     * the layer is visible and the fragment is in place.
     */
    private void showComments(final AlbumVideoEntity currentEntity, final boolean refresh) {
        StatisticsReporter.onEvent(new StatisticsEvent(getActivity(),
            EasyTraceKeys.ALBUM_COMMENT_CLICK).setIvar1(
            this.currentEntity.getArticleId()));
        nextButton.setVisibility(View.GONE);
        commentsVisible = true;
        commentLayer.setVisibility(View.VISIBLE);
        if (commentsFragment != null
            && this.currentEntity.getArticleId().equals(
            commentsFragment.getAlbumArticleId())) {
            commentsFragment
                .onFragmentResume();
        } else {
            addCommentsFragment(currentEntity);
        }
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                showCommentLayer(commentContainer, refresh);
            }
        },100);
    }


    /**
     * Each call replaces whatever the container holds. commit is asynchronous, so
     * onFragmentFirstStart is called before the transaction has run.
     */
    private void addCommentsFragment(final AlbumVideoEntity entity) {
        commentsFragment = new AlbumCommentsListFragment();
        commentsFragment.setArguments(AlbumSquareUtil.buildCommentArgs(entity, 2));
        commentsFragment.setHostFragment(this);
        getChildFragmentManager().beginTransaction()
            .replace(R.id.eyy, commentsFragment)
            .commit();
        commentsFragment.onFragmentFirstStart();
    }

    /**
     * 隐藏评论列表Layer动画
     */
    private void hideCommentLayer(final View view) {
        // Slides the panel down by its own height while fading out over 300 ms. Fill-after holds
        // the end frame until the end callback hides both the panel and the dimmed layer.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
            view.getHeight());// NOSONAR
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                commentLayer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animationSet);
    }

    /**
     * 显示评论列表Layer动画
     */
    private void showCommentLayer(final View view,
                                  final boolean refresh) {
        // Mirror of the hide animation: it starts one panel-height below and fades in. The panel
        // becomes visible as the animation starts, and the list refreshes only after it ends, and
        // only when asked.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
            view.getHeight(), 0);// NOSONAR
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (refresh) {
                    if (commentsFragment != null) {
                        commentsFragment.refreshList();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animationSet);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (commentsFragment != null)
            commentsFragment.onFragmentResume();
        StatusBarUtils.setDarkMode(getActivity(), false);
        if (currentEntity != null && userVisibleHint && !musicPlaying && !TextUtils
            .isEmpty(currentEntity.getSongHash()) && !firstPlay) {
            if (DebugLog.isDebug()) {
                DebugLog.debug("AlbumContentDetailMainFragment++",
                    "onResume: startPlayMusic");
            }
            playMusic(currentEntity);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        paused = true;
        if (commentsFragment != null)
            commentsFragment.onFragmentPause();
        PlaybackServiceUtil.pauseKGSecondPlayer();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        StatusBarUtils.setDarkMode(getActivity(), false);
        if (currentEntity != null && userVisibleHint && !musicPlaying && !TextUtils
            .isEmpty(currentEntity.getSongHash()) && !firstPlay) {
            if (DebugLog.isDebug()) {
                DebugLog.debug("AlbumContentDetailMainFragment++",
                    "onFragmentResume: startPlayMusic");
            }
            playMusic(currentEntity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (commentsFragment != null)
            commentsFragment.onFragmentPause();
        PlaybackServiceUtil.pauseKGSecondPlayer();
    }

    @Override
    protected String getReportExtra() {
        return currentEntity != null ? currentEntity.getArticleId() : super.getReportExtra();
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlaybackServiceUtil.stopKGSecondPlayer();
        PlaybackServiceUtil.setKGSecondPlayerListener(null);
        EventBus.getDefault().unregister(this);
        SubscriptionManager.getInstance().release();
        if (playerListener != null) {
            playerListener = null;
        }
    }

    /**
     * Builds a song with a single singer from the shown entry and opens the aggregate music screen
     * with the last resolved cover URL, which may still be null.
     */
    private void openSongDetail() {
        KGMusic music = new KGMusic();
        music.setSongId(currentEntity.getSongId());
        music.setSongName(currentEntity.getSongName());
        music.setHashValue(currentEntity.getSongHash());
        SingerInfo singerInfo = new SingerInfo();
        singerInfo.setName(currentEntity.getSingerName());
        music.setSingerInfos(new SingerInfo[]{singerInfo});
        music.setSingerName(currentEntity.getSingerName());
        AlbumContentAggregatedMusicFragment
            .launchAggregate(this, music, coverImageUrl, "详情页");
    }

    /**
     * Back works offline; every other control here requires network and only shows a toast without
     * it.
     */
    public void onViewClick(final View v) {
        if (v.getId() == R.id.z3) {
            finish();
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(),
                R.string.c2a);
            return;
        }
        switch (v.getId()) {
            case R.id.dn7://歌曲名
            case R.id.ev8://动画标志
                openSongDetail();
                break;
            case R.id.e6y://头像
                StatisticsReporter.onEvent(new StatisticsEvent(getActivity(), EasyTraceKeys.ALBUM_AVATAR_CLICK)
                    .setIvar1(currentEntity.getArticleId())
                    .setIvarr2(String.valueOf(
                        currentEntity.getUserId())));
                // The avatar click is reported before the login check, so it is counted even when
                // the user is sent to login.
                if (!UserPrefs.isLogin()) {
                    NavigationUtils.startLoginFragment(getActivity(), "分享");
                    return;
                }
                AlbumSquareUtil.toUserInfoFragment(this, currentEntity);
                break;
            case R.id.ev4://点赞
                StatisticsReporter.onEvent(new StatisticsEvent(getActivity(), EasyTraceKeys.ALBUM_LIKE_CLICK)
                    .setIvar1(currentEntity.getArticleId()));

                likeEntity(currentEntity);
                break;
            case R.id.ev6://评论
                showComments(currentEntity, false);
                break;
            case R.id.ev9://更多
                StatisticsReporter.onEvent(new StatisticsEvent(getActivity(), EasyTraceKeys.ALBUM_MORE_CLICK)
                    .setIvar1(currentEntity.getArticleId()));
                boolean myselfVideo = (currentEntity.getUserId() == UserPrefs.getUserId());
                ShareVideoDialog shareVideoDialog =
                    new ShareVideoDialog(getActivity(), currentEntity, 2, myselfVideo);
                shareVideoDialog.show();
                break;
            case R.id.eyu://下一个
                // Taps within 500 ms of the last one are dropped, so fast taps can't skip several
                // pages.
                if (ClickThrottle.isRapidTap(
                    500)) {
                    return;
                }
                // The current page is told first. Then the position advances and the pager
                // smooth-scrolls; onPageSelected later sets the same position and rebinds the
                // views.
                pagerAdapter.getCurrentDetailFragment().onNextClick();
                StatisticsReporter.onTraceKey(EasyTraceKeys.ALBUM_NEXT_CLICK);
                nextButton.setStatus(1);
                currentPosition = currentPosition + 1;
                contentViewPager.setCurrentItem(currentPosition, true);
                break;
        }

    }

    @Override
    public boolean shouldInterceptFling(float velocityX) {
        if (velocityX < 0) {
            // 已在最后一页时拦截
            if (entityList != null && entityList.size() <= currentPosition + 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && commentsVisible) {
            closeComments();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    String getPageName() {
        return "详情页";
    }

    @Override
    public void onScrollChanged(float x, float y) {
    }

    @Override
    public void onScrollOffset(float offset) {
    }
}
