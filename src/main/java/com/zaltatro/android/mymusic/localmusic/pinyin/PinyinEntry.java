/*
 * Holds one key-to-value dictionary entry plus a load-time flag. The flag marks keys that begin
 * another entry's key, so conversion keeps extending a match past them.
 */
package com.zaltatro.android.mymusic.localmusic.pinyin;

/**
 * 转换词条数据
 */
public class PinyinEntry {
    private String key;
    private String value;
    private boolean polyphonic; //是否为多个词条的前缀

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isPolyphonic() {
        return polyphonic;
    }

    public void setPolyphonic(boolean polyphonic) {
        this.polyphonic = polyphonic;
    }
}
