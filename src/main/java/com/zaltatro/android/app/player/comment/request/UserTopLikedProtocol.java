/*
 * Fetches a user's most-liked comments and returns them as a TopLikedResult. It signs the standard
 * client parameters plus the user id, sends a GET and maps the reply. On status 1 it parses each
 * element of cmts into a CommentEntityWithMusicInfo, builds a music object from the comment's own
 * fields when none was parsed, and stores the list in an AttentionBean. Other statuses and parse
 * errors give status 0, and stream errors give a fresh TopLikedResult.
 */
package com.zaltatro.android.app.player.comment.request;

import com.zaltatro.android.app.common.comment.entity.CmtMidDiversionResult;
import com.zaltatro.android.app.common.comment.request.CommentDataHelper;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.entity.TopLikedResult;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NumberParser2;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserTopLikedProtocol {

    /**
     * 获取某个用户的高赞评论列表
     */
    public rx.Observable<TopLikedResult> fetchTopLikedList(long kugouId) {
        // Unlike the other builders in this package, no GsonConverterFactory is passed here; the
        // API returns a raw ResponseBody that is parsed by hand below.
        c.t request = new c.t.a_2().b("GetUserTopLikedListProtocol")
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.USER_TOP_LIKED_URL, "http://m.comment.service.example/v1/user_topliked"))
                .a(c.a.a.i.a())
                .a()
                .b();

        // kugouId is the user whose comments are listed, which need not be the logged-in user.
        ApiParams apiParams = ApiParams.create().putAppId(new String[]{"appid"})
                .putVersion(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putToken(new String[]{"clienttoken"})
                .putMid("mid")
                .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                .putParam("dfid", PreferenceManager2.getInstance().getDfid())
                .putParam("kugouid", String.valueOf(kugouId))
                .putParam("area_code", UserPrefs.getKey80Value());
        return request.a(TopLikedApi.class)
                .requestTopLiked(apiParams.signDefault().getParams())
                .map(new rx.functions.Func1<ResponseBody, TopLikedResult>() {
                    @Override
                    public TopLikedResult call(ResponseBody responseBody) {
                        TopLikedResult protocolResult = new TopLikedResult();
                        try {
                            String content = responseBody.string();
                            if (DebugLog.isDebug) {
                                DebugLog.logDebug("GetUserTopLikedListProtocol", "response content: " + content);
                            }
                            JSONObject jsonObject = new JSONObject(content);
                            // A missing status reads as 0 and is treated as failure.
                            int status = jsonObject.optInt("status");
                            if (status == 1) {
                                protocolResult.setStatus(1);
                                // The bean is attached before parsing, so every status-1 reply
                                // carries one even without cmts; its list is set only when cmts
                                // has elements.
                                CmtMidDiversionResult.AttentionBean mUserCommentResult = new CmtMidDiversionResult.AttentionBean();
                                protocolResult.setAttention(mUserCommentResult);
                                JSONArray contentArray = jsonObject.optJSONArray("cmts");
                                ArrayList commentList = new ArrayList<>();
                                if (contentArray != null && contentArray.length() > 0) {
                                    for (int i = 0; i < contentArray.length(); i++) {
                                        CommentEntityWithMusicInfo entity = new CommentEntityWithMusicInfo();
                                        // The music fallback runs after parseCommentItem, so it
                                        // sees the fields just parsed from element i.
                                        CommentDataHelper.parseCommentItem(entity, contentArray, commentList, i);
                                        // A comment with mixid "123", hash H and
                                        // special_child_name N but no music gets a music object
                                        // with mix id 123, hash H and display name N.
                                        if (entity.music == null) {
                                            KGMusic music = new KGMusic();
                                            music.setMixId(NumberParser2.parseLong(entity.mixid));
                                            music.setHash(entity.hash);
                                            music.setDisplayName(entity.special_child_name);
                                            entity.music = music;
                                        }
                                    }
                                    mUserCommentResult.setList(commentList);
                                }
                            } else {
                                protocolResult.setStatus(0);
                            }
                        } catch (Exception e) {
                            // Any exception sets status 0; a bean attached earlier stays, possibly
                            // without a list.
                            protocolResult.setStatus(0);
                        }
                        return protocolResult;
                    }
                })
                .onErrorReturn(new rx.functions.Func1<Throwable, TopLikedResult>() {
                    @Override
                    public TopLikedResult call(Throwable throwable) {
                        // A stream error yields a result on which setStatus is never called.
                        return new TopLikedResult();
                    }
                });
    }

    interface TopLikedApi {

        @retrofit2.http.GET
        rx.Observable<ResponseBody> requestTopLiked(@retrofit2.http.QueryMap Map<String, String> requestParams);
    }
}
