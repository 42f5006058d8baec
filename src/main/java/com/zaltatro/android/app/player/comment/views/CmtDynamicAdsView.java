/*
 * A LinearLayout that keeps one CmtDynamicAdsUnitView child per ad. It binds each ad's image,
 * title, subtitle, optional colored tag and optional image mask to that child. setAds reuses
 * existing children and adds or removes views to fit the list size. The first setAds call that
 * binds ads sends an exposure statistics event for each bound unit, carrying the value from
 * setBiFo, and the traced flag stops later calls from sending them again. Tapping a unit records
 * the click and posts its CmtDynamicAd on the default EventBus.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.entity.CmtDynamicAd;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CmtDynamicAdsView extends LinearLayout {

    public CmtDynamicAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CmtDynamicAdsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set after the first non-empty setAds, so exposure events go out only once per view instance,
     * even if the ads change later.
     */
    private boolean traced = false;
    /**
     * Sent as the fo value on exposure events. Set it before the first non-empty setAds, or those
     * events carry null.
     */
    private String biFo = null;

    public void setBiFo(String biFo) {
        this.biFo = biFo;
    }

    public void setAds(ArrayList<CmtDynamicAd> ads) {
        // Null or empty input removes every child and leaves traced unset, so the next non-empty
        // list still reports exposure.
        if (ads == null || ads.size() < 1) {
            this.removeAllViews();
            return;
        }
        int countCur = ads.size();
        int countCh = getChildCount();
        // For example, 3 ads with 1 existing child adds 2 new units. Existing units are reused and
        // rebound below rather than created again.
        if (countCur > countCh) {
            for (int i = 0; i < countCur - countCh; i++) {
                addView(new CmtDynamicAdsUnitView(getContext()));
            }
        } else if (countCur < countCh) {
            removeViews(countCur - 1, countCh - countCur);
        }

        //填充
        for (int i = 0; i < getChildCount(); i++) {
            CmtDynamicAdsUnitView view = (CmtDynamicAdsUnitView) getChildAt(i);
            CmtDynamicAd ad = ads.get(i);

            //统计曝光
            if (!traced) {
                String[] labels = CommentStatUtil.getAdLabels(ad);
                BackgroundServiceUtil.trace(new StatisticsEvent(getContext(), EasyTraceEvent.COMMENT_DYNAMIC_AD_EXPOSE)
                        .setSvar1(labels[0]).setSvar2(labels[1]).setFo(biFo));
            }

            //记录数据
            view.setTag(ad);
            // The ad travels in the view tag, so the click handler reads whichever ad is bound at
            // click time.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failure in click tracking is swallowed so that it never blocks the ad
                    // event.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable t) {
                    }

                    handleAdClick(v);
                }

                public void handleAdClick(View v) {
                    Object tag = v.getTag();
                    if (tag == null || !(tag instanceof CmtDynamicAd)) {
                        return;
                    }
                    CmtDynamicAd ad = (CmtDynamicAd) tag;
                    // Posting the entity itself leaves it to a CmtDynamicAd subscriber to decide
                    // what a tap does.
                    EventBus.getDefault().post(ad);
                }
            });
            com.bumptech.glide.Glide.with(getContext()).load(ad.getImgUrl()).placeholder(R.drawable.e7d).into(view.getRoundedImageViewImage());
            view.getTextViewTitle().setText(ad.getTitle());
            view.getTextViewSubTitle().setText(ad.getSub());
            CmtDynamicAdsTagView tagView = view.getTextViewTag();
            String tag = ad.getTag();
            // Visibility is set in both branches because a reused unit may still show an earlier
            // ad's tag.
            if (TextUtils.isEmpty(tag)) {
                tagView.setVisibility(GONE);
            } else {
                tagView.setVisibility(VISIBLE);
                tagView.setText(tag);

                // Color.parseColor throws on a string it cannot parse. The catch keeps the tag
                // text, but a bad text color also skips the background color that follows.
                try {
                    String tagTextColor = ad.getTagTextColor();
                    if (!TextUtils.isEmpty(tagTextColor)) {
                        tagView.setTextColor(Color.parseColor(tagTextColor));
                    }
                    String tagBackgroundColor = ad.getTagBackgroundColor();
                    if (!TextUtils.isEmpty(tagBackgroundColor)) {
                        tagView.setBaseColor(Color.parseColor(tagBackgroundColor));
                    }
                } catch (Exception e) {
                }
            }

            //重设遮罩颜色
            String maskColor = ad.getMaskColor();
            // With a mask color, the mask is drawn over the image at alpha 0.3. Without one, the
            // mask is turned off.
            if (!TextUtils.isEmpty(maskColor)) {
                try {
                    view.getRoundedImageViewImage().setIgnoreAlpha(false);
                    view.getRoundedImageViewImage().setMaskColor(Color.parseColor(maskColor), false);
                    view.getRoundedImageViewImage().setMaskAlpha(0.3f, true);
                } catch (Exception e) {
                }
            } else {
                view.getRoundedImageViewImage().setShowMask(false);
            }

        }

        traced = true;
    }
}
