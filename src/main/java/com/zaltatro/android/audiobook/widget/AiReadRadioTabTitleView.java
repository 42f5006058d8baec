/*
 * A header view that inflates its own layout, shows a formatted count, and turns radio-button
 * checks into tab numbers for a listener. A check on eo9 sends 1 and a check on eo_ sends 2; any
 * other checked id is ignored.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class AiReadRadioTabTitleView extends LinearLayout {
    private TextView readNumText;
    private RadioGroup tabGroup;
    private Context context;
    TabSelectListener tabClickListener;

    public AiReadRadioTabTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AiReadRadioTabTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        initView();
    }

    private void initView() {
        // Inflates into this view, so the later findViewById calls search its own children.
        LayoutInflater.from(context).inflate(R.layout.ao, this);

        readNumText = (TextView) findViewById(R.id.eo7);
        tabGroup = (RadioGroup) findViewById(R.id.eo8);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    DataCollector.getCheckedChangeCollector().onCheckedChanged(group, checkedId);
                } catch (Throwable e) {
                }
                // Runs after the collector call, whose Throwables are swallowed so that tab
                // handling always happens.
                handleCheck(group, checkedId);
            }

            private void handleCheck(RadioGroup group, int checkedId) {
                // tabClickListener is not null-checked. A check on eo9 or eo_ before setAiTabClick
                // has been called throws NullPointerException.
                if (R.id.eo9 == checkedId) {
                    tabClickListener.onTabSelected(1);
                } else if (R.id.eo_ == checkedId) {
                    tabClickListener.onTabSelected(2);
                }
            }
        });
    }

    public void setAiTabClick(TabSelectListener tabSelectListener) {
        this.tabClickListener = tabSelectListener;
    }

    public void setReadRadioNum(int radioNum) {
        // The count is passed as the format argument of string resource eo.
        readNumText.setText(context.getString(R.string.eo,radioNum));
    }

    public interface TabSelectListener {
        void onTabSelected(int tabSelectedType);
    }
}
