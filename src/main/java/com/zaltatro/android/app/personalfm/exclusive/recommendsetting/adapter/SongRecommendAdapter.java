/*
 * Shows recommended songs, each with its name, singer and an icon picked by the item's status: esg
 * for 1024, esh for 1025, esi for 1026. A single SongClickListener serves every row. getView tags
 * the icon, action and container views with the row position so the listener can find the item.
 * songMap comes from the caller and is changed by AddSongAction and RemoveSongAction, so the
 * caller sees those changes.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGAdapter;

import java.util.HashMap;

/**
 * 推荐的歌曲列表适配器
 *
 */
public class SongRecommendAdapter extends AbstractKGAdapter<ItemContracts.SongRecommendItem> {
    

    /**
     * Package-visible so the toast runnables can reach it through the click listener.
     */
    Context context;
    private View.OnClickListener clickListener;
    private LayoutInflater inflater;
    /**
     * AddSongAction puts entries under the store record's key; RemoveSongAction removes them by
     * song hash.
     */
    HashMap<String, ItemContracts.SongRecommendItem> songMap;
    public SongRecommendAdapter(Context context,HashMap<String, ItemContracts.SongRecommendItem> songMap) {
        super();
        this.songMap= songMap;
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Built once and shared by all rows, since it finds the item from each view's position
        // tag.
        clickListener=new SongClickListener(this);
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        SongViewHolder holder = null;
        // Reuses a recycled row only if its tag is a SongViewHolder; otherwise a new row is
        // inflated.
        if (null != view && view.getTag() instanceof SongViewHolder) {
            holder = (SongViewHolder) view.getTag();
        }
        if (null == holder) {
            view = inflater.inflate(R.layout.b0e, container, false);
            holder = new SongViewHolder(view);
        }

        ItemContracts.SongRecommendItem item = getItem(position);
        KGSong song = item.getSong();
        // Both fields are cleared first, so a recycled row doesn't keep old text when the song is
        // null or a name is empty.
        holder.nameView.setText("");
        holder.subtitleView.setText("");
        if (song != null) {
            if (!TextUtils.isEmpty(song.getSongName())) {
                holder.nameView.setText(song.getSongName());
            }
            if (!TextUtils.isEmpty(song.getSingerName())) {
                holder.subtitleView.setText(song.getSingerName());
            }
        }
        // SongClickListener casts these tags to Integer, so they must be the row's position.
        holder.iconView.setTag(position);
        holder.iconView.setOnClickListener(clickListener);

        holder.actionView.setTag(position);
        holder.actionView.setOnClickListener(clickListener);
        holder.container.setOnClickListener(clickListener);
        holder.container.setTag(position);
        // In the three listed cases the icon is shown and the action text hidden. Any other status
        // leaves visibility and image as the layout or recycled row had them.
        switch (item.getStatus()) {

            case 1024:
                holder.iconView.setVisibility(View.VISIBLE);
                holder.actionView.setVisibility(View.GONE);
                holder.iconView.setImageResource(R.drawable.esg);
                break;

            case 1025:
                holder.iconView.setVisibility(View.VISIBLE);
                holder.actionView.setVisibility(View.GONE);
                holder.iconView.setImageResource(R.drawable.esh);
                break;

            case 1026:
                holder.iconView.setVisibility(View.VISIBLE);
                holder.actionView.setVisibility(View.GONE);
                holder.iconView.setImageResource(R.drawable.esi);
                break;

            default:
                break;
        }
        return view;
    }

    
    private class SongViewHolder {

        TextView nameView;
        TextView subtitleView;
        TextView actionView;
        View container;
        ImageView iconView;

        public SongViewHolder(View view) {
            // iq0, ftg and add are the three ids SongClickListener responds to, so the whole row,
            // the action text and the icon all act as the same button.
            this.container=view.findViewById(R.id.iq0);
            nameView = (TextView) view.findViewById(R.id.dn3);
            subtitleView = (TextView) view.findViewById(R.id.djh);
            actionView = (TextView) view.findViewById(R.id.ftg);
            iconView=(ImageView) view.findViewById(com.zaltatro.common.R.id.add);
            // getView reads this tag to decide whether a recycled row can be reused.
            view.setTag(this);
        }
    }


}
