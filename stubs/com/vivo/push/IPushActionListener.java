/*
 * Stand-in for the vivo push SDK's action listener (com.vivo.push).
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
