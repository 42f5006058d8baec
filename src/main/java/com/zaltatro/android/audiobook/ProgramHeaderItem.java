package com.zaltatro.android.audiobook;

import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;

/**
 * The title row of a section of the audio book lists (a partition, the tags, the history ...), with its "more"
 * entry; its data type tells which page "more" opens.
 */
public class ProgramHeaderItem implements RadioItem {
    /** The view type of section titles. */
    private static final int VIEW_TYPE = 5;

    private final ProgramPartitionsContentBean partitionsBean;
    private final String title;
    private int dataType;
    private boolean showMore = true;
    private boolean showArrow = true;
    private int topMargin;
    private int bottomMargin;
    private int childCount;
    private int maxChildCount;

    public ProgramHeaderItem(ProgramPartitionsContentBean partitionsBean, String title) {
        this.partitionsBean = partitionsBean;
        this.title = title;
    }

    public ProgramPartitionsContentBean getPartitionsBean() {
        return partitionsBean;
    }

    /** The title. */
    public String getData() {
        return title;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    /** The "more" entry is shown. */
    public boolean isShowClickView() {
        return showMore;
    }

    /** Space above and below the row, in dp. */
    public void setSpacing(int topMargin, int bottomMargin) {
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    /** How many items the section shows, of at most how many. */
    public void setChildCounts(int childCount, int maxChildCount) {
        this.childCount = childCount;
        this.maxChildCount = maxChildCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public int getMaxChildCount() {
        return maxChildCount;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    public int getSpanSize() {
        return 12;
    }
}
