/*
 * Holds a plain mutable pair of a resource hash and its source count. Unlike HashInfo.setHash,
 * setHash here stores the string exactly as given, without lower-casing.
 */
package com.zaltatro.common.filemanager.downloadengine.entity;

public class ResourceInfo
{
    private String hash;

    private int sourceCount;

    public String getHash() {
        return this.hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getSourceCount() {
        return this.sourceCount;
    }

    public void setSourceCount(int sourceCount) {
        this.sourceCount = sourceCount;
    }
}
