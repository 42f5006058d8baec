/*
 * Shows a string in a TextView cut to a line limit, adding a colored "more" span when it is cut.
 * Colors come from resource IDs set by the caller, or else from the current skin. setFlowText
 * stores the string and posts the real work to run later. That work first turns the string into
 * emotion spans if a flag is set, then truncates and sets the text. updateSkin reruns setFlowText
 * with the stored string, so skin colors are looked up again.
 */
package com.zaltatro.android.netmusic.discovery.flow.widget.text;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.msgcenter.badge.MessageSpanBuilder;

public class FlowTextView extends TextView implements SkinAware {
    /**
     * Only used inside the posted work, so a change takes effect on the next setFlowText call.
     */
    private int maxLines = 3;
    private int normalTextColor;
    private int moreTextColor;
    /**
     * If both flags are true, this one wins and the KTV flag is ignored.
     */
    private boolean changeEmotion = false;
    private boolean changeKtvEmotion = false;
    /**
     * Latest string given to setFlowText; posted work compares its own string against it to learn
     * whether it is stale.
     */
    private String text;

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    public void setNormalTextColorResID(int resID) {
        // Resolved once here, so a later skin change does not alter a color set this way.
        normalTextColor = getResources().getColor(resID);
    }

    public void setMoreTextColorResID(int resID) {
        moreTextColor = getResources().getColor(resID);
    }

    public void setFlowText(String content) {
        // Empty content is shown as given at once and is stored in text.
        if (StringUtils.isEmpty(content)) {
            text = content;
            setText(content);
            return;
        }

        text = content;

        final String flowText = content;
        // Work runs later on the view's queue, so a newer setFlowText call made before then
        // replaces it.
        post(new Runnable() {

            @Override
            public void run() {
                // Compares references, not contents: an equal but distinct String passed later
                // still makes this run give up.
                if (flowText != text) {
                    return;
                }
                // 0 means no custom color was set; opaque ARGB colors are negative
                int textColor = (normalTextColor != 0) ? normalTextColor
                        : SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
                setTextColor(textColor);
                int moreColor = (moreTextColor != 0) ? moreTextColor
                        : SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
                // A transparent highlight means pressing a span draws no colored background.
                FlowTextView.this.setHighlightColor(0x00000000);
                CharSequence t = flowText;
                if (changeEmotion) {
                    t = MessageSpanBuilder.build(getContext(),
                            FlowTextView.this, flowText, true);
                    // If span building returns null, the plain string is shown instead.
                    if (t == null) {
                        t = flowText;
                    }
                } else if (changeKtvEmotion) {
                    t = MessageSpanBuilder.build(getContext(),
                            FlowTextView.this, flowText);
                    if (t == null) {
                        t = flowText;
                    }
                }
                // cut the text to maxLines; when cut, a "more" span is appended
                FlowZoneUtils.AnimEndCallback r =
                        FlowZoneUtils.truncate(
                                FlowTextView.this,
                                t,
                                maxLines);
                // The line limit is set on the view as well, so it also clips what it draws.
                FlowTextView.this.setMaxLines(maxLines);
                if (!r.truncated) {
                    FlowTextView.this.setText(t);
                } else {
                    setText(r.text);
                    SpannableString ss2 = FlowZoneUtils.buildMoreText(moreColor);
                    append(ss2);
                }
            }

        });
    }

    @Override
    public void updateSkin() {
        // Reapplies the last string, so new skin colors are used where no resource color was set.
        setFlowText(text);
    }

    public void setFlowMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setChangeEmotion(boolean changeEmotion) {
        this.changeEmotion = changeEmotion;
    }

    public void setChangeKtvEmotion(boolean changeKtvEmotion) {
        this.changeKtvEmotion = changeKtvEmotion;
    }
}
