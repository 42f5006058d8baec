/*
 * Opens a per-song "more" dialog from the row's menu button and carries out the item the user
 * picks. showMoreMenu takes the host's menu; adjusts the download, comment, GoHot, accompaniment,
 * favorite, MV and KTV items for the song; starts an async lookup that refreshes the dialog; and
 * records the row in currentPosition. Dialog clicks come back through moreDialogListener to
 * onMoreMenuItemClick, which fetches the song again from the adapter at currentPosition, so the
 * list must not shift between showing the dialog and clicking an item. sameSongShown lets the
 * helpers and the fee refresh skip work when the same row is opened twice in a row.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.common.comment.helper.CommentMenuHelper;
import com.zaltatro.android.app.personalfm.exclusive.dislike.DislikeDialog;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.loader.NetMusicLoader;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.module.CrashReporter;
import com.zaltatro.common.module.ModuleInfo;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.check.task.FeesCheckTask;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MenuClickTracer;
import com.zaltatro.framework.statistics.source.SourcePathTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The same menu button is registered in both view passes, so either list gives the button at index
 * 0.
 */
public class MoreMenuHolder extends SongItemAction {
    @Override
    public void collectViews(View rootView, HashMap<Class, List<View>> result) {
        bindToggleButton(rootView, result);
    }

    @Override
    public void collectLazyViews(View rootView, HashMap<Class, List<View>> result) {
        bindToggleButton(rootView, result);
    }

    /**
     * Shared by collectViews and collectLazyViews: looks up btn_menu and stores it as the only
     * entry under this class's key.
     */
    private void bindToggleButton(View rootView, HashMap<Class, List<View>> result) {
        final SongItemToggleBtn button = rootView.findViewById(R.id.btn_menu);
        result.put(getClass(), new ArrayList<View>() {
            {
                add(button);
            }
        });
    }

    @Override
    public void bindViews(List<View> viewList, final KGMusic music, final int position) {
        SongItemToggleBtn songItemToggleBtn = (SongItemToggleBtn) viewList.get(0);
        // These alpha values are set again in updateViews, so a rebind after edit mode ends
        // restores them.
        songItemToggleBtn.setColorAlpha(0.6f);
        songItemToggleBtn.setPressAlpha(0.3f);
        songItemToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 统计失败不影响点击
                }
                showMoreMenu(music, position);
            }
        });
    }

    @Override
    public void updateViews(List<View> viewList, final KGMusic song, final int position) {
        // Any exception during the update, such as a failed cast, is printed and the row is left
        // as it was.
        try {
            SongItemToggleBtn songItemToggleBtn = (SongItemToggleBtn) viewList.get(0);
            // In edit mode the button is hidden. Otherwise its listener is rebuilt so it captures
            // this row's current song and position.
            boolean visible = !host.getAdapter().isEditMode();
            songItemToggleBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                songItemToggleBtn.setColorAlpha(0.6f);
                songItemToggleBtn.setPressAlpha(0.3f);
                songItemToggleBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                            // 统计失败不影响点击
                        }
                        showMoreMenu(song, position);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Starts at -1 so the first show never counts as the same song. It is updated only when the
     * dialog is actually shown, and onMoreMenuItemClick uses it as the adapter index.
     */
    private int currentPosition = -1;
    /**
     * True when the row being opened matches the last row shown. The comment and KTV helpers,
     * GoHot and the fee refresh receive it so they can avoid repeating work.
     */
    private boolean sameSongShown = false;
    
    /**
     * Fetched from the host on every show, then replaced by the menu that KGSystemUtil returns
     * after it sets the download item.
     */
    private Menu menu;
    /**
     * Both helpers are created the first time they are needed and reused for later songs.
     */
    private CommentHelper commentHelper = null;
    private CommentMenuHelper ktvHelper = null;

    private ListMoreDialog moreDialog;

    /**
     * The dialog is created once per holder. Field initializers run before this constructor body,
     * so moreDialogListener is already assigned when it is passed in.
     */
    MoreMenuHolder(SongListDelegate host, HashMap<String, Integer> dhConfig) {
        super(host);

        moreDialog = new ListMoreDialog(host.getFragment().getActivity(), moreDialogListener);
    }

    /**
     * Forwards dialog item clicks to onMoreMenuItemClick. The same adapter also holds the menu
     * shown in the dialog and is told to redraw after each change.
     */
    private ListMoreDialog.ListMoreAdapter moreDialogListener = new ListMoreDialog.ListMoreAdapter(
            new ListMoreDialog.MenuItemClickListener() {
                @Override
                public void onItemClick3(MenuItem item, View parentView) {
                    onMoreMenuItemClick(item, parentView);
                }
            });
    
    public void showMoreMenu(KGMusic musicInfo, int position) {
        this.menu = host.getMenu();
        DelegateFragment fragment = host.getFragment();

        // The click trace is sent before any check, so every tap is counted even when the dialog
        // does not open.
        EasyTraceTask task = new EasyTraceTask(fragment.getContext(), EasyTraceEvent.SONG_MORE_MENU_CLICK);
        task.setType(1);
        BackgroundServiceUtil.trace(task);

        fragment.prepareMoreMenu();

        // Computed before the guard below. Opening row 3 and then row 3 again gives true; opening
        // row 3 and then row 5 gives false.
        this.sameSongShown =
                position == this.currentPosition;

        // No dialog opens, and currentPosition stays unchanged, when the menu is null or empty,
        // the song is null, or the position falls outside the adapter's data list.
        if (this.menu == null || this.menu.size() < 1 ||
                musicInfo == null || position < 0 ||
                position >= host.getAdapter().getDataList().size()) {
            return;
        }

        // The download item is set from the fee bean and the downloaded flag. The result is stored
        // back into the field, so every step after this works on the returned menu.
        this.menu = KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.buildFeeSongBean(musicInfo), this.menu, musicInfo.isDownloaded());

        // 添加评论菜单
        addCommentMenu(sameSongShown, musicInfo.getHashValue(), menu);

        // 添加GoHot
        GoHotCountManager.showGoHotMenu(sameSongShown, moreDialogListener, menu, musicInfo.getMixId());

        // Fees are refreshed only when a different row is opened than the last one shown.
        if (!this.sameSongShown) {
            FeesManager.getInstance().updateFees(java.util.Collections.singletonList(musicInfo)).execute();
        }

        // When the cyu item exists, the accompaniment item is first set with true; the loader
        // callback may set it again later with the loaded flag.
        if (menu.findItem(com.zaltatro.android.remix.R.id.cyu) != null) {
            NetMusicMenuHelper.updateAccompanimentItem(true, menu);
        }

        // The favorite state is looked up by hash and mix id.
        NetMusicMenuHelper.updateFavItem(FavTagHelper.isFavorite(musicInfo.getHashValue(), musicInfo.getMixId()), menu);

        // The MV item is enabled when the song has an MV hash of its own or one inside its extra
        // MV entry.
        NetMusicMenuHelper.updateMvItem(!TextUtils.isEmpty(musicInfo.getMvHash())
                || (musicInfo.getExtra().getMv() != null && !TextUtils.isEmpty(musicInfo.getExtra().getMv().getMvHash())), menu);

        if (menu.findItem(com.zaltatro.android.remix.R.id.czp) != null) {
            NetMusicMenuHelper.updateKtvItem(true, menu);
        }

        // The KTV entries are added only when cyu exists and the song's KTV flag equals 1.
        if (menu.findItem(com.zaltatro.android.remix.R.id.cyu) != null && musicInfo.getKtvFlag() == 1) {
            addKtvMenu(musicInfo, menu);
        }

        // The loader is looked up by the fragment's class name; when none is found, the async
        // refresh is skipped and the dialog shows the state set above.
        final NetMusicLoader loader = NetMusicLoader.getLoader(fragment.getClass().getName());

        if (loader != null) {
            final String hash = musicInfo.getHashValue();
            // No load is started when the hash is empty.
            if (!TextUtils.isEmpty(hash)) {
                final Menu targetMenu = menu;
                loader.load(musicInfo.getMusicId(), hash, musicInfo.getMixId(), musicInfo.getAlbumAudioId(),
                        new NetMusicLoader.NetMusicLoadCallback() {
                            @Override
                            public void onLoaded(NetMusicLoader loader, boolean isFav, String hash) {
                                // A result is dropped when the loader's isLatest check fails for
                                // its hash, so only results that pass this check touch the menu.
                                if (!loader.isLatest(hash)) {
                                    return;
                                }

                                // targetMenu is the menu captured when the load started. The
                                // loaded flag sets the accompaniment item, and the dialog list is
                                // redrawn.
                                NetMusicMenuHelper.updateAccompanimentItem(isFav, targetMenu);
                                moreDialogListener.notifyDataSetChanged();
                            }
                        });
            }
        }

        // The adapter receives the menu only after all synchronous changes have been made, then
        // redraws.
        moreDialogListener.setMenu(menu);
        moreDialogListener.notifyDataSetChanged();

        // 显示对话框
        this.currentPosition = position;
        // currentPosition has just been set to this row, so a later item click acts on this song.
        moreDialog.setTitleText(musicInfo.getSongName());
        // A fee statistics entity is built separately for showWithInfo and for setInfo before the
        // dialog is shown.
        moreDialog.showWithInfo(FeeInfoFactory.buildFeeStatisticsEntity(musicInfo), musicInfo.getSingerName(), musicInfo.getSongName());
        moreDialog.setInfo(FeeInfoFactory.buildFeeStatisticsEntity(musicInfo));
        moreDialog.show();
    }

    /**
     * Creates the CommentHelper on first use. The song hash and the same-song flag are passed to
     * it so it can prepare the comment item.
     */
    private void addCommentMenu(boolean isSame, String info, Menu menu) {
        if (commentHelper == null) {
            commentHelper = new CommentHelper();
        }
        commentHelper.prepareMenu(isSame, moreDialogListener, menu, info);
    }

    /**
     * Returns without change while moreDialogListener is null; otherwise the helper is created on
     * first use and adds the KTV entries for this song.
     */
    private void addKtvMenu(KGMusic musicInfo, Menu menu) {
        if (moreDialogListener == null) {
            return;
        }
        if (ktvHelper == null) {
            ktvHelper = new CommentMenuHelper();
        }
        ktvHelper.prepareMenuForMusic(moreDialogListener, menu, musicInfo);
    }

    
    /**
     * The song is fetched from the adapter at currentPosition rather than being passed in. When
     * the adapter returns null, the click does nothing.
     */
    public void onMoreMenuItemClick(MenuItem item, View view) {
        DelegateFragment fragment = host.getFragment();

        final KGMusic music = host.getAdapter().getItem(this.currentPosition);
        if (music == null) {
            return;
        }

        // Menu-click traces are sent only for three page ids: one with a fixed source code and two
        // with the fragment's source path. Clicks on other pages are not traced here.
        int keyBelongsPageId = PageIdHelper.getPageId(fragment);
        if (keyBelongsPageId == 124613662) {
            MenuClickTracer.traceMenuClick(item.getItemId(), KGCommonApplication.getContext(), 9);
        } else if (keyBelongsPageId == 751314543
                || keyBelongsPageId == 516841423) {
            MenuClickTracer.traceMenuClickWithSource(item.getItemId(), KGCommonApplication.getContext(), fragment.getSourcePath());
        }
        String sourcePath = fragment.getSourcePath();
        Initiator initiator = Initiator.create(fragment.getPageKey());
        int menuId = item.getItemId();

        Bundle data;
        // Each case ends in either return or break. Nothing follows the switch, so both endings
        // have the same effect.
        switch (menuId) {
            case com.zaltatro.android.remix.R.id.czh: // 不感兴趣

                DislikeDialog.builder(1)
                        .setFragment(fragment)
                        .setCallback(DislikeDialog.createCallback(fragment, "主题歌单", false, ""))
                        .setSingerItems(DislikeDialog.singerItemsOf(music.getKGSong()))
                        .setModuleId(3)
                        .setSong(music)
                        .build()
                        .show();
                return;

            // These three ids are dispatched with a non-null bundle: IsSingleBuy is false for cz4
            // and cz5 and true for czv.
            case com.zaltatro.android.remix.R.id.cz4:
            case com.zaltatro.android.remix.R.id.cz5:
                data = BundleBuilder.create().put("IsSingleBuy", false);
                host.getDataProvider().dispatchMenuItem(item, view, music, currentPosition, data);
                return;
            case com.zaltatro.android.remix.R.id.czv:
                data = BundleBuilder.create().put("IsSingleBuy", true);
                host.getDataProvider().dispatchMenuItem(item, view, music, currentPosition, data);
                return;

            // These ids are dispatched to the data provider with no extra bundle.
            case com.zaltatro.android.remix.R.id.cyx:
            case com.zaltatro.android.remix.R.id.cz2:
            case com.zaltatro.android.remix.R.id.czj:
            case com.zaltatro.android.remix.R.id.czr:
            case com.zaltatro.android.remix.R.id.czf:

                host.getDataProvider().dispatchMenuItem(item, view, music, currentPosition, null);
                return;
            // The song is first recorded as a one-song play record under the fragment's class
            // name, and then added to the play list, with -1L passed as the fourth argument.
            case com.zaltatro.android.remix.R.id.cyz: {
                List<KGMusic> list = new ArrayList<>();
                list.add(music);
                SearchPlayManager.getInstance()
                        .addRecord(new SearchPlayManager.PlayRecord(fragment.getClass().getName(), list));
                KGSystemUtil.addToPlayList(fragment.getContext(), initiator, music, -1L,
                        fragment.getClass().getName(), fragment.getCloudIdentifySourceName());
                return;
            }
            // Deletion is left to the host, which receives the song and the position of the open
            // dialog.
            case com.zaltatro.android.remix.R.id.cz3:
                host.requestDelete(music, currentPosition);
                return;
            // The fee check runs with the song's fee quality, or 3 when it is 0; a quality of 0
            // therefore runs with 3, and a quality of 5 runs with 5.
            case com.zaltatro.android.remix.R.id.czp:
                final FeesCheckTask auditionTask = new FeesCheckTask<>(fragment,
                        fragment.getContext().getMusicFeesDelegate(),
                        music.getKGSong());
                auditionTask.execute(music.getExtra().getFeeQuality() != 0 ? music.getExtra().getFeeQuality() : 3, false);
                return;

            // When KTV is unsupported a toast is shown. When online, the KTV room is entered with
            // a source path built from the fragment's path plus "排行榜". When offline, a no-network
            // toast is shown.
            case com.zaltatro.android.remix.R.id.cyu: // ktv
                if (!DisplayUtils.isKtvSupported()) {
                    fragment.showToast(com.zaltatro.android.remix.R.string.c2a);
                    return;
                }
                if (EnvManager.isOnline()) {
                    String enterFrom = "ktv_ting_yueku_top_gorecord";
                    String comefrom = "排行榜";

                    String enterfromSourcePath = SourcePathTracer.create().append(sourcePath).append(comefrom).toString();

                    RoomEnterUtil.enterKtvFull(music.getSingerName(), music.getSongName(), music.getHashValue(),
                            fragment.getActivity(), enterFrom, enterfromSourcePath, music.getMixId(), "");
                } else {
                    DisplayUtils.showNoNetworkToast(KGCommonApplication.getContext());
                }
                return;
            case com.zaltatro.android.remix.R.id.cz8:// go into go hot
                GoHotUtil.openGoHot(music);
                break;
            case com.zaltatro.android.remix.R.id.cza: // file information
                ConfirmDialogHelper.showKGMusicConfirmFile(music, fragment);
                break;

            // Requires a mounted SD card. The transfer module is marked in the crash reporter
            // before the fragment class is loaded by name, and cleared again when there is no
            // local file or any exception occurs, including a missing class. On success the mark
            // stays set, and the intent carries the local file's id.
            case R.id.pop_rightmenu_transfer:
                // 传歌
                if (DebugLog.isDebug) {
                    DebugLog.log("Enter", "transfer");
                }
                if (!DisplayUtils.isSdCardAvailable()) {
                    ToastUtils.showToast(KGCommonApplication.getContext(), "SD卡未挂载,暂不能用传歌功能");
                    return;
                }
                try {
                    CrashReporter.getInstance(KGCommonApplication.getContext()).markModule(ModuleInfo.TRANSFER);
                    Class<?> clazz = Class
                            .forName("com.zaltatro.android.mediatransfer.aptransfer.fragment.SingerSongWifiTransferFragment");
                    Intent intent = new Intent(fragment.getApplicationContext(), clazz);
                    KGFile file = DataChecks.findLocalFile(music.getHashValue(), music.getMixId(), music.getMusicId());
                    if (file == null) {
                        CrashReporter.getInstance(KGCommonApplication.getContext()).clearModule();
                        return;
                    }
                    intent.putExtra("songFileId", file.getFileId());
                    fragment.startActivity(intent);
                } catch (Exception e) {
                    CrashReporter.getInstance(KGCommonApplication.getContext()).clearModule();
                }
                break;

            default:
                break;
        }
    }
}
