package de.greenrobot.event;

/**
 * Stand-in for the event base class that the app's EventBus build adds to de.greenrobot.event and
 * that the served EventBus 2.4.0 does not ship: a what code and the arguments that go with it.
 */
public class BaseEventBusEvent {
    protected short what;
    protected Object[] args;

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

    public Object[] getArguments() {
        return args;
    }
}
