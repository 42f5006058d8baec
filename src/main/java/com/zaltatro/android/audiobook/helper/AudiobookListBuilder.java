/*
 * Turns audiobook-tab response models into flat lists of RadioItem rows, most of them a header
 * item followed by content rows such as albums, tags, opus entries, users or group members.
 * Recommended partitions go through resolvePartitionStyle, appendPartitionItems and limitAlbums,
 * which pick a layout per partition, trim its album list in place and emit header, album and
 * feature rows; distributeRecPartitions then splits those rows into two lists. The AI-read radio,
 * user and group-member builders cap their rows at EMIT_THRESHOLD, and the two user builders also
 * add a MoreItem when the reported total exceeds it. The methods keep no state, but some change
 * the input models: album lists, opus page numbers and sort order.
 */
package com.zaltatro.android.audiobook.helper;

import com.zaltatro.android.aiRead.entity.AIOpusCollectionModel;
import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.audiobook.AudioBookAlbumItem;
import com.zaltatro.android.audiobook.AudiobookFeatureItem;
import com.zaltatro.android.audiobook.GridItem;
import com.zaltatro.android.audiobook.MoreItem;
import com.zaltatro.android.audiobook.OpusItem;
import com.zaltatro.android.audiobook.ProgramHeaderItem;
import com.zaltatro.android.audiobook.RadioHeaderItem;
import com.zaltatro.android.audiobook.UserItem;
import com.zaltatro.android.audiobook.entity.AIReadRadioUserListBean;
import com.zaltatro.android.audiobook.entity.AIUserData;
import com.zaltatro.android.audiobook.entity.AudioBookAIReadRadioModel;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.entity.AudiobookRecPartionsModel;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.entity.TagItem;
import com.zaltatro.android.audiobook.kuqun.KuqunFollowItem;
import com.zaltatro.android.audiobook.kuqun.KuqunFollowResponse;
import com.zaltatro.android.audiobook.widget.AIReadRadioListAdapter;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.kuqun.follow.MiniChildBean2;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 构建听书模块列表项的辅助方法，所有方法均为 static。
 */
public class AudiobookListBuilder {

    /**
     * Cap of 3 on the rows emitted by the AI-read radio, user and group-member builders; the user
     * builders also append a MoreItem only when the reported total is above it.
     */
    private static final int EMIT_THRESHOLD = 3;

    /**
     * 推荐分区：展平为列表项，首个分区或最后一个精选分区（tag 906）及之前的项放入 data1，其余放入 data2
     */
    public static void distributeRecPartitions(AudiobookRecPartionsModel model,
                                               List<RadioItem> data1,
                                               List<RadioItem> data2) {
        // Returns without touching data1 or data2 when the response is missing or unsuccessful.
        if (model == null || !model.isSuccess()) return;
        List<RadioItem> allItems = new ArrayList<>();
        // midIndex is the split point in allItems; 0 means no partition has been emitted yet,
        // which works because each emitted partition adds at least its header row.
        int midIndex = 0;
        int prevStyleId = 0;
        int partitionIndex = 0;
        for (ProgramPartitionsContentBean contentBean : model.getData().getPartitions()) {
            // Partitions that are null or have no albums are skipped entirely and advance neither
            // partitionIndex nor prevStyleId.
            if (contentBean == null || !CollectionUtils.isNotEmpty(contentBean.getAlbums())) continue;
            int styleId = resolvePartitionStyle(contentBean);
            // prevStyleId is the style of the last emitted partition, so a partition that follows
            // a style-2 one gets the smaller child count.
            appendPartitionItems(contentBean, allItems, prevStyleId, styleId, partitionIndex);
            partitionIndex++;
            // The split moves to the end of the first emitted partition, then to the end of every
            // later featured (tag 906) partition. Example: partitions A (tag 939, 4 rows), B (tag
            // 906, 7 rows) and C (other, 4 rows) give midIndex 4 after A and 11 after B, so data1
            // gets A and B and data2 gets C.
            if (midIndex == 0 || isFeaturedPartition(contentBean)) {
                midIndex = allItems.size();
            }
            prevStyleId = styleId;
        }
        // Nothing is appended to either list when every partition was skipped.
        if (!CollectionUtils.isNotEmpty(allItems)) return;
        for (int i = 0; i < allItems.size(); i++) {
            if (i < midIndex) {
                data1.add(allItems.get(i));
            } else {
                data2.add(allItems.get(i));
            }
        }
        // Numbering runs after the split, but data1 and data2 hold the same item objects, so
        // feature rows in both lists get sourceType 1, 2, 3 and so on in overall order.
        numberFeatureItems(allItems);
    }

    /**
     * True only when the partition's first tag has id 906, the same id that resolvePartitionStyle
     * maps to style 1.
     */
    private static boolean isFeaturedPartition(ProgramPartitionsContentBean bean) {
        return bean != null && bean.getFirstTags() != null && bean.getFirstTags().getTag_id() == 906;
    }

    /**
     * Only AudiobookFeatureItem rows are counted, so album and header rows use up no numbers.
     */
    private static void numberFeatureItems(List<RadioItem> items) {
        if (!CollectionUtils.isNotEmpty(items)) return;
        int index = 1;
        for (RadioItem item : items) {
            if (item instanceof AudiobookFeatureItem) {
                ((AudiobookFeatureItem) item).setSourceType(index++);
            }
        }
    }

    /**
     * Appends one partition's rows to outList in order: a header, up to maxAlbums album rows, then
     * one feature row if the partition has a feature. It also trims contentBean's album list in
     * place through limitAlbums, so the model itself is changed, and it returns outList itself.
     */
    private static List<RadioItem> appendPartitionItems(ProgramPartitionsContentBean contentBean,
                                                        List<RadioItem> outList, int prevStyleId, int currentStyleId,
                                                        int partitionIndex) {
        // These defaults are the style-3 layout: 3 albums with view type 3, not single-row, and a
        // max child count of 20.
        int maxAlbums = 3;
        int albumViewType = 3;
        boolean singleRow = false;
        int maxChildCount = 20;
        // Style 2 shows up to 5 single-row albums with view type 4 and a max child count of 10;
        // style 1, and any other value, shows 6 albums with the default view type.
        switch (currentStyleId) {
            case 2:
                albumViewType = 4;
                singleRow = true;
                maxAlbums = 5;
                maxChildCount = 10;
                break;
            case 3:
                break;
            case 1:
            default:
                maxAlbums = 6;
                break;
        }
        // 15 after a style-2 partition and 25 otherwise; the first partition sees prevStyleId 0
        // and gets 25.
        int childCount = (prevStyleId == 2) ? 15 : 25;
        // Must run before getAlbums so that the loop sees the trimmed list; for example, 9 albums
        // in a style-1 partition become 6.
        limitAlbums(contentBean, maxAlbums);
        List<AudioBookAlbumBean> albums = contentBean.getAlbums();
        ProgramHeaderItem headerItem = new ProgramHeaderItem(contentBean, contentBean.getType());
        headerItem.setDataType(4);
        outList.add(headerItem);
        headerItem.setChildCounts(childCount, maxChildCount);
        for (AudioBookAlbumBean album : albums) {
            AudioBookAlbumItem albumItem = new AudioBookAlbumItem(contentBean, album);
            albumItem.setViewType(albumViewType);
            albumItem.setSingleRow(singleRow);
            outList.add(albumItem);
        }
        // At most one feature row per partition, placed after its albums.
        if (contentBean.getFeature() != null) {
            AudiobookFeatureItem featureItem = new AudiobookFeatureItem();
            featureItem.setFeature(contentBean.getFeature());
            outList.add(featureItem);
        }
        return outList;
    }

    /**
     * Returns null when the response is missing, unsuccessful or has no tags. Otherwise it returns
     * an all-categories header (data type 3, no more link, no arrow) followed by one TagItem per
     * tag, in the response's order.
     */
    public static List<RadioItem> buildTagItems(ProgramTagsModel rsp) {
        if (rsp == null || !rsp.isSuccess()) return null;
        if (!CollectionUtils.isNotEmpty(rsp.getTags())) return null;
        List<RadioItem> tagsList = new ArrayList<>();
        ProgramHeaderItem headerItem = new ProgramHeaderItem(null, AudioBookTabNames.allCategories);
        headerItem.setDataType(3);
        headerItem.setShowMore(false);
        headerItem.setShowArrow(false);
        tagsList.add(headerItem);

        List<ProgramTagsModel.TagsBean> tags = rsp.getTags();
        if (tags != null) {
            for (ProgramTagsModel.TagsBean bean : tags) {
                TagItem<ProgramTagsModel.TagsBean> tagItem = new TagItem<>();
                tagItem.setData(bean);
                tagsList.add(tagItem);
            }
        }
        return tagsList;
    }

    /**
     * Returns null on a missing, unsuccessful or tagless response. Lists of 4 or fewer tags, or of
     * exactly 8, come back unchanged. Lists of 5 to 7 keep the first 3 and add a "更多" entry with
     * tag_id "0", so 6 tags give 4 entries; lists longer than 8 keep the first 7 plus that entry,
     * so 12 tags give 8. The result never exceeds 8 entries.
     */
    public static List<ProgramTagsModel.TagsBean> truncateTagsWithMore(ProgramTagsModel rsp) {
        if (rsp == null || !rsp.isSuccess()) return null;
        if (!CollectionUtils.isNotEmpty(rsp.getTags())) return null;
        List<ProgramTagsModel.TagsBean> out = new ArrayList<>();
        List<ProgramTagsModel.TagsBean> source = rsp.getTags();
        if (!CollectionUtils.isNotEmpty(source)) return out;
        int size = source.size();
        boolean needMore = false;
        if (size <= 4 || size == 8) {
            // 不需要“更多”项
        } else if (size > 4 && size < 8) {
            size = Math.min(size, 3);
            needMore = true;
        } else {
            size = Math.min(size, 7);
            needMore = true;
        }
        for (int i = 0; i < size; i++) {
            out.add(source.get(i));
        }
        if (needMore) {
            ProgramTagsModel.TagsBean moreBean = new ProgramTagsModel.TagsBean();
            moreBean.setTag_id("0");
            moreBean.setTag_name("更多");
            out.add(moreBean);
        }
        return out;
    }

    /**
     * Returns every tag, plus a "收起" entry with tag_id "-1" under the same size condition that
     * makes truncateTagsWithMore add "更多" (5 to 7, or more than 8 tags). For example, 6 tags give
     * 7 entries and 8 tags give 8. Returns null for a missing, unsuccessful or tagless response.
     */
    public static List<ProgramTagsModel.TagsBean> truncateTagsWithCollapse(ProgramTagsModel rsp) {
        if (rsp == null || !rsp.isSuccess()) return null;
        if (!CollectionUtils.isNotEmpty(rsp.getTags())) return null;
        List<ProgramTagsModel.TagsBean> out = new ArrayList<>();
        List<ProgramTagsModel.TagsBean> source = rsp.getTags();
        int size = source.size();
        if (CollectionUtils.isNotEmpty(source)) {
            for (int i = 0; i < size; i++) {
                out.add(source.get(i));
            }
            if ((size > 4 && size < 8) || size > 8) {
                ProgramTagsModel.TagsBean collapseBean = new ProgramTagsModel.TagsBean();
                collapseBean.setTag_id("-1");
                collapseBean.setTag_name("收起");
                out.add(collapseBean);
            }
        }
        return out;
    }

    /**
     * Copies the first min(tag count, maxSize) tags into a new list, so a maxSize of 0 or less
     * yields an empty list; a missing, unsuccessful or tagless response yields null.
     */
    public static List<ProgramTagsModel.TagsBean> limitTags(ProgramTagsModel rsp, int maxSize) {
        if (rsp == null || !rsp.isSuccess()) return null;
        if (!CollectionUtils.isNotEmpty(rsp.getTags())) return null;
        List<ProgramTagsModel.TagsBean> out = new ArrayList<>();
        List<ProgramTagsModel.TagsBean> source = rsp.getTags();
        if (CollectionUtils.isNotEmpty(source)) {
            int count = Math.min(source.size(), maxSize);
            for (int i = 0; i < count; i++) {
                out.add(source.get(i));
            }
        }
        return out;
    }

    /**
     * Maps a partition to a layout style in 1..3, the value that appendPartitionItems switches on.
     */
    private static int resolvePartitionStyle(ProgramPartitionsContentBean bean) {
        // An explicit style_id of 1, 2 or 3 wins. Any other value falls back to the first tag: 906
        // gives 1, 939 gives 2, and any other tag, or no first tag, gives 3.
        if (bean.getStyle_id() > 0 && bean.getStyle_id() < 4) {
            return bean.getStyle_id();
        }
        if (bean.getFirstTags() == null) return 3;
        int tagId = bean.getFirstTags().getTag_id();
        if (tagId == 906) return 1;
        if (tagId == 939) return 2;
        return 3;
    }

    /**
     * When the list is longer than maxAlbums, replaces the bean's album list with a subList view
     * of its first maxAlbums entries; the view is backed by the old list. Lists at or under the
     * cap are left alone.
     */
    private static void limitAlbums(ProgramPartitionsContentBean bean, int maxAlbums) {
        if (bean == null || !CollectionUtils.isNotEmpty(bean.getAlbums())) return;
        List<AudioBookAlbumBean> albums = bean.getAlbums();
        if (!CollectionUtils.isNotEmpty(albums)) return;
        if (albums.size() > maxAlbums) {
            bean.setAlbums(albums.subList(0, maxAlbums));
        }
    }

    /**
     * Returns null for a null or empty list, a subList view of the first max elements when the
     * list is longer, and otherwise the very list that was passed in.
     */
    public static List<AIUserData> limitList(List<AIUserData> source, int max) {
        if (source == null || !CollectionUtils.isNotEmpty(source)) return null;
        List<AIUserData> out = new ArrayList<>();
        if (source.size() > max) {
            return source.subList(0, max);
        }
        return source;
    }

    /**
     * Same rule as limitList, for AI-read radio entries.
     */
    private static List<AudioBookAIReadRadioModel.DataBean> limitDataBeans(
            List<AudioBookAIReadRadioModel.DataBean> source, int max) {
        if (source == null || !CollectionUtils.isNotEmpty(source)) return null;
        if (!CollectionUtils.isNotEmpty(source)) return source;
        if (source.size() > max) {
            return source.subList(0, max);
        }
        return source;
    }

    /**
     * Emits a header with the AI read-along title, then up to EMIT_THRESHOLD rows of view type 19;
     * each row receives the trimmed list, not the full response list.
     */
    public static List<RadioItem> buildAIReadRadioItems(AudioBookAIReadRadioModel model) {
        if (model == null || !model.isSuccess()) return null;
        List<AudioBookAIReadRadioModel.DataBean> dataList = model.getData();
        if (!CollectionUtils.isNotEmpty(dataList)) return null;
        dataList = limitDataBeans(dataList, EMIT_THRESHOLD);
        List<RadioItem> aIReadRadioList = new ArrayList<>();
        RadioHeaderItem headerItem = new RadioHeaderItem(AudioBookTabNames.aiReadAlong);
        aIReadRadioList.add(headerItem);
        for (AudioBookAIReadRadioModel.DataBean data : dataList) {
            AIReadRadioListAdapter item = new AIReadRadioListAdapter(data, dataList);
            item.setViewType(19);
            aIReadRadioList.add(item);
        }
        return aIReadRadioList;
    }

    /**
     * Emits a grid header of type 7 with the title, the total count clamped to at least 0 and the
     * owner id. One OpusItem follows for each entry, with no cap, and each gets the full entry
     * list and the same owner id.
     */
    public static List<RadioItem> buildOpusItemsFromCollection(String title, AIOpusCollectionModel model, long parentId) {
        if (model == null || !model.isSuccess()) return null;
        List<KGAIOpusData> dataList = model.getData().getData_list();
        if (!CollectionUtils.isNotEmpty(dataList)) return null;

        List<RadioItem> opusList = new ArrayList<>();
        GridItem gridItem = new GridItem(title);
        gridItem.setTotalCount(model.getTotalSize() < 0 ? 0 : model.getTotalSize());
        gridItem.setOwnerId(parentId);
        gridItem.setGridType(7);
        opusList.add(gridItem);
        for (KGAIOpusData opus : dataList) {
            OpusItem opusItem = new OpusItem(opus, dataList);
            opusItem.setOwnerId(parentId);
            opusList.add(opusItem);
        }
        return opusList;
    }

    /**
     * Build an opus list with a grid header, tagging every opus with the given page number.
     */
    public static List<RadioItem> buildOpusItemsPaged(String title, int totalSize, long parentId,
                                                      List<KGAIOpusData> dataList, int pageNum) {
        // Same output as buildOpusItemsFromCollection, built from plain arguments; returns null
        // for a null or empty list.
        if (dataList == null || dataList.isEmpty()) return null;
        List<RadioItem> opusList = new ArrayList<>();
        GridItem gridItem = new GridItem(title);
        gridItem.setTotalCount(totalSize < 0 ? 0 : totalSize);
        gridItem.setOwnerId(parentId);
        gridItem.setGridType(7);
        opusList.add(gridItem);
        for (KGAIOpusData opus : dataList) {
            // Writes the page number into the caller's own opus objects, so the shared dataList
            // carries it too.
            opus.setCurrentPage(pageNum);
            OpusItem opusItem = new OpusItem(opus, dataList);
            opusItem.setOwnerId(parentId);
            opusList.add(opusItem);
        }
        return opusList;
    }

    /**
     * totalCount sets only the header count and the MoreItem decision; the number of user rows is
     * capped at EMIT_THRESHOLD. Example: 5 users with totalCount 10 give a header, 3 user rows and
     * a MoreItem, while 5 users with totalCount 2 give the header and 3 rows without a MoreItem.
     */
    public static List<RadioItem> buildUserItems(String title, int totalCount, long parentId,
                                                 List<AIUserData> userList) {
        if (userList == null || userList.isEmpty()) return null;
        if (totalCount < 0) totalCount = 0;
        List<AIUserData> dataList = limitList(userList, EMIT_THRESHOLD);
        if (!CollectionUtils.isNotEmpty(dataList)) return null;

        List<RadioItem> userItems = new ArrayList<>();
        GridItem gridItem = new GridItem(title);
        gridItem.setTotalCount(totalCount);
        gridItem.setOwnerId(parentId);
        gridItem.setGridType(6);
        userItems.add(gridItem);
        for (AIUserData userData : dataList) {
            UserItem userItem = new UserItem(userData, dataList);
            userItem.setOwnerId(parentId);
            userItems.add(userItem);
        }
        if (totalCount > EMIT_THRESHOLD) {
            MoreItem moreItem = new MoreItem(AudioBookTabNames.moreRadio);
            moreItem.setOwnerId(parentId);
            userItems.add(moreItem);
        }
        return userItems;
    }

    /**
     * Works like buildUserItems but reads the list and total_count from the bean's data; a
     * negative total_count shows as 0 in the header and never triggers the MoreItem.
     */
    public static List<RadioItem> buildUserItemsFromBean(String title, AIReadRadioUserListBean bean, long parentId) {
        if (bean == null || !bean.isSuccess()) return null;
        List<AIUserData> dataList = limitList(bean.getData().getData_list(), EMIT_THRESHOLD);
        if (!CollectionUtils.isNotEmpty(dataList)) return null;

        List<RadioItem> userItems = new ArrayList<>();
        GridItem gridItem = new GridItem(title);
        gridItem.setTotalCount(bean.getData().getTotal_count() < 0 ? 0 : bean.getData().getTotal_count());
        gridItem.setGridType(6);
        gridItem.setOwnerId(parentId);
        userItems.add(gridItem);
        for (AIUserData userData : dataList) {
            UserItem userItem = new UserItem(userData, dataList);
            userItem.setOwnerId(parentId);
            userItems.add(userItem);
        }
        if (bean.getData().getTotal_count() > EMIT_THRESHOLD) {
            MoreItem moreItem = new MoreItem(AudioBookTabNames.moreRadio);
            moreItem.setOwnerId(parentId);
            userItems.add(moreItem);
        }
        return userItems;
    }

    /**
     * Emits rows only, with no header: stamps pageNum on each opus object and wraps it in an
     * OpusItem with the owner id.
     */
    public static List<RadioItem> buildOpusItems(long parentId, List<KGAIOpusData> dataList, int pageNum) {
        if (dataList == null || dataList.isEmpty()) return null;
        if (!CollectionUtils.isNotEmpty(dataList)) return null;
        List<RadioItem> opusList = new ArrayList<>();
        for (KGAIOpusData opus : dataList) {
            opus.setCurrentPage(pageNum);
            OpusItem opusItem = new OpusItem(opus, dataList);
            opusItem.setOwnerId(parentId);
            opusList.add(opusItem);
        }
        return opusList;
    }

    /**
     * Works like buildOpusItemsFromCollection without the grid header; it checks isValid() instead
     * of isSuccess() and sets no page number.
     */
    public static List<RadioItem> buildOpusListOnly(AIOpusCollectionModel model, long parentId) {
        if (model == null || !model.isValid()) return null;
        List<KGAIOpusData> dataList = model.getData().getData_list();
        if (!CollectionUtils.isNotEmpty(model.getData().getData_list())) return null;
        List<RadioItem> opusList = new ArrayList<>();
        for (KGAIOpusData data : dataList) {
            OpusItem opusItem = new OpusItem(data, dataList);
            opusItem.setOwnerId(parentId);
            opusList.add(opusItem);
        }
        return opusList;
    }

    /**
     * Returns null when the response is missing or has status 0, but an empty list when the status
     * is non-zero and there are no members. Otherwise it emits a header titled by
     * KuqunUtils.getFourthName() (data type 8, arrow, no more link) and up to EMIT_THRESHOLD
     * member rows.
     */
    public static List<RadioItem> buildKuqunMemberItems(KuqunFollowResponse response) {
        if (response == null || response.getStatus() == 0) return null;
        List<MiniChildBean2> info = response.getInfo();
        if (!CollectionUtils.isNotEmpty(info)) {
            return new ArrayList<>();
        }
        int size = info.size();
        List<MiniChildBean2> displayList;
        if (size > EMIT_THRESHOLD) {
            displayList = info.subList(0, EMIT_THRESHOLD);
        } else {
            displayList = info;
        }
        List<RadioItem> items = new ArrayList<>();
        ProgramHeaderItem headerItem = new ProgramHeaderItem(null, KuqunUtils.getFourthName());
        headerItem.setDataType(8);
        headerItem.setShowMore(false);
        headerItem.setShowArrow(true);
        items.add(headerItem);

        // Positions are 0-based indexes into the trimmed displayList, so 5 members give rows 0, 1
        // and 2.
        int childIndex = 0;
        for (MiniChildBean2 bean : displayList) {
            KuqunFollowItem item = new KuqunFollowItem(bean, displayList);
            item.setPosition(childIndex++);
            item.setViewType(33);
            items.add(item);
        }
        return items;
    }

    /**
     * Sorts the model's getData list in place, ascending by sort value with nulls first, then
     * sorts each non-null tag's son list the same way. Collections.sort is stable, so entries with
     * equal sort values keep their incoming order.
     */
    public static void sortTagsAndSons(ProgramTagsModel programTagsBeanList) {
        if (programTagsBeanList == null || !CollectionUtils.isNotEmpty(programTagsBeanList.getData())) return;
        Collections.sort(programTagsBeanList.getData(), new Comparator<ProgramTagsModel.TagsBean>() {
            @Override
            public int compare(ProgramTagsModel.TagsBean lhs, ProgramTagsModel.TagsBean rhs) {
                if (lhs == rhs) return 0;
                if (lhs == null) return -1;
                if (rhs == null) return 1;
                return lhs.getSort() - rhs.getSort();
            }
        });
        for (ProgramTagsModel.TagsBean item : programTagsBeanList.getData()) {
            if (item == null) continue;
            List<ProgramPartitionsContentBean.ProgramTagsBean> sons = item.getSon();
            if (CollectionUtils.isNotEmpty(sons)) {
                Collections.sort(sons, new Comparator<ProgramPartitionsContentBean.ProgramTagsBean>() {
                    @Override
                    public int compare(ProgramPartitionsContentBean.ProgramTagsBean lhs,
                                       ProgramPartitionsContentBean.ProgramTagsBean rhs) {
                        if (lhs == rhs) return 0;
                        if (lhs == null) return -1;
                        if (rhs == null) return 1;
                        return lhs.getSort() - rhs.getSort();
                    }
                });
            }
        }
    }
}
