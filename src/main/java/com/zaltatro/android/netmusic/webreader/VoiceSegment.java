/*
 * Carries the outcome for one text. It is either a playable local audio file with its text index
 * and the config it was made with, a failure with optional server error details, or an end marker
 * telling the consumer the list is done. Instances come from WebReaderModel and the static
 * factories and travel through the blocking queue.
 */
package com.zaltatro.android.netmusic.webreader;

/**
 * 语音返回数据
 */
public class VoiceSegment {

    private String path;            // 本地音频路径
    private int index;              // 对应的文本索引
    /**
     * Defaults to false, so an end segment also counts as unsuccessful.
     */
    private boolean success;
    private boolean end;

    // 错误数据
    private String data;
    private String errorMessage;
    private int errorCode;

    // 生成参数
    private VoiceConfig params;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Leaves index 0 and null params; WebReaderModel's createFailedSegment fills both in.
     */
    public static VoiceSegment createFailure() {

        VoiceSegment failSegment = new VoiceSegment();
        failSegment.setSuccess(false);

        return failSegment;
    }

    /**
     * End segments carry no path, index 0 and null params; the consumer checks isEnd before
     * anything else.
     */
    public static VoiceSegment createEnd() {

        VoiceSegment endSegment = new VoiceSegment();
        endSegment.setEnd(true);

        return endSegment;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public void setParams(VoiceConfig params) {
        this.params = params;
    }

    public VoiceConfig getParams() {
        return params;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
