/*
 * Wraps a KGMusic list passed in by the caller; getMusics returns that same list object, so
 * changes made through it reach every holder.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.ArrayList;

public class MultiRoomPlaylist {
	
	private ArrayList<KGMusic> musics;

	public MultiRoomPlaylist(ArrayList<KGMusic> musics) {
		this.musics = musics;
	}
	
	public ArrayList<KGMusic> getMusics() {
		return musics;
	}
}
