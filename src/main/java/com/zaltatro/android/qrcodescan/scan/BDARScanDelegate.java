package com.zaltatro.android.qrcodescan.scan;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.scan.bdar.BDARCallback;
import com.zaltatro.android.scan.bdar.BdarPluginLoader;
import com.zaltatro.android.scan.bdar.IScanDelegate;

/**
 * The AR mode of the scan page: the AR plugin's scan delegate drawing into a GL view laid under
 * the page's views. Without the plugin loaded there is no delegate, isSucceed is false and the page
 * leaves the mode out.
 */
public class BDARScanDelegate implements IScanDelegate, BDARCallback {
    private final DelegateFragment fragment;
    private final GLSurfaceView glSurfaceView;
    private final IScanDelegate arDelegate;
    private boolean viewAdded;

    public BDARScanDelegate(DelegateFragment fragment) {
        this.fragment = fragment;
        this.glSurfaceView = new GLSurfaceView(fragment.getContext());
        this.arDelegate = BdarPluginLoader.createScanDelegate(fragment, glSurfaceView, this);
    }

    @Override
    public boolean isSucceed() {
        return arDelegate != null;
    }

    @Override
    public void startView() {
        if (!viewAdded && fragment.getView() instanceof ViewGroup) {
            ((ViewGroup) fragment.getView()).addView(glSurfaceView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewAdded = true;
        }
        glSurfaceView.setVisibility(View.VISIBLE);
        if (arDelegate != null) {
            arDelegate.startView();
        }
    }

    @Override
    public void stopView() {
        glSurfaceView.setVisibility(View.GONE);
        if (arDelegate != null) {
            arDelegate.stopView();
        }
    }

    @Override
    public void start() {
        if (arDelegate != null) {
            arDelegate.start();
        }
    }

    @Override
    public void stop() {
        if (arDelegate != null) {
            arDelegate.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (arDelegate != null) {
            arDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        glSurfaceView.onResume();
        if (arDelegate != null) {
            arDelegate.onResume();
        }
    }

    @Override
    public void onPause() {
        glSurfaceView.onPause();
        if (arDelegate != null) {
            arDelegate.onPause();
        }
    }

    @Override
    public void onFragmentPause() {
        if (arDelegate != null) {
            arDelegate.onFragmentPause();
        }
    }

    @Override
    public void onFragmentResume() {
        if (arDelegate != null) {
            arDelegate.onFragmentResume();
        }
    }

    @Override
    public void onFragmentResumeAfterPause() {
        if (arDelegate != null) {
            arDelegate.onFragmentResumeAfterPause();
        }
    }

    @Override
    public void onDestroy() {
        if (arDelegate != null) {
            arDelegate.onDestroy();
        }
        if (viewAdded && glSurfaceView.getParent() instanceof ViewGroup) {
            ((ViewGroup) glSurfaceView.getParent()).removeView(glSurfaceView);
        }
    }
}
