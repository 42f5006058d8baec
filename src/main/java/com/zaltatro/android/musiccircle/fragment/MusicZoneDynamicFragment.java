/*
 * Composes and posts a music-circle feed entry, which can carry text, images, an attached song,
 * playlist or MV, a circle, a circle activity or a forwarded entry. The launch arguments seed the
 * screen in onViewCreated and initContent. openInitialPage may then open the image picker, the
 * camera or the media picker once the view is laid out. EventBus handlers bring back attachments,
 * circle choices, circle search results and posting configuration; attachment requests are matched
 * to this instance by its hashCode. postDynamic sends a verification request, and only when the
 * server answers with error_code 0 does publishDynamic hand the content to DynamicUploadManager
 * and close the page.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.msgchat.image.send.ChatImageSelector;
import com.zaltatro.android.app.msgchat.sharesong.ShareSongEvent;
import com.zaltatro.android.app.player.comment.emoji.EmojiHelper;
import com.zaltatro.android.app.player.comment.topic.model.TopicRequest;
import com.zaltatro.android.app.tabting.feed.event.TabTingRefreshEvent;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.musiccircle.CircleHolder;
import com.zaltatro.android.musiccircle.Utils.ApmReporter;
import com.zaltatro.android.musiccircle.Utils.DynamicCircleRepository;
import com.zaltatro.android.musiccircle.Utils.DynamicUploadManager;
import com.zaltatro.android.musiccircle.bean.DynamicActivityEntity;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.bean.DynamicExFuncable;
import com.zaltatro.android.musiccircle.bean.DynamicPostingConf;
import com.zaltatro.android.musiccircle.bean.DynamicRetweetableEntity;
import com.zaltatro.android.musiccircle.bean.MusicalDynamic;
import com.zaltatro.android.musiccircle.protocol2.PostingConfManager;
import com.zaltatro.android.musiccircle.event.ResultHolder;
import com.zaltatro.android.musiccircle.event.DynamicCircleItem;
import com.zaltatro.android.musiccircle.event.PostingConfHolder;
import com.zaltatro.android.musiccircle.event.DynamicCircleGroup;
import com.zaltatro.android.musiccircle.widget.CircleActivitiesView;
import com.zaltatro.android.musiccircle.widget.DynamicCircleSelectorView;
import com.zaltatro.android.musiccircle.widget.DynamicExFuncView;
import com.zaltatro.android.musiccircle.widget.MZLoadingView;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.android.netmusic.discovery.flow.zone.config.ZoneConfig;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.DynamicTextInputFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.useraccount.UserAccountSettingActivity;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import okhttp3.ResponseBody;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/*
* 音乐圈动态
* */
@FragmentId(id = 829478228)
@FragmentConfig(type = 12)
public class MusicZoneDynamicFragment extends DynamicTextInputFragment {

    /**
     * Placeholder prompts for the input box. initContent picks one with
     * Random.nextInt(hintTexts.length), so with four entries each index from 0 to 3 is equally
     * likely on every open.
     */
    protected static final String[] hintTexts = new String[]{
            "您可以分享和点评你喜欢的音乐",
            "今天有什么好听的音乐吗",
            "哪首歌，哪句歌词，触发你心",
            "分享此刻你的心情"
    };
    /**
     * Read from the EXTRA_VIDEO_DATA argument in initContent. When set, the picture entry and the
     * music picker entry are hidden, and postDynamic sends media_type 3.
     */
    protected MV mv;
    /**
     * Read from the EXTRA_PLAYLIST_DATA argument in initContent. When set, it becomes an attached
     * topic with flags 4 or 5, and selectMusic does nothing.
     */
    protected Playlist playlist;
    protected TextView titleView = null;
    /**
     * The attached media topic. Only onEventMainThread(TopicRequest) sets it, and only for a
     * payload equal to this hashCode; removeAttachment clears it. Its flags choose media_id and
     * media_type in postDynamic.
     */
    protected TopicRequest attachment = null;
    /**
     * Cover bitmap that the image loader returned at once for a topic with flags 2 or 3.
     * publishDynamic writes it to a PNG file before publishing and then clears it.
     */
    protected Bitmap cachedBitmap = null;
    /**
     * Picture-upload mode taken from the config. 2 together with a url opens that web page, 0
     * together with a toast shows the toast, and any other case, including the default 1, opens
     * the normal picker.
     */
    protected int canUploadPic = 1;
    protected String toast = null;
    protected String url = null;
    protected boolean showPicEntry = true;
    /**
     * Guard that lets publishDynamic run its publish step once. Nothing in this class sets it back
     * to false.
     */
    protected boolean posting = false;
    /**
     * Source tag passed as the fo value of every DYNAMIC_POST trace sent here. loadSourceKey
     * overwrites it only with a non-empty argument.
     */
    protected String fromSource = "";
    protected DynamicExFuncView funcView = null;
    /**
     * Last trimmed search text. onSearchTextChanged compares against it to tell growing input from
     * deletion, and the DynamicCircleGroup handler uses it to discard results for older keywords.
     */
    protected String lastKeyword = "";
    /**
     * Loads the activities of a circle and runs circle searches by keyword. The search call passes
     * a null callback, and results are applied through onEventMainThread(DynamicCircleGroup).
     */
    protected DynamicCircleRepository searchHelper = new DynamicCircleRepository();
    protected DynamicCircleSelectorView circleSelector = null;
    protected CircleActivitiesView activitiesView = null;
    protected ActivityExposureHandler exposureTracker = null;
    protected View activitiesContainer = null;
    /**
     * Makes applyPostingConf take effect once. After a config has been applied, later
     * PostingConfHolder events are ignored.
     */
    protected boolean configApplied = false;
    protected LinearLayout bottomLayout = null;
    /**
     * Entry being forwarded, read from the dynamic_retweet argument. When set, it hides the
     * picture and music entries, forces from code 13 and adds the forward_* fields to the post.
     */
    protected DynamicRetweetableEntity retweetEntity = null;
    protected MZLoadingView loadingView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the composer layout without attaching it; the framework attaches the returned
        // view.
        return inflater.inflate(R.layout.avd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the source tag first, so any statistics event sent during setup already carries
        // it.
        loadSourceKey();

        // initViews must run before the argument handling below, because that code uses
        // circleSelector, activitiesView and activitiesContainer, which initViews looks up.
        initViews();
        onUpdateSkin();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A default circle is set with the false flag, unlike the stored-draft case further
            // down, which passes true.
            Serializable serializedCircle = bundle.getSerializable("def_circle");
            if (serializedCircle != null && serializedCircle instanceof DynamicCircle) {
                circleSelector.setCircle((DynamicCircle) serializedCircle, false);
                Serializable serializedActivity = bundle.getSerializable("def_activity");
                // refreshActivities clears the activity titles and hides their container, so
                // calling it here would undo the preset activity that is shown just below.
                if (serializedActivity == null) {
                    //只有在未指定动态活动时才去请求
                    refreshActivities();
                }
            }

            // Read again on its own, so a preset activity is shown even when no default circle was
            // passed.
            Serializable serializedActivity = bundle.getSerializable("def_activity");
            if (serializedActivity != null && serializedActivity instanceof DynamicActivityEntity) {
                activitiesView.setSelectedActivity((DynamicActivityEntity) serializedActivity);
                activitiesContainer.setVisibility(View.VISIBLE);
            }

            // A MusicalDynamic argument becomes a song topic with flags 2. It is tagged with this
            // hashCode and passed straight to the handler instead of through EventBus, so only
            // this instance attaches it.
            Serializable serializedMD = bundle.getSerializable("def_music");
            if (serializedMD != null && serializedMD instanceof MusicalDynamic) {
                MusicalDynamic mdObj = (MusicalDynamic) serializedMD;
                TopicRequest topic = new TopicRequest(null, "" + mdObj.getMixId(), mdObj.getSongHash(),
                        mdObj.getDisplayName(), mdObj.getCover());
                topic.setPack(mdObj.getAuthorName());
                topic.setHeader(mdObj.getMediaName());
                topic.setFlags(2);
                topic.setPayload(hashCode());
                onEventMainThread(topic);
            }

            // A non-empty stored_uploadable key restores a saved draft from DynamicUploadManager.
            // A missing task leaves the page empty. Without the key, images come from the
            // extra_key_imageentry_list argument instead.
            String storedUploadable = bundle.getString("stored_uploadable", null);
            if (!TextUtils.isEmpty(storedUploadable)) {
                //有存储
                DynamicUploadManager.PublishTask task = DynamicUploadManager.getInstance().getTask(storedUploadable);
                if (task != null) {
                    if (!TextUtils.isEmpty(task.content)) {
                        songNameView.setText(task.content);
                        if (songNameView.getText().length() > 0) {
                            // Puts the cursor after the restored text so typing continues at the
                            // end.
                            songNameView.setSelection(songNameView.getText().length());
                        }
                    }
                    if (task.topic != null) {
                        // The stored topic is re-tagged with this instance's hashCode. Without
                        // that, the payload check in onEventMainThread(TopicRequest) would not
                        // attach it.
                        task.topic.setPayload(hashCode());
                        onEventMainThread(task.topic);
                    }
                    if (imageAdapter != null && !CollectionUtils.isEmpty(task.images)) {
                        //noinspection unchecked
                        imageAdapter.addImages(task.images);
                    }
                    if (circleSelector != null && task.circle != null) {
                        // A restored circle is set with the true flag, unlike the default-circle
                        // path above.
                        circleSelector.setCircle(task.circle, true);
                    }
                }

            } else {
                //常规添加
                ArrayList<ChatImageItem> tmpList = bundle.getParcelableArrayList("extra_key_imageentry_list");
                if (imageAdapter != null && !CollectionUtils.isEmpty(tmpList)) {
                    imageAdapter.addImages(tmpList);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posted to the view's queue so openInitialPage runs after the current layout pass, when
        // the views and arguments are ready for the picker, camera or media picker to open over
        // them.
        getView().post(new Runnable() {
            @Override
            public void run() {
                openInitialPage();
            }
        });
    }

    @Override
    public void onInitSoftInputMode() {
        // Resizes the window for the keyboard and asks for the keyboard to be shown whenever this
        // window gets focus, so the bottom bar stays visible above it.
        getActivity().getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onUpdateSkin() {
        super.onUpdateSkin();

        // Tints the en7 view with the current skin's USER_RANK color; this runs again on each skin
        // update.
        int bgColor = SkinManager2.getInstance()
                .getColor(SkinColorType.USER_RANK);
        findViewById(R.id.en7).setBackgroundColor(bgColor);
    }

    protected void openInitialPage() {
        // PAGE_INIT selects the first action: 1 opens the image picker, 2 opens the camera, 3
        // opens the music picker after a second, and any other value, including a missing key (0),
        // does nothing. getArguments() is used here without a null check.
        int PI = getArguments().getInt("PAGE_INIT");
        switch (PI) {
            case 1: {
                if (localListenLayout) {
                    // When localListenLayout is set, the gallery picker opens after 300 ms,
                    // limited to the adapter's available count, with a minimum-size filter and the
                    // camera enabled, under request code 1.
                    int i = imageAdapter.getAvailableCount();
                    int finalI = i;
                    new SafeHandler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImagePickerBuilder.from(MusicZoneDynamicFragment.this)
                                    .withMimeTypes(GalleryItem.ofAll())
                                    .addFilter(MinSizeFilter.create())
                                    .withTitle(getContext().getString(R.string.ail))
                                    .withLimit(finalI)
                                    .withCameraEnabled(true)
                                    .start(1);
                        }
                    }, 300);
                } else {
                    // Otherwise the storage permission is requested first. When it is granted and
                    // storage is present, a picker opens with a fixed limit of 9 under request
                    // code 11; on refusal or with no storage, a toast is shown.
                    initImagePicker();
                    PermissionHandler.requestPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE",
                            "无法打开相册，请确认是否有读取权限",
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (DisplayUtil.hasStorage()) {
                                        ImagePickerBuilder.from(MusicZoneDynamicFragment.this)
                                                .withMimeTypes(GalleryItem.ofAll())
                                                .withLimit(9)
                                                .withTitle("")
                                                .start(11);
                                    } else {
                                        ToastUtils.showWithIcon(getActivity(), false, "无法打开相册，请确认是否有读取权限");
                                    }
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showWithIcon(getActivity(), false, "无法打开相册，请确认是否有读取权限");
                                }
                            });
                }
                break;
            }
            case 2: {
                // Creates the ChatImageSelector in the context field if needed, because the
                // granted-permission callback calls context.takePhoto().
                initImagePicker();
                PermissionHandler.requestPermission(getContext(), "android.permission.CAMERA",
                        R.string.b7m,
                        new Runnable() {
                            @Override
                            public void run() {
                                if (DisplayUtil.isCameraAvailable(getActivity())) {
                                    // A failure to start the camera is caught and shown as a
                                    // toast, so the page stays open.
                                    try {
                                        context.takePhoto();
                                    } catch (Exception e) {
                                        if (DebugLog.isDebug) {
                                            DebugLog.printStackTrace(e);
                                        }
                                        ToastUtils.showWithIcon(getActivity(), false, "相机启动失败，稍后重试，或检测SD卡是否可用");
                                    }
                                } else {
                                    ToastUtils.showWithIcon(getActivity(), false, getString(R.string.ald));
                                }

                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showWithIcon(getActivity(), false, getString(R.string.ald));
                            }
                        });
                break;
            }
            case 3:
                // new Handler() binds to the calling thread's looper, which is the main thread
                // because this runs from the view post in onActivityCreated.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectMusic();
                    }
                },1000);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initImageAdapter() {
        // The first listener handles the pick-photo tile with the same two branches as PAGE_INIT
        // 1. The second only refreshes the post button after a deletion.
        imageAdapter = new DynamicGridAdapter(getContext(), new View.OnClickListener() {
            public void onPickPhotoClick(View view) {
                if (localListenLayout) {
                    int i = imageAdapter.getAvailableCount();
                    ImagePickerBuilder.from(MusicZoneDynamicFragment.this)
                            .withMimeTypes(GalleryItem.ofAll())
                            .addFilter(MinSizeFilter.create())
                            .withTitle(MusicZoneDynamicFragment.this.getContext().getString(R.string.ail))
                            .withLimit(i)
                            .withCameraEnabled(true)
                            .start(1);
                } else {
                    initImagePicker();
                    PermissionHandler.requestPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE",
                            "无法打开相册，请确认是否有读取权限",
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (DisplayUtil.hasStorage()) {
                                        ImagePickerBuilder.from(MusicZoneDynamicFragment.this)
                                                .withMimeTypes(GalleryItem.ofAll())
                                                .withLimit(9)
                                                .withTitle("")
                                                .start(11);
                                    } else {
                                        ToastUtils.showWithIcon(getActivity(), false, "无法打开相册，请确认是否有读取权限");
                                    }
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showWithIcon(getActivity(), false, "无法打开相册，请确认是否有读取权限");
                                }
                            });
                }
            }

            @Override
            public void onClick(View v) {
                // Any failure in click tracking is swallowed, so the click is still handled.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable th) {

                }
                onPickPhotoClick(v);
            }
        }, new View.OnClickListener() {
            public void onDeleteClick(View view) {
                updatePostButton();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable th) {

                }
                onDeleteClick(v);
            }
        });
    }

    public void loadSourceKey() {
        if (getArguments() != null) {
            // Reads the source tag argument. A missing or empty value leaves fromSource as it was.
            String entryKey = getArguments().getString("");
            if (!TextUtils.isEmpty(entryKey)) {
                fromSource = entryKey;
            }
        }
    }

    protected void applyPostingConf(DynamicPostingConf postingConf) {
        // Stops after the first successful apply. A null config or a config without data returns
        // before the flag is set, so a later PostingConfHolder event can still apply.
        if (configApplied) {
            return;
        }
        if (postingConf == null || postingConf.getData() == null) {
            return;
        }
        //先处理功能性展示项目
        setupExFuncView();
        //检查手机号绑定
        checkMobileBinding(postingConf.getData());
        //整理配置
        if (postingConf.getData().getConfigInfo() != null) {
            applyConfigInfo(postingConf.getData().getConfigInfo());
        }
        configApplied = true;
    }

    protected void checkMobileBinding(DynamicPostingConf.Data data) {
        if (data == null) {
            return;
        }

        // A dialog is shown only when the phone is not bound (getMobileBound() != 1) and binding
        // is required (getMobileNeeded() == 1); in every other case nothing happens.
        if (data.getMobileBound() == 1 || data.getMobileNeeded() != 1) {
            return;
        }

        // The dialog is attached to the activity of the fragment currently on top, as reported by
        // FragmentLauncher, and is skipped when there is none.
        Fragment fragment = FragmentLauncher.getCurrentFragment();
        if (fragment == null) {
            return;
        }
        MessageDialog dialog = new MessageDialog(fragment.getActivity());
        dialog.setTitleVisible(false);
        // The server message is used when present; otherwise a fixed text asks the user to bind a
        // phone number.
        dialog.setMessage(TextUtils.isEmpty(data.getMsgMobileNeeded()) ? "为提高账号安全性，发布内容前需要先绑定手机号" : data.getMsgMobileNeeded());
        dialog.setNegativeHint("");
        dialog.setPositiveHint("");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // The top fragment is looked up again at click time, so the account settings
                // screen opens from whatever fragment is current then.
                Fragment fragment = FragmentLauncher.getCurrentFragment();
                if (fragment == null) {
                    return;
                }
                Intent i = new Intent(fragment.getActivity(), UserAccountSettingActivity.class);
                fragment.startActivity(i);
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        dialog.show();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PostingConfHolder event) {
        // Applies a config that arrives after initViews found none cached; once a config has been
        // applied, later events do nothing.
        applyPostingConf(event.getPostingConf());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CircleHolder circleHolder) {
        // A circle chosen elsewhere replaces the current one, and the activity list is reloaded
        // for it.
        circleSelector.selectCircle(circleHolder.getCircle());
        refreshActivities();
    }

    /*
     * 请求并显示最新的动态活动
     * */
    protected void refreshActivities() {

        //如果动态活动已被锁定 则不请求动态活动
        if (this.activitiesView.isSelectionLocked()) {
            return;
        }
        //圈子选择控件未设置
        if (circleSelector == null) {
            return;
        }
        // Titles are cleared and the container hidden before the request, so activities of the
        // previous circle never show while the new ones load. With no current circle, the section
        // stays hidden.
        if (activitiesView != null && activitiesContainer != null) {
            activitiesView.setTitles(null);
            activitiesContainer.setVisibility(View.GONE);
            if (circleSelector.getCurrentCircle() == null) {
                return;
            }
            searchHelper.fetchActivities (circleSelector.getCurrentCircle(), new DataCallback2<ArrayList<DynamicActivityEntity>, Void>() {
                @Override
                public void onResult(final ArrayList<DynamicActivityEntity> circles) {
                    // A null result keeps the section hidden. A non-null list, even an empty one,
                    // shows the container unless this is a NewMusicZoneDynamicFragment. The titles
                    // are posted so they are set after the visibility change.
                    if (circles != null) {
                        if (MusicZoneDynamicFragment.this instanceof NewMusicZoneDynamicFragment){
                            return;
                        }
                        activitiesContainer.setVisibility(View.VISIBLE);
                        activitiesContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                activitiesView.setTitles(circles);
                            }
                        });
                    }
                }
            });
        }
    }

    protected void initViews() {
        // The title text is set once here. Other views are looked up below and are used later by
        // argument handling and posting.
        titleView = ((TextView) $(R.id.h9j));
        titleView.setText("给动态配点音乐");

        ((TextView) findViewById(com.zaltatro.common.R.id.title_bar_btn_cancel)).setTextColor(
                SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));

        //发布
        findViewById(com.zaltatro.common.R.id.fl_post).setOnClickListener(new View.OnClickListener() {
            public void onPostClick(View view) {
                // The post button always goes through postDynamic, which checks the network and
                // verifies with the server before anything is published.
                postDynamic();
            }

            @Override
            public void onClick(View v) {
                // Click tracking errors are swallowed so the post action still runs.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable th) {

                }
                onPostClick(v);
            }
        });
        //底部布局
        bottomLayout = ((LinearLayout) findViewById(R.id.i8s));
        //添加圈子标签
        circleSelector = (DynamicCircleSelectorView) findViewById(R.id.i8t);
        circleSelector.setSelectorListener(new DynamicCircleSelectorView.SelectorCallback() {
            @Override
            public void onEditClick() {
                // Without a network the circle picker does not open.
                if (!MusicStoreUtils.checkNetwork(getContext())) {
                    return;
                }
                Bundle bundle = new Bundle();
                if (activitiesView != null) {
                    // A selected activity is passed to the picker only when its id is positive.
                    if (activitiesView.getSelectedCircleActivity() != null && activitiesView.getSelectedCircleActivity().getId()>0) {
                        bundle.putLong("activity_id", activitiesView.getSelectedCircleActivity().getId());
                    }
                }

                // Passes the soruce_to_search argument on under the same key, so the picker
                // searches with the same source as onSearchTextChanged.
                bundle.putString("soruce_to_search", getArguments().getString("soruce_to_search"));
                DynamicCirclePickerFragment pfr = (DynamicCirclePickerFragment) Fragment.instantiate(getContext(),
                        DynamicCirclePickerFragment.class.getName(), bundle);
                pfr.show(getFragmentManager(), DynamicCirclePickerFragment.class.getSimpleName());
            }

            @Override
            public void onCircleSelected(DynamicCircle circle) {
                // A circle picked in the selector changes the activities on offer, so the list is
                // requested again.
                refreshActivities();
            }
        });
        //动态活动布局
        activitiesView = (CircleActivitiesView) findViewById(R.id.i8w);
        //动态活动布局容器
        activitiesContainer = findViewById(R.id.i8u);
        //活动曝光统计
        exposureTracker = new ActivityExposureHandler(EasyTraceKeys.CIRCLE_ACTIVITY_EXPOSE);
        // Evaluated once, during setup; with no circle selected yet, the entity id is 0.
        exposureTracker.setEntityId((circleSelector == null || circleSelector.getCurrentCircle() == null) ? 0 : circleSelector.getCurrentCircle().getId());
        //绑定曝光统计
        activitiesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Scroll-state changes go to the tracker with the adapter so it can report
                // exposures when scrolling settles.
                exposureTracker.sendRecyclerScrollState(recyclerView.getAdapter(), newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int indexOfFirst = ((LinearLayoutManager) activitiesView.getLayoutManager()).findFirstVisibleItemPosition();
                // Counts both ends of the visible range. For example, first visible position 2 and
                // last visible position 5 give 5 - 2 + 1 = 4 items.
                int visibleCount = ((LinearLayoutManager) activitiesView.getLayoutManager()).findLastVisibleItemPosition() - indexOfFirst + 1;
                exposureTracker.sendRecyclerExposure(recyclerView.getAdapter(), indexOfFirst, visibleCount, ((LinearLayoutManager) activitiesView.getLayoutManager()).getItemCount());
            }
        });
        //绑定圈子搜索
        songNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit of the text may start a circle search; see onSearchTextChanged for
                // when it does.
                onSearchTextChanged(s);
            }
        });
        //应用配置
        applyPostingConf(PostingConfManager.getInstance().getPostingConf());

        //加载框
        loadingView = ((MZLoadingView) findViewById(R.id.e8w));
        // The loading view is used without its tip; postDynamic shows it and both response
        // callbacks hide it.
        loadingView.hideTip();
    }

    /*
     * 搜索变更
     * @param s
     * */
    public void onSearchTextChanged(Editable s) {
        // Empty or whitespace-only text returns early, and then lastKeyword keeps its old value.
        if (TextUtils.isEmpty(s)) {
            return;
        }
        String keyword = s.toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Searches only while the untrimmed text is 15 characters or fewer, no circle is chosen
        // and the keyword grew. For example, going from "ab" to "abc" searches, while deleting
        // back to "ab" does not but still updates lastKeyword.
        if (s.length() <= 15 && !circleSelector.hasCircle() && keyword.length() > lastKeyword.length()) {
            /*
                15个字符以内
                还没有选中圈子
                且是增加字符
            * */

            //获取圈子结果列表
            searchHelper.searchCircles(keyword, activitiesView.isSelectionLocked()
                    && activitiesView.getSelectedCircleActivity() != null ? activitiesView.getSelectedCircleActivity().getId()
                    : 0, getArguments().getString("soruce_to_search"), null);
        }
        lastKeyword = keyword;
    }

    protected void setupExFuncView() {
        // The entries come from PostingConfManager's notice list, not from the config passed to
        // applyPostingConf.
        funcView = (DynamicExFuncView) findViewById(R.id.i8y);

        ArrayList<DynamicExFuncable> lstFuncable = PostingConfManager.getInstance().getNoticeFuncList();

        // A null or empty list hides the row. Otherwise the old items are removed first, so
        // calling this again does not duplicate entries.
        if (lstFuncable == null || lstFuncable.isEmpty()) {
            //无需处理
            funcView.setVisibility(View.GONE);
        } else {
            //添加、展示需要的入口
            funcView.setVisibility(View.VISIBLE);
            //清空
            funcView.removeAllViews();

            List<String> messages = new ArrayList<>();

            //加入一系列入口
            for (final DynamicExFuncable funcItem : lstFuncable) {
                funcView.addFuncItem(funcItem);
                messages.add(funcItem.getMessage());
            }

            // One show event reports every entry message joined with ";"; for example, messages A
            // and B give "A;B".
            if (!messages.isEmpty()) {
                //有可展示的需要记录
                StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.EX_FUNC_SHOW)
                        .setSvar1(TextUtils.join(";", messages)));
            }

            //设置回调
            funcView.setCallback(new DynamicExFuncView.ExFuncCallback() {
                @Override
                public void onItemClick(DynamicExFuncable funcItem) {
                    // Type 1 opens the friend picker for @-mentions. Types 2 and 4 insert the
                    // target followed by "#" at the cursor, and type 4 also opens the topic page.
                    // Other types do nothing, but a click event is still reported for them.
                    switch (funcItem.getType()) {
                        case 1:
                            //@人
                            CommentUtils.openAtFriends(MusicZoneDynamicFragment.this, funcItem.getTarget());
                            break;
                        case 2:
                        case 4:
                            //话题
                        {
                            Editable et = songNameView.getText();
                            // Inserts at the current selection start and then moves the cursor
                            // past the inserted text. For example, cursor 5 with target "abc"
                            // inserts "abc#" and leaves the cursor at 9.
                            int cursorPos = songNameView.getSelectionStart();
                            String addedStr = "" + funcItem.getTarget() + "#";
                            et.insert(cursorPos, addedStr);
                            songNameView.setText(et);
                            songNameView.setSelection(cursorPos + addedStr.length());

                            if (4 == funcItem.getType()) {
                                NavigationUtils.startTopicMainFragment(MusicZoneDynamicFragment.this,
                                        "", funcItem.getTarget(), "", "",
                                        "", "");
                            }
                        }
                        break;
                        default:
                            break;
                    }

                    //收集点击统计
                    StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.EX_FUNC_CLICK)
                            .setSvar2(funcItem.getTarget())
                            .setAbsSvar3(funcItem.getMessage()));

                }
            });
        }
    }

    @Override
    protected void onSoftKeyboardChanged(int softKeyHeight, boolean isNeedMargin) {
        // While isNeedMargin is true, the bottom bar gets a bottom margin equal to the keyboard
        // height, so it sits above the keyboard; otherwise the margin is 0.
        ViewGroup.LayoutParams lp = bottomLayout.getLayoutParams();
        if (lp != null && lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.bottomMargin = isNeedMargin ? softKeyHeight : 0;
            bottomLayout.setLayoutParams(lp);
        }
    }

    @Override
    protected void updatePostButton() {
        // Redraws the post button as a 13dp rounded shape. Default and white skins get a white
        // fill with headline text; other skins get the widget color with white text.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(DisplayUtils.dp2px(13.0f));
        if (SkinUtils.isDefaultSkin() || SkinUtils.isWhiteSkin()) {
            shape.setColor(0xFFFFFFFF);
            postButton.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        } else {
            shape.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            postButton.setTextColor(0xFFFFFFFF);
        }
        postButton.setBackground(shape);

        // canPost() in this class always returns true, so the alpha stays 1.0 unless a subclass
        // overrides canPost().
        if (canPost()) {
            postButton.setAlpha(1.0f);
        } else {
            postButton.setAlpha(0.6f);
        }
    }

    protected void applyConfigInfo(DynamicConfigInfo configInfo) {
        // Only a showPicEntry value of 1 shows the picture entry. FeedContract receives the text
        // length limit that applyInputLimit then enforces.
        showPicEntry = configInfo.getShowPicEntry() == 1;
        updatePicEntryVisibility();
        canUploadPic = configInfo.getCanUploadPic();
        url = configInfo.getUrl();
        toast = configInfo.getToast();
        FeedContract = configInfo.getTxtLimit();

        applyInputLimit();
    }

    protected void updatePicEntryVisibility() {
        // The picture entry shows only when the config allows it and no MV or forwarded entry is
        // attached; a playlist does not hide it.
        if (showPicEntry && mv == null && retweetEntity == null) {
            MainTaskRunner.setVisibility(View.VISIBLE);
        } else {
            MainTaskRunner.setVisibility(View.GONE);
        }
    }

    protected void applyInputLimit() {
        if (localIconView != null) {
            // The counter starts as "0/limit"; for example, a limit of 140 shows "0/140".
            localIconView.setText("0/" + FeedContract);
        }
        if (songNameView != null) {
            InputFilter[] originFilters = songNameView.getFilters();

            List<InputFilter> finalFilters = new ArrayList<>();
            if (originFilters != null) {
                for (InputFilter oneFilter : originFilters) {
                    // Every existing LengthFilter is dropped and all other filters are kept, so
                    // repeated calls leave a single length limit set to the current FeedContract.
                    if (oneFilter == null || oneFilter instanceof InputFilter.LengthFilter) {
                        continue;
                    }
                    finalFilters.add(oneFilter);
                }
            }
            //额外添加
            finalFilters.add(new InputFilter.LengthFilter(FeedContract));
            // This check always passes, because a LengthFilter was just added.
            if (finalFilters.size() > 0) {
                InputFilter[] settedFilters = new InputFilter[finalFilters.size()];
                finalFilters.toArray(settedFilters);
                songNameView.setFilters(settedFilters);
            }
        }
    }

    @Override
    protected void initContent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The playlist, MV and forward entry are read before super.initContent() and before
            // the code below, so updatePicEntryVisibility and the attachment branch see them.
            this.playlist = ((Playlist) bundle.getParcelable("EXTRA_PLAYLIST_DATA"));
            this.mv = ((MV) bundle.getParcelable("EXTRA_VIDEO_DATA"));

            Serializable retweetObj = bundle.getSerializable("dynamic_retweet");
            if (retweetObj != null && retweetObj instanceof DynamicRetweetableEntity) {
                retweetEntity = (DynamicRetweetableEntity) retweetObj;
            }
        }
        super.initContent();

        ((TextView) findViewById(com.zaltatro.common.R.id.title_bar_text)).setText("");

        postButton.setText("");
        // Picks one of the prompts at random each time the content is set up.
        String hintText = hintTexts[new Random().nextInt(hintTexts.length)];
        songNameView.setHint(hintText);

        if (songNameView.getText().length() > 0) {
            songNameView.setSelection(songNameView.getText().length());
        }

        // Shows the counter with the current limit before any config arrives; applyConfigInfo
        // refreshes it later.
        localIconView.setText("0/" + FeedContract);

        updatePicEntryVisibility();

        applyInputLimit();

        imageAdapter.setType(1);

        if (playlist != null) {
            // The topic id prefers the global id. Otherwise the special id is used, with
            // Integer.MIN_VALUE mapped to 0: 123 gives "123", and MIN_VALUE gives "0".
            String picId = playlist.getGlobalId();
            if (TextUtils.isEmpty(picId)) {
                int specialId = playlist.getSpecialId();
                picId = String.valueOf((specialId == Integer.MIN_VALUE ? 0 : specialId));
            }
            TopicRequest topic = new TopicRequest(picId, "", playlist.getListName(), playlist.getIconUrl());
            // A playlist with source 2 becomes flags 4; any other playlist becomes flags 5 and
            // also carries its global id. postDynamic sends them as media_type 4 and 2.
            if (playlist.getSource() == 2) {
                topic.setFlags(4).setPack(playlist.getOname()).
                        setHeader(playlist.getListName());
            } else {
                topic.setFlags(5).setPack(playlist.getOname()).
                        setHeader(playlist.getListName()).setSource(playlist.getGlobalId());
            }
            // Posted with this hashCode as payload, so this fragment's own handler attaches it and
            // other instances leave their attachments alone.
            EventBus.getDefault().post(topic.setPayload(hashCode()));
            selectMusicEntry.setVisibility(View.GONE);
        } else if (mv != null) {
            // The MV topic uses getStatus() as its id and the genre value as its label, falling
            // back to getGenre() when the value is empty. Flags 6 is shown as an 80x45 dp cover.
            String mvId = String.valueOf(mv.getStatus());
            String genderValue = (TextUtils.isEmpty(mv.getGenreValue()) ? mv.getGenre() : mv.getGenreValue());
            String mvImage = mv.getImageUrl();
            String mvName = mv.getSongName();
            TopicRequest topic = new TopicRequest(mvId, "", genderValue, mvImage);
            topic.setFlags(6).setPack(mvName).setHeader(genderValue);
            EventBus.getDefault().post(topic.setPayload(hashCode()));
            selectMusicEntry.setVisibility(View.GONE);
        } else if (retweetEntity != null) {
            // 转发动态
            selectMusicEntry.setVisibility(View.GONE);
            attachmentLayout.setVisibility(View.VISIBLE);
            addMediaLayout.setVisibility(View.GONE);
            tagNameView.setText(retweetEntity.getTitle());
            indicatorView.setText(EmojiHelper.parseEmoji(getContext(), indicatorView,
                    retweetEntity.getSubTitle()));
            tagIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            com.bumptech.glide.Glide.with(MusicZoneDynamicFragment.this)
                    .load(retweetEntity.getUrlImgRelated())
                    .placeholder(R.drawable.ckf)
                    .into(tagIconView);
        }
        // After 500 ms the text box takes focus and the keyboard is shown.
        songNameView.postDelayed(new Runnable() {
            @Override
            public void run() {
                songNameView.setFocusable(true);
                songNameView.requestFocus();
                DisplayUtil.showSoftInput(getContext(), songNameView);
            }
        }, 500);
    }

    @Override
    public void updatePicEntryMargin() {
        if (MainTaskRunner != null) {
            // Sets the picture entry's margin to 7.5 dp, converted to pixels.
            MainTaskRunner.setMargin(DisplayUtils.dp2px(7.5f));
        }
    }

    @Override
    protected void postDynamic() {

        // Without a network nothing is sent and the loading view stays hidden.
        if (!MusicStoreUtils.checkNetwork(getContext())) {
            return;
        }

        ApmReporter.reportEnd();

        // Base request fields: the user id and login account name, plus a fixed numeric field.
        final Map<String, Object> updateParams = MusicZoneParams.createParams();
        updateParams.put("kugouid", UserPrefs.getValidUserId());
        updateParams.put("token", UserPrefs.getLoginAccountName());
        updateParams.put("", 20);

        final Map<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("content", songNameView.getText().toString());
        // A null image list counts as 0 images.
        bodyParams.put("image_count", imageAdapter.getImages() == null ? 0 : imageAdapter.getImages().size());

        if(mv != null){
            // The MV's media_id is its singer name string. An MV topic has flags 6, which the
            // attachment switch below skips, so media_type stays 3.
            bodyParams.put("media_id", mv.getSingerName());//是字符串
            bodyParams.put("media_type", 3);//mv
        }

        if (circleSelector != null && circleSelector.getCurrentCircle() != null) {
            long circleId = circleSelector.getCurrentCircle().getId();
            // Non-positive circle ids are left out of the request.
            if (circleId > 0) {
                //只有圈子ID存在才加入
                bodyParams.put("circle_id", circleId);
            }
        }

        // 加入判断动态活动选中
        if (activitiesView != null && activitiesView.getSelectedCircleActivity() != null && activitiesView.getSelectedCircleActivity().getId()>0) {
            bodyParams.put("activity_id", activitiesView.getSelectedCircleActivity().getId());
        }

        if (attachment != null) {
            // Flags 2 and 3 send content as media_id with type 1, flags 4 sends sessionId with
            // type 4, and flags 5 sends sessionId with type 2. Any other flags leave the fields as
            // they are.
            switch (attachment.getFlags()) {
                case 2:
                case 3:
                    bodyParams.put("media_id", attachment.content);
                    bodyParams.put("media_type", 1);
                    break;
                case 4:
                    bodyParams.put("media_id", attachment.sessionId);
                    bodyParams.put("media_type", 4);
                    break;
                case 5:
                    bodyParams.put("media_id", attachment.sessionId);
                    bodyParams.put("media_type", 2);
                    break;
                default:
                    break;
            }
        }

        // 没有音乐作为附加
        if (!bodyParams.containsKey("media_type")) {
            // With no media type set yet, plain posts get 6 and forwarded entries get 18.
            bodyParams.put("media_type", 6);
            if (retweetEntity != null) {
                //转发的动态
                bodyParams.put("media_type", 18);
            }
        }

        // 增加转发动态的标识
        if (retweetEntity != null && !TextUtils.isEmpty(retweetEntity.getSignUnique())) {
            // The forward_* fields are sent only when the forwarded entry has a non-empty unique
            // sign.
            bodyParams.put("forward_s", retweetEntity.getS());
            bodyParams.put("forward_hash", retweetEntity.getSignUnique());
            bodyParams.put("forward_dt", retweetEntity.getDt());
            bodyParams.put("forward_add_time", retweetEntity.getAddTimeInSec());
            bodyParams.put("forward_feed_author", retweetEntity.getUidOfAuthor());
        }

        // 带入来源
        {
            // The from code is 13 for forwards; otherwise it is the from_ argument, defaulting to
            // 0. An empty source name leaves the from field out.
            int from_ = retweetEntity != null ? 13 : getArguments() != null ? getArguments().getInt("from_", 0) : 0;
            String strFrom = DynamicUploadManager.getInstance().getSourceName(from_);
            if (!TextUtils.isEmpty(strFrom)) {
                bodyParams.put("from", strFrom);
            }
        }

        // The merged map and the body map are both passed to the post call.
        Map<String, Object> finalReqParams = MusicZoneParams.mergeParams(updateParams, bodyParams);

        // The loading view is hidden again in both the success and the error callbacks.
        loadingView.setVisibility(View.VISIBLE);
        MusicZoneHttp.post(new String[]{"https://feeds.example/v4/feeds/postverify"}, finalReqParams,
                bodyParams, getClass().getName())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {

                        loadingView.setVisibility(View.GONE);

                        try {
                            String str = responseBody.string();
                            if (!TextUtils.isEmpty(str)) {
                                JSONObject jo = new JSONObject(str);
                                // error_code 0 publishes the post and, when publishMode is 1,
                                // marks a post as made and sends a feed refresh event. Any other
                                // code shows the server's msg, or a fixed message asking for a
                                // song when msg is empty.
                                int errorCode = jo.optInt("error_code");
                                if (errorCode == 0) {
                                    //成功
                                    publishDynamic();
                                    if (1 == publishMode) {
                                        PreferenceManager2.getInstance().markDynamicPosted();
                                        EventBus.getDefault().post(new TabTingRefreshEvent(1, 0));
                                    }
                                } else {
                                    //服务器返回错误
                                    String msg = jo.optString("msg");
                                    if (TextUtils.isEmpty(msg)) {
                                        ToastUtils.showLong(KGApplication.getContext(),
                                                "发动态必须带上歌曲噢～");
                                    } else {
                                        ToastUtils.showLong(KGApplication.getContext(), msg);
                                    }
                                }
                                // Both of these outcomes return here, so neither the failure
                                // report nor the generic toast below runs for them.
                                return;
                            }
                            // An empty body is reported as a failure with errorCodeZero and falls
                            // through to the generic toast.
                            ApmReporter.reportEndWithDetails(false, "", "6",
                                    ApmReporter.errorCodeZero);
                        } catch (Exception e) {
                            // JSON parse errors report errorCodeZero. Other exceptions report a
                            // code derived from the exception's type, and then the generic toast
                            // is shown.
                            if (e instanceof JSONException) {
                                ApmReporter.reportEndWithDetails(false, "", "6",
                                        ApmReporter.errorCodeZero);
                            } else if (e instanceof c.i) {
                                ApmReporter.reportEndWithDetails(false, "", "6",
                                        ((c.i) e).do__2());
                            } else {
                                ApmReporter.reportEndWithDetails(false, "", "6",
                                        ExceptionCodeUtil.getErrorCode(e));
                            }
                        }
                        //统一的toast
                        ToastUtils.showShort(KGApplication.getContext(),
                                "");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A request failure is logged, the loading view hidden and a failure
                        // reported with an error code; a short toast is then shown.
                        DebugLog.logError(throwable);
                        loadingView.setVisibility(View.GONE);
                        if (throwable instanceof c.i) {
                            ApmReporter.reportEndWithDetails(false, "", "6",
                                    ((c.i) throwable).do__2());
                        } else {
                            ApmReporter.reportEndWithDetails(false, "", "6",
                                    ExceptionCodeUtil.getErrorCode(new Exception(throwable)));
                        }
                        //统一的toast
                        ToastUtils.showShort(KGApplication.getContext(),
                                "");
                    }
                });
    }

    protected void publishDynamic() {

        // A second call returns at once, so a repeated success callback cannot publish the same
        // post twice.
        if (posting) {
            return;
        }

        posting = true;
        //与文件相关都要走异步操作
        if (cachedBitmap != null) {
            /*
             * 有图要提前保存为文件
             * */
            rx.Observable.just(cachedBitmap)
                    .observeOn(Schedulers.io())
                    .map(new Func1<Bitmap, String>() {
                        @Override
                        public String call(Bitmap bitmap) {
                            try {
                                // The parent directories are created when missing. A PNG at
                                // quality 100 is lossless, since PNG ignores the quality value.
                                String picFullPath = CommentUtils.createFile(".png").getAbsolutePath();
                                File f = new File(picFullPath);
                                if (!f.getParentFile().exists()) {
                                    f.getParentFile().mkdirs();
                                }
                                FileOutputStream fos = new FileOutputStream(f);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                return picFullPath;
                            } catch (Exception e) {
                                // Any failure returns null, so attachment.detail becomes null in
                                // the subscriber below.
                                return null;
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String picUrl) {
                            //更新
                            if (attachment != null) {
                                // The topic's detail is set to the local PNG path before it is
                                // handed to the upload manager.
                                attachment.detail = picUrl;
                            }
                            String pageSource = getArguments().getString("PAGE_SOURCE_KEY", "");
                            // Publishes the text, attachment, images, page source, circle,
                            // activity and forward data, using the same from-code rule as
                            // postDynamic (13 for forwards, otherwise from_ or 0).
                            DynamicUploadManager.getInstance().publishNew(
                                    songNameView.getText().toString(),
                                    attachment, imageAdapter.getImages(), pageSource,
                                    circleSelector == null ? null : circleSelector.getCurrentCircle(),
                                    activitiesView.getSelectedCircleActivity(),
                                    retweetEntity, retweetEntity != null,
                                    retweetEntity != null ? 13 : getArguments() != null ? getArguments().getInt("from_", 0) : 0);
                            // The bitmap is cleared after publishing, so it is not kept longer
                            // than needed.
                            cachedBitmap = null;
                        }
                    });
        } else {
            String pageSource = getArguments().getString("PAGE_SOURCE_KEY", "");
            // Without a cached bitmap, the publish happens at once with the same arguments as the
            // branch above.
            DynamicUploadManager.getInstance().publishNew(
                    songNameView.getText().toString(),
                    attachment, imageAdapter.getImages(), pageSource,
                    circleSelector == null ? null : circleSelector.getCurrentCircle(),
                    activitiesView.getSelectedCircleActivity(),
                    retweetEntity, retweetEntity != null,
                    retweetEntity != null ? 13 : getArguments() != null ? getArguments().getInt("from_", 0) : 0);
        }

        // A toast is shown for posts opened with a playlist or an MV.
        if (playlist != null || mv != null) {
            showToast("");
        }
        // 来源为4时签到分享任务
        if (getArguments() != null) {
            // A from_ value of 4 also completes the share mission through
            // ShareUtils.signShareMission().
            if (getArguments().getInt("from_") == 4) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("postlog", "MusicZoneDynamicFragment: 分享成功");
                }
                ShareUtils.signShareMission();
            }
        }

        // Closes the page once publishing has been handed off or scheduled.
        finish();
    }

    @Override
    protected void reportPicEvent() {
        // Reports an image-picking event, tagged with fromSource.
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DYNAMIC_POST).setFt("").setFo(fromSource));
    }

    @Override
    protected void onAddPictureClick() {
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DYNAMIC_POST).setFt("").setFo(fromSource));
        // With canUploadPic 2 and a url, the web page opens instead of the picker. With 0 and a
        // toast, only the toast is shown. Every other combination, including 2 without a url, goes
        // to the normal picker.
        if (canUploadPic == 2 && !TextUtils.isEmpty(url)) {
            //跳转到配置的页面
            CommentUtils.openWebPage(this, url);
        } else if (canUploadPic == 0 && !TextUtils.isEmpty(toast)) {
            //弹出toast
            ToastUtils.showShort(KGApplication.getContext(), toast);
        } else {
            // The request code is set to 200 before the base class opens the picker.
            imageRequestCode = 200;
            super.onAddPictureClick();
        }
    }

    protected void initImagePicker() {
        // The selector is created once and then reused. Both callbacks add the images, refresh the
        // post button and report the event.
        if (context == null) {
            context = new ChatImageSelector(this, ZoneConfig.getImageDir());
            context.setCallback(new ChatImageSelector.SelectCallback() {
                @Override
                public void onImagesSelected(List<ChatImageItem> list) {
                    imageAdapter.addImages(list);
                    updatePostButton();
                    //发送统计
                    reportPicEvent();
                }

                @Override
                public void onImageSelected(ChatImageItem image) {
                    imageAdapter.addImage(image);
                    updatePostButton();
                    //发送统计
                    reportPicEvent();
                }
            });
        }
    }

    @Override
    protected String getImageCacheDir() {
        // Cached images go to an image/ folder under the dynamic storage directory, with the
        // trailing slash included.
        return StoragePaths.resolveExternalPath(StoragePaths.dynamicDir)
                + File.separator + "image/";
    }

    @Override
    protected void selectMusic() {
        if (DebugLog.isDebug) {
            DebugLog.log("log.test", "selectMusic");
        }


        //无歌单、无视频、无转发时才可以选
        if (playlist == null && mv == null && retweetEntity == null)
        {
            // With no playlist, MV or forwarded entry, this reports the click and opens the media
            // picker.
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DYNAMIC_POST)
                    .setFt("").setFo(fromSource));

            // Passes this fragment's hashCode, the value onEventMainThread(TopicRequest) compares
            // against a topic's payload.
            NavigationUtils.startRelatedMediaPicker(MusicZoneDynamicFragment.this,
                    "", hashCode(), 1);
        }

    }

    @Override
    protected void removeAttachment() {

        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DYNAMIC_POST)
                .setFt("").setFo(fromSource));

        //去掉附加
        attachment = null;
        // Shows the add-media entry again and hides the attachment card; the post button is then
        // redrawn.
        addMediaLayout.setVisibility(View.VISIBLE);
        attachmentLayout.setVisibility(View.GONE);
        updatePostButton();

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ResultHolder resultHolder) {
        //选中参数
        if (resultHolder.getCode() == 1) {
            // Code 1 carries a DynamicCircleItem. Position 1 clears the circle; any other position
            // selects the item's circle. Both reload the activities.
            DynamicCircleItem item = (DynamicCircleItem) resultHolder.getPayload();
            if (item.getPosition() == 1) {
                //不想关联圈子
                circleSelector.clearSelection();
                refreshActivities();
            } else {
                //选中了某个圈子
                circleSelector.selectCircle(item.getCircle());

                refreshActivities();
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DynamicCircleGroup g) {
        //当且仅当不为选中圈子
        if (TextUtils.equals(g.getTitle(), lastKeyword) && !CollectionUtils.isEmpty(g.getCircles())) {
            // Only results whose title equals lastKeyword are shown. For example, if "ro" was
            // typed and then "roc", a late group titled "ro" is dropped.
            circleSelector.setCircleNames(g.getCircles());
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(TopicRequest topic) {
        // A request from another instance keeps the current attachment.
        if (topic != null && hashCode() == (int) topic.getPayload()) {
            // Attaching hides the add-media entry and fills the card with the header as name and
            // the pack as subtitle, using a placeholder icon until the cover loads.
            attachment = topic;
            addMediaLayout.setVisibility(View.GONE);
            attachmentLayout.setVisibility(View.VISIBLE);
            tagNameView.setText(attachment.header);
            indicatorView.setText(attachment.pack);
            tagIconView.setImageResource(R.drawable.ckf);
            // The play icon shows for flags 6 and for flags below 4. The cover is 80x45 dp for
            // flags 6 and 70x70 dp otherwise.
            playIconView.setVisibility(attachment.getFlags() == 6 || attachment.getFlags() < 4 ? View.VISIBLE : View.GONE);
            int w = DisplayUtils.dp2px(attachment.getFlags() == 6 ? 80 : 70);
            int h = DisplayUtils.dp2px(attachment.getFlags() == 6 ? 45 : 70);
            tagIconView.setLayoutParams(new FrameLayout.LayoutParams(w, h));
            // For songs, the play button is 23 dp and sits in the bottom-right corner with 4 dp
            // margins.
            if (attachment.getFlags() < 4) {
                //播放控制按钮
                FrameLayout.LayoutParams flp =
                        (FrameLayout.LayoutParams) playIconView.getLayoutParams();
                flp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                flp.rightMargin = DisplayUtils.dp2px(4);
                flp.bottomMargin = DisplayUtils.dp2px(4);
                flp.width = DisplayUtils.dp2px(23);
                flp.height = DisplayUtils.dp2px(23);
                playIconView.setLayoutParams(flp);
                playIconView.setImageResource(R.drawable.e0f);
            }
            //默认封面
            int defaultResId;
            // The small favourite-list icon is the default only when a playlist is present and its
            // remark matches; otherwise f07 is the default.
            if (playlist != null &&
                    "".equals(playlist.getRemark())) {
                defaultResId = com.zaltatro.common.R.drawable.kg_ucenter_my_fav_list_default_icon_small;
            } else {
                defaultResId = R.drawable.f07;
            }
            // Song covers come from the image loader. A bitmap returned at once is shown and kept
            // in cachedBitmap for publishDynamic. The async callback shows a later bitmap and
            // stores the url it loaded as detail.
            if (attachment.getFlags() == 2 || attachment.getFlags() == 3) {
                tagIconView.setImageResource(defaultResId);
                Bitmap b = getImageLoader().loadImage(
                        attachment.content,
                        attachment.title, new AsyncImageLoader.ImageLoadCallback() {
                            @Override
                            public void imageLoaded(Bitmap bitmap, String url) {
                                if (bitmap != null) {
                                    tagIconView.setImageBitmap(bitmap);
                                }
                                if (attachment != null) {
                                    attachment.detail = url;
                                }
                            }
                        });
                if (b != null) {
                    tagIconView.setImageBitmap(b);
                    //把信息暂存一下
                    cachedBitmap = b;
                }
            } else {
                // Other topics load a sized version of detail with Glide, showing the placeholder
                // while loading and the default cover on error.
                com.bumptech.glide.Glide.with(MusicZoneDynamicFragment.this)
                        .load(DisplayUtils.getSizedImageUrl(getContext(), attachment.detail, 3, false))
                        .placeholder(R.drawable.ckf)
                        .error(defaultResId)
                        .into(tagIconView);
            }

            //统计
            String fo = "";

            // Picks the trace label for the flag; an unknown flag keeps the initial label.
            switch (attachment.getFlags()) {
                case 2:
                    fo = "";
                    break;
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
                default:
                    break;
            }
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DYNAMIC_POST).setFt(fo).setFo(fromSource));

            updatePostButton();
        } else if (attachment == null) {
            // A topic for another instance only matters while nothing is attached here; in that
            // case the add-media entry stays visible.
            addMediaLayout.setVisibility(View.VISIBLE);
            attachmentLayout.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onEventMainThread(ShareSongEvent event) {

    }

    @Override
    protected void onExitConfirmed() {
        super.onExitConfirmed();
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DYNAMIC_POST).setFt("").setFo(fromSource));

    }

    @Override
    protected void onExtraAction() {
        super.onExtraAction();
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DYNAMIC_POST).setFt("").setFo(fromSource));

    }

    @Override
    protected void handleExit() {

        // Leaves at once when nothing is attached, the adapter holds at most one item and the text
        // is blank. Otherwise a confirmation dialog is shown.
        if (attachment == null && (imageAdapter == null || imageAdapter.getCount() <= 1) &&
                songNameView.getText().toString().trim().length() <= 0) {
            //退出
            finish();
        } else {
            if (audioSelectedPos == null) {
                // The dialog is built once and kept in audioSelectedPos, so later exit attempts
                // show the same instance.
                audioSelectedPos = new MessageDialog(getContext());
                audioSelectedPos.setTitleVisible(false);
                audioSelectedPos.setMessage(getExitMessage());
                audioSelectedPos.setPositiveHint("");
                audioSelectedPos.setNegativeHint("");
                audioSelectedPos.setOnDialogClickListener(new DialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Confirming runs onExitConfirmed, then the base class's soft-input setup
                        // rather than this class's override, then exitPage.
                        onExitConfirmed();
                        MusicZoneDynamicFragment.super.onInitSoftInputMode();
                        exitPage();
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onOptionClick(DialogOption option) {

                    }
                });
            }
            //显示
            audioSelectedPos.show();
        }
    }

    protected void exitPage() {

        // With from_ 5, finish is posted to bottomLayout's queue and runs on a later loop pass;
        // otherwise it runs at once.
        if (bottomLayout != null && getArguments() != null && getArguments().getInt("from_") == 5) {
            // 来源为5时延迟关闭
            bottomLayout.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected boolean canPost() {
        // Posting is always allowed here, which keeps the post button at full alpha in
        // updatePostButton.
        return true;
    }

    @Override
    protected String getExitMessage() {
        // Warns that edits are lost on exit; handleExit uses it as the dialog message.
        return "退出后编辑内容将不被保存";
    }


}
