package com.zaltatro.common.classloader;

/**
 * Told of each class the app's class loader is asked for, in turn; the first mapper that
 * accepts the name claims it, and the later ones are not asked.
 */
public interface ClassMapper {

    boolean accept(String className);
}
