package com.zaltatro.android.netmusic.discovery.flow.zone.parser;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.AlbumBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.ArticleBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.CommentBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneItem;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.KtvBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.MusicCircleBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.PicTextBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.ShowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.SpecialBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads one entry of a feed list (the discovery flow, a singer's or a user's dynamics) into the
 * bean of its kind. The kinds, by the entry's "type": 3 playlist, 4 music circle post, 5 article,
 * 6 video, 7 pictures and text, 8 comment, 9 album, 10 MV, 11 karaoke work, 12 show. An entry of
 * another kind, or one without a type, gives null and is left out of the list.
 */
public class FlowBeanParser {

    public static BaseFlowBean parse(JSONObject item) {
        if (item == null || !item.has("type")) {
            return null;
        }
        int type = item.optInt("type");
        BaseFlowBean bean;
        switch (type) {
            case 3:
                bean = parseSpecial(item);
                break;
            case 4:
                bean = parseMusicCircle(item);
                break;
            case 5:
                bean = parseArticle(item);
                break;
            case 6:
            case 10:
                bean = parseVideo(item);
                break;
            case 7:
                PicTextBean picText = new PicTextBean();
                readPictures(item.optJSONArray("pictures"), picText.pictures);
                picText.music = parseMusic(item.optJSONObject("music"));
                bean = picText;
                break;
            case 8:
                CommentBean comment = new CommentBean();
                comment.commentId = item.optString("comment_id");
                comment.commentHash = item.optString("comment_hash");
                comment.commentInfo = item.optString("comment_info");
                comment.music = parseMusic(item.optJSONObject("music"));
                bean = comment;
                break;
            case 9:
                bean = parseAlbum(item);
                break;
            case 11:
                KtvBean ktv = new KtvBean();
                ktv.opusId = item.optLong("opus_id");
                ktv.playerId = item.optLong("player_id");
                ktv.opusHash = item.optString("opus_hash");
                ktv.opusName = item.optString("opus_name");
                ktv.music = parseMusic(item.optJSONObject("music"));
                bean = ktv;
                break;
            case 12:
                ShowBean show = new ShowBean();
                show.showName = item.optString("show_name");
                show.showTime = item.optString("show_time");
                bean = show;
                break;
            default:
                return null;
        }
        readBase(item, bean);
        return bean;
    }

    /** What every kind carries: ids, poster, time, text and the like and comment counts. */
    private static void readBase(JSONObject item, BaseFlowBean bean) {
        bean.type = item.optInt("type");
        bean.viewType = item.optInt("view_type", bean.type);
        bean.favView = FlowZoneItem.rowOf(bean.type);
        bean.typeName = item.optString("type_name");
        bean.flowId = item.optLong("flow_id");
        bean.contentId = item.optLong("content_id");
        bean.feedId = item.optLong("feed_id");
        bean.userId = item.optLong("userid");
        bean.nickname = item.optString("nickname");
        bean.avatar = item.optString("pic");
        bean.authInfo = item.optString("auth_info");
        bean.vipStatus = item.optInt("vip_status");
        bean.starStatus = item.optInt("star_status");
        bean.authLevel = item.optInt("auth_level");
        bean.publish_time = item.optString("publish_time");
        bean.publishTime = item.optLong("addtime");
        if (bean.content == null || bean.content.isEmpty()) {
            bean.content = item.optString("content");
        }
        bean.coverUrl = item.optString("cover");
        bean.isTopStatus = item.optInt("is_top") == 1;
        bean.topFlag = item.optInt("is_top");
        bean.allow = item.optString("allow");
        bean.shareLink = item.optString("share_link");
        bean.contentType = item.optInt("content_type");
        bean.likeCount = item.optInt("like_count");
        bean.liked = item.optBoolean("haslike");
        bean.isLiked = bean.liked;
        bean.likeState = bean.liked ? 1 : 0;
        bean.commentCount = item.optInt("comment_count");
        bean.uploadState = 1;
        bean.source = item.optString("source");
        bean.sourceName = item.optString("source_name");
    }

    private static SpecialBean parseSpecial(JSONObject item) {
        SpecialBean bean = new SpecialBean();
        bean.specialId = item.optInt("special_id");
        bean.globalCollectionId = item.optString("global_collection_id");
        bean.specialName = item.optString("special_name");
        bean.imageUrl = item.optString("imgurl");
        bean.listType = item.optInt("list_type");
        bean.creatorId = item.optLong("list_create_userid");
        bean.songCount = item.optInt("song_count");
        return bean;
    }

    private static MusicCircleBean parseMusicCircle(JSONObject item) {
        MusicCircleBean bean = new MusicCircleBean();
        bean.id = item.optLong("id");
        bean.music = parseMusic(item.optJSONObject("music"));
        readPictures(item.optJSONArray("pictures"), bean.pictures);
        bean.specialId = item.optInt("special_id");
        bean.albumId = item.optLong("album_id");
        bean.specialName = item.optString("special_name");
        bean.shareTitle = item.optString("share_title");
        return bean;
    }

    private static ArticleBean parseArticle(JSONObject item) {
        ArticleBean bean = new ArticleBean();
        bean.id = item.optInt("id");
        bean.url = item.optString("url");
        bean.title = item.optString("title");
        bean.cover = item.optString("cover");
        readStrings(item.optJSONArray("images"), bean.images);
        bean.articleLikeCount = item.optInt("like_count");
        bean.articleCommentCount = item.optInt("comment_count");
        bean.readCount = item.optLong("read_count");
        bean.check_status = item.optInt("check_status");
        bean.refuseReason = item.optString("refuse_reason");
        return bean;
    }

    private static VideoBean parseVideo(JSONObject item) {
        VideoBean bean = new VideoBean();
        bean.isNetBean = true;
        bean.videoId = item.optLong("video_id");
        bean.mvId = item.optLong("mv_id");
        bean.hash = item.optString("hash");
        bean.videoHash = item.optString("video_hash");
        bean.mvHash = item.optString("mv_hash");
        bean.title = item.optString("title");
        bean.description = item.optString("description");
        bean.content = bean.description;
        bean.singerName = item.optString("singer_name");
        bean.cover = item.optString("cover");
        bean.pic = item.optString("pic");
        bean.fileName = item.optString("filename");
        bean.uniqKey = item.optString("uniq_key");
        bean.width = item.optInt("width");
        bean.height = item.optInt("height");
        bean.duration = item.optLong("duration");
        bean.playCount = item.optLong("play_count");
        bean.commentId = item.optInt("commentid");
        bean.check_status = item.optInt("check_status");
        return bean;
    }

    private static AlbumBean parseAlbum(JSONObject item) {
        AlbumBean bean = new AlbumBean();
        bean.albumId = item.optLong("album_id");
        bean.albumName = item.optString("album_name");
        JSONArray singers = item.optJSONArray("singers");
        if (singers != null) {
            for (int i = 0; i < singers.length(); i++) {
                JSONObject s = singers.optJSONObject(i);
                if (s != null) {
                    AlbumBean.Singer singer = new AlbumBean.Singer();
                    singer.id = s.optLong("singer_id");
                    singer.name = s.optString("singer_name");
                    bean.singers.add(singer);
                }
            }
        }
        return bean;
    }

    /** The song an entry carries; null when it carries none. */
    private static KGMusic parseMusic(JSONObject json) {
        if (json == null) {
            return null;
        }
        KGMusic music = new KGMusic("");
        music.setHash(json.optString("hash"));
        music.setSongName(json.optString("songname"));
        music.setSingerName(json.optString("singername"));
        music.setDisplayName(json.optString("filename"));
        return music;
    }

    /** The pictures' addresses of a post, each as a picture of the post. */
    private static void readPictures(JSONArray array, List<ChatImageItem> into) {
        List<String> urls = new java.util.ArrayList<>();
        readStrings(array, urls);
        for (String url : urls) {
            ChatImageItem picture = new ChatImageItem();
            picture.url = url;
            into.add(picture);
        }
    }

    private static void readStrings(JSONArray array, List<String> into) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            String value = array.optString(i);
            if (value != null && !value.isEmpty()) {
                into.add(value);
            }
        }
    }
}
