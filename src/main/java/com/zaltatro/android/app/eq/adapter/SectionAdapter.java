package com.zaltatro.android.app.eq.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of sections, each shown as its header followed, while it is expanded, by its rows.
 */
public abstract class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final List<Section> sections = new ArrayList<>();

    /**
     * A section with no rows of its own: subclasses add their rows on top of it. Sections of the
     * same type are equal, so a new one can take an old one's place.
     */
    public abstract static class BaseSection implements Section {
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public int getViewType(int position) {
            return -1;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Section && ((Section) other).getSectionType() == getSectionType();
        }

        @Override
        public int hashCode() {
            return getSectionType();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += 1 + (section.isExpanded() ? section.getCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (Section section : sections) {
            if (position == 0) {
                return section.getHeaderViewType();
            }
            position--;
            int rows = section.isExpanded() ? section.getCount() : 0;
            if (position < rows) {
                return section.getViewType(position);
            }
            position -= rows;
        }
        return -1;
    }

    /** The row at an adapter position, or the section itself at its header; null past the end. */
    public Object getItemAt(int position) {
        for (Section section : sections) {
            if (position == 0) {
                return section;
            }
            position--;
            int rows = section.isExpanded() ? section.getCount() : 0;
            if (position < rows) {
                return section.getItem(position);
            }
            position -= rows;
        }
        return null;
    }

    public Section getSectionByType(int sectionType) {
        for (Section section : sections) {
            if (section.getSectionType() == sectionType) {
                return section;
            }
        }
        return null;
    }

    /** Opens a closed section, closes an open one. */
    public void toggleSection(Section section) {
        if (section != null) {
            section.toggleExpanded();
            notifyDataSetChanged();
        }
    }
}
