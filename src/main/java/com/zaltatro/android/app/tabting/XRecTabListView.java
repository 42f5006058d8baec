package com.zaltatro.android.app.tabting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

/**
 * The list of a recommend tab that shows a header above its items (the new-song tab's
 * entries): the header is added once and can be taken away again, headerRemoved telling which.
 */
public class XRecTabListView extends TabListView {

    /** Whether the tab's header is off the list (true before it is first added). */
    public boolean headerRemoved = true;

    private View header;

    public XRecTabListView(Context context) {
        super(context);
    }

    public XRecTabListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecTabListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The same as setScrollableLayout. */
    public void bindScrollLayout(KtvScrollableLayout scrollableLayout) {
        setScrollableLayout(scrollableLayout);
    }

    /** Puts the tab's header above the items; a header already there is replaced. */
    public void addHeader(View view) {
        if (view == null) {
            return;
        }
        if (header != null) {
            removeHeaderView(header);
        }
        addHeaderView(view, null, false);
        header = view;
        headerRemoved = false;
    }

    /** Takes the header off the list. */
    public void removeHeader(View view) {
        if (view != null) {
            removeHeaderView(view);
        }
        if (view == header) {
            header = null;
        }
        headerRemoved = true;
    }

    /** Scrolls back to the header, so that it shows before the list reloads under it. */
    public void resetHeader() {
        setSelection(0);
    }
}
