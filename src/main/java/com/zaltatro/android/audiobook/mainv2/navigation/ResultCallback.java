/*
 * Callback that receives one untyped result object from an operation.
 */
package com.zaltatro.android.audiobook.mainv2.navigation;

public interface ResultCallback
{
    void onResult(Object result);
}
