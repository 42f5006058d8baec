/*
 * Draws a round "locate" button over the song list and scrolls the list to the playing song when
 * it is tapped. A handler on the fragment's work looper owns the button's mode (0 hidden, 1 or 2
 * shown with different backgrounds). Checks for the playing row search the list on an io thread,
 * then on the main thread decide whether the playing row lies outside setVisibleRange and post a
 * new mode. The list's view calls drawLocationView2 when drawing and onTouch2 for touches, and
 * setLocationMode asks it to redraw after each change. release must be called to unregister from
 * EventBus and stop the handler's looper.
 */
package com.zaltatro.android.common.uikit.songlist.editmode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.SongListCallbacks;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.entity.FileFavKey;
import com.zaltatro.framework.musicfees.musicv3.MusicFeeEvent;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LocationViewDelegate {

    /**
     * Reused for the list's on-screen bounds on every rect update, so no Rect is allocated while
     * drawing.
     */
    private Rect songListRect = new Rect();
    private RectF locationRect = new RectF();
    private float playingItemHeight;
    private float defaultItemHeight;
    private Context context;
    private KGRecyclerView recyclerView;
    /**
     * The last visibleEnd seen by the range listener; -1 makes the first report always recompute
     * the rect.
     */
    private int lastScrollY = -1;
    private Bitmap locateIcon;
    private Paint paint;
    private int iconSize;
    private int iconHalfSize;
    private int iconOffsetX;
    private float titleBarHeight;
    /**
     * Written from fee events on the main thread and read when the rect is recomputed during
     * drawing.
     */
    private volatile int bottomMargin;
    private int mediumMargin;
    private int smallMargin;
    private int screenWidth;
    private LocationHandler handler;
    private int playingIndex;
    /**
     * Written on the handler's looper and read while drawing and in touch handling.
     */
    private int locationMode;
    /**
     * Mode saved while the list is hidden; -1 means nothing is saved.
     */
    private int savedLocationMode;
    private int visibleStart;
    private int visibleEnd;
    private int topOffset;
    private int bottomOffset;
    private String logTag = "LocationDelegate";
    private SongListDelegate presenter;
    /**
     * Set from the caller's thread and read when checks are scheduled.
     */
    private volatile boolean tipEnabled;

    LocationViewDelegate(Context context, SongListDelegate presenter) {
        locationMode = 0;
        savedLocationMode = -1;
        this.context = context;
        this.presenter = presenter;
        Resources resources = KGCommonApplication.getContext().getResources();
        playingItemHeight = resources.getDimension(R.dimen.uikit_songlist_holderheight_playing);
        defaultItemHeight = resources.getDimension(R.dimen.uikit_songlist_holderheight_default);
        recyclerView = presenter.getRecyclerView();

        handler = new LocationHandler(presenter.getFragment().getWorkLooper());

        locateIcon = BitmapFactory.decodeResource(resources, R.drawable.local_music_locate_song_new);

        titleBarHeight = DisplayUtils.getTitleBarHeight();
        screenWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
        smallMargin = DisplayUtils.dip2px(10.0f);
        mediumMargin = DisplayUtils.dip2px(15.0f);
        iconSize = DisplayUtils.dip2px(35.0f);
        iconHalfSize = iconSize / 2;
        // Centres the bitmap in the iconSize square; the same offset is applied on both axes when
        // drawing.
        iconOffsetX = (iconSize - locateIcon.getWidth()) / 2;
        bottomMargin = smallMargin;

        paint = new Paint();
        paint.setColor(KGCommonApplication.getContext().getResources().getColor(R.color.black_30));
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeJoin(Paint.Join.BEVEL);  // 连接处为平面
        paint.setStrokeWidth(0); // 设置空心边框宽度

        // Recomputes the button rect and redraws only when the last visible row changes, not on
        // every scroll event.
        presenter.addScrollListener(new SongListCallbacks.RangeListener() {

            @Override
            public void onRangeChanged(int visibleStart, int visibleEnd) {
                if (DebugLog.enabled) {
                    DebugLog.debug(logTag, "NestedScrollListener() onScroll: " + visibleStart + ", " + visibleEnd);
                }
                if (lastScrollY != visibleEnd) {
                    lastScrollY = visibleEnd;
                    updateViewRect();
                    presenter.getSongListView().invalidate();
                }
            }
        });

        // Needed for onEventMainThread to receive MusicFeeEvent; release undoes it.
        EventBus.getDefault().register(this);
    }

    /**
     * 根据列表视图的可见区域计算定位按钮的区域
     */
    private void updateViewRect() {
        if (recyclerView != null) {
            presenter.getSongListView().getGlobalVisibleRect(songListRect);
            if (DebugLog.enabled) {
                DebugLog.debug(logTag, "refreshViewRect() songListViewRect: " + songListRect);
            }
        }

        // The rect is relative to the list's own top. For example a list spanning 200 to 1800 with
        // titleBarHeight 150 and bottomMargin 30 gives bottom 1600 - 150 - 30 = 1420, and with
        // iconSize 105 top is 1315.
        locationRect.bottom = songListRect.bottom - songListRect.top - titleBarHeight - bottomMargin;
        locationRect.top = locationRect.bottom - iconSize;
        // On a 1080 wide screen with mediumMargin 45 the button spans 930 to 1035.
        locationRect.right = screenWidth - mediumMargin;
        locationRect.left = locationRect.right - iconSize;
        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "refreshViewRect() locationViewRect: " + locationRect);
        }
    }


    public void drawLocationView2(Canvas canvas) {
        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "drawLocationView() curLocationMode: " + locationMode);
        }

        // Mode 0 draws nothing; the rect is refreshed before each draw so it follows the list's
        // current size and the bottom margin.
        if (locationMode != 0) {
            updateViewRect();
            // 1.背景
            if (locationMode == 1) {
                paint.setColor(KGCommonApplication.getContext().getResources().getColor(R.color.black_30));
            } else if (locationMode == 2) {
                paint.setColor(KGCommonApplication.getContext().getResources().getColor(com.zaltatro.android.remix.R.color.b3));
            }
            // A radius of half the square's side turns the square into a circle.
            canvas.drawRoundRect(locationRect, iconHalfSize, iconHalfSize, paint);
            // 2.icon
            paint.setColor(Color.WHITE);
            canvas.drawBitmap(locateIcon, locationRect.left + iconOffsetX, locationRect.top + iconOffsetX, paint);
        }

    }


    public void onEventMainThread(MusicFeeEvent feeEvent) {
        // Computed once, on the first event, as 4.6% of the screen height: a 2000 px screen gives
        // 92.
        if (scaledPadding == 0) {
            scaledPadding = (int) (DisplayUtils.getScreenSize(context)[1] * 0.046f);
        }
        if (feeEvent != null) {
            // Raises the button above the fee bar while it is shown and drops it back to
            // smallMargin when it is gone.
            bottomMargin = smallMargin + (feeEvent.isBarShown() ? scaledPadding : 0);
            presenter.getSongListView().invalidate();
        }
    }

    void release() {
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            // Quits the looper the handler runs on and drops the handler, so later posts are
            // ignored.
            handler.getLooper().quit();
            handler = null;
        }
    }

    public boolean onTouch2(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        // Every event inside a visible button is intercepted so the list does not scroll, but only
        // ACTION_UP acts on it.
        boolean intercept = x >= locationRect.left
                && x <= locationRect.right
                && y >= locationRect.top
                && y <= locationRect.bottom
                && locationMode != 0;
        if (intercept) {
            if (DebugLog.enabled) {
                DebugLog.info(logTag, "onTouch() ev: " + ev.getAction());
            }
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                locateCurrentSong();
            }
        }
        return intercept;
    }

    private void postLocationMode(int mode) {
        if (handler != null) {
            // The mode goes through the handler, so the change is applied on the work looper and
            // not at once.
            handler.obtainMessage(handler.msgSetMode, mode).sendToTarget();
        }
    }

    private int scaledPadding;

    public void setOffsets(int topOffset, int bottomOffset) {
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
    }

    public void setVisibleRange(int start, int end) {
        this.visibleStart = start;
        this.visibleEnd = end;
    }

    private void setPlayingIndex(int index) {
        this.playingIndex = index;
    }

    /**
     * Switches the locate button on for this list; until then no check is scheduled and it stays
     * hidden. Switching it off hides it.
     */
    public void setTipEnabled(boolean enabled) {
        tipEnabled = enabled;
        if (!enabled) {
            postLocationMode(0);
        }
    }

    void postLocationModeDelayed(int mode, long delayInMillis) {
        boolean isAllChecked = presenter.isAllChecked();
        // No check is scheduled while all rows are checked, nor before the list enables the tip.
        if (isAllChecked || !tipEnabled) {
            return;
        }
        this.presenter.getFragment().getWorkLooper();
        if (handler != null) {
            // The mode travels as the message object and becomes the argument of
            // checkPlayingPosition.
            handler.sendMessageDelayed(handler.obtainMessage(handler.msgCheckPlaying, mode), delayInMillis);
        }
    }


    private void checkPlayingPosition(final int mode) {
        // The list is read on the calling thread; the search below runs on an io thread over the
        // same list object.
        final ArrayList<KGMusic> musicList = presenter.getMusicList();
        Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object o) {
                return findPlayingIndex(o);
            }

            Integer findPlayingIndex(Object o) {
                int index = -1;
                // 检查歌单中是否包含当前播放的歌曲
                for (int i = 0; i < musicList.size(); i++) {
                    KGMusic music = musicList.get(i);
                    if (music != null) {
                        // Matches on both song id and hash, and finds nothing while every row is
                        // checked.
                        if (!presenter.isAllChecked() && new FileFavKey(music.getSongId(), music.getHash()).equals(presenter.getPlaybackMonitor().getCurPlayingMusicInfo())) {
                            index = i;
                            break;
                        }
                    }
                }
                if (DebugLog.enabled) {
                    DebugLog.info(logTag + " checkShowLocationView", "playingpos: " + index);
                }

                // A miss keeps the previous playingIndex and leaves the tip helper unchanged.
                if (index >= 0) {
                    playingIndex = index;
                    presenter.getTipHelper().setPlayingIndex(playingIndex);
                }
                return index;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object integer) {
                handleResult((Integer) integer);
            }

            void handleResult(Integer index) {
                // A check with mode 0 shows the button in mode 1 when the playing row is off
                // screen. A check with mode 1 leaves a hidden button hidden and otherwise switches
                // it to mode 2. A playing row in range, or none found, hides it.
                if (index >= 0 && (index < visibleStart || index > visibleEnd)) {
                    if (mode == 0) {
                        postLocationMode(1);
                    } else if (mode == 1) {
                        if (locationMode == 0) {
                            postLocationMode(0);
                        } else {
                            postLocationMode(2);
                        }
                    }
                } else {
                    postLocationMode(0);
                }
            }
        }, new Action1() {
            @Override
            public void call(Object throwable) {
                handleError((Throwable) throwable);
            }

            void handleError(Throwable throwable) {
                // Errors from the search are only logged; the mode stays as it was.
                AppUtils.logError("not error handler", throwable);
            }
        });
    }

    private class LocationHandler extends SafeHandler {
        /**
         * Message codes; each message carries the mode as a boxed Integer in obj.
         */
        final int msgSetMode = 0;
        final int msgCheckPlaying = 1;

        LocationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgSetMode:
                    setLocationMode((Integer) msg.obj);
                    break;
                case msgCheckPlaying:
                    checkPlayingPosition((Integer) msg.obj);
                    break;
            }
        }
    }

    private void setLocationMode(int curLocationMode) {
        // Repeating the current mode skips the redraw; postInvalidate is used because this runs on
        // the work looper.
        if (locationMode != curLocationMode) {
            if (DebugLog.enabled) {
                DebugLog.info(logTag, "setCurLocationMode() curLocationMode: " + curLocationMode);
            }
            locationMode = curLocationMode;
            presenter.getSongListView().postInvalidate();
        }
    }

    void onVisibilityChanged(boolean visible) {
        if (!visible) {
            // Reads locationMode directly, since the post below changes it only later on the work
            // looper.
            savedLocationMode = locationMode;
            postLocationMode(0);
        } else {
            // Restores only modes 1 and 2; anything else, including no saved mode, leaves the
            // button hidden.
            if (savedLocationMode == 2) {
                postLocationMode(2);
            } else if (savedLocationMode == 1) {
                postLocationMode(1);
            } else {
                postLocationMode(0);
            }
            savedLocationMode = -1;
        }
    }

    public void locateCurrentSong() {
        scrollToPlayingItem(false);
    }

    public void scrollToPlayingItem(boolean force) {
        // Without force the scroll happens only while the button is in mode 1.
        if (!(locationMode == 1 || force)) return;

        final KGMusicWrapper playingSong = PlaybackServiceUtil.getCurKGMusicWrapper();
        ArrayList<KGMusic> musicList = presenter.getMusicList();
        int total = musicList == null ? 0 : musicList.size();
        if (total <= 0) return;
        // 检查歌单中是否包含当前播放的歌曲
        int playingSongPosition = -1;
        for (int i = 0; i < total; i++) {
            KGMusic music = musicList.get(i);
            if (music != null) {
                // This search matches on song id alone; if it finds nothing the last known
                // playingIndex is used.
                if (!presenter.isAllChecked() && playingSong != null && playingSong.getSongId() == music.getSongId()) {
                    playingSongPosition = i;
                    break;
                }
            }
        }
        if (playingSongPosition >= 0) {
            playingIndex = playingSongPosition;
        }

        Rect screenRect = new Rect();
        recyclerView.getGlobalVisibleRect(screenRect);

        // Distance from the list's top on screen down to where a playing row would sit centred on
        // the screen; with a screen height of 2000, a playing row of 200 and a list top of 300 it
        // is 600.
        float songlistY_TopToTarget = (DisplayUtils.getScreenHeight(KGCommonApplication.getContext()) - playingItemHeight) / 2f - screenRect.top;

        LinearLayoutManager layoutManager = recyclerView.getLinearLayoutManager();
        float songlistCurY = 0;
        View firstView = layoutManager.getChildAt(0);
        if (firstView != null) {
            int firstOffset = firstView.getTop(); // 含有header
            int firstPosition = layoutManager.getPosition(firstView) - recyclerView.headerAreaCount(); // 不含header
            firstPosition = firstPosition < 0 ? 0 : firstPosition;
            // Estimates the current scroll offset with every row at defaultItemHeight; first data
            // row 10 with top at -50 and row height 150 gives 1550 with no header.
            songlistCurY = firstPosition * defaultItemHeight - firstOffset + recyclerView.getHeaderHeight();
            if (DebugLog.enabled) {
                DebugLog.debug(logTag, "scrollToPlayItem() firstOffset: " + firstOffset +
                        ", firstPosition: " + firstPosition +
                        ", songlistCurY: " + songlistCurY);
            }
        }

        float songlistCurMiddleY = songlistY_TopToTarget + songlistCurY;
        float targetLength = playingIndex * defaultItemHeight + recyclerView.getHeaderHeight();

        // Positive means scroll down. Continuing the example with playingIndex 30, the target is
        // 4500 and the distance is 4500 - (600 + 1550) = 2350.
        float nestedScollY = targetLength - songlistCurMiddleY;
        final int[] nestedConsumed = new int[2];
        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "scrollToPlayItem() curPlayingDataPos: " + playingIndex +
                    ", rect: " + screenRect +
                    ", songlistY_TopToTarget: " + songlistY_TopToTarget +
                    ", songlistCurY: " + songlistCurY +
                    ", songlistCurMiddleY: " + songlistCurMiddleY +
                    ", targetLength: " + targetLength +
                    ", nestedScollY: " + nestedScollY +
                    ", nestedConsumed[1]: " + nestedConsumed[1]);
        }
        if (nestedScollY < 0) { // 往上滚动，超出列表顶部时先滚到顶部，剩余距离交给嵌套滚动
            // If scrolling back would pass the list's top, e.g. offset 200 and distance -500, the
            // list jumps to row 0 and the remaining -300 goes to notifyLayoutChanged.
            float remainY = songlistCurY + nestedScollY;
            if (remainY >= 0) {
                recyclerView.scrollBy(0, (int) nestedScollY);
            } else {
                recyclerView.scrollToPosition(0);
                presenter.notifyLayoutChanged(0, (int) remainY, nestedConsumed);
            }
        } else if (nestedScollY > 0) {
            // Downward scroll is offered to notifyLayoutChanged first; the amount reported in
            // nestedConsumed[1] is subtracted and the rest is scrolled by the list itself.
            presenter.notifyLayoutChanged(0, (int) nestedScollY, nestedConsumed);
            float extraY = nestedScollY - nestedConsumed[1];
            if (DebugLog.enabled) {
                DebugLog.debug(logTag, "scrollToPlayItem() nestedConsumed[1]: " + nestedConsumed[1] + ", extraY: " + extraY);
            }
            if (extraY > 0) {
                recyclerView.scrollBy(0, (int) extraY);
            }
        }

        // The button is hidden after every scroll that gets this far.
        postLocationMode(0);
    }
}
