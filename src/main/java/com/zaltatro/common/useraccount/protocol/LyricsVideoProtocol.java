package com.zaltatro.common.useraccount.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.framework.share.entity.ShareSong;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * The lyrics-video service: the effect, filter and material lists of the lyric video editor, the
 * song tags and songs to pick from, recognising a song from a picture, and publishing a made video
 * (create the share, authorise and submit its pictures, publish it to the music zone). Every call
 * is a signed request of the app's HTTP layer (c.t), which the setting remix.http.base points at
 * another server; each answers an observable of the server's JSON read by Gson.
 */
public class LyricsVideoProtocol {

    private static final String BASE_URL = "http://lyricsvideo.service.example/";
    private static final Gson GSON = new Gson();

    /** The download key (url) of the editor's resource zip, once requestResource told it. */
    public static String zipKey;

    /** The downloads of the editor's resource zip. */
    public static final DownloadSource downloadSource =
            new DownloadSource(FileHolderType.FILE_HOLDER_TYPE_RESOURCE.getValue(), "LyricsVideoResource");

    /** The downloads of the effect materials' zips. */
    public static final DownloadSource materialDownloadSource =
            new DownloadSource(FileHolderType.FILE_HOLDER_TYPE_RESOURCE.getValue(), "LyricsVideoMaterial");

    private static volatile LyricsVideoProtocol instance;
    private static volatile Service service;

    public static LyricsVideoProtocol getInstance() {
        if (instance == null) {
            synchronized (LyricsVideoProtocol.class) {
                if (instance == null) {
                    instance = new LyricsVideoProtocol();
                }
            }
        }
        return instance;
    }

    private static Service service() {
        if (service == null) {
            synchronized (LyricsVideoProtocol.class) {
                if (service == null) {
                    service = new c.t.a_2()
                            .b("LyricsVideoProtocol")
                            .a(retrofit2.converter.gson.GsonConverterFactory.create())
                            .a(BASE_URL)
                            .a(c.a.a.i.a())
                            .b()
                            .a(Service.class);
                }
            }
        }
        return service;
    }

    /** The common parameters (app id, client version, time, user, token), signed over body. */
    private static Map<String, String> params(String body) {
        ApiParams params = ApiParams.create().putCommonParams().putUserParams();
        params.signParams(body == null ? "" : body, "");
        return params.getParams();
    }

    private static okhttp3.RequestBody json(Object body) {
        return okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), GSON.toJson(body));
    }

    private static okhttp3.RequestBody jsonWithParams(Map<String, Object> body, Map<String, String> params) {
        String text = GSON.toJson(body);
        params.putAll(params(text));
        return okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), text);
    }

    // ---- editor resources

    /** The gif effects (pic ids 1 to 5 are shown). */
    public static Observable<SpecialEffectResult> requestGifEffects() {
        return service().effects(params(null), "gif");
    }

    public static Observable<SpecialEffectResult> getHotEffects() {
        return requestGifEffects();
    }

    /** The special effects (pic ids 1 to 7 are shown). */
    public static Observable<SpecialEffectResult> requestEffects() {
        return service().effects(params(null), "effect");
    }

    public static Observable<SpecialEffectResult> getEffects() {
        return requestEffects();
    }

    public static Observable<FilterResult> requestFilters() {
        return service().filters(params(null));
    }

    public static Observable<FilterResult> getFilters() {
        return requestFilters();
    }

    /** The url of the editor's resource zip, in data. */
    public static Observable<CommonResult> requestResource() {
        return service().resource(params(null));
    }

    /** The effect materials, each handed through expand (which keeps those to download). */
    public Observable<MaterialInfo> fetchMaterialInfo(Func1<MaterialInfoResult, Observable<MaterialInfo>> expand) {
        return service().materials(params(null)).flatMap(expand);
    }

    // ---- songs

    public static Observable<TagListResult> fetchTags() {
        return service().tags(params(null));
    }

    /** The songs recommended for pictures, before any picture is chosen. */
    public static Observable<IdentityImgResult> fetchIdentityImages() {
        return service().recommendSongs(params(null));
    }

    public static Observable<IdentityImgResult> getCategorySongs(int tagId, int page, int pageSize) {
        return service().tagSongs(params(null), tagId, page, pageSize);
    }

    /** The songs that suit the (compressed) picture. */
    public static Observable<IdentityImgResult> identifyImage(byte[] image) {
        return service().identify(params(null), okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), image));
    }

    public static Observable<IdentityImgResult> identifyImages(byte[] image) {
        return identifyImage(image);
    }

    public static ShareSong toShareSong(IdentitySong song) {
        ShareSong shareSong = new ShareSong();
        shareSong.hashValue = song.hashValue;
        shareSong.fileName = song.fileName;
        shareSong.artistName = song.artistName;
        shareSong.trackName = song.songName;
        shareSong.duration = song.duration;
        return shareSong;
    }

    // ---- publishing

    /** Creates the share of an uploaded video; data is the share id. */
    public static Observable<PublishResult> createShare(String title, String imageToken, String fileName, String fileHash,
                                                 long duration, long fileLength, int audioId, String songName,
                                                 String author, boolean hidden, int sourceType, int publishType,
                                                 boolean publish, String extraId, String extraKey) {
        Map<String, Object> body = new HashMap<>();
        body.put("title", title);
        body.put("img_token", imageToken);
        body.put("filename", fileName);
        body.put("hash", fileHash);
        body.put("duration", duration);
        body.put("filesize", fileLength);
        body.put("audio_id", audioId);
        body.put("song_name", songName);
        body.put("author_name", author);
        body.put("hidden", hidden ? 1 : 0);
        body.put("source", sourceType);
        body.put("type", publishType);
        body.put("publish", publish ? 1 : 0);
        body.put("extra_id", extraId);
        body.put("extra_key", extraKey);
        Map<String, String> params = new HashMap<>();
        okhttp3.RequestBody request = jsonWithParams(body, params);
        return service().createShare(params, request);
    }

    /** As createShare, for a video with a song file: data is the share id. */
    public static Observable<PublishResult> publish(String title, String thumbUrl, String fileName, String fileHash,
                                             long duration, long fileLength, int songId, String fileUrl,
                                             String audioFileId, boolean hidden, int sourceType, int publishType,
                                             boolean withAudio, String extraId, String extraKey) {
        Map<String, Object> body = new HashMap<>();
        body.put("title", title);
        body.put("img_url", thumbUrl);
        body.put("filename", fileName);
        body.put("hash", fileHash);
        body.put("duration", duration);
        body.put("filesize", fileLength);
        body.put("audio_id", songId);
        body.put("audio_url", fileUrl);
        body.put("audio_file_id", audioFileId);
        body.put("hidden", hidden ? 1 : 0);
        body.put("source", sourceType);
        body.put("type", publishType);
        body.put("with_audio", withAudio ? 1 : 0);
        body.put("extra_id", extraId);
        body.put("extra_key", extraKey);
        Map<String, String> params = new HashMap<>();
        okhttp3.RequestBody request = jsonWithParams(body, params);
        return service().createShare(params, request);
    }

    /** Moves a created share on (e.g. action "publish" of business "sharevideo" to the music zone). */
    public static Observable<CommonResult> updateShare(String shareId, String business, String channel, String action) {
        Map<String, Object> body = new HashMap<>();
        body.put("share_id", shareId);
        body.put("business", business);
        body.put("channel", channel);
        body.put("action", action);
        Map<String, String> params = new HashMap<>();
        okhttp3.RequestBody request = jsonWithParams(body, params);
        return service().updateShare(params, request);
    }

    public static Observable<CommonResult> syncToMusicZone(String shareId, String business, String channel, String action) {
        return updateShare(shareId, business, channel, action);
    }

    public static Observable<CommonResult> syncPublish(String shareId, String business, String channel, String action) {
        return updateShare(shareId, business, channel, action);
    }

    /** Upload grants for the files (by "hash.ext" name) of the given business. */
    public static Observable<BatchAuthResult> requestBatchAuth(String bizType, String httpMethod, List<String> paths) {
        Map<String, Object> body = new HashMap<>();
        body.put("bss", bizType);
        body.put("method", httpMethod);
        body.put("count", paths == null ? 0 : paths.size());
        Map<String, String> params = new HashMap<>();
        okhttp3.RequestBody request = jsonWithParams(body, params);
        return service().batchAuth(params, request);
    }

    /** Adds the uploaded pictures' urls to a share. */
    public static Observable<CommonResult> submitImages(String shareId, List<String> urls) {
        Map<String, Object> body = new HashMap<>();
        body.put("share_id", shareId);
        body.put("images", urls);
        Map<String, String> params = new HashMap<>();
        okhttp3.RequestBody request = jsonWithParams(body, params);
        return service().submitImages(params, request);
    }

    interface Service {
        @retrofit2.http.GET(value = "v1/effects")
        Observable<SpecialEffectResult> effects(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Query(value = "type") String type);

        @retrofit2.http.GET(value = "v1/filters")
        Observable<FilterResult> filters(@retrofit2.http.QueryMap Map<String, String> params);

        @retrofit2.http.GET(value = "v1/resource")
        Observable<CommonResult> resource(@retrofit2.http.QueryMap Map<String, String> params);

        @retrofit2.http.GET(value = "v1/materials")
        Observable<MaterialInfoResult> materials(@retrofit2.http.QueryMap Map<String, String> params);

        @retrofit2.http.GET(value = "v1/tags")
        Observable<TagListResult> tags(@retrofit2.http.QueryMap Map<String, String> params);

        @retrofit2.http.GET(value = "v1/recommend_songs")
        Observable<IdentityImgResult> recommendSongs(@retrofit2.http.QueryMap Map<String, String> params);

        @retrofit2.http.GET(value = "v1/tag_songs")
        Observable<IdentityImgResult> tagSongs(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Query(value = "tag_id") int tagId,
                                        @retrofit2.http.Query(value = "page") int page, @retrofit2.http.Query(value = "pagesize") int pageSize);

        @retrofit2.http.POST(value = "v1/identify")
        Observable<IdentityImgResult> identify(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body okhttp3.RequestBody image);

        @retrofit2.http.POST(value = "v1/share/create")
        Observable<PublishResult> createShare(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body okhttp3.RequestBody body);

        @retrofit2.http.POST(value = "v1/share/update")
        Observable<CommonResult> updateShare(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body okhttp3.RequestBody body);

        @retrofit2.http.POST(value = "v1/share/images")
        Observable<CommonResult> submitImages(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body okhttp3.RequestBody body);

        @retrofit2.http.POST(value = "v1/upload/batch_auth")
        Observable<BatchAuthResult> batchAuth(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body okhttp3.RequestBody body);
    }

    /** A download holder that names its listener key as the download manager registers it. */
    public static class DownloadSource extends FileHolder {
        public DownloadSource(int holderType, String name) {
            super(holderType, name);
        }

        public int getId() {
            return getHolderType();
        }
    }

    public static class CommonResult {
        public int status;
        public int error_code;
        public String data;
    }

    public static class PublishResult {
        public int status;
        public int error_code;
        /** The share id. */
        public String data;
    }

    public static class FilterInfo {
        public String pic_url;
    }

    public static class FilterResult {
        public int status;
        public List<FilterInfo> data;
    }

    public static class SpecialEffectGifInfo {
        public int pic_id;
        public String pic_url;
    }

    public static class SpecialEffectResult {
        public int status;
        public List<SpecialEffectGifInfo> data;
    }

    public static class MaterialInfo implements Parcelable {
        public int id;
        public String title;
        public String cover;
        public String zip_url;
        public int version;
        public String filehash;
        /** The lyric colour mode of the material. */
        public int mode;

        public MaterialInfo() {
        }

        protected MaterialInfo(Parcel in) {
            id = in.readInt();
            title = in.readString();
            cover = in.readString();
            zip_url = in.readString();
            version = in.readInt();
            filehash = in.readString();
            mode = in.readInt();
        }

        public static final Creator<MaterialInfo> CREATOR = new Creator<MaterialInfo>() {
            @Override
            public MaterialInfo createFromParcel(Parcel in) {
                return new MaterialInfo(in);
            }

            @Override
            public MaterialInfo[] newArray(int size) {
                return new MaterialInfo[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(title);
            dest.writeString(cover);
            dest.writeString(zip_url);
            dest.writeInt(version);
            dest.writeString(filehash);
            dest.writeInt(mode);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "MaterialInfo{id=" + id + ", title=" + title + ", version=" + version + ", zip_url=" + zip_url + "}";
        }
    }

    public static class MaterialInfoResult {
        public int status;
        public List<MaterialInfo> data;
    }

    public static class Tag implements Parcelable {
        public int id;
        public String tag;
        public String img;

        public Tag() {
        }

        protected Tag(Parcel in) {
            id = in.readInt();
            tag = in.readString();
            img = in.readString();
        }

        public static final Creator<Tag> CREATOR = new Creator<Tag>() {
            @Override
            public Tag createFromParcel(Parcel in) {
                return new Tag(in);
            }

            @Override
            public Tag[] newArray(int size) {
                return new Tag[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(tag);
            dest.writeString(img);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static class TagListResult {
        public int status;
        public List<Tag> data;
    }

    public static class IdentitySong {
        public String hashValue;
        public String fileName;
        public String songName;
        public String artistName;
        public long duration;
    }

    public static class IdentityImgResult {
        public int status;
        public List<IdentitySong> data;
    }

    public static class AuthResult {
        public String filename;
        public String authorization;
    }

    public static class BatchAuthResult {
        public int status;
        public int error_code;
        public List<AuthResult> data;
    }
}
