package com.zaltatro.svplayer.log;

/**
 * The short video player's log: its lines go to the logger that the app registers
 * ({@link #registerLogger}); without one they are dropped.
 */
public final class PlayerLog {

    private static volatile IPlayerLog logger;

    private PlayerLog() {
    }

    public static void registerLogger(IPlayerLog playerLog) {
        logger = playerLog;
    }

    public static void e(String clazz, String msg) {
        IPlayerLog log = logger;
        if (log != null) {
            log.e(clazz, msg);
        }
    }

    public static void d(String clazz, String msg) {
        IPlayerLog log = logger;
        if (log != null) {
            log.d(clazz, msg);
        }
    }

    public static void i(String clazz, String msg) {
        IPlayerLog log = logger;
        if (log != null) {
            log.i(clazz, msg);
        }
    }

    public static void w(String clazz, String msg) {
        IPlayerLog log = logger;
        if (log != null) {
            log.w(clazz, msg);
        }
    }

    public static void v(String clazz, String msg) {
        IPlayerLog log = logger;
        if (log != null) {
            log.v(clazz, msg);
        }
    }
}
