package com.zaltatro.android.app.tabting.daily.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.app.lockscreen.event.LiveEntranceEvent;
import com.zaltatro.android.app.tabting.recommend.protocol.RecommendBill;
import com.zaltatro.android.app.tabting.xrec.data.item.LivePlayEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.tingtab.KanVideoEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens what the cards of the listen tab's recommendation list lead to.
 */
public final class CardNavigator {

    private CardNavigator() {
    }

    /** The live room of a live card, entered as a recommendation of the listen tab. */
    public static void open(DelegateFragment fragment, LivePlayEntity item) {
        if (fragment == null || item == null || fragment.getContext() == null) {
            return;
        }
        Source.TING_MAIN_REC.setP1(null);
        Source.TING_MAIN_REC.setP2(null);
        RoomEnterUtil.enterRoom(fragment.getContext(), String.valueOf(item.roomId), Source.TING_MAIN_REC);
    }

    /**
     * The live page, from the "more" of the listen tab's live module: the main screen opens it on
     * the event, with the page's source path as where the request came from.
     */
    public static void openLiveList(DelegateFragment fragment) {
        if (fragment == null) {
            return;
        }
        EventBus.getDefault().post(new LiveEntranceEvent(fragment.getSourcePath()));
    }

    /**
     * A card of the video module: a live card enters its room (a PK room as one), marked with the
     * card's source and business; a short-video card opens the module's short videos at the tapped
     * one, on the page it arrived with. entry is the row the card sits in (1 the video row, 2 the
     * recommended row) and displayMode the module's show type: neither changes where it leads.
     */
    public static void openVideo(DelegateFragment fragment, KanVideoEntity video, List<KanVideoEntity> videos,
            int entry, int displayMode) {
        if (fragment == null || video == null || fragment.getContext() == null) {
            return;
        }
        if (video.isLiveType()) {
            Source source = video.isFollowed() ? Source.TING_MAIN_FOLLOWED : Source.TING_MAIN_REC;
            source.setP1(String.valueOf(video.getSource()));
            source.setP2(String.valueOf(video.getBusiness()));
            if (video.livePkMode() == 1) {
                RoomEnterUtil.enterPkRoom(fragment.getContext(), String.valueOf(video.liveRoomId()), source);
            } else {
                RoomEnterUtil.enterRoom(fragment.getContext(), String.valueOf(video.liveRoomId()), source);
            }
            return;
        }
        ArrayList<OpusInfo> opusInfos = new ArrayList<>();
        int index = 0;
        List<KanVideoEntity> all = videos != null ? videos : java.util.Collections.singletonList(video);
        for (KanVideoEntity item : all) {
            if (item == null || item.getItemType() != KanVideoEntity.ITEM_TYPE_VIDEO) {
                continue;
            }
            if (TextUtils.equals(item.svId(), video.svId())) {
                index = opusInfos.size();
            }
            OpusInfo opusInfo = new OpusInfo();
            opusInfo.id = item.svId();
            opusInfo.title = item.svTitle();
            opusInfo.img = item.svImg();
            opusInfo.gif = item.svGif();
            opusInfo.link = item.svLink();
            opusInfo.b_link = item.svBLink();
            opusInfo.likes = item.svLikes();
            opusInfo.views = item.svViews();
            opusInfo.star_status = item.svStarStatus();
            opusInfo.kugou_id = item.getKugouId();
            opusInfo.nick_name = item.getNickName();
            opusInfo.song = item.getSongName();
            opusInfo.song_cover = item.getSongCover();
            opusInfo.status = item.getStatus();
            opusInfo.topic_id = item.getTopicId();
            opusInfo.topic_title = item.getTopicTitle();
            opusInfo.audio_id = item.getAudioId();
            opusInfos.add(opusInfo);
        }
        if (opusInfos.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 25);
        bundle.putParcelableArrayList("key.videos.list", opusInfos);
        bundle.putInt("key.position", index);
        bundle.putInt("key.page.index", video.getPage());
        LiveListNavigator.openOpusList(fragment, bundle);
    }

    /**
     * The share panel of an MV card's MV, opened from the tapped button (anchor), with the page's
     * source path on the MV.
     */
    public static void openMv(DelegateFragment fragment, FanxingRoomItem item, View anchor) {
        if (fragment == null || item == null) {
            return;
        }
        ShareUtils.shareMVIsFullScreen(fragment, item.toMv(String.valueOf(fragment.getSourcePath())), anchor);
    }

    /**
     * The playlist square, from the "more" of the listen tab's playlist cards: it opens with title
     * as its source identifier and fromTitle as the path it was entered from. cardVersion is the
     * card layout's version (20 for the listen tab's cards): it doesn't change where it leads.
     */
    public static void navigate(DelegateFragment fragment, float cardVersion, String title, String fromTitle) {
        if (fragment == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("key_identifier", title);
        bundle.putString("key_special_entrance_from", fromTitle);
        start(fragment, SPECIAL_SQUARE, bundle);
    }

    /**
     * The detail page of a recommended playlist card: the extras (the card's index, the source id)
     * with the playlist's id, name, owner, cover and counts; position is the card's place in its
     * row, cardVersion as in the square's navigate.
     */
    public static void navigate(DelegateFragment fragment, Bundle extras, RecommendBill.RecommendBillItem item,
            int position, float cardVersion) {
        if (fragment == null || item == null) {
            return;
        }
        Bundle bundle = extras != null ? extras : new Bundle();
        String name = !TextUtils.isEmpty(item.name) ? item.name : item.specialName;
        bundle.putString("title_key", name);
        bundle.putString("playlist_name", name);
        bundle.putInt("specialid", item.specialId > 0 ? item.specialId : item.id);
        bundle.putInt("list_id", item.listId);
        bundle.putLong("list_user_id", item.suid > 0 ? item.suid : item.userId);
        bundle.putLong("play_count", item.playCount);
        bundle.putInt("collect_count", item.collectCount);
        bundle.putString("extra_image_url", !TextUtils.isEmpty(item.cover) ? item.cover : item.imageUrl);
        bundle.putString("global_collection_id", item.globalCollectionId);
        bundle.putInt("source_type", 3);
        bundle.putInt("list_type", 2);
        bundle.putBoolean("from_discovery", true);
        if (!bundle.containsKey("key_from_discovery_rec_index")) {
            bundle.putInt("key_from_discovery_rec_index", position);
        }
        start(fragment, SPECIAL_DETAIL, bundle);
    }

    /** The pages above are named, as other pages open what the build may not hold yet. */
    private static final String SPECIAL_SQUARE =
            "com.zaltatro.android.netmusic.discovery.special.master.fragment.DiscoverySpecialFragment";
    private static final String SPECIAL_DETAIL = "com.zaltatro.android.netmusic.bills.SpecialDetailFragment";

    private static void start(DelegateFragment fragment, String className, Bundle bundle) {
        try {
            fragment.startFragment(Class.forName(className), bundle);
        } catch (ClassNotFoundException e) {
            DebugLog.e(e);
        }
    }

    /**
     * The video of an MV card as the inline player plays it, for a card whose item came without
     * one: its ids, hashes, title, cover, size, length and plays, and its publisher.
     */
    public static VideoBean buildVideoBean(FanxingRoomItem item) {
        VideoBean bean = new VideoBean();
        if (item == null) {
            return bean;
        }
        bean.videoId = item.getVideoId();
        bean.mvId = item.getMvId();
        bean.hash = item.getHash();
        bean.videoHash = item.getVideoHash();
        bean.mvHash = item.getHash();
        bean.title = item.getTitle();
        bean.videoName = item.getName();
        bean.description = item.getDescription();
        bean.cover = item.getCoverUrl();
        bean.pic = item.getCoverUrl();
        bean.width = item.getWidth();
        bean.height = item.getHeight();
        bean.duration = item.getDuration();
        bean.playCount = item.getPlayCount();
        bean.userId = item.getUserId();
        bean.nickname = item.getOwnerName();
        bean.authorName = item.getOwnerName();
        bean.isNetBean = true;
        return bean;
    }
}
