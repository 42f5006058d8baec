/*
 * Builds and drives the share panel for a song list or album. It shows a header with the list's
 * name, author and cover, two horizontal rows of share targets, and a collect button whose look
 * follows the list's collected state. Share clicks are checked for network and online state and
 * traced, then either start the countersign flow or go to the base ShareListAction. A receiver
 * registered in onCreate and removed in onDestroy refreshes the collect state after login, logout
 * and cloud-favourite changes. A play count of 2 selects album handling throughout. A collect
 * click either opens a cancel dialog handled by CollectDialogListener or uploads the list's songs.
 */
package com.zaltatro.android.share.countersign.delegate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.remixflutter.datacenter.bi.RemixTraceTask;
import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter;
import com.zaltatro.android.app.remixflutter.bridge2.PlaylistHelper;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.musiccircle.fragment.NewMusicZoneDynamicFragment;
import com.zaltatro.android.share.countersign.CountersignHelper;
import com.zaltatro.android.share.countersign.CountersignTrace;
import com.zaltatro.android.share.countersign.helper.PicGenerator;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.playlist.ShareDialog;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.musicfees.ui.MusicFeesDelegate;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.share.action.ShareListAction;
import com.zaltatro.framework.share.common.ShareActivityFinisher;
import com.zaltatro.framework.share.common.ShortUrlFactory;
import com.zaltatro.framework.share.entity.ShareList;

import java.util.ArrayList;
import java.util.List;

/**
 * isCollected and isOwnPlaylist are written only by the refresh methods and read by
 * handleLikeClick, so the most recent refresh decides whether a click cancels the favourite or
 * collects the list.
 */
public class CounterSignSongListDelegate extends ShareListAction<ShareList> implements View.OnClickListener {

    ShareList shareList = null;

    private View likeContainer;
    private com.zaltatro.common.share.ui.SimpleShareItemAdapter topGridAdapter;
    private com.zaltatro.common.share.ui.SimpleShareItemAdapter bottomGridAdapter;
    private Object extra = null;
    boolean isCollected = false;
    boolean isOwnPlaylist = false;
    private PicGenerator shareHelper2;

    /**
     * The list is kept in its own field as well as being handed to the base action; sourceType
     * later chooses the short link builder in shareToOther.
     */
    public CounterSignSongListDelegate(final ShareList shareList, int sourceType, Object extra) {
        super(shareList);
        this.shareList = shareList;
        this.sourceType = sourceType;
        this.extra = extra;
        shareHelper2 = new PicGenerator();
        banDefaultToast = true;
    }

    @Override
    protected List<ShareItem> getShareItems() {
        return super.getShareItems();
    }

    @Override
    protected boolean handleShareItem(ShareItem shareItem) {
        // The network and online checks come before the trace and return true, so a blocked share
        // counts as handled but is neither traced nor sent.
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), com.zaltatro.android.remix.R.string.c2a);
            return true;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(getContext());
            return true;
        }
        CountersignTrace.traceShareChannel(shareItem.getType(), shareList);
        // Type 9 is the countersign entry added to the top row in createPhoneView.
        // recordCountersignKey returns true in every case, so the notify and start calls always
        // follow, and the base handler is never called for this type.
        if (shareItem.getType() == 9) {
            if (recordCountersignKey()) {
                notifySuperiorShare();
                startCountersign();
            }
        } else {
            // Type 8 sets the inherited songInfoLayout flag before delegating, so the base handler
            // sees it for this share.
            if (shareItem.getType() == 8) {
                songInfoLayout = true;
            }
            boolean result = super.handleShareItem(shareItem);
            // The share activity is finished after every share that is not countersign, whatever
            // the base handler returned. The superior share is then notified only for a successful
            // share whose type isValidType rejects.
            ShareActivityFinisher.finish(context);
            if (result && !isValidType(shareItem.getType())) {
                notifySuperiorShare();
            }
            return result;
        }
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Flutter container callbacks resume after the base dismiss handling, on every dismiss of
        // the panel.
        FlutterContainerFragment.resumeFlutterCallbacks();
    }

    protected boolean recordCountersignKey() {
        // The key type comes from the launching activity's intent, with -2 when the extra is
        // absent. It is stored in CountersignHelper under the same key before share action 11 is
        // notified.
        int keyType = getActivity().getIntent().getIntExtra("com.zaltatro.android.share.countersign.CounterSignSharer.keyType", -2);
        CountersignHelper.put("com.zaltatro.android.share.countersign.CounterSignSharer.keyType", Integer.valueOf(keyType));
        notifyShareAction(11);
        return true;
    }

    @Override
    public boolean shareToOther(final ShareItem shareItem) {
        com.zaltatro.common.sharev2.entity.ShareParams params = shareItem.shareParams;
        // sharing is cleared first and set again only after the short link call returns without
        // throwing; on an exception it stays false and a toast is posted to the UI thread.
        params.sharing = false;
        try {
            // Only source types 2, 3 and 4 build a link. For example, with sourceType 5 no link is
            // built, yet sharing still becomes true and action 7 is still notified. The method
            // returns true even when the link call failed.
            switch (sourceType) {
                case 2:
                    ShortUrlFactory.shareForSourceTwo(getContext(), shareList);
                    break;
                case 3:
                    ShortUrlFactory.shareForSourceThree(getContext(), shareList);
                    break;
                case 4:
                    ShortUrlFactory.shareForSourceFour(getContext(), shareList);
                    break;
                default:
            }
            params.sharing = true;
            notifyShareAction(7);
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(getContext(), com.zaltatro.android.remix.R.string.cgo);
                }
            });
        }
        return true;
    }

    @Override
    protected ShareDialog createDialog() {
        // The base dialog is built first and stored in the inherited shareDialog field. Two of its
        // views are then hidden, and the window keeps the soft keyboard hidden without adjusting
        // for it.
        shareDialog = super.createDialog();
        shareDialog.findViewById(com.zaltatro.android.remix.R.id.yt).setVisibility(View.GONE);
        shareDialog.findViewById(com.zaltatro.android.remix.R.id.dxa).setVisibility(View.GONE);
        shareDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return shareDialog;
    }

    @Override
    protected View createPhoneView() {

        DebugLog.debug("CSMusicListDelegate", "start CreatePhoneView");

        View phoneView = LayoutInflater.from(context).inflate(com.zaltatro.common.R.layout.comm_share_song_list_layout, null);
        TextView playerName = (TextView) phoneView.findViewById(com.zaltatro.common.R.id.share_song_name);
        TextView singerName = (TextView) phoneView.findViewById(com.zaltatro.common.R.id.share_singer_name);
        ImageView playerImg = (ImageView) phoneView.findViewById(com.zaltatro.common.R.id.share_player_img);
        // Artist fills the title line and label fills the author line, and the cover image is
        // requested from the URL returned by getAlbum.
        if (shareList != null) {
            String playName = shareList.getArtist();
            String singName = shareList.getLabel();
            playerName.setText(playName);
            singerName.setText(singName);
            com.bumptech.glide.g_2.a(context).load(shareList.getAlbum()).b(com.zaltatro.common.R.drawable.remix_player_img_bg)
                    .e(com.zaltatro.common.R.drawable.remix_player_img_bg).into(playerImg);
        }
        likeContainer = phoneView.findViewById(com.zaltatro.common.R.id.like_container);
        likeButton = (KGTransImageButton) phoneView.findViewById(com.zaltatro.common.R.id.remix_player_like);
        collectText = (TextView) phoneView.findViewById(com.zaltatro.common.R.id.share_collect_song_tv);
        likeContainer.setOnClickListener(this);
        // A list position of 1 hides the collect button entirely; any other value shows it.
        likeContainer.setVisibility(shareList.getPosition() == 1 ? View.GONE : View.VISIBLE);

        RecyclerView topGridView = (RecyclerView) phoneView.findViewById(com.zaltatro.common.R.id.share_top_grid_id);
        RecyclerView bottomGridView = (RecyclerView) phoneView.findViewById(com.zaltatro.android.remix.R.id.dh8);
        topGridView.setLayoutManager(createLayoutManager2(topGridView));
        bottomGridView.setLayoutManager(createLayoutManager2(bottomGridView));
        // The top row has three fixed entries: a dynamic post (type 13), countersign (type 9) and
        // copy link (type 12). Type 9 is the one handleShareItem routes to the countersign flow.
        List<ShareItem> topGridData = new ArrayList<>();
        topGridData.add(new ShareItem(com.zaltatro.common.R.drawable.comm_share_logo_dynamic, "乐享动态", 13));
        topGridData.add(new ShareItem(com.zaltatro.common.R.drawable.icon_share_countersign_selector, KGApplication.getContext().getString(com.zaltatro.common.R.string.ku_countersign), 9));
        topGridData.add(new ShareItem(com.zaltatro.common.R.drawable.comm_share_logo_link, "复制链接", 12));
        // Each adapter's listener passes its own adapter along with the position, so an index is
        // always paired with the row it came from. The bottom row lists getShareItems.
        topGridAdapter = new com.zaltatro.common.share.ui.SimpleShareItemAdapter(context, topGridData, new com.zaltatro.common.share.ui.SimpleShareItemAdapter.OnSimpleItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onGridItemClick(position, topGridAdapter);
            }
        });
        bottomGridAdapter = new com.zaltatro.common.share.ui.SimpleShareItemAdapter(context, getShareItems(), new com.zaltatro.common.share.ui.SimpleShareItemAdapter.OnSimpleItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onGridItemClick(position, bottomGridAdapter);
            }
        });
        topGridView.setAdapter(topGridAdapter);
        bottomGridView.setAdapter(bottomGridAdapter);

        // A play count of 2 uses the album lookup and every other value uses the playlist lookup;
        // the broadcast receiver repeats the same test.
        if (shareList.getPlayCount() == 2){
            refreshAlbumLikeState();
        }else {
            refreshPlaylistLikeState();
        }
        DebugLog.debug("CSMusicListDelegate", "end CreatePhoneView");
        return phoneView;
    }

    /**
     * Besides returning a horizontal LinearLayoutManager, this styles the given RecyclerView: it
     * adds a 4dp left offset per item and no right offset, allows over-scroll only when the
     * content scrolls, and fixes the height at 65dp. The view's layout params must be LinearLayout
     * params or the cast throws. Call it once per view, because each call adds one more decoration
     * and the offsets add up.
     */
    private RecyclerView.LayoutManager createLayoutManager2(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        if (recyclerView != null) {
            recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.left = DisplayUtils.dip2px(getContext(), 4.0F);
                    outRect.right = DisplayUtils.dip2px(getContext(), 0.0F);
                }
            });
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.height = DisplayUtils.dip2px(recyclerView.getContext(), 65.0F);
            recyclerView.setLayoutParams(layoutParams);
        }
        return layoutManager;
    }

    private void refreshPlaylistLikeState() {
        // A non-zero id from queryPlaylistId counts as collected. The playlist lookup uses the
        // summary as its key with 2 as the fourth argument, while the album lookup passes the list
        // type as a string and 0.
        isCollected = PlaylistHelper.queryPlaylistId(shareList.getSummary(), shareList.getStartTime(), shareList.getListType()
                , 2, shareList.getPlayCount(), shareList.getPageNo()) != 0;
        // Own requires a non-zero start time equal to the valid user id. For example, a start time
        // of 0 is never own, even if the user id is also 0.
        isOwnPlaylist = shareList.getStartTime() != 0L && shareList.getStartTime() == com.zaltatro.common.environment.UserPrefs.getValidUserId();

        // The button views are set only in createPhoneView, so a refresh before that updates the
        // flags but leaves the button alone.
        if (likeButton != null && collectText != null && likeContainer != null) {
            // An own playlist gets its own icon and label, and this takes priority over the
            // collected state.
            if (isOwnPlaylist) {
                likeButton.setImageResource(com.zaltatro.android.remix.R.drawable.fdx);
                collectText.setText("自建歌单");
            } else {
                likeButton.setImageResource(isCollected ?
                        com.zaltatro.android.remix.R.drawable.fdg :
                        com.zaltatro.android.remix.R.drawable.fdm);
                collectText.setText(isCollected ? "已收藏歌单" : "收藏歌单");
            }
        }
    }

    private void refreshAlbumLikeState() {
        // There is no own-list case for albums, so isOwnPlaylist keeps whatever value an earlier
        // playlist refresh left.
        isCollected = PlaylistHelper.queryPlaylistId(String.valueOf(shareList.getListType())
                , shareList.getStartTime(), shareList.getListType(), 0, shareList.getPlayCount()
                , shareList.getPageNo()) != 0;
        if (likeButton != null && collectText != null && likeContainer != null) {
            likeButton.setImageResource(isCollected ?
                    com.zaltatro.android.remix.R.drawable.fdg :
                    com.zaltatro.android.remix.R.drawable.fdm);
            collectText.setText(isCollected ? "已收藏专辑" : "收藏专辑");
        }
    }

    /**
     * Called from onCreate and paired with the unregister in onDestroy, so the receiver lives as
     * long as the panel.
     */
    protected void registerSyncReceiver() {
        IntentFilter ifs = new IntentFilter();
        ifs.addAction("com.zaltatro.android.action.cache_complete");
        ifs.addAction("com.zaltatro.android.user_logout");
        ifs.addAction("com.zaltatro.android.user_login_success");
        ifs.addAction("android.intent.action.cloudmusic.success");
        ifs.addAction("com.zaltatro.android.cloud_music_delete_success");
        ifs.addAction("android.intent.action.cloudmusic.modify.success");
        ifs.addAction("com.zaltatro.android.add_net_fav_success");
        com.zaltatro.common.broadcast.BroadcastHelper.registerReceiver(syncReceiver, ifs);
    }
       private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction() != null) {
                // 由于歌单/ 专辑都报了collectsuccess 只能在这里做区分
                if (intent.getAction().equals("android.intent.action.cloudmusic.success")) {
                    // Both albums and playlists send the same collect-success action. With play
                    // count 2 it is reported as an album collect with the list path and status,
                    // and otherwise as a song collect with source 3 and the summary as special id.
                    if (shareList.getPlayCount() == 2) {
                        TraceReporter.reportFo(com.zaltatro.android.app.remixflutter.RemixStatEvent.ALBUM_COLLECT_CLICK,
                                shareList.getPath(),String.valueOf(shareList.getStatus()),null);
                    } else {
                        RemixTraceTask traceTask = new RemixTraceTask(com.zaltatro.android.app.remixflutter.RemixStatEvent.SONG_COLLECT_SUCCESS);
                                traceTask.source = "3";
                                traceTask.special_id = shareList.getSummary();
                                com.zaltatro.datacollect.DataReporter.reportTrace(traceTask);
                    }
                }
                // cache_complete, and any action not listed below, leaves nType at -1, so it
                // causes no refresh.
                int nType = -1;
                switch (intent.getAction()) {
                    case "com.zaltatro.android.user_logout":
                        nType = 0;
                        break;

                    case "com.zaltatro.android.user_login_success":
                        nType = 1;
                        break;
                    case "android.intent.action.cloudmusic.success":
                        nType = 2;
                        break;
                    case "com.zaltatro.android.cloud_music_delete_success":
                        nType = 3;
                        break;
                    case "com.zaltatro.android.add_net_fav_success":
                        nType = 4;
                        break;
                    case "android.intent.action.cloudmusic.modify.success":
                        nType = 5;
                        break;
                }
                if (nType == 0 || nType == 1 || nType == 2 || nType == 3 || nType == 4 || nType == 5) {
                    // The refresh is posted to the main thread 200 ms after the broadcast and
                    // checks the play count again when it runs to choose the album or playlist
                    // lookup.
                    ThreadUtils.postToMainThreadDelayed(new Runnable() {

                        @Override
                        public void run() {
                           if (shareList.getPlayCount() == 2){
                               refreshAlbumLikeState();
                           }else {
                               refreshPlaylistLikeState();
                           }
                        }
                    }, 200L);
                }
            }
        }
    };

    @Override
    public boolean shareToDynamic(ShareItem shareItem) {
       // Without a login the user is sent to the login page and false is returned, so no post page
       // opens.
       if (!com.zaltatro.common.environment.UserPrefs.isLogin()){
           KGSystemUtil.startLoginFragment(getContext(), false, "分享");
           return false;
       }
       String summary = shareList.getSummary();
        // A non-empty summary that is not already a global id is converted into one; an empty
        // summary is passed on unchanged.
        if (!TextUtils.isEmpty(summary) && !GlobalIdUtils.isGlobalId(summary)) {
            summary = GlobalIdUtils.toGlobalId(summary);
        }
        Playlist playlist = new Playlist();

        playlist.setState(shareList.getStatus());
        playlist.setGlobalId(summary);
        playlist.setListName(shareList.getArtist());
        playlist.setDescription(shareList.getMessage());
        playlist.setIconUrl(shareList.getAlbum());
        // A list whose name equals "album" takes its author from getUrl, type 2 and from_ 12. Any
        // other list uses its label, type 1 and from_ 5.
        playlist.setAuthorName(TextUtils.equals(shareList.getName(), "album") ? shareList.getUrl() : shareList.getLabel());
        playlist.setType(TextUtils.equals(shareList.getName(), "album") ? 2 : 1);

        Bundle bundle = new Bundle();
        // These extras and the playlist are handed to NewMusicZoneDynamicFragment, which is
        // launched with this bundle.
        bundle.putInt("MAX_INPUT_NUMBER", 10000);
        bundle.putBoolean("SHOW_IMAGE_PICKER_ENTRY", true);
        bundle.putInt("HAS_PERMISSION_FOR_UPLOADING_IMAGE", 1);
        bundle.putString("URL_FOR_APPLYING_PERMISSION", "");
        bundle.putString("TOAST_FOR_NO_PERMISSION", "该功能仅对部分用户开放");
        bundle.putString("UGC_RESOURCE_LIMITED_MESSAGE", "动态必须配上音乐哦～");
        bundle.putString("UGC_RESOURCE_LIMITED", "100");
        bundle.putParcelable("EXTRA_PLAYLIST_DATA", playlist);
        bundle.putInt("from_", TextUtils.equals(shareList.getName(), "album") ? 12 : 5);
        FragmentLauncher.startFragment(NewMusicZoneDynamicFragment.class, bundle);
        return true;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        // The receiver is registered after the base setup, and every created panel then tracks
        // collect changes until onDestroy.
        super.onCreate(bundle);
        registerSyncReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.zaltatro.common.broadcast.BroadcastHelper.unregisterReceiver(syncReceiver);
    }

    public void handleLikeClick(View v) {
        // Only clicks on the collect container do anything, and own playlists ignore them.
        if (v.getId() == com.zaltatro.common.R.id.like_container) {
            if (isOwnPlaylist) {
                return;
            }

            // The local playlist is looked up first by using the summary as its global collection
            // id. If that fails, it is looked up by the id queryPlaylistId returns, but only when
            // that id is positive. When both fail, item stays null and a new playlist built from
            // the share list is uploaded.
            Playlist item = null;
            String globalCollectionId = shareList.getSummary();
            if (!TextUtils.isEmpty(globalCollectionId)) {
               item = KGPlayListDao.getByGlobalCollectionId(globalCollectionId);
            }
            if (item == null) {
                int specialId = PlaylistHelper.queryPlaylistId(shareList.getSummary()
                        , shareList.getStartTime(), shareList.getListType()
                        ,2, shareList.getPlayCount(), shareList.getPageNo());
                if (specialId > 0) {
                    item = KGPlayListDao.getPlaylistById((long) specialId);
                }
            }

            // The initiator and the fees delegate both come from the current fragment, whose
            // activity must be an AbsBaseActivity or the cast throws.
            AbsFrameworkFragment absFrameworkFragment = FragmentLauncher.getCurrentFragment();

            final Initiator initiator = Initiator.create(absFrameworkFragment.getPageKey());
            MusicFeesDelegate feesDelegate = (MusicFeesDelegate) ((AbsBaseActivity) absFrameworkFragment.getActivity()).getMusicFeesDelegate();
            if (item != null) {
                // The branch follows isCollected from the last refresh, not this lookup, so a
                // playlist that exists locally but is shown as uncollected is uploaded again.
                if (isCollected) {
                    // 取消收藏。
                    final int listId = item.getListId();
                    final int size = item.getSongCount();
                    // The confirm dialog is hosted by the MediaActivity instance when there is
                    // one, otherwise by this panel's activity. When it is hosted by MediaActivity,
                    // the share panel is closed before the dialog shows.
                    Activity activity = MediaActivity.instance.get();
                    if (activity == null) {
                        activity = getActivity();
                    }
                    final MessageDialog messageDialog = new MessageDialog(activity);
                    messageDialog.setButtonMode(2);
                    messageDialog.setMessage("确定取消收藏？");
                    messageDialog.setTitleVisible(false);
                    messageDialog.setPositiveHint("确定");
                    messageDialog.setNegativeHint("取消");
                    // CollectDialogListener receives the song count and list id of the local
                    // playlist and performs the cancel when the user confirms.
                    messageDialog.setOnDialogClickListener(new CollectDialogListener(this, shareList, size, listId, messageDialog));

                    if(activity instanceof MediaActivity){
                        dismissShareDialog();
                    }

                    messageDialog.show();
                } else {
                    TraceReporter.reportSource(com.zaltatro.android.app.remixflutter.RemixStatEvent.SONG_LIST_COLLECT_ICON_CLICK,"3");
                    // 收藏。
                    CloudPlaylistManager.getInstance().uploadPlaylistSongs(initiator, item, (Activity) absFrameworkFragment.getHostActivity(), shareList.getSongs(),
                            feesDelegate, "其他");
                    // The panel closes right after the upload request, without waiting for its
                    // result.
                    dismissShareDialog();
                }
            } else {
                Playlist playlist = Playlist.fromShareList(shareList);
                CloudPlaylistManager.getInstance().uploadPlaylistSongs(initiator, playlist, (Activity) absFrameworkFragment.getHostActivity(), shareList.getSongs(),
                        feesDelegate, "其他");
                dismissShareDialog();
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Tracking errors are swallowed, so the collect handling still runs.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleLikeClick(v);
    }
}
