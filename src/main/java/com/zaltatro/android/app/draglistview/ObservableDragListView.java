package com.zaltatro.android.app.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list that the local song lists whose rows can be reordered build on; its subclasses use it
 * as a plain list (dividers, footers, adapter).
 */
public class ObservableDragListView extends ListView {

    public ObservableDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
