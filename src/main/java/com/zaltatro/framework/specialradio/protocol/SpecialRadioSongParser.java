/*
 * Turns one song JSON object from the special-radio service into a KGSong and wraps it for
 * playback. The radio type selects a source code, a page-title suffix and a play-source value. The
 * song's hashes, sizes, fee and privilege fields are copied across, and the filled song and the
 * initiator are passed to WrapperSlot.wrap. A missing required field or any other exception yields
 * null, which the protocol callers treat as a song that failed.
 */
package com.zaltatro.framework.specialradio.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.ChannelUtil;
import com.zaltatro.common.player.queue.TitleIdQueue;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker2;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.service.WrapperSlot;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import org.json.JSONObject;

public class SpecialRadioSongParser {
    /**
     * 解析歌曲信息
     */
    public static KGMusicWrapper parseSong(JSONObject song, String type, String radioId, String name, Initiator initiator, String collectionPath, int scene){
        // A null song object, for example when the response lacks "song", gives null without
        // touching the initiator.
        if(song == null){
            return null;
        }
        try {
            String pageTitle = "";
            int srcType = 0;
            // The source code is 125, 126 or 127 for collection, singer or dailylist; any other
            // type keeps 0 and an empty title.
            if("collection".equals(type)){
                pageTitle = "/歌单/歌单电台";
                srcType = 125;
            }else if("singer".equals(type)){
                pageTitle = "/拦截/歌手/歌手电台/" + name;
                srcType = 126;
            }else if("dailylist".equals(type)){
                pageTitle = "/每日歌曲推荐/歌单电台";
                srcType = 127;
            }
            // Only scene 1 appends the title: a path "A" with type collection becomes "A/歌单/歌单电台",
            // while next-song calls with scene 2 keep the path as given.
            if(scene == 1){
                collectionPath = collectionPath+pageTitle;
            }
            // The source is written to the caller's initiator before any field is parsed, so it
            // stays changed even if parsing later fails.
            if(initiator != null){
                initiator.setSource(srcType+"");
            }
            KGSong kgSong = new KGSong(collectionPath);
            kgSong.setSourceType(300);
            // album_audio_id, filename, hash_128 and filesize_128 are required and throw when
            // missing; the other fields use opt getters and default to 0 or an empty string.
            kgSong.setAlbumAudioId(song.getLong("album_audio_id"));
            kgSong.setAlbumId(song.optInt("album_id"));
            kgSong.setAlbumIdStr(""+kgSong.getAlbumId());
            kgSong.setAlbumCover(song.optString("album_cover"));
            kgSong.setDisplayName(song.getString("filename"));
            kgSong.setHash(song.getString("hash_128"));
            kgSong.setHqHash(song.optString("hash_320"));
            kgSong.setSqHash(song.optString("hash_flac"));
            kgSong.setSize(song.getLong("filesize_128"));
            kgSong.setHqSize(song.optInt("filesize_320"));
            kgSong.setSqSize(song.optInt("filesize_flac"));
            kgSong.setDuration(song.optLong("duration_128"));
            kgSong.setPayType(song.optInt("pay_type_128"));
            kgSong.setFailProcess(song.optInt("fail_process_128"));
            kgSong.setItemType(song.optString("item_type"));

            MusicTransParamEnenty e = new MusicTransParamEnenty();
            e.setChargingV3(song.optInt("charging_v3"));
            e.setAllQualityFree(song.optInt("all_quality_free"));
            e.setLimitedFree(song.optInt("limited_free"));
            // The transfer type is set only when hash_offset is present: 1 if the fee check
            // passes, otherwise 2.
            if(song.has("hash_offset")){
                if(MusicFeesChecker2.check(kgSong.getFeeCheckKey())){
                    e.setTransType(1);
                }else {
                    e.setTransType(2);
                }
            }
            kgSong.setTransParam(e);

            kgSong.setChargingV2(song.optInt("charging_v2"));
            kgSong.setTopicUrl(song.optString("topic_url"));
            kgSong.setPrivileges(song.optInt("privilege_128"), song.optInt("privilege_320"), song.optInt("privilege_flac"));

            kgSong.setFeeFlag(1);
            if("collection".equals(type)){
                kgSong.setListId(radioId);
                kgSong.setListName(name);
                kgSong.playSource = 1013;
            }else if("singer".equals(type)){
                // Integer.valueOf throws on a non-numeric singer id, which makes parseSong return
                // null.
                kgSong.setSingerId(Integer.valueOf(radioId));
                kgSong.setSingerName(name);
                TitleIdQueue queue = new TitleIdQueue();
                queue.id = Integer.valueOf(radioId);
                queue.title = name;
                String tvFmId = ChannelUtil.format(queue);
                // The FM info is set only when ChannelUtil.format returns a non-empty id.
                if(!TextUtils.isEmpty(tvFmId)){
                    kgSong.setFmInfo(tvFmId);
                }
                kgSong.playSource = 1016;
            }else if("dailylist".equals(type)){
                kgSong.playSource = 1014;
            }

            // The initiator passed here is the one whose source was set above.
            return WrapperSlot.wrap(kgSong, initiator);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
