package com.zaltatro.fanxing.allinone.base.fastream.agent.stream;

/**
 * 创建播放器的 build pattern
 */
public interface StreamBuilder {

    /**
     * 设置播放画面显示模式
     */
    StreamBuilder setAVMode(int avMode);

    /**
     * 设置播放声音模式
     */
    StreamBuilder setSoundMode(int soundMode);

    /**
     * 设置自动播放
     */
    StreamBuilder setAutoStart(boolean autoStart);

    /**
     * 设置保持播放，新建播放器时使用
     */
    StreamBuilder setKeepAlive(boolean enable);

    /**
     * 创建流播放器
     *
     * @return 返回流播放器实例
     */
    LiveStream build();

}
