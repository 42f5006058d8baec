package com.zaltatro.framework.musichunter.fp2013.fingerprint;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * The answer of one recognition request (a fingerprint, a hummed tune, a voice chunk or a link):
 * whether the request went through, the server's error code, whether a feature was found and
 * matched, and the songs it matched with their offsets.
 */
public class RecognizeResult {

    private boolean requestOk;
    private ApmRecord netStat;
    private int status;
    private int errorCode;
    private boolean hasFeature;
    private boolean featureMatched;
    private final Info info = new Info();
    private final AlbumSongsResult songsResult = new AlbumSongsResult();

    /** The matched songs as one recognition found them. */
    public static class Info {
        private final ArrayList<KGSong> songList = new ArrayList<>();
        private long[] matchIds = new long[0];
        private long[] tempOffsets = new long[0];
        private boolean guessAudioResult;
        private boolean fromVoice;

        public ArrayList<KGSong> getSongList() {
            return songList;
        }

        /** The matched songs' ids, in the order of the song list. */
        public long[] getMatchIds() {
            return matchIds;
        }

        /** Where in each matched song the recorded audio sits, in milliseconds. */
        public long[] getTempOffsets() {
            return tempOffsets;
        }

        /** The server only guessed: no song matched exactly. */
        public boolean isGuessAudioResult() {
            return guessAudioResult;
        }

        public boolean isFromVoice() {
            return fromVoice;
        }

        public void setFromVoice(boolean fromVoice) {
            this.fromVoice = fromVoice;
        }
    }

    public void setSuccess(boolean success) {
        this.requestOk = success;
    }

    /** The HTTP request succeeded (whatever the server answered in it). */
    public boolean isRequestOk() {
        return requestOk;
    }

    public void setNetStat(ApmRecord netStat) {
        this.netStat = netStat;
    }

    public ApmRecord getApmRecord() {
        return netStat;
    }

    /** The body of a successful request. */
    public void setResponseData(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            parse(new String(data, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parse(new String(data));
        }
    }

    /** A body that came back as text: the request went through. */
    public void setRawResult(String result) {
        this.requestOk = true;
        parse(result);
    }

    /**
     * Reads the server's answer: {"status":1,"error_code":0,"feature":1,"feature_matched":1,
     * "guess":0,"data":[{"songid","hash","songname","singername","album_id","duration","offset"}]}.
     * An unreadable body leaves the result empty.
     */
    public void parse(String body) {
        if (body == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            status = json.optInt("status");
            errorCode = json.optInt("error_code", json.optInt("errcode"));
            hasFeature = json.optInt("feature") == 1;
            featureMatched = json.optInt("feature_matched") == 1;
            info.guessAudioResult = json.optInt("guess") == 1;
            JSONArray data = json.optJSONArray("data");
            int count = data == null ? 0 : data.length();
            info.songList.clear();
            info.matchIds = new long[count];
            info.tempOffsets = new long[count];
            for (int i = 0; i < count; i++) {
                JSONObject item = data.getJSONObject(i);
                KGSong song = new KGSong("听歌识曲");
                song.setMixId(item.optLong("songid"));
                song.setHash(item.optString("hash"));
                song.setSongName(item.optString("songname"));
                song.setSingerName(item.optString("singername"));
                song.setAlbumId(item.optString("album_id"));
                song.setDuration(item.optLong("duration"));
                info.songList.add(song);
                info.matchIds[i] = item.optLong("songid");
                info.tempOffsets[i] = item.optLong("offset");
            }
            songsResult.setStatus(status);
            songsResult.setErrorCode(errorCode);
            songsResult.setExactMatch(!info.guessAudioResult);
            songsResult.setMixed(info.guessAudioResult && count > 1);
            songsResult.setSongs(new ArrayList<>(info.songList));
        } catch (JSONException e) {
            status = 0;
        }
    }

    /** At least one song matched. */
    public boolean isValid() {
        return requestOk && !info.songList.isEmpty();
    }

    public boolean isResultEmpty() {
        return info.songList.isEmpty();
    }

    public Info getInfo() {
        return info;
    }

    /** The matched songs as a song list page. */
    public AlbumSongsResult getSongsResult() {
        return songsResult;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasFeature() {
        return hasFeature;
    }

    public boolean isFeatureMatched() {
        return featureMatched;
    }
}
