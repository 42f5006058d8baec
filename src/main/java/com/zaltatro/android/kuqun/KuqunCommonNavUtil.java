/*
 * Static helpers that open screens of the group feature through a KuqunNavigator that
 * FlowZoneUtils loads asynchronously. Each method captures its arguments in a PlayerStateCallback.
 * On success the loaded object is cast to KuqunNavigator, and the matching navigator method gets
 * the captured values. openDiscoverTab, openAutoApplyGroup and openMainPage build a Bundle and
 * share dispatchToNavigator, which calls openMainWithBundle. Failures are only logged in debug
 * builds, except in openChatFragment, which shows a toast; nothing is returned, and the screen
 * opens later or not at all.
 */
package com.zaltatro.android.kuqun;

import android.os.Bundle;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.router.PlayerStateCallback;
import com.zaltatro.framework.router.loader.FlowZoneUtils;

public class KuqunCommonNavUtil {
    public static void openDiscoverTab(final int tab,String name){
        final Bundle bundle = new Bundle();
        // Tab 1 becomes main-page jump tab 2; any other value goes to the discovery pre-select
        // key, e.g. tab 3 gives kuqun_discovery_pre_select_tab=3 and no jump tab.
        if(tab == 1){
            bundle.putInt("kuqun_main_start_jump_tab", 2);
        }else{
            bundle.putInt("kuqun_discovery_pre_select_tab",tab);
        }
        bundle.putString("source", name);
        dispatchToNavigator(bundle);
    }

    public static void openAutoApplyGroup(String name) {
        Bundle bundle = new Bundle();
        bundle.putInt("kuqun_main_start_jump_tab", 2);
        // Same jump tab 2 as openDiscoverTab(1), plus the auto-apply flag set to 1.
        bundle.putInt("kuqun_discovery_auto_apply_group", 1);
        bundle.putString("source", name);
        dispatchToNavigator(bundle);
    }

    public static void openMainPage(String name) {
        Bundle bundle = new Bundle();
        // Only the source is set, so the navigator receives no jump or tab key.
        bundle.putString("source", name);
        dispatchToNavigator(bundle);
    }

    private static void dispatchToNavigator(final Bundle bundle) {
        // The bundle is final because the callback reads it later, once the navigator has loaded.
        FlowZoneUtils.getInstance().load(KuqunNavigator.class, new PlayerStateCallback() {
            @Override
            public void onFailure(Object obj) {
                if (DebugLog.isDebug()){
                    // Outside debug builds a failed load is dropped silently and the caller is not
                    // told.
                    DebugLog.e("navlog", "obj = " + obj);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                // The cast assumes load delivers a KuqunNavigator; any other object throws
                // ClassCastException here.
                navigate((KuqunNavigator) obj);
            }

            public void navigate(KuqunNavigator navigator) {
                navigator.openMainWithBundle(bundle);
            }
        });
    }

    public static void openFragment(final AbsFrameworkFragment fragment, final int viewType, final String viewName){
        // Delegates with sourceType 0.
        openFragmentWithSource(fragment, viewType, 0, viewName);
    }

    public static void openFragmentWithSource(final AbsFrameworkFragment fragment, final int viewType, final int sourceType, final String viewName){
        FlowZoneUtils.getInstance().load(KuqunNavigator.class, new PlayerStateCallback() {

            @Override
            public void onFailure(Object obj) {
                if (DebugLog.isDebug()){
                    DebugLog.e("navlog", "obj = " + obj);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                navigate((KuqunNavigator) obj);
            }

            public void navigate(KuqunNavigator navigator) {
                navigator.openFragmentWithSource(fragment, viewType, sourceType, viewName);
            }
        });
    }

    /**
     * kuqunId and source fill the navigator's viewType and viewName parameters.
     */
    public static void openChatFragment(final AbsBaseActivity activity, final int kuqunId, final String source){
        if (DebugLog.isDebug()){
            DebugLog.debug("navlog KuqunCommonNavUtil","openKuqunChatFragment --- source:" + source);
        }

        FlowZoneUtils.getInstance().load(KuqunNavigator.class, new PlayerStateCallback() {
            @Override
            public void onFailure(Object obj) {
                // A failed load is shown to the user, and the message passes through
                // KuqunUtils.replaceKuqunName first.
                activity.showToast(KuqunUtils.replaceKuqunName("加载酷群失败"));
            }

            @Override
            public void onSuccess(Object obj) {
                navigate((KuqunNavigator) obj);
            }

            public void navigate(KuqunNavigator navigator) {
                navigator.openChatFragment(activity, kuqunId, source);
            }
        });
    }

    public static void openFragmentWithIndex(final AbsFrameworkFragment fragment, final int viewType,final String viewName,final int index){

        FlowZoneUtils.getInstance().load(KuqunNavigator.class, new PlayerStateCallback() {
            @Override
            public void onFailure(Object obj) {
                if (DebugLog.isDebug()){
                    DebugLog.e("navlog", "obj = " + obj);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                navigate((KuqunNavigator) obj);
            }

            public void navigate(KuqunNavigator navigator) {
                navigator.openFragmentWithIndex(fragment,viewType,viewName,index);
            }
        });

    }

    public static void openFragmentWithBundle(final AbsFrameworkFragment fragment, final int viewType,final Bundle args) {
        FlowZoneUtils.getInstance().load(KuqunNavigator.class, new PlayerStateCallback() {

            @Override
            public void onFailure(Object obj) {
                if (DebugLog.isDebug()){
                    DebugLog.e("navlog", "obj = " + obj);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                navigate((KuqunNavigator) obj);
            }

            public void navigate(KuqunNavigator navigator) {
                // args goes straight to the navigator, unlike the main-page calls, which build
                // their bundle in this class.
                navigator.openFragmentWithBundle(fragment,viewType, args);
            }
        });
    }

    public static void openFragmentFull(final AbsFrameworkFragment fragment,final int viewType,
                                        final int sourceType,final String viewName,final String url,
                                        final String title,final int index) {
        FlowZoneUtils.getInstance().load(KuqunNavigator.class, new PlayerStateCallback() {

            @Override
            public void onFailure(Object obj) {
                if (DebugLog.isDebug()){
                    DebugLog.e("navlog", "obj = " + obj);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                navigate((KuqunNavigator) obj);
            }

            public void navigate(KuqunNavigator navigator) {
                // url, title and index go to the navigator's sourcePath, titleName and isSource
                // parameters.
                navigator.openFragmentFull(fragment,viewType,sourceType,viewName,url,title,index);
            }
        });
    }
}
