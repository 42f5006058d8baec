/*
 * Holds one lazily created instance, using double-checked locking on the class with a volatile
 * field so other threads see it fully built.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class SingletonHolder {
  private static volatile SingletonHolder instance;

  static {
    SdkLoadIndicator_58.trigger();
  }

  private SingletonHolder() {
  }

  public static SingletonHolder getInstance() {
    if (instance == null) {
      synchronized (SingletonHolder.class) {
        if (instance == null) {
          instance = new SingletonHolder();
        }
      }
    }
    return instance;
  }
}
