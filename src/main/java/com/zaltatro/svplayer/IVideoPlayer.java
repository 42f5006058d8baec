/*
 * Declares the player contract that MediaPlayerWrapper implements: playback control, seeking,
 * surface binding, and queries for size, duration and position. It has four setDataSource
 * overloads, taking a path string, a DataSource, one SourceInfo or a list of them. A setter exists
 * for each event listener. The nested listener interfaces receive the player and, for most, a
 * SourceInfo, which MediaPlayerWrapper always passes as null. The error and info callbacks return
 * a boolean, which MediaPlayerWrapper hands straight back to MediaPlayer.
 */
package com.zaltatro.svplayer;

import android.view.Surface;

import com.zaltatro.svplayer.api.IPlayerCallback;
import com.zaltatro.svplayer.api.ISwapDecoderListener;
import com.zaltatro.svplayer.media.common.SourceInfo;
import com.zaltatro.svplayer.media.player.loader.LoadSourceInfoListener;
import com.zaltatro.svplayer.media.player.listener.FrameDemuxStartListener;
import com.zaltatro.svplayer.media.player.listener.RenderStartListener;
import com.zaltatro.svplayer.media.player.listener.SeekListener;
import com.zaltatro.svplayer.media.player.listener.VideoSizeChangedListener;

import java.util.List;

public interface IVideoPlayer {
  public void setAudioMute(boolean flag);

  public void setClockPts(long pts);

  public void resetSourceInfo(int position, SourceInfo sourceInfo);


  public void setIsUseMediacodec(boolean flag);

  public void start();

  public void stop();

  public void pause();

  public void seekTo(int msec);

  public void seekTo(int msec, int option);

  public String getCurrentPlayInfoString();

  public String getComment();

  public int getCurrentVideoIndex();

  public long getDuration();

  public long getBitRate();

  public int getVideoWidth();

  public int getVideoHeight();

  public int getPlayState();

  public int getVideoRotation();

  public long getCurrentPosition();

  public boolean setSurface(Surface surface, int numerator, int denominator, int screenWidth);

  public void releaseSurface();

  public void prepare();

  public void prepareAsync();

  public void setVolume(float volume);

  public void onSurfaceTextureSizeChanged(int width, int height);

  /**
   * Only this overload declares IllegalStateException; the other three declare no exception.
   */
  public void setDataSource(String path, boolean flag) throws IllegalStateException;

  public void setDataSource(DataSource source);

  public void setDataSource(List<SourceInfo> sources, long startMs);

  public void setDataSource(SourceInfo source, long startMs);

  public void setSVPlayerViedID(long value);



  public void setLoadSourceInfoCallback(LoadSourceInfoListener callback);

  public void setPlayerCallback(IPlayerCallback callback);

  public void setPlaybackSpeed(float speed);

  public void setOnPreparedListener(PreparedListener listener);

  public void setOnCompletionListener(CompletionListener listener);

  public void setOnErrorListener(ErrorListener listener);

  public void setOnInfoListener(InfoListener listener);

  public void setOnSeekCompleteListener(SeekCompleteListener listener);

  public void setOnVideoSizeChangedListener(VideoSizeChangedListener listener);

  public void setOnBufferingUpdateListener(BufferingListener listener);

  public void setOnFrameDemuxStartListener(FrameDemuxStartListener listener);

  public void setOnFirstFrameDemuxListener(FirstFrameDemuxListener listener);

  public void setOnRenderStartListener(RenderStartListener listener);

  public void setOnFirstFrameRenderListener(FirstFrameRenderListener listener);

  public void setOnSeekListener(SeekListener listener);

  public void setOnStoppedListener(OnStoppedListener listener);

  public void setOnReleaseListener(ReleaseListener listener);

  public void setOnSwapDecoderListener(ISwapDecoderListener listener);

  public static interface PreparedListener {
    void onPrepared(IVideoPlayer player);
  }


  public static interface CompletionListener {
    void onCompletion(IVideoPlayer player, SourceInfo sourceInfo);
  }


  public static interface ErrorListener {
    /**
     * MediaPlayerWrapper returns this result to MediaPlayer as its error result, where false makes
     * MediaPlayer go on to call its completion listener.
     */
    boolean onError(IVideoPlayer player, SourceInfo sourceInfo, int what, int extra);
  }


  public static interface InfoListener {
    /**
     * A false result is likewise what MediaPlayerWrapper returns when no listener is set.
     */
    boolean onInfo(IVideoPlayer player, SourceInfo sourceInfo, int what, int extra);
  }


  public static interface SeekCompleteListener {
    void onSeekComplete(IVideoPlayer player, SourceInfo sourceInfo);
  }

  /**
   * Declares no methods, so nothing can be called on a listener through this type.
   */
  public static interface FirstFrameDemuxListener {
  }

  /**
   * Like FirstFrameDemuxListener, declares no methods.
   */
  public static interface FirstFrameRenderListener {
  }

  /**
   * Start and end carry an index along with the SourceInfo, while the update carries only a
   * percentage; MediaPlayerWrapper calls only onBufferingUpdate.
   */
  public static interface BufferingListener {
    void onBufferingUpdate(IVideoPlayer player, SourceInfo sourceInfo, int percent);

    void onBufferingStart(IVideoPlayer player, SourceInfo sourceInfo, int index, int percent);

    void onBufferingEnd(IVideoPlayer player, SourceInfo sourceInfo, int index);
  }

  public static interface OnStoppedListener {
    void onStopped(IVideoPlayer player, SourceInfo sourceInfo);
  }


}
