package de.greenrobot.event;

/**
 * Stand-in for the event base class that the app's EventBus build adds to de.greenrobot.event and
 * that the served EventBus 2.4.0 does not ship: a what code and the arguments that go with it, and
 * for an event that asks something, the callback that takes the answer.
 */
public class BaseEventBusEvent {
    /** Takes the answer to an event that asks something (the subscriber calls it back). */
    public interface EventBusCallback {
        void onResult(Object... result);
    }

    protected short what;
    protected Object[] args;
    private EventBusCallback callback;

    public BaseEventBusEvent() {
    }

    public BaseEventBusEvent(short what) {
        this.what = what;
    }

    public BaseEventBusEvent(short what, Object... args) {
        this.what = what;
        this.args = args;
    }

    public short getWhat() {
        return what;
    }

    /** The argument at index, or null when there is none. */
    public Object getArgument(int index) {
        return args == null || index < 0 || index >= args.length ? null : args[index];
    }

    /** Whether the argument at index is there and of the type. */
    public boolean checkProtoTypeValid(Class<?> type, int index) {
        return type != null && type.isInstance(getArgument(index));
    }

    public Object[] getArguments() {
        return args;
    }

    /** The callback for the answer; returns this event, to post it on. */
    public BaseEventBusEvent setCallBack(EventBusCallback callback) {
        this.callback = callback;
        return this;
    }

    /** The callback for the answer, null when the poster wants none. */
    public EventBusCallback getCallback() {
        return callback;
    }
}
