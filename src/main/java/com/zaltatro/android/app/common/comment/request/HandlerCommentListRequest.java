/*
 * A comment-list request whose createResponseHandler always returns a DelegatingResponseHandler,
 * so every response goes through sendRequest.
 */
package com.zaltatro.android.app.common.comment.request;

import com.zaltatro.common.network.protocol.ResponseHandler;

public abstract class HandlerCommentListRequest extends BaseCommentListRequest {
   @Override
   protected ResponseHandler createResponseHandler() {
      return new BaseCommentListRequest.DelegatingResponseHandler();
   }
}
