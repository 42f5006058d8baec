/*
 * Draws one section header in the radio list: a title, an optional subtitle, a rotating arrow and
 * two toggle buttons, all filled from one MineRadioData. setData stores the entity, shows the
 * toggle that fits its type, then binds the text and arrow and adjusts the item container's
 * margins. setExpand turns the arrow to 0° when expanded and to -90° when collapsed, animating
 * only when the state changes. A click on either toggle is tracked and then passed to the
 * registered listener together with the bound entity.
 */
package com.zaltatro.android.app.minelist.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.minelist.MineRadioData;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.interpolator.EaseInterpolator;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;

public class MineRadioListTitleLayout extends LinearLayout implements View.OnClickListener, SkinAware {

    private View rootView;
    private View itemContainer;
    private TextView titleText;
    private ImageView arrowImage;
    private TextView subtitleText;
    private SongItemToggleBtn primaryToggleBtn;
    private SongItemToggleBtn secondaryToggleBtn;
    private OnItemClickListener itemClickListener;
    /**
     * Written only by setData, but read by updateButtonVisibility, updateMargins and click
     * dispatch, so setData must run before setTitleType or any click.
     */
    private MineRadioData entity;
    private int titleType;
    /**
     * Starts false and is compared with the requested state in setExpand, so the first
     * setExpand(false) snaps the arrow to -90° without animating.
     */
    private boolean expanded;


    public MineRadioListTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTitleViews();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The type is applied before bindData. updateButtonVisibility forces the subtitle VISIBLE, and
     * bindData then hides it again when it is empty, so with an empty subtitle it ends GONE.
     */
    public void setData(MineRadioData entity) {
        this.entity = entity;
        setTitleType(entity.type);
        bindData();
    }

    public void setTitleType(int type) {
        this.titleType = type;
        updateButtonVisibility();
    }

    private void bindData() {
        setExpand(entity.enabled);
        titleText.setText(entity.title);
        if (!TextUtils.isEmpty(entity.subtitle)) {
            subtitleText.setVisibility(VISIBLE);
            subtitleText.setText(entity.subtitle);
        } else {
            subtitleText.setVisibility(View.GONE);
        }
        updateMargins();
    }

    /**
     * Margins depend on expand state, visibility and type. For example, type 20, expanded and
     * visible gives top = dp(15) − aap and bottom = dp(13) − aap. A type outside 10, 20 and 60
     * subtracts nothing.
     */
    private void updateMargins() {
        boolean isExpand = entity.enabled;
        boolean isVisible = entity.visible;
        DebugLog.d("TAG", "===entity====" + isVisible + "----isExpand-->>" + isExpand);
        int subtractHeight = 0;
        if (entity.type == 10) {
            // For type 10 the offset applies only with a valid user. It is then aap plus 5 raw
            // pixels, not dp.
            if (UserPrefs.hasValidUser()) {
                subtractHeight = getResources().getDimensionPixelOffset(R.dimen.aap) + 5;
            }
        } else if (entity.type == 20) {
            subtractHeight = getResources().getDimensionPixelOffset(R.dimen.aap);
        } else if (entity.type == 60) {
            subtractHeight = getResources().getDimensionPixelOffset(R.dimen.aap);
        }
        // An expanded item gets a 13dp bottom margin and a collapsed one 15dp. A visible item gets
        // a 15dp top margin and otherwise 21dp.
        int bottomMargin = isExpand ? DisplayUtil.dp2px(getContext(), 13) : DisplayUtil.dp2px(getContext(), 15);
        int topMargin = isVisible ? DisplayUtil.dp2px(getContext(), 15) : DisplayUtil.dp2px(getContext(), 21);
        // The cast requires the container's parent in the inflated layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemContainer.getLayoutParams();
        params.topMargin = topMargin - subtractHeight;
        params.bottomMargin = bottomMargin - subtractHeight;
        itemContainer.setLayoutParams(params);
    }

    /**
     * Types other than 10, 20 and 60 leave every visibility as it was. Toggles are hidden with
     * INVISIBLE rather than GONE, so they keep their space in the row.
     */
    private void updateButtonVisibility() {
        switch (titleType) {
            case 10:
                subtitleText.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(entity.subtitle)) {
                    primaryToggleBtn.setVisibility(VISIBLE);
                } else {
                    primaryToggleBtn.setVisibility(INVISIBLE);
                }
                secondaryToggleBtn.setVisibility(INVISIBLE);
                break;
            case 20:
                subtitleText.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(entity.subtitle)) {
                    secondaryToggleBtn.setVisibility(VISIBLE);
                } else {
                    secondaryToggleBtn.setVisibility(INVISIBLE);
                }
                primaryToggleBtn.setVisibility(INVISIBLE);
                break;
            case 60:
                subtitleText.setVisibility(VISIBLE);
                secondaryToggleBtn.setVisibility(INVISIBLE);
                primaryToggleBtn.setVisibility(INVISIBLE);
                break;
        }
    }

    private void initTitleViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated without a parent and then added as this LinearLayout's only
        // child, so the findViewById calls below search that inflated tree.
        rootView = inflater.inflate(R.layout.ax0, null, false);
        addView(rootView);
        itemContainer = findViewById(R.id.ich);
        secondaryToggleBtn = (SongItemToggleBtn) findViewById(R.id.icm);
        primaryToggleBtn = (SongItemToggleBtn) findViewById(R.id.icl);
        arrowImage = (ImageView) findViewById(R.id.ici);
        subtitleText = (TextView) findViewById(R.id.ick);
        subtitleText.setTypeface(AkrobatFont.getInstance().getTypeface());
        titleText = (TextView) findViewById(R.id.icj);
        // Both toggles get the same look: 50% colour alpha, and 30% while pressed.
        primaryToggleBtn.setColorAlpha(0.5f);
        primaryToggleBtn.setPressAlpha(0.3f);
        secondaryToggleBtn.setColorAlpha(0.5f);
        secondaryToggleBtn.setPressAlpha(0.3f);

        secondaryToggleBtn.setOnClickListener(this);
        primaryToggleBtn.setOnClickListener(this);
    }

    /**
     * A change of state animates over 320ms with an ease curve, starting from the arrow's current
     * rotation. Reversing mid-animation therefore continues from wherever the arrow is. Repeating
     * the current state snaps straight to its angle.
     */
    public void setExpand(boolean expand) {
        if (expand != this.expanded) {
            this.expanded = expand;
            ObjectAnimator animator;
            if (expanded) {
                animator = ObjectAnimator.ofFloat(arrowImage, "rotation", arrowImage.getRotation(), 0);
            } else {
                animator = ObjectAnimator.ofFloat(arrowImage, "rotation", arrowImage.getRotation(), -90f);
            }
            animator.setDuration(320);
            animator.setInterpolator(new EaseInterpolator());
            animator.start();
        } else {
            arrowImage.setRotation(expanded ? 0f : -90f);
        }
    }

    /**
     * Passes the clicked view's id, which tells the two toggles apart, together with the bound
     * entity. If no listener is set, the click is dropped.
     */
    public void notifyItemClick(View view) {
        int viewId = view.getId();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(viewId, entity);
        }
    }

    @Override
    public void onClick(View v) {
        // Any failure in click tracking is swallowed, so the listener is still notified.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable throwable) {
        }
        notifyItemClick(v);
    }

    @Override
    public void updateSkin() {
    }

    public interface OnItemClickListener {
        void onItemClick(int clickId, MineRadioData entity);
    }
}
