/*
 * Web page state: title, current, history and referrer URLs, load progress and state, error code
 * and message, and calls to stop, pause, or resolve string resources.
 */
package com.zaltatro.common.web;

import android.os.Bundle;

public interface WebPageState {
    String getTitle();
    void setProgress(int loadingProgress);
    void reset();
    void setCurrentUrl(String url);
    String getCurrentUrl();
    String getReferrer();
    void setHistoryUrl(String url);
    String getStringRes(int id);
    void onWebEvent(int eventType, Bundle data);
    void pauseLoading();
	void setLoadState(int type);
	void stopLoading();
    String resolveResource(int id, String queryParams);
    boolean isPageLoaded();
    void setLoading(boolean isLoading);
    String getErrorMessage();
    void setErrorCode(int error);
}
