/*
 * Marker interface with no methods; WebSegueNotifier holds one weakly.
 */
package com.zaltatro.common.websegue;

public interface WebSegueListener {
}
