package com.zaltatro.android.audiobook.asset.download.local;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.LocalProgramAudio;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;

/**
 * The rows of a downloaded album's programmes: each shows the audio's name and length, marks the
 * one playing, and opens the row menu from its more button.
 */
public class LocalProgramAdapter extends AbstractKGRecyclerAdapter<LocalProgramAudio> {

    private final DelegateFragment fragment;
    private final RecyclerViewDelegate.Callback itemListener;
    private final Menu rowMenu;
    private String sourcePath;
    private int listType;
    /** Whether the list held audios once, so that an empty list means they were all removed here. */
    private boolean hadAudios;

    public LocalProgramAdapter(DelegateFragment fragment, RecyclerViewDelegate.Callback itemListener, Menu rowMenu) {
        this.fragment = fragment;
        this.itemListener = itemListener;
        this.rowMenu = rowMenu;
    }

    @Override
    public void setData(List<LocalProgramAudio> datas) {
        super.setData(datas);
        if (getCount() > 0) {
            hadAudios = true;
        }
    }

    public List<LocalProgramAudio> getProgramAudios() {
        return getDatas();
    }

    public List<LocalProgramAudio> getDataList() {
        return getDatas();
    }

    /** An empty list stays on screen only after its audios were removed from it. */
    public boolean canShowEmpty() {
        return hadAudios;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public int getListType() {
        return listType;
    }

    /** The row of the audio playing now, or -1 when none of the list plays. */
    public int getPlayingPosition() {
        String playing = PlaybackServiceUtil.getCurrentHashvalue();
        if (TextUtils.isEmpty(playing)) {
            return -1;
        }
        for (int i = 0; i < getCount(); i++) {
            if (playing.equalsIgnoreCase(getItem(i).getHashValue())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_program_item, parent, false);
        return new AudioHolder(view);
    }

    private class AudioHolder extends KGRecyclerView.ViewHolder<LocalProgramAudio> {
        private final TextView nameView;
        private final TextView durationView;
        private final View moreView;

        AudioHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.local_program_item_name);
            durationView = (TextView) itemView.findViewById(R.id.local_program_item_duration);
            moreView = itemView.findViewById(R.id.local_program_item_more);
        }

        @Override
        public void refresh(LocalProgramAudio audio, final int position) {
            if (audio == null) {
                return;
            }
            nameView.setText(audio.getDisplayName());
            long seconds = audio.getDuration() / 1000;
            durationView.setText(String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            itemView.setSelected(position == getPlayingPosition());
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRowMenu(v, position);
                }
            });
        }
    }

    private void showRowMenu(final View anchor, final int position) {
        if (rowMenu == null || fragment.getContext() == null) {
            return;
        }
        PopupMenu popup = new PopupMenu(fragment.getContext(), anchor);
        for (int i = 0; i < rowMenu.size(); i++) {
            MenuItem item = rowMenu.getItem(i);
            popup.getMenu().add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (itemListener != null) {
                    itemListener.onMenuItemClick(item, position, anchor);
                }
                return true;
            }
        });
        popup.show();
    }
}
