package com.zaltatro.android.app.common.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.entity.LikeInfo;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.data.CommentErrorReporter;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the comment server's JSON answers: a whole comment list into a CommentResult, and one item
 * of a "list" array into a CommentEntity. The requests call the same jobs under several names; each
 * name hands on to one of them.
 */
public class CommentDataHelper {

    /** Hears how far the parsing of a list answer has come, in percent. */
    public interface ProgressCallback {
        void onProgress(int progress);
    }

    /**
     * The pairs a comment request's query starts with, each as "key=value&": prefix as given, the
     * module code, the commented object (childrenid), the song hash, the id of a comment just added
     * (addid) and the song's mix id when set; the signed-in user (kugouid, clienttoken) when
     * withUser, the list's owner when given; then the client's appid, clientver, mid, clienttime
     * and the key signed from them.
     */
    public static StringBuffer buildBaseParams(String prefix, String childrenId, String code, String hash,
                                               String addId, String mixSongId, boolean withUser, Long ownerId) {
        StringBuffer buffer = new StringBuffer(prefix == null ? "" : prefix);
        appendPair(buffer, "code", code);
        appendPair(buffer, "childrenid", childrenId);
        appendPair(buffer, "hash", hash);
        appendPair(buffer, "addid", addId);
        if (!"0".equals(mixSongId)) {
            appendPair(buffer, "mixsongid", mixSongId);
        }
        if (withUser) {
            UserInfo2 user = UserPrefs.getLoginUserInfo();
            appendPair(buffer, "kugouid", String.valueOf(user.userId));
            appendPair(buffer, "clienttoken", user.token);
        }
        if (ownerId != null) {
            appendPair(buffer, "ownerid", String.valueOf(ownerId));
        }
        long appId = DisplayUtils.getAppId();
        int clientVersion = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        long clientTime = System.currentTimeMillis() / 1000L;
        String appKey = ConfigManager.getInstance().getString(AppConstants.APP_KEY);
        appendPair(buffer, "appid", String.valueOf(appId));
        appendPair(buffer, "clientver", String.valueOf(clientVersion));
        appendPair(buffer, "mid", StringUtils.formatMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext())));
        appendPair(buffer, "clienttime", String.valueOf(clientTime));
        appendPair(buffer, "key", new Md5Utils().getMd5(DisplayUtils.buildKeySource(appId, appKey, clientVersion, clientTime)));
        return buffer;
    }

    /** An empty value leaves its pair out. */
    private static void appendPair(StringBuffer buffer, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            buffer.append(key).append('=').append(value).append('&');
        }
    }

    /** The query the pairs make, without the last "&". */
    public static String finishParams(StringBuffer buffer) {
        int end = buffer.length();
        while (end > 0 && buffer.charAt(end - 1) == '&') {
            end--;
        }
        return buffer.substring(0, end);
    }

    /** A new entity for one comment: with its music for a user's own comment list (ownerView). */
    public static CommentEntity createEntity(boolean ownerView) {
        return ownerView ? new CommentEntityWithMusicInfo() : new CommentEntity();
    }

    public static CommentEntity createCommentEntity(boolean ownerView) {
        return createEntity(ownerView);
    }

    /**
     * Keeps what a list answer tells about its page for the page to read back through
     * CommentUtils: the input box's hint, the title while the list is empty, and whether
     * comments are closed.
     */
    public static void parseExtraFields(JSONObject json) {
        if (json == null) {
            return;
        }
        com.zaltatro.android.app.common.comment.helper.CommentUtils.setPageInfo(
                json.optString("input_hint", null), json.optString("default_content", null),
                json.optInt("cmt_closed", 0) == 1);
    }

    /** The god reply menu texts that the answer gives, by kind ("flip", "unflip"); empty without. */
    public static java.util.Map<String, String> parseGodReplyTips(JSONObject tips) {
        java.util.Map<String, String> map = new java.util.HashMap<String, String>();
        if (tips != null) {
            java.util.Iterator<String> keys = tips.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, tips.optString(key));
            }
        }
        godReplyTips = map;
        return map;
    }

    private static volatile java.util.Map<String, String> godReplyTips = new java.util.HashMap<String, String>();

    public static java.util.Map<String, String> getGodReplyTips() {
        return godReplyTips;
    }

    /** The answer-wide flag that shows the oppose button on each comment. */
    public static int parseOpposeButton(JSONObject json) {
        return json == null ? 0 : json.optInt("show_oppose_button", 0);
    }

    /**
     * Fills entity from the item at index of array and adds it to list. An item that isn't an
     * object is left out.
     */
    public static void populateEntity(CommentEntity entity, JSONArray array, List list, int index) throws JSONException {
        JSONObject item = array.optJSONObject(index);
        if (entity == null || item == null) {
            return;
        }
        entity.id = item.optString("id");
        entity.commentId = entity.id;
        entity.userId = item.optString("user_id");
        entity.user_id = entity.userId;
        entity.userName = item.optString("user_name");
        entity.userPic = item.optString("user_pic");
        entity.setContentStr(item.optString("content"));
        entity.addTime = item.optString("addtime");
        entity.hash = item.optString("hash");
        entity.mixid = item.optString("mixid");
        entity.childrenId = item.optString("childrenid");
        entity.special_child_name = item.optString("special_child_name");
        entity.tid = item.optString("tid");
        entity.setReplyCount(item.optInt("reply_num"));
        JSONObject like = item.optJSONObject("like");
        if (like != null) {
            LikeInfo likeInfo = new LikeInfo();
            likeInfo.count = like.optInt("count");
            likeInfo.likeCount = likeInfo.count;
            likeInfo.haslike = like.optBoolean("haslike");
            likeInfo.hasLiked = likeInfo.haslike;
            likeInfo.liked = likeInfo.haslike;
            entity.likeInfo = likeInfo;
            entity.setLikeCount(likeInfo.count);
        }
        // The item-level flag, when given, wins over the answer-wide one set by the caller.
        if (item.has("show_oppose_button")) {
            entity.show_oppose_button = item.optInt("show_oppose_button");
        }
        JSONArray replies = item.optJSONArray("replys");
        if (replies != null && replies.length() > 0) {
            ArrayList<CommentEntity> replyList = new ArrayList<>();
            for (int i = 0; i < replies.length(); i++) {
                CommentEntity reply = new CommentEntity();
                reply.isReply = true;
                populateEntity(reply, replies, replyList, i);
            }
            entity.replys = replyList;
        }
        list.add(entity);
    }

    /**
     * Reads the extdata of a comment item (a JSON text inside json) into entity: its recommendation
     * key (rcmd). An item without extdata, or with one that is no JSON, leaves entity as it was.
     */
    public static <T extends CommentEntity> void parseExtData(JSONObject json, T entity) {
        if (json == null || entity == null) {
            return;
        }
        String extData = json.optString("extdata");
        if (TextUtils.isEmpty(extData)) {
            return;
        }
        try {
            JSONObject ext = new JSONObject(extData);
            if (ext.has("rcmd")) {
                entity.exlRcmdKey = ext.optInt("rcmd", -1);
            }
        } catch (JSONException e) {
            // not JSON: nothing to read
        }
    }

    /**
     * The reply entry that a reply just posted shows as under its comment: its id, writer, text, and
     * the reply it quotes (whose id the entity does not hold: 0). Ids that are no numbers become 0.
     */
    public static com.zaltatro.android.app.common.comment.entity.CmtReplyEntity toReplyEntity(CommentEntity entity) {
        if (entity == null) {
            return null;
        }
        return new com.zaltatro.android.app.common.comment.entity.CmtReplyEntity(parseLong(entity.id),
                parseLong(entity.userId), entity.userName, entity.userPic, entity.getContentStr(), 0L,
                entity.quotedUserName, entity.quotedContent, entity.getSvipType(), entity.getSmpType(),
                entity.getSpecialInfoEntity());
    }

    private static long parseLong(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Fills entity from one comment object, as populateEntity does for an item of an array. */
    public static void fillFromJson(CommentEntity entity, JSONObject item) throws JSONException {
        populateEntity(entity, new JSONArray().put(item), new ArrayList<CommentEntity>(), 0);
    }

    public static void fillEntity(CommentEntity entity, JSONArray array, List list, int index) throws JSONException {
        populateEntity(entity, array, list, index);
    }

    public static void parseCommentItem(CommentEntity entity, JSONArray array, List list, int index) throws JSONException {
        populateEntity(entity, array, list, index);
    }

    /**
     * Parses a comment list answer into result: status, counts and page, the comments of "list"
     * (list, commentList, newComments), the hot ones of "weightList" (hotComments) and the replies
     * of "replys". A body that isn't JSON is reported and leaves result as far as it got.
     */
    public static void requestWithCallback(CommentResult result, String body, boolean ownerView, ProgressCallback callback) {
        fillComments(result, body, ownerView, callback, true);
    }

    /** As requestWithCallback; markHot: whether the "weightList" comments are marked hot. */
    public static void fillComments(CommentResult result, String body, boolean ownerView, ProgressCallback callback, boolean markHot) {
        if (result == null || TextUtils.isEmpty(body)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            result.status = json.optInt("status");
            result.errCode = json.optInt("err_code");
            result.message = json.optString("message");
            result.count = json.optString("count", json.optString("comments_num", "0"));
            result.total = result.count;
            result.commentsCount = json.optInt("comments_num", json.optInt("count"));
            result.currentPage = json.optInt("current_page");
            result.childrenId = json.optString("childrenid");
            result.contributionVal = json.optString("contribution_val", "");
            result.showOpposeButton = parseOpposeButton(json);
            ArrayList<CommentEntity> list = parseList(json.optJSONArray("list"), result.showOpposeButton, ownerView);
            if (callback != null) {
                callback.onProgress(50);
            }
            if (list != null) {
                result.list = list;
                result.commentList = list;
                result.newComments = list;
            }
            ArrayList<CommentEntity> hot = parseList(json.optJSONArray("weightList"), result.showOpposeButton, ownerView);
            if (hot != null) {
                for (CommentEntity entity : hot) {
                    entity.isHotComment = markHot;
                }
                result.hotComments = hot;
                result.hotCommentList = hot;
            }
            ArrayList<CommentEntity> replies = parseList(json.optJSONArray("replys"), result.showOpposeButton, ownerView);
            if (replies != null) {
                result.replies = replies;
            }
            if (callback != null) {
                callback.onProgress(100);
            }
        } catch (JSONException e) {
            CommentErrorReporter.reportException(11160931, e);
        }
    }

    /** Null for a missing or empty array, so that the result keeps what it had. */
    private static ArrayList<CommentEntity> parseList(JSONArray array, int showOpposeButton, boolean ownerView) throws JSONException {
        if (array == null || array.length() == 0) {
            return null;
        }
        ArrayList<CommentEntity> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            CommentEntity entity = createEntity(ownerView);
            entity.show_oppose_button = showOpposeButton;
            populateEntity(entity, array, list, i);
        }
        return list;
    }

    public static void parseComments(CommentResult result, String body, boolean ownerView, ProgressCallback callback) {
        requestWithCallback(result, body, ownerView, callback);
    }

    public static void parseCommentResult(CommentResult result, String body, boolean ownerView, ProgressCallback callback) {
        requestWithCallback(result, body, ownerView, callback);
    }

    /**
     * The music set that heads the feed ("data" of the feed answer): its title, note (ext_msg),
     * link (url) and the feeds of its "list"; null when the answer has none.
     */
    public static com.zaltatro.android.musiccircle.bean.MusicSetEntity parseMusicSet(JSONObject data) {
        if (data == null) {
            return null;
        }
        com.zaltatro.android.musiccircle.bean.MusicSetEntity set = new com.zaltatro.android.musiccircle.bean.MusicSetEntity();
        set.title = data.optString("title");
        set.extMsg = data.optString("ext_msg");
        set.url = data.optString("url");
        set.list = new ArrayList<>();
        JSONArray array = data.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                populateEntity(new com.zaltatro.android.musiccircle.bean.DynamicEntity(), array, set.list, i);
            } catch (JSONException e) {
                // a broken item is left out
            }
        }
        return set;
    }

    /** The feed's tabs ("tab": its "list" of title, id and count); null when the answer names none. */
    public static com.zaltatro.android.musiccircle.bean.MZTabEntity parseMzTab(JSONObject tab) {
        JSONArray array = tab == null ? null : tab.optJSONArray("list");
        if (array == null || array.length() == 0) {
            return null;
        }
        com.zaltatro.android.musiccircle.bean.MZTabEntity entity = new com.zaltatro.android.musiccircle.bean.MZTabEntity();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                entity.getTabs().add(com.zaltatro.android.musiccircle.bean.MZTabEntity.createTab(item.optString("title"),
                        item.optString("id"), item.optInt("count")));
            }
        }
        return entity;
    }

    /**
     * Fills entity from the stranger's feed of the feed answer ("strange_feed"); null when the answer
     * has none.
     */
    public static CommentEntity parseStrangeFeed(JSONObject json, CommentEntity entity) {
        JSONObject item = json == null ? null : json.optJSONObject("strange_feed");
        if (item == null || entity == null) {
            return null;
        }
        try {
            fillFromJson(entity, item);
        } catch (JSONException e) {
            return null;
        }
        return entity;
    }

    /** Puts the stranger's feed first in the feed list, unless there is none or it is there already. */
    public static <T extends CommentEntity> void mergeStrangeFeed(List<T> list, T strangeFeed) {
        if (list == null || strangeFeed == null) {
            return;
        }
        for (T item : list) {
            if (item != null && TextUtils.equals(item.id, strangeFeed.id)) {
                return;
            }
        }
        list.add(0, strangeFeed);
    }
}
