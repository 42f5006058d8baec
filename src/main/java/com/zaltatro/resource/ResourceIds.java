/*
 * Holds integer resource ids as constants, grouped into one layout id and three string ids. Each
 * is assigned in a static initializer, so none is a compile-time constant inlined by other
 * classes.
 */
package com.zaltatro.resource;

public final class ResourceIds {
    
    public static final class LayoutIds {
        public static final int layoutMain;

        static {
            layoutMain = 2130968799;
        }
    }

    public static final class StringIds {
        public static final int titleText;
        public static final int cancelText;
        public static final int confirmText;

        static {
            titleText = 2131894037;
            cancelText = 2131894034;
            confirmText = 2131894035;
        }
    }
}
