package com.zaltatro.android.app.player.domain.fanxing;

import java.util.Observer;

/**
 * Watches a FanxingQueryManager: update receives the manager and the FanxingQueryV3Result of
 * each finished query, success or not.
 */
public interface QueryResultObserver extends Observer {
}
