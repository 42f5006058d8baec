package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.common.entity.SingerInfo;

/**
 * The second line of a song row: the song's singer names. When the row has no names text, the
 * name in the song's singer info is shown.
 */
public class DisplaySingerView extends TextView {

    public DisplaySingerView(Context context) {
        super(context);
    }

    public DisplaySingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplaySingerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSingerInfo(CharSequence names, SingerInfo info) {
        if (TextUtils.isEmpty(names) && info != null && !TextUtils.isEmpty(info.getSingerName())) {
            setText(info.getSingerName());
        } else {
            setText(names);
        }
    }

    public void setSingers(CharSequence names, SingerInfo info) {
        setSingerInfo(names, info);
    }

    public void setSingerText(CharSequence names, SingerInfo info) {
        setSingerInfo(names, info);
    }

    /** singerType tells a singer from a band or a group; the line shows the names either way. */
    public void setSingerText(CharSequence names, int singerType) {
        setText(names);
    }

    /** nameFlag tells whether the names were matched from the file's tags; the line shows them either way. */
    public void setNameText(CharSequence names, int nameFlag) {
        setText(names);
    }
}
