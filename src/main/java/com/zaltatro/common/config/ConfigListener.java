/*
 * Callback contract for config changes, with separate methods for newly inserted keys and updated
 * keys.
 */
package com.zaltatro.common.config;

public interface ConfigListener {
    public void onInsert(String key, String value);

    public void onUpdate(String key, String value);
}
