/*
 * A two-option picker for the lyric animation, scale or highlight, where the chosen option gets a
 * highlight background. setLyricType shows a given state without notifying anyone. A click is sent
 * to DataCollector, then updates the backgrounds and reports the chosen string to
 * TypeSelectListener.
 */
package com.zaltatro.android.app.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * 播放器 歌词特效操作view
 */
public class LyricAnimationTypeView extends LinearLayout implements View.OnClickListener {

    public interface TypeSelectListener {
        void onTypeSelected(String selectedType);
    }


    private TextView highlightView, scaleView;
    private TypeSelectListener typeListener;


    public LyricAnimationTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricAnimationTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //加载布局
        LayoutInflater.from(getContext()).inflate(R.layout.bv4, this, true);
        //初始化控件
        scaleView = findViewById(R.id.knk);
        highlightView = findViewById(R.id.knj);
        scaleView.setOnClickListener(this);
        highlightView.setOnClickListener(this);

    }

    /**
     * 默认呈现的状态
     */
    public void setLyricType(String type) {
        // type must not be null. Any string other than the two known ones clears both backgrounds.
        if (type.equals("scale")) {
            scaleView.setBackgroundResource(R.drawable.afv);
            highlightView.setBackground(null);
        } else if (type.equals("highlight")) {
            highlightView.setBackgroundResource(R.drawable.afv);
            scaleView.setBackground(null);
        } else {
            scaleView.setBackground(null);
            highlightView.setBackground(null);
        }

    }

    /**
     * 选择歌词动画类型
     */
    public void handleTypeClick(View view) {
        // Scale is refused while playback goes through a DLNA or PC player. A toast is shown, and
        // both the backgrounds and the listener are left untouched.
        if (view.getId() == R.id.knk) {
            if (PlaybackServiceUtil.isUsingDLNAPlayer() || PlaybackServiceUtil.isUsingPcPlayer()) {
                ToastUtils.showToast(getContext(), "DLNA,PC互联模式下不支持歌词放大");
            } else {
                scaleView.setBackgroundResource(R.drawable.afv);
                highlightView.setBackground(null);
                if (typeListener != null) {
                    // Reports the same strings that setLyricType accepts, so the listener can
                    // store the value and pass it back later.
                    typeListener.onTypeSelected("scale");
                }
            }

        } else if (view.getId() == R.id.knj) {
            highlightView.setBackgroundResource(R.drawable.afv);
            scaleView.setBackground(null);
            if (typeListener != null) {
                typeListener.onTypeSelected("highlight");
            }
        }
    }

    /**
     * 这里在外层添加点击监听
     */

    public void setTypeSelectListener(TypeSelectListener typeListener) {
        // A null listener is allowed, and clicks still update the backgrounds.
        this.typeListener = typeListener;
    }

    @Override
    public void onClick(View v) {
        // Any tracking failure is swallowed so the selection still runs.
        try{
            DataCollector.getInstance().trackClick(v);
        }catch (Throwable e){}
        handleTypeClick(v);
    }
}
