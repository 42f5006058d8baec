/*
 * Shows a fixed "no lyrics yet" placeholder and disables the view when loaded lyric data has no
 * words; otherwise drawing is left to the framework's fixed-line lyric view. The two setters store
 * a message and a failure flag, then request a redraw.
 */
package com.zaltatro.android.app.remixflutter.view.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zaltatro.android.app.lyrics_video.util.LyricsUtil;

public class RemixLyricView extends com.zaltatro.framework.lyric4.FixLineLyricView {

    private boolean hasFailed;

    public RemixLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemixLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no lyric data loaded the parent draws as usual; only data whose words are empty
        // takes the placeholder branch.
        if (getLyricData() != null && LyricsUtil.isEmpty(getLyricData().getWords())) {
            this.setEnabled(false);
            setNewDefaultMsg("暂无歌词");
            drawDefaultMessage(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    public void setEmptyWordsAndHide(String msg) {
        message = msg;
        this.hasFailed = false;
        invalidate();
    }

    public void setFailWords(String msg) {
        this.message = msg;
        hasFailed = true;
        invalidate();
    }


}
