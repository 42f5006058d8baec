/*
 * Callback contract: implementers receive one Intent to process.
 */
package com.zaltatro.datacollect;

import android.content.Intent;

public interface IntentHandler {
    void handleIntent(Intent intent);
}
