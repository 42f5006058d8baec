package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add.SongSource;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The sources of the add-songs page: a row a source with its icon, title and song count (getId);
 * the section titles (types 3 and 5) show their title alone.
 */
public class AddSongAdapter extends KGRecyclerView.Adapter {
    private final Context context;
    private List<SongSource> data = new ArrayList<>();

    public AddSongAdapter(Context context) {
        this.context = context;
    }

    /** Does not notify; the caller calls notifyDataSetChanged. */
    public void setData(List<SongSource> data) {
        this.data = data == null ? new ArrayList<SongSource>() : data;
    }

    public SongSource getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        return new SourceViewHolder(LayoutInflater.from(context).inflate(R.layout.personal_fm_add_source_item, parent, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ((SourceViewHolder) holder).bind(getItem(position));
    }

    private class SourceViewHolder extends KGRecyclerView.ViewHolder<SongSource> {
        private final ImageView icon;
        private final TextView title;
        private final TextView count;

        SourceViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.personal_fm_add_source_icon);
            title = (TextView) itemView.findViewById(R.id.personal_fm_add_source_title);
            count = (TextView) itemView.findViewById(R.id.personal_fm_add_source_count);
        }

        void bind(SongSource source) {
            title.setText(source.getTitle());
            boolean section = source.getType() == 3 || source.getType() == 5;
            icon.setVisibility(section ? View.GONE : View.VISIBLE);
            count.setVisibility(section ? View.GONE : View.VISIBLE);
            if (!section) {
                source.loadIcon(context, icon);
                count.setText(source.getId() + "首");
            }
        }
    }
}
