/*
 * Read-only data for a book row, used by BookCoverHolder and BookDetailHolder: ids, counts, texts,
 * flag checks and the click listener those holders call on a tap.
 */
package com.zaltatro.android.audiobook.categoryRec.adapter.contract;

import android.view.View;

public interface BookItemData {

    int getItemId();

    int getTagGroupId();

    //播放量
    int getPlayCount();

    int getCategoryId();

    //书籍图片
    String getCoverUrl();

    //标题
    String getTitle();

    //描述
    String getDescription();

    int getEpisodeCount();

    boolean hasFlag(int label);


    View.OnClickListener getClickListener();
}
