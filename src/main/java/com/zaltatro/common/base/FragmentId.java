package com.zaltatro.common.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The statistics id of a page (a fragment or an activity), read at run time by {@link PageIdHelper}.
 * Pages give it as {@code value}, {@code id} or one of the other names; the first non-zero one counts.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FragmentId {
    int value() default 0;

    int id() default 0;

    int fragmentId() default 0;

    int pageId() default 0;

    int targetId() default 0;

    int a() default 0;

    int insertPlayIcon() default 0;
}
