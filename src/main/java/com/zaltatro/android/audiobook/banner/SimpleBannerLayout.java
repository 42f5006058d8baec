/*
 * Supplies a single-style banner. createView inflates a fixed container into the parent and keeps
 * its root, the pager and indicator getters look their views up there, and getLayoutId gives the
 * one page layout. createView must run before any getter.
 */
package com.zaltatro.android.audiobook.banner;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;

public class SimpleBannerLayout extends BannerLayoutBase {
    private View rootView;

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.b4z, parent, true);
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
        // The indicator is reported as having no width.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.b4x;
    }
}
