/*
 * Section title row of the mine list, showing a title, an optional count, an expand arrow and
 * create/manage buttons. setData stores a KtvMineListTitleEntity and applies its title type to
 * button visibility. It then binds text, arrow rotation and margins from the entity, so where both
 * steps touch a view, the later one wins. Clicks on the wired buttons are recorded and passed,
 * with the view id and the current entity, to the ItemClickListener.
 */
package com.zaltatro.ktv.android.main.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.common.R;
import com.zaltatro.common.base.interpolator.EaseInterpolator;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.ktv.android.main.entity.KtvMineListTitleEntity;

public class KtvMineListTitleLayout extends LinearLayout implements View.OnClickListener,
        SkinAware {

    private KtvMineListTitleEntity titleEntity;
    private TextView numText, titleText;
    private ImageView arrowView;
    private SongItemToggleBtn createButton, managerButton;
    private View titleLayout;
    private int titleType;
    /**
     * Last arrow state applied; it starts false, so an entity that arrives collapsed snaps the
     * arrow to -90 without animation.
     */
    private boolean expanded;
    private View inflatedView;
    private ItemClickListener itemClickListener;

    public KtvMineListTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setData(KtvMineListTitleEntity data) {
        this.titleEntity = data;
        // Order matters: the title type sets visibility first, then bindData hides the manager
        // button and sets the count's visibility from num, overriding it.
        setTitleType(data.titleType);
        bindData();
    }

    public void setTitleType(int titleType) {
        this.titleType = titleType;
        updateButtonVisibility();
    }

    private void bindData() {
        setExpand(titleEntity.isExpand);
        titleText.setText(titleEntity.title);
        managerButton.setVisibility(View.GONE);
        // An empty or null num hides the count, whatever the title type made visible.
        if (!TextUtils.isEmpty(titleEntity.num)) {
            numText.setVisibility(View.VISIBLE);
            numText.setText(titleEntity.num);
        } else {
            numText.setVisibility(View.GONE);
        }

        updateItemMargins();
    }

    private void updateItemMargins() {
        boolean isExpand = titleEntity.isExpand;
        boolean isLastItemTitle = titleEntity.lastItemIsListTitle;
        int btnPadding = getResources().getDimensionPixelOffset(
                R.dimen.kg_navigation_mine_list_title_btn_padding);
        int lpBottomPadding = isExpand ?
                DisplayUtil.dip2px(getContext(), 13) : DisplayUtil.dip2px(getContext(), 15);
        // Example: a collapsed title that does not follow another list title wants 21 dp above and
        // 15 dp below. At 2 px per dp and a button padding dimen of 6 px, the margins become 36 px
        // and 24 px. The subtraction can make a margin negative.
        int lpTopPadding = isLastItemTitle ? DisplayUtil.dip2px(getContext(), 15) : DisplayUtil.dip2px(getContext(), 21);

        // The cast requires titleLayout's parent in the inflated layout to be a LinearLayout.
        LayoutParams layoutParams = (LayoutParams) titleLayout.getLayoutParams();
        layoutParams.topMargin = lpTopPadding - btnPadding;
        layoutParams.bottomMargin = lpBottomPadding - btnPadding;
        titleLayout.setLayoutParams(layoutParams);
    }

    private void updateButtonVisibility() {
        switch (titleType) {
            // Type 1 shows and wires the create button; type 2 keeps its space but hides it and
            // drops its listener; other types leave all three views as they were.
            case 1:
                createButton.setVisibility(View.VISIBLE);
                managerButton.setVisibility(View.VISIBLE);
                numText.setVisibility(View.VISIBLE);
                createButton.setOnClickListener(this);
                break;
            case 2:
                createButton.setVisibility(View.INVISIBLE);
                managerButton.setVisibility(View.VISIBLE);
                numText.setVisibility(View.VISIBLE);
                createButton.setOnClickListener(null);
            default:
                break;
        }
    }

    private void initViews() {
        // Inflating with a null parent drops the root's layout_ attributes, so addView gives it
        // this LinearLayout's default params; findViewById then searches that child.
        inflatedView = LayoutInflater.from(getContext())
                .inflate(R.layout.ktvcom_mine_opus_title_layout, null, false);
        addView(inflatedView);
        titleLayout = findViewById(R.id.ktv_mine_title_layout);
        arrowView = (ImageView) findViewById(R.id.ktv_mine_title_arrow);
        numText = (TextView) findViewById(R.id.ktv_mine_num_tv);
        numText.setTypeface(AkrobatFont.getInstance().getTypeface());
        titleText = (TextView) findViewById(R.id.ktv_mine_title_tv);
        createButton = (SongItemToggleBtn) findViewById(R.id.ktv_mine_create_btn);
        managerButton = (SongItemToggleBtn) findViewById(R.id.ktv_mine_manager_btn);

        createButton.setColorAlpha(0.5f);
        createButton.setPressAlpha(0.3f);
        managerButton.setColorAlpha(0.5f);
        managerButton.setPressAlpha(0.3f);
        // Only the manager button is wired here; the create button gets its listener from title
        // type 1.
        managerButton.setOnClickListener(this);
    }

    public void setExpand(boolean isExpand) {
        // Only a real state change animates, over 320 ms from the current rotation; repeating the
        // same state snaps straight to 0 (expanded) or -90 (collapsed).
        if (isExpand != expanded) {
            expanded = isExpand;
            ObjectAnimator animator;
            if (isExpand) {
                animator = ObjectAnimator.ofFloat(arrowView, "rotation",
                        arrowView.getRotation(), 0f);
            } else {
                animator = ObjectAnimator.ofFloat(arrowView, "rotation",
                        arrowView.getRotation(), -90);
            }
            animator.setDuration(320);
            animator.setInterpolator(new EaseInterpolator());
            animator.start();
        } else {
            arrowView.setRotation(isExpand ? 0 : -90);
        }
    }

    @Override
    public void updateSkin() {

    }

    public void dispatchClick(View view) {
        int id = view.getId();
        if (itemClickListener != null) {
            // The entity is null if setData was never called.
            itemClickListener.onItemClick(id, titleEntity);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {}
        dispatchClick(v);
    }

    public interface ItemClickListener {
        public void onItemClick(int id, KtvMineListTitleEntity entity);
    }
}
