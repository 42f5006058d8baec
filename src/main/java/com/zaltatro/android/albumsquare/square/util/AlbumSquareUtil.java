/*
 * Static helpers for the album square screens: opening the play, comment, user and album pages
 * with their argument bundles; keyword highlighting and count formatting; sharing with statistics
 * reports; delete and dislike confirmations; list filtering; a click debounce; and crop geometry
 * for cover images. Delete, dislike and filter results come back to the main thread through
 * ActionCallback or ResultCallback. Several static fields are shared by every caller: canRefresh
 * and isFromSvPlay are flags set here before navigating, lastClickTime backs isDoubleClick, and
 * handler forwards messages to the static download listener. Delete and dislike are reached only
 * through the positive button of showDeleteConfirm.
 */
package com.zaltatro.android.albumsquare.square.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.albumsquare.square.AlbumSVPlayFragment;
import com.zaltatro.android.albumsquare.square.comment.AlbumCommentMainFragment;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentApi;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentLike;
import com.zaltatro.android.albumsquare.square.content.like.AlbumShareApi;
import com.zaltatro.android.albumsquare.square.entity.AlbumComResponse;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentResponse;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageCropConfig;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageEntry;
import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;
import com.zaltatro.android.albumsquare.square.mine.AlbumMineMainFragment;
import com.zaltatro.android.albumsquare.square.mine.protocol.AlbumDeleteProtocol;
import com.zaltatro.android.albumsquare.square.view.ShareVideoDialog;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.wxapi.WeiXinShareHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.share.qq.ImageShareHelper;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.share.qq.ShareToQQ;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlbumSquareUtil {

    /**
     * Public flag that openCommentFragment clears before the comment page opens; no method in this
     * class sets it back to true.
     */
    public static boolean canRefresh = true;
    private static boolean isPendingPlay;

    /**
     * Set to true by toAlbumSVPlayFragment just before it starts the play page; this class never
     * clears it.
     */
    public static boolean isFromSvPlay;  //是否从视频播放页播放页面跳转的

    /**
     * Download progress and outcome callbacks; handler invokes them on the main thread, taking
     * progress from the message's arg1.
     */
    public interface DownloadListener2 {
        void onProgress(long id, int progress);

        void onFinish();

        void onError();
    }

    /**
     * Download read by stopDownload; while it is null, stopDownload does nothing.
     */
    private static FileHolder downloadHolder;
    /**
     * Target of handler's messages; while it is null, every message is dropped.
     */
    private static DownloadListener2 listener;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread sends
     * the message; unknown what codes fall through to default and are ignored.
     */
    private static SafeHandler handler = new SafeHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // finish
                    if (listener != null) {
                        listener.onFinish();
                    }
                    break;
                case 1: // progress
                    if (listener != null) {
                        int progress = msg.arg1;
                        // The id argument is always 0 here, since the message carries no download
                        // id.
                        listener.onProgress(0, progress);
                    }
                    break;
                case 2: // error
                    if (listener != null) {
                        listener.onError();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 跳转到视频播放页
     */
    public static void toAlbumSVPlayFragment(DelegateFragment context, ArrayList<AlbumVideoEntity> videoList, int playFrom, long nowPosition, long userId) {
        // Only the first video is passed on, both as the serialized entity and through its
        // video_url; a null or empty list opens nothing and leaves isFromSvPlay unchanged.
        if (videoList != null && videoList.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("play_entity", videoList.get(0));
            bundle.putString("play_url", videoList.get(0).video_url);
            bundle.putInt("play_from", playFrom);
            bundle.putLong("start_position", nowPosition);
            bundle.putLong("current_user_id", userId);
            if (DebugLog.isDebug)
                DebugLog.debug("AlbumSquareUtil", "toAlbumSVPlayFragment url = " + videoList.get(0).video_url);
            isFromSvPlay = true;
            context.startFragment(AlbumSVPlayFragment.class, bundle);
        }
    }

    /**
     * 关键词高亮
     *
     * @param totalContent 全文
     * @param target       要高亮内容
     * @param highColor    要高亮的颜色
     * @param emojiInt     高亮起点向前扩展的字符数
     * @param endEmojiInt  高亮终点向后扩展的字符数
     */
    public static SpannableString highlightText(String totalContent, String target, int highColor, int emojiInt, int endEmojiInt) {
        SpannableString sString = new SpannableString(totalContent);
        try {
            // Pattern.quote makes target match literally, so characters such as '.' or '*' lose
            // their regex meaning; concatenating with "" turns a null target into the text "null"
            // instead of throwing.
            Pattern p = Pattern.compile(Pattern.quote("" + target));
            Matcher m = p.matcher(totalContent);
            // Every occurrence gets its own span, widened by emojiInt before and endEmojiInt
            // after, e.g. a match over 4..6 with 2 and 1 gives a span over 2..7.
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                // If the widened range reaches before index 0 or past the end, setSpan throws, the
                // catch below ends the loop, and spans already set for earlier matches are kept.
                sString.setSpan(new ForegroundColorSpan(highColor), start - emojiInt, end + endEmojiInt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Throwable e) {
            if (DebugLog.isDebug) DebugLog.debug("AlbumSquareUtil", "highlight thowable:" + e);
        }

        return sString;
    }

    /**
     * Shortens a count for display: below 1000 as is, then one decimal of thousands with k, one
     * decimal of ten-thousands with w below a million, whole ten-thousands up to 9,999,999, and a
     * fixed 999w+ above. Examples: 1234 gives 1.2k, 12345 gives 1.2w; %.1f rounds, so 9999 gives
     * 10.0k and 999999 gives 100.0w.
     */
    public static String formatCount(long count) {
        // Negative counts also take this branch and print unchanged.
        if (count < 1000) {
            return String.valueOf(count);
        } else if (count < 10000) {
            float temp = (float) count / 1000;
            // Locale.ENGLISH keeps the decimal separator a dot whatever the device language.
            return String.format(Locale.ENGLISH, "%.1fk", temp);
        } else if (count < 1000000) {
            float temp = (float) count / 10000;
            return String.format(Locale.ENGLISH, "%.1fw", temp);
        } else if (count < 10000000) {
            // Integer division truncates, so 1,239,999 gives 123w.
            return String.format(Locale.ENGLISH, "%dw", count / 10000);
        } else {
            return "999w+";
        }

    }

    /**
     * 打开评论Fragment
     */
    public static void openCommentFragment(AbsFrameworkFragment fragment, AlbumVideoEntity data, int from) {
        // data is dereferenced without a null check, so it must be non-null.
        canRefresh = false;
        // Only a video_bss_bucket of "fxvideo" selects the first key; every other value, null
        // included, selects the second.
        AlbumCommentMainFragment.startAlbumComment(!"sharevideo".equals(data.video_bss_bucket) && "fxvideo".equals(data.video_bss_bucket)
                        ? "5e89f46253bd219bb39c08a37d28ce15"
                        : "c33fc9dd2f8c767da4247fe6174ad3dc",
                fragment, data.video_id, "影集", data.comment_num,
                from, data, null);
    }


    /**
     * Builds the argument bundle for the full comment page without starting it; unlike
     * openCommentFragment, it reads the article id and comment count through getters and uses one
     * fixed generator key for every bucket.
     */
    public static Bundle buildCommentArgs(AlbumVideoEntity data, int from) {
        //跳转参数
        Bundle bundle = new Bundle();
        bundle.putString("request_children_id", data.getArticleId());
        bundle.putString("request_children_name", "影集");
        bundle.putString("cmt_code_generator", "e16ee97ac69fb288eba2a141372d49d2");
        bundle.putString("key_resume_page_custom_identifier", "全部评论页");
        bundle.putBoolean("key_resume_page_identifier_append_title", false);
        bundle.putInt("album_comment_count", data.getCommentNum());
        bundle.putInt("album_comment_from", from);
        bundle.putSerializable("album_comment_data", data);
        return bundle;
    }

    /**
     * 打开更多dialog
     */
    public static void showMoreDialog(AbsFrameworkFragment fragment, AlbumVideoEntity data, int scene, boolean fromHotsquare, DownloadListener2 downloadCallback) {
        // A null fragment or entity shows nothing; the download callback goes to the dialog as
        // given.
        if (fragment == null || data == null)
            return;

        ShareVideoDialog shareVideoDialog = new ShareVideoDialog(fragment.getActivity(), data, scene, fromHotsquare, downloadCallback);
        shareVideoDialog.show();

    }

    /**
     * 跳转用户主页
     */
    public static void toUserInfoFragment(AbsFrameworkFragment fragment, AlbumVideoEntity data) {
        // A null entity opens nothing; the user's id, nickname, avatar and type fields go into the
        // bundle, with source fixed at 0.
        if (data != null) {
            Bundle bundle = new Bundle();

            bundle.putLong("guest_user_id", data.userid);
            bundle.putString("guest_nick_name", data.nickname);
            bundle.putInt("source", 0);
            bundle.putString("guest_pic", data.header);
            bundle.putInt("key_svip_type", data.vip_type);
            bundle.putInt("key_smp_type", data.m_type);
            bundle.putString("user_info_source_page", "示例平台");
            //酷狗账号跳主页
            NavigationUtils.openUserCenter(fragment, bundle);
        }
    }

    /**
     * 分享影集到指定平台并上报分享
     */
    public static void shareVideo(Activity activity, AlbumVideoEntity data, String imageUrl, String type, int from) {
        // DebugLog.isTestEnv chooses between the test and production landing pages; data must be
        // non-null, since its article id is read below without a check.
        String url;
        if (DebugLog.isTestEnv()) {
            // 测试环境
            url = "http://voo.example/f6ff8b70-8799-11ea-807c-63b1ea8803a3/detail.html";
        } else {
            // 正式环境
            url = "https://activity.example/vo-activity/f6ff8b70-8799-11ea-807c-63b1ea8803a3/detail.html";
        }

        // The article id is appended unencoded, while nickname and avatar URL pass through
        // Uri.encode so that spaces, & and other reserved characters cannot break the query
        // string, e.g. ...detail.html?articleid=A&nickname=B&headimg=C.
        url += "?articleid=" + data.getArticleId();
        url += "&nickname=" + Uri.encode(UserPrefs.getNickname());
        url += "&headimg=" + Uri.encode(UserPrefs.getUserAvatarUrl());


        // Copied into an effectively final local because the anonymous Runnable cannot capture
        // url, which is reassigned above.
        String finalUrl = url;
        // The platform share runs on a worker thread and is not awaited, so both reports below are
        // sent at once, whether or not the share succeeds.
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                shareToPlatform(activity, data, finalUrl, imageUrl, type);
            }
        });
        //上报分享
        requestArticleAction(data.getArticleId(), 1, 0);
        // Share-count report: the mapped Boolean and any error are both discarded, so a failed
        // report goes unnoticed.
        new AlbumShareApi()
                .reportShare(data.video_id, 1)
                .subscribeOn(Schedulers.io())
                .map(new Func1<AlbumComResponse, Boolean>() {
                    @Override
                    public Boolean call(AlbumComResponse response) {
                        if (DebugLog.isDebug)
                            DebugLog.debug("AlbumSquareUtil", "response: " + response);
                        // Status 1 is the only success value; a null response counts as failure.
                        return response != null && response.status == 1;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean res) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Runs on the worker thread started by shareVideo. The summary is "@", then the nickname and a
     * space when one exists, then a fixed sentence; the title stays empty when data.title is
     * empty.
     */
    private static void shareToPlatform(Activity activity, AlbumVideoEntity data, String url, String imageUrl, String type) {
        StringBuilder content = new StringBuilder();
        content.append("@");
        if (!TextUtils.isEmpty(data.nickname)) {
            content.append(data.nickname);
            content.append(" ");
        }
        content.append("在示例平台上发了一篇文章，快点开看看！");
        String summary = content.toString();

        StringBuilder title = new StringBuilder();
        if (!TextUtils.isEmpty(data.title)) {
            title.append(data.title);
        }

        ShareCustomContent customContent = new ShareCustomContent();
        customContent.setImageUrl(imageUrl);
        customContent.setContent(summary);
        customContent.setTitle(title.toString());
        customContent.setTargetUrl(url);

        // type must be non-null, because a switch on a null String throws NullPointerException;
        // unrecognised types share nothing.
        switch (type) {
            case "qq":
                ShareToQQ qqShareHelper = new ShareToQQ(activity);
                qqShareHelper.shareCustomContent(customContent);
                break;
            case "qzone":
                QQShareSender qqShareSender = (new QQShareSender(activity));
                qqShareSender.send(customContent);
                break;
            case "moments":
            // "moments" and "wechat" share one helper, and the boolean argument is true only for
            // "moments"; without an image URL neither path shares anything.
            case "wechat":
                if (!TextUtils.isEmpty(imageUrl)) {
                    WeiXinShareHelper weixinShareHelper = new WeiXinShareHelper(activity.getApplicationContext());
                    if (DebugLog.isDebug)
                        DebugLog.debug("AlbumSquareUtil", "weixin pic: " + imageUrl);
                    weixinShareHelper.shareToChannelWithFlag(activity, "lyrics_video", type.equals("moments"), summary, title.toString(), imageUrl, url, false);
                }
                break;
            case "weibo":
                // This path sends only title, image and link; the summary is not used.
                ImageShareHelper imageShareHelper = new ImageShareHelper(activity);
                imageShareHelper.share(title.toString(), imageUrl, url, true);
                break;
            default:
                break;
        }
    }

    /**
     * Stops only the download held in downloadHolder; with none held, the call just logs in debug
     * builds.
     */
    public static void stopDownload() {
        if (DebugLog.isDebug)
            DebugLog.debug("AlbumSquareUtil", "stopDownload");
        if (downloadHolder != null)
            DownloadManager2.stop(downloadHolder);
    }

    /**
     * Runs its checks in order and stops at the first failure: no network shows a toast, offline
     * mode shows the offline tip, no signed-in user opens login, and a missing video id or a video
     * owned by someone else returns silently. Only then is the delete request sent on the io
     * scheduler, with the outcome handled on the main thread.
     */
    private static void deleteVideo(final Context context, AlbumVideoEntity data, ActionCallback callback) {
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(context);
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(context, "其他");
            return;
        }
        if (data == null || TextUtils.isEmpty(data.video_id)) {
            return;
        }
        // 如果不是作者动态，则直接返回
        if (!String.valueOf(UserPrefs.getValidUserId()).equals(String.valueOf(data.userid))) {
            return;
        }
        new AlbumDeleteProtocol()
                .deleteVideo(data.video_id)
                .subscribeOn(Schedulers.io())
                .map(new Func1<AlbumComResponse, Boolean>() {
                    @Override
                    public Boolean call(AlbumComResponse response) {
                        if (DebugLog.isDebug)
                            DebugLog.debug("AlbumSquareUtil", "response: " + response);
                        return response != null && response.status == 1;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean res) {
                        handleResult(res);
                    }

                    private void handleResult(Boolean res) {
                        // callback runs only after a status-1 response, and a null callback makes
                        // success silent; any other status gives the same failure toast as an
                        // error.
                        if (res) {
                            if (callback != null) {
                                callback.onConfirm();
                            }
                        } else {
                            //提示用户删除失败
                            //显示气泡
                            ToastUtils.showFailure(KGCommonApplication.getContext(), "视频删除失败");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        if (DebugLog.isDebug)
                            DebugLog.debug("AlbumSquareUtil", "throwable: " + throwable);
                        //显示气泡
                        ToastUtils.showFailure(KGCommonApplication.getContext(), "视频删除失败");
                    }
                });
    }


    /**
     * Confirms a delete (isDeleteAction true) or a removal from the list (false); neither reaches
     * the server before the positive button. A null context or entity shows nothing, and a missing
     * user opens login instead of the dialog.
     */
    public static void showDeleteConfirm(final Context context, final AlbumVideoEntity data, String text, boolean isDeleteAction, ActionCallback callback) {
        if (context == null || data == null) {
            return;
        }

        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(context, "其他");
            return;
        }
        final MessageDialog dialog = new MessageDialog(context);
        // The title row appears only for non-empty text; the message and button labels are fixed.
        if (!TextUtils.isEmpty(text)) {
            dialog.setTitleVisible(true);
            dialog.setTitle(text);
        } else {
            dialog.setTitleVisible(false);
        }
        dialog.setMessage("确认删除？");
        dialog.setPositiveHint("删除");
        dialog.setNegativeHint("取消");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIcon(false, R.drawable.b00);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (isDeleteAction) {
                    // deleteVideo repeats the login check and adds network, offline and ownership
                    // checks, so confirming can still end without any request.
                    deleteVideo(context, data, callback);

                } else {
                    dislikeVideo(data.video_id, callback);
                }
                // Dismissed as soon as the request starts, not when it finishes; the outcome
                // arrives later through callback or as a toast.
                dialog.dismiss();

            }


            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        dialog.show();

    }

    /**
     * One timestamp shared by every isDoubleClick caller, so taps on different views within the
     * interval also count as a double click.
     */
    private static long lastClickTime = 0;

    /**
     * 上报 动作行为
     */
    public static Subscription requestArticleAction(String article_id, int action, int timeout) {
        // The upstream is subscribed at once; delay postpones each emitted response by timeout
        // seconds before the logging action sees it, and 0, as shareVideo passes, adds no wait.
        // The returned Subscription lets a caller cancel before delivery, and both outcomes are
        // only logged.
        return AlbumContentApi.reportArticleStatistics(article_id, action)
                .subscribeOn(Schedulers.io())

                .delay(timeout, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<AlbumContentResponse>() {
                    @Override
                    public void call(AlbumContentResponse response) {
                        DebugLog.info("devuser", "ArticleAction: action" + action + ", response = " + response.data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.info("devuser", "ArticleAction: Throwable = " + throwable.toString());
                    }
                });
    }

    /**
     * 跳转到主人相册界面
     */
    public static void toGuestAlbumMineMainFragment(DelegateFragment context, long userid, int isFollowed) {
        // Always opens the album page in guest mode for userid, passing isFollowed on as an int.
        if (DebugLog.isDebug)
            DebugLog.debug("AlbumSquareUtil", "toGuestAlbumMineMainFragment userid = " + userid);
        Bundle bundle = new Bundle();
        bundle.putLong("key_user_id", userid);
        bundle.putBoolean("key_guest", true);
        bundle.putInt("key_is_follow", isFollowed);
        context.startFragment(AlbumMineMainFragment.class, bundle);
    }

    /**
     * 不喜欢视频（从列表中移除）
     */
    private static void dislikeVideo(String videoId, final ActionCallback callback) {
        // A null or empty video id stops before any request; otherwise likeVideo is called with 0,
        // a status-1 response runs callback on the main thread, and any other status or an error
        // shows the same removal-failure toast.
        if (DebugLog.isDebug)
            DebugLog.debug("AlbumSquareUtil", "dislikeVideo videoId:" + videoId);
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        new AlbumContentLike()
                .likeVideo(videoId, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AlbumComResponse>() {
                    @Override
                    public void call(AlbumComResponse response) {
                        handleResponse(response);
                    }

                    private void handleResponse(AlbumComResponse response) {
                        if (response.status == 1) {
                            if (callback != null) {
                                callback.onConfirm();
                            }
                        } else {
                            ToastMaker.makeText(KGCommonApplication.getContext(), "移除失败", 0).show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        if (DebugLog.isDebug)
                            DebugLog.debug("AlbumSquareUtil", "throwable: " + throwable);
                        ToastMaker.makeText(KGCommonApplication.getContext(), "移除失败", 0).show();
                    }
                });
    }

    /**
     * @param isFilterSelf 是否过滤自己
     * @param data         待过滤 list
     * @param likeRef      已过滤 id
     * @param callback     结果回调
     */
    public static <T> void filterVideos(ArrayList<T> data, CopyOnWriteArraySet<String> likeRef, boolean isFilterSelf, ResultCallback<T> callback) {
        // Empty input, or an empty exclusion set without isFilterSelf, returns the input list
        // synchronously. Otherwise the callback receives a new list later.
        if (data == null || data.size() == 0) {
            if (callback != null) {
                callback.onResult(data);
            }
            return;
        }
        if ((likeRef == null || likeRef.size() == 0) && !isFilterSelf) {
            if (callback != null) {
                callback.onResult(data);
            }
            return;
        }
        // Filtering runs on the io scheduler and the new list reaches callback on the main thread;
        // the input list itself is not modified.
        Observable.just(data).subscribeOn(Schedulers.io())
                .map(new Func1<ArrayList<T>, ArrayList<T>>() {
                    @Override
                    public ArrayList<T> call(ArrayList<T> videos) {
                        return filterList(videos);
                    }

                    private ArrayList<T> filterList(ArrayList<T> videos) {
                        long userId = UserPrefs.getValidUserId();
                        ArrayList<T> newVideoList = new ArrayList<>();

                        for (T temp : videos) {
                            // Each element is cast to AlbumVideoEntity, so T must be that type;
                            // anything else throws ClassCastException on the io thread.
                            AlbumVideoEntity tempEntity = (AlbumVideoEntity) temp;
                            // The exclusion set applies only for a signed-in user (id not 0) and
                            // matches on article_id, e.g. with user 0 and likeRef {"a"}, an entry
                            // with article_id "a" is kept.
                            if (userId != 0 && likeRef != null && likeRef.contains(tempEntity.article_id)) {
                                continue;
                            }
                            // With isFilterSelf, an entry is kept only if its userid differs from
                            // the signed-in id; the continue skips the plain add below, so no
                            // entry is added twice.
                            if (isFilterSelf) {
                                // 过滤掉自己的
                                if (!String.valueOf(userId).equals(String.valueOf(tempEntity.userid))) {
                                    newVideoList.add(temp);
                                }
                                continue;
                            }

                            newVideoList.add(temp);
                        }
                        return newVideoList;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<T>>() {
                    @Override
                    public void call(ArrayList<T> filtered) {
                        handleFiltered(filtered);
                    }

                    private void handleFiltered(ArrayList<T> filtered) {
                        if (callback != null) {
                            callback.onResult(filtered);
                        }
                    }
                });

    }

    /**
     * Works like filterVideos without the exclusion set: a null or empty list goes straight back
     * to callback on the calling thread, and anything else is filtered on io and delivered as a
     * new list on the main thread.
     */
    public static <T> void removeOwnVideos(ArrayList<T> data, ResultCallback<T> callback) {
        if (data == null || data.size() == 0) {
            if (callback != null) {
                callback.onResult(data);
            }
            return;
        }

        Observable.just(data).subscribeOn(Schedulers.io())
                .map(new Func1<ArrayList<T>, ArrayList<T>>() {
                    @Override
                    public ArrayList<T> call(ArrayList<T> videos) {
                        return filterOwn(videos);
                    }

                    private ArrayList<T> filterOwn(ArrayList<T> videos) {
                        long userId = UserPrefs.getValidUserId();
                        ArrayList<T> newVideoList = new ArrayList<>();

                        for (T temp : videos) {
                            AlbumVideoEntity tempEntity = (AlbumVideoEntity) temp;
                            // With no signed-in user (id 0), every entry is kept, so the result is
                            // a copy of the input.
                            if (userId != 0) {
                                // 过滤掉自己的
                                if (String.valueOf(userId).equals(String.valueOf(tempEntity.userid))) {
                                    continue;
                                }
                            }
                            newVideoList.add(temp);
                        }
                        return newVideoList;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<T>>() {
                    @Override
                    public void call(ArrayList<T> filtered) {
                        handleFiltered(filtered);
                    }

                    private void handleFiltered(ArrayList<T> filtered) {
                        if (callback != null) {
                            callback.onResult(filtered);
                        }
                    }
                });

    }


    /**
     * 连续点击间隔小于500ms规定为连点
     *
     * @param limitTime 默认500
     */
    public static boolean isDoubleClick(int limitTime) {
        long currentTime = System.currentTimeMillis();
        // Negative limits fall back to 500; with 0, every call returns false.
        limitTime = limitTime < 0 ? 500 : limitTime;
        // A tap counts as a double click only when 0 < elapsed < limitTime, and then lastClickTime
        // is left unchanged, so the window runs from the last accepted tap. E.g. with 500, taps at
        // 1000, 1300 and 1600 ms give false, true and false, the third being measured from 1000.
        if (0 < (currentTime - lastClickTime) && (currentTime - lastClickTime) < limitTime) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }


    /**
     * Lays out a cover crop screen: the image is fitted to the screen width and centred in the
     * area left after the action bar, status bar and 140 dp; a crop frame of screen width minus 36
     * dp, shaped by the draft's cover ratio, is centred too; and the image bounds are enlarged to
     * 1.05 times what the frame needs. The first call with no stored cover ratio fixes it to this
     * image's ratio, so later images keep that shape.
     */
    public static AlbumImageCropConfig computeCropConfig(Context context, AlbumImageEntry entry) {
        float density = context.getResources().getDisplayMetrics().density;
        int bImageWidth = entry.getRawWidth();
        int bImageHeight = entry.getRawHeight();

        float actionBar = context.getResources().getDimension(R.dimen.oh) + DisplayUtil.getStatusBarHeight(context);
        int mImageViewWidth = DisplayUtils.getScreenWidth(context);
        int mImageViewHeight = (int) (DisplayUtils.getScreenHeight(context) - (140 * density + 0.5f) - actionBar);
        // Float division of the raw sizes, e.g. 1000x750 gives 1.333.
        float imageRatio = (float) bImageWidth / bImageHeight;// 图片比例
        // 尚未设置封面比例时，使用当前图片比例
        if (AlbumDraftManager.getInstance().getCoverRatio() == 0.0f) {
            AlbumDraftManager.getInstance().setCoverRatio(imageRatio);
        }
        // Raw pixels are scaled by density and capped at the view width, e.g. 1000 px at density 3
        // gives 3000, capped to 1080 on a 1080 px screen; height then follows the image ratio.
        int width = (int) (bImageWidth * density + 0.5f);
        width = Math.min(mImageViewWidth, width);
        int height = (int) (width / imageRatio);

        int lt = (mImageViewWidth - width) / 2;
        int tp = (mImageViewHeight - height) / 2;
        AlbumImageCropConfig config;
        Rect ree = new Rect();
        Rect b = new Rect();
        Rect r = new Rect();// 高亮的裁剪框
        // Frame width in dp; tHeight is derived from the stored cover ratio, not from this image's
        // ratio.
        int tWidth = DisplayUtil.px2dip(context, DisplayUtil.getScreenWidth(context)) - 36;// 36是一个边距宽度
        int tHeight = (int) (tWidth / AlbumDraftManager.getInstance().getCoverRatio());// 高亮的裁剪框的大小

        ree.set(lt, tp, lt + width, tp + height);
        b.set(ree);

        // f1 is the frame height as a fraction of the fitted image height; for portrait images f2
        // uses widths instead, otherwise it equals f1. Example at density 3 with a 1080 px screen
        // and a square 1000x1000 image: if px2dip gives 360 dp, the frame is 324 dp, or 972 px,
        // against a 1080x1080 image, so f1 = f2 = 0.9.
        float f1 = (float) DisplayUtil.dip2px(context, tHeight) / height;// 裁剪框占图片大小的比例1
        float f2 = (height > width) ? (float) DisplayUtil.dip2px(context, tWidth) / width : f1;// 裁剪框占图片大小的比例2，图片高大于宽时按宽度计算，否则沿用比例1
        int cx = b.centerX();
        int cy = b.centerY();
        // In the example, cw = 0.9 × 1.05 × 1080, truncated to 1020, and ch = 1020, so b becomes a
        // 1020 px square on the same centre.
        int cw = (int) ((f2 * 1.05f) * b.width());// 图片宽度放大1.05
        int ch = (int) (cw / imageRatio);// 图片高度

        b.set(cx - cw / 2, cy - ch / 2, cx + cw / 2, cy + ch / 2);
//      update bitmap rect
        int rWidth = DisplayUtil.dip2px(context, tWidth);// 压缩后的裁剪框的宽度
        int rHeight = DisplayUtil.dip2px(context, tHeight);// 压缩后的裁剪框的高度

        // The frame is clamped to the view, first by width and then by height, keeping the dp
        // ratio; the height check can shrink the width again after the width check.
        if (rWidth > mImageViewWidth) {
            rHeight = tHeight * mImageViewWidth / tWidth;
            rWidth = mImageViewWidth;
        }

        if (rHeight > mImageViewHeight) {
            rWidth = tWidth * mImageViewHeight / tHeight;
            rHeight = mImageViewHeight;
        }

        lt = (mImageViewWidth - rWidth) / 2;
        tp = (mImageViewHeight - rHeight) / 2;

        // r is the frame in view pixels, centred the same way as the image.
        r.set(lt, tp, lt + rWidth, tp + rHeight);
        config = new AlbumImageCropConfig();
        config.setViewWidth(mImageViewWidth);
        config.setViewHeight(mImageViewHeight);
        config.setCropWidth(tWidth);
        config.setCropHeight(tHeight);
        config.setRectLeft(r.left);
        config.setRectTop(r.top);
        // The right and bottom setters receive the frame's width and height, not edge coordinates.
        config.setRectRight(r.width());
        config.setRectBottom(r.height());

        Matrix matrix = new Matrix();
        // s1 is the fitted width over the enlarged width, about 1/(f2 × 1.05); in the example,
        // 1080/1020 ≈ 1.059, applied to both matrix axes.
        float s1 = (float) ree.width() / b.width();
        matrix.postScale(s1, s1);
        config.setScale(s1);
        config.setMatrix(matrix);

        config.setBounds(b);
        return config;
    }

    /**
     * Called on the main thread after a successful delete or dislike response.
     */
    public interface ActionCallback {
        void onConfirm();
    }

    /**
     * Receives the caller's own list when filtering returns early, otherwise a new list on the
     * main thread.
     */
    public interface ResultCallback<T> {
        void onResult(ArrayList<T> arrayList);
    }


    /**
     * Types 0, 1, 3 and any unlisted value, negative ones included, return true; only 2, 4 and 5
     * return false.
     */
    public static boolean isSupportedType(int type) {
        switch (type) {
            case 0:
            case 1:
                return true;
            case 2:
                return false;
            case 3:
                return true;
            case 4:
            case 5:
                return false;
            default:
                return true;
        }
    }


}
