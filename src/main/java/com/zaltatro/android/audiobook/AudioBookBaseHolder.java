/*
 * View holder base for RadioItem rows. It keeps the owning fragment and its activity, gives
 * subclasses an empty onClick to override, and offers a typed findViewById on the row view.
 */
package com.zaltatro.android.audiobook;

import android.app.Activity;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public abstract class AudioBookBaseHolder extends KGRecyclerView.ViewHolder<RadioItem>
        implements View.OnClickListener {

    protected DelegateFragment fragment;
    protected Activity activity;

    public AudioBookBaseHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        // The fragment must be non-null. Its activity is read only once, here, so the holder keeps
        // whatever getActivity returned at that moment.
        this.activity = fragment.getActivity();
    }

    @Override
    public void onClick(View view) {
    }

    public <T extends View> T findViewById(int viewId) {
        if (itemView != null) {
            // This is an unchecked cast: the caller's target type must match the view, or the
            // assignment throws ClassCastException.
            return (T) itemView.findViewById(viewId);
        } else {
            return null;
        }
    }
}
