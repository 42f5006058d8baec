package com.zaltatro.android.app.fanxing.fxshortvideo.router;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.main.entity.CityChangeEvent;

/**
 * Opens the short-video pages through the live module's navigator: the category pages by their
 * type (1 entry, 2 topic, 3 city, 4 new, as the cards' action types), entered from entranceFrom.
 */
public class SvRouterImpl implements SvRouter {
    private final int entranceFrom;

    public SvRouterImpl(int entranceFrom) {
        this.entranceFrom = entranceFrom;
    }

    @Override
    public void openEntry(String tab) {
        openCategory(1, null);
    }

    @Override
    public void openTopicPage() {
        openCategory(2, null);
    }

    @Override
    public void openCityPage(CityChangeEvent event) {
        openCategory(3, event);
    }

    @Override
    public void openNewPage() {
        openCategory(4, null);
    }

    @Override
    public void openPlayer(AbsFrameworkFragment fragment, Bundle data) {
        if (fragment != null && fragment.getContext() != null) {
            LiveListNavigator.openShortVideoPlayer(fragment.getContext(), data);
        }
    }

    private void openCategory(int pageType, CityChangeEvent event) {
        AbsFrameworkFragment top = FragmentLauncher.getTopFragment();
        if (top != null) {
            LiveListNavigator.openCategoryPlayer(top, entranceFrom, pageType, event);
        }
    }
}
