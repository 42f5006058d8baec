/*
 * Callback that receives one string result through onResult.
 */
package com.zaltatro.svapm.core.statistics.cscc;

public interface CsccCallback {
    public void onResult(String result);
}
