/*
 * Debug screen that shows a loading indicator, waits five seconds, then always fails in the map
 * step, because failTest throws. The error therefore reaches the main thread and shows the failure
 * view. On every loadData call a new LoadInfo is built from LoadReporter with the failure view.
 * The LoadInfo is told when content is shown, when loading succeeds and when it fails. Tapping the
 * failure view starts the load again.
 */
package com.zaltatro.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 用于测试LoadInfo
 * 
 * 演示：用LoadReporter获取LoadInfo，再在异步操作前后执行LoadInfo的操作
 */
@FragmentId(id = 528178838)
public class DebugFragment extends DelegateFragment implements View.OnClickListener {

    private TextView contentText;

    private CommonLoadingView loadingView;

    private KGLoadFailureCommonViewBase failureView;

    /**
     * Stays null until loadData runs; showLoading, showContent and showError all dereference it.
     */
    private LoadInfo request = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lg, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        contentText = root.findViewById(com.tencent.talvarix.R.id.content);
        loadingView = root.findViewById(R.id.fau);
        failureView = root.findViewById(R.id.ff1);
        // Only the failure view is given this listener here, so retries normally come from tapping
        // it.
        failureView.setOnClickListener(this);

        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("测试页面");
        getTitleDelegate().setBackVisible(false);

        // The first load starts as soon as the views are bound, so the fields above must be set
        // before this call.
        loadData();
    }

    private void loadData() {

        // 设置LoadInfo 个性化配置
        request = LoadReporter.newBuilder().setFailureView(failureView).build();

        showLoading();

        // The five-second delay and the map run off the main thread because of subscribeOn(io).
        // observeOn(mainThread) moves the callbacks to the UI thread, so they can touch views.
        Observable.just("load finish").delay(5, TimeUnit.SECONDS).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                return failTest(s);
            }

            private String failTest(String it) {
                throw new RuntimeException("Test Exception");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                showResult(s);
            }

            private void showResult(String it) {
                contentText.setText(it);
                showContent();
                // Reached only if map returns normally; succeed is called after the text is
                // already visible.
                request.succeed();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showFailure(throwable);
            }

            private void showFailure(Throwable it) {
                // The throwable is not inspected; any error leads to the same failure display.
                showError();
            }
        }, new Action0() {
            // Completion needs no work, because the success and error callbacks already update the
            // views.
            @Override
            public void call() {
            }
        });
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.INVISIBLE);
        // notifyContentShown is also called while the loading indicator is up, not only when real
        // content appears.
        request.notifyContentShown();
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        contentText.setVisibility(View.VISIBLE);
        request.notifyContentShown();
    }

    private void showError() {
        loadingView.setVisibility(View.GONE);
        contentText.setVisibility(View.INVISIBLE);
        request.showLoadFailed();
    }

    public void handleClick(View v) {
        // Both ids lead to the same reload; each call builds a fresh LoadInfo.
        if (v.getId() == R.id.kjf) {
            loadData();
        } else if (v.getId() == R.id.ff1) {
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Any failure in click tracking is swallowed, so handleClick still runs.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
        }
        handleClick(v);
    }
}
