package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.eq.fragment.multiroom.SongListAdapter;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.framework.musicfees.MusicFeeUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The bar under the pages that pick songs for a listening party: it keeps the songs picked so
 * far, shows how many, and on "done" posts them (SelectedEvent) for the party's queue; the picking
 * pages close on the same event. A song that must be paid for is not taken.
 */
public class MultiRoomSelectedMusicBar extends LinearLayout {

    /** Hears the adding of a song: its start, and its result (failing with a message). */
    public interface OnSelectCallback {
        void onStart();

        void onResult(int opType, boolean isSuccess, String remark);
    }

    /** The songs picked, posted when the picking is done. */
    public static class SelectedEvent {
        public final ArrayList<KGMusic> musics;

        public SelectedEvent(ArrayList<KGMusic> musics) {
            this.musics = musics;
        }
    }

    private final ArrayList<KGMusic> musics = new ArrayList<>();
    private final TextView countView;
    private final TextView doneView;

    public MultiRoomSelectedMusicBar(Context context) {
        this(context, null);
    }

    public MultiRoomSelectedMusicBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        countView = new TextView(context);
        countView.setTextColor(0xFFFFFFFF);
        addView(countView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        doneView = new TextView(context);
        doneView.setTextColor(0xFFFFFFFF);
        doneView.setText(R.string.player_multiroom_done);
        doneView.setPadding(padding, padding / 2, padding, padding / 2);
        addView(doneView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        doneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SelectedEvent(new ArrayList<>(musics)));
            }
        });
        refresh();
    }

    /** Starts from these songs as picked. */
    public void setSelectedMusic(List<KGMusic> selected) {
        musics.clear();
        if (selected != null) {
            musics.addAll(selected);
        }
        refresh();
    }

    public ArrayList<KGMusic> getMusicsList() {
        return musics;
    }

    /** Picks the song of the row; one that must be paid for fails with a message. */
    public void addMusic(SongListAdapter.SongItem2 item, int position, OnSelectCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        KGMusic music = item.getMusic();
        if (music == null || MusicFeeUtils.isFeeSong(music.getPrivilege())) {
            if (callback != null) {
                callback.onResult(0, false, getResources().getString(R.string.player_multiroom_fee_song));
            }
            return;
        }
        if (indexOf(music) < 0) {
            musics.add(music);
        }
        item.setSelected(true);
        refresh();
        if (callback != null) {
            callback.onResult(0, true, null);
        }
    }

    public void removeMusic(KGMusic music) {
        int index = indexOf(music);
        if (index >= 0) {
            musics.remove(index);
            refresh();
        }
    }

    private int indexOf(KGMusic music) {
        for (int i = 0; i < musics.size(); i++) {
            KGMusic picked = musics.get(i);
            if (picked == music || (music != null && picked.getAudioId() != 0 && picked.getAudioId() == music.getAudioId())) {
                return i;
            }
        }
        return -1;
    }

    private void refresh() {
        countView.setText(getResources().getString(R.string.player_multiroom_selected, musics.size()));
        doneView.setEnabled(!musics.isEmpty());
    }
}
