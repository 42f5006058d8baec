/*
 * Holds the list used in edit mode 2. refreshList takes the host's list, removeMusic drops a song
 * and unselects its row, and commitList returns the list through appendMusics. refreshList must
 * run before removeMusic or commitList. getSpans returns spanCache entries, or null for unknown
 * ids.
 */
package com.zaltatro.android.common.uikit.songlist.editmode;

import android.text.SpannableString;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class EditModeSelection {
	private SongListDelegate host;
	private ArrayList<KGMusic> selectedList = new ArrayList<>();
	private ArrayList<KGMusic> musicList;
	private String text = "";
	private final HashMap<Long, List<SpannableString>> spanCache = new HashMap<>();

	EditModeSelection(SongListDelegate host) {
		this.host = host;
	}
	void refreshList() {
		musicList = host.getMusicList();
	}

	void commitList() {
		host.appendMusics(musicList);
	}

	List<SpannableString> getSpans(long id) {
		return spanCache.get(id);
	}



	void removeMusic(KGMusic music, int i) {
		musicList.remove(music);
		selectedList.remove(music);
		host.getAdapter().setItemSelected(i, false);
	}

}
