/*
 * Shared base for the navigation card holders: it keeps the owning fragment for context and
 * navigation and offers view lookup. Its bind does nothing until a subclass overrides it.
 */
package com.zaltatro.android.app.navigation.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class BaseHolder extends KGRecyclerView.ViewHolder<NavigationItem> {


    /**
     * Inflates with attachToRoot false, so the parent supplies layout params while the recycler
     * list adds the view itself.
     */
    public static View inflate2(int layout, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    private DelegateFragment fragment;

    public BaseHolder(DelegateFragment fragment, View itemView) {
        super(itemView);

        this.fragment = fragment;
    }

    protected <E extends View> E findView(int id) {
        // Unchecked cast to whatever type the caller assigns to; a mismatched type fails with
        // ClassCastException at the caller's assignment.
        return (E) getItemView().findViewById(id);
    }

    protected View getItemView() {
        return itemView;
    }

    protected Context getContext() {
        return fragment.getContext();
    }

    public DelegateFragment getFragment() {
        return fragment;
    }

    /**
     * Left empty on purpose so holders with static content, such as the placeholder, need no
     * override.
     */
    public void bind(NavigationItem item) {

    }
}
