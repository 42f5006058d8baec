/*
 * Builds a post composer screen where the user writes up to maxLength characters of text, attaches
 * images through a picker and a grid adapter, and may pick a song through an EventBus round trip.
 * Typing runs through one text watcher that trims overlong input, highlights topics and updates
 * the counter and the send-button color. Publishing first runs online-mode, network, login and
 * empty-content checks on the main thread. An Rx chain on the io scheduler then parses topics,
 * uploads images that lack a URL, calls PostApi and maps the reply to an integer code. That code
 * comes back on the main thread, where 0 closes the screen and other codes pick a toast; several
 * protected methods are empty or constant hooks for subclasses.
 */
package com.zaltatro.android.app.minigame.post;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import c.s;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.minigame.post.api.PostApi;
import com.zaltatro.android.app.minigame.post.api.PostEventEntity;
import com.zaltatro.android.app.minigame.post.api.PostResponseEntity;
import com.zaltatro.android.app.minigame.post.model.MomentPublishInfo;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.msgchat.image.send.ChatImageSelector;
import com.zaltatro.android.app.msgchat.sharesong.SelectShareSongMainFragment;
import com.zaltatro.android.app.msgchat.sharesong.ShareSongEvent;
import com.zaltatro.android.app.msgchat.sharesong.ShareSongManager;
import com.zaltatro.android.app.playbar.PlayBarEvent;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.topic.util.TopicTextUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.upload.ImageUploader;
import com.zaltatro.android.common.utils.upload.ServiceConfigManager;
import com.zaltatro.android.common.utils.upload.UploadParams;
import com.zaltatro.android.netmusic.discovery.flow.zone.adapter.ImageAddAdapter;
import com.zaltatro.android.netmusic.discovery.flow.zone.config.ZoneConfig;
import com.zaltatro.android.netmusic.discovery.flow.zone.widget.SelectImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.SoftInputUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles its own clicks for the title bar and song controls, and receives song picks through
 * onEventMainThread while it is registered on the default EventBus.
 */
public class PostTextInputFragment extends DelegateFragment implements View.OnClickListener {

    public static String postImgPathKey = "post_img_path";
    public static String postContentKey = "post_content";
    /** Argument key of the topic the post starts with, as the web page hands it on. */
    public static final String KEY_TOPIC = "post_topic";
    private static String flowZoneKey = "is_end_start_flow_zone";
    protected View keyboardToolbar;
    protected TextView wordCountView;
    protected View songPanel;
    protected ImageView shareSongIcon;
    protected View songRemoveView;
    protected TextView topicView;
    protected TextView topicHintView;
    protected ChatImageSelector imagePicker;
    protected EditText contentEdit;
    protected ImageView clearSongButton;
    protected SelectImageView imageGrid;
    protected View addSongView;
    protected TextView sendButton;
    /**
     * Character limit enforced by the text watcher; the counter shows length over this value, e.g.
     * 37/200.
     */
    protected int maxLength = 200;
    protected ImageAddAdapter imageAdapter;
    /**
     * Passed unchanged to the picker dialog in showImagePicker; 0 unless a subclass assigns it.
     */
    protected int pickMode = 0;
    /**
     * Created on the first resume on a Meizu device and reused on later resumes.
     */
    private Dialog meizuDialog;
    /**
     * Sent as the post location in publish; stays null unless a subclass assigns it.
     */
    protected String location;
    protected MessageDialog popupDialog;
    /**
     * Called by the topic highlighter when the user triggers a topic while typing; opens
     * GameTopicPickerFragment with no arguments.
     */
    private TopicTextUtils.TopicSpanListener topicListener = new TopicTextUtils.TopicSpanListener() {
        @Override
        public void onTopicTriggered() {
            startFragment(GameTopicPickerFragment.class, null);
        }
    };
    /**
     * Song from the last accepted ShareSongEvent; null before any pick and after
     * clearSelectedSong.
     */
    private KGSong selectedSong = null;

    public PostTextInputFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.afr, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach limits song events to the attached
        // period; any exception from register is swallowed.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
        setFixInputManagerLeakEnable(false);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initTitleBar must run before initViews, because initViews ends with refreshSendColor,
        // which reads sendButton. afterViewsReady runs last, so an override sees every view field
        // already bound.
        initTitleBar();
        initViews();
        afterViewsReady();
    }

    void initTitleBar() {
        View v = findViewById(R.id.yz);
        DisplayUtils.adjustStatusBar(v, getActivity(), v.getParent());
        this.sendButton = (TextView) findViewById(com.zaltatro.common.R.id.title_bar_btn_send);
        findViewById(com.zaltatro.common.R.id.title_bar_btn_cancel).setOnClickListener(this);
        // Both title buttons share this fragment's onClick, which routes by view id in
        // handleClick.
        sendButton.setOnClickListener(this);
    }

    /**
     * With the default isSongOptional() returning true, the button gets the full title color; a
     * subclass returning false gets the same color at alpha 102 of 255, about 40 percent, so it
     * looks dimmed.
     */
    protected void refreshSendColor() {
        if (isSongOptional()) {
            sendButton.setTextColor(SkinManager2.getInstance()
                    .getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        } else {
            sendButton.setTextColor(CommentSkinColors.getSkinColorWithAlpha(SkinColorType.TITLE_PRIMARY_COLOR, 102));
        }
    }

    protected void initImageAdapter() {
        // The first listener serves the add tile and opens the image picker; the second serves
        // image deletion and only refreshes the send color. Each one tracks the click first and
        // ignores any error from tracking, so the action still runs.
        this.imageAdapter = new TintedImageAddAdapter(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                dispatchClick(v);
            }

            public void dispatchClick(View v) {
                showImagePicker();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                dispatchClick(v);
            }

            public void dispatchClick(View v) {
                refreshSendColor();
            }
        });
    }

    protected void initViews() {
        // All lookups finish before any listener is attached below, because the callbacks read
        // these fields.
        this.contentEdit = (EditText) findViewById(R.id.h9f);
        this.keyboardToolbar = findViewById(R.id.en7);
        this.wordCountView = (TextView) findViewById(R.id.h9p);
        this.songPanel = findViewById(R.id.h9k);
        this.shareSongIcon = (ImageView) findViewById(R.id.h9l);
        this.songRemoveView = findViewById(R.id.i8x);
        this.topicView = (TextView) findViewById(R.id.h9m);
        this.topicHintView = (TextView) findViewById(R.id.h9n);
        this.clearSongButton = (ImageView) findViewById(R.id.h9o);
        this.imageGrid = (SelectImageView) findViewById(R.id.h9g);
        this.addSongView = findViewById(R.id.h9h);

        // The song panel starts hidden; onEventMainThread and clearSelectedSong switch between it
        // and addSongView.
        songPanel.setVisibility(View.GONE);
        clearSongButton.setAlpha(0.6f);

        songPanel.setOnClickListener(this);
        addSongView.setOnClickListener(this);
        clearSongButton.setOnClickListener(this);
        initImageAdapter();
        // Converts 10 dp to pixels for the current density, so the gap looks the same on every
        // screen.
        imageGrid.setMargin(DisplayUtil.dip2px(getContext(), 10.0f));
        imageGrid.bindAdapter(imageAdapter, 3);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Reads the whole current text, not only the changed range, so the length check
                // sees the final string.
                String content = contentEdit.getText().toString();
                // While the text is over the limit, the toast shows and highlighting is skipped.
                // afterTextChanged then trims it, and the setText there runs this callback again
                // with the trimmed text.
                if (content.length() > maxLength) {
                    showToast("最多可输入" + maxLength + "个字");
                } else {
                    TopicTextUtils.highlightTopics(contentEdit, s, start, before, count,
                            getResources().getColor(R.color.cl), 12, topicListener);
                }
                // Example: with maxLength 200, pasting up to 205 characters first shows 205/200,
                // then the trimmed re-entry shows 200/200.
                wordCountView.setText(String.valueOf(content.length()) + "/" + maxLength);
                refreshSendColor();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deletes from index maxLength to the end in place. setText then replaces the
                // field content, and setSelection puts the caret at the end, index 200 in the
                // example above.
                if (s.length() > maxLength) {
                    Editable edit = s.delete(maxLength, s.length());
                    contentEdit.setText(edit.length() > maxLength ? edit.subSequence(0, maxLength)
                            : edit);
                    contentEdit.setSelection(edit.length());
                }
            }
        });
        contentEdit.setSelectAllOnFocus(false);
        // The toolbar uses this listener, but handleClick has no case for its id, so its clicks
        // fall to default.
        keyboardToolbar.setOnClickListener(this);

        // Hidden until the soft input listener reports the keyboard.
        keyboardToolbar.setVisibility(View.GONE);
        // getView() is non-null here because initViews is only called from onViewCreated.
        SoftInputUtils.addSoftInputListener(getView(), new SoftInputUtils.SoftInputListener() {
            @Override
            public void onSoftInputShow(int height) {
                updateKeyboardToolbar(height, true);
            }

            @Override
            public void onSoftInputHide(int height) {
                updateKeyboardToolbar(height, false);
            }
        });
        refreshSendColor();
    }

    /**
     * Lifts the toolbar by the reported keyboard height: a height of 800 px sets bottomMargin to
     * 800, so it sits right above the keyboard. The cast requires the toolbar's parent to be a
     * FrameLayout. The margin is also written on hide, so the last height stays in the params.
     */
    void updateKeyboardToolbar(int inputHeight, boolean isShow) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) keyboardToolbar.getLayoutParams();
        if (lp != null) {
            lp.bottomMargin = inputHeight;
        }
        if (isShow) {
            keyboardToolbar.setVisibility(View.VISIBLE);
        } else {
            keyboardToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean hasPlayingBar() {
        EventBus.getDefault().post(new PlayBarEvent(false));
        return false;
    }

    @Override
    public void onClick(View v) {
        // Catching Throwable keeps a tracking failure from stopping handleClick.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    /**
     * The song panel and the add-song view both open the selector; cancel goes to the overridable
     * close hook and send goes to publish.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.h9k:
                openSongSelector();
                break;
            case R.id.h9h:
                openSongSelector();
                break;
            case R.id.h9o:
                clearSelectedSong();
                break;
            case com.zaltatro.common.R.id.title_bar_btn_cancel:
                onCloseClicked();
                break;
            case com.zaltatro.common.R.id.title_bar_btn_send:
                publish();
                break;
            default:
                break;
        }
    }

    /**
     * Adds a skin tint to ImageAddAdapter: after the base constructor runs, a color filter built
     * from skin_basic_widget is applied to singerNameView, and the drawable redraws.
     */
    private class TintedImageAddAdapter extends ImageAddAdapter {
        public TintedImageAddAdapter(Context context, View.OnClickListener addClickListener,
                View.OnClickListener deleteClickListener) {
            super(context, addClickListener, deleteClickListener);
            int color = PostTextInputFragment.this.getResources().getColor(R.color.skin_basic_widget);
            singerNameView.setColorFilter(SkinManager2.getInstance().getColorFilter(color));
            singerNameView.invalidateSelf();
        }
    }

    /**
     * Default hook that keeps the send button at full color in refreshSendColor; subclasses
     * returning false get the dimmed color.
     */
    protected boolean isSongOptional() {
        return true;
    }

    /**
     * Empty hook called after each image pick.
     */
    protected void onKeyboardHidden() {
    }

    /**
     * Creates the picker once and reuses it, so the callback is set a single time. Each call
     * offers only imageAdapter.getAvailableCount() more images, and both callbacks add to the
     * adapter, refresh the send color and call onKeyboardHidden.
     */
    protected void showImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ChatImageSelector(this, getImageDir());
            imagePicker.setCallback(new ChatImageSelector.SelectCallback() {
                @Override
                public void onImageSelected(ChatImageItem data) {
                    imageAdapter.addImage(data);
                    refreshSendColor();
                    onKeyboardHidden();
                }

                @Override
                public void onImagesSelected(List<ChatImageItem> dataList) {
                    imageAdapter.addImages(dataList);
                    refreshSendColor();
                    onKeyboardHidden();
                }
            });
        }
        imagePicker.showPickDialogWithTheme(imageAdapter.getAvailableCount(), pickMode, false);
    }

    /**
     * Read only when the picker is first created, so changing the result after the first
     * showImagePicker does not affect the existing picker.
     */
    protected String getImageDir() {
        return ZoneConfig.getImageDir();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands results to the picker, which was built with this fragment; before the first
        // showImagePicker there is no picker, and results are ignored.
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void openSongSelector() {
        // Tags the selection with this class and source 2, which onEventMainThread checks against
        // event.sourceType before accepting a song.
        ShareSongManager.getInstance().setTarget(PostTextInputFragment.class, 2L);
        startFragment(SelectShareSongMainFragment.class, new Bundle());
    }

    /**
     * Returns to the no-song layout, the reverse of the visibility switch in onEventMainThread.
     */
    protected void clearSelectedSong() {
        selectedSong = null;
        addSongView.setVisibility(View.VISIBLE);
        songPanel.setVisibility(View.GONE);
        refreshSendColor();
    }

    /**
     * EventBus delivers this on the main thread because of the method name, and only between
     * onAttach and onDetach. Only events with sourceType 2, the value openSongSelector sets, are
     * used, and the first non-null of kgMusic, song and localMusic wins.
     */
    public void onEventMainThread(ShareSongEvent event) {
        if (event == null) {
            return;
        }
        if (event.sourceType != 2) {
            return;
        }
        if (event.kgMusic != null) {
            selectedSong = event.kgMusic.toKGSong();
        } else if (event.song != null) {
            selectedSong = event.song;
        } else if (event.localMusic != null) {
            LocalMusic music = event.localMusic;
            selectedSong = music.toKGSong();
            // Example: singer A and song B give the display name A - B; if either one is empty,
            // the name from toKGSong is kept.
            if (!StringUtils.isEmpty(music.getSingerName()) && !StringUtils.isEmpty(music.getSongName())) {
                selectedSong.setDisplayName(music.getSingerName() + " - " + music.getSongName());
            }
        }
        addSongView.setVisibility(View.GONE);
        songPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Empty by default, so the cancel button and the back key trigger no action until a subclass
     * overrides this.
     */
    protected void onCloseClicked() {
    }

    /**
     * Each check returns early, in order: offline mode while a network exists shows the offline
     * dialog, no network shows a toast, no login opens the login page, and empty text with no
     * images shows a toast.
     */
    protected void publish() {
        DisplayUtils.hideSoftInput(getActivity(), contentEdit);
        if (DisplayUtils.hasNetwork(getActivity()) && !EnvManager.isOnline()) {
            DisplayUtils.showOfflineModeDialog(getActivity());
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToastRes(KGCommonApplication.getContext(), R.string.c1l);
            return;
        }
        if (!UserPrefs.isLogin()) {
            NavigationUtils
                    .startLoginFragment(KGCommonApplication.getContext(), "分享");
            return;
        }
        String content = contentEdit.getText().toString();
        List<ChatImageItem> imageList = imageAdapter.getImages();
        if (TextUtils.isEmpty(content) && (imageList == null || imageList.size() == 0)) {
            ToastUtils.showToast(getContext(), "发布的内容为空");
            return;
        }
        // 打开转圈
        showProgressDialog(false, "正在发布");
        // The pair is built on the main thread from the current text and the adapter list.
        // subscribeOn(io) moves the map, which does blocking uploads and the request, off the main
        // thread. The map returns 0 for success, -1 for local or transport failure, or else the
        // server errcode.
        rx.Observable.just(new Pair<String, List<ChatImageItem>>(content, imageList))
                .subscribeOn(Schedulers.io()).map(new rx.functions.Func1<Pair<String, List<ChatImageItem>>, Integer>() {
                    @Override
                    public Integer call(Pair<String, List<ChatImageItem>> pair) {
                        String content = pair.first;
                        List<ChatImageItem> imageList = pair.second;
                        PostEventEntity event = new PostEventEntity();
                        // Names longer than 12 characters are not wrapped; a topic named music is
                        // sent as #music#. The array keeps one slot per parsed topic.
                        ArrayList<TopicTextUtils.TopicItem> topicList = TopicTextUtils.parseTopics(content, 12);
                        if (topicList != null) {
                            String[] topics = new String[topicList.size()];
                            for (int i = 0; i < topicList.size(); i++) {
                                String topicName = topicList.get(i).getName();
                                if (!TextUtils.isEmpty(topicName) && topicName.length() <= 12) {
                                    topics[i] = String.format("#%s#", topicName);
                                }
                            }
                            event.setTopics(topics);
                        }
                        event.setContent(content);
                        // Stays 0 for text only and becomes 1 once at least one image is present.
                        int type = 0;
                        if (imageList != null) {
                            // The ArrayList copy is shallow, so the items are the adapter's own
                            // objects. The upload fields set below stay on them, and a later retry
                            // reuses already uploaded images through the url check.
                            List<ChatImageItem> imageUploadList = new ArrayList<>(imageList);
                            if (imageUploadList.size() > 0) {
                                //有图片
                                type = 1;
                                PostEventEntity.ResourceEntity.Pics[] pics =
                                        new PostEventEntity.ResourceEntity.Pics[imageUploadList
                                                .size()];
                                // The post fails with -1 before any upload if the mobileservice
                                // config is missing or disabled, or lacks appId, domain or token.
                                ServiceConfigManager.ServiceConfig config = ServiceConfigManager
                                        .getConfig("mobileservice");
                                if (config == null || !config.isEnabled() || StringUtils
                                        .isEmpty(config.getAppId()) || StringUtils
                                        .isEmpty(config.getDomain()) || StringUtils
                                        .isEmpty(config.getToken())) {
                                    return -1;
                                }
                                for (int i = 0; i < imageUploadList.size(); i++) {
                                    ChatImageItem imageItem = imageUploadList.get(i);
                                    // Only items without a url are uploaded; items that already
                                    // hold one are sent as they are.
                                    if (StringUtils.isEmpty(imageItem.url)) {
                                        UploadParams upLoadParams = new UploadParams(
                                                config.getAppId(), "UPLOAD_PHOTO");
                                        ImageUploader.ImageUploadOutcome outcome = ImageUploader
                                                .upload(imageItem.getPath(),
                                                        1048576,
                                                        false,
                                                        config.getToken(), upLoadParams);
                                        // A null outcome or an empty path aborts the whole post
                                        // with -1; images uploaded earlier in the loop keep their
                                        // url.
                                        if (outcome == null) {
                                            return -1;
                                        }
                                        if (StringUtils.isEmpty(outcome.path)) {
                                            return -1;
                                        }
                                        imageItem.uploadPath = outcome.path;
                                        imageItem.width = outcome.width;
                                        imageItem.height = outcome.height;
                                        // The public URL is the config domain followed by the
                                        // returned path, e.g. domain D and path /p.jpg give
                                        // D/p.jpg.
                                        imageItem.url = config.getDomain() + outcome.path;
                                        pics[i] = new PostEventEntity.ResourceEntity.Pics();
                                        pics[i].setUrl(imageItem.url);
                                        pics[i].setWidth(imageItem.width);
                                        pics[i].setHeight(imageItem.height);
                                    } else {
                                        pics[i] = new PostEventEntity.ResourceEntity.Pics();
                                        pics[i].setUrl(imageItem.url);
                                        pics[i].setWidth(imageItem.width);
                                        pics[i].setHeight(imageItem.height);
                                    }
                                }
                                PostEventEntity.ResourceEntity resourceEntity =
                                        new PostEventEntity.ResourceEntity();
                                resourceEntity.setPics(pics);
                                event.setResource(resourceEntity);
                            }
                        }
                        event.setLocation(location);
                        event.setType(type);  //0文字， 1图片
                        // The user id is sent as a decimal string.
                        event.setKugouid(String.valueOf(UserPrefs.getUserId()));
                        c.b_2<PostResponseEntity> apiCall = PostApi.publishPost(event);
                        // The request runs synchronously on the io thread. An IOException is
                        // printed and falls through to -1; any other exception reaches the
                        // subscriber's error action.
                        try {
                            s<PostResponseEntity> resp = apiCall.a();
                            PostResponseEntity responseEntity = resp.d();
                            if (resp.c() && responseEntity != null) {
                                int result = responseEntity.getErrcode();
                                // The sensitive-word code returns early only when errmsg also
                                // matches this text; with another message, the same code still
                                // comes out of the success check below unchanged.
                                if ("存在敏感词".equals(responseEntity.getErrmsg())
                                        && result == PostTextInputFragment.PostResposeError.签名存在敏感词) {
                                    return result;
                                }
                                boolean success = result == 0;
                                // Only on success with data is the dy_id from the response
                                // broadcast as a string in MomentPublishInfo.
                                if (success && responseEntity.getData() != null) {
                                    EventBus.getDefault().post(new MomentPublishInfo(
                                            String.valueOf(responseEntity.getData()
                                                    .getDy_id())));
                                }
                                // Zero means success; any other errcode passes through to the
                                // main-thread handler.
                                return success ? 0 : result;
                            } else {
                                return -1;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return -1;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // 关闭转圈
                        dismissProgressDialog();
                        // 0 closes the screen, shows the success toast and reports the success
                        // statistic. The three PostResposeError codes each get their own toast,
                        // and -1 or any other code gets the generic failure toast.
                        if (integer == 0) {
                            finish();
                            showToast("发布成功");
                            StatisticsReporter.submit(new StatisticsEvent(KGCommonApplication.getContext(),
                                    StatisticsKeys.MOMENT_POST_SUCCESS));
                        } else if (integer == PostResposeError.签名存在敏感词) {
                            ToastUtils.showToast(getContext(), "当前发布内容违规，请重新编辑后发布");
                        } else if (integer == PostResposeError.发动态超过数权限) {
                            ToastUtils.showToast(getContext(), "发布动态超过次数限制");
                        } else if (integer == PostResposeError.已发表过相同动态) {
                            ToastUtils.showToast(getContext(), "已经发表过相同动态");
                        } else {
                            showToast("发布失败");
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // 关闭转圈
                        dismissProgressDialog();
                    }
                });
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // On Meizu devices, each resume shows a transparent dialog and dismisses it at once; the
        // dialog is created only on the first such resume.
        if ("Meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (meizuDialog == null) {
                meizuDialog = new Dialog(getActivity(), com.zaltatro.common.R.style.dialogTransparent);
                meizuDialog.setCanceledOnTouchOutside(true);
            }
            meizuDialog.show();
            meizuDialog.dismiss();
        }
    }

    /**
     * Empty hook, called last in onViewCreated after all views and listeners are set.
     */
    protected void afterViewsReady() {
    }

    protected void onContentCleared() {
    }

    /**
     * Default exit prompt text; subclasses can override it.
     */
    protected String getExitHint() {
        return "确定退出";
    }

    @Override
    public boolean canSlide() {
        // Returns false, so the host is told that this screen cannot be slid away.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onCloseClicked, and returning true skips the base key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCloseClicked();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * Server errcodes compared with the publish result; only the first one also needs the matching
     * errmsg in the map step.
     */
    private static class PostResposeError {
        static final int 签名存在敏感词 = 20010;
        static final int 发动态超过数权限 = 373532;
        static final int 已发表过相同动态 = 373533;
    }
}
