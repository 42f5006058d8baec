/*
 * Adapts android.media.MediaPlayer to IVideoPlayer. One MediaPlayer is created with the wrapper,
 * and every delegating method acts on it. So the usual MediaPlayer order applies: set the data
 * source, prepare or prepareAsync, then start. Each listener setter installs a MediaPlayer
 * callback that forwards to the given listener with this wrapper as the player and null as the
 * SourceInfo.
 */
package com.zaltatro.svplayer;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;

import com.zaltatro.svplayer.api.IPlayerCallback;
import com.zaltatro.svplayer.api.ISwapDecoderListener;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.framework.service.util.PlayerLog;
import com.zaltatro.svplayer.media.common.SourceInfo;
import com.zaltatro.svplayer.media.player.loader.LoadSourceInfoListener;
import com.zaltatro.svplayer.media.player.listener.FrameDemuxStartListener;
import com.zaltatro.svplayer.media.player.listener.RenderStartListener;
import com.zaltatro.svplayer.media.player.listener.SeekListener;
import com.zaltatro.svplayer.media.player.listener.VideoSizeChangedListener;
import com.zaltatro.svplayer.videocache.HttpUtils;

import java.io.IOException;
import java.util.List;

public class MediaPlayerWrapper implements IVideoPlayer {
  public static final String TAG = MediaPlayerWrapper.class.getSimpleName();
  /**
   * Never reassigned, so every delegating call below goes to this one instance.
   */
  MediaPlayer mediaPlayer = new MediaPlayer();

  @Override
  public void setAudioMute(boolean flag) {
  }

  @Override
  public void setClockPts(long pts) {

  }

  @Override
  public void resetSourceInfo(int position, SourceInfo sourceInfo) {

  }

  @Override
  public void setIsUseMediacodec(boolean flag) {

  }

  @Override
  public void start() {
    mediaPlayer.start();
  }

  @Override
  public void stop() {
    // stop also releases the MediaPlayer, even when it was never prepared, so no further call on
    // this wrapper is valid afterwards.
    try {
      mediaPlayer.stop();
    } finally {
      mediaPlayer.release();
    }
  }

  @Override
  public void pause() {
    mediaPlayer.pause();
  }

  @Override
  public void seekTo(int msec) {
    mediaPlayer.seekTo(msec);
  }

  @Override
  public void seekTo(int msec, int option) {
    mediaPlayer.seekTo(msec);
  }

  @Override
  public String getCurrentPlayInfoString() {
    return null;
  }

  @Override
  public String getComment() {
    return null;
  }

  @Override
  public int getCurrentVideoIndex() {
    return 0;
  }

  @Override
  public long getDuration() {
    // The int from MediaPlayer is widened to long with no change of unit.
    return mediaPlayer.getDuration();
  }

  @Override
  public long getBitRate() {
    return 0;
  }

  @Override
  public int getVideoWidth() {
    return mediaPlayer.getVideoWidth();
  }

  @Override
  public int getVideoHeight() {
    return mediaPlayer.getVideoHeight();
  }

  @Override
  public int getPlayState() {
    return 0;
  }

  @Override
  public int getVideoRotation() {
    return 0;
  }

  @Override
  public long getCurrentPosition() {
    return mediaPlayer.getCurrentPosition();
  }

  @Override
  public boolean setSurface(Surface surface, int numerator, int denominator, int screenWidth) {
    // Passes only the surface on, and returns true on every call.
    mediaPlayer.setSurface(surface);
    return true;
  }

  @Override
  public void releaseSurface() {

  }

  @Override
  public void prepare() {
    try {
      // An IOException is logged and rethrown as IllegalStateException with it as the cause.
      mediaPlayer.prepare();
    } catch (IOException e) {
      PlayerLog.e(TAG, "prepare error :" + e.getMessage());
      throw new IllegalStateException("prepare error", e);
    }
  }

  @Override
  public void prepareAsync() {
    // Returns at once; readiness arrives through the callback installed by setOnPreparedListener,
    // so that listener has to be set before this call to see it.
    mediaPlayer.prepareAsync();
  }

  @Override
  public void setVolume(float volume) {
    // The same value is applied to both the left and right channels.
    mediaPlayer.setVolume(volume, volume);
  }

  @Override
  public void onSurfaceTextureSizeChanged(int width, int height) {

  }

  @Override
  public void setDataSource(String path, boolean flag) throws IllegalStateException {
    // HTTP源优先走本地代理地址
    if (HttpUtils.isHTTPSource(path)) {
      // If the proxy yields null or an empty string, the original address is kept.
      String url = MediaDownload.getProxy().getProxyUrl(path);
      if (!TextUtils.isEmpty(url))
        path = url;
    }
    try {
      // An IOException is only logged and the method returns normally, so the caller is not told
      // of the failure.
      mediaPlayer.setDataSource(path);
    } catch (IOException e) {
      PlayerLog.e(TAG, "setDataSource error :" + e.getMessage());
    }
  }

  @Override
  @Deprecated
  public void setDataSource(DataSource source) {

  }

  @Override
  public void setDataSource(List<SourceInfo> sources, long startMs) {

  }

  @Override
  public void setDataSource(SourceInfo source, long startMs) {

  }

  @Override
  public void setSVPlayerViedID(long value) {

  }

  @Override
  public void setLoadSourceInfoCallback(LoadSourceInfoListener callback) {

  }

  @Override
  public void setPlayerCallback(IPlayerCallback callback) {

  }

  @Override
  public void setPlaybackSpeed(float speed) {

  }

  @Override
  public void setOnPreparedListener(final PreparedListener listener) {
    // The forwarding callback is installed even for a null listener and then does nothing; a later
    // call replaces the earlier MediaPlayer callback.
    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

      @Override
      public void onPrepared(MediaPlayer mp) {
        if (listener != null)
          listener.onPrepared(MediaPlayerWrapper.this);
      }
    });

  }

  @Override
  public void setOnCompletionListener(final CompletionListener listener) {
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

      @Override
      public void onCompletion(MediaPlayer mp) {
        // MediaPlayer gives no SourceInfo, so null is passed and listeners must accept it.
        if (listener != null)
          listener.onCompletion(MediaPlayerWrapper.this, null);
      }
    });
  }

  @Override
  public void setOnSeekCompleteListener(final SeekCompleteListener listener) {
    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

      @Override
      public void onSeekComplete(MediaPlayer mp) {
        if (listener != null)
          listener.onSeekComplete(MediaPlayerWrapper.this, null);
      }
    });
  }

  @Override
  public void setOnErrorListener(final ErrorListener listener) {
    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        // With no listener this returns false, which makes MediaPlayer go on to call its
        // completion listener.
        if (listener != null)
          return listener.onError(MediaPlayerWrapper.this, null, what, extra);

        return false;
      }
    });
  }

  @Override
  public void setOnInfoListener(final InfoListener listener) {
    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

      @Override
      public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // With no listener the event is reported as not handled.
        if (listener != null)
          return listener.onInfo(MediaPlayerWrapper.this, null, what, extra);

        return false;
      }
    });
  }

  @Override
  public void setOnVideoSizeChangedListener(VideoSizeChangedListener listener) {

  }

  @Override
  public void setOnBufferingUpdateListener(final BufferingListener listener) {
    mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

      @Override
      public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Only the percentage is forwarded; onBufferingStart and onBufferingEnd are never called
        // from here.
        if (listener != null)
          listener.onBufferingUpdate(MediaPlayerWrapper.this, null, percent);
      }
    });
  }

  @Override
  public void setOnFrameDemuxStartListener(FrameDemuxStartListener listener) {

  }

  @Override
  public void setOnFirstFrameDemuxListener(FirstFrameDemuxListener listener) {

  }

  @Override
  public void setOnRenderStartListener(RenderStartListener listener) {

  }

  @Override
  public void setOnFirstFrameRenderListener(FirstFrameRenderListener listener) {

  }

  @Override
  public void setOnSeekListener(SeekListener listener) {

  }

  @Override
  public void setOnStoppedListener(OnStoppedListener listener) {

  }

  @Override
  public void setOnReleaseListener(ReleaseListener listener) {

  }

  @Override
  public void setOnSwapDecoderListener(ISwapDecoderListener listener) {

  }

}
