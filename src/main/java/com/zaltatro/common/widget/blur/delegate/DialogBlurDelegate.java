/*
 * Connects a blurring target view to the view behind a dialog through EventBus. onDialogShow
 * registers the delegate and posts a type-2 request. Its callback supplies the view to blur and
 * triggers a type-3 request for the overlay color. That color and the blurred view are then
 * applied to the target according to its class. While registered, type 1 invalidates the target
 * and type 4 recolors it, until onDialogDismiss unregisters. Calls must come in the order show,
 * events, dismiss.
 */
package com.zaltatro.common.widget.blur.delegate;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.blur.BlurringLinearLayout;
import com.zaltatro.common.widget.blur.BlurringRelativeLayout;
import com.zaltatro.common.widget.blur.BlurringView;
import com.zaltatro.common.widget.blur.event.BlurDialogEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class DialogBlurDelegate {

    /**
     * Weak references, so the delegate does not keep either view alive. get() returns null once a
     * view has been collected.
     */
    private WeakReference<View> blurredViewRef, targetViewRef;

    public void onDialogShow(View targetView) {
        if (DebugLog.isDebug){
            DebugLog.logDebug("blur_dev8","blur onDialogShow");
        }

        // Registering makes EventBus deliver BlurDialogEvent posts to onEvent until
        // onDialogDismiss unregisters.
        try {
            Context context = KGCommonApplication.getContext();
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        

        targetViewRef = new WeakReference<View>(targetView);

        // Event type 2 asks for the view to be blurred
        final BlurDialogEvent blurViewEvent = new BlurDialogEvent((short) 2, new BlurDialogEvent.BlurCallBack() {
            @Override
            public void onResult(Object... obj) {
                // The subscriber that handles type 2 must answer with exactly one View. These
                // checks reject a null, longer or non-View result.
                AppUtils.checkNotNull(obj);
                int count = obj.length;
                AppUtils.checkEquals(count, 1);
                AppUtils.checkTrue(obj[0] instanceof View);

                handleBlurredViewInvalidate((View) obj[0]);
            }
        });
        // While registered, this delegate's own onEvent also receives the post. It has no case for
        // types 2 and 3, so it ignores them.
        EventBus.getDefault().post(blurViewEvent);
    }

    private void handleBlurredViewInvalidate(View blurredView) {
        blurredViewRef = new WeakReference<>(blurredView);

        // Captured strongly by the callback below, so the target stays reachable while that
        // callback is held. It is null if already collected, which falls to the last branch.
        final View targetView = targetViewRef.get();


        // Event type 3 asks for the overlay color
        final BlurDialogEvent event = new BlurDialogEvent((short) 3, new BlurDialogEvent.BlurCallBack() {
            @Override
            public void onResult(Object... obj) {
                AppUtils.checkNotNull(obj);
                int count = obj.length;
                AppUtils.checkEquals(count, 1);

                // Unboxing needs an Integer. A null or any other type throws.
                int overlayColor = (int) obj[0];
                if (targetView instanceof BlurringView){
                    BlurringView blurringView = (BlurringView) targetView;
                    blurringView.setBlurredView(blurredViewRef.get());
                    blurringView.setOverlayColor(overlayColor);
                    blurringView.invalidate();

                }else if (targetView instanceof BlurringRelativeLayout){
                    BlurringRelativeLayout blurringRelativeLayout = (BlurringRelativeLayout) targetView;
                    blurringRelativeLayout.setBlurredView(blurredViewRef.get());
                    blurringRelativeLayout.setOverlayColor(overlayColor);
                    blurringRelativeLayout.invalidate();

                }else if (targetView instanceof BlurringLinearLayout){
                    BlurringLinearLayout blurringLinearLayout = (BlurringLinearLayout) targetView;
                    blurringLinearLayout.setBlurredView(blurredViewRef.get());
                    blurringLinearLayout.setOverlayColor(overlayColor);
                    blurringLinearLayout.invalidate();

                }else{

                    // Unknown target types are only logged here, and only when DebugLog.isDebug is
                    // set. Type 4 in onEvent calls AppUtils.fail in the same case.
                    if (DebugLog.isDebug){
                        DebugLog.logDetail("DialogBlurDelegate","targetView="+ targetView);
                    }

                }
            }
        });

        EventBus.getDefault().post(event);
    }

    public void onDialogDismiss() {
        if (DebugLog.isDebug){
            DebugLog.logDebug("blur_dev8","blur onDialogDismiss");
        }
        // Must follow onDialogShow. After this call the delegate receives no more events.
        EventBus.getDefault().unregister(this);
    }


    /**
     * @param event when BlurDialogEvent.eventType is
     *              1: invalidate target view
     *              4: set the color for the target view
     */
    public void onEvent(BlurDialogEvent event) {
        // Types other than 1 and 4 fall through the switch with no effect.
        switch (event.eventType) {
            case 1:
                if (DebugLog.isDebug){
                    DebugLog.logDebug("blur_dev8","blur update blurring dialog");
                }
                View targetView = targetViewRef.get();
                if (targetView != null) {
                    targetView.invalidate();
                }
                break;
            case 4:
                // event.obj must be an Integer color. It is unboxed before the target view is
                // checked.
                int overlayColor = (int) event.obj;

                targetView = targetViewRef.get();
                if (targetView == null) {
                    return;
                }

                if (targetView instanceof BlurringView){
                    BlurringView blurringView = (BlurringView) targetView;
                    blurringView.setOverlayColor(overlayColor);
                    blurringView.invalidate();

                }else if (targetView instanceof BlurringRelativeLayout){
                    BlurringRelativeLayout blurringRelativeLayout = (BlurringRelativeLayout) targetView;
                    blurringRelativeLayout.setOverlayColor(overlayColor);
                    blurringRelativeLayout.invalidate();

                }else if (targetView instanceof BlurringLinearLayout){
                    BlurringLinearLayout blurringLinearLayout = (BlurringLinearLayout) targetView;
                    blurringLinearLayout.setOverlayColor(overlayColor);
                    blurringLinearLayout.invalidate();

                }else {
                    AppUtils.fail();
                }

                break;
        }
    }
}
