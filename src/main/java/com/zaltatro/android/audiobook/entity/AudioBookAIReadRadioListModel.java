package com.zaltatro.android.audiobook.entity;

public class AudioBookAIReadRadioListModel {
    public static class AIListDataBean {
        public static class AIReadRadioListBean {
        }
    }
}
