/*
 * Pairs media-button key events with playback actions that occur close together in time and
 * reports each matched pair as a statistics event. Each side keeps at most one pending item. Every
 * incoming action clears the pending button event, and every button event clears the pending
 * action. An incoming item that falls inside the window of the item it just cleared is reported
 * together with it and is not stored. Otherwise it becomes the new pending item for the other side
 * to match.
 */
package com.zaltatro.common.headset;

import android.bluetooth.BluetoothDevice;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.ServiceLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 耳机按键事件统计
 * <p>
 * 当按键事件在动作之后 2000ms 内发生，或动作在按键事件之后 1000ms 内发生，则上报
 * </p>
 */
public class MediaButtonTracker {

    /**
     * The holder class creates the single instance lazily on the first call.
     */
    public static MediaButtonTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * In debug builds, creating the tracker outside the supported process throws, so misuse shows
     * up during development.
     */
    private MediaButtonTracker() {
        if (DebugLog.DEBUG && !KGCommonApplication.isSupportProcess()) {
            throw new RuntimeException("wrong process");
        }
    }

    public void onPrimaryAction() {
        recordAction(1, null);
    }

    /**
     * The extra is the device's address and name joined by "#", or null when no device is given.
     */
    public void onDeviceAction(BluetoothDevice device) {
        String extra = null;
        if (device != null) {
            extra = device.getAddress() + "#" + device.getName();
        }
        recordAction(2, extra);
    }

    public void onTertiaryAction() {
        recordAction(3, null);
    }

    private void recordAction(int type, String extra) {
        if (DebugLog.DEBUG) {
            DebugLog.debug("MediaButtonTracker", "onAction:\n" + type + ", " + extra + "\n" + pendingEvent);
        }
        // clear pending event
        ButtonEvent lastEvent = pendingEvent;
        pendingEvent = null;
        // create new action
        Action2 newAction = new Action2(type, extra);

        long startTime = 0;
        if (lastEvent != null) {
            // An action matches a button event only within 1000 ms after it; for example, an event
            // at 5000 and an action at 5600 fall before the 6000 cutoff, so they are reported.
            startTime = lastEvent.time + 1000;
        }

        if (lastEvent != null && currentTime() < startTime) {
            reportAutoDetect(newAction, lastEvent);
            return;
        }

        // save action as pending action
        pendingAction = newAction;
    }

    public void onMediaButton(int keyCode, String from) {
        if (DebugLog.DEBUG) {
            DebugLog.debug("MediaButtonTracker", "onMediaButton:\n" + keyCode + ", " + from + "\n" + pendingAction);
        }
        // clear pending action
        Action2 lastAction = pendingAction;
        pendingAction = null;
        // create new event
        ButtonEvent newEvent = new ButtonEvent(keyCode, from);

        long startTime = 0;
        if (lastAction != null) {
            // A button event matches an action only within 2000 ms after it; for example, an
            // action at 10000 and an event at 11500 fall before 12000 and are reported, while an
            // event at 12500 becomes pending.
            startTime = lastAction.time + 2000;
        }

        if (lastAction != null && currentTime() < startTime) {
            reportAutoDetect(lastAction, newEvent);
            return;
        }

        // save event as pending event
        pendingEvent = newEvent;
    }

    private void reportAutoDetect(Action2 action, ButtonEvent event) {
        // The difference is negative when the action came second; for the 5000 and 5600 pair above
        // it is -600 ms.
        long timeDiff = event.time - action.time;
        ServiceLog.log("MediaButtonTracker", "onAutoMediaButtonDetect(" + timeDiff + "ms): " + action + ", " + event);
        // Null from or extra values are sent as the text "null" because of String.valueOf.
        StatisticsEvent staticsEvent = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.MEDIA_BUTTON_AUTO_DETECT)
                .setSvar1(String.valueOf(action.type)).setSvar2(String.valueOf(action.time))
                .setIvar1(String.valueOf(event.keyCode)).setIvarr2(String.valueOf(event.time))
                .setAbsSvar3(String.valueOf(event.from)).setSvar4(String.valueOf(action.extra)) ;
        StatisticsReporter.report(staticsEvent);
    }

    private static long currentTime() {
        return System.currentTimeMillis();
    }


    /**
     * Both slots are volatile, so each thread reads the latest value; each handler reads a slot
     * and then clears it.
     */
    private volatile ButtonEvent pendingEvent;
    private volatile Action2 pendingAction;

    private static class InstanceHolder {
        static MediaButtonTracker INSTANCE = new MediaButtonTracker();
    }

    private static class ButtonEvent {
        public int keyCode;
        public String from;
        public long time;

        public ButtonEvent(int keyCode, String from) {
            this.keyCode = keyCode;
            this.from = from;
            this.time = currentTime();
        }

        @Override
        public String toString() {
            return "ButtonEvent{" +
                    "keyCode=" + keyCode +
                    ", from='" + from + '\'' +
                    ", time=" + time +
                    '}';
        }
    }

    private static class Action2 {
        public int type;
        public String extra;
        public long time;

        public Action2(int type, String extra) {
            this.type = type;
            this.extra = extra;
            this.time = currentTime();
        }

        @Override
        public String toString() {
            return "Action{" +
                    "type=" + type +
                    ", extra='" + extra + '\'' +
                    ", time=" + time +
                    '}';
        }
    }

}
