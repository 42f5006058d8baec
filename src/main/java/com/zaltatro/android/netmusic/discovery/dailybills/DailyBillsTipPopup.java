/*
 * Tip bubble shown as a PopupWindow with an arrow that points at an anchor view. The constructor
 * inflates the layout, picks one of two arrow views based on the flag, and makes a tap anywhere on
 * the content dismiss the popup after the click is tracked. Each show method moves the chosen
 * arrow through its LinearLayout.LayoutParams and then drops the popup relative to the anchor.
 * Positions depend on the anchor's measured size, so the anchor must already be laid out.
 */
package com.zaltatro.android.netmusic.discovery.dailybills;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Locale;

public class DailyBillsTipPopup extends PopupWindow {
    private View arrowView;
    private View containerView;
    private TextView tipTextView;

    public DailyBillsTipPopup(Context context, boolean disableShowHistory) {
        super(context);
        View ll = LayoutInflater.from(context).inflate(R.layout.c8z, null);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking is wrapped in try so that any failure there cannot stop the popup from
                // dismissing.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable th) {
                }
                dismissOnClick(v);
            }

            public void dismissOnClick(View view) {
                DailyBillsTipPopup.this.dismiss();
            }
        });
        // The flag decides which arrow view is used, and only that one is made visible and moved
        // later.
        if (disableShowHistory) {
            this.arrowView = ll.findViewById(R.id.jdz);
        } else {
            this.arrowView = ll.findViewById(R.id.je0);
        }
        this.containerView = ll.findViewById(R.id.llz);
        this.tipTextView = (TextView) ll.findViewById(R.id.fdb);
        this.arrowView.setVisibility(View.VISIBLE);
        setContentView(ll);
        // A transparent background together with setOutsideTouchable lets a touch outside the
        // popup close it.
        setBackgroundDrawable(new ColorDrawable(0));
        // -2 is WRAP_CONTENT, so the popup sizes itself to its content.
        setWidth(-2);
        setHeight(-2);
        setOutsideTouchable(true);
    }

    public void showAbove(View anchor) {
        // With an anchor 100px tall at density 2: 100 - 30 + 70 = 140, so the popup's top sits
        // 140px above the anchor's bottom, which is 40px above its top.
        int height = (anchor.getMeasuredHeight() - DisplayUtils.dip2px(15.0f)) + DisplayUtils.dip2px(35.0f);
        int parentwidth = anchor.getMeasuredWidth();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.arrowView.getLayoutParams();
        // With a 200px-wide anchor at density 2 the left margin is (200 - 24) / 2 = 88px.
        int margin = (parentwidth - DisplayUtils.dip2px(12.0f)) / 2;
        params.leftMargin = margin;
        this.arrowView.setLayoutParams(params);
        setAnimationStyle(R.style.d4);
        showAsDropDown(anchor, 0, -height);
        update();
    }

    public void showBelow(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int metricsWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        int parentwidth = anchor.getMeasuredWidth();
        // Distance from the anchor's horizontal centre to the right edge of the screen; for
        // example 1080 - 900 - 100/2 = 130px, and at density 2 the arrow's right margin is 130 -
        // 40 = 90px.
        int margin = (metricsWidth - location[0]) - (parentwidth / 2);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.arrowView.getLayoutParams();
        params.rightMargin = margin - DisplayUtils.dip2px(20.0f);
        this.arrowView.setLayoutParams(params);
        this.containerView.setPadding(0, 0, DisplayUtils.dip2px(14.0f), 0);
        setAnimationStyle(R.style.d5);
        // Shifted up by 5dp so the bubble slightly overlaps the anchor.
        showAsDropDown(anchor, 0, -DisplayUtils.dip2px(5.0f));
        update();
    }

    public void showSongTip(View anchor, String songtip) {
        // songtip is inserted into a fixed Chinese template.
        this.tipTextView.setText(String.format(Locale.CHINA, "畅听%s全部歌曲", songtip));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int metricsWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        int parentwidth = anchor.getMeasuredWidth();
        int margin = (metricsWidth - location[0]) - (parentwidth / 2);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.arrowView.getLayoutParams();
        params.rightMargin = margin - DisplayUtils.dip2px(20.0f);
        this.arrowView.setLayoutParams(params);
        this.containerView.setPadding(0, 0, DisplayUtils.dip2px(14.0f), 0);
        setAnimationStyle(R.style.d5);
        // Unlike showBelow, this places the bubble 2.5dp below the anchor instead of overlapping
        // it.
        showAsDropDown(anchor, 0, DisplayUtils.dip2px(2.5f));
        update();
    }
}
