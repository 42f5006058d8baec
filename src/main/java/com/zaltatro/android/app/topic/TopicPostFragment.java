/*
 * Runs a screen for writing a topic post: text that can open with a fixed topic tag, plus at most
 * one attachment, either one picked image or one related item (an MV or another media kind)
 * delivered back as a TopicRequest event. The launch arguments seed the tag and its hash. The
 * views are built in order, and each pick or clear calls refreshButtons so the picker buttons stay
 * mutually exclusive. Sending checks the network and login, uploads the image first when there is
 * one, then publishes on an IO thread. On success it posts a TopicCommentItem on the EventBus and
 * closes; on failure it re-enables the send button.
 */
package com.zaltatro.android.app.topic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.msgchat.bean.EmotionItem;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.msgchat.image.send.ChatImageSelector;
import com.zaltatro.android.app.msgchat.widget.EmoticonsEditText;
import com.zaltatro.android.app.player.comment.helper.ImageUploadManager;
import com.zaltatro.android.app.player.comment.emoji.EmojiBoundWrapper;
import com.zaltatro.android.app.player.comment.emoji.EmojiFaceEntity;
import com.zaltatro.android.app.player.comment.emoji.EmojiHelper;
import com.zaltatro.android.app.player.comment.emoji.EmojiPanel;
import com.zaltatro.android.app.player.comment.request.CommentPublishRequest;
import com.zaltatro.android.app.player.comment.topic.RelatedMVPickerFragment;
import com.zaltatro.android.app.player.comment.topic.model.TopicRequest;
import com.zaltatro.android.app.player.comment.views.UploadEngine;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.app.topic.entity.TopicBaseEntity;
import com.zaltatro.android.app.topic.item.TopicCommentItem;
import com.zaltatro.android.app.topic.util.TopicTextUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.fragment.DynamicGridAdapter;
import com.zaltatro.android.netmusic.discovery.flow.zone.adapter.ImageAddAdapter;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.SelectImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.CoverImageLoader;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(value = 675455633)
public class TopicPostFragment extends DelegateFragment implements View.OnClickListener {

    /**
     * The emoji panel is shown in this container, which initEmojiViews hands to the EmojiPanel.
     */
    private EmojiBoundWrapper emojiWrapper;
    private EmoticonsEditText contentEditText;
    private SelectImageView imageSelector;
    private ImageAddAdapter imageAdapter;
    private ChatImageSelector imageSender;
    private View mvContainer;
    private ImageView mvCoverView;
    private TextView nameView;
    private TextView subtitleView;
    private TextView sendButton;
    private View mvClearView;
    /**
     * The current attachment picked through the pickers, or null when none is attached.
     * sendComment may also put a placeholder request here while a send is in progress.
     */
    private TopicRequest topicData;
    private SkinBasicTransIconBtn imageButton;
    private SkinBasicTransIconBtn mvButton;
    private SkinBasicTransIconBtn songButton;
    private EmojiPanel emojiManager;
    private SkinBasicTransIconBtn emojiToggleButton;
    /**
     * An optional override for the topic-span color; while it is null, getCommentColor falls back
     * to the skin's COMMENT_NAME color.
     */
    private Integer commentColor;
    /**
     * The text "#keyword# " (trailing space included) built in readArguments. It stays null when
     * no keyword was passed, and then no protected prefix is set up.
     */
    private String topicHashtag;
    private TopicBaseEntity topicEntity;
    /**
     * Lower-case MD5 hex strings of the topic names this post may be linked to. It is created
     * lazily by addTopicHash, and extractTopicHashes only attaches topics whose hash appears here.
     */
    private ArrayList<String> topicHashes = null;
    private CoverImageLoader imageLoader = null;
    /**
     * Holds the cover bitmap returned synchronously by the cover loader when it was already
     * available.
     */
    private Bitmap cachedBitmap;
    /**
     * Built once by showExitDialog on the first exit attempt with unsaved content, then reused.
     */
    private MessageDialog exitDialog;
    /**
     * Lets onInitSoftInputMode skip opening the keyboard on its first call, because initEditText
     * already opens it after a delay.
     */
    private boolean firstInit = true;


    /**
     * Copies only the known keys from args into a fresh Bundle, so any other extras are dropped. A
     * null args starts the fragment with an empty bundle. A null fragment falls back to whichever
     * fragment is current.
     */
    public static void launchTopicPost(AbsFrameworkFragment fragment, Bundle args) {
        if (fragment == null) {
            fragment = FragmentLauncher.getCurrentFragment();
        }
        Bundle bundle = new Bundle();
        if (args != null) {
            bundle.putString("topic_keyWord", args.getString("topic_keyWord"));
            bundle.putString("key_album_audio_id", args.getString("key_album_audio_id"));
            bundle.putString("request_children_id", args.getString("request_children_id"));
            bundle.putString("request_children_name", args.getString("request_children_name"));
            bundle.putString("cmt_code_generator", args.getString("cmt_code_generator"));
            bundle.putString("request_hash", args.getString("request_hash"));
            bundle.putString("special_cover", args.getString("special_cover"));

            bundle.putSerializable("topicEntity", args.getSerializable("topicEntity"));

            bundle.putInt("fromPageCode", args.getInt("fromPageCode"));
        }
        fragment.startFragment(TopicPostFragment.class, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bdq, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be read before the views are set up, because initEditText uses
        // topicHashtag to prefill and protect the text.
        readArguments();
        initViews();
    }

    @Override
    public void onInitSoftInputMode() {
        // Keeps the keyboard hidden on entry and stops the window from resizing around it. On
        // every call after the first, the keyboard is shown explicitly.
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        if (!firstInit) {
            showSoftInput();
        }
        if (firstInit) {
            firstInit = false;
        }
    }

    private void readArguments() {
        if (getArguments() == null) {
            return;
        }
        // The keyword is lower-cased before hashing and the hex result is lower-cased too, so
        // "Rock" and "rock" give the same hash; the tag keeps the original case, for example
        // "#Rock# ".
        topicEntity = (TopicBaseEntity) getArguments().getSerializable("topicEntity");
        String topic_keyword = getArguments().getString("topic_keyWord");
        if (!TextUtils.isEmpty(topic_keyword)) {
            Md5Utils md5 = new Md5Utils();
            String topicHash = md5.getMd5(topic_keyword.toLowerCase()).toLowerCase();
            addTopicHash(topicHash);
            topicHashtag = "#" + topic_keyword + "# ";
        }
    }

    private void initViews() {
        initTitleBar();
        initEditText();
        initImageSelector();
        initMvViews();
        initEmojiViews();
    }

    private void initTitleBar() {
        // The cancel and send buttons are wired to onClick, which routes through dispatchClick.
        // fitStatusBar adjusts the bar for the status bar.
        View bar = findViewById(R.id.yz);

        TextView cancel = (TextView) $(com.zaltatro.common.R.id.title_bar_btn_cancel);
        cancel.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        cancel.setOnClickListener(this);
        DisplayUtils.fitStatusBar(bar, getActivity(), bar.getParent());

        sendButton = (TextView) $(com.zaltatro.common.R.id.title_bar_btn_send);
        GradientDrawable bd = new GradientDrawable();
        bd.setCornerRadius(DisplayUtils.dpToPx(13.0f));
        // Dark and custom skins get a white pill with headline-colored text. Other skins get a
        // pill in the widget color with white text. The corner radius is 13dp.
        if (SkinUtils.isDarkSkin() || SkinUtils.isCustomSkin()) {
            bd.setColor(Color.WHITE);
            sendButton.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        } else {
            bd.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            sendButton.setTextColor(Color.WHITE);
        }
        sendButton.setBackground(bd);
        sendButton.setOnClickListener(this);
    }

    /**
     * Keeps the list free of duplicates, so a hash passed twice is stored once.
     */
    public void addTopicHash(String topicHash) {
        if (topicHashes == null) {
            topicHashes = new ArrayList<>();
        }
        if (!topicHashes.contains(topicHash)) {
            topicHashes.add(topicHash);
        }
    }

    private void initEditText() {
        contentEditText = (EmoticonsEditText) $(R.id.awb);
        // With a tag present, the field starts as the tag plus any existing text, styled as a
        // topic span, and the cursor is placed at the end of that text.
        if (!TextUtils.isEmpty(topicHashtag)) {
            String src = topicHashtag
                    + (contentEditText.getText() == null ? "" : contentEditText.getText().toString());
            contentEditText.setDefaultText(topicHashtag);
            contentEditText.setText(TopicTextUtils.buildTopicSpan(src, getCommentColor()));
            contentEditText.setSelection(src.length());
            // Keeps the leading topic tag from being deleted
            contentEditText.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Blocks the delete key whenever the cursor end lies inside or right after the
                    // tag. With "#Rock# " (length 7), a selection end of 7 or less consumes the
                    // key, while 8 or more deletes normally.
                    if (keyCode == KeyEvent.KEYCODE_DEL && contentEditText.getSelectionEnd() <= topicHashtag.length()) {
                        return true;
                    }
                    return false;
                }
            });
        }
        // The focus request and keyboard are delayed by 500 ms. The null check guards against the
        // field having been cleared before the delayed run happens.
        contentEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (contentEditText != null) {
                    contentEditText.requestFocus();
                    showSoftInput();
                }
            }
        }, 500);
    }

    private int getCommentColor() {
        if (commentColor != null) {
            return commentColor;
        } else {
            return SkinManager2.getInstance().getColor(SkinColorType.COMMENT_NAME);
        }
    }

    private void initImageSelector() {
        // The grid is forced to one column and one selectable image. The first listener opens the
        // picker; the second only calls refreshButtons, so the MV button follows any change the
        // adapter makes to its images.
        imageSelector = (SelectImageView) findViewById(R.id.h9g);
        imageSelector.setMargin(DisplayUtils.dpToPx(7.5f));
        imageAdapter = new DynamicGridAdapter(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking errors are swallowed so that a failed click report never blocks the
                // action that follows.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                openImagePicker();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                refreshButtons();
            }
        }) {
            @Override
            public int getColumnCount() {
                return 1;
            }

            @Override
            public int getMaxSelectCount() {
                return 1;
            }
        };
        imageSelector.setAdapter(imageAdapter);
    }

    private void initMvViews() {
        // This row shows the picked related item. Clicking the row reopens the matching picker,
        // and clicking the clear view drops the attachment.
        mvContainer = $(R.id.h9k);
        mvCoverView = (ImageView) $(R.id.h9l);
        nameView = (TextView) $(R.id.h9m);
        subtitleView = (TextView) $(R.id.h9n);
        mvClearView = $(R.id.h9o);
        mvClearView.setOnClickListener(this);
        mvContainer.setOnClickListener(this);
    }

    private void initEmojiViews() {
        emojiWrapper = (EmojiBoundWrapper) $(R.id.hua);

        imageButton = (SkinBasicTransIconBtn) $(R.id.jhx);
        mvButton = (SkinBasicTransIconBtn) $(R.id.jhy);
        songButton = (SkinBasicTransIconBtn) $(R.id.jhz);
        emojiToggleButton = (SkinBasicTransIconBtn) $(R.id.ji0);

        imageButton.setOnClickListener(this);
        mvButton.setOnClickListener(this);
        songButton.setOnClickListener(this);

        // The emoji toggle is shown only when the comment config allows emoji, though the panel
        // itself is built either way.
        boolean allowCommentEmoji = CommentConfigPrefs.getInstance().canUseEmoji();
        emojiToggleButton.setVisibility(allowCommentEmoji ? View.VISIBLE : View.GONE);

        emojiManager = new EmojiPanel(this,
                emojiWrapper,
                emojiToggleButton);
        emojiManager.setEmojiListener(new EmojiBoundWrapper.Listener() {
            @Override
            public void onEmotionClick(EmotionItem emotionItem) {
                // Emotion taps are inserted into the post text, and face-emoji taps are ignored.
                EmojiHelper.insertEmotion(contentEditText, emotionItem);
            }

            @Override
            public void onEmojiFaceClick(EmojiFaceEntity entity) {
                //不处理
            }
        });
        emojiManager.setVisibilityListener(new EmojiPanel.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean toEmoji) {
                if (emojiToggleButton != null) {
                    // The toggle icon swaps to show which panel the button would switch to.
                    emojiToggleButton.setImageResource(toEmoji ? R.drawable.dvs : R.drawable.dw4);
                }
            }
        });
    }

    private void tryExit() {
        // While a send is in flight the send button is disabled, so exit requests are ignored
        // until the send finishes.
        if (!sendButton.isEnabled()) {
            return;
        }
        // The screen closes silently only when the text is exactly the prefilled tag, with no
        // attachment and no image. Anything else opens the confirm dialog. Without a tag,
        // topicHashtag is null and this equality does not hold, so even an empty field asks for
        // confirmation.
        if (TextUtils.equals(contentEditText.getText().toString(), topicHashtag) && topicData == null
                && !CollectionUtils.isNotEmpty(imageAdapter.getImages())) {
            hideSoftInput();
            finish();
        } else {
            if (exitDialog == null) {
                showExitDialog();
            }
            exitDialog.show();
        }
    }

    private void showExitDialog() {
        // A positive click closes the fragment and discards the draft; a negative click only
        // dismisses the dialog.
        exitDialog = new MessageDialog(getContext());
        exitDialog.setTitleVisible(false);
        exitDialog.setMessage("退出后编辑内容将不被保存");
        exitDialog.setPositiveHint("确定");
        exitDialog.setNegativeHint("取消");
        exitDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                TopicPostFragment.this.finish();
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
    }

    private void setIconEnabled(ImageView view, boolean enabled) {
        if (view == null) {
            return;
        }
        // Enabled icons are tinted with the primary text color, and disabled ones with the
        // disabled text color.
        view.setEnabled(enabled);
        SkinManager2.getInstance();
        view.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance()
                .getColor(enabled ? SkinColorType.PRIMARY_TEXT : SkinColorType.PRIMARY_DISABLE_TEXT)));
    }

    /**
     * Each call starts from the fully enabled state and then applies the limits. Flag 6 disables
     * the image and song buttons and hides the grid. The MV button is enabled only when no image
     * is picked and the attachment is either absent or flag 6; for example, an image with no
     * attachment disables it, and a flag 2 attachment also disables it.
     */
    private void refreshButtons() {
        setIconEnabled(imageButton, true);
        setIconEnabled(mvButton, true);
        setIconEnabled(songButton, true);
        imageSelector.setVisibility(View.VISIBLE);
        if (topicData != null && topicData.getFlags() == 6) {
            setIconEnabled(imageButton, false);
            setIconEnabled(songButton, false);
            imageSelector.setVisibility(View.GONE);
        }
        final boolean canUseMv = !CollectionUtils.isNotEmpty(imageAdapter.getImages()) && (topicData == null || topicData.getFlags() == 6);
        setIconEnabled(mvButton, canUseMv);

    }

    private String getImageCacheDir() {
        // Picked images are cached under the dynamic directory's "image/" subfolder.
        return StoragePaths.resolveExternalPath(StoragePaths.dynamicDir) + File.separator + "image/";
    }

    private void openImagePicker() {
        // The selector is created once with its callback. Both callbacks clear any earlier image
        // before adding, so the grid holds only the newest pick, then refresh the buttons and
        // reopen the keyboard.
        if (imageSender == null) {
            imageSender = new ChatImageSelector(this, getImageCacheDir());
            imageSender.setCallback(new ChatImageSelector.SelectCallback() {
                @Override
                public void onImagesSelected(List<ChatImageItem> images) {
                    if (CollectionUtils.isNotEmpty(imageAdapter.getImages())) {
                        imageAdapter.getImages().clear();
                    }
                    imageAdapter.addImages(images);
                    refreshButtons();
                    showSoftInput();
                }

                @Override
                public void onImageSelected(ChatImageItem image) {
                    if (CollectionUtils.isNotEmpty(imageAdapter.getImages())) {
                        imageAdapter.getImages().clear();
                    }
                    imageAdapter.addImage(image);
                    refreshButtons();
                    showSoftInput();

                }
            });
        }
        // A flag 6 attachment rules out images, so a toast is shown instead of the picker. The
        // pick count comes from the adapter's limit of 1.
        if (topicData != null && topicData.getFlags() == 6) {
            ToastUtils.showToast(getActivity(), "已经选择了mv");
        } else {
            imageSender.showPickDialog(imageAdapter.getMaxSelectCount(), 0);
        }
    }

    private void openSongPicker() {
        if (topicData != null && topicData.getFlags() == 6) {
            ToastUtils.showToast(getActivity(), "已经选择了mv");
        } else {
            // The fragment's hashCode is passed as the request code, which onEventMainThread later
            // checks to accept only its own results.
            NavigationUtils.startRelatedMediaPicker(this, "", hashCode(), 0);
        }
    }

    private void clearMv() {
        // Clearing the attachment hides the preview row and re-enables the buttons it had
        // disabled.
        topicData = null;
        mvContainer.setVisibility(View.GONE);
        refreshButtons();
    }


    /**
     * Routes clicks from onClick by view id. The preview-row case does nothing when there is no
     * attachment.
     */
    public void dispatchClick(View v) {
        switch (v.getId()) {
            case com.zaltatro.common.R.id.title_bar_btn_cancel:
                tryExit();
                break;
            case com.zaltatro.common.R.id.title_bar_btn_send:
                submitComment();
                break;
            case R.id.jhx:
                openImagePicker();
                break;
            case R.id.jhy:
                openMvPicker();
                break;
            case R.id.jhz:
                openSongPicker();
                break;
            case R.id.h9o:
                clearMv();
                break;
            case R.id.h9k:
                if (topicData != null) {
                    if (topicData.getFlags() == 6) {
                        openMvPicker();
                    } else {
                        openSongPicker();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void extractTopicHashes(CommentContentEntity entity, String input) {
        if (entity == null || TextUtils.isEmpty(input)) {
            return;
        }
        // Each topic parsed from the text is hashed the same way as in readArguments. Only matches
        // already in topicHashes are added as subject beans, so topics the user types on their own
        // are not linked.
        ArrayList<TopicTextUtils.TopicItem> topics = TopicTextUtils.parseTopics(input);
        if (CollectionUtils.isNotEmpty(topics)) {
            Md5Utils md5 = new Md5Utils();
            for (TopicTextUtils.TopicItem topicItem : topics) {
                String hash = md5.getMd5(topicItem.getName().toLowerCase()).toLowerCase();
                if (topicHashes != null && topicHashes.contains(hash)) {
                    CommentContentEntity.SubjectHashBean bean = new CommentContentEntity.SubjectHashBean();
                    bean.setName(topicItem.getName());
                    bean.setHash(hash);
                    entity.addSubjectHashBean(bean);
                }
            }
        }
    }

    private CommentContentEntity buildCommentContent(CommentContentEntity.ImagesBean i) {
        // The comment body is the full field text, tag included.
        final String editText = contentEditText.getEditableText().toString();
        final CommentContentEntity contentEntity = new CommentContentEntity(editText);
        extractTopicHashes(contentEntity, editText);
        if (i != null) {
            contentEntity.getImages().add(i);
        }
        // MV details are attached only for a flag 6 request whose meta really is an MV. Other
        // attachments are sent through the publish request's target and session fields instead.
        if (topicData != null && topicData.getFlags() == 6 && topicData.meta instanceof MV) {
            MV mv = (MV) topicData.meta;
            CommentContentEntity.MVInfo mvInfo = new CommentContentEntity.MVInfo();
            mvInfo.setVideo_id(topicData.sessionId);
            mvInfo.setPlay_times(mv.getType());
            mvInfo.setCover(mv.getCoverUrl());
            mvInfo.setMvhash(mv.getSingerName());
            mvInfo.setAuthor_name(mv.getSongName());
            mvInfo.setWidth(mv.getWidth());
            // The genre value is used as the video name when it is present, and the plain genre
            // otherwise.
            mvInfo.setVideo_name(
                    TextUtils.isEmpty(mv.getGenreValue()) ? mv.getGenre()
                            : mv.getGenreValue());
            mvInfo.setHeight(mv.getHeight());
            contentEntity.setMvinfo(mvInfo);
        }
        return contentEntity;
    }

    private void submitComment() {
        // The send stops with no state change when offline. When logged out it opens login and
        // returns before disabling the button.
        if (!MusicZoneUtils.checkNetwork(getContext(), true)) {
            return;
        }
        if (!UserPrefs.isLoggedIn()) {
            NavigationUtils.startLoginFragment(KGCommonApplication.getContext(), "评论");
            return;
        }
        // The disabled send button doubles as the in-flight flag that tryExit checks. Each failure
        // path below must re-enable it.
        sendButton.setEnabled(false);
        getContext().showProgressDialog(false, false, "发布中，请稍后", null, null);
        // With no image the comment is published at once. Otherwise only the first image is
        // uploaded, matching the one-image limit, and publishing continues in uploadListener.
        if (!CollectionUtils.isNotEmpty(imageAdapter.getImages())) {
            sendComment(buildCommentContent(null));
        } else {
            ImageUploadManager.getInstance()
                    .upload(Uri.fromFile(new File(imageAdapter.getImages().get(0).getPath())),
                            uploadListener);
        }
    }

    /**
     * This callback continues submitComment: a successful upload builds the image bean and
     * publishes, and a failure undoes the sending state.
     */
    private UploadEngine.UploadCallback uploadListener = new UploadEngine.UploadCallback() {
        @Override
        public void onUploadStart(Uri path, String progress) {
            if (DebugLog.isDebug) DebugLog.debug("CommentUploadImgManager", "progress = " + progress);
        }

        @Override
        public void onUploadSuccess(Uri path, String url, String extra, int method, int status) {
            // The picture's size is read from the local file that went up.
            BitmapFactory.Options size = new BitmapFactory.Options();
            // With inJustDecodeBounds set, BitmapFactory reads only the dimensions into outWidth
            // and outHeight and returns no bitmap, so the sent size costs no pixel memory.
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path.getPath(), size);
            int width = size.outWidth, height = size.outHeight;
            final CommentContentEntity.ImagesBean ib = new CommentContentEntity.ImagesBean();
            ib.setWidth(width);
            ib.setHeight(height);
            ib.setUrl(url);
            ib.setMark(1);
            sendComment(buildCommentContent(ib));
        }

        @Override
        public void onUploadFailed(Uri path, int errorMsg) {
            // The button is re-enabled and the progress dialog dismissed so the user can retry.
            sendButton.setEnabled(true);
            dismissProgressDialog();
            ToastUtils.showFailToast(getContext(), "上传图片失败");
        }
    };

    private void sendComment(final CommentContentEntity commentContentEntity) {

        // Records whether topicData was filled in only for this send, so a failed send can reset
        // it to null. Otherwise tryExit and refreshButtons would go on treating the placeholder as
        // a real attachment.
        final boolean placeholder = topicData == null;
        if (topicData == null) {
            // With no attachment the post targets the launch topic's children id and name under
            // the "subject" module code, and empty strings are used when no topic entity was
            // passed.
            String id = topicEntity == null ? "" : topicEntity.childrenid;
            String name = topicEntity == null ? "" : topicEntity.childrenname;
            topicData = new TopicRequest(id, "", name, "");
            topicData.tag = "subject";
        }

        // An unrecognized module code is replaced by "subject" with the launch topic's id and
        // title, which overrides the picked item's session and title.
        if (!CommentUtils.isValidModuleCode(topicData.tag)) {
            topicData.tag = "subject";
            topicData.sessionId = topicEntity == null ? "" : topicEntity.childrenid;
            topicData.title = topicEntity == null ? "" : topicEntity.childrenname;
        }
        enableRxLifeDelegate();
        // Publishing runs on the IO scheduler and its result is handled on the main thread. The
        // binding drops the result if the fragment is destroyed first, so the callbacks never
        // touch destroyed views.
        Observable.just("").compose(this.bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, CommentListResponse>() {

                    @Override
                    public CommentListResponse call(String s) {
                        CommentPublishRequest request = new CommentPublishRequest(topicData.tag);
                        request.setTarget(topicData.content, topicData.name);
                        if (commentContentEntity != null) {
                            // The music-zone sync preference is copied onto the content only when
                            // the module code is valid.
                            if (CommentUtils.isValidModuleCode(topicData.tag)) {
                                commentContentEntity
                                        .setMZSyncable(PreferenceManager2.getInstance().isMusicZoneSyncEnabled());
                            }
                        }
                        return request.publish(topicData.sessionId, topicData.title,
                                "0", commentContentEntity);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentListResponse>() {
                    @Override
                    public void call(CommentListResponse response) {
                        sendButton.setEnabled(true);
                        dismissProgressDialog();
                        CommentResult result = response != null ? response.getResult() : null;
                        // For the module code set for flags 2 and 3, an empty cover (none came
                        // back from the cover loader) falls back to the cover returned by the
                        // server.
                        String cover = topicData.detail;
                        if ("fc4be23b4e972707f36b8a828a93ba8a".equals(topicData.tag) && TextUtils.isEmpty(cover)
                                && result != null) {
                            cover = result.cover;
                        }
                        if (result != null && result.isSuccess()) {
                            // A missing comment id is replaced by "0" in the locally built comment
                            // that is handed on.
                            onSendFinished(buildCommentWithMusic(
                                    TextUtils.isEmpty(result.commentId) ? "0"
                                            : result.commentId,
                                    commentContentEntity,
                                    topicData.sessionId,
                                    topicData.title, topicData.content,
                                    topicData.name, topicData.tag,
                                    cover), result, 0, "");
                        } else {
                            // On failure the placeholder is dropped, but a real attachment stays
                            // so the user can resend. The server message is passed on when there
                            // is one.
                            if (placeholder) {
                                topicData = null;
                            }
                            if (result != null) {
                                CommentUtils.appendUrlParam(result.getMessage(), result.extra);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A network error leaves the draft as it is and restores the send button
                        // and dialog, just as a failed reply does.
                        CommentUtils.showToast(true, "网络错误");
                        if (placeholder) {
                            topicData = null;
                        }
                        sendButton.setEnabled(true);
                        dismissProgressDialog();
                    }
                });
    }


    private void onSendFinished(CommentEntity result, CommentResult cr, int jumpCount, String showStr) {
        // A message type of 0 passes the server message on. Listeners receive the comment, the
        // result and the page code from the launch arguments, with 0 when no arguments were given;
        // then the screen closes.
        if (cr.msgtype == 0) {
            CommentUtils.appendUrlParam(cr.getMessage(), cr.extra);
        }
        int fromPageCode = getArguments() == null ? 0 : getArguments().getInt("fromPageCode");
        TopicCommentItem topicCommentItem = new TopicCommentItem(result, cr, fromPageCode);
        EventBus.getDefault().post(topicCommentItem);
        finish();
    }

    private CommentEntityWithMusicInfo buildCommentWithMusic(String commentId, CommentContentEntity c, String id,
            String special_child_name, String hash,
            String mixid, String moduleCode, String cover) {
        // Builds the comment from the current user's profile so listeners can show it at once. The
        // mixid is kept only when it is neither empty nor "0".
        CommentEntityWithMusicInfo result = new CommentEntityWithMusicInfo(commentId, String.valueOf(UserPrefs.getUserId()), UserPrefs.getNickname(),
                UserPrefs.getAvatarUrl());
        if (!TextUtils.isEmpty(mixid) && !"0".equals(mixid)) {
            result.mixid = mixid;
        }
        result.setContent(c);
        result.addTime = CommentUtils.getCurrentTime();
        result.isSentByMe = true;
        result.setVipType(UserPrefs.getVipType());
        result.setMusicpackType(UserPrefs.getMType());
        result.setUserLevel(PreferenceManager2.getInstance().getUserLevel());
        result.special_child_id = id;
        result.special_child_name = special_child_name;
        result.moduleCode = moduleCode;
        result.hash = hash;
        result.cover = cover;

        // MV details are converted into a VideoBean. The display name is "author - video name", or
        // just the video name when there is no author, and a video id that cannot be parsed goes
        // through NumberParser2.
        if (c.getMvinfo() != null) {
            VideoBean videoBean = new VideoBean();
            videoBean.authorName = c.getMvinfo().getAuthor_name();
            videoBean.cover = c.getMvinfo().getCover();
            videoBean.mvHash = c.getMvinfo().getMvhash();
            videoBean.playCount = c.getMvinfo().getPlay_times();
            videoBean.width = c.getMvinfo().getWidth();
            videoBean.height = c.getMvinfo().getHeight();
            videoBean.videoId = NumberParser2.parseLong(c.getMvinfo().getVideo_id());
            videoBean.videoName = c.getMvinfo().getVideo_name();
            if (!TextUtils.isEmpty(videoBean.authorName)) {
                videoBean.displayName = videoBean.authorName + " - " + videoBean.videoName;
            } else {
                videoBean.displayName = videoBean.videoName;
            }
            result.cmtMVInfo = videoBean;
        }
        return result;
    }

    private void openMvPicker() {
        // The MV picker opens only when there is no attachment or the attachment is flag 6, and no
        // image is picked. Each blocking case shows its own toast.
        if (topicData != null && topicData.getFlags() != 6) {
            ToastUtils.showToast(getActivity(), "已经选择了歌曲、歌单、专辑");
        } else if (CollectionUtils.isNotEmpty(imageAdapter.getImages())) {
            ToastUtils.showToast(getActivity(), "已经选择了图片");
        } else {
            RelatedMVPickerFragment.start(this, "", hashCode());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open emoji panel (any panel type other than 0). Otherwise it runs
        // the same exit check as cancel. In both cases the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (emojiManager != null && emojiManager.getPanelType() != 0) {
                emojiManager.hidePanel();
                return true;
            }
            tryExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image picks come back through activity results, so they are forwarded to the selector
        // once it exists.
        if (imageSender != null) {
            imageSender.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onEventMainThread(TopicRequest item) {
        // The request code is this fragment's hashCode(), which openMvPicker and openSongPicker
        // pass to the pickers. An event carrying another code belongs to a different instance, so
        // it is ignored and the current attachment is kept.
        if (item == null || hashCode() != (Integer) item.getPayload()) {
            // A rejected event hides the preview row only when nothing is attached, and leaves an
            // existing attachment untouched.
            if (topicData == null) {
                mvContainer.setVisibility(View.GONE);
            }
            return;
        }
        topicData = item;
        // Flags 2 and 3 share one module code, 4 and 5 each get their own, and 6 keeps the tag the
        // picker set. Any other flag also keeps the incoming tag, which sendComment replaces with
        // "subject" if it is not valid.
        switch (item.getFlags()) {
            case 6:
                break;
            case 2:
            case 3:
                topicData.tag = "fc4be23b4e972707f36b8a828a93ba8a";
                break;
            case 4:
                topicData.tag = "94f1792ced1df89aa68a7939eaf2efca";
                break;
            case 5:
                topicData.tag = "ca53b96fe5a1d9c22d71c8f522ef7c4f";
                break;
        }
        // A non-empty source replaces the session id used when publishing.
        if (!TextUtils.isEmpty(item.getSource())) {
            item.sessionId = item.getSource();
        }

        mvContainer.setVisibility(View.VISIBLE);
        nameView.setText(topicData.header);
        subtitleView.setText(topicData.pack);
        int placeDrawableId = R.drawable.ckf;
        if (item.getFlags() == 6) {
            placeDrawableId = R.drawable.d1n;
        }
        mvCoverView.setImageResource(placeDrawableId);
        // Flag 6 covers are shown 124dp wide and all others 70dp wide, both 70dp tall.
        int mvCoverWidth = DisplayUtils.dpToPx(item.getFlags() == 6 ? 124.0f : 70.0f);
        int mvCoverHeight = DisplayUtils.dpToPx(70.0f);
        mvCoverView.setLayoutParams(new FrameLayout.LayoutParams(mvCoverWidth, mvCoverHeight));
        // Flags 2 and 3 load their cover from content and title through the cover loader. A cached
        // bitmap is shown at once, and the async callback saves the url into detail for
        // sendComment. Other flags load detail as a sized url with Glide, using the same
        // placeholder for the error image.
        if (item.getFlags() == 2 || item.getFlags() == 3) {
            Bitmap bitmap = getImageLoader().loadCover(topicData.content,
                    topicData.title, new AsyncImageLoader.ImageLoadCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String url) {
                            if (bitmap != null) {
                                mvCoverView.setImageBitmap(bitmap);
                            }
                            if (topicData != null) {
                                topicData.detail = url;
                            }
                        }
                    });
            if (bitmap != null) {
                mvCoverView.setImageBitmap(bitmap);
                cachedBitmap = bitmap;
            }
        } else {
            String cover = DisplayUtils.getSizedImageUrl(getContext(), topicData.detail,
                    2, false);
            Glide.with(this)
                    .load(cover)
                    .placeholder(placeDrawableId)
                    .error(placeDrawableId)
                    .into(mvCoverView);
        }
        // Refreshing the buttons at the end applies the exclusivity rules for the new attachment.
        refreshButtons();
    }


    private CoverImageLoader getImageLoader() {
        // The loader is created lazily and then reused for every cover request.
        if (imageLoader == null) {
            imageLoader = new CoverImageLoader(getContext());
        }
        return imageLoader;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration here is what delivers TopicRequest events to onEventMainThread; a failed
        // registration is only logged.
        try {
            EventBus
                    .getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The isRegistered check keeps unregister from running when registration failed in
        // onAttach.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the emoji panel here frees what the EmojiPanel holds once the fragment is
        // destroyed.
        setFixInputManagerLeakEnable(false);
        if (emojiManager != null) {
            emojiManager.release();
        }
    }

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The click is tracked before it is routed, and any tracking failure is ignored so the
        // click still reaches dispatchClick.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {

        }
        dispatchClick(v);
    }

}
