package com.zaltatro.common.useraccount.app.bind;

/**
 * A page that waits on a third-party authorisation: told how it ended (the two flags and the result
 * code with its data) or that it failed (the task and the error text).
 */
public interface ProgressHost {
    void onAuthResult(boolean firstFlag, boolean secondFlag, int resultCode, String data);

    void onAuthError(int taskId, String info);
}
