package com.zaltatro.android.app.player.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentResponse;
import com.zaltatro.android.app.common.comment.entity.CommentUser;
import com.zaltatro.android.app.common.comment.request.CommentDataHelper;
import com.zaltatro.android.share.countersign.protocol.PanelConfigRequest;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the comment service (setting comment_like_users_url) who liked a comment or a post of a
 * module: one page of users, with how many liked it in all. Synchronous: call it off the main
 * thread.
 */
public class PlayerCommentRequest {
    private static final ConfigKey LIKE_USERS_URL = new ConfigKey("comment_like_users_url");

    private final String code;
    private String source;
    private String mixSongId = "0";

    public PlayerCommentRequest(String code) {
        this.code = code;
    }

    /** Where the list is opened from, sent along as "source". */
    public void setSource(String source) {
        this.source = source;
    }

    /** The song the commented item is about, sent as "mixsongid"; "0" or empty sends none. */
    public void setMixSongId(String mixSongId) {
        this.mixSongId = TextUtils.isEmpty(mixSongId) ? "0" : mixSongId;
    }

    /**
     * Page (from 1) of the users who liked the comment commentId of the object childrenId: the
     * answer's status, the count in likeCount, the users in supporters, and whether another page
     * follows. Null when no answer came.
     */
    public CommentResponse requestLikes(String childrenId, String commentId, int page, int pageSize) {
        StringBuffer query = CommentDataHelper.buildBaseParams("", childrenId, code, null, null, mixSongId, true, null);
        query.append("cid=").append(commentId).append('&');
        query.append("page=").append(page).append('&');
        query.append("pagesize=").append(pageSize).append('&');
        if (!TextUtils.isEmpty(source)) {
            query.append("source=").append(source).append('&');
        }
        LikeUsersCall call = new LikeUsersCall(CommentDataHelper.finishParams(query));
        try {
            NetworkManager.getInstance().execute(call, call);
        } catch (Exception e) {
            return null;
        }
        String body = call.getResponse();
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        CommentResponse response = new CommentResponse();
        response.supporters = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(body);
            response.status = json.optInt("status");
            JSONObject data = response.status == 1 ? json.optJSONObject("data") : null;
            if (data != null) {
                response.likeCount = data.optInt("count");
                // more users follow when this page ends before the count does
                response.hasNext = page * pageSize < response.likeCount;
                JSONArray list = data.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    CommentUser user = new CommentUser();
                    user.userId = item.optString("user_id");
                    user.userName = item.optString("user_name");
                    user.userPic = item.optString("user_pic");
                    response.supporters.add(user);
                }
            }
        } catch (JSONException e) {
            // an answer that isn't JSON: no users
        }
        return response;
    }

    /** The GET of the signed query. */
    private static class LikeUsersCall extends PanelConfigRequest {
        private final String query;

        LikeUsersCall(String query) {
            super(null, "GET", LIKE_USERS_URL);
            this.query = query;
        }

        @Override
        public String getGetRequestParams() {
            return query;
        }
    }
}
