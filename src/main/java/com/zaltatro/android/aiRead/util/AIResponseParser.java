/*
 * Predicates about read-aloud items, plus parsing of a song-list HTTP response into an AIResponse.
 * parseResponse reads the body as text and takes status and error_code. On success it walks the
 * data array and hands the first object of each inner array to parseSong, which builds a KGSong
 * from album_audio_id, album_info and audio_info. buildFileName joins the production id,
 * VoiceConfig.defaultVoice and the voice name into an mp3 file name.
 */
package com.zaltatro.android.aiRead.util;

import android.text.TextUtils;

import c.s;

import com.zaltatro.android.aiRead.config.VoiceConfig;
import com.zaltatro.android.aiRead.entity.AIResponse;
import com.zaltatro.android.aiRead.entity.AITransParams;
import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.app.common.comment.entity.CommentTopLabelTagEntity;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.util.ServiceUtil;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIResponseParser {

    public static boolean isAllLabel(CommentTopLabelTagEntity topLabelTagEntity) {
        // A null label also counts as the all-items label.
        if (topLabelTagEntity == null || "全部".equals(topLabelTagEntity.name)) {
            return true;
        }
        return false;
    }

    public static boolean isDefaultType(ServiceUtil util) {
        // Compares by reference with the shared instance, not by content.
        return util == ServiceUtil.getInstance();
    }


    public static boolean isSameProduction(KGAIOpusData ai0, KGAIOpusData ai1) {
        // A null on either side gives false, while two non-null items whose ids are both null
        // compare equal under TextUtils.equals.
        if (ai0 != null && ai1 != null) {
            return TextUtils.equals(ai0.getProduction_id(), ai1.getProduction_id());
        }
        return false;
    }

    public static boolean hasMixSong(KGAIOpusData kgAIOpusData) {
        return kgAIOpusData != null && !TextUtils.isEmpty(kgAIOpusData.getMixsongid());
    }

    public static boolean hasBgSong(KGAIOpusData kgAIOpusData) {
        // A background song counts only when a mix song id is present as well.
        return kgAIOpusData != null && !TextUtils.isEmpty(kgAIOpusData.getMixsongid()) && kgAIOpusData.getBgSong() != null;
    }

    /**
     * Example: production id "p1", default voice 1 and voice name "v" give "ai_p1_1_v.mp3"; a null
     * voice name is appended as "null".
     */
    public static String buildFileName(AITransParams albumInfo, String productionId) {
        int currentVoiceId = VoiceConfig.defaultVoice;
        String playId = albumInfo.voiceName;

        StringBuilder filename = new StringBuilder("ai");
        filename.append("_");
        filename.append(productionId);
        filename.append("_");
        filename.append(currentVoiceId);
        filename.append("_");
        filename.append(playId);
        filename.append(".mp3");

        return filename.toString();
    }

    public static AIResponse parseResponse(s<ResponseBody> response, String string) {
        AIResponse aiResponse = null;
        // The body is read only when response is non-null, c() returns true and d() is non-null;
        // otherwise the method returns null.
        if (response != null && response.c() && response.d() != null) {
            try {
                // Decoded with the platform default charset.
                String responseJson = new String(response.d().bytes());

                JSONObject jsonObject = null;
                int status = 0;
                int code = 0;
                // Malformed JSON is only logged, so status and code stay 0 and an AIResponse is
                // still built and returned.
                try {
                    jsonObject = new JSONObject(responseJson);
                    status = jsonObject.optInt("status");
                    code = jsonObject.optInt("error_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                aiResponse = new AIResponse();
                aiResponse.setStatus(status);
                aiResponse.setErrorCode(code);

                if (aiResponse.isSuccess()) {
                    JSONArray data = jsonObject.optJSONArray("data");
                    // A success without a data array returns the response with no songs set.
                    if (data == null) {
                        return aiResponse;
                    }

                    List<KGSong> albumResponse = new ArrayList<>(data.length());
                    for (int i = 0; i < data.length(); i++) {
                        // Each data element is itself an array whose first object describes one
                        // song, and empty inner arrays are skipped.
                        JSONArray jsonSong = data.getJSONArray(i);
                        if (jsonSong == null || jsonSong.length() < 1) {
                            continue;
                        }

                        JSONObject songJson = jsonSong.optJSONObject(0);
                        if (songJson != null) {
                            KGSong song = parseSong(songJson, string);
                            if (song != null) {
                                albumResponse.add(song);
                            }
                        }
                    }

                    aiResponse.setSongs(albumResponse);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return aiResponse;
    }

    public static KGSong parseSong(JSONObject jsonObject, String string) {
        // Both album_audio_id and audio_info must be present and non-null; otherwise the method
        // returns null and parseResponse drops the entry.
        if (jsonObject != null && !jsonObject.isNull("album_audio_id") && !jsonObject.isNull("audio_info")) {
            KGSong kgSong = new KGSong(string);
            kgSong.setSourceType("8");
            // optString reads string or numeric JSON values as text, and 0L is passed as the parse
            // fallback.
            kgSong.setMixId(StringUtils.parseLong(jsonObject.optString("album_audio_id"), 0L));
            kgSong.setPublishDate(jsonObject.optString("publish_date"));
            kgSong.setAudioId(StringUtils.parseLong(jsonObject.optString("audio_id"), 0L));
            kgSong.setSingerName(jsonObject.optString("author_name"));
            kgSong.setTrackName(jsonObject.optString("songname"));

            if (!jsonObject.isNull("album_info")) {
                JSONObject albumInfo = jsonObject.optJSONObject("album_info");
                kgSong.setAlbumId(albumInfo.optString("album_id"));
                // The numeric album id is parsed from the string id set just above.
                kgSong.setAlbumIdValue(StringUtils.parseInt(kgSong.getAlbumId(), 0));
                kgSong.setAlbumName(albumInfo.optString("album_name"));
                kgSong.setAlbumCover(albumInfo.optString("sizable_cover"));
            }

            if (!jsonObject.isNull("audio_info")) {
                JSONObject audioInfo = jsonObject.optJSONObject("audio_info");
                kgSong.setHash(audioInfo.optString("hash"));
                // Every parsed song gets quality type 300.
                kgSong.setQualityType(300);
                kgSong.setFileSize(StringUtils.parseLong(audioInfo.optString("filesize"), 0L));
                kgSong.setExtName(audioInfo.optString("extname"));
                kgSong.setDuration(StringUtils.parseLong(audioInfo.optString("timelength"), 0L));
                kgSong.setPrivilege(StringUtils.parseInt(audioInfo.optString("privilege"), 0));
                kgSong.setPrivilege128(StringUtils.parseInt(audioInfo.optString("privilege_128"), 0));
                kgSong.setPrivilege320(StringUtils.parseInt(audioInfo.optString("privilege_320"), 0));
                kgSong.setAudioInfoState(1);
            }

            kgSong.setSongName(kgSong.getTrackName());
            // Joins singer and track as "A - B"; absent keys give empty strings because optString
            // returns "" for them.
            kgSong.setDisplayName(kgSong.getSingerName() + " - " + kgSong.getTrackName());
            return kgSong;
        }
        return null;
    }
}
