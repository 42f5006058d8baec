/*
 * Card showing an anchor status on the mine page. setTitleType picks an icon, title, subtitle and
 * button text for one of five status codes. Both the button and the whole card report clicks with
 * the view id and the current type. The icon tint and the card background follow the current skin;
 * they are set once at construction and again from updateSkin.
 */
package com.zaltatro.android.app.minelist.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.common.widget.button.KGCommonButton;

public class MineRadioAnchorStatusLayout extends LinearLayout implements View.OnClickListener, SkinAware {

    private View container;
    private KGTransImageView iconView;
    private TextView titleText;
    private TextView subtitleText;
    private KGCommonButton actionButton;
    private int titleType;
    private AnchorStatusClickListener listener;
    private View placeholderView;
    private float fullAlpha = 1.0f;
    private float reducedAlpha = 0.6f;

    public void setItemClickListener(AnchorStatusClickListener itemClickListener){
        this.listener = itemClickListener;
    }

    public MineRadioAnchorStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Types 51, 53 and 54 share one icon and title and differ only in hard-coded button and
     * subtitle strings. Types 55 and 56 take all four values from common resources, and any other
     * type keeps the previous content.
     */
    public void setTitleType(int titleType) {
        this.titleType = titleType;
        applyTitleType();
    }

    /**
     * Exposes the title view so callers can adjust it directly.
     */
    public TextView getTvAnchorTitle() {
        return titleText;
    }

    private void applyTitleType() {
        switch (titleType) {
            case 51:
                iconView.setImageResource(R.drawable.f7r);
                titleText.setText(com.zaltatro.common.R.string.kg_longaudio_mine_anchor_apply_title);
                actionButton.setText("立即申请");
                subtitleText.setText("千元现金奖、千万曝光等你来");
                break;
            case 54:
                iconView.setImageResource(R.drawable.f7r);
                titleText.setText(com.zaltatro.common.R.string.kg_longaudio_mine_anchor_apply_title);
                actionButton.setText("立即查看");
                subtitleText.setText("资料提交成功，等待审核中");
                break;
            case 53:
                iconView.setImageResource(R.drawable.f7r);
                titleText.setText(com.zaltatro.common.R.string.kg_longaudio_mine_anchor_apply_title);
                actionButton.setText("立即查看");
                subtitleText.setText("主播申请不通过，请重新申请");
                break;
            case 56:
                iconView.setImageResource(com.zaltatro.common.R.drawable.lbook_anchor_create_icon_v1);
                titleText.setText(com.zaltatro.common.R.string.kg_longaudio_mine_anchor_title_v1);
                actionButton.setText(com.zaltatro.common.R.string.kg_longaudio_anchor_create_go);
                subtitleText.setText(com.zaltatro.common.R.string.kg_longaudio_mine_anchor_tips_v1);
                break;
            case 55:
                iconView.setImageResource(com.zaltatro.common.R.drawable.lbook_anchor_create_icon_v2);
                titleText.setText(com.zaltatro.common.R.string.kg_longaudio_mine_anchor_title_v2);
                actionButton.setText(com.zaltatro.common.R.string.kg_longaudio_anchor_create_go);
                subtitleText.setText(com.zaltatro.common.R.string.kg_longaudio_mine_anchor_tips_v2);
                break;
        }
    }
    private Context context;
    private void initViews() {
        // The card is added with explicit width -1 (MATCH_PARENT) and height -2 (WRAP_CONTENT).
        // The margins are then written into that same params object, giving 15dp on each side at
        // the next layout.
        container = LayoutInflater.from(getContext()).inflate(R.layout.avj,null,false);
        addView(container);
        container.setLayoutParams(new LayoutParams(-1,-2));
        LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
        layoutParams.leftMargin = layoutParams.rightMargin  = DisplayUtils.dpToPx(15.0f);

        placeholderView = findViewById(R.id.i9_);
        iconView = (KGTransImageView) findViewById(R.id.i9a);
        subtitleText = (TextView) findViewById(R.id.i9c);
        titleText = (TextView) findViewById(R.id.i9b);
        actionButton = (KGCommonButton) findViewById(R.id.i9d);

        // The tint is the primary text color on a light skin and the tab color otherwise, and
        // updateSkin repeats the same choice.
        iconView.setColorFilter(SkinManager2.getInstance().getColor(SkinUtils.isLightSkin()?SkinColorType.PRIMARY_TEXT:SkinColorType.TAB_COLOR));
        // The button and the card both route here, so the listener tells them apart by view id.
        actionButton.setOnClickListener(MineRadioAnchorStatusLayout.this);
        container.setOnClickListener(MineRadioAnchorStatusLayout.this);
        updateBackground();
    }

    /**
     * The listener receives the view id and the type last given to setTitleType, which is 0 if it
     * was never called.
     */
    public void dispatchClick(View v){
        int id = v.getId();
        if(listener != null) {
            listener.onStatusClick(id, titleType);
        }
    }

    /**
     * The int passed is the titleType, not a data object.
     */
    public interface AnchorStatusClickListener {
        void onStatusClick(int id, int type);
    }

    @Override
    public void onClick(View v) {
        // A data-collection failure is ignored, so the click still reaches the listener.
        try {
            DataCollector.getInstance().collect(v);
        }
        catch (Throwable e) {

        }
        dispatchClick(v);
    }

    @Override
    public void updateSkin() {
        // The background is recolored first, then the icon tint is recomputed for the new skin.
        updateBackground();
        if (container != null){
            iconView.setColorFilter(SkinManager2.getInstance().
                    getColor(SkinUtils.isLightSkin()?SkinColorType.PRIMARY_TEXT:SkinColorType.TAB_COLOR));
        }
    }

    /**
     * Only a GradientDrawable background is recolored, and the instanceof test also rules out
     * null. Light and transparent skins get white; others get the BOLD_LINE skin color.
     */
    private void updateBackground(){
        if (container.getBackground() != null
                && container.getBackground() instanceof GradientDrawable) {
            GradientDrawable background = (GradientDrawable) container.getBackground();
            if (SkinUtils.isLightSkin() || SkinUtils.isTransparentSkin()){
                background.setColor(Color.parseColor("#FFFFFF"));
            } else {
                background.setColor(SkinManager2.getInstance().
                        getColor(SkinColorType.BOLD_LINE));
            }
        }
    }
}
