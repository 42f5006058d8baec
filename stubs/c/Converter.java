// Stand-in for Retrofit 2's Converter under the obfuscated package, with its plain member names.
package c;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface Converter<F, T> {
    T convert(F value) throws IOException;

    /** Answers a converter for a type, or null to let the next factory try. */
    abstract class Factory {
        public Converter<?, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return a(type, annotations, retrofit);
        }

        /** responseBodyConverter under its short name */
        public Converter<?, ?> a(Type type, Annotation[] annotations, Retrofit retrofit) {
            return null;
        }

        public Converter<?, ?> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                Annotation[] methodAnnotations, Retrofit retrofit) {
            return null;
        }
    }
}
