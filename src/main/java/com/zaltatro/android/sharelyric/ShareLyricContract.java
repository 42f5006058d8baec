package com.zaltatro.android.sharelyric;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.player.manager.Initiator;

/**
 * The lyric share pages (ShareLyricLetterFragment, ShareLyricPortraitFragment) and their presenter
 * (LyricSharePresenter). The pages name the same steps differently: the host activity is
 * getShareActivity or getShareHost; the finished share picture goes to
 * setCoverBitmap, showPoster or setShareBitmap; the "show the QR poster" signal to
 * updateShareImage, updatePoster or showLyricVip. Each name hands on to the next, so whichever one
 * a page implements is the one that runs.
 */
public interface ShareLyricContract {

    interface ShareLyricView {
        Initiator getInitiator();

        /** Whether the page is on screen (the fragment's own answer). */
        boolean getUserVisibleHint();

        /** The page itself, as a fragment. */
        default DelegateFragment getShareFragment() {
            return (DelegateFragment) this;
        }

        default ShareLyricActivity getShareActivity() {
            return (ShareLyricActivity) getShareFragment().getActivity();
        }

        default ShareLyricActivity getShareHost() {
            return getShareActivity();
        }

        default Context getViewContext() {
            return getShareHost();
        }

        /** The share picture is ready. */
        default void setShareBitmap(Bitmap bitmap) {
            setCoverBitmap(bitmap);
        }

        default void setCoverBitmap(Bitmap bitmap) {
            showPoster(bitmap);
        }

        default void showPoster(Bitmap bitmap) {
            ShareLyricActivity host = getShareHost();
            if (host != null) {
                host.posterBitmap = bitmap;
            }
        }

        /** Shows or hides the QR poster for the given address and share channel. */
        default void showLyricVip(boolean show, String url, String channel) {
            updateShareImage(show, url, channel);
        }

        default void updateShareImage(boolean show, String url, String channel) {
            updatePoster(show, url, channel);
        }

        /** A page without a poster has nothing to show. */
        default void updatePoster(boolean show, String url, String channel) {
        }
    }

    interface ShareLyricPresenter {
        Bitmap blurBitmap(Bitmap originalBitmap);

        void prepareShareQr(String playUrl, String songName, String songPic, long duration, String shareType, boolean trim);

        Bitmap createQrBitmap(String content, boolean trim);

        void shareLyricImage(View v, Bundle sendBundle, String shareType);

        void saveScreenshot(Context context, View bodyView, View bottomView, boolean isJyll, String filePath,
                            String hash, String songId);

        void release();

        void registerReceiver();
    }
}
