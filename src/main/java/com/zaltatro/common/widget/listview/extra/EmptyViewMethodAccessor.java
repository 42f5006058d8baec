package com.zaltatro.common.widget.listview.extra;

import android.view.View;

/** A list whose own setEmptyView is overridden, so its base one is reached under another name. */
public interface EmptyViewMethodAccessor {

    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);
}
