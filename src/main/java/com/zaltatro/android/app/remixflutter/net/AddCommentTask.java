package com.zaltatro.android.app.remixflutter.net;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.msgcenter.request.CommentReplyRequest;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/**
 * Answers a comment from the Flutter pages (a barrage reply): the answer goes through the comment
 * service's reply route to the list of the remix module, whose code is the config key
 * "remix.comment_module_code", with the user answered sent as "tkugouid". Blocking: call it off
 * the main thread.
 */
public class AddCommentTask {
    private static final ConfigKey MODULE_CODE = new ConfigKey("remix.comment_module_code");

    /** The answer to the comment commentId (in the list named childName) written by tkugouId. */
    public CommentListResponse addComment(String commentId, String childName, CommentContentEntity content,
            final String tkugouId) {
        String moduleCode = ConfigManager.getInstance().getString(MODULE_CODE, "");
        CommentReplyRequest request = new CommentReplyRequest(moduleCode, null, null) {
            @Override
            protected StringBuffer appendParams(StringBuffer stringBuffer) {
                super.appendParams(stringBuffer);
                if (!TextUtils.isEmpty(tkugouId)) {
                    stringBuffer.append("tkugouid=").append(tkugouId).append('&');
                }
                return stringBuffer;
            }
        };
        return request.reply(commentId, childName, null, content, commentId, null);
    }
}
