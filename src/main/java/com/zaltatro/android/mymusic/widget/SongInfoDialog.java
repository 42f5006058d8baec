package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.utils.DisplayUtils;

/** The details of a local song: its name, singer, album, length, size and file. */
public class SongInfoDialog extends BaseFragmentDialog {

    private final LinearLayout list;

    public SongInfoDialog(DelegateFragment fragment, Context context) {
        super(context);
        if (fragment != null && fragment.getActivity() != null) {
            setOwnerActivity(fragment.getActivity());
        }
        setButtonMode(MODE_NONE);
        setTitle("歌曲信息");
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addBodyViews(new View[]{list});
    }

    public void setMusic(LocalMusic music) {
        list.removeAllViews();
        if (music == null) {
            return;
        }
        addRow("歌曲", music.getSongName());
        addRow("歌手", music.getSingerName());
        addRow("专辑", music.getAlbumName());
        long seconds = music.getDuration() / 1000;
        addRow("时长", String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        addRow("大小", Formatter.formatFileSize(getContext(), music.getFileSize()));
        addRow("路径", music.getFilePath());
    }

    private void addRow(String label, String value) {
        TextView row = new TextView(getContext());
        row.setText(label + "：" + (TextUtils.isEmpty(value) ? "" : value));
        row.setTextColor(TEXT_COLOR);
        int padding = DisplayUtils.dip2px(getContext(), 8);
        row.setPadding(0, padding, 0, padding);
        list.addView(row);
    }
}
