/*
 * Drives a comment input box: the constructor creates the presenter, looks up and wires the views
 * under the given root, then loads any saved draft off the main thread. Each text change
 * re-enables the send buttons, redraws topic and @ spans and is passed on to the subclass hook and
 * the comments panel. The base class reports the panel opening and closing through
 * onInputStateChanged, which switches between a multi-line input with its tool panel and a
 * collapsed single-line bar. Sending builds a CommentContentEntity from the text, the recorded
 * topic hashes, the first image and a bound playlist, and hands it to the presenter, optionally
 * through a SubmitInterceptor. The draft is stored under a key built from the fragment's
 * arguments, read when loading and written again in onDestroyView, and most feature flags are read
 * from and written to the presenter.
 */
package com.zaltatro.android.app.common.comment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.addplaylist.fragment.AbsAPShowSubBaseFragment;
import com.zaltatro.android.app.common.comment.addplaylist.fragment.AddPlaylistMainFragment;
import com.zaltatro.android.app.common.comment.addplaylist.entity.PlaylistItem;
import com.zaltatro.android.app.common.comment.addplaylist.widget.CmtKeyboardInsertPlaylistView;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentKeyboardCache;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.CmtInputAreaBGView;
import com.zaltatro.android.app.common.comment.widget.CommentInputBgRelativeLayout;
import com.zaltatro.android.app.common.comment.widget.CommentTipPopup;
import com.zaltatro.android.app.msgchat.widget.EmoticonsEditText;
import com.zaltatro.android.app.msgchat.widget.EmotionInputFilter;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.diversion.CommentInputController;
import com.zaltatro.android.app.player.comment.emoji.EmojiFaceEntity;
import com.zaltatro.android.app.player.comment.emoji.EmojiHelper;
import com.zaltatro.android.app.player.comment.helper.ImageUploadManager;
import com.zaltatro.android.app.player.comment.helper.SyncStateStore;
import com.zaltatro.android.app.player.comment.topic.TopicPickerFragment;
import com.zaltatro.android.app.player.comment.topic.model.TopicRecord;
import com.zaltatro.android.app.player.comment.views.RichImageLoader;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.app.player.comment.views.UploadEngine;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.topic.event.TopicInputEvent;
import com.zaltatro.android.app.topic.util.TopicTextUtils;
import com.zaltatro.android.common.delegate.AbsKeyboardDelegate;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.gifcomment.search.GifCommentSelectImgEntity;
import com.zaltatro.android.common.gifcomment.search.GifLoader;
import com.zaltatro.android.common.gifcomment.search.RichLayoutView;
import com.zaltatro.android.denpant.PendantCommentGuide;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiczone.util.MZPerCheckableView;
import com.zaltatro.android.netmusic.radio.runner.dialog.ConfirmDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinCheckBoxWithSameColor;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.DynamicItem;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 可弹出键盘并输入的 Delegate
 */
public class CommentKeyboardDelegate extends AbsKeyboardDelegate implements View.OnClickListener,
        CommentInputViewContract.Callback {
    /**
     * Tag for the debug-only log of each text change.
     */
    private static final String logTag = CommentKeyboardDelegate.class.getSimpleName();
    /**
     * Shown only while the input panel is open, as set in onInputStateChanged; tapping it runs
     * onPanelHidden.
     */
    protected View toolbarView;
    protected RelativeLayout bottomLayout;
    /**
     * Primary send button; canSend enables it, and updatePanelVisibility shows it only while the
     * panel is closed and the text is not empty.
     */
    private Button sendButton;
    /**
     * Send button in the bottom bar; on click, handleClick picks the sync type from keyboardMode.
     */
    protected Button secondSendButton;
    /**
     * Looked up only once, in initAvatar on the first open state, so it stays null until the panel
     * has been shown.
     */
    protected CircleImageView avatarView;
    /**
     * The side button reports a trace and calls cancelListener; the at-friend button and the
     * playlist entry open their pages.
     */
    protected View sideButton, atFriendButton, playlistEntryView;
    /**
     * Opens the add-playlist page from above the input, after the login check.
     */
    protected View quickButtonsView;
    protected View mentionView, addPlaylistView;
    protected View stickerView, photoButton, playlistLinkView;
    /** The bottom bar's marks: the tag icon, the limited-free and flag icons, the new-income dot and the quality icon. */
    protected View tagIconView, bottomLimitedFreeIcon, bottomFlagIcon, incomeTagView;
    protected com.zaltatro.android.app.common.comment.widget.StatusImageView qualityView;
    /** The bottom bar whose children a panel hides and restores, and the child (the count) it leaves alone. */
    protected ViewGroup contentLayout;
    protected View indicatorView;
    /**
     * Draws rounded corners only while the panel is open.
     */
    protected CmtInputAreaBGView inputAreaBg;
    /**
     * Its arguments Bundle holds the keys this class reads (cmt_code_generator,
     * request_children_id and others); most reads assume the Bundle is not null.
     */
    protected DelegateFragment fragment;
    private LinearLayout hintLayout;
    /**
     * Shown in place of sideButton when extraVisible is set and the panel is closed.
     */
    private FrameLayout extraContainer = null;
    /**
     * countText is also held as indicatorView; limitText is looked up in panelLayout, not in the
     * bottom bar.
     */
    private StateTextView countText = null, limitText = null;
    /**
     * Checked state is kept per comment id in syncStore; in keyboardMode 1 it chooses the sync
     * type on send.
     */
    private SkinCheckBoxWithSameColor syncCheckBox;
    private TextView hintText, tipText;
    private ImageView iconView = null, atIcon = null, emojiIcon = null, voiceIcon = null;
    private View checkboxContainer;
    /**
     * When true, updatePanelVisibility swaps the visible side button for extraContainer.
     */
    private boolean extraVisible = false;
    /**
     * False while a topic, @ friend or add-playlist page is open; clearInput does nothing then, so
     * the typed text survives until setInputFocusable(true) or setInputEnabled(true) turns it back
     * on.
     */
    protected boolean inputEnabled = true;
    public View panelDivider = null;
    protected View uploadStatusFrame = null;
    protected RichLayoutView imageLayout = null;
    protected ImageView clearImageView = null;
    protected MZPerCheckableView dynamicCheckView = null, playlistCheckView = null;
    protected RelativeLayout panelLayout = null;
    protected ViewGroup rootView;
    protected CommentInputController commentsPanel;
    protected CmtKeyboardInsertPlaylistView playlistInsertView;
    /**
     * When set, a touch or click on the input is dropped unless canProceed returns true.
     */
    private InputGuard inputGuard = null;
    /**
     * When set, every submit waits for the interceptor to call back before the presenter submits.
     */
    protected SubmitInterceptor submitInterceptor = null;
    /**
     * Both listeners are handed to TopicTextUtils on each text change and open the picker pages.
     */
    protected TopicTextUtils.TopicSpanListener topicCallback = null;
    protected TopicTextUtils.AtFriendListener atCallback = null;
    /**
     * Null means the skin color is used, but applySkin overwrites these with skin colors, so
     * values given through the setters last only until the next applySkin.
     */
    private Integer hintColor = null, secondaryHintColor = null;
    protected Integer nameColor;
    private Integer iconColor = null;
    /**
     * Backgrounds for the open and the closed input; null falls back to the drawables from
     * CommentSkinColors.
     */
    private Drawable inputBackground = null, inputBackgroundAlt = null;

    /**
     * Kept in the draft and in each built CommentContentEntity; clearInput resets it to false.
     */
    public void setFromPaste(boolean fromPaste) {
        this.fromPaste = fromPaste;
    }

    /**
     * When true, atIcon is drawn fully opaque even when CommentUtils.isFeatureEnabled is false.
     */
    public void setHighlightAlpha(boolean highlightAlpha) {
        this.highlightAlpha = highlightAlpha;
    }

    /**
     * Watches contentRoot for layout changes; destroyed and nulled in onDestroyView.
     */
    private ViewTreeObserverRegister layoutObserver;
    protected CommentInputContract.Presenter presenter;
    /**
     * When true, setSingleLineMode saves the selection start into cursorPosition, which topic and
     * @ inserts use later.
     */
    protected boolean keepCursor = true;
    protected boolean fromPaste = false;
    private boolean highlightAlpha = false;
    /**
     * Topic hashes the user picked or that a draft restored; attachSubjectHashes sends only topics
     * whose hash is in this list. It is created lazily, kept free of duplicates, and set back to
     * null by clearInput.
     */
    protected ArrayList<String> subjectHashes = null;
    /**
     * When true, applyDefaultText keeps prefixText fixed at the start of the input.
     */
    private boolean defaultTextMode = false;
    /**
     * Assigned in readCachedContent on the io thread and reused by saveDraft, so saveDraft writes
     * under whatever key the last load built.
     */
    protected String cacheKey;
    protected String customHint = null;
    /**
     * Appended last to the input's filters; onPaste arms it just before the pasted text is
     * filtered.
     */
    public EmotionInputFilter pasteFilter;
    /**
     * Forwarded to pasteFilter as its expected code.
     */
    public String prefillText;
    private OnCheckChangeListener checkChangeListener;
    private OnActionClickListener actionListener;
    private OnCancelListener cancelListener;
    /**
     * Created lazily the first time updateSyncCheck runs with the box visible.
     */
    private SyncStateStore syncStore = null;
    /**
     * Marks that initAvatar has already looked up and bound the avatar, so that is done only once.
     */
    protected boolean syncInitialized = false;

    public CommentKeyboardDelegate(Activity activity, ViewGroup root, DelegateFragment fragment) {
        // The fields are set in this order because initViews calls the presenter and reads
        // rootView. The draft load comes last, so the views it fills already exist.
        super(activity);
        this.fragment = fragment;
        presenter = createPresenter();
        this.rootView = root;
        initViews();
        bindListeners();
        loadCommentCacheAsync();
    }

    /**
     * These setters return this for chaining; a null value means the getters fall back to a skin
     * color or drawable.
     */
    public CommentKeyboardDelegate setNameColor(Integer nameColor) {
        this.nameColor = nameColor;
        return this;
    }

    public CommentKeyboardDelegate setHintColor(Integer hintColor) {
        this.hintColor = hintColor;
        return this;
    }

    public CommentKeyboardDelegate setSecondaryHintColor(Integer color) {
        this.secondaryHintColor = color;
        return this;
    }

    public CommentKeyboardDelegate setInputBackground(Drawable background) {
        this.inputBackground = background;
        return this;
    }

    public CommentKeyboardDelegate setInputBackgroundAlt(Drawable background) {
        this.inputBackgroundAlt = background;
        return this;
    }

    public CommentKeyboardDelegate setIconColor(Integer iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    protected void initLayoutObserver() {
        // contentRoot must already be found, which initViews does just before calling this.
        layoutObserver = new ViewTreeObserverRegister();
        layoutObserver.observe(contentRoot, layoutCallback);
    }

    /**
     * Called from the constructor, so a subclass override runs before the subclass's own field
     * initializers.
     */
    protected CommentInputContract.Presenter createPresenter() {
        return new CommentInputPresenter(this);
    }

    @Override
    public void onFragmentResume() {
        // The keyboard is released and the panel dismissed, so the page comes back to a collapsed
        // input.
        CommentInputUtils.releaseInput(inputEditText);
        dismissInputPanel();
    }

    @Override
    public void applyButtonStyle(int sendBtnBg, int sendTextColor) {
        // sendTextColor is passed to getColorStateList as a resource id; both buttons end up with
        // the same color state list, which replaces the text color set on the line before.
        sendButton.setBackgroundResource(sendBtnBg);
        sendButton.setTextColor(sendTextColor);
        ColorStateList colorStateList = rootView.getResources().getColorStateList(sendTextColor);
        sendButton.setTextColor(colorStateList);
        secondSendButton.setBackgroundResource(sendBtnBg);
        secondSendButton.setTextColor(colorStateList);
    }

    public StateTextView getCountText() {
        return countText;
    }

    public LinearLayout getHintLayout() {
        return hintLayout;
    }

    @Override
    public ImageView getIconView() {
        return iconView;
    }

    public ImageView getAtIcon() {
        return atIcon;
    }

    public ImageView getEmojiIcon() {
        return emojiIcon;
    }

    public RichLayoutView getImageLayout() {
        return imageLayout;
    }

    @Override
    protected void initViews() {
        // The steps keep an order. The input must exist before hintDrawable is tinted, contentRoot
        // before the layout observer, and panelLayout (from initPanelViews) before limitText is
        // looked up. applySkin and presenter.init come after all lookups, and
        // onInputStateChanged(false) ends in the collapsed state.
        sendButton = (Button) rootView.findViewById(R.id.n3);
        quickButtonsView = rootView.findViewById(R.id.j_u);
        playlistLinkView = rootView.findViewById(R.id.j_v);
        photoButton = rootView.findViewById(R.id.j_w);
        sideButton = rootView.findViewById(R.id.j_z);
        extraContainer = (FrameLayout) rootView.findViewById(R.id.ja0);
        // Reports the click and lets the owner close the input through cancelListener; nothing
        // happens when no listener is set.
        sideButton.setOnClickListener(new OnSingleClickListener() {

            public void onViewClick(View v) {
                BackgroundServiceUtil.trace(EasyTraceEvent.COMMENT_SIDE_BUTTON_CLICK);
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }

        });
        quickButtonsView.setOnClickListener(new OnSingleClickListener() {

            @Override
            void onViewClick(View v) {
                // A second tap within 400 ms is ignored; a user who is not logged in gets the
                // login prompt and the page is not opened.
                ViewClickUtils.preventDoubleClick(v, 400);
                if (CommentLoginHelper.checkNeedLogin(fragment.getContext(),
                        com.zaltatro.common.R.string.comment_login_before_posting, "")) {
                    return;
                }
                // Opens the page only for playlist modules when the presenter reports a subject
                // hash.
                if (canAddPlaylist()) {
                    openAddPlaylistPage(true);
                }
            }
        });
        inputEditText = (EmoticonsEditText) rootView.findViewById(R.id.vi);
        inputAreaBg = (CmtInputAreaBGView) rootView.findViewById(R.id.fvk);
        toolbarView = rootView.findViewById(R.id.gyx);
        if (toolbarView != null) {
            toolbarView.setOnClickListener(new OnSingleClickListener() {

                @Override
                void onViewClick(View v) {
                    onPanelHidden();
                }
            });
        }
        inputBgLayout = (CommentInputBgRelativeLayout) rootView.findViewById(R.id.awc);
        // The icon shown at the left of an empty collapsed input, tinted with the icon color.
        hintDrawable = inputEditText.getContext().getResources().getDrawable(com.zaltatro.common.R.drawable.icon_input_hint);
        SkinManager2.getInstance();
        hintDrawable.setColorFilter(SkinManager2.getColorFilter(getIconColor()));
        // Starts in the closed look: the secondary hint color, with the icon because the text is
        // empty and no avatar is shown yet.
        setHintTextColor(false, "");
        inputWrapper = rootView.findViewById(R.id.ajd);
        wrapperParams = inputWrapper.getLayoutParams();
        // First child of the activity's content frame; the height read next is taken before
        // layout, so it can still be 0.
        contentRoot = ((FrameLayout) activity.findViewById(android.R.id.content))
                .getChildAt(0);
        contentHeight = contentRoot.getHeight();
        initLayoutObserver();

        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.b42);
        secondSendButton = (Button) rootView.findViewById(R.id.j6);
        countText = (StateTextView) bottomLayout.findViewById(R.id.drn);
        checkboxContainer = bottomLayout.findViewById(R.id.b43);
        syncCheckBox = (SkinCheckBoxWithSameColor) bottomLayout.findViewById(R.id.qa);
        tipText = (TextView) bottomLayout.findViewById(R.id.boz);
        iconView = (ImageView) bottomLayout.findViewById(R.id.az5);
        tagIconView = bottomLayout.findViewById(R.id.cmt_tag_icon);
        bottomLimitedFreeIcon = bottomLayout.findViewById(R.id.cmt_limited_free_icon);
        bottomFlagIcon = bottomLayout.findViewById(R.id.cmt_flag_icon);
        incomeTagView = bottomLayout.findViewById(R.id.cmt_income_tag);
        qualityView = (com.zaltatro.android.app.common.comment.widget.StatusImageView) bottomLayout.findViewById(R.id.cmt_quality_icon);
        // The whole bottom bar is the group the panels work on, and the count text is its
        // indicator.
        contentLayout = bottomLayout;
        indicatorView = countText;

        initUploadViews();
        initPanelViews();
        initEmojiViews();
        limitText = (StateTextView) panelLayout.findViewById(R.id.drm);
        hintLayout = (LinearLayout) bottomLayout.findViewById(R.id.jab);
        if (hintLayout != null) {
            hintText = (TextView) hintLayout.findViewById(R.id.jad);
        }
        applySkin();
        presenter.init();
        super.initViews();
        // An empty listener makes the bar clickable, so taps on its gaps stop at the bar instead
        // of reaching the views behind it.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //点击外层图标隐藏时，避免穿透点击事件
        View commentLayout = rootView.findViewById(R.id.aje);
        if (commentLayout != null)
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        // Applies the collapsed state once all views and the presenter are ready.
        onInputStateChanged(false);
    }

    protected void initUploadViews() {
        uploadStatusFrame = rootView.findViewById(R.id.j_p);
        imageLayout = (RichLayoutView) rootView.findViewById(R.id.j2v);
        clearImageView = (ImageView) rootView.findViewById(R.id.j_r);
        View imageStatusView = rootView.findViewById(R.id.j_q);
        imageLayout.setUploadStatusView(imageStatusView);
        clearImageView.setOnClickListener(new OnSingleClickListener() {

            @Override
            void onViewClick(View v) {
                // The upload is cancelled before the image is cleared. The input goes back to 3
                // lines, because adding an image set it to 2 to make room.
                imageLayout.cancelUpload();
                imageLayout.clear();
                inputLines = 3;
                inputEditText.setMinLines(inputLines);
                inputEditText.setMaxLines(inputLines);
                uploadStatusFrame.setVisibility(View.GONE);
            }
        });
        imageLayout.setImageLoader(new RichImageLoader() {

            @Override
            public void loadUri(ImageView img, Uri uri) {
                // Memory and disk caching are both skipped, so a picked local uri is always
                // decoded again rather than served from a cache.
                com.bumptech.glide.Glide.with(img.getContext()).load(uri)
                        .skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(img);
            }

            @Override
            public void loadGif(ImageView img, GifCommentSelectImgEntity gif) {
                // The preview url is used when present, else the full gif url.
                GifLoader.loadGif(
                        com.bumptech.glide.Glide.with(fragment.getContext()),
                        img.getContext(),
                        img,
                        !TextUtils.isEmpty(gif.getPreviewUrl())
                                ? gif.getPreviewUrl()
                                : gif.getUrl(), true);
            }

            @Override
            public void loadEmoji(ImageView imageLayout, EmojiFaceEntity entity) {
                GifLoader.loadImage(
                        com.bumptech.glide.Glide.with(fragment.getContext()),
                        entity.getPathToShow(), imageLayout, false);
            }
        });
        imageLayout.setUploadEngine(new UploadEngine() {

            @Override
            public void upload(Uri originPic,
                               UploadEngine.UploadCallback callback) {
                // Uploads and cancels both go to the ImageUploadManager singleton, keyed by the
                // original uri.
                ImageUploadManager.getInstance()
                        .upload(originPic,
                                callback);
            }

            @Override
            public void cancel(Uri originPic) {
                ImageUploadManager.getInstance().cancel(originPic);
            }

            @Override
            public void markUploaded(Uri originPic,
                                     String reason) {

            }

            @Override
            public void onImageSaved(Uri originPic,
                                     String copyToAlbum,
                                     int orientation, int rotate) {

            }
        });
        imageLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            void onViewClick(View v) {
                imageLayout.onImageClick();
            }
        });

        imageLayout.setProgressListener(new UploadEngine.UploadCallback() {

            @Override
            public void onUploadSuccess(Uri originPic,
                                        String critical, String file, int method,
                                        int status) {
                // A finished upload counts as content, so the send buttons are re-evaluated even
                // when the text is empty.
                refreshSendState();
            }

            @Override
            public void onUploadFailed(Uri originPic,
                                       int errorCode) {
            }

            @Override
            public void onUploadStart(Uri originPic,
                                      String uploadPic) {

            }
        });

        playlistInsertView = (CmtKeyboardInsertPlaylistView) rootView.findViewById(R.id.j_t);
        // Deleting the inserted playlist through its dialog also dismisses the input panel.
        playlistInsertView.setOnDeleteDialogCallback(new CmtKeyboardInsertPlaylistView.OnDeleteDialogCallback() {
            @Override
            public void onDelete() {
                dismissInputPanel();
            }
        });
    }

    public RelativeLayout getPanelLayout() {
        return panelLayout;
    }

    /** The emoji and picture panels under the input; a delegate that has them builds them here. */
    protected void initEmojiViews() {
    }

    protected void initPanelViews() {
        // The at, emoji and voice icons and the action buttons are found inside panelLayout; the
        // playlist entry is found in the whole root.
        panelLayout = (RelativeLayout) rootView.findViewById(R.id.ja1);
        panelDivider = rootView.findViewById(R.id.ja2);
        atIcon = (ImageView) panelLayout.findViewById(R.id.hue);
        emojiIcon = (ImageView) panelLayout.findViewById(R.id.ja3);
        voiceIcon = (ImageView) panelLayout.findViewById(R.id.huf);
        atFriendButton = panelLayout.findViewById(R.id.ja7);
        mentionView = panelLayout.findViewById(R.id.ja8);
        addPlaylistView = panelLayout.findViewById(R.id.ja9);
        stickerView = panelLayout.findViewById(R.id.ja_);
        playlistEntryView = rootView.findViewById(R.id.ja6);
        playlistEntryView.setOnClickListener(new OnSingleClickListener() {

            @Override
            void onViewClick(View v) {
                // The owner decides what the entry does; without a listener the tap does nothing.
                if (actionListener != null) {
                    actionListener.onActionClick(v);
                }
            }
        });
        atFriendButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            void onViewClick(View v) {
                openAtFriendList();
            }
        });
        addPlaylistView.setOnClickListener(new OnSingleClickListener() {
            @Override
            void onViewClick(View v) {
                openAddPlaylistPage(false);
            }
        });
    }

    private void openAtFriendList() {
        // Disables clearing so the text survives while the friend list covers the input. The red
        // dot is cleared, and both the event and the page's bundle carry this delegate's hashCode
        // as the source.
        setInputEnabled(false);
        SettingPreferences.getInstance().setCommentAtUserRedDot(false);
        EventBus.getDefault().post(new TopicInputEvent(hashCode()));
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_my_friend", false);
        bundle.putInt("load_type", 0);
        bundle.putInt("source_from", hashCode());
        FragmentLauncher.startFragment(AtFollowListFragment.class, bundle);
    }

    private void openAddPlaylistPage(boolean isEntryAboveInput) {
        // From the quick button above the input (true) the input stays enabled and no event is
        // posted; from the panel entry below (false) both happen, as for the other pickers.
        if (!isEntryAboveInput) {
            setInputEnabled(false);
            EventBus.getDefault().post(new TopicInputEvent(hashCode()));
        }
        boolean shouldShowDot = false;
        SettingPreferences.getInstance().setCommentAddPlaylistDot(shouldShowDot);
        String commentCode = fragment.getArguments().getString("cmt_code_generator");
        if (CommentUtils.isTypeOneModule(commentCode)) {
            StatisticsReporter.onEvent(new EasyTraceTask(fragment.getContext(), EasyTraceKeys.ADD_PLAYLIST_ENTRY_TYPE_ONE)
                    .setSvar1(isEntryAboveInput ? "" : "输入框下入口"));
        } else if (CommentUtils.isTypeTwoModule(commentCode)) {
            StatisticsReporter.onEvent(new EasyTraceTask(fragment.getContext(), EasyTraceKeys.ADD_PLAYLIST_ENTRY_TYPE_TWO)
                    .setSvar1(isEntryAboveInput ? "" : "输入框下入口"));
            // For type-two modules the current folder is preselected in static sets of
            // AbsAPShowSubBaseFragment, which every page reading them shares.
            String folderId = fragment.getArguments().getString("request_children_id");
            if (!TextUtils.isEmpty(folderId)) {
                AbsAPShowSubBaseFragment.selectedPlaylistNames.add(folderId);
                AbsAPShowSubBaseFragment.selectedPlaylistIds.add(GlobalIdUtils.parseFourthInt(folderId));
            }
        }
        Bundle enterBundle = new Bundle();
        enterBundle.putInt("source_from", hashCode());
        // The page gets this delegate's hashCode as source_from.
        FragmentLauncher.startFragment(AddPlaylistMainFragment.class, enterBundle);
    }

    private void bindListeners() {
        sendButton.setOnClickListener(this);
        secondSendButton.setOnClickListener(this);
        checkboxContainer.setOnClickListener(this);
        inputEditText.setSelectAllOnFocus(false);
        // Errors from DataCollector are swallowed so they never block the touch. On ACTION_UP the
        // input-box click is reported only while the panel is closed. A guard that refuses
        // consumes the touch, so the input gets no focus or keyboard; otherwise the onInputTouched
        // hook runs and the input handles the touch as usual.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v,
                                   MotionEvent event) {
                try {
                    DataCollector.getInstance().onTouch(v, event);
                } catch (Throwable ignored) {
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!isInputPanelShown2()) {
                        reportAtStat();
                    }

                    if (inputGuard != null) {
                        if (!inputGuard.canProceed()) {
                            //abort input
                            return true;
                        }
                    }
                    onInputTouched();
                }
                return false;
            }
        });

        inputEditText.setOnClickListener(new OnSingleClickListener() {

            @Override
            void onViewClick(View v) {
                if (inputGuard != null) {
                    if (!inputGuard.canProceed()) {
                        //abort input
                        return;
                    }
                }
            }
        });
        // Run by TopicTextUtils when a topic trigger is typed: the input is disabled and the topic
        // picker opens with request code 1, carrying this delegate's hashCode.
        topicCallback = new TopicTextUtils.TopicSpanListener() {
            @Override
            public void onTopicTriggered() {
                setInputEnabled(false);
                EventBus.getDefault().post(new TopicInputEvent(CommentKeyboardDelegate.this.hashCode()));
                Bundle bundle = new Bundle();
                bundle.putInt("source_from", CommentKeyboardDelegate.this.hashCode());
                TopicPickerFragment
                        .startTopicPicker(getFragment(), bundle, 1);
            }
        };
        atCallback = new TopicTextUtils.AtFriendListener() {
            @Override
            public void onAtTriggered() {
                openAtFriendList();
            }
        };

        ((EmoticonsEditText) inputEditText)
                .setOnTextChangedInterface(new EmoticonsEditText.OnTextChangedInterface() {

                    // Runs on every change, in this order: the send buttons follow canSend, the
                    // limit text is updated, topic spans are redrawn only when topics and send are
                    // enabled, @ spans only when sync is enabled, then the subclass hook and the
                    // comments panel are told.
                    @Override
                    public void onTextChanged(CharSequence s,
                                              int start,
                                              int before,
                                              int count) {
                        String str = s.toString();
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug(logTag, "onTextChanged str = "
                                    + str
                                    + ",start=" + start
                                    + ",before=" + before
                                    + ",count=" + count);
                        }
                        sendButton.setEnabled(canSend(str));
                        secondSendButton.setEnabled(canSend(str));
                        updateLimitText(str, true);
                        if (presenter.isTopicEnabled() && presenter.isSendEnabled()) {
                            TopicTextUtils.handleTopicInput(inputEditText,
                                    s, start, before, count, getNameColor(), topicCallback);
                        }

                        if (isSyncEnabled()) {
                            TopicTextUtils.handleAtInput(inputEditText,
                                    s, start, before, count, getNameColor(), atCallback);
                        }

                        CommentKeyboardDelegate.this.onTextChanged(s, start, before, count);
                        if (commentsPanel != null) {
                            commentsPanel.onTextChanged(s, start, before, count);
                        }
                    }
                });
        // Filters are installed after the text listener, once the input has been found.
        setupInputFilters();
    }

    /**
     * Appends the paste filter to the input's existing filters.
     */
    protected void setupInputFilters() {
        // The existing filters are copied and the paste filter is put in the last slot, so filters
        // already on the input keep working. For example 2 existing filters give an array of 3
        // with pasteFilter at index 2; a call on a second occasion appends another one.
        InputFilter[] existing = inputEditText.getFilters();
        InputFilter[] updated;
        if (existing != null) {
            int prevLen = existing.length;
            updated = new InputFilter[prevLen + 1];
            for (int i = 0; i < prevLen; ++i) {
                updated[i] = existing[i];
            }
        } else {
            updated = new InputFilter[1];
        }
        pasteFilter = new EmotionInputFilter();
        updated[updated.length - 1] = pasteFilter;
        inputEditText.setFilters(updated);

        ((EmoticonsEditText) inputEditText).setOnTextContextMenuPasteCallBack(new EmoticonsEditText.OnPasteCallBack() {
            @Override
            public void onPaste() {
                // Armed on the context-menu paste, before the pasted text runs through the
                // filters.
                pasteFilter.arm();
            }
        });
    }

    public void setPrefillText(String prefillText) {
        this.prefillText = prefillText;
        // pasteFilter is non-null once setupInputFilters has run in the constructor; before that
        // only the field is stored.
        if (pasteFilter != null) {
            pasteFilter.setExpectedCode(prefillText);
        }
    }

    /** The input shows again (its page came back): its hint and its send buttons follow what it holds. */
    public void refresh() {
        refreshDefaultHint();
        refreshSendState();
    }

    protected void refreshSendState() {
        // Reads the live text, so an image alone can enable sending.
        if (inputEditText != null) {
            String inputText = inputEditText.getEditableText().toString();
            sendButton.setEnabled(canSend(inputText));
            secondSendButton.setEnabled(canSend(inputText));
        }
    }

    private boolean canSend(String inputText) {
        // Empty text can still be sent when the image layout has content; any non-empty text, even
        // a single space, enables sending. For example, "" with no image gives false, "" with an
        // image gives true, and "a" gives true.
        if (TextUtils.isEmpty(inputText)) {
            if (imageLayout == null || !imageLayout.hasContent()) {
                return false;
            }
        }
        return true;
    }

    public void setInputFocusable(boolean focusable) {
        // Turning focus on also re-enables input, so clearInput works again; turning it off leaves
        // inputEnabled as it is.
        if (focusable) {
            setInputEnabled(true);
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
        } else {
            inputEditText.setFocusable(false);
            inputEditText.setFocusableInTouchMode(false);
        }
    }

    public void applyDefaultText() {
        // prefixText comes from setDefaultText2; nothing happens while it is empty.
        if (!TextUtils.isEmpty(prefixText)) {
            Editable editable = inputEditText.getText();
            // The prefix is put before the current text and recorded as a subject hash by its own
            // text. The key listener swallows delete while the cursor is inside or at the end of
            // the prefix. For example, with the 5-character prefix "#abc#", delete at cursor 5 is
            // blocked and at cursor 6 it removes the sixth character.
            if (defaultTextMode) {
                addSubjectHash(prefixText.toString());
                String content = prefixText + (editable != null ? editable.toString() : "");
                inputEditText.setText(content);
                ((EmoticonsEditText) inputEditText).setDefaultText(prefixText.toString());
                inputEditText.setSelection(content.length());
                inputEditText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DEL && inputEditText.getSelectionEnd() <= prefixText.toString().length()) {
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                // Every occurrence of the prefix is removed from the text, the stored default text
                // is cleared, and the key listener is replaced by one that lets every key through.
                String content = editable != null ? editable.toString() : "";
                content = content.replace(prefixText.toString(), "");
                inputEditText.setText(content);
                ((EmoticonsEditText) inputEditText).setDefaultText("");
                inputEditText.setSelection(inputEditText.getText().length());
                inputEditText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        return false;
                    }
                });
            }
        }
    }

    /** Puts text in the input, the cursor after it. */
    public void setInputText(String text) {
        if (inputEditText == null) {
            return;
        }
        // A null text gives an empty input; cursorPosition is moved to the end too, so later topic
        // or @ inserts go at the end.
        inputEditText.setText(text == null ? "" : text);
        cursorPosition = inputEditText.getText().length();
        inputEditText.setSelection(cursorPosition);
    }

    /** The comment the input replies under changed: its draft is the one loaded. */
    public void setChildrenId(String childrenId) {
        // The argument is updated so buildCacheKey picks up the new id. The reload then applies
        // that id's draft if one exists; with no draft the current text stays.
        if (fragment.getArguments() != null
                && !TextUtils.equals(childrenId, fragment.getArguments().getString("request_children_id"))) {
            fragment.getArguments().putString("request_children_id", childrenId);
        }
        loadCommentCacheAsync();
    }

    public void setDefaultTextMode(boolean defaultTextMode) {
        this.defaultTextMode = defaultTextMode;
    }

    public void setDefaultText2(CharSequence text) {
        // Empty text is ignored, and the previous prefix stays.
        if (!TextUtils.isEmpty(text)) {
            prefixText = text;
        }
    }

    private void setHintTextColor(boolean isOriginShow, String content) {
        // Open: the primary hint color and no icon. Closed: the faded color, and the hint icon
        // only when the text is empty and no avatar is visible.
        if (isOriginShow) {
            inputEditText.setHintTextColor(getHintColor());
            inputEditText.setCompoundDrawables(null, null,
                    null, null);
        } else {
            inputEditText.setHintTextColor(getSecondaryHintColor());
            if (TextUtils.isEmpty(content) && !hasAvatarVisible()) {
                inputEditText.setCompoundDrawablesWithIntrinsicBounds(hintDrawable, null,
                        null, null);
                inputEditText.setCompoundDrawablePadding(DisplayUtil.dpToPx(inputEditText.getContext(), 2.5f));
            } else {
                inputEditText.setCompoundDrawables(null, null,
                        null, null);
            }
        }
    }

    protected int getHintColor() {
        return hintColor == null ? SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT) : hintColor;
    }

    protected int getSecondaryHintColor() {
        // Without a set color the skin's secondary text color is used at 60 percent alpha.
        return secondaryHintColor == null
                ? SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), 0.6f)
                : secondaryHintColor;
    }

    public Integer getIconColor() {
        return iconColor == null ? SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET) : iconColor;
    }

    protected int getNameColor() {
        return nameColor == null ? SkinManager2.getInstance().getColor(SkinColorType.COMMENT_NAME) : nameColor;
    }

    @Override
    public void onDestroyView() {
        saveDraft();
        activity = null;
        if (layoutObserver != null) {
            layoutObserver.destroy();
            layoutObserver = null;
        }
        if (getImageLayout() != null) {
            getImageLayout().clear();
        }
        dismissSyncTip();
    }

    public String buildCacheKey() {
        // The comment id is taken from request_children_id, then replaced by key_album_audio_id
        // when that is above 0, then by the current_comment's id and, for a DynamicEntity, its
        // chash.
        String commentId = fragment.getArguments().getString("request_children_id");
        String commentType;
        if (!TextUtils.isEmpty(commentId)) {
            commentType = "";
        } else {
            commentId = null;
            commentType = "";
        }
        long albumAudioId = fragment.getArguments().getLong("key_album_audio_id");
        if (albumAudioId > 0) {
            commentId = String.valueOf(albumAudioId);
            commentType = "";
        }
        //动态评论类型特殊处理
        CommentEntity ce = fragment.getArguments().getParcelable("current_comment");
        if (ce != null) {
            commentId = ce.id;
            if (!TextUtils.isEmpty(ce.id)) {
                commentId = ce.id;
                commentType = "";
            }

            if (ce instanceof DynamicEntity) {
                DynamicEntity de = (DynamicEntity) ce;
                if (!TextUtils.isEmpty(de.chash)) {
                    commentId = de.chash;
                    commentType = "";
                }
            }
        }
        // request_comment_id is preferred as the key's id; when it and the next lookup are empty,
        // the comment id found above is used with its type.
        String tidStr = fragment.getArguments().getString("request_comment_id");
        String keyType = "comment_tid";
        if (TextUtils.isEmpty(tidStr)) {
            tidStr = fragment.getArguments().getString("");
            if (TextUtils.isEmpty(tidStr)) {
                tidStr = commentId;
                keyType = commentType;
            }
        }
        // A topic keyword overrides the id. With topic_keyWord "k" the key is built from the
        // fragment's simple name plus "_topic_keyword", "k" and request_hash, whatever ids were
        // found.
        String topicKeyword = fragment.getArguments().getString("topic_keyWord");
        if (!TextUtils.isEmpty(topicKeyword)) {
            keyType = "topic_keyword";
        } else {
            topicKeyword = tidStr;
        }
        String requestHash = fragment.getArguments().getString("request_hash");
        return CommentKeyboardCache.getInstance().buildCacheKey(fragment.getClass().getSimpleName() + "_" + keyType, topicKeyword, requestHash);
    }

    public void loadCommentCacheAsync() {
        // The cache is read on an io thread, which also sets cacheKey. A missing draft is filtered
        // out on the main thread, so only a real draft reaches applyDraft; errors are only
        // printed.
        rx.Observable.just((Object) null)
            .subscribeOn(Schedulers.io())
            .map(new rx.functions.Func1() {
                @Override
                public Object call(Object o) {
                    return readCachedContent();
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .filter(new rx.functions.Func1() {
                @Override
                public Object call(Object o) {
                    return o != null;
                }
            })
            .subscribe(new rx.functions.Action1() {
                @Override
                public void call(Object o) {
                    applyDraft((CommentContentEntity) o);
                }
            }, new rx.functions.Action1() {
                @Override
                public void call(Object o) {
                    ((Throwable) o).printStackTrace();
                }
            });
    }

    public CommentContentEntity readCachedContent() {
        // Side effect: this key is the one saveDraft will write under later.
        cacheKey = buildCacheKey();
        return CommentKeyboardCache.getInstance().getContent(cacheKey);
    }

    public void applyDraft(CommentContentEntity contentEntity) {
        // The paste flag, the @ list and the topic hashes are restored even when the text is
        // empty. Only non-empty text is parsed into emoji spans; it sets the cursor to the raw
        // text's length, shows the send button and drops the hint icon.
        if (contentEntity != null && inputEditText != null) {
            setFromPaste(contentEntity.isFromPaste());
            TopicTextUtils.restoreAtList(contentEntity.getAtlist());
            if (CollectionUtils.isNotEmpty(contentEntity.getSubject_hash())) {
                for (CommentContentEntity.SubjectHashBean hashBean : contentEntity.getSubject_hash()) {
                    addSubjectHash(hashBean.getHash());
                }
            }
            String inputStr = contentEntity.getContent();
            if (!TextUtils.isEmpty(inputStr)) {
                inputEditText.setText(EmojiHelper.parse(inputEditText.getContext(), inputEditText, inputStr));
                cursorPosition = inputStr.length();
                PlayerUtils.setVisibility(true, sendButton);
                inputEditText.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    public void saveDraft() {
        // Nothing is saved in detail mode or without fragment arguments. The entity is rebuilt
        // from the current text, image and playlist, and stored under the key of the last load.
        if (commentsPanel != null && commentsPanel.getDetailMode()) return;
        if (fragment != null && fragment.getArguments() != null) {
            CommentContentEntity contentEntity = buildContentEntity();
            contentEntity.setContent(inputEditText.getText().toString(), contentEntity.isFromPaste());
            contentEntity.setCacheKey(cacheKey);
            CommentKeyboardCache.getInstance().saveContent(cacheKey, contentEntity);
        }
    }

    private void setMultiLineMode() {
        // Removes vertical centering (rule value 0), sets the height to wrap content (-2) with a 3
        // dp top margin, and restores the cursor clamped to the text. For example, a saved cursor
        // of 10 in a 4-character text is set to 4.
        if (DebugLog.isDebug)
            DebugLog.logInfo("CommentKeyBoardDelegate", "inputEdMoreLine: ");
        if (inputEditText == null)
            return;
        inputEditText.setSingleLine(false);
        inputEditText.setMinLines(inputLines);
        inputEditText.setMaxLines(inputLines);
        RelativeLayout.LayoutParams inputLp = (RelativeLayout.LayoutParams) inputEditText.getLayoutParams();
        inputLp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        inputLp.height = -2;
        inputLp.topMargin = DisplayUtils.dip2px(getContext(), 3.0f);
        inputEditText.setSelection(inputEditText.getText().length() > cursorPosition ? cursorPosition : inputEditText.getText().length());
        inputEditText.setCursorVisible(true);
        inputEditText.setGravity(Gravity.TOP | Gravity.LEFT);
        if (presenter.shouldUpdateHint())
            updateHint();
        inputEditText.requestLayout();
    }

    protected void setSingleLineMode() {
        // The selection is saved before setSingleLine runs, and the height is the input-area
        // dimension minus 12 px. An empty input ellipsizes its hint at the end; a non-empty one
        // hides its cursor and drops the ellipsis.
        if (DebugLog.isDebug)
            DebugLog.logInfo("CommentKeyBoardDelegate", "inputEdOneLine: ");
        if (inputEditText == null)
            return;
        RelativeLayout.LayoutParams inputLp = (RelativeLayout.LayoutParams) inputEditText.getLayoutParams();
        inputLp.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);
        inputEditText.setMinLines(1);
        inputEditText.setMaxLines(1);
        if (keepCursor)
            cursorPosition = inputEditText.getSelectionStart();
        inputEditText.setSingleLine(true);
        inputLp.height = activity.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_chat_msg_input_area_height) - 12;
        inputLp.topMargin = 0;
        if (TextUtils.isEmpty(inputEditText.getText())) {
            inputEditText.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            inputEditText.setCursorVisible(false);
            inputEditText.setEllipsize(null);
        }
        inputEditText.setGravity(Gravity.CENTER_VERTICAL);
        if (presenter.shouldUpdateHint())
            updateHint();
        inputEditText.requestLayout();
    }

    protected String getDefaultHint() {
        // For comment type 4 with a prefix, the hint is a resource string followed by the prefix;
        // otherwise a fixed text.
        if (!TextUtils.isEmpty(prefixText) && presenter.getCommentType() == 4) {
            return inputEditText.getResources().getString(R.string.bfv) + prefixText;
        }
        return "期待您的神评论";
    }

    public void setCustomHint(String customHint) {
        this.customHint = customHint;
    }

    public void updateHint() {
        // Picks the first case that applies: type 4 with a prefix; keyboardMode 1, which uses the
        // reply target's hint; a custom hint in special modules; else the empty hint while open
        // and the default hint while closed.
        if (inputEditText == null) {
            return;
        }
        if (!TextUtils.isEmpty(prefixText) && presenter.getCommentType() == 4) {
            inputEditText.setHint(
                    inputEditText.getResources().getString(R.string.bfv) + prefixText);
        } else if (keyboardMode == 1) {
            refreshDefaultHint();
        } else {
            String commentCode = fragment != null && fragment.getArguments() != null ? fragment.getArguments().getString("cmt_code_generator") : null;
            if (!TextUtils.isEmpty(customHint) && CommentUtils.isSpecialModule(commentCode)) {
                inputEditText.setHint(customHint);
            } else {
                inputEditText.setHint(isInputPanelShown2() ? getEmptyHint() : getDefaultHint());
            }
        }
    }

    @Override
    protected void onInputStateChanged(boolean isInputPanelShown) {
        // The avatar is set up first, because updateAvatar needs the view that initAvatar finds.
        String inputText = inputEditText.getText().toString();
        initAvatar();
        updateAvatar(UserPrefs.isLogin(), isInputPanelShown, false);
        if (inputAreaBg != null) {
            inputAreaBg.setShowRoundCorner(isInputPanelShown);
        }
        PlayerUtils.setVisibility(isInputPanelShown, toolbarView);
        // Opening: the background switches and, with topics enabled, the input becomes multi-line.
        // showTextHint opens the panels for modes 1, 4 and 5, and the saved sync state is
        // restored. An empty type-4 input gets its fixed prefix.
        if (isInputPanelShown) {
            inputBgLayout.setBackgroundDrawable(getInputBackgroundDrawable());
            if (presenter.isTopicEnabled()) {
                // 输入态默认多行
                setMultiLineMode();
            }
            // 面板显示
            showTextHint(inputText, true);
            updateSyncCheck(true);
            if (TextUtils.isEmpty(inputText) && presenter.getCommentType() == 4) {
                setDefaultTextMode(true);
                applyDefaultText();
            }
        } else {
            // Closing: the sync state is saved before anything is hidden. An empty input is fully
            // cleared, which also drops topic hashes and resets the presenter, and with topics
            // enabled it becomes single-line.
            updateSyncCheck(false);
            inputBgLayout.setBackgroundDrawable(getInputBackgroundAltDrawable());
            inputEditText.setMinHeight(activity.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_chat_msg_input_area_height) - 12);
            inputEditText.setGravity(Gravity.CENTER_VERTICAL);
            if (TextUtils.isEmpty(inputText)) {
                clearInput();
            }
            inputEditText.requestLayout();
            if (presenter.isTopicEnabled()) {
                // 默认单行
                setSingleLineMode();
            }
            // 面板消失
            showTextHint(inputText, false);
        }
        // Hint color and icon come last, once the avatar's visibility is final.
        setHintTextColor(isInputPanelShown, inputText);
        if (commentsPanel != null) {
            commentsPanel.onInputFocusChanged(isInputPanelShown);
        }
    }

    private void updateSyncCheck(boolean isInputPanelShown) {
        // Only a visible box is tracked. Opening can only check it, when the current comment's id
        // was saved as checked, and never unchecks it; closing saves its state under that id.
        if (syncCheckBox != null && syncCheckBox.getVisibility() == View.VISIBLE) {
            if (syncStore == null) {
                syncStore = new SyncStateStore();
            }
            if (isInputPanelShown) {
                if (presenter != null) {
                    CommentEntity saved = presenter.getCurrentEntity();
                    if (saved != null && syncStore.isSyncChecked(saved.id)) {
                        syncCheckBox.setChecked(true);
                    }
                }
            } else {
                if (presenter != null) {
                    CommentEntity saved = presenter.getCurrentEntity();
                    if (saved != null) {
                        syncStore.saveSyncChecked(saved.id, syncCheckBox.isChecked());
                    }
                }
            }
        }
    }

    protected Drawable getInputBackgroundDrawable() {
        return inputBackground == null ? CommentSkinColors.createInputBoxDrawable(inputBgLayout.getContext()) : inputBackground;
    }

    protected Drawable getInputBackgroundAltDrawable() {
        return inputBackgroundAlt == null ? CommentSkinColors.createInputBoxDrawableDeprecated(inputBgLayout.getContext()) : inputBackgroundAlt;
    }

    public void handleClick(View v) {
        // Ids as found in initViews: n3 is sendButton, j6 secondSendButton, j_o the avatar, b43
        // the checkbox container.
        switch (v.getId()) {
            case R.id.n3:
                reportTopicStat();
                submitComment(0);
                break;
            case R.id.j6:
                reportTopicStat();
                // In mode 1 the sync type is 1 when the box is checked and 2 when not; modes 4 and
                // 5 send with 0; in any other mode this button sends nothing.
                if (keyboardMode == 1) {
                    submitComment(!syncCheckBox.isChecked() ? 2 : 1);
                } else if (keyboardMode == 4) {
                    submitComment(0);
                } else if (5 == keyboardMode) {
                    submitComment(0);
                }
                break;
            case R.id.j_o:
                reportAddPlaylistStat();
                NavigationUtils.openUserCenter(FragmentLauncher.getCurrentFragment(), null);
                break;
            case R.id.b43:
                // The container toggles the box only in mode 1 and tells the listener the new
                // state.
                if (keyboardMode == 1) {
                    boolean checked = syncCheckBox.isChecked();
                    syncCheckBox.setChecked(!checked);
                    if (checkChangeListener != null) {
                        checkChangeListener.onCheckChanged(!checked);
                    }
                }
                break;
            default:
                break;
        }
    }

    protected void submitComment(final int syncType) {
        // The entity is built only when the interceptor calls back, so it holds the input as it is
        // then; an interceptor that never calls back stops the submit.
        if (submitInterceptor != null) {
            submitInterceptor.onSubmit(new DataCallback2() {
                @Override
                public void onCallback(Object o) {
                    presenter.submit(buildContentEntity(), syncType);
                }
            });
        } else {
            presenter.submit(buildContentEntity(), syncType);
        }
    }

    public void attachSubjectHashes(CommentContentEntity commentContentEntity, String content) {
        // Each topic name is lowercased, hashed with MD5 and the hex lowercased again; only topics
        // whose hash is in subjectHashes are attached. For example, the name "Abc" is checked by
        // the MD5 of "abc", and a topic typed by hand with no recorded hash is not sent as a
        // topic.
        if (commentContentEntity != null && !TextUtils.isEmpty(content)) {
            ArrayList<TopicTextUtils.TopicItem> items = TopicTextUtils.parseTopics(content);
            if (CollectionUtils.isNotEmpty(items)) {
                Md5Utils md5 = new Md5Utils();
                for (TopicTextUtils.TopicItem item : items) {
                    String hash = md5.toMd5(item.getName().toLowerCase()).toLowerCase();
                    if (subjectHashes != null && subjectHashes.contains(hash)) {
                        CommentContentEntity.SubjectHashBean hashBean = new CommentContentEntity.SubjectHashBean();
                        hashBean.setName(item.getName());
                        hashBean.setHash(hash);
                        commentContentEntity.addSubjectHashBean(hashBean);
                    }
                }
            }
        }
    }

    public CommentContentEntity buildContentEntity() {
        // Only the first image (index 0) is attached. A playlist is attached only when
        // canAddPlaylist holds and one is bound.
        String content = inputEditText.getEditableText().toString();
        CommentContentEntity commentContentEntity = new CommentContentEntity(content);
        commentContentEntity.setFromPaste(fromPaste);
        attachSubjectHashes(commentContentEntity, content);
        if (hasImageAttachment()) {
            CommentContentEntity.ImagesBean imagesBean = imageLayout.getImageBean(0);
            if (imagesBean != null) {
                commentContentEntity.getImages().add(imagesBean);
            }
        }
        if (canAddPlaylist()) {
            CommentContentEntity.Playlist playlist = playlistInsertView.toCommentPlaylist();
            if (playlist != null) {
                commentContentEntity.setPlaylist(playlist);
            }
        }
        return commentContentEntity;
    }

    @Override
    public void applySkin() {
        inputEditText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        SkinManager2.getInstance();
        hintDrawable.setColorFilter(SkinManager2.getColorFilter(getIconColor()));

        nameColor = SkinManager2.getInstance().getColor(SkinColorType.COMMENT_NAME);
        hintColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        secondaryHintColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT);
        inputEditText.setHintTextColor(secondaryHintColor);
        if (!TextUtils.isEmpty(inputEditText.getText().toString()) && presenter.isTopicEnabled() && presenter.isSendEnabled()) {
            SpannableStringBuilder builder = TopicTextUtils.buildTopicSpan(inputEditText.getText().toString(), getNameColor());
            if (builder != null) {
                TopicTextUtils.applyAtSpan(builder, getNameColor());
                // clearInput runs before the text is set again, so the topic hashes and presenter
                // state are reset too; while input is disabled it does nothing and the new text
                // simply replaces the old.
                clearInput();
                inputEditText.setText(builder);
            }
        }
        if (iconView != null) {
            iconView.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET));
        }
    }

    protected void reportKeyboardSend() {
        // Logs the INPUT_AVATAR_SHOW key; updateAvatar calls it when send is true and the user is
        // logged in.
        StatisticsReporter.onEvent(new EasyTraceTask(EasyTraceKeys.INPUT_AVATAR_SHOW)
            .setSvar1("").setFo(getStatFo()));
    }

    protected void reportAddPlaylistStat() {
        StatisticsReporter.onEvent(new EasyTraceTask(EasyTraceKeys.INPUT_AVATAR_CLICK)
            .setSvar1("").setFo(getStatFo()));
    }

    protected void reportAtStat() {
        StatisticsReporter.onEvent(new EasyTraceTask(EasyTraceKeys.INPUT_BOX_CLICK)
            .setSvar1("").setFo(getStatFo()));
    }

    protected void reportTopicStat() {
        StatisticsReporter.onEvent(new EasyTraceTask(EasyTraceKeys.INPUT_SEND_CLICK)
            .setSvar1("").setFo(getStatFo()));
    }

    protected String getStatFo() {
        // Returns an empty value when there is no presenter.
        String fo = "";
        CommentInputContract.Presenter presenter = this.presenter;
        if (presenter == null) {
            return "";
        }
        switch (presenter.getCommentType()) {
            case 3:
                fo = "";
                break;
            case 4:
                fo = "";
                break;
            case 5:
                fo = "";
                break;
            case 6:
                fo = "";
                break;
        }
        return fo;
    }

    protected boolean isInputPanelShown() {
        return isInputPanelShown2();
    }

    protected void initAvatar() {
        // Runs only once the panel is really open. The avatar is found, bound to the click handler
        // and shown for a logged-in user.
        if (isInputPanelShown() && !syncInitialized) {
            avatarView = (CircleImageView) rootView.findViewById(R.id.j_o);
            avatarView.setOnClickListener(this);
            updateAvatar(UserPrefs.isLogin(), false, true);
            syncInitialized = true;
        }
    }

    protected void updateAvatar(boolean login, boolean isInputPanelShown, boolean send) {
        // Does nothing unless the panel is really open. The open argument hides the avatar; the
        // closed argument shows it only for a logged-in user, then sets the input's minimum height
        // to 32 dp and refreshes the panels and action buttons.
        if (!isInputPanelShown()) return;
        if (isInputPanelShown) {
            avatarView.setVisibility(View.GONE);
        } else {
            if (login) {
                if (send) {
                    reportKeyboardSend();
                }
                avatarView.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(avatarView.getContext()).load(UserPrefs.getAvatarUrl())
                    .placeholder(R.drawable.eo6).into(avatarView);
            } else {
                avatarView.setVisibility(View.GONE);
            }
            inputEditText.setMinimumHeight(DisplayUtils.dp2px(32.0f));
            setPanelVisible(isInputPanelShown);
            updateActionButtons(isInputPanelShown);
        }
    }

    private boolean hasAvatarVisible() {
        // False until initAvatar has looked up the view.
        if (avatarView == null) return false;
        return avatarView.getVisibility() == View.VISIBLE;
    }

    private void updateActionButtons(boolean isInputPanelShown) {
        // Open, or comment types 4, 5 and 6, hide the side and quick buttons; otherwise the
        // commentCode check decides, and for playlist-capable comments only the side button is
        // hidden.
        if (isInputPanelShown) {
            PlayerUtils.hideViews(sideButton, quickButtonsView);
        } else {
            if (presenter.getCommentType() == 5 ||
                    presenter.getCommentType() == 4 ||
                    presenter.getCommentType() == 6) {
                PlayerUtils.hideViews(sideButton, quickButtonsView);
            } else {
                String commentCode = fragment.getArguments().getString("cmt_code_generator");
                if (!"".equals(commentCode) && !"".equals(commentCode)) {
                    PlayerUtils.hideViews(sideButton, quickButtonsView);
                } else {
                    if (canAddPlaylist()) {
                        PlayerUtils.hideViews(new View[]{sideButton});
                    } else {
                        PlayerUtils.showViews(sideButton);
                    }
                }
            }
        }
    }

    public void resetCommentsPanel() {
        if (commentsPanel != null) {
            commentsPanel.toggleDetail(false, null);
        }
    }

    public void handleIntent(Intent intent) {
        // Handled only while the panel is open: login and logout broadcasts refresh the avatar and
        // hint color, and any intent resets the comments panel.
        if (intent != null && isInputPanelShown()) {
            String action = intent.getAction();
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                updateAvatar(true, isInputPanelShown2(), true);
                setHintTextColor(isInputPanelShown2(), inputEditText.getText().toString());
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                updateAvatar(false, isInputPanelShown2(), true);
                setHintTextColor(isInputPanelShown2(), inputEditText.getText().toString());
            }
            resetCommentsPanel();
        }
    }

    @Override
    public void onPause() {
        // Panels are hidden on pause, with the panel refresh.
        super.onPause();
        setPanelVisible(false);
    }

    public void setExtraVisible(boolean extraVisible) {
        this.extraVisible = extraVisible;
    }

    public FrameLayout getExtraContainer() {
        return extraContainer;
    }

    @Override
    public void onPanelHidden() {
        super.onPanelHidden();
        setPanelVisible(false);
    }

    @Override
    public void clearInput() {
        // Does nothing while input is disabled. Setting the empty text fires the text listener, so
        // the send buttons turn off; then the hints, the presenter and the topic hashes are reset.
        if (inputEditText != null) {
            if (!inputEnabled) return;
            setFromPaste(false);
            inputEditText.setText("");
            updateHint();
            presenter.clear();
            refreshDefaultHint();
            if (subjectHashes != null) {
                subjectHashes.clear();
                subjectHashes = null;
            }
        }
    }

    public void updateBottomBarWithRichLayout() {
        // Drops the image and its status frame. The 3 lines reach the input only when
        // setMultiLineMode runs again.
        if (imageLayout != null) {
            imageLayout.clear();
        }
        if (uploadStatusFrame != null) {
            uploadStatusFrame.setVisibility(View.GONE);
        }
        inputLines = 3;
    }

    public void clearPlaylistInsert() {
        if (playlistInsertView == null) return;
        playlistInsertView.reset();
    }

    public void setImageUri(Uri uri) {
        if (uri != null) {
            // A null uri is ignored. A file over the size limit shows a toast and changes nothing;
            // otherwise the input gets 2 lines and any earlier image is replaced and uploaded.
            if (ImageUploadManager.getInstance().isSizeExceeded(uri)) {
                ToastUtils.show(activity, com.zaltatro.common.R.string.kg_multi_image_size_exceed_n);
                return;
            }
            inputLines = 2;
            if (imageLayout != null) {
                imageLayout.clear();
                imageLayout.setImageAndUpload(uri);
            }
        }
    }

    public void setGifImage(GifCommentSelectImgEntity comment) {
        // The gif's own text, when present, replaces the input text with the cursor at its end.
        // The send state is refreshed right away, and the image views are shown only while the
        // panel is open.
        if (comment != null) {
            inputLines = 2;
            if (comment.getText() != null) {
                inputEditText.setText(comment.getText());
                inputEditText.setSelection(comment
                        .getText().length());
            }
            if (imageLayout != null) {
                imageLayout.clear();
                imageLayout
                        .setImageAndUpload(comment);
                refreshSendState();
            }
            if (isInputPanelShown2()) {
                if (uploadStatusFrame != null && imageLayout != null) {
                    uploadStatusFrame.setVisibility(imageLayout.getUri() != null ? View.VISIBLE : View.GONE);
                }
                if (clearImageView != null && imageLayout != null) {
                    imageLayout.setVisibility(imageLayout.getUri() == null ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    public void onPlaylistSelected(PlaylistItem playlistData) {
        if (playlistInsertView == null) return;
        // A playlist replaces any image. When the input is empty it gets a fixed share text, then
        // the view is bound; no data or no playlist resets the view.
        if (playlistData != null && playlistData.playlist != null) {
            if (isInputPanelShown2()) {
                playlistInsertView.setStatus(0);
                playlistInsertView.setVisibility(View.VISIBLE);
            } else {
                playlistInsertView.setStatus(1);
                playlistInsertView.setVisibility(View.GONE);
            }
            updateBottomBarWithRichLayout();
            if (TextUtils.isEmpty(inputEditText.getText())) {
                inputEditText.setText("这个歌单也很好听，分享给大家~");
            }
            playlistInsertView.bind(fragment, playlistData);
        } else {
            playlistInsertView.reset();
        }
    }

    public void addSubjectHash(String hash) {
        // The list is created on first use and keeps one copy of each hash.
        if (subjectHashes == null) {
            subjectHashes = new ArrayList<String>();
        }
        if (!subjectHashes.contains(hash)) {
            subjectHashes.add(hash);
        }
    }

    public void insertTopic(TopicRecord record) {
        // Inserts at the saved cursorPosition, not the live selection, so that position must lie
        // within the text. When the character before is already "#", only the name and a closing
        // "#" are added. For example, "hi #" with the cursor at 4 and name "abc" gives "hi #abc#"
        // with the cursor at 8.
        if (inputEditText != null && record != null
                && !TextUtils.isEmpty(record.getName())) {
            String insert = record.getName();
            String hash = record.getDescription();
            addSubjectHash(hash);
            int index = cursorPosition;
            Editable editable = inputEditText.getEditableText();
            if (index >= 1) {
                String preInput = inputEditText.getText().subSequence(index - 1, index).toString();
                if ("#".equals(preInput)) {
                    editable.insert(index, insert + "#");
                    cursorPosition += insert.length() + 1;
                } else {
                    editable.insert(index, "#" + insert + "#");
                    cursorPosition += insert.length() + 2;
                }
            } else {
                editable.insert(index, "#" + insert + "#");
                cursorPosition += insert.length() + 2;
            }
            inputEditText.setCompoundDrawables(null, null, null, null);
        }
    }

    public void handleSubjectList(ArrayList<RoomUser> subjectList) {
        TopicTextUtils.setAtUsers(subjectList);
    }

    public void insertAtUser(DynamicItem user) {
        // Same rule with "@" and a trailing space. For example, "@" with the cursor at 1 and name
        // "bob" gives "@bob " with the cursor at 5; without a leading "@" the cursor moves by the
        // name's length plus 2.
        if (inputEditText != null && user != null
                && !TextUtils.isEmpty(user.getName())) {
            String insert = user.getName();
            int index = cursorPosition;
            Editable editable = inputEditText.getEditableText();
            if (index >= 1) {
                String preInput = inputEditText.getText().subSequence(index - 1, index).toString();
                if ("@".equals(preInput)) {
                    editable.insert(index, insert + " ");
                    cursorPosition += insert.length() + 1;
                } else {
                    editable.insert(index, "@" + insert + " ");
                    cursorPosition += insert.length() + 2;
                }
            } else {
                editable.insert(index, "@" + insert + " ");
                cursorPosition += insert.length() + 2;
            }
            inputEditText.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void onCopyRequested() {
        // Fills the input with the reply target's text.
        String content = presenter.getReplyTarget().content;
        CommentInputUtils.fillInput(activity, inputEditText, content);
    }

    @Override
    public void onPasteRequested() {
        // Prepares the input and opens the panels first, then shows the keyboard on it.
        onKeyboardHidden();
        DisplayUtils.showSoftInput(activity, inputEditText);
    }

    @Override
    public void onKeyboardHidden() {
        if (inputEditText == null) return;
        // Fills the input from the reply target, then opens the panels.
        CommentInputUtils.prepareInput(this, inputEditText, presenter.getReplyTarget());
        setPanelVisible(true);
    }

    protected void setPanelVisible(boolean visible) {
        // Always refreshes the panel contents as well.
        updatePanelVisibility(visible, true);
    }

    protected void updatePanelVisibility(boolean visible, boolean refreshPanel) {
        // Opening also makes sure the pendant comment guide is set up.
        if (visible) {
            PendantCommentGuide.ensureGuide();
        }
        // The bottom bar and the primary send button show in turn: the bar while open, the button
        // while closed.
        bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        sendButton.setVisibility(visible ? View.GONE : View.VISIBLE);

        // The panel contents are refreshed only when the presenter reports the input available.
        if (isInputAvailable() && refreshPanel) {
            if (TextUtils.isEmpty(inputEditText.getText().toString())) {
                sendButton.setVisibility(View.GONE);
            } else {
                sendButton.setVisibility(visible ? View.GONE : View.VISIBLE);
            }

            sideButton.setVisibility(visible ? View.GONE : View.VISIBLE);
            // extraContainer takes the side button's place only when the side button is visible,
            // which is the closed state.
            if (extraVisible) {
                if (sideButton.getVisibility() == View.VISIBLE) {
                    sideButton.setVisibility(View.GONE);
                    extraContainer.setVisibility(View.VISIBLE);
                } else {
                    extraContainer.setVisibility(View.GONE);
                }
            } else {
                extraContainer.setVisibility(View.GONE);
            }

            if (panelLayout != null) {
                panelLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            // 操作面板
            if (panelLayout.getVisibility() == View.VISIBLE && atIcon != null) {
                // The at icon shows only when the presenter reports an image attachment, faded to
                // 0.3 unless the feature is on or highlightAlpha is set.
                if (presenter != null && !hasImageAttachment()) {
                    atIcon.setVisibility(View.GONE);
                } else {
                    atIcon.setVisibility(View.VISIBLE);
                    atIcon.setAlpha((CommentUtils.isFeatureEnabled() || highlightAlpha) ? 1.0f : 0.3f);
                }
            }

            if (panelLayout.getVisibility() == View.VISIBLE && voiceIcon != null) {
                // Voice shows only when both match views exist in the root, an attachment is
                // reported and voice is enabled.
                boolean supportMusicMatch = rootView.findViewById(R.id.gyv) != null
                        && rootView.findViewById(R.id.huh) != null;
                if (presenter != null && supportMusicMatch && hasImageAttachment() && voiceEnabled) {
                    voiceIcon.setVisibility(View.VISIBLE);
                } else {
                    voiceIcon.setVisibility(View.GONE);
                }
            }

            // The upload frame and the image show only while open and an image uri is set.
            if (uploadStatusFrame != null && imageLayout != null) {
                uploadStatusFrame.setVisibility((visible && imageLayout.getUri() != null) ? View.VISIBLE : View.GONE);
            }
            if (clearImageView != null && imageLayout != null) {
                imageLayout.setVisibility((visible && imageLayout.getUri() != null) ? View.VISIBLE : View.GONE);
            }
            playlistEntryView.setVisibility(visible && hasExtraContent() && CommentUtils.canUseArtCmt() ? View.VISIBLE : View.GONE);
            emojiIcon.setVisibility(visible && isSendEnabled() ? View.VISIBLE : View.GONE);
            atFriendButton.setVisibility(visible && shouldShowSyncTip() ? View.VISIBLE : View.GONE);
        } else {
            // With the input unavailable or no refresh asked, only the panel, the upload frame and
            // the playlist entry are hidden; the other views keep their state.
            if (panelLayout != null) {
                panelLayout.setVisibility(View.GONE);
            }
            if (uploadStatusFrame != null) {
                uploadStatusFrame.setVisibility(View.GONE);
            }
            playlistEntryView.setVisibility(View.GONE);
        }

        // The action buttons, the bottom bar and the sync tip follow in every case.
        updateActionButtons(visible);
        updateBottomBar(visible);
        scheduleSyncTip(visible);
    }

    CommentTipPopup syncTipDialog = null;

    private void scheduleSyncTip(boolean isInputPanelShown) {
        // Closing dismisses a showing tip. Opening posts the tip 200 ms later only if this
        // fragment is current, alive and visible, and the tip is not switched off or flagged with
        // 1.
        if (!isInputPanelShown) {
            if (syncTipDialog != null && syncTipDialog.isShowing()) {
                syncTipDialog.dismiss();
            }
            return;
        }
        if (fragment != null &&
                fragment.isAlive() &&
                fragment == FragmentLauncher.getCurrentFragment() &&
                !PreferenceManager2.getInstance().isSyncTipDisabled()
                && PreferenceManager2.getInstance().getSyncTipFlag() != 1 && fragment.getUserVisibleHint()) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSyncTip();
                }
            }, 200);
        }
    }

    protected void dismissSyncTip() {
        // The shown flag is written on a background thread, and only if a tip was ever created.
        if (syncTipDialog != null) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    PreferenceManager2.getInstance().setSyncTipShown(true);
                }
            });
            if (syncTipDialog.isShowing()) {
                syncTipDialog.dismiss();
            }
        }
    }

    private void showSyncTip() {
        // The state is checked again because it can change during the 200 ms delay. A logged-in
        // user with a visible dynamic or playlist check view gets a new tip, which replaces any
        // tip still showing.
        if (!isInputPanelShown2()) return;
        if (fragment != null &&
                fragment.isAlive() &&
                fragment.getUserVisibleHint() &&
                fragment == FragmentLauncher.getCurrentFragment() &&
                UserPrefs.isLogin() &&
                (PlayerUtils.isVisible(dynamicCheckView) || PlayerUtils.isVisible(playlistCheckView))) {
            if (syncTipDialog != null && syncTipDialog.isShowing()) {
                syncTipDialog.dismiss();
            }
            syncTipDialog = new CommentTipPopup(getContext(), "勾选同步到动态，可以获得更多赞喔");
            // The dynamic check view is preferred as the tip's anchor.
            syncTipDialog.showAboveView(PlayerUtils.isVisible(dynamicCheckView) ? dynamicCheckView : playlistCheckView);
        }
    }

    protected boolean hasPlaylistSelection() {
        // False when the insert view is missing.
        return playlistInsertView != null ? playlistInsertView.isPlaylistBound() : false;
    }

    public boolean shouldShowSyncTip() {
        return !CommentUtils.canUseArtCmt() && isSyncEnabled();
    }

    public boolean isSyncEnabled() {
        // Needs fragment arguments; true only when the presenter allows playlists and the module
        // is special.
        return isPlaylistAllowed() && CommentUtils.isSpecialModule(fragment.getArguments().getString("cmt_code_generator"));
    }

    @Override
    public void setSyncChecked(boolean enabled) {
        syncCheckBox.setChecked(enabled);
    }

    public CheckBox getSyncCheckBox() {
        return syncCheckBox;
    }

    public View getSyncContainer() {
        return checkboxContainer;
    }

    protected void refreshDefaultHint() {
        // Open, or no custom hint in a special module, uses the reply target's hint for the
        // current mode; closed, a special module shows the custom hint instead.
        if (isInputPanelShown2()) {
            CommentInputUtils.setDefaultHint(presenter.getReplyTarget(), keyboardMode, inputEditText);
        } else {
            String commentCode = fragment != null && fragment.getArguments() != null ? fragment.getArguments().getString("cmt_code_generator") : null;
            if (!TextUtils.isEmpty(customHint) && CommentUtils.isSpecialModule(commentCode)) {
                inputEditText.setHint(customHint);
            } else {
                CommentInputUtils.setDefaultHint(presenter.getReplyTarget(), keyboardMode, inputEditText);
            }
        }
    }

    private void showTextHint(String inputText, boolean isInputPanelShown) {
        // Only modes 1, 4 and 5 open or close the panels here; in any other mode nothing happens,
        // including no panel change.
        if (keyboardMode == 1) {
            // 设置提示文字
            refreshDefaultHint();
            setPanelVisible(isInputPanelShown);
        } else if (keyboardMode == 4) {
            syncCheckBox.setVisibility(View.GONE);
            checkboxContainer.setVisibility(View.GONE);
            updateLimitText(inputText, isInputPanelShown);
            setPanelVisible(isInputPanelShown);
        } else if (5 == keyboardMode) {
            syncCheckBox.setVisibility(View.GONE);
            checkboxContainer.setVisibility(View.GONE);
            hintLayout.setVisibility(isInputPanelShown ? View.VISIBLE : View.GONE);
            updateLimitText(inputText, isInputPanelShown);
            setPanelVisible(isInputPanelShown);
        }
    }

    private void updateLimitText(String inputText, boolean isInputPanelShown) {
        // In modes 4 and 5 the limit text ends hidden whatever the input holds, and mode 5 hides
        // the tip text too; other modes leave both alone.
        if (keyboardMode == 4) {
            if (isInputPanelShown && isInputAvailable()) {
                limitText.setVisibility(View.GONE);
            } else {
                if (limitText.getVisibility() != View.GONE) {
                    limitText.setVisibility(View.GONE);
                }
            }
        } else if (5 == keyboardMode) {
            limitText.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
        }
    }

    protected void updateBottomBar(boolean isInputPanelShown) {
        // Closed hides the bar. Open shows it only if some child is visible, stopping at the first
        // one; for example, a bar whose children are all GONE stays hidden.
        boolean bottomBarVisible = false;
        if (!isInputPanelShown) {
            PlayerUtils.hideViews(new View[]{bottomLayout});
            return;
        }
        int cnt = bottomLayout.getChildCount();
        for (int i = 0; i < cnt; ++i) {
            bottomBarVisible = PlayerUtils.isVisible(bottomLayout.getChildAt(i));
            if (bottomBarVisible) {
                break;
            }
        }
        PlayerUtils.setVisibility(bottomBarVisible, bottomLayout);
    }

    public View getTipText() {
        return tipText;
    }

    public void showUploadDialog(int type) {
        // Types 4 and 2 get their own titles; other types keep the default title. The positive
        // button drops the image and sends the text alone with sync type 0.
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitleVisible(true);
        if (type == 4) {
            dialog.setTitle(com.zaltatro.common.R.string.kg_song_comment_tip_upload_fail);
            dialog.setNegativeHint("");
        } else if (type == 2) {
            dialog.setTitle(com.zaltatro.common.R.string.kg_song_comment_tip_upload_ing);
            dialog.setNegativeHint("");
        }
        dialog.setMessage(com.zaltatro.common.R.string.kg_song_comment_tip_just_txt);
        dialog.setPositiveHint("");
        dialog.setOnButtonClickListeners(new OnSingleClickListener() {
            public void onViewClick(View v) {
                if (getImageLayout() != null) {
                    getImageLayout().clear();
                    submitComment(0);
                }
            }
        }, null);
        dialog.show();
    }

    public void setInputEnabled(boolean enabled) {
        // True is also set by setInputFocusable(true); false is set by the picker openers.
        inputEnabled = enabled;
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    public void setCommentEntity(CommentEntity entity) {
        presenter.setCommentEntity(entity);
    }

    public void setCommentType(int commentType) {
        presenter.setCommentType(commentType);
    }

    public void setFromPasteInternal(boolean fromPaste) {
        presenter.setFromPaste(fromPaste);
    }

    public boolean hasSubjectHash() {
        return presenter.hasSubjectHash();
    }

    public void setAtEnabled(boolean enabled) {
        presenter.setAtEnabled(enabled);
    }

    public boolean isSendEnabled() {
        // Type 4 never allows send-related features here, whatever the presenter says.
        if (presenter.getCommentType() == 4) {
            return false;
        }
        return presenter.isSendEnabled();
    }

    public boolean isPlaylistAllowed() {
        return presenter.isPlaylistAllowed();
    }

    public void setMentionEnabled(boolean enabled) {
        presenter.setMentionEnabled(enabled);
    }

    public boolean isInputAvailable() {
        return presenter.isInputAvailable();
    }

    public void setActionListener(OnActionClickListener l) {
        actionListener = l;
    }

    public void setTopicEnabled(boolean enabled) {
        presenter.setTopicEnabled(enabled);
    }

    public void setShareMode(boolean enabled) {
        presenter.setShareMode(enabled);
    }

    public boolean hasImageAttachment() {
        return presenter.hasImageAttachment();
    }

    public void setSyncTipEnabled(boolean enabled) {
        presenter.setSyncTipEnabled(enabled);
    }

    public boolean hasExtraContent() {
        return presenter.hasExtraContent();
    }

    public void setSubmitListener(OnCommentSubmitListener submitListener) {
        presenter.setSubmitListener(submitListener);
    }

    public void setReplyEntity(CommentEntity entity) {
        presenter.setReplyEntity(entity);
    }

    public void setCancelListener(OnCancelListener l) {
        cancelListener = l;
    }

    public void setCheckChangeListener(OnCheckChangeListener l) {
        checkChangeListener = l;
    }

    public void setInputGuard(InputGuard inputGuard) {
        this.inputGuard = inputGuard;
    }

    public void setSubmitInterceptor(SubmitInterceptor submitInterceptor) {
        this.submitInterceptor = submitInterceptor;
    }

    public void finishFragment() {
        DisplayUtils.hideSoftInput(getContext());
        if (fragment != null) {
            fragment.finish();
        }
    }

    public boolean canAddPlaylist() {
        // Needs fragment arguments; true only for playlist modules when the presenter reports a
        // subject hash.
        String commentCode = fragment.getArguments().getString("cmt_code_generator");
        if (!CommentUtils.isPlaylistModule(commentCode)) {
            return false;
        } else if (!hasSubjectHash()) {
            return false;
        }
        return true;
    }

    /**
     * Reports each click to DataCollector, swallowing any error from it, then runs onViewClick,
     * which the anonymous listeners override.
     */
    private static class OnSingleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().onClick(v);
            } catch (Throwable ignored) {
            }
            onViewClick(v);
        }

        void onViewClick(View v) {
        }
    }

    public interface OnCheckChangeListener {
        void onCheckChanged(boolean isChecked);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnCommentSubmitListener {
        public void onCommentSubmit(CommentEntity entity, CommentContentEntity content, int flag);
    }

    public interface OnActionClickListener {
        void onActionClick(View v);
    }

    /**
     * An implementation must call callback.onCallback to let the submit go on.
     */
    public interface SubmitInterceptor {
        public void onSubmit(DataCallback2 callback);
    }

    /**
     * Returning false drops the input's touch or click.
     */
    public interface InputGuard {
        boolean canProceed();
    }

    /** Closes the input as a back press or a tap outside does; a delegate may keep parts of it open. */
    public void closeInput() {
        onPanelHidden();
    }

    /** Closes the input after the delay (ms), once what was handed to it is in place. */
    protected void scheduleClose(long delayMs) {
        // Nothing is scheduled when rootView is null.
        if (rootView != null) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeInput();
                }
            }, delayMs);
        }
    }

    /** Whether the sync tip of the bottom bar may follow the panel (setSyncTipEnabled). */
    protected boolean isSyncTipAllowed() {
        // False when there is no presenter.
        return presenter != null && presenter.isSyncTipEnabled();
    }

    /**
     * Hook for subclasses, run on each accepted touch release on the input.
     */
    public void onInputTouched() {
    }

    /** The image picker opens over the page: the keyboard goes down first. */
    public void onImagePickerClicked() {
        dismissInputPanel();
    }

    public void onSelectedCleared() {
    }

    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        return false;
    }

    /**
     * Hook for subclasses, run on each text change after the built-in handling.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View v) {
        // The click is reported to DataCollector, errors swallowed, then routed by id.
        try {
            DataCollector.getInstance().onClick(v);
        } catch (Throwable ignored) {
        }
        handleClick(v);
    }

    public DelegateFragment getFragment() {
        return fragment;
    }

    /** The entity (a moment) whose comments the input writes, as the page gave it. */
    protected CommentEntity sourceEntity;
    /** When the input's typed topics or mentions were last taken in; 0 once the page refreshed after them. */
    protected long timestamp;

    public void setSourceEntity(CommentEntity entity) {
        this.sourceEntity = entity;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** Sets the input mode that the hint and the send button follow (1 a comment, 4 and 5 a reply). */
    public void setMode(int mode) {
        // The hint is refreshed right away when the input exists; the send and panel logic read
        // keyboardMode when they next run.
        keyboardMode = mode;
        if (inputEditText != null) {
            refreshDefaultHint();
        }
    }

    public EditText getEditText() {
        return inputEditText;
    }

    public View getPictureView() {
        return photoButton;
    }

    /** The box that forwards the comment to the user's feed as well (the sync box). */
    public View getForwardView() {
        return syncCheckBox;
    }

    /** The side button that opens the input's more actions. */
    public View getMoreView() {
        return sideButton;
    }

    /** Shows or hides the hint line under the input. */
    public void setShowHint(boolean show) {
        if (hintLayout != null) {
            hintLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Offers forwarding the comment to the feed (the sync box) or not. */
    public void setForwardEnabled(boolean enabled) {
        if (checkboxContainer != null) {
            checkboxContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** Offers adding a picture or not. */
    public void setImageEnabled(boolean enabled) {
        if (photoButton != null) {
            photoButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    private boolean voiceEnabled = true;

    /** Offers the voice input or not. */
    public void setVoiceEnabled(boolean enabled) {
        // Turning voice off hides the icon now; turning it on shows it only at the next panel
        // refresh that meets the other conditions.
        voiceEnabled = enabled;
        if (voiceIcon != null && !enabled) {
            voiceIcon.setVisibility(View.GONE);
        }
    }

    /** Enables or disables the send buttons; the next change of the text sets them again. */
    public void setSubmitEnabled(boolean enabled) {
        // Both buttons are set, each only if it exists.
        if (sendButton != null) {
            sendButton.setEnabled(enabled);
        }
        if (secondSendButton != null) {
            secondSendButton.setEnabled(enabled);
        }
    }

    /** Out of reply mode (false) the input writes a new comment: the reply target is dropped. */
    public void setReplyMode(boolean replyMode) {
        if (!replyMode) {
            setReplyEntity(null);
        }
    }

    /** Opens the input with its keyboard at once. */
    public void showInputPanel() {
        // Uses the base class's delayed show with no delay.
        showInputDelayed(0L);
    }

    /** Whether the input answers a comment (one is set) rather than writing a new one. */
    public boolean isInReplyMode() {
        return presenter.getCurrentEntity() != null;
    }

    /** The sync box was toggled from outside: its state is kept for the current comment. */
    public void onSyncStateChanged() {
        // Saves the box's current state under the current comment's id, as closing does.
        updateSyncCheck(false);
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * The hint shown while the panel is open, in the default branch of updateHint.
     */
    protected String getEmptyHint() {
        return "";
    }

    public boolean isFullInputMode() {
        return false;
    }

    public CommentInputController getCommentsPanel(CommentsListFragment fragment) {
        // Created on first call; each call binds it to the given list fragment, which this
        // parameter names instead of the fragment field.
        if (commentsPanel == null) {
            commentsPanel = new CommentInputController();
        }
        commentsPanel.setListFragment(fragment);
        return commentsPanel;
    }
}
