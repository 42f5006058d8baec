/*
 * Task that calls onEvent(code) on every ResultListener2 in its list, in list order; the stored
 * value string is not passed to them.
 */
package talvarix.internal;

import java.util.List;

import sdk.SdkMark;

@SdkMark(code = 58)
final class ResultListenerNotifier extends NamedTask {
   final EventDispatcher dispatcher;
   List listeners;
   int code;
   String value;

   ResultListenerNotifier(EventDispatcher dispatcher, String name, List list, int code, String value) {
      super(name);
      this.dispatcher = dispatcher;
      this.listeners = list;
      this.code = code;
      this.value = value;
   }

   @Override
   public final void execute() {
      for (ResultListener2 rInterface : (List<ResultListener2>) this.listeners) {
         rInterface.onEvent(this.code);
      }

   }
}
