package talvarix.internal;

import java.util.List;

import sdk.SdkMark;

/**
 * The pushed commands ("conch"): listeners by command id, pulling commands, and the report of how
 * each was handled. ConchServiceBase implements the named methods; report, register and the
 * list form of registerListener hand on to them.
 */
@SdkMark(code = 58)
public interface StatReporter {
    void registerListener(int cmdId, ConchListener listener);

    void registerListeners(List<Integer> cmdIds, ConchListener listener);

    void addListeners(List<Integer> cmdIds, ConchListener listener);

    void removeListener(int cmdId, ConchListener listener);

    void pullConch(int cmdId);

    void reportResult(long taskId, long taskSeqno, int cmdId, int conchSeqno, int phase, int result);

    default void registerListener(List<Integer> cmdIds, ConchListener listener) {
        registerListeners(cmdIds, listener);
    }

    default void register(List<Integer> cmdIds, ConchListener listener) {
        registerListeners(cmdIds, listener);
    }

    default void report(long taskId, long taskSeqno, int cmdId, int conchSeqno, int phase, int result) {
        reportResult(taskId, taskSeqno, cmdId, conchSeqno, phase, result);
    }
}
