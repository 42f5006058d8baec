/*
 * Shares an album or playlist, falling back to a song link in copyLink, through each channel of
 * the ShareDelegate panel. Most channel handlers first send a trace event through
 * BackgroundServiceUtil, then pass fields of shareData to that channel's callback from the base
 * class, then return the base class result. When a WeChat, Weibo, QQ or Qzone share reports that
 * it has finished, notifySuperiorShare may post a CountLabel on the default EventBus. Sharing to
 * in-app friends needs a logged-in user, so it waits for LoginCallbackManager first. copyLink
 * builds a signed URL, gets a shareable link from ShareLinkBuilder and puts a formatted text on
 * the clipboard.
 */
package com.zaltatro.framework.share.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.bills.special.superior.model.CountLabel;
import com.zaltatro.android.netmusic.bills.special.superior.model.SpecialFilter;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialCommentSwitchConfig;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.android.share.countersign.CountersignManager;
import com.zaltatro.android.userCenter.ShareFriendListFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.share.callback.ShareFinishListener;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.WebViewBridge;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.link.ShareLinkBuilder;
import com.zaltatro.framework.share.link.ShareUrlBuilder;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceShareEntity;
import com.zaltatro.framework.statistics.easytrace.task.ShareTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiReportTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiShareEntity;
import com.sina.weibo.sdk.WbSdk;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 分享list
 */
public class ShareListAction<T extends ShareList> extends ShareDelegate<ShareList> {
    /**
     * Created in initDefaults from shareData. It reports WeChat, QQ and Qzone shares and is told
     * when the panel is cancelled.
     */
    private LyricShareLoader tracker;

    /**
     * notifySuperiorShare posts only when this equals 2. At the default of -2 nothing is posted
     * unless a caller or subclass changes it.
     */
    protected int sourceType = -2;


    /**
     * initDefaults runs only after super has stored shareData, because it reads shareData.
     */
    public ShareListAction(ShareList shareData, HashMap<String, Object> extraInfo) {
        super(shareData, extraInfo);
        initDefaults();
    }

    public ShareListAction(ShareList shareData) {
        this(shareData, null);
        initDefaults();
    }

    /**
     * Used when a web page starts the share. shareToWeibo reads shareTarget and resultHandled to
     * answer the page instead of sharing natively.
     */
    public ShareListAction(ShareList shareData, boolean resultHandled, WebViewBridge shareTarget) {
        this(shareData, null);
        initDefaults();
        this.shareTarget = shareTarget;
        this.resultHandled = resultHandled;
    }

    /**
     * Creates the tracker and makes the lyricUrl field non-blank. A null, empty or whitespace-only
     * value such as "  " trims to "" and is replaced by the fixed default name. The trimmed text
     * is used only for this test, so a non-blank value stays stored untrimmed.
     */
    private void initDefaults() {
        tracker = new LyricShareLoader<>(shareData);
        String nickName = shareData.getLyricUrl();
        if (!TextUtils.isEmpty(nickName)) {
            nickName = nickName.trim();
        }
        if (shareData != null && TextUtils.isEmpty(nickName)) {
            shareData.setLyricUrl("酷狗用户");
        }
    }

    @Override
    public boolean onCancel(ShareItem shareItem) {
        // The tracker hears about the cancel before the base class handles it.
        tracker.onCancel();
        return super.onCancel(shareItem);
    }

    @Override
    protected boolean canShare(final ShareItem shareItem, boolean hasGroup) {
        // hasGroup false means a moments post and true means a friend chat. For example,
        // hasGroup=false gives sendToCircle=true and the trace label for moments.
        final boolean sendToCircle = !hasGroup;
        // The type is 4 only when the name is exactly "album", and 2 otherwise. reportShareStat
        // and the other trace calls use the same rule.
        int shareType = "album".equals(shareData.getName()) ? 4 : 2;
        String whichFrom = sendToCircle ? "微信朋友圈" : "微信好友";
        EasyTraceShareEntity traceEntity = new EasyTraceShareEntity(shareData.getPath(), whichFrom, shareType, shareData.getArtist());
        traceEntity.setSource(shareData.getSource());
        // The trace is queued before the share starts, so it is recorded even if the share later
        // fails or is cancelled.
        BackgroundServiceUtil.trace(new ShareTraceTask(this.context, traceEntity));

        tracker.report(sendToCircle, getWechatMomentsCallback());

        // setSharing(true) is set on the callback before the full field list is passed. The
        // listener calls notifySuperiorShare only when the callback reports that the share has
        // finished.
        getWechatMomentsCallback().setSharing(true).shareDetailed(shareItem.shareParams,
                context, sendToCircle, shareData.getStatus(), shareData.getSummary(), shareData.getName(),
                shareData.getArtist(), shareData.getAlbum(), shareData.getCover(), shareData.getDuration(),
                shareData.getTimestamp(), shareData.getBitrate(), shareData.getLyricUrl(),
                shareData.getLabel(), shareData.getUrl(), shareData.getHash(), new ShareFinishListener() {
                    @Override
                    public void onShareFinish() {
                        notifySuperiorShare();
                    }
                });
        return super.canShare(shareItem, hasGroup);
    }


    @Override
    public boolean shareToWeibo(final ShareItem shareItem) {

        /**
         * 判断是否是h5调用，如果是调用，则表示分享成功
         */
        if (resultHandled && shareTarget != null && WbSdk.supportMultiImage(context)) {
            // Web-page path: it calls the page's multiCallBack('weibo') and closes the dialog, so
            // no trace is sent and no native share happens. The page is answered this way only
            // when resultHandled is set, a page was given and the Weibo SDK supports multiple
            // images.
            shareTarget.loadUrl("javascript:multiCallBack('weibo')");
            dialog.dismiss();

        } else {
            // Native path: it sends the trace, then gives the whole shareData and the fragment to
            // the Weibo callback.
            int shareType = "album".equals(shareData.getName()) ? 4 : 2;
            String album = "新浪微博";
            EasyTraceShareEntity traceEntity = new EasyTraceShareEntity(shareData.getPath(), album, shareType, shareData.getArtist());
            traceEntity.setSource(shareData.getSource());
            BackgroundServiceUtil.trace(new ShareTraceTask(this.context, traceEntity));

            getWeiboCallback().setSharing(true).share(shareItem.shareParams, getFragment(), shareData, new ShareFinishListener() {
                @Override
                public void onShareFinish() {
                    notifySuperiorShare();
                }
            });
        }

        return super.shareToWeibo(shareItem);
    }

    @Override
    public boolean shareToQq(ShareItem shareItem) {

        // The tracker reports first, then the QQ callback shares. A finished share runs
        // notifySuperiorShare.
        tracker.report(getQqCallback());
        getQqCallback().setSharing(true).share(shareItem.shareParams, shareData, new ShareFinishListener() {
            @Override
            public void onShareFinish() {
                notifySuperiorShare();
            }
        });
        return super.shareToQq(shareItem);
    }

    @Override
    public boolean shareToQzone(ShareItem shareItem) {

        // Qzone goes through getExtraCallback, and the tracker reports against that same callback.
        tracker.report(getExtraCallback());
        getExtraCallback().setSharing(true).share(shareItem.shareParams, shareData, new ShareFinishListener() {
            @Override
            public void onShareFinish() {
                notifySuperiorShare();
            }
        });
        return super.shareToQzone(shareItem);
    }


    @Override
    public boolean shareToOther(ShareItem shareItem) {
        int shareType = "album".equals(shareData.getName()) ? 4 : 2;
        String album = "其他";
        EasyTraceShareEntity traceEntity = new EasyTraceShareEntity(shareData.getPath(), album, shareType, shareData.getArtist());
        traceEntity.setSource(shareData.getSource());
        BackgroundServiceUtil.trace(new ShareTraceTask(this.context, traceEntity));

        // It has no finish listener, so this channel never reaches notifySuperiorShare.
        ShareUtils.shareBill(shareItem.shareParams, getFragment(), shareData.getStatus(), shareData.getSummary(), shareData.getName(), shareData.getArtist(),
                shareData.getAlbum(), shareData.getCover(), shareData.getDuration(), shareData.getTimestamp(), shareData.getBitrate(),
                shareData.getLyricUrl(), shareData.getHash());
        return super.shareToOther(shareItem);
    }

    @Override
    public boolean shareToKugouFriend(final ShareItem shareItem) {
        int shareType = "album".equals(shareData.getName()) ? 4 : 2;
        String album = "酷狗好友";
        EasyTraceShareEntity traceEntity = new EasyTraceShareEntity(shareData.getPath(), album, shareType, shareData.getArtist());
        traceEntity.setSource(shareData.getSource());
        BackgroundServiceUtil.trace(new ShareTraceTask(this.context, traceEntity));

        // Without a valid user it registers a one-shot callback and opens login. Login or register
        // success dispatches the share with the async flag, and each of the three outcomes clears
        // the callback so it cannot fire again.
        if (!UserPrefs.hasValidUser()) {
            LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
                @Override
                public void onLoginSuccess(FrameworkActivity activity) {
                    dispatchShare(shareItem, true);
                    LoginCallbackManager.getInstance().clear();
                }

                @Override
                public void onRegisterSuccess(FrameworkActivity activity) {
                    dispatchShare(shareItem, true);
                    LoginCallbackManager.getInstance().clear();
                }

                @Override
                public void onCancel(FrameworkActivity activity) {
                    LoginCallbackManager.getInstance().clear();
                }
            });
            // This returns right away with the base result. The actual share happens later, from
            // the login callback.
            KGSystemUtil.startLoginFragment(getFragment(), true, "分享");
        } else {
            dispatchShare(shareItem, false);
        }
        return super.shareToKugouFriend(shareItem);
    }

    /**
     * The flag is true only when called from the login callbacks. A user who is already logged in
     * opens the friend list directly.
     */
    private void dispatchShare(final ShareItem shareItem, boolean asyncBianSu) {
        if (asyncBianSu) {
            // after login, open the friend list off the main thread
            Observable.just(shareItem).a(Schedulers.io())
                    .b(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            sendItem((ShareItem) o);
                        }

                        public void sendItem(ShareItem shareItem) {
                            openFriendList(shareItem);
                        }
                    });
        } else {
            openFriendList(shareItem);
        }
    }

    /**
     * It stamps addTime with the current user id, then asks the friend callback to prepare. If
     * prepare returns false, nothing is launched and the pending state is kept.
     */
    private void openFriendList(final ShareItem shareItem) {
        shareData.setAddTime(UserPrefs.getValidUserId());
        if (getFriendCallback().prepare(shareItem.shareParams, shareData)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("list", (Parcelable) shareData);
            bundle.putInt("shareType", getFriendCallback().shareType);
            bundle.putInt("shareFormType", 0);
            // The pending state loadingShown, songIds and shareKey from the base class goes into
            // the bundle. The next step resets it, so a later open does not reuse stale
            // selections.
            bundle.putBoolean("multiMode", loadingShown);
            bundle.putSerializable("selectedUsers", songIds);
            bundle.putString("inputContent", shareKey);

            loadingShown = false;

            songIds = null;
            shareKey = null;

            FragmentLauncher.launch(ShareFriendListFragment.class, bundle);
            // KPI action 8 is recorded only after the friend list has been launched.
            reportShareStat(8);
            dismissPanel();
        }
    }

    @Override
    protected List<ShareItem> getShareItems() {
        return super.getShareItems();
    }

    @Override
    public boolean copyLink(ShareItem shareItem) {
        int shareType = "album".equals(shareData.getName()) ? 4 : 2;
        String album = "复制链接";
        EasyTraceShareEntity traceEntity = new EasyTraceShareEntity(shareData.getPath(), album, shareType, shareData.getArtist());
        traceEntity.setSource(shareData.getSource());
        // The trace is sent before the link is built, so it is recorded even when link building
        // fails.
        BackgroundServiceUtil.trace(new ShareTraceTask(this.context, traceEntity));

        ShareLinkBuilder.ShareParam shareParam = null;
        String shareUrl = null;
        ShareLinkBuilder linkBuilder = new ShareLinkBuilder();
        int userId = CurrentUserIdProvider.getUserId();
        // Specials and playlists get their own URL builders, and anything else gets a song URL.
        // Each URL is signed with the title before a link is requested for it.
        if (ShareUtils.isShareSpecial(shareData.getName())) {
            shareUrl = ShareUrlBuilder.buildSpecialUrl("link", shareData.getName(), shareData.getArtist(), shareData.getTimestamp(),
                    shareData.getBitrate(), shareData.getStatus(), shareData.getSummary());
            shareUrl = CountersignManager.sign(shareUrl, shareData.getTitle());
            shareParam = linkBuilder.buildShareLink(shareUrl, userId);
        } else if (ShareUtils.isSharePlaylist(shareData.getName())) {
            String name = shareData.getName();
            if (name.equals("myplaylist")) {
                // "myplaylist" has to be synced first. Any status other than 1 shows a network
                // toast on the UI thread and returns without touching the clipboard or recording a
                // stat.
                int status = linkBuilder.syncPlaylist(shareData.getBitrate(), shareData.getSummary(), shareData.getTimestamp(),
                        shareData.getDuration(), userId);
                if (status == 1) {
                    shareUrl = ShareUrlBuilder.buildMyPlaylistUrl("link", shareData.getName(), shareData.getArtist(), shareData.getTimestamp(),
                            shareData.getBitrate(), shareData.getDuration(), shareData.getSummary());
                    shareUrl = CountersignManager.sign(shareUrl, shareData.getTitle());
                    // This branch reads the user id again instead of using userId and builds the
                    // link with buildMyPlaylistLink.
                    shareParam = linkBuilder.buildMyPlaylistLink(shareUrl, CurrentUserIdProvider.getUserId());
                } else {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(context, "网络错误，请重试");
                        }
                    });
                    return super.copyLink(shareItem);
                }
            } else {
                shareUrl = ShareUrlBuilder.buildPlaylistUrl("link", shareData.getName(), shareData.getArtist(), shareData.getTimestamp(),
                        shareData.getBitrate(), shareData.getSummary());
                shareUrl = CountersignManager.sign(shareUrl, shareData.getTitle());
                shareParam = linkBuilder.buildShareLink(shareUrl, userId);
            }
        } else {
            shareUrl = ShareUrlBuilder.buildSongUrl("link", shareData.getStatus(), shareData.getSummary(), shareData.getName(),
                    shareData.getArtist(), shareData.getDuration(), shareData.getHash());
            shareUrl = CountersignManager.sign(shareUrl, shareData.getTitle());
            shareParam = linkBuilder.buildShareLink(shareUrl, userId);
        }
        // Success needs a non-null result, code 0 and a non-empty url.
        if (shareParam != null && shareParam.code == 0 && !TextUtils.isEmpty(shareParam.url)) {
            StringBuilder sb = new StringBuilder();
            String type = shareData.getName();
            // For albums, getUrl fills the owner slot unless it is empty or equals a resource
            // string. getArtist fills the title slot unless it is empty or equals a fixed escaped
            // string. For example, owner "X" and title "Y" give the first format with X, Y and the
            // link.
            if ("album".equals(type)) {
                if (!TextUtils.isEmpty(shareData.getUrl()) && !getResources().getString(com.zaltatro.android.remix.R.string.cw0).equals(shareData.getUrl())) {
                    if (!TextUtils.isEmpty(shareData.getArtist()) && !"\u672a\u77e5\u4e13\u8f91".equals(shareData.getArtist())) {
                        sb.append(String.format("分享%s的专辑《%s》%s（@酷狗音乐）", shareData.getUrl(), shareData.getArtist(), shareParam.url));
                    } else {
                        sb.append(String.format("分享%s的专辑%s（@酷狗音乐）", shareData.getUrl(), shareParam.url));
                    }
                } else {
                    sb.append(String.format("分享专辑《%s》%s（@酷狗音乐）", shareData.getArtist(), shareParam.url));
                }
            } else {
                // For playlists, a non-empty label adds an owner in front of the title taken from
                // getArtist.
                if (TextUtils.isEmpty(shareData.getLabel())) {
                    sb.append(String.format("分享歌单《%s》%s（@酷狗音乐）", shareData.getArtist(), shareParam.url));
                } else {
                    sb.append(String.format("分享%s的歌单《%s》%s（@酷狗音乐）", shareData.getLabel(), shareData.getArtist(), shareParam.url));
                }
            }

            // The clipboard comes from the application context rather than the activity, and it
            // holds plain text under the label "link".
            ClipboardManager cm = (ClipboardManager) KGCommonApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("link", sb.toString());
            cm.setPrimaryClip(clip);
            ToastUtils.show(getActivity(), "复制链接成功");

            // KPI action 10 is recorded only when a link was actually copied.
            reportShareStat(10);
        } else {
            // Code 2 means the list cannot be shared, and codes 1 and 3 or a null result get the
            // network message. Any other code shows nothing.
            if (shareParam != null && shareParam.code == 2) {
                ToastUtils.show(getActivity(), com.zaltatro.common.R.string.share_list_cannot_share);
            } else if (shareParam == null || shareParam.code == 1 || shareParam.code == 3) {
                ToastUtils.show(getActivity(), "网络问题请稍后再试");
            }
        }
        return super.copyLink(shareItem);
    }

    /**
     * It records the type (4 for "album", otherwise 2), the given action, the artist field as name
     * and the status field as id.
     */
    protected void reportShareStat(int action) {
        KpiShareEntity shareStatEntity = new KpiShareEntity();
        if ("album".equals(shareData.getName())) {
            shareStatEntity.setType(4);
        } else {
            shareStatEntity.setType(2);
        }
        shareStatEntity.setAction(action);
        shareStatEntity.setName(shareData.getArtist());
        shareStatEntity.setId(shareData.getStatus());
        StatisticsManager.track(new KpiReportTask(context, shareStatEntity));
    }

    /**
     * It posts only when sourceType is 2, shareData is non-null and the labelOne switch is
     * enabled. The CountLabel carries the summary as label and the status as count to any default
     * EventBus subscriber.
     */
    public void notifySuperiorShare() {
        if (sourceType == 2 && shareData != null) {
            if (!SpecialCommentSwitchConfig.getInstance().isEnabled(SpecialFilter.labelOne)) {
                return;
            }
            CountLabel countLabel = new CountLabel();
            countLabel.label = shareData.getSummary();
            countLabel.count = shareData.getStatus();
            EventBus.getDefault().post(countLabel);
        }
    }

    /**
     * It returns true for 0, 1, 3, 4 and 5. For example, 2, 6 and any negative number give false.
     */
    public boolean isValidType(int shareFlag) {
        if (shareFlag == 1 || shareFlag == 0 || shareFlag == 3 || shareFlag == 4 || shareFlag == 5) {
            return true;
        }
        return false;
    }
}
