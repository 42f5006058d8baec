/*
 * Callbacks a player receives for surface lifecycle, playback state changes and state queries,
 * progress, buffering and errors, plus changes to the album's photos, the selected template and
 * the audio path.
 */
package com.zaltatro.android.albumsquare;

import android.os.Bundle;
import android.view.SurfaceHolder;

import java.util.List;

public interface PlayerCallback {
    void onSurfaceCreated(SurfaceHolder holder);
    void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);
    void onSurfaceDestroyed(SurfaceHolder holder);
    void onBundleReceived(Bundle b);
    boolean isPaused();
    void onPause();
    void onStop();
    void onStart();
    void onRelease();
    void onComplete();
    boolean isFinished();
    void onReset();
    void onResume();
    void onPhotosChanged(List<AlbumSquarePhoto> photoBeans);
    void onItemSelected(DiscoveryTagHelper ad, int adapterPosition);
    void onPathChanged(String path);
    boolean canPlay();
    void onProgress(int ms);
    void onBuffering();
    void onError();
}
