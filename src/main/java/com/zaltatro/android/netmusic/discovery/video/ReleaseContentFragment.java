/*
 * Runs the screen where a user fills in the details of a recorded video before publishing it:
 * title, intro, cover, tags, singers, an optional song, an optional circle and a longer feed text.
 * As soon as the views are set up, a VideoPostInfo is built from the fragment arguments and a
 * VideoUploadTask holding it is submitted to ZoneTaskManager. Later, the publish button validates
 * the inputs, writes them into that same VideoPostInfo object, reports it as JSON in the
 * background and leaves the page. Choices made on other screens arrive through EventBus handlers
 * for songs, tag or cover changes and circles, while tags and singers are read from two public
 * static lists and the cover from the shared CoverBitmapHolder bitmap. Leaving through the delete
 * button or the back key asks for confirmation and removes the task by its key; onDestroy
 * unregisters, recycles the shared cover and clears the tag list.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.msgchat.sharesong.SelectShareSongMainFragment;
import com.zaltatro.android.app.msgchat.sharesong.ShareSongEvent;
import com.zaltatro.android.app.msgchat.sharesong.ShareSongManager;
import com.zaltatro.android.app.msgchat.widget.EmoticonsEditText;
import com.zaltatro.android.app.navigation.minetab.TabIndicatorState;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.musiccircle.CircleHolder;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.event.DynamicCircleItem;
import com.zaltatro.android.musiccircle.event.ResultHolder;
import com.zaltatro.android.musiccircle.fragment.DynamicCirclePickerFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.config.ZoneConfig;
import com.zaltatro.android.netmusic.discovery.flow.zone.task.ZoneTaskManager;
import com.zaltatro.android.netmusic.discovery.video.upload.CloseEvent;
import com.zaltatro.android.netmusic.discovery.video.upload.CoverBitmapHolder;
import com.zaltatro.android.netmusic.discovery.video.upload.FlowZoneEndEvent;
import com.zaltatro.android.netmusic.discovery.video.upload.KeyValue2;
import com.zaltatro.android.netmusic.discovery.video.upload.VideoPostInfo;
import com.zaltatro.android.netmusic.discovery.video.upload.VideoUploadTask;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.netmusic.search.widget.FlowLayout2;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.ugc.selectsinger.entity.SingerItem;
import com.zaltatro.android.userCenter.newest.TimeFormatter;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SoftInputUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Registered with EventBus from onViewCreated until onDestroy, so the four onEventMainThread
 * methods receive events only during that span.
 */
@FragmentId(value = 266714961)
public class ReleaseContentFragment extends DelegateFragment implements View.OnClickListener {

    /**
     * Fallback help page, opened by the help link when ConfigManager has no value for
     * VIDEO_RELEASE_HELP_URL.
     */
    private static final String HELP_URL = "https://short.example/video-help";
    private View spacerView;
    private View extraView;
    private KGSlideMenuSkinLayout toggleMenuView;
    private View keyboardBar;
    private FlowLayout2 tagLayout;
    private View tagEntry;
    private TextView circleNameView;
    private View circleEntry;
    EditText feedContentEdit;
    private TextView helpLinkView;
    private TextView durationView;
    private TextView countView;
    private TextView songNameView;
    private TextView addSongHintView;
    private TextView deleteView;
    private TextView publishView;
    private TextView emptyTagView;
    EmoticonsEditText titleEdit;
    EmoticonsEditText introEdit;
    private ImageView coverView;
    private ImageView backgroundView;
    private View rootLayout;
    private View addSongView;
    /**
     * Song picked through the share-song flow; its mix id is copied into songId, which publish
     * sends as the post's mix id.
     */
    private KGSong selectedSong = null;
    /**
     * Video length in milliseconds from the duration argument; it is divided by 1000 for the label
     * and for postInfo, so 95500 becomes 95 seconds.
     */
    private int videoDuration;
    /**
     * Comma-joined singer ids, rebuilt from selectedSingers on each tag event, e.g. "7,9"; sent as
     * the singer tag.
     */
    String singerNames = "";
    /**
     * Comma-joined keys of the non-local selected tags; outside the MV flow, publish refuses to
     * proceed while this is empty.
     */
    String tagNames = "";
    /**
     * Comma-joined display values of the tags whose key is "_local_"; sent as custom tags.
     */
    String localTagNames = "";
    /**
     * Chosen circle id, 0 when none; submit sets it on postInfo only when it is non-zero.
     */
    int circleId;
    private String circleTitle;
    long songId;
    /**
     * Created once in initPostInfo and handed to the upload task at that point; the publish click
     * later writes the user's inputs into this same object.
     */
    VideoPostInfo postInfo;
    VideoInfo2 videoInfo;
    /**
     * Last soft-input state from onKeyboardChanged, which the intro field's focus listener uses to
     * decide whether to show the keyboard bar.
     */
    private boolean keyboardVisible = false;
    /**
     * selectedSingers and selectedTags are public and static, so a selection lives across
     * instances; selectedTags is cleared on destroy and after a publish in the MV flow.
     */
    public static ArrayList<SingerItem> selectedSingers = new ArrayList();
    public static ArrayList<KeyValue2> selectedTags = new ArrayList();
    boolean endStartFlowZone;
    /**
     * Starts false, is flipped by the toggle menu view and is copied into postInfo on publish.
     */
    boolean originCreate;
    /**
     * True in the MV flow: the intro replaces the title as the required field, tags become
     * optional, the intro is capped at 40 characters, and publish opens the user's video list
     * instead of closing.
     */
    boolean fromUgcMv;
    boolean fromUgcMvList;
    /**
     * Main-thread handler created in initViews; every delayed close, finish or fade step goes
     * through it.
     */
    Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b7f, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Registration follows initViews, so no event handler can run before the views and
        // videoInfo are set.
        EventBus.getDefault().register(this);
        // initViews already gave publishView this fragment as its listener; this call replaces
        // that one, so publish clicks reach submit rather than
        // onClickImplOnReleaseContentFragment.
        publishView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Tracking errors are swallowed so that a failing collector never stops the
                    // publish.
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                submit(view);
            }

            public void submit(View view) {
                // The keyboard is hidden first, even when the click is then blocked or a check
                // fails.
                hideSoftInput();
                // MusicFeeUtils decides whether clicks are blocked right now; when they are, the
                // tap does nothing.
                if (!MusicFeeUtils.isClickBlocked()) {
                    // Outside the MV flow the trimmed title must be non-empty; a blank or
                    // whitespace-only title falls through to the toast in the outer else.
                    if (fromUgcMv || !TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                        // In the MV flow the trimmed intro is required instead; an empty one shows
                        // the same toast text as a missing title.
                        if (!fromUgcMv || !TextUtils.isEmpty(introEdit.getText().toString().trim())) {
                            // Tags are checked through tagNames and only outside the MV flow, so a
                            // selection of only local tags, or of only singers, still counts as no
                            // tag.
                            if (!fromUgcMv && TextUtils.isEmpty(tagNames)) {
                                showToast("请选择视频标签");
                            } else {
                                // Posted before the cover check, so it still goes out if the cover
                                // step below aborts.
                                if (endStartFlowZone) {
                                    EventBus.getDefault().post(new FlowZoneEndEvent());
                                }
                                // A cover already on videoInfo is kept. Only when it is empty is
                                // the shared bitmap saved against the video path; a missing or
                                // recycled bitmap aborts publishing.
                                if (TextUtils.isEmpty(videoInfo.getCover())) {
                                    if (CoverBitmapHolder.coverBitmap == null || CoverBitmapHolder.coverBitmap.isRecycled()) {
                                        showToast("封面图片失效，请重新选择");
                                        return;
                                    } else {
                                        videoInfo.setCover(CoverBitmapHolder.saveCover(CoverBitmapHolder.coverBitmap, videoInfo.getPath()));
                                    }
                                }
                                // In the MV flow the intro text doubles as the title, since the
                                // title field is not required there.
                                if (fromUgcMv) {
                                    postInfo.setTitle(introEdit.getText().toString());
                                } else {
                                    postInfo.setTitle(titleEdit.getText().toString());
                                }
                                // The text is stored untrimmed, so any leading and trailing spaces
                                // that passed the checks above are kept.
                                postInfo.setIntro(introEdit.getText().toString());
                                postInfo.setCoverUrl(videoInfo.getCover());
                                // songId stays 0 when no song was picked.
                                postInfo.setMixId(songId);
                                postInfo.setOriginCreate(originCreate);
                                postInfo.setSingerTag(singerNames);
                                postInfo.setCategoryTag(tagNames);
                                postInfo.setPublish(true);
                                postInfo.setCustomTags(localTagNames);
                                postInfo.setFeedContent(feedContentEdit.getText().toString());
                                // 0 means no circle, which is the same state the circle picker
                                // result sets when the choice is cleared.
                                if (circleId != 0) {
                                    postInfo.setCircleId(circleId);
                                }
                                // The JSON report runs on a background executor, under the task
                                // key with a "video_" prefix.
                                BackgroundExecutor.getInstance().execute(new Runnable() {
                                    public void run() {
                                        ZoneConfig.report("video_", postInfo.getTaskKey(), VideoPostInfo.toJson(postInfo));
                                    }
                                });
                                // There are three exits. From the MV list page and in the default
                                // case, the page closes through CloseEvent(true) and finish after
                                // 50 ms. In the MV case it opens the user's video list instead and
                                // is not finished.
                                if (fromUgcMvList) {
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            EventBus.getDefault().post(new CloseEvent(true));
                                            finish();
                                        }
                                    }, 50);
                                } else if (fromUgcMv) {
                                    // Passes the current user id, the dynamic type argument and a
                                    // jump_from flag to the video list page.
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("userid", UserPrefs.getValidUserId());
                                    bundle.putInt("dynamic_entry_dynamic_type", getArguments().getInt("dynamic_entry_dynamic_type", 0));
                                    bundle.putBoolean("jump_from", true);
                                    startFragment(MyVideoMainFragment.class, bundle);
                                    // Cleared here as well as in releaseResources, because this
                                    // path does not finish the fragment.
                                    ReleaseContentFragment.selectedTags.clear();
                                    // Hide this page while the video list opens on top of it
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            getView().setAlpha(0.0f);
                                        }
                                    }, 1000);
                                } else {
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            EventBus.getDefault().post(new CloseEvent(true));
                                            finish();
                                        }
                                    }, 50);
                                }
                                // Sent on every path that passes validation, after the exit work
                                // is scheduled.
                                EventBus.getDefault().post(new TabIndicatorState(0));
                            }
                        } else {
                            showToast("请输入视频标题");
                        }
                    } else {
                        showToast("请输入视频标题");
                    }
                }
            }
        });
    }

    /**
     * Binds the views, reads the arguments, applies the MV-specific layout, shows any shared
     * cover, builds postInfo and submits its task, then wires the counters, length limits and
     * keyboard handling. The order matters because initPostInfo reads videoInfo, videoDuration and
     * fromUgcMv, which are assigned above it.
     */
    private void initViews() {
        this.spacerView = findViewById(R.id.j10);
        this.titleEdit = (EmoticonsEditText) findViewById(R.id.j11);
        this.introEdit = (EmoticonsEditText) findViewById(R.id.j12);
        this.coverView = (ImageView) findViewById(R.id.j15);
        this.backgroundView = (ImageView) findViewById(R.id.j14);
        this.durationView = (TextView) findViewById(R.id.j16);
        this.emptyTagView = (TextView) findViewById(R.id.j1e);
        this.tagLayout = (FlowLayout2) findViewById(R.id.j1f);
        this.tagEntry = findViewById(R.id.j1b);
        this.addSongView = findViewById(R.id.j17);
        this.extraView = findViewById(R.id.j1k);
        this.toggleMenuView = (KGSlideMenuSkinLayout) findViewById(R.id.j1m);
        this.rootLayout = findViewById(R.id.j0x);
        this.keyboardBar = findViewById(R.id.en7);
        this.countView = (TextView) findViewById(R.id.h9p);
        this.songNameView = (TextView) findViewById(R.id.j1a);
        this.addSongHintView = (TextView) findViewById(R.id.j1_);
        this.deleteView = (TextView) findViewById(R.id.flg);
        this.publishView = (TextView) findViewById(R.id.j0z);
        this.helpLinkView = (TextView) findViewById(R.id.j1o);
        this.circleNameView = (TextView) findViewById(R.id.j1j);
        this.circleEntry = findViewById(R.id.j1g);
        this.feedContentEdit = (EditText) findViewById(R.id.j1n);
        // Most clicks go to onClickImplOnReleaseContentFragment; ids without a case there, such as
        // the keyboard bar's, do nothing beyond tracking.
        this.tagEntry.setOnClickListener(this);
        this.addSongView.setOnClickListener(this);
        this.toggleMenuView.setOnClickListener(this);
        this.deleteView.setOnClickListener(this);
        this.publishView.setOnClickListener(this);
        this.circleEntry.setOnClickListener(this);
        this.helpLinkView.setOnClickListener(this);
        findViewById(R.id.j13).setOnClickListener(this);
        this.helpLinkView.getPaint().setFlags(9);
        // The arguments must hold the video under "video"; videoInfo is dereferenced below without
        // a null check.
        this.videoInfo = (VideoInfo2) getArguments().getSerializable("video");
        this.videoDuration = getArguments().getInt("duration", 0);
        this.endStartFlowZone = getArguments().getBoolean("isEndStartFlowZone", false);
        this.fromUgcMv = getArguments().getBoolean("fromUgcMv", false);
        this.fromUgcMvList = getArguments().getBoolean("fromUgcMvList", false);
        // MV flow: hides the spacer and the j1p block, shows the song picker, unchecks the toggle
        // menu, and switches the intro hint to a 40-character cap.
        if (this.fromUgcMv) {
            this.spacerView.setVisibility(View.GONE);
            this.addSongView.setVisibility(View.VISIBLE);
            ViewClickUtils.setVisibility(findViewById(R.id.j1p), 8);
            this.toggleMenuView.setSpecialPagePaletteEnable(true);
            this.toggleMenuView.setChecked(false);
            this.toggleMenuView.updateSkin();
            this.introEdit.setHint(getString(R.string.cx6));
            this.introEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        }
        // Milliseconds become whole seconds by integer division, e.g. 61999 becomes 61.
        durationView.setText(TimeFormatter.format(videoDuration / 1000));
        coverView.setOnClickListener(this);
        keyboardBar.setOnClickListener(this);
        // If the shared cover bitmap is usable, it is saved and the result is stored as the
        // video's cover. Covers far from 16:9 also get a resized frame with a blurred copy behind
        // them.
        if (!(CoverBitmapHolder.coverBitmap == null || CoverBitmapHolder.coverBitmap.isRecycled())) {
            videoInfo.setCover(CoverBitmapHolder.saveCover(CoverBitmapHolder.coverBitmap, videoInfo.getPath()));
            if (isNonStandardRatio(CoverBitmapHolder.coverBitmap.getWidth(), CoverBitmapHolder.coverBitmap.getHeight())) {
                adjustCoverWidth(CoverBitmapHolder.coverBitmap.getWidth(), CoverBitmapHolder.coverBitmap.getHeight());
                loadBlurredCover(CoverBitmapHolder.coverBitmap, backgroundView);
            }
            coverView.setImageBitmap(CoverBitmapHolder.coverBitmap);
        }
        // Runs after videoInfo, videoDuration and fromUgcMv are read, because it copies them into
        // the new post info.
        initPostInfo();
        // Created on the calling main thread, so its delayed runnables run there too.
        handler = new Handler();
        // One second after setup, a CloseEvent(false) is posted; the exit paths post
        // CloseEvent(true) instead.
        handler.postDelayed(new Runnable() {
            public void run() {
                EventBus.getDefault().post(new CloseEvent(false));
            }
        }, 1000);
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(view, event);
                } catch (Throwable e) {
                }
                // Shows the title's length out of 30 on touch, then returns false so the EditText
                // still handles the touch.
                return updateCount(view, event);
            }

            public boolean updateCount(View v, MotionEvent event) {
                int count;
                if (titleEdit.getText().toString() != null) {
                    count = titleEdit.getText().toString().length();
                } else {
                    count = 0;
                }
                countView.setText(count + "/30");
                return false;
            }
        });
        introEdit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(view, event);
                } catch (Throwable e) {
                }
                return updateContentCount(view, event);
            }

            public boolean updateContentCount(View v, MotionEvent event) {
                int count;
                if (introEdit.getText().toString() != null) {
                    count = introEdit.getText().toString().length();
                } else {
                    count = 0;
                }
                // The intro cap shown is 40 in the MV flow and 140 otherwise.
                if (fromUgcMv) {
                    countView.setText(count + "/40");
                } else {
                    countView.setText(count + "/140");
                }
                return false;
            }
        });
        // Shows a toast once the title reaches 30 characters. titleEdit and introEdit share
        // countView, which shows whichever field changed or was touched last.
        titleEdit.setOnTextChangedInterface(new EmoticonsEditText.OnTextChangedInterface() {
            public void onTextChanged(CharSequence text, int start, int usedBefore, int usedNow) {
                if (text.length() >= 30) {
                    showToast("最多可输入30个字");
                }
                countView.setText(String.valueOf(text.length()) + "/30");
            }
        });
        // Works like the title watcher, with the intro's limit: a toast appears at 40 characters
        // in the MV flow, e.g. at 40/40, and at 140 otherwise.
        introEdit.setOnTextChangedInterface(new EmoticonsEditText.OnTextChangedInterface() {
            public void onTextChanged(CharSequence text, int start, int usedBefore, int usedNow) {
                if (fromUgcMv) {
                    if (text.length() >= 40) {
                        showToast("最多可输入40个字");
                    }
                } else if (text.length() >= 140) {
                    showToast("最多可输入140个字");
                }
                if (fromUgcMv) {
                    countView.setText(String.valueOf(text.length()) + "/40");
                } else {
                    countView.setText(String.valueOf(text.length()) + "/140");
                }
            }
        });
        // The bar starts hidden and is shown only by the keyboard and focus callbacks below.
        this.keyboardBar.setVisibility(View.GONE);
        // Both keyboard show and hide report the keyboard height, which onKeyboardChanged uses as
        // the bar's bottom margin.
        SoftInputUtils.addSoftInputListener(this.rootLayout, new SoftInputUtils.SoftInputListener() {
            public void onSoftInputShow(int height) {
                onKeyboardChanged(height, true);
            }

            public void onSoftInputHide(int height) {
                onKeyboardChanged(height, false);
            }
        });
        String hint = getString(R.string.cx0);
        SpannableString spannableString = new SpannableString(hint);
        // The hint keeps a fixed 14sp size whatever the field's text size is.
        spannableString.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(getContext(), 14.0f), false), 0, spannableString.length(), 33);
        this.feedContentEdit.setHint(new SpannableString(spannableString));
        this.feedContentEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length filter below stops input at 10000 characters, so this toast appears
                // once the text reaches that cap.
                if (s.length() >= 10000) {
                    showToast(getString(R.string.cx1, new Object[]{10000}));
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        this.feedContentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10000)});
        // Focus on the feed field hides the bar, and onKeyboardChanged also keeps it hidden while
        // this field has focus.
        this.feedContentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardBar.setVisibility(View.GONE);
                }
            }
        });
        this.introEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // For the intro, the bar is shown only while the keyboard is up; losing focus
                // hides it.
                if (hasFocus && keyboardVisible) {
                    keyboardBar.setVisibility(View.VISIBLE);
                } else {
                    keyboardBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds postInfo from the user, the arguments and videoInfo, then hands it straight to
     * ZoneTaskManager as a VideoUploadTask. The task key used later for reporting and removal
     * comes from this object.
     */
    private void initPostInfo() {
        this.postInfo = new VideoPostInfo();
        this.postInfo.setUserId(UserPrefs.getValidUserId());
        // The nickname falls back to PreferenceManager2's when UserPrefs has none.
        this.postInfo.setRemark(TextUtils.isEmpty(UserPrefs.getNickname()) ? PreferenceManager2.getInstance().getNickname() : UserPrefs.getNickname());
        this.postInfo.setCoverUrl(this.videoInfo.getCover());
        this.postInfo.setFromUgcMv(this.fromUgcMv);
        this.postInfo.setVideoWidth(this.videoInfo.getWidth());
        this.postInfo.setVideoHeight(this.videoInfo.getHeight());
        this.postInfo.setVideoDuration(this.videoDuration / 1000);
        this.postInfo.setLocalVideo(this.videoInfo);
        this.postInfo.setDynamicType(getArguments().getInt("dynamic_entry_dynamic_type", 0));
        // Submitted before the user confirms anything; the exit dialog removes it again by its
        // task key.
        ZoneTaskManager.getInstance().submit(new VideoUploadTask(this.postInfo));
    }

    // True when the cover is not close to 16:9
    private boolean isNonStandardRatio(int width, int height) {
        // Worked cases: 1280x720 gives 1.7778 and a difference of 0, so false; 720x1280 gives
        // 0.5625 and a difference of about 1.215, so true; 4:3 gives 1.333 and a difference of
        // 0.444, so true. A zero height makes the float division infinite (true) or, with zero
        // width, NaN (false).
        return Math.abs(((float) width / height) - 1.7777778f) > 0.2f;
    }

    /**
     * Keeps the cover view's current layout height and sets its width to match the bitmap's ratio,
     * e.g. a height of 300 and a 720x1280 bitmap give 300*720/1280 = 168 by integer division.
     * Non-positive sizes leave the width unchanged.
     */
    private void adjustCoverWidth(int width, int height) {
        if (width > 0 && height > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.coverView.getLayoutParams();
            layoutParams.width = (layoutParams.height * width) / height;
        }
    }

    /**
     * Blurs the cover for the background off the main thread. It downscales each side to an
     * eighth, e.g. 1280x720 to 160x90, blurs with radius 15 on the io scheduler, drops null or
     * recycled results, and sets the image on the main thread.
     */
    private void loadBlurredCover(final Bitmap source, final ImageView view) {
        Observable.just(source).subscribeOn(Schedulers.io()).map(new Func1<Bitmap, Bitmap>() {
            public Bitmap call(Bitmap bitmap) {
                return blurBitmap(bitmap);
            }

            public Bitmap blurBitmap(Bitmap bitmap) {
                // A side under 8 pixels scales to 0, which makes createScaledBitmap throw; the
                // error then lands in the error handler below.
                return BlurUtils.blur(KGApplication.getContext(), Bitmap.createScaledBitmap(source, bitmap.getWidth() / 8, bitmap.getHeight() / 8, true), 15);
            }
        }).filter(new Func1<Bitmap, Boolean>() {
            public Boolean call(Bitmap bitmap) {
                return isValidBitmap(bitmap);
            }

            public Boolean isValidBitmap(Bitmap bitmap) {
                return Boolean.valueOf((bitmap == null || bitmap.isRecycled()) ? false : true);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            public void call(Bitmap bitmap) {
                showBitmap(bitmap);
            }

            public void showBitmap(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }
        }, new Action1<Throwable>() {
            public void call(Throwable throwable) {
                logError(throwable);
            }

            public void logError(Throwable throwable) {
                // Errors are printed only when debug logging is on; otherwise the background
                // simply stays as it was.
                if (DebugLog.enabled) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Moves the keyboard bar up by the keyboard height and shows it only when the keyboard is up
     * and the feed field lacks focus; the state is kept for the intro's focus listener.
     */
    private void onKeyboardChanged(int height, boolean visible) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.keyboardBar.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.bottomMargin = height;
        }
        if (visible) {
            if (!this.feedContentEdit.hasFocus()) {
                this.keyboardBar.setVisibility(View.VISIBLE);
            }
        } else {
            this.keyboardBar.setVisibility(View.GONE);
        }
        this.keyboardVisible = visible;
    }

    /**
     * Confirmation before leaving: the positive button only dismisses, while the negative one
     * removes the pending task, posts CloseEvent(true) and finishes 50 ms later.
     */
    private void showExitDialog() {
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitleVisible(false);
        dialog.setMessage("确定退出视频编辑吗？");
        dialog.setNegativeHint("退出");
        dialog.setPositiveHint("取消");
        dialog.setButtonMode(2);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            public void onPositiveClick() {
                dialog.dismiss();
            }

            public void onNegativeClick() {
                DebugLog.log("wateForUpload", "delete task key  = " + postInfo.getTaskKey());
                // Drops the task submitted in initPostInfo from ZoneTaskManager by its key.
                ZoneTaskManager.getInstance().remove(postInfo.getTaskKey());
                EventBus.getDefault().post(new CloseEvent(true));
                handler.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 50);
            }

            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();
    }

    /**
     * Called from onDestroy. Recycles the shared cover bitmap and sets it to null so later readers
     * see it as missing, then empties the static tag list.
     */
    private void releaseResources() {
        if (!(CoverBitmapHolder.coverBitmap == null || CoverBitmapHolder.coverBitmap.isRecycled())) {
            CoverBitmapHolder.coverBitmap.recycle();
            CoverBitmapHolder.coverBitmap = null;
        }
        ArrayList<KeyValue2> arrayList = selectedTags;
        if (arrayList != null) {
            arrayList.clear();
        }
    }

    /**
     * Dispatches clicks by view id; reached from onClick after tracking.
     */
    public void onClickImplOnReleaseContentFragment(View view) {
        switch (view.getId()) {
            case R.id.flg:
                showExitDialog();
                return;
            // Both j13 and the cover open the cover editor, forwarding this fragment's arguments
            // plus fromChangeCover set to true.
            case R.id.j13:
            case R.id.j15:
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("video", this.videoInfo);
                bundle2.putInt("duration", this.videoDuration);
                bundle2.putBoolean("isEndStartFlowZone", getArguments().getBoolean("isEndStartFlowZone", false));
                bundle2.putBoolean("fromUgcMv", getArguments().getBoolean("fromUgcMv", false));
                bundle2.putBoolean("fromChangeCover", true);
                bundle2.putBoolean("fromUgcMvList", getArguments().getBoolean("fromUgcMvList", false));
                bundle2.putInt("dynamic_entry_dynamic_type", getArguments().getInt("dynamic_entry_dynamic_type", 0));
                startFragment(EditVideoCoverFragment.class, bundle2);
                return;
            case R.id.j17:
                // Type 4 here matches the type checked in the ShareSongEvent handler, so only
                // picks made for this page are taken.
                ShareSongManager.getInstance().setTarget(ReleaseContentFragment.class, 4L);
                Bundle data2 = new Bundle();
                data2.putBoolean("from_ugc_video", true);
                startFragment(SelectShareSongMainFragment.class, data2, false);
                return;
            case R.id.j1b:
                // Launched through an Intent carrying the fromUgcMv flag; tag edits are read back
                // from the static lists when a ReleaseTagEvent arrives.
                Intent intent = new Intent(getActivity(), EditTagFragment.class);
                intent.putExtra("fromUgcMv", this.fromUgcMv);
                startActivity(intent);
                return;
            case R.id.j1g:
                // The circle picker opens only when MusicStoreUtils reports availability,
                // otherwise the tap does nothing; its choice arrives as a ResultHolder.
                if (MusicStoreUtils.isAvailable(getContext())) {
                    DynamicCirclePickerFragment fragment = (DynamicCirclePickerFragment) Fragment.instantiate(getContext(), DynamicCirclePickerFragment.class.getName(), new Bundle());
                    fragment.show(getFragmentManager(), DynamicCirclePickerFragment.class.getSimpleName());
                    return;
                }
                return;
            case R.id.j1m:
                // Each tap flips originCreate and mirrors the new value on the toggle view.
                this.originCreate = !this.originCreate;
                this.toggleMenuView.setChecked(this.originCreate);
                this.toggleMenuView.updateSkin();
                return;
            case R.id.j1o:
                // Uses the configured help URL first and the built-in one when it is empty.
                String helpUrl = ConfigManager.getInstance().getValue(AppConstants.VIDEO_RELEASE_HELP_URL);
                if (TextUtils.isEmpty(helpUrl)) {
                    helpUrl = HELP_URL;
                }
                Bundle bundle = new Bundle();
                bundle.putString("web_url", helpUrl);
                FragmentLauncher.launch(KGFelxoWebFragment.class, bundle);
                return;
            default:
                return;
        }
    }

    /**
     * Key code 4 opens the exit dialog and consumes the event; any other key goes to the
     * superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        showExitDialog();
        return true;
    }

    /**
     * Takes a song picked for this page (type 4) from the first non-null of songItem, kgSong and
     * localMusic, in that order.
     */
    public void onEventMainThread(ShareSongEvent event) {
        if (event != null && event.type == 4) {
            if (event.songItem != null) {
                this.selectedSong = event.songItem.toKGSong();
            } else if (event.kgSong != null) {
                this.selectedSong = event.kgSong;
            } else if (event.localMusic != null) {
                this.selectedSong = event.localMusic.toKGSong();
                LocalMusic localMusic = event.localMusic;
                // Local files get a "singer - song" display name, e.g. "A - B", only when both
                // parts are present.
                if (!StringUtils.isEmpty(localMusic.getSingerName()) && !StringUtils.isEmpty(localMusic.getSongName())) {
                    this.selectedSong.setDisplayName(localMusic.getSingerName() + " - " + localMusic.getSongName());
                }
            }
            // With a song, the hint is hidden and the song's name is shown; without one, the hint
            // returns. If none of the three sources is set, selectedSong keeps its earlier value.
            if (this.selectedSong != null) {
                this.songId = this.selectedSong.getMixId();
                this.addSongHintView.setVisibility(View.GONE);
                this.songNameView.setVisibility(View.VISIBLE);
                this.songNameView.setText(this.selectedSong.getDisplayName());
                return;
            }
            this.addSongHintView.setVisibility(View.VISIBLE);
            this.songNameView.setVisibility(View.GONE);
        }
    }

    /**
     * Either refreshes the cover, when the event says the cover changed, or rebuilds the singer
     * and tag strings and the tag chips from the static lists; the two never happen for the same
     * event.
     */
    public void onEventMainThread(ReleaseTagEvent event) {
        if (event.isCoverChanged()) {
            if (!(CoverBitmapHolder.coverBitmap == null || CoverBitmapHolder.coverBitmap.isRecycled())) {
                this.videoInfo.setCover(CoverBitmapHolder.saveCover(CoverBitmapHolder.coverBitmap, this.videoInfo.getPath()));
                if (isNonStandardRatio(CoverBitmapHolder.coverBitmap.getWidth(), CoverBitmapHolder.coverBitmap.getHeight())) {
                    adjustCoverWidth(CoverBitmapHolder.coverBitmap.getWidth(), CoverBitmapHolder.coverBitmap.getHeight());
                    loadBlurredCover(CoverBitmapHolder.coverBitmap, this.backgroundView);
                }
                this.coverView.setImageBitmap(CoverBitmapHolder.coverBitmap);
                return;
            }
            return;
        }
        // Worked example: singers (7,"A") and (9,"B") with tags ("12","Rock") and
        // ("_local_","Mine") give singerNames "7,9", tagNames "12", localTagNames "Mine", and
        // chips A, B, Rock, Mine.
        List<String> titleList = new ArrayList<>();
        this.singerNames = "";
        this.tagNames = "";
        this.localTagNames = "";
        if (selectedSingers == null || selectedSingers.size() <= 0) {
            this.singerNames = "";
        } else {
            for (int i = 0; i < selectedSingers.size(); i++) {
                // The last id gets no trailing comma.
                if (i == selectedSingers.size() - 1) {
                    this.singerNames += selectedSingers.get(i).getId();
                } else {
                    this.singerNames += selectedSingers.get(i).getId() + ",";
                }
                titleList.add(selectedSingers.get(i).getName());
            }
        }
        if (selectedTags == null || selectedTags.size() <= 0) {
            this.tagNames = "";
        } else {
            for (int i2 = 0; i2 < selectedTags.size(); i2++) {
                titleList.add(selectedTags.get(i2).getValue());
                // Local tags contribute their value and other tags their key; a comma is added
                // only when the string is already non-empty.
                if ("_local_".equals(selectedTags.get(i2).getKey())) {
                    if (!TextUtils.isEmpty(this.localTagNames)) {
                        this.localTagNames += ",";
                    }
                    this.localTagNames += selectedTags.get(i2).getValue();
                } else {
                    if (!TextUtils.isEmpty(this.tagNames)) {
                        this.tagNames += ",";
                    }
                    this.tagNames += selectedTags.get(i2).getKey();
                }
            }
        }
        showTags(titleList);
    }

    /**
     * Replaces the chips with one rounded TextView per name, or shows the empty hint when the list
     * is empty.
     */
    private void showTags(List<String> tagList) {
        if (this.tagLayout != null) {
            this.tagLayout.removeAllViews();
        }
        if (tagList.size() <= 0) {
            this.tagLayout.setVisibility(View.GONE);
            this.emptyTagView.setVisibility(View.VISIBLE);
            return;
        }
        this.tagLayout.setVisibility(View.VISIBLE);
        this.emptyTagView.setVisibility(View.GONE);
        int horizontalPadding = DisplayUtils.dpToPx(getActivity(), 10.0f);
        int verticalPadding = DisplayUtils.dpToPx(getActivity(), 5.0f);
        // Sizes are converted to pixels once and the text size is applied in px, so the 11 is
        // density-scaled just like the paddings.
        int textSize = DisplayUtils.dpToPx(getActivity(), 11.0f);
        int textColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        int count = tagList.size();
        for (int i = 0; i < count; i++) {
            TextView tagView = new TextView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.topMargin = DisplayUtils.dpToPx(getActivity(), 2.5f);
            params.bottomMargin = DisplayUtils.dpToPx(getActivity(), 2.5f);
            params.leftMargin = DisplayUtils.dpToPx(getActivity(), 10.0f);
            tagView.setText(tagList.get(i));
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
            tagView.setLayoutParams(params);
            tagView.setClickable(true);
            tagView.setIncludeFontPadding(false);
            tagView.setTextColor(textColor);
            // The name is kept as the view tag; every chip opens the tag editor through
            // tagClickListener, whichever one was tapped.
            tagView.setTag(tagList.get(i));
            tagView.setSingleLine(true);
            tagView.setEllipsize(TextUtils.TruncateAt.END);
            tagView.setOnClickListener(this.tagClickListener);
            tagView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            // Applied after setPadding, since setBackgroundKeepPadding restores the 10/5dp padding
            // afterwards.
            setBackgroundKeepPadding(tagView, createTagBackground());
            this.tagLayout.addView(tagView);
        }
    }

    /**
     * Captures the four paddings, sets the background, then reapplies them, so a drawable that
     * brings its own padding cannot change the chip's spacing.
     */
    private void setBackgroundKeepPadding(View view, Drawable backgroundDrawable) {
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        view.setBackgroundDrawable(backgroundDrawable);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Builds a new GradientDrawable for each chip, so chips do not share drawable state; it has
     * 15dp corners in the skin line color.
     */
    private Drawable createTagBackground() {
        int backgroundColor = getResources().getColor(R.color.skin_line);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius((float) DisplayUtils.dpToPx(getActivity(), 15.0f));
        drawable.setColor(backgroundColor);
        return drawable;
    }

    /**
     * Result of the circle picker: code 1 carries a DynamicCircleItem. Position 1 clears the
     * choice back to the default text, secondary color and circleId 0; any other position takes
     * the circle's title and its id narrowed to int.
     */
    public void onEventMainThread(ResultHolder holder) {
        if (holder.getCode() == 1) {
            DynamicCircleItem item = (DynamicCircleItem) holder.getPayload();
            if (item.getPosition() == 1) {
                this.circleTitle = "";
                this.circleNameView.setText(getString(R.string.cwz));
                this.circleNameView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                this.circleId = 0;
                return;
            }
            this.circleTitle = item.getCircle().getTitle();
            this.circleNameView.setText(this.circleTitle);
            this.circleNameView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            this.circleId = (int) item.getCircle().getId();
        }
    }

    /**
     * Sets the circle directly when a CircleHolder with a circle arrives; an empty holder is
     * ignored.
     */
    public void onEventMainThread(CircleHolder holder) {
        if (holder.getCircle() != null) {
            this.circleTitle = holder.getCircle().getTitle();
            this.circleNameView.setText(this.circleTitle);
            this.circleNameView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            this.circleId = (int) holder.getCircle().getId();
        }
    }

    /**
     * Unregisters before releasing, so no event handler runs against the recycled cover.
     */
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        releaseResources();
    }

    public boolean canSlide() {
        return false;
    }

    public boolean hasMenu() {
        return false;
    }

    /**
     * Field-initialized listener shared by all tag chips; it opens the same tag editor as the tag
     * entry.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable th) {
            }
            openEditTag(v);
        }

        public void openEditTag(View v) {
            Intent intent = new Intent(getActivity(), EditTagFragment.class);
            intent.putExtra("fromUgcMv", fromUgcMv);
            startActivity(intent);
        }
    };

    /**
     * Entry point for the clicks wired in initViews: tracking failures are swallowed, then the
     * click is dispatched by id.
     */
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable th) {
        }
        onClickImplOnReleaseContentFragment(v);
    }
}
