/*
 * Builds a ShareSong from a loosely typed map, copying each known key into a field when present
 * and leaving absent keys at the object's defaults. The song name is split by SongNameParser on an
 * io thread while the call waits; every other value is cast directly, so a value of an unexpected
 * type throws.
 */
package com.zaltatro.android.app.remixflutter.bridge2;

import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.share.entity.ShareSong;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareSongParser {
    public static ShareSong parseShareSong(HashMap<String, Object> shareSong) {
        // A null map yields null rather than an empty ShareSong.
        if (shareSong == null) {
            return null;
        }
        ShareSong share = new ShareSong();
        Object musicName = shareSong.get("musicName");
        if (musicName != null) {
            // The name is parsed on the io thread and this call waits for the result, so
            // trackName and fileName are set before the object is returned.
            Observable.just((String) musicName)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<String, String[]>() {
                        @Override
                        public String[] call(String s) {
                            return SongNameParser.parse(s);
                        }
                    })
                    .toBlocking()
                    .forEach(new Action1<String[]>() {
                        @Override
                        public void call(String[] strings) {
                            // Index 1 of the parser's result becomes both trackName and fileName,
                            // so the result needs at least two entries.
                            String song = strings[1];
                            share.trackName=song;
                            share.fileName=song;
                        }
                    });
        }
        Object singerName = shareSong.get("singerName");
        if (singerName != null) {
            share.artistName=(String) singerName;
        }
        Object strFileHash = shareSong.get("strFileHash");
        if (strFileHash != null) {
            share.hashValue=(String) strFileHash;
        }
        Object mixId = shareSong.get("mixId");
        if (mixId != null) {
            // mixId must arrive as a numeric String; a non-numeric string throws
            // NumberFormatException.
            share.mixId=Long.parseLong((String) mixId);
        }
        Object songId = shareSong.get("songId");
        if (songId != null) {
            // The cast unboxes an Integer; a Long or Double here throws ClassCastException.
            share.audioId=(int) songId;
        }
        Object albumId = shareSong.get("albumId");
        if (albumId != null) {
            share.albumId=(String) albumId;
        }
        Object audioType = shareSong.get("audioType");
        if (audioType != null) {
            // recognizeHash becomes "1" for an auto-buy audio type and an empty string otherwise.
            share.recognizeHash=PurchaseUtils.isAutoBuyType((int)audioType)?"1":"";
        }
        // source and bitrate are set on every call, whatever the map holds.
        share.source="";
        share.bitrate=2;
        Object albumImgUrl = shareSong.get("albumImgUrl");
        if (albumImgUrl != null) {
            // The {size} placeholder is replaced, so ".../{size}/a.jpg" becomes ".../720/a.jpg",
            // and the result is stored in albumAudioId.
            share.albumAudioId=((String) albumImgUrl).replace("{size}","720");
        }
        Object albumname = shareSong.get("albumname");
        if (albumname != null) {
            // The albumname value is stored in coverUrl.
            share.coverUrl=(String) albumname;
        }
        Object rcflag = shareSong.get("rcflag");
        if (rcflag !=
                null) {
            share.fileSource=(int) rcflag;
        }
        Object privilege = shareSong.get("privilege");
        if (privilege != null) {
            share.sourceFlag=(int) privilege;
        }
        Object audioId = shareSong.get("audioId");
        if (audioId != null) {
            // Read after songId, so when both keys are present the audioId value overwrites
            // audioId.
            share.audioId=(int) audioId;
        }
    return share;
    }
}
