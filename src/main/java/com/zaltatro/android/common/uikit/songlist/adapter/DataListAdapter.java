/*
 * Keeps the adapter's own list, whose contents are replaced by copying from each list passed in,
 * and records whether a row is playing and at which position. getItem and getCount give guarded
 * access, and getDataListCopy gives callers a list whose changes leave the adapter's unchanged.
 */
package com.zaltatro.android.common.uikit.songlist.adapter;

import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class DataListAdapter<T> extends KGRecyclerView.Adapter {

    protected ArrayList<T> dataList = new ArrayList<>();

    private boolean playingFlag;
    /**
     * -1 means no playing row is known yet.
     */
    private int playingPosition = -1;

    /**
     * A null list is allowed here: setDataList ignores it and the adapter starts empty.
     */
    DataListAdapter(ArrayList<T> dataList) {
        setDataList(dataList);
    }

    public void setDataList(List<T> dataList) {
        verifyDataState();
        // Passing the adapter's own list back would otherwise be cleared first and then refilled
        // from itself, leaving it empty.
        if (this.dataList == dataList) {
            return;
        }
        if (dataList != null) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }
    }

    public ArrayList<T> getDataList() {
        return dataList;
    }

    public ArrayList<T> getDataListCopy() {
        // A shallow copy: the list is new but the items are shared.
        ArrayList<T> tmpList = (ArrayList<T>) getDataList().clone();
        return tmpList;
    }

    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public T getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        if (position >= 0 && position < dataList.size()) {
            return dataList.get(position);
        }
        return null;
    }

    protected void verifyDataState() {
        DataChecks.verify();
    }

    public boolean getPlayingFlag() {
        return playingFlag;
    }

    public void setPlayingFlag(boolean playingFlag) {
        this.playingFlag = playingFlag;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    protected void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }
}
