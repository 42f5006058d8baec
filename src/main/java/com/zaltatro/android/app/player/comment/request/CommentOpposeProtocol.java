/*
 * Sends one oppose (dislike) action for a comment. Callers fill the public fields, then call
 * oppose(), which turns them into signed query parameters and returns an Observable of the
 * server's CommentOpposeResult. Optional fields are added only when they carry a real value, so
 * the defaults stay out of the request.
 */
package com.zaltatro.android.app.player.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CmmExtData;
import com.zaltatro.android.app.common.comment.entity.CommentOpposeResult;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;

import java.util.Map;

/**
 * 实现评论反对（踩）
 */

public class CommentOpposeProtocol {

    /**
     * Empty or "0" means no mixsongid parameter is sent.
     */
    public String mixSongId = "";
    public String objectId = "";
    /**
     * Defaults to "0", which oppose() treats as no tid.
     */
    public String tid = "0";
    /** 扩展数据 */
    public CmmExtData extData = null;
    public String moduleCode = null;
    public String source = null;
    public String childrenId;
    public String returnServer;

    public void setExtData(CmmExtData extData) {
        this.extData = extData;
    }

    public rx.Observable<CommentOpposeResult> oppose() {
        OpposeApi opposeApi = new c.t.a_2()
                .b("COMMENT_OPPOSE")
                .a(c.a.a.i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.COMMENT_OPPOSE_URL, "http://like.service.example/oppose/handleoppose"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b().a(OpposeApi.class);

        // moduleCode, childrenId and objectId are passed to ApiParams unchecked; the optional
        // values follow after this chain.
        ApiParams params = ApiParams.create().putParam("ver", "2")
                .putAppId(new String[]{"appid"})
                .putVersion(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putMid("mid")
                .putUid("kugouid")
                .putToken(new String[]{"clienttoken"})
                .putClientTime("clienttime")
                .putParam("modulecode", moduleCode)
                .putParam("childrenid", childrenId)
                .putParam("object", objectId)
                .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                .putParam("dfid", PreferenceManager2.getInstance().getDfid());
        // tid and mixSongId share one rule: they are skipped when empty or the literal "0", so tid
        // "0" sends nothing while "123" sends tid=123.
        if (!TextUtils.isEmpty(tid) && !"0".equals(tid)) {
            params.putParam("tid", tid);
        }
        if (!TextUtils.isEmpty(mixSongId) && !"0".equals(mixSongId)) {
            params.putParam("mixsongid", mixSongId);
        }

        if (!TextUtils.isEmpty(source)) {
            params.putParam("source", source);
        }
        // returnServer goes out under the name cmtdreturnserver.
        if (!TextUtils.isEmpty(returnServer)) {
            params.putParam("cmtdreturnserver", returnServer);
        }

        // signDefault runs only after every optional parameter has been put.
        return opposeApi.handleOppose(params.signDefault().getParams());
    }

    public interface OpposeApi {

        @retrofit2.http.GET
        rx.Observable<CommentOpposeResult> handleOppose(@retrofit2.http.QueryMap Map<String, String> params);
    }
}
