package com.zaltatro.android.audioidentify.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.entity.MusicWrapper;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;

/**
 * The rows of the saved recordings: when each was recorded and, in mode 1, how its recognition
 * ended. The row that plays is shown in the playing colour; a row's menu offers to identify it
 * again or to delete it, and hands the choice to the callback with the row's position.
 */
public class RecordAdapter extends BaseAdapter {

    private final Fragment fragment;
    private final CommentListCallback menuCallback;
    private final ArrayList<MusicWrapper> records = new ArrayList<>();
    private int mode;
    private int playingPosition = -1;
    private int highlightedPosition = -1;

    public RecordAdapter(Fragment fragment, CommentListCallback menuCallback) {
        this.fragment = fragment;
        this.menuCallback = menuCallback;
    }

    /** 1: rows of recordings, each with its recognition result. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setData(ArrayList<MusicWrapper> data) {
        records.clear();
        if (data != null) {
            records.addAll(data);
        }
        playingPosition = -1;
        highlightedPosition = -1;
    }

    /** The record at position, or null outside the rows. */
    public MusicWrapper getRecord(int position) {
        return position >= 0 && position < records.size() ? records.get(position) : null;
    }

    public void removeData(int position) {
        if (position < 0 || position >= records.size()) {
            return;
        }
        records.remove(position);
        if (playingPosition == position) {
            playingPosition = -1;
        } else if (playingPosition > position) {
            playingPosition--;
        }
        highlightedPosition = -1;
    }

    public void clearData() {
        records.clear();
        playingPosition = -1;
        highlightedPosition = -1;
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    public void resetPlayingPosition() {
        playingPosition = -1;
    }

    /** Marks the row at position as highlighted or not; refresh redraws the rows at once. */
    public void updateItem(int position, boolean highlighted, boolean refresh) {
        if (highlighted) {
            highlightedPosition = position;
        } else if (highlightedPosition == position) {
            highlightedPosition = -1;
        }
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_identify_record_item, parent, false);
        }
        TextView timeView = (TextView) view.findViewById(R.id.audio_identify_record_time);
        TextView resultView = (TextView) view.findViewById(R.id.audio_identify_record_result);
        final View menuView = view.findViewById(R.id.audio_identify_record_menu);
        MusicWrapper record = records.get(position);
        timeView.setText(record.getResultName());
        boolean marked = position == playingPosition || position == highlightedPosition;
        timeView.setTextColor(marked ? parent.getResources().getColor(R.color.audio_identify_record_playing) : 0xff333333);
        resultView.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        resultView.setText(resultText(parent, record.getResultType()));
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(menuView, position);
            }
        });
        return view;
    }

    private static String resultText(ViewGroup parent, int resultType) {
        int res = resultType == 1 ? com.zaltatro.common.R.string.audio_identify_unknown_chip
                : resultType == 2 ? com.zaltatro.common.R.string.audio_identify_success_chip
                : com.zaltatro.common.R.string.audio_identify_failure_chip;
        return parent.getContext().getString(res);
    }

    private void showMenu(final View anchor, final int position) {
        if (fragment.getActivity() == null) {
            return;
        }
        PopupMenu popup = new PopupMenu(fragment.getActivity(), anchor);
        popup.getMenu().add(0, com.zaltatro.common.R.id.pop_rightmenu_history_identify, 0,
                R.string.audio_identify_record_menu_identify);
        popup.getMenu().add(0, com.zaltatro.common.R.id.pop_rightmenu_history_delete, 1,
                com.zaltatro.common.R.string.delete);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (menuCallback != null) {
                    menuCallback.onMenuItemClick(item, position, anchor);
                }
                return true;
            }
        });
        popup.show();
    }
}
