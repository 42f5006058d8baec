/*
 * Plays one music segment alongside its looping video preview for sharing, and drives a
 * save-progress overlay. The share song and segment list come from SegmentShareCache under a
 * session key taken from the arguments. The music is a single MediaPlayer in which a segment
 * starts at the summed duration of the segments before it. seekAndStartMedia starts the music
 * inside that segment window and schedules a handler message for the window's end. That message
 * seeks back to the segment start, the seek-complete listener starts the music again, and the loop
 * player replays the segment's video. Visibility, resume, pause and destroy decide when playback
 * runs, and network checks can hold back loop-player setup behind dialogs.
 */
package com.zaltatro.android.share.ccvideo;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.classify.convert.ClickThrottle;
import com.zaltatro.android.app.lyrics_video.view.ProgressBorderView;
import com.zaltatro.android.app.player.shortvideo.ccplayview.DefaultPlayCallback;
import com.zaltatro.android.app.player.shortvideo.ccplayview.SvCCPlayView;
import com.zaltatro.android.app.player.shortvideo.ccplayview.SvLoopPlayerManager;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.fragment.ShortVideoBaseFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.ccvideo.entity.AuthorInfo;
import com.zaltatro.android.share.ccvideo.model.SegmentIndex;
import com.zaltatro.android.share.ccvideo.export.SegmentShareCache;
import com.zaltatro.android.share.ccvideo.export.ShareStatsReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.base.KGTextView;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.util.FanxingUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

@FragmentId(id = 842879337)
public class CCSharePlayFragment extends ShortVideoBaseFragment implements View.OnClickListener {
   private AuthorInfo authorInfo;
   private SvCCSegmentVideoInfo currentSegment;
   /**
    * Ordered segment list shared through SegmentShareCache; it stays null when there are no
    * arguments, and getSegment handles that case.
    */
   private ArrayList<SvCCSegmentVideoInfo> segments;
   private ShareSong shareSong;
   private String musicPath;
   private String sessionKey;
   private View downloadButton;
   private TextView progressText;
   private View progressContainer;
   private ProgressBorderView progressBorder;
   private ShareItem saveCallback;
   /**
    * Index of the segment this page shows; selectSegmentIndex replaces it.
    */
   private int segmentIndex = 0;
   /**
    * Set by applySegment, or copied from segmentIndex on a download-button tap; tryPlaySegment
    * compares against it, so choosing the same index again does nothing.
    */
   private int selectedIndex = 0;
   private int climaxIndex = 0;
   /**
    * Decides whether getSegmentOffset and getSelectedDuration use selectedIndex (true) or
    * segmentIndex (false); a download-button tap sets it, and selectSegmentIndex and
    * onSegmentChanged clear it.
    */
   private boolean useSelectedIndex = false;
   private SvLoopPlayerManager loopPlayer;
   private MediaPlayer mediaPlayer;
   /**
    * True only between onPrepared and stopMediaPlayer; every music seek, start and position read
    * checks it first.
    */
   private boolean mediaPrepared = false;
   /**
    * Mirrors setUserVisibleHint; seekListener and the loop player's canAutoPlay let playback start
    * only while this is true.
    */
   private boolean userVisible = false;
   private View replayView, resumeView, playHintView, continueView;
   /**
    * The only message type used on progressHandler; each scheduling call removes pending copies
    * first, so at most one end-of-segment timer is live.
    */
   private int MSG_PROGRESS_SYNC = 200;
   // Fired when the music reaches the end of the current segment: jump back to the segment start
   private Handler progressHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         // Moves the music back to the segment start; seekListener then calls seekAndStartMedia,
         // which starts it and schedules this message again, so the segment plays in a loop.
         if (msg.what == CCSharePlayFragment.this.MSG_PROGRESS_SYNC) {
            if (CCSharePlayFragment.this.mediaPlayer != null) {
               if (CCSharePlayFragment.this.mediaPrepared) {
                  CCSharePlayFragment.this.mediaPlayer.seekTo(CCSharePlayFragment.this.getSegmentOffset());
               } else {
                  CCSharePlayFragment.this.prepareMediaPlayer();
               }
            }
            // Replays the video from the segment's start time so it stays in step with the music.
            if (CCSharePlayFragment.this.loopPlayer != null && CCSharePlayFragment.this.currentSegment != null) {
               int startTime = (int) CCSharePlayFragment.this.currentSegment.getS_time();
               CCSharePlayFragment.this.loopPlayer.playSegment(startTime);
            }
         }
      }
   };
   /**
    * Decides whether continueView appears when the cover fails to load; onSegmentAdvance resets it
    * to false.
    */
   private boolean continueShown = false;
   private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp2) {
         // Seeks here instead of starting, so the first sound falls inside the segment; the start
         // itself happens in seekListener.
         CCSharePlayFragment.this.mediaPrepared = true;
         mp2.seekTo(CCSharePlayFragment.this.getSegmentOffset());
      }
   };
   private MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {
      @Override
      public void onSeekComplete(MediaPlayer mp2) {
         // Seeks finish asynchronously, so playback resumes here, and only while the page is
         // visible; a hidden page stays silent after its seek.
         if (CCSharePlayFragment.this.userVisible) {
            CCSharePlayFragment.this.seekAndStartMedia();
         }
      }
   };
   /**
    * Set by pauseAndShowResume so that the next tap on the loop player resumes playback; that tap
    * clears it.
    */
   private boolean resumeAfterPause = false;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The song and the segment list come from the shared cache by session key, and the other
      // fields are plain extras. Without arguments every field keeps its default and
      // currentSegment stays null.
      Bundle bundle = getArguments();
      if (bundle != null) {
         this.sessionKey = bundle.getString("key_cc_session_key");
         this.shareSong = SegmentShareCache.getShareSong(this.sessionKey);
         this.segments = SegmentShareCache.getSegments(this.sessionKey);
         this.musicPath = bundle.getString("key_cc_music_path");
         this.segmentIndex = bundle.getInt("key_cc_segment_index");
         this.climaxIndex = bundle.getInt("key_cc_climax_index");
         this.currentSegment = getSegment(this.segmentIndex);
      }
      // Runs even without arguments, in which case it reports index 0 and a null segment.
      ShareStatsReporter.reportSharePreview(this.segmentIndex, this.climaxIndex, getSegment(this.segmentIndex), this.shareSong);
   }

   /**
    * Returns the music position where the active segment starts, found by adding up the durations
    * of all segments before it. Example: durations 15000, 20000 and 18000 with index 2 give 15000
    * + 20000 = 35000. Index 0 gives 0, and so does an index out of range.
    */
   private int getSegmentOffset() {
      int startIndex = this.useSelectedIndex ? this.selectedIndex : this.segmentIndex;
      if (startIndex < 0 || startIndex > this.segments.size() - 1) {
         return 0;
      }
      int offset = 0;
      for (int i = 0; i < this.segments.size(); i++) {
         if (i < startIndex) {
            offset = (int) (offset + this.segments.get(i).getSegmentDuration());
         }
      }
      return offset;
   }

   /**
    * Returns the active segment's duration, or 0 when the index has no segment; seekAndStartMedia
    * adds this to the offset to find where the segment ends.
    */
   private int getSelectedDuration() {
      int index = this.useSelectedIndex ? this.selectedIndex : this.segmentIndex;
      if (getSegment(index) != null) {
         return (int) getSegment(index).getSegmentDuration();
      }
      return 0;
   }

   /**
    * Returns null for a null list or an index out of range, so callers must handle a missing
    * segment.
    */
   private SvCCSegmentVideoInfo getSegment(int index) {
      if (this.segments == null || index < 0 || index >= this.segments.size()) {
         return null;
      }
      return this.segments.get(index);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.cj8, container, false);
   }

   /**
    * Adds or clears window flag 128 on the host activity; does nothing while no activity or window
    * is attached.
    */
   public void setKeepScreenOn(boolean keepOn) {
      if (keepOn) {
         if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().addFlags(128);
         }
      } else if (getActivity() != null && getActivity().getWindow() != null) {
         getActivity().getWindow().clearFlags(128);
      }
   }

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      this.userVisible = isVisibleToUser;
      // Starts playback only when the app's playback service is idle, so becoming visible does not
      // cut off other audio. Hiding always pauses and adds the elapsed time to the stats.
      if (isVisibleToUser) {
         if (!PlaybackServiceUtil.isPlaying()) {
            startSegmentPlayback();
            setKeepScreenOn(true);
            ShareStatsReporter.startItemTimer();
         }
      } else {
         pauseSegmentPlayback();
         setKeepScreenOn(false);
         ShareStatsReporter.accumulateItemTime();
      }
   }

   /**
    * Restarts the per-item timer on resume, but only for the visible page, so hidden pages do not
    * count time.
    */
   @Override
   protected void dispatchResume() {
      super.dispatchResume();
      if (this.userVisible) {
         ShareStatsReporter.startItemTimer();
      }
   }

   /**
    * Adds the elapsed time to the stats on pause, again only for the visible page.
    */
   @Override
   protected void dispatchPause() {
      super.dispatchPause();
      if (this.userVisible) {
         ShareStatsReporter.accumulateItemTime();
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      initViews(view);
   }

   public void handleClick(View v) {
      if (v.getId() == R.id.m96) {
         // Drops repeated taps that come within a second.
         if (!ClickThrottle.allowClickAfter1s()) {
            return;
         }
         // From here on, the offset and duration follow selectedIndex, fixed to the current
         // segment, and the chosen index is posted on the EventBus.
         this.useSelectedIndex = true;
         this.selectedIndex = this.segmentIndex;
         this.downloadButton.setVisibility(View.INVISIBLE);
         EventBus.getDefault().post(new SegmentIndex(this.segmentIndex));
      } else if (v.getId() == R.id.m97 && this.resumeAfterPause) {
         this.resumeAfterPause = false;
         startSegmentPlayback();
      }
   }

   /**
    * Starts the music inside the segment window, starts the loop player if it is ready, hides the
    * resume hint, and pauses the playback service so two audio sources never overlap.
    */
   public void startSegmentPlayback() {
      seekAndStartMedia();
      pauseLoopPlayer();
      if (this.resumeView != null) {
         this.resumeView.setVisibility(View.INVISIBLE);
      }
      if (PlaybackServiceUtil.isPlaying()) {
         PlaybackServiceUtil.pause(76);
      }
   }

   public void pauseSegmentPlayback() {
      pauseMediaPlayer();
      cancelLoopPlayer();
   }

   /**
    * Switches only when index differs from selectedIndex. With no network, a network dialog
    * appears and applySegment runs only from its option button, after a traffic confirmation if
    * the mobile network needs one. If the network needs mobile confirmation, applySegment waits
    * for the traffic dialog's button; otherwise it runs at once.
    */
   public void tryPlaySegment(final SvCCSegmentVideoInfo segment, final int index) {
      setKeepScreenOn(true);
      if (this.selectedIndex != index) {
         if (!UserPrefs.isNetworkReady()) {
            FanxingUtils.showNetworkDialog(getActivity(), new CommonDialog.DialogClickListener() {
               @Override
               public void onOKClick() {
                  FanxingUtils.dismissNetworkDialog();
               }

               @Override
               public void onOptionClick(int which) {
                  FanxingUtils.dismissNetworkDialog();
                  if (DisplayUtils.needMobileNetworkConfirm(CCSharePlayFragment.this.getHostContext())) {
                     DisplayUtils.showTrafficConfirmDialog(CCSharePlayFragment.this.getHostContext(), "继续浏览", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           // Any failure in click tracking is swallowed, so it never blocks the
                           // action.
                           try {
                              DataCollector.getInstance().onViewClick(v);
                           } catch (Throwable th) {
                           }
                           proceed(v);
                        }

                        public void proceed(View v) {
                           CCSharePlayFragment.this.applySegment(segment, index);
                        }
                     });
                  } else {
                     CCSharePlayFragment.this.applySegment(segment, index);
                  }
               }

               @Override
               public void onCancelClick() {
                  FanxingUtils.dismissNetworkDialog();
               }
            });
            return;
         }
         if (DisplayUtils.needMobileNetworkConfirm(getHostContext())) {
            DisplayUtils.showTrafficConfirmDialog(getHostContext(), "继续浏览", new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  try {
                     DataCollector.getInstance().onViewClick(v);
                  } catch (Throwable th) {
                  }
                  proceed(v);
               }

               public void proceed(View v) {
                  CCSharePlayFragment.this.applySegment(segment, index);
               }
            });
         } else {
            applySegment(segment, index);
         }
      }
   }

   /**
    * Updates selectedIndex before seekAndStartMedia, so once useSelectedIndex is true the music
    * offset and end match the new segment; the loop player is rebuilt without auto-play.
    */
   private void applySegment(SvCCSegmentVideoInfo segment, int index) {
      this.currentSegment = segment;
      this.selectedIndex = index;
      setupLoopPlayer(false);
      seekAndStartMedia();
      if (PlaybackServiceUtil.isPlaying()) {
         PlaybackServiceUtil.pause(76);
      }
      if (this.resumeView != null) {
         this.resumeView.setVisibility(View.INVISIBLE);
      }
   }

   @Override
   public void onClick(View v) {
      try {
         DataCollector.getInstance().onViewClick(v);
      } catch (Throwable th) {
      }
      handleClick(v);
   }

   /**
    * Binds the views and sets the download button's top margin to 32dp on screens taller than 2200
    * pixels, 20dp otherwise. Loading of video and music starts only when the current segment has
    * video info.
    */
   private void initViews(View root) {
      this.loopPlayer = (SvLoopPlayerManager) root.findViewById(R.id.m97);
      this.loopPlayer.setOnClickListener(this);
      this.progressContainer = root.findViewById(R.id.m9d);
      this.progressText = (TextView) root.findViewById(R.id.m9e);
      this.progressBorder = (ProgressBorderView) root.findViewById(R.id.ejl);
      this.downloadButton = root.findViewById(R.id.m96);
      this.playHintView = root.findViewById(R.id.f_0);
      this.continueView = root.findViewById(R.id.m98);
      this.replayView = root.findViewById(R.id.m99);
      this.resumeView = root.findViewById(R.id.m9f);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.downloadButton.getLayoutParams();
      if (DisplayUtils.getScreenHeight(KGCommonApplication.getContext()) > 2200) {
         layoutParams.topMargin = DisplayUtils.dip2px(32.0f);
      } else {
         layoutParams.topMargin = DisplayUtils.dip2px(20.0f);
      }
      this.loopPlayer.setPlayListener(new SvLoopPlayerManager.PlayListener() {
         @Override
         public void onCoverLoadFailed() {
            // When the cover cannot load, the play hint is shown with no click action, and
            // continueView appears only if continueShown is set.
            CCSharePlayFragment.this.playHintView.setOnClickListener(null);
            CCSharePlayFragment.this.playHintView.setVisibility(View.VISIBLE);
            CCSharePlayFragment.this.continueView.setVisibility(CCSharePlayFragment.this.continueShown ? View.VISIBLE : View.INVISIBLE);
            CCSharePlayFragment.this.replayView.setVisibility(View.INVISIBLE);
         }

         @Override
         public int getLoopCount() {
            if (CCSharePlayFragment.this.mediaPlayer == null || !CCSharePlayFragment.this.mediaPrepared) {
               return 0;
            }
            return CCSharePlayFragment.this.mediaPlayer.getCurrentPosition() - CCSharePlayFragment.this.getSegmentOffset();
         }
      });
      KGTextView albumView = (KGTextView) root.findViewById(R.id.dn3);
      root.findViewById(R.id.m9c);
      KGTextView artistView = (KGTextView) root.findViewById(R.id.f7);
      this.downloadButton.setOnClickListener(this);
      if (this.shareSong != null) {
         albumView.setText(this.shareSong.trackName);
         artistView.setText(this.shareSong.artistName);
      }
      // Both players are set up only when a segment with video info exists; the loop player
      // auto-plays here, subject to canAutoPlay.
      if (this.currentSegment != null && this.currentSegment.getCurPlayVideoInfo() != null) {
         setupLoopPlayer(true);
         prepareMediaPlayer();
      }
   }

   /**
    * Shows the save overlay at 0% and hides the download button until hideSaveProgress or
    * onSaveCancelled brings it back; the given mode is kept as saveCallback.
    */
   public void startSaving(ShareItem mode) {
      this.progressContainer.setVisibility(View.VISIBLE);
      this.progressText.setVisibility(View.VISIBLE);
      this.progressText.setText("已保存0%");
      this.progressBorder.setVisibility(View.VISIBLE);
      // The border's progress is set only on API level 21 and above.
      if (Build.VERSION.SDK_INT >= 21) {
         this.progressBorder.setProgress(0);
      }
      this.downloadButton.setVisibility(View.INVISIBLE);
      this.saveCallback = mode;
   }

   /**
    * The null checks let progress updates arrive before the views are bound; the label shows the
    * integer followed by a percent sign.
    */
   public void updateSaveProgress(int progress) {
      if (!(this.progressBorder == null || Build.VERSION.SDK_INT < 21)) {
         this.progressBorder.setProgress(progress);
      }
      if (this.progressText != null) {
         this.progressText.setText("已保存" + progress + '%');
      }
   }

   public void onSaveCancelled(boolean isLeft) {
      this.progressContainer.setVisibility(View.INVISIBLE);
      this.progressText.setVisibility(View.INVISIBLE);
      this.progressBorder.setVisibility(View.INVISIBLE);
      this.downloadButton.setVisibility(View.VISIBLE);
   }

   public void hideSaveProgress() {
      this.progressContainer.setVisibility(View.INVISIBLE);
      this.progressText.setVisibility(View.INVISIBLE);
      this.progressBorder.setVisibility(View.INVISIBLE);
      this.downloadButton.setVisibility(View.VISIBLE);
   }

   /**
    * Rebuilds the loop player without auto-play when hasPlayed is true and the player reports it
    * is not ready.
    */
   public void resumeLoopIfNeeded(boolean hasPlayed) {
      if (hasPlayed && this.loopPlayer != null && !this.loopPlayer.isPlaybackReady()) {
         setupLoopPlayer(false);
      }
   }

   /**
    * Configures and prepares the loop player for currentSegment, but first passes two network
    * checks. With no network, a network dialog offers a retry; on a mobile network that needs
    * confirmation, a traffic dialog retries from its button. Each retry calls this method again,
    * so the checks repeat until they pass or the user declines.
    */
   private void setupLoopPlayer(final boolean autoPlay) {
      if (!UserPrefs.isNetworkReady()) {
         FanxingUtils.showNetworkDialog(getActivity(), new CommonDialog.DialogClickListener() {
            @Override
            public void onOKClick() {
               FanxingUtils.dismissNetworkDialog();
               // Declining leaves the play hint visible, since no video will load.
               if (CCSharePlayFragment.this.playHintView != null) {
                  CCSharePlayFragment.this.playHintView.setVisibility(View.VISIBLE);
               }
            }

            @Override
            public void onOptionClick(int which) {
               FanxingUtils.dismissNetworkDialog();
               if (DisplayUtils.needMobileNetworkConfirm(CCSharePlayFragment.this.getHostContext())) {
                  DisplayUtils.showTrafficConfirmDialog(CCSharePlayFragment.this.getHostContext(), "继续浏览", new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        try {
                           DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable th) {
                        }
                        proceed(v);
                     }

                     public void proceed(View v) {
                        CCSharePlayFragment.this.setupLoopPlayer(autoPlay);
                     }
                  });
               } else {
                  CCSharePlayFragment.this.setupLoopPlayer(autoPlay);
               }
            }

            @Override
            public void onCancelClick() {
               FanxingUtils.dismissNetworkDialog();
               if (CCSharePlayFragment.this.playHintView != null) {
                  CCSharePlayFragment.this.playHintView.setVisibility(View.VISIBLE);
               }
            }
         });
      } else if (DisplayUtils.needMobileNetworkConfirm(getHostContext())) {
         DisplayUtils.showTrafficDialog(getHostContext(), "继续浏览", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               try {
                  DataCollector.getInstance().onViewClick(v);
               } catch (Throwable th) {
               }
               proceed(v);
            }

            public void proceed(View v) {
               CCSharePlayFragment.this.setupLoopPlayer(autoPlay);
            }
         }, null, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
               // If the dialog closed while confirmation is still needed, continueView becomes the
               // retry button: tapping it hides itself, shows replayView and runs setup again.
               if (DisplayUtils.needMobileNetworkConfirm(CCSharePlayFragment.this.getHostContext())) {
                  CCSharePlayFragment.this.continueView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        try {
                           DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable th) {
                        }
                        proceed(v);
                     }

                     public void proceed(View v) {
                        CCSharePlayFragment.this.continueView.setVisibility(View.INVISIBLE);
                        CCSharePlayFragment.this.replayView.setVisibility(View.VISIBLE);
                        CCSharePlayFragment.this.setupLoopPlayer(autoPlay);
                     }
                  });
                  if (CCSharePlayFragment.this.playHintView != null) {
                     CCSharePlayFragment.this.playHintView.setVisibility(View.VISIBLE);
                  }
                  if (CCSharePlayFragment.this.continueView != null) {
                     CCSharePlayFragment.this.continueView.setVisibility(View.VISIBLE);
                  }
                  if (CCSharePlayFragment.this.replayView != null) {
                     CCSharePlayFragment.this.replayView.setVisibility(View.INVISIBLE);
                  }
               }
            }
         });
      } else if (this.loopPlayer != null) {
         // The segment's start time and duration set the video range; currentSegment must be
         // non-null in this branch.
         this.loopPlayer.setDefaultCoverBg(com.zaltatro.common.R.drawable.cc_share_player_bg);
         this.loopPlayer.setDataSource(this.currentSegment);
         this.loopPlayer.setInnerClock(false);
         this.loopPlayer.setSegmentRange((int) this.currentSegment.getS_time(), (int) this.currentSegment.getSegmentDuration());
         this.loopPlayer.setSvCCPlayCallback(new DefaultPlayCallback<SvCCSegmentVideoInfo>() {
            @Override
            public boolean canAutoPlay() {
               // Auto-play needs the fragment to be alive and visible.
               return CCSharePlayFragment.this.isAlive() && CCSharePlayFragment.this.userVisible;
            }

            @Override
            public int getLoopCount() {
               if (CCSharePlayFragment.this.mediaPlayer == null || !CCSharePlayFragment.this.mediaPrepared) {
                  return 0;
               }
               return CCSharePlayFragment.this.mediaPlayer.getCurrentPosition() - CCSharePlayFragment.this.getSegmentOffset();
            }

            @Override
            public void onPlayViewReady(SvCCPlayView<SvCCSegmentVideoInfo> view) {
               super.onPlayViewReady(view);
               // The view changes are posted through progressHandler, which runs on the main
               // looper, and onDestroy's removeCallbacksAndMessages drops them if they are still
               // pending.
               CCSharePlayFragment.this.progressHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     if (CCSharePlayFragment.this.playHintView != null) {
                        CCSharePlayFragment.this.playHintView.setVisibility(View.INVISIBLE);
                     }
                     if (CCSharePlayFragment.this.continueView != null) {
                        CCSharePlayFragment.this.continueView.setOnClickListener(null);
                        CCSharePlayFragment.this.continueView.setVisibility(View.INVISIBLE);
                     }
                     if (CCSharePlayFragment.this.replayView != null) {
                        CCSharePlayFragment.this.replayView.setVisibility(View.INVISIBLE);
                     }
                  }
               });
            }

            @Override
            public void onSegmentAdvance(SvCCPlayView<SvCCSegmentVideoInfo> svCCPlayView) {
               super.onSegmentAdvance(svCCPlayView);
               CCSharePlayFragment.this.continueShown = false;
            }
         });
         this.loopPlayer.prepareAsync(autoPlay);
      }
   }

   /**
    * Creates a new MediaPlayer for musicPath and prepares it asynchronously; preparedListener then
    * seeks to the segment offset. Does nothing for an empty path. An IOException from
    * setDataSource is only printed and leaves mediaPrepared false.
    */
   private void prepareMediaPlayer() {
      if (!TextUtils.isEmpty(this.musicPath)) {
         this.mediaPlayer = new MediaPlayer();
         try {
            this.mediaPlayer.setDataSource(this.musicPath);
            this.mediaPlayer.prepareAsync();
            this.mediaPlayer.setOnPreparedListener(this.preparedListener);
            this.mediaPlayer.setOnSeekCompleteListener(this.seekListener);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Calls startPlay on the loop player, but only once isPlaybackReady reports true; otherwise it
    * skips the call.
    */
   private void pauseLoopPlayer() {
      if (this.loopPlayer != null && this.loopPlayer.isPlaybackReady()) {
         this.loopPlayer.startPlay();
      }
   }

   private void cancelLoopPlayer() {
      if (this.loopPlayer != null) {
         this.loopPlayer.pausePlayback();
      }
   }

   private void releaseLoopPlayer() {
      if (this.loopPlayer != null) {
         this.loopPlayer.stop();
      }
   }

   /**
    * Builds the segment window from offset to safeEnd, capped at the file length. Outside the
    * window it only seeks, and seekListener calls back here to start. Inside it, the end message
    * is scheduled for the remaining time. Example: offset 35000, segment 18000 and file 60000 give
    * safeEnd 53000, so position 36000 schedules the message in 17000 ms.
    */
   private void seekAndStartMedia() {
      if (this.mediaPrepared && this.mediaPlayer != null) {
         int pos = this.mediaPlayer.getCurrentPosition();
         int offset = getSegmentOffset();
         int safeEnd = Math.min(this.mediaPlayer.getDuration(), getSelectedDuration() + offset);
         if (pos < offset || pos > safeEnd) {
            this.mediaPlayer.seekTo(offset);
            return;
         }
         this.progressHandler.removeMessages(this.MSG_PROGRESS_SYNC);
         this.progressHandler.sendEmptyMessageDelayed(this.MSG_PROGRESS_SYNC, safeEnd - pos);
         this.mediaPlayer.start();
      }
   }

   private void pauseMediaPlayer() {
      // Clears the end message first; otherwise that message would still seek the music and replay
      // the video after the pause.
      this.progressHandler.removeMessages(this.MSG_PROGRESS_SYNC);
      if (this.mediaPlayer != null) {
         this.mediaPlayer.pause();
      }
   }

   /**
    * Releases the player and clears mediaPrepared, so later checks treat the music as absent;
    * playing again needs a new prepareMediaPlayer.
    */
   private void stopMediaPlayer() {
      this.progressHandler.removeMessages(this.MSG_PROGRESS_SYNC);
      if (this.mediaPlayer != null) {
         this.mediaPlayer.stop();
         this.mediaPlayer.release();
         this.mediaPlayer = null;
      }
      this.mediaPrepared = false;
   }

   @Override
   public void onPause() {
      super.onPause();
      // Pauses both players on every pause, whether or not the page is visible.
      pauseSegmentPlayback();
   }

   @Override
   public void onResume() {
      super.onResume();
      boolean isPlaying = PlaybackServiceUtil.isPlaying();
      // Resumes only the visible page, and only when the playback service is idle.
      if (this.userVisible && !isPlaying) {
         startSegmentPlayback();
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Stops the loop player and releases the music, then drops every pending handler message and
      // posted runnable.
      releaseLoopPlayer();
      stopMediaPlayer();
      if (this.progressHandler != null) {
         this.progressHandler.removeCallbacksAndMessages(null);
      }
   }

   public void setAuthorInfo(AuthorInfo authorInfo) {
      this.authorInfo = authorInfo;
   }

   /**
    * Makes index the current segment, switches offset and duration back to segmentIndex, and shows
    * the download button again; the views must already be bound.
    */
   public void selectSegmentIndex(int index) {
      this.segmentIndex = index;
      this.currentSegment = getSegment(index);
      this.downloadButton.setVisibility(View.VISIBLE);
      this.useSelectedIndex = false;
   }

   /**
    * When index differs from the stored segmentIndex, plays the segment at the stored segmentIndex
    * and makes it current; index is only used in the comparison. Shows the download button and
    * switches offset and duration back to segmentIndex.
    */
   public void onSegmentChanged(int index) {
      if (this.segmentIndex != index) {
         tryPlaySegment(getSegment(this.segmentIndex), this.segmentIndex);
         this.currentSegment = getSegment(this.segmentIndex);
      }
      this.downloadButton.setVisibility(View.VISIBLE);
      this.useSelectedIndex = false;
   }

   /**
    * Acts only while the playback service is playing: pauses this page's music and video, then
    * shows the resume hint so a tap on the loop player can start them again.
    */
   public void pauseAndShowResume() {
      if (PlaybackServiceUtil.isPlaying()) {
         pauseSegmentPlayback();
         this.resumeAfterPause = true;
         if (this.resumeView != null) {
            this.resumeView.setVisibility(View.VISIBLE);
         }
      }
   }
}
