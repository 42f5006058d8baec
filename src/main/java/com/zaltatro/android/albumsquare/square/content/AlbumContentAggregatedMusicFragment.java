/*
 * Drives a song page: a header with the cover, a blurred backdrop, song and singer, a favourite
 * toggle and a create button, above a single child list fragment queried by the song's mix id.
 * Arguments fill the header. Scroll events fade the title bar. EventBus events update the creator
 * count, or switch the flipper to a similar-songs view. The create flow gates on network, login
 * and storage permission, opens the image picker, and turns the picked images into a draft before
 * opening the edit preview. Views must be bound before arguments are applied, and the view pager
 * must build child 0 before the scroll listener reads it.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import c.s;

import com.zaltatro.android.aiRead.entity.AIOpusBgMusicListModel;
import com.zaltatro.android.aiRead.entity.AIResponse;
import com.zaltatro.android.aiRead.api.AlbumAudioLoader;
import com.zaltatro.android.aiRead.util.AIResponseParser;
import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.albumsquare.square.adapter.SimilarSongAdapter;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentApi;
import com.zaltatro.android.albumsquare.square.content.inter.ConversationClickListener;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageEntry;
import com.zaltatro.android.albumsquare.square.entity.AlbumMusicAggregateConversationResponse;
import com.zaltatro.android.albumsquare.square.entity.AlbumSimilarSongEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;
import com.zaltatro.android.albumsquare.square.event.AlbumSyncSignal;
import com.zaltatro.android.albumsquare.square.event.AlbumUpdateAggregatedPageEvent;
import com.zaltatro.android.albumsquare.square.util.AlbumScrollableHelper;
import com.zaltatro.android.albumsquare.square.util.AlbumSquareUtil;
import com.zaltatro.android.albumsquare.square.view.AlbumUseMusicCreateAnimationView;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.mymusic.AlbumEqualHelper;
import com.zaltatro.android.mymusic.model.ItemInfo;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.BitmapBlurUtil;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DebugToast;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.fanxing.core.util.ToastUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.shortvideo.rx.manager.SubscriptionManager;

import okhttp3.ResponseBody;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Single-song page fragment, opened through launchAggregate or replaceWithAggregate and reused
 * through onNewBundle when another song replaces it. It is its own click listener for the header
 * views, and handleClick dispatches on the view id.
 */
@com.zaltatro.common.base.FragmentId(id = 741818812)
public class AlbumContentAggregatedMusicFragment extends AlbumContentSptFragment implements View.OnClickListener
{
    /**
     * Recreated with length one in onViewCreated and onNewBundle; getChildFragment checks indexes
     * against this length before touching an entry.
     */
    private AlbumContentAggregatedChildFragment[] childFragments;
    private SwipeViewPage viewPager;
    private SwipeTabView swipeTab;
    /**
     * One entry, used both as the tab title and the page title in setupViewPager; that method
     * reads index 0 only.
     */
    private String[] tabNames = {"最热"};
    private SwipeDelegate.PageManager swipeAdapter;
    private SwipeDelegate.PageAdapter swipeDelegate;
    private int tabIndex = 0;
    /**
     * Fades titleText and headerDivider together. Its scroll range is set once the header has been
     * measured, in layoutListener.
     */
    private ScrollFadeController alphaController = new ScrollFadeController();

    private View titleBar;
    private ImageView coverImage;
    private ImageView blurredCover;
    private ImageView extraImage;
    private KGTransTextView publishText;
    private KGTransTextView topicText;

    private TextView songNameText;
    private TextView singerText;
    private TextView conversationCountText;
    private ImageView favButton;

    private CardView cardView;

    private KGTransImageButton backButton;
    private TextView titleText;
    private View headerDivider;
    private AlbumUseMusicCreateAnimationView createButton;

    /**
     * Status bar height in pixels, subtracted from viewHeight to get the fade range.
     */
    private int statusBarHeight;
    /**
     * 45dp in pixels; scrolls below this keep the title fully transparent.
     */
    private int startHeight;
    /**
     * Header height minus 45dp, known only after the first global layout; it stays 0 until then.
     */
    private int viewHeight;
    /**
     * Previous scroll position, compared with the current one to tell scroll direction.
     */
    private int lastScrollY;

    /**
     * Kept so both resume callbacks can reapply the status bar style chosen by the last scroll.
     */
    private boolean statusBarDark;
    private boolean hasLoaded = false;
    /**
     * Read from the arguments and cleared after its first use in loadArguments; a new bundle
     * supplies its own value.
     */
    private boolean fromPlayer = false;
    /** Set when the picker brought images back, cleared as the picker opens again. */
    private boolean hasPendingImages = false;

    private KGMusic music;
    /**
     * Mix song id stored under "key_word"; getChildFragment passes it as a string to the child
     * fragment's arguments.
     */
    private long keyWord;
    private String coverUri;
    private String source;
    /**
     * Held so onDestroy can unregister the same instance that registerReceiver registered.
     */
    private PlayStateReceiver playStateReceiver;
    private ConstraintLayout headerLayout;
    private KtvScrollableLayout scrollLayout;
    private LinearLayout similarSongsLayout;
    private RecyclerView similarRecycler;
    private SimilarSongAdapter similarAdapter;
    private FrameLayout topicLayout;
    private ConstraintLayout contentContainer;
    /**
     * Topic returned by getTopicsForSong with status 1. It is kept for the topic click, and a
     * failed or non-1 response leaves the earlier value in place.
     */
    private AlbumContentEntity contentEntity;
    private ViewFlipper viewFlipper;
    /**
     * Watches the header layout once; layoutListener destroys it after the first callback.
     */
    private ViewTreeObserverRegister layoutObserver;

    /**
     * Pushes a new page. The bundle carries the mix song id twice: as key_word and inside the
     * parcelled music. No from_player entry is written, so getBoolean in loadArguments yields
     * false.
     */
    public static void launchAggregate(AbsFrameworkFragment fragment, KGMusic music, String coverUri,
                                       String source) {
        Bundle bundle = new Bundle();
        bundle.putLong("key_word", music.getMixSongId());
        bundle.putParcelable("music", music);
        bundle.putString("cover_uri", coverUri);
        bundle.putString("source", source);
        fragment.startFragment(AlbumContentAggregatedMusicFragment.class, bundle);
    }

    /**
     * Same bundle as launchAggregate but with a fixed source, and it replaces the current fragment
     * rather than stacking one. The similar-song click uses it to move between songs.
     */
    public static void replaceWithAggregate(AbsFrameworkFragment fragment, KGMusic music, String coverUri) {
        Bundle bundle = new Bundle();
        bundle.putLong("key_word", music.getMixSongId());
        bundle.putParcelable("music", music);
        bundle.putString("cover_uri", coverUri);
        bundle.putString("source", "音乐聚合");
        fragment.replaceFragment(AlbumContentAggregatedMusicFragment.class, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment framework attaches the returned view.
        return inflater.inflate(R.layout.br, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fresh array so setupViewPager's getChildFragment(0, true) writes into a clean slot.
        childFragments = new AlbumContentAggregatedChildFragment[1];
        com.zaltatro.common.statistics.report.StatisticsReporter.trace(EasyTraceKeys.AGGREGATE_PAGE_SHOW);
        // Order matters: bindViews fills the fields that loadArguments writes text into, and
        // setupTabs creates childFragments[0] before setupScrollListener hands it to the scroll
        // helper.
        bindViews();
        loadArguments();
        registerReceiver();
        setupTabs();
        setupScrollListener();
        // Registration enables both onEventMainThread handlers; onDestroy unregisters.
        EventBus.getDefault()
                .register(this);
        // Reads the favourite state from the local database to set the heart's selected state.
        checkFavorite();
    }

    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);
        topicLayout.setVisibility(View.GONE);
        childFragments = new AlbumContentAggregatedChildFragment[1];
        loadArguments();
        showPage(0);
        setupViewPager();
        setupScrollListener();
        checkFavorite();
    }

    /**
     * Listens for the player's play-state action. Each broadcast makes the receiver compare the
     * playing song with this page's music.
     */
    private void registerReceiver() {
        playStateReceiver = new PlayStateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.music.playstatechanged");
        com.zaltatro.common.broadcast.BroadcastHelper.register(playStateReceiver, intentFilter);
    }

    /**
     * The checks run in order, and each failing check ends the call. With no network, an
     * offline-dialog broadcast is sent. With no logged-in user, the login page opens. Playback is
     * paused only when everything above passed. The picker opens only once storage permissions are
     * granted.
     */
    private void openImagePicker() {
        if (!com.zaltatro.common.environment.UserPrefs.isNetworkReady()) {
            com.zaltatro.common.broadcast.BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
            return;
        }
        if (!com.zaltatro.common.environment.UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(getActivity(), "分享");
            return;
        }

        if (PlaybackServiceUtil.isPlaying())
            PlaybackServiceUtil.pause();

        // The rationale dialog uses string resources for title, content and location text.
        KGPermission.with(this).runtime().permission(ImageUploadHelper.storagePermissions)
                .rationale(new KGCommonRational.Builder(getActivity())
                        .setTitleResId(R.string.ny)
                        .setContentResId(R.string.o7)
                        .setLocationResId(R.string.no)
                        .build())
                .onGranted(permissions -> {
                    // Reported before leaving the page for the picker; hasPendingImages is then
                    // cleared until a result arrives.
                    reportStayDuration();
                    hasPendingImages = false;
                    // JPEG and PNG only, filtered by a minimum size, mode 1, up to 9 images.
                    // Request code 13 is the value onActivityResult matches.
                    ImagePickerBuilder
                            .from(this)
                            .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                            .addFilter(MinSizeFilter.create())
                            .setMode(1)
                            .setMaxCount(9)
                            .startForResult(13);
                })
                .onDenied(permissions -> onPermissionDenied(permissions))
                .start();
    }


    /**
     * Only a successful result for request code 13 with data is handled; anything else just
     * reaches the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13 && resultCode == Activity.RESULT_OK && data != null) {
            hasPendingImages = true;
            skipNextPauseReport = true;
            // The picker returns the chosen images as a serializable list under this key; each
            // becomes an AlbumImageEntry in selection order.
            List<ChatImageItem> imgs = (List<ChatImageItem>) data.getSerializableExtra("key_send_multi_images");
            List<AlbumImageEntry> imageEntries = new ArrayList<>(imgs.size());
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < imgs.size(); i++) {
                paths.add(imgs.get(i).getPath());
            }

            List<Uri> uris = new ArrayList<>();
            for (ChatImageItem sourcePath: imgs){
                uris.add(Uri.parse(sourcePath.getPath()));
                imageEntries.add(new AlbumImageEntry(sourcePath));
            }

            // The draft must exist before entries and song fields are set on it. The song name and
            // singer come from the on-screen texts, so a name split from the player's "singer -
            // song" form is stored split.
            AlbumDraftManager.getInstance().createNewDraft();
            AlbumDraftManager.getInstance().setDraftPath("音乐聚合页发布");
            AlbumDraftManager.getInstance().setImageEntries(imageEntries);

            AlbumDraftManager.getInstance().getContentEntity().setSongHash(music.getHash());
            AlbumDraftManager.getInstance().getContentEntity().setSongId(String.valueOf(music.getMixSongId()));
            AlbumDraftManager.getInstance().getContentEntity().setSongName(String.valueOf(songNameText.getText()));
            AlbumDraftManager.getInstance().getContentEntity().setSingerName(String.valueOf(singerText.getText()));
            AlbumDraftManager.getInstance().getContentEntity().setSongCover(coverUri);

            showProgressDialog();
            // Crop work runs on the io thread: one crop config is computed from the first image
            // and applied to every entry, then crops are rendered starting at index 0. The emitted
            // value is ignored; it only signals completion to the main thread.
            Subscription subscription = Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> emitter) {
                    AlbumDraftManager.getInstance()
                            .applyConfigToAll(AlbumSquareUtil.computeCropConfig(getContext(), imageEntries.get(0)));
                    AlbumDraftManager.getInstance().renderCropBitmapsFrom(0);
                    emitter.onNext(this);
                    emitter.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    dismissProgressDialog();
                    // Opened with no arguments; the preview reads the draft held by
                    // AlbumDraftManager's singleton.
                    startFragment(AlbumContentEditPreviewFragment.class, null);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    dismissProgressDialog();
                    DebugLog.printError(throwable);
                    if (DebugLog.isEnabled()) {
                        DebugLog.printLog("publishflow", throwable.getMessage());
                    }
                }
            });
            // Tracked by SubscriptionManager2, which is separate from the SubscriptionManager
            // released in onDestroy.
            SubscriptionManager2.getInstance().add(subscription);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Reapplied because another page may have changed the status bar while this one was
        // hidden.
        StatusBarUtils.setStatusBarDark(getActivity(), statusBarDark);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.setStatusBarDark(getActivity(), statusBarDark);
    }

    /**
     * Tears down what onViewCreated set up: EventBus, the layout observer if still alive, and the
     * receiver. It also releases SubscriptionManager's subscriptions, which cover the cover-lookup
     * and blur work. Playback still running is paused.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SubscriptionManager.getInstance().release();
        if (layoutObserver != null) {
            layoutObserver.destroy();
        }
        if (playStateReceiver != null) {
            com.zaltatro.common.broadcast.BroadcastHelper.unregister(playStateReceiver);
        }
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        }
    }

    /**
     * Applies the bundle to the header. Cover selection: a coverUri with a "{size}" template gets
     * 240 substituted, so ".../{size}/a.jpg" becomes ".../240/a.jpg"; a plain uri loads as given;
     * an empty one falls back to an album-info lookup. Nothing in the header changes when music is
     * null.
     */
    private void loadArguments() {
        if (getArguments() != null) {
            keyWord = getArguments().getLong("key_word");
            music = (KGMusic) getArguments().getParcelable("music");
            coverUri = getArguments().getString("cover_uri");
            fromPlayer = getArguments().getBoolean("from_player");
            this.source = getArguments().getString("source");
            // The source string is reported on every call, including calls from onNewBundle.
            com.zaltatro.common.statistics.report.StatisticsReporter.traceEvent(
                    new StatisticsEvent(getActivity(), EasyTraceKeys.AGGREGATE_PAGE_SOURCE).setSvar1(source));
            if (music != null) {
                if (!TextUtils.isEmpty(coverUri)) {
                    if (coverUri.contains("{size}")) {
                        loadCover(coverUri.replace("{size}", "240"));
                    } else {
                        loadCover(coverUri);
                    }
                } else {
                    loadCoverFromMusic(music);
                }

                songNameText.setText(music.getSongName());
                titleText.setText(music.getSongName());

                // Only the first singer is shown; singer stays empty when there is no singer array
                // or its first entry is null, and that value is later sent to the topic query.
                String singer = "";
                if (music.getSingers() != null && music.getSingers()[0] != null) {
                    singer = music.getSingers()[0].getName();
                    singerText.setText(singer);
                }

                // From the player, the song name may hold "singer - song". split with limit 2 cuts
                // at the first separator only, so "A - B - C" gives singer "A" and song "B - C". A
                // name without the separator keeps the texts set above.
                if (fromPlayer) {
                    fromPlayer = false;
                    // Shown before the request returns; updateTopic hides it again when no topic
                    // name comes back.
                    topicLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(music.getSongName())) {
                        String[] songAndSinger = music.getSongName().split(" - ", 2);
                        if (songAndSinger != null && songAndSinger.length == 2) {
                            singer = songAndSinger[0];
                            singerText.setText(singer);
                            songNameText.setText(songAndSinger[1]);
                            titleText.setText(songAndSinger[1]);
                        }
                    }
                    // Topic lookup by mix song id and singer. Only status 1 replaces
                    // contentEntity, and its type is set to "topic". Both the success and the
                    // error path call updateTopic with whatever contentEntity now holds.
                    AlbumContentApi.getTopicsForSong(music.getMixSongId(), singer).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            onResult((AlbumMusicAggregateConversationResponse) o);
                        }

                        public void onResult(AlbumMusicAggregateConversationResponse response) {
                            if (response.getStatus() == 1) {
                                response.getData().setType("topic");
                                contentEntity = response.getData();
                            }
                            updateTopic(contentEntity);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onError(throwable);
                        }

                        public void onError(Throwable error) {
                            updateTopic(contentEntity);
                        }
                    });
                }

            }
        }
    }

    /**
     * Looks up every view used elsewhere and wires the click listeners; it must run before any
     * other method touches these fields.
     */
    private void bindViews() {
        titleBar = $(com.megvii.meglive_sdk.R.id.title_bar);
        backButton = (KGTransImageButton) $(R.id.z3);
        titleText = (TextView) $(R.id.dxo);
        headerDivider = $(R.id.es1);
        coverImage = (ImageView) $(R.id.es5);

        this.scrollLayout = (KtvScrollableLayout) findViewById(R.id.ery);
        this.headerLayout = (ConstraintLayout) findViewById(R.id.es4);
        scrollLayout.setHelper(new AlbumScrollableHelper());
        topicLayout = (FrameLayout) findViewById(R.id.es7);
        topicText = (KGTransTextView) findViewById(R.id.es8);
        // A TextView scrolls as a marquee only while selected, when its layout asks for marquee
        // ellipsizing; songNameText is selected for the same reason.
        topicText.setSelected(true);
        topicText.setOnClickListener(this);
        viewFlipper = (ViewFlipper) findViewById(R.id.es9);
        contentContainer = (ConstraintLayout) findViewById(R.id.epw);
        similarSongsLayout = (LinearLayout) findViewById(R.id.epz);
        similarSongsLayout.setOnClickListener(this);
        publishText = (KGTransTextView) findViewById(R.id.epy);
        similarRecycler = (RecyclerView) findViewById(R.id.eq1);

        cardView = (CardView) $(R.id.ex1);
        blurredCover = (ImageView) findViewById(R.id.ex3);
        extraImage = (ImageView) findViewById(R.id.ex4);
        extraImage.setVisibility(View.GONE);
        songNameText = (TextView) findViewById(R.id.dn7);
        singerText = (TextView) findViewById(R.id.ex5);
        conversationCountText = (TextView) findViewById(R.id.ex6);
        favButton = (ImageView) findViewById(R.id.ev4);

        songNameText.setSelected(true);
        extraImage.setSelected(true);

        backButton.setOnClickListener(this);
        favButton.setOnClickListener(this);
        cardView.setOnClickListener(this);
        publishText.setOnClickListener(this);

        // Pads the title bar so it sits below the translucent status bar.
        DisplayUtils.adjustForStatusBar(titleBar, getActivity());

        createButton = (AlbumUseMusicCreateAnimationView) findViewById(R.id.es0);
        createButton.setText("用该曲创作");
        // The size is converted from 13sp to pixels before being passed on.
        createButton.setTextSize(DisplayUtil.sp2px(getContext(), 13.0F));
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed so they never block the click handling.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleCreateClick(v);
            }

            // Reports two click events and then enters the same gated picker flow as the publish
            // text.
            private void handleCreateClick(View v) {
                com.zaltatro.common.statistics.report.StatisticsReporter.trace(EasyTraceKeys.CREATE_BUTTON_CLICK);
                com.zaltatro.common.statistics.report.StatisticsReporter.trace(EasyTraceKeys.AGGREGATE_CREATE_CLICK);
                openImagePicker();
            }
        });
        // The create button animates from the moment the views are bound.
        createButton.startAnimation();
    }

    /**
     * Hides the banner when there is no entity or the entity has no topic name. Otherwise it
     * formats the name through a string resource. In both cases the content height is recomputed,
     * because the banner's visibility changes the space left below the header.
     */
    private void updateTopic(AlbumContentEntity contentEntity) {
        if (contentEntity == null || TextUtils.isEmpty(contentEntity.getNewTopicName())) {
            topicLayout.setVisibility(View.GONE);
        } else {
            topicText.setText(getString(R.string.gc, contentEntity.getNewTopicName()));
            topicLayout.setVisibility(View.VISIBLE);
        }
        updateContentHeight();
    }

    /**
     * Runs isFavorited directly on the calling thread and mirrors the result on the heart.
     */
    private void checkFavorite() {
        if (music != null)
            updateFavIcon(isFavorited(music), null);
    }

    /**
     * Membership is decided by a song id lookup in the default playlist; any id above zero means
     * favourited. An empty hash returns false before any query. Exceptions are logged and
     * reported, leaving cloudId at -1, so errors read as not favourited.
     */
    private boolean isFavorited(KGMusic music) {
        String fileHash = music.getHash();
        long songId = music.getMixSongId();
        long cloudId = -1;

        if (TextUtils.isEmpty(fileHash)) {
            return false;
        }
        try {
            // The playlist is looked up by name with type 2. With no logged-in user (id 0), or
            // when the named list is missing, the list with id 1 is used instead.
            Playlist defaultPlaylist = KGPlayListDao.findByName("我喜欢", 2);
            if (com.zaltatro.common.environment.UserPrefs.getValidUserId() == 0 || defaultPlaylist == null) {
                defaultPlaylist = KGPlayListDao.getPlaylistById(1L);
            }
            if (defaultPlaylist != null)
                cloudId = PlaylistSongDao.getSongId(defaultPlaylist.getListId(), songId, fileHash);

        } catch (Exception e) {
            DebugLog.printError(e);
            AppUtils.reportError();
        }
        return cloudId > 0;
    }

    /**
     * Both subscribe and observe run on io, so syncCloudFavorite, which does database and network
     * work, never runs on the main thread. The button state is set before this call; neither
     * path here changes it, and syncCloudFavorite sets it back if saving fails.
     */
    private void setFavorite(boolean isFav) {
        Subscription subscription = Observable.just(isFav).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        onResult((Boolean) o);
                    }

                    public void onResult(Boolean isFavorite) {
                        syncCloudFavorite(isFavorite);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) {
                    }
                });
        SubscriptionManager2.getInstance().add(subscription);
    }

    /**
     * Runs on an io thread via setFavorite. It fetches the full song record for the mix id and
     * then compares the stored state with the requested one. Only two transitions do anything: not
     * stored to requested gives an add, stored to not requested gives a remove. A request that
     * matches the stored state does nothing.
     */
    private void syncCloudFavorite(boolean isFavorited) {
        String hash = music.getHash();
        long songId = music.getMixSongId();

        AIOpusBgMusicListModel.BGSongSummaryInfo songSummaryInfo = new AIOpusBgMusicListModel.BGSongSummaryInfo();
        songSummaryInfo.setMixsongid(String.valueOf(music.getMixSongId()));
        List<AIOpusBgMusicListModel.BGSongSummaryInfo> songSummaryInfoList = new ArrayList<>();
        songSummaryInfoList.add(songSummaryInfo);
        Subscription subscription = AlbumAudioLoader.fetchAlbumAudio(songSummaryInfoList)
                .map(new Func1<Object, KGSong>() {
                    @Override
                    public KGSong call(Object o) {
                        // The raw response is parsed; an unsuccessful parse maps to null,
                        // otherwise the first song in the result is used.
                        return extractSong((s<ResponseBody>) o);
                    }

                    public KGSong extractSong(s<ResponseBody> response) {
                        AIResponse aiResponse = AIResponseParser.parseResponse(response, "");
                        if (aiResponse == null || !aiResponse.isSuccess()) {
                            return null;
                        }
                        return aiResponse.getSongs().get(0);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Action1<KGSong>() {
                    @Override
                    public void call(KGSong song) {
                        onResult(song);
                    }

                    public void onResult(KGSong s) {
                        // Same default-playlist fallback as isFavorited, so both read and write
                        // the same list.
                        Playlist defaultPlaylist = KGPlayListDao.findByName("我喜欢", 2);
                        if (com.zaltatro.common.environment.UserPrefs.getValidUserId() == 0 || defaultPlaylist == null) {
                            defaultPlaylist = KGPlayListDao.getPlaylistById(1L);
                        }
                        try {
                            Initiator mInitiator = com.zaltatro.common.datacollect.report.MusicReporter.initiatorOf(
                                    PlaybackServiceUtil.getCurKGMusicWrapper(), "QueuePanel");
                            // The database is read again here, so the comparison uses the current
                            // stored state rather than what the heart shows.
                            boolean alreadyFavorited = isFavorited(music);
                            List<KGMusic> musics = new ArrayList<>();
                            KGMusic kgMusic = s.toMusic();
                            musics.add(kgMusic);
                            // Example: tapping an empty heart selects it and passes true. With the
                            // song not yet stored, this add path runs. The filter may remove the
                            // song, and the cloud limit check may refuse it; either ends the call
                            // before favoriteMusics is reached.
                            if (!alreadyFavorited && isFavorited) {
                                CloudMusicUtil.filterCloudMusics(new CloudMusicModel(), musics);
                                if (musics.isEmpty()) {
                                    return;
                                }

                                if (!CloudMusicUtil.getInstance()
                                        .checkCloudLimit(KGCommonApplication.getContext(), defaultPlaylist, musics)) {
                                    return;
                                }
                                CloudMusicUtil.getInstance()
                                        .favoriteMusics(mInitiator, true, musics, defaultPlaylist, false, true, null,
                                                "musicphoto", false,
                                                ((AbsBaseActivity) getActivity()).getMusicFeesDelegate(),
                                                "音乐故事");
                                showToast("收藏歌曲成功");
                            } else if (alreadyFavorited && !isFavorited) {
                                // The stored item is needed both for deletion and for its file key
                                // and mix id. PlayerUtils.fillMusicFrom copies its music data
                                // relative to this page's music before deletion.
                                CloudMusicItem deleteItem = PlaylistSongDao.getSongItem(defaultPlaylist.getListId(), songId, hash);
                                if (deleteItem != null) {
                                    PlayerUtils.fillMusicFrom(deleteItem.getMusic(), music);

                                    List<CloudMusicItem> delItems = new ArrayList<>();
                                    delItems.add(deleteItem);
                                    // The trace uses the album name, or a fixed path when music is
                                    // null.
                                    CloudFavTraceModel traceModel =
                                            CloudFavTraceModel.create("我喜欢",
                                                    music == null ? "/音乐故事" : music.getAlbumName(),
                                                    "单曲", DownloadTraceTypes.SourceType.Single, 1, "音乐圈");
                                    boolean ret = CloudMusicUtil.getInstance()
                                            .deleteMusicsBySongs(getContext(), mInitiator, delItems, defaultPlaylist.getListId(),
                                                    false, traceModel);

                                    if (ret) {
                                        // Only for a playlist with permission 1 is the song's
                                        // download removed as well; a successful delete always
                                        // broadcasts an audio-list update.
                                        if (defaultPlaylist.getPermission() == 1) {
                                            com.zaltatro.android.download.DownloadManager2.getInstance()
                                                    .removeDownload(deleteItem.getFileKey(), deleteItem.getMixId(),
                                                            defaultPlaylist.getListId());
                                        }
                                        com.zaltatro.common.broadcast.BroadcastHelper
                                                .sendBroadcast(new Intent("com.zaltatro.android.update_audio_list"));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Posted to the button because this runs off the main thread; it
                            // restores the heart to the state before the tap.
                            favButton.post(() -> updateFavIcon(!isFavorited, null));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable error) {
                        // Errors from the fetch or parse restore the heart the same way as the
                        // catch above.
                        favButton.post(() -> updateFavIcon(!isFavorited, null));
                    }
                });
        SubscriptionManager2.getInstance().add(subscription);
    }


    /**
     * With one tab, the strip is hidden, but it is still given colours and the tab array.
     */
    private void setupTabs() {
        setupViewPager();
        swipeTab.setVisibility(View.GONE);
        swipeTab.setTabIndicatorColor(getResources().getColor(com.zaltatro.common.R.color.album_square_indicator_color));
        swipeTab.setTabItemColor(Color.parseColor("#222222"));
        swipeTab.setBackgroundColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * A new PageManager is made on every call; the PageAdapter is kept but cleared first, so
     * rebuilding from onNewBundle does not add a second page. getChildFragment(0, true) always
     * creates a new child with the current keyWord.
     */
    private void setupViewPager() {
        viewPager = (SwipeViewPage) findViewById(R.id.dsl);
        swipeTab = (SwipeTabView) findViewById(R.id.dt6);

        swipeAdapter = new SwipeDelegate.PageManager(getActivity(), getChildFragmentManager());
        swipeAdapter.setCacheEnabled(true);
        swipeAdapter.setSwipeEnabled(true);

        if (swipeDelegate == null) {
            swipeDelegate = new SwipeDelegate.PageAdapter();
        }
        swipeDelegate.getTitles().clear();
        swipeDelegate.getTabs().clear();
        swipeDelegate.getFragments().clear();
        swipeDelegate.addPage(getChildFragment(0, true), tabNames[0], tabNames[0]);
        swipeTab.setTabArray(swipeDelegate.getTabs());
        swipeTab.setCurrentTab(0);

        // Pages come from the childFragments array, so they must match the entries just filled by
        // getChildFragment.
        swipeAdapter
                .setPages(new ArrayList<AbsFrameworkFragment>(Arrays.asList(childFragments)),
                        new ArrayList<String>(Arrays.asList(this.tabNames)), 0);
        viewPager.setAdapter(swipeAdapter);
        // Keeps the hidden tab strip in step with the pager; the empty callbacks need no action.
        viewPager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                swipeTab.onPageScrolled(i, v, i1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            public void selectPage(int i, boolean b) {
                swipeTab.setCurrentItem(i);
            }

            @Override
            public void onPageSelected(int i, boolean b) {
                try {
                    // Tracking errors are swallowed before the tab strip is updated.
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackPageSelected(this);
                } catch (Throwable e) {
                }
                selectPage(i, b);
            }

            @Override
            public void onPageReset(int i) {
            }
        });
    }

    /**
     * Sets the fade thresholds, starts the title and divider fully transparent, makes the child
     * list the inner scroll target, and registers the one-shot header measurement.
     * childFragments[0] must already exist, which setupViewPager ensures.
     */
    private void setupScrollListener() {
        statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        startHeight = DisplayUtils.dipToPixels(getContext(), 45.0F);
        alphaController.addFadeTarget(titleText);
        alphaController.addFadeTarget(headerDivider);
        alphaController.setAlpha(0);

        scrollLayout.getHelper().setCurrentScrollableContainer(childFragments[0]);

        scrollLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY, int childCurrentY) {

                if (DebugLog.DEBUG) {
                    DebugLog.printLog("aggregatepage",
                            " y:" + currentY + " mStartHeight:" + startHeight + " mViewHeight:" + viewHeight);
                }

                // Direction block: moving up past the status bar height darkens the status bar and
                // greys the back icon; moving down above it reverts both. mutate keeps the colour
                // filter from spreading to other users of the same drawable.
                if (currentY > lastScrollY &&
                        currentY > DisplayUtils.getStatusBarHeight(getActivity())) { // 向上滑动
                    statusBarDark = true;
                    StatusBarUtils.setStatusBarDark(getActivity(), statusBarDark);
                    Drawable drawable = backButton.getDrawable();
                    drawable.mutate().setColorFilter(
                            new PorterDuffColorFilter(getResources().getColor(com.zaltatro.common.R.color.album_square_aggregate_back_gray),
                                    PorterDuff.Mode.SRC_IN));
                    alphaController.setAlpha(1);
                    DebugLog.printLog("aggregatepage", "scrollTo: A");
                } else if (currentY < lastScrollY &&
                        currentY < DisplayUtils.getStatusBarHeight(getActivity())) { // 向下滑动
                    statusBarDark = false;
                    StatusBarUtils.setStatusBarDark(getActivity(), statusBarDark);
                    Drawable drawable = backButton.getDrawable();
                    drawable.mutate().setColorFilter(
                            new PorterDuffColorFilter(getResources().getColor(R.color.a63),
                                    PorterDuff.Mode.SRC_IN));
                    alphaController.setAlpha(0);

                    DebugLog.printLog("aggregatepage", "scrollTo: B");
                }
                // This range block always runs after the direction block, so its alpha setting is
                // the one that holds. Example with startHeight 120 and viewHeight 680: y 80 gives
                // alpha 0, y 300 passes offset 180, y 700 gives alpha 1. Before layout viewHeight
                // is 0, so any y reaches the full-opacity branch.
                if (currentY >= startHeight && currentY < viewHeight) { // 滑动部分透明
                    int offset = currentY - startHeight;
                    alphaController.setOffset(offset);
                    DebugLog.printLog("aggregatepage", "scrollTo: C");
                } else if (currentY >= viewHeight) {  // 滑出可视范围,设为完全不透明
                    alphaController.setAlpha(1);
                    DebugLog.printLog("aggregatepage", "scrollTo: D");
                } else if (currentY < startHeight) { // 滑动到顶, 设为完全透明
                    alphaController.setAlpha(0);
                    DebugLog.printLog("aggregatepage", "scrollTo: E");
                }
                // Must be stored after both blocks so the next call can compare against it.
                lastScrollY = currentY;
            }

            @Override
            public void onAction(MotionEvent event, int currentY, int maxY, int childCurrentY) {
            }
        });

        layoutObserver = new ViewTreeObserverRegister();
        layoutObserver.observe(headerLayout, layoutListener);
    }

    /**
     * Runs on the first layout of the header. It caps the outer scroll at the header height and
     * derives viewHeight and the fade range, then destroys its observer so later layouts leave
     * these values alone. Example: a header of 800px with 45dp = 120px gives viewHeight 680; with
     * a 60px status bar the range is 620.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int headerHeight = headerLayout.getHeight();
            scrollLayout.setMaxY(headerHeight, true);
            viewHeight = headerHeight - DisplayUtils.dipToPixels(getContext(), 45.0F);
            alphaController.setScrollRange(viewHeight - statusBarHeight);
            if (layoutObserver != null) {
                layoutObserver.destroy();
            }
        }
    };

    public void handleClick(View v) {
        switch (v.getId()) {
            // Back closes the page; the publish text enters the same picker flow as the create
            // button.
            case R.id.z3:
                finish();
                break;

            case R.id.epy:
                openImagePicker();
                break;

            case R.id.es8:
                com.zaltatro.common.statistics.report.StatisticsReporter.trace(EasyTraceKeys.TOPIC_ENTRY_CLICK);
                // The topic click is reported even when no topic has been loaded; it opens a topic
                // page only if contentEntity is set.
                if (contentEntity != null) {
                    AlbumContentMainFragment.startWithEntity(this, contentEntity);
                }
                break;

            case R.id.ev4:
                // The heart flips before anything is saved, and setFavorite persists it in the
                // background; failures flip it back. Without a logged-in user the login page opens
                // and the heart stays as it was.
                boolean isSelected = !favButton.isSelected();
                if (com.zaltatro.common.environment.UserPrefs.hasValidUser()) {
                    favButton.setSelected(isSelected);
                    setFavorite(isSelected);
                } else {
                    NavigationUtils.startLoginFragment(KGCommonApplication.getContext(), "收藏");
                    return;
                }
                break;

            case R.id.ex1:
                // Playback starts in the background while the player page opens at once.
                playMusic(music);
                com.zaltatro.common.base.FragmentLauncher.launch(PlayerFragment.class, null);
                break;

        }
    }

    /**
     * The selected state simply mirrors isFav; the entity argument plays no part.
     */
    public void updateFavIcon(final boolean isFav, final AlbumVideoEntity entity) {
        if (isFav) {
            favButton.setSelected(true);
        } else {
            favButton.setSelected(false);
        }
    }

    /**
     * Fetches the full song record for the mix id, then replaces this.music with it before
     * playing. Later favourite and similar-song calls use the fetched record. A null music returns
     * before the progress dialog opens.
     */
    private void playMusic(KGMusic music) {
        if (music == null) {
            return;
        }
        showProgressDialog();
        List<AIOpusBgMusicListModel.BGSongSummaryInfo> songSummaryInfoList = new ArrayList<>(1);
        AIOpusBgMusicListModel.BGSongSummaryInfo bgSongSummaryInfo = new AIOpusBgMusicListModel.BGSongSummaryInfo();
        bgSongSummaryInfo.setMixsongid(String.valueOf(music.getMixSongId()));
        songSummaryInfoList.add(bgSongSummaryInfo);
        AlbumAudioLoader.fetchAlbumAudio(songSummaryInfoList)
                .map(new Func1<Object, KGSong>() {
                    @Override
                    public KGSong call(Object o) {
                        return extractSong((s<ResponseBody>) o);
                    }

                    public KGSong extractSong(s<ResponseBody> response) {
                        AIResponse aiResponse = AIResponseParser.parseResponse(response, "");
                        if (aiResponse == null || !aiResponse.isSuccess()) {
                            return null;
                        }
                        return aiResponse.getSongs().get(0);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<KGSong>() {
                    @Override
                    public void call(KGSong kgSong) {
                        onResult(kgSong);
                    }

                    public void onResult(KGSong kgSong) {
                        dismissProgressDialog();

                        AlbumContentAggregatedMusicFragment.this.music = kgSong.toMusic();

                        // The play source is this page's path followed by ",130"; the initiator is
                        // keyed by the page key.
                        String sourcePath = AlbumContentAggregatedMusicFragment.this.getPagePath() + ",130";
                        Initiator initiator = Initiator.of(AlbumContentAggregatedMusicFragment.this.getPageKey())
                                .withSource(
                                        sourcePath);
                        try {
                            PlaybackServiceUtil
                                    .playMusic(AlbumContentAggregatedMusicFragment.this.getContext(),
                                            AlbumContentAggregatedMusicFragment.this.music, true, initiator,
                                            AlbumContentAggregatedMusicFragment.this.getContext()
                                                    .getMusicFeesDelegate());
                        } catch (PlaybackException e) {
                            // A playback failure shows a toast; the dialog was already dismissed
                            // above.
                            ToastUtils.show(AlbumContentAggregatedMusicFragment.this.getContext(),
                                    R.string.c5q, 1);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) {
                        // Fetch errors only close the dialog; the message is logged when debug
                        // logging is on.
                        AlbumContentAggregatedMusicFragment.this.dismissProgressDialog();
                        if (DebugLog.isEnabled()) {
                            DebugLog.printMessage(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Returns null for an out-of-range index. fixState forces a new child even when one exists.
     * Each child gets arguments built from 8, the keyWord as a string, and a per-slot value.
     * onFragmentFirstStart is called on every return, not only on creation.
     */
    private AlbumContentAggregatedChildFragment getChildFragment(int index, boolean fixState) {
        if (index < 0 || index >= childFragments.length)
            return null;
        switch (index) {
            case 0:
                if (childFragments[0] == null || fixState) {
                    childFragments[0] = new AlbumContentAggregatedChildFragment();
                    Bundle bundle = AlbumContentAggregatedChildFragment
                            .createArguments(8, String.valueOf(keyWord), 2);
                    childFragments[0].setArguments(bundle);
                }
                break;
            case 1:
                if (childFragments[1] == null || fixState) {
                    childFragments[1] = new AlbumContentAggregatedChildFragment();
                    Bundle bundle = AlbumContentAggregatedChildFragment
                            .createArguments(8, String.valueOf(keyWord), 1);
                    childFragments[1].setArguments(bundle);
                }
                break;
        }
        childFragments[index].onFragmentFirstStart();
        return childFragments[index];
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows the creator count with only the number coloured. The span covers characters 0 up to
     * the formatted count's length, so a formatted count of "12" colours the first two characters.
     */
    public void onEventMainThread(AlbumUpdateAggregatedPageEvent event) {
        DebugLog.printLog("aggregatepage", "onEventMainThread: " + event.getHeaderUrl());
        String total = CountFormatter.format(event.getTotal());
        SpannableString conversationCount = new SpannableString(total + "人使用该曲创作");
        conversationCount.setSpan(new ForegroundColorSpan(getResources().getColor(com.zaltatro.common.R.color.album_square_main_color)),
                0, total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        conversationCountText.setText(conversationCount);
    }

    /**
     * Switches to the flipper's second child, which hides the create button and locks the outer
     * scroll. Similar songs are then fetched by the current music's hash, and a failed fetch hides
     * their section.
     */
    public void onEventMainThread(AlbumSyncSignal event) {
        showPage(1);
        updateContentHeight();
        AlbumContentApi.getSimilarSongs(music.getHash()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        onResult((AlbumSimilarSongEntity) o);
                    }

                    public void onResult(AlbumSimilarSongEntity response) {
                        showSimilarSongs(response);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable error) {
                        similarSongsLayout.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * The content area takes the screen height minus the header's bottom edge; with a 2340px
     * screen and a header ending at 900px it gets 1440px. Only the layout params are changed, so
     * the size applies on the next layout pass.
     */
    private void updateContentHeight() {
        contentContainer.getLayoutParams().height = DisplayUtils.getScreenSize(getContext())[1] - headerLayout.getBottom();
    }

    /**
     * Queries album info on an io thread and uses only the first item's image url. A url with the
     * "{size}" template loads with 240 substituted. An empty url, an empty list, or a url without
     * the template loads nothing. Errors are logged, and in debug builds also toasted.
     */
    private void loadCoverFromMusic(KGMusic music) {
        AlbumEqualHelper loader = new AlbumEqualHelper();
        List<KGMusic> musics = new ArrayList<>();
        musics.add(music);
        Subscription subscription = Observable.create(new Observable.OnSubscribe<List<ItemInfo>>() {
            @Override
            public void call(Subscriber<? super List<ItemInfo>> emitter) {
                List<ItemInfo> mvItems = loader.queryAlbumInfos(musics);
                emitter.onNext(mvItems);
                emitter.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<ItemInfo>>() {
            @Override
            public void call(List<ItemInfo> mvItems) {
                onResult(mvItems);
            }

            public void onResult(List<ItemInfo> mvItems) {
                if (mvItems != null && mvItems.size() > 0) {
                    if (TextUtils.isEmpty(mvItems.get(0).getImageUrl())) {
                        return;
                    }
                    if (mvItems.get(0).getImageUrl().contains("{size}")) {
                        loadCover(mvItems.get(0).getImageUrl().replace("{size}", "240"));
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable th) {
                if (DebugLog.DEBUG) {
                    DebugToast.show(th.toString());
                }
                DebugLog.printError(th);
            }
        });

        SubscriptionManager.getInstance().add(subscription);
    }

    /**
     * Loads the cover as a bitmap through Glide, tied to the activity. It shows a grey colour on
     * error and fades in. The loaded bitmap feeds both background images through
     * applyBlurredBackground.
     */
    private void loadCover(String uri) {
        com.bumptech.glide.Glide.with(getActivity()).load(uri).asBitmap()
                .error(Color.parseColor("#CCCCCC"))
                .animate(com.zaltatro.common.R.anim.fade_in)
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                        onBitmapReady(resource, glideAnimation);
                    }

                    public void onBitmapReady(final Bitmap cover, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                        applyBlurredBackground(cover);
                    }
                });

    }

    /**
     * No body; a permission denial from openImagePicker ends here.
     */
    private static void onPermissionDenied(List list) {
    }

    /**
     * Two results come from one cover. The cover is PNG-encoded to bytes and handed to Glide,
     * which fills blurredCover centre-cropped. On an io thread it is also blurred, scaled to
     * screen width, and cut to a centred band for coverImage.
     */
    private void applyBlurredBackground(Bitmap cover) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        cover.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();
        com.bumptech.glide.Glide.with(getContext()).load(bitmapdata).centerCrop().into(blurredCover);

        Subscription subscription = rx.Single.create(new rx.Single.OnSubscribe<Bitmap>() {
            @Override
            public void call(SingleSubscriber<? super Bitmap> subscriber) {
                Matrix matrix = new Matrix();
                int[] screenSize = DisplayUtil.getScreenSize(getActivity());
                // Example: a 240px-wide cover on a 1080px screen gives a scale of 4.5, so the
                // blurred bitmap becomes 1080 wide.
                float scaleFactor = screenSize[0] * 1.0f / (float) cover.getWidth();
                matrix.setScale(scaleFactor, scaleFactor);
                Bitmap bitmap =
                        BitmapBlurUtil.blurWithAlphaOverlayFast(cover, cover.getWidth(), cover.getHeight(), 50, 100);

                Bitmap scaleBitmap = Bitmap
                        .createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                int h = coverImage.getHeight();
                // The band height is the smaller of the scaled height and coverImage's height. A
                // 1080px-tall bitmap and a 700px view give a 700px band starting at 540 - 350 =
                // 190, which keeps the middle of the image.
                int cutHeight = scaleBitmap.getHeight() < h ? scaleBitmap.getHeight() : h;
                Bitmap resultBitmap =
                        BitmapUtils.cropBitmap(scaleBitmap, 0, (scaleBitmap.getHeight() / 2 - cutHeight / 2),
                                screenSize[0], cutHeight);
                // The intermediates are recycled once the cropped result has been made; only
                // resultBitmap is passed on.
                scaleBitmap.recycle();
                bitmap.recycle();
                subscriber.onSuccess(resultBitmap);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<Bitmap>() {
            @Override
            public void onSuccess(Bitmap resultBitmap) {
                // Errors from the blur work do not change coverImage.
                coverImage.setImageBitmap(resultBitmap);
            }

            @Override
            public void onError(Throwable th) {

            }
        });
        SubscriptionManager.getInstance().add(subscription);
    }

    /**
     * Needs at least two entries; null, missing data or a single entry hides the whole section.
     * The list is laid out vertically and cannot scroll itself, so the outer scroll layout handles
     * scrolling.
     */
    private void showSimilarSongs(AlbumSimilarSongEntity entity) {
        if (entity == null || entity.getData() == null || entity.getData().size() < 2) {
            similarSongsLayout.setVisibility(View.GONE);
        } else {
            similarRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });

            similarAdapter = new SimilarSongAdapter(entity);
            similarAdapter.setSongClickListener(new ConversationClickListener<AlbumSimilarSongEntity.DataBean>() {
                @Override
                public void onItemClick(int position, AlbumSimilarSongEntity.DataBean entity) {
                    com.zaltatro.common.statistics.report.StatisticsReporter.trace(EasyTraceKeys.SIMILAR_SONG_CLICK);
                    // A music item is built from the entry's id, name, hash and singer, and the
                    // cover comes from the entry's image. replaceWithAggregate then reads the mix
                    // song id from this new object.
                    KGMusic music = new KGMusic();
                    music.setSongId(entity.getSong_id());
                    music.setSongName(entity.getSong_name());
                    music.setHash(entity.getSong_hash());
                    SingerInfo singerInfo = new SingerInfo();
                    singerInfo.setName(entity.getSinger());
                    music.setSingers(new SingerInfo[]{singerInfo});
                    music.setSingerName(entity.getSinger());

                    replaceWithAggregate(AlbumContentAggregatedMusicFragment.this, music, entity.getSong_img());

                }
            });
            similarRecycler.setAdapter(similarAdapter);
        }
    }

    /**
     * 0 shows the first child with the create button and outer scrolling; 1 shows the second
     * child, hides the button and locks scrolling. Other values change nothing.
     */
    private void showPage(int position) {
        switch (position) {
            case 0:
                viewFlipper.setDisplayedChild(0);
                createButton.setVisibility(View.VISIBLE);
                scrollLayout.setDisAllowScroll(false);
                break;
            case 1:
                viewFlipper.setDisplayedChild(1);
                createButton.setVisibility(View.GONE);
                scrollLayout.setDisAllowScroll(true);
                break;
        }
    }

    /**
     * Read by PlayStateReceiver; after playMusic it returns the fetched record rather than the one
     * from the arguments.
     */
    public KGMusic getMusic() {
        return this.music;
    }

    @Override
    String getPageName() {
        return "音乐故事聚合页";
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Shared handler for every header view that registered this fragment; tracking errors are
     * swallowed before dispatch.
     */
    @Override
    public void onClick(View v) {
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    /**
     * Static with a weak reference, so a registered receiver does not keep a destroyed fragment in
     * memory.
     */
    private static class PlayStateReceiver extends BroadcastReceiver {
        private WeakReference<AlbumContentAggregatedMusicFragment> fragmentRef;

        public PlayStateReceiver(AlbumContentAggregatedMusicFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AlbumContentAggregatedMusicFragment fragment = this.fragmentRef.get();
            // Broadcasts that arrive after the fragment is collected or no longer alive are
            // ignored.
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            String action = intent.getAction();
            if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                // Compares the player's current song with this page's music on each play-state
                // change.
                PlaybackServiceUtil.comparePlaySongAndInputSong(fragment.getMusic());
            }
        }
    }
}
