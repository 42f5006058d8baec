package com.zaltatro.android.app.player.comment;

import android.os.Bundle;

import com.zaltatro.android.share.countersign.utils.QueryStringBuilder;
import com.zaltatro.common.utils.EncodeUtils;

/**
 * Web page addresses opened from the comment pages: the page's address with the commented
 * object's fields (hash, children id and name, module code) as its query, under the names the
 * comment pages' other web links use.
 */
public class CommentUrlUtil {

    /** url with the object's hash, children id, children name (encoded) and module code added. */
    public static String appendParams(String url, String hash, String childrenId, String childrenName, String code) {
        Bundle params = new Bundle();
        params.putString("hash", hash == null ? "" : hash);
        params.putString("childrenid", childrenId == null ? "" : childrenId);
        params.putString("childrenname", childrenName == null ? "" : EncodeUtils.urlEncode(childrenName));
        params.putString("code", code == null ? "" : code);
        return QueryStringBuilder.appendParams(url, params);
    }
}
