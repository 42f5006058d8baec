package com.zaltatro.common.msgcenter.commonui.delegate;

import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.msgcenter.commonui.itemadapter.MsgAdapterBase;

/**
 * The item adapter of one kind of message row in a chat list, as the message cards write it: it
 * makes the row's view (createItemView), finds its views once (createViewHolder) and shows a
 * message in them (bindView). The list reaches it through {@link MsgAdapterBase}.
 */
public abstract class MsgItemDelegate<T> extends MsgAdapterBase<T> {

    /** The views of a row that binding fills. */
    public static class ViewHolder extends MsgAdapterBase.ViewHolder {
        public ViewHolder(View rootView) {
            super(rootView);
        }
    }

    /** A new row's view for the message. */
    public abstract View createItemView(LayoutInflater inflater, T data);

    /** The holder of a row view that createItemView made. */
    @Override
    public abstract ViewHolder createViewHolder(View rootView);

    /** Shows the message at position in the row of holder. */
    public void bindView(ViewHolder holder, T data, int position) {
    }

    @Override
    public View newView(LayoutInflater inflater, T data) {
        return createItemView(inflater, data);
    }

    @Override
    public void bindView(MsgAdapterBase.ViewHolder holder, T data, int position) {
        bindView((ViewHolder) holder, data, position);
    }
}
