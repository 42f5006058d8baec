package com.zaltatro.android.app.player.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.request.CommentDataHelper;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.share.countersign.protocol.PanelConfigRequest;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Looks up one comment of a module's list (setting comment_detail_url): the list's source
 * (childrenid) and the comment's id. The comment service keeps a music-circle post as a comment,
 * so the answer is read into a DynamicEntity; with the detail asked for, the post's own detail
 * ("detail") comes along. Synchronous: call it off the main thread.
 */
public class CommentRequester {
    private static final ConfigKey DETAIL_URL = new ConfigKey("comment_detail_url");

    private final String code;
    private boolean needDetail;

    public CommentRequester(String code) {
        this.code = code;
    }

    public void setNeedDetail(boolean needDetail) {
        this.needDetail = needDetail;
    }

    /**
     * The comment in result.entity and result.data (null when the service has none); null when no
     * answer came.
     */
    public CommentResult request(String childrenId, String commentId) {
        StringBuffer query = CommentDataHelper.buildBaseParams("", childrenId, code, null, null, "0", true, null);
        query.append("cid=").append(commentId).append('&');
        if (needDetail) {
            query.append("need_detail=1&");
        }
        DetailRequest call = new DetailRequest(CommentDataHelper.finishParams(query));
        try {
            NetworkManager.getInstance().execute(call, call);
        } catch (Exception e) {
            return null;
        }
        String body = call.getResponse();
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        CommentResult result = new CommentResult();
        try {
            JSONObject json = new JSONObject(body);
            result.status = json.optInt("status");
            result.errCode = json.optInt("err_code");
            result.message = json.optString("message");
            JSONObject item = json.optJSONObject("data");
            if (item != null) {
                DynamicEntity entity = new DynamicEntity();
                CommentDataHelper.populateEntity(entity, new JSONArray().put(item), new ArrayList<CommentEntity>(), 0);
                entity.detail = item.optJSONObject("detail");
                result.entity = entity;
                result.data = entity;
            }
        } catch (JSONException e) {
            // an answer that isn't JSON: no comment
        }
        return result;
    }

    /** The GET of the signed query. */
    private static class DetailRequest extends PanelConfigRequest {
        private final String query;

        DetailRequest(String query) {
            super(null, "GET", DETAIL_URL);
            this.query = query;
        }

        @Override
        public String getGetRequestParams() {
            return query;
        }
    }
}
