package com.idlefish.flutterboost.container;

import android.app.Activity;

import com.idlefish.flutterboost.containers.FlutterSplashView;

import java.util.Map;

/**
 * Host of a Flutter container.
 */
public interface ContainerHost {


    /**
     * Resume and pause of the host itself, kept apart from the start, stop and destroy callbacks
     * in ContainerLifecycle.
     */
    void onResume();

    void onPause();

    Activity getActivity();

    // Get the related params related with current ContainerHost instance.
    Map<String, Object> getParams();

    // Get the related FlutterSplashView related with current ContainerHost instance.
    FlutterSplashView getSplashView();

    // Get the related page name related with current ContainerHost instance.
    String getPageName();
}
