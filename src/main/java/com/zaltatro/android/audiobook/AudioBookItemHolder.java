/*
 * Same shape as AudioBookBaseHolder but over the raw, untyped ViewHolder: it keeps the fragment
 * and its activity, has an empty onClick for subclasses, and a typed findViewById on the row view.
 */
package com.zaltatro.android.audiobook;

import android.app.Activity;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public abstract class AudioBookItemHolder extends KGRecyclerView.ViewHolder
        implements View.OnClickListener {


    protected DelegateFragment fragment;
    protected Activity activity;

    public AudioBookItemHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        // The fragment must be non-null, and the activity is captured once, at construction.
        this.activity = fragment.getActivity();
    }

    @Override
    public void onClick(View view) {
    }

    public <T extends View> T findViewById(int viewId) {
        if (itemView != null) {
            return (T) itemView.findViewById(viewId);
        } else {
            return null;
        }
    }
}
