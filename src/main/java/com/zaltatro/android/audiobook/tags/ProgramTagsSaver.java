/*
 * Records, for each album it is given, the first parent tag id found in a known set of program
 * tags. The record holds the album id, name and special tag, and is written through ProgramTagDao
 * on a background executor. The known set is filled lazily: each save first calls
 * ensureTagsSynced, which does nothing once the set holds ids. Otherwise it takes the first
 * emission of cached tags followed by a network fetch, adds every tag id of a successful response,
 * and caches responses that did not come from cache. The singleton's shared set is then read by
 * findParentTagId.
 */
package com.zaltatro.android.audiobook.tags;

import c.s;

import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.api.ProgramTagsCache;
import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.mymusic.model.AlbumDetailInfo;
import com.zaltatro.common.feeswitch.RadioAlbumTag;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.program.ProgramTagDao;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import rx.functions.Func1;

public class ProgramTagsSaver {

    /**
     * volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile ProgramTagsSaver instance;
    /**
     * Holds tag ids as strings so they can be matched directly against the parent_id strings of
     * album tags; copy-on-write lets lookups read it while a sync adds to it.
     */
    private CopyOnWriteArraySet tagIdSet = new CopyOnWriteArraySet();

    public static ProgramTagsSaver getInstance() {
        if (instance == null) {
            synchronized (ProgramTagsSaver.class) {
                if (instance == null) {
                    instance = new ProgramTagsSaver();
                }
            }
        }
        return instance;
    }

    /**
     * synchronized so only one thread at a time checks the set and starts a sync.
     */
    private synchronized void ensureTagsSynced() {
        if (CollectionUtils.isNotEmpty(tagIdSet)) {
            //already obtained tags
            if (DebugLog.DEBUG) DebugLog.log("TagsSaveMgr", "ensureTagsDataSync exist.");
            return;
        }
        // concat subscribes to the network fetch only after the cached source completes, and
        // first() keeps just the earliest emission, so the network is used only when the cache
        // emits nothing.
        rx.Observable.concat(AudioBookApi.getCachedProgramTags(), AudioBookApi.fetchProgramTagsResponse()).first()
                .map(new Func1<s<ProgramTagsModel>, ProgramTagsModel>() {
                    @Override
                    public ProgramTagsModel call(s<ProgramTagsModel> apiResponse) {
                        ProgramTagsModel response = apiResponse.d();
                        // Only fresh responses are pruned; the cached copies were stored by this
                        // same path after pruning.
                        if (response != null && !response.isCache()) {
                            TagFilterHelper.pruneTags(response);
                        }
                        // A null body becomes an empty model with status 0, so the checks below
                        // never run on null.
                        if (response == null) {
                            response = new ProgramTagsModel();
                            response.setStatus(0);
                        }
                        if (response.isSuccess() && CollectionUtils.isNotEmpty(response.getData())) {
                            for (ProgramTagsModel.TagsBean bean : response.getData()) {
                                tagIdSet.add(String.valueOf(bean.getTag_id()));
                            }
                            if (!response.isCache()) {
                                //缓存
                                new ProgramTagsCache().cacheProgramTags(response);
                            }
                        }
                        return response;
                    }
                }).subscribe();
    }

    //find existing tag
    private int findParentTagId(List<AlbumDetailInfo.AlbumBookTag> tags) {
        // Returns 0 for a null or empty list. Otherwise it returns the first tag whose parent_id
        // parses to a positive number and is in the known set: parents "0", "12" and "40", with
        // only "40" known, give 40.
        if (!CollectionUtils.isNotEmpty(tags)) {
            return 0;
        }
        for (AlbumDetailInfo.AlbumBookTag tag : tags) {
            if (StringUtils.parseInt(tag.parent_id, 0) > 0
                    && tagIdSet.contains(tag.parent_id)) {
                return StringUtils.parseInt(tag.parent_id, 0);
            }
        }
        return 0;
    }

    public void saveAlbumTags(AlbumDetailInfo info) {
        // Null or empty info is ignored, and only the first data entry is used; its fields are
        // captured before the background task runs.
        if (info == null || info.data == null || info.data.isEmpty()) return;
        final AlbumDetailInfo.Data albumData = info.data.get(0);
        final int albumId = albumData.album_id;
        final List<AlbumDetailInfo.AlbumBookTag> tags = albumData.album_tag;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The sync runs on the background thread before the lookup, so the known set can
                // be filled before the first album is matched.
                ensureTagsSynced();

                int tagId = findParentTagId(tags);
                // Albums with no known parent tag are not saved.
                if (tagId <= 0) {
                    return;
                }
                RadioAlbumTag albumTag = new RadioAlbumTag(albumId);
                albumTag.setSpecialTag(albumData.special_tag);
                albumTag.setTagId(tagId);
                albumTag.setAlbumName(albumData.album_name);

                // The save result is only logged, and a failed write is not retried.
                boolean suc = ProgramTagDao.saveTag(albumTag);
                if (DebugLog.DEBUG) DebugLog.log("TagsSaveMgr", "suc:"+suc+", "+albumTag);
            }
        });
    }

}
