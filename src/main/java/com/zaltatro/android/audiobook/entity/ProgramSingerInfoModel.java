package com.zaltatro.android.audiobook.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * What the long-audio part holds of a singer (status 1 is success): how many audio books they have.
 */
public class ProgramSingerInfoModel implements INotObfuscateEntity {
    private int status;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public boolean isExistValidData() {
        return status == 1 && data != null;
    }

    public static class DataBean implements INotObfuscateEntity {
        private int audiobook_count;

        public int getAudiobook_count() {
            return audiobook_count;
        }
    }
}
