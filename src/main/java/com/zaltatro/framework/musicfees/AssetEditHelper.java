package com.zaltatro.framework.musicfees;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;

/**
 * The edit button of the purchased-music page's title bar, offered on the album tab. The album
 * tab's list (AlbumStoreMyFragment) has no edit mode in this program, so editing is not offered;
 * a tap, were the button shown, puts the page's list into its edit mode.
 */
public final class AssetEditHelper {

    private AssetEditHelper() {
    }

    public static boolean isEditSupported() {
        return false;
    }

    /** The title bar's edit button hands its taps to the listener. */
    public static void bindEditButton(DelegateFragment fragment, final TitleDelegate.TitleBackClickListener listener) {
        TitleDelegate titleDelegate = fragment.getTitleDelegate();
        TextView editView = titleDelegate == null ? null : titleDelegate.getEditTextView();
        if (editView != null && listener != null) {
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTitleBackClick(v);
                }
            });
        }
    }

    public static void startEdit(DelegateFragment fragment) {
        fragment.turnToEditMode();
    }
}
