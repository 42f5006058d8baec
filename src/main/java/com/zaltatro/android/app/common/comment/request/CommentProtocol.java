package com.zaltatro.android.app.common.comment.request;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.common.apm.data.record.ApmErrorParser;
import com.zaltatro.common.apm.data.record.ApmRecord;

import java.nio.charset.Charset;

/** The comment server's answers read into the app's comment results. */
public class CommentProtocol {

    /**
     * Reads the body of a comment request (a post, a reply, a page of comments): status, error
     * and the comments it carries, as {@link CommentDataHelper#fillComments} reads them.
     */
    public static class CommentResponseParser {
        private String body;

        public void parse(byte[] data) {
            body = data == null ? null : new String(data, Charset.forName("UTF-8"));
        }

        /** Fills result from the body parse read; nothing when it read none. */
        public void fillResult(CommentResult result) {
            CommentDataHelper.fillComments(result, body, false, null, true);
        }

        /** The APM record of the answer parse read: none for a success, else its error code and message. */
        public ApmRecord getResponseInfo() {
            CommentResult result = new CommentResult();
            fillResult(result);
            return result.isSuccess() ? null : ApmErrorParser.create(result.errorCode, result.getMessage());
        }
    }
}
