package sdk;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class of a bundled SDK with the code of that SDK; its SdkLoadIndicator_code tells when it is first loaded. */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface SdkMark {
    int code();

    /** The codes of the bundled SDKs whose classes have started to load. */
    final class Box {
        private static final java.util.Set<Integer> LOADED =
                java.util.Collections.synchronizedSet(new java.util.HashSet<Integer>());

        private Box() {
        }

        public static void markLoaded(int code) {
            LOADED.add(code);
        }
    }
}
