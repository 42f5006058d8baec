/*
 * Static helpers for tag data. They turn tag replies into FilterItem lists, strip null or nameless
 * entries from tag lists in place, set a flag on tags, build or pick tag lists, and store VIP tags
 * as JSON. The pruning methods collect the entries to drop and call removeAll after the loop,
 * because removing from the list while iterating would break the iterator. toPartitionItems,
 * toVipTagItems, findSubTags and getListIfFirstTagMatches return null rather than an empty list
 * when there is nothing to use.
 */
package com.zaltatro.android.audiobook.category.filter.panel;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.entity.AudioVipTagsEntity;
import com.zaltatro.android.audiobook.entity.AudioVipTagsRecommendEntity;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsResult;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.google.gson.Gson;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.KeyValueStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagFilterHelper {
    public TagFilterHelper() {
    }

    public static List<FilterItem> toPartitionItems(ProgramPartitionsResult result) {
        // A null result, or one without tags, yields null; otherwise there is one unselected
        // FilterItem per tag, in the order the server sent them.
        if (result == null || !CollectionUtils.hasItems(result.getTags()))
            return null;
        List<FilterItem> filterItems = new ArrayList<>();
        for (ProgramPartitionsContentBean.ProgramTagsBean tag : result.getTags())
            filterItems.add(new FilterItem(tag.getTag_id(), tag.getTag_name()));
        return filterItems;
    }

    public static List<FilterItem> toVipTagItems(AudioVipTagsEntity result) {
        // Performs the same conversion for VIP tags, read from getData.
        if (result == null || !CollectionUtils.hasItems(result.getData()))
            return null;
        List<FilterItem> filterItems = new ArrayList<>();
        for (ProgramPartitionsContentBean.ProgramTagsBean tag : result.getData())
            filterItems.add(new FilterItem(tag.getTag_id(), tag.getTag_name()));
        return filterItems;
    }

    public static void pruneTags(ProgramTagsModel model) {
        if (model == null || !CollectionUtils.hasItems(model.getTags()))
            return;
        List<ProgramTagsModel.TagsBean> items = model.getTags();
        List<ProgramTagsModel.TagsBean> deletions = new ArrayList<>();
        for (Iterator<ProgramTagsModel.TagsBean> iterator = items.iterator(); iterator.hasNext(); ) {
            ProgramTagsModel.TagsBean item = iterator.next();
            // Drops null or nameless top-level tags; each kept tag also loses its null or nameless
            // sons, one level deep.
            if (item == null || TextUtils.isEmpty(item.getTag_name())) {
                deletions.add(item);
                continue;
            }
            removeEmptySons(item.getSon());
        }

        items.removeAll(deletions);
    }

    public static void removeEmptySons(List<ProgramPartitionsContentBean.ProgramTagsBean> sons) {
        if (!CollectionUtils.hasItems(sons))
            return;
        List<ProgramPartitionsContentBean.ProgramTagsBean> deletions = new ArrayList<>();
        for (Iterator<ProgramPartitionsContentBean.ProgramTagsBean> iterator = sons.iterator(); iterator.hasNext(); ) {
            ProgramPartitionsContentBean.ProgramTagsBean son = iterator.next();
            if (son == null || TextUtils.isEmpty(son.getTag_name()))
                deletions.add(son);
        }

        sons.removeAll(deletions);
    }

    public static void setAudioNovelFlag(List<ProgramPartitionsContentBean.ProgramTagsBean> tags, int isAudioNovel) {
        if (!CollectionUtils.hasItems(tags))
            return;
        // Each non-null tag gets the same flag; null entries are skipped and the list keeps its
        // size.
        for (Iterator<ProgramPartitionsContentBean.ProgramTagsBean> iterator = tags.iterator(); iterator.hasNext(); ) {
            ProgramPartitionsContentBean.ProgramTagsBean tag = iterator.next();
            if (tag != null)
                tag.setIs_audio_novel(isAudioNovel);
        }

    }

    public static void removeEmptyRecommend(List<AudioVipTagsRecommendEntity.DataBean> recommends) {
        if (!CollectionUtils.hasItems(recommends))
            return;
        List<AudioVipTagsRecommendEntity.DataBean> deletions = new ArrayList<>();
        for (Iterator<AudioVipTagsRecommendEntity.DataBean> iterator = recommends.iterator(); iterator.hasNext(); ) {
            AudioVipTagsRecommendEntity.DataBean recommend = iterator.next();
            if (recommend == null || TextUtils.isEmpty(recommend.getTag_name()))
                deletions.add(recommend);
        }

        recommends.removeAll(deletions);
    }

    public static List<ProgramPartitionsContentBean.ProgramTagsBean> prependTag(List<ProgramPartitionsContentBean.ProgramTagsBean> list, ProgramPartitionsContentBean.ProgramTagsBean item) {
        // Always builds a new list, so the input is not modified. For example, [A, B] with C gives
        // [C, A, B]; a null list with C gives [C]; a null item gives a plain copy.
        List<ProgramPartitionsContentBean.ProgramTagsBean> result = new ArrayList<>();
        if (CollectionUtils.hasItems(list))
            result.addAll(list);
        if (item != null)
            result.add(0, item);
        return result;
    }

    /** The sub-tags of the tag with this id among tags; null when no tag has it. */
    public static List<ProgramPartitionsContentBean.ProgramTagsBean> findSubTags(List<ProgramPartitionsContentBean.ProgramTagsBean> tags, int tagId) {
        // The first tag with a matching id wins, and its getTags() is returned as it is.
        if (CollectionUtils.hasItems(tags)) {
            for (ProgramPartitionsContentBean.ProgramTagsBean tag : tags) {
                if (tag != null && tag.getTag_id() == tagId) {
                    return tag.getTags();
                }
            }
        }
        return null;
    }

    public static List<ProgramPartitionsContentBean.ProgramTagsBean> getListIfFirstTagMatches(List<ProgramPartitionsContentBean.ProgramTagsBean> tags, int tag_id) {
        // Returns the same list, not a copy, and only when its first entry is non-null and has
        // this id. For example, ids [7, 9] with 7 give the list, and with 9 give null.
        return CollectionUtils.hasItems(tags) && tags.get(0) != null && tag_id == tags.get(0).getTag_id() ? tags : null;
    }

    /** Keeps the last VIP tags the server sent, as JSON in the app's "audiobook" cache store. */
    public static void saveVipTagsData(List<ProgramPartitionsContentBean.ProgramTagsBean> tags) {
        KeyValueStore store = KeyValueStore.open(KGCommonApplication.getContext(), "audiobook");
        // Null removes the key instead of storing JSON null, while an empty list is stored as [].
        if (tags == null) {
            store.remove("vip_tags");
        } else {
            store.putString("vip_tags", new Gson().toJson(tags));
        }
    }
}
