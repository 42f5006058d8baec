/*
 * Carries one synthesized segment from the generator to the consumer. It holds the part index,
 * file path, success flag and the config the segment was made with, or marks the end of the stream
 * instead of a segment.
 */
package com.zaltatro.android.aiRead.make.webreader;

public class VoiceResult {
    private String filePath;
    private int retryCount;
    private boolean success;
    private String cacheKey;
    private String text;
    private boolean endMarker = false;
    private VoiceConfig config;
    private int index;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }


    public void setText(String text) {
        this.text = text;
    }


    public boolean isSuccess() {
        return success;
    }

    public void setEndMarker(boolean endMarker) {
        this.endMarker = endMarker;
    }

    /**
     * Only success is set, so index defaults to 0 and config to null. A result passed through
     * VoiceGenerator needs a config set.
     */
    public static VoiceResult failure() {
        VoiceResult result = new VoiceResult();
        result.setSuccess(false);
        return result;
    }

    /**
     * An end marker also has success false and no path, which is why the consumer checks
     * isEndMarker before isSuccess.
     */
    public static VoiceResult endOfStream() {
        VoiceResult result = new VoiceResult();
        result.setEndMarker(true);
        return result;
    }

    public boolean isEndMarker() {
        return endMarker;
    }

    public VoiceConfig getConfig() {
        return config;
    }

    public void setConfig(VoiceConfig config) {
        this.config = config;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
