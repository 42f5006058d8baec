package com.zaltatro.android.netmusic.discovery.flow.zone;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.ChildMVPlaybackFragment;
import com.zaltatro.android.mv.MVPlaybackFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.ArticleBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.ChildModeUtils;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.PicTextBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.MomentCommentRequest;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Opens what the zone's items point at: the comment list of a song list (special), and the MV
 * player for the videos of the feed, the singer pages and the user centre.
 */
public class ZoneArticleUtils {
    /** The comment module of song lists, as the comment pages know it. */
    private static final String SONG_LIST_COMMENT_CODE = "ca53b96fe5a1d9c22d71c8f522ef7c4f";

    /**
     * The comment list of the song list with the given id, on top of the page in front. The
     * list's own picture (pic) is not shown there: the page heads the list with its cover.
     */
    public static void openSongListComments(String cover, String name, int specialId, String pic, String sourcePath) {
        openSongListComments(cover, name, String.valueOf(specialId), sourcePath, new Bundle());
    }

    /**
     * The comment list of a user's song list (userId: its owner): a collection id, when there is
     * one, names the list instead of the special id (as the comment pages' own links do).
     */
    public static void openSongListCommentsWithUser(String cover, String name, int specialId,
                                                    String globalCollectionId, String sourcePath, long userId) {
        String childrenId = TextUtils.isEmpty(globalCollectionId)
                ? String.valueOf(specialId) : GlobalIdUtils.withZeroSuffix(globalCollectionId);
        openSongListComments(cover, name, childrenId, sourcePath, new Bundle());
    }

    /** The comment list of a song list, with the input box open when showSoftInput holds. */
    public static void openSongListCommentsSoftInput(String cover, String name, int childrenType, String childrenId,
                                                     String sourcePath, boolean showSoftInput) {
        Bundle args = new Bundle();
        args.putInt("from_type", childrenType);
        args.putBoolean("key_show_soft_input", showSoftInput);
        openSongListComments(cover, name, childrenId, sourcePath, args);
    }

    private static void openSongListComments(String cover, String name, String childrenId, String sourcePath,
                                             Bundle args) {
        AbsFrameworkFragment top = FragmentLauncher.getCurrentFragment();
        if (top == null || TextUtils.isEmpty(childrenId)) {
            return;
        }
        args.putString("special_cover", cover);
        args.putString("request_children_name", name);
        args.putString("request_children_id", childrenId);
        args.putString("entry_name", sourcePath);
        CommentsListFragment.start(SONG_LIST_COMMENT_CODE, top, childrenId, name, args);
    }

    /** Opens the article's page; showPlayingBar keeps the playing bar under it. */
    public static void openArticle(DelegateFragment fragment, ArticleBean article, boolean showPlayingBar) {
        if (fragment == null || article == null || TextUtils.isEmpty(article.url)) {
            return;
        }
        KugouWebUtils.openWebFragment(article.title, article.url, showPlayingBar);
    }

    /** The video detail of the feed item that the bundle carries ("zone_data_source_key"). */
    public static void startZoneDetail(DelegateFragment fragment, Bundle bundle, String zoneSource,
                                       String sourcePath, int position) {
        VideoBean bean = bundle.getParcelable("zone_data_source_key");
        if (bean == null) {
            return;
        }
        playMvAt(fragment, bundle, bean.getPlayData(zoneSource), sourcePath, position);
    }

    public static void playMvAt(DelegateFragment fragment, Bundle bundle, MV mv, String sourcePath, int position) {
        ArrayList<MV> list = new ArrayList<>();
        list.add(mv);
        playMvAt(fragment, bundle, list, sourcePath, position);
    }

    public static void playMvAt(DelegateFragment fragment, Bundle bundle, ArrayList<MV> mvs, String sourcePath,
                                int position) {
        playMvList(fragment, bundle, mvs, sourcePath, position, true);
    }

    /**
     * Plays the list from position in the MV player (the child player in child mode). The bundle's
     * own entries go along; updateData has the player fetch the MV's details anew.
     */
    public static void playMvList(DelegateFragment fragment, Bundle bundle, ArrayList<MV> mvs, String sourcePath,
                                  int position, boolean updateData) {
        if (fragment == null || mvs == null || position < 0 || position >= mvs.size() || mvs.get(position) == null) {
            return;
        }
        MV mv = mvs.get(position);
        Bundle args = bundle != null ? bundle : new Bundle();
        args.putBoolean("mv_is_list_data", mvs.size() > 1);
        args.putBoolean("mv_is_update_data", updateData);
        args.putString("mv_hash_key", mv.getHash());
        args.putString("mv_filename_key", mv.getFileName());
        args.putString("mv_singer_key", mv.getSingerName());
        args.putInt("mv_bitrate_key", mv.getBitrate());
        args.putString("mv_source_key", TextUtils.isEmpty(mv.getSourceName()) ? sourcePath : mv.getSourceName());
        args.putInt("mv_play_pos", position);
        args.putParcelableArrayList("mv_quick_play_array", mvs);
        args.putBoolean("mv_quick_play", true);
        fragment.startFragmentFromRecent(ChildModeUtils.isChildMode() ? ChildMVPlaybackFragment.class
                : MVPlaybackFragment.class, args, true);
    }

    /** The number in text, or 0 when it is empty or no whole number. */
    public static int parseIntSafe(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The ext data of a comment on a feed post: the post's id, unique key and title, under the
     * names the message center's messages carry them (DynamicParam).
     */
    public static String buildExtData(String dynamicId, String uniqKey, String title) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("dynamic_id", dynamicId == null ? "" : dynamicId);
            json.put("uniq_key", uniqKey == null ? "" : uniqKey);
            json.put("title", title == null ? "" : title);
        } catch (org.json.JSONException e) {
            return "";
        }
        return json.toString();
    }

    /** The ext data of a comment on a page known by its address. */
    public static String buildUrlExtData(String url) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("url", url == null ? "" : url);
        } catch (org.json.JSONException e) {
            return "";
        }
        return json.toString();
    }

    /** The module of the likes of the account's contents (moments, articles, topics, their comments). */
    private static final String ACCOUNT_LIKE_MODULE = "kugouaccountlike";

    /** The info that goes with a like of an item: its kind, its content id and its text. */
    public static String buildMsgInfo(int type, long contentId, String content) {
        JSONObject info = new JSONObject();
        try {
            info.put("type", type);
            info.put("id", contentId);
            info.put("content", content == null ? "" : content);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return info.toString();
    }

    public static String buildLikeParams(int type, long contentId, String extra) {
        return buildMsgInfo(type, contentId, extra);
    }

    /** The text of an item that its like carries: a post's text, a video's description. */
    public static String getLikeExtra(BaseFlowBean bean) {
        if (bean instanceof PicTextBean) {
            return ((PicTextBean) bean).content;
        } else if (bean instanceof VideoBean) {
            return ((VideoBean) bean).description;
        }
        return bean == null ? "" : bean.content;
    }

    /**
     * Collects another user's playlist (the list specialId that creatorId made, shown as
     * specialName) into the user's collected lists, off the main thread. A toast tells the result;
     * a collected list is announced with a SpecialCollectedEvent.
     */
    public static void collectSpecial(final com.zaltatro.android.common.activity.AbsBaseActivity activity,
                                      com.zaltatro.common.player.manager.Initiator initiator,
                                      final String globalCollectionId, final int listType, long contentId,
                                      final long creatorId, long userId, final int specialId, String hostNickname,
                                      final String specialName, String sourcePath) {
        com.zaltatro.common.utils.BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                com.zaltatro.android.share.countersign.protocol.OtherPlaylistCollector.CollectResult result =
                        new com.zaltatro.android.share.countersign.protocol.OtherPlaylistCollector().requestOtherCollect(
                                com.zaltatro.common.prefs.PreferenceManager2.getInstance().getTotalVer(), specialName,
                                listType, "CloudMusic", creatorId, specialId);
                if (result.playlist != null) {
                    de.greenrobot.event.EventBus.getDefault().post(
                            new com.zaltatro.android.netmusic.bills.special.superior.event.SpecialCollectedEvent(
                                    globalCollectionId, specialName, result.playlist.getIconUrl(),
                                    result.playlist.getFavoriteCount()));
                }
                final String message = result.playlist != null ? "收藏成功" : result.errorMessage;
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            com.zaltatro.common.utils.ToastUtils.show(activity, message);
                        }
                    });
                }
            }
        });
    }

    /** Likes (or takes back the like of) an article; blocking, off the main thread. */
    public static void likeArticle(String articleId, String sourcePath) {
        new MomentCommentRequest(ACCOUNT_LIKE_MODULE).like(articleId, articleId, 0,
                buildMsgInfo(5, parseIntSafe(articleId), ""));
    }

    /** Likes a comment (commentId) of the item targetId; blocking. */
    public static void likeComment(String targetId, String commentId, String sourcePath) {
        new MomentCommentRequest(ACCOUNT_LIKE_MODULE).like(targetId, commentId, 0, buildMsgInfo(8, parseIntSafe(targetId), ""));
    }

    /** Likes a topic (its item id); blocking. */
    public static void likeTopic(String itemId, String sourcePath) {
        new MomentCommentRequest(ACCOUNT_LIKE_MODULE).like(itemId, itemId, 0, null);
    }

    /** Opens a topic's page: its web page, when it has one, under its name. */
    public static void openTopic(AbsFrameworkFragment fragment, String topicName, String topicId, String topicUrl,
                                 String forumType, String boardId, String source) {
        if (!TextUtils.isEmpty(topicUrl)) {
            KugouWebUtils.openWebFragment(topicName == null ? "" : topicName, topicUrl);
        }
    }
}
