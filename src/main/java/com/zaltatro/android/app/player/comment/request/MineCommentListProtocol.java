/*
 * Loads a user's comment tab in one of three request modes and parses it into a MineCommentResult.
 * The three public entry points only choose reqtype and the paging arguments; they all end up in
 * fetchMineCommentList, which adds the mode-specific parameters, signs them, sends a GET and maps
 * the JSON reply. On status 1 the result carries extras built from the users object as a
 * CommentResult and the follows object as a DynamicInfoEntity. Any other status or a parse failure
 * gives status 0, and a stream error gives a fresh MineCommentResult.
 */
package com.zaltatro.android.app.player.comment.request;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.request.CommentDataHelper;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.entity.MineCommentResult;
import com.zaltatro.android.musiccircle.Utils.DynamicInfoParser;
import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.ResponseBody;

import java.util.Map;

import org.json.JSONObject;

/**
 * 获取我的评论列表
 */

public class MineCommentListProtocol {

    /**
     * 按默认方式（reqtype为0）获取评论
     */
    public static rx.Observable<MineCommentResult> fetchMineComments(long kugouId) {
        // reqtype 0 sends neither p nor start_fileid and ext, so the pno of 1 and the file
        // arguments passed here are ignored.
        return fetchMineCommentList(kugouId, 0, 1, "0", "");
    }

    /**
     * 获取指定页数的评论
     */
    public static rx.Observable<MineCommentResult> fetchMineCommentsPage(long kugouId, int pno) {
        // reqtype 1 sends only pno, as p; the file id and ext arguments are ignored.
        return fetchMineCommentList(kugouId, 1, pno, "0", "");
    }

    /**
     * 从指定文件id开始加载下一屏评论
     */
    public static rx.Observable<MineCommentResult> fetchMineCommentsFrom(long kugouId, String lastFileId, String extInfo) {
        // reqtype 2 ignores pno; lastFileId and extInfo go out as start_fileid and ext.
        return fetchMineCommentList(kugouId, 2, 0, lastFileId, extInfo);
    }

    /**
     * @param reqType 1:按页加载,2:分页下一屏
     */
    private static rx.Observable<MineCommentResult> fetchMineCommentList(long kugouId, int reqType, int pno, String lastFileId, String extInfo) {

        c.t request = new c.t.a_2().b("GetMineCommentList")
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.MINE_COMMENT_LIST_URL, "http://m.comment.service.example/r/v1/tab/cmt"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a().b();

        ApiParams apiParams = ApiParams.create().putAppId(new String[]{"appid"})
                .putVersion(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putToken(new String[]{"clienttoken"})
                .putMid("mid")
                .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                .putParam("dfid", PreferenceManager2.getInstance().getDfid())
                .putParam("kugouid", String.valueOf(kugouId))
                .putParam("reqtype", String.valueOf(reqType))
                .putParam("area_code", UserPrefs.getKey80Value());

        // Any other reqType, such as 0, adds no paging parameters.
        if (2 == reqType) {
            apiParams.putParam("start_fileid", lastFileId);
            apiParams.putParam("ext", extInfo);
        } else if (1 == reqType) {
            apiParams.putParam("p", String.valueOf(pno));
        }
        return request.a(MineCommentApi.class)
                .requestMineComments(apiParams.signDefault().getParams()).
                        map(new rx.functions.Func1<ResponseBody, MineCommentResult>() {
                            @Override
                            public MineCommentResult call(ResponseBody responseBody) {
                                MineCommentResult protocolResult = new MineCommentResult();
                                try {
                                    String content = responseBody.string();
                                    // The raw body is logged only when DebugLog.isDebug is set.
                                    if (DebugLog.isDebug) {
                                        DebugLog.logInfo("GetMineCommentListProtocol", "response content: " + content);
                                    }
                                    JSONObject jsonObject = new JSONObject(content);
                                    // optInt yields 0 for a missing status, so such replies fall
                                    // into the status-0 branch.
                                    int status = jsonObject.optInt("status");
                                    if (status == 1) {
                                        protocolResult.setStatus(1);
                                        // Extras are attached on every status-1 reply, even when
                                        // data is absent, so callers get non-null extras whenever
                                        // status is 1.
                                        MineCommentResult.MineCommentExtras mineCommentExtras = new MineCommentResult.MineCommentExtras();
                                        protocolResult.setExtras(mineCommentExtras);
                                        JSONObject dataJsonObj = jsonObject.optJSONObject("data");
                                        if (dataJsonObj != null) {
                                            // 用户评论信息
                                            JSONObject userObj = dataJsonObj.optJSONObject("users");
                                            if (userObj != null) {
                                                CommentResult mUserCommentResult = new CommentResult();
                                                // The users object is serialized back to text
                                                // because parseCommentResult takes a JSON string;
                                                // the same applies to follows below.
                                                CommentDataHelper.parseCommentResult(mUserCommentResult, userObj.toString(), true, null);
                                                mineCommentExtras.users = mUserCommentResult;
                                            }
                                            JSONObject followObj = dataJsonObj.optJSONObject("follows");
                                            if (followObj != null) {
                                                DynamicInfoEntity followEntity = new DynamicInfoEntity();
                                                DynamicInfoParser.parseDynamicInfo(followEntity, followObj.toString(), false);
                                                mineCommentExtras.follows = followEntity;
                                            }
                                        }

                                    } else {
                                        protocolResult.setStatus(0);
                                    }
                                } catch (Exception e) {
                                    // Exceptions during reading or parsing set status 0 but keep
                                    // any extras already attached.
                                    protocolResult.setStatus(0);
                                }
                                return protocolResult;
                            }
                        })
                        .onErrorReturn(new rx.functions.Func1<Throwable, MineCommentResult>() {
                            @Override
                            public MineCommentResult call(Throwable throwable) {
                                // A stream error returns a result on which setStatus is never
                                // called, so its status is whatever MineCommentResult defaults to.
                                return new MineCommentResult();
                            }
                        });
    }

    interface MineCommentApi {

        @retrofit2.http.GET
        rx.Observable<ResponseBody> requestMineComments(@retrofit2.http.QueryMap Map<String, String> requestParams);
    }
}
