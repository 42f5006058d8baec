// Stand-in for the network library's GET annotation (Retrofit 2's @GET) under its short package name; read by c.t.
package http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GetRequest {
    /** the path, resolved against the base url; empty: the base url itself */
    String value() default "";
}
