package com.zaltatro.android.app.player.recommend.kuqunrec;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.share.countersign.protocol.PanelConfigRequest;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The group-chat (kuqun) recommendation of the player's recommend area: the chat groups about the
 * song playing, from the address of the config key listen.player.kuqun_rec_url, asked for only
 * while the config key listen.player.kuqun_rec_enabled is 1 (off by default).
 */
public class KuqunRecController {
    public static final ConfigKey ENABLED = new ConfigKey("listen.player.kuqun_rec_enabled");
    public static final ConfigKey URL = new ConfigKey("listen.player.kuqun_rec_url");

    /** How a load ended. */
    public interface Listener {
        void onFail(String message);

        /** The groups of the song of hash were loaded. */
        void onSuccess(String hash);
    }

    private final AbsFrameworkFragment fragment;
    private final View rootView;
    private String songHash;
    private String loadedHash;
    private int groupCount;
    private boolean visible;

    public KuqunRecController(AbsFrameworkFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    public static boolean isEnabled() {
        return ConfigManager.getInstance().getIntValue(ENABLED, 0) == 1;
    }

    /** Asks for the groups of the song; the listener hears on the main thread. */
    public void load(final KGMusicWrapper wrapper, final Listener listener) {
        if (wrapper == null || TextUtils.isEmpty(wrapper.getHash())) {
            if (listener != null) {
                listener.onFail("no song");
            }
            return;
        }
        final String hash = wrapper.getHash();
        Observable.just(hash).subscribeOn(Schedulers.io()).map(new Func1<String, Integer>() {
            @Override
            public Integer call(String h) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("hash", h);
                params.put("album_audio_id", wrapper.getAlbumAudioId());
                PanelConfigRequest request = new PanelConfigRequest(params, "GET", URL);
                try {
                    NetworkManager.getInstance().execute(request, request);
                    JSONObject json = new JSONObject(request.getResponse());
                    if (json.optInt("status") != 1) {
                        return -1;
                    }
                    JSONObject data = json.optJSONObject("data");
                    JSONArray list = data == null ? null : data.optJSONArray("list");
                    return list == null ? 0 : list.length();
                } catch (Exception e) {
                    return -1;
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer count) {
                if (count < 0) {
                    if (listener != null) {
                        listener.onFail("request failed");
                    }
                    return;
                }
                loadedHash = hash;
                groupCount = count;
                if (listener != null) {
                    listener.onSuccess(hash);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (listener != null) {
                    listener.onFail(throwable.getMessage());
                }
            }
        });
    }

    /** The song changed: what was loaded for another song no longer counts. */
    public void onSongChanged(KGMusicWrapper wrapper) {
        songHash = wrapper == null ? null : wrapper.getHash();
        if (!TextUtils.equals(songHash, loadedHash)) {
            loadedHash = null;
            groupCount = 0;
        }
    }

    /** The area is drawn for the song of hash (hotListEmpty: it shows no hot playlists). */
    public void update(String hash, boolean hotListEmpty) {
        songHash = hash;
    }

    /** Whether groups of the song playing are loaded. */
    public boolean isReady() {
        return loadedHash != null && TextUtils.equals(loadedHash, songHash) && groupCount > 0;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void onVisibleChanged(boolean visible) {
        this.visible = visible;
    }
}
