/*
 * Loads the font catalogue page by page and resolves font download URLs through FontApi with
 * RxJava. Requests run on the io scheduler and results arrive on the Android main thread. Every
 * outcome is reported to FontStatistics and then forwarded to the attached FontListView. The
 * shared page counter and fonts list connect the two loaders: loadFirstPage resets and refills
 * them, and loadNextPage extends them. More pages are requested only while the loaded count stays
 * below the server's total. attachView must be called before any request, because view is used
 * without a null check.
 */
package com.zaltatro.android.app.player.domain.menu.font.fontlist;

import android.text.TextUtils;

import c.s;

import com.zaltatro.android.app.common.mvp.BasePresenter;
import com.zaltatro.android.app.player.font.FontApi;
import com.zaltatro.android.app.player.domain.menu.font.api.FontDownloadUrlResult;
import com.zaltatro.android.app.player.domain.menu.font.api.FontRequestResult;
import com.zaltatro.android.app.player.domain.menu.font.api.FontRequestResult.DataBean.FontsBean;
import com.zaltatro.android.app.player.domain.menu.font.statistics.FontStatistics;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.ListUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class FontListPresenter implements BasePresenter<FontListView> {

    private FontListView view;
    /**
     * The page number the next request asks for. It rises only after a successful non-empty page
     * while fonts remain below the server total, so a failed load retries the same page.
     */
    private int page = 1;
    /**
     * All fonts loaded so far across pages. Its size is compared with the server total to decide
     * when there are no more pages.
     */
    private List<FontsBean> fonts = new ArrayList<>();

    @Override
    public void attachView(FontListView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
    }

    /**
     * 加载第一页字体数据
     */
    public void loadFirstPage() {
        // Resets paging to page 1 and shows the loading state before the request starts.
        FontStatistics.reportRequest("");
        page = 1;
        view.showLoading();
        // Each page requests 25 fonts.
        FontApi.fetchFonts(1, page, 25)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<s<FontRequestResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        FontStatistics.reportRequestResult(false, NetworkUtils.buildErrorStat(e));
                        view.showLoadError();
                    }

                    @Override
                    public void onNext(s<FontRequestResult> response) {
                        handleResponse(response);
                    }

                    // Checks are made in this order: a null response, then response.c() or a null
                    // response.d(), then a non-zero errcode, then missing data, then an empty font
                    // list. Each failure reports its own ApmRecord and stops. The last two show
                    // the empty state instead of an error.
                    private void handleResponse(s<FontRequestResult> response) {
                        if (response == null) {
                            FontStatistics.reportRequestResult(false, new ApmRecord("", "", 1));
                            view.showLoadError();
                            return;
                        }
                        if (!response.c() || response.d() == null) {
                            FontStatistics.reportRequestResult(false, NetworkUtils.buildResponseStat(response));
                            view.showLoadError();
                            return;
                        }
                        FontRequestResult result = response.d();
                        if (result.getErrcode() != 0) {
                            FontStatistics.reportRequestResult(false, new ApmRecord("", String.valueOf(result.getErrcode()), 4));
                            view.showLoadError();
                            return;
                        }
                        if (result.getData() != null) {
                            List<FontsBean> newFonts = result.getData().getFonts();
                            if (newFonts != null && !newFonts.isEmpty()) {
                                FontStatistics.reportRequestResult(true, null);
                                // Clearing first makes a reload replace the previous list rather
                                // than append to it.
                                fonts.clear();
                                fonts.addAll(moveArtistMatchesFirst(newFonts));
                                // The view receives the presenter's own list instance, not a copy.
                                view.onFontsLoaded(fonts);

                                // For a total of 60, the first page leaves 25 < 60, so page
                                // becomes 2. After pages 2 and 3 the count reaches 60 and
                                // showNoMore is sent.
                                if (fonts.size() >= result.getData().getTotal()) {
                                    view.showNoMore();
                                } else {
                                    page++;
                                }
                            } else {
                                FontStatistics.reportRequestResult(false, new ApmRecord("", "", 3));
                                view.showEmpty();
                            }
                        } else {
                            FontStatistics.reportRequestResult(false, new ApmRecord("", "", 2));
                            view.showEmpty();
                        }
                    }
                });
    }

    /**
     * 把名称包含当前歌手名中任一片段的字体移到列表最前
     */
    private List<FontsBean> moveArtistMatchesFirst(List<FontsBean> fonts) {
        // Splits the current artist name into single-character strings. Each font whose name
        // contains any of them is passed to ListUtils.moveItem with index i and 0. The list is
        // reordered in place and the same instance is returned.
        String[] artistCharsList = PlaybackServiceUtil.getCurrentArtistName().split("");
        for(int i = 0;i < fonts.size();i++){
            FontsBean fontsBean = fonts.get(i);
            for(int j = 0;j < artistCharsList.length;j++){
                String c = artistCharsList[j];
                if(fontsBean.getName().contains(c)){
                    ListUtils.moveItem(fonts,i,0);
                    break;
                }
            }
        }
        return fonts;
    }

    /**
     * 加载下一页字体数据
     */
    public void loadNextPage() {
        // Unlike the first-page load, this shows no loading state, routes failures to
        // onLoadMoreError, and treats missing or empty data as the end of the list.
        FontStatistics.reportRequest("");
        FontApi.fetchFonts(1, page, 25)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<s<FontRequestResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        FontStatistics.reportRequestResult(false, NetworkUtils.buildErrorStat(e));
                        view.onLoadMoreError();
                    }

                    @Override
                    public void onNext(s<FontRequestResult> response) {
                        handleResponse(response);
                    }

                    private void handleResponse(s<FontRequestResult> response) {
                        if (response == null) {
                            FontStatistics.reportRequestResult(false, new ApmRecord("", "", 5));
                            view.onLoadMoreError();
                            return;
                        }
                        if (!response.c() || response.d() == null) {
                            FontStatistics.reportRequestResult(false, NetworkUtils.buildResponseStat(response));
                            view.onLoadMoreError();
                            return;
                        }
                        FontRequestResult result = response.d();
                        if (result.getErrcode() != 0) {
                            FontStatistics.reportRequestResult(false, new ApmRecord("", String.valueOf(result.getErrcode()), 8));
                            view.onLoadMoreError();
                            return;
                        }
                        if (result.getData() != null) {
                            List<FontsBean> newFonts = result.getData().getFonts();
                            if (newFonts != null && !newFonts.isEmpty()) {
                                FontStatistics.reportRequestResult(true, null);
                                // The whole list grows, but only the new page goes to the view, so
                                // the view must append it. This page is not reordered by artist
                                // name.
                                fonts.addAll(newFonts);
                                view.onMoreFontsLoaded(newFonts);

                                if (fonts.size() >= result.getData().getTotal()) {
                                    view.showNoMore();
                                } else {
                                    page++;
                                }
                            } else {
                                FontStatistics.reportRequestResult(false, new ApmRecord("", "", 7));
                                view.showNoMore();
                            }
                        } else {
                            FontStatistics.reportRequestResult(false, new ApmRecord("", "", 6));
                            view.showNoMore();
                        }
                    }
                });
    }

    /**
     * 获取字体下载URL
     *
     * @param font              字体数据
     * @param forceDownload     透传给下载地址接口
     * @param showPaymentDialog 需付费（87004）时回传给 view
     */
    public void downloadFont(FontsBean font, boolean forceDownload, boolean showPaymentDialog) {
        // Shows download progress first. Both onError and handleResponse hide it before anything
        // else, so every outcome clears it.
        FontStatistics.reportDownloadRequest("");
        view.showDownloadProgress();
        FontApi.fetchDownloadUrl(font.getId(), UserPrefs.getValidUserId(), forceDownload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<s<FontDownloadUrlResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        FontStatistics.reportDownloadResult(false, NetworkUtils.buildErrorStat(e));
                        view.hideDownloadProgress();
                        view.resetDownloadState("");
                    }

                    @Override
                    public void onNext(s<FontDownloadUrlResult> response) {
                        handleResponse(response);
                    }

                    private void handleResponse(s<FontDownloadUrlResult> response) {
                        view.hideDownloadProgress();
                        if (response == null) {
                            FontStatistics.reportDownloadResult(false, new ApmRecord("", "", 9));
                            view.resetDownloadState("");
                            return;
                        }
                        if (!response.c() || response.d() == null) {
                            FontStatistics.reportDownloadResult(false, NetworkUtils.buildResponseStat(response));
                            view.resetDownloadState("");
                            return;
                        }
                        FontDownloadUrlResult result = response.d();
                        // Any non-zero errcode is reported. Only 87004 leads to onPaymentRequired,
                        // which receives the caller's showPaymentDialog flag unchanged, and every
                        // other code resets the download state.
                        if (result.getErrcode() != 0) {
                            FontStatistics.reportDownloadResult(false, new ApmRecord("", String.valueOf(result.getErrcode()), 11));
                            if (result.getErrcode() == 87004) {
                                view.onPaymentRequired(font, showPaymentDialog);
                            } else {
                                view.resetDownloadState("");
                            }
                            return;
                        }
                        // Success requires data with a non-empty URL. A result with errcode 0 but
                        // no URL is treated as a failure.
                        if (result.getData() != null && !TextUtils.isEmpty(result.getData().getUrl())) {
                            FontStatistics.reportDownloadResult(true, null);
                            view.onDownloadUrlReady(font, result);
                        } else {
                            view.resetDownloadState("");
                            FontStatistics.reportDownloadResult(false, new ApmRecord("", "", 10));
                        }
                    }
                });
    }
}
