package com.zaltatro.common.widget.blur.event;

/**
 * The EventBus message between a blurred dialog and the page behind it: 1 redraw the blur, 2 ask
 * for the view to blur, 3 ask for the overlay colour, 4 set the overlay colour (obj). The page
 * answers an ask through onResult, which hands the answer to the asker's callback.
 */
public class BlurDialogEvent {

    /** Takes the answer to an ask. */
    public interface BlurCallBack {
        void onResult(Object... obj);
    }

    public final short eventType;
    public final Object obj;
    private final BlurCallBack callBack;

    public BlurDialogEvent(short eventType) {
        this(eventType, null, null);
    }

    public BlurDialogEvent(short eventType, Object obj) {
        this(eventType, obj, null);
    }

    public BlurDialogEvent(short eventType, BlurCallBack callBack) {
        this(eventType, null, callBack);
    }

    private BlurDialogEvent(short eventType, Object obj, BlurCallBack callBack) {
        this.eventType = eventType;
        this.obj = obj;
        this.callBack = callBack;
    }

    /** Answers the ask; nothing happens for an event without a callback. */
    public void onResult(Object... result) {
        if (callBack != null) {
            callBack.onResult(result);
        }
    }
}
