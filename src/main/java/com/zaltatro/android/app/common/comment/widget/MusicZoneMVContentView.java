package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.android.musiccircle.bean.DynamicEntity;

/**
 * The video (MV) part of a music-circle row: the frame the row's player is put in. It keeps the
 * dynamic it shows, so the player's statistics can tell which dynamic was played.
 */
public class MusicZoneMVContentView extends FrameLayout {

    private DynamicEntity dynamicEntity;

    public MusicZoneMVContentView(Context context) {
        super(context);
    }

    public MusicZoneMVContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicZoneMVContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The dynamic whose video this frame shows; the row sets it when it binds. */
    public void setDynamicEntity(DynamicEntity entity) {
        this.dynamicEntity = entity;
    }

    public DynamicEntity getDynamicEntity() {
        return dynamicEntity;
    }
}
