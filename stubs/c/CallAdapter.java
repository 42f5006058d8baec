// Stand-in for Retrofit 2's CallAdapter under the obfuscated package: turns a call into the type that a
// service method returns.
package c;

import java.lang.reflect.Type;

public interface CallAdapter {
    abstract class Factory {
        /** The adapted call, or null when this factory doesn't serve the return type. */
        public abstract Object adapt(Type returnType, b_2<?> call);
    }
}
