package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.dialog.confirmdialog.PopupMenuFactory;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.ImportPlaylist;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.TrackInfo;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistChangedEvent;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistSelection;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistStatus;
import com.zaltatro.android.mymusic.playlist.copyright.CopyrightSongHelper;
import com.zaltatro.android.mymusic.playlist.copyright.ReplaceMusiclistFragment;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.CapturePicImportPlaylistMainFragment;
import com.zaltatro.android.mymusic.playlist.postrecord.model.PlaylistInfo;
import com.zaltatro.android.mymusic.playlist.search.PlaylistSearchFragment;
import com.zaltatro.android.mymusic.playlist.widget.TrackPickDialog;
import com.zaltatro.android.musiczone.CreatePlaylistFragment;
import com.zaltatro.android.musiczone.MyPlaylistEditFragment;
import com.zaltatro.android.musiczone.PlaylistPostEditFragment;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserFragment;
import com.zaltatro.android.netmusic.bills.special.superior.action.SpecialTraceReporter;
import com.zaltatro.android.netmusic.bills.special.superior.event.SpecialNameEvent;
import com.zaltatro.android.netmusic.bills.special.superior.event.SpecialUpdateEvent;
import com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialCollectInfo;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.PlaylistProvider;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.maincontainer.PlayerBarEvent;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loader.LoadTracker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.SelectPlaylistSourceView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.RecentPlaylistManager;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.feesmgr.FeeCallbacks;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.musicfees.feesmgr.model.FeeCheckInfo;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 歌单相关 action 的集中处理工具方法。
 * 包含：编辑、上传、各种 bundle 构造、属性绑定（删除、错误提示、排序、搜索、拆分等）。
 */
public class PlaylistActions {

    /**
     * Read first by isPostGuideEnabled. While it is true the config flag is never consulted, so it
     * overrides any server setting.
     */
    private static boolean postDisabled = false;

    /** Playlist keeps the creator's user id as text; bundles and the recent-playlist table take it as a number. */
    private static long parseUserId(String userId) {
        try {
            // TextUtils.isEmpty treats null and "" alike, so both give 0 without parsing. Text
            // that is not a decimal long, such as letters or a number past Long.MAX_VALUE, is
            // caught below and also gives 0. Callers therefore cannot tell a missing id from an
            // unreadable one.
            return TextUtils.isEmpty(userId) ? 0L : Long.parseLong(userId);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    // ========== 歌单上传 ==========

    public static void submitPlaylistWithCopyrightCheck(final DelegateFragment fragment, final Playlist playlist,
            final String sourcePath, boolean useNewVersion) {
        fragment.showProgressDialog(false);
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                List<CloudMusicItem> song_list =
                    PlaylistSongDao.querySongs(playlist.getListId(), sourcePath);
                FeesManager.FeeResult bd_list = FeesManager.getInstance().createRequest(song_list);
                int no_coyp_count = 0;
                bd_list.setShowDialog(false);
                List<KGMusic> copyright_songs = new ArrayList<>();
                if (!CollectionUtils.isEmpty(song_list)) {
                    for (CloudMusicItem item : song_list) {
                        if (item.getCopyrightFlag() <= 0
                                && (!MusicFeeUtils.isBlocked(item.getMusic().getPrivilege())
                                || !MusicFeeUtils.isDownloadBlocked(item.getMusic().getPrivilege()))) {
                            copyright_songs.add(item.getMusic());
                            continue;
                        }
                        no_coyp_count++;
                    }
                }
                // The JSON holds only the kept songs, so the web page never sees the dropped ones.
                final String json = buildPlaylistJson(playlist, copyright_songs);
                if (no_coyp_count > 0) {
                    // The count is of songs left out of the JSON, not of songs in the list. The
                    // toast is requested from the worker thread through the fragment.
                    fragment.showToast("" + no_coyp_count + "首无版权歌曲");
                }
                fragment.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.dismissProgressDialog();
                        // useNewVersion arrives as needReplace in openPostWebPage. It chooses
                        // between replacing the current fragment and pushing the web page on top
                        // of it.
                        openPostWebPage(fragment, json, playlist, useNewVersion);
                    }
                });
            }
        });
    }

    /**
     * Opens the multi-part post web page. The playlist JSON goes in as page_init_data, and the
     * cloud list id plus a millisecond timestamp go into the URL query, so each call builds a
     * distinct URL. Title and menu bars of the web fragment are switched off.
     */
    public static void openPostWebPage(AbsFrameworkFragment fragment,
            String json, Playlist playlist, boolean needReplace) {
        Bundle kbundle = new Bundle();
        kbundle.putString("web_url", "https://playlist.music.example/html/singEdit.html?getTime="
                + System.currentTimeMillis() + "&collectId=" + playlist.getCloudListId() + "&sourceFrom=3");
        kbundle.putString("web_title", "多期歌单投稿");
        kbundle.putString("page_init_data", json);
        kbundle.putBoolean("felxo_fragment_has_title_menu", false);
        kbundle.putBoolean("felxo_fragment_has_menu", false);
        // With needReplace the current fragment is swapped out, so back does not return to it;
        // otherwise the page is pushed. The trace at the end fires in both cases.
        if (needReplace) {
            fragment.replaceFragment(KGFelxoWebFragment.class, kbundle);
        } else {
            fragment.startFragment(KGFelxoWebFragment.class, kbundle);
        }
        StatisticsReporter.trace(EasyTraceEvent.POST_MULTI_PLAYLIST);
    }

    /**
     * Gate for opening the post editor. The network is checked first, with the toast shown from
     * the application context. A list without a cloud id is refused. A list never posted (post
     * state 0) needs at least 15 songs, while an already posted list skips the count. For example,
     * post state 0 with 14 songs is refused, and post state 1 with 3 songs opens the editor.
     */
    public static void startPostEdit(DelegateFragment fragment, final Playlist playlist, Bundle bundle) {
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.showFail(KGCommonApplication.getContext(), "无网络连接，请稍后再试");
            return;
        }
        if (playlist == null || playlist.getCloudListId() == 0) {
            fragment.showFailToast("系统开了点小差，请稍后再试");
        } else if (playlist.getPostState() == 0 && playlist.getSongCount() < 15) {
            fragment.showFailToast("不够15首歌曲无法投稿");
        } else {
            // The caller's bundle is reused so that extras added earlier, such as the guide URL
            // from showFirstGuideIfNeeded, reach the editor. The playlist is put in as
            // Serializable, replacing any playlist already under that key.
            if(bundle == null){
                bundle = new Bundle();
            }
            bundle.putSerializable("playlist", playlist);
            fragment.startFragment(PlaylistPostEditFragment.class, bundle);
        }
    }

    /**
     * Same network and cloud-id gates as startPostEdit. The difference is the short case: a
     * never-posted list under 15 songs opens its own song list page with fromPostBtnClick set,
     * instead of a fail toast. The editor path also tags entrance_source 4.
     */
    public static void startPostEditOrCloudList(DelegateFragment fragment, final Playlist playlist, Bundle bundle){
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.showFail(KGCommonApplication.getContext(), "无网络连接，请稍后再试");
            return;
        }

        if (playlist == null || playlist.getCloudListId() == 0) {
            fragment.showFailToast("系统开了点小差，请稍后再试");
        } else if (playlist.getPostState() == 0 && playlist.getSongCount() < 15) {
            Bundle kbundle = buildPlaylistBundle(playlist);
            // The new tag is cleared on the caller's Playlist object after the bundle was built.
            // buildPlaylistBundle puts no new-tag key, so the order does not change what the page
            // receives.
            playlist.setShowNewTag(false);
            kbundle.putBoolean("fromPostBtnClick", true);
            fragment.startFragment(MyCloudMusicListFragment.class, kbundle);
        } else {
            if(bundle == null){
                bundle = new Bundle();
            }
            bundle.putSerializable("playlist", playlist);
            bundle.putInt("entrance_source", 4);
            fragment.startFragment(PlaylistPostEditFragment.class, bundle);
        }
    }

    public static void startPostPage(AbsFrameworkFragment fragment){
        // A null bundle is passed on, so PlaylistPostFragment starts with no arguments.
        startPostFragment(fragment, null);
    }

    public static void startPostFragment(AbsFrameworkFragment fragment, Bundle bundle){
        fragment.startFragment(PlaylistPostFragment.class, bundle);
    }

    public static boolean isPostGuideEnabled(){
        if (postDisabled) return false;
        // The config default is true, so with no stored value the post guide is enabled.
        return ConfigManager.getInstance().getBoolean(AppConstants.PLAYLIST_POST_ENABLED, true);
    }

    public static boolean isEmptyPlaylistInfo(String name, int songCount, long cloudFav){
        // Empty only when the name is missing and either the collect count or the song count is 0
        // or below. For example, no name, 5 songs and 0 collects gives true; any non-empty name
        // gives false.
        return TextUtils.isEmpty(name) && (cloudFav <= 0 || songCount <= 0);
    }

    // ========== 数据构造 ==========

    public static String buildPlaylistJson(Playlist playlist, List<? extends KGMusic> songs) {
        // Builds the JSON the web post page receives. Each song becomes one object with hash,
        // singer, name, extension, album-audio id, duration and size, followed by the list's name,
        // intro, cover and tags. Any exception while building is logged, and the JSON built so far
        // is still returned, so a failure partway gives a partial object rather than null.
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (KGMusic song : songs) {
                JSONObject sub_json = new JSONObject();
                sub_json.put("hash", song.getHash());
                sub_json.put("author_name", song.getSinger());
                sub_json.put("audio_name", song.getSongName());
                sub_json.put("extname", song.getExtName());
                sub_json.put("album_audio_id", song.getAlbumAudioId());
                sub_json.put("duration", song.getDuration());
                sub_json.put("filesize", song.getFileSize());
                array.put(sub_json);
            }
            json.put("songlist_songs", array);
            // collect_id is sent for any list with a cloud id and for any list whose source is not
            // 5. Only a source-5 list without a cloud id goes without it.
            if (playlist.getCloudListId() > 0 || playlist.getListSource() != 5) {
                json.put("collect_id", playlist.getGlobalId());
            }
            json.put("songlist_name", playlist.getListName());
            json.put("songlist_intro", playlist.getIntro());
            json.put("songlist_img", playlist.getSizedUrl(0, false));
            json.put("create_multy", "1");

            List<Playlist.GlobalEntry> globalEntries = playlist.getGlobalEntries();
            // getGlobalEntries must not return null, since size() is called on it directly. The
            // tag array is added only when there is at least one entry, so an untagged list sends
            // no songlist_tag key at all.
            if (globalEntries.size() > 0) {
                JSONArray arrays = new JSONArray();
                for (Playlist.GlobalEntry tag : globalEntries) {
                    JSONObject sub_json = new JSONObject();
                    sub_json.put("", tag.getIndex());
                    sub_json.put("name", tag.getName());
                    arrays.put(sub_json);
                }
                json.put("songlist_tag", arrays);
            }
            if (DebugLog.DEBUG) {
                DebugLog.log("deva", "getPlaylistJson: " + json.toString());
            }
        }  catch (Exception e) {
            DebugLog.printException(e);
        }

        return json.toString();
    }

    public static boolean isDefaultNameEmpty(int type, String pname) {
        return type == 0 && !"".equals(pname) && !"".equals(pname);
    }

    public static boolean canSharePlaylist(Playlist playlistItem1) {
        // Needs list type 0 and either post state 0 or post audit status 1. For example, a posted
        // built list with audit status 2 is not sharable, and neither is any collected list.
        return (playlistItem1.getPostState() == 0
                || playlistItem1.getPostAuditStatus() == 1)
                && playlistItem1.getListType() == 0
                && !"".equals(playlistItem1.getListName())
                && !"".equals(playlistItem1.getListName());
    }

    public static boolean isNormalOwnedNamed(Playlist playlist) {
        // A null playlist gives false. Otherwise it must be a built list (type 0) that was never
        // posted and whose name is not the empty string; a null name also passes, because
        // "".equals(null) is false.
        return playlist != null && playlist.getListType() == 0
                && !"".equals(playlist.getListName())
                && playlist.getPostState() == 0;
    }

    public static boolean isUnnamedOwned(Playlist playlist) {
        // A null playlist gives false. This is the same test as isUnnamedPlaylist: a built list
        // whose name equals the empty string.
        return playlist != null && playlist.getListType() == 0
                && "".equals(playlist.getListName());
    }

    public static boolean isDefaultOwnerName(Playlist pl) {
        // A null playlist gives false, and only built lists (type 0) can match.
        return pl != null && pl.getListType() == 0 && ("".equals(pl.getListName())
                || String.format("", pl.getUserName()).equals(pl.getListName()));
    }

    public static boolean isDefaultOwnerNameAlt(Playlist pl) {
        return pl != null && pl.getListType() == 0 && ("".equals(pl.getListName())
                || String.format("", pl.getUserName()).equals(pl.getListName()));
    }

    public static boolean isUnnamedPlaylist(Playlist pl) {
        return pl != null && pl.getListType() == 0 && "".equals(pl.getListName());
    }

    public static void openCloudRecordList(DelegateFragment fragment, PlaylistInfo info) {
        // Opens the song list page for a list described by a PlaylistInfo record rather than a
        // Playlist, using most of the keys buildPlaylistBundle fills. It puts no playlist_id or
        // playlist_type, fixes status at 0 and entrance_source at 3, and takes cloudListId from
        // the creator's list id.
        Bundle args = new Bundle();
        args.putInt("activity_index_key", 19);
        // True only while a user is logged in; a user id of 0 means nobody is.
        args.putBoolean("is_cloud_playlist", UserPrefs.getUserId() > 0);
        args.putString("title_key", info.name);
        args.putInt("list_id", info.listId);
        args.putInt("cloudListId", info.listCreatorListId);
        args.putLong("cloudUserId", UserPrefs.getUserId());
        args.putString("playlist_name", info.name);
        args.putInt("source_type", 0);
        String ah_identifier = info.type == 0 ? "" : "";
        args.putBoolean("from_discovery", false);
        args.putString("key_custom_identifier", ah_identifier);
        // For a built list (type 0) the owner fields come from the logged-in user, with -1 as the
        // user id when nobody is logged in. Other types take the creator fields stored in the
        // record.
        if (info.type == 0) {
            args.putString("list_user_pix_path", PreferenceManager2.getInstance().getUserAvatarUrl());
            args.putLong("list_user_id", UserPrefs.getUserId() == 0 ? -1L : UserPrefs.getUserId());
            args.putString("list_user_name", UserPrefs.getNickName());
        } else {
            args.putString("list_user_pix_path", info.createUserPic);
            args.putLong("list_user_id", info.listCreatorId);
            args.putString("list_user_name", info.listCreatorName);
        }
        args.putInt("list_type", info.type);
        args.putInt("status", 0);
        args.putInt("list_source", info.source);
        args.putString("intro", info.intro);
        args.putInt("versionCode", info.listVersion);
        args.putInt("musiclib_id", info.musicLibId);
        args.putInt("numOfSongs", info.count);
        args.putString("deny_reason", info.denyReason);
        args.putInt("entrance_source", 3);
        args.putString("global_collection_id", info.globalCollectionId);

        fragment.startFragment(MyCloudMusicListFragment.class, args);
    }

    public static Bundle buildPlaylistBundle(Playlist pl) {
        // Builds the arguments MyCloudMusicListFragment reads for a local Playlist. The list id
        // goes in under both playlist_id and list_id, and the type under both list_type and
        // playlist_type, so readers of either key see the same value.
        Bundle args = new Bundle();
        args.putInt("activity_index_key", 19);
        args.putBoolean("is_cloud_playlist", UserPrefs.getUserId() > 0);
        args.putString("title_key", pl.getListName());
        args.putInt("playlist_id", pl.getListId());
        args.putInt("list_id", pl.getListId());
        args.putInt("cloudListId", pl.getCloudListId());
        args.putLong("cloudUserId", UserPrefs.getUserId());
        args.putString("playlist_name", pl.getListName());
        args.putInt("source_type", 0);
        String identifier = pl.getListType() == 0 ? "" : "";
        args.putBoolean("from_discovery", false);
        args.putString("key_custom_identifier", identifier);
        if (pl.getListType() == 0) {
            args.putString("list_user_pix_path", PreferenceManager2.getInstance().getUserAvatarUrl());
            // A logged-out user (id 0) is sent as -1 rather than 0.
            args.putLong("list_user_id", UserPrefs.getUserId() == 0 ? -1L : UserPrefs.getUserId());
            args.putString("list_user_name", UserPrefs.getNickName());
        } else {
            // Collected lists carry no avatar path here. Their owner id is the creator's text id
            // run through parseUserId, so it is 0 when missing or unreadable.
            args.putString("list_user_pix_path", "");
            args.putLong("list_user_id", parseUserId(pl.getUserId()));
            args.putString("list_user_name", pl.getUserName());
        }
        args.putInt("list_type", pl.getListType());
        args.putInt("status", pl.getState());
        args.putInt("list_source", pl.getListSource());
        args.putString("intro", pl.getIntro());
        // Collected lists (type 1) take their version from the data version, others from
        // getVersion. The page reads both under the same versionCode key.
        if (pl.getListType() == 1) {
            args.putInt("versionCode", pl.getDataVersion());
        } else {
            args.putInt("versionCode", pl.getVersion());
        }
        args.putInt("musiclib_id", pl.getMusicLibId());
        args.putInt("numOfSongs", pl.getSongCount());
        args.putString("global_collection_id", pl.getGlobalId());
        args.putInt("playlist_type", pl.getListType());
        return args;
    }

    public static Bundle buildSpecialListBundle(int playlistId, boolean isGuest, Playlist pl, String fromKey) {
        // Arguments for opening a collected list. source_type 3 and list_time 2 are fixed.
        // playlistId only chooses the identifier path through buildPlaylistPath; the list's own id
        // goes into playlist_id.
        Bundle args = new Bundle();
        args.putInt("activity_index_key", 19);
        args.putInt("specialid", pl.getSpecialId());
        args.putInt("source_type", 3);
        args.putInt("playlist_id", pl.getListId());
        args.putInt("list_time", 2);
        args.putString("global_collection_id", pl.getGlobalId());
        args.putBoolean("show_new_tag", pl.isShowNewTag());
        args.putString("playlist_name", pl.getListName());
        args.putInt("count_from_cloud", pl.getSongCount());
        args.putBoolean("count_from_cloud_guest", isGuest);
        args.putInt("source_last_page", 1);
        // True when the multi count is 1 or below, so a single-part list asks the page to fetch
        // the part count.
        args.putBoolean("need_playlist_multi_count", pl.getMultiCount()<=1);
        String identifier = buildPlaylistPath(playlistId, isGuest, pl.getListName());
        args.putString("key_custom_identifier", identifier);
        args.putInt("playlist_type", pl.getListType());
        args.putLong("list_user_id", parseUserId(pl.getUserId()));
        args.putString("key_middle_identifier", fromKey);
        // Mirrors isUnderReview, which ignores the hide-offline config, so a reviewed list is
        // flagged even when offline handling is switched off.
        args.putBoolean("playlist_is_drop", isUnderReview(pl));
        return args;
    }

    public static Bundle buildSpecialListBundleNoKey(int playlistId, boolean isGuest, Playlist pl) {
        // Same keys and values as buildSpecialListBundle except key_middle_identifier, which is
        // left out entirely rather than put as null.
        Bundle args = new Bundle();
        args.putInt("activity_index_key", 19);
        args.putInt("specialid", pl.getSpecialId());
        args.putInt("source_type", 3);
        args.putInt("playlist_id", pl.getListId());
        args.putInt("list_time", 2);
        args.putString("global_collection_id", pl.getGlobalId());
        args.putBoolean("show_new_tag", pl.isShowNewTag());
        args.putString("playlist_name", pl.getListName());
        args.putInt("count_from_cloud", pl.getSongCount());
        args.putBoolean("count_from_cloud_guest", isGuest);
        args.putInt("source_last_page", 1);
        args.putBoolean("need_playlist_multi_count", pl.getMultiCount()<=1);
        String identifier = buildPlaylistPath(playlistId, isGuest, pl.getListName());
        args.putString("key_custom_identifier", identifier);
        args.putInt("playlist_type", pl.getListType());
        args.putLong("list_user_id", parseUserId(pl.getUserId()));
        args.putBoolean("playlist_is_drop", isUnderReview(pl));
        return args;
    }

    public static Bundle buildRecordListBundle(int playlistId, PlaylistInfo info) {
        // Built from a PlaylistInfo record. Its list id goes into specialid, and there is no
        // playlist_id, list type or owner id. show_new_tag and the guest flag are always false.
        Bundle args = new Bundle();
        args.putInt("activity_index_key", 19);
        args.putInt("specialid", info.listId);
        args.putInt("source_type", 3);
        args.putInt("list_time", 2);
        args.putString("global_collection_id", info.globalCollectionId);
        args.putBoolean("show_new_tag", false);
        args.putString("playlist_name", info.name);
        args.putInt("count_from_cloud", info.count);
        args.putBoolean("count_from_cloud_guest", false);
        String identifier = buildPlaylistPath(playlistId, false, info.name);
        args.putString("key_custom_identifier", identifier);
        return args;
    }

    public static boolean isDroppablePlaylist(Playlist pl) {
        // Only collected lists (type 1) qualify. Such a list needs either a non-empty global id,
        // or a removed state of 0 or below together with a positive music library id. For example,
        // type 1 with no global id, removed state 0 and library id 12 gives true; the same with
        // removed state 1 gives false.
        return pl.getListType() == 1 &&
                (!TextUtils.isEmpty(pl.getGlobalId())
                        || (pl.getRemovedState() <= 0 && pl.getMusicLibId() > 0));
    }

    public static Bundle buildGuestListBundle(Playlist plFewItem, GuestSpecialListEntity specialInfo) {
        // Arguments for a list opened from a user's page. The create time is passed as text, the
        // list name fills both title keys, and the owner id is parsed from text.
        Bundle args = new Bundle();
        args.putString("time", String.valueOf(plFewItem.getCreateTime()));
        args.putString("singer", plFewItem.getUserName());
        // The cover starts from the size -1 URL and is resolved by DisplayUtils before it is
        // stored.
        args.putString("imageurl", DisplayUtils.resolveImageUrl(KGCommonApplication.getContext(), plFewItem.getUrl(-1), 1, true));
        args.putString("mTitle", plFewItem.getListName());
        args.putString("mTitleClass", plFewItem.getListName());
        args.putLong("singerid", parseUserId(plFewItem.getUserId()));
        args.putInt("albumid", plFewItem.getMusicLibId());
        args.putInt("playlist_type", plFewItem.getListType());
        // The parcelable extra is added only when specialInfo is non-null, so readers must allow
        // it to be absent.
        if (specialInfo != null) {
            args.putParcelable("personal_center_list_data_", specialInfo);
        }
        return args;
    }

    // ========== 属性绑定 ==========

    public static void savePlaylistToLocal(Playlist cell) {
        // Saves the list as a recent-playlist row by packing its fields into TrackInfo slots.
        // Channels and sequence hold the list id, file path the name, sample rate the type, retry
        // count the source, artist name the size -1 cover URL, modified time the owner id, hash
        // the owner name, duration the current user id and bitrate the song count. Any reader of
        // these rows must unpack them by the same mapping.
        TrackInfo local = new TrackInfo();
        local.setChannels(cell.getListId());
        local.setFilePath(cell.getListName());
        local.setSampleRate(cell.getListType());
        local.setStatus(0);
        local.setRetryCount(cell.getListSource());
        local.setArtistName(cell.getUrl(-1));
        local.setSequence(cell.getListId());

        // Built lists store the logged-in user as owner; collected lists store their creator,
        // parsed from text by parseUserId.
        if (cell.getListType() == 0) {
            local.setModifiedTime(UserPrefs.getUserId());
            local.setHash(UserPrefs.getNickName());
        } else {
            local.setModifiedTime(parseUserId(cell.getUserId()));
            local.setHash(cell.getUserName());
        }
        local.setDuration(UserPrefs.getUserId());
        local.setBitrate(cell.getSongCount());
        // Start time is the moment of saving, in milliseconds.
        local.setStartTime(System.currentTimeMillis());
        local.setPriority(TrackInfo.TYPE_PLAYLIST);
        // This replaces the setStatus(0) above, so the saved status slot holds the music library
        // id.
        local.setStatus(cell.getMusicLibId());
        local.setLabel(cell.getGlobalId());
        RecentPlaylistManager.savePlaylist(local, true);
    }

    public static void updatePlaylistTag(PlaylistTagView vTag, Playlist cell) {
        // The tag is made visible first, so a view hidden by an earlier bind shows again; only the
        // last branch hides it.
        vTag.setVisibility(View.VISIBLE);
        // The first match wins. A source-5 list with more than one part is blue even when it is
        // also featured, and featured beats collected.
        if (cell.getListSource() == 5 && cell.getMultiCount()>1) {
            vTag.applySmallBlueStyle();
        } else if (cell.isFeatured()) {
            vTag.applySmallGoldStyle();
        } else if (cell.isCollected()) {
            vTag.applyCustomStyle("收藏");
        } else {
            vTag.setVisibility(View.GONE);
        }
    }

    public static void updatePlaylistName(SpecialNameEvent event) {
        // Writes the event's count into the list found by global collection id; the list's name is
        // not touched. A missing row ends here without posting the change event.
        Playlist playlist = KGPlayListDao.getByGlobalCollectionId(event.playlistId);
        if (playlist == null) {
            return;
        }
        playlist.setSongCount(event.count);
        KGPlayListDao.updatePlaylist(playlist);
        EventBus.getDefault().post(new PlaylistChangedEvent());
    }

    public static void clearPlaylistFlag(String playlistId) {
        // Sets the song count of the list with this global id to 0 and saves it. An unknown id
        // returns without saving or posting.
        Playlist playlist = KGPlayListDao.getByGlobalCollectionId(playlistId);
        if (playlist == null) {
            return;
        }
        playlist.setSongCount(0);
        KGPlayListDao.updatePlaylist(playlist);
        EventBus.getDefault().post(new PlaylistChangedEvent());
    }

    /** A playlist was collected: its local row takes the name and cover it was collected with, and the lists reload. */
    public static void a(com.zaltatro.android.netmusic.bills.special.superior.event.SpecialCollectedEvent event) {
        Playlist playlist = KGPlayListDao.getPlaylistById(event.listId);
        if (playlist != null) {
            // The row is looked up by local list id. An empty name or cover in the event keeps the
            // stored value instead of blanking it.
            if (!TextUtils.isEmpty(event.name)) {
                playlist.setListName(event.name);
            }
            if (!TextUtils.isEmpty(event.imageUrl)) {
                playlist.setIconUrl(event.imageUrl);
            }
            KGPlayListDao.updatePlaylist(playlist);
        }
        // Posted even when no row was found, so listening screens reload in every case.
        EventBus.getDefault().post(new PlaylistChangedEvent());
    }

    /** A playlist is no longer collected: its local copy goes, and the lists reload. */
    public static void a(com.zaltatro.android.netmusic.bills.special.superior.event.SpecialCancelEvent event) {
        Playlist playlist = KGPlayListDao.getByGlobalCollectionId(event.globalCollectionId);
        // A row found by global id gives the list id; event.listId is used only when no row
        // matches. Ids of 0 or below delete nothing.
        int listId = playlist != null ? playlist.getListId() : event.listId;
        if (listId > 0) {
            KGPlayListDao.deletePlaylist(listId);
        }
        EventBus.getDefault().post(new PlaylistChangedEvent());
    }

    public static void updatePlaylistInfo(SpecialUpdateEvent event) {
        // Applies a server-side change to the matching local row in three steps: order type into
        // the multi count, then the name, then the cover. Each step that differs sets needUpdate.
        Playlist playlist = KGPlayListDao.getByGlobalCollectionId(event.playlistId);
        if (playlist == null) {
            return;
        }

        boolean needUpdate = false;
        String changeList = "";
        String changeCover = "";

        if (playlist.getMultiCount() != event.orderType) {
            needUpdate = true;
            playlist.setMultiCount(event.orderType);
        }
        // getListName must be non-null here. A null event name differs from any stored name and is
        // written as null.
        if (!playlist.getListName().equals(event.name)) {
            changeList += event.name;
            needUpdate = true;
            playlist.setListName(event.name);
        }
        // The cover counts as changed only when the last path segment differs. For example,
        // .../a/x.jpg and .../b/x.jpg are treated as the same cover, so a change of host or size
        // folder alone is not saved.
        if (!TextUtils.isEmpty(event.iconUrl)
                && !lastPathSegment(playlist.getIconUrl()).equals(lastPathSegment(event.iconUrl))) {
            changeCover += event.iconUrl;
            needUpdate = true;
            playlist.setIconUrl(event.iconUrl);
        }
        // Nothing is written or posted when all three values match. A change to the multi count
        // alone saves and posts the event but does not reach addSpecialFav.
        if (needUpdate) {
            KGPlayListDao.updatePlaylist(playlist);
            EventBus.getDefault().post(new PlaylistChangedEvent());
            // addSpecialFav runs only for a name or cover change, since only those two steps add
            // to the change strings.
            if (!TextUtils.isEmpty(changeList)|| !TextUtils.isEmpty(changeCover)) {
                CloudPlaylistManager.getInstance().addSpecialFav(playlist);
            }
        }
    }

    public static void reportPlaylistEvent(String id, String subType, int globalCollectionId, int position) {
        // Submits a playlist-click trace. A null or empty id is sent as empty text, the int
        // globalCollectionId is sent as text in ivarr2, and a position below 0 is sent as an empty
        // value.
        StatisticsReporter.submit(new EasyTraceTask(EasyTraceKeys.PLAYLIST_CLICK)
                .setGlobalCollectionId(TextUtils.isEmpty(id) ? "" : id)
                .setFo(subType).setSvar1("4")
                .setIvarr2(String.valueOf(globalCollectionId))
                .setIvar1(position > -1 ? String.valueOf(position) : ""));
    }

    public static String lastPathSegment(String path) {
        // Returns the text after the last '/'. For example, "a/b/c.jpg" gives "c.jpg" and "c.jpg"
        // stays "c.jpg".
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // String.split drops trailing empty parts, so "a/b/" gives "b". A path made only of
        // slashes splits into zero parts and takes the empty result below.
        String[] segments = path.split("/");
        return segments.length > 0 ? segments[segments.length - 1] : "";
    }

    public static boolean isDefaultNameEmptyAlt(int type, String pname) {
        return type == 0 && !"".equals(pname) && !"".equals(pname);
    }

    public static void loadPlaylistIcon(Context context, Playlist pl, ImageView ivImage, ImageView plTagView) {
        // Loads without a drawable cache, so default lists get no remembered cover as placeholder.
        loadPlaylistIconCached(context, pl, ivImage, plTagView, null);
    }

    public static void loadPlaylistIconCached(Context context, Playlist pl, ImageView ivImage, ImageView plTagView,
            HashMap<String, Drawable> cache) {
        // isLollipop is false on this path, so the owner-name branch at the end of the built-list
        // case is never taken from these two entry points.
        loadPlaylistIconImpl(context, pl, ivImage, plTagView, cache, false);
    }

    public static void loadPlaylistIconImpl(Context context, Playlist pl, ImageView ivImage, final ImageView plTagView,
            final HashMap<String, Drawable> cache, boolean isLollipop) {
        // Picks the cover URL, placeholder and error image for one row and starts Glide into
        // ivImage. plTagView is a badge over the cover that default lists show only once their
        // cover loads. Built lists (type 0) split into default, default-empty and the rest; every
        // other type takes the short path at the end. The timing covers only this setup, because
        // Glide loads on its own.
        KuqunUtils.startTiming("devb_playlist_icon");

        final boolean isDefaultList = pl.getListType() == 0
                && "".equals(pl.getListName());
        boolean isDefaultEmptyList = pl.getListType() == 0
                && "".equals(pl.getListName());
        String removeKey = "";
        // The cache keeps the last cover that loaded for the default lists, so a rebind can use it
        // as the placeholder while the new load runs.
        Drawable pl_name = cache == null ? null : cache.get(isDefaultList ? "" : "default_img");

        // 两个条件都满足时才使用单独的占位图
        boolean isLs = DisplayUtils.isHighEndDevice() && UserPrefs.isImageLoadEnabled();
        String rawCover = pl.getUrl(0);

        if(DebugLog.DEBUG){
            DebugLog.log("", "name: " + pl.getListName() + ", nums:"+pl.getSongCount() +""+rawCover);
        }

        String loadUrl = "";
        String coverUrl;
        // A URL containing soft/collection gets size 93 and any other gets 150, by replacing the
        // {size} marker in the size -1 URL. For example, .../{size}/x.jpg becomes .../150/x.jpg.
        if (!TextUtils.isEmpty(rawCover)) {
            coverUrl = pl.getUrl(0).contains("soft/collection")
                    ? pl.getUrl(-1).replace("{size}", "93")
                    : pl.getUrl(-1).replace("{size}", "150");
        } else {
            // With no cover, the default lists' cached cover is removed and pl_name is nulled. The
            // badge branch later therefore sees no cached cover for this row.
            if (isDefaultEmptyList || isDefaultList) {
                if (cache != null) {
                    cache.remove(isDefaultList ? "" : removeKey);
                }
                pl_name = null;
            }
            coverUrl = "";
        }
        // The URL is stored as the view tag before later branches may clear coverUrl. The tag can
        // therefore hold a URL even when no load of it starts.
        ivImage.setTag(coverUrl);
        if (plTagView != null) {
            // The badge image is set before the cover logic: fai when isDefaultList holds,
            // otherwise fae when isDefaultEmptyList holds, otherwise hidden. Later branches can
            // still hide it.
            if (isDefaultList) {
                plTagView.setImageResource(com.zaltatro.android.remix.R.drawable.fai);
            } else if (isDefaultEmptyList) {
                plTagView.setImageResource(com.zaltatro.android.remix.R.drawable.fae);
            } else {
                plTagView.setVisibility(View.GONE);
            }
        }

        int emptyDefaultResId = com.zaltatro.common.R.drawable.playlist_normal_icon_without_song_small;
        int errorResId = com.zaltatro.android.remix.R.drawable.f07;
        // Built lists pick two fallbacks: bgDefaultResId, used as placeholder, and
        // bg_default_res_id, used as error image.
        if (pl.getListType() == 0) {
            int bgDefaultResId = com.zaltatro.common.R.drawable.playlist_default_icon_without_song_small;
            int bg_default_res_id = com.zaltatro.common.R.drawable.kg_ucenter_my_fav_list_default_icon_small;

            if (isDefaultList) {
                // A default list with no songs gets no URL and no badge, so only its fallback
                // image shows.
                if (pl.getSongCount() == 0) {
                    if (plTagView != null) {
                        plTagView.setVisibility(View.GONE);
                    }
                    coverUrl = "";
                }
                // Integer.MAX_VALUE means "no placeholder of its own"; the Glide calls below then
                // use errorResId as placeholder instead.
                bgDefaultResId = Integer.MAX_VALUE;
            } else if (isDefaultEmptyList) {
                if (pl.getSongCount() == 0) {
                    if (plTagView != null) {
                        plTagView.setVisibility(View.GONE);
                    }
                    coverUrl = "";
                }
                bg_default_res_id = com.zaltatro.common.R.drawable.playlist_default_icon_without_song_small;
            } else if (!isLollipop || !isDefaultOwnerName(pl)) {
                if (pl.getSongCount() == 0) {
                    if (pl.getPostState() == 0 && !pl.hasCustomCover()) {
                        coverUrl = "";
                        bgDefaultResId = Integer.MAX_VALUE;
                        bg_default_res_id = com.zaltatro.common.R.drawable.playlist_normal_icon_without_song_small;
                    } else {
                        bgDefaultResId = Integer.MAX_VALUE;
                        bg_default_res_id = com.zaltatro.android.remix.R.drawable.f07;
                    }
                } else {
                    bgDefaultResId = com.zaltatro.android.remix.R.drawable.f0a;
                    bg_default_res_id = com.zaltatro.android.remix.R.drawable.f07;
                }
            } else {
                // Reached only when isLollipop is true and isDefaultOwnerName holds. The row then
                // gets no badge, no URL and no placeholder of its own.
                if (plTagView != null) {
                    plTagView.setVisibility(View.GONE);
                }
                coverUrl = "";
                bgDefaultResId = Integer.MAX_VALUE;
            }

            // Both checks require list type 1, so in this type-0 branch they are always false.
            // loadUrl therefore always takes coverUrl, and errorResId takes the branch's fallback.
            if (!isOfflinePlaylist(pl) && !isPrivatePlaylist(pl)) {
                loadUrl = coverUrl;
                errorResId = bg_default_res_id;
            }
            // Default lists with a badge view. An empty URL shows the fallback image at once, with
            // no Glide call. Otherwise the badge starts visible only when a cached cover exists,
            // and a second Glide request settles it.
            if (plTagView != null && (isDefaultList || isDefaultEmptyList)) {
                if (TextUtils.isEmpty(loadUrl)) {
                    plTagView.setVisibility(View.GONE);
                    ivImage.setImageResource(errorResId);
                } else {
                    plTagView.setVisibility(pl_name != null ? View.VISIBLE : View.GONE);

                    // The cached drawable becomes the placeholder only when isDefaultList holds,
                    // so the previous cover stays on screen while the new one loads.
                    if (pl_name != null && isDefaultList) {
                        com.bumptech.glide.Glide.with(context).load(loadUrl).placeholder(pl_name)
                                .error(errorResId).crossFade().into(ivImage);
                    } else {
                        com.bumptech.glide.Glide.with(context).load(loadUrl)
                                .placeholder(bgDefaultResId == Integer.MAX_VALUE ? errorResId : bgDefaultResId)
                                .error(errorResId).crossFade().into(ivImage);
                    }
                    // 封面加载结果决定角标显示，并缓存成功的图片
                    com.bumptech.glide.Glide.with(context).load(loadUrl).into(new com.bumptech.glide.request.target.SimpleTarget() {
                        @Override
                        public void onResourceReady(Object o, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                            // The untyped SimpleTarget hands over an Object; the cast assumes
                            // load(url) produced a GlideDrawable.
                            onImageLoaded((com.bumptech.glide.load.resource.drawable.GlideDrawable) o, glideAnimation);
                        }

                        public void onImageLoaded(com.bumptech.glide.load.resource.drawable.GlideDrawable drawable,
                                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                            // A successful load shows the badge and caches the drawable for the
                            // next bind of a default list.
                            if (plTagView != null) {
                                plTagView.setVisibility(View.VISIBLE);
                            }
                            if (cache != null) {
                                cache.put(isDefaultList ? "" : "default_img", drawable);
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable drawable) {
                            super.onLoadFailed(e, drawable);
                            // A failed load removes the cached cover, so the next bind does not
                            // show a stale one as placeholder, and it hides the badge.
                            if (cache != null) {
                                cache.remove(isDefaultList ? "" : "default_img");
                            }
                            if (plTagView != null) {
                                plTagView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            } else {
                if (plTagView != null) {
                    plTagView.setVisibility(View.GONE);
                }
                // On high-end devices with image loading enabled, the branch's own placeholder is
                // used; otherwise the error image also serves as placeholder.
                if (isLs) {
                    com.bumptech.glide.Glide.with(context).load(loadUrl)
                            .placeholder(bgDefaultResId == Integer.MAX_VALUE ? errorResId : bgDefaultResId)
                            .error(errorResId).crossFade().into(ivImage);
                } else {
                    com.bumptech.glide.Glide.with(context).load(loadUrl)
                            .placeholder(errorResId)
                            .error(errorResId).crossFade().into(ivImage);
                }
            }
        } else {
            // Non-built lists never show the badge. Offline or private lists load an empty URL, so
            // Glide falls to the error image. Other lists swap the empty-list icon for f07 as
            // error image once they have songs or a cover.
            if (plTagView != null) {
                plTagView.setVisibility(View.GONE);
            }
            if (!isOfflinePlaylist(pl) && !isPrivatePlaylist(pl)) {
                if (pl.getSongCount() > 0 || !TextUtils.isEmpty(coverUrl)) {
                    emptyDefaultResId = com.zaltatro.android.remix.R.drawable.f07;
                }
            } else {
                coverUrl = "";
            }

            // Same device test as above: high-end devices get f0a as placeholder, the rest reuse
            // the error image.
            if (isLs) {
                com.bumptech.glide.Glide.with(context).load(coverUrl)
                        .placeholder(com.zaltatro.android.remix.R.drawable.f0a)
                        .error(emptyDefaultResId).crossFade().into(ivImage);
            } else {
                com.bumptech.glide.Glide.with(context).load(coverUrl)
                        .placeholder(emptyDefaultResId)
                        .error(emptyDefaultResId).crossFade().into(ivImage);
            }
        }

        KuqunUtils.stopTiming("devb_playlist_icon");
    }

    public static String bindPlaylistCoverUrl(Playlist pl) {
        // Same size rule as loadPlaylistIconImpl: 93 for soft/collection URLs and 150 otherwise,
        // and an empty result when the size-0 URL is empty.
        if (!TextUtils.isEmpty(pl.getUrl(0))) {
            return pl.getUrl(0).contains("soft/collection")
                    ? pl.getUrl(-1).replace("{size}", "93")
                    : pl.getUrl(-1).replace("{size}", "150");
        }
        return "";
    }

    public static String buildPlaylistPath(int playlistId, boolean isGuest, String name) {
        // Maps the caller's page id to the identifier path. Ids outside 1 to 5 fall through to the
        // final return.
        switch (playlistId) {
            case 1:
                return "/个人中心/收藏歌单/" + (isGuest ? "" : "");
            case 2:
                return "";
            case 3:
                return "";
            case 4:
                return "/歌单/其他歌单/";
            case 5:
                return "";
        }
        return "";
    }

    public static void bindPlaylistTypeBadge(Context context, TextView tvPlName, Playlist pl) {
        // Returns without touching the view when either argument is null.
        if (pl == null || tvPlName == null) {
            return;
        }
        Drawable pl_icon;
        String pl_name;
        // The icon follows the post audit status: 1 and 6 share eu7, 2 uses eu5, and every other
        // status uses eu6.
        switch (pl.getPostAuditStatus()) {
            case 1:
                pl_icon = context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.eu7);
                pl_name = "";
                break;
            case 2:
                pl_icon = context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.eu5);
                pl_name = "";
                break;
            case 6:
                pl_icon = context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.eu7);
                pl_name = "";
                break;
            default:
                pl_icon = context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.eu6);
                pl_name = "";
                break;
        }
        if (!TextUtils.isEmpty(pl_name)) {
            ColorFilter color_filter = SkinManager2.getInstance().getColorFilter(
                    SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET), 0.5f);
            tvPlName.setText(pl_name);
            pl_icon.setColorFilter(color_filter);
            tvPlName.setCompoundDrawablePadding(DisplayUtils.dipToPx(5.0f));
            tvPlName.setCompoundDrawablesWithIntrinsicBounds(pl_icon, null, null, null);
            tvPlName.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            tvPlName.setVisibility(View.VISIBLE);
        } else {
            tvPlName.setVisibility(View.GONE);
        }
    }

    public static void bindPlaylistStatusText(Context context, TextView tvPlStatus, Playlist pl) {
        // Passes isPostShown false, so an audit-failed list changes its icon only when the list
        // itself allows it.
        bindPlaylistStatusTextImpl(context, tvPlStatus, pl, false);
    }

    public static void bindPlaylistStatusTextImpl(Context context, TextView tvPlStatus, Playlist pl, boolean isPostShown) {
        // Returns without touching the view when either argument is null.
        if (pl == null || tvPlStatus == null) {
            return;
        }
        Drawable pl_icon = context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.eu6);
        String pl_name = "";
        // The audit status is read only for posted built lists; every other list keeps the eu6
        // icon set above.
        if (pl.getPostState() != 0
                && pl.getListType() == 0) {
            switch (pl.getPostAuditStatus()) {
                case 0:
                    pl_icon = context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.eu6);
                    pl_name = "";
                    break;
                case 1:
                    pl_icon = context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.eu7);
                    pl_name = "";
                    break;
                case 2:
                    // For audit status 2 the icon changes only when isAuditFailVisible is true or
                    // the caller passes isPostShown.
                    if (pl.isAuditFailVisible() || isPostShown) {
                        pl_icon = context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.eu5);
                        pl_name = "";
                    }
                    break;
            }
        }
        if (!TextUtils.isEmpty(pl_name)) {
            ColorFilter color_filter = SkinManager2.getInstance().getColorFilter(
                    SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET), 0.5f);
            tvPlStatus.setText(pl_name);
            pl_icon.setColorFilter(color_filter);
            tvPlStatus.setCompoundDrawablePadding(DisplayUtils.dipToPx(5.0f));
            tvPlStatus.setCompoundDrawablesWithIntrinsicBounds(pl_icon, null, null, null);
            tvPlStatus.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            tvPlStatus.setVisibility(View.VISIBLE);
        } else {
            tvPlStatus.setVisibility(View.GONE);
        }
        // In a debug build with the debug flag set, the view is forced visible with three small
        // lines of debug text, replacing whatever was bound above.
        if (DebugLog.isDebugBuild() && PreferenceStore.getDebugFlag() > 0) {
            tvPlStatus.setVisibility(View.VISIBLE);
            tvPlStatus.setMaxLines(3);
            tvPlStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
            tvPlStatus.setText(buildPlaylistDebugText(pl));
        }
    }

    public static String buildPlaylistDebugText(Playlist pl) {
        // Builds the debug line from state checks and always ends with the global id. Collected
        // lists (type 1) also check removal, lock and post audit; other lists check only offline
        // state and lock.
        String text = "";
        if (pl.getListType() == 1) {
            if (pl.getOfflineState() <= 0) {
                text = "";
            }
            if (pl.getRemovedState() > 0) {
                text = text + "";
            }
            if (pl.isRemoved()) {
                text = text + "";
            }
            if (pl.isLocked()) {
                text = text + "";
            }
            if (pl.getPostState() != 0) {
                switch (pl.getPostAuditStatus()) {
                    case 0:
                        text = text + "";
                        break;
                    case 1:
                        text = text + "";
                        break;
                    case 2:
                        text = text + "";
                        break;
                }
            }
            text = text + pl.getGlobalId();
        } else {
            if (pl.getOfflineState() <= 0) {
                text = "";
            }
            if (pl.isLocked()) {
                text = text + "";
            }
            text = text + pl.getGlobalId();
        }
        return text;
    }

    public static String getPlaylistSecondText(Playlist pl) {
        // A null playlist returns at once. Otherwise the text depends on the post audit status,
        // and only for posted lists.
        if (pl == null) {
            return "";
        } else {
            String text = "";
            if (pl.getPostState() != 0) {
                switch (pl.getPostAuditStatus()) {
                    case 0:
                        text = "";
                        break;
                    case 1:
                        text = "";
                        break;
                    case 2:
                        text = "";
                        break;
                }
            }
            return text;
        }
    }

    public static void addPlaylistMenuItems(Menu menu, Playlist pl){
        // Only built lists (type 0) get these items; every other type returns first.
        if ("".equals(pl.getListName()) || "".equals(pl.getListName())
                || pl.getListType() != 0) {
            return;
        }
        Intent intent = new Intent();
        // A posted list gets a single item with the post id and contribute icon, carrying the
        // audit text as second text. An unposted list gets a rename item plus a separate post item
        // added below.
        boolean isPost = pl.getPostState() != 0;
        intent.putExtra("MenuItem_Show_SecondText", isPost);
        // The text is wrapped in parentheses even when MenuItem_Show_SecondText is false; that
        // flag tells the menu whether to display it.
        intent.putExtra("MenuItem_SecondText", "(" + getPlaylistSecondText(pl) + ")");
        // The label resource depends on login: a logged-out user (id 0) sees pop_rightmenu_rename,
        // a logged-in one sees c9v.
        menu.add(0, isPost ? com.zaltatro.common.R.id.pop_menu_play_list_post : com.zaltatro.common.R.id.pop_rightmenu_rename, 0,
                UserPrefs.getUserId() == 0
                        ? com.zaltatro.common.R.string.pop_rightmenu_rename
                        : com.zaltatro.android.remix.R.string.c9v)
                .setIcon(isPost ? com.zaltatro.common.R.drawable.audio_list_item_rightmenu_contrbute_playlist
                        : com.zaltatro.android.remix.R.drawable.c6)
                .setIntent(intent);
        if (!isPost) {
            menu.add(0, com.zaltatro.common.R.id.pop_menu_play_list_post, 0,
                    com.zaltatro.common.R.string.kg_pop_menu_play_list_post).setIcon(
                    com.zaltatro.common.R.drawable.audio_list_item_rightmenu_contrbute_playlist);
        }
    }

    public static void bindPlaylistTitle(Playlist pl, TextView tvTitle) {
        // A collected list that is offline shows the offline label in the disabled color, and a
        // private collected list also gets the disabled color. All other lists show their name in
        // the primary text color.
        if (!isOfflineHidden() && isOfflinePlaylist(pl)
                && pl.getListType() == 1) {
            tvTitle.setText("该内容已下线");
            tvTitle.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT));
        } else if (isPrivatePlaylist(pl)) {
            tvTitle.setText("");
            tvTitle.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT));
        } else {
            tvTitle.setText(pl.getListName());
            tvTitle.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        }
    }

    public static boolean isOfflineHidden() {
        // With IGNORE_OFFLINE_PLAYLIST on, isOfflinePlaylist always returns false, which turns off
        // every offline check that goes through it. isUnderReview does not read this flag.
        return MiniConfigManager.getInstance().getBoolean(AppConstants.IGNORE_OFFLINE_PLAYLIST, false);
    }

    public static void bindPlaylistSongCount(Context context, Playlist pl, TextView tvCount, boolean forCollect) {
        String singer = "" + pl.getUserName();
        // The trailing tip is the offline-listen text in offline-listen mode and the download tip
        // otherwise.
        String end = KGCommonApplication.getContext().getString(DownloadStateUtils.isOfflineListenMode()
                ? com.zaltatro.common.R.string.downcache_offnet_listen
                : com.zaltatro.common.R.string.download_tips);

        // Adds 30dp of right padding when forCollect and resets it to 0 otherwise, so a reused
        // view does not keep old padding.
        tvCount.setPadding(0, 0, forCollect ? DisplayUtils.dipToPx(30.0f) : 0, 0);
        // Offline or private lists show empty text at 30% alpha instead of any count.
        if (isOfflinePlaylist(pl) || isPrivatePlaylist(pl)) {
            tvCount.setText("");
            tvCount.setTextColor(SkinManager2.getInstance().getAlphaColor(SkinColorType.SECONDARY_TEXT, 0.3f));
        } else {
            tvCount.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            // The downloaded count equals the song count and is not zero. For example, 20 of 20
            // downloaded on a built list shows the downloaded count followed by the tip; a
            // collected list shows the owner name instead of the tip.
            if (pl.getDownloadedCount() == pl.getSongCount() && pl.getDownloadedCount() != 0){
                tvCount.setText(pl.getDownloadedCount()+""+"    "
                        +(pl.getListType() == 0
                        ? "" + end : singer
                ));
            } else if(pl.getDownloadedCount() > 0 && pl.getDownloadedCount() <= pl.getSongCount()){
                tvCount.setText(context.getResources().getString(com.zaltatro.common.R.string.numofsongs,
                        String.valueOf(pl.getSongCount()))+"    "+(pl.getListType() == 0
                        ? pl.getDownloadedCount()+""+end : singer
                ));
            }else {
                tvCount.setText(context.getResources().getString(com.zaltatro.common.R.string.numofsongs,
                        String.valueOf(pl.getSongCount())) + (pl.getListType() == 0 ? "" :
                        "    " + singer));
            }
            // A source-5 list always ends with the song count and owner name, overwriting
            // whichever text was set above.
            if(pl.getListSource()==5){
                tvCount.setText(context.getResources().getString(com.zaltatro.common.R.string.numofsongs,
                        String.valueOf(pl.getSongCount()))+"    "+singer);
            }
        }
    }

    public static String localizeFavName(DelegateFragment fragment, String userName, String plName) {
        // Only the two stock names are replaced, with the owner's version such as userName
        // followed by guest_like; any other name passes through unchanged. An empty userName gives
        // the plain stock text.
        if (fragment.getString(com.zaltatro.android.remix.R.string.c0p).equals(plName)) {
            if (TextUtils.isEmpty(userName)) {
                plName = fragment.getString(com.zaltatro.common.R.string.guest_like);
            } else {
                plName = userName + fragment.getString(com.zaltatro.common.R.string.guest_like);
                // Length is measured in bytes in the platform's default charset. Past 60 bytes,
                // plName becomes the user name cut by bytes to 60 minus the byte length of the
                // matching _more string.
                if (plName.getBytes().length > 60) {
                    plName = StringUtils.truncateByBytes(userName,
                            60 - fragment.getString(com.zaltatro.common.R.string.guest_like_more).getBytes().length);
                }
            }
        } else if (fragment.getString(com.zaltatro.common.R.string.fav_default).equals(plName)) {
            if (TextUtils.isEmpty(userName)) {
                plName = fragment.getString(com.zaltatro.common.R.string.guest_fav);
            } else {
                plName = userName + fragment.getString(com.zaltatro.common.R.string.guest_fav);
                if (plName.getBytes().length > 60) {
                    plName = StringUtils.truncateByBytes(userName,
                            60 - fragment.getString(com.zaltatro.common.R.string.guest_fav_more).getBytes().length);
                }
            }
        }
        return plName;
    }

    public static void openPlaylistEdit(DelegateFragment fragment, Playlist pl) {
        Bundle bundle1 = new Bundle();
        // The editor receives the list id as an int and the whole Playlist as Serializable.
        bundle1.putInt("playlistId", pl.getListId());
        bundle1.putSerializable("playlist", pl);
        fragment.startFragment(MyPlaylistEditFragment.class, bundle1);
    }

    public static boolean checkCanShare(final Context context, Playlist pl) {
        // Sharing is refused with a toast while the list is under review, meaning offline state
        // above 0 on a collected list. Unlike isOfflinePlaylist, this ignores the hide-offline
        // config.
        if (isUnderReview(pl)) {
            ToastUtils.showFail(context, "歌单正在审核中，无法分享");
            return false;
        }
        return true;
    }

    public static boolean[] detectPlaylistChanges(Playlist pl, String name, String content, String songs, String intro) {
        // Returns four flags: [0] the name differs, [1] content is non-empty (a presence test, not
        // a comparison), [2] the tags differ from the songs argument, [3] the intro differs.
        // getListName, getTags and getIntro must be non-null, or equals throws.
        boolean[] changes = new boolean[]{false, false, false, false};
        if (!pl.getListName().equals(name)) {
            changes[0] = true;
        }
        if (!TextUtils.isEmpty(content)) {
            changes[1] = true;
        }
        if (!pl.getTags().equals(songs)) {
            changes[2] = true;
        }
        if (!pl.getIntro().equals(intro)) {
            changes[3] = true;
        }
        return changes;
    }

    /**
     * Splits a count into number and unit text. The long division before Math.floor already
     * truncates, so the one decimal is truncated, never rounded.
     */
    public static String[] formatCountParts(long count) {
        String[] result = new String[2];
        // From 100,000,000 the number is in hundred-millions with one decimal. For example,
        // 123,456,789 / 10,000,000 = 12, giving 1.2. Above 1000, or for a whole value such as 2.0,
        // it prints without a decimal.
        if (count >= 100000000L) { //一亿
            double value = Math.floor((double) (count / 10000000L)) / 10.0D;
            if (value > 1000.0D || value - (double) ((long) value) == 0.0D) {
                result[0] = String.valueOf((long) value);
                result[1] = "";
            } else {
                result[0] = String.valueOf(value);
                result[1] = "";
            }
        } else if (count >= 10000L) {
            // From 10,000 the number is in ten-thousands. For example, 56,789 / 1,000 = 56, giving
            // 5.6, and 50,000 gives 5.0, printed as 5. The top of this range, 99,999,999, gives
            // 9999.9; being above 1000 it prints as 9999.
            double value = Math.floor((double) (count / 1000L)) / 10.0D;
            if (value > 1000.0D || value - (double) ((int) value) == 0.0D) {
                result[0] = String.valueOf((int) value);
                result[1] = "";
            } else {
                result[0] = String.valueOf(value);
                result[1] = "";
            }
        } else if (count > 0) {
            result[0] = String.valueOf(count);
            result[1] = "";
        } else {
            // Zero and negative counts both show 0.
            result[0] = String.valueOf(0);
            result[1] = "";
        }
        return result;
    }

    /**
     * Same truncating rule as formatCountParts, returning only the number. For example, 56,789
     * gives "5.6" and 120,000 gives "12". Zero or negative gives "0".
     */
    public static String formatCount(long count) {
        if (count >= 100000000L) { //一亿
            double value = Math.floor((double) (count / 10000000L)) / 10.0D;
            return value > 1000.0D || value - (double) ((long) value) == 0.0D ? (long) value + "" : value + "";
        } else if (count >= 10000L) {
            double value = Math.floor((double) (count / 1000L)) / 10.0D;
            return value > 1000.0D || value - (double) ((int) value) == 0.0D ? (int) value + "" : value + "";
        } else {
            return count > 0 ? "" + count : "0";
        }
    }

    /**
     * Rounds to one decimal instead of truncating. Whole results print as integers; other values
     * go through the format call.
     */
    public static String formatCountWan(long count) {
        String unit = "";

        String text;
        double value;
        if(count >= 10000000L) {
            value = (double)count;
            Double.isNaN(value);
            value = (double)Math.round(value / 1.0E7D);
            Double.isNaN(value);
            value /= 10.0D;
            value = Math.min(value, 999.9D);
            long wholePart = (long)value;
            double wholeValue = (double)wholePart;
            Double.isNaN(wholeValue);
            double fraction = value - wholeValue;
            // fraction is exactly 0 only for whole values such as 5.0.
            if(fraction == 0.0D) {
                text = String.valueOf(wholePart);
            } else {
                text = String.format(Locale.CHINA, "", new Object[]{Double.valueOf(value)});
            }

            unit = "";
        } else if(count >= 10000L) {
            // The ten-thousand branch rounds at the thousands. For example, 56,789 / 1000 =
            // 56.789, rounded to 57 and divided by 10 to 5.7; 50,000 gives 5.0, printed as "5".
            value = (double)count;
            Double.isNaN(value);
            value = (double)Math.round(value / 1000.0D);
            Double.isNaN(value);
            value /= 10.0D;
            long wholePart = (long)value;
            double wholeValue = (double)wholePart;
            Double.isNaN(wholeValue);
            double fraction = value - wholeValue;
            if(fraction == 0.0D) {
                text = String.valueOf(wholePart);
            } else {
                text = String.format(Locale.CHINA, "", new Object[]{Double.valueOf(value)});
            }

            unit = "";
        } else if(count >= 0L) {
            text = String.valueOf(count);
        } else {
            text = "0";
        }

        return text + unit;
    }

    /**
     * Like formatCountWan, but the hundred-million branch starts at 100,000,000 and is capped at
     * 9999.9. For example, 250,000,000 / 1e7 = 25, rounded and divided by 10 to 2.5.
     */
    public static String formatCountWanLarge(long count) {
        String unit = "";
        if (count >= 100000000L) { //一亿
            double value = (double) count;
            Double.isNaN(value);
            value = (double) Math.round(value / 1.0E7D);
            Double.isNaN(value);
            value /= 10.0D;
            value = Math.min(value, 9999.9D);
            long wholePart = (long) value;
            double wholeValue = (double) wholePart;
            Double.isNaN(wholeValue);
            double fraction = value - wholeValue;
            String text;
            if (fraction == 0.0D) {
                text = String.valueOf(wholePart);
            } else {
                text = String.format(Locale.CHINA, "", new Object[]{Double.valueOf(value)});
            }

            unit = "";
            return text + unit;
        } else if (count >= 10000L) {
            // This branch has no cap, so rounding can carry past the unit: 99,999,999 / 1000 =
            // 99999.999, rounded to 100000 and divided by 10 to 10000.0, printed as "10000".
            double value = (double) count;
            Double.isNaN(value);
            value = (double) Math.round(value / 1000.0D);
            Double.isNaN(value);
            value /= 10.0D;
            long wholePart = (long) value;
            double wholeValue = (double) wholePart;
            Double.isNaN(wholeValue);
            double fraction = value - wholeValue;
            String text;
            if (fraction == 0.0D) {
                text = String.valueOf(wholePart);
            } else {
                text = String.format(Locale.CHINA, "", new Object[]{Double.valueOf(value)});
            }

            unit = "";
            return text + unit;
        } else if (count >= 0) {
            return String.valueOf(count);
        } else {
            return 0 + "";
        }
    }

    public static void showOfflineDialog(Context context, Playlist pl, final DialogClickListener delCallback) {
        final MessageDialog msgDialog = new MessageDialog(context);
        // The message is set only for offline or private lists; for any other list nothing sets it
        // here.
        if (PlaylistActions.isOfflinePlaylist(pl)) {
            msgDialog.setMessage("该内容已下线，无法继续查看，是否需要删除？");
        } else if (PlaylistActions.isPrivatePlaylist(pl)) {
            msgDialog.setMessage("歌单已被创建者设为隐私，无法继续查看，是否需要删除？");
        }
        msgDialog.setTitleVisible(false);
        msgDialog.setPositiveHint("");
        msgDialog.setNegativeHint("");
        // The negative button dismisses before calling back. Positive and option clicks are passed
        // on without this listener dismissing, so those callbacks decide about closing.
        msgDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                delCallback.onPositiveClick();
            }

            @Override
            public void onOptionClick(DialogOption option) {
                delCallback.onOptionClick(option);
            }

            @Override
            public void onNegativeClick() {
                msgDialog.dismiss();
                delCallback.onNegativeClick();
            }
        });
        msgDialog.show();
    }

    /**
     * A click on an offline or private collected list: the dialog asks whether to remove it, and
     * a yes takes it out of the user's collection and off the adapter.
     */
    public static void handleInvalidPlaylistClick(final AbsBaseActivity activity, final Playlist pl,
            final AbstractKGRecyclerAdapter<Playlist> adapter, final long pageKey, final String sourcePath) {
        showOfflineDialog(activity, pl, new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                ThreadUtils.runOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        // removeFavPlaylist runs on a worker thread and returns whether it worked.
                        // The success and failure texts passed in are handed to it for its own
                        // messages.
                        final boolean removed = CloudPlaylistManager.getInstance().removeFavPlaylist(activity,
                                Initiator.create(pageKey, sourcePath), pl.getListId(), "删除成功", "删除失败");
                        // The adapter is changed only after a successful removal, and only on the
                        // UI thread, followed by a full refresh.
                        if (removed && adapter != null) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.removeData(pl);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    public static void bindPlaylistClick(Playlist pl, ImageView ivPic, View.OnClickListener clickListener, View.OnClickListener offlineClickListener) {
        // Offline or private lists get the other listener and a cover dimmed to 0.3. Normal lists
        // reset alpha to 1, so a view dimmed by an earlier bind recovers.
        if (!isOfflinePlaylist(pl) && !isPrivatePlaylist(pl)) {
            ivPic.setOnClickListener(clickListener);
            ivPic.setAlpha(1.0f);
        } else {
            ivPic.setOnClickListener(offlineClickListener);
            ivPic.setAlpha(0.3f);
        }
    }

    public static boolean isPrivatePlaylist(Playlist pl) {
        // Only collected lists (type 1) count as private here; a private built list is marked by
        // bindPlaylistOwnerIcon instead.
        return pl.isPrivate() && pl.getListType() == 1;
    }

    public static boolean isOfflinePlaylist(Playlist pl) {
        // Offline state above 0 on a collected list, unless the hide-offline config is on.
        return !isOfflineHidden() && pl.getOfflineState() > 0 && pl.getListType() == 1;
    }

    public static boolean isUnderReview(Playlist pl) {
        // Same test as isOfflinePlaylist without the config check, so a list can be under review
        // while isOfflinePlaylist is false.
        return pl.getOfflineState() > 0 && pl.getListType() == 1;
    }

    public static void bindPlaylistVisibility(Playlist pl, TextView tvVisibility) {
        // The view follows the new-tag state. A private, offline or removed list, or a posted list
        // whose audit status is not 1, has its new tag cleared on the Playlist object itself, so
        // the tag stays off for that instance.
        if (pl.isPrivate() || isOfflinePlaylist(pl) || pl.getRemovedState() > 0 || pl.isRemoved()
                || (pl.getPostState() != 0 && pl.getPostAuditStatus() != 1)) {
            pl.setShowNewTag(false);
        }
        tvVisibility.setVisibility(pl.isShowNewTag() ? View.VISIBLE : View.GONE);
    }

    public static void bindPlaylistOwnerIcon(Playlist playlist, ImageView ivOwner) {
        // The owner icon appears only for private built lists (type 0).
        boolean visible = playlist.isPrivate() && playlist.getListType() == 0;
        ivOwner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void deletePlaylistWithConfirm(final Context context, final Playlist playlist,
            final RecyclerView.Adapter adapter, final long pageKey, final String oldTraceKey) {
        showOfflineDialog(context, playlist, new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                // On yes, the collect is cancelled through CloudPlaylistManager with a trace model
                // built from the list's type, source and song count.
                CloudFavTraceModel model = CloudFavTraceModel.create(playlist.getListType() == 0 ? "" : "",
                        (oldTraceKey + (playlist.getListType() == 0 ? "" : "")),
                        playlist.getListSource() == 2 ? "" : "",
                        DownloadTraceTypes.EasyTraceSourceType.COLLECT_PLAYLIST, playlist.getSongCount(), "");
                Initiator initiator = Initiator.create(pageKey);
                CloudPlaylistManager.getInstance().cancelFavPlaylist(context, initiator, playlist.getListId(), model);
                ThreadUtils.runOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        // The recent-playlist row is deleted on a worker thread. The adapter
                        // refresh below does not wait for this step or for the cancel call.
                        RecentPlaylistManager.deletePlaylist(playlist);
                    }
                });
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    public static void showLoadingRefresh(LoadInfo loadInfo, KGLoadFailureCommonView1 netErrorView) {
        if (DebugLog.DEBUG) DebugLog.log("", "LoadInfoManager  showRefresh");
        // Without a LoadInfo the plain error view is made visible, so netErrorView must be
        // non-null in that case. With a LoadInfo, its own failed state is used instead.
        if (loadInfo == null) {
            if (DebugLog.DEBUG) DebugLog.log("", "LoadInfoManager  showRefresh11");
            netErrorView.setVisibility(View.VISIBLE);
        } else {
            if (DebugLog.DEBUG) DebugLog.log("", "LoadInfoManager  showRefresh22");
            loadInfo.showLoadFailed();
        }
    }

    public static void showLoadingMessage(LoadInfo loadInfo, String msg) {
        if (loadInfo == null) {
            // Without a LoadInfo the message falls back to a toast from the application context.
            ToastUtils.show(KGCommonApplication.getContext(), msg);
        } else {
            loadInfo.showMessage(msg);
        }
    }

    public static void cancelLoading(LoadInfo loadInfo) {
        if (DebugLog.DEBUG) DebugLog.log("", "LoadInfoManager  cancel11");
        // A null LoadInfo is skipped silently.
        if (loadInfo != null) {
            if (DebugLog.DEBUG) DebugLog.log("", "LoadInfoManager  cancel22");
            loadInfo.cancel();
        }
    }

    public static void setLoadingSuccess(LoadInfo loadInfo) {
        if (DebugLog.DEBUG) DebugLog.log("", "LoadInfoManager  setSuccess11");
        // A null LoadInfo is skipped silently.
        if (loadInfo != null) {
            if (DebugLog.DEBUG) DebugLog.log("", "LoadInfoManager  setSuccess22");
            loadInfo.succeed();
        }
    }

    // ========== 排序 ==========

    public static ArrayList<Playlist> sortPlaylistsForDisplay(int tabType, ArrayList<Playlist> result_list,
            ArrayList<Playlist> data, boolean isLogin) {
        // Rebuilds result_list in place, in this order: synced built lists under a -3 header, the
        // caller's extra items, local built lists under a -1 header, and collected lists under a
        // -2 header. The -1 and -2 headers carry item type -1 and their group's size as song
        // count; the -3 header sets neither. result_list is cleared below without a null check, so
        // callers must pass a list.
        ArrayList<Playlist> my_creats = new ArrayList<>();
        ArrayList<Playlist> my_collects = new ArrayList<>();
        ArrayList<Playlist> cloud_pls = new ArrayList<>();
        if (result_list != null) {
            int collectOrder = 1;
            for (Playlist new_item : result_list) {
                // In tab 2 with a user logged in, items whose list id is 0 are numbered 1, 2, 3
                // and so on, in input order.
                if (isLogin && tabType == 2 && new_item.getListId() == 0) {
                    new_item.setListId(collectOrder++);
                }
                if (new_item.getListType() == 0) {
                    // A built list with the stock name b1h takes the current nickname as its user
                    // name.
                    if (new_item.getListName().equals(KGCommonApplication.getContext().getString(com.zaltatro.android.remix.R.string.b1h))) {
                        new_item.setUserName(UserPrefs.getNickName());
                    }
                    // A built list counts as synced when its global id is not a local id or it has
                    // a cloud id; only the rest join the local group.
                    if (!GlobalIdUtils.isLocalId(new_item.getGlobalId()) || new_item.getCloudListId() > 0) {
                        cloud_pls.add(new_item);
                    } else {
                        my_creats.add(new_item);
                    }
                } else if (tabType != 1 && tabType != 3) {
                    my_collects.add(new_item);
                } else if (!isOfflinePlaylist(new_item) && !new_item.isPrivate()) {
                    my_collects.add(new_item);
                }
            }
        }
        // 各分组前插入一个标题项
        if (my_creats.size() > 0) {
            Playlist title = new Playlist();
            title.setListId(-1);
            title.setItemType(-1);
            title.setSongCount(my_creats.size());
            my_creats.add(0, title);
        }
        if (my_collects.size() > 0) {
            Playlist title = new Playlist();
            title.setListId(-2);
            title.setItemType(-1);
            title.setSongCount(my_collects.size());
            my_collects.add(0, title);
        }
        // Cleared only after the loop has sorted every item into the groups, because the loop
        // reads from this same list.
        result_list.clear();
        if (cloud_pls.size() > 0) {
            Playlist title = new Playlist();
            title.setListId(-3);
            cloud_pls.add(0, title);
            result_list.addAll(cloud_pls);
        }
        if (data != null && data.size() > 0) {
            // Extra items with a non-negative id are renumbered -100, -101 and downward, below the
            // header ids -1 to -3. Items that already have a negative id keep it.
            int title_id = -100;
            for (Playlist dataItem : data) {
                if (dataItem.getListId() >= 0) {
                    dataItem.setListId(title_id--);
                }
            }
            result_list.addAll(data);
        }
        // The order of these appends fixes the display order shown above.
        result_list.addAll(my_creats);
        result_list.addAll(my_collects);
        return result_list;
    }

    public static ArrayList<Playlist> sortPlaylistsSimple(int tabType, ArrayList<Playlist> result_list) {
        // Same grouping with no extra items and treated as logged out, so no list ids are
        // renumbered.
        return sortPlaylistsForDisplay(tabType, result_list, null, false);
    }

    // ========== 搜索 ==========

    public static void openPlaylistSearch(DelegateFragment fragment, Bundle data, String oldKey) {
        // Opens search with the caller's bundle, then submits a trace carrying oldKey.
        fragment.startFragment(PlaylistSearchFragment.class, data);
        EasyTraceEvent traceEvent = new EasyTraceEvent(15892, oldKey, "", "");
        StatisticsReporter.submit(new EasyTraceTask(traceEvent));
    }

    // ========== Source View ==========

    public static void bindSourceView(SelectPlaylistSourceView sourceView, int showFrom, boolean isOwner, boolean isMy) {
        // Shown only when both the owner and own-page conditions hold. showFrom 1 or 2 marks the
        // view selected; any other value leaves it unselected.
        if(isOwner && isMy){
            sourceView.setVisibility(View.VISIBLE);
            switch (showFrom) {
                case 1:
                    sourceView.setSelect(true);
                    sourceView.setText("");
                    break;
                case 2:
                    sourceView.setSelect(true);
                    sourceView.setText("");
                    break;
                default:
                    sourceView.setSelect(false);
                    sourceView.setText("");
                    break;
            }
        }else{
            sourceView.setVisibility(View.GONE);
        }
    }

    public static void bindSourceViewAlt(SelectPlaylistSourceView view, boolean og, boolean mf, int type) {
        // Same logic with the arguments in another order: og and mf are the two visibility
        // conditions, and type picks the selection.
        if (og && mf) {
            view.setVisibility(View.VISIBLE);
            switch (type) {
                case 1:
                    view.setSelect(true);
                    view.setText("");
                    break;
                case 2:
                    view.setSelect(true);
                    view.setText("");
                    break;
                default:
                    view.setSelect(false);
                    view.setText("");
                    break;
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    // ========== 创建歌单 ==========

    public static void openCreatePlaylist(DelegateFragment fragment, Bundle bundle) {
        // The bundle is passed through unchanged and may be null.
        fragment.startFragment(CreatePlaylistFragment.class, bundle);
    }

    // ========== 替换音乐 ==========

    public static void openReplaceMusicList(DelegateFragment fragment, String path, int id,
            ArrayList<CloudMusicItem> items, Playlist pl) {
        // The readers must use getParcelable for from_playlist, because the Playlist goes in as a
        // Parcelable here rather than as Serializable.
        Bundle bundle = new Bundle();
        bundle.putInt("local_playlist", id);
        bundle.putParcelableArrayList("music_list", items);
        bundle.putString("from_source", path);
        bundle.putParcelable("from_playlist", pl);
        fragment.startFragment(ReplaceMusiclistFragment.class, bundle);
    }

    // ========== 特殊收藏用户 ==========

    public static void openSpecialCollectUser(SpecialCollectInfo info, DelegateFragment fragment,
            long defFavTotal, Playlist pl) {
        // Nothing opens when there is neither collect info nor a positive fallback total, or when
        // the network check fails.
        if (info == null && defFavTotal <= 0) {
            return;
        }
        if (!NetworkUtils.checkNetwork(fragment.getContext())) {
            return;
        }

        // When info is given, its total and playlist replace the arguments; otherwise defFavTotal
        // and pl are used as passed.
        if(info!=null){
            defFavTotal = info.total;
        }
        if(info!=null) {
            pl = info.playlist;
        }
        StatisticsReporter.submit(new EasyTraceTask(fragment.getContext(),
                EasyTraceKeys.SPECIAL_COLLECT_USER));

        Bundle bundle = new Bundle();
        // The owner and user list are added only when present, so the screen must allow either key
        // to be missing.
        if (info != null && info.owner != null) {
            bundle.putParcelable("fake_model", info.owner);
        }
        if (info != null && info.collectUsers != null) {
            bundle.putParcelableArrayList("net_data", info.collectUsers);
        }
        bundle.putParcelable("playlist", pl);
        bundle.putLong("collect_total_count", defFavTotal);

        fragment.startFragment(SpecialCollectUserFragment.class, bundle);
        // The extra trace is sent only when the fragment implements PlaylistProvider.
        if (fragment instanceof PlaylistProvider) {
            SpecialTraceReporter.reportSpecialEvent((PlaylistProvider) fragment, "");
        }
    }

    // ========== 歌单拆分 ==========

    public static TrackPickDialog showSplitDialog(DelegateFragment deleCurFrag, TrackPickDialog selectDialog,
            int numFromMyCreate, int numFromMyCollect, boolean canFav, long playlistId, int dType,
            final TripleValueCallback callback) {
        // Builds three pick items: all (type 3, count 0), collected (type 1, collected count) and
        // created (type 2, created count). They are listed in that order.
        TrackPickDialog.PickItem box_item_type_all = new TrackPickDialog.PickItem(3,
                com.zaltatro.android.remix.R.drawable.e2b, com.zaltatro.common.R.string.kg_my_playlist_split_all, 0);

        TrackPickDialog.PickItem box_item_create_pl = new TrackPickDialog.PickItem(2,
                com.zaltatro.android.remix.R.drawable.e2a, com.zaltatro.common.R.string.kg_my_playlist_split_album, numFromMyCreate);
        TrackPickDialog.PickItem box_item_favor_pl = new TrackPickDialog.PickItem(1,
                com.zaltatro.android.remix.R.drawable.e2c, com.zaltatro.common.R.string.kg_my_playlist_split_playlist, numFromMyCollect);


        // dType 1 selects collected and 2 selects created; any other value selects all.
        switch (dType) {
            case 1:
                box_item_favor_pl.selected = true;
                break;
            case 2:
                box_item_create_pl.selected = true;
                break;
            default:
                box_item_type_all.selected  = true;
                break;
        }
        ArrayList<TrackPickDialog.PickItem> pickItems = new ArrayList<>(3);
        pickItems.add(box_item_type_all);
        pickItems.add(box_item_favor_pl);
        pickItems.add(box_item_create_pl);

        // With no dialog a new one is built and shown. An existing dialog gets the fresh items and
        // is reshown only if hidden. Callers keep the returned dialog and pass it back, or each
        // call builds a new one.
        if (selectDialog == null) {
            selectDialog = new TrackPickDialog(deleCurFrag, pickItems, canFav, playlistId, callback);
            selectDialog.showDialog();
        } else {
            selectDialog.setItems(pickItems);
            if (!selectDialog.isShowing()) {
                selectDialog.showDialog();
            }
        }
        return selectDialog;
    }

    public static void updateSplitDialog(TrackPickDialog selectDialog, int numFromMyCreate, int numFromMyCollect) {
        // Counts change only on a dialog that is showing. A hidden or null dialog is left alone
        // and gets its counts from the next showSplitDialog.
        if (selectDialog != null && selectDialog.isShowing()) {
            selectDialog.setItemValues(numFromMyCreate, numFromMyCollect);
        }
    }

    public static int updateCountText(TextView countView, int filterType, int numFromMyCreate, int numFromMyCollect) {
        // filterType 1 gives the collected count, 2 the created count, and anything else their
        // sum; for example 3 created and 4 collected give 7. The view is optional, and the count
        // is returned either way.
        int res = 0;
        switch (filterType) {
            case 1:
                res = numFromMyCollect;
                break;
            case 2:
                res = numFromMyCreate;
                break;
            default:
                res = numFromMyCreate + numFromMyCollect;
                break;
        }
        if (countView != null) {
            countView.setText(String.valueOf(res));
        }
        return res;
    }

    // ========== 导入 ==========

    public static void showImportMenu(final DelegateFragment fragment, final int listType, final boolean replace) {
        Menu menu = DisplayUtil.createMenu(fragment.getContext());
        // Returns silently when no menu can be created.
        if (menu == null) return;
        Intent importDot = null;
        // While the capture-import-new flag is set, the screenshot item carries a dot drawable id
        // in its intent; otherwise that intent is null.
        if (CloudPlaylistPrefs.getInstance().isCapturePicImportNew()) {
            importDot = new Intent();
            importDot.putExtra("drawableId", com.zaltatro.android.remix.R.drawable.ehg);
        }

        // The import and share red-dot flags are cleared as soon as the menu is built, before
        // anything is picked. The capture-import-new flag is cleared only when screenshot import
        // is chosen.
        CloudPlaylistPrefs.getInstance().setImportReadDot(false);
        menu.add(0, com.zaltatro.android.remix.R.id.bgh, 0,
                com.zaltatro.common.R.string.kg_import_playlist_screen_title).setIcon(
                com.zaltatro.common.R.drawable.svg_kg_navigation_capture_import_playlist).setIntent(
                importDot);
        menu.add(0, com.zaltatro.common.R.id.kg_navigation_list_more_import, 0,
                com.zaltatro.common.R.string.kg_import_playlist_share_title).setIcon(
                com.zaltatro.android.remix.R.drawable.er_);
        CloudPlaylistPrefs.getInstance().setShareImportRedDot(false);

        ListMoreDialog.ListMoreAdapter adapter = new ListMoreDialog.ListMoreAdapter(
                new ListMoreDialog.MenuItemClickListener() {

                    @Override
                    public void onItemClick3(MenuItem item, View anchor) {
                        // Share import goes to the web import page with the list type. Screenshot
                        // import opens the capture screen, replacing the current fragment when
                        // replace is set.
                        switch (item.getItemId()) {
                            case com.zaltatro.common.R.id.kg_navigation_list_more_import: {// 分享导入
                                NavigationUtils.startImportPlaylistWebFragment(fragment, listType, replace);
                                break;
                            }
                            case com.zaltatro.android.remix.R.id.bgh: {// 识屏导入
                                CloudPlaylistPrefs.getInstance().setCapturePicImportNew(
                                        false);
                                if (replace) {
                                    fragment.replaceFragment(CapturePicImportPlaylistMainFragment.class, null);
                                } else {
                                    fragment.startFragment(CapturePicImportPlaylistMainFragment.class, null);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
        ListMoreDialog listDialog = new ListMoreDialog(fragment.getContext(), adapter);
        listDialog.setTitleVisible(false);

        adapter.setMenu(menu);

        // The shown flag is stored before the dialog is displayed.
        PreferenceManager2.getInstance().setImportMenuShown(true);
        listDialog.show();
    }

    public static ArrayList<ImportPlaylist> mergeImportPlaylists(ArrayList<ImportPlaylist> menu) {
        // Refreshes the saved import records against the local lists returned by getPlaylists(2,
        // true). The start time is the join key between the saved records, the pending imports and
        // the caller's list, so records sharing a start time overwrite each other in the maps.
        ArrayList<ImportPlaylist> data = CloudPlaylistPrefs.getInstance().loadImportPlaylists();
        List<ImportPlaylist> importingList = CloudPlaylistPrefs.getInstance().getPendingImports();
        HashMap<Long, ImportPlaylist> importingMap = new HashMap<>();
        for (ImportPlaylist iPl:importingList) {
            importingMap.put(iPl.getStartTime(), iPl);
            if (DebugLog.DEBUG) DebugLog.log("devb_import", "get importing list: "
                    + iPl.getListName() + ", time:" + iPl.getStartTime());
        }

        HashMap<Long, ImportPlaylist> inputMap = new HashMap<>();
        if (menu != null && menu.size() > 0) {
            for (ImportPlaylist iPl:menu) {
                inputMap.put(iPl.getStartTime(), iPl);
            }
        }

        // Local lists are mapped by list id, so each saved record finds its list in one lookup.
        ArrayList<Playlist> localCustomLists = KGPlayListDao.getPlaylists(2, true);
        HashMap<Integer, Playlist> allCustomListMaps = new HashMap<>(localCustomLists.size());
        for (Playlist pl:localCustomLists) {
            allCustomListMaps.put(pl.getListId(), pl);
        }

        for (ImportPlaylist iPl:data) {
            int listId = iPl.getListId();
            long importTime = iPl.getStartTime();
            Playlist playlist = allCustomListMaps.get(listId);
            // A record whose list still exists copies its fields, name and song count from that
            // list.
            if (playlist != null) {
                iPl.copyFrom(playlist);
                iPl.setListName(playlist.getListName());
                if (DebugLog.DEBUG) DebugLog.log("devb_import", "getImportPlaylists ："+
                        iPl.getListName() + ", url: " + playlist.getIconUrl());
                // The cover comes from the caller's record with the same start time when there is
                // one; otherwise it comes from the local list.
                if(inputMap.size()==0 ||inputMap.get(importTime)==null){
                    iPl.setIconUrl(playlist.getIconUrl());
                }else {
                    iPl.setIconUrl(inputMap.get(importTime).getIconUrl());
                }
                iPl.setSongCount(playlist.getSongCount());
                // State codes: 2 while the start time is still among the pending imports, 4 when
                // finished with no songs, 1 when done with songs.
                if (importingMap.containsKey(iPl.getStartTime())) {
                    iPl.setImportState(2);
                } else if (iPl.getSongCount() == 0) {
                    iPl.setImportState(4);
                } else {
                    iPl.setImportState(1);
                }
            } else {
                // 可能工程被删除了
                iPl.setImportState(3);
            }

        }

        return data;
    }

    // ========== 事件分发 ==========

    public static void postPlaylistCountEvents(int type, int numfromMyCollect, int numfromMyCreate) {
        // Type 1 with no created lists, or type 2 with no collected lists, falls back to type 3.
        // The counts are always posted; a selection event with the fallback type follows only when
        // the type changed. For example, type 1 with 0 created posts the status event, then a
        // selection of 3.
        int factType = type;
        //显示保护导致的，当前类型为空时的满足条件的类型切换
        if (type == 1) {
            if (numfromMyCreate <= 0) {
                factType = 3;
            }
        } else if (type == 2) {
            if (numfromMyCollect <= 0) {
                factType = 3;
            }
        }
        EventBus.getDefault().post(new PlaylistStatus(false, numfromMyCollect, numfromMyCreate));
        if (factType != type) {
            EventBus.getDefault().post(new PlaylistSelection(factType, false, UserPrefs.getUserId()));
        }
    }

    // ========== Filter ==========

    public static void filterPlaylistByType(int type, ArrayList<Playlist> filterData, Playlist itemData) {
        // Appends itemData by its collected flag: type 2 keeps collected items, type 1 keeps the
        // rest, and any other type keeps every item.
        if (type == 2) {//收藏
            if (itemData.isCollected()) {
                filterData.add(itemData);
            }
        } else if (type == 1) {//我创建
            if (!itemData.isCollected()) {
                filterData.add(itemData);
            }
        } else {//全部
            filterData.add(itemData);
        }
    }

    public static void fillDeleteIntent(Playlist plItem, Intent intent, String message, String secondLine,
                                        String secondText, boolean morePost, long currLikeType) {
        // For a posted built list, the delete message is rebuilt from the list name, adding the
        // like count through formatCountWanLarge when it is positive. Java passes these strings by
        // value, so the new message, secondLine and secondText reach only the intent extras, not
        // the caller.
        boolean shownPostRole = morePost;
        if (plItem.getListType() == 0 && plItem.getPostState() > 0) {
            if (currLikeType > 0) {
                message = KGCommonApplication.getContext().getResources().getString(
                                com.zaltatro.common.R.string.kg_delete_succ_post_playlist_1,
                                plItem.getListName(),
                                formatCountWanLarge(currLikeType));
            } else {
                message = KGCommonApplication.getContext().getResources().getString(
                                com.zaltatro.common.R.string.kg_delete_succ_post_playlist_2,
                                plItem.getListName());
            }
            secondLine = KGCommonApplication.getContext().getResources().getString(
                    com.zaltatro.common.R.string.kg_delete_post_playlist_line);
            // secondText is the part of the message after the last occurrence of the list name.
            // For example, a message "A list B" with name "list" gives " B".
            secondText = message.substring(message.lastIndexOf(plItem.getListName()) + plItem.getListName().length(),
                    message.length());
            shownPostRole = true;
        }
        intent.putExtra("show_more_text", shownPostRole);
        intent.putExtra(PopupMenuFactory.EXTRA_DELETE_KIND,
                plItem.getListSource() == 2 ? ""
                        : "");
        intent.putExtra("delete_from_type", 1);
        Bundle extras = new Bundle();
        // The extras bundle is added only when the post role is shown, either by the rule above or
        // by morePost. message and secondText must be non-null here for replace.
        if (shownPostRole) {
            extras.putInt("second_text_gravity", 1);
            extras.putInt("second_text_color", SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            extras.putString("more_text_first_line", message.replace(secondText, ""));
            extras.putString("more_text_second_line", secondLine);
            extras.putString("more_text_span_text", secondText);
            intent.putExtras(extras);
        }
    }

    public static void addTopMenuItem(Menu menu, Playlist pl, boolean isOp) {
        // Adds the pin-to-top item unless the list is an unnamed built list or isOp is set.
        if (!isUnnamedOwned(pl) && !isUnnamedPlaylist(pl) && !isOp) {
            menu.add(0, com.zaltatro.common.R.id.pop_rightmenu_top, 0,
                    com.zaltatro.common.R.string.pop_rightmenu_top).setIcon(
                    com.zaltatro.common.R.drawable.svg_kg_common_ic_top);
        }
    }

    public static void showAutoSortDialog(Context context, boolean hasDeclaredAuto, final DialogClickListener listener){
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage("");
        dialog.getmText().setLineSpacing(0, 0.9f);
        final String ft;
        // The title depends on whether auto sort has already been granted.
        if (hasDeclaredAuto) {
            ft = "";
            dialog.setTitle("已授权自动调序");
            dialog.setPositiveHint("");
            dialog.setNegativeHint("");
        } else {
            ft = "";
            dialog.setTitle("授权自动调序");
            dialog.setPositiveHint("");
            dialog.setNegativeHint("");
        }

        // The show trace fires before the listener is set, whether or not the dialog is then
        // dismissed.
        StatisticsReporter.submit(new EasyTraceTask(EasyTraceKeys.AUTO_SORT_DIALOG_SHOW).setFt(ft));
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Each click trace carries the button's hint text, read before calling back.
                // Negative dismisses first; positive does not dismiss here.
                String txt = dialog.getPositiveHint().toString();
                StatisticsReporter.submit(new EasyTraceTask(EasyTraceKeys.AUTO_SORT_DIALOG_CLICK).setFt(ft)
                        .setSvar1(txt));
                listener.onPositiveClick();
            }

            @Override
            public void onOptionClick(DialogOption option) {
                listener.onOptionClick(option);
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
                String txt = dialog.getNegativeHint().toString();
                StatisticsReporter.submit(new EasyTraceTask(EasyTraceKeys.AUTO_SORT_DIALOG_CLICK).setFt(ft)
                        .setSvar1(txt));
                listener.onNegativeClick();
            }
        });
        dialog.showDialog();
    }

    public static void checkAndSubmitPlaylist(final DelegateFragment fragment, final String fromSource, final Playlist playlist,
                                           final boolean useCloudList, final Bundle bundle) {
        // Later steps reach the fragment through this weak reference, so the async work does not
        // keep it alive.
        final WeakReference<DelegateFragment> fragmentRef = new WeakReference<>(fragment);
        if (fragmentRef.get() != null && fragmentRef.get().isAlive()) {
            // Same 15-song rule as startPostEdit, checked before any network or database work.
            if (playlist.getPostState() == 0 && playlist.getSongCount() < 15) {
                fragmentRef.get().showFailToast("不够15首歌曲无法投稿");
                return;
            }
            if (!DisplayUtils.checkNetworkWithToast(fragmentRef.get().getActivity())) {
                return;
            }
            fragmentRef.get().showLoadingDialog();
            final int listId = playlist.getListId();
            rx.Observable.just(Integer.valueOf(listId))
                    .subscribeOn(Schedulers.io())
                    .map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return loadPlaylistSongs((Integer)o);
                        }

                        public List<CloudMusicItem> loadPlaylistSongs(Integer listId) {
                            List<CloudMusicItem> cloudMusicItems = PlaylistSongDao.querySongs(listId.intValue(),
                                    fragmentRef.get().getSourcePath());
                            if (!CollectionUtils.isEmpty(cloudMusicItems)) {
                                showFirstGuideIfNeeded(fragmentRef.get(), bundle, new BundleCallback() {
                                    @Override
                                    public void onBundle(Bundle bundle) {
                                        // useCloudList picks startPostEditOrCloudList, which can
                                        // open the song list page for short lists; otherwise
                                        // startPostEdit runs.
                                        if (useCloudList) {
                                            startPostEditOrCloudList(fragmentRef.get(), playlist, bundle);
                                        } else {
                                            startPostEdit(fragmentRef.get(), playlist, bundle);
                                        }
                                    }
                                });
                                return null;
                            }
                            List<KGMusic> list = new ArrayList<KGMusic>(cloudMusicItems.size());
                            for (CloudMusicItem item : cloudMusicItems) {
                                KGMusic song = item.getMusic();
                                KGMusicForUI forUI = new KGMusicForUI(song);
                                forUI.setAudioId(song.getAudioId());
                                list.add(forUI);
                            }
                            FeesManager.getInstance().createRequest(list)
                                    .setListener(new FeeCallbacks.ResultListener() {
                                        @Override
                                        public void onFeesResolved(List<FeeCheckInfo> list) {
                                            CopyrightSongHelper.processCopyrightMusic(list, playlist.getListId(),
                                                    new CopyrightSongHelper.CopyrightCallback() {
                                                        @Override
                                                        public void onCopyrightResult(List<KGMusic> noCopyLists, int albumId,
                                                                                      int ivarr2, int svar1) {
                                                            // The fragment is read again after the async fee
                                                            // step, and the work stops if it or its activity is
                                                            // gone.
                                                            final DelegateFragment fragment = fragmentRef.get();
                                                            if (fragment == null || fragment.getContext() == null) {
                                                                return;
                                                            }
                                                            AbsBaseActivity activity = fragment.getContext();
                                                            if (activity == null) {
                                                                return;
                                                            }
                                                            List<Long> audioIds = new ArrayList<Long>(noCopyLists.size());
                                                            int playlistPostTips = Math.max(ConfigManager.getInstance()
                                                                    .getInt(AppConstants.POST_NO_COPYRIGHT_LIMIT, 0), 0);
                                                            if (noCopyLists.size() > playlistPostTips) {
                                                                for (KGMusic music : noCopyLists) {
                                                                    audioIds.add(music.getAudioId());
                                                                }
                                                                final List<CloudMusicItem> items = new ArrayList<CloudMusicItem>();
                                                                for (CloudMusicItem item : PlaylistSongDao.querySongs(listId, "")) {
                                                                    if (item.getMusic() != null && audioIds.contains(item.getMusic().getAudioId())) {
                                                                        items.add(item);
                                                                    }
                                                                }
                                                                if (DebugLog.DEBUG) DebugLog.log("", "size3： " + items.size());
                                                                // Only the option row acts: it opens the replace
                                                                // screen with those songs. Positive and negative
                                                                // clicks do nothing more.
                                                                showNoCopyrightDialog(activity, items, new DialogClickListener() {
                                                                    @Override
                                                                    public void onOptionClick(DialogOption option) {
                                                                        openReplaceMusicList(fragment, fromSource, listId, (ArrayList<CloudMusicItem>) items, playlist);
                                                                    }

                                                                    @Override
                                                                    public void onNegativeClick() {
                                                                    }

                                                                    @Override
                                                                    public void onPositiveClick() {
                                                                    }
                                                                });
                                                            } else {
                                                                // Within the limit, the guide check runs and then
                                                                // the same editor choice as above.
                                                                showFirstGuideIfNeeded(fragment, bundle, new BundleCallback() {
                                                                    @Override
                                                                    public void onBundle(Bundle bundle) {
                                                                        if (useCloudList) {
                                                                            startPostEditOrCloudList(fragment, playlist, bundle);
                                                                        } else {
                                                                            startPostEdit(fragment, playlist, bundle);
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }

                                                        @Override
                                                        public void onCopyrightChecked(int agentId, List<KGMusicForUI> musicList, int resultCode, HashMap<Long, List<KGMusicForUI>> allMusic) {
                                                        }
                                                    }, false);
                                        }
                                    }).start();
                            return null;
                        }
                    })
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            // Runs when map returns. No observeOn is set, so this runs on the IO
                            // thread.
                            fragmentRef.get().dismissProgressDialog();
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onLoadError((Throwable)o);
                        }

                        public void onLoadError(Throwable error) {
                            // Errors thrown in map end here and only dismiss the dialog; no
                            // message is shown.
                            fragmentRef.get().dismissProgressDialog();
                        }
                    });
        }
    }

    public static void showNoCopyrightDialog(Context activity, List<CloudMusicItem> items, DialogClickListener listener) {
        // Button mode 0 with a separate option row carrying the view text.
        final MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle("");
        dialog.setMessage("");
        dialog.setPositiveHint("查看无版权歌曲");
        dialog.setNegativeHint("");
        dialog.addOptionRow("查看无版权歌曲");
        dialog.setButtonMode(0);
        // Negative dismisses before passing the click on; positive and option clicks are passed on
        // without this listener dismissing.
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                listener.onPositiveClick();
            }

            @Override
            public void onOptionClick(DialogOption option) {
                listener.onOptionClick(option);
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
                listener.onNegativeClick();
            }
        });
        dialog.show();
    }

    public static void showFirstGuideIfNeeded(final DelegateFragment fragment, final Bundle bundle, final BundleCallback callback) {
        final WeakReference<DelegateFragment> fragmentRef = new WeakReference<>(fragment);
        // The URL is read once on the calling thread and reused by both stages.
        final String guideUrl = ConfigManager.getInstance().getString(AppConstants.POST_FIRST_GUIDE_URL);
        rx.Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return shouldShowFirstGuide(o);
                    }

                    public Boolean shouldShowFirstGuide(Object object) {
                        // The guide is due only when all of these hold: a user is logged in, the
                        // per-user key is still true (its default), a guide URL is configured, and
                        // queryPlaylistsByType(2) returns at least one list.
                        if (!UserPrefs.isLogin()) {
                            return false;
                        }
                        if (!CloudPlaylistPrefs.getInstance().readBoolean(
                                "key_post_playlist_first_guide_" + UserPrefs.getUserId(), true)) {
                            return false;
                        }
                        if (TextUtils.isEmpty(guideUrl)) {
                            return false;
                        }
                        return !CollectionUtils.isEmpty(KGPlayListDao.queryPlaylistsByType(2));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onGuideChecked((Boolean) o);
                    }

                    public void onGuideChecked(Boolean showGuide) {
                        // Nothing happens, not even the callback, when the fragment is gone or no
                        // longer alive.
                        if (fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                            Bundle resultBundle = bundle;
                            // The URL is added only when a dialog can be shown. The key is cleared
                            // at that moment, before the guide page opens, so it is not offered
                            // again.
                            if (showGuide && DisplayUtils.canShowDialog(fragmentRef.get().getContext())) {
                                if (resultBundle == null) {
                                    resultBundle = new Bundle();
                                }
                                resultBundle.putString("post_first_guide_url", guideUrl);
                                CloudPlaylistPrefs.getInstance().writeBoolean(
                                        "key_post_playlist_first_guide_" + UserPrefs.getUserId(), false);
                                // Posts PlayerBarEvent(false) together with marking the guide as
                                // shown.
                                EventBus.getDefault().post(new PlayerBarEvent(false));
                            }
                            // The callback gets the bundle in both cases, and it is null when the
                            // caller passed null and no guide was added.
                            callback.onBundle(resultBundle);
                        }
                    }
                });
    }

    public static void handleFirstGuideUrl(DelegateFragment deleCurFrag, Bundle bundle) {
        // A null bundle returns at once.
        if (bundle == null) {
            return;
        }
        // Reads the URL that showFirstGuideIfNeeded put in the bundle. The open trace, with ivarr2
        // "1", is sent only when a URL was present; bindGuideIcon sends "0" for its icon click.
        String guideUrl = bundle.getString("post_first_guide_url", "");
        openFirstGuideWebPage(deleCurFrag, guideUrl);
        if (!TextUtils.isEmpty(guideUrl)) {
            String src = bundle.getString("post_first_guide_url_fo",
                    deleCurFrag.getSourcePath());
            StatisticsReporter.submit(new EasyTraceTask(
                    EasyTraceKeys.POST_GUIDE_OPEN).setIvarr2("1").setFo(src));
        }
    }

    public static void openFirstGuideWebPage(DelegateFragment fragment, String url) {
        // An empty or null URL does nothing. The page opens without menus or playing bar, and back
        // navigation inside the page is enabled.
        if (!TextUtils.isEmpty(url)) {
            Bundle rnBundle = new Bundle();
            rnBundle.putString("web_url", url);
            rnBundle.putBoolean("viewpager_framework_delegate_open_two_fragment", true);
            rnBundle.putBoolean("felxo_fragment_has_menu", false);
            rnBundle.putBoolean("felxo_fragment_has_playing_bar", false);
            rnBundle.putBoolean("can_back_web", true);
            rnBundle.putBoolean("felxo_fragment_has_title_menu", false);
            fragment.startFragment(KGFelxoWebFragment.class, rnBundle);
        }
    }

    public static void bindGuideIcon(final DelegateFragment fragment, ImageView icon) {
        final String guideUrl = ConfigManager.getInstance().getString(AppConstants.POST_FIRST_GUIDE_URL);
        Drawable iconDrawable = fragment.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.fie);
        // Dark and image themes tint the icon with -1, the ARGB int for white, at 0.6. Other
        // themes use the widget color.
        if (SkinUtils.isDarkTheme() || SkinUtils.isImageTheme()) {
            icon.setColorFilter(SkinManager2.getInstance().getColorFilter(-1, 0.6f));
        } else {
            icon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
        }
        icon.setImageDrawable(iconDrawable);
        // Hidden when no guide URL is configured. The URL is read at bind time, so a config change
        // needs a rebind to show.
        icon.setVisibility(TextUtils.isEmpty(guideUrl) ? View.GONE : View.VISIBLE);
        icon.setOnClickListener(new View.OnClickListener() {
            public void onGuideClick(View v) {
                if (DisplayUtils.checkNetworkWithToast(fragment.getContext())) {
                    openFirstGuideWebPage(fragment, guideUrl);
                    // fragment.getArguments() must be non-null at click time. The source falls
                    // back to the fragment's source path.
                    String src = fragment.getArguments().getString(
                            "post_first_guide_url_fo", fragment.getSourcePath());
                    StatisticsReporter.submit(new EasyTraceTask(
                            EasyTraceKeys.POST_GUIDE_OPEN).setIvarr2("0").setFo(src));
                }
            }

            @Override
            public void onClick(View v) {
                // Any error from click tracking is swallowed, so the guide still opens.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onGuideClick(v);
            }
        });
    }

    public static rx.Observable<Boolean> hasImportablePlaylists() {
        return rx.Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return hasImportable(o);
                    }

                    public Boolean hasImportable(Object object) {
                        // Same list query as the last guide condition, run on an IO thread. No
                        // observeOn is set, so subscribers get the result on that thread unless
                        // they add one.
                        return !CollectionUtils.isEmpty(KGPlayListDao.queryPlaylistsByType(2));
                    }
                });
    }

    public static void reportGuideClick(String url){
        // Submits a guide report trace with the URL as its fo field.
        StatisticsReporter.submit(new EasyTraceTask(EasyTraceKeys.POST_GUIDE_REPORT)
                .setFo(url));
    }

    public static void inflatePlaylistLayout(LayoutInflater inflater, View viewRoot){
        FrameLayout stubGuideView = (FrameLayout) viewRoot.findViewById(com.zaltatro.android.remix.R.id.zp);
        // Inflating against the frame with attachToRoot false gives the view FrameLayout params
        // without adding it. The frame is then cleared, so repeated calls leave exactly one copy.
        View guideView = inflater.inflate(com.zaltatro.android.remix.R.layout.c95, stubGuideView, false);
        stubGuideView.removeAllViews();
        stubGuideView.addView(guideView);
    }

    public static void openPlaylistWebPage(DelegateFragment fragment, int webUrl, String frompage){
        Bundle bundle = new Bundle();
        bundle.putString("web_url", (webUrl != 0
                ? ""
                + webUrl
                : ""));
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        // Appending "" turns a null source path into "null" text instead of a null value.
        bundle.putString("source_path", fragment.getSourcePath() + "");
        // This writes into the calling fragment's own arguments, not into the web page's bundle.
        fragment.getArguments().putString("key_custom_identifier", "");
        fragment.getArguments().putBoolean("key_identifier_append_title", false);
        fragment.startFragment(KGFelxoWebFragment.class, bundle);
        // The trace's source is the fragment's source path with frompage appended.
        StatisticsReporter.submit(new EasyTraceTask(EasyTraceKeys.PLAYLIST_WEB_OPEN).setFo(
                fragment.getSourcePath() + frompage));
    }

    /** The path that the post page was last opened from, for its reports. */
    private static String postSourcePath = "";

    public static void setSourcePath(String sourcePath) {
        // null is stored as the empty string, so readers never see null.
        postSourcePath = sourcePath == null ? "" : sourcePath;
    }

    /** Shows the play count of the list, or hides the view when it has none. */
    public static void bindPlayCount(Playlist pl, TextView tvCount) {
        if (pl == null || tvCount == null) {
            return;
        }
        // Zero or negative counts hide the view; positive ones are shown through formatCountWan's
        // rounding.
        if (pl.getPlayCount() > 0) {
            tvCount.setText(formatCountWan(pl.getPlayCount()));
            tvCount.setVisibility(View.VISIBLE);
        } else {
            tvCount.setVisibility(View.GONE);
        }
    }

    /** Shows the list's introduction, or hides the view when it has none. */
    public static void bindDescText(Playlist pl, TextView tvDesc) {
        if (pl == null || tvDesc == null) {
            return;
        }
        String intro = pl.getIntro();
        // The text is set even when empty, so an intro from an earlier bind does not remain.
        tvDesc.setText(intro);
        tvDesc.setVisibility(TextUtils.isEmpty(intro) ? View.GONE : View.VISIBLE);
    }

    /** A self-built list named as another user's liked list ("...喜欢的音乐"), shown with the liked-list cover. */
    public static boolean isLikeStyle(Playlist pl) {
        // A null name is excluded before endsWith. Only the name's ending is tested, so any built
        // list whose name ends with that text matches.
        return pl != null && pl.getListType() == 0 && pl.getListName() != null
                && pl.getListName().endsWith("喜欢的音乐");
    }

    /** The liked lists, whose cover is always the liked-list icon. */
    public static boolean hasFixedCover(Playlist pl) {
        // isLikeStyle is checked only when the DAO does not report the list as the user's liked
        // list.
        return KGPlayListDao.isMyFavorite(pl) || isLikeStyle(pl);
    }

    /** The default collect list, whose cover is the bundled default icon. */
    public static boolean hasBuiltInCover(Playlist pl) {
        // Decided by the DAO alone.
        return KGPlayListDao.isDefaultFavorite(pl);
    }

    /** Lists whose cover is not loaded from the network. */
    public static boolean isSpecialList(Playlist pl) {
        // True when either cover test holds.
        return hasFixedCover(pl) || hasBuiltInCover(pl);
    }

    /** Whether others may collect the list: not private, removed or taken offline. */
    public static boolean isCollectable(Playlist pl) {
        // A null playlist gives false. Offline goes through isOfflinePlaylist, so with the
        // hide-offline config on, offline lists count as collectable.
        return pl != null && !pl.isPrivate() && !pl.isRemoved() && pl.getRemovedState() <= 0
                && !isOfflinePlaylist(pl);
    }

    /** Whether the opened list is one the user collected (list type 1) rather than built. */
    public static boolean isCollectedPlaylist(int type, String pname) {
        // An empty or null name gives false even for type 1.
        return type == 1 && !TextUtils.isEmpty(pname);
    }

    /** The list loaded and shows its songs: ends and sends the load measure. */
    public static void finishLoad(LoadTracker tracker) {
        // A null tracker is skipped. end runs before report, so the reported span stops at this
        // call.
        if (tracker == null) {
            return;
        }
        tracker.end();
        tracker.report();
    }

    /** Reports that a list page opened with its songs. */
    public static void reportOpenList(String sourceKey, String sourcePath, int songCount, int position) {
        // An empty source key is sent as empty text, the song count as text, and a negative
        // position as an empty value.
        StatisticsReporter.submit(new EasyTraceTask(EasyTraceKeys.PLAYLIST_OPEN)
                .setFo(sourcePath)
                .setSvar1(TextUtils.isEmpty(sourceKey) ? "" : sourceKey)
                .setSvar2(String.valueOf(songCount))
                .setIvar1(position > -1 ? String.valueOf(position) : ""));
    }

    /** Emits whether the user has not posted a list yet (the first-post guide is still due). */
    public static rx.Observable<Boolean> observeFirstPost() {
        // Reads the same per-user key that showFirstGuideIfNeeded clears once it adds the guide
        // URL, so after that this emits false. The key defaults to true, so a logged-in user with
        // no stored value gets true; logged-out users get false. The read runs on IO and the
        // result is delivered on the main thread.
        return rx.Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return UserPrefs.isLogin() && CloudPlaylistPrefs.getInstance().readBoolean(
                                "key_post_playlist_first_guide_" + UserPrefs.getUserId(), true);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    // ========== Callback Interfaces ==========

    public interface TripleValueCallback {
        /**
         * Handed to the TrackPickDialog constructor by showSplitDialog.
         */
        void onSelected(int type, boolean layoutType, long playlistId);
    }

    public interface BundleCallback {
        /**
         * Called on the main thread by showFirstGuideIfNeeded, only while the fragment is alive.
         * The bundle may be null.
         */
        void onBundle(Bundle bundle);
    }

    public interface VoidCallback {
        void onDone();
    }

    /** The same for a list on a user's page: a yes takes it out of the collection and off the page's adapter. */
    public static void handleInvalidPlaylistClick(final AbsBaseActivity activity, final Playlist pl,
            final com.zaltatro.android.userCenter.guestpage.GuestPlaylistAdapter2 adapter, final long pageKey, final String sourcePath) {
        // Same flow as the recycler-adapter version, except that removePlaylist is called without
        // a separate notifyDataSetChanged here.
        showOfflineDialog(activity, pl, new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                ThreadUtils.runOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean removed = CloudPlaylistManager.getInstance().removeFavPlaylist(activity,
                                Initiator.create(pageKey, sourcePath), pl.getListId(), "删除成功", "删除失败");
                        if (removed && adapter != null) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.removePlaylist(pl);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }
}
