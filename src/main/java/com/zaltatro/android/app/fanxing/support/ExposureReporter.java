/*
 * Sends analytics exposure events for list items, reporting an item only when no item with the
 * same liveId and type was in the previous batch. updateItems drives each round: it records
 * follow, one-hour and guess-you-like items in a map keyed by liveId, picks out the items that are
 * new against the stored batch, sends their events, and then stores the batch as the next
 * baseline. reportAnchorCount sends how many distinct liveIds were recorded and empties the map.
 * clearItems drops the baseline so the next batch is reported in full. The mode flag from the
 * latest updateItems call sets the "splendid" or "live" values in every later event.
 */
package com.zaltatro.android.app.fanxing.support;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.allinone.watch.category.entity.FAMusicTagEntity;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.ums.tag.MusicTagReportHelper;
import com.zaltatro.fanxing.util.FxLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExposureReporter {
    /**
     * Baseline for deduplication: the batch from the previous updateItems call, replaced in full
     * each round.
     */
    private ArrayList<ExposureItem> items = new ArrayList<>();
    /**
     * Keyed by liveId, so a later item with the same liveId but a different type overwrites the
     * entry, and the size counts distinct liveIds.
     */
    private Map<Integer, ExposureReporter.ExposureItem> trackedItems = new HashMap<>();
    private boolean splendidMode;
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_SPLENDID = "splendid";

    /**
     * filterNewItems must run before replaceItems because it compares against the old baseline; if
     * the order were swapped, every item would match itself and nothing would be reported. A null
     * or empty list reports nothing and empties the baseline.
     */
    public void updateItems(List<ExposureItem> itemList,boolean splendidMode) {
        this.splendidMode=splendidMode;
        trackItems(itemList);
        List<ExposureReporter.ExposureItem> filtered = filterNewItems(itemList);
        reportExposure(filtered);
        replaceItems(itemList);
    }

    /**
     * When the list is null or empty the baseline stays empty, so the whole next batch counts as
     * new.
     */
    private void replaceItems(List<ExposureItem> itemList) {
        items.clear();
        if (itemList != null && !itemList.isEmpty()) {
            items.addAll(itemList);
        }
    }

    /**
     * Positions treat the list as a two-column grid: a left cell is index*2 and a right cell is
     * index*2+1, so index 3 on the right gives 7.
     */
    private void reportExposure(List<ExposureReporter.ExposureItem> filtered) {
        Map<String, String> params;
        if (filtered != null && !filtered.isEmpty()) {
            for (ExposureReporter.ExposureItem item : filtered) {
                // This event depends only on the flag, not on type, so the same item can also send
                // one of the type-specific events below.
                if (item.recommendVisible) {
                    params = new HashMap<>();
                    int position = 0;
                    if (item.isRightSide) {
                        position = item.index * 2 + 1;
                    } else {
                        position =  item.index * 2;
                    }

                    params.put("p1",String.valueOf(item.sourceId));
                    // p2 joins a mode code with the position; for example, splendid mode with a
                    // left item at index 2 gives "2,4".
                    params.put("p2", String.valueOf(splendidMode?2:1)+","+String.valueOf(position));
                    params.put("aid",String.valueOf(item.kugouId));
                    params.put("rid",String.valueOf(item.roomId));
                    UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(),"fx_hmpg_rm_recommend_show","",params);
                }
                if (item.guessYouLike){
                    int position = 0;
                    if (item.isRightSide) {
                        position = item.index * 2 + 1;
                    } else {
                        position =  item.index * 2;
                    }

                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_guess_you_like_entry_show", "", "recom_" + position, item.guessName + "#" + item.guessId);
                    // continue skips both the type-specific events and the hongbao event for
                    // guess-you-like entries.
                    continue;
                }

                if (item.type == ExposureItem.TYPE_FOCUS) {
                    params = buildParams(item);
                    UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_live_tab_user_exposure_follow", null, params);

                } else if (item.type == ExposureItem.TYPE_ONE_HOUR) {
                    params = buildParams(item);
                    UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_live_tab_user_exposure_hour", null, params);

                } else if (item.type == ExposureItem.TYPE_GUESS_YOU_LIKE) {
                    params = buildParams(item);
                    // The event name ends with recommendSource, and a null source is concatenated
                    // as the text "null".
                    UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_live_tab_user_exposure_recommend_" + item.recommendSource, null, params);

                }else if (item.type == ExposureItem.TYPE_COLLECTION) {
                    // Collection items send two events: this one with the mode and liveId, then
                    // the common exposure event below.
                    UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_collection_list_show", "1",
                            splendidMode ? ExposureReporter.TYPE_SPLENDID : ExposureReporter.TYPE_LIVE, String.valueOf(item.liveId));
                    params = buildParams(item);
                    UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_live_tab_user_exposure_collection", null, params);

                } else if (item.type == ExposureReporter.ExposureItem.TYPE_FLP_REOMMEND_ALBUM) {
                    params = new HashMap<>();
                    // Here p1 and aid both carry anchorId, and p2 is the raw index, not a grid
                    // position.
                    params.put("p1",String.valueOf(item.anchorId));
                    params.put("p2",String.valueOf(item.index));
                    params.put("aid", String.valueOf(item.anchorId));
                    params.put("rid",String.valueOf(item.liveId));
                    MusicTagReportHelper.appendTagParams(params, item.tags, item.tagName);
                    if (item.isSplendid){
                        UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(),"fx_flpg_rm_show_splendid",null,params);
                    }else {
                        UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(),"fx_flpg_rm_show",null,params);
                    }

                } else if (item.type == ExposureReporter.ExposureItem.TYPE_FLP_ALBUM_LIST) {
                    params = new HashMap<>();
                    // Unlike the album branch above, p1 carries sourceId here.
                    params.put("p1",String.valueOf(item.sourceId));
                    params.put("p2",String.valueOf(item.index));
                    params.put("aid", String.valueOf(item.anchorId));
                    params.put("rid",String.valueOf(item.liveId));
                    MusicTagReportHelper.appendTagParams(params, item.tags, item.tagName);
                    if (item.isSplendid){
                        UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(),"fx_flpg_rm_recommend_show_splendid",null,params);
                    }else {
                        UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(),"fx_flpg_rm_recommend_show",null,params);
                    }
                }

                // Both album types use index as the position, and every other type uses the
                // two-column grid position.
                if (item.hasHongbao && !TextUtils.isEmpty(item.hongbaoText)) {
                    int hbPosition = 0;
                    if (item.type == ExposureItem.TYPE_FLP_REOMMEND_ALBUM || item.type == ExposureItem.TYPE_FLP_ALBUM_LIST) {
                        hbPosition = item.index;
                    } else {
                        if (item.isRightSide) {
                            hbPosition = item.index * 2 + 1;
                        } else {
                            hbPosition = item.index * 2;
                        }
                    }
                    Map<String, String> hbParams = new HashMap<>();
                    hbParams.put("p1", item.hongbaoText);
                    hbParams.put("p2", String.valueOf(hbPosition));
                    hbParams.put("aid", String.valueOf(item.anchorId));
                    hbParams.put("rid", String.valueOf(item.liveId));
                    UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_hongbao_room_exposure", "1", hbParams);
                }
            }
        }
    }

    /**
     * Builds the shared map for the follow, hour, guess and collection events, with p1 as the mode
     * string and p2 as the grid position, and logs the type and position.
     */
    private Map<String, String> buildParams(ExposureReporter.ExposureItem item) {
        int position = 0;
        if (item.isRightSide) {
            position = item.index * 2 + 1;
        } else {
            position =  item.index * 2;
        }
        FxLog.log("ReportVisible", "Type:" + item.type + "  position:" + position);
        Map<String, String> params = new HashMap<>();
        params.put("p1",splendidMode?TYPE_SPLENDID:TYPE_LIVE);
        params.put("p2",String.valueOf(position));
        params.put("aid", String.valueOf(item.anchorId));
        params.put("rid", String.valueOf(item.liveId));
        MusicTagReportHelper.appendTagParams(params, item.tags, item.tagName);
        return params;
    }

    /**
     * Null entries are skipped. Each remaining item is checked by a linear scan of the baseline,
     * and returned items are copies made by ExposureItem.copy.
     */
    private List<ExposureReporter.ExposureItem> filterNewItems(List<ExposureItem> itemList) {
        List<ExposureItem> filtered = new ArrayList<>();
        if (itemList != null && !itemList.isEmpty()) {
            for (ExposureReporter.ExposureItem sourceItem : itemList) {
                if (sourceItem == null) continue;
                boolean exists = false;
                for (ExposureReporter.ExposureItem item : items) {
                    if (isSameItem(sourceItem, item)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    filtered.add(sourceItem.copy());
                }

            }
        }
        return filtered;
    }

    /**
     * Two items are the same when both liveId and type match, so one liveId under two types counts
     * as two items. A null on either side is never a match.
     */
    private boolean isSameItem(ExposureReporter.ExposureItem sourceItem, ExposureReporter.ExposureItem item) {
        if (sourceItem != null && item != null) {
            if (sourceItem.liveId == item.liveId && sourceItem.type == item.type) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Because the map key is liveId, the isSameItem check here only compares type. An entry is
     * added when the liveId is absent or the stored entry has a different type, and the newest
     * item replaces it.
     */
    private void trackItems(List<ExposureReporter.ExposureItem> itemList) {
        if (itemList != null && !itemList.isEmpty()) {
            for (ExposureReporter.ExposureItem sourceItem : itemList) {
                if (sourceItem == null) continue;
                if (sourceItem.type == ExposureReporter.ExposureItem.TYPE_FOCUS
                        || sourceItem.type == ExposureReporter.ExposureItem.TYPE_ONE_HOUR
                        || sourceItem.type == ExposureReporter.ExposureItem.TYPE_GUESS_YOU_LIKE) {
                    if (trackedItems != null) {
                        ExposureReporter.ExposureItem exposureItem = trackedItems.get(sourceItem.liveId);
                        if (!isSameItem(sourceItem, exposureItem)) {
                            trackedItems.put(sourceItem.liveId, sourceItem);
                        }
                    }
                }


            }
        }
    }

    /**
     * Does nothing when nothing is tracked. For example, tracked liveIds 5, 5 and 9 give p2 "2".
     * The map is then cleared, so the next count starts from zero.
     */
    public void reportAnchorCount() {
        if (trackedItems != null && !trackedItems.isEmpty()) {
            String p1 = splendidMode ? "splendid" : "live";
            String p2 = String.valueOf(trackedItems.size());
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_live_tab_anchor_show_count", null, p1, p2);
            clearTrackedItems();
        }
    }

    /**
     * Clears only the baseline; trackedItems and the mode flag are kept.
     */
    public void clearItems() {
        items.clear();
    }

    private void clearTrackedItems() {
        if (trackedItems != null && !trackedItems.isEmpty()) {
            trackedItems.clear();
        }
    }

    /**
     * Plain data holder for one list cell. The type codes are not contiguous, and the reporter
     * compares them by value.
     */
    public static class ExposureItem {
        public static final int TYPE_FOCUS = 0;
        public static final int TYPE_ONE_HOUR = 12;
        public static final int TYPE_COLLECTION = 15;
        public static final int TYPE_GUESS_YOU_LIKE = 11;
        public static final int TYPE_FLP_REOMMEND_ALBUM = 16;
        public static final int TYPE_FLP_ALBUM_LIST = 17;
        public int type;
        public int index;
        public int liveId;
        public int anchorId;
        public String recommendSource;
        /**
         * isRightSide and sourceId are package-private, so outside this package they can only be
         * set through the constructors.
         */
        boolean isRightSide;
        int sourceId;
        public long kugouId;
        public int roomId;
        public boolean recommendVisible;
        public List<FAMusicTagEntity> tags;
        public String tagName;
        public boolean isSplendid;
        public boolean guessYouLike;
        public String guessName;
        public long guessId;
        public boolean hasHongbao;
        public String hongbaoText;


        public ExposureItem() {

        }

        /**
         * Constructor for items that carry kugouId and roomId; isSplendid stays false.
         */
        public ExposureItem(int liveId, String recommendSource, int type, int anchorId, int index, boolean isRightSide, long kugouId, int roomId, int sourceId, boolean recommendVisible,List<FAMusicTagEntity> tags,String tagName) {
            this.liveId = liveId;
            this.recommendSource = recommendSource;
            this.type = type;
            this.anchorId = anchorId;
            this.index = index;
            this.isRightSide = isRightSide;
            this.kugouId = kugouId;
            this.roomId = roomId;
            this.sourceId = sourceId;
            this.recommendVisible = recommendVisible;
            this.tags = tags;
            this.tagName = tagName;
        }

        /**
         * Constructor for items that carry isSplendid; kugouId and roomId stay 0 and
         * recommendVisible stays false.
         */
        public ExposureItem(int liveId, String recommendSource, int type, int anchorId, int index, boolean isRightSide, int sourceId,boolean isSplendid,List<FAMusicTagEntity> tags,String tagName) {
            this.liveId = liveId;
            this.recommendSource = recommendSource;
            this.type = type;
            this.anchorId = anchorId;
            this.index = index;
            this.isRightSide = isRightSide;
            this.sourceId = sourceId;
            this.isSplendid=isSplendid;
            this.tags = tags;
            this.tagName = tagName;
        }

        /**
         * Shallow copy: the tags list is shared with the source item.
         */
        public ExposureReporter.ExposureItem copy() {
            ExposureReporter.ExposureItem item = new ExposureReporter.ExposureItem();
            item.liveId = liveId;
            item.recommendSource = recommendSource;
            item.type = type;
            item.anchorId = anchorId;
            item.index = index;
            item.isRightSide = isRightSide;
            item.sourceId = sourceId;
            item.isSplendid=isSplendid;
            item.roomId = roomId;
            item.kugouId = kugouId;
            item.recommendVisible = recommendVisible;
            item.tags = tags;
            item.tagName = tagName;
            item.guessYouLike=guessYouLike;
            item.guessName=guessName;
            item.guessId = guessId;
            item.hasHongbao = hasHongbao;
            item.hongbaoText = hongbaoText;
            return item;
        }


    }
}
