package com.zaltatro.android.mymusic.localmusic.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One filter of the local-music filter panel: its title and a row of tags, of which at most one is
 * chosen. A tap on a tag chooses it, a tap on the chosen tag clears the choice; the listener hears
 * each change with the filter's type.
 */
public class LocalMusicFilterSelectList extends LinearLayout {

    public static class TagItem {
        public String name;
        public boolean selected;
    }

    public interface FilterItemListener {
        /** isEmpty: no tag of the filter is chosen now; tag: the one tapped. */
        void onTagSelected(boolean isEmpty, String tag, int filterId);
    }

    private final TextView titleView;
    private final LinearLayout tagRow;
    private final List<TagItem> tags = new ArrayList<TagItem>();
    private FilterItemListener listener;
    private int filterType;

    public LocalMusicFilterSelectList(Context context) {
        this(context, null);
    }

    public LocalMusicFilterSelectList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        addView(titleView);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        tagRow = new LinearLayout(context);
        scroll.addView(tagRow);
        addView(scroll);
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setFilterItemListener(FilterItemListener listener) {
        this.listener = listener;
    }

    public void setTagListTitle(String title) {
        titleView.setText(title);
    }

    public void setTagList(List<TagItem> items) {
        tags.clear();
        if (items != null) {
            tags.addAll(items);
        }
        showTags();
    }

    /** No tag is chosen any more. */
    public void reset() {
        for (TagItem tag : tags) {
            tag.selected = false;
        }
        showTags();
    }

    private void showTags() {
        tagRow.removeAllViews();
        int padding = DisplayUtils.dpToPx(8f);
        for (final TagItem tag : tags) {
            TextView view = new TextView(getContext());
            view.setText(tag.name);
            view.setPadding(padding, padding / 2, padding, padding / 2);
            view.setSelected(tag.selected);
            view.setTextColor(SkinManager2.getInstance().getColor(
                    tag.selected ? SkinColorType.COMMON_WIDGET : SkinColorType.PRIMARY_TEXT));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(tag);
                }
            });
            tagRow.addView(view);
        }
    }

    private void onTagClick(TagItem tapped) {
        boolean choose = !tapped.selected;
        for (TagItem tag : tags) {
            tag.selected = false;
        }
        tapped.selected = choose;
        showTags();
        if (listener != null) {
            listener.onTagSelected(!choose, tapped.name, filterType);
        }
    }
}
