package com.zaltatro.android.netmusic.bills.classfication.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.widget.KGPullListView;

/**
 * The song list of an album's page. A tap on a song that isn't out yet (publish state 3, its
 * pre-release) goes to the pre-publish listener instead of playing it.
 */
public class AlbumDetailListView extends KGPullListView {

    /** Hears the taps on songs that aren't out yet. */
    public interface PrePublishListener {
        void onPaidItemClick();
    }

    private PrePublishListener prePublishListener;

    public AlbumDetailListView(Context context) {
        super(context);
    }

    public AlbumDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumDetailListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPrePublishListener(PrePublishListener listener) {
        prePublishListener = listener;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        Object item = getItemAtPosition(position);
        if (prePublishListener != null && item instanceof KGSong && ((KGSong) item).getPublishState() == 3) {
            prePublishListener.onPaidItemClick();
            return true;
        }
        return super.performItemClick(view, position, id);
    }
}
