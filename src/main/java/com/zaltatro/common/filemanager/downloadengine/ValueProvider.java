/*
 * Lookup contract returning an arbitrary object for a given string key.
 */
package com.zaltatro.common.filemanager.downloadengine;

public interface ValueProvider {

    Object provide(String key);
}
