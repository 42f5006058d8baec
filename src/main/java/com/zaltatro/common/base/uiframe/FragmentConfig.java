package com.zaltatro.common.base.uiframe;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How the frame shows a page: the kind of view that holds it while it opens (given as value, type,
 * mode or id; the first non-zero one counts) and the page's title and style.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FragmentConfig {
    int value() default 0;

    int type() default 0;

    int mode() default 0;

    int id() default 0;

    String name() default "";

    String title() default "";

    String tag() default "";

    String background() default "";

    String transactionAnimation() default "";

    int backAlpha() default 0;

    int lifeStyle() default 0;

    int mNeedCachePreFragment() default 0;

    int skinMode() default 0;

    int titleBarVisibility() default 0;

    boolean showStatusBar() default false;

    int toolbarHeight() default 0;
}
