package com.zaltatro.common.player.base;

/**
 * A player manager with a queue: the items of playQueue are played one after another in the
 * queue's play mode. next() and previous() pick the index the mode gives and play that item
 * through the subclass's play(item, userOverride); at the end of an item the next one follows
 * (the same again in repeat-one mode), and an item that fails to play is skipped for the next.
 */
public abstract class AbstractPlayer<T extends Playable> extends BasePlayerManager {

    /** Told when a play-locked item starts, so that the subclass can move past it. */
    public interface PlayerStartListener {
        void onStart();
    }

    protected final PlayQueue<T> playQueue;
    protected volatile T currentItem;
    private PlayerStartListener playerStartListener;
    private volatile boolean active;

    protected AbstractPlayer() {
        playQueue = createPlayQueue();
    }

    protected PlayQueue<T> createPlayQueue() {
        return new PlayQueue<>();
    }

    /** Loads item; autoStart starts it as soon as it is ready. */
    public abstract void play(Playable item, boolean autoStart);

    /** Loads item to play from position ms on. */
    public abstract void playFrom(Playable item, boolean autoStart, long position);

    /** Records what is playing (history, trackers) before item plays. */
    protected void updateTracker(Playable item, boolean autoStart) {
    }

    public void setPlayerStartListener(PlayerStartListener listener) {
        this.playerStartListener = listener;
    }

    /** The queue's current item (the queue's position moves it); kept in currentItem too. */
    public T getCurrentItem() {
        currentItem = playQueue.getCurrentItem();
        return currentItem;
    }

    public Playable getCurrentPlayable() {
        return getCurrentItem();
    }

    /** The queue's items, in order. */
    public java.util.List<T> getQueue() {
        return playQueue.getList();
    }

    public int getQueueSize() {
        return playQueue.getSize();
    }

    /** Makes index the queue's current item and plays it; false when there is no item there. */
    protected boolean playIndex(int index, boolean autoStart) {
        if (index < 0 || index >= playQueue.getSize()) {
            return false;
        }
        playQueue.setCurrentIndex(index);
        T item = playQueue.getCurrentItem();
        currentItem = item;
        if (item == null) {
            onLoadDataSourceNull();
            return false;
        }
        updateTracker(item, autoStart);
        play(item, autoStart);
        return true;
    }

    public void next() {
        int index = playQueue.getNextIndex();
        if (index == PlayQueue.NONE) {
            onNextSongNull(true);
            return;
        }
        playIndex(index, true);
    }

    public void previous() {
        int index = playQueue.getPreviousIndex();
        if (index == PlayQueue.NONE) {
            onNextSongNull(false);
            return;
        }
        playIndex(index, true);
    }

    /** Plays the queue's current item, or its first. */
    @Override
    public void play() {
        if (currentItem == null && playQueue.getSize() > 0) {
            playIndex(Math.max(0, playQueue.getCurrentIndex()), true);
            return;
        }
        super.play();
    }

    /** Starts the prepared item; a play-locked one is handed to the PlayerStartListener. */
    public boolean startPlay() {
        if (isPlayLocked() && playerStartListener != null) {
            playerStartListener.onStart();
        }
        start();
        return isPlaying();
    }

    public boolean isPrepared() {
        return isPlayerReady();
    }

    public boolean isInitialized() {
        return getPlayer() != null;
    }

    /** Loading a source or buffering. */
    public boolean isBusy() {
        return isLoading();
    }

    /** The queue has an item and this manager holds the output. */
    public boolean isActive() {
        return currentItem != null && isCurrentController();
    }

    public int getBufferedPosition() {
        return getBufferPosition();
    }

    /** Stops this manager's own player (not a DLNA or remote one). */
    protected void stopLocalPlayback() {
        stopWithoutNotify();
    }

    public void setPlaySpeedRatio(int num, int den) {
        setPlaySpeed(num, den, true);
    }

    // ---- the queue's reactions to the player's events ----

    /** No item follows (isEnd) or precedes the current one. */
    protected void onNextSongNull(boolean isEnd) {
        currentItem = null;
    }

    /** The queue's current item is gone. */
    protected void onLoadDataSourceNull() {
    }

    protected void onLoadStart() {
    }

    protected void onLoadResume() {
    }

    public void onPrepared() {
    }

    public void onSeekComplete() {
    }

    protected void onInfo(int what, int extra, String data) {
    }

    protected void onPlayStateChanged(boolean isPlaying) {
        active = isPlaying;
        onPlayStateChanged();
    }

    /** Told after every change between playing and not playing. */
    protected void onPlayStateChanged() {
    }

    /** The item played to its end: the repeat-one mode plays it again, the others the next. */
    public void onCompletion() {
        if (playQueue.getPlayMode() == PlayQueue.MODE_REPEAT_ONE && currentItem != null) {
            play(currentItem, true);
        } else {
            int index = playQueue.getNextIndex();
            if (index == PlayQueue.NONE) {
                onNextSongNull(true);
            } else {
                playIndex(index, true);
            }
        }
    }

    /** The item failed to load or play: the next one is played, unless it is the same item. */
    public void onError(int what, int extra) {
        int index = playQueue.getNextIndex();
        if (index == PlayQueue.NONE || playQueue.getSize() <= 1) {
            onNextSongNull(true);
            return;
        }
        if (index == playQueue.getCurrentIndex()) {
            index = (index + 1) % playQueue.getSize();
        }
        playIndex(index, true);
    }

    @Override
    protected void handlePrepared() {
        if (prepareStartTime > 0) {
            prepareTime = (int) (android.os.SystemClock.elapsedRealtime() - prepareStartTime);
        }
        super.handlePrepared();
        onPrepared();
    }

    @Override
    protected void handleCompletion() {
        super.handleCompletion();
        onPlayStateChanged(false);
        onCompletion();
    }

    @Override
    protected void handleError(int what, int extra) {
        super.handleError(what, extra);
        onPlayStateChanged(false);
        onPlayerError(what, extra);
        onError(what, extra);
    }

    @Override
    protected void notifySeekComplete() {
        super.notifySeekComplete();
        onSeekComplete();
    }

    @Override
    protected void handleInfo(int what, int status, String data) {
        super.handleInfo(what, status, data);
        if (what == 0) {
            onBufferStart(false);
            onLoadStart();
        } else if (what == 1) {
            onLoadResume();
        }
        onInfo(what, status, data);
    }

    // ---- what a manager that plays for a caller of its own (the mini app's player) builds on ----

    /** The load of a song in progress, which a new list cancels; set by the subclass that loads. */
    protected volatile android.os.CancellationSignal loadingTask;
    /** The engine types of the play before this one and of this one (the trace's engine switch). */
    protected int previousPlayerType;
    protected int currentPlayerType;
    private long prepareStartTime;
    private int prepareTime = -1;
    private int closeMode;
    private final android.os.Handler rangeHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    private Runnable rangeEnd;

    @Override
    protected void onDataSourceChange() {
        super.onDataSourceChange();
        prepareStartTime = android.os.SystemClock.elapsedRealtime();
        prepareTime = -1;
        previousPlayerType = currentPlayerType;
        currentPlayerType = getPlayer() == null ? 0 : getPlayer().getClass().getName().hashCode();
    }

    /** How long the current source took from being set to prepared, in ms; -1 before it prepared. */
    public int getPrepareTime() {
        return prepareTime;
    }

    /** How the player is to be closed (1: its caller let go of it). */
    public void setCloseMode(int closeMode) {
        this.closeMode = closeMode;
    }

    /** Closes the player in the mode: its engine is let go of. */
    public void close(int closeMode) {
        setCloseMode(closeMode);
        rangeHandler.removeCallbacksAndMessages(null);
        super.release();
    }

    /** Plays the current item from startTime ms and pauses it once it reaches endTime ms (if later). */
    public void playRange(int startTime, int endTime, final boolean autoStart) {
        final T item = getCurrentItem();
        if (item == null) {
            return;
        }
        if (rangeEnd != null) {
            rangeHandler.removeCallbacks(rangeEnd);
        }
        playFrom(item, autoStart, startTime);
        if (endTime > startTime) {
            final int end = endTime;
            rangeEnd = new Runnable() {
                @Override
                public void run() {
                    if (currentItem != item) {
                        return;
                    }
                    int left = end - getCurrentPosition();
                    if (left <= 0) {
                        pause();
                    } else {
                        rangeHandler.postDelayed(this, left);
                    }
                }
            };
            rangeHandler.postDelayed(rangeEnd, endTime - startTime);
        }
    }

    /** Tells the play state listeners of an event of the player (e.g. 35: the quality switched). */
    protected void sendPlayEvent(int event) {
        if (playStateReporter != null) {
            playStateReporter.reportState(event);
        }
    }

    /** The engine failed (what, extra as the player gives them), before the queue moves on. */
    protected void onPlayerError(int engine, int errCode) {
    }

    /** The player starts buffering (isError: because of an error). */
    protected void onBufferStart(boolean isError) {
    }
}
