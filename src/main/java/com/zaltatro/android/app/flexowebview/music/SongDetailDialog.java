/*
 * Builds and shows a per-song action sheet for a song passed in from an H5 page. The constructor
 * prepares the menu, adapter and ListMoreDialog. setSong then scans the song, adjusts the
 * download, comment, favourite, accompaniment, MV and KTV items, sets titles and pay info, and
 * shows the dialog, so it must follow construction. Taps come back through the adapter to
 * onMenuItemClick. It handles the MV and fee-check items itself and passes other ids to
 * onOtherMenuClick, which dispatches queueing, favourite, share, download, playback, comment, MV
 * download and KTV actions on the stored song.
 */
package com.zaltatro.android.app.flexowebview.music;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.check.task.FeesCheckTask;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SongDetailDialog {
    private DelegateFragment fragment;
    private Menu menu;
    private ListMoreDialog.ListMoreAdapter menuAdapter;
    private ListMoreDialog moreDialog;
    /**
     * Created lazily on the first comment-count sync and reused for later syncs.
     */
    private CommentHelper syncHelper = null;
    /**
     * Null until setSong receives a non-null song. The menu handlers read it without a check,
     * except the download and singer-record branches.
     */
    private KGSong song;

    public SongDetailDialog(DelegateFragment fragment) {
        this.fragment = fragment;
        // Every item tap is forwarded to onMenuItemClick, the single entry point for menu actions.
        menuAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {

            @Override
            public void onItemClick3(MenuItem menuItem, View v) {
                onMenuItemClick(menuItem, v);
            }
        });
        // This is only the initial menu; setSong replaces it with the menu returned by
        // setDownloadMenuItemState.
        menu = AnimationHelper.createMenu(getFragment());
        moreDialog = new ListMoreDialog(getActivity(), menuAdapter);

    }

    public void setSong(KGSong song) {
        // A null song returns before anything is set or shown, so the dialog never appears.
        if (song == null) {
            return;
        }
        this.song = song;
        List<KGSong> songList = new ArrayList<>();
        songList.add(song);
        // The song is scanned as a one-element list before its download state is read below.
        ScanUtil.scanSongs(songList, false);
        menu = KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.buildFeeSongBean(this.song), menu,
                song.getDownloadState());
        // The comment count is synced into the adapter and menu without refreshing the list.
        syncComment(false, song.getHashValue());
        GoHotCountManager.showGoHotMenu(false, menuAdapter, menu, song.getAlbumAudioId());
        NetMusicMenuHelper.updateFavItem(FavTagHelper.isFav(song.getHashValue(), song.getAlbumAudioId()), menu);
        NetMusicMenuHelper.updateAccompanimentItem(song.getHasAccompany() == 1, menu);
        NetMusicMenuHelper.updateMvItem(!TextUtils.isEmpty(song.getMvHash()), menu);
        // The KTV item is always enabled, whatever the song's data.
        NetMusicMenuHelper.updateKtvItem(true, menu);
        String title = song.getDisplayName();
        // The subtitle is the singer followed by " - subName", or by " - artist" when subName is
        // empty. For example, singer A with no subName and artist B gives "A - B", and with both
        // empty it gives just "A".
        String artistName = TextUtils.isEmpty(song.getArtistName()) ? "" : " - " + song.getArtistName();
        String subName = !TextUtils.isEmpty(song.getSubName()) ? " - " + song.getSubName() : artistName;
        moreDialog.setTitleText(title);
        moreDialog.setSubTitleText(song.getSingerName() + subName);
        moreDialog.updatePayTitles(FeeInfoFactory.buildFeeStatisticsEntity(song), song.getSingerName(), title);
        moreDialog.updatePayButton(FeeInfoFactory.buildFeeStatisticsEntity(song));
        // The adapter receives the final menu only after every item update, and then the dialog is
        // shown.
        menuAdapter.setMenu(menu);
        moreDialog.show();
    }

    private void syncComment(boolean refreshList, String hashValue) {
        if (syncHelper == null) {
            syncHelper = new CommentHelper();
        }
        syncHelper.syncCommentCount(refreshList, menuAdapter, this.menu, hashValue);
    }


    private void onMenuItemClick(MenuItem item, View v) {
        if (item.getItemId() == R.id.czf) {
            String sourcePath = getSourcePath();

            String mvMenuName = "";

            // the last segment of the source path names the menu
            if (!TextUtils.isEmpty(sourcePath)) {
                StringTokenizer st = new StringTokenizer(sourcePath, "/");
                // Each token overwrites mvMenuName, so it ends holding the last one: "a/b/c" gives
                // "c". An empty path leaves it "".
                while (st.hasMoreTokens()) {
                    mvMenuName = st.nextToken();
                    if (!st.hasMoreTokens()) {
                        break;
                    }
                }
            }
            // Plays the MV for a one-song list, starting at index 0.
            MvPlayHelper.openMvFromSongListWithName(getSongList(), sourcePath, 0, mvMenuName, 2);
        } else if (item.getItemId() == R.id.czp) {
            // Runs a fee check for the current song through the activity's fees delegate.
            FeesCheckTask<?> task = new FeesCheckTask<>(getFragment(), getActivity()
                    .getMusicFeesDelegate(), song);
            task.execute();
        } else {
            onOtherMenuClick(item, v);
        }
    }

    private ArrayList<KGSong> getSongList() {
        ArrayList<KGSong> list = new ArrayList<KGSong>(1);
        list.add(song);
        return list;
    }

    public void onOtherMenuClick(MenuItem item, View v) {
        String sourcePath = getSourcePath();
        // Every click routed here is traced first, including ids that no branch below handles.
        EasyTraceTask.traceMenuClick(item.getItemId(), getActivity(), sourcePath);

        if (item.getItemId() == R.id.cyz) {

            ArrayList<KGSong> list = new ArrayList<>();
            list.add(song);
            // The song is registered with SearchPlayManager under this class's name before it is
            // added to the play list.
            SearchPlayManager.getInstance().setPlayItem(new SearchPlayManager.SearchPlayItem(this
                .getClass().getName(), KGMusic.fromSongs(list)));

            Initiator initiator = Initiator.create(getPageKey());
            KGSystemUtil.addToPlayList(getActivity(), initiator, song, -1L, "SongDetailDialogDelegate",
                    getEmptyString());

        } else if (item.getItemId() == R.id.cyx) {
            FavTagHelper.getInstance().toggleFav(getPageKey(), song.toKGMusic(), "SongDetailDialogDelegate",
                    getActivity().getMusicFeesDelegate());
        } else if (item.getItemId() == R.id.czr) {
            // Sharing needs ready storage and a network connection. Either failure stops here, and
            // the offline case also shows a toast.
            boolean bSdCardReady = DisplayUtils.isStorageReady(getActivity());
            if (!bSdCardReady) {
                return;
            }
            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineToast(getActivity());
                return;
            }

            ShareSong shareMusic = ShareSong.fromKGSong(song);
            shareMusic.shareUrl = "14";
            shareMusic.shareImageUrl = "1";
            Initiator initiator = Initiator.create(getPageKey());
            ShareUtils.shareSong(getActivity(), initiator, shareMusic);

        } else if (item.getItemId() == R.id.cz4 || item.getItemId() == R.id.czv || item.getItemId() == R.id.cz5) {
            // Three ids lead to download; only czv requests the high-quality variant.
            boolean isHq = (item.getItemId() == R.id.czv);
            if (song != null) {
                song.setEntryType(10007);
                // The download goes to the default folder resolved by DownloadPaths, with a trace
                // model that records a single-song selection from this sheet.
                String path = DownloadPaths.getFullPath("/mixes/down_c/default/");
                DownloadTraceModel downloadModel = new DownloadTraceModel();
                downloadModel.setSelectMode(DownloadTraceTypes.SelectMode.Single);
                downloadModel.setMediaType("单曲");
                downloadModel.setExtraInfo("下载弹窗");
                downloadModel.setItemType(1);
                downloadModel.setSelected(song.isSelected());
                fragment.downloadMusicWithSelector(song,
                        path, isHq, downloadModel);
            }
        } else if (item.getItemId() == R.id.czj) {
            // playSong is called with false only after the insert animation on the tapped view
            // ends. The play branch below calls it at once with true.
            ActionSheetHelper.animateInsertSong(getActivity(), v,
                    new ActionSheetHelper.ActionSheetCallback() {
                        @Override
                        public void onAnimationEnd() {
                            Initiator initiator = Initiator.create(getPageKey());
                            PlaybackServiceUtil.playSong(getActivity(), song, false, initiator,
                                    getActivity().getMusicFeesDelegate());

                        }
                    });

        } else if (item.getItemId() == com.zaltatro.common.R.id.pop_rightmenu_play) {
            Initiator initiator = Initiator.create(getPageKey());
            // Starts playback immediately, passing true where the insert branch passes false.
            PlaybackServiceUtil.playSong(getActivity(), song, true, initiator, getActivity().getMusicFeesDelegate());

        } else if (item.getItemId() == R.id.cz2) {
            CommentHelper.openComment(getFragment(), song.getHashValue(), song.getSongName(), 3,
                    null, "播放展开栏", song);
        } else if (item.getItemId() == R.id.cza) {
            ConfirmDialogHelper.showKGMusicConfirmFile(song.toKGMusic(), fragment);
        } else if (item.getItemId() == R.id.czd) {
            MvBatchDownloader mvBatchDownloader = new MvBatchDownloader(getFragment());
            String sourcePath2 = getSourcePath();
            mvBatchDownloader.download(getSongList(), sourcePath2, 0, 2);

        } else if (item.getItemId() == R.id.cyu) {
            openSingerRecord();
        } else if (item.getItemId() == R.id.cz8) {
            GoHotUtil.openGoHotWithInstanceFlag(song, true);
        }
    }

    private void openSingerRecord() {
        // Returns silently when there is no network connection.
        boolean hasIntent = NetworkUtils.isNetworkConnected(getActivity());
        if (!hasIntent) {
            return;
        }
        if (song != null) {
            // The source path is extended with a singer-details segment before entering the KTV
            // room.
            RoomEnterUtil.enterKtvFull(song.getRawSongName(), song.getRawSingerName(), song.getHashValue(),
                    getActivity(), "ktv_ting_yueku_singer_gorecord", SourcePathTracer.create()
                            .append(getSourcePath()).append("歌手详情").toString(),
                    song.getAlbumAudioId(), "");
        }
    }

    private String getEmptyString() {
        return "";
    }

    private DelegateFragment getFragment() {
        return fragment;
    }

    private long getPageKey() {
        return fragment.getPageKey();
    }

    private String getSourcePath() {
        return fragment.getSourcePath();
    }

    /**
     * The activity is fetched from the fragment on each call rather than cached, so it follows the
     * fragment's current context.
     */
    private AbsBaseActivity getActivity() {
        return fragment.getContext();
    }

}
