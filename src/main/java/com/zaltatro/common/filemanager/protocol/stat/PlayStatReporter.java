/*
 * Assembles the signed parameter table for a play statistics report: common client fields, the
 * song and behavior details, and, for logged-in users, their identity. Signing is done last, so
 * the signature covers every key added before it.
 */
package com.zaltatro.common.filemanager.protocol.stat;

import android.text.TextUtils;

import com.zaltatro.common.environment.UserPrefs;

import java.util.Hashtable;

public class PlayStatReporter {

    public static Hashtable<String, Object> buildParams(boolean logined,
                                                        String behavior, String module, String hash, String albumId,
                                                        long songId) {
        // Logged-in reports use cmd 28, anonymous ones 27.
        int cmd = 27;
        if (logined) {
            cmd = 28;
        }
        // Hashtable rejects null values, so a null hash, behavior or module throws
        // NullPointerException here, while albumId is guarded below.
        SignedParamsBuilder sb = SignedParamsBuilder.create().addCommonParams()
                .put("cmd", String.valueOf(cmd)).put("hash", hash)
                .put("pid", 2)
                .put("behavior", behavior)
                .put("module", module)
                .put("album_audio_id", songId)
                .put("area_code", UserPrefs.getKey80Value());
        if (!TextUtils.isEmpty(albumId)) {
            sb.put("album_id", albumId);
        }
        if (logined) {
            sb.put("userid", String.valueOf(UserPrefs.getValidUserId()));
            sb.put("token", String.valueOf(UserPrefs.getLoginAccountName()));
        }
        return sb.sign().getParams();
    }

}
