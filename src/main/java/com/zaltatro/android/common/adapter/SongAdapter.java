/*
 * Adapts a list of KGSong items: it hands out copies of the songs, uses song ids as item ids, and
 * maps each item to its own index. The constructor takes the activity's layout inflater once, so
 * the activity must be non-null.
 */
package com.zaltatro.android.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.flowzone.FlowZoneUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.songlist.DataListAdapter;
import com.zaltatro.common.base.AbsSkinActivity;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;

public abstract class SongAdapter extends DataListAdapter<KGSong>{
	private AbsSkinActivity activity;
	private LayoutInflater inflater;

	/**
	 * Returns each song's copy() in list order; a null or empty list yields the shared
	 * FlowZoneUtils.EMPTY_SONGS rather than a new array.
	 */
	public KGSong[] getSongs() {
		ArrayList<KGSong> songs = getDatas();
		if(songs != null && songs.size() > 0){
			KGSong[] arr = new KGSong[songs.size()];
			for(int i = 0 ; i < songs.size() ; i ++){
				arr[i] = songs.get(i).copy();
			}
			return arr;
		}
		return FlowZoneUtils.EMPTY_SONGS;
	}
	
	public SongAdapter (AbsSkinActivity activity) {
		super();
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
	}
	
	/**
	 * Uses the song id only when CollectionUtils.hasItemAt accepts the position, otherwise the
	 * parent's id.
	 */
	@Override
	public long getItemId(int position) {
		ArrayList<KGSong> songs = getDatas();
		if(CollectionUtils.hasItemAt(songs, position))
			return songs.get(position).getSongId();
		
		return super.getItemId(position);
	}

	/**
	 * @return the inflater
	 */
	public LayoutInflater getInflater() {
		return inflater;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}
    /**
     * Identity mapping: three songs give {0, 1, 2}.
     */
    @Override
	public int[] getItemPositions() {
        int[] arr = new int[getDatas().size()];
        for (int i=0;i< getDatas().size();i++){
            arr[i] = i;
        }
        return arr;
    }
	
	
}
