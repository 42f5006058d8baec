/*
 * Carries what one file download task needs: its id and name, the URLs and hashes it fetches by,
 * retry limits, range and offset settings, speed, buffer and thread limits, network and encryption
 * flags, cookie and referer, and the DownloadRequest it came from. The constructor fixes most
 * values, and setters can change some of them later. url, hash, redirectUrl, resumable and
 * hugeFileInfo are set only through setters. prepareProtocol obtains a ProtocolInfo from
 * ProtocolInfoProvider only when needed and keeps it until it expires.
 */
package com.zaltatro.common.filemanager.entity;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.downloadengine.DownloadRequest;
import com.zaltatro.common.filemanager.downloadengine.HugeFileInfo;
import com.zaltatro.common.filemanager.protocol.ProtocolInfoProvider;

public class FileTaskInfo {
    
    private long         taskId;
    private String       fileName;
    private String       url;
    private String       hash;
    private String[]     backupUrls;
    /**
     * Set only by the constructor; unlike maxRetry, no setter changes it.
     */
    private int          retryCount;
    private String       fileHash;
    private String       shareHash;
    private int          priority;
    private String       tag;
    private long         startOffset;
    private boolean      resumable;
    private boolean      acceptRanges;
    private int          maxSpeed;
    private boolean      wifiOnly;
    private boolean      encrypted;
    private String       cookie;
    private int          maxRetry;
    private String       referer;
    /**
     * Stays null until setRedirectUrl is called; the explicit initialiser matches the default
     * value.
     */
    private String       redirectUrl = null;
    private long         lastModified;
    private DownloadRequest config;
    /**
     * Only prepareProtocol assigns this field, and it stays null until a call obtains a protocol.
     */
    private ProtocolInfo      protocol;
    private int               bufferSize;
    private long              totalBytes;
    private boolean           cancelable;
    private boolean           deleteOnFail;
    private int               threadCount;
    private boolean           silent;
    private String            extra;
    private boolean           verified;
    /**
     * Not a constructor argument; it is set only through setHugeFileInfo.
     */
    private HugeFileInfo      hugeFileInfo;

    /**
     * Parameter order differs from field order: wifiOnly and encrypted come after config. Several
     * boolean and int arguments sit side by side, so swapping two of them still compiles. url,
     * hash, resumable, redirectUrl, protocol and hugeFileInfo keep their defaults (null or false)
     * here.
     */
    public FileTaskInfo(long taskId, String fileName, long startOffset,
            String[] backupUrls, int retryCount, String fileHash,
            String shareHash, int priority, String tag, boolean acceptRanges,
            int maxSpeed, String cookie, int maxRetry, String referer,
            long lastModified, DownloadRequest config, boolean wifiOnly, boolean encrypted,
            int bufferSize, long totalBytes, boolean cancelable, boolean deleteOnFail, 
            int threadCount, boolean silent, String extra, boolean verified) {
        this.taskId = taskId;
        this.fileName = fileName;
        this.startOffset = startOffset;
        this.backupUrls = backupUrls;
        this.retryCount = retryCount;
        this.fileHash = fileHash;
        this.shareHash = shareHash;
        this.priority = priority;
        this.tag = tag;
        this.acceptRanges = acceptRanges;
        this.maxSpeed = maxSpeed;
        this.wifiOnly = wifiOnly;
        this.encrypted = encrypted;
        this.cookie = cookie;
        this.maxRetry = maxRetry;
        this.referer = referer;
        this.lastModified = lastModified;
        this.config = config;
        this.bufferSize = bufferSize;
        this.totalBytes = totalBytes;
        this.cancelable = cancelable;
        this.deleteOnFail = deleteOnFail;
        this.threadCount = threadCount;
        this.silent = silent;
        this.extra = extra;
        this.verified = verified;
    }
    

    /**
     * @return the taskId
     */
    public long getTaskId() {
        return taskId;
    }


    /**
     * @return the fileName
     */
    public String getFileName() {
        return fileName;
    }

    
    /**
     * @param fileName the fileName to set
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    
    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    
    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    
    /**
     * @return the hash
     */
    public String getHash() {
        return hash;
    }

    
    /**
     * @param hash the hash to set
     */
    public void setHash(String hash) {
        this.hash = hash;
    }

    
    /**
     * Only the first entry is checked. An array such as ["", "u2"] counts as having no backup
     * URLs, while ["u1", null] counts as having them.
     */
    public boolean hasBackupUrls() {
        return (backupUrls != null && backupUrls.length > 0 && !TextUtils.isEmpty(backupUrls[0]));
    }
    
    /**
     * @return the backupUrls
     */
    public String[] getBackupUrls() {
        // Returns the stored array itself, so a caller that changes its entries changes this
        // task's backup URLs.
        return backupUrls;
    }

    
    /**
     * @param backupUrls the backupUrls to set
     */
    public void setBackupUrls(String[] backupUrls) {
        // Keeps a reference to the caller's array rather than a copy.
        this.backupUrls = backupUrls;
    }

    
    /**
     * @return the retryCount
     */
    public int getRetryCount() {
        return retryCount;
    }

    
    /**
     * @return the fileHash
     */
    public String getFileHash() {
        return fileHash;
    }

    
    /**
     * @return the shareHash
     */
    public String getShareHash() {
        return shareHash;
    }

    
    /**
     * @param shareHash the shareHash to set
     */
    public void setShareHash(String shareHash) {
        this.shareHash = shareHash;
    }

    
    /**
     * @return the priority
     */
    public int getPriority() {
        return priority;
    }

    
    /**
     * @param priority the priority to set
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    
    /**
     * @return the tag
     */
    public String getTag() {
        return tag;
    }

    
    /**
     * @param tag the tag to set
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    
    /**
     * @return the startOffset
     */
    public long getStartOffset() {
        return startOffset;
    }

    
    /**
     * @param startOffset the startOffset to set
     */
    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    
    /**
     * @return the acceptRanges
     */
    public boolean isAcceptRanges() {
        return acceptRanges;
    }

    
    /**
     * @return the maxSpeed
     */
    public int getMaxSpeed() {
        return maxSpeed;
    }

    
    /**
     * @param maxSpeed the maxSpeed to set
     */
    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    
    /**
     * @return the wifiOnly
     */
    public boolean isWifiOnly() {
        return wifiOnly;
    }

    
    /**
     * @return the encrypted
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    
    /**
     * @return the cookie
     */
    public String getCookie() {
        return cookie;
    }

    
    /**
     * @return the maxRetry
     */
    public int getMaxRetry() {
        return maxRetry;
    }

    
    /**
     * @param maxRetry the maxRetry to set
     */
    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    
    /**
     * @return the referer
     */
    public String getReferer() {
        return referer;
    }

    
    /**
     * @return the lastModified
     */
    public long getLastModified() {
        return lastModified;
    }

    
    /**
     * @param lastModified the lastModified to set
     */
    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    
    /**
     * @return the config
     */
    public DownloadRequest getConfig() {
        return config;
    }

    public ProtocolInfo getProtocol() {
        return protocol;
    }
    
    /**
     * Returns whether a usable ProtocolInfo is held after the call. It returns false without
     * touching protocol when the request already carries file info or when fileHash is null or
     * empty. Otherwise it reuses the current protocol, unless that protocol is null or expired, in
     * which case it asks ProtocolInfoProvider for a new one.
     */
    public boolean prepareProtocol() {
        // When the request has its own fileInfo, the method returns early, so protocol may still
        // hold an older value that getProtocol returns.
        if(config != null && config.fileInfo != null) {
            return false;
        }

        if (TextUtils.isEmpty(fileHash)) {
            return false;
        }
        
        // Example: the first call finds protocol null and obtains one. A second call while that
        // protocol is unexpired reuses it without calling the provider. Once isExpired reports
        // true, the next call replaces it.
        if (protocol == null || protocol.isExpired()) {
            protocol = ProtocolInfoProvider.obtain();
        }
        // If the provider returns null, this returns false, and the next call tries the provider
        // again.
        return protocol != null;
    }

    /**
     * @return the bufferSize
     */
    public int getBufferSize() {
        return bufferSize;
    }


    
    /**
     * @param bufferSize the bufferSize to set
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }
    
    public long getTotalBytes() {
        return totalBytes;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isDeleteOnFail() {
        return deleteOnFail;
    }
    
    public void setDeleteOnFail(boolean deleteOnFail) {
        this.deleteOnFail = deleteOnFail;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public boolean isResumable() {
        return resumable;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isVerified() {
        return verified;
    }

    public HugeFileInfo getHugeFileInfo() {
        return hugeFileInfo;
    }

    public void setHugeFileInfo(HugeFileInfo hugeFileInfo) {
        this.hugeFileInfo = hugeFileInfo;
    }
    
    

}
