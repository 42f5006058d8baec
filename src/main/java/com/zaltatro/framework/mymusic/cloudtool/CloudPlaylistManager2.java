package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zaltatro.android.app.dialog.addtoplaylist.AddToPlaylistDialog;
import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.config.AppConfig;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.EditDialog;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.KGPlayListDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cloud source that songs downloaded from a cloud list carry: the rank of the page that the
 * list was opened from, or the music cloud's own source when the page gives none.
 */
public class CloudPlaylistManager2 {
    private static final CloudPlaylistManager2 INSTANCE = new CloudPlaylistManager2();

    public static CloudPlaylistManager2 getInstance() {
        return INSTANCE;
    }

    /** hash names the list's songs for the page; the source itself comes from the rank. */
    public int buildSource(String hash, int rank) {
        return rank > 0 ? rank : AppConfig.SOURCE_MUSIC_CLOUD;
    }

    /** The cloud list id of the stored playlist with the name and type, or 0 while there is none. */
    public int getCloudListId(String name, int type) {
        Playlist playlist = KGPlayListDao.getPlaylistByName(name, type);
        return playlist == null ? 0 : playlist.getCloudListId();
    }

    /**
     * Opens the add-to-playlist dialog over the activity for the songs: the user picks the
     * playlists and the dialog adds them. sourceId is where they come from (0 the player, -1 a
     * page's songs, -2 a batch); model carries their cloud source and source playlist.
     */
    public void addToCloud(Context context, Initiator initiator, List<? extends KGMusic> musics, long sourceId,
            ActionCallback callback, CloudMusicModel model) {
        if (!(context instanceof AbsBaseActivity) || musics == null || musics.isEmpty()) {
            return;
        }
        new AddToPlaylistDialog((AbsBaseActivity) context, initiator, musics, sourceId, callback,
                model == null ? new CloudMusicModel() : model, false).show();
    }

    public void addToCloud(Context context, Initiator initiator, KGMusic[] musics, long sourceId,
            ActionCallback callback, CloudMusicModel model) {
        addToCloud(context, initiator, musics == null ? null : Arrays.asList(musics), sourceId, callback, model);
    }

    /** As above, the songs' source named by the page. */
    public void addToCloud(Context context, Initiator initiator, List<? extends KGMusic> musics, long sourceId,
            ActionCallback callback, String sourceName) {
        CloudMusicModel model = new CloudMusicModel();
        model.setSourceName(sourceName);
        addToCloud(context, initiator, musics, sourceId, callback, model);
    }

    /**
     * Asks for the name of a new playlist of the user's own (list type 0) and makes it with the
     * songs among items (none for an empty playlist): CloudMusicUtil writes it locally and, signed
     * in, to the cloud. successMessage is shown and callback told once it is asked for. model
     * carries the songs' cloud source (a new one when null); listType is handed on with the new
     * list; showToast lets the songs' adding tell the user when it is done. fromImport is set by
     * the import pages and changes nothing here.
     */
    public void createPlaylist(Context context, Initiator initiator, List<?> items,
            String successMessage, ActionCallback callback, CloudMusicModel model,
            boolean showToast, ListTypeCode listType, boolean fromImport) {
        createPlaylist(context, initiator, items, successMessage, callback, model, showToast, listType, (String) null);
    }

    /** As above; sourceName names the page for the statistics (may be null). */
    private void createPlaylist(final Context context, final Initiator initiator, List<?> items,
            final String successMessage, final ActionCallback callback, CloudMusicModel model,
            boolean showToast, ListTypeCode listType, String sourceName) {
        if (context == null) {
            return;
        }
        final List<KGMusic> musics = new ArrayList<KGMusic>();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof KGMusic) {
                    musics.add((KGMusic) item);
                }
            }
        }
        final CloudMusicModel cloudModel = model == null ? new CloudMusicModel() : model;
        cloudModel.setNewPlaylist(true);
        cloudModel.setShowToast(showToast);
        if (listType != null) {
            cloudModel.setListType(listType);
        }
        if (!TextUtils.isEmpty(sourceName)) {
            cloudModel.setSourceName(sourceName);
        }
        final EditDialog dialog = new EditDialog(context, false);
        dialog.setTitle(R.string.kg_my_playlist_create_new_playlist);
        dialog.showSingleInput(context.getString(R.string.kg_my_playlist_create_new_playlist));
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                String name = dialog.getEditText1().getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                Playlist playlist = new Playlist();
                playlist.setListName(name);
                playlist.setListType(0);
                CloudMusicUtil.getInstance().favoriteMusicsWithModel(initiator, musics, playlist, cloudModel, context, null);
                dialog.dismiss();
                if (!TextUtils.isEmpty(successMessage)) {
                    ToastUtils.show(context, successMessage);
                }
                if (callback != null) {
                    callback.onAction();
                }
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();
    }

    /**
     * As above, from a page: fragment is the page that asks (the dialog shows over its activity);
     * entry is the kind of button that asked (1 the page's own new-list button), which changes
     * nothing here; the songs' adding tells the user when it is done.
     */
    public void createPlaylist(Context context, Fragment fragment, Initiator initiator, List<?> items,
            String successMessage, ActionCallback callback, CloudMusicModel model, int entry,
            ListTypeCode listType, String sourceName) {
        if (fragment != null && fragment.getActivity() != null) {
            context = fragment.getActivity();
        }
        createPlaylist(context, initiator, items, successMessage, callback, model, true, listType, sourceName);
    }

    /**
     * Asks for a new name of the playlist kept on this device only (no signed-in user) and
     * renames it there; the playlist screens reload. A name that another list of the same place
     * already has is refused.
     */
    public void renameLocalPlaylist(final Context context, final Playlist playlist) {
        if (context == null || playlist == null) {
            return;
        }
        final EditDialog dialog = new EditDialog(context, false);
        dialog.setTitle(R.string.fav_other_playlist_rename);
        dialog.showSingleInput(playlist.getListName());
        dialog.getEditText1().setText(playlist.getListName());
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                final String name = dialog.getEditText1().getText().toString().trim();
                if (TextUtils.isEmpty(name) || name.equals(playlist.getListName())) {
                    dialog.dismiss();
                    return;
                }
                dialog.dismiss();
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (KGPlayListDao.hasPlaylistWithName(name, playlist.getPosition())) {
                            ToastUtils.show(context, context.getString(R.string.kg_tip_create_new_playlist_failure_Repeat));
                            return;
                        }
                        playlist.setListName(name);
                        new CloudRenamePlaylistThread(playlist).renameLocal();
                        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_playlist"));
                    }
                });
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();
    }

    /** The add-to-playlist dialog for the songs that a page parked before a sign-in (addToCloud); sourceName names the page. */
    public void addToPlaylist(Context context, Initiator initiator, List<? extends KGMusic> musics, long sourceId,
            ActionCallback callback, String sourceName) {
        addToCloud(context, initiator, musics, sourceId, callback, sourceName);
    }
}
