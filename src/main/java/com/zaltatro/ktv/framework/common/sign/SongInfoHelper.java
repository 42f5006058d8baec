package com.zaltatro.ktv.framework.common.sign;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.dto.sing.song.newsongs.RespSongStatus;
import com.zaltatro.dto.sing.song.songs.Song;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.framework.common.entity.SingleSongBuyTranPram;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.common.entity.SongInfoMemberExt;

import org.json.JSONObject;

/**
 * Song entity mapping and hash picking helpers.
 */
public class SongInfoHelper {

    /**
     * Converts a server-side {@link Song} DTO to the app-local {@link SongInfo} entity.
     * Copies all fields verbatim.
     *
     * @param song server DTO; may be null
     * @return populated SongInfo, or null if {@code song} is null
     */
    public static SongInfo toSongInfo(Song song) {
        if (song == null) {
            return null;
        }
        SongInfo songInfo = new SongInfo();
        songInfo.setSongId(song.getSongId());
        songInfo.setSongName(song.getSongName());
        songInfo.setSingerId(song.getSingerId());
        songInfo.setSingerName(song.getSingerName());
        songInfo.setHashKey(song.getHashKey());
        songInfo.setPlayTime(song.getPlayTime());
        songInfo.setIsAccompany(song.getIsAccompany());
        songInfo.setHasOriginal(song.getHasOriginal());
        songInfo.setHasScore(song.getHasScore());
        songInfo.setIsFavorite(song.getIsFavorite());
        songInfo.setSingerImg(song.getSingerImg());
        songInfo.setFileSize(song.getFileSize());
        songInfo.setKrcId(song.getKrcId());
        songInfo.setFromType(song.getFromType());
        songInfo.setAccKey(song.getAccKey());
        songInfo.setComposeHash(song.getComposeHash());
        songInfo.setAccOriginHash(song.getAccOriginHash());
        songInfo.setSuitHash(song.getSuitHash());
        songInfo.setIsHQ(song.getIsHQ());
        songInfo.setBitRate(song.getBitRate());
        songInfo.setHasPitch(song.getHasPitch());
        songInfo.setAlbumURL(song.getAlbumURL());
        songInfo.setScid(song.getScid());
        songInfo.setIsTranKrc(song.getIsTranKrc());
        songInfo.setSongNameWithTag(song.getSongNameWithTag());
        songInfo.setFeatureHash(song.getFeatureHash());
        songInfo.setIsKtv(song.getIsKtv());
        return songInfo;
    }

    /**
     * Picks the first non-empty hash, lowercased.
     * <p>
     * Priority order:
     * <ol>
     * <li>{@code songExt.accOriginHash}</li>
     * <li>{@code songExt.composeHash}</li>
     * <li>{@code clientAccompanyHash}</li>
     * <li>{@code clientComposeHash}</li>
     * <li>{@code songHashKey}</li>
     * <li>{@code hashKey}</li>
     * </ol>
     *
     * @param songExt               member extension (may be null)
     * @param clientAccompanyHash   accompany hash
     * @param clientComposeHash     compose hash
     * @param songHashKey           song's hashKey field
     * @param hashKey               fallback hashKey field
     * @return lowercased hash string, or empty string if all are missing
     */
    public static String pickMemberHash(SongInfoMemberExt songExt,
                                        String clientAccompanyHash,
                                        String clientComposeHash,
                                        String songHashKey,
                                        String hashKey) {
        // The member extension wins only when at least one of its two hashes is non-empty. An
        // extension with both hashes empty falls through to the client hashes instead of returning
        // "".
        if (songExt != null && !TextUtils.isEmpty(pickFirstHash(songExt.getAccOriginHash(), songExt.getComposeHash()))) {
            return pickFirstHash(songExt.getAccOriginHash(), songExt.getComposeHash());
        }
        // Accompany hash comes before compose hash here too. pickFirstHash already lowercases, so
        // every non-empty result from this method is lowercase.
        if (!TextUtils.isEmpty(pickFirstHash(clientAccompanyHash, clientComposeHash))) {
            return pickFirstHash(clientAccompanyHash, clientComposeHash);
        }
        if (!TextUtils.isEmpty(songHashKey)) {
            return songHashKey.toLowerCase();
        }
        if (!TextUtils.isEmpty(hashKey)) {
            return hashKey.toLowerCase();
        }
        // An empty string, never null, so callers can compare or concatenate the result without a
        // null check.
        return "";
    }

    /**
     * Same as {@link #pickMemberHash} but without the member extension tier.
     */
    public static String pickHash(String clientAccompanyHash,
                                  String clientComposeHash,
                                  String songHashKey,
                                  String hashKey) {
        // Same order as pickMemberHash from the client tier down: accompany, compose, songHashKey,
        // then hashKey.
        if (!TextUtils.isEmpty(pickFirstHash(clientAccompanyHash, clientComposeHash))) {
            return pickFirstHash(clientAccompanyHash, clientComposeHash);
        }
        if (!TextUtils.isEmpty(songHashKey)) {
            return songHashKey.toLowerCase();
        }
        if (!TextUtils.isEmpty(hashKey)) {
            return hashKey.toLowerCase();
        }
        return "";
    }

    /**
     * Returns {@code first} lowercased if non-empty, otherwise {@code second} lowercased if
     * non-empty, otherwise empty string.
     */
    public static String pickFirstHash(String first, String second) {
        // TextUtils.isEmpty treats only null and "" as empty. A whitespace-only hash counts as
        // present and is returned as is.
        if (!TextUtils.isEmpty(first)) {
            return first.toLowerCase();
        }
        if (!TextUtils.isEmpty(second)) {
            return second.toLowerCase();
        }
        return "";
    }

    /**
     * Applies all fields from a {@link RespSongStatus} response onto an existing
     * {@link SongInfo} instance, creating a {@link SongInfoMemberExt} and attaching
     * it to the song.
     *
     * @param status     API response
     * @param songInfo   song entity to update in-place
     *                   (if either is null, this is a no-op)
     */
    public static void applySongStatus(RespSongStatus status, SongInfo songInfo) {
        // A null on either side leaves songInfo untouched and attaches no extension.
        if (status == null || songInfo == null) {
            return;
        }
        // Each field is overwritten with whatever the response holds, including null or zero, so
        // earlier values are not kept.
        songInfo.setAccOriginPrivilege(status.getAccOriginPrivilege());
        songInfo.setComposePrivilege(status.getComposePrivilege());
        songInfo.setAccOriginPriDesc(status.getAccOriginPriDesc());
        songInfo.setComposePriDesc(status.getComposePriDesc());
        songInfo.setComOriginPrivilege(status.getComOriginPrivilege());
        songInfo.setAccoOriginPrivilege(status.getAccoOriginPrivilege());
        songInfo.setReportTypeValue(status.getReportTypeValue());
        songInfo.setMemberPrivilege(status.getMemberPrivilege());
        songInfo.setUnableNextStep(status.getUnableNextStep());

        // A fresh extension replaces any previously attached one on every call.
        SongInfoMemberExt ext = new SongInfoMemberExt();
        ext.setAccOriginHash(status.getAccOriginHash());
        ext.setComposeHash(status.getComposeHash());
        ext.setTopicUrl(status.getTopicUrl());
        // Records the account logged in at the moment the status is applied, not one taken from
        // the response.
        ext.setUserId(GlobalUser2.getKugouUserId());
        ext.setSingleSongBuyTranPram(status.getSingleSongBuyTranPram());
        songInfo.setSongInfoMemberExt(ext);
    }

    /**
     * Parses a JSON string into a {@link SongInfoMemberExt}, or null if input is
     * empty or parsing fails.
     *
     * @param json JSON object string
     * @return populated ext, or null
     */
    public static SongInfoMemberExt parseMemberExt(String json) {
        // Null and "" both return null without logging.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            SongInfoMemberExt ext = new SongInfoMemberExt();
            // The opt* getters never throw on missing keys: an absent string becomes "" and an
            // absent number becomes 0.
            ext.setAccOriginHash(obj.optString("accOriginHash"));
            ext.setComposeHash(obj.optString("composeHash"));
            ext.setTopicUrl(obj.optString("topicUrl"));
            ext.setUserId(obj.optLong("userId"));

            // If this key is absent or not an object, the transfer params stay unset on the
            // extension.
            JSONObject tranParamObj = obj.optJSONObject("singleSongBuyTranPram");
            if (tranParamObj != null) {
                SingleSongBuyTranPram tranParam = new SingleSongBuyTranPram();
                tranParam.setId(tranParamObj.optInt("id"));
                tranParam.setAlbumAudiId(tranParamObj.optLong("albumAudiId"));
                tranParam.setAlbumId(tranParamObj.optLong("albumId"));
                tranParam.setHash(tranParamObj.optString("hash"));
                tranParam.setSongName(tranParamObj.optString("songName"));
                tranParam.setPrice(tranParamObj.optInt("price"));
                ext.setSingleSongBuyTranPram(tranParam);
            }
            return ext;
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }
}
