/*
 * Task that calls onStatus(code, value) on every StatusListener in the list it was built with, in
 * list order, on whatever thread executes it.
 */
package talvarix.internal;

import java.util.List;

import sdk.SdkMark;

@SdkMark(code = 58)
final class ListenerNotifier extends NamedTask {
    final EventDispatcher dispatcher;
    List listeners;
    int code;
    String value;

    ListenerNotifier(EventDispatcher dispatcher, String name, List list, int code, String value) {
        super(name);
        this.dispatcher = dispatcher;
        this.listeners = list;
        this.code = code;
        this.value = value;
    }

    @Override
    public final void execute() {
        for (StatusListener sInterface : (List<StatusListener>) this.listeners) {
            sInterface.onStatus(this.code, this.value);
        }

    }
}
