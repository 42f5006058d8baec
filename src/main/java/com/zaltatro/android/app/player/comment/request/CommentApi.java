package com.zaltatro.android.app.player.comment.request;

import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The comment list of a module by source, by keyword or by topic, with the ids already read and
 * the param of the list. Signed pages carry a timestamp and an assign made with the comment sign
 * key; cached pages are kept in memory and answered from there when the network gives no result.
 */
public class CommentApi extends CommentListProtocol {
    private static final int CACHE_SIZE = 20;
    private static final Map<String, CommentListResponse> CACHE = new LinkedHashMap<String, CommentListResponse>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CommentListResponse> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    private boolean useSignature;
    private boolean cacheEnabled;

    public CommentApi(String moduleCode) {
        super(moduleCode);
    }

    public void setUseSignature(boolean useSignature) {
        this.useSignature = useSignature;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /** The page of the comments that name the keyword. */
    public CommentListResponse loadByKeyword(String keyword, int page, int pageSize) {
        StringBuilder extra = new StringBuilder();
        appendPair(extra, "keyword", keyword);
        return loadWithIds("", page, pageSize, extra);
    }

    /** The page of the list of sourceId; listParam is the list's own param from the last page. */
    public CommentListResponse loadBySource(String sourceId, int page, int pageSize, String listParam) {
        StringBuilder extra = new StringBuilder();
        appendPair(extra, "listparam", listParam);
        return loadWithIds(sourceId, page, pageSize, extra);
    }

    /** The page of the topic's comments after the comment lastId. */
    public CommentListResponse loadComments(String topicId, int page, int pageSize, String lastId) {
        StringBuilder extra = new StringBuilder();
        appendPair(extra, "lastid", lastId);
        return loadWithIds(topicId, page, pageSize, extra);
    }

    /** The path of the list's query, put in front of it ("r=...&"); the default list has none. */
    protected String getRequestPath() {
        return "";
    }

    /** True for the lists of one user's comments, whose entries are read as that user's. */
    protected boolean isUserQuery() {
        return false;
    }

    /** The user whose comments are listed, null for the logged-in user's own. */
    public Long getTargetUserId() {
        return null;
    }

    /** The logged-in user looking at another user's list, null otherwise. */
    public Long getVisitorUserId() {
        return null;
    }

    /** Reads the answer (json) into result. */
    public void onResult(CommentResult result, String json) {
        super.sendRequest(result, json);
    }

    @Override
    public String buildQueryString() {
        return getRequestPath() + super.buildQueryString();
    }

    @Override
    protected boolean isOwnerView() {
        return isUserQuery();
    }

    @Override
    public Long getUserId() {
        return getTargetUserId();
    }

    @Override
    public Long getOwnerId() {
        return getVisitorUserId();
    }

    @Override
    protected void sendRequest(CommentResult result, String response) {
        onResult(result, response);
    }

    /** Forgets the cached pages of the module. */
    public static void clearCache(String moduleCode) {
        synchronized (CACHE) {
            java.util.Iterator<String> keys = CACHE.keySet().iterator();
            while (keys.hasNext()) {
                if (keys.next().startsWith(moduleCode + "|")) {
                    keys.remove();
                }
            }
        }
    }

    private CommentListResponse loadWithIds(String childrenId, int page, int pageSize, StringBuilder extra) {
        appendPair(extra, "read_ids", readIds);
        appendPair(extra, "read_all_ids", readAllIds);
        String cacheKey = moduleCode + "|" + childrenId + "|" + page + "|" + extra;
        if (useSignature) {
            long timestamp = System.currentTimeMillis() / 1000L;
            String mid = StringUtils.formatMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
            String signKey = ConfigManager.getInstance().getString(AppConstants.COMMENT_SIGN_KEY);
            extra.append("timestamp=").append(timestamp).append('&');
            extra.append("assign=").append(new Md5Utils().getMd5(moduleCode + timestamp + signKey + mid).toLowerCase()).append('&');
        }
        CommentListResponse response = load(childrenId, page, pageSize, extra.toString());
        if (!cacheEnabled) {
            return response;
        }
        synchronized (CACHE) {
            if (response != null && response.getResult() != null) {
                CACHE.put(cacheKey, response);
            } else if (CACHE.containsKey(cacheKey)) {
                return CACHE.get(cacheKey);
            }
        }
        return response;
    }
}
