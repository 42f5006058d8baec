/*
 * Screen that turns a song segment and a set of photos into a short lyrics video, previews it
 * live, exports it to a file and hands it to a presenter for upload and sharing. Two integer
 * fields drive the UI: mode picks the bottom panel, and shareState moves through 0 (editing with
 * live preview), 1 (exporting), 2 (exported video looping with share targets) and 3 (uploading),
 * mostly by way of setUploadProgress. The live preview is built in hideUploadDialog from a
 * GlPlaybackController on a SurfaceView and a VideoPlayer fed by buildLyricsSource. It is rebuilt
 * whenever a selection, the clip range, the surface or the lifecycle changes. Lyrics and beat data
 * load off the main thread in playHallucinate before the state-0 preview may start. Selections,
 * state and picked URIs survive recreation through the saved-instance bundle.
 */
package com.zaltatro.android.app.lyrics_video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.zaltatro.android.albumsquare.AlbumSquareSelectEvent;
import com.zaltatro.android.albumsquare.GlPlaybackController;
import com.zaltatro.android.albumsquare.KglvPublishActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.lyrics_video.adapter.DragSortHelper;
import com.zaltatro.android.app.lyrics_video.adapter.FilterResultAdapter;
import com.zaltatro.android.app.lyrics_video.adapter.GifEffectAdapter;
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
import com.zaltatro.android.app.lyrics_video.export.VideoExporter;
import com.zaltatro.android.app.lyrics_video.player.FrameSelector;
import com.zaltatro.android.app.lyrics_video.player.LyricsClip;
import com.zaltatro.android.app.lyrics_video.player.VideoPlayer;
import com.zaltatro.android.app.lyrics_video.player.VideoTextureView;
import com.zaltatro.android.app.lyrics_video.util.ContentUriResolver;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.android.app.lyrics_video.util.LyricsUtil;
import com.zaltatro.android.app.lyrics_video.util.ViewSizeUtil;
import com.zaltatro.android.app.lyrics_video.view.AudioWaveView;
import com.zaltatro.android.app.lyrics_video.view.KrcLyricsTimestampView;
import com.zaltatro.android.app.lyrics_video.view.ProgressBorderView;
import com.zaltatro.android.app.lyrics_video.view.RoundRectOutlineProvider;
import com.zaltatro.android.app.lyrics_video.view.RoundSideTextView;
import com.zaltatro.android.app.lyrics_video.view.StageProgressView;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.statistics.PageStayStatistics;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.BlurTransformation;
import com.zaltatro.shortvideo.media.MediaBaseEntry;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * The activity is its own listener for surface events, clicks, export progress, drag sorting, the
 * song list, the presenter's view calls, the audio wave and lyric line changes, so all of these
 * callbacks land on the fields below.
 */
@FragmentId(739393873)
public class LyricsAlbumActivity extends AbsBaseActivity implements
        SurfaceHolder.Callback,
        View.OnClickListener,
        IApiEventHandler,
        VideoExporter.ExportListener,
        DragSortHelper.Callback.Listener,
        RecommendSongAdapter.RecommendSongListener,
        LyricsAlbumView, AudioWaveView.Consumer, KrcLyricsTimestampView.LineChangedListener {

    /**
     * Static flag raised in onCreate, so it can be read without holding an instance of this
     * activity.
     */
    public static boolean sActive;
    /**
     * Sentinel for the page-stay start time in from; onPause reports a stay only when from differs
     * from it, then resets it.
     */
    private static long INVALID_TIME = -1L;

    private LyricsAlbumPresenter presenter;
    private SurfaceHolder surfaceHolder;
    private ImageView coverImage;
    private ImageView thumbPreview;
    private StageProgressView stageProgress;
    private View loadingMask;
    private View closeBtn;
    private ViewFlipper modeFlipper;
    private ViewFlipper videoFrame;
    private KrcLyricsTimestampView lyricsTimestampView;
    private AudioWaveView audioWaveView;
    private TextView musicTab;
    private TextView effectTab;
    private TextView filterTab;
    private View photoStyleTab;
    private TextView photoTab;
    private TextView photoNewIcon;
    private View photoNewLayout;
    private TextView publishTab;
    private RecyclerView effectSelectList;
    private ProgressBorderView progressBorder;
    /**
     * Maps a cropped image URI to the URI first picked from the gallery, so a photo cropped again
     * starts from its original. Cropping A into B stores B→A; cropping B into C finds B and stores
     * C→A.
     */
    private Map<Uri, Uri> cropMap = new HashMap<>();
    /**
     * Photos the user picked, in display order; getImageUris prefers this list, onItemMoved swaps
     * entries in it and crop results replace entries in place.
     */
    private ArrayList<Uri> selectedUriList = new ArrayList<>();
    private View topContainer;
    private View newTagLayout;
    private ImagePickerAdapter imagePickerAdapter;
    private RecyclerView.AdapterDataObserver dataObserver;
    private SpecialEffectAdapter specialEffectAdapter;
    private GifEffectAdapter gifEffectAdapter;
    private FilterResultAdapter filterResultAdapter;
    private LyricData lyricData;
    /**
     * effectPosition, gifProgress and filterPosition are indices into effectItems, trackItems and
     * filterItems; they follow adapter selections and are saved in onSaveInstanceState.
     */
    private int effectPosition;
    private int gifProgress;
    private int filterPosition;
    private LyricsVideoConfig config;
    private boolean needResume;
    /**
     * Output file of the latest export; the state-2 player, the upload and the album id all read
     * this path.
     */
    private String videoTempPath;
    private VideoExporter videoExporter;
    /**
     * True only when the last surfaceChanged reported exactly previewWidth × previewHeight, which
     * gates the live preview in hideUploadDialog.
     */
    private boolean validSurface;
    private boolean mStop;
    private ImageView shareStateIcon;
    private TextView shareStateText;
    /**
     * Wall-clock time of the last onResume, used by onPause to report how long the page stayed
     * visible.
     */
    private long from = INVALID_TIME;
    private boolean isAutoMusic;
    private boolean needRenderPreview;
    private FrameLayout videoPreview;
    private int previewWidth;
    private int previewHeight;
    private boolean mIsResume;
    private SurfaceView surfaceView;
    private GlPlaybackController simpleGlPlayer;
    private VideoPlayer videoPlayer;
    private ViewFlipper shareModeFlipper;
    private RecyclerView shareSongList;
    private RecommendSongAdapter shareSongAdapter;
    private RoundSideTextView applyView;
    private VideoTextureView videoTextureView;
    private LyricVideoLyricHelper lyricHelper;
    private LyricVideoState lyricState;
    private List<String> imageLines;
    private List<Uri> imageUris;
    private String coverUrl;
    /**
     * from1 and to bound the clip in song milliseconds; they start at 0 and 15000 and are changed
     * by parseConfig, onLyricLineChanged and onAudioRangeChanged.
     */
    private long from1;
    private long to = 15000L;
    private boolean isLoading;
    private String videoPath;
    private String songName;
    /**
     * Current bottom panel index as set by switchMode; onBackPressed checks it for mode 1 in
     * auto-music mode.
     */
    private int mode = 0;
    /**
     * Photo cap taken from lyricState on the intent path; the gallery picker is asked for at most
     * maxSize minus the photos already selected.
     */
    private int maxSize;
    private boolean isPureMusic;
    /**
     * Index of the photo sent to the crop screen, so the crop result in onActivityResult replaces
     * that same entry.
     */
    private int lastCropPosition;
    /**
     * First image URI last loaded as the blurred background; photoListChanged reloads only when
     * the current first URI is a different object.
     */
    private Uri lastCoverUri;
    private String reservedText = "";
    /**
     * Full refresh of the photo picker list, posted 210 ms after a wave touch ends; it does
     * nothing once the activity is finishing.
     */
    private Runnable pickerUpdater = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            imagePickerAdapter.notifyDataSetChanged();
        }
    };
    private FrameSelector selector = new FrameSelector();
    /**
     * 0 editing, 1 exporting, 2 exported and previewing, 3 uploading; setUploadProgress changes
     * the UI for each value and it is saved under "state".
     */
    private int shareState = 0;
    /**
     * Toggled by the photoStyleTab click, shown by updateShareModeIcon and passed to
     * startUploadAndPublish.
     */
    private boolean isActive = true;
    /**
     * Debounced preview rebuild used while the audio range is dragged.
     */
    private Runnable previewRefresher = new Runnable() {
        @Override
        public void run() {
            hideUploadDialog();
        }
    };
    /**
     * Read once when the activity is constructed, with a default of 1; value 1 adds a logo bitmap
     * and, for a logged-in user, a user ID bitmap to both preview and export.
     */
    int watermarkMode = ConfigManager.getInstance().getInt(ConfigKeys.LYRICS_VIDEO_WATERMARK, 1);

    /**
     * Filter choices whose position equals filterPosition; each entry pairs a label with a
     * fragment shader asset, and entry 0 uses the plain sampler shader.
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
     * Lyrics effects whose position equals effectPosition; entry 0 hides lyrics, the others set
     * layout type, alignment and two lines, and only one carries its own shader path.
     */
    private final ArrayList<LyricsEffectItem> effectItems = new ArrayList<LyricsEffectItem>(7) {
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
     * Photo tracks whose position equals gifProgress; five fixed LyricsTrack implementations.
     */
    private final ArrayList<LyricsTrack> trackItems = new ArrayList<LyricsTrack>(5) {
        {
            add(new ClassicTrack());
            add(new ZoomTrack());
            add(new SlideTrack());
            add(new FadeTrack());
            add(new ShakeTrack());
        }
    };

    @Override
    public void onAttachedToWindow() {
        // Navigation bar translucency is applied once the window is attached, when the decor
        // exists.
        super.onAttachedToWindow();
        NavigationBarCompat.applyTranslucentNavigation(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes can reset window flags, so the translucent navigation flag is added again
        // whenever the compat check allows it.
        if (NavigationBarCompat.isTranslucentNavigationBar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26 only a different theme is set, before super.onCreate so it applies before any
        // view is inflated.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setTheme(R.style.jk);
        }
        super.onCreate(savedInstanceState);
        setupStatusBar();
        MediaBaseEntry.init(KGCommonApplication.getContext());
        sActive = true;
        // Any music playing in the global playback service is paused here; onStop plays it again
        // only if this flag is set and the activity is finishing.
        needResume = PlaybackServiceUtil.isPlaying();
        if (needResume) {
            PlaybackServiceUtil.pause(37);
        }
        // Ensures the lyrics video directory exists; mkdir creates one level only, so the parent
        // has to exist already.
        File f = new File(LyricsVideoPaths.lyricsVideoDir);
        if (!f.exists()) {
            f.mkdir();
        }
        // Restore path, taken only when a saved config exists; the keys match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getParcelable("lyrics_config") != null) {
            config = savedInstanceState.getParcelable("lyrics_config");
            effectPosition = savedInstanceState.getInt("lyrics_effect_position");
            filterPosition = savedInstanceState.getInt("filter_position");
            gifProgress = savedInstanceState.getInt("photo_effect_position");
            shareState = savedInstanceState.getInt("state");
            selectedUriList = savedInstanceState.getParcelableArrayList("select_uri");
            isAutoMusic = savedInstanceState.getBoolean("auto_music");
            lyricState = isAutoMusic ? new DefaultLyricsVideoOptions2() : new DefaultLyricsVideoOptions();
        } else if (getIntent() != null) {
            // Fresh launch: a missing config is replaced by an empty LyricsVideoConfig, so config
            // is non-null past this branch.
            config = getIntent().getParcelableExtra("config");
            if (config == null) {
                config = new LyricsVideoConfig();
            }
            isAutoMusic = getIntent().getBooleanExtra("auto_music", false);
            lyricState = isAutoMusic ? new DefaultLyricsVideoOptions2() : new DefaultLyricsVideoOptions();
            // Initial mode, photo cap and effect index come from the options object only on this
            // path; on the restore path mode stays 0.
            mode = lyricState.getProgress();
            maxSize = lyricState.getState();
            effectPosition = lyricState.getMaxProgress();
            // Photos passed in by startAutoMusic are copied into selectedUriList.
            ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra("select_uri");
            if (uris != null && !uris.isEmpty()) {
                selectedUriList.addAll(uris);
            }
        }
        presenter = new LyricsAlbumPresenterImpl(this, isAutoMusic);
        if (isAutoMusic) {
            StatisticsReporter.onEvent(EasyTraceKeys.LYRICS_ALBUM_AUTO_MUSIC);
        }
        if (!isAutoMusic && config == null) {
            finish();
            return;
        }
        // Non-auto launches read the clip range and song data from config now, and turn its text
        // lines into image URIs used when no photo is picked.
        if (!isAutoMusic) {
            parseConfig();
            imageLines = config.getLines();
            if (imageLines != null && !imageLines.isEmpty()) {
                imageUris = new ArrayList<>();
                for (String t : imageLines) {
                    imageUris.add(Uri.parse(t));
                }
            }
        }
        // The presenter restores its share song before findViews, because the wave view length
        // below reads getShareSong().duration.
        presenter.restoreShareSong(savedInstanceState);
        setContentView(R.layout.u);
        findViews();
        if (presenter.getShareSong() != null) {
            audioWaveView.setAudioLength(presenter.getShareSong().duration);
            audioWaveView.setConsumer(this);
        }
        // The three preview views get rounded outlines; this needs API 21 outline clipping.
        applyRoundCorner(thumbPreview);
        applyRoundCorner(surfaceView);
        applyRoundCorner(videoTextureView);
        // The surface callback drives the first preview: surfaceChanged sets validSurface and
        // calls hideUploadDialog.
        surfaceView.getHolder().addCallback(this);
        setupImagePicker();
        shareSongList = (RecyclerView) findViewById(R.id.elv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        shareSongList.setLayoutManager(layoutManager);
        // Horizontal spacing and leading padding for the recommended song list, converted from dp.
        int spacing2 = DisplayUtils.dp2px(17.0F);
        int paddingSongStart = DisplayUtils.dp2px(16.0F);
        SpaceItemDecoration2 itemDecoration2 = new SpaceItemDecoration2(spacing2, paddingSongStart);
        shareSongList.addItemDecoration(itemDecoration2);

        effectSelectList = (RecyclerView) findViewById(R.id.elr);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        effectSelectList.setLayoutManager(layoutManager2);
        int extraSpacing = DisplayUtils.dp2px(13.0F);
        int extraPaddingSmall = DisplayUtils.dp2px(5.0F);
        SpaceItemDecoration2 itemDecoration = new SpaceItemDecoration2(extraSpacing, extraPaddingSmall);
        effectSelectList.addItemDecoration(itemDecoration);

        // shareSongList must be assigned above before initShareSongAdapter attaches its adapter;
        // the other three adapters are attached later by switchMode.
        initFilterResultAdapter();
        initGifEffectAdapter();
        initShareSongAdapter();
        initSpecialEffectAdapter();

        // Music and photo tabs are shown or hidden according to the options object picked in
        // onCreate.
        musicTab.setVisibility(lyricState.isLoaded() ? View.VISIBLE : View.GONE);
        photoTab.setVisibility(lyricState.isPlaying() ? View.VISIBLE : View.GONE);
        // Applies the panel and tab highlight for the starting mode.
        switchMode(mode);

        // Size the preview views once the layout has measured videoPreview.
        updateImageBgLayoutSize(videoPreview);
        // Auto-music launches wait for the presenter to supply a config through showConfig before
        // loading lyrics.
        if (!isAutoMusic) {
            playHallucinate(null);
        }

        updateShareModeIcon();
    }

    /**
     * Each effect tap stores the position, applies the effect to the live player, reports its name
     * and rebuilds the preview; on pure music the tap still counts but a toast says lyrics effects
     * are unsupported.
     */
    private void initSpecialEffectAdapter() {
        specialEffectAdapter = new SpecialEffectAdapter();
        specialEffectAdapter.setItems(effectItems);
        specialEffectAdapter.setSelectedPosition(effectPosition);
        specialEffectAdapter.setOnItemSelectedListener(new LyricsBaseAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, LyricsBaseAdapter.Item item) {
                effectPosition = position;
                if (item instanceof LyricsEffectItem) {
                    applyEffect((LyricsEffectItem) item);
                    EasyTraceTask t = new EasyTraceTask(EasyTraceEvent.LYRICS_EFFECT_CLICK);
                    t.setSvar1(effectItems.get(position).name);
                    StatisticsReporter.onEvent(t);
                }
                if (isPureMusic) {
                    ToastUtils.show(LyricsAlbumActivity.this, "纯音乐不支持使用歌词特效");
                }
                hideUploadDialog();
            }
        });
    }

    /**
     * The activity itself receives song taps, retries and local-library clicks from this adapter.
     */
    private void initShareSongAdapter() {
        shareSongAdapter = new RecommendSongAdapter();
        shareSongAdapter.setListener(this);
        shareSongList.setAdapter(shareSongAdapter);
    }

    /**
     * Each photo track tap stores the position, applies the track to the live player and rebuilds
     * the preview.
     */
    private void initGifEffectAdapter() {
        gifEffectAdapter = new GifEffectAdapter();
        gifEffectAdapter.setItems(trackItems);
        gifEffectAdapter.setSelectedPosition(gifProgress);
        gifEffectAdapter.setOnItemSelectedListener(new LyricsBaseAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, LyricsBaseAdapter.Item item) {
                gifProgress = position;
                if (item instanceof LyricsTrack) {
                    LyricsTrack be = (LyricsTrack) item;
                    applyTrack(be);
                }
                hideUploadDialog();
            }
        });
    }

    /**
     * Filter taps cast the item to ItemInfo, so the adapter must only hold filterItems entries;
     * each tap stores the position, applies the shader, reports the name and rebuilds the preview.
     */
    private void initFilterResultAdapter() {
        filterResultAdapter = new FilterResultAdapter();
        filterResultAdapter.setItems(filterItems);
        filterResultAdapter.setSelectedPosition(filterPosition);
        filterResultAdapter.setOnItemSelectedListener(new LyricsBaseAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, LyricsBaseAdapter.Item h) {
                filterPosition = position;
                applyFilter((ItemInfo) h);
                EasyTraceTask t = new EasyTraceTask(EasyTraceEvent.FILTER_CLICK);
                t.setSvar1(filterItems.get(position).getName());
                StatisticsReporter.onEvent(t);
                hideUploadDialog();
            }
        });
    }

    /**
     * Fits a 9:16 box into videoPreview after layout. For a 1080×1500 parent the ratio 0.72 is at
     * least 0.5625, so height stays 1500 and width becomes 843; for 720×1600 the ratio 0.45 keeps
     * width 720 and gives height 1280.
     */
    private void updateImageBgLayoutSize(final FrameLayout imgBg) {
        videoPreview.post(new Runnable() {
            @Override
            public void run() {
                int parentWidth = videoPreview.getWidth();
                int parentHeight = videoPreview.getHeight();
                int width, height;
                // 9 : 16
                float ratio = 1.0f * parentWidth / parentHeight;
                if (ratio >= 0.5625f) {
                    // 比原来9比16宽，保持高度，缩小宽度
                    height = parentHeight;
                    width = (int) (parentHeight * 0.5625f);
                } else {
                    // 比原来9比16高，保持宽度，缩小高度
                    width = parentWidth;
                    height = (int) (parentWidth / 0.5625f);
                }
                // The three preview views shrink by 8 dp in each dimension; these sizes are what
                // surfaceChanged compares against to set validSurface.
                int extraPadding = DisplayUtils.dp2px(8.0F);
                previewWidth = width - extraPadding;
                previewHeight = height - extraPadding;
                ViewSizeUtil.setSize(surfaceView, previewWidth, previewHeight);
                ViewSizeUtil.setSize(thumbPreview, previewWidth, previewHeight);
                ViewSizeUtil.setSize(videoTextureView, previewWidth, previewHeight);
                // The progress border keeps the unpadded box so it frames the smaller preview.
                ViewSizeUtil.setSize(progressBorder, width, height);
            }
        });
    }

    /**
     * Clip end is capped at the song length: start 200000 ms with a 210000 ms song gives to =
     * 210000, a 10 s clip; start 30000 gives to = 45000.
     */
    private void parseConfig() {
        if (config != null && config.getSong() != null) {
            from1 = config.getDuration();
            to = Math.min(from1 + 15000L, config.getSong().duration);
            songName = config.getName();
            coverUrl = config.getCoverUrl();
            videoPath = config.getVideoPath();
        }
    }

    /**
     * Loads lyrics for songName and the beats of videoPath on a background thread, then on the UI
     * thread stores the results, sets up the lyric list and either runs the given runnable or
     * rebuilds the preview. isLoading blocks the state-0 preview and the music tab until this
     * finishes.
     */
    private void playHallucinate(final Runnable runnable) {
        isLoading = true;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final LyricVideoLyricHelper helper = new LyricVideoLyricHelper(LyricsAlbumActivity.this);
                helper.loadLyric(songName);
                //纯音乐
                final LyricData data;
                final boolean pure;
                // An empty song name or missing lyric data counts as pure music; otherwise
                // LyricsUtil decides from the lyric words.
                if (!TextUtils.isEmpty(songName) && helper.getLyricData() != null) {
                    data = helper.getLyricData();
                    pure = LyricsUtil.isPureMusic(data.getWords());
                } else {
                    data = null;
                    pure = true;
                }
                // Beat data loaded here is what selector.computeSwitchTimes later uses to place
                // photo changes.
                selector.loadBeats(videoPath);

                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // Results are stored before the early return below, so a later rebuild
                        // still sees them.
                        lyricHelper = helper;
                        if (data != null) {
                            lyricData = data;
                        }
                        isPureMusic = pure;
                        isLoading = false;
                        // Only the editing state of a live activity continues to the lyric list
                        // and preview.
                        if (shareState != 0 || isFinishing()) {
                            return;
                        }
                        // The lyric list is filled only when there are lyrics; pure music uses the
                        // audio wave view in mode 1 instead.
                        if (!isPureMusic) {
                            lyricsTimestampView.setSongDuration(config.getSong().duration);
                            lyricsTimestampView.setLyricData(lyricData);
                            lyricsTimestampView.setLineChangedListener(LyricsAlbumActivity.this);
                        }
                        if (runnable != null) {
                            runnable.run();
                        } else {
                            hideUploadDialog();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (presenter != null) {
            presenter.init();
        }
    }

    private void setupStatusBar() {
        // A non-zero status bar height selects the fullscreen flag; otherwise the status bar is
        // painted black.
        boolean hasNotch = DisplayUtil.getStatusBarHeight(this) > 0;
        if (hasNotch) {
            PlayerUtils.setFullscreenFlag(this);
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }
    }

    /**
     * Sets the view's height (not a margin) to the status bar height; the cast requires the parent
     * to supply MarginLayoutParams.
     */
    private void applyStatusBarHeight(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.height = DisplayUtil.getStatusBarHeight(this);
        view.setLayoutParams(params);
    }

    /**
     * 10 dp corner radius, with clipping so the content follows the outline.
     */
    private void applyRoundCorner(View view) {
        view.setOutlineProvider(new RoundRectOutlineProvider(DisplayUtils.dp2px(10.0F)));
        view.setClipToOutline(true);
    }

    /**
     * applyFilter, applyEffect and applyTrack change only a live player; with none, the stored
     * positions are applied on the next rebuild in hideUploadDialog.
     */
    private void applyFilter(ItemInfo h) {
        if (videoPlayer != null) {
            videoPlayer.setFilterShader(h.shaderPath);
        }
    }

    /**
     * Needs both the GL controller and the player; lyrics are hidden for pure music or effects
     * flagged lyricsHidden.
     */
    private void applyEffect(LyricsEffectItem h) {
        if (simpleGlPlayer != null && videoPlayer != null) {
            videoPlayer.setLyricsEffect(h);
            videoPlayer.setEffectShader(h.shaderPath);
            videoPlayer.setEffectCategory(h.layoutType);
            videoPlayer.setHideLyrics(isPureMusic || h.lyricsHidden);
        }
    }

    private void applyTrack(LyricsTrack track) {
        if (videoPlayer != null) {
            videoPlayer.setPhotoEffect(track);
        }
    }

    /**
     * Adapter mode 1 is used for auto-music launches and 0 otherwise; maxSize is the photo cap
     * passed to it.
     */
    private void setupImagePicker() {
        RecyclerView imagePickerList = (RecyclerView) findViewById(R.id.elp);
        imagePickerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imagePickerList.addItemDecoration(new SpaceItemDecoration2(16, 2));
        imagePickerAdapter = new ImagePickerAdapter(isAutoMusic ? 1 : 0, maxSize);
        imagePickerAdapter.setListener(new ImagePickerAdapter.ImagePickerListener() {
            @Override
            public void onAddClicked() {
                openImagePicker();
            }

            @Override
            public void onPhotosEmpty() {
                // With no photos left the photo panel is shown again, and switchMode(0) picks its
                // empty child.
                switchMode(0);
            }

            @Override
            public void onPhotoRemoved(int position) {
                hideUploadDialog();
            }

            // The crop screen gets the export quality as both aspect and output size, so crops
            // match the video frame.
            @Override
            public void onPhotoClicked(int position, Uri uri) {
                lastCropPosition = position;
                Intent intent = new Intent(LyricsAlbumActivity.this, CropImage.class);
                intent.putExtra("aspectX", LyricsVideoPaths.defaultQuality.width);
                intent.putExtra("aspectY", LyricsVideoPaths.defaultQuality.height);
                intent.putExtra("outputX", LyricsVideoPaths.defaultQuality.width);
                intent.putExtra("outputY", LyricsVideoPaths.defaultQuality.height);
                intent.putExtra("scale", true);
                intent.putExtra("setWallpaper", false);
                intent.putExtra("noFaceDetection", true);
                intent.putExtra("fixHighlightView", true);

                // 裁剪时使用最初的原图
                if (cropMap.containsKey(uri)) {
                    uri = cropMap.get(uri);
                }
                intent.setData(uri);
                // Request code 1 is handled in onActivityResult, which replaces the photo at
                // lastCropPosition.
                startActivityForResult(intent, 1);
            }
        });
        // Only auto-music launches seed the picker with the photos passed in.
        if (isAutoMusic) {
            imagePickerAdapter.setPhotos(selectedUriList);
        }
        // A full data change re-checks the first photo so the blurred background follows it.
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            }

            @Override
            public void onChanged() {
                super.onChanged();
                photoListChanged();
            }
        };
        imagePickerList.setAdapter(imagePickerAdapter);
        imagePickerAdapter.registerAdapterDataObserver(dataObserver);
        // 开启拖拽摆放
        DragSortHelper.Callback callback = new DragSortHelper.Callback();
        callback.setListener(this);
        DragSortHelper helper = new DragSortHelper(callback);
        helper.attachToRecyclerView(imagePickerList);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0 || fromPosition > selectedUriList.size() - 1 || toPosition > selectedUriList.size() - 1) {
            return;
        }
        if (fromPosition == toPosition) {
            return;
        }
        Collections.swap(selectedUriList, fromPosition, toPosition);
        imagePickerAdapter.notifyItemMoved(fromPosition, toPosition);
    }

    // update cover bg
    private void photoListChanged() {
        if (getImageUris() != null && getImageUris().size() > 0 && lastCoverUri != getImageUris().get(0)) {
            updateCoverImage();
        }
    }

    /**
     * Resolves the first image to a file path and falls back to the URI's own path when the
     * resolver returns none, then loads it center-cropped and blurred into coverImage.
     */
    public void updateCoverImage() {
        if (getImageUris() != null && getImageUris().size() > 0) {
            String path = ContentUriResolver.getPath(getContentResolver(), getImageUris().get(0));
            if (TextUtils.isEmpty(path)) {
                path = getImageUris().get(0).getPath();
            }
            com.bumptech.glide.Glide.with(this).load(path)
                    .centerCrop().bitmapTransform(new BitmapTransformation[]{new BlurTransformation(this, 20, 51)})
                    .into(coverImage);
            lastCoverUri = getImageUris().get(0);
        }
    }

    @Override
    public void hideUploadDialog() {
        // Despite its name, this (re)builds and starts the GL preview. It only acts while a
        // current song exists, the activity is resumed and started, the surface has the expected
        // size, and shareState is not 2; in state 0 lyrics must not be loading. States 1 and 3 show
        // the first image as a static thumbnail instead.
        if (presenter != null && presenter.getShareSong() != null && mIsResume && !mStop && !(isLoading && shareState == 0)) {
            if (validSurface && shareState != 2) {
                if (shareState != 1 && shareState != 3) {
                    thumbPreview.setVisibility(View.GONE);
                    surfaceView.setVisibility(View.VISIBLE);
                    if (simpleGlPlayer == null) {
                        simpleGlPlayer = new GlPlaybackController();
                    }
                    // A player error shows a toast and closes the screen.
                    simpleGlPlayer.setOnErrorListener(new Runnable() {
                        @Override public void run() {
                            ToastUtils.show(LyricsAlbumActivity.this, "播放器错误，请稍后再试");
                            finish();
                        }
                    });
                    // Without a holder the controller exists but is left unsized and unconfigured;
                    // the next surfaceChanged calls here again.
                    if (surfaceHolder == null) {
                        return;
                    }
                    // The controller is sized to the real surface frame rather than to the
                    // computed preview size.
                    Rect surface = surfaceHolder.getSurfaceFrame();
                    simpleGlPlayer.updateSize2(surface.width(), surface.height());
                    if (videoPlayer == null) {
                        videoPlayer = new VideoPlayer();
                    }
                    videoPlayer.setSource(buildLyricsSource());
                    videoPlayer.setLyricHelper(lyricHelper);
                    videoPlayer.setPreviewMode(true);
                    // effectPosition must be a valid index into effectItems here; the same lookup
                    // drives lyric hiding.
                    LyricsEffectItem effectItem = effectItems.get(effectPosition);
                    videoPlayer.setHideLyrics(isPureMusic || effectItem.lyricsHidden);
                    // Any user-picked photo marks the cover as custom, matching buildLyricsSource.
                    videoPlayer.setCustomCover(selectedUriList != null && selectedUriList.size() > 0);
                    // coverUrl, as filled by parseConfig, is what the controller receives as its
                    // audio path.
                    simpleGlPlayer.setAudioPath(coverUrl);
                    videoPlayer.setTitleBitmap(LyricVideoLyricHelper.renderEllipsizedBitmap(this, presenter.getShareSong().trackName));
                    videoPlayer.setArtistBitmap(LyricVideoLyricHelper.renderEllipsizedBitmap(this, presenter.getShareSong().artistName));
                    // Same watermark rule as createVideoPlayer, so preview and export look alike.
                    if (watermarkMode == 1) {
                        videoPlayer.setLogoBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.d2a));
                        if (UserPrefs.isLoggedIn()) {
                            videoPlayer.setUserIdBitmap(LyricVideoLyricHelper.renderSingleLineBitmap(this,
                                    "酷狗ID：" + String.valueOf(UserPrefs.getValidUserId())));
                        }
                    }
                    simpleGlPlayer.setMediaSource(videoPlayer);
                    simpleGlPlayer.setSurfaceHolder(surfaceHolder);
                    simpleGlPlayer.setLooping(true);
                    // A running controller is paused before its time range and player setup
                    // change, then started again by play below.
                    if (simpleGlPlayer.isPlaying()) {
                        simpleGlPlayer.pause();
                    }
                    // One switch time is computed per image from the beat data between from1 and
                    // to.
                    List<Uri> imageUris2 = getImageUris();
                    int size = imageUris2 == null ? 5 : imageUris2.size();
                    int[] positions = selector.computeSwitchTimes(size, from1, to);
                    videoPlayer.setFrameIndexes(positions);

                    LyricsClip segment = new LyricsClip();
                    segment.startTime = from1;
                    segment.endTime = to;
                    videoPlayer.setSegment(segment);
                    videoPlayer.setImages(getImageUris());
                    applyEffect(effectItems.get(effectPosition));
                    applyFilter(filterItems.get(filterPosition));
                    applyTrack(trackItems.get(gifProgress));
                    // Playback covers from1 to to of the song and loops within 0–15000, the same
                    // loop window startVideoExport gives the export clip.
                    simpleGlPlayer.setTimeRange(from1, to);
                    simpleGlPlayer.setLoopRange(0L, 15000L);
                    simpleGlPlayer.play();
                } else {
                    List<Uri> imageUris2 = getImageUris();
                    if (imageUris2 != null && !imageUris2.isEmpty()) {
                        Uri uri = imageUris2.get(0);
                        com.bumptech.glide.Glide.with(this).load(uri.getPath()).into(thumbPreview);
                    }
                    thumbPreview.setVisibility(View.VISIBLE);
                    surfaceView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The gallery limit is what is left of maxSize; with maxSize 9 and 3 selected the picker
     * allows 6. The live preview is paused while the picker is open.
     */
    private void openImagePicker() {
        StatisticsReporter.onEvent(EasyTraceEvent.ADD_PHOTO_CLICK);
        ImagePickerBuilder.from(this)
                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                .addFilter(MinSizeFilter.create())
                .withLimit(maxSize - selectedUriList.size())
                .withConfirmText("选好了")
                .start(0);
        if (simpleGlPlayer != null) {
            simpleGlPlayer.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared here and set in onStop; hideUploadDialog does nothing while it is set.
        mStop = false;
    }

    @Override
    protected void onStop() {
        // The GL controller is released every time the activity stops, and the player is dropped
        // so the next rebuild makes a new one.
        super.onStop();
        mStop = true;
        releasePlayer();
        // An export in progress is cancelled and detached only when the activity is actually
        // finishing.
        if (this.isFinishing() && videoExporter != null) {
            videoExporter.cancel();
            videoExporter.setListener(null);
            videoExporter = null;
        }
        videoPlayer = null;
        if (isFinishing() && needResume) {
            PlaybackServiceUtil.play();
        }
    }

    private void releasePlayer() {
        if (simpleGlPlayer != null) {
            simpleGlPlayer.pause();
            simpleGlPlayer.release();
            simpleGlPlayer = null;
        }
    }

    /**
     * Writes the keys onCreate reads on recreation; the presenter saves its own state first.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
        if (config != null) {
            outState.putParcelable("lyrics_config", config);
            outState.putParcelable("share_song", config.getSong());
        }
        outState.putInt("lyrics_effect_position", effectPosition);
        outState.putInt("filter_position", filterPosition);
        outState.putInt("photo_effect_position", gifProgress);
        outState.putInt("state", shareState);
        outState.putParcelableArrayList("select_uri", selectedUriList);
        outState.putBoolean("auto_music", isAutoMusic);
    }

    /**
     * The presenter restores its own part of the state.
     */
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        presenter.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResume = true;
        presenter.resume();
        applyWindowFlags();
        photoListChanged();
        if (shareState == 0) {
            if (surfaceHolder != null && surfaceHolder.getSurface().isValid()) {
                hideUploadDialog();
            } else {
                needRenderPreview = true;
            }
        } else {
            try {
                if (shareState == 2 && videoTempPath != null) {
                    if (new File(videoTempPath).exists()) {
                        videoTextureView.start();
                    }
                }
            } catch (Throwable e) {
                DebugLog.logException(e);
            }
        }
        // Start of the visit for the page-stay report in onPause.
        from = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResume = false;
        presenter.pause();
        videoTextureView.pause();
        if (from != INVALID_TIME) {
            long mTimeCost = System.currentTimeMillis() - from;
            PageStayStatistics.report(this, PageIdHelper.getPageId(this), from, mTimeCost);
            from = INVALID_TIME;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
        videoTextureView.release();
        if (imagePickerAdapter != null && dataObserver != null) {
            imagePickerAdapter.unregisterAdapterDataObserver(dataObserver);
        }
    }

    @Override @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("LyricsAlbumActivity", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        switch (requestCode) {
            // A chosen song under "music" is handed to the presenter to move to the front of the
            // list.
            case 2:
                if (data != null && resultCode == RESULT_OK) {
                    ShareSong song = data.getParcelableExtra("music");
                    presenter.moveToFront(song);
                }
                break;
            // A finished publish posts a selection event on the default EventBus and closes this
            // screen.
            case 3: {
                if (resultCode == RESULT_OK) {
                    AlbumSquareSelectEvent selectEvent = new AlbumSquareSelectEvent();
                    EventBus.getDefault().post(selectEvent);
                    finish();
                }
                break;
            }
            // Picked images arrive as ChatImageItem paths and are appended after the current
            // photos, then the panel, background and preview refresh.
            case 0: {
                if (data != null && resultCode == RESULT_OK) {
                    List<ChatImageItem> uris = (List<ChatImageItem>) data.getSerializableExtra("key_send_multi_images");
                    for (ChatImageItem imageItem : uris) {
                        selectedUriList.add(Uri.parse(imageItem.getPath()));
                    }
                    photoListChanged();
                    imagePickerAdapter.setPhotos(selectedUriList);
                    switchMode(0);
                    hideUploadDialog();
                }
                break;
            }
            // onCropFinished runs before the set call because it reads the entry being replaced to
            // chain back to the original URI.
            case 1: {
                if (resultCode == RESULT_OK) {
                    String action = data.getAction();
                    if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
                        String uri = data.getStringExtra("data");
                        if (!TextUtils.isEmpty(uri)) {
                            Uri cropUri = Uri.parse(uri);
                            onCropFinished(lastCropPosition, cropUri);
                            selectedUriList.set(lastCropPosition, cropUri);
                            photoListChanged();
                            imagePickerAdapter.setPhotos(selectedUriList);
                            switchMode(0);
                            hideUploadDialog();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Icon and text color show whether isActive is on.
     */
    private void updateShareModeIcon() {
        shareStateIcon.setImageResource(isActive ? R.drawable.dcf : R.drawable.dcn);
        shareStateText.setTextColor(ContextCompat.getColor(this, isActive ? R.color.a63 : com.zaltatro.common.R.color.white_30alpha));
    }

    /**
     * With B picked and cropped to C, cropMap gets C→B; cropping C again to D finds C and stores
     * D→B, so the original is never lost.
     */
    private void onCropFinished(int lastCropPosition, Uri uri) {
        //向前追溯原始的uri
        Uri lastUri = selectedUriList.get(lastCropPosition);
        if (cropMap.containsKey(lastUri)) {
            //已经有映射就替换原始uri，也就是最开始的原始uri
            Uri oldUri = cropMap.get(lastUri);
            cropMap.put(uri, oldUri);
        } else {
            //将从图库中选择的原始uri映射到现在的新的uri
            cropMap.put(uri, lastUri);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("LyricsAlbumActivity", "surfaceCreated() called with: holder = [" + holder + "]");
        surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("LyricsAlbumActivity", "surfaceChanged() called with: holder = [" + holder + "], format = [" + format + "], width = [" + width + "], height = [" + height + "]");
        surfaceHolder = holder;
        validSurface = previewWidth == width && previewHeight == height;
        Log.d("LyricsAlbumActivity", "simpleGlPlayer is null:" + (simpleGlPlayer == null));
        if (simpleGlPlayer != null) {
            simpleGlPlayer.updateSize2(width, height);
        }
        needRenderPreview = true;
        hideUploadDialog();
        needRenderPreview = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("LyricsAlbumActivity", "surfaceDestroyed() called with: holder = [" + holder + "]");
        surfaceHolder = null;
        if (simpleGlPlayer != null) {
            simpleGlPlayer.pause();
            simpleGlPlayer.release();
            simpleGlPlayer = null;
        }
    }

    @Override
    public void onProgress(final int percentage, final int exportProgress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoExporter == null) {
                    return;
                }
                if (percentage == 0 && exportProgress != 0) {
                    progressBorder.setProgress((int) (exportProgress * 0.9f + 10));
                } else if (percentage == 2) {
                    progressBorder.setProgress((int) (exportProgress * 0.1f));
                }
                videoFrame.setDisplayedChild(1);
            }
        });
    }

    @Override
    public void onRenderReady(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                progressBorder.setProgress(0);
                applyView.setVisibility(View.VISIBLE);
                setUploadProgress(success ? 2 : 0);
                if (success) {
                    videoTextureView.setDataSource(videoTempPath);
                    videoTextureView.setLooping(true);
                    videoTextureView.setScaleType(0);
                    if (LyricsAlbumActivity.this.isViewResumed()) {
                        videoTextureView.start();
                    }
                }
                if (success) {
                    StatisticsReporter.onEvent(EasyTraceEvent.VIDEO_SAVE_SUCCESS);
                } else {
                    ToastUtils.show(LyricsAlbumActivity.this, "视频保存失败");
                    StatisticsReporter.onEvent(EasyTraceEvent.VIDEO_SAVE_FAIL);
                }
            }
        });

    }

    /**
     * The close button acts on shareState: state 0 closes, state 1 cancels the export and returns
     * to editing, state 2 goes back to editing; other states are ignored.
     */
    public void onClickImplOnLyricsAlbumActivity(View v) {
        if (v.getId() == R.id.g3) {
            switch (shareState) {
                case 0: {
                    finish();
                    break;
                }
                case 1: {
                    if (videoExporter != null) {
                        videoExporter.cancel();
                    }
                    videoExporter = null;
                    setUploadProgress(0);
                    progressBorder.reset();
                    hideUploadDialog();
                    break;
                }
                case 2: {
                    setUploadProgress(0);
                    break;
                }
            }
        } else if (v.getId() == R.id.elf) {
            switchMode(5);
        } else if (v.getId() == R.id.ell) {
            // The music panel stays closed while lyrics are still loading.
            if (isLoading) {
                return;
            }
            switchMode(1);
        } else if (v.getId() == R.id.elg) {
            switchMode(0);
        } else if (v.getId() == R.id.elk) {
            switchMode(2);
        } else if (v.getId() == R.id.elm) {
            switchMode(3);
        } else if (v.getId() == R.id.elh) {
            // The first tap while the new tag is visible bumps a counter in the "lyrics_video"
            // preferences and hides the tag.
            if (newTagLayout.getVisibility() == View.VISIBLE) {
                SharedPreferences pref = KGCommonApplication.getContext().getSharedPreferences("lyrics_video", Context.MODE_PRIVATE);
                int count = pref.getInt("inner_lyrics_video_new_tag_count", 0);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("inner_lyrics_video_new_tag_count", ++count);
                editor.apply();
                newTagLayout.setVisibility(View.GONE);
            }
            switchMode(4);
        } else if (v.getId() == R.id.ejp) {
            // Flipping isActive changes the flag later passed to startUploadAndPublish.
            isActive = !isActive;
            updateShareModeIcon();
        }
    }

    /**
     * Presenter callbacks may arrive before the adapter exists, hence the null checks here and in
     * selectSongItem.
     */
    @Override public void showSongs(List<ShareSong> songs) {
        if (shareSongAdapter != null) {
            shareSongAdapter.setSongs(songs);
        }
    }

    @Override public void selectSongItem(int position) {
        if (shareSongAdapter != null) {
            shareSongAdapter.setPlayingPosition(position);
        }
    }

    /**
     * A new config from the presenter resets the clip range and reloads lyrics, then rebuilds the
     * preview.
     */
    @Override public void showConfig(LyricsVideoConfig config) {
        this.config = config;
        parseConfig();
        playHallucinate(new Runnable() {
            @Override
            public void run() {
                hideUploadDialog();
            }
        });
    }

    @Override public void updateSongProgress(ShareSong song, float progress) {
        shareSongAdapter.updateProgress2(song, progress);
    }

    // 根据publish的状态，切换UI
    @Override public void setUploadProgress(int progress) {
        shareState = progress;
        // Only the UI changes here; callers do the export, cancel or upload work themselves.
        switch (shareState) {
            case 0: {
                videoTextureView.pause();
                videoTextureView.setVisibility(View.GONE);
                updateCoverImage();
                applyView.setVisibility(View.VISIBLE);
                applyView.setText(com.zaltatro.common.R.string.str_save);
                applyView.setBgColor(Color.parseColor("#21ffffff"));
                videoFrame.setDisplayedChild(0);
                hideUploadDialog();
                photoListChanged();
                break;
            }
            // Exporting hides the blurred background and the apply button so it cannot start a
            // second export.
            case 1: {
                coverImage.setImageDrawable(null);
                applyView.setVisibility(View.INVISIBLE);
                break;
            }
            case 2: {
                videoTextureView.setVisibility(View.VISIBLE);
                coverImage.setImageDrawable(null);

                applyView.setVisibility(View.VISIBLE);
                applyView.setBgColor(Color.TRANSPARENT);
                applyView.setText(com.zaltatro.common.R.string.str_done);

                // A remote config int, default 1, decides whether the ekx and ekw views are shown.
                int mode = ConfigManager.getInstance().getInt(ConfigKeys.LYRICS_VIDEO_TIKTOK_SHARE, 1);
                View tiktok = findViewById(R.id.ekx);
                View yasuo = findViewById(R.id.ekw);
                tiktok.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
                yasuo.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
                videoFrame.setDisplayedChild(2);

                View qq = findViewById(R.id.eju);
                qq.setTag("qq");
                View wechat = findViewById(R.id.ejs);
                wechat.setTag("wechat");
                View circle = findViewById(R.id.ejt);
                circle.setTag("moments");
                View weibo = findViewById(R.id.ejw);
                weibo.setTag("weibo");
                View qzone = findViewById(R.id.ejv);
                qzone.setTag("qzone");
                tiktok.setTag("tiktok");
                // One listener serves all six share views and tells them apart by their string
                // tag; entering state 2 again rebuilds and replaces it.
                View.OnClickListener click = new View.OnClickListener() {
                    public void onShareTargetClicked(View v) {
                        // Sharing needs a logged-in user; otherwise the login screen opens and
                        // nothing is uploaded.
                        if (!UserPrefs.isLoggedIn()) {

                            NavigationUtils.startLoginFragment(LyricsAlbumActivity.this, "分享");
                            return;
                        }
                        if (v.getTag() instanceof String) {
                            EasyTraceTask t = new EasyTraceTask(EasyTraceEvent.SHARE_CLICK);
                            t.setSvar1((String) v.getTag());
                            StatisticsReporter.onEvent(t);
                            presenter.setChannel((String) v.getTag());
                            presenter.setAlbumId(videoTempPath);
                            // The static keepAudio flag is set to true only when the user picked
                            // photos.
                            LyricsAlbumPresenterImpl.keepAudio = !selectedUriList.isEmpty();
                            // Only when the presenter accepts the upload does the screen move to
                            // state 3 and show the touch-blocking loading mask with stage
                            // progress.
                            if (presenter.startUploadAndPublish(videoTempPath, getImageUris(), isActive)) {
                                setUploadProgress(3);
                                if (simpleGlPlayer != null) {
                                    simpleGlPlayer.pause();
                                }
                                stageProgress.reset();
                                loadingMask.setVisibility(View.VISIBLE);
                                stageProgress.startProgress(60, 20 * 1000);
                            }
                        }
                    }

                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().onClick(view);
                        } catch (Throwable throwable) {
                        }
                        onShareTargetClicked(view);
                    }
                };
                wechat.setOnClickListener(click);
                qq.setOnClickListener(click);
                circle.setOnClickListener(click);
                weibo.setOnClickListener(click);
                qzone.setOnClickListener(click);
                tiktok.setOnClickListener(click);
                break;
            }
            // Uploading pauses the exported video; hideLoading later moves the screen back to
            // state 2.
            case 3: {
                videoTextureView.pause();
                break;
            }
        }
    }

    /**
     * Checks run in order: auto-music in mode 1 returns to mode 5, state 2 returns to editing,
     * state 3 abandons the upload and goes back to state 2, state 1 cancels the export; only
     * otherwise does the activity close.
     */
    @Override public void onBackPressed() {
        if (isAutoMusic && mode == 1) {
            switchMode(5);
            return;
        }
        if (shareState == 2) {
            setUploadProgress(0);
            return;
        }
        if (shareState == 3) {
            presenter.resetUpload();
            hideLoading();
            setUploadProgress(2);
            hideUploadDialog();
            return;
        }
        if (shareState == 1) {
            if (videoExporter != null) {
                videoExporter.cancel();
            }
            videoExporter = null;
            setUploadProgress(0);
            progressBorder.reset();
            hideUploadDialog();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Creates a fresh output path and exporter, queues the cover URL, output path and export
     * player on the exporter's handler in that order, and attaches the listener before the final
     * empty message 0 is queued.
     */
    private void startVideoExport() {
        presenter.resetUpload();
        setPublished(false);
        videoTempPath = LyricsVideoPaths.createOutputVideoPath();

        videoExporter = new VideoExporter();
        videoExporter.start();

        LyricsClip clip = new LyricsClip();
        clip.startTime = from1;
        clip.endTime = to;
        clip.loopStart = 0L;
        clip.loopEnd = 15000L;
        videoExporter.setSegment(clip);

        Handler handler = videoExporter.getHandler();
        LyricsSource source = buildLyricsSource();
        // Switch times are computed from the source's own image list and the clip bounds, the same
        // inputs the preview uses.
        VideoPlayer player = createVideoPlayer(source, clip, selector.computeSwitchTimes(source.getImages().size(), clip.startTime, clip.endTime));
        handler.sendMessage(handler.obtainMessage(3, coverUrl));
        handler.sendMessage(handler.obtainMessage(6, videoTempPath));
        handler.sendMessage(handler.obtainMessage(7, player));
        videoExporter.setListener(this);
        handler.sendEmptyMessage(0);
    }

    /**
     * Snapshot of the current choices read from the adapters' selected items rather than the
     * position fields; presenter.getShareSong() must be non-null.
     */
    private LyricsSource buildLyricsSource() {
        LyricsSource lyrics = new LyricsSource();
        lyrics.setFilterShader(((ItemInfo) filterResultAdapter.getSelectedItem()).shaderPath);
        lyrics.setEffectItem(((LyricsEffectItem) specialEffectAdapter.getSelectedItem()).copy());
        lyrics.setSongName(songName);
        //是否是自定义封面
        lyrics.setCustomCover(selectedUriList != null && selectedUriList.size() > 0);
        lyrics.setTitle(presenter.getShareSong().trackName);
        lyrics.setArtist(presenter.getShareSong().artistName);
        lyrics.setPureMusic(isPureMusic);
        lyrics.setImages(getImageUris());
        lyrics.setPhotoEffect((LyricsTrack) gifEffectAdapter.getSelectedItem());
        return lyrics;
    }

    /**
     * Same setup as the preview player but in export mode at the export quality size; title and
     * artist bitmaps are drawn with the application context.
     */
    private VideoPlayer createVideoPlayer(LyricsSource source, LyricsClip segment,
                                          int[] frames) {
        VideoPlayer player = new VideoPlayer();
        player.setSource(source);
        player.setLyricHelper(lyricHelper);
        player.setHideLyrics(isPureMusic || source.getEffectItem().lyricsHidden);
        //是否是自定义封面
        player.setCustomCover(source.isCustomCover());
        player.setSegment(segment);
        player.setOutputSize(LyricsVideoPaths.defaultQuality.width, LyricsVideoPaths.defaultQuality.height);
        player.setExportMode(true);
        player.setImages(source.getImages());
        player.setFrameIndexes(frames);
        if (watermarkMode == 1) {
            player.setLogoBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.d2a));
            if (UserPrefs.isLoggedIn()) {
                player.setUserIdBitmap(LyricVideoLyricHelper.renderSingleLineBitmap(this,
                        "酷狗ID：" + String.valueOf(UserPrefs.getValidUserId())));
            }
        }
        player.setTitleBitmap(LyricVideoLyricHelper.renderEllipsizedBitmap(KGCommonApplication.getContext(), source.getTitle()));
        player.setArtistBitmap(LyricVideoLyricHelper.renderEllipsizedBitmap(KGCommonApplication.getContext(), source.getArtist()));
        player.setEffectShader(source.getEffectItem().shaderPath);
        player.setEffectCategory(source.getEffectItem().layoutType);
        player.setFilterShader(source.getFilterShader());
        player.setPhotoEffect(source.getPhotoEffect());
        return player;
    }

    // 0 图片，1 音乐，2 特效，3 滤镜，4 风格，5 发布
    public void switchMode(int mode) {
        this.mode = mode;
        //clear color
        updateSelectedUI();
        // Each mode lights the tab whose click opens it; for mode 4 the click comes from the elh
        // layout and filterTab is lit.
        switch (mode) {
            case 1: {
                // Music mode shows the lyric list, or the audio wave for pure music.
                modeFlipper.setDisplayedChild(!isPureMusic ? 3 : 4);
                photoTab.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                photoTab.setTextSize(17f);
                if (isPureMusic) {
                    audioWaveView.setAudioLength(presenter.getShareSong().duration);
                    // The listener or consumer is detached while the view is moved to from1 50 ms
                    // later, so that move is not reported back as a user range change before it is
                    // reattached.
                    audioWaveView.setConsumer(null);
                    audioWaveView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            audioWaveView.setStartTime(from1);
                            audioWaveView.setConsumer(LyricsAlbumActivity.this);
                        }
                    }, 50L);
                } else {
                    lyricsTimestampView.setLineChangedListener(null);
                    lyricsTimestampView.postDelayed(new Runnable() {
                        @Override public void run() {
                            lyricsTimestampView.scrollToLine(lyricHelper.findLineAt(from1));
                            lyricsTimestampView.setLineChangedListener(LyricsAlbumActivity.this);
                        }
                    }, 50L);
                }
                break;
            }
            case 0: {
                // The photo panel shows its empty child until at least one photo is picked.
                modeFlipper.setDisplayedChild(selectedUriList.isEmpty() ? 0 : 1);
                publishTab.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                publishTab.setTextSize(17f);
                break;
            }
            case 2: {
                modeFlipper.setDisplayedChild(2);
                effectSelectList.setAdapter(specialEffectAdapter);
                effectTab.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                effectTab.setTextSize(17f);
                break;
            }
            case 3: {
                modeFlipper.setDisplayedChild(2);
                effectSelectList.setAdapter(filterResultAdapter);
                photoNewIcon.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                photoNewIcon.setTextSize(17f);
                break;
            }
            case 4: {
                modeFlipper.setDisplayedChild(2);
                effectSelectList.setAdapter(gifEffectAdapter);
                filterTab.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                filterTab.setTextSize(17f);
                break;
            }
            case 5: {
                modeFlipper.setDisplayedChild(5);
                musicTab.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                musicTab.setTextSize(17f);
                break;
            }
        }
    }

    /**
     * Every tab goes back to the dimmed 15 sp style before switchMode lights one.
     */
    private void updateSelectedUI() {
        clearTabHint(musicTab);
        clearTabHint(publishTab);
        clearTabHint(photoTab);
        clearTabHint(effectTab);
        clearTabHint(photoNewIcon);
        clearTabHint(filterTab);
    }

    private void clearTabHint(TextView tv) {
        tv.setTextColor(ContextCompat.getColor(this, com.zaltatro.common.R.color.percent60white));
        tv.setTextSize(15f);

    }

    /**
     * A tapped lyric line sets the clip to that line's bounds and rebuilds the preview at once.
     */
    @Override public void onLyricLineChanged(int line, long from, long to) {
        this.from1 = from;
        this.to = to;
        hideUploadDialog();
    }

    /**
     * Only the last range in a 30 ms burst triggers a rebuild, since each post first removes the
     * pending one.
     */
    @Override public void onAudioRangeChanged(long from, long to) {
        this.from1 = from;
        this.to = to;
        // 延迟刷新预览，避免拖动时频繁重建
        ThreadUtils.removeFromMainThread(previewRefresher);
        ThreadUtils.postToMainThreadDelayed(previewRefresher, 30L);
    }

    /**
     * Ending a drag rebuilds now and refreshes the picker 210 ms later, cancelling any earlier
     * pending refresh.
     */
    @Override public void onWaveTouchEnd() {
        hideUploadDialog();
        photoListChanged();
        ThreadUtils.removeFromMainThread(pickerUpdater);
        //then add delayed runnable
        ThreadUtils.postToMainThreadDelayed(pickerUpdater, 210L);
    }

    /**
     * Returns a new list that is never empty: picked photos first, else the config image lines,
     * else a single bundled background image.
     */
    private synchronized List<Uri> getImageUris() {
        List<Uri> imageUris2 = new ArrayList<>();
        if (selectedUriList == null || selectedUriList.isEmpty()) {
            if (imageUris == null || imageUris.isEmpty()) {
                Uri bgUri = ContentUriResolver.getResourceUri(this, R.drawable.skin_player_bg);
                imageUris2.add(bgUri);
            } else {
                imageUris2.addAll(imageUris);
            }
        } else {
            imageUris2.addAll(selectedUriList);
        }
        return imageUris2;
    }

    /**
     * The config must be non-null here because its song is read straight away.
     */
    public static void start(Context context, LyricsVideoConfig config) {
        Intent intent = new Intent(context, LyricsAlbumActivity.class);
        intent.putExtra("config", config);
        intent.putExtra("share_song", config.getSong());
        context.startActivity(intent);
    }

    /**
     * Only "auto_music" and "select_uri" are read by this class itself.
     */
    public static void startAutoMusic(Context context, ArrayList<Uri> selectedUri, ArrayList<ShareSong> songs) {
        Intent intent = new Intent(context, LyricsAlbumActivity.class);
        intent.putExtra("auto_music", true);
        intent.putParcelableArrayListExtra("select_uri", selectedUri);
        intent.putParcelableArrayListExtra("share_songs", songs);
        context.startActivity(intent);
    }

    @Override
    public void showEffects(LyricsVideoProtocol.SpecialEffectResult result) {
        if (specialEffectAdapter != null) {
            specialEffectAdapter.setData(result);
        }
    }

    @Override
    public void showGifEffects(LyricsVideoProtocol.SpecialEffectResult result) {
        if (gifEffectAdapter != null) {
            gifEffectAdapter.setData(result);
        }
    }

    @Override
    public void showFilters(LyricsVideoProtocol.FilterResult result) {
        if (filterResultAdapter != null) {
            filterResultAdapter.setData(result);
        }
    }

    /**
     * Progress updates may come from any thread, so they are moved to the UI thread.
     */
    @Override
    public void setStageProgress(final int progress) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stageProgress.setProgress(progress);
            }
        });
    }

    /**
     * Ends the upload UI: back to state 2, progress shown full then reset, and the mask hidden.
     */
    @Override
    public void hideLoading() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUploadProgress(2);
                stageProgress.setProgress(100);
                stageProgress.reset();
                loadingMask.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds the preview and, in state 2, resumes the exported video.
     */
    @Override
    public void showLoading() {
        hideUploadDialog();
        if (videoTextureView != null && shareState == 2) {
            videoTextureView.start();
        }
    }

    /**
     * Called on each resume so the immersive fullscreen layout comes back after other screens
     * change it.
     */
    public void applyWindowFlags() {
        Window window = getWindow();
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        );

        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public boolean isViewResumed() {
        return mIsResume;
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    /**
     * Child 1 of the share flipper shows the published look and child 0 the unpublished one.
     */
    @Override public void setPublished(boolean success) {
        shareModeFlipper.setDisplayedChild(success ? 1 : 0);
    }

    @Override public void onSongCutClicked() {
        if (DebugLog.isDebug) DebugLog.d("LyricsAlbumActivity", "onSongCutClicked() called");
        switchMode(1);
    }

    /**
     * The live preview is paused before the music library opens.
     */
    @Override public void onLocalLibraryClicked() {
        StatisticsReporter.onEvent(EasyTraceKeys.LYRICS_ALBUM_LOCAL_MUSIC);
        if (simpleGlPlayer != null && simpleGlPlayer.isPlaying()) {
            simpleGlPlayer.pause();
        }
        MusicWarehouseActivity.start(this, 2);
    }

    /** The selected song was tapped again while neither playing nor loading: it is loaded again. */
    @Override public void onRetry() {
        if (presenter != null && presenter.getShareSong() != null) {
            presenter.onSongSelected(0, presenter.getShareSong(), presenter.getMusicWrapper());
        }
    }

    @Override public void onPlayRequested(int position, ShareSong song, KGMusicWrapper kgMusicWrapper) {
        if (presenter != null) {
            presenter.onSongSelected(position, song, kgMusicWrapper);
        }
    }

    /**
     * Binds every view and click handler; it must run after setContentView and before anything
     * reads these fields.
     */
    private void findViews() {
        topContainer = findViewById(R.id.ejf);
        applyStatusBarHeight(topContainer);
        newTagLayout = findViewById(R.id.elj);
        closeBtn = findViewById(R.id.g3);
        closeBtn.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.ejc);
        thumbPreview = (ImageView) findViewById(R.id.ejk);
        stageProgress = (StageProgressView) findViewById(R.id.ejy);
        loadingMask = findViewById(R.id.ejx);
        // The loading mask consumes every touch so nothing beneath it can be tapped during an
        // upload.
        loadingMask.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouchConsumed(View v, MotionEvent event) {
                // 消耗事件，放置透过此蒙层进入Activity
                return true;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().onTouch(v, event);
                } catch (Throwable throwable) {
                }
                return onTouchConsumed(v, event);
            }
        });
        videoPreview = (FrameLayout) findViewById(R.id.ejh);
        surfaceView = (SurfaceView) findViewById(R.id.ds4);
        videoTextureView = (VideoTextureView) findViewById(R.id.ejj);
        modeFlipper = (ViewFlipper) findViewById(R.id.eln);
        videoFrame = (ViewFlipper) findViewById(R.id.ejm);
        lyricsTimestampView = (KrcLyricsTimestampView) findViewById(R.id.ekq);
        audioWaveView = (AudioWaveView) findViewById(R.id.elt);
        progressBorder = (ProgressBorderView) findViewById(R.id.ejl);
        musicTab = (TextView) findViewById(R.id.elf);
        musicTab.setOnClickListener(this);
        photoTab = (TextView) findViewById(R.id.ell);
        photoTab.setOnClickListener(this);
        photoNewIcon = (TextView) findViewById(R.id.elm);
        photoNewIcon.setOnClickListener(this);
        effectTab = (TextView) findViewById(R.id.elk);
        effectTab.setOnClickListener(this);
        filterTab = (TextView) findViewById(R.id.eli);
        photoNewLayout = findViewById(R.id.elh);
        photoNewLayout.setOnClickListener(this);
        publishTab = (TextView) findViewById(R.id.elg);
        publishTab.setOnClickListener(this);
        photoStyleTab = findViewById(R.id.ejp);
        photoStyleTab.setOnClickListener(this);
        shareModeFlipper = (ViewFlipper) findViewById(R.id.ejo);
        shareStateIcon = (ImageView) findViewById(R.id.ejq);
        shareStateText = (TextView) findViewById(R.id.ejr);
        // Add-photo, apply and back taps ignore repeats within one second.
        RxViewUtil.clicks(findViewById(R.id.elo))
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override public void call(Void aVoid) {
                        openImagePicker();
                    }
                });
        applyView = (RoundSideTextView) findViewById(R.id.ejg);
        RxViewUtil.clicks(applyView)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override public void call(Void aVoid) {
                        startPublish();
                    }
                });
        RxViewUtil.clicks(findViewById(R.id.els))
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override public void call(Void aVoid) {
                        onBackPressed();
                    }
                });
        View left = findViewById(R.id.els);
        View right = findViewById(R.id.elu);
        // In auto-music mode els and elu both call onBackPressed; otherwise both are hidden.
        if (isAutoMusic) {
            Action1<Void> action = new Action1<Void>() {
                @Override public void call(Void aVoid) {
                    onBackPressed();
                }
            };
            RxViewUtil.clicks(left).subscribe(action);
            RxViewUtil.clicks(right).subscribe(action);
        } else {
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        }
    }

    /**
     * In state 0 it needs a song; auto-music launches go online to the publish screen with request
     * code 3, other launches start a local export. In state 2 the screen closes.
     */
    private void startPublish() {
        switch (shareState) {
            case 0: {
                if (presenter.getShareSong() == null) {
                    return;
                }
                if (isAutoMusic) {
                    if (UserPrefs.isOnline()) {
                        // The GL preview is released before the publish screen opens.
                        releasePlayer();
                        List<Uri> imageUris2 = getImageUris();
                        int[] frames = selector.computeSwitchTimes(imageUris2.size(), from1, to);
                        KglvPublishActivity.launch(LyricsAlbumActivity.this, from1, to, config.getSong(),
                                buildLyricsSource(), lyricHelper, coverUrl, frames, 3);
                    } else {
                        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.show_offline_dialog"));
                    }
                } else {
                    // Reports the chosen track, effect and filter names before export starts.
                    EasyTraceTask t = new EasyTraceTask(EasyTraceEvent.SAVE_CLICK);
                    t.setSvar1(((LyricsTrack) gifEffectAdapter.getSelectedItem()).getName());
                    t.setSvar2(effectItems.get(effectPosition).getName());
                    t.setAbsSvar3(filterItems.get(filterPosition).getName());
                    StatisticsReporter.onEvent(t);
                    setUploadProgress(1);
                    if (simpleGlPlayer != null) {
                        simpleGlPlayer.pause();
                    }
                    videoFrame.setDisplayedChild(1);
                    progressBorder.setProgress(0);
                    startVideoExport();
                }
                break;
            }
            case 2: {
                finish();
                break;
            }
        }
    }

    /**
     * Statistics collection is wrapped so an exception there never blocks the click itself.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onClick(v);
        } catch (Throwable throwable) {
        }
        onClickImplOnLyricsAlbumActivity(v);
    }

    /**
     * These three IApiEventHandler callbacks are left empty.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }

    @Override
    public void onErrorIntent(Intent intent) {

    }
}
