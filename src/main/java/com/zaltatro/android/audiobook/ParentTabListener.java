package com.zaltatro.android.audiobook;

/**
 * A tab page that hears its parent page: which tab the parent switched to, and the data the parent
 * loaded for its tabs.
 */
public interface ParentTabListener {

    void onParentTabChanged(int position);

    void onParentDataChanged(Object data);
}
