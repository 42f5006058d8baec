package com.zaltatro.svplayer.log;

/** Where the short video player writes its log lines: the class that logs, and the message. */
public interface IPlayerLog {
    void e(String clazz, String msg);

    void d(String clazz, String msg);

    void i(String clazz, String msg);

    void w(String clazz, String msg);

    void v(String clazz, String msg);
}
