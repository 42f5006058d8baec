/*
 * Maps one JSON room entry from a list reply onto a RoomItem, in two ways. parseRoomItem reads a
 * business type, copies the fields that type uses, then copies fields shared by all types.
 * parseSimpleRoomItem copies one fixed set of fields with no type switch, and RecommendResponse
 * uses this form for each list element. Missing keys fall back to defaults, mostly 0 or an empty
 * string, so a sparse entry still fills an item; a JSONException from array access is passed to
 * the caller. The parser keeps no state, so one instance can be reused across entries.
 */
package com.zaltatro.android.app.fanxing.live.hall.request;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.fanxing.pro.imp.SingerExtEntity;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomItemParser {

    /**
     * fixedPosition and business are set before the switch, so they hold for any business value.
     */
    public RoomItem parseRoomItem(JSONObject jsonObject) throws JSONException {
        RoomItem roomItem = new RoomItem();
        // A missing or non-numeric business becomes 0, which matches no case. Such an entry then
        // gets only fixedPosition, business and the shared fields read after the switch.
        int business = jsonObject.optInt("business");
        roomItem.fixedPosition = jsonObject.optInt("fixedPosition", 0);
        roomItem.business = business;
        switch (business) {
            // Type 1 reads the live-room fields plus city name and id, focusTime and pkMode. Every
            // string defaults to an empty string and every number to 0.
            case 1:
                roomItem.activityPic = jsonObject.optString("activityPic", "");
                roomItem.cityName = jsonObject.optString("cityName", "");
                roomItem.imgPath = jsonObject.optString("imgPath", "");
                roomItem.nickName = jsonObject.optString("nickName", "");
                roomItem.songName = jsonObject.optString("songName", "");
                roomItem.userLogo = jsonObject.optString("userLogo", "");
                roomItem.cityId = jsonObject.optInt("cityId", 0);
                roomItem.focusTime = JsonUtils.optLong(jsonObject, "focusTime", 0L);
                roomItem.kugouId = JsonUtils.optLong(jsonObject, "kugouId", 0L);
                roomItem.setLiveStatus(jsonObject.optInt("liveStatus", 0));
                roomItem.pkMode = jsonObject.optInt("pkMode", 0);
                roomItem.rankScore = jsonObject.optDouble("rankScore", 0.0d);
                roomItem.roomId = jsonObject.optInt("roomId", 0);
                roomItem.viewerNum = jsonObject.optInt("viewerNum", 0);
                roomItem.userId = JsonUtils.optLong(jsonObject, "userId", 0L);
                roomItem.isOfficialSinger = jsonObject.optInt("isOfficialSinger", 0);
                roomItem.hasRedPacket = jsonObject.optInt("hasRedPacket", 0);
                roomItem.repreSong = jsonObject.optString("repreSong", "");
                roomItem.liveTheme = jsonObject.optString("liveTheme", "");
                roomItem.guard = jsonObject.optInt("guard", 0);
                roomItem.littleGuard = jsonObject.optInt("littleGuard", 0);
                roomItem.setIntroduction(jsonObject.optString("introduction", ""));
                break;
            // Type 2 is like type 1 but reads liveTopic, and it has no city, userLogo, focusTime
            // or pkMode fields.
            case 2:
                roomItem.activityPic = jsonObject.optString("activityPic", "");
                roomItem.liveTopic = jsonObject.optString("liveTopic", "");
                roomItem.imgPath = jsonObject.optString("imgPath", "");
                roomItem.nickName = jsonObject.optString("nickName", "");
                roomItem.songName = jsonObject.optString("songName", "");
                roomItem.kugouId = JsonUtils.optLong(jsonObject, "kugouId", 0L);
                roomItem.setLiveStatus(jsonObject.optInt("liveStatus", 0));
                roomItem.rankScore = jsonObject.optDouble("rankScore", 0.0d);
                roomItem.roomId = jsonObject.optInt("roomId", 0);
                roomItem.viewerNum = jsonObject.optInt("viewerNum", 0);
                roomItem.userId = JsonUtils.optLong(jsonObject, "userId", 0L);
                roomItem.isOfficialSinger = jsonObject.optInt("isOfficialSinger", 0);
                roomItem.repreSong = jsonObject.optString("repreSong", "");
                roomItem.hasRedPacket = jsonObject.optInt("hasRedPacket", 0);
                roomItem.liveTheme = jsonObject.optString("liveTheme", "");
                roomItem.guard = jsonObject.optInt("guard", 0);
                roomItem.littleGuard = jsonObject.optInt("littleGuard", 0);
                roomItem.setIntroduction(jsonObject.optString("introduction", ""));
                break;
            // Type 3 reads the live-room fields with liveTitle, liveTopic, userLogo, focusTime and
            // the tag name and group, but no city or pkMode.
            case 3:
                roomItem.activityPic = jsonObject.optString("activityPic", "");
                roomItem.liveTitle = jsonObject.optString("liveTitle", "");
                roomItem.imgPath = jsonObject.optString("imgPath", "");
                roomItem.nickName = jsonObject.optString("nickName", "");
                roomItem.songName = jsonObject.optString("songName", "");
                roomItem.userLogo = jsonObject.optString("userLogo", "");
                roomItem.liveTopic = jsonObject.optString("liveTopic", "");
                roomItem.focusTime = JsonUtils.optLong(jsonObject, "focusTime", 0L);
                roomItem.kugouId = JsonUtils.optLong(jsonObject, "kugouId", 0L);
                roomItem.setLiveStatus(jsonObject.optInt("liveStatus", 0));
                roomItem.rankScore = jsonObject.optDouble("rankScore", 0.0d);
                roomItem.roomId = jsonObject.optInt("roomId", 0);
                roomItem.viewerNum = jsonObject.optInt("viewerNum", 0);
                roomItem.userId = JsonUtils.optLong(jsonObject, "userId", 0L);
                roomItem.isOfficialSinger = jsonObject.optInt("isOfficialSinger", 0);
                roomItem.hasRedPacket = jsonObject.optInt("hasRedPacket", 0);
                roomItem.repreSong = jsonObject.optString("repreSong", "");
                roomItem.liveTheme = jsonObject.optString("liveTheme", "");
                roomItem.guard = jsonObject.optInt("guard", 0);
                roomItem.littleGuard = jsonObject.optInt("littleGuard", 0);
                roomItem.tagsName = jsonObject.optString("tagsName", "");
                roomItem.tagsGroup = jsonObject.optInt("tagsGroup", 0);
                roomItem.setIntroduction(jsonObject.optString("introduction", ""));
                break;
            // Type 4 is a card entry with image, icon and text fields and id and topicId in place
            // of a room id. The braces scope the local starLogoArray so types 6 and 8 can declare
            // their own.
            case 4: {
                roomItem.imagePath = jsonObject.optString("imagePath", "");
                roomItem.icon = jsonObject.optString("icon", "");
                roomItem.mainText = jsonObject.optString("mainText", "");
                roomItem.subText = jsonObject.optString("subText", "");
                roomItem.defaultTopicName = jsonObject.optString("defaultTopicName", "");
                roomItem.innerText = jsonObject.optString("innerText", "");
                roomItem.animationPath = jsonObject.optString("animationPath", "");
                roomItem.id = jsonObject.optInt("id", 0);
                roomItem.topicSize = jsonObject.optInt("topicSize", 0);
                roomItem.topicId = jsonObject.optInt("topicId", 0);
                roomItem.isOfficialSinger = jsonObject.optInt("isOfficialSinger", 0);
                roomItem.hasRedPacket = jsonObject.optInt("hasRedPacket", 0);
                roomItem.liveTheme = jsonObject.optString("liveTheme", "");
                roomItem.collectionImg = jsonObject.optString("collectionImg", "");
                // An absent starLogoList leaves the item's list untouched. When the array is
                // present, empty strings are dropped, so ["a", "", "b"] becomes [a, b].
                JSONArray starLogoArray = jsonObject.optJSONArray("starLogoList");
                if (starLogoArray != null) {
                    List<String> starLogos = new ArrayList<>();
                    for (int i = 0; i < starLogoArray.length(); i++) {
                        // A JSONException thrown here leaves parseRoomItem through its throws
                        // clause, so no item is returned for the entry.
                        String logo = starLogoArray.getString(i);
                        if (!TextUtils.isEmpty(logo)) {
                            starLogos.add(logo);
                        }
                    }
                    roomItem.starLogoList = starLogos;
                }
                roomItem.guard = jsonObject.optInt("guard", 0);
                roomItem.littleGuard = jsonObject.optInt("littleGuard", 0);
                break;
            }
            // Type 5 reads reward fields. rewardType defaults to 1 rather than 0, and msg is the
            // entry's own msg key.
            case 5:
                roomItem.imgPath = jsonObject.optString("imgPath", "");
                roomItem.songName = jsonObject.optString("songName", "");
                roomItem.animationPath = jsonObject.optString("animationPath", "");
                roomItem.nickName = jsonObject.optString("nickName", "");
                roomItem.starLogo = jsonObject.optString("starLogo", "");
                roomItem.rewardAmount = jsonObject.optInt("rewardAmount", 0);
                roomItem.total = jsonObject.optInt("total", 0);
                roomItem.isOfficialSinger = jsonObject.optInt("isOfficialSinger", 0);
                roomItem.hasRedPacket = jsonObject.optInt("hasRedPacket", 0);
                roomItem.liveTheme = jsonObject.optString("liveTheme", "");
                roomItem.guard = jsonObject.optInt("guard", 0);
                roomItem.littleGuard = jsonObject.optInt("littleGuard", 0);
                roomItem.rewardType = jsonObject.optInt("rewardType", 1);
                roomItem.msg = jsonObject.optString("msg", "");
                break;
            // Type 6 reads the same card fields as type 4 plus moduleName and the two nick names.
            // It stores the JSON title key in defaultTopicName.
            case 6: {
                roomItem.imagePath = jsonObject.optString("imagePath", "");
                roomItem.icon = jsonObject.optString("icon", "");
                roomItem.mainText = jsonObject.optString("mainText", "");
                roomItem.subText = jsonObject.optString("subText", "");
                roomItem.moduleName = jsonObject.optString("moduleName", "");
                roomItem.innerText = jsonObject.optString("innerText", "");
                roomItem.animationPath = jsonObject.optString("animationPath", "");
                roomItem.defaultTopicName = jsonObject.optString("title", "");
                roomItem.masterNickName = jsonObject.optString("masterNickName", "");
                roomItem.competitorNickName = jsonObject.optString("competitorNickName", "");
                roomItem.isOfficialSinger = jsonObject.optInt("isOfficialSinger", 0);
                roomItem.hasRedPacket = jsonObject.optInt("hasRedPacket", 0);
                roomItem.liveTheme = jsonObject.optString("liveTheme", "");
                roomItem.collectionImg = jsonObject.optString("collectionImg", "");
                JSONArray starLogoArray = jsonObject.optJSONArray("starLogoList");
                if (starLogoArray != null) {
                    List<String> starLogos = new ArrayList<>();
                    for (int i = 0; i < starLogoArray.length(); i++) {
                        String logo = starLogoArray.getString(i);
                        if (!TextUtils.isEmpty(logo)) {
                            starLogos.add(logo);
                        }
                    }
                    roomItem.starLogoList = starLogos;
                }
                roomItem.guard = jsonObject.optInt("guard", 0);
                roomItem.littleGuard = jsonObject.optInt("littleGuard", 0);
                break;
            }
            // Type 7 reads the type 3 live-room fields without focusTime, and adds tagsColor,
            // pkMode and source.
            case 7:
                roomItem.activityPic = jsonObject.optString("activityPic", "");
                roomItem.liveTitle = jsonObject.optString("liveTitle", "");
                roomItem.imgPath = jsonObject.optString("imgPath", "");
                roomItem.nickName = jsonObject.optString("nickName", "");
                roomItem.songName = jsonObject.optString("songName", "");
                roomItem.userLogo = jsonObject.optString("userLogo", "");
                roomItem.liveTopic = jsonObject.optString("liveTopic", "");
                roomItem.tagsColor = jsonObject.optString("tagsColor", "");
                roomItem.kugouId = JsonUtils.optLong(jsonObject, "kugouId", 0L);
                roomItem.setLiveStatus(jsonObject.optInt("liveStatus", 0));
                roomItem.pkMode = jsonObject.optInt("pkMode", 0);
                roomItem.rankScore = jsonObject.optDouble("rankScore", 0.0d);
                roomItem.roomId = jsonObject.optInt("roomId", 0);
                roomItem.viewerNum = jsonObject.optInt("viewerNum", 0);
                roomItem.userId = JsonUtils.optLong(jsonObject, "userId", 0L);
                roomItem.source = jsonObject.optInt("source", 0);
                roomItem.tagsName = jsonObject.optString("tagsName", "");
                roomItem.tagsGroup = jsonObject.optInt("tagsGroup", 0);
                roomItem.isOfficialSinger = jsonObject.optInt("isOfficialSinger", 0);
                roomItem.hasRedPacket = jsonObject.optInt("hasRedPacket", 0);
                roomItem.repreSong = jsonObject.optString("repreSong", "");
                roomItem.liveTheme = jsonObject.optString("liveTheme", "");
                roomItem.guard = jsonObject.optInt("guard", 0);
                roomItem.littleGuard = jsonObject.optInt("littleGuard", 0);
                roomItem.setIntroduction(jsonObject.optString("introduction", ""));
                break;
            case 8: {
                roomItem.imagePath = jsonObject.optString("imagePath", "");
                roomItem.icon = jsonObject.optString("icon", "");
                roomItem.mainText = jsonObject.optString("mainText", "");
                roomItem.title = jsonObject.optString("title", "");
                roomItem.subText = jsonObject.optString("subText", "");
                roomItem.roomTotal = jsonObject.optInt("roomTotal", 0);
                roomItem.playerTotal = jsonObject.optInt("playerTotal", 0);
                roomItem.isOfficialSinger = jsonObject.optInt("isOfficialSinger", 0);
                roomItem.hasRedPacket = jsonObject.optInt("hasRedPacket", 0);
                roomItem.liveTheme = jsonObject.optString("liveTheme", "");
                JSONArray starLogoArray = jsonObject.optJSONArray("starLogoList");
                roomItem.collectionImg = jsonObject.optString("collectionImg", "");
                if (starLogoArray != null) {
                    List<String> starLogos = new ArrayList<>();
                    for (int i = 0; i < starLogoArray.length(); i++) {
                        String logo = starLogoArray.getString(i);
                        if (!TextUtils.isEmpty(logo)) {
                            starLogos.add(logo);
                        }
                    }
                    roomItem.starLogoList = starLogos;
                }
                roomItem.guard = jsonObject.optInt("guard", 0);
                roomItem.littleGuard = jsonObject.optInt("littleGuard", 0);
                return null;
            }
            // Type 9 reads the type 7 fields except introduction and adds the recommendation
            // fields. liveStatus is assigned to the field directly rather than through
            // setLiveStatus as the other types do. recommendSource has no explicit default, so a
            // missing key gives 0.
            case 9:
                roomItem.activityPic = jsonObject.optString("activityPic", "");
                roomItem.liveTitle = jsonObject.optString("liveTitle", "");
                roomItem.imgPath = jsonObject.optString("imgPath", "");
                roomItem.nickName = jsonObject.optString("nickName", "");
                roomItem.songName = jsonObject.optString("songName", "");
                roomItem.userLogo = jsonObject.optString("userLogo", "");
                roomItem.liveTopic = jsonObject.optString("liveTopic", "");
                roomItem.tagsColor = jsonObject.optString("tagsColor", "");
                roomItem.kugouId = JsonUtils.optLong(jsonObject, "kugouId", 0L);
                roomItem.liveStatus = jsonObject.optInt("liveStatus", 0);
                roomItem.pkMode = jsonObject.optInt("pkMode", 0);
                roomItem.rankScore = jsonObject.optDouble("rankScore", 0.0d);
                roomItem.roomId = jsonObject.optInt("roomId", 0);
                roomItem.viewerNum = jsonObject.optInt("viewerNum", 0);
                roomItem.userId = JsonUtils.optLong(jsonObject, "userId", 0L);
                roomItem.source = jsonObject.optInt("source", 0);
                roomItem.tagsName = jsonObject.optString("tagsName", "");
                roomItem.tagsGroup = jsonObject.optInt("tagsGroup", 0);
                roomItem.isOfficialSinger = jsonObject.optInt("isOfficialSinger", 0);
                roomItem.hasRedPacket = jsonObject.optInt("hasRedPacket", 0);
                roomItem.hasCmdPacket = jsonObject.optInt("hasRedPacket", 0);
                roomItem.repreSong = jsonObject.optString("repreSong", "");
                roomItem.liveTheme = jsonObject.optString("liveTheme", "");
                roomItem.guard = jsonObject.optInt("guard", 0);
                roomItem.littleGuard = jsonObject.optInt("littleGuard", 0);
                roomItem.recommendSource = jsonObject.optInt("recommendSource");
                roomItem.displayReason = jsonObject.optInt("displayReason", 0);
                roomItem.recommendReason = jsonObject.optString("recommendReason", "");
                break;
            // Type 10 is a song entry: it reads room id, song, singer and album fields and none of
            // the live-room fields. optString with no default still returns an empty string for a
            // missing singer or albumImg, and albumId is read as a long.
            case 10:
                roomItem.roomId = jsonObject.optInt("roomId", 0);
                roomItem.playuuid = jsonObject.optString("playuuid", "");
                roomItem.musicName = jsonObject.optString("musicName", "");
                roomItem.singer = jsonObject.optString("singer");
                roomItem.albumImg = jsonObject.optString("albumImg");
                roomItem.singNum = jsonObject.optInt("singNum");
                roomItem.starNickName = jsonObject.optString("starNickName", "");
                roomItem.albumId = jsonObject.optLong("albumId", 0);
                roomItem.extraDescription = jsonObject.optString("extraDescription", "");
                break;
        }
        // These shared fields are read after the per-type fields, for every business value,
        // including unknown ones.
        roomItem.hasCmdPacket = jsonObject.optInt("hasCmdPacket", 0);
        roomItem.guideFlowRedPacket = jsonObject.optInt("guideFlowRedPacket", 0);
        roomItem.guideFlowRedPacketV2 = jsonObject.optInt("guideFlowRedPacketV2", 0);
        roomItem.label = jsonObject.optString("label", "");
        // The anonymous TypeToken subclass keeps the generic type List<FAMusicTagEntity> at run
        // time, so JsonUtils.fromJson gets the element type. A missing tags key is passed on as an
        // empty string.
        roomItem.tags = JsonUtils.fromJson(jsonObject.optString("tags"), new TypeToken<List<FAMusicTagEntity>>() {
        }.getType());
        roomItem.recomJson = jsonObject.optString("recomJson", "");
        // singerExt is not set for type 10 entries.
        if (business != 10) {
            roomItem.singerExt = JsonUtils.fromJson(jsonObject.optString("singerExt"), SingerExtEntity.class);
        }
        return roomItem;
    }

    /**
     * Reads one fixed field set with no business switch, so the item's business and fixedPosition
     * are never set here. Fields read with optString and no default become an empty string when
     * missing, and optInt with no default gives 0.
     */
    public RoomItem parseSimpleRoomItem(JSONObject jsonObject) throws JSONException {
        RoomItem roomItem = new RoomItem();
        roomItem.focusTime = JsonUtils.optLong(jsonObject, "focusTime", 0L);
        roomItem.imgPath = jsonObject.optString("imgPath");
        roomItem.kugouId = JsonUtils.optLong(jsonObject, "kugouId");
        roomItem.setLiveStatus(jsonObject.optInt("liveStatus", 0));
        roomItem.nickName = jsonObject.optString("nickName");
        roomItem.roomId = jsonObject.optInt("roomId");
        roomItem.userId = JsonUtils.optLong(jsonObject, "userId");
        roomItem.viewerNum = jsonObject.optInt("viewerNum");
        roomItem.activityPic = jsonObject.optString("activityPic");
        roomItem.pkMode = jsonObject.optInt("pkMode");
        roomItem.isOfficialSinger = jsonObject.optInt("isOfficialSinger");
        // singerExt is parsed for every entry here, unlike parseRoomItem, which skips it for type
        // 10.
        roomItem.singerExt = JsonUtils.fromJson(jsonObject.optString("singerExt"), SingerExtEntity.class);
        roomItem.repreSong = jsonObject.optString("repreSong", "");
        roomItem.littleGuard = jsonObject.optInt("littleGuard", 0);
        roomItem.guard = jsonObject.optInt("guard", 0);
        roomItem.tagsName = jsonObject.optString("tagsName");
        roomItem.tagsColor = jsonObject.optString("tagsColor");
        roomItem.recommendSource = jsonObject.optInt("recommendSource");
        roomItem.displayReason = jsonObject.optInt("displayReason", 0);
        roomItem.recommendReason = jsonObject.optString("recommendReason", "");
        roomItem.hasCmdPacket = jsonObject.optInt("hasCmdPacket", 0);
        roomItem.guideFlowRedPacket = jsonObject.optInt("guideFlowRedPacket", 0);
        roomItem.guideFlowRedPacketV2 = jsonObject.optInt("guideFlowRedPacketV2", 0);
        roomItem.label = jsonObject.optString("label", "");
        roomItem.recomJson = jsonObject.optString("recomJson", "");
        // Same typed tags parsing as in parseRoomItem, with a missing key passed on as an empty
        // string.
        roomItem.tags = JsonUtils.fromJson(jsonObject.optString("tags"), new TypeToken<List<FAMusicTagEntity>>() {
        }.getType());
        return roomItem;
    }
}
