/*
 * Shows and hides a floating locate button over a song list, and scrolls the list to the row of
 * the song that is playing now. A public locate call goes to doUpdateViewLocation, which works out
 * on a worker thread whether the playing song belongs to the list. Back on the main thread it
 * either looks for a newly added song, resolves the exact row through locateWithCallbackAndIndex,
 * or falls back to locateListForCurrent. A found row goes through scrollToPlayingPosition to the
 * LocationTarget's scrollToOffset. Flags such as isLocating, isCurPagePlaying, isListShort and
 * locatedPosition carry results between these asynchronous steps, and together with the target's
 * user-set moved flag they decide whether the button shows. initLocationSize must run before any
 * locate call, because the row math divides by itemWidth, which is 0 until then. release must run
 * when the page goes away.
 */
package com.zaltatro.android.common.delegate;

import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.musicfees.musicv3.MusicFeeEvent;
import com.zaltatro.framework.mymusic.cloudtool.CloudIdCache;
import com.zaltatro.framework.service.ipc.remote.cache.SongIdCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Delegate that owns the view with id R.id.base_location_layout, handles its clicks and listens on
 * EventBus for MusicFeeEvent to move the button above a bar. Result handling always runs on the
 * Android main thread. Lookups run on RxJava io or computation schedulers, and every subscription
 * is kept in subscriptions so that release can cancel them.
 */
public class LocationDelegate extends FragmentDelegate implements View.OnClickListener {
    /**
     * Read only by scrollToPlayingPosition, where it turns on clamping of the target index near
     * the end of the list; the targets keep their own scrolling style.
     */
    private boolean smoothScroll = false;
    /**
     * Selects a case of the switch in scrollToPlayingPosition (1 to 10). Any other value scrolls
     * with an offset equal to availableHeight and leaves the index unchanged.
     */
    private int locateMode = 0;
    private boolean isAttached = false;
    private boolean pendingFlag = false;
    /**
     * True once a lookup found the playing song in this list. updateLocationView only shows the
     * button while it is true.
     */
    private boolean isCurPagePlaying = false;
    /**
     * Set when every row fits in the available height; while true, showLocationView does nothing,
     * because there is nothing to scroll to.
     */
    private boolean isListShort = false;
    /**
     * When true, a successful doUpdateViewLocation pass first looks for a LocalMusic in
     * SongIdCache; locateNewLocalSong clears it once that lookup finishes.
     */
    private boolean needNewAddSongLocation;
    /**
     * Drives the same new-song search for KGMusic rows through CloudIdCache. While it is true,
     * findCurrentSongIndex also treats music lists as found; locateNewKGSong clears it.
     */
    private boolean newSongPositionPending;
    private LocationDelegate.VisibilityListener visibilityListener;
    /**
     * While true, updateLocationView hides the button even when the song is playing on this page.
     */
    private boolean suppressLocate;
    /**
     * Guard for doUpdateViewLocation: it is set at the start of a pass and cleared at the end of
     * every branch of that chain. A call that arrives while it is true is dropped, not queued.
     */
    private boolean isLocating = false;
    /**
     * Screen height minus the title bar, list header, playing bar and (on SDK 19 and later) status
     * bar, in pixels; used as the visible list height.
     */
    private int availableHeight;
    private int headerHeight;
    private int screenHeight;
    private int bottomBarHeight;
    private int tabTitleHeight;
    private int titleBarHeight;
    /**
     * Used as the row height in pixels in all the row counting; 55dp by default, and replaced by
     * the rank item height the first time mode 5 scrolls.
     */
    private int itemWidth;
    /**
     * Index of the row last located, or -1 when none was found or the lookup failed.
     */
    private int locatedPosition = -1;
    private SubscriptionManager2 subscriptions;
    private LocationDelegate.LocationTarget target;
    private LocationDelegate.ClickListener clickListener;
    /**
     * Extra bottom margin for the button while the fee bar is shown: 4.6% of the second element of
     * the screen size, for example 1920 * 0.046 = 88 pixels after the cast.
     */
    private int marginOffset;
    private int statusBarHeight;
    private View locationView;
    private float density;

    /**
     * The button view is looked up first in the delegate's own views, then in rootView, and
     * construction fails with a RuntimeException if neither has it. The target is given the view
     * at once so that setDimmed can change its alpha.
     */
    public LocationDelegate(DelegateFragment fragment, LocationDelegate.LocationTarget target, LocationDelegate.ClickListener clickListener, int type, boolean smoothScroll, View rootView) {
        super(fragment);
        this.locationView = this.findViewById(R.id.base_location_layout);
        if (this.locationView == null && rootView != null) {
            this.locationView = rootView.findViewById(R.id.base_location_layout);
        }

        if (this.locationView == null) {
            throw new RuntimeException("Your content must have a LocationView whose id attribute is 'R.id.base_location_layout'");
        } else {
            this.target = target;
            if (target != null) {
                target.setLocationView(this.locationView);
            }

            this.clickListener = clickListener;
            this.locateMode = type;
            this.smoothScroll = smoothScroll;
            this.subscriptions = SubscriptionManager2.create();
            // Registration keeps this delegate reachable from the default EventBus until release
            // unregisters it.
            EventBus.getDefault().register(this);
            this.marginOffset = (int) (DisplayUtils.getScreenSize(this.getContext())[1] * 0.046F);
        }
    }

    public void setVisibilityListener(LocationDelegate.VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setNeedNewAddSongLocation(boolean bool) {
        this.needNewAddSongLocation = bool;
    }

    public void setNewSongPositionPending(boolean pending) {
        this.newSongPositionPending = pending;
    }

    public boolean isNewSongPositionPending() {
        return this.newSongPositionPending;
    }

    /**
     * Caches every size the scroll math needs. Example: a 1920 screen with bars of 144, 120, 150
     * and 72 pixels gives availableHeight 1434; at density 3, itemWidth is 165, so 8 rows fit.
     */
    public void initLocationSize() {
        this.locationView.setOnClickListener(this);
        // Starting value only; each later lookup sets the flag from whether it found a row.
        this.isCurPagePlaying = this.getSourcePath().equals(PlaybackServiceUtil.getCurPagePath());
        this.itemWidth = DisplayUtils.dip2px(KGCommonApplication.getContext(), 55.0F);
        this.titleBarHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
        this.headerHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.list_common_bar_header_height);
        this.bottomBarHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.kg_playing_bar_min_height);
        this.tabTitleHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.singer_type_tab_title_view_height);
        this.screenHeight = DisplayUtil.getScreenHeight(KGCommonApplication.getContext());
        this.density = this.getContext().getResources().getDisplayMetrics().density;
        // Below SDK 19 statusBarHeight stays 0, so the status bar is not subtracted from
        // availableHeight.
        if (DisplayUtils.getSdkInt() >= 19) {
            this.statusBarHeight = DisplayUtils.getStatusBarHeight(this.getContext());
        }

        this.availableHeight = this.screenHeight - this.titleBarHeight - this.headerHeight - this.bottomBarHeight - this.statusBarHeight;
    }

    /**
     * Does nothing without a click listener. Otherwise it cancels the list's current touch, lets
     * the next scrollToOffset pass a dimmed target once, clears moved so that updateLocationView
     * will not show the button again until the user drags, hands the click on and hides the
     * button.
     */
    public void onLocateClicked(View view) {
        if (this.clickListener != null) {
            BackgroundServiceUtil.trace(new EasyTraceTask(this.getContext(), EasyTraceEvent.LOCATE_CLICK));
            this.target.cancelTouch();
            // needsNotify is consumed by scrollToOffset: when the target is dimmed through
            // setDimmed, only a pending notify lets the scroll happen.
            this.target.setNeedsNotify(true);
            this.target.setMoved(false);
            this.clickListener.onLocateClick(view);
            this.hideLocationView();
        }

    }

    public void locateSongList(List<KGSong> dataList) {
        this.locateSongsWithSource(dataList, "");
    }

    public void locateMusicForUIList(List<KGMusicForUI> dataList) {
        this.locateMusicWithSource(dataList, "");
    }

    public void locateMusicAtPosition(List<KGMusicForUI> dataList, int position) {
        this.locateMusicAt(dataList, "", position);
    }

    public void locateMusicList(List<KGMusicForUI> dataList) {
        this.locateMusicInSource(dataList, "");
    }

    public void locateSongs(List<KGSong> dataList) {
        this.locateSongsBySource(dataList, "");
    }

    /**
     * Like the other callback-based wrappers below, this only resolves the row asynchronously and
     * then sets isCurPagePlaying from whether the result is -1 and refreshes the button; it never
     * scrolls. Each passes true as the lookup's isLocal flag, so the id and name fallback of
     * isSameSong is allowed.
     */
    public void locateSongsBySource(List<KGSong> dataList, String source) {
        this.locateWithCallbackAndFlag(dataList, source, "", "", new LocationDelegate.PositionCallback() {
            public void onResult(int position) {
                LocationDelegate.this.isCurPagePlaying = position != -1;
                LocationDelegate.this.updateLocationView();
            }
        }, true);
    }

    public void locateSongsWithSource(List<KGSong> dataList, String source) {
        this.locateWithCallbackAndFlag(dataList, source, "", "", new LocationDelegate.PositionCallback() {
            public void onResult(int position) {
                LocationDelegate.this.isCurPagePlaying = position != -1;
                LocationDelegate.this.updateLocationView();
            }
        }, true);
    }

    /**
     * Passes the page's own source path as the source, instead of the empty string the other
     * wrappers use.
     */
    public void locateFiles(List<KGFileForUI> filesList) {
        String source = this.getSourcePath();
        this.locateWithCallbackAndFlag(filesList, source, "", "", new LocationDelegate.PositionCallback() {
            public void onResult(int position) {
                LocationDelegate.this.isCurPagePlaying = position != -1;
                LocationDelegate.this.updateLocationView();
            }
        }, true);
    }

    public void locateMusicWithSource(List<KGMusicForUI> dataList, String source) {
        this.locateWithCallbackAndFlag(dataList, source, "", "", new LocationDelegate.PositionCallback() {
            public void onResult(int position) {
                LocationDelegate.this.isCurPagePlaying = position != -1;
                LocationDelegate.this.updateLocationView();
            }
        }, true);
    }

    /**
     * A position other than -1 skips the search: the callback runs synchronously with that
     * position. Passing -1 starts the normal asynchronous lookup.
     */
    public void locateMusicAt(List<KGMusicForUI> dataList, String source, int position) {
        this.locateWithCallbackAndIndex(dataList, source, "", "", new LocationDelegate.PositionCallback() {
            public void onResult(int position) {
                LocationDelegate.this.isCurPagePlaying = position != -1;
                LocationDelegate.this.updateLocationView();
            }
        }, true, position);
    }

    public void locateMusicWithSourceKG(List<KGMusic> dataList, String source) {
        this.locateWithCallbackAndFlag(dataList, source, "", "", new LocationDelegate.PositionCallback() {
            public void onResult(int position) {
                LocationDelegate.this.isCurPagePlaying = position != -1;
                LocationDelegate.this.updateLocationView();
            }
        }, true);
    }

    public void locateMusicInSource(List<KGMusicForUI> dataList, String source) {
        this.locateWithCallbackAndFlag(dataList, source, "", "", new LocationDelegate.PositionCallback() {
            public void onResult(int position) {
                LocationDelegate.this.isCurPagePlaying = position != -1;
                LocationDelegate.this.updateLocationView();
            }
        }, true);
    }

    /**
     * Updates isListShort before locating: with 8 rows fitting and a list of 5 it becomes true and
     * the button stays hidden. A null or empty list keeps the previous value.
     */
    public void locateLocalMusic(List<LocalMusic> dataList) {
        if (dataList != null && dataList.size() > 0) {
            this.isListShort = this.availableHeight / this.itemWidth > dataList.size();
        }

        this.locateWithCallback(dataList, new LocationDelegate.PositionCallback() {
            public void onResult(int position) {
                LocationDelegate.this.isCurPagePlaying = position != -1;
                LocationDelegate.this.updateLocationView();
            }
        });
    }

    public void setSmoothScroll(boolean isSmooth) {
        this.smoothScroll = isSmooth;
    }

    public void setSuppressLocate(boolean isSuppress) {
        this.suppressLocate = isSuppress;
    }

    /**
     * When the song plays here and nothing suppresses the button, it is shown only if the user has
     * moved the list; if the list was not moved, the current visibility is left as it is rather
     * than hidden.
     */
    private void updateLocationView() {
        if (this.isCurPagePlaying && !this.suppressLocate) {
            if (this.target.isMoved()) {
                this.showLocationView();
            }
        } else {
            this.hideLocationView();
        }

    }

    /**
     * Runs the full lookup with no source and the isLocal fallback enabled.
     */
    private <T> void locateWithCallback(List<T> dataList, LocationDelegate.PositionCallback callback) {
        this.locateWithCallbackAndFlag(dataList, "", "", "", callback, true);
    }

    private <T> void locateWithCallbackAndFlag(List<T> dataList, String source, String sourceName, String sourceId, LocationDelegate.PositionCallback callback, boolean isLocal) {
        this.locateWithCallbackAndIndex(dataList, source, sourceName, sourceId, callback, isLocal, -1);
    }

    /**
     * Resolves the exact row and scrolls to it. Note that scrollToTop is forwarded in the isLocal
     * slot, so it decides whether isCurrentSongInList scans item by item and whether isSameSong
     * matching is tried.
     */
    private <T> void locateWithLocateResult(final List<T> dataList, String source, final boolean scrollToTop, final boolean refresh, final LocationDelegate.LocateResult result) {
        this.locateWithCallbackAndFlag(dataList, source, "", "", new LocationDelegate.PositionCallback() {
            public void onResult(int index) {
                LocationDelegate.this.locatedPosition = index;
                if (index != -1) {
                    LocationDelegate.this.scrollToPlayingPosition(index, dataList.size());
                    LocationDelegate.this.isCurPagePlaying = true;
                } else {
                    // No row was found: the adapter is optionally refreshed, then the earlier
                    // LocateResult decides through locateByResult whether the list is located by
                    // type or the button is hidden.
                    if (refresh) {
                        LocationDelegate.this.target.refresh();
                    }

                    if (dataList != null && dataList.size() > 0) {
                        LocationDelegate.this.locateByResult(dataList, scrollToTop, result);
                    } else {
                        LocationDelegate.this.hideLocationView();
                        LocationDelegate.this.isCurPagePlaying = false;
                    }
                }

                // Every outcome of this callback ends the pass that doUpdateViewLocation started.
                LocationDelegate.this.isLocating = false;
            }
        }, scrollToTop);
    }


    /**
     * With an index other than -1 it reports that index at once and tells the target, without any
     * thread hop. With -1 it searches on the io scheduler and delivers the result on the main
     * thread, always through target.setPosition and then the callback. The subscription is kept so
     * that release can cancel a search that has not finished.
     */
    private <T> void locateWithCallbackAndIndex(final List<T> dataList, final String source, final String sourceName, final String sourceId, final LocationDelegate.PositionCallback callback, final boolean isLocal, int index) {
        if (index != -1) {
            this.locatedPosition = index;
            this.target.setPosition(index);
            if (callback != null) {
                callback.onResult(index);
            }
        } else {
            Subscription subscribe = Observable.just((Object) null).map(new Func1() {
                @Override
                public Object call(Object unused) {
                    return findIndex(unused);
                }

                public Integer findIndex(Object unused) {
                    // Cheap membership check first; when it fails, the scan is skipped and -1 is
                    // reported.
                    boolean containsPlaySong = LocationDelegate.this.isCurrentSongInList(dataList, isLocal);
                    int playingAudioPosition = -1;
                    if (!containsPlaySong) {
                        return Integer.valueOf(playingAudioPosition);
                    } else {
                        // The scan works on a copy made on the worker thread, so that index i
                        // refers to the list as it was when the copy was made.
                        ArrayList dataListCopy = new ArrayList(dataList);
                        KGSong curSong = PlaybackServiceUtil.getCurKGSong();
                        // Without a playing song that has a display name, there is nothing to
                        // compare, and the result is -1.
                        if (curSong != null && !TextUtils.isEmpty(curSong.getDisplayName())) {
                            String name = curSong.getDisplayName();
                            long audioId = curSong.getAudioId();
                            // Source strings are rewritten in place through setSource, on the
                            // playing song here and on each LocalMusic below, from the bare prefix
                            // to its longer form.
                            if (curSong.getSource().equals("/本地音乐")) {
                                curSong.setSource("/本地音乐/单曲");
                            }

                            for (int i = 0; i < dataListCopy.size(); ++i) {
                                Object obj = dataListCopy.get(i);
                                if (obj != null) {
                                    boolean sameHash;
                                    // A LocalMusic counts only when its file id equals the playing
                                    // song's. It then matches if both sources start with the same
                                    // prefix, or, when isLocal is set, if isSameSong agrees.
                                    if (obj instanceof LocalMusic) {
                                        LocalMusic localMusic = (LocalMusic) obj;
                                        if (localMusic.getSource().equals("/本地音乐")) {
                                            localMusic.setSource("/本地音乐/单曲");
                                        }

                                        sameHash = curSong.getFileId() == localMusic.getKGFile().getFileId();
                                        if (sameHash) {
                                            String source = localMusic.getSource();
                                            if (curSong.getSource().startsWith("/本地音乐") && source != null && source.startsWith("/本地音乐")) {
                                                playingAudioPosition = i;
                                                break;
                                            }

                                            if (isLocal && LocationDelegate.isSameSong(i, audioId, name, localMusic.getAudioId(), localMusic.getDisplayName())) {
                                                playingAudioPosition = i;
                                                break;
                                            }
                                        }
                                    } else if (obj instanceof KGSong) {
                                        KGSong kgSong = (KGSong) obj;
                                        if (LocationDelegate.isSameSong(i, audioId, name, kgSong.getAudioId(), kgSong.getDisplayName())) {
                                            playingAudioPosition = i;
                                            break;
                                        }
                                    } else if (!(obj instanceof MusicCloudFile) && !(obj instanceof KGMusicForUI) && !(obj instanceof KGMusic)) {
                                        if (obj instanceof KGFileForUI) {
                                            KGFile file = (KGFile) obj;
                                            // A file row matches when both file id and source
                                            // equal the playing song's; failing that, isSameSong
                                            // is tried when isLocal is set.
                                            sameHash = curSong.getFileId() == file.getFileId() && curSong.getSource().equals(file.getSource());
                                            if (sameHash) {
                                                playingAudioPosition = i;
                                                break;
                                            }

                                            if (isLocal && LocationDelegate.isSameSong(i, audioId, name, file.getAudioId(), file.getDisplayName())) {
                                                playingAudioPosition = i;
                                                break;
                                            }
                                        }
                                    } else {
                                        // The cast assumes every row of these three types is a
                                        // KGMusic. If a cast throws, the error reaches the error
                                        // handler below, which reports -1.
                                        KGMusic kgMusic = (KGMusic) obj;
                                        if (LocationDelegate.isSameSong(i, audioId, name, kgMusic.getAudioId(), kgMusic.getDisplayName())) {
                                            playingAudioPosition = i;
                                            break;
                                        }
                                    }
                                }
                            }

                            return Integer.valueOf(playingAudioPosition);
                        } else {
                            return Integer.valueOf(playingAudioPosition);
                        }
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                // The position is stored before the callback runs, so callbacks that call
                // getLocatedPosition see the new value.
                public void onIndex(Integer position) {
                    LocationDelegate.this.locatedPosition = position;
                    LocationDelegate.this.target.setPosition(position.intValue());
                    if (callback != null) {
                        callback.onResult(position);
                    }
                }

                @Override
                public void call(Object unused) {
                    onIndex((Integer) unused);
                }
            }, new Action1() {
                // A failed search is reported to the target as -1. locatedPosition and the
                // callback are only updated when a callback was given.
                public void onError(Throwable unused) {
                    LocationDelegate.this.target.setPosition(-1);
                    if (callback != null) {
                        LocationDelegate.this.locatedPosition = -1;
                        callback.onResult(-1);
                    }

                }

                @Override
                public void call(Object unused) {
                    onError((Throwable) unused);
                }
            });
            this.subscriptions.add(subscribe);
        }

    }

    // Matches by audio id when the playing song has one, otherwise by display name.
    private static boolean isSameSong(int index, long audioId, String name, long curAudioId, String curName) {
        // Example: a playing audio id of 42 matches only a row id of 42. A playing id of 0 with
        // the name "Song" matches a row named "song" only when that row's id is 0 or less.
        if (audioId > 0L) {
            if (audioId == curAudioId) {
                return true;
            }
        } else if (name.equalsIgnoreCase(curName) && curAudioId <= 0L) {
            return true;
        }

        return false;
    }

    /**
     * Every locate that goes through here refreshes the adapter when no row is found or when
     * keepLocation is off.
     */
    private <T> void locateList(List<T> dataList, boolean keepLocation, boolean scrollToTop, String source, boolean asyncLocate) {
        this.doUpdateViewLocation(dataList, keepLocation, scrollToTop, source, asyncLocate, true);
    }

    /**
     * Decides, without finding a row, whether the playing song can be in the list. Null or empty
     * lists give false, and LocalMusic or KGFileForUI lists always give true, leaving the decision
     * to the scan. Other lists match through the hash from DisplayUtils.getListHash(list, 20)
     * against the stored hash, or through isFavoriteMusic for music rows. When matchAll is set,
     * items are then compared one by one. A first element of any other type gives false.
     */
    private <T> boolean isCurrentSongInList(List<T> listDataList, boolean matchAll) {
        boolean isMatch = false;
        if (listDataList != null && listDataList.size() > 0) {
            T firstElement = listDataList.get(0);
            String currentSongListHash = AudioEffectPreferences.getInstance().getCurKgSongListHash();
            if (!(firstElement instanceof LocalMusic) && !(firstElement instanceof KGFileForUI)) {
                if (firstElement instanceof KGSong) {
                    isMatch = DisplayUtils.getListHash(listDataList, 20).equals(currentSongListHash);
                    if (!isMatch && matchAll) {
                        for (Iterator<T> iterator = listDataList.iterator(); iterator.hasNext(); ) {
                            T item = iterator.next();
                            if (PlaybackServiceUtil.comparePlaySongAndInputSong((KGSong) item)) {
                                isMatch = true;
                                break;
                            }
                        }
                    }
                } else if (!(firstElement instanceof MusicCloudFile) && !(firstElement instanceof KGMusicForUI) && !(firstElement instanceof KGMusic)) {
                    return false;
                } else {
                    // The first element is cast to KGMusic for the favourite check, so cloud files
                    // and KGMusicForUI are handled here as KGMusic.
                    isMatch = this.isFavoriteMusic((KGMusic) firstElement) || DisplayUtils.getListHash(listDataList, 20).equals(currentSongListHash);
                    if (!isMatch && matchAll) {
                        for (Iterator<T> iterator = listDataList.iterator(); iterator.hasNext(); ) {
                            T item = iterator.next();
                            if (item instanceof MusicCloudFile) {
                                if (PlaybackServiceUtil.comparePlaySongAndCloudFile((MusicCloudFile) item)) {
                                    return true;
                                }
                            } else if (item instanceof KGMusicForUI) {
                                if (PlaybackServiceUtil.comparePlaySongAndInputSong((KGMusicForUI) item)) {
                                    return true;
                                }
                            } else if (item instanceof KGMusic && PlaybackServiceUtil.comparePlaySongAndInputSong((KGMusic) item)) {
                                return true;
                            }
                        }
                    }
                }
                return isMatch;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Like isCurrentSongInList, but returns a LocateResult. position is set only when the flag is
     * true and the item-by-item scan runs and matches. A match by hash, favourite list or local
     * type gives found with position -1. Example: a KGSong list whose hash matches returns
     * found=true and position=-1 without scanning.
     */
    private <T> LocationDelegate.LocateResult findCurrentSongIndex(List<T> listDataList, boolean unused) {
        int targetPosition = -1;
        boolean isFound = false;
        if (listDataList != null && listDataList.size() > 0) {
            T firstElement = listDataList.get(0);
            int realContentSize = listDataList.size();
            String currentSongListHash = AudioEffectPreferences.getInstance().getCurKgSongListHash();
            int i;
            if (firstElement instanceof LocalMusic || firstElement instanceof KGFileForUI) {
                isFound = true;
            } else if (firstElement instanceof KGSong) {
                isFound = DisplayUtils.getListHash(listDataList, 20).equals(currentSongListHash);
                if (!isFound && unused) {
                    for (i = 0; i < realContentSize; ++i) {
                        T element = listDataList.get(i);
                        if (PlaybackServiceUtil.comparePlaySongAndInputSong((KGSong) element)) {
                            isFound = true;
                            targetPosition = i;
                            break;
                        }
                    }
                }
            } else if (firstElement instanceof MusicCloudFile || firstElement instanceof KGMusicForUI || firstElement instanceof KGMusic) {
                isFound = this.isFavoriteMusic((KGMusic) firstElement) || DisplayUtils.getListHash(listDataList, 20).equals(currentSongListHash);
                if (!isFound && unused) {
                    for (i = 0; i < realContentSize; ++i) {
                        T element = listDataList.get(i);
                        if (element instanceof MusicCloudFile) {
                            if (PlaybackServiceUtil.comparePlaySongAndCloudFile((MusicCloudFile) element)) {
                                isFound = true;
                                targetPosition = i;
                                break;
                            }
                        } else if (element instanceof KGMusicForUI) {
                            if (PlaybackServiceUtil.comparePlaySongAndInputSong((KGMusicForUI) element)) {
                                isFound = true;
                                targetPosition = i;
                                break;
                            }
                        } else if (element instanceof KGMusic && PlaybackServiceUtil.comparePlaySongAndInputSong((KGMusic) element)) {
                            isFound = true;
                            targetPosition = i;
                            break;
                        }
                    }
                }

                // A pending new KG song forces found for music lists, so that doUpdateViewLocation
                // still goes on to locateNewKGSong.
                if (this.newSongPositionPending) {
                    isFound = true;
                }
            }
        }

        LocationDelegate.LocateResult result = new LocateResult();
        result.found = isFound;
        result.position = targetPosition;
        return result;
    }

    /**
     * The track's source must contain one of the six fixed collection markers, and the playing
     * source must be non-empty. If the playing source contains a playlist marker, it must equal
     * one of the five prefixes followed by the track source's last path segment. Otherwise it
     * matches if it contains the single-track marker.
     */
    private boolean isFavoriteMusic(KGMusic track) {
        if (track != null && !TextUtils.isEmpty(track.getSource())) {
            if (!track.getSource().contains("/收藏/歌单/") && !track.getSource().contains("/收藏/歌单/收藏歌单/") && !track.getSource().contains("/收藏/歌单/自建歌单/") && !track.getSource().contains("/收藏/单曲") && !track.getSource().contains("我的tab/自建歌单/") && !track.getSource().contains("我的tab/收藏歌单/")) {
                return false;
            } else {
                String path = PlaybackServiceUtil.getSongSource();
                if (TextUtils.isEmpty(path)) {
                    return false;
                } else if (path.contains("/收藏/歌单/") || path.contains("/收藏/歌单/收藏歌单/") || path.contains("/收藏/歌单/自建歌单/") || path.contains("我的tab/自建歌单/") || path.contains("我的tab/收藏歌单/")) {
                    String name = this.getFileName(track.getSource());
                    if (TextUtils.isEmpty(name)) {
                        // An empty last segment reduces the comparison to the bare prefixes.
                        name = "";
                    }

                    if (path.equals("/收藏/歌单/" + name) || path.equals("/收藏/歌单/收藏歌单/" + name) || path.equals("/收藏/歌单/自建歌单/" + name) || path.equals("我的tab/自建歌单/" + name) || path.equals("我的tab/收藏歌单/" + name)) {
                        return true;
                    }

                    return false;
                } else {
                    if (path.contains("/收藏/单曲")) {
                        return true;
                    }

                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the text after the last slash: "a/b/c" gives "c", "abc" gives "abc" and "a/" gives
     * the empty string. Null or empty input is returned as it is.
     */
    public String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        } else {
            int index = path.lastIndexOf("/");
            return index == -1 ? path : path.substring(index + 1, path.length());
        }
    }

    /**
     * Cancels every pending lookup and unregisters from EventBus. The target is left untouched;
     * RecyclerViewLocationTarget has its own release.
     */
    public void release() {
        if (this.subscriptions != null) {
            this.subscriptions.clear();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Finds the first LocalMusic whose id is in SongIdCache, on the io scheduler. On the main
     * thread it clears needNewAddSongLocation and scrolls to that row, or falls back to the
     * ordinary lookup with the same flags when none is found.
     */
    private <T> void locateNewLocalSong(final List<T> dataList, final String source, final boolean scrollToTop, final boolean refresh, final LocationDelegate.LocateResult result) {
        Subscription subscription = Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object unused) {
                        return findNewLocal(unused);
                    }

                    public Integer findNewLocal(Object unused) {
                        int position = -1;
                        ArrayList listDataListCopy = new ArrayList(dataList);
                        if (DebugLog.isDebug) {
                            DebugLog.log("LocationNewSong doGetNewAddSongPosition size: " + listDataListCopy.size());
                        }

                        for (int i = 0; i < listDataListCopy.size(); ++i) {
                            Object element = listDataListCopy.get(i);
                            if (element instanceof LocalMusic && SongIdCache.getInstance().contains(((LocalMusic) element).getId())) {
                                position = i;
                                break;
                            }
                        }

                        return Integer.valueOf(position);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    public void onPosition(Integer position) {
                        LocationDelegate.this.needNewAddSongLocation = false;
                        LocationDelegate.this.locatedPosition = position;
                        if (DebugLog.isDebug) {
                            DebugLog.log("LocationNewSong doGetNewAddSongPosition position: " + position);
                        }

                        if (position.intValue() != -1) {
                            LocationDelegate.this.scrollToPlayingPosition(position.intValue(), dataList.size());
                            LocationDelegate.this.isCurPagePlaying = true;
                            // The pass ends here only on success; the fallback path clears
                            // isLocating itself.
                            LocationDelegate.this.isLocating = false;
                        } else {
                            LocationDelegate.this.locateWithLocateResult(dataList, source, scrollToTop, refresh, result);
                        }

                    }

                    @Override
                    public void call(Object unused) {
                        onPosition((Integer) unused);
                    }
                });
        this.subscriptions.add(subscription);
    }

    /**
     * Same flow as locateNewLocalSong, but it looks for the first KGMusic whose getId is in
     * CloudIdCache and clears newSongPositionPending instead.
     */
    private <T> void locateNewKGSong(final List<T> dataList, final String source, final boolean scrollToTop, final boolean refresh, final LocationDelegate.LocateResult result) {
        Subscription subscription = Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object unused) {
                        return findNewKG(unused);
                    }

                    public Integer findNewKG(Object unused) {
                        ArrayList listDataListCopy = new ArrayList(dataList);
                        if (DebugLog.isDebug) {
                            DebugLog.log("LocationNewSong doGetNewAddSongPosition size: " + listDataListCopy.size());
                        }

                        for (int i = 0; i < listDataListCopy.size(); ++i) {
                            Object element = listDataListCopy.get(i);
                            if (element instanceof KGMusic) {
                                KGMusic kgSong = (KGMusic) element;
                                long audioId = kgSong.getId();
                                kgSong.getPlaylistId();
                                if (CloudIdCache.getInstance().containsId(audioId)) {
                                    return i;
                                }
                            }
                        }

                        return -1;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    public void onPosition(Integer position) {
                        LocationDelegate.this.newSongPositionPending = false;
                        LocationDelegate.this.locatedPosition = position;
                        if (DebugLog.isDebug) {
                            DebugLog.log("LocationNewSong doGetNewAddSongPosition position: " + position);
                        }

                        if (position.intValue() != -1) {
                            LocationDelegate.this.scrollToPlayingPosition(position.intValue(), dataList.size());
                            LocationDelegate.this.isCurPagePlaying = true;
                            LocationDelegate.this.isLocating = false;
                        } else {
                            LocationDelegate.this.locateWithLocateResult(dataList, source, scrollToTop, refresh, result);
                        }

                    }

                    @Override
                    public void call(Object unused) {
                        onPosition((Integer) unused);
                    }
                });
        this.subscriptions.add(subscription);
    }

    /**
     * Entry point of a guarded pass, and it copies the list on the calling thread. The worker
     * computes a LocateResult, with asyncLocate as its scan flag. When keepLocation is set and the
     * result is found, the new local song, the new KG song or the exact row is located, in that
     * order of preference. Otherwise the adapter is optionally refreshed and locateListForCurrent
     * decides by list type. Example: keepLocation true, found true, and both new-song flags false
     * leads to locateWithLocateResult.
     */
    private <T> void doUpdateViewLocation(final List<T> dataList, final boolean keepLocation, final boolean scrollToTop, final String source, final boolean asyncLocate, final boolean refresh) {
        if (!this.isLocating) {
            final ArrayList rawDataList = new ArrayList(dataList);
            this.isLocating = true;
            Subscription subscription = Observable.just((Object) null)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1() {
                        @Override
                        public Object call(Object unused) {
                            return computeResult(unused);
                        }

                        public LocateResult computeResult(Object unused) {
                            return LocationDelegate.this.findCurrentSongIndex(rawDataList, asyncLocate);
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                        public void onResult(LocateResult locateResult) {
                            if (DebugLog.isDebug) {
                                DebugLog.log("LocationNewSong doUpdateViewLocation force: " + keepLocation + " needLocation: " + locateResult.found + " isNeedLocationNewAddSong: " + LocationDelegate.this.needNewAddSongLocation);
                            }

                            if (keepLocation && locateResult.found) {
                                if (LocationDelegate.this.needNewAddSongLocation) {
                                    // asyncLocate is passed on as these methods' scrollToTop
                                    // argument, which locateWithLocateResult in turn uses as the
                                    // isLocal flag.
                                    LocationDelegate.this.locateNewLocalSong(rawDataList, source, asyncLocate, refresh, locateResult);
                                } else if (LocationDelegate.this.newSongPositionPending) {
                                    LocationDelegate.this.locateNewKGSong(rawDataList, source, asyncLocate, refresh, locateResult);
                                } else {
                                    LocationDelegate.this.locateWithLocateResult(rawDataList, source, asyncLocate, refresh, locateResult);
                                }
                            } else {
                                if (refresh) {
                                    LocationDelegate.this.target.refresh();
                                }

                                LocationDelegate.this.locateListForCurrent(rawDataList, asyncLocate);
                                // This branch finishes synchronously from the guard's point of
                                // view, even though locateListForCurrent still runs its own
                                // lookup.
                                LocationDelegate.this.isLocating = false;
                            }

                        }

                        @Override
                        public void call(Object unused) {
                            onResult((LocateResult) unused);
                        }
                    });
            this.subscriptions.add(subscription);
        }

    }

    /**
     * Does nothing for a null or empty list. Otherwise it recomputes the LocateResult with
     * scanning on the computation scheduler. LocalMusic and KGFileForUI lists are always located
     * and marked as moved. Other lists are located by type only when the flag is false and the
     * result is found; in every other case the button is hidden and the page is marked not
     * playing.
     */
    private <T> void locateListForCurrent(final List<T> dataList, final boolean unused) {
        if (dataList != null && dataList.size() > 0) {
            final T firstElement = dataList.get(0);
            Subscription subscription = Observable.just((Object) null)
                    .subscribeOn(Schedulers.computation())
                    .map(new Func1() {
                        @Override
                        public Object call(Object unused) {
                            return computeResult(unused);
                        }

                        public LocateResult computeResult(Object unused) {
                            return LocationDelegate.this.findCurrentSongIndex(dataList, true);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        public void onResult(LocateResult locateResult) {
                            if (firstElement instanceof LocalMusic) {
                                LocationDelegate.this.target.setMoved(true);
                                LocationDelegate.this.locateLocalMusic((List) dataList);
                            } else if (firstElement instanceof KGFileForUI) {
                                LocationDelegate.this.target.setMoved(true);
                                LocationDelegate.this.locateFiles((List) dataList);
                            } else if (!unused && locateResult.found) {
                                LocationDelegate.this.target.setMoved(true);
                                if (firstElement instanceof KGSong) {
                                    LocationDelegate.this.locateSongList((List) dataList);
                                } else if (firstElement instanceof KGMusicForUI) {
                                    // KGMusicForUI is tested before KGMusic and is the only type
                                    // that passes a known row, which skips a second search.
                                    LocationDelegate.this.locateMusicAtPosition((List) dataList, locateResult.position);
                                } else if (firstElement instanceof KGMusic) {
                                    LocationDelegate.this.locateMusicWithSourceKG((List) dataList, "");
                                }
                            } else {
                                LocationDelegate.this.hideLocationView();
                                LocationDelegate.this.isCurPagePlaying = false;
                            }

                        }

                        @Override
                        public void call(Object unused) {
                            onResult((LocateResult) unused);
                        }
                    });
            this.subscriptions.add(subscription);
        }

    }

    /**
     * Synchronous counterpart of the callback in locateListForCurrent, using a LocateResult that
     * was already computed instead of scanning again.
     */
    private <T> void locateByResult(List<T> dataList, boolean unused, LocationDelegate.LocateResult result) {
        if (dataList != null && dataList.size() > 0) {
            T firstElement = dataList.get(0);
            if (firstElement instanceof LocalMusic) {
                this.target.setMoved(true);
                this.locateLocalMusic((List) dataList);
            } else if (firstElement instanceof KGFileForUI) {
                this.target.setMoved(true);
                this.locateFiles((List) dataList);
            } else if (!unused && result.found) {
                this.target.setMoved(true);
                if (firstElement instanceof KGSong) {
                    this.locateSongList((List) dataList);
                } else if (firstElement instanceof KGMusicForUI) {
                    this.locateMusicAtPosition((List) dataList, result.position);
                } else if (firstElement instanceof KGMusic) {
                    this.locateMusicWithSourceKG((List) dataList, "");
                }
            } else {
                this.hideLocationView();
                this.isCurPagePlaying = false;
            }

        }
    }

    /**
     * Shows the button only when the list is taller than the screen and the user has moved it, and
     * reports VISIBLE to the listener so that it can mirror the state.
     */
    public void showLocationView() {
        if (this.locationView != null && !this.isListShort && this.target.isMoved()) {
            this.locationView.setVisibility(View.VISIBLE);
            if (this.visibilityListener != null) {
                this.visibilityListener.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Hides with GONE, not INVISIBLE, so the button takes no layout space, and reports the same
     * value to the listener.
     */
    public void hideLocationView() {
        if (this.locationView != null) {
            this.locationView.setVisibility(View.GONE);
            if (this.visibilityListener != null) {
                this.visibilityListener.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The list scrolled or stopped: position is the playing row (-1 for none), and the button shows
     * while that row is off the place the list was moved from, as after a locate.
     */
    public void updateLocation(int position) {
        // Stored even when negative, so getLocatedPosition returns -1 once the playing row is
        // gone.
        this.locatedPosition = position;
        if (position < 0) {
            this.hideLocationView();
            return;
        }
        // The button still appears only if isCurPagePlaying, suppressLocate, isListShort and the
        // target's moved flag allow it.
        this.updateLocationView();
    }

    public boolean isCurPagePlaying() {
        return this.isCurPagePlaying;
    }

    /** Whether the button that scrolls to the playing song is on screen. */
    public boolean isShowing() {
        return this.locationView != null && this.locationView.getVisibility() == View.VISIBLE;
    }

    /**
     * Last row located or reported through updateLocation; -1 when there is none.
     */
    public int getLocatedPosition() {
        return this.locatedPosition;
    }

    /**
     * Default local locate: keepLocation true, scrollToTop false, asyncLocate false, with no
     * source.
     */
    public void locateLocalMusicList(List<LocalMusic> songList) {
        this.locateLocalMusicWithSource(songList, true, false, "", false);
    }

    public void locateLocalMusicWithFlags(List<LocalMusic> songList, boolean keepLocation, boolean scrollToTop, boolean asyncLocate) {
        this.locateLocalMusicWithSource(songList, keepLocation, scrollToTop, "", asyncLocate);
    }

    /**
     * Arguments are forwarded by position: the second becomes locateList's keepLocation, the third
     * its scrollToTop and the fifth its asyncLocate.
     */
    public void locateLocalMusicWithSource(List<LocalMusic> songList, boolean scrollToTop, boolean asyncLocate, String source, boolean keepLocation) {
        this.locateList(songList, scrollToTop, asyncLocate, source, keepLocation);
    }

    public void locateSongListDefault(List<KGSong> songList) {
        this.locateSongsWithSourceAndFlag(songList, true, false, "", false);
    }

    /**
     * Goes through locateSongsFlagged with asyncLocate false, so the first stage does not scan
     * item by item.
     */
    public void locateSongsWithFlags(List<KGSong> songList, boolean keepLocation, boolean scrollToTop) {
        this.locateSongsFlagged(songList, keepLocation, scrollToTop, false);
    }

    /**
     * Calls doUpdateViewLocation directly with refresh false, so the adapter is never notified on
     * the paths that would refresh it; the third argument arrives as scrollToTop.
     */
    public void locateSongsNoAnim(List<KGSong> songList, boolean keepLocation, boolean unused) {
        this.doUpdateViewLocation(songList, keepLocation, unused, "", false, false);
    }

    /**
     * The trailing false lands in locateList's asyncLocate, and scrollToTop and asyncLocate fill
     * its keepLocation and scrollToTop slots.
     */
    public void locateSongsWithSourceFlags(List<KGSong> songList, boolean scrollToTop, boolean asyncLocate, String source) {
        this.locateSongsWithSourceAndFlag(songList, scrollToTop, asyncLocate, source, false);
    }

    public void locateSongsFlagged(List<KGSong> songList, boolean keepLocation, boolean scrollToTop, boolean asyncLocate) {
        this.locateSongsWithSourceAndFlag(songList, keepLocation, scrollToTop, "", asyncLocate);
    }

    /**
     * Forwarded by position like locateLocalMusicWithSource: second argument to keepLocation,
     * third to scrollToTop, fifth to asyncLocate.
     */
    public void locateSongsWithSourceAndFlag(List<KGSong> songList, boolean scrollToTop, boolean asyncLocate, String source, boolean keepLocation) {
        this.locateList(songList, scrollToTop, asyncLocate, source, keepLocation);
    }

    /**
     * The page's source path is used as the source, and asyncLocate is false.
     */
    public void locateFilesWithFlags(List<KGFileForUI> filesList, boolean keepLocation, boolean scrollToTop) {
        this.locateFilesWithSource(filesList, keepLocation, scrollToTop, this.getSourcePath(), false);
    }

    public void locateFilesWithFlag(List<KGFileForUI> filesList, boolean keepLocation, boolean scrollToTop, boolean asyncLocate) {
        this.locateFilesWithSource(filesList, keepLocation, scrollToTop, this.getSourcePath(), asyncLocate);
    }

    /**
     * The parameter order already matches locateList, so the values pass straight through.
     */
    public void locateFilesWithSource(List<KGFileForUI> filesList, boolean keepLocation, boolean scrollToTop, String source, boolean asyncLocate) {
        this.locateList(filesList, keepLocation, scrollToTop, source, asyncLocate);
    }

    public void locateMusicDefault(List<KGMusicForUI> musicList) {
        this.locateMusicWithSourceFlag(musicList, true, false, "", false);
    }

    public void locateMusicWithFlags(List<KGMusicForUI> musicList, boolean keepLocation, boolean scrollToTop) {
        this.locateMusicWithSourceFlag(musicList, keepLocation, scrollToTop, "", false);
    }

    public void locateMusicWithFlag(List<KGMusicForUI> musicList, boolean keepLocation, boolean scrollToTop, boolean asyncLocate) {
        this.locateMusicWithSourceFlag(musicList, keepLocation, scrollToTop, "", asyncLocate);
    }

    /**
     * Positional forwarding again: the second argument is keepLocation, the third scrollToTop and
     * the fifth asyncLocate.
     */
    public void locateMusicWithSourceFlag(List<KGMusicForUI> musicList, boolean scrollToTop, boolean asyncLocate, String source, boolean keepLocation) {
        this.locateList(musicList, scrollToTop, asyncLocate, source, keepLocation);
    }

    public void locateMusicListDefault(List<KGMusicForUI> musicList) {
        this.locateMusicSourceFlags(musicList, true, false, "", false);
    }

    public void locateMusicFlags(List<KGMusicForUI> musicList, boolean keepLocation, boolean unused, boolean asyncLocate) {
        this.locateMusicSourceFlags(musicList, keepLocation, unused, "", asyncLocate);
    }

    /**
     * The parameter order matches locateList, so the values pass straight through.
     */
    public void locateMusicSourceFlags(List<KGMusicForUI> musicList, boolean keepLocation, boolean scrollToTop, String source, boolean asyncLocate) {
        this.locateList(musicList, keepLocation, scrollToTop, source, asyncLocate);
    }

    public void locateSongsFlagsDefault(List<KGSong> newSongList, boolean scrollToTop, boolean asyncLocate, boolean keepLocation) {
        this.locateSongsSourceFlags(newSongList, scrollToTop, asyncLocate, "", keepLocation);
    }

    /**
     * Same positional mapping as locateSongsWithSourceAndFlag.
     */
    public void locateSongsSourceFlags(List<KGSong> newSongList, boolean scrollToTop, boolean asyncLocate, String source, boolean keepLocation) {
        this.locateList(newSongList, scrollToTop, asyncLocate, source, keepLocation);
    }

    /**
     * Delivered on the main thread by EventBus. It only adjusts buttons laid out with LinearLayout
     * parameters, and sets the bottom margin to 10dp plus marginOffset while the bar is shown.
     * Example at density 3: 30 without the bar, 118 with an 88-pixel offset.
     */
    public void onEventMainThread(MusicFeeEvent event) {
        if (this.locationView != null && event != null && this.locationView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.locationView.getLayoutParams();
            int bottomMargin = DisplayUtils.dpToPx(10.0F);
            if (event.isBarShown()) {
                bottomMargin += this.marginOffset;
            }

            // The layout is only requested again when the margin actually changes, so repeated
            // events with the same state cost nothing.
            if (params.bottomMargin != bottomMargin) {
                params.bottomMargin = bottomMargin;
                this.locationView.requestLayout();
            }
        }

    }

    // The locate mode picks the list layout; each computes the item index and top offset to scroll to.
    private void scrollToPlayingPosition(int index, int totalCount) {
        if (DebugLog.isDebug) {
            DebugLog.logWithTag("localqrs", "getPlayingAudioPosition:" + index);
        }

        // A negative index returns before any mode updates isListShort or scrolls.
        if (index < 0) {
            return;
        }

        int playingIndex = index;
        int offset = this.availableHeight;
        int num = 0;
        switch (this.locateMode) {
            // Example with availableHeight 1434, itemWidth 165, 20 rows and index 18: isListShort
            // = 8 > 20 is false, num = 4, offset = 717 - 165 = 552. Since 20 - 18 = 2 < 4 with
            // smooth scrolling on, the index becomes 16 and, at density 3, 20dp (60) is added,
            // giving 612.
            case 1:
                this.isListShort = offset / this.itemWidth > totalCount;
                num = offset / this.itemWidth / 2;
                offset = offset / 2 - this.itemWidth;
                if (this.smoothScroll && totalCount - playingIndex < num) {
                    playingIndex = totalCount - num;
                    if (this.density < 3.0) {
                        offset += DisplayUtil.dip2px(KGCommonApplication.getContext(), 40.0F);
                    } else {
                        offset += DisplayUtil.dip2px(KGCommonApplication.getContext(), 20.0F);
                    }
                }
                break;
            // One row is taken off first. With the same numbers, remainHeight is 1269, 7 rows fit,
            // num = 3 + 2 = 5 and the offset is 634 before clamping.
            case 2: {
                int remainHeight = offset - this.itemWidth;
                this.isListShort = remainHeight / this.itemWidth > totalCount;
                num = remainHeight / this.itemWidth / 2 + 2;
                offset = remainHeight / 2;
                if (this.smoothScroll && totalCount - playingIndex < num) {
                    playingIndex = totalCount - num;
                    if (this.density < 3.0) {
                        offset -= DisplayUtil.dip2px(KGCommonApplication.getContext(), 20.0F);
                    } else {
                        offset += DisplayUtil.dip2px(KGCommonApplication.getContext(), 10.0F);
                    }
                }
                break;
            }
            case 3:
                this.isListShort = offset / this.itemWidth > totalCount;
                num = offset / this.itemWidth / 2 + 1;
                offset = offset / 2 + this.itemWidth;
                if (this.smoothScroll && totalCount - playingIndex < num) {
                    playingIndex = totalCount - num + 1;
                    if (this.density < 3.0) {
                        offset += DisplayUtil.dip2px(KGCommonApplication.getContext(), 40.0F);
                    } else {
                        offset += DisplayUtil.dip2px(KGCommonApplication.getContext(), 20.0F);
                    }
                }
                break;
            // This mode neither updates isListShort nor clamps near the end, so the playing index
            // is used as it is.
            case 4:
                num = offset / this.itemWidth / 2;
                offset = offset / 2 - this.itemWidth * 2;
                break;
            case 5:
                // The assignment replaces itemWidth for the rest of this delegate's life, so later
                // calls, including locateLocalMusic, count rows with the rank item height.
                this.itemWidth = (int) KGCommonApplication.getContext().getResources().getDimension(R.dimen.kg_rank_item_height);
                num = offset / this.itemWidth / 2;
                offset = offset / 2;
                if (this.smoothScroll && totalCount - playingIndex < num) {
                    playingIndex = totalCount - num - 1;
                    if (this.density < 3.0) {
                        offset -= DisplayUtil.dip2px(KGCommonApplication.getContext(), 10.0F);
                    } else {
                        offset += DisplayUtil.dip2px(KGCommonApplication.getContext(), 20.0F);
                    }
                }
                break;
            case 6:
                this.isListShort = offset / this.itemWidth > totalCount;
                num = offset / this.itemWidth / 2;
                offset = offset / 2 - this.itemWidth * 2;
                break;
            case 7: {
                int remainHeight = offset - this.itemWidth;
                this.isListShort = remainHeight / this.itemWidth > totalCount;
                num = remainHeight / this.itemWidth / 2 + 2;
                offset = remainHeight / 2;
                if (this.smoothScroll && totalCount - playingIndex < num) {
                    playingIndex = totalCount - num;
                    offset -= DisplayUtil.dip2px(KGCommonApplication.getContext(), 8.0F);
                }
                break;
            }
            case 8:
                this.isListShort = offset / this.itemWidth > totalCount;
                num = offset / this.itemWidth / 2 + 1;
                offset = offset / 2 + this.itemWidth;
                break;
            // After the optional clamp, one more itemWidth is subtracted, so the offset is a full
            // row lower than in mode 1.
            case 9:
                this.isListShort = offset / this.itemWidth > totalCount;
                num = offset / this.itemWidth / 2;
                offset = offset / 2 - this.itemWidth;
                if (this.smoothScroll && totalCount - playingIndex < num) {
                    playingIndex = totalCount - num;
                    offset += this.density < 3.0 ? DisplayUtil.dip2px(KGCommonApplication.getContext(), 40.0F)
                            : DisplayUtil.dip2px(KGCommonApplication.getContext(), 20.0F);
                }
                offset -= this.itemWidth;
                break;
            // Uses the full screen height minus the status bar and a 160dp top area, halved and
            // less a 36dp margin. The index is kept and isListShort is not touched.
            case 10: {
                int topHeight = this.statusBarHeight + DisplayUtil.dip2px(KGCommonApplication.getContext(), 160.0F);
                int margin = DisplayUtil.dip2px(KGCommonApplication.getContext(), 36.0F);
                offset = (this.screenHeight - topHeight) / 2 - margin;
                break;
            }
            default:
                break;
        }

        if (DebugLog.isDebug) {
            DebugLog.logWithTag("xyz", "num:" + num + " h:" + offset + " itemHeight:" + this.itemWidth);
        }

        // The target decides whether to actually scroll, depending on whether it is dimmed and
        // whether a notify is pending.
        this.target.scrollToOffset(playingIndex, offset);
    }

    @Override
    public void onClick(View v) {
        // Errors from click tracking are swallowed so that the click always reaches
        // onLocateClicked.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
        }

        this.onLocateClicked(v);
    }

    /**
     * LocationTarget for a ListView. Touches mark the list as moved after more than 25 pixels of
     * vertical travel. setPosition stores the located row in scrollState, and a value of -1 makes
     * every touch clear moved again. Scrolls are posted to the list so that they run after pending
     * layout.
     */
    public static class ListViewLocationTarget implements LocationDelegate.LocationTarget<ListView> {
        private ListView listView;
        private BaseAdapter adapter;
        private View locationView;
        private boolean endScroll = false;
        private boolean moved = false;
        private boolean scrollPending = false;
        private boolean paused = false;
        private int scrollState = 0;
        private boolean needsNotify = false;
        private boolean smoothScroll = false;
        private float downX;
        private float downY;
        private float moveX;
        private float moveY;
        private float upX;
        private float upY;

        public ListViewLocationTarget(ListView listView, BaseAdapter adapter, final boolean isDelegate) {
            this.listView = listView;
            this.adapter = adapter;
            if (isDelegate) {
                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
                            DataCollector.getInstance().trackTouch(v, event);
                        } catch (Throwable ignored) {
                        }
                        // The reset does not return, so a drag within the same event stream can
                        // set moved again right after it is cleared.
                        if (scrollState == -1) {
                            setMoved(false);
                        }
                        // A vertical travel of more than 25px marks the list as moved by the user.
                        switch (event.getAction()) {
                            // Android action codes: 0 is down, 2 is move, 1 is up. Example: down
                            // at y 100 and a move to 130 travels 30 pixels and sets moved; a move
                            // to 120 travels only 20 and does not.
                            case 0: {
                                downX = event.getX();
                                downY = event.getY();
                                break;
                            }
                            case 2: {
                                moveX = event.getX();
                                moveY = event.getY();
                                if (moveY - downY > 0f && Math.abs(moveY - downY) > 25.0f) {
                                    moved = true;
                                    break;
                                }
                                if (moveY - downY < 0f && Math.abs(moveY - downY) > 25.0f) {
                                    moved = true;
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                upX = event.getX();
                                upY = event.getY();
                                if (Math.abs(upY - downY) > 25.0f) {
                                    if (moveY - downY > 0f && Math.abs(moveY - downY) > 25.0f) {
                                        moved = true;
                                        break;
                                    }
                                    if (moveY - downY < 0f && Math.abs(moveY - downY) > 25.0f) {
                                        moved = true;
                                        break;
                                    }
                                    break;
                                }
                                break;
                            }
                        }
                        // Returning false leaves the ListView's own scrolling and clicking
                        // untouched.
                        return false;
                    }
                });
            }
        }

        public ListViewLocationTarget(ListView listView, BaseAdapter adapter) {
            this(listView, adapter, true);
        }

        @Override
        public boolean isMoved() {
            return this.moved;
        }

        @Override
        public void setMoved(boolean moved) {
            this.moved = moved;
        }

        /**
         * While dimmed, the button is drawn at 30% alpha and scrollToOffset only refreshes unless
         * a notify is pending.
         */
        public void setDimmed(boolean flag) {
            this.endScroll = flag;
            if (this.locationView != null) {
                this.locationView.setAlpha(flag ? 0.3f : 1.0f);
            }
        }

        @Override
        public void refresh() {
            // Notifies synchronously on the calling thread, unlike the RecyclerView target, which
            // posts.
            this.adapter.notifyDataSetChanged();
        }

        @Override
        public void setPosition(int position) {
            // Receives the located row index; only the check for -1 in the touch listener reads
            // it.
            this.scrollState = position;
        }

        @Override
        public void setNeedsNotify(boolean notify) {
            this.needsNotify = notify;
        }

        public boolean isSmoothScroll() {
            return this.smoothScroll;
        }

        @Override
        public void cancelTouch() {
            // Action 3 is ACTION_CANCEL at point 0,0, dispatched so that the list drops any fling
            // or press in progress before the locate scroll.
            final MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 3, 0.0f, 0.0f, 0);
            this.listView.dispatchTouchEvent(cancel);
        }

        @Override
        public void scrollToOffset(final int position, final int offset) {
            this.listView.post(new Runnable() {
                @Override
                public void run() {
                    // When dimmed, the scroll runs only if needsNotify is set, and the flag is
                    // consumed so that the next dimmed call only refreshes again.
                    if (ListViewLocationTarget.this.endScroll) {
                        if (!ListViewLocationTarget.this.needsNotify) {
                            ListViewLocationTarget.this.refresh();
                            return;
                        }
                        ListViewLocationTarget.this.needsNotify = false;
                    }
                    ListViewLocationTarget.this.adapter.notifyDataSetChanged();
                    ListViewLocationTarget.this.scrollPending = false;
                    if (ListViewLocationTarget.this.isSmoothScroll()) {
                        ListViewLocationTarget.this.listView.smoothScrollToPositionFromTop(position, offset);
                    } else {
                        ListViewLocationTarget.this.listView.setSelectionFromTop(position, offset);
                    }
                }
            });
        }

        @Override
        public void setLocationView(View locationView) {
            this.locationView = locationView;
        }
    }

    /**
     * LocationTarget for a RecyclerView, with the same touch and dimming rules as the ListView
     * target. Adapter notifies are posted, and scrolling requires a LinearLayoutManager.
     */
    public static class RecyclerViewLocationTarget implements LocationDelegate.LocationTarget<RecyclerView> {
        private RecyclerView recyclerView;
        private RecyclerView.Adapter adapter;
        private View locationView;
        private boolean endScroll = false;
        private boolean moved = false;
        private int lastAction = 0;
        private boolean paused = false;
        private int scrollState = 0;
        private boolean needsNotify = false;
        private float downX;
        private float downY;
        private float moveX;
        private float moveY;
        private float upX;
        private float upY;

        public RecyclerViewLocationTarget(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
            this.recyclerView = recyclerView;
            this.adapter = adapter;
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        DataCollector.getInstance().trackTouch(v, event);
                    } catch (Throwable ignored) {
                    }
                    // Unlike the ListView target, a touch while the position is -1 returns early,
                    // so moved stays false for the whole gesture.
                    if (scrollState == -1) {
                        setMoved(false);
                        return false;
                    }
                    // A vertical travel of more than 25px marks the list as moved by the user.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            downY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            moveX = event.getX();
                            moveY = event.getY();
                            if (moveY - downY > 0 && Math.abs(moveY - downY) > 25) {
                                moved = true;
                            } else if (moveY - downY < 0 && Math.abs(moveY - downY) > 25) {
                                moved = true;
                            }
                            break;
                        // The drag only counts when the finger ends more than 25 pixels from where
                        // it went down and the last move also passed that distance.
                        case MotionEvent.ACTION_UP:
                            upX = event.getX();
                            upY = event.getY();
                            if (Math.abs(upY - downY) <= 25) break;
                            if (moveY - downY > 0 && Math.abs(moveY - downY) > 25) {
                                moved = true;
                            } else if (moveY - downY < 0 && Math.abs(moveY - downY) > 25) {
                                moved = true;
                            }
                        default:
                            break;
                    }
                    return false;
                }
            });
        }

        @Override
        public boolean isMoved() {
            return moved;
        }

        @Override
        public void setMoved(boolean moved) {
            this.moved = moved;
        }

        public void setDimmed(boolean dimmed) {
            endScroll = dimmed;
            if (locationView != null) {
                locationView.setAlpha(dimmed ? 0.3f : 1f);
            }
        }

        @Override
        public void refresh() {
            // The notify is posted, so when it is called inside scrollToOffset, it runs after the
            // scroll call that follows it.
            if (recyclerView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        @Override
        public void setPosition(int scrollState) {
            this.scrollState = scrollState;
        }

        @Override
        public void setNeedsNotify(boolean notify) {
            needsNotify = notify;
        }

        @Override
        public void cancelTouch() {
            MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
            recyclerView.dispatchTouchEvent(cancel);
        }

        /**
         * Skipped entirely after release. The cast below requires the RecyclerView to use a
         * LinearLayoutManager.
         */
        @Override
        public void scrollToOffset(final int position, final int offset) {
            if (recyclerView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (endScroll) {
                            if (!needsNotify) {
                                refresh();
                                return;
                            }
                            needsNotify = false;
                        }

                        if (DebugLog.isDebug) DebugLog.logWithTag("xyz", "isEndScroll:" + endScroll);

                        refresh();
                        if (recyclerView != null) {
                            LinearLayoutManager linearLayout = ((LinearLayoutManager) recyclerView.getLayoutManager());
                            linearLayout.scrollToPositionWithOffset(position, offset);
                        }
                    }
                });
            }
        }

        @Override
        public void setLocationView(View locationView) {
            this.locationView = locationView;
        }

        /**
         * Drops both references; refresh and scrollToOffset check for null and do nothing
         * afterwards.
         */
        public void release() {
            recyclerView = null;
            adapter = null;
        }
    }

    /**
     * Contract between the delegate and a list widget. setPosition gets the located row or -1.
     * scrollToOffset gets a row and a pixel offset from the top. The moved flag tells whether the
     * user has dragged the list. refresh re-binds rows. setNeedsNotify allows one scroll while
     * dimmed. cancelTouch stops the gesture in progress.
     */
    public interface LocationTarget<T> {
        void setPosition(int position);

        void scrollToOffset(int position, int offset);

        void setLocationView(View locationView);

        void setMoved(boolean moved);

        boolean isMoved();

        void refresh();

        void setNeedsNotify(boolean notify);

        void cancelTouch();
    }

    /**
     * Called from onLocateClicked, after the touch is cancelled and before the button is hidden.
     */
    public interface ClickListener {
        void onLocateClick(View view);
    }

    /**
     * Receives the same visibility value given to the button, VISIBLE or GONE.
     */
    public interface VisibilityListener {
        void setVisibility(int visibility);
    }

    /**
     * Receives the located row, or -1 when it was not found or the lookup failed.
     */
    private interface PositionCallback {
        void onResult(int position);
    }

    /**
     * found may be true with position -1, which means the list holds the playing song but no row
     * was pinned down.
     */
    private class LocateResult {
        boolean found;
        int position;

        private LocateResult() {
        }
    }
}
