package com.zaltatro.android.audiobook;

import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;

/**
 * An item of the audio book lists that carries one piece of data: a whole row (single row) or a cell of the
 * three-column grid. Its view type picks its look, its data type what a click on it does.
 */
public class SingleRowItem<T> implements RadioItem {
    private T data;
    private int viewType;
    public int dataType;
    private boolean singleRow;
    private int dataIndex;
    /** The partition the item was listed under, if any. */
    protected ProgramPartitionsContentBean partitionsBean;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public boolean isSingleRow() {
        return singleRow;
    }

    public void setSingleRow(boolean singleRow) {
        this.singleRow = singleRow;
    }

    /** A whole row takes the grid's 12 span units, a cell 4. */
    @Override
    public int getSpanSize() {
        return singleRow ? 12 : 4;
    }

    /** 1-based place of the item among its list's data. */
    public int getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }

    public ProgramPartitionsContentBean getPartitionsBean() {
        return partitionsBean;
    }

    public void setPartitionsBean(ProgramPartitionsContentBean partitionsBean) {
        this.partitionsBean = partitionsBean;
    }
}
