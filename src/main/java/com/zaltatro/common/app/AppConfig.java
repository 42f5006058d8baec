package com.zaltatro.common.app;

import android.content.Context;

/**
 * Names that depend on the package the app is installed under. The manifest declares authorities
 * and keys under the default package; another variant of the app carries them under its own
 * package name instead.
 */
public final class AppConfig {

    /** The package name the manifest's authorities and keys are written under. */
    public static final String DEFAULT_PACKAGE = "com.zaltatro.android.remix";

    private AppConfig() {
    }

    private static String packageName() {
        Context context = KGCommonApplication.getContext();
        return context == null ? DEFAULT_PACKAGE : context.getPackageName();
    }

    /** Whether the app runs under the default package name. */
    public static boolean isDefaultVariant() {
        return DEFAULT_PACKAGE.equals(packageName());
    }

    /**
     * Maps an authority declared under the default package to the one the running variant
     * declares: the default package prefix is swapped for the running package's name.
     */
    public static String resolveAuthority(String authority) {
        if (authority == null || isDefaultVariant() || !authority.startsWith(DEFAULT_PACKAGE)) {
            return authority;
        }
        return packageName() + authority.substring(DEFAULT_PACKAGE.length());
    }

    /**
     * Returns the value kept under the given key for this variant: the key itself under the
     * default package, else the key with the variant's package name appended as its qualifier.
     */
    public static String getString(String key) {
        if (key == null || isDefaultVariant()) {
            return key;
        }
        return key + "." + packageName();
    }
}
