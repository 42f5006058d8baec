/*
 * Prepares a comment for sharing. It packs the comment, its song and its text into a ShareSong,
 * opens the share dialog and sends a share trace event. Comment and reply text go through
 * CommentTextEvents and AtUserTextUtil first. When the comment mentions users, the mention list is
 * turned into JSON on an IO thread and the dialog opens back on the main thread. A separate group
 * of methods keeps one share tip image on disk and downloads it in the background when it is
 * missing.
 */
package com.zaltatro.android.app.player.comment.data;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zaltatro.android.app.common.comment.entity.CommentAtUser;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.helper.CommentTextEvents;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.action.CommentShareDialog;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.useraccount.entity.CommentUserSpecialInfoEntity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CommentShareHelper {
    /**
     * Same as shareCommentWithCallbacks, with no menu listener and no follow manager.
     */
    public static void shareComment(Context context, Initiator initiator, CommentEntity commentEntity, String str, String str2, String str3, int i, String str4, String str5, String str6, String str7) {
        shareCommentWithCallbacks(context, initiator, commentEntity, str, str2, str3, i, str4, str5, str6, str7, null, null);
    }
    /**
     * Judging by the ShareSong fields they fill, str is the song hash, str2 the song file name,
     * str3 the singer name, str4 the remark, str5 the remix id, str6 the comment text and str7 a
     * numeric mix id. Nothing happens when the entity is null or the network check fails.
     */
    public static void shareCommentWithCallbacks(Context context, Initiator initiator, CommentEntity commentEntity, String str, String str2, String str3, int i, String str4, String str5, String str6, String str7, CommentListCallback commentListCallback, CommentFollowManager commentFollowManager) {
        if (commentEntity == null) {
            if (DebugLog.isDebug) {
                DebugLog.warn("log.test", "CommentEntity CANNOT be Null");
            }
            return;
        }
        if (!MusicStoreUtils.checkNetwork(context)) {
            return;
        }
        ShareSong shareSong = new ShareSong();
        shareSong.sourceFlag = -1;
        shareSong.fileName = str2;
        shareSong.hashValue = str;
        // A file name of the form "Artist - Track" fills both fields. A name without " - " becomes
        // the track name, with an empty artist.
        String[] splitSongName = splitSongName(str2);
        if (splitSongName == null) {
            shareSong.artistName = "";
            shareSong.trackName = str2;
        } else {
            shareSong.artistName = splitSongName[0];
            shareSong.trackName = splitSongName[1];
        }
        shareSong.isPlaying = true;
        // Several ShareSong fields carry comment data under unrelated names: albumTitle holds the
        // comment id, singerId the commenter id and pictureUrl the commenter avatar. The trace
        // sent later reads albumTitle back as svar2.
        shareSong.albumTitle = commentEntity.id;
        shareSong.iPlayListVersion = i;
        shareSong.singerName = str3;
        shareSong.remark = str4;
        shareSong.singerId = commentEntity.userId;
        shareSong.pictureUrl = commentEntity.userPic;
        shareSong.remixId = str5;
        shareSong.albumId = "";
        shareSong.remixSource = commentEntity.source;
        CommentUserSpecialInfoEntity specialInfoEntity = commentEntity.getSpecialInfoEntity();
        if (specialInfoEntity != null) {
            shareSong.specialPictureUrl = specialInfoEntity.getPictureUrl();
        }
        shareSong.addByFrom = commentEntity.getFrom();
        shareSong.commentUserInfo = commentEntity.getSpecialInfoEntity();
        shareSong.source = "蝰蛇音效";
        shareSong.commentText = str6;
        // Missing like info counts as zero likes.
        shareSong.likeCount = commentEntity.likeInfo == null ? 0 : commentEntity.likeInfo.count;
        shareSong.commentCount = commentEntity.replyCount;
        // A non-numeric str7 is dropped silently and both fields keep their defaults. A numeric
        // one puts the same value into mixId and trueDuration.
        if (!TextUtils.isEmpty(str7)) {
            try {
                shareSong.mixId = Long.parseLong(str7);
                shareSong.trueDuration = shareSong.mixId;
            } catch (NumberFormatException e) {
            }
        }
        // Only the first image is shared, and its width and height travel in pageIndex and
        // pageSize.
        ArrayList<CommentContentEntity.ImagesBean> cmtImageEntities = commentEntity.getCmtImageEntities();
        if (cmtImageEntities != null && cmtImageEntities.size() > 0) {
            CommentContentEntity.ImagesBean imagesBean = cmtImageEntities.get(0);
            if (imagesBean != null) {
                // mark 2 marks an animated image
                if (imagesBean.getMark() == 2) {
                    shareSong.imgUrlBig = imagesBean.getUrlDynamic();
                } else {
                    shareSong.imgUrlBig = imagesBean.getUrl();
                }
                shareSong.pageIndex = imagesBean.getWidth();
                shareSong.pageSize = imagesBean.getHeight();
            }
        }
        // Built for every comment but used only when the comment is a reply.
        String atUserPrefix = " //@" + commentEntity.replyUserName + ": ";
        CommentTextEvents commentTextEvents = new CommentTextEvents();
        // Expects getContent() to be non-null. The text built from the formatted content becomes
        // the shared body; if the builder yields null, the raw content string is used instead.
        commentTextEvents.setContent(commentEntity.getContent().getContentFormatted());
        commentTextEvents.build();
        CharSequence text = commentTextEvents.getText(true);
        if (text != null) {
            shareSong.author = text.toString();
        } else {
            shareSong.author = commentEntity.getContentStr();
        }
        // Reply data is shared only when both the replied user's name and the reply text are
        // present. The raw reply text is stored first, then replaced by the built text when
        // building gives something non-empty. At-tags in the reply are resolved against this
        // comment's own at-list.
        if (!TextUtils.isEmpty(commentEntity.replyUserName) && !TextUtils.isEmpty(commentEntity.replyContent)) {
            shareSong.remixName = atUserPrefix;
            shareSong.iRemixId = commentEntity.replyContent;
            // The same CommentTextEvents instance is refilled and rebuilt here, so the comment
            // body has to be read from it before this point, as it is above.
            commentTextEvents.setContent(AtUserTextUtil.formatAtTags(commentEntity.replyContent, commentEntity.getContent().getAtlist()));
            commentTextEvents.build();
            CharSequence replyText = commentTextEvents.getText(true);
            if (!TextUtils.isEmpty(replyText)) {
                shareSong.iRemixId = replyText.toString();
            }
        }
        ArrayList<CommentAtUser> atUsers = commentEntity.getAtUsers();
        // With no mentioned users, the dialog opens at once on the calling thread.
        if (atUsers == null || atUsers.size() <= 0) {
            reportShareTrace(context, initiator, shareSong, commentEntity, commentListCallback, commentFollowManager);
            return;
        }
        // the at-user list is serialized off the main thread before the dialog opens
        final WeakReference weakReference = new WeakReference<>(context);
        Observable.just((Object) atUsers).observeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object obj) {
                return new Gson().toJson((ArrayList) obj);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object obj) {
                shareSong.atListJson = (String) obj;
                Context context1 = (Context) weakReference.get();
                if (context1 != null) {
                    CommentShareHelper.reportShareTrace(context1, initiator, shareSong, commentEntity, commentListCallback, commentFollowManager);
                }
            }
        });
    }
    /**
     * Opens the share dialog first, then sends the COMMENT_SHARE trace with the song file name,
     * hash, remark and comment id. The dialog also gets the entity, menu listener and follow
     * manager; the last two are null when called from shareComment.
     */
    private static void reportShareTrace(Context context, Initiator initiator, ShareSong shareSong, CommentEntity commentEntity, CommentListCallback commentListCallback, CommentFollowManager commentFollowManager) {
        CommentShareDialog commentShareDialog = new CommentShareDialog(shareSong);
        commentShareDialog.setComment(commentEntity);
        commentShareDialog.setMenuListener(commentListCallback);
        commentShareDialog.setCommentHelper(commentFollowManager);
        commentShareDialog.share(context, initiator);
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceEvent.COMMENT_SHARE);
        easyTraceTask.setSty("音频");
        easyTraceTask.setSn(shareSong.fileName);
        easyTraceTask.setSh(shareSong.hashValue);
        easyTraceTask.setSvar1(shareSong.remark);
        easyTraceTask.setSvar2(shareSong.albumTitle);
        BackgroundServiceUtil.trace(easyTraceTask);
    }
    /**
     * Splits at the first " - " only and trims both halves, so "A - B - C" gives "A" and "B - C".
     * Returns null for an empty name or one without the separator.
     */
    private static String[] splitSongName(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String[] strArr = new String[2];
        String[] split = str.split(" - ", 2);
        if (split == null || split.length != 2) {
            return null;
        }
        strArr[0] = split[0].trim();
        strArr[1] = split[1].trim();
        return strArr;
    }
    /**
     * Fixed path of the share tip image under the external comment image directory. hasSharePic
     * treats an empty file as absent.
     */
    public static String getSharePicPath() {
        return StoragePaths.resolveExternalPath(StoragePaths.songCommentImageDir) + File.separator + "sharing/comment_share_tip.png";
    }
    public static boolean hasSharePic() {
        File file = new File(getSharePicPath());
        return file.exists() && file.length() > 0;
    }
    /**
     * Does nothing when a non-empty copy already exists. Otherwise it fetches the image through
     * Glide and blocks on get(), so the work must stay on the background executor.
     */
    public static void downloadSharePic() {
        if (!hasSharePic()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Integer.MIN_VALUE for both sizes is Glide's original-size marker, so the
                        // image is fetched at its stored size.
                        File file = Glide.with(KGCommonApplication.getContext())
                                .load("http://imge.example/commendpic/20200305/20200305151750873661.png")
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                .get();
                        // retry once when the first download is missing or empty
                        if (file == null || file.length() == 0) {
                            FileUtils2.delete(file);
                            file = Glide.with(KGCommonApplication.getContext())
                                    .load("http://imge.example/commendpic/20200305/20200305151750873661.png")
                                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                    .get();
                        }
                        // Only a present, non-empty download is copied to the share path. Any
                        // exception is printed, and the old state stays as it was.
                        if (file != null && file.exists() && file.length() > 0) {
                            FileUtils2.copyFile(file.getAbsolutePath(), CommentShareHelper.getSharePicPath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
