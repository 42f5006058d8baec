package com.zaltatro.ktv.android.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.dto.sing.event.EventInfo;
import com.zaltatro.ktv.android.dynamic.delegate.BaseItemDelegate;

/**
 * The adapter of a K-song feed (EventInfo rows of several kinds): each kind of event (its event
 * type) is shown by the delegate registered for it; an event of a kind with no delegate shows as
 * the first registered kind.
 */
public class EventAdapter extends KtvBaseAdapter<EventInfo> {

    private final SparseArray<BaseItemDelegate<EventInfo>> delegates = new SparseArray<>();

    public EventAdapter(Context context) {
        super(context);
    }

    /** Shows the events of the type with the delegate. */
    public void addDelegate(int eventType, BaseItemDelegate<EventInfo> delegate) {
        delegates.put(eventType, delegate);
    }

    public BaseItemDelegate<EventInfo> getDelegate(int eventType) {
        return delegates.get(eventType);
    }

    /** The kind of the event, which picks its delegate. */
    protected int getEventType(EventInfo item) {
        return item == null ? 0 : item.getEventType();
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, delegates.size());
    }

    @Override
    public int getItemViewType(int position) {
        int index = delegates.indexOfKey(getEventType(getItemT(position)));
        return index < 0 ? 0 : index;
    }

    @Override
    public int[] getFindViewByIDs(int viewType) {
        return delegates.size() == 0 ? new int[0] : delegates.valueAt(viewType).getViewIds();
    }

    @Override
    public View getLayout(LayoutInflater inflater, int viewType) {
        return delegates.valueAt(viewType).inflateItemView(inflater, null);
    }

    @Override
    public void renderData(int position, View convertView, ItemHolder holder) {
        if (delegates.size() == 0) {
            return;
        }
        delegates.valueAt(getItemViewType(position)).bindView(holder, getItemT(position), position);
    }

    /** The list goes away: each delegate lets go of what it holds. */
    public void release() {
        for (int i = 0; i < delegates.size(); i++) {
            delegates.valueAt(i).release();
        }
    }
}
