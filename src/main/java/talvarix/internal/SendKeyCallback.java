/*
 * Chains two steps: once TokenManager reports a uid, it sends command 5011 carrying that uid and
 * passes the outcome to the StatusListener.
 */
package talvarix.internal;

import sdk.SdkMark;

@SdkMark(code = 58)
public final class SendKeyCallback extends TokenManager.Callback {
    final SharkEngine engine;
    final StatusListener listener;
    final TokenManager tm;

    public SendKeyCallback(TokenManager tm, StatusListener listener, SharkEngine engine) {
        // Callback is an inner class of TokenManager, so its constructor must be bound to the tm
        // instance.
        tm.super();
        this.tm = tm;
        this.listener = listener;
        this.engine = engine;
    }

    @Override
    public final void onResult(int code, String uid) {
        if (code != 0) {
            listener.onStatus(code, null);
            return;
        }
        StatusListener listener = this.listener;
        SharkEngine engine = this.engine;
        IntStringPair request = new IntStringPair();
        request.id = 1;
        request.label = uid;
        engine.sendSimple(5011, request, new NamedValue(), 0, new ResponseCallback() {
            @Override
            public final void onResult(int seq, int status, int rc, ProtoMessage response) {
                String reply = null;
                if (status == 0 && rc == 0 && response != null) {
                    NamedValue reply_value = (NamedValue) response;
                    reply = reply_value.name;
                } else {
                    // A transport failure keeps its own status. A transport success with a
                    // business error reports rc instead; for example, status 0 and rc 7 give
                    // onStatus(7, null).
                    if (status == 0) {
                        status = rc;
                    }
                }
                listener.onStatus(status, reply);
            }
        });
    }
}
