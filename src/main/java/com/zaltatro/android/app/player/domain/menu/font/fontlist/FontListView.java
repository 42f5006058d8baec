/*
 * Callbacks the presenter uses to drive the font screen, covering the list states (loading, error,
 * empty, no more, first page, extra pages) and the download URL lookup (progress, ready, payment
 * needed, reset). The presenter invokes them on the Android main thread.
 */
package com.zaltatro.android.app.player.domain.menu.font.fontlist;

import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.app.player.domain.menu.font.api.FontDownloadUrlResult;
import com.zaltatro.android.app.player.domain.menu.font.api.FontRequestResult.DataBean.FontsBean;

import java.util.List;

public interface FontListView extends BaseView<FontListPresenter> {

    void onDownloadUrlReady(FontsBean font, FontDownloadUrlResult result);

    void onPaymentRequired(FontsBean font, boolean showDialog);

    void resetDownloadState(String message);

    void onFontsLoaded(List<FontsBean> fonts);

    void onMoreFontsLoaded(List<FontsBean> fonts);

    void showEmpty();

    void showNoMore();

    void onLoadMoreError();

    void showDownloadProgress();

    void hideDownloadProgress();

    void showLoading();

    void showLoadError();
}
