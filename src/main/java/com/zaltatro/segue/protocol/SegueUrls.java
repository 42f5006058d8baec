package com.zaltatro.segue.protocol;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.common.constant.KtvConstants;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;

/**
 * The relay (segue) requests' addresses: paths from the server config under these keys, joined onto
 * the sing host, as SegueProtocol builds its own. A key without a path gives "" (the request then
 * fails and its caller falls back).
 */
final class SegueUrls {
    static final ConfigKey RECOMMEND = new ConfigKey("ktv.segue.url.recommend_song_list");
    static final ConfigKey SEGMENTS = new ConfigKey("ktv.segue.url.lyric_segments");
    static final ConfigKey PLAY_RECORD = new ConfigKey("ktv.segue.url.play_record");

    private SegueUrls() {
    }

    static String urlOf(ConfigKey key) {
        String path = KtvConfigUrls.getConfigOrDefault(key);
        return TextUtils.isEmpty(path) ? "" : ImageUrlUtil.buildUrl(KtvConstants.sing7Url, path);
    }
}
