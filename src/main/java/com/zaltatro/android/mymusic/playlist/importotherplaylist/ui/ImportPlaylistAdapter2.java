/*
 * Shows the playlists being imported, one row each with cover, title, imported song count and a
 * status marker, on top of the AbstractKGRecyclerAdapter data list. updatePlaylistStatus applies a
 * progress report to the entry that matches both list id and start time, and when songs were
 * imported and a mix id is known it stores the report under the key "listId_mixId". updatePic
 * later finds the report by that key, sets the new cover URL on the matching entry, queues that
 * entry to CloudPlaylistPrefs for a background update and refreshes the rows. A cover update whose
 * key updatePlaylistStatus never stored returns null and changes nothing.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.ImportPlaylist;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImportPlaylistAdapter2 extends AbstractKGRecyclerAdapter<ImportPlaylist> {

    private LayoutInflater inflater;

    private Context context;

    /**
     * Keyed by list id and mix id joined with an underscore; the values are the reports passed to
     * updatePlaylistStatus, not the list entries.
     */
    private Map<String, ImportPlaylist> mImportedMap;

    private DelegateFragment fragment;


    public ImportPlaylistAdapter2(DelegateFragment fragment, ArrayList<ImportPlaylist> items) {
        super(items);
        mImportedMap = new HashMap<>();
        context = fragment.getActivity();
        this.fragment = fragment;
        inflater = fragment.getLayoutInflater(null);
    }

    @Override
    public int getItemType(int position) {
        return super.getItemType(position);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.a85, null);
        PlaylistViewHolder viewHolder = new PlaylistViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            ImportPlaylist playlist = getPlaylist(position);
            holder.refresh(playlist, position);
        }
    }

    @Override
    public ImportPlaylist getItem(int position) {
        return getPlaylist(position);
    }

    /**
     * Clamps the position into range: with five entries, -2 becomes 0 and 7 becomes 4.
     */
    public ImportPlaylist getPlaylist(int position) {
        if (position < 0)
            position = 0;
        else if (position >= getDatas().size())
            position = getDatas().size() - 1;
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the playlist's list id, or -1 when getPlaylist yields null.
        return getPlaylist(position) != null ? (long) getPlaylist(position).getListId() : -1;
    }


    /**
     * Copies the import progress onto the matching list entry and remembers the playlist for a later cover update.
     */
    public ImportPlaylist updatePlaylistStatus(ImportPlaylist playlist) {
        ImportPlaylist importPlaylist = null;
        int id = playlist.getListId();
        int importSize = playlist.getImportProgress();
        long timestap = playlist.getStartTime();
        // The report's end time is read as the mix id that keys the cover map.
        long mixId = playlist.getEndTime();
        for (ImportPlaylist im : mDatas) {
            if (DebugLog.isDebug)
                DebugLog.log("zhpu_import", "set status: id: " + id + ",name:" + im.getListName() + ",time \uff1a" + timestap + ", im time : " + im.getStartTime());
            // Both list id and start time must match, so separate imports of the same list are
            // told apart by their start time.
            if (im.getListId() == id && im.getStartTime() == timestap) {
                importPlaylist = im;
                importPlaylist.setImportProgress(importSize);
                // A progress of 0 sets state 4; any other value sets state 1, which bind shows as
                // the check mark.
                importPlaylist.setImportState(importSize == 0 ? 4 : 1);
                break;
            }
        }

        // Example: list id 12, 30 songs imported, mix id 345 stores the report under "12_345";
        // with 0 songs or mix id 0, nothing is stored.
        if (importSize > 0 && mixId > 0) {
            if (importPlaylist != null)
                importPlaylist.setChanged(true);
            String key = id + "_" + mixId;
            mImportedMap.put(key, playlist);
        }

        if (DebugLog.isDebug)
            DebugLog.log("zhpu_import", "pic put: id: " + id + ",mixid \uff1a" + mixId + ", importsize:" + importSize + "\uff0c null \uff1a false");
        // Rows refresh even when no entry matched, in which case null is returned.
        notifyDataSetChanged();
        return importPlaylist;
    }


    public ImportPlaylist updatePic(int id, long mixId, String url) {
        String key = id + "_" + mixId;
        ImportPlaylist save = mImportedMap.get(key);
        // No report stored under this key: returns without updating, persisting or refreshing.
        if (save == null)
            return null;

        // The stored report gets the new URL too.
        save.setIconUrl(url);
        long timestamp = save.getStartTime();
        ImportPlaylist importPlaylist = null;
        for (int i = 0; i < mDatas.size(); i++) {
            ImportPlaylist im = mDatas.get(i);
            if (im.getListId() == id) {
                if (DebugLog.isDebug)
                    DebugLog.log("zhpu_import", "set pic set : id:" + id + ", time1:" + timestamp + ", time2:" + im.getStartTime());

                // The entry is updated only when its start time equals the stored report's start
                // time; otherwise importPlaylist stays null.
                if (im.getStartTime() == timestamp) {
                    if (DebugLog.isDebug)
                        DebugLog.log("zhpu_import", "old\uff1a" + im.getIconUrl() + "\uff0c new\uff1a" + url + ", nums:" + im.getSongCount());
                    importPlaylist = im;
                    importPlaylist.setIconUrl(url);
                    importPlaylist.setChanged(true);
                    mDatas.set(i, importPlaylist);
                }
                // only the first entry with this id is checked
                break;
            }
        }
        // Hands the matched entry, which is null when none matched, to the background update.
        CloudPlaylistPrefs.getInstance().updateImportPlaylistInBackground(importPlaylist);
        notifyDataSetChanged();
        return importPlaylist;
    }


    private class PlaylistViewHolder extends KGRecyclerView.ViewHolder {

        ImageView coverView;

        TextView nameView;

        TextView countView;

        View divider;

        ImageView moreView;

        ImageView checkView;

        TextView statusView;


        @Override
        public void refresh(Object o, int pos) {
            ImportPlaylist playlist = (ImportPlaylist) o;
            bind(playlist, pos);
        }

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

            coverView = (ImageView) itemView.findViewById(R.id.cv_);
            nameView = (TextView) itemView.findViewById(R.id.cv3);
            countView = (TextView) itemView.findViewById(R.id.cv9);
            divider = itemView.findViewById(R.id.guc);
            moreView = (ImageView) itemView.findViewById(R.id.gdg);

            checkView = (ImageView) itemView.findViewById(R.id.gua);
            statusView = (TextView) itemView.findViewById(R.id.gub);
        }

        public void bind(final ImportPlaylist playlist, int pos) {
            PlaylistActions.bindPlaylistTitle(playlist, nameView);
            // The count line is formatted from the import progress, not from the song count.
            countView.setText(fragment.getResources().getString(com.zaltatro.common.R.string.capture_pic_import_songs, playlist.getImportProgress()));
            PlaylistActions.loadPlaylistIcon(fragment.getActivity(), playlist, coverView, moreView);
            if (DebugLog.isDebug)
                DebugLog.log("zhpu_import", "refresh \uff1a" + playlist.getListId() + "\uff0c time: " + playlist.getStartTime() + "\uff0c name\uff1a" + playlist.getListName() + ", iscustom : " + playlist.isPrivate() + ", url: " + playlist.getIconUrl());
            // State 1 shows the check mark; every other state shows the text from
            // getImportStatusText instead.
            if (playlist.getImportState() == 1) {
                statusView.setVisibility(View.GONE);
                checkView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(playlist.getImportStatusText());
                checkView.setVisibility(View.GONE);
            }

            // State 3 dims the name and count to 30% opacity.
            nameView.setAlpha(playlist.getImportState() == 3 ? 0.3f : 1.0f);
            countView.setAlpha(playlist.getImportState() == 3 ? 0.3f : 1.0f);

            // The divider is hidden on every row.
            divider.setVisibility(View.GONE);
        }
    }
}
