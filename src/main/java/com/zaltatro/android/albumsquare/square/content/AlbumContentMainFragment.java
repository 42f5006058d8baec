/*
 * Runs the album square main screen: a tab pager with a fixed follow page and recommend page,
 * category pages that addTabs appends later, a search bar, a create button, an optional pendant
 * and a daily popup. onViewCreated reads the launch bundle and builds views, child pages and the
 * pager in a fixed order. It then dispatches any operation the bundle carries, and onNewBundle
 * repeats the read and dispatch when the screen is reopened. Each operation either launches
 * another page after the fragment's first start or begins image picking. The picker's result,
 * handled in onActivityResult, fills a new draft and opens the edit preview. fragments and
 * tabTitles are parallel lists indexed by the pager position held in currentPosition.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.albumsquare.AlbumSquareSelectEvent;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentApi;
import com.zaltatro.android.albumsquare.square.content.presenter.AlbumContentMainPresenter;
import com.zaltatro.android.albumsquare.square.entity.AlbumClassificationTabList;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentActivityEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentHotWord;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageEntry;
import com.zaltatro.android.albumsquare.square.util.AlbumSquareUtil;
import com.zaltatro.android.albumsquare.square.util.HotWordCache;
import com.zaltatro.android.albumsquare.square.view.AlbumCreateNewView;
import com.zaltatro.android.albumsquare.square.view.AlbumSwipeTabView;
import cn.com.mma.mobile.tracking.util.SharedPreferencedUtil;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.gallery.options.SelectionOptions;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentViewPage;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.shortvideo.rx.manager.SubscriptionManager;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 专辑主页fragment
 */
@FragmentId(value = 193805723)
public class AlbumContentMainFragment extends AlbumContentSptFragment implements View.OnClickListener {
    /**
     * Pager pages, kept index-aligned with tabTitles: slot i holds the page shown under title i.
     * Slots start null and are filled by initChildFragments, while addTabs appends a title and a
     * page together.
     */
    private ArrayList<AbsFrameworkFragment> fragments = new ArrayList();
    /**
     * Tab labels. The first two are fixed in initTabTitles and later ones come from addTabs, so
     * this count decides how many pages exist and how far the pager may scroll.
     */
    private ArrayList<String> tabTitles = new ArrayList();
    /**
     * Index of the page the user sees. onPageSelected updates it after pausing the old page, and
     * key events, pause/resume and play-state broadcasts all go to the page at this index.
     */
    private int currentPosition = 0;
    private MainFragmentViewPage viewPager;
    private AlbumSwipeTabView tabView;
    private HorizontalScrollView tabScrollView;
    /**
     * Child fragment manager, used to find pages by tag after recreation and to back the pager
     * adapter.
     */
    private FragmentManager childFragmentManager;
    /**
     * Adapter that holds the pages. It is set up in initViewPager, which must run before addTabs
     * or the select event touch it.
     */
    private SwipeDelegate.PageManager pagerAdapter;
    /**
     * When true, the image picker opens on the first resume, and again on every onNewBundle that
     * carries it. It also keeps the daily popup from showing.
     */
    private boolean needCreate = false;
    /** Off while the image picker is open; the pick's result turns it back on. */
    private boolean localListenLayout = true;
    /** Set once images were picked, so the page that follows plays the current song with them. */
    private boolean needCurPlaying = false;
    private AlbumCreateNewView createNewView;
    private FrameLayout searchLayout;
    private TextView hotWordText;
    private ImageView searchIcon;

    private AlbumContentMainPresenter presenter;
    /**
     * Screen width and one tab's width in pixels, cached in initViewPager for scrollTabToPosition
     * and computeTabScrollX.
     */
    private int screenWidth;
    private int tabWidth;
    /**
     * Operation code and JSON payload from the launch bundle; 0 means no operation.
     * onActivityResult sets the code back to 0 after it applies an operation's song and tag to the
     * draft.
     */
    private int operationType;
    private String operationValue;
    /**
     * Song and tag details filled by handleSongOperation and read by onActivityResult once images
     * are picked. They are cleared before each parse and again after use.
     */
    private String songHash;
    private String songName;
    private String songId;
    private String songCover;
    private String tagId;
    private String topicName;
    /**
     * Web page opened when the activity module loads, if it is non-empty. It takes precedence over
     * the daily popup.
     */
    private String jumpUrl;

    /**
     * Opens this screen with an operation code and JSON value, which dispatchOperation acts on
     * once the views are built. Unlike the other starters, it passes two extra false flags to
     * startFragment.
     */
    public static void startWithOperation(AbsFrameworkFragment fragment, int optType, String optValue, String source) {
        Bundle extras = new Bundle();
        extras.putString("key_source", source);
        extras.putInt("operation", optType);
        extras.putString("operation_value", optValue);
        fragment.startFragment(AlbumContentMainFragment.class, extras, false, false);
    }

    /**
     * Opens this screen with needCreate set, so the image picker opens on the first resume.
     */
    public static void startWithSource(AbsFrameworkFragment fragment, boolean needCreate, String source) {
        Bundle extras = new Bundle();
        extras.putString("key_source", source);
        extras.putBoolean("key_need_create", needCreate);
        fragment.startFragment(AlbumContentMainFragment.class, extras);
    }

    /**
     * The entity goes under a key that readArguments does not read. The bundle still reaches each
     * child page, because getOrCreateChildFragment passes the host's arguments on.
     */
    public static void startWithEntity(AbsFrameworkFragment fragment, AlbumContentEntity entity) {
        Bundle extras = new Bundle();
        extras.putParcelable("key_topic_entity", entity);
        fragment.startFragment(AlbumContentMainFragment.class, extras);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logAlways("xkr", "动态页 onCreateView");
        // Created here, before onViewCreated, because initSearchAndFilter may call it to load hot
        // words.
        this.presenter = new AlbumContentMainPresenter(this);

        return inflater.inflate(R.layout.cj, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read first so that later steps, such as loadActivityEntity's popup choice
        // and dispatchOperation, see operationType, needCreate and jumpUrl.
        readArguments(getArguments());

        initBaseViews();

        initDelegates();
        getDelegate().setSlidingEnabled(false);
        // mutate gives this back button its own drawable state, so the color filter does not tint
        // other views that share the same drawable.
        getTitleDelegate().getBackButton().getDrawable().mutate()
                .setColorFilter(SkinManager2.createColorFilter(getResources().getColor(R.color.az)));

        initStatusBar();
        // Must run before loadActivityEntity and dispatchOperation, because it assigns
        // createNewView and the pendant views those steps read.
        initCreateView();
        initSearchAndFilter();
        // Titles come before child pages because initChildFragments makes one slot per title. Both
        // must exist before initViewPager hands the two lists to the adapter.
        initTabTitles();
        initChildFragments(savedInstanceState != null);
        initViewPager();
        registerPlayReceiver();
        loadActivityEntity();

        // Registering lets the onEventMainThread methods receive tab-select and picker-result
        // events; onDestroyView unregisters.
        EventBus.getDefault().register(this);
        // The recommend show is reported on open because the pager starts on index 1.
        StatisticsReporter.report(new StatisticsEvent(getActivity(), EasyTraceKeys.ALBUM_RECOMMEND_SHOW));
        // Runs after the pager and create view exist, so an operation that opens the picker or
        // clicks the create button finds its views ready.
        dispatchOperation(this.operationType, this.operationValue);
        // Classification tabs are requested last, once the tab strip and adapter that addTabs
        // appends to are in place.
        this.presenter.loadClassificationTabs();
    }

    //固定的tab标题
    private void initTabTitles() {
        // Index 0 is the follow page and index 1 the recommend page; getOrCreateChildFragment and
        // onPageSelected depend on this order.
        this.tabTitles.add("关注");
        this.tabTitles.add("推荐");
    }

    /**
     * 根据操作类型分发
     */
    private void dispatchOperation(int optType, String optValue) {
        // Each handler parses optValue as JSON itself. Code 0, or any code outside 1 to 7, does
        // nothing. Codes 4 and 7 share one handler with different keys and types: for example,
        // code 7 with {"tag_id":"12","tag_name":"x"} opens an aggregated page of type 5 with id
        // "12".
        switch (optType) {
            case 1:
                openComment(optValue);
                break;
            case 2:
                openCreate(optValue);
                break;
            case 3:
                openTopic(optValue);
                break;
            case 4:
                openAggregatedChild(optValue, "address_tag", "address", 7);
                break;
            case 5:
                openSongAggregation(optValue);
                break;
            case 6:
                handleSongOperation(optValue);
                break;
            case 7:
                openAggregatedChild(optValue, "tag_id", "tag_name", 5);
                break;
            default:
                break;
        }
    }

    /**
     * 处理option==6的操作
     */
    private void handleSongOperation(String optValue) {
        // Fields are cleared before parsing so values from an earlier operation cannot reach the
        // draft. If parsing fails they stay null and the picker is not started.
        songHash = null;
        songName = null;
        songId = null;
        songCover = null;
        tagId = null;
        topicName = null;
        try {
            JSONObject json = new JSONObject(optValue);
            // optString gives an empty string for a missing key, so absent song or tag data shows
            // up as empty; onActivityResult checks it with TextUtils.isEmpty.
            songHash = json.optString("song_hash");
            songName = json.optString("song_name");
            songId = json.optString("song_id");
            songCover = json.optString("cover");
            tagId = json.optString("tag_id");
            topicName = json.optString("tag_name");
            // The picker result later reaches onActivityResult, which copies these fields into the
            // new draft because operationType is non-zero.
            startImagePicking();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始单首歌聚合
     *
     * @param optValue 歌曲的值
     */
    private void openSongAggregation(String optValue) {
        if (TextUtils.isEmpty(optValue)) {
            return;
        }
        String songHash = null;
        String songName = null;
        String songId = null;
        String cover = null;
        String singer = null;

        try {
            JSONObject json = new JSONObject(optValue);
            songHash = json.optString("song_hash");
            songName = json.optString("song_name");
            songId = json.optString("song_id");
            cover = json.optString("cover");
            singer = json.optString("singer_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(songHash)) {
            final KGMusic music = new KGMusic();
            // The song id is set only when present, while the name and hash are set even when
            // empty.
            if (!TextUtils.isEmpty(songId)) {
                music.setSongId(Long.parseLong(songId));
            }
            music.setSongName(songName);
            music.setHash(songHash);
            SingerInfo info = new SingerInfo();
            info.setName(singer);
            // The singer name is stored both as a one-entry singer array and as the artist name.
            music.setSingerInfos(new SingerInfo[]{info});
            music.setArtistName(singer);
            final String finalCover = cover;
            // The single empty emission only moves the work onto an IO thread.
            // waitForFragmentFirstStart is called there, and the page launch is then posted back
            // to the UI thread.
            Subscription subscribe = Observable.just("").subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onLoaded((String) o);
                        }

                        public void onLoaded(String s) {
                            AlbumContentMainFragment.this.waitForFragmentFirstStart();
                            AlbumContentMainFragment.this.postToUiThread(new Runnable() {
                                public void run() {
                                    AlbumContentAggregatedMusicFragment.launchAggregate(AlbumContentMainFragment.this, music,
                                            finalCover, "H5");
                                }
                            });
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onError((Throwable) o);
                        }

                        public void onError(Throwable throwable) {
                            DebugLog.printException(throwable);
                        }
                    });
            // Kept in the shared subscription manager, which onDestroyView releases.
            SubscriptionManager.getInstance().add(subscribe);
        }
    }

    /**
     * 聚合分页
     *
     * @param optValue 标签的值
     * @param key      聚合要跳的页面的key
     * @param name     聚合页面要跳的页面name
     * @param type     聚合页签类型
     */
    private void openAggregatedChild(String optValue, final String key, final String name, final int type) {
        if (TextUtils.isEmpty(optValue)) {
            return;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(optValue);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // key and name choose which JSON fields hold the id and the display name, and both must be
        // non-empty. For example, code 4 reads the id from "address_tag" and the name from
        // "address".
        final String idValue = json.optString(key);
        final String nameValue = json.optString(name);
        if (!TextUtils.isEmpty(idValue) && !TextUtils.isEmpty(nameValue)) {
            Subscription subscribe = Observable.just("").subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onLoaded((String) o);
                        }

                        public void onLoaded(String s) {
                            AlbumContentMainFragment.this.waitForFragmentFirstStart();
                            AlbumContentMainFragment.this.postToUiThread(new Runnable() {
                                public void run() {
                                    AlbumContentAggregatedBaseFragment.launchWithTrace(AlbumContentMainFragment.this,
                                            type, idValue, nameValue, "H5");
                                }
                            });
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onError((Throwable) o);
                        }

                        public void onError(Throwable throwable) {
                            DebugLog.printException(throwable);
                        }
                    });
            SubscriptionManager.getInstance().add(subscribe);
        }
    }

    /**
     * 开启话题
     *
     * @param optValue 话题Id
     */
    private void openTopic(String optValue) {
        if (TextUtils.isEmpty(optValue)) {
            return;
        }
        String topicId = null;
        String topicName = null;
        try {
            JSONObject json = new JSONObject(optValue);
            topicId = json.optString("topic_id");
            topicName = json.optString("topic_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both id and name are required; the page opens as aggregated type 6 with the topic name
        // as its title.
        if (!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(topicName)) {
            final String idValue = topicId;
            final String titleValue = topicName;
            Subscription subscribe = Observable.just("").subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onLoaded((String) o);
                        }

                        public void onLoaded(String s) {
                            AlbumContentMainFragment.this.waitForFragmentFirstStart();
                            AlbumContentMainFragment.this.postToUiThread(
                                    new Runnable() {
                                        public void run() {
                                            AlbumContentAggregatedBaseFragment.launchWithTrace(AlbumContentMainFragment.this,
                                                    6, idValue, titleValue, "H5");
                                        }
                                    });
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onError((Throwable) o);
                        }

                        public void onError(Throwable throwable) {
                            DebugLog.printException(throwable);
                        }
                    });
            SubscriptionManager.getInstance().add(subscribe);
        }
    }

    /**
     * 点击发布
     *
     * @param optValue 值
     */
    private void openCreate(String optValue) {
        // Nothing happens until initCreateView has assigned the view; onViewCreated calls
        // dispatchOperation after it.
        if (this.createNewView != null) {
            int isOpen = 0;
            try {
                JSONObject json = new JSONObject(optValue);
                // Only "create" equal to 1 triggers the click. A missing key or an unparsable
                // value leaves 0 and does nothing.
                isOpen = json.optInt("create", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isOpen == 1) {
                this.createNewView.onCreateButtonClick();
            }
        }
    }

    /**
     * 打开评论页面
     *
     * @param optValue 值
     */
    private void openComment(String optValue) {
        if (TextUtils.isEmpty(optValue)) {
            return;
        }
        String contentId = null;
        String source = null;
        try {
            JSONObject json = new JSONObject(optValue);
            contentId = json.optString("content_id");
            source = json.optString("key_source");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The detail page gets an entity that holds only the article id. When the payload has no
        // source, "H5分享" is used instead.
        if (!TextUtils.isEmpty(contentId)) {
            final Bundle arguments = new Bundle();
            AlbumContentEntity entity = new AlbumContentEntity();
            entity.setArticleId(contentId);
            arguments.putSerializable("album_comment_data", entity);
            if (!TextUtils.isEmpty(source)) {
                arguments.putString("key_source", source);
            } else {
                arguments.putString("key_source", "H5分享");
            }
            // Same pattern as the other openers: the wait runs on an IO thread and the detail page
            // is started on the UI thread.
            Subscription subscribe = Observable.just("").subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onLoaded((String) o);
                        }

                        public void onLoaded(String s) {
                            AlbumContentMainFragment.this.waitForFragmentFirstStart();
                            AlbumContentMainFragment.this.postToUiThread(new Runnable() {
                                public void run() {
                                    AlbumContentMainFragment.this.startFragment(AlbumContentDetailMainFragment.class, arguments);
                                }
                            });
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onError((Throwable) o);
                        }

                        public void onError(Throwable throwable) {
                            DebugLog.printException(throwable);
                        }
                    });
            SubscriptionManager.getInstance().add(subscribe);
        }
    }

    /**
     * 读取参数
     *
     * @param arguments 上个页面传递过来的参数
     */
    private void readArguments(Bundle arguments) {
        // With null arguments every field keeps its value. Otherwise each missing key falls back
        // to false, an empty string or 0, overwriting what was there.
        if (arguments != null) {
            this.needCreate = arguments.getBoolean("key_need_create", false);
            this.jumpUrl = arguments.getString("key_url", "");
            this.operationType = arguments.getInt("operation", 0);
            this.operationValue = arguments.getString("operation_value", "");
            if (DebugLog.isDebug()) {
                DebugLog.debug("gaogq", "handleIntent: optType == " + this.operationType + ", optValue = " + this.operationValue);
            }
        }
    }

    /**
     * 再次进入本页面的回调
     */
    @Override
    public void onNewBundle(Bundle newBundle) {
        super.onNewBundle(newBundle);
        // Fields are replaced from the new bundle, so a reopen without an operation sets
        // operationType back to 0.
        readArguments(newBundle);
        // Unlike onFragmentResume, this path has no resumeHandled guard, so every reopen with
        // needCreate opens the picker.
        if (this.needCreate) {
            startImagePicking();
        }
        dispatchOperation(this.operationType, this.operationValue);
    }

    /**
     * 加载活动实体
     */
    private void loadActivityEntity() {
        // Fetched on an IO thread and handled on the main thread, since the handler changes views
        // and opens pages.
        Subscription subscribe = AlbumContentApi.getActivityModule().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleActivity((AlbumContentActivityEntity) o);
                    }

                    public void handleActivity(AlbumContentActivityEntity entity) {
                        // Nothing changes unless status is 1 and data exists; in that case the
                        // pendant stays hidden, as initCreateView left it.
                        if (entity != null && entity.status == 1 && entity.getData() != null) {
                            // A jumpUrl from the bundle wins. The daily popup is considered only
                            // when the screen was opened plainly, with no create request and
                            // operation code 0.
                            if (!TextUtils.isEmpty(AlbumContentMainFragment.this.jumpUrl)) {
                                KugouWebUtils.openWebPage(AlbumContentMainFragment.this.getContext(), AlbumContentMainFragment.this.jumpUrl);
                            } else if (!AlbumContentMainFragment.this.needCreate && AlbumContentMainFragment.this.operationType == 0) {
                                if (entity.getData().getPop() != null && entity.getData().getPop().getShow() == 1) {
                                    AlbumContentMainFragment.this.showDailyPopup(entity.getData().getPop().getUrl());
                                }
                            }
                            // pendantShown records that the pendant is allowed, so onPageSelected
                            // can bring it back after the follow tab hid it.
                            if (entity.getData().getPendant() == null || entity.getData().getPendant().getShow() != 1) {
                                AlbumContentMainFragment.this.pendantLayout.setVisibility(View.GONE);
                            } else {
                                pendantShown = true;
                                AlbumContentMainFragment.this.showPendant(entity.getData().getPendant().getImg(),
                                        entity.getData().getPendant().getJump());
                            }
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable throwable) {
                        DebugLog.printException(throwable);
                    }
                });
        SubscriptionManager.getInstance().add(subscribe);
    }

    /**
     * True while the pendant should appear on non-follow tabs. It is set when the activity module
     * enables the pendant and cleared when the user closes it.
     */
    private boolean pendantShown = false;

    /**
     * 显示挂件
     * @param imageUrl 图片url
     * @param jump 跳转链接
     */
    private void showPendant(String imageUrl, final String jump) {
        // With an empty image URL the layout is not made visible here, although a click handler
        // may still be attached below.
        if (!TextUtils.isEmpty(imageUrl)) {
            this.pendantLayout.setVisibility(View.VISIBLE);
            // If the image fails to load, the error drawable is shown instead.
            com.bumptech.glide.Glide.with(getContext()).load(imageUrl).error(R.drawable.dfk).centerCrop().into(this.pendantImage);
        }
        if (!TextUtils.isEmpty(jump)) {
            // The click handler is set only when a jump link exists. It reports the click, then
            // opens the link in a web fragment with both the title menu and the menu turned off.
            this.pendantLayout.setOnClickListener(new View.OnClickListener() {
                public void openJump(View v) {
                    StatisticsReporter.report(new StatisticsEvent(AlbumContentMainFragment.this.getActivity(), EasyTraceKeys.ALBUM_PENDANT_CLICK));
                    Bundle args = new Bundle();
                    args.putString("web_url", jump);
                    args.putBoolean("felxo_fragment_has_title_menu", false);
                    args.putBoolean("felxo_fragment_has_menu", false);
                    AlbumContentMainFragment.this.startFragment(KGFelxoWebFragment.class, args);
                }

                @Override
                public void onClick(View v) {
                    try {
                        // Tracking errors are swallowed so they never stop the jump.
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable th) {
                    }
                    openJump(v);
                }
            });
        }
    }

    /**
     * 显示每日弹窗
     *
     * @param windowUrl 每日弹窗的url
     */
    private void showDailyPopup(String windowUrl) {
        if (!TextUtils.isEmpty(windowUrl)) {
            // The formatted date is the once-per-day key. The popup opens only when today's string
            // differs from the stored one; on a new day the new date is saved first, then the page
            // opens. A second visit the same day finds equal strings and opens nothing.
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
            Date date = new Date(System.currentTimeMillis());
            String nowShowWindowDate = format.format(date);
            // The default is returned when nothing has been saved yet, so on the first run it
            // differs from today's date.
            String lastShowWindowDate = SharedPreferencedUtil.getString(this.getContext(),
                    "lastShowWindowDate", "lastShowWindowDate");
            if (DebugLog.isDebug()) {
                DebugLog.debug("gaogq", "nowShowWindowDate :" + nowShowWindowDate + ", lastShowWindowDate : " + lastShowWindowDate);
            }
            if (!nowShowWindowDate.equals(lastShowWindowDate)) {
                SharedPreferencedUtil.putString(this.getContext(), "lastShowWindowDate",
                        "lastShowWindowDate", nowShowWindowDate);
                KugouWebUtils.openWebPage(getContext(), windowUrl);
            }
        }
    }

    private void initCreateView() {
        this.createNewView = (AlbumCreateNewView) findViewById(R.id.es0);
        // The pencil callback only reports a click and the album callback starts the picker. The
        // close callback opens the draft list for logged-in users and sends others to login.
        this.createNewView.setOnFunctionClick(new AlbumCreateNewView.OnFunctionClickListener() {
            /**
             * 点击铅笔功能
             */
            @Override
            public void onCreateClick() {
                StatisticsReporter.reportKey(EasyTraceKeys.ALBUM_CREATE_CLICK);
            }

            /**
             * 点击图片功能，开启图片选择器
             */
            @Override
            public void onAlbumClick() {
                AlbumContentMainFragment.this.startImagePicking();
            }

            @Override
            public void onCloseClick() {
                if (!UserPrefs.isLogin()) {//如果没有登录，则跳到登陆界面
                    NavigationUtils.startLoginFragment(AlbumContentMainFragment.this.getContext(), "其他");
                    return;
                }
                AlbumContentMainFragment.this.startFragment(AlbumContentDraftFragment.class, null);
            }
        });
        this.pendantLayout = (RelativeLayout) findViewById(R.id.ewy);
        // The pendant starts hidden until loadActivityEntity decides to show it.
        this.pendantLayout.setVisibility(View.GONE);
        this.pendantCloseButton = (ImageView) findViewById(R.id.ex0);
        this.pendantImage = (ImageView) findViewById(R.id.ewz);
        // Clicks on the close button reach this fragment's onClick, which hides the pendant and
        // clears pendantShown.
        this.pendantCloseButton.setOnClickListener(this);
    }

    /**
     * 切换到推荐页
     *
     * @param event 接收创建事件
     */
    public void onEventMainThread(AlbumSquareSelectEvent event) {
        // Moves the pager to index 1, the recommend page, without animation. The adapter is
        // notified about that page first.
        if (this.pagerAdapter != null) {
            this.pagerAdapter.notifyPageChanged(1);
        }
        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(1, false);
        }
    }

    /**
     * 相册选择结果，只在本页面位于最前时处理
     */
    public void onEventMainThread(SelectionOptions options) {
        // A null result resets lastAlbumPickTime to 0 and stops.
        if (options == null) {//没有选择结果
            lastAlbumPickTime = 0L;
            return;
        }
        AbsFrameworkFragment currentFragment = FragmentLauncher.getCurrentFragment();
        // The result is handled only when the top fragment has this class's simple name, so events
        // that arrive while another page is on top are ignored.
        if (currentFragment != null && currentFragment.getClass().getSimpleName().equals(getClass().getSimpleName())) {
            onAlbumPickerEvent(options);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in onViewCreated. It also releases the shared subscription
        // manager that the openers and the activity-module load were added to.
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(this.playStateReceiver);
        SubscriptionManager.getInstance().release();
    }

    public void initStatusBar() {
        View statusView = findViewById(R.id.ews);
        if (null != statusView) {
            // Fits the status bar view to the status bar when the layout contains one.
            DisplayUtils.fitStatusBar(statusView, getActivity());
        }
        StatusBarUtils.updateStatusBar(getActivity(), false);
    }

    private void initSearchAndFilter() {
        this.searchLayout = (FrameLayout) findViewById(R.id.ewt);
        this.searchLayout.setOnClickListener(this);
        this.hotWordText = (TextView) findViewById(R.id.ewv);
        this.searchIcon = (ImageView) findViewById(R.id.ewu);
        this.searchIcon.setColorFilter(SkinManager2.createColorFilter(Color.parseColor("#888888")));
        // Cached hot words are shown at once; otherwise the presenter is asked to load them.
        if (!HotWordCache.getInstance().hasHotWordData()) {
            this.presenter.loadHotWords();
        } else {
            setHotWord(HotWordCache.getInstance().getHotWord());
        }
    }

    private void initChildFragments(boolean needSetFromFragmentManager) {
        // One null slot per title, so fragments and tabTitles are the same size before the loop
        // below.
        for (String title : this.tabTitles) {
            this.fragments.add(null);
        }

        this.childFragmentManager = this.getChildFragmentManager();
        for (int i = 0; i < this.fragments.size(); ++i) {
            try {
                // After recreation the child manager may still hold the pages, which are looked up
                // with their tab title as tag. Only slots that are still null afterwards are
                // created.
                if (needSetFromFragmentManager) {
                    fragments.set(i, (DelegateFragment) this.childFragmentManager.findFragmentByTag(this.tabTitles.get(i)));
                }

                if (this.fragments.get(i) == null) {
                    this.getOrCreateChildFragment(i, false);
                }
            } catch (Exception e) {
                // An exception is logged and the loop moves on, leaving that slot as it was.
                DebugLog.logException("lzm", e);
            }
        }

    }

    private DelegateFragment getOrCreateChildFragment(int position, boolean forceReCreate) {
        // Out-of-range positions return null. Only positions 0 and 1 build pages, and an existing
        // page is kept unless forceReCreate is true.
        if (position >= 0 && position < this.fragments.size()) {
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
                    if (this.fragments.get(0) == null || forceReCreate) {
                        this.fragments.set(0, new AlbumContentFollowFragment());
                    }
                    break;
                case 1:
                    if (this.fragments.get(1) == null || forceReCreate) {
                        this.fragments.set(1, new AlbumContentRecommendFragment());
                    }
            }
            // Each page receives the host's arguments when there are any, so launch extras reach
            // the child; otherwise it gets an empty bundle.
            if (getArguments() != null) {
                this.fragments.get(position).setArguments(getArguments());
            } else {
                this.fragments.get(position).setArguments(bundle);
            }

            // The activity is set and onFragmentFirstStart is called directly here, not left to
            // the pager.
            this.fragments.get(position).setActivity((AbsFrameworkActivity) this.getActivity());
            this.fragments.get(position).onFragmentFirstStart();
            return (DelegateFragment) this.fragments.get(position);
        } else {
            return null;
        }
    }

    private void initViewPager() {
        this.viewPager = (MainFragmentViewPage) this.findViewById(R.id.ewx);
        // A limit of 9 keeps up to 9 pages on each side of the current one alive, so switching
        // tabs does not rebuild them.
        this.viewPager.setOffscreenPageLimit(9);
        this.viewPager.setPageStateListener(new MainFragmentViewPage.OnPageStateListener() {
            @Override
            public boolean canScrollLeft() {
                // Swipes stop at the ends: left only from index 1 up, right only before the last
                // title. For example, with 4 titles, position 3 cannot scroll right.
                return AlbumContentMainFragment.this.currentPosition > 0;
            }

            @Override
            public boolean canScrollRight() {
                return AlbumContentMainFragment.this.currentPosition < AlbumContentMainFragment.this.tabTitles.size() - 1;
            }

            @Override
            public void onScrollBlocked() {
            }
        });
        this.tabScrollView = (HorizontalScrollView) this.findViewById(R.id.eww);
        this.tabView = (AlbumSwipeTabView) this.findViewById(R.id.dt6);
        this.tabView.normalTextSize = 14;
        this.tabView.selectedTextSize = 20;
        this.tabView.indicatorHeight = 50;
        screenWidth = DisplayUtil.getScreenWidth(this.getContext());
        // About 6.7 tabs fit across the screen; for example, a width of 1080 gives (int)(1080 /
        // 6.7) = 161.
        tabWidth = (int) (screenWidth / 6.7F);
        this.tabView.setTabWidth(tabWidth);
        this.tabView.indicatorLeftOffset = 0.0F;
        this.tabView.indicatorRightOffset = 0.0F;
        this.tabView.setTabArray(this.tabTitles);
        this.tabView.setAutoSetBg(true);
        this.pagerAdapter = new SwipeDelegate.PageManager(this.getActivity(), this.childFragmentManager);
        this.pagerAdapter.setKeepFragments(true);
        // The adapter receives these same list objects, and addTabs calls setData again after each
        // append.
        this.pagerAdapter.setData(this.fragments, this.tabTitles, this.currentPosition);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                AlbumContentMainFragment.this.tabView.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position, boolean fromUser) {
                try {
                    // Tracking errors are swallowed so page switching continues.
                    DataCollector.getInstance().trackPageSelected(this);
                } catch (Throwable th) {
                }
                // The old page is paused only if it exists and is alive. Then currentPosition
                // moves and the new page is resumed under the same checks, so one page at a time
                // is resumed.
                if (AlbumContentMainFragment.this.fragments != null
                        && AlbumContentMainFragment.this.fragments.size() > AlbumContentMainFragment.this.currentPosition - 1
                        && AlbumContentMainFragment.this.fragments.get(AlbumContentMainFragment.this.currentPosition) != null
                        && AlbumContentMainFragment.this.fragments.get(AlbumContentMainFragment.this.currentPosition).isAlive()) {
                    AlbumContentMainFragment.this.fragments.get(AlbumContentMainFragment.this.currentPosition).onFragmentPause();
                }
                AlbumContentMainFragment.this.currentPosition = position;
                if (AlbumContentMainFragment.this.fragments != null
                        && AlbumContentMainFragment.this.fragments.size() > AlbumContentMainFragment.this.currentPosition - 1
                        && AlbumContentMainFragment.this.fragments.get(AlbumContentMainFragment.this.currentPosition) != null
                        && AlbumContentMainFragment.this.fragments.get(AlbumContentMainFragment.this.currentPosition).isAlive()) {
                    AlbumContentMainFragment.this.fragments.get(AlbumContentMainFragment.this.currentPosition).onFragmentResume();
                }

                AlbumContentMainFragment.this.tabView.setCurrentItem(position);
                // Index 0 and index 1 report their own show events, and any category tab reports
                // the tag-tab event with its title. The switch and expose events are sent for
                // every selection.
                if (AlbumContentMainFragment.this.currentPosition == 0) {
                    StatisticsReporter.report(new StatisticsEvent(AlbumContentMainFragment.this.getActivity(), EasyTraceKeys.ALBUM_FOLLOW_SHOW));
                } else if (AlbumContentMainFragment.this.currentPosition == 1) {
                    StatisticsReporter.report(new StatisticsEvent(AlbumContentMainFragment.this.getActivity(), EasyTraceKeys.ALBUM_RECOMMEND_SHOW));
                } else {
                    StatisticsReporter.report(new StatisticsEvent(AlbumContentMainFragment.this.getActivity(), EasyTraceKeys.ALBUM_TAG_TAB_SHOW)
                            .setSvar1(AlbumContentMainFragment.this.tabTitles.get(AlbumContentMainFragment.this.currentPosition)));
                }
                StatisticsReporter.report(new StatisticsEvent(AlbumContentMainFragment.this.getActivity(), EasyTraceKeys.ALBUM_TAB_SWITCH)
                        .setSvar1(AlbumContentMainFragment.this.tabTitles.get(AlbumContentMainFragment.this.currentPosition)));
                StatisticsReporter.report(new StatisticsEvent(AlbumContentMainFragment.this.getActivity(), EasyTraceKeys.ALBUM_TAB_EXPOSE)
                        .setSvar1(AlbumContentMainFragment.this.tabTitles.get(AlbumContentMainFragment.this.currentPosition)));
                // The follow page hides the pendant and makes the create button invisible. Other
                // pages show the create button, and the pendant only while pendantShown holds.
                if (AlbumContentMainFragment.this.currentPosition == 0) {
                    AlbumContentMainFragment.this.pendantLayout.setVisibility(View.GONE);
                    AlbumContentMainFragment.this.createNewView.setVisibility(View.INVISIBLE);
                } else {
                    if (pendantShown) {
                        AlbumContentMainFragment.this.pendantLayout.setVisibility(View.VISIBLE);
                    }
                    AlbumContentMainFragment.this.createNewView.setVisibility(View.VISIBLE);
                }
                scrollTabToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The adapter is notified of the current page on every scroll-state change.
                AlbumContentMainFragment.this.pagerAdapter.notifyPageChanged(AlbumContentMainFragment.this.currentPosition);
            }

            @Override
            public void onPageSettled(int position) {
            }
        });
        this.viewPager.setOnScrollDistanceListener(new MainFragmentViewPage.OnScrollDistanceListener() {
            // Distances between -50 and 50 change nothing, so small scrolls do not flip the
            // button. For example, 60 collapses the create view, -60 expands it, and 30 leaves it
            // as it is.
            int threshold = 50;

            @Override
            public void onScrollDistance(float onPageScrolled) {
                if (onPageScrolled > this.threshold) {
                    AlbumContentMainFragment.this.createNewView.setCollapsed(true);
                } else if (onPageScrolled < -this.threshold) {
                    AlbumContentMainFragment.this.createNewView.setCollapsed(false);
                }
            }
        });
        this.tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // The tag marks a user choice only when the tab differs from the current page.
                // Tapping the current tab still notifies the adapter and sets the item.
                if (position != AlbumContentMainFragment.this.currentPosition) {
                    AlbumContentMainFragment.this.tabView.setTag("isSelectedByUser");
                }

                AlbumContentMainFragment.this.pagerAdapter.notifyPageChanged(position);
                AlbumContentMainFragment.this.viewPager.setCurrentItem(position, false);
            }
        });
        // The screen opens on index 1, the recommend page, without animation.
        this.selectTab(1, false);
    }

    /**
     * 根据当前页面的位置调整tab
     * @param position 当前页面位置
     */
    private void scrollTabToPosition(int position) {
        if (tabScrollView != null) {
            // The sign of toScroll picks the direction. With width 1080 and tabWidth 161, position
            // 1 gives toScroll = 540 - 322 = 218, which is not negative, so the target is -298;
            // position 4 gives 540 - 805 = -265, so the target is +185.
            int toScroll = screenWidth / 2 - tabWidth * (position + 1);
            boolean isNegative = toScroll >= 0;
            int childLooksX = computeTabScrollX(position);
            tabScrollView.smoothScrollTo(isNegative ? -childLooksX : childLooksX, 0);
        }
    }

    /**
     * 大致想要滑动的距离，用于对齐tab
     * @param position 当前页面位置
     * @return 滑动的距离
     */
    private int computeTabScrollX(int position) {
        // The result is |tabWidth * position - (screenWidth - tabWidth) / 2| with integer
        // division. For example, 1080 and 161 at position 1 give |161 - 919 / 2| = |161 - 459| =
        // 298.
        int distance = screenWidth - tabWidth;
        distance = Math.abs(tabWidth * position - distance / 2);
        return distance;
    }

    /**
     * 选中AlbumSwipeTabView的某一页面
     */
    private void selectTab(int position, boolean isScroll) {
        // The tab strip and the pager are set together so the highlighted tab matches the page.
        this.tabView.setCurrentItem(position);
        this.viewPager.setCurrentItem(position, isScroll);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the current page when it exists and is alive, so it can handle them
        // itself; otherwise the default handling runs.
        return this.fragments != null && this.currentPosition < this.fragments.size()
                && this.fragments.get(this.currentPosition) != null
                && this.fragments.get(this.currentPosition).isAlive() ? this.fragments.get(this.currentPosition)
                .onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
    }

    private void registerPlayReceiver() {
        IntentFilter playFilter = new IntentFilter();
        // The same action string is registered here and checked in onReceive; onDestroyView
        // unregisters the receiver.
        playFilter.addAction("com.zaltatro.android.music.playstatechanged");
        BroadcastHelper.registerReceiver(this.playStateReceiver, playFilter);
    }

    private final BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.android.music.playstatechanged".equals(intent.getAction())) {
                // Only the current page hears about play state, and only if it is an
                // AlbumContentBaseFragment with a dataHelper. Nothing is forwarded while
                // AlbumSquareUtil.isFromSvPlay is true.
                DelegateFragment fragment = (DelegateFragment) fragments.get(currentPosition);
                if (fragment instanceof AlbumContentBaseFragment) {
                    AlbumContentBaseFragment baseFragment = (AlbumContentBaseFragment) fragment;
                    if (baseFragment.dataHelper == null) {
                        return;
                    }
                    if (AlbumSquareUtil.isFromSvPlay) {
                        return;
                    }
                    // The playback service's current state chooses between start and stop; no
                    // extra in the intent is read.
                    if (PlaybackServiceUtil.isPlaying()) {
                        baseFragment.dataHelper.onPlayStart();
                    } else {
                        baseFragment.dataHelper.onPlayStop();
                    }
                }
            }
        }
    };

    /**
     * 同步暂停当前子页面
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Only the visible child is paused, under the same checks onPageSelected uses.
        if (this.fragments != null && this.currentPosition < this.fragments.size()
                && this.fragments.get(this.currentPosition) != null && this.fragments.get(this.currentPosition).isAlive()) {
            this.fragments.get(this.currentPosition).onFragmentPause();
        }
    }

    /**
     * 同步恢复当前子页面，需要时首次开启图片选择
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (this.fragments != null && this.currentPosition < this.fragments.size()
                && this.fragments.get(this.currentPosition) != null && this.fragments.get(this.currentPosition).isAlive()) {
            this.fragments.get(this.currentPosition).onFragmentResume();
        }
        StatusBarUtils.updateStatusBar(this.getActivity(), true);
        // resumeHandled lets the launch-time picker open only on the first resume with needCreate.
        if (this.needCreate && !resumeHandled) {
            this.startImagePicking();
            resumeHandled = true;
        }
    }

    /**
     * Set after the first automatic picker launch and never reset in this class.
     */
    private boolean resumeHandled = false;

    @Override
    String getPageName() {
        return "音乐故事首页";
    }

    /**
     * Denied permissions are ignored, so the picker simply does not open.
     */
    private static void onPermissionDenied(List list) {
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar is refreshed on each resume and whenever the page becomes visible, as
        // onFragmentResume also does.
        StatusBarUtils.updateStatusBar(this.getActivity(), true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            StatusBarUtils.updateStatusBar(this.getActivity(), true);
    }

    private ImageView pendantCloseButton;
    private RelativeLayout pendantLayout;
    private ImageView pendantImage;

    /**
     * 开始选择图片
     */
    private void startImagePicking() {
        // Checks run in order: offline shows the offline dialog by broadcast, logged-out users are
        // sent to login, and only then are storage permissions requested.
        if (!UserPrefs.isOnline()) {//离线下判断，并弹出提示
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
            return;
        }
        if (!UserPrefs.isLogin()) {
            NavigationUtils.startLoginFragment(getActivity(), "分享");
            return;
        }
        // The lambda calls pickImages on this fragment once permissions are granted. The rationale
        // dialog shows the given title, content and location strings.
        AlbumContentMainFragment fragment = this;
        KGPermission.with(this).runtime().permission(ImageUploadHelper.storagePermissions).
                rationale(
                        new KGCommonRational.Builder(this.getActivity())
                                .setTitleResId(R.string.ny).setContentResId(R.string.o7)
                                .setLocationResId(R.string.no).build()).
                onGranted(permissions -> fragment.pickImages(permissions)).
                onDenied(permissions -> onPermissionDenied(permissions)).
                start();
    }

    /**
     * 后续到图片选择器
     */
    private void pickImages(List permissions) {
        // Stay time is reported before leaving for the picker.
        reportStayDuration();
        localListenLayout = false;
        // Accepts JPEG and PNG only, filtered by minimum size, one to nine images. Request code 11
        // is the code onActivityResult matches.
        ImagePickerBuilder.from(this)
                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                .addFilter(MinSizeFilter.create())
                .withMinCount(1)
                .withMaxCount(9)
                .startForResult(11);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable th) {
        }
        handleClick(v);
    }

    public void handleClick(View v) {
        int id = v.getId();
        // The search bar opens the search page. The pendant close button clears pendantShown, so
        // later tab switches do not show the pendant again.
        if (id == R.id.ewt) {
            StatisticsReporter.reportKey(EasyTraceKeys.ALBUM_SEARCH_CLICK);
            this.startFragment(AlbumContentSearchFragment.class, null);
        } else if (id == R.id.ex0) {
            pendantShown = false;
            this.pendantLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 11 with RESULT_OK (-1) and non-null data is handled; a cancelled picker
        // leaves everything as it was.
        if (requestCode == 11 && resultCode == -1 && data != null) {
            this.localListenLayout = true;
            this.needCurPlaying = true;
            // The extra is read as a list of ChatImageItem. It holds at least one item because the
            // picker's minimum is one, and the crop step reads index 0.
            List images = (List) data.getSerializableExtra("key_send_multi_images");
            final ArrayList<AlbumImageEntry> imageEntries = new ArrayList<>(images.size());
            ArrayList<Uri> uris = new ArrayList<>();
            ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                paths.add(((ChatImageItem) images.get(i)).getPath());
            }
            // Each picked item becomes an AlbumImageEntry, in pick order.
            for (ChatImageItem uri : (List<ChatImageItem>) images) {
                uris.add(Uri.parse(uri.getPath()));
                imageEntries.add(new AlbumImageEntry(uri));
            }
            // A fresh draft is created before the entries are set, so images from an earlier draft
            // are not mixed in.
            AlbumDraftManager.getInstance().createNewDraft();
            AlbumDraftManager.getInstance().setImageEntries(imageEntries);

            // A pending operation adds to the draft: the tag when tagId is non-empty, parsed as an
            // int, and the song only when both hash and name are present. The operation state is
            // then cleared so the next pick starts plain.
            if (this.operationType != 0) {
                if (!TextUtils.isEmpty(this.tagId)) {
                    AlbumDraftManager.getInstance().getContentEntity().setTopicId(Integer.parseInt(tagId));
                    AlbumDraftManager.getInstance().getContentEntity().setTopic(topicName);
                }
                if (!TextUtils.isEmpty(this.songHash) && !TextUtils.isEmpty(this.songName)) {
                    AlbumDraftManager.getInstance().getContentEntity().setSongHash(songHash);
                    AlbumDraftManager.getInstance().getContentEntity().setSongName(songName);
                    AlbumDraftManager.getInstance().getContentEntity().setSongId(songId);
                    AlbumDraftManager.getInstance().getContentEntity().setSongCover(songCover);
                }
                this.operationType = 0;
                this.songHash = null;
                this.songName = null;
                this.songId = null;
                this.songCover = null;
                this.tagId = null;
                this.topicName = null;
            }

            // The progress dialog stays up while the crop work runs; the success path and the
            // error path both dismiss it.
            this.showProgressDialog();
            Subscription subscription = Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object o) {
                    subscribeWith((Subscriber) o);
                }

                public void subscribeWith(Subscriber<? super Object> subscriber) {
                    // On an IO thread, the crop config is computed from the first image and
                    // applied to all entries. Cropped bitmaps are then rendered starting from
                    // index 0.
                    AlbumDraftManager.getInstance().applyConfigToAll(AlbumSquareUtil
                            .computeCropConfig(AlbumContentMainFragment.this.getContext(), imageEntries.get(0)));
                    AlbumDraftManager.getInstance().renderCropBitmapsFrom(0);
                    subscriber.onNext(this);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((new Action1() {
                @Override
                public void call(Object o) {
                    dismissProgressDialog();
                    // Back on the main thread, the dialog closes and the edit preview opens with
                    // no arguments.
                    startFragment(AlbumContentEditPreviewFragment.class, (Bundle) null);
                }
            }), (new Action1() {
                @Override
                public void call(Object o) {
                    handleError((Throwable) o);
                }

                public void handleError(Throwable throwable) {
                    DebugLog.printException(throwable);
                    dismissProgressDialog();
                    if (DebugLog.isDebug()) {
                        DebugLog.debug("jamylog", throwable.getMessage());
                    }
                }
            }));
            // This goes to SubscriptionManager2, not to the manager that onDestroyView releases.
            SubscriptionManager2.getInstance().add(subscription);
        }
    }

    public void setHotWord(AlbumContentHotWord hotWord) {
        // Only the first entry's hot word is shown. Null data, empty data or an empty word leave
        // the current text unchanged.
        if (hotWord != null && hotWord.getData() != null && !hotWord.getData().isEmpty()
                && !TextUtils.isEmpty(hotWord.getData().get(0).getHotWord())) {
            this.hotWordText.setText(hotWord.getData().get(0).getHotWord());
        }
    }

    /**
     * 动态添加分类页
     *
     * @param tabList 要添加的分类页列表
     */
    public void addTabs(AlbumClassificationTabList tabList) {
        // Each tab appends its title and page together so the lists stay aligned, and the tab
        // strip and adapter are refreshed every time. A category page is built with type 5 and the
        // tag id as a string. Needs initViewPager to have run, since tabView and pagerAdapter are
        // used.
        for (AlbumClassificationTabList.AlbumClassificationTab tab : tabList.getData()) {
            this.tabTitles.add(tab.getTagName());
            this.tabView.setTabArray(this.tabTitles);
            AlbumContentAggregatedChildFragment childFragment = new AlbumContentAggregatedChildFragment();
            childFragment.setArguments(AlbumContentAggregatedChildFragment
                    .createArguments(5, String.valueOf(tab.getTagId()), 2));
            fragments.add(childFragment);
            pagerAdapter.setData(this.fragments, this.tabTitles, this.currentPosition);
        }
    }

}
