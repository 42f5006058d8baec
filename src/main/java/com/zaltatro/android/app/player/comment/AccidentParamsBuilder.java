package com.zaltatro.android.app.player.comment;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.share.countersign.utils.QueryStringBuilder;

/**
 * The address of the "meet by accident" page that a comment list's entry opens: the page's base
 * address with the song the comments are about (its hash and name), where the comments come from
 * and the comment module's code, each left out when empty.
 */
public final class AccidentParamsBuilder {

    /** A tap on the by-accident entry of a comment list. */
    public static class ClickInfo {
    }

    private AccidentParamsBuilder() {
    }

    public static String build(String baseUrl, String hash, String source, String songName, String moduleCode) {
        if (TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }
        Bundle params = new Bundle();
        putIfSet(params, "hash", hash);
        putIfSet(params, "source", source);
        putIfSet(params, "song_name", songName);
        putIfSet(params, "code", moduleCode);
        return QueryStringBuilder.appendParams(baseUrl, params);
    }

    private static void putIfSet(Bundle params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.putString(key, value);
        }
    }
}
