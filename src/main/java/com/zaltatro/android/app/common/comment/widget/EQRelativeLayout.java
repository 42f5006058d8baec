/*
 * A RelativeLayout that shows a translucent white background while it is touched, either directly
 * or through its CommentExpandableTextView child, and clears it on release or cancel. The child's
 * listener is attached in onFinishInflate, when the inflated children exist.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.remix.R;

public class EQRelativeLayout extends RelativeLayout {

    public EQRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EQRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 设置文本区域的触摸监听，使整个布局的按压状态与文本一致
        setupTextTouchListener();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The background changes regardless of what super returns, and any other action leaves it
        // as it is.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setBackgroundColor(0x20FFFFFF);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(0x00000000);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置文本区域的触摸监听
     */
    private void setupTextTouchListener() {
        // 查找文本区域
        View textLayout = findViewById(R.id.e0f);
        // With no such child, or a child of another type, no listener is set, and only touches
        // delivered to this layout itself change the background.
        if (textLayout != null && textLayout instanceof CommentExpandableTextView) {
            CommentExpandableTextView expandableTextView = (CommentExpandableTextView) textLayout;
            // 设置文本区域的触摸监听器
            expandableTextView.setOnTextTouchListener(new CommentExpandableTextView.TextTouchListener() {
                @Override
                public void onPress() {
                    // 文本被按下时，设置整个布局为按压效果
                    setBackgroundColor(0x20FFFFFF);
                }

                @Override
                public void onRelease() {
                    // 文本松开时，恢复整个布局状态
                    setBackgroundColor(0x00000000);
                }

                @Override
                public void onCancel() {
                    // 触摸取消时，恢复整个布局状态
                    setBackgroundColor(0x00000000);
                }
            });
        }
    }

}
