/*
 * Tracks which ringtones in an album list the user has selected or already donated to. The
 * constructor copies the owned count, takes the item list, turns the donated index list into a set
 * of item ids and, in mode 1, drops the first item. Selection changes go through setSelected or
 * setSelectedBatch, and each of them recomputes allSelected from getUnselectedMps, so
 * isAllSelected reflects the last such call.
 */
package com.zaltatro.android.userCenter.newest.tuhao.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TuHaoAlbumMpAdapter {
    private int hadMpNum;
    private List<String> mpList;
    private int mode;
    private HashSet<String> selectedMps;
    private HashSet<String> donatedMps;
    private boolean allSelected;

    public TuHaoAlbumMpAdapter(TuHaoAlbumMPEntity tuHaoAlbumMPEntity, int mode) {
        selectedMps = new HashSet<>();
        donatedMps = new HashSet<>();
        this.hadMpNum = tuHaoAlbumMPEntity.getData().getHad_mp_num();

        mpList = tuHaoAlbumMPEntity.getData().getMp_list();
        // Donated indexes are resolved against the list before the mode-1 removal below, so they
        // point into the untrimmed list: with [a, b, c], indexes [0, 2] and mode 1, donatedMps
        // becomes {a, c} and the list becomes [b, c].
        List<Integer> donatedMpIndexes = tuHaoAlbumMPEntity.getData().getDonated_mp_key();
        for (Integer mpIndex : donatedMpIndexes) {
            // Null, negative or too-large indexes are skipped instead of throwing.
            if (mpIndex == null || mpIndex < 0 || mpIndex >= mpList.size()) {
                continue;
            }
            donatedMps.add(mpList.get(mpIndex));
        }

        // 模式为1且列表多于一项时，移除第一项
        if (mode == 1 && mpList.size() > 1) {
            mpList.remove(0);
        }
        this.mode = mode;
    }

    /**
     * 是否全部勾选
     */
    public boolean isAllSelected() {
        // Stays false until the first setSelected or setSelectedBatch call, even for an empty
        // list.
        return allSelected;
    }

    /**
     * 铃声数量
     */
    public int getCount() {
        return mpList.size();
    }


    /**
     * 是否已资助
     */
    public boolean isDonated(String mixId) {
        return donatedMps.contains(mixId);
    }

    /**
     * 添加donate
     */
    public void addDonated(String mixId) {
        donatedMps.add(mixId);
    }


    /**
     * 铃声是否被选中
     */
    public boolean isSelected(String mp_id) {
        return selectedMps.contains(mp_id);
    }

    /**
     * 批量设置selected
     */
    public void setSelectedBatch(List<String> mixIds, boolean selected) {
        if (selected) {
            selectedMps.addAll(mixIds);
        } else {
            selectedMps.removeAll(mixIds);
        }
        // True when every item in the list is either selected or donated.
        allSelected = getUnselectedMps().isEmpty();
    }

    /**
     * 设置selected
     */
    public void setSelected(String mixId, boolean selected) {
        if (selected) {
            selectedMps.add(mixId);
        } else {
            selectedMps.remove(mixId);
        }
        allSelected = getUnselectedMps().isEmpty();
    }


    /**
     * 获取已有铃声数量
     */
    public int getHadMpNum() {
        return hadMpNum;
    }

    public List<String> getMpList() {
        return mpList;
    }

    /**
     * 获取未资助和未选中的铃声
     */
    public List<String> getUnselectedMps() {
        List<String> unselectedMps = new ArrayList<>();
        for (String mix : mpList) {
            // An item is listed only if it is neither selected nor donated; an empty list gives an
            // empty result, which makes allSelected true.
            if (!isSelected(mix) && !isDonated(mix)) {
                unselectedMps.add(mix);
            }
        }
        return unselectedMps;
    }

    /**
     * 获取选中的铃声
     */
    public List<String> getSelectedMps() {
        List<String> selectedMpIds = new ArrayList<>();
        // The copy follows HashSet order, not list order, and can hold ids that are not in mpList,
        // because setSelected accepts any id.
        selectedMpIds.addAll(selectedMps);
        return selectedMpIds;
    }
}
