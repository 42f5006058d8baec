/*
 * A FrameLayout that inflates a single ad-unit layout into itself and hands out its image, title,
 * subtitle and tag child views for a caller to fill. Each of the three constructors inflates that
 * layout exactly once. The getters therefore return views from that layout, or null when an id is
 * missing from it.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

public class CmtDynamicAdsUnitView extends FrameLayout {

    public CmtDynamicAdsUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
    }

    public CmtDynamicAdsUnitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        findViews();
    }

    public CmtDynamicAdsUnitView(Context context) {
        super(context);
        findViews();
    }

    private MaskedRoundedImageView roundedImageView = null;
    private TextView titleView = null;
    private TextView subTitleView = null;
    private CmtDynamicAdsTagView tagView = null;

    /**
     * Inflating with attachToRoot true adds the layout's views directly under this FrameLayout,
     * and the lookups that follow depend on that step. The subtitle id comes from the common
     * resource package, not the app one.
     */
    private void findViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cmq, this, true);
        this.roundedImageView = (MaskedRoundedImageView) findViewById(R.id.meo);
        this.titleView = (TextView) findViewById(R.id.e38);
        this.subTitleView = (TextView) findViewById(com.zaltatro.common.R.id.tv_sub_title);
        this.tagView = (CmtDynamicAdsTagView) findViewById(R.id.lbd);
    }

    public MaskedRoundedImageView getRoundedImageViewImage() {
        return this.roundedImageView;
    }

    public TextView getTextViewTitle() {
        return this.titleView;
    }

    public TextView getTextViewSubTitle() {
        return this.subTitleView;
    }

    public CmtDynamicAdsTagView getTextViewTag() {
        return this.tagView;
    }
}
