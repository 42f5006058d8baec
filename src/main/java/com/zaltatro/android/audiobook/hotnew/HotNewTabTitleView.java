/*
 * Inflates a header layout with a title text and a radio group of two buttons, and maps the
 * group's check changes to tab index 0 or 1 for a TabSelListener. Each change is passed to the
 * data collector first, with any throwable ignored, and then dispatched. setSelectedTab checks a
 * button, so it notifies the listener through the same route whenever the checked button really
 * changes.
 */
package com.zaltatro.android.audiobook.hotnew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class HotNewTabTitleView extends LinearLayout {

    private Context context;
    private RadioGroup tabGroup;
    private RadioButton firstTab;
    private RadioButton secondTab;
    private TextView titleText;
    /**
     * Package-private and nullable; selections made while it is null are lost.
     */
    TabSelListener tabSelListener;

    public HotNewTabTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotNewTabTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.ak4, this);
        titleText = (TextView) findViewById(R.id.hl7);
        tabGroup = (RadioGroup) findViewById(R.id.hl8);
        firstTab = (RadioButton) findViewById(R.id.hl9);
        secondTab = (RadioButton) findViewById(R.id.hl_);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void dispatchTabSelection(RadioGroup group, int checkedId) {
                // No listener means the event ends here, and nothing replays it later.
                if (tabSelListener == null) {
                    return;
                }
                // Only the two tab button ids map to indices; -1 from clearing the group, or any
                // other id, sends nothing.
                if (R.id.hl9 == checkedId) {
                    tabSelListener.onTabSelected(0);
                } else if (R.id.hl_ == checkedId) {
                    tabSelListener.onTabSelected(1);
                }
            }

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The catch-all keeps collection errors from blocking the listener call that
                // follows.
                try {
                    DataCollector.checkCollector().onCheckedChanged(group, checkedId);
                } catch (Throwable e) {

                }
                dispatchTabSelection(group, checkedId);
            }
        });
    }

    /**
     * Only 0 selects the first tab; every other value, negative values included, checks the
     * second.
     */
    public void setSelectedTab(int tabIndex) {
        if (tabIndex == 0) {
            firstTab.setChecked(true);
        } else {
            secondTab.setChecked(true);
        }
    }

    public void setTabSelListener(TabSelListener l) {
        this.tabSelListener = l;
    }

    public void setTitleTxt(String title) {
        titleText.setText(title);
    }

    public interface TabSelListener {
        void onTabSelected(int index);
    }
}
