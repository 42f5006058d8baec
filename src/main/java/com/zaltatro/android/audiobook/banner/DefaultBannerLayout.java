/*
 * Supplies the banner's container and page layouts in one of two styles chosen at construction.
 * createView inflates the container into the parent and keeps its root. The pager and indicator
 * getters look their views up in that root, and getLayoutId names the layout each page is inflated
 * from. createView must run before any getter, since rootView is null until then.
 */
package com.zaltatro.android.audiobook.banner;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class DefaultBannerLayout extends BannerLayoutBase {
    private View rootView;
    private boolean isSecondStyle;

    public DefaultBannerLayout(boolean isSecondStyle) {
        this.isSecondStyle = isSecondStyle;
    }

    public DefaultBannerLayout() {
        this(false);
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        if (isSecondStyle) {
            rootView = inflater.inflate(R.layout.blf, parent, true);
        } else {
            rootView = inflater.inflate(R.layout.b44, parent, true);
        }
        return rootView;
    }

    @Override
    public ViewPager getViewPager() {
        return (ViewPager) rootView.findViewById(R.id.iwp);
    }

    @Override
    public LinearLayout getIndicator() {
        return (LinearLayout) rootView.findViewById(R.id.iwq);
    }

    @Override
    public int getIndicatorWidth() {
        // The indicator's measured width is zero before layout, and 15 dp is added after
        // conversion to pixels at the current density.
        return getIndicator().getWidth() + DisplayUtils.dip2px(15.0F);
    }

    @Override
    public int getLayoutId() {
        if (isSecondStyle) {
            return R.layout.bld;
        } else {
            return R.layout.b42;
        }
    }

}
