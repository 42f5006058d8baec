/*
 * Gives each WebPageState method shown an inert default: getters return null or false, and setters
 * and commands do nothing, so an implementer overrides only what it uses.
 */
package com.zaltatro.android.app.miniapp.main.stack;

import com.zaltatro.common.web.WebPageState;

/**
 * Package-private, so only types in this package can take these defaults.
 */
interface StackCallbackDefaults extends WebPageState {

    @Override
    default String getCurrentUrl() {
        return null;
    }

    @Override
    default String resolveResource(int resId, String placeholder) {
        return null;
    }

    @Override
    default void setCurrentUrl(String url) {
    }

    @Override
    default void setLoading(boolean loading) {
    }

    @Override
    default String getReferrer() {
        return null;
    }

    @Override
    default void setErrorCode(int errorCode) {
    }

    @Override
    default String getTitle() {
        return null;
    }

    @Override
    default void setProgress(int progress) {
    }

    @Override
    default String getStringRes(int resId) {
        return null;
    }

    @Override
    default void reset() {
    }

    @Override
    default void pauseLoading() {
    }

    @Override
    default void setLoadState(int loadState) {
    }

    @Override
    default void stopLoading() {
    }

    @Override
    default boolean isPageLoaded() {
        return false;
    }

    @Override
    default String getErrorMessage() {
        return null;
    }

}
