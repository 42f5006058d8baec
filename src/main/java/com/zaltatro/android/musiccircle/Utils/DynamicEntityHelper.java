/*
 * Converts feed entities into typed ListEntry rows for a list adapter, and back again. buildItem
 * is the core: it reads an entity's source type, dt code and detail data to choose a numeric row
 * type. When its flag is set it also copies description text and image lists onto the entity, so
 * building an item changes the entity it wraps. toItem, toItems and toItemList send single
 * entities or lists through buildItem, while toItemsWithHeader and the recommend-card helpers
 * build rows with fixed types instead. removeEntity and extractEntities work the other way,
 * finding rows by the data they wrap.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.musiccircle.adapter2.ListEntry;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.widget.FriendRecommendCard;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DynamicEntityHelper {
    /**
     * Row type 2 is fixed for the recommend card, so the adapter can tell it apart from the entity
     * rows that buildItem types.
     */
    public static ListEntry wrapFooter(FriendRecommendCard card) {
        return new ListEntry(2, card);
    }

    /** The recommend card as rows to insert into the list: its one footer row. */
    public static ArrayList<ListEntry> toItems(FriendRecommendCard card) {
        ArrayList<ListEntry> items = new ArrayList<>(1);
        items.add(wrapFooter(card));
        return items;
    }

    /**
     * Removes at most one row: the first whose data is the very same entity instance, compared
     * with != rather than equals. A null or empty list, or a null entity, leaves the list
     * untouched.
     */
    public static void removeEntity(List<ListEntry> list, DynamicEntity entity) {
        if (list != null && list.size() >= 1) {
            if (entity != null) {
                Iterator iterator = list.iterator();

                ListEntry entry;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    entry = (ListEntry) iterator.next();
                } while (entry.getData() != entity);

                // The loop has already exited when the list is changed here, so the iterator is
                // not advanced after the removal.
                list.remove(entry);
            }
        }
    }


    /**
     * Collects the wrapped DynamicEntity of each row in order and skips rows whose data is another
     * type, such as header or card rows. Returns null for a null or empty input, but an empty list
     * when no row holds an entity.
     */
    public static ArrayList<DynamicEntity> extractEntities(List<ListEntry> list) {
        if (list != null && list.size() >= 1) {
            ArrayList entities = new ArrayList();
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                ListEntry entry = (ListEntry) iterator.next();
                Object data = entry.getData();
                if (data != null && data instanceof DynamicEntity) {
                    entities.add((DynamicEntity) data);
                }
            }

            return entities;
        } else {
            return null;
        }
    }

    /**
     * 包装item
     */
    public static ArrayList<ListEntry> toItems(DynamicEntity entity) {
        // A null entity gives null rather than an empty list. Otherwise the result has one row,
        // built through toItemList and so through buildItem with content filling on.
        if (entity == null) {
            return null;
        } else {
            ArrayList entities = new ArrayList();
            entities.add(entity);
            return toItemList(entities);
        }
    }

    /**
     * 把实体列表，变成创建意图列表
     * 例如：dynamicEntity->ListEntry
     */
    public static ArrayList<ListEntry> toItemList(List<DynamicEntity> entities) {
        // Returns null for a null or empty input. Null entities are skipped, so [a, null, b]
        // yields two rows whose types buildItem picks.
        if (entities != null && entities.size() >= 1) {
            ArrayList items = new ArrayList();
            Iterator iterator = entities.iterator();

            while (iterator.hasNext()) {
                DynamicEntity entity = (DynamicEntity) iterator.next();
                if (entity != null) {
                    ListEntry item = toItem(entity);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }

            return items;
        } else {
            return null;
        }
    }

    /**
     * Unlike toItemList, every row gets the fixed type 24 without going through buildItem, so no
     * entity is changed here.
     */
    public static ArrayList<ListEntry> toItemsWithHeader(List<DynamicEntity> entities) {
        if (entities != null && entities.size() >= 1) {
            ArrayList items = new ArrayList();
            Iterator iterator = entities.iterator();

            while (iterator.hasNext()) {
                DynamicEntity entity = (DynamicEntity) iterator.next();
                if (entity != null) {
                    items.add(new ListEntry(24, entity));
                }
            }

            // The header row is type 23 with a placeholder Object as data. It is inserted at index
            // 0 after the loop, so it leads the list; if every entity was null, the list holds
            // only the header.
            items.add(0, new ListEntry(23, new Object()));
            return items;
        } else {
            return null;
        }
    }

    /**
     * 把实体变成创建意图
     * 例如：dynamicEntity->ListEntry
     */
    public static ListEntry toItem(DynamicEntity entity) {
        // Always passes true, so items built this way also get their content text and images
        // filled.
        return buildItem(entity, true);
    }

    /**
     * 判断动态的类型
     *
     * @param entity   动态实体
     * @param printLog 为 true 时填充内容描述和图片
     * @return 创建意图类型
     */
    public static ListEntry buildItem(DynamicEntity entity, boolean printLog) {
        if (entity == null) {
            return null;
        } else {
            // Every non-null entity passed in gets show_follow_button set to 1 as a side effect,
            // whatever type it ends up with.
            entity.show_follow_button = 1;
            int type = 1;

            // Checks run in priority order: an advertisement keeps type 1, a retweet takes 18, and
            // only other entities reach the source-type and dt rules below.
            if (entity.getDynamicAdvertizement() != null) {
                // 广告动态保持默认类型
            } else if (entity.dynamicRetweeted != null) {
                type = 18; // 这条动态本身还是个转发
            } else {
                // The first pass maps sourceType to a base type, with 0 for anything unlisted.
                // "acsing" and "article_video" are matched case-sensitively; the others ignore
                // case.
                if ("acsing".equals(entity.sourceType)) {
                    type = 4;
                } else if ("sharevideo".equalsIgnoreCase(entity.sourceType)) {
                    type = 9; // 分享的视频
                } else if ("musicphoto".equalsIgnoreCase(entity.sourceType)) {
                    type = 17;
                } else if ("article_video".equals(entity.sourceType)) {
                    type = 22;
                } else {
                    type = 0;
                }

                // A dt of "6" overrides whatever base type sourceType gave: "photos" becomes 8 and
                // any other source becomes 3. Later rules may override it again.
                if ("6".equalsIgnoreCase(entity.dt)) {
                    if ("photos".equalsIgnoreCase(entity.sourceType)) {
                        type = 8; // 分享的图片
                    } else {
                        type = 3;
                    }
                }

                // The later rules override by source. k_dy and kdy_liked use the detail event
                // type; anchor and shortvideo_liked map dt "7" to 14; ccvideo maps dt "15" to 16;
                // music_push maps dt "1" to 20; miniapp with dt "23" becomes 21. Unmatched dt
                // values keep the earlier type.
                if (!"k_dy".equalsIgnoreCase(entity.sourceType) && !"kdy_liked".equalsIgnoreCase(entity.sourceType)) {

                    if (!"anchor".equalsIgnoreCase(entity.sourceType) && !"shortvideo_liked".equalsIgnoreCase(entity.sourceType)) {
                        if ("ccvideo".equalsIgnoreCase(entity.sourceType)) {
                            if (!TextUtils.isEmpty(entity.dt)) {
                                // The isEmpty check above keeps a null dt out of this switch,
                                // since switching on a null String throws NullPointerException.
                                switch (entity.dt) {
                                    case "15":
                                        type = 16;
                                        break;
                                }
                            }
                        } else if ("music_push".equalsIgnoreCase(entity.sourceType)) {
                            if ("1".equalsIgnoreCase(entity.dt)) {
                                type = 20;
                            }
                        } else if ("miniapp".equalsIgnoreCase(entity.sourceType) && "23".equalsIgnoreCase(entity.dt)) {
                            type = 21;
                        }
                    } else {
                        if (!TextUtils.isEmpty(entity.dt)) {
                            switch (entity.dt) {
                                case "7":
                                    type = 14;
                                    break;
                            }
                        }
                    }

                } else {
                    if (!TextUtils.isEmpty(entity.dt)) {
                        // Example: sourceType "k_dy", dt "9" and event type 108 give 11 when the
                        // video info has type 1, 13 when it has another type, and stay 0 with no
                        // video info. Event type 4 gives 12, 0 or 107 give 10, and any other event
                        // type stays 0. A dt other than "9", or a null detailEntity, also stays 0.
                        if ("9".equalsIgnoreCase(entity.dt) && entity.detailEntity != null) {
                            int detailEntityEventType = entity.detailEntity.getEventType();

                            switch (detailEntityEventType) {
                                case 4:
                                    type = 12;
                                    break;
                                case 0:
                                    type = 10;
                                    break;
                                case 107:
                                    type = 10;
                                    break;
                                case 108:
                                    if (entity.detailEntity.getKtvVideoInfo() != null) {
                                        if (entity.detailEntity.getKtvVideoInfo().getType() == 1) {
                                            type = 11;
                                        } else {
                                            type = 13;
                                        }
                                    }
                                    break;
                            }
                        }

                        // Images are filled for every k_dy or kdy_liked entity with a non-empty
                        // dt, not only for dt "9".
                        fillCmtImages(entity, printLog);// 填充图片
                    }
                }
            }
            // Runs for every non-null entity, ads and retweets included. fillContentStr itself
            // does nothing unless printLog is set and detailEntity exists.
            fillContentStr(printLog, entity, type);// 填充内容描述

            return new ListEntry(type, entity);
        }
    }

    /**
     * 按动态类型填充内容描述
     */
    private static void fillContentStr(boolean printLog, DynamicEntity entity, int dynamicType) {
        if (!printLog) {
            return;
        }

        if (entity != null) {
            if (entity.detailEntity != null) {
                // Each case copies a non-empty text from the detail data onto the entity, and
                // leaves the current value when the source is missing or empty. Types 12 and 13
                // set two fields, the others set only contentStr, and any other type changes
                // nothing.
                switch (dynamicType) {
                    case 10:
                        if (entity.detailEntity.getKtvOpusBaseInfo() != null &&
                                !TextUtils.isEmpty(entity.detailEntity.getKtvOpusBaseInfo().getDescr())) {
                            entity.setContentStr(entity.detailEntity.getKtvOpusBaseInfo().getDescr());
                        }
                        break;

                    // The video's own description goes to descriptionOfMedia and the forward text
                    // to contentStr. Case 12 below makes the same split using the opus info.
                    case 13:
                        if (entity.detailEntity.getKtvVideoInfo() != null) {
                            if (!TextUtils.isEmpty(entity.detailEntity.getKtvVideoInfo().getVideoDesc())) {
                                entity.detailEntity.setDescriptionOfMedia(entity.detailEntity.getKtvVideoInfo().getVideoDesc());
                            }

                            if (!TextUtils.isEmpty(entity.detailEntity.getKtvVideoInfo().getForwardDesc())) {
                                entity.setContentStr(entity.detailEntity.getKtvVideoInfo().getForwardDesc());
                            }
                        }
                        break;

                    case 11:
                        if (entity.detailEntity.getKtvVideoInfo() != null &&
                                !TextUtils.isEmpty(entity.detailEntity.getKtvVideoInfo().getVideoDesc())) {
                            entity.setContentStr(entity.detailEntity.getKtvVideoInfo().getVideoDesc());
                        }
                        break;

                    case 16:
                        if (entity.detailEntity.getLvOpusInfo() != null && !TextUtils.isEmpty(entity.detailEntity.getLvOpusInfo().title)) {
                            entity.setContentStr(entity.detailEntity.getLvOpusInfo().title);
                        }
                        break;

                    case 12:
                        if (entity.detailEntity.getKtvOpusBaseInfo() != null) {
                            if (!TextUtils.isEmpty(entity.detailEntity.getKtvOpusBaseInfo().getForwardDesc())) {
                                entity.setContentStr(entity.detailEntity.getKtvOpusBaseInfo().getForwardDesc());
                            }

                            if (!TextUtils.isEmpty(entity.detailEntity.getKtvOpusBaseInfo().getDescr())) {
                                entity.detailEntity.setDescriptionOfMedia(entity.detailEntity.getKtvOpusBaseInfo().getDescr());
                            }
                        }
                        break;

                    case 14:
                        if (entity.detailEntity.getLiveShowSVInfo() != null && !TextUtils.isEmpty(entity.detailEntity.getLiveShowSVInfo().title)) {
                            entity.setContentStr(entity.detailEntity.getLiveShowSVInfo().title);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * 填充评论图片，去掉图片链接后缀里的查询参数
     */
    private static void fillCmtImages(DynamicEntity entity, boolean printLog) {
        if (!printLog) {
            return;
        }
        // Proceeds only when there is a detail entity, opus info and a non-empty image URL list;
        // otherwise the entity's image beans are left as they were.
        if (entity.detailEntity != null && entity.detailEntity.getKtvOpusBaseInfo() != null &&
                !CollectionUtils.isEmpty((Collection) entity.detailEntity.getKtvOpusBaseInfo().getImgUrls())) {
            ArrayList urls = entity.detailEntity.getKtvOpusBaseInfo().getImgUrls();
            ArrayList imagesBeans = new ArrayList();

            CommentContentEntity.ImagesBean imagesBean;
            // The loop's update clause adds each bean after its body runs. So every URL yields
            // exactly one bean, in the same order, empty or null URLs included.
            for (Iterator iterator = urls.iterator(); iterator.hasNext(); imagesBeans.add(imagesBean)) {
                String url = (String) iterator.next();
                imagesBean = new CommentContentEntity.ImagesBean();
                if (!TextUtils.isEmpty(url)) {
                    // Example: "a/b.jpg?w=1" gives the suffix ".jpg?w=1", which splits into ".jpg"
                    // and "w=1", so "?w=1" is removed and "a/b.jpg" remains. The query is kept
                    // when the last dot falls inside it (no "?" in the suffix) or when it holds a
                    // second "?" (three parts).
                    int dotIndex = url.lastIndexOf(".");
                    if (dotIndex > 0) {
                        String suffix = url.substring(dotIndex);
                        if (!TextUtils.isEmpty(suffix) && suffix.contains("?")) {
                            String[] parts = suffix.split("\\?");
                            if (parts != null && parts.length == 2) {
                                // replace removes every occurrence of "?" plus the query in the
                                // URL, not only the trailing one.
                                url = url.replace("?" + parts[1], "");
                            }
                        }
                    }
                }

                imagesBean.setUrl(url);
                imagesBean.setScalable(false);
                // When neither width nor height is positive, both become 1, so each bean carries a
                // non-zero size.
                if (imagesBean.getWidth() <= 0 && imagesBean.getHeight() <= 0) {
                    imagesBean.setWidth(1);
                    imagesBean.setHeight(1);
                }
            }

            // The new list replaces the entity's image beans as a whole.
            entity.setpImagesBeans(imagesBeans);
        }

    }
}
