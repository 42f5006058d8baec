package com.zaltatro.common.module;

/**
 * A feature module of the app, known by its package prefix. In this build every module's classes
 * are part of the app itself.
 */
public class ModuleInfo {
    public static final ModuleInfo RINGTONE = new ModuleInfo("com.zaltatro.ringtone");
    public static final ModuleInfo TRANSFER = new ModuleInfo("com.zaltatro.android.mediatransfer");

    private final String packageName;

    public ModuleInfo(String packageName) {
        this.packageName = packageName;
    }

    /** The module of the given package. */
    public static ModuleInfo fromPackageName(String packageName) {
        return packageName == null ? null : new ModuleInfo(packageName);
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return packageName;
    }
}
