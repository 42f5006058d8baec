/*
 * Supplies the projection, selection text and selection arguments for one media-store query.
 */
package com.zaltatro.android.gallery.data;

public interface SelectionQuery {
    String[] getProjection();
    String[] getSelectionArgs();
    String getSelection();
}
