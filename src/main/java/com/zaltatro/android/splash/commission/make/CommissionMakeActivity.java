/*
 * Lets the user build a short music video, either photos set to a song clip (commission type 1) or
 * a trimmed segment of one video with optional music (type 2), preview it live, export it to an
 * MP4 and then upload, share or open it in a preview screen. Launch extras or a saved Bundle fill
 * the fields, and nearly every edit ends in refreshPreview, which rebuilds a GlPlayer and a
 * LyricsVideoGlProcessor from those fields once the SurfaceView reports the size that
 * adjustPreviewSize computed. Export starts in prepareVideoExport and reports through
 * EncodeListener callbacks. The int state orders the screen: 0 editing, 1 exporting, 2 share
 * buttons, 3 uploading.
 */
package com.zaltatro.android.splash.commission.make;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.albumsquare.AlbumSquareSelectEvent;
import com.zaltatro.android.albumsquare.KglvPublishActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.lyrics_video.ShakeTrack;
import com.zaltatro.android.app.lyrics_video.ClassicTrack;
import com.zaltatro.android.app.lyrics_video.FadeTrack;
import com.zaltatro.android.app.lyrics_video.ItemInfo;
import com.zaltatro.android.app.lyrics_video.LyricVideoLyricHelper;
import com.zaltatro.android.app.lyrics_video.LyricVideoState;
import com.zaltatro.android.app.lyrics_video.LyricsAlbumPresenter;
import com.zaltatro.android.app.lyrics_video.LyricsAlbumPresenterImpl;
import com.zaltatro.android.app.lyrics_video.LyricsSource;
import com.zaltatro.android.app.lyrics_video.LyricsTrack;
import com.zaltatro.android.app.lyrics_video.LyricsVideoConfig;
import com.zaltatro.android.app.lyrics_video.LyricsVideoPaths;
import com.zaltatro.android.app.lyrics_video.LyricsAlbumView;
import com.zaltatro.android.app.lyrics_video.ZoomTrack;
import com.zaltatro.android.app.lyrics_video.SlideTrack;
import com.zaltatro.android.app.lyrics_video.VideoResolution;
import com.zaltatro.android.app.lyrics_video.adapter.FilterResultAdapter;
import com.zaltatro.android.app.lyrics_video.adapter.GifEffectAdapter;
import com.zaltatro.android.app.lyrics_video.adapter.DragSortHelper;
import com.zaltatro.android.app.lyrics_video.adapter.ImagePickerAdapter;
import com.zaltatro.android.app.lyrics_video.adapter.LyricsBaseAdapter;
import com.zaltatro.android.app.lyrics_video.adapter.RecommendSongAdapter;
import com.zaltatro.android.app.lyrics_video.adapter.SpaceItemDecoration2;
import com.zaltatro.android.app.lyrics_video.adapter.SpecialEffectAdapter;
import com.zaltatro.android.app.lyrics_video.effect.ArtLyricsEffect;
import com.zaltatro.android.app.lyrics_video.effect.CityLyricsEffect;
import com.zaltatro.android.app.lyrics_video.effect.HipHopLyricsEffect;
import com.zaltatro.android.app.lyrics_video.effect.LivelyLyricsEffect;
import com.zaltatro.android.app.lyrics_video.effect.LyricsEffectItem;
import com.zaltatro.android.app.lyrics_video.effect.MemoryLyricsEffect;
import com.zaltatro.android.app.lyrics_video.effect.NoLyricsEffect;
import com.zaltatro.android.app.lyrics_video.effect.WanderLyricsEffect;
import com.zaltatro.android.app.lyrics_video.player.AsyncAudioPlayer;
import com.zaltatro.android.app.lyrics_video.player.FrameSelector;
import com.zaltatro.android.app.lyrics_video.player.LyricsClip;
import com.zaltatro.android.app.lyrics_video.player.VideoTextureView;
import com.zaltatro.android.app.lyrics_video.util.ContentUriResolver;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.android.app.lyrics_video.util.ViewSizeUtil;
import com.zaltatro.android.app.lyrics_video.view.AudioWaveView;
import com.zaltatro.android.app.lyrics_video.view.KrcLyricsTimestampView;
import com.zaltatro.android.app.lyrics_video.view.ProgressBorderView;
import com.zaltatro.android.app.lyrics_video.view.RoundRectOutlineProvider;
import com.zaltatro.android.app.lyrics_video.view.RoundSideTextView;
import com.zaltatro.android.app.lyrics_video.view.StageProgressView;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.commission.encode.CommissionEncodeThread;
import com.zaltatro.android.splash.commission.encode.GlPlayer;
import com.zaltatro.android.splash.commission.encode.LyricsVideoGlProcessor;
import com.zaltatro.android.splash.commission.encode.VideoResolutionHelper;
import com.zaltatro.android.splash.commission.history.MaterialEntity;
import com.zaltatro.android.splash.commission.preview.CommissionPreviewActivity;
import com.zaltatro.android.splash.commission.preview.PreviewState;
import com.zaltatro.android.splash.commission.selectmusic.MusicSelecthouseActivity;
import com.zaltatro.android.splash.commission.view.SoundWaveView;
import com.zaltatro.android.splash.commission.view.VideoSegmentController;
import com.zaltatro.android.splash.commission.view.VideoSegmentView;
import com.zaltatro.android.statistics.PageStayStatistics;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.setting.prefs.CommonSettingPrefs;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.glide.BlurTransformation;
import com.zaltatro.shortvideo.media.MediaBaseEntry;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

@FragmentId(id = 962432977)
public class CommissionMakeActivity extends AbsBaseActivity implements SurfaceHolder.Callback, View.OnClickListener,
        DragSortHelper.Callback.Listener, RecommendSongAdapter.RecommendSongListener, LyricsAlbumView,
        AudioWaveView.OnTimeChangedListener, KrcLyricsTimestampView.OnLineChangedListener,
        CommissionEncodeThread.EncodeListener {
    public static boolean sessionToggle;
    /**
     * Marker for "no resume recorded": onPause reports the time spent on the page only when
     * resumeTime differs from this value, and then puts it back, so each resume is reported at
     * most once.
     */
    private static long noResumeTime = -1L;
    private static final String TAG = "CommissionMakeActivity";
    /**
     * Default clip length in milliseconds; audioEndTime and videoEndTime start at this value, so a
     * fresh screen covers the first ten seconds.
     */
    static final long TEN_SECOND = 10000L;
    private LyricsVideoConfig lyricsVideoConfig;
    private LyricVideoLyricHelper lyricsVideoRenderer;
    /**
     * True while loadMusicAsync is working in the background; a tap on the cut tab is ignored
     * during that time.
     */
    private boolean loadingMusic;
    /**
     * Set in onCreate when background playback was running as this screen opened; that playback is
     * then paused, and onStop resumes it when the screen finishes.
     */
    private boolean wasPlayingBeforeCreate;
    private boolean autoMusic;
    /**
     * 1 for photos with a song, 2 for a single video; isVideoMode tests for 2. It comes from the
     * Bundle or the Intent extra, with 1 as the default either way.
     */
    private int commissionType;
    /**
     * Path of the most recent export (temp.mp4). It is handed to the preview screen and to the
     * upload, and onResume replays it in state 2 when the file exists.
     */
    private String outputPath;
    private CommissionEncodeThread encodeThread;
    /**
     * Set in surfaceChanged only when the surface reaches exactly previewWidth × previewHeight;
     * refreshPreview does nothing until then, so nothing renders at an intermediate size.
     */
    private boolean surfaceSizeMatched;
    /**
     * True between onStop and onStart. It blocks refreshPreview, and a successful export that ends
     * while it is set waits for onRestart before opening the preview.
     */
    private boolean stopped;
    private ProgressViewHolder makeProgressView;
    private VideoSegmentController segmentPresenter;
    /**
     * Music panel holding the waveform, title and duration; range changes on its wave view come
     * back through waveConsumer and move audioStartTime and audioEndTime.
     */
    MakePanel musicSoundWave;
    private SurfaceHolder surfaceHolder;
    PlayProgressController timeProgressController;
    /**
     * Start of the music clip in milliseconds within the song; with audioEndTime it bounds both
     * preview and encode. It is written by loadConfig, the waveform range, lyric line picks and
     * onTimeChanged.
     */
    long audioStartTime;
    /**
     * Preview player. refreshPreview creates it lazily, and it is released and set to null on
     * stop, on surface destruction and when music is cancelled in video mode; null means no
     * preview is running.
     */
    GlPlayer simpleGlPlayer;
    private boolean renderPending;
    private ImageView lyricsToggleIcon;
    private SurfaceView previewSurface;
    /**
     * Processor behind the live preview. It is built lazily in refreshPreview and dropped in
     * onStop; applyFilter, applyLyricsEffect and applySpecialEffect change nothing while it is
     * null.
     */
    private LyricsVideoGlProcessor videoMaker;
    /**
     * Plays the source video in type 2, and the finished export in state 2.
     */
    VideoTextureView videoView;
    private TextView lyricsToggleText;
    private ProgressBorderView progressBorder;
    private RoundSideTextView topRightButton;
    private TextView musicTab;
    /**
     * Processor built for the encoder thread with setForEncode(true) in startMusicExport. It is
     * released before being replaced and again in onDestroy.
     */
    private LyricsVideoGlProcessor previewVideoMaker;
    /**
     * Largest number of photos the picker may hold. It is set only on the Intent path of onCreate,
     * from stateConfig; the Bundle path leaves it at its default.
     */
    private int maxSelectCount;
    private TextView filterTab;
    private View loadingView;
    private ViewFlipper stageFlipper;
    private StageProgressView stageProgressView;
    private TextView coverTab;
    private TextView videoTab;
    private ImageView coverImageView;
    private ViewFlipper actionFlipper;
    private ImageView maskImageView;
    private ImagePickerAdapter lyricsTrackAdapter;
    /**
     * Preview size in pixels computed by adjustPreviewSize; surfaceChanged compares the surface
     * against this and previewHeight.
     */
    private int previewWidth;
    private ImageView playPauseButton;
    private int previewHeight;
    private RecyclerView recommendRecycler;
    /**
     * Index of the photo sent to the crop screen; the crop result under request code 1 replaces
     * selectedUris at this index.
     */
    private int pendingImageIndex;
    private ViewFlipper publishFlipper;
    private RecyclerView.AdapterDataObserver adapterObserver;
    private SpecialEffectAdapter lyricsEffectAdapter;
    private KrcLyricsTimestampView lyricsTimestampView;
    private RecommendSongAdapter shareSongAdapter;
    private GifEffectAdapter specialEffectAdapter;
    private View newTagBadge;
    private RecyclerView effectRecyclerView;
    private FilterResultAdapter filterAdapter;
    /**
     * Passed to LyricsSource as the pure-music flag and ORed with an effect's lyricsHidden flag to
     * decide whether lyrics are drawn; while it is true, picking a lyrics effect also shows a
     * toast.
     */
    private boolean lyricsReady;
    /**
     * Line entries of the song config; in onCreate each one is parsed into defaultUris, which fill
     * in when the user has picked no photos.
     */
    private List<String> configPaths;
    private List<Uri> defaultUris;
    private View statusBarSpacer;
    /**
     * Song file path used for preview and encoding, read in loadConfig from the config's
     * getCoverUrl. Null or empty means no music: photo export then writes a mute file first.
     */
    private String audioPath;
    private TextView cutTab;
    /**
     * Path handed to frameSelector.loadBeats, whose result sets when photos switch.
     */
    private String videoPath;
    private TextView effectTab;
    /**
     * Song name placed in the LyricsSource.
     */
    private String configName;
    private LyricsAlbumPresenter lyricsPresenter;
    private View backButton;
    private TextView specialTab;
    /**
     * SpecialEffectConfigA for type 1 and SpecialEffectConfigB otherwise; it supplies the first
     * panel, the photo limit, the default lyrics effect and whether the music and cut tabs show.
     */
    private LyricVideoState stateConfig;
    /**
     * True between onResume and onPause; refreshPreview renders only while it is set.
     */
    boolean attached;
    private FrameLayout previewContainer;
    /**
     * Index into lyricsEffects; refreshPreview reads lyricsEffects.get(lyricsEffectPosition), so
     * it must stay in range. photoEffectPosition indexes lyricsTracks and filterPosition indexes
     * filterItems the same way, and all three survive in the saved Bundle.
     */
    private int lyricsEffectPosition;
    private int photoEffectPosition;
    private View lyricsToggleLayout;
    private int filterPosition;
    private View newTagTab;
    /**
     * First photo whose blurred image is shown as the cover; refreshSelectedUris compares it by
     * reference so that the same Uri object is not loaded twice.
     */
    private Uri coverUri;
    /**
     * Maps each cropped Uri to the photo the user first picked, so a new crop always starts from
     * that first photo.
     */
    private Map<Uri, Uri> uriReplacements = new HashMap<>();
    /**
     * Photos in play order for type 1, or the single source video at index 0 for type 2. The
     * gallery appends to it, cropping replaces an entry and dragging swaps two entries.
     */
    private ArrayList<Uri> selectedUris = new ArrayList<>();
    private long audioEndTime = TEN_SECOND;
    long videoStartTime = 0L;
    long videoEndTime = TEN_SECOND;
    /**
     * Last panel passed to switchPanel; onBackPressed turns a back press on panel 1 in auto-music
     * mode into a move to panel 5.
     */
    private int panelMode = 1;
    /**
     * Set by the play/pause button. In video mode it stops refreshPreview, and it keeps onResume
     * and showConfig from restarting the video.
     */
    boolean userPaused = false;
    /**
     * Redraws the photo strip after drag changes; onDataChanged posts it with a 210 ms delay, and
     * it does nothing once the screen is finishing.
     */
    private Runnable refreshAdapterRunnable = new Runnable() {
        @Override
        public void run() {
            if (CommissionMakeActivity.this.isFinishing()) {
                return;
            }
            CommissionMakeActivity.this.lyricsTrackAdapter.notifyDataSetChanged();
        }
    };
    private FrameSelector frameSelector = new FrameSelector();
    int state = 0;
    private boolean lyricsVisible = true;
    protected boolean exportFinishedInBackground = false;
    /**
     * Debounced preview rebuild: each range change removes the pending post and reposts it, so a
     * burst of changes triggers a single refreshPreview.
     */
    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            CommissionMakeActivity.this.refreshPreview();
        }
    };
    /**
     * Progress from the GL player in photo mode, measured from the clip start. With audioStartTime
     * 30000, audioEndTime 40000 and position 35000, played is 5000 and the wave shows 0.5. Float
     * division means a zero-length range gives a non-finite value, not an exception.
     */
    private AsyncAudioPlayer.PositionListener positionListener = new AsyncAudioPlayer.PositionListener() {
        @Override
        public void onProgressChanged(long position) {
            if (DebugLog.isDebug) {
                DebugLog.info(TAG, "onMusicProgressChangeListener position" + position);
            }
            long played = position - CommissionMakeActivity.this.audioStartTime;
            long length = CommissionMakeActivity.this.audioEndTime - CommissionMakeActivity.this.audioStartTime;
            // In video mode seekListener drives these views from the video's own progress, so
            // music progress is ignored here.
            if (!CommissionMakeActivity.this.isVideoMode()) {
                CommissionMakeActivity.this.timeProgressController.setPlayedMs(position - CommissionMakeActivity.this.audioStartTime);
                CommissionMakeActivity.this.musicSoundWave.setProgress(played * 1.0F / length);
            }
        }
    };
    /**
     * Reacts to the source video in type 2: when it is prepared the selection resets and playback
     * starts; on a player error the screen shows a toast and closes.
     */
    private VideoTextureView.MediaPlayerListener videoListener = new VideoTextureView.MediaPlayerListener() {
        @Override
        public void onVideoPrepared() {
            int duration = CommissionMakeActivity.this.videoView.getDuration();
            if (DebugLog.isDebug) {
                DebugLog.info(TAG, "VideoTextureView.MediaPlayerListener ,onVideoPrepared:" + duration);
            }
            CommissionMakeActivity.this.videoStartTime = 0L;
            // The selection is capped at ten seconds: a 25000 ms video gives videoEndTime 10000,
            // while a 6000 ms video gives 6000.
            if (duration > 10000) {
                CommissionMakeActivity.this.videoEndTime = 10000L;
            } else {
                CommissionMakeActivity.this.videoEndTime = duration;
            }
            CommissionMakeActivity.this.timeProgressController.setDuration(CommissionMakeActivity.this.videoEndTime);
            CommissionMakeActivity.this.videoView.start();
        }

        @Override
        public void onError(int what, int extra) {
            ToastUtils.show(CommissionMakeActivity.this, "视频播放出现异常，请重新尝试");
            CommissionMakeActivity.this.finish();
            DebugLog.error("MediaPlayerListener", String.format(Locale.CHINA, "what:%d + extra:%d", what, extra));
        }

        @Override
        public void onPlayStart() {
        }

        @Override
        public void onPlayComplete() {
        }
    };
    /**
     * Video progress in type 2 feeds the timer and the wave, and keeps playback looping over the
     * chosen segment.
     */
    private AsyncAudioPlayer.PositionListener seekListener = new AsyncAudioPlayer.PositionListener() {
        boolean playOnce = false;

        @Override
        public void onProgressChanged(long position) {
            long played = position - CommissionMakeActivity.this.videoStartTime;
            long length = CommissionMakeActivity.this.videoEndTime - CommissionMakeActivity.this.videoStartTime;
            CommissionMakeActivity.this.timeProgressController.setPlayedMs(played);
            CommissionMakeActivity.this.musicSoundWave.setProgress(played * 1.0F / length);
            // The loop is armed once a report lands at least 100 ms before the end. The first
            // report inside the last 100 ms seeks back and disarms it, so several reports in that
            // window cause a single seek. For a segment 2000–12000, a report at 11950 sends the
            // video back to 2000.
            if (position <= CommissionMakeActivity.this.videoEndTime - 100L) {
                this.playOnce = true;
            }
            // loop playback inside the selected video segment
            if (this.playOnce && position >= CommissionMakeActivity.this.videoEndTime - 100L) {
                this.playOnce = false;
                CommissionMakeActivity.this.videoView.seekTo(CommissionMakeActivity.this.videoStartTime);
            }
        }
    };
    /**
     * Play/pause for the preview. Its own paused flag tracks userPaused and flips after every
     * click, whichever branch runs.
     */
    private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        boolean paused = false;

        public void togglePlayPause(View view) {
            if (this.paused) {
                CommissionMakeActivity.this.userPaused = false;
                if (DebugLog.isDebug) {
                    DebugLog.info(TAG, "继续播放");
                }
                // A null bitmap removes the pause picture while playing, the same convention
                // updatePlayState uses.
                CommissionMakeActivity.this.playPauseButton.setImageBitmap(null);
                if (CommissionMakeActivity.this.isVideoMode()) {
                    CommissionMakeActivity.this.videoView.start();
                    // Resuming in video mode continues the GL player if one exists; otherwise,
                    // when music is selected, refreshPreview builds one so the music rejoins the
                    // video.
                    if (CommissionMakeActivity.this.simpleGlPlayer != null) {
                        CommissionMakeActivity.this.simpleGlPlayer.resume();
                    } else if (!TextUtils.isEmpty(CommissionMakeActivity.this.audioPath)) {
                        CommissionMakeActivity.this.refreshPreview();
                    }
                } else if (TextUtils.isEmpty(CommissionMakeActivity.this.audioPath)) {
                    if (CommissionMakeActivity.this.simpleGlPlayer != null) {
                        CommissionMakeActivity.this.simpleGlPlayer.setPaused(false);
                    }
                } else if (CommissionMakeActivity.this.simpleGlPlayer != null) {
                    CommissionMakeActivity.this.simpleGlPlayer.setPaused(false);
                    CommissionMakeActivity.this.simpleGlPlayer.resume();
                }
            } else {
                CommissionMakeActivity.this.userPaused = true;
                if (DebugLog.isDebug) {
                    DebugLog.info(TAG, "暂停");
                }
                CommissionMakeActivity.this.playPauseButton.setImageResource(R.drawable.eqa);
                // Pausing mirrors resuming: the video and GL player pause in video mode, while
                // photo mode sets the player's paused flag and, with music, pauses it too.
                if (CommissionMakeActivity.this.isVideoMode()) {
                    CommissionMakeActivity.this.videoView.pause();
                    if (CommissionMakeActivity.this.simpleGlPlayer != null) {
                        CommissionMakeActivity.this.simpleGlPlayer.pause();
                    }
                } else if (TextUtils.isEmpty(CommissionMakeActivity.this.audioPath)) {
                    if (CommissionMakeActivity.this.simpleGlPlayer != null) {
                        CommissionMakeActivity.this.simpleGlPlayer.setPaused(true);
                    }
                } else if (CommissionMakeActivity.this.simpleGlPlayer != null) {
                    CommissionMakeActivity.this.simpleGlPlayer.setPaused(true);
                    CommissionMakeActivity.this.simpleGlPlayer.pause();
                }
            }
            this.paused ^= true;
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().trackClick(view);
            } catch (Throwable ignored) {
                // click tracking must never break the click itself
            }
            togglePlayPause(view);
        }
    };
    /**
     * Seven lyrics styles indexed by lyricsEffectPosition. Entry 0 hides the lyrics, and the
     * others set layout, alignment, two lines and, for one style, an extra shader.
     */
    private final ArrayList<LyricsEffectItem> lyricsEffects = new ArrayList<LyricsEffectItem>(7) {
        {
            add(new LyricsEffectItem("无歌词", new NoLyricsEffect()).setLyricsHidden(true));
            add(new LyricsEffectItem("城市", new CityLyricsEffect()).setLayoutType(0).setAlignment(0).setLineCount(2));
            add(new LyricsEffectItem("嘻哈", new HipHopLyricsEffect()).setLayoutType(1).setShaderPath("shader/hiphop.frag").setAlignment(1).setLineCount(2));
            add(new LyricsEffectItem("灵动", new LivelyLyricsEffect()).setLayoutType(1).setAlignment(1).setLineCount(2));
            add(new LyricsEffectItem("回忆", new MemoryLyricsEffect()).setLayoutType(1).setAlignment(2).setLineCount(2));
            add(new LyricsEffectItem("文艺", new ArtLyricsEffect()).setLayoutType(1).setAlignment(0).setLineCount(2));
            add(new LyricsEffectItem("徘徊", new WanderLyricsEffect()).setLayoutType(1).setAlignment(1).setLineCount(2));
        }
    };
    /**
     * Five photo motion tracks indexed by photoEffectPosition and handed to the processor through
     * setLyricsTrack.
     */
    private final ArrayList<LyricsTrack> lyricsTracks = new ArrayList<LyricsTrack>(5) {
        {
            add(new ClassicTrack());
            add(new ZoomTrack());
            add(new SlideTrack());
            add(new FadeTrack());
            add(new ShakeTrack());
        }
    };
    /**
     * Nine filters, each a fragment shader path, indexed by filterPosition; index 0 is the default
     * after a fresh start.
     */
    private final ArrayList<ItemInfo> filterItems = new ArrayList<ItemInfo>(9) {
        {
            add(new ItemInfo("原画", "shader/oes2sampler.frag"));
            add(new ItemInfo("明亮", "shader/oes2brightness_sampler.frag"));
            add(new ItemInfo("清新", "shader/oes2rgb_sampler.frag"));
            add(new ItemInfo("纯真", "shader/oes2navie_sampler.frag"));
            add(new ItemInfo("初心", "shader/oes2hue_sampler.frag"));
            add(new ItemInfo("可口", "shader/oes2delicious_sampler.frag"));
            add(new ItemInfo("老照片", "shader/oes2old_photo_sampler.frag"));
            add(new ItemInfo("过往", "shader/oes2grayscale_sampler.frag"));
            add(new ItemInfo("拍立得", "shader/oes2look_up.frag"));
        }
    };
    /**
     * Wall-clock time of the latest onResume, or noResumeTime when none is pending.
     */
    private long resumeTime = CommissionMakeActivity.noResumeTime;
    /**
     * True from the moment a new song is picked until showConfig delivers its config;
     * refreshPreview does nothing meanwhile.
     */
    boolean loadingSong = false;
    /**
     * Main-thread handler for the delayed video restart in onResume; onDestroy clears it and sets
     * it to null.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Listener for the video-mode export through VideoMaker; photo-mode export reports to this
     * activity's own onProgress and onFinished instead.
     */
    private CommissionEncodeThread.EncodeListener encodeListener = new CommissionEncodeThread.EncodeListener() {
        @Override
        public void onProgress(int stage, final int progress) {
            CommissionMakeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress is shown as reported, with no stage mapping, and the action area
                    // switches to its progress page.
                    CommissionMakeActivity.this.makeProgressView.show();
                    CommissionMakeActivity.this.progressBorder.setProgress(progress);
                    CommissionMakeActivity.this.makeProgressView.setProgress(progress);
                    CommissionMakeActivity.this.actionFlipper.setDisplayedChild(1);
                }
            });
        }

        @Override
        public void onFinished(boolean success) {
            CommissionMakeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommissionMakeActivity.this.progressBorder.setProgress(100);
                    CommissionMakeActivity.this.makeProgressView.setProgress(100);
                    CommissionMakeActivity.this.makeProgressView.setProgress(100);
                }
            });
            // On success the preview screen opens at once, or onRestart opens it later if the
            // screen is stopped; on failure the UI returns to editing with a toast.
            if (success) {
                if (CommissionMakeActivity.this.stopped) {
                    CommissionMakeActivity.this.exportFinishedInBackground = true;
                } else {
                    CommissionMakeActivity.this.openPreview();
                }
            } else {
                CommissionMakeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommissionMakeActivity.this.setUploadProgress(0);
                        CommissionMakeActivity.this.backButton.setEnabled(true);
                        CommissionMakeActivity.this.playPauseButton.setClickable(true);
                        CommissionMakeActivity.this.playPauseButton.setVisibility(View.VISIBLE);
                        CommissionMakeActivity.this.makeProgressView.hide();
                        ToastUtils.show(CommissionMakeActivity.this, "编码失败");
                    }
                });
            }
        }
    };
    /**
     * Waveform range changes in the music panel move the audio clip; the preview rebuild waits 300
     * ms so dragging does not rebuild on every step.
     */
    private SoundWaveView.RangeListener waveConsumer = new SoundWaveView.RangeListener() {
        private final long throttleMs;

        {
            throttleMs = 300L;
        }

        @Override
        public void onRangeChanged(long startTime, long endTime) {
            CommissionMakeActivity.this.audioStartTime = startTime;
            CommissionMakeActivity.this.audioEndTime = endTime;
            // The wave animation stops here; the rebuilt player's progress moves it again.
            CommissionMakeActivity.this.musicSoundWave.stopWave();
            if (DebugLog.isDebug) {
                DebugLog.info(TAG, String.format(Locale.CHINA, "soundWaveViewConsumer,audioStartTime:%d,audioEndTime:%d",
                        CommissionMakeActivity.this.audioStartTime, CommissionMakeActivity.this.audioEndTime));
            }
            ThreadUtils.removeFromMainThread(CommissionMakeActivity.this.seekRunnable);
            ThreadUtils.postToMainThreadDelayed(CommissionMakeActivity.this.seekRunnable, 300L);
        }
    };
    /**
     * Trimming the source video in type 2 moves the selection, resizes the music window and
     * rebuilds the preview after a 30 ms debounce.
     */
    private VideoSegmentView.SegmentListener segmentConsumer = new VideoSegmentView.SegmentListener() {
        @Override
        public void onSelectionChanged(long startTime, long endTime) {
            CommissionMakeActivity.this.videoStartTime = startTime;
            CommissionMakeActivity.this.videoEndTime = endTime;
            if (DebugLog.isDebug) {
                DebugLog.info(TAG, String.format(Locale.CHINA, "videoSegmentConsumer,audioStartTime:%d,audioEndTime:%d",
                        CommissionMakeActivity.this.videoStartTime, CommissionMakeActivity.this.videoEndTime));
            }
            SoundWaveView view = CommissionMakeActivity.this.musicSoundWave.getWaveView();
            if (!TextUtils.isEmpty(CommissionMakeActivity.this.audioPath)) {
                // The music window is capped at ten seconds: a selection of 3000–18000 is 15000
                // long, so the wave gets length 10000 starting at 3000, while 3000–8000 gives
                // length 5000.
                if (CommissionMakeActivity.this.videoEndTime - CommissionMakeActivity.this.videoStartTime > 10000L) {
                    view.setAudioLength(10000L);
                    view.setStartTs(CommissionMakeActivity.this.videoStartTime);
                } else {
                    view.setAudioLength(CommissionMakeActivity.this.videoEndTime - CommissionMakeActivity.this.videoStartTime);
                    view.setStartTs(CommissionMakeActivity.this.videoStartTime);
                }
            }
            CommissionMakeActivity.this.timeProgressController.setDuration(CommissionMakeActivity.this.videoEndTime
                    - CommissionMakeActivity.this.videoStartTime);
            ThreadUtils.removeFromMainThread(CommissionMakeActivity.this.seekRunnable);
            ThreadUtils.postToMainThreadDelayed(CommissionMakeActivity.this.seekRunnable, 30L);
        }

        @Override
        public void onScrollPositionChanged(int position) {
        }
    };

    /**
     * Handles an export that ended while the screen was stopped: the flag set in onFinished opens
     * the preview once the user returns.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.exportFinishedInBackground) {
            this.exportFinishedInBackground = false;
            this.openPreview();
        }
    }

    /**
     * When the device reports a positive status bar height, the layout is drawn under a
     * see-through bar; otherwise the bar gets a fixed colour.
     */
    private void initStatusBar() {
        if (DisplayUtil.getStatusBarHeight(this) > 0) {
            com.zaltatro.common.utils.DisplayUtils.initStatusBar(this);
            this.setWindowFlags();
        } else {
            this.getWindow().setStatusBarColor(-16777216);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.initStatusBar();
        MediaBaseEntry.init(KGCommonApplication.getContext());
        // Flips a static value on every creation, so its value alternates between successive
        // screens in one process.
        sessionToggle ^= true;
        // Background playback is paused while this screen is open, and PreviewState remembers to
        // restart it; onStop does so when the screen finishes and no preview is active.
        if (this.wasPlayingBeforeCreate = PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause(72);
            PreviewState.getInstance().setResumeOnExit(true);
        }
        // Paired with setDismissed(false) in onStop once the screen is finishing.
        PreviewState.getInstance().setDismissed(true);
        // mkdir creates only the last level, so this relies on the parent directory already
        // existing.
        File videoDir = new File(LyricsVideoPaths.lyricsVideoDir);
        if (!videoDir.exists()) {
            videoDir.mkdir();
        }
        // Restore path: config, selections, state and type come from the Bundle. Unlike the Intent
        // path it does not read panelMode, maxSelectCount or the default lyrics effect from
        // stateConfig.
        if (bundle != null && bundle.getParcelable("lyrics_config") != null) {
            this.lyricsVideoConfig = (LyricsVideoConfig) bundle.getParcelable("lyrics_config");
            this.lyricsEffectPosition = bundle.getInt("lyrics_effect_position");
            this.filterPosition = bundle.getInt("filter_position");
            this.photoEffectPosition = bundle.getInt("photo_effect_position");
            this.state = bundle.getInt("state");
            this.selectedUris = bundle.getParcelableArrayList("select_uri");
            this.autoMusic = bundle.getBoolean("auto_music");
            this.commissionType = bundle.getInt("extra_key_commossiontype", 1);
            this.stateConfig = this.commissionType == 1 ? new SpecialEffectConfigA() : new SpecialEffectConfigB();
        } else if (this.getIntent() != null) {
            // A missing config extra is replaced by an empty LyricsVideoConfig, so the Intent path
            // always has a config.
            this.lyricsVideoConfig = (LyricsVideoConfig) this.getIntent().getParcelableExtra("config");
            if (this.lyricsVideoConfig == null) {
                this.lyricsVideoConfig = new LyricsVideoConfig();
            }
            this.autoMusic = this.getIntent().getBooleanExtra("auto_music", false);
            this.commissionType = this.getIntent().getIntExtra("extra_key_commossiontype", 1);
            this.stateConfig = this.commissionType == 1 ? new SpecialEffectConfigA() : new SpecialEffectConfigB();
            this.panelMode = this.stateConfig.getInitialPanel();
            this.maxSelectCount = this.stateConfig.getMaxSelectCount();
            this.lyricsEffectPosition = this.stateConfig.getDefaultLyricsEffect();
            ArrayList<Uri> imageUris = this.getIntent().getParcelableArrayListExtra("select_uri");
            if (imageUris != null && !imageUris.isEmpty()) {
                this.selectedUris.addAll(imageUris);
            }
        }

        this.lyricsPresenter = new com.zaltatro.android.splash.commission.make.LyricsAlbumPresenter(this, this.autoMusic);
        // Without auto music a config is required; the screen closes before any view is inflated.
        if (!this.autoMusic && this.lyricsVideoConfig == null) {
            this.finish();
            return;
        }
        // loadConfig derives the clip range and paths from the config; its line entries become
        // defaultUris, which getSelectedUris uses when the user has picked no photos.
        if (!this.autoMusic) {
            this.loadConfig();
            this.configPaths = this.lyricsVideoConfig.getLines();
            if (this.configPaths != null && !this.configPaths.isEmpty()) {
                this.defaultUris = new ArrayList<>();
                for (String path : this.configPaths) {
                    this.defaultUris.add(Uri.parse(path));
                }
            }
        }

        // The song is restored before the views are built, so the waveform below can be sized to
        // its duration.
        this.lyricsPresenter.restoreShareSong(bundle);
        this.setContentView(R.layout.cik);
        this.initViews();
        if (this.lyricsPresenter.getShareSong() != null) {
            this.musicSoundWave.getWaveView().setMusicDurationAndRelayout(this.getMusicDuration(this.lyricsPresenter));
        }

        this.setRoundedOutline(this.maskImageView);
        this.setRoundedOutline(this.previewSurface);
        this.setRoundedOutline(this.videoView);
        this.previewSurface.getHolder().addCallback(this);
        this.initLyricsTrackList();
        // Both lists scroll horizontally with fixed item spacing; the recommended-song list and
        // the effect list share their look.
        this.playPauseButton = (ImageView) this.findViewById(R.id.m79);
        this.recommendRecycler = (RecyclerView) this.findViewById(R.id.elv);
        this.recommendRecycler.setLayoutManager(new LinearLayoutManager(this, 0, false));
        SpaceItemDecoration2 recommendDecoration = new SpaceItemDecoration2(DisplayUtils.dip2px(17.0F), DisplayUtils.dip2px(16.0F));
        this.recommendRecycler.addItemDecoration(recommendDecoration);
        this.effectRecyclerView = (RecyclerView) this.findViewById(R.id.elr);
        this.effectRecyclerView.setLayoutManager(new LinearLayoutManager(this, 0, false));
        SpaceItemDecoration2 effectItemDecoration = new SpaceItemDecoration2(DisplayUtils.dip2px(13.0F), DisplayUtils.dip2px(5.0F));
        this.effectRecyclerView.addItemDecoration(effectItemDecoration);
        // The adapters must exist before switchPanel puts one of them into effectRecyclerView.
        this.initFilterView();
        this.initSpecialEffectView();
        this.initPhotoEffectView();
        this.initLyricsEffectView();
        this.musicTab.setVisibility(this.stateConfig.isMusicTabVisible() ? View.VISIBLE : View.GONE);
        this.cutTab.setVisibility(this.stateConfig.isCutTabVisible() ? View.VISIBLE : View.GONE);
        this.playPauseButton.setOnClickListener(this.playPauseClickListener);
        // The size is applied after layout, through a post.
        this.adjustPreviewSize(this.previewContainer);
        this.updateLyricsToggle();
        // Video mode plays the first selected Uri's path in videoView, routes its progress and
        // errors to seekListener and videoListener, and lets a segment controller report trims
        // through segmentConsumer.
        if (this.commissionType == 2) {
            if (!this.selectedUris.isEmpty()) {
                String tempPath = this.selectedUris.get(0).getPath();
                DebugLog.info(TAG, "videoPath:" + tempPath);
                this.videoView.setProgressChangeListener(this.seekListener);
                this.videoView.setListener(this.videoListener);
                this.videoView.setScaleType(3);
                this.videoView.setDataSource(tempPath);
                this.videoView.start();
                this.previewSurface.getLayoutParams().width = 1;
                this.previewSurface.getLayoutParams().height = 1;
                this.previewSurface.requestLayout();
                this.segmentPresenter = new VideoSegmentController((VideoSegmentView) this.findViewById(R.id.m6z), tempPath);
                this.segmentPresenter.setProgressListener(this.segmentConsumer);
                this.segmentPresenter.loadMediaInfo();
            }
            // Opens the video panel in type 2 and the photo panel otherwise; switchPanel also
            // overwrites the panelMode that stateConfig gave.
            this.switchPanel(6);
        } else {
            this.switchPanel(0);
        }

        this.makeProgressView = new ProgressViewHolder(this.findViewById(R.id.m78));
    }

    /**
     * Tests the commission type only; no other state is involved.
     */
    private boolean isVideoMode() {
        return this.commissionType == 2;
    }

    /**
     * Picking a lyrics style stores its index, applies it to the live processor when there is one,
     * warns while lyricsReady is set, and rebuilds the preview so the choice reaches the next
     * processor too.
     */
    private void initLyricsEffectView() {
        this.lyricsEffectAdapter = new SpecialEffectAdapter();
        this.lyricsEffectAdapter.setItems(this.lyricsEffects);
        this.lyricsEffectAdapter.setSelectedPosition(this.lyricsEffectPosition);
        this.lyricsEffectAdapter.setOnItemSelectedListener(new LyricsBaseAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, LyricsBaseAdapter.Item item) {
                CommissionMakeActivity.this.lyricsEffectPosition = position;
                if (item instanceof LyricsEffectItem) {
                    CommissionMakeActivity.this.applyLyricsEffect((LyricsEffectItem) item);
                }
                if (CommissionMakeActivity.this.lyricsReady) {
                    ToastUtils.show(CommissionMakeActivity.this, "纯音乐不支持使用歌词特效");
                }
                CommissionMakeActivity.this.refreshPreview();
            }
        });
    }

    /**
     * Despite the method name this wires the recommended-song list; its callbacks come back to
     * this activity as RecommendSongListener.
     */
    private void initPhotoEffectView() {
        this.shareSongAdapter = new RecommendSongAdapter();
        this.shareSongAdapter.setListener(this);
        this.recommendRecycler.setAdapter(this.shareSongAdapter);
    }

    /**
     * Photo motion tracks: a pick stores its index, applies the track and rebuilds the preview.
     */
    private void initSpecialEffectView() {
        this.specialEffectAdapter = new GifEffectAdapter();
        this.specialEffectAdapter.setItems(this.lyricsTracks);
        this.specialEffectAdapter.setSelectedPosition(this.photoEffectPosition);
        this.specialEffectAdapter.setOnItemSelectedListener(new LyricsBaseAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, LyricsBaseAdapter.Item item) {
                CommissionMakeActivity.this.photoEffectPosition = position;
                if (item instanceof LyricsTrack) {
                    CommissionMakeActivity.this.applySpecialEffect((LyricsTrack) item);
                }
                CommissionMakeActivity.this.refreshPreview();
            }
        });
    }

    /**
     * Filters: a pick stores its index, swaps the processor's fragment shader and rebuilds the
     * preview.
     */
    private void initFilterView() {
        this.filterAdapter = new FilterResultAdapter();
        this.filterAdapter.setItems(this.filterItems);
        this.filterAdapter.setSelectedPosition(this.filterPosition);
        this.filterAdapter.setOnItemSelectedListener(new LyricsBaseAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, LyricsBaseAdapter.Item item) {
                CommissionMakeActivity.this.filterPosition = position;
                CommissionMakeActivity.this.applyFilter((ItemInfo) item);
                CommissionMakeActivity.this.refreshPreview();
            }
        });
    }

    // fits the preview into the container with a 9:16 aspect ratio
    private void adjustPreviewSize(FrameLayout layout) {
        // Posting waits until the container has been laid out, so getWidth and getHeight are real.
        this.previewContainer.post(new Runnable() {
            @Override
            public void run() {
                int outerWidth = CommissionMakeActivity.this.previewContainer.getWidth();
                int outerHeight = CommissionMakeActivity.this.previewContainer.getHeight();
                float w = (float) outerWidth;
                float h = (float) outerHeight;
                // A 1080×1600 container has ratio 0.675, wider than 9:16, so width becomes 1600 ×
                // 0.5625 = 900. A 720×1600 container (0.45) keeps its width and gets height 720 /
                // 0.5625 = 1280.
                if (1.0F * w / h >= 0.5625F) {
                    outerWidth = (int) (h * 0.5625F);
                } else {
                    outerHeight = (int) (w / 0.5625F);
                }
                // An 8 dp margin comes off both preview sides, while progressBorder keeps the full
                // size so it frames the preview.
                int margin = DisplayUtils.dip2px(8.0F);
                CommissionMakeActivity.this.previewWidth = outerWidth - margin;
                CommissionMakeActivity.this.previewHeight = outerHeight - margin;
                ViewSizeUtil.setSize(CommissionMakeActivity.this.previewSurface, CommissionMakeActivity.this.previewWidth, CommissionMakeActivity.this.previewHeight);
                ViewSizeUtil.setSize(CommissionMakeActivity.this.maskImageView, CommissionMakeActivity.this.previewWidth, CommissionMakeActivity.this.previewHeight);
                ViewSizeUtil.setSize(CommissionMakeActivity.this.videoView, CommissionMakeActivity.this.previewWidth, CommissionMakeActivity.this.previewHeight);
                ViewSizeUtil.setSize(CommissionMakeActivity.this.progressBorder, outerWidth, outerHeight);
            }
        });
    }

    /**
     * Loads beat data for videoPath off the main thread, then runs the callback on the main thread
     * only if the screen is still editing (state 0) and not finishing.
     */
    private void loadMusicAsync(final Runnable runnable) {
        this.loadingMusic = true;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // lyricsReady is set on the background thread before the beats load.
                CommissionMakeActivity.this.lyricsReady = true;
                CommissionMakeActivity.this.frameSelector.loadBeats(CommissionMakeActivity.this.videoPath);
                CommissionMakeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommissionMakeActivity.this.loadingMusic = false;
                        if (CommissionMakeActivity.this.state == 0 && !CommissionMakeActivity.this.isFinishing() && runnable != null) {
                            runnable.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Derives the clip from the song config: the config's getDuration value becomes the start. The
     * end is the start plus the video selection in video mode, or start + 10 s capped at the song
     * length otherwise; start 170000 in a 175000 ms song gives a 5 s clip.
     */
    private void loadConfig() {
        if (this.lyricsVideoConfig != null && this.lyricsVideoConfig.getSong() != null) {
            this.audioStartTime = this.lyricsVideoConfig.getDuration();
            if (this.isVideoMode()) {
                this.audioEndTime = this.audioStartTime + this.videoEndTime - this.videoStartTime;
            } else {
                this.audioEndTime = Math.min(this.audioStartTime + 10000L, this.lyricsVideoConfig.getSong().duration);
            }
            // Name, audio path and beat-source path are read only when the config has a song.
            this.configName = this.lyricsVideoConfig.getName();
            this.audioPath = this.lyricsVideoConfig.getCoverUrl();
            this.videoPath = this.lyricsVideoConfig.getVideoPath();
        }
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // The presenter starts only after onCreate has built the views it reports to.
        if (this.lyricsPresenter != null) {
            this.lyricsPresenter.init();
        }
    }

    /**
     * Sizes the spacer to the status bar height; its parent must use margin layout params, or the
     * cast fails.
     */
    private void setViewHeightToStatusBar(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.height = DisplayUtil.getStatusBarHeight(this);
        view.setLayoutParams(params);
    }

    /**
     * Clips the view to a 12 dp rounded rectangle.
     */
    private void setRoundedOutline(View view) {
        view.setOutlineProvider(new RoundRectOutlineProvider(DisplayUtils.dip2px(12.0F)));
        view.setClipToOutline(true);
    }

    private void applyFilter(ItemInfo item) {
        if (this.videoMaker != null) {
            this.videoMaker.setFragmentShaderPath(item.shaderPath);
        }
    }

    /**
     * Effects are applied only when both the player and the processor exist; before that
     * refreshPreview applies the selected effect itself.
     */
    private void applyLyricsEffect(LyricsEffectItem effect) {
        if (this.simpleGlPlayer != null) {
            if (this.videoMaker != null) {
                this.videoMaker.setLyricsData(effect);
                this.videoMaker.setTextAlpha(effect.getTextAlpha());
                this.videoMaker.setEffectShaderPath(effect.shaderPath);
                // Lyrics are drawn when lyricsReady is set or the effect hides them itself.
                this.videoMaker.setLyricsEnabled(this.lyricsReady || effect.lyricsHidden);
            }
        }
    }

    private void applySpecialEffect(LyricsTrack track) {
        if (this.videoMaker != null) {
            this.videoMaker.setLyricsTrack(track);
        }
    }

    /**
     * Builds the photo strip: add opens the gallery, removing the last photo switches to panel 1,
     * removing any photo refreshes the preview, and tapping a photo opens the crop screen.
     */
    private void initLyricsTrackList() {
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.elp);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 0, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration2(16, 2));
        this.lyricsTrackAdapter = new ImagePickerAdapter(this.autoMusic ? 1 : 0, this.maxSelectCount);
        this.lyricsTrackAdapter.setListener(new ImagePickerAdapter.ImagePickerListener() {
            @Override
            public void onAddClicked() {
                CommissionMakeActivity.this.openGalleryPicker();
            }

            @Override
            public void onPhotosEmpty() {
                CommissionMakeActivity.this.switchPanel(1);
            }

            @Override
            public void onPhotoRemoved(int index) {
                CommissionMakeActivity.this.refreshPreview();
            }

            @Override
            public void onPhotoClicked(int index, Uri uri) {
                CommissionMakeActivity.this.pendingImageIndex = index;
                Intent intent = new Intent(CommissionMakeActivity.this, CropImage.class);
                // The crop uses the export resolution for both aspect and output size, so cropped
                // photos match the encoded frame.
                VideoResolution resolution = VideoResolutionHelper.getExportResolution();
                intent.putExtra("aspectX", resolution.width);
                intent.putExtra("aspectY", resolution.height);
                intent.putExtra("outputX", resolution.width);
                intent.putExtra("outputY", resolution.height);
                intent.putExtra("scale", true);
                intent.putExtra("setWallpaper", false);
                intent.putExtra("noFaceDetection", true);
                intent.putExtra("fixHighlightView", true);
                // crop from the original image, not from an earlier crop result
                Uri sourceUri = CommissionMakeActivity.this.uriReplacements.containsKey(uri)
                        ? CommissionMakeActivity.this.uriReplacements.get(uri) : uri;
                intent.setData(CommissionMakeActivity.this.toSharableUri(sourceUri));
                // Request code 1 is handled in onActivityResult, which replaces the photo at
                // pendingImageIndex.
                CommissionMakeActivity.this.startActivityForResult(intent, 1);
            }
        });
        // In auto-music mode the strip starts with the photos passed at launch.
        if (this.autoMusic) {
            this.lyricsTrackAdapter.setPhotos(this.selectedUris);
        }

        this.adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            }

            @Override
            public void onChanged() {
                super.onChanged();
                // Any adapter change may alter the first photo, so the blurred cover is checked
                // again.
                CommissionMakeActivity.this.refreshSelectedUris();
            }
        };
        recyclerView.setAdapter(this.lyricsTrackAdapter);
        this.lyricsTrackAdapter.registerAdapterDataObserver(this.adapterObserver);
        // Dragging reports back through onItemMoved and onDataChanged.
        DragSortHelper.Callback dragCallback = new DragSortHelper.Callback();
        dragCallback.setListener(this);
        new DragSortHelper(dragCallback).attachToRecyclerView(recyclerView);
    }

    /**
     * A Uri whose path lies under external storage becomes a file Uri for the crop screen; any
     * other Uri passes through unchanged, and null stays null.
     */
    private Uri toSharableUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        return uri.getPath() != null && uri.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())
                ? Uri.fromFile(new File(uri.getPath())) : uri;
    }

    /**
     * Reloads the cover only when the first photo is not the same Uri object as coverUri;
     * getSelectedUris always returns at least one entry.
     */
    private void refreshSelectedUris() {
        if (this.getSelectedUris() != null && this.getSelectedUris().size() > 0 && this.coverUri != this.getSelectedUris().get(0)) {
            this.loadCoverImage();
        }
    }

    public void loadCoverImage() {
        if (this.getSelectedUris() != null && this.getSelectedUris().size() > 0) {
            // A content Uri is resolved to a file path first; when that fails the Uri's own path
            // is used.
            String resolvedPath = ContentUriResolver.getRealPath(this.getContentResolver(), this.getSelectedUris().get(0));
            String path = TextUtils.isEmpty(resolvedPath) ? this.getSelectedUris().get(0).getPath() : resolvedPath;
            // The first photo, centre-cropped and blurred, becomes the page background.
            com.bumptech.glide.Glide.with(this).load(path).centerCrop()
                    .bitmapTransform(new BitmapTransformation[]{new BlurTransformation(this, 20, 51)}).into(this.coverImageView);
            this.coverUri = this.getSelectedUris().get(0);
        }
    }

    /**
     * Rebuilds and restarts the live preview from the current fields. It returns early without a
     * presenter, while detached or stopped, before the surface matches the preview size, while a
     * song loads, or when the user paused in video mode.
     */
    public void refreshPreview() {
        if (this.lyricsPresenter == null) {
            return;
        }
        if (this.attached && !this.stopped) {
            if (!this.surfaceSizeMatched) {
                return;
            }
            if (this.loadingSong) {
                return;
            }
            if (this.userPaused && this.isVideoMode()) {
                return;
            }
            // During export (1) and upload (3) no GL preview runs; the code at the end shows the
            // first photo as a still image instead.
            if (this.state != 1 && this.state != 3) {
                this.maskImageView.setVisibility(View.GONE);
                this.previewSurface.setVisibility(View.VISIBLE);
                // The player is created once per surface and keeps the user's pause across
                // rebuilds.
                if (this.simpleGlPlayer == null) {
                    this.simpleGlPlayer = new GlPlayer();
                    this.simpleGlPlayer.setProgressListener(this.positionListener);
                    if (this.userPaused) {
                        this.simpleGlPlayer.setPaused(true);
                    }
                }
                // The error callback is installed again on every rebuild; a player error closes
                // the screen with a toast.
                this.simpleGlPlayer.setErrorCallback(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(CommissionMakeActivity.this, "播放器错误，请稍后再试");
                        CommissionMakeActivity.this.finish();
                    }
                });
                // After surfaceDestroyed the holder is null, so the rebuild stops here;
                // surfaceChanged calls back in once a new surface exists.
                if (this.surfaceHolder == null) {
                    return;
                }
                Rect surfaceFrame = this.surfaceHolder.getSurfaceFrame();
                this.simpleGlPlayer.updateSize(surfaceFrame.width(), surfaceFrame.height());
                if (this.videoMaker == null) {
                    this.videoMaker = new LyricsVideoGlProcessor();
                }
                // The processor gets a fresh LyricsSource built from the adapters' current
                // selections on every rebuild.
                this.videoMaker.setLyricsSource(this.buildLyricsVideoParams());
                this.videoMaker.setLyricsTimeline(this.lyricsVideoRenderer);
                this.videoMaker.setPreloadEnabled(true);
                this.videoMaker.setLyricsEnabled(this.lyricsReady || this.lyricsEffects.get(this.lyricsEffectPosition).lyricsHidden);
                boolean hasImages = false;
                ArrayList<Uri> uris = this.selectedUris;
                if (uris != null && uris.size() > 0) {
                    hasImages = true;
                }
                this.videoMaker.setHasImages(hasImages);
                this.simpleGlPlayer.setAudioPath(this.audioPath);
                this.simpleGlPlayer.setDataSource(this.videoMaker);
                this.simpleGlPlayer.setSurfaceHolder(this.surfaceHolder);
                this.simpleGlPlayer.setAudioOnly(true);
                // A running playback is stopped first so the new settings start from the clip
                // beginning.
                if (this.simpleGlPlayer.isPlaying()) {
                    this.simpleGlPlayer.stop();
                }
                // The photo count decides how many switch points computeSwitchTimes places between
                // the clip bounds; getSelectedUris never returns null, so the 5 is not reached
                // here.
                int imageCount = this.getSelectedUris() == null ? 5 : this.getSelectedUris().size();
                int[] beatTimes = this.frameSelector.computeSwitchTimes(imageCount, this.audioStartTime, this.audioEndTime);
                this.videoMaker.setBeatTimes(beatTimes);
                LyricsClip lyricsClip = new LyricsClip();
                lyricsClip.startTime = this.audioStartTime;
                lyricsClip.endTime = this.audioEndTime;
                this.videoMaker.setTimeRange(lyricsClip);
                this.videoMaker.setBitmapUris(this.getSelectedUris());
                // The on-screen timer spans the video selection in video mode and the audio clip
                // otherwise.
                if (this.isVideoMode()) {
                    this.timeProgressController.setDuration(this.videoEndTime - this.videoStartTime);
                } else {
                    this.timeProgressController.setDuration(this.audioEndTime - this.audioStartTime);
                }
                // Lyrics effect, filter and photo track are re-applied because the processor may
                // be new and would otherwise use its own defaults.
                this.applyLyricsEffect(this.lyricsEffects.get(this.lyricsEffectPosition));
                this.applyFilter(this.filterItems.get(this.filterPosition));
                this.applySpecialEffect(this.lyricsTracks.get(this.photoEffectPosition));
                // Playback is bounded to the audio clip and loops over its first ten seconds, the
                // same loop the encoder gets in startMusicExport.
                this.simpleGlPlayer.setClipRange(this.audioStartTime, this.audioEndTime);
                this.simpleGlPlayer.setLoopRange(0L, 10000L);
                // In video mode the wave length follows the audio clip.
                if (this.isVideoMode()) {
                    this.musicSoundWave.getWaveView().setAudioLength(this.audioEndTime - this.audioStartTime);
                }
                this.simpleGlPlayer.play();
                return;
            }
            // Still image for states 1 and 3: the first photo's path is drawn into maskImageView,
            // which then replaces the surface.
            if (this.getSelectedUris() != null && !this.getSelectedUris().isEmpty()) {
                Glide.with(this).load(this.getSelectedUris().get(0).getPath()).into(this.maskImageView);
            }
            this.maskImageView.setVisibility(View.VISIBLE);
            this.previewSurface.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the music clip to the first ten seconds of the song.
     */
    private void resetTimeRange() {
        this.audioStartTime = 0L;
        this.audioEndTime = 10000L;
    }

    /**
     * Opens the gallery for JPEG and PNG with a size filter; the limit is the number of free
     * slots, so with a limit of 9 and 3 photos chosen, 6 more can be picked. Results arrive under
     * request code 0.
     */
    private void openGalleryPicker() {
        ImagePickerBuilder.from(this).withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG).addFilter(MinSizeFilter.create())
                .withLimit(this.maxSelectCount - this.selectedUris.size()).withConfirmText("选好了").start(0);
        // The preview stops while the gallery is open.
        if (this.simpleGlPlayer != null) {
            this.simpleGlPlayer.stop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.stopped = false;
    }

    /**
     * Stopping always frees the preview player and processor, but cancels the encoder only when
     * finishing; an export started before backgrounding keeps running and is picked up in
     * onRestart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.stopped = true;
        this.releasePlayer();
        if (this.isFinishing() && this.encodeThread != null) {
            this.encodeThread.cancel();
            this.encodeThread.setListener(null);
            this.encodeThread = null;
        }
        this.videoMaker = null;
        if (this.isFinishing()) {
            // Background music paused in onCreate restarts only if no preview screen took over.
            if (PreviewState.getInstance().isResumeOnExit() && !PreviewState.getInstance().isActive()) {
                PlaybackServiceUtil.play();
                PreviewState.getInstance().setResumeOnExit(false);
            }
            PreviewState.getInstance().setDismissed(false);
        }
    }

    /**
     * Stops and releases the preview player and clears the field, so the next refreshPreview
     * builds a new one.
     */
    private void releasePlayer() {
        if (this.simpleGlPlayer != null) {
            this.simpleGlPlayer.stop();
            this.simpleGlPlayer.release();
            this.simpleGlPlayer = null;
        }
    }

    /**
     * Writes every key that onCreate's Bundle branch reads back, plus the presenter's own state.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.lyricsPresenter.saveState(bundle);
        if (this.lyricsVideoConfig != null) {
            bundle.putParcelable("lyrics_config", this.lyricsVideoConfig);
            bundle.putParcelable("share_song", this.lyricsVideoConfig.getSong());
        }
        bundle.putInt("lyrics_effect_position", this.lyricsEffectPosition);
        bundle.putInt("filter_position", this.filterPosition);
        bundle.putInt("photo_effect_position", this.photoEffectPosition);
        bundle.putInt("state", this.state);
        bundle.putParcelableArrayList("select_uri", this.selectedUris);
        bundle.putBoolean("auto_music", this.autoMusic);
        bundle.putInt("extra_key_commossiontype", this.commissionType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.lyricsPresenter.restoreState(bundle);
    }

    /**
     * Marks the screen attached, resets the progress displays and, per state, restarts the preview
     * (0) or replays the export (2).
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.attached = true;
        this.lyricsPresenter.resume();
        this.refreshSelectedUris();
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, String.format(Locale.CHINA, "isLoadingSong:%s,userClickPause:%s", this.loadingSong, this.userPaused));
        }
        // In video mode the video pauses, then restarts from the selection start after 100 ms
        // behind a progress dialog.
        if (this.isVideoMode() && this.videoView != null && !this.loadingSong && !this.userPaused) {
            this.showProgressDefaultDialog();
            this.videoView.pause();
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommissionMakeActivity.this.dismissProgressDialog();
                    CommissionMakeActivity.this.videoView.seekTo(CommissionMakeActivity.this.videoStartTime);
                    CommissionMakeActivity.this.videoView.start();
                }
            }, 100L);
        }
        if (this.timeProgressController != null) {
            this.timeProgressController.setPlayedMs(0L);
        }
        if (this.musicSoundWave != null) {
            this.musicSoundWave.setProgress(0.0F);
        }
        // In state 0 the preview is rebuilt at once when the surface is valid; otherwise
        // surfaceChanged builds it later.
        switch (this.state) {
            case 0:
                if (this.surfaceHolder != null && this.surfaceHolder.getSurface().isValid()) {
                    this.refreshPreview();
                } else {
                    this.renderPending = true;
                }
                break;
            case 2:
                if (this.outputPath != null && new File(this.outputPath).exists()) {
                    this.videoView.start();
                }
                break;
            default:
                break;
        }
        this.resumeTime = System.currentTimeMillis();
    }

    /**
     * Detaches, pauses presenter and video, and reports how long the page stayed visible since the
     * last resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.attached = false;
        this.lyricsPresenter.pause();
        this.videoView.onHostPause();
        if (this.resumeTime != noResumeTime) {
            long duration = System.currentTimeMillis() - this.resumeTime;
            PageStayStatistics.report(this, PageIdHelper.getPageId(this), this.resumeTime, duration);
            this.resumeTime = noResumeTime;
        }
    }

    /**
     * Releases presenter, adapter observer, segment controller, video view and both processors.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.lyricsPresenter.release();
        if (this.lyricsTrackAdapter != null && this.adapterObserver != null) {
            this.lyricsTrackAdapter.unregisterAdapterDataObserver(this.adapterObserver);
        }
        if (this.segmentPresenter != null) {
            this.segmentPresenter.release();
        }
        if (this.videoView != null) {
            this.videoView.release();
            this.videoView.destroy();
        }
        if (this.videoMaker != null) {
            this.videoMaker.release();
        }
        if (this.previewVideoMaker != null) {
            this.previewVideoMaker.release();
            this.previewVideoMaker = null;
        }
        // Pending delayed runs are dropped before the handler is cleared.
        this.mainHandler.removeCallbacksAndMessages(null);
        this.mainHandler = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CommissionMakeActivity", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Request codes: 0 gallery, 1 crop, 2 song selection, 3 publish screen; the first three
        // act only on result code -1, RESULT_OK.
        switch (requestCode) {
            case 0:
                if (data != null && resultCode == -1) {
                    // The picked images arrive as a serialized ChatImageItem list; their paths are
                    // appended after the photos already chosen.
                    for (ChatImageItem item : (List<ChatImageItem>) (List) data.getSerializableExtra("key_send_multi_images")) {
                        this.selectedUris.add(Uri.parse(item.getPath()));
                    }
                    this.refreshSelectedUris();
                    this.lyricsTrackAdapter.setPhotos(this.selectedUris);
                    this.switchPanel(0);
                    this.refreshPreview();
                }
                break;
            case 1:
                if (resultCode == -1) {
                    String action = data.getAction();
                    // The crop screen answers with the action "inline-data" and the new Uri as a
                    // string in the "data" extra.
                    if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
                        String uriString = data.getStringExtra("data");
                        if (!TextUtils.isEmpty(uriString)) {
                            Uri croppedUri = Uri.parse(uriString);
                            // The mapping must be recorded before set, since it reads the Uri that
                            // is about to be replaced.
                            this.recordImageUriMapping(this.pendingImageIndex, croppedUri);
                            this.selectedUris.set(this.pendingImageIndex, croppedUri);
                            this.refreshSelectedUris();
                            this.lyricsTrackAdapter.setPhotos(this.selectedUris);
                            this.switchPanel(0);
                            this.refreshPreview();
                        }
                    }
                }
                break;
            case 2:
                if (data != null && resultCode == -1) {
                    ShareSong song = (ShareSong) data.getParcelableExtra("bundle_key_select_sharesong");
                    KGMusicWrapper wrapper = (KGMusicWrapper) data.getParcelableExtra("bundle_key_select_kgmusicwarpper");
                    // Picking the song that is already loaded changes nothing.
                    if (com.zaltatro.android.splash.commission.make.LyricsAlbumPresenter.isSameSong(this.lyricsPresenter.getShareSong(), song)) {
                        return;
                    }
                    this.lyricsPresenter.onSongChanged(song, wrapper);
                    // For a real track the preview is blocked until showConfig arrives; audioPath
                    // is cleared so the old song is not played meanwhile.
                    if (song != null && !TextUtils.isEmpty(song.trackName)) {
                        this.loadingSong = true;
                        this.musicSoundWave.setTitle("加载中...");
                        this.audioPath = null;
                        this.showProgressDialog(PageIdHelper.getPageId(this), 4, true);
                        this.videoView.pause();
                    }
                }
                break;
            case 3:
                if (resultCode == -1) {
                    // The publish screen confirmed, so an AlbumSquareSelectEvent is posted on
                    // EventBus and this screen closes.
                    EventBus.getDefault().post(new AlbumSquareSelectEvent());
                    this.finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the on or off icon and text colour for the lyrics toggle.
     */
    private void updateLyricsToggle() {
        this.lyricsToggleIcon.setImageResource(this.lyricsVisible ? R.drawable.dcf : R.drawable.dcn);
        this.lyricsToggleText.setTextColor(ContextCompat.getColor(this,
                this.lyricsVisible ? R.color.a63 : com.zaltatro.common.R.color.white_30alpha));
    }

    /** Refreshes the play button to the audio player's state: the pause picture while it isn't playing. */
    void updatePlayState() {
        if (this.simpleGlPlayer != null && this.simpleGlPlayer.isPlaying()) {
            this.playPauseButton.setImageBitmap(null);
        } else {
            this.playPauseButton.setImageResource(R.drawable.eqa);
        }
    }

    // remembers the original image behind a cropped one
    private void recordImageUriMapping(int index, Uri newUri) {
        // If photo A was cropped to B and B is cropped again to C, B is found in the map, so C
        // maps to A, the same as B did.
        Uri oldUri = this.selectedUris.get(index);
        if (this.uriReplacements.containsKey(oldUri)) {
            Uri originalUri = this.uriReplacements.get(oldUri);
            this.uriReplacements.put(newUri, originalUri);
        } else {
            this.uriReplacements.put(newUri, oldUri);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("CommissionMakeActivity", "surfaceCreated() called with: holder = [" + holder + "]");
        // Only the holder is stored; rendering waits for surfaceChanged to report a size.
        this.surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("CommissionMakeActivity", "surfaceChanged() called with: holder = [" + holder + "], format = [" + format + "], width = [" + width + "], height = [" + height + "]");
        this.surfaceHolder = holder;
        // A surface reported at any size other than the computed preview size leaves the preview
        // off until a matching callback arrives.
        this.surfaceSizeMatched = this.previewWidth == width && this.previewHeight == height;
        Log.d("CommissionMakeActivity", new StringBuilder().append("simpleGlPlayer is null:").append(this.simpleGlPlayer == null).toString());
        if (this.simpleGlPlayer != null) {
            this.simpleGlPlayer.updateSize(width, height);
        }
        this.renderPending = true;
        this.refreshPreview();
        this.renderPending = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("CommissionMakeActivity", "surfaceDestroyed() called with: holder = [" + holder + "]");
        this.surfaceHolder = null;
        if (this.simpleGlPlayer != null) {
            this.simpleGlPlayer.stop();
            this.simpleGlPlayer.release();
            this.simpleGlPlayer = null;
        }
    }

    /**
     * Progress from the photo-mode encoder thread; reports after the export was cancelled
     * (encodeThread null) are ignored.
     */
    @Override
    public void onProgress(final int stage, final int progress) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CommissionMakeActivity.this.encodeThread == null) {
                    return;
                }
                // Stage 2 fills the first 10% and stage 0 the remaining 90%: stage 2 at 50 shows
                // 5, and stage 0 at 50 shows 50 × 0.9 + 10 = 55. A stage 0 report of 0 and other
                // stages only reveal the views.
                if (stage == 0 && progress != 0) {
                    CommissionMakeActivity.this.progressBorder.setProgress((int) (progress * 0.9F + 10.0F));
                    CommissionMakeActivity.this.makeProgressView.setProgress((int) (progress * 0.9F + 10.0F));
                } else if (stage == 2) {
                    CommissionMakeActivity.this.progressBorder.setProgress((int) (progress * 0.1F));
                    CommissionMakeActivity.this.makeProgressView.setProgress((int) (progress * 0.1F));
                }
                CommissionMakeActivity.this.makeProgressView.show();
                CommissionMakeActivity.this.actionFlipper.setDisplayedChild(1);
            }
        });
    }

    /**
     * Photo-mode export result: success opens the preview or waits for onRestart; failure is
     * recorded in CommonSettingPrefs and the UI goes back to editing.
     */
    @Override
    public void onFinished(boolean success) {
        if (success) {
            if (this.stopped) {
                this.exportFinishedInBackground = true;
            } else {
                this.openPreview();
            }
        } else {
            CommonSettingPrefs.getInstance().onEncodeFailed();
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommissionMakeActivity.this.setUploadProgress(0);
                    CommissionMakeActivity.this.backButton.setEnabled(true);
                    CommissionMakeActivity.this.playPauseButton.setClickable(true);
                    CommissionMakeActivity.this.playPauseButton.setVisibility(View.VISIBLE);
                    CommissionMakeActivity.this.makeProgressView.hide();
                    ToastUtils.show(CommissionMakeActivity.this, "编码失败,请退出页面后重试");
                }
            });
        }
    }

    /**
     * Opens the preview screen for the export and closes this one; the flag passed is true for
     * photo exports. It needs lyricsVideoConfig to be set.
     */
    private void openPreview() {
        MaterialEntity materialEntity = new MaterialEntity();
        materialEntity.setShareSong(this.lyricsVideoConfig.getSong());
        materialEntity.addUris(this.selectedUris);
        CommissionPreviewActivity.startForVideo(this, this.outputPath, !this.isVideoMode());
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "materialEntity:" + materialEntity);
        }
        this.finish();
    }

    /**
     * Handles the back button by state (0 closes, 1 cancels the export and returns to editing, 2
     * returns to editing) and maps each tab to its panel.
     */
    public void onClickImplOnCommissionMakeActivity(View view) {
        if (view.getId() == R.id.g3) {
            switch (this.state) {
                case 0:
                    this.finish();
                    break;
                case 1:
                    if (this.encodeThread != null) {
                        this.encodeThread.cancel();
                    }
                    this.encodeThread = null;
                    this.setUploadProgress(0);
                    this.progressBorder.reset();
                    this.refreshPreview();
                    break;
                case 2:
                    this.setUploadProgress(0);
                    break;
                default:
                    break;
            }
        } else if (view.getId() == R.id.elf) {
            this.switchPanel(5);
        } else if (view.getId() == R.id.ell) {
            // The cut tab waits until the beats finish loading.
            if (this.loadingMusic) {
                return;
            }
            this.switchPanel(1);
        } else if (view.getId() == R.id.elg) {
            this.switchPanel(0);
        } else if (view.getId() == R.id.elk) {
            this.switchPanel(2);
        } else if (view.getId() == R.id.elm) {
            this.switchPanel(3);
        } else if (view.getId() == R.id.elh) {
            // Each tap while the badge shows raises a stored counter in the "lyrics_video"
            // preferences; the badge then hides for this screen.
            if (this.newTagBadge.getVisibility() == View.VISIBLE) {
                SharedPreferences preferences = KGCommonApplication.getContext().getSharedPreferences("lyrics_video", Context.MODE_PRIVATE);
                int count = preferences.getInt("inner_lyrics_video_new_tag_count", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("inner_lyrics_video_new_tag_count", count + 1);
                editor.apply();
                this.newTagBadge.setVisibility(View.GONE);
            }
            this.switchPanel(4);
        } else if (view.getId() == R.id.ejp) {
            // The lyrics toggle changes only the icon and isActive; the flag is passed
            // along with the upload.
            this.lyricsVisible ^= true;
            this.updateLyricsToggle();
        } else if (view.getId() == R.id.m6x) {
            this.switchPanel(6);
        }
    }

    /**
     * Recommended songs from the presenter.
     */
    @Override
    public void showSongs(List<ShareSong> list) {
        if (this.shareSongAdapter != null) {
            this.shareSongAdapter.setSongs(list);
        }
    }

    @Override
    public void selectSongItem(int playingPosition) {
        if (this.shareSongAdapter != null) {
            this.shareSongAdapter.setPlayingPosition(playingPosition);
        }
    }

    /**
     * New song config from the presenter: loading ends, the clip range is derived again, and beats
     * load in the background before the preview rebuilds.
     */
    @Override
    public void showConfig(LyricsVideoConfig config) {
        this.lyricsVideoConfig = config;
        this.loadingSong = false;
        this.loadConfig();
        this.loadMusicAsync(new Runnable() {
            @Override
            public void run() {
                CommissionMakeActivity.this.refreshPreview();
            }
        });
        this.dismissProgressDialog();
        // With a real track the music panel shows title, duration and clip; the wave start is
        // posted 50 ms later on the wave view.
        if (config != null && config.getSong() != null && !TextUtils.isEmpty(config.getSong().trackName)) {
            ShareSong song = config.getSong();
            this.musicSoundWave.setTitle(song.trackName + "-" + song.artistName);
            this.musicSoundWave.setDuration(this.getMusicDuration(this.lyricsPresenter));
            this.timeProgressController.setDuration(this.audioEndTime - this.audioStartTime);
            this.musicSoundWave.getWaveView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommissionMakeActivity.this.musicSoundWave.getWaveView().setStartTs(CommissionMakeActivity.this.audioStartTime);
                }
            }, 50L);
            // In video mode the video is muted now that music plays, and restarts from the
            // selection start unless the user paused.
            if (this.isVideoMode()) {
                this.videoView.seekTo(this.videoStartTime);
                this.videoView.setVolume(0.0F);
                if (!this.userPaused) {
                    this.videoView.start();
                }
            }
        }
    }

    @Override
    public void updateSongProgress(ShareSong song, float progress) {
        this.shareSongAdapter.updateProgress2(song, progress);
    }

    /**
     * Sets state and the matching UI: 0 back to editing, 1 exporting, 2 share page, 3 uploading.
     */
    @Override
    public void setUploadProgress(int state) {
        this.state = state;
        switch (state) {
            case 0:
                // Editing hides and stops the video view, restores the cover and "save" button,
                // and restarts the preview.
                this.videoView.stopPlayback();
                this.videoView.setVisibility(View.GONE);
                this.loadCoverImage();
                this.topRightButton.setVisibility(View.VISIBLE);
                this.topRightButton.setText(com.zaltatro.common.R.string.str_save);
                this.topRightButton.setBgColor(Color.parseColor("#21ffffff"));
                this.actionFlipper.setDisplayedChild(0);
                this.refreshPreview();
                this.refreshSelectedUris();
                break;
            case 1:
                this.coverImageView.setImageDrawable(null);
                this.topRightButton.setVisibility(View.INVISIBLE);
                break;
            case 2:
                this.videoView.setVisibility(View.VISIBLE);
                this.coverImageView.setImageDrawable(null);
                this.topRightButton.setVisibility(View.VISIBLE);
                this.topRightButton.setBgColor(Color.TRANSPARENT);
                this.topRightButton.setText(com.zaltatro.common.R.string.str_done);
                this.actionFlipper.setDisplayedChild(2);
                // Each share button's tag is the channel name that the presenter uploads to.
                View qqView = this.findViewById(R.id.eju);
                qqView.setTag("qq");
                View wechatView = this.findViewById(R.id.ejs);
                wechatView.setTag("wechat");
                View momentsView = this.findViewById(R.id.ejt);
                momentsView.setTag("moments");
                View weiboView = this.findViewById(R.id.ejw);
                weiboView.setTag("weibo");
                View qzoneView = this.findViewById(R.id.ejv);
                qzoneView.setTag("qzone");
                View.OnClickListener shareClickListener = new View.OnClickListener() {
                    public void handleShareClick(View view) {
                        // Sharing needs a signed-in user; otherwise the login screen opens.
                        if (!UserPrefs.isLoggedIn()) {
                            NavigationUtils.startLoginFragment(CommissionMakeActivity.this, "分享");
                            return;
                        }
                        if (view.getTag() instanceof String) {
                            CommissionMakeActivity.this.lyricsPresenter.setChannel(String.valueOf(view.getTag()));
                            // The static keepAudio flag is true whenever the user picked photos.
                            LyricsAlbumPresenterImpl.keepAudio = !CommissionMakeActivity.this.selectedUris.isEmpty();
                            // When the upload has begun, the screen moves to state 3, stops the
                            // preview and shows a blocking overlay with staged progress.
                            if (CommissionMakeActivity.this.lyricsPresenter.startUploadAndPublish(CommissionMakeActivity.this.outputPath,
                                    CommissionMakeActivity.this.getSelectedUris(), CommissionMakeActivity.this.lyricsVisible)) {
                                CommissionMakeActivity.this.setUploadProgress(3);
                                if (CommissionMakeActivity.this.simpleGlPlayer != null) {
                                    CommissionMakeActivity.this.simpleGlPlayer.stop();
                                }
                                CommissionMakeActivity.this.stageProgressView.reset();
                                CommissionMakeActivity.this.loadingView.setVisibility(View.VISIBLE);
                                CommissionMakeActivity.this.stageProgressView.startProgress(60, 20000);
                            }
                        }
                    }

                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable ignored) {
                            // click tracking must never break the click itself
                        }
                        handleShareClick(view);
                    }
                };
                wechatView.setOnClickListener(shareClickListener);
                qqView.setOnClickListener(shareClickListener);
                momentsView.setOnClickListener(shareClickListener);
                weiboView.setOnClickListener(shareClickListener);
                qzoneView.setOnClickListener(shareClickListener);
                break;
            case 3:
                this.videoView.stopPlayback();
                break;
            default:
                break;
        }
    }

    /**
     * In auto-music mode a back press on panel 1 moves to panel 5 instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (this.autoMusic && this.panelMode == 1) {
            this.switchPanel(5);
            return;
        }
        switch (this.state) {
            case 2:
                this.setUploadProgress(0);
                break;
            case 3:
                // Leaving the upload cancels it and returns to the share page.
                this.lyricsPresenter.resetUpload();
                this.hideLoading();
                this.setUploadProgress(2);
                this.refreshPreview();
                break;
            default:
                // During export (state 1) back is ignored and only logged.
                if (this.state == 1) {
                    DebugLog.info(TAG, "cannot exit while outputing!");
                } else {
                    super.onBackPressed();
                }
        }
    }

    /**
     * Fixed file name: each export deletes and recreates temp.mp4, so only the latest survives. A
     * creation error is only printed, and the path is returned anyway.
     */
    private String createTempVideoPath() {
        File dir = new LocalFile(StoragePaths.loadingCoverDir);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        File file = new File(StoragePaths.loadingCoverDir, "temp.mp4");
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Same scheme for cache.mp4, the intermediate file VideoMaker receives.
     */
    private String createCacheVideoPath() {
        File dir = new LocalFile(StoragePaths.loadingCoverDir);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        File file = new File(StoragePaths.loadingCoverDir, "cache.mp4");
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Locks back and play during export, then picks the route: VideoMaker for video, encoder
     * thread for photos. Photos without music first get a mute audio file, and the encoder starts
     * in its callback.
     */
    private void prepareVideoExport() {
        this.timeProgressController.reset();
        this.backButton.setEnabled(false);
        this.playPauseButton.setClickable(false);
        this.playPauseButton.setVisibility(View.GONE);
        if (this.isVideoMode()) {
            this.makeVideoWithConfig();
        } else if (TextUtils.isEmpty(this.audioPath)) {
            DebugLog.info(TAG, "put a muteMp3ToLocal");
            new MuteFileExporter().exportMuteFile(this.getResources(), new MuteFileExporter.ExportCallback() {
                @Override
                public void onExported(String path) {
                    CommissionMakeActivity.this.audioPath = path;
                    CommissionMakeActivity.this.startMusicExport();
                }
            });
        } else {
            this.startMusicExport();
        }
    }

    /**
     * Builds the video clip from the first selected Uri and the segment selection: durations
     * {2000, 12000} give clip duration (12000 − 2000) / 1000 = 10.
     */
    private void makeVideoWithConfig() {
        VideoMaker videoMakeHelper = new VideoMaker();
        VideoMaker.ClipInfo clipInfo = new VideoMaker.ClipInfo();
        clipInfo.path = this.selectedUris.get(0).getPath();
        long[] range = this.segmentPresenter.getSelectedDurations();
        clipInfo.startTime = this.videoStartTime;
        clipInfo.duration = (range[1] - range[0]) / 1000L;
        VideoMaker.MediaSource audioInfo = new VideoMaker.MediaSource();
        // Without music the audio source is marked isImage; otherwise it carries the song path,
        // with audioStartTime in its duration field.
        if (TextUtils.isEmpty(this.audioPath)) {
            audioInfo.isImage = true;
        } else {
            audioInfo.path = this.audioPath;
            audioInfo.duration = this.audioStartTime;
        }
        this.outputPath = this.createTempVideoPath();
        int result = videoMakeHelper.make(clipInfo, audioInfo, this.createCacheVideoPath(), this.outputPath, this.encodeListener);
        // isFlagOne on the result decides success: the preview video pauses while encoding;
        // otherwise the screen shows a toast and closes.
        if (VideoMaker.isFlagOne(result)) {
            this.videoView.pause();
        } else {
            ToastUtils.show(this, "制作失败，请重现尝试");
            this.finish();
            DebugLog.error("CommissionMakeActivity", "videoMakeHelper make fail~!error:code" + result);
        }
    }

    /**
     * Starts the photo export on a new CommissionEncodeThread, which must be started before its
     * handler is read.
     */
    private void startMusicExport() {
        this.lyricsPresenter.resetUpload();
        this.setPublished(false);
        this.outputPath = this.createTempVideoPath();
        this.encodeThread = new CommissionEncodeThread();
        this.encodeThread.start();
        LyricsClip lyricsClip = new LyricsClip();
        lyricsClip.startTime = this.audioStartTime;
        lyricsClip.endTime = this.audioEndTime;
        lyricsClip.loopStart = 0L;
        lyricsClip.loopEnd = 10000L;
        this.encodeThread.setPlayer(lyricsClip);
        Handler handler = this.encodeThread.getHandler();
        LyricsSource lyricsSource = this.buildLyricsVideoParams();
        // Switch points for the encode come from the same frameSelector as the preview, so photos
        // change at the same moments.
        int[] beatTimes = this.frameSelector.computeSwitchTimes(lyricsSource.getImages().size(), lyricsClip.startTime, lyricsClip.endTime);
        // A processor left from an earlier export is released before the new one replaces it.
        if (this.previewVideoMaker != null) {
            this.previewVideoMaker.release();
            this.previewVideoMaker = null;
        }
        this.previewVideoMaker = this.buildMakeHelper(lyricsSource, lyricsClip, beatTimes);
        // Messages 3, 6 and 7 carry the audio path, the output path and the processor; the empty
        // message 0 goes last, after the listener is set.
        handler.sendMessage(handler.obtainMessage(3, this.audioPath));
        handler.sendMessage(handler.obtainMessage(6, this.outputPath));
        handler.sendMessage(handler.obtainMessage(7, this.previewVideoMaker));
        this.encodeThread.setListener(this);
        handler.sendEmptyMessage(0);
    }

    /**
     * Gathers the current choices from the adapters (not the position fields): filter shader, a
     * copy() of the lyrics effect, song name, photos and photo track.
     */
    private LyricsSource buildLyricsVideoParams() {
        LyricsSource lyricsSource = new LyricsSource();
        lyricsSource.setFilterShader(((ItemInfo) this.filterAdapter.getSelectedItem()).shaderPath);
        lyricsSource.setEffectItem(((LyricsEffectItem) this.lyricsEffectAdapter.getSelectedItem()).copy());
        lyricsSource.setSongName(this.configName);
        boolean hasImages = false;
        ArrayList<Uri> uris = this.selectedUris;
        if (uris != null && uris.size() > 0) {
            hasImages = true;
        }
        // The custom-cover flag is set only when the user picked photos, even though
        // getSelectedUris falls back to default images.
        lyricsSource.setCustomCover(hasImages);
        lyricsSource.setPureMusic(this.lyricsReady);
        lyricsSource.setImages(this.getSelectedUris());
        lyricsSource.setPhotoEffect((LyricsTrack) this.specialEffectAdapter.getSelectedItem());
        return lyricsSource;
    }

    /**
     * Builds the encode processor at the export resolution with setForEncode(true), applying the
     * same source, timeline, range, beats and effects the preview uses.
     */
    private LyricsVideoGlProcessor buildMakeHelper(LyricsSource source, LyricsClip clip, int[] beatTimes) {
        LyricsVideoGlProcessor maker = new LyricsVideoGlProcessor();
        maker.setLyricsSource(source);
        maker.setLyricsTimeline(this.lyricsVideoRenderer);
        maker.setLyricsEnabled(this.lyricsReady || source.getEffectItem().lyricsHidden);
        maker.setHasImages(source.isCustomCover());
        maker.setTimeRange(clip);
        VideoResolution resolution = VideoResolutionHelper.getExportResolution();
        maker.setSize(resolution.width, resolution.height);
        maker.setForEncode(true);
        maker.setBitmapUris(source.getImages());
        maker.setBeatTimes(beatTimes);
        maker.setTextAlpha(source.getEffectItem().getTextAlpha());
        maker.setEffectShaderPath(source.getEffectItem().shaderPath);
        maker.setFragmentShaderPath(source.getFilterShader());
        maker.setLyricsTrack(source.getPhotoEffect());
        return maker;
    }

    /**
     * Dims every tab, shows the chosen page of stageFlipper and highlights its tab; panels 2, 3
     * and 4 share page 2 and differ only in the adapter installed.
     */
    public void switchPanel(int panelMode) {
        this.panelMode = panelMode;
        this.resetTabColors();
        switch (panelMode) {
            case 0:
                // The photo panel shows its empty page until a photo is picked.
                this.stageFlipper.setDisplayedChild(this.selectedUris.isEmpty() ? 0 : 1);
                this.highlightTab(this.coverTab);
                break;
            case 1:
            case 5:
                // Panels 1 and 5 set lyricsReady and show the music page; with a song loaded, the
                // wave and timer are sized to the clip.
                this.lyricsReady = true;
                this.stageFlipper.setDisplayedChild(this.lyricsReady ? 4 : 3);
                this.highlightTab(this.musicTab);
                if (this.lyricsPresenter != null && this.lyricsPresenter.getShareSong() != null && this.lyricsReady) {
                    this.musicSoundWave.setDuration(this.getMusicDuration(this.lyricsPresenter));
                    if (this.isVideoMode()) {
                        this.timeProgressController.setDuration(this.videoEndTime - this.videoStartTime);
                    } else {
                        this.timeProgressController.setDuration(this.audioEndTime - this.audioStartTime);
                    }
                    this.musicSoundWave.getWaveView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommissionMakeActivity.this.musicSoundWave.getWaveView().setStartTs(CommissionMakeActivity.this.audioStartTime);
                        }
                    }, 50L);
                }
                break;
            case 2:
                this.stageFlipper.setDisplayedChild(2);
                this.effectRecyclerView.setAdapter(this.lyricsEffectAdapter);
                this.highlightTab(this.effectTab);
                break;
            case 3:
                this.stageFlipper.setDisplayedChild(2);
                this.effectRecyclerView.setAdapter(this.filterAdapter);
                this.highlightTab(this.filterTab);
                break;
            case 4:
                this.stageFlipper.setDisplayedChild(2);
                this.effectRecyclerView.setAdapter(this.specialEffectAdapter);
                this.highlightTab(this.specialTab);
                break;
            case 6:
                this.stageFlipper.setDisplayedChild(6);
                this.highlightTab(this.videoTab);
                break;
            default:
                break;
        }
    }

    /**
     * Prefers the music info's duration when it is positive, then the share song's duration, and
     * returns 0 without a song.
     */
    private long getMusicDuration(LyricsAlbumPresenter presenter) {
        if (presenter.getMusicWrapper() != null && presenter.getMusicWrapper().getMusicInfo() != null
                && presenter.getMusicWrapper().getMusicInfo().getDuration() > 0L) {
            return presenter.getMusicWrapper().getMusicInfo().getDuration();
        }
        if (presenter.getShareSong() != null) {
            return presenter.getShareSong().duration;
        }
        return 0L;
    }

    private void resetTabColors() {
        this.dimTab(this.musicTab);
        this.dimTab(this.coverTab);
        this.dimTab(this.cutTab);
        this.dimTab(this.effectTab);
        this.dimTab(this.filterTab);
        this.dimTab(this.specialTab);
        this.dimTab(this.videoTab);
    }

    /**
     * The active tab is white at 17 sp; dimTab sets the others to 60% white at 15 sp.
     */
    private void highlightTab(TextView view) {
        view.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        view.setTextSize(17.0F);
    }

    private void dimTab(TextView view) {
        view.setTextColor(ContextCompat.getColor(this, com.zaltatro.common.R.color.percent60white));
        view.setTextSize(15.0F);
    }

    /**
     * Picking a lyric line makes its timestamps the clip, and the preview rebuilds at once,
     * without a debounce.
     */
    @Override
    public void onLineChanged(int line, long startTime, long endTime) {
        this.audioStartTime = startTime;
        this.audioEndTime = endTime;
        this.refreshPreview();
    }

    /**
     * Swaps two photos when both indexes are in range; equal indexes change nothing.
     */
    @Override
    public void onItemMoved(int from, int to) {
        if (from >= 0 && to >= 0 && from <= this.selectedUris.size() - 1 && to <= this.selectedUris.size() - 1) {
            if (from == to) {
                return;
            }
            Collections.swap(this.selectedUris, from, to);
            this.lyricsTrackAdapter.notifyItemMoved(from, to);
        }
    }

    /**
     * Drag finished: preview and cover refresh now, while the strip redraw is debounced by 210 ms.
     */
    @Override
    public void onDataChanged() {
        this.refreshPreview();
        this.refreshSelectedUris();
        ThreadUtils.removeFromMainThread(this.refreshAdapterRunnable);
        ThreadUtils.postToMainThreadDelayed(this.refreshAdapterRunnable, 210L);
    }

    /**
     * Returns a new list: the picked photos, else the config's default images, else one built-in
     * resource image, so it is never empty. It locks on the activity.
     */
    private synchronized List<Uri> getSelectedUris() {
        List<Uri> resultList = new ArrayList<>();
        if (this.selectedUris != null && !this.selectedUris.isEmpty()) {
            resultList.addAll(this.selectedUris);
        } else if (this.defaultUris != null && !this.defaultUris.isEmpty()) {
            resultList.addAll(this.defaultUris);
        } else {
            resultList.add(ContentUriResolver.getResourceUri(this, R.drawable.skin_player_bg));
        }
        return resultList;
    }

    /**
     * Starts the photo type with auto music.
     */
    public static void startWithAutoMusic(Context context, ArrayList<Uri> uriList, ArrayList<ShareSong> songList) {
        startWithAutoMusicAndType(context, uriList, songList, true);
    }

    public static void startWithAutoMusicAndType(Context context, ArrayList<Uri> uriList, ArrayList<ShareSong> songList, boolean isMusic) {
        Intent intent = new Intent(context, CommissionMakeActivity.class);
        intent.putExtra("auto_music", true);
        intent.putParcelableArrayListExtra("select_uri", uriList);
        intent.putParcelableArrayListExtra("share_songs", songList);
        // isMusic false selects the video type (2), and true the photo type (1).
        intent.putExtra("extra_key_commossiontype", !isMusic ? 2 : 1);
        context.startActivity(intent);
    }

    /**
     * Effect lists from the presenter go into the matching adapter once it exists.
     */
    @Override
    public void showEffects(LyricsVideoProtocol.SpecialEffectResult result) {
        if (this.lyricsEffectAdapter != null) {
            this.lyricsEffectAdapter.setData(result);
        }
    }

    @Override
    public void showGifEffects(LyricsVideoProtocol.SpecialEffectResult result) {
        if (this.specialEffectAdapter != null) {
            this.specialEffectAdapter.setData(result);
        }
    }

    @Override
    public void showFilters(LyricsVideoProtocol.FilterResult filterResult) {
        if (this.filterAdapter != null) {
            this.filterAdapter.setData(filterResult);
        }
    }

    /**
     * Upload stage progress may arrive off the main thread, so it is posted there.
     */
    @Override
    public void setStageProgress(final int progress) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CommissionMakeActivity.this.stageProgressView.setProgress(progress);
            }
        });
    }

    /**
     * Upload finished: back to the share page with the overlay removed.
     */
    @Override
    public void hideLoading() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CommissionMakeActivity.this.setUploadProgress(2);
                CommissionMakeActivity.this.stageProgressView.setProgress(100);
                CommissionMakeActivity.this.stageProgressView.reset();
                CommissionMakeActivity.this.loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void hideUploadDialog() {
        this.refreshPreview();
    }

    /** The video was shared at once after its upload: the upload's dialog goes and the preview plays again. */
    @Override
    public void showLoading() {
        hideUploadDialog();
    }

    /**
     * Music range from the wave view; the preview rebuild is debounced by 30 ms.
     */
    @Override
    public void onTimeChanged(long startTime, long endTime) {
        this.audioStartTime = startTime;
        this.audioEndTime = endTime;
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, String.format(Locale.CHINA, "onTimeChanged,audioStartTime:%d,audioEndTime:%d", this.audioStartTime, this.audioEndTime));
        }
        ThreadUtils.removeFromMainThread(this.seekRunnable);
        ThreadUtils.postToMainThreadDelayed(this.seekRunnable, 30L);
    }

    /**
     * Clears one window flag, clears a second only when the navigation bar is not translucent,
     * then sets system UI flags and colour value 0 on the status bar.
     */
    public void setWindowFlags() {
        Window window = this.getWindow();
        window.clearFlags(67108864);
        if (!NavigationBarCompat.isTranslucentNavigationBar()) {
            window.clearFlags(134217728);
        }
        window.getDecorView().setSystemUiVisibility(5380);
        window.setStatusBarColor(0);
    }

    /**
     * Reports the lyrics toggle, which is passed along with the upload.
     */
    @Override
    public boolean isActive() {
        return this.lyricsVisible;
    }

    /**
     * Shows the published or unpublished page of publishFlipper.
     */
    @Override
    public void setPublished(boolean published) {
        this.publishFlipper.setDisplayedChild(published ? 1 : 0);
    }

    /**
     * Cutting the song opens the music panel.
     */
    @Override
    public void onSongCutClicked() {
        if (DebugLog.isDebug) {
            DebugLog.debug("CommissionMakeActivity", "onSongCutClicked() called");
        }
        this.switchPanel(1);
    }

    /**
     * Stops the preview, then opens the music selector under request code 2.
     */
    @Override
    public void onLocalLibraryClicked() {
        if (this.simpleGlPlayer != null && this.simpleGlPlayer.isPlaying()) {
            this.simpleGlPlayer.stop();
        }
        MusicSelecthouseActivity.start(this, 2);
    }

    private void openMusicSelector() {
        if (this.simpleGlPlayer != null && this.simpleGlPlayer.isPlaying()) {
            this.simpleGlPlayer.stop();
        }
        MusicSelecthouseActivity.start(this, 2);
    }

    /** The selected song was tapped again while neither playing nor loading: it is loaded again. */
    @Override
    public void onRetry() {
        if (this.lyricsPresenter != null && this.lyricsPresenter.getShareSong() != null) {
            this.lyricsPresenter.onSongSelected(0, this.lyricsPresenter.getShareSong(), this.lyricsPresenter.getMusicWrapper());
        }
    }

    /**
     * Tapping a recommended song hands it to the presenter.
     */
    @Override
    public void onPlayRequested(int position, ShareSong song, KGMusicWrapper wrapper) {
        if (this.lyricsPresenter != null) {
            this.lyricsPresenter.onSongSelected(position, song, wrapper);
        }
    }

    /**
     * Finds and wires the views. Gallery, top-right and close buttons ignore repeat taps within
     * one second. Video mode swaps the filter, badge and cover tabs for the video tab.
     */
    private void initViews() {
        this.statusBarSpacer = this.findViewById(R.id.ejf);
        this.setViewHeightToStatusBar(this.statusBarSpacer);
        this.newTagBadge = this.findViewById(R.id.elj);
        this.backButton = this.findViewById(R.id.g3);
        this.backButton.setOnClickListener(this);
        this.coverImageView = (ImageView) this.findViewById(R.id.ejc);
        this.maskImageView = (ImageView) this.findViewById(R.id.ejk);
        this.stageProgressView = (StageProgressView) this.findViewById(R.id.ejy);
        this.loadingView = this.findViewById(R.id.ejx);
        this.loadingView.setOnTouchListener(new View.OnTouchListener() {
            // swallows touches while the upload overlay is shown
            public boolean handleTouch(View view, MotionEvent event) {
                return true;
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(view, event);
                } catch (Throwable ignored) {
                    // touch tracking must never break the touch itself
                }
                return handleTouch(view, event);
            }
        });
        this.previewContainer = (FrameLayout) this.findViewById(R.id.ejh);
        this.previewSurface = (SurfaceView) this.findViewById(R.id.ds4);
        this.videoView = (VideoTextureView) this.findViewById(R.id.ejj);
        this.stageFlipper = (ViewFlipper) this.findViewById(R.id.eln);
        this.actionFlipper = (ViewFlipper) this.findViewById(R.id.ejm);
        this.lyricsTimestampView = (KrcLyricsTimestampView) this.findViewById(R.id.ekq);
        this.progressBorder = (ProgressBorderView) this.findViewById(R.id.ejl);
        this.musicTab = (TextView) this.findViewById(R.id.elf);
        this.musicTab.setOnClickListener(this);
        this.cutTab = (TextView) this.findViewById(R.id.ell);
        this.cutTab.setOnClickListener(this);
        this.filterTab = (TextView) this.findViewById(R.id.elm);
        this.filterTab.setOnClickListener(this);
        this.effectTab = (TextView) this.findViewById(R.id.elk);
        this.effectTab.setOnClickListener(this);
        this.effectTab.setVisibility(View.GONE);
        this.specialTab = (TextView) this.findViewById(R.id.eli);
        this.newTagTab = this.findViewById(R.id.elh);
        this.newTagTab.setOnClickListener(this);
        this.coverTab = (TextView) this.findViewById(R.id.elg);
        this.coverTab.setOnClickListener(this);
        this.videoTab = (TextView) this.findViewById(R.id.m6x);
        this.videoTab.setOnClickListener(this);
        this.lyricsToggleLayout = this.findViewById(R.id.ejp);
        this.lyricsToggleLayout.setOnClickListener(this);
        this.publishFlipper = (ViewFlipper) this.findViewById(R.id.ejo);
        this.lyricsToggleIcon = (ImageView) this.findViewById(R.id.ejq);
        this.lyricsToggleText = (TextView) this.findViewById(R.id.ejr);
        RxViewUtil.clicks(this.findViewById(R.id.elo)).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void v) {
                CommissionMakeActivity.this.openGalleryPicker();
            }
        });
        this.topRightButton = (RoundSideTextView) this.findViewById(R.id.ejg);
        RxViewUtil.clicks(this.topRightButton).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void v) {
                CommissionMakeActivity.this.topRightButtonClicked();
            }
        });
        RxViewUtil.clicks(this.findViewById(R.id.els)).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void v) {
                CommissionMakeActivity.this.onBackPressed();
            }
        });
        if (this.commissionType == 2) {
            this.filterTab.setVisibility(View.GONE);
            this.newTagTab.setVisibility(View.GONE);
            this.coverTab.setVisibility(View.GONE);
            this.videoTab.setVisibility(View.VISIBLE);
            this.videoView.setVisibility(View.VISIBLE);
        }

        // The timer starts at ten seconds, matching the default clip.
        this.timeProgressController = new PlayProgressController((ViewGroup) this.findViewById(R.id.m7b),
                (TextView) this.findViewById(R.id.m7a));
        this.timeProgressController.setDuration(10000L);
        this.musicSoundWave = new MakePanel((ViewGroup) this.findViewById(R.id.m6y), new MakePanel.MakePanelListener() {
            @Override
            public void onConfirm() {
                CommissionMakeActivity.this.openMusicSelector();
            }

            // Cancelling music clears it everywhere. Video mode drops the GL player and restores
            // the video's volume to 0.5, while photo mode resets the clip to 0–10 s, clears beats
            // and rebuilds a silent preview.
            @Override
            public void onCancel() {
                CommissionMakeActivity.this.audioPath = null;
                CommissionMakeActivity.this.lyricsPresenter.clearShareSong();
                if (CommissionMakeActivity.this.simpleGlPlayer != null && CommissionMakeActivity.this.simpleGlPlayer.isPlaying()) {
                    CommissionMakeActivity.this.simpleGlPlayer.stop();
                }
                if (CommissionMakeActivity.this.isVideoMode()) {
                    if (CommissionMakeActivity.this.simpleGlPlayer != null) {
                        CommissionMakeActivity.this.simpleGlPlayer.setAudioPath(null);
                        CommissionMakeActivity.this.simpleGlPlayer.release();
                        CommissionMakeActivity.this.simpleGlPlayer = null;
                    }
                    CommissionMakeActivity.this.videoView.setVolume(0.5F);
                } else {
                    CommissionMakeActivity.this.timeProgressController.setPlayedMs(0L);
                    CommissionMakeActivity.this.resetTimeRange();
                    CommissionMakeActivity.this.frameSelector.reset();
                    CommissionMakeActivity.this.refreshPreview();
                }
            }

            @Override
            public void onRetry() {
                CommissionMakeActivity.this.openMusicSelector();
            }
        });
        this.musicSoundWave.setWaveConsumer(this.waveConsumer);
    }

    /**
     * Top-right button: in state 0 it starts the export, in state 2 it closes the screen.
     */
    private void topRightButtonClicked() {
        switch (this.state) {
            case 0:
                if (this.lyricsPresenter.getShareSong() == null && DebugLog.isDebug) {
                    DebugLog.info("CommissionMakeActivity", "onTopRightBtnClicked with song null");
                }
                this.autoMusic = false;
                if (this.autoMusic) {
                    if (!UserPrefs.isOnline()) {
                        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                        return;
                    }
                    this.releasePlayer();
                    int[] beatTimes = this.frameSelector.computeSwitchTimes(this.getSelectedUris().size(), this.audioStartTime, this.audioEndTime);
                    KglvPublishActivity.launch(this, this.audioStartTime, this.audioEndTime, this.lyricsVideoConfig.getSong(),
                            this.buildLyricsVideoParams(), this.lyricsVideoRenderer, this.audioPath, beatTimes, 3);
                    return;
                }
                // Export starts with state 1, the preview player released, and the progress border
                // at 0.
                this.setUploadProgress(1);
                if (this.simpleGlPlayer != null) {
                    this.simpleGlPlayer.stopWithRelease(true);
                }
                this.actionFlipper.setDisplayedChild(1);
                this.progressBorder.setProgress(0);
                this.prepareVideoExport();
                break;
            case 2:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * With a translucent navigation bar a window flag is added once the window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (NavigationBarCompat.isTranslucentNavigationBar()) {
            Window window = this.getWindow();
            if (window != null) {
                window.addFlags(134217728);
            }
        }
    }

    /**
     * Tracks the click, then dispatches by view id.
     */
    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable ignored) {
            // click tracking must never break the click itself
        }
        this.onClickImplOnCommissionMakeActivity(view);
    }
}
