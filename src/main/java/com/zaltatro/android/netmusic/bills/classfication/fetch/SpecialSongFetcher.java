/*
 * Loads the songs of a playlist or an album page from the server, or from a cached JSON string,
 * into an AlbumSongsResult. requestBills picks the path by mode: mode 0 hands the whole request to
 * SpecialSongListProtocol, and other modes build query parameters and send a BillsDetailRequest
 * through NetworkManager, with BillsFetchCallback as both response handler and timing listener.
 * The callback forwards the response text to parseResponse, which picks one of two JSON layouts.
 * Successful mode 0 replies from the network are written to PlaylistCache. The instance holds
 * state across calls: mode, the ids, the cached JSON and the growing song list.
 */
package com.zaltatro.android.netmusic.bills.classfication.fetch;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.audiobook.helper.AudioBookTransParams;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.common.utils.SongHashUtil;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.netmusic.bills.special.superior.action.PlaylistCache;
import com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialPlaylistInfo;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.SpecialRequestBase;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.SpecialSongListProtocol;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkRequest2;
import com.zaltatro.common.network.RequestStateListener;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.entity.FileNameInfo;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;
import com.zaltatro.framework.statistics.kpi.GuessStatEvent;
import com.zaltatro.framework.statistics.kpi.RequestDurationStatEvent;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从服务器端获取 获取专辑列表
 */
public class SpecialSongFetcher extends SpecialRequestBase {
    /**
     * Set only on the mode 0 path and copied onto every parsed song; it stays 0 if only album
     * requests were made.
     */
    private int specialId;
    private int albumId;
    private NetworkRequest2 networkResponse = null;
    /**
     * Shared by every parse on this instance: each parse appends to it and sets this same list on
     * the result. A second page parsed by one fetcher therefore also carries the songs of the
     * first.
     */
    private ArrayList<KGSong> songs = new ArrayList<KGSong>();
    /**
     * Passed through to PlaylistCache.cacheMusic as its last argument; this class does not read it
     * otherwise.
     */
    private boolean cacheEnabled;
    /**
     * Once set by loadCachedBill it is never cleared. From then on both parsers fall back to it
     * whenever the response text is empty, and they skip writing the cache.
     */
    private String cachedJson;
    /**
     * Read by parseResponse, by the cache step in parseFileSongList and by
     * BillsDetailRequest.getConfigKey. Set it with setMode before loadCachedBill so the cached
     * JSON is parsed with the right layout.
     */
    private int mode;
    /**
     * Sent as global_specialid on mode 0 requests, used as the PlaylistCache key and copied onto
     * every song.
     */
    private String globalSpecialId;
    /**
     * When true, each song's source name gets the suffix "/AI推荐歌单" added to the caller's source.
     */
    private boolean aiRecommend;

    public void setAiRecommend(boolean b) {
        aiRecommend = b;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public SpecialSongFetcher() {
    }

    public SpecialSongFetcher(String globalSpecialId) {
        this.globalSpecialId = globalSpecialId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Parses a stored JSON string without any network call. With no response delivered, the
     * callback passes empty text to the parser, which falls back to cachedJson. Because cachedJson
     * is now set, the parse does not write the cache again.
     */
    public AlbumSongsResult loadCachedBill(String json, String callSource,
                                           String categoryName) {
        BillsFetchCallback callback = new BillsFetchCallback(callSource,
                categoryName);
        AlbumSongsResult result = new AlbumSongsResult();
        this.cachedJson = json;
        callback.getResponseData(result);
        return result;
    }

    /**
     * Same as requestBills with clearWifiJumpId false and no playlist info.
     */
    public AlbumSongsResult fetchBills(int mode, int id, int pageSize,
                                       int page, String callSource, String categoryName, boolean isUse80k
    ) throws Exception {
        return requestBills(mode, id, pageSize, page, callSource, categoryName, isUse80k, false, null);
    }

    /**
     * Mode 0 returns whatever SpecialSongListProtocol produces and skips the rest of this method.
     * Other modes send the request on the calling thread, parse the reply into a new result and
     * throw a bare Exception if the parsed status is negative.
     */
    public AlbumSongsResult requestBills(
            int mode,
            int id, int pageSize, int page, String callSource,
            String categoryName, boolean isUse80k,
            boolean clearWifiJumpId,
            SpecialPlaylistInfo playlistInfo
    ) throws Exception {
        this.mode = mode;
        Hashtable<String, Object> param = new Hashtable<String, Object>();

        // mode = 0 根据歌单id获得歌曲列表
        // mode = 1 根据albumid获得歌曲列表
        if (this.mode == 0) {
            param.put("specialid", id);
            if (!TextUtils.isEmpty(this.globalSpecialId)) {
                param.put("global_specialid", this.globalSpecialId);
            }
            this.specialId = id;
            // The parameters put into param above are not sent on this path; the protocol receives
            // the id, paging and flags directly, along with this fetcher.
            SpecialSongListProtocol protocol = new SpecialSongListProtocol();
            AlbumSongsResult result = protocol.requestSongs(this, mode, id, pageSize, page, callSource,
                    categoryName, isUse80k, globalSpecialId, clearWifiJumpId, playlistInfo);
            return result;
        } else if (this.mode == 1) {
            // Mode 1 queries by album id. Any other mode sends no id at all and still uses the
            // BILLS_DETAIL config key.
            param.put("albumid", id);
            this.albumId = id;
        }
        param.put("pagesize", pageSize);
        param.put("page", page);
        // with_cover is sent only when isUse80k is true; version, plat and area_code are sent on
        // every non-zero mode request.
        if (isUse80k) {
            param.put("with_cover", 1);
        }
        param.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        param.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        param.put("area_code", UserPrefs.getKey80Value());

        BillsDetailRequest request = new BillsDetailRequest();

        BillsFetchCallback callback = new BillsFetchCallback(callSource,
                categoryName);
        AlbumSongsResult result = new AlbumSongsResult();

        request.setParams(param);

        NetworkManager manager = NetworkManager.getInstance();
        // The callback is registered both as progress listener, for the timing stats, and as
        // response handler, for the body.
        manager.setProgressListener(callback);
        manager.request(request, callback);
        if (DebugLog.enabled) {
            DebugLog.debug("jdoe", "手机星河乐库");
        }

        networkResponse = manager.getCurrentRequest();

        // The request is attached to the result before parsing so the caller can reach it even
        // when the parse fails.
        result.setNetworkRequest(this.networkResponse);
        // Parses synchronously from the callback's response text; with mode 1 and this text this
        // goes to parseFileSongList.
        callback.getResponseData(result);

        // The parsers set status to 0 or 1 and never to a negative value, so this throws only when
        // status keeps a negative value from before parsing, for example when the parse aborted
        // before setting it.
        if (result.getStatus() < 0) {
            throw new Exception();
        }
        return result;
    }


    /**
     * The user song-list layout is used only when the mode is 0 and
     * PlaylistActions.isPostGuideEnabled() is true. Every other case, including all album
     * requests, uses the file song-list layout.
     */
    public void parseResponse(String jsonString, AlbumSongsResult result, String callSource, String categoryName) {
        if (this.mode == 0 && PlaylistActions.isPostGuideEnabled()) {
            parseUserSongList(jsonString, result, callSource, categoryName);
        } else {
            parseFileSongList(jsonString, result, callSource, categoryName);
        }
    }

    /**
     * Parses the layout whose items carry "name", "size", "timelen" and a "relate_goods" array.
     * Item fields are read with opt* defaults, so one item with missing fields does not abort the
     * page. The data fields count, userid, listid, list_ver, page and info are required.
     */
    private void parseUserSongList(String jsonString, AlbumSongsResult fileSongsResult, String callSource, String categoryName) {
        // jsonString为空时改用缓存的json
        if (TextUtils.isEmpty(jsonString) && !TextUtils.isEmpty(cachedJson)) {
            jsonString = cachedJson;
        }

        if (fileSongsResult != null && !TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                // getString throws when status is missing, so that case goes to the catch and sets
                // count to -1; this null check itself never returns.
                if (jsonObj.getString("status") == null) {
                    return;
                }
                boolean status = "1".equalsIgnoreCase(jsonObj.getString("status"));
                int errorCode = 0;
                String errorMsg = "";
                // A non-"1" status gives an empty song list, status 0 and the server's error and
                // error_code (opt defaults when absent). The songs field is not touched.
                if (!status) {
                    fileSongsResult.setSongs(new ArrayList<KGSong>());
                    fileSongsResult.setStatus(0);
                    errorMsg = jsonObj.optString("error");
                    errorCode = jsonObj.optInt("error_code");
                    fileSongsResult.setErrorMsg(errorMsg);
                    fileSongsResult.setErrorCode(errorCode);
                    return;
                } else {
                    /**
                     * cachedJson不为空时，jsonString来自于缓存，不需要再存一份
                     */
                    if (TextUtils.isEmpty(this.cachedJson)) {
                        PlaylistCache.cacheMusic(globalSpecialId, jsonString, cacheEnabled);
                    }

                    fileSongsResult.setStatus(1);
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    // Status is already 1 at this point. A missing required data field throws, and
                    // the catch sets count to -1 while status stays 1.
                    fileSongsResult.setCount(dataObj.getInt("count"));
                    fileSongsResult.setUserId(dataObj.getLong("userid"));
                    fileSongsResult.setListId(dataObj.getLong("listid"));
                    fileSongsResult.setListVersion(dataObj.getInt("list_ver"));

                    fileSongsResult.setPage(dataObj.getInt("page"));
                    JSONArray infoArray = dataObj.getJSONArray("info");
                    if (infoArray == null) {
                        return;
                    }

                    int infoCount = infoArray.length();
                    // Computed once per page so every song on the page shares the same source
                    // name.
                    String sourceName = aiRecommend ? callSource + "/AI推荐歌单" : callSource;
                    long start = System.currentTimeMillis();
                    for (int i = 0; i < infoCount; i++) {
                        JSONObject infoItem = infoArray.getJSONObject(i);
                        if (infoItem == null) {
                            continue;
                        }

                        // Items without a "name" key are skipped rather than parsed with empty
                        // values.
                        if (!infoItem.has("name")) {
                            continue;
                        }

                        KGSong song = new KGSong(sourceName);
                        int noCopyRight = infoItem.optInt("privilege");
                        song.setNoCopyRight(noCopyRight);
                        // rcflag defaults to 1 when absent, unlike the other opt fields here,
                        // which default to 0 or empty.
                        int isNatural = infoItem.optInt("rcflag", 1);
                        song.setNatural(isNatural);
                        song.setCategoryName(categoryName);

                        song.setSpecialId(specialId);
                        song.setAudioId(infoItem.optLong("audio_id"));//歌曲独立ID
                        song.setGlobalSpecialId(globalSpecialId);
                        String name = StringUtils.normalizeName(infoItem
                                .optString("name"));
                        FileNameInfo fileNameInfo = SongHashUtil.parseFileName(name);
                        song.setSingerName(fileNameInfo.getSingerName());
                        song.setDisplayName(fileNameInfo.getDisplayName());
                        song.setFileSize(infoItem.optLong("size"));
                        song.setHash(infoItem.optString("hash"));
                        song.setSourceType(300);
                        song.setBitrate(infoItem.optInt("bitrate"));
                        song.setM4aFileSize(infoItem.optInt("m4afilesize", 0));
                        song.setExtName(infoItem.optString("extname"));
                        // timelen is stored as given, with no scaling; the file layout multiplies
                        // its duration by 1000.
                        song.setDuration(infoItem.optLong("timelen"));
                        song.setPrivilege(infoItem.optInt("privilege"));
                        song.setSongType(1);

                        // The display name is split on " - " and the second part becomes the track
                        // name. For example, "A - B" splits into ["A", "B"] and the track name is
                        // "B". Any further parts are ignored, and a name without the separator
                        // leaves the track name unset.
                        final String[] splitStrings = fileNameInfo.getDisplayName().split(" - ");
                        if (splitStrings.length > 1) {
                            song.setTrackName(splitStrings[1]);
                        }

                        // Must run after hash, size, bitrate and privilege are set above, because
                        // its level 2 branch only fills values that are still empty or not
                        // positive.
                        parseRelateGoods(song, infoItem);

                        // Placed after setDisplayName, whose value getSongName presumably
                        // reflects.
                        song.setOriginalName(song.getSongName());

                        song.setCoverUrl(infoItem.optString("cover"));
                        song.setRemark(infoItem.optString("remark"));
                        song.setBrief(infoItem.optString("brief"));
                        song.setMvHash(infoItem.optString("mvhash"));
                        JSONObject albumInfo = infoItem.optJSONObject("albuminfo");
                        if (albumInfo != null) {
                            song.setAlbumName(albumInfo.optString("name"));
                        }

                        song.setFeeType(infoItem.optInt("feetype"));
                        // Reads the 320 and sq privileges that parseRelateGoods has just filled,
                        // so this line must stay after that call.
                        song.setPrivileges(song.getPrivilege(),
                                song.getPrivilege320(),
                                song.getSqPrivilege());
                        song.setHasAccompany(infoItem.optInt("has_obbligato", 0));
                        song.setAlbumId(infoItem.optString("album_id"));
                        song.setAlbumIdValue(infoItem.optInt("album_id"));
                        song.setMediaType(infoItem.optString("medistype", ""));
                        song.setOldCopyright(infoItem.optInt("media_old_cpy", -1));

                        song.setDeviceFlag(DisplayUtils.getDeviceFlag());

                        song.setMixSongId(infoItem.optLong("mixsongid", 0L));
                        // Only the first download entry is read, for pay_type and fail_process,
                        // both defaulting to 0.
                        JSONArray downloadArray = infoItem.optJSONArray("download");
                        if (downloadArray != null && downloadArray.length() > 0) {
                            JSONObject subObject = downloadArray.getJSONObject(0);
                            if (subObject != null) {
                                int payType = subObject.optInt("pay_type", 0);
                                song.setPayType(payType);
                                song.setFailProcess(subObject.optInt("fail_process", 0));
                            }
                        }
                        MusicFeeUtils.parseFeeInfo(infoItem, song);
                        /**
                         * 没有inlist字段时默认为1
                         */
                        if (infoItem.has("inlist")) {
                            // An absent inlist counts as in list (1); an explicit 0 maps to -1 and
                            // any other value to 1.
                            if (infoItem.optInt("inlist") == 0) {
                                song.setInList(-1);
                            } else {
                                song.setInList(1);
                            }
                        } else {
                            song.setInList(1);
                        }
                        if (DebugLog.enabled) {
                            DebugLog.print("tkay log 是否在版权列表中：" + song.getInList());
                        }
                        AudioBookTransParams.applyOwnerSortAndPayInfo(infoItem, song);
                        songs.add(song);
                    }
                    // Songs already appended stay in the shared list even if a later page fails,
                    // since the catch below does not remove them.
                    fileSongsResult.setSongs(songs);

                    long end = System.currentTimeMillis();
                    if (DebugLog.enabled) {
                        DebugLog.debug("netsong", "数据解析：" + (end - start));
                    }
                }
            } catch (Exception e) {
                // A count of -1 marks a parse failure. Status may already be 1 and the song list
                // may be unset.
                fileSongsResult.setCount(-1);
            }
        }
    }

    /**
     * 根据relate_goods中各音质(level)的信息补全歌曲
     */
    private void parseRelateGoods(KGSong song, JSONObject object) {
        // A null song or item, or an empty relate_goods array, leaves the song unchanged.
        if (song == null || object == null) {
            return;
        }
        JSONArray relateGoods = object.optJSONArray("relate_goods");
        if (relateGoods == null || relateGoods.length() <= 0) {
            return;
        }
        for (int i = 0; i < relateGoods.length(); i++) {
            JSONObject itemObject = relateGoods.optJSONObject(i);
            if (itemObject == null) {
                continue;
            }
            int levelValue = itemObject.optInt("level");
            // Levels 4 and 5 overwrite unconditionally, so when a level appears more than once the
            // last entry wins.
            if (levelValue == 4) {//320hash
                song.setHash320(itemObject.optString("hash"));
                song.setFileSize320(itemObject.optInt("size"));
                song.setPrivilege320(itemObject.optInt("privilege"));
            } else if (levelValue == 5) {//sqhash
                song.setSqHash(itemObject.optString("hash"));
                song.setSqFileSize(itemObject.optInt("size"));
                song.setSqPrivilege(itemObject.optInt("privilege"));
            } else if (levelValue == 2) {
                // Level 2 only fills gaps: the hash is taken when empty, and size, privilege and
                // bitrate when they are 0 or less. With size 0 and item size 3000000, the size
                // becomes 3000000; with size already 4000000 it stays.
                if (TextUtils.isEmpty(song.getHash())) {
                    song.setHash(itemObject.optString("hash"));
                }
                if (song.getFileSize() <= 0) {
                    song.setFileSize(itemObject.optInt("size"));
                }
                if (song.getPrivilege() <= 0) {
                    song.setPrivilege(itemObject.optInt("privilege"));
                }
                if (song.getBitrate() <= 0) {
                    song.setBitrate(itemObject.optInt("bitrate"));
                }
            }
        }
    }

    /**
     * Parses the layout whose items carry "filename" plus flat 320 and sq fields. Most item fields
     * are read with get* calls, so a single item lacking one aborts the whole page through the
     * outer catch, which sets count to -1.
     */
    public void parseFileSongList(String jsonString,
                                  AlbumSongsResult fileSongsResult, String callSource, String categoryName) {

        // jsonString为空时改用缓存的json
        if (TextUtils.isEmpty(jsonString) && !TextUtils.isEmpty(cachedJson)) {
            jsonString = cachedJson;
        }

        if (fileSongsResult != null && !TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                if (jsonObj.getString("status") == null) {
                    return;
                }
                boolean status = "1".equalsIgnoreCase(jsonObj.getString("status"));
                int errorCode = 0;
                String errorMsg = "";
                if (!status) {// errorMsg,errorCode
                    fileSongsResult.setSongs(new ArrayList<KGSong>());
                    fileSongsResult.setStatus(0);
                    errorMsg = jsonObj.optString("error");
                    errorCode = jsonObj.optInt("error_code");
                    fileSongsResult.setErrorMsg(errorMsg);
                    fileSongsResult.setErrorCode(errorCode);
                    return;
                } else {
                    /**
                     * 如果不是专辑列表，且jsonString来自于网络则按需保存缓存。
                     * cachedJson不为空时，jsonString来自于缓存，不需要再存一份
                     */
                    if (TextUtils.isEmpty(this.cachedJson)) {
                        // Only mode 0 writes the cache, keyed by globalSpecialId. Mode 1 replies
                        // and replies parsed from cachedJson are never stored.
                        if (this.mode == 0) {
                            PlaylistCache.cacheMusic(globalSpecialId, jsonString, cacheEnabled);
                        } else if (this.mode == 1) {
                        }
                    }

                    fileSongsResult.setStatus(1);
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    // The file layout takes its count from "total", where the user layout reads
                    // "count".
                    fileSongsResult.setCount(dataObj.getInt("total"));

                    JSONArray infoArray = dataObj.getJSONArray("info");
                    if (infoArray == null) {
                        return;
                    }

                    int infoCount = infoArray.length();
                    String sourceName = aiRecommend ? callSource + "/AI推荐歌单" : callSource;
                    long start = System.currentTimeMillis();
                    for (int i = 0; i < infoCount; i++) {
                        JSONObject infoItem = infoArray.getJSONObject(i);
                        if (infoItem == null) {
                            continue;
                        }

                        // Items without "filename" are skipped before any required field is read.
                        if (!infoItem.has("filename")) {
                            continue;
                        }

                        KGSong song = new KGSong(sourceName);
                        song.setCategoryName(categoryName);

                        song.setSpecialId(specialId);
                        song.setGlobalSpecialId(globalSpecialId);
                        String name = StringUtils.normalizeName(infoItem
                                .getString("filename"));
                        FileNameInfo fileNameInfo = SongHashUtil.parseFileName(name);
                        song.setSingerName(fileNameInfo.getSingerName());
                        song.setDisplayName(fileNameInfo.getDisplayName());
                        song.setFileSize(infoItem.getLong("filesize"));
                        song.setHash(infoItem.getString("hash"));
                        song.setSourceType(300);
                        song.setBitrate(infoItem.getInt("bitrate"));
                        song.setM4aFileSize(infoItem.getInt("m4afilesize"));
                        song.setExtName(infoItem.getString("extname"));
                        // The server value is multiplied by 1000, so 240 is stored as 240000.
                        song.setDuration(infoItem.getLong("duration") * 1000L);
                        song.setSongType(1);
                        song.setHash320(infoItem.getString("320hash"));
                        song.setFileSize320(infoItem.getInt("320filesize"));
                        song.setOriginalName(song.getSongName());
                        song.setTopic(infoItem.optString("topic"));// 话题
                        song.setCoverUrl(infoItem.optString("cover"));
                        song.setRemark(infoItem.optString("remark"));
                        song.setBrief(infoItem.optString("brief"));
                        JSONObject jsonMusical = infoItem.optJSONObject("musical");
                        if (jsonMusical != null) {
                            song.setPublishTime(jsonMusical.optString("publish_time"));//音乐剧  歌曲发布时间
                            song.setUploader(jsonMusical.optString("uploader"));//音乐剧  上传者
                        }
                        // These four are read in order inside one try, so the first missing key
                        // skips the rest. A reply without mvhash also leaves sqhash, sqfilesize
                        // and feetype unset.
                        try {
                            song.setMvHash(infoItem.getString("mvhash"));
                            song.setSqHash(infoItem.getString("sqhash"));
                            song.setSqFileSize(infoItem.getInt("sqfilesize"));
                            song.setFeeType(infoItem.getInt("feetype"));
                        } catch (Exception e) {

                        }

                        // All three privileges must be present for setPrivileges to run; if any is
                        // missing, none are set and only a debug trace is written.
                        try {
                            song.setPrivileges(infoItem.getInt("privilege"),
                                    infoItem.getInt("320privilege"),
                                    infoItem.getInt("sqprivilege"));
                            DebugLog.trace("asmith", "privilege:" + infoItem.getInt("privilege") + "320privilege:" + infoItem.getInt("320privilege") + "sqprivilege:" + infoItem.getInt("sqprivilege"));
                        } catch (Exception e) {
                            if (DebugLog.enabled) {
                                DebugLog.trace("asmith", "privilege:" + SpecialSongFetcher.class.getName());
                            }
                        }
                        song.setHasAccompany(infoItem.optInt("has_accompany", 0));
                        song.setAlbumId(infoItem.optString("album_id"));
                        song.setMediaType(infoItem.optString("rp_type", ""));
                        song.setPayType(infoItem.optInt("pay_type", 0));
                        song.setFailProcess(infoItem.optInt("fail_process", 0));
                        song.setOldCopyright(infoItem.optInt("old_cpy", -1));
                        song.setDeviceFlag(DisplayUtils.getDeviceFlag());
                        song.setMixSongId(infoItem.optLong("album_audio_id", 0L));
                        MusicFeeUtils.parseFeeInfo(infoItem, song);
                        try {
                            // Unlike the user layout, optInt returns 0 for an absent key here, so
                            // an item without inlist becomes -1.
                            if (infoItem.optInt("inlist") == 0) {
                                song.setInList(-1);
                            } else {
                                song.setInList(1);
                            }
                        } catch (Exception e) {
                            DebugLog.printException(e);
                        }
                        if (DebugLog.enabled) {
                            DebugLog.print("tkay log 是否在版权列表中：" + song.getInList());
                        }
                        AudioBookTransParams.applyOwnerSortAndPayInfo(infoItem, song);
                        songs.add(song);
                    }
                    // Sets the shared list, which also holds songs from earlier parses on this
                    // instance.
                    fileSongsResult.setSongs(songs);

                    long end = System.currentTimeMillis();
                    if (DebugLog.enabled) {
                        DebugLog.debug("netsong", "数据解析：" + (end - start));
                    }
                }
            } catch (Exception e) {
                fileSongsResult.setCount(-1);
            }
        }
    }

    /**
     * Bridges the network layer and the parsers. BaseHttpCallback keeps the response text,
     * getResponseData forwards it to parseResponse with the source and category given at
     * construction, and the RequestStateListener methods time the request for a duration stat.
     */
    public class BillsFetchCallback extends BaseHttpCallback implements RequestStateListener {
        private String sourceName;
        private String categoryName;
        private long startTime, endTime;

        @Override
        public void getResponseData(Object object) {
            AlbumSongsResult fileSongsResult = (AlbumSongsResult) object;
            deliverResult(fileSongsResult);
        }

        public BillsFetchCallback(String sourceName, String categoryName) {
            this.sourceName = sourceName;
            this.categoryName = categoryName;
        }

        @Override
        public void setContext(byte[] content) {
            // The base class stores the content first, so responseText is ready before
            // deliverResult runs; a GuessStatEvent with value 1 is posted for every delivered
            // body.
            super.setContext(content);
            StatisticsManager.post(new com.zaltatro.framework.statistics.kpi.GuessStatEvent(KGApplication.getContext(), 1));
        }

        public void deliverResult(AlbumSongsResult fileSongsResult) {
            // responseText is null or empty when no response was delivered, as in loadCachedBill,
            // and the parsers then fall back to cachedJson.
            parseResponse(responseText, fileSongsResult, sourceName, categoryName);
        }

        @Override
        public void onRequest() {
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onResponse(int statusCode) {
            // endTime is recorded only for 200 and 206, so other status codes leave it at its
            // previous value.
            if (statusCode == 200
                    || statusCode == 206) {
                endTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onStop() {
            // Posts only a positive duration. If the response was not 200 or 206 on a fresh
            // callback, endTime is 0 and 0 minus the start time is negative, so nothing is sent;
            // with start 1000 and end 1350, it posts 350.
            if (endTime - startTime > 0)
                StatisticsManager.post(new RequestDurationStatEvent(KGApplication.getContext(), endTime - startTime));
        }

        @Override
        public void onContentException(int statusCode, String content,
                                       int contentLength, byte[] header) {
            // A content error posts a GuessStatEvent with value 2, the counterpart of the value 1
            // posted on a delivered body.
            StatisticsManager.post(new GuessStatEvent(KGApplication.getContext(), 2));
        }

        @Override
        public void onReadStart() {

        }

        @Override
        public void onReadEnd() {

        }
    }

    /**
     * 分类下专辑歌曲列表
     */
    private class BillsDetailRequest extends AbstractNetRequest implements NetConfig.ConfigKeyProvider {

        /**
         * Reads the outer fetcher's mode when the network layer asks for it: mode 1 maps to
         * ALBUM_SONGS and every other mode to BILLS_DETAIL.
         */
        @Override
        public ConfigKey getConfigKey() {
            ConfigKey configKey;
            if (mode == 1) {
                configKey = AppConstants.ALBUM_SONGS;
            } else {
                configKey = AppConstants.BILLS_DETAIL;
            }

            return configKey;
        }

        @Override
        public String getRequestModuleName() {
            return "BillsDetail";
        }


        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }
}
