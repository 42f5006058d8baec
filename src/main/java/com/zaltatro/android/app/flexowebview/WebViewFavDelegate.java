/*
 * Connects a web page's collect buttons to the local and cloud favorites for albums and song
 * sheets. The page passes JSON params to queryAlbumFavStatus or queryPlaylistFavStatus: type 1
 * asks whether the item is already favorited, and type 2 toggles it through favoriteAlbum or
 * favoritePlaylist. Toggling off removes the matched local list on the calling thread. Toggling on
 * fetches every song page on a background executor and posts the upload to the UI thread. Results
 * reach the page through a loaded JavaScript call, with status 1 for success and 2 for failure.
 * The constructor registers a local broadcast receiver, and release unregisters it.
 */
package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.bills.classfication.fetch.SpecialSongFetcher;
import com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialPlaylistInfo;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.web.WebViewBridge;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.ui.MusicFeesDelegate;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.xiaomi.push.cr;
import com.xiaomi.push.mpcd.receivers.BroadcastActionsReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网页歌单的收藏与取消收藏的操作
 */

public class WebViewFavDelegate {
    
    /**
     * Target of the JavaScript callbacks; when it is null, every notify call does nothing.
     */
    private WebViewBridge webView;
    /**
     * Supplies the activity, context, page key, source path and strings; the favorite paths use it
     * without a null check.
     */
    private DelegateFragment fragment;
    /**
     * Null until registerReceiver runs, and set back to null on unregister, so each of the two
     * calls acts at most once per registration.
     */
    private BroadcastActionsReceiver receiver;

    /**
     * Registers the receiver right away, so each instance needs a matching release.
     */
    WebViewFavDelegate(WebViewBridge webView, DelegateFragment fragment) {
        this.webView = webView;
        this.fragment = fragment;
        registerReceiver();
    }

    /**
     * Reads the album fields from the nested "data" object and count and type from the outer
     * object. getInt and getString throw on a missing key, so any missing required key or
     * malformed JSON returns null.
     */
    private AlbumInfo parseAlbumInfo(String params) {
        try {
            AlbumInfo entity = new AlbumInfo();
            JSONObject outerObj = new JSONObject(params);
            JSONObject dataObj = outerObj.getJSONObject("data");
            entity.authorId = dataObj.getInt("author_id");
            entity.albumId = dataObj.getInt("album_id");
            entity.authorName = dataObj.getString("author_name");
            entity.albumName = dataObj.getString("album_name");
            entity.intro = dataObj.getString("intro");
            entity.count = outerObj.getInt("count");
            entity.type = outerObj.getInt("type");
            return entity;
        } catch (Exception e) {
            if (DebugLog.DEBUG) DebugLog.logException(e);
            return null;
        }
    }

    /**
     * Unlike parseAlbumInfo, this returns a non-null object even when parsing fails. Fields set
     * before the exception stay, so playlist is null if the failure came before the playlist was
     * attached.
     */
    private FavPlaylistInfo parsePlaylistInfo(String params) {
        FavPlaylistInfo playlistInfo = null;
        try {
            playlistInfo = new FavPlaylistInfo();
            JSONObject outerObj = new JSONObject(params);
            JSONObject dataObj = outerObj.getJSONObject("data");
            Playlist playlist = new Playlist();
            playlist.setOname(dataObj.optString("user_name"));
            playlist.setIntro(dataObj.optString("intro"));
            playlist.setIconUrl(dataObj.optString("flexible_cover"));
            // sync defaults to 0 when absent, which picks collection_id as the origin id; any
            // other value picks cloudlist_id.
            if (dataObj.optInt("sync",0) == 0) {
                playlist.setOriginId(dataObj.getInt("collection_id"));
            } else {
                playlist.setOriginId(dataObj.getInt("cloudlist_id"));
            }
            playlist.setObjectId(dataObj.getLong("user_id"));
            playlist.setRank(dataObj.optInt("user_type"));
            playlist.setLastAct(dataObj.optInt("is_selected"));
            playlist.setUserAvatar(dataObj.optString("user_avatar"));
            playlist.setListName(dataObj.optString("collection_name"));
            // The collection id goes into the favorite-count field; findFavPlaylistId and
            // favoritePlaylist read it back as the fixed id, special id, server list id and list
            // id.
            playlist.setFavoriteCount(dataObj.getInt("collection_id"));
            playlist.setPrivacy(dataObj.optInt("ugc_talent_review", -1));
            playlist.setUserName(dataObj.getString("publish_date"));
            playlist.setSyncFlag(dataObj.optInt("is_publish"));
            if (dataObj.has("tags")) {
                Object tagsObj = dataObj.opt("tags");
                // The instanceof check guards the cast: a tags value that is not a JSON array
                // leaves global entries unset, and so does an empty array, through the count
                // check.
                if (tagsObj != null && !TextUtils.isEmpty(tagsObj.toString()) && tagsObj instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) tagsObj;
                    int tagsCount = jsonArray.length();
                    if (tagsCount > 0) {
                        ArrayList<Playlist.GlobalEntry> entryList = new ArrayList<Playlist.GlobalEntry>();
                        for (int i = 0; i < tagsCount; i++) {
                            // getJSONObject throws for an element that is not an object, which
                            // aborts the whole parse into the catch.
                            JSONObject tagJson = jsonArray.getJSONObject(i);
                            if (tagJson != null) {
                                Playlist.GlobalEntry entry = new Playlist.GlobalEntry();
                                entry.setName(tagJson.getString("tag_name"));
                                entry.setIndex(tagJson.getInt("tag_id"));
                                entryList.add(entry);
                            }
                        }
                        playlist.setGlobalEntries(entryList);
                    }
                }
            }
            MusicFeeUtils.applySpecialTag(dataObj, playlist);
            playlistInfo.playlist = playlist;
            // getInt throws here when sync is missing, even though the earlier optInt defaulted
            // it. The object then keeps its playlist with sync and type at 0, and type 0 matches
            // neither branch of queryPlaylistFavStatus.
            playlistInfo.sync = dataObj.getInt("sync");
            playlistInfo.type = outerObj.getInt("type");
        } catch (Exception e) {
            if (DebugLog.DEBUG) DebugLog.logException(e);
        }
        return playlistInfo;
    }

    /**
     * Sends the status to the page's collectAlbumSheet function by loading a javascript: URL with
     * a JSON argument, for example {"status":1}. JSON errors are swallowed.
     */
    private void notifyAlbumCollectStatus(int status) {
        if (webView != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("status", status);
                webView.loadUrl("javascript:KgWebMobileCall.collectAlbumSheet(" + obj.toString() + ")");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as notifyAlbumCollectStatus, but calls the page's collectSongSheet function.
     */
    private void notifySongSheetCollectStatus(int status) {
        if (webView != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("status", status);
                webView.loadUrl("javascript:KgWebMobileCall.collectSongSheet(" + obj.toString() + ")");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Finds the local list id stored for this album id with kind 2 and returns that playlist's
     * list id, or 0 when none matches. Callers treat a value above 0 as already favorited.
     */
    private int getFavPlaylistCount(int albumId) {
        long listId = KGPlayListDao.queryPlaylistId(albumId, 2);
        Playlist playlist = KGPlayListDao.getPlaylistById(listId);
        return playlist != null ? playlist.getListId() : 0;
    }

    /**
     * For sync 0, the lookup goes by the fixed id taken from the collection id. Otherwise it goes
     * by user id, origin id, kind 2 and source.
     */
    private int findFavPlaylistId(Playlist playlist, int sync) {
        int favPlayListId;
        if (sync == 0) {
            favPlayListId = KGPlayListDao.findPlaylistIdByFixedId(playlist.getFavoriteCount());
        } else {
            favPlayListId = KGPlayListDao.findPlaylistId(playlist.getObjectId(), playlist.getOriginId(), 2, playlist.getSource());
        }
        // A 0 from either lookup retries by fixed id; if that throws, it is logged and 0 is
        // returned.
        if (favPlayListId == 0) {
            try {
                favPlayListId = KGPlayListDao.findPlaylistIdByFixedId(playlist.getFavoriteCount());
            } catch (Exception e2) {
                DebugLog.logException(e2);
            }
        }
        return favPlayListId;
    }

    /**
     * Returns "" on a parse failure, on a JSON error, for type 2 and for any other type. For type
     * 1, an album with a matching local list gives {"status":1}, and one with no local list gives
     * {"status":2}.
     */
    public String queryAlbumFavStatus(String params) {
        AlbumInfo entity = parseAlbumInfo(params);
        String str = "";
        if (entity == null) {
            if (DebugLog.DEBUG) DebugLog.log("WebViewFavDelegate", "alreadyFavorite entity is null");
            return str;
        }
        if (entity.type == 1) {
            try {
                JSONObject json = new JSONObject();
                json.put("status", getFavPlaylistCount(entity.albumId) > 0 ? 1 : 2);
                str = json.toString();
            } catch (Exception e) {
                if (DebugLog.DEBUG) DebugLog.logException(e);
            }
            if (DebugLog.DEBUG) DebugLog.log("WebViewFavDelegate", "queryFavStatu str:" + str);
        } else if (entity.type ==2) {
            // The toggle result reaches the page through the collectAlbumSheet callback, not
            // through the return value.
            favoriteAlbum(entity);
        }
        return str;
    }

    /**
     * Same contract as queryAlbumFavStatus, but it matches the list through findFavPlaylistId.
     */
    public String queryPlaylistFavStatus(String params) {
        FavPlaylistInfo entity = parsePlaylistInfo(params);
        String str = "";
        // The playlist check catches a parse that failed before the playlist was attached.
        if (entity == null || entity.playlist == null) {
            if (DebugLog.DEBUG) DebugLog.log("WebViewFavDelegate", "alreadyFavorite entity is null");
            return str;
        }
        if (entity.type == 1) {
            try {
                JSONObject json = new JSONObject();
                if (findFavPlaylistId(entity.playlist, entity.sync) > 0) {
                    json.put("status", 1);
                } else {
                    json.put("status", 2);
                }
                str = json.toString();
            } catch (Exception e) {
                if (DebugLog.DEBUG) DebugLog.logException(e);
            }
            if (DebugLog.DEBUG) DebugLog.log("WebViewFavDelegate", "queryFavStatu str:" + str);
        } else if (entity.type == 2) {
            favoritePlaylist(entity);
        }
        return str;
    }

    /**
     * A null info, no valid user or no network reports 2 at once. A positive local id means the
     * album is already favorited, so it is removed on the calling thread and 1 or 2 follows from
     * deletePlaylistFromFav; otherwise the album's songs are fetched and uploaded.
     */
    public void favoriteAlbum(final AlbumInfo albumInfo) {
        if (albumInfo == null || !UserPrefs.hasValidUser() || !DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            if (DebugLog.DEBUG) DebugLog.log("WebViewFavDelegate", "allFavorite data error");
            notifyAlbumCollectStatus(2);
            return;
        }
        int favPlayListId = getFavPlaylistCount(albumInfo.albumId);
        if (DebugLog.DEBUG) DebugLog.log("WebViewFavDelegate", "allFavorite favPlayListId:" + favPlayListId);
        if (favPlayListId > 0) {
            Initiator initiator = Initiator.fromPageKey(fragment.getPageKey());
            // The trace uses the album's song count taken from the params.
            CloudFavTraceModel traceModel = CloudFavTraceModel.create("收藏歌单", fragment.getSourcePath(), "专辑",
                    DownloadTraceTypes.EasyTraceSourceType.ALl, albumInfo.count, "专辑封面");
            boolean isSuccess = CloudPlaylistManager.getInstance().deletePlaylistFromFav(fragment.getContext(), initiator,
                    favPlayListId,
                    fragment.getString(R.string.kg_tip_unfoucusplaylist_success),
                    fragment.getString(R.string.kg_tip_unfoucusplaylist_fail),
                    traceModel);
            if (isSuccess) {
                notifyAlbumCollectStatus(1);
            } else {
                notifyAlbumCollectStatus(2);
            }
        } else {
            // Fetching runs on the background executor and reads the fragment from that thread.
            BackgroundExecutor.getDefault().execute(new Runnable() {
                @Override
                public void run() {
                    SpecialSongFetcher songFetcher = new SpecialSongFetcher();
                    songFetcher.setAiRecommend(false);
                    ArrayList<KGSong> songList = null;
                    AlbumSongsResult fetchResult = null;
                    try {
                        // Requests the first page; the page number is the fourth argument.
                        fetchResult = songFetcher.fetchBills(1,
                                albumInfo.albumId, -1, 1, fragment.getSourcePath(), "4", true);
                        if (fetchResult != null && fetchResult.getSongs() != null && fetchResult.getSongs().size() > 0) {
                            int page = 1;
                            // Keeps requesting the next page and appending its songs until the
                            // collected songs reach the reported total, or a page comes back null
                            // or empty. For example, a total of 250 with 100 songs per page
                            // fetches pages 2 and 3, after which 250 is no longer below 250.
                            while (fetchResult.getSongs().size() < fetchResult.getTotal()) {
                                page++;
                                AlbumSongsResult tempResult = (new SpecialSongFetcher()).fetchBills(1,
                                        albumInfo.albumId, -1, page, fragment.getSourcePath(), "4", true);
                                if (tempResult == null || tempResult.getSongs() == null || tempResult.getSongs().size() == 0) {
                                    break;
                                } else {
                                    fetchResult.getSongs().addAll(tempResult.getSongs());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Pages appended before an exception are kept; whether to go on still
                        // depends on the first result's isSuccess.
                        DebugLog.logException(e);
                    }
                    // Songs are used only when the first result reports success, and they are
                    // gathered into a new list.
                    if (fetchResult != null && fetchResult.isSuccess()) {
                        songList = new ArrayList<KGSong>();
                        for (KGSong song : fetchResult.getSongs()) {
                            songList.add(song);
                        }
                    }
                    // A failed or empty fetch reports 2 to the page.
                    if (songList == null || songList.size() == 0) {
                        notifyAlbumCollectStatus(2);
                        return;
                    }
                    Activity activity = fragment.getActivity();
                    // If the activity is gone or finishing, the method ends without any callback
                    // to the page.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    final ArrayList<KGSong> favSongs = songList;
                    // The upload is posted to the UI thread. The activity is read again there and
                    // cast to AbsBaseActivity, which must hold or the cast throws.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Initiator initiator = Initiator.fromPageKey(fragment.getPageKey());
                            MusicFeesDelegate musicFeesDelegate = ((AbsBaseActivity) fragment.getActivity()).getMusicFeesDelegate();
                            CloudPlaylistManager.getInstance().uploadAlbum(initiator, albumInfo.authorName, albumInfo.authorId,
                                            albumInfo.albumName, albumInfo.albumId, albumInfo.intro,
                                            fragment.getContext(), favSongs, musicFeesDelegate,
                                    "专辑封面");
                        }
                    });
                }
            });
        }
    }

    /**
     * Same checks and toggle as favoriteAlbum, but it matches the list through findFavPlaylistId
     * and fetches songs through requestBills.
     */
    public void favoritePlaylist(final FavPlaylistInfo playlistInfo) {
        if (playlistInfo == null || playlistInfo.playlist == null || !UserPrefs.hasValidUser()
                || !DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            if (DebugLog.DEBUG) DebugLog.log("WebViewFavDelegate", "allFavorite data error");
            notifySongSheetCollectStatus(2);
            return;
        }
        int favPlayListId = findFavPlaylistId(playlistInfo.playlist, playlistInfo.sync);
        if (DebugLog.DEBUG) DebugLog.log("WebViewFavDelegate", "allFavorite favPlayListId:" + favPlayListId);
        if (favPlayListId > 0) {
            // Source 2 marks the list as an album, which picks the album labels for the trace.
            boolean isAlbum = playlistInfo.playlist.getSource() == 2;
            Initiator initiator = Initiator.fromPageKey(fragment.getPageKey());
            CloudFavTraceModel traceModel = CloudFavTraceModel.create("收藏歌单", fragment.getSourcePath(),
                    isAlbum ? "专辑" : "歌单", DownloadTraceTypes.EasyTraceSourceType.ALl, playlistInfo.name,
                    isAlbum ? "专辑封面" : "歌单封面");
            boolean isSuccess = CloudPlaylistManager.getInstance().deletePlaylistFromFav(fragment.getContext(), initiator,
                    favPlayListId,
                    fragment.getString(R.string.kg_tip_unfoucusplaylist_success),
                    fragment.getString(R.string.kg_tip_unfoucusplaylist_fail),
                    traceModel);
            if (isSuccess) {
                notifySongSheetCollectStatus(1);
            } else {
                notifySongSheetCollectStatus(2);
            }
        } else {
            BackgroundExecutor.getDefault().execute(new Runnable() {
                @Override
                public void run() {
                    // Describes the list for each request; its mode is set to the page number
                    // before every request.
                    SpecialPlaylistInfo special_playlistinfo = new SpecialPlaylistInfo();
                    special_playlistinfo.setSpecialId(playlistInfo.playlist.getFavoriteCount());
                    special_playlistinfo.setUserId(playlistInfo.playlist.getObjectId());
                    special_playlistinfo.setGlobalCollectionId(playlistInfo.playlist.getGlobalId());
                    special_playlistinfo.setType(playlistInfo.playlist.getListType());
                    special_playlistinfo.setCoverUrl(fragment.getSourcePath());

                    SpecialSongFetcher songFetcher = new SpecialSongFetcher();
                    songFetcher.setAiRecommend(false);
                    ArrayList<KGSong> songList = null;
                    AlbumSongsResult fetchResult = null;
                    try {
                        // Mode starts at page 1, and the loop below sets it to each later page.
                        special_playlistinfo.setMode(1);
                        fetchResult =
                                songFetcher.requestBills(0,
                                        playlistInfo.playlist.getFavoriteCount(), -1,
                                        1, fragment.getSourcePath(),
                                        "1", true, false, special_playlistinfo);
                        if (fetchResult != null && fetchResult.getSongs() != null && fetchResult.getSongs().size() > 0) {
                            int page = 1;
                            // Pages the same way as favoriteAlbum: it stops at the reported total
                            // or at the first null or empty page.
                            while (fetchResult.getSongs().size() < fetchResult.getTotal()) {
                                page++;
                                special_playlistinfo.setMode(page);
                                AlbumSongsResult tempResult = (new SpecialSongFetcher()).requestBills(0,
                                        playlistInfo.playlist.getFavoriteCount(), -1, page, fragment.getSourcePath(), "1",
                                        true, false, special_playlistinfo);
                                if (tempResult == null || tempResult.getSongs() == null || tempResult.getSongs().size() == 0) {
                                    break;
                                } else {
                                    fetchResult.getSongs().addAll(tempResult.getSongs());
                                }
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                    if (fetchResult != null && fetchResult.isSuccess()) {
                        songList = new ArrayList<KGSong>();
                        for (KGSong song : fetchResult.getSongs()) {
                            // Each song is added as a copy rather than the fetched instance.
                            songList.add(song.copy());
                        }
                    }
                    if (songList == null || songList.size() == 0) {
                        notifySongSheetCollectStatus(2);
                        return;
                    }
                    String mTags = playlistInfo.playlist.getTags();
                    // With no tags string, the tags are built by joining the global entry names
                    // with commas. For example, entries "pop" and "rock" give "pop,", and
                    // deleteCharAt then drops the trailing comma to leave "pop,rock".
                    if (TextUtils.isEmpty(mTags)) {
                        List<Playlist.GlobalEntry> globalEntries = playlistInfo.playlist.getGlobalEntries();
                        if (globalEntries != null && !globalEntries.isEmpty()) {
                            StringBuilder builder = new StringBuilder();
                            for (Playlist.GlobalEntry entry : globalEntries) {
                                builder.append(entry.getName()).append(",");
                            }
                            if (builder.length() > 0) {
                                builder.deleteCharAt(builder.length() - 1);
                            }
                            mTags = builder.toString();
                        }
                    }
                    String intro = playlistInfo.playlist.getIntro();
                    if (DebugLog.DEBUG) DebugLog.log("WebViewFavDelegate", "allFavorite tags:" + mTags + "--intro:" + intro);
                    // Builds the list to upload from the parsed playlist, using the collection id
                    // as its server list id and list id.
                    Playlist tempList = new Playlist();
                    tempList.setServerListId(playlistInfo.playlist.getFavoriteCount());
                    tempList.setListName(playlistInfo.playlist.getListName());
                    tempList.setOname(playlistInfo.playlist.getOname());
                    tempList.setListId(playlistInfo.playlist.getFavoriteCount());
                    tempList.setTags(mTags);
                    tempList.setIntro(intro);
                    // For sync 0, the list takes source type 3 and uses the collection id as
                    // origin id. Otherwise it copies the parsed user id and origin id.
                    if (playlistInfo.sync == 0) {
                        tempList.setSourceType(3);
                        tempList.setOriginId(playlistInfo.playlist.getFavoriteCount());
                    } else {
                        tempList.setObjectId(playlistInfo.playlist.getObjectId());
                        tempList.setOriginId(playlistInfo.playlist.getOriginId());
                    }
                    if (DebugLog.DEBUG) DebugLog.log("WebViewFavDelegate", "allFavorite tempList:" + tempList.toString());
                    // If the activity is gone or finishing, the method ends without any callback
                    // to the page.
                    Activity activity = fragment.getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    final ArrayList<KGSong> favSongs = songList;
                    // The upload runs on the UI thread and converts the songs with
                    // KGMusic.fromSongs, with the same AbsBaseActivity cast precondition.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Initiator initiator = Initiator.fromPageKey(fragment.getPageKey());
                            MusicFeesDelegate musicFeesDelegate = ((AbsBaseActivity) fragment.getActivity()).getMusicFeesDelegate();
                            CloudPlaylistManager.getInstance().uploadPlaylistSongs(initiator, tempList,
                                    fragment.getContext(), KGMusic.fromSongs(favSongs), musicFeesDelegate, "其他");
                        }
                    });
                }
            });
        }
    }

    /**
     * Filled by parseAlbumInfo; type 1 asks for the favorite status and type 2 toggles it.
     */
    private static class AlbumInfo {
        int count;
        int type;
        int albumId;
        int authorId;
        String authorName;
        String albumName;
        String intro;
    }

    /**
     * sync chooses which ids identify the list, and type has the same meaning as in AlbumInfo.
     */
    private static class FavPlaylistInfo {
        Playlist playlist;
        int name;
        int sync;
        int type;
    }

    /**
     * Unregisters the receiver; a second call does nothing because the field is already null.
     */
    public void release() {
        unregisterReceiver();
    }

    /**
     * Registers only when no receiver is held, listening for the two favorite actions through
     * local broadcasts.
     */
    private void registerReceiver() {
        if (receiver == null) {
            receiver = new FavStatusReceiver(null);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zaltatro.android.add_net_fav_success");
            intentFilter.addAction("com.zaltatro.android.cloud_music_saved");
            BroadcastHelper.registerLocalReceiver(receiver, intentFilter);
        }

    }

    private void unregisterReceiver() {
        if (receiver != null) {
            BroadcastHelper.unregisterLocalReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Built with a null push handler, and it runs the superclass handling before its own.
     */
    private class FavStatusReceiver extends BroadcastActionsReceiver {

        public FavStatusReceiver(cr pushHandler) {
            super(pushHandler);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // Either action reports status 1 to both the song sheet and the album callbacks,
            // whichever item the page shows.
            if ("com.zaltatro.android.add_net_fav_success".equals(intent.getAction()) || "com.zaltatro.android.cloud_music_saved".equals(intent.getAction())) {
                notifySongSheetCollectStatus(1);
                notifyAlbumCollectStatus(1);
            }
        }
    }
}
