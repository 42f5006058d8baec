/*
 * Mutable record of one resource to fetch: its url and resource id, the key and local file path it
 * is stored under, its content and media type, a cache flag and a priority. Values are set and
 * read through plain accessors with no checks, so anything left unset stays null, false or zero.
 */
package com.qq.e.comm.plugin.preload.download;

import com.qq.e.comm.plugin.config.MediaType;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class DownloadInfo {
    private String url;
    private String resourceId;
    private String contentType;
    private String filePath;
    private String key;
    private boolean cacheable;
    private MediaType mediaType;
    /**
     * Any int is accepted, and it stays zero until setPriority is called.
     */
    private int priority;

    static {
        // Runs once when the class is first loaded, before any instance exists.
        SdkLoadIndicator_55.trigger();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

}
