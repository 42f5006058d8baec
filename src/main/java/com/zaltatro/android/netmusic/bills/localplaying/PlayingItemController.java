/*
 * Binds one song row (a LocalPlayingItem) in a bill list and handles the taps on it. bindItem
 * fills the name and quality icon, the cover image, the five action buttons and the comment count
 * from the row's KGSong. Cover bitmaps are cached by hash in a static map of weak references.
 * Comment counts are fetched in batches on the IO scheduler and kept in CommentCountCache. Button
 * taps go to the shared ItemClickListener, which calls back into toggleFavorite, while name,
 * content and avatar taps go to the anonymous listeners declared last. singleMode and imageLoaded
 * are shared by all rows and rewritten as rows bind and images arrive, so they describe recent
 * activity, not one particular row.
 */
package com.zaltatro.android.netmusic.bills.localplaying;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.request.CommentCountApi;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MvUserEntity;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.uikit.PlayingText.PlayingTextCallback;
import com.zaltatro.android.common.uikit.PlayingText.PlayingViewTextView;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.android.mymusic.localmusic.CommentCountCache;
import com.zaltatro.android.mymusic.localmusic.fanxing.FanxingLiveEntry;
import com.zaltatro.android.mymusic.localmusic.entity.LocalItemInfo;
import com.zaltatro.android.mymusic.widget.SingerListDialog;
import com.zaltatro.android.mymusic.widget.LocalPlayingItem;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.event.SearchItemEvent;
import com.zaltatro.android.netmusic.search.event.SearchKeywordEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.framework.avatar.resolver.AvatarIdResolver;
import com.zaltatro.framework.common.utils.MainTaskRunner;
import com.zaltatro.framework.common.utils.MusicQualityUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.netmusic.entity.SongGroup;
import com.zaltatro.framework.scan.ScanUtils;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlayingItemController {
    protected DelegateFragment fragment;
    protected Context context;
    private boolean closeAnimation = false;
    /**
     * Latest fee-icon scan; each loadSongFeeIcon call unsubscribes it before starting a new one,
     * so at most one scan is live per controller.
     */
    private Subscription imageSubscription;
    /**
     * Passed with every SearchItemEvent, onItemClick4 and onItemAction call made for this list;
     * setSourceId can change it after construction.
     */
    int sourceId;
    boolean singleMode;
    /**
     * Gates the single-artist branch of both singer taps: while false, a tap on a single artist
     * falls through to the search branch instead of opening the singer page.
     */
    private boolean imageLoaded = false;
    /**
     * Used by loadCoverBitmap to post the loaded bitmap from its background task back to the main
     * thread.
     */
    private Handler mainHandler;
    /**
     * Five ids, one per slot of item.actionButtons; the favourite slot gets the
     * ScaleAnimatorImageView setup and the other slots share clickListener.
     */
    public static int[] BUTTON_IDS = new int[]{com.zaltatro.common.R.id.btn_fav, com.zaltatro.common.R.id.btn_share, R.id.ky, R.id.ku, com.zaltatro.common.R.id.btn_mv};
    /**
     * setFeeIcon chooses among these four drawables; initDrawables loads them once, in the
     * constructor.
     */
    protected Drawable feeDrawable;
    protected Drawable vipDrawable;
    protected Drawable downloadFeeDrawable;
    protected Drawable downloadVipDrawable;

    /**
     * Receives list-level callbacks (item clicks, actions, favourite pairs, data changes) and
     * supplies the song list for comment batching and the select and edit flags for the live
     * bubble.
     */
    protected BillListView actionListener;
    private MainTaskRunner imageLoader;
    /**
     * Fixed at construction from the COMMENT_COUNT_SWITCH config: 0 hides the comment count on
     * every row, any other value loads it.
     */
    private boolean simpleLayout;
    /**
     * Static, so shared by every controller, and keyed by song hash; a weak reference may already
     * be cleared, which is why readers check for null and isRecycled before use.
     */
    public static HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap();
    /**
     * Hashes whose comment request is in flight, so rebinding the same row does not start a second
     * request; entries go away when that request finishes or fails.
     */
    private HashMap<String, Boolean> commentLoading;
    private Subscription commentSubscription;
    /**
     * A (songId, favourite) pair set through setPendingFavState; in single mode it overrides the
     * database lookup for the song with that id.
     */
    private Pair<Long, Boolean> pendingFavState;

    public PlayingItemController(DelegateFragment fragment, BillListView actionListener, int sourceId) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        // SafeHandler on the main looper, so runnables posted from background threads touch views
        // on the UI thread.
        this.mainHandler = new SafeHandler(Looper.getMainLooper());
        this.sourceId = sourceId;
        this.simpleLayout = ConfigManager.getInstance().getInt(AppConstants.COMMENT_COUNT_SWITCH) == 0;
        this.commentLoading = new HashMap();
        this.actionListener = actionListener;
        this.imageLoader = new MainTaskRunner(this.context);
        // initDrawables reads this.context, so it has to run after context is assigned.
        this.initDrawables();
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    protected void initDrawables() {
        this.feeDrawable = this.context.getResources().getDrawable(R.drawable.fif);
        this.vipDrawable = this.context.getResources().getDrawable(R.drawable.fim);
        this.downloadFeeDrawable = this.context.getResources().getDrawable(com.zaltatro.common.R.drawable.svg_kg_common_btn_download_fee);
        this.downloadVipDrawable = this.context.getResources().getDrawable(com.zaltatro.common.R.drawable.svg_kg_common_btn_download_vip);
    }

    /**
     * convertView must be a LocalPlayingItem, or the cast throws; position is stored on the item
     * and reused as the song-area tag and the comment batch start.
     */
    public void bindItem(KGSong data, int position, View convertView, boolean singleMode) {
        LocalPlayingItem item = (LocalPlayingItem) convertView;
        item.setCloseAnimation(this.closeAnimation);
        item.setPosition(position);
        this.bindItemData(item, data, position, singleMode);
        // The extra view is hidden and the spacer set to zero width on every bind, so a recycled
        // view does not keep these from an earlier row.
        if (item.extraView != null) {
            item.extraView.setVisibility(View.GONE);
        }

        if (item.spacerView != null) {
            item.spacerView.getLayoutParams().width = 0;
        }

    }

    /**
     * The LocalItemInfo built here becomes the tag of the name view and the cover image; the click
     * listeners and showBitmap read the hash, artist, author id and display name back from those
     * tags.
     */
    private void bindItemData(final LocalPlayingItem item, final KGSong song, final int position, boolean singleMode) {
        this.singleMode = singleMode;
        item.setSingleMode(singleMode);
        LocalItemInfo itemInfo = new LocalItemInfo();
        itemInfo.setHash(song.getHashValue());
        itemInfo.setArtistName(song.getArtistName());
        itemInfo.setSongName(song.getSongName());
        itemInfo.setAuthorId(song.getAuthorId());
        itemInfo.setDisplayName(song.getDisplayName());
        this.bindNameAndContent(item, song, position, itemInfo);
        this.bindCoverImage(item, song, itemInfo);
        this.bindButtons(item, song);
        if (this.simpleLayout) {
            item.hideCommentCount();
        } else {
            this.loadCommentCount(item, song, position);
        }
    }

    private void bindNameAndContent(LocalPlayingItem item, KGSong song, int position, LocalItemInfo itemInfo) {
        item.songArea.setOnClickListener(this.songClickListener);
        // songClickListener casts this tag back to Integer and passes it to
        // actionListener.setCount.
        item.songArea.setTag(position);
        if (item.songNameView instanceof PlayingViewTextView) {
            PlayingViewTextView textView = (PlayingViewTextView) item.songNameView;
            textView.setOnNameClickListener(this.playingNameClickListener);
            textView.setContentClickListener(this.playingContentClickListener);
            // High-quality takes precedence over SQ; -1 clears the icon when neither applies.
            if (MusicQualityUtils.isHighMusic(song)) {
                textView.setQualityIcon(this.context.getResources(), R.drawable.ehp);
            } else if (MusicQualityUtils.isFormatSQ(song)) {
                textView.setQualityIcon(this.context.getResources(), R.drawable.eh8);
            } else {
                textView.setQualityIcon(this.context.getResources(), -1);
            }

            textView.setKGSong(song);
            textView.updateSkin();
            // Only a PlayingViewTextView gets the tag and listeners, so with any other view type
            // the singer-name, song-name and content taps do nothing.
            item.songNameView.setTag(itemInfo);
        }

    }

    private void bindCoverImage(final LocalPlayingItem item, final KGSong song, final LocalItemInfo itemInfo) {
        item.coverImage.setTag(itemInfo);
        item.coverImage.setOnClickListener(this.singerClickListener);
        // Reset on every bind and set true only by showBitmap, which may run later and for a
        // different row.
        this.imageLoaded = false;
        // The placeholder goes in first, so a recycled view never shows the previous row's cover
        // while a load is pending.
        item.coverImage.setImageResource(R.drawable.ce1);
        if (!BillIdRegistry.isRegistered(song.getHashValue())) {
            BillIdRegistry.register(song.getHashValue());
        }

        final String bitmapKey = song.getHashValue();
        Bitmap bitmap = null;
        // A present key can still yield null once the bitmap is collected; that case and a
        // recycled bitmap both fall through to loadCoverBitmap.
        if (bitmapCache.containsKey(bitmapKey)) {
            bitmap = bitmapCache.get(bitmapKey).get();
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            item.coverImage.setImageBitmap(bitmap);
            this.imageLoaded = true;
        } else {
            this.loadCoverBitmap(item, song);
        }

    }

    private void bindButtons(final LocalPlayingItem item, final KGSong song) {
        // item.actionButtons must be ordered like BUTTON_IDS, because buttons[i] is treated as the
        // button whose id is BUTTON_IDS[i].
        for (int i = 0; i < BUTTON_IDS.length; ++i) {
            item.actionButtons[i].setTag(song);
            final ScaleAnimatorImageView btn;
            // The favourite slot gets its own listeners: clickListener through setClickListener,
            // 100 and 600 intervals for the animation and for re-clicks, and an in-time listener
            // that reports a pair.
            if (BUTTON_IDS[i] == com.zaltatro.common.R.id.btn_fav) {
                String key = song.getHashValue();
                long songId = song.getSongId();
                btn = (ScaleAnimatorImageView) item.actionButtons[i];
                btn.setClickListener(this.clickListener);
                btn.setInterval(100L);
                btn.setClickableInterval(600L);
                btn.setAutoChangeFavState(true);
                // Only when this controller is a LocalMusicBillAdapter is the not-favourite state
                // dimmed to 0.6 alpha.
                if (this instanceof LocalMusicBillAdapter) {
                    btn.setmNotFavAlpha(0.6F);
                }

                btn.setOnInTimeClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().collectClick(view);
                        } catch (Throwable ignored) {
                        }

                        // The pair holds the song id and the negation of hasFav as read when the
                        // in-time listener runs.
                        PlayingItemController.this.actionListener.showPair(new Pair(songId, !btn.hasFav));
                    }
                });
                // Single mode honours pendingFavState through applyFavState; list mode asks the
                // database only.
                if (this.singleMode) {
                    this.applyFavState(key, songId, btn);
                } else if (this.isFavorite(songId, key)) {
                    btn.setHasFav(true);
                } else {
                    btn.setHasFav(false);
                }
            } else {
                item.actionButtons[i].setOnClickListener(this.clickListener);
            }

            this.updateFanxingBubble(item, song);
            // The comment-count view gets the same song tag and clickListener as this slot, and
            // ItemClickListener handles both ids in one case.
            if (BUTTON_IDS[i] == R.id.ku) {
                item.commentCountView.setTag(song);
                item.commentCountView.setOnClickListener(this.clickListener);
                item.actionButtons[i].setOnClickListener(this.clickListener);
            }

            if (BUTTON_IDS[i] == R.id.ky) {
                // i is passed as the index into item.actionButtons, not as the list position.
                this.loadSongFeeIcon(item, song, i);
            }

            // The MV slot is visible only when the song has a non-empty MV hash.
            if (BUTTON_IDS[i] == com.zaltatro.common.R.id.btn_mv) {
                if (!TextUtils.isEmpty(song.getMvHash())) {
                    item.actionButtons[i].setVisibility(View.VISIBLE);
                } else {
                    item.actionButtons[i].setVisibility(View.GONE);
                }
            }

            if (item.actionButtons[i] instanceof SkinAware) {
                ((SkinAware) item.actionButtons[i]).updateSkin();
            }
        }

    }

    /**
     * Here position is the index into item.actionButtons, not the list position; the icon is first
     * set from the song as bound, then again from a rescanned copy.
     */
    protected void loadSongFeeIcon(final LocalPlayingItem item, final KGSong song, final int position) {
        this.setFeeIcon((ImageView) item.actionButtons[position], song);
        // Binding another row cancels the previous scan, so an earlier row keeps the icon set from
        // its unscanned song.
        if (this.imageSubscription != null) {
            this.imageSubscription.unsubscribe();
        }

        // The scan takes a one-element list on the IO scheduler and returns its first element; the
        // result is applied to the same button on the main thread.
        this.imageSubscription = Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, KGSong>() {
            public KGSong call(String s) {
                ArrayList list = new ArrayList();
                list.add(song);
                return (KGSong) ScanUtils.scanSongs(list, false).get(0);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<KGSong>() {
            public void call(KGSong result) {
                PlayingItemController.this.setFeeIcon((ImageView) item.actionButtons[position], result);
            }
        }, new Action1<Throwable>() {
            // A failed scan leaves the icon that was set synchronously.
            public void call(Throwable e) {
            }
        });
    }

    /**
     * Order of checks: VIP song gives vipDrawable; a charged song gives downloadVipDrawable when
     * its fee bean is VIP-only, else downloadFeeDrawable; a free song gives feeDrawable.
     */
    protected void setFeeIcon(ImageView imageView, KGSong song) {
        if (song.isVipSong()) {
            imageView.setImageDrawable(this.vipDrawable);
        } else if (!MusicFeeUtils.isFree(song.getChargeType())) {
            if (MusicFeeUtils.isVipOnly(FeeInfoFactory.buildFeeSongBean(song))) {
                imageView.setImageDrawable(this.downloadVipDrawable);
            } else {
                imageView.setImageDrawable(this.downloadFeeDrawable);
            }
        } else {
            imageView.setImageDrawable(this.feeDrawable);
        }

    }

    /**
     * Either shows the live bubble and makes room for it, or hides it and restores the name view's
     * spacing; both branches change the name view's layout params, so every bind resets them.
     */
    protected void updateFanxingBubble(final LocalPlayingItem item, final KGSong song) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item.songNameView.getLayoutParams();
        // All must hold: select mode, editing, the song's hash equal to FanxingLiveEntry's track
        // hash, and a query result with a valid entry.
        if (this.actionListener.isSelectMode() && TextUtils.equals(song.getHashValue(), FanxingLiveEntry.getTrackHash()) && FanxingLiveEntry.getQueryResult() != null && FanxingLiveEntry.getQueryResult().getValidOneResult() != null && this.actionListener.isEditing()) {
            item.setupFxView();
            FanxingValidResult validResult = FanxingLiveEntry.getQueryResult().getValidOneResult();
            // Rule verb 0 is RelativeLayout.LEFT_OF, so the name ends at the bubble with no margin
            // or padding.
            lp.addRule(0, com.zaltatro.common.R.id.btn_fx);
            lp.rightMargin = 0;
            item.songNameView.setPadding(0, 0, 0, 0);
            item.fxView.setVisibility(View.VISIBLE);
            item.fxView.setOnClickListener(this.clickListener);
            if (validResult != null) {
                com.bumptech.glide.Glide.with(this.context).load(validResult.headUrl).placeholder(com.zaltatro.common.R.drawable.fanxing_live_entry_head_icon).into(item.avatarView);
            }
        } else {
            // Without the bubble the name ends at empty_letter and gets an 18dp right margin and
            // an 18dp right padding.
            lp.addRule(0, com.zaltatro.common.R.id.empty_letter);
            lp.rightMargin = DisplayUtil.dip2px(this.context, 18.0F);
            item.songNameView.setPadding(0, 0, DisplayUtil.dip2px(this.context, 18.0F), 0);
            if (item.fxView != null) {
                item.fxView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * pendingFavState wins only when its first value equals id (the Long is unboxed and compared
     * by value); every other song is looked up in the database.
     */
    private void applyFavState(String hash, long id, ScaleAnimatorImageView btn) {
        if (this.pendingFavState != null && this.pendingFavState.first == id) {
            if (this.pendingFavState.second) {
                btn.setHasFav(true);
            } else {
                btn.setHasFav(false);
            }
        } else if (this.isFavorite(id, hash)) {
            btn.setHasFav(true);
        } else {
            btn.setHasFav(false);
        }

    }

    /**
     * Four outcomes: empty hash shows 0; a cached hash shows its cached count; a hash already in
     * flight leaves the view untouched; otherwise the view shows 0 and a new request starts.
     */
    private void loadCommentCount(final LocalPlayingItem item, final KGSong song, final int position) {
        if (TextUtils.isEmpty(song.getHashValue())) {
            item.setCommentCount(0L);
        } else if (CommentCountCache.getInstance().contains(song.getHashValue())) {
            item.setCommentCount((long) CommentCountCache.getInstance().getCount(song.getHashValue()));
        } else if (this.commentLoading.get(song.getHashValue()) == null || !(this.commentLoading.get(song.getHashValue())).booleanValue()) {
            item.setCommentCount(0L);
            // A live earlier request is cancelled and every in-flight mark cleared, because its
            // completion handlers will no longer run to remove them.
            if (this.commentSubscription != null && !this.commentSubscription.isUnsubscribed()) {
                this.commentSubscription.unsubscribe();
                this.commentLoading.clear();
            }

            // Marked before subscribing, so a rebind of this hash during the request takes the
            // in-flight branch.
            this.commentLoading.put(song.getHashValue(), true);
            // The network check runs on the main thread; the lookup and the request then run on
            // the IO scheduler.
            this.commentSubscription = Observable.just("").observeOn(AndroidSchedulers.mainThread()).map(new Func1<String, Boolean>() {
                public Boolean call(String s) {
                    return DisplayUtils.isNetworkAvailable(PlayingItemController.this.context) && UserPrefs.isNetworkAllowed();
                }
            }).observeOn(Schedulers.io()).map(new Func1<Boolean, Long>() {
                public Long call(Boolean hasNetwork) {
                    // The cache is checked again on the IO thread, because an earlier batch may
                    // have filled it since the bind.
                    if (song != null && !TextUtils.isEmpty(song.getHashValue())) {
                        if (CommentCountCache.getInstance().contains(song.getHashValue())) {
                            return Long.valueOf(CommentCountCache.getInstance().getCount(song.getHashValue()));
                        }

                        if (!hasNetwork) {
                            return Long.valueOf(0L);
                        }

                        // One request covers up to ten songs starting at this row, and every
                        // returned count is cached, so later rows in the batch bind straight from
                        // the cache.
                        String ids = PlayingItemController.this.buildSongIds(position);
                        if (TextUtils.isEmpty(ids)) {
                            return Long.valueOf(0L);
                        }

                        CommentCountApi commentCountApi = new CommentCountApi();
                        ArrayList<CommentEntity> entities = commentCountApi.request(ids);
                        if (entities != null && entities.size() > 0) {
                            for (CommentEntity entity : entities) {
                                CommentCountCache.getInstance().put(entity.hash, (int) entity.count);
                            }

                            return Long.valueOf(CommentCountCache.getInstance().getCount(song.getHashValue()));
                        }
                    }

                    return Long.valueOf(0L);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                // Both success and failure remove the in-flight mark; after a failure the view
                // shows 0 and the next bind may retry.
                public void onCommentLoaded(Long count) {
                    item.setCommentCount(count);
                    PlayingItemController.this.commentLoading.remove(song.getHashValue());
                }

                public void call(Long obj) {
                    this.onCommentLoaded(obj);
                }
            }, new Action1<Throwable>() {
                public void onCommentError(Throwable e) {
                    item.setCommentCount(0L);
                    PlayingItemController.this.commentLoading.remove(song.getHashValue());
                }

                public void call(Throwable obj) {
                    this.onCommentError(obj);
                }
            });
        }
    }

    /**
     * True only when the (id, hash) pair has a row in the favourites playlist; an empty hash or
     * any exception gives false, and the exception is logged and reported.
     */
    private boolean isFavorite(long id, String hash) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        } else {
            long fileId = -1L;

            try {
                // The name lookup with type 2 is replaced by list id 1 when the user id is 0 or
                // the lookup returns null; toggleFavorite uses the same rule.
                Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
                if (UserPrefs.getUserId() == 0L || playlist == null) {
                    playlist = KGPlayListDao.getPlaylistById(1L);
                }

                if (playlist != null) {
                    fileId = PlaylistSongDao.getSongId(playlist.getListId(), id, hash);
                }
            } catch (Exception e) {
                DebugLog.e(e);
                AppUtils.reportError();
            }

            return fileId > 0L;
        }
    }

    /**
     * loadSingerImage runs on BackgroundExecutor with a timeout argument of 15000; both its
     * callback bitmap and its return value go to showBitmap, which keeps only a non-null bitmap
     * that still matches the view's tag.
     */
    private void loadCoverBitmap(final LocalPlayingItem item, final KGSong song) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                Bitmap bitmap = PlayingItemController.this.imageLoader.loadSingerImage(true, true, song.getHashValue(), song.getSongName(), song.getSongId(), new AsyncImageLoader.ImageLoadCallback() {
                    @Override
                    public void imageLoaded(Bitmap loaded, String url) {
                        if (loaded != null && !TextUtils.isEmpty(url)) {
                            PlayingItemController.this.showBitmap(loaded, item.coverImage, song.getHashValue());
                        }

                    }
                }, 15000, null);
                // The return value is posted to the main thread; showBitmap drops it when it is
                // null.
                PlayingItemController.this.mainHandler.post(new Runnable() {
                    public void run() {
                        PlayingItemController.this.showBitmap(bitmap, item.coverImage, song.getHashValue());
                    }
                });
            }
        });
    }

    /**
     * Also caches the bitmap under key and sets imageLoaded, but only when it is actually shown.
     */
    private void showBitmap(final Bitmap bitmap, final ImageView view, String key) {
        // The tag check drops bitmaps for a view that has been rebound: a view bound to hash A and
        // recycled for hash B ignores A's late bitmap because its LocalItemInfo now holds B.
        if (bitmap != null && !bitmap.isRecycled() && view.getTag() instanceof LocalItemInfo && TextUtils.equals(((LocalItemInfo) view.getTag()).getHash(), key)) {
            if (this.singleMode) {
                view.setImageBitmap(bitmap);
            } else {
                view.clearAnimation();
                // List mode fades to 0.5 (at once if the view has no drawable), swaps the bitmap
                // when that ends, then fades back to 1 over 125 ms; single mode swaps it without
                // animation.
                view.animate().alpha(0.5F).setDuration(view.getDrawable() == null ? 0L : 125L).setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        view.setImageBitmap(bitmap);
                        view.animate().alpha(1.0F).setDuration(125L).setListener(null);
                    }
                });
            }

            bitmapCache.put(key, new WeakReference(bitmap));
            this.imageLoaded = true;
        }

    }

    /**
     * Builds the comma-separated hash list for one comment request, starting at index from;
     * returns null when there are no songs or from is past the end.
     */
    private String buildSongIds(int from) {
        // Adapter items are used first; when they are missing or empty, the display list is turned
        // into KGSongs instead.
        ArrayList songs = this.actionListener.getItems();
        if (songs == null || songs.isEmpty()) {
            List<KGMusicForUI> musics = this.actionListener.getDisplayList();
            songs = new ArrayList();
            if (musics != null && musics.size() > 0) {
                for (KGMusicForUI music : musics) {
                    songs.add(music.getKGSong());
                }
            }
        }

        if (songs != null && !songs.isEmpty()) {
            int size = songs.size();
            if (size <= from) {
                return null;
            } else {
                int targetNum = 0;
                StringBuilder sb = new StringBuilder();

                // Both KGSong and SongGroup entries count as songs; entries of other types are
                // skipped without counting.
                for (int i = from; i < size; ++i) {
                    Object song = null;
                    if (songs.get(i) instanceof KGSong) {
                        song = (KGSong) songs.get(i);
                    } else if (songs.get(i) instanceof SongGroup) {
                        song = ((SongGroup) songs.get(i)).getSong();
                    }

                    if (song != null) {
                        // At most ten songs are counted; excluded or empty hashes use up a count
                        // but are not appended. With 4 songs and from = 2, the visits are 2, 3, 0,
                        // 1, 2, 3, 0, 1, 2, 3.
                        if (targetNum >= 10) {
                            break;
                        }

                        ++targetNum;
                        if (!CommentCountCache.getInstance().isExcluded(((KGSong) song).getHashValue()) && !TextUtils.isEmpty(((KGSong) song).getHashValue())) {
                            if (TextUtils.isEmpty(sb)) {
                                sb.append(((KGSong) song).getHashValue());
                            } else {
                                sb.append(",");
                                sb.append(((KGSong) song).getHashValue());
                            }
                        }

                        // wrap around to the start of the list
                        if (i == size - 1) {
                            i = -1;
                        }
                    }
                }

                return sb.toString();
            }
        } else {
            return null;
        }
    }

    /**
     * Content taps on the name view toggle the player: pause when playing, otherwise play.
     */
    private void doTogglePlayback() {
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        } else {
            PlaybackServiceUtil.play();
        }

    }

    /**
     * Opens the singer page for the artist in info, unless the current fragment is already a
     * SingerDetailFragment whose identifier equals that artist name.
     */
    private void openSingerDetail(LocalItemInfo info) {
        String artist = info.getArtistName();
        String hash = info.getHash();
        long authorId = info.getAuthorId();
        String displayFullName = info.getDisplayName();
        if (DebugLog.DEBUG) {
            DebugLog.log("jdx local hash:" + hash + "|artistName:" + artist + "|displayName:" + displayFullName + "|authorId:" + authorId);
        }

        // Offline mode with a network shows the offline dialog; no network shows a message; only
        // with a network and online mode does navigation happen.
        if (DisplayUtils.isOfflineMode(this.context) && DisplayUtils.isNetworkAvailable(this.context)) {
            DisplayUtils.showOfflineDialog(this.context);
        } else if (!DisplayUtils.isNetworkAvailable(this.context)) {
            KGCommonApplication.showMsg(this.context.getString(R.string.c2a));
        } else {
            if (this.fragment == null || this.fragment.getIdentifier() == null || artist == null || !this.fragment.getIdentifier().equals(artist) || !(this.fragment instanceof SingerDetailFragment)) {
                if (this.fragment != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("singer_search", artist);
                    // An author id of 0 or less is resolved from the hash and display name, and
                    // singer_id_search is put only when the final id is positive.
                    if (authorId <= 0L) {
                        authorId = AvatarIdResolver.resolveSingerId(hash, 0L, displayFullName);
                        if (authorId > 0L) {
                            bundle.putLong("singer_id_search", authorId);
                        }
                    } else {
                        bundle.putLong("singer_id_search", authorId);
                    }

                    bundle.putParcelable("singer_info", null);
                    // Writes into the current fragment's arguments, so getArguments() must not
                    // return null here.
                    this.fragment.getArguments().putString("key_custom_identifier", "歌曲列表/歌曲信息/歌手");
                    this.fragment.startFragment(SingerDetailFragment.class, bundle);
                }
            }

        }
    }

    /**
     * Field initialisers run before the constructor body, so ItemClickListener receives this
     * before fragment and context are set; it reads them only at click time.
     */
    protected View.OnClickListener clickListener = new ItemClickListener(this);

    /**
     * Reads the stored state from the favourites playlist and flips it: a song not stored is added
     * through CloudMusicUtil.playMusicList after filter and cloud-limit checks, and a stored song
     * is deleted and the lists refreshed; a null song does nothing.
     */
    public void toggleFavorite(View view, KGSong data, boolean isFav, boolean isUserAction) {
        if (data != null) {
            Initiator initiator = Initiator.create(this.fragment.getPageKey());
            Playlist favList = KGPlayListDao.getPlaylistByName("我喜欢", 2);
            if (UserPrefs.getUserId() == 0L || favList == null) {
                favList = KGPlayListDao.getPlaylistById(1L);
            }

            // Assumes one of the two playlist lookups returned a playlist; favList is used here
            // without a null check.
            int listId = favList.getListId();
            String hash = data.getHashValue();
            long songId = data.getSongId();
            boolean isLove = PlaylistSongDao.getSongId(listId, songId, hash) > 0L;
            // In local-fav-sync mode a user click does nothing when the button state already
            // matches the store: not stored with hasFav false, or stored with hasFav true.
            if (!isLove) {
                if (UserPrefs.isLocalFavSync()) {
                    if (isUserAction && !isFav) {
                        DebugLog.d("kfmLogLocal", "LocalMusicFragment - file not exist and btn state is not fav ,do nothing");
                        return;
                    }
                }

                // The song is wrapped in a one-element list because the filter, the cloud-limit
                // check and the add call all take lists.
                ArrayList cloudMusicEntityFileList = new ArrayList();
                cloudMusicEntityFileList.add(data.getKGMusic());
                // When filtering leaves nothing, or the cloud limit check fails, the song cannot
                // be added and the button is reset to not favourite.
                if (CloudMusicUtil.filterCloudMusics((CloudMusicModel) null, cloudMusicEntityFileList, true).musics.isEmpty()) {
                    if (view instanceof ScaleAnimatorImageView) {
                        ((ScaleAnimatorImageView) view).setHasFav(false);
                    }
                } else if (!CloudMusicUtil.getInstance().checkCloudLimit(KGCommonApplication.getContext(), favList, cloudMusicEntityFileList)) {
                    if (view instanceof ScaleAnimatorImageView) {
                        ((ScaleAnimatorImageView) view).setHasFav(false);
                    }
                } else {
                    String clientid = KGCommonApplication.getContext().getString(com.zaltatro.common.R.string.add_favourite);
                    CloudMusicModel cloudMusicModel = new CloudMusicModel(true, true, clientid, "PlayingViewController_PLAYING", false, true);
                    cloudMusicModel.setCategory("播放展开菜单");
                    CloudMusicUtil.getInstance().playMusicList(initiator, true, cloudMusicEntityFileList, favList, cloudMusicModel, this.fragment.getContext().getMusicFeesDelegate());
                }
            } else {
                if (UserPrefs.isLocalFavSync() && isUserAction && isFav) {
                    DebugLog.d("kfmLogLocal", "LocalMusicFragment - file exist and btn state is fav ,do nothing");
                    return;
                }

                // Deletion needs the stored item; when none is found, nothing happens.
                CloudMusicItem mCloudMusicItem = PlaylistSongDao.getSongItem(listId, songId, data.getHashValue());
                if (mCloudMusicItem != null) {
                    PlayerUtils.fillMusicFrom(mCloudMusicItem.getKGMusic(), data.getKGMusic());
                    List<CloudMusicItem> songs = new ArrayList<>();
                    songs.add(mCloudMusicItem);
                    CloudFavTraceModel cloudFavTraceModel = CloudFavTraceModel.create("我喜欢", data.getSource(), "单曲", DownloadTraceTypes.EasyTraceSourceType.Single, Integer.valueOf(1), "播放展开菜单");
                    boolean isSuccess = CloudMusicUtil.getInstance().deleteMusicsBySongs(this.context, initiator, songs, favList.getListId(), false, cloudFavTraceModel);
                    if (isSuccess) {
                        // For a playlist of list type 1, the download entry for that list is
                        // removed as well.
                        if (favList.getListType() == 1) {
                            DownloadManager2.getInstance().removeDownload(mCloudMusicItem.getHash(), mCloudMusicItem.getMusicId(), favList.getListId());
                        }

                        // Refreshes the bill list and, when search results are showing, their
                        // adapter before showing the removal toast.
                        this.actionListener.notifyDataChanged();
                        if (this.fragment.getSearchDelegate() != null && this.fragment.getSearchDelegate().isSearchShowing()) {
                            this.fragment.getSearchDelegate().getResultAdapter().notifyDataSetChanged();
                        }

                        this.fragment.showToast(com.zaltatro.common.R.string.delete_favourite);
                    }
                }
            }
        }

    }

    private View.OnClickListener songClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable ignored) {
                ;
            }

            this.handleClick(v);
        }

        private void handleClick(View v) {
            // The tag is the Integer position set in bindNameAndContent; the click is traced as
            // PLAYING_ITEM_CLICK with value 1.
            final int position = (Integer) v.getTag();
            PlayingItemController.this.actionListener.setCount(position);

            EasyTraceTask task = new EasyTraceTask(PlayingItemController.this.context, EasyTraceEvent.PLAYING_ITEM_CLICK);
            task.setIntValue(1);
            BackgroundServiceUtil.trace(task);
        }
    };
    /**
     * Singer-name tap, after the network and online checks: one artist with imageLoaded true opens
     * the singer page, names joined by "、" open a picker with one entry per name, and anything
     * else is searched; the third argument 1, 2 or 3 records the branch taken.
     */
    private PlayingTextCallback.NameClickListener playingNameClickListener = new PlayingTextCallback.NameClickListener() {
        @Override
        public void onSingerNameClick(View view) {
            if (!DisplayUtils.isNetworkAvailable(PlayingItemController.this.context)) {
                PlayingItemController.this.fragment.showToast(R.string.c2a);
            } else if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineDialog(PlayingItemController.this.context);
            } else {
                LocalItemInfo info = (LocalItemInfo) view.getTag();
                // Example: "A、B" splits into ["A", "B"] and gives two MvUserEntity entries, while
                // "A" opens the singer page only after a cover has loaded.
                if (!info.getArtistName().contains("、") && PlayingItemController.this.imageLoaded) {
                    EventBus.getDefault().post(new SearchItemEvent(com.zaltatro.common.R.id.btn_singer_menu, PlayingItemController.this.sourceId, 1));
                    PlayingItemController.this.actionListener.onItemAction(new IndexRange(8, 1), PlayingItemController.this.sourceId, view);
                    PlayingItemController.this.openSingerDetail(info);
                } else if (info.getArtistName().contains("、")) {
                    EventBus.getDefault().post(new SearchItemEvent(com.zaltatro.common.R.id.btn_singer_menu, PlayingItemController.this.sourceId, 2));
                    PlayingItemController.this.actionListener.onItemAction(new IndexRange(8, 2), PlayingItemController.this.sourceId, view);
                    ArrayList<MvUserEntity> singers = new ArrayList();
                    String[] names = info.getArtistName().split("、");
                    int count = names.length;

                    for (int index = 0; index < count; ++index) {
                        String name = names[index];
                        MvUserEntity entity = new MvUserEntity();
                        entity.setFlag(true);
                        entity.setName(name);
                        singers.add(entity);
                    }

                    (new SingerListDialog(PlayingItemController.this.fragment, singers)).show();
                } else {
                    EventBus.getDefault().post(new SearchItemEvent(com.zaltatro.common.R.id.btn_singer_menu, PlayingItemController.this.sourceId, 3));
                    PlayingItemController.this.actionListener.onItemAction(new IndexRange(8, 3), PlayingItemController.this.sourceId, view);
                    // Inside the search page the keyword is posted as an event; elsewhere a new
                    // search page opens with search_key_source 15.
                    if (PlayingItemController.this.fragment instanceof SearchMainFragment) {
                        EventBus.getDefault().post(new SearchKeywordEvent(info.getArtistName()));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("from_local_open_song_item", true);
                        bundle.putString("search_key", info.getArtistName());
                        bundle.putInt("search_key_source", 15);
                        PlayingItemController.this.fragment.startFragment(SearchMainFragment.class, bundle);
                    }
                }

            }
        }

        @Override
        public void onSongNameClick(View view) {
            if (!DisplayUtils.isNetworkAvailable(PlayingItemController.this.context)) {
                PlayingItemController.this.fragment.showToast(R.string.c2a);
            } else if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineDialog(PlayingItemController.this.context);
            } else {
                LocalItemInfo info = (LocalItemInfo) view.getTag();
                if (!TextUtils.isEmpty(info.getDisplayName())) {
                    // Search results posted from here use IndexRange(9, 3) and search_key_source
                    // 16.
                    String[] hashNameAndSongName = SongNameParser.parse(info.getDisplayName());
                    if (!TextUtils.isEmpty(hashNameAndSongName[1])) {
                        EventBus.getDefault().post(new SearchItemEvent(com.zaltatro.common.R.id.btn_song_menu, PlayingItemController.this.sourceId, 3));
                        PlayingItemController.this.actionListener.onItemAction(new IndexRange(9, 3), PlayingItemController.this.sourceId, view);
                        if (PlayingItemController.this.fragment instanceof SearchMainFragment) {
                            EventBus.getDefault().post(new SearchKeywordEvent(hashNameAndSongName[1]));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("from_local_open_song_item", true);
                            bundle.putString("search_key", hashNameAndSongName[1]);
                            bundle.putInt("search_key_source", 16);
                            PlayingItemController.this.fragment.startFragment(SearchMainFragment.class, bundle);
                        }
                    }
                }

            }
        }
    };
    private PlayingTextCallback.ContentClickListener playingContentClickListener = new PlayingTextCallback.ContentClickListener() {
        @Override
        public void onContentClick(View view) {
            // Any tap on the name view's content area toggles playback for the current track,
            // whichever row was tapped.
            PlayingItemController.this.doTogglePlayback();
        }
    };

    /**
     * 点击歌手头像时候开启一个fragment
     */
    private View.OnClickListener singerClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable ignored) {
                ;
            }

            this.handleSingerClick(v);
        }

        // Same three-way split as the singer-name tap, but with IndexRange 7, search_key_source
        // 17, img_singer as the event id in single mode, and no from_local_open_song_item flag; a
        // view without a tag does nothing.
        public void handleSingerClick(View view) {
            if (view.getTag() != null) {
                if (!DisplayUtils.isNetworkAvailable(PlayingItemController.this.context)) {
                    PlayingItemController.this.fragment.showToast(R.string.c2a);
                } else if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(PlayingItemController.this.context);
                } else {
                    LocalItemInfo info = (LocalItemInfo) view.getTag();
                    if (!info.getArtistName().contains("、") && PlayingItemController.this.imageLoaded) {
                        EventBus.getDefault().post(new SearchItemEvent(PlayingItemController.this.singleMode ? com.zaltatro.common.R.id.img_singer : view.getId(), PlayingItemController.this.sourceId, 1));
                        PlayingItemController.this.actionListener.onItemAction(new IndexRange(7, 1), PlayingItemController.this.sourceId, view);

                        PlayingItemController.this.openSingerDetail(info);
                    } else if (info.getArtistName().contains("、")) {
                        EventBus.getDefault().post(new SearchItemEvent(PlayingItemController.this.singleMode ? com.zaltatro.common.R.id.img_singer : view.getId(), PlayingItemController.this.sourceId, 2));
                        PlayingItemController.this.actionListener.onItemAction(new IndexRange(7, 2), PlayingItemController.this.sourceId, view);
                        ArrayList<MvUserEntity> singers = new ArrayList();
                        String[] names = info.getArtistName().split("、");
                        int count = names.length;

                        for (int index = 0; index < count; ++index) {
                            String name = names[index];
                            MvUserEntity entity = new MvUserEntity();
                            entity.setFlag(true);
                            entity.setName(name);
                            singers.add(entity);
                        }

                        (new SingerListDialog(PlayingItemController.this.fragment, singers)).show();
                    } else {
                        EventBus.getDefault().post(new SearchItemEvent(PlayingItemController.this.singleMode ? com.zaltatro.common.R.id.img_singer : view.getId(), PlayingItemController.this.sourceId, 3));
                        PlayingItemController.this.actionListener.onItemAction(new IndexRange(7, 3), PlayingItemController.this.sourceId, view);
                        if (PlayingItemController.this.fragment instanceof SearchMainFragment) {
                            EventBus.getDefault().post(new SearchKeywordEvent(info.getArtistName()));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("search_key", info.getArtistName());
                            bundle.putInt("search_key_source", 17);
                            PlayingItemController.this.fragment.startFragment(SearchMainFragment.class, bundle);
                        }
                    }

                }
            }
        }
    };

    /**
     * Only applyFavState reads this, and only in single mode; null turns the override off.
     */
    public void setPendingFavState(Pair<Long, Boolean> favState) {
        this.pendingFavState = favState;
    }
}
