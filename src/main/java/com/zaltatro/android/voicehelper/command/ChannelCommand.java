/*
 * Turns a voice-assistant semantic result into a radio channel and starts playing it. execute
 * first runs the base MusicCommand.execute and then parses result.data with parseChannel.
 * parseChannel fills the inherited total and hitSlots fields and builds a Channel from the first
 * entry of "infos", with one KGSong for each item of its "songlist". When a channel with songs
 * comes back, the initiator and fee listener are taken from the calling AbsBaseActivity if there
 * is one, or from PlaybackHelper otherwise. The channel is then registered with
 * PlaybackServiceUtil, and its songs are queued starting with the first one.
 */
package com.zaltatro.android.voicehelper.command;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongHashUtil;
import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.entity.FileNameInfo;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelCommand extends MusicCommand {
    /**
     * Set by execute from parseChannel; null until then, and null whenever parsing finds no infos,
     * no songs or a malformed required song field.
     */
    public Channel channel;

    public ChannelCommand(SemanticResult semanticResult) {
        super(semanticResult);
    }

    /**
     * Always returns 1 whether or not anything was played; playback starts only when result and
     * result.data are present and the parsed channel has at least one song.
     */
    @Override
    public int execute(Context context) {
        if (DebugLog.enabled) {
            DebugLog.d("voice helper", "VoiceDingdangSdk 执行电台命令");
        }
        super.execute(context);
        if (result != null && result.data != null) {
            try {
                // result.data is reparsed from its string form; a JSONException is only printed
                // and does not assign channel.
                channel = parseChannel(new JSONObject(result.data.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (channel != null && !channel.getSongList().isEmpty()) {
                // The song list is copied into an array for playAll, which starts playback at
                // index 0.
                KGSong[] playList = channel.getSongList().toArray(new KGSong[channel.getSongList().size()]);
                Initiator initiator;
                MusicFeesListener musicFeesListener;
                // An activity supplies its own face key and fee delegate; any other Context falls
                // back to the ones PlaybackHelper provides.
                if (context instanceof AbsBaseActivity) {
                    AbsBaseActivity base = (AbsBaseActivity) context;
                    initiator = Initiator.create(base.getFaceKey());
                    musicFeesListener = base.getMusicFeesDelegate();
                } else {
                    initiator = Initiator.create(PlaybackHelper.getFaceKey());
                    musicFeesListener = PlaybackHelper.getMusicFeesDelegate();
                }
                // setChannel runs before playAll with the same initiator, and playAll gets the
                // channel's category id along with the fixed -4L value.
                PlaybackServiceUtil.setChannel(channel, initiator);
                PlaybackServiceUtil.playAll(context, playList, 0, channel.getCategoryId(), -4L,
                        initiator, musicFeesListener);
            }
        }
        return 1;
    }

    /**
     * Returns null if "infos" is missing, JSON null or empty, if the first entry has no "songlist"
     * or an empty one, or if any required song field fails; only infos[0] is read and later
     * entries are ignored. total and hitSlots are stored on the command even when null is
     * returned.
     */
    private Channel parseChannel(JSONObject data) {
        try {
            total = data.optInt("total");
            hitSlots = data.optJSONArray("hit_slots");
            if (data.isNull("infos")) return null;
            JSONArray channelArray = data.getJSONArray("infos");
            if (channelArray.length() <= 0) return null;
            JSONObject jsonObject = channelArray.getJSONObject(0);
            JSONArray songArray = jsonObject.optJSONArray("songlist");
            Channel channel = new Channel();
            // Metadata uses opt* getters with defaults of 0 or an empty string, so a failure here
            // only sets the channel's status to 0 and parsing continues.
            try {
                channel.setDetailText("/语音交互框");
                channel.setCategoryId(jsonObject.optInt("fmid"));
                channel.setChannelName(jsonObject.optString("name"));
                channel.setSourceType(jsonObject.optInt("fmtype"));
                channel.setImageUrl(jsonObject.optString("imgurl"));
                channel.setExtra(String.valueOf(jsonObject.optInt("parent_fmid", 0)));
            } catch (Exception e) {
                channel.setStatus(0);
            }
            // Checked after the metadata, so a channel without songs is dropped instead of being
            // returned empty.
            if (songArray == null) return null;
            int len = songArray.length();
            if (len <= 0) return null;
            for (int index = 0; index < len; index++) {
                KGSong kgSong = new KGSong("/语音交互框");
                kgSong.setSourceCode("10");
                JSONObject itemObj = songArray.getJSONObject(index);
                kgSong.setMediaType(1);
                // name, hash, size, ext, time and bitrate are required: getString and getInt throw
                // on a missing key, and the outer catch then drops the whole channel, not just
                // this song.
                FileNameInfo info = SongHashUtil.parseFileName(StringUtils.normalize(itemObj
                        .getString("name")));
                kgSong.setDisplayName(info.getDisplayName());
                kgSong.setTrackName(info.getTrackName());

                // Hashes are lowercased, and an empty value or the literal "none" becomes an empty
                // string; e.g. "ABC" becomes "abc", while "NONE" lowercases to "none" and is
                // stored as "".
                String tempHash = itemObj.getString("hash").toLowerCase();
                if (!TextUtils.isEmpty(tempHash) && !tempHash.equals("none")) {
                    kgSong.setHashValue(tempHash);
                } else {
                    kgSong.setHashValue("");
                }

                kgSong.setQuality(300);
                kgSong.setSize(itemObj.getInt("size"));
                kgSong.setExtName(itemObj.getString("ext"));
                kgSong.setDuration(itemObj.getInt("time"));
                kgSong.setBitrate(itemObj.getInt("bitrate"));

                // Each optional quality variant sits in its own try, so a missing key leaves that
                // field unset without losing the song; the hash is stored before its size is read,
                // so a missing size still keeps the hash.
                try {
                    String str320 = itemObj.getString("320hash").toLowerCase();
                    if (!TextUtils.isEmpty(str320) && !str320.equals("none")) {
                        kgSong.setHash320(str320);
                    } else {
                        kgSong.setHash320("");
                    }
                    kgSong.setSize320(itemObj.getInt("320size"));
                } catch (Exception e) {
                }

                try {
                    String m4aHash = itemObj.getString("m4ahash").toLowerCase();
                    if (!TextUtils.isEmpty(m4aHash) && !m4aHash.equals("none")) {
                        kgSong.setM4aHash(m4aHash);
                    } else {
                        kgSong.setM4aHash("");
                    }
                    kgSong.setM4aSize(itemObj.getInt("m4asize"));
                } catch (Exception e) {
                }
                try {
                    String hash_ape = itemObj.getString("hash_ape").toLowerCase();
                    if (!TextUtils.isEmpty(hash_ape) && !hash_ape.equals("none")) {
                        kgSong.setSqHash(hash_ape);
                    } else {
                        kgSong.setSqHash("");
                    }
                    kgSong.setSqSize(itemObj.getInt("size_ape"));
                } catch (Exception e) {
                }
                // mvhash is lowercased, but unlike the other hashes an empty value or "none" is
                // stored as it is.
                try {
                    String mvHash = itemObj.getString("mvhash").toLowerCase();
                    kgSong.setMvHash(mvHash);
                } catch (Exception e) {
                }
                try {
                    kgSong.setFeeType(itemObj.getInt("vip"));
                } catch (Exception e2) {
                }

                try {
                    kgSong.setImageUrl(itemObj.getString("pic"));
                } catch (Exception e) {
                }

                // setIsVipSong runs before playable is read, so an entry that has is_vip_song but
                // no playable keeps the vip flag.
                try {
                    int isvip = itemObj.getInt("is_vip_song");
                    kgSong.setIsVipSong(isvip);
                    kgSong.setPlayable(itemObj.getInt("playable"));
                } catch (Exception e) {
                }
                kgSong.setAlbumId(itemObj.optString("album_id"));
                // Missing privilege keys default to 0 through optInt; further down, old_cpy
                // defaults to -1 and album_audio_id to 0.
                kgSong.setPrivileges(itemObj.optInt("privilege"),
                        itemObj.optInt("privilege_128"),
                        itemObj.optInt("privilege_320"));

                kgSong.setFailProcess(itemObj.optInt("fail_process"));
                kgSong.setPayType(itemObj.optInt("pay_type"));
                kgSong.setOldCpy(itemObj.optInt("old_cpy", -1));
                kgSong.setRpType(itemObj.optString("type"));
                kgSong.setVersionCode(DisplayUtils.getVersionCode());
                kgSong.setAlbumAudioId(itemObj.optLong("album_audio_id", 0));
                channel.getSongList().add(kgSong);
            }
            return channel;
        } catch (Exception e) {
            // Any exception from a required field or a non-object array entry ends parsing; it is
            // logged only when DebugLog is enabled, and null is returned.
            if (DebugLog.enabled) {
                DebugLog.logError("电台分类数据字段解析错误" + e.toString());
            }
        }
        return null;
    }
}
