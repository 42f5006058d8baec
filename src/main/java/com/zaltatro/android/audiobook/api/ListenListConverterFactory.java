/*
 * Turns a listen-list JSON response body into an AudioListenInfo with a status flag, a total count
 * and a list of KGAudioListen entries. Method a hands out an object whose own a method checks the
 * status, runs parseListen on each element of data.list, and then numbers the kept entries from
 * the page offset through assignIndexes. Kept entries go into the factory's single listens list,
 * so every conversion from one factory shares that list. parseListen and formatUpdateTime are
 * static and can be called on their own.
 */
package com.zaltatro.android.audiobook.api;

import android.text.TextUtils;

import c.t;

import com.zaltatro.android.audiobook.entity.AudioListenInfo;
import com.zaltatro.android.audiobook.entity.KGAudioListen;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.android.common.utils.SongHashUtil;
import com.zaltatro.framework.common.entity.FileNameInfo;
import com.zaltatro.common.utils.CollectionUtils;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收听列表json解析
 */
public class ListenListConverterFactory extends c.f_2.a_2 {

    private String sourceId;
    private String sourceName;
    private int page;
    private int pageSize;
    /**
     * Created once per factory and never cleared, so each conversion appends to it and the same
     * list object is set on every result.
     */
    private ArrayList<KGAudioListen> listens;
    private int total;

    public static ListenListConverterFactory create(String sourceId, String sourceName, int page, int pageSize) {
        return new ListenListConverterFactory(sourceId, sourceName, page, pageSize);
    }

    public ListenListConverterFactory(String sourceId, String sourceName, int page, int pageSize) {
        super();
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.page = page;
        this.pageSize = pageSize;
        this.listens = new ArrayList<>();
    }

    @Override
    public c.f_2<ResponseBody, AudioListenInfo> a(final Type type, Annotation[] annotations, t retrofit) {
        return new c.f_2<ResponseBody, AudioListenInfo>() {
            @Override
            public AudioListenInfo a(ResponseBody value) throws IOException {
                // The body is read fully as a string; an empty body gives null rather than an
                // AudioListenInfo.
                String json = value.string();
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                AudioListenInfo info = new AudioListenInfo();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        if (jsonObj.getString("status") == null) {
                            return info;
                        }
                        // Only a status of "1", ignoring case, counts as success; any other value
                        // returns status 0 with an empty list and never reads data.
                        boolean status = "1".equalsIgnoreCase(jsonObj.getString("status"));
                        if (status) {
                            info.setStatus(1);
                        } else {
                            info.setListenList(new ArrayList<KGAudioListen>());
                            info.setStatus(0);
                            return info;
                        }
                        // A missing data, total or list makes these getters throw JSONException,
                        // which lands in the catch below, so the result keeps status 1 and only
                        // the fields set so far.
                        JSONObject obj = jsonObj.getJSONObject("data");
                        if (obj == null) {
                            return info;
                        }
                        total = obj.getInt("total");
                        info.setListenCount(total);
                        JSONArray array = obj.getJSONArray("list");
                        if (array == null) {
                            return info;
                        }
                        int len = array.length();
                        long now = System.currentTimeMillis();
                        for (int i = 0; i < len; i++) {
                            JSONObject objs = array.getJSONObject(i);
                            // Elements for which parseListen returns null are skipped, so
                            // positions stay contiguous; a JSONException from one element ends the
                            // whole loop.
                            KGAudioListen listen = parseListen(objs, sourceId, sourceName);
                            if (listen != null) {
                                listens.add(listen);
                            }
                        }
                        // Numbering covers the whole shared list, including entries added by
                        // earlier conversions from this factory.
                        assignIndexes(listens);
                        info.setListenList(listens);
                        long after = System.currentTimeMillis();
                        if (DebugLog.enabled) {
                            DebugLog.log("netsong", "数据解析：" + (after - now));
                        }
                    } catch (Exception e) {
                        // Failures are logged but not rethrown, and the partly filled info is
                        // still returned.
                        e.printStackTrace();
                        DebugLog.error(e);
                    }
                }
                return info;
            }
        };
    }

    /**
     * 给每个歌曲赋值序号
     */
    private void assignIndexes(ArrayList<KGAudioListen> newDatum) {
        if (!CollectionUtils.isNotEmpty(newDatum)) return;
        // First position on this page, with page counted from 1: page 3 with pageSize 20 gives 41,
        // so the items get 41, 42 and so on.
        int index = (page - 1) * pageSize + 1;

        for (int i = 0; i < newDatum.size(); i++) {
            KGAudioListen item = newDatum.get(i);
            item.setPosition(index + i);
            item.setRank(item.getRank());
        }
    }

    /**
     * Returns null for a null element or when base has an empty song or album name. Blocks are
     * read in order and later ones overwrite fields: audio_info replaces the album-audio id and
     * the extension from base, and privilege_download replaces the privileges from audio_info.
     */
    public static KGAudioListen parseListen(JSONObject json, String sourceId, String sourceName) throws JSONException {
        if (json == null) {
            return null;
        }
        KGAudioListen listen = new KGAudioListen(sourceId);
        listen.setSourceName(sourceName);
        listen.setSourceType(1018);
        listen.setCategory(1);
        // update_time is in seconds; the date is formatted from it and the time field keeps it in
        // milliseconds, so 1000 becomes 1000000, while a missing value gives an empty date and 0.
        listen.setUpdateDate(formatUpdateTime(json.optLong("update_time")));
        listen.setUpdateTime(json.optLong("update_time") * 1000);
        listen.setAddTime(String.valueOf(DisplayUtils.getNowTime()));
        /****base****/
        if (json.has("base")) {
            JSONObject base = json.getJSONObject("base");
            String musicName = base.optString("songname");
            if (TextUtils.isEmpty(musicName)) {
                return null;
            }
            String artistName = base.optString("author_name");
            listen.setAlbumAudioId(base.optLong("album_audio_id", 0));
            listen.setAlbumIdStr(String.valueOf(base.optInt("album_id")));
            listen.setAlbumNumber(base.optInt("album_id"));
            listen.setAlbumName(base.optString("album_name"));
            // Album fields are already set, but an empty album name still drops the whole entry.
            if (TextUtils.isEmpty(base.optString("album_name"))) {
                return null;
            }
            listen.setAudioId(base.optLong("audio_id"));
            // The name is built from "artist - song", for example author A and song B give "A - B"
            // before normalizing.
            FileNameInfo nameInfo = SongHashUtil.buildFileNameInfo(StringUtils.normalizeName(artistName + " - " + musicName));
            listen.setFileName(nameInfo.getFileName());
            listen.setExtName(nameInfo.getFileSuffix());
        }
        /****audio_info****/
        if (json.has("audio_info")) {
            JSONObject audio_info = json.getJSONObject("audio_info");
            listen.setFileSize(audio_info.optLong("filesize"));
            listen.setHash(audio_info.optString("hash"));
            listen.setMediaType(300);
            listen.setBitrate(audio_info.optInt("bitrate"));
            // The extension is read from the element's top level, not from audio_info, and is
            // empty when extname is absent.
            listen.setExtName(json.optString("extname"));
            listen.setDuration(audio_info.optLong("timelength"));
            listen.setFlag(1);
            listen.setHash320(audio_info.optString("hash_320"));
            listen.setFileSize320(audio_info.optInt("filesize_320"));
            // Reading base first is what gives the audio id a value here.
            listen.setAlbumAudioId(listen.getAudioId());

            // Exceptions from setPrivileges are swallowed so the entry is still kept.
            try {
                listen.setPrivileges(json.optInt("privilege"), json.optInt("privilege_320"), json.optInt("privilege_super"));
            } catch (Exception e) {
                // ignore
            }
        }
        /****privilege_download****/
        if (json.has("privilege_download")) {
            // Fail process defaults to 0 when fail_process_128 is absent.
            JSONObject priDownload = json.getJSONObject("privilege_download");
            listen.setPrivileges(priDownload.optInt("privilege_128"),
                    priDownload.optInt("privilege_320"), priDownload.optInt("privilege_flac"));
            listen.setFailProcess128(priDownload.optInt("fail_process_128", 0));
        }

        if (json.has("album_info")) {
            JSONObject albumInfo = json.getJSONObject("album_info");
            listen.setCover(albumInfo.optString("cover"));
        }
        return listen;
    }

    /**
     * 格式化更新时间
     */
    public static String formatUpdateTime(long updateTime) {
        if (updateTime <= 0) return "";
        // Seconds are scaled to milliseconds and shown as year-month-day in the default time zone,
        // so 86400 gives 1970-01-02 in UTC; zero or negative input gives an empty string.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(updateTime * 1000));
    }

}
