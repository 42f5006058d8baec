package com.zaltatro.android.netmusic.discovery.flow.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.SingerBillInfo;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.MusicCircleBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.parser.FlowBeanParser;
import com.zaltatro.android.userCenter.newest.entity.UCenterStatusEntity;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns what the feeds load into their rows (BaseFlowBean): the user centre's statuses, the zone's
 * items and a music circle post's dynamic, with the marks of the page's user (the guest info) on
 * the posts; and writes a feed to the text of its cache and reads it back.
 */
public final class FlowListCodec {
    private static final String KEY_CLASS = "class";
    private static final String KEY_BEAN = "bean";

    private FlowListCodec() {
    }

    /** Puts the page user's marks (VIP type, music pack, gender, student state) on a post of theirs. */
    public static void applyGuestInfo(BaseFlowBean bean, GuestUserInfoEntity info) {
        if (bean == null || info == null) {
            return;
        }
        bean.studentStatus = info.getStudentStatus();
        if (bean instanceof MusicCircleBean) {
            MusicCircleBean circleBean = (MusicCircleBean) bean;
            circleBean.vipType = info.getVipType();
            circleBean.musicPackType = info.getUserFlag();
            circleBean.gender = info.getGender();
        }
    }

    /** The rows of the user centre's statuses, in their order. */
    public static List<BaseFlowBean> convert(List<UCenterStatusEntity> statuses, GuestUserInfoEntity guest) {
        List<BaseFlowBean> beans = new ArrayList<>();
        if (statuses == null) {
            return beans;
        }
        for (UCenterStatusEntity status : statuses) {
            if (status != null) {
                BaseFlowBean bean = fromStatus(status);
                applyGuestInfo(bean, guest);
                beans.add(bean);
            }
        }
        return beans;
    }

    public static List<BaseFlowBean> convertStatusList(List<UCenterStatusEntity> statuses, GuestUserInfoEntity guest) {
        return convert(statuses, guest);
    }

    /** The same rows on a singer's page (singerDetail: the singer's own list, when loaded). */
    public static List<BaseFlowBean> convertStatuses(List<UCenterStatusEntity> statuses, GuestUserInfoEntity guest,
                                                     SingerBillInfo singerDetail) {
        return convert(statuses, guest);
    }

    /** Rows that came as rows (the zone's items, a page's extra rows), with the guest's marks. */
    public static List<BaseFlowBean> convertFlowBeans(List<BaseFlowBean> beans, GuestUserInfoEntity guest) {
        List<BaseFlowBean> result = new ArrayList<>();
        if (beans == null) {
            return result;
        }
        for (BaseFlowBean bean : beans) {
            if (bean != null) {
                applyGuestInfo(bean, guest);
                result.add(bean);
            }
        }
        return result;
    }

    public static List<BaseFlowBean> convertZoneItems(List<BaseFlowBean> items, GuestUserInfoEntity guest) {
        return convertFlowBeans(items, guest);
    }

    /**
     * The row of a status: the status's own entry read as a feed entry (FlowBeanParser), else a
     * music circle row of its fields; its id (did) is the row's entity id. The status list reads
     * the comment count into shareCount.
     */
    static BaseFlowBean fromStatus(UCenterStatusEntity status) {
        BaseFlowBean parsed = status.extraJson != null ? FlowBeanParser.parse(status.extraJson) : null;
        if (parsed != null) {
            parsed.entityId = status.statusFlags;
            parsed.itemId = String.valueOf(status.statusFlags);
            return parsed;
        }
        MusicCircleBean bean = new MusicCircleBean();
        bean.type = status.statusType;
        bean.typeName = status.title;
        bean.id = status.statusFlags;
        bean.entityId = status.statusFlags;
        bean.itemId = String.valueOf(status.statusFlags);
        bean.userId = status.userid;
        bean.nickname = !TextUtils.isEmpty(status.userName) ? status.userName : status.dynamicUserName;
        bean.avatar = !TextUtils.isEmpty(status.iconUrl) ? status.iconUrl : status.dynamicUserPic;
        bean.gender = status.dynamicUserGender;
        bean.publishTime = status.statusTime;
        bean.content = status.content;
        bean.coverUrl = status.coverUrl;
        bean.likeCount = status.likeCount;
        bean.liked = status.isLiked;
        bean.isLiked = status.isLiked;
        bean.commentCount = status.shareCount;
        if (status.imageUrls != null) {
            for (String url : status.imageUrls) {
                com.zaltatro.android.app.msgchat.image.entity.ChatImageItem picture =
                        new com.zaltatro.android.app.msgchat.image.entity.ChatImageItem();
                picture.url = url;
                bean.pictures.add(picture);
            }
        }
        bean.music = status.song;
        return bean;
    }

    /** A post made on this device, as its dynamic tells it (text, pictures, upload state). */
    public static void fillFromEntity(MusicCircleBean bean, DynamicEntity entity) {
        if (bean == null || entity == null) {
            return;
        }
        bean.entity = entity;
        bean.dynamic = entity;
        bean.dynamicEntity = entity;
        bean.content = entity.content;
        bean.itemId = !TextUtils.isEmpty(entity.chash) ? entity.chash
                : (entity.localId != null ? entity.localId : "");
        bean.uploadState = entity.isUploadingFailed ? 3 : (entity.isUploading ? 2 : 0);
        bean.uploadProgress = entity.uploadProgress;
    }

    /** The row of a post whose upload ended takes the uploaded dynamic's state. */
    public static void updateFromEntity(BaseFlowBean bean, DynamicEntity entity) {
        if (bean instanceof MusicCircleBean) {
            fillFromEntity((MusicCircleBean) bean, entity);
        }
    }

    /** A post shows its dynamic's time: it has no publish time of its own and its dynamic gives one. */
    public static boolean useEntityTime(BaseFlowBean bean) {
        if (!(bean instanceof MusicCircleBean)) {
            return false;
        }
        DynamicEntity entity = ((MusicCircleBean) bean).entity;
        return entity != null && bean.publishTime <= 0 && !TextUtils.isEmpty(entity.timeText);
    }

    /** The text of a feed's cache: each row with its kind; null when it can't be written. */
    public static String toJson(List<BaseFlowBean> beans) {
        if (beans == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            JSONArray array = new JSONArray();
            for (BaseFlowBean bean : beans) {
                if (bean != null) {
                    JSONObject item = new JSONObject();
                    item.put(KEY_CLASS, bean.getClass().getName());
                    item.put(KEY_BEAN, gson.toJson(bean));
                    array.put(item);
                }
            }
            return array.toString();
        } catch (Throwable e) {
            DebugLog.logError(e);
            return null;
        }
    }

    /** The rows of a cache text that toJson wrote; rows it can't read are left out. */
    public static ArrayList<BaseFlowBean> fromJson(String json) {
        ArrayList<BaseFlowBean> beans = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return beans;
        }
        try {
            Gson gson = new Gson();
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                try {
                    Class<?> type = Class.forName(item.optString(KEY_CLASS));
                    if (BaseFlowBean.class.isAssignableFrom(type)) {
                        beans.add((BaseFlowBean) gson.fromJson(item.optString(KEY_BEAN), type));
                    }
                } catch (Exception e) {
                    DebugLog.logError(e);
                }
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return beans;
    }
}
