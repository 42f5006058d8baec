/*
 * A base type for pendant views, sharing one generic listener that receives click, exposure and
 * close events for an item type.
 */
package com.zaltatro.android.app.pendant;

import android.view.View;

public abstract class PendantViewBase {
    public interface Listener<T> {
        void onItemClick(View view, T item);
        void onExpose(T item);
        void onClose(T item);
    }
}
