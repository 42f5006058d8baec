package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * What can be done with one local song of an edited list: move it to another group, or see its
 * details. A tap on either tells the listener and closes the dialog.
 */
public class SongOptionsDialog extends BaseFragmentDialog {

    /** Told of the picked action. */
    public interface SongOptionsListener {
        void onMoveToClicked();

        void onInfoClicked();
    }

    private SongOptionsListener listener;

    public SongOptionsDialog(Context context) {
        super(context);
        setButtonMode(MODE_NONE);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int rowHeight = DisplayUtils.dip2px(context, 48);
        list.addView(row(context, "移动到", true), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        list.addView(row(context, "歌曲信息", false), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        addBodyViews(new View[]{list});
    }

    private TextView row(Context context, String text, final boolean moveTo) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextColor(TEXT_COLOR);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener == null) {
                    return;
                }
                if (moveTo) {
                    listener.onMoveToClicked();
                } else {
                    listener.onInfoClicked();
                }
            }
        });
        return row;
    }

    /** The song the dialog is for: its name is the title. */
    public void setMusic(LocalMusic music) {
        setTitle(music == null ? "" : music.getDisplayName());
    }

    public void setListener(SongOptionsListener listener) {
        this.listener = listener;
    }
}
