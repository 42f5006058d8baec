/*
 * Holds a current song list, a backup song list and a map from string keys to integer indexes,
 * each stored by reference exactly as passed in.
 */
package com.zaltatro.android.common.entity;

import java.util.ArrayList;
import java.util.HashMap;

public class SongListHolder {

	private ArrayList<KGSong> songs;
	private ArrayList<KGSong> backupSongs;
	/**
	 * The map is kept as given; nothing in this class keeps it in step with songs when the list
	 * changes.
	 */
	private HashMap<String, Integer> indexMap;

	public void setIndexMap(HashMap<String, Integer> indexMap) {
		this.indexMap = indexMap;
	}

	public ArrayList<KGSong> getSongs() {
		return songs;
	}

	public void setSongs(ArrayList<KGSong> songs) {
		this.songs = songs;
	}

	public void setBackupSongs(ArrayList<KGSong> backupSongs) {
		this.backupSongs = backupSongs;
	}

}
