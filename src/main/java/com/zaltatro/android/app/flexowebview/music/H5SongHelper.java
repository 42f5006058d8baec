/*
 * Bridges song-related calls from an H5 page to native features. Most entry points take a JSON
 * string and turn it into a KGSong through parseSong and buildSong. They then toggle a favourite,
 * open a share sheet or show a SongDetailDialog, and do nothing when parsing yields null.
 * openVideoList and openFanxingLive take an already parsed JSONObject and forward checked fields
 * to LiveListNavigator. checkAlbumAudio answers a favourite query with the string "1" or "0".
 */
package com.zaltatro.android.app.flexowebview.music;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongHashUtil;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.framework.common.entity.FileNameInfo;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5SongHelper {
    /**
     * Toggles the parsed song's favourite state through FavTagHelper, tagged with the H5 callback
     * key; no playback call is made here. A payload that fails to parse is ignored.
     */
    public static void playSong(DelegateFragment fragment, String jsonValue) {
        KGSong songData = parseSong(jsonValue);
        if (songData != null) {
            FavTagHelper.getInstance().toggleFav(
                    fragment.getPageKey(),
                    songData.toKGMusic(), "H5_KEY_CALLBACK", fragment.getContext().getMusicFeesDelegate());
        }
    }

    //分享歌曲
    public static void shareSong(DelegateFragment fragment, String jsonValue) {
        // Storage and network are checked before parsing, so an offline device shows the offline
        // toast even when the payload is invalid.
        boolean isCanShare = DisplayUtils.isStorageReady(fragment.getContext());
        if (!isCanShare) {
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineToast(fragment.getContext());
            return;
        }

        KGSong songData = parseSong(jsonValue);
        if (songData != null) {
            // A {size} placeholder in the album image URL is filled with 400 before sharing, e.g.
            // ".../{size}/a.jpg" becomes ".../400/a.jpg". buildSong uses optString, so the URL is
            // at worst empty, not null.
            if (songData.getAlbumImageUrl().contains("{size}")) {
                songData.setAlbumImageUrl(songData.getAlbumImageUrl().replace("{size}", "400"));
            }
            ShareSong shareMusic = ShareSong.fromKGSong(songData);
            shareMusic.shareUrl = "20";
            shareMusic.shareImageUrl = "12";
            Initiator initiator = Initiator.create(fragment.getPageKey());
            ShareUtils.shareSong(fragment.getContext(), initiator, shareMusic);
        }
    }

    //歌曲展开栏
    public static void showSongMenu(final DelegateFragment fragment, String jsonValue) {
        KGSong songData = parseSong(jsonValue);

        if (songData != null) {
            final KGSong song = songData;
            // The dialog is built on the UI thread because setSong shows it immediately.
            fragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new SongDetailDialog(fragment).setSong(song);
                }
            });
        }
    }

    //视频列表
    public static void openVideoList(DelegateFragment fragment, JSONObject params) {
        if (fragment == null || params == null) {
            return;
        }
        // Position defaults to 0 and source to -1 when the keys are absent.
        int pos = params.optInt("position", 0);
        int advertisFrom = params.optInt("source", -1);
        JSONArray data = params.optJSONArray("data");
        if (data != null) {
            ArrayList<OpusInfo> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                // Non-object entries are skipped. Each kept entry becomes an OpusInfo holding its
                // videoId, and its gif only when non-empty.
                if (item != null) {
                    String videoId = item.optString("videoId");
                    String gif = item.optString("gif");
                    OpusInfo opusInfo = new OpusInfo();
                    opusInfo.id = videoId;
                    if (!TextUtils.isEmpty(gif)) {
                        opusInfo.gif = gif;
                    }
                    list.add(opusInfo);
                }
            }
            // Navigation happens only if at least one entry survived, so a missing or all-invalid
            // data array does nothing.
            if (!CollectionUtils.isEmpty((Collection) list)) {
                Bundle bundle = new Bundle();
                bundle.putInt("key.from", 44);
                bundle.putParcelableArrayList("key.videos.list", list);
                bundle.putInt("key.position", pos);
                bundle.putInt("key.page.index", 1);
                // This second put under key.from replaces the 44 stored above, so the bundle
                // carries 58.
                bundle.putInt("key.from", 58);
                bundle.putInt("KEY_ADVERTIS_FROM", advertisFrom);
                LiveListNavigator.jumpGeneral(fragment.getContext(), bundle);
            }
        }
    }

    /**
     * 检测专辑单曲是否已收藏
     */
    public static String checkAlbumAudio(String jsonArray) {
        // Stays "0" when the string is not valid JSON. A missing hash or id falls back to an empty
        // string or 0 before the favourite lookup.
        String result = "0";
        try {
            JSONObject json = new JSONObject(jsonArray);
            String hash = json.optString("hash");
            long albumAudioId = json.optLong("album_audio_id");
            boolean hasLike = FavTagHelper.isFav(hash, albumAudioId);
            result = hasLike ? "1" : "0";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;

    }

    public static void openFanxingLive(AbsFrameworkFragment fragment, JSONObject params) {
        if (fragment == null || params == null) {
            return;
        }
        String audioId = params.optString("audioId");
        String displayName = params.optString("displayName");
        long mixId = params.optLong("mixId");
        String trackName = params.optString("trackName");
        String hash = params.optString("hash");
        String singer = params.optString("singer");
        String singerAlbumUrl = params.optString("singerAlbumUrl");
        // displayName, trackName, hash and singer must all be non-empty, and mixId non-zero.
        // audioId and singerAlbumUrl may be empty. If any check fails, nothing opens.
        if (!TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(trackName) && !TextUtils.isEmpty(hash) &&
                !TextUtils.isEmpty(singer) && mixId != 0) {
            LiveListNavigator.openMusicCollection(fragment, audioId, mixId, displayName, trackName, hash, singer, singerAlbumUrl, 3);
        }

    }

    /**
     * Returns null instead of throwing when the string is null or not a JSON object, and logs the
     * error; every caller above tests for null.
     */
    public static KGSong parseSong(String json) {
        KGSong song = null;
        try {
            song = buildSong(json);
        } catch (Exception e) {
            DebugLog.error("yijunwu", e);
        }
        return song;
    }

    /**
     * Maps H5 JSON keys onto a KGSong with source "3" and origin type 300. Singer and track come
     * from splitting filename through SongHashUtil, and the singer is copied to the author name.
     * Any missing key falls back to its opt default.
     */
    private static KGSong buildSong(String jsonValue) throws JSONException {
        JSONObject json = new JSONObject(jsonValue);
        KGSong mSong = new KGSong("h5");
        mSong.setSource("3");
        FileNameInfo fileNameInfo = SongHashUtil.parseFileName(json.optString("filename"));
        mSong.setSingerName(fileNameInfo.getSinger());
        mSong.setTrackName(fileNameInfo.getTrackName());
        mSong.setFileSize(json.optLong("filesize"));
        mSong.setHashValue(json.optString("hash"));
        mSong.setOriginType(300);
        mSong.setBitrate(json.optInt("bitrate"));
        mSong.setExtName(json.optString("extname"));
        // Duration is multiplied by 1000, e.g. 215 becomes 215000, turning seconds into
        // milliseconds.
        mSong.setDuration(json.optLong("duration") * 1000);
        mSong.setM4aSize(json.optInt("m4afilesize", 0));
        mSong.setAudioType(1);
        mSong.setHQHash(json.optString("320hash"));
        mSong.setHQFileSize(json.optInt("320filesize"));
        mSong.setAuthorName(mSong.getSingerName());

        mSong.setTopic(json.optString("topic"));
        mSong.setAlbumImageUrl(json.optString("album_img"));
        mSong.setMvHash(json.optString("mvhash"));

        mSong.setSQHash(json.optString("sqhash"));
        mSong.setSQFileSize(json.optInt("sqfilesize"));

        mSong.setFeeType(json.optInt("feetype"));

        mSong.setHasAccompany(json.optInt("has_accompany", 0));
        mSong.setAlbumId(json.optString("album_id"));
        mSong.setAlbumAudioId(json.optLong("album_audio_id", 0));
        mSong.setFailProcess(json.optInt("fail_process", 0));
        mSong.setPayType(json.optInt("pay_type", 0));
        mSong.setRpType(json.optString("rp_type"));

        // old_cpy defaults to -1 when absent, while most other integer keys here default to 0.
        // Quality comes from FeeGate's default, not from the payload.
        mSong.setOldCpy(json.optInt("old_cpy", -1));
        mSong.setQuality(FeeGate.getDefaultQuality());
        mSong.setPrivileges(json.optInt("privilege"), json.optInt("320privilege"), json.optInt(
                "sqprivilege"));
        DebugLog.trace("eaway", "privilege:" + json.optInt("privilege") + "320privilege:" +
                json.optInt("320privilege") +
                "sqprivilege:" + json.optInt("sqprivilege"));
        //对应的js inlist字段，0 表示 不存在， 1或者缺省 表示 存在
        if (json.optInt("inlist", 1) == 0) {
            mSong.setInListState(-1);
        } else {
            // Any inlist value other than 0, such as 2, also lands here as present.
            mSong.setInListState(1);
        }
        if (DebugLog.isDebug) {
            DebugLog.log("cwt log 是否在版权列表中：" + mSong.getInListState());
        }
        return mSong;
    }

}
