/*
 * Lets the user create or edit a published playlist post: title, cover, tags and intro are filled
 * from the Playlist passed in the arguments, and each is edited on a separate screen that reports
 * back through EventBus events or an activity result. After any change updateSubmitState runs
 * every validator and enables the submit button. In edit mode it also requires that something
 * differs from the stored playlist. Submitting runs a duplicate-name check and the local database
 * write-back on an io thread, then swaps this screen for the review screen. isEditMode is set in
 * onViewCreated before the init methods run, because they and the validators read it.
 */
package com.zaltatro.android.musiczone;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.musiczone.adapter.PlaylistTagAdapter;
import com.zaltatro.android.musiczone.entity.PlaylistPostResultEntity;
import com.zaltatro.android.musiczone.entity.PlaylistTagsUpdateEvent;
import com.zaltatro.android.musiczone.entity.PlaylistTextUpdateEvent;
import com.zaltatro.android.musiczone.playlist.PlaylistInfoStrings;
import com.zaltatro.android.musiczone.util.TagUtils;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.auth.PlaylistAuthApi;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistChangedEvent;
import com.zaltatro.android.mymusic.playlist.postrecord.model.PlaylistInfo;
import com.zaltatro.android.mymusic.playlist.postrecord.state.PostResult;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinCommonIconText;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.RecentPlaylistManager;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 歌单投稿编辑界面（创建 / 修改）
 */
@FragmentId(id = 175336926)
public class PlaylistPostEditFragment extends DelegateFragment {

    /**
     * Argument key for the post-record flag, read in onCreate and written back into the review
     * bundle so the flag survives the screen swap.
     */
    private static final String BUNDLE_KEY_IS_FROMPOSTRECORD = "BUNDLE_KEY_IS_FROM_POST_RECORD";

    // 页面状态
    private Playlist playlist;
    /**
     * Snapshot of the stored playlist total version, taken on the io thread before submitting and
     * later compared with the server's pre_total_ver.
     */
    private int preTotalVersion;
    /**
     * Entry point read from the arguments; 0 when absent, which reportEntranceStatistics treats as
     * unknown.
     */
    private int entranceSource = 0;
    private boolean isFromPostRecord;
    /**
     * When true, showReviewFailDialog does nothing.
     */
    private boolean hasShownPostFailedDialog;
    /**
     * True when the playlist's pubType is non-zero; assigned in onViewCreated before any init call
     * reads it.
     */
    private boolean isEditMode;

    // 封面图片
    private ImageView coverImage;
    private View coverContainer;
    /**
     * File name of the chosen cover; cleared to an empty string when the picked image fails to
     * load.
     */
    private String coverPath;
    /**
     * Full cover URL; either the model URL of the initially loaded image or one built by
     * setCoverUrlFromPath.
     */
    private String coverUrl = "";

    // 标题/标签
    private TextView titleText;
    private TextView titleHintText;
    private View titleHintDivider;
    /**
     * One list instance shared with tagAdapter through setTags, so it is always changed in place
     * instead of being replaced.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private KGRecyclerView tagRecyclerView;
    private PlaylistTagAdapter tagAdapter;
    private View tagHintText;
    private View tagHintDivider;
    private View emptyTagView;
    /**
     * Title as it was when the view was built; the duplicate-name check allows one same-named row
     * only while the title still equals this.
     */
    private String originalTitle;

    // 简介
    private TextView introText;
    private TextView introHintText;

    // 无版权歌曲自动调序授权
    private TextView authStatusText;
    private SkinCommonIconText authIconText;
    private LinearLayout authLayout;
    private FrameLayout authSwitchContainer;
    private ImageView authIcon;
    /**
     * Changed only by auth responses whose status is 1.
     */
    private boolean isAuthorized;

    // 投稿
    private Subscription submitSubscription;
    private TextView submitButton;

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Receives text from PlayListEditInputFragment: type 2 is the intro and type 3 the title,
     * matching the types passed to openInputFragment. Other types are ignored, and the null checks
     * skip events that arrive while views are missing.
     */
    public void onEventMainThread(final PlaylistTextUpdateEvent event) {
        if (event != null) {
            switch (event.type) {
                case 2:
                    if (introText != null) {
                        introText.setText(event.text);
                        updateSubmitState();
                    }
                    break;
                case 3:
                    if (titleText != null) {
                        titleText.setText(event.text);
                        updateSubmitState();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces all tags with the edited set from PlaylistTagsUpdateEvent; a null tag list is
     * ignored, and tagAdapter is used without a null check since initTags creates it.
     */
    public void onEventMainThread(PlaylistTagsUpdateEvent event) {
        if (event != null && event.tags != null) {
            // Clear-then-addAll keeps the list instance the adapter already holds, so
            // notifyDataSetChanged sees the new items.
            tags.clear();
            tags.addAll(event.tags);
            tagAdapter.setTags(tags);
            tagAdapter.notifyDataSetChanged();
            updateSubmitState();
        }
    }

    /**
     * Reads the playlist and flags from the arguments. A missing playlist shows a toast and
     * finishes the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.assertTrue(getArguments() != null);
        AppUtils.assertTrue(getArguments().getSerializable("playlist") instanceof Playlist);
        playlist = (Playlist) getArguments().getSerializable("playlist");

        entranceSource = getArguments().getInt("entrance_source", 0);
        isFromPostRecord = getArguments().getBoolean(BUNDLE_KEY_IS_FROMPOSTRECORD, false);
        hasShownPostFailedDialog = getArguments().getBoolean("has_show_postfailed_dialog", false);

        AppUtils.assertNotNull(playlist);
        if (playlist == null) {
            showFailToast("歌单列表为空");
            finish();
        }
        PlaylistActions.handleFirstGuideUrl(this, getArguments());
    }

    /**
     * Maps entranceSource 1 to 4 to a from-type tag and any other value to null; the enter event
     * is reported only when the tag is non-empty.
     */
    private void reportEntranceStatistics() {
        String fromType;
        if (entranceSource == 1) {
            fromType = "";
        } else if (entranceSource == 2) {
            fromType = "";
        } else if (entranceSource == 3) {
            fromType = "";
        } else if (entranceSource == 4) {
            fromType = "";
        } else {
            fromType = null;
        }
        if (!TextUtils.isEmpty(fromType)) {
            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.POST_EDIT_ENTER)
                                         .setFt(fromType)
                                         .setFo(getSourcePath())
                                         .setSvar1(isEditMode ? "" :
                            ""));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(com.zaltatro.android.remix.R.layout.b2g, container, false);
        PlaylistActions.inflatePlaylistLayout(inflater, layout);
        return layout;
    }

    /**
     * Registers for EventBus events first, so edits made on child screens reach the handlers
     * above. It then builds the title bar and the field sections in a fixed order, shows any
     * review-fail notice, reports entry and starts the auth lookup.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        // A pubType of 0 means the playlist has not been posted, so this is the create flow; any
        // other value means editing an existing post.
        isEditMode = playlist.getPubType() != 0;

        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(isEditMode ? "" : "");
        getTitleDelegate().setMenuVisible(false);
        initTitleBar();

        initCoverImage(view);
        initTitle(view);
        initTags(view);
        initIntro(view);
        initAuthSwitch(view);
        // initSubmitButton ends with updateSubmitState, which reads the cover, title, tag and
        // intro views, so it must run after their init methods.
        initSubmitButton(view);
        initTutorialLink(view);
        showReviewFailDialog();

        reportEntranceStatistics();
        // The auth row stays as laid out until this asynchronous lookup returns.
        loadAuthInfo();

        PlaylistActions.bindGuideIcon(this, (ImageView) findViewById(com.zaltatro.android.remix.R.id.lm0));
    }

    /**
     * Unsubscribing the pending submit stops its main-thread callback from touching views or
     * dialogs after they are gone.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        if (submitSubscription != null) {
            submitSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * Rebuilds drawables that hold skin colors, because they were created with the colors of the
     * old skin; the title-bar pill repeats the styling from initTitleBar.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (submitButton != null) {
            updateSubmitButtonStyle();
        }

        if (tagAdapter != null) tagAdapter.notifyDataSetChanged();

        if (getTitleDelegate() != null) {
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(DisplayUtils.dip2px(11f));
            // Alpha 26 out of 255 gives the pill background about 10% opacity.
            gd.setAlpha(26);
            gd.setStroke(DisplayUtils.dip2px(1), SkinManager2.getInstance()
                    .getColor(SkinColorType.TITLE_PRIMARY_COLOR));

            getTitleDelegate().getRightTextView().setBackground(gd);
        }
    }

    /**
     * Request code 1 comes from openCoverSelect, and resultCode -1 is Activity.RESULT_OK. The
     * picked image is read from the fixed ImageUploadHelper.mixesCoverImagePath, so memory and
     * disk caching are turned off. A cached copy of the previous pick at the same path would
     * otherwise be shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == -1 && !TextUtils.isEmpty(data.getStringExtra("cover_result"))) {
                    coverPath = data.getStringExtra("cover_result");
                    com.bumptech.glide.Glide.with(this).load(Uri.fromFile(new File(ImageUploadHelper.mixesCoverImagePath))).skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                            .listener(new RequestListener<Uri, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, Uri model,
                                                           Target<GlideDrawable> target,
                                                           boolean isFirstResource) {
                                    // On failure only coverPath is cleared; coverUrl keeps any
                                    // earlier value, so the cover can still count as chosen.
                                    coverPath = "";
                                    updateSubmitState();
                                    // Returning false lets Glide go on with its default handling
                                    // of the target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, Uri model,
                                                               Target<GlideDrawable> target,
                                                               boolean isFromMemoryCache,
                                                               boolean isFirstResource) {
                                    // The URL is derived only once the image has actually loaded.
                                    setCoverUrlFromPath(coverPath);
                                    updateSubmitState();
                                    return false;
                                }
                            }).into(coverImage);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shown only in edit mode when pubStatus is 2, and not when the arguments say it was already
     * shown. The playlist description, when present, is joined into the message; otherwise a
     * default rejection message is used.
     */
    private void showReviewFailDialog() {
        if (hasShownPostFailedDialog || !(isEditMode && playlist.getPubStatus() == 2)) return;
        MessageDialog dialog = new MessageDialog(getContext());

        dialog.setTitle("");
        if (TextUtils.isEmpty(playlist.getDescription())) {
            dialog.setMessage("歌单封面或介绍内容有违规，审核不通过");
        } else {
            dialog.setMessage(PlaylistInfo.joinJsonStrings(playlist.getDescription()));
        }
        dialog.getTitleView().setAlpha(0.76f);
        dialog.getTitleView().setGravity(Gravity.CENTER);
        dialog.setPositiveHint("");
        dialog.setButtonMode(1);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Returns the last '/' segment, e.g. "a/b/c.jpg" gives "c.jpg"; String.split drops trailing
     * empty parts, so "a/b/" gives "b", and an empty or null url gives "".
     */
    private String extractFileName(String url) {
        if (TextUtils.isEmpty(url)) return "";
        String[] segments = url.split("/");
        return segments[segments.length - 1];
    }

    /**
     * Pinned playlists get a confirmation dialog, whose positive button continues to the sync
     * dialog and then submits. Returns true when the dialog was shown, so the caller must not also
     * submit.
     */
    private boolean showPostConfirmDialog() {
        boolean shouldDialog = playlist.isPinned();

        if (shouldDialog) {
            MessageDialog dialog = new MessageDialog(getContext());

            dialog.setTitle("");
            dialog.setMessage("");
            dialog.getTitleView().setAlpha(0.76f);
            dialog.getTitleView().setGravity(Gravity.CENTER);
            dialog.setPositiveHint("");
            dialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    if (showSyncDialog()) submitPlaylist();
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

        return shouldDialog;
    }

    /**
     * Returns true when no sync tip is needed, so the caller submits at once. When the tip is
     * shown it returns false and the dialog's positive button submits. The tip stops appearing
     * once submitPlaylist marks it as shown.
     */
    private boolean showSyncDialog() {
        boolean shouldSync = PreferenceManager2.getInstance().shouldShowPlaylistSyncTip();
        if (shouldSync) {
            MessageDialog dialog = new MessageDialog(getContext());

            dialog.setTitle("歌单内容同步");
            dialog.setMessage("修改的内容，将同步到自建歌单，是否继续投稿");
            dialog.getTitleView().setAlpha(0.76f);
            dialog.getTitleView().setGravity(Gravity.CENTER);
            dialog.setPositiveHint("");
            dialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    submitPlaylist();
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
        return !shouldSync;
    }

    /**
     * Builds the cover URL from the fixed image host, the first 8 characters of the file name and
     * the full name. For example, "a1b2c3d4e5.jpg" yields ".../a1b2c3d4/a1b2c3d4e5.jpg". Names
     * shorter than 8 characters leave coverUrl unchanged.
     */
    private void setCoverUrlFromPath(String coverPath) {
        if (!TextUtils.isEmpty(coverPath) && coverPath.length() >= 8) {
            this.coverUrl = "http://img.example/custom/{size}/" + coverPath.substring(0, 8) + "/" + coverPath;
        }
    }

    /**
     * The sync tip is marked shown before the network check, so a submit attempt without network
     * still suppresses it. Change flags are computed on the main thread from the trimmed title,
     * coverPath, joined tags and intro. The map below uses index 0 for the name, 1 for the cover
     * and 3 for the intro.
     */
    private void submitPlaylist() {
        PreferenceManager2.getInstance().setPlaylistSyncTipShown();
        if (!DisplayUtils.checkNetwork(getContext())) {
            return;
        }

        showProgressDialog();
        // Cancels any earlier submit still in flight so only one result can reach the UI.
        if (submitSubscription != null) {
            submitSubscription.unsubscribe();
        }

        final boolean[] changeFlags = PlaylistActions.detectPlaylistChanges(
                playlist, titleText.getText().toString().trim(), coverPath, TagUtils.joinTags(tags),
                introText.getText()
                         .toString());

        submitSubscription = Single.create(new Single.OnSubscribe<PlaylistPostResultEntity>() {
                    @Override
                    public void call(SingleSubscriber<? super PlaylistPostResultEntity> subscriber) {
                        // Looks up local playlists that share the trimmed title.
                        List<Playlist> sameNamePlaylists = KGPlayListDao.getPlaylistsByName(
                                titleText.getText().toString().trim(), 2);
                        // If the title is unchanged, the playlist's own row may match, so one hit
                        // is allowed; a renamed title must match none. For example, renaming to
                        // "Road Trip" while another local list has that name gives size 1 > 0,
                        // which is not unique.
                        boolean playListUnique = TextUtils.equals(
                                titleText.getText().toString().trim(), originalTitle.trim()) ?
                                sameNamePlaylists == null || sameNamePlaylists.size() <= 1 :
                                sameNamePlaylists == null || sameNamePlaylists.size() <= 0;

                        if (!playListUnique) {
                            // Error code 30216 marks the local duplicate-name case; onSuccess
                            // below turns it into the "name exists" toast.
                            PlaylistPostResultEntity entity = new PlaylistPostResultEntity();
                            entity.status = 0;
                            entity.error_code = 30216;
                            subscriber.onSuccess(entity);
                        } else {
                            new PlaylistInfoStrings();
                            preTotalVersion = PreferenceManager2.getInstance().getPlaylistTotalVersion();
                        }
                    }
                })
                .map(new Func1<PlaylistPostResultEntity, PlaylistPostResultEntity>() {
                    @Override
                    public PlaylistPostResultEntity call(PlaylistPostResultEntity entity) {
                        if (isSubmitSuccess(entity)) {
                            PlaylistPostResultEntity.Data.Info info = entity.data.info;
                            if (changeFlags[1]) {
                                playlist.setCover(info.pic);
                                playlist.setCustomIcon(true);
                            }
                            if (changeFlags[0]) {
                                playlist.setListName(info.name);
                            }
                            if (changeFlags[3]) {
                                playlist.setIntro(info.intro);
                            }
                            KGPlayListDao.updateBaseInfo(playlist);

                            playlist.setPubType(info.pub_type);
                            // 非 0/1/2 的状态按 1 处理
                            int pub_status = info.status;
                            if (info.status == 0 || info.status == 1 || info.status == 2) {

                            } else {
                                pub_status = 1;
                            }
                            playlist.setPubStatus(pub_status);

                            {
                                KGPlayListDao.updatePublishStatus(playlist);

                                playlist.setSyncFlag(0);
                                KGPlayListDao.updateSyncFlag(playlist);
                                playlist.setCustomIcon(true);
                                KGPlayListDao.updateLocalFlags(playlist);
                                RecentPlaylistManager.updatePlaylistInfo(playlist.getListId(), playlist.getListName(), playlist.getCover());
                            }

                            // 通知刷新歌单列表
                            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.update_list_success_refresh"));

                            // If the server's pre_total_ver equals the snapshot, only this change
                            // happened, so its total_ver is stored. For example, snapshot 7, pre 7
                            // and total 8 stores 8. A mismatch such as pre 6 triggers a full cloud
                            // playlist refresh instead.
                            if (preTotalVersion == entity.data.pre_total_ver) {
                                PreferenceManager2.getInstance().setPlaylistTotalVersion(entity.data.total_ver);
                            } else { // 版本不一致时重新同步云端歌单
                                CloudPlaylistHelper.refreshPlaylists(null, false, true);
                            }

                        }
                        return entity;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<PlaylistPostResultEntity>() {
                    @Override
                    public void onSuccess(PlaylistPostResultEntity entity) {
                        dismissProgressDialog();

                        if (isSubmitSuccess(entity)) {
                            EventBus.getDefault().post(new PlaylistChangedEvent());
                            EventBus.getDefault().post(new PostResult(entity, changeFlags));
                            replaceFragment(PlaylistPostReviewFragment.class, buildReviewBundle());
                        } else {
                            if (entity != null && entity.data != null && entity.data.info != null) {
                                if (entity.data.info.code != 101) {
                                    showFailToast("暂不能投稿，请稍后再来尝试");
                                } else {
                                    showFailToast("歌单名已存在");
                                }
                            } else {
                                if (entity != null && entity.error_code == 30216) {
                                    showFailToast("歌单名已存在");
                                } else {
                                    showFailToast("暂不能投稿，请稍后再来尝试");
                                }
                            }
                        }
                    }

                    // Any exception from the lookup or write-back ends here; it is logged and only
                    // a generic toast is shown.
                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        if (DebugLog.DEBUG) {
                            DebugLog.debug("", "post special fail with " + e.toString());
                        } else {
                            DebugLog.logException(e);
                        }
                        showFailToast("暂不能投稿，请稍后再来尝试");
                    }
                });
    }

    /**
     * A result counts as successful only when the top-level status is 1 and info.code is 1; every
     * intermediate object must be non-null.
     */
    private boolean isSubmitSuccess(PlaylistPostResultEntity entity) {
        return entity != null && entity.status == 1 && entity.data != null
                       && entity.data.info != null && entity.data.info.code == 1;
    }

    /**
     * The cover-picker placeholder hides once either coverUrl or coverPath is set, and that same
     * condition is the cover's validity.
     */
    private boolean updateCoverVisibility() {
        boolean coverChosen = !(TextUtils.isEmpty(coverUrl) && TextUtils.isEmpty(coverPath));
        coverContainer.setVisibility(coverChosen ? View.GONE : View.VISIBLE);

        return coverChosen;
    }

    /**
     * The title must be 5 to 30 characters, both inclusive. Under 5 shows the length hint
     * resource, and over 30 sets the other hint text. An empty title is dimmed to 0.3 alpha.
     */
    @SuppressLint("")
    private boolean validateTitle() {
        boolean inRange = titleText.getText().length() >= 5 && titleText.getText().length() <= 30;
        titleHintText.setVisibility(inRange ? View.GONE : View.VISIBLE);
        titleHintDivider.setVisibility(inRange ? View.GONE : View.VISIBLE);
        titleText.setAlpha(TextUtils.isEmpty(titleText.getText()) ? 0.3f : 1f);

        if (!inRange) {
            // notEmpty 通过也就是长度不符合
            if (titleText.getText().length() < 5) {
                titleHintText.setText(com.zaltatro.android.remix.R.string.clo);
            } else {
                titleHintText.setText("");
            }
        }

        return inRange;
    }

    /**
     * One to three tags are valid. With none, the empty-tag view replaces the list; with four, the
     * list stays visible and the hint appears.
     */
    private boolean validateTags() {
        boolean inRange = 1 <= tags.size() && tags.size() <= 3;
        tagHintText.setVisibility(inRange ? View.GONE : View.VISIBLE);
        tagHintDivider.setVisibility(inRange ? View.GONE : View.VISIBLE);
        boolean isEmpty = tags.isEmpty();
        emptyTagView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        tagRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        return inRange;
    }

    /**
     * The intro must be 10 to 2000 characters; shorter text gets the hint resource, and an empty
     * intro is dimmed like the title.
     */
    @SuppressLint("")
    private boolean validateIntro() {
        boolean inRange = introText.getText().length() >= 10 && introText.getText().length() <= 2000;
        introHintText.setVisibility(inRange ? View.GONE : View.VISIBLE);
        introText.setAlpha(TextUtils.isEmpty(introText.getText()) ? 0.3f : 1f);

        if (!inRange) {
            // notEmpty 通过也就是长度不符合
            if (introText.getText().length() < 10) {
                introHintText.setText(com.zaltatro.android.remix.R.string.clm);
            } else {
                introHintText.setText("");
            }
        }

        return inRange;
    }

    /**
     * Non-short-circuit &= makes every validator run, so each section's hints refresh even after
     * an earlier check fails. In edit mode the button also needs at least one change flag set, so
     * an unchanged form stays disabled. A disabled button is shown at 0.3 alpha.
     */
    private void updateSubmitState() {
        boolean submittable = true;
        submittable &= updateCoverVisibility();
        submittable &= validateTitle();
        submittable &= validateTags();
        submittable &= validateIntro();
        // 修改状态还要判断与原有歌单是否有变化
        if (isEditMode && submittable) {
            boolean[] changeFlags = PlaylistActions.detectPlaylistChanges(playlist,
                    titleText.getText()
                             .toString(), coverPath, TagUtils.joinTags(tags), introText.getText()
                                                                                .toString());
            boolean changeFlag = false;
            for (boolean cf : changeFlags) changeFlag |= cf;
            submittable &= changeFlag;
        }
        submitButton.setEnabled(submittable);
        submitButton.setAlpha(submittable ? 1f : 0.3f);
    }

    /**
     * The right-side title button shows only when creating. Back click hands
     * PlaylistActions.submitPlaylistWithCopyrightCheck a Playlist.copyOf result carrying the
     * on-screen cover URL, title and intro. The layout-params cast requires the right text view to
     * sit in a LinearLayout.
     */
    private void initTitleBar() {
        getTitleDelegate().setRightTextVisible(!isEditMode);
        TextView tv = getTitleDelegate().getRightTextView();
        tv.setText("创建多期歌单");
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(DisplayUtils.dip2px(11f));
        gd.setAlpha(26);
        gd.setStroke(DisplayUtils.dip2px(1), SkinManager2.getInstance()
                .getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        tv.setBackground(gd);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lp.width = DisplayUtils.dip2px(91f);
        lp.height = DisplayUtils.dip2px(22f);
        lp.rightMargin = DisplayUtils.dip2px(12f);
        getTitleDelegate().setTitleBackClickListener(new TitleDelegate.TitleBackClickListener() {
            @Override
            public void onTitleBackClick(View v) {
                Playlist listCopy = Playlist.copyOf(playlist);
                listCopy.setCover(coverUrl);
                listCopy.setListName(titleText.getText()
                                    .toString());
                listCopy.setIntro(introText.getText().toString());
                PlaylistActions.submitPlaylistWithCopyrightCheck(PlaylistPostEditFragment.this, listCopy, getSourcePath(), true);
            }
        });
    }

    /**
     * The existing cover is loaded only for a private playlist with a non-empty URL.
     */
    private void initCoverImage(View container) {
        coverImage = (ImageView) container.findViewById(com.zaltatro.android.remix.R.id.ejk);
        coverContainer = container.findViewById(com.zaltatro.android.remix.R.id.itg);
        String imageUrl = playlist.getUrl(0);
        boolean hasImageUrl = playlist.isPrivate() && !TextUtils.isEmpty(imageUrl);

        if (hasImageUrl) {
            com.bumptech.glide.Glide.with(this).load(imageUrl).placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model,
                                                       Target<GlideDrawable> target,
                                                       boolean isFirstResource) {
                                updateSubmitState();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model,
                                                           Target<GlideDrawable> target,
                                                           boolean isFromMemoryCache,
                                                           boolean isFirstResource) {
                                // In create mode the file name is taken from the loaded URL, so an
                                // inherited cover counts as the post's cover. In edit mode
                                // coverPath stays empty, so an unchanged cover does not set the
                                // cover change flag.
                                coverUrl = model;
                                if (!isEditMode) coverPath = extractFileName(coverUrl);
                                updateSubmitState();
                                return false;
                            }
                        })
                        .into(coverImage);
        }
        container.findViewById(com.zaltatro.android.remix.R.id.itd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click tracking is wrapped so any tracking failure never blocks opening the
                // picker; the same pattern repeats in every listener below.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                openCoverSelect();
            }
        });
    }

    private void initTitle(View container) {
        titleHintText = (TextView) container.findViewById(com.zaltatro.android.remix.R.id.iti);
        titleHintDivider = container.findViewById(com.zaltatro.android.remix.R.id.itj);
        titleText = (TextView) container.findViewById(com.zaltatro.android.remix.R.id.title);
        // Captured before any edit, as the baseline for the duplicate-name check.
        originalTitle = playlist.getListName();
        titleText.setText(originalTitle);
        container.findViewById(com.zaltatro.android.remix.R.id.dxg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // Type 3 matches the title branch of onEventMainThread.
                openInputFragment(3, "", titleText.getText()
                                                  .toString());
            }
        });
    }

    /**
     * In edit mode existing tags are split from getSongsJson on commas, e.g. "pop,rock" gives
     * [pop, rock].
     */
    private void initTags(View container) {
        // 编辑模式展示标签
        if (isEditMode && !TextUtils.isEmpty(playlist.getSongsJson())) {
            tags.addAll(Arrays.asList(playlist.getSongsJson().split(",")));
        }

        tagHintText = container.findViewById(com.zaltatro.android.remix.R.id.itm);
        tagHintDivider = container.findViewById(com.zaltatro.android.remix.R.id.itn);
        emptyTagView = container.findViewById(com.zaltatro.android.remix.R.id.itl);
        tagRecyclerView = (KGRecyclerView) container.findViewById(com.zaltatro.android.remix.R.id.h0w);
        tagAdapter = new PlaylistTagAdapter();
        tagAdapter.setTags(tags);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tagRecyclerView.setLayoutManager(linearLayoutManager);
        // Adds a 10dp right gap after each tag item, except items whose view type is -100 or -101.
        tagRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int itemViewType = tagAdapter.getItemViewType(position);
                if (itemViewType != -100 && itemViewType != -101) {
                    outRect.right = (DisplayUtils.dip2px(10f));
                }
            }
        });
        tagRecyclerView.setAdapter(tagAdapter);
        // Tapping a tag or the add control opens the tag editor with its own copy of the list;
        // results return through PlaylistTagsUpdateEvent.
        tagRecyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("tags", new ArrayList<>(tags));
                startFragment(PlaylistTagsEditFragment.class, bundle);
            }
        });
        container.findViewById(com.zaltatro.android.remix.R.id.dtl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("tags", new ArrayList<>(tags));
                startFragment(PlaylistTagsEditFragment.class, bundle);
            }
        });
    }

    private void initIntro(View container) {
        introHintText = (TextView) container.findViewById(com.zaltatro.android.remix.R.id.itq);
        introText = (TextView) container.findViewById(com.zaltatro.android.remix.R.id.aws);
        // Lets a long intro scroll inside its fixed-size view.
        introText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Both the intro text and a separate control open the intro editor with type 2.
        introText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                openInputFragment(2, "", introText.getText()
                                                  .toString());
            }
        });
        introText.setText(playlist.getIntro());
        container.findViewById(com.zaltatro.android.remix.R.id.gf_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                openInputFragment(2, "", introText.getText()
                                                  .toString());
            }
        });
    }

    /**
     * throttleFirst keeps only the first tap in each one-second window, so rapid taps open a
     * single dialog. Positive asks to grant only when not yet authorized, negative asks to revoke
     * only when authorized, and other choices do nothing.
     */
    private void initAuthSwitch(final View container) {
        authStatusText = (TextView) container.findViewById(com.zaltatro.android.remix.R.id.iu7);
        authIconText = (SkinCommonIconText) container.findViewById(com.zaltatro.android.remix.R.id.iu9);
        authLayout = (LinearLayout) container.findViewById(com.zaltatro.android.remix.R.id.iu6);
        authSwitchContainer = (FrameLayout) container.findViewById(com.zaltatro.android.remix.R.id.iu8);
        authIcon = (ImageView) container.findViewById(com.zaltatro.android.remix.R.id.fcq);
        RxViewUtil.clicks(authSwitchContainer).throttleFirst(1L, TimeUnit.SECONDS)
                  .subscribe(new Action1<Void>() {
                      @Override
                      public void call(Void aVoid) {
                          PlaylistActions.showAutoSortDialog(
                                  getContext(),
                                  isAuthorized,
                                  new DialogClickListener() {
                                      @Override
                                      public void onPositiveClick() {
                                          if (!isAuthorized) {
                                              updateAuthorization(1);
                                          }
                                      }

                                      @Override
                                      public void onNegativeClick() {
                                          if (isAuthorized) {
                                              updateAuthorization(0);
                                          }
                                      }

                                      @Override
                                      public void onOptionClick(DialogOption option) {
                                      }
                                  });
                      }
                  });
    }

    private void initSubmitButton(View container) {
        submitButton = (TextView) container.findViewById(com.zaltatro.android.remix.R.id.itr);
        // The label depends on whether the post is being created or edited.
        submitButton.setText(isEditMode ? "" : "");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                StatisticsReporter.report(
                        new EasyTraceTask(getContext(), EasyTraceKeys.POST_EDIT_SUBMIT_CLICK)
                                .setSvar1(isEditMode ? "" :
                                                  "")
                                .setIvar1(isAuthorized ? "1" : "0"));

                // A pinned playlist waits for its confirmation dialog; otherwise the sync tip is
                // checked and, if none is shown, the submit starts at once.
                boolean postToastOnly = showPostConfirmDialog();
                if (!postToastOnly && showSyncDialog()) submitPlaylist();
            }
        });
        // Styles the button and sets its initial enabled state once every field view exists.
        updateSubmitButtonStyle();
        updateSubmitState();
    }

    /**
     * Underlines the whole link text; the tutorial URL comes from remote config, with a fixed
     * fallback when the config value is empty.
     */
    private void initTutorialLink(View container) {
        TextView tv = (TextView) container.findViewById(com.zaltatro.android.remix.R.id.iu_);
        SpannableString sp = new SpannableString("如何制作优质歌单");
        sp.setSpan(new UnderlineSpan(), 0, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                Bundle bundle = new Bundle();
                String configUrl = ConfigManager.getInstance().getConfig(AppConstants.TUTORIAL_URL_KEY);
                bundle.putString("web_url",
                        TextUtils.isEmpty(configUrl) ? "https://m.example/article.html?changeFrame=1&id=116143" : configUrl);
                startFragment(KGFelxoWebFragment.class, bundle);
            }
        });
    }

    private void openCoverSelect() {
        Intent intent = new Intent(getContext(), PlaylistPostCoverSelectActivity.class);
        // Request code 1 is the case handled in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the text editor; type selects which field its result event updates.
     */
    private void openInputFragment(int type, String desc, String text) {
        Bundle bundle = new Bundle();
        bundle.putString("input_value", text);
        bundle.putString("input_title", desc);
        bundle.putInt("input_type", type);
        startFragment(PlayListEditInputFragment.class, bundle);
    }

    /**
     * Fetches the auth state on an io thread. A response with status 1 shows the row, with an
     * authorized or unauthorized label and icon chosen by authStatus 1. A null response or any
     * other status hides the whole row.
     */
    private void loadAuthInfo() {
        Observable.just(null).subscribeOn(Schedulers.io()).map(new Func1<Object, PlaylistAuthApi.AuthResponse>() {
            @Override
            public PlaylistAuthApi.AuthResponse call(Object o) {
                return new PlaylistAuthApi().checkAuth();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PlaylistAuthApi.AuthResponse>() {
            @Override
            public void call(PlaylistAuthApi.AuthResponse response) {
                if (response != null && response.getStatus() == 1) {
                    isAuthorized = (response.getAuthStatus() == 1);
                    authLayout.setVisibility(View.VISIBLE);
                    authSwitchContainer.setVisibility(View.VISIBLE);

                    authStatusText.setVisibility(View.VISIBLE);

                    if (isAuthorized) {
                        authStatusText.setText("已授权无版权歌曲自动调序");
                        authIcon.setVisibility(View.VISIBLE);
                        authIconText.setVisibility(View.GONE);
                    } else {
                        authStatusText.setText("助力音乐正版化，无版权歌曲自动调序");
                        authIcon.setVisibility(View.GONE);
                        authIconText.setVisibility(View.VISIBLE);
                    }
                } else {
                    authLayout.setVisibility(View.GONE);
                    authSwitchContainer.setVisibility(View.GONE);
                    authStatusText.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Sends a grant (1) or revoke (0) request after a network check. On status 1 isAuthorized and
     * the row are refreshed from the response. Otherwise a toast reflects the unchanged state,
     * with error code 0 for a null response.
     */
    private void updateAuthorization(final int authType) {
        if (!DisplayUtils.checkNetwork(getContext())) return;
        Observable.just(null).subscribeOn(Schedulers.io()).map(new Func1<Object, PlaylistAuthApi.AuthResponse>() {
            @Override
            public PlaylistAuthApi.AuthResponse call(Object o) {
                return new PlaylistAuthApi().requestSpecialAuth(authType, 1);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PlaylistAuthApi.AuthResponse>() {

            @Override
            public void call(PlaylistAuthApi.AuthResponse response) {
                if (response != null) {
                    if (response.getStatus() == 1) {
                        isAuthorized = (response.getAuthStatus() == 1);
                        if (isAuthorized) {
                            authStatusText.setText("已授权无版权歌曲自动调序");
                            authIcon.setVisibility(View.VISIBLE);
                            authIconText.setVisibility(View.GONE);
                        } else {
                            authStatusText.setText("助力音乐正版化，无版权歌曲自动调序");
                            authIcon.setVisibility(View.GONE);
                            authIconText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showAuthToast(isAuthorized, response.getErrorCode());
                    }
                } else {
                    showAuthToast(isAuthorized, 0);
                }
            }
        });
    }

    /**
     * A non-zero code is appended in brackets, e.g. 403 adds "(403)"; code 0 adds nothing.
     */
    private void showAuthToast(boolean fromAuth, int errorCode) {
        String toast = fromAuth ? "" : "";
        toast += (errorCode == 0) ? "" : ("(" + errorCode + ")");
        showToast(toast);
    }


    /**
     * Left-to-right gradient from the skin's gradient color to its widget color with 16.5dp
     * corners; rebuilt on skin change.
     */
    private void updateSubmitButtonStyle() {
        int[] colors = {SkinManager2.getInstance().getColor(SkinColorType.GRADIENT_COLOR), SkinManager2.getInstance()
                .getColor(SkinColorType.COMMON_WIDGET)};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gd.setCornerRadius(DisplayUtils.dip2px(16.5f));
        submitButton.setBackground(gd);
    }

    /**
     * Tags for the review screen are re-read from the playlist's getSongsJson, splitting on commas
     * and dropping empty parts, so "a,,b" gives [a, b]. The bundle also marks the entrance and
     * carries the post-record flag forward.
     */
    private Bundle buildReviewBundle() {
        Bundle bundle = new Bundle();

        if (playlist != null && !TextUtils.isEmpty(playlist.getSongsJson())) {
            String tags = playlist.getSongsJson();
            ArrayList<String> list = new ArrayList<>();
            String[] split = tags.split(",");
            for (int i = 0; i < split.length; i++) {
                if (!TextUtils.isEmpty(split[i])) list.add(split[i]);
            }
            bundle.putStringArrayList("BUNDLE_DATA_TAGS", list);
        }
        bundle.putString("ENTRANCE_SOURCE", "FROM_POST_REVIEW");
        bundle.putBoolean(BUNDLE_KEY_IS_FROMPOSTRECORD, isFromPostRecord);
        return bundle;
    }
}
