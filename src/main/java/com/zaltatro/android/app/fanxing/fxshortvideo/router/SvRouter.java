package com.zaltatro.android.app.fanxing.fxshortvideo.router;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.fanxing.main.entity.CityChangeEvent;

/** Where the short-video list's cards lead: the entry, topic, city and new-video pages, and the player. */
public interface SvRouter {

    void openEntry(String tab);

    void openTopicPage();

    void openCityPage(CityChangeEvent event);

    void openNewPage();

    void openPlayer(AbsFrameworkFragment fragment, Bundle data);
}
