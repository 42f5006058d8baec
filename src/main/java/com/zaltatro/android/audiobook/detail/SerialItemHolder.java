package com.zaltatro.android.audiobook.detail;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.audiobook.entity.ProgramItemInfo;

/**
 * The heading of a run of chapters (type 2): the item's title, or else its range, e.g. "1-50"
 * for start 1 and end 50.
 */
public class SerialItemHolder extends ProgramInfoHolder {

    public SerialItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected CharSequence getTitle(ProgramItemInfo data) {
        if (!TextUtils.isEmpty(data.title)) {
            return data.title;
        }
        return data.startIndex + "-" + data.endIndex;
    }
}
