// Stand-in for Retrofit 2's Converter under its obfuscated name.
package c;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface f_2<F, T> {
    /** convert */
    T a(F value) throws IOException;

    /** Converter.Factory: answers a converter for a type, or null to let the next factory try. */
    abstract class a_2 {
        /** responseBodyConverter */
        public f_2<?, ?> a(Type type, Annotation[] annotations, t retrofit) {
            return null;
        }

        /** requestBodyConverter */
        public f_2<?, ?> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, t retrofit) {
            return null;
        }
    }
}
