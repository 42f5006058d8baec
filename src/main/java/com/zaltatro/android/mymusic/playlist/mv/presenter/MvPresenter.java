package com.zaltatro.android.mymusic.playlist.mv.presenter;

import android.view.MenuItem;
import android.view.View;

import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.mymusic.playlist.mv.view.MvPlaylistView;
import com.zaltatro.common.dialog8.ListMoreDialog;

/**
 * The presenter of a playlist's MV list. playlistView is the data index of the row whose more
 * dialog was opened last; a click on a menu item goes to the view's delegate with that index.
 */
public class MvPresenter {
    private final MvPlaylistView view;
    public int playlistView = -1;

    public MvPresenter(MvPlaylistView view) {
        this.view = view;
    }

    /** Opens a row's more dialog and remembers the row's data index. */
    public void showMoreDialog(int position, ListMoreDialog dialog) {
        playlistView = position;
        if (dialog != null) {
            dialog.show();
        }
    }

    public void onMenuItemClick(MenuItem item, View anchor) {
        if (view.getDelegate() != null) {
            view.getDelegate().onMenuItemClick(item, playlistView, anchor);
        }
    }

    /** Rebinds the rows, so their liked, checked and menu states show; the callback isn't kept. */
    public void refresh(AnimationHelper.AnimationCallback callback, boolean animate) {
        view.asAdapter().notifyDataSetChanged();
    }
}
