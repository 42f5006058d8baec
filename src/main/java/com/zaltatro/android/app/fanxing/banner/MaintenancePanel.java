/*
 * Asks the server whether a stop-service page is active; status 1 replaces the fallback view with
 * a full-screen web page hosted in a child fragment of the given fragment, and any other status
 * hides it again. setViews must be given both views before a result arrives, otherwise showWeb
 * returns without showing anything. The content view may be a ViewStub, which is inflated the
 * first time the page is shown. lastStatus is static, so the last status received is shared across
 * all instances. The optional back button only reports through OnCloseListener, and the caller
 * decides what closing does.
 */
package com.zaltatro.android.app.fanxing.banner;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.KanMainFragment;
import com.zaltatro.android.app.fanxing.api.KanStopServerRequest;
import com.zaltatro.android.app.fanxing.entity.KanStopServerEntity;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;

public class MaintenancePanel {

    private static final String TAG = MaintenancePanel.class.getSimpleName();
    private View contentView;
    private View fallbackView;
    private Fragment fragment;
    private boolean showBackButton = false;
    private OnCloseListener listener;
    private static int lastStatus = 0;

    public MaintenancePanel(KanMainFragment fragment, boolean showBackButton, OnCloseListener listener) {
        this.fragment = fragment;
        this.showBackButton = showBackButton;
        this.listener = listener;
    }

    public void setViews(View contentView, View fallbackView) {
        // If either view is null, the previous pair is kept unchanged.
        if(contentView == null || fallbackView == null) return;
        this.contentView = contentView;
        this.fallbackView = fallbackView;
    }

    private void setupLayout() {
        // After the first inflate, contentView points at the inflated layout, so later calls skip
        // this step.
        if(contentView instanceof ViewStub) {
            contentView = ((ViewStub)contentView).inflate();
        }
        View background = contentView.findViewById(R.id.g4u);
        // The view with id g4u, when present, is set to the screen height in pixels.
        int screenHeight = DisplayUtils.getScreenHeight(KGApplication.getContext());
        if(background != null) {
            ViewGroup.LayoutParams ip = background.getLayoutParams();
            ip.height = screenHeight;
            background.setLayoutParams(ip);
        }
        // setupLayout runs on every showWeb; setOnClickListener replaces the earlier listener, so
        // the back button never holds two.
        if(showBackButton) {
            View backButton = contentView.findViewById(R.id.g4w);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if(listener != null) {
                        listener.onClose();
                    }
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {}
                    handleClick(view);
                }
            });

        }
    }

    private void showWeb(KanStopServerEntity entity) {
        if(contentView == null || fallbackView == null) return;
        String url = entity.getUrl();
        if(TextUtils.isEmpty(url)) return;
        // A URL that Patterns.WEB_URL rejects is dropped without notice, and the current views
        // stay as they are.
        if(!Patterns.WEB_URL.matcher(url).matches()) return;
        setupLayout();
        if(contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if(fallbackView != null) {
            fallbackView.setVisibility(View.GONE);
        }

        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putBoolean("is_hide_titlebar", true);
        bundle.putBoolean("is_show_title_back_arrow", false);
        bundle.putBoolean("kg_felxo_web_fragment_hide_progressbar", true);

        // A new web fragment is built on each showWeb; replace with the same TAG swaps out any
        // earlier one in container g4v.
        KGFelxoWebFragment webFragment = new KGFelxoWebFragment();
        webFragment.setArguments(bundle);
        webFragment.setInvokeFragmentFirstStartBySelf();

        // commitAllowingStateLoss lets the page be shown even after the parent fragment's state
        // has been saved.
        fragment.getChildFragmentManager().beginTransaction()
                .replace(R.id.g4v, webFragment, TAG)
                .commitAllowingStateLoss();

    }

    public void hidePanel() {
        if(contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if(fallbackView != null) {
            // The fallback view comes back only when YoungModeManager.hasPasswordSet() is false;
            // otherwise both views stay hidden.
            if(!YoungModeManager.hasPasswordSet()) {
                fallbackView.setVisibility(View.VISIBLE);
            }
        }
        if(fragment != null) {
            // The web fragment is found by TAG and removed, so a later showWeb always adds a fresh
            // one.
            Fragment f = fragment.getChildFragmentManager().findFragmentByTag(TAG);
            if(f != null) {
                fragment.getChildFragmentManager().beginTransaction()
                        .remove(f).commitAllowingStateLoss();
            }
        }
    }

    public void fetchStatus() {
        if(fragment == null) return;
        KanStopServerRequest request = new KanStopServerRequest(fragment.getActivity());
        request.loadStopServer(new DataCallback(KanStopServerEntity.class){
            @Override
            public void success(Object o, long l) {
                handleEntity((KanStopServerEntity) o, l);
            }

            public void handleEntity(KanStopServerEntity entity, long timerClock) {
                // The result may arrive after the fragment has left its activity or while the
                // activity is finishing; such results are dropped.
                Activity activity = fragment.getActivity();
                if(activity == null || activity.isFinishing() || entity == null) {
                    return;
                }
                if(TextUtils.isEmpty(entity.getUrl())) {
                    // A missing URL is replaced by a fixed maintenance-page address, so status 1
                    // still has a page to show.
                    entity.setUrl("https://mobile.liveapp.example/cterm/ssr/ether_viewer/m/views/index.html/id/system_maintainance");
                }
                lastStatus = entity.getStatus();
                // Any status other than 1, including 0, hides the page and may restore the
                // fallback view.
                if(lastStatus == 1) {
                    showWeb(entity);
                } else {
                    hidePanel();
                }

            }

            @Override
            public void fail(int i, String s, ErrorType error) {
                // Failures are only logged; the panel keeps whatever state it had.
                DebugLog.error(TAG,"error msg:" +s);
            }
        });
    }

    public void close() {
        hidePanel();
    }

    public interface OnCloseListener {
        void onClose();
    }
}
