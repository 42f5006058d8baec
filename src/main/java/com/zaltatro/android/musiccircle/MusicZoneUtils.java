package com.zaltatro.android.musiccircle;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userinfo.cache.UserInfoCache;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.router.FragmentRouter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Checks and formatting shared by the music zone (the comment and dynamic pages): whether the
 * network is there and the user signed in before an action, how a post's time reads, and the
 * zone's colours.
 */
public class MusicZoneUtils {

    private static volatile int visibleScope;

    private static Context ctx(Context context) {
        return context != null ? context : KGCommonApplication.getContext();
    }

    /** Keeps the music name and avatar of a loaded user page, which the zone's lists show. */
    public static void cacheUserInfo(GuestUserInfoEntity entity) {
        if (entity != null && entity.getUserId() != null) {
            UserInfoCache.update(entity.getUserId(), entity.getNickName(), entity.getPicUrl(), 0);
        }
    }

    // ---- network ----

    /** True when the network is there; else, with {@code toast}, tells the user it is not. */
    public static boolean checkNetwork(Context context, boolean toast) {
        if (NetworkUtils.isNetworkAvailable(ctx(context))) {
            return true;
        }
        if (toast) {
            ToastUtils.showToast(ctx(context), R.string.kg_no_network);
        }
        return false;
    }

    public static boolean checkNetworkAvailable(Context context, boolean toast) { return checkNetwork(context, toast); }
    public static boolean isNetworkAvailable(Context context, boolean toast) { return checkNetwork(context, toast); }
    public static boolean isNetworkReady(Context context, boolean toast) { return checkNetwork(context, toast); }

    // ---- sign-in ----

    /** True when a user is signed in; else, with {@code toast}, asks the user to sign in. */
    public static boolean checkLogin(Context context, boolean toast) {
        if (UserPrefs.getUserId() > 0) {
            return true;
        }
        if (toast) {
            ToastUtils.showToast(ctx(context), R.string.music_zone_login_first);
        }
        return false;
    }

    public static boolean checkLoginState(Context context, boolean toast) { return checkLogin(context, toast); }

    // ---- an action in the zone: network first, then sign-in ----

    public static boolean checkAvailable(Context context, boolean toast) {
        return checkNetwork(context, toast) && checkLogin(context, toast);
    }

    public static boolean isAvailable(Context context, boolean toast) { return checkAvailable(context, toast); }
    public static boolean checkCanOperate(Context context, boolean toast) { return checkAvailable(context, toast); }
    public static boolean canOperate(Context context, boolean toast) { return checkAvailable(context, toast); }
    public static boolean checkZoneAccess(Context context, boolean toast) { return checkAvailable(context, toast); }
    public static boolean checkCanJump(Context context, boolean toast) { return checkAvailable(context, toast); }
    public static boolean canEnterMusicZone(Context context, boolean toast) { return checkAvailable(context, toast); }

    // ---- time ----

    /**
     * A post's time, given in seconds since the epoch, as the zone shows it: "just now" within a
     * minute, minutes within an hour, hours within the day, "yesterday", then the date (with the
     * year when it is not this year).
     */
    public static String formatTime(long seconds) {
        return format(seconds, true);
    }

    private static String format(long seconds, boolean withYear) {
        long millis = seconds * 1000L;
        long now = System.currentTimeMillis();
        long diff = now - millis;
        if (diff < 60_000L) {
            return "刚刚";
        }
        if (diff < 3_600_000L) {
            return (diff / 60_000L) + "分钟前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        if (sameDay(then, today)) {
            return (diff / 3_600_000L) + "小时前";
        }
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(then, today)) {
            return "昨天";
        }
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return new SimpleDateFormat(thisYear || !withYear ? "MM-dd" : "yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /** Seconds given as text; text that is no number reads as it is. */
    public static String formatTime(String seconds) {
        try {
            return formatTime(Long.parseLong(seconds.trim()));
        } catch (RuntimeException e) {
            return seconds;
        }
    }

    public static String formatRelativeTime(long seconds) { return formatTime(seconds); }

    /** Like {@link #formatTime(long)}, but past yesterday only the month and day. */
    public static String formatShortTime(long seconds) {
        return format(seconds, false);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    // ---- colours ----

    public static int getBackgroundColor() {
        return KGCommonApplication.getContext().getResources().getColor(R.color.music_zone_background);
    }

    public static int getContentBackgroundColor() {
        return KGCommonApplication.getContext().getResources().getColor(R.color.music_zone_content_background);
    }

    public static int getSearchBoxColor() {
        return KGCommonApplication.getContext().getResources().getColor(R.color.music_zone_search_box);
    }

    public static int getSearchBarColor() { return getSearchBoxColor(); }

    // ---- a user's page ----

    /** Opens the user centre of the given user, who shows with the name and picture given until the page has loaded. */
    public static void openProfile(DelegateFragment fragment, long userId, String userName, String userPic) {
        Bundle bundle = new Bundle();
        bundle.putLong("guest_user_id", userId);
        bundle.putString("guest_nick_name", userName);
        bundle.putString("guest_pic", userPic);
        FragmentRouter.getInstance().startFragment("kugou@common@NewestUserCenterMainFragment", bundle);
    }

    // ---- the message centre's notices ----

    /** The music-flow notice came: a new post of someone followed waits in the feed, which its badge tells. */
    public static void onMusicFlowNotice() {
        com.zaltatro.android.musiccircle.Utils.DynamicBadgeManager.getInstance().setHasNotice(true);
    }

    private static volatile boolean hubMsgUnread;
    private static volatile int commentMsgCount;
    private static volatile boolean eventNoticeUnread;

    /** A music-hub message came ({@code read} false) or the user read them (true). */
    public static void onMusicHubMsg(boolean read) {
        hubMsgUnread = !read;
    }

    /** A comment message of the zone came; the count waits until the comment page is opened. */
    public static void onCommentMsg() {
        commentMsgCount++;
    }

    /** An event notice of the zone came: it shows on the feed's badge like the music-flow notice. */
    public static void onMusicEventNotice() {
        eventNoticeUnread = true;
        com.zaltatro.android.musiccircle.Utils.DynamicBadgeManager.getInstance().setHasNotice(true);
    }

    public static boolean hasUnreadHubMsg() {
        return hubMsgUnread;
    }

    public static int getCommentMsgCount() {
        return commentMsgCount;
    }

    public static boolean hasEventNotice() {
        return eventNoticeUnread;
    }

    // ---- who may see the user's zone ----

    /** Keeps the scope chosen in the settings (who may see the user's posts). */
    public static void updateVisibleScope(int scope) {
        visibleScope = scope;
    }
    /**
     * The ext data that a comment on entity (a comment or a feed item) sends: the author it answers
     * (t_uid), the text it comments on (content, entity's own text when empty), the picture (pic,
     * when there is one) and the feed item's own ext param (ext).
     */
    public static String buildShareContent(com.zaltatro.android.app.common.comment.entity.CommentEntity entity,
                                           String imgUrl, String content) {
        if (entity == null) {
            return "";
        }
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("t_uid", entity.userId);
            json.put("content", android.text.TextUtils.isEmpty(content) ? entity.getContentStr() : content);
            if (!android.text.TextUtils.isEmpty(imgUrl)) {
                json.put("pic", imgUrl);
            }
            if (entity instanceof com.zaltatro.android.musiccircle.bean.DynamicEntity) {
                String ext = ((com.zaltatro.android.musiccircle.bean.DynamicEntity) entity).extParam;
                if (!android.text.TextUtils.isEmpty(ext)) {
                    json.put("ext", ext);
                }
            }
        } catch (org.json.JSONException e) {
            return "";
        }
        return json.toString();
    }

    /** The ext data of a comment on entity with its own text and no picture. */
    public static String getShareContent(com.zaltatro.android.app.common.comment.entity.CommentEntity entity) {
        return buildShareContent(entity, null, null);
    }

    public static String buildExtData(com.zaltatro.android.app.common.comment.entity.CommentEntity entity) {
        return buildExtData(entity, null, null, false);
    }

    /** As buildShareContent; withPicture: without imgUrl, entity's first picture goes along. */
    public static String buildExtData(com.zaltatro.android.app.common.comment.entity.CommentEntity entity,
                                      String imgUrl, String content, boolean withPicture) {
        if (entity != null && withPicture && android.text.TextUtils.isEmpty(imgUrl)
                && !entity.getCmtImageEntities().isEmpty()) {
            imgUrl = entity.getCmtImageEntities().get(0).getUrl();
        }
        return buildShareContent(entity, imgUrl, content);
    }

    /**
     * The message info of a feed item that its comment page hands on (key_msg_info_of_dynamic),
     * from which the item is fetched again (TopMsgParser): its owner, song hash, business id,
     * source, time, type and file id.
     */
    public static String buildDynamicMsgInfo(com.zaltatro.android.musiccircle.bean.DynamicEntity entity) {
        if (entity == null) {
            return null;
        }
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("uid", com.zaltatro.common.utils.NumberParser2.parseLong(entity.userId));
            json.put("hash", entity.hash == null ? "" : entity.hash);
            json.put("bid", com.zaltatro.common.utils.NumberParser2.parseLong(entity.bid));
            json.put("s", entity.source == null ? "" : entity.source);
            json.put("time", com.zaltatro.common.utils.NumberParser2.parseLong(entity.addTime));
            json.put("dt", com.zaltatro.common.utils.NumberParser2.parseInt(entity.dt));
            json.put("fid", entity.fileid == null ? "" : entity.fileid);
        } catch (org.json.JSONException e) {
            return null;
        }
        return json.toString();
    }

    /**
     * The newest of the user's recent conversations: its last message and how many of them are
     * unread; null when there is none.
     */
    public static android.util.Pair<com.zaltatro.common.msgcenter.entity.MsgEntity, Integer> getLatestMsg() {
        java.util.List<android.util.Pair<com.zaltatro.common.msgcenter.entity.MsgEntity, Integer>> pairs =
                com.zaltatro.common.msgcenter.MsgCenterManager.getAllPairs();
        android.util.Pair<com.zaltatro.common.msgcenter.entity.MsgEntity, Integer> latest = null;
        if (pairs != null) {
            for (android.util.Pair<com.zaltatro.common.msgcenter.entity.MsgEntity, Integer> pair : pairs) {
                if (pair == null || pair.first == null) {
                    continue;
                }
                if (latest == null || pair.first.addtime > latest.first.addtime) {
                    latest = pair;
                }
            }
        }
        return latest;
    }
}
