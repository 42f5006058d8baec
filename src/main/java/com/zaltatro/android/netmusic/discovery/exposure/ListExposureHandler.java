/*
 * Collects list and RecyclerView scroll positions and turns them into exposure messages. Scroll
 * callbacks and the send methods store the first visible position and a visible count or end
 * index. Usually only when scrolling is idle, they post a message whose arg1, arg2 and obj carry
 * those values and the adapter or song list. Messages go to a lazily built SafeHandler on the
 * Looper given by setLooper, or else on a BackgroundExecutor looper. Its callback passes them to
 * handleExposureMessage, which returns false here, so subclasses supply the actual reporting. The
 * protected helpers unwrap adapters, count headers, map exposure indexes and feed one shared
 * SongExposureReporter, and release drops any queued messages.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.KGGridListView;
import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.android.userCenter.guestpage.GuestPlaylistAdapter;
import com.zaltatro.android.userCenter.guestpage.GuestPlaylistAdapter2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.util.List;

public class ListExposureHandler implements AbsListView.OnScrollListener, AdProcessReleasable {
    /**
     * Null until getHandler first creates it, a case that release tolerates.
     */
    protected Handler handler;
    /**
     * looper is the caller's choice from setLooper; defaultLooper caches the BackgroundExecutor
     * looper once it has been fetched.
     */
    private Looper looper, defaultLooper;
    /**
     * Built from the adapter and ids of the first expose call and reused afterwards; later calls
     * with other arguments do not rebuild it.
     */
    private SongExposureReporter songReporter;
    /**
     * Starts idle, so exposure calls made before any scroll-state change post at once.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Last stored position pair; depending on the caller, visibleItemCount holds either a count or
     * an end index, and the send methods without position arguments resend whatever is stored.
     */
    private int firstVisibleItem, visibleItemCount;//滚动时的当前条目，
    private final int messageType = 1;
    private boolean enabled = true;
    /**
     * Negative means no override; getHeaderCount then falls back to inspecting the adapter.
     */
    private int headerCountOverride = -1;


    /**
     * Only messages whose what equals messageType are consumed; others are reported as unhandled.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == messageType) {
                return handleExposureMessage(msg);
            }
            return false;
        }
    };

    /**
     * Records the state and, on reaching idle, posts the stored positions, so they must already
     * have been set, for example by sendRecyclerExposure.
     */
    public void sendRecyclerScrollState(RecyclerView.Adapter adapter, int state) {
        scrollState = state;
        if (scrollState == SCROLL_STATE_IDLE) {
            getHandler().obtainMessage(messageType, firstVisibleItem, visibleItemCount, adapter).sendToTarget();

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        sendListScrollState(view, scrollState, true);
    }

    /**
     * Posts the stored pair only when scrolling stops and dataEnabled is true;
     * onScrollStateChanged always passes true.
     */
    public void sendListScrollState(AbsListView view, int state, boolean dataEnabled) {
        scrollState = state;
        if (scrollState == SCROLL_STATE_IDLE && dataEnabled) {
            getHandler().obtainMessage(messageType, firstVisibleItem, visibleItemCount, view.getAdapter()).sendToTarget();
        }
    }

    public void sendRecyclerExposure(RecyclerView.Adapter adapter, int firstVisibleIndex, int lastVisibleIndex, int totalItemCount) {
        this.firstVisibleItem = firstVisibleIndex;
        this.visibleItemCount = lastVisibleIndex;
        if (scrollState == SCROLL_STATE_IDLE) {
            getHandler().obtainMessage(messageType, firstVisibleItem, visibleItemCount, adapter).sendToTarget();
        }
    }

    /**
     * Unlike the other senders, the message's arg2 is the end index itself while the stored field
     * keeps the span: 4 and 10 post 4,10 but store 6. This also posts whatever the scroll state.
     */
    public void sendSongList(List<KGSong> list, int firstVisibleItem, int lastVisibleItem) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = lastVisibleItem - firstVisibleItem;
        getHandler().obtainMessage(messageType, firstVisibleItem, lastVisibleItem, list).sendToTarget();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleIndex, int lastVisibleIndex, int totalItemCount) {
        // AbsListView passes the visible item count as the third argument, so lastVisibleIndex
        // here is a count despite its name.
        sendListExposure(view, firstVisibleIndex, lastVisibleIndex, totalItemCount, true);
    }

    public void sendListExposure(AbsListView view, int firstVisibleIndex, int lastVisibleIndex, int totalItemCount, boolean dataEnabled) {
        this.firstVisibleItem = firstVisibleIndex;
        this.visibleItemCount = lastVisibleIndex;
        // From onScroll, a report goes out only when the top item is first and the list is idle;
        // scrolled positions are instead posted by sendListScrollState once the state returns to
        // idle.
        if (firstVisibleItem == 0 && scrollState == SCROLL_STATE_IDLE && dataEnabled) {
            getHandler().obtainMessage(messageType, firstVisibleItem, visibleItemCount, view.getAdapter()).sendToTarget();
        }
    }

    /**
     * Posts the given range unconditionally and leaves the stored pair unchanged.
     */
    public void sendExposureMessage(AbsListView view, int firstVisibleIndex, int lastVisibleIndex, int totalItemCount) {
        getHandler().obtainMessage(messageType, firstVisibleIndex, lastVisibleIndex, view.getAdapter()).sendToTarget();

    }

    protected void exposeSongGreyRange(ListAdapter listAdapter, String kugouId, int from, int to) {
        exposeSongGrey(listAdapter, kugouId, from, to, "");
    }

    protected void exposeSongGrey(ListAdapter listAdapter, String kugouId, int from, int to, String childKugouId) {
        long start = System.currentTimeMillis();
        if (songReporter == null) {
            songReporter = new SongExposureReporter(listAdapter, kugouId, childKugouId);
        }
        songReporter.exposeRange(from, to);
        DebugLog.print("14124", "-----------exposureSongGrey time------ = "
                + (System.currentTimeMillis() - start));
    }

    protected void exposeSongGreyWithTag(ListAdapter adapter, String kugouId, int sourceType, int tagId, String traceKugouId) {
        if (songReporter == null) {
            songReporter = new SongExposureReporter(adapter, kugouId, "");
        }
        songReporter.setTraceId(traceKugouId);
        // sourceType and tagId are forwarded as the from and to arguments of the range exposure.
        exposeSongGrey(adapter, kugouId, sourceType, tagId, "");
    }

    protected void exposeSongList(List<KGSong> list, String kugouId, int from, int to) {
        long start = System.currentTimeMillis();
        if (songReporter == null) {
            songReporter = new SongExposureReporter(null, kugouId, "");
        }
        // Exceptions from the reporter are printed and swallowed, so the timing log below still
        // runs.
        try {
            songReporter.exposeSongs(list, from, to);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.print("14124", "-----------exposureSongGrey time------ = "
                + (System.currentTimeMillis() - start));
    }

    @Override
    public void release() {
        if (handler != null) {
            // A null token removes every pending callback and message on this handler, including
            // delayed exposures not yet delivered.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void sendRecyclerMessage(RecyclerView.Adapter adapter) {
        getHandler().obtainMessage(messageType, firstVisibleItem, visibleItemCount, adapter).sendToTarget();
    }

    /**
     * Positions are read when the message is built, so values stored during the 100 ms delay are
     * not picked up.
     */
    public void sendRecyclerMessageDelayed(RecyclerView.Adapter adapter) {
        Message msg = getHandler().obtainMessage(messageType, firstVisibleItem, visibleItemCount, adapter);

        getHandler().sendMessageDelayed(msg, 100);
    }

    public void sendRecyclerExposureIf(RecyclerView.Adapter adapter, int firstVisibleIndex, int lastVisibleIndex, int totalItemCount, boolean dataEnabled) {
        this.firstVisibleItem = firstVisibleIndex;
        this.visibleItemCount = lastVisibleIndex;
        if (scrollState == SCROLL_STATE_IDLE && dataEnabled) {
            getHandler().obtainMessage(messageType, firstVisibleItem, visibleItemCount, adapter).sendToTarget();
        }
    }

    public void sendRecyclerAdapterExposure(AbstractKGRecyclerAdapter adapter) {
        getHandler().obtainMessage(messageType, firstVisibleItem, visibleItemCount, adapter).sendToTarget();
    }

    public void sendListViewExposure(ListView adapter) {
        getHandler().obtainMessage(messageType, firstVisibleItem, visibleItemCount, adapter.getAdapter()).sendToTarget();
    }

    /**
     * Same as the 100 ms variant but for a ListAdapter and with a 1000 ms delay; the stored pair
     * is captured now.
     */
    public void sendDelayedExposure(ListAdapter adapter) {
        Message msg = getHandler().obtainMessage(messageType, firstVisibleItem, visibleItemCount, adapter);

        getHandler().sendMessageDelayed(msg, 1000);

    }

    /**
     * 设置Looper,如果不传默认会绑定到异步线程
     */
    public void setLooper(Looper looper) {
        // Takes effect only before the handler is first created; after that the existing handler
        // stays on its original looper.
        this.looper = looper;
    }

    /**
     * A header wrapper is peeled off, and a GridAdapter inside it is unwrapped once more. A bare
     * ListAdapter is returned as is, and anything else, including null or a RecyclerView adapter,
     * yields null.
     */
    protected ListAdapter unwrapAdapter(Object adapter) {
        ListAdapter resultAdapter = null;
        if (adapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
            resultAdapter = headerAdapter.getWrappedAdapter();
            if (resultAdapter instanceof KGGridListView.GridAdapter) {
                resultAdapter = ((KGGridListView.GridAdapter) resultAdapter).getInnerAdapter();
            }
        } else if (adapter != null && adapter instanceof ListAdapter) {
            resultAdapter = (ListAdapter) adapter;
        }
        return resultAdapter;
    }

    /**
     * @param headerCount 不连续且无法通过Adapter类型获取到的headerCount
     */
    public void setHeaderCount(int headerCount) {
        this.headerCountOverride = headerCount;
    }

    protected int getHeaderCount(Object adapter) {
        // An explicit count from setHeaderCount, including zero, wins over any value derived from
        // the adapter.
        if (headerCountOverride >= 0) return headerCountOverride;
        int headerCount = 0;
        if (adapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
            headerCount = headerAdapter.getHeadersCount();
        } else if (adapter instanceof GuestPlaylistAdapter2) {
            headerCount = ((GuestPlaylistAdapter2) adapter).getHeaderCount(0);
        }
        return headerCount;
    }

    /**
     * For GuestPlaylistAdapter the result is the adapter offset plus a slot chosen by playlist
     * kind: with offset 3, a default list gives 3, list type 0 gives 4 and any other type gives 5.
     * Other adapters, or an obj that is not a Playlist, give 0, and exposureIndex is used only for
     * GuestPlaylistAdapter2.
     */
    protected int getExposureIndex(Object adapter, int exposureIndex, Object obj) {
        if (adapter instanceof GuestPlaylistAdapter2) {
            return ((GuestPlaylistAdapter2) adapter).getExposureIndex(exposureIndex);
        } else if (adapter instanceof GuestPlaylistAdapter && obj != null && obj instanceof Playlist) {
            int offset = ((GuestPlaylistAdapter) adapter).getIndexOffset();
            Playlist playlist = (Playlist) obj;
            if (playlist.isDefaultList()) {
                return offset;
            } else {
                if (playlist.getListType() == 0) {
                    return offset + 1;
                } else {
                    return offset + 2;
                }
            }
        } else {
            return 0;
        }
    }

    /**
     * 接收异步线程消息
     */
    protected boolean handleExposureMessage(Message msg) {
        return false;
    }

    /**
     * 用来控制是否进行曝光统计，默认为true
     *
     * @param enable false表示不进行曝光统计
     */
    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private Handler getHandler() {
        if (handler == null) {
            // SafeHandler routes messages to messageCallback, so handleExposureMessage runs on the
            // resolved looper's thread.
            handler = new SafeHandler(resolveLooper(), messageCallback);
        }
        return handler;
    }

    private Looper resolveLooper() {
        if (looper != null) {
            return looper;
        }
        if (defaultLooper != null) {
            return defaultLooper;
        }
        // Fetched once and cached in defaultLooper.
        defaultLooper = BackgroundExecutor.getInstance().getLooper();
        return defaultLooper;
    }

}
