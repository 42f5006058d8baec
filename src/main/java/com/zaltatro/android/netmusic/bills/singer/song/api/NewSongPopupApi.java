package com.zaltatro.android.netmusic.bills.singer.song.api;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.netmusic.bills.singer.song.entity.NewSongResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The new-song popup's service: which new songs of the followed singers the popup offers the user,
 * and, when the popup could not show, which songs go back to be offered again. The answer is
 * {"status":1,"data":{"list":[{"hash":..,"songname":..,"singername":..,"filename":..}]}}.
 */
public class NewSongPopupApi {
    static final ConfigKey KEY_POPUP_SONGS_URL = new ConfigKey("singer.new_song_popup_url");
    static final ConfigKey KEY_POPUP_FAIL_URL = new ConfigKey("singer.new_song_popup_fail_url");
    static final String DEFAULT_SONGS_URL = "https://newsong.musicapp.example/v1/popup/songs";
    static final String DEFAULT_FAIL_URL = "https://newsong.musicapp.example/v1/popup/fail";

    /** Asks for the user's popup songs off the main thread; the action gets the answer on it. Errors are dropped. */
    public static void fetchPopupSongs(Action1<NewSongResult> action) {
        Observable.just(UserPrefs.getValidUserId())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, NewSongResult>() {
                    @Override
                    public NewSongResult call(Long userId) {
                        return parse(request(new PopupRequest(KEY_POPUP_SONGS_URL, DEFAULT_SONGS_URL,
                                "?userid=" + userId)));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.e(throwable);
                    }
                });
    }

    /** Tells the service that the popup of these songs did not show, off the main thread; nothing without songs. */
    public static void reportPopupFail(List<KGMusic> songs) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        StringBuilder hashes = new StringBuilder();
        for (KGMusic song : songs) {
            if (song != null && !TextUtils.isEmpty(song.getHash())) {
                if (hashes.length() > 0) {
                    hashes.append(',');
                }
                hashes.append(song.getHash());
            }
        }
        Observable.just("?userid=" + UserPrefs.getValidUserId() + "&hashes=" + hashes)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String params) {
                        request(new PopupRequest(KEY_POPUP_FAIL_URL, DEFAULT_FAIL_URL, params));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.e(throwable);
                    }
                });
    }

    /** The answer's text, or null when the request fails. Blocking. */
    private static String request(AbstractNetRequest request) {
        final String[] answer = new String[1];
        try {
            NetworkManager.getInstance().request(request, new ResponseHandler<Object>() {
                @Override
                public void setContext(byte[] content) {
                    if (content != null && content.length > 0) {
                        answer[0] = new String(content);
                    }
                }

                @Override
                public void getResponseData(Object data) {
                }

                @Override
                public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
                }

                @Override
                public void onContentException(int errorType, String message, int statusCode, byte[] content) {
                }
            });
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return answer[0];
    }

    static NewSongResult parse(String text) {
        NewSongResult result = new NewSongResult();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(text);
            result.status = json.optInt("status");
            JSONObject data = json.optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                KGMusic music = new KGMusic("");
                music.setHash(item.optString("hash"));
                music.setSongName(item.optString("songname"));
                music.setSingerName(item.optString("singername"));
                music.setDisplayName(item.optString("filename"));
                result.musicList.add(music);
            }
        } catch (JSONException e) {
            DebugLog.e(e);
        }
        return result;
    }

    static class PopupRequest extends AbstractNetRequest {
        private final ConfigKey urlKey;
        private final String defaultUrl;
        private final String params;

        PopupRequest(ConfigKey urlKey, String defaultUrl, String params) {
            this.urlKey = urlKey;
            this.defaultUrl = defaultUrl;
            this.params = params;
        }

        @Override
        public ConfigKey getConfigKey() {
            return urlKey;
        }

        @Override
        public String getUrl() {
            String url = ConfigManager.getInstance().getString(urlKey);
            return TextUtils.isEmpty(url) ? defaultUrl : url;
        }

        @Override
        public String getGetRequestParams() {
            return params;
        }
    }
}
