/*
 * Places an in-layout tip view, positioned by margins, inside its parent either just above an
 * anchor view (add time) or just below it (listen whole), centred horizontally on the anchor. The
 * constructor inflates the layout for the chosen type and measures its natural size. showAt sets
 * the text, measures again, converts the anchor position into margins and makes the view visible.
 * Tapping the content records the click and hides the whole view.
 */
package com.zaltatro.android.app.personalfm.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.ViewUtils;

/**
 * 添加时长提示框、听整首提示框
 */
public class MiddlePageCommonTips2 extends RelativeLayout {

    /**
     * Any type other than LISTEN_ADD_TIME gets the second layout, but showAt positions only the
     * two declared types; any other value leaves both margins at zero.
     */
    private int tipType;
    private View contentView;
    private TextView contentText;
    private int contentWidth = 0;
    private int contentHeight = 0;

    /**
     * 添加时长
     */
    public static final int LISTEN_ADD_TIME = 1;

    /**
     * 听整首
     */
    public static final int LISTEN_WHOLE = 2;

    public MiddlePageCommonTips2(Context context, int tipType) {
        super(context);
        this.tipType = tipType;
        if((tipType == LISTEN_ADD_TIME)) {
            contentView = LayoutInflater.from(context).inflate(R.layout.c92, null);
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.c93, null);
        }
        contentText = contentView.findViewById(R.id.fdb);
        // An exception from click collection is swallowed so the tip still hides.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                hide(v);
            }

            public void hide(View v) {
                setVisibility(GONE);
            }
        });
        addView(contentView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Measured with UNSPECIFIED so the size is the content's natural size; showAt measures
        // again because new text changes it.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        contentWidth = contentView.getMeasuredWidth();
        contentHeight = contentView.getMeasuredHeight();
    }

    // 设置文案、宽高
    public void showAt(View anchor, String content, int offsetX, int offsetY) {
        contentText.setText(content);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        contentWidth = contentView.getMeasuredWidth();
        contentHeight = contentView.getMeasuredHeight();

        // Requires this view to be attached to a parent and the anchor to be laid out, since the
        // anchor's width and height are used; first is used as x and second as y.
        Pair<Integer, Integer> anchorLocation = ViewUtils.getLocationPair(anchor, ((View) getParent()));
        int marginLeft = 0;
        int marginTop = 0;
        if (tipType == LISTEN_ADD_TIME) {
            // Example: anchor at y 500 with a content height of 80 and offsetY -10 gives a top
            // margin of 410. Anchor at x 100, 200 wide, with a content width of 120 gives a left
            // margin of 100 + 100 - 60 = 140, which centres the tip.
            marginTop = anchorLocation.second - contentHeight + offsetY;
            marginLeft = anchorLocation.first + anchor.getWidth() / 2 - contentWidth / 2 + offsetX;
        } else if (tipType == LISTEN_WHOLE) {
            marginTop = anchorLocation.second + anchor.getHeight() + offsetY;
            marginLeft = anchorLocation.first + anchor.getWidth() / 2 - contentWidth / 2 + offsetX;
        }
        // The layout params come from addView into this RelativeLayout, so they can be cast to
        // MarginLayoutParams.
        MarginLayoutParams layoutParams = (MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.leftMargin = marginLeft;
        layoutParams.topMargin = marginTop;
        contentView.setLayoutParams(layoutParams);

        setVisibility(VISIBLE);
    }
}
