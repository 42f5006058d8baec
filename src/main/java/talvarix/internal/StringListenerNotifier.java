/*
 * Task that passes code and value to onGuid on every GuidListener in its list, in list order, when
 * executed.
 */
package talvarix.internal;

import java.util.List;

import sdk.SdkMark;

@SdkMark(code = 58)
final class StringListenerNotifier extends NamedTask {
   final EventDispatcher dispatcher;
    List listeners;
    int code;
    String value;

   StringListenerNotifier(EventDispatcher dispatcher, String name, List list, int code, String value) {
      super(name);
      this.dispatcher = dispatcher;
      this.listeners = list;
      this.code = code;
      this.value = value;
   }

   @Override
   public final void execute() {
      for(GuidListener gInterface : (List<GuidListener>)listeners) {
         gInterface.onGuid(code, value);
      }

   }
}
