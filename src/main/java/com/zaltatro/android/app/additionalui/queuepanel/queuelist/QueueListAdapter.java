package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of a queue played before, one row each ("song - singer"); the row of the song that
 * plays now is marked in the skin's highlight colour.
 */
public class QueueListAdapter extends BaseAdapter {
    private final Context context;
    private final List<KGMusicWrapper> items = new ArrayList<KGMusicWrapper>();
    /** The id of the queue's source, -1 unknown. */
    private int sourceId = -1;
    /** The row that plays now, -1 none; worked out again after reset. */
    private int playingPosition = -1;
    /** Whether the network is up, so that online songs show as playable. */
    private boolean networkUp = true;

    public QueueListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<KGMusicWrapper> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    public List<KGMusicWrapper> getItems() {
        return items;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    /** Looks again for the row that plays now. */
    public void reset() {
        playingPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            if (PlaybackServiceUtil.isPlayingMusic(items.get(i))) {
                playingPosition = i;
                break;
            }
        }
    }

    public void setPlayingState(boolean networkUp) {
        this.networkUp = networkUp;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public void onSkinChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public KGMusicWrapper getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        KGMusicWrapper song = items.get(position);
        row.setText(song.getSongName() + " - " + song.getSingerName());
        row.setTextColor(SkinManager2.getInstance().getColor(position == playingPosition
                ? SkinColorType.COMMON_WIDGET : SkinColorType.PRIMARY_TEXT));
        row.setEnabled(networkUp || !song.isOnline());
        return row;
    }
}
