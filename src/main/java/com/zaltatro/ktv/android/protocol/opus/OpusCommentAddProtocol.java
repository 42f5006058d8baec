/*
 * Posts a comment action on an opus to the URL under the commentPraiseAdd config key and reports
 * the server's Boolean reply. addComment puts all of its arguments into the request parameters.
 * BaseProtocol then sends the request with a listener that forwards success or error to the
 * optional callback.
 */
package com.zaltatro.ktv.android.protocol.opus;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**添加评论点赞
 */
public class OpusCommentAddProtocol extends BaseProtocol {

    public OpusCommentAddProtocol(Context context) {
        super(context);
    }

    /**
     * All seven values are sent as given with no checks; status and clickPlayerId pass through
     * unchanged for the server to interpret.
     */
    public void addComment(long opusId,long commentId,String commentContent,long playerId,long clickPlayerId,int status,String mhPackParams,OpusCommentAddCallback callback){
        addParam("opusId",opusId);
        addParam("commentId",commentId);
        addParam("playerId",playerId);
        // The cast to Object makes the String argument bind to addParam's Object-typed overload.
        addParam("commentContent", (Object) commentContent);
        addParam("clickPlayerId",clickPlayerId);
        addParam("status",status);
        // The pack parameters go out under the lower-case key mhpack.
        addParam("mhpack", (Object) mhPackParams);
        ConfigKey configKey = com.zaltatro.ktv.android.common.constant.KtvConfigKeys.commentPraiseAdd;
        super.request(configKey,
               com.zaltatro.ktv.android.common.constant.KtvConfigUrls.getSing7Url(configKey),
                new ProtocolResponseListener<Boolean>(Boolean.class) {
                    @Override
                    public void onResponse(Boolean isClude, boolean isFromCache) {
                        // A null callback means the server's reply is dropped.
                        if (callback != null) {
                            callback.onSuccess(isClude);
                        }
                    }
                    @Override
                    public void onError(int errorCode, String errorMessage, ProtocolError protocolError) {
                        if (callback != null) {
                            callback.onFail(errorCode, errorMessage, protocolError);
                        }
                    }
                });
    }

    /**
     * Fixes ResponseCallback's result type to Boolean for this request.
     */
    public interface OpusCommentAddCallback extends ResponseCallback<Boolean> {
    }
}
