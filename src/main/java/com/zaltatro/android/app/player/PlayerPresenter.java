package com.zaltatro.android.app.player;

/**
 * The player screen's presenter. So far it holds the event that the player's parts post on the
 * EventBus to tell each other what happened; the presenter's own work joins it with the player
 * fragment that creates it.
 */
public class PlayerPresenter {

    /** Keeps the run mode as the player's background style, so the running page counts as an ongoing run. */
    public static void saveRunMode() {
        com.zaltatro.android.app.player.settings.PlayerSettings.setCurrentStyle(
                com.zaltatro.android.app.player.sv.PlayStateHolder.BackgroundStyle.Run);
    }

    /** The name of the playing song (its track name), null without one. */
    public static String getCurSongName() {
        return com.zaltatro.framework.service.util.PlaybackServiceUtil.getTrackName();
    }

    /**
     * One happening on the player screen: a code (what) and the arguments that go with it, read
     * by position.
     */
    public static class PlayerEvent {
        private final short what;
        private final Object[] arguments;

        public PlayerEvent(short what, Object... arguments) {
            this.what = what;
            this.arguments = arguments == null ? new Object[0] : arguments;
        }

        public short getWhat() {
            return what;
        }

        /** The argument at the position; null when the event carries fewer. */
        public Object getArgument(int index) {
            return index >= 0 && index < arguments.length ? arguments[index] : null;
        }
    }

    /** A lifecycle step of the player screen that its bars follow: 1 and 2 it shows, 3 it hides. */
    public static class LifecycleEvent {
        private final int what;

        public LifecycleEvent(int what) {
            this.what = what;
        }

        public int getWhat() {
            return what;
        }
    }
}
