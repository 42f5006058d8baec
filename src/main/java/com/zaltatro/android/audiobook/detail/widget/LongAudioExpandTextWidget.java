/*
 * Combines an expandable text view with a see-more button for a long-audio detail page. The child
 * views are looked up after inflation. The text view reports through measureListener whether its
 * text can expand, and that shows or hides the button. Tapping the button shows the full text,
 * hides the button and notifies the ExpandListener. setText only stores the text; it reaches the
 * text view, along with the widget's current width, during layout or through refreshCloseText.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

/**
 * 长音频详情页 展开折叠view
 */
public class LongAudioExpandTextWidget extends RelativeLayout implements View.OnClickListener {
    public LongAudioExpandTextWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongAudioExpandTextWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private LongAudioExpandTextView textView;
    private LongAudioSkinSeeMoreIconText seeMoreView;

    private String closeText;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must exist among the inflated children, because initListeners uses the views
        // right away.
        textView = findViewById(R.id.hur);
        seeMoreView = findViewById(R.id.hus);
        initListeners();
    }

    private void initListeners() {
        seeMoreView.setOnClickListener(this);
        // The button starts hidden until the text view reports that expansion is possible.
        seeMoreView.setVisibility(GONE);

        textView.setMeasureTextListener(measureListener);
    }


    private com.zaltatro.android.audiobook.callback.OnMeasureTextListener measureListener = new com.zaltatro.android.audiobook.callback.OnMeasureTextListener() {
        /**
         * 当前行数判定是否展示
         *
         * @param canExpand 能否展开
         */
        @Override
        public void onMeasureResult(boolean canExpand) {
            // The button is shown only while the measured text can expand.
            if (canExpand) {
                seeMoreView.setVisibility(VISIBLE);
            } else {
                seeMoreView.setVisibility(GONE);
            }
        }
    };

    public interface ExpandListener {
        /**
         * 展开
         */
        void onExpand();

    }

    private ExpandListener expandListener;

    public void onExpandClick(View v) {
        // Only clicks on the see-more button expand the text; any other view passed in is ignored.
        if (seeMoreView == v) {
            collapseView();
            if (expandListener != null) {
                expandListener.onExpand();
            }
        }
    }


    /**
     * Expands the text to all its lines and hides the button, since nothing is left to reveal.
     */
    private void collapseView() {
        textView.expandAll();
        seeMoreView.setVisibility(GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Width and text are passed on every layout pass, so the text view always works with the
        // widget's current width.
        textView.setViewWidth(getWidth());
        textView.setCloseText(closeText);
    }

    public void setMaxLines(int maxLines) {
        textView.setMaxLines(maxLines);
    }

    public void setText(String text) {
        // Only stores the text; it reaches the text view on the next layout or on
        // refreshCloseText.
        closeText = text;
    }

    public void setButtonText(String text) {
        seeMoreView.setText(text);
    }

    public void setOnExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    /**
     * Public entry point that expands the text without notifying expandListener.
     */
    public void collapse() {
        collapseView();
    }

    public void refreshCloseText() {
        textView.setCloseText(closeText);
    }


    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }
        onExpandClick(v);
    }
}
