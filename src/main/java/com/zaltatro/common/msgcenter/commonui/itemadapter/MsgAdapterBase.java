package com.zaltatro.common.msgcenter.commonui.itemadapter;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Makes and binds the rows of one kind of chat message in a chat list: the list asks it for a new
 * row's view, then for the row's holder and to show a message in it.
 */
public abstract class MsgAdapterBase<T> {

    /** The views of a row that binding fills. */
    public static class ViewHolder {
        public final View rootView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
        }
    }

    /** A new row's view for the message. */
    public abstract View newView(LayoutInflater inflater, T data);

    /** The holder of a row view that newView made (kept with the view by the subclass if it likes). */
    public abstract ViewHolder createViewHolder(View rootView);

    /** Shows the message at position in the row of holder. */
    public void bindView(ViewHolder holder, T data, int position) {
    }

    public View createView(LayoutInflater inflater, T data) {
        return newView(inflater, data);
    }

    public ViewHolder getHolder(View rootView) {
        return createViewHolder(rootView);
    }

    /** Readies the list's newest message (as by playing it); true when it did. */
    public boolean bindItem(T data) {
        return false;
    }
}
