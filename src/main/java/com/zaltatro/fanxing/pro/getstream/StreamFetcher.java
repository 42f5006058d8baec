package com.zaltatro.fanxing.pro.getstream;

import android.content.Context;

import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;
import com.zaltatro.fanxing.fxstream.protocal.StreamAddrProtocol;
import com.zaltatro.fanxing.pro.net.ErrorType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the play addresses of a live room's stream (through {@link StreamAddrProtocol}) and hands
 * them on as a {@link StreamInfo}: its layout and its addresses in the order they are to be tried.
 */
public class StreamFetcher {

    public interface StreamCallback {
        /** The room is live: its stream; isBanned: the room may not be shown. */
        void onSuccess(StreamInfo info, boolean isBanned);

        void onError(int errorCode, String msg, ErrorType errorType);

        /** The room isn't live (its status is 0) or has no address to play. */
        void onFinish();
    }

    /** type: the stream (the room's live type) asked for. The callback hears once. */
    public static void fetch(Context context, long roomId, int type, final StreamCallback callback) {
        new StreamAddrProtocol(context).requestStreamAddr(roomId, type, false,
                new StreamDataSource.ResultListener.ResultCallback() {
                    @Override
                    public void onResultFail(long value, int delay, boolean duration, Integer code, String info) {
                        if (callback != null) {
                            callback.onError(code == null ? -1 : code, info, ErrorType.server);
                        }
                    }

                    @Override
                    public void onResultInfo(long value, long delay, int enabled, boolean duration, JSONObject info) {
                        if (callback == null) {
                            return;
                        }
                        StreamInfo2 stream;
                        try {
                            stream = StreamInfo2.parse(info);
                        } catch (Exception e) {
                            callback.onError(-1, e.getMessage(), ErrorType.protocol);
                            return;
                        }
                        List<String> srcs = new ArrayList<>();
                        if (stream != null) {
                            for (String src = stream.nextUrl(); src != null; src = stream.nextUrl()) {
                                srcs.add(src);
                            }
                        }
                        if (stream == null || stream.getStatus() == 0 || srcs.isEmpty()) {
                            callback.onFinish();
                            return;
                        }
                        // the address answer carries no ban mark of its own
                        callback.onSuccess(new StreamInfo(stream.getLayout(), srcs), false);
                    }

                    @Override
                    public void onResultError(long value, int delay, boolean duration) {
                        // asked without a signed-in user
                        if (callback != null) {
                            callback.onError(-1, "", ErrorType.client);
                        }
                    }

                    @Override
                    public void onResultArray(List<Integer> ids, long value, JSONArray info) {
                    }

                    @Override
                    public void onResultIdFail(List<Integer> ids, Integer code, String info) {
                    }

                    @Override
                    public void onResultIdsChanged(List<Integer> ids) {
                    }
                });
    }
}
