package com.zaltatro.common.web;

import android.content.Intent;

/**
 * The logic behind a web page: it answers the page's script calls (superCall with a command code
 * and, for most commands, a json argument) and follows the life of the page that hosts it.
 */
public interface WebLogicCallback {
    void OnCreate();

    void OnDestory();

    void onActivityPause();

    void onActivityResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onFinish();

    /** Answers the page's command with its json argument; "" when there is nothing to return. */
    String superCall(int code, String json);

    String superCall(int code);
}
