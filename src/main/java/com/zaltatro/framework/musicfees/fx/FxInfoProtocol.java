package com.zaltatro.framework.musicfees.fx;

import java.io.IOException;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stand-in for the live-streaming service's membership query (whether the user is its VIP, which
 * the MV fee dialogs read). That service is not part of this program: the query fails at once and
 * the answer is always "not a VIP", so no membership is granted through it.
 */
public class FxInfoProtocol {

    /** The query; it fails as soon as it is run. */
    public Call<FxInfoEntity> requestFxInfo() {
        return new UnavailableCall();
    }

    /** Whether an answer tells of a VIP: never, as no membership service answers here. */
    public static boolean isFxVip(Response<FxInfoEntity> response) {
        return false;
    }

    private static final class UnavailableCall implements Call<FxInfoEntity> {
        private boolean executed;
        private boolean canceled;

        @Override
        public Response<FxInfoEntity> execute() throws IOException {
            executed = true;
            throw new IOException("no live-streaming membership service");
        }

        @Override
        public void enqueue(Callback<FxInfoEntity> callback) {
            executed = true;
            callback.onFailure(this, new IOException("no live-streaming membership service"));
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<FxInfoEntity> clone() {
            return new UnavailableCall();
        }

        @Override
        public Request request() {
            return new Request.Builder().url("http://localhost/").build();
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
