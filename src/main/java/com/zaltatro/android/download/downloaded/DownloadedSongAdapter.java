/*
 * Backs a list of downloaded songs: a RecyclerView adapter that turns DownloadTask rows and a map
 * of KGFile entries into song rows, followed by one footer row. refreshTasks fills the shared
 * state: the shown tasks, a copy of them, the unavailable tasks and the file map. Every later file
 * lookup keys that map by a task's getTotalSize value. Row clicks take three paths: the more
 * button opens a ListMoreDialog whose menu is rebuilt for each song and trimmed by asynchronous
 * fee and accompaniment results; the insert-play icon queues positions that a Handler drains once
 * an animation ends; the MV icon starts an MV batch after a fee check. The footer shows totals and
 * opens login or download history, and scroll events ask the owning DownloadedManagerFragment to
 * load recommendations near the end.
 */
package com.zaltatro.android.download.downloaded;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.config.AppConfig;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.ViewClickTagListener;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.download.BatchSelectDataSource;
import com.zaltatro.android.download.event.DownloadCountEvent;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.meetbyaccident.PlayingRecyclerAdapter;
import com.zaltatro.android.mymusic.playing.PlayingItemHelper;
import com.zaltatro.android.mymusic.playing.PlayingItemInfo;
import com.zaltatro.android.mymusic.localmusic.CommentCountCache;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.loader.NetMusicLoader;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker2;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.musicfees.feesmgr.FeesRequest;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.framework.scan.ScanFilterUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Positions 0 to size-1 map to mTaskList and position size is the footer. As a
 * BatchSelectDataSource it exposes the getTotalSize values as item ids.
 */
public class DownloadedSongAdapter extends PlayingRecyclerAdapter
        implements BatchSelectDataSource {
    private View.OnClickListener mFirstFooterClickListener;
    private View.OnClickListener mSecondFooterClickListener;
    private View.OnClickListener mThirdFooterClickListener;
    private View.OnClickListener mFourthFooterClickListener;

    /**
     * Static, so every instance shares it. Each constructor overwrites it from the
     * FEE_CONFIG_SWITCH config value, where any nonzero value means true.
     */
    private static boolean mFeeConfigEnabled = true;
    /**
     * Keyed by the getTotalSize value of each task, which getFileById, bindSongItem and the
     * insert-play handler all use as the lookup key.
     */
    private Map<Long, KGFile> mFileMap = new HashMap<Long, KGFile>();
    private View.OnClickListener mItemClickListener;
    private String mSourcePath;
    private ListMoreDialog.ListMoreAdapter mMenuAdapter;

    private boolean mIsAnimating = false;
    private ListMoreDialog mMoreDialog;
    private Menu mMenu;
    private FavTagHelper.FavTagInfo mFavParams;
    /**
     * Tasks actually shown as rows. This is the list that positions, item ids and the footer
     * totals are read from.
     */
    private List<DownloadTask> mTaskList = new ArrayList<DownloadTask>();
    /**
     * Rebuilt at the end of each refreshTasks as a copy of mTaskList after filtering, so it holds
     * the same tasks but is not the list the rows index into.
     */
    private List<DownloadTask> mDownloadedTasks = new ArrayList<DownloadTask>(); // 已下载的任务列表
    private int mDownloadedCount; // 已下载的数量

    /**
     * -1 means no row has opened the menu yet. showSongMenu sets it, and the menu dialog callback
     * reports it.
     */
    private int mSelectedPosition = -1;
    /**
     * Set to the getTotalSize value of the task whose menu was last shown.
     */
    private long mLastTaskId = -1;

    private CommentListCallback mMenuItemCallback;
    /**
     * Cached once per adapter and only reread by refreshSkinColor. A skin change is not seen until
     * that is called.
     */
    private int mBasicWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);

    private ArrayList<DownloadTask> mUnavailableTasks = new ArrayList<DownloadTask>();

    /**
     * Returns the adapter's own list, so a caller's reference sees later refreshes clear and
     * refill it.
     */
    public ArrayList<DownloadTask> getUnavailableTasks() {
        return mUnavailableTasks;
    }

    public void setFooterClickListeners(View.OnClickListener first, View.OnClickListener second, View.OnClickListener third, View.OnClickListener fourth) {
        mFirstFooterClickListener = first;
        mSecondFooterClickListener = second;
        mThirdFooterClickListener = third;
        mFourthFooterClickListener = fourth;
    }

    /**
     * Read by the footer holder. When true, the history button stays hidden whatever the
     * downloaded count is.
     */
    private boolean mHideMoreButton;
    public void setSourcePath(String sourcePath) {
        mSourcePath = sourcePath;
    }

    public void setItemActionListener(View.OnClickListener listener) {
        mItemClickListener = listener;
    }

    public void setHideMoreButton(boolean hide) {
        mHideMoreButton = hide;
    }

    /**
     * Clears and refills the shared lists in one pass. Example: 5 tasks where 2 files are in the
     * kgm family and encrypted play is off gives 2 unavailable tasks. If the preference hides
     * unavailable songs, 3 rows remain and mDownloadedCount is 3. A null taskList or fileMap
     * leaves every list empty, and mUnavailableTasks keeps its old contents.
     */
    private void refreshTasks(List<DownloadTask> taskList, Map<Long, KGFile> fileMap) {
        mTaskList.clear();
        mFileMap.clear();
        mDownloadedTasks.clear();
        if (fileMap !=  null) {
            mFileMap.putAll(fileMap);
        }
        if (taskList != null && fileMap != null) {
            // Cleared only on this branch, which is why a call with a null list or map does not
            // reset the unavailable tasks.
            mUnavailableTasks.clear();
            mTaskList.addAll(taskList);
            // Posted before filtering, so the count sent is the full list size (5 in the example
            // above), not the number of rows shown.
            EventBus.getDefault().post(new DownloadCountEvent(0, mTaskList.size()));
            // Unavailable tasks are only collected when the fee gate is on or the encrypt check is
            // not disabled. Otherwise every task is shown.
            if (FeeGate.isEnabled() || !FeeGate.isEncryptCheckDisabled()) {
                for (DownloadTask t: taskList) {
                    KGFile file = fileMap.get(t.getTotalSize());
                    if (file != null && ScanFilterUtil.isKgmFamily(file.getFilePath()) && !FeeGate.isEncryptedPlayEnabled()) { // 版权文件
                        mUnavailableTasks.add(t);
                    }
                }

                // removeAll relies on DownloadTask equality, so any task equal to an unavailable
                // one is dropped from the rows.
                if (!UserPrefs.isShowUnavailableSongs()) {
                    mTaskList.removeAll(mUnavailableTasks);
                }
            }
        }
        // mTaskList is never null here, so the null check below always yields its size.
        mDownloadedTasks.addAll(mTaskList);
        mDownloadedCount = mDownloadedTasks != null ? mDownloadedTasks.size() : 0;
    }

    public List<DownloadTask> getTaskList() {
        return mTaskList;
    }

    /**
     * The position passed on is whatever showSongMenu last stored, not the row the dialog was
     * built from if another menu opened since.
     */
    private void onMenuItemClicked(View view, MenuItem item) {
        CommentListCallback callback = mMenuItemCallback;
        if (callback != null && mMenuAdapter != null) {
            callback.onMenuItemClick(item, mSelectedPosition, view);
        }
    }

    /**
     * Field initializers, including the click listeners, run right after super() returns, so
     * mToggleMenuClickListener is already set when it is registered below.
     */
    public DownloadedSongAdapter(final DelegateFragment fragment,
                                 final List<DownloadTask> taskList,
                                 final Map<Long, KGFile> fileMap,
                                 final CommentListCallback listener,
                                 final View.OnClickListener onItemClickListener,
                                 final Menu menu,
                                 final  FavTagHelper.FavTagInfo params) {
        super(fragment.getContext(), fragment);
        // Overwrites the static flag shared with every other instance of this adapter.
        mFeeConfigEnabled = ConfigManager.getInstance().getInt(ConfigKeys.FEE_CONFIG_SWITCH) != 0;
        // inflater and context are inherited fields. inflater must be set before the footer holder
        // is created, because createOtherHolder inflates through it.
        inflater = fragment.getLayoutInflater(null);

        // The dialog adapter forwards each menu tap to onMenuItemClicked, which adds the stored
        // selected position before calling the CommentListCallback.
        mMenuAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem item, View view) {
                onMenuItemClicked(view, item);
            }
        });
        mMoreDialog = new ListMoreDialog(context, mMenuAdapter);
        mMenuItemCallback = listener;
        mItemClickListener = onItemClickListener;
        mMenu = menu;
        mFavParams = params;
        // The same listener is registered for the right-side menu and for each row's toggle button
        // in bindSongItem, so both open showSongMenu.
        setRightMenuClickListener(mToggleMenuClickListener);
        // Runs last, after the callbacks and menu are in place. The constructor does not call
        // notifyDataSetChanged, unlike reload.
        refreshTasks(taskList, fileMap);
    }

    /**
     * The recycler view must be a KGRecyclerView; the cast here fails for any other type.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            KGRecyclerView listView = (KGRecyclerView) recyclerView;
            LinearLayoutManager linearLayoutManager = listView.getLinearLayoutManager();
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            // findFirstVisibleItemPosition and findLastVisibleItemPosition return -1 when nothing
            // is laid out. Clamping both to 0 gives a count of 1 instead of a negative range.
            if (firstVisibleItem < 0) {
                firstVisibleItem = 0;
            }
            if (lastVisibleItem < 0) {
                lastVisibleItem = 0;
            }
            final int visibleItemCount = lastVisibleItem - firstVisibleItem + 1;
            if (DebugLog.DEBUG) {
                DebugLog.log("burone6", "firstVisibleItem = " + firstVisibleItem + ", lastVisibleItem = " + lastVisibleItem + ", visibleItemCount = " + visibleItemCount);
            }
            // The visible range is passed along, but the load decision in loadMoreIfNeeded uses
            // the last completely visible item.
            loadMoreIfNeeded(listView, firstVisibleItem, visibleItemCount);
        }
    };

    public RecyclerView.OnScrollListener getScrollListener() {
        return mScrollListener;
    }

    /**
     * Asks the owning fragment to load recommendations once the user nears the end of the list,
     * but only outside edit mode and only until they have been added.
     */
    private void loadMoreIfNeeded(KGRecyclerView listView, int firstVisibleIndex, int visibleItemCount) {

        // The delegate fragment must be a DownloadedManagerFragment, or this cast throws.
        if (((DownloadedManagerFragment) delegateFragment).isLocalRecAdded()) {
            // 已加载以后不会再加载
            return;
        }
        // A null edit-mode delegate also skips loading, not just edit mode being on.
        if (delegateFragment.getRecyclerEditModeDelegate() != null && !delegateFragment.getRecyclerEditModeDelegate().isEditMode()) {
            LinearLayoutManager linearLayoutManager = listView.getLinearLayoutManager();
            int last = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            if (DebugLog.isDebug()) {
                DebugLog.log("wwhLocalRec", "下载管理-最后一个完全可见的item：" + last + " -- 总数：" + linearLayoutManager.getItemCount());
            }

            // getItemCount includes the footer row. With 20 items, loading starts once the last
            // completely visible position is 17 or more.
            if (last >= linearLayoutManager.getItemCount() - 3) {
                if (DebugLog.isDebug()) {
                    DebugLog.log("wwhLocalRec", "下载管理-滑动到最底部，开始加载推荐内容");
                }
                ((DownloadedManagerFragment) delegateFragment).loadLocalRec();
            }
        }
    }

    /**
     * Replays the scroll check with zero deltas after a row animation, because the layout may have
     * changed without a scroll event to trigger loadMoreIfNeeded.
     */
    private AnimationHelper.AnimationEndListener mAnimationCallback = new AnimationHelper.AnimationEndListener() {
        @Override
        public void onAnimationEnd() {
            if (mScrollListener != null && delegateFragment != null) {
                mScrollListener.onScrolled(delegateFragment.getRecyclerViewDelegate().getRecyclerView(), 0, 0);
            }
        }
    };

    /**
     * The swipe animation runs only when one is marked active on a real row. A null callback
     * passes -1 in place of the selected position to animateItem.
     */
    public void resetSwipeState(final AnimationHelper.AnimationCallback animationCallback) {
        if (mIsAnimating && mSelectedPosition >= 0) {
            AnimationHelper.animateItem(-1, animationCallback == null ? -1 : mSelectedPosition, delegateFragment.getRecyclerViewDelegate().getRecyclerView(),
                    animationCallback, mAnimationCallback);
        }

        // The flag is cleared before the rebind, so the rebound row sees mIsAnimating as false.
        mIsAnimating = false;
        notifyItemChanged(mSelectedPosition, false);
    }

    /**
     * Returns the positions 0 to n-1 of the shown tasks, not task keys. For 3 rows this is {0, 1,
     * 2}.
     */
    @Override
    public int[] getSelectedIds() {
        int[] ids = new int[mTaskList.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i;
        }
        return ids;
    }

    @Override
    public long[] getItemIdArray() {
        long[] ids = new long[mTaskList.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = mTaskList.get(i).getTotalSize();
        }
        return ids;
    }

    @Override
    public int getDataCount() {
        return mTaskList != null ? mTaskList.size() : 0;
    }

    /**
     * The last position in getCount is the footer (type 3). Every other position is a song row
     * (type 1).
     */
    @Override
    public int getViewTypeForPosition(int position) {
        if (position == getCount() - 1) {
            return 3;
        }
        return 1;
    }

    /**
     * Same test the song holder uses before binding. A position out of range gives null and so
     * false.
     */
    public boolean hasValidTask(int position) {
        DownloadTask task = getTask(position);
        return task != null && task.getEndOffset() != -1;
    }

    @Override
    public void setPlaybackListener(AnimationHelper.AnimationCallback callback) {
        resetSwipeState(callback);
    }

    public void notifyDataChanged2() {
        notifyDataSetChanged();
    }

    /**
     * Returns null for negative positions and for the footer position, which equals the list size.
     */
    public DownloadTask getTask(int position) {
        if (position >= 0 && position < mTaskList.size()) {
            return mTaskList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The footer row has no task, so its id falls back to its position.
        DownloadTask task = getTask(position);
        return task != null ? task.getTotalSize() : position;
    }

    /**
     * Builds a new array each call, keeping only tasks with a positive getEndOffset. Null entries
     * are skipped.
     */
    public DownloadTask[] getDownloadedTaskArray() {
        List<DownloadTask> taskList = new ArrayList<DownloadTask>();
        if (mDownloadedTasks != null) {
            for (DownloadTask task : mDownloadedTasks) {
                if (task != null && task.getEndOffset() > 0) {
                    taskList.add(task);
                }
            }
        }
        DownloadTask[] temps = new DownloadTask[taskList.size()];
        taskList.toArray(temps);
        return temps;
    }

    /**
     * Counts tasks with a positive getEndOffset and adds their getCreateTime values into a float
     * total, which StringUtils.formatSize turns into the text appended after the count.
     */
    public String getFooterText() {
        int totalCount = 0;
        float totalSize = 0;
        if (mTaskList != null) {
            for (DownloadTask task : mTaskList) {
                if (task != null && task.getEndOffset() > 0) {
                    totalCount++;
                    totalSize += task.getCreateTime();
                }
            }
        }

        // No qualifying task, including an empty list, gives the separate hint string with no size
        // part.
        if (totalCount == 0) {
            return context.getString(com.zaltatro.common.R.string.kg_dm_song_list_end_hint_no_download);
        }

        return context.getString(com.zaltatro.common.R.string.kg_dm_song_list_end_hint, totalCount)
                + StringUtils.formatSize(totalSize);
    }

    public int getDownloadedCount() {
        return mDownloadedCount;
    }

    /**
     * Linear search by getTotalSize key. It returns the first match, or null if none matches.
     */
    public DownloadTask findTaskById(long taskId) {
        if (mTaskList == null) {
            return null;
        }
        for(DownloadTask task: mTaskList) {
            if (task.getTotalSize() == taskId) {
                return task;
            }
        }
        return null;
    }

    /**
     * Integer.MAX_VALUE stands for "not in the list", so unknown ids sort after every known one in
     * sortIdsByPosition.
     */
    private int indexOfTaskId(long taskId) {
        if (mTaskList == null) {
            return Integer.MAX_VALUE;
        }
        int index = 0;
        for(DownloadTask task: mTaskList) {
            if (task.getTotalSize() == taskId) {
                return index;
            }
            index++;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Reorders the caller's array in place into row order and returns that same array. Example:
     * ids [c, a, b] at rows [2, 0, 1] become [a, b, c]. An id not in the list moves to the end.
     */
    public long[] sortIdsByPosition(long[] ids) {
        if (mTaskList != null && ids != null && ids.length != 0) {
            long[] positions = new long[ids.length];
            for (int i=0; i<ids.length; i++) {
                // Each id is looked up once up front, so the sort below compares cached row
                // indexes rather than searching again.
                positions[i] = indexOfTaskId(ids[i]);
            }
            // Bubble Sort
            for (int i=0; i<positions.length; i++) {
                // Each pass bubbles the largest remaining index to the end. ids is swapped in step
                // with positions so each id stays paired with its row.
                for (int j=1; j<positions.length-i; j++) {
                    if (positions[j-1] > positions[j]) {
                        long temp = positions[j-1];
                        positions[j-1] = positions[j];
                        positions[j] = temp;

                        temp = ids[j-1];
                        ids[j-1] = ids[j];
                        ids[j] = temp;
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Public refresh path. It rebuilds the lists and redraws every row, whereas the constructor
     * only rebuilds.
     */
    public void reload(final List<DownloadTask> taskList, Map<Long, KGFile> fileMap) {
        refreshTasks(taskList, fileMap);
        notifyDataSetChanged();
    }

    @Override
    protected KGRecyclerView.ViewHolder createPlayingHolder(PlayingItemContainer itemView, int viewType) {
        return new SongViewHolder(itemView);
    }

    /**
     * A row counts as the playing item only when its SongItem reports it is currently playing and
     * the list is not in edit mode. The view must be a PlayingItemContainer.
     */
    protected boolean isTaskSelectable(int position, View view, KGRecyclerView.ViewHolder holder, DownloadTask task, int index) {
        PlayingItemContainer container = (PlayingItemContainer) view;
        final SongItem songItem = (SongItem) container.songItem;
        return songItem.isCurIsPlaying() && !isEditMode();
    }

    @Override
    protected PlayingItemInfo wrapItem(Object o) {
        DownloadTask task = (DownloadTask) o;
        return buildDisplayItem(task);
    }

    @Override
    public Object getItem(int position) {
        return getTask(position);
    }

    @Override
    protected boolean isPlayingItem(int listPosition, View view, KGRecyclerView.ViewHolder holder, Object object, int pos) {
        return isTaskSelectable(listPosition, view, holder, (DownloadTask) object, pos);
    }

    /**
     * file may be null when the map lacks this task's key. It is passed to
     * PlayingItemHelper.create as is.
     */
    protected PlayingItemInfo buildDisplayItem(DownloadTask download) {
        KGFile file = getFileById(mFileMap, download.getTotalSize());
        return PlayingItemHelper.create(file, download, 1);
    }

    /**
     * Tolerates a null map by returning null, the same result as a missing key.
     */
    public static KGFile getFileById(Map<Long, KGFile> map, long id) {
        if (map == null) {
            return null;
        }
        return map.get(id);
    }

    // 填充每一项数据
    private void bindSongItem(int position, final SongItem item) {
        // Positions without a task, such as the footer, leave the row untouched.
        DownloadTask task = getTask(position);
        if (task == null || !(task instanceof DownloadTask)) {
            return;
        }
        final DownloadTask downloadTask = task;
        KGFile file = getFileById(mFileMap, downloadTask.getTotalSize());
        // The task and its file are set on the item before bind, so bind sees the edit mode,
        // position and file for this row.
        item.setShowSmallMv(true);
        item.setEditMode(isEditMode());
        item.setAudioSelectedPos(position);
        item.setDownloadMrgParam(file);
        item.bind(task, 2);

        // The favourite state and tag need the file, so rows whose key is missing from the map
        // keep whatever favourite state the view had.
        if (file != null) {
            item.getmFavView().setNotFavDrawableColor(mBasicWidgetColor);
            item.getmFavView().setHasFav(FavTagHelper.getInstance().isFav(file.getMixId(), file.getHash(), file.getMimeType()));
            item.getmFavView().setClickWithTagListener(mFavClickListener);
            // A per-row FavTagInfo copies owner, source and extra from the shared params but uses
            // this song's database record, tagged as coming from the downloaded module. It is
            // skipped when that record is not found.
            if (mFavParams != null) {
                KGMusic kgMusic = KGMusicDao.getMusic(file.getMixId(), file.getHash());
                if (kgMusic != null) {
                    kgMusic.setSource(SourcePathTracer.DOWNLOADED);
                    kgMusic.setSourceTag(AppConfig.MODULE_DOWNLOADED);
                    FavTagHelper.FavTagInfo favParams = new FavTagHelper.FavTagInfo(mFavParams.getOwner(), kgMusic, mFavParams.getSource(), mFavParams.getExtra());
                    item.getmFavView().setFavTag(favParams);
                }
            }
        }

        // Both listeners read the row position from the view tag, so the tag must hold an Integer
        // position.
        item.getInsetPlayIcon().setOnClickListener(mPlayIconClickListener);
        item.getToggleMenuBtn().setOnClickListener(mToggleMenuClickListener);
        item.getMvIcon().setOnClickListener(new View.OnClickListener() {
            public void onMvClick(View v) {
                try {
                    if (downloadTask != null) {
                        BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.CLICK_MV).setCategory(8));
                        BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.CLICK_MV_SOURCE).setCategory(8)
                                .setSvar1("歌曲列表"));

                        MvBatchDownloader mvBatchDownloader = new MvBatchDownloader(delegateFragment);

                        // The task's getEndOffset value is used as the id for the KGMusic lookup.
                        // No record means nothing happens.
                        final KGMusic kgMusic = KGMusicDao.getKGMusicById(downloadTask.getEndOffset());
                        String identifier = delegateFragment
                                .getIdentifier();
                        // A fixed label in the fragment identifier is replaced with an empty
                        // string before it is passed on as the source tag.
                        if (!TextUtils.isEmpty(identifier) && identifier.equals("未知来源")) {
                            identifier = "";
                        }
                        if (kgMusic != null) {
                            final ArrayList<MV> mvTracks = new ArrayList<MV>();
                            MV mv = new MV(delegateFragment.getSourcePath());
                            mv.setDisplayName(kgMusic.getDisplayName());
                            mv.setSingerName(kgMusic.getSingerName());
                            mv.setMvHashValue(kgMusic.getMvHashValue());
                            mvTracks.add(mv);
                            final String sourceTag = identifier;
                            // The MV batch only starts from the fee-check callback. It is a
                            // single-entry list built from this song's display name, singer and MV
                            // hash.
                            MvPlayHelper.checkFeeThenRun(kgMusic.getMixId(), delegateFragment.getSourcePath(), new Runnable() {
                                @Override
                                public void run() {
                                    mvBatchDownloader.start(mvTracks, delegateFragment.getSourcePath(), 0,
                                            sourceTag, 2);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable t) {
                }
                // Click collection is wrapped so that any failure there cannot stop the MV action.
                onMvClick(v);
            }
        });
    }

    /**
     * Redraws all rows first so every favourite icon is rebound, then reports whether the tapped
     * view now shows as favourite. Views that are not ScaleAnimatorImageView report as not
     * favourite.
     */
    private ViewClickTagListener mFavClickListener = new ViewClickTagListener(new ViewClickTagListener.TagClickCallback() {
        @Override
        public void onTagClick(View v) {
            notifyDataSetChanged();
            boolean hasFav = false;
            if (v instanceof ScaleAnimatorImageView) {
                ScaleAnimatorImageView imageView = (ScaleAnimatorImageView) v;
                hasFav = imageView.hasFav;
            }

            EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.DOWNLOADED_SONG_OPERATION);
            task.setFt("单曲");
            task.setSvar1(hasFav ? "红心收藏" : "取消收藏");
            task.setSvar2("已下载");
            StatisticsReporter.report(task);
        }
    });

    /**
     * Positions tapped for insert-play, held until the insert animation ends. Several taps before
     * the Handler runs are drained together.
     */
    List<Integer> mPendingPositions = new ArrayList<Integer>();

    /**
     * Each tap queues its row position and plays the insert animation. The animation's end posts
     * message 1, and the Handler then inserts every queued song.
     */
    private final View.OnClickListener mPlayIconClickListener = new View.OnClickListener() {

        public void onToggleSelect(View view) {
            Integer position = (Integer) view.getTag();
            DownloadTask task = getTask(position);
            if (task == null || !(task instanceof DownloadTask)) {
                return;
            }
            // Stored as a position, not a task, so the Handler reads whatever task is at that
            // position when it runs.
            mPendingPositions.add(position);
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.CLICK_INSERT_PLAY).setCategory(8));
            ActionSheetHelper.animateInsertSong(context, view, new ActionSheetHelper.ActionSheetCallback() {
                @Override
                public void onAnimationEnd() {
                    mHandler.sendEmptyMessage(1);
                }
            });
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().collectClick(view);
            } catch (Throwable t) {
            }
            onToggleSelect(view);
        }
    };

    /**
     * Opens the song menu only when the current menu has at least one item and the view tag holds
     * a position. A tag that is not an Integer is caught and logged.
     */
    private final View.OnClickListener mToggleMenuClickListener = new View.OnClickListener() {
        public void onToggleMenuClick(View view) {
            if (mMenu != null && mMenu.size() >= 1) {
                if (view.getTag() == null) {
                    return;
                }
                try {
                    Integer position = (Integer) view.getTag();
                    showSongMenu(position); // 显示更多功能的菜单
                    BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.CLICK_SONG_MORE_MENU).setCategory(8));
                } catch (Exception e) {
                    DebugLog.logException(e);
                    if (DebugLog.DEBUG) {
                        DebugLog.log("test", "下载管理适配器出现异常---" + e.getMessage());
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().collectClick(view);
            } catch (Throwable t) {
            }
            onToggleMenuClick(view);
        }
    };

    private CommentHelper mFavMenuHelper = null;

    /**
     * Rebuilds mMenu for the song at position, trims it, shows the dialog and then records the
     * position. The position must hold a task, because getTask gives null otherwise and the task
     * is dereferenced below.
     */
    public void showSongMenu(int position) { // 显示更多功能的菜单
        // True only when the same row is reopened while its animation is active. It is passed to
        // updateFavMenu as sameIndex.
        boolean needAnimation = (position == mSelectedPosition) && mIsAnimating;
        if (mIsAnimating && mSelectedPosition >= 0) {
        }
        if (mMenu == null || mMenu.size() < 1) {
            return;
        }
        if (mMenuAdapter == null) {
            return;
        }
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.DOWNLOADED_SONG_OPERATION);
        task.setFt("单曲");
        task.setSvar1("歌曲菜单");
        task.setSvar2("已下载");
        StatisticsReporter.report(task);

        DownloadTask downloadTask = getTask(position);
        // localMusic is used without a null check for the rest of the method.
        final LocalMusic localMusic = DownloadTaskDao.getLocalMusic(downloadTask.getEndOffset(), downloadTask.getTotalSize(), downloadTask.getElapsedTime()); // 获得本地歌曲信息

        KGFile file = DownloadManager2.getFileById(downloadTask.getTotalSize());
        // The menu is replaced here on every call, so the menu given to the constructor only
        // serves as the non-empty gate until the first song menu is shown.
        if (file != null && FeeGate.isEnabled() && FileUtils2.isEncryptedFile(file.getFilePath())) { // 加密文件
            mMenu = AnimationHelper.createSongMenu(delegateFragment.getContext(), true);
            // Captured so the asynchronous fee result can tell whether mMenu has since been
            // replaced by another showSongMenu call.
            final Menu feeMenu = mMenu;
            if (!mIsAnimating) {
                FeesManager.getInstance().newRequest(new com.zaltatro.framework.service.entity.KGMusicWrapper(localMusic, mSourcePath))
                        .setCallback(new FeesRequest.Callback() {
                            @Override
                            public void onResult(List<FeeResult> result) {
                                FeeResult feeInfo = result == null || result.isEmpty() ? null : result.get(0);
                                // The item is removed only if this menu is still current, the
                                // first result has a hash, and MusicFeesChecker2 says the
                                // privilege and pay type do not allow download. An empty or null
                                // result list leaves the menu as is.
                                if (feeMenu == mMenu && feeInfo != null && !TextUtils.isEmpty(feeInfo.getHash()) && !MusicFeesChecker2.canDownload(feeInfo.getPrivilege(), feeInfo.getPayType())) {
                                    mMenu.removeItem(com.zaltatro.android.remix.R.id.cz6);
                                    mMenuAdapter.notifyDataSetChanged();
                                }
                            }
                        }).execute();
            }
        } else {
            mMenu = AnimationHelper.createSongMenu(delegateFragment.getContext(), false);
        }

        // These edits change the fresh menu in a set order: remove cz4, update favourite, set the
        // MV item from the MV hash, then the ktv and favourite items, and finally drop the
        // accompaniment entry until the loader answers.
        removeOptionalMenuItem();
        updateFavMenu(needAnimation, localMusic.getHashValue());
        if (!TextUtils.isEmpty(localMusic.getMvHashValue())) {
            setPlayMenuVisible(true);
        } else {
            setPlayMenuVisible(false);
        }
        NetMusicMenuHelper.updateKtvItem(true, mMenu);
        NetMusicMenuHelper.updateFavItem(FavTagHelper.hasFav(localMusic.getHashValue(), localMusic.getMixId()), mMenu);

        setAccompanimentMenu(false);
        // Loader instances are looked up by the fragment's class name. The callback ignores
        // answers whose key is no longer current, so a slow result for an earlier song does not
        // edit this menu.
        NetMusicLoader loader = NetMusicLoader.getInstance(delegateFragment.getClass().getName());
        if (loader != null) {
            String hash = localMusic.getHashValue();
            if (!TextUtils.isEmpty(hash)) {
                loader.loadAccompany(localMusic.getSongId(), hash, localMusic.getMixId(), localMusic.getAudioId(),
                        new NetMusicLoader.NetMusicLoadCallback() {
                            @Override
                            public void onLoaded(NetMusicLoader loader, boolean success, String key) {
                                if (loader.isCurrentKey(key)) {
                                    updateFeesMenu(success, localMusic);
                                    mMenuAdapter.notifyDataSetChanged();
                                }
                            }
                        });
            }
        }

        // While a row animation is active, any running animation on its sub-menu view is cleared.
        // The view is looked up by id fq first, then by c4_.
        if (mIsAnimating) {
            View listItemView = AnimationHelper.getItemView(delegateFragment.getRecyclerViewDelegate().getRecyclerView(), mSelectedPosition);
            View subMenu = listItemView != null ? listItemView.findViewById(com.zaltatro.android.remix.R.id.fq) :
                    null;
            if (subMenu == null && listItemView != null) {
                subMenu = listItemView.findViewById(com.zaltatro.android.remix.R.id.c4_);
            }
            if (subMenu != null) {
                subMenu.clearAnimation();
            }
        }
        // mMenuAdapter was already checked non-null near the top, so the dialog always gets the
        // rebuilt menu.
        mMenuAdapter.setMenu(mMenu);
        if (mMenuAdapter != null) {
            mMenuAdapter.notifyDataSetChanged();
        }
        // Recorded after the menu is built, so onMenuItemClicked reports this row from now until
        // the next call.
        mSelectedPosition = position;
        mLastTaskId = downloadTask.getTotalSize();
        // getTempPath supplies the title text, and together with getFilePath it is also passed to
        // showWithInfo.
        mMoreDialog.setTitleText(downloadTask.getTempPath());
        mMoreDialog.showWithInfo(FeeInfoFactory.buildFeeStatisticsEntity(localMusic), downloadTask.getFilePath(), downloadTask.getTempPath());
        mMoreDialog.setInfo(FeeInfoFactory.buildFeeStatisticsEntity(localMusic));
        mMoreDialog.show();
    }

    /**
     * Drops the cz4 item when the created menu has one. Menus without it are left unchanged.
     */
    private void removeOptionalMenuItem() {
        if (mMenu.findItem(com.zaltatro.android.remix.R.id.cz4) != null) {
            mMenu.removeItem(com.zaltatro.android.remix.R.id.cz4);
        }
    }

    /**
     * The helper is created on first use and reused for every later menu.
     */
    private void updateFavMenu(boolean sameIndex, String hash) {
        if (mFavMenuHelper == null) {
            mFavMenuHelper = new CommentHelper();
        }
        mFavMenuHelper.updateMenu(sameIndex, mMenuAdapter, mMenu, hash);
    }

    /**
     * With an accompaniment available, the MV and ktv items are turned off, the accompaniment
     * entry is added, and then both are turned back on, the MV item only if the song has an MV
     * hash. Without one, the accompaniment entry is removed.
     */
    private void updateFeesMenu(boolean haveAccompany, LocalMusic localMusic) {
        if (haveAccompany) {
            NetMusicMenuHelper.updateMvItem(false, mMenu);
            NetMusicMenuHelper.updateKtvItem(false, mMenu);

            setAccompanimentMenu(true);
            NetMusicMenuHelper.updateMvItem(!TextUtils.isEmpty(localMusic.getMvHashValue()), mMenu);
            NetMusicMenuHelper.updateKtvItem(true, mMenu);
        } else {
            setAccompanimentMenu(haveAccompany);
        }
    }

    /**
     * Removes any existing entry first, so calling with true twice still leaves exactly one
     * accompaniment item.
     */
    private void setAccompanimentMenu(boolean showAccompaniment) {
        if (showAccompaniment) {
            if (mMenu.findItem(com.zaltatro.android.remix.R.id.cyu) != null) {
                mMenu.removeItem(com.zaltatro.android.remix.R.id.cyu);
            }
            // 增加伴奏功能入口
            int size = mMenu.size();
            int menuId = com.zaltatro.android.remix.R.id.cyu;
            // Appends after the current last item. Example: a last order of 7 gives the new item
            // order 8. The menu must still hold at least one item after the removal, or
            // getItem(size - 1) fails.
            int lastOrder = mMenu.getItem(size - 1).getOrder();
            mMenu.add(0, menuId, lastOrder + 1, com.zaltatro.common.R.string.pop_rightmenu_accom).setIcon(
                    com.zaltatro.common.R.drawable.audio_list_item_rightmenu_accom);
        } else {
            if (mMenu.findItem(com.zaltatro.android.remix.R.id.cyu) != null) {
                mMenu.removeItem(com.zaltatro.android.remix.R.id.cyu);
            }
        }
    }

    private void setPlayMenuVisible(boolean show) {
        NetMusicMenuHelper.updateMvItem(show, mMenu);
    }

    /**
     * Only updates the cached color. Rows pick it up on their next bind.
     */
    public void refreshSkinColor() {
        mBasicWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
    }

    Handler mHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1, sent when the insert animation ends, is handled. One Initiator built
            // from the page key is shared by every queued insert.
            if (msg.what == 1) {
                Initiator initiator = Initiator.create(delegateFragment.getPageKey());
                // Queued positions whose task has since gone are skipped. Each remaining one
                // reports a statistics event and inserts its file in the order tapped.
                for (Integer item : mPendingPositions) {
                    DownloadTask task = getTask(item);
                    if (task == null) {
                        continue;
                    }
                    EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.DOWNLOADED_SONG_OPERATION);
                    easyTraceTask.setFt("单曲");
                    easyTraceTask.setSvar1("插播");
                    easyTraceTask.setSvar2("已下载");
                    StatisticsReporter.report(easyTraceTask);
                    DownloadTask downloadTask = task;
                    // The file, if present, gets the task's mime type and fixed source values
                    // before insertion. A missing file is still passed on as null.
                    KGFile file = getFileById(mFileMap, downloadTask.getTotalSize());
                    if (file != null) {
                        file.setMimeType(downloadTask.getMimeType());
                        file.setSource(SourcePathTracer.DOWNLOADED);
                        file.setSourceType(1006);
                        file.setFeeSourceType(1006);
                    }
                    PlaybackServiceUtil.insertPlayFile(context, file, false, initiator,
                            delegateFragment.getContext().getMusicFeesDelegate());
                }
                // Cleared after the loop, so taps arriving during a later animation start a fresh
                // batch.
                mPendingPositions.clear();
            }
        }
    };

    /**
     * Adds one for the footer when there are tasks. An empty list returns 0, so no footer is drawn
     * either. Example: 3 tasks give 4 items, with the footer at position 3.
     */
    @Override
    public int getCount() {
        if (mTaskList != null && !mTaskList.isEmpty()) {
            return mTaskList.size() + 1;
        }
        return 0;
    }

    public void onEditModeChanged(boolean flag) {

    }

    public void onFilterChanged(String filter) {
        // do nothing
    }

    public void onRefreshFinished() {

    }

    /**
     * The footer type 3 is returned directly. Song rows defer to the superclass, which may give
     * them a different type for the playing row.
     */
    @Override
    public int getItemType(int position) {
        int type = getViewTypeForPosition(position);
        if (type == 1) {
            return super.getItemType(position);
        }
        return type;
    }

    /**
     * The footer row receives getTask(pos), which is null because its position equals the list
     * size.
     */
    @Override
    protected void bindOtherHolder(KGRecyclerView.ViewHolder holder, int pos) {
        if (holder != null) {
            holder.refresh(getTask(pos), pos);
        }
    }

    /**
     * Only type 3 gets a holder here. Any other type falls through to null.
     */
    @Override
    protected KGRecyclerView.ViewHolder createOtherHolder(ViewGroup parent, int viewType) {
        if (viewType == 3) {
            return new FooterViewHolder(
                    inflater.inflate(com.zaltatro.android.remix.R.layout.aey, null));
        }
        return null;
    }

    /**
     * Builds a comma-separated list of up to 10 hashes, starting at start and wrapping to the
     * front, for songs not yet in CommentCountCache. The list is copied first so changes to
     * mTaskList do not affect the walk.
     */
    @Override
    protected String collectHashes(int start) {
        if (mTaskList == null || mTaskList.isEmpty()) {
            return null;
        }
        List<DownloadTask> copyList = new ArrayList<DownloadTask>(
                mTaskList);
        int size = copyList.size();
        int nFetchCount = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < size; i++) {
            DownloadTask temp = copyList.get(i);
            if (temp != null) {
                // The limit counts tasks visited, not hashes added, so tasks skipped by the cache
                // check still use up the 10.
                if (nFetchCount >= 10) {
                    break;
                }
                nFetchCount++;
                String hash = "";
                // The hash is the part of getSourceUrl before the first "-". Values without a "-"
                // give an empty hash, which is never added.
                String temHash = temp.getSourceUrl();
                String[] temStrings = null;
                if (!TextUtils.isEmpty(temHash) && temHash.contains("-"))
                    temStrings = temHash.split("-");
                if (temStrings != null && temStrings.length > 0)
                    hash = temStrings[0];
                if (!CommentCountCache.getInstance().contains(hash)
                        && !TextUtils.isEmpty(hash)) {
                    if (TextUtils.isEmpty(sb)) {
                        sb.append(hash);
                    } else {
                        sb.append(",");
                        sb.append(hash);
                    }
                }

                // 到末尾后从头继续
                if (i == size - 1) {
                    // Setting i to -1 lets the loop's i++ restart at 0. Example: 12 tasks with
                    // start 8 visits 8 to 11, then 0 to 5, ten tasks in all.
                    i = -1;

                }
            }
        }

        // Returns an empty string, not null, when no hash qualified. It returns null only for an
        // empty list.
        return sb.toString();
    }

    /**
     * Keeps the SongItem from the container so bindSongItem can fill it on each bind.
     */
    private class SongViewHolder extends PlayingRecyclerAdapter<DownloadTask>.PlayingItemHolder {
        PlayingItemContainer mItemContainer;
        SongItem mSongItem;

        public SongViewHolder(PlayingItemContainer itemView) {
            super(itemView);
            mItemContainer = itemView;
            mSongItem = (SongItem) itemView.songItem;
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
            );
        }

        @Override
        public void bindPlaceholder(int pos, View placeholder, DownloadTask task, int dataPos) {
            super.bindPlaceholder(pos, placeholder, task, dataPos);
            // Tasks with a getEndOffset of -1 keep only the superclass placeholder binding, the
            // same test hasValidTask applies.
            if (task != null && task.getEndOffset() != -1) {
                bindSongItem(pos, mSongItem);
            }
        }
    }

        /**
         * Footer row: it shows totals and a button that opens login or download history. Its
         * layout and padding depend on whether any rows come before it.
         */
        private class FooterViewHolder extends KGRecyclerView.ViewHolder {
        TextView mFooterText;
        Button mMoreButton;

        public FooterViewHolder(View itemView) {
            super(itemView);
            itemView
                    .setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mFooterText = (TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.a7k);
            // The button is made visible here, but refresh decides its final visibility on every
            // bind.
            mMoreButton = (Button) itemView.findViewById(com.zaltatro.common.R.id.common_recycler);
            mMoreButton.setVisibility(View.VISIBLE);
            mMoreButton.setOnClickListener(new View.OnClickListener() {
                public void onFooterClick(View v) {

                    // A logged-out user is sent to login, and the fragment is flagged so it can
                    // continue after login. A logged-in user goes to download history with a path
                    // built from the fragment's source path. A statistics event is reported either
                    // way.
                    if (!UserPrefs.isLogin()) {
                        if (delegateFragment instanceof DownloadedManagerFragment) {
                            ((DownloadedManagerFragment) delegateFragment).pendingNavigation = true;
                        }
                        NavigationUtils.startLoginFragment(delegateFragment, "下载");

                    } else {
                        NavigationUtils.startDownloadHistoryFragment(
                                delegateFragment,
                                delegateFragment.getSourcePath() + "/已下载底部下载历史漫游");
                    }
                    EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.DOWNLOADED_SONG_OPERATION);
                    task.setFt("单曲");
                    task.setSvar1("下载历史漫游");
                    task.setSvar2("已下载");
                    StatisticsReporter.report(task);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable t) {
                    }
                    onFooterClick(v);
                }
            });
        }

        /**
         * pos 0 means no song rows precede the footer, so it shows the hint for an empty
         * downloaded list with no bottom margin and no button.
         */
        @Override
        public void refresh(Object data, int pos) {
            mFooterText.setVisibility(View.VISIBLE);
            if (pos != 0) {
                int margin = itemView.getContext().getResources()
                        .getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_local_rec_margin_bottom);
                itemView.setPadding(0, 0, 0, margin);
                mFooterText.setText(getFooterText());
                mFooterText.setPadding(0, DisplayUtils.dip2px(30.0F), 0, DisplayUtils.dip2px(18.0F));
                // The button needs at least 10 downloaded tasks and no hide flag. For example, 9
                // tasks hide it. The else-if covers every other case, so the button is always set
                // one way or the other.
                if (mDownloadedCount >= 10 && !mHideMoreButton) {
                    mMoreButton.setVisibility(View.VISIBLE);
                } else if (mDownloadedCount < 10 || mHideMoreButton) {
                    mMoreButton.setVisibility(View.GONE);
                }
            } else {
                itemView.setPadding(0, 0, 0, 0);
                mFooterText.setPadding(0, DisplayUtils.dip2px(18.0F), 0, DisplayUtils.dip2px(8.0F));
                mFooterText.setText(com.zaltatro.common.R.string.kg_no_downloading_song_list_end_hint);
                mMoreButton.setVisibility(View.GONE);
            }
        }
    }
}
