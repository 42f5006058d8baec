package com.zaltatro.framework.share.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.netmusic.discovery.DiscoveryNewSongOrderEntity;

import com.zaltatro.android.share.protocol.ShareMissionProtocol;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.share.ShareTextBuilder;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.share.entity.ShareInfo;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;

import java.io.File;
import java.util.HashMap;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Entry points of sharing: a song, a list or a custom content is turned into share text and a link,
 * and handed to the system's share sheet. The share SDKs (WeChat, QQ, Weibo) are not part of the
 * build, so every share goes out through the system intent; the Weibo variant asks the Weibo client
 * first when it is installed.
 */
public class ShareUtils {
    private static final String TAG = "ShareUtils";
    /** The channel that song links carry when they leave through the system share sheet. */
    public static final String CHANNEL_OTHER = "other";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static void share(Context context, Initiator initiator, ShareSong song) {
        shareSong(context, initiator, song, null);
    }

    public static void a(Context context, Initiator initiator, ShareSong song) {
        shareSong(context, initiator, song, null);
    }

    public static void shareSong(Context context, Initiator initiator, ShareSong song) {
        shareSong(context, initiator, song, null);
    }

    /**
     * Shares one song: its own share text when it carries one, else "singer - name" and its page link
     * (its own link when set). The extras are the player page's (short-video ids), which only the
     * in-app panel shows; the system sheet shares the song alone.
     */
    public static void shareSong(Context context, Initiator initiator, ShareSong song, HashMap<String, Object> extras) {
        if (context == null || song == null) {
            return;
        }
        shareTextByIntent(context, buildSongShareText(song));
    }

    /** The text a song is shared with. */
    private static String buildSongShareText(ShareSong song) {
        if (!TextUtils.isEmpty(song.shareText)) {
            return song.shareText;
        }
        String name = song.trackName;
        if (!TextUtils.isEmpty(song.artistName) && !TextUtils.isEmpty(name)) {
            name = song.artistName + " - " + name;
        } else if (TextUtils.isEmpty(name)) {
            name = song.fileName;
        }
        String link = !TextUtils.isEmpty(song.shareLink) ? song.shareLink
                : ShareTextBuilder.buildSongShareUrl(song, CHANNEL_OTHER);
        return TextUtils.isEmpty(name) ? link : name + " " + link;
    }

    /** An album's share list: type "album", the album id in the timestamp (as MusicReporter reads it). */
    public static ShareList shareAlbumShareList(Context context, int albumId, String albumName, String imageUrl,
                                                String thumbUrl, String author, String sourcePath) {
        ShareList list = new ShareList();
        list.setName("album");
        list.setArtist(albumName);
        list.setTimestamp(albumId);
        list.setPath(sourcePath);
        list.setImageUrl(imageUrl);
        list.setThumbUrl(TextUtils.isEmpty(thumbUrl) ? imageUrl : thumbUrl);
        list.setTitle(ShareTextBuilder.buildShareTitle("album", albumName, sourcePath));
        list.setMessage(ShareTextBuilder.buildShareMessage(author, "album", albumName, sourcePath));
        return list;
    }

    /** The same, marked with the caller's label (as a playlist's share list is). */
    public static ShareList shareAlbumShareList(Context context, int albumId, String albumName, String imageUrl,
                                                String thumbUrl, String author, String sourcePath, String label) {
        ShareList list = shareAlbumShareList(context, albumId, albumName, imageUrl, thumbUrl, author, sourcePath);
        list.setLabel(label);
        return list;
    }

    /**
     * A playlist's share list: type "special", with its ids, its owner (id, role, name) and where
     * it was shared from; the label and the flag are the caller's marks, the trace goes with it.
     */
    public static ShareList shareSpecialBillShareList(Context context, int specialId, String globalId, String name,
                                                      String imageUrl, String thumbUrl, long ownerId, int ownerRole,
                                                      String sourcePath, String ownerName, String label, boolean own,
                                                      ExtendTrace trace) {
        ShareList list = new ShareList();
        list.setName("special");
        list.setArtist(name);
        list.setSpecialId(specialId);
        list.setGlobalId(globalId);
        list.setOid(ownerId);
        list.setOrid(ownerRole);
        list.setPath(sourcePath);
        list.setLabel(label);
        list.setImageUrl(imageUrl);
        list.setThumbUrl(TextUtils.isEmpty(thumbUrl) ? imageUrl : thumbUrl);
        list.setTitle(ShareTextBuilder.buildShareTitle("special", name, sourcePath));
        list.setMessage(ShareTextBuilder.buildShareMessage(ownerName, "special", name, sourcePath));
        list.setTrace(trace);
        return list;
    }

    /**
     * A user's cloud playlist's share list: type "myplaylist" for the user's own list, "playlist"
     * for a collected one, with its cloud list id, global id, list type, its owner (id and name) and
     * where it was shared from; the trace goes with it.
     */
    public static ShareList shareTypePlayListShareList(Context context, String name, String imageUrl, String thumbUrl,
                                                       long ownerId, int cloudListId, String globalId, boolean collected,
                                                       String sourcePath, int listType, String ownerName,
                                                       ExtendTrace trace) {
        String type = collected ? "playlist" : "myplaylist";
        ShareList list = new ShareList();
        list.setName(type);
        list.setArtist(name);
        list.setSpecialId(cloudListId);
        list.setGlobalId(globalId);
        list.setListType(listType);
        list.setOid(ownerId);
        list.setPath(sourcePath);
        list.setImageUrl(imageUrl);
        list.setThumbUrl(TextUtils.isEmpty(thumbUrl) ? imageUrl : thumbUrl);
        list.setTitle(ShareTextBuilder.buildShareTitle(type, name, sourcePath));
        list.setMessage(ShareTextBuilder.buildShareMessage(ownerName, type, name, sourcePath));
        list.setTrace(trace);
        return list;
    }

    /** Shares a list (an album, a playlist) through the system's share sheet: its title and its message. */
    public static void shareList(Context context, ShareList list) {
        if (context == null || list == null) {
            return;
        }
        String title = list.getTitle() == null ? "" : list.getTitle();
        String message = list.getMessage();
        shareTextByIntent(context, TextUtils.isEmpty(message) ? title : title + " " + message);
    }

    /**
     * Shares a playlist page's list through the share sheet: its playlist share list (type
     * "special") with its ids, owner and where it was shared from.
     */
    public static void shareSpecialBill(Context context, Initiator initiator, int specialId, String globalId, String name,
                                        String imageUrl, String thumbUrl, long ownerId, int ownerRole, String sourcePath,
                                        String ownerName, String label, ExtendTrace trace) {
        shareList(context, shareSpecialBillShareList(context, specialId, globalId, name, imageUrl, thumbUrl, ownerId,
                ownerRole, sourcePath, ownerName, label, false, trace));
    }

    /** Shares a user's playlist (by its list id and its owner's id), as shareSpecialBill. */
    public static void sharePlayList(Context context, Initiator initiator, String name, String imageUrl, String thumbUrl,
                                     long ownerId, int listId, String sourcePath) {
        shareList(context, shareSpecialBillShareList(context, listId, null, name, imageUrl, thumbUrl, ownerId, 0,
                sourcePath, null, null, false, null));
    }

    /**
     * Shares what a web page asks to share: its json names the "title", the "content" and the link
     * ("url"); the title given beside it stands in for a missing one. The other arguments are the
     * in-app panel's (its fragment, image and callbacks), which the share sheet doesn't take.
     */
    public static void shareFromWeb(Activity activity, Object fragment, Context context, Initiator initiator,
                                    String json, String title, Object image, Object callback, Object extras) {
        Context target = activity != null ? activity : context;
        if (target == null || TextUtils.isEmpty(json)) {
            return;
        }
        try {
            org.json.JSONObject data = new org.json.JSONObject(json);
            String shareTitle = data.optString("title", title);
            String content = data.optString("content", shareTitle);
            shareCustom(target, shareTitle, content, null, data.optString("url", ""));
        } catch (org.json.JSONException e) {
            DebugLog.printThrowable(e);
        }
    }

    /**
     * Shares a chart: its name (with the issue shown, when it has one) and the first entries given,
     * with the chart's link when the caller has one. The chart id, type and issue date name the chart
     * for the in-app panel, which the share sheet doesn't take.
     */
    public static void shareRankList(Context context, Initiator initiator, String rankId, String rankType, String date,
                                     String rankName, String imageUrl, String url, String issueName,
                                     String... entries) {
        String title = TextUtils.isEmpty(issueName) ? rankName : rankName + " " + issueName;
        StringBuilder content = new StringBuilder(title == null ? "" : title);
        for (String entry : entries) {
            if (!TextUtils.isEmpty(entry)) {
                content.append(content.length() > 0 ? " " : "").append(entry);
            }
        }
        shareCustom(context, title, content.toString(), null, url);
    }

    /** Shares a singer's page: "歌手：" and the singer's name, with the page link when there is one. */
    public static void shareSinger(Context context, Initiator initiator, String singerId, String singerName,
                                   String url, String imageUrl) {
        if (TextUtils.isEmpty(singerName)) {
            return;
        }
        shareCustom(context, singerName, "歌手：" + singerName, null, url);
    }

    /** Shares an item of a singer (a ringtone, a song): its name and its singer, with its link. */
    public static void shareSinger(Context context, String name, String singerName, String imageUrl, String url,
                                   String message) {
        String text = TextUtils.isEmpty(singerName) ? name : singerName + " - " + name;
        if (!TextUtils.isEmpty(message)) {
            text = text + " " + message;
        }
        shareCustom(context, name, text, null, url);
    }

    public static boolean isShareSpecial(String type) {
        return "special".equals(type);
    }

    /** "myplaylist" is the user's own list, "playlist" anyone else's. */
    public static boolean isSharePlaylist(String type) {
        return "myplaylist".equals(type) || "playlist".equals(type);
    }

    public static ShareCustomContent createCustomContent(String title, String content, String imageUrl, String url) {
        ShareCustomContent custom = new ShareCustomContent();
        custom.setTitle(title);
        custom.setContent(content);
        custom.setImageUrl(imageUrl);
        custom.setUrl(url);
        return custom;
    }

    public static void shareCustom(Context context, String title, String content, String imagePath, String url) {
        shareCustom(context, title, content, imagePath, url, false);
    }

    /**
     * Shares a text with a link, and the image file when the path names one. toWeibo hands it to the
     * Weibo client when that is installed, else to the share sheet.
     */
    public static void shareCustom(Context context, String title, String content, String imagePath, String url,
                                   boolean toWeibo) {
        if (context == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{content, url}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        File image = TextUtils.isEmpty(imagePath) ? null : new File(imagePath);
        if (image != null && image.isFile()) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, KGPermission.getFileUri(context, image));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        if (!TextUtils.isEmpty(title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (toWeibo && ShareTextBuilder.isWeiboAvailable(context instanceof Activity ? (Activity) context : null)) {
            send.setPackage(WEIBO_PACKAGE);
            start(context, send);
        } else {
            start(context, Intent.createChooser(send, title));
        }
    }

    /**
     * Shares a short-video (CC) work: its title, text and link go to the system share sheet. The
     * extras describe the work for the share statistics; the listener hears the start, or the
     * failure when there is nothing to share.
     */
    public static void shareCCContent(Context context, Initiator initiator, ShareCustomContent content,
                                      HashMap<String, Object> extras, boolean toWeibo,
                                      com.zaltatro.common.share.callback.ShareListener listener, int shareType,
                                      String sheetTitle) {
        if (context == null || content == null) {
            if (listener != null) {
                listener.onShareFailure();
            }
            return;
        }
        String link = TextUtils.isEmpty(content.getTargetUrl()) ? content.getLink() : content.getTargetUrl();
        shareCustom(context, content.getTitle(), content.getContent(), content.getImagePath(), link, toWeibo);
        if (listener != null) {
            listener.onShareStart();
        }
    }

    /**
     * Shares a game page. The QQ and Weibo contents are what those panels would show; the system
     * sheet offers one text to every target, so the default content goes out (its title, text and
     * link), and the Weibo text only stands in when there is no default.
     */
    public static void shareGame(Context context, Initiator initiator, ShareCustomContent defaultContent,
                                 ShareCustomContent qqContent, ShareCustomContent weiboContent) {
        ShareCustomContent content = defaultContent != null ? defaultContent
                : weiboContent != null ? weiboContent : qqContent;
        if (context == null || content == null) {
            return;
        }
        shareCustom(context, content.getTitle(), content.getContent(), null, content.getLink());
    }

    /** The older game share, whose three contents share one title, image and link. */
    public static void shareGameOld(Context context, Initiator initiator, ShareCustomContent defaultContent,
                                    ShareCustomContent qqContent, ShareCustomContent weiboContent) {
        shareGame(context, initiator, defaultContent, qqContent, weiboContent);
    }

    /**
     * Shares an MV from a page that shows it in the normal (not full-screen) layout: its title
     * ("singer - song") and its share link, through the system share sheet.
     */
    public static void shareMVIsDefaultScreen(Fragment fragment, MV mv) {
        if (fragment == null || mv == null) {
            return;
        }
        shareTextByIntent(fragment.getActivity(), buildMvShareText(mv));
    }

    /**
     * Shares an MV from its full-screen player. anchor is the button the in-app panel opens at,
     * which the system share sheet doesn't take; the MV goes as from the normal layout.
     */
    public static void shareMVIsFullScreen(Fragment fragment, MV mv, View anchor) {
        shareMVIsDefaultScreen(fragment, mv);
    }

    /** The text an MV is shared with: its title and its share link, whichever it has. */
    private static String buildMvShareText(MV mv) {
        String title = mv.getMvTitle();
        String link = mv.getShareUrl();
        if (TextUtils.isEmpty(link)) {
            return title == null ? "" : title;
        }
        return TextUtils.isEmpty(title) ? link : title + " " + link;
    }

    public static void shareTextByIntent(Context context, String text) {
        if (context == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(send, null));
    }

    /**
     * Shares the lyric picture that the lyric share page saved at imagePath, titled with the song's
     * file name ("singer - name"). The song's hash, album audio id and duration, the picture's size,
     * the lyric flags, the line count and the font and poster names describe the share for the
     * share statistics; the system sheet takes the picture alone.
     */
    public static void shareLyricImage(Activity activity, Object fragment, String imagePath, String fileName,
                                       String hash, String albumAudioId, long duration, int[] size,
                                       boolean isImage, boolean shareLrc, int lyricCount, String fontName,
                                       String posterName) {
        if (activity == null || TextUtils.isEmpty(imagePath)) {
            return;
        }
        shareContentByIntent(activity, fileName, new File(imagePath));
    }

    /**
     * Draws the view as it stands on screen into a JPEG at path: the picture of the page that a
     * share call then hands on (see shareDiscoveryNewSongOrder). A view not laid out yet draws nothing.
     */
    public static void sharePlayPage(Context context, View view, String path) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0 || TextUtils.isEmpty(path)) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        BitmapUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
        bitmap.recycle();
    }

    /**
     * Shares a screenshot of the web page that asks for it: the page's view (screenView) is drawn
     * into a JPEG in the app's cache and the share sheet takes it, titled with the json's "title"
     * or else the page's title. The listener hears whether the picture could be shared. The web
     * callback and event are the in-app panel's, which the share sheet doesn't take.
     */
    public static void shareScreenshot(Activity activity, Object webCallback, Context context, Initiator initiator,
                                       String shareData, String title, Object webEvent, View screenView,
                                       com.zaltatro.common.webevent.ShareScreenshotListener listener) {
        Context target = activity != null ? activity : context;
        boolean shared = false;
        if (target != null && screenView != null) {
            String shareTitle = title;
            if (!TextUtils.isEmpty(shareData)) {
                try {
                    shareTitle = new org.json.JSONObject(shareData).optString("title", title);
                } catch (org.json.JSONException e) {
                    DebugLog.printThrowable(e);
                }
            }
            File image = new File(target.getCacheDir(), "web_screenshot.jpg");
            image.delete();
            sharePlayPage(target, screenView, image.getAbsolutePath());
            if (image.isFile()) {
                shareContentByIntent(target, shareTitle, image);
                shared = true;
            }
        }
        if (listener != null) {
            listener.onShareResult(shared);
        }
    }

    /** Shares the card of a new song order that the share page saved at imagePath, titled with the order's title. */
    public static void shareDiscoveryNewSongOrder(Context context, Initiator initiator, DiscoveryNewSongOrderEntity order,
                                                  String imagePath, String sourcePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        shareContentByIntent(context, order == null ? null : order.title, new File(imagePath));
    }

    /** Shares an image file with its title. */
    public static void shareContentByIntent(Context context, String title, File image) {
        if (context == null || image == null || !image.isFile()) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, KGPermission.getFileUri(context, image));
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, Intent.createChooser(send, title));
    }

    /** Tells the server that the user shared today, for the daily share mission. */
    public static void signShareMission() {
        new ShareMissionProtocol().requestSign().subscribeOn(Schedulers.io()).subscribe(
                new Action1<ShareMissionProtocol.CommonResult>() {
                    @Override
                    public void call(ShareMissionProtocol.CommonResult result) {
                        if (result == null || result.status != 1) {
                            DebugLog.e(TAG, "share mission not signed: " + (result == null ? "no answer" : result.error));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        DebugLog.e(TAG, e);
                    }
                });
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.e(TAG, e);
        }
    }

    /**
     * A song that cannot be heard through a link (taken down, deleted, or without a hash) is
     * shared as its web page: it is marked hidden.
     */
    public static void checkSongShareToWebPage(ShareSong song) {
        if (song != null && (song.isOffline || song.isDeleted || TextUtils.isEmpty(song.hashValue))) {
            song.isHidden = true;
        }
    }

    /**
     * The title and text a song is shared with: its name and singer, or with useCustomText the
     * song's own share title and text where it has them. The extra link parameters name the
     * song's mix id.
     */
    public static ShareInfo getShareEntity(ShareSong song, boolean useCustomText) {
        ShareInfo info = new ShareInfo();
        info.title = !TextUtils.isEmpty(song.trackName) ? song.trackName : song.fileName;
        info.description = song.artistName;
        if (useCustomText) {
            if (!TextUtils.isEmpty(song.shareTitle)) {
                info.title = song.shareTitle;
            }
            if (!TextUtils.isEmpty(song.shareText)) {
                info.description = song.shareText;
            }
        }
        info.url = song.shareUrl;
        info.fileSize = song.fileSize;
        info.extraUrl = song.mixId > 0 ? "&mixsongid=" + song.mixId : "";
        info.isValid = !TextUtils.isEmpty(song.hashValue);
        return info;
    }

    /**
     * As {@link #getShareEntity(ShareSong, boolean)}; to a timeline (WeChat moments), where only
     * the title shows, the title names the singer too.
     */
    public static ShareInfo getShareEntity(ShareSong song, boolean useCustomText, boolean timeline) {
        ShareInfo info = getShareEntity(song, useCustomText);
        if (timeline && !TextUtils.isEmpty(info.description) && !TextUtils.equals(info.title, info.description)) {
            info.title = info.title + " - " + info.description;
        }
        return info;
    }

    /**
     * Shares a chart's issue (as shareRankList): its id, type, issue id, name, cover, link and the
     * issue's text. The ids of its first song (sing, album, album audio) name it for the in-app
     * panel, which the share sheet doesn't take.
     */
    public static void share(Context context, Initiator initiator, String rankId, String rankType, String timeId,
                             String rankName, String imageUrl, String url, String description,
                             String firstSingId, String firstAlbumId, String firstAlbumAudioId) {
        shareRankList(context, initiator, rankId, rankType, timeId, rankName, imageUrl, url, description);
    }

    /**
     * A user's playlist's share list (type "special"), its owner named by id, avatar and name; the
     * share sheet shows no avatar, so the owner's role is left at 0.
     */
    public static ShareList shareSpecialBillShareList(Context context, int specialId, String globalId, String name,
                                                      String imageUrl, String thumbUrl, long ownerId, String ownerAvatar,
                                                      String sourcePath, String ownerName, String label, boolean own,
                                                      ExtendTrace trace) {
        return shareSpecialBillShareList(context, specialId, globalId, name, imageUrl, thumbUrl, ownerId, 0,
                sourcePath, ownerName, label, own, trace);
    }
}
