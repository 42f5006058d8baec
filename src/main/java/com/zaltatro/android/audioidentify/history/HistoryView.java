/*
 * Callbacks to a history page: showHistory gets both lists on the first load, and updateHistory
 * gets the music list after each removal.
 */
package com.zaltatro.android.audioidentify.history;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MusicWrapper;

import java.util.ArrayList;

public interface HistoryView {

    void showHistory(ArrayList<MusicWrapper> wrapper, ArrayList<KGMusic> music);

    void updateHistory(ArrayList<KGMusic> music);
}
