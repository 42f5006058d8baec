/*
 * Builds a music entity from a loosely typed map by copying each key that holds a non-null value
 * into the matching setter, so absent keys leave the entity's defaults in place. Each value is
 * cast to the type its setter expects: String, Integer, or one Boolean. A value of any other
 * runtime type throws ClassCastException. Numeric ids arrive as strings and are parsed to long.
 * Two fields are set whatever the map holds: play source is first reset to empty and later
 * replaced only if supplied, and the shared hash gets one fixed value for every song.
 */
package com.zaltatro.android.app.remixflutter.convert;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.HashMap;

public class MusicConverter {

    /**
     * Returns null only for a null map. A key mapped to null is treated the same as a missing key,
     * because every check tests the value rather than containsKey.
     */
    public static KGMusic toKGMusic(HashMap<String, Object> params) {
        if (null == params) {
            return null;
        }

        KGMusic music = new KGMusic();
        if (null != params.get("musicName")) {
            music.setMusicName((String) params.get("musicName"));
        }

        // mixId must be a decimal String: "12345" becomes 12345L. A non-numeric string throws
        // NumberFormatException, and a value stored as a number throws ClassCastException.
        Object mixId_o = params.get("mixId");
        if (null != mixId_o) {
            music.setMixId(Long.parseLong((String) mixId_o));
        }

        Object singerName_o = params.get("singerName");
        if (null != singerName_o) {
            music.setSingerName((String) singerName_o);
        }

        Object fileSize_o = params.get("fileSize");
        if (null != fileSize_o) {
            music.setFileSize((Integer) fileSize_o);
        }

        Object sqSize_o = params.get("sqSize");
        if (null != sqSize_o) {
            music.setSqSize((Integer) sqSize_o);
        }

        // Map keys do not always match setter names. Here m4aFileSize feeds setM4aSize; likewise
        // currentPlayIsMusicCloud, old_cpy, str_mvhash, strFileHash, musicpath and albumname feed
        // differently named setters, so renaming a key must be matched on the map's producer side.
        Object m4aFileSize_o = params.get("m4aFileSize");
        if (null != m4aFileSize_o) {
            music.setM4aSize((Integer) m4aFileSize_o);
        }

        Object bitrate_o = params.get("bitrate");
        if (null != bitrate_o) {
            music.setBitrate((Integer) bitrate_o);
        }

        Object superMp3Size_o = params.get("superMp3Size");
        if (null != superMp3Size_o) {
            music.setSuperMp3Size((Integer) superMp3Size_o);
        }

        Object songSource_o = params.get("songSource");
        if (null != songSource_o) {
            music.setSongSource((Integer) songSource_o);
        }

        Object mvtrack_o = params.get("mvtrack");
        if (null != mvtrack_o) {
            music.setMvTrack((Integer) mvtrack_o);
        }

        Object payType_o = params.get("payType");
        if (null != payType_o) {
            music.setPayType((Integer) payType_o);
        }

        Object audioType_o = params.get("audioType");
        if (null != audioType_o) {
            music.setAudioType((Integer) audioType_o);
        }

        Object currentPlayIsMusicCloud_o = params.get("currentPlayIsMusicCloud");
        if (null != currentPlayIsMusicCloud_o) {
            music.setMusicCloud((Boolean) currentPlayIsMusicCloud_o);
        }

        Object oldCpy_o = params.get("old_cpy");
        if (null != oldCpy_o) {
            music.setOldCpy((Integer) oldCpy_o);
        }

        Object sqHash = params.get("sqHash");
        if (null != sqHash) {
            music.setSqHash((String) params.get("sqHash"));
        }

        Object strMvHash_o = params.get("str_mvhash");
        if (null != strMvHash_o) {
            music.setMvHash((String) strMvHash_o);
        }

        Object strFileHash_o = params.get("strFileHash");
        if (null != strFileHash_o) {
            music.setFileHash((String) strFileHash_o);
        }

        Object superMp3Hash_o = params.get("superMp3Hash");
        if (null != superMp3Hash_o) {
            music.setSuperMp3Hash((String) superMp3Hash_o);
        }

        Object remark_o = params.get("remark");
        if (null != remark_o) {
            music.setRemark((String) remark_o);
        }

        Object musicPath_o = params.get("musicpath");
        if (null != musicPath_o) {
            music.setMusicPath((String) musicPath_o);
        }

        // Resets play source to empty so it is never left at the entity default. This must stay
        // above the playSource lookup further down, which overrides it; moving it below would wipe
        // a supplied value.
        music.setPlaySource("");

        // Like mixId, albumId is expected as a String and parsed. "0042" parses to 42L, and an
        // empty string throws NumberFormatException.
        Object albumId = params.get("albumId");
        if (null != albumId) {
            music.setAlbumId(Long.parseLong((String) albumId));
        }

        Object albumName_o = params.get("albumname");
        if (null != albumName_o) {
            music.setAlbumName((String) albumName_o);
        }

        Object ztcMark_0 = params.get("ztc_mark");
        if (null != ztcMark_0) {
            music.setZtcMark((String) ztcMark_0);
        }

        // The play count is written into the object returned by getPlayStats rather than into a
        // field of the music entity itself.
        Object totalPlayCount_0 = params.get("totalPlayCount");
        if (null != totalPlayCount_0) {
            music.getPlayStats().setTotalPlayCount((Integer) totalPlayCount_0);
        }

        Object albumImgUrl_o = params.get("albumImgUrl");
        if (null != albumImgUrl_o) {
            music.setAlbumImageUrl((String) albumImgUrl_o);
        }

        Object rcflag_o = params.get("rcflag");
        if (null != rcflag_o) {
            music.setRcFlag((Integer) rcflag_o);
        }

        Object playSource_o = params.get("playSource");
        if (null != playSource_o) {
            music.setPlaySource((String) playSource_o);
        }

        //所有的歌曲都用这个hash
        music.setSharedHash("524dbee423657ae8f9d8f82ece6d0197");

        // audioId arrives as an Integer and is widened to long, unlike mixId and albumId, which
        // arrive as strings; a Long in the map throws ClassCastException.
        Object audioId_o = params.get("audioId");
        if (null != audioId_o) {
            music.setAudioId(((Integer) audioId_o).longValue());
        }

        return music;
    }
}
