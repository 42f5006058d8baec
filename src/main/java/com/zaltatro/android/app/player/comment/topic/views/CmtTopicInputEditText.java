/*
 * EditText whose text and hint colors follow the skin manager's primary and secondary text colors,
 * and whose input can be capped through a TopicLengthFilter.
 */
package com.zaltatro.android.app.player.comment.topic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zaltatro.android.app.player.comment.topic.highlight.TopicLengthFilter;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class CmtTopicInputEditText extends EditText implements SkinAware {

    public CmtTopicInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CmtTopicInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void updateSkin() {
        // Colors are read from SkinManager2 at each call, so they match the skin active at that
        // moment.
        setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        setHintTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
    }

    private int maxLength = Integer.MAX_VALUE;
    private TopicLengthFilter lengthFilter = null;

    private void initView() {
    }

    /** Caps the input at maxLength (as UserAccountUtils counts it); the listener hears of each cut. */
    public void setLimit(int maxLength, TopicLengthFilter.OnLimitReachedListener listener) {
        this.maxLength = maxLength;
        lengthFilter = new TopicLengthFilter(maxLength, listener);
        // setFilters replaces every filter set before, including any from XML attributes. Calling
        // setLimit again swaps in a new filter with the new cap and listener.
        setFilters(new android.text.InputFilter[]{lengthFilter});
    }
}
