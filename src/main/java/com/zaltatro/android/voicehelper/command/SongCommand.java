/*
 * Builds a list of songs from a voice-assistant semantic result and plays them. Parsing happens in
 * the constructor, so songs, total, hitSlots and timestamp are already set before execute is
 * called. execute runs the base MusicCommand.execute and then passes any non-null list to
 * PlaybackHelper.playSongs. parseSongs never returns null: it returns an empty list when "info" is
 * absent, and after an error it returns the songs parsed before it.
 */
package com.zaltatro.android.voicehelper.command;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.ExtraInfo;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.musicfees.mediastore.entity.TrackerInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongCommand extends MusicCommand {
    public SongCommand(SemanticResult semanticResult) {
        super(semanticResult);

        // With no semantic result or no data, songs stays null and execute plays nothing.
        if (semanticResult != null && semanticResult.data != null) {
            try {
                songs = parseSongs(new JSONObject(semanticResult.data.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 1 even when nothing was parsed; an empty, non-null list is still passed to
     * playSongs.
     */
    @Override
    public int execute(Context context) {
        if (DebugLog.enabled) {
            DebugLog.d("voice helper", "VoiceDingdangSdk 执行歌曲命令");
        }
        super.execute(context);
        if (songs != null) {
            PlaybackHelper.playSongs(context, songs);
        }
        return 1;
    }

    private List<KGSong> parseSongs(JSONObject data) {
        List<KGSong> songList = new ArrayList<>();
        try {
            // These header fields are read before "info" is checked, so they are set even when no
            // songs come back.
            timestamp = data.optLong("timestamp");
            total = data.optInt("total");
            hitSlots = data.optJSONArray("hit_slots");
            if (data.isNull("info")) return songList;
            JSONArray obj = data.getJSONArray("info");
            int len = obj.length();
            for (int index = 0; index < len; index++) {
                KGSong kgSong = new KGSong("/语音交互框");
                kgSong.setSourceCode("3");
                // An unreadable entry is skipped; any other parse failure ends the list here
                JSONObject o;
                try {
                    o = obj.getJSONObject(index);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // Entries lacking filename, hash or filesize, whether missing or JSON null, are
                // skipped without any message.
                if (o != null && !o.isNull("filename")
                        && !o.isNull("hash")
                        && !o.isNull("filesize")) {

                    String filename = StringUtils.normalize(o
                            .getString("filename"));
                    String songName = o.optString("songname");
                    // The fallback name is songname_original followed directly by
                    // othername_original with no separator; e.g. "A" and "(Live)" give "A(Live)".
                    if (TextUtils.isEmpty(songName)) {
                        songName = o.optString("songname_original");
                        String otherName = o.optString("othername_original");
                        if (!TextUtils.isEmpty(otherName)) {
                            songName += otherName;
                        }
                    }

                    kgSong.setSongName(songName);
                    kgSong.setAlbumId(o.optString("album_id"));
                    kgSong.setAlbumAudioId(o.optLong("album_audio_id", 0));
                    kgSong.setDisplayName(filename);
                    kgSong.setSingerName(o.optString("singername"));
                    kgSong.setIsOriginal(o.optInt("isoriginal"));
                    kgSong.setTopic(o.optString("topic"));

                    // From here on, getLong, getInt and getString on filesize, bitrate, extname,
                    // duration, isnew, m4afilesize, 320hash, 320filesize and mvhash throw when a
                    // key is missing; the outer catch then ends the loop and keeps only the
                    // earlier songs.
                    kgSong.setSize(o.getLong("filesize"));
                    String hashstring = o.getString("hash");
                    if (hashstring != null) {
                        kgSong.setHashValue(hashstring);
                        kgSong.setQuality(300);
                    }

                    kgSong.setBitrate(o.getInt("bitrate"));
                    // album_id defaults to "0"; a present but non-numeric value makes
                    // Integer.valueOf throw, which ends parsing just like a missing required
                    // field.
                    String album_id = o.optString("album_id", "0");
                    if (!TextUtils.isEmpty(album_id)) {
                        kgSong.setAlbumIdNumber(Integer.valueOf(album_id).intValue());
                    } else {
                        kgSong.setAlbumIdNumber(0);
                    }
                    String album_name = o.optString("album_name");
                    kgSong.setAlbumName(album_name);
                    kgSong.setAlbumAudioId(o.optLong("album_audio_id", 0));
                    kgSong.setExtName(o.getString("extname"));
                    // duration is stored multiplied by 1000, so 240 becomes 240000.
                    long singtime = o.getLong("duration");
                    kgSong.setDuration(singtime * 1000);
                    kgSong.setIsNew(o.getInt("isnew"));

                    // When m4afilesize is 0 or negative and duration is positive, the size becomes
                    // duration * 1024 * 4, so 240 gives 983040; when both are 0 the size stays
                    // unset.
                    long tmpM4aSize = o.getInt("m4afilesize");
                    if (tmpM4aSize > 0) {
                        kgSong.setM4aSize((int) tmpM4aSize);
                    } else if (singtime > 0) {
                        // estimate the m4a size from the duration
                        kgSong.setM4aSize((int) singtime * 1024 * 4);
                    }

                    if (!o.isNull("m4ahash")) {
                        kgSong.setM4aHash(o.getString("m4ahash"));
                    }


                    kgSong.setHash320(o.getString("320hash"));

                    kgSong.setSize320(o.getInt("320filesize"));
                    kgSong.setMediaType(1);
                    kgSong.setMvHash(o.getString("mvhash"));
                    kgSong.setTopic(o.optString("topic"));
                    kgSong.setFailProcess(o.optInt("fail_process"));
                    kgSong.setPayType(o.optInt("pay_type"));
                    kgSong.setRpType(o.optString("rp_type"));
                    kgSong.setVersionCode(DisplayUtils.getVersionCode());
                    kgSong.setOldCpy(o.optInt("old_cpy", -1));
                    // One try covers all four fields, so a missing sqhash also skips sqfilesize,
                    // feetype and srctype, while a missing srctype still keeps the three set
                    // before it.
                    try {
                        kgSong.setSqHash(o.getString("sqhash"));
                        kgSong.setSqSize(o.getInt("sqfilesize"));
                        kgSong.setFeeType(o.getInt("feetype"));
                        kgSong.setSrcType(o.getInt("srctype"));
                    } catch (Exception e) {

                    }
                    kgSong.setAccompany(o.optInt("Accompany", 0));
                    // All three privileges must be present, otherwise none of them is set.
                    try {
                        kgSong.setPrivileges(o.getInt("privilege"),
                                o.getInt("320privilege"),
                                o.getInt("sqprivilege"));
                    } catch (Exception e) {
                    }
                    try {
                        kgSong.setSource(o.getString("source"));
                        kgSong.setSourceId(o.getLong("sourceid"));
                    } catch (Exception e) {
                    }
                    try {
                        // The tracker data uses opt* getters, so a missing auth, module_id or
                        // open_time gives an empty string or 0 instead of an exception; the
                        // tracker type is fixed at 2.
                        ExtraInfo extraInfo = new ExtraInfo();
                        TrackerInfo trackerInfo = new TrackerInfo();
                        trackerInfo.setAuth(o.optString("auth"));
                        trackerInfo.setModuleId(o.optInt("module_id"));
                        trackerInfo.setOpenTime(o.optString("open_time"));
                        trackerInfo.setTrackerType(2);
                        extraInfo.trackerInfo = trackerInfo;
                        kgSong.setExtraInfo(extraInfo);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        int isvip = o.getInt("is_vip_song");
                        kgSong.setIsVipSong(isvip);
                        kgSong.setPlayable(o.getInt("playable"));
                    } catch (Exception e) {
                    }

                    // A song is added only after every required field has parsed, so a half-filled
                    // song never reaches the list.
                    songList.add(kgSong);
                }
            }
        } catch (Exception e) {
            // Songs already added are kept; the error is only printed.
            e.printStackTrace();
        }
        return songList;
    }

    @Override
    public JSONArray getHitSlots() {
        return hitSlots;
    }
}
