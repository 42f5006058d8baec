package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The letter index bar beside the friend lists (layouts name it by this name): the letter bar of
 * {@link LetterListViewNew}, whose letter colours the friend pages set themselves.
 */
public class LetterListView extends LetterListViewNew {

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
