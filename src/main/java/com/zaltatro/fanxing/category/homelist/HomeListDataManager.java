/*
 * Holds the merged room list shown for a category and folds each loaded page into it. load gives
 * the request an inner callback. On success, page 1 resets everything and goes through the top
 * path, later pages with ui mode 1 also go to the top, and other pages go to the bottom. The top
 * path builds a template of empty slots the size of the page, puts fixed entries at their own
 * indexes, fills the rest with new rooms and then with rooms pulled out of the history, and merges
 * the result in. The bottom path strips fixed and repeated entries and inserts each group right
 * after that group's last entry in the history. homeList, groupIds and groupLastIndex are shared
 * state across pages, and groupLastIndex must be shifted whenever entries are inserted ahead of a
 * later group.
 */
package com.zaltatro.fanxing.category.homelist;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.category.entity.CategoryTitle;
import com.zaltatro.fanxing.category.entity.HomeListProtocolEntity;
import com.zaltatro.fanxing.category.entity.HomeListUiEntity;
import com.zaltatro.fanxing.category.entity.HomeRoom;
import com.zaltatro.fanxing.category.entity.LoadCategoryBO;
import com.zaltatro.fanxing.category.entity.LoadCategoryFailEntity;
import com.zaltatro.fanxing.category.entity.LoadCategorySuccessEntity;
import com.zaltatro.fanxing.category.homelist2.HomeListRequest;
import com.zaltatro.fanxing.category.parse.HomeListHelper;
import com.zaltatro.fanxing.category.parse.SpecialEntryFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class HomeListDataManager implements CategoryDataSource {

    private static final String TAG = HomeListDataManager.class.getSimpleName();

    /**
     * The merged list itself. getItems returns this field, so callers see every later change to
     * it.
     */
    private List<HomeListUiEntity> homeList = new ArrayList<>();
    /**
     * Group ids in the order used for the bottom-path merge. insertGroupsIntoHistory rewrites it
     * with the sorted ids it used.
     */
    private List<Integer> groupIds = new ArrayList<>(2);
    /**
     * Maps a group id to the index of that group's last entry in homeList. It is exposed through
     * getIndexMap.
     */
    private SparseIntArray groupLastIndex = new SparseIntArray(2);


    @Override
    public List<HomeListUiEntity> getItems() {
        return homeList;
    }

    /**
     * Also used by clearIfAllInvalid, so a list left with only invalid fixed entries loses its
     * group bookkeeping too.
     */
    @Override
    public void refresh() {
        homeList.clear();
        groupIds.clear();
        groupLastIndex.clear();
    }

    public boolean isListEmpty() {
        return homeList.isEmpty();
    }

    @Override
    public void load(HomeListRequest request, LoadCallback callback) {
        LoadCategoryBO bo = request.getCategory();
        // The callback captures this request's bo, so the page number and ui mode checked on
        // return belong to this request.
        request.loadCurrentPage(new HomeListLoadCallback(bo, callback));
    }

    @Override
    public SparseIntArray getIndexMap() {
        return groupLastIndex;
    }

    private class HomeListLoadCallback extends HomeListRequest.HomeListCallback {
        private LoadCategoryBO loadBO;
        private LoadCallback callback;

        public HomeListLoadCallback(LoadCategoryBO loadBO, LoadCallback callback) {
            this.loadBO = loadBO;
            this.callback = callback;
        }

        @Override
        public void onListLoaded(HomeListProtocolEntity entity) {
            boolean hasNextPage = entity.hasNextPage();
            List<HomeListUiEntity> list = entity.getList();
            // Counted before any dedupe or removal, so it reflects the raw page as received.
            int pageSize = 0;
            for (HomeListUiEntity item : list) {
                if (item != null && HomeListHelper.isStar(item.getUiType())) {
                    pageSize++;
                }
            }

            // For example, page 1 resets and then goes through the top path, page 3 with ui mode 1
            // goes through the top path, and page 3 with any other mode is appended at the bottom.
            if (loadBO.getPage() == 1) {
                refresh();
                addNewDataToTop(list, hasNextPage, loadBO);
            } else if (loadBO.getUiMode() == 1) {
                addNewDataToTop(list, hasNextPage, loadBO);
            } else {
                addNewDataToBottom(list, hasNextPage, loadBO);
            }

            LoadCategorySuccessEntity successEntity = new LoadCategorySuccessEntity(loadBO);
            successEntity.setHasNextPage(hasNextPage);
            successEntity.setPageSize(pageSize);

            // The list passed on is the same one the merge steps changed in place, with repeated,
            // empty and offline rooms removed (and fixed entries too on the bottom path).
            callback.onSuccess(list, successEntity);
        }

        @Override
        public void onFail(int code, String message) {
            LoadCategoryFailEntity failEntity = new LoadCategoryFailEntity(loadBO, code, message);
            callback.onFailure(failEntity);
        }
    }

    /*******
     * 添加数据
     *******/

    private void addNewDataToTop(final List<HomeListUiEntity> newData, boolean hasNextPage, LoadCategoryBO bo) {
        // An empty page leaves the history untouched, so no tail marker is added and no clearing
        // happens on this path.
        if (newData == null || newData.isEmpty()) {
            return;
        }
        DebugLog.f(TAG, "新增数据长度->" + newData.size());

        // 2. 移除历史数据中的固定位
        removeFixedEntities(homeList); // 需要在下面的方法中对homeList去重之前调用

        // 3. 去除重复房间，只保留最前面的数据
        removeDuplicateRooms(newData);

        // 4. 构建新的模板
        List<HomeListUiEntity> clonedData = createTemplate(newData);

        // 5. 将固定位数据填入模板中对应的位置
        arrangeEmptySlots(clonedData, newData, bo);

        // 6. 去除历史数据中存在的重复或无效房间
        removeDuplicateEntries(newData);

        // 7. 将新增数据中的非固定位插入克隆的模板中的空房间位
        fillTemplateWithNewRooms(clonedData, newData);

        // 8. 补齐最底一行的空位
        fillLastRowWithPlaceholders(clonedData, bo);

        // 9. 以模板为基准，合并新、旧数据
        fillTemplateWithHistory(clonedData, newData);

        // 10. 拼接模板和历史数据
        mergeListData(clonedData, true, bo);

        // 11. 没有下一页时，末尾添加最后一页标记
        appendTailPlaceholder(hasNextPage, bo);

        // 12. 若无有效数据，直接清空所有数据
        clearIfAllInvalid();
        DebugLog.f(TAG, "addMoreData4Top");
    }

    /**
     * Unlike the top path, fixed entries are removed from the new page itself rather than from the
     * history, because appended data never replaces fixed slots.
     */
    private void addNewDataToBottom(final List<HomeListUiEntity> newData, boolean hasNextPage, LoadCategoryBO bo) {
        // 1. 移除重复的固定位
        removeFixedEntities(newData);
        // 2. 去除重复的房间
        removeDuplicateRooms(newData);
        // 3. 去除历史数据中与当前数据重复的房间
        removeDuplicateEntries(newData);
        // 从下方插入数据，不需要考虑固定位置等问题，直接拼接即可
        mergeListData(newData, false, bo);
        // 没有下一页时，末尾添加最后一页标记
        appendTailPlaceholder(hasNextPage, bo);
        DebugLog.f(TAG, "addMoreData4Bottom");
    }

    /**********
     * 工具方法
     *********/
    // 返回首个空位所在的索引
    private int indexOfEmptyStar(List<HomeListUiEntity> listData) {
        for (int i = 0; i < listData.size(); i++) {
            HomeListUiEntity entity = listData.get(i);
            if (entity.getUiType().equals("emptyStar")) {
                return i;
            }
        }
        // A result of -1 is what ends the fill loops in fillTemplateWithHistory and
        // fillTemplateWithNewRooms.
        return -1;
    }

    // 返回房间中第一个有效数据所在的索引
    private int indexOfRoomItem(List<HomeListUiEntity> listData) {
        for (int i = 0; i < listData.size(); i++) {
            HomeListUiEntity entity = listData.get(i);
            if (HomeListHelper.isStar(entity.getUiType())) {
                return i;
            }
        }
        return -1;
    }

    // 无有效数据时，直接清空所有房间
    private void clearIfAllInvalid() {
        // An empty homeList keeps onlyFixed true, so refresh still runs and clears the group
        // bookkeeping.
        boolean onlyFixed = true;
        for (HomeListUiEntity entity : homeList) {
            if (!entity.isNotValidRoomFixed()) {
                onlyFixed = false;
                break;
            }
        }
        if (onlyFixed) {
            refresh();
        }
    }

    private void appendTailPlaceholder(boolean hasNextPage, LoadCategoryBO bo) {
        int index = HomeListHelper.indexOfUiType(homeList, "lastPage");
        // The index check keeps repeated loads from adding a second last-page marker, and an empty
        // list never gets one.
        if (!hasNextPage && !isListEmpty() && index < 0) {
            homeList.add(SpecialEntryFactory.createLastPage());
        }
    }

    private void mergeListData(final List<HomeListUiEntity> srcData,
                               final boolean top,
                               LoadCategoryBO bo) {
        // An empty source returns before logging and leaves homeList and the group indexes as they
        // were.
        if (srcData.isEmpty()) {
            return;
        }

        if (top) {
            // On a top load after page 1, the whole block is placed at index 0 in one step instead
            // of being split by group.
            if (bo.getPage() == 1) {
                mergeFirstPage(srcData, bo);
            } else {
                homeList.addAll(0, srcData);
            }
        } else {
            // 翻页操作，需要对数据按分组分开插入历史数据中
            RECORD_GROUP:
            {
                // The labelled blocks only scope the steps. recordGroupIndexes rescans the current
                // history so the insert positions match it.
                recordGroupIndexes();
            }

            GROUP_DATA:
            {
                // Working on a copy lets groupByGroupId append the page's new group ids. The field
                // is only replaced at the end of insertGroupsIntoHistory.
                List<Integer> ids = new ArrayList<>(groupIds); // ids去重之后仍为有序
                SparseArray<List<HomeListUiEntity>> listMap = groupByGroupId(ids, srcData);
                removeExhaustedGroups(ids, listMap);
                insertGroupsIntoHistory(ids, listMap);
            }
        }
        DebugLog.f(TAG, "拼接模板和历史数据");

    }

    /**
     * Each pass moves the first room found in homeList into the template's first empty slot, which
     * removes that room from the history. The loop stops when the template is full (insertAll) or
     * the history has no room left.
     */
    private void fillTemplateWithHistory(final List<HomeListUiEntity> naturalBase, List<HomeListUiEntity> newData) {
        int count = 0;
        boolean insertAll = false;
        while (true) {
            int emptyIndex = indexOfEmptyStar(naturalBase);
            if (emptyIndex >= 0) {
                int roomIndex = indexOfRoomItem(homeList);
                if (roomIndex >= 0) {
                    naturalBase.set(emptyIndex, homeList.remove(roomIndex));
                    count++;
                } else {
                    // 无可填充的数据，跳出
                    break;
                }
            } else {
                // 空位已填满
                insertAll = true;
                break;
            }
        }
        DebugLog.f(TAG, "历史数据填满模板->" + count);

        // 无可填充数据，或者模板未填满，则移除模板中的空位
        if (!insertAll || homeList.isEmpty()) {
            // 移除空位和离线房间
            removeEmptyAndOffline(naturalBase);

            if (!naturalBase.isEmpty()) {
                HomeListUiEntity last = naturalBase.get(naturalBase.size() - 1);
                if (last.isRefreshBar()) {
                    naturalBase.remove(last);
                }
            }
        }
    }

    private void fillLastRowWithPlaceholders(final List<HomeListUiEntity> naturalBase, LoadCategoryBO bo) {
        if (bo.getPage() == 1) { // 首页不需要填充
            return;
        }
        // 统计房间数
        int hasCount = 0;
        for (HomeListUiEntity entity : naturalBase) {
            if (HomeListHelper.isStar(entity.getUiType())
                    || entity.getUiType().equals("emptyStar")) {
                hasCount++;
            }
        }
        // 缺少填充的数量
        int needAddCount = hasCount % 2;

        for (int i = 0; i < needAddCount; i++) {
            naturalBase.add(SpecialEntryFactory.createEmptyStar());
        }
        DebugLog.f(TAG, "末行房间填充->房间数：" + hasCount + " 填充数：" + needAddCount);
        // 有效房间数据为0时，则不填充刷新条目
        if (hasCount == 0) {
            return;
        }
        // The refresh entry comes after the padding. When the template cannot be filled,
        // fillTemplateWithHistory removes it again as the trailing entry.
        naturalBase.add(SpecialEntryFactory.createRefresh());
    }

    private void fillTemplateWithNewRooms(final List<HomeListUiEntity> naturalBase, final List<HomeListUiEntity> listData) {
        int insertNewCount = 0;
        for (HomeListUiEntity entity : listData) {
            // Fixed entries are skipped because arrangeEmptySlots has already placed them at their
            // own indexes.
            if (entity.isFixed()) {
                continue;
            }
            // 每次重新获取索引，因为列表再变动
            int insertIndex = indexOfEmptyStar(naturalBase);
            if (insertIndex >= 0) {
                insertNewCount++;
                naturalBase.set(insertIndex, entity);
            } else {
                DebugLog.d(TAG, "插入数据超出模板长度");
                break;
            }
        }

        DebugLog.f(TAG, "新增数据房间填入模板->" + insertNewCount);
    }

    private void arrangeEmptySlots(final List<HomeListUiEntity> naturalBase, List<HomeListUiEntity> newData, LoadCategoryBO bo) {

        // 首先填入固定位
        int fixedFillCount = 0;
        // Each fixed entry keeps the index it had in the page. The template and the page have the
        // same length here because both were built after removeDuplicateRooms.
        for (int i = 0; i < naturalBase.size(); i++) {
            if (i >= 0 && i < newData.size()) {
                HomeListUiEntity entity = newData.get(i);
                if (entity.isFixed()) {
                    fixedFillCount++;
                    naturalBase.set(i, entity);
                }
            }
        }
        DebugLog.f(TAG, "新增数据固定位填入模板->" + fixedFillCount);

        // 时时星排行固定位之前的空位数为奇数时，调整其前一位
        int anchor = 0;
        // Works left to right over the fixed entries. It stops at the first fixed entry that is
        // not an hourly rank, so later rank entries are not adjusted.
        while (true) {
            int fixedIndex = HomeListHelper.indexOfFixed(anchor, naturalBase);
            if (fixedIndex < 0) {
                break;
            }
            HomeListUiEntity fixedEntity = naturalBase.get(fixedIndex);
            if (fixedEntity != null
                    && HomeListHelper.isFixedHourlyRank(fixedEntity)) { // 自然位时时星DJ
                int emptySlotCount = 0;
                for (int i = anchor; i < fixedIndex; i++) {
                    HomeListUiEntity dataItem = naturalBase.get(i);
                    if (dataItem != null && dataItem.getUiType().equals("emptyStar")) {
                        emptySlotCount++;
                    }
                }
                anchor = fixedIndex + 1;
                // 当调整数量为奇数时，需要对前一位进行调整
                if (emptySlotCount % 2 == 1) {
                    int rankIndex = fixedIndex - 1;

                    int firstEmptyIndex = HomeListHelper.indexOfEmptyStar(fixedIndex, naturalBase);
                    if (firstEmptyIndex >= 0) {
                        moveEntity(firstEmptyIndex, rankIndex, naturalBase);
                    } else {
                        // With no spare slot to move, a new empty slot is inserted, which makes
                        // the template one entry longer than the page.
                        naturalBase.add(rankIndex, SpecialEntryFactory.createEmptyStar());
                        DebugLog.f(TAG, "手动添加空房间占位 ：" + rankIndex);
                    }
                }
            } else {
                break;
            }
        }
    }

    // 去除重复房间，保留首次出现的数据
    private void removeDuplicateRooms(List<HomeListUiEntity> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }

        // Used as a set of room ids. The first occurrence wins, so [room 7, title, room 7] loses
        // its second entry, and entries that are not rooms are left alone.
        SparseIntArray map = new SparseIntArray();
        Iterator<HomeListUiEntity> iterator = newData.iterator();
        while (iterator.hasNext()) {
            HomeListUiEntity item = iterator.next();
            if (HomeListHelper.isStar(item.getUiType())) {
                HomeRoom room = item.getRoomData();

                int isExist = map.indexOfKey(room.roomId);
                if (isExist > -1) {
                    iterator.remove();
                } else {
                    map.put(room.roomId, 0);
                }
            }
        }
    }

    // 去除历史数据中已经存在的重复或无效房间
    private void removeDuplicateEntries(List<HomeListUiEntity> newData) {
        // Empty slots and offline rooms are removed from the new page even on the first load. The
        // history comparison is skipped then because there is nothing to compare against.
        int count = removeEmptyAndOffline(newData);
        DebugLog.f(TAG, "新增数据去除空房间->" + count);
        // 首次填充的时候，历史栏位无数据
        if (isListEmpty()) {
            return;
        }

        // HomeListHelper.dedupeByKey receives the history and the new page, keyed by room id here
        // and by title id below. The counts it returns are only logged.
        int roomCount = HomeListHelper.dedupeByKey(homeList, newData, HomeRoom.class, new HomeListHelper.KeyExtractor<HomeRoom, Integer>() {
            @Override
            public Integer extractKey(HomeRoom room) {
                return room.roomId;
            }
        });
        DebugLog.f(TAG, "历史数据去重房间数->" + roomCount);
        int titleCount = HomeListHelper.dedupeByKey(homeList, newData, CategoryTitle.class, new HomeListHelper.KeyExtractor<CategoryTitle, Integer>() {
            @Override
            public Integer extractKey(CategoryTitle title) {
                return title.id;
            }
        });
        DebugLog.f(TAG, "历史数据去重标题数->" + titleCount);
    }

    // 创建模板，此处只需要关注固定位数据（或者说需要替换的数据），故直接使用空位数据即可
    private List<HomeListUiEntity> createTemplate(List<HomeListUiEntity> newData) {
        // One empty slot per entry, so the template starts exactly as long as the page after room
        // dedupe.
        List<HomeListUiEntity> template = new ArrayList<HomeListUiEntity>(newData.size());
        for (HomeListUiEntity entity : newData) {
            template.add(SpecialEntryFactory.createEmptyStar());
        }
        DebugLog.f(TAG, "创建模板->" + template.size());
        return template;
    }

    // 从列表中去除空数据和固定位
    private void removeFixedEntities(List<HomeListUiEntity> newData) {
        int fixedCount = 0;
        Iterator<HomeListUiEntity> iterator = newData.iterator();
        while (iterator.hasNext()) {
            HomeListUiEntity entity = iterator.next();
            // Null entries are dropped as well but are not included in the logged fixed count.
            if (entity == null) {
                iterator.remove();
                continue;
            }
            if (entity.isFixed()) {
                iterator.remove();
                fixedCount++;
            }
        }
        DebugLog.f(TAG, "去除固定位->" + fixedCount);
    }

    // 去除空房间和离线房间数据
    private int removeEmptyAndOffline(List<HomeListUiEntity> newData) {
        Iterator<HomeListUiEntity> iterator = newData.iterator();
        int count = 0;
        while (iterator.hasNext()) {
            HomeListUiEntity entity = iterator.next();
            HomeRoom room = entity.getRoomData();
            if (entity.getUiType().equals("emptyStar")) {
                iterator.remove();
            } else if (room != null && room.isOffLine() && !room.isRecordType()){
                iterator.remove();
            } else {
                continue;
            }
            count++;
        }
        return count;
    }

    // 将位于initIndex的数据项移动到finalIndex位
    private void moveEntity(int initIndex, int finalIndex, final List<HomeListUiEntity> listData) {
        DebugLog.f(TAG, "移动元素：" + initIndex + "->" + finalIndex);
        if (listData == null
                || listData.isEmpty()) {
            return;
        }
        // Out-of-range indexes do nothing. finalIndex applies to the list after the removal, so
        // entries between the two positions shift by one.
        if (initIndex < 0 || initIndex >= listData.size()
                || finalIndex < 0 || finalIndex >= listData.size()) {
            return;
        }
        HomeListUiEntity removed = listData.remove(initIndex);
        listData.add(finalIndex, removed);
        DebugLog.f(TAG, "移动元素成功 ：" + removed + "从" + initIndex + "移动到" + finalIndex);
    }

    private void mergeFirstPage(List<HomeListUiEntity> srcData, LoadCategoryBO bo) {
        // On page 1, refresh has already emptied homeList and groupLastIndex, so every group falls
        // back to index 0 in insertGroupsIntoHistory. Inserting from the last group down then
        // leaves the groups in ascending order.
        List<Integer> ids = new ArrayList<>();
        SparseArray<List<HomeListUiEntity>> listMap = groupByGroupId(ids, srcData);

        removeExhaustedGroups(ids, listMap);

        insertGroupsIntoHistory(ids, listMap);
    }

    private void removeExhaustedGroups(List<Integer> ids, SparseArray<List<HomeListUiEntity>> listMap) {
        // 从末尾开始移除只包含标题的分组，遇到含有其他数据的分组时停止
        RM_EXHAUSTED_GROUP:
        {
            // Null or empty groups are skipped without stopping. For ids [1, 2, 3], where group 3
            // holds only titles and group 2 holds rooms, only group 3 is removed.
            for (int i = ids.size() - 1; i >= 0; i--) {
                int groudId = ids.get(i);
                List<HomeListUiEntity> list = listMap.get(groudId);
                if (list != null && !list.isEmpty()) {
                    boolean titleOnly = true;
                    for (HomeListUiEntity dataItem : list) {
                        if (!HomeListHelper.isTitleType(dataItem.getUiType())) {
                            titleOnly = false;
                            break;
                        }
                    }
                    if (titleOnly) {
                        ids.remove(i);
                        listMap.remove(groudId);
                    } else {
                        break;
                    }
                }
            }
        }
    }

    // 记录每个分组最后一个数据所在的位置
    private void recordGroupIndexes() {
        // 获取每一组最后一个结点所在的列表数据位置
        int count = homeList.size();
        // Indexes rise through the scan, so each group ends up with its highest index. New groups
        // are appended to groupIds in the order they are first met.
        for (int i = 0; i < count; i++) {
            HomeListUiEntity item = homeList.get(i);
            if (item == null) {
                continue;
            }
            int groupId = item.getGroup();
            int index = groupLastIndex.get(groupId, -1);
            if (index < 0) {
                // 首次记录的分组，添加到分组列表末尾
                if (groupIds.contains(groupId)) {
                    groupIds.remove(groupId);
                }
                groupIds.add(groupId);
                groupLastIndex.put(groupId, i);
            } else {
                if (!groupIds.contains(groupId)) {
                    groupIds.add(groupId);
                }
                if (index < i) {
                    groupLastIndex.put(groupId, i);
                }
            }
        }
    }

    // 获取分组ID和对应分组数据表
    private SparseArray<List<HomeListUiEntity>> groupByGroupId(List<Integer> ids, List<HomeListUiEntity> list) {
        if (list.isEmpty()) {
            // Returns null for an empty list, which insertGroupsIntoHistory treats as nothing to
            // insert. Null items are skipped.
            return null;
        }
        SparseArray<List<HomeListUiEntity>> listMap = new SparseArray<>();
        for (HomeListUiEntity item : list) {
            if (item == null) {
                continue;
            }
            int id = item.getGroup();
            if (!ids.contains(id)) {
                ids.add(id);
            }
            List<HomeListUiEntity> groupData = listMap.get(id, null);
            if (groupData == null) {
                groupData = new ArrayList<>();
                groupData.add(item);
                listMap.put(id, groupData);
            } else {
                groupData.add(item);
            }
        }
        // 保证遍历采用升序方式
        Collections.sort(ids, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs.intValue() - rhs.intValue();
            }
        });
        return listMap;
    }


    // 拼接数据：从最后一个分组开始，将各分组数据插入到历史数据中该分组最后一个结点之后
    private void insertGroupsIntoHistory(List<Integer> ids, SparseArray<List<HomeListUiEntity>> listMap) {
        if (listMap == null || listMap.size() == 0) {
            return;
        }

        INSERT:
        {
            // Goes from the highest group down, so inserting one group never moves the stored
            // position of an earlier group that is still waiting to be inserted.
            for (int i = ids.size() - 1; i >= 0; i--) {
                int groupId = ids.get(i);
                List<HomeListUiEntity> list = listMap.get(groupId);
                if (list == null || list.isEmpty()) {
                    continue;
                }

                int insertIndex = groupLastIndex.get(groupId, -1); // 获取分组最后一个结点所在的位置

                // 当前分组无记录时，向前查找前面分组的最后位置
                if (insertIndex == -1) {
                    // A group new to the history goes after the nearest earlier group that has a
                    // stored position. If none has one, the index stays -1 and the group goes to
                    // the front.
                    for (int j = i - 1; j >= 0; j--) {
                        int id = ids.get(j);
                        insertIndex = groupLastIndex.get(id, -1); // 获取分组最后一个结点所在的位置
                        if (insertIndex != -1) {
                            break;
                        }
                    }
                }

                // 调整位置
                insertIndex = Math.min(insertIndex, homeList.size() - 1);
                homeList.addAll(insertIndex + 1, list);


                // 记录当前组的最后插入位置
                groupLastIndex.put(groupId, insertIndex + list.size());

                // 后续分组的最后位置随之后移
                for (int j = i + 1; j < ids.size(); j++) {
                    groupLastIndex.put(ids.get(j), groupLastIndex.get(ids.get(j)) + list.size());
                }
            }
        }
        // Replaces the field with the sorted list of ids, from which trailing title-only groups
        // have been trimmed.
        groupIds.clear();
        groupIds.addAll(ids);
    }
}
