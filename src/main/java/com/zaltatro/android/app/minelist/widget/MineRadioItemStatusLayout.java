/*
 * Status block for a radio section of the mine list. setData stores a MineRadioData and applies
 * its type, which chooses between two layouts: a text prompt with an action link and type-specific
 * margins, or an empty-state view with its own button. Clicks on the action text and on both
 * buttons are logged, then passed to one listener together with the view id and the stored data.
 */
package com.zaltatro.android.app.minelist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.minelist.MineRadioData;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class MineRadioItemStatusLayout extends LinearLayout implements View.OnClickListener, SkinAware {

    /**
     * Both buttons share the id lw but are looked up inside different containers, so each field
     * gets its own button.
     */
    private SkinableCornerButton leftButton;
    private SkinableCornerButton rightButton;
    private View contentView;
    private View emptyStateView;
    private View footerView;
    private TextView subtitleText;
    private TextView titleText;
    private View rootView;
    private TextView actionText;
    private int statusType;
    private MineRadioData data;

    public void setItemClickListener(ItemStatusClickListener itemClickListener){
        this.listener = itemClickListener;
    }

    public MineRadioItemStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Only setData sets data. After a bare setTitleType call, the listener receives whatever data
     * was stored before, or null.
     */
    public void setData(final MineRadioData data){
        this.data = data;
        setTitleType(data.type);
    }

    public void setTitleType(int titleType) {
        this.statusType = titleType;
        applyStatus();
    }

    /**
     * Margins per type: 30 uses 20dp top and 11dp bottom, 40 uses 18dp and 12dp, and 70 uses 15dp
     * and 7dp. Type 50 hides the content and shows only the empty-state view, and other types
     * change nothing.
     */
    private void applyStatus() {
        switch (statusType) {
            case 30:
                contentView.setVisibility(View.VISIBLE);
                footerView.setVisibility(GONE);
                // Margins are written straight into the existing params object rather than through
                // setLayoutParams.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                lp.topMargin = DisplayUtils.dpToPx(20.0f);
                lp.bottomMargin = DisplayUtils.dpToPx(11.f);

                emptyStateView.setVisibility(GONE);
                titleText.setVisibility(VISIBLE);
                subtitleText.setVisibility(VISIBLE);
                actionText.setVisibility(VISIBLE);

                titleText.setText("还没有创建电台");
                actionText.setText("立即去创建");
                break;
            case 50:
                contentView.setVisibility(GONE);
                emptyStateView.setVisibility(VISIBLE);
                footerView.setVisibility(GONE);
                break;
            case 40:
                contentView.setVisibility(VISIBLE);
                footerView.setVisibility(GONE);
                // lp was declared in case 30, but the switch block is one scope, so later cases
                // reuse the variable by assigning it.
                lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                lp.topMargin = DisplayUtils.dpToPx(18.0f);
                lp.bottomMargin = DisplayUtils.dpToPx(12.f);

                emptyStateView.setVisibility(GONE);
                titleText.setVisibility(VISIBLE);
                // Type 40 shows only the title, hiding the subtitle and the action link.
                subtitleText.setVisibility(GONE);
                actionText.setVisibility(GONE);

                titleText.setText("还没有订阅的电台");
                break;
            case 70:
                contentView.setVisibility(VISIBLE);

                lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                lp.topMargin = DisplayUtils.dpToPx(15.0f);
                lp.bottomMargin = DisplayUtils.dpToPx(7.f);

                emptyStateView.setVisibility(GONE);
                titleText.setVisibility(VISIBLE);
                subtitleText.setVisibility(VISIBLE);
                actionText.setVisibility(VISIBLE);

                titleText.setText("暂无关注开播噢");
                actionText.setText("随便看看");
                break;
        }
    }

    private ItemStatusClickListener listener;

    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.awy,null,false);
        addView(rootView);

        contentView = findViewById(R.id.icf);
        emptyStateView = findViewById(R.id.icg);
        footerView = findViewById(R.id.hxf);

        titleText = (TextView) contentView.findViewById(R.id.icc);
        subtitleText = (TextView) contentView.findViewById(R.id.icd);
        actionText = (TextView) contentView.findViewById(R.id.ice);

        leftButton = (SkinableCornerButton) emptyStateView.findViewById(R.id.lw);
        rightButton = (SkinableCornerButton) footerView.findViewById(R.id.lw);

        // Because the two buttons share an id, the listener gets the same id from either and
        // cannot tell them apart by id alone.
        actionText.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    public void dispatchClick(View v){
        int id = v.getId();
        if(listener != null) {
            listener.onStatusClick(id, data);
        }
    }

    @Override
    public void onClick(View v) {
        // A data-collection failure is swallowed, so the click is still dispatched.
        try {
            DataCollector.getInstance().collect(v);
        }
        catch (Throwable e) {

        }
        dispatchClick(v);
    }

    @Override
    public void updateSkin() {
    }

    public interface ItemStatusClickListener {
        void onStatusClick(int id, MineRadioData data);
    }
}
