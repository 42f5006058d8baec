package com.zaltatro.android.app.player.domain.queue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The player page's play queue: the songs of the queue by name; a tap plays that song and closes
 * the list. One is kept while it is up, and dropped when it is dismissed.
 */
public class PlayQueueDialog extends Dialog {
    private static PlayQueueDialog instance;

    private final ListView listView;
    private boolean autoScroll;

    public static synchronized PlayQueueDialog getInstance(Context context) {
        if (instance == null) {
            instance = new PlayQueueDialog(context);
        }
        return instance;
    }

    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    private PlayQueueDialog(Context context) {
        super(context);
        listView = new ListView(context);
        setContentView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlaybackServiceUtil.playByPosition(position);
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                synchronized (PlayQueueDialog.class) {
                    if (instance == PlayQueueDialog.this) {
                        instance = null;
                    }
                }
            }
        });
    }

    /** Whether the list opens scrolled to the song that plays. */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    @Override
    public void show() {
        KGMusicWrapper[] queue = PlaybackServiceUtil.getQueue();
        List<String> names = new ArrayList<>();
        if (queue != null) {
            for (KGMusicWrapper wrapper : queue) {
                names.add(wrapper == null ? "" : wrapper.getDisplayName());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        if (autoScroll && !names.isEmpty()) {
            listView.setSelection(Math.max(0, Math.min(names.size() - 1, PlaybackServiceUtil.getCurrentIndex(true))));
        }
        super.show();
    }
}
