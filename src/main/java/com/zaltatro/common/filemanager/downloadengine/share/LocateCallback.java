/*
 * Resolves a hash to file details, and reports the IPs and ports that were located.
 */
package com.zaltatro.common.filemanager.downloadengine.share;

public interface LocateCallback {
    public LocateInfo locate(String hash);
    public void setLocating(boolean flag);
    public void onLocated(String[] locateIps,int[] locatePorts);
}
