/*
 * Shows one promotional banner row for a page position and opens its web page on tap. The view
 * starts hidden. bindState asks PlaylistBusinessManager for the best entry for the position and
 * shows it only when the result succeeded and the entry passes isValid. updateStyle picks a card
 * look for the contribute pages or a flat strip elsewhere, and it is rerun on skin changes. Show
 * and click events go to statistics, and clicks also reach an optional callback.
 */
package com.zaltatro.android.netmusic.discovery.special.playlistbusiness;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.RoundShadowRelativeLayoutView;

public class PlaylistBusinessView extends LinearLayout implements SkinAware {

    private View rootView;
    private RoundShadowRelativeLayoutView backgroundLayout;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView arrowIcon;

    /**
     * Null until the first bind, so taps before then do nothing.
     */
    private BusinessBean businessBean;
    /**
     * Limits the show event to once per view instance, even if later binds pick a different entry.
     */
    private boolean hasReported;
    private DelegateFragment fragment;
    private String pageType;
    private String sourceTag;

    /**
     * Radii in pixels, converted once from 6dp and 4dp when the class loads; they size the shadow
     * in night and day mode.
     */
    public static final int ROUND_RADIUS_LARGE = DisplayUtils.dipToPx(6f);
    public static final int ROUND_RADIUS_SMALL = DisplayUtils.dipToPx(4f);

    public OnBusinessClickListener businessClickListener;

    public PlaylistBusinessView(DelegateFragment fragment, String pageType, String sourceTag) {
        // initViews must run before updateStyle, which reads the views and the root layout params
        // that initViews sets up.
        super(fragment.getContext());
        this.fragment = fragment;
        this.pageType = pageType;
        this.sourceTag = sourceTag;
        initViews();
        updateStyle();
        setVisibility(GONE);
    }

    private void updateStyle() {
        // Space kept right of the title is the subtitle text width plus 60dp. Example at 3 pixels
        // per dp on a 1080px screen with a 100px subtitle: 100 + 180 = 280. Contribute pages add
        // 90 more, leaving the title 710px.
        int rightWidth = (int) (subtitleView.getPaint().measureText(subtitleView.getText().toString()) + DisplayUtils.dipToPx(60f));

        // Contribute pages get a rounded card with 12dp side margins and 46dp height. Night mode
        // swaps the shadow for a plain bold-line background.
        if ("contribute_list".equals(pageType) || "contribute_ret".equals(pageType)) {

            backgroundLayout.setMagnifyingShadow(2);
            backgroundLayout.setRxy(DisplayUtils.dipToPx(6f));
            if (SkinUtils.isNightMode()) {
                backgroundLayout.setShadow(Color.TRANSPARENT, ROUND_RADIUS_LARGE);
                backgroundLayout.setNoShadowBgColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            } else {
                backgroundLayout.setShadow(Color.parseColor("#0a000000"), ROUND_RADIUS_SMALL);
                backgroundLayout.setNoShadowBgColor(SkinManager2.getInstance().getColor(SkinColorType.USER_RANK));
            }

            ((FrameLayout.LayoutParams) backgroundLayout.getLayoutParams()).leftMargin = DisplayUtils.dipToPx(12f);
            ((FrameLayout.LayoutParams) backgroundLayout.getLayoutParams()).rightMargin = DisplayUtils.dipToPx(12f);
            rightWidth += DisplayUtils.dipToPx(30f);
            final int titleColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
            final int infoColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
            rootView.getLayoutParams().height = DisplayUtils.dipToPx(46f);
            titleView.setTextColor(titleColor);
            subtitleView.setTextColor(infoColor);
            arrowIcon.setColorFilter(infoColor, android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            backgroundLayout.setMagnifyingShadow(0);
            backgroundLayout.setRxy(DisplayUtils.dipToPx(0f));
            backgroundLayout.setShadow(0, 0);
            // Image, dark and solid skins use white text over the primary text color at 6% alpha.
            // Other skins tint text and arrow with the title color over a 10% alpha fill of that
            // color.
            if (SkinUtils.isCustomImageSkin() || SkinUtils.isDarkSkin() || SkinUtils.isSolidColorSkin()) {
                backgroundLayout.setNoShadowBgColor(SkinColorUtils.getAlphaColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.06f));
                titleView.setTextColor(Color.WHITE);
                subtitleView.setTextColor(Color.WHITE);
                arrowIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            } else {
                final int primaryColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
                backgroundLayout.setNoShadowBgColor(SkinColorUtils.getAlphaColor(primaryColor, 0.1f));
                titleView.setTextColor(primaryColor);
                subtitleView.setTextColor(primaryColor);
                arrowIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
            }

            ((FrameLayout.LayoutParams) backgroundLayout.getLayoutParams()).rightMargin = 0;
            ((FrameLayout.LayoutParams) backgroundLayout.getLayoutParams()).rightMargin = 0;
            rootView.getLayoutParams().height = DisplayUtils.dipToPx(33f);
        }
        titleView.setMaxWidth(DisplayUtils.getScreenWidth(getContext()) - rightWidth);
    }

    private void initViews() {
        // Inflated without a parent, so rootView has no LayoutParams until addView below assigns
        // defaults, which updateStyle then resizes.
        rootView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.c8j, null);
        titleView = rootView.findViewById(R.id.llj);
        subtitleView = rootView.findViewById(R.id.lll);
        backgroundLayout = rootView.findViewById(R.id.lli);
        arrowIcon = rootView.findViewById(R.id.llk);
        rootView.setOnClickListener(new View.OnClickListener() {

            // Needs a bound entry with a non-empty URL. It opens the web page first, then submits
            // the click event, then calls the optional callback.
            public void onItemClicked(View v) {
                if (businessBean == null) {
                    return;
                }
                if (TextUtils.isEmpty(businessBean.getUrl())) {
                    return;
                }
                final Bundle bundle = new Bundle();
                bundle.putString("web_url", businessBean.getUrl());
                bundle.putString("web_title", businessBean.getTitle());
                FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
                final EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.PLAYLIST_BUSINESS_CLICK);
                task.setFt(sourceTag);
                task.setSvar1(businessBean.getTitle());
                task.setIvar1(String.valueOf(businessBean.getStatCode()));
                StatisticsReporter.submit(task);
                if (businessClickListener != null) {
                    businessClickListener.onBusinessClicked(businessBean.getTitle(), businessBean.getStatCode());
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                    // click collection must never block the click itself
                }
                onItemClicked(v);
            }
        });

        this.addView(rootView);
    }

    public void setContentInfo(final BusinessBean bean) {
        businessBean = bean;
        // Only the title text and the root's tag are updated; the subtitle and cover are left as
        // they are.
        titleView.setText(bean.getTitle());
        rootView.setTag(bean.getUrl());
    }

    /**
     * Returns the entry last passed to setContentInfo, or null before any bind.
     */
    public BusinessBean getpBusinessBean() {
        return businessBean;
    }

    /**
     * Rerunning updateStyle recomputes colors and the title width for the new skin.
     */
    @Override
    public void updateSkin() {
        updateStyle();
    }

    /**
     * The entry is taken from the manager's cache for pos, and result only gates visibility. Any
     * null, failed or invalid case hides the view.
     */
    public void bindState(PlaylistBusinessResult result, boolean expired, String pos) {
        if (result == null) {
            setVisibility(GONE);
            return;
        }
        if (!result.isSuccess()) {
            setVisibility(GONE);
            return;
        }
        BusinessBean beanToUse = PlaylistBusinessManager.getInstance().findBusinessBean(pos);
        if (beanToUse != null && beanToUse.isValid()) {
            setContentInfo(beanToUse);
            setVisibility(VISIBLE);
            if (!hasReported) {
                hasReported = true;
                final EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.PLAYLIST_BUSINESS_SHOW);
                task.setFt(sourceTag);
                task.setSvar1(beanToUse.getTitle());
                task.setIvar1(String.valueOf(beanToUse.getStatCode()));
                StatisticsReporter.submit(task);
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Holds one callback at a time; a new one replaces the last and null clears it.
     */
    public void setOnBusinessViewClickCallback(OnBusinessClickListener listener) {
        businessClickListener = listener;
    }

    /**
     * Called after navigation and the click event, with the entry's title and statCode.
     */
    public interface OnBusinessClickListener {
        void onBusinessClicked(String title, int statCode);
    }
}
