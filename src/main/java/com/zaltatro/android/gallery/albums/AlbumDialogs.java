/*
 * Configures an image picker for the given fragment through a builder chain: allowed MIME types, a
 * minimum-size filter, confirm text from resources, grid columns, selection limit, preview and
 * media type.
 */
package com.zaltatro.android.gallery.albums;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.common.R;

public class AlbumDialogs {
    public static void showDialog(DelegateFragment fragment, int columnNum, int limit, int mediaType) {
        // The fragment must already have a context, since the confirm button text is read from its
        // resources.
        ImagePickerBuilder.from(fragment)
                .withMimeTypes(GalleryItem.showIncomeTag())
                .addFilter(MinSizeFilter.create())
                .withConfirmText(fragment.getContext().getString(R.string.kg_dialog_ok))
                .withColumns(columnNum)
                .withLimit(limit)
                .withPreviewEnabled()
                .withMediaType(mediaType);
    }
}
