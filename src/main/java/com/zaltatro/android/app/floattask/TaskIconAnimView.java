/*
 * Plays a looping ten-frame image animation, built and started once the view has been inflated,
 * started again when the view is attached to a window and stopped when it is detached.
 */
package com.zaltatro.android.app.floattask;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.R;

public class TaskIconAnimView extends ImageView {

    private AnimationDrawable animation;

    public TaskIconAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Frames in play order; each shows for 60 ms, so one full loop of ten frames takes 600 ms.
     */
    private int[] frameIds = {R.drawable.kg_float_task_music1,
            R.drawable.kg_float_task_music2,
            R.drawable.kg_float_task_music3,
            R.drawable.kg_float_task_music4,
            R.drawable.kg_float_task_music5,
            R.drawable.kg_float_task_music6,
            R.drawable.kg_float_task_music7,
            R.drawable.kg_float_task_music8,
            R.drawable.kg_float_task_music9,
            R.drawable.kg_float_task_music10};

    /**
     * Replaces any earlier animation object, so the attach and detach callbacks act on the
     * drawable that is currently shown.
     */
    private void startFrameAnimation() {
        //首先创建AnimationDrawable对象
        animation = new AnimationDrawable();
        //添加帧来创建动画
        for (int i = 0; i < frameIds.length; i++) {
            animation.addFrame(getResources().getDrawable(frameIds[i]), 60);
        }
        //是否只播放一次 false无限循环播放
        animation.setOneShot(false);
        setImageDrawable(animation);
        //启动动画
        animation.start();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        startFrameAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Null until inflation has finished, because only onFinishInflate builds the animation.
        if (animation != null) {
            animation.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (animation != null) {
            animation.stop();
        }
    }
}
