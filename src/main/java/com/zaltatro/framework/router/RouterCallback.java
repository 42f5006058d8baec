package com.zaltatro.framework.router;

/**
 * Told how fetching a module's object through ModuleRouter ended.
 */
public interface RouterCallback {
    void onSuccess(Object receiver);

    void onFailure(Object t);
}
