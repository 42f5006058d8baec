/*
 * A click listener that records the click and then opens an ImageSaver dialog for the owner
 * fragment's playlist. Before the dialog is built, the playlist's songs JSON is turned into global
 * entries. The owner's dialogDismissed flag is shared state: it is set when the dialog opens and
 * cleared only by the dialog's dismiss listener. While it is set, further clicks open nothing.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.musiczone.util.JsonListParser;
import com.zaltatro.android.netmusic.bills.special.superior.dialog.ImageSaver;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;

import java.util.ArrayList;
import java.util.Iterator;

class MyCloudMusicListFragment$51 implements android.view.View.OnClickListener {
    final MyCloudMusicListFragment owner;

    MyCloudMusicListFragment$51(MyCloudMusicListFragment fragment) {
        owner = fragment;
    }

    /**
     * Does nothing when there is no valid user, the owner is in edit mode, the dialogDismissed
     * flag is already set, or the playlist is null.
     */
    public void showSpecialDialog(View view) {
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        if (!owner.getEditModeDelegate().isEditMode() && !owner.dialogDismissed && owner.playlist != null) {
            owner.hideSearchInput();
            // Setting the flag before the dialog is shown means a second tap cannot open another
            // dialog. Only onDismiss below resets it.
            owner.dialogDismissed = true;
            if (owner.playlistType == 0 || owner.playlistType == 1) {
                // Only playlist types 0 and 1 are reported to CloudSyncNotifier, with the fixed
                // code 30.
                CloudSyncNotifier.getInstance().report(owner.playlistType, owner.playlistName, 30);
            }
            if (owner.playlist != null) {
                // For the favourite list, an empty oname is filled from listUserName so the dialog
                // has an owner name to show.
                if (owner.isFavoriteList() && TextUtils.isEmpty(owner.playlist.getOname())) {
                    owner.playlist.setOname(owner.listUserName);
                }
                String songsJson = owner.playlist.getSongsJson();
                if (!TextUtils.isEmpty(songsJson)) {
                    // A null or empty parse result leaves the playlist's existing global entries
                    // untouched. Otherwise they are replaced by one entry per non-empty string, so
                    // ["a", "", "b"] gives two entries, named a and b.
                    ArrayList songStringFromJson = JsonListParser.parseStringList(songsJson);
                    if (!(songStringFromJson == null || songStringFromJson.isEmpty())) {
                        ArrayList arrayList = new ArrayList();
                        Iterator it = songStringFromJson.iterator();
                        while (it.hasNext()) {
                            String str = (String) it.next();
                            if (!TextUtils.isEmpty(str)) {
                                Playlist.GlobalEntry globalEntry = new Playlist.GlobalEntry();
                                globalEntry.setName(str);
                                arrayList.add(globalEntry);
                            }
                        }
                        owner.playlist.setGlobalEntries(arrayList);
                    }
                }
                // The dialog is kept on owner.loadingDialog, so the fragment keeps a reference to
                // the instance currently shown.
                owner.loadingDialog = new ImageSaver(owner.getHostActivity(), owner.playlist, true, owner.mCoverBitmap, owner.bitmapSecond, owner.sourceType, false, owner.drawableLoaded);
                owner.loadingDialog.setExtras(owner.hasPostFailed, owner.denyReason, owner.entranceSource);
                owner.loadingDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        owner.dialogDismissed = false;
                    }
                });
                owner.loadingDialog.show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Any failure in click tracking is swallowed, so the dialog still opens.
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable th) {
        }
        showSpecialDialog(view);
    }
}
