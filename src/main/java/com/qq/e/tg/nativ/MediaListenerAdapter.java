/*
 * Adapts the SDK's generic event callback to the media-specific listener by switching on the
 * numeric event type, unpacking the optional single parameter and calling the matching listener
 * method.
 */
package com.qq.e.tg.nativ;

import com.qq.e.comm.FlowZoneUtils;
import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.adevent.ADListener;
import com.qq.e.comm.util.GDTLogger;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class MediaListenerAdapter implements ADListener {
    /**
     * The listener receives every callback and is stored unchecked as given to the constructor.
     */
    private MediaListener listener;

    static {
        SdkLoadIndicator_55.trigger();
    }

    public MediaListenerAdapter(MediaListener listener) {
        this.listener = listener;
    }

    @Override
    public void onADEvent(ADEvent event) {
        switch (event.getType()) {
            // video loaded
            case 1:
                // Only a payload of exactly one Integer is accepted, so paras {1500} calls
                // onVideoReady(1500); any other shape is logged and no callback fires.
                if (event.getParas().length == 1 && event.getParas()[0] instanceof Integer) {
                    listener.onVideoReady(((Integer) event.getParas()[0]).intValue());
                } else {
                    GDTLogger.e("NativeMedia ADEvent Paras error!");
                }
                break;
            // video started
            case 2:
                listener.onVideoStart();
                break;
            // video paused
            case 3:
                listener.onVideoPause();
                break;
            // video completed
            case 4:
                listener.onVideoComplete();
                break;
            // video error, parameter is the error code
            case 5:
                if (event.getParas().length == 1 && event.getParas()[0] instanceof Integer) {
                    int flowCards = ((Integer) event.getParas()[0]).intValue();
                    // The raw integer code is turned into an error object through
                    // FlowZoneUtils.getAdError before it reaches the listener.
                    listener.onVideoError(FlowZoneUtils.getAdError(flowCards));
                } else {
                    GDTLogger.e("NativeMedia ADEvent Paras error!");
                }
                break;
            // replay button clicked
            case 6:
                listener.onReplayButtonClicked();
                break;
            // ad button clicked
            case 7:
                listener.onADButtonClicked();
                break;
            // full screen state changed
            case 8:
                // Same one-parameter check as the other payload cases, but the value must be a
                // Boolean, which is unboxed for the callback.
                if (event.getParas().length == 1 && event.getParas()[0] instanceof Boolean) {
                    listener.onFullScreenChanged(((Boolean) event.getParas()[0]));
                } else {
                    GDTLogger.e("NativeMedia ADEvent Paras error!");
                }

                break;
            // Unknown event types are ignored silently, unlike malformed payloads, which are
            // logged.
            default:
        }
    }
}
