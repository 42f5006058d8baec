/*
 * Base list item for album rows: it carries a generic value plus optional free-album, VIP-album
 * and partition lists, and reports view type and span size through RadioItem. Subclasses fill
 * these through the setters, and the view type comes from setViewType or its alias setItemType.
 * The span size depends only on the expanded flag.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.android.audiobook.entity.AlbumsVipBean;
import com.zaltatro.android.audiobook.entity.AudioFreeClassifyRecEntity;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;

import java.util.List;

public abstract class AbstractAlbumItem<T> implements RadioItem {

    private T value;

    /**
     * Only a setter exists here, so subclasses read this protected field directly.
     */
    protected List<AudioFreeClassifyRecEntity.DataBean.AlbumsBean> albums;

    List<ProgramPartitionsContentBean.ProgramTagsBean> partitions;
    protected List<AlbumsVipBean> vipAlbums;
    private int viewType;

    /**
     * Public and also settable through setSortOrder; nothing in this class reads it.
     */
    public int sortOrder;

    public List<AlbumsVipBean> getVipAlbums() {
        return vipAlbums;
    }

    public void setVipAlbums(List<AlbumsVipBean> vipAlbums) {
        this.vipAlbums = vipAlbums;
    }

    public void setAlbums(List<AudioFreeClassifyRecEntity.DataBean.AlbumsBean> albums) {
        this.albums = albums;
    }

    public List<ProgramPartitionsContentBean.ProgramTagsBean> getPartitions() {
        return partitions;
    }

    public void setPartitions(List<ProgramPartitionsContentBean.ProgramTagsBean> partitions) {
        this.partitions = partitions;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /** The item's view type, as setViewType. */
    public void setItemType(int itemType) {
        setViewType(itemType);
    }

    @Override
    public int getSpanSize() {
        // An expanded item takes 12 spans and a collapsed one takes 4, a third as wide. Since
        // expanded starts false, new items get 4.
        return expanded ? 12 : 4;
    }

    private boolean expanded;

    /** Whether the row shows its section's title above it. */
    private boolean showTitle;

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setExpanded(boolean expand) {
        this.expanded = expand;
    }
}
