/*
 * Recycler adapter for playlist rows. setPlaylists rebuilds the data from Playlist entries,
 * keeping only those whose payload is a LocalProgram with a non-negative program id. Each row is a
 * PlaylistViewHolder bound by position.
 */
package com.zaltatro.android.audiobook.asset.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends AbstractKGRecyclerAdapter<Playlist> {
    
    List<Playlist> playlists = new ArrayList<>();
    
    private LayoutInflater layoutInflater;
    private DelegateFragment fragment;
    
    public PlaylistAdapter(Context context,DelegateFragment fragment){
        layoutInflater = LayoutInflater.from(context);
        this.fragment = fragment;
    }
    
    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int type) {
        // The holder gets the fragment so its click handlers can reach the host screen; the row is
        // inflated against parent but not attached, so the list adds it itself.
        PlaylistViewHolder holder = new PlaylistViewHolder(layoutInflater.inflate(R.layout.axm,parent,false),fragment);
        return holder;
    }
    
    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            holder.refresh(getItem(position),position);
        }
    }
    
    public void setPlaylists(List<Playlist> playlists) {
        // The data is cleared before the null or empty check, so null or an empty list leaves the
        // adapter empty.
        this.clearData();

        if(playlists == null || playlists.isEmpty()){
            return;
        }

        for (int i = 0;i < playlists.size(); i++){
            Playlist p = playlists.get(i);
            // Each payload is cast to LocalProgram, and a payload of another type throws here.
            // Null payloads and negative ids are skipped: ids 3, -1 and 0 keep 3 and 0.
            LocalProgram progarm = (LocalProgram)p.getPayload();
            if (progarm == null || progarm.getProgramId() < 0 ) {
                continue;
            }
            this.addData(p);
        }
    }

}
