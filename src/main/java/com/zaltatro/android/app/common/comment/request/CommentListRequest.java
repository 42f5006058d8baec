/*
 * Loads one page of comments with a signed POST to the URL given through setUrl. Callers set the
 * optional fields through the setters and then call loadComments, which stores the query fields
 * and runs fetch. fetch sends a CommentListTask, whose getUrl builds and signs the query from
 * those fields, together with a CommentListCallback that captures the body. The body is then
 * parsed into a CommentResult and returned with the request's performance record. The task reads
 * the outer fields only when it builds the URL, so setters called after loadComments affect only
 * the next call.
 */
package com.zaltatro.android.app.common.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.comment.data.CommentErrorReporter;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 评论获取接口
 */
public class CommentListRequest {

    /**
     * These defaults apply until loadComments overwrites them: page 1, 20 per page, empty ids and
     * a null code.
     */
    protected String childrenId = "";
    protected String returnServer = "";
    protected String schash = "";
    protected int page = 1;
    protected int pageSize = 20;
    protected String code = null;
    protected String exCmtId;

    private long mixSongId;

    public CommentListResponse loadComments(String schash, String childrenId, int page, int pageSize, String code) {
        this.schash = schash;
        this.page = page;
        this.pageSize = pageSize;
        this.code = code;
        this.childrenId = childrenId;
        return fetch();
    }

    protected CommentListResponse fetch() {
        CommentListResponse response = new CommentListResponse();
        CommentResult result = new CommentResult();
        CommentListTask task = new CommentListTask();
        ResponseHandler callback = new CommentListCallback();
        try {
            // The network layer fills the callback's body and performance record; getResponseData
            // then parses that body into result.
            NetworkManager.getInstance().request(task, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            // On any failure the exception is reported with a fixed code and the result becomes
            // null. The response is still returned, carrying whatever performance record the
            // callback received.
            CommentErrorReporter.reportException(11208660, e);
            result = null;
        }
        response.setResult(result);
        response.setContentInfo(((CommentListCallback) callback).getContentInfo());
        return response;
    }

    class CommentListTask extends AbstractNetRequest {

        @Override
        public String getRequestModuleName() {
            return "COMMENT";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }

        /**
         * 拼凑请求参数并签名, 返回拼接好的查询串
         */
        private String buildParams() {
            ApiParams params = ApiParams.create()
                    .putParam("code", code)
                    ;

            //如果设置了childrenId, 就不传schash
            if (TextUtils.isEmpty(childrenId)) {
                if (!TextUtils.isEmpty(schash)) {
                    params.putParam("schash", schash);
                }
            } else {
                params.putParam("childrenid", childrenId);
            }

            params.putParamObject("kugouid", UserPrefs.getValidUserId())
                    .putParam("ver", "10")
                    .putToken(new String[]{"clienttoken"})
                    .putAppId(new String[]{"appid"})
                    .putClientVer(new String[]{"clientver"})
                    .putMid("mid")
                    .putClientTime("clienttime")
            ;

            // schash is sent as extdata whenever it is non-empty, even when childrenid took its
            // place above.
            if (!TextUtils.isEmpty(schash)) {
                params.putParam("extdata", schash);
            }

            if (mixSongId > 0) {
                params.putParamObject("mixsongid", mixSongId);
            }

            if (!TextUtils.isEmpty(returnServer)) {
                // The normalized return server is encoded before signing, so the signature is
                // computed over the encoded value.
                params.putParam("cmtreturnserver", EncodeUtils.encode(encodeReturnServer()));
            }

            params
                    .putParamObject("p", page)
                    .putParamObject("pagesize", pageSize);

            if (!TextUtils.isEmpty(exCmtId)) {
                params.putParam("ex_cmtid", exCmtId);
            }

            // The read_ids / read_all_ids JSON that getPostRequestEntity sends as the body is also
            // passed to the signature as a suffix. When neither is set, the suffix is null.
            String readStrJson = null;
            try {
                if (!TextUtils.isEmpty(readIds) || !TextUtils.isEmpty(readAllIds)) {
                    JSONObject readJsonObject = new JSONObject();
                    if (!TextUtils.isEmpty(readIds)) {
                        readJsonObject.put("read_ids", readIds);
                    }
                    if (!TextUtils.isEmpty(readAllIds)) {
                        readJsonObject.put("read_all_ids", readAllIds);
                    }
                    readStrJson = readJsonObject.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.signWithSuffix(readStrJson);

            if (!TextUtils.isEmpty(returnServer)) {
                /* 签名后换回未经 UrlEncodeUtils 编码的 cmtreturnserver 再拼接地址 */
                params.getParams().put("cmtreturnserver", encodeReturnServer());
            }

            String query = CommentListRequest.buildQuery(params.getParams());
            return query;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            StringEntity stringEntity = null;
            try {
                // A body is built only when read ids exist; otherwise null is returned and the
                // POST carries no entity.
                if (!TextUtils.isEmpty(readIds) || !TextUtils.isEmpty(readAllIds)) {
                    JSONObject readJsonObject = new JSONObject();
                    if (!TextUtils.isEmpty(readIds)) {
                        readJsonObject.put("read_ids", readIds);
                    }
                    if (!TextUtils.isEmpty(readAllIds)) {
                        readJsonObject.put("read_all_ids", readAllIds);
                    }
                    stringEntity = new StringEntity(readJsonObject.toString(), "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stringEntity;
        }

        @Override
        public Header[] getHttpHeaders() {
            return new Header[0];
        }

        @Override
        public String getUrl() {
            String url = CommentListRequest.this.url;
            // Without a URL from setUrl, the base URL is used and none of the comment parameters
            // are appended.
            if (TextUtils.isEmpty(url)) {
                return super.getUrl();
            }
            String params = buildParams();
            if (url.contains("?")) {
                if (!url.trim().endsWith("?")) {
                    params = "&" + params;
                }
            } else {
                params = "?" + params;
            }
            return url + params;
        }

        @Override
        public ConfigKey getConfigKey() {
            return null;
        }
    }

    class CommentListCallback extends BaseCommentCallback {

        @Override
        public void getResponseData(Object result) {
            // fetch passes in the CommentResult it created; it is filled in place and nothing is
            // returned.
            handleResult((CommentResult) result);
        }

        public void handleResult(CommentResult result) {
            // A null result or an empty body leaves the result as it was created.
            if (result == null || TextUtils.isEmpty(responseBody)) {
                return;
            }

            CommentDataHelper.fillComments(result, responseBody, false, null, true);
        }

    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String url;

    public void setMixSongId(long mixSongId) {
        this.mixSongId = mixSongId;
    }

    public void setReturnServer(String returnServer) {
        this.returnServer = returnServer;
    }

    /**
     * buildParams uses this value twice: encoded for signing, and plain in the final query.
     */
    public String encodeReturnServer() {
        return CommentUtils.normalizeServerUrl(returnServer);
    }

    public void setExCmtId(String exCmtId) {
        this.exCmtId = exCmtId;
    }

    /**
     * Joins the entries as key=value with "&" in the map's iteration order, without encoding, and
     * drops the trailing "&". For example, {p=1, pagesize=20} gives "p=1&pagesize=20", and an
     * empty map gives "".
     */
    public static String buildQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            Iterator<String> keys = params.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = params.get(key);
                String paramStr = key + "=" + value;
                sb.append(paramStr);
                sb.append("&");
            }
        } catch (Exception e) {
            // An error while iterating is only logged; the pairs built so far are still returned,
            // trimmed the same way.
            DebugLog.e(e);
        }

        String result = sb.toString();
        if (!TextUtils.isEmpty(result)) {
            result = result.substring(0, result.length() - 1);
            return result;
        }
        return "";
    }

    /**
     * Comment ids sent as read_ids and read_all_ids. A null or empty value leaves that key out of
     * both the body and the signature.
     */
    protected String readIds = null;
    protected String readAllIds = null;

    public void setReadIds(String readIds) {
        this.readIds = readIds;
    }

    public void setReadAllIds(String readAllIds) {
        this.readAllIds = readAllIds;
    }
}
