package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.android.app.eq.entity.SoundItem;
import com.zaltatro.android.app.eq.entity.SoundScene;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene of the virtual-surround page: its sounds as a row of circles, filled while a sound
 * plays; a tap on one asks the callback to switch it.
 */
public abstract class AbsVirSurroundSceneView extends View {
    private static final int COLOR_ON = 0xff2ec4b6;
    private static final int COLOR_OFF = 0xff666666;

    public interface Callback {
        boolean toggleScene(String soundId, boolean activated);
    }

    private final List<SoundItem> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Callback callback;
    private boolean effectOn;

    public AbsVirSurroundSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract String getSceneId();

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void applyScene(boolean enabled, SoundScene scene, boolean showDialog) {
        effectOn = enabled;
        items.clear();
        items.addAll(scene.getSounds());
        invalidate();
    }

    public void release() {
        callback = null;
        items.clear();
    }

    private float slotWidth() {
        return items.isEmpty() ? 0 : (float) getWidth() / items.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = slotWidth();
        float r = Math.min(w, getHeight()) / 3f;
        for (int i = 0; i < items.size(); i++) {
            paint.setColor(effectOn && items.get(i).selected ? COLOR_ON : COLOR_OFF);
            paint.setStyle(items.get(i).selected ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(w * i + w / 2, getHeight() / 2f, r, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            int index = (int) (event.getX() / Math.max(1f, slotWidth()));
            if (callback != null && index >= 0 && index < items.size()) {
                SoundItem item = items.get(index);
                callback.toggleScene(item.path, item.selected);
                invalidate();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
