package com.zaltatro.android.mymusic.playlist.importotherplaylist.protocol;

import android.util.Base64;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the songs of a playlist screenshot from another app: the picture is sent to the import
 * service, which answers the songs it recognized in it. One fetch is one picture.
 */
public class ImportFetcher {

    public static final ConfigKey URL = new ConfigKey("listen.playlist.import_picture_url");

    /** The songs recognized in one picture of an import. */
    public static class ImportFetchResult {
        private final String path;
        private final long listId;
        private final List<KGMusic> songs;

        public ImportFetchResult(String path, long listId, List<KGMusic> songs) {
            this.path = path;
            this.listId = listId;
            this.songs = songs;
        }

        /** The picture the songs come from. */
        public String getPath() {
            return path;
        }

        /** The import the picture belongs to. */
        public long getListId() {
            return listId;
        }

        /** Empty when the picture couldn't be read or sent, or held no song. */
        public List<KGMusic> getSongs() {
            return songs;
        }
    }

    /**
     * Sends the picture at path (picId names it within the import created at createTime) and reads
     * the songs back. Never null: a failure gives a result without songs, so the import still
     * completes.
     */
    public ImportFetchResult fetch(String path, long listId, int picId, long createTime) {
        List<KGMusic> songs = new ArrayList<KGMusic>();
        try {
            JSONObject body = new JSONObject();
            body.put("userid", UserPrefs.getValidUserId());
            body.put("pic_id", picId);
            body.put("create_time", createTime);
            body.put("image", Base64.encodeToString(readFile(path), Base64.NO_WRAP));
            JSONObject json = send(body.toString());
            JSONObject data = json == null || json.optInt("status") != 1 ? null : json.optJSONObject("data");
            JSONArray info = data == null ? null : data.optJSONArray("songs");
            for (int i = 0; info != null && i < info.length(); i++) {
                JSONObject item = info.optJSONObject(i);
                if (item == null || item.optString("hash").length() == 0) {
                    continue;
                }
                KGMusic music = new KGMusic();
                music.setHashValue(item.optString("hash"));
                music.setSongName(item.optString("songname"));
                music.setSingerName(item.optString("singername"));
                music.setDisplayName(item.optString("singername") + " - " + item.optString("songname"));
                music.setMixId(item.optLong("mixsongid"));
                music.setDuration(item.optLong("duration"));
                songs.add(music);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return new ImportFetchResult(path, listId, songs);
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return bytes;
    }

    private static JSONObject send(final String body) throws Exception {
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public ConfigKey getConfigKey() {
                return URL;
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
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        final byte[][] content = new byte[1][];
        NetworkManager.getInstance().execute(request, new ResponseHandler<Object>() {
            @Override
            public void setContext(byte[] bytes) {
                content[0] = bytes;
            }

            @Override
            public void getResponseData(Object data) {
            }

            @Override
            public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
            }

            @Override
            public void onContentException(int errorType, String message, int statusCode, byte[] bytes) {
            }
        });
        return content[0] == null ? null : new JSONObject(new String(content[0], StandardCharsets.UTF_8));
    }
}
