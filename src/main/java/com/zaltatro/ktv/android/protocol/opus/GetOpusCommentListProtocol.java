/*
 * Asks the server for one page of comments on an opus and hands the parsed SGetOpusCommentList to
 * an OpusCommentListCallback. loadOpusComments adds paging and filter parameters plus the current
 * player id to this protocol. It then issues the request through BaseProtocol with a listener that
 * forwards success or error to the callback. A successful reply also marks the comment-tab APM
 * entry as succeeded and records its duration, using the same APM type that getApmType returns.
 */
package com.zaltatro.ktv.android.protocol.opus;

import android.content.Context;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.opus.SGetOpusCommentList;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

import org.apache.http.Header;

/**
 * 获取作品评论列表
 */
public class GetOpusCommentListProtocol extends BaseProtocol {

    public GetOpusCommentListProtocol(Context context) {
        super(context);
    }

    @Override
    protected ApmDataEnum getApmType() {
        // Matches the type the success listener reports to, so BaseProtocol and the listener work
        // on one APM entry.
        return ApmDataEnum.APM_KTV_OPUS_COMMENT_TAB;
    }

    @Override
    protected Header[] getRequestHeaders() {
        // Only the shared headers from BaseProtocol are sent; nothing is added for this request.
        return getCommonHeaders();
    }

    public void loadOpusComments(long opusId, int pageSize, long preCommentId, long feedId, int type, int videoType,OpusCommentListCallback callback){
        addParam("opusId", opusId);
        addParam("pageSize", pageSize);
        // The wire keys come from these strings, not from the Java names: preCommentId is sent as
        // lastCommentId and feedId as lastTime.
        addParam("lastCommentId", preCommentId);
        addParam("lastTime",feedId);
        addParam("type",type);
        addParam("videoType",videoType);
        // The player id is not a method parameter; it is read from GlobalUser2 each time the
        // method runs.
        addParam("playerId", GlobalUser2.getKtvPlayerId());
        ConfigKey configKey = com.zaltatro.ktv.android.common.constant.KtvConfigKeys.commentList;
        // The callback is captured by the listener and is also passed to requestWithCallback as a
        // separate argument.
        super.requestWithCallback(configKey,
               com.zaltatro.ktv.android.common.constant.KtvConfigUrls.getSing7Url(configKey),
                new ProtocolResponseListener<SGetOpusCommentList>(SGetOpusCommentList.class) {
                    @Override
                    public void onResponse(SGetOpusCommentList opusCommentList, boolean isFromCache) {
                        // The flag and the duration are both keyed by -2L under the comment-tab
                        // type.
                        ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_KTV_OPUS_COMMENT_TAB, true);
                        ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_KTV_OPUS_COMMENT_TAB, -2L);
                        // A null callback is allowed; the APM report above still happens and the
                        // result is dropped.
                        if (callback != null) {
                            callback.onSuccess(opusCommentList);
                        }
                    }
                    @Override
                    public void onError(int errorCode, String errorMessage, ProtocolError protocolError) {
                        if (callback != null) {
                            callback.onFail(errorCode, errorMessage, protocolError);
                        }
                    }
                }, callback);
    }

    /**
     * Fixes ResponseCallback's result type to SGetOpusCommentList for callers.
     */
    public interface OpusCommentListCallback extends ResponseCallback<SGetOpusCommentList> {
    }
}
