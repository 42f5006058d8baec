package com.zaltatro.android.app.common.comment.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.widget.CmtNickNameSpan;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the comment pages: what kind of module a comment code names (songs are type one, playlists type
 * two), the texts a comment is copied and shared as, the files share images are written to, and the toasts
 * of posting and following.
 */
public class CommentUtils {

    /** The module code of song comments (type one: its entries play the song). */
    public static final String MODULE_SONG = "fc4be23b4e972707f36b8a828a93ba8a";
    /** The module codes of playlist comments (type two: its entries open the playlist). */
    public static final String MODULE_PLAYLIST = "ca53b96fe5a1d9c22d71c8f522ef7c4f";
    public static final String MODULE_PLAYLIST_2 = "94f1792ced1df89aa68a7939eaf2efca";
    /** The module code of MV comments. */
    public static final String MODULE_MV = "db3664c219a6e350b00ab08d7f723a79";

    private static final String[] VALID_MODULES = {MODULE_SONG, MODULE_PLAYLIST_2, MODULE_MV, MODULE_PLAYLIST,
            "ca13e713e1fa5d23554a162606b0f721", "5e89f46253bd219bb39c08a37d28ce15",
            "137f95631b6c93ca635718c0aaa86845", "5f66f4966c3fc622ac4b8bee77a546fb"};

    /** Set when a page must reload its comments once it shows again. */
    public static boolean pendingFlag;
    /** Set when the list must scroll to the comment just posted once it shows again. */
    public static boolean pendingFlagTwo;

    private static boolean startupTraced;

    // What the last comment list answer told about its page: the hint of the input box, the
    // title shown while the list is empty, and whether comments are closed there.
    private static volatile String inputHint;
    private static volatile String defaultContent;
    private static volatile boolean cmtClosed;

    private static final String KEY_FIRST_FLIP = "comment_first_flip";

    /** Told when the follow button of a comment's author is tapped. */
    public interface FollowClickListener {
        void onFollowClick(View followView, CommentEntity entity);
    }

    /** Tells whether the user follows a comment's author (CommentFollowManager answers it). */
    public interface FollowStateSource {
        boolean isFollowed(String userId);
    }

    /**
     * The follow button of a comment row (R.id.e94): shown for an author other than the user whom
     * the user doesn't follow yet (followState unknown: shown), and a tap on it goes to listener.
     * moduleCode is the comment list's module; the button is the same in all of them.
     */
    public static void bindFollowButton(final CommentEntity entity, View itemView, String moduleCode,
            FollowStateSource followState, final FollowClickListener listener) {
        View followView = itemView == null ? null : itemView.findViewById(com.zaltatro.android.remix.R.id.e94);
        if (followView == null) {
            return;
        }
        boolean canFollow = entity != null && !TextUtils.isEmpty(entity.userId) && !isSelfComment(entity)
                && (followState == null || !followState.isFollowed(entity.userId));
        followView.setVisibility(canFollow ? View.VISIBLE : View.GONE);
        followView.setTag(entity);
        if (!canFollow || listener == null) {
            followView.setOnClickListener(null);
            return;
        }
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFollowClick(v, entity);
            }
        });
    }

    /**
     * The follow button of {@link #bindFollowButton}, on a row that may not offer it: hidden when
     * hidden is set (the dynamic hides it) or the row doesn't show it (shown false, e.g. a reply
     * row of a comment's detail, where only the main comment shows it).
     */
    public static void bindFollowButtonImpl(CommentEntity entity, View itemView, String moduleCode,
            FollowStateSource followState, FollowClickListener listener, boolean hidden, boolean shown) {
        if (hidden || !shown) {
            View followView = itemView == null ? null : itemView.findViewById(com.zaltatro.android.remix.R.id.e94);
            if (followView != null) {
                followView.setVisibility(View.GONE);
                followView.setOnClickListener(null);
            }
            return;
        }
        bindFollowButton(entity, itemView, moduleCode, followState, listener);
    }

    /**
     * The author line of a comment row: the name and the line under it styled by the author's level,
     * vip type and auth type, and the level icon (R.id.azm) beside the name.
     */
    public static void bindUserInfo(View itemView, CommentEntity entity,
            com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView nameView, TextView descView,
            CommentLevelBadge levelBadge) {
        if (itemView == null || entity == null || levelBadge == null) {
            return;
        }
        android.widget.ImageView levelIcon =
                (android.widget.ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.azm);
        levelBadge.bindUserNameViewsSimple(entity.getUserLevel(), entity.getVipType(), levelIcon, nameView, descView,
                null, entity.isVip(), entity.getAuthType(), false, false, entity.getSVIPExtInfo());
    }

    /**
     * The video button of a comment that carries a video (R.id.fme): shown only then, tagged with the
     * comment, and a tap goes to listener, which plays it from fragment.
     */
    public static void bindMvButton(com.zaltatro.android.common.delegate.DelegateFragment fragment,
            CommentEntity entity, View itemView, View.OnClickListener listener) {
        View mvView = itemView == null ? null : itemView.findViewById(com.zaltatro.android.remix.R.id.fme);
        if (mvView == null) {
            return;
        }
        boolean hasVideo = entity != null && entity.cmtMVInfo != null && fragment != null && fragment.isAlive();
        mvView.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        mvView.setTag(entity);
        mvView.setOnClickListener(hasVideo ? listener : null);
    }

    /**
     * The video button of a user-center feed row, as bindMvButton, but tagged with the video itself
     * (entity.cmtMVInfo), which the feed's listener plays.
     */
    public static void bindUCenterMv(com.zaltatro.android.common.delegate.DelegateFragment fragment,
            CommentEntity entity, View itemView, View.OnClickListener listener) {
        bindMvButton(fragment, entity, itemView, listener);
        View mvView = itemView == null ? null : itemView.findViewById(com.zaltatro.android.remix.R.id.fme);
        if (mvView != null) {
            mvView.setTag(entity == null ? null : entity.cmtMVInfo);
        }
    }

    public static boolean isTypeOneModule(String code) {
        return MODULE_SONG.equalsIgnoreCase(code);
    }

    public static boolean isTypeTwoModule(String code) {
        return MODULE_PLAYLIST.equalsIgnoreCase(code) || MODULE_PLAYLIST_2.equalsIgnoreCase(code);
    }

    public static boolean isPlaylistModule(String code) {
        return isTypeTwoModule(code);
    }

    public static boolean isPlaylistCode(String code) {
        return isTypeTwoModule(code);
    }

    public static boolean isSpecialModule(String code) {
        return isTypeTwoModule(code);
    }

    public static boolean isValidModuleCode(String code) {
        for (String module : VALID_MODULES) {
            if (module.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /** The modules whose comments may also go to the writer's follow feed (the sync tip): songs and playlists. */
    public static boolean isFollowModule(String code) {
        return isTypeOneModule(code) || isTypeTwoModule(code);
    }

    /** Replying in the panel is offered on song and playlist comments. */
    public static boolean isPanelReplySupported(String code) {
        return isTypeOneModule(code) || isTypeTwoModule(code);
    }

    /** 1 for songs, 2 for playlists, 3 for MVs, 0 for other modules. */
    public static int getModuleTypeId(String code) {
        if (isTypeOneModule(code)) {
            return 1;
        }
        if (isTypeTwoModule(code)) {
            return 2;
        }
        return MODULE_MV.equalsIgnoreCase(code) ? 3 : 0;
    }

    public static int getSourceType(String code) {
        return getModuleTypeId(code);
    }

    public static int getSourceByModule(String code) {
        return getModuleTypeId(code);
    }

    /**
     * Asks a user who isn't signed in to sign in before a comment action: the reason (a string
     * resource) with a sign-in button; the button hands on to onLogin, which opens the login page.
     */
    public static void showLoginDialog(Context context, int messageResId,
            final com.zaltatro.framework.common.utils.DataCallback2 onLogin) {
        if (context == null) {
            return;
        }
        com.zaltatro.common.dialog8.popdialogs.MessageDialog dialog =
                new com.zaltatro.common.dialog8.popdialogs.MessageDialog(context);
        dialog.setTitleVisible(false);
        dialog.setMessage(messageResId);
        dialog.setPositiveHint("登录");
        dialog.setNegativeHint("取消");
        dialog.setOnDialogClickListener(new com.zaltatro.common.dialog8.DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (onLogin != null) {
                    onLogin.onSuccess(null);
                }
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(com.zaltatro.common.dialog8.DialogOption option) {
            }
        });
        dialog.show();
    }

    /** The thin ring around a writer's avatar in the comment lists, in the skin's line colour. */
    public static void setAvatarBorder(com.zaltatro.common.widget.CircleImageView avatar) {
        if (avatar == null) {
            return;
        }
        avatar.setBorderWidth(DisplayUtils.dip2px(avatar.getContext(), 0.5f));
        avatar.setBorderColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                .getColor(com.zaltatro.common.skinpro.color.SkinColorType.BOLD_LINE));
    }

    /** Rings the avatar of a star user (isStar 1) and of no one else. */
    public static void setAvatarLabel(com.zaltatro.android.common.widget.KGCircularImageViewWithLabel avatar, String label, int isStar) {
        if (avatar != null) {
            avatar.setIsShowLabel(isStar == 1);
        }
    }

    /**
     * The commenter's special mark on the avatar of pendantLayout: its label shows when info carries
     * a special tag or description (hasSpecialInfo) and stays hidden otherwise. labelSize is the
     * size in px the rows give the mark.
     */
    public static void setSpecialLabel(com.zaltatro.android.denpant.widget.AvatorPendantLayout pendantLayout,
            CommentEntity.SpecialInfo info, int labelSize) {
        if (pendantLayout != null) {
            pendantLayout.setIsShowLabel(hasSpecialInfo(info));
        }
    }

    /** The special mark on a writer's avatar: shown, labelSize px big, when info carries a special tag or description. */
    public static void setSpecialAvatarLabel(com.zaltatro.android.common.widget.KGCircularImageViewWithLabel2 avatar,
            CommentEntity.SpecialInfo info, int labelSize) {
        if (avatar != null) {
            avatar.setLabelSize(labelSize);
            avatar.setIsShowLabel(hasSpecialInfo(info));
        }
    }

    public static String getModuleLabel(String code) {
        switch (getModuleTypeId(code)) {
            case 1:
                return "歌曲评论页";
            case 2:
                return "歌单评论页";
            case 3:
                return "MV评论页";
            default:
                return "动态列表";
        }
    }

    public static boolean isSelfComment(CommentEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.userId)) {
            return false;
        }
        long self = PreferenceManager2.getInstance().getCurrentUserId();
        return self > 0 && entity.userId.equals(String.valueOf(self));
    }

    /** The line spacing of a comment's text: 4dp between lines. */
    public static void setLineSpacing(TextView textView) {
        textView.setLineSpacing(com.zaltatro.common.utils.DisplayUtils.dip2px(textView.getContext(), 4), 1.0f);
    }

    /** Whether the writer has a mark to show: a badge, a description, or a list's tag text. */
    public static boolean hasSpecialInfo(com.zaltatro.framework.useraccount.entity.CommentUserSpecialInfoEntity info) {
        if (info == null) {
            return false;
        }
        if (info instanceof CommentEntity.SpecialInfo) {
            CommentEntity.SpecialInfo special = (CommentEntity.SpecialInfo) info;
            if (!TextUtils.isEmpty(special.getTagText()) || !TextUtils.isEmpty(special.getDescription())) {
                return true;
            }
        }
        return !TextUtils.isEmpty(info.getBadgeUrl()) || !TextUtils.isEmpty(info.getDesc());
    }

    /** An official author: one with a special label and an authentication type. */
    public static boolean isKugouSpecialAuth(CommentEntity.SpecialInfo info, int level, int vipType, int authType) {
        return hasSpecialInfo(info) && authType > 0;
    }

    /** The comment as copied: its text with the @user it quotes. */
    public static String buildCopyText(CommentEntity entity) {
        return entity == null ? "" : entity.getContentText(true);
    }

    /**
     * Puts the comment's copy text (buildCopyText) on the clipboard when subscribed, on the main
     * thread, and hands on that text.
     */
    public static rx.Observable<String> copyCommentObservable(final CommentEntity entity) {
        return rx.Observable.just(entity)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new rx.functions.Func1<CommentEntity, String>() {
                    @Override
                    public String call(CommentEntity commentEntity) {
                        String text = buildCopyText(commentEntity);
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                                KGApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(android.content.ClipData.newPlainText("comment", text));
                        }
                        return text;
                    }
                });
    }

    /** The comment as plain text, with the name of the user it replies to in front when asked. */
    public static String buildPlainText(CommentEntity entity, boolean withReplyUser) {
        if (entity == null) {
            return "";
        }
        CommentContentEntity content = entity.getContent();
        String text = content != null ? content.getContentFormatted() : entity.getContentStr();
        if (withReplyUser && !TextUtils.isEmpty(entity.replyUserName)) {
            return "@" + entity.replyUserName + ": " + text;
        }
        return text;
    }

    /** How many comment rows a list shows up to the given position (rows of other kinds left out). */
    public static int countVisibleComments(int position, ListAdapter adapter) {
        int count = 0;
        for (int i = 0; adapter != null && i <= position && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CommentEntity && ((CommentEntity) item).specialViewType == 0) {
                count++;
            }
        }
        return count;
    }

    public static void scrollListToTop(View itemView, ListView listView, int position) {
        if (listView != null) {
            listView.setSelectionFromTop(position + listView.getHeaderViewsCount(), 0);
        }
    }

    /** The same for a recycler list: the row at position goes back to the top of the list. */
    public static void scrollRecyclerToTop(View itemView, android.support.v7.widget.RecyclerView recyclerView, int position) {
        if (recyclerView == null) {
            return;
        }
        android.support.v7.widget.RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof android.support.v7.widget.LinearLayoutManager) {
            ((android.support.v7.widget.LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    /** The like button of a row: enabled look when there is a count text to show. */
    public static void styleLikeButton(View box, TextView countView) {
        if (box != null && countView != null) {
            box.setEnabled(!TextUtils.isEmpty(countView.getText()));
        }
    }

    public static String appendUrlParam(String url, String param) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(param)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + param;
    }

    /** True when the image is on the web (an http or https address) rather than a local name. */
    public static boolean isHttpImageUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static String toLowerCaseSafe(String text) {
        return text == null ? null : text.toLowerCase(Locale.US);
    }

    /** A server address as requests take it: trimmed, with a scheme and no trailing slash. */
    public static String normalizeServerUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String result = url.trim();
        if (!result.startsWith("http://") && !result.startsWith("https://")) {
            result = "http://" + result;
        }
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getCurrentTimeString() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** A new empty file with the given suffix in the comment folder of the cache. */
    public static File createFile(String suffix) {
        File file = new File(commentDir("comment"), System.currentTimeMillis() + suffix);
        try {
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /** The path a share picture with the given suffix is written to. */
    public static String getShareFilePath(String suffix) {
        return new File(commentDir("comment_share"), "share" + suffix).getAbsolutePath();
    }

    /** The share picture file, emptied for a new picture. */
    public static File prepareShareFile(String suffix) {
        File file = new File(getShareFilePath(suffix));
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    private static File commentDir(String name) {
        Context context = KGApplication.getContext();
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, name);
        dir.mkdirs();
        return dir;
    }

    public static void showToast(boolean success, String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(KGApplication.getContext(), message);
        }
    }

    public static void showPublishToast(boolean success, String message) {
        showToast(success, TextUtils.isEmpty(message) ? (success ? "发布成功" : "发布失败") : message);
    }

    /** Shows the answer to a published comment as a message the user confirms; onDismiss hears it close. */
    public static void showPublishDialog(android.app.Activity activity, String message,
                                         android.content.DialogInterface.OnDismissListener onDismiss) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        com.zaltatro.common.dialog8.popdialogs.MessageDialog dialog = new com.zaltatro.common.dialog8.popdialogs.MessageDialog(activity);
        dialog.setMessage(TextUtils.isEmpty(message) ? "发布成功" : message);
        dialog.setButtonMode(com.zaltatro.common.dialog8.BaseFragmentDialog.MODE_POSITIVE);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }

    public static void showFollowToast(boolean followed) {
        showToast(true, followed ? "关注成功" : "已取消关注");
    }

    /** The config switch of pictures in comments: 0 turns picture upload off. */
    private static final ConfigKey COMMENT_UPLOAD_IMG = new ConfigKey("comment_upload_img");

    public static boolean canUploadImg() {
        return ConfigManager.getInstance().getInt(COMMENT_UPLOAD_IMG, 1) != 0;
    }

    /** The config switch that loads music-circle dynamic comments through the common list protocol (1 on). */
    private static final ConfigKey COMMENT_CIRCLE_LIST_PROTOCOL = new ConfigKey("comment_circle_list_protocol");

    public static boolean isFeatureEnabled() {
        return ConfigManager.getInstance().getInt(COMMENT_CIRCLE_LIST_PROTOCOL, 0) == 1;
    }

    /** The config switch that lets a comment carry a playlist card (1 on). */
    private static final ConfigKey COMMENT_ART_CMT = new ConfigKey("comment_art_cmt");

    /** Whether a comment may carry a playlist card; without it, the input offers to sync to the user's moments. */
    public static boolean canUseArtCmt() {
        return ConfigManager.getInstance().getInt(COMMENT_ART_CMT, 1) == 1;
    }

    public static void showNoUploadImgTip() {
        ToastUtils.showToast(KGApplication.getContext(), "暂不支持上传图片");
    }

    /** The app was started by a link: the link is reported as the launch's source, and traced is kept. */
    public static void traceLaunch(String url, boolean traced) {
        com.zaltatro.common.statistics.report.StatisticsReporter.report(
                new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                        com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.LAUNCH_TRACE).setFo(url));
        setStartupTraced(traced);
    }

    public static void setStartupTraced(boolean traced) {
        startupTraced = traced;
    }

    /** Opens a web page (a report form, a circle's link) over the fragment's screen. */
    public static void openWebPage(com.zaltatro.android.common.delegate.DelegateFragment fragment, String url) {
        if (fragment == null) {
            return;
        }
        com.zaltatro.common.useraccount.utils.WebViewLauncher.open(fragment.getActivity(), null, url, false);
    }

    /**
     * Loads a badge that is no web image (a file the app keeps) off the main thread; the callback
     * gets the drawable on the main thread, or null where there is none.
     */
    public static void loadSpecialDrawable(com.zaltatro.framework.useraccount.entity.CommentUserSpecialInfoEntity info,
            final com.zaltatro.framework.common.utils.DataCallback2<android.graphics.drawable.Drawable, Void> callback) {
        final String path = info == null ? null : info.getBadgeUrl();
        if (TextUtils.isEmpty(path)) {
            callback.onSuccess(null);
            return;
        }
        rx.Observable.fromCallable(new java.util.concurrent.Callable<android.graphics.drawable.Drawable>() {
            @Override
            public android.graphics.drawable.Drawable call() {
                return android.graphics.drawable.Drawable.createFromPath(path);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<android.graphics.drawable.Drawable>() {
                    @Override
                    public void call(android.graphics.drawable.Drawable drawable) {
                        callback.onSuccess(drawable);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onSuccess(null);
                    }
                });
    }

    /** The skin's primary text colour at 60% alpha, the colour of a commenter's name. */
    public static int getTextColorAlpha() {
        return com.zaltatro.common.skinpro.utils.SkinColorUtils.adjustAlpha(
                com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                        .getColorValue(com.zaltatro.common.skinpro.color.SkinColorType.PRIMARY_TEXT), 0.6f);
    }

    /** The skin's gradient colour, the tint of a god reply's watermark. */
    public static int getGradientColor() {
        return com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                .getColorValue(com.zaltatro.common.skinpro.color.SkinColorType.GRADIENT_COLOR);
    }

    /** The web form where a comment is acted on (reported, voted down); an action names the form's mode. */
    private static final ConfigKey COMMENT_ACTION_PAGE_URL = new ConfigKey("comment_action_page_url");

    /**
     * Opens the action form (action "report", "down" ...) for entity of the module with moduleCode;
     * mixId is the object's mix id, or the page's time stamp where it has none.
     */
    public static void openCommentPage(com.zaltatro.android.common.delegate.DelegateFragment fragment,
            CommentEntity entity, String moduleCode, String action, long mixId) {
        showNewComment(fragment, entity, entity == null ? null : entity.tid, moduleCode, action, mixId, null);
    }

    /**
     * Opens the action form for entity with its thread id tid; ext, where given, is handed on to the
     * form as it is (a dynamic's encoded picture and text).
     */
    public static void showNewComment(com.zaltatro.android.common.delegate.DelegateFragment fragment,
            CommentEntity entity, String tid, String moduleCode, String action, long mixId, String ext) {
        if (entity == null) {
            return;
        }
        android.net.Uri.Builder builder = actionFormBuilder(entity.id, entity.userId, entity.hash, moduleCode, action);
        if (builder == null) {
            return;
        }
        builder.appendQueryParameter("tid", tid == null ? "" : tid)
                .appendQueryParameter("mixsongid", String.valueOf(mixId));
        if (!TextUtils.isEmpty(ext)) {
            builder.appendQueryParameter("ext", ext);
        }
        openActionForm(fragment, builder);
    }

    /** Opens the action form where entity is recommended as an excellent comment of the module. */
    public static void openRecommendPage(com.zaltatro.android.common.delegate.DelegateFragment fragment,
            CommentEntity entity, String tid, String moduleCode, String hash) {
        if (entity == null) {
            return;
        }
        android.net.Uri.Builder builder = actionFormBuilder(entity.id, entity.userId, hash, moduleCode, "recommend");
        if (builder == null) {
            return;
        }
        builder.appendQueryParameter("tid", tid == null ? "" : tid);
        openActionForm(fragment, builder);
    }

    /** Opens the action form for a comment known by its id, writer and text (an MV's comment). */
    public static void openUrlWithCommentParams(com.zaltatro.android.common.delegate.DelegateFragment fragment,
            String commentId, String content, String userId, String moduleCode, String hash, String action) {
        android.net.Uri.Builder builder = actionFormBuilder(commentId, userId, hash, moduleCode, action);
        if (builder == null) {
            return;
        }
        builder.appendQueryParameter("content", content == null ? "" : content);
        openActionForm(fragment, builder);
    }

    /**
     * Opens the report form for something of the comment pages that isn't a comment, known by its
     * name and kind (a topic: "subject").
     */
    public static void openSearchWebPage(com.zaltatro.android.common.delegate.DelegateFragment fragment,
            String targetName, String targetType) {
        String base = ConfigManager.getInstance().getValue(COMMENT_ACTION_PAGE_URL);
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(targetName)) {
            return;
        }
        openActionForm(fragment, android.net.Uri.parse(base).buildUpon()
                .appendQueryParameter("action", "report")
                .appendQueryParameter("type", targetType == null ? "" : targetType)
                .appendQueryParameter("name", targetName));
    }

    /** The form's address with the comment's own fields, or null without a comment id or a form. */
    private static android.net.Uri.Builder actionFormBuilder(String commentId, String userId, String hash,
            String moduleCode, String action) {
        String base = ConfigManager.getInstance().getValue(COMMENT_ACTION_PAGE_URL);
        if (TextUtils.isEmpty(commentId) || TextUtils.isEmpty(base)) {
            return null;
        }
        return android.net.Uri.parse(base).buildUpon()
                .appendQueryParameter("action", action == null ? "" : action)
                .appendQueryParameter("code", moduleCode == null ? "" : moduleCode)
                .appendQueryParameter("cmtid", commentId)
                .appendQueryParameter("hash", hash == null ? "" : hash)
                .appendQueryParameter("t_uid", userId == null ? "" : userId);
    }

    /** Opens the form over the fragment's screen, or over the one showing when there is none. */
    private static void openActionForm(com.zaltatro.android.common.delegate.DelegateFragment fragment,
            android.net.Uri.Builder builder) {
        com.zaltatro.common.base.AbsFrameworkFragment current = com.zaltatro.common.base.FragmentLauncher.getCurrentFragment();
        Context context = fragment != null && fragment.getActivity() != null ? fragment.getActivity()
                : current != null && current.getActivity() != null ? current.getActivity() : KGApplication.getContext();
        com.zaltatro.common.useraccount.utils.WebViewLauncher.open(context, null, builder.build().toString(), false);
    }

    /**
     * Plays the song of a notification's song info (hash, album_audio_id, names) at once; the
     * source names the notification in the play path.
     */
    public static void playAlbumFromJson(org.json.JSONObject songInfo, String source) {
        if (songInfo == null) {
            return;
        }
        java.util.List<com.zaltatro.android.common.entity.KGSong> songs =
                com.zaltatro.android.app.miniapp.utils.SongJsonUtil.parseSongs("[" + songInfo.toString() + "]");
        if (songs.isEmpty()) {
            return;
        }
        java.util.List<com.zaltatro.android.common.entity.KGMusic> musics =
                com.zaltatro.android.common.entity.KGMusic.fromSongs(songs);
        com.zaltatro.framework.service.util.PlaybackServiceUtil.playAll(KGApplication.getContext(),
                musics.toArray(new com.zaltatro.android.common.entity.KGMusic[0]), 0, -3L,
                com.zaltatro.common.player.manager.Initiator.create(0L, source), null);
    }

    /** Opens the comment a message-centre notice points at (its module code, comment and object). */
    public static void openMsgComment(com.zaltatro.android.msgcenter.entity.MsgCommentEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.commentId)) {
            return;
        }
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("cmt_code_generator", entity.code);
        bundle.putString("request_comment_id", entity.commentId);
        bundle.putString("request_hash", entity.objectHash);
        bundle.putString("request_children_id", entity.objectId);
        bundle.putString("request_children_name", entity.objectName);
        com.zaltatro.framework.router.FragmentRouter.getInstance()
                .startFragment("kugou@common@CommentDetailFragment", bundle);
    }

    /** Until the user closes a star pendant of the comment pages, the pendants may show. */
    public static boolean isFirstFlip() {
        return PreferenceManager2.getInstance().getBoolean(KEY_FIRST_FLIP, true);
    }

    /** The user closed a star pendant: no more are shown. */
    public static void clearFirstFlip() {
        PreferenceManager2.getInstance().putBoolean(KEY_FIRST_FLIP, false);
    }

    /** Opens the profile page of a user met in the comments (a topic's host, an author ...). */
    public static void openUserInfo(long userId, String nickName) {
        if (userId <= 0) {
            return;
        }
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putLong("guest_user_id", userId);
        bundle.putString("guest_nick_name", nickName == null ? "" : nickName);
        bundle.putString("user_info_source_page", "评论");
        com.zaltatro.framework.router.FragmentRouter.getInstance()
                .startFragment("kugou@common@NewestUserCenterMainFragment", bundle);
    }
    /**
     * A small badge of text (a star's question, an article, a nickname tag) to put before a line
     * of text: drawn in the colour as an outline with coloured text (STROKE), or filled with the
     * colour and white text (FILL and FILL_AND_STROKE), its corners rounded by radius pixels.
     */
    public CmtNickNameSpan createIconBadge(String text, int color, Paint.Style style, float radius) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Context context = KGApplication.getContext();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DisplayUtils.dip2pxFloat(context, 10));
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int padH = DisplayUtils.dip2px(context, 4);
        int padV = DisplayUtils.dip2px(context, 2);
        float stroke = DisplayUtils.dip2pxFloat(context, 1);
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(bounds.width() + 2 * padH, bounds.height() + 2 * padV, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(style == Paint.Style.STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(stroke);
        RectF rect = new RectF(stroke / 2, stroke / 2, bitmap.getWidth() - stroke / 2, bitmap.getHeight() - stroke / 2);
        canvas.drawRoundRect(rect, radius, radius, paint);
        textPaint.setColor(style == Paint.Style.STROKE ? color : Color.WHITE);
        canvas.drawText(text, padH - bounds.left, padV - bounds.top, textPaint);
        return new CmtNickNameSpan(bitmap, false);
    }

    public static String getInputHint() {
        return inputHint;
    }

    public static void clearInputHint() {
        inputHint = null;
    }

    public static String getDefaultContent() {
        return defaultContent;
    }

    public static boolean isCmtClosed() {
        return cmtClosed;
    }

    /** Keeps what a comment list answer told about its page (see CommentDataHelper). */
    public static void setPageInfo(String hint, String content, boolean closed) {
        inputHint = hint;
        defaultContent = content;
        cmtClosed = closed;
    }

    /**
     * The menu text that makes a reply the thread's god reply ("flip"), as the last list answer's
     * god_reply_tips gave it; with withDefault, "翻牌" when it gave none. Without a text from the
     * server the menu doesn't offer it.
     */
    public static String getFlipHint(boolean withDefault) {
        String tip = com.zaltatro.android.app.common.comment.request.CommentDataHelper.getGodReplyTips().get("flip");
        return TextUtils.isEmpty(tip) && withDefault ? "翻牌" : tip;
    }

    /** The menu text that clears the god reply ("unflip"); with withDefault, "取消翻牌" when none came. */
    public static String getUnflipHint(boolean withDefault) {
        String tip = com.zaltatro.android.app.common.comment.request.CommentDataHelper.getGodReplyTips().get("unflip");
        return TextUtils.isEmpty(tip) && withDefault ? "取消翻牌" : tip;
    }

    /** The badge pictures that a list's comments show after their nicknames, by the key the server gives them. */
    private final android.util.LruCache<String, Bitmap> badgeBitmaps = new android.util.LruCache<>(32);

    public Bitmap getCachedBitmap(String key) {
        return key == null ? null : badgeBitmaps.get(key);
    }

    public void putCachedBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            badgeBitmaps.put(key, bitmap);
        }
    }

    /** Loads the comment's badge picture (exlImgUrl) into the target. */
    public void loadImage(CommentEntity entity, com.bumptech.glide.request.target.SimpleTarget target) {
        if (entity == null || TextUtils.isEmpty(entity.exlImgUrl)) {
            return;
        }
        com.bumptech.glide.Glide.with(KGApplication.getContext()).load(entity.exlImgUrl).asBitmap().into(target);
    }

    /** The span of the comment's badge picture when it was loaded before, else null (no badge). */
    public CmtNickNameSpan getNickNameSpan(CommentEntity entity) {
        Bitmap cached = entity == null ? null : getCachedBitmap(entity.exlImgKey);
        return cached == null ? null : new CmtNickNameSpan(cached, !TextUtils.isEmpty(entity.exlImgLink));
    }

    /**
     * The text that carries a badge span: one character drawn as the picture, and a space after it
     * when the picture heads the text (hasHead). Empty without a span.
     */
    public static CharSequence createIconSpan(CmtNickNameSpan span, boolean hasHead) {
        if (span == null) {
            return "";
        }
        android.text.SpannableString text = new android.text.SpannableString(hasHead ? "\uFFFC " : "\uFFFC");
        text.setSpan(span, 0, 1, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** The comment's text as the list shows it, with its emoticons drawn at the text view's size. */
    public static CharSequence buildContentSpan(CommentEntity entity, TextView textView, String replyToText) {
        String content = entity == null ? "" : entity.getContentStr();
        Context context = textView != null ? textView.getContext() : KGApplication.getContext();
        return com.zaltatro.android.app.player.comment.emoji.EmojiHelper.parse(context, textView, content);
    }

    /**
     * The like button's colours while liked: the comment config's like highlight colour (such as
     * "#FF3F40"), the skin's highlight colour when the config gives none or an unreadable one.
     */
    public static void applyHighlightIcon(CommentEntity entity,
            com.zaltatro.android.app.common.comment.widget.CommentSupportIcon icon,
            com.zaltatro.android.app.common.comment.widget.CommentSupportText text) {
        int color = 0;
        com.zaltatro.android.app.common.comment.entity.CommentConfigEntity.DataBean.ConfigBean.LikeBean like = CommentConfigPrefs.getInstance().getLikeConfig();
        if (like != null && !TextUtils.isEmpty(like.getHighlightColor())) {
            try {
                color = Color.parseColor(like.getHighlightColor());
            } catch (IllegalArgumentException e) {
                color = 0;
            }
        }
        if (icon != null) {
            icon.setSelectedColor(color);
        }
        if (text != null) {
            text.setSelectedTextColor(color);
        }
    }

    /** The oppose button keeps the skin's colours. */
    public static void applyDefaultIcon(com.zaltatro.android.app.common.comment.widget.CommentSupportIcon icon) {
        if (icon != null) {
            icon.setSelectedColor(0);
        }
    }

    /** Whether this tap came within half a second of the last one that went through (a repeat to drop). */
    public static boolean isFastClick() {
        return com.zaltatro.ktv.common.click.ClickUtil.isFastClick(500);
    }

    /** The famous-comments page of the recommend panel: its address (key) and its entry's text (value). */
    public static class ConfigPair {
        private final String key;
        private final String value;

        public ConfigPair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    private static final ConfigKey TOPIC_PAGE_URL = new ConfigKey("comment.topic_page_url");
    private static final ConfigKey TOPIC_PAGE_TEXT = new ConfigKey("comment.topic_page_text");

    /** The famous-comments page as the server's config gives it; empty parts where it gives none. */
    public static ConfigPair loadTopicConfig() {
        return new ConfigPair(ConfigManager.getInstance().getString(TOPIC_PAGE_URL, ""),
                ConfigManager.getInstance().getString(TOPIC_PAGE_TEXT, ""));
    }

    /**
     * Opens the list of the users the current user follows, to mention one in fragment's text: the
     * pick comes back as an AtFollowListFragment.AtUserSelectedEvent for fragment's hash. target is
     * what the posting entry hands on (the entry itself names no user).
     */
    public static void openAtFriends(com.zaltatro.android.common.delegate.DelegateFragment fragment, String target) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putBoolean("is_from_my_friend", false);
        bundle.putInt("load_type", 0);
        bundle.putInt("source_from", fragment.hashCode());
        fragment.startFragment(com.zaltatro.android.app.common.comment.AtFollowListFragment.class, bundle);
    }

    /** The writer's name of a special writer (one with a mark to show) takes the highlight colour; any other the skin's. */
    public static void bindSpecialTags(CommentEntity entity, View itemView,
                                       com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView nameView) {
        if (entity == null || nameView == null) {
            return;
        }
        nameView.setActivated(hasSpecialInfo(entity.getSpecialInfoEntity()));
        nameView.updateSkin();
    }

    /**
     * A comment row's divider (R.id.w4 of the row) shows only when the next row is a row of the
     * same type: the last row of a section or of the list shows none.
     */
    public static void updateDividerVisibility(int type, int position, View itemView, android.widget.BaseAdapter adapter) {
        View divider = itemView == null ? null : itemView.findViewById(com.zaltatro.android.remix.R.id.w4);
        if (divider == null || adapter == null) {
            return;
        }
        boolean sameNext = position + 1 < adapter.getCount() && adapter.getItemViewType(position + 1) == type;
        divider.setVisibility(sameNext ? View.VISIBLE : View.GONE);
    }

    /** The page of a song's related recommendation (opened with its data), which this version doesn't hold: opens nothing. */
    public static void openRelatedRecommend(com.zaltatro.android.common.delegate.DelegateFragment fragment, String relatedData) {
    }

    /**
     * Opens what a comment of a user's comment list is about: the comment's detail page, with the
     * object it was posted on; withSmile opens its input at once. userId is the list's user.
     */
    public static void openCommentTarget(long userId, com.zaltatro.android.common.delegate.DelegateFragment fragment,
            com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo entity, boolean withSmile) {
        if (fragment == null || entity == null) {
            return;
        }
        String commentId = TextUtils.isEmpty(entity.id) ? entity.commentId : entity.id;
        if (TextUtils.isEmpty(commentId)) {
            return;
        }
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("cmt_code_generator", entity.moduleCode);
        bundle.putString("request_comment_id", commentId);
        bundle.putString("request_hash", entity.hash);
        bundle.putString("request_children_id", entity.getSpecialChildId());
        bundle.putString("request_children_name", entity.getSpecial_child_name());
        bundle.putBoolean("key_show_soft_input", withSmile);
        com.zaltatro.framework.router.FragmentRouter.getInstance()
                .startFragment("kugou@common@CommentDetailFragment", bundle);
    }

    /** Today as days since the epoch, local time. */
    private static long today() {
        long now = System.currentTimeMillis();
        return (now + java.util.TimeZone.getDefault().getOffset(now)) / (24L * 60 * 60 * 1000);
    }

    /** The by-accident banner was shown in a comment list: notes the day, which isAutoInsertEnabled reads. */
    public static void recordAccidentCheck() {
        com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().setAccidentBannerDay(today());
    }

    /** Whether a song's comment list may put the by-accident banner among its comments by itself: once a day, until it was shown. */
    public static boolean isAutoInsertEnabled() {
        return com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().getAccidentBannerDay() != today();
    }

    /**
     * The follow button of a comment's author in the user card: hidden for the user's own comment,
     * muted and "已关注" while the user follows the author (followState unknown: not followed),
     * filled and "关注" otherwise.
     */
    public static void setFollowButtonState(CommentEntity entity, FollowStateSource followState,
            com.zaltatro.common.widget.button.KGCommonButton button) {
        if (button == null) {
            return;
        }
        if (entity == null || TextUtils.isEmpty(entity.userId) || isSelfComment(entity)) {
            button.setVisibility(View.GONE);
            return;
        }
        boolean followed = followState != null && followState.isFollowed(entity.userId);
        button.setVisibility(View.VISIBLE);
        button.setStyle(followed ? com.zaltatro.common.widget.button.KGCommonButton.STYLE_MUTED
                : com.zaltatro.common.widget.button.KGCommonButton.STYLE_FILLED);
        button.setText(followed ? "已关注" : "关注");
    }

    /** Shows url in the row's image view id (hidden without a url or a row holding that view). */
    private static void loadRowImage(View itemView, int id, String url) {
        View view = itemView == null ? null : itemView.findViewById(id);
        if (!(view instanceof android.widget.ImageView)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(view.getContext()).load(url).dontAnimate().into((android.widget.ImageView) view);
    }

    /** The writer's mark picture of a comment row (the special info's picture, e.g. the list's most active writer). */
    public static void loadMostActiveImage(CommentEntity entity, View itemView) {
        loadRowImage(itemView, com.zaltatro.android.remix.R.id.cmt_most_active_img,
                entity == null ? null : entity.getSpecialInfoEntity().getPictureUrl());
    }

    /** The writer's badge beside the name of a comment row (the special info's badge). */
    public static void bindItemBadge(View itemView, CommentEntity entity) {
        loadRowImage(itemView, com.zaltatro.android.remix.R.id.cmt_item_badge,
                entity == null ? null : entity.getSpecialInfoEntity().getBadgeUrl());
    }

    /** The follow button (R.id.e94) of a row: never offered on the user's own comment or one without a writer. */
    public static void updateFollowView(CommentEntity entity, View itemView) {
        View followView = itemView == null ? null : itemView.findViewById(com.zaltatro.android.remix.R.id.e94);
        if (followView != null && (entity == null || TextUtils.isEmpty(entity.userId) || isSelfComment(entity))) {
            followView.setVisibility(View.GONE);
            followView.setOnClickListener(null);
        }
    }

    /** The divider (R.id.w4) under a comment of a detail page: shown under a comment, hidden on an empty row. */
    public static void bindDivider(CommentEntity entity, View itemView) {
        View divider = itemView == null ? null : itemView.findViewById(com.zaltatro.android.remix.R.id.w4);
        if (divider != null) {
            divider.setVisibility(entity == null ? View.GONE : View.VISIBLE);
        }
    }

    /** The comment lists shown of songs, by the song's hash: a lyric shared of the song names its list. */
    private static final java.util.Map<String, com.zaltatro.framework.share.action.FeedContract.FeedPresenterContract> COMMENT_INFOS =
            java.util.Collections.synchronizedMap(new java.util.HashMap<String, com.zaltatro.framework.share.action.FeedContract.FeedPresenterContract>());

    /** A song's comment list (its children id and module code) was shown, for the song of hash. */
    public static void putCommentInfo(String hash, String bizId, String bizType) {
        if (!TextUtils.isEmpty(hash) && !TextUtils.isEmpty(bizId)) {
            COMMENT_INFOS.put(hash, new com.zaltatro.framework.share.action.FeedContract.FeedPresenterContract(bizId, bizType));
        }
    }

    /** The comment list shown of the song of hash; null when none was. */
    public static com.zaltatro.framework.share.action.FeedContract.FeedPresenterContract findCommentInfo(String hash) {
        return hash == null ? null : COMMENT_INFOS.get(hash);
    }
}
