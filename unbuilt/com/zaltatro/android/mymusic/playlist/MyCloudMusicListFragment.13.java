package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.common.network.NetworkRequest2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.DownloadCacheDao;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@com.zaltatro.common.base.FragmentId(id = 969347165)
@com.zaltatro.common.base.uiframe.FragmentConfig(type = 6)
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
        com.zaltatro.android.common.delegate.LocationDelegate.ClickListener,
        com.zaltatro.android.common.delegate.TitleDelegate.TitleBarCallback,
        com.zaltatro.android.mymusic.playlist.cloud.loader.CloudListLoader.LoadListener,
        com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract.View,
        com.zaltatro.android.mymusic.playlist.contract.PlaylistRefreshContract.PlaylistRefreshCallback,
        primaryColorType, localMusicSortType,
        com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView,
        com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader.HeaderBitmapListener,
        LetterListViewNew.OnLetterChangeListener {

    private static final String logTag = null;
    String playlistName;
    private String sourceKey;
    private Context context;
    private com.zaltatro.android.common.widget.AsyncImageLoader contentLoader;
    private int cloudListId;
    private int localListId;
    String creatorName;
    Playlist playlist;
    public TextView titleView;
    private View listHeaderView;
    private int listSourceType;
    private String extraInfo;
    private int listPosition;
    private int headerHeight;
    public View headerView;
    private com.zaltatro.android.netmusic.bills.controller.BillsPageController pageController;
    public TextView subtitleView;
    private ArrayList<SpecialCollectUserModel> collectUsers;
    private View actionLayout;
    private DataHandler dataHandler;
    private SkinBasicTransIconBtn backButton;
    private com.zaltatro.android.mymusic.playlist.CloudMusicListAdapter adapter;
    private String requestTag;
    private boolean hasCloudTime;
    com.zaltatro.framework.statistics.trace.StatisticsHelper mStatisticsHelper;
    private KGTransTextView creatorView;
    private com.zaltatro.android.mymusic.playlist.cloud.header.CloudListHeader listHeader;
    private LinearLayout contentLayout;
    private FragmentHandler workHandler;
    private int currentListId;
    private boolean activityResumed = true;
    private boolean fragmentResumed = true;
    private final String defaultCreatorName;
    private final List<KGMusicForUI> musicList;
    private List<KGMusicForUI> displayList;
    private long playlistVersion;
    private int listMode;
    private int sourceFlag;
    int listOwnerId;
    private int creatorType;
    private int listSort;
    private boolean needRefresh;
    private NetworkRequest2 netRequest;
    private boolean fromSelf;
    private int entryType;
    private boolean isShowing;
    private boolean isEditMode;
    private boolean skipNextResume;
    private boolean isLoading;
    private int cachedLastIndex;
    private int cachedFirstIndex;

    /**
     * Holds the fragment weakly so that queued messages do not keep it alive. It forwards even
     * when the fragment is no longer alive.
     */
    private static class MessageHandler extends com.zaltatro.framework.common.utils.stacktrace.SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public MessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null) {
                fragmentRef.get().dispatchMessage(message);
            }
        }
    }

    /**
     * A drag-to-remove is routed to the long-click handling, and a cancel turns sliding off. Both
     * are ignored once the fragment is gone or no longer alive.
     */
    private static class DragRemoveListener implements DragSortListView.RemoveListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragRemoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRemove(int which) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().performItemLongClick(which);
            }
        }

        @Override
        public void onCancel() {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }
    }

    /**
     * Turns off the list's slide gesture when a drag starts, and only while the fragment is alive.
     */
    private static class DragStartListener implements DragSortListView.DragListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDragStart(int from, int to) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().getKGPullListDelegate().getListView().setSlideEnable(false);
            }
        }
    }

    /**
     * Reports a speed of 0 once the fragment is gone or not alive.
     */
    private static class DragSpeedListener implements DragSortListView.SpeedProfile {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragSpeedListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public float getSpeed(float slideRegionFraction, long elapsed) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                return fragmentRef.get().getDragSpeed(slideRegionFraction, elapsed);
            }
            return 0.0F;
        }
    }

    /**
     * Dispatches only while the fragment is alive. Messages arriving later are dropped.
     */
    private static class DataHandler extends com.zaltatro.framework.common.utils.stacktrace.SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DataHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().dispatchMessage2(message);
            }
        }
    }

    /**
     * Exposure messages are forwarded whenever the fragment is still referenced, alive or not.
     */
    private static class FragmentHandler extends com.zaltatro.framework.common.utils.stacktrace.SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public FragmentHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null) {
                fragmentRef.get().handleExposeMessage(message);
            }
        }
    }

    /**
     * Handles only events whose page key matches this constant and that are not replies. The
     * target id may match the server id, the raw global id or the normalized global id. playlist
     * is dereferenced only after the key and reply checks pass, so it must be set by then. Counts
     * of zero or less are ignored and never overwrite the shown count.
     */
    public void onEventMainThread(com.zaltatro.android.app.common.comment.event.CommentCountEvent event) {
        if ("ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(event.pageKey) && !event.isReply
                && (event.targetId.equals(String.valueOf(playlist.getServerId()))
                || event.targetId.equals(playlist.getGlobalId())
                || TextUtils.equals(event.targetId, com.zaltatro.android.common.entity.GlobalIdUtil.normalize(playlist.getGlobalId())))
                && event.count > 0) {
            refreshPlaylistInfo();
            setCommentCount(event.count);
        }
    }

    /**
     * Creator type 2 shows the singer icon and singer text with no right margin. Other types use
     * the user text, with a 55dp right margin only when listOwnerId is non-zero. A null or empty
     * creatorName falls back to defaultCreatorName.
     */
    private void updateCreatorText() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) creatorView.getLayoutParams();
        int type = creatorType;
        float noMargin = 0.0F;
        if (type == 2) {
            creatorView.setPadding(0, 0, 0, 0);
            layoutParams.rightMargin = DisplayUtil.dip2px(context, 0.0F);
            creatorView.setCompoundDrawablePadding(DisplayUtil.dip2px(context, 4.0F));
            creatorView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(com.zaltatro.android.remix.R.drawable.ic_creator_singer), null);
            creatorView.setText(String.format(getString(com.zaltatro.common.R.string.kg_detail_from_singer_new),
                    !TextUtils.isEmpty(creatorName) ? creatorName : defaultCreatorName));
        } else {
            int hasOwner = listOwnerId != 0 ? 1 : 0;
            creatorView.setPadding(0, 0, 0, 0);
            layoutParams.rightMargin = DisplayUtil.dip2px(context, hasOwner != 0 ? 55.0F : noMargin);
            creatorView.setText(String.format(getString(com.zaltatro.common.R.string.kg_detail_from_user_new),
                    !TextUtils.isEmpty(creatorName) ? creatorName : defaultCreatorName));
        }
        creatorView.setLayoutParams(layoutParams);
    }

    /**
     * Special skins use the secondary text colour at 60% alpha. Other skins use it at full
     * strength. The background is always the label shadow colour.
     */
    private void applyLabelSkin(TextView view) {
        if (com.zaltatro.common.skinpro.utils.SkinUtils.isSpecialSkin()) {
            view.setTextColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                    .getColorWithAlpha(com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT, 0.6F));
        } else {
            view.setTextColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                    .getColor(com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT));
        }
        view.setBackgroundColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                .getColor(com.zaltatro.common.skinpro.color.SkinColorType.MSG_LABEL_SHADOW));
    }

    /**
     * When disabled, the action area is dimmed to 30% and stops taking clicks. The back button's
     * press transparency follows the same flag.
     */
    private void setActionEnabled(boolean enabled) {
        if (enabled) {
            actionLayout.setAlpha(1.0F);
        } else {
            actionLayout.setAlpha(0.3F);
        }
        actionLayout.setEnabled(enabled);
        actionLayout.setClickable(enabled);
        backButton.setIsPressTrans(enabled);
    }

    private void showPlaylistNameTitle() {
        getTitleDelegate().setTitle((CharSequence) playlistName);
    }

    private void showTypeNameTitle() {
        getTitleDelegate().setTitle((CharSequence) getPlaylistTypeName());
    }

    private void postReloadLocalList(List<KGMusicForUI> list, int listId, boolean force) {
        dataHandler.obtainMessage(29, 1, 0).sendToTarget();
    }

    // Preloads items in a window of 15 around the visible range, growing the cached range up or down.
    private void preloadAround(int firstVisible, int visibleCount) {
        com.zaltatro.android.mymusic.playlist.CloudMusicListAdapter adapter = this.adapter;
        if (adapter != null && adapter.getCount() > 0) {
            long currentTimeMillis = System.currentTimeMillis();
            // Window of 15 on each side, with an exclusive end. With firstVisible 20, visibleCount
            // 10 and 40 items, start is 5 and end 45 is clamped to 40.
            int start = firstVisible - 15;
            int end = firstVisible + visibleCount + 15;
            int newStart = 0;
            if (start < 0) {
                start = 0;
            }
            if (end >= this.adapter.getCount()) {
                end = this.adapter.getCount();
            }
            // Both indices at -1 mark an empty cache. Only this branch drops a still-pending
            // message 16, so a first load replaces rather than queues.
            if (cachedFirstIndex == -1 && this.cachedLastIndex == -1) {
                ArrayList list = new ArrayList<>();
                for (int index = start; index < end; index++) {
                    KGMusicForUI music = this.adapter.getMusicItem(index);
                    if (music != null) {
                        list.add(music);
                    }
                }
                // The cached range moves only when at least one non-null item was found. A window
                // of all-null items leaves the indices unchanged, so the next scroll scans it
                // again.
                if (list.size() > 0) {
                    cachedFirstIndex = start;
                    this.cachedLastIndex = end;
                    workHandler.removeMessages(16);
                    workHandler.obtainMessage(16, list).sendToTarget();
                }
                if (DebugLog.isDebug) {
                    DebugLog.logInfo("preload_scan",
                            "frist preloadIndex = " + cachedFirstIndex + ", lastLoadIndex = " + this.cachedLastIndex + ", time = "
                            + (System.currentTimeMillis() - currentTimeMillis));
                }
            } else if (start < cachedFirstIndex) {
                ArrayList list = new ArrayList<>();
                // Grows upward by one block of at most 15, whatever the distance scrolled. With
                // cachedFirstIndex 40 the new start is 25. With 10 it is 0, because newStart stays
                // 0 when upStart goes negative.
                int upStart = cachedFirstIndex - 15;
                if (upStart >= 0) {
                    newStart = upStart;
                }
                for (int index = newStart; index < cachedFirstIndex; index++) {
                    KGMusicForUI music = this.adapter.getMusicItem(index);
                    if (music != null) {
                        list.add(music);
                    }
                }
                if (list.size() > 0) {
                    cachedFirstIndex = newStart;
                    workHandler.obtainMessage(16, list).sendToTarget();
                }
                if (DebugLog.isDebug) {
                    DebugLog.logInfo("preload_scan",
                            "\u5411\u4e0a  preloadIndex = " + cachedFirstIndex + ", lastLoadIndex = " + this.cachedLastIndex + ", time = "
                            + (System.currentTimeMillis() - currentTimeMillis));
                }
            } else if (end > this.cachedLastIndex) {
                ArrayList list = new ArrayList<>();
                // Grows downward by one block of at most 15, clamped to the item count. With
                // cachedLastIndex 40 and 48 items the new end is 48. Pending chunks are not
                // removed here, so several can queue.
                int downEnd = this.cachedLastIndex + 15;
                if (downEnd > this.adapter.getCount()) {
                    downEnd = this.adapter.getCount();
                }
                for (int index = this.cachedLastIndex; index < downEnd; index++) {
                    KGMusicForUI music = this.adapter.getMusicItem(index);
                    if (music != null) {
                        list.add(music);
                    }
                }
                if (list.size() > 0) {
                    this.cachedLastIndex = downEnd;
                    workHandler.obtainMessage(16, list).sendToTarget();
                }
                if (DebugLog.isDebug) {
                    DebugLog.logInfo("preload_scan",
                            "\u5411\u4e0b  preloadIndex = " + cachedFirstIndex + ", lastLoadIndex = " + this.cachedLastIndex + ", time = "
                            + (System.currentTimeMillis() - currentTimeMillis));
                }
            }
            if (DebugLog.isDebug) {
                DebugLog.logInfo("preload_scan", "loadLocalFlag");
            }
        }
    }

    /**
     * 1 and 2 run the two selection sorts, 3 defers to data message 21, and 4 to 6 sort by title,
     * artist or default. Any value, including unknown ones, is still stored on the adapter. Only
     * the favorite list broadcasts the change.
     */
    public void applySortType(int sortType) {
        switch (sortType) {
            case 1:
                sortForward();
                break;
            case 2:
                sortBackward();
                break;
            case 3:
                sendDataMessage(21);
                break;
            case 4:
                sortByTitle();
                break;
            case 5:
                sortByArtist();
                break;
            case 6:
                sortByDefault();
                break;
            default:
                break;
        }
        com.zaltatro.android.mymusic.playlist.CloudMusicListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setSortType(sortType);
        }
        if (isFavoriteList()) {
            EventBus.getDefault().post(new SortTypeChangedEvent(sortType));
        }
    }

    /**
     * Maps sort type to report code: 1→4, 2→3, 3→5, 4→36, 5→37. Type 6 and unknown types are not
     * reported.
     */
    public void reportSortType(int sortType) {
        if (sortType != 1) {
            if (sortType != 2) {
                if (sortType != 3) {
                    if (sortType != 4) {
                        if (sortType == 5) {
                            com.zaltatro.android.mymusic.playlist.SortStatisticsReporter.getInstance().report(listOwnerId, playlistName, 37);
                        }
                    } else {
                        com.zaltatro.android.mymusic.playlist.SortStatisticsReporter.getInstance().report(listOwnerId, playlistName, 36);
                    }
                } else {
                    com.zaltatro.android.mymusic.playlist.SortStatisticsReporter.getInstance().report(listOwnerId, playlistName, 5);
                }
            } else {
                com.zaltatro.android.mymusic.playlist.SortStatisticsReporter.getInstance().report(listOwnerId, playlistName, 3);
            }
        } else {
            com.zaltatro.android.mymusic.playlist.SortStatisticsReporter.getInstance().report(listOwnerId, playlistName, 4);
        }
    }

    // Selection sort: moves the item picked by selectForward to the end of the unsorted range.
    private void sortForward() {
        // Message 22 is posted before the list is rebuilt and sorted.
        sendDataMessage(22);
        new ArrayList<>();
        List list = buildMusicList();
        // Each pass moves the highest-ranked of indices 0..last to index last. The cost is O(n²)
        // comparisons. Lists of 0 or 1 items skip the loop.
        for (int last = list.size() - 1; last > 0; last--) {
            int selected = 0;
            for (int candidate = 1; candidate < last + 1; candidate++) {
                selected = selectForward(candidate, list, selected);
            }
            KGMusicForUI music = (KGMusicForUI) list.get(selected);
            list.set(selected, list.get(last));
            list.set(last, music);
        }
        // Drops any older sorted list still queued, so only the latest result is delivered.
        dataHandler.removeMessages(19);
        dataHandler.obtainMessage(19, list).sendToTarget();
        // musicList is final, so its contents are replaced in place instead of the field being
        // reassigned.
        List<KGMusicForUI> musics = musicList;
        if (musics != null) {
            musics.clear();
            musicList.addAll(list);
        }
        notifyListChanged();
    }

    /**
     * Rebuilds UI items from the stored songs of currentListId and copies the cloud and quality
     * fields onto each one. hasCloudTime is reset first so that it reflects only this list.
     */
    private List<KGMusicForUI> buildMusicList() {
        List<com.zaltatro.android.common.entity.CloudMusicItem> items = getPlaylistMusics(currentListId);
        List musics = new ArrayList<>();
        hasCloudTime = false;
        for (int index = 0; index < items.size(); index++) {
            KGMusicForUI music = new KGMusicForUI(items.get(index).getMusic());
            // hasCloudTime latches true at the first item with a positive cloud time.
            // postRefreshMessage(true) runs for every item up to and including that one, and for
            // all items if none has one.
            if (!hasCloudTime) {
                hasCloudTime = music.getCloudTime() > 0L;
                postRefreshMessage(true);
            }
            music.setCloudFileId(items.get(index).getCloudFileId());
            music.setModule(items.get(index).getModule());
            music.setCloudName(items.get(index).getCloudName());
            music.setCloudExtName(items.get(index).getCloudExtName());
            music.setHighHash(items.get(index).getHighHash());
            music.setHighSize(items.get(index).getHighSize());
            music.setSqHash(items.get(index).getSqHash());
            music.setSqSize(items.get(index).getSqSize());
            music.setHqHash(items.get(index).getHqHash());
            music.setHqSize(items.get(index).getHqSize());
            music.setStdHash(items.get(index).getStdHash());
            music.setStdSize(items.get(index).getStdSize());
            // Overwrites the SQ hash set a few lines above, so the preferred SQ hash is the one
            // that is kept.
            music.setSqHash(items.get(index).getPreferredSqHash());
            music.setCloudInfo(com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().queryCloudInfo(items.get(index).getMusic()));
            // Precedence is !fromSelf || (sourceFlag > 0 && userId > 0). A list not from self is
            // always tagged as a collection. A self list is tagged only with a positive sourceFlag
            // and a logged-in user id. A self list with sourceFlag 0 keeps each item's own source
            // and module.
            if (!fromSelf || sourceFlag > 0 && com.zaltatro.common.environment.CommonEnvManager.getUserId() > 0L) {
                music.setSource(com.zaltatro.framework.mymusic.cloudtool.CollectionSourceHelper.getInstance().buildSource(playlistName, listOwnerId));
                music.setSourceType(10005);
                music.setModule("collection");
            }
            fillMusicInfo(music);
            musics.add(music);
        }
        CloudMusicListHelper.prepare(musics, currentListId);
        postReloadLocalList(musics, currentListId, false);
        if (!musics.isEmpty() && entryType == 6) {
            // Only for entry type 6 and a non-empty list. The shallow copy keeps later changes to
            // the list's order, such as the sorts below, out of what is saved.
            DownloadCacheDao.saveMusics(new ArrayList(musics));
        }
        return musics;
    }

    /**
     * Returns the index that ranks higher, which the selection sort then moves to the end. A zero
     * sort key ranks above every non-zero key. Among non-zero keys the larger ranks higher. Among
     * zero keys the larger sortTime ranks higher. So the list ends with non-zero keys ascending,
     * then zero keys by sortTime ascending. For example, keys [0(t=9), 3, 0(t=2), 1] become [1, 3,
     * 0(t=2), 0(t=9)].
     */
    private int selectForward(int candidate, List<KGMusicForUI> list, int selected) {
        if (list != null && !list.isEmpty()) {
            return (list.get(selected).getSortKey() > list.get(candidate).getSortKey() ? list.get(candidate).getSortKey() != 0
                    : list.get(selected).getSortKey() < list.get(candidate).getSortKey() ? list.get(selected).getSortKey() == 0
                    : list.get(selected).getSortKey() != 0 || list.get(candidate).getSortKey() != 0
                    || list.get(selected).getSortTime() >= list.get(candidate).getSortTime()) ? selected
                    : candidate;
        }
        return selected;
    }

    /**
     * Mirror of selectForward. A zero key ranks lowest, the smaller non-zero key ranks higher, and
     * among zero keys the smaller sortTime ranks higher. So [0(t=9), 3, 0(t=2), 1] becomes
     * [0(t=9), 0(t=2), 3, 1]. A null entry at either index keeps the current selection.
     */
    private int selectBackward(int candidate, List<KGMusicForUI> list, int selected) {
        if (list != null && !list.isEmpty()) {
            KGMusicForUI current = list.get(selected);
            KGMusicForUI other = list.get(candidate);
            if (current != null && other != null) {
                return (current.getSortKey() > other.getSortKey() ? other.getSortKey() == 0
                        : current.getSortKey() < other.getSortKey() ? current.getSortKey() != 0
                        : current.getSortKey() != 0 || other.getSortKey() != 0 || current.getSortTime() <= other.getSortTime()) ? selected
                        : candidate;
            }
        }
        return selected;
    }

    /**
     * Same selection sort as sortForward, ranked by selectBackward.
     */
    private void sortBackward() {
        sendDataMessage(22);
        new ArrayList<>();
        List list = buildMusicList();
        for (int last = list.size() - 1; last > 0; last--) {
            int selected = 0;
            for (int candidate = 1; candidate < last + 1; candidate++) {
                selected = selectBackward(candidate, list, selected);
            }
            KGMusicForUI music = (KGMusicForUI) list.get(selected);
            list.set(selected, list.get(last));
            list.set(last, music);
        }
        dataHandler.removeMessages(19);
        dataHandler.obtainMessage(19, list).sendToTarget();
        List<KGMusicForUI> musics = musicList;
        if (musics != null) {
            musics.clear();
            musicList.addAll(list);
        }
        notifyListChanged();
    }

    public void reloadPlaylist() {
        com.zaltatro.android.musiczone.protocol.PlaylistInfoProtocol protocol = new com.zaltatro.android.musiczone.protocol.PlaylistInfoProtocol();
        Playlist result;
        // An incomplete list is fetched by its cloud id with type 1. Otherwise it is fetched by
        // its local id with type 0. A null result leaves all state unchanged.
        if (isListIncomplete()) {
            result = protocol.request(cloudListId, 1);
        } else {
            result = protocol.request(localListId, 0);
        }
        if (result != null) {
            Playlist current = playlist;
            if (current != null) {
                current.setIconUrl(result.getIconUrl(-1));
                playlist.setListName(result.getListName());
                playlist.setCreateTime(result.getCreateTime());
                playlist.setSort(result.getSort());
                playlist.setVersion(result.getVersion());
                playlist.setCloudListId(result.getCloudListId());
                playlist.setCreatorName(result.getCreatorName());
                playlist.setCreatorId(result.getCreatorId());
                playlist.setSourceType(listSourceType);
                // The song count only grows here. A smaller server count never lowers the local
                // one.
                if (playlist.getSongCount() < result.getSongCount()) {
                    playlist.setSongCount(result.getSongCount());
                }
                if (DebugLog.isDebug) {
                    DebugLog.logDebug("pl_info", "----icom:" + playlist.getIconUrl(0) + "---id:" + playlist.getId());
                }
                // After the update the field is re-read from the database by id, so it holds the
                // stored row. It may then be null, which the check below covers.
                KGPlayListDao.update(playlist);
                playlist = KGPlayListDao.getById((long) playlist.getId());
            } else {
                playlist = result;
            }
            Playlist loaded = playlist;
            if (loaded != null) {
                playlistVersion = loaded.getVersion();
                cloudListId = playlist.getCloudListId();
                // A local sort that is not zero wins and is written onto the playlist. Zero means
                // unset and adopts the server's sort.
                int listSort = this.listSort;
                if (listSort == 0) {
                    this.listSort = playlist.getSort();
                } else {
                    playlist.setSort(listSort);
                }
                // Message 3 is posted only after the fragment's first start has been awaited.
                waitForFragmentFirstStart();
                sendDataMessage(3);
            }
        }
    }

    public List<com.zaltatro.android.common.entity.CloudMusicItem> queryCachedSongs(long listId, int specialId, String source) {
        new ArrayList<>();
        return null;
    }

    /**
     * Returns an empty list when listId or specialId is zero. Returns null when the request
     * throws, yields no result, or its songs fail to convert. The statistics helper is marked
     * failed only if it was started.
     */
    public List<com.zaltatro.android.common.entity.CloudMusicItem> requestSongs(long listId, int specialId, String source) {
        List<com.zaltatro.android.common.entity.CloudMusicItem> list = new ArrayList<>();
        if (listId != 0L && specialId != 0) {
            com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialRequestParams params = new com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialRequestParams();
            params.setSpecialId(specialId);
            params.setRequestTag(requestTag);
            params.setVersion(playlistVersion);
            params.setOwnerId(listOwnerId);
            params.setSourcePath(getSourcePath());
            com.zaltatro.android.netmusic.bills.classfication.protocol.SpecialSongProtocol protocol = new com.zaltatro.android.netmusic.bills.classfication.protocol.SpecialSongProtocol();
            com.zaltatro.framework.netmusic.bills.entity.SpecialSongResult result;
            try {
                result = protocol.requestSongs(0, specialId, -1, 1, source, "1", false, false, params);
            } catch (Exception exception) {
                DebugLog.printException(exception);
                com.zaltatro.framework.statistics.trace.StatisticsHelper helper = mStatisticsHelper;
                if (helper != null && helper.isStarted()) {
                    mStatisticsHelper.markFailed();
                }
                result = null;
            }
            if (result != null) {
                try {
                    netRequest = result.getRequest();
                    List songs = result.getSongs();
                    for (int index = 0; index < songs.size(); index++) {
                        list.add(((KGSong) songs.get(index)).toCloudMusicItem(source));
                    }
                    adapter.notifyDataSetChanged();
                    return list;
                } catch (Exception exception) {
                    DebugLog.printException(exception);
                    return null;
                }
            }
            return null;
        }
        return list;
    }

    /**
     * Each of these helpers removes queued messages with the same what before sending, so at most
     * one of each is pending. If the handler is null, the message is dropped.
     */
    private void sendWorkMessage(int what) {
        FragmentHandler handler = this.workHandler;
        if (handler != null) {
            handler.removeMessages(what);
            this.workHandler.sendEmptyMessage(what);
        }
    }

    /**
     * With replace false, several messages with the same what may be queued.
     */
    private void postWorkMessage(Message message, boolean replace) {
        FragmentHandler handler = this.workHandler;
        if (handler != null) {
            if (replace) {
                handler.removeMessages(message.what);
            }
            this.workHandler.sendMessage(message);
        }
    }

    private void sendDataMessage(int what) {
        DataHandler handler = this.dataHandler;
        if (handler != null) {
            handler.removeMessages(what);
            this.dataHandler.sendEmptyMessage(what);
        }
    }

    private void sendDataMessageDelayed(int what, long delayMillis) {
        DataHandler handler = this.dataHandler;
        if (handler != null) {
            handler.removeMessages(what);
            this.dataHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        isShowing = false;
        com.zaltatro.android.common.widget.AsyncImageLoader loader = contentLoader;
        if (loader != null) {
            loader.stop();
        }
    }

    /**
     * skipNextResume suppresses the report for a single resume and is then cleared.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (!skipNextResume) {
            tryReportAirec(true);
        }
        skipNextResume = false;
        fragmentResumed = true;
        com.zaltatro.android.netmusic.bills.controller.BillsPageController controller = this.pageController;
        if (controller != null) {
            controller.onFragmentResume();
        }
        notifyCoverUpdate();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        fragmentResumed = false;
        com.zaltatro.android.netmusic.bills.controller.BillsPageController controller = this.pageController;
        if (controller != null) {
            controller.onFragmentPause();
        }
    }

    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();
        sendDataMessage(4);
    }

    /**
     * activityResumed tracks the host's resume state, separately from fragmentResumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        activityResumed = true;
        com.zaltatro.android.netmusic.bills.controller.BillsPageController controller = this.pageController;
        if (controller != null) {
            controller.onResume();
        }
        notifyCoverUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
        activityResumed = false;
        removeFloatLetter();
        com.zaltatro.android.netmusic.bills.controller.BillsPageController controller = this.pageController;
        if (controller != null) {
            controller.onPause();
        }
    }
}
