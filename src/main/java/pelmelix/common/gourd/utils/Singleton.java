/*
 * Lazily builds one value per Singleton object: get calls createInstance under the object's lock
 * on first use and returns the stored value afterward.
 */
package pelmelix.common.gourd.utils;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public abstract class Singleton<T> {
	private T instance;

	static {
		SdkLoadIndicator_58.trigger();
	}

	protected abstract T createInstance();

	public final T get() {
		synchronized (this) {
			if (instance == null) {
				instance = createInstance();
			}
			return instance;
		}
	}
}
