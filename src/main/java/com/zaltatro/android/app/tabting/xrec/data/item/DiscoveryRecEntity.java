/*
 * Models one discovery recommendation slot read from JSON and turns it into navigation and
 * statistics. The int type picks the target: 4 opens a playlist, 6 an album, 8 a ranking list, 9
 * and 12 a comment list, 5 an MV, 7 a web page and 11 an audiobook album. Each branch reads its
 * own keys from the JSON text in extra. jumpTo first builds a trace event with buildStatTrace,
 * then navigates, then reports that event. toJson and fromJson round-trip the fields for caching,
 * and the PlayCountCache.CountItem methods are meant only for type 4 playlists.
 */
package com.zaltatro.android.app.tabting.xrec.data.item;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongListFragment;
import com.zaltatro.android.netmusic.discovery.special.PlayCountCache;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页的推荐
 */
public class DiscoveryRecEntity extends RecItem implements PlayCountCache.CountItem, Serializable {

    /**
     * The adapter view type is the same number that jumpTo and buildStatTrace switch on. It
     * therefore varies per entity, whereas the other RecItem classes here return a fixed constant.
     */
    @Override
    public int getItemType() {
        return type;
    }

    /**
     * Selects the branch in jumpTo and buildStatTrace. In debug builds it is also the only value,
     * 4, that getRequestKey, getCacheKey and setPlayCount accept.
     */
    int type;
    long id;
    long startTime;
    long endTime;
    /**
     * Each type reads its own keys from it: album_id for 6, rank_id for 8, video_hash for 5,
     * inner_url for 7, radio_id for 11. After fromJson a missing value becomes an empty string,
     * which org.json cannot parse, so every branch then lands in its catch.
     */
    String extra;//json扩展字段
    String title;
    String subTitle;
    /**
     * Sent as ivar1 in buildStatTrace. jumpTo passes pos-1 as the playlist's discovery index.
     */
    int pos;//位置
    String imgUrl;//图片url
    String targetId;
    String subscript;//角标
    /**
     * Not written by toJson nor read by fromJson, so an entity rebuilt from JSON is always
     * enabled.
     */
    private boolean enabled  = true;

    /**
     * getInt throws when extra is not valid JSON or video_id is absent or not numeric, and any of
     * those cases returns -1.
     */
    public int getVideoId(){
       final int videoId;
        try {
            videoId = new JSONObject(extra).getInt("video_id");
        } catch (JSONException e) {
            return -1;
        }
        return videoId;
    }
    
    /**
     * Needs a fragment with non-null arguments. Types outside the switch navigate nowhere but are
     * still reported.
     */
    public void jumpTo(DelegateFragment fragment) {
        StatisticsEvent statisticsEvent = buildStatTrace(fragment.getContext(),EasyTraceKeys.DISCOVERY_REC_JUMP);
        Bundle arg = fragment.getArguments();
        // Writes into the calling fragment's own arguments, not the new bundle, so the tag stays
        // on the current page.
        arg.putString("key_custom_identifier", "为你推荐歌单/运营位");
        Bundle bundle = new Bundle();
        JSONObject jsonObject = null;
        switch (type) {
            case 4:
                try {
                    jsonObject = new JSONObject(extra);
                    bundle.putString("global_collection_id",
                            targetId);
                    // pos 3 gives index 2.
                    bundle.putInt("key_from_discovery_rec_index",pos-1);
                } catch (JSONException e) {
                }
                statisticsEvent.setCustom("special_id", targetId);
                // Starts even if parsing failed; the bundle then lacks the collection id and the
                // index.
                fragment.startFragment(SpecialDetailFragment.class, bundle);
                break;
            case 6:
                try {
                    jsonObject = new JSONObject(extra);
                    bundle.putInt("albumid", jsonObject.optInt("album_id"));
                    bundle.putString("mTitle", jsonObject.optString("album_name"));
                } catch (JSONException e) {
                }
                // Also starts after a parse failure, with an empty bundle. optInt and optString
                // fall back to 0 and "" for missing keys.
                fragment.startFragment(AlbumDetailFragment.class, bundle);
                break;
            case 8:
                try {
                    jsonObject = new JSONObject(extra);
                    int rankId = jsonObject.optInt("rank_id", 0);
                    // Inside the try, so a parse failure only logs and opens nothing. A missing
                    // rank_id opens rank 0.
                    RankingSongListFragment.start(fragment,rankId,"","");
                } catch (JSONException e) {
                    DebugLog.e(e);
                }
                break;
            case 9:
            case 12:
                try {
                    jsonObject = new JSONObject(extra);
                    final String comment_mixsongid = jsonObject.optString("comment_mixsongid");
                    final String comment_hash = jsonObject.optString("comment_hash");
                    final String comment_filename = jsonObject.optString("comment_filename");
                    final String comment_author_name = jsonObject.optString("comment_author_name");
                    final int privilege = jsonObject.optInt("comment_privilege");
                    final long timeLength = jsonObject.optLong("comment_timelength");
                    final int isAutoPlay = jsonObject.optInt("comment_is_autoplay");
                    final int isNewSong = jsonObject.optInt("comment_is_new_song");
                    // The privilege value goes into the parameter named isJson.
                    evaluateShowFragment(privilege,fragment,isNewSong, comment_filename, comment_author_name, comment_hash, comment_mixsongid, timeLength,isAutoPlay);
                } catch (JSONException e) {
                    DebugLog.e(e);
                }
                break;
            case 5:
                try {
                    JSONObject json = new JSONObject(extra);
                    final String videoHash = json.optString("video_hash");
                    // A missing video_hash reaches openMvByHash as an empty string. A parse
                    // failure opens nothing.
                    MvPlayHelper.openMvByHash(videoHash, fragment, "/首页/发现/推荐/为你推荐歌单/运营位",null);
                } catch (JSONException e) {
                }
                break;
            case 7:
                try {
                    jsonObject = new JSONObject(extra);
                    final String inner_url = jsonObject.optString("inner_url");
                    bundle.putString("web_url", inner_url);
                } catch (JSONException e) {
                    DebugLog.e(e);
                }

                // Opens even when extra was unreadable, with no web_url in the bundle.
                fragment.startFragment(KGFelxoWebFragment.class, bundle);
                break;
            case 11:
                try {
                    jsonObject = new JSONObject(extra);
                    int radioId = jsonObject.optInt("radio_id", 0);
                    // radio_id defaults to 0 when absent. Unreadable extra logs and opens nothing.
                    AudioBookNavigator.openAlbumDetailById(fragment, radioId);
                } catch (JSONException e) {
                    DebugLog.e(e);
                }
                break;
            default:
                break;
        }
        // Runs after navigation for every type, using the event whose fields buildStatTrace
        // filled.
        StatisticsReporter.report(statisticsEvent);
    }

    /**
     * Builds the background track and argument bundle for the comment list from the fields jumpTo
     * read out of extra.
     */
    private static void evaluateShowFragment(int isJson, DelegateFragment partySellerFragment,int isNewSong, String name, String auth, String hash, String mixsongid,long timeLength,int autoPlay) {
        KGMusic backgroundMusic = new KGMusic();
        backgroundMusic.setMixId(NumberParser2.parseLong(mixsongid)) ;
        backgroundMusic.setHashValue(hash);
        // For name "Song" and auth "Singer" the display name is "Song - Singer", the same text
        // passed as the list title.
        backgroundMusic.setDisplayName(name + " - " + auth);
        backgroundMusic.setPrivilege( isJson);
        backgroundMusic.setDuration( timeLength);
        int favoritetype = 1;
        Bundle args = new Bundle();
        args.putBoolean("flag_new_instance", true);
        args.putLong("key_album_audio_id", NumberParser2.parseLong(mixsongid));
        args.putInt("host_music_privilege", isJson);
        args.putInt("auto_play_banner_music", autoPlay);
        // Only a value of exactly 1 adds the jump flag. 0, which optInt gives for a missing key,
        // leaves it out.
        if (isNewSong == 1) {
            args.putInt("key_jump_to_commentlist_page", 1);
        }
        // Launched from FragmentLauncher.getCurrent(); the passed fragment only supplies the
        // source path.
        CommentsListFragment.startWithParcel(
                "fc4be23b4e972707f36b8a828a93ba8a",
                FragmentLauncher.getCurrent(), hash,
                null, name + " - " + auth, favoritetype, "",
                partySellerFragment.getSourcePath(), backgroundMusic, args);

    }



    /**
     * Always sets ivar1 to pos and ivarr2 to id as strings, then adds a type label and
     * type-specific ids. An unknown type carries only those two values. jumpTo assigns the result
     * to a StatisticsEvent variable.
     */
    public EasyTraceTask buildStatTrace(Context context, EasyTraceEvent easyTraceEvent) {
        EasyTraceTask statisticsEvent = new EasyTraceTask(context, easyTraceEvent);
        statisticsEvent.setIvar1(pos + "");
        statisticsEvent.setIvarr2(id + "");
        JSONObject jsonObject;
        switch (type) {
            case 4:
                statisticsEvent.setCustom("special_id", targetId);
                statisticsEvent.setFt("歌单");
                break;
            case 6:
                statisticsEvent.setFt("专辑");
                try {
                    jsonObject = new JSONObject(extra);
                    statisticsEvent.setCustom("scid_albumid", jsonObject.optInt("album_id") + "");
                } catch (JSONException e) {
                }
                break;
            case 8:
                try {
                    jsonObject = new JSONObject(extra);
                    statisticsEvent.setSvar1(jsonObject.optInt("rank_id", 0) + "");
                    // For 8 and 11 the label is set inside the try, so unreadable extra leaves it
                    // unset. Types 5, 6 and 7 set the label before parsing.
                    statisticsEvent.setFt("排行榜");
                } catch (JSONException e) {
                    DebugLog.e(e);
                }
                break;
            case 9:
            case 12:
                try {
                    jsonObject = new JSONObject(extra);
                    final String comment_mixsongid = jsonObject.optString("comment_mixsongid");
                    final String comment_hash = jsonObject.optString("comment_hash");
                    final int isNewSong = jsonObject.optInt("comment_is_new_song");
                    // comment_is_new_song equal to 1 picks the new-song label; anything else,
                    // including a missing key, picks the comment-list label.
                    statisticsEvent.setFt(isNewSong == 1 ? "新歌评论" : "评论列表");
                    statisticsEvent.setScidAlbumid(comment_mixsongid);
                    statisticsEvent.setSvar2(comment_hash);
                } catch (JSONException e) {
                    DebugLog.e(e);
                }
                break;
            case 5:
                statisticsEvent.setFt("MV");
                try {
                    jsonObject = new JSONObject(extra);
                    statisticsEvent.setSvar1(jsonObject.optInt("video_id") + "");
                } catch (JSONException e) {
                }
                break;
            case 7:
                statisticsEvent.setFt("H5");
                try {
                    jsonObject = new JSONObject(extra);
                    statisticsEvent.setSvar2(jsonObject.optString("inner_url"));
                } catch (JSONException e) {
                }
                break;
            case 11:
                try {
                    jsonObject = new JSONObject(extra);
                    int radioId = jsonObject.optInt("radio_id", 0);
                    statisticsEvent.setFt("有声电台");
                    statisticsEvent.setScidAlbumid(radioId + "");
                } catch (JSONException e) {
                    DebugLog.e(e);
                }
                break;
        }
        return statisticsEvent;
    }


    /**
     * Uses the same keys fromJson reads, including the capitalised "targetID". org.json drops a
     * key whose value is null, so a null field comes back from fromJson as "" or 0.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            jsonObject.put("title", title);
            jsonObject.put("type", type);
            jsonObject.put("subTitle", subTitle);
            jsonObject.put("pos", pos);
            jsonObject.put("imgUrl", imgUrl);
            jsonObject.put("extra", extra);
            jsonObject.put("targetID", targetId);
            jsonObject.put("id", id);
            jsonObject.put("subscript", subscript);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * Returns null only for null input. Absent keys give 0 for numbers and "" for strings, and
     * enabled keeps its default of true.
     */
    public static DiscoveryRecEntity fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        DiscoveryRecEntity entity = new DiscoveryRecEntity();
        entity.startTime = jsonObject.optLong("startTime");
        entity.endTime = jsonObject.optLong("endTime");
        entity.title = jsonObject.optString("title");
        entity.subTitle = jsonObject.optString("subTitle");
        entity.pos = jsonObject.optInt("pos");
        entity.imgUrl = jsonObject.optString("imgUrl");
        entity.extra = jsonObject.optString("extra");
        entity.type = jsonObject.optInt("type");
        entity.targetId = jsonObject.optString("targetID");
        entity.id = jsonObject.optLong("id");
        entity.subscript = jsonObject.optString("subscript");
        return entity;
    }
    
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
    
    
    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
    
    public String getSubscript() {
        return subscript;
    }

    public void setSubscript(String subscript) {
        this.subscript = subscript;
    }
    
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns true whatever the type.
     */
    public boolean isPlayable(){
        return true;
    }
    
    /**
     * In debug builds a non-playlist type throws. Otherwise the key is parseThirdLong's result for
     * targetId, a dash, then targetId itself.
     */
    @Override
    public String getRequestKey(){
        if(DebugLog.isDebug() && type != 4){
            throw new IllegalArgumentException("非歌单实体");
        }
        
        return GlobalIdUtils.parseThirdLong(targetId) + "-" +targetId;
    }
    
    /**
     * The cache is keyed by the raw targetId, while requests use the longer key from
     * getRequestKey.
     */
    @Override
    public String getCacheKey() {
        if(DebugLog.isDebug() && type != 4){
            throw new IllegalArgumentException("非歌单实体");
        }
        
        return targetId;
    }

    /**
     * The formatted count replaces the subtitle text, so a playlist slot shows its play count as
     * the subtitle.
     */
    @Override
    public void setPlayCount(long c) {
        if(DebugLog.isDebug() && type != 4){
            throw new IllegalArgumentException("非歌单实体");
        }
        subTitle = CountFormatter.formatCount(c);
    }
    
}
