/*
 * A single check whose implementations decide, and may start, an update.
 */
package com.zaltatro.android.update;

public interface UpdateCondition {
    boolean shouldUpdate();
}
