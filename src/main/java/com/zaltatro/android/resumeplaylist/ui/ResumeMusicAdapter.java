package com.zaltatro.android.resumeplaylist.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.resumeplaylist.ResumeListChangedEvent;
import com.zaltatro.android.resumeplaylist.entity.ResumeSong;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The songs of a recoverable playlist. On the user's own list each row has a check box, and the
 * songs to recover are selected by file id; each change of the selection posts a
 * ResumeListChangedEvent with the songs now selected.
 */
public class ResumeMusicAdapter extends AbstractKGRecyclerAdapter<ResumeSong> {
    private final DelegateFragment fragment;
    private final int listId;
    private final boolean isMine;
    private final Set<Integer> selectedFileIds = new LinkedHashSet<>();

    public ResumeMusicAdapter(DelegateFragment fragment, int listId, boolean isMine) {
        this.fragment = fragment;
        this.listId = listId;
        this.isMine = isMine;
    }

    public int getListId() {
        return listId;
    }

    public void select(ResumeSong song) {
        if (song != null && selectedFileIds.add(song.getFileId())) {
            postSelection();
        }
    }

    public void unselect(ResumeSong song) {
        if (song != null && selectedFileIds.remove(song.getFileId())) {
            postSelection();
        }
    }

    public boolean isSelected(ResumeSong song) {
        return song != null && selectedFileIds.contains(song.getFileId());
    }

    public int getSelectedCount() {
        return getSelection().size();
    }

    /** The songs now selected, in list order. */
    public List<ResumeSong> getSelection() {
        List<ResumeSong> selection = new ArrayList<>();
        for (ResumeSong song : getDatas()) {
            if (isSelected(song)) {
                selection.add(song);
            }
        }
        return selection;
    }

    public void setAllSelected(boolean selected) {
        selectedFileIds.clear();
        if (selected) {
            for (ResumeSong song : getDatas()) {
                selectedFileIds.add(song.getFileId());
            }
        }
        notifyDataSetChanged();
        postSelection();
    }

    public void setSelectedFileIds(List<Integer> fileIds) {
        selectedFileIds.clear();
        if (fileIds != null) {
            selectedFileIds.addAll(fileIds);
        }
        notifyDataSetChanged();
    }

    private void postSelection() {
        EventBus.getDefault().post(new ResumeListChangedEvent(getSelection()));
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.resume_song_item, parent, false);
        return new SongHolder(view);
    }

    private class SongHolder extends KGRecyclerView.ViewHolder<ResumeSong> {
        private final CheckBox checkBox;
        private final TextView nameView;

        SongHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.qa);
            nameView = (TextView) itemView.findViewById(R.id.resume_song_name);
        }

        @Override
        public void refresh(ResumeSong song, int position) {
            nameView.setText(song.getName());
            checkBox.setVisibility(isMine ? View.VISIBLE : View.GONE);
            checkBox.setChecked(isSelected(song));
        }
    }
}
