/*
 * Flow layout that centres each line horizontally by starting it at half the width left over after
 * the line's children and their margins.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.widget.FlowLayout;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

public class CenterFlowLayout extends FlowLayout {

    public CenterFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLineStartOffset(int lineNumber) {
        // Out-of-range lines get no offset, and an empty line falls back to the parent's offset.
        if (lineNumber < 0 || lineNumber >= mAllViews.size()) {
            return 0;
        }
        List<View> linkRowViews = mAllViews.get(lineNumber);
        if (CollectionUtils.isEmpty(linkRowViews)) {
            return super.getLineStartOffset(lineNumber);
        }
        int width = getWidth();
        int childCount = 0;
        for (View view : linkRowViews) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Every child's layout params must be MarginLayoutParams, or this cast fails.
            childCount +=
                    marginLayoutParams.leftMargin + marginLayoutParams.rightMargin
                    + view.getMeasuredWidth();

        }
        // Example: width 1000 with two 300px children and 10px margins on each side gives (1000 -
        // 640) / 2 = 180; a line wider than the layout gets a negative offset.
        return (width - childCount) / 2;
    }

}
