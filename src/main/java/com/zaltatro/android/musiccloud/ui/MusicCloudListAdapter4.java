/*
 * Binds cloud-drive song files into rows that can show the playing state, keeps a cache of
 * favourite flags for them, and runs two tap flows. A tap on a row's three-dot button reaches
 * showMoreMenu with the row position. showMoreMenu rebuilds the menu for that file, records
 * currentPosition and opens the more-menu dialog, whose item taps go to menuHandler with that
 * position. A tap on a row's play icon adds the row's data index to pendingPositions and starts an
 * insert animation. When that animation ends, message 1 reaches PlayResultHandler, which
 * insert-plays every queued file and empties the queue. currentPosition, pendingPositions and
 * menuHandler are package-visible so the helper classes in this package can share them.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.ViewClickTagListener;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.common.widget.songItem.SongItemCreator;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.meetbyaccident.PlayingRecyclerAdapter;
import com.zaltatro.android.mymusic.playing.PlayingItemInfo;
import com.zaltatro.android.mymusic.playlist.EncryptedMusicChecker;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 云盘歌曲列表
 */
public class MusicCloudListAdapter4 extends PlayingRecyclerAdapter<MusicCloudFile> implements AdapterView.OnItemClickListener {
    /**
     * Maps audio id to a cached favourite flag (1 for favourite, 0 for not), filled by
     * updateFavStates. It stays null until the first call; once filled, its entry takes priority
     * over the file's own isFav in bindPlaceholder.
     */
    private HashMap<Long, Integer> favStateMap;
    /**
     * Holds the last row found to be playing; getPlayingPosition returns this old value when no
     * row matches.
     */
    private int playingPosition3;
    /**
     * Set through setPendingCallback; release calls its release with fragmentId and then drops it.
     */
    private SongItemCreator pendingCallback;
    private DelegateFragment fragment;
    /**
     * Fragment context, also read by PlayIconClickListener to start the insert animation.
     */
    Context context4;
    /**
     * The fragment's identity hash, passed as the key to pendingCallback.release.
     */
    private int fragmentId;
    /**
     * Item adapter of the more-menu dialog; showMoreMenu swaps its menu for each tapped row.
     */
    private ListMoreDialog.ListMoreAdapter menuAdapter;
    private ListMoreDialog moreDialog;
    //这里是基本菜单
    private Menu baseMenu;
    //这里根据情况显示的菜单
    private Menu currentMenu;
    /**
     * Receives menu actions together with the row position. It is package-visible so
     * MenuItemAnimationCallback can reach it, and release sets it to null.
     */
    CommentListCallback menuHandler;
    //收藏标签信息
    private FavTagHelper.FavTagInfo favTagInfo;
    private int sourceFlag;
    private String statisticsKey;
    /**
     * Data indexes queued by play-icon taps and drained by PlayResultHandler on message 1; several
     * can collect if taps arrive before an animation ends.
     */
    List<Integer> pendingPositions = new ArrayList<>();
    /**
     * Passed to every song item on bind.
     */
    private boolean canUseNetService = true;
    /** The page's path, for its statistics. */
    private String sourcePath;
    /** Hears taps on a row's buttons; the tapped view's tag is the row's file. */
    private View.OnClickListener itemClickListener;
    //当前点了菜单的位置
    int currentPosition = -1;
    /**
     * Gates the animation in performMenuAction, which also resets it to false. showMoreMenu reads
     * it to tell when the same row was tapped again.
     */
    private boolean pendingMenuAction = false;
    /**
     * Skin colour for the hearts of non-favourite rows. It is read at construction and again in
     * refreshSkinColor, and rows take a new value only when they are rebound.
     */
    private int notFavColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);

    /**
     * Routes dialog item taps to menuHandler through menuAdapter. baseMenu and currentMenu start
     * out as the same menu, and the toggle-menu listener is registered with the parent as the
     * right-menu listener.
     */
    public MusicCloudListAdapter4(DelegateFragment fragment, CommentListCallback menuHandler, Menu menu, FavTagHelper.FavTagInfo favTagInfo, int _sourceFlag, String statisticsKey) {
        super(fragment.getActivity(), fragment);
        this.fragment = fragment;
        this.context4 = fragment.getContext();
        fragmentId = fragment.hashCode();
        menuAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem item, View view) {
                // Reads menuHandler and currentPosition at click time, so the row recorded by the
                // last showMoreMenu is the one reported.
                MusicCloudListAdapter4.this.menuHandler.onMenuItemClick(item, currentPosition, view);
            }
        });
        moreDialog = new ListMoreDialog(context4, menuAdapter);
        baseMenu = menu;
        currentMenu = menu;
        this.menuHandler = menuHandler;
        this.favTagInfo = favTagInfo;
        sourceFlag = _sourceFlag;
        this.statisticsKey = statisticsKey;
        // This is the same listener that each SongItemHolder attaches to its toggle button.
        setRightMenuClickListener(toggleMenuClickListener);
    }

    /**
     * Maps the tapped list position to a menu item and hands it to performMenuAction with
     * restoreView true. The handler is called from MenuItemAnimationCallback only if
     * performMenuAction starts the animation.
     */
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem item = menuAdapter.getMenuItem(position);
        performMenuAction(new MenuItemAnimationCallback(this, item, view), true);
    }

    /**
     * Returns every position from 0 to getCount()-1, whatever is selected. For example, 3 items
     * give {0, 1, 2} and an empty list gives an empty array.
     */
    @Override
    public int[] getSelectedIds() {
        List<Integer> selectIds = new ArrayList<Integer>();
        for (int i = 0; i < getCount(); i++) {
            selectIds.add(i);
        }

        int[] ids = new int[selectIds.size()];
        for (int j = 0; j < selectIds.size(); j++)
            ids[j] = selectIds.get(j);
        return ids;
    }

    /**
     * Collects getItemId for each position in order, which for present items is the file's
     * last-modified time.
     */
    @Override
    public long[] getItemIdArray() {
        List<Long> selectIds = new ArrayList<Long>();
        for (int i = 0; i < getCount(); i++) {
            selectIds.add(getItemId(i));
        }

        long[] ids = new long[selectIds.size()];
        for (int j = 0; j < selectIds.size(); j++)
            ids[j] = selectIds.get(j);
        return ids;
    }

    /**
     * Scans from the top and stops at the first row the playback service reports as the current
     * song. If nothing matches, it returns the index found on an earlier call (initially 0); an
     * empty list gives 0.
     */
    @Override
    public int getPlayingPosition() {
        if (getCount() > 0) {
            for (int i = 0, count = getCount(); i < count; i++) {
                if (PlaybackServiceUtil.comparePlaySongAndInputSong(getItem(i))) {
                    playingPosition3 = i;
                    break;
                }
            }
            return playingPosition3;
        }
        return 0;
    }

    /**
     * Finishes any pending menu action with the given callback, without restoring the view.
     */
    @Override
    public void setPlaybackListener(AnimationHelper.AnimationCallback callback) {
        performMenuAction(callback, false);
    }

    public ArrayList<MusicCloudFile> getItemsByPositions(int[] arrayOfInt) {
        ArrayList<MusicCloudFile> localArrayList = new ArrayList();
        // Null or empty input gives an empty list. Positions whose getItem returns null are
        // dropped, so the result can be shorter than the input.
        if ((arrayOfInt == null) || (arrayOfInt.length == 0)) {
        } else {
            int arrayOfIntLength = arrayOfInt.length;
            for (int j = 0; j < arrayOfIntLength; j++) {
                int i = arrayOfInt[j];
                MusicCloudFile localFileHolder = getItem(i);
                if (localFileHolder != null)
                    localArrayList.add(localFileHolder);
            }
        }
        return localArrayList;
    }

    /**
     * Null or empty data gives a zero-length array rather than null.
     */
    public MusicCloudFile[] getAllItems() {
        List<MusicCloudFile> data = getDatas();
        if (data != null && data.size() > 0)
            return data.toArray(new MusicCloudFile[data.size()]);
        return new MusicCloudFile[0];
    }

    @Override
    protected KGRecyclerView.ViewHolder createPlayingHolder(PlayingItemContainer paramContainer, int paramInt) {
        return new SongItemHolder(paramContainer);
    }

    public void setPendingCallback(SongItemCreator callback) {
        pendingCallback = callback;
    }

    @Override
    protected boolean isPlayingItem(int paramInt1, View paramView, KGRecyclerView.ViewHolder paramViewHolder, MusicCloudFile paramT, int paramInt2) {
        // A row counts as playing only when its song item says so and the list is not in edit
        // mode, so edit mode suppresses the playing style.
        return ((SongItem) ((PlayingItemContainer) paramView).songItem).isCurIsPlaying() && !isEditMode();
    }

    /**
     * Row holder that binds one cloud file into a SongItem and wires the row's play icon and menu
     * button.
     */
    private class SongItemHolder extends PlayingItemHolder implements View.OnClickListener {

        private MusicCloudFile currentFile;
        private PlayingItemContainer container;
        private SongItem songItem;
        //position not dataIndex
        private int itemPosition;

        public SongItemHolder(PlayingItemContainer itemView) {
            super(itemView);
            container = itemView;
            songItem = (SongItem) itemView.songItem;
            // Makes the row fill the parent's width and wrap its content's height.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            // The play icon starts the insert-play flow, and the menu button opens the more-menu
            // through showMoreMenu.
            songItem.getInsetPlayIcon().setOnClickListener(playIconClickListener);
            songItem.getToggleMenuBtn().setOnClickListener(toggleMenuClickListener);
        }

        @Override
        public void bindPlayingItem(int i, View view, PlayingItemInfo playingInfo, MusicCloudFile musicCloudFile) {
            super.bindPlayingItem(i, view, playingInfo, musicCloudFile);
            PlayingItemContainer playingItemContainer = (PlayingItemContainer) view;
            // After the parent binds the playing row, the menu toggle is forced visible and the
            // cloud-upload control is hidden.
            playingItemContainer.getToggleMenu().setVisibility(View.VISIBLE);
            playingItemContainer.hideCloudUpload();
        }

        @Override
        public void bindPlaceholder(int position, View rootView, MusicCloudFile musicCloudFile, int audioIndex) {
            super.bindPlaceholder(position, rootView, musicCloudFile, audioIndex);
            // Recorded before the null check, so a null file still updates itemPosition while
            // currentFile and the song item keep the previous bind.
            itemPosition = position;
            if (musicCloudFile == null)
                return;
            currentFile = musicCloudFile;
            songItem.setEditMode(isEditMode());
            songItem.setAudioSelectedPos(position);

            //缓存的收藏状态优先
            boolean hasFav = musicCloudFile.isFav();
            if (favStateMap != null
                    && musicCloudFile.getAudioId() > 0
                    && favStateMap.containsKey(musicCloudFile.getAudioId())) {
                hasFav = favStateMap.get(musicCloudFile.getAudioId()) == 1;
            }
            // Writes the chosen flag back onto the file, which showMoreMenu later reads through
            // file.isFav().
            musicCloudFile.setFav(hasFav);

            songItem.setMusicCloudFileCheckLocalIcon(true);
            songItem.bind((Object) musicCloudFile, 6);
            songItem.setCanUseNetService(canUseNetService);
            //收藏
            songItem.getmFavView().setNotFavDrawableColor(notFavColor);
            // The heart's own state comes from FavTagHelper by hash, name and mix id, not from
            // hasFav above.
            songItem.getmFavView().setHasFav(FavTagHelper.getInstance().isFavorite(musicCloudFile.getHashValue(), musicCloudFile.getDisplayName(), musicCloudFile.getMixId()));
            songItem.getmFavView().setClickWithTagListener(favClickListener);
            if (favTagInfo != null) {
                // Builds a tag for each row from the shared tag id, source and extra plus this
                // file, so each heart click carries its own file.
                FavTagHelper.FavTagInfo tagInfo = new FavTagHelper.FavTagInfo(favTagInfo.getTagId(), musicCloudFile, favTagInfo.getSource(), favTagInfo.getExtra());
                songItem.getmFavView().setFavTag(tagInfo);
            }
            // Tag state -1 shows the tag icon; any other value hides it.
            if (musicCloudFile.getTagState() == -1) {
                songItem.getTagIconView().setVisibility(View.VISIBLE);
            } else {
                songItem.getTagIconView().setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View paramView) {
            if (itemClickListener != null) {
                // Overwrites the view's tag with the bound file before forwarding, so the listener
                // can read the row's file. Without a listener nothing happens.
                paramView.setTag(currentFile);
                itemClickListener.onClick(paramView);
            }
        }
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    View.OnClickListener toggleMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            try {
                // Errors from click tracking are swallowed so the menu still opens.
                DataCollector.getInstance().trackClick(paramView);
            } catch (Throwable e) {
            }
            onMenuClick(paramView);
        }

        public void onMenuClick(View paramView) {
            EasyTraceTask easyTraceTask;
            easyTraceTask = new EasyTraceTask(EasyTraceKeys.MUSIC_CLOUD_SONG_CLICK);
            easyTraceTask.setFo(statisticsKey);
            easyTraceTask.setFt("已上传云盘");
            easyTraceTask.setSvar1("歌曲菜单");
            StatisticsReporter.report(easyTraceTask);
            // The tapped view's tag must be an Integer row position; any other tag type fails at
            // this cast.
            int intValue = ((Integer) paramView.getTag()).intValue();
            showMoreMenu(intValue);
        }
    };


    ViewClickTagListener favClickListener = new ViewClickTagListener(new ViewClickTagListener.TagClickCallback() {
        @Override
        public void onTagClick(View v) {
            // Rebinds all rows so every heart shows the new state before the change is reported.
            notifyDataSetChanged();
            EasyTraceTask traceTask;
            // A view that is not a ScaleAnimatorImageView is reported with the un-favourite label.
            boolean hasFav = v instanceof ScaleAnimatorImageView && ((ScaleAnimatorImageView) v).hasFav;
            traceTask = new EasyTraceTask(EasyTraceKeys.MUSIC_CLOUD_SONG_CLICK);
            traceTask.setFo(statisticsKey);
            traceTask.setFt("已上传云盘");
            traceTask.setSvar1(hasFav ? "红心收藏" : "取消收藏");
            StatisticsReporter.report(traceTask);
        }
    });

    View.OnClickListener playIconClickListener = new PlayIconClickListener(this);

    PlayResultHandler playHandler = new PlayResultHandler(this);

    /**
     * Holds the adapter only weakly, so a queued message does not keep it alive; messages that
     * arrive after it is collected are dropped.
     */
    static class PlayResultHandler extends SafeHandler {

        private WeakReference<MusicCloudListAdapter4> outerRef;

        public PlayResultHandler(MusicCloudListAdapter4 adapter) {
            outerRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message message) {
            MusicCloudListAdapter4 outer = outerRef.get();
            if (outer == null) {
                return;
            }
            switch (message.what) {
                // Message 1 is sent by PlayIconAnimationCallback when the insert animation ends.
                // It insert-plays each queued position in the order the taps arrived.
                case 1:
                    // One initiator built from the fragment's page key is shared by every
                    // insertion in this batch.
                    Initiator playFragIdInit = Initiator.create(outer.fragment.getPageKey());
                    Iterator iterator = outer.pendingPositions.iterator();
                    while (iterator.hasNext()) {
                        Integer position = (Integer) iterator.next();
                        MusicCloudFile musicCloudFile = outer.getItem(position);
                        if (musicCloudFile != null) {
                            musicCloudFile.setSourceType(1005);
                            String traceName;
                            EasyTraceTask traceTask;
                            // Origin 1 selects the first label for both trace reports.
                            if (musicCloudFile.getOrigin() == 1) {
                                traceName = "本地";
                            } else {
                                traceName = "云盘";
                            }
                            BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.MUSIC_CLOUD_PLAY_SOURCE).setSvar1(traceName));
                            //插播
                            traceTask = new EasyTraceTask(EasyTraceKeys.MUSIC_CLOUD_SONG_CLICK);
                            traceTask.setFo(outer.statisticsKey);
                            traceTask.setFt(musicCloudFile.getOrigin() == 1 ? "本地未备份" : "已上传云盘");
                            traceTask.setSvar1("插播");
                            StatisticsReporter.report(traceTask);
                        }
                        // Positions that no longer resolve to a file are skipped, and the clear
                        // below still removes them.
                        if (musicCloudFile == null)
                            continue;
                        EncryptedMusicChecker.checkForceDownloadMusic(musicCloudFile);
                        try {
                            PlaybackServiceUtil.insertPlay(outer.fragment.getContext(), musicCloudFile, false, playFragIdInit, outer.fragment.getContext().getMusicFeesDelegate());
                        } catch (PlaybackException e) {
                            DebugLog.printException(e);
                        }
                    }
                    // Empties the queue even when some insertions failed, so each queued entry is
                    // tried only once.
                    outer.pendingPositions.clear();
                    break;
            }
        }
    }

    /**
     * Positions out of range, null files and an empty current menu do nothing. Otherwise the menu
     * is rebuilt for this file: download items from its fee info and favourite flag, the favourite
     * item from FavTagHelper, and the hot item by mix id. Then the row is recorded and the dialog
     * is shown.
     */
    public void showMoreMenu(int playingPosition) {

        //重复点击了上次的三个小点
        boolean isClickLast = playingPosition == currentPosition && pendingMenuAction;
        if (playingPosition >= 0 && playingPosition < getCount()) {
            MusicCloudFile file = getItem(playingPosition);
            if (file == null)
                return;

            if (pendingMenuAction) {
                int lastPosition = currentPosition;
            }

            Menu originMenu = currentMenu;
            // This check reads the menu left by the previous call, before currentMenu is reset to
            // baseMenu.
            if (originMenu == null || originMenu.size() < 1)
                return;
            // Each call starts again from baseMenu, and each helper below returns or updates the
            // menu for this file.
            currentMenu = baseMenu;
            currentMenu = KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.buildFeeSongBean(file), currentMenu, file.isFav());
            //当前音乐的收藏状态与音乐关联
            NetMusicMenuHelper.updateFavItem(FavTagHelper.queryFavState(file.getDisplayName(), file.getHashValue()), currentMenu);
            GoHotCountManager.showGoHotMenu(isClickLast, menuAdapter, this.currentMenu, file.getMixId());
            menuAdapter.setMenu(currentMenu);
            menuAdapter.notifyDataSetChanged();
            // Set before the dialog shows, so the dialog's item taps report this row.
            currentPosition = playingPosition;
            moreDialog.updatePayButton(FeeInfoFactory.buildFeeStatisticsEntity(file));

            //fee statics
            moreDialog.showWithInfo(FeeInfoFactory.buildFeeStatisticsEntity(file), file.getSubTitle(), file.getTitle());
            moreDialog.setInfo(FeeInfoFactory.buildFeeStatisticsEntity(file));
            moreDialog.show();
        }
    }

    /**
     * 缓存列表中歌曲的收藏状态
     * @param musicList
     */
    public void updateFavStates(List<KGMusicForUI> musicList) {
        if (musicList == null)
            return;

        if (favStateMap == null) {
            favStateMap = new HashMap<>();
        }
        for (KGMusicForUI musicForUI : musicList) {
            if (musicForUI.getAudioId() > 0) {
                favStateMap.put(musicForUI.getAudioId(), musicForUI.isFav() ? 1 : 0);
            }
        }
    }

    public void performMenuAction(AnimationHelper.AnimationCallback action, boolean restoreView) {
        // The animation runs only when a menu action is pending and a row is recorded. A null
        // action passes -1 as the animated position.
        if (pendingMenuAction && currentPosition >= 0) {
            KGRecyclerView target = fragment.getRecyclerViewDelegate().getRecyclerView();
            AnimationHelper.animateMenuItem(-1, action == null ? -1 : currentPosition, target, true, restoreView, action);
        }
        // Whether or not an animation ran, the pending flag is cleared and the recorded row is
        // refreshed.
        pendingMenuAction = false;
        notifyItemChanged(currentPosition, false);
    }

    public void release() {
        // Releases the pending callback under fragmentId, then drops it and menuHandler, so later
        // menu taps find no handler.
        pendingCallback.release(fragmentId);
        pendingCallback = null;
        menuHandler = null;
    }

    public void setCanUseNetService(boolean canUseNetService) {
        this.canUseNetService = canUseNetService;
    }

    @Override
    public long getItemId(int paramInt) {
        // Uses the file's last-modified time as the item id; positions with no item fall back to
        // the parent's id.
        MusicCloudFile local = getItem(paramInt);
        if (local != null)
            return local.getLastModified();
        return super.getItemId(paramInt);
    }

    public void refreshSkinColor() {
        // Only updates the stored colour; rows use the new colour on their next bind.
        notFavColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
    }

    @Override
    public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
        try {
            // Errors from tracking are swallowed so the tap still reaches handleItemClick.
            DataCollector.getInstance().trackItemClick(paramAdapterView, paramView, paramInt, paramLong);
        } catch (Throwable e) {
        }
        handleItemClick(paramAdapterView, paramView, paramInt, paramLong);
    }
}
