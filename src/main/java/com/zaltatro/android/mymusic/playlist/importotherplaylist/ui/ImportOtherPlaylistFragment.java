/*
 * Shows a "matching" progress page while a WebView, created in code rather than inflated, loads
 * the URL from the arguments and reports pages to ImportPlaylistPresenter. Three Rx timers run
 * alongside: a 500 ms ticker raises a simulated percentage, a 5 s delay reveals the second tip,
 * and a 40 s timeout forces the error view. MatchWebViewClient decides which finished pages are
 * passed to fetchPlaylist. The presenter then calls back startResultFragment, which replaces this
 * page with ImportPlaylistingFragment, or showErrView. onDestroy cancels all three subscriptions
 * and destroys the WebView.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ImportPlaylistContract;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ImportPlaylistPresenter;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.entity.ImportPlaylistResult;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.util.ImportPlaylistHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.view.web.DataCollectWebView;
import com.zaltatro.common.datacollect.view.web.DataCollectWebViewClient;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.utils.DebugLog;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@FragmentId(value = 310103585)
public class ImportOtherPlaylistFragment extends DelegateFragment implements View.OnClickListener, ImportPlaylistContract.View {
    /**
     * Taken from the "url" argument; it is loaded first and included in error reports.
     */
    private String mUrl;
    private KGCircleAndPercentButton mButton;
    private ImageView mIvMatching;
    private TextView mTvTips1;
    private TextView mTvTips2;
    private DataCollectWebView mWebView;
    /**
     * The 40 s timeout; cancelled by showErrView and onDestroy.
     */
    private Subscription mSubscription;
    /**
     * The percentage ticker; stopped when either a result or an error arrives.
     */
    private Subscription mIntervalSub;
    /**
     * The 5 s delay that reveals mTvTips2.
     */
    private Subscription mGetSubscription;
    private ImportPlaylistContract.Presenter mImportPlaylistPresenter;
    /**
     * Set only by the timeout. Once true, startResultFragment returns without navigating, so a
     * late result cannot replace the error page.
     */
    private boolean isShowErrorView = false;
    /**
     * Running simulated percentage that each ticker tick adds to.
     */
    private int time = 0;
    private String which;
    private int maxSize;

    /**
     * Tri-state: null until the first shouldOverrideUrlLoading, true right after an override, and
     * false once the next page starts loading.
     */
    private Boolean isOverride = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ak9, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter gets this fragment as its View, so its results come back through
        // startResultFragment or showErrView.
        mImportPlaylistPresenter = (new ImportPlaylistPresenter(this));

        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitle("正在匹配歌单");
        getTitleDelegate().setBackVisible(false);
        getTitleDelegate().setBackgroundColor(getResources().getColor(com.zaltatro.common.R.color.kg_webview_title_background));

        mButton = (KGCircleAndPercentButton) findViewById(R.id.hlo);
        mButton.setOnClickListener(this);
        // Hidden until showErrView shows it as the close button.
        mButton.setVisibility(View.GONE);

        mTvTips1 = (TextView) findViewById(R.id.epk);
        mTvTips2 = (TextView) findViewById(R.id.epl);
        mTvTips2.setVisibility(View.GONE);
        // Schedules the reveal of the second tip after 5 s.
        showTips2();

        // The layout's background for this view is cast to AnimationDrawable; it spins until a
        // result or error stops it.
        mIvMatching = (ImageView) findViewById(R.id.hln);
        ((AnimationDrawable) mIvMatching.getBackground()).start();


        initWebView();

        // The ticker and the timeout both start from view creation, so the 40 s limit covers the
        // whole matching phase.
        setProcess();

        showErrorViewDelay();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        mWebView = new DataCollectWebView(getContext());
        // Both values come from the arguments, which must be set when the fragment is opened.
        mUrl = getArguments().getString("url");
        which = getArguments().getString("type");

        // Uses no cache and enables JavaScript; the same fixed user-agent string is set here and
        // sent as a request header below.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.90 Safari/537.36");

        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.90 Safari/537.36");
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.loadUrl(mUrl, headers);

        // The start URL is registered as pending with the presenter, just as every finished page
        // URL is later.
        mImportPlaylistPresenter.addPendingUrl(mUrl);

        mWebView.setWebViewClient(new MatchWebViewClient());
    }

    @Override
    public void waitForfirstStart() {
        waitForFragmentFirstStart();
    }

    public void stopAnimation() {
        Drawable background = mIvMatching.getBackground();
        if (background != null && background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).stop();
        }
    }


    @Override
    public void showErrView(int code, String msg) {
        // Stopping the ticker first keeps it from overwriting the error text in mTvTips1.
        ImportPlaylistHelper.unsubscribe(mIntervalSub);

        //旋转动画结束
        mIvMatching.setBackgroundDrawable(getResources().getDrawable(R.drawable.el5));

        boolean isHasMsg = !TextUtils.isEmpty(msg);
        if (isHasMsg) {
            mTvTips2.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        mTvTips2.setText(!isHasMsg ? getString(com.zaltatro.common.R.string.kg_import_playlist_match_error_message) : msg);
        ImportPlaylistHelper.bindErrorMessage(getContext(), mTvTips2, msg);
        mTvTips2.setVisibility(View.VISIBLE);

        //显示匹配错误
        if (code > 0) {
            mTvTips1.setText(getString(com.zaltatro.common.R.string.kg_import_playlist_match_error_hascode, code));
        } else {
            mTvTips1.setText(getString(com.zaltatro.common.R.string.kg_import_playlist_match_error));
        }

        // Codes of zero or below are reported as 0.
        ExceptionReporter.getInstance().report(11431395, "getList:" + (code <= 0 ? 0 : code) + ",url:" + mUrl);

        getTitleDelegate().setTitle("匹配失败");

        mButton.setVisibility(View.VISIBLE);

        // Cancels the timeout so it cannot call showErrView a second time.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) mSubscription.unsubscribe();
    }


    private void setProcess() {
        // Each tick adds 5, 6 or 7 at random, and the text updates only while the sum is below
        // 100. Ticks fire every 500 ms starting at once, so the display stops rising after 15 to
        // 20 ticks, about 7 to 10 seconds, and the last value shown is at most 99.
        int[] ar = {5, 6, 7};
        Random random = new Random();
        mIntervalSub = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        int i = ar[random.nextInt(3)];
                        time = time + i;
                        if (time < 100)
                            mTvTips1.setText(getString(com.zaltatro.common.R.string.kg_import_playlist_matching, (time)));
                    }
                });

    }

    @Override
    public void startResultFragment(ImportPlaylistResult result) {
        // The ticker and the animation stop even if the timeout already fired. In that case the
        // result is ignored and the error page stays.
        ImportPlaylistHelper.unsubscribe(mIntervalSub);
        stopAnimation();
        if (isShowErrorView) {
            return;
        }
        // Jumps the progress to 100 before leaving for the result page.
        mTvTips1.setText(getString(com.zaltatro.common.R.string.kg_import_playlist_matching, (100)));

        Bundle bundle = new Bundle(4);
        bundle.putParcelableArrayList("list", result.getList());
        bundle.putString("playlistname", result.getPlaylistName());
        bundle.putString("url", result.getUrl());
        bundle.putInt("count", result.getCount());
        bundle.putInt("max_size", maxSize);
        bundle.putBoolean("viewpager_framework_delegate_open_two_fragment", true);
        // The matched list, name, URL and count move to ImportPlaylistingFragment, which takes
        // this page's place.
        replaceFragment(ImportPlaylistingFragment.class, bundle);

    }

    public void onClickImplOnImportOtherPlaylistFragment(View v) {
        int id = v.getId();
        // The button, visible only after an error, closes the page.
        if (id == R.id.hlo) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // An instanceof check is used because showErrView may already have swapped the background
        // for a static drawable.
        if (mIvMatching.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) mIvMatching.getBackground()).stop();
        }

        ImportPlaylistHelper.unsubscribe(mSubscription);

        ImportPlaylistHelper.unsubscribe(mIntervalSub);

        ImportPlaylistHelper.unsubscribe(mGetSubscription);

        // Loading is stopped and the client detached before destroy, so no further page callbacks
        // reach the presenter.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.setWebViewClient(null);
            mWebView.destroy();
        }

        super.onDestroy();
    }

    private void showTips2() {
        mGetSubscription = Observable.just(null).delay(5L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        mTvTips2.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Controls which finished pages get fetched. Given isOverride: if no URL was ever overridden
     * it stays null and every finished page is fetched. After an override it is set true, the URL
     * is loaded in this view and recorded, and onPageStarted flips the flag to false. From then
     * on, only a finished page whose URL equals the last overridden one is fetched.
     */
    private class MatchWebViewClient extends DataCollectWebViewClient {

        /**
         * The last URL loaded through shouldOverrideUrlLoading; empty until then.
         */
        private String overUrl = "";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            isOverride = true;

            // Loading in this same view and returning true keeps the navigation here instead of
            // handing it to another app.
            view.loadUrl(url);
            overUrl = url;
            if (DebugLog.isDebug)
                DebugLog.d("import_url","override1 "  + isOverride + "  " + url);
            return true;
        }


        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Flips to false only after an override has happened; a null flag stays null.
            if (isOverride != null) {
                isOverride = false;
            }
            if (DebugLog.isDebug)
                DebugLog.d("import_url",(isOverride == null ? "null":"false") + " onPageStarted " + url);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // Every finished URL is registered as pending, whether or not it is fetched below.
            mImportPlaylistPresenter.addPendingUrl(url);
            if (DebugLog.isDebug)
                DebugLog.d("import_url","onPageFinished " + url);
            super.onPageFinished(view, url);
            if (isOverride == null) {
                mImportPlaylistPresenter.fetchPlaylist(url);
            } else if (!isOverride) {
                if (overUrl.equals(url)) {

                    mImportPlaylistPresenter.fetchPlaylist(url);
                }

            }
        }
    }

    private void showErrorViewDelay() {
        // Fires 40 s after view creation. isShowErrorView is set first, so a result arriving later
        // is ignored.
        mSubscription = Observable.just(null).delay(40L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        isShowErrorView = true;
                        showErrView(0, "");
                    }
                });
    }

    public void startAnimation() {

    }


    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        try {
            // Any failure in click tracking is swallowed so that the click handler still runs.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }
        onClickImplOnImportOtherPlaylistFragment(v);
    }
}
