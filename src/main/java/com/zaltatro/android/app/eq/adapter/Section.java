package com.zaltatro.android.app.eq.adapter;

/**
 * A section of a SectionAdapter: a header (of its own view type) and rows that show while it is
 * expanded. Positions are counted among the section's rows, from 0.
 */
public interface Section {
    Object getItem(int position);

    /** The number of rows, the header left out. */
    int getCount();

    int getViewType(int position);

    /** What kind of section this is; two sections of a kind stand for the same section. */
    int getSectionType();

    int getHeaderViewType();

    void toggleExpanded();

    boolean isExpanded();
}
