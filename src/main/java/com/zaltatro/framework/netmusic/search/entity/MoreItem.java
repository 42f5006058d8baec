package com.zaltatro.framework.netmusic.search.entity;

import com.zaltatro.framework.netmusic.entity.ItemType;

/**
 * The "more ..." row under a section of the "all" search tab: the section's name and type, which a
 * tap opens in full, and whether the row shows at all (a section with nothing more hides it).
 */
public class MoreItem implements ItemType {
    private final String name;
    private final int type;
    private final boolean showMore;

    public MoreItem(String name, int type, boolean showMore) {
        this.name = name;
        this.type = type;
        this.showMore = showMore;
    }

    public String getName() {
        return name;
    }

    /** The type of the section that the row opens. */
    public int getType() {
        return type;
    }

    public boolean isShowMore() {
        return showMore;
    }

    /** The kind of row in the mixed search list: 10, the "more" row. */
    @Override
    public int getItemType() {
        return 10;
    }
}
