package com.zaltatro.common.dialog8;

import android.content.Context;

import java.util.List;

/**
 * The tag picker of a song list's title bar: the same list as {@link FilterTagDialog} ("全部" and
 * the list's tags), heard through its own listener.
 */
public class TagPickerDialog extends FilterTagDialog {

    public interface Listener {
        /** value is the picked tag's id, empty for "全部". */
        void onTagSelected(String value);
    }

    public TagPickerDialog(Context context, List<CategoryItem> items) {
        super(context, items);
    }

    public void setOnTagSelectedListener(final Listener listener) {
        setListener(listener == null ? null : new OnFilterTagSelectListener() {
            @Override
            public void onFilterTagSelected(String tagId) {
                listener.onTagSelected(tagId);
            }
        });
    }
}
