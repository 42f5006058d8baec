package com.zaltatro.android.netmusic.discovery.flow.zone.moments.delete;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.video.protocol.VideoDeleteProtocol;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.Hashtable;

/**
 * Deletes one of the user's moments (posts of the user centre's dynamics) on the server, off the
 * main thread, and runs onSuccess or onFail on the main thread after. A video moment goes through
 * the video delete; any other by its entity id (else its feed id) to the moment delete address,
 * which the online config gives under zone.moment_delete_url (none by default: the delete fails).
 * The answer is {status, errcode}; status 1 is done.
 */
public class MomentDeleter {
    static final ConfigKey MOMENT_DELETE_URL = new ConfigKey("zone.moment_delete_url");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void delete(final BaseFlowBean bean, final Runnable onSuccess, final Runnable onFail) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean done = bean != null && deleteNow(bean);
                Runnable next = done ? onSuccess : onFail;
                if (next != null) {
                    mainHandler.post(next);
                }
            }
        });
    }

    /** Blocking: true when the server deleted the moment. */
    boolean deleteNow(BaseFlowBean bean) {
        if (bean instanceof VideoBean) {
            VideoDeleteProtocol.DeleteResult result = new VideoDeleteProtocol()
                    .deleteVideo(UserPrefs.getUserId(), ((VideoBean) bean).videoId);
            return result != null && result.status == 1;
        }
        long momentId = bean.entityId > 0 ? bean.entityId : bean.feedId;
        if (momentId <= 0) {
            return false;
        }
        DeleteRequest request = new DeleteRequest();
        if (TextUtils.isEmpty(request.getUrl())) {
            return false;
        }
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("userid", UserPrefs.getUserId());
        params.put("id", momentId);
        params.put("type", bean.type);
        request.setParams(params);
        DeleteResponse response = new DeleteResponse();
        try {
            NetworkManager.getInstance().request(request, response);
        } catch (Exception e) {
            DebugLog.logError(e);
            return false;
        }
        return response.isDeleted();
    }

    static class DeleteRequest extends AbstractNetRequest {
        @Override
        public ConfigKey getConfigKey() {
            return MOMENT_DELETE_URL;
        }
    }

    static class DeleteResponse implements ResponseHandler<Object> {
        private String text;

        @Override
        public void setContext(byte[] content) {
            text = content == null ? null : new String(content);
        }

        @Override
        public void getResponseData(Object data) {
        }

        boolean isDeleted() {
            if (TextUtils.isEmpty(text)) {
                return false;
            }
            try {
                return new JSONObject(text).optInt("status") == 1;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
        }

        @Override
        public void onContentException(int errorType, String message, int statusCode, byte[] content) {
        }
    }
}
