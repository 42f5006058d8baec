/*
 * Sends songs, MVs, playlists, play queues, singers, ranks, custom content and single images to QQ
 * through a QQInstallChecker. Each share method builds a title, summary, link and image URL,
 * falling back to a default image when none is found. The link is usually shortened or sent
 * through ShareSender, ShareLinkBuilder or CountersignManager. Most methods then hand off to
 * doShare, which sets the sharing flag and passes a QqShareListener to the helper. Early failures
 * and the listener's results are posted as message codes to messageHandler on the main looper,
 * which shows toasts, calls the ShareCallback, sets the activity result and finishes the activity.
 * The hosting activity must forward onActivityResult so QQ's reply reaches the helper.
 */
package com.zaltatro.framework.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentConfigEntity;
import com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.remixflutter.RemixStatEvent;
import com.zaltatro.android.app.remixflutter.datacenter.bi.TraceReporter;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mymusic.localmusic.match.LocalMusicMatcher;
import com.zaltatro.android.share.countersign.CountersignManager;
import com.zaltatro.android.share.countersign.delegate.MusicQueeuShareList;
import com.zaltatro.android.share.countersign.entity.CountersignRequest;
import com.zaltatro.android.share.countersign.entity.CountersignResult;
import com.zaltatro.android.share.countersign.utils.CounterSignUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.ShareEventLogger;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.share.ShareApmReporter;
import com.zaltatro.common.share.ShareContent;
import com.zaltatro.common.share.ShareTextBuilder;
import com.zaltatro.common.share.ShareTextHelper;
import com.zaltatro.common.share.callback.ShareFinishListener;
import com.zaltatro.common.share.model.QQInstallChecker;
import com.zaltatro.common.share.model.QqShareListener;
import com.zaltatro.common.share.model.ShareCancel;
import com.zaltatro.common.share.model.ShareComplete;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.share.model.ShareError;
import com.zaltatro.common.sharev2.model.ShareParams;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.AlbumImageLoader;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.song.SongDbHelper;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.common.FileNameResolver;
import com.zaltatro.framework.share.common.ShareActivityFinisher;
import com.zaltatro.framework.share.common.ShareThumbnailUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.common.ShortUrlFactory;
import com.zaltatro.framework.share.entity.ShareInfo;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.entity.WxShareHelper;
import com.zaltatro.framework.share.link.ShareLinkBuilder;
import com.zaltatro.framework.share.link.ShareSender;
import com.zaltatro.framework.share.link.ShareUrlBuilder;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceShareEntity;
import com.zaltatro.framework.statistics.easytrace.task.ShareTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiReportTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiShareEntity;
import com.zaltatro.framework.statistics.reporter.StatisticsListener;

import de.greenrobot.event.EventBus;

import java.util.Hashtable;
import java.util.Map;

public class ShareToQQ extends ShareContent {
    /**
     * Host screen for every share. The handler calls setResult on it and finishes it, and it also
     * serves as the Context for string resources, database lookups and report tasks.
     */
    private Activity activity;
    /**
     * Initialised in the constructor. It performs the QQ calls and receives the results forwarded
     * from onActivityResult.
     */
    private QQInstallChecker qqShareHelper = new QQInstallChecker();
    private ShareCallback callback;//分享成功失败的回调
    private boolean showSuccessToast = true;//分享成功或取消时是否弹toast
    private ShareSong song;
    private ShareList shareList;
    private MV mv;
    private ShareCustomContent customContent;
    private StatisticsListener statisticsListener;
    /**
     * Only suppresses the success toast. The cancel toast in messageHandler checks
     * showSuccessToast alone.
     */
    private boolean silent;
    /**
     * Set to true by doShare and shareKuqun and not set back to false anywhere in this class. It
     * gates onActivityResult, so results that arrive before any share has started are ignored.
     */
    public boolean sharing = false;

    public ShareToQQ(Activity activity) {
        this.activity = activity;
        // The helper is set up once per instance, so one ShareToQQ can serve several shares from
        // the same activity.
        this.qqShareHelper.init();
    }

    public ShareToQQ setSilent(boolean silent) {
        this.silent = silent;
        // Returns this so the call can be chained right after the constructor.
        return this;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hand the QQ result to the helper only once a share is under way, so the listener passed
        // in doShare or shareKuqun gets its onComplete, onError or onCancel call.
        if (qqShareHelper != null && sharing) {
            qqShareHelper.handleResult(requestCode, resultCode, data);
        }
    }

    public void setStatisticsListener(StatisticsListener statisticsListener) {
        // Optional. Every report helper and the doShare listener check it for null first, so
        // leaving it unset only skips the statistics.
        this.statisticsListener = statisticsListener;
    }

    /**
     * 分享歌曲
     */
    @Override
    public void shareSong(ShareParams shareParams, ShareSong song) {
        // The song is kept in a field because buildShareLink, doShare and buildSignedSongUrl read
        // it directly rather than taking it as a parameter.
        this.song = song;
        shareSongInternal(shareParams);
    }

    @Override
    public void shareMv(ShareParams shareParams, MV mv) {
        this.mv = mv;
        shareMvCard(shareParams);
    }

    @Override
    public void sharePlaylist(ShareParams shareParams, ShareList shareList, ShareFinishListener shareFinishListener) {
        this.shareList = shareList;
        shareListInternal(shareParams, shareFinishListener);
    }

    @Override
    public void shareEntry(WxShareHelper shareEntity) {
        // An empty URL stops the share with a toast. No statistics are reported and no handler
        // message is posted in that case.
        String playlistUrl = shareEntity.buildShareUrl();
        if (TextUtils.isEmpty(playlistUrl)) {
            ToastUtils.showResource(KGCommonApplication.getContext(),
                    R.string.share_pc_default_list_cannot_share);
            return;
        }
        doShare(shareEntity.title, shareEntity.summary, playlistUrl,
                shareEntity.imageUrl);
        // Here the start is reported after doShare has handed off to QQ, and the image is always
        // flagged as not the default.
        reportShareState(false);
    }

    /** The custom content that sendCustomContent shares. */
    public void setShareContent(ShareCustomContent shareCustomContent) {
        customContent = shareCustomContent;
    }

    @Override
    public void shareCustomContent(ShareCustomContent shareCustomContent) {
        // Unlike setShareContent, this stores the content and sends it at once.
        customContent = shareCustomContent;
        sendCustomContent();
    }

    private void shareSongInternal(ShareParams shareParams) {
        shareSongCard(shareParams);
    }

    /**
     * Builds and sends the song link and returns the URL on code 0, "" on a positive code and null
     * on a negative one. For example, code 2 returns "". The song field and the share text are
     * updated whatever the code is.
     */
    public String createSongShareUrl(ShareSong song) {
        this.song = song;
        ShareSender shareSender = new ShareSender();
        String linkStr = ShareTextBuilder.buildSongShareUrl(song, "qq_client");
        ShareSender.ShareSendResult sendResult = shareSender.send(linkStr,
                song.hashValue,
                CurrentUserIdProvider.getUserId());
        setShareText(sendResult.shareText);
        if (sendResult.code == 0) {
            return sendResult.url;
        } else if (sendResult.code > 0) {
            return "";
        } else {
            return null;
        }
    }

    /**
     * A simpler song share than shareSongCard. It reports no statistics, skips the thread id and
     * extra link parameters, and uses a title and summary built here. The success flag stays false
     * unless doShare is reached.
     */
    public void shareSongToQQ(ShareParams shareParams, ShareSong song) {
        this.song = song;
        shareParams.success = false;
        String songName = this.song.trackName;

        // A missing hash is filled from the song database, but only for a real audio id. An id of
        // -1 skips the lookup.
        if (TextUtils.isEmpty(this.song.hashValue)
                && this.song.audioId != -1) {
            String hash = SongDbHelper.getHash(activity, this.song.audioId);
            this.song.hashValue = hash;
        }

        ShareUtils.checkSongShareToWebPage(this.song);

        ShareSender.ShareSendResult shareSendResult = ShortUrlFactory
                .createSongUrl(song, "qq_client");

        // Both failure toasts are posted with a 1000 ms delay. Code 2 leads to message 2, which
        // shows the cannot-share toast, sets result 2 and finishes the activity. Any other nonzero
        // code leads to message 3, the network toast, which does not finish the activity.
        if (shareSendResult.code != 0) {
            if (shareSendResult.code == 2) {
                messageHandler.sendEmptyMessageDelayed(2, 1000);
            } else {
                messageHandler.sendEmptyMessageDelayed(3, 1000);
            }
            return;
        }

        String imagePath = null;//图片地址

        // An empty albumId becomes -1 for the cover lookup.
        int albumId = (TextUtils.isEmpty(this.song.albumId) ? -1 : Integer.valueOf(this.song.albumId));
        // The image is chosen in order: the cover resolved from the file name and album, then the
        // URL from AlbumImageLoader, then albumAudioId, and finally the default share image.
        imagePath = FileNameResolver.resolveFileName(this.song.fileName, albumId, CurrentUserIdProvider.getUserId());
        if (DebugLog.enabled) {
            DebugLog.d("share_debug", "mShareSong.mFileName:" + imagePath);
        }
        if (TextUtils.isEmpty(imagePath)) {
            AlbumImageLoader loader = new AlbumImageLoader(activity);
            imagePath = loader.load(this.song.hashValue, this.song.fileName, this.song.trueDuration, CurrentUserIdProvider.getUserId()).getUrl();
            if (DebugLog.enabled) {
                DebugLog.d("album_debug", String.format("share img url %s", imagePath));
            }
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = this.song.albumAudioId;
            }
        }
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = "https://images.example/default_share.png";
        }

        String shareTitle = song.artistName + " - " + song.trackName;
        String shareMsg = "点击打开音乐背后的故事";
        // The default summary is replaced by the configured friend text only when the share config
        // exists and its text is non-empty.
        CommentConfigEntity.DataBean.Share config = CommentConfigPrefs.getInstance().getShareConfig();
        if (config != null && !TextUtils.isEmpty(config.getFriend())) {
            shareMsg = config.getFriend();
        }
        doShare(shareTitle, shareMsg, shareSendResult.url, imagePath);
        shareParams.success = true;
    }

    /**
     * The main song share, reached from shareSong. It checks the link first, then picks the image,
     * then sends to QQ, and only after the hand-off reports KPI and trace data.
     */
    private void shareSongCard(ShareParams shareParams) {
        shareParams.success = false;
        String songName = song.trackName;

        if (TextUtils.isEmpty(song.hashValue)
                && song.audioId != -1) {
            String hash = SongDbHelper.getHash(activity, song.audioId);
            song.hashValue = hash;
        }

        // A non-empty albumAudioId adds the fmtypeimg parameter (set to bitrateLevel) to the link
        // and is also used as the cover template below.
        boolean isFmtypeimg = !TextUtils.isEmpty(song.albumAudioId);

        ShareUtils.checkSongShareToWebPage(song);
        ShareInfo shareEntity = ShareUtils.getShareEntity(song, false);

        // buildShareLink may rewrite the song's hash, artist, file name, size and track name when
        // a local match rescues the link. Everything after this call therefore reads the updated
        // fields.
        ShareSender.ShareSendResult shareSendResult = buildShareLink(
                song.fileName,
                song.trackName,
                song.artistName,
                song.hashValue,
                song.duration,
                isFmtypeimg,
                song.bitrateLevel,
                song.albumId,
                shareEntity.getThreadId());

        // Failures report nosong for code 2 and other for anything else, alongside the same
        // delayed messages 2 and 3 that shareSongToQQ uses.
        if (shareSendResult.code != 0) {
            if (shareSendResult.code == 2) {
                messageHandler.sendEmptyMessageDelayed(2, 1000);
                reportNoSong();
            } else {
                messageHandler.sendEmptyMessageDelayed(3, 1000);
                reportOtherFailure();
            }
            return;
        }

        String imagePath = null;//图片地址

        int albumId = (TextUtils.isEmpty(song.albumId) ? -1 : Integer.valueOf(song.albumId));

        if (!TextUtils.isEmpty(song.albumAudioId)) {
            // albumAudioId is a URL template whose {size} placeholder becomes 120. For example,
            // "…/{size}/a.jpg" becomes "…/120/a.jpg".
            imagePath = song.albumAudioId.replace("{size}", "120");
        } else {
            imagePath = FileNameResolver.resolveFileName(song.fileName, albumId, CurrentUserIdProvider.getUserId());
        }
        if (DebugLog.enabled) {
            DebugLog.d("share_debug", "mShareSong.mFileName:" + imagePath);
        }
        if (TextUtils.isEmpty(imagePath)) {
            AlbumImageLoader loader = new AlbumImageLoader(activity);
            imagePath = loader.load(
                    song.hashValue, song.fileName, song.trueDuration, CurrentUserIdProvider.getUserId()).getUrl();
            if (DebugLog.enabled) {
                DebugLog.d("album_debug", String.format("share img url %s", imagePath));
            }
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = song.albumAudioId;
            }
        }
        // Set only when every source came up empty. The flag is passed to the statistics listener
        // through reportShareState.
        boolean isDefaultImage = false;
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = "https://images.example/default_share.png";
            isDefaultImage = true;
        }

        String shareTitle = shareEntity.getTitle();
        String shareMsg = shareEntity.getSummary();
        // An empty summary from the share entity falls back to the default summary resource.
        if (TextUtils.isEmpty(shareMsg)) {
            shareMsg = KGApplication.getContext().getString(R.string.share_summary_defalut);
        }

        reportShareState(isDefaultImage);
        // For a song with isPlaying set and a non-empty singerId, the title becomes the comment
        // share text and the summary becomes singerId. Otherwise the entity's title and summary
        // are kept.
        if (song.isPlaying && !TextUtils.isEmpty(song.singerId)) {
            shareTitle = KGApplication.getContext().getString(R.string.comment_share_text);
            shareMsg = song.singerId;
            doShare(shareTitle, shareMsg, shareSendResult.url, imagePath);
        } else {
            doShare(shareTitle, shareMsg, shareSendResult.url, imagePath);
        }

        // Success here only means the request was handed to QQ. The real outcome arrives later
        // through the doShare listener and messageHandler.
        shareParams.success = true;

        final KpiShareEntity entity = new KpiShareEntity();
        entity.setHash(song.hashValue);
        entity.setContentType(1);
        entity.setChannel(4);
        entity.setName(song.fileName);
        // The effect id is recorded only for local songs, matching the effect_id parameter that
        // buildShareLink adds.
        if (song.isLocal) {
            entity.setEffectId(song.sortIndex);
        }
        StatisticsManager.report(new KpiReportTask(activity, entity));

        EasyTraceShareEntity traceEntity = new EasyTraceShareEntity(
                song.source,
                "QQ好友",
                1, song.trackName);
        traceEntity.setHash(song.hashValue);
        traceEntity.setExtraInfo(song.albumName);
        traceEntity.setBitrate(song.bitrate);
        traceEntity.setSubtitle(song.shareSubtitle);
        traceEntity.setDuration(song.trueDuration);
        traceEntity.setOffline(song.isOffline);
        BackgroundServiceUtil.trace(new ShareTraceTask(activity, traceEntity));
    }

    /**
     * Reports the start first and then whether the default image was used. It does nothing without
     * a listener.
     */
    private void reportShareState(boolean defaultImg) {
        if (statisticsListener != null) {
            statisticsListener.onShareStart();
            statisticsListener.setDefaultImage(defaultImg);
        }
    }

    private void reportNoSong() {
        if (statisticsListener != null) {
            // "nosong" marks content the server would not share. reportOtherFailure covers the
            // rest, and the cancel path in doShare uses "userdrop".
            statisticsListener.onShareFail("nosong");
        }
    }

    private void reportOtherFailure() {
        if (statisticsListener != null) {
            statisticsListener.onShareFail("other");
        }
    }

    /**
     * 分享MV
     */
    public void shareMvCard(ShareParams shareParams) {
        // The trace below is sent before validation, so even a rejected MV share is traced.
        shareParams.success = false;

        EasyTraceShareEntity traceEntity = new EasyTraceShareEntity(
                mv.getSourceName(),
                "QQ好友",
                3, mv.getGenre());
        traceEntity.setHash(mv.getSingerName());
        traceEntity.setQuality(mv.getQuality().getName());
        traceEntity.setTypeName((mv.getDefaultQuality() == 1) ? "短片" : "MV");
        BackgroundServiceUtil.trace(new ShareTraceTask(activity, traceEntity));

        // getSingerName serves as the MV's hash here. When it is empty, message 5 is posted at
        // once without delay; it only shows a toast and leaves the activity open.
        if (TextUtils.isEmpty(mv.getSingerName())) {
            if (DebugLog.enabled) {
                DebugLog.log("share mv with null hash");
            }
            messageHandler.sendEmptyMessage(5);
            reportNoSong();
            return;
        }
        shareMvLink();

        shareParams.success = true;
        // Posted only on the success path, after the link share has been handed off.
        EventBus.getDefault().post("share_mv_click");
    }

    private void shareMvLink() {
        String title = mv.getSongName() + "-" + mv.getGenre();
        // An empty album falls back to fixed description text.
        String description = TextUtils.isEmpty(mv.getAlbum()) ? "看高清MV，用示例音乐" : mv.getAlbum();
        String link = "";
        link += activity.getString(R.string.share_mv_link, mv.getSingerName());
        //先走短地址
        ShareLinkBuilder.ShareParam shareParam = new ShareLinkBuilder().shortenUrl(link, CurrentUserIdProvider.getUserId());
        // The short URL replaces the long link only when the code is not 1, 2 or 3. For example,
        // code 2 keeps the long link, so the MV is still shared rather than failing.
        if (shareParam.code != 1
                && shareParam.code != 3
                && shareParam.code != 2) {
            link = shareParam.url;
        }
        String highQualityUrl = DisplayUtils.getSizedImageUrl(
                activity,
                mv.getImageUrl(),
                1,
                false);
        String defaultImageUrl = "https://images.example/default_share.png";
        // An empty sized image URL switches to the default image and sets the default-image flag
        // for the statistics.
        String imageUrl = TextUtils.isEmpty(highQualityUrl) ? defaultImageUrl : highQualityUrl;
        boolean isDefaultImage = TextUtils.isEmpty(highQualityUrl) ? true : false;
        reportShareState(isDefaultImage);
        doShare(title, description, link, imageUrl);

        KpiShareEntity kpiEntity = new KpiShareEntity();
        kpiEntity.setHash(mv.getSingerName());
        kpiEntity.setContentType(3);
        kpiEntity.setChannel(4);
        kpiEntity.setName(mv.getGenre());
        StatisticsManager.report(new KpiReportTask(activity, kpiEntity));
    }

    private void shareListInternal(ShareParams shareParams, ShareFinishListener shareFinishListener) {
        sharePlaylistCard(shareParams, shareFinishListener);
    }

    /**
     * Shares the play queue through a countersign request built from the queue's song ids. The
     * model becomes the shareList field, and the signed text is stored as its label. No success
     * flag, KPI or trace is recorded for this share.
     */
    public void shareMusicQueue(MusicQueeuShareList shareModel) {
        this.shareList = shareModel;
        String shareTitle = "%s的《播放队列》";
        // Fills the title template with the user's nickname when a valid user is logged in, and
        // with a fixed placeholder name otherwise.
        if (UserPrefs.hasValidUser()) {
            shareTitle = String.format(shareTitle, UserPrefs.getNickname());
        } else {
            shareTitle = String.format(shareTitle, "示例用户");
        }

        CountersignRequest request = new CountersignRequest(1,
                5, shareModel.getSongIds(),
                CounterSignUtils.getSignKey());
        request.setName(shareList.getArtist());
        CountersignManager manager = CountersignManager.getInstance();
        CountersignResult response = manager.request(request);
        String shareUrl = response.getShareUrl();
        String sign = response.getSign();
        String description = CounterSignUtils.toSignText(sign);
        shareList.setLabel(description);

        String defaultImageUrl = "https://images.example/default_share.png";
        String imgUrl = TextUtils.isEmpty(shareList.getAlbum()) ? defaultImageUrl : shareList.getAlbum();
        // The "myplaylist" name gets a fixed message. Any other name has its message built from
        // the configured queue share template and the list's artist.
        String message = shareList.getName().equals("myplaylist") ? "我在示例常听的《播放队列》，你也来听听吧!" :
                ShareThumbnailUtil.buildMessage(ConfigManager.getInstance().
                        getString(AppConstants.KEY_QUEUE_SHARE_MESSAGE), shareList.getArtist(), "");
        doShare(shareTitle, message, shareUrl, imgUrl);
    }

    /**
     * Uses the activity passed in for string resources instead of the field, although doShare and
     * the handler still use the field.
     */
    public void sharePcDefaultList(Activity activity, int listType,
                                   String specialId, String shareTitle, String description,
                                   String extra) {
        final String title = activity.getString(R.string.share_pc_default_title,
                shareTitle);
        ShareLinkBuilder shareLinkBuilder = new ShareLinkBuilder();
        long playlistUserId = CurrentUserIdProvider.getUserId();
        String longPlaylistUrl = ShareUrlBuilder.buildDefaultUrl(listType, extra,
                specialId);
        String shortPlaylistUrl = null;
        // Shortening is tried only when the long URL is non-empty. A null ShareParam leaves the
        // short URL null.
        if (TextUtils.isEmpty(longPlaylistUrl) == false) {
            ShareLinkBuilder.ShareParam playlistShareParam = shareLinkBuilder.shortenPlaylistUrl(
                    longPlaylistUrl, playlistUserId);
            if (playlistShareParam != null) {
                shortPlaylistUrl = playlistShareParam.url;
            }
        }
        // Without a short URL, message 3 shows the network toast after 1000 ms and sets result 2
        // without finishing the activity.
        if (TextUtils.isEmpty(shortPlaylistUrl)) {
            messageHandler.sendEmptyMessageDelayed(3, 1000);
            return;
        }
        final String message = activity.getString(R.string.share_pc_default_message1, shareTitle,
                TextUtils.isEmpty(description) ? "PC默认列表" : description);

        String imgUrl = "http://images.example/h5_pic/pc_default_list.jpg";
        doShare(title, message, shortPlaylistUrl, imgUrl);
    }

    /**
     * Builds the playlist link in one of three ways. A special list gets a signed special URL. A
     * playlist gets a signed playlist URL, with "myplaylist" first checked by checkMyPlaylist.
     * Anything else gets an unsigned status URL. Each link is then shortened.
     */
    private void sharePlaylistCard(ShareParams shareParams, ShareFinishListener shareFinishListener) {
        shareParams.success = false;

        ShareLinkBuilder shareLinkBuilder = new ShareLinkBuilder();
        long playlistUserId = CurrentUserIdProvider.getUserId();
        ShareLinkBuilder.ShareParam playlistShareParam = null;
        String channel = "qq_client";

        if (ShareUtils.isShareSpecial(shareList.getName())) {
            String longPlaylistUrl = CountersignManager.sign(
                    ShareUrlBuilder.buildSpecialUrl(channel, shareList.getName(), shareList.getArtist(),
                            shareList.getTimestamp(), shareList.getBitrate(), shareList.getStatus(), shareList.getSummary()),
                    shareList.getTitle());
            playlistShareParam = shareLinkBuilder.shortenUrl(longPlaylistUrl,
                    playlistUserId);
        } else if (ShareUtils.isSharePlaylist(shareList.getName())) {
            if (shareList.getName().equals("myplaylist")) {
                int mylistResult = shareLinkBuilder.checkMyPlaylist(shareList.getBitrate(), shareList.getSummary(),
                        shareList.getTimestamp(), shareList.getDuration(), playlistUserId);

                // Any check result other than 1 stops the share with a toast and an "other"
                // failure report. No handler message is posted, so the activity is not finished.
                if (mylistResult != 1) {
                    // The toast goes through runOnUiThread so it shows on the main thread
                    // whichever thread runs this method.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(activity, "网络错误，请重试");
                        }
                    });

                    reportOtherFailure();
                    return;
                } else {
                    String longPlaylistUrl = CountersignManager.sign(
                            ShareUrlBuilder.buildMyPlaylistUrl(channel, shareList.getName(), shareList.getArtist(),
                                    shareList.getTimestamp(), shareList.getBitrate(), shareList.getDuration(),
                                    shareList.getSummary())
                            , shareList.getTitle());
                    // The myplaylist link goes through shortenPlaylistUrl, while the other
                    // branches use shortenUrl.
                    playlistShareParam = shareLinkBuilder.shortenPlaylistUrl(longPlaylistUrl,
                            CurrentUserIdProvider.getUserId());
                }
            } else {
                String longPlaylistUrl = CountersignManager.sign(
                        ShareUrlBuilder.buildPlaylistUrl(channel, shareList.getName(), shareList.getArtist(),
                                shareList.getTimestamp(), shareList.getBitrate(), shareList.getSummary()),
                        shareList.getTitle());
                playlistShareParam = shareLinkBuilder.shortenUrl(longPlaylistUrl,
                        playlistUserId);
            }
        } else {
            String longPlaylistUrl = ShareUrlBuilder.buildStatusUrl(channel, shareList.getStatus());
            playlistShareParam = shareLinkBuilder.shortenUrl(longPlaylistUrl,
                    playlistUserId);
        }

        String shortPlaylistUrl = playlistShareParam.url;
        // The share text is stored before the URL is checked, so it is set even when the share
        // then fails.
        setShareText(playlistShareParam.shareText);
        boolean isDefaultImage = TextUtils.isEmpty(shareList.getAlbum());
        String imgUrl = isDefaultImage ? "https://images.example/default_share.png" : shareList.getAlbum();
        String title = ShareTextBuilder.buildShareTitle(shareList.getName(), shareList.getArtist(), shareList.getPath());
        String messag = ShareTextBuilder.buildShareMessage(shareList.getLabel(), shareList.getName(), shareList.getUrl(), shareList.getPath());
        // An empty short URL ends the share. Code 2 posts message 2 and reports nosong, and other
        // codes post message 3 and report other.
        if (TextUtils.isEmpty(shortPlaylistUrl)) {
            if (playlistShareParam.code == 2) {
                messageHandler.sendEmptyMessageDelayed(2, 1000);
                reportNoSong();
            } else {
                messageHandler.sendEmptyMessageDelayed(3, 1000);
                reportOtherFailure();
            }
            return;
        }
        reportShareState(isDefaultImage);
        doShare(title, messag, shortPlaylistUrl, imgUrl);

        shareParams.success = true;
        // The finish listener runs only after a successful hand-off, never on the failure returns
        // above.
        if (null != shareFinishListener) {
            shareFinishListener.onShareFinish();
        }
        final KpiShareEntity entity = new KpiShareEntity();
        // An "album" list is recorded as content type 4, and below as trace type 4. Other lists
        // use 2 for both.
        if ("album".equals(shareList.getName())) {
            entity.setContentType(4);
        } else {
            entity.setContentType(2);
        }
        entity.setId(shareList.getStatus());
        entity.setChannel(4);
        entity.setName(shareList.getArtist());
        StatisticsManager.report(new KpiReportTask(activity, entity));

        int traceType = 2;
        if ("album".equals(shareList.getName())) {
            traceType = 4;
        }
        EasyTraceShareEntity traceEntity = new EasyTraceShareEntity(shareList.getPath(),
                "QQ好友", traceType, shareList.getArtist());
        traceEntity.setExtraInfo(shareList.getSource());
        BackgroundServiceUtil.trace(new ShareTraceTask(activity, traceEntity));
    }

    /**
     * Shares a singer page. The title and summary are built from singerName, and qqDefaultImgUrl
     * is not read; an empty qqImgUrl falls back to the fixed default image.
     */
    public void shareSinger(ShareParams shareParams, String singerId,
                            String singerName, String qqImgUrl, String qqDefaultImgUrl) {
        shareParams.success = false;

        String musicUrl = ShareUrlBuilder.buildSingerUrl("singer", singerId,
                singerName, "qq_client");
        if (DebugLog.enabled) {
            DebugLog.d("share_debug", "musicUrl url : " + musicUrl);
        }
        ShareLinkBuilder link = new ShareLinkBuilder();
        ShareLinkBuilder.ShareParam share = link.shortenUrl(musicUrl,
                CurrentUserIdProvider.getUserId());
        // Despite its name, this variable holds the ShareParam URL returned by shortenUrl.
        String longUrl = share.url;
        if (DebugLog.enabled) {
            DebugLog.d("share_debug", "short url : " + longUrl);
        }

        String defaultImageUrl = "https://images.example/default_share.png";
        boolean isDefaultImage = TextUtils.isEmpty(qqImgUrl);
        String imgUrl = TextUtils.isEmpty(qqImgUrl) ? defaultImageUrl : qqImgUrl;
        if (TextUtils.isEmpty(longUrl)) {
            // Code 2 posts message 7, the singer-specific cannot-share toast, which sets result 2
            // and finishes the activity.
            if (share.code == 2) {
                messageHandler.sendEmptyMessageDelayed(7, 1000);
                reportNoSong();
            } else {
                messageHandler.sendEmptyMessageDelayed(3, 1000);
                reportOtherFailure();
            }
            return;
        }
        reportShareState(isDefaultImage);
        String title = "分享歌手：" + singerName;
        String messag = "快来听" + singerName + "的热门歌曲吧";
        doShare(title, messag, longUrl, imgUrl);

        shareParams.success = true;
        final KpiShareEntity entity = new KpiShareEntity();
        entity.setContentType(6);
        entity.setChannel(4);
        // An empty singerId is recorded as id -1.
        entity.setId(TextUtils.isEmpty(singerId) ? -1 : Integer.valueOf(singerId));
        entity.setName(singerName);
        StatisticsManager.report(new KpiReportTask(activity, entity));
    }

    /**
     * Shares a rank page. The title and summary come from rankSongName and artistName, which are
     * rewritten according to rankType. pcImgUrl is not read.
     */
    public void shareRank(ShareParams shareParams, String rankId, String rankType, String rankName,
                          String pcImgUrl, String imgUrl, String rankSongName, String rankNum, String artistName) {
        shareParams.success = false;

        String musicUrl = ShareUrlBuilder.buildRankUrl("rank", rankId, rankType,
                rankName, "qq_client");
        if (DebugLog.enabled) {
            DebugLog.d("share_debug", "musicUrl url : " + musicUrl);
        }
        ShareLinkBuilder link = new ShareLinkBuilder();
        ShareLinkBuilder.ShareParam share = link.shortenUrl(musicUrl,
                CurrentUserIdProvider.getUserId());
        String longUrl = share.url;
        if (DebugLog.enabled) {
            DebugLog.d("share_debug", "short url : " + longUrl);
        }
        boolean isDefaultImage = TextUtils.isEmpty(imgUrl);
        String defaultImageUrl = "https://images.example/default_share.png";
        String imageUrl = TextUtils.isEmpty(imgUrl) ? defaultImageUrl : imgUrl;
        if (DebugLog.enabled) {
            DebugLog.d("share_debug", "imageUrl url : " + imageUrl);
        }
        if (TextUtils.isEmpty(longUrl)) {
            if (share.code == 2) {
                messageHandler.sendEmptyMessageDelayed(2, 1000);
                reportNoSong();
            } else {
                messageHandler.sendEmptyMessageDelayed(3, 1000);
                reportOtherFailure();
            }
            return;
        }
        // For rankType "1" or "2", the number is appended to the title and the crown phrase to the
        // artist. For example, "X" with rankNum "3" becomes "X 第3". Other types replace the
        // summary with a sentence built around the song name.
        if (!TextUtils.isEmpty(rankType)
                && (rankType.equals("2")
                || rankType.equals("1"))) {
            rankSongName += " 第" + rankNum;
            artistName = artistName + " 勇夺桂冠！";
        } else {
            artistName = "我正在听" + rankSongName + " 的歌曲（来自@示例音乐）,你也来听听吧！";
        }
        reportShareState(isDefaultImage);
        doShare(rankSongName, artistName, longUrl, imageUrl);
        shareParams.success = true;

        final KpiShareEntity entity = new KpiShareEntity();
        entity.setContentType(5);
        entity.setChannel(4);
        entity.setName(rankSongName);
        // An empty rankId is recorded as id -1.
        entity.setId(TextUtils.isEmpty(rankId) ? -1 : Integer.valueOf(rankId));
        StatisticsManager.report(new KpiReportTask(activity, entity));
    }

    @Override
    public void setCallback(ShareCallback callback) {
        // The handler calls onSuccess, onCancel or onError on this callback for messages 0, 4 and
        // 6.
        this.callback = callback;
    }

    @Override
    public void setShowSuccessToast(boolean showSuccessToast) {
        // This flag gates both the success toast and the cancel toast.
        this.showSuccessToast = showSuccessToast;
    }

    @Override
    public void sendCustomContent() {
        shareCustomContentInternal();
    }

    private void shareCustomContentInternal() {
        // Does nothing when no content has been set.
        if (customContent != null) {
            String title = customContent.getTitle();
            String link = customContent.getLink();
            String imageUrl = customContent.getImageUrl();
            String defaultImageUrl = "https://images.example/default_share.png";
            imageUrl = TextUtils.isEmpty(imageUrl) ? defaultImageUrl : imageUrl;

            String description = customContent.getDescription();
            // The share type is passed to the helper before either branch sends the content.
            qqShareHelper.setShareType(customContent.getShareType());
            String channel = customContent.getChannel();
            // The "share_kuqun" channel goes through shareKuqun, which passes the channel to the
            // helper and reports no statistics. Any other channel, including null, uses doShare.
            if ("share_kuqun".equals(channel)) {
                shareKuqun(title, channel, description, link, imageUrl);
            } else {
                doShare(title, description, link, imageUrl);
            }
        }
    }

    @Override
    public void shareImage(String url) {
        // Without QQ installed, message 6 carries text, so the handler calls onError and shows the
        // network toast. An "other" failure is also reported.
        if (!QQInstallChecker.isInstalled(activity)) {
            Message message = messageHandler.obtainMessage(6, "请安装QQ客户端");
            messageHandler.sendMessage(message);
            reportOtherFailure();
            return;
        }
        qqShareHelper.setSharing(true);
        reportShareState(false);
        // Sends only an image, with null title and link, so doShare always takes the plain share
        // branch here.
        doShare(null, null, null, url);
    }

    /**
     * The common hand-off to QQ. It marks sharing first so the later onActivityResult is
     * forwarded. The listener turns QQ's outcome into handler messages: error becomes 6, complete
     * becomes 0 and cancel becomes 4. Each outcome also feeds the statistics listener, event logs
     * and APM reports.
     */
    private void doShare(String title, String description, String link, String imageUrl) {
        sharing = true;
        // Built from the song field for every share, not only song shares, so a song left from an
        // earlier call affects later shares. With no song the result is "".
        String shareHeThreadUrl = buildSignedSongUrl(song);
        QqShareListener listener = new QqShareListener() {
            @Override
            public void onError(ShareError shareError) {
                if (DebugLog.enabled) {
                    DebugLog.d("qq_share_debug", "onError: " + shareError.getMessage());
                }
                ShareEventLogger.logEvent("分享失败", "QQ");
                Message message = new Message();
                message.what = 6;
                // The error text rides on the message. A non-null text makes the handler show its
                // network toast, and a null text shows no toast.
                message.obj = shareError.getMessage();
                messageHandler.sendMessage(message);
                reportOtherFailure();
                ShareApmReporter.reportWholeFlowFailed("E5", 8, ShareApmReporter.SHARE_CODE_13);
                ShareEventLogger.logShareResult("0", "03");
                ShareTextHelper.onShareFinished(ShareToQQ.this);
            }

            @Override
            public void onComplete(ShareComplete shareComplete) {
                if (DebugLog.enabled) {
                    DebugLog.d("qq_share_debug", "onComplete: ");
                }
                ShareEventLogger.logEvent("分享成功", "QQ");
                TraceReporter.reportType(RemixStatEvent.SONG_SHARE_SUCCESS, "3");
                messageHandler.sendEmptyMessage(0);
                if (statisticsListener != null) {
                    statisticsListener.onShareSuccess();
                }
                ShareApmReporter.reportWholeFlowSuccess();
                ShareEventLogger.logShareResult("1", "03");
                ShareTextHelper.showShareToast(ShareToQQ.this);
            }

            @Override
            public void onCancel(ShareCancel shareCancel) {
                ShareEventLogger.logEvent("取消分享", "QQ");
                messageHandler.sendEmptyMessage(4);
                if (statisticsListener != null) {
                    statisticsListener.onShareFail("userdrop");
                }
                ShareApmReporter.reportWholeFlowFailed("E6", 8, ShareApmReporter.SHARE_CODE_14);
                ShareEventLogger.logShareResult("0", "03");
                ShareTextHelper.onShareStarted(ShareToQQ.this);
            }
        };
        // The song-link variant is used only when a signed URL exists, the song is neither hidden
        // nor already shared, and both title and link are non-empty. The first check
        // short-circuits on an empty URL, so song is read only when one has been set.
        if (!TextUtils.isEmpty(shareHeThreadUrl) && !song.isHidden
                && !song.isShared && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(link)) {
            qqShareHelper.shareWithSongLink(activity, listener,
                    title, description, link, imageUrl, shareHeThreadUrl);
        } else {
            qqShareHelper.share(activity, listener,
                    title, description, link, imageUrl);
        }
    }

    /**
     * 获取组装之后的歌曲外链
     */
    private String buildSignedSongUrl(ShareSong song) {
        // With no song there is nothing to sign, and "" makes doShare fall back to the plain
        // share.
        if (song == null) {
            return "";
        }
        Md5Utils md5Utils = new Md5Utils();
        StringBuilder urlBuilder = new StringBuilder();
        // The configured prefix starts the URL, and the query string follows it.
        String linkPrefixUrl = ConfigManager.getInstance().getString(AppConstants.KEY_SONG_LINK_PREFIX);
        urlBuilder.append(linkPrefixUrl);

        // Hashtable.put throws NullPointerException for a null value, so the hash, uuid and other
        // looked-up values must be non-null here.
        Hashtable<String, Object> stringObjectHashtable = new Hashtable<String, Object>();
        stringObjectHashtable.put("cmd", "101");
        stringObjectHashtable.put("hash", song.hashValue);
        stringObjectHashtable.put("ext", "m4a");
        // The key is the MD5 of the song hash concatenated with the fixed salt string.
        stringObjectHashtable.put("key", md5Utils.md5(song.hashValue + "YOUR_SIGN_SALT"));
        stringObjectHashtable.put("apiver", 2);
        stringObjectHashtable.put("version", DisplayUtils.getVersionName(activity));
        stringObjectHashtable.put("plat", DisplayUtils.getPlatform(activity));
        stringObjectHashtable.put("album_audio_id", song.mixId);
        stringObjectHashtable.put("album_id", TextUtils.isEmpty(song.albumId) ? "0" : song.albumId);
        stringObjectHashtable.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        stringObjectHashtable.put("uuid", PreferenceManager2.getInstance().getUuid());
        stringObjectHashtable.put("user_id", UserPrefs.getValidUserId());
        stringObjectHashtable.put("share_chl", "qq_client");
        // The time is given in seconds. For example, 1700000000123 ms gives 1700000000.
        stringObjectHashtable.put("_t", System.currentTimeMillis() / 1000);
        // The signature is computed from the same table the query string is built from, so every
        // parameter has to be in the table before this call.
        String signedStr = NetworkUtils.hashSortedParams("YOUR_SIGN_SALT", stringObjectHashtable, null);
        boolean firstParam = true;
        // The query order follows Hashtable iteration, which Hashtable does not define. The first
        // entry gets "?" and the rest get "&", and values are appended unencoded via toString.
        for (Map.Entry<String, Object> t : stringObjectHashtable.entrySet()) {
            if (firstParam) {
                firstParam = false;
                urlBuilder.append("?");
                urlBuilder.append(t.getKey());
                urlBuilder.append("=");
                urlBuilder.append(t.getValue());
            } else {
                urlBuilder.append("&");
                urlBuilder.append(t.getKey());
                urlBuilder.append("=");
                urlBuilder.append(t.getValue());
            }
        }
        // The table always holds its 14 entries here, so "?" has already been written and sign can
        // follow with "&".
        urlBuilder.append("&");
        urlBuilder.append("sign");
        urlBuilder.append("=");
        urlBuilder.append(signedStr);
        return urlBuilder.toString();
    }

    /**
     * Same message codes as doShare, but this path reports nothing to statisticsListener and logs
     * no share events.
     */
    private void shareKuqun(String title, String channel,
                            String description, String link, String imageUrl) {
        sharing = true;
        qqShareHelper.shareTo(activity, channel, new QqShareListener() {

            @Override
            public void onError(ShareError shareError) {
                Message message = new Message();
                message.what = 6;
                message.obj = shareError.getMessage();
                messageHandler.sendMessage(message);
                ShareApmReporter.reportWholeFlowFailed("E5", 8, ShareApmReporter.SHARE_CODE_13);
                ShareTextHelper.onShareFinished(ShareToQQ.this);
            }

            @Override
            public void onComplete(ShareComplete shareComplete) {
                messageHandler.sendEmptyMessage(0);
                ShareApmReporter.reportWholeFlowSuccess();
                TraceReporter.reportType(RemixStatEvent.SONG_SHARE_SUCCESS, "3");
                ShareTextHelper.showShareToast(ShareToQQ.this);
            }

            @Override
            public void onCancel(ShareCancel shareCancel) {
                messageHandler.sendEmptyMessage(4);
                ShareApmReporter.reportWholeFlowFailed("E6", 8, ShareApmReporter.SHARE_CODE_14);
                ShareTextHelper.onShareStarted(ShareToQQ.this);
            }
        }, title, description, link, imageUrl);
    }

    /**
     * 构建歌曲的分享链接
     */
    private ShareSender.ShareSendResult buildShareLink(
            String fileName,
            String songName,
            String artistName,
            String hash,
            long duration,
            boolean isFmtypeimg,
            int bitrate,
            String albumId,
            String threadId) {

        StringBuilder builder = new StringBuilder();
        // The file name is URL-encoded here. The other parts are formatted as they stand.
        String link = activity.getString(R.string.share_weixin_link,
                EncodeUtils.encode(fileName),
                hash,
                duration,
                "qq_client",
                albumId);

        builder.append(link);
        if (isFmtypeimg) {
            builder.append("&fmtypeimg=" + bitrate);
        }
        // The thread id is appended as is, so it must bring its own separator.
        builder.append(threadId);
        // When isPlaying is set, childrenid and comment_id are added. Both are appended even when
        // their values are empty.
        if (song.isPlaying) {
            builder.append("&childrenid=" + song.singerName);
            builder.append("&comment_id=" + song.commentId);
        }
        // mdli is added only when mediaListId is non-empty and mediaType is zero or more. For
        // example, mediaType -1 omits it.
        if (!TextUtils.isEmpty(song.mediaListId)
                && song.mediaType >= 0) {
            builder.append("&mdli=" + song.mediaType);
        }
        if (!TextUtils.isEmpty(song.shareSubtitle)) {
            builder.append("&p_speed=" + song.shareSubtitle);
        }
        // p_viper_dj is always added, while p_dj and p_flash appear only for nonzero counts.
        builder.append("&p_viper_dj=" + song.listenCount);
        if (song.shareCount != 0) {
            builder.append("&p_dj=" + song.shareCount);
        }
        if (song.downloadCount != 0) {
            builder.append("&p_flash=" + song.downloadCount);
        }

        if (!TextUtils.isEmpty(song.recognizeHash)) {
            builder.append("&share_subtype=" + song.recognizeHash);
        }

        if (song.isLocal) {
            builder.append("&effect_id=" + song.sortIndex);
        }

        // album_audio_id is added only for a positive mixId.
        if (song.mixId > 0) {
            builder.append("&album_audio_id=" + song.mixId);
        }
        ShareSender shareSender = new ShareSender();
        ShareSender.ShareSendResult sr = shareSender.send(builder.toString(),
                hash,
                CurrentUserIdProvider.getUserId());
        setShareText(sr.shareText);

        // 链接不可用时，尝试用本地匹配到的歌曲信息重新生成
        if (sr.code == 2) {
            LocalMusic localMusic = new LocalMusic();
            localMusic.setFileName(fileName);
            localMusic.setHash(hash);
            localMusic = new LocalMusicMatcher().match(localMusic);
            if (!TextUtils.isEmpty(localMusic.getHash())) {
                link = activity.getString(R.string.share_weixin_link,
                        EncodeUtils.encode(localMusic.getFileName()),
                        localMusic.getHash(),
                        localMusic.getDuration(),
                        "qq_client",
                        albumId);
                if (isFmtypeimg) {
                    link += "&fmtypeimg=" + bitrate;
                }
                sr = shareSender.send(link,
                        localMusic.getHash(),
                        CurrentUserIdProvider.getUserId());
                setShareText(sr.shareText);
                // The song fields are rewritten only when the retry succeeds, so a failed retry
                // leaves the song as it was.
                if (sr.code == 0) {
                    this.song.hashValue = localMusic.getHash();
                    this.song.artistName = localMusic.getArtistName();
                    this.song.fileSize = localMusic.getFileSize();
                    this.song.fileName = localMusic.getFileName();

                    String[] parseResult = SongNameParser.parse(localMusic.getFileName());
                    // Element 1 of the parsed file name becomes the track name.
                    this.song.trackName = parseResult[1];
                }
            } else {
                Intent intent = new Intent("com.zaltatro.android.action.local_audio_change");
                intent.putExtra("fileid", song.audioId);
                intent.putExtra("hash", song.hashValue);
                BroadcastHelper.sendBroadcast(intent);
            }
        }
        // Returns the last send result, so the caller sees the retry's code when a retry happened.
        return sr;
    }

    /**
     * Runs every message on the main looper, so listener callbacks and background share methods
     * can post results from any thread. Each result intent carries type "03".
     */
    Handler messageHandler = new SafeHandler(KGApplication.getContext().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.putExtra("type", "03");
            switch (msg.what) {
                case 0:
                    if (null != callback) {
                        callback.onSuccess();
                    }

                    if (showSuccessToast && !silent) {
                        ToastUtils.show(KGApplication.getContext(), "分享成功");
                    }
                    // Success returns RESULT_OK to the caller before the activity is finished.
                    activity.setResult(Activity.RESULT_OK, intent);
                    ShareActivityFinisher.finish(activity);
                    break;
                case 1:
                    ToastUtils.show(KGApplication.getContext(), "请安装最新版本的QQ客户端!");
                    break;
                case 2:
                    ToastUtils.show(KGApplication.getContext(), "该歌曲暂不支持分享操作");
                    // Codes 2 and 7 set result 2 and finish the activity. Code 3 sets result 2 but
                    // leaves it open, and codes 1 and 5 only show a toast.
                    activity.setResult(2, intent);
                    ShareActivityFinisher.finish(activity);
                    break;
                case 3:
                    ToastUtils.show(KGApplication.getContext(), "未找到可用的网络连接");
                    activity.setResult(2, intent);
                    break;
                case 4:
                    if (callback != null) {
                        callback.onCancel();
                    }

                    // Unlike case 0, the cancel toast ignores silent and depends only on
                    // showSuccessToast.
                    if (showSuccessToast) {
                        ToastUtils.show(KGApplication.getContext(), "取消分享");
                    }
                    activity.setResult(Activity.RESULT_CANCELED, intent);
                    ShareActivityFinisher.finish(activity);
                    break;
                case 5:
                    ToastUtils.show(KGApplication.getContext(), "无法分享当前mv");
                    break;
                case 6:
                    if (null != callback) {
                        callback.onError();
                    }

                    // The text only decides whether the toast appears. The toast wording is fixed
                    // whatever the error says.
                    String errorMsg = (String) msg.obj;
                    if (null != errorMsg) {
                        ToastUtils.show(KGApplication.getContext(), "网络问题请稍后再试");
                    }
                    break;
                case 7:
                    ToastUtils.show(KGApplication.getContext(), "该歌手暂不支持分享操作");
                    activity.setResult(2, intent);
                    ShareActivityFinisher.finish(activity);
                    break;
            }
        }
    };

    /** Shares a picture (the image file at imagePath) as the custom content, with no link. */
    public void share(String imagePath) {
        ShareCustomContent content = new ShareCustomContent();
        content.setImagePath(imagePath);
        // The path is also set as the image URL because shareCustomContentInternal reads only
        // getImageUrl. With no title, link or channel, this goes through doShare's plain share.
        content.setImageUrl(imagePath);
        shareCustomContent(content);
    }
}
