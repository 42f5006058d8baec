package com.zaltatro.framework.musicfees;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees.mediastore.entity.MediaOptions;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Asks the fee server about songs: what each may do (its right code, buy type and prices) for a
 * behavior ("play" or "download"). The address is the config's "music_fee_query_url". The call
 * blocks, so callers run it off the main thread; any failure gives null, which callers take as no
 * answer (nothing is granted).
 */
public class FeeListUtils {
    public static final ConfigKey FEE_QUERY_URL = new ConfigKey("music_fee_query_url");
    private static final String TAG = "FeeListUtils";
    private static final Gson GSON = new Gson();
    /** The resource type of a song (an audio file), which a fee request names when it asks about one. */
    public static final String DEFAULT_TYPE = "audio";
    /** The fee mode a song's query asks in unless it names another (0, as FeeResult's mode). */
    public static final int DEFAULT_MODE = 0;
    /** The fee source that the splash screen's songs are asked with (the plain source, 0). */
    public static int splashSource = 0;
    /** The behavior a fee request asks about unless it names another: playing. */
    public static final String DEFAULT_BEHAVIOR = "play";
    /** The fee source of the songs that a device keeps as its local music. */
    public static final String SOURCE_LOCAL = "local";
    /** The module that a play queue's fee check names in each item it asks about. */
    public static final String QUERY_MODULE = "query";

    /** One item's answer, for the given fee source, behavior and mode. */
    public FeeResponse requestFees(FeeResult item, int feeSource, String behavior, int mode) {
        List<FeeResult> items = new ArrayList<>();
        if (item != null) {
            items.add(item);
        }
        return requestFees(items, feeSource, behavior, mode);
    }

    /** One item's answer, asked for by a module that names itself (e.g. "kKuqunSong"); null on any failure. */
    public FeeResponse requestFee(FeeResult item, String feeSource, String behavior, int mode) {
        List<FeeResult> items = new ArrayList<>();
        if (item != null) {
            items.add(item);
        }
        JsonObject body = new JsonObject();
        body.addProperty("source", feeSource);
        return requestFees(items, body, behavior, mode);
    }

    /** The answers for the items, asked for by a module that names itself, for the behavior; null on any failure. */
    public FeeResponse queryFees(List<FeeResult> items, String feeSource, String behavior) {
        JsonObject body = new JsonObject();
        body.addProperty("source", feeSource);
        return requestFees(items, body, TextUtils.isEmpty(behavior) ? DEFAULT_BEHAVIOR : behavior, 0);
    }

    /** The same for the user (userId), in the fee mode given; null on any failure. */
    public FeeResponse queryFees(List<FeeResult> items, String feeSource, String behavior, int mode, long userId) {
        JsonObject body = new JsonObject();
        body.addProperty("source", feeSource);
        body.addProperty("userid", userId);
        return requestFees(items, body, TextUtils.isEmpty(behavior) ? DEFAULT_BEHAVIOR : behavior, mode);
    }

    /**
     * The answers for the items in a scene of the app (e.g. "Download", which asks about
     * downloading unless a behavior is named); null on any failure.
     */
    public FeeResponse queryFeesByScene(List<FeeResult> items, String scene, String feeSource, String behavior) {
        JsonObject body = new JsonObject();
        body.addProperty("scene", scene);
        body.addProperty("source", feeSource);
        String asked = !TextUtils.isEmpty(behavior) ? behavior
                : "Download".equalsIgnoreCase(scene) ? "download" : DEFAULT_BEHAVIOR;
        return requestFees(items, body, asked, 0);
    }

    /**
     * The fee answers for albums (resource type "album", by album id and name), asked for play by
     * the page at sourcePath, in the albums' order; null on any failure.
     */
    public FeeResponse queryFeeInfo(List<com.zaltatro.framework.netmusic.bills.entity.SingerAlbum> albums,
                                    String sourcePath) {
        List<FeeResult> items = new ArrayList<>();
        if (albums != null) {
            for (com.zaltatro.framework.netmusic.bills.entity.SingerAlbum album : albums) {
                FeeResult item = new FeeResult();
                item.setType("album");
                item.setAlbumId(album.getAlbumId());
                item.setName(album.getAlbumName());
                items.add(item);
            }
        }
        return queryFees(items, sourcePath, DEFAULT_BEHAVIOR);
    }

    /** The answers for the items, in the order asked; null on any failure. */
    public FeeResponse requestFees(List<FeeResult> items, int feeSource, String behavior, int mode) {
        JsonObject body = new JsonObject();
        body.addProperty("source", feeSource);
        return requestFees(items, body, behavior, mode);
    }

    private FeeResponse requestFees(List<FeeResult> items, JsonObject body, String behavior, int mode) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        body.addProperty("behavior", behavior);
        body.addProperty("mode", mode);
        body.addProperty("vip", UserPrefs.getMusicVipType());
        JsonArray resources = new JsonArray();
        for (FeeResult item : items) {
            resources.add(GSON.toJsonTree(item));
        }
        body.add("resource", resources);
        FeeQueryRequest request = new FeeQueryRequest(body.toString());
        FeeQueryHandler handler = new FeeQueryHandler();
        try {
            NetworkManager.getInstance().request(request, handler);
            return handler.response;
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.d(TAG, "fee query failed: " + e);
            }
            return null;
        }
    }

    /**
     * The answers for the items of one album's list (its id set on each item that has none),
     * asked for play in the fee mode given (feeType); null on any failure.
     */
    public FeeResponse getFeeResponse(List<FeeResult> items, String listThreadId, String albumId,
                                      int fileEncryptState, int feeType, MediaOptions options) {
        long album = 0;
        try {
            album = albumId == null || albumId.length() == 0 ? 0 : Long.parseLong(albumId);
        } catch (NumberFormatException e) {
            // no album to set
        }
        if (album > 0 && items != null) {
            for (FeeResult item : items) {
                if (item != null && item.getAlbumId() <= 0) {
                    item.setAlbumId(album);
                }
            }
        }
        return requestFees(items, 0, "play", feeType);
    }

    /** The list in parts of at most size items, in order (the fee server takes a limited batch). */
    public static <T> List<List<T>> split(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        if (list == null || size <= 0) {
            return parts;
        }
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return parts;
    }

    /** Where the list of the songs that the user bought with Kubi is asked for; unset, nothing is asked. */
    public static final ConfigKey KUBI_AUDIO_URL = new ConfigKey("music_fee_kubi_audio_url");

    /**
     * One page (from 1) of the songs that the signed-in user bought with Kubi, pageSize a page: the
     * answer's data holds the songs and total how many there are; null on any failure.
     */
    public FeeResponse getUserKubiAudio(int page, int pageSize) {
        Hashtable<String, Object> params = new Hashtable<>();
        Map<String, String> common = ApiParams.create().putCommonParams().putUid("userid").getParams();
        for (Map.Entry<String, String> entry : common.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        params.put("page", page);
        params.put("pagesize", pageSize);
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public ConfigKey getConfigKey() {
                return KUBI_AUDIO_URL;
            }
        };
        request.setGetParams(params);
        FeeQueryHandler handler = new FeeQueryHandler();
        try {
            NetworkManager.getInstance().request(request, handler);
            return handler.response;
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.d(TAG, "kubi audio query failed: " + e);
            }
            return null;
        }
    }

    private static class FeeQueryRequest extends AbstractNetRequest {
        private final String body;

        FeeQueryRequest(String body) {
            this.body = body;
            Hashtable<String, Object> params = new Hashtable<>();
            Map<String, String> common = ApiParams.create().putCommonParams().putUid("userid").getParams();
            for (Map.Entry<String, String> entry : common.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
            setParams(params);
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                StringEntity entity = new StringEntity(body, "UTF-8");
                entity.setContentType("application/json");
                return entity;
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        @Override
        public ConfigKey getConfigKey() {
            return FEE_QUERY_URL;
        }
    }

    private static class FeeQueryHandler implements ResponseHandler<FeeResponse> {
        FeeResponse response;

        @Override
        public void setContext(byte[] content) {
            try {
                response = GSON.fromJson(new String(content, StandardCharsets.UTF_8), FeeResponse.class);
            } catch (Exception e) {
                response = null;
            }
        }

        @Override
        public void getResponseData(FeeResponse data) {
        }

        @Override
        public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
        }

        @Override
        public void onContentException(int errorType, String message, int statusCode, byte[] content) {
        }
    }
}
