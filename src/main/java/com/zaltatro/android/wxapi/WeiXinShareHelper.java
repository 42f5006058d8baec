/*
 * Builds WeChat share messages and sends them through a WeChatShareHelper created in the
 * constructor. The messages cover songs, MVs, singers, ranks, playlists and albums, countersign
 * queues, pictures, text, web pages and mini programs. Most public entry points run in the same
 * order: check that WeChat is installed, then for moments (the timeline or group flag) check that
 * its supported API level reaches a minimum. A private builder then shortens the link and sets the
 * title, description and thumbnail. The message is sent, and the ShareParams success flag, KPI
 * reports and trace reports are updated. Builders record in fields whether a default cover
 * replaced the real one, and the caller reads that field right after through trackShareStart, so a
 * build and its tracking must run in that order on the same instance. Song shares can also fill
 * the lyricText field through attachLyric and downloadLyric, and buildMediaObject reads it
 * afterwards.
 */
package com.zaltatro.android.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.QueryMap;
import c.t;

import com.google.gson.JsonObject;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentConfigEntity;
import com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.remixflutter.RemixStatEvent;
import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.common.widget.ImageDownloader;
import com.zaltatro.android.mymusic.localmusic.match.LocalMusicMatcher;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.CountersignManager;
import com.zaltatro.android.share.countersign.entity.CountersignRequest;
import com.zaltatro.android.share.countersign.entity.CountersignResult;
import com.zaltatro.android.share.countersign.utils.CounterSignUtils;
import com.zaltatro.android.share.countersign.util.CountersignShareTask;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.share.ShareContent;
import com.zaltatro.common.share.ShareTextBuilder;
import com.zaltatro.common.share.ShareTextHelper;
import com.zaltatro.common.share.ShareVipTextBuilder;
import com.zaltatro.common.share.callback.ShareFinishListener;
import com.zaltatro.common.share.model.LyricsBean;
import com.zaltatro.common.share.model.WeChatShareHelper;
import com.zaltatro.common.sharev2.model.ShareParams;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.avatar.entity.AvatarAlbumEntity;
import com.zaltatro.framework.avatar.helper.AvatarDirHelper;
import com.zaltatro.framework.avatar.resolver.AvatarIdResolver;
import com.zaltatro.framework.common.utils.AlbumImageLoader;
import com.zaltatro.framework.database.AlbumEntityDao;
import com.zaltatro.framework.database.song.SongDbHelper;
import com.zaltatro.framework.lyric.search.LyricCandidate;
import com.zaltatro.framework.lyric.search.LyricSearcher;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.share.common.FileNameResolver;
import com.zaltatro.framework.share.common.ShareThumbnailUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.common.ShortUrlFactory;
import com.zaltatro.framework.share.entity.ShareInfo;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.entity.WxShareHelper;
import com.zaltatro.framework.share.link.ShareLinkBuilder;
import com.zaltatro.framework.share.link.ShareSender;
import com.zaltatro.framework.share.link.ShareUrlBuilder;
import com.zaltatro.framework.statistics.kpi.KpiReportTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiShareEntity;
import com.zaltatro.framework.statistics.tracker.StatisticsListener;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import rx.schedulers.Schedulers;

/**
 * 微信分享相关功能
 */
public class WeiXinShareHelper extends ShareContent {
    /**
     * Set true only by buildWebpageMessage, when the picture named by img cannot be loaded and the
     * app logo is used as the thumbnail instead. Nothing shown here resets it to false.
     */
    private boolean webpageCoverFallback = false;
    /**
     * The constructor's context. It supplies resources, strings and toasts, and it is used to
     * build file URIs and grant URI read permission. shareSong also uses it as the Activity when
     * the host passed in is not one.
     */
    private Context context;
    /**
     * The single SDK wrapper for this helper. Every install check, supported API level query,
     * sendMessage, shareText and sendResponse goes through it.
     */
    private WeChatShareHelper wxApi = null;
    /**
     * Optional tracker set by setStatTracker. reportSongCannotShare, trackShareStart and
     * reportOtherShareFailure each check it for null, so shares still run when none was set.
     */
    private StatisticsListener statTracker;
    /**
     * Written by buildPlaylistMessage and buildCountersignMessage during a build.
     * shareAlbumOrPlaylist and shareCountersign read it immediately afterwards to tell the tracker
     * whether a default picture was used.
     */
    private boolean playlistCoverFallback;
    /**
     * Written by buildMvMessage (reset to false, then set true on any default-thumbnail path) and
     * read by shareMv right after the build.
     */
    private boolean mvCoverFallback;
    /**
     * Shared between downloadLyric's success callback, which writes decoded lyric text here, and
     * buildMediaObject, which clears it before calling attachLyric and reads it afterwards.
     */
    private String lyricText = "";
    /**
     * Written by buildMusicMessage: reset to false, set true only in its catch branch. Read by
     * shareRank when it starts tracking.
     */
    private boolean rankCoverFallback = false;
    /**
     * Written by buildSingerMessage: reset to false, set true only in its catch branch. Read by
     * shareSinger when it starts tracking.
     */
    private boolean singerCoverFallback = false;

    /**
     * Every instance gets its own WeChatShareHelper, built with a fixed key string; all share
     * methods below depend on it.
     */
    public WeiXinShareHelper(Context context) {
        this.context = context;
        this.wxApi = new WeChatShareHelper("KUGOU");
    }

    /**
     * Writes the groupShare field inherited from ShareContent and returns this, so it can be
     * chained with setShowResult and setEnabled.
     */
    public WeiXinShareHelper setGroupShare(boolean groupShare) {
        this.groupShare = groupShare;
        return this;
    }

    public boolean isWxInstalled() {
        return this.wxApi.isWxInstalled();
    }

    /**
     * 支持分享给好友
     */
    public boolean isFriendShareSupported() {
        // WeChat must be installed and report a supported API level at or above 0x21020001. The
        // same constant gates every moments share below, so a device under that level can still
        // share to a friend but not to moments.
        if (isWxInstalled() && wxApi.getSupportApi() >= 0x21020001) {
            return true;
        }
        return false;
    }

    /**
     * Shares a song card, using songUrl as the music data URL when it is non-empty and a signed
     * play URL otherwise. Toasts are posted with runOnUiThread, so the method can run off the UI
     * thread while buildSongShareContent waits on the share service and decodes bitmaps.
     */
    public void shareSongWithUrl(ShareParams shareParams, Activity activity, boolean isGroup, final ShareSong song, String songUrl) {
        // Cleared first so that every early return below leaves success false; it becomes true
        // only after the message has been handed to wxApi.
        shareParams.success = false;
        if (!wxApi.isWxInstalled()) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin not founded");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            reportOtherShareFailure();
            return;
        }
        // For moments, an API level under the minimum fails the same way as a missing install:
        // same toast, reported as "other".
        if (isGroup && wxApi.getSupportApi() < 0x21020001) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin friend not suppored");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            reportOtherShareFailure();
            return;
        }

        // A song without a hash is looked up in SongDbHelper by audioId. If the lookup is also
        // empty, the song counts as local-only and is refused. Otherwise the hash is written back
        // into the song, so that the builder, the KPI report and the signed URL all use it.
        if (TextUtils.isEmpty(song.hashValue)) {
            //没有hash 先去查询hash
            String hashValue = SongDbHelper.getHash(context, song.audioId);
            if (TextUtils.isEmpty(hashValue)) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.show(context, "不能分享本地歌曲");
                    }
                });
                reportSongCannotShare();
                return;
            }
            song.hashValue = hashValue;
        }

        // The builder returns code 0 with a message, or a nonzero code without one. Code 2 means
        // the service refused the song; any other nonzero code is handled by the branch below.
        ShareResult result = buildSongShareContent(song, songUrl, isGroup);
        if (result.getCode() == 2) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, com.zaltatro.common.R.string.share_song_cannot_share);
                }
            });
            reportSongCannotShare();
            return;
        }

        // Codes 1 and 3, and any other nonzero code, are shown to the user as a network failure
        // and reported as "other".
        if (result.getCode() != 0) {
            final boolean isCode1 = result.getCode() == 1;
            final boolean isCode3 = result.getCode() == 3;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, "未找到可用的网络连接");
                    if (DebugLog.isDebug)
                        DebugLog.warn("share_tip", "网络问题请稍后再试3" + isCode1 + isCode3);
                }
            });
            reportOtherShareFailure();
            return;
        }

        // defaultThumb is true when the builder used a bundled picture instead of the song's
        // cover, and it is passed to the tracker as the fallback-cover flag.
        trackShareStart(result.defaultThumb);

        // The "webpage" channel matches the builder's choice of a WXWebpageObject for a playing
        // song with a singerId; all other songs go out with a null channel.
        if (song.isPlaying && !TextUtils.isEmpty(song.singerId)) {
            wxApi.sendMessage("webpage", isGroup, result.getMessage());
        } else {
            wxApi.sendMessage(null, isGroup, result.getMessage());
        }

        shareParams.success = true;

        //分享成功后的处理
        recordSongShare(isGroup, song);
    }

    /**
     * Takes the same gates as shareSongWithUrl, but builds with buildSongMessage, whose link comes
     * from ShortUrlFactory. The only tracker report here is the one for a missing hash, on the
     * local-only path.
     */
    public void shareSongDirect(ShareParams shareParams, Activity activity, boolean isGroup, ShareSong song) {
        shareParams.success = false;
        if (!wxApi.isWxInstalled()) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin not founded");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            return;
        }
        if (isGroup && wxApi.getSupportApi() < 0x21020001) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin friend not suppored");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            return;
        }

        if (TextUtils.isEmpty(song.hashValue)) {
            //没有hash 先去查询hash
            String hashValue = SongDbHelper.getHash(context, song.audioId);
            if (TextUtils.isEmpty(hashValue)) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.show(context, "不能分享本地歌曲");
                    }
                });
                reportSongCannotShare();
                return;
            }
            song.hashValue = hashValue;
        }

        ShareResult result = buildSongMessage(song, isGroup);
        if (result.getCode() == 2) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, com.zaltatro.common.R.string.share_song_cannot_share);
                }
            });
            return;
        }

        // Every nonzero code other than 2 gets the same toast; isCode1 and isCode3 only feed the
        // debug log line.
        if (result.getCode() != 0) {
            final boolean isCode1 = result.getCode() == 1;
            final boolean isCode3 = result.getCode() == 3;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, "网络问题请稍后再试");
                    if (DebugLog.isDebug)
                        DebugLog.warn("share_tip", "网络问题请稍后再试3" + isCode1 + isCode3);
                }
            });
            return;
        }
        wxApi.sendMessage(null, isGroup, result.getMessage());
        shareParams.success = true;

    }

    /**
     * Only the install check applies, with no moments API level check. The same text becomes both
     * the text object's content and the message description.
     */
    public void shareText(ShareParams shareParams, Activity activity, String text, boolean isGroup) {
        shareParams.success = false;
        if (!wxApi.isWxInstalled()) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin not founded");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            reportOtherShareFailure();
            return;
        }
        WXTextObject object = new WXTextObject();
        object.text = text;

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = object;
        message.description = text;

        wxApi.shareText(isGroup, message);

        shareParams.success = true;
    }


    /**
     * Skips the moments API level check, starts a CountersignShareTask for the song, and marks
     * success and records the share immediately after execute(), without waiting for the task's
     * outcome.
     */
    public void shareSongViaDialog(ShareParams shareParams, Activity activity, final boolean isGroup, final ShareSong song) {
        shareParams.success = false;
        if (!wxApi.isWxInstalled()) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin not founded");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            reportOtherShareFailure();
            return;
        }

        if (TextUtils.isEmpty(song.hashValue)) {
            //没有hash 先去查询hash
            String hashValue = SongDbHelper.getHash(context, song.audioId);
            if (TextUtils.isEmpty(hashValue)) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.show(context, "不能分享本地歌曲");
                    }
                });
                reportSongCannotShare();
                return;
            }
            song.hashValue = hashValue;
        }

        new CountersignShareTask(song, activity).execute();
        trackShareStart(false);
        shareParams.success = true;

        //分享成功后的处理
        recordSongShare(isGroup, song);
    }

    /**
     * KPI type 1 is used for songs. The KPI target is 1 for moments and 2 for a friend, while the
     * trace event uses the opposite labels, "2" for moments and "1" for a friend. Trace info is
     * attached only when hasExtendTrace is set and the trace object exists.
     */
    private void recordSongShare(boolean isGroup, ShareSong song) {
        KpiShareEntity entity = new KpiShareEntity();
        entity.setHash(song.hashValue);
        entity.setType(1);
        entity.setTarget(isGroup ? 1 : 2);
        entity.setName(song.fileName);
        if (song.hasExtendTrace && song.getExtendTrace() != null) {
            entity.setTraceInfo(song.getExtendTrace().getContent());
        }
        StatisticsManager.report(new KpiReportTask(context, entity));
        TraceReporter.reportType(RemixStatEvent.SONG_SHARE_SUCCESS, isGroup ? "2" : "1");
    }

    private void reportSongCannotShare() {
        if (statTracker != null) {
            statTracker.reportFailure("songcan_not");
        }
    }

    /**
     * Begin, set the fallback flag, then end, as one tracker record per share. It is only called
     * on paths that go on to send.
     */
    private void trackShareStart(boolean isFallback) {
        if (statTracker != null) {
            statTracker.begin();
            statTracker.setFallbackCover(isFallback);
            statTracker.end();
        }
    }

    private void reportOtherShareFailure() {
        if (statTracker != null) {
            statTracker.reportFailure("other");
        }
    }

    /**
     * The shared sending path for image and mini-program shares. It runs the install check, and
     * for moments the API level check, tracks with fallback false, then sends with a null channel.
     * It does not touch any ShareParams.
     */
    public void sendMessage(Activity activity, boolean timeline, WXMediaMessage message) {
        if (!wxApi.isWxInstalled()) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin not founded");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            reportOtherShareFailure();
            return;
        }

        if (timeline && wxApi.getSupportApi() < 0x21020001) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin friend not suppored");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            reportOtherShareFailure();
            return;
        }

        trackShareStart(false);
        wxApi.sendMessage(null, timeline, message);
    }

    public void shareImage(String imagePath, Activity activity, int[] thumdailSize, boolean timeline) {
        shareImageWithTitle(imagePath, activity, "", thumdailSize, timeline);
    }

    /**
     * Sends the picture file at imagePath as an image object with a thumbnail built from the same
     * file.
     */
    public void shareImageWithSize(String imagePath, Activity activity, String title, int[] thumdailSize, int maxSize, boolean timeline) {
        WXImageObject object = new WXImageObject();

        // From Android 11 (SDK 30) onward, when the WeChat level is at least 0x27000D00, a content
        // URI with a read grant is used instead of the raw path. The raw path is still used if no
        // context is set or grantFileUri returns null or empty.
        if(wxApi.getSupportApi()>=0x27000D00&&Build.VERSION.SDK_INT>=30){
            if(context!=null) {
                String uri = grantFileUri(context, imagePath);
                if (!TextUtils.isEmpty(uri)) {
                    object.setImagePath(uri);
                } else {
                    object.setImagePath(imagePath);
                }
            } else {
                object.setImagePath(imagePath);
            }
        } else {
            object.setImagePath(imagePath);
        }

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = object;

        // If the file cannot be decoded, the message goes out without thumbData. The original
        // bitmap is recycled only when BitmapUtils.scale returned a different one; recycling the
        // returned bitmap itself would break the thumbnail encoding.
        Bitmap coverLocal = BitmapFactory.decodeFile(imagePath);
        Bitmap result;
        if (coverLocal != null) {
            result = BitmapUtils.scale(coverLocal, maxSize);
            if (result != coverLocal) {
                coverLocal.recycle();
            }
            byte[] thumb = ShareThumbnailUtil.toThumbData(result, true);
            message.thumbData = thumb;
        }

        if (DebugLog.isLoggable()) {
            DebugLog.info("WeiXinEntryActivity", "shareImage-->,path=" + imagePath + "\ttimeLine=" + timeline);
        }
        sendMessage(activity, timeline, message);
    }

    /**
     * Returns a content URI string for the file, or null when the file is missing or any step
     * throws. The caller treats null as "use the plain path".
     */
    private String grantFileUri(Context context, String scImagePath) {
        File file = FileUtils2.getFile(scImagePath);
        if (file != null && file.exists()) {
            try {
                Uri uri = KGPermission.getFileUri(this.context, file);
                // Grants read access on the URI to the WeChat package, so that WeChat can open the
                // file.
                context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                return uri.toString();
            } catch (Exception e) {
                DebugLog.error(e);
                return null;
            }
        } else {
            return null;
        }
    }

    public void shareImageWithTitle(String imagePath, Activity activity, String title, int[] thumdailSize, boolean timeline) {
        // Passes a fixed maxSize of 0x0f (15) on to BitmapUtils.scale.
        shareImageWithSize(imagePath, activity, title, thumdailSize, 0x0f, timeline);
    }

    /**
     * Builds the signed play URL used as the music data link. The base comes from ConfigManager,
     * followed by query parameters and a trailing sign.
     */
    private String buildSongUrl(ShareSong song, boolean timeline) {
        Md5Utils md5 = new Md5Utils();

        StringBuilder sb = new StringBuilder();
        sb.append(ConfigManager.getInstance().getValue(AppConstants.SONG_PLAY_URL_KEY));

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("cmd", "101");
        params.put("hash", song.hashValue);
        params.put("ext", "m4a");
        // The key parameter is the MD5 of the hash followed by "mobileservice"; for example, hash
        // "ABC" gives md5("ABCmobileservice").
        String key = song.hashValue + "mobileservice";
        params.put("key", md5.md5(key));
        params.put("apiver", 2);

        params.put("version", DisplayUtils.getVersionName(context));
        params.put("plat", DisplayUtils.getPlatform(context));

        params.put("album_audio_id", song.mixId);
        params.put("album_id", TextUtils.isEmpty(song.albumId) ? "0" : song.albumId);
        params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        params.put("uuid", PreferenceManager2.getInstance().getUuid());

        params.put("user_id", UserPrefs.getValidUserId());
        params.put("share_chl", timeline ? "wechat_group" : "wechat");
        // The timestamp is in whole seconds; for example, 1234567 ms becomes 1234.
        long t = System.currentTimeMillis() / 1000;

        params.put("_t", t);
        // The sign is computed over the complete parameter table before the query string is
        // written, and it is appended after the loop, so it never signs itself.
        String sign = NetworkUtils.hashSortedParams("mobileservice", params, null);

        // Hashtable iteration order does not follow insertion order, so parameter order varies;
        // the signing helper's name suggests it sorts. The first entry gets "?" and later ones
        // "&", as in base?cmd=101&hash=AB&…&sign=XY. Values are appended with String.valueOf and
        // are not URL-encoded.
        boolean isFirst = true;
        Set<Map.Entry<String, Object>> entrys = params.entrySet();
        for (Map.Entry<String, Object> entry : entrys) {
            if (isFirst) {
                sb.append("?");
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
                isFirst = false;
            } else {
                sb.append("&");
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
            }
        }

        sb.append("&");
        sb.append("sign");
        sb.append("=");
        sb.append(sign);

        return sb.toString();
    }

    /**
     * Builds the song card and answers a request carried in bundle through sendResponse. The KPI
     * report is made only for code 0, and it always uses target 2. The code is returned so the
     * caller can act on failures.
     */
    public int shareSongToBundle(Bundle bundle, ShareSong song, String shortUrl, boolean timeline) {
        ShareResult result = buildSongShareContent(song, shortUrl, timeline);
        if (result.getCode() == 0) {
            wxApi.sendResponse(bundle, timeline, result.getMessage());
            KpiShareEntity entity = new KpiShareEntity();
            entity.setHash(song.hashValue);
            entity.setType(1);
            entity.setTarget(2);
            entity.setName(song.fileName);
            StatisticsManager.report(new KpiReportTask(context, entity));
        }
        return result.getCode();
    }

    /**
     * Asks ShareSender to shorten the song's long share URL and stores its share text in both
     * places, whatever the outcome.
     */
    public String getShareShortUrl(ShareSong song, boolean timeline) {
        String longUrl = ShareTextBuilder.buildSongShareUrl(song, timeline ? "wechat_group" : "wechat");
        ShareSender sender = new ShareSender();
        ShareSender.ShareSendResult shareResult = sender.send(longUrl, song.hashValue, CurrentUserIdProvider.getUserId());
        setShareText(shareResult.shareText);
        ShareTextHelper.setPendingText(shareResult.shareText);

        // Code 0 returns the short link, a positive code returns "", and a negative code returns
        // null. Callers can therefore tell a refusal (empty) from a failure (null).
        if (shareResult.code == 0) {
            return shareResult.shortUrl;
        } else if (shareResult.code > 0) {
            return "";
        }
        return null;
    }
    
    /**
     * Builds the song card used by shareSongWithUrl and shareSongToBundle. It resolves a short
     * link (with a local-file rematch on code 2), chooses a webpage, music or music-video object,
     * then sets the text and thumbnail. On a nonzero code it returns before any message is built.
     */
    private ShareResult buildSongShareContent(final ShareSong song, String songUrl, boolean timeline) {
        ShareUtils.checkSongShareToWebPage(song);

        ShareResult result = new ShareResult();
        String wechatMusicUrl = "";
        String musicDataUrl = "";
        // Hidden songs get no data URL, so both musicDataUrl and wechatMusicUrl stay empty.
        if (!song.isHidden)
            musicDataUrl = TextUtils.isEmpty(songUrl) ? buildSongUrl(song, timeline) : songUrl;
        JSONObject obj = new JSONObject();
        if (!song.isHidden) {
            try {
                obj.put("song_WapLiveURL", musicDataUrl);
                obj.put("song_WifiURL", musicDataUrl);
                // Both JSON keys hold the same data URL. The UTF-8 bytes go through
                // ShareThumbnailUtil.toBytes, and the result becomes the value appended after
                // "#wechat_music_url=". If any step throws, wechatMusicUrl stays "".
                String value = new String(ShareThumbnailUtil.toBytes(obj.toString().getBytes("utf-8")));
                wechatMusicUrl = value;
            } catch (Exception e) {
                DebugLog.error(e);
            }
        }

        // The long link is a fixed community page with hash, album_id and album_audio_id appended
        // by plain concatenation, so a null albumId is written as the text "null".
        String url = "https://activity.music.example/community/v-99b85fd0/index.html" + "?hash=" + song.hashValue + "&album_id=" + song.albumId + "&album_audio_id=" + song.mixId;
        boolean isMusicVideoType = false;
        ShareInfo entity = ShareUtils.getShareEntity(song, false, timeline);
        ShareSender sender = new ShareSender();
        ShareSender.ShareSendResult shareResult = sender.send(url, song.hashValue, CurrentUserIdProvider.getUserId());
        // The share text is stored even when the code is nonzero, so a failed attempt still
        // replaces any earlier text.
        setShareText(shareResult.shareText);
        ShareTextHelper.setPendingText(shareResult.shareText);

        // Code 2 means the song was refused. The song is matched against local music by file name
        // and hash, and a matched hash gets one more try.
        if (shareResult.code == 2) {
            LocalMusic localMusic = new LocalMusic();
            localMusic.setFileName(song.fileName);
            localMusic.setHash(song.hashValue);
            localMusic = new LocalMusicMatcher().match(localMusic);
            if (!TextUtils.isEmpty(localMusic.getHash())) {
                url = "https://activity.music.example/community/v-99b85fd0/index.html" + "?hash=" + localMusic.getHash() + "&album_id=" + song.albumId + "&album_audio_id=" + song.mixId;
                shareResult = sender.send(url, localMusic.getHash(), CurrentUserIdProvider.getUserId());

                setShareText(shareResult.shareText);
                ShareTextHelper.setPendingText(shareResult.shareText);

                // The song's hash, artist, size, file name and track name are replaced only when
                // the retry succeeds. The track name is element 1 of SongNameParser.parse's result
                // for the matched file name.
                if (shareResult.code == 0) {
                    song.hashValue = localMusic.getHash();
                    song.artistName = localMusic.getSingerName();
                    song.fileSize = localMusic.getFileSize();
                    song.fileName = localMusic.getFileName();
                    String songTitles[] = SongNameParser.parse(localMusic.getFileName());
                    song.trackName = songTitles[1];
                }
            } else {
                // When no local match is found, a local-audio-change broadcast carries the song's
                // audioId and hash so listeners can refresh it.
                Intent intent = new Intent("com.zaltatro.android.action.local_audio_change");//更新本地歌曲
                intent.putExtra("fileid", song.audioId);
                intent.putExtra("hash", song.hashValue);
                BroadcastHelper.sendBroadcast(intent);
            }
        }

        // The code is taken from the last send attempt, so a successful retry turns an initial 2
        // into 0.
        result.setCode(shareResult.code);
        if (shareResult.code != 0) {
            return result;
        }

        String shortUrl = shareResult.shortUrl;
        if (DebugLog.isDebug) {
            DebugLog.verbose("short url : " + shortUrl);
        }

        WXMediaMessage message = new WXMediaMessage();
        // Playing songs with a singerId, and hidden songs, get a plain webpage object. All others
        // get buildMediaObject's music or music-video object.
        if ((song.isPlaying && !TextUtils.isEmpty(song.singerId)) || song.isHidden) {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = shortUrl;
            message.mediaObject = webPage;
        } else {
            message.mediaObject = buildMediaObject(song, shortUrl, wechatMusicUrl, musicDataUrl);
        }
        // For a playing song with a singerId, the moments title is a format string filled with
        // singerId; a friend gets a fixed title with singerId as the description. Other songs use
        // the ShareInfo title and summary, with a default summary when it is empty.
        if (song.isPlaying && !TextUtils.isEmpty(song.singerId)) {
            if (timeline) {
                message.title = KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_share_ahead, song.singerId);
            } else {
                message.title = KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_share_text);
                message.description = song.singerId;
            }
        } else {
            message.title = entity.getTitle();
            message.description = entity.getSummary();
            if (TextUtils.isEmpty(message.description)) {
                message.description = KGApplication.getContext().getString(com.zaltatro.common.R.string.share_summary_defalut);
            } else {
                message.description = ShareVipTextBuilder.buildVipCommonText(message.description);
            }
        }

        // set thumbnail
        String imageName = StringUtils.generateId();
        // With no songUrl, the cover is resolved from the song; with a songUrl, a bundled drawable
        // is used (b7t for moments, b7s for a friend).
        if (TextUtils.isEmpty(songUrl)) {
            // An empty albumId becomes -1. A non-numeric one makes Integer.valueOf throw
            // NumberFormatException, and because this line is outside the try below, that
            // exception leaves the method.
            int albumId = TextUtils.isEmpty(song.albumId) ? -1 : Integer.valueOf(song.albumId);
            String coverPath;

            // An albumAudioId resolves a cover path directly; otherwise the path is looked up from
            // file name, album id and user.
            if (!TextUtils.isEmpty(song.albumAudioId)) {
                coverPath = FileNameResolver.resolveCoverPath(song.albumAudioId);
            } else {
                coverPath = FileNameResolver.resolveCover(song.fileName, albumId, CurrentUserIdProvider.getUserId());
            }
            // Without a cover, the singer avatar path is used. If artistName lists several singers
            // separated by "、", the first singer's picture file is used instead: for "A、B", index
            // is 1 and the path becomes singerResDir + "A.png".
            if (TextUtils.isEmpty(coverPath)) {
                // 没有专辑封面
                int avatarId = AvatarIdResolver.resolveAvatarId(song.hashValue, song.audioId, song.fileName, song.mixId);
                coverPath = AvatarDirHelper.getAvatarPath(avatarId);
                int index = song.artistName.indexOf("、");
                if (index != -1)
                    coverPath = StoragePaths.singerResDir + song.artistName.substring(0, index) + ".png";
            }

            LocalFile coverFile = new LocalFile(coverPath);
            Bitmap bitmap;
            try {
                // attachImage runs on the full-size bitmap before it is recycled. The thumbnail is
                // a 150×150 copy made before the recycle.
                if (coverFile.exists()) {
                    bitmap = BitmapFactory.decodeFile(coverPath);
                    if (bitmap != null) {
                        isMusicVideoType = attachImage(message.mediaObject, imageName, bitmap);
                        // 微信对缩略图有尺寸限制,比例随意
                        Bitmap scale = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                        bitmap.recycle();
                        byte[] thumb = ShareThumbnailUtil.toThumbData(scale, true);
                        message.thumbData = thumb;
                    }
                } else {
                    //分享的默认封面
                    if (!TextUtils.isEmpty(song.albumAudioId)) {
                        if (song.thumbnail != null) {
                            isMusicVideoType = attachImage(message.mediaObject, imageName, song.thumbnail);
                            message.thumbData = ShareThumbnailUtil.toThumbData(song.thumbnail, true);
                        } else {
                            bitmap = BitmapFactory.decodeResource(context.getResources(), com.zaltatro.common.R.drawable.remix_share_default_bg);
                            message.thumbData = ShareThumbnailUtil.toThumbData(bitmap, true);
                            isMusicVideoType = attachImage(message.mediaObject, imageName, bitmap);
                            result.defaultThumb = true;
                        }
                    } else {//通过fileName和hash来获取封面
                        bitmap = new AlbumImageLoader(context).loadImage(song.trueDuration, true, true, song.hashValue, song.fileName, new AsyncImageLoader.ImageLoadCallback() {
                            @Override
                            public void imageLoaded(Bitmap bitmap, String path) {

                            }
                        }, CurrentUserIdProvider.getUserId());
                        if (bitmap != null) {
                            // 微信对缩略图有尺寸限制,比例随意
                            Bitmap scale = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                            isMusicVideoType = attachImage(message.mediaObject, imageName, bitmap);
                            bitmap.recycle();
                            byte[] thumb = ShareThumbnailUtil.toThumbData(scale, true);
                            message.thumbData = thumb;
                        } else {
                            bitmap = BitmapFactory.decodeResource(context.getResources(), com.zaltatro.common.R.drawable.remix_share_default_bg);
                            if (bitmap != null) {
                                isMusicVideoType = attachImage(message.mediaObject, imageName, bitmap);
                                byte[] thumb = ShareThumbnailUtil.toThumbData(bitmap, true);
                                message.thumbData = thumb;
                            }
                            result.defaultThumb = true;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while decoding or loading falls back to the default background and
                // marks defaultThumb.
                bitmap = BitmapFactory.decodeResource(context.getResources(), com.zaltatro.common.R.drawable.remix_share_default_bg);
                result.defaultThumb = true;
                if (bitmap != null) {
                    isMusicVideoType = attachImage(message.mediaObject, imageName, bitmap);
                    byte[] thumb = ShareThumbnailUtil.toThumbData(bitmap, true);
                    message.thumbData = thumb;
                }
            }
        } else {
            // avatarId holds b7t. The catch repeats the try's choice: b7s for a friend and b7t for
            // moments.
            int avatarId = R.drawable.b7t;
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), timeline ? R.drawable.b7t : R.drawable.b7s);
                if (bitmap != null) {
                    isMusicVideoType = attachImage(message.mediaObject, imageName, bitmap);
                    byte[] thumb = ShareThumbnailUtil.toThumbData(bitmap, true);
                    message.thumbData = thumb;
                }
            } catch (Exception e) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), !timeline ? R.drawable.b7s : avatarId);
                if (bitmap != null) {
                    isMusicVideoType = attachImage(message.mediaObject, imageName, bitmap);
                    byte[] thumb = ShareThumbnailUtil.toThumbData(bitmap, true);
                    message.thumbData = thumb;
                }
            }

        }
        // An empty string from buildMusicVideoExt leaves messageExt unset.
        String msgExt = buildMusicVideoExt(song);
        if (!TextUtils.isEmpty(msgExt)) {
            message.messageExt = msgExt;
        }
        // A music-video object needs a picture file. If no earlier attachImage save succeeded, the
        // default avatar is saved under imageName. The path is then set to imageName even if that
        // save also fails.
        if (message.mediaObject instanceof WXMusicVideoObject) {
            if (isMusicVideoType) {
                ((WXMusicVideoObject) message.mediaObject).hdAlbumThumbFilePath = imageName;
            } else {
                // 微信要求必须有图片
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), com.zaltatro.common.R.drawable.playing_bar_default_avatar);
                if (bitmap != null) {
                    attachImage(message.mediaObject, imageName, bitmap);
                }
                ((WXMusicVideoObject) message.mediaObject).hdAlbumThumbFilePath = imageName;
            }
            // From Android 11 onward, with a WeChat level of at least 0x27000D00, the path is
            // replaced by a content URI granted to WeChat. There is no try here, so an exception
            // from getFileUri or the grant leaves the method.
            if (wxApi.getSupportApi() >= 0x27000D00&&Build.VERSION.SDK_INT>=30&&context!=null){
                    Uri uri = KGPermission.getFileUri(context, new File(imageName));
                    context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ((WXMusicVideoObject) message.mediaObject).hdAlbumThumbFilePath = uri.toString();
            }
        }
        result.setMessage(message);
        if (DebugLog.isLoggable()) {
            DebugLog.debug("WeiXinEntry", " WXMsgExt " + message.messageExt);
            if (message.mediaObject instanceof WXMusicVideoObject) {
                DebugLog.debug("WeiXinEntry", " musicVideoObject HDPath " + ((WXMusicVideoObject) message.mediaObject).hdAlbumThumbFilePath + " isExist " + new File(imageName).exists());
            }
        }
        return result;
    }

    /**
     * Saves the bitmap as a JPEG under imageName only when the media object is a
     * WXMusicVideoObject. It returns true only when that save reports success, and false for every
     * other object type.
     */
    private boolean attachImage(WXMediaMessage.IMediaObject mediaObject, String imageName, Bitmap bitmap) {
        if (mediaObject instanceof WXMusicVideoObject) {
            FileUtils2.getFile(imageName);
            boolean saveSuccess = BitmapUtil.saveBitmap(bitmap, imageName, Bitmap.CompressFormat.JPEG);
            if (saveSuccess)
                return true;
        }
        return false;
    }

    /**
     * Builds the messageExt string that WeChat hands back when the card is opened. It is a fixed
     * app-scheme prefix followed by a JSON object with cmd 212, type 1 and a jsonStr object
     * describing the song.
     */
    private String buildMusicVideoExt(ShareSong song) {
        String result = "";
        JsonObject json = new JsonObject();
        if (song == null) {
            return result;
        }
        try {
            json.addProperty("cmd", 212);
            json.addProperty("type", 1);
            JsonObject jsonStrObject = new JsonObject();
            jsonStrObject.addProperty("hash", song.hashValue);
            jsonStrObject.addProperty("filename", song.fileName);
            jsonStrObject.addProperty("bitrate", 0);
            // The duration is converted from milliseconds to seconds; for example, 215000 becomes
            // 215.
            jsonStrObject.addProperty("duration", song.duration / 1000);
            jsonStrObject.addProperty("privilege", song.sourceFlag);
            jsonStrObject.addProperty("320privilege", "");
            jsonStrObject.addProperty("sqprivilege", "");
            jsonStrObject.addProperty("album_audio_id", song.mixId);
            jsonStrObject.addProperty("cyt2", "auto");
            jsonStrObject.addProperty("userid", UserPrefs.getValidUserId());
            jsonStrObject.addProperty("chl", "link");
            jsonStrObject.addProperty("u", UserPrefs.getValidUserId());
            jsonStrObject.addProperty("cyt1", "wechat");
            jsonStrObject.addProperty("wx_music_video", 1);
            jsonStrObject.addProperty("needfav", 0);
            jsonStrObject.addProperty("share_subtype", song.recognizeHash);
            // 封面
            jsonStrObject.addProperty("image_url", song.albumAudioId);
            jsonStrObject.addProperty("album_id", song.albumId);
            json.add("jsonStr", jsonStrObject);
            // The JSON is appended unencoded after the prefix.
            result = "mixesurl://start.weixin?" + json.toString();

        } catch (Throwable ex) {
            DebugLog.debug("WeiXinEntry", ex.getMessage());
            ex.printStackTrace();
        }

        return result;
    }
    
    /**
     * Builds a WXMusicVideoObject on Lollipop or later when WeChat's level is at least 0x28000000,
     * and a plain WXMusicObject otherwise.
     */
    private WXMediaMessage.IMediaObject buildMediaObject(ShareSong song, String shortUrl, String wechatMusicUrl, String musicDataUrl) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && wxApi.getSupportApi() >= 0x28000000) {
            WXMusicVideoObject musicObj = new WXMusicVideoObject();
            // The encoded data rides in the URL fragment; for example, short link S with encoded
            // value E gives S#wechat_music_url=E. musicDataUrl is passed as given.
            musicObj.musicUrl = shortUrl + "#wechat_music_url=" + wechatMusicUrl;
            musicObj.musicDataUrl = musicDataUrl;
            musicObj.singerName = song.artistName;
            // 播放时间
            musicObj.duration = (int) (song.duration / 1000);
            musicObj.identification = song.hashValue;
            // Genre and album name are filled only when the song has a wrapper and that wrapper
            // has a music object; otherwise they stay unset.
            KGMusicWrapper wrapper = song.getMusicWrapper();
            if (wrapper != null) {
                KGMusic music = wrapper.getMusic();
                if (music != null) {
                    musicObj.musicGenre = music.getGenre(); // 音乐流派
                    musicObj.albumName = music.getAlbumName(); // 专辑名称
                }
            }
            // `attachLyric` writes the field `lyricText` rather than returning it. The field is
            // cleared first, so the value read below is only what that call left there.
            lyricText = "";
            attachLyric(song);
            if (!TextUtils.isEmpty(lyricText)) {
                musicObj.songLyric = lyricText;
            }
            return musicObj;

        } else {
            // The older music object carries the same fragment URL in both the normal and the
            // low-band fields.
            WXMusicObject muiscobj = new WXMusicObject();
            muiscobj.musicUrl = shortUrl + "#wechat_music_url=" + wechatMusicUrl;
            muiscobj.musicLowBandUrl = shortUrl + "#wechat_music_url=" + wechatMusicUrl;
            return muiscobj;
        }
    }

    /**
     * Searches for lyrics using an "artist - track" name, the duration, the hash and mixId as the
     * size value. Only the first candidate is downloaded. Any lyric text ends up in lyricText
     * through downloadLyric's callback, not through a return value.
     */
    private void attachLyric(ShareSong song) {
        final String filename = song.artistName + " - " + song.trackName;
        final long duration = song.duration;
        final String hash = song.hashValue;
        final long size = song.mixId;
        LyricSearcher searcher = new LyricSearcher(filename, duration, hash, size);
        ArrayList<LyricCandidate> candidates = searcher.searchLyrics(false);
        // On a search error or an empty list, only a debug line is logged and lyricText keeps
        // whatever buildMediaObject left there ("").
        if (!searcher.hasError() && candidates.size() != 0) {
            LyricCandidate candidate = candidates.get(0);
            if (candidate != null) {
                // The path is built as lyricsDir + fileName + "-" + hash + ".lrc".
                String lrcPath = StoragePaths.lyricsDir + song.fileName + "-" + song.hashValue + ".lrc";
                downloadLyric(candidate, lrcPath);
                return;
            }
        }
        if (DebugLog.isLoggable()) {
            DebugLog.debug("", " lyric temp data exp or null ");
        }
    }

    /**
     * Builds a LyricsService from the configured download address (or a built-in default) and
     * queries it with ver=1, fmt=lrc, the candidate's id and its access key.
     */
    private void downloadLyric(LyricCandidate candidate, String path) {
        LyricsService ls = new t.a_2().b("getLyrics").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.LYRICS_DOWNLOAD_KEY, "http://lyrics.music.example/download")).a().b().a(LyricsService.class);
        Map<String, String> options = new HashMap<String, String>();
        options.put("ver", "1");
        options.put("fmt", "lrc");
        options.put("id", "" + candidate.getId());
        options.put("accesskey", candidate.getAccessKey());

        // Subscribes on the calling thread (Schedulers.immediate()). The success callback writes
        // lyricText; the error callback only calls DebugLog.isLoggable().
        ls.fetchLyrics(options).subscribeOn(Schedulers.immediate()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object response) {
                onLyricsResponse((c.s) response);
            }

            public void onLyricsResponse(c.s<LyricsBean> response) {
                // Only a response that passes its checks, has a non-null result and a status of
                // 200 replaces lyricText. The content is decoded with UserAccountUrlUtils.decode
                // and turned into a String with the platform charset.
                if (response.c() && response.d() != null && response.d().status == 200) {
                    String content = response.d().content;
                    byte[] bytes = UserAccountUrlUtils.decode(content);
                    lyricText = new String(bytes);
                }
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object error) {
                onLyricsError((Throwable) error);
            }

            public void onLyricsError(Throwable e) {
                DebugLog.isLoggable();
            }
        });
    }

    /**
     * Builds the song card for shareSongDirect. The link comes from ShortUrlFactory and the
     * description from the comment share config. A nonzero code is returned without a message; the
     * cover chain also tries album lookup by DAO and a remix image.
     */
    private ShareResult buildSongMessage(ShareSong song, boolean timeline) {
        ShareUtils.checkSongShareToWebPage(song);

        ShareResult result = new ShareResult();
        String musicDataUrl = "";
        if (!song.isHidden)
            musicDataUrl = buildSongUrl(song, timeline);
        JSONObject obj = new JSONObject();
        if (!song.isHidden) {
            try {
                obj.put("song_WapLiveURL", musicDataUrl);
                obj.put("song_WifiURL", musicDataUrl);
                String value = new String(ShareThumbnailUtil.toBytes(obj.toString().getBytes("utf-8")));
                // Unlike buildSongShareContent, musicDataUrl itself is replaced by the encoded
                // JSON. It becomes "" on an exception or for hidden songs.
                musicDataUrl = value;
            } catch (Exception e) {
                DebugLog.error(e);
                musicDataUrl = "";
            }
        } else {
            musicDataUrl = "";
        }


        // The channel is "wechat_group" for moments and "wechat" for a friend.
        ShareSender.ShareSendResult shareResult = ShortUrlFactory.shortenSongUrl(song, timeline ? "wechat_group" : "wechat");
        result.setCode(shareResult.code);
        if (shareResult.code != 0) {
            return result;
        }

        String shortUrl = shareResult.shortUrl;
        if (DebugLog.isDebug) {
            DebugLog.verbose("short url : " + shortUrl);
        }

        WXMediaMessage message = new WXMediaMessage();
        // Visible songs become a music object whose URLs carry the encoded data after
        // "#wechat_music_url="; hidden songs become a webpage with the bare short link.
        if (!song.isHidden) {
            WXMusicObject obj2 = new WXMusicObject();
            obj2.musicUrl = shortUrl + "#wechat_music_url=" + musicDataUrl;
            obj2.musicLowBandUrl = shortUrl + "#wechat_music_url=" + musicDataUrl;
            message.mediaObject = obj2;
        } else {
            WXWebpageObject obj2 = new WXWebpageObject();
            obj2.webpageUrl = shortUrl;
            message.mediaObject = obj2;
        }

        message.title = song.artistName + " - " + song.trackName;
        CommentConfigEntity.DataBean.Share share = CommentConfigPrefs.getInstance().getShareConfig();
        // Moments use the configured moments text, or a fixed line when the config or its text is
        // missing. A friend gets the configured friend text (or a fixed line) passed through
        // ShareVipTextBuilder.
        if (timeline) {
            message.description = share != null && !TextUtils.isEmpty(share.getWechat_moments()) ? share.getWechat_moments() : "乐听评论|点击打开音乐背后的故事";
        } else {
            message.description = ShareVipTextBuilder.buildVipCommonText(share != null && !TextUtils.isEmpty(share.getFriend()) ? share.getFriend() : "点击打开音乐背后的故事");
        }
        // A final guard in case the VIP builder returned an empty text.
        if (TextUtils.isEmpty(message.description)) {
            message.description = KGApplication.getContext().getString(com.zaltatro.common.R.string.share_summary_defalut);
        }

        // set thumbnail
        int albumId = TextUtils.isEmpty(song.albumId) ? -1 : Integer.valueOf(song.albumId);
        // With no usable album id (empty gives -1, and 0 or less also counts), AlbumEntityDao is
        // asked by file name, hash and mixId. A cover path is resolved only for an album id above
        // 0.
        String coverPath = null;
        if (albumId <= 0) {
            AvatarAlbumEntity entity = AlbumEntityDao.findAlbumEntity(song.fileName, song.hashValue, song.mixId);
            if (entity != null) {
                albumId = entity.getAlbumId();
            }
        }
        if (albumId > 0) {
            coverPath = FileNameResolver.resolveSongCover(song.fileName, albumId, CurrentUserIdProvider.getUserId());
        }

        // A non-empty remixId is loaded through Glide as the cover source, and it overrides any
        // album cover found above. get() blocks until the download ends, and any exception keeps
        // the earlier coverPath.
        if (!TextUtils.isEmpty(song.remixId)) {
            try {
                File file = com.bumptech.glide.Glide.with(KGApplication.getContext()).load(song.remixId).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                if (file != null && file.exists()) {
                    coverPath = file.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The same avatar and first-singer fallback as in buildSongShareContent: "A、B" gives
        // singerResDir + "A.png".
        if (TextUtils.isEmpty(coverPath)) {
            // 没有专辑封面
            int avatarId = AvatarIdResolver.resolveAvatarId(song.hashValue, song.audioId, song.fileName, song.mixId);
            coverPath = AvatarDirHelper.getAvatarPath(avatarId);
            int index = song.artistName.indexOf("、");
            if (index != -1)
                coverPath = StoragePaths.singerResDir + song.artistName.substring(0, index) + ".png";
        }

        LocalFile coverFile = new LocalFile(coverPath);
        Bitmap bitmap;
        try {
            // When the cover file exists, it is scaled to 150×150 before the original is recycled.
            // A decode that returns null leaves thumbData unset without a fallback.
            if (coverFile.exists()) {
                bitmap = BitmapFactory.decodeFile(coverPath);
                if (bitmap != null) {
                    Bitmap scale = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    bitmap.recycle();
                    byte[] thumb = ShareThumbnailUtil.toThumbData(scale, true);
                    message.thumbData = thumb;

                }
            } else {
                // With no file, songs with albumAudioId use their thumbnail or the default
                // background; others use AlbumImageLoader's bitmap, or the default background when
                // that is null.
                if (!TextUtils.isEmpty(song.albumAudioId)) {
                    if (song.thumbnail != null) {
                        byte[] thumb = ShareThumbnailUtil.toThumbData(song.thumbnail, true);
                        message.thumbData = thumb;
                    } else {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), com.zaltatro.common.R.drawable.remix_share_default_bg);
                        byte[] thumb = ShareThumbnailUtil.toThumbData(bitmap, true);
                        message.thumbData = thumb;
                        result.defaultThumb = true;
                    }
                } else {
                    bitmap = new AlbumImageLoader(context).loadImage(song.trueDuration, true, true, song.hashValue, song.fileName, new AsyncImageLoader.ImageLoadCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String path) {

                        }
                    }, CurrentUserIdProvider.getUserId());
                    if (bitmap != null) {
                        // 微信对缩略图有尺寸限制,比例随意
                        Bitmap scale = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                        bitmap.recycle();
                        byte[] thumb = ShareThumbnailUtil.toThumbData(scale, true);
                        message.thumbData = thumb;
                    } else {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), com.zaltatro.common.R.drawable.remix_share_default_bg);
                        if (bitmap != null) {
                            byte[] thumb = ShareThumbnailUtil.toThumbData(bitmap, true);
                            message.thumbData = thumb;
                        }
                        result.defaultThumb = true;
                    }
                }
            }
        } catch (Exception e) {
            // On any exception this builder falls back to the default avatar drawable, not the
            // share background used by the other branches.
            bitmap = BitmapFactory.decodeResource(context.getResources(), com.zaltatro.common.R.drawable.playing_bar_default_avatar);
            result.defaultThumb = true;
            if (bitmap != null) {
                byte[] thumb = ShareThumbnailUtil.toThumbData(bitmap, true);
                message.thumbData = thumb;
            }
        }

        result.setMessage(message);
        return result;
    }


    /**
     * Shares a singer page as a webpage card. The thumbnail comes from coverPath, or is downloaded
     * from imageUrl when no path is given.
     */
    public void shareSinger(ShareParams shareParams, Activity activity, boolean timeline, String singerId, String singerName, String imageUrl, String coverPath) {
        shareParams.success = false;
        if (!wxApi.isWxInstalled()) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin not founded");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            reportOtherShareFailure();
            return;
        }

        if (timeline && wxApi.getSupportApi() < 0x21020001) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin friend not suppored");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            reportOtherShareFailure();
            return;
        }
        // A null message is reported as cannot-share with its own toast.
        WXMediaMessage message = buildSingerMessage(timeline, "singer", singerId, singerName, timeline ? "wechat_group" : "wechat", imageUrl, coverPath);
        if (message == null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, "该歌手暂时不支持分享");
                }
            });
            reportSongCannotShare();
            return;
        }
        // singerCoverFallback was just set by buildSingerMessage, so this read must come after the
        // build.
        trackShareStart(singerCoverFallback);

        wxApi.sendMessage(null, timeline, message);
        shareParams.success = true;
        KpiShareEntity entity = new KpiShareEntity();
        entity.setType(6);
        entity.setTarget(timeline ? 1 : 2);
        entity.setName(singerName);
        // KPI type 6 is used for singers. An empty singerId is recorded as -1; a non-numeric one
        // makes Integer.valueOf throw at this point, after the send.
        entity.setId(TextUtils.isEmpty(singerId) ? -1 : Integer.valueOf(singerId));
        StatisticsManager.report(new KpiReportTask(context, entity));
    }

    /**
     * Shares a rank page. The cover is the given path, or is downloaded from coverUrl, and rank
     * type, issue and champion name shape the text.
     */
    public void shareRank(ShareParams shareParams, Activity activity, final boolean timeline, final String rankId, final String rankType, final String rankParam, final String coverPath, final String coverUrl, final String rankName, final String rankIssue, final String championName) {
        shareParams.success = false;
        if (!wxApi.isWxInstalled()) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin not founded");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            reportOtherShareFailure();
            return;
        }

        if (timeline && wxApi.getSupportApi() < 0x21020001) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin friend not suppored");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            reportOtherShareFailure();
            return;
        }
        WXMediaMessage message = buildMusicMessage("rank", rankId, rankType, rankParam, timeline ? "wechat_group" : "wechat", coverPath, coverUrl, rankName, rankIssue, championName);
        if (message == null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, com.zaltatro.common.R.string.share_list_cannot_share);
                }
            });
            reportSongCannotShare();
            return;
        }
        // rankCoverFallback was set by buildMusicMessage just before.
        trackShareStart(rankCoverFallback);

        wxApi.sendMessage(null, timeline, message);
        shareParams.success = true;
        KpiShareEntity entity = new KpiShareEntity();
        // KPI type 5 is used for ranks; an empty rankId is recorded as -1.
        entity.setType(5);
        entity.setTarget(timeline ? 1 : 2);
        entity.setName(rankName);
        entity.setId(TextUtils.isEmpty(rankId) ? -1 : Integer.valueOf(rankId));
        StatisticsManager.report(new KpiReportTask(context, entity));
    }

    /**
     * Shares a countersign queue link. There is no ShareParams here and no KPI report. A null
     * message shows a network toast without a tracker report.
     */
    public void shareCountersign(final Activity activity, final boolean isgroup, final String cloudId, final String sharetitle,
                                 final String thumbPath, final String desc, final Object data) {
        if (!wxApi.isWxInstalled()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            reportOtherShareFailure();
            return;
        }
        if (isgroup && wxApi.getSupportApi() < 0x21020001) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            reportOtherShareFailure();
            return;
        }
        WXMediaMessage message = buildCountersignMessage(cloudId, sharetitle, thumbPath, desc, data);
        if (message == null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, "网络错误，请重试");
                }
            });
            return;
        }
        trackShareStart(playlistCoverFallback);

        wxApi.sendMessage(null, isgroup, message);
    }

    private WXMediaMessage buildCountersignMessage(String cloudId, String sharetitle, String thumbPath, String desc, Object data) {
        // The request is sent through CountersignManager. An empty share URL from the result makes
        // the builder return null.
        CountersignRequest request = new CountersignRequest(1, 5, data, CounterSignUtils.getSignKey());
        request.setKey(cloudId);
        CountersignResult countersignResult = CountersignManager.getInstance().request(request);
        String shortUrl = countersignResult.getShareUrl();
        String imgCloudUrl = CounterSignUtils.buildCacheKey(countersignResult.getRequestId());
        if (TextUtils.isEmpty(shortUrl)) {
            return null;
        }

        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = shortUrl;

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = webPage;
        // Paid users see their nickname in the title; everyone else gets a fixed user label.
        message.title = (UserPrefs.isPaidUser() ? UserPrefs.getNickname() : "乐听用户") + "的《播放队列》";
        message.description = "我在乐听常听的《播放队列》，你也来听听吧!";

        // set thumbnail
        if (!TextUtils.isEmpty(imgCloudUrl)) {
            // With no thumbPath given, a path in the detail image directory is derived from the
            // image key's file name.
            if (TextUtils.isEmpty(thumbPath)) {
                thumbPath = StoragePaths.detailImageDir + StringUtils.getFileName(imgCloudUrl);
            }
            // The downloaded bitmap is also saved as a JPEG under the cache path for imgCloudUrl.
            // A failed download empties thumbPath, so no thumbnail is attached.
            Bitmap bitmap = ImageDownloader.download(imgCloudUrl, thumbPath);
            if (bitmap != null) {
                BitmapUtil.saveBitmap(bitmap, PreferenceManager2.getInstance().getCachePath(imgCloudUrl), Bitmap.CompressFormat.JPEG);
                bitmap.recycle();
            } else {
                thumbPath = "";
            }
        }

        File localFile = new LocalFile(thumbPath);
        if (DebugLog.isDebug) {
            DebugLog.warn("test1", "imagePath:" + thumbPath);
        }

        // Reset before decoding; it becomes true only in the catch branch, which attaches the
        // default avatar.
        playlistCoverFallback = false;
        try {
            if (localFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(thumbPath);
                if (bitmap != null) {
                    Bitmap scale = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    byte[] thumb = ShareThumbnailUtil.toThumbData(scale, true);
                    message.thumbData = thumb;

                    bitmap.recycle();
                }
            }
        } catch (Exception e) {

            if (DebugLog.isDebug) {
                DebugLog.warn("test1", "Exception:" + e);

            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), com.zaltatro.common.R.drawable.playing_bar_default_avatar);
            playlistCoverFallback = true;
            if (bitmap != null) {
                byte[] thumb = ShareThumbnailUtil.toThumbData(bitmap, true);
                message.thumbData = thumb;
            }
        }

        return message;
    }

    /**
     * Shares a PC list as a webpage card. Unlike most entry points, toasts are shown directly on
     * the calling thread rather than posted with runOnUiThread, and no tracker call is made.
     */
    public void sharePcList(final Activity activity, boolean isgroup, int type, String listid, String shareTitle, String wxDesc) {
        if (!wxApi.isWxInstalled()) {
            ToastUtils.show(activity, R.string.cgy);
            return;
        }
        if (isgroup && wxApi.getSupportApi() < 0x21020001) {
            ToastUtils.show(activity, R.string.cgy);
            return;
        }
        WXMediaMessage message = buildPcListMessage(activity, shareTitle, listid, type, isgroup ? "wechat_group" : "wechat", wxDesc);
        if (message == null) {
            ToastUtils.show(context, com.zaltatro.common.R.string.share_pc_default_list_cannot_share);
            return;
        }
        wxApi.sendMessage(null, isgroup, message);
    }

    /**
     * The WxShareHelper supplies both the share URL and the message. An empty URL or a null
     * message ends with the same toast; the tracker is started only just before sending.
     */
    public void sharePcListItem(final Activity activity, boolean isgroup, WxShareHelper helper) {
        if (!wxApi.isWxInstalled()) {
            ToastUtils.show(activity, R.string.cgy);
            return;
        }
        if (isgroup && wxApi.getSupportApi() < 0x21020001) {
            ToastUtils.show(activity, R.string.cgy);
            return;
        }

        String shareUrl = helper.buildShareUrl();
        if (TextUtils.isEmpty(shareUrl)) {
            ToastUtils.show(KGCommonApplication.getContext(), com.zaltatro.common.R.string.share_pc_default_list_cannot_share);
            return;
        }

        WXMediaMessage message = helper.buildWxMessage(context, isgroup, shareUrl);
        if (message == null) {
            ToastUtils.show(context, com.zaltatro.common.R.string.share_pc_default_list_cannot_share);
            return;
        }
        trackShareStart(false);
        wxApi.sendMessage(null, isgroup, message);

    }

    /**
     * Shares an album, playlist or special as a webpage card. For "myplaylist", the share must
     * first be verified. The listener, when given, is called after the send and before the KPI
     * report.
     */
    public void shareAlbumOrPlaylist(ShareParams shareParams, final Activity activity, final boolean timeline, final int id, final String listid, final String shareType, String shareTitle, String coverUrl, String wxDesc, int coverId, long cacheIds, int listType, String customDesc, String originalShareSInfo, String note, String creatorName, ShareFinishListener listener) {
        shareParams.success = false;
        if (!wxApi.isWxInstalled()) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin not founded");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            reportOtherShareFailure();
            return;
        }
        if (timeline && wxApi.getSupportApi() < 0x21020001) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin friend not suppored");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            reportOtherShareFailure();
            return;
        }
        ShareLinkBuilder linkBuilder = new ShareLinkBuilder();
        // shareType is dereferenced here, so it must not be null. Only a verify result of exactly
        // 1 lets a "myplaylist" share continue.
        if (shareType.equals("myplaylist") && linkBuilder.verifyPlaylistShare(listType, listid, cacheIds, coverId, CurrentUserIdProvider.getUserId()) != 1) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, "网络错误，请重试");
                }
            });
            reportOtherShareFailure();
            return;
        }

        WXMediaMessage message = buildPlaylistMessage(id, listid, shareType, shareTitle, coverUrl, wxDesc, coverId, cacheIds, listType, timeline, customDesc, originalShareSInfo, note, creatorName);
        if (message == null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, "未找到可用的网络连接");
                }
            });
            reportSongCannotShare();
            return;
        }
        // playlistCoverFallback was set by buildPlaylistMessage in the call just above.
        trackShareStart(playlistCoverFallback);

        wxApi.sendMessage(null, timeline, message);
        shareParams.success = true;

        if (listener != null) {
            listener.onShareFinish();
        }

        KpiShareEntity entity = new KpiShareEntity();
        // "album" is recorded as KPI type 4; every other share type is recorded as type 2.
        if ("album".equals(shareType)) {
            entity.setType(4);
        } else {
            entity.setType(2);
        }
        entity.setTarget(timeline ? 1 : 2);
        entity.setName(shareTitle);
        entity.setId(id);
        TraceReporter.reportType(RemixStatEvent.SONG_SHARE_SUCCESS, timeline ? "2" : "1");
        StatisticsManager.report(new KpiReportTask(context, entity));
    }

    /**
     * Shortens the PC list link with the my-playlist shortener and returns null when no short link
     * comes back. The thumbnail is always a bundled drawable.
     */
    private WXMediaMessage buildPcListMessage(Activity activity, String shareTitle, String listid, int type, String voiceChl, String wxDesc) {
        String longLink = ShareUrlBuilder.buildPcListUrl(type, voiceChl, listid);
        ShareLinkBuilder builder = new ShareLinkBuilder();
        ShareLinkBuilder.ShareParam link = builder.shortenMyPlaylistUrl(longLink, CurrentUserIdProvider.getUserId());
        String shortUrl = link.shortUrl;

        if (TextUtils.isEmpty(shortUrl)) {
            return null;
        }

        if (DebugLog.isDebug) {
            DebugLog.warn("share", "short url : " + shortUrl);
        }

        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = shortUrl;

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = webPage;
        message.title = activity.getString(com.zaltatro.common.R.string.share_pc_default_title, shareTitle);
        // An empty wxDesc is replaced by a fixed list label in the description format string.
        message.description = activity.getString(com.zaltatro.common.R.string.share_pc_default_message1, shareTitle, TextUtils.isEmpty(wxDesc) ? "PC默认列表" : wxDesc);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.f96);
        if (bitmap != null) {
            byte[] thumb = ShareThumbnailUtil.toThumbData(bitmap, true);
            message.thumbData = thumb;
        }

        return message;
    }

    /**
     * Chooses the long link by share type: special, "myplaylist", other playlist, or a song URL by
     * id. It shortens the link, then builds a webpage card with the cover from coverUrl or the
     * default background.
     */
    private WXMediaMessage buildPlaylistMessage(int id, String shareId, String shareType, String shareTitle, String coverUrl, String wxDesc, int coverId, long cacheIds, int listType, boolean isGroupChat, String customDesc, String originalShareSInfo, String note, String creatorName) {
        String longLink;
        // Every long link here is built with the "wechat_group" channel, whatever isGroupChat is.
        if (ShareUtils.isShareSpecial(shareType)) {
            longLink = ShareUrlBuilder.buildSpecialUrl("wechat_group", shareType, shareTitle, cacheIds, listType, id, shareId);
        } else if (ShareUtils.isSharePlaylist(shareType)) {
            if (shareType.equals("myplaylist")) {
                longLink = ShareUrlBuilder.buildMyPlaylistUrl("wechat_group", shareType, shareTitle, cacheIds, listType, coverId, shareId);
            } else {
                longLink = ShareUrlBuilder.buildPlaylistUrl("wechat_group", shareType, shareTitle, cacheIds, listType, shareId);
            }
        } else {
            longLink = ShareUrlBuilder.buildSongUrlById("wechat_group", id);
        }
        String shortUrl;
        ShareLinkBuilder builder = new ShareLinkBuilder();
        ShareLinkBuilder.ShareParam link;
        // "myplaylist" uses its own shortener; every other type uses shortenUrl. Both results
        // supply the share text stored below.
        if (shareType.equals("myplaylist")) {
            link = builder.shortenMyPlaylistUrl(longLink, CurrentUserIdProvider.getUserId());
            shortUrl = link.shortUrl;
        } else {
            link = builder.shortenUrl(longLink, CurrentUserIdProvider.getUserId());
            shortUrl = link.shortUrl;
        }
        setShareText(link.shareText);
        ShareTextHelper.setPendingText(link.shareText);

        if (TextUtils.isEmpty(shortUrl)) {
            return null;
        }

        if (DebugLog.isDebug) {
            DebugLog.warn("share", "short url : " + shortUrl);
        }

        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = shortUrl;

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = webPage;
        message.title = ShareTextBuilder.buildShareTitle(shareType, shareTitle, creatorName);
        message.description = ShareTextBuilder.buildShareMessageWithSpecial(originalShareSInfo, shareType, note, creatorName, true);

        // A null resolved cover path becomes "", and a LocalFile for "" does not exist. If the
        // file exists but decodes to null, no thumbnail is attached and the flag stays false.
        if (!TextUtils.isEmpty(coverUrl)) {
            String coverPath = FileNameResolver.resolveCoverPath(coverUrl);
            if (coverPath == null) coverPath = "";

            File localFile = new LocalFile(coverPath);
            if (DebugLog.isDebug) {
                DebugLog.warn("test1", "imagePath:" + coverPath);
            }

            playlistCoverFallback = false;
            try {
                if (localFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                    if (bitmap != null) {
                        Bitmap scale = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                        byte[] thumb = ShareThumbnailUtil.toThumbData(scale, true);
                        message.thumbData = thumb;

                        bitmap.recycle();
                    }
                }
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    DebugLog.warn("test1", "Exception:" + e);
                }
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), com.zaltatro.common.R.drawable.remix_share_default_bg);
                playlistCoverFallback = true;
                if (bitmap != null) {
                    byte[] thumb = ShareThumbnailUtil.toThumbData(bitmap, true);
                    message.thumbData = thumb;
                }
            }
        } else {
            // Without a coverUrl, the default background is used and the fallback flag is set.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), com.zaltatro.common.R.drawable.remix_share_default_bg);
            playlistCoverFallback = true;
            if (bitmap != null) {
                byte[] thumb = ShareThumbnailUtil.toThumbData(bitmap, true);
                message.thumbData = thumb;
            }
        }

        return message;
    }

    /**
     * Builds a rank webpage card. The short link is used as returned, without an emptiness check.
     * When only a cover URL is given, it is downloaded to the cache path first.
     */
    private WXMediaMessage buildMusicMessage(String shareType, String rankId, String rankType, String rankParam, String channel, String coverPath, String coverUrl, String title, String rankIssue, String championName) {
        String longLink = ShareUrlBuilder.buildMusicUrl(shareType, rankId, rankType, rankParam, channel);
        if (DebugLog.isDebug) {
            DebugLog.debug("share_log", "musicUrl url : " + longLink);
        }
        ShareLinkBuilder linkBuilder = new ShareLinkBuilder();
        ShareLinkBuilder.ShareParam link = linkBuilder.shortenUrl(longLink, CurrentUserIdProvider.getUserId());
        String shortUrl = link.shortUrl;
        if (DebugLog.isDebug) {
            DebugLog.debug("share_log", "short url : " + shortUrl);
        }
        // A failed download empties coverPath, so the file check below finds nothing and no
        // thumbnail is attached.
        if (TextUtils.isEmpty(coverPath) && !TextUtils.isEmpty(coverUrl)) {
            coverPath = PreferenceManager2.getInstance().getCachePath(coverUrl);
            Bitmap bitmap = ImageDownloader.download(coverUrl, coverPath, CurrentUserIdProvider.getUserId());
            if (bitmap != null) {
                BitmapUtil.saveBitmap(bitmap, PreferenceManager2.getInstance().getCachePath(coverUrl), Bitmap.CompressFormat.JPEG);
                bitmap.recycle();
            } else {
                coverPath = "";
            }
        }

        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = shortUrl;

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = webPage;
        // Rank types "1" and "2" put the issue into the title and the champion into the
        // description. For example, title "Top" and issue "5期" give "Top 第5期". Other types use the
        // plain title and a fixed listening line.
        if (!TextUtils.isEmpty(rankType) && (rankType.equals("2") || rankType.equals("1"))) {
            message.title = title + " 第" + rankIssue;
            message.description = championName + " 勇夺桂冠！";
        } else {
            message.title = title;
            message.description = "我正在听" + title + " 的歌曲（来自@乐听音乐）,你也来听听吧！";
        }
        // Only friend shares ("wechat") get the VIP wrapper on the description.
        if ("wechat".equals(channel)) {
            message.description = ShareVipTextBuilder.buildVipCommonText(message.description);
        }
        rankCoverFallback = false;

        File localFile = new LocalFile(coverPath);
        if (DebugLog.isDebug) {
            DebugLog.warn("test1", "imagePath:" + coverPath);
        }

        try {
            if (localFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                if (bitmap != null) {
                    Bitmap scale = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    byte[] thumb = ShareThumbnailUtil.toThumbData(scale, true);
                    message.thumbData = thumb;

                    bitmap.recycle();
                }
            }
        } catch (Exception e) {

            if (DebugLog.isDebug) {
                DebugLog.warn("test1", "Exception:" + e);

            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), com.zaltatro.common.R.drawable.playing_bar_default_avatar);
            rankCoverFallback = true;
            if (bitmap != null) {
                byte[] thumb = ShareThumbnailUtil.toThumbData(bitmap, true);
                message.thumbData = thumb;
            }
        }

        return message;
    }

    /**
     * Builds a singer webpage card from the shortened singer URL. A missing coverPath is filled by
     * downloading imageUrl, and an empty path results when the download fails.
     */
    private WXMediaMessage buildSingerMessage(boolean timeline, String shareType, String singerId, String singerName, String channel, String imageUrl, String coverPath) {
        String musicUrl = ShareUrlBuilder.buildSingerUrl(shareType, singerId, singerName, channel);
        if (DebugLog.isDebug) {
            DebugLog.debug("share_log", "musicUrl url : " + musicUrl);
        }
        ShareLinkBuilder linkBuilder = new ShareLinkBuilder();
        ShareLinkBuilder.ShareParam link = linkBuilder.shortenUrl(musicUrl, CurrentUserIdProvider.getUserId());
        String shortUrl = link.shortUrl;
        if (DebugLog.isDebug) {
            DebugLog.debug("share_log", "short url : " + shortUrl);
        }
        if (TextUtils.isEmpty(coverPath) && !TextUtils.isEmpty(imageUrl)) {
            coverPath = PreferenceManager2.getInstance().getCachePath(imageUrl);
            Bitmap bitmap = ImageDownloader.download(imageUrl, coverPath, CurrentUserIdProvider.getUserId());
            if (bitmap != null) {
                BitmapUtil.saveBitmap(bitmap, PreferenceManager2.getInstance().getCachePath(imageUrl), Bitmap.CompressFormat.JPEG);
                bitmap.recycle();
            } else {
                coverPath = "";
            }
        }

        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = shortUrl;

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = webPage;
        // Moments put everything in the title with an empty description; a friend gets a short
        // title and a separate description.
        if (timeline) {
            message.title = "分享歌手：" + singerName + " - 来乐听音乐听" + singerName + "的热门歌曲~";
            message.description = "";
        } else {
            message.title = "分享歌手：" + singerName;
            message.description = "快来听" + singerName + "的热门歌曲吧";
        }
        singerCoverFallback = false;


        File localFile = new LocalFile(coverPath);
        if (DebugLog.isDebug) {
            DebugLog.warn("test1", "imagePath:" + coverPath);
        }

        try {
            if (localFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                if (bitmap != null) {
                    Bitmap scale = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    byte[] thumb = ShareThumbnailUtil.toThumbData(scale, true);
                    message.thumbData = thumb;

                    bitmap.recycle();
                }
            }
        } catch (Exception e) {

            if (DebugLog.isDebug) {
                DebugLog.warn("test1", "Exception:" + e);

            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), com.zaltatro.common.R.drawable.playing_bar_default_avatar);
            singerCoverFallback = true;
            if (bitmap != null) {
                byte[] thumb = ShareThumbnailUtil.toThumbData(bitmap, true);
                message.thumbData = thumb;
            }
        }

        return message;
    }

    /**
     * Shares an MV as a video card. The KPI entity stores the MV's singer name in the hash field
     * and its genre in the name field, and an EventBus event is posted after the report.
     */
    public void shareMv(ShareParams shareParams, Activity activity, final boolean timeline, final MV mv) {
        shareParams.success = false;
        if (!wxApi.isWxInstalled()) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin not founded");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            reportOtherShareFailure();
            return;
        }

        if (timeline && wxApi.getSupportApi() < 0x21020001) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin friend not suppored");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            reportOtherShareFailure();
            return;
        }
        WXMediaMessage message = buildMvMessage(mv, timeline);

        trackShareStart(mvCoverFallback);

        wxApi.sendMessage(null, timeline, message);
        shareParams.success = true;

        KpiShareEntity entity = new KpiShareEntity();
        entity.setHash(mv.getSingerName());

        entity.setType(3);
        entity.setTarget(timeline ? 1 : 2);
        entity.setName(mv.getGenre());
        StatisticsManager.report(new KpiReportTask(context, entity));
        EventBus.getDefault().post("share_mv_click");
    }

    private WXMediaMessage buildMvMessage(MV mv, boolean timeline) {
        String musicDataUrl = "" + context.getString(com.zaltatro.common.R.string.share_mv_link, mv.getSingerName());

        ShareLinkBuilder linkBuilder = new ShareLinkBuilder();
        ShareLinkBuilder.ShareParam link = linkBuilder.shortenUrl(musicDataUrl, CurrentUserIdProvider.getUserId());
        String shortUrl = musicDataUrl;
        // The short link replaces the long one only when the shortener's code is none of 1, 2 or
        // 3. For example, code 0 uses the short link, and code 2 keeps the long one.
        if (link.code != 1 && link.code != 3 && link.code != 2) {
            shortUrl = link.shortUrl;
        }

        WXVideoObject video = new WXVideoObject();
        video.videoLowBandUrl = shortUrl;
        video.videoUrl = shortUrl;

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = video;
        // Without an album, the title is "song-genre" with a fixed line, which is VIP-wrapped for
        // a friend. With an album, moments use the album as the title, and a friend gets it
        // VIP-wrapped as the description.
        if (TextUtils.isEmpty(mv.getAlbum())) {
            message.title = "分享MV: " + mv.getSongName() + "-" + mv.getGenre();
            message.description = "来自乐听音乐的这支MV很赞哦！推荐给你，与我一起看吧！";
            if (!timeline) {
                message.description = ShareVipTextBuilder.buildVipMvText(message.description);
            }
        } else {
            if (timeline) {
                message.title = mv.getAlbum();
                message.description = "来自乐听音乐的这支MV很赞哦！推荐给你，与我一起看吧！";
            } else {
                message.title = mv.getSongName() + "-" + mv.getGenre();
                message.description = ShareVipTextBuilder.buildVipCommonText(mv.getAlbum());
            }
        }
        // The cached cover path is derived from the image URL and singer name. A null cache file
        // triggers a download to that path; a file that fails to decode gets the default MV icon.
        String path = StoragePaths.mvImageDir + StringUtils.buildImageName(mv.getImageUrl(), mv.getSingerName());
        File imgFile = FileUtils2.getCacheFile(path);

        mvCoverFallback = false;
        try {
            Bitmap bitmap;
            if (imgFile != null) {
                bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                if (bitmap != null) {
                    // scaleBitmap may return the same bitmap, so the original is recycled only
                    // when a new one was produced.
                    Bitmap scale = BitmapUtil.scaleBitmap(bitmap, 150, 150);
                    if (bitmap != scale) {
                        bitmap.recycle();
                    }
                    message.thumbData = ShareThumbnailUtil.toThumbData(scale, true);
                } else {//图片被删除或损坏
                    mvCoverFallback = true;
                    message.thumbData = loadDefaultThumb(com.zaltatro.common.R.drawable.default_mv_icon);
                }
            } else {
                bitmap = ImageDownloader.download(DisplayUtils.buildCoverUrl(context, mv.getImageUrl(), 1, false), path, CurrentUserIdProvider.getUserId());
                if (bitmap != null) {
                    Bitmap scale = BitmapUtil.scaleBitmap(bitmap, 150, 150);
                    if (bitmap != scale) {
                        bitmap.recycle();
                    }
                    message.thumbData = ShareThumbnailUtil.toThumbData(scale, true);
                } else {//封面下载不下来
                    mvCoverFallback = true;
                    message.thumbData = loadDefaultThumb(com.zaltatro.common.R.drawable.default_mv_icon);
                }
            }
        } catch (Exception e) {
            mvCoverFallback = true;
            message.thumbData = loadDefaultThumb(com.zaltatro.common.R.drawable.default_mv_icon);
        }
        return message;
    }

    /**
     * Returns thumbnail bytes for a bundled drawable, or null when it cannot be decoded. A null
     * leaves the message without a thumbnail.
     */
    private byte[] loadDefaultThumb(int resId) {
        Bitmap avatar = BitmapFactory.decodeResource(context.getResources(), resId);
        if (avatar != null) {
            return ShareThumbnailUtil.toThumbData(avatar, true);
        } else {//都找不到这个默认封面!放弃吧!
            return null;
        }
    }

    public void shareMusic(Activity activity, boolean timeline, String title, String desc, String img, String targerUrl) {
        shareToChannel(activity, "music", timeline, title, desc, img, targerUrl);
    }

    public void shareToChannel(Activity activity, String channel, boolean timeline, String title, String desc, String img, String targerUrl) {
        shareToChannelWithFlag(activity, channel, timeline, title, desc, img, targerUrl, false);
    }

    /**
     * Adds a network check to the usual gates. None of the failures reports to the tracker. The
     * channel string is passed as sendMessage's first argument.
     */
    public void shareToChannelWithFlag(Activity activity, String channel, boolean timeline, String title, String desc, String img, String targerUrl, boolean imgUrl) {
        if (!wxApi.isWxInstalled()) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin not founded");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            return;
        }

        if (timeline && wxApi.getSupportApi() < 0x21020001) {
            if (DebugLog.isDebug)
                DebugLog.debug("wei xin friend not suppored");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.cgy));
                }
            });
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(activity)) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.show(context, "网络问题请稍后再试");
                    if (DebugLog.isDebug)
                        DebugLog.warn("share_tip", "网络问题请稍后再试4");
                }
            });
            return;
        }

        // buildWebpageMessage loads the picture on this thread, from a web URL when imgUrl is true
        // and through the user-aware loader otherwise.
        WXMediaMessage message = buildWebpageMessage(title, desc, img, targerUrl, imgUrl);

        wxApi.sendMessage(channel, timeline, message);

    }

    private WXMediaMessage buildWebpageMessage(String title, String desc, String img, String targerUrl, boolean imgUrl) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = targerUrl;

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = webPage;
        message.title = title;
        message.description = desc;


        Bitmap bitmap;
        if (imgUrl) {
            // img is web url
            bitmap = BitmapUtil.loadBitmap(img);
        } else {
            bitmap = BitmapUtil.loadBitmap(img, CurrentUserIdProvider.getUserId());
        }

        // The scaled copy is encoded before the original is recycled. If no picture loads, the app
        // logo is used and webpageCoverFallback is set.
        if (bitmap != null) {
            // 微信对缩略图有尺寸限制,比例随意
            Bitmap scale = BitmapUtil.scaleBitmap(bitmap, 150, 150);
            byte[] thumb = ShareThumbnailUtil.toThumbData(scale, true);
            message.thumbData = thumb;
            bitmap.recycle();
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.title_title_app_logo);
            webpageCoverFallback = true;
            if (bitmap != null) {
                byte[] thumb = ShareThumbnailUtil.toThumbData(bitmap, true);
                message.thumbData = thumb;
            }
        }

        return message;
    }

    /**
     * Shares a mini program card: its title and picture (a web URL), and the page (path) of the
     * mini program (userName) that the card opens. Goes out through sendMessage, with its checks.
     */
    public void shareMiniProgram(Activity activity, boolean timeline, String title, String imageUrl, String path, String userName) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.userName = userName;
        miniProgram.path = path;
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = miniProgram;
        message.title = title;
        Bitmap bitmap = BitmapUtil.loadBitmap(imageUrl);
        if (bitmap != null) {
            // A failed picture load leaves thumbData unset; the card is still sent.
            Bitmap scale = BitmapUtil.scaleBitmap(bitmap, 150, 150);
            message.thumbData = ShareThumbnailUtil.toThumbData(scale, true);
            bitmap.recycle();
        }
        sendMessage(activity, timeline, message);
    }

    /**
     * Optional. Without a tracker, the shares still run and only the statistics calls are skipped.
     */
    public void setStatTracker(StatisticsListener statTracker) {
        this.statTracker = statTracker;
    }

    interface LyricsService {
        /**
         * GET with no fixed path, so the request goes to the base address given when the service
         * is built, with every option sent as a query parameter.
         */
        @retrofit2.http.GET
        rx.Observable<c.s<LyricsBean>> fetchLyrics(@QueryMap Map<String, String> options);
    }


    /** Shares a picture file with a title, to the moments (timeline) or to a chat; see shareImageWithTitle. */
    public void share(String imagePath, String title, Activity activity, int[] thumdailSize, boolean timeline) {
        shareImageWithTitle(imagePath, activity, title, thumdailSize, timeline);
    }

    /** Set by the panels that share a song (the share's end is shown to the user); the setters return this for chaining. */
    private boolean showResult;

    /**
     * Stores the flag and returns this for chaining; setEnabled writes the same field.
     */
    public WeiXinShareHelper setShowResult(boolean showResult) {
        this.showResult = showResult;
        return this;
    }

    public WeiXinShareHelper setEnabled(boolean showResult) {
        return setShowResult(showResult);
    }

    /** Shares the song as a card to a friend, or to the moments when isGroup, from the page at host. */
    public void shareSong(ShareParams shareParams, Context host, boolean isGroup, ShareSong song) {
        shareSong(shareParams, host, isGroup, song, null);
    }

    /** As shareSong, through the song's short link songUrl when one is given. */
    public void shareSong(ShareParams shareParams, Context host, boolean isGroup, ShareSong song, String songUrl) {
        // The host is used as the Activity when it is one, then the constructor's context. With
        // neither, success is cleared and nothing is sent or reported.
        Activity activity = host instanceof Activity ? (Activity) host : (context instanceof Activity ? (Activity) context : null);
        if (activity == null) {
            shareParams.success = false;
            return;
        }
        // A null songUrl goes through shareSongDirect (ShortUrlFactory link); any other value,
        // even "", goes through shareSongWithUrl.
        if (songUrl == null) {
            shareSongDirect(shareParams, activity, isGroup, song);
        } else {
            shareSongWithUrl(shareParams, activity, isGroup, song, songUrl);
        }
    }
}
