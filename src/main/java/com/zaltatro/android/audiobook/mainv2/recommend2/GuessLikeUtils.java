/*
 * Filters recommendation items and albums by one validity rule: the item is not null, its album id
 * is not negative, and its album name is not empty. filterValidItems builds the filtered item list
 * from a response bean. fillDataIndexes then walks that bean's full list and stores each item's
 * 1-based position in the filtered list. It should therefore be given the list that came from the
 * same bean.
 */
package com.zaltatro.android.audiobook.mainv2.recommend2;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.entity.AduioGuessLikeDataBean;
import com.zaltatro.android.audiobook.entity.AudioGuessItemLikeData;
import com.zaltatro.android.audiobook.entity.CmmBookAlbum;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GuessLikeUtils {

    public static boolean isInvalidItem(AudioGuessItemLikeData data) {
        // An album id of exactly 0 passes; only negative ids and null or empty names are rejected.
        return data == null || data.getAlbum_id() < 0 || TextUtils.isEmpty(data.getAlbum_name());
    }

    public static List<AudioGuessItemLikeData> filterValidItems(AduioGuessLikeDataBean data) {
        List<AudioGuessItemLikeData> dataList = new ArrayList<>();
        if (data != null && data.isValid()) {
            // Only reached when isValid() returns true; otherwise the result is an empty list,
            // never null.
            for (AudioGuessItemLikeData itemData : data.getData().getData_list()) {
                if (!isInvalidItem(itemData)) {
                    dataList.add(itemData);
                }
            }
        }
        return dataList;
    }

    public static void fillDataIndexes(List<AudioGuessItemLikeData> dataList, AduioGuessLikeDataBean data) {
        if (data != null && data.isValid() && CollectionUtils.isNotEmpty(dataList)) {
            for (AudioGuessItemLikeData itemData : data.getData().getData_list()) {
                assignDataIndex(dataList, itemData);
            }
        }
    }

    public static void assignDataIndex(List<AudioGuessItemLikeData> dataList, AudioGuessItemLikeData itemData) {
        if (CollectionUtils.isNotEmpty(dataList) && itemData != null) {
            // indexOf compares with equals, so an item that was dropped by filtering gets -1 + 1 =
            // 0. For example, full list [a, bad, c] and filtered [a, c] give a=1, bad=0, c=2.
            itemData.setDataIndex(dataList.indexOf(itemData) + 1);
        }
    }

    /**
     * 获取预定数量的有效专辑
     *
     * @param validAlbums 待筛选的专辑列表
     * @param targetCount 需提取的目标数量
     */
    public static List<CmmBookAlbum> takeValidAlbums(List<CmmBookAlbum> validAlbums, int targetCount) {
        List<CmmBookAlbum> dataList = new ArrayList<>();
        // Null or empty input returns a new empty list.
        if (!CollectionUtils.isNotEmpty(validAlbums)) {
            return dataList;
        }
        for (CmmBookAlbum album : validAlbums) {
            if (GuessLikeUtils.isValidAlbum(album)) {
                dataList.add(album);
            }
            // The size check comes after the add, so targetCount 3 stops once three valid albums
            // are collected. A targetCount of 0 or less yields at most one album: the first
            // element, if it is valid.
            if (dataList.size() >= targetCount) {
                break;
            }
        }
        return dataList;
    }

    public static boolean isValidAlbum(CmmBookAlbum album) {
        return album != null && album.getAlbum_id() >= 0 && !TextUtils.isEmpty(album.getAlbum_name());
    }
}
